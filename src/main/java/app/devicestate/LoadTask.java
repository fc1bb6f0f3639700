/*
 * Deferred file-info loader chosen by kind. Kind 0 reads info for each Uri in an ArrayList, kind 1
 * reads a single Uri, and any other kind parses a share Intent through FilePlugin. invoke()
 * returns the result, so the task can run wherever a Function0 is executed.
 */
package app.devicestate;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class LoadTask implements Function0 {

    public final int kind;
    public final FilePlugin filePlugin;
    public final Object source;

    /**
     * The Parcelable must match kind: a Uri for 1, or an Intent for any other value. A mismatch
     * fails with ClassCastException in invoke().
     */
    public LoadTask(FilePlugin filePlugin, Parcelable parcelable, int kind) {
        this.kind = kind;
        this.filePlugin = filePlugin;
        this.source = parcelable;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                ArrayList list = new ArrayList();
                for (Uri uri : (ArrayList<Uri>) source) {
                    Map info = null;
                    // A Uri whose info throws or comes back null is skipped, so one bad item does
                    // not lose the rest of the list.
                    try {
                        info = filePlugin.readFileInfo(uri);
                    } catch (Exception ignored) {
                    }
                    if (info != null) {
                        list.add(info);
                    }
                }
                return list;
            }
            case 1:
                return filePlugin.readFileInfo((Uri) source);
            default:
                return filePlugin.readShareIntent((Intent) source);
        }
    }

    /**
     * This list constructor always sets kind 0.
     */
    public LoadTask(ArrayList uris, FilePlugin filePlugin) {
        this.kind = 0;
        this.source = uris;
        this.filePlugin = filePlugin;
    }
}
