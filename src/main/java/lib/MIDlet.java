package lib;

/**
 * The runner's MIDlet: the class that the game's MIDlet extends, so that the host (or the runner
 * that shares one VM between several copies of the game) starts it as a plain
 * javax.microedition.midlet.MIDlet.
 */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
