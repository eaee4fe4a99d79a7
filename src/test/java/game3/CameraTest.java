package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Display2;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The view over the map (BaseScreen.view, a Camera): it follows the hero the server places, and
 * stops at the map's edges.
 */
public class CameraTest {
    private static MapServer server;

    @BeforeClass
    public static void enter() throws Exception {
        server = MapServer.enterMap();
    }

    @Test
    public void theViewFollowsTheHeroAndStopsAtTheMapEdges() throws Exception {
        final Camera view = BaseScreen.view;
        final int mapWidth = MapServer.WIDE * Audio.tileSize;
        final int mapHeight = MapServer.HIGH * Audio.tileSize;
        // maxX and maxY are the farthest the view's corner may go: map size less screen size.
        assertEquals(mapWidth - Display2.screenWidth, view.maxX);
        assertEquals(mapHeight - Display2.screenHeight, view.maxY);
        // In the middle: the hero half a screen from the left and two thirds down, as far as
        // the top edge lets the view go.
        server.placeHero(480, 300);
        // With the hero at x 480 the view's left edge sits half a screen before it; y settles at 0
        // because the top edge stops it.
        assertTrue("the view does not follow the hero: " + view.x + ", " + view.y,
                settlesAt(view, 480 - Display2.screenWidth / 2, 0));
        // At the bottom right corner the view stops at the map's far edges.
        server.placeHero(mapWidth - 40, mapHeight - 40);
        assertTrue("the view leaves the map: " + view.x + ", " + view.y, settlesAt(view, view.maxX, view.maxY));
        server.placeHero(40, 40);
        assertTrue("the view leaves the map: " + view.x + ", " + view.y, settlesAt(view, 0, 0));
    }

    @Test
    public void followKeepsTheTargetInTheMapUnlessFree() {
        final Camera view = new Camera();
        // 100 px wider than the screen gives maxX 100. Half a screen high would make maxY
        // negative, so it is held at 0.
        view.setBounds(Display2.screenWidth + 100, Display2.screenHeight / 2);
        // A map lower than the screen leaves no room to scroll down.
        assertEquals(100, view.maxX);
        assertEquals(0, view.maxY);
        // Targets past the bounds are clamped: 150 to maxX 100, 30 to maxY 0.
        view.follow(150, 30);
        assertEquals(100, view.targetX);
        assertEquals(0, view.targetY);
        // Negative targets are clamped to 0.
        view.follow(-20, -5);
        assertEquals(0, view.targetX);
        assertEquals(0, view.targetY);
        // With free set, the target is kept as given, outside the map.
        view.follow(150, -5, true);
        assertEquals(150, view.targetX);
        assertEquals(-5, view.targetY);
    }

    @Test
    public void updateEasesInAndStopsOnTheTarget() {
        final Camera view = new Camera();
        view.setBounds(Display2.screenWidth + 100, Display2.screenHeight + 100);
        view.follow(80, 3);
        view.update();
        // A quarter of the way, and at least one pixel.
        assertEquals(20, view.x);
        // 3 / 4 rounds to 0, so the one-pixel minimum moves y to 1.
        assertEquals(1, view.y);
        // 40 more steps are ample to close the 60 and 2 px left; the view then stays on the
        // target, never past it.
        for (int i = 0; i < 40; ++i) {
            view.update();
        }
        assertEquals(80, view.x);
        assertEquals(3, view.y);
    }

    private static boolean settlesAt(final Camera view, final int x, final int y) throws InterruptedException {
        // The view eases over frames, so its final spot is waited for, up to 4 s.
        return GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return view.x == x && view.y == y;
            }
        }, 4000);
    }
}
