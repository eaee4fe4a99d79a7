package game3;

/**
 * One entry of a world list (rooms, worlds the server offers): its index, type, name, position,
 * level, a flag and a value.
 */
public final class Mob {
    public short index;
    public byte type;
    public String name;
    public int x;
    public int y;
    public short level;
    public byte flag;
    public int value;

    /**
     * value is not a constructor argument; it stays 0 until it is set.
     */
    public Mob(short index, byte type, String name, int x, int y, short level, byte flag) {
        this.index = index;
        this.type = type;
        this.name = name;
        this.x = x;
        this.y = y;
        this.level = level;
        this.flag = flag;
    }
}
