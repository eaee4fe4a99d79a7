package game3;

/**
 * A character class as the server describes it with the hero: its number in the list, its class
 * and type ids, its name and the bonuses it gives. ClassRegistry keeps the list.
 */
public final class ArrayFactory {
    public byte index;
    public short classId;
    public short type;
    public String name;
    public ItemRef[] bonuses;

    public ArrayFactory(byte index, short classId, short type, String name, ItemRef[] bonuses) {
        this.index = index;
        this.classId = classId;
        this.type = type;
        this.name = name;
        this.bonuses = bonuses;
    }
}
