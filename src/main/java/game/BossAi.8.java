/*
 * Runs one skill animation for a caster. A setup method fills in frames, duration, speed and start
 * or target offsets, and sometimes spawns an opening effect. An update method then runs each tick,
 * keyed on the inherited tick counter. The update methods spawn world effects, move, lock or hide
 * the caster, and put Projectile or Spark objects into the shared particles list, where they are
 * aged and removed once expired. Eight of the fourteen update methods call finish only when tick
 * has reached duration and particles is empty, so anything still in flight keeps the animation
 * open.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

/**
 * Across the methods, direction 0 places horizontal offsets on the negative-x side and any other
 * tested value places them on the positive side; the vertical anchor is usually startY minus half
 * the caster's height.
 */
public final class BossAi extends Sprite {
   /**
    * Set by setupSideShot to 0 when targetX was nudged by +6 and to 1 when it was nudged by -6.
    */
   private int side;
   /**
    * Index into the inherited targets list. updateTargetSweep advances it by one on each
    * qualifying tick, so each entry is visited at most once.
    */
   private int targetCursor;
   /**
    * Multiplier on the horizontal shot speed in updateSpread, applied together with speed and the
    * tenths-of-a-pixel scale.
    */
   private int spreadSpeed;
   /**
    * Caster position recorded by setupLeap before the start point is shifted.
    */
   private int casterStartX;
   private int casterStartY;
   /**
    * Filled by setupTriplePoints with three {x, y} rows.
    */
   private int[][] offsets;
   /**
    * Built by setupWobble; any index not assigned there keeps Java's default of 0.
    */
   private int[] wobble;
   private Actor target;
   /**
    * Holds Spark objects in updateTargetSweep and Projectile objects in the shot methods. Each
    * update method casts every element to one type, so a run must hold only what its own method
    * adds.
    */
   private EntityList particles;
   private int auxValue;

   /**
    * Sets up four frames, records the caster's y as startY and spawns a 1200-long timed effect at
    * the caster's mid-height. It then builds the wobble table and sets a 30-tick duration.
    */
   private void setupWobble() {
      this.mainFrame = new FrameInfo(37, 31, 74);
      this.thirdFrame = new FrameInfo(40, 63, 20);
      this.fourthFrame = new FrameInfo(41, 40, 40);
      // startY must be set before the spawn below, which measures half the caster's height up from
      // it.
      this.startY = this.caster.y;
      World.spawnTimedEffect((short) 30, 0, this.startX, this.startY - this.caster.height / 2, 1200, this.direction, this.layer);
      // vertical bob per tick: rises, holds, then settles back
      int[] table = new int[41];
      table[0] = -1;
      table[1] = -1;
      table[2] = -1;
      table[3] = -1;
      // Indexes 4–7 stay 0. The table reads -1 four times, pauses at 0, climbs 1, 2 and then 3 for
      // fifteen entries, and steps back through 2 and 1 to the zeros at 38–40.
      table[8] = 1;
      table[9] = 1;
      table[10] = 1;
      table[11] = 1;
      table[12] = 2;
      table[13] = 2;
      table[14] = 2;
      table[15] = 2;
      table[16] = 3;
      table[17] = 3;
      table[18] = 3;
      table[19] = 3;
      table[20] = 3;
      table[21] = 3;
      table[22] = 3;
      table[23] = 3;
      table[24] = 3;
      table[25] = 3;
      table[26] = 3;
      table[27] = 3;
      table[28] = 3;
      table[29] = 3;
      table[30] = 3;
      table[31] = 2;
      table[32] = 2;
      table[33] = 2;
      table[34] = 2;
      table[35] = 1;
      table[36] = 1;
      table[37] = 1;
      this.wobble = table;
      this.duration = 30;
   }

