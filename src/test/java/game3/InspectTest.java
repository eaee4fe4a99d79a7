package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * Look at another player: the target's menu (key 6) offers Look, which asks the server for that
 * player's details (38, kind 0: a player), and the server's answer (-42) opens the details panel.
 */
public class InspectTest {
    private static final int FIRE = -5;

    @Test
    public void lookAtAPlayerOpensTheDetailsTheServerSends() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.key(-1); // a key was used: the screens take keys
        final Actor zoro = server.playerAt(7, 200, 300);
        // The game picks the target itself, so the test waits for World.target to become the new
        // player.
        assertTrue("the player is not the target", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return World.target == zoro;
            }
        }, 3000));
        GameHost.key('6');
        assertTrue(GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.popupMenu.visible;
            }
        }, 3000));
        // Cleared once the menu is open, so await(38) can only match the request Look sends.
        server.clear();

        GameHost.key(FIRE); // Look

        final DataInputStream sent = server.await(38, 3000);
        assertNotNull("Look did not ask the server", sent);
        // Kind 0 (a player), then the id 7 given to playerAt above.
        assertEquals(0, sent.readByte());
        assertEquals(7, sent.readShort());
        // Of the fields in this answer, only the name is checked below.
        server.send(-42, MapServer.body("Zoro", 140, 70, 140, 70, (short) 16, (short) 4, (short) 40, (short) 4, (short) -1,
                (byte) 0, (byte) 0, (short) 0));
        assertTrue("no details panel", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen instanceof SkillPanel;
            }
        }, 3000));
        // The panel's actor field is read by reflection with setAccessible.
        final java.lang.reflect.Field actor = SkillPanel.class.getDeclaredField("actor");
        actor.setAccessible(true);
        assertEquals("Zoro", ((Actor) actor.get(Game.currentScreen)).name);
    }
}
