package game3.com.silvershield.onepiece;

import javax.microedition.rms.RecordStore;

import lib.Display;
import lib.MIDlet;

/**
 * The game's MIDlet: on its first start it makes the game's canvas current and starts the frame
 * loop.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    public static GameCanvas canvas;
    /** Records that hold images from the server begin with this. */
    public static final String IMAGE_RECORD_PREFIX = "img";

    static {
        game3.Static.regClass(40);
        cinitclone();
    }

    public static void cinitclone() {
        instance = null;
        canvas = null;
    }

    protected final void startApp() {
        if (instance != null && instance != this) {
            // Another copy of the game starts in this VM: every registered class's statics start
            // over, which also drops the last copy's canvas: its frame loop stops first.
            canvas.stop();
            new game3.Static().restart();
        }
        // When startApp runs again after a pause, the canvas is already set and nothing new
        // starts. A new canvas comes only on the first start or after a restart has nulled it.
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected final void pauseApp() {
    }

    /**
     * Deletes the saved record of that name; a record that is not there is already gone.
     */
    public static void deleteRecord(String name) {
        try {
            // Any failure is ignored, whether the record is missing or cannot be deleted.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            // no such record
        }
    }

    /**
     * Drops every image saved from the server (records named "img..."), so that they are asked
     * for again.
     */
    public static void resetImages() {
        // MIDP returns null when the suite has no record stores at all.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            // Only names that begin with "img" match.
            if (names[i].startsWith(IMAGE_RECORD_PREFIX)) {
                deleteRecord(names[i]);
            }
        }
    }

    /**
     * The pattern with each "%s" replaced by the next of the values.
     */
    public static String format(String pattern, String[] values) {
        StringBuffer out = new StringBuffer();
        int next = 0;
        int from = 0;
        int at;
        while ((at = pattern.indexOf("%s", from)) >= 0) {
            out.append(pattern.substring(from, at));
            // With more "%s" than values, the extra ones become empty; extra values are ignored.
            // For example, "%s of %s" with {"3", "5"} gives "3 of 5".
            out.append(next < values.length ? values[next++] : "");
            from = at + 2;
        }
        return out.append(pattern.substring(from)).toString();
    }

    /**
     * A text from another player without the control characters the fonts cannot draw; a line
     * break stays.
     */
    public static String filterText(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Every character below a space is dropped, tabs and carriage returns included; only
            // the line break stays.
            if (c >= ' ' || c == '\n') {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * A server text with its written line breaks ("\\n", two characters) made real ones.
     */
    public static String formatText(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // A backslash as the last character, or one not followed by 'n', is kept. For example,
            // a, \, n, b becomes "a", a line break, "b".
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                out.append('\n');
                ++i;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    protected final void destroyApp(boolean unconditional) {
        // The loop ends only after its current frame finishes.
        if (canvas != null) {
            canvas.stop();
        }
    }
}
