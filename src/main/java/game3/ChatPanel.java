package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The chat: the log of everything said and announced, one tab per channel (tab 0 shows all), and
 * the fields to write to someone (the recipient) or to everyone. It is also Game.chatScreen, the
 * private conversations (Menu, Messages): a private line goes on the whisper channel.
 */
public final class ChatPanel extends BaseScreen {
    public static final int CMD_SEND = 1;
    public static final int CMD_CLOSE = 2;
    public static final int MAX_LINES = 60;

    public static ChatPanel instance;

    /** Every line, oldest first. */
    public EntityList log;
    /** The lines of the current tab. */
    public EntityList lines;
    /** The channel names; tab 0 is every channel. */
    public EntityList tabs;
    public int tab;
    public int scroll;
    public InputField recipientField;
    public InputField messageField;
    /** 0 the recipient field, 1 the message field. */
    public int focusedField;
    private Button sendButton;
    private Button closeButton;

    static {
        Static.regClass(101);
        cinitclone();
    }

    public static void cinitclone() {
        instance = null;
    }

    public static ChatPanel getInstance() {
        if (instance == null) {
            instance = new ChatPanel();
        }
        return instance;
    }

    private ChatPanel() {
        this.log = new EntityList();
        this.lines = new EntityList();
        this.tabs = new EntityList();
        // Tab 0 holds an empty name. addLine never adds an empty channel, so this entry stays
        // unique.
        this.tabs.add("");
        this.recipientField = new InputField(16, false);
        this.messageField = new InputField(80, false);
        this.focusedField = 1;
        this.sendButton = new Button(Strings.sendLabel, CMD_SEND, this);
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.leftCommand = this.sendButton;
        this.rightCommand = this.closeButton;
    }

    /**
     * A line on a channel: prefix and text, in the style (0 notice, 1 chat). A new channel gets
     * its own tab.
     */
    public final void addMessage(String channel, String prefix, String text, byte style, boolean toFront) {
        // The line is built without a channel, and addLine gives it this one and creates its tab
        // when needed.
        addLine(channel, new ChatLine(prefix + text, -1, 0, style));
        if (toFront) {
            // When the channel is null this gives -1, and refresh turns that into tab 0.
            this.tab = this.tabs.indexOf(channel);
            refresh();
        }
    }

    /**
     * A notice from the server: it goes into the log on the system channel.
     */
    public static void add(ChatLine line) {
        getInstance().addLine(Strings.channelSystem, line);
    }

    /**
     * Writing to that person: the recipient is set and the whisper tab is shown (every caller
     * passes no text and select).
     */
    public final void openConversation(String name, String text, String sender, byte style, boolean select) {
        this.recipientField.setText(name);
        this.focusedField = 1;
        // The whisper tab is created the first time a conversation is opened. Focus goes to the
        // message field.
        if (this.tabs.indexOf(Strings.channelWhisper) < 0) {
            this.tabs.add(Strings.channelWhisper);
        }
        this.tab = this.tabs.indexOf(Strings.channelWhisper);
        refresh();
    }

    public final void addLine(String channel, ChatLine line) {
        line.channel = channel;
        if (channel != null && channel.length() > 0 && this.tabs.indexOf(channel) < 0) {
            this.tabs.add(channel);
        }
        this.log.add(line);
        // The log keeps at most 60 lines and drops the oldest. lines is capped on its own to the
        // same size.
        if (this.log.size() > MAX_LINES) {
            this.log.removeAt(0);
        }
        // Tab 0 takes every line. Any other tab takes only lines of its own channel.
        if (this.tab == 0 || (channel != null && channel.equals(this.tabs.get(this.tab)))) {
            this.lines.add(line);
            if (this.lines.size() > MAX_LINES) {
                this.lines.removeAt(0);
            }
        }
    }

    public final void setTab(int tab) {
        this.tab = tab;
    }

    /**
     * Picks the lines of the current tab out of the log again, newest at the bottom.
     */
    public final void refresh() {
        // tab can come out of range from setTab or from indexOf returning -1, so it falls back to
        // tab 0.
        if (this.tab < 0 || this.tab >= this.tabs.size()) {
            this.tab = 0;
        }
        this.lines.clear();
        String channel = (String)this.tabs.get(this.tab);
        for (int i = 0; i < this.log.size(); ++i) {
            ChatLine line = (ChatLine)this.log.get(i);
            if (this.tab == 0 || channel.equals(line.channel)) {
                this.lines.add(line);
            }
        }
        // Scroll 0 shows the newest lines at the bottom.
        this.scroll = 0;
    }

