/*
 * Adds a new FilePlugin to the collection it is given, so each call adds another instance and the
 * caller should make just one call per engine start.
 */
package io.flutter.plugins;

import app.devicestate.FilePlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.Collection;

/**
 * Registers the app's plug-ins with the engine, which looks this class up by name when it starts.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(Collection<FlutterPlugin> plugins) {
        plugins.add(new FilePlugin());
    }
}
