package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import game3.com.silvershield.onepiece.EntityList;

/**
 * Menu -> Log out (the main menu's last entry, World's case 13): the connection ends and the
 * login form comes back with the login it holds, ready to log in again.
 */
public class LogOutTest {
    @Test
    public void logOutEndsTheConnectionAndShowsTheLoginForm() throws Exception {
        MapServer.enterMap();
        // Both fields are filled before logging out so the test can tell that the form keeps the
        // user.
        Game.loginForm.userField.setText("ace");
        Game.loginForm.passwordField.setText("pw");
        EntityList menu = Game.playScreen.buildMainMenu();
        ((Button) menu.get(menu.size() - 1)).press();
        GameHost.frames(2);
        assertSame("the login form did not come back", Game.loginForm, Game.currentScreen);
        assertFalse(Game.loginForm.loading);
        assertEquals("ace", Game.loginForm.userField.getValue());
        assertFalse("the connection is still open", Network.connected);
        // read() returns -1 at end of stream, so the game has closed its side of the socket.
        assertEquals("the server still has the game", -1, GameHost.fromGame.read());
    }
}
