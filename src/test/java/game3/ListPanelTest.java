package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import game3.com.silvershield.onepiece.EntityList;

import org.junit.Test;

/**
 * A list panel (Panel, the base of the friends, party and trade lists): the arrow keys move the
 * selected row, fire opens the row's actions in Game's dialog, and its Remove drops the entry.
 */
public class ListPanelTest {
    /**
     * Negative key codes as the canvas reports them; the names are the keys each test means.
     */
    private static final int RIGHT = -4;
    private static final int DOWN = -2;
    private static final int FIRE = -5;

    @Test
    public void keysSelectARowAndItsRemoveActionDropsIt() throws Exception {
        GameHost.start();
        GameHost.key(-1); // a key was used: the panel starts with its first row selected
        EntityList entries = new EntityList();
        String[] names = {"ann", "ben", "cid"};
        for (int i = 0; i < names.length; ++i) {
            Message m = new Message(i + 1);
            m.name = names[i];
            entries.add(m);
        }
        Panel panel = new Panel((byte) 0, entries, "Friends", 200, 180);
        panel.open(new ScreenLoopTest.Recorder());
        GameHost.frames(2);

        GameHost.key(DOWN);
        GameHost.key(FIRE); // the Select button
        assertNotNull("no actions shown", Game.dialog);
        assertEquals("ben", Game.dialog.lines[0]);
        // Two RIGHT steps go from the dialog's first button to its third, Remove.
        GameHost.key(RIGHT);
        GameHost.key(RIGHT);
        GameHost.key(FIRE); // Remove
        assertNull(Game.dialog);
        // Removing ben keeps the other two entries in their order.
        assertEquals(2, entries.size());
        assertEquals("ann", ((Message) entries.get(0)).name);
        assertEquals("cid", ((Message) entries.get(1)).name);
    }
}
