package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.TextInput;

/**
 * Screen for choosing a class (kinds 1 to 5) and a name, with a preview unit and a clickable list
 * of the five classes.
 */
public final class EquipMenu extends Screen2
{
    private int rowHeight = 30;
    private TextInput nameInput;
    private Button leftTabs;
    private Button rightTabs;
    private int listY;
    private NpcUnit selected;
    private EntityList slots = new EntityList();
    public static short[][] choices;
    public static EquipMenu instance;

    /**
     * Lazily created single shared instance.
     */
    public static EquipMenu getInstance()
    {
        if (instance == null) return instance = new EquipMenu();
        return instance;
    }

    public final void enter(Screen2 paramScreen2)
    {
        super.enter(paramScreen2);
        selected = new NpcUnit((short)0, (byte)0, "", screenWidth, listY - 10);
        selected.kind = ((byte)MathUtil.nextRange(1, 6));
        // false gives each class its fixed default frames instead of random ones.
        selected = applyStyle(selected, false);
        nameInput.setText("");
    }

    public final void goBack()
    {
        GameState.screenMode = 2;
    }

    public final void handleButton(int actionId, int kind)
    {
        switch (actionId)
        {
        case 0:
            // An empty name shows a hint instead of sending.
            if (nameInput.text().length() > 0)
            {
                EffectManager.get().send(nameInput.text(), selected.kind, selected.layer, selected.idleFrame);
            }
            else GameState.showHint(Text.emptyName);
            break;
        case 1:
            if (back != null) back.enter(back.back);
            else GameState.mainMenu.close();
            break;
        case 2:
            selected.kind += 1;
            // Wraps 5 back to 1; the list has only classes 1 to 5.
            if (selected.kind > 5) selected.kind = 1;
            selected = applyStyle(selected, false);
            break;
        }
        super.handleButton(actionId, kind);
    }

    public final void paint(Canvas g)
    {
        int i;
        int k;
        if (GameState.overlay != null)
        {
            GameState.overlay.drawBack(g);
            GameState.overlay.drawFront(g);
            GameState.overlay.drawTop(g);
        }
        for (i = 0; i < slots.size(); i++)
        {
            NpcUnit slot = (NpcUnit)slots.get(i);
            k = 0;
            // Index 1 of the selection icon marks the row whose class is currently selected.
            if (slot.kind == selected.kind) k = 1;
            selectIcon.draw(k, rowHeight / 2, rowHeight / 2 + i * rowHeight + hudOffsetY, 0, 3, g);
            Actor.drawFace(g, slot.layer, slot.idleFrame, slot.hatFrame, rowHeight / 2 + 2, rowHeight / 2 + i * rowHeight + 37 + hudOffsetY, 2);
        }
        GameState.drawOverlays(g);
        nameInput.draw(g);
        selected.drawBackdrop(g, selected.panelX);
        selected.drawAt(g, selected.panelX, selected.panelY, 0, true);
        if (selected.popup != null)
        {
            selected.popup.draw(g);
        }
        super.paint(g);
    }

    public final void update()
    {
        nameInput.update();
        selected.tick(10);
        if (GameState.overlay != null)
        {
            GameState.overlay.onTick();
        }
    }

    public final void handleInput()
    {
        int kind = selected.kind;
        super.handleInput();
        if (GameState.keys[8])
        {
            GameState.consume(8);
            kind++;
        }
        else if (GameState.keys[2])
        {
            GameState.consume(2);
            kind--;
        }
        if (kind != selected.kind)
        {
            // Keys wrap the class in both directions within 1 to 5.
            if (kind > 5) selected.kind = 1;
            else if (kind <= 0) selected.kind = 5;
            else selected.kind = (byte)kind;
            selected = applyStyle(selected, false);
        }
    }

    public final void handleTouch()
    {
        nameInput.tap();
        if (GameState.pointerIn(0, 0 + hudOffsetY, rowHeight, rowHeight * 5))
        {
            int j;
            // The row is clamped to 4, so a touch on the bottom edge still picks class 5.
            if ((j = (GameState.pointerY - hudOffsetY) / rowHeight) > 4) j = 4;
            selected.kind = ((byte)(j + 1));
            selected = applyStyle(selected, false);
            // Reset after the tap on the list so super.handleTouch still receives the click.
            GameState.clickConsumed = false;
        }
        super.handleTouch();
    }

    public final void setMode(int paramInt)
    {
        nameInput.setMode(paramInt);
    }

