package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A number shown on screen (gold, gems, points, energy, clan money). The shown number runs
 * towards a new value over a few frames, so a change can be seen.
 */
public final class Counter {
    public int value;
    public int shown;

    /**
     * Only sets the target. The shown number catches up in draw(), so a counter that is not drawn
     * stays behind.
     */
    public final void setValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Draws the shown number at (x, y) with anchor 0 left, 1 right, 2 centre, stepping it a
     * quarter of the way (at least 1) towards the value.
     */
    public final void draw(Canvas canvas, int x, int y, int anchor) {
        int diff = this.value - this.shown;
        if (diff != 0) {
            // Integer steps: a gap of 100 moves 25, then 18, then 14. Below 4 it moves by 1, so
            // shown always lands exactly on value.
            int step = diff / 4;
            if (step == 0) {
                step = diff > 0 ? 1 : -1;
            }
            this.shown += step;
        }
        Fonts.main.drawString(canvas, String.valueOf(this.shown), x, y, anchor);
    }
}