   /**
    * Sets up the frames and three fixed offsets, with duration 30 and speed 10. It then anchors
    * startY at the caster and spawns the same 1200-long mid-height effect that setupWobble uses.
    */
   private void setupTriplePoints() {
      this.mainFrame = new FrameInfo(5, 80, 50);
      this.fourthFrame = new FrameInfo(41, 40, 40);
      this.secondFrame = new FrameInfo(43, 84, 110);
      // three x/y offsets relative to the caster
      this.offsets = new int[3][];
      this.offsets[0] = new int[2];
      this.offsets[1] = new int[2];
      this.offsets[2] = new int[2];
      // Negative y values lie above the caster, as they do with startY - height / 2 elsewhere. The
      // first point is 40 left and 35 up, and the second is 20 right and 67 up.
      this.offsets[0][0] = -40;
      this.offsets[0][1] = -35;
      this.offsets[1][0] = 20;
      this.offsets[1][1] = -67;
      this.offsets[2][0] = 47;
      this.offsets[2][1] = -50;
      this.duration = 30;
      this.speed = 10;
      this.startY = this.caster.y;
      World.spawnTimedEffect((short) 30, 0, this.startX, this.startY - this.caster.height / 2, 1200, this.direction, this.layer);
   }

   private void setupThreeFrames() {
      this.mainFrame = new FrameInfo(58, 40, 27);
      this.secondFrame = new FrameInfo(57, 42, 50);
      this.thirdFrame = new FrameInfo(61, 24, 30);
      this.duration = 30;
      this.speed = 12;
   }

   private void setupFourFrames() {
      this.mainFrame = new FrameInfo(64, 50, 45);
      this.secondFrame = new FrameInfo(63, 71, 60);
      this.thirdFrame = new FrameInfo(65, 59, 65);
      this.fourthFrame = new FrameInfo(61, 24, 30);
      this.duration = 30;
      this.speed = 26;
   }

   /**
    * Uses the frames of setupFourFrames except the third. It adds a 100-long timed effect at the
    * unshifted start point and cuts the duration to 20.
    */
   private void setupFourFramesWithEffect() {
      this.mainFrame = new FrameInfo(64, 50, 45);
      this.secondFrame = new FrameInfo(63, 71, 60);
      this.thirdFrame = new FrameInfo(86, 32, 79);
      this.fourthFrame = new FrameInfo(61, 24, 30);
      World.spawnTimedEffect((short) 30, 0, this.startX, this.startY, 100, this.direction, this.layer);
      this.duration = 20;
      this.speed = 26;
   }

   /**
    * frameIndex is 5, or 6 when direction is 2. The opening effect is spawned at the start point
    * before any shift.
    */
   private void setupTwoFrames() {
      this.mainFrame = new FrameInfo(86, 32, 79);
      this.secondFrame = new FrameInfo(87, 35, 35);
      World.spawnTimedEffect((short) 30, 0, this.startX, this.startY, 100, this.direction, this.layer);
      this.frameIndex = 5;
      if (this.direction == 2) {
         this.frameIndex = 6;
      }
      this.duration = 20;
      this.speed = 14;
   }

   private void setupSingleFrame() {
      this.mainFrame = new FrameInfo(212, 33, 24);
      this.duration = 24;
   }

   private void setupStrike() {
      this.mainFrame = new FrameInfo(211, 35, 22);
      this.secondFrame = new FrameInfo(32, 45, 45);
      this.thirdFrame = new FrameInfo(160, 9, 14);
      this.duration = 20;
      this.speed = 16;
   }

   /**
    * Same main frame, duration and speed as setupStrike, with only that frame and a 300-long timed
    * effect at the start point.
    */
   private void setupStrikeWithEffect() {
      this.mainFrame = new FrameInfo(211, 35, 22);
      World.spawnTimedEffect((short) 30, 0, this.startX, this.startY, 300, this.direction, this.layer);
      this.duration = 20;
      this.speed = 16;
   }

   /**
    * Shifts the start 25 px toward the facing side and sets a push of ±48. updateDash copies this
    * push onto the caster on each tick. anchorX keeps the shifted x, and the start is also moved
    * down 7.
    */
   private void setupDash() {
      this.mainFrame = new FrameInfo(20, 10, 10);
      if (this.direction == 0) {
         this.startX -= 25;
         this.pushSpeed = -48;
      } else {
         this.startX += 25;
         this.pushSpeed = 48;
      }
      this.startY += 7;
      this.anchorX = this.startX;
      this.duration = 20;
   }

   /**
    * Same single frame as setupDash, but shifted only 5 px. No push speed is set and no anchor is
    * recorded.
    */
   private void setupShortStep() {
      this.mainFrame = new FrameInfo(20, 10, 10);
      if (this.direction == 0) {
         this.startX -= 5;
      } else {
         this.startX += 5;
      }
      this.startY += 7;
      this.duration = 25;
      this.speed = 14;
   }

