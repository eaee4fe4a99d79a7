/*
 * Before each test a fresh Recorder screen from ScreenLoopTest is shown; it records which Game key
 * codes reached it and the id of the button pressed. Each test opens one box through Game's static
 * calls, feeds keys or taps through GameHost, and then checks both the box state kept in Game
 * (alert, dialog, popupMenu, busy) and that the keys the box took never reached the Recorder.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/**
 * Game's boxes over the current screen (a message, a dialog, the pop-up menu) take the keys and
 * taps while they are open, and Game paints them on top.
 */
public class DialogTest {
    private static final int RIGHT = -4;
    private static final int DOWN = -2;
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    private ScreenLoopTest.Recorder screen;

    @Before
    public void showRecorder() throws Exception {
        screen = ScreenLoopTest.recorder();
    }

    @Test
    public void aMessageTakesTheKeysAndIsPaintedOverTheScreenUntilOkClosesIt() throws Exception {
        Game.showMessage("Hello");
        // A centre pixel other than 0x00ff00 shows that the message was drawn on top of what the
        // screen painted there.
        assertTrue("the message is not painted over the screen",
                ScreenLoopTest.pixel(ScreenLoopTest.paintFrame(), Display2.centerX, Display2.centerY) != 0x00ff00);
        // While the message is open, DOWN and FIRE both go to it; only the DOWN sent after it
        // closes reaches the screen.
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        assertNull("OK did not close the message", Game.alert);
        assertFalse("the screen got keys meant for the message", screen.keys[Game.KEY_DOWN] || screen.keys[Game.KEY_FIRE]);
        GameHost.key(DOWN);
        assertTrue(screen.keys[Game.KEY_DOWN]);
    }

    @Test
    public void dialogKeysMoveTheFocusAndFirePressesThatButton() throws Exception {
        EntityList buttons = new EntityList();
        buttons.add(new Button("A", 1, screen));
        buttons.add(new Button("B", 2, screen));
        Game.showDialog("Pick one", buttons, true);
        // RIGHT moves the focus from A to B, so FIRE presses B and the Recorder gets id 2.
        GameHost.key(RIGHT);
        GameHost.key(FIRE);
        assertEquals(2, screen.button);
        assertNotNull("the button's listener closes the dialog, not the dialog", Game.dialog);
        GameHost.key(SOFT_RIGHT);
        assertNull("the right soft key did not leave the dialog", Game.dialog);
        assertFalse(screen.keys[Game.KEY_FIRE] || screen.keys[Game.KEY_SOFT_RIGHT]);
    }

    @Test
    public void aTapOnADialogButtonPressesIt() throws Exception {
        EntityList buttons = new EntityList();
        buttons.add(new Button("A", 1, screen));
        Button b = new Button("B", 2, screen);
        buttons.add(b);
        Game.showDialog("Pick one", buttons, false);
        ScreenLoopTest.paintFrame(); // lays the box out
        // The tap lands at B's laid-out position, so it can only hit B and record id 2.
        GameHost.tap(b.posX, b.posY);
        assertEquals(2, screen.button);
    }

    @Test
    public void aWaitMessageHoldsTheKeysUntilTheNextScreenComes() throws Exception {
        // With false the message has no OK, so it holds the keys and keeps Game busy until another
        // screen is shown.
        Game.showMessage(Strings.waiting, false);
        GameHost.key(FIRE);
        GameHost.key(SOFT_RIGHT);
        assertNotNull("keys closed a wait message", Game.alert);
        assertTrue(Game.busy);
        new ScreenLoopTest.Recorder().show();
        assertNull("the next screen did not end the wait", Game.alert);
        assertFalse(Game.busy);
    }

    @Test
    public void aTimedMessageClosesItself() throws Exception {
        Game.showTimedMessage("Soon gone", true, 1);
        assertNotNull(Game.alert);
        // The message must close by itself; the test waits up to 3 seconds for alert to become
        // null.
        assertTrue("still open after its time", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.alert == null;
            }
        }, 3000));
    }

    @Test
    public void aListTheServerSentSendsTheChosenRowBack() throws Exception {
        // After serve the test reads the game's outgoing messages from GameHost.fromGame.
        GameHost.serve();
        // -58: list id 7, title "Pick", three rows
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeShort(7);
        out.writeUTF("Pick");
        out.writeByte(3);
        out.writeUTF("red");
        out.writeUTF("green");
        out.writeUTF("blue");
        NetworkHandler.getInstance().dispatch(new PacketIn((byte) -58, body.toByteArray()));
        assertNotNull("the list is not shown", Game.dialog);
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        assertNull("choosing did not close the list", Game.dialog);
        // The int is the body length: a short list id and a byte row make 2 + 1 = 3; the row is 1
        // because DOWN moved from red (0) to green.
        assertEquals("dialog reply command", 19, GameHost.fromGame.readByte());
        assertEquals(3, GameHost.fromGame.readInt());
        assertEquals("list id", 7, GameHost.fromGame.readShort());
        assertEquals("row", 1, GameHost.fromGame.readByte());
    }

    @Test
    public void theOpenPopupMenuTakesTheKeysAndClosesWhenARowIsChosen() throws Exception {
        EntityList rows = new EntityList();
        rows.add(new Button("First", 1, screen));
        rows.add(new Button("Second", 2, screen));
        rows.add(new Button("Third", 3, screen));
        // Touch is turned off so the menu is run by keys; DOWN from the first row and FIRE choose
        // Second, id 2.
        Game.touchScreen = false;
        Game.popupMenu.show(rows, 2, "Menu");
        GameHost.key(DOWN);
        GameHost.key(FIRE);
        assertEquals(2, screen.button);
        // Choosing a row both closes the menu and calls the row's listener, and neither key
        // reaches the screen.
        assertFalse("the menu stayed open", Game.popupMenu.visible);
        assertFalse(screen.keys[Game.KEY_DOWN] || screen.keys[Game.KEY_FIRE]);
    }
}
