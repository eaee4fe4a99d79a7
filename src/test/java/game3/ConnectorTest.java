/*
 * Checks Connector against real loopback endpoints. The socket test accepts on a free port, sends
 * an int one way and a byte the other, then checks that closing the wrapper ends the peer's
 * stream. The HTTP test needs no server: it checks that settings come back through the https
 * wrapper and that a plain http URL gets another type.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game3.MinhTV.microedition.io.Connector;
import game3.MinhTV.microedition.io.https;
import game3.MinhTV.microedition.io.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SocketConnection;

import org.junit.Test;

/**
 * game3.MinhTV.microedition.io.Connector opens a connection through the host and hands out this
 * package's wrapper for it, which passes every call on to the real connection.
 */
public class ConnectorTest {
    @Test
    public void aSocketComesBackWrappedAndCarriesBytesBothWays() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
        // connection.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Connection opened = Connector.open("socket://127.0.0.1:" + server.getLocalPort());
        assertTrue(opened instanceof socket);
        SocketConnection connection = (SocketConnection) opened;
        // Open can return before accept, since the connection waits in the backlog until it is
        // accepted here.
        Socket peer = server.accept();
        peer.setSoTimeout(5000);
        assertEquals(server.getLocalPort(), connection.getPort());
        // The wrapper's local port equals the peer's remote port, which shows both ends belong to
        // one TCP connection.
        assertEquals(peer.getPort(), connection.getLocalPort());
        DataOutputStream out = connection.openDataOutputStream();
        out.writeInt(0x01020304);
        out.flush();
        // The flush pushes the four big-endian bytes out so the peer's readInt can rebuild the
        // same value.
        assertEquals(0x01020304, new DataInputStream(peer.getInputStream()).readInt());
        peer.getOutputStream().write(42);
        DataInputStream in = connection.openDataInputStream();
        assertEquals(42, in.read());
        connection.close();
        // A read of -1 is end of stream: closing the wrapper closed the socket under it.
        assertEquals("the socket stayed open", -1, peer.getInputStream().read());
        server.close();
    }

    @Test
    public void httpsComesBackWrappedAndPlainHttpAsItIs() throws Exception {
        // Nothing connects until a response is asked for, so no server is needed.
        Connection opened = Connector.open("https://127.0.0.1:8443/data");
        assertTrue(opened instanceof https);
        HttpsConnection connection = (HttpsConnection) opened;
        assertEquals("127.0.0.1", connection.getHost());
        assertEquals(8443, connection.getPort());
        connection.setRequestMethod(HttpConnection.POST);
        assertEquals(HttpConnection.POST, connection.getRequestMethod());
        connection.setRequestProperty("Content-Type", "text/plain");
        assertEquals("text/plain", connection.getRequestProperty("Content-Type"));
        connection.close();
        Connection plain = Connector.open("http://127.0.0.1:8080/data");
        assertFalse(plain instanceof https);
        plain.close();
    }
}
