package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The bag counts what the hero holds: the number the server sends with each potion (-15), not
 * the potion table's, and a potion that leaves the bag is spent for whoever still holds it.
 */
public class BagCountTest {
    @Test
    public void theBagShowsHowManyOfEachPotionTheHeroHolds() throws Exception {
        final MapServer server = MapServer.enterMap();
        server.send(-11, MapServer.potions());
        // three of them in the bag
        server.send(-15, MapServer.hex("00 04 01 00 03 00 03"));
        // The bag fills only once the client has handled the message, so the test polls for it, up
        // to 3 s, rather than looking at once.
        assertTrue("no potion in the bag", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Hero.carried.size() == 1;
            }
        }, 3000));
        // The same Item is kept past its removal: once it leaves the bag its count must read 0,
        // not stay at 3.
        final Item held = (Item) Hero.carried.get(0);
        assertEquals("the bag does not count what the hero holds", 3, held.count);

        server.send(-15, MapServer.hex("02 04 00 03"));
        assertTrue("the potion is still in the bag", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Hero.carried.size() == 0;
            }
        }, 3000));
        assertEquals("the potion that left is not spent", 0, held.count);
    }
}
