// Stand-in for the Flutter engine (served by no registry): a method call between the app and the
// Dart side.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** One argument of a call whose arguments are a map; null when it is absent. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map) arguments).get(key);
    }
}
