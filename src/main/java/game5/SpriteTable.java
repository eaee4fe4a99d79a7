/*
 * Draws sprites by id, either as regions of the loaded sheet images or, from id 600, as whole
 * cached sprites. loadTable reads a big-endian count, capped at 600, then per entry an unsigned
 * byte sheet index and four shorts used as source x, y, width and height for drawRegion.
 * drawSprite does nothing until loadTable has set table, and for ids below 600 it reads the images
 * filled by loadImages.
 */
package game5;

import e.com.silvershield.onepiece.Graphics;
import e.com.silvershield.onepiece.Sprite;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Maps sprite ids to regions of six sheet images, or to cached sprites for ids of 600 and up.
 */
public final class SpriteTable
{
    public static int table[][];
    public static Sprite images[];

    static 
    {
        Static.regClass(45);
        cinitclone();
    }

    public static void cinitclone()
    {
    }

    public static void loadImages()
    {
        // Images are loaded once; later calls keep the existing array.
        if(images == null)
            images = (new Sprite[] {
                Sprite.load("/big/Big0.png"), Sprite.load("/big/Big1.png"), Sprite.load("/big/Big2.png"), Sprite.load("/big/Big3.png"), Sprite.load("/big/Big4.png"), Sprite.load("/big/Big5.png")
            });
    }
    public static void loadTable(byte data[])
    {
        try
        {
            DataInputStream dis;
            short count;
            // The cap keeps table ids below 600, where drawSprite switches to the cache. Because
            // table is assigned before its rows, a stream that ends early prints the exception and
            // leaves later rows null.
            if((count = (dis = new DataInputStream(new ByteArrayInputStream(data))).readShort()) > 600)
                count = 600;
            table = new int[count][];
            for(int i = 0; i < count; i++)
            {
                table[i] = new int[5];
                table[i][0] = dis.readUnsignedByte();
                table[i][1] = dis.readShort();
                table[i][2] = dis.readShort();
                table[i][3] = dis.readShort();
                table[i][4] = dis.readShort();
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void drawSprite(Graphics g, int id, int x, int y, int trans, int anchor)
    {
        if(table == null)
            return;
        // ids of 600 and up come from the sprite cache instead of the table
        if(id >= 600)
        {
            Spawn sprite;
            // Cached sprites are drawn whole, from their image's origin.
            if((sprite = Display2.getSprite((short)id, Display2.cache, (short)10000)).image != null)
                g.drawRegion(sprite.image, 0, 0, sprite.width, sprite.height, trans, x, y, anchor);
        } else
        if(images[table[id][0]] != null)
            g.drawRegion(images[table[id][0]], table[id][1], table[id][2], table[id][3], table[id][4], trans, x, y, anchor);
    }
}
