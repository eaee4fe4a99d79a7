package game3;

import game3.com.silvershield.onepiece.KeyedTable;

import java.io.DataInputStream;

/**
 * The monster table (server data 15): name, level and hit points of each monster type, keyed by
 * the decimal type id.
 */
public final class MonData {
    public static KeyedTable table;

    public short id;
    public String name;
    public byte level;
    public int maxHp;
    public short imageId;

    static {
        Static.regClass(122);
        cinitclone();
    }

    public static void cinitclone() {
        table = new KeyedTable();
    }

    private MonData(short id, String name, byte level, int maxHp, short imageId) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.maxHp = maxHp;
        this.imageId = imageId;
    }

    /**
     * A short count, then per monster id (short), name (UTF), level (byte), max hp (int), image
     * id (short). fromServer: the bytes came from the server rather than the saved copy.
     */
    public static void load(DataInputStream in, boolean fromServer) {
        try {
            // A zero or negative count loads nothing.
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                MonData m = new MonData(in.readShort(), in.readUTF(), in.readByte(), in.readInt(), in.readShort());
                // The key is the id in decimal; for example, id 12 is stored under "12".
                table.put(String.valueOf(m.id), m);
            }
        } catch (Exception e) {
            if (fromServer) {
                e.printStackTrace();
            }
        }
    }
}
