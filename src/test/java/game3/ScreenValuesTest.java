/*
 * Checks screens against a game started once: a character from message -4 must carry its mark at
 * its own position, and the speech box must page a long text within half the screen and send back
 * only a menu's answer, read from the game's outgoing stream.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Values of the screens: the mark a character carries on the character screen, and the paging
 * and answers of the box a character speaks in (NpcDialog).
 */
public class ScreenValuesTest {
    private static final int FIRE = -5;

    /**
     * Both tests need the started host and its served connection.
     */
    @BeforeClass
    public static void connect() throws Exception {
        GameHost.start();
        GameHost.serve();
    }

    @Test
    public void aCharactersMarkIsDrawnWhereTheCharacterStands() throws Exception {
        // -4: one character whose effect (mark) is image 5.
        GameHost.send(-4, MapServer.hex("01 00 01 00 05 4c 75 66 66 6f 01 00 01 00 0b 00 15 00 05 00 00"));
        // Waits up to 5000 ms for message -4 to be handled.
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.battleMenu && BattleMenu.shipSlots.size() == 1;
            }
        }, 5000));
        GameHost.frames(3);
        final Actor character = (Actor) BattleMenu.shipSlots.get(0);
        assertNotNull(character.effect);
        // A positive x shows the character was placed, so the equalities below can't pass on
        // zeros.
        assertTrue(character.x > 0);
        assertEquals(character.x, character.effect.x);
        assertEquals(character.y, character.effect.y);
    }

    @Test
    public void aLongSpeechShowsAsManyLinesAsFitAndMenuAnswersGoToTheServer() throws Exception {
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < 300; ++i) {
            text.append("word").append(i).append(' ');
        }
        Game.closeAll();
        GameHost.frames(2);
        Game.menuDialog.show(null, text.toString(), 0, (byte) 2, false, 0, false);
        GameHost.frames(2);
        assertTrue(Game.currentScreen == Game.menuDialog && Game.menuDialog.lines.length > 40);
        // After one page turn, firstLine counts the lines the first page showed; with 15-pixel
        // lines on a 480-pixel screen, at most 16 pass the half-screen check.
        GameHost.key(FIRE);
        final int shown = Game.menuDialog.firstLine;
        assertTrue("more than three lines fit: " + shown, shown > 3);
        assertTrue("the box keeps to the lower half", shown * Game.lineHeight <= Display2.screenHeight / 2);
        Game.menuDialog.close();

        // A plain answer outside a menu only closes the box; in a menu it goes to the server.
        final EntityList plain = new EntityList();
        plain.add(new Button("Fine", null));
        // Keyed 66, unlike the menu's 77, so a plain answer sent as command 18 would fail the
        // check below.
        Game.menuDialog.show(plain, "Hello", 66, (byte) 2, false, 2, false);
        GameHost.frames(1);
        GameHost.key(FIRE);
        final EntityList menu = new EntityList();
        menu.add(new Button("Yes", null));
        Game.menuDialog.showMenu(menu, (byte) 2, (byte) 1, (short) 77, "Sure?");
        GameHost.frames(1);
        GameHost.key(FIRE);
        // Each message is a command byte, an int length and the body; others are skipped until
        // command 18.
        while (true) {
            final byte command = GameHost.fromGame.readByte();
            final byte[] body = new byte[GameHost.fromGame.readInt()];
            GameHost.fromGame.readFully(body);
            if (command == 18) {
                // Bytes 1 and 2 form the id big-endian: 0x00 0x4d gives 77.
                assertEquals("the menu's answer, not the plain one", 77, (body[1] << 8) | (body[2] & 0xff));
                assertEquals(0, body[3]);
                break;
            }
        }
    }
}
