/*
 * Holds one page of the clan screen and draws it according to kind. Chat and log pages keep their
 * own entry list, which addEntry caps at MAX_ENTRIES. The member page instead shares the session
 * clan's member list, picked up by refresh. The notice page draws only the lines that setText has
 * wrapped. The caller's scroll and selected values shift and highlight the rows.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A page of the clan screen: the clan chat, the clan log, the member list or the notice.
 */
public final class ClanChatTab {
    public static final byte CHAT = 0;
    public static final byte LOG = 1;
    public static final byte MEMBERS = 2;
    public static final byte NOTICE = 3;
    public static final int MAX_ENTRIES = 50;

    public byte kind;
    public String title;
    public EntityList entries;
    /** How many entries the server holds; more than shown means older ones can be asked for. */
    public int count;
    public String[] lines;
    public int width;
    public int selected;
    public int scroll;

    public ClanChatTab(byte kind, String title, int width) {
        this.kind = kind;
        this.title = title;
        this.width = width;
        this.entries = new EntityList();
        this.lines = new String[0];
    }

    public final void addEntry(short level, String text, String sender, String role, byte type, byte flag, short senderId, long time) {
        this.entries.add(new Message2(level, text, sender, role, type, flag, senderId, time));
        // Only the newest 50 are kept: adding a 51st drops index 0, the oldest.
        if (this.entries.size() > MAX_ENTRIES) {
            this.entries.removeAt(0);
        }
    }

    public final void setCount(short count) {
        this.count = count;
    }

    /**
     * The notice text, broken into lines that fit the width.
     */
    public final void setText(String text, int width) {
        // A null text leaves the page with no lines rather than failing in wrap.
        this.lines = text == null ? new String[0] : Fonts.textFont.wrap(text, width);
    }

    /**
     * The member list is read again from the clan.
     */
    public final void refresh() {
        if (this.kind == MEMBERS && World.session != null && World.session.clan != null) {
            // The tab takes the clan's own list object, so members added to it later appear here
            // without another refresh.
            this.entries = World.session.clan.members;
        }
        // Keeps the selection inside the list; an empty list gives -1, so no row is highlighted.
        if (this.selected >= this.entries.size()) {
            this.selected = this.entries.size() - 1;
        }
    }

    public final void paint(Canvas g, int x, int y, int w, int h) {
        int lineH = Game.lineHeight;
        if (this.kind == NOTICE) {
            for (int i = 0; i < this.lines.length; ++i) {
                Fonts.textFont.drawString(g, this.lines[i], x + 3, y + i * lineH - this.scroll, 0);
            }
            return;
        }
        if (this.kind == MEMBERS) {
            for (int i = 0; i < this.entries.size(); ++i) {
                Message m = (Message)this.entries.get(i);
                int rowY = y + i * lineH - this.scroll;
                if (i == this.selected) {
                    Panel.drawHighlight(g, x, rowY, w, lineH);
                }
                Fonts.plain.drawString(g, m.name, x + 3, rowY, 0);
                // The rank label and level are placed from the row's right end (x + w - 3), across
                // from the name.
                Fonts.plain.drawString(g, Message.typeLabel((byte)m.rank) + " " + Strings.levelLabel + m.level, x + w - 3, rowY, 1);
            }
            return;
        }
        // Chat and log: newest at the bottom.
        int rowY = y + h - lineH + this.scroll;
        // The loop stops once a row would lie wholly above the page, so older entries are neither
        // drawn nor visited.
        for (int i = this.entries.size() - 1; i >= 0 && rowY > y - lineH; --i) {
            Message2 m = (Message2)this.entries.get(i);
            // Only entries the loop reaches are marked read, so entries scrolled far out of view
            // keep their flag.
            m.unread = false;
            String who = m.sender;
            if (m.role != null && m.role.length() > 0) {
                who = who + " [" + m.role + "]";
            }
            // Type 1 is drawn bold, type 0 plain, and any other type in the title font.
            Fonts font = m.type == 1 ? Fonts.bold : (m.type == 0 ? Fonts.plain : Fonts.titleFont);
            font.drawString(g, who + ": " + m.text, x + 3, rowY, 0);
            rowY -= lineH;
        }
    }
}
