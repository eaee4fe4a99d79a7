package stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A STAND-IN for the game's server, which is not part of this project and is not rebuilt here.
 * It listens on 127.0.0.1 only, speaks the framing of the client's Network class (byte command,
 * int body length, body) and answers the client's requests with the messages that
 * NetworkHandler.dispatch hands to PacketHandler: login, the character list and character
 * creation, entering a map with a monster and an npc close to the hero, walking, attacking
 * monsters, the npc's dialog and shop, and chat. All state lives in memory and is gone when it
 * stops.
 *
 * Usage: java -cp stubs/target/classes stub.StandInServer [port] [-v]   (default port 19128;
 * -v logs every request)
 * The client finds it through the settings Game-Server-Host (127.0.0.1) and Game-Server-Port
 * (JAD attributes or system properties).
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 19128;

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        for (String arg : args) {
            if (arg.equals("-v")) {
                Session.verbose = true;
                continue;
            }
            try {
                port = Integer.parseInt(arg);
            } catch (NumberFormatException e) {
                System.err.println("usage: StandInServer [port] [-v]");
                System.exit(2);
            }
        }
        Store store = new Store();
        ServerSocket server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        System.out.println("[stand-in] server stand-in listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            socket.setTcpNoDelay(true);
            Thread t = new Thread(new Session(socket, store), "stand-in " + socket.getPort());
            t.setDaemon(true);
            t.start();
        }
    }
}
