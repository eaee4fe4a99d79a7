/*
 * A tab of a shop window that knows its own rectangle. The owner sets x, y and width (height
 * starts at 18) and tests taps with contains. On press, the tab window switches to this tab's
 * number. draw colours the selected tab lighter and shows the icon centred, or the label when the
 * tab has no icon.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * A tab of a shop window: pressing it shows that tab's goods.
 */
public final class ShopButton {
    public String label;
    public GameImage icon;
    public TabWindow window;
    public byte tab;
    public int x;
    public int y;
    public int width;
    public int height;

    public ShopButton(String label, GameImage icon, TabWindow window, byte tab) {
        this.label = label;
        this.icon = icon;
        this.window = window;
        this.tab = tab;
        this.height = 18;
    }

    /**
     * Bounds are half open: with x 10 and width 40, px 49 is inside and px 50 is not.
     */
    public final boolean contains(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }

    public final void press() {
        this.window.selectTab(this.tab);
    }

    public final void draw(Canvas g, boolean selected) {
        g.setColor(selected ? 0xb05a10 : 0x6b3f16);
        g.fillRoundRect(this.x + 1, this.y, this.width - 2, this.height + 6, 8, 8);
        if (this.icon != null) {
            g.drawImage(this.icon, this.x + this.width / 2, this.y + this.height / 2, 3);
        } else {
            (selected ? Fonts.title : Fonts.normal).drawString(g, this.label, this.x + this.width / 2, this.y + 2, 2);
        }
    }
}
