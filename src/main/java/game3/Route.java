package game3;

/**
 * The skills the hero casts by itself (Hero.update with aiState 1): each row is a skill id and
 * 1 when it is switched on. current is the selection being edited, dropped when a session
 * starts.
 */
public final class Route {
    public static short[][] autoSkills;
    public static Route current;

    static {
        Static.regClass(129);
        cinitclone();
    }

    /**
     * Clears the auto-cast list and the selection being edited; the static block runs this at
     * class load.
     */
    public static void cinitclone() {
        autoSkills = null;
        current = null;
    }
}
