/*
 * Holds one item's name, description, level, cost, id and category, and precomputes how far the
 * description overflows its text area.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.TextRenderer;

public final class ItemInfo {
	public byte category = -1;

	public String name;

	public String description;

	public int level;

	public int cost;

	public int textWidth;

	public short itemId;

	public static byte KIND_NONE;

	public static byte KIND_BASIC;

	public static byte KIND_RARE;

	public static byte KIND_EPIC;

	public static void cinitclone() {
		ItemInfo.KIND_NONE = (byte) -1;
		ItemInfo.KIND_BASIC = (byte) 0;
		ItemInfo.KIND_RARE = (byte) 1;
		ItemInfo.KIND_EPIC = (byte) 2;
	}

	public ItemInfo() {
	}

	public ItemInfo(String name, String description, int level, int cost, short itemId, byte category) {
		this.name = name;
		this.description = description;
		this.level = level;
		this.cost = cost;
		this.itemId = itemId;
		this.category = category;
		// Available width is twice 130 capped at the screen width, minus 130; on a 240-wide screen
		// that is 110, so a 150-pixel description gives 40, then 70 with the 30 margin.
		int w = 130 * 2;
		if (w > Config.screenWidth) {
			w = Config.screenWidth;
		}
		w -= 130;
		textWidth = TextRenderer.bodyFont.stringWidth(description) - w;
		if (textWidth > 0) {
			textWidth += 30;
		}
	}

	static {
		Static.regClass(3);
		cinitclone();
	}
}
