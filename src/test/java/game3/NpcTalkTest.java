/*
 * Drives the game through MapServer: a test writes a server message with GameHost.send, presses
 * keys through GameHost.key, and reads the game's reply with server.expect, which waits up to 3 s
 * and fails when nothing comes. One server and map serve the whole class; before each test
 * backToTheMap closes what is open and forgets earlier replies. Bodies are built by
 * MapServer.body, where the Java type of each argument picks the field width: Byte one byte, Short
 * two, Integer four, String UTF.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static game3.MapServer.body;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An npc's talk and the server's menus, lists, dialogs, windows and boxes on the map: each opens
 * from its message and the player's choice goes back to the server as 18 (menu choice), 19
 * (dialog reply), 47 (the command window's button) or 30 (the window with tabs), with the ids the
 * message carried; an npc's words (-31) close back onto the map with fire still acting on the
 * target, and a table's row whose state the server changes (37 type 1) is named in the state's
 * colour.
 */
public class NpcTalkTest {
    /**
     * Key codes handed to GameHost.key; MapMenuKeyTest uses the same -6 and -7 for the soft keys.
     */
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    /**
     * Made once per class, so every test runs in the world the earlier tests left, reset only as
     * far as backToTheMap goes.
     */
    private static MapServer server;

    @BeforeClass
    public static void enterMap() throws Exception {
        // Plays the hero into the 40 x 25 map and throws IOException when the map screen is not up
        // within 10 s, so no test runs without a map.
        server = MapServer.enterMap();
    }

    @Before
    public void onTheMap() throws Exception {
        // Tests leave menus, dialogs and windows open. The clear() inside also drops old replies,
        // so a 18 or 19 left over from an earlier test cannot satisfy this test's expect.
        server.backToTheMap();
    }

    /**
     * Casting picks body()'s one-byte branch; b(-1) writes 0xff.
     */
    private static byte b(int v) {
        return (byte) v;
    }

    /**
     * Picks body()'s two-byte branch; s(510) writes 01 fe.
     */
    private static short s(int v) {
        return (short) v;
    }

    @Test
    public void anNpcDialogsButtonGoesBackWithTheDialogId() throws Exception {
        // Dialog 510 with two buttons, "Jobs" with answer 0 and "Lore" with answer 2. DOWN moves
        // to "Lore", so the reply carries 510 and 2.
        GameHost.send(-12, body(s(510), b(0), "Harbor Master", "What do you need?", b(2), "Jobs", b(0), b(-1), "Lore", b(2), b(-1)));
        assertNotNull("the dialog is not shown", Game.dialog);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        // expect removes the message it returns, so a second reply needs a second expect.
        DataInputStream reply = server.expect(19);
        assertEquals(510, reply.readShort());
        assertEquals("the chosen button's answer", 2, reply.readByte());
        // The reply also closes the dialog.
        assertNull(Game.dialog);
    }

    @Test
    public void aMenusChoiceGoesBackWithItsMapAndId() throws Exception {
        // Menu 20 of map 510 with two items; the second item's last byte, 1, is what the choice
        // sends back.
        GameHost.send(-28, body(b(1), s(510), b(20), "Services", b(2), "Story", b(-1), b(0), "Ranks", b(-1), b(1)));
        assertTrue("the menu is not shown", Game.currentScreen == Game.menuDialog);
        assertEquals(2, Game.menuDialog.buttons.size());
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream choice = server.expect(18);
        assertEquals(20, choice.readByte());
        assertEquals(510, choice.readShort());
        assertEquals(1, choice.readByte());
    }

    @Test
    public void anNpcsTextIsReadPageByPage() throws Exception {
        // Npc 510 (kind 2) is placed on the map before its text comes.
        GameHost.send(1, body(b(2), s(510), s(288), s(168)));
        // The '\b' in the text splits it into two pages.
        GameHost.send(-54, body(s(510), "First page.\bSecond page."));
        assertTrue(Game.currentScreen == Game.menuDialog);
        assertEquals("First page.", Game.menuDialog.text);
        // On the first page FIRE is Next.
        GameHost.key(FIRE);
        assertEquals("Next did not turn the page", "Second page.", Game.menuDialog.text);
        assertEquals("the last page has no Next", 0, Game.menuDialog.buttons.size());
    }

    @Test
    public void anOptionWindowsRowGoesBackWithItsTypeAndExtra() throws Exception {
        // After DOWN and FIRE the reply holds the window type 1, row 1 and the trailing byte 6 as
        // extra.
        GameHost.send(38, body(b(2), b(0), "Fighting", "how", b(5), b(1), "Health", "80", "Mana", "60", b(6)));
        assertTrue("the option window is not shown", Game.currentScreen instanceof Menu);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream choice = server.expect(18);
        assertEquals("type", 1, choice.readByte());
        assertEquals("row", 1, choice.readShort());
        assertEquals("extra", 6, choice.readByte());
    }

