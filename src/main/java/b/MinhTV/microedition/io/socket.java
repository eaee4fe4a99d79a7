/*
 * Wraps a SocketConnection and forwards each call, with its arguments, to that wrapped socket,
 * returning its result or passing its exception up. The only state is the wrapped reference, so
 * option handling, stream behaviour and closing all follow the underlying connection.
 */
package b.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

public class socket implements SocketConnection {

    /**
     * Assigned once in the constructor; calls fail with NullPointerException if it is null.
     */
    private SocketConnection delegate;

    /**
     * Package-private, so instances can only be created from this package.
     */
    socket(SocketConnection delegate, int versionCode) {
        this.delegate = delegate;
    }
    
    @Override
    public int getLocalPort() throws IOException {
        return delegate.getLocalPort();
    }
    @Override
    public int getPort() throws IOException {
        return delegate.getPort();
    }

    @Override
    public int getSocketOption(byte option) throws IllegalArgumentException, IOException {
        return delegate.getSocketOption(option);
    }

    @Override
    public String getAddress() throws IOException {
        return delegate.getAddress();
    }

    @Override
    public String getLocalAddress() throws IOException {
        return delegate.getLocalAddress();
    }

    @Override
    public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
        this.delegate.setSocketOption(option, value);
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return delegate.openDataInputStream();
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return delegate.openInputStream();
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        return delegate.openDataOutputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        return delegate.openDataOutputStream();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
