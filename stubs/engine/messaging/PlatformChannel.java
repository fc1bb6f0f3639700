// Stand-in for the Flutter engine (served by no registry): a named method channel on the messenger.
package messaging;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import results.MethodResult;

public final class PlatformChannel {

    public final BinaryMessenger messenger;
    public final String name;

    public PlatformChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's calls; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /** Sends a call to the Dart side, which keeps it in the messenger; the Dart side sends no reply. */
    public void invokeMethod(String method, Object arguments, MethodResult reply) {
        // The reply is never called here, whereas Flutter's MethodChannel passes it the Dart
        // side's answer, an error or not implemented.
        messenger.received.add(new MethodCall(method, arguments));
    }

    /** The handler of the calls that the Dart side sends on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, MethodResult result);
    }
}
