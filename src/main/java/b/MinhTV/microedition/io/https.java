/*
 * Wraps an HttpsConnection and has each method pass its arguments straight to that wrapped
 * connection, returning its result or letting its IOException propagate. The wrapper keeps no
 * state beyond that one reference, so any rule on call order, such as setting the request method
 * and properties before the response is read, is enforced by the wrapped connection.
 */
package b.MinhTV.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class https implements HttpsConnection  {

    /**
     * Set once by the constructor and never reassigned; a null here would make every method throw
     * NullPointerException.
     */
    private HttpsConnection delegate;

    /**
     * Protected, so only code in this package or a subclass can build the wrapper.
     */
    protected https(HttpsConnection delegate, int versionCode) {
        this.delegate = delegate;
    }
    
    /**
     * Per the HttpConnection contract, Default comes back when the header is absent or is not a
     * valid integer.
     */
    public int getHeaderFieldInt(String name, int Default) throws IOException {
        return delegate.getHeaderFieldInt(name, Default);
    }
    
    public int getPort() {
        return delegate.getPort();
    }

    public int getResponseCode() throws IOException {
        return delegate.getResponseCode();
    }
    
    public String getFile() {
        return delegate.getFile();
    }
    
    /**
     * The index n is zero-based, and the wrapped connection returns null once n runs past the last
     * header, which lets callers loop until null.
     */
    public String getHeaderField(int n) throws IOException {
        return delegate.getHeaderField(n);
    }
    
    public String getHeaderField(String name) throws IOException {
        return delegate.getHeaderField(name);
    }
    
    public String getHeaderFieldKey(int n) throws IOException {
        return delegate.getHeaderFieldKey(n);
    }
    
    public String getHost() {
        return delegate.getHost();
    }
    
    public String getProtocol() {
        return delegate.getProtocol();
    }
    
    public String getQuery() {
        return delegate.getQuery();
    }
    
    public String getRef() {
        return delegate.getRef();
    }
    
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }
    
    public String getRequestProperty(String key) {
        return delegate.getRequestProperty(key);
    }
   
    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }
    
    public String getURL() {
        return delegate.getURL();
    }

    public long getDate() throws IOException {
        return delegate.getDate();
    }

    public long getExpiration() throws IOException {
        return delegate.getExpiration();
    }

    /**
     * Default is returned when the header is missing or cannot be parsed as a date.
     */
    public long getHeaderFieldDate(String name, long Default) throws IOException {
        return delegate.getHeaderFieldDate(name, Default);
    }

    public long getLastModified() throws IOException {
        return delegate.getLastModified();
    }
    
    /**
     * These setters are only valid before the connection is established; afterwards the wrapped
     * connection throws IOException.
     */
    public void setRequestMethod(String method) throws IOException {
        delegate.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        delegate.setRequestProperty(key, value);
    }

    public String getEncoding() {
        return delegate.getEncoding();
    }
   
    public String getType() {
        return delegate.getType();
    }

    public long getLength() {
        return delegate.getLength();
    }
    
    public DataInputStream openDataInputStream() throws IOException {
        return delegate.openDataInputStream();
    }
    
    public InputStream openInputStream() throws IOException {
        return delegate.openInputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return delegate.openDataOutputStream();
    }
    
    public OutputStream openOutputStream() throws IOException {
        return delegate.openDataOutputStream();
    }
    
    public void close() throws IOException {
        delegate.close();
    }

    /**
     * Certificate and cipher details come from the wrapped connection's TLS session.
     */
    public SecurityInfo getSecurityInfo() throws IOException {
        return delegate.getSecurityInfo();
    }
}
