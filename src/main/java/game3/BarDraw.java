package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The head-up display over the map: the player's bars, the map title, the minimap, short
 * messages, the server's running lines, notifications, guide markers and, on touch screens, the
 * direction pad and the menu button. The statics are the display; the one instance
 * (World.cameraRef) takes the touches on the pad and buttons.
 *
 * World paints the map moved by the view; every screen-space part here undoes that move while it
 * draws (see screen()).
 */
public final class BarDraw {
    // Frames left for the short message; it stays idle at -5.
    public static int noticeTimer;
    private static String noticeText;
    private static Fonts noticeFont;
    // 0 pad on the left, 1 pad on the right; saved in the record store as SUB_TYPETOUCH.
    public static byte touchType;
    public static int titleWidth;
    public static String mapName;
    public static Ticker primary;
    public static Ticker secondary;
    public static int currentValue;
    public static int maxValue;
    public static boolean autoEnabled;
    public static boolean lockShown;
    public static int expTimer;
    // The direction pad: centre x, y and unit (a quarter of its width); the pressed direction
    // and the frames it stays lit.
    public static int x;
    public static int y;
    public static int unit;
    public static int lane;
    public static int timer;
    // Icon size of the runner's item row.
    public static int size;
    public static GameImage[] bars;
    public static GameImage barIcon;
    // The menu opened from the menu button; rows and columns picked in it.
    public static boolean shown;
    public static int selectedIndex;
    public static int hoverIndex;
    public static ScrollState topBar;
    public static ScrollState bottomBar;
    public static int messageOffset;
    // Minimap of the current map, drawn once and kept until the map changes.
    public static Image cache;
    // Origin kept by drawOffset.
    public static int offsetX;
    public static int offsetY;
    // Notifications (new mail, requests) shown one after the other; shake is the frames the
    // first one has left.
    public static EntityList entities;
    public static int shake;
    // Frames the hp bar flashes after damage.
    public static int barTimer;
    public static boolean hasBuffs;
    public static int buffIndex;
    public static int buffTicks;
    public static Actor cursorX;
    public static Actor cursorY;
    // Key of each pad slot: slot 0 left, 1 right, 2 up, 3 down.
    public int[] laneIds;
    private static EntityList dialogs;
    private static TargetSelector[] slotRow;
    // A count shown over a map point (an npc's), with the icon frame and the frames left.
    private static int counterX;
    private static int counterY;
    private static int counterIcon;
    private static int counterValue;
    private static int counterTimer;
    private static Item summon;
    private static int summonMaxHp;
    private static int summonTimer;

    static { Static.regClass(15); cinitclone(); }

    public BarDraw() {
        // Maps each pad slot to the key index padSide() returns. Slot 0 (left) is key 0, slot 1
        // (right) key 2, slot 2 (up) key 1, slot 3 (down) key 3.
        this.laneIds = new int[] { 0, 2, 1, 3 };
    }

    public static void cinitclone() {
        // The message shows only while noticeTimer > 0; the count stops at -5.
        BarDraw.noticeTimer = -5;
        BarDraw.noticeText = null;
        BarDraw.noticeFont = null;
        BarDraw.touchType = 0;
        BarDraw.titleWidth = 100;
        BarDraw.mapName = "";
        BarDraw.primary = new Ticker();
        BarDraw.secondary = new Ticker();
        BarDraw.currentValue = 0;
        BarDraw.maxValue = 0;
        BarDraw.autoEnabled = true;
        BarDraw.lockShown = false;
        BarDraw.expTimer = 0;
        BarDraw.lane = -1;
        BarDraw.timer = 0;
        BarDraw.bars = new GameImage[] { GameImage.load("/ui/pad.png") };
        BarDraw.barIcon = GameImage.load("/ui/baricon.png");
        BarDraw.shown = false;
        BarDraw.selectedIndex = -1;
        BarDraw.hoverIndex = -1;
        BarDraw.topBar = new ScrollState();
        BarDraw.bottomBar = new ScrollState();
        BarDraw.messageOffset = 0;
        BarDraw.cache = null;
        BarDraw.offsetX = 0;
        BarDraw.offsetY = 0;
        BarDraw.entities = new EntityList();
        BarDraw.shake = 0;
        BarDraw.barTimer = 0;
        BarDraw.hasBuffs = false;
        BarDraw.buffIndex = -1;
        BarDraw.buffTicks = 0;
        BarDraw.cursorX = null;
        BarDraw.cursorY = null;
        BarDraw.dialogs = new EntityList();
        BarDraw.summon = null;
        BarDraw.summonTimer = 0;
        BarDraw.slotRow = null;
        BarDraw.counterTimer = 0;
        BarDraw.counterX = 0;
        BarDraw.counterY = 0;
        BarDraw.counterIcon = 0;
        BarDraw.counterValue = 0;
        BarDraw.summonMaxHp = 0;
        layoutControls();
    }

