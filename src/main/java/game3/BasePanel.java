package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * A framed info panel in the middle of the screen with a close button: an item's info lines, a
 * monster's or quest's description, a character's words, or a list of choices the server offers.
 */
public class BasePanel extends BaseScreen {
    /**
     * The ids onButton tells apart; the answer buttons share a panel as listener, so each id must
     * differ from the others.
     */
    public static final int CMD_CLOSE = 1;
    public static final int CMD_CHOOSE = 3;
    public static final int CMD_YES = 4;
    public static final int CMD_NO = 5;

    /** The small turning wheel shown while something loads. */
    public static Animation spinner;
    /** The answers to a yes-or-no question of the server; the answer goes back to it. */
    public static Button confirmOption;
    public static Button cancelOption;

    public String title;
    public String[] lines;
    public Item item;
    public EntityList choices;
    public Button actionButton;
    public boolean selectable;
    public int selectedIndex;
    public int scroll;
    public int panelWidth;
    public int panelHeight;
    public int panelX;
    public int panelY;
    public int frameWidth;
    public int slotSize;
    public int selectedSlot;
    public Button closeButton;
    /** The buttons on the panel (touch screens tap them). */
    public EntityList uiManager;

    static {
        Static.regClass(98);
        cinitclone();
    }

    public static void cinitclone() {
        GameImage image = GameImage.load("/ui/spinner.png");
        // Stays null when the image cannot be loaded, so code that draws the spinner has to check
        // for null.
        spinner = image == null ? null : new Animation(image, 16, 16);
        // The answer buttons need a listener, and this panel, never shown, takes their presses:
        // its onButton closes the dialog and sends the answer.
        BasePanel answers = new BasePanel();
        confirmOption = new Button(Strings.okLabel, CMD_YES, answers);
        cancelOption = new Button(Strings.cancel, CMD_NO, answers);
    }

    public BasePanel() {
        this.uiManager = new EntityList();
        this.panelWidth = 200;
        this.panelHeight = 160;
        // The frame is drawn 5 px wider on each side, so the panel is kept 10 px narrower than the
        // screen; on a 176 px screen the panel is 166 and the frame 176.
        if (this.panelWidth > Display2.screenWidth - 10) {
            this.panelWidth = Display2.screenWidth - 10;
        }
        // paint() sizes the frame and its title bar from frameWidth, not panelWidth.
        this.frameWidth = this.panelWidth;
        this.panelX = Display2.centerX - this.panelWidth / 2;
        this.panelY = Display2.centerY - this.panelHeight / 2;
        this.lines = new String[0];
        // On a touch screen no row starts chosen, since a tap picks one; with keys the first row
        // is chosen.
        this.selectedIndex = Game.touchScreen ? -1 : 0;
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.rightCommand = this.closeButton;
    }

    private void setText(String text) {
        // Text starts 6 px inside the panel, so wrapping at 12 less leaves 6 px on each side; null
        // text gives no lines.
        this.lines = text != null ? Fonts.textFont.wrap(text, this.panelWidth - 12) : new String[0];
    }

    /**
     * A list of choices under a title. With an action button, fire presses it with the chosen
     * index; without one the chosen item's id goes back to the server.
     */
    public final void setContent(String title, EntityList choices, Button action, boolean selectable) {
        this.title = title;
        this.choices = choices;
        this.actionButton = action;
        this.selectable = selectable;
        this.item = null;
        this.lines = new String[0];
        // Only a selectable list gets a Select command on fire; otherwise centerCommand is left as
        // it was.
        if (selectable) {
            this.centerCommand = new Button(Strings.select, CMD_CHOOSE, this);
        }
    }

    /**
     * An item's name and info lines.
     */
    public final void showItem(Item item) {
        this.item = item;
        // item must not be null; its name is read at once.
        this.title = item.name;
        this.choices = null;
        this.lines = new String[0];
    }

    /**
     * A monster's or quest's entry: its description, notes and hint; with details also its power.
     */
    public final void showEntity(EntityInfo info, boolean details) {
        this.item = null;
        this.choices = null;
        this.title = info.label;
        // Each part after the description goes on its own line; empty notes and hints are skipped.
        StringBuffer text = new StringBuffer();
        if (info.description != null) {
            text.append(info.description);
        }
        if (info.notes != null && info.notes.length() > 0) {
            text.append('\n').append(info.notes);
        }
        // Power is shown only with details and only when above zero.
        if (details && info.power > 0) {
            text.append('\n').append(Strings.powerLabel).append(": ").append(info.power);
        }
        if (info.hint != null && info.hint.length() > 0) {
            text.append('\n').append(info.hint);
        }
        setText(text.toString());
    }

    /**
     * A character's words, with its name as the title.
     */
    public final void setup(String text, String name) {
        this.item = null;
        this.choices = null;
        this.title = name;
        setText(text);
    }

    public void onButton(int id, int arg) {
        if (id == CMD_CLOSE) {
            close();
        } else if (id == CMD_YES || id == CMD_NO) {
            // The dialog is closed before the answer goes out; yes sends 1, no sends 0.
            Game.closeDialog();
            Network.getInstance().sendMenuChoice((byte)3, (short)0, (byte)(id == CMD_YES ? 1 : 0));
        } else if (id == CMD_CHOOSE) {
            // selectedIndex is -1 on a touch screen until a row is tapped, and then fire does
            // nothing.
            if (this.choices != null && this.selectedIndex >= 0 && this.selectedIndex < this.choices.size()) {
                if (this.actionButton != null) {
                    // The chosen row travels as the button's arg, so its listener's onButton gets
                    // the index.
                    this.actionButton.arg = this.selectedIndex;
                    this.actionButton.press();
                } else {
                    // The choices must be Items here: the chosen one's id and type go to the
                    // server.
                    Item choice = (Item)this.choices.get(this.selectedIndex);
                    Network.getInstance().sendMenuChoice((byte)3, choice.id, choice.type);
                    close();
                }
            }
        }
    }

