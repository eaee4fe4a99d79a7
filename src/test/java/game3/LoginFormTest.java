package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.GameMidlet;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

/**
 * The login form: keys typed on the canvas fill its fields, its login button sends them, and the
 * login Hud saves in the record store is filled in again on the next start.
 */
public class LoginFormTest {
    /**
     * Negative key codes as the canvas reports them.
     */
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    private LoginForm form;

    @Before
    public void showEmptyForm() throws Exception {
        GameHost.start();
        // Waits up to 5000 ms, so each test starts on a form that has finished loading.
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.loginForm != null && !Game.loginForm.loading;
            }
        }, 5000);
        // Closes dialogs that earlier tests may have left open.
        Game.closeAll();
        form = Game.loginForm;
        // Shown with an empty user and password, so each test types into blank fields.
        form.show(false, (byte) 0, "", "");
        GameHost.frames(1);
    }

    @Test
    public void typedUserAndPasswordAreSentByTheLoginButton() throws Exception {
        // Port 0 takes any free port, on loopback; a backlog of 1 is enough for the one login
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The game connects to the host and port in these properties, here the socket above.
        System.setProperty("Game-Server-Host", "127.0.0.1");
        System.setProperty("Game-Server-Port", String.valueOf(server.getLocalPort()));
        try {
            GameHost.type("alice");
            GameHost.key(DOWN);
            GameHost.type("pw");
            GameHost.key(FIRE); // on to the login button
            GameHost.key(FIRE); // log in
            // The timeouts make the test fail rather than hang when no login arrives.
            server.setSoTimeout(5000);
            Socket client = server.accept();
            client.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(client.getInputStream());
            assertEquals("login command", 1, in.readByte());
            // Each writeUTF string is a 2-byte length and then its bytes: 2 + 5 for "alice" and 2
            // + 2 for "pw", 11 in all.
            assertEquals("body length", 2 + 5 + 2 + 2, in.readInt());
            assertEquals("alice", in.readUTF());
            assertEquals("pw", in.readUTF());
            client.close();
        } finally {
            server.close();
        }
    }

    @Test
    public void digitKeysStepThroughTheirLettersAndDeleteTakesTheLastOne() throws Exception {
        // Repeated presses of one key replace the character in place, so three presses still leave
        // one letter.
        GameHost.type("a222"); // '2', then 'a', then 'b' in the same place
        assertEquals("ab", form.userField.getValue());
        GameHost.key(SOFT_RIGHT); // the Delete command
        assertEquals("a", form.userField.getValue());
    }

    @Test
    public void loginWithoutPasswordAsksForItInsteadOfSending() throws Exception {
        GameHost.type("bob");
        GameHost.key(SOFT_LEFT); // the Log in command
        assertNotNull("no message", Game.alert);
        assertEquals(Strings.loginMissing, Game.alert.lines[0]);
        // Focus indexes: 0 the user field, 1 the password, 2 the login button.
        assertEquals("focus on the password", 1, form.selected);
        GameHost.key(FIRE); // OK closes the message; the form keeps the focus
        assertEquals(null, Game.alert);
        assertEquals(1, form.selected);
    }

    @Test
    public void savedLoginIsFilledInOnTheNextStartAndADeletedOneIsNot() throws Exception {
        Hud.saveLogin("carol", "secret");
        LoginForm next = restart();
        assertEquals("carol", next.userField.getValue());
        assertEquals("secret", next.passwordField.getValue());
        assertEquals("focus on the login button", 2, next.selected);

        // With the login record gone, the password comes back empty while the user still comes
        // back.
        GameMidlet.deleteRecord(Hud.LOGIN_RECORD);
        next = restart();
        assertEquals("the last user stays", "carol", next.userField.getValue());
        assertEquals("", next.passwordField.getValue());
        assertEquals("focus on the password", 1, next.selected);
    }

    @Test
    public void aPasswordThatWorkedReplacesTheSavedOneOfThatUserOnly() throws Exception {
        Hud.saveLogin("dave", "old");
        // Updating with the saved user's name replaces that user's password.
        Hud.update("dave", "new");
        restart();
        assertEquals("new", Hud.lastPassword);

        // Another user's update must not carry dave's password over; the second call checks that a
        // repeat keeps it that way.
        Hud.update("erin", "other");
        Hud.update("erin", "other"); // erin plays again before the next start
        restart();
        assertEquals("erin", Hud.lastUser);
        assertEquals("dave's password is not erin's", "", Hud.lastPassword);
    }

    /**
     * What the game's start does with the record store: reads the settings and the last login,
     * then the login form's loading fills them in.
     */
    private static LoginForm restart() throws InterruptedException {
        // The settings are read before the form loads, because the load fills in what they read.
        Hud.cinitclone();
        Hud.openSettings();
        final LoginForm next = new LoginForm();
        next.load();
        assertTrue("the form did not finish loading", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return !next.loading;
            }
        }, 5000));
        return next;
    }
}
