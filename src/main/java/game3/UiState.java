package game3;

/**
 * What the play screen still has to do once it is showing: sort the item list again, and show
 * the reward item the server announced.
 */
public final class UiState {
    public static boolean pendingSync;
    public static Item rewardItem;
    public static boolean rewardPending;

    static {
        Static.regClass(16);
        cinitclone();
    }

    public static void cinitclone() {
        // Starting over means nothing is pending: no sort, no reward.
        pendingSync = false;
        rewardItem = null;
        rewardPending = false;
    }
}
