/*
 * Runs a boss's skill timelines, one private routine per skill. Each routine reads the inherited
 * tick counter and never advances it, so the caller's tick drives every timeline. A routine acts
 * on the current tick: it spawns Particles or Bullets into the shared lists, raises or pushes the
 * caster through lift and pushX, and calls applyHit on target at fixed ticks. Most routines call
 * finish() only once tick has reached duration and their list has emptied, so a skill can run past
 * duration until its last projectile lands. target and caster must be set before any routine runs,
 * because most routines use them without a null check.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public final class BossAi extends Sprite {

    /**
     * Position in hitList used by updateBarrage3 and updateSeeking. It advances once per entry
     * taken, so each entry is aimed at no more than once, and nothing here resets it.
     */
    private int spawnIndex;
    /**
     * Only offsets2[4][0] is read, by updateLaser, as the beam's horizontal offset from posX, so
     * the array needs at least five rows.
     */
    private int[][] offsets2;
    private Actor target;
    /**
     * Most routines use effects, and the type it holds depends on the routine, so the casts inside
     * each routine must match what that routine adds. updateSeeking keeps its Bullets in
     * particles, and updateTimer is the only routine that reads bullets.
     */
    private EntityList effects, particles, bullets;
    private int counter;

    /**
     * Type selects the volley's layout, and any type other than 0 to 3 adds nothing. Count
     * particles are spaced 7 pixels apart: type 0 in a row, types 1 to 3 in a column. For example,
     * type 0 with facing 2, x = 100 and count 3 places particles at x 100, 107 and 114.
     */
    private void spawnVolley(int type, int x, int y, int count) {
        int xp;
        int i;
        Particle p;
        if (type == 0) {
            for (i = 0; i < count; i++) {
                p = new Particle();
                p.y = y;
                if (facing == 2) {
                    xp = x + (i * 7);
                } else {
                    xp = x - (i * 7);
                }
                p.x = xp;
                p.vy = -7;
                p.frame = 2;
                p.life = 5;
                // Each particle independently gets transform 0 or 2, depending on whether
                // randomInt(2) returns 0.
                p.transform = MathUtil.randomInt(2) == 0 ? 0 : 2;
                effects.add(p);
            }
        } else if (type == 1) {
            // Type 1 always drifts at vx -5, whatever the facing.
            for (i = 0; i < count; i++) {
                p = new Particle();
                p.y = y + (i * 7);
                xp = x;
                p.x = xp;
                p.vx = -5;
                p.frame = 3;
                p.life = 5;
                p.transform = MathUtil.randomInt(2) == 0 ? 0 : 2;
                effects.add(p);
            }
        } else if (type == 2) {
            // Types 2 and 3 differ only in frame. Both move at vx 3 when facing is 0 and at -3
            // otherwise.
            for (i = 0; i < count; i++) {
                p = new Particle();
                p.y = y + (i * 7);
                xp = x;
                p.x = xp;
                p.vx = -3;
                if (facing == 0) {
                    p.vx = 3;
                }
                p.frame = 0;
                p.life = 4;
                p.transform = MathUtil.randomInt(2) == 0 ? 0 : 2;
                effects.add(p);
            }
        } else if (type == 3) {
            for (i = 0; i < count; i++) {
                p = new Particle();
                p.y = y + (i * 7);
                xp = x;
                p.x = xp;
                p.vx = -3;
                if (facing == 0) {
                    p.vx = 3;
                }
                p.frame = 1;
                p.life = 4;
                p.transform = MathUtil.randomInt(2) == 0 ? 0 : 2;
                effects.add(p);
            }
        }
    }

    /**
     * Lifts the caster and the target together, landing hits at ticks 8 and 13. The method keeps
     * running until duration has passed and every particle has expired.
     */
    private void updateHover() {
        Particle p;
        Particle p2;
        int i;
        // At tick 2, posX is offset 14 pixels from originX: -14 when facing is 2, +14 otherwise.
        // posY is set half the caster's height above originY.
        if (tick == 2) {
            int xp = 14;
            if (facing == 2) {
                xp = -14;
            }
            posX = originX + xp;
            posY = originY - (caster.height / 2);
            caster.x = posX;
            caster.y = originY;
        }
        if (tick == 4) {
            caster.locked = false;
        }
        // At tick 5, posX shifts by the opposite offset, which returns it to originX. With facing
        // 2, it goes from originX - 14 back to originX. Three particles then rise at vy -10.
        if (tick == 5) {
            int xp = -14;
            if (facing == 2) {
                xp = 14;
            }
            posX += xp;
            for (i = 0; i < 3; i++) {
                p2 = new Particle();
                p2.y = posY;
                xp = i * 7;
                if (facing == 2) {
                    xp = posX + xp;
                } else {
                    xp = posX - xp;
                }
                p2.x = xp;
                p2.vy = -10;
                p2.frame = 2;
                p2.life = 5;
                effects.add(p2);
            }
        }
        if (tick > 5) {
            // From tick 6 to 10, lift climbs 0, 10, 20, 30, 40 for the caster and 0 to 48 for the
            // target. From tick 11 to 14, the lifts hold at 50 and 60 while the caster is pushed 5
            // pixels: positive when facing is 0, negative otherwise.
            if (tick < 11) {
                caster.lift = 10 * (tick - 6);
                target.lift = 12 * (tick - 6);
            } else if (tick < 15) {
                caster.lift = 50;
                target.lift = 60;
                caster.pushX = -5;
                if (facing == 0) {
                    caster.pushX = 5;
                }
            }
        }
        if (tick == 8) {
            applyHit(0, target);
        }
        // Decrementing i after a remove keeps the next particle, which shifts into slot i, from
        // being skipped. The same pattern appears in every removal loop below.
        i = 0;
        while (i < effects.size()) {
            p2 = (Particle) effects.get(i);
            p2.update();
            if (p2.age >= p2.life) {
                effects.remove(p2);
                i--;
            }
            i++;
        }
        if (tick == 13) {
            applyHit(1, target);
            for (i = 0; i < 3; i++) {
                p = new Particle();
                // The particles start at the caster's lifted height, which is 50 at tick 13, and
                // stack down 7 pixels each.
                p.y = (posY - caster.lift) + (i * 7);
                p.x = posX;
                p.vx = -3;
                if (facing == 0) {
                    p.vx = 3;
                }
                p.frame = 0;
                p.life = 4;
                effects.add(p);
            }
        }
        if (tick >= duration && effects.size() == 0) {
            setRandomDelay(3, 5, 10, false);
            caster.lift = 0;
            finish();
        }
    }

    /**
     * While tick is within duration and checkPlayers(1) is false, the method plays the rise and
     * slam and returns early. Otherwise it falls through to the cleanup at the end.
     */
    private void updateDescent() {
        if (tick <= duration && !checkPlayers(1)) {
            // From tick 0 to 4, lift grows by 40 per tick, up to 160, while the caster drifts by
            // moveSpeed. Ticks 5 to 7 lock the caster.
            if (tick < 5) {
                caster.lift = 40 * tick;
                caster.pushX = moveSpeed;
            } else if (tick < 8) {
                caster.locked = true;
            }
            // Tick 5 snaps the caster back to originX, stops its drift and holds it at lift 100
            // for one tick.
            if (tick == 5) {
                caster.x = originX;
                caster.pushX = 0;
                caster.lift = 100;
            }
            if (tick == 6) {
                setRandomDelay(2, 5, 10, false);
                caster.lift = 0;
                applyHit(1, target);
                // target.y - target.height / 2 is the target's body centre, the aim point most
                // routines use. randomOffset(5) jitters the effect.
                World.spawnEffect((short) 1, 0, originX + MathUtil.randomOffset(5), (target.y - (target.height / 2)) + MathUtil.randomOffset(5), facing, source);
                World.spawnEffect((short) 90, 0, originX, target.y + 10, facing, source);
                return;
            }
            return;
        }
        // The caster is released and anchored at posX only when checkPlayers(1) is false. The
        // final hit and finish() run in both cases.
        if (!checkPlayers(1)) {
            caster.anchorX = posX;
            caster.locked = false;
            caster.lift = 0;
        }
        applyHit(0, target);
        finish();
    }

    /**
     * The caster makes two hops and reverses direction between them. The routine ends once tick
     * passes duration or checkPlayers(1) is true.
     */
    private void updateSpin() {
        if (tick > duration || checkPlayers(1)) {
            if (!checkPlayers(1)) {
                caster.anchorX = posX;
                caster.lift = 0;
                caster.pushX = 0;
            }
            finish();
        }
        // The first hop reaches lift 0, 10, 20 on ticks 0 to 2, then 30, 20, 10 on ticks 3 to 5,
        // and lands on tick 6.
        if (tick < 3) {
            caster.lift = 10 * tick;
            caster.pushX = moveSpeed;
        } else if (tick < 6) {
            caster.lift = 10 * (6 - tick);
            caster.pushX = moveSpeed;
        }
        if (tick == 6) {
            caster.lift = 0;
            caster.pushX = 0;
        }
        // Tick 17 swaps direction between 0 and 2. moveSpeed becomes -20 when the new direction is
        // 0 and +20 otherwise, so the second hop moves the new way.
        if (tick == 17) {
            caster.direction = caster.direction == 0 ? 2 : 0;
            moveSpeed = 20;
            if (caster.direction == 0) {
                moveSpeed = -20;
            }
            applyHit(0, target);
        }
        if (tick == 8 || tick == 13) {
            World.spawnEffect((short) 1, 0, originX + MathUtil.randomOffset(5), (target.y - (target.height / 2)) + MathUtil.randomOffset(5), facing, source);
        }
        // The second hop rises through lift 5 to 20 on ticks 18 to 21 and falls through 15 to 0 on
        // ticks 22 to 25.
        if (tick > 17) {
            if (tick < 22) {
                caster.lift = (tick - 17) * 5;
                caster.pushX = moveSpeed;
                return;
            } else if (tick < 26) {
                caster.lift = (25 - tick) * 5;
                caster.pushX = moveSpeed;
            }
        }
    }

    /**
     * Fires one Bullet per resolvable hitList actor. Each Bullet leaves a short-lived trail
     * particle every tick, with a random frame below Config2.frameCount.
     */
    private void updateSpread() {
        int m;
        int i = 0;
        while (i < effects.size()) {
            Bullet b = (Bullet) effects.get(i);
            Particle p = new Particle(b.x, b.y);
            m = MathUtil.randomInt(Config2.frameCount);
            p.frame = m;
            particles.add(p);
            b.update();
            // When a bullet reaches its duration, an impact is spawned at its own target's body
            // centre instead of at the bullet.
            if (b.age >= b.duration) {
                World.spawnEffect((short) 1, 0, b.target.x + MathUtil.randomOffset(5), (b.target.y - (b.target.height / 2)) + MathUtil.randomOffset(5), facing, source);
                effects.remove(b);
                i--;
            }
            i++;
        }
        i = 0;
        while (i < particles.size()) {
            Particle p2 = (Particle) particles.get(i);
            p2.age++;
            // Trail particles age only here and are dropped at age 2, so each one lasts about two
            // calls.
            if (p2.age >= 2) {
                particles.remove(p2);
                i--;
            }
            i++;
        }
        // Entries that are null or whose actor Actor.find no longer returns are skipped. target is
        // set on the Bullet that aimBullet returns, because that is the object stored.
        if (tick == 2) {
            i = 0;
            while (i < hitList.size()) {
                SpawnEntry ae = (SpawnEntry) hitList.get(i);
                Actor p3;
                if (ae != null && (p3 = Actor.find((int) ae.type, ae.id)) != null) {
                    Bullet b2 = new Bullet();
                    b2 = aimBullet(p3.x - posX, (p3.y - (p3.height / 2)) - posY, b2);
                    b2.target = p3;
                    effects.add(b2);
                }
                i++;
            }
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    /**
     * Leaps high and slams down. Lift goes 0, 70, 140, 210, 280 on ticks 0 to 4, holds 330 on
     * ticks 5 to 10, then drops as (13 - tick) * 110: 220, 110, 0.
     */
    private void updateSweep2() {
        if (tick < duration && !checkPlayers(1)) {
            if (tick < 5) {
                caster.lift = 70 * tick;
            } else if (tick >= 5 && tick <= 10) {
                caster.lift = 330;
            } else if (tick <= 13) {
                caster.lift = (13 - tick) * 110;
            }
            // At the top of the leap, the caster is moved to the origin, so it comes down there.
            if (tick == 10) {
                caster.x = originX;
                caster.y = originY;
            }
            // On landing, the target effect appears only when checkPlayers(2) is false. The ground
            // effect and hit 2 always happen, and skillId 22 adds one more effect 20 pixels below
            // the origin.
            if (tick == 13) {
                setRandomDelay(3, 5, 10, false);
                caster.lift = 0;
                if (!checkPlayers(2)) {
                    World.spawnEffect((short) 1, 0, originX + MathUtil.randomOffset(5), (target.y - (target.height / 2)) + MathUtil.randomOffset(5), facing, source);
                }
                World.spawnEffect((short) 9, 0, originX, originY, facing, source);
                applyHit(2, target);
                if (skillId == 22) {
                    World.spawnEffect((short) 45, 0, originX, originY + 20, facing, source);
                    return;
                }
                return;
            }
            return;
        }
        // This point is reached once tick hits duration or checkPlayers(1) is true.
        if (!checkPlayers(1)) {
            caster.anchorX = posX;
        }
        finish();
    }

    /**
     * Tick 12 launches one particle with a life of 12, 30 pixels below posY, moving 10 pixels per
     * tick toward the facing side.
     */
    private void updateLaser() {
        int i;
        if (tick == 12) {
            applyHit(1, target);
            World.spawnEffect((short) 8, 0, originX, originY, facing, source);
            Particle p = new Particle(posX + this.offsets2[4][0], posY + 30);
            i = -10;
            if (facing == 2) {
                i = 10;
            }
            p.vx = i;
            p.life = 12;
            effects.add(p);
        }
        if (tick == 13) {
            setRandomDelay(1, 6, 12, false);
            i = -10;
            if (facing == 2) {
                i = 10;
            }
            // The extended effect runs from the same start to 12 * 10 = 120 pixels along the
            // facing direction: +120 when facing is 2, -120 otherwise.
            World.spawnExtendedEffect((short) 62, 0, posX + this.offsets2[4][0], posY + 30, posX + this.offsets2[4][0] + (i * 12), posY + 30, facing, source);
        }
        i = 0;
        while (i < effects.size()) {
            Particle p2 = (Particle) effects.get(i);
            p2.update();
            // Frames flicker randomly between the first two until the last two ticks of life, when
            // frame 2 is held.
            if (p2.age < p2.life - 2) {
                p2.frame = MathUtil.randomInt(2);
            } else {
                p2.frame = 2;
            }
            // On every third tick, each live particle spawns an effect at its own position.
            if (tick % 3 == 0) {
                World.spawnEffect((short) 59, 0, p2.x, p2.y, facing, source);
            }
            if (p2.age >= p2.life) {
                effects.remove(p2);
                i--;
            }
            i++;
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    /**
     * Throws one projectile out to the target and back. The routine ends when duration has passed
     * with no bullet left, or as soon as checkPlayers(3) is true.
     */
    private void updateHoming() {
        if ((tick >= duration && effects.size() == 0) || checkPlayers(3)) {
            // The overlay is reset only when checkPlayers(1) is false and an overlay exists.
            if (!(checkPlayers(1) || caster.overlay == null)) {
                caster.overlay.setState((byte) 0);
            }
            finish();
        }
        int i;
        Bullet b;
        Bullet bc;
        Bullet aimed;
        // Tick 2 locks the caster, sets the overlay to state 1 and launches a stage 0 bullet at
        // the target's body centre.
        if (tick == 2) {
            setRandomDelay(3, 5, 10, false);
            caster.locked = true;
            if (caster.overlay != null) {
                caster.overlay.setState((byte) 1);
            }
            b = new Bullet();
            i = target.x - posX;
            int yp = (target.y - (target.height / 2)) - posY;
            b.target = target;
            aimed = aimBullet(i, yp, b);
            aimed.stage = 0;
            aimed.direction = facing;
            effects.add(aimed);
        }
        i = 0;
        while (i < effects.size()) {
            b = (Bullet) effects.get(i);
            b.update();
            // A stage 2 bullet that arrives unlocks the caster and clears the overlay. For other
            // stages, the hit fires only on the tick where age equals duration exactly, so a
            // lingering bullet hits once.
            if (b.age >= b.duration) {
                if (b.stage == 2) {
                    caster.locked = false;
                    if (caster.overlay != null) {
                        caster.overlay.setState((byte) 0);
                    }
                    effects.remove(b);
                    i--;
                } else if (b.age == b.duration) {
                    World.spawnEffect((short) 8, 0, originX, originY, facing, source);
                    applyHit(1, target);
                }
            }
            // stage 0 flies to the target, stage 1 turns back, stage 2 returns to the caster
            if (b.stage == 0 && b.age >= 8) {
                int xp = target.x - b.x;
                int yp = (target.y - (target.height / 2)) - b.y;
                bc = new Bullet();
                bc.target = target;
                aimed = aimBulletFrom(xp, yp, bc, b.x, b.y, target.x, target.y - (target.height / 2));
                aimed.stage = 1;
                aimed.direction = facing == 0 ? 2 : 0;
                effects.add(aimed);
                effects.remove(b);
                i--;
            } else if (b.age >= 22 && b.stage == 1) {
                holdTime = 20;
                bc = new Bullet();
                int xp = posX - b.x;
                int yp = posY - b.y;
                aimed = aimBulletFrom(xp, yp, bc, b.x, b.y, posX, posY);
                aimed.stage = 2;
                aimed.direction = facing;
                effects.add(aimed);
                effects.remove(b);
                i--;
            }
            i++;
        }
    }

    /**
     * A single hit with an effect at tick 6, then the routine ends at duration.
     */
    private void updateCharge4() {
        if (tick == 6) {
            setRandomDelay(3, 5, 10, false);
            World.spawnEffect((short) 8, 0, originX, originY, facing, source);
            applyHit(1, target);
        }
        if (tick >= duration) {
            finish();
        }
    }

    /**
     * Between ticks 10 and 16, the caster hops: lift goes 0, 10, 20, then 30, 20, 10. It lands at
     * tick 16 with a hit.
     */
    private void updateRain() {
        if (tick < duration && !checkPlayers(1)) {
            if (tick >= 10 && tick <= 16) {
                int i;
                if (tick < 13) {
                    i = (tick - 10) * 10;
                    caster.lift = i;
                    caster.pushX = moveSpeed;
                } else if (tick < 16) {
                    i = (16 - tick) * 10;
                    caster.lift = i;
                    caster.pushX = moveSpeed;
                }
                if (tick == 16) {
                    if (!checkPlayers(2)) {
                        // The effect sits two-thirds of the target's height above its feet, plus
                        // 10. For a height of 60, that is 60 / 3 = 20, shifted left once to 40, so
                        // it lands at y - 30.
                        World.spawnEffect((short) 25, 0, target.x, target.y - ((target.height / 3) << 1) + 10, facing, source);
                    }
                    caster.lift = 0;
                    caster.pushX = 0;
                    applyHit(1, target);
                }
            }
            if (tick == 18) {
                World.spawnTimedEffect((short) 30, 0, posX, posY + 10, 200, facing, source);
            }
            // Tick 26 lands the second hit. The target effect and random delay happen only when
            // checkPlayers(2) is false.
            if (tick == 26) {
                if (!checkPlayers(2)) {
                    setRandomDelay(2, 5, 10, false);
                    World.spawnEffect((short) 25, 0, target.x, target.y - ((target.height / 3) << 1) + 5, facing, source);
                }
                caster.lift = 0;
                caster.pushX = 0;
                applyHit(1, target);
                return;
            }
            return;
        }
        finish();
    }

    /**
     * Hits at ticks 12 and 27, each skipped entirely when checkPlayers(2) is true.
     */
    private void updateBurst() {
        if (tick == 12 || tick == 27) {
            if (!checkPlayers(2)) {
                setRandomDelay(2, 5, 10, false);
                World.spawnEffect((short) 25, 0, target.x, target.y - ((target.height / 3) << 1) + 10, facing, source);
                applyHit(0, target);
            }
        }
        if (tick == 15) {
            World.spawnTimedEffect((short) 30, 0, posX, posY, 300, facing, source);
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    /**
     * Fires on every fourth tick from 10 until duration. On ticks divisible by 8, while hitList
     * still has entries, it fires one bullet at the next entry; otherwise it fires two untargeted
     * bullets. For example, tick 12 gives a random pair and tick 16 gives an aimed shot.
     */
    private void updateBarrage3() {
        int i;
        if (tick >= 10 && tick < duration && tick % 4 == 0) {
            if (tick % 8 != 0 || this.spawnIndex >= hitList.size()) {
                for (i = 0; i < 2; i++) {
                    Bullet b = new Bullet();
                    // Untargeted bullets aim about 120 pixels ahead, jittered by randomOffset(30),
                    // and vertically by randomOffset(50). x is mirrored when facing is 0.
                    int xp = 120 + MathUtil.randomOffset(30);
                    int yp = MathUtil.randomOffset(50);
                    if (facing == 0) {
                        xp = -xp;
                    }
                    b = aimBullet(xp, yp, b);
                    effects.add(b);
                }
            } else {
                SpawnEntry ae = (SpawnEntry) hitList.get(this.spawnIndex);
                // The index advances even when the entry is null or its actor cannot be found, so
                // a missing entry is skipped, not retried.
                this.spawnIndex++;
                Actor p;
                if (ae != null && (p = Actor.find((int) ae.type, ae.id)) != null) {
                    Bullet b2 = new Bullet();
                    i = p.x - posX;
                    int yp2 = (p.y - (p.height / 2)) - posY;
                    b2.target = p;
                    b2 = aimBullet(i, yp2, b2);
                    effects.add(b2);
                }
                setRandomDelay(3, 5, 10, false);
            }
        }
        i = 0;
        while (i < effects.size()) {
            Bullet b3 = (Bullet) effects.get(i);
            b3.update();
            if (b3.age >= b3.duration) {
                World.spawnEffect((short) 61, 0, b3.x, b3.y, facing, source);
                // Every bullet spawns an impact on arrival, but only bullets with a target apply a
                // hit.
                if (b3.target != null) {
                    applyHit(0, b3.target);
                }
                effects.remove(b3);
                i--;
            }
            i++;
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    /**
     * Fires three shots at the target, on ticks 10, 14 and 18. Each arrival hits only when
     * randomInt(3) returns 0.
     */
    private void updateAimed() {
        if (tick == 10 || tick == 14 || tick == 18) {
            if (!checkPlayers(2)) {
                Bullet b = new Bullet();
                b = aimBullet(target.x - posX, (target.y - (target.height / 2)) - posY, b);
                effects.add(b);
            }
        }
        int i = 0;
        while (i < effects.size()) {
            Bullet b2 = (Bullet) effects.get(i);
            b2.update();
            if (b2.age >= b2.duration) {
                World.spawnEffect((short) 61, 0, b2.x, b2.y, facing, source);
                if (MathUtil.randomInt(3) == 0) {
                    applyHit(0, target);
                }
                effects.remove(b2);
                i--;
            }
            i++;
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    private void updateSpikes() {
        int i;
        int xp;
        // A single bullet is fired 4 ticks before duration, and only when checkPlayers(2) is
        // false.
        if (tick == duration - 4) {
            if (!checkPlayers(2)) {
                Bullet b = new Bullet();
                b = aimBullet(target.x - posX, (target.y - (target.height / 2)) - posY, b);
                effects.add(b);
            }
        }
        int kind = 0;
        i = 0;
        while (i < effects.size()) {
            Bullet b2 = (Bullet) effects.get(i);
            b2.update();
            // skillId 150 gives kind 1, 113 gives kind 0 and any other value gives kind 2. Kinds 0
            // and 1 become the variant of effect 60, while kind 2 spawns two effects, the second
            // with effectVariant.
            if (skillId == 150) {
                kind = 1;
            } else if (skillId == 113) {
                kind = 0;
            } else {
                kind = 2;
            }
            if (b2.age >= b2.duration) {
                if (kind < 2) {
                    World.spawnEffect((short) 60, kind, b2.x, b2.y, facing, source);
                } else {
                    xp = b2.x;
                    int yp = b2.y;
                    World.spawnEffect((short) 34, 0, xp, yp, facing, source);
                    World.spawnEffect((short) 87, effectVariant, b2.x, b2.y, facing, source);
                }
                effects.remove(b2);
                i--;
            }
            i++;
        }
        if (tick >= duration && effects.size() == 0) {
            finish();
        }
    }

    /**
     * On ticks 0, 3, 6 and 9, applies a hit and spawns an effect jittered by randomOffset(15)
     * around the origin.
     */
    private void updateQuake() {
        if (tick < 10 && tick % 3 == 0) {
            applyHit(0, target);
            World.spawnEffect((short) 1, 0, originX + MathUtil.randomOffset(15), originY + MathUtil.randomOffset(15), facing, source);
            setRandomDelay(3, 5, 10, false);
        }
        if (tick >= duration) {
            finish();
        }
    }

    /**
     * Tick 4 switches every particle to transform 2. Tick 12 lines them up and sends them off at
     * moveSpeed.
     */
    private void updateDive2() {
        if (tick == 4) {
            for (int i = 0; i < effects.size(); i++) {
                Particle p = (Particle) effects.get(i);
                p.transform = 2;
            }
        }
        if (tick == 12) {
            for (int i = 0; i < effects.size(); i++) {
                Particle p2 = (Particle) effects.get(i);
                // When checkPlayers(1) is true, the particles start at posX. Otherwise they start
                // 20 pixels from the caster: +20 when facing is 0, -20 otherwise.
                if (checkPlayers(1)) {
                    p2.x = posX;
                } else if (facing == 0) {
                    p2.x = caster.x + 20;
                } else {
                    p2.x = caster.x - 20;
                }
                // Particles stack downward 4 pixels apart, starting 28 above the caster's y.
                p2.y = (caster.y - 28) + (i * 4);
                p2.vx = moveSpeed;
            }
        }
        for (int i = 0; i < effects.size(); i++) {
            Particle p3 = (Particle) effects.get(i);
            p3.update();
            // Only the first particle tests for a hit, and only every fourth tick, when it is
            // within 30 pixels of the target horizontally.
            if (!checkPlayers(2) && i == 0 && tick % 4 == 0) {
                if (MathUtil.abs(p3.x - target.x) < 30) {
                    World.spawnEffect((short) 1, 0, target.x + MathUtil.randomOffset(5), (target.y - (target.height / 2)) + MathUtil.randomOffset(5), facing, source);
                    applyHit(0, target);
                }
            }
        }
        // At duration, the caster is marked landed and stopped. Before that, from tick 12, it is
        // pushed at the same moveSpeed as the particles.
        if (tick >= duration) {
            if (!checkPlayers(1)) {
                caster.landed = true;
                caster.pushX = 0;
            }
            finish();
        } else if (tick >= 12 && !checkPlayers(1)) {
            caster.pushX = moveSpeed;
        }
    }

    /**
     * On ticks 12, 16, 20 and so on before duration, fires at hitList actors in order. Once the
     * list is used up, it fires untargeted bullets near the main target. These Bullets live in
     * particles, not effects.
     */
    private void updateSeeking() {
        if (tick > 10 && tick < duration && tick % 4 == 0) {
            if (this.spawnIndex < hitList.size()) {
                SpawnEntry p = (SpawnEntry) hitList.get(this.spawnIndex);
                this.spawnIndex++;
                if (p != null) {
                    Actor p2 = Actor.find((int) p.type, p.id);
                    if (p2 != null) {
                        Bullet b = aimBullet(p2.x - posX, (p2.y - (p2.height / 2)) - posY, new Bullet());
                        // Each bullet's stage is set from randomInt(3) when it is created.
                        b.stage = MathUtil.randomInt(3);
                        b.target = p2;
                        particles.add(b);
                    }
                }
            } else if (!checkPlayers(2)) {
                // Fallback shots jitter the target's position by randomOffset(30) on both axes and
                // leave the bullet's target unset.
                Bullet b2 = aimBullet((target.x + MathUtil.randomOffset(30)) - posX, ((target.y + MathUtil.randomOffset(30)) - (target.height / 2)) - posY, new Bullet());
                b2.stage = MathUtil.randomInt(3);
                particles.add(b2);
            }
        }
        int i = 0;
        while (i < particles.size()) {
            Bullet b3 = (Bullet) particles.get(i);
            b3.update();
            if (b3.age >= b3.duration) {
                // A targeted bullet places its effect on the target's body centre and passes the
                // target's bodyWidth and layer. An untargeted bullet uses its own position.
                if (b3.target != null) {
                    World.spawnExtendedEffect((short) 55, 0, b3.target.x, b3.target.y - (b3.target.height / 2), b3.target.bodyWidth, b3.target.layer, facing, source);
                } else {
                    World.spawnEffect((short) 55, 0, b3.x, b3.y, facing, source);
                }
                particles.remove(b3);
                i--;
            }
            i++;
        }
        if (tick >= duration && particles.size() == 0) {
            finish();
        }
    }

    /**
     * Moves existing particles up and down and reverses them at the bounds. With vy 4 and y -2, y
     * becomes 2; on the next call, vy is positive with y at or above 0, so it flips to -4 and y
     * returns to -2. Particles can overshoot a bound by up to one step.
     */
    private void updateBounce() {
        int i = 0;
        while (true) {
            int index = i;
            if (index >= effects.size()) {
                break;
            }
            Particle p = (Particle) effects.get(index);
            // bounce between y = 0 and y = -30
            if ((p.vy > 0 && p.y >= 0) || (p.vy < 0 && p.y <= -30)) {
                p.vy = -p.vy;
            }
            p.y += p.vy;
            i = index + 1;
        }
        // At tick 30, the caster is put back at its origin unless checkPlayers(1) is true.
        if (tick == 30 && !checkPlayers(1)) {
            caster.x = originX;
            caster.y = originY;
        }
        if (tick >= duration) {
            finish();
        }
    }

    /**
     * Integrates a ballistic path: gravity adds to velY each call, and velY moves curY. fixedX is
     * scaled by 1000, so 123456 draws at x 123. At tick == duration, the path snaps back to the
     * origin.
     */
    private void updateSpiral() {
        // x is kept in thousandths of a pixel
        this.velY += gravity;
        this.fixedX += velX;
        this.curY += this.velY;
        if (tick == duration) {
            this.fixedX = originX * 1000;
            this.curY = originY;
            World.spawnEffect((short) 68, 0, originX, originY + 10, facing, source);
        }
        int i;
        if (tick < duration) {
            // The loop body runs exactly once, adding one trail particle per call. The image is
            // primarySprite when randomInt(3) returns 0 and secondarySprite otherwise.
            for (i = 0; i <= 0; i++) {
                Particle p = new Particle();
                p.x = this.fixedX / 1000;
                p.y = this.curY;
                if (MathUtil.randomInt(3) == 0) {
                    p.image = this.primarySprite;
                } else {
                    p.image = this.secondarySprite;
                }
                effects.add(p);
            }
        } else if (effects.size() == 0) {
            finish();
        }
        i = 0;
        while (i < effects.size()) {
            Particle p2 = (Particle) effects.get(i);
            p2.age++;
            // Trail particles are dropped at age 8. No particles are added after duration, so the
            // trail empties within about 8 calls and then finish() runs.
            if (p2.age >= 8) {
                effects.remove(p2);
                i--;
            }
            i++;
        }
    }

    /**
     * Ends by elapsed game time instead of ticks, when currentTime - startTime reaches lifeTime.
     * After tick 10, it only ages the bullets list and removes nothing.
     */
    private void updateTimer() {
        if (tick > 10) {
            int i = 0;
            while (i < bullets.size()) {
                Bullet b = (Bullet) bullets.get(i);
                b.age++;
                i++;
            }
        }
        if (game.currentTime - this.startTime >= lifeTime) {
            finish();
        }
    }

    private void updateFinale() {
        if (tick == 5 && !checkPlayers(1)) {
            // The timed effect gets the remaining lifetime minus 200, in lifeTime's units, cast to
            // short. For example, lifeTime 3000 with 500 elapsed gives 2300. Values outside the
            // short range wrap when cast.
            World.spawnTimedEffect((short) 30, 2, caster.x, caster.y - (caster.height / 2), (short) ((int) ((lifeTime - (game.currentTime - this.startTime)) - 200L)), facing, source);
        }
        if (game.currentTime - this.startTime >= lifeTime) {
            finish();
        }
    }
}
