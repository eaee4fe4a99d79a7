package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * Runs one boss stage as a series of phase-driven updates; bullets and effects hold the live
 * pieces, and finishStage empties both and sets phase to -1.
 */
public final class BossStage extends Sprite
{
	private int spawnIndex;
	private Actor target;
	private EntityList bullets;
	private EntityList effects;
	private int animTick;
	private int auxCounter;
	
	private void updateVolley()
	{
		int t;
		for(int i=0; i<bullets.size(); i++)
		{
			Bullet a = (Bullet)bullets.get(i);
			a.age++;
			
			if(a.age == 1)
			{
				if(a.frame == 0)
				{
					// positions are fixed-point, scaled by 1000
					t = Game.map.typeAt(a.x / 1000, a.y / 1000);
					if(t != 0 && t != 2)
					{
						a.removed = true;
					}
					else
					{
						if(a.mode == 0)
							GameScreen.addSprite((short)63, 0, a.x / 1000, a.y / 1000, facing, owner);
						
						if(a.mode == 1)
							GameScreen.addSprite((short)63, 3, a.x / 1000, a.y / 1000, facing, owner);
					}
				}
				if(MathUtil.rand(6) == 0)
					GameScreen.addSprite((short)110, a.mode, a.x / 1000, a.y / 1000, facing, owner);
			}
			
			// Each frame of the main animation is shown for two ticks, so a bullet lives twice the
			// frame count unless it was removed early.
			if(a.age / 2 >= mainSprite.frameCount || a.removed)
			{
				// Removing by object while walking by index: i-- makes the next pass read the
				// element that moved into this slot.
				bullets.remove(a);
				i--;
			}
		}
		
		Bullet a;
		if(phase < 7)
		{
			a = new Bullet();
			// Four bullets on the 30, 150, 210 and 330 degree diagonals; the radius shrinks as
			// phase rises, from 6*spread at phase 0 down to spread at phase 5 and 0 at phase 6.
			a.x = centerX * 1000 + MathUtil.cos(30) * (6-phase) * spread;
			a.y = centerY * 1000 + MathUtil.sin(30) * (6-phase) * (spread - 4);
			a.frame = phase % 2;
			a.dir = 0;
			bullets.add(a);
			Bullet first = a;
			
			a = new Bullet();
			a.x = centerX * 1000 + MathUtil.cos(150) * (6-phase) * spread;
			a.y = centerY * 1000 + MathUtil.sin(150) * (6-phase) * (spread - 4);
			a.frame = phase % 2;
			a.dir = 1;
			bullets.add(a);
			
			a = new Bullet();
			a.x = centerX * 1000 + MathUtil.cos(210) * (6-phase) * spread;
			a.y = centerY * 1000 + MathUtil.sin(210) * (6-phase) * (spread - 4);
			a.frame = phase % 2;
			a.dir = 2;
			bullets.add(a);
			
			a = new Bullet();
			a.x = centerX * 1000 + MathUtil.cos(330) * (6-phase) * spread;
			a.y = centerY * 1000 + MathUtil.sin(330) * (6-phase) * (spread - 4);
			a.frame = phase % 2;
			a.dir = 3;
			bullets.add(a);
			
			// The new bullet has not been aged yet, so its age is 0 and this branch only runs if
			// age is set elsewhere before this point.
			if(first.age % 2 == 1)
			{
				// These coordinates are divided by 10 rather than 1000, so this check and sprite
				// use a different scale from the one at the top of the loop.
				t = Game.map.typeAt(first.x / 10, first.y / 10);
				if(t == 0 || t == 2)
					GameScreen.addSprite((short)63, 0, first.x / 10, first.y / 10, facing, owner);
			}
		}
		else if(phase < 20)
		{
			if(phase == 7 && !isOpponentDown(2))
				markTarget(2, target);
			
			GameScreen.addSprite((short)108, 7, centerX, centerY - MathUtil.rand(240), facing, owner);
			
			if(MathUtil.rand(3) == 0)
				GameScreen.addSprite((short)110, 1, centerX, centerY, facing, owner);
			
			// Charge rises by 60 a tick and is capped at 480; updateSpiral later drains it by 120
			// a tick.
			charge += 60;
			if(charge > 480)
				charge = 480;
			
			if(phase % 2 == 1)
			{
				animTick++;
				
				a = new Bullet();
				// Integer division: phase 7 and 9 both give radius 1*spread, phase 19 gives
				// 7*spread, so the cross widens every other odd phase.
				a.x = centerX * 1000 + MathUtil.cos(0) * ((phase-5) / 2) * spread;
				a.y = centerY * 1000 + MathUtil.sin(0) * ((phase-5) / 2) * (spread - 4);
				a.mode = 1;
				a.frame = animTick % 2;
				a.dir = 0;
				bullets.add(a);
				
				a = new Bullet();
				a.x = centerX * 1000 + MathUtil.cos(90) * ((phase-5) / 2) * spread;
				a.y = centerY * 1000 + MathUtil.sin(90) * ((phase-5) / 2) * (spread - 4);
				a.mode = 1;
				a.dir = 1;
				a.frame = animTick % 2;
				bullets.add(a);
				
				a = new Bullet();
				a.x = centerX * 1000 + MathUtil.cos(180) * ((phase-5) / 2) * spread;
				a.y = centerY * 1000 + MathUtil.sin(180) * ((phase-5) / 2) * (spread - 4);
				a.mode = 1;
				a.frame = animTick % 2;
				a.dir = 2;
				bullets.add(a);
				
				a = new Bullet();
				a.x = centerX * 1000 + MathUtil.cos(270) * ((phase-5) / 2) * spread;
				a.y = centerY * 1000 + MathUtil.sin(270) * ((phase-5) / 2) * (spread - 4);
				a.mode = 1;
				a.dir = 3;
				a.frame = animTick % 2;
				bullets.add(a);
			}
		}
		
		// Five ticks before the end the target is marked and the closing sprite is placed;
		// phaseEnd must be at least 5 for this to fire.
		if(phase == phaseEnd-5)
		{
			markTarget(2, target);
			GameScreen.addSprite((short)112, 1, centerX, centerY, facing, owner);
		}
		
		// finishStage clears the bullet lists, so return before the periodic sound and sprite
		// below.
		if(phase >= phaseEnd)
		{
			finishStage();
			return;
		}
		
		if(phase % 4 == 0)
		{
			AppState.sound = 105;
			GameScreen.addSprite((short)110, 0, centerX + MathUtil.randSigned(15), centerY + 5 + MathUtil.randSigned(5), facing, owner);
		}
	}
	
