/*
 * Keeps six sprite sheets and a table of frame rectangles cut from them, and draws a frame by
 * number. loadImages fills the sheet array only on its first call; loadFrameTable parses the table
 * from a byte block. drawFrame does nothing until the table is loaded, and takes frame numbers of
 * 600 or more from ImageCache instead of the sheets.
 */
package game;

import game.com.silvershield.onepiece.Bitmap;
import game.com.silvershield.onepiece.Canvas;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class BigImages {
   public static int[][] frameTable;
   public static Bitmap[] bigImages;


   public static void loadImages() {
      if(bigImages == null) {
         bigImages = new Bitmap[]{Bitmap.load("/big/Big0.png"), Bitmap.load("/big/Big1.png"), Bitmap.load("/big/Big2.png"), Bitmap.load("/big/Big3.png"), Bitmap.load("/big/Big4.png"), Bitmap.load("/big/Big5.png")};
      }
   }

   public static void loadFrameTable(byte[] data) {
      try {
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
         short count;
         // The count is a signed 16-bit value capped at 600 entries, the same number drawFrame
         // uses to split sheet frames from cached ones.
         if((count = in.readShort()) > 600) {
            count = 600;
         }

         frameTable = new int[count][];

         // each entry: image index, then source x, y, width and height
         for(int index = 0; index < count; ++index) {
            frameTable[index] = new int[5];
            frameTable[index][0] = in.readUnsignedByte();
            frameTable[index][1] = in.readShort();
            frameTable[index][2] = in.readShort();
            frameTable[index][3] = in.readShort();
            frameTable[index][4] = in.readShort();
         }
      } catch (Exception e) {
         // A short or malformed block ends parsing here; frameTable stays assigned with the rows
         // filled so far, and the rest stay null.
         e.printStackTrace();
      }
   }

   public static void drawFrame(Canvas g, int frame, int x, int y, int transform, int anchor) {
      if(frameTable != null) {
         // frames from 600 up come from the image cache instead of the big sheets
         if(frame >= 600) {
            Picture picture;
            // The frame number is the cache key; when the cached picture has no image yet, nothing
            // is drawn on this call.
            if((picture = ImageCache.get((short)frame, ImageCache.pool, (short)10000)).image != null) {
               g.drawRegion(picture.image, 0, 0, picture.width, picture.height, transform, x, y, anchor);
               return;
            }
         } else if(bigImages[frameTable[frame][0]] != null) {
            g.drawRegion(bigImages[frameTable[frame][0]], frameTable[frame][1], frameTable[frame][2], frameTable[frame][3], frameTable[frame][4], transform, x, y, anchor);
         }

      }
   }

   static {
      Static.regClass(45);
      cinitclone();
   }

   public static void cinitclone() {}
}
