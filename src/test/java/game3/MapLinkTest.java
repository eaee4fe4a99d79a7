package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A map change through a link of the map table (command -11, table 9): PacketHandler.onMapInfo
 * parks the new map while the hero rides through the link (Monster2.enterState), and the parked
 * map loads once the ride is over (Hero.finish -> PacketHandler.loadPending).
 */
public class MapLinkTest {
    @BeforeClass
    public static void enter() throws Exception {
        MapServer.enterMap();
    }

    @Test
    public void theHeroRidesThroughTheLinkThenTheParkedMapLoads() throws Exception {
        final Hero hero = World.session;
        final int from = Game.map.mapId;
        // A link to map 2, ride state 1 (stored plus one); the hero's boat lies at 300, 240.
        GameHost.send(-11, links(from, 2, 2));
        // The ride has to be known before the map info comes, so that the map is parked.
        GameHost.send(-56, MapServer.hex("01 00 01 01 2c 00 f0 00"));
        GameHost.send(-5, MapServer.mapInfo(2, 0));
        assertEquals("the map is parked while the hero rides", from, Game.map.mapId);
        assertEquals(1, hero.vehicleState);
        // Up to 15000 ms, because the map only loads once the ride is over.
        assertTrue("the parked map never loaded", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.map.mapId == 2;
            }
        }, 15000));
        // The ride state is back to 0 once the ride has ended.
        assertEquals(0, hero.vehicleState);
        assertEquals("Harbor Village", BarDraw.mapName);
    }

    @Test
    public void aLinkWithoutARideLoadsTheMapAtOnce() throws Exception {
        // The link starts from whichever map is current, so it does not depend on the order of the
        // tests.
        final int from = Game.map.mapId;
        // A stored 1 is ride state 0, no ride at all, so the map info below loads at once.
        GameHost.send(-11, links(from, 3, 1));
        GameHost.send(-5, MapServer.mapInfo(3, 0));
        assertEquals(3, Game.map.mapId);
        assertEquals("Harbor Village", BarDraw.mapName);
    }

    /** Table 9: one link row (from, to, ride state + 1, x, y), no entry points. */
    private static byte[] links(final int from, final int to, final int ride) throws Exception {
        // Table number 9 and one row first; the trailing 0 is the count of entry points.
        return MapServer.body((byte) 9, (byte) 1, (short) from, (short) to, (short) ride, (short) 300, (short) 240, (byte) 0);
    }
}