	private void updateSweep()
	{
		if(phase < phaseEnd)
		{
			// While the opponent is up the player is pinned to the stage centre at height 4 every
			// tick of the sweep.
			if(!isOpponentDown(1))
			{
				player.x = centerX;
				player.y = centerY;
				player.z = 4;
			}
			
			if(phase % 2 == 1)
			{
				Bullet a = new Bullet(centerX, centerY);
				a.mode = 0;
				bullets.add(a);
			}
		}
		
		for(int i=0; i<bullets.size(); i++)
		{
			Bullet a = (Bullet)bullets.get(i);
			a.age++;
			
			if(a.age >= 4)
			{
				bullets.remove(a);
				i--;
			}
		}
		
		// Runs once at phaseEnd: resets the player's motion and counters and spawns the final
		// bullet above the spawn point.
		if(phase == phaseEnd)
		{
			player.motion.setMode((byte) 0);
			shots = 0;
			hits = 0;
			
			if(!isOpponentDown(1))
				player.z = 0;
			
			Bullet a = new Bullet(spawnX, spawnY-24);
			a.mode = 1;
			bullets.add(a);
		}
		
		// The stage ends only after phaseEnd and once every bullet, including the final one, has
		// aged out.
		if(phase >= phaseEnd && bullets.size() == 0)
			finishStage();
	}
	
