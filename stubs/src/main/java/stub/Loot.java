package stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The hero's own jobs around fighting: coming back after a fall (the "Request" soft key), drinking
 * a potion (a quick slot or the automatic potion), what a fallen monster drops and picking it up,
 * and the key check that holds the hero still now and then. Each answer is built from the Store
 * and from what the request carried, in the layouts the client's handlers read (named on each).
 */
final class Loot {
    /** Drop kind on the map: goods (the hero's loot rules for kind 4 drops apply). */
    static final int GOODS = 4;
    /** Subtype of a potion among the goods (the item type of potions). */
    static final int POTION = 4;
    /** How long a drop lies on the map before it is gone. */
    static final long DROP_MS = 60000;
    /** How far from the drop (in map pixels) the server lets the hero pick it up. */
    static final int REACH = 250;
    /** After this many pickups the hero is held still until it presses the keys asked for. */
    static final int PICKUPS_PER_CHECK = 10;
    /** How many keys a check asks for. */
    static final int CHECK_KEYS = 3;

    /** A drop lying on a map. */
    static final class Drop {
        final short id;
        final Store.Potion potion;
        final short mapId;
        final int x;
        final int y;
        final long until;

        Drop(short id, Store.Potion potion, short mapId, int x, int y, long until) {
            this.id = id;
            this.potion = potion;
            this.mapId = mapId;
            this.x = x;
            this.y = y;
            this.until = until;
        }
    }

    private Loot() {
    }

    // ---- respawn: 47 sendOption (44 from the key pad)

    /**
     * The option the dead hero's "Request" button sends (1: come back; on a key pad the left soft
     * key under that label sends 44, back to the game, which the Session hands here as 1). The hero
     * stands at the map's start with full hp (Session.revive: 21 starts the level there), and
     * everyone on the map sees its hp come back (-30), which stands the fallen actor up. A living
     * hero's request changes nothing.
     */
    static void option(Session s, byte option) {
        Store.Hero h = s.hero;
        if (option != 1 || h.hp > 0) {
            return;
        }
        s.revive();
        s.tellMap(Skills.hpMp(h, h.hp, 0));
    }

    // ---- potions: 13 sendItem

    /**
     * The hero drinks one potion it carries (mode 0): hp comes back for everyone to see (28), mp
     * for the hero (-30), and the bag shows what is left (-15).
     */
    static void useItem(Session s, byte mode, short id, byte type) {
        Store.Hero h = s.hero;
        if (mode != 0 || type != 4 || h.hp <= 0) {
            return;
        }
        Store.Potion potion = s.store.potion(id);
        Integer had = h.bag.get(id);
        if (potion == null || had == null) {
            // the client holds a potion the hero no longer has: it goes from the bag
            s.send(Messages.bagItem(id, 0));
            return;
        }
        if (potion.restoreType == 2) {
            int before = h.mp;
            h.mp = Math.min(h.maxMp, h.mp + potion.strength);
            s.send(Skills.hpMp(h, 0, h.mp - before));
        } else {
            h.hp = Math.min(h.maxHp, h.hp + potion.strength);
            s.tellMap(Messages.hp(h.id, 0, h.hp, h.maxHp));
        }
        if (had <= 1) {
            h.bag.remove(id);
        } else {
            h.bag.put(id, had - 1);
        }
        s.send(Messages.bagItem(id, had - 1));
    }

    // ---- drops: 11 when a monster falls, 6 sendTarget picks one up

    /** A monster the hero felled drops one of the potions where it fell (11). */
    static void drop(Session s, Store.Monster m) {
        Store store = s.store;
        expire(store);
        if (store.potions.isEmpty()) {
            return;
        }
        Store.Potion potion = store.potions.get(store.random.nextInt(store.potions.size()));
        if (++store.nextDropId >= 30000) {
            store.nextDropId = 1;
        }
        Drop d = new Drop(store.nextDropId, potion, s.hero.mapId, m.x, m.y, System.currentTimeMillis() + DROP_MS);
        store.drops.add(d);
        s.tellMap(dropMessage(d, m.id, s.hero.id));
    }

