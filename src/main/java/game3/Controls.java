package game3;

import game3.com.silvershield.onepiece.Canvas;

/**
 * A step of the guide for new players, queued in World.touchControls: the step number and its
 * argument. BarDraw takes the steps in order (World.focusIndex is the current one) and, while the
 * guide is visible, points with a blinking arrow at the player, or in mode 8 at the player's
 * target.
 */
public final class Controls {
    public static boolean visible;
    public static int mode;
    public int step;
    public int arg;

    static { Static.regClass(105); cinitclone(); }

    public static void cinitclone() {
        Controls.visible = false;
        Controls.mode = 0;
    }

    public Controls(final int step, final int arg) {
        this.step = step;
        this.arg = arg;
    }

    public static void setVisible(final boolean visible) {
        Controls.visible = visible;
    }

    public static void setMode(final int mode) {
        Controls.mode = mode;
    }

    /**
     * The arrow over a map point bobs 4 pixels over 8 frames.
     */
    public static void paint(final Canvas canvas, final int x, final int y) {
        // Game.tick / 2 % 4 runs 0 to 3, and each value lasts two ticks. The tip sits 20 pixels
        // above y, raised 0 to 3 pixels more.
        final int top = y - 20 - Game.tick / 2 % 4;
        canvas.setColor(0xFFDD00);
        // Six rows, each 2 pixels shorter than the last, make a triangle pointing down, 12 pixels
        // wide at the top. The 5 x 8 stem stands above it.
        for (int i = 0; i < 6; ++i) {
            canvas.drawLine(x - 6 + i, top + i, x + 6 - i, top + i);
        }
        canvas.fillRect(x - 2, top - 8, 5, 8);
    }
}
