/*
 * Runs one of several tick-driven skill routines, each reading the inherited tick counter, timing
 * fields and caster, spawning world effects at fixed ticks and aging its own particles or bolts.
 * Each routine calls finish once its end test holds: elapsed time against lifetime, tick against
 * endTick, a checkPlayers result, or an emptied list. The routines share the effects, particles,
 * bullets and spawnIndex fields, so a routine's lists and cursor carry whatever other code left in
 * them. Many caster moves and spawns are gated on checkPlayers, and setRandomDelay occasionally
 * writes AppState.delay.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

/**
 * Tick-driven steps of skill effects: each step spawns and advances its
 * particles and bolts and finishes once its time is up.
 */
public final class BossAi extends SkillEffect
{
    /**
     * Cursor reused by three routines: a scan start into World.actors in updateTargetLock, and the
     * next spawns entry to attach to in updateHooks and updateFlares.
     */
    private int spawnIndex;

    /**
     * Multiplies horizontal offsets and speeds, so its sign picks the side particles spawn on and
     * the way they travel.
     */
    private int facing;

    /**
     * Caster x restored at tick 24 of updateHooks, together with anchorY.
     */
    private int homeX;

    private int anchorY;

    /**
     * Actor aimed at by the blast, drop, volley, aim, retreat and charge routines; those routines
     * read its fields directly.
     */
    private Actor target;

    /**
     * Holds Particle objects in some routines and Bolt objects in others, and each routine casts
     * entries to its own type.
     */
    private EntityList effects;

    private EntityList particles;

    private EntityList bullets;

    private int counter;

    /**
     * Two waves of four moving particles, at ticks 20 and 40, each leave a trail of short-lived
     * particles in the particles list; the routine ends on wall-clock time, not on tick.
     */
    private void updateParticles()
    {
        // The spawned effect's duration is the remaining lifetime minus 200, cast to short. For
        // example, lifetime 1000 with 300 elapsed gives 500. The caster position is also latched
        // as the base for the waves.
        if (super.tick == 5 && !checkPlayers(1))
        {
            World.spawnEffect((short) 30, 2, super.caster.x, super.caster.y - super.caster.height / 2, (short)(super.lifetime - (super.game.now - super.startTime) - 200L), super.dir, context);
            super.baseX = super.caster.x;
            super.baseY = super.caster.y;
        }
        if (super.tick == 20 || super.tick == 40)
        {
            for (int i = 0; i < 4; i++)
            {
                Particle particle;
                (particle = new Particle()).x = super.baseX + facing * 20;
                particle.y = super.baseY - 30 + i * 20;
                particle.dx = facing * 40;
                effects.add(particle);
            }
        }
        for (int i = 0; i < particles.size(); i++)
        {
            Particle particle = (Particle) particles.get(i);
            Particle particle2 = particle;
            particle.age++;
            // After age 6, frame rises on even ages. From frame 0, ages 8, 10 and 12 give frames
            // 1, 2 and 3, so a trail particle is dropped at age 12.
            if (particle2.age > 6 && particle2.age % 2 == 0)
            {
                particle2.frame++;
            }
            if (particle2.frame > 2)
            {
                particles.remove(particle2);
                // Steps back so the entry now at index i is checked on the next pass.
                i--;
            }
        }
        for (int i = 0; i < effects.size(); i++)
        {
            Particle particle = (Particle) effects.get(i);
            Particle particle2 = particle;
            particle.age++;
            // Age is bumped before this test, so drops happen at ages 1, 4, 7, 10 and 13. That
            // makes five trail particles per mover, each followed by a step of dx, before the
            // mover is dropped at age 14.
            if (particle2.age % 3 == 1)
            {
                Particle particle3;
                (particle3 = new Particle()).x = particle2.x;
                particle3.y = particle2.y;
                particles.add(particle3);
                particle2.x += particle2.dx;
            }
            if (particle2.age > 13)
            {
                effects.remove(particle2);
            }
        }
        if (super.game.now - super.startTime >= super.lifetime)
        {
            finish();
        }
    }

