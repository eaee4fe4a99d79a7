package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameMidlet;

/**
 * The hub of the game: the frame loop the canvas runs (start, update, paint), the time, the keys
 * and the pointer, the current screen, the dialogs drawn over it and the screens the game keeps.
 *
 * Keys come in two numberings:
 * - action keys, keyDown[] (pressed since the last frame, for this frame) and keyHeld[] (down
 *   now): 0 left, 1 up, 2 right, 3 down (arrow keys), 4 fire/select, 12 and 13 the left and
 *   right soft key tapped on a touch screen, 40 left soft key, 41 right soft key;
 * - keypad keys, keypad[] (isPressed/clearPressed): 1..9 the digit keys '1'..'9', 10 '0',
 *   11 '*', 12 '#', 13..16 the letter keys q, w, e, r of a phone keyboard.
 */
public final class Game {
    public static final int KEY_LEFT = 0;
    public static final int KEY_UP = 1;
    public static final int KEY_RIGHT = 2;
    public static final int KEY_DOWN = 3;
    public static final int KEY_FIRE = 4;
    public static final int KEY_TOUCH_LEFT = 12;
    public static final int KEY_TOUCH_RIGHT = 13;
    public static final int KEY_SOFT_LEFT = 40;
    public static final int KEY_SOFT_RIGHT = 41;

    /** Milliseconds of the current frame. */
    public static long time;
    /** Number of the current frame. */
    public static int tick;
    /** Server clock minus local clock, in milliseconds. */
    public static long timeOffset;

    public static boolean[] keyDown;
    public static boolean[] keyHeld;
    public static boolean[] keypad;
    /** The key code pressed this frame for text entry, 0 when none. */
    public static int typedKey;
    /** The presses that came in since the last frame; the next frame takes them. */
    private static boolean[] keyComing;
    private static boolean[] keypadComing;
    private static java.util.Vector typedComing;
    private static boolean touchComing;

    /** A pointer press not yet handled by any screen or button. */
    public static boolean touchPending;
    /** A screen has used the current tap; the commands leave it alone. */
    public static boolean dirty;
    public static boolean pointerDown;
    public static int touchX;
    public static int touchY;
    /** The player tapped an NPC and its talk is still to start. */
    public static boolean interactPending;

    /** The phone has a pointer: touch buttons are shown instead of soft keys. */
    public static boolean touchScreen;
    /** A key has been pressed at least once, so the phone has keys besides the screen. */
    public static boolean keypadUsed;

    public static int lineHeight;
    public static int lineOffset;
    public static int bottomMargin;
    public static int panelTop;

    /** Little memory: fewer particles, no weather and overlay layers. */
    public static boolean lowMemory;
    /** Damage and experience numbers of other players are not shown. */
    public static boolean multiplayer;
    public static boolean gameOver;
    /** The player HUD in its short form, on narrow screens. */
    public static boolean compactHud;
    public static boolean showStats;
    /** The side the player's own ships stand on: their bullets are drawn behind them. */
    public static byte localSide;
    /** A wait message is up: the game waits for the server's answer. */
    public static boolean busy;

    public static BaseScreen currentScreen;
    /** 2 when a screen has been left; the next frame drops the keys still down. */
    public static int pendingState;

    public static World playScreen;
    public static LoginForm loginForm;
    public static BattleMenu battleMenu;
    /** The screen shown while a stage loads. */
    public static LevelController loadingScreen;
    public static MenuScreen menuScreen;
    public static MenuScreen party;
    /** The mail: every Message the player got, newest last. */
    public static Panel mailbox;
    public static ClanScreen clanScreen;
    public static ChatPanel chatScreen;
    public static ChatPanel chatPanel;
    public static Menu popupMenu;
    public static Menu sideMenu;
    public static NpcDialog menuDialog;
    public static TabWindow shopPanel;
    public static TabWindow itemWindow;
    public static Icons mapPanel;
    public static Icons shopWindow;
    public static Icons tabBar;
    public static BaseScreen eventScreen;
    /** Takes the blocks of binary data the server sends for the zone. */
    public static RawData weather;
    public static PacketHandler messageHandler;
    public static Audio map;
    public static Overlay overlay;
    /** The stage's weather layer over the map (World draws it), null for none. */
    public static Point backdrop;
    /** Timed tasks of the current stage, dropped when a stage loads. */
    public static EntityList timer;

