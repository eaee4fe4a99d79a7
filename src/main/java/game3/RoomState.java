/*
 * Runs a two-sided trade window: the left half lists the player's own offer and the right half the
 * partner's, each with gold, a lock or confirm mark, and an optional message. Every action is sent
 * to the server as an item command under PANEL_ID; the local phase changes only when onOwnLocked
 * or onOwnConfirmed is called. entries is the single list that keys, touch and painting walk. It
 * holds the own offered items first, then the buttons allowed in the current phase, so any index
 * at or past own.tradeItems.size() is a Button.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The trade room between the player (own) and a partner. Each side offers items and gold, then
 * locks its offer and confirms; the server reports every change of either side.
 */
public final class RoomState extends ChoicePanel {
    /**
     * Action ids handed to the Buttons and dispatched in onButton; CMD_REMOVE also carries the own
     * item's row index as its arg.
     */
    public static final int CMD_LOCK = 1;
    public static final int CMD_CONFIRM = 2;
    public static final int CMD_CANCEL = 3;
    public static final int CMD_REMOVE = 4;
    public static final int CMD_PUT = 5;
    public static final int CMD_BAG = 6;
    public static final int CMD_KEEP = 7;
    /**
     * First argument of every sendItemCommand this room sends.
     */
    public static final int PANEL_ID = 6;

    /**
     * Cleared when the player cancels, just before the window closes.
     */
    public static RoomState instance;
    /** Offered in the menu of an item of the bag while the room is open: offer it, or not. */
    public static Button confirmCommand;
    public static Button cancelCommand;

    public Actor own;
    public Actor partner;
    /** 0 offering, 1 own offer locked, 2 own offer confirmed. */
    public int phase;
    public int selectedIndex;
    public EntityList entries;
    public Button lockButton;
    public Button confirmButton;
    public Button cancelButton;
    /** Opens the bag to offer an item from it. */
    public Button putButton;

    static {
        Static.regClass(128);
        cinitclone();
    }

    public static void cinitclone() {
        instance = null;
        confirmCommand = null;
        cancelCommand = null;
    }

    public RoomState(byte kind) {
        super(kind);
        // Resets the session actor's trade fields so items, gold, state or message left from an
        // earlier trade are not shown.
        this.own = World.session;
        this.partner = new Actor();
        this.own.tradeItems = new EntityList();
        this.partner.tradeItems = new EntityList();
        this.own.gold = 0;
        this.partner.gold = 0;
        this.own.tradeState = 0;
        this.partner.tradeState = 0;
        this.own.tradeMessage = null;
        this.partner.tradeMessage = null;
        this.width = 240;
        this.height = 190;
        // On screens narrower than 240 the frame takes the full width, and each half shrinks with
        // it.
        if (this.width > Display2.screenWidth) {
            this.width = Display2.screenWidth;
        }
        this.originX = Display2.centerX - this.width / 2;
        this.originY = Display2.centerY - this.height / 2;
        this.lockButton = new Button(Strings.lockLabel, CMD_LOCK, this);
        this.confirmButton = new Button(Strings.confirm, CMD_CONFIRM, this);
        this.cancelButton = new Button(Strings.cancel, CMD_CANCEL, this);
        this.putButton = new Button(Strings.putInLabel, CMD_BAG, this);
        // These static bag-menu commands are rebuilt with each new room, so they always point at
        // the latest instance.
        confirmCommand = new Button(Strings.putInLabel, CMD_PUT, this);
        cancelCommand = new Button(Strings.cancel, CMD_KEEP, this);
        this.entries = new EntityList();
        // No row is selected until a key or touch picks one.
        this.selectedIndex = -1;
        refreshOwnItems();
    }

