/*
 * Holds five byte fields set once by the constructor, whose parameters start with h rather than
 * kind.
 */
package game;

public final class Frame2 {
    public byte kind;
    public byte sx;
    public byte sy;
    public byte w;
    public byte h;
    
    public Frame2(byte h, byte kind, byte sx, byte sy, byte w) {
        this.h = h;
        this.kind = kind;
        this.sx = sx;
        this.sy = sy;
        this.w = w;
    }
}
