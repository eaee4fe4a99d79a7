/*
 * Shows a scrolling list of Button rows inside a panel, with ScrollState holding the geometry, the
 * selection and the scroll offset. The constructor sizes the scroll area from the panel, and
 * reload resets the scroll and the selection from the same source list. update animates the
 * scroll, handleKeys lets ScrollState handle keys before the panel does, and paint draws the
 * separators, the highlight and only the rows near the viewport.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;

public final class ListPanel2 extends Panel {
   private ScrollState scrollState;
   private EntityList source;

   public ListPanel2(String title, EntityList items) {
      this.scrollState = new ScrollState();
      this.title = title;
      this.extraOffset = Game.lineHeight;
      if(Game.touchScreen) {
         this.extraOffset = 32;
      }

      this.scrollState.x = this.originX;
      this.scrollState.width = this.width;
      this.scrollState.viewHeight = this.height - this.margin * 3;
      this.scrollState.rowHeight = this.extraOffset;
      this.scrollState.y = this.originY;
      this.scrollState.viewTop = this.scrollState.y;
      this.source = items;
      this.scrollState.setItems(items);
      // Touch screens start with no selection (-1), so no highlight shows until a press; key input
      // starts on row 0.
      if(Game.touchScreen) {
         this.scrollState.selected = -1;
      } else {
         this.scrollState.selected = 0;
      }

      this.style = 6;
   }

   public final void reload() {
      if(Game.touchScreen) {
         this.scrollState.selected = -1;
      } else {
         this.scrollState.selected = 0;
      }

      this.scrollState.scrollSpeed = 0;
      this.scrollState.scrollOffset = 0;
      this.scrollState.setItems(this.source);
   }

   public final void paint(Canvas canvas) {
      this.drawBackground(canvas);
      // The clip is set before the translate, so it stays fixed on the panel's inner area while
      // the content scrolls.
      canvas.setClip(this.originX - 1, this.originY + 2 - 1, this.width + 2, this.height - 1 - this.margin - 1);
      // From here on, rows are placed at index * rowHeight in content coordinates, and this
      // translate shifts them up by the scroll offset.
      canvas.translate(0, -this.scrollState.scrollOffset);

      // Row separators
      for(int row = 0; row < this.scrollState.items.size() - 1; ++row) {
         canvas.setColor(BaseHandler.palette[4]);
         canvas.fillRect(this.scrollState.x + 8, this.scrollState.y + 3 + this.scrollState.rowHeight + row * this.scrollState.rowHeight - 1, this.scrollState.width - 16, 2);
         canvas.fillRect(this.scrollState.x + 8 + 1, this.scrollState.y + 3 + this.scrollState.rowHeight + row * this.scrollState.rowHeight - 2, this.scrollState.width - 16 - 2, 4);
      }

      // Only draw the rows around the visible area
      int first;
      // One spare row is kept above and below. E.g. offset 100 and rowHeight 20 give first = 4 and
      // last = 4 + visibleRows + 2; past the end, last is clamped to the list size and first is
      // pulled back to keep the window full.
      if((first = this.scrollState.scrollOffset / this.scrollState.rowHeight - 1) < 0) {
         first = 0;
      }

      int last;
      if((last = first + this.scrollState.visibleRows + 2) > this.scrollState.items.size()) {
         last = this.scrollState.items.size();
         if((first = last - this.scrollState.visibleRows - 2) < 0) {
            first = 0;
         }
      }

      // The highlight shows only in input mode 1 with a row selected, and on touch screens only
      // while pressCount is positive.
      if(BaseScreen.isInputMode((byte)1) && this.scrollState.selected >= 0 && (!Game.touchScreen || this.scrollState.pressCount > 0)) {
         drawHighlight(canvas, this.scrollState.x + 10, this.scrollState.y + 7 + this.scrollState.selected * this.scrollState.rowHeight, this.scrollState.width - 20, this.scrollState.rowHeight - 8);
      }

      for(int index = first; index < last; ++index) {
         Button button = (Button)this.scrollState.items.get(index);
         button.draw(canvas, this.scrollState.x + this.scrollState.width / 2, this.scrollState.y + 4 + this.scrollState.rowHeight / 4 + index * this.scrollState.rowHeight, 2, false);
      }

      super.paintButtons(canvas);
   }

   public final void update() {
      this.scrollState.animate();
      super.update();
   }

   public final void handleKeys() {
      // Keys 0 and 2 switch the input mode back to 0 and are cleared here, so ScrollState and the
      // panel never see them.
      if(Game.isKeyPressed(0) || Game.isKeyPressed(2)) {
         BaseScreen.setInputMode((byte)0);
         Game.clearKey(0);
         Game.clearKey(2);
      }

      this.scrollState.handleKeys();
      super.handleKeys();
   }

   public final void show() {
      super.show();
   }
}
