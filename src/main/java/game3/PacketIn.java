package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One message from the server: its command byte and a stream over its body. Handlers read the
 * body fields from stream() in the order the server wrote them.
 */
public final class PacketIn {
    public final byte command;
    private final DataInputStream stream;

    public PacketIn(byte command, byte[] body) {
        this.command = command;
        // The stream reads straight from the body array. Reading past its end throws EOFException.
        this.stream = new DataInputStream(new ByteArrayInputStream(body));
    }

    public final DataInputStream stream() {
        return this.stream;
    }
}
