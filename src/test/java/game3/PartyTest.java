package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * A party: Target -> Invite sends the invitation (49), and the party the server answers with
 * (-74 sub 0, then sub 1 for a member who joined) opens the party's list, its first member
 * leading; Menu -> Party asks for the party (46).
 */
public class PartyTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;

    @Test
    public void anInviteFromTheTargetMenuGetsThePartyListAndMenuPartyAsksForIt() throws Exception {
        // Each test enters the map with its own server.
        final MapServer server = MapServer.enterMap();
        // player 7 (Zoro) beside the hero
        World.target = server.playerAt(7, 250, 240);
        // '6' must leave the pop-up menu open: choose asserts it is visible.
        GameHost.key('6');
        choose(Game.playScreen.inviteButton);
        final DataInputStream invite = server.await(49, 3000);
        assertNotNull("no invitation went out", invite);
        // Read in the order written: type 6, the player's id as a short, then kind 0.
        assertEquals("type", 6, invite.readByte());
        assertEquals("the invited player", 7, invite.readShort());
        assertEquals("the invited kind", 0, invite.readByte());

        // -74 sub 0: map 1, the title, Luffo (the hero, leading) and Zoro; sub 1: Zoro joined.
        server.send(-74, MapServer.body((byte) 0, (short) 1, "Luffo's party", (byte) 2, (short) World.session.id, "Luffo",
                (short) 5, (short) 7, "Zoro", (short) 3));
        // Sub 1 must follow sub 0: it marks Zoro, the second member, as joined.
        server.send(-74, MapServer.hex("01 00 01 00 07"));
        assertTrue("the party list did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // The short-circuit keeps members.get(1) from being read before the party list is
                // open.
                return PartyDialog.current != null && Game.currentScreen == PartyDialog.current
                        && ((Message) PartyDialog.members.get(1)).state == 1;
            }
        }, 3000));
        assertEquals("Luffo's party", PartyDialog.current.title);
        assertEquals(2, PartyDialog.current.items.size());
        final Message leader = (Message) PartyDialog.current.items.get(0);
        final Message member = (Message) PartyDialog.current.items.get(1);
        assertEquals("Luffo", leader.name);
        assertEquals("the leader is ready", 1, leader.state);
        assertTrue("the hero leads its own party", PartyDialog.isLeader);
        assertEquals("Zoro", member.name);
        assertEquals("the member's level", 3, member.itemId);

        // Back on the map, Menu -> Party asks for the party again: 46, op 2.
        Game.playScreen.show();
        BarDraw.cancel();
        choose(Game.playScreen.partyButton);
        final DataInputStream party = server.await(46, 3000);
        assertNotNull("Menu -> Party sent nothing", party);
        assertEquals(2, party.readByte());
    }

    /** Walks the open pop-up menu down to the button and fires it. */
    static void choose(final Button button) throws InterruptedException {
        // Fails at once rather than pressing keys into a closed menu.
        assertTrue("the menu is not open", Game.popupMenu.visible);
        final int row = Game.popupMenu.items.indexOf(button);
        assertTrue("the menu does not offer " + button.label, row >= 0);
        // Only DOWN is pressed; the row was checked to be in the menu above.
        while (Game.popupMenu.selected != row) {
            GameHost.key(DOWN);
        }
        GameHost.key(FIRE);
    }
}
