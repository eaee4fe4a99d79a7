/*
 * Lists the player's items as scrollable rows on the left half of a framed panel, with two slot
 * cells on the right half. The list is drawn through clipToList, which clips and translates the
 * canvas so that row i sits at i * cellHeight minus the scroll offset. handleKeys and
 * handlePointer both change selectedIndex, then call onSelectionChanged, which clamps the index
 * and loads the name scroller. Action 0 sends the selected item's id to EffectManager, action 1
 * sends another command when the first slot holds an item, and action -1 goes back.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.Drawing;
import game.com.silvershield.onepiece.Frame;

public final class ItemListPanel extends ScrollScreen {
   /**
    * Row height in pixels, used for drawing, hit-testing and the scroll range.
    */
   private int cellHeight = 32;
   private int padding = 5;
   /**
    * Scrolls the selected item's long name. The constructor replaces it with one halfWidth -
    * cellHeight - 10 wide, which is 103 pixels at full size.
    */
   private Scroller nameScroller = new Scroller(0);
   public static ItemListPanel instance;


   public ItemListPanel() {
      this.categoryId = 9;
      this.title = Text.itemListTitle;
      this.locked = 0;
      this.rowGap = 10;
      this.width = 290;
      this.height = 180;
      this.halfWidth = this.width / 2;
      // listHeight and halfWidth come from the unclamped 290 by 180 size, so listHeight is 150
      // even on a smaller frame.
      this.listHeight = this.height - this.rowGap * 3;
      this.lineHeight = 24;
      if(Game.touchMode) {
         this.lineHeight = 28;
      }

      if(this.width > Frame.width) {
         this.width = Frame.width;
      }

      // The height leaves room for a soft-key bar above and below.
      if(this.height > Frame.height - (Game.softBarHeight << 1)) {
         this.height = Frame.height - (Game.softBarHeight << 1);
      }

      this.listLeft = Frame.centerX - this.width / 2;
      this.listTop = Frame.centerY - this.height / 2 + 5;
      this.contentX = this.listLeft + 5;
      this.contentY = this.listTop + 20;
      // The scroll range is all rows plus 10 pixels, minus the visible height: 10 items give 320 -
      // 150 + 10 = 180.
      int scrollRange = Player.items.size() * this.cellHeight - this.listHeight + 10;
      this.scrollbar = new Scrollbar(this.listLeft, this.listTop + 30, this.width, this.listHeight, 0, 0, scrollRange, true);
      this.closeButton = new Button(Text.close, -1, this);
      this.useButton = new Button(Text.select, 0, this);
      this.sortButton = new Button(Text.submit, 1, this);
      // Touch mode puts close as an icon at the top-right corner and maps soft keys only when the
      // platform uses them. Key mode binds close and submit to the first and second buttons.
      if(Game.touchMode) {
         this.closeButton.place(this.listLeft + this.width - 15, this.listTop - 15 + 10 + 8, Ability.closeIcon, "");
         this.buttons.add(this.closeButton);
         if(Game.usesSoftKeys()) {
            this.leftButton = this.closeButton;
            this.rightButton = this.sortButton;
         }
      } else {
         this.firstButton = this.closeButton;
         this.secondButton = this.sortButton;
      }

      // The two cells split the right half: (290 - 30 - 145) / 6 = 19, so the first cell is at
      // listLeft + 164 and the second 76 pixels further right.
      int cellX = this.listLeft + this.halfWidth + (this.width - this.rowGap * 3 - this.halfWidth) / 6;
      int cellY = this.listTop + this.height / 2 - this.lineHeight / 2;
      this.cellPositions = ArrayUtil.newIntMatrix(2, 2);
      this.cellPositions[0][0] = cellX;
      this.cellPositions[0][1] = cellY;
      this.cellPositions[1][0] = cellX + ((this.width - this.rowGap * 3 - this.halfWidth) / 6 << 2);
      this.cellPositions[1][1] = cellY;
      // One slot item per cell; action 1 reads entry 0.
      slotItems = new Item[this.cellPositions.length];
      this.nameScroller = new Scroller(this.halfWidth - this.cellHeight - 10);
   }

   public final void onAction(int action, int arg) {
      switch(action) {
      case -1:
         // With a child screen open, close calls open on it with that screen's own child and stays
         // in this panel; otherwise the navigator goes back.
         if(this.childScreen != null) {
            this.childScreen.open(this.childScreen.childScreen);
            return;
         }

         Game.navigator.back();
         return;
      case 0:
         // Action 0 needs a valid selection. Rows are cast to Armor, so every list entry must be
         // one.
         if(this.selectedIndex >= 0 && this.selectedIndex < Player.items.size()) {
            Item item = (Armor)Player.items.get(this.selectedIndex);
            EffectManager.getInstance().sendCommand(this.categoryId, (byte)9, item.itemId, (byte)104, (short)0);
            return;
         }
         break;
      case 1:
         if(slotItems[0] != null) {
            EffectManager.getInstance().sendCommand(this.categoryId, (byte)12, (short)0, (byte)0, (short)0);
         }
         break;
      default:
         break;
      }

   }

   public final void paint(Canvas g) {
      if(this.childScreen != null) {
         this.childScreen.paint(g);
      }

      Game.resetGraphics(g);
      this.paintFrame(g);
      this.clipToList(g);
      int x = this.padding;
      int y = 0;
      // Only rows from one above the first visible row to a few past it are drawn. An offset of
      // 100 gives first = 100 / 32 - 1 = 2 and last = 150 / 32 + 2 + 2 = 8. y still advances for
      // skipped rows.
      int first = this.scrollbar.offset / this.cellHeight - 1;
      int last = this.listHeight / this.cellHeight + 2 + first;
      // The selection frame is four 1-pixel lines in list coordinates: the sides just inside the
      // left half, plus one line above and one below the row.
      if(this.selectedIndex >= 0 && this.selectedIndex < Player.items.size()) {
         g.setColor(-330796);
         g.fillRect(6 + this.padding / 2, this.selectedIndex * this.cellHeight, 1, this.cellHeight);
         g.fillRect(6 + (this.halfWidth - 2) - this.padding / 2 - 1, this.selectedIndex * this.cellHeight, 1, this.cellHeight);
         g.fillRect(6 + this.padding / 2 + 1, this.selectedIndex * this.cellHeight - 1, this.halfWidth - 2 - this.padding - 1, 1);
         g.fillRect(6 + this.padding / 2 + 1, this.selectedIndex * this.cellHeight + this.cellHeight, this.halfWidth - 2 - this.padding - 1, 1);
      }

      for(int index = 0; index < Player.items.size(); ++index) {
         if(index >= first && index <= last) {
            Armor armor;
            String name = (armor = (Armor)Player.items.get(index)).name;
            // Level -1 marks an empty entry, drawn with icon frame 3 and a fixed name. Any
            // negative level uses the dim font instead of the name font.
            if(armor.level == -1) {
               BaseModule.iconSheet.drawFrame(3, x + this.cellHeight / 2, y + this.cellHeight / 2, 0, 3, g);
               name = Text.emptySlotName;
            } else {
               armor.paintAt(g, x + this.cellHeight / 2, y + this.cellHeight / 2);
            }

            if(armor.level < 0) {
               Drawing.dimFont.drawString(g, name, x + this.cellHeight + this.padding, y + this.padding / 2 + 1, 0);
            } else if(this.selectedIndex == index && this.nameScroller.active) {
               // long names scroll inside a clip
               g.setClip(x + this.cellHeight + this.padding, y, this.nameScroller.width, this.cellHeight);
               Drawing.nameFont.drawString(g, name, x + this.cellHeight + this.padding - this.nameScroller.offset, y + this.padding / 2 + 1, 0);
               // Restores the list clip and translation after the narrower name clip.
               this.clipToList(g);
            } else {
               Drawing.nameFont.drawString(g, name, x + this.cellHeight + this.padding, y + this.padding / 2 + 1, 0);
            }

            // The second line shows a hint for empty entries and a type label for category 1.
            // Types 2 and 3 show the level plus describe(). All others show the level, with either
            // bonus text or a bonus bar out of 100.
            if(armor.level == -1) {
               Drawing.hintFont.drawString(g, Text.emptySlotHint, x + this.cellHeight + this.padding, y + this.padding / 2 + Game.fontHeight + 1, 0);
            } else if(armor.category == 1) {
               String typeLabel;
               if(armor.type == 1) {
                  typeLabel = Text.firstTypeLabel;
               } else if(armor.type == 3) {
                  typeLabel = Text.thirdTypeLabel;
               } else {
                  typeLabel = Text.otherTypeLabel;
               }

               Drawing.infoFont.drawString(g, typeLabel, x + this.cellHeight + this.padding, y + this.padding / 2 + Game.fontHeight + 1, 0);
            } else if(armor.type != 3 && armor.type != 2) {
               if(Game.showBonusText) {
                  Drawing.infoFont.drawString(g, Text.levelLabel + ": " + armor.level + "+" + Item.formatBonus(armor.bonus, (byte)1), x + this.cellHeight + this.padding, y + this.padding / 2 + Game.fontHeight + 1, 0);
               } else {
                  Drawing.infoFont.drawString(g, Text.levelLabel + ": " + armor.level, x + this.cellHeight + this.padding, y + this.padding / 2 + Game.fontHeight + 1, 0);
                  Hud.drawBar(g, (byte)3, armor.bonus, 100, x + (this.cellHeight << 1), y + this.padding / 2 + Game.fontHeight + 1, 0, this.padding << 1, this.halfWidth / 2, 1, false, 0, false);
               }
            } else {
               Drawing.infoFont.drawString(g, Text.levelLabel + ": " + armor.level + " " + armor.describe(), x + this.cellHeight + this.padding, y + this.padding / 2 + Game.fontHeight + 1, 0);
            }
         }

         y += this.cellHeight;
      }

      // The overlays follow the list in draw order, so later ones cover earlier ones: layer -1
      // goes under the slots, and layer 0 goes over the title bar.
      Game.resetGraphics(g);
      Hud.paintHeader(g, -Hud.originX + 8, -Hud.originY + 3);
      this.paintLayer(g, -1);
      this.paintSlots(g);
      this.paintSelection(g);
      if(this.buttons != null && Game.buttonsVisible()) {
         for(int index = 0; index < this.buttons.size(); ++index) {
            Button button;
            (button = (Button)this.buttons.get(index)).paint(g, button.x, button.y);
         }
      }

      Hud.paintTitleBar(g, Frame.centerX - Hud.titleWidth / 2, 0 + GameScreen.topMargin, true);
      this.paintLayer(g, 0);
   }

   private void clipToList(Canvas g) {
      Game.resetGraphics(g);
      // The clip covers the left half from 22 pixels below listTop. The translation puts row 0 at
      // listTop + 25 and shifts it up by the scroll offset.
      g.setClip(this.listLeft + 2, this.listTop + 20 + 2, this.halfWidth, this.listHeight - 1 - this.padding - 1 + 5);
      g.translate(this.listLeft, this.listTop + 25);
      g.translate(0, -this.scrollbar.offset);
   }

   public final void tick() {
      if(this.childScreen != null) {
         this.childScreen.tick();
      }

      this.scrollbar.tick();

      for(int index = 0; index < this.scenes.size(); ++index) {
         BaseScene scene;
         (scene = (BaseScene)this.scenes.get(index)).update();
         // A finished scene is removed and index is stepped back, so the next scene, which now has
         // the same index, is not skipped.
         if(scene.finished) {
            this.scenes.remove(scene);
            --index;
         }
      }

      super.tick();
      this.updateSlots();
      this.nameScroller.tick();
   }

   public final void handleKeys() {
      // A nonzero locked blocks all keys, including the base handler.
      if(this.locked != 0) {
         return;
      } else {
         boolean moved = false;
         if(Game.isKeyDown(1)) {
            --this.selectedIndex;
            Game.releaseKey(1);
            moved = true;
         } else if(Game.isKeyDown(3)) {
            ++this.selectedIndex;
            Game.releaseKey(3);
            moved = true;
         }

         if(moved) {
            // The new row is brought near the middle of the list: index 5 scrolls to 160 - 75 + 16
            // = 101.
            int scroll = this.selectedIndex * this.cellHeight - this.listHeight / 2;
            if(this.selectedIndex > 0) {
               scroll += this.cellHeight / 2;
            }

            this.scrollbar.scrollTo(scroll);
            this.onSelectionChanged();
         }

         super.handleKeys();
         this.updateSoftKeys();
      }
   }

   public final void onSelectionChanged() {
      // clampIndex limits the index against the last row; with an empty list, only the bounds
      // check below stops the name update.
      this.selectedIndex = BaseModule.clampIndex(this.selectedIndex, Player.items.size() - 1, false);
      if(this.selectedIndex >= 0 && this.selectedIndex < Player.items.size()) {
         Item item = (Armor)Player.items.get(this.selectedIndex);
         this.nameScroller.setText(item.name, Drawing.smallFont);
      }
   }

   public final void handlePointer() {
      if(this.locked != 0) {
         return;
      } else {
         this.scrollbar.handlePointer();
         // Only taps in the list area on the left half pick rows; the buttons and the base handler
         // still see every tap.
         if(Game.isPointerIn(this.listLeft, this.listTop, this.halfWidth, this.listHeight)) {
            // The row comes from the pointer position relative to the first drawn row (contentY +
            // 5, as in clipToList) plus the scroll offset; a tap above it picks no row.
            int row = Game.pointerY - (this.contentY + 5) + this.scrollbar.offset;
            // With offset 0, a tap 40 pixels below listTop + 25 gives row 40 / 32 = 1.
            row = row < 0 ? -1 : row / this.cellHeight;
            int count = Player.items.size();
            if(row >= 0 && row < count) {
               Game.touchPending = false;
               if(row == this.selectedIndex) {
                  // A second tap on the selected row presses the use button, whose action is 0.
                  this.useButton.press();
               } else {
                  this.dragging = false;
                  this.selectedIndex = row;
                  this.onSelectionChanged();
               }
            } else {
               // A tap below the last row clears the selection but leaves touchPending set.
               this.dragging = false;
               this.selectedIndex = -1;
            }
         }

         if(this.buttons != null) {
            for(int index = 0; index < this.buttons.size(); ++index) {
               Button button;
               (button = (Button)this.buttons.get(index)).handlePointer();
            }
         }

         super.handlePointer();
      }
   }

   static {
      // Registers with Static under 44, then runs the empty cinitclone.
      Static.regClass(44);
      cinitclone();
   }

   public static void cinitclone() {}
}