    /**
     * A burst fires at ticks 3, 9, 15, 21 and 27, each a column of four effects. Because tick/6
     * runs 0 to 4, each burst sits 40 further along in the facing direction; at tick 15 the column
     * x is baseX + 20·facing + 80·facing.
     */
    private void updateBursts()
    {
        if (super.tick < 30 && super.tick % 6 == 3)
        {
            // When MathUtil.randomInt(3) returns 0, AppState.delay gets a value from
            // MathUtil.randomRange(5, 10).
            setRandomDelay(3, 5, 10, false);
            for (int i = 0; i < 4; i++)
            {
                World.spawnEffect((short) 52, 0, super.baseX + facing * 20 + facing * (super.tick / 6) * 40, super.baseY - 30 + i * 20, super.dir, context);
            }
        }
        if (super.tick >= super.endTick)
        {
            finish();
        }
    }

    /**
     * A bolt triggers its two effects only on the pass where its age is still 0. It is then aged
     * and dropped at age 8.
     */
    private void updateMissiles()
    {
        for (int i = 0; i < bullets.size(); i++)
        {
            Bolt bolt;
            if ((bolt = (Bolt) bullets.get(i)).age == 0)
            {
                setRandomDelay(2, 6, 10, false);
                World.spawnEffect((short) 63, 0, bolt.x, bolt.y, super.dir, context);
                World.spawnEffect((short) 59, 0, bolt.x, bolt.y, super.dir, context);
            }
            bolt.age++;
            if (bolt.age >= 8)
            {
                bullets.remove(bolt);
                i--;
            }
        }
        // Ending needs both endTick and an empty bullets list, so bolts already queued still play
        // out their 8 ticks.
        if (super.tick >= super.endTick && bullets.size() == 0)
        {
            finish();
        }
    }

    private void updateTimers()
    {
        // After tick 25 the bolts are only aged here; this routine removes none of them.
        if (super.tick > 25)
        {
            for (int i = 0; i < bullets.size(); i++)
            {
                Bolt bolt = (Bolt) bullets.get(i);
                Bolt bolt2 = bolt;
                bolt.age++;
            }
        }
        if (super.game.now - super.startTime >= super.lifetime)
        {
            finish();
        }
    }

    /**
     * When MathUtil.randomInt(6) returns 0, scans World.actors from spawnIndex for the first actor
     * other than the caster within distance 220 and spawns an effect on it. It then moves the
     * cursor past that actor, so successive picks rotate through the nearby actors.
     */
    private void updateTargetLock()
    {
        if (super.tick == 5)
        {
            World.spawnEffect((short) 30, 2, super.caster.x, super.caster.y - super.caster.height / 2, (short)(super.lifetime - (super.game.now - super.startTime) - 200L), super.dir, context);
        }
        if (MathUtil.randomInt(6) == 0)
        {
            // Resets the cursor if the actor list shrank below it since the last pick.
            if (spawnIndex >= World.actors.size())
            {
                spawnIndex = 0;
            }
            for (int i = spawnIndex; i < World.actors.size(); i++)
            {
                Actor actor = (Actor) World.actors.get(i);
                // Wraps the cursor when the scan reaches the last actor, so a scan that finds no
                // one starts from index 0 next time.
                if (i == World.actors.size() - 1)
                {
                    spawnIndex = 0;
                }
                // A match moves the cursor to i + 1, wrapping to 0 at the end of the list.
                if (actor != super.caster && Actor.distance(super.caster.x, super.caster.y, actor.x, actor.y) <= 220)
                {
                    spawnIndex = i + 1;
                    if (spawnIndex >= World.actors.size())
                    {
                        spawnIndex = 0;
                    }
                    World.spawnEffect((short) 22, 0, actor.x, actor.y - actor.height / 2, super.caster.id, super.caster.kind, (byte) super.caster.direction, context);
                    break;
                }
            }
        }
        // Ends on elapsed lifetime or as soon as checkPlayers(1) is true.
        if (super.game.now - super.startTime >= super.lifetime || checkPlayers(1))
        {
            finish();
        }
    }

