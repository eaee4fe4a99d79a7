package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The first screen: while loading it shows the loading text, then the form with the user name
 * and password fields and the login button, which sends the login to the server.
 */
public final class LoginForm extends BaseScreen {
    /**
     * The ids onButton dispatches on; each Button below is built with one of them.
     */
    private static final int CMD_LOGIN = 0;
    private static final int CMD_DELETE = 1;
    private static final int CMD_MENU = 2;
    private static final int CMD_BACK = 3;

    /** The loading's progress: files received, the hint shown and until when, the loading stage
     * (3 the game is starting) and the file chunk being applied. */
    public static int fileCount;
    public static String hint;
    public static long hintUntil;
    public static int stage;
    public static Object data;

    public InputField userField;
    public InputField passwordField;
    /** The focused row: 0 user name, 1 password, 2 the login button. */
    public int selected;
    public boolean loading;
    /** The loading was started by the game's start: the saved login is read when it ends. */
    private boolean starting;
    private Button loginButton;
    private Button deleteButton;
    /** The way out of a lost connection: back to this form to log in again, or just close the box. */
    public Button menuCommand;
    public Button backCommand;
    /** Where the fields were last drawn, for taps. */
    private int fieldX;
    private int fieldWidth;
    private int fieldHeight;
    private int userY;
    private int passwordY;

    static {
        Static.regClass(118);
        cinitclone();
    }

    public static void cinitclone() {
        fileCount = 0;
        hint = null;
        hintUntil = 0L;
        stage = 0;
        data = null;
    }

    /**
     * A line for the player while the game loads; on another screen it is shown as a message.
     */
    public static void showHint(String text) {
        hint = text;
        // A hintUntil of 0 means the hint has no end, so paint keeps it up until setDelay gives it
        // one.
        hintUntil = 0L;
        // Only this form's loading screen paints the hint itself, so anywhere else it also goes up
        // as a timed message.
        if (Game.loginForm == null || Game.currentScreen != Game.loginForm || !Game.loginForm.loading) {
            Game.showTimedMessage(text, false, 3);
        }
    }

    /**
     * The hint stays up for the given seconds, of which `shown` milliseconds have passed.
     */
    public static void setDelay(int shown, int seconds) {
        // The long multiply keeps large delays from overflowing int: at Game.time 10000, 3 seconds
        // with 500 ms shown gives 12500.
        hintUntil = Game.time + seconds * 1000L - shown;
        // An alert whose first line begins the hint is taken to be the hint's message, so it
        // closes at the same moment. The length check comes before lines[0] is read.
        if (Game.alert != null && hint != null && Game.alert.lines.length > 0 && hint.startsWith(Game.alert.lines[0])) {
            Game.alert.closeTime = hintUntil;
        }
    }

    public LoginForm() {
        this.userField = new InputField(20, false);
        this.passwordField = new InputField(20, true);
        this.loginButton = new Button(Strings.loginLabel, CMD_LOGIN, this);
        this.deleteButton = new Button(Strings.deleteLabel, CMD_DELETE, this);
        this.menuCommand = new Button(Strings.loginTitle, CMD_MENU, this);
        this.backCommand = new Button(Strings.back, CMD_BACK, this);
        // Makes the first update during loading read the saved login, once.
        this.starting = true;
        refresh();
    }

    /**
     * Shows the loading screen until the loading ends (Game.finishLoading, or at once when the
     * game starts).
     */
    public final void load() {
        this.loading = true;
        show();
    }

    /**
     * Shows the form with the given values: loading or not, the focused row and the two fields.
     */
    public final void show(boolean loading, byte focus, String user, String password) {
        this.loading = loading;
        this.selected = focus;
        this.userField.setText(user);
        this.passwordField.setText(password);
        refresh();
        show();
    }

    /**
     * Leaving the game (the map's log out): the connection ends and the form comes back with the
     * login it holds.
     */
    public final void close() {
        Network.getInstance().close();
        Game.closeAll();
        show(false, (byte) 0, this.userField.getValue(), this.passwordField.getValue());
    }

    /**
     * Sets the commands for the focused row.
     */
    public final void refresh() {
        // The focus may come from show's byte; anything outside 0..2 falls back to the user name.
        if (this.selected < 0 || this.selected > 2) {
            this.selected = 0;
        }
        this.leftCommand = this.loginButton;
        // Delete is offered only on the two fields; the login button has nothing to delete.
        this.rightCommand = this.selected < 2 ? this.deleteButton : null;
        this.centerCommand = null;
    }

    public final void update() {
        if (this.loading && this.starting) {
            // The start's loading: the saved login is read in, then the form is shown.
            this.starting = false;
            this.userField.setText(Hud.lastUser);
            this.passwordField.setText(Hud.lastPassword);
            // Focus goes to the first empty field: no user name gives 0, a name without a password
            // gives 1, both filled give 2.
            this.selected = Hud.lastUser.length() == 0 ? 0 : Hud.lastPassword.length() == 0 ? 1 : 2;
            this.loading = false;
            refresh();
        }
    }

