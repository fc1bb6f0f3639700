// Stand-in for the Flutter engine (served by no registry): the handler of a channel's calls.
package p0;

import M.Q_2;
import results.MethodResult;

public interface l_2 {
    void g(Q_2 call, MethodResult result);
}
