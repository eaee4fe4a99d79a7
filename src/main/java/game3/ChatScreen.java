package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.KeyedTable;

/**
 * The private conversations: one per person, listed by name; the open one shows its lines and a
 * field to answer.
 */
public final class ChatScreen extends BaseScreen {
    public static final int CMD_SEND = 1;
    public static final int CMD_CLOSE = 2;

    /** The names, most recent first. */
    public EntityList names;
    /** Each name's lines (EntityList of ChatLine). */
    public KeyedTable conversations;
    public int selected;
    public InputField messageField;
    private Button sendButton;
    private Button closeButton;

    public ChatScreen() {
        this.names = new EntityList();
        this.conversations = new KeyedTable();
        this.messageField = new InputField(80, false);
        this.sendButton = new Button(Strings.sendLabel, CMD_SEND, this);
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.leftCommand = this.sendButton;
        this.rightCommand = this.closeButton;
    }

    /**
     * A notice from the server: it goes into the chat log on the system channel.
     */
    public static void add(ChatLine line) {
        ChatPanel.getInstance().addLine(Strings.channelSystem, line);
    }

    /**
     * The conversation with that person, made if new; a text is added as their line (style 1) or
     * as a note (0). With select it becomes the open conversation.
     */
    public final void openConversation(String name, String text, String sender, byte style, boolean select) {
        EntityList lines = (EntityList)this.conversations.get(name);
        if (lines == null) {
            lines = new EntityList();
            this.conversations.put(name, lines);
        } else {
            this.names.remove(name);
        }
        this.names.insert(name, 0);
        if (text != null && text.length() > 0) {
            String who = sender != null && sender.length() > 0 ? sender + ": " : "";
            lines.add(new ChatLine(who + text, -1, 0, style));
        }
        if (select) {
            this.selected = 0;
        }
    }

    private EntityList openLines() {
        if (this.selected < 0 || this.selected >= this.names.size()) {
            return null;
        }
        return (EntityList)this.conversations.get((String)this.names.get(this.selected));
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_SEND) {
            EntityList lines = openLines();
            String text = this.messageField.getValue();
            if (lines != null && text.trim().length() > 0) {
                String name = (String)this.names.get(this.selected);
                Game.chatPanel.send(false, (byte)0, name, text);
                lines.add(new ChatLine(World.session.name + ": " + text, World.session.id, 0, 1));
                this.messageField.setText("");
            }
        } else if (id == CMD_CLOSE) {
            close();
        }
    }

    public final void paint(Canvas g) {
        g.setColor(0x101820);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        int listW = Display2.screenWidth / 3;
        for (int i = 0; i < this.names.size(); ++i) {
            int y = 2 + i * (Game.lineHeight + 4);
            if (i == this.selected) {
                Panel.drawHighlight(g, 1, y - 1, listW - 2, Game.lineHeight + 4);
            }
            Fonts.normal.drawString(g, (String)this.names.get(i), 4, y, 0);
        }
        g.setColor(0x6b3f16);
        g.fillRect(listW, 0, 1, Display2.screenHeight);
        int fieldH = Game.lineHeight + 6;
        int bottom = Display2.screenHeight - Game.bottomMargin - fieldH - 4;
        EntityList lines = openLines();
        if (lines != null) {
            g.setClip(listW + 1, 0, Display2.screenWidth - listW - 1, bottom);
            int y = bottom - Game.lineHeight;
            for (int i = lines.size() - 1; i >= 0 && y > -Game.lineHeight; --i) {
                ChatLine line = (ChatLine)lines.get(i);
                (line.style == 0 ? Fonts.main : Fonts.normal).drawString(g, line.text, listW + 4, y, 0);
                y -= Game.lineHeight;
            }
            g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        }
        this.messageField.paint(g, listW + 3, bottom + 2, Display2.screenWidth - listW - 6, fieldH, true);
        super.paint(g);
    }

    /**
     * Up and down pick the conversation; other keys type the answer.
     */
    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            this.selected = BaseHandler.clamp(this.selected - 1, this.names.size() - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            this.selected = BaseHandler.clamp(this.selected + 1, this.names.size() - 1, true);
        } else if (Game.typedKey != 0) {
            this.messageField.type(Game.typedKey);
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        int listW = Display2.screenWidth / 3;
        if (Game.touchPending && Game.inBounds(0, 0, listW, this.names.size() * (Game.lineHeight + 4))) {
            Game.touchPending = false;
            this.selected = (Game.touchY - 2) / (Game.lineHeight + 4);
        }
        super.handlePointer();
    }
}
