/*
 * Wraps an existing HttpsConnection and passes every call straight to it, so headers, streams,
 * request settings and security details all come from the wrapped connection. The wrapper holds no
 * state besides that one reference and adds no buffering, checks or caching. The wrapped
 * connection's own rules on call order still hold: request method and properties are set first,
 * and then the response or a stream is read.
 */
package a.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class https implements HttpsConnection {

	/**
	 * The single delegate that every method reads; it is set only in the constructor, so if it is
	 * null each call throws NullPointerException.
	 */
	private HttpsConnection connection;

	/**
	 * Protected, so only this package or a subclass can create the wrapper; the given connection
	 * is stored as is.
	 */
	protected https(HttpsConnection connection, int len) {
		this.connection = connection;
	}

	/**
	 * The HttpConnection contract returns i when the field is absent or not a number.
	 */
	public int getHeaderFieldInt(String name, int i) throws IOException {
		return connection.getHeaderFieldInt(name, i);
	}

	public int getPort() {
		return connection.getPort();
	}

	/**
	 * Asking for the response code moves the wrapped connection out of setup, which sends the
	 * request; the setters below fail after this.
	 */
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public String getFile() {
		return connection.getFile();
	}

	public String getHeaderField(int n) throws IOException {
		return connection.getHeaderField(n);
	}

	public String getHeaderField(String name) throws IOException {
		return connection.getHeaderField(name);
	}

	public String getHeaderFieldKey(int n) throws IOException {
		return connection.getHeaderFieldKey(n);
	}

	public String getHost() {
		return connection.getHost();
	}

	public String getProtocol() {
		return connection.getProtocol();
	}

	public String getQuery() {
		return connection.getQuery();
	}

	public String getRef() {
		return connection.getRef();
	}

	public String getRequestMethod() {
		return connection.getRequestMethod();
	}

	public String getRequestProperty(String key) {
		return connection.getRequestProperty(key);
	}

	public String getResponseMessage() throws IOException {
		return connection.getResponseMessage();
	}

	public String getURL() {
		return connection.getURL();
	}

	public long getDate() throws IOException {
		return connection.getDate();
	}

	public long getExpiration() throws IOException {
		return connection.getExpiration();
	}

	public long getHeaderFieldDate(String name, long defaultValue) throws IOException {
		return connection.getHeaderFieldDate(name, defaultValue);
	}

	public long getLastModified() throws IOException {
		return connection.getLastModified();
	}

	/**
	 * Under the HttpConnection contract this works only while the connection is still in setup;
	 * later the wrapped connection throws IOException.
	 */
	public void setRequestMethod(String method) throws IOException {
		connection.setRequestMethod(method);
	}

	/**
	 * The same setup-only rule applies here, so all properties must be set before any response or
	 * input stream is read.
	 */
	public void setRequestProperty(String key, String value) throws IOException {
		connection.setRequestProperty(key, value);
	}

	public String getEncoding() {
		return connection.getEncoding();
	}

	public String getType() {
		return connection.getType();
	}

	public long getLength() {
		return connection.getLength();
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
	 * Closing here closes the wrapped connection, since the wrapper keeps nothing of its own.
	 */
	public void close() throws IOException {
		connection.close();
	}

	public SecurityInfo getSecurityInfo() throws IOException {
		return connection.getSecurityInfo();
	}

}
