package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * A framed list panel shown over another screen: a title, a scrolling list of entries (one row
 * each, extraOffset pixels high) and a row of buttons at the bottom. Selecting a row opens a
 * dialog with the actions for that entry. Also holds the shared panel statics: the default window
 * position, the close icon, the money counters and the item tooltip.
 */
public class Panel extends ChoicePanel {
    public static final int CMD_SELECT = 1;
    public static final int CMD_CLOSE = 2;
    public static final int CMD_DETAIL = 3;
    public static final int CMD_MESSAGE = 4;
    public static final int CMD_REMOVE = 5;
    /** Kinds of the game menu's pages that list one of the hero's lists. */
    public static final byte PAGE_BAG = 100;
    public static final byte PAGE_CREW = 104;
    public static final byte PAGE_QUESTS = 105;
    /** The kind of the storage screen's page (Game.party): the stored items and how many fit. */
    public static final byte PAGE_STORAGE = 7;

    /** Left edge of the shop windows, the panel width centred on the screen. */
    public static int defaultSkin;
    /** Where the player's status bar is drawn; hit numbers float up from there. */
    public static int offsetX;
    public static int offsetY;
    /** The close icon of touch panels. */
    public static GameImage icon;
    public static int panelWidth;
    public static Counter firstCounter;
    public static Counter secondCounter;
    public static Counter thirdCounter;
    public static Counter fourthCounter;
    public static Counter moneyDisplay;
    public static Button selectButton;
    public static Button closeButton;

    public String title;
    public EntityList items;
    public EntityList buttons;
    public int margin;
    public int selectedIndex;
    public int scrollOffset;
    public int focusIndex;
    public Message selectedEntry;
    /** Offered in an item's menu while this panel is open. */
    public Button command;
    public Button detailButton;
    public Button messageButton;
    public Button removeButton;
    /** Set when the entries changed, so the next frame clamps the selection again. */
    public boolean dirty;
    /** A number the page shows beside its list (the reserve of a party page, kind 7). */
    public int value;

    static {
        Static.regClass(125);
        cinitclone();
    }

    public static void cinitclone() {
        // The panel is 240 wide at most, narrowed to the screen once the screen's width is known.
        panelWidth = 240;
        // Before the screen size is known the panel keeps its full width.
        if (Display2.screenWidth > 0 && panelWidth > Display2.screenWidth) {
            panelWidth = Display2.screenWidth;
        }
        // Centred: with centerX 160 and width 240 the left edge is 40.
        defaultSkin = Display2.centerX - panelWidth / 2;
        // Never left of the screen.
        if (defaultSkin < 0) {
            defaultSkin = 0;
        }
        offsetX = 60;
        offsetY = 10;
        icon = GameImage.load("/ui/close.png");
        firstCounter = new Counter();
        secondCounter = new Counter();
        thirdCounter = new Counter();
        fourthCounter = new Counter();
        moneyDisplay = new Counter();
        selectButton = null;
        closeButton = null;
    }

    public Panel() {
        // Full height, less the bottom margin taken twice, once at the top and once at the bottom.
        this((byte)0, new EntityList(), "", panelWidth, Display2.screenHeight - (Game.bottomMargin << 1));
    }

    public Panel(byte kind, EntityList items, String title, int width, int height) {
        super(kind);
        this.items = items;
        this.title = title;
        this.margin = 8;
        this.width = width;
        this.height = height;
        // Both sizes are clamped to the screen, and the panel is centred on it.
        if (this.width > Display2.screenWidth) {
            this.width = Display2.screenWidth;
        }
        if (this.height > Display2.screenHeight - (Game.bottomMargin << 1)) {
            this.height = Display2.screenHeight - (Game.bottomMargin << 1);
        }
        this.originX = Display2.centerX - this.width / 2;
        this.originY = Display2.centerY - this.height / 2;
        // Each row is 56 pixels high.
        this.extraOffset = 56;
        // On touch screens no row is selected until one is tapped; on a keypad the first row is
        // selected from the start.
        this.selectedIndex = Game.touchScreen ? -1 : 0;
        this.focusIndex = 0;
        this.buttons = new EntityList();
        // The static buttons are replaced by every panel built, so they belong to the most recent
        // one.
        selectButton = new Button(Strings.select, CMD_SELECT, this);
        closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.detailButton = new Button(Strings.detailLabel, CMD_DETAIL, this);
        this.messageButton = new Button(Strings.messageLabel, CMD_MESSAGE, this);
        this.removeButton = new Button(Strings.remove, CMD_REMOVE, this);
        this.buttons.add(selectButton);
        this.buttons.add(closeButton);
        this.rightCommand = closeButton;
        this.command = selectButton;
        this.layoutChildren(0, this.buttons);
    }

