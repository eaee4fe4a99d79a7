package game3;

/**
 * Keeps the open menu window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class MenuHolder {
    /**
     * Null while no menu is open; cinitclone puts it back to null.
     */
    public static BaseScreen menu;

    static {
        Static.regClass(120);
        cinitclone();
    }

    public static void cinitclone() {
        menu = null;
    }
}