    public final void handleKeys() {
        if (this.loading) {
            return;
        }
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // Adding 2 steps up one row and keeps the value non-negative for %: 0 wraps to 2, 2
            // goes to 1.
            this.selected = (this.selected + 2) % 3;
            refresh();
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            this.selected = (this.selected + 1) % 3;
            refresh();
        } else if (Game.isKeyPressed(Game.KEY_FIRE)) {
            Game.clearKey(Game.KEY_FIRE);
            if (this.selected == 2) {
                login();
            } else {
                // Only rows 0 and 1 reach here, so this lands on 1 or 2 and never passes the
                // button.
                this.selected++;
                refresh();
            }
        } else if (Game.typedKey != 0 && this.selected < 2) {
            // Typed keys go to a field only while one is focused, never to the button.
            focusedField().type(Game.typedKey);
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        if (this.loading) {
            return;
        }
        // The hit boxes are the ones the last paint stored; before any paint they are all 0.
        if (Game.touchPending && Game.inBounds(this.fieldX, this.userY, this.fieldWidth, this.fieldHeight)) {
            Game.touchPending = false;
            this.selected = 0;
            refresh();
        } else if (Game.touchPending && Game.inBounds(this.fieldX, this.passwordY, this.fieldWidth, this.fieldHeight)) {
            Game.touchPending = false;
            this.selected = 1;
            refresh();
        }
        // The button's tap uses the posX and posY set in paint.
        this.loginButton.handlePointer();
        super.handlePointer();
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_LOGIN) {
            login();
        } else if (id == CMD_DELETE) {
            if (this.selected < 2) {
                // The delete command passes code 8 to the focused field as if it were typed.
                focusedField().type(8);
            }
        } else if (id == CMD_MENU) {
            Game.closeAll();
            // Back on the form with focus on the login button, so one fire logs in again.
            show(false, (byte) 2, this.userField.getValue(), this.passwordField.getValue());
        } else if (id == CMD_BACK) {
            Game.closeDialog();
        }
    }

    private InputField focusedField() {
        return this.selected == 1 ? this.passwordField : this.userField;
    }

    /**
     * Sends the user name and password; the server's answer moves the game on.
     */
    private void login() {
        // The name is trimmed, so one made only of spaces counts as empty; the password is sent as
        // typed.
        String user = this.userField.getValue().trim();
        String password = this.passwordField.getValue();
        if (user.length() == 0 || password.length() == 0) {
            Game.showMessage(Strings.loginMissing);
            // Focus moves to the empty field, the user name first when both are empty.
            this.selected = user.length() == 0 ? 0 : 1;
            refresh();
            return;
        }
        // The waiting box goes up before the call so the answer's handling can replace it.
        Game.showMessage(Strings.waiting, false);
        Network.getInstance().login(user, password);
        // Network.connected is read right after the call, so a failed connect shows this in place
        // of the waiting box.
        if (!Network.connected) {
            // NetworkHandler says nothing on this screen: the form tells it.
            Game.showMessage(Strings.noConnection);
        }
    }

    public final void paint(Canvas g) {
        g.setColor(0x1a1008);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (this.loading) {
            // The hint wins while it has no end or its time has not passed; otherwise the loading
            // text shows.
            String text = hint != null && (hintUntil == 0L || Game.time < hintUntil) ? hint : Strings.loadingText;
            Fonts.title.drawString(g, text, Display2.centerX, Display2.centerY - Game.lineHeight, 2);
            if (fileCount > 0) {
                Fonts.small.drawString(g, String.valueOf(fileCount), Display2.centerX, Display2.centerY + 16, 2);
            }
            // three dots filling up one after the other
            for (int i = 0; i < 3; ++i) {
                // Game.tick / 4 % 4 runs 0..3, moving every 4 ticks; dot i is lit when i is below
                // it, so 0, 1, 2, then 3 dots light in turn. At tick 20 it is 1 and only dot 0 is
                // lit.
                g.setColor(i <= Game.tick / 4 % 4 - 1 ? 0xffcc00 : 0x553311);
                g.fillRect(Display2.centerX - 14 + i * 12, Display2.centerY + 4, 6, 6);
            }
            return;
        }
        // 20 px margin on each side, at most 200 wide: a 240 screen gives 200, a 176 screen gives
        // 136.
        int width = Display2.screenWidth - 40;
        if (width > 200) {
            width = 200;
        }
        int x = Display2.centerX - width / 2;
        int fieldHeight = Game.lineHeight + 4;
        // Kept for handlePointer's hit tests.
        this.fieldX = x;
        this.fieldWidth = width;
        this.fieldHeight = fieldHeight;
        int y = Display2.screenHeight / 5;
        Fonts.title.drawString(g, Strings.loginTitle, Display2.centerX, y, 2);
        y += Game.lineHeight * 2;
        Fonts.labelFont.drawString(g, Strings.account, x, y, 0);
        y += Game.lineHeight;
        this.userField.paint(g, x, y, width, fieldHeight, this.selected == 0);
        this.userY = y;
        y += fieldHeight + Game.lineHeight / 2;
        Fonts.labelFont.drawString(g, Strings.password, x, y, 0);
        y += Game.lineHeight;
        this.passwordField.paint(g, x, y, width, fieldHeight, this.selected == 1);
        this.passwordY = y;
        y += fieldHeight + Game.lineHeight;
        this.loginButton.draw(g, Display2.centerX, y + Button.buttonHeight / 2, 3, this.selected == 2);
        this.loginButton.posX = Display2.centerX;
        this.loginButton.posY = y + Button.buttonHeight / 2;
        // Touch screens have no soft keys to label.
        if (!Game.touchScreen) {
            paintSoftkeys(g);
        }
    }
}