    public final int listTop() {
        // The list starts 22 pixels below the top, under the 20-pixel title bar.
        return this.originY + 22;
    }

    /**
     * The list ends above the button row (keypad) or at the frame (touch buttons sit below).
     */
    public final int listHeight() {
        int h = this.height - 22 - this.margin;
        if (this.buttons != null && this.buttons.size() > 0) {
            // Buttons take two per row: 3 buttons make 2 rows, each button high, plus 10 pixels.
            h -= Button.buttonHeight * ((this.buttons.size() + 1) / 2) + 10;
        }
        return h;
    }

    /**
     * The entries changed: the selection is checked again on the next frame.
     */
    public void refresh() {
        // the crew and quest lists are replaced as a whole at times (sorted, sent again)
        if (this.style == PAGE_CREW) {
            // Points the page at the hero's current list, since the old list object may have been
            // replaced.
            this.items = Hero.cacheA;
        } else if (this.style == PAGE_QUESTS) {
            this.items = Hero.cacheB;
        }
        this.dirty = true;
    }

    /**
     * The entry with that id (a friend, a member) has a new state, such as online.
     */
    public void updateState(short id, byte state) {
        for (int i = 0; i < this.items.size(); ++i) {
            Object entry = this.items.get(i);
            // Every entry with that id is updated, not only the first.
            if (entry instanceof Message && ((Message)entry).uid == id) {
                ((Message)entry).state = state;
                this.dirty = true;
            }
        }
    }

    /**
     * An actor's effects changed; a page that shows actors draws them again.
     */
    public void refreshEffects() {
        this.dirty = true;
    }

    public void onButton(int id, int arg) {
        switch (id) {
        case CMD_SELECT:
            sendSelectedItem();
            break;
        case CMD_CLOSE:
            // The action dialog is closed before the panel.
            Game.closeDialog();
            close();
            break;
        case CMD_DETAIL:
            Game.closeDialog();
            if (this.selectedEntry != null) {
                // Inspect is sent with kind 0 and the uid cast to a short.
                Network.getInstance().sendInspect((byte)0, (short)this.selectedEntry.uid);
            }
            break;
        case CMD_MESSAGE:
            Game.closeDialog();
            if (this.selectedEntry != null) {
                World.openChatWith(this.selectedEntry.name);
            }
            break;
        case CMD_REMOVE:
            Game.closeDialog();
            if (this.selectedEntry != null) {
                // Removes the entry from this list only.
                this.items.remove(this.selectedEntry);
                this.selectedEntry = null;
                this.dirty = true;
            }
            break;
        }
    }

