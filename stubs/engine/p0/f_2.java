// Stand-in for the Flutter engine (served by no registry): the messenger between the app and the
// Dart side.
package p0;

import M.Q_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import results.MethodResult;

public final class f_2 {

    /** One call handler per channel name. */
    public final Map<String, l_2> handlers = new HashMap<>();
    /** The calls the app sent to the Dart side, in order: f = method name, g = arguments. */
    public final List<Q_2> received = new ArrayList<>();

    /**
     * The Dart side's call on a channel. A channel with no handler replies not implemented, and a
     * handler that throws replies an error, as the engine does.
     */
    public void send(String channel, String method, Object arguments, MethodResult result) {
        l_2 handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.g(new Q_2(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
