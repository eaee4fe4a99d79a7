/*
 * Shows a scrolling panel of ActionButton rows, keeping layout, scroll and selection in a
 * ListModel. The constructor and reset start with no selection in compact mode and with the first
 * row otherwise. Draw shifts the canvas by the scroll offset, paints separators, a cursor and only
 * the rows near the viewport, then shifts it back. Update advances the list each tick.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;

public final class ListPanel extends Panel {
    private ListModel list = new ListModel();

    public ListPanel(String title, Group items) {
        this.title = title;
        // Compact mode overrides the row height with 32.
        this.rowHeight = Game.panelHeight;
        if (Game.compact) {
            this.rowHeight = 32;
        }
        this.list.left = this.x;
        this.list.width = this.width;
        this.list.height = this.bottom - this.margin * 3;
        this.list.rowHeight = this.rowHeight;
        this.list.top = this.y;
        this.list.viewTop = this.list.top;
        this.list.setItems(items);
        if (Game.compact) {
            this.list.selected = -1;
        } else {
            this.list.selected = 0;
        }
        this.rowsShown = 6;
    }

    public final void reset() {
        if (Game.compact) {
            this.list.selected = -1;
        } else {
            this.list.selected = 0;
        }
        this.list.scrollTarget = 0;
        this.list.scroll = 0;
        // Reset reloads the rows from Game.items, replacing the group given to the constructor.
        this.list.setItems(Game.items.getAll());
    }

    public final void draw(Canvas canvas) {
        Game.draw(canvas);
        canvas.drawRect(this.x - 1, this.y + 1, this.width + 2, this.bottom - 1 - this.margin - 1);
        // The canvas is shifted up by the scroll offset and shifted back before super.draw, so the
        // panel frame itself does not scroll.
        canvas.translate(0, -this.list.scroll);
        // Separators sit under each row except the last, which is why the loop stops at size - 1.
        for (int row = 0; row < this.list.items.size() - 1; row++) {
            canvas.setColor(BaseScreen.colors[4]);
            canvas.fillRect(this.list.left + 8,
                    this.list.top + 3 + this.list.rowHeight + row * this.list.rowHeight - 1, this.list.width - 8 - 8, 2);
            canvas.fillRect(this.list.left + 8 + 1,
                    this.list.top + 3 + this.list.rowHeight + row * this.list.rowHeight - 2, this.list.width - 8 - 8 - 2,
                    4);
        }
        int first;
        // The first row drawn is one above the topmost visible row, floored at 0. For example,
        // scroll 100 with rowHeight 32 gives 100 / 32 - 1 = 2.
        if ((first = this.list.scroll / this.list.rowHeight - 1) < 0) {
            first = 0;
        }
        int last;
        // The last row is first + visibleRows + 2. If that passes the item count, last becomes the
        // count and first moves back to count - visibleRows - 2, floored at 0. For example, 10
        // items, 6 visible rows and first 5 give last 10 and first 2.
        if ((last = first + this.list.visibleRows + 2) > this.list.items.size()
                && (first = (last = this.list.items.size()) - this.list.visibleRows - 2) < 0) {
            first = 0;
        }
        // The cursor needs Scene flag 1 and a selection. In compact mode it also needs at least
        // one touch.
        if (Scene.hasFlag((byte) 1) && this.list.selected >= 0 && (!Game.compact || this.list.touchCount > 0)) {
            this.drawCursor(canvas, this.list.left + 10,
                    this.list.top + 7 + this.list.selected * this.list.rowHeight,
                    this.list.width - 20, this.list.rowHeight - 8);
        }
        for (int index = first; index < last; index++) {
            ((ActionButton) this.list.items.get(index)).draw(canvas, this.list.left + this.list.width / 2,
                    this.list.top + 4 + this.list.rowHeight / 4 + index * this.list.rowHeight, 2, false);
        }
        canvas.translate(0, this.list.scroll);
        super.draw(canvas);
    }

    public final void update() {
        this.list.update();
        super.update();
    }

    public final void onLeave() {
        // If key 0 or 2 is still held when the panel is left, Scene flag 0 is set and both keys
        // are released. Dragging stops so that no input carries over.
        if (Game.isHeld(0) || Game.isHeld(2)) {
            Scene.setFlag((byte) 0);
            Game.release(0);
            Game.release(2);
        }
        this.list.stopDrag();
        super.onLeave();
    }

    public final void onEnter() {
        super.onEnter();
    }
}
