// Stand-in for the Dart side and the device's user: plays a session file against the app under
// Robolectric. Run it with: mvn -B -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dsession=FILE
package host;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRun {

    private static final long WAIT = 3_000;

    private DartSide side;
    private final List<DartSide.Reply> waiting = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String session = System.getProperty("session");
        if (session == null) {
            throw new IllegalArgumentException("name the session file with -Dsession=FILE");
        }
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(new File(session).toPath()), "UTF-8"));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            if (side == null) {
                side = new DartSide(step.has("launch") ? intent(step.getJSONObject("launch")) : null);
                System.out.println("started " + side.activity.getClass().getName());
                if (step.has("launch")) {
                    continue;
                }
            }
            run(step);
            side.await(() -> false, 0); // runs the main looper once
            for (Iterator<DartSide.Reply> it = waiting.iterator(); it.hasNext(); ) {
                DartSide.Reply reply = it.next();
                if (reply.done) {
                    System.out.println("reply " + reply.method + ": " + reply);
                    it.remove();
                }
            }
            for (Intent started : side.started()) {
                System.out.println("  started " + describe(started));
            }
        }
        for (DartSide.Reply reply : waiting) {
            System.out.println("reply " + reply.method + ": " + reply);
        }
    }

    private void run(JSONObject step) throws Exception {
        if (step.has("call")) {
            String method = step.getString("call");
            System.out.println("call " + method);
            DartSide.Reply reply = side.send(method, step.has("args") ? map(step.getJSONObject("args")) : null);
            side.await(() -> reply.done, WAIT);
            waiting.add(reply);
        } else if (step.has("permission")) {
            System.out.println("permission " + step.getString("permission"));
            side.answerPermission("grant".equals(step.getString("permission")));
        } else if (step.has("pick")) {
            List<Uri> picked = null;
            if (!step.isNull("pick")) {
                picked = new ArrayList<>();
                for (Object uri : list(step.getJSONArray("pick"))) {
                    picked.add(uri((String) uri));
                }
            }
            System.out.println("pick " + (picked == null ? "cancelled" : picked));
            side.answerPicker(picked);
        } else if (step.has("intent")) {
            Intent intent = intent(step.getJSONObject("intent"));
            System.out.println("intent " + describe(intent));
            for (MethodCall event : side.newIntent(intent, WAIT)) {
                System.out.println("event " + event.method + ": " + event.arguments);
            }
        } else if (step.has("package")) {
            install(step.getJSONObject("package"));
        } else if (step.has("setting")) {
            JSONObject setting = step.getJSONObject("setting");
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            String name = setting.getString("name");
            String value = text(setting.getString("value"));
            if ("global".equals(setting.optString("table"))) {
                Settings.Global.putString(resolver, name, value);
            } else {
                Settings.Secure.putString(resolver, name, value);
            }
            System.out.println("setting " + name + " = " + value);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private void install(JSONObject app) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getString("name");
        info.versionName = app.optString("version", null);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = app.optString("label", info.packageName);
        if (app.optBoolean("system")) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        List<Object> requested = app.has("requested") ? list(app.getJSONArray("requested")) : new ArrayList<>();
        List<Object> granted = app.has("granted") ? list(app.getJSONArray("granted")) : new ArrayList<>();
        info.requestedPermissions = requested.toArray(new String[0]);
        info.requestedPermissionsFlags = new int[requested.size()];
        for (int i = 0; i < requested.size(); i++) {
            info.requestedPermissionsFlags[i] = granted.contains(requested.get(i)) ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
        }
        DartSide.install(info);
        System.out.println("package " + info.packageName + " installed");
    }

    /** An intent from a step: action, data, type, text, subject and stream URIs. */
    private Intent intent(JSONObject json) throws Exception {
        Intent intent = new Intent(json.getString("action"));
        Uri data = json.has("data") ? uri(json.getString("data")) : null;
        intent.setDataAndType(data, json.optString("type", null));
        if (json.has("text")) {
            intent.putExtra(Intent.EXTRA_TEXT, text(json.getString("text")));
        }
        if (json.has("subject")) {
            intent.putExtra(Intent.EXTRA_SUBJECT, text(json.getString("subject")));
        }
        if (json.has("streams")) {
            ArrayList<Uri> streams = new ArrayList<>();
            for (Object uri : list(json.getJSONArray("streams"))) {
                streams.add(uri((String) uri));
            }
            // Unlike an intent started through startActivity on a device, which gets its streams
            // copied into ClipData along with a read grant, this one reaches the app with
            // EXTRA_STREAM alone, and any action but ACTION_SEND_MULTIPLE keeps only the first
            // stream.
            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
            }
        }
        return intent;
    }

    /** A URI; text without a scheme is a file path, relative to the working folder. */
    private Uri uri(String text) {
        text = text(text);
        return text.contains(":") ? Uri.parse(text) : Uri.fromFile(new File(text).getAbsoluteFile());
    }

    /** The app's folders, named {cache} and {files} in a session, are only known once it runs. */
    private static String text(String text) {
        return text.replace("{cache}", RuntimeEnvironment.getApplication().getCacheDir().getPath())
                .replace("{files}", RuntimeEnvironment.getApplication().getFilesDir().getPath());
    }

    private static Map<String, Object> map(JSONObject json) throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, value(json.get(key)));
        }
        return map;
    }

    private static List<Object> list(JSONArray json) throws Exception {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(value(json.get(i)));
        }
        return list;
    }

    /** A list of numbers arrives as byte[], as Dart's Uint8List does. */
    private static Object value(Object json) throws Exception {
        if (json instanceof JSONObject) {
            return map((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            List<Object> list = list((JSONArray) json);
            // Any non-empty array of numbers becomes byte[] here, unlike Flutter's standard codec,
            // where only a Dart Uint8List arrives as byte[] and a plain list of ints arrives as a
            // List of Integer.
            if (list.isEmpty() || !list.stream().allMatch(item -> item instanceof Number)) {
                return list;
            }
            byte[] bytes = new byte[list.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = ((Number) list.get(i)).byteValue();
            }
            return bytes;
        }
        if (json instanceof String) {
            return text((String) json);
        }
        return JSONObject.NULL.equals(json) ? null : json;
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder("action=" + intent.getAction());
        if (intent.getType() != null) {
            out.append(" type=").append(intent.getType());
        }
        if (intent.getData() != null) {
            out.append(" data=").append(intent.getData());
        }
        out.append(" flags=0x").append(Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object extra = extras.get(key);
                if (!(extra instanceof Intent)) {
                    out.append(' ').append(key).append('=')
                            .append(extra instanceof Object[] ? Arrays.toString((Object[]) extra) : extra);
                }
            }
        }
        ClipData clip = intent.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            out.append(" clip=").append(clip.getItemAt(i).getUri());
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        if (inner != null) {
            out.append("\n    chooser of ").append(describe(inner));
        }
        return out.toString();
    }
}
