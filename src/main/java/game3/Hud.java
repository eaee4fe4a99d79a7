package game3;

import game3.com.silvershield.onepiece.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps on the phone between runs, each in a record store of its own name: the
 * data tables and their versions, the last login and the player's settings.
 */
public final class Hud {
    /** Record of the user name and password of the login to fill in. */
    public static final String LOGIN_RECORD = "MAIN_user_pass";
    /** Record of the last user name that played. */
    public static final String LAST_USER_RECORD = "MAIN_user_last";
    public static final String SETTINGS_RECORD = "MAIN_settings";

    public static String lastUser;
    /** The saved password of lastUser, "" when none is kept. */
    public static String lastPassword;

    static {
        Static.regClass(113);
        cinitclone();
    }

    public static void cinitclone() {
        lastUser = "";
        lastPassword = "";
    }

    /**
     * The bytes of the record store, null when there is none.
     */
    public static byte[] readRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // An empty store reads as no data, the same as a missing one.
            if (store.getNumRecords() == 0) {
                return null;
            }
            // Only record 1 is read, so saveRecord must leave the store with just the one record
            // it adds.
            return store.getRecord(1);
        } catch (Exception e) {
            // Any failure, including a store that was never created, reads as no data.
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Replaces the record store's bytes.
     */
    public static void saveRecord(String name, byte[] data) {
        RecordStore store = null;
        try {
            // The store must hold no older record before addRecord, since readRecord reads only
            // record 1.
            GameMidlet.deleteRecord(name);
            store = RecordStore.openRecordStore(name, true);
            // A null data throws here and is only logged; cache skips null before it gets here.
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("cannot save " + name);
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    /**
     * A saved data table to read; an empty one when it was never saved, so that reading it ends
     * at once.
     */
    public static DataInputStream openRecord(String name) {
        byte[] data = readRecord(name);
        if (data == null) {
            // An empty array makes the first read throw EOFException, which callers treat as never
            // saved.
            data = new byte[0];
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /**
     * Saves a data table the server sent.
     */
    public static void cache(byte[] data, String name) {
        if (data != null) {
            saveRecord(name, data);
        }
    }

    public static void saveVersion(short version, String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Two bytes, high byte first, read back with readShort; 300 is stored as 0x01 0x2C.
            new DataOutputStream(bytes).writeShort(version);
            saveRecord(name, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("cannot save " + name);
        }
    }

    /**
     * Saves the login to fill in next time and the user as the last one.
     */
    public static void saveLogin(String user, String password) {
        // remember runs first, so update sees the same user with the password just saved and does
        // not write it again.
        remember(user, password);
        update(user, password);
    }

    /**
     * Saves the user and password the form fills in on the next start.
     */
    public static void remember(String user, String password) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The user comes before the password; openSettings reads them back in this order.
            out.writeUTF(user);
            out.writeUTF(password);
            saveRecord(LOGIN_RECORD, bytes.toByteArray());
            lastUser = user;
            lastPassword = password;
        } catch (Exception e) {
            System.out.println("cannot save the login");
        }
    }

    /**
     * Records the user that has just played with a character; a remembered login of that user
     * gets the password that worked.
     */
    public static void update(String user, String password) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(user);
            saveRecord(LAST_USER_RECORD, bytes.toByteArray());
            // Worked out before lastUser is overwritten: the same user as before, with a password
            // kept.
            boolean kept = user.equals(lastUser) && lastPassword.length() > 0;
            lastUser = user;
            if (!kept) {
                // Another user, or one with no saved password: the password is forgotten here, and
                // LOGIN_RECORD is left as it is.
                lastPassword = "";
            }
            // The same user logged in with a different password, so the saved one is replaced.
            if (kept && !password.equals(lastPassword)) {
                remember(user, password);
            }
        } catch (Exception e) {
            System.out.println("cannot save the user");
        }
    }

    /**
     * The player's name in the phone's title bar.
     */
    public static void setTitle(String name) {
        // Before the canvas exists the title is skipped.
        if (GameMidlet.canvas != null) {
            GameMidlet.canvas.setTitle(name);
        }
    }

    public static void disableFirstOption() {
        Hero.autoAim = false;
        // Saved at once so the choice holds on the next start.
        saveSettings();
    }

    public static void disableSecondOption() {
        Hero.autoMove = false;
        saveSettings();
    }

    /**
     * Reads the saved settings, the last login and the saved images' version; what was never
     * saved keeps its default.
     */
    public static void openSettings() {
        byte[] data = readRecord(SETTINGS_RECORD);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The reads must follow saveSettings' writes exactly: four bytes, four booleans,
                // then the loot rules.
                Settings.mode = in.readByte();
                Settings.hpThreshold = in.readByte();
                Settings.mpThreshold = in.readByte();
                Settings.potionOrder = in.readByte();
                Flags.compact = in.readBoolean();
                Game.multiplayer = in.readBoolean();
                Hero.autoAim = in.readBoolean();
                Hero.autoMove = in.readBoolean();
                // Needs exactly lootRules.length bytes; a shorter record throws, and the fields
                // read before it keep their new values.
                in.readFully(Stance.lootRules);
            } catch (Exception e) {
                System.out.println("settings record damaged");
            }
        }
        // The last user is read before the login, so a saved login only applies to that user.
        data = readRecord(LAST_USER_RECORD);
        if (data != null) {
            try {
                lastUser = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
            } catch (Exception e) {
                lastUser = "";
            }
        }
        data = readRecord(LOGIN_RECORD);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                String user = in.readUTF();
                String password = in.readUTF();
                // A login of another user than the last one is not filled in; with no last user
                // known, the login's user becomes it.
                if (lastUser.length() == 0 || user.equals(lastUser)) {
                    lastUser = user;
                    lastPassword = password;
                }
            } catch (Exception e) {
                // A damaged login keeps the user from LAST_USER_RECORD but no password.
                lastPassword = "";
            }
        }
        try {
            // The image version of the images the last run saved (loadDataFiles compares it).
            Network.imageVersion = openRecord("VerdataImageSave").readShort();
        } catch (Exception e) {
            // no images saved yet
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Each byte value must fit in -128..127; readByte gives 200 back as -56.
            out.writeByte(Settings.mode);
            out.writeByte(Settings.hpThreshold);
            out.writeByte(Settings.mpThreshold);
            out.writeByte(Settings.potionOrder);
            out.writeBoolean(Flags.compact);
            out.writeBoolean(Game.multiplayer);
            out.writeBoolean(Hero.autoAim);
            out.writeBoolean(Hero.autoMove);
            // The whole array is written, so changing its length makes older records fail in
            // openSettings at this field.
            out.write(Stance.lootRules);
            saveRecord(SETTINGS_RECORD, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("cannot save the settings");
        }
    }
}
