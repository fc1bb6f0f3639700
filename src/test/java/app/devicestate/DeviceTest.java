/*
 * Drives the plug-in's methods for text, images, device state, packages and system screens through
 * DartSide, checking the replies and the intents the app starts. Most tests call and read the
 * reply at once; a request that waits on the user is sent, answered through DartSide, then awaited
 * for up to ten seconds. Installed packages are faked with DartSide.install, and started intents
 * are read back from side.started(), the first at index 0.
 */
package app.devicestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import host.DartSide;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs and rules of text, images, device state, installed apps and system screens. */
public class DeviceTest extends AppTest {

    @Test
    public void decodeTextDecodesInTheCharsetOrRepliesNullForAnUnknownOne() {
        // The bytes are in EUC-KR, so only decoding in the named charset gives the text back.
        byte[] bytes = "안녕".getBytes(Charset.forName("EUC-KR"));
        assertEquals("안녕", side.call("decodeText", args("bytes", bytes, "charset", "EUC-KR")).value);
        // An unknown charset name still replies success, with a null value rather than an error.
        DartSide.Reply unknown = side.call("decodeText", args("bytes", bytes, "charset", "no-such-charset"));
        assertEquals("success", unknown.kind);
        assertNull(unknown.value);
    }

    @Test
    public void toJpegWritesAJpegOfTheImage() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 4x3 ARGB image saved as PNG is the input; the width is checked after conversion to
            // show the pixels came through.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String target = new File(png.getParent(), "out.jpg").getPath();
        // The reply is the output path exactly as passed in.
        assertEquals(target, side.call("toJpeg", args("path", png.getPath(), "out", target, "quality", 50)).value);
        byte[] jpeg = Files.readAllBytes(new File(target).toPath());
        // 0xFF 0xD8 opens every JPEG stream, so these two bytes show the output was re-encoded
        // rather than left as PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(4, BitmapFactory.decodeFile(target).getWidth());
    }

    @Test
    public void aTaskThatThrowsRepliesAnError() {
        String missing = RuntimeEnvironment.getApplication().getCacheDir() + "/missing.png";
        // The input file does not exist, so the background job throws and the reply kind is error.
        assertEquals("error", side.call("toJpeg", args("path", missing, "out", missing + ".jpg")).kind);
    }

    @Test
    public void securityStateListsEachEnabledService() {
        // Two services joined by a colon; the reply keeps the part after each slash, so com.a/.S1
        // gives .S1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_accessibility_services", "com.a/.S1:com.b/.S2");
        // The setting 1 must come back as Boolean true, not as the integer.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Map state = (Map) side.call("securityState", null).value;
        assertEquals(List.of(".S1", ".S2"), state.get("accessibility"));
        assertEquals(Boolean.TRUE, state.get("adbEnabled"));
    }

    @Test
    public void askMediaLocationRepliesTheUsersAnswer() {
        // Both answers are tried in turn on one DartSide, so a second request must work once the
        // first has been answered.
        for (boolean grant : new boolean[]{false, true}) {
            // send returns before the reply exists; answerPermission plays the user's choice and
            // await polls done for up to 10 000 ms.
            DartSide.Reply reply = side.send("askMediaLocation", null);
            side.answerPermission(grant);
            side.await(() -> reply.done, 10_000);
            assertEquals(grant, reply.value);
        }
    }

    @Test
    public void appVersionRepliesTheManifestsVersion() {
        assertEquals("1.0.0", side.call("appVersion", null).value);
    }

    /**
     * Builds a PackageInfo with just a name, application flags and the two parallel
     * requested-permission arrays, which may be null.
     */
    private static void install(String name, int flags, String[] requested, int[] requestedFlags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.requestedPermissions = requested;
        info.requestedPermissionsFlags = requestedFlags;
        DartSide.install(info);
    }

    /**
     * Returns only the package names of the listPackages reply, in reply order.
     */
    private List<Object> packages(boolean includeSystem) {
        List<Object> names = new ArrayList<>();
        for (Object app : (List) side.call("listPackages", args("includeSystem", includeSystem)).value) {
            names.add(((Map) app).get("package"));
        }
        return names;
    }

    @Test
    public void listPackagesListsGrantedPermissionsByTheirFlags() {
        String[] requested = {"android.permission.CAMERA", "android.permission.INTERNET", "android.permission.READ_SMS"};
        // The flags array is shorter than the names: CAMERA is marked granted, INTERNET has 1,
        // which lacks the granted bit, and READ_SMS has no entry, so all three stay requested but
        // only CAMERA counts as granted.
        install("com.example.user", 0, requested, new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED, 1});
        // With no argument map, the first listed app is the installed user app.
        Map app = (Map) ((List) side.call("listPackages", null).value).get(0);
        assertEquals("com.example.user", app.get("package"));
        assertEquals(List.of(requested), app.get("requested"));
        assertEquals(List.of("android.permission.CAMERA"), app.get("granted"));
    }

    @Test
    public void listPackagesLeavesOutTheAppAndSystemAppsUnlessAsked() {
        install("com.example.user", 0, null, null);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM, null, null);
        // Without includeSystem the FLAG_SYSTEM app is dropped; with it the system app shows up,
        // yet the app's own package is still left out.
        assertEquals(List.of("com.example.user"), packages(false));
        List<Object> all = packages(true);
        assertTrue(all.contains("com.example.system"));
        assertTrue(!all.contains(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void shareTextOffersTheText() {
        // The reply is true, and the SEND intent is found inside the started chooser.
        assertEquals(Boolean.TRUE, side.call("shareText", args("text", "hello")).value);
        Intent send = inner(side.started().get(0));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendEmailAddsTheDeviceWhenAsked() {
        // deviceInfo true appends a block after the body, set off by a blank line and ---, which
        // the prefix check proves without fixing the device text.
        side.call("sendEmail", args("to", "me@example.com", "subject", "hi", "body", "text", "deviceInfo", true));
        Intent mail = inner(side.started().get(0));
        // The data is a bare mailto: scheme; the recipient travels in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("text\n\n---\n"));
    }

    @Test
    public void uninstallOpensTheDeleteScreen() {
        side.call("uninstall", args("package", "com.example.user"));
        // The delete screen is started directly, not through a chooser, so the started intent is
        // checked as it is.
        Intent delete = side.started().get(0);
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.user", delete.getDataString());
    }

    @Test
    public void openSettingsOpensTheNamedScreen() {
        side.call("openSettings", args("action", Settings.ACTION_WIFI_SETTINGS));
        // The action string passed in becomes the started intent's action unchanged.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, side.started().get(0).getAction());
    }

    @Test
    public void openAppSettingsOpensTheAppsDetails() {
        side.call("openAppSettings", args("package", "com.example.user"));
        Intent details = side.started().get(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.user", details.getDataString());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // A method the handler does not know replies not implemented, not error.
        assertEquals("not implemented", side.call("noSuchMethod", null).kind);
    }
}
