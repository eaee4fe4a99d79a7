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
 * Mail (Menu -> Mail): the mailbox opens even when it is empty, lists each
 * letter the server sent (-35), and a letter's own answer goes back to the server (37) and takes
 * the letter off the list.
 */
public class MailTest {
    private static final int FIRE = -5;
    private static final int RIGHT = -4;
    private static final int DOWN = -2;
    private static final int SOFT_RIGHT = -7;

    @Test
    public void theMailboxOpensEmptyThenListsTheLettersAndTheirAnswerGoesBack() throws Exception {
        MapServer server = MapServer.enterMap();
        openMail();
        assertSame("Menu -> Mail did not open the mailbox", Game.mailbox, Game.currentScreen);
        // An empty mailbox still opens, with no items.
        assertEquals(0, Game.mailbox.items.size());
        // SOFT_RIGHT leaves the mailbox for the play screen.
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.playScreen, Game.currentScreen);

        GameHost.send(-35, letter(7, "A gift from the harbour master", 50));
        GameHost.send(-35, letter(8, "A coupon from the shopkeeper", 20));
        openMail();
        assertSame(Game.mailbox, Game.currentScreen);
        assertEquals(2, Game.mailbox.items.size());
        assertEquals("A gift from the harbour master", ((Message) Game.mailbox.items.get(0)).name);

        GameHost.key(DOWN); // the first letter
        GameHost.key(FIRE);
        assertNotNull("choosing a letter opened nothing", Game.dialog);
        assertTrue(Game.dialog.lines[0].startsWith("A gift from the harbour master"));
        server.clear();
        // One RIGHT step moves from details to accept.
        GameHost.key(RIGHT); // details, accept, decline: accept
        GameHost.key(FIRE);
        DataInputStream answer = server.await(37, 3000);
        assertNotNull("the answer did not reach the server", answer);
        // Answer 37: byte 3, the letter id as an int (written as a short in -35), and true for
        // accept.
        assertEquals(3, answer.readByte());
        assertEquals(7, answer.readInt());
        assertTrue(answer.readBoolean());
        // The accepted letter leaves the list, so one remains.
        assertEquals("the answered letter is still listed", 1, Game.mailbox.items.size());

        // After the removal the remaining letter is the selected one, so FIRE opens it without
        // moving.
        GameHost.key(FIRE); // the coupon
        GameHost.key(RIGHT);
        // Decline is the third button, two RIGHT steps from details.
        GameHost.key(RIGHT); // decline
        GameHost.key(FIRE);
        assertEquals("the letter answered no is still listed", 0, Game.mailbox.items.size());
        assertSame(Game.mailbox, Game.currentScreen);
    }

    /** Menu -> Mail: the main menu's mail entry. */
    private static void openMail() throws Exception {
        Game.playScreen.mailButton.press();
        GameHost.frames(2);
    }

    /** -35: byte 0, short id, UTF text, short gold. */
    private static byte[] letter(int id, String text, int gold) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeShort(id);
        out.writeUTF(text);
        out.writeShort(gold);
        return bytes.toByteArray();
    }
}
