package game3;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * Asks before the hero's picking up of drops by itself (Hero.autoMove) is switched on.
 */
public final class SecondOptionScreen extends FirstOptionScreen {
    public final void init() {
        // Title and prompt are set after super.init(), so they replace anything it sets.
        super.init();
        this.title = Strings.secondOptionLabel;
        this.lines = Fonts.textFont.wrap(Strings.optionOnPrompt, Display2.screenWidth - 20);
    }

    public final void apply() {
        Hero.autoMove = true;
    }
}
