/*
 * Holds five byte fields set once by the constructor, whose first parameter is param3 rather than
 * kind.
 */
package game4;

public final class FrameData {

    public byte kind;
    public byte flags;
    public byte param1;
    public byte param2;
    public byte param3;

    public FrameData(byte param3, byte kind, byte flags, byte param1, byte param2) {
        this.param3 = param3;
        this.kind = kind;
        this.flags = flags;
        this.param1 = param1;
        this.param2 = param2;
    }
}
