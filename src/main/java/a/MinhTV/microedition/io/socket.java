package a.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * Forwards every SocketConnection call to the wrapped socket. The wrapper holds nothing besides
 * that reference.
 */
public class socket implements SocketConnection {

    private SocketConnection connection;

    /**
     * The constructor is package-private, so only classes in this package can create wrappers. A
     * null connection fails on first use.
     */
    socket(SocketConnection connection, int len) {
        this.connection = connection;
    }

    public int getLocalPort() {
        return connection.getLocalPort();
    }

    public int getPort() {
        return connection.getPort();
    }

    public int getSocketOption(byte option) {
        return connection.getSocketOption(option);
    }

    public String getAddress() {
        return connection.getAddress();
    }

    public String getLocalAddress() {
        return connection.getLocalAddress();
    }

    /**
     * Option codes and values pass through unchecked. The wrapped socket decides which ones are
     * valid.
     */
    public void setSocketOption(byte option, int value) {
        connection.setSocketOption(option, value);
    }

    public DataInputStream openDataInputStream() {
        return connection.openDataInputStream();
    }

    public InputStream openInputStream() {
        return connection.openInputStream();
    }

    public DataOutputStream openDataOutputStream() {
        return connection.openDataOutputStream();
    }

    // Hands out the wrapped connection's data output stream
    public OutputStream openOutputStream() {
        return connection.openDataOutputStream();
    }

    /**
     * Closing the wrapper also ends the wrapped socket.
     */
    public void close() {
        connection.close();
    }

}
