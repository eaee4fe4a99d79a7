/*
 * Wraps a SocketConnection and forwards each of its methods to it, returning results and passing
 * IOExceptions through unchanged; the wrapped reference is its only state.
 */
package e.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * Delegates every call to the wrapped socket connection.
 */
public class socket implements SocketConnection {

	/**
	 * Set once by the constructor, so every address, port, option and stream result comes from
	 * this object.
	 */
	private SocketConnection connection;

	/**
	 * Package-private, so only classes in this package can create the wrapper; the int argument is
	 * ignored.
	 */
	socket(SocketConnection connection, int ignored) {
		this.connection = connection;
	}

	public int getLocalPort() throws IOException {
		return this.connection.getLocalPort();
	}

	public int getPort() throws IOException {
		return this.connection.getPort();
	}

	/**
	 * Which option codes are accepted, and what happens with the rest, is decided by the wrapped
	 * connection.
	 */
	public int getSocketOption(byte option) throws IOException {
		return this.connection.getSocketOption(option);
	}

	public String getAddress() throws IOException {
		return this.connection.getAddress();
	}

	public String getLocalAddress() throws IOException {
		return this.connection.getLocalAddress();
	}

	public void setSocketOption(byte option, int value) throws IOException {
		this.connection.setSocketOption(option, value);
	}

	public DataInputStream openDataInputStream() throws IOException {
		return this.connection.openDataInputStream();
	}

	public InputStream openInputStream() throws IOException {
		return this.connection.openInputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return this.connection.openDataOutputStream();
	}

	/**
	 * Obtains the stream through openDataOutputStream, so callers get a DataOutputStream typed as
	 * an OutputStream.
	 */
	public OutputStream openOutputStream() throws IOException {
		return this.connection.openDataOutputStream();
	}

	public void close() throws IOException {
		this.connection.close();
	}
}
