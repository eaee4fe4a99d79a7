/*
 * Shows the party roster as a panel list and opens a per-member action menu when a row is chosen.
 * The static members list, isLeader flag and current dialog are shared statics that cinitclone
 * resets. Each row draws two lines, the name and then the member's value with its ready or away
 * state.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The party's member list. The first member leads; a member's status is 1 when ready and 2 when
 * away.
 */
public final class PartyDialog extends Panel {
    public static PartyDialog current;
    public static EntityList members;
    public static boolean isLeader;

    static {
        Static.regClass(18);
        cinitclone();
    }

    public static void cinitclone() {
        current = null;
        members = new EntityList();
        isLeader = false;
    }

    public PartyDialog(byte kind, EntityList members, String title) {
        super(kind, members, title, 200, 180);
        // Sized to the two text lines each member row draws in drawItemInfo, plus 4 pixels.
        this.extraOffset = Game.lineHeight * 2 + 4;
    }

    /**
     * Only the leader can remove a member from the party.
     */
    public final void sendSelectedItem() {
        // Returns quietly when nothing is selected or the index is past the end.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return;
        }
        this.selectedEntry = (Message)this.items.get(this.selectedIndex);
        EntityList list = new EntityList();
        list.add(this.detailButton);
        list.add(this.messageButton);
        // Index 0 is the leader's own row, so even the leader is never offered to remove it.
        if (isLeader && this.selectedIndex > 0) {
            list.add(this.removeButton);
        }
        Game.showDialog(this.selectedEntry.name, list, true);
    }

    public final void sendItemList() {
        sendSelectedItem();
    }

    public final void drawItemInfo(Canvas canvas, Message message, int x, int y, int index, int width) {
        if (message == null) {
            return;
        }
        String name = message.name;
        // The first row is always tagged as leader, whatever the member's status.
        if (index == 0) {
            name = name + " (" + Strings.leaderLabel + ")";
        }
        Fonts.titleFont.drawString(canvas, name, x + 6, y + 2, 0);
        // Any status other than 1 or 2 shows no state text.
        String state = message.state == 1 ? Strings.readyLabel : message.state == 2 ? Strings.awayLabel : "";
        // the member's short value that -74 carries (Message.setData keeps it as itemId)
        Fonts.textFont.drawString(canvas, Strings.levelLabel + " " + message.itemId + "  " + state, x + 6, y + 2 + Game.lineHeight, 0);
    }
}
