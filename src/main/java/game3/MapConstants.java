package game3;

/**
 * The size of the current world map in tiles and the seed of its random decoration (server data
 * 8).
 */
public final class MapConstants {
    /**
     * All 0 until the server sends a map.
     */
    public static short mapWidth;
    public static short mapHeight;
    public static short mapSeed;

    static {
        Static.regClass(119);
        cinitclone();
    }

    public static void cinitclone() {
        mapWidth = 0;
        mapHeight = 0;
        mapSeed = 0;
    }

    private MapConstants() {
    }
}
