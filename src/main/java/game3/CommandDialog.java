/*
 * A scrolling text window built on BaseScreen. setup sets the title, footer and id, replaces the
 * body with the wrapped text, puts the given button on the left soft key and records the current
 * screen to return to. addLine appends more wrapped lines. paint draws the lines between the title
 * and the footer, shifted up by scroll. handleKeys moves scroll one line at a time before the base
 * class handles the soft keys.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A text window: a title, the body (lines may be added), a footer line and one button on the left
 * soft key; the right soft key closes it.
 */
public final class CommandDialog extends BaseScreen {
    public static final int CMD_CLOSE = 1;

    public String title;
    public String footer;
    public short id;
    public EntityList lines;
    public int scroll;
    private Button closeButton;

    public CommandDialog() {
        this.lines = new EntityList();
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        // The right soft key is always the close button, whose CMD_CLOSE press reaches onButton
        // and closes the window.
        this.rightCommand = this.closeButton;
    }

    public final void setup(String title, String body, short id, Button button, String footer) {
        this.title = title;
        this.footer = footer;
        this.id = id;
        // The old lines are dropped first, so a reused window shows only the new body.
        this.lines.clear();
        addLine(body);
        this.leftCommand = button;
        setReturnScreen(Game.currentScreen);
    }

    /**
     * More text, broken to the screen's width.
     */
    public final void addLine(String text) {
        // The text is wrapped 20 pixels narrower than the screen, leaving room for the x of 10
        // used in paint.
        String[] parts = Fonts.textFont.wrap(text, Display2.screenWidth - 20);
        for (int i = 0; i < parts.length; ++i) {
            this.lines.add(parts[i]);
        }
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_CLOSE) {
            close();
        }
    }

    public final void paint(Canvas g) {
        g.setColor(0xfff1d0);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        Fonts.titleFont.drawString(g, this.title, Display2.centerX, 6, 2);
        // The text area starts under the title, two line heights plus 10 pixels down.
        int top = 10 + Game.lineHeight * 2;
        // The bottom reserves the bottom margin and one footer line, plus 6 pixels; the footer is
        // drawn 2 pixels below it.
        int bottom = Display2.screenHeight - Game.bottomMargin - Game.lineHeight - 6;
        // The clip keeps scrolled lines off the title and footer; it is widened again before the
        // footer and the base class draw.
        g.setClip(0, top, Display2.screenWidth, bottom - top);
        int y = top - this.scroll;
        for (int i = 0; i < this.lines.size(); ++i) {
            Fonts.plain.drawString(g, (String)this.lines.get(i), 10, y, 0);
            y += Game.lineHeight;
        }
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (this.footer != null) {
            Fonts.bold.drawString(g, this.footer, Display2.centerX, bottom + 2, 2);
        }
        super.paint(g);
    }

    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // Scroll moves in whole lines, so it stays a multiple of lineHeight and does not drop
            // below 0.
            if (this.scroll > 0) {
                this.scroll -= Game.lineHeight;
            }
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            // Down stops once the last line sits at the top of the area: with 5 lines and
            // lineHeight 12, scroll can reach 48.
            if (this.scroll < (this.lines.size() - 1) * Game.lineHeight) {
                this.scroll += Game.lineHeight;
            }
        }
        super.handleKeys();
    }
}
