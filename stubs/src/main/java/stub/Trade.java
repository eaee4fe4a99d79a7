package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Trading between two players: Target, Trade asks for it (35 type 0 with the other hero's id), the
 * other player gets the ask as a message (-101 mode 6) and answers it (37 type 4); a yes opens the
 * trade room on both clients (-101 mode 0), and each side puts gear in (30 panel 6 action 9)
 * or takes it out (10), locks (12), confirms (13) or cancels (14). The room reports every change
 * to both sides (-101 modes 1 to 5: sender 0 is the client's own side, 1 the partner's); when both
 * have confirmed, the gear changes hands and both bags change.
 */
final class Trade {
    private Trade() {
    }

    /** The panel id the client's trade room sends its commands with (RoomState.PANEL_ID). */
    static final byte PANEL = 6;

    /** One side of a room: the hero and what it offers. */
    static final class Side {
        final Store.Hero hero;
        final List<Crafting.Gear> offer = new ArrayList<Crafting.Gear>();
        boolean locked;
        boolean confirmed;

        Side(Store.Hero hero) {
            this.hero = hero;
        }
    }

    static final class Room {
        final Side a;
        final Side b;

        Room(Store.Hero a, Store.Hero b) {
            this.a = new Side(a);
            this.b = new Side(b);
        }

        Side side(Store.Hero h) {
            return a.hero == h ? a : b;
        }

        Side other(Store.Hero h) {
            return a.hero == h ? b : a;
        }
    }

    /** -101 handleTradeUpdate: byte mode, byte sender (0 own side, 1 partner), then the mode's fields. */
    private static Msg room(int mode, int sender) {
        return new Msg(Cmd.TRADE_ROOM).b(mode).b(sender);
    }

    /** The same change to both: as its own side to the one who made it, as the partner's to the other. */
    private static void tell(Side own, Side other, Msg mine, Msg theirs) {
        own.hero.session.send(mine);
        other.hero.session.send(theirs);
    }

    /** 35 type 0: the hero asks to trade with the player of that id; the player is asked. */
    static void request(Store store, Session s, int id) {
        Store.Hero h = s.hero;
        Store.Hero other = store.hero(id);
        if (other == null || other == h || other.session == null || other.mapId != h.mapId) {
            s.send(Messages.notice("There is no one here to trade with."));
            return;
        }
        if (store.trades.containsKey(h.id) || store.trades.containsKey(other.id)) {
            s.send(Messages.notice((store.trades.containsKey(h.id) ? "You are" : other.name + " is")
                    + " trading already."));
            return;
        }
        store.tradeAsks.computeIfAbsent(other.id, k -> new java.util.HashSet<Short>()).add(h.id);
        other.session.send(room(6, 0).s(h.id).utf(h.name));
        s.send(Messages.channel("System", "You asked " + other.name + " to trade."));
    }

    /**
     * 37 type 4: the answer to a trade asked for (the asker's id). Yes opens the room on both
     * clients (-101 mode 0 with the partner's name); no tells the asker.
     */
    static void reply(Store store, Session s, int id, boolean yes) {
        Store.Hero h = s.hero;
        java.util.Set<Short> asks = store.tradeAsks.get(h.id);
        if (asks == null || !asks.remove((short) id)) {
            return;
        }
        Store.Hero other = store.hero(id);
        if (other == null || other.session == null || other.mapId != h.mapId) {
            s.send(Messages.notice("There is no one here to trade with."));
            return;
        }
        if (!yes) {
            other.session.send(Messages.channel("System", h.name + " does not want to trade."));
            return;
        }
        if (store.trades.containsKey(h.id) || store.trades.containsKey(other.id)) {
            s.send(Messages.notice((store.trades.containsKey(h.id) ? "You are" : other.name + " is")
                    + " trading already."));
            return;
        }
        Room r = new Room(other, h);
        store.trades.put(h.id, r);
        store.trades.put(other.id, r);
        other.session.send(room(0, 0).utf(h.name));
        s.send(room(0, 0).utf(other.name));
    }

    /** 30 on the trade room's panel: put in (9), take out (10), lock (12), confirm (13), cancel (14). */
    static void command(Store store, Session s, byte action, short id, byte kind) {
        Room r = store.trades.get(s.hero.id);
        if (r == null) {
            return;
        }
        Side own = r.side(s.hero);
        Side other = r.other(s.hero);
        switch (action) {
        case 9: {
            Crafting.Gear g = kind == 3 ? Crafting.find(store, own.hero, id) : null;
            if (own.locked || other.locked || g == null || own.offer.contains(g)) {
                s.send(room(2, 0).utf(g == null ? "Only gear can be traded." : "That cannot go in now."));
                return;
            }
            own.offer.add(g);
            tell(own, other, Crafting.record(room(1, 0).b(3).b(1), g), Crafting.record(room(1, 1).b(3).b(1), g));
            return;
        }
        case 10:
            for (Crafting.Gear g : own.offer) {
                if (g.id == id && !own.locked && !other.locked) {
                    own.offer.remove(g);
                    tell(own, other, room(1, 0).b(3).b(0).s(id), room(1, 1).b(3).b(0).s(id));
                    return;
                }
            }
            return;
        case 12:
            own.locked = true;
            tell(own, other, room(3, 0), room(3, 1));
            return;
        case 13:
            if (!own.locked || !other.locked) {
                tell(own, other, room(2, 0).utf("Waiting for " + other.hero.name + " to lock."), room(2, 1)
                        .utf(own.hero.name + " waits for your lock."));
                return;
            }
            own.confirmed = true;
            tell(own, other, room(4, 0), room(4, 1));
            if (other.confirmed) {
                complete(store, r);
            }
            return;
        case 14:
            close(store, r, own.hero.name + " cancelled the trade.");
            return;
        default:
            return;
        }
    }

    /** Both confirmed: each side's offer goes to the other, as long as its owner still has it. */
    private static void complete(Store store, Room r) {
        List<Crafting.Gear> fromA = held(store, r.a);
        List<Crafting.Gear> fromB = held(store, r.b);
        give(store, r.a.hero, r.b.hero, fromA);
        give(store, r.b.hero, r.a.hero, fromB);
        close(store, r, "The trade is done.");
        for (Side side : new Side[] { r.a, r.b }) {
            Side other = r.other(side.hero);
            side.hero.session.send(Messages.channel("System", "You traded with " + other.hero.name + ": gave "
                    + side.offer.size() + ", got " + other.offer.size() + "."));
        }
    }

    private static List<Crafting.Gear> held(Store store, Side side) {
        List<Crafting.Gear> list = new ArrayList<Crafting.Gear>();
        for (Crafting.Gear g : side.offer) {
            if (Crafting.gear(store, side.hero).contains(g)) {
                list.add(g);
            }
        }
        return list;
    }

    private static void give(Store store, Store.Hero from, Store.Hero to, List<Crafting.Gear> gear) {
        for (Crafting.Gear g : gear) {
            Crafting.gear(store, from).remove(g);
            Crafting.gear(store, to).add(g);
            from.session.send(Crafting.bagGone(g));
            to.session.send(Crafting.bagGear(g));
        }
    }

    /** The room closes on both clients (-101 mode 5 with the reason). */
    private static void close(Store store, Room r, String why) {
        store.trades.remove(r.a.hero.id);
        store.trades.remove(r.b.hero.id);
        for (Side side : new Side[] { r.a, r.b }) {
            if (side.hero.session != null) {
                side.hero.session.send(room(5, 0).utf(why));
            }
        }
    }

    /** The hero leaves the world: a trade it is in ends. */
    static void leave(Store store, Store.Hero h) {
        store.tradeAsks.remove(h.id);
        Room r = store.trades.get(h.id);
        if (r != null) {
            close(store, r, h.name + " has gone.");
        }
    }
}
