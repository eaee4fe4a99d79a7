package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A text or number that rises over the map for a moment and disappears (damage, healing, gold),
 * drawn with the font of its style, or with the frames of a glyph animation when one is given.
 */
public final class FloatingText extends Sprite {
    // Set when the hero's items or worn parts change.
    public static boolean dirty;
    // style: 0 damage, 1 healing, 2 critical, 3 change of hp or mp, 5 hit, 10 big hit
    private final byte style;
    private final String text;
    private final Animation glyphs;
    private int age;
    // Frames to wait before rising and showing.
    private int delay;

    static { Static.regClass(142); cinitclone(); }

    public static void cinitclone() {
        FloatingText.dirty = false;
    }

    public FloatingText(final String text, final int x, final int y, final byte style) {
        // No glyph animation and no delay: shown from the first frame.
        this(text, x, y, style, null, 0);
    }

    public FloatingText(final String text, final int x, final int y, final byte style, final Animation glyphs, final int delay) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.style = style;
        this.glyphs = glyphs;
        this.delay = delay;
    }

    public FloatingText(final int value, final int x, final int y, final byte style) {
        this.text = String.valueOf(value);
        this.x = x;
        this.y = y;
        this.style = style;
        // Numbers start with no delay and are drawn with a font.
        this.glyphs = null;
    }

    /**
     * A text at a point of the screen rather than of the map: it is placed where the view is now.
     */
    public static void add(final String text, final int x, final int y, final byte style, final Animation glyphs, final int delay) {
        // Screen to map: with the view at x 300, a text at screen x 20 is placed at map x 320.
        World.addFloatingText(text, x + BaseScreen.view.x, y + BaseScreen.view.y, style, glyphs, delay);
    }

    /**
     * Rises two pixels a frame for the first 10 frames, then one; big hits live 30 frames, the
     * rest 20.
     */
    public final void update() {
        if (this.delay > 0) {
            --this.delay;
            // A delayed text neither ages nor moves, so its life starts after the delay.
            return;
        }
        ++this.age;
        // Age counts up before the test, so ages 1..9 rise 2 and the rest 1: 29 pixels over 20
        // frames, 39 over 30.
        this.y -= (this.age < 10) ? 2 : 1;
        if (this.age >= ((this.style == 10) ? 30 : 20)) {
            this.finished = true;
        }
    }

    public final void paint(final Canvas canvas) {
        if (this.delay > 0) {
            return;
        }
        if (this.glyphs != null) {
            // One glyph frame a character: digits 0-9 are frames 0-9, '-' 10 and '+' 11.
            final int w = this.glyphs.width;
            // Centred on x: "-15" with glyphs 8 wide is 24 wide and starts 12 to the left.
            int gx = this.x - this.text.length() * w / 2;
            for (int i = 0; i < this.text.length(); ++i) {
                final char c = this.text.charAt(i);
                // Any character other than a digit or '-' draws frame 11.
                final int frame = (c >= '0' && c <= '9') ? (c - '0') : ((c == '-') ? 10 : 11);
                this.glyphs.draw(frame, gx, this.y, 0, 20, canvas);
                gx += w;
            }
            return;
        }
        Fonts font = Fonts.small;
        if (this.style == 10 || this.style == 2) {
            font = Fonts.title;
        }
        else if (this.style == 1 || this.style == 3 && this.text.startsWith("+")) {
            font = Fonts.labelFont;
        }
        font.drawString(canvas, this.text, this.x, this.y, 2);
    }
}
