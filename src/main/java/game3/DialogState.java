/*
 * A centred panel showing a character the server sent, with wrapped question text under its pose
 * and accept and decline buttons on the soft keys. The panel is 200 by 170 pixels, or the screen
 * width if that is narrower. The server drives it through handle: mode 3 opens it with fresh
 * flags, 6 reopens it, and 4 shows the outcome and clears the shared instance. Button presses send
 * the reply for selectedId.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A question the server asks about a character it shows (its name and looks): the player accepts
 * or declines, and the server answers with the result or more text.
 */
public final class DialogState extends ChoicePanel {
    public static final int CMD_ACCEPT = 1;
    public static final int CMD_DECLINE = 2;

    /**
     * The question in progress; handle(4) sets it back to null.
     */
    public static DialogState instance;

    public Npc npc;
    public boolean accepted;
    public boolean declined;
    public short selectedId;
    public String text;
    private String[] lines;
    private Button acceptButton;
    private Button declineButton;

    static {
        Static.regClass(108);
        cinitclone();
    }

    public static void cinitclone() {
        instance = null;
    }

    public DialogState() {
        super((byte)3);
        this.width = 200;
        this.height = 170;
        // On screens narrower than 200 pixels the panel takes the full width, and originX becomes
        // 0.
        if (this.width > Display2.screenWidth) {
            this.width = Display2.screenWidth;
        }
        this.originX = Display2.centerX - this.width / 2;
        this.originY = Display2.centerY - this.height / 2;
        this.acceptButton = new Button(Strings.acceptLabel, CMD_ACCEPT, this);
        this.declineButton = new Button(Strings.declineLabel, CMD_DECLINE, this);
        game3.com.silvershield.onepiece.EntityList row = new game3.com.silvershield.onepiece.EntityList();
        row.add(this.acceptButton);
        row.add(this.declineButton);
        // The two buttons are laid out in row 0, which sets the posX and posY that paint uses.
        this.layoutChildren(0, row);
        this.leftCommand = this.acceptButton;
        this.rightCommand = this.declineButton;
        // The empty array lets paint draw no text until setText is called.
        this.lines = new String[0];
    }

    public final void setText(String text) {
        this.text = text;
        // Lines are wrapped 16 pixels narrower than the panel and drawn centred on its middle.
        this.lines = Fonts.textFont.wrap(text, this.width - 16);
    }

    /**
     * Acts on what the server sent: 3 shows the character and the question, 4 ends with the answer,
     * 6 shows new text; 0 only picks the entry the answer is about.
     */
    public final void handle(int mode) {
        if (mode == 3) {
            // Both flags are cleared for each new question, so an earlier answer cannot decide the
            // mode 4 message.
            this.accepted = false;
            this.declined = false;
            if (this.npc != null) {
                // The character stands at the panel's centre, 90 pixels below its top, just above
                // the text, which starts at 96.
                this.npc.x = this.originX + this.width / 2;
                this.npc.y = this.originY + 90;
                // Without text from the server, the character's name serves as the text.
                if (this.text == null) {
                    setText(this.npc.name);
                }
            }
            // The panel opens only when it is not already the current screen, so a repeated mode 3
            // does not open it over itself.
            if (Game.currentScreen != this) {
                open(Game.currentScreen);
            }
        } else if (mode == 4) {
            // The outcome message is shown before the panel closes. The panel closes only if it is
            // on screen, but the instance is cleared either way.
            Game.showMessage(this.accepted ? Strings.acceptedText : Strings.declinedText);
            if (Game.currentScreen == this) {
                close();
            }
            instance = null;
        } else if (mode == 6 && Game.currentScreen != this) {
            open(Game.currentScreen);
        }
    }

    public void onButton(int id, int arg) {
        if (id == CMD_ACCEPT) {
            // Accept sends 0 and leaves the panel open for the server's answer. Decline sends 1
            // and closes at once.
            Network.getInstance().sendDialogReply(this.selectedId, (byte)0);
        } else if (id == CMD_DECLINE) {
            Network.getInstance().sendDialogReply(this.selectedId, (byte)1);
            close();
        }
    }

    public void paint(Canvas g) {
        // The screen underneath is drawn first so the panel appears over it; this is skipped when
        // that screen is the panel itself, to avoid recursion.
        if (this.returnScreen != null && this.returnScreen != this) {
            this.returnScreen.paint(g);
        }
        // The clip is reset because the screen drawn underneath may have left a narrower one.
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        Panel.drawFrame(g, this.originX, this.originY, this.width, this.height, this.npc != null ? this.npc.name : null);
        if (this.npc != null) {
            this.npc.drawPose(g, this.npc.x, this.npc.y, 2, this.npc.standFrame);
        }
        int y = this.originY + 96;
        for (int i = 0; i < this.lines.length; ++i) {
            Fonts.textFont.drawString(g, this.lines[i], this.originX + this.width / 2, y, 2);
            y += Game.lineHeight;
        }
        // Only the accept button gets the extra true flag, and only when there is no touch screen.
        this.acceptButton.draw(g, this.acceptButton.posX, this.acceptButton.posY, 3, !Game.touchScreen);
        this.declineButton.draw(g, this.declineButton.posX, this.declineButton.posY);
        if (Game.touchScreen) {
            paintTouchButtons(g);
        } else {
            paintSoftkeys(g);
        }
    }

    public void handlePointer() {
        // Each button checks the touch first; the base panel then handles whatever is left.
        this.acceptButton.handlePointer();
        this.declineButton.handlePointer();
        super.handlePointer();
    }
}
