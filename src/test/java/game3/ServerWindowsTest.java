package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * The server's windows: the window with tabs (44) asks for each tab's goods (30/3) and buys from
 * them, a list window (-52) sends the chosen entry back (18), a table (37) shows its rows and
 * changes a row's state.
 */
public class ServerWindowsTest {
    private static final int FIRE = -5;

    private static MapServer server;

    @Before
    public void onTheMap() throws Exception {
        if (server == null) {
            server = MapServer.enterMap();
        }
        Game.closeAll();
        Game.touchScreen = false;
        Game.playScreen.show();
        GameHost.frames(2);
        server.clear();
    }

    private static void send(int command, byte[] body) throws Exception {
        server.send(command, body);
        GameHost.frames(3);
    }

    private static DataInputStream await(int command) throws InterruptedException {
        DataInputStream in = server.await(command, 3000);
        assertNotNull("the game sent no " + command, in);
        return in;
    }

    @Test
    public void theWindowWithTabsShowsTheFirstTabsGoodsAndBuysOne() throws Exception {
        send(44, NpcTalkTest.body((byte) 2));
        assertTrue("the window is not shown", Game.currentScreen == Game.itemWindow);
        DataInputStream ask = await(30);
        assertEquals("the window's panel", 44, ask.readByte());
        assertEquals("show a tab", 3, ask.readByte());
        assertEquals("the first tab", 0, ask.readShort());
        // tab 0: one equipment record (id 2), then its price, value and currency
        send(44, NpcTalkTest.body((byte) 3, (byte) 0, (short) 1, (short) 2, "Straw hat", (byte) 1, (byte) 1, (short) 2,
                (short) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 30, (byte) 0, (byte) 0, (byte) 1, (byte) 0,
                30, 15, (byte) 0));
        assertEquals(1, Game.shopWindow.items.size());
        assertEquals("Straw hat", ((Item) Game.shopWindow.items.get(0)).name);
        GameHost.key(FIRE);
        assertNotNull("the item's menu is not shown", Game.dialog);
        GameHost.key(FIRE);
        DataInputStream buy = await(30);
        assertEquals("the goods' page", 5, buy.readByte());
        assertEquals("buy", 1, buy.readByte());
        assertEquals(2, buy.readShort());
        assertEquals(3, buy.readByte());
    }

    @Test
    public void aListWindowsEntryGoesBackWithItsIdAndTheWindowsState() throws Exception {
        send(-52, NpcTalkTest.body((byte) 2, "Bounty board", (byte) 23, (byte) 2, 1001, "Crab", (short) 1, (short) 40,
                (short) 0, (short) 0, (byte) -1, "Harbor Village, 60 hp", (short) 1, 1002, "Seagull", (short) 2, (short) 70,
                (short) 0, (short) 0, (byte) -1, "Sandy Coast, 90 hp", (short) 2));
        assertTrue("the list window is not shown", Game.currentScreen == ShopWindow.current);
        assertEquals(2, ShopWindow.current.items.size());
        GameHost.key(FIRE);
        DataInputStream choice = await(18);
        assertEquals("the window's type", 23, choice.readByte());
        assertEquals("the entry's id", 1001, choice.readShort());
        assertEquals("the window's state", 2, choice.readByte());
    }

    @Test
    public void aTableShowsItsRowsAndARowsStateChanges() throws Exception {
        send(37, NpcTalkTest.body((byte) 0, "Ranks", (byte) 2, "1. Marlo", "Lv 2", 2, 40, (short) 1, (byte) -1,
                "2. Nami", "Lv 1", 1, 10, (short) 2, (byte) -1));
        assertTrue("the table is not shown", Game.currentScreen instanceof ItemTable);
        assertEquals(2, ItemTable.current.size());
        assertEquals("Lv 1", ((Label) ItemTable.current.get(1)).tooltip);
        send(37, NpcTalkTest.body((byte) 1, (byte) 1, (byte) 2));
        assertEquals(2, ((Label) ItemTable.current.get(1)).colorIndex);
    }
}
