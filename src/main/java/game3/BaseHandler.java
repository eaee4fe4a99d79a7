package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * The base of the packet handler: a screen (so that its buttons can call it back) that also holds
 * the art every screen shares - shadows, name plates, icon sheets, cursors - and the small drawing
 * helpers that use it. The art is read from the jar when the class is first used.
 */
public abstract class BaseHandler extends BaseScreen {
    // Images
    public static GameImage shadowImage;
    public static GameImage panelSheet;
    public static GameImage titleImage;
    public static GameImage selectImage;
    public static GameImage loadingText;
    public static GameImage arrowImage;
    // Sprite sheets (frames of one size in a column)
    public static Animation icons;
    public static Animation menuIcons;
    public static Animation groupIcons;
    public static Animation highlightStyle;
    public static Animation arrowSprite;
    public static Animation deathEffect;
    public static Animation ghostSheet;
    public static Animation gauge;
    public static Animation spriteSheet;
    public static Animation particleSprites;
    public static Animation largeTimerSprite;
    public static Animation smallTimerSprite;
    // The icons that rise over an actor as a popup (effect type 79; its variant is the frame)
    public static Animation popupAnim;
    // Colours of panels and lists: background, frame, light frame, text, selection
    public static int[] palette;
    // The digits of damage numbers and other floating text
    public static Animation defaultFont;

    static {
        Static.regClass(47);
        // The art is loaded only after the class is registered.
        cinitclone();
    }

    public static void cinitclone() {
        shadowImage = GameImage.load("/ui/shadow.png");
        panelSheet = GameImage.load("/ui/nameplate.png");
        titleImage = GameImage.load("/ui/title.png");
        selectImage = GameImage.load("/ui/select.png");
        loadingText = GameImage.load("/ui/loading.png");
        arrowImage = GameImage.load("/ui/arrow.png");
        icons = sheet("/ui/icons.png", 16, 16);
        menuIcons = sheet("/ui/menu_icons.png", 16, 16);
        groupIcons = sheet("/ui/groups.png", 12, 12);
        highlightStyle = sheet("/ui/highlight.png", 16, 16);
        arrowSprite = sheet("/ui/cursor.png", 12, 12);
        deathEffect = sheet("/ui/death.png", 24, 24);
        ghostSheet = sheet("/ui/ghost.png", 24, 32);
        gauge = sheet("/ui/gauge.png", 16, 8);
        spriteSheet = sheet("/ui/marks.png", 16, 16);
        particleSprites = sheet("/ui/particles.png", 8, 8);
        largeTimerSprite = sheet("/ui/timer_large.png", 24, 24);
        smallTimerSprite = sheet("/ui/timer_small.png", 12, 12);
        popupAnim = sheet("/ui/popup.png", 16, 16);
        // The order is fixed by use. Index 0 fills dark boxes and 4 fills light ones. Index 2
        // frames title bars, and 3 colours outlined text on layers other than 0.
        palette = new int[] { 0x1a2a4a, 0x8a6a2a, 0xe8c878, 0xffffff, 0x3a6ab0 };
        defaultFont = sheet("/ui/digits.png", 8, 10);
    }

    private static Animation sheet(String path, int frameWidth, int frameHeight) {
        GameImage image = GameImage.load(path);
        // When the image is not read, the field stays null instead of holding an Animation.
        return image == null ? null : new Animation(image, frameWidth, frameHeight);
    }

    /**
     * Readies a button for a soft key (0 left, 1 centre, 2 right): it is shown. Which key it sits
     * on is the screen's leftCommand, centerCommand or rightCommand; the button's anchor (where
     * posX, posY lie on it) stays as it is. Returns the button.
     */
    public static Button alignButton(Button button, int position) {
        if (button != null) {
            button.visible = true;
        }
        return button;
    }

    /**
     * Puts a button on the touch screen's centre key and makes it stand out: shown and
     * highlighted (the fallen hero's respawn and revive buttons; both callers pass 0). Returns
     * the button.
     */
    public static Button toggleKey(Button button, int on) {
        if (button != null) {
            button.visible = true;
            button.highlighted = true;
        }
        return button;
    }

    /**
     * Keeps an index in 0..max: with wrap it runs round (below 0 to max, past max to 0),
     * without it stops at the ends. An empty range (max below 0) gives -1.
     */
    public static int clamp(int index, int max, boolean wrap) {
        // This check comes first, so an empty range gives -1 even when wrap is set.
        if (max < 0) {
            return -1;
        }
        if (index < 0) {
            // Wrapping jumps straight to the far end however far out the index is. For example, -3
            // with max 4 gives 4, not 2.
            return wrap ? max : 0;
        }
        if (index > max) {
            return wrap ? 0 : max;
        }
        return index;
    }

    /**
     * The text style of an npc's first answer set by its option byte: 0 plain, 1 bold, else the
     * title style.
     */
    public static Fonts decodeFirst(byte option) {
        return option == 0 ? Fonts.plain : (option == 1 ? Fonts.bold : Fonts.title);
    }

