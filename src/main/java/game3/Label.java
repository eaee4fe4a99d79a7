/*
 * Holds text, tooltip, size, icon and colour for one label, with four state constants set at class
 * load. The constructor computes pixelWidth as how far the tooltip overflows the space available.
 */
package game3;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

public final class Label
{
	static 
	{
		Static.regClass(3);
		cinitclone();
	}

	public static void cinitclone() {
		Label.STATE_NONE = -1;
		Label.STATE_IDLE = 0;
		Label.STATE_ACTIVE = 1;
		Label.STATE_DONE = 2;
	}

	public String text;
	public String tooltip;
	public byte colorIndex = -1;
	public int width;
	public int height;
	public int pixelWidth;
	public short iconIndex;
	public static byte STATE_NONE;
	public static byte STATE_IDLE;
	public static byte STATE_ACTIVE;
	public static byte STATE_DONE;

	public Label() {
		this.colorIndex = -1;
	}

	/**
	 * Note that height precedes width in the parameter list.
	 */
	public Label(final String text, final String tooltip, final int height, final int width, final short iconIndex, final byte colorIndex) {
		this.colorIndex = -1;
		this.text = text;
		this.tooltip = tooltip;
		this.width = width;
		this.height = height;
		this.iconIndex = iconIndex;
		this.colorIndex = colorIndex;
		// Available width is min(260, screen width) minus 130; overflow above zero gets 30 extra,
		// e.g. screen 240 and a 150-pixel tooltip give 150-110+30=70.
		int n = 260;
		if (n > Display2.screenWidth) {
			n = Display2.screenWidth;
		}
		final int n2 = n - 130;
		this.pixelWidth = Fonts.textFont.stringWidth(tooltip) - n2;
		if (this.pixelWidth > 0) {
			this.pixelWidth += 30;
		}
	}
}
