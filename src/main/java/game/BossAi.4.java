/*
 * Draw helpers for a boss scene, each placing sprite modules or frames at offsets from posX/posY
 * or from the target's center, picked by phase or animFrame; none of them changes state. Three of
 * them read the shared effects list but cast its entries differently, Particle in two and
 * TrailSegment in one, so the list must hold the type that the called method expects.
 */
package game;

public final class BossAi extends BaseScene
{
	private int facing;
	private game.com.silvershield.onepiece.EntityList effects;
	private int counter;
	
	//-------------------------------------------------------------------------

	private void drawPhases(game.com.silvershield.onepiece.Renderer g)
	{
		// facing << 2 equals facing * 4, even for negative facing, so the four modules sit at -4,
		// +4, +8 and +12 times facing, with y offsets of +2, +4, +6 and +8.
		if (phase == 0)
		{
			sprite.drawModule(4, posX - (facing << 2),posY + 14 - 4 - 8, flip,33, g);
			sprite.drawModule(4, posX + (facing << 2),posY + 14 - 2 - 8, flip,33, g);
			sprite.drawModule(5, posX + (facing << 3),posY + 14 - 8, flip,33, g);
			sprite.drawModule(5, posX + facing * 12,posY + 14 + 2 - 8, flip,33, g);
		}
		else if (phase == 1)
		{
			// The x offsets are -5, +5, +15 and +25 times facing, and the y offsets are -30, -19,
			// -8 and +3.
			sprite.drawModule(2, posX - facing * 5, posY - 6 - 24, flip,33, g);
			sprite.drawModule(2, posX + facing * 5, posY - 3 - 16, flip,33, g);
			sprite.drawModule(3, posX + facing * 15, posY + 2 - 10, flip,33, g);
			sprite.drawModule(3, posX + facing * 25, posY + 13 - 10, flip,33, g);
		}
		else if (phase == 2)
		{
			// Same layout as phase 1, since -3 - 6 - 10 also gives -19, but every piece uses
			// module 0.
			sprite.drawModule(0, posX - facing * 5, posY - 6 - 24, flip,33, g);
			sprite.drawModule(0, posX + facing * 5, posY - 3 - 6 - 10, flip,33, g);
			sprite.drawModule(0, posX + facing * 15, posY + 2 - 10, flip,33, g);
			sprite.drawModule(0, posX + facing * 25, posY + 13 - 10, flip,33, g);
		}
		// animFrame 10 to 13 gives module 2 + (animFrame - 10) / 2, which is 2, 2, 3, 3.
		if (animFrame >= 10 && animFrame < 14 && !checkPlayers(1))
		{
			overlaySprite.drawModule(2 + (animFrame - 10) / 2, target.centerX + facing * 20, target.centerY - 50, flip,3, g);
		}
	}

	//-------------------------------------------------------------------------

	private void drawParticles(game.com.silvershield.onepiece.Renderer g)
	{
		//Draw particles
		for (int j = effects.size() - 1; j >= 0; j--)
		{
			// Walks the list backward, so index 0 is drawn last.
			Particle particle = (Particle)effects.get(j);
			sprite.drawFrame(particle.frame, particle.x, particle.y, flip,33, g);
		}
	}

	//-------------------------------------------------------------------------

	private void drawTrail(game.com.silvershield.onepiece.Renderer g)
	{
		//Draw trail
		int r = 0;
		// r is the flip argument for the overlay: 0 by default, or 2 when checkPlayers(1) is false
		// and the target's state is 2.
		if (!checkPlayers(1) && target.state == 2)
			r = 2;
		if (animFrame < 6)
			overlaySprite.drawModule(animFrame / 2 % overlaySprite.frameCount, posX - 10 * facing, posY, r,3, g);
		for (int i = effects.size() - 1; i >= 0; i--)
		{
			TrailSegment trail = (TrailSegment)effects.get(i);
			// For example, tick 7 with frameCount 3 gives 3 % 3, which is frame 0.
			sprite.drawFrame(trail.tick / 2 % sprite.frameCount, trail.x, trail.y, flip,3, g);
		}
	}

	//-------------------------------------------------------------------------

	private void drawSparks(game.com.silvershield.onepiece.Renderer g)
	{
		//Draw sparks
		for (int i = 0; i < effects.size(); i++)
		{
			Particle particle = (Particle)effects.get(i);
			// age % 3 cycles through frames 2, 3 and 4.
			sprite.drawFrame(2 + particle.age%3, particle.x, particle.y, flip,33, g);
		}
	}

	//-------------------------------------------------------------------------

	private void drawCountdown(game.com.silvershield.onepiece.Renderer g)
	{
		if (animFrame <= 2)
		{
			// Frames 0 to 2 play forward here, then play reversed for animFrame 10 to 12.
			sprite.drawFrame(animFrame, posX, posY, 0,33, g);
		}
		if (animFrame >= 10 && animFrame <= 12)
		{
			sprite.drawFrame(12 - animFrame, posX, posY, 0,33, g);
		}
	}

	//-------------------------------------------------------------------------

	private void drawBanner(game.com.silvershield.onepiece.Renderer g)
	{
		if (animFrame > 2 && animFrame < 5)
		{
			// All three windows map to the same pair of frames: 3 - 13 = -10 and 4 - 13 = -9, and
			// likewise 13 - 23 and 19 - 29.
			sprite.drawFrame(animFrame - 13, target.centerX, target.centerY - 10, flip,33, g);
		}
		else if (animFrame > 12 && animFrame < 15)
		{
			sprite.drawFrame(animFrame - 23, target.centerX, target.centerY - 10, flip,33, g);
		}
		else if (animFrame > 18 && animFrame < 21)
		{
			sprite.drawFrame(animFrame - 29, target.centerX, target.centerY - 10, flip,33, g);
		}
	}
}
