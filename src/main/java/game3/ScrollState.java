package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * A scrolling list of buttons, one per row: which row is selected, how far the list is scrolled,
 * and the keys and taps that move it. The owner draws the rows.
 */
public final class ScrollState {
    public int x;
    public int y;
    public int width;
    public int viewHeight;
    public int viewTop;
    public int rowHeight;
    public int selected;
    /** The offset the list is scrolling to; scrollOffset follows it a bit each frame. */
    public int scrollSpeed;
    public int scrollOffset;
    public int visibleRows;
    /** Frames since the selected row was tapped; 0 when no tap is showing. */
    public int pressCount;
    public EntityList items;

    public ScrollState() {
        this.items = new EntityList();
        this.rowHeight = 20;
    }

    public final void setItems(EntityList items) {
        this.items = items != null ? items : new EntityList();
        // A row height of 0 gives no visible rows instead of a division by zero.
        this.visibleRows = this.rowHeight > 0 ? this.viewHeight / this.rowHeight : 0;
        if (this.selected >= this.items.size()) {
            // An empty list leaves selected at -1.
            this.selected = this.items.size() - 1;
        }
        this.scrollSpeed = clampOffset(this.scrollSpeed);
        this.scrollOffset = clampOffset(this.scrollOffset);
    }

    private int clampOffset(int offset) {
        // When all rows fit, max is negative and the later test lifts the offset to 0: 3 rows of
        // 20 in a 100-pixel view give max -40, so 0.
        int max = this.items.size() * this.rowHeight - this.viewHeight;
        if (offset > max) {
            offset = max;
        }
        if (offset < 0) {
            offset = 0;
        }
        return offset;
    }

    /**
     * Moves the target so the selected row is in view, then slides the list half way there.
     */
    public final void animate() {
        if (this.selected >= 0) {
            int top = this.selected * this.rowHeight;
            // The target moves only as far as needed to bring the selected row fully into view, at
            // the top or the bottom.
            if (top < this.scrollSpeed) {
                this.scrollSpeed = top;
            } else if (top + this.rowHeight > this.scrollSpeed + this.viewHeight) {
                this.scrollSpeed = top + this.rowHeight - this.viewHeight;
            }
        }
        this.scrollSpeed = clampOffset(this.scrollSpeed);
        int diff = this.scrollSpeed - this.scrollOffset;
        if (diff != 0) {
            // Half the remaining distance per frame, and the rest once under 2, so the offset
            // reaches the target exactly.
            int step = diff / 2;
            if (step == 0) {
                step = diff;
            }
            this.scrollOffset += step;
        }
        // A tap sets the count to 1. It then climbs each frame and drops back to 0 on the eighth
        // frame after.
        if (this.pressCount > 0 && ++this.pressCount > 8) {
            this.pressCount = 0;
        }
    }

    /**
     * Up and down move the selection; fire presses the selected row's button. A tap presses the
     * row under it.
     */
    public final void handleKeys() {
        // Up from the first row wraps to the last, and down from the last wraps to the first. Fire
        // is ignored while selected is outside the list.
        if (Game.isKeyPressed(1)) {
            Game.clearKey(1);
            if (this.selected > 0) {
                --this.selected;
            } else {
                this.selected = this.items.size() - 1;
            }
        } else if (Game.isKeyPressed(3)) {
            Game.clearKey(3);
            if (this.selected < this.items.size() - 1) {
                ++this.selected;
            } else {
                this.selected = 0;
            }
        } else if (Game.isKeyPressed(4) && this.selected >= 0 && this.selected < this.items.size()) {
            Game.clearKey(4);
            ((Button)this.items.get(this.selected)).press();
        }
        // The tap is used up whenever it lands in the view, even below the last row.
        if (Game.touchPending && Game.inBounds(this.x, this.viewTop, this.width, this.viewHeight)) {
            Game.touchPending = false;
            // Rows are counted from y plus the scroll offset: with y 40 and offset 30, a tap at y
            // 75 is row 3.
            int row = (Game.touchY - this.y + this.scrollOffset) / this.rowHeight;
            if (row >= 0 && row < this.items.size()) {
                // The tapped row lights up for a few frames while its button acts.
                this.selected = row;
                this.pressCount = 1;
                ((Button)this.items.get(row)).press();
            }
        }
    }
}
