package io.flutter.plugins;

import java.util.Collection;

import app.devicestate.FilePlugin;

/**
 * Registers the app's plug-ins with the engine, which looks this class up by name when it starts.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(Collection<l0.a_2> plugins) {
        plugins.add(new FilePlugin());
    }
}
