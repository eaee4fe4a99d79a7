package lib;

import javax.microedition.lcdui.Displayable;

/**
 * The runner's display: hands each call on to the javax.microedition.lcdui.Display of the MIDlet
 * it was taken for.
 */
public class Display {
    private final javax.microedition.lcdui.Display display;

    private Display(javax.microedition.lcdui.Display display) {
        this.display = display;
    }

    public static Display getDisplay(MIDlet midlet) {
        // Each call makes a new wrapper, but all of them share the MIDlet's one lcdui Display.
        return new Display(javax.microedition.lcdui.Display.getDisplay(midlet));
    }

    public void setCurrent(Displayable next) {
        display.setCurrent(next);
    }
}
