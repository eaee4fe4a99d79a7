package stub;

/**
 * The hero panel, which lists the hero's friends and those who ask to be: the panel asked for
 * from the menu (request 35 type 2), a friend added by name (40), the panel's Confirm and Cancel
 * (28 types 1 and 2) and the answer to a friend request (37 type 0), each answered with the
 * friend list messages (-83) that the client reads.
 */
final class Friends {
    private Friends() {
    }

    /** -83 method 0: short id, UTF name; the client shows that hero's friend request. */
    static Msg asks(Store.Hero from) {
        return new Msg(Cmd.FRIENDS).b(0).s(from.id).utf(from.name);
    }

    /** -83 method 1: int id; the entry leaves the list. */
    static Msg drop(int id) {
        return new Msg(Cmd.FRIENDS).b(1).i(id);
    }

    /** -83 method 2: byte count, the entries; the client keeps the list and opens the panel. */
    static Msg list(Store store, Store.Hero h) {
        Msg m = new Msg(Cmd.FRIENDS).b(2).b(h.friends.size() + h.friendRequests.size());
        for (short id : h.friends) {
            entry(m, store, store.hero(id), false);
        }
        for (short id : h.friendRequests) {
            entry(m, store, store.hero(id), true);
        }
        return m;
    }

    /** -83 method 3: one entry more. */
    static Msg more(Store store, Store.Hero f, boolean asks) {
        return entry(new Msg(Cmd.FRIENDS).b(3), store, f, asks);
    }

    /**
     * An entry: int id, UTF name, short map id (0 while away), short head, short body, short leg
     * (the look drawn beside the name), byte group (0 away, 1 in the world, 2 asks to be a
     * friend), UTF detail, short level.
     */
    static Msg entry(Msg m, Store store, Store.Hero f, boolean asks) {
        boolean in = f.session != null;
        String detail = asks ? f.name + " asks to be your friend." : in ? store.place(f.mapId).name : "Away";
        return m.i(f.id).utf(f.name).s(in ? f.mapId : 0).s(f.head).s(f.body).s(f.leg).b(asks ? 2 : in ? 1 : 0)
                .utf(detail).s(f.level);
    }

    private static void tell(Store.Hero h, String text) {
        if (h.session != null) {
            h.session.send(Messages.channel("System", text));
        }
    }

    /** Request 35: type 2 asks for the hero panel. Returns false for the other types. */
    static boolean request(Session session, Store store, byte type, int id) {
        if (type != 2) {
            return false;
        }
        session.send(list(store, session.hero));
        return true;
    }

    /**
     * Request 40: the hero adds a friend by name. The friend goes into the hero's list at once;
     * the other side is asked, unless it asked first (then both are friends now).
     */
    static void add(Session session, Store store, String name) {
        Store.Hero h = session.hero;
        Store.Hero f = store.named(name.trim());
        if (f == null || f == h) {
            tell(h, f == null ? "No one is called " + name + "." : "You are your own friend already.");
            return;
        }
        if (h.friends.contains(f.id)) {
            tell(h, f.name + " is your friend already.");
            return;
        }
        if (h.friendRequests.contains(f.id)) {
            accept(store, h, f);
            return;
        }
        h.friends.add(f.id);
        session.send(more(store, f, false));
        tell(h, f.name + " is your friend now.");
        if (!f.friends.contains(h.id) && !f.friendRequests.contains(h.id)) {
            f.friendRequests.add(h.id);
            if (f.session != null) {
                f.session.send(asks(h));
                f.session.send(more(store, h, true));
            }
        }
    }

    /** h takes f's request: f leaves h's waiting entries and stands in h's list as a friend. */
    private static void accept(Store store, Store.Hero h, Store.Hero f) {
        h.friendRequests.remove(Short.valueOf(f.id));
        if (!h.friends.contains(f.id)) {
            h.friends.add(f.id);
        }
        if (!f.friends.contains(h.id)) {
            f.friends.add(h.id);
            if (f.session != null) {
                f.session.send(more(store, h, false));
            }
        }
        h.session.send(drop(f.id));
        h.session.send(more(store, f, false));
        tell(f, h.name + " took your friend request.");
    }

    /** h turns f's request down: each leaves the other's list. */
    private static void decline(Store.Hero h, Store.Hero f) {
        h.friendRequests.remove(Short.valueOf(f.id));
        h.session.send(drop(f.id));
        if (f.friends.remove(Short.valueOf(h.id)) && f.session != null) {
            f.session.send(drop(h.id));
            tell(f, h.name + " turned your friend request down.");
        }
    }

    /**
     * Request 28 from the hero panel: Confirm (type 1) takes the request of the chosen entry,
     * Cancel (type 2) turns every waiting request down. Either is answered with a message box
     * (-53), whose OK closes the panel's box of actions too. Returns false for the other types.
     */
    static boolean action(Session session, Store store, byte type, int id) {
        Store.Hero h = session.hero;
        if (type == 1) {
            Store.Hero f = store.hero(id);
            if (f == null) {
                session.send(Messages.notice("No such player."));
            } else if (h.friendRequests.contains(f.id)) {
                accept(store, h, f);
                session.send(Messages.notice("You and " + f.name + " are friends now."));
            } else {
                session.send(Messages.notice(f.name + (h.friends.contains(f.id) ? " is your friend already."
                        : " did not ask to be your friend.")));
            }
            return true;
        }
        if (type == 2) {
            int waiting = h.friendRequests.size();
            for (Short asked : h.friendRequests.toArray(new Short[0])) {
                Store.Hero f = store.hero(asked);
                if (f != null) {
                    decline(h, f);
                }
            }
            session.send(Messages.notice(waiting == 0 ? "No friend request waits for your answer."
                    : "You turned " + waiting + " friend request" + (waiting == 1 ? "" : "s") + " down."));
            return true;
        }
        return false;
    }

    /** Request 37 of type 0: the answer to a friend request. Returns false for the other types. */
    static boolean reply(Session session, Store store, byte type, int id, boolean yes) {
        if (type != 0) {
            return false;
        }
        Store.Hero f = store.hero(id);
        if (f != null && session.hero.friendRequests.contains(f.id)) {
            if (yes) {
                accept(store, session.hero, f);
            } else {
                decline(session.hero, f);
            }
        }
        return true;
    }
}
