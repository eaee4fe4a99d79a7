package game3;

/**
 * The player's saved choices for the automatic potions and the effects mode. Hud reads and
 * writes them in the settings record.
 */
public final class Settings {
    /** Effects mode: 0 normal, 1 fewer, 2 lightest. */
    public static int mode;
    /** A health potion is taken when health falls to this percentage. */
    public static int hpThreshold;
    /** A mana potion is taken when mana falls to this percentage. */
    public static int mpThreshold;
    /** 0 the weakest potion first, 1 the strongest first. */
    public static int potionOrder;

    static {
        Static.regClass(131);
        cinitclone();
    }

    /**
     * Starting values are normal effects, each potion taken at 30 percent, and weakest first. The
     * static block runs this once when the class loads.
     */
    public static void cinitclone() {
        mode = 0;
        hpThreshold = 30;
        mpThreshold = 30;
        potionOrder = 0;
    }
}
