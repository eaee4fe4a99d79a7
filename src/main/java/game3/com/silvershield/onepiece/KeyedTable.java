package game3.com.silvershield.onepiece;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table of objects keyed by their id written as a string, such as the cooldowns kept by skill
 * id and the map data kept by map id.
 */
public final class KeyedTable {
    private final Hashtable table = new Hashtable();

    public final Object get(String key) {
        return table.get(key);
    }

    public final void put(String key, Object value) {
        // Hashtable throws NullPointerException for a null key or value. An existing key is
        // replaced.
        table.put(key, value);
    }

    public final Enumeration keys() {
        return table.keys();
    }
}