    /**
     * Undoes the canvas's move so that the HUD draws in screen pixels; returns the move, which
     * restore() puts back.
     */
    private static int[] screen(final Canvas canvas) {
        // Each caller must pass the returned array to restore() before it returns, or everything
        // drawn after it stays shifted.
        final int[] move = { canvas.graphics.getTranslateX(), canvas.graphics.getTranslateY() };
        canvas.translate(-move[0], -move[1]);
        return move;
    }

    private static void restore(final Canvas canvas, final int[] move) {
        canvas.translate(move[0], move[1]);
    }

    /**
     * Places the pad and the button size for the screen: the pad's width is a quarter of the
     * smaller screen side, set 2 units in from the corner of its side.
     */
    public static void layoutControls() {
        // Example on a 240 x 320 screen: unit 240/16 = 15, pad 60 px wide, menu button 30 px, pad
        // centre y 320 - 45 = 275. The unit is never below 10 px.
        BarDraw.unit = Math.max(10, Math.min(Display2.screenWidth, Display2.screenHeight) / 16);
        BarDraw.size = BarDraw.unit << 1;
        BarDraw.y = Display2.screenHeight - 3 * BarDraw.unit;
        applyTouchType();
    }

    public static void applyTouchType() {
        if (BarDraw.touchType == 0) {
            // A centre 3 units from the edge, with a half-width of 2 units, leaves 1 unit of
            // margin.
            BarDraw.x = 3 * BarDraw.unit;
        }
        else {
            BarDraw.x = Display2.screenWidth - 3 * BarDraw.unit;
        }
    }

    /**
     * A short message in the middle of the screen for 40 frames; a new one replaces the old.
     */
    public static void showMessage(final String text, final Fonts font) {
        BarDraw.noticeText = text;
        // A null font falls back to Fonts.toast.
        BarDraw.noticeFont = (font == null) ? Fonts.toast : font;
        BarDraw.noticeTimer = 40;
    }

    public static void updateNotice() {
        if (BarDraw.noticeTimer > -5) {
            --BarDraw.noticeTimer;
        }
        if (BarDraw.barTimer > 0) {
            --BarDraw.barTimer;
        }
        if (BarDraw.expTimer > 0) {
            --BarDraw.expTimer;
        }
        if (BarDraw.summonTimer > 0) {
            --BarDraw.summonTimer;
        }
        if (BarDraw.counterTimer > 0) {
            --BarDraw.counterTimer;
        }
    }

    /**
     * Shows the icon frame and a count over a map point for 100 frames (an npc's count of what
     * the player still has to bring or do).
     */
    public static void showCounter(final int x, final int y, final byte icon, final byte count) {
        BarDraw.counterX = x;
        BarDraw.counterY = y;
        BarDraw.counterIcon = icon;
        BarDraw.counterValue = count;
        BarDraw.counterTimer = 100;
    }

    /**
     * Each notification shows for 60 frames, then the next one comes.
     */
    public static void addNotification(final Message entry) {
        BarDraw.entities.add(entry);
        // Only the first queued notification starts the 60-frame count; later ones wait behind it.
        if (BarDraw.entities.size() == 1) {
            BarDraw.shake = 60;
        }
    }

