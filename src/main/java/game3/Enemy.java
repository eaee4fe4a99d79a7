/*
 * Runs short-lived visual effects and moving bolts, one Enemy object per effect, with the numeric
 * type selecting the behaviour. A constructor stores position, side, owner and, depending on the
 * overload, a destination, a resolved target actor or a duration, then calls initByType to set
 * animations, life, tickDiv and any starting child particles. update increments tick and advances
 * motion, child particles and chained effects started through World.addSprite, while paint and
 * renderAt draw from the same fields. The particles and debris lists carry per-type Bullet,
 * Projectile or Beam children, and kill marks the effect finished by setting tick to -1.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;

public final class Enemy extends Sprite {
   /**
    * Sub-style passed by the creator. Most types use it to choose animations. Type 17 uses it as
    * its life, types 16, 72 and 79 use it as the frame, and 63, 66 and 112 use it to pick a frame
    * row. Case 11 overwrites it with an animation id.
    */
   private byte variant = 0;
   /**
    * Children owned by this effect; their class depends on type. Types 7 and 96 hold Projectile,
    * types 30 and 85 hold Beam, and the rest hold Bullet. update and paint cast each element to
    * the class their type expects.
    */
   private EntityList particles = new EntityList();
   /**
    * Used only by type 54 variant 1. Ring puffs that sit on tile 0 or 2 are also added here, so
    * the same Bullet is in both lists and both aging loops increment its age each tick. Puffs
    * leave this list once their age reaches 8.
    */
   private EntityList debris = new EntityList();
   /**
    * Random phase for types 13 and 20, set in initByType. Types 13 and 23 add it to their frame
    * index; type 20 passes it to draw in place of side.
    */
   private int animOffset = 0;
   /**
    * Set only by the constructor that resolves an actor by id and group, so it stays null with the
    * other constructors. Several types (24, 49, 69, 70, 83 and 97, among others) dereference it
    * without a null check, so they must be created through that constructor.
    */
   private Actor target;
   /**
    * Cleared only by hit() on type 22. While it is true the type-22 bolt flies and leaves a trail.
    * After it is cleared, the bolt waits for its trail to age out, then kills itself and starts
    * type 91.
    */
   private boolean running = true;
   /**
    * Explicit frame order indexed by tick, used by types 26, 88, 91, 92 and 103. paint checks tick
    * against its length before indexing, and several of these types derive life from that length.
    */
   private int[] frameSeq;
   /**
    * Game.time captured by the two duration-taking constructors. It shadows super.startTime, which
    * types 69 and 83 compare against endTime instead.
    */
   private long startTime;
   /**
    * Amount of Game.time after startTime during which types 30 and 85 keep respawning shards and
    * type 96 keeps its bolt attached.
    */
   private int duration;
   /**
    * One row of three colours per palette, selected through paletteIndex. Column 2 is the colour
    * used whenever spawnShards does not make a random pick.
    */
   public static int[][] palette;
   /**
    * Four colours rebuilt on each spawnShards call. Each beam and its opposite are added one after
    * the other, so paint uses index i / 2 to give both beams of a pair the same colour.
    */
   private int[] shardColors;
   /**
    * Row of palette, copied from variant by types 30 and 85. The variant must therefore be 0, 1 or
    * 2 to stay inside the three rows.
    */
   private int paletteIndex = 0;
   /**
    * Shard length bounds are stored so that the respawn in update and in updateWave reuses the
    * values chosen in initByType.
    */
   private int burstMin;
   private int burstMax;

   static {
      Static.regClass(37);
      // Filling palette at class load means the rows exist before any type 30 or 85 effect reaches
      // spawnShards.
      cinitclone();
   }

   /**
    * Public, so calling it again replaces palette with three new row arrays.
    */
   public static void cinitclone() {
      palette = new int[][] { { -466912, -479160, -1 }, { -9732096, -4133256, -1 }, { -14369793, -4790017, -1 } };
   }

   /**
    * Effect with a lifetime measured in Game.time: startTime and duration are recorded before
    * initByType. initByType runs last because its branches read position, side, owner and variant.
    */
   public Enemy(short type, byte variant, int x, int y, int duration, byte dir, Actor owner) {
      this.tick = 0;
      this.type = type;
      this.variant = variant;
      this.x = x;
      this.y = y;
      this.side = dir;
      this.duration = duration;
      this.startTime = Game.time;
      this.owner = owner;
      this.tickDiv = 1;
      this.initByType();
   }

   /**
    * Same as the timed constructor but without a duration, so startTime and duration keep their
    * Java default of 0.
    */
   public Enemy(short type, byte variant, int x, int y, byte dir, Actor owner) {
      this.tick = 0;
      this.type = type;
      this.variant = variant;
      this.x = x;
      this.y = y;
      this.side = dir;
      this.owner = owner;
      this.tickDiv = 1;
      this.initByType();
   }

   /**
    * Stores a destination in targetX and targetY. initByType measures dx and dy from it for the
    * aimBolt types (13, 23, 27, 49, 75 and 78), and types 62, 73 and 74 take their length from it.
    */
   public Enemy(short type, byte variant, int x, int y, int destX, int destY, byte dir, Actor owner) {
      this.tick = 0;
      this.type = type;
      this.variant = variant;
      this.x = x;
      this.y = y;
      this.targetX = destX;
      this.targetY = destY;
      this.side = dir;
      this.owner = owner;
      this.tickDiv = 1;
      this.initByType();
   }

   /**
    * If no actor matches the id and group, the effect is killed at once and initByType never runs.
    * Because of this, branches that dereference target can rely on it when this constructor is
    * used. The target's position becomes the initial destination before initTarget and initByType
    * run.
    */
   public Enemy(short type, byte variant, int x, int y, short targetId, byte targetGroup, byte dir, Actor owner, int duration) {
      this.tick = 0;
      this.type = type;
      this.variant = variant;
      this.x = x;
      this.y = y;
      this.side = dir;
      this.owner = owner;
      this.target = Actor.find((int)targetId, targetGroup);
      if(this.target == null) {
         this.kill();
      } else {
         this.duration = duration;
         this.startTime = Game.time;
         this.targetX = this.target.x;
         this.targetY = this.target.y;
         this.initTarget();
         this.tickDiv = 1;
         this.initByType();
      }
   }

   /**
    * Sets animations, life (the tick at which update ends the effect), tickDiv (ticks per
    * animation frame) and any starting children for this.type. dx and dy start as the offset to
    * the destination; branches that first move the destination onto the target recompute them.
    */
   private void initByType() {
      int dx = this.targetX - this.x;
      int dy = this.targetY - this.y;
      switch(this.type) {
      case 0:
         // With tickDiv 2, paint shows frame tick / 2, so a life of 6 plays frames 0, 0, 1, 1, 2,
         // 2.
         this.tickDiv = 2;
         this.life = 6;
         this.anim = new Animation(3, 30, 50);
         return;
      case 1:
         this.tickDiv = 1;
         this.life = 4;
         this.anim = new Animation(6, 38, 38);
         return;
      // In paint, anim appears only for ticks 0 to 3, at half speed and 5 px higher. anim2
      // advances one frame per tick until the life of 5 ends the effect.
      case 2:
         this.anim = new Animation(195, 40, 27);
         this.anim2 = new Animation(32, 45, 45);
         this.life = 5;
         return;
      case 3:
         this.anim = new Animation(18, 20, 21);
         this.tickDiv = 1;
         this.life = 4;
         return;
      case 4:
         this.anim = new Animation(19, 50, 54);
         // Variant 1 or higher switches the art and starts a type 47 puff effect with variant - 1.
         // Variant 1 therefore gives the two-puff form and variant 2 the four-puff form.
         if(this.variant > 0) {
            this.anim = new Animation(107, 50, 54);
            World.addSprite((short)47, (byte)(this.variant - 1), this.x, this.y, this.side, this.owner);
         }

         this.tickDiv = 1;
         this.life = 5;
         return;
      case 5:
         this.anim = new Animation(21, 20, 21);
         this.tickDiv = 1;
         this.life = 4;
         return;
      // Falling debris. randomizeVelocity supplies a velocity in hundredths, and update adds 100
      // to vy every tick, which is one pixel per tick of downward acceleration. For variant 1,
      // paint overlays anim2 with a random frame.
      case 6:
         this.anim = new Animation(23, 24, 24);
         if(this.variant == 1) {
            this.anim2 = new Animation(27, 24, 24);
         }

         this.tickDiv = 1;
         this.life = MathUtil.range(12, 20);
         // position is kept in hundredths while falling
         this.x *= 100;
         this.y *= 100;
         this.randomizeVelocity();
         return;
      // Owner-bound launcher: x moves 20 px toward the facing side, and y is then taken from the
      // owner's mid-height. update fires one Projectile at each of ticks 10, 13, 16 and 19.
      case 7:
         this.player = this.owner;
         this.anim = new Animation(12, 15, 15);
         this.speed = 24;
         this.life = 20;
         this.y -= 6;
         if(this.side == 0) {
            this.x -= 20;
         } else {
            this.x += 20;
         }

         this.y = this.player.y - this.player.height / 2;
         return;
      case 8:
         this.anim = new Animation(30, 38, 38);
         this.tickDiv = 2;
         this.life = 6;
         return;
      case 9:
         this.anim = new Animation(34, 62, 64);
         this.tickDiv = 2;
         this.life = 6;
         return;
      case 10:
         this.anim = new Animation(14 + MathUtil.nextInt(4), 55, 55);
         this.tickDiv = 2;
         this.life = 6;
         return;
      case 11:
         // nextInt(2) makes this animation id 14 or 16. update adds a second flash at tick 2 with
         // variant + 1, which is 15 or 17. The effect ends only when tick has reached life and
         // both flashes have aged out.
         this.variant = (byte)(14 + (MathUtil.nextInt(2) << 1));
         Bullet flash;
         (flash = new Bullet()).x = this.x;
         flash.y = this.y;
         flash.life = 6;
         flash.anim = new Animation(this.variant, 55, 55);
         this.particles.add(flash);
         this.tickDiv = 2;
         this.life = 6;
         World.addSprite((short)93, 0, this.x, this.y, this.side, this.owner);
         return;
      case 12:
         this.anim = new Animation(36, 28, 28);
         if(this.variant == 1) {
            this.anim = new Animation(106, 28, 28);
            World.addSprite((short)36, 0, this.x, this.y, this.side, this.owner);
         }

         this.tickDiv = 2;
         this.life = 6;
         return;
      case 13:
         // When a target exists, the destination moves to the target's mid-height before dx and dy
         // are taken. Variants 1 and 2 add a trail drawn with anim2, and variant 2 also overlays
         // anim3. This branch assigns no life.
         if(this.target != null) {
            this.targetX = this.target.x;
            this.targetY = this.target.y - this.target.height / 2;
         }

         dx = this.targetX - this.x;
         dy = this.targetY - this.y;
         this.anim = new Animation(44, 25, 15);
         if(this.variant == 1 || this.variant == 2) {
            this.anim2 = new Animation(69, 14, 48);
            if(this.variant == 2) {
               this.anim3 = new Animation(27, 24, 32);
            }
         }

         this.tickDiv = 1;
         this.speed = 12;
         this.aimBolt(dx, dy, null);
         // Random start frame, so several bolts fired together do not animate in step.
         this.animOffset = MathUtil.nextInt(this.anim.frameCount);
         return;
      case 14:
         this.anim = new Animation(42, 53, 48);
         this.vy = 4;
         this.life = 4;
         this.tickDiv = 2;
         return;
      case 15:
         this.player = this.owner;
         this.life = 15;
         return;
      case 16:
         // Slides 4 px per tick to the left, or to the right when side is 2. paint shows the fixed
         // frame given by variant.
         this.life = 3;
         this.anim = new Animation(45, 80, 25);
         this.tickDiv = 2;
         this.vx = -4;
         if(this.side == 2) {
            this.vx = 4;
            return;
         }
         break;
      case 17:
         this.anim = new Animation(39, 53, 28);
         // The creator sets the lifetime through variant. Type 88, for example, starts type 17
         // with a variant from MathUtil.range(20, 30).
         this.life = this.variant;
         this.lockId = -1;
         return;
      case 18:
         this.anim = new Animation(33, 62, 42);
         this.life = 10;
         this.tickDiv = 2;
         this.vy = -2;
         return;
      case 19:
         if(this.variant == 0) {
            this.anim = new Animation(14, 55, 55);
            this.anim2 = new Animation(15, 55, 55);
         } else if(this.variant == 1) {
            this.anim = new Animation(16, 55, 55);
            this.anim2 = new Animation(17, 55, 55);
         }

         this.life = 8;
         this.tickDiv = 2;
         return;
      case 20:
         this.anim = new Animation(49, 70, 70);
         this.tickDiv = 2;
         this.life = 6;
         // Used as the side argument in paint, so each copy may be drawn with a different
         // orientation value.
         this.animOffset = MathUtil.nextInt(8);
         return;
      case 21:
         // Nothing is built after game over. The break leaves the switch with the effect already
         // killed.
         if(Game.gameOver) {
            this.kill();
            break;
         }

         this.tickDiv = 2;
         this.anim = new Animation(48, 12, 11);
         this.anim2 = new Animation(30, 38, 38);
         this.life = MathUtil.range(12, 16);
         int sparkCount = MathUtil.range(3, 7);

         for(int i = 0; i < sparkCount; ++i) {
            Bullet spark;
            (spark = new Bullet()).x = this.x + MathUtil.signed(5);
            spark.y = this.y + MathUtil.signed(7);
            spark.frame = MathUtil.nextInt(this.anim.frameCount);
            spark.kind = MathUtil.nextInt(2);
            spark.vy = -MathUtil.range(6, 9);
            spark.vx = MathUtil.range(1, 4);
            // Sparks alternate direction by index. With sparkCount 5, indices 0, 2 and 4 get
            // negative vx and indices 1 and 3 keep positive vx.
            if(i % 2 == 0) {
               spark.vx = -spark.vx;
            }

            this.particles.add(spark);
         }

         return;
      case 22:
         // Variants other than 0 and 1 leave anim unset. The throw goes sideways (negative vx when
         // side is 0) and upward, then update stops it at tick 5 and starts tracking at tick 10.
         switch(this.variant) {
         case 0:
            this.anim = new Animation(51, 9, 9);
            this.anim2 = new Animation(52, 5, 5);
            break;
         case 1:
            this.anim = new Animation(53, 9, 9);
            this.anim2 = new Animation(54, 5, 5);
            break;
         default:
            break;
         }

         this.vx = MathUtil.range(2, 7);
         if(this.side == 0) {
            this.vx = -this.vx;
         }

         this.vy = -MathUtil.range(6, 10);
         this.life = 30;
         return;
      case 23:
         this.speed = 14;
         this.anim3 = new Animation(50, 48, 48);
         this.tickDiv = 2;
         this.anim = new Animation(0, 14, 14);
         this.anim2 = new Animation(52, 5, 5);
         // The anchor keeps the spawn point so that paint can draw the anim3 muzzle there during
         // the first 6 ticks while the bolt moves away.
         this.anchorX = this.x;
         this.anchorY = this.y;
         this.aimBolt(dx, dy, null);
         return;
      case 24:
         // Needs a target, since it is read without a check. Variant 0 sits at the target's
         // mid-height and variant 1 sits 8 px above its top; update keeps following it.
         this.x = this.target.x;
         if(this.variant == 0) {
            this.anim = new Animation(55, 32, 30);
            this.life = 6;
            this.tickDiv = 1;
            this.y = this.target.y - this.target.height / 2;
            break;
         }

         if(this.variant == 1) {
            this.anim = new Animation(56, 28, 15);
            this.life = 8;
            this.tickDiv = 2;
            this.y = this.target.y - this.target.height - 8;
         }

         return;
      case 25:
         this.anim = new Animation(68, 28, 44);
         if(this.variant == 1 || this.variant == 2 || this.variant == 3) {
            this.anim2 = new Animation(69, 14, 48);
            if(this.variant == 2 || this.variant == 3) {
               this.anim3 = new Animation(27, 24, 32);
            }
         }

         // Secondary flash point 5 px to the left, or 5 px to the right when side is 0. paint
         // draws anim2 there during the first 4 ticks for variants 1 to 3.
         this.anchorX = this.x - 5;
         if(this.side == 0) {
            this.anchorX = this.x + 5;
         }

         this.tickDiv = 2;
         this.life = 6;
         if(this.variant == 3) {
            this.life = 4;
            return;
         }
         break;
      case 26:
         this.anim = new Animation(70, 52, 60);
         this.tickDiv = 1;
         this.life = 6;
         // Unset entries stay 0, so the sequence is {0, 1, 2, 0, 3}, and variant 1 uses {0, 2, 0}
         // with life 4. In both cases life is one more than the length, which leaves one final
         // tick where paint draws only the mirrored copy trailing one frame behind.
         int[] seq = new int[5];
         seq[1] = 1;
         seq[2] = 2;
         seq[4] = 3;
         this.frameSeq = seq;
         if(this.variant == 1) {
            this.life = 4;
            int[] shortSeq = new int[3];
            shortSeq[1] = 2;
            this.frameSeq = shortSeq;
            return;
         }
         break;
      case 27:
         // Aims at the target's feet rather than its mid-height, unlike type 13. Variant 2 leaves
         // paired trail puffs drawn with anim2.
         if(this.target != null) {
            this.targetX = this.target.x;
            this.targetY = this.target.y;
         }

         dx = this.targetX - this.x;
         dy = this.targetY - this.y;
         this.anim = new Animation(72, 32, 60);
         this.anim2 = new Animation(27, 24, 32);
         this.tickDiv = 2;
         this.speed = 12;
         this.aimBolt(dx, dy, null);
         return;
      case 28:
         this.tickDiv = 1;
         this.anim = new Animation(9, 63, 21);
         this.life = 24;
         this.vy = -3;
         if(this.player != null) {
            this.x = this.player.x;
            this.y = this.player.y - this.player.height / 2;
         }

         // Starts a type 50 effect immediately; update adds more at ticks 3, 9 and 15 while the
         // effect rises 3 px per tick.
         World.addSprite((short)50, 0, this.x, this.y, this.side, this.owner);
         return;
      case 29:
         this.anchorX = this.x;
         this.anchorY = this.y;
         this.life = 20;
         this.anim = new Animation(74, 60, 74);
         this.anim2 = new Animation(75, 82, 25);
         this.anim3 = new Animation(18, 20, 21);
         return;
      case 30:
         // Shard spray. The anchor is scaled by 1000 to match the thousandth-scaled sin and cos
         // used in spawnShards. update respawns a fresh set each time its 4 to 6 tick life runs
         // out, until duration has passed.
         this.paletteIndex = this.variant;
         // shard anchor is kept in thousandths
         this.anchorX = this.x * 1000;
         this.anchorY = this.y * 1000;
         this.life = MathUtil.range(4, 6);
         this.speed = 5;
         this.burstMin = 10;
         this.burstMax = 20;
         this.spawnShards(this.speed, this.burstMin, this.burstMax, 0);
         return;
      case 31:
         // Ten rising bubbles (kind 0) surround the spawn point. update adds the column particle
         // (kind 1) at tick 6 and sends the effect upward from tick 8.
         this.life = 15;
         this.anim = new Animation(66, 15, 55, 1);
         this.anim2 = new Animation(67, 3, 25, 1);

         for(int i = 0; i < 10; ++i) {
            Bullet bubble;
            (bubble = new Bullet(this.x + MathUtil.signed(20), this.y - MathUtil.nextInt(30) + 10)).vy = -2 - MathUtil.nextInt(4);
            bubble.kind = 0;
            bubble.frame = MathUtil.nextInt(this.anim2.frameCount);
            bubble.life = MathUtil.range(12, 20);
            this.particles.add(bubble);
         }

         return;
      case 32:
         this.life = 15;
         this.anim = new Animation(66, 15, 55, 1);
         this.anim2 = new Animation(67, 3, 25, 1);
         // Starts 150 px above the spawn point, falling 30 px per tick together with a column
         // particle that copies the effect's vy. update moves it on ticks 1 to 4 (120 px), zeroes
         // vy at tick 5, and afterwards snaps it to the target.
         this.y -= 150;
         this.vy = 30;
         Bullet column;
         (column = new Bullet(this.x, this.y)).vy = this.vy;
         column.kind = 1;
         column.frame = 0;
         column.life = 10;
         this.particles.add(column);
         return;
      case 33:
         // update starts a type 25 flash every 5 ticks. With life 8 only tick 5 qualifies, so
         // exactly one is started.
         this.life = 8;
         this.player = this.owner;
         return;
      case 34:
         this.anim = new Animation(104, 30, 30);
         this.tickDiv = 2;
         this.life = 6;
         return;
      case 35:
         this.anim = new Animation(89, 28, 44);
         this.tickDiv = 2;
         this.life = 6;
         return;
      case 36:
         this.anim = new Animation(78, 22, 28);
         // Drifts up 3 px per tick with a small random sideways speed, and is killed on the first
         // update after tick passes life.
         this.vx = MathUtil.signed(2);
         this.vy = -3;
         this.life = MathUtil.range(7, 12);
         return;
      case 37:
         // The anchor keeps the start point for the anim launch frames drawn during the first 6
         // ticks. Variant 1 also draws trail puffs with anim3, which updateSweep only creates for
         // that variant.
         this.anchorX = this.x;
         this.anchorY = this.y;
         this.life = 20;
         this.anim = new Animation(69, 14, 48);
         if(this.variant == 1) {
            this.anim2 = new Animation(103, 35, 19);
            this.anim3 = new Animation(18, 20, 21);
            return;
         }

         this.anim2 = new Animation(102, 35, 19);
         return;
      case 38:
         this.life = 5;
         if(this.variant == 1) {
            this.anim = new Animation(104, 30, 30);
            return;
         }

         this.anim = new Animation(82, 30, 30);
         return;
      case 39:
         this.life = 8;
         // Sits 20 px above the target's top. update keeps it there, and when a variant 1 effect
         // expires it chains into type 40 on the same target.
         if(this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y - this.target.height - 20;
         }

         this.anim = new Animation(95, 32, 27);
         return;
      case 40:
         this.life = 6;
         if(this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y - this.target.height - 20;
         }

         this.anim = new Animation(95, 32, 27);
         this.anim2 = new Animation(97, 56, 31);
         this.anim3 = new Animation(96, 28, 79);
         return;
      case 41:
         this.life = 4;
         this.anim = new Animation(93, 64, 48);
         return;
      case 42:
         this.life = 4;
         this.anim = new Animation(98, 78, 70);
         return;
      case 44:
         // update starts a type 35 effect every 4 ticks; with life 9 that happens at ticks 4 and
         // 8.
         this.life = 9;
         this.player = this.owner;
         return;
      case 45:
         this.lockId = -1;
         this.anim = new Animation(168, 112, 69);
         this.life = 8;
         this.tickDiv = 2;
         return;
      case 46:
         this.life = 8;
         this.anim = new Animation(24, 15, 240);
         this.anim2 = new Animation(26, 40, 20);
         // Starts a type 59 chunk burst at the same point.
         World.addSprite((short)59, 0, this.x, this.y, this.side, this.owner);
         return;
      case 47:
         this.anim = new Animation(78, 22, 28);
         // The first pair leaves in mirrored directions, one up with vx and one down with -vx.
         // Variant 1 adds the reversed pair with longer lives, and update ends the effect as soon
         // as every puff is gone, whatever the tick.
         int spreadX = MathUtil.spread(1, 4);
         Bullet upper;
         (upper = new Bullet(this.x, this.y)).vx = spreadX;
         upper.vy = -3;
         upper.life = MathUtil.range(7, 12);
         this.particles.add(upper);
         Bullet lower;
         (lower = new Bullet(this.x, this.y)).vx = -spreadX;
         lower.vy = 3;
         lower.life = MathUtil.range(7, 12);
         this.particles.add(lower);
         if(this.variant == 1) {
            Bullet upperBack;
            (upperBack = new Bullet(this.x, this.y)).vx = -spreadX;
            upperBack.vy = -3;
            upperBack.life = MathUtil.range(10, 14);
            this.particles.add(upperBack);
            Bullet lowerBack;
            (lowerBack = new Bullet(this.x, this.y)).vx = spreadX;
            lowerBack.vy = 3;
            lowerBack.life = MathUtil.range(10, 14);
            this.particles.add(lowerBack);
         }

         return;
      case 48:
         if(this.variant == 1) {
            this.anim = new Animation(107, 50, 54);
         } else {
            this.anim = new Animation(108, 38, 38);
         }

         this.anim2 = new Animation(110, 5, 5);
         this.anim3 = new Animation(109, 9, 9);
         this.life = 30;
         this.tickDiv = 2;

         // Shard frame is drawn from 0 to 1 + variant. paint uses anim3 only for frames of 2 or
         // more, so variant 0 shards always use anim2.
         for(int i = 0; i < 30; ++i) {
            Bullet shard;
            (shard = new Bullet(this.x + MathUtil.signed(3), this.y + MathUtil.signed(3))).vx = MathUtil.signed(5);
            shard.vy = -5 + MathUtil.signed(5);
            shard.age = MathUtil.nextInt(4);
            shard.frame = MathUtil.nextInt(2 + this.variant);
            this.particles.add(shard);
         }

         return;
      case 49:
         this.anim = new Animation(112, 20, 14);
         this.speed = 12;
         dx = this.targetX - this.x;
         dy = this.targetY - this.y;
         this.aimBolt(dx, dy, null);
         // The frame is chosen once from the flight angle; in paint drawRows uses it as the row.
         // update hits the target when tick reaches life.
         this.frame = this.frameForAngle(MathUtil.angle(dx, dy));
         return;
      case 50:
         this.anim = new Animation(113, 25, 25);
         this.anim2 = new Animation(52, 5, 5);
         this.life = 16;
         this.tickDiv = 2;

         for(int i = 0; i < 10; ++i) {
            Bullet shard;
            (shard = new Bullet(this.x + MathUtil.signed(3), this.y + MathUtil.signed(3))).vx = MathUtil.signed(5);
            shard.vy = -5 + MathUtil.signed(5);
            shard.age = MathUtil.nextInt(4);
            this.particles.add(shard);
         }

         return;
      case 51:
         this.player = this.owner;
         // Placed 20 px toward the facing side at the owner's mid-height. paint layers a random
         // anim frame over anim2 until life.
         this.life = 16;
         if(this.side == 0) {
            this.x -= 20;
         } else {
            this.x += 20;
         }

         this.y = this.player.y - this.player.height / 2;
         this.anim2 = new Animation(23, 24, 24);
         this.anim = new Animation(27, 24, 24);
         return;
      case 52:
         this.anim = new Animation(118, 62, 64);
         this.life = 8;
         this.tickDiv = 2;
         World.addSprite((short)63, 0, this.x, this.y, this.side, this.owner);
         return;
      case 53:
         this.anim = new Animation(121, 32, 32);
         this.life = 12;
         this.tickDiv = 2;
         return;
      case 54:
         this.anim = new Animation(27, 24, 32);
         this.life = 10;
         // Variant 1 swaps in larger art and anim2, which paint uses to draw the debris list from
         // updateSpray. The three puffs created here are aged out by updateSpray at age 3.
         if(this.variant == 1) {
            this.anim = new Animation(99, 32, 32);
            this.anim2 = new Animation(138, 62, 64);
            this.life = 14;
         } else if(this.variant == 2) {
            this.anim = new Animation(225, 24, 32);
         } else if(this.variant == 3) {
            this.anim = new Animation(85, 34, 34);
         }

         for(int i = 0; i < 3; ++i) {
            Bullet puff = new Bullet(this.x + MathUtil.signed(15), this.y + MathUtil.signed(15));
            this.particles.add(puff);
         }

         return;
      case 55:
         this.anim = new Animation(100, 15, 20);
         this.life = 10;
         this.tickDiv = 2;
         if(this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y;
            return;
         }
         break;
      case 56:
         this.anim = new Animation(8, 40, 47);
         this.life = 4;
         // The target is hidden unless its state is 4. update moves it to this effect's position
         // at tick 3 and unhides it when life ends.
         if(this.target != null && this.target.state != 4) {
            this.target.hidden = true;
            return;
         }
         break;
      case 57:
         this.anim = new Animation(107, 50, 54);
         this.life = 10;
         this.tickDiv = 2;
         return;
      case 58:
         this.anim = new Animation(138, 62, 64);
         this.life = 8;
         this.tickDiv = 2;
         World.addSprite((short)63, 0, this.x, this.y, this.side, this.owner);
         return;
      case 59:
         this.burst();
         return;
      case 60:
         // Variant 1 spawns fewer drops with a shorter life. Each drop alternates sideways
         // direction by index, the same way as the type 21 sparks.
         this.life = MathUtil.range(10, 14);
         int dropCount = MathUtil.range(5, 9);
         if(this.variant == 1) {
            dropCount = MathUtil.range(3, 7);
            this.life = MathUtil.range(6, 10);
            this.anim2 = new Animation(79, 25, 25);
            this.anim = new Animation(142, 10, 10);
         } else if(this.variant == 2) {
            this.anim2 = new Animation(87, 35, 35);
            this.anim = new Animation(214, 8, 8);
         } else {
            this.anim2 = new Animation(141, 50, 54);
            this.anim = new Animation(142, 10, 10);
         }

         for(int i = 0; i < dropCount; ++i) {
            Bullet drop;
            (drop = new Bullet()).x = this.x + MathUtil.signed(20);
            drop.y = this.y + MathUtil.signed(20);
            drop.frame = MathUtil.nextInt(this.anim.frameCount);
            drop.kind = MathUtil.nextInt(2);
            drop.vy = MathUtil.spread(1, 4);
            drop.vx = MathUtil.range(1, 4);
            if(i % 2 == 0) {
               drop.vx = -drop.vx;
            }

            this.particles.add(drop);
         }

         return;
      case 61:
         this.tickDiv = 1;
         this.life = 4;
         this.anim = new Animation(143, 38, 38);
         return;
      case 62:
         this.lockId = -1;
         if(Settings.mode == 2) {
            this.anim = new Animation(154, 25, 21);
         } else {
            this.anim = new Animation(151, 20, 15);
         }

         // Length grows with distance and life is forced odd. For a target 150 px away, 150 / 10 +
         // 20 gives 35, which is kept; for 140 px the result 34 becomes 35. With life odd, life -
         // 20 is also odd, so the end segment falls on one of the odd ticks at which update lays
         // segments.
         this.life = MathUtil.abs(this.targetX - this.x) / 10 + 20;
         if(this.life % 2 == 0) {
            ++this.life;
         }

         this.vx = 10;
         if(this.targetX < this.x) {
            this.vx = -10;
            return;
         }
         break;
      case 63:
         this.lockId = -1;
         // Variants 0 to 2 pick a random frame row; higher variants use the variant itself as the
         // row. paint adds a fade step of 0 to 2 within the row.
         if(this.variant <= 2) {
            this.frame = MathUtil.nextInt(3);
         } else {
            this.frame = this.variant;
         }

         this.anim = new Animation(245, 25, 21, 3);
         this.life = MathUtil.range(30, 50);
         return;
      case 64:
         this.anim = new Animation(169, 52, 60);
         this.tickDiv = 1;
         this.life = 4;
         return;
      case 65:
         this.anim = new Animation(171, 153, 84);
         this.tickDiv = 2;
         this.life = 8;
         this.lockId = -1;
         return;
      case 66:
         this.lockId = -1;
         this.anim = new Animation(226, 13, 11, 3);
         this.life = MathUtil.range(15, 20);
         return;
      case 68:
         this.anim = new Animation(177, 48, 56);
         this.life = 8;
         this.tickDiv = 2;
         World.addSprite((short)59, 0, this.x, this.y - 10, this.side, this.owner);
         return;
      case 69:
         // Uses the inherited startTime and endTime, not this class's own startTime and duration,
         // so the effect ends 3000 Game.time units after creation.
         super.startTime = Game.time;
         // spawnDebris moves the effect onto the target and stores the spawn point in targetX and
         // targetY. At tick 30 update moves the target back to that point.
         this.spawnDebris(2);
         this.endTime = 3000;
         return;
      case 70:
         this.life = 40;
         this.spawnDebris(5);
         return;
      case 71:
         this.anim = new Animation(190, 30, 30);
         this.life = 6;
         this.tickDiv = 2;
         return;
      case 72:
         this.life = 3;
         this.anim = new Animation(191, 60, 17);
         this.tickDiv = 2;
         this.vx = -3;
         if(this.side == 2) {
            this.vx = 3;
            return;
         }
         break;
      case 73:
         this.speed = 2;
         // Life is the number of 2 px steps needed to cover the horizontal distance. For 100 px
         // that is 100 / 2 + 1 = 51 ticks.
         this.life = MathUtil.abs(this.targetX - this.x) / this.speed + 1;
         return;
      case 74:
         this.speed = 2;
         this.life = MathUtil.abs(this.targetX - this.x) / this.speed + 1;
         this.lockId = -1;
         return;
      case 75:
         this.speed = 5;
         this.anim = new Animation(192, 25, 25);
         this.anim2 = new Animation(51, 9, 9);
         this.anim3 = new Animation(52, 5, 5);
         this.aimBolt(this.targetX - this.x, this.targetY - this.y, null);
         return;
      case 76:
         this.anim = new Animation(51, 9, 9);
         this.anim2 = new Animation(52, 5, 5);
         // Embers whose frame is 0 are drawn with anim and the others with anim2. update ends the
         // effect once every ember has aged past its life.
         int emberCount = MathUtil.range(25, 40);

         for(int i = 0; i < emberCount; ++i) {
            Bullet ember;
            (ember = new Bullet(this.x + MathUtil.signed(6), this.y + MathUtil.signed(6))).life = MathUtil.range(20, 30);
            ember.vx = MathUtil.spread(1, 6);
            ember.vy = MathUtil.spread(1, 6);
            ember.frame = MathUtil.nextInt(3);
            this.particles.add(ember);
         }

         return;
      case 77:
         this.tickDiv = 2;
         this.anim = new Animation(85, 34, 34);
         this.life = 12;
         return;
      case 78:
         this.speed = 8;
         this.anim = new Animation(192, 25, 25);
         this.anim2 = new Animation(51, 9, 9);
         this.anim3 = new Animation(52, 5, 5);
         this.aimBolt(this.targetX - this.x, this.targetY - this.y, null);
         return;
      case 79:
         // Shared popup animation; variant is the frame. Odd variants rise 2 px per tick instead
         // of 3, and paint skips ticks 1, 3 and 5 so the popup blinks at the start.
         this.anim = BaseHandler.popupAnim;
         this.vy = -3;
         if(this.variant % 2 == 1) {
            this.vy = -2;
         }

         this.life = 18;
         this.frame = this.variant;
         return;
      case 80:
         this.anim = new Animation(11, 40, 50);
         this.life = 4;
         this.tickDiv = 2;
         return;
      case 81:
         this.anim = new Animation(106, 28, 28);
         this.life = 6;
         this.tickDiv = 2;
         return;
      case 82:
         this.anim = new Animation(198, 40, 40);
         this.anim2 = new Animation(85, 34, 34);
         this.life = 6;
         this.tickDiv = 2;
         return;
      case 83:
         // Uses the inherited startTime and endTime, ending after 1000 Game.time units. The three
         // orbit particles bounce between y -30 and 0 relative to the target.
         super.startTime = Game.time;
         this.anim = new Animation(179, 54, 25);
         this.anim2 = new Animation(121, 32, 32);
         this.endTime = 1000;

         for(int i = 0; i < 3; ++i) {
            Bullet orbit;
            (orbit = new Bullet()).y = -MathUtil.nextInt(30);
            orbit.vy = MathUtil.spread(3, 8);
            orbit.frame = 3 + MathUtil.nextInt(3);
            this.particles.add(orbit);
         }

         return;
      case 84:
         this.anim = new Animation(199, 30, 16);
         this.life = 10;

         for(int i = 0; i < 4; ++i) {
            Bullet splash;
            (splash = new Bullet()).x = this.x + MathUtil.signed(10);
            splash.y = this.y + MathUtil.signed(5);
            // Even indices start from vx -2 and odd indices from -2 + 4 = 2, each with a random
            // spread added, so the splash spreads to both sides.
            splash.vx = -2 + (i % 2 << 2) + MathUtil.signed(2);
            splash.vy = -1 + MathUtil.signed(3);
            splash.frame = MathUtil.nextInt(2);
            splash.life = MathUtil.range(6, 10);
            this.particles.add(splash);
         }

         return;
      case 85:
         // Same shard spray as type 30, but each beam gets a random kind below 10. paint draws
         // kinds 0 to 3 with anim, kinds 4 to 7 with anim2 and the rest as coloured lines.
         this.paletteIndex = this.variant;
         this.anchorX = this.x * 1000;
         this.anchorY = this.y * 1000;
         this.life = MathUtil.range(4, 6);
         this.speed = 5;
         this.burstMin = 10;
         this.burstMax = 20;
         this.spawnShards(this.speed, this.burstMin, this.burstMax, 10);
         this.anim = new Animation(51, 9, 9);
         this.anim2 = new Animation(52, 5, 5);
         return;
      case 86:
         this.tickDiv = 2;
         this.life = 6;
         this.anim = new Animation(84, 64, 40);
         return;
      case 87:
         this.anim = new Animation(80, 30, 15);
         this.tickDiv = 2;
         this.life = MathUtil.range(6, 12);
         // Like type 6, this keeps its position in hundredths with gravity added in update. paint
         // shows a single frame, variant * 3 + 2.
         this.x *= 100;
         this.y *= 100;
         this.randomizeVelocity();
         return;
      case 88:
         this.anim = new Animation(46, 70, 100);
         // Unset entries stay 0, so ticks 0 to 2 show frame 0, ticks 3 to 5 frame 1, ticks 6 to 12
         // frame 2, ticks 13 to 15 frame 3 and ticks 16 to 20 frame 4. Life equals the length, 21.
         // update starts the upward drift at the first frame-4 tick.
         int[] longSeq = new int[21];
         longSeq[3] = 1;
         longSeq[4] = 1;
         longSeq[5] = 1;
         longSeq[6] = 2;
         longSeq[7] = 2;
         longSeq[8] = 2;
         longSeq[9] = 2;
         longSeq[10] = 2;
         longSeq[11] = 2;
         longSeq[12] = 2;
         longSeq[13] = 3;
         longSeq[14] = 3;
         longSeq[15] = 3;
         longSeq[16] = 4;
         longSeq[17] = 4;
         longSeq[18] = 4;
         longSeq[19] = 4;
         longSeq[20] = 4;
         this.frameSeq = longSeq;
         this.life = this.frameSeq.length;
         World.addSprite((short)17, MathUtil.range(20, 30), this.x, this.y, this.side, this.owner);
         return;
      case 89:
         this.anim = new Animation(34, 62, 64);
         this.life = 6;
         this.tickDiv = 2;
         return;
      case 90:
         if(this.variant == 1) {
            this.anim = new Animation(195, 40, 27);
         } else {
            this.anim = new Animation(26, 40, 20);
         }

         this.tickDiv = 2;
         this.life = 4;
         return;
      case 91:
         this.life = 4;
         // The last entry stays 0, so the frames play as 4, 3, 2, 0 over the life of 4.
         int[] reverseSeq = new int[4];
         reverseSeq[0] = 4;
         reverseSeq[1] = 3;
         reverseSeq[2] = 2;
         this.frameSeq = reverseSeq;
         this.anim = new Animation(121, 32, 32);
         return;
      case 92:
         this.life = 2;
         this.frameSeq = new int[]{4, 5};
         this.anim = new Animation(85, 34, 34);
         return;
      case 93:
         if(Game.gameOver) {
            this.kill();
            break;
         }

         // Variant 2 and 1 pick their own chip art, and every other variant falls back to the
         // third. The effect is created already killed after game over.
         if(this.variant == 2) {
            this.anim = new Animation(110, 5, 5);
         } else if(this.variant == 1) {
            this.anim = new Animation(52, 5, 5);
         } else {
            this.anim = new Animation(54, 5, 5);
         }

         int chipCount = MathUtil.range(4, 7);

         for(int i = 0; i < chipCount; ++i) {
            Bullet chip;
            (chip = new Bullet(this.x + MathUtil.signed(5), this.y + MathUtil.signed(5))).vx = MathUtil.spread(1, 5);
            chip.vy = -7 + MathUtil.range(1, 4);
            chip.life = MathUtil.range(10, 14);
            chip.frame = MathUtil.nextInt(this.anim.frameCount);
            this.particles.add(chip);
         }

         return;
      case 95:
         int streakCount = MathUtil.range(5, 8);

         for(int i = 0; i < streakCount; ++i) {
            Bullet streak;
            (streak = new Bullet(MathUtil.signed(20), MathUtil.nextInt(10))).groundY = streak.y;
            streak.vy = -MathUtil.range(2, 4);
            this.particles.add(streak);
         }

         return;
      case 96:
         this.hook();
         return;
      case 97:
         this.speed = 18;
         // Reads target directly, so this type needs the target constructor. It aims at the
         // target's feet at speed 18.
         this.aimBolt(this.target.x - this.x, this.target.y - this.y, null);
         this.anim = new Animation(10, 40, 47);
         this.anim2 = new Animation(183, 20, 54);
         return;
      case 98:
         this.anim = new Animation(92, 64, 126, 1);
         this.anim2 = new Animation(99, 32, 32);
         this.life = 16;
         return;
      case 99:
         this.anim = new Animation(201, 64, 50);
         this.anim2 = new Animation(202, 40, 92, 1);
         this.anim3 = new Animation(99, 32, 32);
         this.life = 12;
         return;
      case 100:
         this.anim = new Animation(144, 37, 55);
         this.tickDiv = 3;
         this.life = 6;
         return;
      case 101:
         this.flare2();
         return;
      case 102:
         this.flare();
         return;
      case 103:
         this.pattern();
         return;
      case 104:
         this.rowBurst();
         return;
      case 105:
         this.sideBurst();
         return;
      case 106:
         this.life = 10;
         this.anim = new Animation(101, 40, 47);
         return;
      case 107:
         this.burst();
         return;
      case 108:
         // After game over the effect is marked finished, but the swarm is still built.
         if(Game.gameOver) {
            this.finished = true;
         }

         this.swarm();
         return;
      case 109:
         if(Game.gameOver) {
            this.finished = true;
         }

         this.anim = new Animation(223, 19, 15);
         this.tickDiv = 2;
         // One pass through the frames: with tickDiv 2 and three frames, life is 6.
         this.life = this.anim.frameCount * this.tickDiv;
         // Shifts up by the frame height, and left by its width when side is 2. paint draws this
         // type with anchor value 0 instead of the 3 used elsewhere.
         this.y -= this.anim.height;
         if(this.side == 2) {
            this.x -= this.anim.width;
            return;
         }
         break;
      case 110:
      case 115:
         if(Game.gameOver) {
            this.finished = true;
         }

         this.burst();
         return;
      case 111:
         this.life = 60;
         this.anim = new Animation(238, 30, 73);
         this.anim2 = new Animation(67, 3, 25, 1);
         this.anim3 = new Animation(239, 38, 22);

         for(int i = 0; i < 3; ++i) {
            Bullet rising;
            (rising = new Bullet(MathUtil.signed(20), -5 + MathUtil.nextInt(10))).vy = -MathUtil.range(12, 20);
            rising.frame = MathUtil.nextInt(this.anim2.frameCount);
            this.particles.add(rising);
         }

         return;
      case 112:
         this.lockId = -1;
         this.anim = new Animation(246, 49, 21, 4);
         this.life = 40;
         return;
      case 113:
         this.anim = new Animation(252, 62, 64);
         this.anim2 = new Animation(174, 40, 40);
         this.speed = 12;
         this.life = 10;
         // A random starting angle for the four spiral arms that update lays down during ticks 1
         // to 7.
         this.angle = MathUtil.nextInt(90);
         return;
      case 114:
         this.vx = 3;
         if(this.side == 0) {
            this.vx = -3;
         }

         this.anim = new Animation(259, 30, 14);
         this.life = 4;
         this.tickDiv = 2;
         break;
      default:
         break;
      }

   }

   /**
    * Draws the effect for this.type from the fields update maintains. Most branches pick frame
    * tick / tickDiv % frameCount. Particle types draw each child at its own position and age.
    * Types 6 and 87 divide by 100, and the Beam and spiral types divide by 1000, to get pixels
    * back. Types with no branch here, such as 15, 33, 44, 95 and 100, draw nothing through paint.
    */
   public final void paint(Canvas canvas) {
      switch(this.type) {
      case 0:
      case 1:
      case 3:
      case 4:
      case 5:
      case 8:
      case 10:
      case 12:
      case 18:
      case 24:
      case 28:
      case 34:
      case 36:
      case 41:
      case 42:
      case 53:
      case 55:
      case 57:
      case 61:
      case 71:
      case 77:
      case 80:
      case 81:
      case 86:
      case 89:
      case 90:
      case 114:
         // For example, at tick 5 with tickDiv 2 and three frames, 5 / 2 = 2 and 2 % 3 = 2.
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
         return;
      case 2:
         if(this.tick < 4) {
            this.anim.draw(this.tick / 2, this.x, this.y - 5, 0, 3, canvas);
         }

         this.anim2.draw(this.tick, this.x, this.y, 0, 33, canvas);
         return;
      case 6:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x / 100, this.y / 100, this.side, 3, canvas);
         if(this.anim2 != null) {
            this.anim2.draw(MathUtil.nextInt(this.anim2.frameCount), this.x / 100, this.y / 100, this.side, 3, canvas);
            return;
         }
         break;
      case 7:
         // Each Projectile carries the frame chosen from its angle when fired. drawRows uses it to
         // select the row.
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile bolt = (Projectile)this.particles.get(i);
            drawRows(canvas, this.anim, bolt.frame, bolt.x, bolt.y);
         }

         return;
      case 9:
      case 45:
      case 52:
      case 58:
      case 65:
      case 68:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 33, canvas);
         return;
      case 11:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).anim.draw(p.age / this.tickDiv % p.anim.frameCount, p.x, p.y, 0, 3, canvas);
         }

         return;
      case 13:
         if(this.anim2 != null) {
            // Trail puffs use their age as the frame, so every puff plays the trail animation from
            // its start.
            for(int i = 0; i < this.particles.size(); ++i) {
               Bullet p = (Bullet)this.particles.get(i);
               this.anim2.draw(p.age % this.anim2.frameCount, p.x, p.y, this.side, 3, canvas);
            }
         }

         // The bolt body disappears once tick passes life, while its trail keeps drawing until
         // update removes the last puff.
         if(this.tick <= this.life) {
            this.anim.draw((this.tick / this.tickDiv + this.animOffset) % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
            if(this.anim3 != null) {
               this.anim3.draw(this.tick % this.anim3.frameCount, this.x, this.y, this.side, 3, canvas);
               return;
            }
         }
         break;
      case 14:
         if(this.tick < 4) {
            this.anim.draw(this.tick / this.tickDiv, this.x, this.y, 0, 33, canvas);
            return;
         }
         break;
      case 16:
      case 72:
         this.anim.draw(this.variant, this.x, this.y, this.side, 3, canvas);
         return;
      case 17: {
         int frameIndex = this.tick;
         // Frames 0 to 2 play, the effect holds on frame 2 until life, then steps back one frame
         // every 3 ticks. With life 5, ticks 5 to 7 show frame 2 and ticks 8 to 10 show frame 1,
         // and update kills the effect at tick 11.
         if(this.tick >= this.life) {
            frameIndex = 2 - (this.tick - this.life) / 3;
         } else if(frameIndex > 2) {
            frameIndex = 2;
         }

         this.anim.draw(frameIndex, this.x, this.y, 0, 3, canvas);
         return;
      }
      case 19:
         if(this.tick < 6) {
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
         }

         if(this.tick > 1) {
            this.anim2.draw((this.tick - 2 / this.tickDiv) % this.anim2.frameCount, this.x, this.y, this.side, 3, canvas);
            return;
         }
         break;
      case 20:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.animOffset, 3, canvas);
         return;
      case 21:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         if(this.tick < 6) {
            this.anim2.draw(this.tick / this.tickDiv % this.anim2.frameCount, this.x, this.y, this.side, 3, canvas);
            return;
         }
         break;
      case 22:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim2.draw(p.age / this.tickDiv % this.anim2.frameCount, p.x, p.y, this.side, 3, canvas);
         }

         // After hit() the bolt itself stops drawing and only its remaining trail is shown.
         if(this.running) {
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
            return;
         }
         break;
      case 23:
         if(this.tick < 6) {
            // The muzzle is drawn at the anchor, the start point, for the first 6 ticks. The bolt
            // body is drawn at its moving position.
            this.anim3.draw((this.tick / this.tickDiv + this.animOffset) % this.anim3.frameCount, this.anchorX, this.anchorY, this.side, 3, canvas);
         }

         if(this.tick <= this.life) {
            this.anim.draw((this.tick / this.tickDiv + this.animOffset) % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim2.draw(p.age / this.tickDiv % this.anim2.frameCount, p.x, p.y, this.side, 3, canvas);
         }

         return;
      case 25:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
         if(this.variant != 1 && this.variant != 2 && this.variant != 3) {
            break;
         }

         if(this.tick < 4) {
            this.anim2.draw(this.tick % this.anim2.frameCount, this.anchorX, this.y, this.side, 3, canvas);
         }

         if(this.variant == 2) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Bullet p = (Bullet)this.particles.get(i);
               this.anim3.draw(p.age % this.anim3.frameCount, p.x, p.y, this.side, 3, canvas);
            }

            return;
         }
         break;
      case 26:
         // This index is valid for ticks 0 to length - 1. The mirrored copy below needs tick of at
         // least 1 and reads one entry earlier.
         if(this.tick < this.frameSeq.length) {
            this.anim.draw(this.frameSeq[this.tick], this.x, this.y, this.side, 33, canvas);
         }

         if(this.tick > 0 && this.tick < this.frameSeq.length + 1) {
            // mirrored copy trails one frame behind
            this.anim.draw(this.frameSeq[this.tick - 1], this.x, this.y, this.side == 0 ? 2 : 0, 33, canvas);
            return;
         }
         break;
      case 27:
         if(this.tick <= this.life) {
            int frameIndex;
            // The frame follows tick / 2 but is capped at variant, so variant 0 stays on frame 0
            // and variant 2 reaches frame 2 at tick 4.
            if((frameIndex = this.tick / 2) > this.variant) {
               frameIndex = this.variant;
            }

            this.anim.draw(frameIndex, this.x, this.y, this.side, 3, canvas);
         }

         if(this.variant == 2) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Bullet p = (Bullet)this.particles.get(i);
               this.anim2.draw(p.age % this.anim2.frameCount, p.x, p.y, this.side, 3, canvas);
            }

            return;
         }
         break;
      case 29:
         // Launch frames play at the anchor for ticks 0 to 3, and the projectile frame shows from
         // tick 2 until life.
         if(this.tick >= 0 && this.tick < 4) {
            this.anim.draw(this.tick / 2, this.anchorX, this.anchorY, this.side, 3, canvas);
         }

         if(this.tick < this.life && this.tick > 1) {
            this.anim2.draw(0, this.x, this.y, this.side, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim3.draw(p.age % this.anim3.frameCount, p.x, p.y, this.side, 3, canvas);
         }

         return;
      case 30:
         for(int i = 0; i < this.particles.size(); ++i) {
            Beam beam;
            if((beam = (Beam)this.particles.get(i)) != null) {
               int color = 0;
               // Beams beyond the colour table fall back to colour 0. With 8 beams from one
               // spawnShards call, i / 2 runs 0 to 3 and always finds a colour.
               if(i / 2 < this.shardColors.length) {
                  color = this.shardColors[i / 2];
               }

               canvas.setColor(color);
               canvas.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
               if(beam.mirrored) {
                  canvas.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
               }
            }
         }

         return;
      case 31:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            // Kind 1 is the column and kind 0 is a bubble. The bubble frame starts at its random
            // frame and advances every two ages.
            if((p = (Bullet)this.particles.get(i)).kind == 1) {
               this.anim.drawAlt(p.age / 2 % this.anim.frameCount, p.x, p.y, 0, 33, canvas);
            } else if(p.kind == 0) {
               this.anim2.drawAlt((p.frame + p.age / 2) % this.anim2.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 32:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            if((p = (Bullet)this.particles.get(i)).kind == 1) {
               // The column animation runs backwards here, the mirror image of type 31.
               this.anim.drawAlt(this.anim.frameCount - 1 - p.age / 2 % this.anim.frameCount, p.x, p.y, 0, 33, canvas);
            } else if(p.kind == 0) {
               this.anim2.drawAlt((p.frame + p.age / 2) % this.anim2.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 35:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, canvas);
         return;
      case 37:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim3.draw(p.age % this.anim3.frameCount, p.x, p.y, this.side, 3, canvas);
         }

         if(this.tick >= 0 && this.tick < 6) {
            this.anim.draw(this.tick / 2, this.anchorX, this.anchorY, this.side, 3, canvas);
         }

         if(this.tick < this.life && this.tick > 1) {
            int frameIndex;
            // The projectile frame follows tick / 2 but is capped at frame 2.
            if((frameIndex = this.tick / 2) > 2) {
               frameIndex = 2;
            }

            this.anim2.draw(frameIndex, this.x, this.y, this.side, 3, canvas);
            return;
         }
         break;
      case 38:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.age % this.anim.frameCount, p.x, p.y, this.side, 3, canvas);
         }

         return;
      case 39: {
         int frameIndex;
         // Ticks 0 to 2 show their own frame, and after that the frame flickers randomly between 2
         // and 3.
         if((frameIndex = this.tick) > 2) {
            frameIndex = 2 + MathUtil.nextInt(2);
         }

         this.anim.draw(frameIndex, this.x, this.y, this.side, 3, canvas);
         return;
      }
      case 40:
         // On even ticks, anim3 is drawn 14 px lower for each tick, so it moves down away from the
         // icon while the icon stays on frame 3.
         if(this.tick % 2 == 0) {
            this.anim2.draw(0, this.x, this.y + 12, this.side, 3, canvas);
         }

         this.anim.draw(3, this.x, this.y, this.side, 3, canvas);
         if(this.tick % 2 == 0) {
            this.anim3.draw(0, this.x, this.y + 12 + this.tick * 14, this.side, 33, canvas);
            return;
         }
         break;
      case 46:
         // anim is hidden only at ticks 2 and 5. anim2 runs frames 0, 0, 0, 1, 1, 1 across ticks 2
         // to 7.
         if(this.tick % 3 <= 1 || this.tick >= 6) {
            this.anim.draw(0, this.x, this.y, this.side, 33, canvas);
         }

         if(this.tick >= 2 && this.tick <= 7) {
            this.anim2.draw((this.tick - 2) / 3, this.x, this.y + 5, this.side, 33, canvas);
            return;
         }
         break;
      case 47:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.age / this.tickDiv % this.anim.frameCount, p.x, p.y, 0, 3, canvas);
         }

         return;
      case 48:
      case 50:
         // The core frame advances every 2 ticks for the first 10 ticks. The shards keep drawing
         // for the rest of the life.
         if(this.tick < 10) {
            this.anim.draw(this.tick / 2, this.x, this.y, this.side, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            if((p = (Bullet)this.particles.get(i)).frame < 2) {
               this.anim2.draw(p.age / 2 % this.anim2.frameCount, p.x, p.y, 0, 3, canvas);
            } else {
               this.anim3.draw(p.age / 2 % this.anim2.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 49:
         drawRows(canvas, this.anim, this.frame, this.x, this.y);
         return;
      case 51:
         if(this.tick < this.life) {
            this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, this.side, 3, canvas);
            if(this.anim != null) {
               this.anim.draw(MathUtil.nextInt(this.anim.frameCount), this.x, this.y, this.side, 3, canvas);
               return;
            }
         }
         break;
      case 54:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            // Variants 1 and 3 hold frame 3 on every puff, and the other variants animate the
            // puffs by age.
            if(this.variant != 1 && this.variant != 3) {
               this.anim.draw(p.age % this.anim.frameCount, p.x, p.y, this.side, 3, canvas);
            } else {
               this.anim.draw(3, p.x, p.y, this.side, 3, canvas);
            }
         }

         if(this.anim2 != null) {
            for(int i = 0; i < this.debris.size(); ++i) {
               Bullet p = (Bullet)this.debris.get(i);
               this.anim2.draw(p.age / 2 % this.anim2.frameCount, p.x, p.y, this.side, 33, canvas);
            }

            return;
         }
         break;
      case 56:
         // Ticks 0 to 2 play frames 0 to 2 at the stored destination, the target's old position.
         // From tick 3 the effect draws frames 5 - tick at its own position, so tick 3 shows frame
         // 2.
         if(this.tick < 3) {
            this.anim.draw(this.tick, this.targetX, this.targetY, this.side, 33, canvas);
            return;
         }

         this.anim.draw(5 - this.tick, this.x, this.y, this.side, 33, canvas);
         return;
      case 59:
      case 107:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         return;
      case 60:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         // Variant 2 plays anim2 once through its frames, while the other variants show it for the
         // first 6 ticks.
         if(this.variant == 2) {
            if(this.tick < this.anim2.frameCount) {
               this.anim2.draw(this.tick / this.tickDiv % this.anim2.frameCount, this.x, this.y, this.side, 3, canvas);
               return;
            }
            break;
         }

         if(this.tick < 6) {
            this.anim2.draw(this.tick / this.tickDiv % this.anim2.frameCount, this.x, this.y, this.side, 3, canvas);
            return;
         }
         break;
      case 62:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            int frameIndex = (p = (Bullet)this.particles.get(i)).frame;
            // During the last 3 ticks of life every segment switches to its frame + 3 version.
            if(this.tick > this.life - 4) {
               frameIndex += 3;
            }

            this.anim.draw(frameIndex, p.x, p.y, this.side, 3, canvas);
         }

         return;
      case 63: {
         // The row holds three steps. Ticks 0 and 1 use step 1, then step 0 until the last ticks.
         // With life 40, tick 37 uses 2 - 3/2 = 1, tick 38 uses 1 and tick 39 uses 2.
         int fadeStep = 0;
         if(this.tick < 2) {
            fadeStep = 1;
         } else if(this.tick > this.life - 4) {
            fadeStep = 2 - (this.life - this.tick) / 2;
         }

         this.anim.drawAlt(this.frame * 3 + fadeStep, this.x, this.y, this.side, 3, canvas);
         return;
      }
      case 64:
         this.anim.draw(this.tick / this.tickDiv, this.x, this.y, 0, 3, canvas);
         this.anim.draw(this.tick / this.tickDiv, this.x, this.y, 2, 3, canvas);
         return;
      case 66: {
         int fadeStep = 0;
         if(this.tick < 2) {
            fadeStep = 1;
         } else if(this.tick > this.life - 4) {
            fadeStep = 2 - (this.life - this.tick) / 2;
         }

         this.anim.drawAlt(this.variant * 3 + fadeStep, this.x, this.y, this.side, 3, canvas);
         return;
      }
      case 69:
      case 70:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            // Particle y is an offset from the target, and the x position is always the target's
            // own.
            this.anim.draw(p.frame, this.target.x, this.target.y + p.y, this.side, 33, canvas);
         }

         return;
      case 73:
         // Draws a line between the two endpoints that update moves every tick. Type 74 uses
         // colour -1 instead of 0.
         canvas.setColor(0);
         canvas.drawLine(this.x, this.y, this.targetX, this.targetY);
         return;
      case 74:
         canvas.setColor(-1);
         canvas.drawLine(this.x, this.y, this.targetX, this.targetY);
         return;
      case 75:
      case 78:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            if((p = (Bullet)this.particles.get(i)).frame == 0) {
               this.anim2.draw(p.age % this.anim2.frameCount, p.x, p.y, 0, 3, canvas);
            } else {
               this.anim3.draw(p.age % this.anim3.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }

         // The core blinks between frames 0 and 1 every two ticks until life + 10, matching the
         // point where update stops emitting embers.
         if(this.tick < this.life + 10) {
            this.anim.draw(this.tick / 2 % 2, this.x, this.y, 0, 3, canvas);
            return;
         }
         break;
      case 76:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            if((p = (Bullet)this.particles.get(i)).frame == 0) {
               this.anim.draw(p.age % this.anim.frameCount, p.x, p.y, 0, 3, canvas);
            } else {
               this.anim2.draw(p.age % this.anim2.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 79:
         // blinks during the first ticks
         if(this.tick <= 6 && this.tick % 2 != 0) {
            break;
         }

         this.anim.draw(this.frame, this.x, this.y, 0, 3, canvas);
         return;
      case 82:
         this.anim2.draw((this.tick / this.tickDiv + 3) % this.anim2.frameCount, this.x, this.y, this.side, 33, canvas);
         if(this.tick < 4) {
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 33, canvas);
            return;
         }
         break;
      case 83:
         if(this.tick < 6) {
            // The hit flash plays one frame per tick for 6 ticks at the target's mid-height, while
            // the orbit particles draw relative to the target's feet.
            this.anim2.draw(this.tick, this.target.x, this.target.y - this.target.height / 2, this.side, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, this.target.x, this.target.y + p.y, this.side, 33, canvas);
         }

         return;
      case 84:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, p.x, p.y, p.kind, 3, canvas);
         }

         return;
      case 85:
         for(int i = 0; i < this.particles.size(); ++i) {
            Beam beam;
            if((beam = (Beam)this.particles.get(i)) != null) {
               if(beam.kind < 4) {
                  this.anim.draw(beam.frame % this.anim.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, canvas);
               } else if(beam.kind < 8) {
                  this.anim2.draw(beam.frame % this.anim2.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, canvas);
               } else {
                  int color = 0;
                  if(i / 2 < this.shardColors.length) {
                     color = this.shardColors[i / 2];
                  }

                  canvas.setColor(color);
                  canvas.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                  if(beam.mirrored) {
                     canvas.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                  }
               }
            }
         }

         return;
      case 87:
         this.anim.draw(this.variant * 3 + 2, this.x / 100, this.y / 100, this.side, 3, canvas);
         return;
      case 88:
         // Copies one frame-wide slice from the sheet, with source x = frame * width, and skips
         // drawing while the image is not available.
         if(this.tick < this.frameSeq.length && this.anim.image() != null) {
            canvas.drawRegion(this.anim.image(), this.frameSeq[this.tick] * this.anim.width, 0, this.anim.width, this.anim.height, 0, this.x, this.y, 33);
            return;
         }
         break;
      case 91:
      case 92:
         if(this.tick < this.frameSeq.length) {
            this.anim.draw(this.frameSeq[this.tick], this.x, this.y, this.side, 3, canvas);
            return;
         }
         break;
      case 93:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         return;
      case 96:
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile bolt = (Projectile)this.particles.get(i);
            this.anim.draw(this.tick / 3 % 3, bolt.x, bolt.y, 0, 3, canvas);
         }

         return;
      case 97:
         if(this.tick % 2 == 1) {
            this.anim2.draw(0, this.x, this.y, this.side, 33, canvas);
            return;
         }

         this.anim.draw(0, this.x, this.y, this.side, 33, canvas);
         return;
      case 98:
         if(this.tick < 12) {
            this.anim.drawAlt(this.tick / 3, this.x, this.y, 0, 33, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim2.draw(p.age % 5, p.x, p.y, 0, 3, canvas);
         }

         return;
      case 99:
         if(this.tick < 8) {
            this.anim2.drawAlt(this.tick / 2, this.x, this.y, 0, 33, canvas);
            this.anim.draw(this.tick / 2, this.x, this.y, 0, 33, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim3.draw(p.age % 5, p.x, p.y, 0, 3, canvas);
         }

         return;
      case 101:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            if(this.target != null) {
               this.anim.draw(p.age, p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 102:
         if(this.tick < 10) {
            this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, 0, 3, canvas);
            return;
         }

         if(this.tick < 26) {
            this.anim2.draw(this.tick / 2 % 3, this.x, this.y, 0, 3, canvas);
            return;
         }

         this.anim2.draw(3 + this.tick / 2 % 2, this.x, this.y, 0, 3, canvas);
         return;
      case 103:
         if(this.tick < this.frameSeq.length && this.tick >= 0) {
            this.anim.draw(this.frameSeq[this.tick], this.x, this.y, this.side, 33, canvas);
            return;
         }
         break;
      case 104:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            // rowBurst places this type from the screen width, and paint adds BaseScreen.view.x to
            // each particle's x.
            this.anim.draw(p.age, BaseScreen.view.x + p.x, p.y, 0, 3, canvas);
         }

         return;
      case 105:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, BaseScreen.view.x + p.x, p.y, 0, 3, canvas);
         }

         return;
      case 106:
         this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, 0, 33, canvas);
         return;
      case 108:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            if((p = (Bullet)this.particles.get(i)).kind == 0) {
               // Each variant owns a block of four frames, which is why the variant is shifted
               // left by 2 and added to the bug's frame.
               this.anim2.drawAlt(p.frame + (this.variant << 2), p.x, p.y, 0, 3, canvas);
            } else {
               this.anim.drawAlt(p.frame + (this.variant << 2), p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 109:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 0, canvas);
         return;
      case 110:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            // Chunks that update switched to flag 1 use anim2, with three frames per variant. The
            // others use anim, with four frames per variant.
            if((p = (Bullet)this.particles.get(i)).flag == 1) {
               this.anim2.drawAlt(this.variant * 3 + p.frame, p.x, p.y, 0, 3, canvas);
            } else {
               this.anim.drawAlt((this.variant << 2) + p.frame, p.x, p.y, 0, 3, canvas);
            }
         }

         return;
      case 111:
         // Five copies are stacked upward, one frame height apart, each given a random side value
         // of 0 or 2.
         for(int i = 0; i < 5; ++i) {
            this.anim.draw(0, this.x, this.y - i * this.anim.height + 5, MathUtil.nextInt(2) << 1, 33, canvas);
         }

         this.anim3.draw(this.tick / 2 % this.anim3.frameCount, this.x, this.y + 9, 0, 33, canvas);

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim2.drawAlt(p.frame, this.x + p.x, this.y + p.y, this.side, 33, canvas);
         }

         return;
      case 112:
         this.anim.drawAlt((this.variant << 2) + this.frame, this.x, this.y, this.side, 3, canvas);
         return;
      case 113:
         // particle positions are kept in thousandths
         for(int i = this.particles.size() - 1; i >= 0; --i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim2.draw(p.age / 2 % this.anim2.frameCount, p.x / 1000, p.y / 1000, 0, 33, canvas);
         }

         // One frame every 3 ticks, played once and then no longer drawn.
         if(this.tick / 3 < this.anim.frameCount) {
            this.anim.drawAlt(this.tick / 3, this.x, this.y, this.side, 33, canvas);
         }
         break;
      case 115:
         this.anim2.draw(0, this.x, this.y, 0, 33, canvas);

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            this.anim.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         return;
      default:
         break;
      }

   }

   /**
    * Draws the only types that need an external offset: type 95 streaks as 1 px wide rectangles
    * whose height is the streak's kind, and type 100 as a normal animation. Both are shifted by
    * offsetX and offsetY.
    */
   public final void renderAt(Canvas canvas, int offsetX, int offsetY) {
      switch(this.type) {
      case 95:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            canvas.setColor(-1767416);
            canvas.fillRect(p.x + offsetX, p.y + offsetY, 1, p.kind);
         }

         return;
      case 100:
         this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x + offsetX, this.y + offsetY, this.side, 3, canvas);
         break;
      default:
         break;
      }
   }

   /**
    * Advances one tick. tick is incremented before the switch, so each branch compares the new
    * value with life. kill sets finished and tick = -1, and several branches keep running for the
    * rest of the call after calling it.
    */
   public final void update() {
      ++this.tick;
      switch(this.type) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
      case 12:
      case 19:
      case 20:
      case 26:
      case 34:
      case 42:
      case 45:
      case 46:
      case 52:
      case 53:
      case 57:
      case 58:
      case 61:
      case 63:
      case 64:
      case 65:
      case 66:
      case 68:
      case 71:
      case 77:
      case 80:
      case 81:
      case 82:
      case 86:
      case 89:
      case 90:
      case 91:
      case 92:
      case 100:
      case 109:
         // Life 6 kills the effect on the update where tick becomes 6.
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 6:
      case 87:
         this.x += this.vx;
         this.y += this.vy;
         // Gravity in hundredths: vy grows by 1 px per tick per tick. An upward start of -700
         // therefore reaches zero after 7 ticks.
         this.vy += 100;
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 7:
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile bolt;
            (bolt = (Projectile)this.particles.get(i)).update();
            // Each expired bolt is removed and leaves an impact at its target point; the index
            // steps back so the next bolt is not skipped.
            if(bolt.age >= bolt.life) {
               // Each expired bolt is removed and leaves a type 1 impact at its own target point,
               // and the index steps back so the next bolt is not skipped.
               this.particles.remove(bolt);
               World.addSprite((short)1, 0, bolt.targetX, bolt.targetY, this.side, this.owner);
               --i;
            }
         }

         if(this.tick == 10 || this.tick == 13 || this.tick == 16 || this.tick == 19) {
            // Each shot aims 140 px straight ahead in the direction the owner faces, and a type 3
            // flash marks the muzzle.
            this.targetX = this.x + (this.player.direction == 0 ? -140 : 140);
            this.targetY = this.y;
            this.initTarget();
            int dx = this.targetX - this.x;
            int dy = this.targetY - this.y;
            int angle = MathUtil.angle(dx, dy);
            Projectile bolt;
            (bolt = this.aimBolt(dx, dy, new Projectile())).frame = this.frameForAngle(angle);
            this.particles.add(bolt);
            World.addSprite((short)3, 0, this.x, this.y, this.side, this.owner);
         }

         // The launcher lives until tick reaches life and the last bolt in flight has expired.
         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 11:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            p.age++;
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.tick == 2) {
            Bullet flash;
            (flash = new Bullet()).x = this.x;
            flash.y = this.y;
            flash.life = 6;
            flash.anim = new Animation(this.variant + 1, 55, 55);
            this.particles.add(flash);
         }

         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
         }

         return;
      case 13:
         // At tick == life the bolt damages the target once and starts a type 25 impact at the
         // destination. The later branch adds a type 93 chip burst at the bolt's position.
         if(this.tick == this.life && this.target != null) {
            this.hitTarget(1, this.target);
            World.addSprite((short)25, 0, this.targetX, this.targetY, this.side, this.owner);
         }

         if(this.tick >= this.life) {
            if(this.tick == this.life && this.target != null) {
               World.addSprite((short)93, 0, this.x, this.y, this.side, this.owner);
            }

            if(this.particles.size() == 0) {
               this.kill();
            }
         } else {
            // Trail puffs are laid at the position before the move, then aged out at age 3 by the
            // loop below.
            if(this.variant == 1 || this.variant == 2) {
               Bullet trail = new Bullet(this.x, this.y);
               this.particles.add(trail);
            }

            this.x += this.vx;
            this.y += this.vy;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            p.age++;
            if(p.age >= 3) {
               this.particles.remove(p);
               --i;
            }
         }

         return;
      case 14:
      case 18:
         this.y += this.vy;
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 15:
         // Three timed effects at ticks 5, 10 and 15 appear 20, 30 and 20 px toward the facing
         // side. They use variants 1, 2, 1, which type 16 draws as frames 1, 2, 1; the middle one
         // sits 10 px lower than the other two.
         if(this.tick == 5) {
            int offset = 20;
            if(this.side == 0) {
               offset = -20;
            }

            World.addSprite((short)16, 1, this.x + offset, this.owner.y - this.player.height / 2 - 10 + 5, this.side, this.owner);
         }

         if(this.tick == 10) {
            int offset = 30;
            if(this.side == 0) {
               offset = -30;
            }

            World.addSprite((short)16, 2, this.x + offset, this.player.y - this.player.height / 2 + 5, this.side, this.owner);
         }

         if(this.tick == 15) {
            int offset = 20;
            if(this.side == 0) {
               offset = -20;
            }

            World.addSprite((short)16, 1, this.x + offset, this.player.y - this.player.height / 2 - 10 + 5, this.side, this.owner);
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 16:
      case 72:
         this.x += this.vx;
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 17:
         // The extra 6 ticks let paint step frame 2 back down to 1 before the effect ends.
         if(this.tick >= this.life + 6) {
            this.kill();
            return;
         }
         break;
      case 21:
      case 105:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            p.vy++;
         }

         if(this.tick >= this.life) {
            this.kill();
         }

         return;
      case 22:
         // While flying, three trail puffs are added every even tick.
         if(this.running) {
            if(this.tick % 2 == 0) {
               for(int i = 0; i < 3; ++i) {
                  Bullet trail;
                  (trail = new Bullet(this.x + MathUtil.signed(4), this.y + MathUtil.signed(4))).age = MathUtil.nextInt(3);
                  this.particles.add(trail);
               }
            }

            // Moves on ticks 1 to 5, then stops and hovers until tracking starts at tick 10.
            if(this.tick <= 5) {
               this.x += this.vx;
               this.y += this.vy;
            }

            if(this.tick == 5) {
               this.vx = 0;
               this.vy = 0;
            }

            if(this.tick == 10) {
               // switch to homing mode
               this.life = 60;
               this.speed = 10000;
               this.tickDiv = 2;
               this.angle = 0;
               // Side 0 gives angle 180 and side 2 gives angle 0.
               switch(this.side) {
               case 0:
                  this.angle = 180;
                  break;
               case 2:
                  this.angle = 0;
                  break;
               default:
                  break;
               }

               this.scale = 4096;
               this.vx = 0;
               this.vy = 0;
               this.phase = 0;
               // With cos and sin in thousandths, side 0 gives cos 180 = -1000, so offX = 4096 *
               // -1000 >> 10 = -4000 and offY = 0.
               this.offX = this.scale * MathUtil.cos(this.angle) >> 10;
               this.offY = this.scale * MathUtil.sin(this.angle) >> 10;
            }

            if(this.tick >= 10) {
               this.trackTarget(this.target, 0);
            }
         } else if(this.particles.size() == 0) {
            this.kill();
            World.addSprite((short)91, 0, this.x, this.y, this.side, this.owner);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            // Trail puffs sink 2 px per tick and are removed at age 6.
            p.y += 2;
            p.age++;
            if(p.age >= 6) {
               this.particles.remove(p);
               --i;
            }
         }

         return;
      case 23:
         // Emits three trail puffs every tick of flight, including the tick where it reaches life.
         if(this.tick <= this.life) {
            for(int i = 0; i < 3; ++i) {
               Bullet trail;
               (trail = new Bullet(this.x + MathUtil.signed(4), this.y + MathUtil.signed(4))).age = MathUtil.nextInt(3);
               this.particles.add(trail);
            }

            this.x += this.vx;
            this.y += this.vy;
         }

         // The impact lands at the destination rather than at the bolt, at the moment its flight
         // ends.
         if(this.tick == this.life) {
            World.addSprite((short)1, 0, this.targetX, this.targetY, this.side, this.owner);
         }

         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            p.y += 2;
            p.age++;
            if(p.age >= 4) {
               this.particles.remove(p);
               --i;
            }
         }

         return;
      case 24:
         if(this.target != null) {
            this.x = this.target.x;
            if(this.variant == 0) {
               this.y = this.target.y - this.target.height / 2;
            } else if(this.variant == 1) {
               this.y = this.target.y - this.target.height - 8;
            }
         }

         if(this.tick >= this.life) {
            this.kill();
         }

         return;
      case 25:
         this.updateBurst();
         return;
      case 27:
         this.updateFall();
         return;
      case 28:
         this.y += this.vy;
         if(this.tick >= this.life) {
            this.kill();
         }

         // Starts type 50 effects at ticks 3, 9 and 15, each within 20 px sideways.
         if(this.tick % 6 == 3 && this.tick < 16) {
            World.addSprite((short)50, 0, this.x + MathUtil.signed(20), this.y, this.side, this.owner);
         }

         // While the target is not in state 4, the effect follows it to its mid-height, which
         // overrides the upward drift applied above.
         if(this.target != null && this.target.state != 4) {
            this.x = this.target.x;
            this.y = this.target.y - this.target.height / 2;
            return;
         }
         break;
      case 29:
         this.updateDrop();
         return;
      case 30:
         for(int i = 0; i < this.particles.size(); ++i) {
            Beam beam;
            (beam = (Beam)this.particles.get(i)).update();
            // The test uses this.tick, not the beam, so every beam is removed on the same tick.
            if(this.tick >= this.life) {
               this.particles.remove(beam);
               --i;
            }
         }

         if(this.tick >= this.life) {
            // After duration has passed, the effect ends instead of respawning.
            if(Game.time - this.startTime >= this.duration) {
               this.particles.clear();
               this.kill();
               break;
            }

            // Otherwise it restarts from tick 0 with a new 4 to 6 tick life and a new set of eight
            // shards in fresh colours.
            this.life = MathUtil.range(4, 6);
            this.tick = 0;
            this.spawnShards(this.speed, this.burstMin, this.burstMax, 0);
         }

         return;
      case 31:
         this.y += this.vy;
         // The column particle is added at tick 6, and from tick 8 the effect, and with it the
         // column, rises 25 px per tick.
         if(this.tick == 6) {
            Bullet column;
            (column = new Bullet(this.x, this.y)).vy = 0;
            column.kind = 1;
            column.frame = 0;
            column.life = 10;
            this.particles.add(column);
         }

         if(this.tick == 8) {
            this.vy = -25;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            if(p.kind == 1) {
               // The column copies the effect's vy each tick so that the two move together.
               p.vy = this.vy;
            }

            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Four more bubbles are added at ticks 2, 5 and 8.
         if(this.tick < 10 && this.tick % 3 == 2) {
            for(int i = 0; i < 4; ++i) {
               Bullet bubble;
               (bubble = new Bullet(this.x + MathUtil.signed(20), this.y - MathUtil.nextInt(30) + 10)).vy = -2 - MathUtil.nextInt(4);
               bubble.kind = 0;
               bubble.frame = MathUtil.nextInt(this.anim2.frameCount);
               bubble.life = MathUtil.range(12, 20);
               this.particles.add(bubble);
            }
         }

         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 32:
         // Snaps to the target only after tick 5, once the drop from above has stopped.
         if(this.target != null && this.tick > 5) {
            this.x = this.target.x;
            this.y = this.target.y;
         }

         // Falling bubbles are added at ticks 1 and 2 and then every third tick (5, 8, 11 and 14)
         // while tick is below life.
         if(this.tick < this.life && (this.tick % 3 == 2 || this.tick < 3)) {
            for(int i = 0; i < 4; ++i) {
               Bullet bubble;
               (bubble = new Bullet(this.x + MathUtil.signed(20), this.y + MathUtil.nextInt(30) - 72)).vy = 2 + MathUtil.nextInt(4);
               bubble.kind = 0;
               bubble.frame = MathUtil.nextInt(this.anim2.frameCount);
               bubble.life = MathUtil.range(12, 20);
               this.particles.add(bubble);
            }
         }

         if(this.tick == 5) {
            this.vy = 0;
         }

         this.y += this.vy;

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            if(p.kind == 1) {
               p.vy = this.vy;
            }

            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 33:
         // The height is two-thirds of the owner's height above its lifted feet, plus 10. An owner
         // 60 px tall gives owner.y - lift - 40 + 10.
         if(this.tick % 5 == 0) {
            int offset = 28;
            if(this.side == 0) {
               offset = -28;
            }

            World.addSprite((short)25, 2, this.owner.x + offset, this.owner.y - this.owner.lift - (this.owner.height / 3 << 1) + 10, this.side, this.owner);
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 35:
         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 36:
         if(this.tick <= this.life) {
            this.x += this.vx;
            this.y += this.vy;
         }

         if(this.tick > this.life) {
            this.kill();
            return;
         }
         break;
      case 37:
         this.updateSweep();
         return;
      case 38:
         this.updateRain();
         return;
      case 39:
      case 40:
         if(this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y - this.target.height - 20;
            // Type 40 starts a type 38 effect at the target's mid-height once, at tick 4.
            if(this.type == 40 && this.tick == 4) {
               World.addSprite((short)38, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
            }
         }

         if(this.tick > this.life) {
            this.kill();
            // Chain step: an expiring type 39 variant 1 starts type 40 on the same target and a
            // type 108 swarm with variant 8.
            if(this.type == 39 && this.variant == 1) {
               World.addSprite((short)40, 0, this.target.x, this.target.y - this.target.height - 20, this.target.id, this.target.kind, (byte)0, this.owner);
               World.addSprite((short)108, 8, this.target.x, this.target.y - this.target.height / 2, (byte)0, this.owner);
               return;
            }
         }
         break;
      case 41:
         // Variant 1 moves above the target on tick 1 and starts a type 39 there, which begins the
         // 41 → 39 → 40 → 38 chain.
         if(this.variant == 1 && this.tick == 1 && this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y - this.target.height - 20;
            World.addSprite((short)39, 0, this.target.x, this.target.y - this.target.height - 20, this.target.id, this.target.kind, (byte)0, this.owner);
         }

         if(this.tick > this.life) {
            this.kill();
            return;
         }
         break;
      case 44:
         if(this.tick % 4 == 0) {
            // Starts a type 35 effect every 4 ticks, 25 px toward the facing side at two-thirds of
            // the player's height.
            int offset = 25;
            if(this.side == 0) {
               offset = -25;
            }

            World.addSprite((short)35, 0, this.player.x + offset, this.player.y - this.player.lift - (this.player.height / 3 << 1) + 10, this.side, this.owner);
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 47:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Ends as soon as the last puff has gone, whatever the tick.
         if(this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 48:
      case 50:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            p.vy++;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 49:
         this.x += this.vx;
         this.y += this.vy;
         if(this.tick >= this.life) {
            // At the end of its flight the bolt starts a type 50 effect at the target's mid-height
            // and hits it with strength 2.
            World.addSprite((short)50, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
            this.hitTarget(2, this.target);
            this.kill();
            return;
         }
         break;
      case 51:
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 54:
         this.updateSpray();
         return;
      case 55:
         if(this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 56:
         // At tick 3 the target is moved here and its last position is overwritten too. The swap
         // happens only if its state is not 4, and hidden is cleared at the end of life.
         if(this.tick == 3 && this.target != null && this.target.state != 4) {
            this.target.x = this.x;
            this.target.y = this.y;
            this.target.lastX = this.x;
            this.target.lastY = this.y;
         }

         if(this.tick >= this.life) {
            this.target.hidden = false;
            this.kill();
            return;
         }
         break;
      case 59:
         // lockId is released at tick 10.
         if(this.tick == 10) {
            this.lockId = -1;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            // Chunks fall with gravity until age reaches their phase, then stop where they are. A
            // chunk resting on a tile other than 0 or 2 is given age 100, which removes it below.
            if(p.age < p.phase) {
               p.vy++;
            } else if(p.age == p.phase) {
               p.vx = 0;
               p.vy = 0;
               int tile;
               if((tile = Game.map.tileAt(p.x, p.y)) != 0 && tile != 2) {
                  p.age = 100;
               }
            }

            if(p.age >= 100 || p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.tick >= this.life) {
            this.kill();
         }

         return;
      case 60:
      case 107:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 62:
         // A segment is laid on each odd tick up to life - 20. The first has frame 0, the one at
         // tick life - 20 has frame 2 and the rest frame 1; with vx 10 they are spaced 20 px
         // apart.
         if(this.tick <= this.life - 20 && this.tick % 2 == 1) {
            Bullet segment = new Bullet(this.x, this.y);
            if(this.tick == 1) {
               segment.frame = 0;
            } else if(this.tick == this.life - 20) {
               segment.frame = 2;
            } else {
               segment.frame = 1;
            }

            this.particles.add(segment);
         }

         this.x += this.vx;
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 69:
      case 83:
         // Ends on elapsed Game.time through the inherited fields rather than on tick.
         if(Game.time - super.startTime >= this.endTime) {
            this.kill();
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            // Each orbit particle reverses direction at y 0 and y -30, so it bounces within 30 px
            // above the target's feet.
            if((p = (Bullet)this.particles.get(i)).vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
               p.vy = -p.vy;
            }

            p.y += p.vy;
         }

         return;
      case 70:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            if((p = (Bullet)this.particles.get(i)).vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
               p.vy = -p.vy;
            }

            p.y += p.vy;
         }

         // At tick 30 the target is moved to targetX and targetY, which spawnDebris set to the
         // effect's spawn point.
         if(this.tick == 30) {
            this.target.x = this.targetX;
            this.target.y = this.targetY;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 73:
      case 74:
         // Each variant moves one endpoint along x and the other along y by speed per tick, so the
         // line sweeps. Variant 3, for example, moves x right and targetY down.
         if(this.variant == 3) {
            this.x += this.speed;
            this.targetY += this.speed;
         } else if(this.variant == 0) {
            this.targetX -= this.speed;
            this.y += this.speed;
         } else if(this.variant == 1) {
            this.x -= this.speed;
            this.targetY -= this.speed;
         } else if(this.variant == 2) {
            this.targetX += this.speed;
            this.y -= this.speed;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 75:
      case 78:
         // Stays still for the first 10 ticks before flying with its aimed velocity.
         if(this.tick > 10) {
            this.x += this.vx;
            this.y += this.vy;
         }

         if(this.tick < this.life + 10) {
            // The loop runs once, so one ember is added per tick until life + 10.
            for(int i = 0; i <= 0; ++i) {
               Bullet ember;
               (ember = new Bullet(this.x + MathUtil.signed(4), this.y + MathUtil.signed(4))).frame = MathUtil.nextInt(3);
               ember.vy = -1 + MathUtil.nextInt(3);
               ember.vx = MathUtil.signed(2);
               ember.life = 8 + MathUtil.nextInt(4);
               this.particles.add(ember);
            }
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            p.vy++;
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.tick >= this.life + 10 && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 76:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 79:
         this.y += this.vy;
         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 84:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            // After a splash outlives its life it switches to frame 2 two ages later and frame 3
            // four ages later, and it is removed at six ages over.
            if(p.age > p.life) {
               if(p.age - p.life == 2) {
                  p.frame = 2;
               }

               if(p.age - p.life == 4) {
                  p.frame = 3;
               }

               if(p.age - p.life == 6) {
                  this.particles.remove(p);
                  --i;
               }
            }
         }

         if(this.particles.size() == 0 && this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 85:
         this.updateWave();
         return;
      case 88:
         this.y += this.vy;
         // vy becomes 3 at tick 16, the first tick whose entry is 4, and only while vy is still
         // zero.
         if(this.vy == 0 && this.frameSeq[this.tick] == 4) {
            this.vy = 3;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 93:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            p.vy++;
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Ends when every chip has fallen and expired, whatever the value of life.
         if(this.tick > 0 && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 95:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            // Each streak rises until it is more than 60 px above its groundY, then snaps back, so
            // the streaks repeat for as long as the effect exists.
            if(p.y < p.groundY - 60) {
               p.y = p.groundY;
            }
         }

         return;
      case 96:
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile bolt = (Projectile)this.particles.get(i);
            bolt.age++;
            // The bolt flies until its age reaches its life, then stays pinned to the target's
            // mid-height.
            if(bolt.age < bolt.life) {
               bolt.x += bolt.vx;
               bolt.y += bolt.vy;
            } else {
               if(this.target != null) {
                  bolt.vx = 0;
                  bolt.vy = 0;
                  bolt.x = this.target.x;
                  bolt.y = this.target.y - this.target.height / 2;
               }

               // Losing the target, or the target entering state 4 or dying, ends the effect and
               // drops its bolt.
               if(this.target == null || this.target.state == 4 || this.target.isDead()) {
                  this.particles.clear();
                  this.kill();
               }
            }
         }

         // When duration runs out, each bolt leaves three type 4 effects at offsets (-20, -20),
         // (0, 0) and (20, -20) around it before the effect ends.
         if(Game.time - this.startTime >= this.duration) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Projectile bolt = (Projectile)this.particles.get(i);

               for(int j = 0; j < 3; ++j) {
                  World.addSprite((short)4, 0, bolt.x - 20 + j * 20, bolt.y - 20 + j % 2 * 20, this.side, this.owner);
               }
            }

            this.particles.clear();
            this.kill();
            return;
         }
         break;
      case 97:
         this.x += this.vx;
         this.y += this.vy;
         if(this.tick == this.life && this.target != null) {
            World.addSprite((short)35, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
         }

         if(this.tick >= this.life + 5) {
            this.kill();
            return;
         }
         break;
      case 98:
      case 99:
         // A puff is added every third tick until 5 ticks before life. Puffs age out at 5, which
         // matches the p.age % 5 frame in paint.
         if(this.tick % 3 == 0 && this.tick <= this.life - 5) {
            Bullet puff = new Bullet(this.x + MathUtil.signed(30), this.y + MathUtil.signed(10));
            this.particles.add(puff);
         }

         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            p.age++;
            if(p.age >= 5) {
               this.particles.remove(p);
               --i;
            }
         }

         return;
      case 101:
      case 104:
         // Sparks are added in two waves, at ticks 3 and 6.
         if(this.tick == 3 || this.tick == 6) {
            int sparkCount = MathUtil.range(4, 7);

            for(int i = 0; i < sparkCount; ++i) {
               Bullet spark;
               (spark = new Bullet(this.x + MathUtil.signed(20), this.y + MathUtil.signed(10))).life = MathUtil.range(8, 11);
               spark.vy = -MathUtil.range(5, 7);
               this.particles.add(spark);
            }
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            if(p.age > p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.particles.size() == 0 && this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 102:
         // Held 6 px to one side of the target, chosen by variant, and 14 px below its mid-height.
         if(this.target != null) {
            if(this.variant == 0) {
               this.x = this.target.x + 6;
            } else {
               this.x = this.target.x - 6;
            }

            this.y = this.target.y - this.target.height / 2 + 14;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 103:
         if(this.tick == 15) {
            this.lockId = -1;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 106:
         // While it lasts, a target in state 4 is set to state 2 with cooldown 10 on every tick.
         if(this.target != null && this.target.state == 4) {
            this.target.state = 2;
            this.target.cooldown = 10;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 108:
         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            // Gravity is applied only on even ages, so bugs fall at half the rate of the other
            // particle types.
            if((p = (Bullet)this.particles.get(i)).age % 2 == 0) {
               p.vy++;
            }

            p.update();
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 110:
      case 115:
         if(this.tick == 10) {
            this.lockId = -1;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            // A flag-1 chunk's frame climbs near the end of its life: age life - 1 gives 2 - 1 =
            // 1. The clamp below keeps the frame between 0 and 2.
            if(p.flag == 1) {
               if(p.age > p.life - 2) {
                  p.frame = 2 - (p.life - p.age);
               }

               if(p.frame > 2 || p.frame < 0) {
                  p.frame = 2;
               }
            }

            if(p.age < p.phase) {
               p.vy++;
            } else if(p.age == p.phase) {
               p.vx = 0;
               p.vy = 0;
               int tile;
               if((tile = Game.map.tileAt(p.x, p.y)) != 0 && tile != 2) {
                  p.age = 100;
               } else if(this.type != 115 && MathUtil.nextInt(2) == 0 && (p.frame == 2 || p.frame == 3)) {
                  p.flag = 1;
                  p.frame = 0;
               }
            }

            if(p.age >= 100 || p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Tick 80 is a hard limit, whatever life is and however many chunks remain.
         if(this.tick >= this.life && this.particles.size() == 0 || this.tick >= 80) {
            this.kill();
         }

         return;
      case 111:
         if(this.target != null) {
            this.x = this.target.x;
            this.y = this.target.y;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p;
            (p = (Bullet)this.particles.get(i)).update();
            // Rising particles are relative to the effect, which follows the target. They are
            // dropped once they are more than 210 px above it.
            if(p.y < -210) {
               this.particles.removeAt(i);
               --i;
            }
         }

         if(this.tick % 2 == 1) {
            for(int i = 0; i < 3; ++i) {
               Bullet rising;
               (rising = new Bullet(MathUtil.signed(20), -5 + MathUtil.nextInt(10))).vy = -MathUtil.range(12, 20);
               rising.frame = MathUtil.nextInt(this.anim2.frameCount);
               this.particles.add(rising);
            }
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 112:
         // Holds frame 0 and then steps up to 3 in the last 6 ticks. With life 40: tick 34 gives
         // 0, ticks 35 to 36 give 1, ticks 37 to 38 give 2 and tick 39 gives 3.
         if(this.tick >= this.life - 6) {
            this.frame = 3 - (this.life - this.tick) / 2;
         } else {
            this.frame = 0;
         }

         if(this.tick >= this.life) {
            this.kill();
            return;
         }
         break;
      case 113:
         // A type 63 effect with variant 3 starts at the centre on the first tick.
         if(this.tick == 1) {
            World.addSprite((short)63, 3, this.x, this.y, this.side, this.owner);
         }

         // On ticks 1 to 7 each arm gains a particle at its base angle + tick * 5. Its horizontal
         // radius is tick * speed px and its vertical radius tick * (speed - 4) px, in
         // thousandths; at tick 3 with speed 12 that is 36 px by 24 px, turned 15 degrees. Over
         // the 7 ticks this adds 28 particles.
         if(this.tick < 8) {
            // four spiral arms, positions in thousandths
            Bullet arm1;
            (arm1 = new Bullet()).x = this.x * 1000 + MathUtil.cos(this.angle + this.tick * 5) * this.tick * this.speed;
            arm1.y = this.y * 1000 + MathUtil.sin(this.angle + this.tick * 5) * this.tick * (this.speed - 4);
            arm1.kind = 0;
            arm1.phase = 0;
            this.particles.add(arm1);
            Bullet arm2;
            (arm2 = new Bullet()).x = this.x * 1000 + MathUtil.cos(this.angle + 90 + this.tick * 5) * this.tick * this.speed;
            arm2.y = this.y * 1000 + MathUtil.sin(this.angle + 90 + this.tick * 5) * this.tick * (this.speed - 4);
            arm2.kind = 0;
            arm2.phase = 1;
            this.particles.add(arm2);
            Bullet arm3;
            (arm3 = new Bullet()).x = this.x * 1000 + MathUtil.cos(MathUtil.normalize(this.angle + 180 + this.tick * 5)) * this.tick * this.speed;
            arm3.y = this.y * 1000 + MathUtil.sin(MathUtil.normalize(this.angle + 180 + this.tick * 5)) * this.tick * (this.speed - 4);
            arm3.kind = 0;
            arm3.phase = 2;
            this.particles.add(arm3);
            Bullet arm4;
            (arm4 = new Bullet()).x = this.x * 1000 + MathUtil.cos(MathUtil.normalize(this.angle + 270 + this.tick * 5)) * this.tick * this.speed;
            arm4.y = this.y * 1000 + MathUtil.sin(MathUtil.normalize(this.angle + 270 + this.tick * 5)) * this.tick * (this.speed - 4);
            arm4.kind = 0;
            arm4.phase = 3;
            this.particles.add(arm4);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Bullet p = (Bullet)this.particles.get(i);
            p.age++;
            // On its first age, each arm particle checks the tile under it. A tile other than 0 or
            // 2 marks it landed so it is removed; otherwise it starts a type 66 effect.
            // Separately, a type 110 effect is started when MathUtil.nextInt(6) returns 0.
            if(p.age == 1) {
               if(p.kind == 0) {
                  int tile;
                  if((tile = Game.map.tileAt(p.x / 1000, p.y / 1000)) != 0 && tile != 2) {
                     p.landed = true;
                  } else {
                     World.addSprite((short)66, 1, p.x / 1000, p.y / 1000, this.side, this.owner);
                  }
               }

               if(MathUtil.nextInt(6) == 0) {
                  World.addSprite((short)110, p.frame, p.x / 1000, p.y / 1000, this.side, this.owner);
               }
            }

            // A particle is removed when its two-ages-per-frame playback of anim2 has finished, or
            // when it landed.
            if(p.age / 2 >= this.anim2.frameCount || p.landed) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.tick >= this.life && this.particles.size() == 0) {
            this.kill();
            return;
         }
         break;
      case 114:
         this.x += this.vx;
         if(this.tick >= this.life) {
            this.kill();
         }
         break;
      default:
         break;
      }

   }

   /**
    * Used by type 25: puffs age out at 3. Variants 2 and 3 add a puff every even tick until life,
    * and the effect ends at life once the last puff is gone.
    */
   private void updateBurst() {
      for(int i = 0; i < this.particles.size(); ++i) {
         Bullet p = (Bullet)this.particles.get(i);
         p.age++;
         if(p.age >= 3) {
            this.particles.remove(p);
            --i;
         }
      }

      if(this.tick >= this.life) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else if((this.variant == 2 || this.variant == 3) && this.tick % 2 == 0) {
         Bullet puff = new Bullet(this.x + MathUtil.signed(15), this.y + MathUtil.signed(20));
         this.particles.add(puff);
      }

   }

   /**
    * Used by type 37. The hit and impacts fire once at tick == life. The effect then waits for its
    * trail, which only variant 1 creates, to age out at 4.
    */
   private void updateSweep() {
      if(this.tick == this.life) {
         this.hitTarget(1, this.target);
         if(this.variant == 1) {
            World.addSprite((short)25, 0, this.targetX, this.targetY, this.side, this.owner);
         } else {
            World.addSprite((short)8, 0, this.targetX, this.targetY, this.side, this.owner);
         }

         World.addSprite((short)93, 2, this.targetX, this.targetY, this.side, this.owner);
      }

      if(this.tick >= this.life) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else if(this.tick > 0) {
         if(this.variant == 1) {
            Bullet trail = new Bullet(this.x, this.y);
            this.particles.add(trail);
         }

         this.x += this.vx;
         this.y += this.vy;
      }

      // The new aim is computed after the tick-1 move, so the speed-14 velocity applies from tick
      // 2. The life check above ran before life grows by 2 here.
      if(this.tick == 1) {
         if(this.target != null) {
            this.targetY = this.target.y - this.target.height / 2;
         }

         int dx = this.targetX - this.x;
         int dy = this.targetY - this.y;
         this.speed = 14;
         this.aimBolt(dx, dy, null);
         this.life += 2;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Bullet p = (Bullet)this.particles.get(i);
         p.age++;
         if(p.age >= 4) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Used by type 38: a drop is added every even tick before life, drops age out at 6, and the
    * effect ends once tick passes life with no drops left.
    */
   private void updateRain() {
      if(this.tick < this.life && this.tick % 2 == 0) {
         Bullet drop;
         (drop = new Bullet()).x = this.x + MathUtil.signed(20);
         drop.y = this.y + MathUtil.signed(20);
         this.particles.add(drop);
      }

      if(this.tick > this.life && this.particles.size() == 0) {
         this.kill();
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Bullet p = (Bullet)this.particles.get(i);
         p.age++;
         if(p.age >= 6) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Three elliptical rings of puffs: 8 at tick 1 (45 degrees apart), 12 at tick 3 (30 degrees
    * apart) and 20 at tick 6 (18 degrees apart). Sin and cos are taken in thousandths here.
    */
   private void updateSpray() {
      if(this.tick >= this.life) {
         this.kill();
      }

      // expanding rings of puffs
      if(this.tick == 1) {
         int angle = 0;

         for(int i = 0; i < 8; ++i) {
            Bullet puff = new Bullet(this.x + MathUtil.cos(angle) * 45 / 1000, this.y + MathUtil.sin(angle) * 35 / 1000);
            this.particles.add(puff);
            angle += 45;
         }
      }

      if(this.tick == 3) {
         int angle = 0;

         for(int i = 0; i < 12; ++i) {
            Bullet puff = new Bullet(this.x + MathUtil.cos(angle) * 65 / 1000, this.y + MathUtil.sin(angle) * 45 / 1000);
            this.particles.add(puff);
            angle += 30;
         }
      }

      int spawned = 0;
      if(this.tick == 6) {
         int angle = 0;

         for(int i = 0; i < 20; ++i) {
            ++spawned;
            Bullet puff = new Bullet(this.x + MathUtil.cos(angle) * 85 / 1000, this.y + MathUtil.sin(angle) * 55 / 1000);
            this.particles.add(puff);
            int tile;
            // For variant 1, outer-ring puffs on tile 0 or 2 also go into debris. spawned counts
            // every puff in the ring, so the type 110 effects start at the 2nd, 4th and later
            // even-numbered puffs whether or not their neighbours qualified.
            if(this.variant == 1 && ((tile = Game.map.tileAt(puff.x, puff.y)) == 0 || tile == 2)) {
               this.debris.add(puff);
               if(spawned % 2 == 0) {
                  World.addSprite((short)110, 0, puff.x, puff.y, this.side, this.owner);
               }
            }

            angle += 18;
         }
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Bullet p = (Bullet)this.particles.get(i);
         p.age++;
         if(p.age >= 3) {
            this.particles.remove(p);
            --i;
         }
      }

      int expired = 0;

      for(int i = 0; i < this.debris.size(); ++i) {
         Bullet p = (Bullet)this.debris.get(i);
         p.age++;
         if(p.age >= 8) {
            // Only every other expiring debris puff in a tick leaves a type 63 effect.
            if(expired % 2 == 0) {
               World.addSprite((short)63, 0, p.x, p.y, this.side, this.owner);
            }

            ++expired;
            this.debris.remove(p);
            --i;
         }
      }

   }

   /**
    * Type 85 version of the type 30 shard cycle: all beams are removed when life ends, then the
    * effect either ends after duration or respawns with beam kinds below 10.
    */
   private void updateWave() {
      for(int i = 0; i < this.particles.size(); ++i) {
         Beam beam;
         (beam = (Beam)this.particles.get(i)).update();
         if(this.tick >= this.life) {
            this.particles.remove(beam);
            --i;
         }
      }

      if(this.tick >= this.life) {
         if(Game.time - this.startTime >= this.duration) {
            this.particles.clear();
            this.kill();
            return;
         }

         this.life = MathUtil.range(4, 6);
         this.tick = 0;
         this.spawnShards(this.speed, this.burstMin, this.burstMax, 10);
      }

   }

   /**
    * Used by type 29: hits the target once at life, lays a trail puff every tick of flight, and
    * re-aims at the target's mid-height on tick 1, the same way updateSweep does.
    */
   private void updateDrop() {
      if(this.tick == this.life) {
         this.hitTarget(1, this.target);
         World.addSprite((short)25, 0, this.targetX, this.targetY, this.side, this.owner);
      }

      if(this.tick >= this.life) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else if(this.tick > 0) {
         Bullet trail = new Bullet(this.x, this.y);
         this.particles.add(trail);
         this.x += this.vx;
         this.y += this.vy;
      }

      if(this.tick == 1) {
         if(this.target != null) {
            this.targetY = this.target.y - this.target.height / 2;
         }

         int dx = this.targetX - this.x;
         int dy = this.targetY - this.y;
         this.speed = 14;
         this.aimBolt(dx, dy, null);
         this.life += 2;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Bullet p = (Bullet)this.particles.get(i);
         p.age++;
         if(p.age >= 4) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Used by type 27: at life it hits the target and starts effects at its mid-height. Variant 2
    * lays one trail puff 16 px above the bolt and one 16 px below every tick of flight.
    */
   private void updateFall() {
      if(this.tick == this.life) {
         this.hitTarget(1, this.target);
         if(this.target != null) {
            // tick equals life here, so the type 19 variant is 0 only when life is below 3, and 1
            // otherwise.
            World.addSprite((short)19, this.tick / 3 == 0 ? 0 : 1, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
            World.addSprite((short)93, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
            if(this.variant == 2) {
               World.addSprite((short)108, 6, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
            }
         }
      }

      if(this.tick >= this.life) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else {
         if(this.variant == 2) {
            Bullet above = new Bullet(this.x, this.y - 16);
            this.particles.add(above);
            Bullet below = new Bullet(this.x, this.y + 16);
            this.particles.add(below);
         }

         this.x += this.vx;
         this.y += this.vy;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Bullet p = (Bullet)this.particles.get(i);
         p.age++;
         if(p.age >= 3) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Type 22 is not removed by a hit. It only stops flying, and its update then finishes it once
    * the trail has faded.
    */
   public final void hit() {
      if(this.type == 22) {
         this.running = false;
         return;
      }

      this.kill();
   }

   /**
    * Setting tick to -1 also tells spawnShards to clear leftover beams if it is called after the
    * kill.
    */
   public final void kill() {
      this.finished = true;
      this.tick = -1;
   }

   /**
    * Velocities are in hundredths. The base form takes vx from MathUtil.spread(150, 400) and vy
    * from -MathUtil.range(700, 1000), an upward start of 7 to 10 px per tick. Variant 1 raises
    * both bounds, to spread(200, 500) and range(750, 1100).
    */
   private void randomizeVelocity() {
      int boost = 0;
      if(this.variant == 1) {
         boost = 50;
      }

      this.vx = MathUtil.spread(boost + 150, 400 + (boost << 1));
      this.vy = -MathUtil.range(boost + 700, 1000 + (boost << 1));
   }

   /**
    * Builds eight Beam children around the anchor, one per 45 degree sector plus one roughly
    * opposite each. Colours come from the palette row at paletteIndex. maxLength is lifted to
    * minLength + 1 when it is not larger.
    */
   private void spawnShards(int baseSpeed, int minLength, int maxLength, int kindRange) {
      if(this.tick == -1) {
         this.particles.clear();
      }

      this.shardColors = new int[4];
      if(maxLength <= minLength) {
         maxLength = minLength + 1;
      }

      for(int i = 0; i < 4; ++i) {
         // When MathUtil.nextInt(2) returns 0, a random column of the row is used; otherwise
         // column 2.
         if(MathUtil.nextInt(2) == 0) {
            this.shardColors[i] = palette[this.paletteIndex][MathUtil.nextInt(3)];
         } else {
            this.shardColors[i] = palette[this.paletteIndex][2];
         }
      }

      // one shard per quadrant plus one on the opposite side
      for(int i = 0; i < 4; ++i) {
         Beam beam = new Beam();
         // The sectors are 5 to 40, 50 to 85, 95 to 130 and 140 to 175 degrees. A 5 degree margin
         // keeps neighbouring shards apart.
         int arcStart = 5 + i * 45;
         int arcEnd;
         if((arcEnd = 45 + i * 45 - 5) <= arcStart) {
            arcEnd = arcStart + 1;
         }

         int length = MathUtil.range(minLength, maxLength);
         int beamSpeed = MathUtil.range(baseSpeed, baseSpeed + 3);
         int arcAngle = MathUtil.range(arcStart, arcEnd);
         int gap = MathUtil.range(13, 23);
         boolean mirrored = MathUtil.nextInt(4) == 0;
         int angle = MathUtil.normalize(arcAngle % 360);
         // Both ends lie on the angle's ray away from the anchor: the far end at length + gap px
         // and the near end at gap px, scaled by 1000. At 90 degrees (sin 1000, cos 0), for
         // example, both ends sit to the left of the anchor. The velocity uses the same sin and
         // cos times beamSpeed.
         beam.init(this.anchorX - MathUtil.sin(angle) * (length + gap), this.anchorY - MathUtil.cos(angle) * (length + gap), this.anchorX - MathUtil.sin(angle) * gap, this.anchorY - MathUtil.cos(angle) * gap, MathUtil.sin(angle) * beamSpeed, MathUtil.cos(angle) * beamSpeed, mirrored);
         if(kindRange > 0) {
            beam.kind = MathUtil.nextInt(kindRange);
         }

         this.particles.add(beam);
         Beam opposite = new Beam();
         // The opposite beam reuses the length, gap, speed and mirrored flag, at 180 degrees plus
         // a small spread. This makes the spray roughly symmetric.
         int oppositeAngle = MathUtil.normalize((angle + (180 + MathUtil.spread(2, 5))) % 360);
         opposite.init(this.anchorX - MathUtil.sin(oppositeAngle) * (length + gap), this.anchorY - MathUtil.cos(oppositeAngle) * (length + gap), this.anchorX - MathUtil.sin(oppositeAngle) * gap, this.anchorY - MathUtil.cos(oppositeAngle) * gap, MathUtil.sin(oppositeAngle) * beamSpeed, MathUtil.cos(oppositeAngle) * beamSpeed, mirrored);
         if(kindRange > 0) {
            opposite.kind = MathUtil.nextInt(kindRange);
         }

         this.particles.add(opposite);
      }

   }

   /**
    * Creates count orbit particles with offsets between 0 and -30 and bouncing speeds. It stores
    * the spawn point in targetX and targetY, then moves the effect onto the target, so target must
    * be set.
    */
   private void spawnDebris(int count) {
      this.anim = new Animation(179, 54, 25);

      for(int i = 0; i < count; ++i) {
         Bullet orbit;
         (orbit = new Bullet()).y = -MathUtil.nextInt(30);
         orbit.vy = MathUtil.spread(3, 8);
         orbit.frame = 3 + MathUtil.nextInt(3);
         this.particles.add(orbit);
      }

      this.targetX = this.x;
      this.targetY = this.y;
      this.x = this.target.x;
      this.y = this.target.y;
   }

   private void burst() {
      // For types 59 and 110 the life that holds is the one from MathUtil.range(34, 60). Types 107
      // and 115 replace it in their own branches below.
      this.life = MathUtil.range(24, 40);
      this.anim = new Animation(139, 10, 10);
      int count = MathUtil.range(4, 8);
      this.life = MathUtil.range(34, 60);
      if(this.type == 107) {
         this.anim = new Animation(162, 10, 20);
         count = MathUtil.range(3, 5);
         this.life = MathUtil.range(10, 16);
      } else if(this.type == 110) {
         this.anim = new Animation(227, 10, 10, 4);
         this.anim2 = new Animation(226, 13, 11, 3);
         this.life = MathUtil.range(34, 60);
      } else if(this.type == 115) {
         count = MathUtil.range(10, 14);
         this.anim = new Animation(262, 20, 15);
         this.anim2 = new Animation(261, 61, 33);
         this.life = MathUtil.range(104, 130);
      }

      for(int i = 0; i < count; ++i) {
         Bullet chunk;
         (chunk = new Bullet()).x = this.x + MathUtil.signed(5);
         chunk.y = this.y + MathUtil.signed(7);
         chunk.frame = MathUtil.nextInt(this.anim.frameCount);
         chunk.phase = MathUtil.range(12, 16);
         chunk.kind = MathUtil.nextInt(2);
         chunk.vy = MathUtil.spread(2, 5) - 6;
         chunk.vx = MathUtil.nextInt(5);
         if(this.type == 110) {
            chunk.frame = MathUtil.nextInt(4);
         } else if(this.type == 115) {
            // Type 115 chunks start 15 px higher and land sooner. Their own life is 70 to 100
            // ticks past landing, and the first chunk always takes frame 3.
            chunk.y -= 15;
            if(i == 0) {
               chunk.frame = 3;
            } else {
               chunk.frame = MathUtil.nextInt(3);
            }

            chunk.phase = MathUtil.range(8, 12);
            chunk.life = chunk.phase + MathUtil.range(70, 100);
            chunk.vx = 1 + MathUtil.nextInt(5);
            this.lockId = -1;
         } else if(this.type == 107) {
            chunk.kind = MathUtil.nextInt(2);
            chunk.vy = MathUtil.spread(2, 5);
            chunk.vx = MathUtil.range(2, 5);
         }

         // Even-indexed chunks are mirrored so the burst spreads to both sides.
         if(i % 2 == 0) {
            chunk.vx = -chunk.vx;
         }

         this.particles.add(chunk);
      }

   }

   /**
    * Used by type 108. Bugs are spread around the spawn point with random kind, which paint uses
    * to choose between anim2 and anim, and they are mirrored by index to fly both ways.
    */
   private void swarm() {
      this.life = MathUtil.range(12, 18);
      this.anim2 = new Animation(220, 9, 9, 4);
      this.anim = new Animation(221, 5, 5, 4);
      int count = MathUtil.range(8, 12);

      for(int i = 0; i < count; ++i) {
         Bullet bug;
         (bug = new Bullet()).x = this.x + MathUtil.signed(3);
         bug.y = this.y + MathUtil.signed(5);
         bug.frame = MathUtil.nextInt(4);
         bug.kind = MathUtil.nextInt(3);
         bug.vy = MathUtil.spread(1, 4) - 5;
         bug.vx = MathUtil.nextInt(6);
         if(i % 2 == 0) {
            bug.vx = -bug.vx;
         }

         this.particles.add(bug);
      }

   }

   /**
    * Used by type 105. Screen-placed burst, 60 px left of centre for variant 0 and 100 px right of
    * it otherwise, at y 40. paint adds BaseScreen.view.x to each chunk.
    */
   private void sideBurst() {
      if(this.variant == 0) {
         this.x = Display2.screenWidth / 2 - 60;
      } else {
         this.x = Display2.screenWidth / 2 + 100;
      }

      this.y = 40;
      this.life = MathUtil.range(16, 22);
      this.anim = new Animation(139, 10, 10);
      int count = MathUtil.range(5, 9);

      for(int i = 0; i < count; ++i) {
         Bullet chunk;
         (chunk = new Bullet()).x = this.x + MathUtil.signed(5);
         chunk.y = this.y + MathUtil.signed(7);
         chunk.frame = MathUtil.nextInt(this.anim.frameCount);
         chunk.kind = MathUtil.nextInt(2);
         chunk.vy = -MathUtil.range(6, 9);
         chunk.vx = MathUtil.range(1, 4);
         if(i % 2 == 0) {
            chunk.vx = -chunk.vx;
         }

         this.particles.add(chunk);
      }

   }

   /**
    * Used by type 104. Same screen placement as sideBurst, with six sparks thrown upward. update
    * adds more sparks at ticks 3 and 6.
    */
   private void rowBurst() {
      if(this.variant == 0) {
         this.x = Display2.screenWidth / 2 - 60;
      } else {
         this.x = Display2.screenWidth / 2 + 100;
      }

      this.y = 40;
      this.anim = new Animation(204, 7, 7);
      this.life = 12;

      for(int i = 0; i < 6; ++i) {
         Bullet spark;
         (spark = new Bullet(this.x + MathUtil.signed(30), this.y + MathUtil.signed(10))).life = MathUtil.range(8, 11);
         spark.vy = -MathUtil.range(5, 7);
         this.particles.add(spark);
      }

   }

   private void pattern() {
      this.anim = new Animation(210, 63, 75);
      // Unset entries stay 0, so the frames are 0 for ticks 0 to 1, 1 for ticks 2 to 4, 2 for
      // ticks 5 to 14, 1 for ticks 15 to 16 and 0 for ticks 17 to 19. Life equals the length, 20.
      int[] seq = new int[20];
      seq[2] = 1;
      seq[3] = 1;
      seq[4] = 1;
      seq[5] = 2;
      seq[6] = 2;
      seq[7] = 2;
      seq[8] = 2;
      seq[9] = 2;
      seq[10] = 2;
      seq[11] = 2;
      seq[12] = 2;
      seq[13] = 2;
      seq[14] = 2;
      seq[15] = 1;
      seq[16] = 1;
      this.frameSeq = seq;
      this.life = this.frameSeq.length;
   }

   /**
    * Used by type 102: a 30-tick effect held beside the target. update repeats the same placement
    * every tick.
    */
   private void flare() {
      this.anim = new Animation(207, 14, 14);
      this.anim2 = new Animation(78, 22, 28);
      this.life = 30;
      if(this.target != null) {
         if(this.variant == 0) {
            this.x = this.target.x + 6;
         } else {
            this.x = this.target.x - 6;
         }

         this.y = this.target.y - this.target.height / 2 + 14;
      }

   }

   /**
    * Used by type 101: four upward sparks, with more added by update at ticks 3 and 6.
    */
   private void flare2() {
      this.anim = new Animation(204, 7, 7);
      this.life = 12;

      for(int i = 0; i < 4; ++i) {
         Bullet spark;
         (spark = new Bullet(this.x + MathUtil.signed(20), this.y + MathUtil.signed(10))).life = MathUtil.range(8, 11);
         spark.vy = -MathUtil.range(5, 7);
         this.particles.add(spark);
      }

   }

   /**
    * Used by type 96. It raises the start point 25 px and fires one Projectile toward the target's
    * mid-height at speed 16. Without a target it sets finished directly, leaving tick unchanged,
    * unlike kill().
    */
   private void hook() {
      if(this.target != null) {
         this.y -= 25;
         this.speed = 16;
         this.anim = new Animation(188, 9, 16);
         Projectile bolt = new Projectile();
         Projectile aimed = this.aimBoltTo(this.target.x - this.x, this.target.y - this.target.height / 2 - (this.y - this.target.lift), bolt, this.x, this.y, this.target.x, this.target.y - this.target.height / 2);
         this.particles.add(aimed);
         return;
      }

      this.finished = true;
   }
}
