/*
 * Runnable that sends payload over filePlugin.channel with no result callback: kind 0 invokes
 * "onShare" and any other kind invokes "onFile".
 */
package app.devicestate;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import messaging.PlatformChannel;

public final class ShareNotifier implements Runnable {

    public final int kind;
    public final FilePlugin filePlugin;
    public final Object payload;

    public ShareNotifier(FilePlugin filePlugin, Map map, int kind) {
        this.kind = kind;
        this.filePlugin = filePlugin;
        this.payload = map;
    }

    @Override
    public final void run() {
        // The channel is read when run() executes, not at construction, so it must be set by then.
        // Otherwise the call throws UninitializedPropertyAccessException.
        switch (kind) {
            case 0:
                PlatformChannel channel = filePlugin.channel;
                if (channel != null) {
                    channel.invokeMethod("onShare", payload, null);
                    // Without this break, kind 0 would fall into the default branch and also send
                    // "onFile".
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
            default:
                PlatformChannel fileChannel = filePlugin.channel;
                if (fileChannel != null) {
                    fileChannel.invokeMethod("onFile", payload, null);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("channel");
                    throw null;
                }
        }
    }
}