    @Test
    public void aQuestionIsAnsweredYesAndAListItemIsPicked() throws Exception {
        // Kind 0 is a yes or no question; FIRE is OK, sent as type 3, row 0, answer 1.
        GameHost.send(40, body(b(0), "Rest for 5 gold?"));
        assertNotNull("the question is not shown", Game.dialog);
        GameHost.key(FIRE);
        DataInputStream yes = server.expect(18);
        assertEquals(3, yes.readByte());
        assertEquals(0, yes.readShort());
        assertEquals("OK is yes", 1, yes.readByte());
        // Kind 1 is a list of two rows, each with a category, a label and an id; the second row's
        // category 4 goes back with its row.
        GameHost.send(40, body(b(1), "Pick a gift", b(2), b(4), "Meat", s(1), b(4), "Water", s(2)));
        assertTrue("the list is not shown", Game.currentScreen instanceof BasePanel);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream pick = server.expect(18);
        assertEquals(3, pick.readByte());
        assertEquals("the row", 1, pick.readShort());
        assertEquals("its category", 4, pick.readByte());
    }

    @Test
    public void aWorldListsEntryGoesBackWithTheListsKind() throws Exception {
        // The bare ints 1 and 0 go through body()'s Integer branch as four-byte fields. List kind
        // 21 is sent back with the chosen row, 1 after DOWN.
        GameHost.send(-34, body(b(21), "Sea routes", "From here", b(2), b(0), "Harbor Village", s(2), 1, b(1), b(0),
                "Sandy Coast", s(2), 0, b(0)));
        assertNotNull("the list is not shown", Game.dialog);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        DataInputStream choice = server.expect(18);
        assertEquals(21, choice.readByte());
        assertEquals(1, choice.readShort());
    }

    @Test
    public void aStringListsRowGoesBackWithTheListId() throws Exception {
        GameHost.send(-81, body(s(512), "Which creature?", b(2), "Crab", "Seagull"));
        assertNotNull("the list is not shown", Game.dialog);
        // FIRE without DOWN picks row 0.
        GameHost.key(FIRE);
        DataInputStream reply = server.expect(19);
        assertEquals(512, reply.readShort());
        assertEquals(0, reply.readByte());
    }

    @Test
    public void aCharactersQuestionIsAcceptedAndTheAnswerShown() throws Exception {
        // The question comes in parts: id 513, then the asker "Mizu", then the text; only then is
        // the question screen up.
        GameHost.send(-63, body(b(0), s(513)));
        GameHost.send(-63, body(b(3), "Mizu", b(4)));
        GameHost.send(-63, body(b(6), "Mizu wants to join your crew."));
        assertTrue("the question is not shown", Game.currentScreen == DialogState.instance);
        // The left soft key accepts, sent as answer 0.
        GameHost.key(SOFT_LEFT);
        DataInputStream reply = server.expect(19);
        assertEquals(513, reply.readShort());
        assertEquals("accept", 0, reply.readByte());
        // The result message shows Strings.acceptedText in an alert. The alert may wrap it onto
        // two lines, so the check joins them with a space.
        GameHost.send(-63, body(b(4), b(0)));
        assertNotNull(Game.alert);
        assertEquals(Strings.acceptedText, Game.alert.lines[0] + (Game.alert.lines.length > 1 ? " " + Game.alert.lines[1] : ""));
        assertFalse(Game.currentScreen instanceof DialogState);
    }

    @Test
    public void theCommandWindowsButtonSendsTheOption() throws Exception {
        // The command window shows two lines; its left soft key sends 47 with option 0.
        GameHost.send(-103, body(b(1)));
        assertTrue("the command window is not shown", Game.currentScreen == CommandMenu.dialog);
        assertEquals("the extra line", 2, CommandMenu.dialog.lines.size());
        GameHost.key(SOFT_LEFT);
        assertEquals(0, server.expect(47).readByte());
    }

    @Test
    public void theWindowWithTabsShowsTheFirstTabsGoodsAndBuysOne() throws Exception {
        GameHost.send(44, body((byte) 2));
        assertTrue("the window is not shown", Game.currentScreen == Game.itemWindow);
        // Opening the window makes the game ask for tab 0 on its own.
        DataInputStream ask = server.expect(30);
        assertEquals("the window's panel", 44, ask.readByte());
        assertEquals("show a tab", 3, ask.readByte());
        assertEquals("the first tab", 0, ask.readShort());
        // tab 0: one equipment record (id 2), then its price, value and currency
        GameHost.send(44, body((byte) 3, (byte) 0, (short) 1, (short) 2, "Straw hat", (byte) 1, (byte) 1, (short) 2,
                (short) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 30, (byte) 0, (byte) 0, (byte) 1, (byte) 0,
                30, 15, (byte) 0));
        assertEquals(1, Game.shopWindow.items.size());
        assertEquals("Straw hat", ((Item) Game.shopWindow.items.get(0)).name);
        // The first FIRE opens the chosen item's menu; the second picks its first entry, buy.
        GameHost.key(FIRE);
        assertNotNull("the item's menu is not shown", Game.dialog);
        GameHost.key(FIRE);
        DataInputStream buy = server.expect(30);
        assertEquals("the goods' page", 5, buy.readByte());
        assertEquals("buy", 1, buy.readByte());
        assertEquals(2, buy.readShort());
        assertEquals(3, buy.readByte());
    }

