package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The server holds the hero still (-55 with 1): a quick slot key then only goes to the server
 * (12 with the slot), and the server's -55 with 0 lets the hero go again.
 */
public class KeyCheckTest {
    private static final int SOFT_RIGHT = -7;

    @Test
    public void aSlotKeyWhileHeldGoesToTheServerWhoseAnswerLetsTheHeroGo() throws Exception {
        final MapServer server = MapServer.enterMap();
        // The one-byte body holds the hero with 1 and lets it go with 0.
        server.send(-55, new byte[] {1});
        assertTrue("the hero was not held", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Hero.paused;
            }
        }, 3000));
        // the check's box comes over the map; the player reads it and closes it
        assertTrue("no box", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen instanceof NpcDialog;
            }
        }, 3000));
        final NpcDialog notice = (NpcDialog) Game.currentScreen;
        assertEquals(Strings.confirmTitle, notice.text);
        assertNotNull("the notice has no picture", notice.icon);
        GameHost.frames(3);
        GameHost.key(SOFT_RIGHT);
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 3000));
        GameHost.frames(3);
        // Cleared after the box closes, so the command 12 read below comes from the slot key
        // alone.
        server.clear();

        GameHost.key('5');

        final DataInputStream sent = server.await(12, 3000);
        assertNotNull("the key did not reach the server", sent);
        // Key '5' goes out as slot 2.
        assertEquals(2, sent.readByte());
        // The held key leaves exactly one entry in Hero.cacheC.
        assertEquals(1, Hero.cacheC.size());
        server.send(-55, new byte[] {0});
        assertTrue("the hero is still held", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return !Hero.paused;
            }
        }, 3000));
        // Letting the hero go must not leave it dead.
        assertFalse(World.session.isDead());
    }
}
