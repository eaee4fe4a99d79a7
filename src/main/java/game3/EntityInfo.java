package game3;

import game3.com.silvershield.onepiece.EntityList;

import java.io.DataInputStream;

/**
 * A quest entry of the hero's quest bag: category 0 main, 1 monster hunt, 2 special; its texts
 * and its goals (EntityAttribute).
 */
public final class EntityInfo {
    public short id;
    public byte category;
    public byte kind;
    public String label;
    public short iconId;
    public short extra;
    public String description;
    public String notes;
    public String tooltip;
    public String hint;
    public short power;
    // 1 while the quest is taken and running
    public byte status;
    // entries with a lower priority are served first; 1 is the first
    public byte priority;
    public EntityList conditions;

    public EntityInfo(short id) {
        this.id = id;
        this.conditions = new EntityList();
    }

    /**
     * The entry of the hero's quest bag with this id, or null.
     */
    public static EntityInfo find(short id) {
        // The quest bag is taken to hold only EntityInfo entries; the first with the id wins.
        for (int i = 0; i < Hero.cacheB.size(); i++) {
            EntityInfo entry = (EntityInfo) Hero.cacheB.get(i);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Reads the potion/quest name table: a short count, then that many names (UTF), which become
     * EntityAttribute.names. fromServer tells whether the bytes just came from the server (true)
     * or from the saved copy (false); a saved copy that cannot be read leaves the old names.
     */
    public static void load(DataInputStream in, boolean fromServer) {
        try {
            // A negative count throws, and the old names are kept as for any failed read.
            String[] list = new String[in.readShort()];
            for (int i = 0; i < list.length; i++) {
                list[i] = in.readUTF();
            }
            // Set only after every name has been read, so a read that breaks off halfway leaves
            // the old names.
            EntityAttribute.names = list;
        } catch (Exception e) {
            // A saved copy that cannot be read fails quietly; bytes from the server that fail are
            // printed.
            if (fromServer) {
                e.printStackTrace();
            }
        }
    }
}
