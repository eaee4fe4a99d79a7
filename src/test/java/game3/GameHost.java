package game3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
    /**
     * Read and set only inside the synchronized start(), so a test VM starts one host thread at
     * most.
     */
    private static boolean started;
    /** What the game writes to the test's server and the way back to the game (see serve()). */
    public static DataInputStream fromGame;
    public static DataOutputStream toGame;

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
                    // "system" loads the game with the test's class loader, so the test and the
                    // game share the same statics. "memory" keeps the record store in memory only.
                    // The screen is 320 by 480.
                    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                            "--resizableDevice", "320", "480", "game3.com.silvershield.onepiece.GameMidlet"});
                }
            };
            // Daemon, so the VM can exit when the tests end even though the host thread never
            // returns.
            host.setDaemon(true);
            host.start();
        }
        // Runs on every call, not only the first. The result is ignored, so a game that is not up
        // after 15 s returns without error.
        waitFor(new Condition() {
            public boolean holds() {
                return Game.currentScreen != null;
            }
        }, 15000);
    }

    /** Waits until the condition holds; false when it still does not after the time. */
    public static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        // The condition is always checked at least once and then polled every 20 ms. A timeout can
        // overrun by up to one poll.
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
        // The key stays down for two frames, so a loop that polls key state sees it pressed before
        // it is released.
        frames(2);
        display.keyReleased(keyCode);
        frames(1);
    }

    /** Holds the key down for n frames, then lets it go and lets one more frame run. */
    public static void hold(int keyCode, int n) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        frames(n);
        display.keyReleased(keyCode);
        frames(1);
    }

    /** Types the text as the keyboard's character keys. */
    public static void type(String text) throws InterruptedException {
        for (int i = 0; i < text.length(); ++i) {
            // Each char is used as the key code.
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
        // Counts on Game.tick advancing once per frame. If the loop stalls, this returns after 5 s
        // without error.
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

    /**
     * Opens a server on 127.0.0.1 (a free port), names it in the game's settings and connects the
     * game's Network to it; fromGame then reads what the game sends.
     */
    public static void serve() throws Exception {
        // Port 0 takes any free port. The backlog of 1 and the loopback address admit only the
        // game's one connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Set before connect() so that the game dials this port.
        System.setProperty(Network.HOST_SETTING, "127.0.0.1");
        System.setProperty(Network.PORT_SETTING, String.valueOf(server.getLocalPort()));
        if (!Network.getInstance().connect()) {
            throw new IllegalStateException("the game did not connect");
        }
        Socket socket = server.accept();
        socket.setSoTimeout(10000); // a message that never comes fails the test
        // Closed after the single accept, so each call to serve() opens a new listening socket.
        server.close();
        fromGame = new DataInputStream(socket.getInputStream());
        toGame = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * Writes one message to the game (command, body length, body) and waits until the game's
     * loop has handed it to NetworkHandler.dispatch and finished that frame.
     */
    public static void send(int command, byte[] body) throws Exception {
        // Raised before the message is written. The game clearing it is taken as the sign the
        // message was read, and the extra frame lets dispatch's frame finish. After 5 s the call
        // goes on regardless.
        World.pingSent = true;
        toGame.writeByte(command);
        toGame.writeInt(body.length);
        toGame.write(body);
        toGame.flush();
        waitFor(new Condition() {
            public boolean holds() {
                return !World.pingSent;
            }
        }, 5000);
        frames(1);
    }
}
