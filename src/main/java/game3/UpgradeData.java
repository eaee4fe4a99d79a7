package game3;

import java.io.DataInputStream;

/**
 * The upgrade table (server data 12): for each upgrade level the cost in gold, the cost in the
 * second currency and the chance of success in per cent.
 */
public final class UpgradeData {
    public static int[] gold;
    public static short[] altCost;
    public static byte[] chance;

    static {
        Static.regClass(140);
        cinitclone();
    }

    public static void cinitclone() {
        // The arrays start empty, not null, so code that reads their length works before the first
        // load.
        gold = new int[0];
        altCost = new short[0];
        chance = new byte[0];
    }

    private UpgradeData() {
    }

    /**
     * A byte count of levels, then per level gold (int), second currency (short) and chance
     * (byte). fromServer: the bytes came from the server rather than the saved copy; a table
     * that cannot be read leaves the old one.
     */
    public static void load(DataInputStream in, boolean fromServer) {
        try {
            // The count is read as a signed byte, so at most 127 levels fit.
            int n = in.readByte();
            int[] g = new int[n];
            short[] a = new short[n];
            byte[] c = new byte[n];
            for (int i = 0; i < n; i++) {
                g[i] = in.readInt();
                a[i] = in.readShort();
                c[i] = in.readByte();
            }
            // The three arrays are swapped in only after the whole table is read, so a cut-off
            // table leaves the old, equally long ones.
            gold = g;
            altCost = a;
            chance = c;
        } catch (Exception e) {
            // Errors reading the saved copy pass silently.
            if (fromServer) {
                e.printStackTrace();
            }
        }
    }
}
