package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * A clan: a player of a clan (-77 type 5) offers "Ask to join clan" in the target menu (25 op
 * 11); the clan the server gives (type 0) puts "Clan" in the menu, which asks for the clan's data
 * (op 9) and opens the clan screen on its answer (type 2); a line written there goes out (op 8)
 * and comes back to every member (type 8), the player's own marked as such.
 */
public class ClanTest {
    private static final int SOFT_LEFT = -6;

    @Test
    public void askingToJoinGivesAClanWhoseScreenOpensAndCarriesTheClanChat() throws Exception {
        final MapServer server = MapServer.enterMap();
        // player 7 beside the hero; -77 type 5: it is of clan 3 (level 2), its leader.
        World.target = server.playerAt(7, 250, 240);
        server.send(-77, MapServer.hex("05 00 07 00 03 00 02 00"));
        // The target's clan must be in place before the menu opens, since the join entry rests on
        // it.
        assertTrue("the player's clan did not come", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return World.target.clan != null;
            }
        }, 3000));
        // '6' opens the target menu.
        GameHost.key('6');
        // The hero has no clan yet, so the menu must not offer the invite.
        assertFalse(Game.popupMenu.items.indexOf(Game.playScreen.clanInviteButton) >= 0);
        PartyTest.choose(Game.playScreen.clanJoinButton);
        final DataInputStream join = server.await(25, 3000);
        assertNotNull("asking to join sent nothing", join);
        // Op 11, an empty string, then clan 3, the clan of the type 5 message.
        assertEquals("op", 11, join.readByte());
        assertEquals("", join.readUTF());
        assertEquals("the clan", 3, join.readInt());

        // -77 type 0: the hero is of clan 3, "Sea Cats"; Menu now lists Clan, which asks (op 9).
        server.send(-77, MapServer.hex("00 00 03 00 08 53 65 61 20 43 61 74 73"));
        assertTrue("the hero's clan did not come", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return World.session.clan != null;
            }
        }, 3000));
        assertEquals("Sea Cats", World.session.clan.name);
        BarDraw.cancel();
        PartyTest.choose(Game.playScreen.clanButton);
        final DataInputStream ask = server.await(25, 3000);
        assertEquals("op", 9, ask.readByte());
        Game.closeDialog();
        // type 2: the clan; type 3: its two members; type 9: no chat yet.
        server.send(-77, MapServer.body((byte) 2, (short) 2, "Nami", (short) 2, 500, 0, (byte) 1, (byte) 1, 0,
                "Meet at the harbor.", (byte) 3));
        server.send(-77, members());
        server.send(-77, MapServer.hex("09 00 00"));
        // Also waits on the members, so the type 3 message is handled before the checks.
        assertTrue("the clan screen did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.clanScreen != null && Game.currentScreen == Game.clanScreen
                        && World.session.clan.members.size() == 2;
            }
        }, 3000));
        assertEquals(2, World.session.clan.members.size());
        // The leader is the name the type 2 message carries.
        assertEquals("Nami", World.session.clan.leader);

        // The line typed on the chat tab goes out with Send: op 8 and the text.
        GameHost.frames(2); // the keys of the frame the screen came in are dropped
        GameHost.type("ahoy");
        GameHost.key(SOFT_LEFT);
        final DataInputStream say = server.await(25, 3000);
        assertNotNull("Send sent nothing", say);
        assertEquals("op", 8, say.readByte());
        assertEquals("ahoy", say.readUTF());
        // type 8 brings it back to every member: the hero's own line, then Nami's.
        server.send(-77, line(World.session.id, "Luffo", "ahoy"));
        server.send(-77, line(7, "Nami", "welcome"));
        final ClanChatTab chat = Game.clanScreen.chatTab;
        assertTrue("the lines did not come back", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return chat.entries.size() == 2;
            }
        }, 3000));
        assertEquals(2, chat.entries.size());
        final Message2 own = (Message2) chat.entries.get(0);
        final Message2 other = (Message2) chat.entries.get(1);
        assertEquals("ahoy", own.text);
        assertEquals("the hero's own line", 1, own.type);
        assertEquals("welcome", other.text);
        assertEquals("Nami", other.sender);
        assertEquals("another member's line", 0, other.type);
        // Nami's rank 0 in the member list shows as Leader.
        assertEquals("Leader", other.role);
    }

    /** -77 type 3: Nami (7, leading) and Luffo (the hero, a member). */
    private static byte[] members() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bytes);
        // Type 3, then the member count, which must match the number of members written.
        o.writeByte(3);
        o.writeByte(2);
        member(o, 7, "Nami", 0);
        member(o, World.session.id, "Luffo", 3);
        return bytes.toByteArray();
    }

    private static void member(final DataOutputStream o, final int id, final String name, final int rank) throws Exception {
        // Fields in the order type 3 is read; every member must write all of them.
        o.writeShort(id);
        o.writeUTF(name);
        o.writeShort(4);
        o.writeByte(rank);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(1);
        o.writeShort(12);
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(1);
    }

    /** -77 type 8: a member's line (type -1), level 4, the sender, the text, the time. */
    private static byte[] line(final int senderId, final String name, final String text) throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(8);
        o.writeByte(-1);
        o.writeShort(4);
        o.writeShort(senderId);
        o.writeUTF(name);
        o.writeUTF(text);
        // The time is the current one, in ms.
        o.writeLong(System.currentTimeMillis());
        return bytes.toByteArray();
    }
}