    /**
     * The text style of an npc's second answer set by its option byte: 0 normal, 1 small, else the
     * label style.
     */
    public static Fonts decodeSecond(byte option) {
        return option == 0 ? Fonts.normal : (option == 1 ? Fonts.small : Fonts.labelFont);
    }

    /**
     * The label colour of a menu entry in a state: 0 open (white), 1 done (green), 2 locked
     * (grey), any other state running (yellow).
     */
    public static int stateColor(byte state) {
        switch (state) {
            case 0:
                return 0xffffff;
            case 1:
                return 0x66ff66;
            case 2:
                return 0x888888;
            default:
                return 0xffff66;
        }
    }

    /**
     * The picture of a wait notice: 0 the one the server's pause (-55) shows while the hero is
     * held.
     */
    public static GameImage promptText(int kind) {
        // Kind 0 reads "/ui/wait0.png". The image is loaded again on every call.
        return GameImage.load("/ui/wait" + kind + ".png");
    }

    /**
     * A filled box with a frame: style 0 dark, 1 light; color is the palette index of the frame.
     */
    public static void drawBox(Canvas g, int x, int y, int w, int h, byte style, int color) {
        g.setColor(style == 0 ? palette[0] : palette[4]);
        g.fillRect(x, y, w, h);
        // Taking the colour modulo the palette length keeps a non-negative index in range, so 7
        // picks index 2. A negative colour is not brought into range.
        g.setColor(palette[color % palette.length]);
        // The shape spans one more pixel than the width it is given, so w - 1 and h - 1 keep the
        // frame within the w by h box.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public static void drawFrame(Canvas g, int x, int y, int w, int h, byte style, int color) {
        g.setColor(palette[color % palette.length]);
        g.drawRect(x, y, w - 1, h - 1);
        if (style != 0) {
            // The second frame sits one pixel inside the first. w - 3 makes its right edge end one
            // pixel short of the outer one.
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
    }

    /**
     * A title bar frame: dark inside, light frame.
     */
    public static void drawFrame(Canvas g, int x, int y, int w, int h) {
        drawBox(g, x, y, w, h, (byte) 0, 2);
    }

    /**
     * A name over an actor: the text in the given colour on a dark outline.
     */
    public static void drawName(Canvas g, String text, int x, int y, int anchor, int color) {
        outline(g, text, x, y, anchor, Fonts.small, color);
    }

    public static void drawTitle(Canvas g, String text, int x, int y, int anchor, int color, int shade) {
        // The shade copy goes first, one pixel down and right, so the main text covers all but its
        // lower-right edge.
        outline(g, text, x + 1, y + 1, anchor, Fonts.titleFont, palette[shade % palette.length]);
        outline(g, text, x, y, anchor, Fonts.titleFont, palette[color % palette.length]);
    }

    public static void drawText(Canvas g, String text, int x, int y, int anchor) {
        Fonts.normal.drawString(g, text, x, y, anchor);
    }

    /**
     * Layer 0 draws the plain text, any other layer the text with an outline.
     */
    public static void drawText(Canvas g, String text, int x, int y, int anchor, byte layer) {
        if (layer == 0) {
            drawText(g, text, x, y, anchor);
        } else {
            outline(g, text, x, y, anchor, Fonts.normal, palette[3]);
        }
    }

    public static void drawText(Canvas g, String text, int x, int y, int anchor, byte layer, int color) {
        outline(g, text, x, y, anchor, Fonts.normal, palette[color % palette.length]);
    }

    /**
     * The text four times in black around its place, then in the colour on top. Anchor as in
     * Fonts.drawString: 0 left, 1 right, 2 centre.
     */
    private static void outline(Canvas g, String text, int x, int y, int anchor, Fonts style, int color) {
        // A null text draws nothing and leaves the font and colour as they were.
        if (text == null) {
            return;
        }
        // Anchors other than 1 or 2 fall back to left. TOP makes y the top edge of the text.
        int place = (anchor == 1 ? javax.microedition.lcdui.Graphics.RIGHT
                : anchor == 2 ? javax.microedition.lcdui.Graphics.HCENTER
                        : javax.microedition.lcdui.Graphics.LEFT) | javax.microedition.lcdui.Graphics.TOP;
        // The font is set on the underlying Graphics, because its drawString uses whatever font is
        // current.
        g.graphics.setFont(style.face);
        // The four black copies, each one pixel off, form the outline. The coloured copy is drawn
        // last so it sits on top.
        g.graphics.setColor(0);
        g.graphics.drawString(text, x - 1, y, place);
        g.graphics.drawString(text, x + 1, y, place);
        g.graphics.drawString(text, x, y - 1, place);
        g.graphics.drawString(text, x, y + 1, place);
        g.graphics.setColor(color);
        g.graphics.drawString(text, x, y, place);
    }
}
