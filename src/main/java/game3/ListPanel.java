package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The item slot panel (upgrading and combining items): a row of cells holding the items put in
 * (the shared static slots), a result message from the server, and buttons to submit or close.
 * Items are put in from an item's menu with the panel's command (the panel's fire key opens the
 * bag to choose one); the server answers by filling the slots and calling refresh().
 */
public class ListPanel extends ChoicePanel {
    public static final int CMD_CLOSE = -1;
    public static final int CMD_PUT = 2;
    public static final int CMD_SUBMIT = 3;
    public static final int CMD_BAG = 4;

    public static ListPanel instance;
    public static Item[] slots;
    public static int bonusRate;
    public static short[] itemsA;
    public static short[] itemsB;

    public int panelId;
    public String title;
    /** Non-zero while a request is waiting for the server's answer: keys and taps are ignored. */
    public int busy;
    public int gap;
    public int innerWidth;
    public int listHeight;
    public int buttonHeight;
    public int panelX;
    public int panelY;
    public int textY;
    public int contentTop;
    public int selectedRow;
    public int selectedCell;
    public boolean dragging;
    public int[][] buttonPos;
    public ScrollBar scrollBar;
    public Button closeButton;
    public Button useButton;
    public Button dropButton;
    /** Offered in an item's menu while this panel is open: puts that item in. */
    public Button command;
    /** The mode of the bag this panel opens (Icons.mode): its items' menus offer the command. */
    public byte bagMode;
    public EntityList buttons;
    public EntityList sprites;
    /** A panel shown over this one; close goes back to it first. */
    public ListPanel overlay;
    /** The server's last answer and its state: 0 none, 1 success, 2 failure. */
    public String message;
    public int messageState;
    public int tick;

    static {
        Static.regClass(29);
        cinitclone();
    }

    /**
     * The slots are static and shared by every panel; both this method and the panel constructor
     * replace the array.
     */
    public static void cinitclone() {
        instance = null;
        slots = new Item[3];
        // 1 means no bonus; drawTitle2 shows the rate only above 1.
        bonusRate = 1;
        itemsA = null;
        itemsB = null;
    }

    /**
     * An empty panel: the subclass sets its size, cells and buttons.
     */
    public ListPanel() {
        super((byte)0);
        this.gap = 10;
        this.selectedRow = -1;
        this.buttons = new EntityList();
        this.sprites = new EntityList();
        this.buttonPos = new int[0][];
    }

    /**
     * The slot panel of that kind, titled by it: centred, one empty cell per slot, a submit and a
     * close button.
     */
    public ListPanel(byte kind) {
        this();
        this.style = kind;
        this.panelId = kind;
        // A kind beyond the title table falls back to the upgrade title.
        this.title = kind < Strings.slotPanelTitles.length ? Strings.slotPanelTitles[kind] : Strings.upgradeTitle;
        this.width = 220;
        this.height = 180;
        // Only the width is narrowed to the screen; the height stays 180.
        if (this.width > Display2.screenWidth) {
            this.width = Display2.screenWidth;
        }
        this.panelX = Display2.centerX - this.width / 2;
        this.panelY = Display2.centerY - this.height / 2;
        this.originX = this.panelX;
        this.originY = this.panelY;
        this.innerWidth = this.width / 2;
        // With the default sizes this is 180 - 30 = 150.
        this.listHeight = this.height - this.gap * 3;
        this.buttonHeight = Game.touchScreen ? 28 : 24;
        this.textY = this.panelX + 5;
        this.contentTop = this.panelY + 20;
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.dropButton = new Button(Strings.confirm, CMD_SUBMIT, this);
        this.command = new Button(Strings.putInLabel, CMD_PUT, this);
        // Same label as the item-menu command, but this button opens the bag (CMD_BAG).
        this.useButton = new Button(Strings.putInLabel, CMD_BAG, this);
        this.bagMode = 3;
        // A new panel starts with empty slots, dropping whatever an earlier panel held.
        slots = new Item[3];
        // One cell per slot, side by side across the middle of the panel.
        this.buttonPos = new int[slots.length][2];
        int cell = 32;
        // With width 220 and gap 10 the step is 66, so the cells start at panelX + 27, + 93 and +
        // 159.
        int step = (this.width - this.gap * 2) / slots.length;
        for (int i = 0; i < slots.length; ++i) {
            this.buttonPos[i][0] = this.panelX + this.gap + step * i + step / 2 - cell / 2;
            this.buttonPos[i][1] = this.panelY + 30;
        }
        this.buttons.add(this.dropButton);
        this.buttons.add(this.closeButton);
        this.buttons.add(this.useButton);
        this.layoutChildren(0, this.buttons);
        // Sets the soft keys; submit stays hidden until slot 0 is filled.
        updateSelection();
    }

