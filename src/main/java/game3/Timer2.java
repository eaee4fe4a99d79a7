package game3;

/**
 * The game's tier clock: how many tiers the hero has unlocked so far. Inventory objects of kind
 * 3 count as new only while it is below the hero's tier.
 */
public final class Timer2 {
    public static int ticks;

    static {
        Static.regClass(137);
        cinitclone();
    }

    public static void cinitclone() {
        // This is also what a restart puts back: no tiers unlocked.
        ticks = 0;
    }

    private Timer2() {
    }
}
