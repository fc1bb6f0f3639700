package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import core.KeyValue;

/**
 * Builds a map from the pairs, in their order; a later pair with the same key replaces the earlier
 * value.
 */
public final class MapFactory {

    private MapFactory() {
    }

    public static Map mapOf(KeyValue[] pairs) {
        Map map = new LinkedHashMap(pairs.length * 2);
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
