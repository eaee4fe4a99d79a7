/*
 * Keeps one countdown badge per inventory slot and draws it as an icon frame plus a seconds label.
 * `draw` picks one of five icon frames from how much of `duration` is left. Badges live in
 * `Commander.inventory`, so every caller of `forSlot` with the same slot shares one object.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.TextRenderer;

public final class CountdownBadge {
	
	public long timestamp;
	public int countdown = 0;
	public int duration;

	public final void draw(Graphics g, int x, int y, int size) {
		// `size` is capped at 32, and the small frame is used for 24 or less.
		Frame icon = BaseHandler.bigFrame;
		if(size > 32)
			size = 32;
		if(size <= 24)
			icon = BaseHandler.smallFrame;
		if(duration > 0) {
			if(countdown > 0) {
				// The countdown is split into fifths of `duration`, and `step` counts up as time
				// runs out. Example: with duration 5000 and countdown 3000, 3000/1000 = 3, so step
				// is 1.
				int step = countdown / (duration / 5);
				step = 4 - step;
				if(step >= 0 && step <= 5) {
					g.drawRegion(
						icon.image, 
						icon.size / 2 - size / 2, 
						icon.size / 2 - size / 2 + step * icon.step, 
						size, 
						size, 
						0, 
						x, 
						y, 
						0
					);
				}
				String label;
				int sec = countdown / 1000;
				// Under one second the label shows tenths, so a countdown of 750 gives "0.7".
				if(sec == 0) {
					label = new StringBuffer("0.").append(countdown % 1000 / 100).toString();
				}
				else {
					label = new StringBuffer().append(sec).toString();	
				}
				TextRenderer.digits.drawText(g, label, x + size / 2, y + size / 2 - 5, 2);
			}
			else if(countdown > -150) {
				g.setColor(0xFFEEEECC);
				g.fillRoundRect(x + 1, y + 1, size - 2, size - 2, 4, 4);
			}
		}
	}
	
	public final boolean isFinished() {
		if(countdown > 0)
			return false;
		return true;
	}
	
	// Badges are cached per slot; a new one starts already expired
	public static CountdownBadge forSlot(int slot) {
		CountdownBadge badge = (CountdownBadge)Commander.inventory.get(new StringBuffer().append(slot).toString());
		if(badge == null) {
			badge = new CountdownBadge();
			// Starting at -150 means `draw` paints nothing, because -150 is not greater than -150,
			// and `isFinished` is already true.
			badge.countdown = - 150;
			badge.duration = 0;
			badge.timestamp = GameClient.clock;
			Commander.inventory.put(new StringBuffer().append(slot).toString(), badge);
		}
		return badge;
	}
	
}
