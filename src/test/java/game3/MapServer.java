package game3;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The test's server (GameHost.serve: 127.0.0.1, a free port, the game's own Network connected to
 * it): the test writes the server's messages, and every message the game writes back is kept
 * (command byte, then the body). enterMap() plays the hero into a 40 x 25 map (a wall round the
 * border, open ground inside) with one more wall: column WALL_COL from row WALL_TOP down. The
 * hero stands at 240, 240 (column 10, row 10).
 */
final class MapServer {
    static final int WIDE = 40;
    static final int HIGH = 25;
    static final int WALL_COL = 12;
    static final int WALL_TOP = 11;

    private final DataOutputStream out;
    private final Vector received = new Vector();

    private MapServer(final DataInputStream in, final DataOutputStream out) {
        this.out = out;
        final Thread reader = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final byte command = in.readByte();
                        final byte[] message = new byte[in.readInt() + 1];
                        message[0] = command;
                        in.readFully(message, 1, message.length - 1);
                        received.addElement(message);
                    }
                } catch (IOException e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the game, connects it to a new server and plays the hero into the map. */
    static MapServer enterMap() throws Exception {
        GameHost.start();
        GameHost.serve();
        final MapServer server = new MapServer(GameHost.fromGame, GameHost.toGame);
        // The character list (one character) opens the character screen, which clears the old
        // session; the hero of the world init is the one played.
        server.send(-4, hex("01 00 01 00 05 4c 75 66 66 6f 01 00 01 00 0b 00 15 ff ff 00 00"));
        server.send(0, hex("00 01 00 05 4c 75 66 66 6f 00 00 00 78 00 00 00 3c 00 00 00 78 00 00 00"
                + " 3c 00 01 00 00 00 00 00 00 00 00 04 01 00 00 00 00 01 00 00"));
        server.send(-5, mapInfo(cells()));
        server.send(21, hex("00 00 00 f0 00 f0 00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c 00 00 00"));
        if (!GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen && Game.playScreen != null;
            }
        }, 10000)) {
            throw new IOException("the map screen did not come up");
        }
        return server;
    }

    /**
     * The server starts the level again with the hero at x, y (command 21); returns once the map
     * screen is back and the hero stands there under the player's control.
     */
    void placeHero(final int x, final int y) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(x);
        o.writeShort(y);
        o.write(hex("00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c 00 00 00"));
        send(21, body.toByteArray());
        // The loading screen shows until the level has started again (a dozen frames).
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.loadingScreen;
            }
        }, 5000);
        if (!GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen && Hero.initialized && World.session.x == x && World.session.y == y;
            }
        }, 10000)) {
            throw new IOException("the hero was not placed");
        }
    }

    /** The border cells and the inner wall 1 (wall), the others 0 (open). */
    static byte[] cells() {
        final byte[] grid = new byte[WIDE * HIGH];
        for (int row = 0; row < HIGH; ++row) {
            for (int col = 0; col < WIDE; ++col) {
                final boolean border = row == 0 || col == 0 || row == HIGH - 1 || col == WIDE - 1;
                grid[row * WIDE + col] = (byte) (border || col == WALL_COL && row >= WALL_TOP ? 1 : 0);
            }
        }
        return grid;
    }

    /** The map data Audio.load reads: size, the cells, no objects. */
    static byte[] mapData(final int wide, final int high, final byte[] grid) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream c = new DataOutputStream(bytes);
        c.writeShort(wide);
        c.writeShort(high);
        c.write(grid);
        c.writeByte(0);
        return bytes.toByteArray();
    }

    /** The body of -5 (onMapInfo): map 1, the hero at 240, 240, the cells, one exit. */
    static byte[] mapInfo(final byte[] grid) throws IOException {
        final byte[] data = mapData(WIDE, HIGH, grid);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(240);
        o.writeShort(240);
        o.writeInt(120);
        o.writeInt(120);
        o.writeInt(60);
        o.writeInt(60);
        o.writeByte(1);
        o.writeByte(0);
        o.writeInt(data.length);
        o.write(data);
        o.writeInt(grid.length);
        o.write(grid);
        o.writeByte(1);
        o.writeUTF("Sandy Coast");
        o.writeShort(920);
        o.writeShort(300);
        o.writeByte(0);
        o.writeShort(0);
        o.writeByte(-1);
        o.writeByte(0);
        o.writeByte(0);
        o.writeUTF("Harbor Village");
        return body.toByteArray();
    }

    static byte[] hex(final String text) {
        final String[] parts = text.trim().split("\\s+");
        final byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /** Writes one message to the game: command, body length, body. */
    void send(final int command, final byte[] body) throws IOException {
        synchronized (this.out) {
            this.out.writeByte(command);
            this.out.writeInt(body.length);
            this.out.write(body);
            this.out.flush();
        }
    }

    /** Forgets what the game wrote so far. */
    void clear() {
        this.received.removeAllElements();
    }

    /**
     * The body of the first message with that command the game writes (kept ones first), or
     * null when none comes within the time.
     */
    DataInputStream await(final int command, final long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        do {
            for (int i = 0; i < this.received.size(); ++i) {
                final byte[] message = (byte[]) this.received.elementAt(i);
                if (message[0] == (byte) command) {
                    this.received.removeElementAt(i);
                    return new DataInputStream(new java.io.ByteArrayInputStream(message, 1, message.length - 1));
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
