package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * Asks before an option of the settings menu is switched on (the automatic potions, Hero.autoAim):
 * OK switches it on and saves the settings, Back leaves it off.
 */
public class FirstOptionScreen extends BaseScreen {
    public static final int CMD_OK = 1;
    public static final int CMD_BACK = 2;

    public String title;
    public String[] lines;

    public void init() {
        this.title = Strings.firstOptionLabel;
        this.lines = Fonts.textFont.wrap(Strings.optionOnPrompt, Display2.screenWidth - 20);
        this.leftCommand = new Button(Strings.okLabel, CMD_OK, this);
        this.rightCommand = new Button(Strings.back, CMD_BACK, this);
        // Closing goes back to the screen that was current when init ran.
        setReturnScreen(Game.currentScreen);
    }

    /**
     * The option is switched on.
     */
    public void apply() {
        Hero.autoAim = true;
    }

    public void onButton(int id, int arg) {
        if (id == CMD_OK) {
            apply();
            // Saved before closing, so the option stays on next time; Back saves nothing.
            Hud.saveSettings();
            close();
        } else if (id == CMD_BACK) {
            close();
        }
    }

    public void paint(Canvas g) {
        g.setColor(0x101820);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        Fonts.title.drawString(g, this.title, Display2.centerX, 8, 2);
        // The text starts two lines below the top margin, under the title.
        int y = 14 + Game.lineHeight * 2;
        for (int i = 0; i < this.lines.length; ++i) {
            Fonts.normal.drawString(g, this.lines[i], 10, y, 0);
            y += Game.lineHeight;
        }
        // Drawn last, so the buttons lie over the text.
        super.paint(g);
    }
}
