package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail: the letters each character has waiting (kept in the Store by character id). A new
 * character finds two letters (their texts name it: the client keeps one message per text and
 * type); each one goes to the client when the character enters the world
 * (-35, which the client lists in its mailbox as a message of type 3), and stays until the player
 * answers it (request 37 with type 3): yes takes the gold the letter carries, no throws it away.
 */
final class Mail {
    private Mail() {
    }

    /** One letter: its id, its text and the gold that comes with it. */
    static final class Letter {
        final short id;
        final String text;
        final int gold;

        Letter(short id, String text, int gold) {
            this.id = id;
            this.text = text;
            this.gold = gold;
        }
    }

    /** The character's letters; a character seen for the first time gets its welcome letters. */
    static List<Letter> of(Store store, Store.Hero h) {
        List<Letter> letters = store.mail.get(h.id);
        if (letters == null) {
            letters = new ArrayList<Letter>();
            letters.add(new Letter(store.nextLetterId++, "Welcome aboard, " + h.name + "! A gift from the harbour master", 50));
            letters.add(new Letter(store.nextLetterId++, h.name + ", the shopkeeper of " + store.place(Store.FIRST_MAP).name + " sends you a coupon", 20));
            store.mail.put(h.id, letters);
        }
        return letters;
    }

    /** -35 handleNotice: byte 0, short id, UTF text, short gold. */
    static Msg letter(Letter l) {
        return new Msg(Cmd.LETTER).b(0).s(l.id).utf(l.text).s(l.gold);
    }

    /** The character in the world gets every letter it has not answered yet. */
    static void deliver(Store store, Session s) {
        if (s.hero == null) {
            return;
        }
        for (Letter l : of(store, s.hero)) {
            s.send(letter(l));
        }
    }

    /**
     * The answer to a letter (request 37 with type 3): the letter goes; yes adds its gold, which
     * the client shows from the money messages.
     */
    static void reply(Store store, Session s, int id, boolean yes) {
        List<Letter> letters = of(store, s.hero);
        for (Letter l : letters) {
            if (l.id == id) {
                letters.remove(l);
                if (yes) {
                    s.hero.money += l.gold;
                    s.send(Messages.money(s.hero));
                    s.send(Messages.gold(s.hero));
                    s.send(Messages.notice("You got " + l.gold + " gold."));
                }
                return;
            }
        }
    }

    // ---- the zones of a map (-33), shown by the client in its box screen (Game.weather)

    static final int ZONE_COLUMNS = 5;
    static final int ZONE_ROWS = 2;

    /**
     * -33 receiveBinaryData: byte mode (1: rows of five), short length, one byte per zone of the
     * hero's map, left to right and top to bottom: the monsters alive in it (0 none).
     */
    static Msg zones(Store.Place p) {
        byte[] counts = new byte[ZONE_COLUMNS * ZONE_ROWS];
        int zoneW = p.wide * Store.TILE / ZONE_COLUMNS;
        int zoneH = p.high * Store.TILE / ZONE_ROWS;
        for (Store.Monster m : p.monsters) {
            if (m.alive()) {
                int col = Math.min(m.x / zoneW, ZONE_COLUMNS - 1);
                int row = Math.min(m.y / zoneH, ZONE_ROWS - 1);
                if (counts[row * ZONE_COLUMNS + col] < 127) {
                    counts[row * ZONE_COLUMNS + col]++;
                }
            }
        }
        Msg m = new Msg(Cmd.ZONES).b(1).s(counts.length);
        for (byte c : counts) {
            m.b(c);
        }
        return m;
    }

    /**
     * The hero goes to another map: once its scene is up, the client is told its zones. Only a
     * plain map (type 0) has them: the zones' screen would cover the other kinds' own play (the
     * race's clock runs on under it).
     */
    static void mapChanged(Store store, Session s) {
        if (store.place(s.hero.mapId).type == 0) {
            store.zonesDue.add(s.hero.id);
        }
    }

    /** The client's scene is up (request 33 or 34): the zones of the plain map the hero came to. */
    static void started(Store store, Session s) {
        if (store.zonesDue.remove(s.hero.id)) {
            s.send(zones(store.place(s.hero.mapId)));
        }
    }
}
