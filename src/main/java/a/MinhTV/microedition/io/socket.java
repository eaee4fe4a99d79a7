/*
 * Wraps an existing SocketConnection and passes every call to it, adding no state, buffering or
 * checks of its own. Addresses, ports, options and streams all come from the wrapped socket.
 */
package a.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

public class socket implements SocketConnection {

    /**
     * Set only in the constructor and used by every method; if it is null, each call throws
     * NullPointerException.
     */
    private SocketConnection connection;

    /**
     * Package-private, so only code in this package can build the wrapper.
     */
    socket(SocketConnection connection, int len) {
        this.connection = connection;
    }

    public int getLocalPort() throws IOException {
        return connection.getLocalPort();
    }

    public int getPort() throws IOException {
        return connection.getPort();
    }

    /**
     * Option values and their errors come from the wrapped socket, since nothing is checked here.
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

    /**
     * The value is handed over unchanged, and any rejection comes from the wrapped socket.
     */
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

    // Hands out the wrapped connection's data output stream
    public OutputStream openOutputStream() throws IOException {
        return connection.openDataOutputStream();
    }

    /**
     * This closes the wrapped socket itself, so any stream opened earlier should be read or
     * flushed first.
     */
    public void close() throws IOException {
        connection.close();
    }

}