    /**
     * Three rings at ticks 2, 8 and 14 with 8, 12 and 16 points. Each ring is an ellipse around
     * base, wider than tall because the cos factor exceeds the sin factor, and the products are
     * divided by 1000.
     */
    private void updateSpiral2()
    {
        if (super.tick == 2)
        {
            int angle = 0;
            for (int j = 0; j < 8; j++)
            {
                // Keeps the running angle within 0 to 359; the third ring's last point, for
                // example, goes from 375 to 15.
                angle %= 360;
                Particle particle = new Particle(super.baseX + MathUtil.cos(angle) * 43 / 1000, super.baseY + MathUtil.sin(angle) * 23 / 1000);
                effects.add(particle);
                World.spawnEffect((short) 66, 0, particle.x, particle.y, super.dir, context);
                angle += 45;
            }
        }
        if (super.tick == 8)
        {
            // Starting at 22 with step 30 staggers this ring between the points of the first ring.
            int angle = 22;
            for (int j = 0; j < 12; j++)
            {
                angle %= 360;
                Particle particle = new Particle(super.baseX + MathUtil.cos(angle) * 65 / 1000, super.baseY + MathUtil.sin(angle) * 40 / 1000);
                effects.add(particle);
                World.spawnEffect((short) 66, 0, particle.x, particle.y, super.dir, context);
                angle += 30;
            }
        }
        if (super.tick == 14)
        {
            int angle = 45;
            setRandomDelay(2, 6, 12, false);
            for (int j = 0; j < 16; j++)
            {
                angle %= 360;
                Particle particle = new Particle(super.baseX + MathUtil.cos(angle) * 100 / 1000, super.baseY + MathUtil.sin(angle) * 65 / 1000);
                effects.add(particle);
                World.spawnEffect((short) 66, 0, particle.x, particle.y, super.dir, context);
                angle += 22;
            }
        }
        for (int i = 0; i < effects.size(); i++)
        {
            Particle particle = (Particle) effects.get(i);
            Particle particle2 = particle;
            particle.age++;
            // Every ring particle lives 8 ticks after creation.
            if (particle2.age >= 8)
            {
                effects.remove(particle2);
                i--;
            }
        }
        if (super.tick >= super.endTick)
        {
            finish();
        }
    }

    /**
     * Moves the caster in a jump arc. Elevation climbs by 40 per tick to 200 at tick 5 and is held
     * at 480, frozen, for ticks 6 to 12. At tick 13 the caster moves to targetX/targetY, and
     * during ticks 14 to 17 (17 − tick)·120 gives 360, 240, 120 and 0.
     */
    private void updateCamera()
    {
        if (super.tick < super.endTick && !checkPlayers(1))
        {
            if (super.tick < 6)
            {
                super.caster.elevation = super.tick * 40;
            }
            if (super.tick >= 6 && super.tick <= 12)
            {
                super.caster.elevation = 480;
                super.caster.frozen = true;
            }
            if (super.tick == 13)
            {
                super.caster.frozen = false;
                super.caster.x = super.targetX;
                super.caster.y = super.targetY;
            }
            if (super.tick > 13 && super.tick < 18)
            {
                super.caster.elevation = (17 - super.tick) * 120;
            }
            if (super.tick >= 18)
            {
                super.caster.elevation = 0;
            }
            // Landing effects fire once, at the first tick where elevation is back to 0.
            if (super.tick == 18)
            {
                setRandomDelay(2, 6, 10, false);
                World.spawnEffect((short) 65, 0, super.caster.x, super.caster.y + 22, super.dir, context);
                World.spawnEffect((short) 59, 0, super.caster.x + MathUtil.randomSigned(10), super.caster.y, super.dir, context);
                World.spawnEffect((short) 59, 0, super.caster.x + MathUtil.randomSigned(10), super.caster.y, super.dir, context);
            }
            // Returning here keeps finish from running while the arc is active; finish runs at
            // endTick or when checkPlayers(1) turns true.
            return;
        }
        finish();
    }

    private void updateSparks()
    {
        // Two particles are placed at the target point, the second at tick 17 starting at frame 2.
        if (super.tick == 15)
        {
            Particle particle = new Particle(super.targetX, super.targetY);
            effects.add(particle);
        }
        // This check runs before the tick 17 and later steps, so the rest of this call still
        // executes after finish.
        if (super.game.now - super.startTime >= super.lifetime)
        {
            finish();
        }
        if (super.tick == 17)
        {
            Particle particle;
            (particle = new Particle(super.targetX, super.targetY)).frame = 2;
            effects.add(particle);
        }
        // At ticks 19 and 21, particles at frame 2 or 4 step by 2, so the tick 17 particle goes 2,
        // 4, 6. From tick 26 all particles are aged instead.
        if (super.tick == 19 || super.tick == 21 || super.tick > 25)
        {
            for (int i = 0; i < effects.size(); i++)
            {
                Particle particle = (Particle) effects.get(i);
                if (super.tick >= 25)
                {
                    particle.age++;
                }
                else if (particle.frame == 2 || particle.frame == 4)
                {
                    particle.frame += 2;
                }
            }
            return;
        }
    }

