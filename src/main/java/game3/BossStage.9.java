package game3;

import game3.com.silvershield.onepiece.EntityList;

/** Timed attack effects; each phase method advances one attack by one step.
 */
public final class BossStage extends Stage
{
//----------------------------------------------------------------------------

    private int spawnIndex;

    private int facing;

    private int homeX;

    private int homeY;

    private Actor target;

    private EntityList bullets;

    private EntityList effects;

    private int ticks;

//----------------------------------------------------------------------------

    private void fireVolleys()
    {
        if (step == 4)
            playSound(5, 5, 10, true);

        /* Fire:
         */
        if ((step >= 6) && (step <= endTick))
        {
            if (!isOpponentDown(1) && (FP.randomInt(2) == 0))
            {
                player.shake = FP.randomSpread(2);

                // lockTarget follows the same random shake value the caster gets, so both move
                // together this tick.
                lockTarget = player.shake;
            }

            if (step % 3 == 0)
            {
                /* Shoot at the listed targets, then in random directions.
                 */
                if (spawnIndex < events.size())
                {
                    // Each list entry is consumed exactly once, at most one per third tick; when
                    // the list runs out, later shots go in random directions instead.
                    final TargetEntry entry = (TargetEntry) events.get(spawnIndex);
                    spawnIndex++;

                    Actor pc;
                    // A null entry or an actor that can no longer be found uses up its slot
                    // without firing, so spawnIndex still advances by one.
                    if ((entry != null) && ((pc = Actor.find((int) entry.kind, entry.id)) != null))
                    {
                        final int dx = pc.x - castX;
                        final int dy = pc.y - (player.height / 2) - castY;
                        final Projectile b = new Projectile();

                        // castY is nudged by up to 15 only for this aim call and restored right
                        // after, so the next shot starts from the unshifted cast point.
                        final int ay = castY;
                        castY += FP.randomSpread(15);
                        final Projectile t = aimBolt(dx, dy, b);
                        castY = ay;
                        t.aimed = 1;
                        bullets.add(t);
                    }
                }
                else
                {
                    // Unaimed shots fly roughly 140 units in the facing direction (120 to 160 with
                    // the spread) and up to 80 units up or down.
                    final int dx = (facing * 140) + FP.randomSpread(20);
                    final int dy = FP.randomSpread(80);
                    final Projectile b = new Projectile();

                    // Same temporary nudge as the aimed case: the saved value must be put back or
                    // every later shot would drift further from the cast point.
                    final int ay = castY;
                    castY += FP.randomSpread(15);
                    final Projectile t = aimBolt(dx, dy, b);
                    castY = ay;
                    t.aimed = 0;
                    bullets.add(t);
                }
            }
        }

        // The stage ends only after endTick and once every trail effect has aged out, so trails
        // never vanish mid-flight.
        if ((step >= endTick) && (effects.size() == 0))
        {
            if (!isOpponentDown(1))
                player.shake = 0;

            finishStage();
        }

        Bullet pb;
        for (int i = 0; i < effects.size(); i++)
        {
            pb = (Bullet) effects.get(i);

            pb.age++;

            if (pb.age >= frames.lifetime)
            {
                effects.remove(pb);
                // Removing shifts later items down one slot, so the index steps back to visit the
                // element that moved into position i.
                i--;
            }
        }

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.advance();

            // Each live projectile leaves one trail effect per tick at its current position; these
            // age out after frames.lifetime ticks.
            final Bullet p = new Bullet(b.x, b.y);
            effects.add(p);

            if (b.frame >= b.duration)
            {
                /* Impact effects for aimed bolts.
                 */
                if (b.aimed == 1)
                {
                    GameScreen.addSprite((short) 35, 0, b.x, b.y, direction, owner);
                    GameScreen.addSprite((short) 108, 7, b.x, b.y, direction, owner);
                }

                bullets.remove(b);
                // Step back after removal so the projectile that slid into slot i is still
                // advanced this tick.
                i--;
            }
        }
    }

    private void fireAtTarget()
    {
        // Hits land only on every fourth step and only while the target has positive height; the
        // stage still ends at endTick even with no target.
        if ((target != null) && (target.height > 0) && (step % 4 == 0))
        {
            if (attack == 14)
                cueEffect(0, target);

            if (!isOpponentDown(2))
            {
                GameScreen.addSprite(
                    (short) 1,
                    0,
                    target.x + FP.randomSpread(15),
                    target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                    direction,
                    owner);

                GameScreen.addSprite(
                    (short) 93,
                    2,
                    target.x + FP.randomSpread(15),
                    target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                    direction,
                    owner);
            }

            if (attack == 44)
            {
                cueEffect(1, target);

                if (!isOpponentDown(2))
                    GameScreen.addSprite(
                        (short) 1,
                        0,
                        target.x + FP.randomSpread(15),
                        target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                        direction,
                        owner);

                int fx = 25;
                if (direction == 0)
                    fx = -25;

                // The offset is 25 to the right, or 25 to the left when direction is 0; the
                // vertical place is about two thirds up the caster's height, plus 10.
                if (!isOpponentDown(1))
                    GameScreen.addSprite(
                        (short) 35,
                        0,
                        player.x + fx,
                        player.y - player.altitude - ((player.height / 3) << 1) + 10,
                        direction,
                        owner);
            }
        }

        if (step >= endTick)
            finishStage();
    }

    private void phaseAttackA()
    {
        if ((step == 4) || (step == 10))
            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 30, 0,
                                 player.x, player.y - (player.height / 2),
                                 200, direction, owner);

        // The caster rises 14 per step over steps 1 to 4 (14, 28, 42, 56), holds at 56 through
        // step 13, then falls (42, 28, 14, 0) over steps 14 to 17.
        if ((step > 0) && (step <= 4))
            if (!isOpponentDown(1))
            player.altitude = step * 14;

        if ((step >= 5) && (step <= 13))
            if (!isOpponentDown(1))
            player.altitude = 56;

        if ((step >= 14) && (step <= 17))
            if (!isOpponentDown(1))
            player.altitude = (17 - step) * 14;

        if ((step == 5) || (step == 11))
        {
            int fx = 20;
            if (direction == 0)
                fx = -20;

            // The spawn height subtracts the current altitude so the cast effect stays with the
            // raised caster.
            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 0,
                                 castX, player.y - (player.height / 2) - 10 - player.altitude,
                                 direction, owner);

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 1,
                                 castX + fx, player.y - (player.height / 2) - 10 - player.altitude,
                                 direction, owner);
        }

        if (!isOpponentDown(3) && ((step == 6) || (step == 12)))
        {
            playSound(5, 5, 10, true);

            // g is 2 when the target is to the right of the caster and 0 otherwise; it is passed
            // on as a byte to pick the side of the effect.
            int g = 0;
            if (player.x < target.x)
                g = 2;

            int fx = 18;
            if (direction == 0)
                fx = -18;

            GameScreen.addSprite((short) 27, 2,
                                 player.x + fx, player.y - player.altitude - (player.height / 2),
                                 target.side, target.slot, (byte) g, owner);
        }

        // Waiting for the bullet list to empty keeps the stage running past endTick until all
        // fired projectiles are gone.
        if (step >= endTick)
        if (bullets.size() == 0)
        {
            // Altitude is reset to 0 before finishing so the caster does not stay in the air if
            // steps 14 to 17 were skipped.
            if (!isOpponentDown(1))
                player.altitude = 0;

            GameScreen.addSprite((short) 1,
                                       0, bossX, bossY, direction, owner);

            finishStage();
        }
    }

    private void phaseAttackB()
    {
        if (step == 1)
            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 30, 0,
                                 player.x, player.y - (player.height / 2),
                                 300, direction, owner);

        if (step == 11)
        {
            int fx = 20;
            if (direction == 0)
                fx = -20;

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 0,
                                 castX, player.y - (player.height / 2) - 10,
                                 direction, owner);

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 1,
                                 castX + fx, player.y - (player.height / 2) - 10,
                                 direction, owner);
        }

        if (!isOpponentDown(3))
        if (step == 12)
        {
            int g = 0;
            if (player.x < target.x)
                g = 2;

            int fx = 18;
            if (direction == 0)
                fx = -18;

            GameScreen.addSprite((short) 27, 0,
                                 player.x + fx, player.y - player.altitude - (player.height / 2),
                                 target.side, target.slot, (byte) g, owner);
        }

        if (step >= endTick)
        if (bullets.size() == 0)
        {
            GameScreen.addSprite((short) 1,
                                       0, bossX, bossY, direction, owner);
            finishStage();
        }
    }

    private void phaseAttackC()
    {
        if (step == 7)
            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 30, 0,
                                 player.x, player.y - player.height,
                                 250, direction, owner);

        if ((step == 4) || (step == 16))
        {
            // The outer check already covers both sprite calls below, so the inner checks do not
            // change anything here.
            if (!isOpponentDown(1))
            {
            int fx = 20;
            if (direction == 0)
                fx = -20;

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 0,
                                 castX, player.y - (player.height / 2) - 10,
                                 direction, owner);

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 1,
                                 castX + fx, player.y - (player.height / 2) - 10,
                                 direction, owner);
            }
        }

        if (!isOpponentDown(3) && ((step == 5) || (step == 17)))
        {
            int g = 0;
            if (player.x < target.x)
                g = 2;

            int fx = 18;
            if (direction == 0)
                fx = -18;

            GameScreen.addSprite((short) 27, 1,
                                 player.x + fx, player.y - player.altitude - (player.height / 2),
                                 target.side, target.slot, (byte) g, owner);
        }

        if (step >= endTick)
        if (bullets.size() == 0)
        {
            GameScreen.addSprite((short) 1,
                                       0, bossX, bossY, direction, owner);
            finishStage();
        }
    }

    private void phaseSpecialA()
    {
        if (step == 5)
        {
            int fx = 20;
            if (direction == 0)
                fx = -20;

            cueEffect(0, target);

            if (!isOpponentDown(2))
            {
            GameScreen.addSprite((short) 10, 0,
                                 target.x, target.y - (target.height / 2),
                                 direction, owner);

            GameScreen.addSprite((short) 93, 0,
                                 target.x, target.y - (target.height / 2),
                                 direction, owner);
            }

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 1,
                                 castX + fx, player.y - (player.height / 2) - 10 + 5,
                                 direction, owner);
        }

        if (step == 10)
        {
            int fx = 30;
            if (direction == 0)
                fx = -30;

            cueEffect(0, target);

            if (!isOpponentDown(2))
            {
            GameScreen.addSprite((short) 10, 0,
                                 target.x, target.y - (target.height / 2),
                                 direction, owner);

            GameScreen.addSprite((short) 93, 0,
                                 target.x, target.y - (target.height / 2),
                                 direction, owner);
            }

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 2,
                                 castX + fx, player.y - (player.height / 2) + 5,
                                 direction, owner);
        }

        if (step == 15)
        {
            int fx = 20;
            if (direction == 0)
                fx = -20;

            cueEffect(1, target);

            if (!isOpponentDown(2))
            {
            GameScreen.addSprite((short) 19, 0,
                                 target.x, target.y - (target.height / 2),
                                 direction, owner);

            GameScreen.addSprite((short) 93, 0,
                                 target.x, target.y - (target.height / 2),
                                 direction, owner);
            }

            if (!isOpponentDown(1))
            GameScreen.addSprite((short) 16, 1,
                                 castX + fx, player.y - (player.height / 2) - 10 + 5,
                                 direction, owner);
        }

        if (step >= endTick)
            finishStage();
    }

    private void phaseDash()
    {
        // This check does not return, so the velocity code below still runs on the finishing tick.
        if ((step >= endTick) || isOpponentDown(1))
        {
            finishStage();

            // The pause is lifted only when the caster is the session's own player.
            if (player == GameScreen.session)
                GameScreen.setPaused(false);
        }

        // For the first 7 steps the caster moves at three times its speed, leftward when direction
        // is 0, then stops.
        if (step < 7)
        {
            if (direction == 0)
                player.vx = -player.speed * 3;
            else
                player.vx = player.speed * 3;
        }
        else
            player.vx = 0;

        if (step == 7)
        {
            cueEffect(1, target);

            int fx = 20;
            if (direction == 0)
                fx = -20;

            GameScreen.addSprite((short) 1,
                                 0,
                                 target.x + FP.randomSpread(15),
                                 target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                 direction, owner);

            GameScreen.addSprite((short) 93,
                                 0,
                                 target.x + FP.randomSpread(15),
                                 target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                 direction, owner);

            GameScreen.addSprite((short) 0, 0,
                                 player.x + fx, player.y - (player.height / 2) + 2,
                                 direction, owner);

        }
    }

    private void phaseRush()
    {
        // Unlike phaseDash, the finishing tick returns through the else branch, so no movement or
        // trail update runs once the stage ends.
        if ((step >= endTick) || isOpponentDown(1))
        {
            finishStage();

            if (player == GameScreen.session)
                GameScreen.setPaused(false);
        }

        else
        {
            if (step < 6)
            {
                if (direction == 0)
                    player.vx = -player.speed * 3;
                else
                    player.vx = player.speed * 3;

                // On odd steps below 6 (1, 3 and 5), a trail marker is placed half a velocity step
                // behind the caster.
                if (step % 2 == 1)
                {
                    final Bullet b = new Bullet(player.x - (player.vx / 2), player.y);
                    bullets.add(b);
                }
            }
            else
                player.vx = 0;

            Bullet b;
            for (int i = 0; i < bullets.size(); i++)
            {
                b = (Bullet) bullets.get(i);

                b.age++;

                // With integer division, markers are removed once age reaches 6, so each one lasts
                // six ticks.
                if ((b.age / 2) >= 3)
                {
                    bullets.remove(b);
                    i--;
                }
            }

            if (step == 6)
            {
                cueEffect(2, target);

                int fx = 20;
                if (direction == 0)
                    fx = -20;

                // The hit's vertical offset uses the caster's height, not the target's.
                GameScreen.addSprite((short) 8, 0,
                                     target.x, target.y - (player.height / 2),
                                     direction, owner);

                GameScreen.addSprite((short) 0, 0,
                                     player.x + fx, player.y - (player.height / 2) + 2,
                                     direction, owner);
            }
        }
    }

    private void phaseBarrage()
    {
        Projectile b;
        Actor pc;
        int yoffset;
        // The cast point sits 20 to the left or right of originX depending on heading, and is set
        // again each tick while the opponent is up.
        if (!isOpponentDown(1))
        {
            if (player.heading == 0)
                castX = originX - 20;
            else
                castX = originX + 20;
        }

        // Shots start after step 5, or from step 10 for attack 56, fire every third step, and stop
        // once the list is used up or endTick is passed.
        if ((step > 5) &&
            ((attack != 56) || (step >= 10)) &&
            (spawnIndex < events.size()) &&
            (step % 3 == 0) &&
            (step <= endTick))
        {
            final TargetEntry entry = (TargetEntry) events.get(spawnIndex);
            spawnIndex++;

            if ((entry != null) && ((pc = Actor.find((int) entry.kind, entry.id)) != null))
            {
                yoffset = 0;
                if (attack == 56)
                {
                    // For attack 56 the aim point is 20 above the target's top rather than at its
                    // feet.
                    yoffset = pc.height + 20;
                }

                b = aimBolt(pc.x - castX, (pc.y - yoffset) - castY, new Projectile());
                // The target is kept on the projectile so the attack 56 impact can be placed at
                // the target's current position when it lands.
                b.target = pc;

                bullets.add(b);
            }
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.advance();

            if (b.frame >= b.duration)
            {
                if (attack == 31)
                    GameScreen.addSprite((short) 38, 0,
                                         b.x, b.y, direction, owner);

                else if (attack == 55)
                    GameScreen.addSprite((short) 41, 0,
                                         b.x, b.y, direction, owner);

                else if (attack == 56)
                {
                    playSound(5, 5, 10, true);

                    GameScreen.addSprite((short) 39, 1,
                                         b.target.x, b.target.y - b.target.height - 20,
                                         b.target.side, b.target.slot, (byte) 0, owner);
                }

                GameScreen.addSprite((short) 93, 1,
                                     b.x, b.y,
                                     direction, owner);
                bullets.remove(b);
                i--;
            }
        }

        // This is a strict comparison, unlike the other phases, so the stage runs at least one
        // tick past endTick.
        if (step > endTick)
        if (bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void phaseSummon()
    {
        // The early return ends the stage without any final effects, even if one would have fallen
        // on that step.
        if (step >= endTick)
        {
            finishStage();
            return;
        }

        else
            if (step > 4)
            if (step % 5 == 0)
            if (!isOpponentDown(2))
            {
                if (attack == 16)
                {
                    cueEffect(0, target);

                    GameScreen.addSprite((short) 3,
                                         0,
                                         target.x + FP.randomSpread(15),
                                         target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                         direction, owner);
                }

                else if (attack == 51)
                {
                    cueEffect(1, target);

                    GameScreen.addSprite((short) 1,
                                         0,
                                         target.x + FP.randomSpread(15),
                                         target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                         direction, owner);
                }

                GameScreen.addSprite((short) 93, 1,
                                     target.x + FP.randomSpread(15),
                                     target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                     direction, owner);
            }
    }

    private void phaseRecover()
    {
        if ((step >= endTick) || isOpponentDown(1))
        {
            // Movement and visibility are restored only if the opponent is still up; finishStage
            // runs either way.
            if (!isOpponentDown(1))
            {
                player.vx = 0;
                player.vy = 0;
                player.hidden = false;
                if (player.controller != null)
                player.controller.setState((byte) 0);
            }

            int fx = 30;
            if (direction == 0)
                fx = -30;

            if (!isOpponentDown(1))
            {
                if (attack == 29)
                {
                    cueEffect(2, target);
                    GameScreen.addSprite((short) 26,
                                         0,
                                         player.x + fx, player.y - 5,
                                         direction, owner);
                }
                else
                {
                    GameScreen.addSprite((short) 19,
                                         0,
                                         player.x + fx, player.y - (player.height / 2),
                                         direction, owner);
                    cueEffect(1, target);
                }

                GameScreen.addSprite((short) 93,
                                     0,
                                     player.x + fx, player.y - (player.height / 2),
                                     direction, owner);
            }

            finishStage();
            return;
        }

        else
        {
            /* Keep moving unless the next position is blocked.
             */
            player.vx = this.moveX;
            player.vy = this.moveY;

            // The tile at the next position decides whether to move; if it is blocked, both
            // velocity parts are zeroed for this tick.
            if (Audio.isBlocked(World.map.tileAt(player.x + player.vx, player.y + player.vy)))
            {
                player.vx = 0;
                player.vy = 0;
            }
        }
    }

    private void phaseShotsA()
    {
        // The finish check runs before the update loop, so projectiles left on the finishing tick
        // still advance once more.
        if ((step >= endTick) && (bullets.size() == 0))
            finishStage();

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.advance();

            if (b.frame >= b.duration)
            {
                if (b.kind == 0)
                {
                    GameScreen.addSprite((short) 1,
                                         0, bossX + FP.randomSpread(20), bossY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, bossX, bossY, direction, owner);
                }
                else if (b.kind == 1)
                {
                    GameScreen.addSprite((short) 1,
                                         0, bossX + FP.randomSpread(20), bossY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, bossX, bossY, direction, owner);
                }
                bullets.remove(b);
                i--;
            }
        }

        if (step == 3)
        {
            // A single bolt fired at step 3 travels from the cast point to the boss position; its
            // landing effects appear at bossX and bossY.
            b = aimBolt(bossX - castX, bossY - castY, new Projectile());
            b.kind = 1;
            GameScreen.addSprite((short) 1, 0,
                                 castX, castY, direction, owner);
            bullets.add(b);
        }
    }

    private void phaseShotsB()
    {
        if (((step >= endTick) && (bullets.size() == 0)) || (isOpponentDown(1)))
            finishStage();

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.advance();

            if (b.frame >= b.duration)
            {
                playSound(5, 5, 10, true);

                if (b.kind == 0)
                {
                    GameScreen.addSprite((short) 1,
                                         0, b.targetX + FP.randomSpread(20), b.targetY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, b.targetX, b.targetY, direction, owner);
                }

                else if (b.kind == 1)
                {
                    GameScreen.addSprite((short) 1,
                                         0, b.targetX + FP.randomSpread(20), b.targetY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, b.targetX, b.targetY, direction, owner);
                }

                bullets.remove(b);
                i--;
            }
        }

        if ((step == 5) || (step == 15))
            player.hidden = true;

        if (step == 7)
        {
            /* Move the caster away.
             */
            player.x = player.x - (facing * 10);
            // The caster moves 10 units against facing and 20 or 40 units down, and the cast point
            // is then rebuilt from the new spot.
            player.y = player.y + (FP.randomRange(1, 2) * 20);

            castY = player.y - (player.height / 2);
            castX = player.x;

            // The cast point is 6 above mid-height and 30 to the side the caster faces, to the
            // left when direction is 0.
            castY = castY - 6;
            if (direction == 0)
                castX = castX - 30;
            else
                castX = castX + 30;
        }

        if ((step == 9) || (step == 19))
            player.hidden = false;

        if (step == 17)
        {
            /* Move the caster back to its start position.
             */
            player.x = homeX;
            player.y = homeY;

            castY = player.y - (player.height / 2);
            castX = player.x;

            castY = castY - 6;
            if (direction == 0)
                castX = castX - 30;
            else
                castX = castX + 30;
        }

        // The repeated step 13 test is redundant, so shots fire on steps 3, 10, 13 and 20 only.
        if (!isOpponentDown(3))
        if ((step == 3) ||
            (step == 10) ||
            (step == 13) ||
            (step == 20) ||
            (step == 13))
        {
            int fx = 30;
            if (direction == 0)
                fx = -30;

            // aimBoltAt takes the offset from the hand point to the target's middle, plus both end
            // points explicitly, so it does not depend on castX or castY.
            b = aimBoltAt(target.x - (player.x + fx), (target.y - (target.height / 2)) - (player.y - (player.height / 2)), new Projectile(), player.x + fx, player.y - (player.height / 2), target.x, target.y - (target.height / 2));
            b.kind = 1;

            GameScreen.addSprite((short) 1, 0,
                                 castX, castY, direction, owner);
            bullets.add(b);
        }
    }

    private void phaseShotsC()
    {
        if (((step >= endTick) && (bullets.size() == 0)) || (isOpponentDown(1)))
            finishStage();

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.advance();

            if (b.frame >= b.duration)
            {
                playSound(5, 5, 10, true);

                if (b.kind == 0)
                {
                    GameScreen.addSprite((short) 1,
                                         0, b.targetX + FP.randomSpread(20), b.targetY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, b.targetX, b.targetY, direction, owner);
                }

                else if (b.kind == 1)
                {
                    GameScreen.addSprite((short) 1,
                                               0, b.targetX + FP.randomSpread(20), b.targetY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, b.targetX, b.targetY, direction, owner);
                }

                else if (b.kind == 2)
                {
                    GameScreen.addSprite((short) 1,
                                         0, b.targetX + FP.randomSpread(20), b.targetY + FP.randomSpread(20), direction, owner);

                    GameScreen.addSprite((short) 35,
                                               0, b.targetX, b.targetY, direction, owner);

                    GameScreen.addSprite((short) 108, 5,
                                         b.targetX, b.targetY, direction, owner);
                }

                bullets.remove(b);
                i--;
            }
        }

        if ((step == 5) || (step == 14))
            player.hidden = true;

        if (step == 7)
        {
            /* Move the caster away.
             */
            player.x = player.x - (facing * 10);
            player.y = player.y + (FP.randomRange(1, 2) * 20);

            castY = player.y - (player.height / 2);
            castX = player.x;

            castY = castY - 6;
            if (direction == 0)
                castX = castX - 30;
            else
                castX = castX + 30;
        }

        // On step 15 the caster is returned home and shown again on the same tick, because the
        // hidden flag is cleared after it was set at 14.
        if (step == 15)
        {
            /* Move the caster back to its start position.
             */
            player.x = homeX;
            player.y = homeY;

            castY = player.y - (player.height / 2);
            castX = player.x;

            castY = castY - 6;
            if (direction == 0)
                castX = castX - 30;
            else
                castX = castX + 30;
        }

        // Step 15 also sets hidden, but this later check clears it within the same tick, so the
        // caster stays visible.
        if (step == 9 || step == 15)
            player.hidden = false;

        if (!isOpponentDown(3))
        if ((step == 3) ||
            (step == 10) ||
            (step == 13))
        {
            int fx = 30;
            if (direction == 0)
                fx = -30;

            b = aimBoltAt(target.x - (player.x + fx), (target.y - (target.height / 2)) - (player.y - (player.height / 2)), new Projectile(), player.x + fx, player.y - (player.height / 2), target.x, target.y - (target.height / 2));
            b.kind = 1;
            // Only the step 10 shot is kind 2, which adds one extra impact effect when it lands.
            if (step == 10)
                b.kind = 2;
            GameScreen.addSprite((short) 1, 0,
                                 castX, castY, direction, owner);
            bullets.add(b);
        }
    }

    private void phaseSwarm()
    {
        if (step >= endTick)
        {
            finishStage();
        }
        else
        {
            if (step > 4)
            if (step % 5 == 0)
            if (target != null)
            {
                playSound(5, 5, 10, true);

                cueEffect(1, target);

                GameScreen.addSprite((short) 38, 1,
                                     target.x + FP.randomSpread(15), target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                     direction, owner);

                if (step == 10)
                    GameScreen.addSprite((short) 108, 3,
                                         target.x + FP.randomSpread(15),
                                         target.y - FP.randomBetween(0, (3 * (target.height / 4))),
                                         direction, owner);
            }

            // A short-lived particle is added every tick before endTick, spread around a point 20
            // behind the cast point.
            if (player != null)
            {
                int px = castX - 20;
                if (direction == 0)
                    px = castX + 20;

                // hy falls back to 25 when the caster's height is 0 or 1, so the vertical spread
                // is never zero.
                int hy = 25;
                if (player.height > 1)
                    hy = (player.height / 2);

                Bullet bt = new Bullet(px + FP.randomSpread(20), castY + FP.randomSpread(hy));
                bullets.add(bt);
            }
        }

        Bullet b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Bullet) bullets.get(i);

            b.age++;
            // Particles last four ticks.
            if (b.age >= 4)
            {
                bullets.remove(b);
                i--;
            }
        }
    }

    private void phaseHoming()
    {
        if (step >= 4)
        {
            if (player != null)
            if (FP.randomInt(2) == 0)
            {
                player.shake = FP.randomSpread(2);

                lockTarget = player.shake;
            }

            Actor pc;
            Projectile b;
            // From step 4 on, one listed target is consumed every even step; bad entries use up
            // their slot without firing.
            if (step % 2 == 0)
            if (spawnIndex < events.size())
            {
                final TargetEntry entry = (TargetEntry) events.get(spawnIndex);
                spawnIndex++;

                if ((entry != null) && ((pc = Actor.find((int) entry.kind, entry.id)) != null))
                {
                    b = aimBolt(pc.x - castX, pc.y - (player.height / 2) - castY, new Projectile());
                    // The kind is chosen at random from 0 to 5.
                    b.kind = FP.randomInt(6);

                    bullets.add(b);
                }
            }
        }

        // Shake is cleared before finishing so the caster is not left offset once the barrage
        // ends.
        if (step >= endTick)
        if (bullets.size() == 0)
        {
            if (player != null)
                player.shake = 0;

            finishStage();
        }

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.advance();

            if (b.frame >= b.duration)
            {
                if (attack == 49)
                    GameScreen.addSprite((short) 1, 0,
                                               b.x, b.y, direction, owner);

                else if (attack == 50)
                    GameScreen.addSprite((short) 35, 0,
                                               b.x, b.y, direction, owner);

                GameScreen.addSprite((short) 93, 2,
                                     b.x, b.y, direction, owner);
                bullets.remove(b);
                i--;
            }
        }
    }

}
