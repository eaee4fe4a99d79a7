package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * The game settings: the effects mode, the automatic potions (at what health and mana they are
 * taken, strongest or weakest first) and which drops the hero picks up by itself (Stance.lootRules:
 * gear, goods, goods of type 5) and which of its self skills the hero casts by itself while it
 * fights (Route.autoSkills). Up and down pick a row, left and right change it, OK saves.
 */
public final class ThirdOptionScreen extends BaseScreen {
    public static final int CMD_OK = 1;
    public static final int CMD_BACK = 2;
    public static final int ROWS = 7;

    public int row;
    public int mode;
    public int hpThreshold;
    public int mpThreshold;
    public int potionOrder;
    public byte[] lootRules;
    // One row a self skill (kind 2) of the hero's book: its id, and 1 when it is cast by itself.
    public short[][] skills;

    public final void init() {
        this.mode = Settings.mode;
        this.hpThreshold = Settings.hpThreshold;
        this.mpThreshold = Settings.mpThreshold;
        this.potionOrder = Settings.potionOrder;
        // The screen works on a copy, so Back leaves Stance.lootRules as they were.
        this.lootRules = new byte[Stance.lootRules.length];
        System.arraycopy(Stance.lootRules, 0, this.lootRules, 0, this.lootRules.length);
        // Kind-2 skills are counted first, so the array is made exactly as long as needed.
        int n = 0;
        for (int i = 0; i < Hero.cacheA.size(); ++i) {
            n += ((Item) Hero.cacheA.get(i)).kind == 2 ? 1 : 0;
        }
        this.skills = new short[n][];
        n = 0;
        for (int i = 0; i < Hero.cacheA.size(); ++i) {
            Item entry = (Item) Hero.cacheA.get(i);
            if (entry.kind == 2) {
                this.skills[n] = new short[] {entry.id, 0};
                // a skill already switched on stays on
                for (int j = 0; Route.autoSkills != null && j < Route.autoSkills.length; ++j) {
                    // If autoSkills has the id more than once, the last entry wins.
                    if (Route.autoSkills[j][0] == entry.id) {
                        this.skills[n][1] = Route.autoSkills[j][1];
                    }
                }
                ++n;
            }
        }
        this.leftCommand = new Button(Strings.okLabel, CMD_OK, this);
        this.rightCommand = new Button(Strings.back, CMD_BACK, this);
        setReturnScreen(Game.currentScreen);
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_OK) {
            Settings.mode = this.mode;
            Settings.hpThreshold = this.hpThreshold;
            Settings.mpThreshold = this.mpThreshold;
            Settings.potionOrder = this.potionOrder;
            System.arraycopy(this.lootRules, 0, Stance.lootRules, 0, this.lootRules.length);
            // This replaces Route.autoSkills whole. Only the book's kind-2 skills keep an entry.
            Route.autoSkills = this.skills;
            // Saving happens after every value has been copied back.
            Hud.saveSettings();
            close();
        } else if (id == CMD_BACK) {
            close();
        }
    }

    /**
     * Steps the value of a row: the mode runs 0 to 2, the thresholds 0 to 90 in tens, the order
     * 0 or 1, each pick-up rule through its choices.
     */
    private void change(int step) {
        if (this.row == 0) {
            // Adding 3 keeps a step down in range: mode 0 stepped by -1 gives 2.
            this.mode = (this.mode + step + 3) % 3;
        } else if (this.row == 1) {
            // Adding 100 wraps the threshold: 0 stepped down gives 90, and 90 stepped up gives 0.
            this.hpThreshold = (this.hpThreshold + step * 10 + 100) % 100;
        } else if (this.row == 2) {
            this.mpThreshold = (this.mpThreshold + step * 10 + 100) % 100;
        } else if (this.row == 3) {
            // The order flips whichever way the step goes.
            this.potionOrder = 1 - this.potionOrder;
        } else if (this.row >= ROWS) {
            // Rows from ROWS on are skills, and each step toggles the skill on or off.
            this.skills[this.row - ROWS][1] = (short) (1 - this.skills[this.row - ROWS][1]);
        } else {
            // Rows 4 to 6 are the three pick-up rules. Each wraps through as many choices as its
            // lootModes row has, so 0 stepped down gives n - 1.
            int n = Strings.lootModes[this.row - 4].length;
            this.lootRules[this.row - 4] = (byte) ((this.lootRules[this.row - 4] + step + n) % n);
        }
    }

    private String valueOf(int row) {
        if (row == 0) {
            return Strings.effectModes[this.mode];
        }
        if (row == 1) {
            return this.hpThreshold + "%";
        }
        if (row == 2) {
            return this.mpThreshold + "%";
        }
        if (row == 3) {
            return Strings.potionOrders[this.potionOrder];
        }
        if (row >= ROWS) {
            // The check prefixes are trimmed of surrounding spaces.
            return (this.skills[row - ROWS][1] == 1 ? Strings.checkedPrefix : Strings.uncheckedPrefix).trim();
        }
        return Strings.lootModes[row - 4][this.lootRules[row - 4]];
    }

    public final void paint(Canvas g) {
        g.setColor(0x101820);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        Fonts.title.drawString(g, Strings.thirdOptionLabel, Display2.centerX, 8, 2);
        int rowH = Game.lineHeight + 10;
        // Text starts 4 below the highlight, so each highlight box begins at 10 + 2 line heights,
        // the same top handlePointer uses.
        int y = 14 + Game.lineHeight * 2;
        for (int i = 0; i < rows(); ++i) {
            if (i == this.row) {
                Panel.drawHighlight(g, 4, y - 4, Display2.screenWidth - 8, rowH);
            }
            // A skill row is named by CharacterClass.find on its skill id.
            Fonts.normal.drawString(g, i < ROWS ? Strings.settingNames[i] : CharacterClass.find(this.skills[i - ROWS][0]).name, 10, y, 0);
            Fonts.main.drawString(g, "< " + valueOf(i) + " >", Display2.screenWidth - 10, y, 1);
            y += rowH;
        }
        super.paint(g);
    }

    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            // Moving up from the first row wraps to the last.
            this.row = (this.row + rows() - 1) % rows();
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            this.row = (this.row + 1) % rows();
        } else if (Game.isKeyPressed(Game.KEY_LEFT)) {
            Game.clearKey(Game.KEY_LEFT);
            change(-1);
        } else if (Game.isKeyPressed(Game.KEY_RIGHT)) {
            Game.clearKey(Game.KEY_RIGHT);
            change(1);
        }
        super.handleKeys();
    }

    private int rows() {
        return ROWS + this.skills.length;
    }

    /**
     * A tap on the left half of a row steps it down, on the right half up.
     */
    public final void handlePointer() {
        int rowH = Game.lineHeight + 10;
        int top = 10 + Game.lineHeight * 2;
        // Only taps within the rows' area count. The row is worked out from the tap's height, one
        // rowH per row.
        if (Game.touchPending && Game.inBounds(0, top, Display2.screenWidth, rows() * rowH)) {
            Game.touchPending = false;
            this.row = (Game.touchY - top) / rowH;
            change(Game.touchX < Display2.centerX ? -1 : 1);
        }
        super.handlePointer();
    }
}
