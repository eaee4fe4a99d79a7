package game3;

import game3.MinhTV.microedition.io.Connector;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

/**
 * The connection to the game's server. Every message, in both directions, is a command byte, an
 * int body length and the body. A reader thread turns the incoming bytes into PacketIns and
 * queues them; update(), run once a frame on the game's thread, hands each to the NetworkHandler.
 * The server's host and port come from the settings HOST_SETTING and PORT_SETTING (a JAD
 * attribute, else a system property).
 */
public final class Network implements Runnable {
    public static final String HOST_SETTING = "Game-Server-Host";
    public static final String PORT_SETTING = "Game-Server-Port";

    // Versions of the data tables this client knows. loadDataFiles asks for a table again when the
    // server names another version, and loads the saved copy otherwise.
    public static final short MON_DATA = 0;
    public static final short POTION_DATA = 0;
    public static final short ATTRI_DATA = 0;
    public static final short CHAR_PART_DATA = 0;
    public static final short NAME_MAP_DATA = 0;
    public static final short NAME_POTION_QUEST_DATA = 0;
    public static final short ITEM_MAP_DATA = 0;
    public static final short UPGRADE_DATA = 0;
    public static final short POTION_CLAN_DATA = 0;

    // Requests to the server (command bytes)
    private static final byte CMD_LOGIN = 1;
    private static final byte CMD_REQUEST_DATA = 2;
    private static final byte CMD_REQUEST_MAP = 3;
    private static final byte CMD_MOVE = 4;
    private static final byte CMD_POSITION = 5;
    private static final byte CMD_TARGET = 6;
    private static final byte CMD_RESPAWN = 7;
    private static final byte CMD_USE = 8;
    private static final byte CMD_USE_ID = 9;
    private static final byte CMD_SYNC = 10;
    private static final byte CMD_STOP = 11;
    private static final byte CMD_SLOT = 12;
    private static final byte CMD_ITEM = 13;
    private static final byte CMD_DEFEAT = 14;
    private static final byte CMD_FLUSH = 15;
    private static final byte CMD_ACTOR_INFO = 16;
    private static final byte CMD_ACTOR_JOIN = 17;
    private static final byte CMD_MENU_CHOICE = 18;
    private static final byte CMD_DIALOG_REPLY = 19;
    private static final byte CMD_TRADE = 20;
    private static final byte CMD_ITEM_ACTION = 21;
    private static final byte CMD_BATTLE_STATE = 22;
    private static final byte CMD_STATE = 23;
    private static final byte CMD_REQUEST = 24;
    private static final byte CMD_CLAN = 25;
    private static final byte CMD_SEND_DATA = 26;
    private static final byte CMD_SEND = 27;
    private static final byte CMD_ACTION_ID = 28;
    private static final byte CMD_ACTION = 29;
    private static final byte CMD_ITEM_COMMAND = 30;
    private static final byte CMD_SHIP_REQUEST = 31;
    private static final byte CMD_ATTACK = 32;
    private static final byte CMD_START = 33;
    private static final byte CMD_REFRESH = 34;
    private static final byte CMD_REQUEST_ID = 35;
    private static final byte CMD_SETTING = 36;
    private static final byte CMD_MESSAGE_REPLY = 37;
    private static final byte CMD_INSPECT = 38;
    private static final byte CMD_CONFIRM = 39;
    private static final byte CMD_ADD_FRIEND = 40;
    private static final byte CMD_STOP_OBSERVING = 41;
    private static final byte CMD_SKILL = 42;
    private static final byte CMD_SEARCH = 43;
    private static final byte CMD_RESUME = 44;
    private static final byte CMD_PING = 45;
    private static final byte CMD_PARTY = 46;
    private static final byte CMD_OPTION = 47;
    private static final byte CMD_NEW_CHARACTER = 48;
    private static final byte CMD_INVITE = 49;
    private static final byte CMD_FORM = 50;
    private static final byte CMD_CHAT = 51;
    private static final byte CMD_CHALLENGE = 52;
    private static final byte CMD_REQUEST_SHOP = 53;
    private static final byte CMD_REQUEST_DIALOG = 54;
    private static final byte CMD_REQUEST_IMAGE = 55;