	private void updateRain()
	{
		if(phase == 4)
			GameScreen.addTimedSprite((short)30, 0, centerX, centerY, 200, facing, owner);
		
		// From phase 9 through phaseEnd one shot every third tick, taking spawn entries in order;
		// each entry is used once via spawnIndex.
		if(phase >= 9 && phase <= phaseEnd)
		{
			if(phase % 3 == 0)
			{
				Projectile p;
				
				if(spawnIndex < spawnList.size())
				{
					SpawnEntry se = (SpawnEntry)spawnList.get(spawnIndex);
					spawnIndex++;
					
					// Null entries and actors that no longer exist still consume their slot, so
					// that tick fires nothing.
					if(se != null)
					{
						Actor e = Actor.at((int)se.kind, se.id);
						if(e != null)
						{
							Projectile p2 = new Projectile();
							p = aimProjectile(e.x - centerX, e.y - e.height / 2 - centerY, p2);
							bullets.add(p);
						}
					}
				}
				else
				{
					// no targets left: shoot at a random spot in front
					Projectile p2 = new Projectile();
					// Random aim 90 to 150 units ahead and up to 50 above or below; mirrored to
					// negative x when facing is 0.
					int x = 120 + MathUtil.randSigned(30);
					int y = MathUtil.randSigned(50);
					if(facing == 0)
						x = -x;
					
					p = aimProjectile(x, y, p2);
					bullets.add(p);
				}
			}
		}
		
		for(int i=0; i<bullets.size(); i++)
		{
			Projectile p = (Projectile)bullets.get(i);
			p.update();
			
			if(p.tick >= p.duration)
			{
				GameScreen.addSprite((short)57, 0, p.x, p.y, facing, owner);
				bullets.remove(p);
				i--;
			}
		}
		
		if(phase >= phaseEnd && bullets.size() == 0)
			finishStage();
	}
	
	private void updateChase()
	{
		for(int i=0; i<bullets.size(); i++)
		{
			Projectile p = (Projectile)bullets.get(i);
			p.update();
			
			if(p.tick >= p.duration)
			{
				GameScreen.addSprite((short)103, 0, p.targetX, p.targetY, facing, owner);
				bullets.remove(p);
				i--;
			}
		}
		
		Projectile p;
		if(phase == 9 && !isOpponentDown(2))
		{
			if(facing == 0)
				spawnX = target.x + 10;
			else
				spawnX = target.x - 10;
			
			spawnY = target.y + 5;
			p = aimProjectile(spawnX - centerX, spawnY - centerY, new Projectile());
			p.linger = facing;
			
			bullets.add(p);
			
			// the stage lasts until the projectile has landed
			phaseEnd = 9 + 6 + p.duration;
		}
		
		if(phase >= phaseEnd)
		{
			if(!isOpponentDown(2))
			{
				markTarget(2, target);
				GameScreen.addSprite((short)8, 0, target.x, target.y - target.height / 2, facing, owner);
			}
			finishStage();
		}
	}
	
