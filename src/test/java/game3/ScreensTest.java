package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Screens the server's messages open or close: the zones of a map (-33) open in the box screen
 * the game keeps (Game.weather); the trade room (-51) is left for the map when the hero is hit
 * by an action that takes it out (-20, action 1).
 */
public class ScreensTest {
    /**
     * The right soft key closes the zones' screen back to the map.
     */
    private static final int SOFT_RIGHT = -7;

    @BeforeClass
    public static void enterMap() throws Exception {
        MapServer.enterMap();
    }

    @Test
    public void theZonesOfTheMapOpenTheirScreen() throws Exception {
        GameHost.send(-33, MapServer.hex("01 00 0a 00 00 02 00 00 00 01 00 00 00"));
        // The -33 message must open the screen by itself, with no frames waited for.
        assertSame("the zones did not open their screen", Game.weather, Game.currentScreen);
        assertEquals(1, Game.weather.mode);
        assertEquals(10, Game.weather.data.length);
        assertEquals(2, Game.weather.data[2]);
        GameHost.key(SOFT_RIGHT);
        assertSame(Game.playScreen, Game.currentScreen);
    }

    @Test
    public void anActionOnTheHeroTakesItOutOfTheTradeRoom() throws Exception {
        GameHost.send(-51, MapServer.hex("00 00 00 04 5a 6f 72 6f"));
        assertSame("the trade room did not open", RoomState.instance, Game.currentScreen);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The -20 body names action 1 and the hero's own id. That pairing is what should take the
        // hero out of the trade room.
        out.writeByte(1);
        out.writeShort(World.session.id);
        out.writeByte(0);
        out.writeShort(0);
        GameHost.send(-20, bytes.toByteArray());
        assertSame(Game.playScreen, Game.currentScreen);
    }
}
