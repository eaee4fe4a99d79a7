package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * The files asked of the server and not yet received; a stage waits for them while it loads.
 */
public final class Downloads {
    public static EntityList queue;

    static {
        cinitclone();
    }

    public static void cinitclone() {
        queue = new EntityList();
    }
}
