package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * An npc's talk and the server's menus, lists and dialogs on the map: each opens from its message
 * and the player's choice goes back to the server as 18 (menu choice), 19 (dialog reply) or 47
 * (the command window's button), with the ids the message carried.
 */
public class NpcTalkTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;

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

    /** A message body of the fields in order: Byte, Short, Integer, String. */
    static byte[] body(Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Short) {
                out.writeShort((Short) f);
            } else if (f instanceof Integer) {
                out.writeInt((Integer) f);
            } else {
                out.writeUTF((String) f);
            }
        }
        return bytes.toByteArray();
    }

    static byte b(int v) {
        return (byte) v;
    }

    static short s(int v) {
        return (short) v;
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
    public void anNpcDialogsButtonGoesBackWithTheDialogId() throws Exception {
        send(-12, body(s(510), b(0), "Harbor Master", "What do you need?", b(2), "Jobs", b(0), b(-1), "Lore", b(2), b(-1)));
        assertNotNull("the dialog is not shown", Game.dialog);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream reply = await(19);
        assertEquals(510, reply.readShort());
        assertEquals("the chosen button's answer", 2, reply.readByte());
        assertNull(Game.dialog);
    }

    @Test
    public void aMenusChoiceGoesBackWithItsMapAndId() throws Exception {
        send(-28, body(b(1), s(510), b(20), "Services", b(2), "Story", b(-1), b(0), "Ranks", b(-1), b(1)));
        assertTrue("the menu is not shown", Game.currentScreen == Game.menuDialog);
        assertEquals(2, Game.menuDialog.buttons.size());
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream choice = await(18);
        assertEquals(20, choice.readByte());
        assertEquals(510, choice.readShort());
        assertEquals(1, choice.readByte());
    }

    @Test
    public void anNpcsTextIsReadPageByPage() throws Exception {
        send(1, body(b(2), s(510), s(288), s(168)));
        send(-54, body(s(510), "First page.\bSecond page."));
        assertTrue(Game.currentScreen == Game.menuDialog);
        assertEquals("First page.", Game.menuDialog.text);
        GameHost.key(FIRE);
        assertEquals("Next did not turn the page", "Second page.", Game.menuDialog.text);
        assertEquals("the last page has no Next", 0, Game.menuDialog.buttons.size());
    }

    @Test
    public void anOptionWindowsRowGoesBackWithItsTypeAndExtra() throws Exception {
        send(38, body(b(2), b(0), "Fighting", "how", b(5), b(1), "Health", "80", "Mana", "60", b(6)));
        assertTrue("the option window is not shown", Game.currentScreen instanceof Menu);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream choice = await(18);
        assertEquals("type", 1, choice.readByte());
        assertEquals("row", 1, choice.readShort());
        assertEquals("extra", 6, choice.readByte());
    }

    @Test
    public void aQuestionIsAnsweredYesAndAListItemIsPicked() throws Exception {
        send(40, body(b(0), "Rest for 5 gold?"));
        assertNotNull("the question is not shown", Game.dialog);
        GameHost.key(FIRE);
        DataInputStream yes = await(18);
        assertEquals(3, yes.readByte());
        assertEquals(0, yes.readShort());
        assertEquals("OK is yes", 1, yes.readByte());
        send(40, body(b(1), "Pick a gift", b(2), b(4), "Meat", s(1), b(4), "Water", s(2)));
        assertTrue("the list is not shown", Game.currentScreen instanceof BasePanel);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream pick = await(18);
        assertEquals(3, pick.readByte());
        assertEquals("the row", 1, pick.readShort());
        assertEquals("its category", 4, pick.readByte());
    }

    @Test
    public void aWorldListsEntryGoesBackWithTheListsKind() throws Exception {
        send(-34, body(b(21), "Sea routes", "From here", b(2), b(0), "Harbor Village", s(2), 1, b(1), b(0),
                "Sandy Coast", s(2), 0, b(0)));
        assertNotNull("the list is not shown", Game.dialog);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream choice = await(18);
        assertEquals(21, choice.readByte());
        assertEquals(1, choice.readShort());
    }

    @Test
    public void aStringListsRowGoesBackWithTheListId() throws Exception {
        send(-81, body(s(512), "Which creature?", b(2), "Crab", "Seagull"));
        assertNotNull("the list is not shown", Game.dialog);
        GameHost.key(FIRE);
        DataInputStream reply = await(19);
        assertEquals(512, reply.readShort());
        assertEquals(0, reply.readByte());
    }

    @Test
    public void aCharactersQuestionIsAcceptedAndTheAnswerShown() throws Exception {
        send(-63, body(b(0), s(513)));
        send(-63, body(b(3), "Mizu", b(4)));
        send(-63, body(b(6), "Mizu wants to join your crew."));
        assertTrue("the question is not shown", Game.currentScreen == DialogState.instance);
        GameHost.key(SOFT_LEFT);
        DataInputStream reply = await(19);
        assertEquals(513, reply.readShort());
        assertEquals("accept", 0, reply.readByte());
        send(-63, body(b(4), b(0)));
        assertNotNull(Game.alert);
        assertEquals(Strings.acceptedText, Game.alert.lines[0] + (Game.alert.lines.length > 1 ? " " + Game.alert.lines[1] : ""));
        assertFalse(Game.currentScreen instanceof DialogState);
    }

    @Test
    public void theCommandWindowsButtonSendsTheOption() throws Exception {
        send(-103, body(b(1)));
        assertTrue("the command window is not shown", Game.currentScreen == CommandMenu.dialog);
        assertEquals("the extra line", 2, CommandMenu.dialog.lines.size());
        GameHost.key(SOFT_LEFT);
        assertEquals(0, await(47).readByte());
    }

    @Test
    public void thePauseHoldsTheHeroUntilTheServerLetsGo() throws Exception {
        send(-55, body(b(1)));
        assertTrue("the hero is not held", Hero.paused);
        send(-55, body(b(0)));
        assertFalse("the hero is still held", Hero.paused);
    }

    @Test
    public void anNpcsWordsOpenOnTheMap() throws Exception {
        send(-31, body(b(0), "Fair winds.", b(1), s(510)));
        GameHost.frames(5);
        assertTrue("the words are not shown", Game.currentScreen instanceof NpcDialog);
        assertEquals("Fair winds.", ((NpcDialog) Game.currentScreen).text);
    }
}