   /**
    * Shifts the start 10 px toward the facing side and 5 up. It gives the base class a vertical
    * velocity of -3 and an acceleration of 2 over a duration of only 4.
    */
   private void setupToss() {
      this.mainFrame = new FrameInfo(209, 32, 46);
      if (this.direction == 0) {
         this.startX -= 10;
      } else {
         this.startX += 10;
      }
      this.startY -= 5;
      this.accelY = 2;
      this.velocityY = -3;
      this.duration = 4;
   }

   /**
    * trackMode -1 and the companion's state 1 are set here. updateWarp restores the companion to
    * state 0 when the warp ends. startY and targetY come from the caster and target before aiming.
    */
   private void setupWarp() {
      this.trackMode = -1;
      this.mainFrame = new FrameInfo(208, 50, 57);
      this.secondFrame = new FrameInfo(144, 37, 55);
      this.speed = 14;
      this.startY = this.caster.y;
      this.targetY = this.target.y;
      if (this.caster.companion != null) {
         this.caster.companion.setState((byte) 1);
      }
      // aimProjectile receives null here, whereas the update methods pass a new Projectile to
      // launch.
      this.aimProjectile(this.targetX - this.startX, this.targetY - this.startY, null);
   }

   private void setupSideShot() {
      this.mainFrame = new FrameInfo(207, 14, 14);
      this.speed = 14;
      if (this.direction == 0) {
         this.startX -= 5;
      } else {
         this.startX += 5;
      }
      this.startY -= 20;
      // Picks a side at random and moves targetX 6 px toward or away from it, so repeated shots do
      // not land on one column.
      if (MathUtil.nextInt(2) == 0) {
         this.side = 0;
         this.targetX += 6;
      } else {
         this.side = 1;
         this.targetX -= 6;
      }
      // With a target, the aim point becomes its mid-height: y 200 and height 60 give 170, and the
      // next line adds 14 to reach 184. Without a target, only the +14 is applied to the existing
      // targetY.
      if (!this.isMissing(2)) {
         this.targetY = this.target.y - this.target.height / 2;
      }
      this.targetY += 14;
      this.aimProjectile(this.targetX - this.startX, this.targetY - this.startY, null);
   }

   private void setupAimedShot() {
      this.mainFrame = new FrameInfo(205, 20, 20);
      this.secondFrame = new FrameInfo(206, 20, 20);
      this.speed = 18;
      if (this.direction == 0) {
         this.startX -= 10;
      } else {
         this.startX += 10;
      }
      // dx and dy are taken after the 10 px shift, so the aim vector and the frame chosen from its
      // angle both start at the shifted point.
      int dx = this.targetX - this.startX;
      int dy = this.targetY - this.startY;
      int angle = MathUtil.angle(dx, dy);
      this.aimProjectile(dx, dy, null);
      this.frameIndex = this.frameForAngle(angle);
   }

   private void setupLeap() {
      this.mainFrame = new FrameInfo(165, 27, 50);
      this.secondFrame = new FrameInfo(167, 78, 22);
      this.thirdFrame = new FrameInfo(16, 55, 55);
      this.fourthFrame = new FrameInfo(17, 55, 55);
      this.fifthFrame = new FrameInfo(8, 40, 47);
      this.duration = 30;
      this.speed = 12;
      // For direction 0 with startX 100, anchorX is 85 and startX becomes 85. For direction 2,
      // anchorX is 37 and startX becomes 115. anchorY sits 22 above the caster.
      int shift = -15;
      this.casterStartX = this.caster.x;
      this.casterStartY = this.caster.y;
      this.anchorX = this.startX - 15;
      this.anchorY = this.caster.y - 22;
      if (this.direction == 2) {
         shift = 15;
         this.anchorX = this.startX - 63;
      }
      this.startX += shift;
      this.startY -= 5;
   }

   private void setupBasic() {
      this.duration = 24;
      this.speed = 12;
      this.mainFrame = new FrameInfo(8, 40, 47);
   }

