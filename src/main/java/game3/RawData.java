package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A panel of numbered boxes: one box per byte of its data, the byte being what the box holds (0
 * empty); mode tells how the boxes are laid out (1 in rows of five). Window 8 of command 44
 * shows one; Game.weather keeps the zone data of command -33 in another.
 */
public final class RawData extends BaseScreen {
    public byte[] data;
    public byte mode;

    public RawData() {
        this.data = new byte[0];
        this.rightCommand = new Button(Strings.close, 0, this);
    }

    /**
     * New contents: the layout mode and one byte per box (null for none).
     */
    public final void update(byte mode, byte[] data) {
        this.mode = mode;
        // A null array becomes empty, so paint can always read data.length.
        this.data = data == null ? new byte[0] : data;
    }

    public void onButton(int id, int arg) {
        // Every button closes the panel.
        close();
    }

    public void paint(Canvas g) {
        g.setColor(BaseHandler.palette[0]);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        // Any mode other than 1 puts all boxes in one row. The minimum of 1 keeps the % and /
        // below from dividing by zero.
        int perRow = this.mode == 1 ? 5 : Math.max(1, this.data.length);
        int size = 28;
        // Centres the row: 5 boxes of 28 start 70 pixels left of the centre.
        int left = Display2.centerX - perRow * size / 2;
        for (int i = 0; i < this.data.length; i++) {
            int x = left + i % perRow * size;
            int y = 30 + i / perRow * size;
            // Boxes are drawn 26 wide, leaving a 2-pixel gap. A zero byte uses style 0 and
            // anything else style 1, and the numbers start at 1.
            BaseHandler.drawBox(g, x, y, size - 2, size - 2, (byte) (this.data[i] == 0 ? 0 : 1), 2);
            Fonts.small.drawString(g, String.valueOf(i + 1), x + 3, y + 2, 0);
        }
        super.paint(g);
    }
}
