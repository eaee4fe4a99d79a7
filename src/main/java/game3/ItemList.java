package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.TextUtil;

/**
 * A form of text fields (a search, a report, a password change): one field per line of its label,
 * the first one also called input. Its submit button belongs to the screen that opened it, which
 * reads the fields when it is pressed.
 */
public final class ItemList extends BaseScreen {
    public static final int CMD_BACK = 1;

    public String title;
    public String[] labels;
    public InputField[] fields;
    public InputField input;
    public int focus;
    public Button submitButton;
    private Button backButton;

    public ItemList() {
        this.backButton = new Button(Strings.back, CMD_BACK, this);
        this.labels = new String[0];
        this.fields = new InputField[0];
    }

    /**
     * The form's title, the button that sends it, whether the fields hide what is typed, and the
     * label (a line per field).
     */
    public final void setup(String title, Button submit, boolean password, String label) {
        this.title = title;
        this.submitButton = submit;
        // One field per label line.
        this.labels = TextUtil.split(label, "\n");
        this.fields = new InputField[this.labels.length];
        for (int i = 0; i < this.fields.length; ++i) {
            // Each field holds at most 32 characters.
            this.fields[i] = new InputField(32, password);
        }
        // input is null for a form with no fields.
        this.input = this.fields.length > 0 ? this.fields[0] : null;
        this.focus = 0;
        // The left soft key sends the form and the right one goes back.
        this.leftCommand = submit;
        this.rightCommand = this.backButton;
    }

    public final void onButton(int id, int arg) {
        if (id == CMD_BACK) {
            close();
        }
    }

    private int rowHeight() {
        // One row is the label line plus the field box, with 10 pixels of spacing.
        return Game.lineHeight * 2 + 10;
    }

    public final void paint(Canvas g) {
        g.setColor(0x101820);
        g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        if (this.title != null) {
            Fonts.title.drawString(g, this.title, Display2.centerX, 6, 2);
        }
        // The first row starts below the title.
        int y = 10 + Game.lineHeight * 2;
        for (int i = 0; i < this.fields.length; ++i) {
            Fonts.normal.drawString(g, this.labels[i], 8, y, 0);
            this.fields[i].paint(g, 8, y + Game.lineHeight + 2, Display2.screenWidth - 16, Game.lineHeight + 6, i == this.focus);
            y += rowHeight();
        }
        super.paint(g);
    }

    /**
     * Up and down move between the fields, fire sends the form, other keys type.
     */
    public final void handleKeys() {
        if (Game.isKeyPressed(Game.KEY_UP)) {
            Game.clearKey(Game.KEY_UP);
            this.focus = BaseHandler.clamp(this.focus - 1, this.fields.length - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_DOWN)) {
            Game.clearKey(Game.KEY_DOWN);
            this.focus = BaseHandler.clamp(this.focus + 1, this.fields.length - 1, true);
        } else if (Game.isKeyPressed(Game.KEY_FIRE) && this.submitButton != null) {
            Game.clearKey(Game.KEY_FIRE);
            this.submitButton.press();
        } else if (Game.typedKey != 0 && this.focus >= 0 && this.focus < this.fields.length) {
            this.fields[this.focus].type(Game.typedKey);
        }
        super.handleKeys();
    }

    public final void handlePointer() {
        // This equals the first field box's top in paint (10 + 2 * lineHeight, plus lineHeight +
        // 2); keep the two in step.
        int y = 10 + Game.lineHeight * 3 + 2;
        for (int i = 0; i < this.fields.length; ++i) {
            // The first field hit consumes the touch, so later rows do not take it.
            if (Game.touchPending && Game.inBounds(8, y, Display2.screenWidth - 16, Game.lineHeight + 6)) {
                Game.touchPending = false;
                this.focus = i;
            }
            y += rowHeight();
        }
        super.handlePointer();
    }
}
