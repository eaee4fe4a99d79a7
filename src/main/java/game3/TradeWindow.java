/*
 * Keeps the server's state and type beside the panel's entries so that a choice can be echoed
 * back. drawItemInfo draws each row, and sendSelectedItem sends the chosen one; sendItemList only
 * calls sendSelectedItem.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A list the server opens with any state but 2: entries with an icon, their name and level;
 * choosing an entry sends it back with the list's state and type.
 */
public final class TradeWindow extends Panel {
    public static TradeWindow current;

    public byte state;
    public byte type;

    static {
        Static.regClass(139);
        cinitclone();
    }

    public static void cinitclone() {
        current = null;
    }

    public TradeWindow(byte state, EntityList items, String title, byte type) {
        super(state, items, title, 220, 200);
        this.state = state;
        this.type = type;
        // Each row is two text lines plus 4 pixels, and the group icon is centred at half that
        // height.
        this.extraOffset = Game.lineHeight * 2 + 4;
    }

    public final void sendSelectedItem() {
        // An index outside the list, such as -1 when nothing is chosen, sends nothing and leaves
        // selectedEntry as it was.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return;
        }
        this.selectedEntry = (Message)this.items.get(this.selectedIndex);
        // The cast keeps only the low 16 bits of the uid.
        Network.getInstance().sendMenuChoice(this.type, (short)this.selectedEntry.uid, this.state);
    }

    public final void sendItemList() {
        sendSelectedItem();
    }

    public final void drawItemInfo(Canvas canvas, Message message, int x, int y, int index, int width) {
        if (message == null) {
            return;
        }
        if (message.group >= 0) {
            // A negative group draws no icon. The name and detail start at x + 26, to the right of
            // the icon.
            BaseHandler.groupIcons.draw(message.group, x + 12, y + this.extraOffset / 2, 0, 3, canvas);
        }
        Fonts.titleFont.drawString(canvas, message.name, x + 26, y + 2, 0);
        if (message.detail != null) {
            Fonts.textFont.drawString(canvas, message.detail, x + 26, y + 2 + Game.lineHeight, 0);
        }
        if (message.level > 0) {
            // Anchor 1 right-aligns the level 6 pixels in from the row's right edge.
            Fonts.small.drawString(canvas, Strings.levelLabel + " " + message.level, x + width - 6, y + 2, 1);
        }
    }
}
