package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;

/**
 * Weather over the map: rain (type 0), snow (1), falling leaves (2), fog (3) or water (4), at a
 * strength of level. Drops fall in front of everything (paintFront, moved by update); rain
 * rings and water waves lie on the ground (paintBack, moved by animate). Positions are kept on
 * the screen and drawn where the view is, so the weather does not scroll with the map.
 */
public final class Point {
    public byte type;
    public byte level;
    private int[] dropX;
    private int[] dropY;
    private int[] dropSpeed;
    private int[] ringX;
    private int[] ringY;
    private int[] ringAge;
    private int tick;

    public Point(final byte type, final byte level) {
        this.type = type;
        this.level = level;
        // Level 0 is a light weather of 10 drops, each level adds 10, up to 60.
        final int drops = (type == 4 || type == 3) ? 0 : Math.min(60, 10 + 10 * Math.max(0, level));
        // A negative level counts as 0, so a weather with drops always has at least 10. Fog and
        // water have none.
        this.dropX = new int[drops];
        this.dropY = new int[drops];
        this.dropSpeed = new int[drops];
        for (int i = 0; i < drops; ++i) {
            this.dropX[i] = MathUtil.nextInt(Display2.screenWidth);
            this.dropY[i] = MathUtil.nextInt(Display2.screenHeight);
            this.dropSpeed[i] = 2 + MathUtil.nextInt(3);
        }
        // Only rain and water get ground rings, always 8 whatever the level.
        final int rings = (type == 0 || type == 4) ? 8 : 0;
        this.ringX = new int[rings];
        this.ringY = new int[rings];
        this.ringAge = new int[rings];
        for (int i = 0; i < rings; ++i) {
            this.ringX[i] = MathUtil.nextInt(Display2.screenWidth);
            this.ringY[i] = MathUtil.nextInt(Display2.screenHeight);
            // Random starting ages keep the rings from all widening and restarting in step.
            this.ringAge[i] = MathUtil.nextInt(12);
        }
    }

    /**
     * Rain falls fast and slanted, snow and leaves slowly and swaying; a drop leaving the screen
     * starts again at the top.
     */
    public final void update() {
        ++this.tick;
        for (int i = 0; i < this.dropX.length; ++i) {
            if (this.type == 0) {
                // For example, speed 3 moves rain 12 pixels down and 3 left each tick.
                this.dropY[i] += this.dropSpeed[i] * 4;
                this.dropX[i] -= this.dropSpeed[i];
            }
            else {
                // With speed 3, snow or leaves sink 2 pixels a tick (3 / 2 + 1).
                this.dropY[i] += this.dropSpeed[i] / 2 + 1;
                // The sway flips every 8 ticks, and the + i makes neighbouring drops sway in
                // opposite directions.
                this.dropX[i] += ((this.tick / 8 + i) % 2 == 0) ? 1 : -1;
            }
            // A drop that leaves by the bottom or either side starts again at the top.
            if (this.dropY[i] > Display2.screenHeight || this.dropX[i] < 0 || this.dropX[i] > Display2.screenWidth) {
                this.dropY[i] = 0;
                this.dropX[i] = MathUtil.nextInt(Display2.screenWidth + 40);
            }
        }
    }

    /**
     * Each ring widens for 12 frames, then appears again somewhere else.
     */
    public final void animate() {
        for (int i = 0; i < this.ringX.length; ++i) {
            if (++this.ringAge[i] >= 12) {
                this.ringAge[i] = 0;
                this.ringX[i] = MathUtil.nextInt(Display2.screenWidth);
                this.ringY[i] = MathUtil.nextInt(Display2.screenHeight);
            }
        }
    }

    public final void paintBack(final Canvas canvas) {
        // Screen positions are offset by the view origin, so the weather stays fixed to the
        // screen.
        final int left = BaseScreen.view.x;
        final int top = BaseScreen.view.y;
        canvas.setColor((this.type == 4) ? 0xA0C8F0 : 0x8090A0);
        for (int i = 0; i < this.ringX.length; ++i) {
            // The radius grows from 1 to 6 over the 12 ages. The ring is a flat rectangle 4r wide
            // and 2r high, centred on its point.
            final int r = this.ringAge[i] / 2 + 1;
            canvas.drawRect(left + this.ringX[i] - r * 2, top + this.ringY[i] - r, r * 4, r * 2);
        }
    }

    public final void paintFront(final Canvas canvas) {
        final int left = BaseScreen.view.x;
        final int top = BaseScreen.view.y;
        if (this.type == 3) {
            // Fog: bands of light grey lines across the screen, drifting one pixel a frame.
            canvas.setColor(0xC8C8C8);
            // Lines are 8 + level pixels apart, so level 2 draws one every 10 pixels. The start
            // offset cycles through 0 to 7.
            for (int y = (this.tick % 8); y < Display2.screenHeight; y += 8 + this.level) {
                canvas.drawLine(left, top + y, left + Display2.screenWidth, top + y);
            }
            return;
        }
        // Types 2 and 4 both fall through to brown, but water never uses it because it has no
        // drops.
        canvas.setColor((this.type == 0) ? 0xB0C0E0 : ((this.type == 1) ? 0xFFFFFF : 0xC08030));
        for (int i = 0; i < this.dropX.length; ++i) {
            final int x = left + this.dropX[i];
            final int y = top + this.dropY[i];
            if (this.type == 0) {
                // Rain is a short streak slanted in the direction it drifts.
                canvas.drawLine(x, y, x - 2, y + 6);
            }
            else {
                canvas.fillRect(x, y, 2, 2);
            }
        }
    }
}
