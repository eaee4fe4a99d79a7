/*
 * Shows the entries of Commander.itemList as a scrollable column of rows, each with an icon, a
 * name and a status line, and lets the user pick one by keys or taps and send choose or submit
 * item commands for it. The constructor fixes the window, list and slot layout. update advances
 * the scroll view, sprites, slots and the name marquee. handleInput and handleTouch move
 * selectedIndex and call refreshTooltip so the marquee holds the selected name. paint uses
 * drawFrame to clip and translate into scrolled list coordinates for the rows, then returns to
 * screen coordinates for overlays, slots and buttons.
 */
package game5;

import e.com.silvershield.onepiece.Config;
import e.com.silvershield.onepiece.Graphics;
import e.com.silvershield.onepiece.TextRenderer;

public final class ItemListPanel extends SlotBar
{
    private int rowHeight;

    private int padding;

    /**
     * Scrolling marquee for the selected row's name; its text is set only in refreshTooltip.
     */
    private Marquee tooltip;

    public static ItemListPanel instance;

    static
    {
        Static.regClass(44);
        cinitclone();
    }

    public ItemListPanel()
    {
        rowHeight = 32;
        padding = 5;
        tooltip = new Marquee(0);
        listId = 9;
        title = Strings.itemListTitle;
        locked = 0;
        gap = 10;
        width = 290;
        height = 180;
        // centerX is half of the unclamped width (145) and is not recomputed after the clamping
        // below, so the name column keeps that width on narrow screens.
        centerX = width / 2;
        // Visible list height: 180 - 3 * 10 = 150 pixels; the later height clamp does not change
        // it.
        listHeight = height - gap * 3;
        lineHeight = 24;
        
        if(GameClient.touchMode)
            lineHeight = 28;

        if(width > Config.screenWidth)
            width = Config.screenWidth;

        // Leaves room for a soft-key bar above and below the panel.
        if(height > Config.screenHeight - (GameClient.softKeyHeight << 1))
            height = Config.screenHeight - (GameClient.softKeyHeight << 1);

        x = Config.centerX - width / 2;
        y = Config.centerY - height / 2 + 5;
        contentX = x + 5;
        contentY = y + 20;
        // Scroll range in pixels, taken once from the list size at construction: with 10 entries,
        // 10 * 32 - 150 + 10 = 180.
        int contentHeight = Commander.itemList.size() * rowHeight - listHeight + 10;
        scrollBar = new ScrollView(x, y + 30, width, listHeight, 0, 0, contentHeight, true);
        // Command ids -1, 0 and 1 are the cases handled in onCommand; btnCancel carries the submit
        // label and command 1.
        btnClose = new Button(Strings.closeText, -1, this);
        btnOk = new Button(Strings.chooseText, 0, this);
        btnCancel = new Button(Strings.submitText, 1, this);
        // In touch mode the close button is an icon at the top-right corner, hit-tested through
        // buttons; otherwise close and submit are bound to the left and right soft keys.
        if(GameClient.touchMode)
        {
            btnClose.place(x + width - 15, y - 15 + 10 + 8, Panel2.closeIcon, "");
            buttons.addElement(btnClose);
            if(GameClient.usesKeyFocus())
            {
                focusLeft = btnClose;
                focusRight = btnCancel;
            }
        } else
        {
            leftKey = btnClose;
            rightKey = btnCancel;
        }
        // With width 290 the step is (290 - 30 - 145) / 6 = 19, so the two slots sit at x + 164
        // and x + 164 + 76 = x + 240, vertically centred on the panel.
        int slotx = x + centerX + (width - gap * 3 - centerX) / 6;
        int sloty = y + height / 2 - lineHeight / 2;
        positions = ArrayUtil.newMatrix(2, 2);
        positions[0][0] = slotx;
        positions[0][1] = sloty;
        positions[1][0] = slotx + ((width - gap * 3 - centerX) / 6 << 2);
        positions[1][1] = sloty;
        // SlotBar.slotItems is static and sized to the two positions; the submit case in onCommand
        // checks its first entry.
        SlotBar.slotItems = new ItemSlot[positions.length];
        // Marquee width is the name column: 145 - 32 - 10 = 103 pixels.
        tooltip = new Marquee(centerX - rowHeight - 10);
    }

    public final void onCommand(int command, int index)
    {
        switch(command)
        {
        case -1: 
            // With a child panel open, close acts on the child through setChild and this screen
            // stays on GameClient.screens.
            if(child != null)
            {
                child.setChild(child.child);
                return;
            }
            GameClient.screens.pop();
            return;

        case 0:
            // Choose sends only when selectedIndex names an existing entry, passing that entry's
            // id; after a miss tap the index is -1 and nothing is sent.
            if(selectedIndex >= 0 && selectedIndex < Commander.itemList.size())
            {
                Mob mob = (Mob)Commander.itemList.elementAt(selectedIndex);
                Client.getInstance().sendItemCommand(listId, (byte)9, mob.id, (byte)104, (short)0);
            }
            return;

        case 1:
            // Submit is sent only while the first slot holds an item.
            if(SlotBar.slotItems[0] != null)
                Client.getInstance().sendItemCommand(listId, (byte)12, (short)0, (byte)0, (short)0);
            break;
        }
    }

