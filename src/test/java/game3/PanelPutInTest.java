package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * An item of the bag put into the upgrade panel the server opened (-48): the panel's fire key
 * opens the bag, the item's menu offers the panel's Put in, the panel sends it (30 action 9) and
 * shows the server's answer in its cell; its Confirm then sends the upgrade (30 action 12).
 */
public class PanelPutInTest {
    private static final int FIRE = -5;
    private static final int SOFT_RIGHT = -7;

    @Test
    public void aGearOfTheBagGoesIntoTheUpgradePanel() throws Exception {
        MapServer server = MapServer.enterMap();
        GameHost.key(-1); // a key was used
        server.send(-15, MapServer.gear("00 03 01", 7, "Cutlass")); // the bag's gear: one piece
        server.send(-48, new byte[] { 7 });
        assertTrue("the panel did not open", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return ListPanel.instance != null && Game.currentScreen == ListPanel.instance;
            }
        }, 5000));
        ListPanel panel = ListPanel.instance;
        GameHost.frames(3);

        server.clear();
        GameHost.key(FIRE); // Put in: the bag
        assertTrue("the bag did not open", Game.currentScreen instanceof TabWindow);
        GameHost.key(FIRE); // the cutlass's menu
        assertNotNull("the item has no menu", Game.dialog);
        GameHost.key(FIRE); // its Put in
        DataInputStream put = server.await(30, 5000);
        assertNotNull("nothing was sent", put);
        assertEquals(5, put.readByte());
        assertEquals(9, put.readByte());
        assertEquals(7, put.readShort());
        assertEquals(3, put.readByte());
        assertSame("not back at the panel", panel, Game.currentScreen);

        server.send(-48, new byte[] { 4, 0, 7 });
        assertTrue("the cell stays empty", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return ListPanel.slots[0] != null && ListPanel.slots[0].id == 7;
            }
        }, 5000));
        GameHost.key(SOFT_RIGHT); // Confirm
        DataInputStream submit = server.await(30, 5000);
        assertNotNull("the upgrade was not asked for", submit);
        assertEquals(5, submit.readByte());
        assertEquals(12, submit.readByte());
    }
}
