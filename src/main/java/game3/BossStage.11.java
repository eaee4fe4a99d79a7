package game3;

import game3.com.silvershield.onepiece.EntityList;

public final class BossStage extends Sprite {
    private EntityList bullets;
    private EntityList effects;
    private int phaseIndex;
    private Actor target;
    private int spawnIndex;
    private int drift;


    // ---------------------------------------------------------------- Phase behavior

    // Hidden dash to the other side of the target, leaving a particle trail.
    private void phasePhantomDash() {
        // The phase ends early if the opponent goes down; in both cases control passes to the
        // closing code below.
        if (step < stepCount && !isOpponentDown(1)) {
            if (step >= 12 && step <= 20) {
                player.invisible = true;
                if (player == World.localPlayer) {
                    Camera.tracking = false;
                }
            } else {
                player.invisible = false;
            }

            if (step == 16) {
                int offset = 220;
                if (side == 0) {
                    offset = -220;
                }
                // The 220-unit jump is made while the player is invisible (steps 12 to 20), so it
                // does not show on screen.
                player.x += offset;
                // homeX moves with the player so later phases measure from the new position, not
                // the starting one.
                homeX = player.x;
                // After the jump the player is on the other side, so side flips between 0 and 2
                // and the facing follows it.
                side = (byte) (side == 0 ? 2 : 0);
                player.facing = side;
            }
            if (step == 12) {
                Sprite.knockBack(-10, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                World.spawnEffect((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }
            if (step == 29) {
                playSound(5, 5, 10, true);
                hitTarget(2, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                if (!isOpponentDown(2)) {
                    World.spawnEffect((short) 8, 0, target.x, target.y - target.height / 2, side, owner);
                }
                World.spawnEffect((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }

            if (step > 20) {
                if (step < 27) {
                    if (side == 0) {
                        // The dash speed is four times player.speed; the shift sign follows the
                        // side the player now faces after the step 16 swap.
                        player.velocityX = -player.speed << 2;
                    } else {
                        player.velocityX = player.speed << 2;
                    }
                    // A particle is added only on even steps, except for attack 35, which leaves
                    // one on every step.
                    if (step % 2 == 0 || attack == 35) {
                        // The particle is placed half a step's movement behind the player, so the
                        // trail lags the dash rather than sitting on it.
                        Particle trail = new Particle(player.x - player.velocityX / 2, player.y);
                        bullets.add(trail);
                    }
                } else {
                    // Camera tracking was turned off while invisible and is restored here once the
                    // dash movement stops.
                    if (player == World.localPlayer) {
                        Camera.tracking = true;
                    }
                    player.velocityX = 0;
                }

                // trail particles live for three double-steps
                for (int i = 0; i < bullets.size(); i++) {
                    Particle trail = (Particle) bullets.get(i);
                    trail.tick++;
                    // tick / 2 >= 3 first holds at tick 6, so each trail particle survives six
                    // steps before removal.
                    if (trail.tick / 2 >= 3) {
                        // Removing the current element shifts later ones down, so i is stepped
                        // back to avoid skipping the next particle.
                        bullets.remove(trail);
                        i--;
                    }
                }
            }
            return;
        }

        // Reached once steps run out or the opponent is down; the local player gets control back
        // afterwards.
        finishStage();
        if (player == World.localPlayer) {
            World.setPlayerControl(true);
        }
    }

    // Faster hidden dash with extra hit and dust effects.
    private void phasePhantomDashBurst() {
        if (step < stepCount && !isOpponentDown(1)) {
            if (step >= 4 && step <= 11) {
                player.invisible = true;
                if (player == World.localPlayer) {
                    Camera.tracking = false;
                }
            } else {
                player.invisible = false;
            }

            // Same jump as the slower dash, but at step 7 inside the shorter invisible window of
            // steps 4 to 11.
            if (step == 7) {
                int offset = 220;
                if (side == 0) {
                    offset = -220;
                }
                player.x += offset;
                homeX = player.x;
                side = (byte) (side == 0 ? 2 : 0);
                player.facing = side;
            }
            if (step == 3) {
                Sprite.knockBack(-10, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                World.spawnEffect((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }
            if (step == 20) {
                playSound(5, 5, 10, true);
                hitTarget(2, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                if (!isOpponentDown(2)) {
                    World.spawnEffect((short) 8, 0, target.x, target.y - target.height / 2, side, owner);
                    World.spawnEffect((short) 108, 5, target.x, target.y - target.height / 2, side, owner);
                }
                World.spawnEffect((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }

            if (step > 11) {
                if (step < 18) {
                    if (side == 0) {
                        player.velocityX = -player.speed << 2;
                    } else {
                        player.velocityX = player.speed << 2;
                    }
                    if (step % 2 == 0 || attack == 35) {
                        Particle trail = new Particle(player.x - player.velocityX / 2, player.y);
                        bullets.add(trail);
                    }
                    // Dust under the feet is only spawned while the opponent is still up.
                    if (!isOpponentDown(1)) {
                        World.spawnEffect((short) 109, 0, player.x, player.y + 5, side, owner);
                    }
                } else {
                    if (player == World.localPlayer) {
                        Camera.tracking = true;
                    }
                    player.velocityX = 0;
                }

                // trail particles live for three double-steps
                for (int i = 0; i < bullets.size(); i++) {
                    Particle trail = (Particle) bullets.get(i);
                    trail.tick++;
                    // Same six-step lifetime as the slower dash trail.
                    if (trail.tick / 2 >= 3) {
                        bullets.remove(trail);
                        i--;
                    }
                }
            }
            return;
        }

        finishStage();
        if (player == World.localPlayer) {
            World.setPlayerControl(true);
        }
    }

    // Steps forward and back, then strikes at the anchor point.
    private void phaseCrossShots() {
        if (!isOpponentDown(1)) {
            // Steps 0 and 1 move forward and steps 2 to 4 move back by the same speed, so the
            // player ends roughly where it began.
            if (step < 2) {
                player.velocityX = swing;
            } else if (step < 5) {
                player.velocityX = -swing;
            } else {
                player.velocityX = 0;
            }
        }

        // The strike happens exactly at stepCount; only attack 144 deals damage, other attacks
        // only show an effect.
        if (step == stepCount) {
            if (!isOpponentDown(1)) {
                player.velocityX = 0;
            }
            if (attack == 144) {
                World.spawnEffect((short) 11, 0, anchorX + Rng.spread(5), anchorY + Rng.spread(10), side, owner);
                hitTarget(0, target);
            } else {
                World.spawnEffect((short) 1, 0, anchorX + Rng.spread(15), anchorY + Rng.spread(15), side, owner);
            }

            // With stepCount of 4 or more the phase ends at the strike; shorter phases end at step
            // 4 below instead.
            if (stepCount >= 4) {
                if (!isOpponentDown(1)) {
                    player.velocityX = 0;
                }
                finishStage();
            }
        }
        // When stepCount is under 4 the strike already happened, so the phase waits until step 4
        // to finish.
        if (stepCount < 4) {
            if (step == 4) {
                if (!isOpponentDown(1)) {
                    player.velocityX = 0;
                }
                finishStage();
            }
        }
    }

    // Short lunge, then a single strike whose effect depends on the attack.
    private void phaseSweepShots() {
        if (!isOpponentDown(1)) {
            if (step < 2) {
                player.velocityX = swingSpeed;
            } else {
                player.velocityX = -swingSpeed;
            }
        }

        // Uses >= so the phase still ends if step jumps past stepCount.
        if (step >= stepCount) {
            if (!isOpponentDown(1)) {
                player.velocityX = 0;
            }
            if (attack == 149) {
                World.spawnEffect((short) 8, 0, anchorX + Rng.spread(5), anchorY + Rng.spread(10), side, owner);
                hitTarget(0, target);
            } else if (attack == 143) {
                World.spawnEffect((short) 11, 0, anchorX + Rng.spread(5), anchorY + Rng.spread(10), side, owner);
                hitTarget(0, target);
            } else {
                World.spawnEffect((short) 1, 0, anchorX + Rng.spread(15), anchorY + Rng.spread(15), side, owner);
            }
            finishStage();
        }
    }

    // Area blast that marks every hit target.
    private void phaseDropBombs() {
        if (step == 7) {
            int wfx = homeX;
            if (side == 0) {
                wfx -= 15;
            } else {
                wfx += 15;
            }
            World.spawnEffect((short) 89, 0, wfx, homeY + 20, side, owner);
        }

        // From step 7 on, cooldown is held at 6 every step until the phase ends.
        if (step >= 7) {
            cooldown = 6;
        }

        if (step >= stepCount) {
            playSound(3, 5, 10, false);

            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                // Missing entries or actors that can no longer be found are skipped rather than
                // stopping the loop.
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.type);
                if (opp == null) continue;

                World.spawnEffect((short) 52, 0, opp.x, opp.y + 10, side, owner);
                World.spawnEffect((short) 8, 0, opp.x, opp.y - opp.height / 2, side, owner);
            }

            finishStage();
        }
    }

    // Aimed burst: charge shot towards the anchor, then hits every target.
    private void phaseAimedBurst() {
        if (step == 10) {
            if (!isOpponentDown(3)) {
                int tx = anchorX - homeX,
                        ty = anchorY - target.height - homeY - 30;
                aimProjectile(tx, ty, null);
                angleIndex = angleToIndex(Rng.angle(tx, ty));
                World.spawnEffect((short) 5, 0, homeX, homeY, side, owner);
                // The phase is lengthened by 10 steps only when the shot is fired, giving the
                // projectile time to travel.
                stepCount += 10;
            }
        }

        if (step >= stepCount) {
            int splashType = 0;
            // Attacks are compared as character codes; 'C', 'D' and 'E' choose damage level and
            // splash effects.
            if (attack == 'D') {
                splashType = 1;
            } else if (attack == 'E') {
                playSound(5, 5, 10, true);
                splashType = 2;
                World.spawnEffect((short) 48, 0, homeX - 30 + Rng.spread(10), homeY - 30 + Rng.spread(10),
                        side, owner);
                World.spawnEffect((short) 48, 0, homeX + 30 + Rng.spread(10), homeY - 30 + Rng.spread(10),
                        side, owner);
            }
            World.spawnEffect((short) 48, splashType, homeX, homeY, side, owner);

            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.type);
                if (opp == null) continue;

                if (attack == 'C') {
                    hitTarget(0, opp);
                    World.spawnEffect((short) 1, 0, opp.x, opp.y - opp.height / 2, side, owner);
                } else if (attack == 'D') {
                    hitTarget(1, opp);
                    for (int j = 0; j < 2; j++) {
                        World.spawnEffect((short) 1, 0, opp.x + Rng.spread(10),
                                opp.y - opp.height / 2 + Rng.spread(10), side, owner);
                    }
                } else if (attack == 'E') {
                    // Under 'E' only the first listed target takes a hit; the rest get a linking
                    // effect from the caster instead.
                    if (i == 0) {
                        hitTarget(2, opp);
                    } else {
                        World.spawnEffectBetween((short) 49, 0, homeX, homeY, opp.targetX, opp.targetY, side, owner);
                    }
                }
                World.spawnEffect((short) 93, 2, opp.x + Rng.spread(10),
                        opp.y - opp.height / 2 + Rng.spread(10), side, owner);
            }
            finishStage();
        }
    }

    // Teleport strike: jumps next to the anchor point, strikes, returns home.
    private void phaseTeleportStrike() {
        if (step < stepCount && !isOpponentDown(1)) {
            // Invisible while leaving (steps 3 to 11) and while returning (26 to 30); the moves at
            // steps 8 and 30 happen inside these windows.
            if (step >= 3 && step <= 11 || step >= 26 && step <= 30) {
                player.invisible = true;
            } else {
                player.invisible = false;
            }

            if (step == 8) {
                int n = 20;
                // The player lands 20 units to the side of the anchor, on the side away from its
                // facing.
                if (side == 2) {
                    n = -n;
                }
                player.x = anchorX + n;
                player.y = anchorY;
            }
            if (step == 12) {
                World.spawnEffect((short) 1, 0, anchorX + Rng.spread(10), anchorY - 5 + Rng.spread(10),
                        side, owner);
            }
            if (step == 20) {
                World.spawnEffect((short) 1, 0, anchorX + Rng.spread(10), anchorY - 5 + Rng.spread(10),
                        side, owner);
                hitTarget(0, target);
            }
            if (step == 30) {
                player.x = homeX;
                player.y = homeY;
            }
        } else {
            // The player is made visible again only if the opponent is still up.
            if (!isOpponentDown(1)) {
                player.invisible = false;
            }
            finishStage();
        }
    }

    // Two strikes at the anchor point.
    private void phaseFlashWarnings() {
        if (step == 2) {
            World.spawnEffect((short) 1, 0, anchorX + Rng.spread(10), anchorY + Rng.spread(10), side, owner);
            hitTarget(0, target);
        }
        if (step == 6) {
            World.spawnEffect((short) 1, 0, anchorX + Rng.spread(10), anchorY + Rng.spread(10), side, owner);
            hitTarget(0, target);
        }
        if (step >= stepCount)
        {
            finishStage();
        }
    }

    // Projectile to the anchor point that returns to where it started.
    private void phaseSpinProjectiles() {
        Projectile p;
        if (step == 2) {
            if (!isOpponentDown(1) && player.overlay != null) {
                player.overlay.setState((byte) 1);
            }
            p = new Projectile();
            int dx = anchorX - homeX;
            int dy = anchorY - homeY;
            p.mode = 1;
            aimProjectile(dx, dy, p);

            bullets.add(p);
        }


        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            // A projectile in mode 1 is the outbound shot; on arrival it strikes and launches a
            // mode 2 shot back.
            if (p.tick >= p.duration) {
                if (p.mode == 1) {
                    Projectile p2 = new Projectile();
                    World.spawnEffect((short) 1, 0, anchorX, anchorY, side, owner);
                    hitTarget(1, target);

                    // swap start and end points for the way back
                    int tmp = homeX;
                    homeX = anchorX;
                    anchorX = tmp;
                    tmp = homeY;
                    homeY = anchorY;
                    anchorY = tmp;

                    int dx = anchorX - homeX;
                    int dy = anchorY - homeY;
                    p2.mode = 2;
                    aimProjectile(dx, dy, p2);
                    bullets.add(p2);
                }
                // Any projectile that has reached its duration is removed, whether it returns or
                // not.
                bullets.remove(p);
                i--;
            }
        }

        // The phase waits for every projectile to finish as well as for the step count.
        if (step >= stepCount && bullets.size() == 0)
        {
            if (!isOpponentDown(1) && player.overlay != null)
            {
                player.overlay.setState((byte) 0);
            }
            finishStage();
        }
    }

    // Horizontal shot, then hits the targets one by one every other step.
    private void phaseHomingShots() {
        Projectile p;
        if (step == 18) {
            World.spawnWideEffect((short) 30, 0, startX, startY, 300, side, owner);
        }
        if (step == 28) {
            playSound(2, 6, 10, false);
            p = new Projectile();
            // The shot covers 260 units horizontally, leftward for side 0 and rightward for side
            // 2.
            int tx = -260;
            if (side == 2) tx = -tx;
            p = aimProjectile(tx, 0, p);

            p.y = startY;
            bullets.add(p);
        }

        if (step >= stepCount && bullets.size() == 0) {
            finishStage();
        }

        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            if (p.tick >= p.duration) {
                bullets.remove(p);
                i--;
            }
        }

        // From step 30 on, one target is hit every even step; spawnIndex keeps the position
        // between calls.
        if (step > 28 && step % 2 == 0 && spawnIndex < targets.size()) {
            SpawnEntry spawn = (SpawnEntry) targets.get(spawnIndex);
            spawnIndex += 1;
            Actor opp;
            if (spawn != null && (opp = Actor.find((int) spawn.id, spawn.type)) != null) {
                hitTarget(1, opp);
                World.spawnEffect((short) 48, 1, opp.x, opp.y - opp.height / 2, side, owner);
            }
        }
    }

    // One projectile per target; each bursts on arrival.
    private void phaseSpreadArc() {
        Projectile p;
        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            // Each projectile bursts on the actor it was aimed at, read from p.target at arrival.
            if (p.tick >= p.duration) {
                World.spawnEffect((short) 1, 0, p.target.x + Rng.spread(5),
                        p.target.y - p.target.height / 2 + Rng.spread(5), side, owner);
                bullets.remove(p);
                i--;
            }
        }

        if (step == 2) {
            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.type);
                if (opp == null) {
                    continue;
                }
                p = new Projectile();
                int tx = opp.x - homeX;
                int ty = opp.y - opp.height / 2 - homeY;
                p = aimProjectile(tx, ty, p);
                p.target = opp;
                // mode is set randomly to 0 or 1 per projectile.
                p.mode = Rng.nextInt(2);

                bullets.add(p);
            }
        }
        if (step >= stepCount && bullets.size() == 0) {
            finishStage();
        }
    }

    // Row of ground effects moving away from the caster.
    private void phaseWaveRings() {
        if (step == 18) {
            int wfx = -45;
            if (side == 2) {
                wfx = -wfx;
            }
            World.spawnEffect((short) 57, 0, homeX + wfx, homeY + 12,
                    side, owner);
        }

        if (step > 18 && step < 28) {
            if (step % 2 == 1) {
                // Each odd step places the pair 30 units further out; step 19 gives -70, step 27
                // gives -160 before the side flip.
                int wfx = -40 - ((step - 18) / 2 + 1) * 30;
                if (side == 2) {
                    wfx = -wfx;
                }
                World.spawnEffect((short) 58, 0, homeX + wfx, homeY + 30,
                        side, owner);
                World.spawnEffect((short) 59, 0, homeX + wfx, homeY + 30,
                        side, owner);
                playSound(2, 5, 10, false);
            }
        }
        if (step >= stepCount) {
            finishStage();
        }
    }

    // Shot at the target that splits into shards towards every target on impact.
    private void phaseChaseVolley() {
        Projectile p;
        if (step == 2) {
            // startX is added to drift once, at step 2.
            drift += startX;
        }
        if (step == 10) {
            if (!isOpponentDown(2)) {
                playSound(3, 5, 10, false);
                p = new Projectile();
                int tx = target.x - homeX;
                int ty = target.y - target.height / 2 - homeY;
                p = aimProjectile(tx, ty, p);
                World.spawnEffect((short) 12, 1, homeX, homeY, side, owner);
                bullets.add(p);
            }
        }

        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            if (p.tick >= p.duration) {
                // The burst point becomes the new home, so shards are aimed from where the shot
                // landed.
                homeX = p.x;
                homeY = p.y;
                for (int j = 0, n = targets.size(); j < n; j++) {
                    SpawnEntry spawn = (SpawnEntry) targets.get(j);
                    Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.type);
                    if (opp == null) {
                        continue;
                    }
                    // projectileSteps is set before each aimProjectile call, giving every shard 8
                    // to 12 steps.
                    projectileSteps = 8 + Rng.nextInt(5);
                    Projectile shard = new Projectile();
                    int tx = opp.x - homeX;
                    int ty = opp.y - opp.height / 2 - homeY;
                    shard = aimProjectile(tx, ty, shard);
                    shard.target = opp;
                    effects.add(shard);
                }
                World.spawnEffect((short) 57, 0, homeX, homeY, side, owner);
                // Random shards are added only when fewer than 8 shards exist.
                if (effects.size() < 8) {
                    for (int j = 0; j < 8 - bullets.size(); j++) {
                        projectileSteps = 8 + Rng.nextInt(5);
                        Projectile shard = new Projectile();

                        int randX = Rng.spread(120);
                        int randY = Rng.spread(50);
                        shard = aimProjectile(
                                randX, randY,
                                shard);
                        effects.add(shard);
                    }
                }
                bullets.remove(p);
                i--;
            }
        }

        for (int i = 0; i < effects.size(); i++) {
            p = (Projectile) effects.get(i);
            p.update();
            // Shards with a target hit exactly once, on the step their tick equals duration.
            if (p.tick == p.duration) {
                if (p.target != null) {
                    World.spawnEffect((short) 1, 0, p.x + Rng.spread(5), p.y + Rng.spread(5),
                            side, owner);
                    hitTarget(0, p.target);
                }
            }
            // Shards stay for 8 steps after arrival before removal.
            if (p.tick > p.duration + 8) {
                effects.remove(p);
                i--;
            }
        }
        // Finishing needs both lists empty, so the main shot and every shard must have run out.
        if (step >= stepCount && effects.size() == 0 && bullets.size() == 0) {
            finishStage();
        }
    }

    // Two shots per target plus random filler shots, fired from around the caster.
    private void phaseScatterRain() {
        if (step == 2) {
            // startX is applied to homeX once, and the result is saved as the origin that each
            // shot resets to.
            homeX += startX;
            startX = homeX;
            startY = homeY;
        }

        if (step == 10) {
            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.type);
                if (opp == null) {
                    continue;
                }
                for (int j = 0; j < 2; j++) {
                    Projectile p = new Projectile();
                    if (side == 0) {
                        homeX += Rng.nextInt(10);
                    } else {
                        homeX -= Rng.nextInt(10);
                    }
                    homeY += Rng.spread(25);
                    int tx = opp.x - homeX;
                    int ty = opp.y - opp.height / 2 - homeY;
                    p = aimProjectile(tx, ty, p);
                    p.mode = angleToIndex(Rng.angle(tx, ty));
                    World.spawnEffect((short) 3, 0, homeX, homeY, side, owner);

                    // Only the first of each pair carries the target, so each target is hit at
                    // most once per pair.
                    if (j == 0) {
                        p.target = opp;
                    }
                    bullets.add(p);
                    // homeX and homeY are jittered per shot and reset afterwards, so offsets do
                    // not accumulate.
                    homeX = startX;
                    homeY = startY;
                }
            }

            // Random filler shots are only added while fewer than 8 shots exist.
            if (bullets.size() < 8) {
                for (int i = 0; i < 8 - bullets.size(); i++) {
                    Projectile p = new Projectile();
                    if (side == 0) {
                        homeX += Rng.nextInt(10);
                    } else {
                        homeX -= Rng.nextInt(10);
                    }
                    homeY += Rng.spread(25);
                    int randX = 120 + Rng.spread(30);
                    int randY = Rng.spread(50);
                    // Filler shots fly 90 to 150 units out, leftward for side 0.
                    if (side == 0) {
                        randX = -randX;
                    }
                    p = aimProjectile(randX, randY, p);
                    p.mode =
                            angleToIndex(
                                    Rng.angle(randX, randY));
                    World.spawnEffect((short) 3, 0, homeX, homeY, side, owner);

                    bullets.add(p);
                    homeX = startX;
                    homeY = startY;
                }
            }
        }

