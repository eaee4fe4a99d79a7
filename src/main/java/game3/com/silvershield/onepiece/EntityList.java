package game3.com.silvershield.onepiece;

/**
 * The game's growable list: the lists of actors, effects, buttons, items and messages that every
 * screen walks by index.
 */
public class EntityList {
    private Object[] items;
    private int count;

    public EntityList() {
        // The capacity starts at 8 and doubles each time the list is full: 8, 16, 32.
        items = new Object[8];
    }

    public final int size() {
        return count;
    }

    public final Object get(int index) {
        // The bounds come from count, not capacity, so spare slots can never be read.
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return items[index];
    }

    public final void add(Object item) {
        insert(item, count);
    }

    /**
     * Puts the item at the index and moves the ones from there on one place up.
     */
    public final void insert(Object item, int index) {
        if (index < 0 || index > count) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        if (count == items.length) {
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        // Adding at the end copies nothing.
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = item;
        ++count;
    }

    /**
     * get checks the index, so set throws outside 0 to count - 1 and can never extend the list.
     */
    public final void set(Object item, int index) {
        get(index);
        items[index] = item;
    }

    public final int indexOf(Object item) {
        for (int i = 0; i < count; ++i) {
            // A match is the same object or an equal one. A null item finds the first null entry.
            if (items[i] == item || item != null && item.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first occurrence of the item; false when the list does not hold it.
     */
    public final boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public final Object removeAt(int index) {
        Object item = get(index);
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        // The freed last slot is nulled so the list does not hold the removed object.
        items[--count] = null;
        return item;
    }

    public final void clear() {
        for (int i = 0; i < count; ++i) {
            items[i] = null;
        }
        // The capacity stays as it was after a clear.
        count = 0;
    }
}
