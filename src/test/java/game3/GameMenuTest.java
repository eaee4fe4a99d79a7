package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game menu: the map's keys *, r, q, w and # open its tabs (bag, crew, quests, friends,
 * mail), each page showing what the server sent; left and right go from tab to tab; closing the
 * shop lands on it.
 */
public class GameMenuTest {
    private static final int LEFT = -3;
    private static final int SOFT_RIGHT = -7;
    private static final int FIRE = -5;

    private static MapServer server;

    @BeforeClass
    public static void enterMap() throws Exception {
        server = MapServer.enterMap();
    }

    @Test
    public void theMenuKeysOpenEachPageWithWhatTheServerSent() throws Exception {
        // a crew member (-32 method 1) and a letter (-35)
        GameHost.send(-32, MapServer.bookEntry(3, 1, 0, "Kick"));
        GameHost.send(-35, MapServer.hex("00 00 09 00 05 48 65 6c 6c 6f 00 0a"));
        // Key i opens tab i: * the bag (0), r crew (1), q quests (2), w friends (3), # mail (4).
        int[] keys = { '*', 'r', 'q', 'w', '#' };
        for (int i = 0; i < keys.length; ++i) {
            // The menu keys are pressed from the map each time, not from inside the menu.
            server.backToTheMap();
            GameHost.key(keys[i]);
            assertSame("key " + (char) keys[i] + " did not open the menu", Game.menuScreen, Game.currentScreen);
            assertEquals(i, Game.menuScreen.tab);
            assertSame(Game.menuScreen.pages.get(i), Game.menuScreen.content);
        }
        // From the mail tab (4), three LEFTs reach tab 1, the crew page holding Kick.
        GameHost.key(LEFT);
        GameHost.key(LEFT);
        GameHost.key(LEFT);
        assertEquals(1, Game.menuScreen.tab);
        assertEquals("Kick", ((Item) Game.menuScreen.content.items.get(0)).name);
        assertTrue(Game.menuScreen.pages.get(3) instanceof InventoryPanel);
        assertSame(Game.mailbox, Game.menuScreen.pages.get(4));
        assertEquals("Hello", ((Message) Game.mailbox.items.get(0)).name);
    }

    @Test
    public void closingTheShopLandsOnTheMenuShowingAPage() throws Exception {
        server.backToTheMap();
        GameHost.send(-23, MapServer.hex("00 00 04 53 68 6f 70 04 00 00"));
        assertSame("the shop did not open", Game.shopPanel, Game.currentScreen);
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.menuScreen, Game.currentScreen);
        assertNotNull("the menu shows no page", Game.menuScreen.content);
        // After the shop closes, the menu must show one of its own pages, never an outside panel.
        assertTrue(Game.menuScreen.pages.indexOf(Game.menuScreen.content) >= 0);
    }

    @Test
    public void aBagItemsMenuInTheShopAnswersForThatItemAndNotForTheGoods() throws Exception {
        server.backToTheMap();
        GameHost.send(-15, MapServer.gear("00 03 01", 7, "Cutlass")); // the bag: one piece of gear
        GameHost.send(-11, MapServer.potions());
        // the shopkeeper's window, its goods' page built after the bag's: Bandages
        GameHost.send(-23, MapServer.hex("00 00 04 53 68 6f 70 04 00 01 00 03 00 01"));
        assertSame("the shop did not open", Game.shopPanel, Game.currentScreen);
        GameHost.frames(5);
        // Cleared after the shop's frames, so await(30) sees only what the two FIREs send.
        server.clear();
        GameHost.key(FIRE); // the bag's Cutlass: its menu
        assertNotNull("the gear's menu did not open", Game.dialog);
        GameHost.key(FIRE);
        final DataInputStream sent = server.await(30, 3000);
        assertNotNull("the menu's command was not sent", sent);
        // A first byte of 5 marks the bag's page, not the goods' page. The next byte is skipped.
        assertEquals("the bag's page", 5, sent.readByte());
        sent.readByte();
        assertEquals("the Cutlass", 7, sent.readShort());
        assertEquals(3, sent.readByte());
    }
}
