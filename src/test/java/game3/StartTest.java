package game3;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * The host starts the game's MIDlet without a window, and the game's canvas paints its first
 * screen: the pixels of the host's display are read back.
 */
public class StartTest {
    @Test
    public void hostStartsTheMidletAndItsCanvasPaintsTheFirstScreen() throws Exception {
        // The host runs on its own thread so this one can poll its display. As a daemon thread it
        // does not hold the VM open once the test ends.
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--resizableDevice", "320", "480",
                        "game3.com.silvershield.onepiece.GameMidlet"});
            }
        };
        host.setDaemon(true);
        host.start();
        int colours = 0;
        int corner = 0;
        // Polls every 500 ms for at most 30 rounds (15 s), and stops as soon as three colours
        // show.
        for (int waited = 0; waited < 30 && colours < 3; ++waited) {
            Thread.sleep(500);
            // The device and its display exist only once the host has got far enough, so early
            // rounds are skipped.
            if (DeviceFactory.getDevice() == null || DeviceFactory.getDevice().getDeviceDisplay() == null) {
                continue;
            }
            MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
            int[] pixels = screen.getData();
            HashSet seen = new HashSet();
            for (int i = 0; i < pixels.length; ++i) {
                seen.add(new Integer(pixels[i]));
            }
            colours = seen.size();
            corner = pixels[0];
        }
        // The host clears its display to white; the login screen is drawn over all of it, in
        // more than a background colour.
        assertTrue("the canvas drew nothing", colours >= 3);
        // The alpha byte is masked off, so only the colour is compared with white.
        assertTrue("the screen was not painted over", (corner & 0xffffff) != 0xffffff);
    }
}
