package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A page of a shop window: the items as a grid of icons with the selected one's name and label
 * under it. Choosing an item opens its menu (Item.getCommands for the page's mode): buying,
 * using, or putting it into the open panel or trade; the page's own commands come back here and
 * are sent with the shop's kind.
 */
public class Icons extends BaseScreen {
    public static final int CMD_BUY = 1;
    public static final int CMD_USE = 2;
    public static final int CMD_TRADE = 3;
    public static final int CMD_SLOT = 4;
    public static final int CELL = 34;

    public static Button buyAction;
    public static Button useAction;
    public static Button tradeCommand;
    public static Button slotAction;

    public String title;
    public EntityList items;
    public byte kind;
    public int x;
    public int y;
    public int width;
    public int height;
    public int columns;
    public int selected;
    public int scroll;
    public boolean focused;
    /**
     * Which commands the item menus offer (Item.getCommands): 1 a shop's, 2 a trade's, 3 and 4
     * an open panel's.
     */
    public byte mode;

    static {
        Static.regClass(114);
        cinitclone();
    }

    public static void cinitclone() {
        buyAction = null;
        useAction = null;
        tradeCommand = null;
        slotAction = null;
    }

    public Icons(String title, EntityList items, byte kind, int x) {
        this.title = title;
        this.items = items;
        this.kind = kind;
        this.x = x;
        // The grid starts 24 pixels below the panel's top and reaches down to 4 pixels above the
        // bottom margin.
        this.y = Game.panelTop + 24;
        this.width = Panel.panelWidth;
        this.height = Display2.screenHeight - Game.bottomMargin - this.y - 4;
        // On a touch screen nothing starts selected, so the first tap selects and the second opens
        // the menu.
        this.selected = Game.touchScreen ? -1 : 0;
    }

    /**
     * Lays the grid out and makes the item commands answer to this page.
     */
    public void build() {
        // With width 176 there are 5 columns of 34 (170 pixels); at least 1, since paint and the
        // keys divide by columns.
        this.columns = this.width / CELL;
        if (this.columns < 1) {
            this.columns = 1;
        }
        // The static buttons are built anew for this page, so their commands come to the page that
        // built them last.
        buyAction = new Button(Strings.buyLabel, CMD_BUY, this);
        useAction = new Button(Strings.use, CMD_USE, this);
        tradeCommand = new Button(Strings.buyLabel, CMD_TRADE, this);
        slotAction = new Button(Strings.slotLabel, CMD_SLOT, this);
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        build();
    }

    public final void setItems(EntityList items) {
        this.items = items;
        this.scroll = 0;
        // Keeps the selection inside the new list; an empty list leaves it at -1.
        if (this.selected >= items.size()) {
            this.selected = items.size() - 1;
        }
    }

    /**
     * This page takes the keys from now on.
     */
    public final void focus() {
        this.focused = true;
        // A touch page starts with nothing selected; taking the keys selects the first item so the
        // arrows have a start.
        if (this.selected < 0 && this.items.size() > 0) {
            this.selected = 0;
        }
    }

    public final Item selectedItem() {
        if (this.selected < 0 || this.selected >= this.items.size()) {
            return null;
        }
        return (Item)this.items.get(this.selected);
    }

    /**
     * The selected item's menu of commands.
     */
    public void openItemMenu() {
        Item item = selectedItem();
        if (item == null) {
            return;
        }
        // Kept for CMD_SLOT, which uses this item rather than this page's selection.
        Item.selected = item;
        // Rebuilt so the menu's commands answer to this page.
        build();
        EntityList commands = item.getCommands(this.mode, this.kind);
        // A shop page (mode 0 or 1) always offers buying; in other modes an item without commands
        // opens no menu.
        if (commands.size() == 0 && this.mode < 2) {
            commands.add(buyAction);
        }
        if (commands.size() > 0) {
            Game.showDialog(item.name, commands, true);
        }
    }

    /**
     * The bag (Game.tabBar) in a window over that screen, its item menus in the given mode: a
     * panel or the trade room opens it to have an item put in.
     */
    public static void openBag(byte mode, BaseScreen from) {
        TabWindow window = new TabWindow(Panel.defaultSkin, (byte)0);
        EntityList pages = new EntityList();
        pages.add(Game.tabBar);
        window.setItems(pages);
        Game.tabBar.setMode(mode);
        window.open(from);
    }

    public void onButton(int id, int arg) {
        Item item = selectedItem();
        // The dialog closes even when nothing is then done.
        Game.closeDialog();
        // CMD_SLOT goes on without a selection here because it uses Item.selected.
        if (item == null && id != CMD_SLOT) {
            return;
        }
        if (id == CMD_BUY || id == CMD_TRADE) {
            // Buying and trading send action 1, using sends 2, always one item.
            Network.getInstance().sendItemCommand(this.kind, (byte)1, item.id, item.type, (short)1);
        } else if (id == CMD_USE) {
            Network.getInstance().sendItemCommand(this.kind, (byte)2, item.id, item.type, (short)1);
        } else if (id == CMD_SLOT) {
            // the item whose menu was open (the bag's page may not be the page built last) goes
            // into the first empty quick slot of the hero's row
            for (int i = 0; i < Hero.slotGrid[Hero.team].length; ++i) {
                // A slot of active type -1 is empty; with every slot full nothing is assigned.
                if (Hero.slotGrid[Hero.team][i].getActiveType() == -1) {
                    Hero.assignSlot(i, null, Item.selected);
                    return;
                }
            }
        }
    }

    private int gridHeight() {
        // Leaves two text lines and 8 pixels under the grid for the name and label; height 200
        // with lines of 14 gives 164.
        return this.height - Game.lineHeight * 2 - 8;
    }

    public void paint(Canvas g) {
        // Cells that reach past the grid are cut off here; the clip is reset to the whole screen
        // after the loop.
        g.setClip(this.x, this.y, this.width, gridHeight());
        for (int i = 0; i < this.items.size(); ++i) {
            // Item 7 with 5 columns sits in column 2, row 1: 68 pixels right and 34 down, less the
            // scroll.
            int cx = this.x + (i % this.columns) * CELL;
            int cy = this.y + (i / this.columns) * CELL - this.scroll;
            // Cells wholly above or below the visible grid are skipped.
            if (cy + CELL < this.y || cy > this.y + gridHeight()) {
                continue;
            }
            g.setColor(i == this.selected ? 0xb05a10 : 0x6b3f16);
            g.fillRoundRect(cx + 1, cy + 1, CELL - 2, CELL - 2, 6, 6);
            g.setColor(0xe8d8b0);
            g.fillRect(cx + 3, cy + 3, CELL - 6, CELL - 6);
            ((Item)this.items.get(i)).drawIcon(g, cx + CELL / 2, cy + CELL / 2);
        }
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        Item item = selectedItem();
        int textY = this.y + gridHeight() + 4;
        if (item != null) {
            Fonts.titleFont.drawString(g, item.name, this.x + 2, textY, 0);
            if (item.label != null) {
                Fonts.textFont.drawString(g, item.label, this.x + 2, textY + Game.lineHeight, 0);
            }
        } else if (this.items.size() == 0) {
            Fonts.textFont.drawString(g, Strings.emptyList, this.x + this.width / 2, textY, 2);
        }
    }

    private void scrollToSelected() {
        if (this.selected < 0) {
            return;
        }
        // Scrolls only when the selected row leaves the view, to line it up with the top or the
        // bottom edge.
        int top = (this.selected / this.columns) * CELL;
        if (top < this.scroll) {
            this.scroll = top;
        } else if (top + CELL > this.scroll + gridHeight()) {
            this.scroll = top + CELL - gridHeight();
        }
    }

    /**
     * The arrows walk the grid, fire opens the item's menu.
     */
    public void handleKeys() {
        int n = this.items.size();
        if (n == 0) {
            return;
        }
        if (Game.isKeyPressed(Game.KEY_LEFT)) {
            Game.clearKey(Game.KEY_LEFT);
            this.selected = BaseHandler.clamp(this.selected - 1, n - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_RIGHT)) {
            Game.clearKey(Game.KEY_RIGHT);
            this.selected = BaseHandler.clamp(this.selected + 1, n - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // Up and down move a whole row only when that cell exists; the last row may be short.
            if (this.selected >= this.columns) {
                this.selected -= this.columns;
            }
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            if (this.selected + this.columns < n) {
                this.selected += this.columns;
            }
        } else if (Game.isKeyPressed(Game.KEY_FIRE)) {
            Game.clearKey(Game.KEY_FIRE);
            openItemMenu();
        }
        scrollToSelected();
    }

    /**
     * A tap on an item selects it; a second tap opens its menu.
     */
    public void handlePointer() {
        // Only taps inside the columns' width and the grid height count, and such a tap is used up
        // here.
        if (!Game.touchPending || !Game.inBounds(this.x, this.y, this.columns * CELL, gridHeight())) {
            return;
        }
        Game.touchPending = false;
        // A tap 40 pixels right of x and 50 below y with no scroll hits row 1, column 1: item
        // columns + 1.
        int i = (Game.touchY - this.y + this.scroll) / CELL * this.columns + (Game.touchX - this.x) / CELL;
        if (i >= 0 && i < this.items.size()) {
            if (i == this.selected) {
                openItemMenu();
            } else {
                this.selected = i;
            }
        }
    }
}
