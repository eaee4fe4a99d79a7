package game3;

/**
 * Keeps the open form window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class FormHolder {
    public static BaseScreen form;

    static {
        Static.regClass(112);
        cinitclone();
    }

    public static void cinitclone() {
        // Starts with no form; LevelController drops it when a stage loads.
        form = null;
    }
}
