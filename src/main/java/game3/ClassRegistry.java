package game3;

/**
 * The character classes the server sent with the hero (one per class id, in arrival order).
 */
public final class ClassRegistry {
    public static ArrayFactory[] classes;

    static {
        cinitclone();
    }

    public static void cinitclone() {
        classes = new ArrayFactory[0];
    }

    private ClassRegistry() {
    }

    public static void register(ArrayFactory[] list) {
        classes = list;
    }
}
