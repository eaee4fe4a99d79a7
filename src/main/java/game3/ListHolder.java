package game3;

/**
 * Keeps the open list window of the stage, so that LevelController can drop it when a new stage
 * loads.
 */
public final class ListHolder {
    /**
     * Null when no list window is open.
     */
    public static BaseScreen list;

    static {
        Static.regClass(117);
        cinitclone();
    }

    public static void cinitclone() {
        list = null;
    }
}
