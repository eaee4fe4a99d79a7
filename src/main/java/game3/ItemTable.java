package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A window with a table of labelled values the server sent (command 37): a title and one Label a
 * row, name on the left, value on the right. While it is open its rows are ItemTable.current, so
 * that later messages can change a row's state.
 */
public final class ItemTable extends BaseScreen {
    public static EntityList current;

    public String title;
    public EntityList rows;

    static {
        Static.regClass(116);
        cinitclone();
    }

    public static void cinitclone() {
        current = null;
    }

    public ItemTable(String title, EntityList rows) {
        this.title = title;
        this.rows = rows;
        // A newer table takes over current from any older one.
        current = rows;
        this.rightCommand = new Button(Strings.close, 0, this);
    }

    public void onButton(int id, int arg) {
        close();
    }

    public void close() {
        // Only clears current if it still holds this table's rows, so closing an older table
        // leaves a newer table's rows in place.
        if (current == this.rows) {
            current = null;
        }
        super.close();
    }

    public void paint(Canvas g) {
        g.setColor(BaseHandler.palette[0]);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        Fonts.title.drawString(g, this.title, Display2.centerX, 4, 2);
        for (int i = 0; i < this.rows.size(); i++) {
            Label row = (Label) this.rows.get(i);
            // Rows are 16 pixels apart, starting under the title.
            int y = 24 + i * 16;
            // A negative colorIndex means the row has no state.
            if (row.colorIndex >= 0) {
                // a row with a state (command 37 type 1) is named in the state's colour
                g.graphics.setFont(Fonts.normal.face);
                g.graphics.setColor(BaseHandler.stateColor(row.colorIndex));
                g.graphics.drawString(row.text, 6, y, 20);
            } else {
                Fonts.normal.drawString(g, row.text, 6, y, 0);
            }
            // The value is drawn against the right edge, 6 pixels in.
            Fonts.labelFont.drawString(g, row.tooltip, Display2.screenWidth - 6, y, 1);
        }
        super.paint(g);
    }
}