    /**
     * Counts down the pad's light; when it runs out the direction the pad held is let go.
     */
    public static void updatePad() {
        // The key is let go on the frame the timer reaches 0. handleTouch sets it back to 3 on
        // every frame the pointer stays on the pad.
        if (BarDraw.timer > 0 && --BarDraw.timer == 0) {
            Game.keyHeld[BarDraw.lane] = false;
        }
    }

    public static void updateNotices() {
        if (BarDraw.entities.size() == 0) {
            return;
        }
        // When the first notification expires, the next one gets a full 60 frames.
        if (--BarDraw.shake <= 0) {
            BarDraw.entities.removeAt(0);
            BarDraw.shake = 60;
        }
    }

    /**
     * An npc's words wait until no other box is open.
     */
    public static void push(final NpcDialog dialog) {
        BarDraw.dialogs.add(dialog);
    }

    /**
     * Takes the next step of the guide when one is queued, and opens the next npc's words.
     */
    public static void updateTargets() {
        // The guide takes one step per update.
        if (World.touchControls != null && World.touchControls.size() > 0) {
            World.focusIndex = ((Controls)World.touchControls.removeAt(0)).step;
            Controls.setVisible(true);
        }
        if (BarDraw.buffTicks > 0) {
            --BarDraw.buffTicks;
        }
        // At most one npc dialog opens per update, and only when no dialog is open.
        if (BarDraw.dialogs.size() > 0 && Game.dialog == null) {
            ((NpcDialog)BarDraw.dialogs.removeAt(0)).open(Game.currentScreen);
        }
    }

    public static void updateChat() {
        if (BarDraw.primary.isActive()) {
            // Each active line moves 2 px a frame; paintChatTicker turns scroll into its position.
            BarDraw.primary.scroll += 2;
        }
        if (BarDraw.secondary.isActive()) {
            BarDraw.secondary.scroll += 2;
        }
    }

    /**
     * Shows the hp of a summon beside the player's bars for 60 frames.
     */
    public static void refresh(final Item item) {
        // The bar's maximum is the highest hp seen for this summon. Another summon starts it
        // again.
        if (item != BarDraw.summon) {
            BarDraw.summonMaxHp = 0;
        }
        BarDraw.summon = item;
        if (item.hp > BarDraw.summonMaxHp) {
            BarDraw.summonMaxHp = item.hp;
        }
        BarDraw.summonTimer = 60;
    }

    /**
     * A negative type ends the weather; any other starts that weather, light.
     */
    public static void setWeather(final byte type) {
        if (type < 0) {
            World.topLayer = null;
            return;
        }
        World.topLayer = new Point(type, (byte)0);
    }

    /**
     * The touch menu: opens the main menu of the map.
     */
    public static void cancel() {
        BarDraw.shown = true;
        Game.popupMenu.show(Game.playScreen.buildMainMenu(), 2, Strings.moveLabel);
    }

    public static void drawOffset(final Canvas canvas, final int dx, final int dy) {
        canvas.translate(dx, dy);
        // The running sum in offsetX/offsetY lets the total move be undone later.
        BarDraw.offsetX += dx;
        BarDraw.offsetY += dy;
    }

