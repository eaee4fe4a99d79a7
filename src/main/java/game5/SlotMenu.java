/*
 * Shows a profile dialog for another player's Unit: name plate, guild badge, HP and MP bars, level
 * and experience, a grid of equipment slots and the figure, plus an info box for the selected
 * item. The constructor lays out slots and buttons, adding a delete button only when the static
 * pendingItem is a mail from that player. handleInput and handleTouch set selectedSlot and preview
 * and clear shown; update counts ticks and, after ten, places the info box and sets shown; paint
 * draws the box last while shown.
 */
package game5;

import e.com.silvershield.onepiece.Config;
import e.com.silvershield.onepiece.Graphics;
import e.com.silvershield.onepiece.TextRenderer;

public final class SlotMenu extends ChatScreen
{

    /**
     * Unit whose profile is shown; its equipment is looked up by slot number as a String key.
     */
    private Unit player;

    private int panelWidth = 120;

    private int ticks;

    private int[][] slotPositions;

    /**
     * Item in the selected slot, or null; its info box is drawn only once shown is set.
     */
    private ItemSlot preview;

    private int prevX;

    private int prevY;

    private boolean shown;

    /**
     * Mail whose sender gets a delete button here; commands 0 and 1 clear it and command 2 deletes
     * it.
     */
    public static Mail pendingItem;

    private Button deleteButton;

    static
    {
        Static.regClass(43);
        cinitclone();
    }

    public static void cinitclone()
    {
        pendingItem = null;
    }

    public SlotMenu(Unit unit)
    {
        shown = false;
        player = unit;
        deleteButton = null;
        // A null unit leaves the menu without buttons or slot layout.
        if(unit == null)
            return;
        controls.removeAllElements();
        mainKey = new Button(Strings.closeText, 1, this);
        mainKey = BaseHandler.applyStyle(mainKey, 2);
        // compareTo returning 0 means the mail's sender equals this player's name.
        if(pendingItem != null && pendingItem.sender.compareTo(player.name) == 0)
        {
            deleteButton = new Button(Strings.deleteText, 2, this);
            deleteButton = BaseHandler.applyStyle(deleteButton, 0);
            deleteButton = BaseHandler.applyStyle(deleteButton, 1);
            rightKey = deleteButton;
        }
        leftKey = mainKey;
        width = 160;
        height = 135;
        x = Config.centerX - width / 2;
        y = Config.centerY - height / 2;
        slotSize = 27;
        // For width 160 and slotSize 27, rows start at y + 22 and step 27 per pair of slots, with
        // even slots at x + 13 and odd slots at x + 121.
        slotPositions = new int[Equipment.slotCount][];
        int i = (y + slotSize) - 7;
        i += 15;
        int j = x + width / 6 - slotSize / 2;
        for(int k = 0; k < slotPositions.length; k++)
        {
            slotPositions[k] = new int[2];
            // Slots 8 and 9 share a row raised by 27 - 6 = 21 and pulled 33 pixels toward the
            // centre: slot 8 at x + 46 and slot 9 at x + 88, both at y + 109.
            if(k == 8)
            {
                slotPositions[k][0] = j + (k % 2) * ((width / 3 << 1) + 2) + (slotSize * 5) / 4;
                slotPositions[k][1] = (i - slotSize / 2) + (k / 2) * slotSize - slotSize + slotSize / 4;
            } else
            if(k == 9)
            {
                slotPositions[k][0] = j + (k % 2) * ((width / 3 << 1) + 2) - (slotSize * 5) / 4;
                slotPositions[k][1] = (i - slotSize / 2) + (k / 2) * slotSize - slotSize + slotSize / 4;
            } else
            {
                slotPositions[k][0] = j + (k % 2) * ((width / 3 << 1) + 2);
                slotPositions[k][1] = (i - slotSize / 2) + (k / 2) * slotSize;
            }
        }

        // Touch mode starts with no slot selected; the close button becomes an icon at the name
        // plate and is hit-tested through controls.
        if(GameClient.touchMode)
        {
            selectedSlot = -1;
            mainKey.place(x + frameSize / 2 + panelWidth / 2, (y - 20) + 8, Panel2.closeIcon, "");
            controls.addElement(mainKey);
            if(deleteButton != null)
            {
                deleteButton = BaseHandler.applyStyle(deleteButton, 0);
                controls.addElement(deleteButton);
            }
        } else
        {
            // Key mode gets 10 extra pixels of height and starts with the preview for the current
            // selectedSlot.
            height += 10;
            shown = false;
            preview = (ItemSlot)player.equipment.get((new StringBuffer()).append(selectedSlot).toString());
        }
        focusLeft = mainKey;
    }


