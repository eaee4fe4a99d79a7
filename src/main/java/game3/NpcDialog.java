package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * What a character says: a box at the bottom of the screen with the text (page by page when it is
 * long) and the answers to pick. An answer with its own listener acts itself; in a menu (listMode)
 * a plain entry goes back to the server as the chosen index with the dialog's id, elsewhere it
 * just closes the box.
 */
public final class NpcDialog extends BaseScreen {
    public static final int CMD_CLOSE = 1;

    public String text;
    public String[] lines;
    /** The speaker (0 and 1 pick the answer style), or the id the server's menu is known by. */
    public short id;
    public byte npcId;
    public byte mapId;
    public byte style;
    public Fonts font;
    public EntityList buttons;
    public boolean shade;
    /** Answers per row: 0 a list, one per row. */
    public int columns;
    public boolean listMode;
    public int selected;
    public int firstLine;
    /** The picture shown at the right of the text (a wait notice's), or null. */
    public GameImage icon;
    private Button closeButton;

    public NpcDialog(String text, byte npcId) {
        this.npcId = npcId;
        this.font = Fonts.textFont;
        this.buttons = new EntityList();
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.rightCommand = this.closeButton;
        setText(text);
    }

    public final void setText(String text) {
        this.text = text;
        // Null text leaves no lines. The wrap width is the box width less 12, since text starts 6
        // pixels inside the frame.
        this.lines = text == null ? new String[0] : this.font.wrap(text, boxWidth() - 12);
        // New text always opens on its first page.
        this.firstLine = 0;
    }

    /**
     * The picture beside the text: the wait notice's (BaseHandler.promptText).
     */
    public final void setText(GameImage icon) {
        this.icon = icon;
    }

    /**
     * The style of the text; none keeps the plain one.
     */
    public final void setStyle(Fonts font) {
        if (font != null) {
            this.font = font;
            // Rewrapped because the new font measures the same text differently.
            setText(this.text);
        }
    }

    private static int boxWidth() {
        // The box starts at x 4, leaving 4 pixels at each side.
        return Display2.screenWidth - 8;
    }

    /**
     * Opens the box over the current screen with the text and answers: style (2 a character's
     * words), shade dims the screen, columns answers per row (0 a list), listMode makes the answers
     * a menu whose choice is sent back with id.
     */
    public final void show(EntityList buttons, String text, int id, byte style, boolean shade, int columns, boolean listMode) {
        this.buttons = buttons != null ? buttons : new EntityList();
        this.id = (short)id;
        this.style = style;
        this.shade = shade;
        this.columns = columns;
        this.listMode = listMode;
        // -1 when there are no answers; fire then closes the box.
        this.selected = this.buttons.size() > 0 ? 0 : -1;
        setText(text);
        // The close soft key appears only without answers, so a box with answers is left by
        // picking one.
        this.rightCommand = this.buttons.size() == 0 ? this.closeButton : null;
        // Showing again while already open only replaces the content and keeps the screen below.
        if (Game.currentScreen != this) {
            open(Game.currentScreen);
        }
    }

    /**
     * A menu of answers under a prompt, chosen answers going back with the map and id.
     */
    public final void showMenu(EntityList items, byte style, byte mapId, short id, String prompt) {
        this.mapId = mapId;
        show(items, prompt, id, style, false, 0, true);
    }

