/*
 * Wraps a socket connection and hands every SocketConnection call to it, so callers in this
 * package get a socket type backed by the supplied object. Only the wrapped reference is held
 * here, with no buffering or state of its own.
 */
package game3.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

public class socket
        implements SocketConnection {
    /**
     * Assigned once at construction and never replaced; all delegation depends on it being
     * non-null.
     */
    private SocketConnection connection;

    /**
     * Package-private, so instances can only be created from within this package.
     */
    socket(SocketConnection connection, int mode) {
        this.connection = connection;
    }

    public int getLocalPort() throws IOException {
        return connection.getLocalPort();
    }

    public int getPort() throws IOException {
        return connection.getPort();
    }

    /**
     * Option and value meanings come from the SocketConnection constants, such as DELAY or LINGER.
     */
    public int getSocketOption(byte option) throws IOException {
        return connection.getSocketOption(option);
    }

    public String getAddress() throws IOException {
        return connection.getAddress();
    }

    public String getLocalAddress() throws IOException {
        return connection.getLocalAddress();
    }

    public void setSocketOption(byte option, int value) throws IOException {
        connection.setSocketOption(option, value);
    }

    public DataInputStream openDataInputStream() throws IOException {
        return connection.openDataInputStream();
    }

    public InputStream openInputStream() throws IOException {
        return connection.openInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return connection.openDataOutputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return connection.openDataOutputStream();
    }

    /**
     * Delegates directly, so the wrapped connection's close rules decide what happens to streams
     * that are still open.
     */
    public void close() throws IOException {
        connection.close();
    }
}
