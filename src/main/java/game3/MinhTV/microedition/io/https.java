/*
 * Forwards each HttpsConnection call to a wrapped connection, so a caller can hold this type while
 * the actual HTTPS work is done by the object passed to the constructor. The class keeps no state
 * of its own beyond that one reference. Every result, exception and rule on call order comes from
 * the wrapped connection.
 */
package game3.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class https implements HttpsConnection {
    /**
     * Set once in the constructor and never reassigned; if it is null, every method fails with a
     * NullPointerException on first use.
     */
    private HttpsConnection connection;

    /**
     * Protected, so only this package or a subclass can create instances; the given connection is
     * stored as is.
     */
    protected https(HttpsConnection connection, int mode) {
        this.connection = connection;
    }

    /**
     * Under the HttpConnection contract, def comes back when the header is absent or its value is
     * not a valid integer.
     */
    public int getHeaderFieldInt(String name, int def) throws IOException {
        return connection.getHeaderFieldInt(name, def);
    }

    public int getPort() {
        return connection.getPort();
    }

    /**
     * Under the MIDP HttpConnection rules, this call sends the request if it has not been sent
     * yet, which ends the setup phase for the wrapped connection.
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

    /**
     * Follows the same default rule as the integer variant, returning def for a missing or
     * unparsable date header.
     */
    public long getHeaderFieldDate(String name, long def) throws IOException {
        return connection.getHeaderFieldDate(name, def);
    }

    public long getLastModified() throws IOException {
        return connection.getLastModified();
    }

    /**
     * Setup-phase call: once the wrapped connection has sent its request, MIDP requires this to
     * throw, so call it before any response getter or stream open.
     */
    public void setRequestMethod(String method) throws IOException {
        connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        connection.setRequestProperty(key, value);
    }

    public String getEncoding() {
        return connection.getEncoding();
    }

    public String getType() {
        return connection.getType();
    }

    /**
     * The wrapped connection may need to complete the secure handshake first, so this can raise an
     * IOException.
     */
    public SecurityInfo getSecurityInfo() throws IOException {
        return connection.getSecurityInfo();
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

    public OutputStream openOutputStream() throws IOException {
        return connection.openDataOutputStream();
    }

    /**
     * Closing is delegated directly, so streams already opened follow the wrapped connection's own
     * close rules.
     */
    public void close() throws IOException {
        connection.close();
    }
}
