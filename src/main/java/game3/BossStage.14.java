package game3;

import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Painter;

/**
 * Boss attack stage driven by the inherited frame counter; each attack method is called once per
 * tick and keys its actions to exact frame numbers, so renumbering one frame shifts the whole
 * choreography.
 */
public final class BossStage extends Sprite
{
  // most fields used here are declared in Sprite
  private int facing;
  private int anchorX;
  private int[][] offsets2;
  private boolean charged;
  private Actor target;
  private EntityList bullets;
  private EntityList effects;
  private int subState;

  private void burstAttack()
  {
    // Every attack ends the same way: when frame reaches lifeTicks or the opponent is down, the
    // player is made visible again and the stage finishes before any per-frame work runs on this
    // tick.
    if (frame >= lifeTicks || isOpponentDown(3))
    {
      if (!isOpponentDown(1)) player.hidden = false;
      finishStage();
      return;
    }

    // The player blinks out only on frames ending in 0 or 1 between 6 and 34, which hides the
    // teleports done at frames 10, 20 and 30.
    if (((frame % 10 <= 9 && frame % 10 > 1) || (frame <= 5) || (frame >= 35)))
    {
      player.hidden = false;
    }
    else
    {
      player.hidden = true;
    }
    if (frame == 10 || frame == 20 || frame == 30)
    {
      // The first teleport at frame 10 keeps the current facing; the later ones flip side first,
      // so the player alternates sides of the target.
      if (frame > 10)
      {
        toggleSide();
        facing = -1;
        if (side == 2) facing = 1;
        player.direction = side;
      }
      // The player is placed 30 units behind the target along the facing, so with facing 1 and
      // target.x 200 the player lands at x 170.
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    // Hits land on frames 12, 17, 22, 27, 32 and 37, two and seven ticks after each teleport.
    if (frame < 40 && frame >= 10 && (frame % 10 == 2 || frame % 10 == 7))
    {
      playSound(5, 5, 10, true);
      // The effect y is 2/3 of the player's height above its feet, lifted by altitude, plus 10;
      // for height 60 and altitude 0 that is y - 40 + 10.
      World.spawnEffect((short) 36, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      World.spawnEffect((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.random(10), side, owner);
      emitSpark(0, target);
    }
    // Frame 42 hides the player, flips side and returns it to originX/originY after the burst.
    if (frame == 42)
    {
      player.hidden = true;
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = originX;
      player.y = originY;
    }
  }

  private void sweepAttack()
  {
    if (frame >= lifeTicks || isOpponentDown(3))
    {
      if (!isOpponentDown(1)) player.hidden = false;
      finishStage();
      return;
    }

    // Same blink pattern as burstAttack but the stage is shorter, so visibility is forced from
    // frame 25 on.
    if (((frame % 10 <= 9 && frame % 10 > 1) || (frame <= 5) || (frame >= 25)))
    {
      player.hidden = false;
    }
    else
    {
      player.hidden = true;
    }
    // Here the flip happens on every teleport including the first at frame 1, so the facing is set
    // before any hit.
    if (frame == 1 || frame == 10 || frame == 20)
    {
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    if (frame < 24 && (frame % 10 == 2 || frame % 10 == 7))
    {
      // When charged, only the first hit of each pair (frames 2, 12, 22) adds effect 108.
      if (charged && frame % 10 == 2)
      {
        World.spawnEffect((short) 108, 7, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.random(10), side, owner);
      }
      playSound(5, 5, 10, true);
      World.spawnEffect((short) 36, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      World.spawnEffect((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.random(10), side, owner);
      emitSpark(0, target);
    }
    if (frame == 22)
    {
      player.hidden = true;
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = originX;
      player.y = originY;
    }
  }

  private void chargeAttack()
  {
    if (frame >= lifeTicks || isOpponentDown(3))
    {
      // Unlike the two attacks above, this checks isOpponentDown(3) again, so on timeout the
      // target's horizontal push is also cleared.
      if (!isOpponentDown(3))
      {
        player.hidden = false;
        target.velocityX = 0;
      }
      finishStage();
      return;
    }

    if (frame == 10)
    {
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    if (frame == 12 || frame == 17)
    {
      if (kind == 177)
      {
        World.spawnEffect((short) 19, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
        World.spawnEffect((short) 108, 1, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      }
      else
      {
        World.spawnEffect((short) 36, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      }
      World.spawnEffect((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.random(10), side, owner);
    }
    // Launch: the target rises by a shrinking step, 35, 30, 25 ... 0, from pos over frames 20 to
    // 27.
    if (frame == 20)
    {
      step  = 35;
      player.hidden = true;
    }
    if (frame >= 20 && frame <= 27)
    {
      target.altitude  = (pos);
      pos += step;
      if (step > 0) step -= 5;
      emitSpark(-1, target);
    }
    if (frame == 25)
    {
      player.hidden = false;
    }
    // At frame 23 the player jumps to altitude 105 on the far side of the target, flipping facing
    // for the slam.
    if (frame == 23)
    {
      player.altitude  = (105);
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = (target.x - (facing * 30));
      World.spawnEffect((short) 30, 0, (player.x - (facing * 5)), (player.y - player.height / 2) - player.altitude, 400, side, owner);
    }
    // Player altitude is pinned at 105 through frame 40, and the target is pinned there from 27
    // on, holding both in the air.
    if (frame >= 23 && frame <= 40)
    {
      player.altitude  = (105);
      if (frame >= 27)
      {
        target.altitude  = (105); // keep target elevated
      }
      emitSpark(-1, target);
    }
    if (frame == 40)
    {
      playSound(5, 5, 10, true);
      if (kind == 177)
      {
        World.spawnEffect((short) 19, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
        World.spawnEffect((short) 108, 1, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      }
      else
      {
        World.spawnEffect((short) 36, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
        World.spawnEffect((short) 35, 0, (target.x - (facing * 5)), (target.y - target.altitude - target.height / 2), side, owner);
      }
      // Slam: starting from pos 120 with step 10, the target falls 10, 15, 20 ... per frame over
      // frames 41 to 46, clamped at 0, while being pushed 15 units per tick along facing.
      step  = 10;
      pos = 120;
    }
    if (frame >= 41 && frame <= 46)
    {    
      pos = pos - step;
      target.altitude  = (pos);
      step += 5;
      if (target.altitude < 0) target.altitude  = (0);
      target.velocityX = (facing * 15);
      player.move();
    }
    // The push is cleared only after frame 47, so one more frame of velocity remains at 47.
    if (frame > 47)
    {
      target.velocityX = 0;
    }
  }

  private void shotAttack()
  {
    if (frame >= lifeTicks || isOpponentDown(3))
    {
      if (!isOpponentDown(3))
      {
        player.hidden = false;
        target.velocityX = 0;
      }
      finishStage();
      return;
    }

    // Only frame 1 places the player; the three hits at 7, 10 and 13 use that position.
    if (frame == 1)
    {
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    if (frame == 7 || frame == 10 || frame == 13)
    {
      emitSpark(0, target);
      World.spawnEffect((short) 36, 0, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      World.spawnEffect((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.random(10), side, owner);
      if (frame == 10)
      {
        World.spawnEffect((short) 108, 7, (player.x + (facing * 25)), (player.y - player.altitude) - ((player.height / 3) << 1) + 10, side, owner);
      }
    }
  }

  /**
   * For each existing hit, takes damage and effects from the first incoming entry with the same
   * actorId; entries without a match keep their old values.
   */
  public final void updateHits(EntityList additional)
  {
    // copy damage and effects from matching incoming entries onto the existing hits
    for (int i = 0; i < hits.size(); i++)
    {
        SpawnEntry entry = (SpawnEntry) hits.get(i);
        if (entry == null) continue;
        for (int j = 0; j < additional.size(); j++)
        {
          SpawnEntry incoming = (SpawnEntry) additional.get(j);
          if (incoming == null) continue;
          if (entry.actorId == incoming.actorId)
          {
            if (World.debug) Game.console.print(Strings.debugTitle, "+DAM: ", "" + entry.damage, (byte) 1, false);
            entry.damage = incoming.damage;
            // The effect arrays are rebuilt at the incoming length, so an entry with fewer effects
            // drops its extras; all three arrays are sized by effectTypes, so incoming effectArgs
            // and effectValues must be at least that long.
            entry.effectTypes = new int[incoming.effectTypes.length];
            entry.effectArgs = new int[incoming.effectTypes.length];
            entry.effectValues = new int[incoming.effectTypes.length];
            for (int k = 0; k < entry.effectTypes.length; k++)
            {
              entry.effectTypes[k] = incoming.effectTypes[k];
              entry.effectArgs[k] = incoming.effectArgs[k];
              entry.effectValues[k] = incoming.effectValues[k];
            }
            break;
          }
        }
    }
  }

  /**
   * Applies queued hits to their actors; the list itself is edited while iterating, so a missing
   * actor is removed and the index stepped back to avoid skipping the next entry.
   */
  public static void applyHits(EntityList spawns, Actor source, boolean applyEffects)
  {
    for (int i = 0; i < spawns.size(); i++)
    {
      SpawnEntry spawn = (SpawnEntry) spawns.get(i);
      Actor target = Actor.find((int) spawn.actorId, spawn.actorType);
      if (target == null)
      {
        spawns.remove(spawn);
        i--;
        continue;
      }
      // Actors in state 4 are skipped but stay in the list.
      if (target.state == 4) continue;
      // HP only ever drops here; a spawn reporting more remaining HP than the actor has is
      // ignored.
      if (spawn.remainingHp < target.hp) target.hp = spawn.remainingHp;
      if (applyEffects)
      {
        final boolean crit = applyEffect(spawn, target, source, source);
        int effect = 15;
        new StringBuffer().append(spawn.damage).toString();
        int damage = spawn.damage;
        if (source == World.localPlayer)
        {
          effect = 13;
        }
        // Faction 1 sources show the damage negated and use effect style 14, overriding the
        // local-player style 13.
        if (source.faction == 1)
        {
          effect = 14;
          new StringBuffer("-").append(damage).toString();
          damage = -damage;
        }

        if (source == World.localPlayer && World.debug) Game.console.print(Strings.debugTitle, "+DAM: ", "" + spawn.damage, (byte) 1, false);

        // In multiplayer, damage numbers are shown only when the local player is the source or
        // target; offline every hit is shown.
        if ((source == World.localPlayer) || (target == World.localPlayer) || !Game.multiplayer)
        {
          // Zero damage always uses style 17, regardless of crit.
          if (spawn.damage == 0)
          {
            World.showDamage(damage, target.x, (target.y - target.height), (byte) 17);
          }
          else
          {
            if (crit) effect = 16;
            World.showDamage(damage, target.x, (target.y - target.height), (byte) effect);
          }
        }
        if (target.hp <= 0)
        {
          target.die(source);
        }
      }

    }
  }

  /**
   * Returns true only when effect 1010 is met; that case returns at once, so any effects listed
   * after it in the entry are not applied.
   */
  private static boolean applyEffect(SpawnEntry spawn, Actor target, Actor owner, Actor attacker)
  {
    if (spawn == null || target == null || owner == null) return false;
    for (int i = 0; i < spawn.effectTypes.length; i++)
    {
      switch (spawn.effectTypes[i])
      {
        // Types 1 to 10 are passed straight through as status ids with their value.
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
          target.addStatus((short) spawn.effectTypes[i], (short) spawn.effectValues[i]);
          break;
        case 1010:
          World.spawnEffect((short) 20, 0, target.x, (target.y - target.height / 2), (byte) target.direction, attacker);
          return true;
        case 1013:
          World.spawnEffect((short) 21, 0, target.x, (target.y - target.height / 2), (byte) target.direction, attacker);
          break;
        case 1021:
        case 1022:
          // 1021 and 1022 spawn the same effect, with variant 1 for 1021 and 0 for 1022.
          World.spawnEffect((short) 22, (byte) (spawn.effectTypes[i] == 1021 ? 1 : 0), (target.x), (target.y - target.height / 2), (owner.power), (owner.faction), (byte) owner.direction, attacker);
          break;
        case 1014:
          World.spawnEffect((short) 23, 0, target.x, (target.y - target.height / 2), (owner.x), (owner.y - owner.height / 2), (byte) target.direction, attacker);
          break;
      }
    }
    return false;
  }

  private void drawWarning(Painter g)
  {
    if (frame >= 15 && frame <= 20)
    {
      // Frames 15 to 20 give (frame - 11) / 3, that is sprite frames 1 to 3; frames 25 to 30 give
      // 0 to 1, drawn 10 units lower.
      SpriteSheet.draw((frame - 11) / 3, (player.x + handX), player.y + handY, side, 3, g);
    }
    else if (frame >= 25 && frame <= 30)
    {
      SpriteSheet.draw((frame - 25) / 3, (player.x + handX), player.y + handY + 10, side, 3, g);
    }
  }

  private void drawTargetMarker(Painter g)
  {
    if (frame > 10 && frame < 18)
    {
      int x = originX + offsets2[1][0];
      int y = originY + offsets2[1][1];
      int i = 1;
      // Frames 11 and 12 draw marker 0 at offsets2[0]; frames 13 to 17 draw marker 1 at
      // offsets2[1].
      if (frame < 13) { x = originX + offsets2[0][0]; y = originY + offsets2[0][1]; i = 0; }
      SpriteSheet.draw(i, x, y, side, 3, g);
    }
  }

  private void drawBody(Painter g)
  {
    // main body
    if (frame < lifeTicks)
    {
      int i = anchorX;
      // Frames 0 to 3 animate 0 to 1, 4 to 16 hold frame 2, and 17 to 22 count back 5 to 0 while
      // sliding one then two strides from anchorX.
      int f = frame / 2;
      if (frame > 16)
      {
        f = 22 - frame;
        if (frame > 20) { i = anchorX + (stride << 1); } else if (frame > 18) { i = anchorX + stride; }
      }
      else if (frame >= 4)
      {
        f = 2;
      }
      // Sprite frame 2 is never drawn here; it is replaced by 3.
      if (f == 2) f = 3;
      if (frame >= 10 && frame <= 12) i = anchorX + stride;
      SpriteSheet.draw(f, i, originY, side, 3, g);
    }
    // bullets
    for (int i = 0; i < bullets.size(); i++)
    {
      final Projectile b = (Projectile) bullets.get(i);
      glowSheet.draw(0, b.x, b.y, side, 3, g);
    }
    // effects
    for (int i = 0; i < effects.size(); i++)
    {
      final Projectile e = (Projectile) effects.get(i);
      FrameBank.draw(e.tick % FrameBank.frameCount, e.x, e.y, side, 3, g);
    }
  }

  private void drawBodyWithEffects(Painter g)
  {
    // main body
    if (frame < lifeTicks)
    {
      int i = originX;
      int f = frame / 2;
      if (frame > 16)
      {
        f = 22 - frame;
        if (frame > 20) { i = originX + (stride << 1); } else if (frame > 18) { i = originX + stride; }
      }
      else if (frame >= 4)
      {
        f = 2;
      }
      if (frame >= 10 && frame <= 12) i = originX + stride;
      SpriteSheet.draw(f, i, originY, side, 3, g);
    }
    // effects
    for (int i = 0; i < bullets.size(); i++)
    {
      Projectile p = (Projectile) bullets.get(i);
      applyEffectSprite(g, glowSheet, p.variant, p.x, p.y);
    }
  }

  private void drawGlowRings(Painter g)
  {
    int align = 0;
    int offset = 5;
    // Offset is 0 before frame 28, 5 with a 6-unit lift at 28, and 10 after.
    if (frame == 28)
    {
      align = -6;
    }
    else if (frame > 28)
    {
      align = 0;
      offset = 10;
    }
    else
    {
      offset = 0;
    }
    for (int i = 0; i < bullets.size(); i++)
    {
      final Projectile ptr = (Projectile) bullets.get(i);
      // The beam rectangles run from the hand toward the projectile; facing side 2 they extend
      // right from handX, otherwise left, with three nested bands of height 14, 12 and 8.
      if (side == 2)
      {
        g.setColor(-820712);
        g.fillRect(handX - offset, handY - 7, MathUtil.abs(ptr.x - handX) + offset, 14);
        g.setColor(-791797);
        g.fillRect(handX - offset, handY - 6, MathUtil.abs(ptr.x - handX) + offset, 12);
        g.setColor(-131587);
        g.fillRect(handX - offset, handY - 4, MathUtil.abs(ptr.x - handX) + offset, 8);
      }
      else
      {
        g.setColor(-820712);
        g.fillRect(handX - MathUtil.abs(ptr.x - handX), handY - 7, MathUtil.abs(ptr.x - handX) + offset, 14);
        g.setColor(-791797);
        g.fillRect(handX - MathUtil.abs(ptr.x - handX), handY - 6, MathUtil.abs(ptr.x - handX) + offset, 12);
        g.setColor(-131587);
        g.fillRect(handX - MathUtil.abs(ptr.x - handX), handY - 4, MathUtil.abs(ptr.x - handX) + offset, 8);
      }
      sparkSheet.draw(0, ptr.x, ptr.y, side, 3, g);
    }
    if (frame > 8 && frame < 42)
    {
      if (side == 2) offset = -offset;
      int j = 0;
      if (frame < 16) {
          j = 2;
      } else if (frame == 16 || frame == 17) j = 1;
      glowSheet.draw(j, originX + offset, originY + 38 + align, side, 33, g);
    }
    if (frame >= 18 && frame <= 20)
    {
      FrameBank.draw(frame % FrameBank.frameCount, handX, handY, side, 3, g);
    }
    if (frame < 12)
    {
      // Alternates sprite frames 1 and 2 every two ticks.
      final int i = 0x01 + (frame / 2 % 2);
      SpriteSheet.draw(((frame >= 2 && frame <= 9) ? i : 0), originX, originY, side, 17, g);
    }
    if (frame > 40)
    {
      final int i = 0x01 + (frame / 2 % 2);
      SpriteSheet.draw(((frame > 46) ? 0 : i), originX, originY, side, 17, g);
    }
  }

  private void drawMinions(Painter g)
  {
    for (int i = 0; i < effects.size(); i++)
    {
      final Bullet bullet = (Bullet) effects.get(i);
      if (bullet.tick < 3) FrameBank.draw(2 - bullet.tick, bullet.x, bullet.y, side, 33, g);
      else player.drawAt(g, bullet.x, bullet.y, player.animFrame, player.direction, true);
      int align = -20;
      if (side == 2) align = 20;
      if (frame > 20) SpriteSheet.draw((frame) / animDiv % SpriteSheet.frameCount, (bullet.x + align), (bullet.y) - (player.height / 2), side, 3, g);
    }
    if (frame > 20) SpriteSheet.draw(frame / animDiv % SpriteSheet.frameCount, originX, originY, side, 3, g);
  }

  private void drawAuraEffects(Painter g)
  {
    if (player != null)
    {
      if (frame == 1) glowSheet.draw(0, originX, originY + (player.height / 2), side, 33, g);

      if ((frame >= 9 && frame <= 11) || (frame > 25 && frame < 33))
      {
        int align = 16;
        if (side == 0) align = -16;
        SpriteSheet.draw(2, (player.x + align), (player.y - (player.height / 2)) + 2, side, 3, g);
      }
    }

    if (frame >= 12 && frame <= 15)
    {
      glowSheet.draw((frame - 12) / 2, originX, originY, side, 3, g);
    }
    if (frame >= 17 && frame <= 20)
    {
      FrameBank.draw((frame - 17) / 2, originX, originY, side, 3, g);
    }
    for (int i = 0; i < bullets.size(); i++)
    {
      final Bullet b = (Bullet) bullets.get(i);
      glowSheet.draw(b.tick / 2, b.x, b.y, side, 33, g);
    }
  }

  private void drawAura(Painter g)
  {
    if (player != null)
    {
      if ((frame >= 2 && frame <= 3) || (frame > 16 && frame < 24))
      {
        int align = 16;
        if (side == 0) align = -16;
        SpriteSheet.draw(2, (player.x + align), (player.y - (player.height / 2)) + 2, side, 3, g);
      }
    }
    if (frame >= 3 && frame <= 6)
    {
      // (frame - 12) / 2 is negative for frames 3 to 6, and (frame - 17) / 2 below is negative for
      // frames 8 to 11.
      glowSheet.draw((frame - 12) / 2, originX, originY, side, 3, g);
    }
    if (frame >= 8 && frame <= 11)
    {
      FrameBank.draw((frame - 17) / 2, originX, originY, side, 3, g);
    }
    for (int i = 0; i < bullets.size(); i++)
    {
      final Bullet b = (Bullet) bullets.get(i);
      glowSheet.draw(b.tick / 2, b.x, b.y, side, 33, g);
    }
  }

  private void drawTrail(Painter g)
  {
    if (frame >= 4 && frame < lifeTicks) SpriteSheet.draw((frame - 4) / animDiv % SpriteSheet.frameCount, (originX - stride), originY, side, 3, g);
    if (kind == 49 || kind == 50)
    {
      for (int i = 0; i < bullets.size(); i++)
      {
        final Projectile shot = (Projectile) bullets.get(i);
        if (glowSheet != null) glowSheet.draw(shot.tick % glowSheet.frameCount, shot.x, shot.y, side, 3, g);
        FrameBank.draw((shot.tick + shot.variant) % FrameBank.frameCount, shot.x, shot.y, side, 3, g);
      }
    }
    else
    {
      if (frame > 1 && frame < lifeTicks - 1 && glowSheet != null) glowSheet.draw(frame / 2 % glowSheet.frameCount, handX, handY + 5, side, 33, g);
      for (int i = 0; i < effects.size(); i++)
      {
        final Bullet bullet = (Bullet) effects.get(i);
        if (bullet.tick == 0) FrameBank.draw(bullet.tick, bullet.x, bullet.y, side, 3, g);
        else sparkSheet.draw(bullet.tick, bullet.x, bullet.y, side, 3, g);
      }
    }
  }

  private void drawIdleAnim(Painter g)
  {
    int total = 2;
    // animDiv is written here, so other drawers that read it see 4 or 2 depending on the last
    // call.
    animDiv = 4;
    if (frame > 40)
    {
      total = SpriteSheet.frameCount;
      animDiv = 2;
    }
    SpriteSheet.draw((frame) / animDiv % total, (player.x), (player.y - (player.height / 2)), side, 3, g);
  }

  private void drawOrbit(Painter g)
  {
    int total = 3;
    if (frame > 20) total = SpriteSheet.frameCount;
    SpriteSheet.draw((frame) / 2 % total, player.x, (player.y), side, 3, g);
    for (int i = 0; i < bullets.size(); i++)
    {
      final Bullet b = (Bullet) bullets.get(i);
      // Each bullet is drawn four times, once per side value 0 to 3 with its own last argument.
      glowSheet.draw(b.baseFrame + (b.tick / 3 % 2), b.x, b.y, 0, 40, g);
      glowSheet.draw(b.baseFrame + (b.tick / 3 % 2), b.x, b.y, 2, 36, g);
      glowSheet.draw(b.baseFrame + (b.tick / 3 % 2), b.x, b.y, 1, 24, g);
      glowSheet.draw(b.baseFrame + (b.tick / 3 % 2), b.x, b.y, 3, 0, g);
    }
  }

}