    /**
     * The caster is pushed ±8 per tick from tick 6 (negative when dir is 0), frozen at 12 and
     * stopped at 14. Spawn targets get marker particles, then at tick 24 the caster is returned to
     * homeX/anchorY with the side flipped. After the window, every anchored actor is hit.
     */
    private void updateHooks()
    {
        if (super.tick < super.endTick && !checkPlayers(1))
        {
            // posX keeps advancing by velX every active tick, including before tick 6 with
            // whatever velX held.
            super.posX += super.velX;
            if (super.tick == 6)
            {
                super.velX = 8;
                if (super.dir == 0)
                {
                    super.velX = -8;
                }
                super.caster.pushX = super.velX;
            }
            if (super.tick == 12)
            {
                super.caster.frozen = true;
            }
            if (super.tick == 14)
            {
                super.velX = 0;
                super.caster.pushX = super.velX;
                super.caster.frozen = true;
            }
            if (super.tick == 20)
            {
                // Each listed spawn that Actor.find still resolves gets two effects; null entries
                // and unresolved actors are skipped.
                for (int i = 0; i < super.spawns.size(); i++)
                {
                    SpawnEntry spawn;
                    Actor actor;
                    if ((spawn = (SpawnEntry) super.spawns.get(i)) != null && (actor = Actor.find((int) spawn.id, spawn.kind)) != null)
                    {
                        World.spawnEffect((short) 108, 1, actor.x, actor.y - actor.height / 2, super.dir, context);
                        World.spawnEffect((short) 24, 0, actor.x, actor.y, actor.id, actor.kind, (byte) 0, null);
                    }
                }
            }
            // From tick 18 on, every third tick (18, 21, 24 …) attaches one particle to the next
            // spawn's actor, while the cursor lasts. The cursor advances even when the entry
            // cannot be resolved.
            if (super.tick >= 16 && super.tick % 3 == 0 && spawnIndex < super.spawns.size())
            {
                SpawnEntry spawn = (SpawnEntry) super.spawns.get(spawnIndex);
                spawnIndex++;
                Actor actor;
                if (spawn != null && (actor = Actor.find((int) spawn.id, spawn.kind)) != null)
                {
                    Particle particle;
                    (particle = new Particle(actor.x, actor.y - actor.height / 2)).anchor = actor;
                    effects.add(particle);
                }
            }
            for (int i = 0; i < effects.size(); i++)
            {
                Particle particle = (Particle) effects.get(i);
                Particle particle2 = particle;
                particle.age++;
                // Particles follow their anchor's mid-height each tick; only resolved actors are
                // ever attached here.
                particle2.x = particle2.anchor.x;
                particle2.y = particle2.anchor.y - particle2.anchor.height / 2;
            }
            if (super.tick == 24)
            {
                toggleSide();
                super.caster.direction = super.dir;
                super.caster.x = homeX;
                super.caster.y = anchorY;
                super.baseX = super.caster.x;
                super.baseY = super.caster.y - super.caster.height / 2;
                super.posX = super.baseX - 15;
                super.posY = super.caster.y - 22;
                // Example with caster.x 100 after the flip: dir 2 gives posX 37 and baseX 115, any
                // other dir gives posX 85 and baseX 85. baseY ends at caster.y − height/2 − 5.
                int i = -15;
                if (super.dir == 2)
                {
                    i = 15;
                    super.posX = super.baseX - 63;
                }
                super.baseX += i;
                super.baseY -= 5;
            }
            if (super.tick == 26)
            {
                super.caster.frozen = false;
            }
            return;
        }
        // Passes true, so the delay roll only happens when checkPlayers(1) is false and the caster
        // is World.localPlayer.
        setRandomDelay(10, 5, 10, true);
        for (int i = 0; i < effects.size(); i++)
        {
            Particle particle = (Particle) effects.get(i);
            World.spawnEffect((short) 64, 0, particle.x, particle.y, super.dir, context);
            // Hits every particle's anchor; each is a found actor, from the attach step above.
            super.applyHitEffect(1, particle.anchor);
        }
        finish();
    }

    private void toggleSide()
    {
        // Maps 2 to 0 and any other value to 2.
        super.dir = (byte) (super.dir == 2 ? 0 : 2);
    }

