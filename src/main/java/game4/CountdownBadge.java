/*
 * Draws a per-entity countdown badge, stored in PlayerUnit.buffMap under the entity id as a
 * string. Each badge shows a sprite stage that advances as time runs out, plus the time left.
 */
package game4;

public final class CountdownBadge
{
	public long startTime;
	/**
	 * ticksLeft is shown divided by 1000 as seconds.
	 */
	public int ticksLeft = 0;
	public int totalTicks;
	
	public final void draw(game4.com.silvershield.onepiece.Canvas g, int x, int y, int size)
	{
		Sprite badgeSprite = Assets.badgeLarge;
		if (size > 32)
		{
			size = 32;
		}
		if (size <= 24)
		{
			badgeSprite = Assets.badgeSmall;
		}
		if (totalTicks > 0)
		{
			if (ticksLeft > 0)
			{
				// Stage rises by one per fifth of the total, e.g. total 5000 and 3000 left gives 4
				// - 3000 / 1000 = 1.
				int stage = 4 - ticksLeft / (totalTicks / 5);
				if (stage >= 0 && stage <= 5)
				{
					g.drawRegion(badgeSprite.image, badgeSprite.width / 2 - size / 2, badgeSprite.width / 2 - size / 2 + stage * badgeSprite.height, size, size, 0, x, y, 0);
				}
				String text;
				if ((ticksLeft / 1000) == 0)
				{
					// Under 1000 left shows tenths, e.g. 450 gives "0.4".
					int tenths = ticksLeft % 1000 / 100;
					text = "0." + tenths;
				}
				else
				{
					int secs = ticksLeft / 1000;
					text = "" + secs;
				}
				game4.com.silvershield.onepiece.Defaults.textRenderer.drawText(g, text, x + size / 2, y + size / 2 - 5, 2);
			}
			else if (ticksLeft > -150)
			{
				g.setColor(-1118516);
				g.fillRoundRect(x + 1, y + 1, size - 2, size - 2, 4, 4);
			}
		}
	}
	
	public final boolean isExpired()
	{
		if (ticksLeft > 0)
		{
			return false;
		}
		return true;
	}
	
	public static CountdownBadge getOrCreate(int entityId)
	{
		CountdownBadge badge = (CountdownBadge)PlayerUnit.buffMap.get(entityId + "");
		if (badge == null)
		{
			badge = new CountdownBadge();
			// A new badge starts at -150, so it counts as expired and draws nothing.
			badge.ticksLeft = -150;
			badge.totalTicks = 0;
			badge.startTime = App.clock;
			PlayerUnit.buffMap.put(entityId + "", badge);
		}
		return badge;
	}
}
