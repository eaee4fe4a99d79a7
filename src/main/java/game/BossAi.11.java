/*
 * Runs the boss attack routines, one private method per attack, each called with the shared tick
 * counter from BaseScene as its clock. Each routine checks exact tick values to move the main
 * actor, hide or show it, spawn effects through GameScreen and deal hits through hitActor, and it
 * calls finish once its end condition holds. The effects and particles lists carry the live
 * Particle or Bullet objects of the running routine, which the routine advances each call and
 * drops when they expire. Source and target coordinates (mtx, mty, tX, tY, aX, aY) are shared
 * fields that several routines overwrite while they run. Many moves and spawns are skipped while
 * checkPlayers returns true.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

// Boss attack routines, each driven by the tick counter of the running attack.
public final class BossAi extends BaseScene {
	/**
	 * Cursor into spawns for runSequentialShots, incremented once per hit attempt; it is only ever
	 * incremented in this class.
	 */
	private int spawnIndex;
	private int offset;
	/**
	 * Single actor struck by the flip, dash, teleport, strike, bounce, roam and dive aim steps;
	 * spawn-based steps look their actors up through Actor.find instead.
	 */
	private Actor target;
	/**
	 * Shared live list: the flip and roam routines store Particle entries and the shot routines
	 * store Bullet entries, and each routine casts what it reads to its own type, so entries must
	 * match the routine that is running.
	 */
	private EntityList effects;
	/**
	 * Shards released when the runDiveAttack bullet lands, updated and removed separately from
	 * effects.
	 */
	private EntityList particles;
	private int stateValue;

	/**
	 * Flip timeline: hidden for ticks 12 to 20, knock-back and effect at 12, jump to the far side
	 * at 16, fast dash for ticks 21 to 26, stop from 27 on and the hit at 29.
	 */
	private void runFlipAttack() {
		// Runs until tick reaches duration; a true checkPlayers(1) sends control straight to the
		// else branch, which ends the attack.
		if (this.tick < this.duration && !this.checkPlayers(1)) {
			if (this.tick >= 12 && this.tick <= 20) {
				this.main.hidden = true;
				// When the boss actor is the hero, Player.ready stays false while it is hidden and
				// is set back to true once the dash stops at tick 27.
				if (this.main == GameScreen.hero) {
					Player.ready = false;
				}
			}
			else {
				this.main.hidden = false;
			}
			// jump over to the other side and turn around
			if (this.tick == 16) {
				// Moves 220 units toward the facing side, then reverses dir between 0 and 2; with
				// dir 0 and x 500, x becomes 280 and dir becomes 2.
				int jump = 220;
				if (this.dir == 0) jump = -220;
				this.main.x += jump;
				// mtx follows the jump so later spawns use the new position.
				this.mtx = this.main.x;
				this.dir = (byte)(this.dir == 0 ? 2 : 0);
				this.main.facing = this.dir;
			}
			if (this.tick == 12) {
				BaseScene.knockBack(-10, this.target);
				int offsetX = 20;
				if (this.dir == 0) offsetX = -20;
				GameScreen.spawnEffect((short)0, 0, this.main.x + offsetX, this.main.y - this.main.height / 2 + 2, this.dir, this.owner);
			}
			if (this.tick == 29) {
				this.setRandomDelay(5, 5, 10, true);
				this.hitActor(2, this.target);
				int offsetX = 20;
				if (this.dir == 0) offsetX = -20;
				if (!this.checkPlayers(2)) {
					GameScreen.spawnEffect((short)8, 0, this.target.x, this.target.y - this.target.height / 2, this.dir, this.owner);
				}
				GameScreen.spawnEffect((short)0, 0, this.main.x + offsetX, this.main.y - this.main.height / 2 + 2, this.dir, this.owner);
			}
			if (this.tick > 20) {
				if (this.tick < 27) {
					if (this.dir == 0) {
						// Unary minus binds before the shift, so this is the speed times four,
						// negated: speed 3 gives -12.
						this.main.velocityX = -this.main.speed << 2;
					}
					else {
						this.main.velocityX = this.main.speed << 2;
					}
					// Trails are dropped on even ticks only, except with attapze 35, which drops
					// one on every dash tick.
					if (this.tick % 2 == 0 || this.attapze == 35) {
						// Half a velocity step behind the actor: x 300 with velocity -12 puts the
						// trail at 306.
						Particle trail = new Particle(this.main.x - this.main.velocityX / 2, this.main.y);
						this.effects.add(trail);
					}
				}
				else {
					if (this.main == GameScreen.hero) {
						Player.ready = true;
					}
					this.main.velocityX = 0;
				}
				
				// Trails age one step per call after tick 20 and leave at age 6 (6 / 2 = 3);
				// decrementing i keeps the entry that shifts into slot i from being skipped.
				for (int i = 0; i < this.effects.size(); ++i) {
					Particle trail;
					++(trail = (Particle)this.effects.get(i)).age;
					if (trail.age / 2 >= 3) {
						this.effects.remove(trail);
						--i;
					}
				}
			}
		}
		else {
			// This branch does not reset hidden or Player.ready, so an attack cut short inside the
			// hidden window leaves them as they were.
			this.finish();
			if (this.main == GameScreen.hero) {
				GameScreen.refreshHero(true);
			}
		}
	}
	
	/**
	 * Same flip pattern on a shorter timeline: hidden for 4 to 11, knock-back at 3, jump at 7,
	 * dash for 12 to 17 and the hit at 20, plus effect 108 on the target and effect 109 under the
	 * boss each dash tick.
	 */
	private void runFlipAttackWide() {
		if (this.tick < this.duration && !this.checkPlayers(1)) {
			if (this.tick >= 4 && this.tick <= 11) {
				this.main.hidden = true;
				if (this.main == GameScreen.hero) {
					Player.ready = false;
				}
			}
			else {
				this.main.hidden = false;
			}
			// jump over to the other side and turn around
			if (this.tick == 7) {
				int jump = 220;
				if (this.dir == 0) jump = -220;
				this.main.x += jump;
				this.mtx = this.main.x;
				this.dir = (byte)(this.dir == 0 ? 2 : 0);
				this.main.facing = this.dir;
			}
			if (this.tick == 3) {
				BaseScene.knockBack(-10, this.target);
				int offsetX = 20;
				if (this.dir == 0) offsetX = -20;
				GameScreen.spawnEffect((short)0, 0, this.main.x + offsetX, this.main.y - this.main.height / 2 + 2, this.dir, this.owner);
			}
			if (this.tick == 20) {
				this.setRandomDelay(5, 5, 10, true);
				this.hitActor(2, this.target);
				int offsetX = 20;
				if (this.dir == 0) offsetX = -20;
				if (!this.checkPlayers(2)) {
					GameScreen.spawnEffect((short)8, 0, this.target.x, this.target.y - this.target.height / 2, this.dir, this.owner);
					// Extra impact only in this variant, and only while checkPlayers(2) is false.
					GameScreen.spawnEffect((short)108, 5, this.target.x, this.target.y - this.target.height / 2, this.dir, this.owner);
				}
				GameScreen.spawnEffect((short)0, 0, this.main.x + offsetX, this.main.y - this.main.height / 2 + 2, this.dir, this.owner);
			}
			if (this.tick > 11) {
				if (this.tick < 18) {
					if (this.dir == 0) {
						this.main.velocityX = -this.main.speed << 2;
					}
					else {
						this.main.velocityX = this.main.speed << 2;
					}
					if (this.tick % 2 == 0 || this.attapze == 35) {
						Particle trail = new Particle(this.main.x - this.main.velocityX / 2, this.main.y);
						this.effects.add(trail);
					}
					// Drawn 5 units below main's y on every dash tick, unlike the trail, which may
					// skip odd ticks.
					if (!this.checkPlayers(1)) {
						GameScreen.spawnEffect((short)109, 0, this.main.x, this.main.y + 5, this.dir, this.owner);
					}
				}
				else {
					if (this.main == GameScreen.hero) {
						Player.ready = true;
					}
					this.main.velocityX = 0;
				}
				
				for (int i = 0; i < this.effects.size(); ++i) {
					Particle trail;
					++(trail = (Particle)this.effects.get(i)).age;
					if (trail.age / 2 >= 3) {
						this.effects.remove(trail);
						--i;
					}
				}
			}
		}
		else {
			this.finish();
			if (this.main == GameScreen.hero) {
				GameScreen.refreshHero(true);
			}
		}
	}

	/**
	 * Lunges at velocity dis for ticks 0 and 1, pulls back at -dis for ticks 2 to 4, then stops;
	 * the impact comes at tick == duration.
	 */
	private void runDashAttack() {
		if (!this.checkPlayers(1)) {
			if (this.tick < 2) {
				this.main.velocityX = this.dis;
			}
			else if (this.tick < 5) {
				this.main.velocityX = -this.dis;
			}
			else {
				this.main.velocityX = 0;
			}
		}

		if (this.tick == this.duration) {
			if (!this.checkPlayers(1)) {
				this.main.velocityX = 0;
			}
			// Only attapze 144 damages the target; any other value shows a wider-spread effect
			// with no hit.
			if (this.attapze == 144) {
				GameScreen.spawnEffect((short)11, 0, this.tX + MathUtil.spread(5), this.tY + MathUtil.spread(10), this.dir, this.owner);
				this.hitActor(0, this.target);
			}
			else {
				GameScreen.spawnEffect((short)1, 0, this.tX + MathUtil.spread(15), this.tY + MathUtil.spread(15), this.dir, this.owner);
			}
			// A duration of 4 or more ends with the impact; a shorter one ends at tick 4 below, so
			// duration 2 shows the impact at tick 2 and finishes two ticks later.
			if (this.duration >= 4) {
				if (!this.checkPlayers(1)) {
					this.main.velocityX = 0;
				}
				this.finish();
			}
		}

		if (this.duration < 4 && this.tick == 4) {
			if (!this.checkPlayers(1)) {
				this.main.velocityX = 0;
			}
			this.finish();
		}
	}
	
	/**
	 * Steps forward at sweepSpeed for ticks 0 and 1, then backs off until tick reaches duration,
	 * where impact and finish come in the same call.
	 */
	private void runDashBack() {
		if (!this.checkPlayers(1)) {
			if (this.tick < 2) {
				this.main.velocityX = this.sweepSpeed;
			}
			else {
				this.main.velocityX = -this.sweepSpeed;
			}
		}
		if (this.tick >= this.duration) {
			if (!this.checkPlayers(1)) {
				this.main.velocityX = 0;
			}
			// attapze 149 and 143 both hit the target, with different effects; any other value
			// shows only effect 1.
			if (this.attapze == 149) {
				GameScreen.spawnEffect((short)8, 0, this.tX + MathUtil.spread(5), this.tY + MathUtil.spread(10), this.dir, this.owner);
				this.hitActor(0, this.target);
			}
			else if (this.attapze == 143) {
				GameScreen.spawnEffect((short)11, 0, this.tX + MathUtil.spread(5), this.tY + MathUtil.spread(10), this.dir, this.owner);
				this.hitActor(0, this.target);
			}
			else {
				GameScreen.spawnEffect((short)1, 0, this.tX + MathUtil.spread(15), this.tY + MathUtil.spread(15), this.dir, this.owner);
			}
			this.finish();
		}
	}
	
	private void runTargetSweep() {
		// Effect 89 sits 15 units ahead of mtx toward the facing side (left for dir 0), and phase
		// is held at 6 from this tick on.
		if (this.tick == 7) {
			int effectX = this.mtx;
			if (this.dir == 0) effectX -= 15;
			else effectX += 15;
			GameScreen.spawnEffect((short)89, 0, effectX, this.mty + 20, this.dir, this.owner);
		}
		if (this.tick >= 7) {
			this.phase = 6;
		}
		if (this.tick >= this.duration) {
			this.setRandomDelay(3, 5, 10, false);
			// Every spawn entry whose actor Actor.find still resolves gets two effects; null
			// entries and missing actors are skipped, and no hit is dealt here.
			for (int i = 0; i < this.spawns.size(); ++i) {
				SpawnEntry entry;
				if ((entry = (SpawnEntry)this.spawns.get(i)) != null) {
					Actor actor;
					if ((actor = Actor.find((int)entry.kind, entry.id)) != null) {
						GameScreen.spawnEffect((short)52, 0, actor.x, actor.y + 10, this.dir, this.owner);
						GameScreen.spawnEffect((short)8, 0, actor.x, actor.y - actor.height / 2, this.dir, this.owner);
					}
				}
			}
			this.finish();
		}
	}
	
	private void runScatterAttack() {
		// One bullet flies from mtx, mty toward a point 30 units above the target's top, and
		// duration grows by 10 so the burst comes at least 10 ticks later.
		if (this.tick == 10 && !this.checkPlayers(3)) {
			int dx = this.tX - this.mtx;
			// Example: tY 200, target height 40, mty 180 gives dy 200 - 40 - 180 - 30 = -50.
			int dy = this.tY - this.target.height - this.mty - 30;
			this.fireBullet(dx, dy, null);
			this.aimAngle = this.angleIndex(MathUtil.angle(dx, dy));
			GameScreen.spawnEffect((short)5, 0, this.mtx, this.mty, this.dir, this.owner);
			this.duration += 10;
		}
		
		if (this.tick >= this.duration) {
			// d picks the variant of effect 48: 0 by default, 1 for attapze 68, 2 for 69, which
			// also adds two bursts 30 units to either side and above.
			int d = 0;
			if (this.attapze == 68) d = 1;
			else if (this.attapze == 69) {
				this.setRandomDelay(5, 5, 10, true);
				d = 2;
				GameScreen.spawnEffect((short)48, 0, this.mtx - 30 + MathUtil.spread(10), this.mty - 30 + MathUtil.spread(10), this.dir, this.owner);
				GameScreen.spawnEffect((short)48, 0, this.mtx + 30 + MathUtil.spread(10), this.mty - 30 + MathUtil.spread(10), this.dir, this.owner);
			}
			GameScreen.spawnEffect((short)48, d, this.mtx, this.mty, this.dir, this.owner);
			for (int i = 0; i < this.spawns.size(); ++i) {
				SpawnEntry entry;
				if ((entry = (SpawnEntry)this.spawns.get(i)) != null) {
					Actor actor;
					if ((actor = Actor.find((int)entry.kind, entry.id)) != null) {
						if (this.attapze == 67) {
							this.hitActor(0, actor);
							GameScreen.spawnEffect((short)1, 0, actor.x, actor.y - actor.height / 2, this.dir, this.owner);
						}
						else if (this.attapze == 68) {
							this.hitActor(1, actor);
							GameScreen.spawnEffect((short)1, 0, actor.x + MathUtil.spread(10), actor.y - actor.height / 2 + MathUtil.spread(10), this.dir, this.owner);
							GameScreen.spawnEffect((short)1, 0, actor.x + MathUtil.spread(10), actor.y - actor.height / 2 + MathUtil.spread(10), this.dir, this.owner);
						}
						else if (this.attapze == 69) {
							// i is the index in spawns, so the strong hit goes only to entry 0's
							// actor; if that entry is null or not found, no actor takes the hit in
							// this variant.
							if (i == 0) {
								this.hitActor(2, actor);
							}
							else {
								GameScreen.spawnEffectTo((short)49, 0, this.mtx, this.mty, actor.centerX, actor.centerY, this.dir, this.owner);
							}
						}
						// Every found actor gets effect 93 whatever attapze is, even values other
						// than 67 to 69, which deal no damage.
						GameScreen.spawnEffect((short)93, 2, actor.x + MathUtil.spread(10), actor.y - actor.height / 2 + MathUtil.spread(10), this.dir, this.owner);
					}
				}
			}
			this.finish();
		}
	}

	/**
	 * Hidden for ticks 3 to 11, placed 20 units beside the target at tick 8 (to its right unless
	 * dir is 2), shown again to strike at 12 and 20, hidden for 26 to 30 and returned to mtx, mty
	 * at tick 30.
	 */
	private void runTeleportAttack() {
		if (this.tick < this.duration && !this.checkPlayers(1)) {
			if (this.tick >= 3 && this.tick <= 11 || this.tick >= 26 && this.tick <= 30) {
				this.main.hidden = true;
			}
			else {
				this.main.hidden = false;
			}
			if (this.tick == 8) {
				int offsetX = 20;
				if (this.dir == 2) offsetX = -20;
				this.main.x = this.tX + offsetX;
				this.main.y = this.tY;
			}
			if (this.tick == 12) {
				GameScreen.spawnEffect((short)1, 0, this.tX + MathUtil.spread(10), this.tY - 5 + MathUtil.spread(10), this.dir, this.owner);
			}
			if (this.tick == 20) {
				GameScreen.spawnEffect((short)1, 0, this.tX + MathUtil.spread(10), this.tY - 5 + MathUtil.spread(10), this.dir, this.owner);
				this.hitActor(0, this.target);
			}
			if (this.tick == 30) {
				this.main.x = this.mtx;
				this.main.y = this.mty;
			}
		}
		else {
			// Leaving unhides main unless checkPlayers(1) is true, so an end inside a hidden
			// window still shows the actor.
			if (!this.checkPlayers(1)) {
				this.main.hidden = false;
			}
			this.finish();
		}
	}
	
	/**
	 * Hits the target at ticks 2 and 6; the hit checks run before the end test, so a duration of 2
	 * still lands the first hit in the same call.
	 */
	private void runStrikeAttack() {
		if (this.tick == 2) {
			GameScreen.spawnEffect((short)1, 0, this.tX + MathUtil.spread(10), this.tY + MathUtil.spread(10), this.dir, this.owner);
			this.hitActor(0, this.target);
		}
		if (this.tick == 6) {
			GameScreen.spawnEffect((short)1, 0, this.tX + MathUtil.spread(10), this.tY + MathUtil.spread(10), this.dir, this.owner);
			this.hitActor(0, this.target);
		}
		if (this.tick >= this.duration) {
			this.finish();
		}
	}
	
	/**
	 * Fires a mode 1 shot at the target at tick 2; when it arrives it hits and launches a mode 2
	 * shot back, and the attack waits for both to clear.
	 */
	private void runBounceShots() {
		if (this.tick == 2) {
			if (!this.checkPlayers(1) && this.main.animator != null) {
				this.main.animator.setMode((byte)1);
			}
			Bullet shot = new Bullet();
			int dx = this.tX - this.mtx;
			int dy = this.tY - this.mty;
			shot.mode = 1;
			this.fireBullet(dx, dy, shot);
			this.effects.add(shot);
		}
		
		// A return shot added in this loop is appended, so it gets its first update in the same
		// call.
		for (int i = 0; i < this.effects.size(); ++i) {
			Bullet shot;
			(shot = (Bullet)this.effects.get(i)).update();
			if (shot.step >= shot.steps) {
				if (shot.mode == 1) {
					Bullet returnShot = new Bullet();
					GameScreen.spawnEffect((short)1, 0, this.tX, this.tY, this.dir, this.owner);
					this.hitActor(1, this.target);
					// swap source and target so the second shot flies back
					int oldX = this.mtx;
					int oldY = this.mty;
					this.mtx = this.tX;
					this.mty = this.tY;
					this.tX = oldX;
					this.tY = oldY;
					int dx = this.tX - this.mtx;
					int dy = this.tY - this.mty;
					returnShot.mode = 2;
					this.fireBullet(dx, dy, returnShot);
					this.effects.add(returnShot);
				}
				
				this.effects.remove(shot);
				--i;
			}
		}
		
		// The list must be empty as well as duration reached, so the return shot lands before
		// finish.
		if (this.tick >= this.duration && this.effects.size() == 0) {
			if (!this.checkPlayers(1) && this.main.animator != null) {
				this.main.animator.setMode((byte)0);
			}
			this.finish();
		}
	}
	
	/**
	 * Timed effect 30 at aX, aY on tick 18, one shot 260 units across toward the facing side on
	 * tick 28, then from tick 30 one spawn hit every even tick in spawns order.
	 */
	private void runSequentialShots() {
		if (this.tick == 18) {
			GameScreen.spawnTimedEffect((short)30, 0, this.aX, this.aY, 300, this.dir, this.owner);
		}
		if (this.tick == 28) {
			this.setRandomDelay(2, 6, 10, false);
			Bullet shot = new Bullet();
			int dx = -260;
			if (this.dir == 2) dx = 260;
			Bullet fired;
			(fired = this.fireBullet(dx, 0, shot)).y = this.aY;
			this.effects.add(fired);
		}
		if (this.tick >= this.duration && this.effects.size() == 0) {
			this.finish();
		}
		
		for (int i = 0; i < this.effects.size(); ++i) {
			Bullet shot;
			(shot = (Bullet)this.effects.get(i)).update();
			if (shot.step >= shot.steps) {
				this.effects.remove(shot);
				--i;
			}
		}
		
		// hit one spawn every other tick
		if (this.tick > 28 && this.tick % 2 == 0 && this.spawnIndex < this.spawns.size()) {
			// spawnIndex also advances for null or missing entries, so with three spawns the hits
			// fall on ticks 30, 32 and 34 and later ticks do nothing.
			SpawnEntry entry = (SpawnEntry)this.spawns.get(this.spawnIndex++);
			if (entry != null) {
				Actor actor;
				if ((actor = Actor.find((int)entry.kind, entry.id)) != null) {
					this.hitActor(1, actor);
					GameScreen.spawnEffect((short)48, 1, actor.x, actor.y - actor.height / 2, this.dir, this.owner);
				}
			}
		}
	}
	
	/**
	 * Shots are updated before new ones are fired, so the tick-2 shots get their first update on
	 * the next call; an arriving shot only draws an effect at its target, with no hitActor call.
	 */
	private void runHomingShots() {
		for (int i = 0; i < this.effects.size(); ++i) {
			Bullet shot;
			(shot = (Bullet)this.effects.get(i)).update();
			if (shot.step >= shot.steps) {
				GameScreen.spawnEffect((short)1, 0, shot.target.x + MathUtil.spread(5), shot.target.y - shot.target.height / 2 + MathUtil.spread(5), this.dir, this.owner);
				this.effects.remove(shot);
				--i;
			}
		}
		
		if (this.tick == 2) {
			for (int i = 0; i < this.spawns.size(); ++i) {
				SpawnEntry entry;
				if ((entry = (SpawnEntry)this.spawns.get(i)) != null) {
					Actor actor;
					if ((actor = Actor.find((int)entry.kind, entry.id)) != null) {
						Bullet shot = new Bullet();
						Bullet fired;
						(fired = this.fireBullet(actor.x - this.mtx, actor.y - actor.height / 2 - this.mty, shot)).target = actor;
						fired.mode = MathUtil.random(2);
						this.effects.add(fired);
					}
				}
			}
		}
		
		if (this.tick >= this.duration && this.effects.size() == 0) {
			this.finish();
		}
	}
	
	private void runSpreadFlash() {
		// Effect 57 appears 45 units ahead at tick 18, then on odd ticks 19 to 27 paired effects
		// 58 and 59 step outward 30 units at a time.
		if (this.tick == 18) {
			int offsetX = -45;
			if (this.dir == 2) offsetX = 45;
			GameScreen.spawnEffect((short)57, 0, this.mtx + offsetX, this.mty + 12, this.dir, this.owner);
		}
		if (this.tick > 18 && this.tick < 28 && this.tick % 2 == 1) {
			// (tick - 18) / 2 + 1 counts the step: tick 19 gives 1 and offset -70, tick 21 gives 2
			// and -100, tick 27 gives 5 and -190; dir 2 mirrors these to positive.
			int offsetX = -40 - ((this.tick - 18) / 2 + 1) * 30;
			if (this.dir == 2) offsetX = 40 + ((this.tick - 18) / 2 + 1) * 30;
			GameScreen.spawnEffect((short)58, 0, this.mtx + offsetX, this.mty + 30, this.dir, this.owner);
			GameScreen.spawnEffect((short)59, 0, this.mtx + offsetX, this.mty + 30, this.dir, this.owner);
			this.setRandomDelay(2, 5, 10, false);
		}
		if (this.tick >= this.duration) {
			this.finish();
		}
	}
	
	private void runDiveAttack() {
		if (this.tick == 2) {
			this.offset += this.aX;
		}
		// The bullet goes to the target's centre; where it lands it bursts into shards that hit
		// each found spawn actor, and finish waits until both lists are empty.
		if (this.tick == 10 && !this.checkPlayers(2)) {
			this.setRandomDelay(3, 5, 10, false);
			Bullet shot = new Bullet();
			Bullet fired = this.fireBullet(this.target.x - this.mtx, this.target.y - this.target.height / 2 - this.mty, shot);
			GameScreen.spawnEffect((short)12, 1, this.mtx, this.mty, this.dir, this.owner);
			this.effects.add(fired);
		}
		
		int i;
		Bullet bullet;
		for (i = 0; i < this.effects.size(); ++i) {
			(bullet = (Bullet)this.effects.get(i)).update();
			if (bullet.step >= bullet.steps) {
				// burst from the landing point
				this.mtx = bullet.x;
				this.mty = bullet.y;
				for (int j = 0; j < this.spawns.size(); ++j) {
					SpawnEntry entry;
					if ((entry = (SpawnEntry)this.spawns.get(j)) != null) {
						Actor actor;
						if ((actor = Actor.find((int)entry.kind, entry.id)) != null) {
							this.delay = 8 + MathUtil.random(5);
							Bullet shard = new Bullet();
							Bullet fired;
							(fired = this.fireBullet(actor.x - this.mtx, actor.y - actor.height / 2 - this.mty, shard)).target = actor;
							this.particles.add(fired);
						}
					}
				}
				
				GameScreen.spawnEffect((short)57, 0, this.mtx, this.mty, this.dir, this.owner);
				// Spare shards go to random offsets and have no target, so they never deal damage.
				if (this.particles.size() < 8) {
					for (int j = 0; j < 8 - this.effects.size(); ++j) {
						this.delay = 8 + MathUtil.random(5);
						Bullet shard = new Bullet();
						Bullet fired = this.fireBullet(MathUtil.spread(120), MathUtil.spread(50), shard);
						this.particles.add(fired);
					}
				}
				
				this.effects.remove(bullet);
				--i;
			}
		}
		
		for (i = 0; i < this.particles.size(); ++i) {
			(bullet = (Bullet)this.particles.get(i)).update();
			// step == steps makes each targeted shard hit once; it stays for 8 more steps before
			// removal.
			if (bullet.step == bullet.steps && bullet.target != null) {
				GameScreen.spawnEffect((short)1, 0, bullet.x + MathUtil.spread(5), bullet.y + MathUtil.spread(5), this.dir, this.owner);
				this.hitActor(0, bullet.target);
			}
			if (bullet.step > bullet.steps + 8) {
				this.particles.remove(bullet);
				--i;
			}
		}
		
		if (this.tick >= this.duration && this.particles.size() == 0 && this.effects.size() == 0) {
			this.finish();
		}
	}
	
	private void runVolleyAttack() {
		// aX switches from offset to position here: mtx 200 with aX 40 becomes mtx 240 and aX 240,
		// and aY keeps mty as the fixed origin.
		if (this.tick == 2) {
			this.mtx += this.aX;
			this.aX = this.mtx;
			this.aY = this.mty;
		}
		if (this.tick == 10) {
			for (int i = 0; i < this.spawns.size(); ++i) {
				SpawnEntry entry;
				if ((entry = (SpawnEntry)this.spawns.get(i)) != null) {
					Actor actor;
					if ((actor = Actor.find((int)entry.kind, entry.id)) != null) {
						// Two shots per found actor, each from an origin moved up to 10 units away
						// from the facing side and vertically by spread(25).
						for (int shotIndex = 0; shotIndex < 2; ++shotIndex) {
							Bullet shot = new Bullet();
							if (this.dir == 0) {
								this.mtx += MathUtil.random(10);
							}
							else {
								this.mtx -= MathUtil.random(10);
							}
							this.mty += MathUtil.spread(25);
							int dx = actor.x - this.mtx;
							int dy = actor.y - actor.height / 2 - this.mty;
							Bullet fired = this.fireBullet(dx, dy, shot);
							fired.mode = this.angleIndex(MathUtil.angle(dx, dy));
							GameScreen.spawnEffect((short)3, 0, this.mtx, this.mty, this.dir, this.owner);
							// only the first shot of each pair deals damage
							if (shotIndex == 0) fired.target = actor;
							this.effects.add(fired);
							// Resetting from aX, aY keeps the jitter from adding up across shots.
							this.mtx = this.aX;
							this.mty = this.aY;
						}
					}
				}
			}
			
			// Filler shots travel 120 plus or minus 30 units toward the facing side with no
			// target, so they only show.
			if (this.effects.size() < 8) {
				for (int i = 0; i < 8 - this.effects.size(); ++i) {
					Bullet shot = new Bullet();
					if (this.dir == 0) {
						this.mtx += MathUtil.random(10);
					}
					else {
						this.mtx -= MathUtil.random(10);
					}
					this.mty += MathUtil.spread(25);
					int dx = 120 + MathUtil.spread(30);
					int offsetY = MathUtil.spread(50);
					if (this.dir == 0) dx = -dx;
					Bullet fired = this.fireBullet(dx, offsetY, shot);
					fired.mode = this.angleIndex(MathUtil.angle(dx, offsetY));
					GameScreen.spawnEffect((short)3, 0, this.mtx, this.mty, this.dir, this.owner);
					this.effects.add(fired);
					this.mtx = this.aX;
					this.mty = this.aY;
				}
			}
		}
		int i;
		Bullet bullet;
		for (i = 0; i < this.effects.size(); ++i) {
			(bullet = (Bullet)this.effects.get(i)).update();
			// Only shots with a target hit, once, at step == steps; each stays 10 more steps
			// before removal.
			if (bullet.step == bullet.steps && bullet.target != null) {
				GameScreen.spawnEffect((short)1, 0, bullet.x + MathUtil.spread(5), bullet.y + MathUtil.spread(5), this.dir, this.owner);
				this.hitActor(0, bullet.target);
			}
			if (bullet.step > bullet.steps + 10) {
				this.effects.remove(bullet);
				--i;
			}
		}
		if (this.tick >= this.duration && this.effects.size() == 0) {
			this.finish();
		}
	}

	/**
	 * Shakes in place for ticks 0 to 8, then until duration strikes the target with volleys while
	 * blinking around it, and at duration shows up at aX, aY.
	 */
	private void runRoamPhase() {
		// && binds before ||: ends once tick has reached duration with no particles left, or at
		// once when checkPlayers(1) is true.
		if (this.tick >= this.duration && this.effects.size() == 0 || this.checkPlayers(1)) {
			if (!this.checkPlayers(1)) {
				this.main.hidden = false;
			}
			this.finish();
		}
		// shake in place before roaming around the target
		if (this.tick <= 8) {
			// Shake offsets are +3 at ticks 0 and 4 and -3 at 2 and 8; ticks between keep the last
			// x.
			if (this.tick == 0 || this.tick == 4) {
				this.main.x = this.mtx + 3;
			}
			if (this.tick == 2 || this.tick == 8) {
				this.main.x = this.mtx - 3;
			}
		}
		else if (this.tick < this.duration) {
			// Tick 10 uses volley type 0, then each tick divisible by 4 (12, 16, ...) uses a
			// random type, each with a hit; tick 8 falls in the shake branch and fires nothing.
			if (this.tick == 10) {
				this.spawnVolley(0, this.tX + MathUtil.spread(30), this.tY - 10 + MathUtil.spread(30), MathUtil.randomRange(2, 5));
				this.hitActor(0, this.target);
			}
			else if (this.tick % 4 == 0) {
				this.spawnVolley(MathUtil.random(4), this.tX + MathUtil.spread(30), this.tY - 10 + MathUtil.spread(30), MathUtil.randomRange(2, 5));
				this.hitActor(0, this.target);
			}
			// A hidden main shows again when random(5) is 0; a visible one hides when random(3) is
			// 0 and jumps to within 30 units of the target.
			if (this.main.hidden) {
				if (MathUtil.random(5) == 0) {
					this.main.hidden = false;
				}
			}
			else if (MathUtil.random(3) == 0) {
				this.main.hidden = true;
				this.main.x = this.tX + MathUtil.spread(30);
				this.main.y = this.tY + MathUtil.spread(30);
			}
			if (MathUtil.random(5) == 0) {
				Particle spark;
				(spark = new Particle()).x = this.tX + MathUtil.spread(30);
				spark.y = this.tY + MathUtil.spread(30);
				spark.type = 4;
				spark.lifetime = 3;
				spark.facing = MathUtil.random(2) == 0 ? 0 : 2;
				this.effects.add(spark);
				this.setRandomDelay(3, 5, 10, false);
			}
		}
		
		// The marker at aX, aY two ticks before duration shows where main comes back at tick ==
		// duration.
		if (this.tick == this.duration - 2) {
			Particle marker;
			(marker = new Particle()).x = this.aX;
			marker.y = this.aY;
			marker.type = 4;
			marker.lifetime = 2;
			marker.facing = this.dir;
			this.effects.add(marker);
		}
		
		if (this.tick == this.duration) {
			this.main.hidden = false;
			this.main.x = this.aX;
			this.main.y = this.aY;
		}
		// Particles leave once age reaches lifetime: 3 for sparks, 2 for the marker.
		for (int i = 0; i < this.effects.size(); ++i) {
			Particle particle;
			(particle = (Particle)this.effects.get(i)).update();
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
				--i;
			}
		}
	}
}
