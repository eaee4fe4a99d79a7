/*
 * Wraps an existing HttpsConnection and passes every interface call straight to it, so callers get
 * the wrapped connection's request setup, header reads, streams and security details unchanged.
 * The only state is that held connection, set once by the constructor. Call order rules, such as
 * setting the method and properties before reading the response, come from the wrapped connection,
 * since nothing here checks them.
 */
package d.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class https implements HttpsConnection {
	/**
	 * Target of every delegated call and never reassigned, so a null given to the constructor
	 * makes each later call throw NullPointerException.
	 */
	private HttpsConnection m_con;

	/**
	 * Protected, so only this package and subclasses build wrappers; the mode argument is accepted
	 * but not stored.
	 */
	protected https(HttpsConnection con, int mode) {
		m_con = con;
	}

	/**
	 * The default comes back from the wrapped connection when the header is absent or not a
	 * number.
	 */
	public int getHeaderFieldInt(String name, int Default) throws IOException {
		return m_con.getHeaderFieldInt(name, Default);
	}

	public int getPort() {
		return m_con.getPort();
	}

	public int getResponseCode() throws IOException {
		return m_con.getResponseCode();
	}

	public String getFile() {
		return m_con.getFile();
	}

	/**
	 * Header indexes start at zero; the wrapped connection returns null past the last header.
	 */
	public String getHeaderField(int n) throws IOException {
		return m_con.getHeaderField(n);
	}

	public String getHeaderField(String name) throws IOException {
		return m_con.getHeaderField(name);
	}

	public String getHeaderFieldKey(int n) throws IOException {
		return m_con.getHeaderFieldKey(n);
	}

	public String getHost() {
		return m_con.getHost();
	}

	public String getProtocol() {
		return m_con.getProtocol();
	}

	public String getQuery() {
		return m_con.getQuery();
	}

	public String getRef() {
		return m_con.getRef();
	}

	public String getRequestMethod() {
		return m_con.getRequestMethod();
	}

	public String getRequestProperty(String key) {
		return m_con.getRequestProperty(key);
	}

	public String getResponseMessage() throws IOException {
		return m_con.getResponseMessage();
	}

	public String getURL() {
		return m_con.getURL();
	}

	public long getDate() throws IOException {
		return m_con.getDate();
	}

	public long getExpiration() throws IOException {
		return m_con.getExpiration();
	}

	public long getHeaderFieldDate(String name, long Default) throws IOException {
		return m_con.getHeaderFieldDate(name, Default);
	}

	public long getLastModified() throws IOException {
		return m_con.getLastModified();
	}

	public void setRequestMethod(String method) throws IOException {
		m_con.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		m_con.setRequestProperty(key, value);
	}

	public String getEncoding() {
		return m_con.getEncoding();
	}

	public String getType() {
		return m_con.getType();
	}

	public long getLength() {
		return m_con.getLength();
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
	 * Obtains the stream through openDataOutputStream; a DataOutputStream is an OutputStream, so
	 * it fits this return type.
	 */
	public OutputStream openOutputStream() throws IOException {
		return m_con.openDataOutputStream();
	}

	public void close() throws IOException {
		m_con.close();		
	}

	/**
	 * The wrapped connection may need to connect before it can report certificate and cipher
	 * details.
	 */
	public SecurityInfo getSecurityInfo() throws IOException {
		return m_con.getSecurityInfo();
	}
}
