// Stand-in for the Dart side of the app and the device's user, under Robolectric: starts the
// activity that the manifest resolves, sends calls on the channel, awaits replies and events, and
// answers permission requests and pickers.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import app.devicestate.FilePlugin;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import results.MethodResult;

public final class DartSide {

    public static final String CHANNEL = "vita_common";

    public final ActivityController<? extends BaseActivity> controller;
    public final BaseActivity activity;
    /** The last activity the app started for a result, which a picker answer goes to. */
    private ShadowActivity.IntentForResult forResult;
    /** The last permission dialog the app opened. */
    private ShadowActivity.IntentForResult permissionRequest;

    /** Starts the activity that the manifest resolves for the intent; null is the launcher intent. */
    public DartSide(Intent launch) throws ClassNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = launch != null ? launch : pm.getLaunchIntentForPackage(pkg);
        ResolveInfo resolved = pm.resolveActivity(new Intent(intent).setPackage(pkg), 0);
        if (resolved == null) {
            throw new IllegalArgumentException("the manifest takes no " + intent);
        }
        Class<? extends BaseActivity> type = Class.forName(resolved.activityInfo.name).asSubclass(BaseActivity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
    }

    /** Sends a call without waiting for its reply. */
    public Reply send(String method, Map<String, Object> arguments) {
        Reply reply = new Reply(method);
        activity.messenger.send(CHANNEL, method, arguments, reply);
        return reply;
    }

    /** Sends a call and waits for its reply. */
    public Reply call(String method, Map<String, Object> arguments) {
        Reply reply = send(method, arguments);
        await(() -> reply.done, 10_000);
        return reply;
    }

    /** Runs the main looper, where background work posts its outcome, until done or the limit. */
    public boolean await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The activities the app started since the last look, oldest first. */
    public List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Newest first: the first permission dialog and the first other start for a result are the
        // ones the user answers next.
        ShadowActivity.IntentForResult newest = null;
        ShadowActivity.IntentForResult asking = null;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            intents.add(next.intent);
            boolean asks = PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction());
            if (asks && asking == null) {
                asking = next;
            } else if (!asks && newest == null && next.requestCode >= 0) {
                newest = next;
            }
        }
        forResult = newest != null ? newest : forResult;
        permissionRequest = asking != null ? asking : permissionRequest;
        Collections.reverse(intents);
        return intents;
    }

    /** The user's answer to the permission dialog, handed back as the system does. */
    public void answerPermission(boolean grant) {
        started();
        Intent request = permissionRequest.intent;
        permissionRequest = null;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every named permission gets the same answer, unlike the system dialog, where the user
        // can grant some permissions and deny others.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** The user's answer to the picker the app started: the picked URIs, or null for a cancel. */
    public void answerPicker(List<Uri> picked) {
        started();
        ShadowActivity.IntentForResult request = forResult;
        forResult = null;
        if (picked == null) {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        Intent data = new Intent();
        if (picked.size() == 1) {
            data.setData(picked.get(0));
        } else if (!picked.isEmpty()) {
            data.setClipData(FilePlugin.buildClipData(picked));
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Installs the package; like a device, it gives the app an APK path. */
    public static void install(PackageInfo info) {
        // A fixed path, unlike a device, where the app's folder under /data/app carries a
        // generated suffix after the package name.
        info.applicationInfo.sourceDir = "/data/app/" + info.packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** An intent reaching the running app; returns the calls the app then sent to the Dart side. */
    public List<MethodCall> newIntent(Intent intent, long millis) {
        List<MethodCall> received = activity.messenger.received;
        int before = received.size();
        controller.newIntent(intent);
        await(() -> received.size() > before, millis);
        return new ArrayList<>(received.subList(before, received.size()));
    }

    /** One call's reply: success with a value, an error, or not implemented. */
    public static final class Reply implements MethodResult {
        public final String method;
        public boolean done;
        public String kind;
        public Object value;
        public String code;
        public String message;

        Reply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object value) {
            answer("success");
            this.value = value;
        }

        @Override
        public void error(String code, String message, Object details) {
            // The details argument is dropped here, unlike the engine, whose codec sends the
            // details on to Dart along with the code and message.
            answer("error");
            this.code = code;
            this.message = message;
        }

        @Override
        public void notImplemented() {
            answer("not implemented");
        }

        private void answer(String kind) {
            if (done) {
                throw new IllegalStateException(method + " answered twice");
            }
            this.kind = kind;
            done = true;
        }

        @Override
        public String toString() {
            if (!done) {
                return "no reply yet";
            }
            if (code != null) {
                return kind + " " + code + ": " + message;
            }
            return "success".equals(kind) ? kind + " " + value : kind;
        }
    }
}
