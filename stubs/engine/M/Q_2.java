// Stand-in for the Flutter engine (served by no registry): the plug-in binding (f = application
// context, g = messenger) and a method call (f = method name, g = arguments).
package M;

import java.util.Map;

public final class Q_2 {

    public final Object f;
    public final Object g;

    public Q_2(Object f, Object g) {
        this.f = f;
        this.g = g;
    }

    /** One argument of a call whose arguments are a map; null when it is absent. */
    public Object j(String key) {
        return g == null ? null : ((Map) g).get(key);
    }
}
