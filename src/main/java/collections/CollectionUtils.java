package collections;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Copies the items into a set that keeps their first-seen order.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static Set toSet(Iterable items) {
        Set set = new LinkedHashSet();
        for (Object item : items) {
            set.add(item);
        }
        return set;
    }
}