    /**
     * A bar of value out of max: kind 1 red (hp), 2 blue (mp), 3 yellow (experience), others
     * green. inset leaves room at the left, border -1 draws no frame, text writes value/max on
     * it textY below its top, and flash blinks it.
     */
    public static void draw(final Canvas canvas, final byte kind, final int value, final int max, final int x, final int y, final int inset, final int height, final int width, final int border, final boolean text, final int textY, final boolean flash) {
        final int left = x + inset;
        final int w = width - inset;
        if (border >= 0) {
            // Border 0 is black, 1 grey, and any other value white.
            canvas.setColor((border == 0) ? 0 : ((border == 1) ? 0x808080 : 0xFFFFFF));
            canvas.drawRect(left - 1, y - 1, w + 1, height + 1);
        }
        canvas.setColor(0x202020);
        canvas.fillRect(left, y, w, height);
        int fill = 0;
        if (max > 0 && value > 0) {
            // The long product avoids int overflow. For example, w 60, value 150, max 200 fills 45
            // px. Value >= max fills fully; value or max <= 0 leaves the bar empty.
            fill = (value >= max) ? w : (int)((long)w * value / max);
        }
        int color = 0x20C020;
        if (kind == 1) {
            color = 0xE02020;
        }
        else if (kind == 2) {
            color = 0x2060E0;
        }
        else if (kind == 3) {
            color = 0xE0C020;
        }
        // The bar blinks white for 2 of every 4 frames.
        if (flash && Game.tick % 4 < 2) {
            color = 0xFFFFFF;
        }
        canvas.setColor(color);
        canvas.fillRect(left, y, fill, height);
        if (text) {
            Fonts.small.drawString(canvas, value + "/" + max, left + w / 2, y + textY, 2);
        }
    }

    public static void paintProgressBar(final Canvas canvas, final int value, final int max, final int x, final int y, final int width, final int height, final int arc) {
        final int[] move = screen(canvas);
        canvas.setColor(0);
        canvas.fillRoundRect(x - 2, y - 2, width + 4, height + 4, arc, arc);
        draw(canvas, (byte)3, value, max, x, y, 0, height, width, -1, false, 0, false);
        restore(canvas, move);
    }

    /**
     * The name, level and bars of the player at x, y; full adds the mp bar and the summon's hp.
     */
    public static void paintPlayerInfo(final Canvas canvas, final int x, final int y, final boolean full, final Fonts font) {
        final int[] move = screen(canvas);
        final Hero hero = World.session;
        final int lineHeight = font.face.getHeight();
        font.drawString(canvas, hero.name + " " + hero.level, x, y, 0);
        int top = y + lineHeight + 1;
        draw(canvas, (byte)1, hero.hp, hero.maxHp, x, top, 0, 5, 60, 0, false, 0, BarDraw.barTimer > 0);
        top += 7;
        if (full) {
            draw(canvas, (byte)2, hero.mp, hero.maxMp, x, top, 0, 5, 60, 0, false, 0, false);
            top += 7;
            if (BarDraw.summonTimer > 0 && BarDraw.summon != null) {
                // Kind 4 draws green.
                draw(canvas, (byte)4, BarDraw.summon.hp, BarDraw.summonMaxHp, x, top, 0, 3, 40, 0, false, 0, false);
            }
        }
        restore(canvas, move);
    }

    /**
     * Who the observer watches, at the top of the screen.
     */
    public static void paintObserverInfo(final Canvas canvas) {
        final int[] move = screen(canvas);
        String text = Strings.observeTitle;
        if (World.hoverTarget != null) {
            text = String.valueOf(Strings.observePrefix) + World.hoverTarget.name;
        }
        canvas.setColor(0);
        canvas.fillRect(0, World.shakeLevel, Display2.screenWidth, Fonts.normal.face.getHeight() + 2);
        Fonts.normal.drawString(canvas, text, Display2.centerX, World.shakeLevel + 1, 2);
        restore(canvas, move);
    }

    /**
     * The title box of the map: the lines of its name in a box titleWidth wide; framed adds a
     * border.
     */
    public static void paintClock(final Canvas canvas, final int x, final int y, final boolean framed) {
        final int[] move = screen(canvas);
        String[] lines = Audio.mapTitleLines;
        // A non-empty mapName replaces Audio.mapTitleLines.
        if (BarDraw.mapName != null && BarDraw.mapName.length() > 0) {
            lines = new String[] { BarDraw.mapName };
        }
        if (lines != null && lines.length > 0) {
            final int lineHeight = Fonts.normal.face.getHeight();
            final int h = lines.length * lineHeight + 4;
            canvas.setColor(0x302010);
            canvas.fillRoundRect(x, y, BarDraw.titleWidth, h, 8, 8);
            if (framed) {
                canvas.setColor(0xC0A060);
                canvas.drawRect(x, y, BarDraw.titleWidth - 1, h - 1);
            }
            for (int i = 0; i < lines.length; ++i) {
                Fonts.normal.drawString(canvas, lines[i], x + BarDraw.titleWidth / 2, y + 2 + i * lineHeight - BarDraw.messageOffset, 2);
            }
        }
        restore(canvas, move);
    }

