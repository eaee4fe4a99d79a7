package d.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;

/**
 * Wraps a SocketConnection and forwards each call unchanged. The mode argument is not kept.
 */
public class socket implements SocketConnection {
	private SocketConnection m_con;

	socket(SocketConnection con, int mode) {
		m_con = con;
	}

	public int getLocalPort() {
		return m_con.getLocalPort();
	}

	public int getPort() {
		return m_con.getPort();
	}

	public int getSocketOption(byte option) {
		return m_con.getSocketOption(option);
	}

	public String getAddress() {
		return m_con.getAddress();
	}

	public String getLocalAddress() {
		return m_con.getLocalAddress();
	}

	public void setSocketOption(byte option, int value) {
		m_con.setSocketOption(option, value);		
	}

	public DataInputStream openDataInputStream() {
		return m_con.openDataInputStream();
	}

	public InputStream openInputStream() {
		return m_con.openInputStream();
	}

	public DataOutputStream openDataOutputStream() {
		return m_con.openDataOutputStream();
	}

	/**
	 * Returns the wrapped connection's data output stream as a plain OutputStream.
	 */
	public OutputStream openOutputStream() {
		return m_con.openDataOutputStream();
	}

	public void close() {
		m_con.close();		
	}
}
