package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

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
        server.send(-15, gear(0, 7, "Cutlass", true));
        server.send(1, MapServer.hex("00 00 02 01 04 00 f0")); // Bob (id 2) beside the hero
        assertTrue("Bob did not come", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(2, (byte) 0) != null;
            }
        }, 5000));

        server.clear();
        World.selectedUnit = Actor.find(2, (byte) 0);
        Game.playScreen.tradeButton.press(); // Target, Trade
        DataInputStream asked = server.await(35, 5000);
        assertNotNull("no trade was asked for", asked);
        assertEquals(0, asked.readByte());
        assertEquals(2, asked.readInt());

        server.send(-101, room(0, 0, "Bob"));
        assertTrue("the room did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return RoomState.instance != null && Game.currentScreen == RoomState.instance;
            }
        }, 5000));
        final RoomState room = RoomState.instance;
        GameHost.frames(3);
        room.putButton.press(); // Put in: the bag
        GameHost.frames(2);
        GameHost.key(FIRE); // the cutlass's menu
        GameHost.key(FIRE); // its Put in
        DataInputStream put = server.await(30, 5000);
        assertNotNull("the item was not offered", put);
        assertEquals(6, put.readByte());
        assertEquals(9, put.readByte());
        assertEquals(7, put.readShort());
        assertSame(room, Game.currentScreen);

        server.send(-101, gear(1, 0, "Cutlass", false));
        server.send(-101, gear(1, 1, "Straw hat", false));
        assertTrue("the offers do not show", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return room.own.tradeItems.size() == 1 && room.partner.tradeItems.size() == 1;
            }
        }, 5000));
        room.lockButton.press();
        assertEquals("no lock", 12, action(server));
        server.send(-101, new byte[] { 3, 0 });
        server.send(-101, new byte[] { 3, 1 });
        assertTrue("not locked", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return room.phase == 1 && room.partner.tradeState == 1;
            }
        }, 5000));
        room.confirmButton.press();
        assertEquals("no confirm", 13, action(server));

        // done: the cutlass goes, the hat comes, the room closes
        server.send(-15, MapServer.hex("02 03 00 07"));
        server.send(-15, gear(1, 9, "Straw hat", true));
        server.send(-101, room(5, 0, "The trade is done."));
        assertTrue("the bags did not change", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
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
        assertEquals(RoomState.PANEL_ID, d.readByte());
        return d.readByte();
    }

    private static byte[] room(int mode, int sender, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(mode);
        out.writeByte(sender);
        out.writeUTF(text);
        return bytes.toByteArray();
    }

    /**
     * A piece of gear (type 3) of that id and name, a level 1 item: in the bag (-15, op 0 the
     * whole gear, 1 one piece), or put in the trade room by a side (-101 mode 1, op the side).
     */
    private static byte[] gear(int op, int idOrSide, String name, boolean bag) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int id = idOrSide;
        if (bag) {
            out.write(new byte[] { (byte) op, 3 });
            if (op == 0) {
                out.writeByte(1);
            }
        } else {
            out.write(new byte[] { (byte) op, (byte) idOrSide, 3, 1 });
            id = idOrSide == 0 ? 7 : 9;
        }
        out.writeShort(id);
        out.writeUTF(name);
        out.write(MapServer.hex("01 00 00 01 00 05 00 00 01 00 00 00 00 00 32 00 00 00 00"));
        return bytes.toByteArray();
    }
}
