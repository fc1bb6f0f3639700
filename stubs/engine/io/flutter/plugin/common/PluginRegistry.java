// Stand-in for the Flutter engine (served by no registry): the listeners of the activity's events.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    /** Each listener returns true when it took the event. */
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /** An intent that reaches the running activity. */
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