    /**
     * 11 handleSpawn: byte count (1); per drop short id, byte kind, short icon, byte subtype, UTF
     * name; then short id and byte kind of the actor it falls from (the monster), short id of the
     * player it falls to (where it lies when the monster is gone already).
     */
    static Msg dropMessage(Drop d, int monsterId, int heroId) {
        return new Msg(Cmd.DROPS).b(1).s(d.id).b(GOODS).s(d.potion.icon).b(POTION).utf(d.potion.name).s(monsterId)
                .b(1).s(heroId);
    }

    /**
     * The hero's auto-loot asks for a drop (kind 4, goods): it goes into the bag (-15), and every
     * one on the map takes it off (13). A drop that is gone goes from the asker's map too.
     */
    static void pickup(Session s, short id, byte kind) {
        Store store = s.store;
        expire(store);
        Store.Hero h = s.hero;
        Drop d = find(store, id);
        if (kind != GOODS || d == null || d.mapId != h.mapId || h.hp <= 0) {
            s.send(Messages.remove(id, kind));
            return;
        }
        if (Math.abs(d.x - h.x) + Math.abs(d.y - h.y) > REACH) {
            return;
        }
        store.drops.remove(d);
        int now = h.bag.merge(d.potion.id, 1, Integer::sum);
        s.send(Messages.bagItem(d.potion.id, now));
        s.tellMap(Messages.remove(id, kind));
        s.send(Messages.channel("System", "Picked up " + d.potion.name + "."));
        Integer count = store.pickups.get(h.id);
        count = count == null ? 1 : count + 1;
        store.pickups.put(h.id, count);
        if (count % PICKUPS_PER_CHECK == 0) {
            startCheck(s);
        }
    }

    private static Drop find(Store store, short id) {
        for (Drop d : store.drops) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /** Drops whose time is up are gone from their map. */
    private static void expire(Store store) {
        long now = System.currentTimeMillis();
        for (Iterator<Drop> it = store.drops.iterator(); it.hasNext();) {
            Drop d = it.next();
            if (now >= d.until) {
                it.remove();
                for (Store.Hero h : store.heroesOn(d.mapId)) {
                    h.session.send(Messages.remove(d.id, GOODS));
                }
            }
        }
    }

    // ---- the key check: -55 holds the hero, 12 sendSlot answers it

    /**
     * Holds the hero still (-55 with 1: the client pauses and queues the quick slot keys) and
     * says in a message box (-53) which keys to press (the keys 1, 3, 5, 7 and 9 are quick slots
     * 0 to 4).
     */
    static void startCheck(Session s) {
        Store store = s.store;
        List<Integer> keys = new ArrayList<Integer>();
        StringBuilder text = new StringBuilder("Check: press the keys");
        for (int i = 0; i < CHECK_KEYS; i++) {
            int slot = store.random.nextInt(5);
            keys.add(slot);
            text.append(' ').append(slot * 2 + 1);
        }
        store.keysDue.put(s.hero.id, keys);
        s.send(new Msg(Cmd.PAUSE).b(1));
        s.send(Messages.notice(text.append(" to go on.").toString()));
    }

    /**
     * A quick slot key the held hero pressed: the right keys in turn let it go (-55 with 0); a
     * wrong one starts a new check.
     */
    static void slotKey(Session s, byte slot) {
        Store store = s.store;
        List<Integer> keys = store.keysDue.get(s.hero.id);
        if (keys == null) {
            return;
        }
        if (keys.get(0) != slot) {
            startCheck(s);
            return;
        }
        keys.remove(0);
        if (keys.isEmpty()) {
            store.keysDue.remove(s.hero.id);
            s.send(new Msg(Cmd.PAUSE).b(0));
        }
    }
}
