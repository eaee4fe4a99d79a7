package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Clans, all answered with -77 (handleClanPacket). The stand-in keeps one clan; the first
 * character that enters the world while it has no members leads it. A player gets into it when
 * a member invites him (41 -> op 10) and he asks to join (42 -> op 11), in either order. The clan
 * screen (Menu -> Clan, op 9) gets the clan, its members and its chat; a line sent there (op 8)
 * goes to every member in the world.
 */
final class Clan {
    private Clan() {
    }

    static final byte LEADER = 0;
    static final byte MEMBER = 3;
    static final int MAX_LINES = 50;

    static final class Guild {
        final short id;
        final String name;
        short level = 1;
        int funds = 500;
        int experience;
        int points;
        String notice;
        /** The members, the leader first, and the rank (0 leads, 3 a member) and day of each. */
        final List<Store.Hero> members = new ArrayList<Store.Hero>();
        final List<Byte> ranks = new ArrayList<Byte>();
        final List<Long> joined = new ArrayList<Long>();
        final List<Line> chat = new ArrayList<Line>();
        /** Players a member has invited, and players who have asked to join. */
        final List<Store.Hero> invited = new ArrayList<Store.Hero>();
        final List<Store.Hero> asked = new ArrayList<Store.Hero>();

        Guild(int id, String name, String notice) {
            this.id = (short) id;
            this.name = name;
            this.notice = notice;
        }

        byte rank(Store.Hero h) {
            return ranks.get(members.indexOf(h));
        }
    }

    /** A line of the clan chat. */
    static final class Line {
        final byte type; // -1 a member's words
        final short level;
        final short senderId;
        final String name;
        final String text;
        final long time;

        Line(Store.Hero from, String text) {
            this.type = -1;
            this.level = from.level;
            this.senderId = from.id;
            this.name = from.name;
            this.text = text;
            this.time = System.currentTimeMillis();
        }
    }

    static Guild of(Store store, Store.Hero h) {
        for (Guild g : store.clans) {
            if (g.members.contains(h)) {
                return g;
            }
        }
        return null;
    }

