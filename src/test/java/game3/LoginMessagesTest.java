/*
 * Feeds the server's login-time messages into the running game through the connection
 * GameHost.serve opens, then checks what each one leaves behind: records in the record store,
 * Hud's last user, the BattleMenu list, the table requests the game sends back, and saved image
 * records. The game starts once for the whole class, so records, tables and the outgoing stream
 * carry over from one test to the next. Before reading requests, a test calls skipRequests to
 * drain what the game sent earlier.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.rms.RecordStore;

import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.KeyedTable;

/**
 * The server's answers around the login, fed to the game through its socket and
 * NetworkHandler.dispatch: the login reply, the character list and the data tables.
 */
public class LoginMessagesTest {
    /**
     * Runs once for the class, so every test talks to the same game over the same connection.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        GameHost.start();
        GameHost.serve();
    }

    @Test
    public void loginReplySavesTheLoginAndTellsTheNewAccount() throws Exception {
        // The -57 reply's token alone goes to its own record and sets no last user.
        GameHost.send(-57, MapServer.body("token-1"));
        assertEquals("token-1", Hud.openRecord("MAIN_frist_login").readUTF());
        assertEquals("", Hud.lastUser);

        // The -59 reply saves user then password, in that order, to the login record and makes the
        // user the last user.
        GameHost.send(-59, MapServer.body("alice", "pw"));
        assertEquals("a saved token stays beside the login", 0, Hud.openRecord("MAIN_frist_login").available());
        DataInputStream login = Hud.openRecord(Hud.LOGIN_RECORD);
        assertEquals("alice", login.readUTF());
        assertEquals("pw", login.readUTF());
        assertEquals("alice", Hud.lastUser);
        // Joining the alert's lines lets one search find the words whichever line they landed on.
        String shown = join(Game.alert.lines);
        assertTrue(shown, shown.indexOf(Strings.accountCreated) >= 0 && shown.indexOf("alice") > 0
                && shown.indexOf("pw") > 0);
        Game.closeDialog();
    }

    @Test
    public void charactersAreListedToChooseFrom() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Two characters follow; each one is a short id, UTF name, byte level, and head, body and
        // leg ids as shorts.
        out.writeByte(2);
        // The first one with an effect, two worn slots (only the second filled) and a reward.
        out.writeShort(1); out.writeUTF("Luffo"); out.writeByte(7);
        out.writeShort(1); out.writeShort(11); out.writeShort(21);
        // After the ids come a short effect id, then a byte count of worn slots, each slot a byte
        // flag with a short only when the flag is 1, then a byte reward type with an int value
        // when it is not 0.
        out.writeShort(5);
        out.writeByte(2); out.writeByte(0); out.writeByte(1); out.writeShort(33);
        out.writeByte(1); out.writeInt(500);
        // The second plain.
        out.writeShort(2); out.writeUTF("Nami"); out.writeByte(3);
        out.writeShort(2); out.writeShort(12); out.writeShort(22);
        // An effect id of -1 leaves the Actor's effect null, and an empty slot count and reward
        // type 0 end the entry after two bytes.
        out.writeShort(-1);
        out.writeByte(0);
        out.writeByte(0);
        GameHost.send(-4, bytes.toByteArray());

        // The character list switches the screen to BattleMenu and keeps the characters in the
        // order they were sent.
        assertSame(BattleMenu.getInstance(), Game.currentScreen);
        assertEquals(2, BattleMenu.shipSlots.size());
        Actor first = (Actor) BattleMenu.shipSlots.get(0);
        assertEquals("Luffo", first.name);
        assertEquals(7, first.level);
        assertEquals(21, first.legId);
        assertEquals(5, first.effect.id);
        assertEquals(500, first.rewardValue);
        Actor second = (Actor) BattleMenu.shipSlots.get(1);
        assertEquals(2, second.id);
        assertEquals("Nami", second.name);
        assertEquals(3, second.level);
        assertEquals(2, second.headId);
        assertEquals(12, second.bodyId);
        assertEquals(22, second.legId);
        assertNull(second.effect);
        assertEquals(0, second.rewardType);
    }

    @Test
    public void newTablesAreAskedForAndASentTableIsKeptForNextTime() throws Exception {
        // Draining first makes the reads below see only the answers to this -6.
        skipRequests();
        // With all ten versions at 1, the game asks for nine tables in this order, each as command
        // 2 with a one-byte body holding the table number.
        GameHost.send(-6, versions(1));
        int[] asked = { 15, 1, 2, 23, 6, 7, 9, 12, 18 };
        for (int i = 0; i < asked.length; ++i) {
            assertEquals(2, GameHost.fromGame.readByte());
            assertEquals(1, GameHost.fromGame.readInt());
            assertEquals(asked[i], GameHost.fromGame.readByte());
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Table 15: a short row count, then per row a short id, UTF name, a byte, int max hp and
        // short image id; rows are keyed by the id as a string.
        out.writeByte(15);
        out.writeShort(2);
        out.writeShort(7); out.writeUTF("Crab"); out.writeByte(3); out.writeInt(90); out.writeShort(12);
        out.writeShort(8); out.writeUTF("Gull"); out.writeByte(4); out.writeInt(70); out.writeShort(13);
        GameHost.send(-11, bytes.toByteArray());
        MonData crab = (MonData) MonData.table.get("7");
        assertEquals("Crab", crab.name);
        assertEquals(90, crab.maxHp);
        assertEquals(13, ((MonData) MonData.table.get("8")).imageId);

        // Versions the client knows: nothing is asked for, the saved tables are read (the ones
        // never saved are passed over).
        MonData.table = new KeyedTable();
        // The table is emptied and Effects.enabled cleared, so only the read of saved tables can
        // bring both back.
        Effects.enabled = false;
        byte[] same = versions(0);
        // Byte 15 is the low byte of the eighth short, the image version; matching the game's own
        // version keeps its images.
        same[15] = (byte) Network.imageVersion;
        GameHost.send(-6, same);
        skipRequests();
        assertEquals("Gull", ((MonData) MonData.table.get("8")).name);
        assertTrue("a table never saved stopped the rest", Effects.enabled);
    }

    @Test
    public void savedImagesGoWhenTheServerNamesAnotherImageVersion() throws Exception {
        // An earlier run saved an image under image version 3; a new start reads that version.
        Hud.saveVersion((short) 3, "VerdataImageSave");
        // Image 5 is saved while version 3 is in force; setting imageVersion to -1 and reopening
        // the settings makes the game read 3 back from the record.
        ImageBank.save(5, new byte[] { 1, 2 });
        Network.imageVersion = -1;
        Hud.openSettings();
        assertTrue(imageSaved(5));
        byte[] named = versions(0);
        // Version 4 in the eighth short differs from the saved 3, so image 5's record goes and 4
        // is written to the version record.
        named[15] = 4;
        GameHost.send(-6, named);
        assertTrue("an image of an old version stays", !imageSaved(5));
        assertEquals(4, Hud.openRecord("VerdataImageSave").readShort());
    }

    private static boolean imageSaved(int id) {
        // Image records are found by name, the prefix followed by the image id; a null list counts
        // as none saved.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; ++i) {
            if (names[i].equals(GameMidlet.IMAGE_RECORD_PREFIX + id)) {
                return true;
            }
        }
        return false;
    }

    /** Reads past what the game sent so far: up to the stop request sent here as a marker. */
    private static void skipRequests() throws Exception {
        // The stop request goes out as command 11 with an empty body, so it marks the end of
        // everything sent before it.
        Network.getInstance().sendStop();
        while (true) {
            byte command = GameHost.fromGame.readByte();
            int length = GameHost.fromGame.readInt();
            GameHost.fromGame.skipBytes(length);
            if (command == 11 && length == 0) {
                return;
            }
            // Any command 2 seen before the marker is a table request, which these calls must not
            // produce.
            assertTrue("asked for table " + command, command != 2);
        }
    }

    /**
     * Ten big-endian shorts, twenty bytes, all holding the same version.
     */
    private static byte[] versions(int version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 10; ++i) {
            out.writeShort(version);
        }
        return bytes.toByteArray();
    }

    private static String join(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; ++i) {
            text.append(lines[i]).append(' ');
        }
        return text.toString();
    }
}
