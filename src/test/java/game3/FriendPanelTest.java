package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The hero panel and friends: Menu -> Hero asks the server for the panel, which opens with the
 * list it sends; "Add friend" on another player names it to the server, whose answer adds it to
 * the panel; Confirm on an entry names it to the server, whose answer takes it out.
 */
public class FriendPanelTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    /** -83: method, then an entry (int id, name, map, look, group, detail, level) or a count. */
    private static void friends(final int method, final int count, final int id, final String name) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeByte(method);
        if (method == 2) {
            o.writeByte(count);
        }
        for (int i = 0; i < count; ++i) {
            o.writeInt(id);
            o.writeUTF(name);
            o.writeShort(1);
            o.writeShort(1);
            o.writeShort(11);
            o.writeShort(21);
            o.writeByte(1);
            o.writeUTF("Harbor Village");
            o.writeShort(3);
        }
        GameHost.send(-83, body.toByteArray());
    }

    private static boolean panelShows(final String name) throws Exception {
        return GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                final InventoryPanel panel = InventoryPanel.getInstance();
                for (int i = 0; i < panel.items.size(); ++i) {
                    // The name alone is not enough: the panel must also be the current screen, so
                    // a list that arrives while the panel is closed keeps the wait going.
                    if (name.equals(((Message) panel.items.get(i)).name)) {
                        return Game.currentScreen == panel;
                    }
                }
                return false;
            }
        }, 3000);
    }

    @Test
    public void theHeroPanelOpensWithTheFriendsAndAddFriendAndConfirmReachTheServer() throws Exception {
        final MapServer server = MapServer.enterMap();

        Game.playScreen.heroButton.press();
        final DataInputStream asked = server.await(35, 3000);
        assertNotNull("Menu -> Hero asked for nothing", asked);
        // The byte 2 after command 35 is what asks for the hero panel.
        assertEquals("not the hero panel", 2, asked.readByte());
        friends(2, 1, 7, "Nami");
        assertTrue("the panel did not open with the list", panelShows("Nami"));

        // back to the map (the panel returns to the menu screen first)
        for (int i = 0; i < 3 && Game.currentScreen != Game.playScreen; ++i) {
            GameHost.key(SOFT_RIGHT);
        }
        assertTrue(Game.currentScreen == Game.playScreen);
        // another player (kind 0, id 9) beside the hero, named by the server
        World.target = server.playerAt(9, 256, 240);
        // Gives player 9 a name, which the Add friend row then sends to the server.
        GameHost.send(-10, MapServer.hex("00 09 00 00 00 00 00 00 00 04 5a 6f 72 6f 00 01 00 00 00 78 00 00 00 78 03 00"));
        // Dropped here so that await(40) cannot match anything sent before Add friend.
        server.clear();
        GameHost.key('6');
        // Four DOWNs from the top of the target's menu land on Add friend. This depends on the
        // menu's row order.
        for (int i = 0; i < 4; ++i) {
            GameHost.key(DOWN);
        }
        GameHost.key(FIRE);
        final DataInputStream added = server.await(40, 3000);
        assertNotNull("Add friend sent nothing", added);
        assertEquals("Zoro", added.readUTF());
        friends(3, 1, 9, "Zoro");
        Game.playScreen.heroButton.press();
        assertTrue("the added player is not in the panel", panelShows("Zoro"));
        // The short 300 ms wait expects silence: the panel already holds the list, so pressing
        // Hero again must not ask command 35 a second time.
        assertNull("the open panel was asked for again", server.await(35, 300));

        // down to Zoro's row (a panel made in touch mode starts with no row chosen)
        for (int i = 0; i < 3 && InventoryPanel.getInstance().selectedIndex < 1; ++i) {
            GameHost.key(DOWN);
        }
        // FIRE opens the entry's menu, two DOWNs reach Confirm, and FIRE sends command 28 with the
        // entry's id.
        GameHost.key(FIRE);
        GameHost.key(DOWN);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        final DataInputStream confirmed = server.await(28, 3000);
        assertNotNull("Confirm sent nothing", confirmed);
        assertEquals(1, confirmed.readByte());
        assertEquals("not the chosen entry", 9, confirmed.readInt());
        // the answer (-83 method 1): the entry leaves the list
        GameHost.send(-83, MapServer.hex("01 00 00 00 09"));
        assertTrue("the answer did not take the entry out", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // Two entries before the answer (Nami and Zoro); one entry once id 9 is taken out.
                return InventoryPanel.getInstance().items.size() == 1;
            }
        }, 3000));
    }
}
