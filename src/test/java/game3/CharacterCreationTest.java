package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The character creation (ScreenManager) that an empty character list opens: the typed name and
 * the class the arrow keys pick are sent with the OK soft key.
 */
public class CharacterCreationTest {
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;
    /** The walk frame each class 1..5 is sent with (its look). */
    private static final int[] WALK_FRAME = {0, 1, 24, 28, 32, 36};

    @Test
    public void theTypedNameAndTheClassTheKeysPickAreSent() throws Exception {
        GameHost.start();
        GameHost.key(-1); // a key was used: the screens offer their key commands
        GameHost.serve();
        // An empty character list (a single 0) is what opens the creation.
        NetworkHandler.getInstance().dispatch(new PacketIn((byte) -4, new byte[] {0}));
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == ScreenManager.instance;
            }
        }, 5000));
        // No character slots, so the list really was empty.
        assertEquals(0, BattleMenu.shipSlots.size());
        // The keys of the frame a screen comes in are dropped, so two frames pass before any key.
        GameHost.frames(2);

        GameHost.key(SOFT_LEFT); // OK without a name
        assertNotNull("no hint for the empty name", Game.alert);
        assertEquals(Strings.emptyName, Game.alert.lines[0]);
        // Fire dismisses the hint before the name is typed.
        GameHost.key(FIRE);

        GameHost.type("zoro");
        GameHost.key(SOFT_LEFT);
        int kind = readNewCharacter("zoro");
        GameHost.key(DOWN); // the next class, after 5 the first again
        GameHost.key(SOFT_LEFT);
        // kind % 5 + 1 steps to the next class and wraps: 3 gives 4, 5 gives 1.
        assertEquals(kind % 5 + 1, readNewCharacter("zoro"));
        // The list of the five classes stands at the top: a tap on its last row picks class 5.
        GameHost.tap(15, 4 * 30 + 15);
        GameHost.key(SOFT_LEFT);
        assertEquals(5, readNewCharacter("zoro"));
        assertSame(ScreenManager.instance, Game.currentScreen);
    }

    /** Reads one new-character message and returns its class. */
    private static int readNewCharacter(String name) throws Exception {
        DataInputStream in = GameHost.fromGame;
        int command;
        // the pictures of the class list are asked for (55) as it is drawn
        while ((command = in.readByte()) == 55) {
            // Each picture request is skipped by its int length, so the next byte read is a
            // command again.
            in.skipBytes(in.readInt());
        }
        assertEquals("new character command", 48, command);
        // An int follows the command and is not checked here.
        in.readInt();
        assertEquals(name, in.readUTF());
        int kind = in.readByte();
        assertTrue("class " + kind, kind >= 1 && kind <= 5);
        assertEquals("stand frame", 0, in.readShort());
        assertEquals("walk frame of class " + kind, WALK_FRAME[kind], in.readShort());
        return kind;
    }
}
