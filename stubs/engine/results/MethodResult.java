// Stand-in for the Flutter engine (served by no registry): the reply to one method call.
package results;

/**
 * Receives exactly one of the three answers to a call.
 */
public interface MethodResult {
    void success(Object value);

    void error(String code, String message, Object details);

    void notImplemented();
}