   /**
    * Spawns a targeted effect from the caster toward one entry of targets on every third tick. For
    * skill 37 it also emits short-lived sparks near the start point, and it finishes once the
    * duration has passed and every spark has aged out.
    */
   private void updateTargetSweep() {
      // every third tick, mark the next target in the list
      if (this.target != null && this.tick % 3 == 0 && this.targetCursor < this.targets.size()) {
         TargetRef ref = (TargetRef) this.targets.get(this.targetCursor);
         this.targetCursor++;
         Actor hit;
         if (ref != null && (hit = Actor.find((int) ref.type, ref.id)) != null) {
            int flip = 0;
            // flip is 2 when the hit actor stands to the right of the caster, and 0 otherwise.
            if (this.caster.x < hit.x) {
               flip = 2;
            }
            int offsetX = 12;
            if (this.direction == 0) {
               offsetX = -12;
            }
            int variant = 0;
            if (this.skillId == 37) {
               variant = 2;
            }
            // height / 3 is doubled by the shift, since / binds tighter than <<. A height of 60
            // gives 40, so the effect starts at caster.y - elevation - 30.
            World.spawnTargetedEffect((short) 13, variant, this.caster.x + offsetX, this.caster.y - this.caster.elevation - (this.caster.height / 3 << 1) + 10, hit.type, hit.id, (byte) flip, this.layer);
         }
      }
      // Past the duration, no new sparks are added, but finish waits until the existing ones have
      // been removed below.
      if (this.tick >= this.duration) {
         if (this.particles.size() == 0) {
            this.finish();
         }
      } else if (this.skillId == 37 && this.tick % 2 == 0) {
         Spark spark = new Spark(this.startX + MathUtil.randomSigned(15), this.startY + MathUtil.randomSigned(20));
         this.particles.add(spark);
      }
      // Each spark lives three ticks. i-- keeps the element that shifts into slot i after removal
      // from being skipped.
      for (int i = 0; i < this.particles.size(); i++) {
         Spark spark = (Spark) this.particles.get(i);
         Spark current = spark;
         spark.age++;
         if (current.age >= 3) {
            this.particles.remove(current);
            i--;
         }
      }
   }

   /**
    * On tick 1, spawns a 300-long effect 15 px ahead at mid-height. On tick 8, skills 47 and 48
    * send a targeted effect from 27 px ahead, using variant 0 or 1 respectively.
    */
   private void updateCast() {
      if (this.tick == 1) {
         int offsetX = 15;
         if (this.direction == 0) {
            offsetX = -15;
         }
         World.spawnTimedEffect((short) 30, 0, this.startX + offsetX, this.startY - this.caster.height / 2, 300, this.direction, this.layer);
      }
      if (this.tick == 8 && this.caster != null) {
         int offsetX = 27;
         if (this.direction == 0) {
            offsetX = -27;
         }
         if (this.skillId == 47 || this.skillId == 48) {
            int variant = 0;
            if (this.skillId == 48) {
               variant = 1;
            }
            if (!this.isMissing(2)) {
               World.spawnTargetedEffect((short) 37, variant, this.startX + offsetX, this.startY - this.caster.height / 2, this.target.type, this.target.id, this.direction, this.layer);
            }
         }
      }
      // caster.action is cleared before finish, so the caster is released from the action when the
      // animation ends.
      if (this.tick >= this.duration) {
         this.caster.action = 0;
         this.finish();
      }
   }

   /**
    * While the caster is present, each tick locks it in moveMode 2 with the dash push. At the end
    * it is unlocked, and effects appear 20 px behind the start and 25 px below the target.
    */
   private void updateDash() {
      if (!this.isMissing(1)) {
         this.caster.locked = true;
         this.caster.moveMode = 2;
         this.caster.pushSpeed = this.pushSpeed;
      }
      if (this.tick >= this.duration) {
         if (!this.isMissing(1)) {
            this.caster.locked = false;
            this.caster.moveMode = 0;
         }
         World.spawnEffect((short) 86, 0, this.startX + (this.direction == 0 ? 20 : -20), this.startY, this.direction, this.layer);
         World.spawnEffect((short) 9, 0, this.targetX, this.targetY + 25, this.direction, this.layer);
         this.finish();
      }
   }