    public static NpcUnit applyStyle(NpcUnit item, boolean paramBoolean)
    {
        switch (item.kind)
        {
        case 1:
            item.layer = 0;
            // With paramBoolean true, each part is a random pick from the choices row for this
            // class group and part.
            if (paramBoolean) item.idleFrame = randomEntry(0, 0); else item.idleFrame = 1;
            if (paramBoolean) item.hatFrame = randomEntry(0, 1); else item.hatFrame = -1;
            if (paramBoolean) item.bodyFrame = randomEntry(0, 2); else item.bodyFrame = 3;
            if (paramBoolean) item.legFrame = randomEntry(0, 3); else item.legFrame = 4;
            item.extraY = -1;
            item.height = 33;
            break;
        case 2:
            item.layer = 0;
            if (paramBoolean) item.idleFrame = randomEntry(1, 0); else item.idleFrame = 24;
            if (paramBoolean) item.hatFrame = randomEntry(1, 1); else item.hatFrame = -1;
            if (paramBoolean) item.bodyFrame = randomEntry(1, 2); else item.bodyFrame = 26;
            if (paramBoolean) item.legFrame = randomEntry(1, 3); else item.legFrame = 27;
            item.extraY = 5;
            item.height = 15;
            break;
        case 3:
            item.layer = 0;
            if (paramBoolean) item.idleFrame = randomEntry(2, 0); else item.idleFrame = 28;
            if (paramBoolean) item.hatFrame = randomEntry(2, 1); else item.hatFrame = -1;
            if (paramBoolean) item.bodyFrame = randomEntry(2, 2); else item.bodyFrame = 30;
            if (paramBoolean) item.legFrame = randomEntry(2, 3); else item.legFrame = 31;
            item.extraY = 180;
            item.height = 44;
            break;
        case 4:
            item.layer = 0;
            if (paramBoolean) item.idleFrame = randomEntry(3, 0); else item.idleFrame = 32;
            if (paramBoolean) item.hatFrame = randomEntry(3, 1); else item.hatFrame = -1;
            if (paramBoolean) item.bodyFrame = randomEntry(3, 2); else item.bodyFrame = 34;
            if (paramBoolean) item.legFrame = randomEntry(3, 3); else item.legFrame = 35;
            item.extraY = 6;
            item.height = 51;
            break;
        // Classes 5 and 6 always use fixed frames, whatever paramBoolean is.
        case 5:
            item.layer = 0;
            item.idleFrame = 36;
            item.hatFrame = -1;
            item.bodyFrame = 38;
            item.legFrame = 39;
            item.extraY = 7;
            item.height = 7;
            break;
        case 6:
            item.layer = 8;
            item.idleFrame = -1;
            item.hatFrame = 11;
            item.bodyFrame = 9;
            item.legFrame = 10;
            item.extraY = -1;
            item.height = 7;
            break;
        }
        // A label is set only when the kind has an entry in classNames.
        if (item.kind < Text.classNames.length) item.label = Text.classNames[item.kind];
        return item;
    }

    // picks a random option from the row for the given class group and part
    private static short randomEntry(int paramInt1, int paramInt2)
    {
        // Rows are grouped four per class group (parts 0 to 3), so group g, part p reads row
        // g*4+p; groups 0 to 3 use rows 0 to 15.
        return choices[(paramInt1 << 2) + paramInt2][MathUtil.nextInt(choices[(paramInt1 << 2) + paramInt2].length)];
    }

    static
    {
        Static.regClass(76);
        initChoices();
    }

    public static void initChoices()
    {
        choices = new short[][]{
                {1, 41}, {-1, 2, 42}, {3, 43}, {44, 4}, {45, 24}, {-1, 46, 25}, {47, 26}, {48, 27},
                {49, 28}, {-1, 29, 50}, {30, 51}, {31, 52}, {32, 53}, {-1, 33, 58}, {34, 55}, {35, 56}, {36, 57},
                {-1, 37}, {38, 59}, {39, 60}
        };
    }

    public EquipMenu()
    {
        this.listY = screenHeight - 55;
        this.nameInput = new TextInput(screenWidth - 40, this.listY, 80);
        this.nameInput.setLabel(Text.titleEquip);
        this.leftTabs = new Button(Text.labelTop, 0, this);
        this.rightTabs = new Button(Text.labelBottom, 1, this);
        // swapTabs decides which slot each tab goes to and how focus moves between controls.
        if (!GameState.swapTabs)
        {
            this.rightTabs = place(this.rightTabs, 1);
            this.leftTabs = place(this.leftTabs, 2);
            this.leftAlt = this.leftTabs;
            this.leftTabs = place(this.leftTabs, 0);
            this.rightFocus = this.nameInput.button;
            this.leftFocus = this.rightTabs;
        }
        else
        {
            this.rightTabs = place(this.rightTabs, 2);
            this.leftTabs = place(this.leftTabs, 1);
            this.leftFocus = this.leftTabs;
            this.rightFocus = this.rightTabs;
            this.altRight = this.rightTabs;
            this.altLeft = this.leftTabs;
        }
        if (GameState.hasTouch()) this.nameInput.setEnabled(true);
        // Builds one preview unit for each class 1 to 5, in the order the rows are drawn.
        if (slots.size() == 0)
            for (int i = 1; i < 6; i++)
            {
                selected = new NpcUnit((short)0, (byte)0, "", 0, 0);
                selected.kind = (byte)i;
                selected = applyStyle(selected, false);
                slots.add(selected);
            }
    }
}
