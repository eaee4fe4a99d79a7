package e.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * Delegates every call to the wrapped socket connection.
 */
public class socket implements SocketConnection {

	/**
	 * Set once in the constructor and never reassigned, so this wrapper has no behaviour apart
	 * from the wrapped socket.
	 */
	private SocketConnection connection;

	/**
	 * Package-private, so only this package creates instances. The int argument is ignored. A null
	 * connection fails with NullPointerException on first use.
	 */
	socket(SocketConnection connection, int ignored) {
		this.connection = connection;
	}

	public int getLocalPort() {
		return this.connection.getLocalPort();
	}

	public int getPort() {
		return this.connection.getPort();
	}

	public int getSocketOption(byte option) {
		return this.connection.getSocketOption(option);
	}

	public String getAddress() {
		return this.connection.getAddress();
	}

	public String getLocalAddress() {
		return this.connection.getLocalAddress();
	}

	public void setSocketOption(byte option, int value) {
		this.connection.setSocketOption(option, value);
	}

	public DataInputStream openDataInputStream() {
		return this.connection.openDataInputStream();
	}

	public InputStream openInputStream() {
		return this.connection.openInputStream();
	}

	public DataOutputStream openDataOutputStream() {
		return this.connection.openDataOutputStream();
	}

	/**
	 * Returns the wrapped connection's data-output stream, which is also an OutputStream.
	 */
	public OutputStream openOutputStream() {
		return this.connection.openDataOutputStream();
	}

	public void close() {
		this.connection.close();
	}
}
