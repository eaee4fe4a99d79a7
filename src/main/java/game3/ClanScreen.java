/*
 * Shows one clan in a full-screen view with four pages built from ClanChatTab and one of them
 * shown at a time. Left and right keys and touches on the tab strip all go through open(tab). open
 * resets the page's scroll, reloads the member list and clears hasUnread for the chat page. It
 * also puts the screen over the current one when it is not already showing. The static helpers
 * search the session clan's members, not the clan this screen was built with. refreshDelay counts
 * frames in update() before the member page is reloaded.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The clan screen: the clan's name and level over four tabs (chat, log, members, notice) and a
 * field to write in the clan chat.
 */
public final class ClanScreen extends BaseScreen {
    public static final int CMD_SEND = 1;
    public static final int CMD_CLOSE = 2;

    /** Some clan chat has not been read yet. */
    public static boolean hasUnread;
    /** Frames until the member tab is redrawn after a member list arrived; 0 when none is due. */
    public static int refreshDelay;

    public Clan clan;
    public ClanChatTab chatTab;
    public ClanChatTab logTab;
    public ClanChatTab memberTab;
    public ClanChatTab noticeTab;
    public ClanChatTab shownTab;
    public ClanChatTab[] tabs;
    /** The clan chat entries (the chat tab's). */
    public EntityList entries;
    public InputField messageField;
    private Button sendButton;
    private Button closeButton;

    static {
        Static.regClass(103);
        cinitclone();
    }

    public static void cinitclone() {
        hasUnread = false;
        refreshDelay = 0;
    }

    public ClanScreen(Clan clan) {
        this.clan = clan;
        // The page width matches the body width used in paint (screenWidth - 8). The notice is
        // wrapped 6 pixels narrower because its lines start 3 pixels in.
        int w = Display2.screenWidth - 8;
        this.chatTab = new ClanChatTab(ClanChatTab.CHAT, Strings.chatAllLabel, w);
        this.logTab = new ClanChatTab(ClanChatTab.LOG, Strings.clanLogLabel, w);
        this.memberTab = new ClanChatTab(ClanChatTab.MEMBERS, Strings.clanMembersLabel, w);
        this.noticeTab = new ClanChatTab(ClanChatTab.NOTICE, Strings.clanNoticeLabel, w);
        this.tabs = new ClanChatTab[] { this.chatTab, this.logTab, this.memberTab, this.noticeTab };
        this.shownTab = this.chatTab;
        // This is the chat tab's list object itself, so entries added through chatTab.addEntry
        // show up here as well.
        this.entries = this.chatTab.entries;
        if (clan.notice != null) {
            this.noticeTab.setText(clan.notice, w - 6);
        }
        // The member page loads from World.session.clan, whatever clan was passed in.
        this.memberTab.refresh();
        this.messageField = new InputField(80, false);
        this.sendButton = new Button(Strings.sendLabel, CMD_SEND, this);
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.leftCommand = this.sendButton;
        this.rightCommand = this.closeButton;
    }

    /**
     * The clan member with that name, or null.
     */
    public static Message findMember(String name) {
        EntityList members = members();
        // A null list, when there is no session or no clan, ends the loop at once and yields null.
        for (int i = 0; members != null && i < members.size(); ++i) {
            Message m = (Message)members.get(i);
            // An exact, case-sensitive match; the first member found wins.
            if (m.name != null && m.name.compareTo(name) == 0) {
                return m;
            }
        }
        return null;
    }

    public static Message findMemberById(int id) {
        EntityList members = members();
        for (int i = 0; members != null && i < members.size(); ++i) {
            Message m = (Message)members.get(i);
            if (m.uid == id) {
                return m;
            }
        }
        return null;
    }

    public static void removeMember(String name) {
        Message m = findMember(name);
        if (m != null) {
            // members() cannot be null here, since findMember only returns a member out of that
            // list.
            members().remove(m);
            if (Game.clanScreen != null) {
                // Re-reads the list so the open screen's member selection stays within the
                // shortened list.
                Game.clanScreen.memberTab.refresh();
            }
        }
    }

    private static EntityList members() {
        if (World.session == null || World.session.clan == null) {
            return null;
        }
        return World.session.clan.members;
    }

