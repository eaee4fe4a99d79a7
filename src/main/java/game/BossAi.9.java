/*
 * Runs timed boss skill sequences, one private update method per skill, each read as a per-tick
 * routine keyed on the inherited tick counter timer. At fixed ticks the methods play effects
 * through GameScreen.playEffect, move or hide the caster, and put Bullet or Particle objects into
 * effects. The projectile methods step each Bullet in effects on every call. When a bullet's age
 * reaches its lifetime they play its impact effects and remove it. Several methods call finish()
 * only once timer has reached duration and effects is empty, so shots already in flight can land
 * first; spawnIndex walks the inherited spawns list at one entry per firing tick.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public final class BossAi extends BaseScene {
    /**
     * Cursor into the inherited spawns list. Each firing tick reads the entry here and then
     * advances, so each entry is used at most once. A null entry or an actor that cannot be found
     * still uses up its index. Firing at spawns stops when the cursor reaches spawns.size().
     */
    private int spawnIndex;
    /**
     * Multiplier for the column that updateBarrage fires from once the spawn entries run out, at x
     * = lane * 140 plus rand(20). updateSwoop and updateDive also shift caster.x left by lane * 10
     * at tick 7. For example, lane 2 gives a column at 280 and a 20 px shift.
     */
    private int lane;
    /**
     * anchorX and anchorY hold the spot the caster is put back on after the tick-7 displacement,
     * at tick 17 in updateSwoop and tick 15 in updateDive.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Actor that the hit effects, cues and aimed bullets use. updateStrike and updateRetreat check
     * it for null. The other methods that read it dereference it directly, so it has to be set
     * before they run.
     */
    private Actor target;
    /**
     * In-flight objects of the running routine: Bullets in the projectile methods, Particles in
     * updateRun and updateRetreat. Each loop casts to the type its own method adds, so one list
     * must only ever hold the objects of the routine that is running.
     */
    private EntityList effects;
    /**
     * Particles dropped at each bullet's position on every tick of updateBarrage, each removed
     * after settings.trailLength ticks.
     */
    private EntityList trail;
    private int auxValue;

    /**
     * Fires one shot every third tick from tick 6 through duration. Shots go first at the spawn
     * entries' actors with impact 1, then from the lane column with impact 0. Each live bullet
     * also drops a trail particle every tick, which ages out separately.
     */
    private void updateBarrage() {
        // The random delay is set once, two ticks before the first shot.
        if (timer == 4) {
            setRandomDelay(5, 5, 10, true);
        }
        if (timer >= 6 && timer <= duration) {
            // While the check is false, a MathUtil.roll(2) result of 0 picks a new castState from
            // rand(2). The same value is copied into lastCastState.
            if (!checkPlayers(1) && MathUtil.roll(2) == 0) {
                caster.castState = MathUtil.rand(2);
                lastCastState = caster.castState;
            }
            // timer runs from 6, so shots come on ticks 6, 9, 12 and so on, up to duration.
            if (timer % 3 == 0) {
                if (spawnIndex < spawns.size()) {
                    SpawnEntry entry = (SpawnEntry) spawns.get(spawnIndex);
                    spawnIndex++;
                    Actor victim;
                    // victim is assigned inside the condition, so it exists only for a non-null
                    // entry. A null entry or an actor that cannot be found uses up the index
                    // without firing.
                    if (entry != null && (victim = Actor.find((int) entry.kind, entry.slot)) != null) {
                        // placeBullet receives the target as an offset from the aim point. For
                        // example, a victim at (300, 200), a caster 60 tall and aim (100, 150)
                        // give srcX = 200 and srcY = 200 - 30 - 150 = 20.
                        int srcX = victim.x - aimX;
                        int srcY = victim.y - caster.height / 2 - aimY;
                        Bullet fresh = new Bullet();
                        // shift the launch height at random for this shot only
                        int savedAimY = aimY;
                        aimY += MathUtil.rand(15);
                        Bullet bullet = placeBullet(srcX, srcY, fresh);
                        // Restoring aimY keeps the random offset to this one shot. Without it each
                        // shot's rand(15) would add up on aimY over the whole barrage.
                        aimY = savedAimY;
                        bullet.impact = 1;
                        effects.add(bullet);
                    }
                } else {
                    // Once the spawn entries are used up, shots start from the lane column at lane
                    // * 140 plus rand(20), at a height of rand(80).
                    int srcX = lane * 140 + MathUtil.rand(20);
                    int srcY = MathUtil.rand(80);
                    Bullet fresh = new Bullet();
                    int savedAimY = aimY;
                    aimY += MathUtil.rand(15);
                    Bullet bullet = placeBullet(srcX, srcY, fresh);
                    aimY = savedAimY;
                    // Shots with impact 0 expire without the two impact effects in the bullet loop
                    // below.
                    bullet.impact = 0;
                    effects.add(bullet);
                }
            }
        }
        // Waiting for an empty trail also waits for effects to empty, because each live bullet
        // adds a particle on every tick. The trail therefore clears settings.trailLength ticks
        // after the last bullet expires.
        if (timer >= duration && trail.size() == 0) {
            if (!checkPlayers(1)) {
                caster.castState = 0;
            }
            finish();
        }
        // After a removal, i-- re-reads slot i, which now holds the next element. Without it the
        // element shifted into slot i would be skipped.
        for (int i = 0; i < trail.size(); i++) {
            Particle part = (Particle) trail.get(i);
            part.age++;
            if (part.age >= settings.trailLength) {
                trail.remove(part);
                i--;
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.step();
            // The particle marks the bullet's position after this tick's step, which draws its
            // path.
            Particle part = new Particle(bullet.x, bullet.y);
            trail.add(part);
            // Impact effects play only for shots aimed at spawn entries (impact 1).
            if (bullet.age >= bullet.lifetime) {
                if (bullet.impact == 1) {
                    GameScreen.playEffect((short) 35, 0, bullet.x, bullet.y, side, context);
                    GameScreen.playEffect((short) 108, 7, bullet.x, bullet.y, side, context);
                }
                effects.remove(bullet);
                i--;
            }
        }
    }

    /**
     * While a target with positive height exists, every fourth tick plays hit effects at a random
     * spot on it. Skills 14 and 44 add cues, and 44 also adds effects near the caster. finish() is
     * still called at duration if the target is missing.
     */
    private void updateStrike() {
        if (target != null && target.height > 0) {
            if (timer % 4 == 0) {
                if (skillId == 14) {
                    playCue(0, target);
                }
                if (!checkPlayers(2)) {
                    // The hit point is target.x plus rand(15), raised by between(0, height / 4 *
                    // 3). A height of 80 gives 80 / 4 * 3 = 60, so the rise falls between 0 and 60
                    // px.
                    GameScreen.playEffect((short) 1, 0, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                    GameScreen.playEffect((short) 93, 2, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                }
                if (skillId == 44) {
                    playCue(1, target);
                    if (!checkPlayers(2)) {
                        GameScreen.playEffect((short) 1, 0, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                    }
                    // 25 px offset toward the caster's side, negated for side 0 so it mirrors.
                    int dir = 25;
                    if (side == 0) {
                        dir = -dir;
                    }
                    if (!checkPlayers(1)) {
                        // (height / 3 << 1) doubles the third; the shift binds after the division.
                        // A height of 90 gives 30 << 1 = 60, so y = caster.y - lift - 50.
                        GameScreen.playEffect((short) 35, 0, caster.x + dir, caster.y - caster.lift - (caster.height / 3 << 1) + 10, side, context);
                    }
                }
            }
        }
        if (timer >= duration) {
            finish();
        }
    }

    /**
     * Raises the caster by lift over the skill and fires a projectile effect at ticks 6 and 12.
     * Ticks 1-4 raise lift by 14 per tick to 56, ticks 5-13 hold it at 56, and ticks 14-17 lower
     * it as (17 - timer) * 14, giving 42, 28, 14 and 0.
     */
    private void updateSweep() {
        if (timer == 4 || timer == 10) {
            if (!checkPlayers(1)) {
                // The same call at ticks 4 and 10 marks the start of each of the two shots.
                GameScreen.playEffect((short) 30, 0, caster.x, caster.y - caster.height / 2, 200, side, context);
            }
        }
        if (timer > 0 && timer <= 4) {
            if (!checkPlayers(1)) {
                caster.lift = timer * 14;
            }
        }
        if (timer >= 5 && timer <= 13) {
            if (!checkPlayers(1)) {
                caster.lift = 4 * 14;
            }
        }
        if (timer >= 14 && timer <= 17) {
            if (!checkPlayers(1)) {
                caster.lift = (17 - timer) * 14;
            }
        }
        // Launch effects at ticks 5 and 11 start from the aim point and from 20 px further toward
        // the caster's side. Their height follows lift, so they start from the raised body.
        if (timer == 5 || timer == 11) {
            int spread = 20;
            if (side == 0) {
                spread = -spread;
            }
            if (!checkPlayers(1)) {
                GameScreen.playEffect((short) 16, 0, aimX, caster.y - caster.height / 2 - 10 - caster.lift, side, context);
                GameScreen.playEffect((short) 16, 1, aimX + spread, caster.y - caster.height / 2 - 10 - caster.lift, side, context);
            }
        }
        if (!checkPlayers(3)) {
            if (timer == 6 || timer == 12) {
                // Each of the two shots sets a fresh random delay.
                setRandomDelay(5, 5, 10, true);
                int dir = 0;
                // Direction byte 2 when the caster stands left of the target, otherwise 0. The
                // effect starts 18 px toward the caster's side at mid-body height, minus lift.
                if (caster.x < target.x) {
                    dir = 2;
                }
                int distance = 18;
                if (side == 0) {
                    distance = -distance;
                }
                GameScreen.playEffect((short) 27, 2, caster.x + distance, caster.y - caster.lift - caster.height / 2, target.ownerId, target.ownerType, (byte) dir, context);
            }
        }
        if (timer >= duration) {
            // Lift is reset and the closing effect played only once effects is empty, so finishing
            // can run past duration.
            if (effects.size() == 0) {
                if (!checkPlayers(1)) {
                    caster.lift = 0;
                }
                GameScreen.playEffect((short) 1, 0, homeX, homeY, side, context);
                finish();
            }
        }
    }

    /**
     * Plays the same kind of projectile sequence as updateSweep with no lift: a start effect at
     * tick 1, launch effects at tick 11 and one shot at tick 12. The second argument of the
     * tick-12 call is 0, where sweep passes 2.
     */
    private void updateEmerge() {
        if (timer == 1 && !checkPlayers(1)) {
            GameScreen.playEffect((short) 30, 0, caster.x, caster.y - caster.height / 2, 300, side, context);
        }
        if (timer == 11) {
            int spread = 20;
            if (side == 0) {
                spread = -spread;
            }
            if (!checkPlayers(1)) {
                GameScreen.playEffect((short) 16, 0, aimX, caster.y - caster.height / 2 - 10, side, context);
                GameScreen.playEffect((short) 16, 1, aimX + spread, caster.y - caster.height / 2 - 10, side, context);
            }
        }
        if (!checkPlayers(3)) {
            if (timer == 12) {
                int dir = 0;
                if (caster.x < target.x) {
                    dir = 2;
                }
                int distance = 18;
                if (side == 0) {
                    distance = -distance;
                }
                GameScreen.playEffect((short) 27, 0, caster.x + distance, caster.y - caster.lift - caster.height / 2, target.ownerId, target.ownerType, (byte) dir, context);
            }
        }
        // Finishing waits until effects is empty and ends with an effect at homeX/homeY.
        if (timer >= duration) {
            if (effects.size() == 0) {
                GameScreen.playEffect((short) 1, 0, homeX, homeY, side, context);
                finish();
            }
        }
    }

    /**
     * Fires two shots with the same pattern as updateEmerge, with launch effects at ticks 4 and 16
     * and shots one tick later, at 5 and 17. The start effect at tick 7 sits at the top of the
     * caster (y - height) rather than mid-body.
     */
    private void updateLunge() {
        if (timer == 7 && !checkPlayers(1)) {
            GameScreen.playEffect((short) 30, 0, caster.x, caster.y - caster.height, 250, side, context);
        }

        if (timer == 4 || timer == 16) {
            if (!checkPlayers(1)) {
                int spread = 20;
                if (side == 0) {
                    spread = -spread;
                }
                if (!checkPlayers(1)) {
                    GameScreen.playEffect((short) 16, 0, aimX, caster.y - caster.height / 2 - 10, side, context);
                    GameScreen.playEffect((short) 16, 1, aimX + spread, caster.y - caster.height / 2 - 10, side, context);
                }
            }
        }

        if (!checkPlayers(3)) {
            if (timer == 5 || timer == 17) {
                int dir = 0;
                if (caster.x < target.x) {
                    dir = 2;
                }
                int distance = 18;
                if (side == 0) {
                    distance = -distance;
                }
                // The effect starts from y minus lift, which stays at whatever value earlier
                // routines left.
                GameScreen.playEffect((short) 27, 1, caster.x + distance, caster.y - caster.lift - caster.height / 2, target.ownerId, target.ownerType, (byte) dir, context);
            }
        }

        if (timer >= duration) {
            if (effects.size() == 0) {
                GameScreen.playEffect((short) 1, 0, homeX, homeY, side, context);
                finish();
            }
        }
    }

    /**
     * Plays three hits on the target at ticks 5, 10 and 15, each a cue plus two effects at the
     * target's mid-height and a launch effect in front of the caster. The launch offset is 20, 30
     * and 20 px, mirrored for side 0. The tick-10 launch sits 10 px lower because it leaves out
     * the - 10.
     */
    private void updateVolley() {
        if (timer == 5) {
            int spread = 20;
            if (side == 0) {
                spread = -spread;
            }
            playCue(0, target);
            if (!checkPlayers(2)) {
                GameScreen.playEffect((short) 10, 0, target.x, target.y - target.height / 2, side, context);
                GameScreen.playEffect((short) 93, 0, target.x, target.y - target.height / 2, side, context);
            }
            if (!checkPlayers(1)) {
                GameScreen.playEffect((short) 16, 1, aimX + spread, (caster.y - caster.height / 2) - 10 + 5, side, context);
            }
        }
        if (timer == 10) {
            int spread = 30;
            if (side == 0) {
                spread = -spread;
            }
            playCue(0, target);
            if (!checkPlayers(2)) {
                GameScreen.playEffect((short) 10, 0, target.x, target.y - target.height / 2, side, context);
                GameScreen.playEffect((short) 93, 0, target.x, target.y - target.height / 2, side, context);
            }
            if (!checkPlayers(1)) {
                GameScreen.playEffect((short) 16, 2, aimX + spread, (caster.y - caster.height / 2) + 5, side, context);
            }
        }
        if (timer == 15) {
            int spread = 20;
            if (side == 0) {
                spread = -spread;
            }
            playCue(1, target);
            if (!checkPlayers(2)) {
                GameScreen.playEffect((short) 19, 0, target.x, target.y - target.height / 2, side, context);
                GameScreen.playEffect((short) 93, 0, target.x, target.y - target.height / 2, side, context);
            }
            if (!checkPlayers(1)) {
                GameScreen.playEffect((short) 16, 1, aimX + spread, (caster.y - caster.height / 2) - 10 + 5, side, context);
            }
        }

        if (timer >= duration) {
            finish();
        }
    }

    /**
     * Dashes the caster for ticks 0-6 at three times its speed, toward negative x on side 0, then
     * stops it and plays the hit at tick 7. The skill ends when duration is reached or
     * checkPlayers(1) is true. If the caster is GameScreen.hero, the game is unpaused at that
     * point.
     */
    private void updateCharge2() {
        if (timer >= duration) {
            finish();
            if (caster == GameScreen.hero) {
                GameScreen.setPaused(false);
            }
        } else if (checkPlayers(1)) {
            finish();
            if (caster == GameScreen.hero) {
                GameScreen.setPaused(false);
            }
        }

        if (timer < 7) {
            if (side == 0) {
                caster.velX = -caster.speed * 3;
            } else {
                caster.velX = caster.speed * 3;
            }
        } else {
            caster.velX = 0;
        }
        if (timer == 7) {
            playCue(1, target);
            int spread = 20;
            if (side == 0) {
                spread = -spread;
            }
            // The hit point uses the same jitter as updateStrike: x plus rand(15) and a rise of
            // between(0, 3/4 of the target's height).
            GameScreen.playEffect((short) 1, 0, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
            GameScreen.playEffect((short) 93, 0, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
            GameScreen.playEffect((short) 0, 0, caster.x + spread, caster.y - caster.height / 2 + 2, side, context);
        }
    }

    /**
     * Dashes like updateCharge2 for ticks 0-5 and drops a dust particle on odd ticks. The hit
     * comes at tick 6. The early return keeps finish() and the unpause from running while the
     * skill is active; they run once timer reaches duration or checkPlayers(1) is true.
     */
    private void updateRun() {
        if (timer < duration && !checkPlayers(1)) {
            if (timer < 6) {
                if (side == 0) {
                    caster.velX = -caster.speed * 3;
                } else {
                    caster.velX = caster.speed * 3;
                }
                if (timer % 2 == 1) {
                    // The particle sits half a tick's movement behind the caster. A speed of 4
                    // gives velX = 12, so it lands 6 px behind.
                    Particle part = new Particle(caster.x - (caster.velX / 2), caster.y);
                    effects.add(part);
                }
            } else {
                caster.velX = 0;
            }

            for (int i = 0; i < effects.size(); i++) {
                Particle part = (Particle) effects.get(i);
                part.age++;
                // Integer division: age / 2 first reaches 3 at age 6, so each particle lasts six
                // ticks.
                if (part.age / 2 >= 3) {
                    effects.remove(part);
                    i--;
                }
            }
            if (timer == 6) {
                playCue(2, target);
                int spread = 20;
                if (side == 0) {
                    spread = -spread;
                }
                // The effect is lifted by the caster's half-height, not the target's.
                GameScreen.playEffect((short) 8, 0, target.x, target.y - caster.height / 2, side, context);
                GameScreen.playEffect((short) 0, 0, caster.x + spread, caster.y - caster.height / 2 + 2, side, context);
            }
            return;
        }
        finish();
        if (caster == GameScreen.hero) {
            GameScreen.setPaused(false);
        }
    }

    /**
     * Re-centres the aim point 20 px from centerX toward the caster's facing on every tick, then
     * fires every third tick at successive spawn entries. Each bullet keeps its victim so that
     * skill 56 can place its impact on that actor.
     */
    private void updateBarrage2() {
        if (!checkPlayers(1)) {
            if (caster.facing == 0) {
                aimX = centerX - 20;
            } else {
                aimX = centerX + 20;
            }
        }

        // Firing starts after tick 5. Skill 56 waits until tick 10, so its first shot comes at
        // tick 12.
        if (timer > 5 && (skillId != 56 || timer >= 10)) {
            if (spawnIndex < spawns.size() && timer % 3 == 0 && timer <= duration) {
                SpawnEntry entry = (SpawnEntry) spawns.get(spawnIndex);
                spawnIndex++;
                if (entry != null) {
                    Actor victim = Actor.find((int) entry.kind, entry.slot);
                    if (victim != null) {
                        int off = 0;

                        // Skill 56 aims above the victim's head by its height plus 20 px, and its
                        // impact uses the same spot.
                        if (skillId == 56) {
                            off = victim.height + 20;
                        }
                        Bullet bullet = placeBullet(victim.x - aimX, victim.y - off - aimY, new Bullet());
                        bullet.victim = victim;
                        effects.add(bullet);
                    }
                }
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.step();
            if (bullet.age >= bullet.lifetime) {
                if (skillId == 31) {
                    GameScreen.playEffect((short) 38, 0, bullet.x, bullet.y, side, context);
                } else if (skillId == 55) {
                    GameScreen.playEffect((short) 41, 0, bullet.x, bullet.y, side, context);
                } else if (skillId == 56) {
                    // Each skill-56 impact sets a new random delay before its effect is played at
                    // the stored victim.
                    setRandomDelay(5, 5, 10, true);
                    GameScreen.playEffect((short) 39, 1, bullet.victim.x, bullet.victim.y - bullet.victim.height - 20, bullet.victim.ownerId, bullet.victim.ownerType, (byte) 0, context);
                }
                GameScreen.playEffect((short) 93, 1, bullet.x, bullet.y, side, context);
                effects.remove(bullet);
                i--;
            }
        }
        // The test is strictly greater than duration, unlike most routines here, and also waits
        // for effects to empty.
        if (timer > duration) {
            if (effects.size() == 0) {
                finish();
            }
        }
    }

    /**
     * Plays hits on the target at every multiple of 5 from tick 5 while checkPlayers(2) is false,
     * until duration. Skills 16 and 51 choose their own cue and first effect, and every skill adds
     * the shared second effect. Each effect call draws its own random jitter.
     */
    private void updateSummon() {
        if (timer >= duration) {
            finish();
        } else {
            if (timer > 4 && timer % 5 == 0 && !checkPlayers(2)) {
                if (skillId == 16) {
                    playCue(0, target);
                    GameScreen.playEffect((short) 3, 0, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                } else if (skillId == 51) {
                    playCue(1, target);
                    GameScreen.playEffect((short) 1, 0, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                }
                GameScreen.playEffect((short) 93, 1, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
            }
        }
    }

    /**
     * Moves the caster by moveX/moveY on each tick until duration. At the end it stops the caster,
     * shows it again, resets its controller mode to 0 and plays a landing effect 30 px in front of
     * it.
     */
    private void updateLeap() {
        if (timer < duration && !checkPlayers(1)) {
            caster.velX = moveX;
            caster.velY = moveY;
            // stop before moving into a blocking tile
            if (Config.blocks(GameState.map.tileAt(caster.x + caster.velX, caster.y + caster.velY))) {
                caster.velX = 0;
                caster.velY = 0;
            }
        } else {
            if (!checkPlayers(1)) {
                caster.velX = 0;
                caster.velY = 0;
                caster.hidden = false;
                if (caster.controller != null) {
                    caster.controller.setMode((byte) 0);
                }
            }

            int offset = 30;
            if (side == 0) {
                offset = -offset;
            }
            if (!checkPlayers(1)) {
                // Skill 29 plays its effect near foot level (y - 5). Every other skill plays its
                // effect at mid-body.
                if (skillId == 29) {
                    playCue(2, target);
                    GameScreen.playEffect((short) 26, 0, caster.x + offset, caster.y - 5, side, context);
                } else {
                    GameScreen.playEffect((short) 19, 0, caster.x + offset, caster.y - caster.height / 2, side, context);
                    playCue(1, target);
                }
                GameScreen.playEffect((short) 93, 0, caster.x + offset, caster.y - caster.height / 2, side, context);
            }
            finish();
        }
    }

    /**
     * Launches a single bullet at tick 3 from the aim point toward homeX/homeY. When it expires
     * the impact effects play at the home position with random jitter, not at the bullet's own
     * position.
     */
    private void updateSpread2() {
        if (timer >= duration) {
            if (effects.size() == 0) {
                finish();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.step();
            if (bullet.age >= bullet.lifetime) {
                // Variants 0 and 1 play the same effects, and any other variant plays none.
                if (bullet.variant == 0) {
                    GameScreen.playEffect((short) 1, 0, homeX + MathUtil.rand(20), homeY + MathUtil.rand(20), side, context);
                    GameScreen.playEffect((short) 35, 0, homeX, homeY, side, context);
                } else if (bullet.variant == 1) {
                    GameScreen.playEffect((short) 1, 0, homeX + MathUtil.rand(20), homeY + MathUtil.rand(20), side, context);
                    GameScreen.playEffect((short) 35, 0, homeX, homeY, side, context);
                }

                effects.remove(bullet);
                i--;
            }
        }
        // The bullet is added after this tick's step loop, so its first step comes on the next
        // call.
        if (timer == 3) {
            Bullet bullet = placeBullet(homeX - aimX, homeY - aimY, new Bullet());
            bullet.variant = 1;
            GameScreen.playEffect((short) 1, 0, aimX, aimY, side, context);
            effects.add(bullet);
        }
    }

    /**
     * Blinks the caster away and back while firing aimed bullets from 30 px in front of it. The
     * caster hides at 5, moves at 7, shows at 9, hides at 15, returns to the anchor at 17 and
     * shows at 19. The routine ends when timer reaches duration with effects empty, or at once if
     * checkPlayers(1) is true.
     */
    private void updateSwoop() {
        if (timer >= duration && effects.size() == 0 || checkPlayers(1)) {
            finish();
        }
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.step();
            // Impact effects play at bullet.startX/startY, and each impact sets a new random
            // delay.
            if (bullet.age >= bullet.lifetime) {
                setRandomDelay(5, 5, 10, true);
                if (bullet.variant == 0) {
                    GameScreen.playEffect((short) 1, 0, bullet.startX + MathUtil.rand(20), bullet.startY + MathUtil.rand(20), side, context);
                    GameScreen.playEffect((short) 35, 0, bullet.startX, bullet.startY, side, context);
                } else if (bullet.variant == 1) {
                    GameScreen.playEffect((short) 1, 0, bullet.startX + MathUtil.rand(20), bullet.startY + MathUtil.rand(20), side, context);
                    GameScreen.playEffect((short) 35, 0, bullet.startX, bullet.startY, side, context);
                }
                effects.remove(bullet);
                i--;
            }
        }
        if (timer == 5) {
            caster.hidden = true;
        }
        if (timer == 15) {
            caster.hidden = true;
        }

        if (timer == 7) {
            // The caster moves left by lane * 10 and down by MathUtil.pick(1, 2) * 20. The aim
            // point is rebuilt at mid-body minus 6, 30 px toward the caster's side.
            caster.x -= lane * 10;
            caster.y += MathUtil.pick(1, 2) * 20;
            aimY = caster.y - caster.height / 2;
            aimX = caster.x;
            aimY -= 6;
            if (side == 0) {
                aimX -= 30;
            } else {
                aimX += 30;
            }
        }

        if (timer == 9) {
            caster.hidden = false;
        }

        if (timer == 19) {
            caster.hidden = false;
        }

        if (timer == 17) {
            caster.x = anchorX;
            caster.y = anchorY;
            aimY = caster.y - caster.height / 2;
            aimX = caster.x;
            aimY -= 6;
            if (side == 0) {
                aimX -= 30;
            } else {
                aimX += 30;
            }
        }

        int offset = 30;
        // Shots come on ticks 3, 10, 13 and 20. The tick-10 shot fires from the displaced position
        // and the tick-20 shot from the anchor.
        if (timer == 3 || timer == 10 || timer == 13 || timer == 20 || timer == 13) {
            if (!checkPlayers(3)) {
                if (side == 0) {
                    offset = -offset;
                }

                // aimedBullet receives the delta from the muzzle to the target's centre, then both
                // points. The muzzle sits 30 px in front of the caster at mid-body.
                Bullet bullet = aimedBullet(target.x - (caster.x + offset),
                        (target.y - (target.height / 2)) - (caster.y - (caster.height / 2)),
                        new Bullet(),
                        caster.x + offset, caster.y - (caster.height / 2), target.x,
                        target.y - (target.height / 2));
                bullet.variant = 1;
                // The launch effect plays at the current aim point, which can differ from the
                // muzzle used for the bullet.
                GameScreen.playEffect((short) 1, 0, aimX, aimY, side, context);
                effects.add(bullet);
            }
        }
    }

    /**
     * Runs the same blink as updateSwoop on a shorter schedule. The caster hides at 5, moves at 7,
     * shows at 9, hides at 14, then returns to the anchor and shows at 15. Three shots fire at
     * ticks 3, 10 and 13, and the tick-10 shot is variant 2, which adds an extra effect on impact.
     */
    private void updateDive() {
        if (timer >= duration && effects.size() == 0 || checkPlayers(1)) {
            finish();
        }
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.step();
            if (bullet.age >= bullet.lifetime) {
                setRandomDelay(5, 5, 10, true);
                if (bullet.variant == 0) {
                    GameScreen.playEffect((short) 1, 0, bullet.startX + MathUtil.rand(20), bullet.startY + MathUtil.rand(20), side, context);
                    GameScreen.playEffect((short) 35, 0, bullet.startX, bullet.startY, side, context);
                } else if (bullet.variant == 1 || bullet.variant == 2) {
                    GameScreen.playEffect((short) 1, 0, bullet.startX + MathUtil.rand(20), bullet.startY + MathUtil.rand(20), side, context);
                    GameScreen.playEffect((short) 35, 0, bullet.startX, bullet.startY, side, context);
                    if (bullet.variant == 2) {
                        GameScreen.playEffect((short) 108, 5, bullet.startX, bullet.startY, side, context);
                    }
                }
                effects.remove(bullet);
                i--;
            }
        }
        if (timer == 5) {
            caster.hidden = true;
        }
        if (timer == 14) {
            caster.hidden = true;
        }

        if (timer == 7) {
            caster.x -= lane * 10;
            caster.y += MathUtil.pick(1, 2) * 20;
            aimY = caster.y - caster.height / 2;
            aimX = caster.x;
            aimY -= 6;
            if (side == 0) {
                aimX -= 30;
            } else {
                aimX += 30;
            }
        }

        // The return and the reappearance both happen at tick 15, so after hiding at 14 the caster
        // stays hidden for one tick.
        if (timer == 15) {
            caster.x = anchorX;
            caster.y = anchorY;
            aimY = caster.y - caster.height / 2;
            aimX = caster.x;
            aimY -= 6;
            if (side == 0) {
                aimX -= 30;
            } else {
                aimX += 30;
            }
        }

        if (timer == 9) {
            caster.hidden = false;
        }

        if (timer == 15) {
            caster.hidden = false;
        }

        int offset = 30;
        if (timer == 3 || timer == 10 || timer == 13) {
            if (!checkPlayers(3)) {
                if (side == 0) {
                    offset = -offset;
                }

                Bullet bullet = aimedBullet(target.x - (caster.x + offset),
                        (target.y - (target.height / 2)) - (caster.y - (caster.height / 2)),
                        new Bullet(),
                        caster.x + offset, caster.y - (caster.height / 2), target.x,
                        target.y - (target.height / 2));
                bullet.variant = 1;
                // Only the shot fired from the displaced position is variant 2.
                if (timer == 10) {
                    bullet.variant = 2;
                }
                GameScreen.playEffect((short) 1, 0, aimX, aimY, side, context);
                effects.add(bullet);
            }
        }
    }

    /**
     * At every multiple of 5 from tick 5 it plays a hit on the target, with an extra effect at
     * tick 10. On every tick before duration it adds a particle near the aim point, on the side
     * away from the caster's facing. The particles are aged and removed even after finish() has
     * been called.
     */
    private void updateRetreat() {
        if (timer >= duration) {
            finish();
        } else {
            if (timer > 4 && timer % 5 == 0) {
                if (target != null) {
                    setRandomDelay(5, 5, 10, true);
                    playCue(1, target);
                    GameScreen.playEffect((short) 38, 1, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                    if (timer == 10) {
                        GameScreen.playEffect((short) 108, 3, target.x + MathUtil.rand(15), target.y - MathUtil.between(0, target.height / 4 * 3), side, context);
                    }
                }
            }
            if (caster != null) {
                // The x offset is 20 px behind the aim point, mirrored for side 0. The vertical
                // spread is rand(height / 2), or rand(25) when height is 1 or less.
                int x = aimX - 20;
                if (side == 0) {
                    x = aimX + 20;
                }
                int y = 25;
                if (caster.height > 1) {
                    y = caster.height / 2;
                }
                Particle part = new Particle(x + MathUtil.rand(20), aimY + MathUtil.rand(y));
                effects.add(part);
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle part = (Particle) effects.get(i);
            part.age++;
            // Each particle is removed on its fourth tick of aging.
            if (part.age >= 4) {
                effects.remove(part);
                i--;
            }
        }
    }

    /**
     * From tick 4 it fires at the next spawn entry on every even tick, and each bullet gets a
     * random variant from roll(6). castState is re-rolled on ticks when roll(2) returns 0. Impacts
     * play a skill-specific effect for 49 or 50 plus a shared one, and the routine finishes after
     * duration once effects is empty, resetting castState.
     */
    private void updateShots() {
        if (timer >= 4) {
            if (caster != null) {
                if (MathUtil.roll(2) == 0) {
                    caster.castState = MathUtil.rand(2);
                    lastCastState = caster.castState;
                }
            }

            if (timer % 2 == 0 && spawnIndex < spawns.size()) {
                SpawnEntry entry = (SpawnEntry) spawns.get(spawnIndex);
                spawnIndex++;
                if (entry != null) {
                    Actor victim = Actor.find((int) entry.kind, entry.slot);
                    if (victim != null)
                    {
                        // The target point is the victim's foot position raised by half the
                        // caster's height, given as an offset from the aim point.
                        Bullet bullet = placeBullet(victim.x - aimX, victim.y - (caster.height / 2) - aimY, new Bullet());
                        bullet.variant = MathUtil.roll(6);
                        effects.add(bullet);
                    }
                }
            }
        }

        if (timer >= duration) {
            if (effects.size() == 0) {
                if (caster != null) {
                    caster.castState = 0;
                }
                finish();
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Bullet bullet = (Bullet) effects.get(i);
            bullet.step();
            if (bullet.age >= bullet.lifetime) {
                if (skillId == 49) {
                    GameScreen.playEffect((short) 1, 0, bullet.x, bullet.y, side, context);
                } else if (skillId == 50) {
                    GameScreen.playEffect((short) 35, 0, bullet.x, bullet.y, side, context);
                }
                // The shared impact effect plays for every skill; skills other than 49 and 50 get
                // only this one.
                GameScreen.playEffect((short) 93, 2, bullet.x, bullet.y, side, context);
                effects.remove(bullet);
                i--;
            }
        }
    }
}
