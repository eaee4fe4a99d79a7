package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A shop window: tabs (ShopButton) along its top and one or more pages (item grids) under them.
 * One page has the keys at a time; the soft keys switch pages and close the window. The player's
 * gold and gems are shown in its title bar.
 */
public final class TabWindow extends BaseScreen {
    public static final int CMD_CLOSE = 1;
    public static final int CMD_NEXT = 2;
    public static final int PANEL_ID = 44;

    public int x;
    public byte style;
    /** The window takes the whole screen. */
    public boolean fullScreen;
    /** 1: the tab row is shown. */
    public int tabStyle;
    /** 0: pages one over the other, 1: side by side. */
    public int layoutStyle;
    public int selectedTab;
    public EntityList tabs;
    public EntityList pages;
    public int focusedPage;
    private Button closeButton;
    private Button nextButton;

    public TabWindow(int x, byte style) {
        this.x = x;
        this.style = style;
        this.tabs = new EntityList();
        this.pages = new EntityList();
        this.tabStyle = 1;
        this.layoutStyle = 1;
        this.closeButton = new Button(Strings.close, CMD_CLOSE, this);
        this.nextButton = new Button(Strings.nextPage, CMD_NEXT, this);
        // The right soft key closes the window from the start.
        this.rightCommand = this.closeButton;
    }

    /**
     * The window's content: the tab buttons and the pages, in any order. The list is kept, so
     * entries added to it later also count.
     */
    public final void setItems(EntityList items) {
        this.tabs.clear();
        this.pages.clear();
        for (int i = 0; i < items.size(); ++i) {
            Object item = items.get(i);
            if (item instanceof ShopButton) {
                this.tabs.add(item);
            } else {
                this.pages.add(item);
            }
        }
        this.content = items;
        this.focusedPage = 0;
        // The next-page key is offered only when there is more than one page.
        this.leftCommand = this.pages.size() > 1 ? this.nextButton : null;
    }

    /** The list given to setItems; read again when the window is shown. */
    private EntityList content;

    /**
     * The goods of a tab the server sent: they fill the item page when that tab is showing.
     */
    public final void setTabItems(byte tab, EntityList items) {
        // Goods for a tab that is not showing are dropped. Only the first Icons page receives
        // them.
        if (tab != this.selectedTab) {
            return;
        }
        for (int i = 0; i < this.pages.size(); ++i) {
            if (this.pages.get(i) instanceof Icons) {
                ((Icons)this.pages.get(i)).setItems(items);
                return;
            }
        }
    }

    /**
     * Shows a tab and asks the server for its goods.
     */
    public final void selectTab(byte tab) {
        this.selectedTab = tab;
        // Only selectedTab changes here. The page fills once setTabItems receives this tab's
        // goods.
        Network.getInstance().sendItemCommand(PANEL_ID, (byte)3, tab, (byte)0, (short)0);
    }

    private int left() {
        return this.fullScreen ? 0 : this.x;
    }

    private int width() {
        if (this.fullScreen) {
            return Display2.screenWidth;
        }
        int w = Panel.panelWidth + 130;
        // The width is capped so that the window ends at the screen's right edge.
        return w > Display2.screenWidth - this.x ? Display2.screenWidth - this.x : w;
    }

    private int top() {
        return this.fullScreen ? 0 : Game.panelTop;
    }

    private int tabHeight() {
        return this.tabStyle == 1 && this.tabs.size() > 0 ? 20 : 0;
    }

    /**
     * Places the tabs and gives every item page its share of the window.
     */
    private void layout() {
        // Entries added to the kept list since setItems force a new split. The focused page is
        // kept if it still exists, otherwise page 0.
        if (this.content != null && this.content.size() != this.tabs.size() + this.pages.size()) {
            int focused = this.focusedPage;
            setItems(this.content);
            this.focusedPage = focused < this.pages.size() ? focused : 0;
        }
        int left = left();
        int width = width();
        int top = top() + 22 + tabHeight();
        // Page height runs from under the tabs to 4 above the bottom margin.
        int height = Display2.screenHeight - Game.bottomMargin - top - 4;
        if (this.tabs.size() > 0) {
            // The tabs share the width equally; the remainder is left uncovered at the right. For
            // example, 250 pixels over 3 tabs gives 83 each.
            int tabW = width / this.tabs.size();
            for (int i = 0; i < this.tabs.size(); ++i) {
                ShopButton tab = (ShopButton)this.tabs.get(i);
                tab.x = left + i * tabW;
                // The tabs sit just under the 22-pixel title bar.
                tab.y = top() + 22;
                tab.width = tabW;
            }
        }
        int n = this.pages.size();
        for (int i = 0; i < n; ++i) {
            Object page = this.pages.get(i);
            // Pages that are not Icons get no bounds here.
            if (!(page instanceof Icons)) {
                continue;
            }
            if (this.layoutStyle == 1) {
                ((Icons)page).setBounds(left + 4 + i * (width - 8) / n, top, (width - 8) / n - 4, height);
            } else {
                ((Icons)page).setBounds(left + 4, top + i * height / n, width - 8, height / n - 4);
            }
        }
    }