	private void updateBurst2()
	{
		// Volleys fire at phase 1 (frame 0) and phase 10 (frame 1), one projectile at each live
		// actor in the spawn list.
		if(phase == 1 || phase == 10)
		{
			Projectile p;
			SpawnEntry se;
			Actor e;
			
			for(int i=0; i<spawnList.size(); i++)
			{
				se = (SpawnEntry)spawnList.get(i);
				
				if(se != null)
				{
					e = Actor.at((int)se.kind, se.id);
					if(e != null)
					{
						p = new Projectile();
						p.target = e;
						Projectile p2 = aimProjectile(e.x - centerX, e.y - e.height / 2 - centerY, p);
						if(phase == 1)
							p2.frame = 0;
						if(phase == 10)
							p2.frame = 1;
						
						bullets.add(p2);
					}
				}
			}
		}
		
		if(phase == 6 && !isOpponentDown(1))
			player.speak(Strings.skillCry, true);
		
		for(int i=0; i<bullets.size(); i++)
		{
			Projectile p1 = (Projectile)bullets.get(i);
			p1.update();
			
			if(p1.tick >= p1.duration)
			{
				Bullet a;
				// Frame 0 hits leave an effect lasting twice the flight time plus 10 ticks; frame
				// 1 hits leave one of 12 to 20 ticks.
				if(p1.frame == 0)
				{
					a = new Bullet();
					a.mode = p1.frame;
					a.life = p1.duration*2 + 10;
					a.target = p1.target;
					effects.add(a);
				}
				else
				{
					a = new Bullet();
					a.mode = p1.frame;
					a.life = MathUtil.randRange(12, 20);
					a.target = p1.target;
					effects.add(a);
				}
				
				bullets.remove(p1);
				i--;
			}
		}
		
		for(int i=0; i<effects.size(); i++)
		{
			Bullet a = (Bullet)effects.get(i);
			a.update();
			
			if(a.age >= a.life)
			{
				effects.remove(a);
				i--;
			}
		}
		
		// Finishing waits for both flying projectiles and their lingering effects to clear.
		if(phase >= phaseEnd && bullets.size() == 0 && effects.size() == 0)
			finishStage();
	}
	
	private void updateCharge()
	{
		// Phases 30 to 33 lower the player from height -20 back up to 20 in steps of 10, switching
		// to falling at 32.
		if(phase >= 30)
		{
			// landing: step the player back down
			if(!isOpponentDown(1) && phase == 30)
			{
				player.airborne = false;
				player.falling = false;
				player.z = -20;
			}
			if(!isOpponentDown(1) && phase == 31)
			{
				player.airborne = false;
				player.falling = false;
				player.z = -10;
			}
			if(!isOpponentDown(1) && phase == 32)
			{
				player.airborne = false;
				player.falling = true;
				player.z = 10;
			}
			if(!isOpponentDown(1) && phase == 33)
			{
				player.airborne = false;
				player.falling = true;
				player.z = 20;
			}
		}
		else if(phase >= 2 && phase < 30)
		{
			if(!isOpponentDown(1))
				player.airborne = true;
		}
		
		// From phase 8, every fifth tick hits the next spawn entry; a null or missing actor still
		// uses up the entry and the sound still plays.
		if(phase >= 8 && phase % 5 == 0 && spawnIndex < spawnList.size())
		{
			Bullet b;
			SpawnEntry se;
			Actor e;
			se = (SpawnEntry)spawnList.get(spawnIndex);
			spawnIndex++;
			
			if(se != null)
			{
				e = Actor.at((int)se.kind, se.id);
				if(e != null)
				{
					b = new Bullet();
					b.x = e.x;
					b.y = e.y;
					b.life = 12;
					bullets.add(b);
					
					b = new Bullet();
					b.x = e.x;
					b.y = e.y + 10;
					b.life = 20;
					effects.add(b);
					
					markTarget(2, e);
				}
			}
			
			playSound(3, 5, 10, false);
		}
		
		for(int i=0; i<bullets.size(); i++)
		{
			Bullet b = (Bullet)bullets.get(i);
			b.update();
			
			if(b.age >= b.life)
			{
				bullets.remove(b);
				i--;
			}
		}
		
		Bullet b;
		for(int i=0; i<effects.size(); i++)
		{
			b = (Bullet)effects.get(i);
			b.update();
			
			// fade in over the first ticks and out over the last ones
			if(b.age < 3)
				b.mode = b.age;
			// With life 20: age 0 to 2 sets mode to age, age 18 and 19 set mode to 2 and 1, giving
			// a ramp at each end.
			if(b.age > b.life - 3)
				b.mode = b.life - b.age;
			
			if(b.age >= b.life)
			{
				effects.remove(b);
				i--;
			}
		}
		
		if(phase >= phaseEnd)
		{
			if(!isOpponentDown(1))
				player.airborne = false;
			
			finishStage();
		}
	}
	
