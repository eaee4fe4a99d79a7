/*
 * Runs the timed phases of a set of boss skills, each in its own private routine that is advanced
 * by the inherited `tick` counter and reads shared scene fields such as `posX`, `posY`,
 * `direction`, `duration`, `caster` and `targets`. A routine spawns shots, bullets and particles
 * into the `effects` and `particles` lists, moves them each call, and sends impacts to
 * `GameScreen.spawnEffect`. Most routines call `finish` once `tick` reaches `duration` and their
 * lists have drained. `finish` then applies the damage queued in `targets`, shows the numbers,
 * clears both lists, sets `finished` and resets `tick` to -1. `startLunge` and `startDive` set
 * position, duration and animation frames before a skill's phases run.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public final class BossAi extends BaseScene {
  /**
   * Next index into `targets`. `fireAimedShots`, `laserVolley` and `rainFall` each advance it by
   * one per target they consume, whether or not that target's actor is still found.
   */
  private int spawnIndex;
  /**
   * Fallback and warning target: bombs, wide rain, warnings and the hit effect at the end of the
   * bomb phase all aim at it.
   */
  private Actor mainTarget;
  private EntityList effects;
  private EntityList particles;
  /**
   * Counts the odd ticks that fire a cross of shots, so `shotCount % 2` alternates the variant
   * between volleys.
   */
  private int shotCount;
  private int secondaryCounter;

  private void spawnSpiralShots() {
    // Shots hold positions scaled by 1000, so each tile lookup divides by 1000. Only on a shot's
    // first aged step (age 1) does a variant-0 shot test its tile: any tile other than 0 or 2
    // expires it, otherwise it spawns effect 63 with parameter 0 for kind 0 and 3 for kind 1.
    for (int sSpiralShotsIndex = 0; sSpiralShotsIndex < effects.size(); sSpiralShotsIndex++) {
      Particle sSpiralShot = (Particle) effects.get(sSpiralShotsIndex);
      Particle shot = sSpiralShot;
      sSpiralShot.age++;
      if (shot.age == 1) {
        if (shot.variant == 0) {
          int tileId;
          if ((tileId = GameState.tileMap.tileAt(shot.x / 1000, shot.y / 1000)) != 0
              && tileId != 2)
            shot.expired = true;
          else {
            if (shot.kind == 0) {
              GameScreen.spawnEffect((short) 63, 0,
                  shot.x / 1000, shot.y / 1000,
                  direction, source);
            }
            if (shot.kind == 1) {
              GameScreen.spawnEffect((short) 63,
                  3, shot.x / 1000,
                  shot.y / 1000, direction, source);
            }
          }
        }
        if (MathUtil.random(6) == 0)
          GameScreen.spawnEffect((short) 110,
              shot.kind, shot.x / 1000,
              shot.y / 1000, direction, source);
      }
      // A shot lives two ages per body frame, so with `bodyAnim.frameCount` 40 it is removed at
      // age 80. The index is stepped back after removal so the element that slides into this slot
      // is not skipped.
      if (shot.age / 2 >= bodyAnim.frameCount || shot.expired) {
        effects.remove(shot);
        sSpiralShotsIndex--;
      }
    }
    // Four shots on a ring that shrinks as the tick count grows
    if (tick < 7) {
      // The factor `6 - tick` runs from 6 at tick 0 down to 1 at tick 6. The y radius is `radius -
      // 4`, so the ring is flatter than it is wide. With radius 10 at tick 2, x offsets use 4 * 10
      // and y offsets use 4 * 6.
      Particle p;
      (p = new Particle()).x = posX * 1000
          + MathUtil.cos(30) * (6 - tick) * radius;
      p.y = posY * 1000
          + MathUtil.sin(30) * (6 - tick)
          * (radius - 4);
      p.variant = tick % 2;
      p.slot = 0;
      effects.add(p);
      Particle p2;
      (p2 = new Particle()).x = posX * 1000
          + MathUtil.cos(150) * (6 - tick)
          * radius;
      p2.y = posY * 1000
          + MathUtil.sin(150) * (6 - tick)
          * (radius - 4);
      p2.variant = tick % 2;
      p2.slot = 1;
      effects.add(p2);
      Particle p3;
      (p3 = new Particle()).x = posX * 1000
          + MathUtil.cos(210) * (6 - tick)
          * radius;
      p3.y = posY * 1000
          + MathUtil.sin(210) * (6 - tick)
          * (radius - 4);
      p3.variant = tick % 2;
      p3.slot = 2;
      effects.add(p3);
      Particle p4;
      (p4 = new Particle()).x = posX * 1000
          + MathUtil.cos(330) * (6 - tick)
          * radius;
      p4.y = posY * 1000
          + MathUtil.sin(330) * (6 - tick)
          * (radius - 4);
      p4.variant = tick % 2;
      p4.slot = 3;
      effects.add(p4);
      int tile;
      if (p.age % 2 == 1
          && ((tile = GameState.tileMap.tileAt(p.x / 10,
              p.y / 10)) == 0 || tile == 2))
        GameScreen.spawnEffect((short) 63, 0, p.x / 10,
            p.y / 10, direction, source);
    } else if (tick < 20) {
      // During ticks 7 to 19 the boss glows and fires outward. The warning starts once, at tick 7,
      // unless slot 2 is suppressed.
      if (tick == 7 && !isSuppressed(2))
        startWarning(2, mainTarget);
      GameScreen.spawnEffect((short) 108, 7, posX, posY
          - MathUtil.random(240), direction, source);
      if (MathUtil.random(3) == 0)
        GameScreen.spawnEffect((short) 110, 1, posX, posY, direction,
            source);
      // The flash grows by 60 each tick and is capped at 480, a value reached after eight ticks of
      // this phase.
      flash += 60;
      if (flash > 480)
        flash = 480;
      // On odd ticks a cross of four kind-1 shots is placed at 0, 90, 180 and 270 degrees. Their
      // distance factor `(tick - 5) / 2` grows with integer division: tick 7 gives 1, tick 9 gives
      // 2 and tick 19 gives 7.
      if (tick % 2 == 1) {
        shotCount++;
        Particle p5;
        (p5 = new Particle()).x = posX * 1000
            + MathUtil.cos(0) * ((tick - 5) / 2)
            * radius;
        p5.y = posY * 1000
            + MathUtil.sin(0) * ((tick - 5) / 2)
            * (radius - 4);
        p5.kind = 1;
        p5.variant = shotCount % 2;
        p5.slot = 0;
        effects.add(p5);
        Particle p6;
        (p6 = new Particle()).x = posX * 1000
            + MathUtil.cos(90) * ((tick - 5) / 2)
            * radius;
        p6.y = posY * 1000
            + MathUtil.sin(90) * ((tick - 5) / 2)
            * (radius - 4);
        p6.kind = 1;
        p6.slot = 1;
        p6.variant = shotCount % 2;
        effects.add(p6);
        Particle p7;
        (p7 = new Particle()).x = posX * 1000
            + MathUtil.cos(180)
            * ((tick - 5) / 2) * radius;
        p7.y = posY * 1000
            + MathUtil.sin(180)
            * ((tick - 5) / 2)
            * (radius - 4);
        p7.kind = 1;
        p7.variant = shotCount % 2;
        p7.slot = 2;
        effects.add(p7);
        Particle p8;
        (p8 = new Particle()).x = posX * 1000
            + MathUtil.cos(270)
            * ((tick - 5) / 2) * radius;
        p8.y = posY * 1000
            + MathUtil.sin(270)
            * ((tick - 5) / 2)
            * (radius - 4);
        p8.kind = 1;
        p8.slot = 3;
        p8.variant = shotCount % 2;
        effects.add(p8);
      }
    }
    // A second warning and effect 112 are issued five ticks before the end.
    if (tick == duration - 5) {
      startWarning(2, mainTarget);
      GameScreen.spawnEffect((short) 112, 1, posX, posY, direction, source);
    }
    if (tick >= duration)
      finish();
    else {
      // The sound id is written to `Config` on every fourth tick, together with a jittered effect
      // 110 under the boss.
      if (tick % 4 == 0) {
        Config.soundId = 105;
        GameScreen.spawnEffect((short) 110, 0, posX + MathUtil.randomSigned(15),
            posY + 5 + MathUtil.randomSigned(5), direction, source);
      }
    }
  }

  /**
   * While the sweep runs, the caster is pinned to the scene position at elevation 4 unless slot 1
   * is suppressed. A kind-0 trail particle is added on every odd tick.
   */
  private void runSweep() {
    if (tick < duration) {
      if (!isSuppressed(1)) {
        caster.x = posX;
        caster.y = posY;
        caster.elevation = 4;
      }
      if (tick % 2 == 1) {
        Particle p;
        (p = new Particle(posX, posY)).kind = 0;
        effects.add(p);
      }
    }
    // Trail particles live four aged steps each.
    for (int sSwingIndex = 0; sSwingIndex < effects.size(); sSwingIndex++) {
      Particle sSwingEffect = (Particle) effects.get(sSwingIndex);
      Particle ef = sSwingEffect;
      sSwingEffect.age++;
      if (ef.age >= 4) {
        effects.remove(ef);
        sSwingIndex--;
      }
    }
    // At the last tick the caster returns to action 0 and the motion stops. A kind-1 particle is
    // placed 24 units above the target point. Because `finish` also waits for an empty list, this
    // particle delays the end by its four steps.
    if (tick == duration) {
      caster.sprite.setAction((byte) 0);
      velocityX = 0;
      velocityY = 0;
      if (!isSuppressed(1))
        caster.elevation = 0;
      Particle p;
      (p = new Particle(targetX, targetY - 24)).kind = 1;
      effects.add(p);
    }
    if (tick >= duration && effects.size() == 0)
      finish();
  }

  private void fireAimedShots() {
    if (tick == 4)
      GameScreen.spawnEffectScaled((short) 30, 0, posX, posY, 200, direction, source);
    // From tick 9 up to `duration`, every third tick (9, 12, 15, ...) fires at the next queued
    // target. The shot aims at the target's vertical middle, `y - height / 2`.
    if (tick >= 9 && tick <= duration && tick % 3 == 0)
      if (spawnIndex < targets.size()) {
        SpawnEntry sAimSpawn = (SpawnEntry) targets.get(spawnIndex);
        spawnIndex++;
        Actor sAimUnit;
        if (sAimSpawn != null
            && (sAimUnit = Actor.find((int) sAimSpawn.group,
                sAimSpawn.id)) != null) {
          Bullet b = new Bullet();
          Bullet aim = aimBullet(sAimUnit.x
              - posX, sAimUnit.y - sAimUnit.height
              / 2 - posY, b);
          effects.add(aim);
        }
      } else {
        // No target left: shoot at a random spot in front
        Bullet b = new Bullet();
        int random = 120 + MathUtil
            .randomSigned(30);
        int randomY = MathUtil
            .randomSigned(50);
        if (direction == 0)
          random = -random;
        Bullet aim = aimBullet(random,
            randomY, b);
        effects.add(aim);
      }
    // A bullet has arrived once `elapsed` reaches `travelTime`. It then leaves effect 57 at its
    // current position and is removed.
    for (int sBulletIndex = 0; sBulletIndex < effects.size(); sBulletIndex++) {
      Bullet b;
      (b = (Bullet) effects
          .get(sBulletIndex)).update();
      if (b.elapsed >= b.travelTime) {
        GameScreen.spawnEffect((short) 57, 0, b.x, b.y, direction, source);
        effects.remove(b);
        sBulletIndex--;
      }
    }
    if (tick >= duration && effects.size() == 0)
      finish();
  }

  private void dropBombs() {
    for (int sBombIndex = 0; sBombIndex < effects.size(); sBombIndex++) {
      Bullet b;
      (b = (Bullet) effects
          .get(sBombIndex)).update();
      // Bombs explode with effect 103 at their destination rather than at their current position.
      if (b.elapsed >= b.travelTime) {
        GameScreen.spawnEffect((short) 103, 0, b.destX, b.destY,
            direction, source);
        effects.remove(b);
        sBombIndex--;
      }
    }
    // At tick 9 the bomb aims 10 units past the main target on the facing side and 5 below it. The
    // end is then reset to 15 ticks after landing: a `travelTime` of 12 gives a `duration` of 27.
    if (tick == 9 && !isSuppressed(2)) {
      if (direction == 0)
        targetX = mainTarget.x + 10;
      else
        targetX = mainTarget.x - 10;
      targetY = mainTarget.y + 5;
      Bullet b;
      (b = aimBullet(targetX - posX, targetY - posY,
          new Bullet())).extra = direction;
      effects.add(b);
      duration = 15 + b.travelTime;
    }
    // The closing warning and hit effect 8 at the target's middle are skipped when slot 2 is
    // suppressed, but `finish` still runs.
    if (tick >= duration) {
      if (!isSuppressed(2)) {
        startWarning(2, mainTarget);
        GameScreen.spawnEffect(
            (short) 8, 0, mainTarget.x,
            mainTarget.y - mainTarget.height / 2, direction, source);
      }
      finish();
    }
  }

  private void homingAttack() {
    // Two volleys of one bullet per found target are fired, at tick 1 and tick 10. `frame` records
    // which volley a bullet belongs to, and its landing particle takes that value as `kind`.
    if (tick == 1 || tick == 10) {
      for (int sHomingIndex = 0; sHomingIndex < targets.size(); sHomingIndex++) {
        SpawnEntry sHomingSpawn;
        Actor sHomingTarget;
        if ((sHomingSpawn = (SpawnEntry) targets
            .get(sHomingIndex)) != null
            && (sHomingTarget = Actor.find((int) sHomingSpawn.group,
                sHomingSpawn.id)) != null) {
          Bullet b;
          (b = new Bullet()).target = sHomingTarget;
          Bullet aim = aimBullet(sHomingTarget.x - posX, sHomingTarget.y - sHomingTarget.height / 2 - posY, b);
          if (tick == 1)
            aim.frame = 0;
          if (tick == 10)
            aim.frame = 1;
          effects.add(aim);
        }
      }
    }
    if (tick == 6
        && !isSuppressed(1))
      caster.showMessage(Text.chargeMessage,
          true);
    for (int sHomingIndex = 0; sHomingIndex < effects.size(); sHomingIndex++) {
      Bullet b;
      (b = (Bullet) effects
          .get(sHomingIndex)).update();
      // First-volley bullets leave a particle that lasts twice the flight time plus 10 (a
      // travelTime of 8 gives 26). Second-volley bullets leave one with a random life between 12
      // and 20. Both particles follow the bullet's target.
      if (b.elapsed >= b.travelTime) {
        if (b.frame == 0) {
          Particle p;
          (p = new Particle()).kind = b.frame;
          p.life = (b.travelTime << 1) + 10;
          p.target = b.target;
          particles.add(p);
        } else {
          Particle p;
          (p = new Particle()).kind = b.frame;
          p.life = MathUtil.randomBetween(12, 20);
          p.target = b.target;
          particles.add(p);
        }
        effects.remove(b);
        sHomingIndex--;
      }
    }
    for (int sHomingIndex = 0; sHomingIndex < particles.size(); sHomingIndex++) {
      Particle p;
      (p = (Particle) particles
          .get(sHomingIndex)).update();
      if (p.age >= p.life) {
        particles
            .remove(p);
        sHomingIndex--;
      }
    }
    // The attack ends only when the time is up and both the bullets and the lingering particles
    // are gone.
    if (tick >= duration && effects.size() == 0
        && particles.size() == 0)
      finish();
  }

  private void laserVolley() {
    // From tick 2 to 29 the caster hovers. Ticks 30 to 33 then step its elevation through -20,
    // -10, 10 and 20, and the `ascending` flag turns on at tick 32. Each step is skipped when slot
    // 1 is suppressed.
    if (tick >= 30) {
      if (!isSuppressed(1) && tick == 30) {
        caster.hovering = false;
        caster.ascending = false;
        caster.elevation = -20;
      }
      if (!isSuppressed(1) && tick == 31) {
        caster.hovering = false;
        caster.ascending = false;
        caster.elevation = -10;
      }
      if (!isSuppressed(1) && tick == 32) {
        caster.hovering = false;
        caster.ascending = true;
        caster.elevation = 10;
      }
      if (!isSuppressed(1) && tick == 33) {
        caster.hovering = false;
        caster.ascending = true;
        caster.elevation = 20;
      }
    } else if (tick >= 2 && tick < 30)
      if (!isSuppressed(1))
        caster.hovering = true;
    // Every fifth tick from 10 onward takes the next target. It gets a 12-step beam in `effects`
    // and a 20-step mark 10 units lower in `particles`, plus a warning. `setRandomDelay` is called
    // for every consumed entry, even when its actor is not found.
    if (tick >= 8 && tick % 5 == 0)
      if (spawnIndex < targets.size()) {
        SpawnEntry spawn = (SpawnEntry) targets.get(spawnIndex);
        spawnIndex++;
        Actor target;
        if (spawn != null
            && (target = Actor.find((int) spawn.group,
                spawn.id)) != null) {
          Particle p;
          (p = new Particle()).x = target.x;
          p.y = target.y;
          p.life = 12;
          effects.add(p);
          Particle p2;
          (p2 = new Particle()).x = target.x;
          p2.y = target.y + 10;
          p2.life = 20;
          particles.add(p2);
          startWarning(2,
              target);
        }
        setRandomDelay(3, 5, 10,
            false);
      }
    for (int sBeamIndex = 0; sBeamIndex < effects.size(); sBeamIndex++) {
      Particle ef;
      (ef = (Particle) effects.get(sBeamIndex)).update();
      if (ef.age >= ef.life) {
        effects.remove(ef);
        sBeamIndex--;
      }
    }
    for (int sBeamIndex = 0; sBeamIndex < particles.size(); sBeamIndex++) {
      Particle p;
      (p = (Particle) particles
          .get(sBeamIndex)).update();
      // Fade in over the first frames and out over the last ones
      if (p.age < 3)
        p.kind = p.age;
      if (p.age > p.life - 3)
        p.kind = p.life - p.age;
      if (p.age >= p.life) {
        particles.remove(p);
        sBeamIndex--;
      }
    }
    // Hovering is turned off before finishing so the caster does not stay airborne.
    if (tick >= duration) {
      if (!isSuppressed(1))
        caster.hovering = false;
      finish();
    }
  }

  private void burstWave() {
    // Four waves start at tick 10 from points 80 units left, 40 above, 40 below and 80 right of
    // the boss. Positions are scaled by 10, and each wave gets a random velocity with fixed signs.
    // All four waves live 22 steps.
    if (tick == 10)
      for (int sBurstIndex = 0; sBurstIndex < 4; sBurstIndex++) {
        Particle wave = new Particle();
        if (sBurstIndex == 0) {
          wave.x = (posX - 80) * 10;
          wave.y = posY * 10;
          wave.dx = MathUtil.randomBetween(30,
              50);
          wave.dy = MathUtil.randomBetween(30,
              50);
        } else if (sBurstIndex == 1) {
          wave.x = posX * 10;
          wave.y = (posY - 40) * 10;
          wave.dx = -MathUtil.randomBetween(40,
              60);
          wave.dy = MathUtil.randomBetween(20,
              40);
        } else if (sBurstIndex == 2) {
          wave.x = posX * 10;
          wave.y = (posY + 40) * 10;
          wave.dx = MathUtil.randomBetween(40,
              60);
          wave.dy = -MathUtil.randomBetween(25,
              45);
        } else {
          wave.x = (posX + 80) * 10;
          wave.y = posY * 10;
          wave.dx = -MathUtil.randomBetween(30,
              50);
          wave.dy = -MathUtil.randomBetween(30,
              50);
        }
        wave.life = 22;
        particles.add(wave);
      }
    if (tick == duration - 5) {
      startWarning(2, mainTarget);
      GameScreen.spawnEffect((short) 112, 0, posX, posY + 10, direction, source);
    }
    // This check runs before the effects below are aged, so the end is seen one call after the
    // last effect is removed.
    if (tick >= duration && effects.size() == 0)
      finish();
    for (int sWaveIndex = 0; sWaveIndex < effects.size(); sWaveIndex++) {
      Particle sWaveEffect = (Particle) effects.get(sWaveIndex);
      Particle wave = sWaveEffect;
      sWaveEffect.age++;
      // Ground effects live two steps per frame of `burstAnim`.
      if (wave.age >= burstAnim.frameCount << 1) {
        effects.remove(wave);
        sWaveIndex--;
      }
    }
    for (int sWaveIndex = 0; sWaveIndex < particles.size(); sWaveIndex++) {
      Particle p;
      (p = (Particle) particles
          .get(sWaveIndex)).update();
      int tile;
      // Every fifth step of a wave, effect 63 is left on its tile if that tile id is 0 or 2.
      if (p.age % 5 == 0
          && ((tile = GameState.tileMap.tileAt(p.x / 10,
              p.y / 10)) == 0 || tile == 2))
        GameScreen.spawnEffect((short) 63, 0, p.x / 10,
            p.y / 10, direction, source);
      if (p.age >= p.life) {
        particles.remove(p);
        sWaveIndex--;
      }
    }
    // After tick 16 the flash fades by 120 per tick, so a full 480 clears in four ticks. Only
    // after it reaches 0, and only before the end, are new ground effects and sounds produced.
    // This is why `effects` can drain once `duration` is reached.
    if (tick > 16) {
      if (flash > 0) {
        flash -= 120;
        if (flash < 0)
          flash = 0;
      }
      if (flash == 0 && tick < duration) {
        GameScreen.spawnEffect((short) 108, 6, posX, posY
            - MathUtil.random(240), direction, source);
        if (MathUtil.random(2) == 0) {
          Particle p = new Particle(posX + MathUtil.randomSigned(20), posY + 5 + MathUtil.randomSigned(10));
          effects.add(p);
        }
        if (tick % 4 == 0) {
          Config.soundId = 105;
          GameScreen.spawnEffect((short) 110, 0, posX + MathUtil.randomSigned(15),
              posY + 5 + MathUtil.randomSigned(5), direction, source);
        }
      }
    }
  }

  private void rainFall() {
    // Ticks 10 to 20 take one target per tick. When no entries remain, the rain falls around the
    // main target instead, unless slot 2 is suppressed.
    if (tick >= 10 && tick <= 20)
      if (spawnIndex < targets.size()) {
        SpawnEntry spawn = (SpawnEntry) targets.get(spawnIndex);
        spawnIndex++;
        Actor target;
        if (spawn != null
            && (target = Actor.find((int) spawn.group,
                spawn.id)) != null) {
          // Each drop starts 300 units to the side and 400 above the target, on the left when
          // `direction` is 2. It lands within a small jitter of the target.
          int drops = 1 + MathUtil.random(2);
          for (int sRainIndex = 0; sRainIndex < drops; sRainIndex++) {
            // Each drop falls from high above onto a spot near the target
            Bullet rain;
            (rain = new Bullet()).x = target.x
                + 300;
            if (direction == 2)
              rain.x = target.x
                  - 300;
            rain.y = target.y
                - 400;
            rain.destX = target.x
                + MathUtil
                    .randomSigned(20);
            rain.destY = target.y
                + MathUtil
                    .randomSigned(10);
            // `extra` is how many ticks the drop lingers after landing (16 to 30), and `arc` gives
            // the curve height. A random start frame keeps drops out of step with one another.
            Bullet aim;
            (aim = aimCurve(
                rain.destX - rain.x,
                rain.destY - rain.y, rain,
                rain.x, rain.y,
                rain.destX, rain.destY)).extra = MathUtil.randomBetween(16, 30);
            aim.arc = MathUtil.randomBetween(10, 25);
            aim.frame = MathUtil
                .random(bodyAnim.frameCount);
            // The first drop of each target is marked as leader, which guarantees it a splash on
            // landing.
            if (sRainIndex == 0)
              aim.leader = 1;
            effects.add(aim);
          }
        }
      } else if (!isSuppressed(2)) {
        // Drops without a target are scattered much wider, up to 160 across and 80 down.
        int drops = 1 + MathUtil.random(4) / 3;
        for (int sRainDropIndex = 0; sRainDropIndex < drops; sRainDropIndex++) {
          Bullet rain;
          (rain = new Bullet()).x = mainTarget.x
              + 300;
          if (direction == 2)
            rain.x = mainTarget.x
                - 300;
          rain.y = mainTarget.y
              - 400;
          rain.destX = mainTarget.x
              + MathUtil
                  .randomSigned(160);
          rain.destY = mainTarget.y
              + MathUtil
                  .randomSigned(80);
          Bullet aim;
          (aim = aimCurve(
              rain.destX - rain.x,
              rain.destY - rain.y, rain,
              rain.x, rain.y, rain.destX,
              rain.destY)).extra = MathUtil.randomBetween(16, 30);
          aim.arc = MathUtil.randomBetween(10, 25);
          aim.frame = MathUtil.random(bodyAnim.frameCount);
          effects.add(aim);
        }
      }
    for (int sRainIndex = 0; sRainIndex < effects.size(); sRainIndex++) {
      Bullet rain;
      (rain = (Bullet) effects
          .get(sRainIndex)).update();
      // Landing is tested with equality, so it happens on exactly one update. The drop is snapped
      // to its destination and stopped there. It splashes one time in three, or always when it is
      // the leader.
      if (rain.elapsed == rain.travelTime) {
        rain.vx = 0;
        rain.vy = 0;
        rain.x = rain.destX;
        rain.y = rain.destY;
        if (MathUtil.random(3) == 0
            || rain.leader == 1) {
          Particle p;
          (p = new Particle()).x = rain.x * 10;
          p.y = rain.y * 10;
          p.dx = MathUtil
              .randomSigned(30);
          p.dy = MathUtil
              .randomSigned(30);
          p.life = 14 + MathUtil.random(6);
          particles.add(p);
          GameScreen.spawnEffect(
              (short) 59, 0, rain.x,
              rain.y, direction, source);
        }
        int tile;
        // A tile lookup of -1 ends the drop at once. Any other tile gets effect 63.
        if ((tile = GameState.tileMap.tileAt(rain.x,
            rain.y)) == -1)
          rain.done = true;
        else
          GameScreen.spawnEffect((short) 63, 0, rain.x,
              rain.y, direction, source);
      }
      // The animation advances on even elapsed counts and wraps at `bodyAnim.frameCount`.
      if (rain.elapsed % 2 == 0) {
        rain.frame++;
        if (rain.frame >= bodyAnim.frameCount)
          rain.frame = 0;
      }
      // A drop stays until its linger time has passed: with a `travelTime` of 10 and an `extra` of
      // 20 it is removed at an elapsed count of 30.
      if (rain.elapsed >= rain.travelTime + rain.extra || rain.done) {
        effects.remove(rain);
        sRainIndex--;
      }
    }
    for (int sRainIndex = 0; sRainIndex < particles.size(); sRainIndex++) {
      Particle p;
      (p = (Particle) particles
          .get(sRainIndex)).update();
      int tile;
      // Splash particles leave effect 63 every eighth step, on tiles 0 or 2, with coordinates
      // scaled by 10.
      if (p.age % 8 == 0
          && ((tile = GameState.tileMap.tileAt(p.x / 10,
              p.y / 10)) == 0 || tile == 2))
        GameScreen.spawnEffect((short) 63, 0, p.x / 10,
            p.y / 10, direction, source);
      if (p.age >= p.life) {
        particles.remove(p);
        sRainIndex--;
      }
    }
    if (tick >= duration && effects.size() == 0
        && particles.size() == 0)
      finish();
  }

  /**
   * Plays a fixed cue sequence. Effect 16 appears at the caster's body centre, raised by its
   * elevation, at tick 1, and again shifted 10 units toward the facing side at tick 4. Effect 26
   * appears on the main target at ticks 2 and 5, with direction bytes 0 and then 2.
   */
  private void warningEffects() {
    if (tick == 1)
      GameScreen.spawnEffect((short) 16, 0, caster.x,
          caster.y - caster.elevation
              - caster.height / 2, direction, source);
    if (tick == 2)
      GameScreen.spawnEffect((short) 26, 1, mainTarget.x, mainTarget.y,
          (byte) 0, source);
    if (tick == 4) {
      int sWarningOffset = 10;
      if (direction == 0)
        sWarningOffset = -10;
      GameScreen.spawnEffect((short) 16, 1, caster.x + sWarningOffset,
          caster.y - caster.elevation
              - caster.height / 2, direction, source);
    }
    if (tick == 5)
      GameScreen.spawnEffect((short) 26, 1, mainTarget.x, mainTarget.y,
          (byte) 2, source);
    if (tick >= duration)
      finish();
  }

  /**
   * Stopping goes through `finish`, so queued damage is still applied unless the scene is
   * cancelled.
   */
  public final void stop() {
    finish();
  }

  /**
   * Targets whose actor is gone or removed are skipped. For the rest, `applyHitEffect` runs first,
   * and a target at 0 hp or less that is not in state 4 is reported as killed by the caster.
   */
  public final void finish() {
    // Apply the queued damage and show the numbers before the skill ends
    if (!cancelled) {
      EntityList sFinishDamageQueue = targets;
      BossAi sFinishDamageOwner = this;
      if (sFinishDamageQueue != null && sFinishDamageQueue.size() != 0) {
        for (int sFinishDamageIndex = 0; sFinishDamageIndex < sFinishDamageQueue.size(); sFinishDamageIndex++) {
          SpawnEntry sFinishDamageEntry;
          Actor sFinishDamageTarget;
          if ((sFinishDamageTarget = Actor.find((int) (sFinishDamageEntry = (SpawnEntry) sFinishDamageQueue
              .get(sFinishDamageIndex)).group,
              sFinishDamageEntry.id)) != null && !sFinishDamageTarget.isRemoved()) {
            boolean sFinishDamageHit = applyHitEffect(sFinishDamageEntry,
                sFinishDamageTarget, sFinishDamageOwner.caster, sFinishDamageOwner.source);
            if (sFinishDamageTarget.hp > 0 || sFinishDamageTarget.state == 4)
              ;
            else
              sFinishDamageTarget.onKilledBy(sFinishDamageOwner.caster);
            // The number style defaults to 15. It becomes 13 for the hero's own unsuppressed hits,
            // and 14 for a team-1 caster, whose value is also shown negated. A hit reported by
            // `applyHitEffect` turns it into 16. A zero damage value always uses 17.
            int sFinishDamageFrame = 15;
            if (!sFinishDamageOwner.isSuppressed(1)
                && sFinishDamageOwner.caster == GameScreen.hero)
              sFinishDamageFrame = 13;
            new StringBuffer().append(
                sFinishDamageEntry.damage)
                .toString();
            int sFinishDamageValue = sFinishDamageEntry.damage;
            if (sFinishDamageOwner.caster.team == 1) {
              sFinishDamageFrame = 14;
              new StringBuffer("-")
                  .append(sFinishDamageValue)
                  .toString();
              sFinishDamageValue = -sFinishDamageValue;
            }
            // Numbers are shown when the hero deals or takes the hit, or at any time outside
            // online mode.
            if (sFinishDamageOwner.caster == GameScreen.hero
                || sFinishDamageTarget == GameScreen.hero
                || !GameState.onlineMode)
              if (sFinishDamageEntry.damage == 0)
                GameScreen.showNumber(
                    sFinishDamageValue,
                    sFinishDamageTarget.x,
                    sFinishDamageTarget.y
                        - sFinishDamageTarget.height,
                    (byte) 17);
              else {
                if (sFinishDamageHit)
                  sFinishDamageFrame = 16;
                GameScreen.showNumber(
                    sFinishDamageValue,
                    sFinishDamageTarget.x,
                    sFinishDamageTarget.y
                        - sFinishDamageTarget.height,
                    (byte) sFinishDamageFrame);
              }
          }
        }
      }
    }
    // The reset runs even when the scene is cancelled. A `tick` of -1 marks it as ended.
    effects.clear();
    particles.clear();
    finished = true;
    tick = -1;
  }

  /**
   * Moves the scene point 6 units up and 30 units toward the facing side (left for `direction` 0).
   * It then fixes a 20-tick duration and plays effect 30 at scale 300 at the caster's body height.
   */
  private void startLunge() {
    posY -= 6;
    if (direction == 0)
      posX -= 30;
    else
      posX += 30;
    duration = 20;
    radius = 10;
    layer = 2;
    bodyAnim = new Frame(
        111, 40, 30);
    GameScreen.spawnEffectScaled((short) 30, 0, posX,
        caster.y - caster.height / 2,
        300, direction, source);
  }

  private void startDive() {
    // `originY` keeps the position from before the drop to half the caster's height. `originX`
    // sits 20 units ahead, while the scene point moves 30 ahead.
    originY = posY;
    posY += caster.height / 2;
    radius = 12;
    bodyAnim = new Frame(
        28, 46, 50);
    trailAnim = new Frame(
        29, 28, 30);
    burstAnim = new Frame(23,
        24, 24);
    if (direction == 0)
      originX = posX - 20;
    else
      originX = posX + 20;
    if (direction == 0)
      posX -= 30;
    else
      posX += 30;
    // Skill 139 uses impact frame 27 and a larger launch effect (scale 500). Every other skill
    // uses frame 13 at scale 300.
    if (skillId == 139) {
      impactAnim = new Frame(
          27, 24, 24);
      GameScreen.spawnEffectScaled((short) 30, 0, posX,
          caster.y - caster.height / 2,
          500, direction, source);
    } else {
      impactAnim = new Frame(
          13, 24, 24);
      GameScreen.spawnEffectScaled((short) 30, 0, posX,
          caster.y - caster.height / 2,
          300, direction, source);
    }
  }
}
