/*
 * Shows one hero's profile in a dialog: name, guild badge, hp and mp bars, level and experience,
 * equipped items in a slot grid, and the avatar. Items are looked up in hero.equipment by the slot
 * index as a string. selectedSlot, hoverItem and tipVisible are shared by handleInput,
 * updateHover, tick and paint: choosing a slot loads hoverItem and hides the tooltip, and tick
 * shows it again after a hover delay, at a position kept on screen. When the static selectedItem
 * message was sent by this hero, an upgrade command is added that sends a reply for it and drops
 * it from the session's message list.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Fonts;
import game2.com.silvershield.onepiece.Screen;
import java.lang.StringBuffer;

public final class SkillPanel extends ChatScreen
{
    static
    {
        Static.regClass(43);
        cinitclone();
    }

    /**
     * The hero whose data the panel shows.
     */
    private Entity2 hero;

    /**
     * Width of the rounded title bar; the touch-mode close button is placed relative to it.
     */
    private int titleWidth = 120;

    /**
     * Counts ticks while a slot item is hovered and its tooltip is still hidden; at 10 the tooltip
     * appears.
     */
    private int hoverTicks;

    /**
     * One x, y pair per equipment slot, filled in the constructor and used for drawing, hit tests
     * and tooltip placement.
     */
    private int[][] slotPositions;
    private Item hoverItem;
    private int tipX;
    private int tipY;
    private boolean tipVisible = false;

    /**
     * Static, so it outlives the panel; it is cleared by the back and close commands and by
     * cinitclone.
     */
    public static Message selectedItem;
    private ActionButton upgradeButton;

    public static void cinitclone()
    {
        selectedItem = null;
    }

    public SkillPanel(Entity2 hero)
    {
        // With a null hero, construction stops here and leaves buttons, commands and layout unset.
        this.hero = hero;

        upgradeButton = null;

        if (hero == null)
        {
            return;
        }

        buttons.clear();

        backButton = new ActionButton(Strings.back, 1, this);
        backButton = BaseScreen.withOption(backButton, 2);

        if (selectedItem != null)
        {
            // The upgrade command is offered only when the pending message's sender name matches
            // this hero's name exactly.
            if (selectedItem.senderName.compareTo(this.hero.name) == 0)
            {
                upgradeButton = new ActionButton(Strings.upgrade, 2, this);
                upgradeButton = BaseScreen.withOption(upgradeButton, 0);
                upgradeButton = BaseScreen.withOption(upgradeButton, 1);
                rightCommand = upgradeButton;
            }
        }
        leftCommand = backButton;

        panelWidth = 160;
        panelHeight = 135;
        panelX = Screen.centerX - panelWidth / 2;
        panelY = Screen.centerY - panelHeight / 2;
        slotSize = 27;

        slotPositions = new int[Equipment.slotCount][];

        // With slotSize 27, the grid's vertical reference hy is panelY + 35, and the left column
        // starts at hx = panelX + 160 / 6 - 13 = panelX + 13.
        int hy = panelY + slotSize - 7;
        hy += 15;
        int hx = panelX + panelWidth / 6 - slotSize / 2;

        // Slots 8 and 9 sit in a shifted row between the regular two-column grid
        for (int i = 0; i < slotPositions.length; i++)
        {
            // Regular slots alternate between two columns 108 pixels apart ((160 / 3 << 1) + 2)
            // and step down 27 pixels every two slots.
            slotPositions[i] = new int[2];
            if (i == 8)
            {
                // Slots 8 and 9 both land at hy + 74, a quarter slot (27 / 4 = 6) below the row of
                // slots 6 and 7, and each is pulled 33 pixels (27 * 5 / 4) in from its column
                // toward the centre.
                slotPositions[i][0] = hx + i % 2 * ((panelWidth / 3 << 1) + 2) + slotSize * 5 / 4;
                slotPositions[i][1] = hy - slotSize / 2 + i / 2 * slotSize - slotSize + slotSize / 4;
            }
            else if (i == 9)
            {
                slotPositions[i][0] = hx + i % 2 * ((panelWidth / 3 << 1) + 2) - slotSize * 5 / 4;
                slotPositions[i][1] = hy - slotSize / 2 + i / 2 * slotSize - slotSize + slotSize / 4;
            }
            else
            {
                slotPositions[i][0] = hx + i % 2 * ((panelWidth / 3 << 1) + 2);
                slotPositions[i][1] = hy - slotSize / 2 + i / 2 * slotSize;
            }
        }

        // In touch mode no slot starts selected, and the back button sits at the right end of the
        // title bar as a close icon.
        if (Game.touchMode)
        {
            selectedSlot = -1;

            backButton.place(panelX + contentWidth / 2 + titleWidth / 2, panelY - 20 + 8, Panel.closeIcon, "");
            buttons.add(backButton);

            if (upgradeButton != null)
            {
                upgradeButton = BaseScreen.withOption(upgradeButton, 0);
                buttons.add(upgradeButton);
            }
        }
        else
        {
            // Without touch, the panel is 10 pixels taller, and the item in the current
            // selectedSlot is loaded as hoverItem with the tooltip hidden until tick shows it.
            panelHeight += 10;

            tipVisible = false;
            hoverItem = (Item) hero.equipment.get(String.valueOf(selectedSlot));
        }

        backCommand = backButton;
    }

    public final void handleCommand(int id, int index)
    {
        // Commands 0 and 1 clear the pending message and then fall through to super.handleCommand;
        // command 2 returns without calling it.
        switch (id)
        {
            case 0:
            selectedItem = null;
            break;

            case 1:
            Game.closeDialog();
            selectedItem = null;
            break;

            case 2:
            if (selectedItem != null)
            {
                // The reply carries the message id cut to a short. The same Message object,
                // matched by identity, is then removed from the session list; selectedItem itself
                // stays set.
                NetClient.getInstance().sendReply((byte) 1, (short) selectedItem.id);

                if (Game.session.messages != null)
                {
                    for (int i = 0; i < Game.session.messages.size(); i++)
                    {
                        Message msg;

                        if ((msg = (Message) Game.session.messages.get(i)) == selectedItem)
                        {
                            Game.session.messages.remove(msg);
                            break;
                        }
                    }
                }
            }
            return;
        }

        super.handleCommand(id, index);
    }

    public final void paint(Canvas g)
    {
        Game.resetClip(g);

        int cy = panelY + 4;
        int cx = panelX + panelWidth / 2;

        // The window frame is sized from contentWidth and reaches 32 pixels above panelY to
        // enclose the title strip.
        drawWindow(g, panelX - 5, panelY - 32, contentWidth + 10, panelHeight + 44, contentWidth + 10);

        // Title
        g.setColor(-805042);
        g.fillRoundRect(panelX + panelWidth / 2 - titleWidth / 2, panelY - 20, titleWidth, 16, 4, 4);
        BaseScreen.drawTitle(g, hero.name, panelX + contentWidth / 2, panelY - 18, 2, 6, 5);

        // Everything below the title is clipped to the content area until the clip is reset before
        // the buttons.
        g.setClip(Screen.centerX - contentWidth / 2, panelY, contentWidth, panelHeight);

        cy += 4;

        Frame frame;

        // The guild badge is drawn only when the hero has a guild whose icon frame and image are
        // available; the image is shifted left by half the width of the guild name.
        if (hero.guild != null && (frame = SkillItem.getFrame(hero.guild.iconId)) != null)
        {
            if (frame.image != null)
            {
                int width = -Fonts.nameFont.stringWidth(hero.guild.name) / 2;

                g.drawImage(frame.image, panelX + panelWidth / 2 + width, cy, 3);
                Fonts.nameFont.drawString(g, hero.guild.name, panelX + panelWidth / 2 + 9, cy - 6, 2);
            }
        }

        cy += 15;

        // The bars and the level line start 47 pixels left of the panel centre; each bar is 66
        // pixels wide and sits beside the bar icon.
        cx -= 47;
        g.drawImage(Camera.barIcon, cx + 7, cy, 0);
        Camera.drawBar(g, (byte) 1, hero.hp, hero.maxHp, cx + 18, cy, 0, 9, 66, 0, false, 0, false);

        cy += 11;

        Camera.drawBar(g, (byte) 2, hero.mp, hero.maxMp, cx + 18, cy, 0, 9, 66, 0, false, 0, false);

        cy += 9;

        // expRate is in tenths of a percent: for level 12 with expRate 457, this prints "Lv.12 +
        // 45,7%", with a comma before the tenths digit.
        Fonts.infoFont.drawString(g, new StringBuffer().append("Lv.").append(hero.level).append(" + ").append(hero.expRate / 10).append(",").append(hero.expRate % 10).append("%").toString(), cx + 18, cy, 0);
        cy += 10;

        g.setColor(-15519213);
        g.fillRect(cx + 18, cy, 65, 2);

        // The fill uses the whole percent scaled by 70/100: expRate 457 gives 45 * 70 / 100 = 31
        // pixels of the 65 pixel track.
        if (hero.expRate > 0)
        {
            int rate = hero.expRate / 10 * 70 / 100;
            g.setColor(-13263058);
            g.fillRect(cx + 18, cy, rate, 2);
        }

        // Four white marks at 13 pixel steps split the 65 pixel track into five parts.
        for (int i = 1; i < 5; i++)
        {
            g.setColor(-1);
            g.fillRect(cx + 18 + i * 13, cy, 1, 2);
        }

        for (int i = 0; i < Equipment.slotCount; i++)
        {
            // Only the first eight slots get a slot box; slots 8 and 9 show just their item, if
            // any.
            if (i < 8)
            {
                BaseScreen.drawSlotBox(g, slotPositions[i][0] - 1, slotPositions[i][1] - 1,
                             slotSize - 2, slotSize - 2, (byte) 0, 3);
            }

            Item item;

            if ((item = (Item) hero.equipment.get(String.valueOf(i))) != null)
            {
                item.paintBackground(g, slotPositions[i][0] + slotSize / 2 - 1,
                        slotPositions[i][1] + slotSize / 2 - 1, slotSize - 3);
                item.paintIcon(g, slotPositions[i][0] + slotSize / 2 - 1,
                       slotPositions[i][1] + slotSize / 2 - 1, slotSize, 1);
            }


            // The selected slot gets a two-pixel white outline made of two nested rectangles.
            if (selectedSlot == i)
            {
                g.setColor(-1);
                g.drawRect(slotPositions[i][0], slotPositions[i][1], slotSize - 4, slotSize - 4);

                g.drawRect(slotPositions[i][0] + 1,
                    slotPositions[i][1] + 1, slotSize - 6, slotSize - 6);
            }
        }

        cy += 50;

        hero.paintAvatar(g, panelX + panelWidth / 2, cy, 0, true);


        Game.resetClip(g);

        if (buttons != null)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                ActionButton button =
                    (ActionButton) buttons.get(i);
                button.paint(g, button.x, button.y);
            }
        }


        super.paintCommands(g);

        // The tooltip is drawn last so it lies over the buttons and commands.
        if (tipVisible && hoverItem != null)
        {
            Panel.drawItemTooltip(g, hoverItem, null, (byte) 0, tipX, tipY,
                              hoverItem.tooltipWidth, hoverItem.tooltipHeight, false);
        }
    }

    public final void tick()
    {
        // The tooltip is held back until hoverItem has been set for 10 counted ticks while the
        // tooltip is hidden; this check runs before super.tick.
        if ((hoverItem != null) && (!tipVisible))
        {
            hoverTicks++;

            if (hoverTicks >= 10)
            {
                tipVisible = true;
                Item item = hoverItem;
                // The tooltip is anchored below the horizontal centre of the selected slot.
                int x = slotPositions[selectedSlot][0] + slotSize / 2;
                int y = slotPositions[selectedSlot][1] + slotSize;
                SkillPanel panel = this;
                int width = 100;
                int height = 40;
                if (item != null) {
                    width = item.tooltipWidth;
                    height = item.tooltipHeight;
                }

                // Keep the tooltip inside the screen
                panel.tipX = x - width / 2;
                // Example on a 320 pixel wide screen: width 100 at x 300 gives tipX 250, which
                // overruns 312, so it becomes 320 - 100 - 8 = 212. The y position is clamped the
                // same way and stays clear of the softkey bar at the bottom.
                if (panel.tipX + width > Screen.width - 8) {
                    panel.tipX = Screen.width - width - 8;
                }
                if (panel.tipX < 8) {
                    panel.tipX = 8;
                }
                panel.tipY = y;
                if (panel.tipY + height > Screen.height - Game.softkeyBarHeight - 8) {
                    panel.tipY = Screen.height - Game.softkeyBarHeight - height - 8;
                }
                if (panel.tipY < 8) {
                    panel.tipY = 8;
                }
            }
        }

        super.tick();
    }

    public final void handleInput()
    {
        boolean moved = false;
        int oldSlot = selectedSlot;

        // With no slot selected, the first direction key only selects slot 0; all keys are
        // released so that press does not also move the selection in the checks below.
        if ((selectedSlot == -1) && ((Game.isKeyPressed(0)) || (Game.isKeyPressed(2)) || (Game.isKeyPressed(1)) || (Game.isKeyPressed(3))))
        {
            selectedSlot = 0;
            Game.releaseAllKeys();
            moved = true;
        }

        // Keys 0 and 2 step one slot back or forward and can leave the valid range; keys 1 and 3
        // move a whole row and are guarded so they stay in range.
        if (Game.isKeyPressed(0)) {
            selectedSlot -= 1;
            Game.releaseKey(0);
            moved = true;
        }
        else if (Game.isKeyPressed(2)) {
            selectedSlot += 1;
            Game.releaseKey(2);
            moved = true;
        }
        else if (Game.isKeyPressed(1)) {
            if (selectedSlot >= 2) {
                selectedSlot -= 2;
            }
            Game.releaseKey(1);
            moved = true;
        }
        else if (Game.isKeyPressed(3)) {
            if (selectedSlot < Equipment.slotCount - 2) {
                selectedSlot += 2;
            }
            Game.releaseKey(3);
            moved = true;
        }

        if (moved == true) {
            // Slots 8 and 9 share a row; skip to the other one when one is empty
            Item item;
            if (selectedSlot == 8) {
                if ((item = (Item) hero.equipment.get(String.valueOf(selectedSlot))) == null) {
                    Item item2;
                    if ((item2 = (Item) hero.equipment.get("9")) == null) {
                        // If slots 8 and 9 are both empty, the move is undone and the method
                        // returns before super.handleInput.
                        selectedSlot = oldSlot; return;
                    }
                    selectedSlot = 9;
                }
            } else if (selectedSlot == 9) {
                Item item3;
                if ((item3 = (Item) hero.equipment.get(String.valueOf(selectedSlot))) == null) {
                    Item item4;
                    if ((item4 = (Item) hero.equipment.get("8")) == null) {
                        selectedSlot = oldSlot; return;
                    }
                    selectedSlot = 8;
                }
            }

            // Stepping past either end, for example key 0 on slot 0, deselects and hides the
            // tooltip.
            if ((selectedSlot < 0) || (selectedSlot >= Equipment.slotCount)) {
                selectedSlot = -1;

                tipVisible = false;
                hoverItem = null;
            }
            else if (oldSlot != selectedSlot)
            {
                // A newly chosen slot loads its item, possibly null, and hides the tooltip until
                // tick shows it again.
                tipVisible = false;
                hoverItem = (Item) hero.equipment.get(String.valueOf(selectedSlot));
            }

        }

        super.handleInput();
    }

    public final void updateHover()
    {
        if (buttons != null)
        {
            for (int i = 0; i < buttons.size(); i++)
            {
                ActionButton button =
                    (ActionButton) buttons.get(i);
                button.handlePointer();
            }
        }

        // A press selects the first slot whose square contains the pointer, then clears
        // pointerPressed so the press counts as handled.
        if (Game.pointerPressed)
        {
            boolean none = true;

            for (int i = 0; i < Equipment.slotCount; i++)
            {
                Item item;

                // If slot 8 or 9 is empty, that slot is skipped and the scan goes on to the
                // remaining slots.
                if ((i == 8) || (i == 9))
                {
                    // Emptiness is checked on this.hero, like everything else in this class.
                    if ((item = (Item) hero.equipment.get(String.valueOf(i))) == null)
                    {
                        continue;
                    }
                }

                // The hit square is slotSize wide and starts 2 pixels up and to the left of the
                // slot position.
                if (!Game.isPointerInside(slotPositions[i][0] - 2, slotPositions[i][1] - 2,
                            slotSize, slotSize))
                {
                    continue;
                }

                none = false;

                if (i != selectedSlot)
                {
                    selectedSlot = i;
                    hoverItem = (Item) hero.equipment.get(String.valueOf(selectedSlot));

                    tipVisible = false;
                }

                Game.pointerPressed = false;
                break;
            }

            // A press that hits no slot clears the selection and the tooltip.
            if (none) {
                hoverItem = null;

                tipVisible = false;
                selectedSlot = -1;
            }
        }

        super.updateHover();
    }
}
