package game3;

/**
 * Keeps the class list the server sends with the hero's data: it becomes the hero's list of
 * clan skills, whose levels later clan messages update.
 */
public final class ClassRegistry {
    private ClassRegistry() {
    }

    /**
     * Stores the given array itself; a later call replaces it.
     */
    public static void register(ArrayFactory[] list) {
        Hero.pools = list;
    }
}