    private void setRandomDelay(int chance, int min, int max, boolean flag)
    {
        // With flag false only the random roll counts. With flag true the roll also needs
        // checkPlayers(1) false and the caster to be the local player, and short-circuiting skips
        // the roll otherwise.
        if ((!flag || !checkPlayers(1) && super.caster == World.localPlayer) && MathUtil.randomInt(chance) == 0)
        {
            AppState.delay = MathUtil.randomRange(min, max);
        }
    }

    private void updateFlares()
    {
        if (super.tick == 15)
        {
            for (int i = 0; i < super.spawns.size(); i++)
            {
                SpawnEntry spawn;
                Actor actor;
                if ((spawn = (SpawnEntry) super.spawns.get(i)) != null && (actor = Actor.find((int) spawn.id, spawn.kind)) != null)
                {
                    World.spawnEffect((short) 24, 0, actor.x, actor.y, actor.id, actor.kind, (byte) 0, null);
                }
            }
        }
        // From tick 21, every third tick launches a bolt from base toward the next spawn's actor.
        // The origin y is the caster's y unless checkPlayers(1) holds, in which case baseY is
        // used.
        if (super.tick > 20 && super.tick % 3 == 0 && spawnIndex < super.spawns.size())
        {
            SpawnEntry spawn = (SpawnEntry) super.spawns.get(spawnIndex);
            spawnIndex++;
            Actor actor;
            if (spawn != null && (actor = Actor.find((int) spawn.id, spawn.kind)) != null)
            {
                Bolt bolt = new Bolt();
                int y = super.baseY;
                if (!checkPlayers(1))
                {
                    y = super.caster.y;
                }
                Bolt bolt2;
                (bolt2 = super.applyBolt(actor.x - super.baseX, actor.y - y, bolt, super.baseX, y, actor.x, actor.y)).target = actor;
                effects.add(bolt2);
            }
        }
        for (int i = 0; i < effects.size(); i++)
        {
            Bolt bolt;
            (bolt = (Bolt) effects.get(i)).update();
            // Example with duration 10: at age 10 the bolt hits with 1 and snaps to the target.
            // Ages 11 to 13 apply −1 and jitter the target's elevation by 20 to 30, and at age 18
            // the bolt is removed.
            if (bolt.age == bolt.duration)
            {
                super.applyHitEffect(1, bolt.target);
                bolt.vx = 0;
                bolt.vy = 0;
                bolt.x = bolt.target.x;
                bolt.y = bolt.target.y;
            }
            if (bolt.age > bolt.duration)
            {
                bolt.target.elevation = MathUtil.randomRange(20, 30);
                if (bolt.age < bolt.duration + 4)
                {
                    super.applyHitEffect(-1, bolt.target);
                }
                if (bolt.age >= bolt.duration + 8)
                {
                    effects.remove(bolt);
                    i--;
                }
            }
        }
        // Ends at endTick even if bolts are still in flight.
        if (super.tick >= super.endTick)
        {
            finish();
        }
    }

    private void updateWaves()
    {
        // Each resolvable spawn is marked at tick 15 and struck at tick 23 with an effect and
        // applyHitEffect(0).
        if (super.tick == 15)
        {
            for (int i = 0; i < super.spawns.size(); i++)
            {
                SpawnEntry spawn;
                Actor actor;
                if ((spawn = (SpawnEntry) super.spawns.get(i)) != null && (actor = Actor.find((int) spawn.id, spawn.kind)) != null)
                {
                    World.spawnEffect((short) 24, 0, actor.x, actor.y, actor.id, actor.kind, (byte) 0, null);
                }
            }
        }
        if (super.tick == 23)
        {
            for (int i = 0; i < super.spawns.size(); i++)
            {
                SpawnEntry spawn;
                Actor actor;
                if ((spawn = (SpawnEntry) super.spawns.get(i)) != null && (actor = Actor.find((int) spawn.id, spawn.kind)) != null)
                {
                    World.spawnEffect((short) 11, 0, actor.x, actor.y - actor.height / 2, super.dir, context);
                    super.applyHitEffect(0, actor);
                }
            }
        }
        if (super.tick >= super.endTick)
        {
            finish();
        }
    }

