/*
 * Draws a countdown tile whose sprite frame and text follow timer, then a pale rounded box while
 * timer is between -150 and 0; get keeps one instance per location in Unit.statMap.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Fonts;

public final class DamageNumber
{
	public long         startTime;
	public int          timer = 0;
	public int          duration;

	public void draw(Canvas g, int x, int y, int size)
	{
		Sprite sprite = Gfx.bigSprite;

		// Size is capped at 32, and a size of 24 or less switches to the small sprite.
		if (size > 32)
		{
			size = 32;
		}
		if (size <= 24)
		{
			sprite = Gfx.smallSprite;
		}

		if (duration > 0)
		{
			if (timer > 0)
			{
				// The sprite row steps with timer in fifths of duration: duration 5000 and timer
				// 3500 give 4 - 3500 / 1000 = 1.
				int dur = (duration / 5);
				int offset = 4 - (timer / dur);
				if (offset >= 0 && offset <= 5)
				{
					g.drawRegion(sprite.image, sprite.width / 2 - size / 2, sprite.width / 2 - size / 2 + offset
							* sprite.frameHeight, size, size, 0, x, y, 0);
				}

				String str = "";
				// Below 1000 the text shows tenths, so 750 reads "0.7"; otherwise it shows whole
				// thousands, so 3500 reads "3".
				int frac = timer / 1000;
				if (frac == 0)
				{
					str = "0." + (timer % 1000) / 100;
				}
				else
				{
					str += frac;
				}

				Fonts.numbers.draw(g, str, x + size / 2, y + size / 2 - 5, 2);
			}
			else if (timer > -150)
			{
				int color = 0xFFEEEECC;
				g.setColor(color);
				g.fillRoundRect(x + 1, y + 1, size - 2, size - 2, 4, 4);
			}
		}
	}

	public boolean isDone()
	{
		if (timer > 0)
		{
			return false;
		}
		return true;
	}

	public static DamageNumber get(int location)
	{
		// Looked up by the location's decimal string. A new entry starts at -150 with duration 0,
		// so it draws nothing and isDone returns true.
		DamageNumber number = (DamageNumber) Unit.statMap.get("" + location);

		if (number == null)
		{
			number = new DamageNumber();
			number.timer = -150;
			number.duration = 0;
			number.startTime = Game.now;
			Unit.statMap.put("" + location, number);
		}
		return number;
	}
}
