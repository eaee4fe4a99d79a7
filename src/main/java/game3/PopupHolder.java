package game3;

/**
 * Keeps the open popup window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class PopupHolder {
    public static BaseScreen popup;

    static {
        Static.regClass(127);
        cinitclone();
    }

    /**
     * Resets to no open popup; the static block runs this once when the class loads.
     */
    public static void cinitclone() {
        popup = null;
    }
}