    public final void paint(Graphics g)
    {
        if(child != null)
            child.paint(g);
        GameClient.resetGraphics(g);
        paintBackground(g);
        drawFrame(g);
        // The names are swapped here: dy is the horizontal offset of the icon column and dx is the
        // top of the current row in list coordinates.
        int dy = padding;
        int dx = 0;
        // Only rows near the viewport are drawn: with scrollY 100, firstItem is 100 / 32 - 1 = 2
        // and lastItem is 150 / 32 + 2 + 2 = 8, one spare row on each side for partly visible
        // rows.
        int firstItem = scrollBar.scrollY / rowHeight - 1;
        int lastItem = listHeight / rowHeight + 2 + firstItem;
        // The selection box is drawn in the list coordinates set by drawFrame, as four 1-pixel
        // lines around row selectedIndex inside the name column.
        if(selectedIndex >= 0 && selectedIndex < Commander.itemList.size())
        {
            g.setColor(0xfffaf3d4);
            int frameWidth = centerX - 2;
            g.fillRect(6 + padding / 2, selectedIndex * rowHeight, 1, rowHeight);
            g.fillRect(frameWidth + 6 - padding / 2 - 1, selectedIndex * rowHeight, 1, rowHeight);
            g.fillRect(6 + padding / 2 + 1, selectedIndex * rowHeight - 1, frameWidth - padding - 1, 1);
            g.fillRect(6 + padding / 2 + 1, selectedIndex * rowHeight + rowHeight, frameWidth - padding - 1, 1);
        }
        for(int i = 0; i < Commander.itemList.size(); i++)
        {
            // Skipped rows still advance dx so later rows keep their positions.
            if(i < firstItem || i > lastItem)
            {
                dx += rowHeight;
                continue;
            }
            Mob mob = (Mob)Commander.itemList.elementAt(i);
            String s = mob.name;
            // Level -1 marks an empty entry, drawn with a placeholder icon and the empty name.
            if(mob.level == -1)
            {
                BaseHandler.iconSheet.draw(3, dy + rowHeight / 2, dx + rowHeight / 2, 0, 3, g);
                s = Strings.emptyName;
            } else
            {
                mob.paintIcon(g, dy + rowHeight / 2, dx + rowHeight / 2);
            }
            // Any negative level draws the name in the dim font.
            if(mob.level < 0)
                TextRenderer.dimFont.drawString(g, s, dy + rowHeight + padding, dx + padding / 2 + 1, 0);
            else
            if(selectedIndex == i && tooltip.scrolling)
            {
                // A scrolling selected name is clipped to the marquee width and shifted left by
                // its offset; drawFrame then restores the list clip and translation for the
                // following rows.
                g.setClip(dy + rowHeight + padding, dx, tooltip.width, rowHeight);
                TextRenderer.listFont.drawString(g, s, dy + rowHeight + padding - tooltip.offset, dx + padding / 2 + 1, 0);
                drawFrame(g);
            } else
            {
                TextRenderer.listFont.drawString(g, s, dy + rowHeight + padding, dx + padding / 2 + 1, 0);
            }
            // Second line by case: an empty hint for level -1, a type label for category 1, level
            // plus detailText for types 2 and 3, otherwise the level with numeric progress when
            // showNumbers is set or with a progress bar out of 100.
            if(mob.level == -1)
                TextRenderer.hintFont.drawString(g, Strings.emptyHint, dy + rowHeight + padding, dx + padding / 2 + GameClient.fontHeight + 1, 0);
            else
            if(mob.category == 1)
            {
                String s1 = "";
                if(mob.type == 1)
                    s1 = Strings.typeOneText;
                else
                if(mob.type == 3)
                    s1 = Strings.typeThreeText;
                else
                    s1 = Strings.otherTypeText;
                TextRenderer.infoFont.drawString(g, s1, dy + rowHeight + padding, dx + padding / 2 + GameClient.fontHeight + 1, 0);
            } else
            if(mob.type == 3 || mob.type == 2)
                TextRenderer.infoFont.drawString(g, (new StringBuffer(String.valueOf(Strings.levelText))).append(": ").append(mob.level).append(" ").append(mob.detailText()).toString(), dy + rowHeight + padding, dx + padding / 2 + GameClient.fontHeight + 1, 0);
            else
            if(GameClient.showNumbers)
                TextRenderer.infoFont.drawString(g, (new StringBuffer(String.valueOf(Strings.levelText))).append(": ").append(mob.level).append("+").append(ItemSlot.formatValue(mob.progress, (byte)1)).toString(), dy + rowHeight + padding, dx + padding / 2 + GameClient.fontHeight + 1, 0);
            else
            {
                TextRenderer.infoFont.drawString(g, (new StringBuffer(String.valueOf(Strings.levelText))).append(": ").append(mob.level).toString(), dy + rowHeight + padding, dx + padding / 2 + GameClient.fontHeight + 1, 0);
                Camera.drawBar(g, (byte)3, mob.progress, 100, dy + rowHeight * 2, dx + padding / 2 + GameClient.fontHeight + 1, 0, padding * 2, centerX / 2, 1, false, 0, false);
            }
            dx += rowHeight;
        }

        // Drops the list clip and translation so the rest is drawn in screen coordinates.
        GameClient.resetGraphics(g);
        Camera.paintAt(g, -Camera.offsetX + 8, -Camera.offsetY + 3);
        paintOverlay(g, -1);
        paintTitle(g);
        paintSlots(g);
        // Buttons are drawn at their own positions, only while GameClient.buttonsVisible allows.
        if(buttons != null && GameClient.buttonsVisible())
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                Button button;
                (button = (Button)buttons.elementAt(i)).paint(g, button.x, button.y);
            }
        }
        Camera.paintBanner(g, Config.centerX - Camera.bannerWidth / 2, 0 + BattleScreen.topY, true);
        paintOverlay(g, 0);
    }

    private void drawFrame(Graphics g)
    {
        GameClient.resetGraphics(g);
        // The translation puts row 0 at y + 25 shifted up by scrollY, the origin handleTouch uses
        // to map taps to rows.
        g.setClip(x + 2, y + 20 + 2, centerX, listHeight - 1 - padding - 1 + 5);
        g.translate(x, y + 25);
        g.translate(0, -scrollBar.scrollY);
    }

    public final void update()
    {
        if(child != null)
            child.update();
        int i = 0;
        scrollBar.update();
        for(i = 0; i < sprites.size(); i++)
        {
            Actor2 sprite;
            (sprite = (Actor2)sprites.elementAt(i)).update();
            // Finished sprites are removed in place; i-- makes the loop revisit the index that now
            // holds the next sprite.
            if(sprite.finished)
            {
                sprites.removeElement(sprite);
                i--;
            }
        }

        super.update();
        updateSlots();
        tooltip.tick();
    }

    public final void handleInput()
    {
        // While locked is non-zero no key input is taken.
        if(locked != 0)
            return;
        boolean flag = false;
        if(GameClient.isKeyDown(1))
        {
            selectedIndex--;
            GameClient.clearKey(1);
            flag = true;
        } else
        if(GameClient.isKeyDown(3))
        {
            selectedIndex++;
            GameClient.clearKey(3);
            flag = true;
        }
        if(flag)
        {
            // The scroll target puts the selection near the middle of the list: row 5 gives 5 * 32
            // - 75 + 16 = 101, row 0 gives -75.
            int i = selectedIndex * rowHeight - listHeight / 2;
            if(selectedIndex > 0)
                i += rowHeight / 2;
            scrollBar.scrollTo(i);
            // selectedIndex may be out of range after the step; refreshTooltip clamps it before
            // use.
            refreshTooltip();
        }
        super.handleInput();
        updateFocus();
    }

    public final void refreshTooltip()
    {
        // Clamps against the last index; with an empty list the bound is -1 and the range check
        // below skips the marquee update.
        selectedIndex = BaseHandler.clampIndex(selectedIndex, Commander.itemList.size() - 1, false);
        if(selectedIndex >= 0 && selectedIndex < Commander.itemList.size())
        {
            ItemSlot item = (Mob)Commander.itemList.elementAt(selectedIndex);
            tooltip.setText(item.name, TextRenderer.mainFont);
        }
    }

    public final void handleTouch()
    {
        if(locked != 0)    
            return;
        // Drag scrolling is handled before row picking so scrollY is current.
        scrollBar.handleDrag();
        if(GameClient.isTouchInside(x, contentY, centerX, listHeight))
        {
            // A touch converts to a row by its offset from the first drawn row (contentY + 5, as
            // in drawFrame) plus the scroll offset; a touch above it picks no row. Tapping the
            // already selected row triggers choose.
            int index = GameClient.touchY - (contentY + 5) + scrollBar.scrollY;
            index = index < 0 ? -1 : index / rowHeight;
            int count = Commander.itemList.size();
            if(index >= 0 && index < count)
            {
                // A row hit consumes the touch so later handlers ignore it.
                GameClient.touchPending = false;
                if(index == selectedIndex)
                    btnOk.press();
                else
                {
                    scrolled = false;
                    selectedIndex = index;
                    refreshTooltip();
                }
            } else
            {
                // A tap inside the list but past the last row clears the selection.
                scrolled = false;
                selectedIndex = -1;
            }
        }
        if(buttons != null)
        {
            for(int i = 0; i < buttons.size(); i++)
            {
                Button button;
                (button = (Button)buttons.elementAt(i)).handleTouch();
            }

        }
        super.handleTouch();
    }

    public static void cinitclone()
    {
    }
}
