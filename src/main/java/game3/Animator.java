package game3;

import game3.com.silvershield.onepiece.Fonts;

/**
 * Scrolls a text that is wider than its box: it rests at the start, slides until its end shows,
 * rests again and jumps back. running is false when the text fits.
 */
public final class Animator {
    public static final int PAUSE = 20;

    public int width;
    public int offset;
    public boolean running;
    private int overflow;
    private int wait;

    public Animator(int width) {
        this.width = width;
    }

    public final void start(String text, Fonts font) {
        this.offset = 0;
        this.wait = PAUSE;
        // For example, 130 px of text in a 100 px box scrolls 30 px. A null text never scrolls.
        this.overflow = text == null ? 0 : font.stringWidth(text) - this.width;
        this.running = this.overflow > 0;
    }

    public final void update() {
        if (!this.running) {
            return;
        }
        if (this.wait > 0) {
            --this.wait;
            // Only the rest at the end jumps back and rests again. The rest at the start just ends
            // and the slide begins.
            if (this.wait == 0 && this.offset >= this.overflow) {
                this.offset = 0;
                this.wait = PAUSE;
            }
            return;
        }
        // The text moves 2 px an update, so a 30 px overflow takes 15 updates.
        this.offset += 2;
        if (this.offset >= this.overflow) {
            this.offset = this.overflow;
            this.wait = PAUSE;
        }
    }
}
