/*
 * Slot screen of type 103 that draws its icon and offers one tooltip command: idleCommand when
 * count and queued are both 0, otherwise activeCommand.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;

public final class TooltipScreen extends ItemSlot {
	public TooltipScreen(short id, short iconId, String title) {
		this.id = id;
		this.iconId = iconId;
		type = 103;
		this.title = title;
		caption = (title);
	}

	public final void draw(Graphics g, int x, int y, int i) {
		Unit.drawIcon(g, iconId, 5, x, y, (byte) 2);
	}

	public final Packet createTooltip(byte a) {
		Packet events = new Packet();
		if ((count == 0) && (queued == 0)) {
			events.add(Commands.idleCommand);
		} else {
			events.add(Commands.activeCommand);
		}
		return events;
	}
}
