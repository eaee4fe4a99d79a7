package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The character selection (BattleMenu) the character list from the server shows: the arrow keys
 * move the selection over its three slots, fire chooses; a character is played, an empty slot
 * opens the character creation.
 */
public class CharacterSlotsTest {
    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    @Before
    public void showTheList() throws Exception {
        GameHost.start();
        GameHost.key(-1); // a key was used: the screens offer their key commands
        // Screens left by an earlier test are closed, so the list becomes the current screen.
        Game.closeAll();
        NetworkHandler.getInstance().dispatch(new PacketIn((byte) -4, MapServer.hex(MapServer.CHARACTER)));
        assertTrue("the character list is not shown", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.battleMenu;
            }
        }, 5000));
        // The keys of the frame the list comes in are dropped, so two frames pass first.
        GameHost.frames(2);
    }

    @Test
    public void fireOnTheCharacterAsksTheServerToPlayIt() throws Exception {
        GameHost.serve();
        GameHost.key(FIRE);
        // The character walks to the ship and boards it; a lone one is played on its own, once.
        assertEquals("attack command", 32, GameHost.fromGame.readByte());
        // The length 5 is the body: a short, a byte and a short, 2 + 1 + 2 bytes.
        assertEquals(5, GameHost.fromGame.readInt());
        assertEquals("picked character", 1, GameHost.fromGame.readShort());
        assertEquals("alone", 0, GameHost.fromGame.readByte());
        assertEquals("character", 1, GameHost.fromGame.readShort());
        assertEquals("action command", 29, GameHost.fromGame.readByte());
        // The action's length is not checked.
        GameHost.fromGame.readInt();
        assertEquals("start", 3, GameHost.fromGame.readByte());
    }

    @Test
    public void anEmptySlotOpensTheCharacterCreationAndItsBackReturns() throws Exception {
        GameHost.key(LEFT); // the empty slot beside the character
        GameHost.key(LEFT); // with one character there is no second empty slot to go on to
        GameHost.key(FIRE);
        assertSame(ScreenManager.getInstance(), Game.currentScreen);
        GameHost.key(SOFT_RIGHT); // Back
        assertSame(Game.battleMenu, Game.currentScreen);
        // Back leaves the selection on the empty slot, so one RIGHT returns to the character.
        GameHost.key(RIGHT); // back on the character
        GameHost.key(FIRE);
        assertTrue("the character was not chosen", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.alert != null && Strings.waiting.equals(Game.alert.lines[0]);
            }
        }, 5000));
    }
}
