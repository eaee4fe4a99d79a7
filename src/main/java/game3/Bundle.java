package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The screen of the zones of the world the server sent (command 23): one byte per zone, 0 closed,
 * anything else open; kind is the kind of the set. The zones are shown as a grid of boxes.
 */
public final class Bundle extends BaseScreen {
    public byte[] zones;
    public byte kind;

    public Bundle() {
        this.zones = new byte[0];
        this.rightCommand = new Button(Strings.close, 0, this);
    }

    public final void load(byte[] zones, byte kind) {
        this.zones = zones;
        this.kind = kind;
    }

    /**
     * Close is the only command, so any press closes the screen.
     */
    public void onButton(int id, int arg) {
        close();
    }

    public void paint(Canvas g) {
        g.setColor(BaseHandler.palette[0]);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        int size = 24;
        // At least one box per row, so a very narrow screen still draws; a 176 px screen gives 164
        // / 24 = 6 per row.
        int perRow = Math.max(1, (Display2.screenWidth - 12) / size);
        for (int i = 0; i < this.zones.length; i++) {
            int x = 6 + i % perRow * size;
            int y = 24 + i / perRow * size;
            // Boxes are 22 px in 24 px cells, leaving a 2 px gap; state 0 is drawn for closed
            // zones, 1 for open ones.
            BaseHandler.drawBox(g, x, y, size - 2, size - 2, (byte) (this.zones[i] == 0 ? 0 : 1), 2);
            // Zones are numbered from 1.
            Fonts.small.drawString(g, String.valueOf(i + 1), x + 3, y + 2, 0);
        }
        // The close command is drawn last, on top of the grid.
        super.paint(g);
    }
}