    /**
     * The server's lines run right to left across the top, the secondary one under the primary;
     * a count the server keeps (current/max) is written under them.
     */
    public static void paintChatTicker(final Canvas canvas) {
        final int[] move = screen(canvas);
        final int lineHeight = Fonts.small.face.getHeight();
        int top = World.shakeLevel + 30;
        final Ticker[] lines = { BarDraw.primary, BarDraw.secondary };
        for (int i = 0; i < lines.length; ++i) {
            final Ticker line = lines[i];
            if (line.isActive()) {
                final int w = Fonts.small.stringWidth(line.text);
                // The line enters at the right edge and restarts once it has fully left the
                // screen. On a 240 px screen with 100 px of text, the cycle is 340 steps of
                // scroll.
                final int tx = Display2.screenWidth - line.scroll % (Display2.screenWidth + w);
                canvas.setColor(0);
                canvas.fillRect(0, top, Display2.screenWidth, lineHeight);
                Fonts.small.drawString(canvas, line.text, tx, top, 0);
                // Inactive lines take no row, so the count moves up under the lines that show.
                top += lineHeight + 1;
            }
        }
        if (BarDraw.maxValue > 0) {
            Fonts.small.drawString(canvas, BarDraw.currentValue + "/" + BarDraw.maxValue, Display2.centerX, top, 2);
        }
        restore(canvas, move);
    }

    /**
     * The short message, and with queue the first notification under the player's bars.
     */
    public static void paintNotices(final Canvas canvas, final boolean queue) {
        final int[] move = screen(canvas);
        if (BarDraw.noticeTimer > 0 && BarDraw.noticeText != null) {
            final int w = BarDraw.noticeFont.stringWidth(BarDraw.noticeText) + 10;
            final int h = BarDraw.noticeFont.face.getHeight() + 4;
            final int top = Display2.screenHeight / 3;
            canvas.setColor(0);
            canvas.fillRoundRect(Display2.centerX - w / 2, top, w, h, 6, 6);
            BarDraw.noticeFont.drawString(canvas, BarDraw.noticeText, Display2.centerX, top + 2, 2);
        }
        if (queue && BarDraw.entities.size() > 0) {
            final Message entry = (Message)BarDraw.entities.get(0);
            Fonts.small.drawString(canvas, "[" + BarDraw.entities.size() + "] " + entry.name, 3, World.shakeLevel + 45, 0);
        }
        restore(canvas, move);
    }

    /**
     * Takes the quick slots of the hero's current row again, after one changed or the row was
     * switched.
     */
    public static void updateSlots() {
        BarDraw.slotRow = Hero.slotGrid[Hero.team];
    }

