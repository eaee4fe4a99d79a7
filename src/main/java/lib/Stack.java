package lib;

import java.util.Vector;

/**
 * The runner's base of the game's Static: it keeps the registry of class indices (each class of
 * the game adds its index once its static initializer has run) and can start the game's static
 * state over, so that another copy of the game can start in the same VM.
 */
public abstract class Stack {
    /** The registered indices, as Integers, in the order the classes registered. */
    private final Vector registry;

    protected Stack(Vector registry) {
        // The caller's Vector is kept, not copied, so classes that register later are seen by
        // restart.
        this.registry = registry;
    }

    /** Runs the static initializer of the class registered under index n again. */
    public abstract void cinitclones(int n);

    /** Sets every static field of the class registered under index n back to its default. */
    public abstract void clears(int n);

    /**
     * Clears the static fields of each registered class and at once runs its initializer again,
     * from the last class registered to the first. A class registers as its initializer starts, so
     * a class that another one's initializer first used registered after it and is redone before
     * it, as it was first done: the outer initializer then finds it set up, and what the outer one
     * writes into it stays. Indices that register while this runs are not redone.
     */
    public final void restart() {
        // The indices are copied before any initializer runs, because cinitclones below may
        // register more and grow the registry.
        int[] indices = new int[registry.size()];
        for (int i = 0; i < indices.length; ++i) {
            indices[i] = ((Integer) registry.elementAt(i)).intValue();
        }
        // The classes are redone from last to first, the reverse of the order they registered.
        for (int i = indices.length - 1; i >= 0; --i) {
            // Clearing first means an initializer that sets only some fields still leaves the
            // others at their defaults.
            clears(indices[i]);
            cinitclones(indices[i]);
        }
    }
}
