package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The game menu: a row of tabs over the shown page (one panel per tab). Left and right switch
 * tabs; everything else goes to the page.
 */
public final class MenuScreen extends BaseScreen {
    public static final int CMD_BACK = 2;

    public EntityList pages;
    public int tab;
    /** The page of the current tab. */
    public Panel content;
    public Label titleLabel;
    public Button backCommand;
    /** The map's look (0 plain); it tints the menu's background. */
    public byte effect;

    public MenuScreen() {
        this.pages = new EntityList();
        this.titleLabel = new Label();
        this.titleLabel.text = "";
        this.backCommand = new Button(Strings.back, CMD_BACK, this);
        // a window closed back to the menu (the shop) finds the way out here too
        this.rightCommand = this.backCommand;
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_BACK) {
            Game.closeDialog();
            // Closes the menu only if it is still the shown screen once the dialog has closed.
            if (Game.currentScreen == this) {
                close();
            }
        }
    }

    /**
     * The menu comes up over that screen (it is opened this way from the map's keys).
     */
    public final void setReturnScreen(BaseScreen screen) {
        super.setReturnScreen(screen);
        // When the menu is already shown, this skips a second refresh and show.
        if (Game.currentScreen != this) {
            show();
        }
    }

    /**
     * The page of the current tab is read again each time the menu comes up.
     */
    public final void show() {
        // Refreshing before super.show sets the content before the menu's first paint.
        refresh();
        super.show();
    }

    /**
     * Shows the page of the current tab.
     */
    public final void open() {
        refresh();
        // The back command is put back as the right soft key each time the menu opens.
        this.rightCommand = this.backCommand;
        show();
    }

    /**
     * The tab's page becomes the content and reloads what it shows.
     */
    public final void refresh() {
        // With no pages there is no content, and paint falls back to the base screen's paint.
        if (this.pages.size() == 0) {
            this.content = null;
            return;
        }
        // The page list can change between calls, so a tab out of range falls back to the first
        // page.
        if (this.tab < 0 || this.tab >= this.pages.size()) {
            this.tab = 0;
        }
        this.content = (Panel)this.pages.get(this.tab);
        // the page's own close leaves the menu the way the menu's back does
        this.content.returnScreen = this.returnScreen;
        this.content.refresh();
    }

    public final void setEffect(byte effect) {
        this.effect = effect;
    }

    private int tabWidth() {
        // The tabs share the screen width evenly, and zero pages are guarded against division by
        // zero. For example, 240 pixels and 3 pages give 80 each.
        return this.pages.size() > 0 ? Display2.screenWidth / this.pages.size() : Display2.screenWidth;
    }

    public final void paint(Canvas g) {
        int[] palette = BaseHandler.palette;
        // Without a palette the background is a fixed dark blue. With one, effect picks the
        // colour, wrapping past the palette's end.
        g.setColor(palette != null ? palette[this.effect % palette.length] : 0x1a2a4a);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        int w = tabWidth();
        for (int i = 0; i < this.pages.size(); ++i) {
            Panel page = (Panel)this.pages.get(i);
            g.setColor(i == this.tab ? 0xb05a10 : 0x6b3f16);
            g.fillRoundRect(i * w + 1, 0, w - 2, 20, 8, 8);
            Fonts font = i == this.tab ? Fonts.title : Fonts.normal;
            font.drawString(g, page.title, i * w + w / 2, 3, 2);
        }
        if (this.titleLabel.text != null && this.titleLabel.text.length() > 0) {
            Fonts.small.drawString(g, this.titleLabel.text, Display2.screenWidth - 3, 22, 1);
        }
        if (this.content != null) {
            this.content.paint(g);
        }
        // Undoes any translation and clip the page left, so later drawing starts at the screen
        // origin with the whole screen visible.
        g.translate(-g.graphics.getTranslateX(), -g.graphics.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (this.content == null) {
            super.paint(g);
        }
    }

    public final void update() {
        if (this.content != null) {
            this.content.update();
        }
    }

    /**
     * The left and right keys switch tabs; the others go to the page, then the soft keys.
     */
    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_LEFT) && this.pages.size() > 0) {
            // Cleared so the key acts once, and not again in super.handleKeys.
            Game.clearKey(Game.KEY_LEFT);
            // Adding the size before the modulo keeps the index non-negative: tab 0 of 3 goes to
            // 2.
            this.tab = (this.tab + this.pages.size() - 1) % this.pages.size();
            refresh();
        } else if (Game.isKeyPressed(Game.KEY_RIGHT) && this.pages.size() > 0) {
            Game.clearKey(Game.KEY_RIGHT);
            // Wraps from the last tab to the first: tab 2 of 3 goes to 0.
            this.tab = (this.tab + 1) % this.pages.size();
            refresh();
        } else if (this.content != null) {
            this.content.handleKeys();
        }
        // Runs in every branch, so the soft keys keep working.
        super.handleKeys();
    }

    /**
     * A tap on a tab shows it; other taps go to the page.
     */
    public final void handlePointer() {
        if (Game.touchPending && this.pages.size() > 0 && Game.inBounds(0, 0, Display2.screenWidth, 20)) {
            // Consumed so that super.handlePointer does not act on the same tap.
            Game.touchPending = false;
            // The tap's x picks the tab: x 170 with 80-pixel tabs gives tab 2.
            this.tab = Game.touchX / tabWidth();
            refresh();
        } else if (this.content != null) {
            this.content.handlePointer();
        }
        super.handlePointer();
    }
}
