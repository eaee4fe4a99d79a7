package game3;

import game3.com.silvershield.onepiece.Display2;

/**
 * The scrolling view over the map. follow() sets where the view should go, update() moves it
 * there a part of the distance each frame. x and y are the map point drawn at the screen's top
 * left corner.
 */
public final class Camera {
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int maxX;
    public int maxY;

    /**
     * The view may not show past the map: the target is kept within 0..maxX and 0..maxY.
     */
    public final void follow(final int x, final int y) {
        // Unclamped mode is never used here, so the target always stays inside the map.
        this.follow(x, y, false);
    }

    /**
     * With free set the target is taken as given, so the view can leave the map edges.
     */
    public final void follow(final int x, final int y, final boolean free) {
        this.targetX = x;
        this.targetY = y;
        if (free) {
            return;
        }
        // The upper limit is applied before the lower one, so with a limit below 0 the target
        // still ends at 0.
        if (this.targetX > this.maxX) {
            this.targetX = this.maxX;
        }
        if (this.targetX < 0) {
            this.targetX = 0;
        }
        if (this.targetY > this.maxY) {
            this.targetY = this.maxY;
        }
        if (this.targetY < 0) {
            this.targetY = 0;
        }
    }

    /**
     * Sets the limits for a map of the given pixel size. A map smaller than the screen gives a
     * limit of 0, so the view stays at the map's corner.
     */
    public final void setBounds(final int width, final int height) {
        // For example, a 800 pixel wide map on a 240 pixel screen gives maxX 560, the view's left
        // edge at the map's right end.
        this.maxX = width - Display2.screenWidth;
        this.maxY = height - Display2.screenHeight;
        if (this.maxX < 0) {
            this.maxX = 0;
        }
        if (this.maxY < 0) {
            this.maxY = 0;
        }
    }

    /**
     * Moves a quarter of the remaining distance, at least one pixel, so the view eases in and
     * stops exactly on the target.
     */
    public final void update() {
        this.x += step(this.targetX - this.x);
        this.y += step(this.targetY - this.y);
    }

    /**
     * Follows the point and puts the view there at once, without easing.
     */
    public final void snapTo(final int x, final int y) {
        // The target is clamped first, so the view snaps to the clamped point and update() then
        // has no distance left.
        this.follow(x, y);
        this.x = this.targetX;
        this.y = this.targetY;
    }

    private static int step(final int distance) {
        if (distance == 0) {
            return 0;
        }
        // Java division cuts toward zero: 10 gives 2, but 3 or -3 give 0, which the next lines
        // turn into one pixel. From 10 the view moves 2, 2, 1, 1, 1, 1, 1, 1 and lands exactly.
        int d = distance / 4;
        if (d == 0) {
            d = (distance > 0) ? 1 : -1;
        }
        return d;
    }
}