    public final void show() {
        layout();
        // The index is checked, since there may be no pages at all.
        if (this.focusedPage < this.pages.size() && this.pages.get(this.focusedPage) instanceof Icons) {
            ((Icons)this.pages.get(this.focusedPage)).focus();
        }
        super.show();
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_CLOSE) {
            close();
        } else if (id == CMD_NEXT && this.pages.size() > 0) {
            // Next page wraps from the last page back to the first.
            this.focusedPage = (this.focusedPage + 1) % this.pages.size();
            if (this.pages.get(this.focusedPage) instanceof Icons) {
                ((Icons)this.pages.get(this.focusedPage)).focus();
            }
        }
    }

    public final void paint(Canvas g) {
        // A window that is not full screen paints the screen it returns to first, so that screen
        // shows around it.
        if (!this.fullScreen && this.returnScreen != null && this.returnScreen != this) {
            this.returnScreen.paint(g);
        }
        // Undoing the canvas's current translation makes the window draw in screen coordinates.
        g.translate(-g.graphics.getTranslateX(), -g.graphics.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        int left = left();
        int width = width();
        Panel.drawFrame(g, left, top(), width, Display2.screenHeight - Game.bottomMargin - top() - 2, null);
        Panel.firstCounter.draw(g, left + 6, top() + 3, 0);
        Panel.secondCounter.draw(g, left + width - 6, top() + 3, 1);
        if (this.tabStyle == 1) {
            for (int i = 0; i < this.tabs.size(); ++i) {
                ShopButton tab = (ShopButton)this.tabs.get(i);
                tab.draw(g, tab.tab == this.selectedTab);
            }
        }
        for (int i = 0; i < this.pages.size(); ++i) {
            BaseScreen page = (BaseScreen)this.pages.get(i);
            page.paint(g);
            // The full-screen clip is restored after each page, so a clip a page leaves does not
            // cut the next page or the focus frame.
            g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
            // The focus frame is drawn only when there is more than one page to choose from.
            if (i == this.focusedPage && page instanceof Icons && this.pages.size() > 1) {
                Icons icons = (Icons)page;
                g.setColor(0xffe080);
                g.drawRect(icons.x - 2, icons.y - 2, icons.width + 3, icons.height + 3);
            }
        }
        if (this.pages.size() == 0) {
            Fonts.textFont.drawString(g, Strings.emptyList, left + width / 2, Display2.centerY, 2);
        }
        super.paint(g);
    }

    public final void update() {
        // Every page is updated, not only the focused one.
        for (int i = 0; i < this.pages.size(); ++i) {
            ((BaseScreen)this.pages.get(i)).update();
        }
    }

    /**
     * The focused page gets the keys; the soft keys switch pages and close.
     */
    public final void handleKeys() {
        // The focused page takes the keys before the soft keys are handled.
        if (this.focusedPage < this.pages.size()) {
            ((BaseScreen)this.pages.get(this.focusedPage)).handleKeys();
        }
        super.handleKeys();
    }

    /**
     * A tap on a tab shows it; a tap on a page gives it the keys and the tap.
     */
    public final void handlePointer() {
        for (int i = 0; i < this.tabs.size(); ++i) {
            ShopButton tab = (ShopButton)this.tabs.get(i);
            // Clearing touchPending on the first tab hit keeps later tabs and the pages from
            // acting on the same tap.
            if (Game.touchPending && tab.contains(Game.touchX, Game.touchY)) {
                Game.touchPending = false;
                tab.press();
            }
        }
        for (int i = 0; i < this.pages.size(); ++i) {
            Object page = this.pages.get(i);
            if (page instanceof Icons) {
                Icons icons = (Icons)page;
                // A tap inside an Icons page makes it the focused page before it handles the tap.
                if (Game.touchPending && Game.inBounds(icons.x, icons.y, icons.width, icons.height)) {
                    this.focusedPage = i;
                    icons.focus();
                    icons.handlePointer();
                }
            } else if (Game.touchPending) {
                ((BaseScreen)page).handlePointer();
            }
        }
        super.handlePointer();
    }
}
