/*
 * A panel of crafting choices. setItems lays the cells out in one evenly spaced row. The make
 * command sends the selected cell's item to the server and marks the panel busy. addItem (or a
 * fresh setItems) clears busy and stores the piece shown under the choices. paint draws the cells,
 * the selected name, the result and the buttons.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The crafting choice: the server lists what can be made (setItems); the player picks one cell,
 * and each finished piece arrives with addItem.
 */
public final class ShopState extends ListPanel {
    public static final int CMD_MAKE = 4;
    public static final int PANEL_ID = 8;

    public static ShopState instance;

    public Item[] choices;
    public Item result;
    private Button makeButton;

    static {
        Static.regClass(133);
        cinitclone();
    }

    public static void cinitclone() {
        instance = null;
    }

    public ShopState() {
        super((byte)PANEL_ID);
        this.choices = new Item[0];
        this.makeButton = new Button(Strings.makeLabel, CMD_MAKE, this);
        // The inherited buttons are replaced so the panel offers only make and close, with make as
        // the use button.
        this.buttons.clear();
        this.buttons.add(this.makeButton);
        this.buttons.add(this.closeButton);
        this.layoutChildren(0, this.buttons);
        this.useButton = this.makeButton;
        updateSelection();
    }

    /**
     * The recipe title and the items that can be made, one cell each.
     */
    public final void setItems(String title, Item[] items) {
        this.title = title;
        this.choices = items;
        this.result = null;
        this.selectedCell = 0;
        // Each cell gets an equal slot of the inner width, and the 32-pixel cell is centred in it.
        // With width 200, gap 10 and 3 items, step is 60 and cell 0 sits at panelX + 10 + 30 - 16
        // = panelX + 24. With no items, step stays 0 and no cells are laid out.
        int step = items.length > 0 ? (this.width - this.gap * 2) / items.length : 0;
        this.buttonPos = new int[items.length][2];
        for (int i = 0; i < items.length; ++i) {
            this.buttonPos[i][0] = this.panelX + this.gap + step * i + step / 2 - 16;
            this.buttonPos[i][1] = this.panelY + 30;
        }
        // A new list ends any wait for a piece, so the panel takes input again.
        this.busy = 0;
    }

    /**
     * A finished piece: shown under the choices, and the panel takes input again.
     */
    public final void addItem(Item item) {
        this.result = item;
        this.busy = 0;
    }

    public void onButton(int id, int arg) {
        if (id == CMD_MAKE) {
            // An empty list, or a selected cell outside it or holding null, sends nothing.
            if (this.selectedCell >= 0 && this.selectedCell < this.choices.length && this.choices[this.selectedCell] != null) {
                Item item = this.choices[this.selectedCell];
                // Busy stays 1 until addItem or setItems clears it.
                this.busy = 1;
                Network.getInstance().sendItemCommand(PANEL_ID, (byte)9, item.id, item.type, (short)0);
            }
            return;
        }
        super.onButton(id, arg);
    }

    public void paint(Canvas g) {
        drawBackground(g);
        for (int i = 0; i < this.choices.length; ++i) {
            int x = this.buttonPos[i][0];
            int y = this.buttonPos[i][1];
            g.setColor(0x6b3f16);
            g.fillRoundRect(x, y, 32, 32, 6, 6);
            g.setColor(0xe8d8b0);
            g.fillRect(x + 2, y + 2, 28, 28);
            if (this.choices[i] != null) {
                this.choices[i].drawIcon(g, x + 16, y + 16);
            }
        }
        drawBorder(g);
        // Only the selected choice's name is drawn, centred below the row of cells.
        if (this.selectedCell >= 0 && this.selectedCell < this.choices.length && this.choices[this.selectedCell] != null) {
            Fonts.textFont.drawString(g, this.choices[this.selectedCell].name, this.panelX + this.width / 2, this.panelY + 66, 2);
        }
        if (this.result != null) {
            this.result.drawIcon(g, this.panelX + 24, this.panelY + 100);
            Fonts.titleFont.drawString(g, this.result.name, this.panelX + 44, this.panelY + 94, 0);
        }
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            button.draw(g, button.posX, button.posY);
        }
        // Touch phones get on-screen buttons in place of the softkey labels.
        if (Game.touchScreen) {
            paintTouchButtons(g);
        } else {
            paintSoftkeys(g);
        }
    }
}