    public final void onCommand(int i, int j)
    {
        switch(i)
        {
        case 0:
            // Commands 0 and 1 clear pendingItem and then reach the superclass handler; command 2
            // returns without it.
            pendingItem = null;
            break;

        case 1:
            GameClient.closeDialog();
            pendingItem = null;
            break;

        case 2:
            if(pendingItem != null)
            {
                // Sends the delete with the mail's uid, then removes that same Mail object from
                // the local mailbox by identity.
                Client.getInstance().sendMailCommand((byte)1, (short)pendingItem.uid);
                if(GameClient.mailbox.mails != null)
                {
                    for(int k = 0; k < GameClient.mailbox.mails.size(); k++)
                    {
                        Mail mail;
                        if((mail = (Mail)GameClient.mailbox.mails.elementAt(k)) == pendingItem)
                        {
                            GameClient.mailbox.mails.removeElement(mail);
                            return;
                        }
                    }

                }
            }
            return;
        }
        super.onCommand(i, j);
    }

    public final void paint(Graphics g)
    {
        GameClient.resetGraphics(g);
        // dx is the running vertical position and dy the horizontal centre of the panel.
        int dx = y + 4;
        int dy = x + width / 2;
        drawWindow(g, x - 5, y - 32, frameSize + 10, height + 44, frameSize + 10);
        g.setColor(0xfff3b74e);
        g.fillRoundRect(x + width / 2 - panelWidth / 2, y - 20, panelWidth, 16, 4, 4);
        BaseHandler.drawLabel(g, player.name, x + frameSize / 2, y - 18, 2, 6, 5);
        g.setClip(Config.centerX - frameSize / 2, y, frameSize, height);
        dx += 4;
        Spawn spawn;
        // The badge needs a guild, a found icon and a loaded image; without them only the spacing
        // is kept.
        if(player.guild != null && (spawn = MerchantItem.find(player.guild.iconId)) != null && spawn.image != null)
        {
            int k = -TextRenderer.mainFont.stringWidth(player.guild.name) / 2;
            g.drawImage(spawn.image, x + width / 2 + k, dx, 3);
            TextRenderer.mainFont.drawString(g, player.guild.name, x + width / 2 + 9, dx - 6, 2);
        }
        dx += 15;
        g.drawImage(Camera.barIcon, dy - 47 + 7, dx, 0);
        Camera.drawBar(g, (byte) 1, player.hp, player.maxHp, dy - 47 + 18, dx, 0, 9, 66, 0, false, 0, false);
        dx += 11;
        Camera.drawBar(g, (byte)2, player.mp, player.maxMp, dy - 47 + 18, dx, 0, 9, 66, 0, false, 0, false);
        dx += 9;
        // Experience is kept in tenths of a percent: 457 shows as "+ 45,7%".
        TextRenderer.levelFont.drawString(g, (new StringBuffer()).append("Lv.").append(player.level).append(" + ").append(player.expTenths / 10).append(",").append(player.expTenths % 10).append("%").toString(), dy - 47 + 18, dx, 0);
        dx += 10;
        g.setColor(0xff133213);
        g.fillRect(dy - 47 + 18, dx, 65, 2);
        // The fill scales the whole percent to 70 pixels: 457 gives 45 * 70 / 100 = 31.
        if(player.expTenths > 0)
        {
            int i1 = (player.expTenths / 10 * 70) / 100;
            g.setColor(0xff359f2e);
            g.fillRect(dy - 47 + 18, dx, i1, 2);
        }
        // Four white ticks 13 pixels apart divide the bar.
        for(int j1 = 1; j1 < 5; j1++)
        {
            g.setColor(0xffffffff);
            g.fillRect((dy - 47 + 18) + j1 * 13, dx, 1, 2);
        }

        for(int k1 = 0; k1 < Equipment.slotCount; k1++)
        {
            // Only slots 0 to 7 get a frame; slots 8 and 9 show just their item.
            if(k1 < 8)
                BaseHandler.drawSlotFrame(g, slotPositions[k1][0] - 1, slotPositions[k1][1] - 1, slotSize - 2, slotSize - 2, (byte)0, 3);
            ItemSlot item;
            if((item = (ItemSlot)player.equipment.get((new StringBuffer()).append(k1).toString())) != null)
            {
                item.drawIcon(g, slotPositions[k1][0] + slotSize / 2 - 1, slotPositions[k1][1] + slotSize / 2 - 1, slotSize - 3);
                item.drawOverlay(g, slotPositions[k1][0] + slotSize / 2 - 1, slotPositions[k1][1] + slotSize / 2 - 1, slotSize, 1);
            }
            // A double white outline marks the selected slot.
            if(selectedSlot == k1)
            {
                g.setColor(0xffffffff);
                g.drawRect(slotPositions[k1][0], slotPositions[k1][1], slotSize - 4, slotSize - 4);
                g.drawRect(slotPositions[k1][0] + 1, slotPositions[k1][1] + 1, slotSize - 6, slotSize - 6);
            }
        }

        dx += 50;
        player.drawFigure(g, x + width / 2, dx, 0, true);
        GameClient.resetGraphics(g);
        if(controls != null)
        {
            for(int i2 = 0; i2 < controls.size(); i2++)
            {
                Button button;
                (button = (Button)controls.elementAt(i2)).paint(g, button.x, button.y);
            }

        }
        super.paintSoftKeys(g);
        // The info box is painted after the soft keys so it stays on top.
        if(shown && preview != null)
            Panel2.drawItemInfo(g, preview, null, (byte)0, prevX, prevY, preview.infoWidth, preview.infoHeight, false);
    }

