/*
 * Checks the file methods end to end: saveToPublic through MediaStore or, below API 29, the public
 * Download folder; shareFiles and openWith through the app's FileProvider; pickFiles through a
 * played picker answer; and launching or new intents that bring files in. Files reaching the app
 * come back as maps with name, path and uri, and the tests read the copy at path to prove the
 * content arrived. Calls that wait on the user are sent, answered through DartSide, then awaited
 * for up to ten seconds.
 */
package app.devicestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import host.DartSide;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Jobs and rules of files: save, share, open, pick, and files that reach the app. */
public class FilesTest extends AppTest {

    /**
     * The app's FileProvider authority; from the checks below, cacheDir maps to the cache root and
     * filesDir to the files root in its URIs.
     */
    private static final String PROVIDER = "content://com.landevia.freeware.vita_pdf.vitafiles/";

    private static String readUri(Uri uri) throws Exception {
        // Reading through the ContentResolver lets content URIs and file URIs be checked the same
        // way.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The content of the file saved in the collection under the name and relative folder. */
    private static String saved(Uri collection, String name, String folder) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH};
        // Looks the row up by DISPLAY_NAME and uses the first match.
        try (Cursor c = resolver.query(collection, columns, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            // Fails the test when no row has the name.
            assertTrue(c.moveToFirst());
            // RELATIVE_PATH may end with a slash, so it is stripped first: Pictures/Scans/ matches
            // Pictures/Scans.
            assertEquals(folder, c.getString(1).replaceAll("/$", ""));
            // The content is read through the row's own URI, built from its _ID.
            return readUri(ContentUris.withAppendedId(collection, c.getLong(0)));
        }
    }

    @Test
    public void saveToPublicPutsImageInPictures() throws Exception {
        File file = write("photo.jpg", "jpeg bytes");
        // kind image with subdir Scans goes under Pictures/Scans, and the reply is that folder
        // joined with the name.
        DartSide.Reply reply = side.call("saveToPublic", args("path", file.getPath(), "name", "photo.jpg", "mime", "image/jpeg", "kind", "image", "subdir", "Scans"));
        assertEquals("Pictures/Scans/photo.jpg", reply.value);
        assertEquals("jpeg bytes", saved(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "photo.jpg", "Pictures/Scans"));
    }

    @Test
    public void saveToPublicPutsOtherKindsInDownload() throws Exception {
        File file = write("a.pdf", "pdf bytes");
        // A kind other than image, with no subdir, lands directly in Download.
        DartSide.Reply reply = side.call("saveToPublic", args("path", file.getPath(), "name", "a.pdf", "mime", "application/pdf", "kind", "pdf"));
        assertEquals("Download/a.pdf", reply.value);
        assertEquals("pdf bytes", saved(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "a.pdf", "Download"));
    }

