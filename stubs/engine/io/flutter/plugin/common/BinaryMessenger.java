// Stand-in for the Flutter engine (served by no registry): the messenger between the app and the
// Dart side.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messaging.PlatformChannel;
import results.MethodResult;

/**
 * Flutter's BinaryMessenger is an interface that passes encoded byte buffers; this one hands
 * method names and objects straight to a handler map.
 */
public final class BinaryMessenger {

    /** One call handler per channel name. */
    public final Map<String, PlatformChannel.MethodCallHandler> handlers = new HashMap<>();
    /** The calls the app sent to the Dart side, in order. */
    public final List<MethodCall> received = new ArrayList<>();

    /**
     * The Dart side's call on a channel. A channel with no handler replies not implemented, and a
     * handler that throws replies an error, as the engine does.
     */
    public void send(String channel, String method, Object arguments, MethodResult result) {
        PlatformChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }
}
