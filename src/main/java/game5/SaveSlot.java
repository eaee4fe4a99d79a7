/*
 * Holds one save entry's label, items, payload, level, kind and key as public fields; setKey and
 * setPayload store the array they are given, not a copy, and one static GameCore is created when
 * the class loads.
 */
package game5;

import e.com.silvershield.onepiece.ElementList;
import e.com.silvershield.onepiece.GameCore;

public final class SaveSlot {
    public String label;
    public ElementList items = new ElementList();
    public byte[] payload;
    public short level;
    public byte kind;
    public byte[] key;
    public static GameCore game;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone() {
        game = new GameCore();
    }

    public final void setKey(byte[] key) {
        this.key = key;
    }

    public final void setPayload(byte[] data) {
        this.payload = data;
    }
}
