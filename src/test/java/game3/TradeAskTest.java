package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * A trade asked for by another player reaches the hero as a message (-101 mode 6: the asker's id
 * and name) in the mailbox; choosing it asks whether to trade, and its Accept goes back to the
 * server (37 type 4 with the asker's id), which then opens the trade room (-101 mode 0).
 */
public class TradeAskTest {
    /**
     * Key codes as the host hands them to the canvas: FIRE chooses, DOWN moves down a list.
     */
    private static final int FIRE = -5;
    private static final int DOWN = -2;

    @Test
    public void aTradeAskedForIsAcceptedFromTheMailbox() throws Exception {
        MapServer server = MapServer.enterMap();
        GameHost.send(-101, ask(2, "Bob"));
        Game.playScreen.mailButton.press(); // Menu -> Mail
        // Two frames let the press take effect before the current screen is read.
        GameHost.frames(2);
        assertSame("the mailbox did not open", Game.mailbox, Game.currentScreen);
        assertEquals("the ask is not in the mailbox", 1, Game.mailbox.items.size());

        GameHost.key(DOWN); // the ask
        GameHost.key(FIRE);
        assertNotNull("choosing the ask opened nothing", Game.dialog);
        assertTrue(Game.dialog.lines[0].startsWith("Bob wants to trade"));
        // Messages already received are dropped, so await(37) returns the answer to Accept and
        // nothing older.
        server.clear();
        GameHost.key(FIRE); // Accept
        DataInputStream answer = server.await(37, 3000);
        assertNotNull("the answer did not reach the server", answer);
        // The answer is byte type 4, then the asker's id as an int, then the yes flag.
        assertEquals(4, answer.readByte());
        assertEquals(2, answer.readInt());
        assertTrue(answer.readBoolean());

        GameHost.send(-101, MapServer.hex("00 00 00 03 42 6f 62")); // the room with Bob
        // The room opens on the game's own thread, so the test waits up to 5 s for it.
        assertTrue("the room did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return RoomState.instance != null && Game.currentScreen == RoomState.instance;
            }
        }, 5000));
        assertEquals("Bob", RoomState.instance.partner.name);
    }

    /** -101 mode 6: byte mode, byte side, short the asker's id, UTF the asker's name. */
    private static byte[] ask(int id, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(6);
        out.writeByte(0);
        // The ask carries the id as a short, while the answer carries it back as an int (2 both
        // ways here).
        out.writeShort(id);
        out.writeUTF(name);
        return bytes.toByteArray();
    }
}
