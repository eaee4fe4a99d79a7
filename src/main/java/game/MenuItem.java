/*
 * Holds one menu entry's texts, price, quantity, icon and kind, with TYPE constants from -1 to 2
 * assigned at class load.
 */
package game;

public final class MenuItem {
    public String title;
    public String subtitle;
    public int price;
    public int quantity;
    public int textOffset;
    public short iconId;
    /**
     * Defaults to -1, the value of TYPE_NONE.
     */
    public byte kind = -1;
    public static byte TYPE_NONE;
    public static byte TYPE_ZERO;
    public static byte TYPE_ONE;
    public static byte TYPE_TWO;

    public static void cinitclone() {
        TYPE_NONE = -1;
        TYPE_ZERO = 0;
        TYPE_ONE = 1;
        TYPE_TWO = 2;
    }

    public MenuItem() {
    }

    public MenuItem(String title, String subtitle, int quantity, int price, short iconId, byte kind) {
        this.title = title;
        this.subtitle = subtitle;
        this.price = price;
        this.quantity = quantity;
        this.iconId = iconId;
        this.kind = kind;
        int areaWidth = 260;
        if (areaWidth > game.com.silvershield.onepiece.Frame.screenWidth) {
            areaWidth = game.com.silvershield.onepiece.Frame.screenWidth;
        }
        // Example: a screen width of 240 leaves 110, and a 150-pixel subtitle then gives 40,
        // padded to 70.
        areaWidth -= 130;
        // How far the subtitle overflows the available width.
        textOffset = game.com.silvershield.onepiece.Fonts.messages.stringWidth(subtitle) - areaWidth;
        if (textOffset > 0) {
            // A subtitle that fits leaves zero or a negative value, with no padding.
            textOffset += 30;
        }
    }

    static {
        // Passes id 3 to Static.regClass, then assigns the constants.
        Static.regClass(3);
        cinitclone();
    }
}