        Projectile p;
        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            if (p.tick == p.duration) {
                if (p.target != null) {
                    World.spawnEffect((short) 1, 0, p.x + Rng.spread(5), p.y + Rng.spread(5),
                            side, owner);
                    hitTarget(0, p.target);
                }
            }
            // Projectiles linger 10 steps past arrival before being removed.
            if (p.tick > p.duration + 10) {
                bullets.remove(p);
                i--;
            }
        }

        if (step >= stepCount && bullets.size() == 0) {
            finishStage();
        }
    }

    // Shakes in place, then flickers around the anchor point striking repeatedly.
    private void phaseIdleMinions() {
        // Also ends as soon as the opponent goes down; the code below still runs for the rest of
        // this call.
        if ((step >= stepCount && bullets.size() == 0) || isOpponentDown(1)) {
            if (!isOpponentDown(1)) {
                player.invisible = false;
            }
            finishStage();
        }

        // Steps 0 to 8 shake the player 3 units either side of homeX.
        if (step <= 8) {
            if (step == 0 || step == 4) {
                player.x = homeX + 3;
            }
            if (step == 2 || step == 8) {
                player.x = homeX - 3;
            }
        } else if (step < stepCount) {
            if (step == 10) {
                spawnBullets(0, anchorX + Rng.spread(30),
                        anchorY - 10 + Rng.spread(30), Rng.between(2, 5));
                hitTarget(0, target);
            } else if (step % 4 == 0) {
                spawnBullets(Rng.nextInt(4),
                        anchorX + Rng.spread(30), anchorY - 10 + Rng.spread(30),
                        Rng.between(2, 5));
                hitTarget(0, target);
            }
            // Visibility toggles at random: a 1 in 5 chance to reappear and a 1 in 3 chance to
            // vanish and move near the anchor.
            if (player.invisible) {
                if (Rng.nextInt(5) == 0) {
                    player.invisible = false;
                }
            } else {
                if (Rng.nextInt(3) == 0) {
                    player.invisible = true;
                    player.x = anchorX + Rng.spread(30);
                    player.y = anchorY + Rng.spread(30);
                }
            }

            if (Rng.nextInt(5) == 0) {
                Particle p = new Particle();
                p.x = anchorX + Rng.spread(30);
                p.y = anchorY + Rng.spread(30);
                p.frameRate = 4;
                p.lifetime = 3;
                p.direction = (Rng.nextInt(2) == 0 ? 0 : 2);
                bullets.add(p);
                playSound(3, 5, 10, false);
            }
        }
        // A particle at the start point two steps before the end, just ahead of the return at
        // stepCount.
        if (step == stepCount - 2) {
            Particle p = new Particle();
            p.x = startX;
            p.y = startY;
            p.frameRate = 4;
            p.lifetime = 2;
            p.direction = side;
            bullets.add(p);
        }
        // The player returns visible to startX and startY at the final step.
        if (step == stepCount) {
            player.invisible = false;
            player.x = startX;
            player.y = startY;
        }

        Particle p;
        for (int i = 0; i < bullets.size(); i++) {
            p = (Particle) bullets.get(i);
            p.update();
            if (p.tick >= p.lifetime) {
                bullets.remove(p);
                i--;
            }
        }
    }

}