    /**
     * The rows the player can pick: the own offered items, then the buttons for this phase.
     */
    public final void refreshOwnItems() {
        // the selection stays on its entry when an item comes or goes before it
        Object kept = selectedEntry();
        // Phase decides the buttons: with 2 items, phase 0 gives [item, item, lock, cancel, put],
        // phase 1 [item, item, confirm, cancel], phase 2 [item, item, cancel].
        this.entries.clear();
        for (int i = 0; i < this.own.tradeItems.size(); ++i) {
            this.entries.add(this.own.tradeItems.get(i));
        }
        EntityList row = new EntityList();
        if (this.phase == 0) {
            row.add(this.lockButton);
        } else if (this.phase == 1) {
            row.add(this.confirmButton);
        }
        row.add(this.cancelButton);
        if (this.phase == 0) {
            row.add(this.putButton);
        }
        for (int i = 0; i < row.size(); ++i) {
            this.entries.add(row.get(i));
        }
        this.layoutChildren(0, row);
        // The left soft key is the first button of the row: lock, then confirm, then cancel once
        // confirmed.
        this.leftCommand = (Button)row.get(0);
        this.rightCommand = this.cancelButton;
        // If the kept entry is gone, the old index stays. Example: with 2 items and lock selected
        // at index 2, locking leaves index 2, which is now confirm.
        if (kept != null && this.entries.indexOf(kept) >= 0) {
            this.selectedIndex = this.entries.indexOf(kept);
        }
        // When the list shrinks below the old index, the selection falls to the last row.
        if (this.selectedIndex >= this.entries.size()) {
            this.selectedIndex = this.entries.size() - 1;
        }
    }

    /**
     * Returns null for -1 or any index outside entries.
     */
    public final Object selectedEntry() {
        if (this.selectedIndex < 0 || this.selectedIndex >= this.entries.size()) {
            return null;
        }
        return this.entries.get(this.selectedIndex);
    }

    /**
     * Marks the entry as the focused one (a button gets the highlight).
     */
    public final void focus(Object entry) {
        // Only Buttons change; passing null or an item clears the focus of every button.
        for (int i = 0; i < this.entries.size(); ++i) {
            Object e = this.entries.get(i);
            if (e instanceof Button) {
                ((Button)e).focused = e == entry;
            }
        }
    }

    /**
     * The own offer is locked: it can no longer change, and confirming is offered.
     */
    public final void onOwnLocked() {
        this.phase = 1;
        refreshOwnItems();
        focus(selectedEntry());
    }

    /**
     * The own offer is confirmed: only cancelling is left until the partner confirms too.
     */
    public final void onOwnConfirmed() {
        this.phase = 2;
        refreshOwnItems();
        focus(selectedEntry());
    }

    public void onButton(int id, int arg) {
        switch (id) {
        case CMD_LOCK:
            // Only asks the server; the phase stays 0 until onOwnLocked is called.
            Network.getInstance().sendItemCommand(PANEL_ID, (byte)12, (short)0, (byte)0, (short)0);
            break;
        case CMD_CONFIRM:
            Network.getInstance().sendItemCommand(PANEL_ID, (byte)13, (short)0, (byte)0, (short)0);
            break;
        case CMD_CANCEL:
            Network.getInstance().sendItemCommand(PANEL_ID, (byte)14, (short)0, (byte)0, (short)0);
            // Sends the cancel and drops the static reference before closing, so nothing else sees
            // this room as open.
            instance = null;
            close();
            break;
        case CMD_BAG:
            // The bag is opened with this room, which later receives CMD_PUT or CMD_KEEP from the
            // item's menu.
            Icons.openBag((byte)2, this);
            break;
        case CMD_PUT:
            Game.closeDialog();
            // Offers one of the chosen bag item, and only while the own offer is still open.
            if (Item.selected != null && this.phase == 0) {
                Network.getInstance().sendItemCommand(PANEL_ID, (byte)9, Item.selected.id, Item.selected.type, (short)1);
            }
            // back from the bag the item was chosen in
            show();
            break;
        case CMD_KEEP:
            Game.closeDialog();
            break;
        case CMD_REMOVE:
            Game.closeDialog();
            // arg is the own item's row index from pick; an index out of range, or a phase past 0,
            // sends nothing.
            if (arg >= 0 && arg < this.own.tradeItems.size() && this.phase == 0) {
                Item item = (Item)this.own.tradeItems.get(arg);
                Network.getInstance().sendItemCommand(PANEL_ID, (byte)10, item.id, item.type, (short)0);
            }
            break;
        }
    }

