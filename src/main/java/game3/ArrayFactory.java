package game3;

/**
 * One of the clan's skills as the server describes it with the hero: its number, icon, how long
 * it lasts, its name and the bonuses it gives; the clan packet sets its level. Hero.pools holds
 * the list as it came (ClassRegistry.register).
 */
public final class ArrayFactory {
    public byte index;
    public short iconId;
    public short maxTime;
    public String name;
    public ItemRef[] bonuses;
    /**
     * Not set by the constructor; it stays 0 until the clan packet sets it.
     */
    public short level;

    public ArrayFactory(byte index, short iconId, short maxTime, String name, ItemRef[] bonuses) {
        this.index = index;
        this.iconId = iconId;
        this.maxTime = maxTime;
        this.name = name;
        this.bonuses = bonuses;
    }
}