    /**
     * Shows that tab (the screen opens over the current one if it is not showing yet).
     */
    public final void open(ClanChatTab tab) {
        this.shownTab = tab;
        tab.scroll = 0;
        if (tab == this.memberTab) {
            tab.refresh();
        }
        if (tab == this.chatTab) {
            hasUnread = false;
        }
        // The screen is only pushed when it is not already current, so switching tabs does not
        // stack it again.
        if (Game.currentScreen != this) {
            open(Game.currentScreen);
        }
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_SEND) {
            String text = this.messageField.getValue();
            // Blank text is not sent, and the field keeps what was typed.
            if (text.trim().length() > 0) {
                // Clan command 8 carries the chat text, with the number and flag left at 0.
                Network.getInstance().sendClanCommand((byte)8, text, 0, (byte)0);
                this.messageField.setText("");
            }
        } else if (id == CMD_CLOSE) {
            close();
        }
    }

    /**
     * A member list that has just come in is shown once its last entry has had time to arrive.
     */
    public final void update() {
        // The counter is decremented first, so a value of 3 reloads on the third update and no
        // earlier; at 0 nothing happens.
        if (refreshDelay > 0 && --refreshDelay == 0) {
            this.memberTab.refresh();
        }
    }

    public final void paint(Canvas g) {
        g.setColor(0x101820);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        Fonts.title.drawString(g, this.clan.name + "  " + Strings.levelLabel + this.clan.level, Display2.centerX, 2, 2);
        // The tab strip is split evenly: a 240 pixel screen gives four tabs of 60.
        int tabW = Display2.screenWidth / this.tabs.length;
        int top = 4 + Game.lineHeight;
        for (int i = 0; i < this.tabs.length; ++i) {
            g.setColor(this.tabs[i] == this.shownTab ? 0xb05a10 : 0x6b3f16);
            g.fillRect(i * tabW + 1, top, tabW - 2, 18);
            Fonts.small.drawString(g, this.tabs[i].title, i * tabW + tabW / 2, top + 2, 2);
        }
        int fieldH = Game.lineHeight + 6;
        int bodyTop = top + 20;
        // The body leaves room below for the input field, a gap of 6 and the bottom margin. With a
        // height of 320, lineHeight 14 and bottomMargin 20: fieldH = 20, bodyTop = 38 and bodyH =
        // 236.
        int bodyH = Display2.screenHeight - Game.bottomMargin - fieldH - 6 - bodyTop;
        g.setColor(0xfff1d0);
        g.fillRect(2, bodyTop, Display2.screenWidth - 4, bodyH);
        // Clipping cuts off scrolled rows at the body's edges; the full clip is set back right
        // after.
        g.setClip(2, bodyTop, Display2.screenWidth - 4, bodyH);
        this.shownTab.paint(g, 4, bodyTop + 2, Display2.screenWidth - 8, bodyH - 4);
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        // The input field is drawn only on the chat page, the only page where keys type into it.
        if (this.shownTab == this.chatTab) {
            this.messageField.paint(g, 2, bodyTop + bodyH + 2, Display2.screenWidth - 4, fieldH, true);
        }
        super.paint(g);
    }

    /**
     * Left and right switch tabs, up and down scroll or pick a member; on the chat tab other keys
     * type.
     */
    public final void handleKeys() {
        // The shown tab's position is found each time; it stays 0 if no tab matches.
        int index = 0;
        for (int i = 0; i < this.tabs.length; ++i) {
            if (this.tabs[i] == this.shownTab) {
                index = i;
            }
        }
        if (Game.isKeyPressed(Game.KEY_LEFT)) {
            Game.clearKey(Game.KEY_LEFT);
            open(this.tabs[(index + this.tabs.length - 1) % this.tabs.length]);
        } else if (Game.isKeyPressed(Game.KEY_RIGHT)) {
            Game.clearKey(Game.KEY_RIGHT);
            open(this.tabs[(index + 1) % this.tabs.length]);
        } else if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // On chat and log, up raises scroll to reveal older rows. On the notice, up lowers it,
            // never below 0; down does the reverse of each.
            if (this.shownTab == this.memberTab) {
                this.memberTab.selected = BaseHandler.clamp(this.memberTab.selected - 1, this.memberTab.entries.size() - 1, false);
            } else if (this.shownTab != this.noticeTab) {
                this.shownTab.scroll += Game.lineHeight;
            } else if (this.shownTab.scroll > 0) {
                this.shownTab.scroll -= Game.lineHeight;
            }
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            if (this.shownTab == this.memberTab) {
                this.memberTab.selected = BaseHandler.clamp(this.memberTab.selected + 1, this.memberTab.entries.size() - 1, false);
            } else if (this.shownTab == this.noticeTab) {
                this.shownTab.scroll += Game.lineHeight;
            } else if (this.shownTab.scroll > 0) {
                this.shownTab.scroll -= Game.lineHeight;
            }
        } else if (Game.typedKey != 0 && this.shownTab == this.chatTab) {
            this.messageField.type(Game.typedKey);
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        int top = 4 + Game.lineHeight;
        if (Game.touchPending && Game.inBounds(0, top, Display2.screenWidth, 18)) {
            Game.touchPending = false;
            // Touches past the last whole tab, when the width does not divide by four, give index
            // 4 and are ignored. For example, a width of 242 gives tabs of 60, so touchX 241 maps
            // to 4.
            int i = Game.touchX / (Display2.screenWidth / this.tabs.length);
            if (i < this.tabs.length) {
                open(this.tabs[i]);
            }
        }
        super.handlePointer();
    }
}
