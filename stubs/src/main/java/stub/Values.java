package stub;

/**
 * The player's own values: the two switches of the settings (party invites and friend requests,
 * kept with the character and sent back whenever they change and when it enters the world), and
 * the message that takes a player who leaves off the others' maps.
 */
final class Values {
    private Values() {
    }

    /** How a player leaves (command 3's action): logs out (1), walks off to another map (2). */
    static final int LOGOUT = 1;
    static final int WALK_OFF = 2;

    /**
     * -70 readPosition: byte party invites blocked, byte friend requests blocked (1 blocked,
     * 0 allowed).
     */
    static Msg blocks(Store.Hero h) {
        return new Msg(Cmd.BLOCKS).b(h.blockPartyInvites).b(h.blockFriendRequests);
    }

    /**
     * -75 readMapInfo: short (0: the friend requests switch is listed in the settings), short
     * bonus, short cost bonus; the stand-in's characters have neither bonus.
     */
    static Msg points() {
        return new Msg(Cmd.POINTS).s(0).s(0).s(0);
    }

    /**
     * How a player answers another who talks to it (the status of -10, the client's npcRole): 0
     * with a dialog the server sends, 1 a greeting, 2 busy. The stand-in keeps no dialogs for
     * players, so a player greets, unless it has fallen: then it cannot answer (busy).
     */
    static int role(Store.Hero h) {
        return h.hp > 0 ? 1 : 2;
    }

    /** 3 handleAttack: short the player's id, byte how it leaves (LOGOUT, WALK_OFF). */
    static Msg leave(Store.Hero h, int how) {
        return new Msg(Cmd.LEAVE).s(h.id).b(how);
    }

    /** Request 36: which switch (0 party invites, 1 friend requests) and its new value. */
    static void setting(Session s, byte which, byte value) {
        Store.Hero h = s.hero;
        if (which == 0) {
            h.blockPartyInvites = value;
        } else if (which == 1) {
            h.blockFriendRequests = value;
        } else {
            return;
        }
        s.send(blocks(h));
    }

    /** What the client learns on entering the world: the switches as the stand-in holds them. */
    static void enter(Session s) {
        s.send(points());
        s.send(blocks(s.hero));
    }
}
