package game3;

import game3.com.silvershield.onepiece.EntityList;

public final class BossStage extends Sprite
{

    private int facing;

    private int spawnIndex;

    private Actor target;

    private int ticks;

    private EntityList bullets;
    private EntityList effects;

	private void strikeOpponent()
    {
        // Hits land every fifth tick, and only while a target with positive height is set.
        if(target != null && target.height > 0 && tick % 5 == 0)
        {
            int variant = 0;
            // Action 33 upgrades the hit to variant 2 and adds an extra effect on the target.
            if(action == 33)
            {
                variant = 2;
                if(!isOpponentDown(2))
                    world.spawnSprite((short)8, 0, target.x, target.y - target.height / 2, side, stage);
            }
            setAction(variant, target);
            if(!isOpponentDown(1))
            {
                int offset = 28;
                if(player.dir == 0)
                    offset = -28;
                if(action == 176)
                {
                    world.spawnSprite((short)114, 0, player.x + offset - (facing << 3), player.y - player.lift - (player.height / 3 << 1) + 5, (byte)player.dir, stage);
                    world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                } else
                {
                    world.spawnSprite((short)25, variant, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
                    world.spawnSprite((short)93, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
                }
            }
        }
        // When the stage ends with action 176, one last impact is spawned before finishing, so it
        // still lands.
        if(tick >= endTick)
        {
            if(action == 176 && !isOpponentDown(1))
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
            finishStage();
        }
    }

    private void introSequence()
    {
        // Four hits at ticks 0, 5, 10 and 15 before the spawn at tick 20.
        if(tick < 20 && tick % 5 == 0)
        {
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
            {
                Sprite.applyStatus(-6, target);
                // Only team 1 targets are moved to state 3, and never from state 4.
                if(target.team == 1 && target.state != 4)
                    target.state = 3;
                world.spawnSprite((short)8, 0, target.x, target.y - player.height / 2, side, stage);
            }
            if(!isOpponentDown(1))
                world.spawnSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
        }
        if(tick == 20)
        {
            int sx = -15;
            if(side == 0)
                sx = 15;
            // This spawn gets 450 where introCharge passes 150.
            world.spawnSprite((short)30, 0, spawnX + sx, spawnY, 450, side, stage);
        }
        if(tick == 32)
        {
            playSound(5, 5, 10, true);
            setAction(2, target);
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
                world.spawnSprite((short)8, 0, target.x, target.y - player.height / 2, side, stage);
            if(!isOpponentDown(1))
            {
                world.spawnSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
                world.spawnSprite((short)54, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
            }
        }
        if(tick >= endTick)
            finishStage();
    }

    private void introCharge()
    {
        // Same steps as introSequence, packed into ticks 4, 5 and 15.
        if(tick == 4)
        {
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
            {
                Sprite.applyStatus(-6, target);
                if(target.team == 1 && target.state != 4)
                    target.state = 3;
                world.spawnSprite((short)8, 0, target.x, target.y - player.height / 2, side, stage);
            }
            if(!isOpponentDown(1))
                world.spawnSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
        }
        if(tick == 5)
        {
            int sx = -15;
            if(side == 0)
                sx = 15;
            world.spawnSprite((short)30, 0, spawnX + sx, spawnY, 150, side, stage);
        }
        if(tick == 15)
        {
            playSound(5, 5, 10, true);
            setAction(2, target);
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
            {
                world.spawnSprite((short)8, 0, target.x, target.y - player.height / 2, side, stage);
                world.spawnSprite((short)108, 0, target.x, target.y - player.height / 2, side, stage);
            }
            if(!isOpponentDown(1))
            {
                world.spawnSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
                world.spawnSprite((short)54, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, stage);
            }
        }
        if(tick >= endTick)
            finishStage();
    }

    private void spreadShot()
    {
        if(tick >= endTick)
        {
            if(!isOpponentDown(1))
            {
                int offset = 20;
                if(side == 0)
                    offset = -20;
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, stage);
                offset = 13;
                if(side == 0)
                    offset = -13;
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, stage);
                offset = 5;
                if(side == 0)
                    offset = -5;
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, stage);
            }
            if(!isOpponentDown(2))
            {
                playSound(3, 5, 10, false);
                setAction(1, target);
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
            }
            finishStage();
        }
    }

