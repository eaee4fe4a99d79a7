package game3;

/**
 * A part of a Frame2: where it is drawn and its flags.
 */
public final class FramePart {
    /**
     * Where the part sits within its frame.
     */
    public short x;
    public short y;
    public byte flags;
}
