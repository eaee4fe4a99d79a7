package game3;

/**
 * A numbered value: a stat or effect id with its amount (hero stats, equipment effects, class
 * bonuses, bag counters).
 */
public final class ItemRef {
    public byte id;
    public int value;
    // 4 marks a reinforcement effect of an equipment
    public byte kind;

    /**
     * kind stays 0 unless it is set afterwards.
     */
    public ItemRef(byte id, int value) {
        this.id = id;
        this.value = value;
    }
}
