/*
 * Checks that Game's loop hands the current screen its keys, updates it, paints it, and passes
 * soft keys, fire and taps to the screen's commands. Each test first shows a fresh Recorder
 * through recorder(), then drives the host with keys, taps and frames and reads back what the
 * Recorder saw. paintFrame and pixel let a test read the painted frame itself.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Keys and taps on the host's canvas reach the current screen through Game's loop, which updates
 * and paints it; soft keys, fire and taps press the screen's commands (Button.press -> onButton).
 */
public class ScreenLoopTest {
    /** A screen that records what the loop hands it. */
    static class Recorder extends BaseScreen {
        /**
         * Flags are ORed in on every frame, so a key held in any frame since the screen was shown
         * stays recorded.
         */
        final boolean[] keys = new boolean[42];
        volatile int updates;
        volatile int paints;
        /**
         * -100 means no command was pressed, so a tap that misses every button leaves it
         * unchanged.
         */
        volatile int button = -100;
        volatile boolean hidden;

        /**
         * The keys are copied before BaseScreen handles them, so the record holds what the loop
         * delivered.
         */
        public void handleKeys() {
            for (int i = 0; i < keys.length; ++i) {
                keys[i] |= Game.keyDown[i];
            }
            super.handleKeys();
        }

        public void update() {
            ++updates;
        }

        public void paint(Canvas g) {
            ++paints;
            // The green fill lets a test read 0x00ff00 from any pixel of the frame to show this
            // screen was painted.
            g.setColor(0x00ff00);
            g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
            super.paint(g);
        }

        public void onButton(int id, int arg) {
            button = id;
        }

        public void onHide() {
            hidden = true;
            super.onHide();
        }
    }

    private Recorder screen;

    @Before
    public void showRecorder() throws Exception {
        screen = recorder();
    }

    /** Starts the game if it is not yet, closes what is open and shows a new Recorder. */
    static Recorder recorder() throws Exception {
        GameHost.start();
        Game.closeAll();
        final Recorder screen = new Recorder();
        screen.show();
        // Two frames let the loop make the new Recorder current before the test sends any input.
        GameHost.frames(2);
        return screen;
    }

    /** The frame as Game paints it. */
    static Image paintFrame() {
        Image im = Image.createImage(Display2.screenWidth, Display2.screenHeight);
        Game.paint(new Canvas(im.getGraphics()));
        return im;
    }

    static int pixel(Image im, int x, int y) {
        int[] rgb = new int[1];
        im.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so 0xff00ff00 compares as 0x00ff00.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void keysReachTheCurrentScreenWhichTheLoopUpdatesAndPaints() throws Exception {
        // Counts are taken before the key, so a rise shows the loop ran at least one frame after
        // it.
        int updates = screen.updates;
        int paints = screen.paints;
        GameHost.key(-2);
        assertTrue("down key not handed on", screen.keys[Game.KEY_DOWN]);
        assertFalse(screen.keys[Game.KEY_UP]);
        assertTrue("not updated", screen.updates > updates);
        assertTrue("the canvas did not paint it", screen.paints > paints);
        assertEquals(0x00ff00, pixel(paintFrame(), 5, 5));
    }

    @Test
    public void softKeysAndFirePressTheScreensCommands() throws Exception {
        screen.leftCommand = new Button("L", 1, screen);
        screen.centerCommand = new Button("C", 2, screen);
        screen.rightCommand = new Button("R", 3, screen);
        // -6, -5 and -7 should press the left, center and right commands, whose ids are 1, 2 and
        // 3.
        GameHost.key(-6);
        assertEquals(1, screen.button);
        GameHost.key(-5);
        assertEquals(2, screen.button);
        GameHost.key(-7);
        assertEquals(3, screen.button);
    }

    @Test
    public void aTapOnATouchCommandPressesIt() throws Exception {
        screen.rightCommand = new Button("R", 3, screen);
        Game.touchScreen = true;
        // Touch buttons get their posX and posY only when painted, so the tap has to come after
        // this.
        paintFrame(); // places the touch buttons
        GameHost.tap(screen.rightCommand.posX, screen.rightCommand.posY);
        assertEquals(3, screen.button);
        // The id is reset so the second tap can only pass if nothing is pressed.
        screen.button = -100;
        GameHost.tap(Display2.centerX, Display2.screenHeight / 3);
        assertEquals("a tap off the buttons pressed one", -100, screen.button);
    }

    @Test
    public void aPanelOpenedOverAScreenClosesBackToIt() throws Exception {
        Panel panel = new Panel((byte) 0, new EntityList(), "Panel", 200, 180);
        // Opening the panel over the Recorder must hide it, and closing the panel must bring it
        // back.
        panel.open(screen);
        GameHost.frames(2);
        assertSame(panel, Game.currentScreen);
        assertTrue("the screen below was not told", screen.hidden);
        GameHost.key(-7); // the panel's Close command
        assertSame(screen, Game.currentScreen);
    }
}
