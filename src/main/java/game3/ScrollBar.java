package game3;

/**
 * How far a list is scrolled (offset, 0 to max) and where it is going: the offset glides to the
 * target a bit each frame. A tap on the upper or lower half of the list area scrolls by a page.
 */
public final class ScrollBar {
    public int x;
    public int y;
    public int width;
    public int height;
    public int offset;
    public int target;
    public int min;
    public int max;
    public boolean vertical;

    public ScrollBar(int x, int y, int width, int height, int offset, int min, int max, boolean vertical) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.min = min;
        // A max below min is raised to min, so clamp always has a range to land in.
        this.max = max < min ? min : max;
        this.vertical = vertical;
        this.offset = clamp(offset);
        this.target = this.offset;
    }

    private int clamp(int value) {
        if (value > this.max) {
            value = this.max;
        }
        if (value < this.min) {
            value = this.min;
        }
        return value;
    }

    public final void setOffset(int value) {
        this.target = clamp(value);
    }

    public final void update() {
        int diff = this.target - this.offset;
        if (diff != 0) {
            // The offset moves a third of the way each update, and the whole rest once under 3:
            // from 0 to 30 it goes 10, 16, 20, 23, 25, 26, 27, 28, 30.
            int step = diff / 3;
            if (step == 0) {
                step = diff;
            }
            this.offset += step;
        }
    }

    public final void handlePointer() {
        int page = this.vertical ? this.height : this.width;
        // Only a 16-pixel strip along the right edge, full height, reacts. The tap is used up, so
        // nothing under it gets it.
        if (Game.touchPending && Game.inBounds(this.x + this.width - 16, this.y, 16, this.height)) {
            Game.touchPending = false;
            boolean back = this.vertical ? Game.touchY < this.y + this.height / 2 : Game.touchX < this.x + this.width / 2;
            // Paging adds to the target, not the shown offset, so quick taps add up while the bar
            // is still gliding.
            setOffset(this.target + (back ? -page : page));
        }
    }
}
