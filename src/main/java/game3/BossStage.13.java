package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * Frame-by-frame scripts for special attacks. Each update method advances one
 * attack pattern by a step and ends it once its time or its step count is up.
 */
public final class BossStage extends BattleAction
{
    private int spawnIndex;
    private int facing;
    private int homeX;
    private int homeY;
    private Unit target;
    private EntityList bullets;
    private EntityList effects;
    private EntityList burstEffects;
    private int counter;

    private void updateBeams()
    {
        if (step == 5 && !isOpponentDown(1))
        {
            // The effect's lifetime is the time left in the stage minus 200 ms, so it ends just
            // before the stage does; cast to short, so it wraps if more than 32767 ms remain.
            screen.addEffect((short) 30, 2, player.posX, player.posY - player.height / 2, (short) (int) (endTime - (KernelEngine.now - startTime) - 200L), side, owner);
            x = player.posX;
            y = player.posY;
        }

        if (step == 20 || step == 40)
        {
            for (int i = 0; i < 4; i++)
            {
                Projectile p = new Projectile();
                p.x = x + facing * 20;
                p.y = y - 30 + i * 20;
                p.dx = facing * 40;
                bullets.add(p);
            }
        }

        // Trail sprites fade through three phases
        for (int i = 0; i < effects.size(); i++)
        {
            Projectile fx = (Projectile) effects.get(i);
            fx.age++;
            // After the first 6 frames the phase rises every second frame, so a trail sprite lasts
            // about 12 frames before phase passes 2.
            if (fx.age > 6 && fx.age % 2 == 0) fx.phase++;
            if (fx.phase > 2)
            {
                // Removing shifts later items down one slot; i-- keeps the loop from skipping the
                // item that moves into slot i.
                effects.remove(fx);
                i--;
            }
        }

        // Beams leave a trail sprite and advance every third step
        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile p = (Projectile) bullets.get(i);
            p.age++;
            // True on ages 1, 4, 7, 10 and 13, so each beam moves four times and drops four trail
            // sprites before it is removed.
            if (p.age % 3 == 1)
            {
                Projectile fx = new Projectile();
                fx.x = p.x;
                fx.y = p.y;
                effects.add(fx);
                p.x += p.dx;
            }
            // A removal here is not followed by i--, so the next beam shifts into slot i and skips
            // its own step this frame.
            if (p.age > 13) bullets.remove(p);
        }