    /**
     * Rows are 22 pixels tall; handlePointer uses the same height and top to map a touch back to a
     * row.
     */
    private void paintSide(Canvas g, Actor side, String name, int x, int y, int w, boolean mine) {
        Fonts.titleFont.drawString(g, name, x + w / 2, y, 2);
        int rowY = y + Game.lineHeight + 2;
        for (int i = 0; i < side.tradeItems.size(); ++i) {
            Item item = (Item)side.tradeItems.get(i);
            // Only the own side is highlighted, since selectedIndex counts entries, whose first
            // rows are the own items.
            if (mine && i == this.selectedIndex) {
                Panel.drawHighlight(g, x, rowY - 1, w, 22);
            }
            item.drawIcon(g, x + 11, rowY + 10);
            Fonts.textFont.drawString(g, item.name, x + 24, rowY + 4, 0);
            rowY += 22;
        }
        Fonts.textFont.drawString(g, Strings.goldLabel + ": " + side.gold, x + 4, rowY + 2, 0);
        // tradeState 2 shows the confirm label, 1 the lock label, any other value no mark.
        String state = side.tradeState == 2 ? Strings.confirm : side.tradeState == 1 ? Strings.lockLabel : null;
        if (state != null) {
            Fonts.main.drawString(g, state, x + w / 2, rowY + 2 + Game.lineHeight, 2);
        }
        if (side.tradeMessage != null) {
            Fonts.small.drawString(g, side.tradeMessage, x + 4, rowY + 2 + Game.lineHeight * 2, 0);
        }
    }

    public void paint(Canvas g) {
        // Draws the screen underneath first so the room appears over it.
        if (this.returnScreen != null && this.returnScreen != this) {
            this.returnScreen.paint(g);
        }
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        Panel.drawFrame(g, this.originX, this.originY, this.width, this.height, Strings.tradeLabel);
        int half = this.width / 2;
        paintSide(g, this.own, World.session.name, this.originX + 4, this.originY + 24, half - 8, true);
        paintSide(g, this.partner, this.partner.name, this.originX + half + 4, this.originY + 24, half - 8, false);
        g.setColor(0x6b3f16);
        // A one-pixel divider between the halves, 60 pixels shorter than the frame.
        g.fillRect(this.originX + half, this.originY + 24, 1, this.height - 60);
        int items = this.own.tradeItems.size();
        // Starts after the own items, so only the phase buttons are drawn here.
        for (int i = items; i < this.entries.size(); ++i) {
            Button button = (Button)this.entries.get(i);
            // The selected button is highlighted only without a touch screen.
            button.draw(g, button.posX, button.posY, button.anchor, i == this.selectedIndex && !Game.touchScreen);
        }
        if (Game.touchScreen) {
            paintTouchButtons(g);
        } else {
            paintSoftkeys(g);
        }
    }

    /**
     * Up and down walk the rows; fire on an own item asks to take it back, on a button presses it.
     */
    public void handleKeys() {
        if (Game.isKeyPressed(1)) {
            Game.clearKey(1);
            // The selection stops at the first row and the last row; it never wraps.
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
            focus(selectedEntry());
        } else if (Game.isKeyPressed(3)) {
            Game.clearKey(3);
            if (this.selectedIndex < this.entries.size() - 1) {
                ++this.selectedIndex;
            }
            focus(selectedEntry());
        } else if (Game.isKeyPressed(4) && selectedEntry() != null) {
            Game.clearKey(4);
            // Returns before super.handleKeys, so the parent class never sees the fire press.
            pick(this.selectedIndex);
            return;
        }
        super.handleKeys();
    }

    private void pick(int index) {
        Object entry = this.entries.get(index);
        if (entry instanceof Button) {
            ((Button)entry).press();
        } else if (this.phase == 0) {
            // Own items can be taken back only while offering; the row index travels to CMD_REMOVE
            // as its arg.
            Game.showDialog(((Item)entry).name, new Button(Strings.remove, CMD_REMOVE, index, this), true);
        }
    }

    public void handlePointer() {
        // Lets each phase button check the touch itself.
        for (int i = this.own.tradeItems.size(); i < this.entries.size(); ++i) {
            ((Button)this.entries.get(i)).handlePointer();
        }
        // Same top as the first row in paintSide: originY + 24, then one text line and 2 pixels.
        int top = this.originY + 24 + Game.lineHeight + 2;
        // The hit area is the left half, one 22-pixel row per own item.
        if (Game.touchPending && Game.inBounds(this.originX, top, this.width / 2, this.own.tradeItems.size() * 22)) {
            Game.touchPending = false;
            // Example: a touch 50 pixels below top gives 50 / 22 = 2, the third own item.
            this.selectedIndex = (Game.touchY - top) / 22;
            pick(this.selectedIndex);
        }
        super.handlePointer();
    }
}
