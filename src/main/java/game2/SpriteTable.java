/*
 * Draws sprites either as regions of six large sheet images or, for indices 600 and above, as
 * whole frames from Cache. parseTable has to fill indexTable before drawSprite draws anything, and
 * loadImages loads the sheets only on its first call.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Image;

public final class SpriteTable
{
    static
    {
        Static.regClass(45);
        cinitclone();
    }

    /**
     * One row per sprite: sheet index, then the x, y, width and height of the source region.
     */
    public static int[][] indexTable;
    public static Image[] images;

    public static void cinitclone() {}

    public static void loadImages()
    {
        // The sheets are loaded only while images is still null, so repeat calls keep the existing
        // array.
        if (images == null)
        {
            images = new Image[]
                        {
                           Image.load("/big/Big0.png"),
                           Image.load("/big/Big1.png"),
                           Image.load("/big/Big2.png"),
                           Image.load("/big/Big3.png"),
                           Image.load("/big/Big4.png"),
                           Image.load("/big/Big5.png"),
                        };

        }
    }

    public static void parseTable(byte[] data)
    {
        try
        {
            // DataInputStream reads shorts big-endian; after the 2-byte count, each entry takes 9
            // bytes.
            DataInputStream dis =
                new DataInputStream(new ByteArrayInputStream(data));

            short count;

            // The entry count is capped at 600. This matches drawSprite, which sends indices of
            // 600 and up to the frame cache.
            if ((count = dis.readShort()) > 600)
            {
                count = 600;
            }

            indexTable = new int[count][];

            // Each entry: image index, then source x, y, width, height
            for (int i = 0; i < count; i++)
            {
                indexTable[i] = new int[5];

                indexTable[i][0] = dis.readUnsignedByte();
                indexTable[i][1] = dis.readShort();
                indexTable[i][2] = dis.readShort();
                indexTable[i][3] = dis.readShort();
                indexTable[i][4] = dis.readShort();
            }
        }
        catch (Exception ex)
        {
            // If the data ends after the count, indexTable keeps the entries read so far and the
            // later rows stay null.
            ex.printStackTrace();
        }
    }

    public static void drawSprite(Canvas g, int index, int x, int y, int transform, int anchor)
    {
        // Nothing is drawn until parseTable has run.
        if (indexTable == null)
        {
            return;
        }

        // Indices of 600 and up come from the frame cache instead of the big images
        if (index >= 600)
        {
            Frame frame;
            if (((frame = Cache.getFrame((short) index, Cache.spriteGroup,
                                   (short) 10000)).image) != null)
            {
                g.drawRegion(frame.image, 0, 0,
                        frame.width, frame.height, transform, x, y, anchor);
            }
        }
        else
        {
            // The entry's first value picks the sheet, and the region is drawn only if that sheet
            // loaded.
            if (images[indexTable[index][0]] != null)
            {
                g.drawRegion(images[indexTable[index][0]], indexTable[index][1],
                        indexTable[index][2], indexTable[index][3], indexTable[index][4], transform, x, y, anchor);
            }
        }
    }
}