    @Test
    public void aListWindowsEntryGoesBackWithItsIdAndTheWindowsState() throws Exception {
        // Entry ids 1001 and 1002 are written as four-byte ints; the choice sends the first one
        // back as a short.
        GameHost.send(-52, body((byte) 2, "Bounty board", (byte) 23, (byte) 2, 1001, "Crab", (short) 1, (short) 40,
                (short) 0, (short) 0, (byte) -1, "Harbor Village, 60 hp", (short) 1, 1002, "Seagull", (short) 2, (short) 70,
                (short) 0, (short) 0, (byte) -1, "Sandy Coast, 90 hp", (short) 2));
        assertTrue("the list window is not shown", Game.currentScreen == ShopWindow.current);
        assertEquals(2, ShopWindow.current.items.size());
        GameHost.key(FIRE);
        DataInputStream choice = server.expect(18);
        assertEquals("the window's type", 23, choice.readByte());
        assertEquals("the entry's id", 1001, choice.readShort());
        assertEquals("the window's state", 2, choice.readByte());
    }

    @Test
    public void closingAnNpcsWordsKeepsFireOnTheTarget() throws Exception {
        World.target = null;
        // The monster stands 40 px right of the hero. Three frames give the hero time to take it
        // as target, which makes the rally button the centre command.
        BattleScene.spawnMonster(3001, World.session.x + 40, World.session.y, 60, 60);
        GameHost.frames(3);
        assertNotNull("the hero took no target", World.target);
        assertSame("fire does not act on the target", World.rallyButton, Game.playScreen.centerCommand);
        GameHost.send(-31, body((byte) 0, "Fair winds.", (byte) 0, (short) 510));
        assertTrue("the words are not shown", Game.currentScreen instanceof NpcDialog);
        assertEquals("Fair winds.", ((NpcDialog) Game.currentScreen).text);
        // The right soft key closes the words back onto the map.
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.playScreen, Game.currentScreen);
        assertSame("fire lost the target once the words closed", World.rallyButton, Game.playScreen.centerCommand);
    }

    @Test
    public void aTableRowsStateShowsInItsColour() throws Exception {
        // Two rows, each with a name, a tooltip, two ints, a short and a trailing -1 byte.
        GameHost.send(37, body((byte) 0, "Ranks", (byte) 2, "1. Anna", "Lv 2", 2, 10, (short) 1, (byte) -1, "2. Bo",
                "Lv 1", 1, 5, (short) 2, (byte) -1));
        assertTrue("the table is not shown", Game.currentScreen instanceof ItemTable);
        assertEquals(2, ItemTable.current.size());
        assertEquals("Lv 1", ((Label) ItemTable.current.get(1)).tooltip);
        assertFalse(rowShows(1, BaseHandler.stateColor((byte) 1)));
        // Type 1 sets row 1 to state 1. Row 0 must not take on that colour.
        GameHost.send(37, body((byte) 1, (byte) 1, (byte) 1));
        assertTrue("the row's state is not seen", rowShows(1, BaseHandler.stateColor((byte) 1)));
        assertFalse(rowShows(0, BaseHandler.stateColor((byte) 1)));
    }

    /** Whether the name of table row i, as the table paints it, shows a pixel of the colour. */
    private static boolean rowShows(int row, int colour) {
        // Paints the current screen into an offscreen image the size of the screen.
        final int width = Display2.screenWidth;
        final Image frame = Image.createImage(width, Display2.screenHeight);
        Game.currentScreen.paint(new Canvas(frame.getGraphics()));
        final int[] pixels = new int[width * Display2.screenHeight];
        frame.getRGB(pixels, 0, width, 0, 0, width, Display2.screenHeight);
        // Row r's name is looked for in y 24 + 16r to 24 + 16r + 13 and x 6 to 79; row 1 spans y
        // 40 to 53.
        for (int y = 24 + row * 16; y < 24 + row * 16 + 14; ++y) {
            for (int x = 6; x < 80; ++x) {
                // Masking drops the alpha byte of getRGB's ARGB value, so it can be compared with
                // a 24-bit colour.
                if ((pixels[y * width + x] & 0xffffff) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