    public final void update()
    {
        // The box appears once ticks reaches ten with an unshown preview; ticks is not reset in
        // this class, so after the first wait later previews show on the next update.
        if(preview != null && !shown)
        {
            ticks++;
            if(ticks >= 10)
            {
                shown = true;
                ItemSlot item = preview;
                // The box is anchored at the horizontal centre and bottom edge of the selected
                // slot.
                int dx = slotPositions[selectedSlot][0] + slotSize / 2;
                int dy = slotPositions[selectedSlot][1] + slotSize;
                // place the info box below the selected slot and keep it on screen
                int boxWidth = 100;
                int boxHeight = 40;
                if(item != null)
                {
                    boxWidth = item.infoWidth;
                    boxHeight = item.infoHeight;
                }
                prevX = dx - boxWidth / 2;
                // Example: on a 240-wide screen a 100-wide box centred at 220 starts at 170,
                // passes 232 and is moved to 132.
                if(prevX + boxWidth > Config.screenWidth - 8)
                    prevX = Config.screenWidth - boxWidth - 8;
                if(prevX < 8)
                    prevX = 8;
                prevY = dy;
                if(prevY + boxHeight > Config.screenHeight - GameClient.softKeyHeight - 8)
                    prevY = Config.screenHeight - GameClient.softKeyHeight - boxHeight - 8;
                if(prevY < 8)
                    prevY = 8;
            }
        }
        super.update();
    }

