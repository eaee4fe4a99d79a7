package game3;

/**
 * Keeps the open panel window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class PanelHolder {
    public static BaseScreen panel;

    static {
        Static.regClass(126);
        cinitclone();
    }

    /**
     * Resets to no open panel; the static block runs this once when the class loads.
     */
    public static void cinitclone() {
        panel = null;
    }
}
