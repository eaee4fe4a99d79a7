/*
 * A one-line chat item of style 2. sendChat appends a ChatMessage with sender -1 to the inherited
 * entries, draw paints the base item and then its content, and loadIcon fetches the icon from the
 * bank that starts at 6000.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;

public final class Chat extends Item {
   public Chat(byte type, short id, String caption) {
      super((byte)5, id, id, caption, (byte)0);
      this.style = 2;
      this.lineCount = 1;
      this.caption = caption;
   }

   public final void sendChat(String text, byte channel, byte color) {
      this.entries.add(new ChatMessage(-1, 0, text, channel, color));
   }

   public final void draw(Canvas canvas, int x, int y, int width) {
      super.draw(canvas, x, y, width);
      this.drawContent(canvas, x, y, width);
   }

   public final Frame loadIcon() {
      Frame icon = null;

      try {
         icon = ImageBank.load(this.iconId, ImageBank.imagesFrom6000, (short)6000);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return icon;
   }
}