    /**
     * A new main item was put in slot 0: the materials chosen for the old one are taken out and
     * the bonus rate starts over.
     */
    public static void refreshSlots() {
        // Slot 0 keeps the new main item; only the material slots from 1 on are emptied.
        for (int i = 1; i < slots.length; ++i) {
            slots[i] = null;
        }
        bonusRate = 1;
    }

    /**
     * The slots changed on the server: the panel accepts input again and shows the new state.
     */
    public void refresh() {
        // Clearing busy lets keys and taps through again; the message text stays.
        this.busy = 0;
        this.messageState = 0;
        updateSelection();
    }

    /**
     * Empties the slots and forgets the last answer, ready for the next item.
     */
    public void reset() {
        for (int i = 0; i < slots.length; ++i) {
            slots[i] = null;
        }
        this.message = null;
        this.messageState = 0;
        this.busy = 0;
        bonusRate = 1;
        updateSelection();
    }

    public void onButton(int id, int arg) {
        switch (id) {
        case CMD_CLOSE:
            // With an overlay, close returns to that panel instead of leaving the panel.
            if (this.overlay != null) {
                this.overlay.open(this.overlay.overlay);
            } else {
                Game.back();
            }
            break;
        case CMD_PUT:
            // Closes the bag the item was chosen in before sending.
            Game.closeDialog();
            if (Item.selected != null) {
                // Command 9 sends the chosen item's id and type; the server answers by filling the
                // slots.
                Network.getInstance().sendItemCommand(this.panelId, (byte)9, Item.selected.id, Item.selected.type, (short)0);
            }
            // back from the bag the item was chosen in
            show();
            break;
        case CMD_SUBMIT:
            // Submit (command 12) is sent only when a main item is in slot 0.
            if (slots[0] != null) {
                Network.getInstance().sendItemCommand(this.panelId, (byte)12, (short)0, (byte)0, (short)0);
            }
            break;
        case CMD_BAG:
            // The bag opens in bagMode, so its items' menus offer this panel's command.
            Icons.openBag(this.bagMode, this);
            break;
        }
    }

