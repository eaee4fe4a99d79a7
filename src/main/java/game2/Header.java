/*
 * Stores a kind byte and four other byte values, each set once by the constructor and kept as
 * public mutable fields.
 */
package game2;

/**
 * Holds five byte values.
 */
public final class Header {
    public byte first;

    public byte second;

    public byte third;

    public byte fourth;

    public byte kind;

    public Header(byte kind, byte first, byte second, byte third, byte fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