    private void choose(int index) {
        Button button = (Button)this.buttons.get(index);
        // Closing comes before acting because close() puts the screen below back as current. Done
        // afterwards, it would hide any screen the answer opened.
        close();
        if (button.listener != null) {
            button.press();
        } else if (this.listMode) {
            // The index travels as a byte, so entries past 127 arrive negative.
            Network.getInstance().sendMenuChoice(this.mapId, this.id, (byte)index);
        }
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_CLOSE) {
            close();
        }
    }

    /**
     * The box is a message over the screen below (the hud shows it there), which stays as it was:
     * closing goes back to it without showing it anew, so that its soft keys stay (the map's
     * fire on the target).
     */
    public void close() {
        BaseScreen back = this.returnScreen;
        // With no other screen below, this is an ordinary close.
        if (back == null || back == this) {
            super.close();
            return;
        }
        // Cleared so a reused box does not paint a stale screen under itself.
        this.returnScreen = null;
        Game.currentScreen = back;
        // Keys are cleared so the press that closed the box does not also act on the screen below.
        Game.resetKeys();
    }

    /**
     * The text lines shown at once: all of them while they fit in the upper half of the screen
     * with the answers, else as many as fit there (one at least); the rest come page by page.
     */
    private int linesShown() {
        // For example, height 320, two answer rows of 24 and line height 14 give (160 - 48 - 10) /
        // 14 = 7 lines.
        int fit = (Display2.screenHeight / 2 - answerRows() * rowHeight() - 10) / Game.lineHeight;
        // With no lines at all this still reserves one line of height.
        return Math.max(1, Math.min(this.lines.length, fit));
    }

    private int rowHeight() {
        return Button.buttonHeight + 4;
    }

    private int answerRows() {
        if (this.columns <= 0) {
            return this.buttons.size();
        }
        // Rounds up: 5 answers in 2 columns take 3 rows.
        return (this.buttons.size() + this.columns - 1) / this.columns;
    }

    private int boxTop() {
        int h = linesShown() * Game.lineHeight + 10 + answerRows() * rowHeight();
        // The box grows upward from 4 pixels above the bottom margin.
        return Display2.screenHeight - Game.bottomMargin - h - 4;
    }

    public final void paint(Canvas g) {
        // The screen below is drawn first; the box is only an overlay on it.
        if (this.returnScreen != null && this.returnScreen != this) {
            this.returnScreen.paint(g);
        }
        // The translation is undone so the box lands in screen coordinates, whatever the screen
        // below left set.
        g.translate(-g.graphics.getTranslateX(), -g.graphics.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (this.shade) {
            DialogBox.dim(g);
        }
        int top = boxTop();
        int h = Display2.screenHeight - Game.bottomMargin - 4 - top;
        Panel.drawFrame(g, 4, top, boxWidth(), h, null);
        if (this.icon != null) {
            g.drawImage(this.icon, boxWidth(), top + 4, 24);
        }
        int y = top + 4;
        for (int i = this.firstLine; i < this.lines.length && i < this.firstLine + linesShown(); ++i) {
            this.font.drawString(g, this.lines[i], 10, y, 0);
            y += Game.lineHeight;
        }
        // A "v" blinks while more pages follow: 4 ticks on, 4 ticks off.
        if (this.firstLine + linesShown() < this.lines.length && Game.tick / 4 % 2 == 0) {
            Fonts.small.drawString(g, "v", boxWidth(), y - Game.lineHeight, 1);
        }
        // Answers start below a full page even on a shorter last page, so the box keeps its
        // height.
        y = top + 6 + linesShown() * Game.lineHeight;
        int cols = this.columns <= 0 ? 1 : this.columns;
        int colW = (boxWidth() - 8) / cols;
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            // Cell centres are recomputed every frame, so they follow changes in layout or answer
            // count.
            button.posX = 8 + (i % cols) * colW + colW / 2;
            button.posY = y + (i / cols) * rowHeight() + rowHeight() / 2;
            button.anchor = 3;
            button.draw(g, button.posX, button.posY, 3, i == this.selected && !Game.touchScreen);
        }
        super.paint(g);
    }

    /**
     * Up and down pick an answer (or turn the text's pages), fire takes it.
     */
    public final void handleKeys() {
        int cols = this.columns <= 0 ? 1 : this.columns;
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // From the top row of answers, up turns the text back a page instead.
            if (this.selected >= cols) {
                this.selected -= cols;
            } else if (this.firstLine > 0) {
                this.firstLine -= linesShown();
            }
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            // Down turns the remaining pages before it moves through the answers.
            if (this.firstLine + linesShown() < this.lines.length) {
                this.firstLine += linesShown();
            } else if (this.selected + cols < this.buttons.size()) {
                this.selected += cols;
            }
        } else if (Game.isKeyPressed(Game.KEY_LEFT)) {
            Game.clearKey(Game.KEY_LEFT);
            if (this.selected > 0) {
                --this.selected;
            }
        } else if (Game.isKeyPressed(Game.KEY_RIGHT)) {
            Game.clearKey(Game.KEY_RIGHT);
            if (this.selected < this.buttons.size() - 1) {
                ++this.selected;
            }
        } else if (Game.isKeyPressed(Game.KEY_FIRE)) {
            Game.clearKey(Game.KEY_FIRE);
            // Fire also turns pages first. On the last page it takes the selected answer, or
            // closes when there is none.
            if (this.firstLine + linesShown() < this.lines.length) {
                this.firstLine += linesShown();
            } else if (this.selected >= 0 && this.selected < this.buttons.size()) {
                choose(this.selected);
            } else {
                close();
            }
            // Returns so the base screen does not handle the same fire again.
            return;
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            // A tapped answer is taken at once, even while pages remain.
            if (Game.touchPending && button.contains(Game.touchX, Game.touchY)) {
                Game.touchPending = false;
                choose(i);
                return;
            }
        }
        // A tap on the text turns the page. It closes the box only when there are no answers to
        // pick.
        if (Game.touchPending && Game.inBounds(4, boxTop(), boxWidth(), linesShown() * Game.lineHeight + 8)) {
            Game.touchPending = false;
            if (this.firstLine + linesShown() < this.lines.length) {
                this.firstLine += linesShown();
            } else if (this.buttons.size() == 0) {
                close();
            }
        }
        super.handlePointer();
    }
}
