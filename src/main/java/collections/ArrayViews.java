package collections;

import java.util.Arrays;
import java.util.List;

/**
 * A fixed-size list backed by the array.
 */
public final class ArrayViews {

    private ArrayViews() {
    }

    public static List asList(Object[] array) {
        return Arrays.asList(array);
    }
}
