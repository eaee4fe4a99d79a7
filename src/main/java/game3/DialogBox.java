package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * Game's box over the current screen: a text and its buttons (a dialog), or a message with an OK
 * button or none (a wait message). The keys move the focus between the buttons and fire presses
 * the focused one; a tap presses the button under it.
 */
public final class DialogBox extends BaseScreen {
    /** The command of the OK button of a message. */
    public static final int OK = -1;
    /** The command of the entries of a list the server asked to choose from. */
    public static final int LIST_CHOICE = -2;
    /** The command of the entries of a world list (rooms, worlds) the server sent. */
    public static final int WORLD_CHOICE = -3;

    public String[] lines;
    public EntityList buttons;
    public boolean shade;
    /** The buttons stand one under the other instead of side by side. */
    public boolean vertical;
    /** The id of the server's list, -1 when the box is not one. */
    public short listId;
    /** The kind of the world list the box shows. */
    public byte listType;
    /** Game.time at which the box closes itself, 0 for never. */
    public long closeTime;
    public int focus;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;

    /**
     * The box is at most 240 wide and 20 narrower than the screen. Text wraps 8 pixels inside each
     * side.
     */
    public DialogBox(String text, EntityList buttons, boolean shade) {
        this.buttons = buttons;
        this.shade = shade;
        this.listId = -1;
        this.boxWidth = Display2.screenWidth - 20;
        if (this.boxWidth > 240) {
            this.boxWidth = 240;
        }
        this.lines = Fonts.normal.wrap(text == null ? "" : text, this.boxWidth - 16);
        // Fixed from the buttons given here, so buttons added later, such as message's OK, do not
        // change it.
        this.vertical = buttons.size() > 3;
    }

    /**
     * A message box; withOk gives it an OK button that closes it.
     */
    public static DialogBox message(String text, boolean withOk) {
        DialogBox box = new DialogBox(text, new EntityList(), true);
        if (withOk) {
            box.buttons.add(new Button(Strings.okLabel, OK, box));
        }
        return box;
    }

