/*
 * A panel that shows a scrolling list of Button rows with separator bars and a selection cursor,
 * drawing only the rows near the viewport. The ScrollList holds the items, scroll offset and
 * selection. update advances it, onLeave passes it input, and reset reloads the items from
 * Game.itemSource and rewinds the scroll. In touch mode rows are 32 pixels tall, and no row is
 * selected until the list has been pressed.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;

public final class ListPanel extends Panel2
{
    private ScrollList list;

    public ListPanel(String title, Packet items)
    {
        list = new ScrollList();
        this.title = title;
        lineHeight = Game.lineHeight;
        if(Game.touchMode)
            lineHeight = 32;
        list.x = left;
        list.width = width;
        list.height = height - footerHeight * 3;
        list.rowHeight = lineHeight;
        list.y = top;
        list.top = list.y;
        list.setItems(items);
        // Touch mode starts with selection -1, so no cursor is drawn. Key mode starts on the first
        // row.
        if(Game.touchMode)
            list.selected = -1;
        else
            list.selected = 0;
        layoutType = 6;
    }

    public final void reset()
    {
        if(Game.touchMode)
            list.selected = -1;
        else
            list.selected = 0;
        list.scrollTarget = 0;
        list.scrollY = 0;
        list.setItems(Game.itemSource.getItems());
    }

    public final void draw(Graphics g)
    {
        Game.drawBackground(g);
        g.clipRect(left - 1, top + 1, width + 2, height - 1 - footerHeight - 1);
        // Shifting the origin up by scrollY lets rows be drawn at their unscrolled positions. The
        // translate after the row loop undoes the shift before the base panel draws.
        g.translate(0, -list.scrollY);
        // One separator goes between each pair of rows, so there are size-1 bars, each at the
        // bottom edge of a row except the last.
        for(int i = 0; i < list.items.size() - 1; i++)
        {
            g.setColor(BaseHandler.panelColors[4]);
            g.fillRect(list.x + 8, (list.y + 3 + list.rowHeight) - 1 + i * list.rowHeight, list.width - 16, 2);
            g.fillRect(list.x + 8 + 1, (list.y + 3 + list.rowHeight) - 2 + i * list.rowHeight, list.width - 16 - 2, 4);
        }

        // The draw window starts one row above the first visible row and spans visibleRows+2. For
        // example, scrollY 100, rowHeight 25 and visibleRows 6 draw rows 3 to 10. With only 9
        // items, max clamps to 9 and index to 1.
        int index = list.scrollY / list.rowHeight - 1;
        if(index < 0)
            index = 0;
        int max = index + list.visibleRows + 2;
        if(max > list.items.size())
        {
            max = list.items.size();
            index = max - list.visibleRows - 2;
            if(index < 0)
                index = 0;
        }
        if(InputState.ready((byte) 1) && list.selected >= 0 && (!Game.touchMode || list.pressCount > 0))
            drawCursor(g, list.x + 10, (list.y + 7) + list.selected * list.rowHeight, list.width - 20, list.rowHeight - 8);
        for(int i = index; i < max; i++)
        {
            Button b = (Button)list.items.get(i);
            b.draw(g, list.x + list.width / 2, (list.y + 4 + list.rowHeight / 4) + i * list.rowHeight, 2, false);
        }

        g.translate(0, list.scrollY);
        super.draw(g);
    }

    public final void update()
    {
        list.update();
        super.update();
    }

    public final void onLeave()
    {
        // If key 0 or 2 is down, both keys are cleared and input state 0 is reset before the list
        // and the base panel handle this frame's input.
        if(Game.isKeyPressed(0) || Game.isKeyPressed(2))
        {
            InputState.reset((byte) 0);
            Game.clearKey(0);
            Game.clearKey(2);
        }
        list.handleInput();
        super.onLeave();
    }

    public final void refresh()
    {
        super.refresh();
    }
}