    /**
     * The quick slots of the current row along the bottom, numbered by their key; a skill's slot
     * is lit, and drawn dark while the skill cools down; an item's slot shows the item's icon.
     */
    public static void paintMiniMap(final Canvas canvas) {
        if (BarDraw.slotRow == null) {
            // The slot row is taken on first paint if updateSlots has not run yet.
            updateSlots();
        }
        final int[] move = screen(canvas);
        final int box = 18;
        // The slots are centred, 20 px apart.
        final int left = Display2.centerX - BarDraw.slotRow.length * (box + 2) / 2;
        final int top = Display2.screenHeight - box - 2;
        for (int i = 0; i < BarDraw.slotRow.length; ++i) {
            final SlotItem entry = BarDraw.slotRow[i].currentEntity;
            final int bx = left + i * (box + 2);
            canvas.setColor(0x202020);
            canvas.fillRect(bx, top, box, box);
            if (entry != null) {
                // A slot lights up once its cooldown key has expired.
                canvas.setColor(DamagePopup.getOrCreate(entry.spriteKey).isExpired() ? 0xC0A060 : 0x605030);
                canvas.fillRect(bx + 2, top + 2, box - 4, box - 4);
            }
            if (BarDraw.slotRow[i].currentView != null) {
                BarDraw.slotRow[i].currentView.drawIcon(canvas, bx + box / 2, top + box / 2);
            }
            // The slots are used with the odd digit keys 1, 3, 5, 7 and 9.
            Fonts.small.drawString(canvas, String.valueOf((i * 2 + 1) % 10), bx + 1, top, 0);
        }
        restore(canvas, move);
    }

    /**
     * The map in small at the top right: open ground light, walls dark, the player red. The
     * picture of the map is drawn once (cache) and dropped when the map changes.
     */
    public static void paintStatus(final Canvas canvas) {
        final Audio map = Game.map;
        if (map.tilesWide == 0 || map.tilesHigh == 0) {
            return;
        }
        // Cells are scaled to fit about 60 px. A map 30 tiles across gets 2 px cells; maps over 60
        // tiles get 1 px cells and a wider picture.
        final int scale = Math.max(1, 60 / Math.max(map.tilesWide, map.tilesHigh));
        if (BarDraw.cache == null) {
            BarDraw.cache = Image.createImage(map.tilesWide * scale, map.tilesHigh * scale);
            final Graphics g = BarDraw.cache.getGraphics();
            for (int row = 0; row < map.tilesHigh; ++row) {
                for (int col = 0; col < map.tilesWide; ++col) {
                    g.setColor(Audio.isBlocked(map.tileAt(col * Audio.tileSize, row * Audio.tileSize)) ? 0x303030 : 0xA0B080);
                    g.fillRect(col * scale, row * scale, scale, scale);
                }
            }
        }
        final int[] move = screen(canvas);
        final int left = Display2.screenWidth - BarDraw.cache.getWidth() - 2;
        final int top = 2 + World.shakeLevel;
        canvas.graphics.drawImage(BarDraw.cache, left, top, Graphics.TOP | Graphics.LEFT);
        canvas.setColor(0xFF0000);
        // The player is a 3 x 3 dot on its cell.
        canvas.fillRect(left + World.session.x / Audio.tileSize * scale - 1, top + World.session.y / Audio.tileSize * scale - 1, 3, 3);
        restore(canvas, move);
    }

    /**
     * The guide's arrow, an npc's count and the lock mark on the target; these lie on the map.
     */
    public static void paintTargets(final Canvas canvas) {
        if (Controls.visible && World.focusIndex >= 0) {
            // In guide mode 8 the arrow points at the target instead of the player.
            final Actor pointed = (Controls.mode == 8 && World.target != null) ? World.target : World.session;
            Controls.paint(canvas, pointed.x, pointed.y - pointed.height);
        }
        if (BarDraw.counterTimer > 0) {
            // Anchor 3 is HCENTER | VCENTER. The icon sits 50 px above the point.
            BaseHandler.icons.draw(BarDraw.counterIcon, BarDraw.counterX, BarDraw.counterY - 50, 0, 3, canvas);
            Fonts.small.drawString(canvas, String.valueOf(BarDraw.counterValue), BarDraw.counterX + 8, BarDraw.counterY - 56, 0);
        }
        if (BarDraw.lockShown && World.target != null) {
            canvas.setColor(0xFF4040);
            canvas.drawRect(World.target.x - 10, World.target.y - 4, 20, 8);
        }
    }

