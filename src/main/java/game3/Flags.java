package game3;

/**
 * On/off choices of the player kept with the settings.
 */
public final class Flags {
    /** The camera jumps to the hero instead of gliding there. */
    public static boolean compact;

    static {
        Static.regClass(111);
        cinitclone();
    }

    public static void cinitclone() {
        // Off by default: the camera glides.
        compact = false;
    }
}