    /**
     * Places the box in the middle of the screen and its buttons at its bottom.
     */
    private void layout() {
        // Side by side there are three per row: 5 buttons make (5 + 2) / 3 = 2 rows.
        int rows = this.buttons.size() == 0 ? 0 : this.vertical ? this.buttons.size() : (this.buttons.size() + 2) / 3;
        int buttonsHeight = rows * (Button.buttonHeight + 4);
        this.boxHeight = this.lines.length * Game.lineHeight + buttonsHeight + 16;
        // Capped at 10 less than the screen height. The buttons keep their place at the bottom,
        // and paint cuts the text.
        if (this.boxHeight > Display2.screenHeight - 10) {
            this.boxHeight = Display2.screenHeight - 10;
        }
        this.boxX = Display2.centerX - this.boxWidth / 2;
        this.boxY = Display2.centerY - this.boxHeight / 2;
        // Button rows start 4 pixels above the bottom edge. Each row is one button height plus 4.
        int top = this.boxY + this.boxHeight - buttonsHeight - 4;
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button) this.buttons.get(i);
            button.anchor = 3;
            if (this.vertical) {
                button.posX = Display2.centerX;
                button.posY = top + i * (Button.buttonHeight + 4) + Button.buttonHeight / 2;
            } else {
                // The last row may hold fewer buttons and spreads them over the whole width: with
                // 5 buttons the second row has 2, each in half the box.
                int inRow = this.buttons.size() - i / 3 * 3;
                if (inRow > 3) {
                    inRow = 3;
                }
                int step = this.boxWidth / inRow;
                // Each button sits in the middle of its share: a box 240 wide with 3 buttons puts
                // them at 40, 120 and 200 from its left edge.
                button.posX = this.boxX + step / 2 + i % 3 * step;
                button.posY = top + i / 3 * (Button.buttonHeight + 4) + Button.buttonHeight / 2;
            }
        }
    }

    public final void handleKeys() {
        int count = this.buttons.size();
        if (Game.isKeyPressed(Game.KEY_LEFT) || Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_LEFT);
            Game.clearKey(Game.KEY_UP);
            if (count > 0) {
                // Focus wraps both ways. Adding count before subtracting keeps it from reaching
                // -1.
                this.focus = (this.focus + count - 1) % count;
            }
        } else if (Game.isKeyPressed(Game.KEY_RIGHT) || Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_RIGHT);
            Game.clearKey(Game.KEY_DOWN);
            if (count > 0) {
                this.focus = (this.focus + 1) % count;
            }
        } else if (Game.isKeyPressed(Game.KEY_FIRE) || Game.isKeyPressed(Game.KEY_SOFT_LEFT)) {
            Game.clearKey(Game.KEY_FIRE);
            Game.clearKey(Game.KEY_SOFT_LEFT);
            // A box with no buttons takes these keys but does nothing. It goes only by closeTime
            // or a close() call.
            if (count > 0) {
                choose((Button) this.buttons.get(this.focus));
            }
        } else if (Game.isKeyPressed(Game.KEY_SOFT_RIGHT)) {
            Game.clearKey(Game.KEY_SOFT_RIGHT);
            // the right soft key leaves a box that can be left: one with buttons
            if (count > 0) {
                close();
            }
        }
    }

    public final void handlePointer() {
        if (!Game.touchPending) {
            return;
        }
        // Lays out first so hit tests use current positions, even before the first paint.
        layout();
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button) this.buttons.get(i);
            if (button.contains(Game.touchX, Game.touchY)) {
                // The touch is used up only when it lands on a button. Elsewhere it stays pending.
                Game.touchPending = false;
                Game.dirty = true;
                this.focus = i;
                choose(button);
                return;
            }
        }
    }

    /**
     * A button with a listener tells it; one without closes the box, after sending the choice
     * when the box is a server's list.
     */
    private void choose(Button button) {
        if (button.listener != null) {
            button.press();
            return;
        }
        // The reply carries the entry's arg cut to a byte (300 sends 44). Other buttons just close
        // the box.
        if (button.id == LIST_CHOICE && this.listId >= 0) {
            Network.getInstance().sendDialogReply(this.listId, (byte) button.arg);
        } else if (button.id == WORLD_CHOICE) {
            Network.getInstance().sendMenuChoice(this.listType, (short) button.arg, (byte) 0);
        }
        close();
    }

    public final void onButton(int id, int arg) {
        if (id == OK) {
            close();
        }
    }

    public final void update() {
        // A closeTime of 0 means never. Otherwise the box closes on the first update at or after
        // that time.
        if (this.closeTime > 0L && Game.time >= this.closeTime) {
            close();
        }
    }

    /**
     * Takes the box off the screen.
     */
    public final void close() {
        // Checks each of the three slots, since the box may sit in any of them. Leaving the alert
        // slot also clears Game.busy.
        if (Game.alert == this) {
            Game.alert = null;
            Game.busy = false;
        }
        if (Game.dialog == this) {
            Game.dialog = null;
        }
        if (Game.popup == this) {
            Game.popup = null;
        }
    }

    /**
     * Every other row darkened: the screen shows through, dimmed.
     */
    public static void dim(Canvas g) {
        g.setColor(0);
        for (int y = 0; y < Display2.screenHeight; y += 2) {
            g.fillRect(0, y, Display2.screenWidth, 1);
        }
    }

    public final void paint(Canvas g) {
        // Laid out every frame, so buttons follow a change in screen size.
        layout();
        if (this.shade) {
            dim(g);
        }
        g.setColor(0x3a2410);
        g.fillRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 8, 8);
        g.setColor(0xffcc66);
        // One pixel smaller so the outline lies on the fill's last row and column.
        g.graphics.drawRoundRect(this.boxX, this.boxY, this.boxWidth - 1, this.boxHeight - 1, 8, 8);
        int y = this.boxY + 8;
        // Stops at the first line that would pass the box's bottom edge.
        for (int i = 0; i < this.lines.length && y + Game.lineHeight <= this.boxY + this.boxHeight; ++i) {
            Fonts.normal.drawString(g, this.lines[i], Display2.centerX, y, 2);
            y += Game.lineHeight;
        }
        for (int i = 0; i < this.buttons.size(); ++i) {
            Button button = (Button) this.buttons.get(i);
            // The focus mark shows only on devices with a keypad.
            button.draw(g, button.posX, button.posY, 3, i == this.focus && Game.hasKeypad());
        }
    }
}
