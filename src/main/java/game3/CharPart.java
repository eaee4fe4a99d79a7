package game3;

import game3.com.silvershield.onepiece.KeyedTable;

import java.io.DataInputStream;

/**
 * The character part table (server data 5/23): for each part (head, body, legs ...) of a
 * character picture its image and the frames it is cut into, keyed by the decimal part id. Also
 * the shop stocks the server sent, keyed by the decimal shop id.
 */
public final class CharPart {
    public static KeyedTable parts;
    public static KeyedTable stocks;

    public short id;
    public byte type;
    public short imageId;
    // per frame: x, y, width, height in the image
    public short[][] frames;

    static {
        Static.regClass(100);
        cinitclone();
    }

    public static void cinitclone() {
        // This makes new tables, so every part and stock loaded before is dropped.
        parts = new KeyedTable();
        stocks = new KeyedTable();
    }

    private CharPart(short id, byte type, short imageId) {
        this.id = id;
        this.type = type;
        this.imageId = imageId;
    }

    /**
     * A short count, then per part id (short), type (byte), image id (short), a byte count of
     * frames and per frame four shorts x, y, width, height. source: 0 the saved copy, 1 the
     * server.
     */
    public static void load(DataInputStream in, int source) {
        try {
            // Each field is read in the wire order. Reading any field out of order shifts every
            // later one.
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                CharPart part = new CharPart(in.readShort(), in.readByte(), in.readShort());
                part.frames = new short[in.readByte()][4];
                for (int f = 0; f < part.frames.length; f++) {
                    for (int k = 0; k < 4; k++) {
                        part.frames[f][k] = in.readShort();
                    }
                }
                // Parts are keyed by the id as decimal text, as callers look them up.
                parts.put(String.valueOf(part.id), part);
            }
        } catch (Exception e) {
            if (source == 1) {
                e.printStackTrace();
            }
        }
    }
}
