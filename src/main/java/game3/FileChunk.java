package game3;

/**
 * A file the server sent (data transfer, command -39): its name and its bytes.
 */
public final class FileChunk {
    public String name;
    public byte[] data;

    public FileChunk(String name, byte[] data) {
        this.name = name;
        // Keeps the array it is given, not a copy of it.
        this.data = data;
    }
}
