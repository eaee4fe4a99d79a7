package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message in the client's framing: byte command, int body length, body. Built field by field
 * with DataOutputStream's encodings (the client reads the body with a DataInputStream).
 */
final class Msg {
    final byte command;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    Msg(byte command) {
        this.command = command;
    }

    Msg b(int v) {
        try {
            out.writeByte(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg s(int v) {
        try {
            out.writeShort(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg i(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg l(long v) {
        try {
            out.writeLong(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg utf(String v) {
        try {
            out.writeUTF(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Msg raw(byte[] v) {
        try {
            out.write(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Writes a byte array preceded by its length as an int. */
    Msg block(byte[] v) {
        return i(v.length).raw(v);
    }

    byte[] body() {
        return bytes.toByteArray();
    }

    /** The whole message as it goes on the wire. */
    byte[] frame() {
        byte[] body = body();
        ByteArrayOutputStream all = new ByteArrayOutputStream(body.length + 5);
        DataOutputStream o = new DataOutputStream(all);
        try {
            o.writeByte(command);
            o.writeInt(body.length);
            o.write(body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return all.toByteArray();
    }

    /** A request read from the client: its command and a stream over its body. */
    static final class In {
        final byte command;
        final byte[] body;
        final DataInputStream data;

        In(byte command, byte[] body) {
            this.command = command;
            this.body = body;
            this.data = new DataInputStream(new java.io.ByteArrayInputStream(body));
        }
    }

    /** Reads one framed request; throws at the end of the stream. */
    static In read(DataInputStream in) throws IOException {
        byte command = in.readByte();
        int length = in.readInt();
        if (length < 0 || length > 1 << 20) {
            throw new IOException("bad length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return new In(command, body);
    }
}
