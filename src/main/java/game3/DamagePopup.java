/*
 * Draws a square countdown icon from timeLeft and maxTime and keeps one popup per id in
 * Hero.messageTable. When timeLeft reaches zero it draws a brief flash until timeLeft falls below
 * -150.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

public final class DamagePopup {
	public void draw(Canvas g, int x, int y, int size) {
		Animation s = BaseHandler.largeTimerSprite;

		// size is capped at 32, and 24 or less uses the small sprite.
		if (size > 32) {
			size = 32;
		}
		if (size <= 24) {
			s = BaseHandler.smallTimerSprite;
		}
		if (maxTime <= 0) {
			return;
		}
		if (timeLeft > 0) {
			// Needs maxTime of at least 5, since maxTime / 5 is the divisor. With maxTime 5000 and
			// timeLeft 3500 the frame is 4 - 3 = 1, and a full timer gives -1, which is not drawn.
			int frame = 4 - timeLeft / (maxTime / 5);
			if (frame >= 0 && frame <= 5) {
				g.drawRegion(s.image(), s.width / 2 - size / 2, s.width / 2 - size / 2 + frame * s.height, size,
						size, 0, x, y, 0);
			}
			String text;
			// Below one second the text is tenths, e.g. 750 shows "0.7"; otherwise it is whole
			// seconds, e.g. 3500 shows "3".
			if (timeLeft / 1000 == 0) {
				text = (new StringBuffer()).append("0.")
						.append(timeLeft % 1000 / 100).toString();
			} else {
				text = (new StringBuffer()).append(timeLeft / 1000)
						.toString();
			}
			Fonts.small.drawString(g, text, x + size / 2, y + size / 2 - 5,
					2);
		} else if (timeLeft > -150) {
			g.setColor(0xffeeeecc);
			g.fillRoundRect(x + 1, y + 1, size - 2, size - 2, 4, 4);
		}
	}

	public boolean isExpired() {
		return timeLeft > 0 ? false : true;
	}

	/**
	 * The key is the id as a decimal string. A new entry has maxTime 0, so draw shows nothing
	 * until a time is set.
	 */
	public static DamagePopup getOrCreate(int id) {
		DamagePopup dp = (DamagePopup) Hero.messageTable.get((new StringBuffer()).append(id).toString());
		if (dp == null) {
			dp = new DamagePopup();
			dp.timeLeft = -150;
			dp.maxTime = 0;
			dp.startTime = Game.time;
			Hero.messageTable.put((new StringBuffer()).append(id).toString(), dp);
		}
		return dp;
	}

	public DamagePopup() {
		timeLeft = 0;
	}

	public int maxTime;
	public int timeLeft;
	public long startTime;
}
