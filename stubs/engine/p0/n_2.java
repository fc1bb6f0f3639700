// Stand-in for the Flutter engine (served by no registry): a listener of activity results.
package p0;

import android.content.Intent;

public interface n_2 {
    /** True when the listener took the result. */
    boolean c(int requestCode, int resultCode, Intent data);
}
