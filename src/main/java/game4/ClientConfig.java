/*
 * Holds a name, kind byte, count, item list and two byte arrays, each set by storing the given
 * array reference as is; loading the class calls Static.regClass(91) and then cinitclone, which
 * creates the shared Game.
 */
package game4;

import d.com.silvershield.onepiece.EntityList;
import d.com.silvershield.onepiece.Game;

public final class ClientConfig {
    public String name;
    public byte kind;
    public short count;
    public EntityList itemList = new EntityList();
    public byte[] buffer;
    public byte[] data;
    public static Game game;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public static void cinitclone() {
        game = new Game();
    }

    public final void setBuffer(byte[] bytes) {
        buffer = bytes;
    }

    public final void setData(byte[] bytes) {
        data = bytes;
    }
}
