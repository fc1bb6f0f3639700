package collections;

import java.util.Collection;

/**
 * The size of a collection, or 10 for any other iterable, used to presize a list.
 */
public final class CollectionSizes {

    private CollectionSizes() {
    }

    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
