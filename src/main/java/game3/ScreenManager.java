/*
 * Drives the new-character screen: a list of the five classes on the left, a preview figure, and a
 * name box. getInstance builds it once; open then makes a fresh preview of a random class and
 * clears the name. Keys, taps and the centre command change selected.kind, and each change runs it
 * through applyStyle, which sets the figure's frames, height and label. OK sends the name with the
 * class and two frame values; back returns to the screen this one was opened from, or to the login
 * form.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

public final class ScreenManager extends BaseScreen
{
    /**
     * Height of each class row, used both when drawing the list and when mapping a touch to a row.
     */
    private int rowHeight = 30;
    private InputField nameInput;
    private int inputX;
    private int inputWidth;
    private boolean inputFocused;
    private Button leftTabs;
    private Button rightTabs;
    private int listY;
    private Npc selected;
    /**
     * Sample figures for kinds 1 to 5, one per list row, built once in the constructor.
     */
    private EntityList slots = new EntityList();
    public static ScreenManager instance;
    /**
     * Frame options for applyStyle with its flag set: row (group << 2) + part, four parts per
     * group.
     */
    public static short[][] choices;

    public static ScreenManager getInstance()
    {
        if (instance == null) return instance = new ScreenManager();
        return instance;
    }

    public final void open(BaseScreen paramScreen2)
    {
        super.open(paramScreen2);
        // the sky the character screens are drawn over (BattleMenu.show makes it the same way)
        if (Game.overlay == null) Game.overlay = new Overlay();
        // The preview is placed at the screen's right edge, 10 pixels above the name box.
        selected = new Npc((short)0, (byte)0, "", Display2.screenWidth, listY - 10);
        selected.kind = ((byte)(1 + MathUtil.nextInt(5)));
        selected = applyStyle(selected, false);
        nameInput.setText("");
    }

    public final void onHide()
    {
        Game.pendingState = 2;
    }

    public final void onButton(int actionId, int kind)
    {
        switch (actionId)
        {
        case 0:
            // An empty name shows a message and sends nothing.
            if (nameInput.getValue().length() > 0)
            {
                // Sends the class with its stand and walk frames, as set by applyStyle.
                Network.getInstance().sendNewCharacter(nameInput.getValue(), selected.kind, selected.standFrame, selected.walkFrame);
            }
            else Game.showMessage(Strings.emptyName);
            break;
        case 1:
            // Reopens the previous screen with its own return screen, so back keeps working from
            // there.
            if (returnScreen != null) returnScreen.open(returnScreen.returnScreen);
            else Game.loginForm.show();
            break;
        case 2:
            // Cycles the class: 5 becomes 6, which wraps to 1.
            selected.kind += 1;
            if (selected.kind > 5) selected.kind = 1;
            selected = applyStyle(selected, false);
            break;
        }
        // Every action, including OK, back and next, is also passed to the parent.
        super.onButton(actionId, kind);
    }

    public final void paint(Canvas g)
    {
        int i;
        int k;
        if (Game.overlay != null)
        {
            Game.overlay.drawBackground(g);
            Game.overlay.drawEffects(g);
            Game.overlay.drawForeground(g);
        }
        for (i = 0; i < slots.size(); i++)
        {
            Npc slot = (Npc)slots.get(i);
            k = 0;
            // The row whose kind matches the preview gets the highlighted style.
            if (slot.kind == selected.kind) k = 1;
            // Row i is centred at 15 + 30 * i, e.g. 75 for i = 2, shifted by World.shakeLevel.
            BaseHandler.highlightStyle.draw(k, rowHeight / 2, rowHeight / 2 + i * rowHeight + World.shakeLevel, 0, 3, g);
            Actor.drawRewards(g, (short)slot.standFrame, (short)slot.walkFrame, (short)slot.jumpFrame, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + World.shakeLevel, 2);
        }
        Game.paintOverlays(g);
        nameInput.paint(g, inputX, listY, inputWidth, Game.lineHeight + 6, inputFocused);
        selected.drawShadow(g, selected.x);
        Actor.drawRewards(g, (short)selected.standFrame, (short)selected.walkFrame, (short)selected.jumpFrame, selected.x, selected.y, 2);
        if (selected.effect != null)
        {
            selected.effect.draw(g);
        }
        super.paint(g);
    }

    public final void update()
    {
        // The speed is set again before each tick.
        selected.setSpeed(10);
        selected.tick();
        if (Game.overlay != null)
        {
            Game.overlay.update();
        }
    }

    public final void handleKeys()
    {
        // The kind is read before super.handleKeys, and any change is applied once at the end.
        int kind = selected.kind;
        super.handleKeys();
        if (Game.isKeyPressed(Game.KEY_DOWN))
        {
            Game.clearKey(Game.KEY_DOWN);
            kind++;
        }
        else if (Game.isKeyPressed(Game.KEY_UP))
        {
            Game.clearKey(Game.KEY_UP);
            kind--;
        }
        else if (Game.typedKey != 0)
        {
            // Any other key that produced a character is typed into the name.
            nameInput.type(Game.typedKey);
        }
        if (kind != selected.kind)
        {
            // Wraps at both ends: 6 becomes 1 and 0 becomes 5.
            if (kind > 5) selected.kind = 1;
            else if (kind <= 0) selected.kind = 5;
            else selected.kind = (byte)kind;
            selected = applyStyle(selected, false);
        }
    }

    public final void handlePointer()
    {
        // Once the name box has been tapped it stays focused; this class never clears the flag.
        inputFocused = Game.touchPending && Game.inBounds(inputX, listY, inputWidth, Game.lineHeight + 6) || inputFocused;
        // The list's hit area is one row wide and five rows tall, at the left edge.
        if (Game.touchPending && Game.inBounds(0, 0 + World.shakeLevel, rowHeight, rowHeight * 5))
        {
            int j;
            // Example: a tap 100 pixels down gives 100 / 30 = 3, so kind 4; taps below the fifth
            // row stay on it.
            if ((j = (Game.touchY - World.shakeLevel) / rowHeight) > 4) j = 4;
            selected.kind = ((byte)(j + 1));
            selected = applyStyle(selected, false);
            // Reset after the tap on the list so super.handlePointer still receives the click.
            Game.dirty = false;
        }
        super.handlePointer();
    }

    /**
     * Sets the frames and height for kinds 1 to 6; any other kind keeps its frames. With the flag
     * set, kinds 1 to 4 draw walk, jump, attack and hit frames from choices group kind - 1; kinds
     * 5 and 6 are always fixed. The same object is returned, labelled when classNames has an entry
     * for its kind.
     */
    public static Npc applyStyle(Npc item, boolean paramBoolean)
    {
        switch (item.kind)
        {
        case 1:
            item.standFrame = 0;
            if (paramBoolean) item.walkFrame = randomEntry(0, 0); else item.walkFrame = 1;
            if (paramBoolean) item.jumpFrame = randomEntry(0, 1); else item.jumpFrame = -1;
            if (paramBoolean) item.attackFrame = randomEntry(0, 2); else item.attackFrame = 3;
            if (paramBoolean) item.hitFrame = randomEntry(0, 3); else item.hitFrame = 4;
            item.extraFrame = -1;
            item.height = 33;
            break;
        case 2:
            item.standFrame = 0;
            if (paramBoolean) item.walkFrame = randomEntry(1, 0); else item.walkFrame = 24;
            if (paramBoolean) item.jumpFrame = randomEntry(1, 1); else item.jumpFrame = -1;
            if (paramBoolean) item.attackFrame = randomEntry(1, 2); else item.attackFrame = 26;
            if (paramBoolean) item.hitFrame = randomEntry(1, 3); else item.hitFrame = 27;
            item.extraFrame = 5;
            item.height = 15;
            break;
        case 3:
            item.standFrame = 0;
            if (paramBoolean) item.walkFrame = randomEntry(2, 0); else item.walkFrame = 28;
            if (paramBoolean) item.jumpFrame = randomEntry(2, 1); else item.jumpFrame = -1;
            if (paramBoolean) item.attackFrame = randomEntry(2, 2); else item.attackFrame = 30;
            if (paramBoolean) item.hitFrame = randomEntry(2, 3); else item.hitFrame = 31;
            item.extraFrame = 180;
            item.height = 44;
            break;
        case 4:
            item.standFrame = 0;
            if (paramBoolean) item.walkFrame = randomEntry(3, 0); else item.walkFrame = 32;
            if (paramBoolean) item.jumpFrame = randomEntry(3, 1); else item.jumpFrame = -1;
            if (paramBoolean) item.attackFrame = randomEntry(3, 2); else item.attackFrame = 34;
            if (paramBoolean) item.hitFrame = randomEntry(3, 3); else item.hitFrame = 35;
            item.extraFrame = 6;
            item.height = 51;
            break;
        case 5:
            item.standFrame = 0;
            item.walkFrame = 36;
            item.jumpFrame = -1;
            item.attackFrame = 38;
            item.hitFrame = 39;
            item.extraFrame = 7;
            item.height = 7;
            break;
        case 6:
            item.standFrame = 8;
            item.walkFrame = -1;
            item.jumpFrame = 11;
            item.attackFrame = 9;
            item.hitFrame = 10;
            item.extraFrame = -1;
            item.height = 7;
            break;
        }
        if (item.kind < Strings.classNames.length) item.label = Strings.classNames[item.kind];
        return item;
    }

    // picks a random option from the row for the given class group and part
    private static short randomEntry(int paramInt1, int paramInt2)
    {
        // Example: group 2, part 3 reads row (2 << 2) + 3 = 11.
        return choices[(paramInt1 << 2) + paramInt2][MathUtil.nextInt(choices[(paramInt1 << 2) + paramInt2].length)];
    }

    static
    {
        Static.regClass(76);
        cinitclone();
    }

    public static void cinitclone()
    {
        instance = null;
        // Twenty rows, five groups of four; applyStyle only reaches groups 0 to 3, rows 0 to 15.
        choices = new short[][]{
                {1, 41}, {-1, 2, 42}, {3, 43}, {44, 4}, {45, 24}, {-1, 46, 25}, {47, 26}, {48, 27},
                {49, 28}, {-1, 29, 50}, {30, 51}, {31, 52}, {32, 53}, {-1, 33, 58}, {34, 55}, {35, 56}, {36, 57},
                {-1, 37}, {38, 59}, {39, 60}
        };
    }

    public ScreenManager()
    {
        // The name box sits 55 pixels above the bottom and is 80 pixels wide, ending 40 pixels
        // from the right edge.
        this.listY = Display2.screenHeight - 55;
        this.inputX = Display2.screenWidth - 40 - 80;
        this.inputWidth = 80;
        this.nameInput = new InputField(12, false);
        this.leftTabs = new Button(Strings.okLabel, 0, this);
        this.rightTabs = new Button(Strings.back, 1, this);
        // The soft keys: the name is sent on the left, back is on the right.
        this.rightTabs = BaseHandler.alignButton(this.rightTabs, 2);
        this.leftTabs = BaseHandler.alignButton(this.leftTabs, 0);
        this.leftCommand = this.leftTabs;
        this.rightCommand = this.rightTabs;
        // The centre key steps to the next class through onButton case 2.
        this.centerCommand = new Button(Strings.nextPage, 2, this);
        // Without a touch screen the name box starts focused, so typed keys go straight into it.
        this.inputFocused = !Game.touchScreen;
        // Fills one sample per class, 1 to 5. The loop leaves selected as the kind-5 sample until
        // open replaces it.
        if (slots.size() == 0)
            for (int i = 1; i < 6; i++)
            {
                selected = new Npc((short)0, (byte)0, "", 0, 0);
                selected.kind = (byte)i;
                selected = applyStyle(selected, false);
                slots.add(selected);
            }
    }
}
