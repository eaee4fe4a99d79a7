package game3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The map's left soft key ("Menu", World's case 6) opens the game menu over the map, as the
 * menu's number keys do, and tells the server; the menu's Back returns to the map.
 */
public class MapMenuKeyTest {
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    @Test
    public void theLeftSoftKeyOpensTheGameMenu() throws Exception {
        MapServer server = MapServer.enterMap();
        GameHost.frames(2);
        server.clear();
        GameHost.key(SOFT_LEFT);
        assertSame("Menu did not open the game menu", Game.menuScreen, Game.currentScreen);
        assertNotNull("the menu shows no page", Game.menuScreen.content);
        assertNotNull("the server was not told", server.await(44, 3000));
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.playScreen, Game.currentScreen);
    }
}
