package game3;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts the game in the host without a window, once per test VM, with the game's classes loaded
 * by the test's own class loader so a test reads and drives the running game's state. Keys and
 * taps go in through the host's display, the way the phone's keys reach the canvas.
 */
public final class GameHost {
    private static boolean started;

    public interface Condition {
        boolean holds();
    }

    private GameHost() {
    }

    /** Starts the game (its first screen is up when this returns). */
    public static synchronized void start() throws InterruptedException {
        if (!started) {
            started = true;
            Thread host = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                            "--resizableDevice", "320", "480", "game3.com.silvershield.onepiece.GameMidlet"});
                }
            };
            host.setDaemon(true);
            host.start();
        }
        waitFor(new Condition() {
            public boolean holds() {
                return Game.currentScreen != null;
            }
        }, 15000);
    }

    /** Waits until the condition holds; false when it still does not after the time. */
    public static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Presses and releases the key, then lets the game run two frames. */
    public static void key(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        frames(2);
        display.keyReleased(keyCode);
        frames(1);
    }

    /** Types the text as the keyboard's character keys. */
    public static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); ++i) {
            key(text.charAt(i));
        }
    }

    /** Taps the screen at x, y. */
    public static void tap(int x, int y) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        frames(2);
        display.pointerReleased(x, y);
        frames(1);
    }

    /** Lets the game's loop run n more frames. */
    public static void frames(int n) throws InterruptedException {
        final int until = Game.tick + n;
        waitFor(new Condition() {
            public boolean holds() {
                return Game.tick >= until;
            }
        }, 5000);
    }

    /** The colours of the display's pixels, row by row. */
    public static int[] pixels() {
        return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getData();
    }
}
