/*
 * A row of list data (name, title, level, count, item id, rarity) that measures how far its title
 * overflows the available width. The KIND constants are set to -1 through 2 during class
 * initialisation.
 */
package game2;

import game2.com.silvershield.onepiece.Text;
import game2.com.silvershield.onepiece.Window;

public final class ListEntry {
	public int pixelWidth;
	public int count;
	public byte rarity;
	public short itemId;
	public String title;
	public String name;
	public int level;
	public static byte KIND_NONE;
	public static byte KIND_ZERO;
	public static byte KIND_ONE;
	public static byte KIND_TWO;

	public ListEntry() {
		this.rarity = -1;
	}

	/**
	 * Available width is min(260, Window.width) - 130. pixelWidth is the title width minus that
	 * amount, and a positive overflow gains 30 more. For example, with a window 240 wide the
	 * available width is 110, so a 150-pixel title gives 40 + 30 = 70. A title that fits leaves a
	 * zero or negative value.
	 */
	public ListEntry(final String name, final String title, final int level, final int count, final short itemId, final byte rarity) {
		this.rarity = -1;
		this.name = name;
		this.title = title;
		this.count = count;
		this.level = level;
		this.itemId = itemId;
		this.rarity = rarity;
		int pixelWidth = 260;
		if (260 > Window.width) {
			pixelWidth = Window.width;
		}
		this.pixelWidth = Text.normalFont.width(title) - (pixelWidth - 130);
		if (this.pixelWidth > 0) {
			this.pixelWidth += 30;
		}
	}

	public static void cinitclone()
	{
		ListEntry.KIND_NONE = -1;
		ListEntry.KIND_ZERO = 0;
		ListEntry.KIND_ONE = 1;
		ListEntry.KIND_TWO = 2;
	}

	static
	{
		Static.regClass(3); cinitclone();
	}
}
