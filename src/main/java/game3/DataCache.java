package game3;

/**
 * The hero's movement data sets. A boat map (map type 4) puts the hero on a boat; leaving it loads
 * the default set again: walking, no boat.
 */
public final class DataCache {
    public static final byte defaultSet = 0;

    private DataCache() {
    }

    /**
     * Only the default set with a session does anything. It clears the path and sets move mode 0.
     */
    public static void load(byte set) {
        if (set == defaultSet && World.session != null) {
            World.session.path = null;
            World.session.moveMode = 0;
        }
    }
}
