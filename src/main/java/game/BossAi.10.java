/*
 * Drives a boss's scripted attacks: each private phase method is meant to be called once per
 * frame, reads the inherited frame counter against endFrame, and calls finish() once the routine
 * is over. Several routines end early when checkPlayers(3) is true. Boss-side visuals are gated on
 * checkPlayers(1) being false and target-side hits on checkPlayers(2) being false. The methods
 * share the target actor, the counter used to raise it, and two lists: effects and particles.
 * Horizontal offsets are mirrored by the sign of a local offset chosen from side or boss.facing.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

// Timed attack routines, each stepped once per frame until its end frame is reached.
public final class BossAi extends BaseScene {
	/**
	 * Next position in the inherited spawns list for phaseVolley; it advances by one on each
	 * firing frame until every entry has been used.
	 */
	private int volleyIndex;
	/**
	 * Horizontal scale used by phaseAttackA (shifted left by 3, so times 8) and by phaseVolley's
	 * random aim (times 120).
	 */
	private int facing;
	/**
	 * Actor the routines hit, lift and place the boss next to; every method except phaseVolley
	 * reads its position and height.
	 */
	private Actor target;
	/**
	 * In phaseShotA and phaseShotB this holds launched Bullets that are updated and aged here. In
	 * phaseVolley its entries are read as Particles and dropped after three ticks.
	 */
	private EntityList effects;
	/**
	 * Extra firing points for phaseVolley, added on frames 5, 10 and 15; each volley shot is
	 * repeated from each of them.
	 */
	private EntityList particles;
	// Step applied to the target's lift while it is raised, reduced each frame.
	private int counter;

	/**
	 * Repeats a hit on the target every fifth frame while the target exists and has positive
	 * height, then ends at endFrame. The attackId selects the effects used.
	 */
	private void phaseAttackA() {
		if (target != null && target.height > 0 && frame % 5 == 0) {
			int i = 0;
			// Attack 33 aims with variant 2 instead of 0 and adds a hit effect at the target's
			// mid-height.
			if (attackId == 33) {
				i = 2;
				if (!checkPlayers(2)) {
					GameScreen.spawnEffect((short)8, 0, target.x, target.y
						- target.height / 2, side, layer);
				}
			}

			aim(i, target);
			if (!checkPlayers(1)) {
				int xOffset = 28;
				// The sign of the muzzle offset follows boss.facing here, not side as in the other
				// routines.
				if (boss.facing == 0) {
					xOffset = -28;
				}

				if (attackId == 176) {
					// With facing 1 the muzzle moves a further 8 units left (1 << 3).
					GameScreen.spawnEffect((short)114, 0, boss.x + xOffset
						- (facing << 3), boss.y - boss.lift
						- (boss.height / 3 << 1) + 5, (byte)boss.facing, layer);
					GameScreen.spawnEffect((short)10, 0, target.x,
						target.y - target.lift - target.height / 2, side, layer);
				} else {
					// The y is the boss's foot minus lift minus two thirds of its height plus 10;
					// for height 60 and lift 0 that is boss.y - 30.
					GameScreen.spawnEffect((short)25, i, boss.x + xOffset, boss.y
						- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
					GameScreen.spawnEffect((short)93, 0, boss.x + xOffset, boss.y
						- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
				}
			}
		}

		if (frame >= endFrame) {
			// Attack 176 lands one last hit on the target before finishing.
			if (attackId == 176 && !checkPlayers(1)) {
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
			}

			finish();
		}
	}

	/**
	 * Hits the target four times, drops an area effect at the inherited target point, then lands
	 * one more aimed hit.
	 */
	private void phaseStartB() {
		// This passes on frames 0, 5, 10 and 15, each applying status -6 and a hit effect.
		if (frame < 20 && frame % 5 == 0) {
			int i = 28;
			if (side == 0) {
				i = -28;
			}

			if (!checkPlayers(2)) {
				BaseScene.applyStatus(-6, target);
				// Actors of kind 1 are put in state 3 unless they are already in state 4.
				if (target.kind == 1 && target.state != 4) {
					target.state = 3;
				}

				GameScreen.spawnEffect((short)8, 0, target.x, target.y
					- boss.height / 2, side, layer);
			}

			if (!checkPlayers(1)) {
				GameScreen.spawnEffect((short)25, 2, boss.x + i, boss.y
					- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
			}
		}

		if (frame == 20) {
			int i = -15;
			if (side == 0) {
				i = 15;
			}

			// The effect sits 15 units beside targetX, toward +x when side is 0, and gets the
			// parameter 450; for targetX 100 and side 0 it is placed at 115.
			GameScreen.spawnEffect((short)30, 0, targetX + i, targetY, 450, side, layer);
		}

		if (frame == 32) {
			// The second phase reseeds the random delay and aims with variant 2 before its hit.
			setRandomDelay(5, 5, 10, true);
			aim(2, target);
			int i = 28;
			if (side == 0) {
				i = -28;
			}

			if (!checkPlayers(2)) {
				GameScreen.spawnEffect((short)8, 0, target.x, target.y
					- boss.height / 2, side, layer);
			}

			if (!checkPlayers(1)) {
				GameScreen.spawnEffect((short)25, 2, boss.x + i, boss.y
					- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
				GameScreen.spawnEffect((short)54, 0, boss.x + i, boss.y
					- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
			}
		}

		if (frame >= endFrame) {
			finish();
		}
	}

	/**
	 * Same sequence as phaseStartB compressed into frames 4, 5 and 15: a single status hit, a
	 * shorter area effect (150) and an extra effect 108 on the final hit.
	 */
	private void phaseStartC() {
		if (frame == 4) {
			int i = 28;
			if (side == 0) {
				i = -28;
			}

			if (!checkPlayers(2)) {
				BaseScene.applyStatus(-6, target);
				if (target.kind == 1 && target.state != 4) {
					target.state = 3;
				}

				GameScreen.spawnEffect((short)8, 0, target.x, target.y
					- boss.height / 2, side, layer);
			}

			if (!checkPlayers(1)) {
				GameScreen.spawnEffect((short)25, 2, boss.x + i, boss.y
					- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
			}
		}

		if (frame == 5) {
			int i = -15;
			if (side == 0) {
				i = 15;
			}

			GameScreen.spawnEffect((short)30, 0, targetX + i, targetY, 150, side, layer);
		}

		if (frame == 15) {
			setRandomDelay(5, 5, 10, true);
			aim(2, target);
			int i = 28;
			if (side == 0) {
				i = -28;
			}

			if (!checkPlayers(2)) {
				GameScreen.spawnEffect((short)8, 0, target.x, target.y
					- boss.height / 2, side, layer);
				GameScreen.spawnEffect((short)108, 0, target.x, target.y
					- boss.height / 2, side, layer);
			}

			if (!checkPlayers(1)) {
				GameScreen.spawnEffect((short)25, 2, boss.x + i, boss.y
					- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
				GameScreen.spawnEffect((short)54, 0, boss.x + i, boss.y
					- boss.lift - (boss.height / 3 << 1) + 10, side, layer);
			}
		}

		if (frame >= endFrame) {
			finish();
		}
	}

	/**
	 * Does nothing until endFrame, then fires three muzzle effects at 20, 13 and 5 units ahead,
	 * lands one hit on the target and finishes.
	 */
	private void phaseBurstA() {
		if (frame >= endFrame) {
			if (!checkPlayers(1)) {
				int i = 20;
				if (side == 0) {
					i = -20;
				}

				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10, side, layer);
				i = 13;
				if (side == 0) {
					i = -13;
				}

				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10, side, layer);
				i = 5;
				if (side == 0) {
					i = -5;
				}

				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10, side, layer);
			}

			if (!checkPlayers(2)) {
				// Only this burst reseeds the random delay before aiming.
				setRandomDelay(3, 5, 10, false);
				aim(1, target);
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
			}

			finish();
		}
	}

	/**
	 * Like phaseBurstA at endFrame, but uses effect variant 0 and raises the three muzzles in
	 * steps of 3 (-10, -7, -4) instead of keeping them level.
	 */
	private void phaseBurstB() {
		if (frame >= endFrame) {
			if (!checkPlayers(1)) {
				int i = 20;
				if (side == 0) {
					i = -20;
				}

				GameScreen.spawnEffect((short)16, 0, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10, side, layer);
				i = 15;
				if (side == 0) {
					i = -13;
				}

				GameScreen.spawnEffect((short)16, 0, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 7, side, layer);
				i = 10;
				if (side == 0) {
					i = -5;
				}

				GameScreen.spawnEffect((short)16, 0, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 4, side, layer);
			}

			if (!checkPlayers(2)) {
				aim(1, target);
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
			}

			finish();
		}
	}

	/**
	 * Grabs the target, lifts it and teleports the boss around it through frame 37. On frame 38 it
	 * launches the boss back toward its start, then halts it near home. Ends at endFrame or when
	 * checkPlayers(3) is true.
	 */
	private void phaseDashA() {
		if (frame >= endFrame || checkPlayers(3)) {
			if (!checkPlayers(2)) {
				aim(2, target);
				GameScreen.spawnEffect((short)19, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
			}

			// Stops the boss and makes its current spot home so leftover velocity does not carry
			// past the end.
			if (!checkPlayers(1)) {
				int i = 30;
				if (side == 0) {
					i = -30;
				}

				GameScreen.spawnEffect((short)26, 0, boss.x + i, boss.y - 5, side, layer);
				boss.vx = 0;
				boss.vy = 0;
				boss.homeX = boss.x;
				boss.homeY = boss.y;
				boss.guarded = false;
			}

			finish();
		} else {
			// The boss is guarded on frames 13–19, 23–25, 29–31 and 35–37 and exposed on all other
			// frames.
			if (frame > 12 && frame < 20 || frame > 22 && frame < 26
					|| frame > 28 && frame < 32 || frame > 34 && frame < 38) {
				boss.guarded = true;
			} else {
				boss.guarded = false;
			}

			if (frame == 17) {
				boss.y = target.y;
				counter = 8;
			}

			// On frames 17, 18 and 19 the lift grows by 8, 4 and 2, a total of 14. Frames 20–25
			// then override it with the fixed value 20.
			if (frame < 20 && frame >= 17) {
				target.lift += counter;
				counter /= 2;
			}

			if (frame >= 20 && frame < 26) {
				counter = 0;
				target.lift = 20;
				boss.lift = 15;
			}

			int i;
			if (frame == 20) {
				setRandomDelay(5, 5, 10, true);
				i = 20;
				if (side == 0) {
					i = -20;
				}

				// With side nonzero and originX 200, the boss stands at 180 and the muzzle effect
				// at boss.x + 20 lands back on 200.
				boss.x = originX - i;
				boss.y = originY + target.height / 2;
				aim(0, target);
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
			}

			if (frame >= 26 && frame < 32) {
				target.lift = 30;
				boss.lift = 25;
			}

			if (frame == 26) {
				setRandomDelay(5, 5, 10, true);
				// Each later step flips side and faces the boss that way, so successive strikes
				// come from alternating sides.
				toggleSide();
				boss.facing = side;
				i = 30;
				if (side == 0) {
					i = -30;
				}

				boss.x = originX - i;
				boss.y = originY + target.height / 2;
				aim(0, target);
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 2, boss.x + i, boss.y
					- boss.lift - boss.height / 2 + 5, side, layer);
			}

			if (frame == 32) {
				toggleSide();
				boss.facing = side;
				i = 20;
				if (side == 0) {
					i = -20;
				}

				boss.x = originX - i;
				boss.y = originY + target.height / 2;
				aim(0, target);
				// The last strike raises target and boss to 40 and 35 before the hit effect is
				// placed.
				target.lift = 40;
				boss.lift = 35;
				GameScreen.spawnEffect((short)19, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
			}

			if (frame == 38) {
				toggleSide();
				boss.facing = side;
				Bullet bullet = new Bullet();
				i = 20;
				if (side == 0) {
					i = -20;
				}

				// Origin and target points are swapped so that the launch below runs from the old
				// origin back toward the old target.
				int x = originX;
				int y = originY;
				originX = targetX;
				originY = targetY;
				targetX = x;
				targetY = y;
				// After the swap, originX holds the old targetX. Because the boss is placed at
				// targetX - i, this is the vector from the boss to that old target point.
				int vx = originX - (targetX - i);
				int vy = originY - targetY;
				boss.x = targetX - i;
				boss.y = targetY;
				boss.lift = 0;
				target.lift = 0;
				// The boss takes the launched bullet's velocity and home with vy negated, and both
				// actors drop to lift 0.
				launch(vx, vy, bullet);
				boss.vx = bullet.vx;
				boss.vy = -bullet.vy;
				boss.homeX = bullet.homeX;
				boss.homeY = bullet.homeY;
			}

			// Once within reach of its home, the boss is frozen there; this check runs every frame
			// after 38.
			if (frame > 38 && Actor.distance(boss.x, boss.y, boss.homeX, boss.homeY) < reach) {
				boss.vx = 0;
				boss.vy = 0;
				boss.homeX = boss.x;
				boss.homeY = boss.y;
			}

		}
	}

	/**
	 * Runs phaseDashA's grab-and-strike sequence 10 frames earlier, ending with an extra aimed hit
	 * rather than the launch. It still halts the boss near home from frame 24 on.
	 */
	private void phaseDashB() {
		if (frame >= endFrame || checkPlayers(3)) {
			if (!checkPlayers(1)) {
				int i = 30;
				if (side == 0) {
					i = -30;
				}

				GameScreen.spawnEffect((short)26, 0, boss.x + i, boss.y - 5, side, layer);
				GameScreen.spawnEffect((short)108, 3, boss.x + i, boss.y - 35, side, layer);
				boss.vx = 0;
				boss.vy = 0;
				boss.homeX = boss.x;
				boss.homeY = boss.y;
				boss.guarded = false;
			}

			finish();
		} else {
			// The guarded windows are frames 3–9, 13–15 and 19–21.
			if (frame > 2 && frame < 10 || frame > 12 && frame < 16 || frame > 18
					&& frame < 22) {
				boss.guarded = true;
			} else {
				boss.guarded = false;
			}

			if (frame == 7) {
				boss.y = target.y;
				counter = 8;
			}

			// Lift grows by 8, 4 and 2 on frames 7–9 before being pinned at 20.
			if (frame < 10 && frame >= 7) {
				target.lift += counter;
				counter /= 2;
			}

			if (frame >= 10 && frame < 16) {
				counter = 0;
				target.lift = 20;
				boss.lift = 15;
			}

			int i;
			if (frame == 10) {
				setRandomDelay(5, 5, 10, true);
				i = 20;
				if (side == 0) {
					i = -20;
				}

				boss.x = originX - i;
				boss.y = originY + target.height / 2;
				aim(0, target);
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
			}

			if (frame >= 16 && frame < 22) {
				target.lift = 30;
				boss.lift = 25;
			}

			if (frame == 16) {
				setRandomDelay(5, 5, 10, true);
				toggleSide();
				boss.facing = side;
				i = 30;
				if (side == 0) {
					i = -30;
				}

				boss.x = originX - i;
				boss.y = originY + target.height / 2;
				aim(0, target);
				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 2, boss.x + i, boss.y
					- boss.lift - boss.height / 2 + 5, side, layer);
			}

			if (frame == 22) {
				toggleSide();
				boss.facing = side;
				i = 20;
				if (side == 0) {
					i = -20;
				}

				boss.x = originX - i;
				boss.y = originY + target.height / 2;
				aim(0, target);
				target.lift = 40;
				boss.lift = 35;
				GameScreen.spawnEffect((short)19, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
				// When checkPlayers(2) is false, the final strike adds a second hit aimed with
				// variant 2.
				if (!checkPlayers(2)) {
					aim(2, target);
					GameScreen.spawnEffect((short)19, 0, target.x, target.y
						- target.lift - target.height / 2, side, layer);
				}
			}

			if (frame > 23 && Actor.distance(boss.x, boss.y, boss.homeX, boss.homeY) < reach) {
				boss.vx = 0;
				boss.vy = 0;
				boss.homeX = boss.x;
				boss.homeY = boss.y;
			}

		}
	}

	/**
	 * Lifts the target and dashes the boss under it with a series of hits, while launched bullets
	 * snap to the target and expire. Ends at endFrame or when checkPlayers(3) is true, resetting
	 * the boss's vx and lift.
	 */
	private void phaseShotA() {
		if (frame >= endFrame || checkPlayers(3)) {
			if (!checkPlayers(1)) {
				boss.vx = 0;
				boss.lift = 0;
			}

			finish();
		} else {
			Bullet bullet;
			int i;
			// Each bullet is updated first, so its age is current before the checks below.
			for (i = 0; i < effects.size(); ++i) {
				bullet = (Bullet)effects.get(i);
				bullet.update();
				// One tick after it is born, a bullet stops and jumps onto the target. It is
				// removed on the first update where its age passes born + 10.
				if (bullet.age == bullet.born + 1) {
					bullet.vx = 0;
					bullet.vy = 0;
					bullet.x = target.x;
					bullet.y = target.y;
				}

				if (bullet.age > bullet.born + 10) {
					effects.remove(bullet);
					// Stepping back keeps the element that shifted into slot i from being skipped.
					--i;
				}
			}

			if (frame <= endFrame) {
				if (frame == 21) {
					counter = 12;
				}

				// Frames 21–26 add 12, 10, 8, 6, 4 and 2 to the lift (42 in all), and counter ends
				// at 0.
				if (frame >= 21 && frame <= 26) {
					target.lift += counter;
					counter -= 2;
				}

				// The order of these branches matters: frame 24 both aims and sets vx, while the
				// other frames from 22 to 26 only aim.
				if (frame > 26) {
					counter = 0;
					aim(-1, target);
					boss.y = target.y;
					boss.vx = 0;
					boss.lift = 40;
					target.lift = 45;
				} else if (frame == 24) {
					aim(-1, target);
					// The boss heads for a point 10 units before the target. For target.x 100,
					// boss.x 60 and side nonzero, i is 30 and vx is 7, because the division
					// truncates.
					i = target.x - 10;
					if (side == 0) {
						i = target.x + 10;
					}

					i -= boss.x;
					boss.vx = i / 4;
				} else if (frame >= 22) {
					aim(-1, target);
				}
			}

			// Frames 5 and 37 fire the same hit, but only frame 5 re-aims; frames 10 and 42 follow
			// the same pattern.
			if (frame == 5 || frame == 37) {
				setRandomDelay(5, 5, 10, true);
				if (frame == 5) {
					aim(0, target);
				}

				i = 20;
				if (side == 0) {
					i = -20;
				}

				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
			}

			if (frame == 10 || frame == 42) {
				if (frame == 10) {
					aim(0, target);
				}

				i = 30;
				if (side == 0) {
					i = -30;
				}

				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 2, boss.x + i, boss.y
					- boss.lift - boss.height / 2 + 5, side, layer);
			}

			if (frame == 47) {
				i = 20;
				if (side == 0) {
					i = -20;
				}

				GameScreen.spawnEffect((short)19, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
			}

			if (frame == 12) {
				GameScreen.spawnEffect((short)30, 0, boss.x, boss.y
					- boss.height / 2, 300, side, layer);
			}

			if (frame == 22) {
				setRandomDelay(5, 5, 10, true);
				i = 20;
				if (side == 0) {
					i = -20;
				}

				aim(0, target);
				GameScreen.spawnEffect((short)19, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, targetX + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
				// Launches from the inherited target point toward the target actor and stores the
				// bullet so the loop above ages it.
				bullet = launch(target.x - targetX, target.y - targetY, new Bullet());
				effects.add(bullet);
			}

		}
	}

	/**
	 * Shorter form of phaseShotA: bullets live five ticks, the lift runs on frames 1–6, and two
	 * hits land on frames 8 and 12.
	 */
	private void phaseShotB() {
		if (frame >= endFrame || checkPlayers(3)) {
			if (!checkPlayers(1)) {
				boss.vx = 0;
				boss.lift = 0;
			}

			finish();
		} else {
			Bullet bullet;
			int i;
			for (i = 0; i < effects.size(); ++i) {
				bullet = (Bullet)effects.get(i);
				bullet.update();
				if (bullet.age == bullet.born + 1) {
					bullet.vx = 0;
					bullet.vy = 0;
					bullet.x = target.x;
					bullet.y = target.y;
				}

				if (bullet.age > bullet.born + 5) {
					effects.remove(bullet);
					--i;
				}
			}

			// Frames 1–6 add 12 down to 2 (42 total) to the lift. From frame 7 to 14 the boss is
			// held under the target at lift 40.
			if (frame <= 14) {
				if (frame == 1) {
					counter = 12;
				}

				if (frame > 0 && frame <= 6) {
					target.lift += counter;
					counter -= 2;
				}

				if (frame > 6) {
					counter = 0;
					aim(-1, target);
					boss.y = target.y;
					boss.vx = 0;
					boss.lift = 40;
					target.lift = 45;
				} else if (frame == 4) {
					aim(-1, target);
					i = target.x - 10;
					if (side == 0) {
						i = target.x + 10;
					}

					i -= boss.x;
					boss.vx = i / 4;
				} else if (frame >= 2) {
					aim(-1, target);
				}
			}

			if (frame == 8 || frame == 12) {
				setRandomDelay(5, 5, 10, true);
				aim(1, target);
				i = 20;
				if (side == 0) {
					i = -20;
				}

				GameScreen.spawnEffect((short)10, 0, target.x, target.y
					- target.lift - target.height / 2, side, layer);
				GameScreen.spawnEffect((short)16, 1, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
				GameScreen.spawnEffect((short)108, 2, boss.x + i, boss.y
					- boss.lift - boss.height / 2 - 10 + 5, side, layer);
			}

			// The single bullet is launched on frame 1 and is aged by the loop above from then on.
			if (frame == 1) {
				bullet = launch(target.x - targetX, target.y - targetY, new Bullet());
				effects.add(bullet);
			}

		}
	}

	/**
	 * Fires shots at the foes listed in spawns, one entry every third frame from frame 18. Each
	 * shot comes from the boss and from every particle; when the list runs out it sprays random
	 * shots.
	 */
	private void phaseVolley() {
		// Continues while frames remain or effects still holds entries, but only while
		// checkPlayers(1) is false; otherwise it finishes.
		if ((frame < endFrame || effects.size() != 0) && !checkPlayers(1)) {
			// Three particles are placed ahead, above and below the boss; their horizontal offsets
			// switch sign when side is 2.
			if (frame == 5) {
				int i = 30;
				if (side == 2) {
					i = -30;
				}

				Particle particle = new Particle(this.boss.x + i, this.boss.y);
				particles.add(particle);
			}

			if (frame == 10) {
				int i = -10;
				if (side == 2) {
					i = 10;
				}

				Particle particle = new Particle(this.boss.x + i, this.boss.y - 35);
				particles.add(particle);
			}

			if (frame == 15) {
				int i = -10;
				if (side == 2) {
					i = 10;
				}

				Particle particle = new Particle(this.boss.x + i, this.boss.y + 35);
				particles.add(particle);
			}

			int i;
			if (frame >= 18) {
				Actor foe;
				if (frame % 3 == 0) {
					if (volleyIndex < spawns.size()) {
						SpawnEntry spots = (SpawnEntry)spawns.get(volleyIndex);
						++volleyIndex;
						// Entries that are null or have no actor at their spot are still consumed
						// but fire nothing.
						if (spots != null && (foe = Actor.findAt((int)spots.x, spots.y)) != null) {
							i = 0;
							// Direction byte is 2 when the foe is right of the boss, else 0.
							if (this.boss.x < foe.x) {
								i = 2;
							}

							int xOffset = 12;
							if (side == 0) {
								xOffset = -12;
							}

							GameScreen.spawnEffect((short)13, 2, boss.x + xOffset,
								boss.y - boss.lift - (boss.height / 3 << 1) + 10, foe.sprite, foe.kind, (byte)i, layer);
							for (int index = 0; index < particles.size(); ++index) {
								Particle particle = (Particle)particles.get(index);
								int spread = -20;
								if (side == 2) {
									spread = 20;
								}

								GameScreen.spawnEffect((short)13, 2, particle.x
									+ xOffset + spread, particle.y - boss.height / 2, foe.sprite, foe.kind,
									(byte)i, layer);
							}
						}
					} else {
						// Once spawns is exhausted, the boss and each particle independently fire
						// when MathUtil.roll(3) returns 0, aiming ahead by facing times 120 plus a
						// random spread.
						i = 12;
						if (side == 0) {
							i = -12;
						}

						int xTarget;
						int yTarget;
						if (MathUtil.roll(3) == 0) {
							xTarget = boss.x + i + facing * 120 + MathUtil.randomUpTo(20);
							// For height 60 and lift 0 the aim height is boss.y - 60 plus up to 80
							// at random.
							yTarget = boss.y - boss.lift - (boss.height / 3 << 1) + 10 - boss.height / 2 + MathUtil.randomUpTo(80);
							GameScreen.spawnEffect((short)13, 0, boss.x + i,
								boss.y - boss.lift - (boss.height / 3 << 1) + 10, xTarget, yTarget, side, layer);
						}

						// xTarget is reused as the loop index; its earlier value is not needed
						// after the spawn above.
						for (xTarget = 0; xTarget < particles.size(); ++xTarget) {
							Particle particle = (Particle)particles.get(xTarget);
							if (MathUtil.roll(3) == 0) {
								yTarget = -20;
								if (side == 2) {
									yTarget = 20;
								}

								// These locals shadow the inherited targetX and targetY, so those
								// fields stay unchanged here.
								int targetX = particle.x + i + yTarget + facing * 120 + MathUtil.randomUpTo(20);
								int targetY = particle.y - boss.height / 2 + MathUtil.randomUpTo(80);
								GameScreen.spawnEffect((short)13, 0, particle.x + i
									+ yTarget, particle.y - boss.height / 2, targetX, targetY, side, layer);
							}
						}
					}
				}

				// The delay is reseeded on every frame from 18 on, not only on firing frames.
				setRandomDelay(15, 5, 10, true);
			}

			// Particle ticks only count up here; particles are never removed in this method.
			for (i = 0; i < particles.size(); ++i) {
				Particle particle = (Particle)particles.get(i);
				particle.ticks++;
			}

			for (i = 0; i < effects.size(); ++i) {
				Particle particle = (Particle)effects.get(i);
				particle.ticks++;
				// Entries in effects are removed on their third tick; stepping i back avoids
				// skipping the next entry.
				if (particle.ticks >= 3) {
					effects.remove(particle);
					--i;
				}
			}

		} else {
			finish();
		}
	}


}
