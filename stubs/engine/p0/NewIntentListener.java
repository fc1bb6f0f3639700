// Stand-in for the Flutter engine (served by no registry): a listener of intents that reach the
// running activity.
package p0;

import android.content.Intent;

public interface NewIntentListener {
    /** True when the listener took the intent. */
    boolean onNewIntent(Intent intent);
}