   /**
    * offsetY is -3 on tick 0 and 0 on tick 1. On tick 4 the caster jumps to the target. From tick
    * 6 onward offsetY falls by 3 per tick: 0, -3, -6 and so on.
    */
   private void updateWarp() {
      if (this.tick < 2) {
         this.offsetY = -3 + this.tick * 3;
      }
      if (this.tick == 4) {
         int sourceX = this.startX;
         int destX = this.targetX;
         int sourceY = this.startY;
         // The landing y sits half of mainFrame's height below targetY; with the 57-high main
         // frame that is 28.
         int destY = this.targetY + this.mainFrame.height / 2;
         int fromY = sourceY;
         int toX = destX;
         int fromX = sourceX;
         Sprite self = this;
         if (this.caster == World.player) {
            // the local player moves in steps so each position gets sent
            if (Actor.distance(fromX, fromY, toX, destY) <= 30) {
               self.caster.x = toX;
               self.caster.y = destY;
            }
            int span;
            // span is the larger axis distance and steps is span / 20, but at least 1. From
            // (100,200) to (190,230), span is 90 and steps is 4, with step sizes of 22 and 7. The
            // loop ends at (188,228), and the lines after it snap to (190,230) and send that
            // position too.
            if ((span = MathUtil.abs(fromX - toX)) < MathUtil.abs(fromY - destY)) {
               span = MathUtil.abs(fromY - destY);
            }
            int steps;
            if ((steps = span / 20) == 0) {
               steps = 1;
            }
            int stepX = (toX - fromX) / steps;
            int stepY = (destY - fromY) / steps;
            for (int i = 0; i < steps; i++) {
               self.caster.x += stepX;
               self.caster.y += stepY;
               PositionSync.getInstance().sendPosition((short) self.caster.x, (short) self.caster.y);
            }
            self.caster.x = toX;
            self.caster.y = destY;
            PositionSync.getInstance().sendPosition((short) self.caster.x, (short) self.caster.y);
         } else {
            self.caster.x = toX;
            self.caster.y = destY;
         }
         // startX and startY move to the target, so the end-of-warp effects appear at the arrival
         // point.
         this.offsetY = 0;
         this.startX = this.targetX;
         this.startY = this.targetY;
      }
      if (this.tick > 5) {
         this.offsetY = 3 - (this.tick - 5) * 3;
      }
      if (this.tick >= this.duration) {
         // The lock is released, and the companion is returned to state 0, undoing the state 1 set
         // in setupWarp.
         if (!this.isMissing(1)) {
            this.caster.locked = false;
            if (this.caster.companion != null) {
               this.caster.companion.setState((byte) 0);
            }
         }
         if (!this.isMissing(2)) {
            World.spawnEffect((short) 9, 0, this.target.x, this.target.y + 25, this.direction, this.layer);
         }
         World.spawnEffect((short) 86, 0, this.startX + (this.direction == 0 ? -10 : 10), this.startY - 25, this.direction, this.layer);
         this.finish();
      }
   }

   /**
    * Fires at ticks 10, 13 and 15, three shots in total, each re-aimed at the target's mid-height
    * with random vertical jitter. Each expired shot leaves an effect where it stopped.
    */
   private void updateTripleShot() {
      for (int i = 0; i < this.particles.size(); i++) {
         Projectile shot;
         (shot = (Projectile) this.particles.get(i)).update();
         // Existing shots advance before new ones are fired, so a shot launched this tick is not
         // moved until the next one.
         if (shot.ticks >= shot.lifetime) {
            this.particles.remove(shot);
            World.spawnEffect((short) 1, 0, shot.x, shot.y, this.direction, this.layer);
            i--;
         }
      }
      if (this.tick == 10 || this.tick == 13 || this.tick == 15) {
         if (!this.isMissing(2)) {
            this.targetX = this.target.x;
            this.targetY = this.target.y - this.target.height / 2 + MathUtil.randomSigned(8);
         }
         this.beginAttack();
         if (!this.isMissing(1)) {
            this.caster.facing = this.direction;
         }
         int dx = this.targetX - this.startX;
         int dy = this.targetY - this.startY;
         int angle = MathUtil.angle(dx, dy);
         Projectile shot;
         (shot = this.aimProjectile(dx, dy, new Projectile())).frame = this.frameForAngle(angle);
         this.particles.add(shot);
         World.spawnEffect((short) 3, 0, this.startX, this.startY, this.direction, this.layer);
         World.spawnEffect((short) 93, 2, this.startX, this.startY, this.direction, this.layer);
      }
      if (this.tick >= this.duration && this.particles.size() == 0) {
         this.finish();
      }
   }

