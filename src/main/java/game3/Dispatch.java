package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The list of the hero's quests (Hero.cacheB), opened from the main menu while there are any:
 * each quest's name with its description under the selected one. One instance, kept; reset()
 * takes the list again before it is shown.
 */
public final class Dispatch extends BaseScreen {
    /**
     * Made on the first get() and kept. cinitclone drops it.
     */
    private static Dispatch instance;
    private EntityInfo[] quests;
    private int selected;

    static { Static.regClass(109); cinitclone(); }

    public static void cinitclone() {
        Dispatch.instance = null;
    }

    public static Dispatch get() {
        if (Dispatch.instance == null) {
            Dispatch.instance = new Dispatch();
        }
        return Dispatch.instance;
    }

    private Dispatch() {
        this.quests = new EntityInfo[0];
        this.rightCommand = new Button(Strings.backLabel, 0, this);
    }

    /**
     * Takes the quests again and selects the first.
     */
    public final void reset() {
        // A snapshot: later changes to Hero.cacheB show only after the next reset().
        this.quests = new EntityInfo[Hero.cacheB.size()];
        for (int i = 0; i < this.quests.length; ++i) {
            this.quests[i] = (EntityInfo)Hero.cacheB.get(i);
        }
        this.selected = 0;
    }

    /**
     * The only button is Back, so any press closes.
     */
    public final void onButton(final int id, final int arg) {
        this.close();
    }

    /**
     * Up and down move the selection; the soft keys work as on every screen.
     */
    public final void handleKeys() {
        // At the first or last quest the key stays uncleared and passes on to super.handleKeys.
        if (Game.isKeyPressed(Game.KEY_UP) && this.selected > 0) {
            Game.clearKey(Game.KEY_UP);
            --this.selected;
        }
        else if (Game.isKeyPressed(Game.KEY_DOWN) && this.selected < this.quests.length - 1) {
            Game.clearKey(Game.KEY_DOWN);
            ++this.selected;
        }
        super.handleKeys();
    }

    public final void paint(final Canvas g) {
        // Rows are the font's height plus 4. The highlight starts 2 pixels above the text.
        final int lineHeight = Fonts.normal.face.getHeight() + 4;
        g.setColor(0x101828);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        Fonts.title.drawString(g, Strings.dispatchLabel, Display2.centerX, 4, 2);
        int y = 8 + lineHeight;
        for (int i = 0; i < this.quests.length; ++i) {
            if (i == this.selected) {
                g.setColor(0x405070);
                g.fillRect(4, y - 2, Display2.screenWidth - 8, lineHeight);
            }
            Fonts.normal.drawString(g, this.quests[i].label, 10, y, 0);
            y += lineHeight;
            // Only the selected quest shows its description. It is wrapped 24 pixels narrower than
            // the screen, indented to 14, and pushes later quests down.
            if (i == this.selected && this.quests[i].description != null) {
                final String[] lines = Fonts.small.wrap(this.quests[i].description, Display2.screenWidth - 24);
                for (int j = 0; j < lines.length; ++j) {
                    Fonts.small.drawString(g, lines[j], 14, y, 0);
                    y += Fonts.small.face.getHeight();
                }
            }
        }
        super.paint(g);
    }
}
