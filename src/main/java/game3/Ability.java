package game3;

/**
 * The four counters of the hero's quick abilities, reset when a session starts.
 */
public final class Ability {
    public static Ability slotA;
    public static Ability slotB;
    public static Ability slotC;
    public static Ability slotD;

    public int value;

    static {
        Static.regClass(97);
        cinitclone();
    }

    /**
     * Four new counters, each at 0; code still holding the old objects no longer reaches the
     * slots.
     */
    public static void cinitclone() {
        slotA = new Ability();
        slotB = new Ability();
        slotC = new Ability();
        slotD = new Ability();
    }

    public final void set(int value) {
        this.value = value;
    }
}
