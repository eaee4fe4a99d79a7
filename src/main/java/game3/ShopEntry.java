package game3;

/**
 * One kind of goods a trader has: its id, how many and its kind.
 */
public final class ShopEntry {
    public short id;
    /**
     * As a byte, the count holds at most 127.
     */
    public byte count;
    public byte kind;
}
