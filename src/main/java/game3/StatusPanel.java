package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * One of the player's timed abilities (a perk the server grants): its box on the right edge of
 * the play screen shows its name and two bars, value over its starting value and limit over its
 * starting limit. While it runs (state 1) its time counts down and a ring marks the player on the
 * map; state 3 means it is over.
 */
public final class StatusPanel {
    public static final byte RUNNING = 1;
    public static final byte OVER = 3;

    public byte id;
    public String title;
    public int state;
    public int initialValue;
    public int initialLimit;
    public int currentValue;
    public int currentLimit;
    /** Milliseconds left while it runs. */
    public int remaining;
    /** The top of its box on the screen, sliding to its row. */
    public int y;
    public int width;
    private long lastTime;

    public StatusPanel(byte id) {
        this.id = id;
        // An id outside perkNames gets an empty title rather than an exception.
        this.title = id >= 0 && id < Strings.perkNames.length ? Strings.perkNames[id] : "";
        // The box is the title width plus 24, but never narrower than 56.
        this.width = Fonts.normal.stringWidth(this.title) + 24;
        if (this.width < 56) {
            this.width = 56;
        }
        // The box starts above the screen so that it slides down into its row.
        this.y = -30;
        this.lastTime = Game.time;
    }

    public final void setState(byte state) {
        this.state = state;
        if (state == OVER) {
            this.remaining = 0;
        }
        // Resetting lastTime means time from before the state change is never counted against
        // remaining.
        this.lastTime = Game.time;
    }

    /**
     * The box slides to its row (one per ability, in list order) and the time runs down.
     */
    public final void update() {
        int row = World.hud.indexOf(this);
        // A panel not in the hud list takes row 0.
        int targetY = Game.panelTop + 30 + (row < 0 ? 0 : row) * 32;
        int diff = targetY - this.y;
        if (diff != 0) {
            // The box moves a third of the gap each update and jumps the rest once the gap is
            // under 3. A gap of 30 goes 10, then 6, then 4, and so on.
            int step = diff / 3;
            this.y += step != 0 ? step : diff;
        }
        if (this.state == RUNNING) {
            // Elapsed milliseconds are subtracted. At 0 or below the panel turns OVER, and
            // remaining is set to 0.
            this.remaining -= (int)(Game.time - this.lastTime);
            if (this.remaining <= 0) {
                setState(OVER);
            }
        }
        this.lastTime = Game.time;
    }

    /**
     * While it runs, a ring under the player that shrinks as the time runs out.
     */
    public final void paint(Canvas g, int viewX) {
        if (this.state != RUNNING || World.session == null) {
            return;
        }
        // The size runs 16 to 23 and repeats every 8 seconds of remaining: 9500 ms gives 9 % 8 =
        // 1, so size 17.
        int size = 16 + (this.remaining / 1000) % 8;
        g.setColor(0x80c0ff);
        // The ellipse is twice as wide as tall and centred on the player's screen position.
        g.graphics.drawArc(World.session.x - viewX - size, World.session.y - BaseScreen.view.y - size / 2, size * 2, size, 0, 360);
    }
}
