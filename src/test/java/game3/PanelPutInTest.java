package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An item of the bag put into the upgrade panel the server opened (-48): the panel's fire key
 * opens the bag, the item's menu offers the panel's Put in, the panel sends it (30 action 9) and
 * shows the server's answer in its cell; its Confirm then sends the upgrade (30 action 12). Each
 * new panel opens empty, under its kind's title.
 */
public class PanelPutInTest {
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    /**
     * One server for the whole class: the map is entered once, and each test starts from it again.
     */
    private static MapServer server;

    @BeforeClass
    public static void enterMap() throws Exception {
        server = MapServer.enterMap();
    }

    @Before
    public void onTheMap() throws Exception {
        // Every test starts on the map, whatever screen the previous test left open.
        server.backToTheMap();
    }

    @Test
    public void aGearOfTheBagGoesIntoTheUpgradePanel() throws Exception {
        server.send(-15, MapServer.gear("00 03 01", 7, "Cutlass")); // the bag's gear: one piece
        server.send(-48, new byte[] { 7 });
        assertTrue("the panel did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return ListPanel.instance != null && Game.currentScreen == ListPanel.instance;
            }
        }, 5000));
        ListPanel panel = ListPanel.instance;
        // A few frames pass before the first key, so the panel is fully up when FIRE reaches it.
        GameHost.frames(3);

        // Clears what the server received so far, so the await below sees only what Put in sends.
        server.clear();
        GameHost.key(FIRE); // Put in: the bag
        assertTrue("the bag did not open", Game.currentScreen instanceof TabWindow);
        GameHost.key(FIRE); // the cutlass's menu
        assertNotNull("the item has no menu", Game.dialog);
        GameHost.key(FIRE); // its Put in
        DataInputStream put = server.await(30, 5000);
        assertNotNull("nothing was sent", put);
        // Read in the order written: 5, action 9, the item's id 7 as a short, then 3.
        assertEquals(5, put.readByte());
        assertEquals(9, put.readByte());
        assertEquals(7, put.readShort());
        assertEquals(3, put.readByte());
        assertSame("not back at the panel", panel, Game.currentScreen);

        server.send(-48, new byte[] { 4, 0, 7 });
        assertTrue("the cell stays empty", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return ListPanel.slots[0] != null && ListPanel.slots[0].id == 7;
            }
        }, 5000));
        GameHost.key(SOFT_RIGHT); // Confirm
        DataInputStream submit = server.await(30, 5000);
        assertNotNull("the upgrade was not asked for", submit);
        assertEquals(5, submit.readByte());
        assertEquals(12, submit.readByte());
    }

    @Test
    public void theNextPanelOpensWithoutTheLastOnesItem() throws Exception {
        // These sends go through GameHost and the asserts follow with no wait, so each message
        // must be handled before send returns.
        GameHost.send(-15, MapServer.gear("00 03 01", 7, "Cutlass"));
        GameHost.send(-48, new byte[] { 7 });
        GameHost.send(-48, new byte[] { 4, 0, 7 }); // the cutlass in the upgrade's cell
        assertNotNull(ListPanel.slots[0]);
        GameHost.send(-50, new byte[] { 0 }); // the combine panel
        assertSame(ChatState.current, Game.currentScreen);
        // slots is static and shared by every panel, so opening the combine panel must empty it.
        assertNull("the upgrade's cutlass is in the combine panel", ListPanel.slots[0]);
        assertNull("Confirm offered on an empty panel", ChatState.current.rightCommand);
    }

    @Test
    public void theCraftEnchantAndReforgePanelsHaveTheirOwnTitles() throws Exception {
        int[] commands = { -49, -67, 45 };
        // commands, opens and titles are read by the same index and must keep the same length and
        // order.
        byte[][] opens = { { 0, 3 }, { 0, 1 }, { 0, 2 } }; // the panels of kinds 0, 1 and 2
        String[] titles = { "Craft", "Enchant", "Reforge" };
        for (int i = 0; i < commands.length; ++i) {
            GameHost.send(commands[i], opens[i]);
            assertSame(titles[i] + " is not open", ChatState.current, Game.currentScreen);
            assertEquals(titles[i], ChatState.current.title);
        }
    }
}
