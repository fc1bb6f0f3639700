// Stand-in for the Flutter engine (served by no registry): the activity binding of a plug-in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

import java.util.HashSet;

/**
 * Flutter's ActivityPluginBinding is an interface with getActivity and add and remove methods per
 * listener, not public sets.
 */
public final class ActivityPluginBinding {

    public final Activity activity;
    public final HashSet<PluginRegistry.ActivityResultListener> activityResultListeners = new HashSet<>();
    public final HashSet<PluginRegistry.RequestPermissionsResultListener> requestPermissionsResultListeners = new HashSet<>();
    /** Listeners of intents that reach the running activity. */
    public final HashSet<PluginRegistry.NewIntentListener> newIntentListeners = new HashSet<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }
}
