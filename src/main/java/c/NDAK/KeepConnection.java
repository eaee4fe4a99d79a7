package c.NDAK;

import game3.Static;

/**
 * The runner's switch that keeps the game's connection open while a copy of the game is started
 * over; it is off until the runner turns it on.
 */
public final class KeepConnection {
    public static boolean run;

    static {
        Static.regClass(94);
        cinitclone();
    }

    /**
     * Sets the switch back to off, as the first load of the class does, so starting the runner's
     * state over gives the same start.
     */
    public static void cinitclone() {
        run = false;
    }
}
