// Stand-in for the Flutter engine (served by no registry): a named method channel on the messenger.
package messaging;

import M.Q_2;
import p0.f_2;
import p0.l_2;
import results.MethodResult;

public final class PlatformChannel {

    public final f_2 messenger;
    public final String name;

    public PlatformChannel(f_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's calls; null removes it. */
    public void P(l_2 handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    /** Sends a call to the Dart side, which keeps it in the messenger; the Dart side sends no reply. */
    public void invokeMethod(String method, Object arguments, MethodResult reply) {
        messenger.received.add(new Q_2(method, arguments));
    }
}
