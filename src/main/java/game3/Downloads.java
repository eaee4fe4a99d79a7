package game3;

import java.util.Stack;

/**
 * The files asked of the server and not yet received; a stage waits for them while it loads.
 */
public final class Downloads {
    /**
     * Calling cinitclone again replaces the queue with a new, empty one.
     */
    public static Stack queue;

    static {
        Static.regClass(110);
        cinitclone();
    }

    public static void cinitclone() {
        queue = new Stack();
    }
}