    @Test
    public void saveToPublicBelowApi29SavesOnceStorageIsGranted() throws Exception {
        File file = write("a.pdf", "pdf bytes");
        // SDK_INT is changed by reflection, and the finally block sets it to 35 again even when an
        // assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // Below 29 the job asks for storage permission first, so the call is sent, the grant
            // answered, then the reply awaited; no mime is given here.
            DartSide.Reply reply = side.send("saveToPublic", args("path", file.getPath(), "name", "a.pdf", "kind", "pdf"));
            side.answerPermission(true);
            side.await(() -> reply.done, 10_000);
            assertEquals("Download/a.pdf", reply.value);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The file is read from the public Download folder directly, not through MediaStore.
        assertEquals("pdf bytes", read(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/a.pdf"));
    }

    @Test
    public void shareFilesSendsOneFileThroughTheProvider() throws Exception {
        File file = write("share/a.txt", "one");
        DartSide.Reply reply = side.call("shareFiles", args("paths", List.of(file.getPath()), "mime", "text/plain"));
        assertEquals(Boolean.TRUE, reply.value);
        Intent send = inner(side.started().get(0));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // A file at cacheDir/share/a.txt becomes cache/share/a.txt under the authority.
        assertEquals(PROVIDER + "cache/share/a.txt", uri.toString());
        assertEquals("one", readUri(uri));
    }

    @Test
    public void shareFilesSendsSeveralWithEveryUriGrantedAndRefusesOutsideTheRoots() throws Exception {
        File a = write("a.txt", "a");
        // b is written under filesDir by absolute path, so the two files come from different
        // provider roots, cache and files.
        File b = write(RuntimeEnvironment.getApplication().getFilesDir() + "/b.txt", "b");
        side.call("shareFiles", args("paths", List.of(a.getPath(), b.getPath())));
        Intent send = inner(side.started().get(0));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<Uri> expected = List.of(Uri.parse(PROVIDER + "cache/a.txt"), Uri.parse(PROVIDER + "files/b.txt"));
        // Several files use SEND_MULTIPLE with the URIs in EXTRA_STREAM in path order.
        assertEquals(expected, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class));
        // The same URIs are put in ClipData too, which the read grant flag covers, one item per
        // file.
        assertEquals(2, send.getClipData().getItemCount());
        assertEquals(expected.get(1), send.getClipData().getItemAt(1).getUri());

        // A file outside every provider root gets no content URI, so the whole call replies error
        // rather than sharing the rest.
        File outside = write(outside("c.txt"), "c");
        assertEquals("error", side.call("shareFiles", args("paths", List.of(outside.getPath()))).kind);
    }

    @Test
    public void openWithOffersTheFileToViewWithAReadGrant() throws Exception {
        File file = write("doc.pdf", "pdf");
        side.call("openWith", args("path", file.getPath(), "mime", "application/pdf"));
        Intent view = inner(side.started().get(0));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(PROVIDER + "cache/doc.pdf", view.getData().toString());
        // The content URI is both the data and the ClipData item, so the read grant reaches the
        // viewer.
        assertEquals(view.getData(), view.getClipData().getItemAt(0).getUri());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pickFilesCopiesThePickedFile() throws Exception {
        // The picked file lies outside the app's folders and arrives as a file URI; the reply's
        // path is the app's own copy.
        File file = write(outside("notes.txt"), "picked");
        DartSide.Reply reply = side.send("pickFiles", args("mime", "text/plain"));
        side.answerPicker(List.of(Uri.fromFile(file)));
        side.await(() -> reply.done, 10_000);
        Map info = (Map) ((List) reply.value).get(0);
        assertEquals("notes.txt", info.get("name"));
        assertEquals("picked", read((String) info.get("path")));
    }

    @Test
    public void pickFilesIsBusyWhileOneWaitsRepliesNothingOnCancelAndKeepsTheOrder() throws Exception {
        DartSide.Reply first = side.send("pickFiles", args("multiple", true));
        // While the first picker waits, a second call answers at once with code busy instead of
        // queuing.
        assertEquals("busy", side.call("pickFiles", null).code);
        // A null answer is the cancel case; the waiting reply becomes an empty list, not null or
        // an error.
        side.answerPicker(null);
        side.await(() -> first.done, 10_000);
        assertEquals(Collections.emptyList(), first.value);

        List<Uri> picked = new ArrayList<>();
        for (String name : new String[]{"z.txt", "a.txt", "m.txt"}) {
            // outside("") ends with a slash, so each name lands directly in the outside folder
            // with its own name as content.
            picked.add(Uri.fromFile(write(outside("") + name, name)));
        }
        DartSide.Reply second = side.send("pickFiles", args("multiple", true));
        side.answerPicker(picked);
        side.await(() -> second.done, 10_000);
        List<Object> names = new ArrayList<>();
        for (Object info : (List) second.value) {
            names.add(((Map) info).get("name"));
        }
        // The names are out of alphabetical order on purpose: the reply must keep the picker's
        // order z, a, m.
        assertEquals(Arrays.asList("z.txt", "a.txt", "m.txt"), names);
    }

    @Test
    public void getInitialFileCopiesTheViewedFile() throws Exception {
        File file = write(outside("report.pdf"), "report");
        // A new DartSide built with a VIEW intent, which getInitialFile then reads.
        side = new DartSide(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf"));
        Map info = (Map) side.call("getInitialFile", null).value;
        assertEquals("report.pdf", info.get("name"));
        // uri keeps the original URI string while path points at the copy.
        assertEquals(Uri.fromFile(file).toString(), info.get("uri"));
        assertEquals("report", read((String) info.get("path")));
    }

    @Test
    public void getInitialShareReadsFileTextAndSubject() throws Exception {
        File file = write(outside("shared.txt"), "shared");
        // A SEND with one stream plus text and subject; the reply carries all three, the stream as
        // a one-entry files list.
        side = new DartSide(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .putExtra(Intent.EXTRA_TEXT, "look").putExtra(Intent.EXTRA_SUBJECT, "topic"));
        Map share = (Map) side.call("getInitialShare", null).value;
        assertEquals("look", share.get("text"));
        assertEquals("topic", share.get("subject"));
        assertEquals("shared", read((String) ((Map) ((List) share.get("files")).get(0)).get("path")));
    }

    @Test
    public void readFileInfoRefusesTheAppsOwnFilesButNotASiblingFolder() throws Exception {
        File inside = write(RuntimeEnvironment.getApplication().getDataDir() + "/secret.txt", "secret");
        // The sibling's path only begins with the data folder's path plus 2, so the test fails if
        // the plug-in compares folders as plain string prefixes.
        File sibling = write(RuntimeEnvironment.getApplication().getDataDir().getPath() + "2/open.txt", "open");
        write("x.txt", "own");
        // The app's own provider URI for cache/x.txt must be refused as well as the file URI
        // inside the data folder.
        Uri own = Uri.parse(PROVIDER + "cache/x.txt");
        for (Uri refused : new Uri[]{own, Uri.fromFile(inside)}) {
            // Each refused URI gets a fresh DartSide launched with it, and the reply kind must be
            // error.
            side = new DartSide(new Intent(Intent.ACTION_VIEW).setDataAndType(refused, "text/plain"));
            assertEquals("error", side.call("getInitialFile", null).kind);
        }
        side = new DartSide(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sibling), "text/plain"));
        assertEquals("open", read((String) ((Map) side.call("getInitialFile", null).value).get("path")));
    }

    @Test
    public void readFileInfoReplacesIllegalNameCharacters() throws Exception {
        // Colon, star and question mark each become an underscore: a:b*c?.txt gives a_b_c_.txt.
        File odd = write(outside("a:b*c?.txt"), "odd");
        side = new DartSide(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(odd), "text/plain"));
        assertEquals("a_b_c_.txt", ((Map) side.call("getInitialFile", null).value).get("name"));
    }

