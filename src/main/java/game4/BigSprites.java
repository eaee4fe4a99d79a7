/*
 * Draws sprite frames cut from six sheet images, using a table of source rectangles parsed from a
 * binary blob. loadImages fills the sheet array and parseFrames fills the frame table. drawFrame
 * reads both, so it needs parseFrames to have run (it returns early otherwise) and, for indices
 * below 600, loadImages too. Indices from 600 up skip the table and are drawn from a sprite
 * fetched through Display2.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.SheetImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class BigSprites {
    /**
     * One row per frame: sheet index, then x, y, width and height of the source rectangle inside
     * that sheet.
     */
    public static int[][] frameData;
    public static SheetImage[] sheets;

    public static void loadImages() {
        // Loading happens once; later calls keep the existing array.
        if (sheets == null) {
            sheets = new SheetImage[]{SheetImage.load("/big/Big0.png"),
                    SheetImage.load("/big/Big1.png"),
                    SheetImage.load("/big/Big2.png"),
                    SheetImage.load("/big/Big3.png"),
                    SheetImage.load("/big/Big4.png"),
                    SheetImage.load("/big/Big5.png")};
        }
    }

    public static void parseFrames(byte[] data) {
        try {
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            short frameCount = input.readShort();
            // The count is capped at 600 so every table index stays below the 600 threshold where
            // drawFrame switches to the shared cache; any further records in the data are left
            // unread.
            if (frameCount > 600) {
                frameCount = 600;
            }

            frameData = new int[frameCount][];
            // Each record is 9 bytes: one unsigned byte for the sheet, then four signed big-endian
            // shorts.
            for (int i = 0; i < frameCount; ++i) {
                frameData[i] = new int[5];
                frameData[i][0] = input.readUnsignedByte();
                frameData[i][1] = input.readShort();
                frameData[i][2] = input.readShort();
                frameData[i][3] = input.readShort();
                frameData[i][4] = input.readShort();
            }
        } catch (Exception error) {
            // On short or malformed data the exception is printed and frameData keeps the array
            // already assigned, with the rows not yet read left null.
            error.printStackTrace();
        }
    }

    public static void drawFrame(Canvas canvas, int frameIndex, int x, int y, int offset, int flip) {
        if (frameData == null) {
            return;
        }

        // indices from 600 up are not in the sheet table and come from the shared sprite cache
        if (frameIndex >= 600) {
            SpriteRef sprite = Display2.fetchSprite((short) frameIndex, Display2.fallbackLayer, (short) 10000);
            if (sprite.image != null) {
                // A cached sprite is drawn whole, from 0,0 to its own width and height.
                canvas.drawRegion(sprite.image, 0, 0, sprite.width, sprite.height, offset, x, y, flip);
            }
            return;
        }

        // The first column picks the sheet; a null sheet entry is skipped and nothing is drawn.
        if (sheets[frameData[frameIndex][0]] != null) {
            canvas.drawRegion(sheets[frameData[frameIndex][0]],
                    frameData[frameIndex][1], frameData[frameIndex][2],
                    frameData[frameIndex][3], frameData[frameIndex][4],
                    offset, x, y, flip);
        }
    }

    static {
        Static.regClass(45);
        cinitclone();
    }

    public static void cinitclone() {
    }
}