    private void updateBlasts()
    {
        if (super.tick == 1 || super.tick == 5 || super.tick == 10)
        {
            // The side effect sits 20 ahead of base in the caster's facing; dir 0 means negative
            // x. Tick 5 uses effect variant 2 and ticks 1 and 10 use 1.
            int offset = 20;
            if (super.dir == 0)
            {
                offset = -20;
            }
            super.applyHitEffect(0, target);
            if (!checkPlayers(2))
            {
                World.spawnEffect((short) 35, 0, target.x, target.y - target.height / 2, super.dir, context);
            }
            if (!checkPlayers(1))
            {
                World.spawnEffect((short) 72, super.tick == 5 ? 2 : 1, super.baseX + offset, super.caster.y - super.caster.height / 2, super.dir, context);
            }
        }
        if (super.tick >= super.endTick)
        {
            finish();
        }
    }

    private void updateDrops()
    {
        // Bolts are updated before new ones are launched, so a bolt from tick 3 or 11 gets its
        // first update on the following tick.
        for (int i = 0; i < effects.size(); i++)
        {
            Bolt bolt;
            (bolt = (Bolt) effects.get(i)).update();
            // A bolt that reaches its duration bursts into two effects at its current position and
            // leaves the list.
            if (bolt.age >= bolt.duration)
            {
                World.spawnEffect((short) 93, 0, bolt.x, bolt.y, super.dir, context);
                World.spawnEffect((short) 8, 0, bolt.x, bolt.y, super.dir, context);
                effects.remove(bolt);
                i--;
            }
        }
        if ((super.tick == 3 || super.tick == 11) && !checkPlayers(2))
        {
            // Two bolts per volley aim at the target's mid-height, each with a random style from
            // MathUtil.randomInt(3).
            for (int i = 0; i < 2; i++)
            {
                Bolt bolt = new Bolt(super.baseX, super.baseY);
                Bolt bolt2;
                (bolt2 = super.applyBolt(target.x - super.baseX, target.y - target.height / 2 - super.baseY, bolt)).style = MathUtil.randomInt(3);
                bolt2.dir = super.dir;
                effects.add(bolt2);
            }
        }
        // Ending waits for every launched bolt to land.
        if (super.tick >= super.endTick && effects.size() == 0)
        {
            finish();
        }
    }

    private void updateVolley2()
    {
        for (int i = 0; i < effects.size(); i++)
        {
            Bolt bolt;
            (bolt = (Bolt) effects.get(i)).update();
            if (bolt.age >= bolt.duration)
            {
                World.spawnEffect((short) 8, 0, bolt.x, bolt.y, super.dir, context);
                World.spawnEffect((short) 108, 4, bolt.x, bolt.y, super.dir, context);
                effects.remove(bolt);
                i--;
            }
            else if (super.variant == 135)
            {
                Particle particle = new Particle(bolt.x, bolt.y);
                particles.add(particle);
            }
        }
        for (int i = 0; i < particles.size(); i++)
        {
            Particle particle = (Particle) particles.get(i);
            Particle particle2 = particle;
            particle.age++;
            if (particle2.age >= 4)
            {
                particles.remove(particle2);
                i--;
            }
        }
        if (super.tick >= 10 && super.tick <= 13 && !checkPlayers(1))
        {
            // Shift binds looser than subtraction, so ticks 10 to 13 give 8, 16, 24 and 32. The
            // hold at 32 follows, and ticks 17 to 20 descend 24, 16, 8, 0.
            super.caster.elevation = super.tick - 9 << 3;
        }
        if (super.tick >= 14 && super.tick <= 16 && !checkPlayers(1))
        {
            super.caster.elevation = 32;
        }
        if (super.tick >= 17 && super.tick <= 20 && !checkPlayers(1))
        {
            super.caster.elevation = 20 - super.tick << 3;
        }
        if ((super.tick == 3 || super.tick == 6) && !checkPlayers(2))
        {
            for (int i = 0; i < 2; i++)
            {
                Bolt bolt = new Bolt(super.baseX, super.baseY);
                Bolt bolt2;
                (bolt2 = super.applyBolt(target.x - super.baseX, target.y - target.height / 2 - super.baseY, bolt)).style = MathUtil.randomInt(3);
                bolt2.dir = super.dir;
                if (super.variant == 135)
                {
                    bolt2.kind = 1;
                }
                effects.add(bolt2);
            }
        }
        // The tick 15 bolt starts from the caster's raised point, baseY minus elevation (32 at
        // that tick), and aims at the target's mid-height.
        if (super.tick == 15 && !checkPlayers(3))
        {
            Bolt bolt = new Bolt(super.baseX, super.baseY);
            Bolt bolt2;
            (bolt2 = super.applyBolt(target.x - super.baseX, target.y - target.height / 2 - (super.baseY - super.caster.elevation), bolt, super.baseX, super.baseY - super.caster.elevation, target.x, target.y - target.height / 2)).kind = 1;
            bolt2.style = MathUtil.randomInt(4);
            bolt2.dir = super.dir;
            effects.add(bolt2);
        }
        if (super.tick >= super.endTick && effects.size() == 0)
        {
            // Resets elevation in case the arc was still active when the last bolt landed.
            if (!checkPlayers(1))
            {
                super.caster.elevation = 0;
            }
            finish();
        }
    }