    /**
     * Sends the text: to the recipient when one is named (or when private is asked), else on the
     * channel. The own words go into the log at once.
     */
    public final void send(boolean toClan, byte channel, String recipient, String text) {
        // Empty or blank text sends nothing, and the field keeps its text.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        // Clan chat goes out on channel 2 whatever channel is passed.
        Network.getInstance().sendChat(toClan ? (byte)2 : channel, recipient, text);
        String who = World.session != null ? World.session.name : "";
        // Your own words are logged on the whisper channel when a recipient is named, otherwise on
        // the chat channel. The shown tab does not change. The name is empty when there is no
        // session.
        addMessage(recipient != null && recipient.length() > 0 ? Strings.channelWhisper : Strings.chatChannel, who + ": ", text, (byte)1, false);
        this.messageField.setText("");
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_SEND) {
            send(false, (byte)0, this.recipientField.getValue(), this.messageField.getValue());
        } else if (id == CMD_CLOSE) {
            close();
        }
    }

    public final void paint(Canvas g) {
        g.setColor(0x101820);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        // Tabs are sized as if there were at least 4. On a 240 pixel screen, 3 tabs are 60 wide
        // each and 6 tabs are 40 wide.
        int tabW = Display2.screenWidth / (this.tabs.size() > 4 ? this.tabs.size() : 4);
        for (int i = 0; i < this.tabs.size(); ++i) {
            String name = i == 0 ? Strings.chatAllLabel : (String)this.tabs.get(i);
            g.setColor(i == this.tab ? 0xb05a10 : 0x6b3f16);
            g.fillRect(i * tabW + 1, 0, tabW - 2, 18);
            Fonts.small.drawString(g, name, i * tabW + tabW / 2, 2, 2);
        }
        int fieldH = Game.lineHeight + 6;
        // This leaves room for two fields under the log. For example, screen height 320, line
        // height 14 and margin 20 give fields 20 high and a log bottom of 254.
        int bottom = Display2.screenHeight - Game.bottomMargin - fieldH * 2 - 6;
        g.setClip(0, 20, Display2.screenWidth, bottom - 20);
        // Lines are drawn from the newest upward. Scroll pushes them down to bring older ones into
        // view, and drawing stops above the tab bar.
        int y = bottom - Game.lineHeight + this.scroll;
        for (int i = this.lines.size() - 1; i >= 0 && y > 0; --i) {
            ChatLine line = (ChatLine)this.lines.get(i);
            Fonts font = line.style == 0 ? Fonts.main : Fonts.normal;
            font.drawString(g, line.text, 3, y, 0);
            y -= Game.lineHeight;
        }
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        this.recipientField.paint(g, 2, bottom + 2, Display2.screenWidth / 3, fieldH, this.focusedField == 0);
        this.messageField.paint(g, 2, bottom + fieldH + 4, Display2.screenWidth - 4, fieldH, this.focusedField == 1);
        super.paint(g);
    }

    /**
     * Up and down scroll the log, left and right pick the tab, fire switches the field, other keys
     * type.
     */
    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // Scrolling up stops once the whole of lines has been moved into view.
            if (this.scroll < this.lines.size() * Game.lineHeight) {
                this.scroll += Game.lineHeight;
            }
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            if (this.scroll > 0) {
                this.scroll -= Game.lineHeight;
            }
        } else if (Game.isKeyPressed(Game.KEY_LEFT)) {
            Game.clearKey(Game.KEY_LEFT);
            // Adding size minus 1 before taking the modulo keeps the result non-negative, so left
            // from tab 0 goes to the last tab.
            this.tab = (this.tab + this.tabs.size() - 1) % this.tabs.size();
            refresh();
        } else if (Game.isKeyPressed(Game.KEY_RIGHT)) {
            Game.clearKey(Game.KEY_RIGHT);
            this.tab = (this.tab + 1) % this.tabs.size();
            refresh();
        } else if (Game.isKeyPressed(Game.KEY_FIRE)) {
            Game.clearKey(Game.KEY_FIRE);
            this.focusedField = 1 - this.focusedField;
        } else if (Game.typedKey != 0) {
            (this.focusedField == 0 ? this.recipientField : this.messageField).type(Game.typedKey);
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        int fieldH = Game.lineHeight + 6;
        // These must match the layout in paint, or a touch picks the wrong field.
        int bottom = Display2.screenHeight - Game.bottomMargin - fieldH * 2 - 6;
        if (Game.touchPending && Game.inBounds(0, bottom + 2, Display2.screenWidth / 3, fieldH)) {
            Game.touchPending = false;
            this.focusedField = 0;
        } else if (Game.touchPending && Game.inBounds(0, bottom + fieldH + 4, Display2.screenWidth, fieldH)) {
            Game.touchPending = false;
            this.focusedField = 1;
        } else if (Game.touchPending && Game.inBounds(0, 0, Display2.screenWidth, 18)) {
            Game.touchPending = false;
            int tabW = Display2.screenWidth / (this.tabs.size() > 4 ? this.tabs.size() : 4);
            // Tabs are never narrower than a quarter screen, so a touch right of the last tab hits
            // no tab and is ignored.
            if (Game.touchX / tabW < this.tabs.size()) {
                this.tab = Game.touchX / tabW;
                refresh();
            }
        }
        super.handlePointer();
    }
}
