package game3;

/**
 * Whether the hero's quest bag holds a main or special quest (category 0 or 2); the quest
 * button shows a mark while it does.
 */
public final class NetworkState {
    /**
     * Stays false until set; cinitclone() sets it back to false.
     */
    public static boolean ready;

    static {
        Static.regClass(124);
        cinitclone();
    }

    public static void cinitclone() {
        ready = false;
    }

    private NetworkState() {
    }
}
