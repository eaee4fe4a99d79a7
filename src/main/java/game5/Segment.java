/*
 * Holds one segment as a byte kind plus start and end coordinates, all set by the constructor and
 * publicly writable.
 */
package game5;

public final class Segment {
    public byte kind;
    public byte startX;
    public byte startY;
    public byte endX;
    public byte endY;
    
    public Segment(byte kind, byte startX, byte startY, byte endX, byte endY) {
        this.kind = kind;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
