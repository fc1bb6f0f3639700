// Stand-in for the Flutter engine (served by no registry): a plug-in of the engine.
package l0;

import M.Q_2;

public interface a_2 {
    /** Attached to the engine. */
    void m(Q_2 binding);

    /** Detached from the engine. */
    void l(Q_2 binding);
}
