package game3;

import java.io.DataInputStream;

/**
 * A potion (item type 4) or a clan potion (type 8). The server sends the templates (data 1 and
 * 18); an item the hero holds or a shop sells is a copy of its template.
 */
public final class Consumable extends Item {
    /**
     * A copy of a template: type 4 or 8, id, count, name, rate.
     */
    public Consumable(byte type, short id, short count, String name, byte rate) {
        // Passes the id as both of Item's short arguments and 0 as the last byte.
        super(type, id, id, name, (byte) 0);
        this.count = count;
        this.rate = rate;
    }

    /**
     * A shop entry (shop tab 107): id, required level, name, description, count.
     */
    public Consumable(short id, short level, String name, String description, short count) {
        // Shop entries are always type 4. The level is cut to a byte, so a level above 127 wraps:
        // 200 becomes -56.
        super((byte) 4, id, id, name, (byte) level);
        this.description = description;
        this.count = count;
    }

    /**
     * Reads a potion table into Item.consumableTable (type 4) or Item.potionTable (type 8): a short
     * count, then per potion id (short), name (UTF), icon (short), count (short), rate (byte),
     * gold (int), range (short), strength (short), restoreType (short: 1 hp, 2 mp), price (int), grade (byte),
     * description (UTF), a byte count of params and the params (shorts). fromServer: the bytes
     * came from the server rather than the saved copy.
     */
    public static void load(DataInputStream in, boolean fromServer, byte type) {
        try {
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                short id = in.readShort();
                String name = in.readUTF();
                short icon = in.readShort();
                // The count is read here as a constructor argument, which keeps the read order id,
                // name, icon, count. The rate of 0 is overwritten next.
                Consumable c = new Consumable(type, id, in.readShort(), name, (byte) 0);
                c.iconId = icon;
                c.rate = in.readByte();
                c.gold = in.readInt();
                c.range = in.readShort();
                c.strength = in.readShort();
                c.restoreType = in.readShort();
                c.price = in.readInt();
                c.grade = in.readByte();
                c.description = in.readUTF();
                // A negative count byte makes the array creation throw, which ends the load.
                // Potions read before that stay in the table.
                short[] params = new short[in.readByte()];
                for (int j = 0; j < params.length; j++) {
                    params[j] = in.readShort();
                }
                c.params = params;
                // Keyed by the id as a decimal string, so id 12 is stored under "12". A repeated
                // id replaces the earlier entry.
                if (type == 8) {
                    Item.potionTable.put(String.valueOf(id), c);
                } else {
                    Item.consumableTable.put(String.valueOf(id), c);
                }
            }
        } catch (Exception e) {
            // Any read error stops the load. Only a saved copy prints the extra line.
            if (!fromServer) {
                System.out.println("saved potion table unreadable");
            }
            e.printStackTrace();
        }
    }

    /**
     * The icon frame of the potion with this id, or null when there is no such potion.
     */
    public static Frame getFrame(int id) {
        // Looks only in consumableTable, so the id of a type 8 potion gives null here.
        Item template = (Item) Item.consumableTable.get(String.valueOf(id));
        if (template == null) {
            return null;
        }
        return ImageBank.load(template.iconId, ImageBank.imagesFrom6000, (short) 6000);
    }
}