	private void updateSpiral()
	{
		if(phase == 10)
		{
			Bullet a;
			// Four effects start left, top, bottom and right of the centre and move with random
			// speeds that point roughly across the centre; positions are scaled by 10.
			for(int i=0; i<4; i++)
			{
				a = new Bullet();
				
				if(i == 0)
				{
					a.x = (centerX-80) * 10;
					a.y = centerY * 10;
					a.vx = MathUtil.randRange(30, 50);
					a.vy = MathUtil.randRange(30, 50);
				}
				else if(i == 1)
				{
					a.x = centerX * 10;
					a.y = (centerY-40) * 10;
					a.vx = -MathUtil.randRange(40, 60);
					a.vy = MathUtil.randRange(20, 40);
				}
				else if(i == 2)
				{
					a.x = centerX * 10;
					a.y = (centerY+40) * 10;
					a.vx = MathUtil.randRange(40, 60);
					a.vy = -MathUtil.randRange(25, 45);
				}
				else
				{
					a.x = (centerX+80) * 10;
					a.y = centerY * 10;
					a.vx = -MathUtil.randRange(30, 50);
					a.vy = -MathUtil.randRange(30, 50);
				}
				
				a.life = 22;
				effects.add(a);
			}
		}
		
		if(phase == phaseEnd-5)
		{
			markTarget(2, target);
			GameScreen.addSprite((short)112, 0, centerX, centerY + 10, facing, owner);
		}
		
		// finishStage may run here, before the loops below, which then walk the lists it has just
		// cleared.
		if(phase >= phaseEnd && bullets.size() == 0)
			finishStage();
		
		Bullet b;
		for(int i=0; i<bullets.size(); i++)
		{
			b = (Bullet)bullets.get(i);
			b.age++;
			
			// Flash bullets last twice the flash animation's frame count.
			if(b.age >= flashSprite.frameCount << 1)
			{
				bullets.remove(b);
				i--;
			}
		}
		
		for(int i=0; i<effects.size(); i++)
		{
			b = (Bullet)effects.get(i);
			b.update();
			
			int t;
			if(b.age % 5 == 0)
			{
				t = Game.map.typeAt(b.x / 10, b.y / 10);
				if(t == 0 || t == 2)
					GameScreen.addSprite((short)63, 0, b.x / 10, b.y / 10, facing, owner);
			}
			
			if(b.age >= b.life)
			{
				effects.remove(b);
				i--;
			}
		}
		
		if(phase > 16)
		{
			if(charge > 0)
			{
				charge -= 120;
				if(charge < 0)
					charge = 0;
			}
			
			// Extra sprites only start once charge has drained to zero after phase 16.
			if(charge == 0 && phase < phaseEnd)
			{
				GameScreen.addSprite((short)108, 6, centerX, centerY - MathUtil.rand(240), facing, owner);
				
				if(MathUtil.rand(2) == 0)
				{
					Bullet a = new Bullet(centerX + MathUtil.randSigned(20), centerY + 5 + MathUtil.randSigned(10));
					bullets.add(a);
				}
				
				if(phase % 4 == 0)
				{
					AppState.sound = 105;
					GameScreen.addSprite((short)110, 0, centerX + MathUtil.randSigned(15), centerY + 5 + MathUtil.randSigned(5), facing, owner);
				}
			}
		}
	}
	