    @Test
    public void aShareKeepsTheReadableFilesWhenOneIsRefused() throws Exception {
        File good = write(outside("good.txt"), "good");
        write("x.txt", "own");
        // The first stream is the app's own provider URI and is refused; the second is readable,
        // so the share still succeeds with one file.
        ArrayList<Uri> streams = new ArrayList<>(List.of(Uri.parse(PROVIDER + "cache/x.txt"), Uri.fromFile(good)));
        side = new DartSide(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams));
        List files = (List) ((Map) side.call("getInitialShare", null).value).get("files");
        assertEquals(1, files.size());
        assertEquals("good.txt", ((Map) files.get(0)).get("name"));
    }

    @Test
    public void aShareReachingTheRunningAppIsSentAsOnShare() throws Exception {
        ArrayList<Uri> streams = new ArrayList<>(List.of(Uri.fromFile(write(outside("one.txt"), "1")), Uri.fromFile(write(outside("two.txt"), "2"))));
        // newIntent hands the intent to the running activity and returns the calls the app then
        // sent to the Dart side, allowing up to 10 000 ms.
        List<MethodCall> events = side.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams).putExtra(Intent.EXTRA_TEXT, "both"), 10_000);
        assertEquals(1, events.size());
        // A share reaching the running app is pushed as one onShare call, with the same map shape
        // as getInitialShare and files in stream order.
        assertEquals("onShare", events.get(0).method);
        Map share = (Map) events.get(0).arguments;
        assertEquals("both", share.get("text"));
        List files = (List) share.get("files");
        assertEquals("1", read((String) ((Map) files.get(0)).get("path")));
        assertEquals("2", read((String) ((Map) files.get(1)).get("path")));
    }

    @Test
    public void aFileViewedByTheRunningAppIsSentAsOnFile() throws Exception {
        List<MethodCall> events = side.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(write(outside("seen.txt"), "seen"))), 10_000);
        // A VIEW intent reaching the running app gives an onFile call whose map holds the copy's
        // path.
        assertEquals("onFile", events.get(0).method);
        assertEquals("seen", read((String) ((Map) events.get(0).arguments).get("path")));
    }
}