    static Guild byId(Store store, int id) {
        for (Guild g : store.clans) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** 25 sendClanCommand(op, text, id, flag). */
    static void command(Session s, Store store, byte op, String text, int id) {
        Guild g = of(store, s.hero);
        if (op == 9) {
            if (g == null) {
                s.send(Messages.notice("You are not in a clan."));
                return;
            }
            s.send(info(g, s.hero));
            s.send(members(g));
            s.send(chatLog(g));
        } else if (op == 8) {
            text = text.trim();
            if (g == null || text.length() == 0) {
                return;
            }
            Line line = new Line(s.hero, text);
            g.chat.add(line);
            if (g.chat.size() > MAX_LINES) {
                g.chat.remove(0);
            }
            tellMembers(g, line(new Msg(Cmd.CLAN).b(8), line));
        } else if (op == 10) {
            invite(s, store, g, store.hero(id));
        } else if (op == 11) {
            ask(s, store, g, byId(store, id));
        }
    }

    /** A member asks the player in; one who has asked to join is let in at once. */
    private static void invite(Session s, Store store, Guild g, Store.Hero other) {
        if (g == null || other == null || other.session == null || other == s.hero) {
            return;
        }
        if (of(store, other) != null) {
            s.send(Messages.notice(other.name + " is in a clan already."));
            return;
        }
        if (g.asked.contains(other)) {
            join(store, g, other);
            return;
        }
        if (!g.invited.contains(other)) {
            g.invited.add(other);
        }
        other.session.send(Messages.notice(s.hero.name + " invites you to the clan " + g.name
                + ". Ask " + s.hero.name + " to join to accept."));
        s.send(Messages.notice("You invited " + other.name + " to " + g.name + "."));
    }

    /** A player asks to join the clan; one a member has invited is let in at once. */
    private static void ask(Session s, Store store, Guild mine, Guild g) {
        if (mine != null || g == null) {
            return;
        }
        if (g.invited.contains(s.hero)) {
            join(store, g, s.hero);
            return;
        }
        if (!g.asked.contains(s.hero)) {
            g.asked.add(s.hero);
        }
        for (Store.Hero m : g.members) {
            if (m.session != null) {
                m.session.send(Messages.notice(s.hero.name + " asks to join " + g.name + ". Invite "
                        + s.hero.name + " to the clan to let them in."));
            }
        }
        s.send(Messages.notice("You asked to join " + g.name + "."));
    }

    private static void join(Store store, Guild g, Store.Hero h) {
        for (Guild other : store.clans) {
            other.invited.remove(h);
            other.asked.remove(h);
        }
        addMember(g, h, MEMBER);
        Msg member = member(new Msg(Cmd.CLAN).b(12).b(0), g, h);
        for (Store.Hero m : g.members) {
            if (m != h && m.session != null) {
                m.session.send(member);
            }
        }
        if (h.session != null) {
            h.session.send(new Msg(Cmd.CLAN).b(0).s(g.id).utf(g.name));
            h.session.send(Messages.notice("You joined the clan " + g.name + "."));
            h.session.tellMap(about(g, h));
        }
    }

    private static void addMember(Guild g, Store.Hero h, byte rank) {
        g.members.add(h);
        g.ranks.add(rank);
        g.joined.add(System.currentTimeMillis());
    }

    /**
     * The hero enters the world: -77 type 0 (its clan) and type 5 (its rank) when it has one.
     * The clan without members takes the hero as its leader.
     */
    static void enter(Session s, Store store) {
        Guild g = of(store, s.hero);
        if (g == null) {
            for (Guild free : store.clans) {
                if (free.members.isEmpty()) {
                    addMember(free, s.hero, LEADER);
                    g = free;
                    break;
                }
            }
        }
        if (g == null) {
            return;
        }
        s.send(new Msg(Cmd.CLAN).b(0).s(g.id).utf(g.name));
        s.send(about(g, s.hero));
    }

    /** Another player's clan, for the client that asked about him (16). */
    static void tellAbout(Session s, Store store, Store.Hero h) {
        Guild g = of(store, h);
        if (g != null) {
            s.send(about(g, h));
        }
    }

    /** -77 type 5: short actor id, short clan id, short clan level, byte rank. */
    private static Msg about(Guild g, Store.Hero h) {
        return new Msg(Cmd.CLAN).b(5).s(h.id).s(g.id).s(g.level).b(g.rank(h));
    }

    /**
     * -77 type 2: short level, UTF leader, short members, int funds, int experience, byte emblem,
     * byte emblem colour, int points, UTF notice, byte permission (the hero's rank).
     */
    private static Msg info(Guild g, Store.Hero h) {
        return new Msg(Cmd.CLAN).b(2).s(g.level).utf(g.members.get(0).name).s(g.members.size())
                .i(g.funds).i(g.experience).b(g.id % 8).b(g.id % 4).i(g.points).utf(g.notice).b(g.rank(h));
    }

    /** -77 type 3: byte count, then each member. */
    private static Msg members(Guild g) {
        Msg m = new Msg(Cmd.CLAN).b(3).b(g.members.size());
        for (Store.Hero h : g.members) {
            member(m, g, h);
        }
        return m;
    }

    /**
     * A member: short id, UTF name, short level, byte rank, short contribution, short days since
     * the last login, short days since joining, short hour, minute and second of the last login,
     * byte state (1 in the world).
     */
    private static Msg member(Msg m, Guild g, Store.Hero h) {
        int i = g.members.indexOf(h);
        java.util.Calendar now = java.util.Calendar.getInstance();
        long days = (System.currentTimeMillis() - g.joined.get(i)) / 86400000L;
        return m.s(h.id).utf(h.name).s(h.level).b(g.ranks.get(i)).s(0).s(0).s((int) days)
                .s(now.get(java.util.Calendar.HOUR_OF_DAY)).s(now.get(java.util.Calendar.MINUTE))
                .s(now.get(java.util.Calendar.SECOND)).b(h.session != null ? 1 : 0);
    }

    /** -77 type 9: short count, then each line of the clan chat. */
    private static Msg chatLog(Guild g) {
        Msg m = new Msg(Cmd.CLAN).b(9).s(g.chat.size());
        for (Line line : g.chat) {
            line(m, line);
        }
        return m;
    }

    /** A chat line: byte type, short level, short sender id, UTF name, UTF text, long time. */
    private static Msg line(Msg m, Line line) {
        return m.b(line.type).s(line.level).s(line.senderId).utf(line.name).utf(line.text).l(line.time);
    }

    private static void tellMembers(Guild g, Msg m) {
        for (Store.Hero h : g.members) {
            if (h.session != null) {
                h.session.send(m);
            }
        }
    }
}
