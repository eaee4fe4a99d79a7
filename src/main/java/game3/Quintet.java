/*
 * Holds a byte type and byte min and max x and y, set by a constructor that takes maxY first.
 */
package game3;

public final class Quintet {


    public byte type;
    public byte minX;

    public byte minY;

    public byte maxX;

    public byte maxY;

    public Quintet(final byte maxY, final byte type, final byte minX, final byte minY, final byte maxX) {
        this.maxY = maxY;
        this.type = type;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
    }
}
