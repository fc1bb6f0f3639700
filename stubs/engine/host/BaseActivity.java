// Stand-in for the Flutter engine (served by no registry): the activity that makes the engine,
// attaches the app's plug-ins and passes the activity's events to them.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseActivity extends Activity {

    /** The engine's plug-ins, filled by the app's registrant. */
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    public BinaryMessenger messenger;
    public FlutterPlugin.FlutterPluginBinding pluginBinding;
    public ActivityPluginBinding activityBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new BinaryMessenger();
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(getApplicationContext(), messenger);
        activityBinding = new ActivityPluginBinding(this);
        // The engine finds the app's registrant by name, as a Flutter engine does.
        try {
            // registerWith is looked up with a Collection parameter here, whereas Flutter's
            // GeneratedPluginRegistrant.registerWith takes a FlutterEngine.
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", Collection.class).invoke(null, plugins);
        } catch (ReflectiveOperationException e) {
            // A missing registrant throws here, unlike Flutter, which logs the failure and runs on
            // without the plug-ins.
            throw new IllegalStateException("the app registers no plug-ins", e);
        }
        for (FlutterPlugin plugin : plugins) {
            plugin.onAttachedToEngine(pluginBinding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityBinding.activityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(activityBinding.requestPermissionsResultListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (PluginRegistry.NewIntentListener listener : new ArrayList<>(activityBinding.newIntentListeners)) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(pluginBinding);
        }
        super.onDestroy();
    }
}
