package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Parties: Menu -> Party (46) shows the hero's party, Target -> Invite (49) asks another player
 * in, and the invited player joins by accepting the invitation (37 type 1) or by inviting back.
 * The client shows a party with -74 (handleGroupUpdate) and keeps its members for the map with
 * -25 (updateItemSlots: their names are drawn in the party colour).
 */
final class Party {
    private Party() {
    }

    /** A party: its members, the leader first, and the players asked in who have not answered. */
    static final class Group {
        final List<Store.Hero> members = new ArrayList<Store.Hero>();
        final List<Store.Hero> invited = new ArrayList<Store.Hero>();

        Store.Hero leader() {
            return members.get(0);
        }
    }

    static Group of(Store store, Store.Hero h) {
        for (Group g : store.parties) {
            if (g.members.contains(h)) {
                return g;
            }
        }
        return null;
    }

    /** 46 sendParty(op, a, b): op 2 shows the party; a hero in none sees a party of one. */
    static void show(Session s, Store store, byte op) {
        if (op != 2) {
            return;
        }
        Group g = of(store, s.hero);
        if (g == null) {
            List<Store.Hero> alone = new ArrayList<Store.Hero>();
            alone.add(s.hero);
            s.send(list(s.hero, alone, new ArrayList<Store.Hero>()));
            return;
        }
        sendParty(s, g);
    }

    /**
     * 49 sendInvite(type, id, kind, value, text): asks the player id into the hero's party (made
     * now, with the hero leading, when the hero has none). Inviting the player whose invitation
     * is open joins that player's party instead.
     */
    static void invite(Session s, Store store, short id) {
        Store.Hero other = store.hero(id);
        if (other == null || other == s.hero || other.session == null) {
            s.send(Messages.notice("That player is not here."));
            return;
        }
        Group theirs = of(store, other);
        if (theirs != null && theirs.invited.contains(s.hero)) {
            join(store, theirs, s.hero);
            return;
        }
        Group mine = of(store, s.hero);
        if (theirs != null && theirs == mine) {
            sendParty(s, mine);
            return;
        }
        if (theirs != null) {
            s.send(Messages.notice(other.name + " is in a party already."));
            return;
        }
        if (mine == null) {
            mine = new Group();
            mine.members.add(s.hero);
            store.parties.add(mine);
        }
        if (!mine.invited.contains(other)) {
            mine.invited.add(other);
        }
        other.session.send(invitation(s.hero));
        sendParty(s, mine);
    }

    /** 37 sendMessageReply(1, uid, yes): the answer to the invitation of the player uid. */
    static void reply(Session s, Store store, int uid, boolean accept) {
        Store.Hero inviter = store.hero(uid);
        Group g = inviter == null ? null : of(store, inviter);
        if (g == null || !g.invited.contains(s.hero)) {
            s.send(Messages.notice("That party is gone."));
            return;
        }
        if (accept) {
            join(store, g, s.hero);
            return;
        }
        g.invited.remove(s.hero);
        Store.Hero leader = g.leader();
        if (leader.session != null) {
            leader.session.send(new Msg(Cmd.GROUP).b(3).s(leader.mapId).s(s.hero.id));
        }
    }

    private static void join(Store store, Group g, Store.Hero h) {
        Group old = of(store, h);
        if (old != null) {
            leave(store, h);
        }
        g.invited.remove(h);
        g.members.add(h);
        for (Store.Hero m : g.members) {
            if (m.session != null) {
                sendParty(m.session, g);
            }
        }
    }

    /** The hero leaves the world: the party goes on without it, or breaks up when one is left. */
    static void leave(Store store, Store.Hero h) {
        for (Group g : store.parties) {
            g.invited.remove(h);
        }
        Group g = of(store, h);
        if (g == null) {
            return;
        }
        g.members.remove(h);
        if (g.members.size() < 2) {
            store.parties.remove(g);
            for (Store.Hero m : g.members) {
                if (m.session != null) {
                    m.session.send(new Msg(Cmd.PARTY_LIST).b(3));
                    m.session.send(new Msg(Cmd.GROUP).b(2).s(m.mapId).utf(h.name + " left. The party has broken up."));
                }
            }
            return;
        }
        for (Store.Hero m : g.members) {
            if (m.session != null) {
                sendParty(m.session, g);
            }
        }
    }

    /**
     * The party to one member: -74 sub 0 (the list, which the client marks as not ready but for
     * the leader), sub 1 for each member who has joined, and -25 state 5 (the others, for the map).
     */
    private static void sendParty(Session s, Group g) {
        s.send(list(g.leader(), g.members, g.invited));
        for (int i = 1; i < g.members.size(); i++) {
            s.send(new Msg(Cmd.GROUP).b(1).s(g.leader().mapId).s(g.members.get(i).id));
        }
        List<Store.Hero> others = new ArrayList<Store.Hero>(g.members);
        others.remove(s.hero);
        Msg m = new Msg(Cmd.PARTY_LIST).b(5).b(others.size());
        for (Store.Hero o : others) {
            m.s(o.id).utf(o.name).s(o.mapId).b(o.kind).b(o.level);
        }
        s.send(m);
    }

    /**
     * -74 sub 0: byte 0, short map (the leader's), UTF title, byte count, per member short id, UTF
     * name, short level; the members first (the leader leads), then those invited.
     */
    private static Msg list(Store.Hero leader, List<Store.Hero> members, List<Store.Hero> invited) {
        Msg m = new Msg(Cmd.GROUP).b(0).s(leader.mapId).utf(leader.name + "'s party")
                .b(members.size() + invited.size());
        for (Store.Hero h : members) {
            m.s(h.id).utf(h.name).s(h.level);
        }
        for (Store.Hero h : invited) {
            m.s(h.id).utf(h.name).s(h.level);
        }
        return m;
    }

    /** -25 state 0: short id, UTF name; the client lists an invitation from that player. */
    private static Msg invitation(Store.Hero from) {
        return new Msg(Cmd.PARTY_LIST).b(0).s(from.id).utf(from.name);
    }
}