    public static Network instance;
    // Version of the images the client holds; -1 until the server has named one.
    public static short imageVersion;
    // True while the socket is open; the item catalog (server data 11) sets it again once read.
    public static boolean connected;

    private StreamConnection connection;
    private DataInputStream input;
    private DataOutputStream output;
    /**
     * Volatile because the reader thread polls it while the game's thread closes the connection.
     */
    private volatile boolean open;
    // PacketIns read by the reader thread and not yet dispatched
    private final Vector received = new Vector();
    // Set by the reader thread when the open connection broke
    private volatile boolean lost;
    // Set when the connection could not be opened
    private boolean failed;

    static {
        Static.regClass(123);
        cinitclone();
    }

    public static void cinitclone() {
        instance = null;
        imageVersion = -1;
        connected = false;
    }

    /**
     * Created on first use; the connection itself is opened by connect().
     */
    public static Network getInstance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /**
     * Reads a setting: the JAD attribute first, then the system property of the same name.
     */
    private static String setting(String name) {
        String value = null;
        if (GameMidlet.instance != null) {
            value = GameMidlet.instance.getAppProperty(name);
        }
        if (value == null) {
            value = System.getProperty(name);
        }
        // Trimmed so that spaces around the value do not end up inside the socket URL.
        return value == null ? null : value.trim();
    }

    /**
     * Opens the socket to the server named by the settings and starts the reader thread. Returns
     * false (and reports it to the NetworkHandler on the next update) when the settings are
     * missing or the server cannot be reached.
     */
    public final synchronized boolean connect() {
        // An open connection is kept: no second socket and no second reader thread.
        if (this.open) {
            return true;
        }
        String host = setting(HOST_SETTING);
        String port = setting(PORT_SETTING);
        try {
            // Missing settings are thrown as an exception so they take the same cleanup and
            // failure path as an unreachable server.
            if (host == null || host.length() == 0 || port == null || port.length() == 0) {
                throw new IOException("no server set: " + HOST_SETTING + ", " + PORT_SETTING);
            }
            // Only checks that the port is a number; a bad port throws, which is caught below as a
            // failed connect.
            Integer.parseInt(port);
            this.connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            this.input = this.connection.openDataInputStream();
            this.output = this.connection.openDataOutputStream();
        } catch (Exception e) {
            System.out.println("cannot connect: " + e);
            // Releases whatever was opened before the failure, such as an input stream opened
            // before the output stream failed.
            close();
            // Set after close; the NetworkHandler hears of it on the next update, on the game's
            // thread.
            this.failed = true;
            return false;
        }
        // Set before the thread starts, or run's loop would end at once.
        this.open = true;
        connected = true;
        this.lost = false;
        this.failed = false;
        // One reader thread per successful connect. The previous one ends once open has gone
        // false.
        new Thread(this).start();
        return true;
    }

