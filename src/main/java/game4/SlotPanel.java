/*
 * Shows one Actor's profile: portrait, HP and MP bars, level and experience, a grid of equipment
 * slots and the actor figure, with a tooltip for the item in the selected slot. The constructor
 * lays out slot positions and buttons. handleInput and checkTouch move selectedIndex across slots
 * and keep hoverItem matching it; tick counts frames until it places the tooltip and sets
 * popupShown. When the static activeTarget's name matches the owner's, a remove button sends a
 * mail action and drops that entry from Game.mailbox.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.Screen;

public final class SlotPanel extends ChatScreen {
    private Actor owner;
    private int panelWidth = 120;
    /**
     * Counted up in tick while a hover item waits to be shown; at 10 the tooltip opens.
     */
    private int popupTimer;
    /**
     * Top-left x and y of each equipment slot, indexed like the decimal-string keys of the owner's
     * slots map.
     */
    private int[][] slotPositions;
    /**
     * Item in the selected slot, shown in the tooltip.
     */
    private Item hoverItem;
    private int popupX;
    private int popupY;
    private boolean popupShown = false;
    /**
     * Mailbox entry the remove button acts on; actions 0 and 1 clear it.
     */
    public static MessageBox activeTarget = null;
    private Button closeButton;

    public SlotPanel(Actor owner) {
        this.closeButton = null;
        this.owner = owner;

        // With no owner, nothing is laid out and the fields keep their defaults.
        if (owner == null) {
            return;
        }

        this.widgets.clear();
        this.confirmButton = new Button(Strings.backLabel, 1, this);
        this.confirmButton = BaseScreen.anchorButton(this.confirmButton, 2);

        // Remove is offered only when the target's name equals the owner's display name.
        if (activeTarget != null && activeTarget.name.compareTo(this.owner.displayName) == 0) {
            this.closeButton = new Button(Strings.removeLabel, 2, this);
            this.closeButton = BaseScreen.anchorButton(this.closeButton, 0);
            this.closeButton = BaseScreen.anchorButton(this.closeButton, 1);
            this.altButton = this.closeButton;
        }

        this.defaultButton = this.confirmButton;
        this.boxWidth = 160;
        this.boxHeight = 135;
        this.boxX = Screen.centerX - this.boxWidth / 2;
        this.boxY = Screen.centerY - this.boxHeight / 2;
        this.slotSize = 27;
        this.slotPositions = new int[EquipSlots.count][];

        // Two columns: even slots go left, odd slots right, and each pair shares a row slotSize
        // high. With boxWidth 160 and slotSize 27, colX = boxX + 26 - 13 = boxX + 13, the right
        // column is 53 * 2 + 2 = 108 further right, and row 0 starts at boxY + 35 - 13 = boxY +
        // 22.
        int rowY = this.boxY + this.slotSize - 7 + 15;
        int colX = this.boxX + this.boxWidth / 6 - this.slotSize / 2;

        for (int i = 0; i < this.slotPositions.length; ++i) {
            this.slotPositions[i] = new int[2];
            // slots 8 and 9 are pulled toward the centre and partly up
            if (i == 8) {
                // Slot 8 is the left column moved right by 27 * 5 / 4 = 33. Its y is boxY + 22 + 4
                // * 27 - 27 + 6 = boxY + 109; slot 9 gets the same y, moved left from the right
                // column.
                this.slotPositions[i][0] = colX + i % 2 * ((this.boxWidth / 3 << 1) + 2) + this.slotSize * 5 / 4;
                this.slotPositions[i][1] = rowY - this.slotSize / 2 + i / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
            } else if (i == 9) {
                this.slotPositions[i][0] = colX + i % 2 * ((this.boxWidth / 3 << 1) + 2) - this.slotSize * 5 / 4;
                this.slotPositions[i][1] = rowY - this.slotSize / 2 + i / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
            } else {
                this.slotPositions[i][0] = colX + i % 2 * ((this.boxWidth / 3 << 1) + 2);
                this.slotPositions[i][1] = rowY - this.slotSize / 2 + i / 2 * this.slotSize;
            }
        }

        // Compact layout starts with no slot selected and adds the buttons as widgets. Otherwise
        // the box grows by 10 and hoverItem is read from the slot at the current selectedIndex.
        if (Game.compactLayout) {
            this.selectedIndex = -1;
            this.confirmButton.setup(this.boxX + this.menuWidth / 2 + this.panelWidth / 2, this.boxY - 20 + 8, Ability.buttonImage, "");
            this.widgets.add(this.confirmButton);
            if (this.closeButton != null) {
                this.closeButton = BaseScreen.anchorButton(this.closeButton, 0);
                this.widgets.add(this.closeButton);
            }
        } else {
            this.boxHeight += 10;
            this.popupShown = false;
            this.hoverItem = (Item) owner.slots.get(new StringBuffer().append(this.selectedIndex).toString());
        }

        this.initialFocus = this.confirmButton;
    }

    public final void onAction(int action, int arg) {
        // Actions 0 and 1 clear activeTarget and go on to super, and 1 also closes the panel.
        // Action 2 always returns without calling super.
        switch (action) {
            case 0:
                activeTarget = null;
                break;
            case 1:
                Game.closePanel();
                activeTarget = null;
                break;
            case 2:
                if (activeTarget != null) {
                    // After sending the target id, the entry that is the same object as
                    // activeTarget is removed from the mailbox list, stopping at the first match.
                    Requests.get().sendMailAction((byte) 1, (short) activeTarget.id);
                    if (Game.mailbox.entries != null) {
                        for (int i = 0; i < Game.mailbox.entries.size(); ++i) {
                            MessageBox entry;
                            if ((entry = (MessageBox) Game.mailbox.entries.get(i)) == activeTarget) {
                                Game.mailbox.entries.remove(entry);
                                return;
                            }
                        }
                        return;
                    }
                }
                return;
            default:
                break;
        }
        super.onAction(action, arg);
    }

    public final void drawContents(Canvas canvas) {
        Game.resetClip(canvas);
        int rowY = this.boxY + 4;
        int midX = this.boxX + this.boxWidth / 2;

        // The frame is sized from menuWidth, a base-class field, not from boxWidth.
        this.drawBox(canvas, this.boxX - 5, this.boxY - 32, this.menuWidth + 10, this.boxHeight + 44, this.menuWidth + 10);
        canvas.setColor(-805042);
        canvas.fillRoundRect(this.boxX + this.boxWidth / 2 - this.panelWidth / 2, this.boxY - 20, this.panelWidth, 16, 4, 4);
        BaseScreen.drawOutlinedText(canvas, this.owner.displayName, this.boxX + this.menuWidth / 2, this.boxY - 18, 2, 6, 5);
        // Everything up to the buttons is clipped to the box body.
        canvas.setClip(Screen.centerX - this.menuWidth / 2, this.boxY, this.menuWidth, this.boxHeight);

        rowY += 4;
        SpriteRef portraitSprite;
        // The portrait is drawn only when both the sprite and its image exist.
        if (this.owner.portrait != null && (portraitSprite = Potion.lookupSprite(this.owner.portrait.portraitId)) != null && portraitSprite.image != null) {
            int offset = -Defaults.font.width(this.owner.portrait.caption) / 2;
            canvas.drawImage(portraitSprite.image, this.boxX + this.boxWidth / 2 + offset, rowY, 3);
            Defaults.font.drawText(canvas, this.owner.portrait.caption, this.boxX + this.boxWidth / 2 + 9, rowY - 6, 2);
        }

        rowY += 15;
        canvas.drawImage(Camera.barIcon, midX - 47 + 7, rowY, 0);
        Camera.drawBar(canvas, (byte) 1, this.owner.hp, this.owner.maxHp, midX - 47 + 18, rowY, 0, 9, 66, 0, false, 0, false);
        rowY += 11;
        Camera.drawBar(canvas, (byte) 2, this.owner.mp, this.owner.maxMp, midX - 47 + 18, rowY, 0, 9, 66, 0, false, 0, false);
        rowY += 9;
        // exp counts tenths of a percent: 473 prints as 47,3%.
        Defaults.labelFont.drawText(canvas, new StringBuffer("Lv.").append(this.owner.level).append(" + ").append(this.owner.exp / 10).append(",").append(this.owner.exp % 10).append("%").toString(), midX - 47 + 18, rowY, 0);
        rowY += 10;
        canvas.setColor(-15519213);
        canvas.fillRect(midX - 47 + 18, rowY, 65, 2);
        if (this.owner.exp > 0) {
            // Fill width scales the whole percent to 70 pixels: 473 gives 47 * 70 / 100 = 32,
            // drawn over the 65-pixel track.
            int filled = this.owner.exp / 10 * 70 / 100;
            canvas.setColor(-13263058);
            canvas.fillRect(midX - 47 + 18, rowY, filled, 2);
        }

        // Four white dividers, 13 pixels apart, split the track into five parts.
        for (int tick = 1; tick < 5; ++tick) {
            canvas.setColor(-1);
            canvas.fillRect(midX - 47 + 18 + tick * 13, rowY, 1, 2);
        }

        for (int i = 0; i < EquipSlots.count; ++i) {
            // Only slots 0 to 7 get a frame; 8 and 9 show just their item when one is present.
            if (i < 8) {
                BaseScreen.drawSlotFrame(canvas, this.slotPositions[i][0] - 1, this.slotPositions[i][1] - 1, this.slotSize - 2, this.slotSize - 2, (byte) 0, 3);
            }

            Item slotItem;
            if ((slotItem = (Item) this.owner.slots.get(new StringBuffer().append(i).toString())) != null) {
                slotItem.drawBackdrop(canvas, this.slotPositions[i][0] + this.slotSize / 2 - 1, this.slotPositions[i][1] + this.slotSize / 2 - 1, this.slotSize - 3);
                slotItem.drawIcon(canvas, this.slotPositions[i][0] + this.slotSize / 2 - 1, this.slotPositions[i][1] + this.slotSize / 2 - 1, this.slotSize, 1);
            }

            // The selection is a two-pixel white outline inside the slot.
            if (this.selectedIndex == i) {
                canvas.setColor(-1);
                canvas.drawRect(this.slotPositions[i][0], this.slotPositions[i][1], this.slotSize - 4, this.slotSize - 4);
                canvas.drawRect(this.slotPositions[i][0] + 1, this.slotPositions[i][1] + 1, this.slotSize - 6, this.slotSize - 6);
            }
        }

        rowY += 50;
        this.owner.draw(canvas, this.boxX + this.boxWidth / 2, rowY, 0, true);
        Game.resetClip(canvas);
        Button button;
        if (this.widgets != null) {
            for (int iw = 0; iw < this.widgets.size(); ++iw) {
                button = (Button) this.widgets.get(iw);
                button.draw(canvas, button.x, button.y);
            }
        }

        // Base children are drawn before the tooltip so the tooltip stays on top.
        super.drawChildren(canvas);
        if (this.popupShown && this.hoverItem != null) {
            Ability.drawTooltip(canvas, this.hoverItem, null, (byte) 0, this.popupX, this.popupY, this.hoverItem.tooltipWidth, this.hoverItem.tooltipHeight, false);
        }
    }

    public final void tick() {
        // After 10 ticks on an unshown hover item, the tooltip goes below the selected slot and is
        // centred on it. It is then pushed inside an 8-pixel screen border, with Game.margin also
        // kept free at the bottom. E.g. width 100 at slot x 10 gives 10 + 13 - 50 = -27, raised to
        // 8.
        if (this.hoverItem != null && !this.popupShown) {
            ++this.popupTimer;
            if (this.popupTimer >= 10) {
                this.popupShown = true;
                this.popupX = this.slotPositions[this.selectedIndex][0] + this.slotSize / 2 - (this.hoverItem != null ? this.hoverItem.tooltipWidth : 100) / 2;
                if (this.popupX + (this.hoverItem != null ? this.hoverItem.tooltipWidth : 100) > Screen.width - 8) {
                    this.popupX = Screen.width - (this.hoverItem != null ? this.hoverItem.tooltipWidth : 100) - 8;
                }
                if (this.popupX < 8) {
                    this.popupX = 8;
                }
                this.popupY = this.slotPositions[this.selectedIndex][1] + this.slotSize;
                if (this.popupY + (this.hoverItem != null ? this.hoverItem.tooltipHeight : 40) > Screen.height - Game.margin - 8) {
                    this.popupY = Screen.height - Game.margin - (this.hoverItem != null ? this.hoverItem.tooltipHeight : 40) - 8;
                }
                if (this.popupY < 8) {
                    this.popupY = 8;
                }
            }
        }
        super.tick();
    }

    public final void handleInput() {
        int previous = this.selectedIndex;
        boolean changed = false;

        // From no selection, any arrow first selects slot 0, and the same key then moves on in
        // this call: key 2 ends on slot 1.
        if (this.selectedIndex == -1 && (Game.isPressed(0) || Game.isPressed(2) || Game.isPressed(1) || Game.isPressed(3))) {
            this.selectedIndex = 0;
            Game.activateCursor();
            changed = true;
        }

        if (Game.isPressed(0)) {
            --this.selectedIndex;
            Game.consumeKey(0);
            changed = true;
        } else if (Game.isPressed(2)) {
            ++this.selectedIndex;
            Game.consumeKey(2);
            changed = true;
        } else if (Game.isPressed(1)) {
            // Up and down move by one row of two slots only when that row exists. Left and right
            // move by one and may leave the range, which is handled below.
            if (this.selectedIndex >= 2) {
                this.selectedIndex -= 2;
            }
            Game.consumeKey(1);
            changed = true;
        } else if (Game.isPressed(3)) {
            if (this.selectedIndex < EquipSlots.count - 2) {
                this.selectedIndex += 2;
            }
            Game.consumeKey(3);
            changed = true;
        }

        if (changed) {
            // slots 8 and 9 may be empty: jump to the other one, or stay put if both are
            Object slotItem;
            if (this.selectedIndex == 8) {
                if ((slotItem = this.owner.slots.get(new StringBuffer().append(this.selectedIndex).toString())) == null) {
                    if ((slotItem = this.owner.slots.get("9")) == null) {
                        this.selectedIndex = previous;
                        return;
                    }
                    this.selectedIndex = 9;
                }
            } else if (this.selectedIndex == 9 && (slotItem = this.owner.slots.get(new StringBuffer().append(this.selectedIndex).toString())) == null) {
                if ((slotItem = this.owner.slots.get("8")) == null) {
                    this.selectedIndex = previous;
                    return;
                }
                this.selectedIndex = 8;
            }

            // An index outside the slots clears the selection and tooltip; a changed index hides
            // the popup and reloads hoverItem.
            if (this.selectedIndex >= 0 && this.selectedIndex < EquipSlots.count) {
                if (previous != this.selectedIndex) {
                    this.popupShown = false;
                    this.hoverItem = (Item) this.owner.slots.get(new StringBuffer().append(this.selectedIndex).toString());
                }
            } else {
                this.selectedIndex = -1;
                this.popupShown = false;
                this.hoverItem = null;
            }
        }
        super.handleInput();
    }

    public final void checkTouch() {
        Button button;
        if (this.widgets != null) {
            for (int iw = 0; iw < this.widgets.size(); ++iw) {
                button = (Button) this.widgets.get(iw);
                button.checkTouch();
            }
        }

        boolean missed = true;
        Object slotItem;
        // Only a pending tap is tested. A tap on the already selected slot keeps its tooltip
        // state; a tap on no slot clears everything.
        if (Game.tapPending) {
            for (int i = 0; i < EquipSlots.count; ++i) {
                // The scan skips an empty slot 8 or 9 of the owner.
                if ((i == 8 || i == 9) && (slotItem = this.owner.slots.get(new StringBuffer().append(i).toString())) == null) {
                    continue;
                }
                // The hit box is a slotSize square starting two pixels above and left of the slot
                // position.
                if (Game.isTouchInside(this.slotPositions[i][0] - 2, this.slotPositions[i][1] - 2, this.slotSize, this.slotSize)) {
                    missed = false;
                    if (i != this.selectedIndex) {
                        this.selectedIndex = i;
                        this.hoverItem = (Item) this.owner.slots.get(new StringBuffer().append(this.selectedIndex).toString());
                        this.popupShown = false;
                    }
                    Game.tapPending = false;
                    break;
                }
            }
            if (missed) {
                this.hoverItem = null;
                this.popupShown = false;
                this.selectedIndex = -1;
            }
        }
        super.checkTouch();
    }

    static {
        Static.regClass(43);
        cinitclone();
    }

    public static void cinitclone() {
        // Resets the shared target to null.
        SlotPanel.activeTarget = null;
    }
}
