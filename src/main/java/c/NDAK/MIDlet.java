package c.NDAK;

import game3.Static;

import lib.Display;

/**
 * The runner's record of the MIDlet that runs in this VM and the display it draws on; both are
 * empty until a copy of the game starts.
 */
public final class MIDlet {
    public static lib.MIDlet m;
    public static Display d;

    static {
        Static.regClass(96);
        cinitclone();
    }

    /**
     * Empties both records, as on the first load; the next copy of the game fills them again.
     */
    public static void cinitclone() {
        m = null;
        d = null;
    }
}
