/*
 * Static helper that cannot be instantiated and copies a map into a new HashMap, so a null map
 * throws NullPointerException.
 */
package im.getsocial.sdk.min;

import java.util.HashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /**
     * Returns a new map with the same entries; later changes to the argument do not reach it.
     */
    public static <K, V> Map<K, V> copyOf(Map<K, V> map) {
        return new HashMap<>(map);
    }
}
