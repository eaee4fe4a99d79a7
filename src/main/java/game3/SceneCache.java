package game3;

/**
 * Keeps the open scene window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class SceneCache {
    public static BaseScreen scene;

    static {
        Static.regClass(130);
        cinitclone();
    }

    /**
     * Resets to no open scene; the static block runs this once when the class loads.
     */
    public static void cinitclone() {
        scene = null;
    }
}