    public final void handleInput()
    {
        boolean flag = false;
        // i keeps the previous slot so a blocked move can be undone.
        int i = selectedSlot;
        // The first direction key from no selection selects slot 0 and enters key mode; the same
        // key is then also applied below.
        if(selectedSlot == -1 && (GameClient.isKeyDown(0) || GameClient.isKeyDown(2) || GameClient.isKeyDown(1) || GameClient.isKeyDown(3)))
        {
            selectedSlot = 0;
            GameClient.enterKeyMode();
            flag = true;
        }
        // Keys 0 and 2 step one slot; keys 1 and 3 step a pair of slots and move only when the
        // result stays inside the slot range.
        if(GameClient.isKeyDown(0))
        {
            selectedSlot--;
            GameClient.clearKey(0);
            flag = true;
        } else
        if(GameClient.isKeyDown(2))
        {
            selectedSlot++;
            GameClient.clearKey(2);
            flag = true;
        } else
        if(GameClient.isKeyDown(1))
        {
            if(selectedSlot >= 2)
                selectedSlot -= 2;
            GameClient.clearKey(1);
            flag = true;
        } else
        if(GameClient.isKeyDown(3))
        {
            if(selectedSlot < Equipment.slotCount - 2)
                selectedSlot += 2;
            GameClient.clearKey(3);
            flag = true;
        }
        if(flag)
        {
            // slots 8 and 9 share a row: move to the other one when the target is empty
            if(selectedSlot == 8)
            {
                // When both 8 and 9 are empty the move is undone and handleInput returns before
                // the superclass sees the keys.
                if(player.equipment.get((new StringBuffer()).append(selectedSlot).toString()) == null)
                {
                    if(player.equipment.get("9") == null)
                    {
                        selectedSlot = i;
                        return;
                    }
                    selectedSlot = 9;
                }
            } else
            if(selectedSlot == 9 && player.equipment.get((new StringBuffer()).append(selectedSlot).toString()) == null)
            {
                if(player.equipment.get("8") == null)
                {
                    selectedSlot = i;
                    return;
                }
                selectedSlot = 8;
            }
            // Stepping past either end with keys 0 or 2 clears the selection and the preview.
            if(selectedSlot < 0 || selectedSlot >= Equipment.slotCount)
            {
                selectedSlot = -1;
                shown = false;
                preview = null;
            } else
            if(i != selectedSlot)
            {
                // The preview is reloaded and its delay restarted only when the slot really
                // changed.
                shown = false;
                preview = (ItemSlot)player.equipment.get((new StringBuffer()).append(selectedSlot).toString());
            }
        }
        super.handleInput();
    }

    public final void handleTouch()
    {
        if(controls != null)
        {
            for(int i = 0; i < controls.size(); i++)
            {
                Button button;
                (button = (Button)controls.elementAt(i)).handleTouch();
            }

        }
        // Slots are tested only while the touch is still pending; a hit clears it.
        if(GameClient.touchPending)
        {
            boolean flag = true;
            for(int j = 0; j < Equipment.slotCount; j++)
            {
                // Empty slots 8 and 9 of this menu's player have no frame, so they are skipped
                // and the remaining slots are still tested.
                if((j == 8 || j == 9) && player.equipment.get((new StringBuffer()).append(j).toString()) == null)
                {
                    continue;
                }
                // Hit boxes are shifted 2 pixels up and left of the slot position.
                if(!GameClient.isTouchInside(slotPositions[j][0] - 2, slotPositions[j][1] - 2, slotSize, slotSize))
                    continue;
                flag = false;
                if(j != selectedSlot)
                {
                    selectedSlot = j;
                    preview = (ItemSlot)player.equipment.get((new StringBuffer()).append(selectedSlot).toString());
                    shown = false;
                }
                GameClient.touchPending = false;
                break;
            }

            // A touch that hits no slot clears the selection and the preview.
            if(flag)
            {
                preview = null;
                shown = false;
                selectedSlot = -1;
            }
        }
        super.handleTouch();
    }
}
