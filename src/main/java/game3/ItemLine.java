package game3;

import game3.com.silvershield.onepiece.Fonts;

/**
 * One line of an item's description: its text, colour code and text style.
 */
public final class ItemLine {
    public String text;
    public byte color;
    /**
     * A null style draws and measures the line in Fonts.small.
     */
    public Fonts style;

    public ItemLine(String text, byte color, Fonts style) {
        this.text = text;
        this.color = color;
        this.style = style;
    }
}
