package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * A labelled command. Pressing it (fire key on a focused button, a tap inside it, or press()
 * from code) calls listener.onButton(id, arg). Its place is kept in posX/posY, centred by default
 * (anchor 3); an icon image replaces the frame and the label.
 */
public final class Button {
    public static int buttonWidth;
    public static int buttonHeight;
    public static int pressTicks;

    public String label;
    public int id;
    public int arg;
    public BaseScreen listener;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public int anchor;
    public boolean focused;
    public boolean checked;
    public boolean highlighted;
    public boolean visible;
    public GameImage image;
    public Animation iconSheet;
    public int iconFrames;
    public int iconFrame;
    public int iconTransform;
    public int color;
    public Item item;
    private int pressedTick;

    static {
        Static.regClass(69);
        cinitclone();
    }

    public static void cinitclone() {
        buttonWidth = 70;
        buttonHeight = 20;
        pressTicks = 3;
    }

    public Button(String label, int id, BaseScreen listener) {
        this(label, id, 0, listener);
    }

    /**
     * A menu entry: id 0, the listener (possibly null) learns the choice from the dialog.
     */
    public Button(String label, BaseScreen listener) {
        this(label, 0, 0, listener);
    }

    public Button(String label, int id, int arg, BaseScreen listener) {
        this.label = label;
        this.id = id;
        this.arg = arg;
        this.listener = listener;
        this.width = buttonWidth;
        this.height = buttonHeight;
        // A label wider than the default button widens it, so the text always fits.
        if (label != null && Fonts.normal != null && Fonts.normal.stringWidth(label) + 10 > this.width) {
            this.width = Fonts.normal.stringWidth(label) + 10;
        }
        this.anchor = 3;
        this.visible = true;
        this.color = -1;
        // Far in the past, so a new button is not drawn pressed.
        this.pressedTick = -100;
    }

    /**
     * Moves the button to (x, y). An image (a close icon, for instance) is drawn instead of the
     * frame and sets the button's size; with no image the label is set and the size kept.
     */
    public final void place(int x, int y, GameImage image, String label) {
        this.posX = x;
        this.posY = y;
        this.image = image;
        this.label = label;
        if (image != null) {
            // An image button takes its size from the image, and taps are tested against that
            // size.
            this.width = image.image.getWidth();
            this.height = image.image.getHeight();
        }
    }

    /**
     * An icon from a sheet drawn left of the label; frames > 1 cycles through that many frames
     * from first.
     */
    public final void setIcon(Animation sheet, int frames, int first, int transform) {
        this.iconSheet = sheet;
        this.iconFrames = frames;
        this.iconFrame = first;
        this.iconTransform = transform;
    }

    /**
     * The label is drawn in this colour (a state colour from BaseHandler.stateColor).
     */
    public final void setLabelColor(int color) {
        this.color = color;
    }

    /**
     * The item's icon is drawn left of the label, as in an item menu.
     */
    public final void setItem(Item item) {
        this.item = item;
    }

    public final void press() {
        this.pressedTick = Game.tick;
        if (this.listener != null) {
            this.listener.onButton(this.id, this.arg);
        }
    }

    public final int left() {
        // Anchor bits as in lcdui: 1 centres on x, 8 puts x at the right edge; otherwise x is the
        // left edge.
        if ((this.anchor & 1) != 0) {
            return this.posX - this.width / 2;
        }
        if ((this.anchor & 8) != 0) {
            return this.posX - this.width;
        }
        return this.posX;
    }

    public final int top() {
        // 2 centres on y, 32 puts y at the bottom edge; otherwise y is the top edge.
        if ((this.anchor & 2) != 0) {
            return this.posY - this.height / 2;
        }
        if ((this.anchor & 32) != 0) {
            return this.posY - this.height;
        }
        return this.posY;
    }

    public final boolean contains(int x, int y) {
        return x >= left() && x < left() + this.width && y >= top() && y < top() + this.height;
    }

    /**
     * A tap inside the button presses it and uses up the tap.
     */
    public final void handlePointer() {
        // A hidden button ignores taps; dirty tells BaseScreen.handlePointer the tap is used.
        if (this.visible && Game.touchPending && Game.inBounds(left(), top(), this.width, this.height)) {
            Game.touchPending = false;
            Game.dirty = true;
            press();
        }
    }

    public final void draw(Canvas g, int x, int y) {
        draw(g, x, y, this.anchor, this.focused);
    }

    /**
     * anchor 0 left, 1 right, 2 centre on x (as Fonts), or an lcdui anchor (3 = centred on both).
     */
    public final void draw(Canvas g, int x, int y, int anchor, boolean focused) {
        if (!this.visible) {
            return;
        }
        int a = anchor;
        // The Fonts anchors become lcdui ones with TOP (16): 0 LEFT, 1 RIGHT, 2 HCENTER.
        if (a == 0) {
            a = 4 | 16;
        } else if (a == 1) {
            a = 8 | 16;
        } else if (a == 2) {
            a = 1 | 16;
        }
        int left = x;
        if ((a & 1) != 0) {
            left = x - this.width / 2;
        } else if ((a & 8) != 0) {
            left = x - this.width;
        }
        int top = y;
        if ((a & 2) != 0) {
            top = y - this.height / 2;
        } else if ((a & 32) != 0) {
            top = y - this.height;
        }
        // A pressed button is drawn down for pressTicks (3) ticks after press().
        boolean down = Game.tick - this.pressedTick < pressTicks;
        if (this.image != null) {
            // While down the image shifts 1 px right and down.
            g.drawImage(this.image, left + this.width / 2 + (down ? 1 : 0), top + this.height / 2 + (down ? 1 : 0), 3);
            return;
        }
        g.setColor(down ? 0x3a2a10 : (focused || this.highlighted) ? 0xb05a10 : 0x6b3f16);
        g.fillRoundRect(left, top, this.width, this.height, 6, 6);
        g.setColor(focused ? 0xffe080 : 0x2a1806);
        // One less than the fill's size, so the outline stays inside it.
        g.graphics.drawRoundRect(left, top, this.width - 1, this.height - 1, 6, 6);
        int textX = left + this.width / 2;
        if (this.iconSheet != null) {
            int frame = this.iconFrame;
            if (this.iconFrames > 1) {
                // A new frame every 3 ticks; with 4 frames from first the icon shows first to
                // first + 3.
                frame += Game.tick / 3 % this.iconFrames;
            }
            this.iconSheet.draw(frame, left + 4 + this.iconSheet.width / 2, top + this.height / 2, this.iconTransform, 3, g);
            textX += this.iconSheet.width / 2;
        } else if (this.item != null) {
            this.item.drawIcon(g, left + 12, top + this.height / 2);
            textX += 10;
        }
        if (this.label != null) {
            Fonts font = focused ? Fonts.title : Fonts.normal;
            // -1 means the font's own colour; any other colour is drawn straight with the font's
            // face.
            if (this.color != -1) {
                g.graphics.setFont(font.face);
                g.setColor(this.color);
                g.graphics.drawString(this.label, textX, top + (this.height - font.face.getHeight()) / 2, 1 | 16);
            } else {
                font.drawString(g, this.label, textX, top + (this.height - font.face.getHeight()) / 2, 2);
            }
        }
    }
}