    /**
     * The direction pad, moved by dx, dy; the pressed side is lit for a few frames.
     */
    public static void paintJoystick(final Canvas canvas, final int dx, final int dy) {
        if (!Game.touchScreen) {
            return;
        }
        final int[] move = screen(canvas);
        canvas.translate(dx, dy);
        if (BarDraw.bars[0] != null) {
            canvas.drawImage(BarDraw.bars[0], BarDraw.x, BarDraw.y, 3);
        }
        else {
            canvas.setColor(0x404040);
            canvas.drawRect(BarDraw.x - 2 * BarDraw.unit, BarDraw.y - 2 * BarDraw.unit, BarDraw.unit << 2, BarDraw.unit << 2);
        }
        // A slot is lit only while the timer runs, and only the slot whose key is the pressed
        // lane.
        for (int i = 0; BarDraw.timer > 0 && i < 4; ++i) {
            if (World.cameraRef.laneIds[i] == BarDraw.lane) {
                drawLane(canvas, i);
            }
        }
        // The pad's own move is undone before restore().
        canvas.translate(-dx, -dy);
        restore(canvas, move);
    }

    /**
     * Lights one slot of the pad: 0 left, 1 right, 2 up, 3 down.
     */
    public static void drawLane(final Canvas canvas, final int slot) {
        final int u = BarDraw.unit;
        int cx = BarDraw.x;
        int cy = BarDraw.y;
        if (slot == 0) {
            cx -= u + u / 2;
        }
        else if (slot == 1) {
            cx += u + u / 2;
        }
        else if (slot == 2) {
            cy -= u + u / 2;
        }
        else {
            cy += u + u / 2;
        }
        canvas.setColor(0xFFFF80);
        canvas.fillRect(cx - u / 2, cy - u / 2, u, u);
    }

    /**
     * The pressed side of the pad under a tap, or -1 when the tap is not on the pad.
     */
    private static int padSide() {
        final int u = BarDraw.unit;
        // Taps outside the 4-unit square around the pad centre are not on the pad.
        if (!Game.inBounds(BarDraw.x - 2 * u, BarDraw.y - 2 * u, u << 2, u << 2)) {
            return -1;
        }
        final int dx = Game.touchX - BarDraw.x;
        final int dy = Game.touchY - BarDraw.y;
        // The longer axis decides the side, and ties go vertical. The result is a key index (0
        // left, 2 right, 1 up, 3 down), not a slot.
        if (Math.abs(dx) > Math.abs(dy)) {
            return (dx < 0) ? 0 : 2;
        }
        return (dy < 0) ? 1 : 3;
    }

    private static int menuX() {
        // The menu button sits in the corner away from the pad.
        return (BarDraw.touchType == 0) ? (Display2.screenWidth - BarDraw.size - 4) : 4;
    }

    /**
     * A tap on the pad presses that direction key, and the pointer held on it holds the key
     * (updatePad lets it go a few frames after the pointer leaves); a tap on the menu button
     * opens the menu.
     */
    public final void handleTouch() {
        // The pad answers both a new tap and a pointer held down.
        final int side = (Game.touchPending || Game.pointerDown) ? padSide() : -1;
        if (side >= 0) {
            // Sliding to another side lets go of the old key at once, without waiting for its
            // timer.
            if (BarDraw.timer > 0 && BarDraw.lane >= 0 && BarDraw.lane != side) {
                Game.keyHeld[BarDraw.lane] = false;
            }
            BarDraw.lane = side;
            BarDraw.timer = 3;
            // keyDown is set only on the tap's first frame; keyHeld carries the hold.
            Game.keyDown[side] = Game.touchPending;
            Game.keyHeld[side] = true;
            // The tap is used up, so the menu button and later handlers do not see it.
            Game.touchPending = false;
            Game.dirty = true;
            return;
        }
        // Only a fresh tap opens the menu; a held pointer does not.
        if (!Game.touchPending) {
            return;
        }
        if (Game.inBounds(menuX(), BarDraw.y - BarDraw.size / 2, BarDraw.size, BarDraw.size)) {
            Game.touchPending = false;
            Game.dirty = true;
            cancel();
        }
    }

