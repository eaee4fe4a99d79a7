/*
 * Lists the entries of GameState.inventory as scrolling rows in the left half of a centred box,
 * with back, buy and sell buttons and two item cells on the right. The constructor fits the box to
 * the screen and builds a ScrollArea from the inventory count. tick, handleInput and checkTouch
 * move selectedIndex, and selectItem clamps it and gives the selected name to a TextScroller so
 * long names can scroll. drawContents uses the private drawFrame to clip and translate the canvas
 * by the scroll offset, so rows are drawn at list-relative y. Buy and sell go out as shop actions
 * through Requests.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.Screen;

public final class ItemListPanel extends DropTables {
    /**
     * Pixel height of one row; layout, drawing, touch hit tests and scroll targets all divide or
     * multiply by it, so they must agree.
     */
    private int rowHeight = 32;
    private int padding = 5;
    /**
     * Replaced at the end of the constructor by one sized to the text column.
     */
    private TextScroller scroller = new TextScroller(0);
    public static ItemListPanel current;

    public ItemListPanel() {
        this.shopId = 9;
        this.title = Strings.shopTitle;
        this.locked = 0;
        this.columnGap = 10;
        this.width = 290;
        this.height = 180;
        this.halfWidth = this.width / 2;
        // The list leaves room for three column gaps: 180 - 3 * 10 = 150 with the defaults. It is
        // computed before the height is clamped to the screen below.
        this.listHeight = this.height - this.columnGap * 3;
        this.iconSize = 24;
        if (Game.compactLayout) {
            this.iconSize = 28;
        }

        // The box is kept inside the screen, with Game.margin left free above and below.
        if (this.width > Screen.width) {
            this.width = Screen.width;
        }
        if (this.height > Screen.height - (Game.margin << 1)) {
            this.height = Screen.height - (Game.margin << 1);
        }

        // Centred and moved 5 pixels down; innerTop is where touch hit tests take the list to
        // start.
        this.left = Screen.centerX - this.width / 2;
        this.top = Screen.centerY - this.height / 2 + 5;
        this.innerLeft = this.left + 5;
        this.innerTop = this.top + 20;

        // Scrollable extent is the total row height minus the visible list plus 10; e.g. 10
        // entries give 10 * 32 - 150 + 10 = 180.
        int listWidth = GameState.inventory.size() * this.rowHeight - this.listHeight + 10;
        this.viewport = new ScrollArea(this.left, this.top + 30, this.width, this.listHeight, 0, 0, listWidth, true);

        // Action codes -1, 0 and 1 route back, buy and sell to onAction.
        this.backButton = new Button(Strings.backLabel, -1, this);
        this.buyButton = new Button(Strings.buyLabel, 0, this);
        this.sellButton = new Button(Strings.sellLabel, 1, this);

        // Compact layout shows only a back button near the top-right corner. Otherwise back and
        // sell become the default and alternate buttons.
        if (Game.compactLayout) {
            this.backButton.setup(this.left + this.width - 15, this.top - 15 + 10 + 8, Ability.buttonImage, "");
            this.widgets.add(this.backButton);
            if (Game.isSessionOpen()) {
                this.initialFocus = this.backButton;
                this.altFocus = this.sellButton;
            }
        } else {
            this.defaultButton = this.backButton;
            this.altButton = this.sellButton;
        }

        // Both item cells share one row centred in the box. The spare width is split in sixths:
        // with width 290 the spare is 290 - 30 - 145 = 115, a sixth is 19, so colX = left + 164
        // and the second cell sits 76 pixels further right.
        int colX = this.left + this.halfWidth + (this.width - this.columnGap * 3 - this.halfWidth) / 6;
        int rowY = this.top + this.height / 2 - this.iconSize / 2;
        this.cellPositions = ArrayUtil.newMatrix(2, 2);
        this.cellPositions[0][0] = colX;
        this.cellPositions[0][1] = rowY;
        this.cellPositions[1][0] = colX + ((this.width - this.columnGap * 3 - this.halfWidth) / 6 << 2);
        this.cellPositions[1][1] = rowY;
        // The shared static slot array gets one entry per cell, two here.
        DropTables.slotItems = new Item[this.cellPositions.length];

        // The text column is half the box less the icon column and 10 pixels.
        this.scroller = new TextScroller(this.halfWidth - this.rowHeight - 10);
    }

    public final void onAction(int action, int arg) {
        switch (action) {
            case -1:
                // While a child is active, back is forwarded to it; only with no child is this
                // screen popped from Game.screenStack.
                if (this.activeButton != null) {
                    this.activeButton.open(this.activeButton.activeButton);
                    return;
                }
                Game.screenStack.pop();
                return;
            case 0:
                // Buy sends the selected entry's id; without a valid selection nothing is sent.
                if (this.selectedIndex >= 0 && this.selectedIndex < GameState.inventory.size()) {
                    Item entry = (Avatar) GameState.inventory.get(this.selectedIndex);
                    Requests.get().sendShopAction(this.shopId, (byte) 9, entry.id, (byte) 104, (short) 0);
                    return;
                }
                break;
            case 1:
                // Sell is sent only when the first item cell holds an item.
                if (DropTables.slotItems[0] != null) {
                    Requests.get().sendShopAction(this.shopId, (byte) 12, (short) 0, (byte) 0, (short) 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: header and frame first, then drawFrame clips and translates so rows use
     * list-relative coordinates, then the clip is reset before the cursor, footer, overlay and
     * buttons.
     */
    public final void drawContents(Canvas canvas) {
        if (this.activeButton != null) {
            this.activeButton.drawContents(canvas);
        }

        Game.resetClip(canvas);
        this.drawHeader(canvas);
        this.drawFrame(canvas);

        // The selection outline is four 1-pixel lines around the selected row, placed in
        // list-relative coordinates because the canvas is already translated.
        if (this.selectedIndex >= 0 && this.selectedIndex < GameState.inventory.size()) {
            canvas.setColor(-330796);
            int rightEdge = this.halfWidth - 2;
            canvas.fillRect(6 + this.padding / 2, this.selectedIndex * this.rowHeight, 1, this.rowHeight);
            canvas.fillRect(rightEdge + 6 - this.padding / 2 - 1, this.selectedIndex * this.rowHeight, 1, this.rowHeight);
            canvas.fillRect(6 + this.padding / 2 + 1, this.selectedIndex * this.rowHeight - 1, rightEdge - this.padding - 1, 1);
            canvas.fillRect(6 + this.padding / 2 + 1, this.selectedIndex * this.rowHeight + this.rowHeight, rightEdge - this.padding - 1, 1);
        }

        int y = 0;
        // Rows are drawn from one above the first visible row to two past it; e.g. scrollY 100
        // with a 150-pixel list gives rows 2 to 8. Skipped rows still advance y so later rows land
        // in place.
        int firstVisible = this.viewport.scrollY / this.rowHeight - 1;
        int lastVisible = firstVisible + this.listHeight / this.rowHeight + 2;

        for (int i = 0; i < GameState.inventory.size(); ++i) {
            if (i < firstVisible || i > lastVisible) {
                y += this.rowHeight;
            } else {
                Avatar entry = (Avatar) GameState.inventory.get(i);
                String label = entry.name;
                // Level -1 marks an empty slot: a stock icon and the empty-slot name replace the
                // entry's own drawing.
                if (entry.level == -1) {
                    BaseScreen.icons.draw(3, this.padding + this.rowHeight / 2, y + this.rowHeight / 2, 0, 3, canvas);
                    label = Strings.emptySlotName;
                } else {
                    entry.draw(canvas, this.padding + this.rowHeight / 2, y + this.rowHeight / 2);
                }

                if (entry.level < 0) {
                    Defaults.textFont.drawText(canvas, label, this.padding + this.rowHeight + this.padding, y + this.padding / 2 + 1, 0);
                } else if (this.selectedIndex == i && this.scroller.scrolling) {
                    canvas.setClip(this.padding + this.rowHeight + this.padding, y, this.scroller.width, this.rowHeight);
                    Defaults.nameFont.drawText(canvas, label, this.padding + this.rowHeight + this.padding - this.scroller.offset, y + this.padding / 2 + 1, 0);
                    this.drawFrame(canvas);
                } else {
                    Defaults.nameFont.drawText(canvas, label, this.padding + this.rowHeight + this.padding, y + this.padding / 2 + 1, 0);
                }

                // The second line shows a hint for empty slots and a kind label for category 1.
                // Kinds 2 and 3 get level plus describe(). Everything else gets the level with
                // either the formatted value or, when values are hidden, a bar of the value out of
                // 100.
                if (entry.level == -1) {
                    Defaults.titleFont.drawText(canvas, Strings.emptySlotHint, this.padding + this.rowHeight + this.padding, y + this.padding / 2 + Game.lineOffset + 1, 0);
                } else if (entry.category == 1) {
                    String kind;
                    if (entry.kind == 1) {
                        kind = Strings.primaryKindLabel;
                    } else if (entry.kind == 3) {
                        kind = Strings.secondaryKindLabel;
                    } else {
                        kind = Strings.otherKindLabel;
                    }
                    Defaults.valueFont.drawText(canvas, kind, this.padding + this.rowHeight + this.padding, y + this.padding / 2 + Game.lineOffset + 1, 0);
                } else if (entry.kind == 3 || entry.kind == 2) {
                    Defaults.valueFont.drawText(canvas, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(entry.level).append(" ").append(entry.describe()).toString(), this.padding + this.rowHeight + this.padding, y + this.padding / 2 + Game.lineOffset + 1, 0);
                } else if (Game.showValues) {
                    Defaults.valueFont.drawText(canvas, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(entry.level).append("+").append(Item.format(entry.value, (byte)1)).toString(), this.padding + this.rowHeight + this.padding, y + this.padding / 2 + Game.lineOffset + 1, 0);
                } else {
                    Defaults.valueFont.drawText(canvas, new StringBuffer(String.valueOf(Strings.levelLabel)).append(": ").append(entry.level).toString(), this.padding + this.rowHeight + this.padding, y + this.padding / 2 + Game.lineOffset + 1, 0);
                    Camera.drawBar(canvas, (byte) 3, entry.value, 100, this.padding + (this.rowHeight << 1), y + this.padding / 2 + Game.lineOffset + 1, 0, this.padding << 1, this.halfWidth / 2, 1, false, 0, false);
                }

                y += this.rowHeight;
            }
        }

        // Back to screen coordinates for the cursor, layers and buttons.
        Game.resetClip(canvas);
        Camera.drawCursor(canvas, -Camera.offsetX + 8, -Camera.offsetY + 3);
        this.drawLayer(canvas, -1);
        this.drawFooter(canvas);
        this.drawOverlay(canvas);
        Button button;
        // Buttons are drawn only while Game reports the menu open.
        if (this.widgets != null && Game.isMenuOpen()) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                button = (Button) this.widgets.get(i);
                button.draw(canvas, button.x, button.y);
            }
        }
        Camera.drawCursor(canvas, Screen.centerX - Camera.width / 2, 0 + Client.offsetY, true);
        this.drawLayer(canvas, 0);
    }

    /**
     * Clips to the list area under the header and moves the origin so row 0 sits at top + 25,
     * raised by the current scroll offset.
     */
    private void drawFrame(Canvas canvas) {
        Game.resetClip(canvas);
        canvas.setClip(this.left + 2, this.top + 20 + 2, this.halfWidth, this.listHeight - 1 - this.padding - 1 + 5);
        canvas.translate(this.left, this.top + 25);
        canvas.translate(0, -this.viewport.scrollY);
    }

    public final void tick() {
        if (this.activeButton != null) {
            this.activeButton.tick();
        }
        this.viewport.update();

        Sprite sprite;
        // Finished sprites are removed in place; the index steps back so the element that shifts
        // into slot i is not skipped.
        for (int i = 0; i < this.sprites.size(); ++i) {
            sprite = (Sprite) this.sprites.get(i);
            sprite.update();
            if (sprite.finished) {
                this.sprites.remove(sprite);
                --i;
            }
        }

        super.tick();
        this.updateSelection();
        this.scroller.update();
    }

    public final void handleInput() {
        if (this.locked != 0) {
            return;
        }

        boolean changed = false;
        // Keys 1 and 3 move the selection up and down and are consumed before super.handleInput
        // runs.
        if (Game.isPressed(1)) {
            --this.selectedIndex;
            Game.consumeKey(1);
            changed = true;
        } else if (Game.isPressed(3)) {
            ++this.selectedIndex;
            Game.consumeKey(3);
            changed = true;
        }

        if (changed) {
            // Scrolls so the selected row sits near the middle: index 4 gives 4 * 32 - 75 + 16 =
            // 69.
            int offset = this.selectedIndex * this.rowHeight - this.listHeight / 2;
            if (this.selectedIndex > 0) {
                offset += this.rowHeight / 2;
            }
            this.viewport.scrollTo(offset);
            this.selectItem();
        }
        super.handleInput();
        this.clampScroll();
    }

    public final void selectItem() {
        // Clamps against the last inventory position; the name goes to the scroller only when the
        // result is a real row.
        this.selectedIndex = BaseScreen.clamp(this.selectedIndex, GameState.inventory.size() - 1, false);
        if (this.selectedIndex >= 0 && this.selectedIndex < GameState.inventory.size()) {
            Item entry = (Avatar) GameState.inventory.get(this.selectedIndex);
            this.scroller.setText(entry.name, Defaults.font);
        }
    }

    public final void checkTouch() {
        if (this.locked != 0) {
            return;
        }
        this.viewport.handleTouch();

        if (Game.isTouchInside(this.left, this.innerTop, this.halfWidth, this.listHeight)) {
            // The row comes from the touch point relative to the first row plus the scroll offset;
            // tapping the row that is already selected presses buy.
            int touchOffset = Game.touchY - (this.innerTop + 5) + this.viewport.scrollY;
            // Touches above the first row give -1; a touch offset of 70 selects row 2 (70 / 32).
            int selected = touchOffset < 0 ? -1 : touchOffset / this.rowHeight;
            int listSize = GameState.inventory.size();
            if (selected >= 0 && selected < listSize) {
                Game.tapPending = false;
                if (selected == this.selectedIndex) {
                    this.buyButton.press();
                } else {
                    this.popupShown = false;
                    this.selectedIndex = selected;
                    this.selectItem();
                }
            } else {
                // A touch inside the list area but past the last row clears the selection and the
                // popup flag.
                this.popupShown = false;
                this.selectedIndex = -1;
            }
        }

        // Each widget gets the touch after the list and before the base class.
        if (this.widgets != null) {
            for (int i = 0; i < this.widgets.size(); ++i) {
                Button widget = (Button) this.widgets.get(i);
                widget.checkTouch();
            }
        }
        super.checkTouch();
    }

    static {
        Static.regClass(44);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
