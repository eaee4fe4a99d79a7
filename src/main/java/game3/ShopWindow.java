/*
 * Holds the state byte and type byte a server list was opened with. It sends the selected entry's
 * uid back with them. sendItemList does the same as sendSelectedItem. Each row draws the entry's
 * name and, when present, its detail on the line below.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A list the server opens with state 2: one entry per row with its detail line; choosing an entry
 * sends it back with the list's state and type.
 */
public final class ShopWindow extends Panel {
    public static ShopWindow current;

    public byte state;
    public byte type;

    static {
        Static.regClass(134);
        cinitclone();
    }

    public static void cinitclone() {
        current = null;
    }

    public ShopWindow(byte state, EntityList items, String title, byte type) {
        super(state, items, title, 220, 200);
        this.state = state;
        this.type = type;
        // Rows are two text lines tall plus 4 pixels, making room for the detail line under the
        // name.
        this.extraOffset = Game.lineHeight * 2 + 4;
    }

    public final void sendSelectedItem() {
        // With no entries or no selection, nothing is sent.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return;
        }
        this.selectedEntry = (Message)this.items.get(this.selectedIndex);
        // The uid is cast to short for the message, so it only fits when it is within the short
        // range.
        Network.getInstance().sendMenuChoice(this.type, (short)this.selectedEntry.uid, this.state);
    }

    public final void sendItemList() {
        sendSelectedItem();
    }

    public final void drawItemInfo(Canvas canvas, Message message, int x, int y, int index, int width) {
        if (message == null) {
            return;
        }
        Fonts.titleFont.drawString(canvas, message.name, x + 6, y + 2, 0);
        if (message.detail != null) {
            // The detail sits one line below the name and is drawn at the row's right edge, less 6
            // pixels.
            Fonts.textFont.drawString(canvas, message.detail, x + width - 6, y + 2 + Game.lineHeight, 1);
        }
    }
}
