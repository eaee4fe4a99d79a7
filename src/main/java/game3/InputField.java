package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A one-line text field typed with the phone's keys: a key of a letter keyboard adds its letter,
 * a digit key adds its digit and, pressed again soon, steps through the letters printed on it.
 * The clear key or backspace takes the last character away.
 */
public final class InputField {
    /** The letters on each digit key, the digit first. */
    private static final String[] KEY_LETTERS = {
        "0 ", "1.-_@", "2abc", "3def", "4ghi", "5jkl", "6mno", "7pqrs", "8tuv", "9wxyz"
    };
    /** A second press of the same digit key within this many milliseconds steps its letters. */
    private static final long MULTI_TAP_TIME = 1000L;

    /**
     * Holds the typed characters; the last one is the one a repeated digit press replaces.
     */
    private final StringBuffer text = new StringBuffer();
    public int maxLength;
    /** The text is drawn as stars. */
    public boolean password;
    private int lastKey;
    private int tapIndex;
    private long lastKeyTime;

    public InputField(int maxLength, boolean password) {
        this.maxLength = maxLength;
        this.password = password;
    }

    public final String getValue() {
        return this.text.toString();
    }

    public final void setText(String value) {
        this.text.setLength(0);
        this.text.append(value);
        // Ends any multi-tap run, so the next digit press appends to the new text instead of
        // replacing its last character.
        this.lastKey = 0;
    }

    /**
     * Adds or changes the character for the key code; returns false for a key that is not text.
     */
    public final boolean type(int keyCode) {
        // Both codes erase. Erasing an empty field does nothing, but it still ends a multi-tap
        // run.
        if (keyCode == 8 || keyCode == -8) {
            if (this.text.length() > 0) {
                this.text.setLength(this.text.length() - 1);
            }
            this.lastKey = 0;
            return true;
        }
        if (keyCode >= '0' && keyCode <= '9') {
            String letters = KEY_LETTERS[keyCode - '0'];
            // A press counts as a repeat only for the same key, within MULTI_TAP_TIME, and with a
            // character to replace. For example, "2" pressed three times within a second shows
            // "2", then "a", then "b".
            if (keyCode == this.lastKey && Game.time - this.lastKeyTime < MULTI_TAP_TIME && this.text.length() > 0) {
                // The index wraps back to the digit after the last letter, so "7pqrs" cycles 7, p,
                // q, r, s, 7.
                this.tapIndex = (this.tapIndex + 1) % letters.length();
                this.text.setCharAt(this.text.length() - 1, letters.charAt(this.tapIndex));
            } else if (this.text.length() < this.maxLength) {
                this.tapIndex = 0;
                this.text.append(letters.charAt(0));
            }
            // These are recorded even when a full field took no character.
            this.lastKey = keyCode;
            this.lastKeyTime = Game.time;
            return true;
        }
        // Printable ASCII from a letter keyboard. Digits never reach this test because they were
        // handled above.
        if (keyCode >= 32 && keyCode < 127) {
            if (this.text.length() < this.maxLength) {
                this.text.append((char) keyCode);
            }
            this.lastKey = 0;
            return true;
        }
        return false;
    }

    /**
     * The field as a box at (x, y); the focused one shows a blinking caret.
     */
    public final void paint(Canvas g, int x, int y, int width, int height, boolean focused) {
        g.setColor(focused ? 0xfff2c0 : 0xd8c8a0);
        g.fillRect(x, y, width, height);
        g.setColor(focused ? 0xb05a10 : 0x6b3f16);
        g.drawRect(x, y, width - 1, height - 1);
        String shown = getValue();
        if (this.password) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < shown.length(); ++i) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // Only the end of a text wider than the box is drawn.
        while (shown.length() > 0 && Fonts.plain.stringWidth(shown) > width - 8) {
            shown = shown.substring(1);
        }
        // Centres the text line vertically in the box.
        int textY = y + (height - Fonts.plain.face.getHeight()) / 2;
        Fonts.plain.drawString(g, shown, x + 3, textY, 0);
        // The caret is shown for 5 ticks and then hidden for 5.
        if (focused && Game.tick / 5 % 2 == 0) {
            int caretX = x + 4 + Fonts.plain.stringWidth(shown);
            g.setColor(0x222222);
            g.fillRect(caretX, textY, 1, Fonts.plain.face.getHeight());
        }
    }
}