    private void spreadShotAlt()
    {
        if(tick >= endTick)
        {
            if(!isOpponentDown(1))
            {
                int offset = 20;
                if(side == 0)
                    offset = -20;
                world.spawnSprite((short)16, 0, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, stage);
                offset = 15;
                // The offsets differ by side here (15 and 10 against 13 and 5), so the spread is
                // not mirrored.
                if(side == 0)
                    offset = -13;
                world.spawnSprite((short)16, 0, player.x + offset, player.y - player.lift - player.height / 2 - 7, side, stage);
                offset = 10;
                if(side == 0)
                    offset = -5;
                world.spawnSprite((short)16, 0, player.x + offset, player.y - player.lift - player.height / 2 - 4, side, stage);
            }
            if(!isOpponentDown(2))
            {
                setAction(1, target);
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
            }
            finishStage();
        }
    }

    private void dashAttack()
    {
        if(tick < endTick && !isOpponentDown(3))
        {
            // The flag is set only in four windows, 13 to 19, 23 to 25, 29 to 31 and 35 to 37; it
            // is clear on the hit ticks 20, 26, 32 and 38 and between them.
            if(tick > 12 && tick < 20 || tick > 22 && tick < 26 || tick > 28 && tick < 32 || tick > 34 && tick < 38)
                player.flagged = true;
            else
                player.flagged = false;
            // This must come before the launch block below, which reads ticks on the same tick.
            if(tick == 17)
            {
                player.y = target.y;
                ticks = 8;
            }
            // Launch of the target: ticks is 8 at tick 17 and halves each step, adding 8+4+2 = 14
            // to lift over ticks 17 to 19.
            if(tick < 20 && tick >= 17)
            {
                target.lift += ticks;
                ticks /= 2;
            }
            if(tick >= 20 && tick < 26)
            {
                ticks = 0;
                target.lift = 20;
                player.lift = 15;
            }
            if(tick == 20)
            {
                playSound(5, 5, 10, true);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = anchorX - offset;
                // The player's y is set from the anchor plus half the target's height, so each hit
                // lines up with the target's middle whatever its size.
                player.y = anchorY + target.height / 2;
                setAction(0, target);
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
            }
            if(tick >= 26 && tick < 32)
            {
                target.lift = 30;
                player.lift = 25;
            }
            if(tick == 26)
            {
                playSound(5, 5, 10, true);
                // Each later hit flips side and turns the player to match, so the strikes
                // alternate left and right of the anchor.
                toggleSide();
                player.dir = side;
                int offset = 30;
                if(side == 0)
                    offset = -30;
                player.x = anchorX - offset;
                player.y = anchorY + target.height / 2;
                setAction(0, target);
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 2, player.x + offset, player.y - player.lift - player.height / 2 + 5, side, stage);
            }
            if(tick == 32)
            {
                toggleSide();
                player.dir = side;
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = anchorX - offset;
                player.y = anchorY + target.height / 2;
                setAction(0, target);
                target.lift = 40;
                player.lift = 35;
                world.spawnSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
            }
            if(tick == 38)
            {
                toggleSide();
                player.dir = side;
                Bolt bolt = new Bolt();
                int offset = 20;
                if(side == 0)
                    offset = -20;
                // swap the anchor and spawn points, then fly back toward the old anchor
                int rx = anchorX;
                int ry = anchorY;
                anchorX = spawnX;
                anchorY = spawnY;
                spawnX = rx;
                spawnY = ry;
                int vx = anchorX - (spawnX - offset);
                int vy = anchorY - spawnY;
                player.x = spawnX - offset;
                player.y = spawnY;
                player.lift = 0;
                target.lift = 0;
                aimBolt(vx, vy, bolt);
                player.velX = bolt.velX;
                // velY is negated when copied from the bolt, so the bolt's vertical sign is the
                // opposite of the player's.
                player.velY = -bolt.velY;
                player.aimX = bolt.destX;
                player.aimY = bolt.destY;
            }
            // Once the player comes within reach of its aim point, motion stops and the aim is
            // reset to the current position so it stays put.
            if(tick > 38 && Actor.distance(player.x, player.y, player.aimX, player.aimY) < reach)
            {
                player.velX = 0;
                player.velY = 0;
                player.aimX = player.x;
                player.aimY = player.y;
            }
        } else
        {
            if(!isOpponentDown(2))
            {
                setAction(2, target);
                world.spawnSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
            }
            if(!isOpponentDown(1))
            {
                int offset = 30;
                if(side == 0)
                    offset = -30;
                world.spawnSprite((short)26, 0, player.x + offset, player.y - 5, side, stage);
                player.velX = 0;
                player.velY = 0;
                player.aimX = player.x;
                player.aimY = player.y;
                // Clearing the flag here matters because the stage can end early inside a flagged
                // window when the opponent goes down.
                player.flagged = false;
            }
            finishStage();
        }
    }

    private void dashAttackShort()
    {
        if(tick < endTick && !isOpponentDown(3))
        {
            // Same four-strike pattern as dashAttack, started 10 ticks earlier, with three flag
            // windows instead of four.
            if(tick > 2 && tick < 10 || tick > 12 && tick < 16 || tick > 18 && tick < 22)
                player.flagged = true;
            else
                player.flagged = false;
            if(tick == 7)
            {
                player.y = target.y;
                ticks = 8;
            }
            if(tick < 10 && tick >= 7)
            {
                target.lift += ticks;
                ticks /= 2;
            }
            if(tick >= 10 && tick < 16)
            {
                ticks = 0;
                target.lift = 20;
                player.lift = 15;
            }
            if(tick == 10)
            {
                playSound(5, 5, 10, true);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = anchorX - offset;
                player.y = anchorY + target.height / 2;
                setAction(0, target);
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
            }
            if(tick >= 16 && tick < 22)
            {
                target.lift = 30;
                player.lift = 25;
            }
            if(tick == 16)
            {
                playSound(5, 5, 10, true);
                toggleSide();
                player.dir = side;
                int offset = 30;
                if(side == 0)
                    offset = -30;
                player.x = anchorX - offset;
                player.y = anchorY + target.height / 2;
                setAction(0, target);
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 2, player.x + offset, player.y - player.lift - player.height / 2 + 5, side, stage);
            }
            if(tick == 22)
            {
                toggleSide();
                player.dir = side;
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = anchorX - offset;
                player.y = anchorY + target.height / 2;
                setAction(0, target);
                target.lift = 40;
                player.lift = 35;
                world.spawnSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
                // The finishing hit is applied inside the tick 22 strike, so the final knock
                // happens there rather than when the stage ends.
                if(!isOpponentDown(2))
                {
                    setAction(2, target);
                    world.spawnSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                }
            }
            // Unlike dashAttack no flight is launched here, so this only stops the player once it
            // is inside reach of its aim point.
            if(tick > 23 && Actor.distance(player.x, player.y, player.aimX, player.aimY) < reach)
            {
                player.velX = 0;
                player.velY = 0;
                player.aimX = player.x;
                player.aimY = player.y;
            }
        } else
        {
            if(!isOpponentDown(1))
            {
                int offset = 30;
                if(side == 0)
                    offset = -30;
                world.spawnSprite((short)26, 0, player.x + offset, player.y - 5, side, stage);
                world.spawnSprite((short)108, 3, player.x + offset, player.y - 35, side, stage);
                player.velX = 0;
                player.velY = 0;
                player.aimX = player.x;
                player.aimY = player.y;
                player.flagged = false;
            }
            finishStage();
        }
    }

    private void projectileVolley()
    {
        if(tick < endTick && !isOpponentDown(3))
        {
            for(int i = 0; i < bullets.size(); i++)
            {
                Bolt bolt;
                (bolt = (Bolt)bullets.get(i)).update();
                // A bolt's first update past its flight time snaps it onto the target and stops
                // it, so it ends on the target wherever the target moved during flight.
                if(bolt.elapsed == bolt.flightTime + 1)
                {
                    bolt.velX = 0;
                    bolt.velY = 0;
                    bolt.x = target.x;
                    bolt.y = target.y;
                }
                // A bolt lingers 10 updates after landing, then is dropped; the index steps back
                // so the element shifted into slot i is not skipped.
                if(bolt.elapsed > bolt.flightTime + 10)
                {
                    bullets.remove(bolt);
                    i--;
                }
            }

            // While tick is below endTick, which the enclosing branch already requires, this block
            // always runs, so the rise-and-hold timing below is set by tick alone.
            if(tick <= endTick)
            {
                if(tick == 21)
                    ticks = 12;
                // Rise of the target: ticks starts at 12 and drops by 2 over ticks 21 to 26,
                // adding 12+10+8+6+4+2 = 42 to lift in total.
                if(tick >= 21 && tick <= 26)
                {
                    target.lift += ticks;
                    ticks -= 2;
                }
                // After the rise the pair is held in the air: the player matches the target's y
                // and sits 5 below its lift (40 against 45).
                if(tick > 26)
                {
                    ticks = 0;
                    setAction(-1, target);
                    player.y = target.y;
                    player.velX = 0;
                    player.lift = 40;
                    target.lift = 45;
                } else
                if(tick == 24)
                {
                    setAction(-1, target);
                    int sx = target.x - 10;
                    if(side == 0)
                        sx = target.x + 10;
                    int vx = sx - player.x;
                    player.velX = vx / 4;
                } else
                if(tick >= 22)
                    setAction(-1, target);
            }
            if(tick == 5 || tick == 37)
            {
                playSound(5, 5, 10, true);
                if(tick == 5)
                    setAction(0, target);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
            }
            if(tick == 10 || tick == 42)
            {
                if(tick == 10)
                    setAction(0, target);
                int offset = 30;
                if(side == 0)
                    offset = -30;
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 2, player.x + offset, player.y - player.lift - player.height / 2 + 5, side, stage);
            }
            if(tick == 47)
            {
                int offset = 20;
                if(side == 0)
                    offset = -20;
                world.spawnSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
            }
            if(tick == 12)
                world.spawnSprite((short)30, 0, player.x, player.y - player.height / 2, 300, side, stage);
            if(tick == 22)
            {
                playSound(5, 5, 10, true);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                setAction(0, target);
                world.spawnSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                // The muzzle effect here uses spawnX, not player.x, because the player has been
                // moved beside the target while the bolt starts from the spawn point.
                world.spawnSprite((short)16, 1, spawnX + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
                // The bolt is aimed from the spawn point, so it flies in from where the stage
                // began rather than from the player's current position.
                Bolt bolt = aimBolt(target.x - spawnX, target.y - spawnY, new Bolt());
                bullets.add(bolt);
            }
        } else
        {
            if(!isOpponentDown(1))
            {
                player.velX = 0;
                player.lift = 0;
            }
            finishStage();
        }
    }

    private void projectileVolleyShort()
    {
        if(tick < endTick && !isOpponentDown(3))
        {
            for(int i = 0; i < bullets.size(); i++)
            {
                Bolt bolt;
                (bolt = (Bolt)bullets.get(i)).update();
                if(bolt.elapsed == bolt.flightTime + 1)
                {
                    bolt.velX = 0;
                    bolt.velY = 0;
                    bolt.x = target.x;
                    bolt.y = target.y;
                }
                // This variant keeps a landed bolt for only 5 updates before removing it.
                if(bolt.elapsed > bolt.flightTime + 5)
                {
                    // Stepping i back after removal keeps the next bolt from being skipped when
                    // the list shifts down.
                    bullets.remove(bolt);
                    i--;
                }
            }

            // Same rise and hold as the long volley, shifted to start at tick 1; the extra
            // condition tick <= 14 only limits it when endTick is larger than 14.
            if(tick <= 14)
            {
                if(tick == 1)
                    ticks = 12;
                if(tick > 0 && tick <= 6)
                {
                    target.lift += ticks;
                    ticks -= 2;
                }
                if(tick > 6)
                {
                    ticks = 0;
                    setAction(-1, target);
                    player.y = target.y;
                    player.velX = 0;
                    player.lift = 40;
                    target.lift = 45;
                } else
                if(tick == 4)
                {
                    setAction(-1, target);
                    int sx = target.x - 10;
                    if(side == 0)
                        sx = target.x + 10;
                    int vx = sx - player.x;
                    player.velX = vx / 4;
                } else
                if(tick >= 2)
                    setAction(-1, target);
            }
            if(tick == 8 || tick == 12)
            {
                playSound(5, 5, 10, true);
                setAction(1, target);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                world.spawnSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, stage);
                world.spawnSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
                world.spawnSprite((short)108, 2, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, stage);
            }
            // The bolt is fired on the first tick here, so it is in flight during the rise.
            if(tick == 1)
            {
                Bolt bolt = aimBolt(target.x - spawnX, target.y - spawnY, new Bolt());
                bullets.add(bolt);
            }
        } else
        {
            if(!isOpponentDown(1))
            {
                player.velX = 0;
                player.lift = 0;
            }
            finishStage();
        }
    }

    private void fireBarrage()
    {
        Bullet projectile = null;
        // keeps running until the timer is up and every bullet has expired
        if((tick < endTick || bullets.size() != 0) && !isOpponentDown(1))
        {
            if(tick == 5)
            {
                int sx = 30;
                // These checks test side == 2, while offsets elsewhere test side == 0, so the two
                // groups flip on different side values.
                if(side == 2)
                    sx = -30;
                projectile = new Bullet(player.x + sx, player.y);
                effects.add(projectile);
            }
            if(tick == 10)
            {
                int sx = -10;
                if(side == 2)
                    sx = 10;
                projectile = new Bullet(player.x + sx, player.y - 35);
                effects.add(projectile);
            }
            if(tick == 15)
            {
                int sx = -10;
                if(side == 2)
                    sx = 10;
                projectile = new Bullet(player.x + sx, player.y + 35);
                effects.add(projectile);
            }
            if(tick >= 18)
            {
                // From tick 18 the barrage fires every third tick; the sound below plays every
                // tick from 18 on, not only on firing ticks.
                if(tick % 3 == 0)
                    if(spawnIndex >= events.size())
                    {
                        int offset = 12;
                        if(side == 0)
                            offset = -12;
                        // Each source, the player and every helper, fires with a one in three
                        // chance per firing tick.
                        if(Rng.roll(3) == 0)
                        {
                            int tx = (player.x + offset) + facing * 120 + Rng.range(20);
                            int ty = player.y - player.lift - (player.height / 3 << 1) + 10 - player.height / 2 + Rng.range(80);
                            world.spawnSprite((short)13, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, tx, ty, side, stage);
                        }
                        for(int j = 0; j < effects.size(); j++)
                        {
                            projectile = (Bullet)effects.get(j);
                            if(Rng.roll(3) == 0)
                            {
                                int sx = -20;
                                if(side == 2)
                                    sx = 20;
                                int tx = (projectile.x + offset + sx) + facing * 120 + Rng.range(20);
                                int ty = projectile.y - player.height / 2 + Rng.range(80);
                                world.spawnSprite((short)13, 0, projectile.x + offset + sx, projectile.y - player.height / 2, tx, ty, side, stage);
                            }
                        }

                    } else
                    {
                        AnimationFrames frameRef = (AnimationFrames)events.get(spawnIndex);
                        spawnIndex++;
                        Actor recruit;
                        // An empty entry, or one whose actor cannot be found, still uses up its
                        // slot, so the queue always advances.
                        if(frameRef != null && (recruit = Actor.find((int)frameRef.actorId, frameRef.actorKind)) != null)
                        {
                            int oldDir = 0;
                            // The shot faces 2 when the recruit is to the right of the player and
                            // 0 otherwise.
                            if(player.x < recruit.x)
                                oldDir = 2;
                            int offset = 12;
                            if(side == 0)
                                offset = -12;
                            world.spawnSprite((short)13, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, recruit.spriteId, recruit.team, (byte)oldDir, stage);
                            for(int j = 0; j < effects.size(); j++)
                            {
                                projectile = (Bullet)effects.get(j);
                                int sx = -20;
                                if(side == 2)
                                    sx = 20;
                                world.spawnSprite((short)13, 2, projectile.x + offset + sx, projectile.y - player.height / 2, recruit.spriteId, recruit.team, (byte)oldDir, stage);
                            }

                        }
                    }
                playSound(15, 5, 10, true);
            }
            for(int j = 0; j < effects.size(); j++)
            {
                projectile = (Bullet)effects.get(j);
                projectile.age++;
            }

            for(int i = 0; i < bullets.size(); i++)
            {
                projectile = (Bullet)bullets.get(i);
                projectile.age++;
                // Bullets last exactly three updates; the index steps back after removal so none
                // is skipped.
                if(projectile.age >= 3)
                {
                    bullets.remove(projectile);
                    i--;
                }
            }

        } else
        {
            finishStage();
        }
    }
}
