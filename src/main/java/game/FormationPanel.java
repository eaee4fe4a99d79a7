/*
 * Shows one actor's figure, weapon icon, HP, MP, level and experience, and a grid of slots filled
 * from its inventory, which is keyed by slot number as a string. The constructor lays out the slot
 * rectangles once. paint, tick, handleKeys and handlePointer share selectedSlot, selectedUnit and
 * tipShown: input changes the selection, tick raises the tooltip after a delay, and paint draws
 * it. When the static selectedItem message was sent by this actor, a confirm button is added whose
 * action replies to that message and drops it from the inbox.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.Drawing;
import game.com.silvershield.onepiece.Frame;

public final class FormationPanel extends Screen {
   private Actor player;
   private int panelWidth = 120;
   /**
    * Counts ticks while a unit is selected and its tooltip is hidden; the tooltip appears at 10.
    * Nothing here sets it back, so once it reaches 10, later selections show their tip on the next
    * tick.
    */
   private int ticks;
   /**
    * Top-left corner of each slot, x then y, filled by the constructor and read by paint, tick and
    * handlePointer.
    */
   private int[][] slotPositions;
   private Item selectedUnit;
   private int tipX;
   private int tipY;
   private boolean tipShown = false;
   /**
    * Message shared across panel instances; it is cleared by actions 0 and 1 and by cinitclone.
    */
   public static MessageBox selectedItem;
   private Button actionButton;


   public FormationPanel(Actor player) {
      this.player = player;
      this.actionButton = null;
      // With no actor the constructor stops before any button or layout setup.
      if(player == null) {
         return;
      }

      this.buttons.clear();
      this.closeButton = new Button(Text.close, 1, this);
      this.closeButton = BaseModule.styleButton(this.closeButton, 2);
      // The confirm button appears only when the pending message's sender name matches the actor's
      // name exactly.
      if(selectedItem != null && selectedItem.senderName.compareTo(this.player.name) == 0) {
         this.actionButton = new Button(Text.confirm, 2, this);
         this.actionButton = BaseModule.styleButton(this.actionButton, 0);
         this.actionButton = BaseModule.styleButton(this.actionButton, 1);
         this.secondButton = this.actionButton;
      }

      this.firstButton = this.closeButton;
      this.boxWidth = 160;
      this.boxHeight = 135;
      this.boxX = Frame.centerX - this.boxWidth / 2;
      this.boxY = Frame.centerY - this.boxHeight / 2;
      this.slotSize = 27;
      this.slotPositions = new int[SlotLayout.count][];
      // With slotSize 27, top is boxY + 35 and left is boxX + 13; odd slots sit (160 / 3 * 2) + 2
      // = 108 pixels right of even ones.
      int top = this.boxY + this.slotSize - 7 + 15;
      int left = this.boxX + this.boxWidth / 6 - this.slotSize / 2;

      for(int slot = 0; slot < this.slotPositions.length; ++slot) {
         this.slotPositions[slot] = new int[2];
         // slots 8 and 9 sit one row higher and are pulled towards the middle
         if(slot == 8) {
            this.slotPositions[slot][0] = left + slot % 2 * ((this.boxWidth / 3 << 1) + 2) + this.slotSize * 5 / 4;
            this.slotPositions[slot][1] = top - this.slotSize / 2 + slot / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
         } else if(slot == 9) {
            this.slotPositions[slot][0] = left + slot % 2 * ((this.boxWidth / 3 << 1) + 2) - this.slotSize * 5 / 4;
            this.slotPositions[slot][1] = top - this.slotSize / 2 + slot / 2 * this.slotSize - this.slotSize + this.slotSize / 4;
         } else {
            this.slotPositions[slot][0] = left + slot % 2 * ((this.boxWidth / 3 << 1) + 2);
            this.slotPositions[slot][1] = top - this.slotSize / 2 + slot / 2 * this.slotSize;
         }
      }

      // Touch mode starts with no slot selected and puts the close button as an icon above the
      // box. Key mode adds 10 pixels of height and loads the unit held in the current
      // selectedSlot.
      if(Game.touchMode) {
         this.selectedSlot = -1;
         this.closeButton.place(this.boxX + this.frameWidth / 2 + this.panelWidth / 2, this.boxY - 20 + 8, Ability.closeIcon, "");
         this.buttons.add(this.closeButton);
         if(this.actionButton != null) {
            this.actionButton = BaseModule.styleButton(this.actionButton, 0);
            this.buttons.add(this.actionButton);
         }
      } else {
         this.boxHeight += 10;
         this.tipShown = false;
         this.selectedUnit = (Item)player.inventory.get(this.selectedSlot + "");
      }

      this.leftButton = this.closeButton;
   }

   public final void onAction(int action, int arg) {
      switch(action) {
      // Actions 0 and 1 clear the shared message and then reach the base handler; action 1 closes
      // the dialog first.
      case 0:
         selectedItem = null;
         break;
      case 1:
         Game.closeDialog();
         selectedItem = null;
         break;
      // Confirm sends reply code 1 with the message id and removes that exact message object from
      // the inbox. It then returns without calling the base handler, even when no inbox entry
      // matched.
      case 2:
         if(selectedItem != null) {
            EffectManager.getInstance().sendReply((byte)1, (short)selectedItem.id);
            if(Game.state.inbox != null) {
               for(int index = 0; index < Game.state.inbox.size(); ++index) {
                  MessageBox message;
                  if((message = (MessageBox)Game.state.inbox.get(index)) == selectedItem) {
                     Game.state.inbox.remove(message);
                     return;
                  }
               }
            }
         }
         return;
      default:
         break;
      }

      super.onAction(action, arg);
   }

   public final void paint(Canvas g) {
      Game.resetGraphics(g);
      int y = this.boxY + 4;
      int centerX = this.boxX + this.boxWidth / 2;
      // The backing panel reaches 32 pixels above the box for the name banner and 12 pixels below
      // it.
      this.paintPanel(g, this.boxX - 5, this.boxY - 32, this.frameWidth + 10, this.boxHeight + 44, this.frameWidth + 10);
      g.setColor(-805042);
      g.fillRoundRect(this.boxX + this.boxWidth / 2 - this.panelWidth / 2, this.boxY - 20, this.panelWidth, 16, 4, 4);
      BaseModule.drawOutlinedText(g, this.player.name, this.boxX + this.frameWidth / 2, this.boxY - 18, 2, 6, 5);
      // Everything after the banner is clipped to the box height and to frameWidth around
      // Frame.centerX.
      g.setClip(Frame.centerX - this.frameWidth / 2, this.boxY, this.frameWidth, this.boxHeight);
      y += 4;
      if(this.player.weapon != null) {
         Picture picture;
         if((picture = Catalog.find(this.player.weapon.id)) != null && picture.image != null) {
            // The icon moves left by half the width of the number drawn beside it at +9.
            int offset = -Drawing.smallFont.numberWidth(this.player.weapon.iconId) / 2;
            g.drawImage(picture.image, this.boxX + this.boxWidth / 2 + offset, y, 3);
            Drawing.smallFont.drawNumber(g, this.player.weapon.iconId, this.boxX + this.boxWidth / 2 + 9, y - 6, 2);
         }
      }

      y += 15;
      g.drawImage(Hud.barIcon, centerX - 47 + 7, y, 0);
      Hud.drawBar(g, (byte)1, this.player.hp, this.player.maxHp, centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false);
      y += 11;
      Hud.drawBar(g, (byte)2, this.player.mp, this.player.maxMp, centerX - 47 + 18, y, 0, 9, 66, 0, false, 0, false);
      y += 9;
      // exp is kept in tenths of a percent, so 456 prints as 45,6%.
      Drawing.labelFont.drawString(g, "Lv." + this.player.level + " + " + (this.player.exp / 10) + "," + this.player.exp % 10 + "%", centerX - 47 + 18, y, 0);
      y += 10;
      g.setColor(-15519213);
      g.fillRect(centerX - 47 + 18, y, 65, 2);
      int index;
      if(this.player.exp > 0) {
         // The fill is the whole percent scaled by 0.7: exp 456 gives 45 * 70 / 100 = 31 pixels on
         // the 65-pixel track.
         index = this.player.exp / 10 * 70 / 100;
         g.setColor(-13263058);
         g.fillRect(centerX - 47 + 18, y, index, 2);
      }

      // Four 1-pixel white marks split the track every 13 pixels, at 13, 26, 39 and 52.
      for(index = 1; index < 5; ++index) {
         g.setColor(-1);
         g.fillRect(centerX - 47 + 18 + index * 13, y, 1, 2);
      }

      for(index = 0; index < SlotLayout.count; ++index) {
         Item unit;
         // Only slots 0 to 7 get an empty frame; slots 8 and 9 show only when the inventory holds
         // a unit there.
         if(index < 8) {
            BaseModule.drawSlotFrame(g, this.slotPositions[index][0] - 1, this.slotPositions[index][1] - 1, this.slotSize - 2, this.slotSize - 2, (byte)0, 3);
         }

         if((unit = (Item)this.player.inventory.get(index + "")) != null) {
            unit.paintBackground(g, this.slotPositions[index][0] + this.slotSize / 2 - 1, this.slotPositions[index][1] + this.slotSize / 2 - 1, this.slotSize - 3);
            unit.paintIcon(g, this.slotPositions[index][0] + this.slotSize / 2 - 1, this.slotPositions[index][1] + this.slotSize / 2 - 1, this.slotSize, 1);
         }

         // The selected slot gets a double white outline, 4 and 6 pixels smaller than the slot.
         if(this.selectedSlot == index) {
            g.setColor(-1);
            g.drawRect(this.slotPositions[index][0], this.slotPositions[index][1], this.slotSize - 4, this.slotSize - 4);
            g.drawRect(this.slotPositions[index][0] + 1, this.slotPositions[index][1] + 1, this.slotSize - 6, this.slotSize - 6);
         }
      }

      y += 50;
      this.player.paintFigure(g, this.boxX + this.boxWidth / 2, y, 0, true);
      Game.resetGraphics(g);
      if(this.buttons != null) {
         for(int buttonIndex = 0; buttonIndex < this.buttons.size(); ++buttonIndex) {
            Button button;
            (button = (Button)this.buttons.get(buttonIndex)).paint(g, button.x, button.y);
         }
      }

      super.paintOverlay(g);
      // The tooltip is drawn last, so it sits over the buttons and the overlay.
      if(this.tipShown && this.selectedUnit != null) {
         Ability.drawTooltip(g, this.selectedUnit, null, (byte)0, this.tipX, this.tipY, this.selectedUnit.tipWidth, this.selectedUnit.tipHeight, false);
      }

   }

   public final void tick() {
      if(this.selectedUnit != null && !this.tipShown) {
         ++this.ticks;
         if(this.ticks >= 10) {
            this.tipShown = true;
            Item unit = this.selectedUnit;
            // The tooltip is centered under the selected slot and starts at its bottom edge.
            int anchorX = this.slotPositions[this.selectedSlot][0] + this.slotSize / 2;
            int anchorY = this.slotPositions[this.selectedSlot][1] + this.slotSize;
            int tipWidth = 100;
            int tipHeight = 40;
            if(unit != null) {
               tipWidth = unit.tipWidth;
               tipHeight = unit.tipHeight;
            }

            // keep the tooltip inside the screen
            this.tipX = anchorX - tipWidth / 2;
            // The right edge is clamped first and the left edge second, so a tip wider than the
            // screen starts at x 8. A tip 100 wide anchored at 150 on a 176-wide frame starts at
            // 100, then moves to 176 - 100 - 8 = 68.
            if(this.tipX + tipWidth > Frame.width - 8) {
               this.tipX = Frame.width - tipWidth - 8;
            }

            if(this.tipX < 8) {
               this.tipX = 8;
            }

            this.tipY = anchorY;
            // The bottom limit leaves room for the soft-key bar; when both limits apply, the top
            // clamp to 8 wins.
            if(this.tipY + tipHeight > Frame.height - Game.softBarHeight - 8) {
               this.tipY = Frame.height - Game.softBarHeight - tipHeight - 8;
            }

            if(this.tipY < 8) {
               this.tipY = 8;
            }
         }
      }

      super.tick();
   }

   public final void handleKeys() {
      boolean moved = false;
      int previousSlot = this.selectedSlot;
      // From no selection, the first arrow press only selects slot 0; clearKeys drops the held
      // keys so the checks below do not move it again.
      if(this.selectedSlot == -1 && (Game.isKeyDown(0) || Game.isKeyDown(2) || Game.isKeyDown(1) || Game.isKeyDown(3))) {
         this.selectedSlot = 0;
         Game.clearKeys();
         moved = true;
      }

      if(Game.isKeyDown(0)) {
         --this.selectedSlot;
         Game.releaseKey(0);
         moved = true;
      } else if(Game.isKeyDown(2)) {
         ++this.selectedSlot;
         Game.releaseKey(2);
         moved = true;
      } else if(Game.isKeyDown(1)) {
         // Keys 1 and 3 step a whole row of two and stay put at the edges. Keys 0 and 2 step by
         // one and can leave the range, for example 0 to -1 or 9 to 10, which the range check
         // below turns into no selection.
         if(this.selectedSlot >= 2) {
            this.selectedSlot -= 2;
         }

         Game.releaseKey(1);
         moved = true;
      } else if(Game.isKeyDown(3)) {
         if(this.selectedSlot < SlotLayout.count - 2) {
            this.selectedSlot += 2;
         }

         Game.releaseKey(3);
         moved = true;
      }

      if(moved) {
         // slots 8 and 9 share a row; an empty one hands the cursor to the other
         if(this.selectedSlot == 8) {
            if(this.player.inventory.get(this.selectedSlot + "") == null) {
               if(this.player.inventory.get("9") == null) {
                  // With both 8 and 9 empty, the move is undone and the return also skips the base
                  // key handler.
                  this.selectedSlot = previousSlot;
                  return;
               }

               this.selectedSlot = 9;
            }
         } else if(this.selectedSlot == 9 && this.player.inventory.get(this.selectedSlot + "") == null) {
            if(this.player.inventory.get("8") == null) {
               this.selectedSlot = previousSlot;
               return;
            }

            this.selectedSlot = 8;
         }

         if(this.selectedSlot >= 0 && this.selectedSlot < SlotLayout.count) {
            // Only a real change of slot hides the tooltip and reloads the unit, so pressing key 1
            // on the top row keeps the tip showing.
            if(previousSlot != this.selectedSlot) {
               this.tipShown = false;
               this.selectedUnit = (Item)this.player.inventory.get(this.selectedSlot + "");
            }
         } else {
            this.selectedSlot = -1;
            this.tipShown = false;
            this.selectedUnit = null;
         }
      }

      super.handleKeys();
   }

   public final void handlePointer() {
      if(this.buttons != null) {
         for(int index = 0; index < this.buttons.size(); ++index) {
            Button button;
            (button = (Button)this.buttons.get(index)).handlePointer();
         }
      }

      // touchPending marks an unhandled tap; a slot hit uses it up by clearing the flag.
      if(Game.touchPending) {
         boolean missed = true;
         int slot = 0;

         while(slot < SlotLayout.count) {
            // An empty slot 8 or 9 of the shown actor is skipped, and the scan goes on with the
            // next slot.
            if((slot == 8 || slot == 9) && this.player.inventory.get(slot + "") == null) {
               ++slot;
               continue;
            }

            // Hit boxes start 2 pixels up and left of the drawn slot and are slotSize square.
            if(!Game.isPointerIn(this.slotPositions[slot][0] - 2, this.slotPositions[slot][1] - 2, this.slotSize, this.slotSize)) {
               ++slot;
               continue;
            }

            missed = false;
            // Tapping the slot that is already selected leaves the unit and tooltip state as they
            // are.
            if(slot != this.selectedSlot) {
               this.selectedSlot = slot;
               this.selectedUnit = (Item)this.player.inventory.get(this.selectedSlot + "");
               this.tipShown = false;
            }

            Game.touchPending = false;
            break;
         }

         // A tap that reaches no slot clears the selection. An empty slot 8 or 9 cannot be hit, so
         // a tap on one counts as a miss too.
         if(missed) {
            this.selectedUnit = null;
            this.tipShown = false;
            this.selectedSlot = -1;
         }
      }

      super.handlePointer();
   }

   static {
      Static.regClass(43);
      cinitclone();
   }

   /**
    * Resets the shared message; the static block runs it right after Static.regClass(43).
    */
   public static void cinitclone() {
      selectedItem = null;
   }
}
