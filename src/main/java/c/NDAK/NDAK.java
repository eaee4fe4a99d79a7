package c.NDAK;

import game3.Static;

import java.util.Vector;

/**
 * The runner that shares one VM between copies of the game: its registry of the copies' class
 * indices, set up anew each time the runner's static state is started over.
 */
public final class NDAK {
    public static Vector staticvector;

    static {
        Static.regClass(95);
        cinitclone();
    }

    /**
     * A new, empty registry each time, so indices registered by a copy started earlier are not
     * carried over.
     */
    public static void cinitclone() {
        staticvector = new Vector();
    }
}
