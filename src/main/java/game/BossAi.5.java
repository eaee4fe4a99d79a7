/*
 * Runs one frame of an active boss skill, picking its behaviour from skillId. The caster is
 * checked first; if it is dead or in state 4, the skill finishes before the base step runs. Many
 * ids hand off to helper methods. The inline cases follow a tick timeline: they spawn Particle or
 * Bullet objects into the effects and particles lists, update them and drop expired ones. They
 * also call hitTarget on the main target or on actors resolved from hitList, and emit visuals
 * through GameScreen.spawnEffect. Most inline cases call finish() once tick reaches duration, and
 * some also wait until their lists are empty.
 */
package game;

import game.com.silvershield.onepiece.Display;
import game.com.silvershield.onepiece.EntityList;

/**
 * Holds one skill's working state between update calls; the base class supplies tick, duration,
 * origin, target coordinates, hitList and the caster.
 */
public final class BossAi extends BaseScene
{
	/**
	 * Main victim for single-target skills; it is read as target.x and target.y, often after an
	 * isMissing(2) check.
	 */
	private Actor target;
	/**
	 * Multiplier for horizontal offsets and velocities, as in originX + facing * 75 or
	 * caster.velocityX = speed * facing, so its sign decides which side the offset lands on.
	 */
	private int facing;
	/**
	 * Primary moving objects of the current skill. Depending on skillId they are Particle or
	 * Bullet instances, and each case casts them to the type it expects, so one skill's contents
	 * must not meet another skill's cast.
	 */
	private EntityList effects;
	/**
	 * Short-lived decorative Particle objects such as smoke, sparks and trails; several skills
	 * wait for this list to empty before finishing.
	 */
	private EntityList particles;
	private int counter;
	/**
	 * Passed as the variant argument of the effect 102 beam that skill 28 spawns toward the
	 * target's anchor point.
	 */
	private int burstCount;
	/**
	 * Cursor into hitList for skill 28's sibling 172, so each victim is struck once, one entry
	 * every third tick; nothing in this method resets it.
	 */
	private int spawnIndex;
	
