/*
 * Wraps an HttpsConnection and forwards each method of that interface unchanged to it, returning
 * its results and letting its IOExceptions pass straight through. The wrapper keeps no state
 * beyond the wrapped reference. Any required call order, such as setting the request method and
 * properties before reading the response, and any closing rules, are therefore those of the
 * wrapped connection.
 */
package e.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

/**
 * Delegates every call to the wrapped HTTPS connection.
 */
public class https implements HttpsConnection {

	/**
	 * The only target of all forwarding; it is set once in the constructor and never reassigned
	 * here, so a null reference makes every method throw NullPointerException.
	 */
	private HttpsConnection connection;

	/**
	 * Protected, so only classes in this package or subclasses can build the wrapper; the int
	 * argument is neither read nor stored.
	 */
	protected https(HttpsConnection connection, int ignored) {
		this.connection = connection;
	}

	/**
	 * Missing-header handling and the fallback to defaultValue happen entirely in the wrapped
	 * connection; nothing is checked here.
	 */
	public int getHeaderFieldInt(String name, int defaultValue) throws IOException {
		return this.connection.getHeaderFieldInt(name, defaultValue);
	}

	public int getPort() {
		return this.connection.getPort();
	}

	public int getResponseCode() throws IOException {
		return this.connection.getResponseCode();
	}

	public String getFile() {
		return this.connection.getFile();
	}

	public String getHeaderField(int index) throws IOException {
		return this.connection.getHeaderField(index);
	}

	public String getHeaderField(String name) throws IOException {
		return this.connection.getHeaderField(name);
	}

	public String getHeaderFieldKey(int index) throws IOException {
		return this.connection.getHeaderFieldKey(index);
	}

	public String getHost() {
		return this.connection.getHost();
	}

	public String getProtocol() {
		return this.connection.getProtocol();
	}

	public String getQuery() {
		return this.connection.getQuery();
	}

	public String getRef() {
		return this.connection.getRef();
	}

	public String getRequestMethod() {
		return this.connection.getRequestMethod();
	}

	public String getRequestProperty(String key) {
		return this.connection.getRequestProperty(key);
	}

	public String getResponseMessage() throws IOException {
		return this.connection.getResponseMessage();
	}

	public String getURL() {
		return this.connection.getURL();
	}

	public long getDate() throws IOException {
		return this.connection.getDate();
	}

	public long getExpiration() throws IOException {
		return this.connection.getExpiration();
	}

	/**
	 * Date parsing and the use of defaultValue are left to the wrapped connection.
	 */
	public long getHeaderFieldDate(String name, long defaultValue) throws IOException {
		return this.connection.getHeaderFieldDate(name, defaultValue);
	}

	public long getLastModified() throws IOException {
		return this.connection.getLastModified();
	}

	public void setRequestMethod(String method) throws IOException {
		this.connection.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) throws IOException {
		this.connection.setRequestProperty(key, value);
	}

	public String getEncoding() {
		return this.connection.getEncoding();
	}

	public String getType() {
		return this.connection.getType();
	}

	public long getLength() {
		return this.connection.getLength();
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
	 * Obtains the stream through openDataOutputStream, so callers receive the wrapped connection's
	 * DataOutputStream typed as a plain OutputStream.
	 */
	public OutputStream openOutputStream() throws IOException {
		return this.connection.openDataOutputStream();
	}

	/**
	 * Only the wrapped connection is closed; what happens to streams already opened from it
	 * follows that connection's own rules.
	 */
	public void close() throws IOException {
		this.connection.close();
	}

	/**
	 * The security details come straight from the wrapped connection on each call, with nothing
	 * cached in this wrapper.
	 */
	public SecurityInfo getSecurityInfo() throws IOException {
		return this.connection.getSecurityInfo();
	}
}