    /**
     * The panel frame: a w by h box with a title bar titleWidth wide across its top.
     */
    public final void drawFrame(Canvas g, int x, int y, int w, int h, int titleWidth) {
        g.setColor(0x2a1806);
        g.fillRoundRect(x - 2, y - 2, w + 4, h + 4, 10, 10);
        g.setColor(0xfff1d0);
        g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(0x6b3f16);
        g.fillRoundRect(x + (w - titleWidth) / 2, y, titleWidth, 22, 10, 10);
    }

    private int rowHeight() {
        return Game.lineHeight + 8;
    }

    public void paint(Canvas g) {
        // The screen beneath is drawn first so the panel sits over it; the check on this keeps
        // paint from calling itself.
        if (this.returnScreen != null && this.returnScreen != this) {
            this.returnScreen.paint(g);
        }
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        // The frame reaches 5 px past the panel at the sides and 24 px above it, room for the
        // title bar.
        drawFrame(g, this.panelX - 5, this.panelY - 24, this.frameWidth + 10, this.panelHeight + 30, this.frameWidth + 10);
        if (this.title != null) {
            Fonts.title.drawString(g, this.title, this.panelX + this.panelWidth / 2, this.panelY - 20, 2);
        }
        // Rows scrolled outside the panel are cut off by this clip.
        g.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        int y = this.panelY + 2 - this.scroll;
        if (this.item != null) {
            this.item.draw(g, this.panelX + 4, y, this.panelWidth - 8);
        } else if (this.choices != null) {
            for (int i = 0; i < this.choices.size(); ++i) {
                Item choice = (Item)this.choices.get(i);
                if (i == this.selectedIndex) {
                    Panel.drawHighlight(g, this.panelX + 2, y, this.panelWidth - 4, rowHeight() - 2);
                }
                choice.drawIcon(g, this.panelX + 14, y + rowHeight() / 2 - 1);
                Fonts.textFont.drawString(g, choice.name, this.panelX + 28, y + 4, 0);
                y += rowHeight();
            }
        } else {
            for (int i = 0; i < this.lines.length; ++i) {
                Fonts.textFont.drawString(g, this.lines[i], this.panelX + 6, y, 0);
                y += Game.lineHeight;
            }
        }
        // The clip is opened again because the buttons lie outside the panel.
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        drawContents(g);
    }

    /**
     * What lies on top of the panel: its buttons and the soft keys.
     */
    public final void drawContents(Canvas g) {
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (Game.touchScreen) {
            paintTouchButtons(g);
        } else {
            paintSoftkeys(g);
        }
    }

    /**
     * The height the content needs; 5 choices with a line height of 12 take 5 * 20 = 100 px.
     */
    private int contentHeight() {
        if (this.choices != null) {
            return this.choices.size() * rowHeight();
        }
        return this.lines.length * Game.lineHeight;
    }

    /**
     * Up and down move through the choices, or scroll the text a line at a time.
     */
    public void handleKeys() {
        if (Game.isKeyPressed(1)) {
            Game.clearKey(1);
            if (this.choices != null) {
                if (this.selectedIndex > 0) {
                    --this.selectedIndex;
                }
                // Scrolls up just enough to keep the top of the chosen row in view.
                if (this.selectedIndex * rowHeight() < this.scroll) {
                    this.scroll = this.selectedIndex * rowHeight();
                }
            } else if (this.scroll > 0) {
                this.scroll -= Game.lineHeight;
            }
        } else if (Game.isKeyPressed(3)) {
            Game.clearKey(3);
            if (this.choices != null) {
                if (this.selectedIndex < this.choices.size() - 1) {
                    ++this.selectedIndex;
                }
                // Scrolls down just enough to show the bottom of the chosen row: rows of 20, panel
                // 160, row 8 ends at 180, so scroll becomes 20.
                if ((this.selectedIndex + 1) * rowHeight() > this.scroll + this.panelHeight) {
                    this.scroll = (this.selectedIndex + 1) * rowHeight() - this.panelHeight;
                }
            } else if (this.scroll + this.panelHeight < contentHeight()) {
                this.scroll += Game.lineHeight;
            }
        }
        // The arrows are handled first; the soft keys and fire then go to the commands.
        super.handleKeys();
    }

    /**
     * A tap on a choice picks it and acts on it at once.
     */
    public void handlePointer() {
        // The panel's buttons go first; a tap one of them uses clears touchPending, so the list
        // below ignores it.
        for (int i = 0; i < this.uiManager.size(); ++i) {
            ((Button)this.uiManager.get(i)).handlePointer();
        }
        if (this.choices != null && this.selectable && Game.touchPending && Game.inBounds(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
            // Panel top 40, scroll 20, tap at y 85, rows of 20: (85 - 40 - 2 + 20) / 20 = row 3.
            int row = (Game.touchY - this.panelY - 2 + this.scroll) / rowHeight();
            // A tap inside the panel is used up even when it falls below the last row.
            Game.touchPending = false;
            if (row >= 0 && row < this.choices.size()) {
                this.selectedIndex = row;
                // A tap chooses at once; no separate Select press is needed.
                onButton(CMD_CHOOSE, 0);
            }
        }
        super.handlePointer();
    }
}