	private void updateStorm()
	{
		if(phase >= 10 && phase <= 20)
		{
			if(spawnIndex < spawnList.size())
			{
				SpawnEntry se = (SpawnEntry)spawnList.get(spawnIndex);
				spawnIndex++;
				
				if(se != null)
				{
					Actor e = Actor.at((int)se.kind, se.id);
					if(e != null)
					{
						// One or two drops per live actor; the first is the leader and always
						// makes an impact burst.
						int drops = 1 + MathUtil.rand(2);
						for(int i=0; i<drops; i++)
						{
							Projectile p = new Projectile();
							p.x = e.x + 300;
							if(facing == 2)
								p.x = e.x - 300;
							p.y = e.y - 400;
							p.targetX = e.x + MathUtil.randSigned(20);
							p.targetY = e.y + MathUtil.randSigned(10);
							
							Projectile p2 = makeArcProjectile(p.targetX - p.x, p.targetY - p.y, p, p.x, p.y, p.targetX, p.targetY);
							p2.linger = MathUtil.randRange(16, 30);
							p2.arc = MathUtil.randRange(10, 25);
							p2.frame = MathUtil.rand(mainSprite.frameCount);
							if(i == 0)
								p2.leader = 1;
							bullets.add(p2);
						}
					}
				}
			}
			else if(!isOpponentDown(2))
			{
				// rand(4)/3 is 1 only when rand returns 3, so usually one drop and sometimes two.
				int drops = 1 + MathUtil.rand(4) / 3;
				for(int i=0; i<drops; i++)
				{
					Projectile p = new Projectile();
					p.x = target.x + 300;
					if(facing == 2)
						p.x = target.x - 300;
					p.y = target.y - 400;
					p.targetX = target.x + MathUtil.randSigned(160);
					p.targetY = target.y + MathUtil.randSigned(80);
					
					Projectile p2 = makeArcProjectile(p.targetX - p.x, p.targetY - p.y, p, p.x, p.y, p.targetX, p.targetY);
					p2.linger = MathUtil.randRange(16, 30);
					p2.arc = MathUtil.randRange(10, 25);
					p2.frame = MathUtil.rand(mainSprite.frameCount);
					bullets.add(p2);
				}
			}
		}
		
		Projectile p;
		Bullet a;
		for(int i=0; i<bullets.size(); i++)
		{
			p = (Projectile)bullets.get(i);
			p.update();
			
			// impact: stop at the target point
			if(p.tick == p.duration)
			{
				p.vx = 0;
				p.vy = 0;
				p.x = p.targetX;
				p.y = p.targetY;
				
				if(MathUtil.rand(3) == 0 || p.leader == 1)
				{
					a = new Bullet();
					a.x = p.x * 10;
					a.y = p.y * 10;
					a.vx = MathUtil.randSigned(30);
					a.vy = MathUtil.randSigned(30);
					a.life = 14 + MathUtil.rand(6);
					effects.add(a);
					
					GameScreen.addSprite((short)59, 0, p.x, p.y, facing, owner);
				}
				
				int t = Game.map.typeAt(p.x, p.y);
				// A tile type of -1 ends the projectile at once instead of letting it linger.
				if(t == -1)
					p.finished = true;
				else
					GameScreen.addSprite((short)63, 0, p.x, p.y, facing, owner);
			}
			
			if(p.tick % 2 == 0)
			{
				p.frame++;
				if(p.frame >= mainSprite.frameCount)
					p.frame = 0;
			}
			
			if(p.tick >= p.duration + p.linger || p.finished)
			{
				bullets.remove(p);
				i--;
			}
		}
		
		for(int i=0; i<effects.size(); i++)
		{
			a = (Bullet)effects.get(i);
			a.update();
			
			int t;
			if(a.age % 8 == 0)
			{
				t = Game.map.typeAt(a.x / 10, a.y / 10);
				if(t == 0 || t == 2)
					GameScreen.addSprite((short)63, 0, a.x / 10, a.y / 10, facing, owner);
			}
			
			if(a.age >= a.life)
			{
				effects.remove(a);
				i--;
			}
		}
		
		if(phase >= phaseEnd && bullets.size() == 0 && effects.size() == 0)
			finishStage();
	}
	
