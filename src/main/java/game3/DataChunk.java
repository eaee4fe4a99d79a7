package game3;

import game3.com.silvershield.onepiece.KeyedTable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A batch of named data records the server sent in one message (command -44): a short count,
 * then per record its name (UTF), an int length and the bytes. The records are kept by name and,
 * when asked, saved in the record store under their names.
 */
public final class DataChunk {
    public static KeyedTable records;

    static {
        Static.regClass(106);
        cinitclone();
    }

    public static void cinitclone() {
        records = new KeyedTable();
    }

    private DataChunk() {
    }

    /**
     * A bad length or too little data stops the load, and records read before that stay. A
     * repeated name replaces the earlier record.
     */
    public static void load(byte[] data, boolean save) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                String name = in.readUTF();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                records.put(name, bytes);
                if (save) {
                    // Cached only when save is true, each record under its own name.
                    Hud.cache(bytes, name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
