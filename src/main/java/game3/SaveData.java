/*
 * Holds one named save entry: slot, level, an item list and two byte arrays supplied by callers.
 * The static table is shared by every instance and created in cinitclone.
 */
package game3;

public final class SaveData {
  public String name;
  public short slot;
  public byte level;
  public game3.com.silvershield.onepiece.EntityList items;
  public byte[] payload;
  public byte[] buffer;
  public static game3.com.silvershield.onepiece.KeyedTable game;

    public static void cinitclone() {
        game = new game3.com.silvershield.onepiece.KeyedTable();
    }
static {
        Static.regClass(91);
        cinitclone();
    }
public SaveData() {
    items = new game3.com.silvershield.onepiece.EntityList();
  }

  /**
   * Both setters store the caller's array reference without copying it.
   */
  public final void setBuffer(byte[] buf) {
    buffer = buf;
  }

  public final void setPayload(byte[] data) {
    payload = data;
  }
}