    private void updateAim()
    {
        // The caster is frozen for ticks 0 to 4 and 11 to 15 and free at 5 to 10 and from 16; both
        // branches apply only when checkPlayers(1) is false.
        if (super.tick > 4 && (super.tick < 11 || super.tick > 15))
        {
            if (!checkPlayers(1))
            {
                super.caster.frozen = false;
            }
        }
        else if (!checkPlayers(1))
        {
            super.caster.frozen = true;
        }
        if (super.tick == 2 && !checkPlayers(3))
        {
            // The caster stands 20 left of the target, or 20 right when dir is 0, until tick 12
            // returns it to base.
            int x = target.x - 20;
            if (super.dir == 0)
            {
                x = target.x + 20;
            }
            super.caster.x = x;
            super.caster.y = target.y;
        }
        if (super.tick == 12 && !checkPlayers(1))
        {
            super.caster.x = super.baseX;
            super.caster.y = super.baseY;
        }
        if (target != null && target.height > 0 && (super.tick == 6 || super.tick == 9) && !checkPlayers(2))
        {
            // Hits scatter ±15 horizontally and up to three quarters of target height upward;
            // integer division runs first, so height 50 gives 12·3 = 36.
            World.spawnEffect((short) 1, 0, target.x + MathUtil.randomSigned(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3), super.dir, context);
            World.spawnEffect((short) 93, 2, target.x + MathUtil.randomSigned(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3), super.dir, context);
        }
        if (super.tick >= super.endTick)
        {
            if (!checkPlayers(1))
            {
                super.caster.x = super.baseX;
                super.caster.y = super.baseY;
            }
            finish();
        }
    }

    private void updateRetreat2()
    {
        // Frozen at ticks 0 to 4, 8 to 13 and 19, free at 5 to 7 and from 14 except 19.
        if (super.tick > 4 && (super.tick < 8 || super.tick > 13) && super.tick != 19)
        {
            if (!checkPlayers(1))
            {
                super.caster.frozen = false;
            }
        }
        else if (!checkPlayers(1))
        {
            super.caster.frozen = true;
        }
        if (super.tick == 2 && !checkPlayers(3))
        {
            int x = target.x - 20;
            if (super.dir == 0)
            {
                x = target.x + 20;
            }
            super.caster.x = x;
            super.caster.y = target.y;
            super.caster.direction = super.dir;
        }
        // The second dash lands on the opposite side of the target and turns the caster to face
        // back the other way.
        if (super.tick == 12 && !checkPlayers(3))
        {
            int x = target.x + 20;
            if (super.dir == 0)
            {
                x = target.x - 20;
            }
            super.caster.x = x;
            super.caster.y = target.y;
            super.caster.direction = super.dir == 0 ? 2 : 0;
        }
        if (super.tick == 19 && !checkPlayers(1))
        {
            super.caster.x = super.baseX;
            super.caster.y = super.baseY;
            super.caster.direction = super.dir;
        }
        // Strikes land on ticks 4, 6, 14 and 16.
        if (target != null && target.height > 0 && (super.tick == 4 || super.tick == 6 || super.tick == 14 || super.tick == 16) && !checkPlayers(3))
        {
            if (super.caster.height > 0)
            {
                int x = 25;
                if (super.caster.direction == 0)
                {
                    x = -25;
                }
                // The caster-side effect sits 25 ahead in the caster's facing and near its upper
                // body. Height 60 gives (20 << 1) = 40, so it sits 30 above y, minus elevation.
                World.spawnEffect((short) 36, 0, super.caster.x + x, super.caster.y - super.caster.elevation - (super.caster.height / 3 << 1) + 10, super.dir, context);
            }
            // Variant 137 uses effect 1; every other variant uses effect 4, 10 units higher, and
            // may also set a delay.
            if (super.variant == 137)
            {
                World.spawnEffect((short) 1, 0, target.x + MathUtil.randomSigned(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3), super.dir, context);
            }
            else
            {
                World.spawnEffect((short) 4, 0, target.x + MathUtil.randomSigned(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3) - 10, super.dir, context);
                setRandomDelay(5, 5, 10, true);
            }
        }
        if (super.tick >= super.endTick)
        {
            if (!checkPlayers(1))
            {
                super.caster.x = super.baseX;
                super.caster.y = super.baseY;
                super.caster.direction = super.dir;
                super.caster.frozen = false;
            }
            finish();
        }
    }

