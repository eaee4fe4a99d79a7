package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Boxes the server's messages put over the map: an npc's words (-31) close back onto the map with
 * fire still acting on the target, the pause (-55) shows its wait notice with the notice's
 * picture, and a table's row whose state the server changes (37 type 1) is named in the state's
 * colour.
 */
public class ServerBoxesTest {
    private static final int SOFT_RIGHT = -7;

    private static MapServer server;

    @Before
    public void onTheMap() throws Exception {
        if (server == null) {
            server = MapServer.enterMap();
        }
        Game.closeAll();
        Game.touchScreen = false;
        if (Game.currentScreen != Game.playScreen) {
            Game.playScreen.show();
        }
        GameHost.frames(2);
    }

    private static void send(int command, byte[] body) throws Exception {
        server.send(command, body);
        GameHost.frames(3);
    }

    @Test
    public void closingAnNpcsWordsKeepsFireOnTheTarget() throws Exception {
        World.target = null;
        final Actor crab = BattleScene.spawnMonster(3001, World.session.x + 40, World.session.y, 60, 60);
        GameHost.frames(3);
        assertSame(crab, World.target);
        assertSame("fire does not act on the target", World.rallyButton, Game.playScreen.centerCommand);
        send(-31, NpcTalkTest.body((byte) 0, "Fair winds.", (byte) 0, (short) 510));
        assertTrue("the words are not shown", Game.currentScreen instanceof NpcDialog);
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.playScreen, Game.currentScreen);
        assertSame("fire lost the target once the words closed", World.rallyButton, Game.playScreen.centerCommand);
    }

    @Test
    public void thePauseShowsAWaitNoticeWithItsPicture() throws Exception {
        send(-55, NpcTalkTest.body((byte) 1));
        assertTrue("the pause shows no box", Game.currentScreen instanceof NpcDialog);
        final NpcDialog notice = (NpcDialog) Game.currentScreen;
        assertEquals(Strings.confirmTitle, notice.text);
        assertNotNull("the notice has no picture", notice.icon);
        send(-55, NpcTalkTest.body((byte) 0));
        assertFalse(Hero.paused);
    }

    @Test
    public void aTableRowsStateShowsInItsColour() throws Exception {
        send(37, NpcTalkTest.body((byte) 0, "Ranks", (byte) 2, "1. Anna", "Lv 2", 2, 10, (short) 1, (byte) -1, "2. Bo",
                "Lv 1", 1, 5, (short) 2, (byte) -1));
        assertTrue("the table is not shown", Game.currentScreen instanceof ItemTable);
        assertFalse(rowShows(1, BaseHandler.iconFor((byte) 1)));
        send(37, NpcTalkTest.body((byte) 1, (byte) 1, (byte) 1));
        assertTrue("the row's state is not seen", rowShows(1, BaseHandler.iconFor((byte) 1)));
        assertFalse(rowShows(0, BaseHandler.iconFor((byte) 1)));
    }

    /** Whether the name of table row i, as the table paints it, shows a pixel of the colour. */
    private static boolean rowShows(int row, int colour) {
        final int width = Display2.screenWidth;
        final Image frame = Image.createImage(width, Display2.screenHeight);
        Game.currentScreen.paint(new Canvas(frame.getGraphics()));
        final int[] pixels = new int[width * Display2.screenHeight];
        frame.getRGB(pixels, 0, width, 0, 0, width, Display2.screenHeight);
        for (int y = 24 + row * 16; y < 24 + row * 16 + 14; ++y) {
            for (int x = 6; x < 80; ++x) {
                if ((pixels[y * width + x] & 0xffffff) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
