package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The hero on the map: the direction keys walk it (Hero.handleKeys, Hero.update), the cells stop
 * it, a path leads it round a wall, and its position goes to the server (Network.sendMove).
 */
public class HeroWalkTest {
    // The host's key codes of the arrow keys.
    private static final int LEFT = -3;
    private static final int RIGHT = -4;
    private static final int UP = -1;

    private static MapServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    @Before
    public void placeHero() throws Exception {
        // Each test starts at 240, 240 (column 10, row 10), so one test's walk does not move the
        // next test's start.
        server.placeHero(240, 240);
    }

    @Test
    public void directionKeyWalksTheHeroAndItsPositionGoesToTheServer() throws Exception {
        final Hero hero = World.session;
        GameHost.hold(RIGHT, 6);
        final int x = hero.x;
        assertTrue("the hero did not walk right", x > 240);
        // Every step is moveSpeed long, so the distance walked is a whole number of steps.
        assertEquals("a walk step is the hero's speed", 0, (x - 240) % hero.moveSpeed);
        assertEquals(240, hero.y);
        assertEquals("faces right", 2, hero.direction);
        // Standing still, the hero sends where it stopped: move (4), short x, short y.
        boolean sent = false;
        // Earlier move messages may carry positions from partway through the walk, so reading goes
        // on until one matches or 3 s pass.
        for (DataInputStream move; !sent && (move = server.await(4, 3000)) != null;) {
            // & rather than &&, so both shorts are always read and the stream stays aligned for
            // the next message.
            sent = move.readShort() == x & move.readShort() == 240;
        }
        assertTrue("the position did not reach the server", sent);
    }

    @Test
    public void theDirectionPressedLastWins() throws Exception {
        final Hero hero = World.session;
        final DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(RIGHT);
        GameHost.frames(3);
        // UP comes after RIGHT while RIGHT is still held. Between the two readings x must stay put
        // and y must fall.
        keys.keyPressed(UP);
        GameHost.frames(2);
        final int x = hero.x;
        final int y = hero.y;
        GameHost.frames(3);
        final int upX = hero.x;
        final int upY = hero.y;
        keys.keyReleased(UP);
        // Both keys are let go, so the next test starts with no key held.
        keys.keyReleased(RIGHT);
        GameHost.frames(1);
        assertTrue(x > 240);
        assertEquals("still walks right with up held after it", x, upX);
        assertTrue("does not walk up", upY < y);
    }

    @Test
    public void aWallCellStopsTheHero() throws Exception {
        final Hero hero = World.session;
        GameHost.hold(LEFT, 40);
        // Column 0 is the wall: the hero stops within a step of it, on open ground, in its row.
        assertTrue("walked into the wall: " + hero.x, hero.x >= Audio.tileSize);
        assertTrue("did not reach the wall: " + hero.x, hero.x < Audio.tileSize + hero.moveSpeed);
        assertEquals(240, hero.y);
    }

    @Test
    public void aPathLeadsTheHeroToTheNextCellAndRoundAWall() throws Exception {
        final Hero hero = World.session;
        final int t = Audio.tileSize;
        // The cell right of the hero's own (column 10, row 10).
        hero.setTarget(11 * t, 10 * t);
        assertTrue("did not reach the next cell: " + hero.x + ", " + hero.y, arrives(hero, 11 * t + t / 2, 10 * t + t / 2));
        // Column 13, row 12 lies past the wall below (column 12 from row 11 down).
        hero.setTarget(13 * t, 12 * t);
        assertTrue("did not go round the wall: " + hero.x + ", " + hero.y, arrives(hero, 13 * t + t / 2, 12 * t + t / 2));
    }

    /** Waits for the hero to stand at x, y; false when it does not, or when it crosses a wall cell. */
    private static boolean arrives(final Hero hero, final int x, final int y) throws InterruptedException {
        final boolean[] crossed = new boolean[1];
        final boolean there = GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                // Or-ed on every poll, so passing through a blocked cell fails even when the hero
                // ends in the right place.
                crossed[0] |= Audio.isBlocked(Game.map.tileAt(hero.x, hero.y));
                return hero.x == x && hero.y == y;
            }
        }, 4000);
        assertFalse("walked through a wall", crossed[0]);
        return there;
    }

    @Test
    public void thePointerHeldOnThePadWalksTheHeroUntilItLetsGo() throws Exception {
        final Hero hero = World.session;
        final DisplayAccess screen = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Pressed one unit left of BarDraw.x, BarDraw.y, which walks the hero left.
        screen.pointerPressed(BarDraw.x - BarDraw.unit, BarDraw.y);
        GameHost.frames(8);
        screen.pointerReleased(BarDraw.x - BarDraw.unit, BarDraw.y);
        // The first eight frames after release let the walk stop. x must then stay the same over
        // eight more frames.
        GameHost.frames(8);
        final int x = hero.x;
        assertTrue("the pad did not walk the hero left", x < 240);
        GameHost.frames(8);
        assertEquals("the hero walked on after the pointer let go", x, hero.x);
    }
}