	/**
	 * Advances the skill by one step. Nearly every case decides what to do from tick alone, so an
	 * event pinned to a single tick value happens once only if tick advances by one per call.
	 */
	public final void update()
	{
		// The abort comes before super.update(), so no base-class step and no case logic run for a
		// dead or state-4 caster.
		if (caster != null && (caster.isDead() || caster.state == 4))
		{
			finish();
			return;
		}
		super.update();
		switch (skillId)
		{
		case 0:
			{
				strike(target, 0);
				return;
			}
		case 1:
		case 37:
			updateSpawnEffects();
			return;
		case 2:
			// Falling debris. A particle whose age reaches life bursts into effect 2, and one time
			// in four also into effects 110 and 63.
			for (int i = 0; i < effects.size(); i++)
			{
				Particle particle;
				(particle = (Particle)effects.get(i)).update();
				if (particle.age >= particle.life)
				{
					MathUtil.random(2);
					effects.remove(particle);
					GameScreen.spawnEffect((short) 2, 0, particle.x, particle.y, flip, effectOwner);
					if (MathUtil.random(4) == 0)
					{
						GameScreen.spawnEffect((short) 110, 1, particle.x, particle.y, flip, effectOwner);
						GameScreen.spawnEffect((short) 63, 0, particle.x, particle.y + 5, flip, effectOwner);
					}
					// The current element was removed, so the index steps back; otherwise the
					// element that slid into slot i would be skipped this frame. The same
					// remove-then-decrement pattern recurs in every list loop below.
					i--;
				}
			}
			// Lifts the caster in a ramp: tick 7 gives altitude 30 and tick 12 gives 180, in steps
			// of 30.
			if (tick >= 7 && tick <= 12 && !isMissing(1))
			{
				caster.altitude = (tick - 6) * 30;
			}
			if (tick >= 14)
			{
				if (tick <= 26)
				{
					// At tick 14 the target and caster positions are snapshotted, so the strike
					// zone stays fixed even if the target moves during the barrage.
					if (tick == 14 && !isMissing(3))
					{
						targetY = target.y;
						this.targetX = target.x;
						casterStartX = caster.x;
						casterStartY = caster.y;
					}
					if (!isMissing(1))
					{
						caster.actionLocked = true;
					}
					// Debris is added only on odd ticks 17 to 25, which gives five bursts.
					if (tick > 15 && tick % 2 == 1 && tick <= 25)
					{
						int count = MathUtil.randomRange(2, 4);
						for (int i = 0; i < count; i++)
						{
							Particle particle;
							(particle = new Particle()).vy = MathUtil.randomRange(25, 35);
							particle.x = this.targetX + MathUtil.randomBetween(0, 50);
							// The start height is the target line minus vy*3 plus jitter, which
							// matches the three-tick life, so a drop is placed about three vy
							// steps above the target. For example, vy 30 puts it roughly 90 above
							// before the random offset.
							particle.y = targetY - particle.vy * 3 + MathUtil.randomBetween(0, 20) + 5;
							particle.mode = MathUtil.random(BodySprites.frameCount);
							particle.life = 3;
							effects.add(particle);
						}
					}
					// Inside the 14..26 window, tick % 6 == 1 matches only ticks 19 and 25, so the
					// target takes two hits, each with a random delay.
					if (tick % 6 == 1)
					{
						hitTarget(0, target);
						setRandomDelay(1, 6, 12, false);
					}
				}
			}
			// Tick 27 snaps altitude from its peak down to 80 and releases the action lock. Ticks
			// 28 to 30 then lower it to 60, 40 and 20.
			if (tick == 27 && !isMissing(1))
			{
				caster.altitude = 80;
				caster.actionLocked = false;
			}
			if (tick > 27 && tick <= 30 && !isMissing(1))
			{
				caster.altitude = 80 - (tick - 27) * 20;
			}
			// The lock is released again on completion in case the skill ends before tick 27.
			if (tick >= this.duration)
			{
				if (!isMissing(1))
				{
					caster.actionLocked = false;
				}
				finish();
				return;
			}
			break;
		case 3:
			// Ground puffs (mode 0) expire on age/2 >= 5, that is at age 10; trail particles (mode
			// 1) expire on their own life.
			for (int i = 0; i < particles.size(); i++)
			{
				Particle particle;
				(particle = (Particle)particles.get(i)).update();
				if (particle.mode == 0)
				{
					if (particle.age / 2 >= 5)
					{
						particles.remove(particle);
						i--;
					}
				}
				else if (particle.age >= particle.life)
				{
					particles.remove(particle);
					i--;
				}
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Particle particle;
				(particle = (Particle)effects.get(i)).update();
				// Ring particles keep positions scaled by 1000. Every fourth tick a mode 1 ring
				// particle drops a trail particle, whose position is divided back to plain pixels.
				if (particle.mode == 1 && tick % 4 == 0)
				{
					Particle trail;
					(trail = new Particle()).x = particle.x / 1000;
					trail.y = particle.y / 1000;
					trail.mode = 1;
					trail.life = MathUtil.randomRange(8, 10);
					// The random starting age is also added to life, so each trail still lasts its
					// rolled 8 to 10 ticks however far into its animation it starts.
					trail.age = MathUtil.random(3);
					trail.life += trail.age;
					particles.add(trail);
				}
				if (particle.age >= particle.life)
				{
					effects.remove(particle);
					i--;
				}
			}
			// Through tick 10, a coin flip (random(2) == 0) decides whether a rising spark appears
			// above the origin.
			if (tick <= 10 && MathUtil.random(2) == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + MathUtil.randomSigned(10);
				particle.y = this.originY - 10 - MathUtil.random(20);
				particle.vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particles.add(particle);
			}
			// At tick 15, twelve mode 0 particles go out at 30 degree steps. vy uses half the
			// speed, so the ring is flattened vertically.
			if (tick == 15)
			{
				int angle = 0;
				for (int i = 0; i < 12; i++)
				{
					angle %= 360;
					// positions of these particles are kept in thousandths
					Particle particle;
					(particle = new Particle(originX * 1000, this.originY * 1000)).vx = MathUtil.cos(angle) * speed;
					particle.vy = MathUtil.sin(angle) * (speed / 2);
					particle.life = 7;
					particle.mode = 0;
					effects.add(particle);
					angle += 30;
				}
			}
			if (tick == 20)
			{
				setRandomDelay(1, 6, 12, true);
				// The second ring at tick 20 has 16 particles starting at 15 degrees in 22 degree
				// steps, covering 15 to 345 degrees. They carry mode 1 so they leave trails, and
				// each has a random sprite delay.
				int angle = 15;
				for (int i = 0; i < 16; i++)
				{
					angle %= 360;
					Particle particle;
					(particle = new Particle(originX * 1000, this.originY * 1000)).vx = MathUtil.cos(angle) * speed;
					particle.vy = MathUtil.sin(angle) * (speed / 2);
					particle.life = 12;
					particle.delay = MathUtil.random(BodySprites.frameCount);
					particle.mode = 1;
					effects.add(particle);
					angle += 22;
				}
			}
			// At tick 26, every non-null hitList entry is resolved to an actor and hit once with
			// hit type 1.
			if (tick == 26)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					if ((entry = (SpawnEntry)hitList.get(i)) != null)
					{
						hitTarget(1, Actor.lookup((int) entry.actorId, entry.actorKind));
					}
				}
			}
			// Completion waits for both lists to drain, so the skill can outlive duration while
			// rings and trails fade.
			if ((tick >= this.duration) && (effects.size() == 0) && (particles.size() == 0))
			{
				if (!isMissing(1))
				{
					caster.actionLocked = false;
				}
				finish();
				return;
			}
			break;
		case 4:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle particle;
				(particle = (Particle)particles.get(i)).update();
				// Same age/2 >= 5 expiry as the puffs of skill 3, so these particles last 10
				// ticks.
				if (particle.age / 2 >= 5)
				{
					particles.remove(particle);
					i--;
				}
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Particle particle;
				// A particle whose age is still under its delay only counts up age and does not
				// move. This is how staggered drops wait before falling.
				if ((particle = (Particle)effects.get(i)).age >= particle.delay)
				{
					particle.update();
				}
				else
				{
					particle.age++;
				}
				if (particle.mode == 0)
				{
					// When a falling drop's life runs out it turns into an impact: vertical speed
					// is cleared, mode changes to 1, age restarts and life is re-rolled to 10..12.
					// Effect 17 is spawned with a random 20..30 argument.
					if (particle.age >= particle.life)
					{
						particle.vy = 0;
						particle.mode = 1;
						particle.life = MathUtil.randomRange(10, 12);
						particle.age = 0;
						GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), particle.x, particle.y, flip, effectOwner);
						if (MathUtil.random(2) == 0)
						{
							GameScreen.spawnEffect((short) 110, 2, particle.x, particle.y, flip, effectOwner);
						}
					}
				}
				else if (particle.mode == 1 && particle.age == particle.life)
				{
					// A mode 1 impact ends with effect 14 when age equals life exactly.
					GameScreen.spawnEffect((short) 14, 0, particle.x, particle.y, flip, effectOwner);
					effects.remove(particle);
					i--;
				}
			}
			// Through tick 25, there is a one-in-four chance each tick of a spark near the origin.
			if (tick <= 25 && MathUtil.random(4) == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + MathUtil.randomSigned(15);
				particle.y = this.originY - MathUtil.random(20);
				particle.vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particles.add(particle);
			}
			if (tick == 20)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						Particle particle;
						(particle = new Particle()).vy = MathUtil.randomRange(30, 40);
						particle.style = MathUtil.randomRange(25, 35);
						particle.life = 4;
						particle.x = victim.x;
						// Each victim's drop starts vy*life pixels above it. With life 4 and vy
						// 35, that is 140 above plus up to random(5).
						particle.y = victim.y - particle.vy * particle.life + MathUtil.random(5);
						particle.mode = 0;
						effects.add(particle);
					}
				}
				if (!isMissing(1))
				{
					// Five extra decorative drops around the caster. Their delays are 0, 3, 6, 9
					// and 12, and vy << 2 puts them 4*vy + 60 above the caster, spread up to half
					// the screen width either side.
					for (int i = 0; i < 5; i++)
					{
						Particle particle;
						(particle = new Particle()).vy = MathUtil.randomRange(30, 40);
						particle.style = MathUtil.randomRange(25, 35);
						particle.delay = i * 3;
						particle.x = caster.x + MathUtil.randomSigned(Display.width / 2);
						particle.y = caster.y - (particle.vy << 2) - 60;
						particle.mode = 0;
						// Life includes the delay, so each drop still has 5 to 7 ticks of real
						// fall after its wait ends.
						particle.life = 5 + particle.delay + MathUtil.random(3);
						effects.add(particle);
					}
				}
			}
			// Damage lands at tick 24, a few ticks after the drops are launched at tick 20.
			if (tick == 24)
			{
				setRandomDelay(1, 6, 12, true);
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					if ((entry = (SpawnEntry)hitList.get(i)) != null)
					{
						hitTarget(1, Actor.lookup((int) entry.actorId, entry.actorKind));
					}
				}
			}
			// Completion checks only effects; any particles still left are not waited for.
			if ((tick >= this.duration) && (effects.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 5:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle particle;
				(particle = (Particle)particles.get(i)).update();
				if (particle.age / 2 >= 5)
				{
					particles.remove(particle);
					i--;
				}
			}
			// Here effects holds Bullet objects. Each bullet sheds one smoke particle per frame.
			for (int i = 0; i < effects.size(); i++)
			{
				Bullet bullet;
				(bullet = (Bullet)effects.get(i)).update();
				Particle particle;
				(particle = new Particle(bullet.x, bullet.y)).vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particles.add(particle);
				// The hit fires only on the frame step equals steps, and the bullet is removed in
				// the same frame, so it cannot hit twice.
				if (bullet.step == bullet.steps)
				{
					if (!isMissing(2))
					{
						hitTarget(1, target);
					}
					GameScreen.spawnEffect((short) 88, 0, bullet.x, bullet.y + 8, flip, effectOwner);
					setRandomDelay(2, 6, 12, true);
					effects.remove(bullet);
					i--;
				}
			}
			if (tick <= 15 && MathUtil.random(4) == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + MathUtil.randomSigned(15);
				particle.y = this.originY - MathUtil.random(20);
				particle.vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particles.add(particle);
			}
			// If the target is present, its position is refreshed at tick 18. Otherwise the last
			// stored targetX/targetY is used.
			if (tick == 18)
			{
				if (!isMissing(2))
				{
					this.targetX = target.x;
					targetY = target.y;
				}
				Bullet bullet = new Bullet();
				// The muzzle sits 75 px ahead of the origin in the facing direction, and the aim
				// vector runs from that muzzle to the target point.
				Bullet shot = launchBullet(this.targetX - (originX + facing * 75), targetY - this.originY, bullet, originX + facing * 75, this.originY, this.targetX, targetY);
				effects.add(shot);
				setRandomDelay(2, 6, 12, true);
				GameScreen.spawnEffect((short) 110, 2, shot.x, shot.y, flip, effectOwner);
				GameScreen.spawnEffect((short) 110, 2, shot.x, shot.y, flip, effectOwner);
			}
			// This check waits on particles only. The bullet's own smoke keeps particles filled
			// while it flies, so the skill cannot finish before the bullet lands and its smoke
			// fades.
			if ((tick >= this.duration) && (particles.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 6:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle particle;
				(particle = (Particle)particles.get(i)).update();
				if (particle.age >= particle.life)
				{
					particles.remove(particle);
					i--;
				}
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Bullet bullet;
				(bullet = (Bullet)effects.get(i)).update();
				Particle particle;
				(particle = new Particle()).x = bullet.x + MathUtil.randomSigned(5);
				particle.y = bullet.y;
				particle.vx = 0;
				particle.vy = -MathUtil.randomRange(1, 4);
				particle.life = MathUtil.randomRange(4, 7);
				particles.add(particle);
				// The frame counter advances every tick. In flight it is pulled back once frame/2
				// passes the last TrailSprites frame. With frameCount 4, a frame that reaches 8 is
				// reset to (4 - 1) << 1 = 6, so it cycles 6, 7, 6, 7.
				bullet.frame += 1;
				// On arrival the bullet is pinned to its end point and velocity is zeroed. It
				// stays there until frame reaches TrailSprites.frameCount, and then the impact
				// fires.
				if (bullet.step >= bullet.steps)
				{
					bullet.vx = 0;
					bullet.vy = 0;
					bullet.x = bullet.endX;
					bullet.y = bullet.endY;
				}
				else if (bullet.frame / 2 > TrailSprites.frameCount - 1)
				{
					// The shift applies to frameCount - 1 as a whole, because subtraction binds
					// tighter than <<.
					bullet.frame = TrailSprites.frameCount - 1 << 1;
				}
				if ((bullet.step >= bullet.steps) && (bullet.frame >= TrailSprites.frameCount))
				{
					if (!isMissing(2))
					{
						hitTarget(2, target);
					}
					GameScreen.spawnEffect((short) 18, 0, bullet.x, bullet.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 108, 4, bullet.x, bullet.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 54, 3, this.targetX, targetY, flip, effectOwner);
					effects.remove(bullet);
					i--;
				}
			}
			// Spark schedule: up to tick 10 and again on ticks 21 to 25 there is a one-in-four
			// origin spark. Ticks 11 to 20 use a coin flip with sparks pulled back by facing*10.
			// From tick 26 on, no sparks are spawned.
			if ((tick > 10) && ((tick <= 20) || (tick >= 26)))
			{
				if ((tick <= 20) && (MathUtil.random(2) == 0))
				{
					Particle particle;
					(particle = new Particle()).x = originX + MathUtil.randomSigned(15) - facing * 10;
					particle.y = this.originY + MathUtil.random(20);
					particle.vx = MathUtil.randomSigned(4);
					particle.vy = -MathUtil.randomRange(4, 8);
					particle.life = MathUtil.randomRange(8, 14);
					particles.add(particle);
				}
			}
			else if (MathUtil.random(4) == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + MathUtil.randomSigned(15);
				particle.y = this.originY + MathUtil.random(20);
				particle.vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particle.life = MathUtil.randomRange(6, 10);
				particles.add(particle);
			}
			// The shot aims at the target's mid-height (y minus half the height) and is fired at
			// tick 24.
			if (tick == 24)
			{
				if (!isMissing(2))
				{
					this.targetX = target.x;
					targetY = target.y - target.height / 2;
				}
				Bullet bullet = new Bullet();
				Bullet shot = launchBullet(this.targetX - originX, targetY - this.originY, bullet, originX, this.originY, this.targetX, targetY);
				effects.add(shot);
				setRandomDelay(5, 6, 12, true);
			}
			if ((tick >= this.duration) && (effects.size() == 0) && (particles.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 7:
			updateProjectileVolley();
			return;
		case 9:
		case 53:
		case 163:
			updateCollectWave();
			return;
		case 10:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle particle;
				(particle = (Particle)particles.get(i)).update();
				if (particle.age >= particle.life)
				{
					particles.remove(particle);
					i--;
				}
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Bullet bullet;
				(bullet = (Bullet)effects.get(i)).update();
				Particle particle;
				(particle = new Particle()).x = bullet.x;
				particle.y = bullet.y;
				particle.vx = 0;
				particle.vy = -MathUtil.randomRange(1, 3);
				particle.life = MathUtil.randomRange(3, 6);
				particles.add(particle);
				// Each landing bullet triggers a random delay, a screen shake of randomRange(6,
				// 12) and three impact effects.
				if (bullet.step >= bullet.steps)
				{
					setRandomDelay(5, 6, 12, true);
					Config.screenShake = MathUtil.randomRange(6, 12);
					GameScreen.spawnEffect((short) 18, 0, bullet.x, bullet.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 63, 0, bullet.x, bullet.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 110, 0, bullet.x, bullet.y, flip, effectOwner);
					effects.remove(bullet);
					i--;
				}
			}
			if (tick <= 5 && MathUtil.random(3) == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + MathUtil.randomSigned(15);
				particle.y = this.originY + MathUtil.random(20);
				particle.vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particle.life = MathUtil.randomRange(6, 10);
				particles.add(particle);
			}
			// The caster is hidden at tick 8 and locked at tick 10. Both are undone at tick 26.
			if (tick == 8 && !isMissing(1))
			{
				caster.visible = false;
			}
			if (tick == 10 && !isMissing(1))
			{
				caster.actionLocked = true;
			}
			// Two volleys, at ticks 15 and 20. All bullets in a volley share one launch point,
			// about 40 px behind and 160 above the origin, and each aims at its victim with some
			// jitter.
			if (tick == 15 || tick == 20)
			{
				int startX = originX - facing * 40 + MathUtil.randomSigned(30);
				int startY = this.originY - 160 + MathUtil.randomSigned(20);
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						Bullet bullet = new Bullet();
						int offsetX = MathUtil.randomSigned(15);
						int offsetY = MathUtil.randomSigned(10);
						Bullet shot = launchBullet(victim.x + offsetX - startX, victim.y + offsetY - startY, bullet, startX, startY, victim.x + offsetX, victim.y + offsetY);
						effects.add(shot);
					}
				}
			}
			if (tick == 26 && !isMissing(1))
			{
				caster.altitude = 0;
				caster.actionLocked = false;
				caster.visible = true;
			}
			if ((tick >= this.duration) && (effects.size() == 0) && (particles.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 11:
			updateHomingShot();
			return;
		case 12:
			runFlipAttack();
			return;
		case 13:
			for (int i = 0; i < particles.size(); i++)
			{
				Particle particle;
				(particle = (Particle)particles.get(i)).update();
				if (particle.age >= particle.life)
				{
					particles.remove(particle);
					i--;
				}
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Bullet bullet;
				(bullet = (Bullet)effects.get(i)).update();
				Particle particle;
				(particle = new Particle()).x = bullet.x;
				particle.y = bullet.y;
				particle.vx = 0;
				particle.vy = -MathUtil.randomRange(1, 3);
				particle.life = MathUtil.randomRange(3, 6);
				particles.add(particle);
				if (bullet.step >= bullet.steps)
				{
					setRandomDelay(5, 5, 10, false);
					GameScreen.spawnEffect((short) 18, 0, bullet.x, bullet.y, flip, effectOwner);
					effects.remove(bullet);
					i--;
				}
			}
			if (tick <= 7 && MathUtil.random(4) == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + MathUtil.randomSigned(15);
				particle.y = this.originY + MathUtil.random(20);
				particle.vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 7);
				particle.life = MathUtil.randomRange(6, 10);
				particles.add(particle);
			}
			if (tick == 9 && !isMissing(1))
			{
				caster.visible = false;
			}
			if (tick == 11 && !isMissing(1))
			{
				caster.actionLocked = true;
			}
			if (tick == 15)
			{
				// Unlike skill 10, each bullet starts directly above its own victim at a shared
				// height, so the aim's x component is only the random offset.
				int startY = this.originY - 160 + MathUtil.randomSigned(20);
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						Bullet bullet = new Bullet();
						int offsetX = MathUtil.randomSigned(15);
						int offsetY = MathUtil.randomSigned(10);
						Bullet shot = launchBullet(victim.x + offsetX - victim.x, victim.y + offsetY - startY, bullet, victim.x, startY, victim.x + offsetX, victim.y + offsetY);
						effects.add(shot);
					}
				}
			}
			// The caster reappears at tick 18, earlier than the tick 26 used by skill 10.
			if (tick == 18 && !isMissing(1))
			{
				caster.altitude = 0;
				caster.actionLocked = false;
				caster.visible = true;
			}
			if ((tick >= this.duration) && (effects.size() == 0) && (particles.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 14:
		case 44:
			runDashAttack();
			return;
		case 15:
		case 38:
			updateSkill15();
			return;
		case 16:
		case 51:
			updateSummon();
			return;
		case 17:
		case 165:
		case 166:
			// These ids only wait out their duration, then release the caster's action lock and
			// finish.
			if (tick >= this.duration)
			{
				if (!isMissing(1))
				{
					caster.actionLocked = false;
				}
				finish();
				return;
			}
			break;
		case 18:
			for (int i = 0; i < particles.size(); i++)
			{
				// Trail particles here are never updated; they only age in place. They are removed
				// once age/2 reaches TrailSprites.frameCount, giving two ticks per sprite frame.
				Particle particle = (Particle)particles.get(i);
				particle.age++;
				if (particle.age / 2 >= TrailSprites.frameCount)
				{
					particles.remove(particle);
					i--;
				}
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Bullet bullet;
				(bullet = (Bullet)effects.get(i)).update();
				// A bullet leaves a trail particle only on even ticks.
				if (tick % 2 == 0)
				{
					Particle particle;
					(particle = new Particle()).x = bullet.x;
					particle.y = bullet.y;
					particles.add(particle);
				}
				if (bullet.step == bullet.steps)
				{
					GameScreen.spawnEffect((short) 18, 0, bullet.x, bullet.y, flip, effectOwner);
					effects.remove(bullet);
					i--;
				}
			}
			// At tick 8 a single bullet is fired from the origin toward the stored
			// targetX/targetY, which this case never refreshes.
			if (tick == 8)
			{
				Bullet bullet = new Bullet();
				Bullet shot = launchBullet(this.targetX - originX, targetY - this.originY, bullet, originX, this.originY, this.targetX, targetY);
				effects.add(shot);
			}
			if ((tick >= this.duration) && (effects.size() == 0) && (particles.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 19:
			updateSkill19();
			return;
		case 20:
			// At tick 16 every resolved victim is struck at once. The screen shakes by 10 and a
			// present caster is moved 4 px down.
			if (tick == 16)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						GameScreen.spawnEffect((short) 63, 0, victim.x, victim.y, flip, effectOwner);
						GameScreen.spawnEffect((short) 59, 0, victim.x, victim.y, flip, effectOwner);
						hitTarget(1, victim);
					}
				}
				Config.screenShake = 10;
				if (!isMissing(1))
				{
					caster.y += 4;
				}
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 21:
		case 33:
		case 176:
			phaseAttackA();
			return;
		case 22:
		case 98:
			updateSkill22();
			return;
		case 23:
			if (tick >= this.duration)
			{
				// finish() does not leave this call, so the hits below still land in the same
				// frame after it.
				finish();
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						GameScreen.spawnEffect((short) 4, 0, victim.x + MathUtil.randomSigned(15), victim.y - MathUtil.randomRange(0, victim.height / 4 * 3) - 10, flip, effectOwner);
						hitTarget(1, victim);
					}
				}
				return;
			}
			break;
		case 24:
		case 80:
			// Flashes on ticks 2, 7 and 12. Only id 24, not 80, also spawns effect 4 on the
			// target.
			if (tick == 7 || tick == 2 || tick == 12)
			{
				if (!isMissing(1))
				{
					caster.hitFlash = true;
				}
				GameScreen.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
				if (skillId == 24 && !isMissing(2))
				{
					GameScreen.spawnEffect((short) 4, 0, target.x + MathUtil.randomSigned(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3) - 10, flip, effectOwner);
				}
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 25:
			if (tick == 9 && !isMissing(2))
			{
				// At tick 9 the caster moves to 48 px on the far side of the target, opposite its
				// facing, and level with it.
				caster.x = target.x - facing * 48;
				caster.y = target.y;
			}
			if (tick == 12 && !isMissing(1))
			{
				caster.actionLocked = false;
			}
			// At tick 15 the impact effects are drawn only when the target is present, but
			// hitTarget is called either way.
			if (tick == 15)
			{
				if (!isMissing(2))
				{
					setRandomDelay(10, 5, 10, true);
					GameScreen.spawnEffect((short) 63, 0, target.x, target.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 63, 0, target.x - 10, target.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 63, 0, target.x + 10, target.y, flip, effectOwner);
					GameScreen.spawnEffect((short) 98, 0, target.x, target.y + 5, flip, effectOwner);
					GameScreen.spawnEffect((short) 59, 0, target.x, target.y + 5, flip, effectOwner);
					GameScreen.spawnEffect((short) 110, 0, target.x, target.y + 5, flip, effectOwner);
					GameScreen.spawnEffect((short) 108, 5, target.x, target.y - target.height / 2, flip, effectOwner);
				}
				hitTarget(2, target);
			}
			if (tick >= this.duration)
			{
				if (!isMissing(1))
				{
					caster.actionLocked = false;
				}
				finish();
				return;
			}
			break;
		case 26:
			// A puff is added every even tick, and stops three ticks before duration.
			if (tick % 2 == 0 && tick <= this.duration - 3)
			{
				Particle particle;
				(particle = new Particle(originX + MathUtil.randomSigned(10), this.originY + 10 + MathUtil.randomSigned(10))).vx = MathUtil.randomSigned(3);
				particle.vy = -MathUtil.randomRange(3, 5);
				particle.life = MathUtil.randomRange(10, 14);
				effects.add(particle);
			}
			// finish() here has no return, so the particle update and the tick 13 and 15 checks
			// below still run this frame.
			if (tick >= this.duration && effects.size() == 0)
			{
				finish();
			}
			for (int i = 0; i < effects.size(); i++)
			{
				Particle particle;
				(particle = (Particle)effects.get(i)).update();
				if (particle.age >= particle.life)
				{
					effects.remove(particle);
					i--;
				}
			}
			if (tick == 13 && !isMissing(1))
			{
				GameScreen.spawnEffect((short) 54, 1, caster.x, caster.y - caster.height / 2, flip, effectOwner);
			}
			if (tick == 15)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						GameScreen.spawnEffect((short) 63, 0, target.x, target.y, flip, effectOwner);
						GameScreen.spawnEffect((short) 99, 0, victim.x, victim.y, flip, effectOwner);
						GameScreen.spawnEffect((short) 59, 0, victim.x, victim.y, flip, effectOwner);
						hitTarget(1, victim);
					}
				}
				// Returning at tick 15 skips the break; the effect is the same because this is the
				// last step of the case.
				return;
			}
			break;
		case 27:
			if (tick >= this.duration)
			{
				if (!isMissing(2))
				{
					hitTarget(0, target);
					GameScreen.spawnEffect((short) 36, 0, target.x, target.y - target.height / 2, flip, effectOwner);
				}
				finish();
				return;
			}
			break;
		case 28:
			if (tick >= this.duration)
			{
				if (!isMissing(2))
				{
					hitTarget(0, target);
					// burstCount is passed as the variant of effect 102, drawn from the stored
					// target point to the target's anchor.
					GameScreen.spawnEffectBetween((short) 102, burstCount, this.targetX, targetY, target.anchorX, target.anchorY, flip, null);
				}
				finish();
				return;
			}
			break;
		case 29:
			updateLeap();
			return;
		case 30:
			if (tick >= this.duration)
			{
				GameScreen.spawnEffect((short) 3, 0, originX, this.originY, flip, effectOwner);
				finish();
				return;
			}
			break;
		case 31:
		case 55:
		case 56:
			updateBarrage2();
			return;
		case 32:
			runSweep();
			return;
		case 34:
			updateSkill34();
			return;
		case 35:
			updateSkill35();
			return;
		case 36:
			if (tick >= this.duration)
			{
				hitTarget(1, target);
				finish();
				return;
			}
			break;
		case 39:
			updateSkill39();
			return;
		case 40:
			if (tick == 5 && !isMissing(2))
			{
				GameScreen.spawnEffect((short) 57, 0, target.x, target.y - target.height / 2, flip, effectOwner);
				hitTarget(1, target);
			}
			if (tick == 8)
			{
				// aimOffset is cleared three ticks after the tick 5 hit.
				aimOffset = 0;
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 41:
			updateSkill41();
			return;
		case 42:
			updateDrop();
			return;
		case 43:
			updateLunge();
			return;
		case 45:
			dropBombs();
			return;
		case 46:
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 47:
		case 48:
			updateWindup();
			return;
		case 49:
		case 50:
			updateShots();
			return;
		case 52:
			updateRetreat();
			return;
		case 54:
			homingAttack();
			return;
		case 57:
			updateSkill57();
			return;
		case 58:
			updateSkill58();
			return;
		case 59:
		case 60:
		case 62:
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 61:
			if (tick >= this.duration)
			{
				GameScreen.spawnEffect((short) 60, 2, this.targetX, targetY, flip, effectOwner);
				finish();
				return;
			}
			break;
		case 63:
			updateGuardBurst();
			return;
		case 64:
		case 66:
			updateSkill64();
			return;
		case 65:
			if (tick >= this.duration)
			{
				setRandomDelay(3, 5, 10, false);
				GameScreen.spawnEffect((short) 35, 0, this.targetX, targetY, flip, effectOwner);
				GameScreen.spawnEffect((short) 21, 0, this.targetX, targetY, flip, effectOwner);
				GameScreen.spawnEffect((short) 107, 0, this.targetX, targetY, flip, effectOwner);
				hitTarget(2, target);
				finish();
				return;
			}
			break;
		case 67:
		case 68:
		case 69:
			runFirstSequence();
			return;
		case 70:
			// At tick 4 the origin shifts 20 px forward and 10 px up, a bullet is aimed at the
			// target point, and duration grows by 4. That moves the end tick later.
			if (tick == 4)
			{
				originX += facing * 20;
				this.originY -= 10;
				aimBullet(this.targetX - originX, targetY - this.originY, null);
				this.duration += 4;
			}
			if (tick >= this.duration)
			{
				GameScreen.spawnEffect((short) 4, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
				finish();
				return;
			}
			break;
		case 71:
		case 72:
		case 75:
		case 92:
		case 145:
		case 146:
		case 147:
		case 148:
			if (tick >= this.duration)
			{
				if (!isMissing(1))
				{
					caster.hitFlash = true;
				}
				GameScreen.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
				finish();
				return;
			}
			break;
		case 73:
		case 78:
			// Flashes on ticks 0 and 5, with a jittered effect 1 at the target point each time.
			if (tick == 5 || tick == 0)
			{
				if (!isMissing(1))
				{
					caster.hitFlash = true;
				}
				GameScreen.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 74:
			if (tick == 3 && !isMissing(1))
			{
				// The offset is -20 when flip is 0 and +20 otherwise, so effect 72 appears in
				// front of the caster at half its height.
				int spawnOffset = 20;
				if (flip == 0)
				{
					spawnOffset = -20;
				}
				GameScreen.spawnEffect((short) 72, 2, originX + spawnOffset, caster.y - caster.height / 2, flip, effectOwner);
			}
			if (tick >= this.duration)
			{
				if (!isMissing(1))
				{
					caster.hitFlash = true;
				}
				GameScreen.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
				finish();
				return;
			}
			break;
		case 76:
			if (tick >= this.duration)
			{
				GameScreen.spawnEffect((short) 8, 0, this.targetX, targetY, flip, effectOwner);
				finish();
				return;
			}
			break;
		case 77:
			runTargetSweep();
			return;
		case 79:
			if (tick == 6 || tick == 0)
			{
				if (!isMissing(1))
				{
					caster.hitFlash = true;
				}
				GameScreen.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 81:
		case 143:
		case 149:
			runDashBack();
			return;
		case 82:
		case 144:
			updateSkill82();
			return;
		case 83:
			updateSkill83();
			return;
		case 84:
			updateSkill84();
			return;
		case 85:
			phaseVolley();
			return;
		case 86:
			phaseShotB();
			return;
		case 87:
			phaseDashA();
			return;
		case 88:
			phaseBurstA();
			return;
		case 89:
			updateSkill89();
			return;
		case 90:
		case 91:
			// Strictly greater than duration, so this ends one tick later than the >= checks.
			if (tick > this.duration)
			{
				GameScreen.spawnEffect((short) 3, 0, this.targetX, targetY, flip, effectOwner);
				finish();
				return;
			}
			break;
		case 93:
			runScatterAttack();
			return;
		case 94:
			updateSkill94();
			return;
		case 95:
			updateSkill95();
			return;
		case 96:
			updateSkill96();
			return;
		case 97:
			updateSkill97();
			return;
		case 99:
			if (tick == 2 || tick == 8)
			{
				GameScreen.spawnEffect((short) 3, 0, this.targetX, targetY, flip, effectOwner);
			}
			// Effect 3 is spawned at ticks 2 and 8, and the single hit lands one tick after
			// duration.
			if (tick > this.duration)
			{
				hitTarget(0, target);
				finish();
				return;
			}
			break;
		case 100:
			runVolleyAttack();
			return;
		case 101:
			updateSkill101();
			return;
		case 102:
			updateSkill102();
			return;
		case 103:
			updateSkill103();
			return;
		case 104:
			updateHover();
			return;
		case 105:
		case 107:
			if (tick >= this.duration)
			{
				setRandomDelay(3, 5, 10, false);
				GameScreen.spawnEffect((short) 35, 0, originX, this.originY, flip, effectOwner);
				hitTarget(1, target);
				finish();
				return;
			}
			break;
		case 106:
			updateDiveTwo();
			return;
		case 108:
			updateDive2();
			return;
		case 109:
			updateSkill109();
			return;
		case 110:
			updateSkill110();
			return;
		case 111:
			updateSkill111();
			return;
		case 112:
			updateSkill112();
			return;
		case 113:
		case 150:
		case 151:
		case 152:
		case 153:
			updateSkill113();
			return;
		case 114:
			updateSkill114();
			return;
		case 115:
			updateSkill115();
			return;
		case 116:
			updateBurst();
			return;
		case 117:
			updateSkill117();
			return;
		case 118:
			updateSkill118();
			return;
		case 119:
			updateSkill119();
			return;
		case 120:
			updateSkill120();
			return;
		case 121:
			updateSkill121();
			return;
		case 122:
			updateSkill122();
			return;
		case 123:
			updateSkill123();
			return;
		case 124:
			runThirdSequence();
			return;
		case 125:
			updateSkill125();
			return;
		case 126:
			updateSkill126();
			return;
		case 127:
			updateCharge3();
			return;
		case 128:
			if (tick == 0 || tick == 8)
			{
				GameScreen.spawnEffect((short) 8, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 129:
		case 130:
			if (tick == 0 || tick == 8 || tick == 14)
			{
				GameScreen.spawnEffect((short) 8, 0, this.targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), flip, effectOwner);
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 131:
		case 132:
			updateBlasts();
			return;
		case 133:
			updateDrops();
			return;
		case 134:
		case 135:
			updateVolley2();
			return;
		case 136:
			updateAim();
			return;
		case 137:
		case 138:
			updateRetreat2Alt();
			return;
		case 139:
			updateDodgeWindow();
			return;
		case 140:
			updateSkill140();
			return;
		case 141:
			updateSkill141();
			return;
		case 142:
			updateSkill142();
			return;
		case 154:
			updateSkill154();
			return;
		case 155:
			updateSkill155();
			return;
		case 156:
			updateSkill156();
			return;
		case 157:
			runHomingShots();
			return;
		case 158:
		case 177:
			runFourthSequence();
			return;
		case 159:
			updateSkill159();
			return;
		case 160:
			updateSkill160();
			return;
		case 161:
			runDiveAttack();
			return;
		case 162:
			updateShock();
			return;
		case 164:
			for (int i = 0; i < effects.size(); i++)
			{
				Particle particle;
				(particle = (Particle)effects.get(i)).update();
				// mode serves as an animation frame here. It wraps at BodySprites.frameCount for
				// style 0 and at TrailSprites.frameCount otherwise.
				particle.mode++;
				if (particle.style == 0)
				{
					if (particle.mode >= BodySprites.frameCount)
					{
						particle.mode = 0;
					}
				}
				else if (particle.mode >= TrailSprites.frameCount)
				{
					particle.mode = 0;
				}
				// An expiring projectile hits the target on a coin flip (random(2) == 1), so only
				// about half of them deal damage.
				if (particle.age >= particle.life)
				{
					if (MathUtil.random(2) == 1)
					{
						hitTarget(0, target);
					}
					effects.remove(particle);
					i--;
				}
			}
			// A projectile is fired every third tick until five ticks before duration. Style 0 is
			// chosen when random(3) == 0, so about one in three uses body sprites.
			if (tick <= this.duration - 5 && tick % 3 == 0)
			{
				Particle particle;
				(particle = new Particle()).x = originX + facing * 15;
				particle.y = this.originY;
				particle.vx = facing * (5 + MathUtil.random(2));
				particle.vy = MathUtil.randomSigned(2);
				particle.life = 6 + MathUtil.random(3);
				particle.style = MathUtil.random(3) == 0 ? 0 : 1;
				effects.add(particle);
				if (MathUtil.random(2) == 0 && !isMissing(2))
				{
					GameScreen.spawnEffect((short) 108, 1, target.x, target.y - target.height / 2, flip, effectOwner);
				}
			}
			if ((tick >= this.duration) && (effects.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 167:
			updateSkill167();
			return;
		case 168:
			// The duration check comes first here, so no hit happens on the final tick.
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			// A hit lands every fourth tick. The return after the effect skips only the break and
			// changes nothing.
			if (tick % 4 == 0)
			{
				hitTarget(1, target);
				if (!isMissing(2))
				{
					GameScreen.spawnEffect((short) 1, 0, target.x + MathUtil.randomSigned(10), target.y - target.height / 2 + MathUtil.randomSigned(10), flip, effectOwner);
					return;
				}
			}
			break;
		case 169:
			updateSkill169();
			return;
		case 170:
			updateSkill170();
			return;
		case 171:
			spawnSpiralShots();
			return;
		case 172:
			// From tick 11, every third tick strikes the next hitList entry with effect 113. Null
			// entries and actors that cannot be resolved still use up their slot.
			if (tick > 10 && tick % 3 == 0)
			{
				if (spawnIndex < hitList.size())
				{
					SpawnEntry entry = (SpawnEntry)hitList.get(spawnIndex);
					spawnIndex++;
					Actor victim;
					if (entry != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						GameScreen.spawnEffect((short) 113, 0, victim.x, victim.y, flip, effectOwner);
						hitTarget(2, victim);
					}
				}
				else if (MathUtil.random(2) == 0)
				{
					// Once hitList is used up, a coin flip adds a decorative effect 113 within the
					// randomSigned(160)/(80) spread around the target.
					GameScreen.spawnEffect((short) 113, 0, target.x + MathUtil.randomSigned(160), target.y + MathUtil.randomSigned(80), flip, effectOwner);
				}
				setRandomDelay(3, 5, 10, false);
			}
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		case 173:
			for (int i = 0; i < effects.size(); i++)
			{
				Bullet bullet;
				(bullet = (Bullet)effects.get(i)).update();
				// The hit fires on the arrival frame only. The bullet stays in the list six more
				// steps before it is removed, which keeps the skill from finishing early.
				if (bullet.step == bullet.steps)
				{
					GameScreen.spawnEffect((short) 1, 0, bullet.x + MathUtil.randomSigned(10), bullet.y + MathUtil.randomSigned(10), flip, effectOwner);
					hitTarget(1, bullet.target);
				}
				if (bullet.step >= bullet.steps + 6)
				{
					effects.remove(bullet);
					i--;
				}
			}
			// At tick 2 one bullet is aimed from the origin at each victim's mid-height, and the
			// victim is stored in bullet.target for the hit on arrival.
			if (tick == 2)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						Bullet bullet;
						(bullet = new Bullet()).x = originX;
						bullet.y = this.originY;
						Bullet shot;
						(shot = aimBullet(victim.x - bullet.x, victim.y - victim.height / 2 - bullet.y, bullet)).target = victim;
						effects.add(shot);
					}
				}
			}
			if ((tick >= this.duration) && (effects.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 174:
			if (!isMissing(1))
			{
				// The caster is pushed forward at speed*facing from tick 4 through tick 10.
				// Velocity is zero on every other tick.
				if (tick >= 4 && tick <= 10)
				{
					caster.velocityX = speed * facing;
				}
				else
				{
					caster.velocityX = 0;
				}
			}
			if (tick >= this.duration)
			{
				if (!isMissing(2))
				{
					GameScreen.spawnEffect((short) 10, 0, target.x, target.y - target.altitude - target.height / 2, flip, effectOwner);
				}
				finish();
				return;
			}
			break;
		case 175:
			for (int i = 0; i < effects.size(); i++)
			{
				Particle particle;
				(particle = (Particle)effects.get(i)).update();
				// mode is a three-frame grow, hold and shrink. With life 34, ages 0 to 3 give 0,
				// 0, 1, 1; ages 4 to 32 give 2; age 33 gives 1; and age 34 gives 0 in the same
				// frame the particle is removed.
				if (particle.age < 4)
				{
					particle.mode = (particle.age / 2);
				}
				else if ((particle.age >= 4) && (particle.age <= particle.life - 2))
				{
					particle.mode = 2;
				}
				else
				{
					particle.mode = (particle.life - particle.age);
				}
				if (particle.age >= particle.life)
				{
					// Removal here is by index; the other cases remove by object.
					effects.removeAt(i);
					i--;
				}
			}
			if (tick == 2)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					SpawnEntry entry;
					Actor victim;
					if ((entry = (SpawnEntry)hitList.get(i)) != null && (victim = Actor.lookup((int) entry.actorId, entry.actorKind)) != null)
					{
						Particle particle;
						(particle = new Particle()).x = victim.x;
						particle.y = victim.y + 4;
						particle.life = (30 + MathUtil.random(12));
						GameScreen.spawnEffect((short) 10, 0, victim.x, victim.y - victim.altitude - victim.height / 2, flip, effectOwner);
						effects.add(particle);
					}
				}
				// Four decoy marks are scattered within the randomSigned(160) and randomSigned(80)
				// spread around the target, beside the one under each real victim.
				if (target != null)
				{
					for (int i = 0; i < 4; i++)
					{
						Particle particle;
						(particle = new Particle()).x = (target.x + MathUtil.randomSigned(160));
						particle.y = (target.y + 4 + MathUtil.randomSigned(80));
						particle.life = (30 + MathUtil.random(12));
						effects.add(particle);
					}
				}
			}
			if ((tick >= this.duration) && (effects.size() == 0))
			{
				finish();
				return;
			}
			break;
		case 178:
			// aimOffset is set once at tick 10, and only when the target is present. Otherwise it
			// keeps its earlier value.
			if (tick == 10 && !isMissing(2))
			{
				aimOffset = facing * speed;
			}
			if (tick == 15)
			{
				// Four beams start on rows 10 px apart, each stepped 10 px further forward, and
				// all end at originX + aimOffset * 20.
				GameScreen.spawnEffectBetween((short) 62, 0, originX, this.originY - 30, originX + aimOffset * 20, this.originY - 30, flip, effectOwner);
				GameScreen.spawnEffectBetween((short) 62, 0, originX + 10 * facing, this.originY - 20, originX + aimOffset * 20, this.originY - 20, flip, effectOwner);
				GameScreen.spawnEffectBetween((short) 62, 0, originX + 20 * facing, this.originY - 10, originX + aimOffset * 20, this.originY - 10, flip, effectOwner);
				GameScreen.spawnEffectBetween((short) 62, 0, originX + 30 * facing, this.originY, originX + aimOffset * 20, this.originY, flip, effectOwner);
			}
			// beamStage by tick: -1 before 10, 0 for 10 to 13, 1 for 14 to 29, and 2 for 30 to 34.
			// After that it keeps its last value.
			if (tick < 10)
			{
				beamStage = -1;
			}
			else if (tick < 14)
			{
				beamStage = 0;
			}
			else if (tick < 30)
			{
				beamStage = 1;
			}
			else if (tick < 35)
			{
				beamStage = 2;
			}
			// finish() without return falls through to the break; nothing else follows in this
			// case.
			if (tick >= this.duration)
			{
				finish();
			}
			break;
		case 10001:
			updateParticles();
			return;
		case 10002:
			updateTimers();
			return;
		case 10003:
		case 10017:
		case 10020:
		case 10021:
		case 10022:
		case 10026:
			// These ids end on elapsed clock time since startTime instead of on the tick count.
			if (clock.time - startTime >= timeLimit)
			{
				finish();
				return;
			}
			break;
		case 10004:
			updateTargetLock();
			return;
		case 10005:
			updateCamera();
			return;
		case 10006:
			updateMissiles();
			return;
		case 10007:
			updateBursts();
			return;
		case 10008:
			updateFinale();
			return;
		case 10009:
			updateTimer();
			return;
		case 10010:
		case 10013:
			updateOrbs();
			return;
		case 10011:
		case 10024:
			updateSeeking();
			return;
		case 10012:
			updateSpiralAlt();
			return;
		case 10015:
			updateBounceAlt();
			return;
		case 10018:
			updateAim2();
			return;
		case 10019:
			// A present caster is pushed at 15*facing each tick, and its velocity is zeroed on
			// completion so it does not keep sliding.
			if (!isMissing(1))
			{
				caster.velocityX = facing * 15;
			}
			if (tick >= this.duration)
			{
				if (!isMissing(1))
				{
					caster.velocityX = 0;
				}
				finish();
				return;
			}
			break;
		case 10023:
			updateShockAlt();
			return;
		case 10025:
			if (tick >= this.duration)
			{
				GameScreen.spawnEffect((short) 57, 0, this.targetX, targetY, flip, effectOwner);
				finish();
				return;
			}
			break;
		case 10027:
			if (tick >= this.duration)
			{
				finish();
				return;
			}
			break;
		// Unlisted ids do nothing here beyond the base update and the caster check at the top.
		default:
			break;
		}
	}
}
