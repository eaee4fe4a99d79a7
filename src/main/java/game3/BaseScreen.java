package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.GameImage;

/**
 * A screen of the game. Game drives the current one each frame: handleKeys(), handlePointer()
 * when the pointer was used, update(), then paint(). Its three commands are the soft keys: left
 * soft key, fire and right soft key.
 */
public class BaseScreen {
    /** The map camera, shared by every screen that draws the map. */
    public static Camera view;
    /** The runner scene's strip of track tiles and its tick mark. */
    public static GameImage imgTrack;
    public static GameImage imgTick;
    /** 0 none yet, 1 keys, 2 pointer: how the player used the phone last. */
    public static byte inputMode;

    public Button leftCommand;
    public Button centerCommand;
    public Button rightCommand;
    /** The screen close() goes back to. */
    public BaseScreen returnScreen;

    static {
        Static.regClass(99);
        cinitclone();
    }

    public static void cinitclone() {
        view = new Camera();
        imgTrack = GameImage.load("/ui/track.png");
        imgTick = GameImage.load("/ui/tick.png");
        inputMode = 0;
    }

    public static boolean isInputMode(byte mode) {
        return inputMode == mode;
    }

    public static void setInputMode(byte mode) {
        inputMode = mode;
    }

    /**
     * Makes this the current screen. The screen it replaces is told with onHide(), keys still
     * down are dropped so they do not act on the new screen, and a wait message ends when another
     * screen comes: what it waited for has come.
     */
    public void show() {
        BaseScreen old = Game.currentScreen;
        // Showing the current screen again does not call its onHide().
        if (old != null && old != this) {
            old.onHide();
        }
        Game.currentScreen = this;
        Game.resetKeys();
        if (Game.busy && old != this) {
            Game.closeDialog();
        }
    }

    /**
     * Shows this screen over the other one; close() returns there.
     */
    public void open(BaseScreen from) {
        setReturnScreen(from);
        show();
    }

    public void setReturnScreen(BaseScreen screen) {
        // A screen never becomes its own return screen, so close() cannot go back to itself.
        if (screen != this) {
            this.returnScreen = screen;
        }
    }

    /**
     * Goes back to the screen this one was opened from, or to the play screen when there is none.
     */
    public void close() {
        BaseScreen back = this.returnScreen;
        // The return screen is used once; a later close() goes to the play screen.
        this.returnScreen = null;
        if (back == null) {
            back = Game.playScreen;
        }
        // Closing the play screen itself changes nothing.
        if (back != null && back != this) {
            back.show();
        }
    }

    /**
     * Called when another screen takes this one's place.
     */
    public void onHide() {
        // A subclass that overrides this drops this setting unless it calls super.
        Game.pendingState = 2;
    }

    /**
     * The soft keys and fire press the screen's commands.
     */
    public void handleKeys() {
        // At most one command is pressed per frame, left first, then right, then fire; the key is
        // cleared before the press so a screen the command shows does not see it too.
        if (Game.keyDown[Game.KEY_SOFT_LEFT] && this.leftCommand != null) {
            Game.clearKey(Game.KEY_SOFT_LEFT);
            this.leftCommand.press();
        } else if (Game.keyDown[Game.KEY_SOFT_RIGHT] && this.rightCommand != null) {
            Game.clearKey(Game.KEY_SOFT_RIGHT);
            this.rightCommand.press();
        } else if (Game.keyDown[Game.KEY_FIRE] && this.centerCommand != null) {
            Game.clearKey(Game.KEY_FIRE);
            this.centerCommand.press();
        }
    }

    /**
     * A tap on one of the commands presses it; a tap a screen has already used is left alone.
     */
    public void handlePointer() {
        // dirty is set when a Button used a tap, so the commands do not take the same tap again.
        if (Game.dirty || !Game.touchPending) {
            return;
        }
        if (this.leftCommand != null) {
            this.leftCommand.handlePointer();
        }
        if (this.centerCommand != null) {
            this.centerCommand.handlePointer();
        }
        if (this.rightCommand != null) {
            this.rightCommand.handlePointer();
        }
    }

    public void update() {
    }

    public void paint(Canvas g) {
        if (Game.touchScreen) {
            paintTouchButtons(g);
        } else {
            paintSoftkeys(g);
        }
    }

    /**
     * The commands as a bar along the bottom: left, centre and right soft key.
     */
    public void paintSoftkeys(Canvas g) {
        // With no commands not even the bar is drawn.
        if (this.leftCommand == null && this.centerCommand == null && this.rightCommand == null) {
            return;
        }
        int barHeight = Game.bottomMargin;
        int y = Display2.screenHeight - barHeight;
        g.setColor(0x2a1806);
        g.fillRect(0, y, Display2.screenWidth, barHeight);
        // Centres the text in the bar: a bar of 20 and lines of 12 put it 4 px down, plus
        // lineOffset.
        int textY = y + (barHeight - Game.lineHeight) / 2 + Game.lineOffset;
        if (this.leftCommand != null) {
            Fonts.normal.drawString(g, this.leftCommand.label, 3, textY, 0);
        }
        if (this.centerCommand != null) {
            Fonts.normal.drawString(g, this.centerCommand.label, Display2.centerX, textY, 2);
        }
        if (this.rightCommand != null) {
            Fonts.normal.drawString(g, this.rightCommand.label, Display2.screenWidth - 3, textY, 1);
        }
    }

    /**
     * The commands as buttons in the bottom corners and the middle, where a finger can tap them.
     */
    public void paintTouchButtons(Canvas g) {
        // With the default button height of 20 the buttons are centred 12 px above the bottom
        // edge.
        int y = Display2.screenHeight - Button.buttonHeight / 2 - 2;
        if (this.leftCommand != null) {
            placeCommand(this.leftCommand, Button.buttonWidth / 2 + 2, y);
            this.leftCommand.draw(g, this.leftCommand.posX, this.leftCommand.posY);
        }
        if (this.centerCommand != null) {
            placeCommand(this.centerCommand, Display2.centerX, y);
            this.centerCommand.draw(g, this.centerCommand.posX, this.centerCommand.posY);
        }
        if (this.rightCommand != null) {
            placeCommand(this.rightCommand, Display2.screenWidth - Button.buttonWidth / 2 - 2, y);
            this.rightCommand.draw(g, this.rightCommand.posX, this.rightCommand.posY);
        }
    }

    private static void placeCommand(Button command, int x, int y) {
        command.posX = x;
        command.posY = y;
        // Anchor 3 centres the button on posX/posY, and left() and top() read the same values, so
        // taps land where the button is drawn.
        command.anchor = 3;
    }

    /**
     * Called by a Button of this screen when it is pressed.
     */
    public void onButton(int id, int arg) {
    }

    /**
     * Forgets the screen's commands.
     */
    public void reset() {
        this.leftCommand = null;
        this.centerCommand = null;
        this.rightCommand = null;
    }
}
