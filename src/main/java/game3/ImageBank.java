package game3;

import game3.com.silvershield.onepiece.GameImage;
import game3.com.silvershield.onepiece.GameMidlet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Images the server sends, kept by id in one bank per id range (the bank's key is the id minus
 * the range's start). An image not in its bank is read from the record store the game saved it
 * in ("img" and the full id) or asked for from the server; until it arrives the bank holds an
 * empty Frame for it, so it is asked for once.
 */
public final class ImageBank {
    public static Hashtable imagesBase;
    public static Hashtable imagesFrom1000;
    public static Hashtable imagesFrom2000;
    public static Hashtable imagesFrom3000;
    public static Hashtable imagesFrom4000;
    public static Hashtable imagesFrom5000;
    public static Hashtable imagesFrom6000;
    public static Hashtable imagesFrom6500;
    public static Hashtable imagesFrom7000;
    public static Hashtable imagesFrom8000;
    public static Hashtable imagesFrom9000;
    public static Hashtable imagesFrom10000;
    public static Hashtable imagesFrom20000;
    public static Hashtable imagesFrom22000;
    public static Hashtable imagesFrom23000;
    public static Hashtable imagesFrom24000;
    /** Whether images from the server are also saved in record stores. */
    public static boolean caching;

    static {
        Static.regClass(27);
        cinitclone();
    }

    public static void cinitclone() {
        imagesBase = new Hashtable();
        imagesFrom1000 = new Hashtable();
        imagesFrom2000 = new Hashtable();
        imagesFrom3000 = new Hashtable();
        imagesFrom4000 = new Hashtable();
        imagesFrom5000 = new Hashtable();
        imagesFrom6000 = new Hashtable();
        imagesFrom6500 = new Hashtable();
        imagesFrom7000 = new Hashtable();
        imagesFrom8000 = new Hashtable();
        imagesFrom9000 = new Hashtable();
        imagesFrom10000 = new Hashtable();
        imagesFrom20000 = new Hashtable();
        imagesFrom22000 = new Hashtable();
        imagesFrom23000 = new Hashtable();
        imagesFrom24000 = new Hashtable();
        caching = true;
    }

    public static boolean isCaching() {
        return caching;
    }

    /**
     * The frame of image id in the bank that starts at base; its image is null while it is not
     * there yet.
     */
    public static Frame load(short id, Hashtable bank, short base) {
        // The key is the id within the bank: id 12 in the bank from 1000 is key "12", and its
        // saved record is the prefix and 1012.
        String key = String.valueOf(id);
        Frame frame = (Frame) bank.get(key);
        if (frame == null) {
            // The frame goes into the bank even without an image, so the server is asked for it
            // only once.
            frame = new Frame(readSaved(base + id));
            bank.put(key, frame);
            if (frame.image == null) {
                // Asked for only on the first load and only when no saved copy is found.
                Network.getInstance().requestImage(base + id);
            }
        }
        // Each load refreshes lastUsed, which release compares against.
        frame.lastUsed = Game.time;
        return frame;
    }

    /**
     * The image saved from the server in the record store "img" + id, or null.
     */
    private static GameImage readSaved(int id) {
        // With caching off nothing is read from the record stores.
        return caching ? GameImage.createImage(Hud.readRecord(GameMidlet.IMAGE_RECORD_PREFIX + id)) : null;
    }

    /**
     * Saves image bytes the server sent in the record store "img" + id, so the next start reads
     * them from there.
     */
    public static void save(int id, byte[] data) {
        Hud.saveRecord(GameMidlet.IMAGE_RECORD_PREFIX + id, data);
    }

    /**
     * Drops the images of the bank not asked for in the last seconds (all of them when all is
     * set); they are read again when next drawn.
     */
    public static void release(Hashtable bank, int seconds, boolean all) {
        // Game.time is compared in thousandths of the seconds; the long keeps a large seconds
        // value from overflowing: 60 seconds is 60000 back.
        long limit = Game.time - seconds * 1000L;
        Enumeration keys = bank.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Frame frame = (Frame) bank.get(key);
            if (all || frame.lastUsed < limit) {
                // A dropped frame is loaded again when next asked for, from its record or from the
                // server.
                bank.remove(key);
            }
        }
    }
}
