package game3;

/**
 * An actor the server reports at a map point: World.update creates it when unknown, or walks it
 * there.
 */
public final class SpawnRequest {
    public byte kind;
    public short id;
    public short x;
    public short y;

    /**
     * The point is held in shorts, so it must lie within -32768 to 32767.
     */
    public SpawnRequest(final byte kind, final short id, final short x, final short y) {
        this.kind = kind;
        this.id = id;
        this.x = x;
        this.y = y;
    }
}
