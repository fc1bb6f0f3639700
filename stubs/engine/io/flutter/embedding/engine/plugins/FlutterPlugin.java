// Stand-in for the Flutter engine (served by no registry): a plug-in of the engine.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    /** What the engine gives a plug-in: the application context and the messenger to the Dart side. */
    final class FlutterPluginBinding {
        /**
         * These are public fields here; Flutter's binding exposes them through
         * getApplicationContext and getBinaryMessenger.
         */
        public final Context applicationContext;
        public final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }
    }
}
