package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A lost connection: the message that the connection is lost, with the way back to the login
 * form (on the map) and a way to close the box; a wait for the server's answer ends with it.
 */
public class LostConnectionTest {
    private static final int FIRE = -5;
    private static final int UP = -1;

    @Test
    public void onTheMapTheMessageLeadsBackToTheLoginForm() throws Exception {
        MapServer.enterMap();
        // Closing the stream to the game ends its reading, as if the server had hung up.
        GameHost.toGame.close();
        assertTrue("the lost connection was not told", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.dialog != null;
            }
        }, 5000));
        assertEquals(Strings.menuTitle, Game.dialog.lines[0]);
        assertEquals(2, Game.dialog.buttons.size());
        // On the map there are two buttons, the way to the login form first; FIRE presses the
        // first.
        assertSame(Game.loginForm.menuCommand, Game.dialog.buttons.get(0));
        assertSame(Game.loginForm.backCommand, Game.dialog.buttons.get(1));
        GameHost.key(FIRE);
        assertSame("the way out did not lead to the login form", Game.loginForm, Game.currentScreen);
        assertFalse(Game.loginForm.loading);
        assertEquals(null, Game.dialog);

        // logging in again: the wait for the answer ends when the connection is lost
        GameHost.serve();
        // Two UP steps put the focus back on the user field at the top.
        GameHost.key(UP);
        GameHost.key(UP);
        GameHost.type("ace");
        // FIRE on the user field moves on to the password; the next two go to the login button and
        // then log in.
        GameHost.key(FIRE);
        GameHost.type("pw");
        GameHost.key(FIRE);
        GameHost.key(FIRE);
        assertTrue("no wait message", Game.busy);
        // Command byte 1 is the login, so it was sent before the connection is closed.
        assertEquals(1, GameHost.fromGame.readByte());
        GameHost.toGame.close();
        assertTrue("the wait went on", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.dialog != null;
            }
        }, 5000));
        // The wait message is gone and no alert is left; off the map the box keeps only the back
        // button.
        assertFalse(Game.busy);
        assertEquals(null, Game.alert);
        assertEquals(Strings.menuTitle, Game.dialog.lines[0]);
        assertEquals(1, Game.dialog.buttons.size());
        assertSame(Game.loginForm.backCommand, Game.dialog.buttons.get(0));
        GameHost.key(FIRE);
        assertEquals(null, Game.dialog);
        assertSame(Game.loginForm, Game.currentScreen);
    }
}