    /**
     * The screen under the panel and the panel frame with its title.
     */
    public final void drawBackground(Canvas g) {
        // The screen underneath is painted first. The self check stops paint from calling itself
        // without end.
        if (this.returnScreen != null && this.returnScreen != this) {
            this.returnScreen.paint(g);
        }
        // Undoes any translation and clip left by the screen below, so the frame is drawn in
        // screen coordinates.
        g.translate(-g.graphics.getTranslateX(), -g.graphics.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        Panel.drawFrame(g, this.panelX, this.panelY, this.width, this.height, this.title);
    }

    /**
     * The cells with the items put in.
     */
    public final void drawTitle2(Canvas g) {
        for (int i = 0; i < this.buttonPos.length && i < slots.length; ++i) {
            int x = this.buttonPos[i][0];
            int y = this.buttonPos[i][1];
            g.setColor(0x6b3f16);
            g.fillRoundRect(x, y, 32, 32, 6, 6);
            g.setColor(0xe8d8b0);
            g.fillRect(x + 2, y + 2, 28, 28);
            Item item = slots[i];
            if (item != null) {
                item.drawIcon(g, x + 16, y + 16);
                // A highlighted item is the one the server just put in: it blinks.
                if (item.highlighted && this.tick / 4 % 2 == 0) {
                    g.setColor(0xffffff);
                    g.drawRect(x + 1, y + 1, 29, 29);
                }
            }
        }
        // The rate appears under the second cell, so it needs a bonus and at least two cells.
        if (bonusRate > 1 && this.buttonPos.length > 1) {
            Fonts.small.drawString(g, "x" + bonusRate, this.buttonPos[1][0] + 16, this.buttonPos[1][1] + 34, 2);
        }
    }

    /**
     * The frame around the selected cell.
     */
    public final void drawBorder(Canvas g) {
        // The selection frame is shown only for key play; on a touch screen a cell is chosen by
        // tapping.
        if (this.selectedCell >= 0 && this.selectedCell < this.buttonPos.length && !Game.touchScreen) {
            g.setColor(0xffffff);
            g.drawRect(this.buttonPos[this.selectedCell][0] - 1, this.buttonPos[this.selectedCell][1] - 1, 33, 33);
            g.drawRect(this.buttonPos[this.selectedCell][0] - 2, this.buttonPos[this.selectedCell][1] - 2, 35, 35);
        }
    }

    /**
     * Layer -1 is the server's message under the cells, layer 0 the effects playing on top.
     */
    public final void drawLayer(Canvas g, int layer) {
        if (layer < 0) {
            if (this.message != null) {
                // A failure answer is drawn in titleFont and any other state in textFont.
                Fonts font = this.messageState == 2 ? Fonts.titleFont : Fonts.textFont;
                font.drawString(g, this.message, this.panelX + this.width / 2, this.panelY + 82, 2);
            }
        } else {
            for (int i = 0; i < this.sprites.size(); ++i) {
                ((Sprite)this.sprites.get(i)).paint(g);
            }
        }
    }

    public void paint(Canvas g) {
        // Drawing order matters: the screen below, the message, the cells, the frame and buttons,
        // then the effects on top.
        drawBackground(g);
        drawLayer(g, -1);
        drawTitle2(g);
        drawBorder(g);
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            button.draw(g, button.posX, button.posY);
        }
        drawLayer(g, 0);
        if (Game.touchScreen) {
            paintTouchButtons(g);
        } else {
            paintSoftkeys(g);
        }
    }

    public void update() {
        ++this.tick;
        // a cell the server filled without a refresh (the exchange panels) offers the submit too
        updateSelection();
    }

    /**
     * Places the buttons under the cells again (their labels or number may have changed).
     */
    public final void updateLayout() {
        this.layoutChildren(0, this.buttons);
    }

    /**
     * The soft keys: close on the left, submit on the right once the main slot holds an item.
     */
    public final void updateSelection() {
        this.leftCommand = this.closeButton;
        // Submit is offered only once slot 0 holds an item.
        this.rightCommand = slots[0] != null ? this.dropButton : null;
        this.centerCommand = this.useButton;
    }

    public void handleKeys() {
        // While busy, all input is dropped, including the soft keys handled by the superclass.
        if (this.busy != 0) {
            return;
        }
        // Key 0 moves to the previous cell and key 2 to the next; both stop at the ends.
        if (Game.isKeyPressed(0)) {
            Game.clearKey(0);
            if (this.selectedCell > 0) {
                --this.selectedCell;
            }
        } else if (Game.isKeyPressed(2)) {
            Game.clearKey(2);
            if (this.selectedCell < this.buttonPos.length - 1) {
                ++this.selectedCell;
            }
        }
        super.handleKeys();
    }

    public void handlePointer() {
        if (this.busy != 0) {
            return;
        }
        for (int i = 0; i < this.buttons.size(); ++i) {
            ((Button)this.buttons.get(i)).handlePointer();
        }
        for (int i = 0; i < this.buttonPos.length; ++i) {
            // The first cell hit consumes the touch and becomes the selected cell.
            if (Game.touchPending && Game.inBounds(this.buttonPos[i][0], this.buttonPos[i][1], 32, 32)) {
                Game.touchPending = false;
                this.selectedCell = i;
            }
        }
        super.handlePointer();
    }
}
