/*
 * Holds one record's header and payload bytes, label, kind, flags and an item group, which each
 * new instance starts empty. The static initializer registers the class, then cinitclone creates
 * the shared pool.
 */
package game2;

import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.RecordPool;

final public class DataRecord {

    public byte[] header;
    public String label;
    public Group items;
    public byte kind;
    public short flags;
    public byte[] payload;
    public static RecordPool pool;

    static {
        Static.regClass(91);
        cinitclone();
    }

    public DataRecord() {
        this.items = new Group();
    }

    public final void setHeader(byte[] header) {
        this.header = header;
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public static void cinitclone() {
        pool = new RecordPool();
    }

}
