package game3;

/**
 * A sprite image the server sent, queued to be saved in the record store: its id and its bytes.
 */
public final class SpriteRecord {
    public short id;
    public byte[] data;

    public SpriteRecord(short id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
