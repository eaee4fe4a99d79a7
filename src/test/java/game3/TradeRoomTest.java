package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * A trade with another player: Target, Trade asks for it (35 type 0), the room opens (-101 mode
 * 0), an item of the bag goes in through its menu (30 panel 6 action 9), both sides lock (12) and
 * confirm (13), and when the server closes the room (mode 5) the bag has the partner's item in
 * place of its own.
 */
public class TradeRoomTest {
    private static final int FIRE = -5;

    @Test
    public void twoPlayersSwapAnItem() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.key(-1); // a key was used
        server.send(-15, MapServer.gear("00 03 01", 7, "Cutlass"));
        // Bob is selected directly, so the trade button has a target without any keys being
        // pressed.
        World.selectedUnit = server.playerAt(2, 260, 240); // Bob beside the hero
        // Messages already received are dropped, so await(35) sees only the ask for a trade.
        server.clear();
        Game.playScreen.tradeButton.press(); // Target, Trade
        DataInputStream asked = server.await(35, 5000);
        assertNotNull("no trade was asked for", asked);
        // Type 0 asks for a trade, with Bob's id 2 as an int.
        assertEquals(0, asked.readByte());
        assertEquals(2, asked.readInt());

        server.send(-101, MapServer.body((byte) 0, (byte) 0, "Bob"));
        assertTrue("the room did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return RoomState.instance != null && Game.currentScreen == RoomState.instance;
            }
        }, 5000));
        final RoomState room = RoomState.instance;
        // Three frames pass before the room's button is pressed.
        GameHost.frames(3);
        room.putButton.press(); // Put in: the bag
        GameHost.frames(2);
        GameHost.key(FIRE); // the cutlass's menu
        GameHost.key(FIRE); // its Put in
        DataInputStream put = server.await(30, 5000);
        assertNotNull("the item was not offered", put);
        // Panel 6 and action 9 put an item in, and 7 is the cutlass's id, as the bag got it.
        assertEquals(6, put.readByte());
        assertEquals(9, put.readByte());
        assertEquals(7, put.readShort());
        assertSame(room, Game.currentScreen);

        // The room is checked only after the server sends both sides' offers: side 0 the hero's,
        // side 1 Bob's.
        server.send(-101, MapServer.gear("01 00 03 01", 7, "Cutlass")); // mode 1: a side puts in a piece
        server.send(-101, MapServer.gear("01 01 03 01", 9, "Straw hat"));
        assertTrue("the offers do not show", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return room.own.tradeItems.size() == 1 && room.partner.tradeItems.size() == 1;
            }
        }, 5000));
        room.lockButton.press();
        assertEquals("no lock", 12, action(server));
        // Mode 3 locks one side; one message is sent for each side.
        server.send(-101, new byte[] { 3, 0 });
        server.send(-101, new byte[] { 3, 1 });
        assertTrue("not locked", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // After both locks, the room's phase is 1 and Bob's tradeState is 1.
                return room.phase == 1 && room.partner.tradeState == 1;
            }
        }, 5000));
        room.confirmButton.press();
        assertEquals("no confirm", 13, action(server));

        // done: the cutlass goes, the hat comes, the room closes
        server.send(-15, MapServer.hex("02 03 00 07"));
        server.send(-15, MapServer.gear("01 03", 9, "Straw hat"));
        server.send(-101, MapServer.body((byte) 5, (byte) 0, "The trade is done."));
        assertTrue("the bags did not change", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // Type 3 with id 9 is the straw hat, and id 7 the cutlass that must be gone.
                return Item.find((byte) 3, (short) 9, Hero.carried) != null;
            }
        }, 5000));
        assertNull(Item.find((byte) 3, (short) 7, Hero.carried));
        assertTrue("the room stays", Game.currentScreen != room);
    }

    /** The action of the next item command the room sends (30 on its panel). */
    private static int action(MapServer server) throws Exception {
        DataInputStream d = server.await(30, 5000);
        assertNotNull("nothing was sent", d);
        // Every command of the room starts with its panel id; the action is the next byte.
        assertEquals(RoomState.PANEL_ID, d.readByte());
        return d.readByte();
    }
}
