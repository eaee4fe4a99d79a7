package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * The hero falls, its "Request" button asks the server to bring it back (47 with option 1), and
 * the server's answer (the level again at the start, then the hp back: -30) stands it up.
 */
public class RespawnTest {
    @Test
    public void theFallenHerosRequestBringsItBackStanding() throws Exception {
        final MapServer server = MapServer.enterMap();
        GameHost.tap(4, 4); // the screen is touched: the commands are buttons on it
        final Hero hero = World.session;
        server.send(7, MapServer.body((short) 1001, (byte) 1, (short) hero.id, (byte) 0, (short) 0)); // monster 1001 fells the hero
        assertTrue("the hero did not fall or no button asks to come back", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // The test treats state 4 as fallen, and any other state as standing.
                return hero.state == 4 && Game.playScreen.centerCommand == Game.playScreen.requestButton;
            }
        }, 5000));
        ScreenLoopTest.paintFrame(); // lays the button out
        // Clears earlier traffic, so the await sees only the request.
        server.clear();

        // The button's position is valid only after the frame painted above has laid it out.
        GameHost.tap(Game.playScreen.requestButton.posX, Game.playScreen.requestButton.posY);

        final DataInputStream sent = server.await(47, 3000);
        assertNotNull("the request did not reach the server", sent);
        assertEquals(1, sent.readByte());
        // The hero is placed on the level before the hp comes back, the order the server answers
        // in.
        server.placeHero(240, 240);
        server.send(-30, MapServer.body((short) hero.id, (byte) 0, 120, 120, 120, 60, 60, 0)); // the hp back
        assertTrue("the hero did not stand up", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return hero.state != 4;
            }
        }, 3000));
        assertFalse(hero.isDead());
        assertEquals(120, hero.hp);
    }
}
