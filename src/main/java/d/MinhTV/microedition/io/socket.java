/*
 * Wraps an existing SocketConnection and passes every call straight to it, keeping no state beyond
 * that connection, which the constructor sets once.
 */
package d.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

public class socket implements SocketConnection {
	/**
	 * Target of each delegated call; a null here makes every method throw NullPointerException.
	 */
	private SocketConnection m_con;

	/**
	 * Package-private, so only this package can create the wrapper; mode is not kept.
	 */
	socket(SocketConnection con, int mode) {
		m_con = con;
	}

	public int getLocalPort() throws IOException {
		return m_con.getLocalPort();
	}

	public int getPort() throws IOException {
		return m_con.getPort();
	}

	/**
	 * Option codes are the SocketConnection constants, checked by the wrapped connection.
	 */
	public int getSocketOption(byte option) throws IOException {
		return m_con.getSocketOption(option);
	}

	public String getAddress() throws IOException {
		return m_con.getAddress();
	}

	public String getLocalAddress() throws IOException {
		return m_con.getLocalAddress();
	}

	public void setSocketOption(byte option, int value) throws IOException {
		m_con.setSocketOption(option, value);		
	}

	public DataInputStream openDataInputStream() throws IOException {
		return m_con.openDataInputStream();
	}

	public InputStream openInputStream() throws IOException {
		return m_con.openInputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return m_con.openDataOutputStream();
	}

	/**
	 * Returns the data output stream, which is also an OutputStream.
	 */
	public OutputStream openOutputStream() throws IOException {
		return m_con.openDataOutputStream();
	}

	public void close() throws IOException {
		m_con.close();		
	}
}