    /** Game's own boxes over the current screen: a dialog with buttons and a message. */
    public static DialogBox dialog;
    public static DialogBox alert;
    /** The last list of choices the server asked for. */
    public static DialogBox popup;

    private static int screenWidthSeen;

    static {
        Static.regClass(14);
        cinitclone();
    }

    public static void cinitclone() {
        time = System.currentTimeMillis();
        tick = 0;
        timeOffset = 0L;
        // 42 slots, so KEY_SOFT_RIGHT (41) is the highest action key; the keypad's 17 slots hold
        // keys 0..16.
        keyDown = new boolean[42];
        keyHeld = new boolean[42];
        keypad = new boolean[17];
        typedKey = 0;
        keyComing = new boolean[42];
        keypadComing = new boolean[17];
        typedComing = new java.util.Vector();
        touchComing = false;
        touchPending = false;
        dirty = false;
        pointerDown = false;
        touchX = 0;
        touchY = 0;
        interactPending = false;
        touchScreen = false;
        keypadUsed = false;
        lineHeight = 0;
        lineOffset = 0;
        bottomMargin = 0;
        panelTop = 0;
        lowMemory = false;
        multiplayer = false;
        gameOver = false;
        compactHud = false;
        // Stats are shown unless the player turns them off.
        showStats = true;
        localSide = 0;
        busy = false;
        currentScreen = null;
        pendingState = 0;
        playScreen = null;
        loginForm = null;
        battleMenu = null;
        loadingScreen = null;
        menuScreen = null;
        party = null;
        mailbox = null;
        clanScreen = null;
        chatScreen = null;
        chatPanel = null;
        popupMenu = null;
        sideMenu = null;
        menuDialog = null;
        shopPanel = null;
        itemWindow = null;
        mapPanel = null;
        shopWindow = null;
        tabBar = null;
        eventScreen = null;
        weather = null;
        messageHandler = null;
        map = null;
        overlay = null;
        backdrop = null;
        // The task list is never null after this, unlike the screens.
        timer = new EntityList();
        dialog = null;
        alert = null;
        popup = null;
        screenWidthSeen = 0;
    }

    // ---------------------------------------------------------------- the loop

