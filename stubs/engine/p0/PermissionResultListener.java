// Stand-in for the Flutter engine (served by no registry): a listener of permission answers.
package p0;

public interface PermissionResultListener {
    /** True when the listener took the answer. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