    /**
     * Closes the connection; messages already received stay queued.
     */
    public synchronized void close() {
        // Cleared before the streams close, so the reader thread's resulting read error is not
        // reported as a lost connection.
        this.open = false;
        connected = false;
        try {
            if (this.input != null) {
                this.input.close();
            }
        } catch (IOException e) {
        }
        try {
            if (this.output != null) {
                this.output.close();
            }
        } catch (IOException e) {
        }
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException e) {
        }
        this.input = null;
        this.output = null;
        this.connection = null;
    }

    /**
     * The reader thread: reads command, length and body of each message until the connection
     * closes.
     */
    public final void run() {
        // A local copy, because close sets the field to null while this thread may still be
        // reading.
        DataInputStream in = this.input;
        try {
            while (this.open) {
                byte command = in.readByte();
                int length = in.readInt();
                // A negative length ends the connection just as a read error does.
                if (length < 0) {
                    throw new IOException("bad length " + length);
                }
                // readFully blocks until the whole body has arrived; a stream that ends first
                // throws, which counts as a break.
                byte[] body = new byte[length];
                in.readFully(body);
                // Locked because update takes packets from the same queue on the game's thread.
                synchronized (this.received) {
                    this.received.addElement(new PacketIn(command, body));
                }
            }
        } catch (Exception e) {
            // Errors after a deliberate close are ignored; only a break while open counts as lost.
            if (this.open) {
                this.lost = true;
                close();
            }
        }
    }

    /**
     * Run once a frame on the game's thread: dispatches every queued message in arrival order,
     * then reports a failed or lost connection.
     */
    public final void update() {
        // PacketIns that arrive while this loop runs are still dispatched in the same update.
        NetworkHandler handler = NetworkHandler.getInstance();
        while (true) {
            PacketIn packet;
            // The lock is held only to take one packet, so dispatch runs unlocked and the reader
            // thread can keep queuing.
            synchronized (this.received) {
                if (this.received.size() == 0) {
                    break;
                }
                packet = (PacketIn) this.received.elementAt(0);
                this.received.removeElementAt(0);
            }
            try {
                handler.dispatch(packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reported once, then cleared.
        if (this.failed) {
            this.failed = false;
            handler.connectionFailed();
        }
        // Checked after the queue is drained, so messages received before the break still reach
        // the handler first.
        if (this.lost) {
            this.lost = false;
            // a wait for the server's answer ends with the connection: that answer cannot come
            if (Game.busy) {
                Game.closeDialog();
            }
            handler.connectionLost();
        }
    }

    /**
     * Writes one message: command, body length, body. A write error closes the connection and is
     * reported as a lost connection.
     */
    private synchronized void write(byte command, ByteArrayOutputStream body) {
        // Requests made while closed are dropped without notice.
        if (!this.open || this.output == null) {
            return;
        }
        try {
            // A null body is sent with length 0: sendStop puts 5 bytes on the wire, the command
            // byte and an int 0.
            byte[] bytes = body == null ? new byte[0] : body.toByteArray();
            this.output.writeByte(command);
            this.output.writeInt(bytes.length);
            this.output.write(bytes);
            // Flushed per message, so each request leaves at once.
            this.output.flush();
        } catch (IOException e) {
            // Treated like a read error: the NetworkHandler hears of the lost connection on the
            // next update.
            this.lost = true;
            close();
        }
    }

    // Each request below writes its fields in the order of its parameters.

    /**
     * Connects when needed, then sends the user name and password.
     */
    public final void login(String user, String password) {
        // Login is the only request that opens the connection; every other request is dropped
        // while it is closed.
        if (!connect()) {
            return;
        }
        try {
            // Each body is built in memory first because its length goes out ahead of it. Writing
            // into a byte array does not fail in practice; the catch only meets the checked
            // exception.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(user);
            out.writeUTF(password);
            write(CMD_LOGIN, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * Asks for one data table (the type numbers of loadDataFiles).
     */
    public final void requestData(byte type) {
        writeBytes(CMD_REQUEST_DATA, new byte[] { type });
    }

    public final void requestMap(int mapId) {
        writeShort(CMD_REQUEST_MAP, mapId);
    }

    public final void sendMove(short x, short y) {
        writeShorts(CMD_MOVE, x, y);
    }

    public final void sendPosition(short x, short y) {
        writeShorts(CMD_POSITION, x, y);
    }

    public final void sendTarget(int id, int kind) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(id);
            out.writeByte(kind);
            write(CMD_TARGET, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendRespawn(byte mode) {
        writeBytes(CMD_RESPAWN, new byte[] { mode });
    }

    public final void sendUse(byte action, byte value) {
        writeBytes(CMD_USE, new byte[] { action, value });
    }

    public final void sendUse(byte action, short id) {
        writeByteShort(CMD_USE_ID, action, id);
    }

    public final void sendSync(byte value) {
        writeBytes(CMD_SYNC, new byte[] { value });
    }

    public final void sendStop() {
        write(CMD_STOP, null);
    }

    public final void sendSlot(byte slot) {
        writeBytes(CMD_SLOT, new byte[] { slot });
    }

    public final void sendItem(byte mode, int id, int type, int count) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(mode);
            out.writeShort(id);
            out.writeByte(type);
            out.writeInt(count);
            write(CMD_ITEM, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendDefeat(int id) {
        writeShort(CMD_DEFEAT, id);
    }

    public final void flush() {
        write(CMD_FLUSH, null);
    }

    /**
     * Asks for the details of an actor the map named but the client does not know: an npc
     * (kind 2), a monster (kind 1) or a player (kind 0). The answer is command -10.
     */
    public final void requestActorInfo(int id) {
        // The kind byte comes first, then the id as a short.
        writeByteShort(CMD_ACTOR_INFO, (byte) 2, id);
    }

    public final void requestMonsterInfo(int id) {
        writeByteShort(CMD_ACTOR_INFO, (byte) 1, id);
    }

    public final void requestPlayerInfo(int id) {
        writeByteShort(CMD_ACTOR_INFO, (byte) 0, id);
    }

    public final void sendActorJoin(int id) {
        writeShort(CMD_ACTOR_JOIN, id);
    }

    public final void sendMenuChoice(byte type, short id, byte option) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeShort(id);
            out.writeByte(option);
            write(CMD_MENU_CHOICE, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendDialogReply(short dialogId, byte option) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(dialogId);
            out.writeByte(option);
            write(CMD_DIALOG_REPLY, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendTrade(byte type, short itemA, short itemB) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeShort(itemA);
            out.writeShort(itemB);
            write(CMD_TRADE, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendItemAction(byte type, byte slot, short option) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeByte(slot);
            out.writeShort(option);
            write(CMD_ITEM_ACTION, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendBattleState(byte mode) {
        writeBytes(CMD_BATTLE_STATE, new byte[] { mode });
    }

    public final void sendState(byte state, byte flag) {
        writeBytes(CMD_STATE, new byte[] { state, flag });
    }

    public final void request(byte type) {
        writeBytes(CMD_REQUEST, new byte[] { type });
    }

    /**
     * A clan command: op (8 post a clan message, 9 ask for the clan's data, 10 invite the
     * player id, 11 ask to join the clan id ...), a text, an id and a flag.
     */
    public final void sendClanCommand(byte op, String text, int id, byte flag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(op);
            out.writeUTF(text);
            out.writeInt(id);
            out.writeByte(flag);
            write(CMD_CLAN, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * A request about another player: type (0 trade, 2 open the hero panel ...) and the id.
     */
    public final void sendRequest(byte type, int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeInt(id);
            write(CMD_REQUEST_ID, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * A setting the server keeps: which (0 party invites, 1 friend requests) and its value.
     */
    public final void sendSetting(byte which, byte value) {
        writeBytes(CMD_SETTING, new byte[] { which, value });
    }

    /**
     * The answer to a message that asked the player something (friend request, party invite,
     * offer, clan join, challenge): its type and id, and yes or no.
     */
    public final void sendMessageReply(byte type, int uid, boolean accept) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeInt(uid);
            out.writeBoolean(accept);
            write(CMD_MESSAGE_REPLY, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendInspect(byte type, int id) {
        writeByteShort(CMD_INSPECT, type, id);
    }

    /**
     * Yes (1) or no (0) to leaving the map.
     */
    public final void sendConfirm(byte yes) {
        writeBytes(CMD_CONFIRM, new byte[] { yes });
    }

    public final void sendAddFriend(String name) {
        writeText(CMD_ADD_FRIEND, name);
    }

    public final void sendStopObserving() {
        write(CMD_STOP_OBSERVING, null);
    }

    /**
     * A skill the hero used and the actors it reached (SpawnEntry: id, kind).
     */
    public final void sendSkill(short skillId, EntityList targets) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(skillId);
            int n = targets == null ? 0 : targets.size();
            // The count goes out as one byte, so the list must hold at most 255 targets for the
            // server to read the entries that follow.
            out.writeByte(n);
            for (int i = 0; i < n; i++) {
                SpawnEntry target = (SpawnEntry) targets.get(i);
                // Each target is written as its id (short) and then its kind (byte).
                out.writeShort(target.id);
                out.writeByte(target.kind);
            }
            write(CMD_SKILL, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendSearch(byte type, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeUTF(text);
            write(CMD_SEARCH, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * The map's game menu opens (World's left soft key, "Menu").
     */
    public final void sendResume() {
        write(CMD_RESUME, null);
    }

    /**
     * Keeps the connection alive (every 30 seconds on the map).
     */
    public final void sendPing() {
        write(CMD_PING, null);
    }

    public final void sendParty(byte op, byte a, byte b) {
        writeBytes(CMD_PARTY, new byte[] { op, a, b });
    }

    public final void sendOption(byte option) {
        writeBytes(CMD_OPTION, new byte[] { option });
    }

    /**
     * A new character: name, kind and the two frames of its look.
     */
    public final void sendNewCharacter(String name, int kind, int head, int body) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            out.writeByte(kind);
            out.writeShort(head);
            out.writeShort(body);
            write(CMD_NEW_CHARACTER, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendInvite(byte type, short id, byte kind, int value, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeShort(id);
            out.writeByte(kind);
            out.writeInt(value);
            out.writeUTF(text);
            write(CMD_INVITE, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendForm(String first, String second) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(first);
            out.writeUTF(second);
            write(CMD_FORM, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * A chat line the player typed: channel, the player it goes to ("" for a channel) and the
     * text.
     */
    public final void sendChat(byte channel, String to, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(channel);
            // A null recipient is sent as "", the same as a channel message. The text itself must
            // not be null: writeUTF throws on null.
            out.writeUTF(to == null ? "" : to);
            out.writeUTF(text);
            write(CMD_CHAT, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendChallenge(byte type, int id) {
        writeByteShort(CMD_CHALLENGE, type, id);
    }

    /**
     * The player talks to an npc that sells: asks for its shop.
     */
    public final void requestShop(int npcId) {
        writeShort(CMD_REQUEST_SHOP, npcId);
    }

    /**
     * The player talks to an npc: asks for its dialog.
     */
    public final void requestDialog(int npcId) {
        writeShort(CMD_REQUEST_DIALOG, npcId);
    }

    /**
     * Asks for an image the client does not hold; the answer is command -7 (handleSprite).
     */
    public final void requestImage(int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Unlike most ids here, the image id is written as a full 4-byte int.
            new DataOutputStream(bytes).writeInt(id);
            write(CMD_REQUEST_IMAGE, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * Group and type, followed by the data bytes when there are any.
     */
    public final void send(byte group, byte type, byte[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(group);
            out.writeByte(type);
            // Without data the body holds only group and type, so its length is 2.
            if (data != null) {
                out.write(data);
            }
            write(CMD_SEND_DATA, bytes);
        } catch (IOException e) {
        }
    }

    public final void send(byte group, byte type) {
        // A separate command from the one with data, so the server can tell the two forms apart.
        writeBytes(CMD_SEND, new byte[] { group, type });
    }

    public final void sendAction(byte type, int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(type);
            out.writeInt(id);
            write(CMD_ACTION_ID, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendAction(byte type) {
        writeBytes(CMD_ACTION, new byte[] { type });
    }

    public final void sendItemCommand(int panel, byte action, int id, byte kind, short amount) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(panel);
            out.writeByte(action);
            out.writeShort(id);
            out.writeByte(kind);
            out.writeShort(amount);
            write(CMD_ITEM_COMMAND, bytes);
        } catch (IOException e) {
        }
    }

    public final void sendShipRequest(byte type, int id) {
        writeByteShort(CMD_SHIP_REQUEST, type, id);
    }

    public final void sendAttack(int shipId, byte type, int targetId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(shipId);
            out.writeByte(type);
            out.writeShort(targetId);
            write(CMD_ATTACK, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * Tells the server the map scene is set up.
     */
    public final void start() {
        write(CMD_START, null);
    }

    /**
     * Asks the server to send the current state again.
     */
    public final void refresh() {
        write(CMD_REFRESH, null);
    }

    private void writeBytes(byte command, byte[] fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The fields are already bytes, so no DataOutputStream is needed, and this write throws no
        // IOException.
        bytes.write(fields, 0, fields.length);
        write(command, bytes);
    }

    private void writeText(byte command, String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(text);
            write(command, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * writeShort keeps only the low 16 bits of the int; for example, 70000 goes out as 4464.
     */
    private void writeShort(byte command, int value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeShort(value);
            write(command, bytes);
        } catch (IOException e) {
        }
    }

    private void writeShorts(byte command, int first, int second) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(first);
            out.writeShort(second);
            write(command, bytes);
        } catch (IOException e) {
        }
    }

    /**
     * The int goes out as a short, like in writeShort: only its low 16 bits are sent.
     */
    private void writeByteShort(byte command, byte first, int second) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(first);
            out.writeShort(second);
            write(command, bytes);
        } catch (IOException e) {
        }
    }
}
