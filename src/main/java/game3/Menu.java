/*
 * Menu lays out a column of rows, each a Button or a DialogOption, and draws, selects and chooses
 * them. It is used in two ways. show(items, style, title) opens it as a pop-up by setting visible.
 * show() opens it as a full screen with a close button. layout() caches x, y and rowWidth from
 * items, style and title, so it must run after those are set; paint and handlePointer then read
 * the cached values.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A pop-up list of commands over the screen (Game paints it and gives it the keys while it is
 * visible), or the window of options the server offers (DialogOption rows, shown as a screen).
 */
public final class Menu extends BaseScreen {
    public static final int CMD_CLOSE = 1;

    public boolean visible;
    public EntityList items;
    public String title;
    /** 2: a column in the middle of the screen; other values: a column at the left soft key. */
    public int style;
    public int selected;
    private int x;
    private int y;
    private int rowWidth;
    private Button closeButton;

    public Menu() {
        this.items = new EntityList();
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
    }

    public final void setItems(EntityList items) {
        this.items = items;
        // On touch screens no row is highlighted until one is tapped; with keys the first row
        // starts selected.
        this.selected = Game.touchScreen ? -1 : 0;
        layout();
    }

    /**
     * Opens the list as a pop-up with a title.
     */
    public final void show(EntityList items, int style, String title) {
        // Style and title are set before setItems because setItems runs layout, which reads both.
        this.style = style;
        this.title = title;
        setItems(items);
        this.visible = true;
        Game.resetKeys();
    }

    private int rowHeight() {
        return Game.lineHeight + 8;
    }

    private String textOf(Object item) {
        if (item instanceof Button) {
            return ((Button)item).label;
        }
        DialogOption option = (DialogOption)item;
        if (option.texts == null || option.texts.length == 0) {
            return "";
        }
        // An option with texts {"Sword", "100"} reads "Sword: 100"; only the first two texts are
        // used.
        return option.texts.length > 1 ? option.texts[0] + ": " + option.texts[1] : option.texts[0];
    }

    private void layout() {
        // The width starts from the title plus 16 (or 80 without a title), grows to the widest row
        // plus 16, and is capped at screenWidth - 8. For example, it is 232 on a 240-wide screen.
        this.rowWidth = this.title != null ? Fonts.title.stringWidth(this.title) + 16 : 80;
        for (int i = 0; i < this.items.size(); ++i) {
            int w = Fonts.normal.stringWidth(textOf(this.items.get(i))) + 16;
            if (w > this.rowWidth) {
                this.rowWidth = w;
            }
        }
        if (this.rowWidth > Display2.screenWidth - 8) {
            this.rowWidth = Display2.screenWidth - 8;
        }
        // With 3 rows, a title and lineHeight 12, each row is 20 high, so h = 60 + 20 = 80.
        int h = this.items.size() * rowHeight() + (this.title != null ? rowHeight() : 0);
        if (this.style == 2) {
            this.x = Display2.centerX - this.rowWidth / 2;
            this.y = Display2.centerY - h / 2;
        } else {
            this.x = 2;
            // The pop-up sits on the bottom margin with a 2-pixel gap, growing upward.
            this.y = Display2.screenHeight - Game.bottomMargin - h - 2;
        }
    }

    /**
     * The chosen row acts: a command is pressed (the menu closes first), an option goes back to
     * the server.
     */
    private void choose(int index) {
        Object item = this.items.get(index);
        if (item instanceof Button) {
            // Visibility is cleared before the press, so a command that calls show again leaves
            // the menu visible.
            this.visible = false;
            ((Button)item).press();
        } else {
            DialogOption option = (DialogOption)item;
            // An option leaves the menu open; the row's position goes to the server as the index.
            Network.getInstance().sendMenuChoice(option.type, (short)index, option.extra);
        }
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_CLOSE) {
            this.visible = false;
            // As a pop-up, hiding it is enough; only a menu shown as a screen is closed.
            if (Game.currentScreen == this) {
                close();
            }
        }
    }

    /**
     * The title from an earlier pop-up show is kept; only the style is forced to centered.
     */
    public final void show() {
        this.style = 2;
        layout();
        this.rightCommand = this.closeButton;
        super.show();
    }

    public final void paint(Canvas g) {
        // As a screen, the one beneath is painted first so the menu looks like a window over it.
        if (Game.currentScreen == this && this.returnScreen != null) {
            this.returnScreen.paint(g);
        }
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        int h = this.items.size() * rowHeight() + (this.title != null ? rowHeight() : 0);
        Panel.drawFrame(g, this.x, this.y, this.rowWidth, h, this.title);
        int rowY = this.y + (this.title != null ? rowHeight() : 0);
        for (int i = 0; i < this.items.size(); ++i) {
            if (i == this.selected) {
                Panel.drawHighlight(g, this.x + 2, rowY, this.rowWidth - 4, rowHeight() - 2);
            }
            Fonts.plain.drawString(g, textOf(this.items.get(i)), this.x + 8, rowY + 4, 0);
            rowY += rowHeight();
        }
        if (Game.currentScreen == this) {
            super.paint(g);
        }
    }

    /**
     * Up and down walk the rows, fire chooses, the right soft key closes a pop-up.
     */
    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            this.selected = BaseHandler.clamp(this.selected - 1, this.items.size() - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            this.selected = BaseHandler.clamp(this.selected + 1, this.items.size() - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_FIRE)) {
            Game.clearKey(Game.KEY_FIRE);
            // selected can be -1 on touch screens, and the list can be empty, so the index is
            // checked before choosing.
            if (this.selected >= 0 && this.selected < this.items.size()) {
                choose(this.selected);
            }
        } else if (Game.isKeyPressed(Game.KEY_SOFT_RIGHT) && Game.currentScreen != this) {
            Game.clearKey(Game.KEY_SOFT_RIGHT);
            this.visible = false;
        }
        if (Game.currentScreen == this) {
            super.handleKeys();
        }
    }

    /**
     * A tap on a row chooses it; a tap outside a pop-up closes it.
     */
    public final void handlePointer() {
        if (!Game.touchPending) {
            return;
        }
        int top = this.y + (this.title != null ? rowHeight() : 0);
        if (Game.inBounds(this.x, top, this.rowWidth, this.items.size() * rowHeight())) {
            Game.touchPending = false;
            // The row is the tap's offset below the first row divided by the row height. With top
            // 100, rows 20 high and touchY 145, that gives row 2.
            this.selected = (Game.touchY - top) / rowHeight();
            choose(this.selected);
        } else if (Game.currentScreen != this) {
            Game.touchPending = false;
            this.visible = false;
        } else {
            super.handlePointer();
        }
    }
}
