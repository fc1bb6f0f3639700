/*
 * Base of the app's Robolectric tests. Before each test it empties FileProvider's cached roots and
 * makes a fresh DartSide, which subclasses drive as the Dart side would, reading each reply's
 * kind, code and value. Static helpers build argument maps, write and read UTF-8 files under the
 * cache folder or elsewhere, and unwrap the intent inside a chooser.
 */
package app.devicestate;

import android.content.Intent;

import androidx.core.content.FileProvider;

import host.DartSide;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as it is joined (manifest, engine stand-in, FilePlugin) and talks to it as the Dart side does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected DartSide side;

    @Before
    public void start() throws Exception {
        // FileProvider keeps each authority's roots in a static map, which outlives this test's app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is not public, so it is opened before get(null) reads it as a static.
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
        // Each test gets its own DartSide; FilesTest replaces it with one built from an intent
        // when a test needs a launching intent.
        side = new DartSide(null);
    }

    /**
     * Pairs alternate key then value: args("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
     * on the last key, and a repeated key keeps the later value.
     */
    protected static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Writes a text file at the path, under the app's cache folder when it is relative. */
    protected static File write(String path, String text) throws Exception {
        // An absolute path is used as given, while "share/a.txt" becomes cacheDir/share/a.txt.
        File file = new File(path).isAbsolute() ? new File(path) : new File(RuntimeEnvironment.getApplication().getCacheDir(), path);
        // Missing parent folders are made first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A path outside the app's data folder, in this test's own temporary folder. */
    protected static String outside(String name) {
        // Built from the data folder's parent, so the result never lies under the data folder
        // itself; outside("") ends with a slash.
        return RuntimeEnvironment.getApplication().getDataDir().getParent() + "/outside/" + name;
    }

    protected static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** The intent inside a chooser. */
    protected static Intent inner(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }
}