	private void updateOpening()
	{
		if(phase == 1)
			GameScreen.addSprite((short)16, 0, player.x, player.y - player.z - player.height / 2, facing, owner);
		
		if(phase == 2)
			GameScreen.addSprite((short)26, 1, target.x, target.y, (byte)0, owner);
		
		if(phase == 4)
		{
			int xx = 10;
			if(facing == 0)
				xx = -xx;
			
			GameScreen.addSprite((short)16, 1, player.x + xx, player.y - player.z - player.height / 2, facing, owner);
		}
		
		if(phase == 5)
			GameScreen.addSprite((short)26, 1, target.x, target.y, (byte)2, owner);
		
		if(phase >= phaseEnd)
			finishStage();
	}
	
	public final void stopStage()
	{
		finishStage();
	}
	
	public final void finishStage()
	{
		// apply the hits and show their damage numbers
		if(!stopped && spawnList != null && spawnList.size() != 0)
		{
			SpawnEntry se;
			Actor e;
			for(int i=0; i<spawnList.size(); i++)
			{
				se = (SpawnEntry)spawnList.get(i);
				
				e = Actor.at((int)se.kind, se.id);
				if(e != null && !e.isDead())
				{
					boolean dead = applyEffect(se, e, player, owner);
					
					if(e.hp <= 0 && e.state != 4)
						e.killBy(player);
					
					int style = 15;
					if(!isOpponentDown(1) && player == GameScreen.localPlayer)
						style = 13;
					
					int val = se.damage;
					// Damage mode 1 shows the value negated with style 14.
					if(player.damageMode == 1)
					{
						style = 14;
						val = -val;
					}
					
					if(player == GameScreen.localPlayer || e == GameScreen.localPlayer || !Game.debugView)
					{
						// Zero damage always uses style 17; only non-zero hits that kill switch to
						// style 16.
						if(se.damage == 0)
							GameScreen.showDamage(val, e.x, e.y - e.height, (byte)17);
						else
						{
							if(dead)
								style = 16;
							GameScreen.showDamage(val, e.x, e.y - e.height, (byte)style);
						}
					}
				}
			}
		}
		
		bullets.clear();
		effects.clear();
		done = true;
		phase = -1;
	}
	
	private void setupPhaseOne()
	{
		centerY -= 6;
		if(facing == 0)
			centerX -= 30;
		else
			centerX += 30;
		
		// The volley stage runs to phase 20: the diagonal burst through phase 6, the crosses up to
		// phase 19.
		phaseEnd = 20;
		spread = 10;
		speed = 2;
		
		mainSprite = new Animation(111, 40, 30);
		
		GameScreen.addTimedSprite((short)30, 0, centerX, player.y - player.height / 2, 300, facing, owner);
	}
	
	private void setupPhaseTwo()
	{
		savedY = centerY;
		// centerY is moved down by half the player height; the old value is kept in savedY.
		centerY = centerY + player.height / 2;
		spread = 12;
		
		mainSprite = new Animation(28, 46, 50);
		sideSprite = new Animation(29, 28, 30);
		flashSprite = new Animation(23, 24, 24);
		
		if(facing == 0)
			savedX = centerX - 20;
		else
			savedX = centerX + 20;
		
		if(facing == 0)
			centerX -= 30;
		else
			centerX += 30;
		
		// Boss 139 gets a different aura and a 500-tick timed sprite instead of 300.
		if(bossId == 139)
		{
			auraSprite = new Animation(27, 24, 24);
			GameScreen.addTimedSprite((short)30, 0, centerX, player.y - player.height / 2, 500, facing, owner);
		}
		else
		{
			auraSprite = new Animation(13, 24, 24);
			GameScreen.addTimedSprite((short)30, 0, centerX, player.y - player.height / 2, 300, facing, owner);
		}
	}
}
