package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Display2;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A lair (map type 1): a hero who falls there is offered no respawn request but the revive
 * button, which asks to confirm and then tells the server (39); on the touch screen that button
 * is the centre key.
 */
public class LairMapTest {
    private static MapServer server;

    @BeforeClass
    public static void enterLair() throws Exception {
        server = MapServer.enterMap();
        // Map type 1 makes this a lair. The hero is placed after the map change.
        GameHost.send(-5, MapServer.mapInfo(3, 1));
        server.placeHero(240, 240);
    }

    @Test
    public void aFallenHerosCentreKeyConfirmsAndTellsTheServer() throws Exception {
        // a monster (9) fells the hero (7: killer id, kind, victim id, kind, rank)
        GameHost.send(7, MapServer.hex("00 09 01 00 01 00 00 00"));
        // a tap turns the touch screen on; the fallen hero's button takes the centre key
        GameHost.tap(Display2.centerX, Display2.screenHeight / 3);
        assertTrue("the revive button is not the centre key", GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.playScreen.centerCommand == Game.playScreen.confirmButton;
            }
        }, 5000));
        // A painted frame gives the button its posX and posY before the tap.
        ScreenLoopTest.paintFrame();
        final Button revive = Game.playScreen.centerCommand;
        assertTrue("the revive button is hidden", revive.visible);

        server.clear();
        GameHost.tap(revive.posX, revive.posY);
        // The tap only opens a box asking to confirm. Nothing is sent yet.
        assertNotNull("no box asks to confirm", Game.dialog);
        // Painted again, so the box's buttons have positions to tap.
        ScreenLoopTest.paintFrame();
        final Button ok = (Button) Game.dialog.buttons.get(0);
        GameHost.tap(ok.posX, ok.posY);
        final DataInputStream confirm = server.await(39, 3000);
        assertNotNull("the confirmed revive never reached the server", confirm);
        // The confirmed revive sends command 39 with a single 0 byte.
        assertEquals(0, confirm.readByte());
    }
}