    private void updateShock()
    {
        // Only on tick 1: actors of kind 0 within 60 of the caster take applyHitEffect(−1) and get
        // an effect.
        if (super.tick == 1 && !checkPlayers(1))
        {
            for (int i = 0; i < World.actors.size(); i++)
            {
                Actor actor;
                if ((actor = (Actor) World.actors.get(i)).kind == 0 && Actor.distance(actor.x, actor.y, super.caster.x, super.caster.y) <= 60)
                {
                    super.applyHitEffect(-1, actor);
                    World.spawnEffect((short) 3, 0, actor.x, actor.y - actor.height / 2, super.dir, context);
                }
            }
        }
        if (super.tick >= super.endTick)
        {
            finish();
        }
    }

    private void updateCharge3()
    {
        if (super.tick < super.endTick && !checkPlayers(2))
        {
            if (super.tick == 15)
            {
                // The target point is its mid-height, and base is moved 6 up and 30 ahead of the
                // caster's facing. Example: baseX 100 with dir 2 becomes 130, and a target at x
                // 200 gives velX 12.
                super.targetX = target.x;
                super.targetY = target.y - target.height / 2;
                super.baseY -= 6;
                if (super.dir == 0)
                {
                    super.baseX -= 30;
                }
                else
                {
                    super.baseX += 30;
                }
                if (super.targetX > super.baseX)
                {
                    super.velX = 12;
                }
                else
                {
                    super.velX = -12;
                }
                if (super.targetY > super.baseY)
                {
                    super.velY = 2;
                }
                else
                {
                    super.velY = -2;
                }
                // launch is called after velX/velY are set, and runs with the moved base.
                super.launch();
                World.spawnEffect((short) 57, 0, super.baseX, super.baseY, super.dir, context);
                setRandomDelay(5, 5, 10, true);
            }
            // The hit lands 10 ticks before the end.
            if (super.tick == super.endTick - 10)
            {
                super.applyHitEffect(2, target);
                if (!checkPlayers(2))
                {
                    World.spawnEffect((short) 4, 2, target.x + MathUtil.randomSigned(12), target.y - target.height / 2 + MathUtil.randomSigned(12), super.dir, context);
                    World.spawnEffect((short) 108, 7, target.x, target.y - target.height / 2, super.dir, context);
                }
            }
            return;
        }
        // Also reached early whenever checkPlayers(2) turns true.
        finish();
    }

    private void updateOrbs()
    {
        // From tick 24, every 12 ticks spawns a particle 15 ahead of the caster, or ahead of base
        // when checkPlayers(1) holds.
        if (super.tick > 12 && super.tick % 12 == 0)
        {
            Particle particle;
            (particle = new Particle()).dx = facing * 15;
            if (!checkPlayers(1))
            {
                particle.y = super.caster.y;
                particle.x = super.caster.x + particle.dx;
            }
            else
            {
                particle.y = super.baseY;
                particle.x = super.baseX + particle.dx;
            }
            effects.add(particle);
        }
        for (int i = 0; i < effects.size(); i++)
        {
            Particle particle;
            (particle = (Particle) effects.get(i)).update();
            // Once age passes 6, frame rises every tick; a particle starting at frame 0 is removed
            // when frame reaches 3.
            if (particle.age > 6)
            {
                particle.frame++;
            }
            if (particle.frame >= 3)
            {
                effects.remove(particle);
                i--;
            }
        }
        if (super.game.now - super.startTime >= super.lifetime)
        {
            finish();
        }
    }
}
