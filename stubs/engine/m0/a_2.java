// Stand-in for the Flutter engine (served by no registry): a plug-in that wants the activity.
package m0;

import h.t0_2;

public interface a_2 {
    /** Attached to the activity. */
    void a(t0_2 binding);

    /** Detached for a configuration change. */
    void e();

    /** Attached again after a configuration change. */
    void d(t0_2 binding);

    /** Detached from the activity. */
    void b();
}
