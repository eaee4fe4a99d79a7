/*
 * Lays out a list of Buttons in rows of two along the bottom of a box set by baseX, baseY, width
 * and height. enterState sets GameState.state to 2, and drawing and button presses do nothing
 * unless a subclass overrides them.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;

public class LayoutBox extends Screen {
    public byte type;
    public int baseX;
    public int baseY;
    public int width;
    public int height;
    public int rowHeight;
    private int startX;
    private int spacing;

    public LayoutBox(byte type) {
        this.type = type;
    }

    public final void enterState() {
        GameState.state = 2;
    }

    public void onDraw(Canvas canvas) {
    }

    public void onButtonPress(int id, int state) {
    }

    /**
     * Every entry must be a Button; a null or empty list leaves the buttons and startX untouched.
     */
    public final void layoutItems(int offsetY, EntityList items) {
        if (items == null) {
            return;
        }
        if (items.size() > 0) {
            int count;
            if ((count = items.size()) == 1) {
                startX = baseX + width / 2;
                spacing = 0;
            } else {
                // For two columns, startX is the middle minus 5 minus half a button, and the
                // second column adds Button.WIDTH + 10, so both x values lie symmetric about the
                // box's middle.
                spacing = 10;
                startX = baseX + width / 2 - spacing / 2 - Button.WIDTH / 2;
            }
            for (int i = 0; i < count; ++i) {
                Button button;
                (button = (Button)items.get(i)).focused = false;
                // With three buttons the third one is centred on its own row.
                if (count == 3 && i == 2) {
                    button.place(baseX + width / 2, baseY + height - Button.HEIGHT - (count - 1) / 2 * (Button.HEIGHT + 5) + Button.HEIGHT / 2 + 2 + i / 2 * (Button.HEIGHT + 5) + offsetY - 5, null, button.label);
                } else {
                    // The column is i % 2 and the row is i / 2, with each row Button.HEIGHT + 5
                    // below the last.
                    button.place(startX + i % 2 * (Button.WIDTH + spacing), baseY + height - Button.HEIGHT / 2 - ((count - 1) / 2 * Button.HEIGHT + 5) + 2 + i / 2 * (Button.HEIGHT + 5) + offsetY - 5, null, button.label);
                }
                // Only the first button takes focus, and none does while GameState.busy is set.
                if (i != 0 || GameState.busy) continue;
                button.focused = true;
            }
        }
    }
}
