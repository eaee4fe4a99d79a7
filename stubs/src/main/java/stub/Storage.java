package stub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The storage: the potions each hero keeps at the harbor, shown by the client's storage screen
 * (Game.party). The harbor master's service "Storage" (18, the services menu's last entry) is
 * answered with the whole stored list (-19, op 0: the client's list 99, which opens the screen)
 * and then how many kinds it holds (-19, op 6).
 */
final class Storage {
    private Storage() {
    }

    /** How many kinds of potion the storage holds. */
    static final int ROOM = 20;
    /** The potions a hero finds stored the first time: water and bandages (potion ids). */
    static final short[][] FIRST = { { 2, 5 }, { 3, 2 } };

    static void open(Session s, Store store) {
        Map<Short, Integer> kept = store.stored.get(s.hero.id);
        if (kept == null) {
            kept = new LinkedHashMap<Short, Integer>();
            for (short[] p : FIRST) {
                kept.put(p[0], (int) p[1]);
            }
            store.stored.put(s.hero.id, kept);
        }
        s.send(list(kept));
        s.send(new Msg(Cmd.STORAGE).b(6).b(4).s(ROOM));
    }

    /** -19 op 0 (replace), category 4 (potions), byte count, per potion short id, short count. */
    private static Msg list(Map<Short, Integer> kept) {
        Msg m = new Msg(Cmd.STORAGE).b(0).b(4).b(kept.size());
        for (Map.Entry<Short, Integer> e : kept.entrySet()) {
            m.s(e.getKey()).s(e.getValue());
        }
        return m;
    }
}
