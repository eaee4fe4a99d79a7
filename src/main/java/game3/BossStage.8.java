package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * One boss attack stage; each init method sets sprites, endAge and duration for one attack, and
 * each update method runs once per tick, finishing the stage when age reaches endAge and, for
 * bolt-firing attacks, only once the bullets list is empty.
 */
public final class BossStage extends Stage {

  private int attackMode;
  private int spawnIndex;
  private int facing;
  private int homeX;
  private int homeY;
  private int[][] offsets2;
  private int[] cooldowns;
  private Actor target;
  private EntityList bullets;
  private int ticks;

  private void initIntensityCharge() {
    this.animMain = new Sprite(37, 31, 74);
    this.animA = new Sprite(40, 63, 20);
    this.animB = new Sprite(41, 40, 40);
    this.posY = this.player.y;
    Scene.addTimedSprite((short) 30, 0, this.posX, this.posY - this.player.height / 2, 1200, this.mode, this.owner);
    // Per-tick cooldown curve, 41 entries: it rises from -1 to a plateau of 3 and falls back to 0.
    // Code that indexes it by age must stay below 41.
    this.cooldowns = new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};
    this.endAge = 30;
  }

  private void initOffsetWindup() {
    this.animMain = new Sprite(5, 80, 50);
    this.animB = new Sprite(41, 40, 40);
    this.animAlt = new Sprite(43, 84, 110);
    // Three (x, y) offsets relative to the stage position, one pair per row; each row must hold
    // exactly two entries.
    this.offsets2 = new int[3][];
    this.offsets2[0] = new int[2];
    this.offsets2[1] = new int[2];
    this.offsets2[2] = new int[2];
    this.offsets2[0][0] = -40;
    this.offsets2[0][1] = -35;
    this.offsets2[1][0] = 20;
    this.offsets2[1][1] = -67;
    this.offsets2[2][0] = 47;
    this.offsets2[2][1] = -50;
    this.endAge = 30;
    this.duration = 10;
    this.posY = this.player.y;
    Scene.addTimedSprite((short) 30, 0, this.posX, this.posY - this.player.height / 2, 1200, this.mode, this.owner);
  }

  private void initBurstA() {
    this.animMain = new Sprite(58, 40, 27);
    this.animAlt = new Sprite(57, 42, 50);
    this.animA = new Sprite(61, 24, 30);
    this.endAge = 30;
    this.duration = 12;
  }

  private void initBurstB() {
    this.animMain = new Sprite(64, 50, 45);
    this.animAlt = new Sprite(63, 71, 60);
    this.animA = new Sprite(65, 59, 65);
    this.animB = new Sprite(61, 24, 30);
    this.endAge = 30;
    this.duration = 26;
  }

  private void initLaunch() {
    this.animMain = new Sprite(64, 50, 45);
    this.animAlt = new Sprite(63, 71, 60);
    this.animA = new Sprite(86, 32, 79);
    this.animB = new Sprite(61, 24, 30);
    Scene.addTimedSprite((short) 30, 0, this.posX, this.posY, 100, this.mode, this.owner);
    this.endAge = 20;
    this.duration = 26;
  }

  private void initSpinAttack() {
    this.animMain = new Sprite(86, 32, 79);
    this.animAlt = new Sprite(87, 35, 35);
    Scene.addTimedSprite((short) 30, 0, this.posX, this.posY, 100, this.mode, this.owner);
    // Mode 2 uses aim index 6 instead of 5, so the two facing modes pick different aim entries.
    this.aimIndex = 5;
    if (this.mode == 2) {
      this.aimIndex = 6;
    }

    this.endAge = 20;
    this.duration = 14;
  }

  private void initShockwave() {
    this.animMain = new Sprite(212, 33, 24);
    this.endAge = 24;
  }

  private void initBlast() {
    this.animMain = new Sprite(211, 35, 22);
    this.animAlt = new Sprite(32, 45, 45);
    this.animA = new Sprite(160, 9, 14);
    this.endAge = 20;
    this.duration = 16;
  }

  private void initGlow() {
    this.animMain = new Sprite(211, 35, 22);
    Scene.addTimedSprite((short) 30, 0, this.posX, this.posY, 300, this.mode, this.owner);
    this.endAge = 20;
    this.duration = 16;
  }

  private void initDash() {
    this.animMain = new Sprite(20, 10, 10);
    // Mode 0 steps left and dashes with dirX -48; any other mode steps right with +48. The start
    // point is recorded in lockX after the shift.
    if (this.mode == 0) {
      this.posX -= 25;
      this.dirX = -48;
    } else {
      this.posX += 25;
      this.dirX = 48;
    }

    this.posY += 7;
    this.lockX = this.posX;
    this.endAge = 20;
  }

  private void initHop() {
    this.animMain = new Sprite(20, 10, 10);
    if (this.mode == 0) {
      this.posX -= 5;
    } else {
      this.posX += 5;
    }

    this.posY += 7;
    this.endAge = 25;
    this.duration = 14;
  }

  private void initLunge() {
    this.animMain = new Sprite(209, 32, 46);
    if (this.mode == 0) {
      this.posX -= 10;
    } else {
      this.posX += 10;
    }

    this.posY -= 5;
    // Sets phaseNo 2 and velX -3 for the short four-tick lunge.
    this.phaseNo = 2;
    this.velX = -3;
    this.endAge = 4;
  }

  private void initAimShot() {
    this.aimSlot = -1;
    this.animMain = new Sprite(208, 50, 57);
    this.animAlt = new Sprite(144, 37, 55);
    this.duration = 14;
    this.posY = this.player.y;
    // Reads target.y without a null check, so this init needs a non-null target.
    this.targetY = this.target.y;
    if (this.player.controller != null) {
      this.player.controller.sendRumble((byte) 1);
    }

    this.aimBolt(this.targetX - this.posX, this.targetY - this.posY, null);
  }

  private void initAimShotLow() {
    this.animMain = new Sprite(207, 14, 14);
    this.duration = 14;
    if (this.mode == 0) {
      this.posX -= 5;
    } else {
      this.posX += 5;
    }

    this.posY -= 20;
    // Picks a side at random: attackMode 0 nudges the aim 6 right, attackMode 1 nudges it 6 left.
    if (GameMath.nextInt(2) == 0) {
      this.attackMode = 0;
      this.targetX += 6;
    } else {
      this.attackMode = 1;
      this.targetX -= 6;
    }

    // While the opponent is up, aims at the target's mid-height; otherwise the previous targetY is
    // kept. In both cases the aim is then lowered by 14.
    if (!this.isOpponentDown(2)) {
      this.targetY = this.target.y - this.target.height / 2;
    }

    this.targetY += 14;
    this.aimBolt(this.targetX - this.posX, this.targetY - this.posY, null);
  }

  private void initAimedVolley() {
    this.animMain = new Sprite(205, 20, 20);
    this.animAlt = new Sprite(206, 20, 20);
    this.duration = 18;
    if (this.mode == 0) {
      this.posX -= 10;
    } else {
      this.posX += 10;
    }

    int ax = this.targetX - this.posX;
    int ay = this.targetY - this.posY;
    // The angle is taken from the offset after the 10-unit step, so aimIndex matches the bolt
    // direction.
    int dist = GameMath.angle(ax, ay);
    this.aimBolt(ax, ay, null);
    this.aimIndex = this.toAimIndex(dist);
  }

  private void initJumpStrike() {
    this.animMain = new Sprite(165, 27, 50);
    this.animAlt = new Sprite(167, 78, 22);
    this.animA = new Sprite(16, 55, 55);
    this.animB = new Sprite(17, 55, 55);
    this.animC = new Sprite(8, 40, 47);
    this.endAge = 30;
    this.duration = 12;
    int shift = -15;
    this.homeX = this.player.x;
    this.homeY = this.player.y;
    this.lockX = this.posX - 15;
    this.lockY = this.player.y - 22;
    // Mode 2 reverses the horizontal shift to +15 and moves lockX 63 left of posX instead of 15.
    if (this.mode == 2) {
      shift = 15;
      this.lockX = this.posX - 63;
    }

    this.posX += shift;
    this.posY -= 5;
  }

  private void initPrepare() {
    this.endAge = 24;
    this.duration = 12;
    this.animMain = new Sprite(8, 40, 47);
  }

  private void updateSpawnSparks() {
    // Spawns at most one spark every third tick, walking events in order; spawnIndex only grows,
    // so each entry is used once. A null entry or a position with no actor still uses up its turn.
    if (this.target != null && this.age % 3 == 0 && this.spawnIndex < this.events.size()) {
      SpawnEntry spawnEntry = (SpawnEntry) this.events.get(this.spawnIndex);
      ++this.spawnIndex;
      Actor actor;
      if (spawnEntry != null && (actor = Actor.findActor((int) spawnEntry.spawnX, spawnEntry.spawnY)) != null) {
        int mode = 0;
        if (this.player.x < actor.x) {
          mode = 2;
        }

        int x = 12;
        if (this.mode == 0) {
          x = -12;
        }

        int sequenceId = 0;
        if (this.state == 37) {
          sequenceId = 2;
        }

        Scene.addSpriteAt((short) 13, sequenceId, this.player.x + x, this.player.y - this.player.lift - ((this.player.height / 3) << 1) + 10, actor.frameIndex, actor.frameSet,
                (byte) mode, this.owner);
      }
    }

    // Past endAge no new bullets are made, but the stage waits until the existing ones expire.
    if (this.age >= this.endAge) {
      if (this.bullets.size() == 0) {
        this.finishStage();
      }
    } else if (this.state == 37 && this.age % 2 == 0) {
      Bullet bullet = new Bullet(this.posX + GameMath.jitter(15), this.posY + GameMath.jitter(20));
      this.bullets.add(bullet);
    }

    Bullet bullet;
    // Each spark bullet lives 3 ticks. After a removal, i is decremented so the next element,
    // which shifted into slot i, is not skipped.
    for (int i = 0; i < this.bullets.size(); ++i) {
      bullet = (Bullet) this.bullets.get(i);
      ++bullet.frames;
      if (bullet.frames >= 3) {
        this.bullets.remove(bullet);
        --i;
      }
    }

  }

  private void updateWarpStrike() {
    if (this.age == 1) {
      int num = 15;
      if (this.mode == 0) {
        num = -15;
      }

      Scene.addTimedSprite((short) 30, 0, this.posX + num, this.posY - this.player.height / 2, 300, this.mode, this.owner);
    }

    // At tick 8 the strike sprite is added, but only for states 47 (variant 0) and 48 (variant 1),
    // and only while the opponent is up.
    if (this.age == 8 && this.player != null) {
      int num = 27;
      if (this.mode == 0) {
        num = -27;
      }

      if (this.state == 47 || this.state == 48) {
        int variant = 0;
        if (this.state == 48) {
          variant = 1;
        }

        if (!this.isOpponentDown(2)) {
          Scene.addSpriteAt((short) 37, variant, this.posX + num, this.posY - this.player.height / 2, this.target.frameIndex, this.target.frameSet, this.mode, this.owner);
        }
      }
    }

    if (this.age >= this.endAge) {
      this.player.shake = 0;
      this.finishStage();
    }

  }

  private void updateFinisher() {
    // Each tick while the opponent is up, the player is held locked and knocked by dirX. The lock
    // is released at the end only under the same condition.
    if (!this.isOpponentDown(1)) {
      this.player.locked = true;
      this.player.dirMode = 2;
      this.player.knock = this.dirX;
    }

    if (this.age >= this.endAge) {
      if (!this.isOpponentDown(1)) {
        this.player.locked = false;
        this.player.dirMode = 0;
      }

      Scene.addSprite((short) 86, 0, this.posX + (this.mode == 0 ? 20 : -20), this.posY, this.mode, this.owner);
      Scene.addSprite((short) 9, 0, this.targetX, this.targetY + 25, this.mode, this.owner);
      this.finishStage();
    }

  }

  private void updateTeleport() {
    // Ticks 0 and 1 give offX -3 and 0; from tick 6 the offset falls by 3 per tick (tick 6 gives
    // 0, tick 7 gives -3).
    if (this.age < 2) {
      this.offX = -3 + this.age * 3;
    }

    if (this.age == 4) {
      int startX = this.posX;
      int endX = this.targetX;
      int startY = this.posY;
      int endY = this.targetY + this.animMain.height / 2;
      // Only the focused player sends positions. The move is split so each reported step spans at
      // most about 20 units, for example 85 units gives 4 steps of 21 each. The final exact
      // position is then sent to absorb the rounding.
      if (this.player == Scene.focus) {
        if (Actor.gap(startX, startY, startX, startY) <= 30) {
          this.player.x = endX;
          this.player.y = endY;
        }

        int max = GameMath.abs(startX - endX);
        if (max < GameMath.abs(startY - endY)) {
          max = GameMath.abs(startY - endY);
        }

        int steps;
        // Distances under 20 still take one step, which avoids dividing by zero.
        if ((steps = max / 20) == 0) {
          steps = 1;
        }

        // move in steps of about 20 units, reporting every intermediate position
        int xOff = (endX - startX) / steps;
        int yOff = (endY - startY) / steps;
        for (int i = 0; i < steps; ++i) {
          this.player.x += xOff;
          this.player.y += yOff;
          Client.get().sendPosition((short) this.player.x, (short) this.player.y);
        }

        this.player.x = endX;
        this.player.y = endY;
        Client.get().sendPosition((short) this.player.x, (short) this.player.y);
      } else {
        this.player.x = endX;
        this.player.y = endY;
      }

      this.offX = 0;
      this.posX = this.targetX;
      this.posY = this.targetY;
    }

    if (this.age > 5) {
      this.offX = 3 - (this.age - 5) * 3;
    }

    if (this.age >= this.endAge) {
      if (!this.isOpponentDown(1)) {
        this.player.locked = false;
        if (this.player.controller != null) {
          this.player.controller.sendRumble((byte) 0);
        }
      }

      if (!this.isOpponentDown(2)) {
        Scene.addSprite((short) 9, 0, this.target.x, this.target.y + 25, this.mode, this.owner);
      }

      Scene.addSprite((short) 86, 0, this.posX + (this.mode == 0 ? -10 : 10), this.posY - 25, this.mode, this.owner);
      this.finishStage();
    }

  }

  private void updateDropStrikes() {
    Projectile bolt;
    int dist;
    // Removing inside the loop means i must step back so the shifted element is still updated this
    // tick.
    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.frame >= bolt.life) {
        this.bullets.remove(bolt);
        Scene.addSprite((short) 1, 0, bolt.px, bolt.py, this.mode, this.owner);
        --i;
      }
    }

    // Fires three bolts at ticks 10, 13 and 15, retargeting with up to 8 units of vertical jitter
    // each time.
    if (this.age == 10 || this.age == 13 || this.age == 15) {
      if (!this.isOpponentDown(2)) {
        this.targetX = this.target.x;
        this.targetY = this.target.y - this.target.height / 2 + GameMath.jitter(8);
      }

      this.alignToAnchor();
      if (!this.isOpponentDown(1)) {
        this.player.lastSide = this.mode;
      }

      int dx = this.targetX - this.posX;
      int dy = this.targetY - this.posY;
      dist = GameMath.angle(dx, dy);
      Projectile topBolt;
      (topBolt = this.aimBolt(dx, dy, new Projectile())).speed = this.toAimIndex(dist);
      this.bullets.add(topBolt);
      Scene.addSprite((short) 3, 0, this.posX, this.posY, this.mode, this.owner);
      Scene.addSprite((short) 93, 2, this.posX, this.posY, this.mode, this.owner);
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateRainStrikes() {
    Projectile bolt;
    int shots;
    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.frame >= bolt.life) {
        Scene.addSprite((short) 81, 0, bolt.px, bolt.py, this.mode, this.owner);
        Scene.addSprite((short) 1, 0, bolt.px, bolt.py, this.mode, this.owner);
        this.bullets.remove(bolt);
        --i;
      }
    }

    // Volleys fire at ticks 4, 9, 14 and 19. Ticks 9 and 19 fire two bolts, and the second starts
    // 10 higher.
    if (this.age == 4 || this.age == 9 || this.age == 14 || this.age == 19) {
      if (!this.isOpponentDown(3)) {
        this.targetX = this.target.x;
        this.targetY = this.target.y - this.target.height / 2 + GameMath.jitter(8);
        this.posY = this.player.y - this.player.height / 2 - 6;
        if (this.mode == 0) {
          this.posX = this.player.x - 22;
        } else {
          this.posX = this.player.x + 22;
        }
      }

      Scene.addSprite((short) 3, 0, this.posX, this.posY, this.mode, this.owner);
      this.alignToAnchor();
      if (!this.isOpponentDown(1)) {
        this.player.lastSide = this.mode;
      }

      shots = 1;
      if (this.age == 9 || this.age == 19) {
        shots = 2;
      }

      for (int shot = 0; shot < shots; ++shot) {
        // This shift of posY persists into later volleys until it is reset while the opponent is
        // up.
        if (shot == 1) {
          this.posY -= 10;
        }

        int dx = this.targetX - this.posX;
        int dy = this.targetY - this.posY;
        int dist = GameMath.angle(dx, dy);
        (bolt = this.aimBolt(dx, dy, new Projectile())).speed = this.toAimIndex(dist);
        this.bullets.add(bolt);
      }
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateBurstSpawn() {
    Projectile bolt;
    int count;
    if (this.age == 10 && !this.isOpponentDown(2)) {
      Scene.addSprite((short) 108, 1, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.frame >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    // Bursts at ticks 6, 9, 12, 15 and 18 (over 4, multiples of 3, up to 19).
    if (this.age > 4 && this.age % 3 == 0 && this.age <= 19) {
      Scene.addSprite((short) 3, 0, this.posX, this.posY, this.mode, this.owner);
      count = GameMath.between(6, 9);

      for (int i = 0; i < count; ++i) {
        bolt = new Projectile();
        bolt.x = this.posX * 10;
        bolt.y = this.posY * 10;
        // Bolt coordinates are in tenths of a unit. The horizontal push is duration×10 in the
        // facing direction, plus jitter.
        bolt.dirX = this.duration * 10 * this.facing + GameMath.jitter(7);
        // Fans the vertical directions evenly around zero in steps of 13. For count 6 they are
        // -39, -26, -13, 0, 13, 26.
        bolt.dirY = -(count * 13) / 2 + i * 13;
        bolt.speed = 0;
        bolt.life = 16;
        bolt.side = this.mode;
        this.bullets.add(bolt);
      }

      this.spawnBullets(5, 5, 10, true);
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateFlashEffect() {
    if (this.age == 3) {
      Scene.addSprite((short) 3, 0, this.posX, this.posY, this.mode, this.owner);
    }

    // Impact sparks land both two ticks before the end and at the end, each at a jittered point
    // around the target.
    if (this.age == this.endAge - 2) {
      Scene.addSprite((short) 1, 0, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      Scene.addSprite((short) 93, 1, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
    }

    if (this.age >= this.endAge) {
      Scene.addSprite((short) 1, 0, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      Scene.addSprite((short) 93, 1, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      this.finishStage();
    }

  }

  private void updateImpactEffect() {
    if (this.age == 1) {
      Scene.addSprite((short) 5, 0, this.posX, this.posY, this.mode, this.owner);
    }

    if (this.age >= this.endAge) {
      Scene.addSprite((short) 1, 0, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      // State 64 adds sprite 12. State 66 also applies a hit.
      if (this.state == 64) {
        Scene.addSprite((short) 12, 1, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      } else if (this.state == 66) {
        this.hitTarget(1, this.target);
        Scene.addSprite((short) 4, 2, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      }

      Scene.addSprite((short) 93, 2, this.targetX + GameMath.jitter(12), this.targetY + GameMath.jitter(12), this.mode, this.owner);
      this.finishStage();
    }

  }

  private void updateProjectileHit() {
    // Bullets are not processed until age 2. Once they are, an empty list ends the stage
    // immediately, so a bolt must already exist by then.
    if (this.age > 1) {
      for (int i = 0; i < this.bullets.size(); ++i) {
        Projectile bolt = (Projectile) this.bullets.get(i);
        bolt.update();
        if (bolt.frame >= bolt.life) {
          this.hitTarget(1, this.target);
          int sequenceSeq = 0;
          // The impact sprite depends on the state: 9, 53 and 163 each add their own extra, and 53
          // and 163 switch the shared sprite 6 to sequence 1.
          if (this.state == 9) {
            Scene.addSprite((short) 3, 0, this.targetX, this.targetY, this.mode, this.owner);
          } else if (this.state == 53) {
            Scene.addSprite((short) 38, 1, this.targetX, this.targetY, this.mode, this.owner);
            sequenceSeq = 1;
          } else if (this.state == 163) {
            this.spawnBullets(5, 5, 10, true);
            Scene.addSprite((short) 42, 0, this.targetX, this.targetY, this.mode, this.owner);
            sequenceSeq = 1;
          }

          Scene.addSprite((short) 6, sequenceSeq, this.targetX, this.targetY, this.mode, this.owner);
          Scene.addSprite((short) 93, 1, this.targetX, this.targetY, this.mode, this.owner);
          this.bullets.remove(bolt);
          --i;
        }
      }

      if (this.bullets.size() == 0) {
        this.finishStage();
      }

    }
  }

  private void updateChainBlast() {
    // Two bolts, at ticks 12 and 22, each 5 lower than the last. The second is marked with speed 1
    // so its hit adds sprite 54.
    if (this.age == 12 || this.age == 22) {
      this.posY += 5;
      Projectile bolt = this.aimBolt(this.targetX - this.posX, this.targetY - this.posY, new Projectile());
      if (this.age == 22) {
        bolt.speed = 1;
      }

      this.bullets.add(bolt);
    }

    if (this.age > 1) {
      for (int i = 0; i < this.bullets.size(); ++i) {
        Projectile bolt = (Projectile) this.bullets.get(i);
        bolt.update();
        if (bolt.frame >= bolt.life) {
          this.hitTarget(1, this.target);
          this.spawnBullets(5, 5, 10, true);
          if (bolt.speed == 1) {
            Scene.addSprite((short) 54, 2, this.targetX, this.targetY, this.mode, this.owner);
          }

          Scene.addSprite((short) 42, 0, this.targetX, this.targetY, this.mode, this.owner);
          Scene.addSprite((short) 6, 1, this.targetX, this.targetY, this.mode, this.owner);
          Scene.addSprite((short) 108, 8, this.targetX, this.targetY, this.mode, this.owner);
          this.bullets.remove(bolt);
          --i;
        }
      }
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateHomingStrike() {
    Projectile bolt;
    if (this.age == 10 && !this.isOpponentDown(2)) {
      bolt = this.aimBolt(this.target.x - this.posX, this.target.y - this.posY, new Projectile());
      this.bullets.add(bolt);
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.frame >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      if (!this.isOpponentDown(2)) {
        Scene.addSprite((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
        Scene.addSprite((short) 93, 1, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
      }

      this.finishStage();
    }

  }

  private void updateBarrage() {
    // The player can be hit only during ticks 2 through 16 and only while the opponent is up;
    // outside that window the player is made invulnerable.
    if (this.age >= 2 && this.age <= 16) {
      if (!this.isOpponentDown(1)) {
        this.player.invulnerable = false;
      }
    } else {
      this.player.invulnerable = true;
    }

    Projectile bolt;
    if (this.age == 14 && !this.isOpponentDown(2)) {
      bolt = this.aimBolt(this.target.x - this.posX, this.target.y - this.posY, new Projectile());
      this.bullets.add(bolt);
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.frame >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      if (!this.isOpponentDown(2)) {
        Scene.addSprite((short) 41, 0, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
        Scene.addSprite((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
      }

      this.finishStage();
    }

  }

  private void updateBarrageEnhanced() {
    if (this.age >= 2 && this.age <= 16) {
      if (!this.isOpponentDown(1)) {
        this.player.invulnerable = false;
      }
    } else {
      this.player.invulnerable = true;
    }

    int num2;
    Projectile bolt;
    // From tick 24 to 34, a random 3 in 4 ticks drop 1 to 3 sprites scattered by up to 25 units
    // around the target.
    if (this.age >= 24 && this.age <= 34 && !this.isOpponentDown(2) && GameMath.nextInt(4) != 0) {
      num2 = GameMath.between(1, 3);

      for (int i = 0; i < num2; ++i) {
        Scene.addSprite((short) 90, 1, GameMath.randomOffset(0, 25) + this.target.x, this.target.y - 10, this.mode, this.owner);
      }
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.frame >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    if ((this.age == 10 || this.age == 16) && !this.isOpponentDown(3)) {
      // Bolts at ticks 10 and 16 aim 60 above the target, with endpoints from the player's
      // mid-height to 70 above the target. Speed 1 marks them.
      bolt = this.aimBoltBetween(this.target.x - this.posX, this.target.y - 60 - this.posY, new Projectile(), this.posX, this.player.y - this.player.height / 2, this.target.x, this.target.y - 70);
      bolt.speed = 1;
      this.bullets.add(bolt);
    }

    if (this.age >= this.endAge && this.bullets.size() == 0) {
      if (!this.isOpponentDown(2)) {
        this.spawnBullets(5, 5, 10, true);
        Scene.addSprite((short) 41, 0, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
        Scene.addSprite((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
        Scene.addSprite((short) 108, 8, this.target.x, this.target.y - this.target.height / 2, this.mode, this.owner);
      }

      this.finishStage();
    }

  }
}