    /**
     * The actions for the selected row; nothing when no row is selected.
     */
    public void sendSelectedItem() {
        // Out of range includes -1, as on a touch screen before any tap.
        if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
            return;
        }
        // Items and quests show their text box instead of the actions.
        if (!(this.items.get(this.selectedIndex) instanceof Message)) {
            showEntry(this.items.get(this.selectedIndex));
            return;
        }
        this.selectedEntry = (Message)this.items.get(this.selectedIndex);
        if (this == Game.mailbox) {
            // a message opens with its own answers (accept, reply, read...)
            this.selectedEntry.notifyPlayer();
            return;
        }
        EntityList list = new EntityList();
        list.add(this.detailButton);
        list.add(this.messageButton);
        list.add(this.removeButton);
        Game.showDialog(this.selectedEntry.name, list, true);
    }

    /**
     * The actions for the selected row, always with a way out.
     */
    public void sendItemList() {
        EntityList list = new EntityList();
        String name = this.title;
        if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
            if (!(this.items.get(this.selectedIndex) instanceof Message)) {
                showEntry(this.items.get(this.selectedIndex));
                return;
            }
            this.selectedEntry = (Message)this.items.get(this.selectedIndex);
            if (this == Game.mailbox) {
                this.selectedEntry.notifyPlayer();
                return;
            }
            list.add(this.detailButton);
            list.add(this.messageButton);
            list.add(this.removeButton);
            name = this.selectedEntry.name;
        }
        // Close is always offered, so the dialog can be left even with no row selected. Without a
        // selection the dialog is titled with the panel's title.
        list.add(new Button(Strings.close, CMD_CLOSE, this));
        Game.showDialog(name, list, true);
    }

    /**
     * What an item or a quest of a page says about itself, in a box.
     */
    public static void showEntry(Object entry) {
        if (entry instanceof Item) {
            Item item = (Item)entry;
            // Shows the name alone when the description is null or empty.
            Game.showMessage(item.description != null && item.description.length() > 0 ? item.name + "\n" + item.description : item.name);
        } else if (entry instanceof EntityInfo) {
            EntityInfo quest = (EntityInfo)entry;
            Game.showMessage(quest.description != null ? quest.label + "\n" + quest.description : quest.label);
        }
    }

    /**
     * One row of an item (its icon, name, and its label or count) or a quest (its name and what
     * it asks).
     */
    public static void drawEntry(Canvas canvas, Object entry, int x, int y) {
        if (entry instanceof Item) {
            Item item = (Item)entry;
            item.drawIcon(canvas, x + 18, y + 18);
            Fonts.titleFont.drawString(canvas, item.name, x + 40, y + 2, 0);
            // Shows the label when it differs from the name, else the count when above 1 (e.g.
            // "x3"), else nothing.
            String detail = item.label != null && !item.label.equals(item.name) ? item.label : item.count > 1 ? "x" + item.count : null;
            if (detail != null) {
                Fonts.textFont.drawString(canvas, detail, x + 40, y + 2 + Game.lineHeight, 0);
            }
        } else if (entry instanceof EntityInfo) {
            EntityInfo quest = (EntityInfo)entry;
            Fonts.titleFont.drawString(canvas, quest.label, x + 6, y + 2, 0);
            if (quest.description != null) {
                Fonts.textFont.drawString(canvas, quest.description, x + 6, y + 2 + Game.lineHeight, 0);
            }
        }
    }

    /**
     * One row: the entry's name and its detail line.
     */
    public void drawItemInfo(Canvas canvas, Message message, int x, int y, int index, int width) {
        if (message == null) {
            return;
        }
        Fonts.titleFont.drawString(canvas, message.name, x + 6, y + 2, 0);
        if (message.detail != null) {
            Fonts.textFont.drawString(canvas, message.detail, x + 6, y + 2 + Game.lineHeight, 0);
        }
    }

    /**
     * The bright bar behind the selected row.
     */
    public static void drawHighlight(Canvas canvas, int x, int y, int w, int h) {
        canvas.setColor(0xf7d9a0);
        canvas.fillRoundRect(x, y, w, h, 8, 8);
        canvas.setColor(0xb05a10);
        canvas.graphics.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }

    /**
     * The panel frame with its title bar.
     */
    public static void drawFrame(Canvas canvas, int x, int y, int w, int h, String title) {
        canvas.setColor(0x2a1806);
        canvas.fillRoundRect(x - 2, y - 2, w + 4, h + 4, 10, 10);
        canvas.setColor(0xfff1d0);
        canvas.fillRoundRect(x, y, w, h, 10, 10);
        canvas.setColor(0x6b3f16);
        // The title bar is 20 pixels high.
        canvas.fillRoundRect(x, y, w, 20, 10, 10);
        // Squares off the title bar's lower rounded corners so it joins the body.
        canvas.fillRect(x, y + 10, w, 10);
        if (title != null) {
            Fonts.title.drawString(canvas, title, x + w / 2, y + 3, 2);
        }
    }

    /**
     * The screen this panel was opened over, dimmed.
     */
    public final void paintUnder(Canvas canvas) {
        // a page of the game menu is drawn by the menu, over nothing
        if (this.returnScreen != null && this.returnScreen != this && Game.currentScreen == this) {
            this.returnScreen.paint(canvas);
            // The full clip is restored, since the screen below may have narrowed it.
            canvas.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        }
    }

    /**
     * An item's info box at (x, y): its lines inside a frame.
     */
    public static void draw(Canvas canvas, Item item, String title, byte style, int x, int y, int w, int h, boolean shade) {
        if (item == null) {
            return;
        }
        canvas.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        canvas.setColor(shade ? 0x1a1006 : 0x2a1806);
        canvas.fillRoundRect(x - 1, y - 1, w + 2, h + 2, 6, 6);
        canvas.setColor(style == 0 ? 0xfff1d0 : 0xe8d8b0);
        canvas.fillRoundRect(x, y, w, h, 6, 6);
        int top = y;
        if (title != null) {
            Fonts.titleFont.drawString(canvas, title, x + w / 2, y + 2, 2);
            // The item's lines start below the title.
            top += Game.lineHeight;
        }
        item.draw(canvas, x + 4, top + 4, w - 8);
    }

    /**
     * The screen under the panel, then the frame with the title.
     */
    public final void drawBackground(Canvas canvas) {
        paintUnder(canvas);
        drawFrame(canvas, this.originX, this.originY, this.width, this.height, this.title);
    }

    public void paint(Canvas canvas) {
        drawBackground(canvas);
        if (this.style == PAGE_STORAGE) {
            // Storage shows its count against its capacity in the corner, e.g. "12/30".
            Fonts.small.drawString(canvas, this.items.size() + "/" + this.value, this.originX + this.width - 6, this.originY + 4, 1);
        }
        int top = listTop();
        int h = listHeight();
        int rowH = this.extraOffset;
        canvas.setClip(this.originX + 2, top, this.width - 4, h);
        // First visible row: a scroll of 120 with rows of 56 starts at row 2.
        int first = this.scrollOffset / rowH;
        // Drawing stops at the first row starting below the list area; the clip trims a partly
        // shown row.
        for (int i = first; i < this.items.size() && i * rowH - this.scrollOffset < h; ++i) {
            int y = top + i * rowH - this.scrollOffset;
            if (i == this.selectedIndex) {
                drawHighlight(canvas, this.originX + 4, y + 1, this.width - 8, rowH - 2);
            }
            Object entry = this.items.get(i);
            if (entry instanceof Message) {
                drawItemInfo(canvas, (Message)entry, this.originX + 4, y, i, this.width - 8);
            } else {
                drawEntry(canvas, entry, this.originX + 4, y);
            }
        }
        // The full clip is restored for the empty-list note and the buttons.
        canvas.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (this.items.size() == 0) {
            Fonts.textFont.drawString(canvas, Strings.emptyList, this.originX + this.width / 2, top + h / 2 - Game.lineHeight / 2, 2);
        }
        paintButtons(canvas);
    }

    /**
     * The button row, the focused one marked on a keypad, and the soft keys.
     */
    public final void paintButtons(Canvas canvas) {
        // The translation is undone so buttons are drawn at their screen positions.
        canvas.translate(-canvas.graphics.getTranslateX(), -canvas.graphics.getTranslateY());
        canvas.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button)this.buttons.get(i);
            button.draw(canvas, button.posX, button.posY, button.anchor, !Game.touchScreen && i == this.focusIndex);
        }
        if (Game.touchScreen) {
            paintTouchButtons(canvas);
        } else {
            paintSoftkeys(canvas);
        }
    }

    public void update() {
        // Also clamps when the list shrank without being marked dirty.
        if (this.dirty || this.selectedIndex >= this.items.size()) {
            this.dirty = false;
            if (this.selectedIndex >= this.items.size()) {
                // An empty list gives -1, for which scrollTo() does nothing.
                this.selectedIndex = this.items.size() - 1;
            }
            scrollTo(this.selectedIndex);
        }
    }

    /**
     * Scrolls so that the row is inside the list area.
     */
    public final void scrollTo(int row) {
        if (row < 0) {
            return;
        }
        int h = listHeight();
        int y = row * this.extraOffset;
        // For example, row 5 is at y 280. With a list height of 200 and scroll 0, the scroll
        // becomes 280 + 56 - 200 = 136.
        if (y < this.scrollOffset) {
            this.scrollOffset = y;
        } else if (y + this.extraOffset > this.scrollOffset + h) {
            this.scrollOffset = y + this.extraOffset - h;
        }
    }

    /**
     * Up and down move the selection, left and right the focused button, fire presses the focused
     * button; the soft keys press the panel's commands.
     */
    public void handleKeys() {
        // Key 1 moves the selection up and key 3 down. Keys 0 and 2 move the button focus, and key
        // 4 fires.
        if (Game.isKeyPressed(1)) {
            Game.clearKey(1);
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
            scrollTo(this.selectedIndex);
        } else if (Game.isKeyPressed(3)) {
            Game.clearKey(3);
            if (this.selectedIndex < this.items.size() - 1) {
                ++this.selectedIndex;
            }
            scrollTo(this.selectedIndex);
        } else if (Game.isKeyPressed(0)) {
            Game.clearKey(0);
            if (this.focusIndex > 0) {
                --this.focusIndex;
            }
        } else if (Game.isKeyPressed(2)) {
            Game.clearKey(2);
            if (this.focusIndex < this.buttons.size() - 1) {
                ++this.focusIndex;
            }
        } else if (Game.isKeyPressed(4) && this.centerCommand == null && this.focusIndex < this.buttons.size()) {
            Game.clearKey(4);
            ((Button)this.buttons.get(this.focusIndex)).press();
            // Returns so the base screen does not handle the same fire again.
            return;
        }
        super.handleKeys();
    }

    /**
     * A tap on a row selects it and opens its actions; the buttons take their own taps.
     */
    public void handlePointer() {
        for (int i = 0; i < this.buttons.size(); ++i) {
            ((Button)this.buttons.get(i)).handlePointer();
        }
        if (Game.touchPending && Game.inBounds(this.originX, listTop(), this.width, listHeight())) {
            // For example, a tap 100 pixels below the list top with scroll 30 gives (100 + 30) /
            // 56 = row 2.
            int row = (Game.touchY - listTop() + this.scrollOffset) / this.extraOffset;
            // The tap is used up even on the empty space below the last row.
            Game.touchPending = false;
            if (row >= 0 && row < this.items.size()) {
                this.selectedIndex = row;
                sendItemList();
            }
        }
        super.handlePointer();
    }
}
