// Stand-in for the Flutter engine (served by no registry): the activity binding of a plug-in.
package h;

import android.app.Activity;

import java.util.HashSet;

import p0.NewIntentListener;
import p0.PermissionResultListener;
import p0.n_2;

public final class t0_2 {

    public final Activity a;
    /** Listeners of activity results. */
    public final HashSet<n_2> c = new HashSet<>();
    /** Listeners of permission answers. */
    public final HashSet<PermissionResultListener> d = new HashSet<>();
    /** Listeners of intents that reach the running activity. */
    public final HashSet<NewIntentListener> e = new HashSet<>();

    public t0_2(Activity a) {
        this.a = a;
    }
}
