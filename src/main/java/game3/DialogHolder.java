package game3;

/**
 * Keeps the open dialog window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class DialogHolder {
    /**
     * Null when no stage dialog is open. cinitclone sets it back to null.
     */
    public static BaseScreen dialog;

    static {
        Static.regClass(107);
        cinitclone();
    }

    public static void cinitclone() {
        dialog = null;
    }
}
