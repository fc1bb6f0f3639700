// Stand-in for the Flutter engine (served by no registry): the activity that makes the engine,
// attaches the app's plug-ins and passes the activity's events to them.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import M.Q_2;
import h.t0_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import p0.NewIntentListener;
import p0.PermissionResultListener;
import p0.f_2;
import p0.n_2;

public class BaseActivity extends Activity {

    /** The engine's plug-ins, filled by the app's registrant. */
    public final List<l0.a_2> plugins = new ArrayList<>();
    public f_2 messenger;
    public Q_2 pluginBinding;
    public t0_2 activityBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new f_2();
        pluginBinding = new Q_2(getApplicationContext(), messenger);
        activityBinding = new t0_2(this);
        // The engine finds the app's registrant by name, as a Flutter engine does.
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", Collection.class).invoke(null, plugins);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the app registers no plug-ins", e);
        }
        for (l0.a_2 plugin : plugins) {
            plugin.m(pluginBinding);
            if (plugin instanceof m0.a_2) {
                ((m0.a_2) plugin).a(activityBinding);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (n_2 listener : new ArrayList<>(activityBinding.c)) {
            listener.c(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (PermissionResultListener listener : new ArrayList<>(activityBinding.d)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (NewIntentListener listener : new ArrayList<>(activityBinding.e)) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        for (l0.a_2 plugin : plugins) {
            if (plugin instanceof m0.a_2) {
                ((m0.a_2) plugin).b();
            }
            plugin.l(pluginBinding);
        }
        super.onDestroy();
    }
}
