package game3.MinhTV.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SocketConnection;

/**
 * Opens connections through javax.microedition.io.Connector and hands out the wrappers of this
 * package: a socket connection comes back as a socket, an https connection as an https; any other
 * connection is returned as it is.
 */
public final class Connector {
    /** How many connections were opened since the last reset. */
    public static int count;

    static {
        game3.Static.regClass(93);
        cinitclone();
    }

    public static void cinitclone() {
        count = 0;
    }

    private Connector() {
    }

    /**
     * Opens the connection for reading and writing, e.g. "socket://127.0.0.1:19128".
     */
    public static Connection open(String name) throws IOException {
        Connection connection = javax.microedition.io.Connector.open(name);
        // Counted only after the open succeeds; an open that throws leaves the count as it was.
        ++count;
        if (connection instanceof SocketConnection) {
            // The wrappers get READ_WRITE, the mode that the one-argument open uses.
            return new socket((SocketConnection) connection, javax.microedition.io.Connector.READ_WRITE);
        }
        if (connection instanceof HttpsConnection) {
            return new https((HttpsConnection) connection, javax.microedition.io.Connector.READ_WRITE);
        }
        return connection;
    }
}
