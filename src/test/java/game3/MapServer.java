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
    /** -4: the account's one character: id 1, "Luffo", level 1, head 1, body 11, leg 21, no effect. */
    static final String CHARACTER = "01 00 01 00 05 4c 75 66 66 6f 01 00 01 00 0b 00 15 ff ff 00 00";
    /** 0: the chosen character's hero, Luffo (id 1), hp 120, mp 60. */
    static final String HERO = "00 01 00 05 4c 75 66 66 6f 00 00 00 78 00 00 00 3c 00 00 00 78 00 00 00"
            + " 3c 00 01 00 00 00 00 00 00 00 00 04 01 00 00 00 00 01 00 00";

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
        server.send(-4, hex(CHARACTER));
        server.send(0, hex(HERO));
        server.send(-5, mapInfo(1, 0));
        server.send(21, levelStart(240, 240));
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
        startLevel(x, y);
        if (!GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen && Hero.initialized && World.session.x == x && World.session.y == y;
            }
        }, 10000)) {
            throw new IOException("the hero was not placed");
        }
    }

    /** The server starts the level with the hero at x, y (21); returns once the map screen is back. */
    void startLevel(final int x, final int y) throws Exception {
        send(21, levelStart(x, y));
        // The loading screen shows until the level has started (a dozen frames).
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.loadingScreen;
            }
        }, 5000);
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Game.currentScreen == Game.playScreen;
            }
        }, 10000);
    }

    /** The border cells and the inner wall 1 (wall), the others 0 (open). */
    private static byte[] cells() {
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

    /**
     * The body of -5 (onMapInfo): the map of cells() as map id of that type, the hero at 240, 240,
     * one exit; a battle map (type 3) has one spawn point (the hero's tile) and a title.
     */
    static byte[] mapInfo(final int id, final int type) throws IOException {
        final byte[] grid = cells();
        final byte[] data = mapData(WIDE, HIGH, grid);
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeShort(id);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(240);
        o.writeShort(240);
        o.writeInt(120);
        o.writeInt(120);
        o.writeInt(60);
        o.writeInt(60);
        o.writeByte(1);
        o.writeByte(type);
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
        if (type == 3) {
            o.write(hex("01 0a 0a"));
            o.writeUTF("Arena");
        }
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

    /** 21: the level starts with the hero at x, y, hp 120 of 120, mp 60 of 60. */
    static byte[] levelStart(final int x, final int y) throws IOException {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(body);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(x);
        o.writeShort(y);
        o.write(hex("00 00 00 78 00 00 00 78 00 00 00 3c 00 00 00 3c 00 00 00"));
        return body.toByteArray();
    }

    /** Closes what is open over the map and shows it, keys (no touch) in use; forgets what the game wrote. */
    void backToTheMap() throws InterruptedException {
        Game.closeAll();
        Game.touchScreen = false;
        if (Game.currentScreen != Game.playScreen) {
            Game.playScreen.show();
        }
        GameHost.frames(2);
        clear();
    }

    /** A player (kind 0) with that id appears at x, y (command 1); returns it once the world has it. */
    Actor playerAt(final int id, final int x, final int y) throws Exception {
        GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return LevelController.ready && Game.currentScreen == Game.playScreen;
            }
        }, 5000);
        send(1, body((byte) 0, (short) id, (short) x, (short) y));
        if (!GameHost.waitFor(new GameHost.Condition() {
            public boolean holds() {
                return Actor.find(id, (byte) 0) != null;
            }
        }, 5000)) {
            throw new IOException("player " + id + " did not come");
        }
        return Actor.find(id, (byte) 0);
    }

    /** A message body of the fields in order: Byte, Short, Integer, String. */
    static byte[] body(final Object... fields) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        for (final Object f : fields) {
            if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Short) {
                out.writeShort((Short) f);
            } else if (f instanceof Integer) {
                out.writeInt((Integer) f);
            } else {
                out.writeUTF((String) f);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * -32 method 1: an entry of the hero's book with that id (and model), kind and state: health
     * 100, level 1, attack 12, defense 2, speed 4, the name as its description.
     */
    static byte[] bookEntry(final int id, final int kind, final int state, final String name) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bytes);
        o.writeByte(1);
        o.writeShort(id);
        o.writeShort(id);
        o.writeShort(-1);
        o.writeByte(kind);
        o.writeByte(state);
        o.writeUTF(name);
        o.write(hex("00 64 00 64 01 00 0c 00 00 00 00 00 02 00 00 00 64 00"));
        o.writeUTF(name);
        o.write(hex("00 00 04 00 00 00"));
        return bytes.toByteArray();
    }

    /** -11 data 1: the potion table, one potion: Bandage, id 3, heals 70, the table's count 1. */
    static byte[] potions() {
        return hex("01 00 01 00 03 00 07 42 61 6e 64 61 67 65 00 03 00 01 00 00 00 00 19 00 00 00 46 00 01 00 00 00 19"
                + " 00 00 00 00");
    }

    /** The bytes of the head, then a piece of gear of that id and name: a level 1 weapon. */
    static byte[] gear(final String head, final int id, final String name) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.write(hex(head));
        out.writeShort(id);
        out.writeUTF(name);
        out.write(hex("01 00 00 01 00 05 00 00 01 00 00 00 00 00 32 00 00 00 00"));
        return bytes.toByteArray();
    }

    /** The body of the first message with that command the game writes; fails when none comes within 3 s. */
    DataInputStream expect(final int command) throws InterruptedException {
        final DataInputStream in = await(command, 3000);
        if (in == null) {
            throw new AssertionError("the game sent no " + command);
        }
        return in;
    }
}
