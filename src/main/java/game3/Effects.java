package game3;

/**
 * Whether the server's data tables are in: set once loadDataFiles has gone through every table's
 * version (each one loaded from its saved copy or asked for again).
 */
public final class Effects {
    public static boolean enabled;

    static {
        Static.regClass(141);
        cinitclone();
    }

    public static void cinitclone() {
        // Starts false: no table counts as loaded until loadDataFiles sets it.
        enabled = false;
    }

    private Effects() {
    }
}