   private void updateVolley() {
      for (int i = 0; i < this.particles.size(); i++) {
         Projectile shot;
         (shot = (Projectile) this.particles.get(i)).update();
         if (shot.ticks >= shot.lifetime) {
            World.spawnEffect((short) 81, 0, shot.x, shot.y, this.direction, this.layer);
            World.spawnEffect((short) 1, 0, shot.x, shot.y, this.direction, this.layer);
            this.particles.remove(shot);
            i--;
         }
      }
      // Fires on ticks 4, 9, 14 and 19, with two shots on 9 and 19, six in all.
      if (this.tick == 4 || this.tick == 9 || this.tick == 14 || this.tick == 19) {
         // With both caster and target present, the muzzle is reset 22 px ahead and 6 above
         // mid-height on each firing tick. This undoes the 10 px raise that the second shot
         // applies.
         if (!this.isMissing(3)) {
            this.targetX = this.target.x;
            this.targetY = this.target.y - this.target.height / 2 + MathUtil.randomSigned(8);
            this.startY = this.caster.y - this.caster.height / 2 - 6;
            if (this.direction == 0) {
               this.startX = this.caster.x - 22;
            } else {
               this.startX = this.caster.x + 22;
            }
         }
         World.spawnEffect((short) 3, 0, this.startX, this.startY, this.direction, this.layer);
         this.beginAttack();
         if (!this.isMissing(1)) {
            this.caster.facing = this.direction;
         }
         int shots = 1;
         if (this.tick == 9 || this.tick == 19) {
            shots = 2;
         }
         for (int n = 0; n < shots; n++) {
            // The second shot of a pair starts 10 px higher. Its dx and dy are recomputed, so it
            // angles slightly differently.
            if (n == 1) {
               this.startY -= 10;
            }
            int dx = this.targetX - this.startX;
            int dy = this.targetY - this.startY;
            int angle = MathUtil.angle(dx, dy);
            Projectile shot;
            (shot = this.aimProjectile(dx, dy, new Projectile())).frame = this.frameForAngle(angle);
            this.particles.add(shot);
         }
      }
      if (this.tick >= this.duration && this.particles.size() == 0) {
         this.finish();
      }
   }