        if (KernelEngine.now - startTime >= endTime) finishStage();
    }
    
    private void spawnWave()
    {
        // Fires on steps 3, 9, 15, 21 and 27; step / 6 is then 0 to 4, so each volley lands 40 px
        // further out along facing.
        if (step < 30 && step % 6 == 3)
        {
        	playSound(3, 5, 10, false);
            for (int i = 0; i < 4; i++)
            {
                screen.addEffect((short) 52, 0, x + facing * 20 + facing * (step / 6) * 40, y - 30 + i * 20, side, owner);
            }
        }
        if (step >= duration) finishStage();
    }

    private void updateShots()
    {
        for (int i = 0; i < burstEffects.size(); i++)
        {
            Bolt b = (Bolt) burstEffects.get(i);
            if (b.age == 0)
            {
	        	playSound(2, 6, 10, false);
                screen.addEffect((short) 63, 0, b.x, b.y, side, owner);
                screen.addEffect((short) 59, 0, b.x, b.y, side, owner);
            }
            b.age++;
            if (b.age >= 8)
            {
                burstEffects.remove(b);
                i--;
            }
        }
        // The stage ends only when time is up and every burst has finished its 8 frames.
        if (step >= duration && burstEffects.size() == 0) finishStage();
    }
    
    private void advanceShots()
    {
        // Shots stay frozen until step 25 has passed, then age by one every frame.
        if (step > 25)
        {
            for (int i = 0; i < burstEffects.size(); i++)
            {
                Bolt b = (Bolt) burstEffects.get(i);
                b.age++;
            }
        }
        if (KernelEngine.now - startTime >= endTime) finishStage();
    }

    private void aimAtPlayer()
    {
        if (step == 5)
        {
            screen.addEffect((short) 30, 2, player.posX, player.posY - player.height / 2, (short) (int) (endTime - (KernelEngine.now - startTime) - 200L), side, owner);
        }

        // About one frame in six a strike is attempted, and at most one unit is hit per attempt.
        if (MathUtil.chance(6) == 0)
        {
            // Strike the next nearby unit, continuing the scan where the last one stopped
            for (int i = spawnIndex; i < screen.units.size(); i++)
            {
                Unit a = (Unit) screen.units.get(i);
                // If the scan starts on the last unit, the saved index wraps to 0 at once; the
                // loop itself still runs to the end of the list.
                if (spawnIndex == screen.units.size() - 1) spawnIndex = 0;
                if (a == player) continue;
                if (Unit.distance(player.posX, player.posY, a.posX, a.posY) <= 220)
                {
                    spawnIndex = i + 1;
                    // Wrap to the first unit so the next scan starts from the front rather than
                    // past the end of the list.
                    if (spawnIndex >= screen.units.size()) spawnIndex = 0;
                    screen.addEffect((short) 22, 0, a.posX, a.posY - a.height / 2, player.id, player.team, (byte) player.aimDir, owner);
                    break;
                }
            }
        }

        if (KernelEngine.now - startTime >= endTime || isOpponentDown(1)) finishStage();
    }

    private void spawnRing()
    {
        if (step == 2)
        {
            int angle = 0;
            for (int i = 0; i < 8; i++)
            {
                // Keeps the angle within 0..359 for MathUtil.cos and sin; those return values
                // scaled by 1000, hence the / 1000.
                angle = (angle % 360);
                // The x radius of 43 is larger than the y radius of 23, so the ring is an ellipse.
                Projectile p = new Projectile(x + MathUtil.cos(angle) * 43 / 1000, y + MathUtil.sin(angle) * 23 / 1000);
                bullets.add(p);
                screen.addEffect((short) 66, 0, p.x, p.y, side, owner);
                angle += 45;
            }
        }

        if (step == 8)
        {
            // 360 / 16 is 22 in integer division, so the 12 points sit at 22, 52, ... 352.
            int angle = 360 / 16;
            for (int i = 0; i < 12; i++)
            {
                angle = (angle % 360);
                Projectile p = new Projectile(x + MathUtil.cos(angle) * 65 / 1000, y + MathUtil.sin(angle) * 40 / 1000);
                bullets.add(p);
                screen.addEffect((short) 66, 0, p.x, p.y, side, owner);
                angle += 30;
            }
        }

        if (step == 14)
        {
            // 16 points at 22 degrees each cover 352 degrees, starting from 45, so the ring does
            // not quite close.
            int angle = 360 / 8;
            playSound(2, 6, 12, false);
            for (int i = 0; i < 16; i++)
            {
                angle = (angle % 360);
                Projectile p = new Projectile(x + MathUtil.cos(angle) * 100 / 1000, y + MathUtil.sin(angle) * 65 / 1000);
                bullets.add(p);
                screen.addEffect((short) 66, 0, p.x, p.y, side, owner);
                angle += 22;
            }
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile p = (Projectile) bullets.get(i);
            p.age++;
            if (p.age >= 8)
            {
                bullets.remove(p);
                i--;
            }
        }
        if (step >= duration) finishStage();
    }

    private void updateCamera()
    {
        if (step >= duration || isOpponentDown(1))
        {
            finishStage();
            return;
        }

        // Rise, hang out of sight, land on the aim point and drop back down
        if (step < 6)
        {
            // Rises 40 px a step: 0, 40, ..., 200 through step 5, then jumps to 480 at step 6.
            player.lift = step * 40;
        }
        else if (step <= 12)
        {
            player.lift = 40 * 12;
            player.paintState = true;
        }
        else if (step == 13)
        {
            player.paintState = false;
            // The move happens while paintState from steps 6 to 12 is still in force, so the jump
            // to the aim point takes place out of view.
            player.posX = aimX;
            player.posY = aimY;
        }
        else if (step < 18)
        {
            // Falls from 480 at step 13 to 0 at step 17, 120 px a step.
            player.lift = (17 - step) * 120;
        }
        else player.lift = 0;

        if (step == 18)
        {
        	playSound(2, 6, 10, false);
            screen.addEffect((short) 65, 0, player.posX, player.posY + 22, side, owner);
            screen.addEffect((short) 59, 0, player.posX + MathUtil.signed(10), player.posY, side, owner);
            screen.addEffect((short) 59, 0, player.posX + MathUtil.signed(10), player.posY, side, owner);
        }
    }

    private void updateFlash()
    {
        if (step == 15)
        {
            Projectile p = new Projectile(aimX, aimY);
            bullets.add(p);
        }
        // The stage may end here, but the steps after this check still run for the rest of this
        // frame.
        if (KernelEngine.now - startTime >= endTime) finishStage();

        if (step == 17)
        {
            Projectile p = new Projectile(aimX, aimY);
            p.phase = 2;
            bullets.add(p);
        }

        // Only steps 19 and 21 advance phases 2 to 4 to 6; from step 26 on, every frame ages the
        // flashes. Step 25 ages them too.
        if (step != 19 && step != 21 && step <= 25) return;
        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile p = (Projectile) bullets.get(i);
            if (step >= 25) p.age++;
            else if (p.phase == 2 || p.phase == 4) p.phase += 2;
        }
    }

    private void updateMainAttack()
    {
        if (step >= duration || isOpponentDown(1))
        {
            playSound(10, 5, 10, true);
            for (int i = 0; i < bullets.size(); i++)
            {
                Projectile p = (Projectile) bullets.get(i);
                screen.addEffect((short) 64, 0, p.x, p.y, side, owner);
                // Each marker deals its damage here, when the attack ends, not while it is marked.
                hitTarget(1, p.target);
            }
            finishStage();
            return;
        }

        // Applies the speed set on the previous step, so the change made at step 6 moves baseX
        // from step 7 on.
        baseX += speedX;
        if (step == 6)
        {
            speedX = 8;
            if (side == 0) speedX = -8;
            player.speedX = speedX;
        }

        if (step == 12) player.paintState = true;

        if (step == 14)
        {
            speedX = 0;
            player.speedX = speedX;
            player.paintState = true;
        }

        if (step == 20)
        {
            for (int i = 0; i < events.size(); i++)
            {
                SpawnEntry entry;
                Unit t;
                if ((entry = (SpawnEntry) events.get(i)) != null && (t = Unit.findActor((int) entry.actorId, entry.slot)) != null)
                {
                    screen.addEffect((short) 108, 1, t.posX, t.posY - t.height / 2, side, owner);
                    screen.addEffect((short) 24, 0, t.posX, t.posY, t.id, t.team, (byte) 0, null);
                }
            }
        }

        // Every third step from 16 on, mark one more target
        if (step >= 16 && step % 3 == 0 && spawnIndex < events.size())
        {
            SpawnEntry entry = (SpawnEntry) events.get(spawnIndex);
            spawnIndex++;
            Unit t;
            if (entry != null && (t = Unit.findActor((int) entry.actorId, entry.slot)) != null)
            {
                Projectile p = new Projectile(t.posX, t.posY - t.height / 2);
                p.target = t;
                bullets.add(p);
            }
        }

        // Markers follow their targets
        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile p = (Projectile) bullets.get(i);
            p.age++;
            // This assumes every marker has a target; markers are created only after findActor
            // returned a unit.
            p.x = p.target.posX;
            p.y = p.target.posY - p.target.height / 2;
        }

        if (step == 24)
        {
            // The side flips before the home position is restored, so the offsets below use the
            // new side.
            toggleSide();
            player.aimDir = side;
            player.posX = homeX;
            player.posY = homeY;
            x = player.posX;
            y = player.posY - player.height / 2;
            baseX = x - 15;
            baseY = player.posY - 22;
            int offset = -15;
            if (side == 2)
            {
                offset = 15;
                baseX = x - 63;
            }
            x += offset;
            y -= 5;
        }

        if (step == 26) player.paintState = false;
    }

    private void toggleSide() { side = (byte) (side == 2 ? 0 : 2); }

    private void playSound(int chance, int min, int max, boolean stopOtherBeeps)
    {
        if (stopOtherBeeps)
        {
            // For a sound with this flag, nothing plays when the opponent is down or the player is
            // not the screen's focus.
            if (isOpponentDown(1) || player != screen.focus) return;
        }
        // MathUtil.chance(n) returns 0 about one time in n, so one in chance calls sets a sound id
        // between min and max.
        if (MathUtil.chance(chance) != 0) return;
        audio.sfx = MathUtil.range(min, max);
    }

    private void updateHomingShots()
    {
        if (step == 15)
        {
            for (int i = 0; i < events.size(); i++)
            {
                SpawnEntry entry = (SpawnEntry) events.get(i);
                if (entry == null) continue;
                Unit t = Unit.findActor((int) entry.actorId, entry.slot);
                if (t != null)
                {
                    screen.addEffect((short) 24, 0, t.posX, t.posY, t.id, t.team, (byte) 0, null);
                }
            }
        }

        // From step 21 on, every third step fires one homing bolt at the next event's actor.
        if (step > 20 && step % 3 == 0 && spawnIndex < events.size())
        {
            SpawnEntry entry = (SpawnEntry) events.get(spawnIndex);
            spawnIndex++;
            Unit t;
            if (entry != null && (t = Unit.findActor((int) entry.actorId, entry.slot)) != null)
            {
                Bolt b = new Bolt();

                // If the opponent is down, the bolt starts from the stage's own y instead of the
                // player's.
                int bossY = y;
                if (!isOpponentDown(1))
                {
                    bossY = player.posY;
                }

                b = createBolt(t.posX - x, t.posY - bossY, b, x, bossY, t.posX, t.posY);
                b.target = t;
                bullets.add(b);
            }
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            Bolt b = (Bolt) bullets.get(i);
            b.update();
            // On arrival the bolt sticks to its target
            if (b.age == b.mileage)
            {
                hitTarget(1, b.target);
                b.vx = 0;
                b.vy = 0;
                b.x = b.target.posX;
                b.y = b.target.posY;
            }
            if (b.age > b.mileage)
            {
                b.target.lift = MathUtil.range(20, 30);
                if (b.age < b.mileage + 4) hitTarget(-1, b.target);
                if (b.age >= b.mileage + 8)
                {
                    bullets.remove(b);
                    i--;
                }
            }
        }

        if (step >= duration) finishStage();
    }

    private void updateLaserDamage()
    {
        if (step == 15)
        {
            for (int i = 0; i < events.size(); i++)
            {
                SpawnEntry entry = (SpawnEntry) events.get(i);
                if (entry == null) continue;
                Unit t = Unit.findActor((int) entry.actorId, entry.slot);
                if (t != null)
                {
                    screen.addEffect((short) 24, 0, t.posX, t.posY, t.id, t.team, (byte) 0, null);
                }
            }
        }

        if (step == 23)
        {
            for (int i = 0; i < events.size(); i++)
            {
                SpawnEntry entry = (SpawnEntry) events.get(i);
                if (entry == null) continue;
                Unit t = Unit.findActor((int) entry.actorId, entry.slot);
                if (t != null)
                {
                    screen.addEffect((short) 11, 0, t.posX, t.posY - t.height / 2, side, owner);
                    hitTarget(0, t);
                }
            }
        }

        if (step >= duration) finishStage();
    }

    private void updateWarning()
    {
        if (step == 1 || step == 5 || step == 10)
        {
            int offset = 20;
            if (side == 0) offset = -20;
            hitTarget(0, target);
            if (!isOpponentDown(2))
            {
                screen.addEffect((short) 35, 0, target.posX, target.posY - target.height / 2, side, owner);
            }
            if (!isOpponentDown(1))
            {
                screen.addEffect((short) 72, step == 5 ? 2 : 1, x + offset, player.posY - player.height / 2, side, owner);
            }
        }
        if (step >= duration) finishStage();
    }

    private void updateSpread()
    {
        for (int i = 0; i < bullets.size(); i++)
        {
            Bolt b = (Bolt) bullets.get(i);
            b.update();
            if (b.age >= b.mileage)
            {
                screen.addEffect((short) 93, 0, b.x, b.y, side, owner);
                screen.addEffect((short) 8, 0, b.x, b.y, side, owner);
                bullets.remove(b);
                i--;
            }
        }

        // Two bolts on each of steps 3 and 11, each with its own random speed from
        // MathUtil.chance(3).
        if ((step == 3 || step == 11) && !isOpponentDown(2))
        {
            int max = 2;
            for (int i = 0; i < max; i++)
            {
                Bolt b = new Bolt(x, y);
                b = aimBolt(target.posX - x, target.posY - target.height / 2 - y, b);
                b.speed = MathUtil.chance(3);
                b.side = side;
                bullets.add(b);
            }
        }

        // Waits for every bolt in flight to land before ending the stage.
        if (step >= duration && bullets.size() == 0) finishStage();
    }

    private void updateBurst()
    {
        for (int i = 0; i < bullets.size(); i++)
        {
            Bolt b = (Bolt) bullets.get(i);
            b.update();
            if (b.age >= b.mileage)
            {
                screen.addEffect((short) 8, 0, b.x, b.y, side, owner);
                screen.addEffect((short) 108, 4, b.x, b.y, side, owner);
                bullets.remove(b);
                i--;
            }
            else if (kind == 135)
            {
                Projectile fx = new Projectile(b.x, b.y);
                effects.add(fx);
            }
        }

        for (int i = 0; i < effects.size(); i++)
        {
            Projectile fx = (Projectile) effects.get(i);
            fx.age++;
            if (fx.age >= 4)
            {
                effects.remove(fx);
                i--;
            }
        }

        // Shift binds looser than minus: (step - 9) << 3 gives 8, 16, 24, 32 over steps 10 to 13.
        if (step >= 10 && step <= 13 && !isOpponentDown(1)) player.lift = step - 9 << 3;
        if (step >= 14 && step <= 16 && !isOpponentDown(1))
            player.lift = 32;

        // (20 - step) << 3 drops from 24 at step 17 to 0 at step 20.
        if (step >= 17 && step <= 20 && !isOpponentDown(1))
            player.lift = 20 - step << 3;

        if ((step == 3 || step == 6) && !isOpponentDown(2))
        {
            int max = 2;
            for (int i = 0; i < max; i++)
            {
                Bolt b = new Bolt(x, y);
                b = aimBolt(target.posX - x, target.posY - target.height / 2 - y, b);
                b.speed = MathUtil.chance(3);
                b.side = side;
                if (kind == 135) b.kind = 1;
                bullets.add(b);
            }
        }

        // One heavy bolt fired from the raised position
        if (step == 15 && !isOpponentDown(3))
        {
            Bolt b = new Bolt(x, y);
            // The start point is raised by player.lift, which is 32 on step 15, so the bolt leaves
            // from the raised height.
            b = createBolt(target.posX - x, target.posY - target.height / 2 - (y - player.lift), b, x, y - player.lift, target.posX, target.posY - target.height / 2);
            b.kind = 1;
            b.speed = MathUtil.chance(4);
            b.side = side;
            bullets.add(b);
        }

        if (step >= duration && bullets.size() == 0)
        {
            // Sets the lift back to 0, in case the stage ends while the player is still raised.
            if (!isOpponentDown(1)) player.lift = 0;
            finishStage();
        }
    }

    private void updateDive()
    {
        if (step <= 4 || ((step >= 11 && step <= 15)))
        {
            if (!isOpponentDown(1)) player.paintState = true;
        }
        else
        {
            if (!isOpponentDown(1)) player.paintState = false;
        }

        if (step == 2 && !isOpponentDown(3))
        {
            int offset = 20;
            if (side == 0) offset = -20;
            // Places the player on the near side of the target; the offset's sign follows side.
            player.posX = target.posX - offset;
            player.posY = target.posY;
        }
        if (step == 12 && !isOpponentDown(1))
        {
            player.posX = x;
            player.posY = y;
        }

        if (target != null && target.height > 0 && (step == 6 || step == 9) && !isOpponentDown(2))
        {
            screen.addEffect((short) 1, 0, target.posX + MathUtil.signed(15), target.posY - MathUtil.range(0, target.height / 4 * 3), side, owner);
            screen.addEffect((short) 93, 2, target.posX + MathUtil.signed(15), target.posY - MathUtil.range(0, target.height / 4 * 3), side, owner);
        }

        if (step >= duration)
        {
            if (!isOpponentDown(1))
            {
                player.posX = x;
                player.posY = y;
            }
            finishStage();
        }
    }

    private void updateSwoop()
    {
        if (step <= 4 || ((step >= 8 && step <= 13) || step == 19))
        {
            if (!isOpponentDown(1)) player.paintState = true;
        }
        else
        {
            if (!isOpponentDown(1)) player.paintState = false;
        }

        // Appear behind the target, then in front of it, then return home
        if (step == 2 && !isOpponentDown(3))
        {
            int offset = 20;
            if (side == 0) offset = -20;
            player.posX = target.posX - offset;
            player.posY = target.posY;
            player.aimDir = side;
        }
        if (step == 12 && !isOpponentDown(3))
        {
            int offset = 20;
            if (side == 0) offset = -20;
            // Jumps to the far side of the target and turns aimDir around to face back toward it.
            player.posX = target.posX + offset;
            player.posY = target.posY;
            player.aimDir = side == 0 ? (byte) 2 : 0;
        }
        if (step == 19 && !isOpponentDown(1))
        {
            player.posX = x;
            player.posY = y;
            player.aimDir = side;
        }

        if (target != null && target.height > 0 && (step == 4 || step == 6 || step == 14 || step == 16) && !isOpponentDown(3))
        {
            if (player.height > 0)
            {
                int dx = 25;
                if (player.aimDir == 0) dx = -25;
                // (player.height / 3) << 1 is two thirds of the height, so the effect appears at
                // chest level, raised by lift.
                screen.addEffect((short) 36, 0, player.posX + dx, player.posY - player.lift - (player.height / 3 << 1) + 10, side, owner);
            }
            if (kind == 137)
            {
                screen.addEffect((short) 1, 0, target.posX + MathUtil.signed(15), target.posY - MathUtil.range(0, target.height / 4 * 3), side, owner);
            }
            else
            {
                screen.addEffect((short) 4, 0, target.posX + MathUtil.signed(15), target.posY - MathUtil.range(0, target.height / 4 * 3) - 10, side, owner);
                playSound(5, 5, 10, true);
            }
        }

        if (step >= duration)
        {
            if (!isOpponentDown(1))
            {
                player.posX = x;
                player.posY = y;
                player.aimDir = side;
                player.paintState = false;
            }
            finishStage();
        }
    }

    private void zapNearby()
    {
        if (step == 1 && !isOpponentDown(1))
        {
            for (int i = 0; i < screen.units.size(); i++)
            {
                Unit a = (Unit) screen.units.get(i);
                // Only units on team 0 within 60 px are hit, and only on step 1.
                if (a.team != 0) continue;
                if (Unit.distance(a.posX, a.posY, player.posX, player.posY) <= 60)
                {
                    hitTarget(-1, a);
                    screen.addEffect((short) 3, 0, a.posX, a.posY - a.height / 2, side, owner);
                }
            }
        }

        if (step >= duration) finishStage();
    }

    private void startCharge()
    {
        if (step >= duration || isOpponentDown(2))
        {
            finishStage();
            return;
        }
        if (step == 15)
        {
            aimX = target.posX;
            aimY = target.posY - target.height / 2;
            y -= 6;
            // The charge starts 30 px ahead of the boss, toward the side it faces.
            if (side == 0) x -= 30;
            else x += 30;
            if (aimX > x) speedX = 12;
            else speedX = -12;
            if (aimY > y) speedY = 2;
            else speedY = -2;
            resetPosition();
            screen.addEffect((short) 57, 0, x, y, side, owner);
            playSound(5, 5, 10, true);
        }
        // The charge hits 10 steps before the stage ends; if duration is 25, that is also step 15,
        // the step where the charge starts.
        if (step == duration - 10)
        {
            hitTarget(2, target);
            if (!isOpponentDown(2))
            {
                screen.addEffect((short) 4, 2, target.posX + MathUtil.signed(12), target.posY - target.height / 2 + MathUtil.signed(12), side, owner);
                screen.addEffect((short) 108, 7, target.posX, target.posY - target.height / 2, side, owner);
            }
        }
    }

    private void updateBubbles()
    {
        // Spawns a bubble on steps 24, 36, 48 and so on; step 12 itself is skipped.
        if (step > 12 && (step % 12) == 0)
        {
            Projectile b = new Projectile();
            b.dx = facing * 15;
            if (!isOpponentDown(1))
            {
                b.y = player.posY;
                b.x = player.posX + b.dx;
            }
            else
            {
                b.y = y;
                b.x = x + b.dx;
            }
            bullets.add(b);
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile b = (Projectile) bullets.get(i);
            b.update();
            // After age 6 the phase rises each frame, so a bubble is removed 3 frames later, once
            // its phase reaches 3.
            if (b.age > 6) b.phase++;
            if (b.phase >= 3)
            {
                bullets.remove(b);
                i--;
            }
        }

        if (KernelEngine.now - startTime >= endTime) finishStage();
    }
}
