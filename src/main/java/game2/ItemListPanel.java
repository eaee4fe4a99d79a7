/*
 * Shows the unit's items as a scrollable list beside two hotbar slots, with back, use and confirm
 * commands passed to handleCommand by id. The constructor fixes the layout once, so the panel,
 * list and slot coordinates, the scroll range and the tooltip width depend on the screen size and
 * on Unit.items at construction time. Each tick advances the parent, the scroll view, the effects
 * and the hotbar slots. handleInput and updateHover move or pick selectedIndex, and
 * refreshSelection keeps the name tooltip in step with it. paint draws the parent first, then the
 * rows inside the clip and translation set by drawFrame, then the slots, buttons and header on
 * top.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Fonts;
import game2.com.silvershield.onepiece.Screen;

public final class ItemListPanel extends Hotbar
{
    static
    {
        Static.regClass(44);
        cinitclone();
    }

    /**
     * Height in pixels of one item row; paint, handleInput and updateHover all turn row indices
     * into y offsets by multiplying by it, so all three depend on the same value.
     */
    private int slotHeight = 32;
    /**
     * Inner spacing used for the text indent, the text baseline and the inset of the selection
     * frame.
     */
    private int padding = 5;

    /**
     * Holds the selected item's name for the scrolling label drawn in paint; the constructor
     * replaces it with one sized to the name column.
     */
    private ScrollingText tooltip = new ScrollingText(0);

    public static ItemListPanel instance;

    public ItemListPanel()
    {
        windowId = 9;
        title = Strings.itemListTitle;


        mode = 0;

        margin = 10;


        panelWidth = 290;
        panelHeight = 180;


        // With the 290 by 180 defaults the list is 145 pixels wide and 180 - 30 = 150 pixels high;
        // both are computed before the panel size is clamped to the screen below.
        listWidth = panelWidth / 2;
        listHeight = panelHeight - margin * 3;
        slotSize = 24;
        if (Game.touchMode) {
            slotSize = 28;
        }

        // The width is clamped to the screen width, and the height to the screen height minus
        // twice softkeyBarHeight.
        if (panelWidth > Screen.width)
        {
            panelWidth = Screen.width;
        }

        if (panelHeight > Screen.height - (Game.softkeyBarHeight << 1))
        {
            panelHeight = Screen.height - (Game.softkeyBarHeight << 1);
        }

        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY - panelHeight / 2 + 5;
        listX = panelX + 5;
        listY = panelY + 20;

        // Maximum scroll is the total height of all rows minus the visible list height, plus a 10
        // pixel margin; for 10 items, 10 * 32 - 150 + 10 = 180.
        int max = Unit.items.size() * slotHeight - listHeight + 10;
        scroll = new ScrollView(panelX, panelY + 30, panelWidth, listHeight, 0, 0, max, true);


        // The second constructor argument is the id handed to handleCommand: -1 for back, 0 for
        // use, 1 for confirm.
        backButton = new ActionButton(Strings.back, -1, this);
        useButton = new ActionButton(Strings.use, 0, this);
        confirmButton = new ActionButton(Strings.confirm, 1, this);

        // In touch mode only the back button is placed, as a close icon at the panel's top right;
        // with a pointer, the back and fire commands map to back and confirm. Without touch, the
        // soft keys carry back and confirm.
        if (Game.touchMode)
        {
            backButton.place(panelX + panelWidth - 15, panelY - 15 + 10 + 8, Panel.closeIcon, "");
            buttons.add(backButton);

            if (Game.hasPointer())
            {
                backCommand = backButton;
                fireCommand = confirmButton;
            }
        }
        else
        {
            leftCommand = backButton;
            rightCommand = confirmButton;
        }

        int count = 2;

        // The two slot x positions divide the space right of the list into sixths: with the
        // defaults, (290 - 30 - 145) / 6 = 19, so the first slot starts 19 pixels right of the
        // list and the second 19 * 4 = 76 pixels after that.
        int hy = panelX + listWidth + (panelWidth - margin * 3 - listWidth) / (count * 3);
        // Both slots share one row, centred vertically on the panel.
        int ry = panelY + panelHeight / 2 - slotSize / 2;

        slotPositions = ArrayUtil.create(count, 2);

        slotPositions[0][0] = hy;
        slotPositions[0][1] = ry;

        slotPositions[1][0] = hy + ((panelWidth - margin * 3 - listWidth) / (count * 3) << 2);
        slotPositions[1][1] = ry;

        // Hotbar.slotItems is static and is replaced by a new array with one null entry per slot
        // position each time this panel is built.
        Hotbar.slotItems = new Item[slotPositions.length];


        // The scrolling name is sized to fit the text column to the right of the row icon.
        tooltip = new ScrollingText(listWidth - slotHeight - 10);
    }

    public final void handleCommand(int id, int index)
    {
        switch (id)
        {
            // Back returns the parent screen to its own parent when this panel was opened from
            // another screen; otherwise it pops the screen manager.
            case -1:
            if (parent != null)
            {
                parent.switchTo(parent.parent);
            }
            else
            {
                Game.screenManager.back();
            }
            break;

            case 0:
            // Use sends an item action for the selected row's item id; an out-of-range selection,
            // such as -1 after a tap below the rows, sends nothing.
            if ((selectedIndex >= 0) && (selectedIndex < Unit.items.size()))
            {
                Item item = (Item2) Unit.items.get(selectedIndex);
                NetClient.getInstance().sendItemAction(windowId, (byte) 9, item.id, (byte) 104, (short) 0);
            }
            break;

            case 1:
            // Confirm is sent only while the first hotbar slot holds an item.
            if (Hotbar.slotItems[0] != null)
            {
                NetClient.getInstance().sendItemAction(windowId, (byte) 12, (short) 0, (byte) 0, (short) 0);
            }
            break;
        }
    }

    public final void paint(Canvas g)
    {
        // The parent is painted first so this panel appears over it.
        if (parent != null)
        {
            parent.paint(g);
        }


        Game.resetClip(g);

        paintBackground(g);
        drawFrame(g);

        // Item rows, drawn in the scrolled list coordinates
        int rowX = padding;
        int rowY = 0;
        // Only rows that can be visible are drawn, plus one extra row on each side; with scrollY
        // 100 and listHeight 150, first = 100 / 32 - 1 = 2 and last = 150 / 32 + 2 + 2 = 8.
        int first = scroll.scrollY / slotHeight - 1;
        int last = listHeight / slotHeight + 2 + first;

        // The selection frame is four one-pixel lines around the selected row, drawn in list
        // coordinates so it scrolls with the rows.
        if ((selectedIndex >= 0) && (selectedIndex < Unit.items.size()))
        {
            g.setColor(-330796);
            int frameWidth = listWidth - 2;
            g.fillRect(6 + padding / 2, selectedIndex * slotHeight, 1, slotHeight);
            g.fillRect(frameWidth + 6 - padding / 2 - 1, selectedIndex * slotHeight, 1, slotHeight);
            g.fillRect(6 + padding / 2 + 1, selectedIndex * slotHeight - 1, frameWidth - padding - 1, 1);
            g.fillRect(6 + padding / 2 + 1, selectedIndex * slotHeight + slotHeight, frameWidth - padding - 1, 1);
        }

        // rowY grows for every item, drawn or not, so row i always sits at i * slotHeight.
        for (int i = 0; i < Unit.items.size(); i++)
        {
            if ((i >= first) && (i <= last))
            {
                Item2 item = (Item2) Unit.items.get(i);
                String name = item.name;

                // Level -1 marks an empty slot: a fixed icon, the empty-slot label and a hint line
                // replace the item's own data.
                if (item.level == -1)
                {
                    BaseScreen.itemIcons.draw(3, rowX + slotHeight / 2, rowY + slotHeight / 2, 0, 3, g);
                    name = Strings.emptySlot;
                }
                else
                {
                    item.paintSmall(g, rowX + slotHeight / 2, rowY + slotHeight / 2);
                }

                // Any negative level draws the name in the disabled font.
                if (item.level < 0)
                {
                    Fonts.disabledFont.drawString(g, name, rowX + slotHeight + padding, rowY + padding / 2 + 1, 0);
                }
                else if ((selectedIndex == i) && tooltip.scrolling)
                {
                    // For the selected row whose tooltip is scrolling, the name is clipped to the
                    // tooltip width and shifted left by its offset; drawFrame then sets the list
                    // clip again for the rows that follow.
                    g.setClip(rowX + slotHeight + padding, rowY, tooltip.width, slotHeight);
                    Fonts.listFont.drawString(g, name, rowX + slotHeight + padding - tooltip.offset, rowY + padding / 2 + 1, 0);
                    drawFrame(g);
                }
                else
                {
                    Fonts.listFont.drawString(g, name, rowX + slotHeight + padding, rowY + padding / 2 + 1, 0);
                }

                if (item.level == -1)
                {
                    Fonts.hintFont.drawString(g, Strings.emptySlotHint, rowX + slotHeight + padding,
                            rowY + padding / 2 + Game.fontHeight + 1, 0);
                }
                else if (item.category == 1)
                {
                    // Category 1 items show a type label in place of a level line.
                    String typeName;

                    if (item.type == 1)
                    {
                        typeName = Strings.typeOne;
                    }
                    else if (item.type == 3)
                    {
                        typeName = Strings.typeThree;
                    }
                    else
                    {
                        typeName = Strings.typeOther;
                    }

                    Fonts.detailFont.drawString(g, typeName, rowX + slotHeight + padding,
                            rowY + padding / 2 + Game.fontHeight + 1, 0);
                }
                else if ((item.type != 3) && (item.type != 2))
                {
                    // Levelled items other than types 2 and 3 show their progress: as text after a
                    // plus sign when Game.textBars is set, otherwise as a bar out of 100 beside
                    // the level.
                    if (Game.textBars)
                    {
                        Fonts.detailFont.drawString(g,
                                new StringBuffer(String.valueOf(Strings.level)).append(": ").append(item.level).append("+")
                                .append(Item.format(item.progress, (byte) 1)).toString(), rowX + slotHeight + padding,
                                rowY + padding / 2 + Game.fontHeight + 1, 0);
                    }
                    else
                    {
                        Fonts.detailFont.drawString(g,
                                new StringBuffer(String.valueOf(Strings.level)).append(": ").append(item.level).toString(),
                                rowX + slotHeight + padding, rowY + padding / 2 + Game.fontHeight + 1, 0);
                        Camera.drawBar(g, (byte) 3, item.progress, 100, rowX + (slotHeight << 1),
                                rowY + padding / 2 + Game.fontHeight + 1, 0, padding << 1, listWidth / 2, 1, false, 0, false);
                    }
                }
                else
                {
                    // Types 2 and 3 show the level followed by the item's describe() text.
                    Fonts.detailFont.drawString(g,
                            new StringBuffer(String.valueOf(Strings.level)).append(": ").append(item.level).append(" ")
                            .append(item.describe()).toString(), rowX + slotHeight + padding,
                            rowY + padding / 2 + Game.fontHeight + 1, 0);
                }
            }

            rowY += slotHeight;
        }

        // The clip is reset before the hotbar slots, overlays, touch buttons and header, which lie
        // outside the list area.
        Game.resetClip(g);
        Camera.drawAt(g, -Camera.offsetX + 8, -Camera.offsetY + 3);
        paintOverlay(g, -1);
        paintSlots(g);
        paintSelection(g);

        if (buttons != null)
        {
            // Touch buttons are drawn only while Game.showTouchButtons() allows it.
            if (Game.showTouchButtons())
            {
                for (int i = 0; i < buttons.size(); i++)
                {
                    ActionButton button =
                        (ActionButton) buttons.get(i);
                    button.paint(g, button.x, button.y);
                }
            }
        }

        Camera.drawHeader(g, Screen.centerX - Camera.headerWidth / 2, 0 + GameScreen.headerY, true);
        paintOverlay(g, 0);
    }

    // Clips and translates the canvas to the scrolled list area
    private void drawFrame(Canvas g)
    {
        Game.resetClip(g);

        // The clip starts 22 pixels below panelY, while rows are translated to panelY + 25;
        // updateHover uses the same panelY + 25 when it maps pointer y to a row.
        g.setClip(panelX + 2, panelY + 20 + 2, listWidth, listHeight - 1 - padding - 1 + 5);

        g.translate(panelX, panelY + 25);
        // The scroll offset is subtracted, so row i lands at i * slotHeight - scrollY below the
        // list origin.
        g.translate(0, -scroll.scrollY);
    }

    public final void tick()
    {
        // The parent screen keeps ticking while this panel is open.
        if (parent != null)
        {
            parent.tick();
        }

        scroll.update();

        // Finished effects are removed in place, and i is stepped back so the element that moves
        // into the freed position is not skipped.
        for (int i = 0; i < effects.size(); i++)
        {
            Actor actor = (Actor) effects.get(i);
            actor.update();

            if (actor.finished)
            {
                effects.remove(actor);
                i--;
            }
        }

        super.tick();
        updateSlots();

        // tooltip.update runs on each tick; paint reads the tooltip's scrolling flag and offset.
        tooltip.update();
    }

    public final void handleInput()
    {
        // Input is handled only in mode 0, which the constructor sets.
        if (mode != 0)
        {
            return;
        }

        boolean moved = false;

        // Key 1 moves the selection one row up and key 3 one row down; the index is not
        // range-checked until refreshSelection.
        if (Game.isKeyPressed(1))
        {
            selectedIndex--;

            moved = true;
            Game.releaseKey(1);
        }
        else if (Game.isKeyPressed(3))
        {
            selectedIndex++;

            moved = true;
            Game.releaseKey(3);
        }

        if (moved)
        {
            // The scroll target puts the selected row near the middle of the list: with listHeight
            // 150 and selectedIndex 5, the target is 5 * 32 - 75 + 16 = 101. Row 0 gets no
            // half-row shift, so its target is -75.
            int max = selectedIndex * slotHeight - listHeight / 2;

            if (selectedIndex > 0)
            {
                max += slotHeight / 2;
            }

            scroll.scrollTo(max);
            refreshSelection();
        }

        super.handleInput();
        updateCommands();
    }

    public final void refreshSelection()
    {
        // clampIndex bounds selectedIndex by the last item index, which is -1 for an empty list.
        // For a valid index, the tooltip text becomes that item's name in the name font.
        selectedIndex = BaseScreen.clampIndex(selectedIndex, Unit.items.size() - 1, false);

        if ((selectedIndex >= 0) && (selectedIndex < Unit.items.size()))
        {
            Item item = (Item2) Unit.items.get(selectedIndex);
            tooltip.setText(item.name, Fonts.nameFont);
        }
    }

    public final void updateHover()
    {
        if (mode != 0)
        {
            return;
        }

        scroll.handlePointer();

        if (Game.isPointerInside(panelX, panelY, listWidth, listHeight))
        {
            // The pointer's y is turned into a row index by adding the scroll offset to its
            // position relative to the top of the drawn rows (panelY + 25, as in drawFrame).
            int yy = Game.pointerY - (panelY + 25) + scroll.scrollY;
            // Example: pointerY = panelY + 25 + 40 with scrollY 64 gives 104, and 104 / 32 selects
            // row 3; any position above the first row becomes -1.
            yy = (yy < 0) ? -1 : yy / slotHeight;

            int max = Unit.items.size();

            if ((yy >= 0) && (yy < max))
            {
                // The press is cleared so it counts as handled by the list.
                Game.pointerPressed = false;

                // Tapping the row that is already selected presses the use button, which sends
                // command 0; tapping another row only selects it.
                if (yy == selectedIndex)
                {
                    useButton.press();
                }
                else
                {
                    pressed = false;
                    selectedIndex = yy;

                    refreshSelection();
                }
            }
            else
            {
                // A press inside the list area that is not on an item row clears the selection.
                pressed = false;
                selectedIndex = -1;
            }
        }

        if (buttons != null)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                ActionButton button =
                    (ActionButton) buttons.get(i);
                button.handlePointer();
            }
        }

        super.updateHover();
    }

    public static void cinitclone() {}
}
