package game3;

/**
 * A pet (item type 7). The server sends the pet templates (data 11, kept in Item.catalog by key);
 * a pet the hero owns is a copy of its template with its own id.
 */
public final class Pet extends Item {
    /**
     * A template: key, name, count, kind, gold, range, rate.
     */
    public Pet(byte key, String name, byte count, byte kind, int gold, short range, byte rate) {
        // Type is fixed at 7, and the key also serves as the id, since a template has no id of its
        // own.
        super((byte) 7, key, key, name, (byte) 0);
        this.key = key;
        this.count = count;
        this.kind = kind;
        this.gold = gold;
        this.range = range;
        this.rate = rate;
    }

    /**
     * An owned pet made from the template with this key; id is the pet's own id.
     */
    public Pet(byte type, byte key, String name, String extraInfo, byte count, short id, int gold,
            short range, byte rate) {
        // Here the type comes from the caller, and id is the pet's own while key still names its
        // template.
        super(type, id, key, name, (byte) 0);
        this.key = key;
        this.extraInfo = extraInfo;
        this.count = count;
        this.gold = gold;
        this.range = range;
        this.rate = rate;
    }
}