   private void updateSpread() {
      if (this.tick == 10 && !this.isMissing(2)) {
         World.spawnEffect((short) 108, 1, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
      }
      for (int i = 0; i < this.particles.size(); i++) {
         Projectile shot;
         (shot = (Projectile) this.particles.get(i)).update();
         if (shot.ticks >= shot.lifetime) {
            this.particles.remove(shot);
            i--;
         }
      }
      // Fires bursts on ticks 6, 9, 12, 15 and 18, five in all, and each burst shakes the screen.
      if (this.tick > 4 && this.tick % 3 == 0 && this.tick <= 19) {
         World.spawnEffect((short) 3, 0, this.startX, this.startY, this.direction, this.layer);
         int count = MathUtil.randomRange(6, 9);
         // fan of shots, positions and speeds in tenths of a pixel
         for (int i = 0; i < count; i++) {
            Projectile shot;
            (shot = new Projectile()).fixedX = this.startX * 10;
            shot.fixedY = this.startY * 10;
            // With speed 12 and spreadSpeed 1, the base is 120 tenths, which is 12 px per step,
            // before the random jitter.
            shot.speedX = this.speed * 10 * this.spreadSpeed + MathUtil.randomSigned(7);
            // The vertical speeds fan out symmetrically in steps of 13. For 7 shots, -(91)/2
            // truncates to -45, giving -45, -32, -19, -6, 7, 20 and 33.
            shot.speedY = -(count * 13) / 2 + i * 13;
            shot.frame = 0;
            shot.lifetime = 16;
            shot.direction = this.direction;
            this.particles.add(shot);
         }
         this.shake(5, 5, 10, true);
      }
      if (this.tick >= this.duration && this.particles.size() == 0) {
         this.finish();
      }
   }

   /**
    * Spawns an effect at the start on tick 3, then impact effects around the target two ticks
    * before the end and again at the end. With duration 20, those land on ticks 18 and 20.
    */
   private void updateImpact() {
      if (this.tick == 3) {
         World.spawnEffect((short) 3, 0, this.startX, this.startY, this.direction, this.layer);
      }
      if (this.tick == this.duration - 2) {
         World.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         World.spawnEffect((short) 93, 1, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
      }
      if (this.tick >= this.duration) {
         World.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         World.spawnEffect((short) 93, 1, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         this.finish();
      }
   }

   /**
    * Every skill gets the hit and flash effects at the end. Skill 64 adds an extra effect, and
    * skill 66 alone deals damage here and adds its own effect.
    */
   private void updateElementHit() {
      if (this.tick == 1) {
         World.spawnEffect((short) 5, 0, this.startX, this.startY, this.direction, this.layer);
      }
      if (this.tick >= this.duration) {
         World.spawnEffect((short) 1, 0, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         if (this.skillId == 64) {
            World.spawnEffect((short) 12, 1, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         } else if (this.skillId == 66) {
            this.dealDamage(1, this.target);
            World.spawnEffect((short) 4, 2, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         }
         World.spawnEffect((short) 93, 2, this.targetX + MathUtil.randomSigned(12), this.targetY + MathUtil.randomSigned(12), this.direction, this.layer);
         this.finish();
      }
   }

   /**
    * Does nothing until tick 2. Each expired shot deals damage and spawns effects chosen by skill
    * id: skills 53 and 163 switch the final hit effect to variant 1, and 163 also shakes the
    * screen.
    */
   private void updateProjectileHit() {
      if (this.tick > 1) {
         for (int i = 0; i < this.particles.size(); i++) {
            Projectile shot;
            (shot = (Projectile) this.particles.get(i)).update();
            if (shot.ticks >= shot.lifetime) {
               this.dealDamage(1, this.target);
               int variant = 0;
               if (this.skillId == 9) {
                  World.spawnEffect((short) 3, 0, this.targetX, this.targetY, this.direction, this.layer);
               } else if (this.skillId == 53) {
                  World.spawnEffect((short) 38, 1, this.targetX, this.targetY, this.direction, this.layer);
                  variant = 1;
               } else if (this.skillId == 163) {
                  this.shake(5, 5, 10, true);
                  World.spawnEffect((short) 42, 0, this.targetX, this.targetY, this.direction, this.layer);
                  variant = 1;
               }
               World.spawnEffect((short) 6, variant, this.targetX, this.targetY, this.direction, this.layer);
               World.spawnEffect((short) 93, 1, this.targetX, this.targetY, this.direction, this.layer);
               this.particles.remove(shot);
               i--;
            }
         }
         // No duration check is made here: the method finishes on the first tick after 1 when the
         // list is empty.
         if (this.particles.size() == 0) {
            this.finish();
         }
         return;
      }
   }

   private void updateDoubleBlast() {
      // Fires on ticks 12 and 22, lowering startY by 5 each time, 10 in total. The second shot
      // gets frame 1.
      if (this.tick == 12 || this.tick == 22) {
         this.startY += 5;
         Projectile shot = this.aimProjectile(this.targetX - this.startX, this.targetY - this.startY, new Projectile());
         if (this.tick == 22) {
            shot.frame = 1;
         }
         this.particles.add(shot);
      }
      if (this.tick > 1) {
         for (int i = 0; i < this.particles.size(); i++) {
            Projectile shot;
            (shot = (Projectile) this.particles.get(i)).update();
            if (shot.ticks >= shot.lifetime) {
               this.dealDamage(1, this.target);
               this.shake(5, 5, 10, true);
               // frame 1 marks the second shot, which adds an extra effect on impact. Both impacts
               // deal damage and shake the screen.
               if (shot.frame == 1) {
                  World.spawnEffect((short) 54, 2, this.targetX, this.targetY, this.direction, this.layer);
               }
               World.spawnEffect((short) 42, 0, this.targetX, this.targetY, this.direction, this.layer);
               World.spawnEffect((short) 6, 1, this.targetX, this.targetY, this.direction, this.layer);
               World.spawnEffect((short) 108, 8, this.targetX, this.targetY, this.direction, this.layer);
               this.particles.remove(shot);
               i--;
            }
         }
      }
      if (this.tick >= this.duration && this.particles.size() == 0) {
         this.finish();
      }
   }

   /**
    * One shot is launched on tick 10 toward the target's y without the half-height lift. The
    * closing effects are placed at the target's mid-height.
    */
   private void updateHomingShot() {
      if (this.tick == 10 && !this.isMissing(2)) {
         Projectile shot = this.aimProjectile(this.target.x - this.startX, this.target.y - this.startY, new Projectile());
         this.particles.add(shot);
      }
      for (int i = 0; i < this.particles.size(); i++) {
         Projectile shot;
         (shot = (Projectile) this.particles.get(i)).update();
         if (shot.ticks >= shot.lifetime) {
            this.particles.remove(shot);
            i--;
         }
      }
      if (this.tick >= this.duration && this.particles.size() == 0) {
         if (!this.isMissing(2)) {
            World.spawnEffect((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
            World.spawnEffect((short) 93, 1, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
         }
         this.finish();
      }
   }

   private void updateVanishShot() {
      // the caster is hidden while the shot is being prepared
      if (this.tick >= 2 && this.tick <= 16) {
         if (!this.isMissing(1)) {
            this.caster.visible = false;
         }
      } else {
         this.caster.visible = true;
      }
      // The shot fires on tick 14, while the caster is still hidden.
      if (this.tick == 14 && !this.isMissing(2)) {
         Projectile shot = this.aimProjectile(this.target.x - this.startX, this.target.y - this.startY, new Projectile());
         this.particles.add(shot);
      }
      for (int i = 0; i < this.particles.size(); i++) {
         Projectile shot;
         (shot = (Projectile) this.particles.get(i)).update();
         if (shot.ticks >= shot.lifetime) {
            this.particles.remove(shot);
            i--;
         }
      }
      if (this.tick >= this.duration && this.particles.size() == 0) {
         if (!this.isMissing(2)) {
            World.spawnEffect((short) 41, 0, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
            World.spawnEffect((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
         }
         this.finish();
      }
   }

   private void updateRainShot() {
      // Uses the same hiding window as updateVanishShot. From tick 24 to 34, a tick has a 3-in-4
      // chance of dropping one to three effects up to 25 px right of the target and 10 above its
      // y.
      if (this.tick >= 2 && this.tick <= 16) {
         if (!this.isMissing(1)) {
            this.caster.visible = false;
         }
      } else {
         this.caster.visible = true;
      }
      if (this.tick >= 24 && this.tick <= 34 && !this.isMissing(2) && MathUtil.nextInt(4) != 0) {
         int count = MathUtil.randomRange(1, 3);
         for (int i = 0; i < count; i++) {
            World.spawnEffect((short) 90, 1, MathUtil.randomBetween(0, 25) + this.target.x, this.target.y - 10, this.direction, this.layer);
         }
      }
      for (int i = 0; i < this.particles.size(); i++) {
         Projectile shot;
         (shot = (Projectile) this.particles.get(i)).update();
         if (shot.ticks >= shot.lifetime) {
            this.particles.remove(shot);
            i--;
         }
      }
      // Two shots, on ticks 10 and 16, travel from the caster's mid-height to a point 70 above the
      // target; the direction vector aims 60 above it. Both use frame 1.
      if ((this.tick == 10 || this.tick == 16) && !this.isMissing(3)) {
         Projectile shot;
         (shot = this.aimProjectileBetween(this.target.x - this.startX, this.target.y - 60 - this.startY, new Projectile(), this.startX, this.caster.y - this.caster.height / 2, this.target.x, this.target.y - 70)).frame = 1;
         this.particles.add(shot);
      }
      // The shake and the three closing effects need a target, but finish runs either way.
      if (this.tick >= this.duration && this.particles.size() == 0) {
         if (!this.isMissing(2)) {
            this.shake(5, 5, 10, true);
            World.spawnEffect((short) 41, 0, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
            World.spawnEffect((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
            World.spawnEffect((short) 108, 8, this.target.x, this.target.y - this.target.height / 2, this.direction, this.layer);
         }
         this.finish();
      }
   }
}