    /**
     * While observing, the pad moves the view like the keys do and a tap on the map watches the
     * actor nearest to it.
     */
    public final void handleObserverTouch() {
        if (!Game.touchPending) {
            return;
        }
        final int side = padSide();
        // The tap is used up even when it hits nothing.
        Game.touchPending = false;
        Game.dirty = true;
        if (side >= 0) {
            BarDraw.lane = side;
            BarDraw.timer = 3;
            // keyDown without keyHeld moves the view one step per tap.
            Game.keyDown[side] = true;
            return;
        }
        // Screen taps become map points by adding the view's origin.
        final int mx = Game.touchX + BaseScreen.view.x;
        final int my = Game.touchY + BaseScreen.view.y;
        Actor nearest = null;
        // Only actors closer than 40 count; otherwise the watched actor stays the same.
        int best = 40;
        for (int i = 0; i < World.units.size(); ++i) {
            final Actor actor = (Actor)World.units.get(i);
            final int d = Actor.distance(mx, my, actor.x, actor.y);
            if (d < best) {
                best = d;
                nearest = actor;
            }
        }
        if (nearest != null) {
            World.hoverTarget = nearest;
        }
    }

    /**
     * The menu button in the corner away from the pad.
     */
    public final void paintControls(final Canvas canvas) {
        final int[] move = screen(canvas);
        final int left = menuX();
        final int top = BarDraw.y - BarDraw.size / 2;
        canvas.setColor(BarDraw.shown ? 0xC0A060 : 0x604020);
        canvas.fillRoundRect(left, top, BarDraw.size, BarDraw.size, 6, 6);
        canvas.setColor(0xFFFFFF);
        for (int i = 1; i <= 3; ++i) {
            canvas.fillRect(left + BarDraw.size / 4, top + i * BarDraw.size / 4, BarDraw.size / 2, 2);
        }
        restore(canvas, move);
    }

    /**
     * The auto-fight mark while it is on, and for a while the count of drops the server listed.
     */
    public final void paintOverlay(final Canvas canvas) {
        final int[] move = screen(canvas);
        if (BarDraw.autoEnabled && World.session.autoMode != 0) {
            Fonts.small.drawString(canvas, "AUTO", Display2.screenWidth - 4, Display2.screenHeight / 2, 1);
        }
        if (BarDraw.hasBuffs && BarDraw.buffTicks > 0 && Hero.extraIds != null) {
            Fonts.small.drawString(canvas, "+" + Hero.extraIds.length, Display2.screenWidth - 4, Display2.screenHeight / 2 + 12, 1);
        }
        restore(canvas, move);
    }

    /**
     * Opens a menu from the HUD: page 2 the actions on the target, any other page the main menu.
     */
    public final void open(final int page) {
        BarDraw.shown = true;
        final World world = Game.playScreen;
        // Page 2 with no target falls through to the main menu.
        if (page == 2 && World.target != null) {
            World.selectedUnit = World.target;
            final EntityList list = new EntityList();
            list.add(world.inspectButton);
            list.add(world.privateChatButton);
            list.add(world.tradeButton);
            list.add(world.inviteButton);
            list.add(world.addFriendButton);
            list.add(world.challengeButton);
            // a clan member may invite a player without a clan; a player without one may ask to join
            if (World.target.kind == 0 && World.session.clan != null && World.target.clan == null) {
                list.add(world.clanInviteButton);
            } else if (World.target.kind == 0 && World.session.clan == null && World.target.clan != null) {
                list.add(world.clanJoinButton);
            }
            Game.popupMenu.show(list, 2, World.target.name);
            return;
        }
        Game.popupMenu.show(world.buildMainMenu(), 2, Strings.moveLabel);
    }

    /**
     * Lets go of the pad and closes the menu, as after the player died.
     */
    public final void reset() {
        // Lane -1 matches no slot, so the pad draws nothing lit.
        BarDraw.lane = -1;
        BarDraw.timer = 0;
        BarDraw.shown = false;
    }
}