    /**
     * Run once on the canvas' thread before the first frame: the settings, the layout, the
     * screens the game keeps, then the loading screen, which turns into the login form.
     */
    public static void start() {
        time = System.currentTimeMillis();
        if (GameMidlet.canvas != null) {
            // Without a canvas touchScreen stays false, and the layout assumes soft keys.
            touchScreen = GameMidlet.canvas.hasPointerEvents();
        }
        // Less than 2 MiB (2,097,152 bytes) of total heap counts as little memory.
        lowMemory = Runtime.getRuntime().totalMemory() < 2L * 1024L * 1024L;
        // After touchScreen is known, since bottomMargin depends on it, and before the screens are
        // made.
        layout();
        // Settings come first, so the screens made below start with the saved choices.
        Hud.openSettings();
        loginForm = new LoginForm();
        loginForm.load();
        // A screen that cannot be made is reported; the login form is up already.
        try {
            map = new Audio();
            messageHandler = new PacketHandler();
            chatPanel = ChatPanel.getInstance();
            weather = new RawData();
            playScreen = new World();
            loadingScreen = new LevelController();
            menuScreen = new MenuScreen();
            mailbox = new Panel((byte) -3, Message.inbox, Strings.mailLabel, Panel.panelWidth, Display2.screenHeight);
            // the game menu's pages, in the order of its tabs (Hero.openMenu's keys *, r, q, w, #)
            menuScreen.pages.add(new Panel(Panel.PAGE_BAG, Hero.carried, Strings.itemListTitle, Panel.panelWidth, Display2.screenHeight));
            menuScreen.pages.add(new Panel(Panel.PAGE_CREW, Hero.cacheA, Strings.crewTitle, Panel.panelWidth, Display2.screenHeight));
            menuScreen.pages.add(new Panel(Panel.PAGE_QUESTS, Hero.cacheB, Strings.questsTitle, Panel.panelWidth, Display2.screenHeight));
            menuScreen.pages.add(InventoryPanel.getInstance());
            menuScreen.pages.add(mailbox);
            // the storage screen: its page lists the stored items (-19, list 99)
            party = new MenuScreen();
            party.pages.add(new Panel(Panel.PAGE_STORAGE, Hero.reserveList, Strings.storageTitle, Panel.panelWidth, Display2.screenHeight));
            chatScreen = chatPanel;
            popupMenu = new Menu();
            sideMenu = new Menu();
            menuDialog = new NpcDialog("", (byte) 0);
            // the bag's page that a shop window shows beside the shop's goods
            tabBar = new Icons(Strings.itemListTitle, Hero.carried, (byte) 5, Panel.defaultSkin);
            // Built once here; it shows the bag's list, which Hero.carried holds.
            tabBar.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sizes that depend on the font and the screen; run again when the screen size changes.
     */
    private static void layout() {
        screenWidthSeen = Display2.screenWidth;
        int fontHeight = Fonts.normal.face.getHeight();
        // Worked through for a font 12 high: lineHeight 16, lineOffset 2, and without touch
        // bottomMargin 18.
        lineHeight = fontHeight + 4;
        lineOffset = (lineHeight - fontHeight) / 2;
        bottomMargin = touchScreen ? Button.buttonHeight + 4 : lineHeight + 2;
        // Divided before multiplying: a height of 319 gives 79 * 3 = 237.
        panelTop = Display2.screenHeight / 4 * 3;
        // Screens narrower than 200 pixels get the short HUD.
        compactHud = Display2.screenWidth < 200;
    }

    /**
     * One frame: the network messages that arrived, then the keys and the pointer go to the box
     * on top (a dialog or an open menu) or else to the current screen, which is then updated.
     */
    public static void update() {
        time = System.currentTimeMillis();
        ++tick;
        // A screenWidthSeen of -1 never matches, so this also forces a new layout after the input
        // mode changes.
        if (screenWidthSeen != Display2.screenWidth) {
            layout();
        }
        // Taken before anything reads the keys, so every screen sees the same presses this frame.
        takeKeys();
        // Cleared after takeKeys, so presses already taken for this frame are dropped as well.
        if (pendingState == 2) {
            pendingState = 0;
            resetKeys();
        }
        // Messages are handled before input, so a box a message opens gets the keys of this same
        // frame.
        if (Network.instance != null) {
            Network.instance.update();
        }
        // Only one receiver gets the input: the box on top, or else the current screen.
        BaseScreen top = topBox();
        if (top != null) {
            top.handleKeys();
            // Handled while the pointer stays down too, so drags reach the screen as well as taps.
            if (touchPending || pointerDown) {
                top.handlePointer();
            }
            top.update();
        } else if (currentScreen != null) {
            currentScreen.handleKeys();
            if (touchPending || pointerDown) {
                currentScreen.handlePointer();
            }
        }
        // The current screen keeps running under a dialog or menu; it only loses the input.
        if (currentScreen != null) {
            currentScreen.update();
        }
        // A tap nobody used is dropped, so it cannot press a button that appears later.
        touchPending = false;
        // The tap has been dropped, so the flag of the screen that used it is cleared as well.
        dirty = false;
    }

    /**
     * The presses since the last frame become this frame's keys; one typed key a frame.
     */
    private static synchronized void takeKeys() {
        for (int i = 0; i < keyDown.length; ++i) {
            // A press and release between two frames still counts as one press.
            keyDown[i] = keyComing[i];
            keyComing[i] = false;
        }
        for (int i = 0; i < keypad.length; ++i) {
            keypad[i] = keypadComing[i];
            keypadComing[i] = false;
        }
        if (touchComing) {
            touchComing = false;
            touchPending = true;
            // A new tap is unused by any screen yet.
            dirty = false;
        }
        typedKey = 0;
        if (typedComing.size() > 0) {
            // Typed keys are taken one per frame in arrival order; the rest wait.
            typedKey = ((Integer) typedComing.elementAt(0)).intValue();
            typedComing.removeElementAt(0);
        }
    }

    /**
     * The box that takes the input instead of the current screen: the message, the dialog, or an
     * open menu.
     */
    private static BaseScreen topBox() {
        // Same order as the drawing in paint, from the top: message, dialog, popup menu, side
        // menu.
        if (alert != null) {
            return alert;
        }
        if (dialog != null) {
            return dialog;
        }
        if (popupMenu != null && popupMenu.visible) {
            return popupMenu;
        }
        if (sideMenu != null && sideMenu.visible) {
            return sideMenu;
        }
        return null;
    }

    public static void paint(Canvas g) {
        setGraphics(g);
        if (currentScreen == null) {
            g.setColor(0);
            g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        } else {
            currentScreen.paint(g);
        }
        // Each layer may leave its own translation or clip behind, so they are reset before the
        // next is drawn.
        setGraphics(g);
        if (sideMenu != null && sideMenu.visible) {
            sideMenu.paint(g);
            setGraphics(g);
        }
        if (popupMenu != null && popupMenu.visible) {
            popupMenu.paint(g);
            setGraphics(g);
        }
        if (dialog != null) {
            dialog.paint(g);
            setGraphics(g);
        }
        if (alert != null) {
            alert.paint(g);
        }
    }

    /**
     * Undoes the translation and the clip a screen left on the frame's graphics.
     */
    public static void setGraphics(Canvas g) {
        // Moves by minus the current translation, bringing the origin back to 0, 0.
        g.graphics.translate(-g.graphics.getTranslateX(), -g.graphics.getTranslateY());
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
    }

    /**
     * What is behind a panel: the screen it was opened over, or black.
     */
    public static void paintBackground(Canvas g) {
        setGraphics(g);
        BaseScreen under = currentScreen == null ? null : currentScreen.returnScreen;
        // Two screens that return to each other would paint each other without end; black is drawn
        // instead.
        if (under != null && under != currentScreen && under.returnScreen != currentScreen) {
            under.paint(g);
            setGraphics(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        }
    }

    /**
     * Back to screen coordinates for what is drawn over the map, then the map overlay's effects.
     */
    public static void paintOverlays(Canvas g) {
        setGraphics(g);
        if (overlay != null) {
            overlay.drawEffects(g);
        }
    }

    // ---------------------------------------------------------------- screens

    public static void showScreen(BaseScreen screen) {
        if (screen != null) {
            screen.show();
        }
    }

    /**
     * Closes the current screen: back to the one it was opened over.
     */
    public static void back() {
        if (currentScreen != null) {
            currentScreen.close();
        }
    }

    /**
     * The data tables are all in: the loading screen may go on.
     */
    public static void finishLoading() {
        if (loginForm != null) {
            loginForm.loading = false;
        }
    }

    /**
     * A form with one text field: its title, the label of its field and the button that sends it.
     */
    public static ItemList createForm(String title, String label, Button submit) {
        ItemList form = new ItemList();
        form.setup(title, submit, false, label);
        return form;
    }

    /**
     * The window of a table of labelled values the server sent.
     */
    public static ItemTable createItemTable(String title, EntityList rows) {
        return new ItemTable(title, rows);
    }

    /**
     * The window of the options the server offers.
     */
    public static Menu createMenu(EntityList options) {
        Menu menu = new Menu();
        menu.setItems(options);
        return menu;
    }

    // ---------------------------------------------------------------- dialogs and messages

    public static void showDialog(String text, Button button, boolean shade) {
        EntityList buttons = new EntityList();
        buttons.add(button);
        showDialog(text, buttons, shade);
    }

    /**
     * A box with the text and the buttons over the current screen. Each button tells its own
     * listener; a button without one just closes the box. With shade the screen below is dimmed.
     */
    public static void showDialog(String text, EntityList buttons, boolean shade) {
        // Replaces any dialog already up.
        dialog = new DialogBox(text, buttons, shade);
        // Keys are dropped so the press that opened the box cannot also press one of its buttons.
        resetKeys();
    }

    public static void showMessage(String text) {
        showMessage(text, true);
    }

    /**
     * A message over the current screen. With withOk it has an OK button; without, it is a wait
     * message that stays until the server's answer closes it.
     */
    public static void showMessage(String text, boolean withOk) {
        // Replaces any message already up; a wait message (withOk false) marks the game busy.
        alert = DialogBox.message(text, withOk);
        busy = !withOk;
        resetKeys();
    }

    /**
     * A message that closes itself after the given number of seconds.
     */
    public static void showTimedMessage(String text, boolean withOk, int seconds) {
        showMessage(text, withOk);
        // With seconds 3 the message closes at time + 3000 ms.
        alert.closeTime = time + seconds * 1000L;
        // Not busy even without OK, since the message closes on its own.
        busy = false;
    }

    public static void closeDialog() {
        dialog = null;
        alert = null;
        busy = false;
    }

    /**
     * Closes every box and menu over the screen.
     */
    public static void closeAll() {
        closeDialog();
        popup = null;
        if (popupMenu != null) {
            popupMenu.visible = false;
        }
        if (sideMenu != null) {
            sideMenu.visible = false;
        }
    }

    /**
     * A list of the server's strings to choose from; the choice goes back to the server with the
     * list's id.
     */
    public static DialogBox createListPopup(String[] items, String title, short id) {
        EntityList buttons = new EntityList();
        for (int i = 0; i < items.length; ++i) {
            // The button's argument is the index of its string in items.
            buttons.add(new Button(items[i], DialogBox.LIST_CHOICE, i, null));
        }
        DialogBox box = new DialogBox(title, buttons, true);
        box.listId = id;
        box.vertical = true;
        dialog = box;
        resetKeys();
        return box;
    }

    /**
     * A world list the server sent (rooms, worlds): its entries to choose from, by name and level;
     * the choice goes back to the server with the list's kind.
     */
    public static void setWorldList(WorldList list) {
        EntityList buttons = new EntityList();
        for (int i = 0; i < list.entries.length; ++i) {
            Mob entry = list.entries[i];
            buttons.add(new Button(entry.name + " (" + entry.level + ")", DialogBox.WORLD_CHOICE, entry.index, null));
        }
        DialogBox box = new DialogBox(list.title + "\n" + list.subtitle, buttons, true);
        box.listType = list.listType;
        box.vertical = true;
        dialog = box;
        resetKeys();
    }

    // ---------------------------------------------------------------- keys

    public static boolean isKeyPressed(int key) {
        // key must be 0..41 and keypad keys 0..16; other values throw
        // ArrayIndexOutOfBoundsException.
        return keyDown[key];
    }

    public static boolean isHeld(int key) {
        return keyHeld[key];
    }

    public static void clearKey(int key) {
        keyDown[key] = false;
    }

    public static boolean isPressed(int key) {
        return keypad[key];
    }

    public static void clearPressed(int key) {
        keypad[key] = false;
    }

    /**
     * Forgets every key pressed or held and the pending tap.
     */
    public static void resetKeys() {
        for (int i = 0; i < keyDown.length; ++i) {
            keyDown[i] = false;
            // Held keys are forgotten as well: a key still down counts as up until it is pressed
            // again.
            keyHeld[i] = false;
        }
        for (int i = 0; i < keypad.length; ++i) {
            keypad[i] = false;
        }
        touchPending = false;
        typedKey = 0;
        // Only the incoming presses are locked, since the input thread writes them.
        synchronized (Game.class) {
            for (int i = 0; i < keyComing.length; ++i) {
                keyComing[i] = false;
            }
            for (int i = 0; i < keypadComing.length; ++i) {
                keypadComing[i] = false;
            }
            typedComing.removeAllElements();
            touchComing = false;
        }
    }

    /**
     * The phone has keys to move a selection: no touch screen, or keys were used.
     */
    public static boolean hasKeypad() {
        return !touchScreen || keypadUsed;
    }

    /**
     * The action key of a key code: soft keys and arrows by their usual codes, then by the game
     * action the canvas found; -1 for none. Digit keys are keypad keys only.
     */
    private static int actionKey(int keyCode, int gameAction) {
        switch (keyCode) {
        case -6:
        case -21:
            return KEY_SOFT_LEFT;
        case -7:
        case -22:
            return KEY_SOFT_RIGHT;
        case -5:
        // 10 and 13 are the line feed and carriage return characters.
        case 10:
        case 13:
            return KEY_FIRE;
        default:
            break;
        }
        // Checked before the game action, as phones often map 2, 4, 5, 6 and 8 to directions and
        // fire; here they stay keypad keys only.
        if (keyCode >= '0' && keyCode <= '9' || keyCode == '*' || keyCode == '#') {
            return -1;
        }
        switch (gameAction) {
        case javax.microedition.lcdui.Canvas.LEFT:
            return KEY_LEFT;
        case javax.microedition.lcdui.Canvas.UP:
            return KEY_UP;
        case javax.microedition.lcdui.Canvas.RIGHT:
            return KEY_RIGHT;
        case javax.microedition.lcdui.Canvas.DOWN:
            return KEY_DOWN;
        case javax.microedition.lcdui.Canvas.FIRE:
            return KEY_FIRE;
        default:
            return -1;
        }
    }

    /**
     * The keypad key of a key code, -1 for none.
     */
    private static int keypadKey(int keyCode) {
        if (keyCode >= '1' && keyCode <= '9') {
            // '1'..'9' give 1..9 and '0' gives 10, so slot 0 is never set. Only lowercase q, w, e,
            // r count.
            return keyCode - '0';
        }
        switch (keyCode) {
        case '0':
            return 10;
        case '*':
            return 11;
        case '#':
            return 12;
        case 'q':
            return 13;
        case 'w':
            return 14;
        case 'e':
            return 15;
        case 'r':
            return 16;
        default:
            return -1;
        }
    }

    public static synchronized void onKeyPressed(int keyCode, int gameAction) {
        keypadUsed = true;
        BaseScreen.setInputMode((byte) 1);
        // Every key code is queued for typing, arrows and soft keys too.
        typedComing.addElement(new Integer(keyCode));
        int action = actionKey(keyCode, gameAction);
        // The same code can set both an action key and a keypad key.
        if (action >= 0 && touchScreen) {
            // the arrows and soft keys are used: back to the soft-key bar, as a tap leaves it
            touchScreen = false;
            // Forces layout on the next frame, as bottomMargin changes with the input mode.
            screenWidthSeen = -1;
        }
        if (action >= 0) {
            keyComing[action] = true;
            // Held takes effect at once, unlike the press, which waits for the next frame.
            keyHeld[action] = true;
        }
        int key = keypadKey(keyCode);
        if (key >= 0) {
            keypadComing[key] = true;
        }
    }

    public static void onKeyReleased(int keyCode, int gameAction) {
        int action = actionKey(keyCode, gameAction);
        if (action >= 0) {
            // Only the held state is cleared; a press already queued still counts on the next
            // frame.
            keyHeld[action] = false;
        }
    }

    // ---------------------------------------------------------------- pointer

    /**
     * A press on a touch screen. A tap in a bottom corner also counts as that soft key, as the
     * soft keys are drawn there.
     */
    public static synchronized void onPointerPressed(int x, int y) {
        if (!touchScreen) {
            touchScreen = true;
            // the soft-key bar turns into touch buttons: layout again on the next frame
            screenWidthSeen = -1;
        }
        BaseScreen.setInputMode((byte) 2);
        touchX = x;
        touchY = y;
        pointerDown = true;
        touchComing = true;
        // The bottom strip is bottomMargin high; a tap in its middle counts only as a tap.
        if (y >= Display2.screenHeight - bottomMargin) {
            if (x < Button.buttonWidth) {
                keyComing[KEY_TOUCH_LEFT] = true;
            } else if (x > Display2.screenWidth - Button.buttonWidth) {
                keyComing[KEY_TOUCH_RIGHT] = true;
            }
        }
    }

    public static void onPointerDragged(int x, int y) {
        // A drag moves the pointer but is not a new tap.
        touchX = x;
        touchY = y;
    }

    public static void onPointerReleased(int x, int y) {
        touchX = x;
        touchY = y;
        pointerDown = false;
    }

    /**
     * The pointer is inside the rectangle.
     */
    public static boolean inBounds(int x, int y, int width, int height) {
        // Right and bottom edges are outside: x + width itself does not count.
        return touchX >= x && touchX < x + width && touchY >= y && touchY < y + height;
    }
}
