/*
 * Runs short-lived game effects, one instance per effect, with behaviour picked by the numeric
 * type and refined by variant. A constructor stores position, facing and owner, plus a target,
 * lifetime or anchor entity where given, then initByType sets the sprites, frame timing, velocity
 * and starting particles for that type. Each game step tick() advances frame, moves the effect and
 * its particle groups, and calls kill() once the type's end condition holds. render() and
 * renderAt() draw from the same fields. Many types start further effects through
 * GameScreen.spawnEffect or Effects.spawn, and some move or flag their anchor entity.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.Screen;

/**
 * Fields used but not declared here, such as frame, endTick, frameStep, sprite, detailSprite,
 * glowSprite, velX, velY, baseX and hitTimer, come from the Actor superclass. Their meaning for
 * each type is fixed in initByType and read back in tick and render.
 */
public final class Enemy extends Actor {
   /**
    * Holds Game.ticks from the moment a constructor that takes a lifetime ran. Types 30, 85 and 96
    * end once Game.ticks minus this value reaches lifetimeTicks. The two constructors without a
    * lifetime leave both fields at zero.
    */
   private long spawnTick;
   private int lifetimeTicks;
   /**
    * Sub-style chosen by the caller, and some types rewrite it. Type 11 stores a sprite id in it,
    * type 17 copies it into endTick, and types 30 and 85 copy it into paletteIndex.
    */
   private byte variant = 0;
   /**
    * Holds each effect's sub-objects. Most types store Particle objects, types 7 and 96 store
    * Projectile objects, and types 30 and 85 store Shard objects. render and tick cast by type, so
    * adding the wrong kind to a type's group throws ClassCastException.
    */
   private Group particles = new Group();
   /**
    * Second group, filled only by tickBurst for type 54 variant 1. It holds the same Particle
    * objects that are also in particles, so their ages advance in both loops.
    */
   private Group debris = new Group();
   /**
    * Random start offset added to the animation frame by types 13 and 23. Type 20 instead passes
    * it to draw as the facing argument.
    */
   private int frameOffset = 0;
   /**
    * Entity the effect follows, marks or hits. Only the anchored constructor sets it; the others
    * leave it null. Types that read it without a null check, such as 24, 56, 69, 70, 83 and 97,
    * need that constructor.
    */
   private Entity2 anchor;
   /**
    * Read only by type 22 and cleared only by endAttack for that type. While it is true the orb is
    * drawn and moves; afterwards only its falling trail remains until the trail empties.
    */
   private boolean active = true;
   /**
    * Explicit frame list, one entry per tick, for types 26, 88, 91, 92 and 103. render checks
    * frame against its length before indexing, so frames past the end draw nothing.
    */
   private int[] frameSequence;
   /**
    * Colour table shared by every instance, one row of three colour ints per palette. spawnShards
    * picks from the row at paletteIndex. cinitclone fills it from the static initializer.
    */
   public static int[][] palettes;
   /**
    * Four colours, one per shard pair, rebuilt by every spawnShards call. render maps shard i to
    * entry i / 2, so both shards of a pair get the same colour.
    */
   private int[] shardColors;
   /**
    * Row of palettes that spawnShards reads. A variant outside the table's three rows makes
    * spawnShards throw ArrayIndexOutOfBoundsException.
    */
   private int paletteIndex = 0;
   /**
    * Stored so that every repeated burst of types 30 and 85 reuses the same arguments. spawnShards
    * receives it as the minimum shard length.
    */
   private int burstSpread;
   /**
    * Passed to spawnShards as the maximum shard length, both for the first burst and for each
    * later one.
    */
   private int burstDuration;

   /**
    * Timed effect: spawnTick is taken from Game.ticks, so the lifetime types can measure elapsed
    * ticks against lifetime. frameStep is reset to 1 before initByType, so a type that does not
    * set it shows a new sprite frame every tick.
    */
   public Enemy(short type, byte variant, int x, int y, int lifetime, byte facing, Entity2 owner) {
      this.frame = 0;
      this.type = type;
      this.variant = variant;
      this.posX = x;
      this.posY = y;
      this.facing = facing;
      this.lifetimeTicks = lifetime;
      this.spawnTick = Game.ticks;
      this.owner = owner;
      this.frameStep = 1;
      this.initByType();
   }

   /**
    * Untimed, untargeted effect. lifetimeTicks, spawnTick, targetX and targetY keep the values the
    * fields already hold, so the dx and dy that initByType computes are measured from those
    * values.
    */
   public Enemy(short type, byte variant, int x, int y, byte facing, Entity2 owner) {
      this.frame = 0;
      this.type = type;
      this.variant = variant;
      this.posX = x;
      this.posY = y;
      this.facing = facing;
      this.owner = owner;
      this.frameStep = 1;
      this.initByType();
   }

   /**
    * Targeted effect. The target is stored before initByType because the aiming types (13, 23, 49,
    * 75, 78) and the distance-sized types (62, 73, 74) read it there.
    */
   public Enemy(short type, byte variant, int x, int y, int targetX, int targetY, byte facing, Entity2 owner) {
      this.frame = 0;
      this.type = type;
      this.variant = variant;
      this.posX = x;
      this.posY = y;
      this.targetX = targetX;
      this.targetY = targetY;
      this.facing = facing;
      this.owner = owner;
      this.frameStep = 1;
      this.initByType();
   }

   /**
    * Anchored effect: looks up the anchor entity by id and team, points the target at it, and then
    * runs initByType with the anchor available.
    */
   public Enemy(short type, byte variant, int x, int y, short anchorId, byte anchorTeam, byte facing, Entity2 owner, int lifetime) {
      this.frame = 0;
      this.type = type;
      this.variant = variant;
      this.posX = x;
      this.posY = y;
      this.facing = facing;
      this.owner = owner;
      this.anchor = Entity2.find(anchorId, anchorTeam);
      // When no entity matches, the effect is killed at once and initByType is skipped, so the
      // effect gets no sprite, timing or particles.
      if(this.anchor == null) {
         this.kill();
      } else {
         this.lifetimeTicks = lifetime;
         this.spawnTick = Game.ticks;
         // The target starts at the anchor's position. Types 13 and 27 re-read it from the anchor
         // inside initByType.
         this.targetX = this.anchor.x;
         this.targetY = this.anchor.y;
         this.alignToTarget();
         this.frameStep = 1;
         this.initByType();
      }
   }

   /**
    * Sets up the effect for its type: sprites, frameStep, endTick (the frame at which tick ends
    * most types), velocity and any starting particles. Types without a case, such as 43, 67 and
    * 94, get no setup here.
    */
   private void initByType() {
      // dx and dy use the target as the constructor left it. Cases that change the target first
      // (13, 27, 49) compute them again.
      int dx = this.targetX - this.posX;
      int dy = this.targetY - this.posY;
      int count;
      switch(this.type) {
      case 0:
         // Shared pattern: with frameStep 2 and endTick 6, frames 0 to 5 show sprite frames 0, 0,
         // 1, 1, 2, 2, and tick kills the effect when frame reaches 6.
         this.frameStep = 2;
         this.endTick = 6;
         this.sprite = new Sprite(3, 30, 50);
         break;
      case 1:
         this.frameStep = 1;
         this.endTick = 4;
         this.sprite = new Sprite(6, 38, 38);
         break;
      case 2:
         this.sprite = new Sprite(195, 40, 27);
         this.detailSprite = new Sprite(32, 45, 45);
         this.endTick = 5;
         break;
      case 3:
         this.sprite = new Sprite(18, 20, 21);
         this.frameStep = 1;
         this.endTick = 4;
         break;
      case 4:
         this.sprite = new Sprite(19, 50, 54);
         // A nonzero variant swaps the sprite and also starts a type 47 effect with variant minus
         // one; for example, variant 1 starts it with variant 0.
         if(this.variant > 0) {
            this.sprite = new Sprite(107, 50, 54);
            GameScreen.spawnEffect((short)47, (byte)(this.variant - 1), this.posX, this.posY, this.facing, this.owner);
         }

         this.frameStep = 1;
         this.endTick = 5;
         break;
      case 5:
         this.sprite = new Sprite(21, 20, 21);
         this.frameStep = 1;
         this.endTick = 4;
         break;
      case 6:
         this.sprite = new Sprite(23, 24, 24);
         if(this.variant == 1) {
            this.detailSprite = new Sprite(27, 24, 24);
         }

         this.frameStep = 1;
         // Types 6 and 87 work in hundredths. The position is scaled up by 100 here,
         // randomizeVelocity gives velocities in the same units, and render divides by 100 again.
         this.endTick = MathUtil.randBetween(12, 20);
         this.posX *= 100;
         this.posY *= 100;
         this.randomizeVelocity();
         break;
      case 7:
         // Type 7 fires its shots from tick, aiming each one from the source entity, which is the
         // owner.
         this.source = this.owner;
         this.sprite = new Sprite(12, 15, 15);
         this.speed = 24;
         this.endTick = 20;
         this.posY -= 6;
         if(this.facing == 0) {
            this.posX -= 20;
         } else {
            this.posX += 20;
         }

         // The final height comes from the source: half the source's height above its y
         // coordinate.
         this.posY = this.source.y - this.source.height / 2;
         break;
      case 8:
         this.sprite = new Sprite(30, 38, 38);
         this.frameStep = 2;
         this.endTick = 6;
         break;
      case 9:
         this.sprite = new Sprite(34, 62, 64);
         this.frameStep = 2;
         this.endTick = 6;
         break;
      case 10:
         // Picks one of four consecutive sprite ids starting at 14, at random.
         this.sprite = new Sprite(14 + MathUtil.randInt(4), 55, 55);
         this.frameStep = 2;
         this.endTick = 6;
         break;
      case 11:
         // variant is reused to hold a sprite id, 14 or 16 (14 plus 0 or 2). At frame 2 tick adds
         // a second layer that uses the id one higher, 15 or 17.
         this.variant = (byte)(14 + (MathUtil.randInt(2) << 1));
         // Type 11 draws only from its particle list. Each particle carries its own sprite and a
         // life of 6 ticks, and the effect ends once both layers have expired.
         Particle first = new Particle();
         first.x = this.posX;
         first.y = this.posY;
         first.life = 6;
         first.sprite = new Sprite(this.variant, 55, 55);
         this.particles.add(first);
         this.frameStep = 2;
         this.endTick = 6;
         // Adds a type 93 spark burst at the same spot when the effect starts.
         GameScreen.spawnEffect((short)93, 0, this.posX, this.posY, this.facing, this.owner);
         break;
      case 12:
         this.sprite = new Sprite(36, 28, 28);
         if(this.variant == 1) {
            this.sprite = new Sprite(106, 28, 28);
            GameScreen.spawnEffect((short)36, 0, this.posX, this.posY, this.facing, this.owner);
         }

         this.frameStep = 2;
         this.endTick = 6;
         break;
      case 13:
         // Aims at the anchor's middle, half its height above its y, when there is an anchor;
         // without one, the constructor's target is used.
         if(this.anchor != null) {
            this.targetX = this.anchor.x;
            this.targetY = this.anchor.y - this.anchor.height / 2;
         }

         dx = this.targetX - this.posX;
         dy = this.targetY - this.posY;
         this.sprite = new Sprite(44, 25, 15);
         // Variants 1 and 2 add a trail sprite, drawn on the particles that tick leaves behind
         // each frame. Variant 2 also adds a glow drawn over the head.
         if(this.variant == 1 || this.variant == 2) {
            this.detailSprite = new Sprite(69, 14, 48);
            if(this.variant == 2) {
               this.glowSprite = new Sprite(27, 24, 32);
            }
         }

         this.frameStep = 1;
         this.speed = 12;
         // aimProjectile gets the offset, with speed 12 already set and no projectile passed; its
         // result is not used here. tick then moves the effect by velX and velY until frame
         // reaches endTick.
         this.aimProjectile(dx, dy, (Projectile)null);
         // Random start frame, so bolts fired together do not animate in step.
         this.frameOffset = MathUtil.randInt(this.sprite.frameCount);
         break;
      case 14:
         this.sprite = new Sprite(42, 53, 48);
         this.velY = 4;
         this.endTick = 4;
         this.frameStep = 2;
         break;
      case 15:
         // Type 15 has no sprite. tick only starts three type 16 effects beside the source, at
         // frames 5, 10 and 15.
         this.source = this.owner;
         this.endTick = 15;
         break;
      case 16:
         this.endTick = 3;
         this.sprite = new Sprite(45, 80, 25);
         this.frameStep = 2;
         // Type 16 slides 4 per tick, to the left unless facing is 2. render draws variant as its
         // fixed sprite frame.
         this.velX = -4;
         if(this.facing == 2) {
            this.velX = 4;
         }
         break;
      case 17:
         this.sprite = new Sprite(39, 53, 28);
         // endTick is the caller's variant. render climbs to sprite frame 2, holds it until
         // endTick, then steps back down, and tick ends the effect 6 frames after endTick.
         this.endTick = this.variant;
         this.hitTimer = -1;
         break;
      case 18:
         this.sprite = new Sprite(33, 62, 42);
         this.endTick = 10;
         this.frameStep = 2;
         this.velY = -2;
         break;
      case 19:
         // Variants 0 and 1 choose a pair of sprites. Any other variant leaves both sprites unset.
         if(this.variant == 0) {
            this.sprite = new Sprite(14, 55, 55);
            this.detailSprite = new Sprite(15, 55, 55);
         } else if(this.variant == 1) {
            this.sprite = new Sprite(16, 55, 55);
            this.detailSprite = new Sprite(17, 55, 55);
         }

         this.endTick = 8;
         this.frameStep = 2;
         break;
      case 20:
         this.sprite = new Sprite(49, 70, 70);
         this.frameStep = 2;
         this.endTick = 6;
         // A random value passed to draw in place of facing.
         this.frameOffset = MathUtil.randInt(8);
         break;
      case 21:
         // During replay type 21 is killed before any setup, so it never creates particles.
         if(Game.replay) {
            this.kill();
         } else {
            this.frameStep = 2;
            this.sprite = new Sprite(48, 12, 11);
            this.detailSprite = new Sprite(30, 38, 38);
            this.endTick = MathUtil.randBetween(12, 16);
            count = MathUtil.randBetween(3, 7);

            // Each particle starts near the centre with an upward speed. Even indexes flip vx so
            // the shower spreads to both sides, and tick adds 1 to vy each step as gravity.
            for(int i = 0; i < count; ++i) {
               Particle p = new Particle();
               p.x = this.posX + MathUtil.randSigned(5);
               p.y = this.posY + MathUtil.randSigned(7);
               p.frame = MathUtil.randInt(this.sprite.frameCount);
               p.kind = MathUtil.randInt(2);
               p.vy = -MathUtil.randBetween(6, 9);
               p.vx = MathUtil.randBetween(1, 4);
               if(i % 2 == 0) {
                  p.vx = -p.vx;
               }

               this.particles.add(p);
            }
         }
         break;
      case 22:
         // Variant 0 or 1 picks a matching orb and trail pair. Other variants leave both unset.
         switch(this.variant) {
         case 0:
            this.sprite = new Sprite(51, 9, 9);
            this.detailSprite = new Sprite(52, 5, 5);
            break;
         case 1:
            this.sprite = new Sprite(53, 9, 9);
            this.detailSprite = new Sprite(54, 5, 5);
         }

         // Launch velocity: sideways in the facing direction (negated for facing 0) and upward.
         // tick applies it only for the first five frames.
         this.velX = MathUtil.randBetween(2, 7);
         if(this.facing == 0) {
            this.velX = -this.velX;
         }

         this.velY = -MathUtil.randBetween(6, 10);
         this.endTick = 30;
         break;
      case 23:
         this.speed = 14;
         this.glowSprite = new Sprite(50, 48, 48);
         this.frameStep = 2;
         this.sprite = new Sprite(0, 14, 14);
         this.detailSprite = new Sprite(52, 5, 5);
         // baseX and baseY keep the launch point, where render draws the muzzle glow during the
         // first six frames.
         this.baseX = this.posX;
         this.baseY = this.posY;
         this.aimProjectile(dx, dy, (Projectile)null);
         break;
      case 24:
         // Type 24 reads the anchor's x without a check. Variant 0 sits at the anchor's middle
         // height and variant 1 sits 8 above its top; tick keeps it there every step.
         this.posX = this.anchor.x;
         if(this.variant == 0) {
            this.sprite = new Sprite(55, 32, 30);
            this.endTick = 6;
            this.frameStep = 1;
            this.posY = this.anchor.y - this.anchor.height / 2;
         } else if(this.variant == 1) {
            this.sprite = new Sprite(56, 28, 15);
            this.endTick = 8;
            this.frameStep = 2;
            this.posY = this.anchor.y - this.anchor.height - 8;
         }
         break;
      case 25:
         this.sprite = new Sprite(68, 28, 44);
         if(this.variant == 1 || this.variant == 2 || this.variant == 3) {
            this.detailSprite = new Sprite(69, 14, 48);
            if(this.variant == 2 || this.variant == 3) {
               this.glowSprite = new Sprite(27, 24, 32);
            }
         }

         // baseX lies 5 units behind the effect, judged by facing: to its left unless facing is 0.
         // Variants 1 to 3 draw their detail sprite there during the first four frames.
         this.baseX = this.posX - 5;
         if(this.facing == 0) {
            this.baseX = this.posX + 5;
         }

         this.frameStep = 2;
         this.endTick = 6;
         // Variant 3 is the short form and ends at frame 4 instead of 6.
         if(this.variant == 3) {
            this.endTick = 4;
         }
         break;
      case 26:
         this.sprite = new Sprite(70, 52, 60);
         this.frameStep = 1;
         this.endTick = 6;
         // The list gives the sprite frame for each tick. render also draws the previous entry
         // mirrored, so two poses overlap. Variant 1 uses a three-step list and ends at frame 4.
         this.frameSequence = new int[]{0, 1, 2, 0, 3};
         if(this.variant == 1) {
            this.endTick = 4;
            this.frameSequence = new int[]{0, 2, 0};
         }
         break;
      case 27:
         // Type 27 flies straight at the anchor's position, not its middle; tickDrop handles the
         // hit at endTick.
         if(this.anchor != null) {
            this.targetX = this.anchor.x;
            this.targetY = this.anchor.y;
         }

         dx = this.targetX - this.posX;
         dy = this.targetY - this.posY;
         this.sprite = new Sprite(72, 32, 60);
         this.detailSprite = new Sprite(27, 24, 32);
         this.frameStep = 2;
         this.speed = 12;
         this.aimProjectile(dx, dy, (Projectile)null);
         break;
      case 28:
         this.frameStep = 1;
         this.sprite = new Sprite(9, 63, 21);
         this.endTick = 24;
         this.velY = -3;
         // Moves to the source's middle only when a source is already set; otherwise the spawn
         // position stays.
         if(this.source != null) {
            this.posX = this.source.x;
            this.posY = this.source.y - this.source.height / 2;
         }

         // Starts the first type 50 effect here. tick adds more at frames 3, 9 and 15.
         GameScreen.spawnEffect((short)50, 0, this.posX, this.posY, this.facing, this.owner);
         break;
      case 29:
         // baseX and baseY keep the start point, where render draws the take-off sprite for the
         // first four frames; tickRise moves posX and posY.
         this.baseX = this.posX;
         this.baseY = this.posY;
         this.endTick = 20;
         this.sprite = new Sprite(74, 60, 74);
         this.detailSprite = new Sprite(75, 82, 25);
         this.glowSprite = new Sprite(18, 20, 21);
         break;
      case 30:
         // Type 30 works in thousandths: the burst centre is stored scaled by 1000. Each burst
         // lasts endTick frames, and tick starts a new burst until lifetimeTicks have passed since
         // spawnTick.
         this.paletteIndex = this.variant;
         this.baseX = this.posX * 1000;
         this.baseY = this.posY * 1000;
         this.endTick = MathUtil.randBetween(4, 6);
         this.speed = 5;
         this.burstSpread = 10;
         this.burstDuration = 20;
         // A phaseRange of 0 leaves every shard's phase at its default value.
         this.spawnShards(this.speed, this.burstSpread, this.burstDuration, 0);
         break;
      case 31:
         this.endTick = 15;
         this.sprite = new Sprite(66, 15, 55, 1);
         this.detailSprite = new Sprite(67, 3, 25, 1);

         // Ten rising sparks (kind 0) start within 20 sideways and about 30 vertically of the
         // spawn point. tick adds four more on frames 2, 5 and 8.
         for(int i = 0; i < 10; ++i) {
            Particle p = new Particle(this.posX + MathUtil.randSigned(20), this.posY - MathUtil.randInt(30) + 10);
            p.vy = -2 - MathUtil.randInt(4);
            p.kind = 0;
            p.frame = MathUtil.randInt(this.detailSprite.frameCount);
            p.life = MathUtil.randBetween(12, 20);
            this.particles.add(p);
         }
         break;
      case 32:
         this.endTick = 15;
         this.sprite = new Sprite(66, 15, 55, 1);
         this.detailSprite = new Sprite(67, 3, 25, 1);
         // Type 32 starts 150 above the spawn point and moves 30 per tick. tick sets the speed to
         // zero at frame 5 before moving, so it moves only on frames 1 to 4, 120 in all, and from
         // frame 6 it follows the anchor.
         this.posY -= 150;
         this.velY = 30;
         // The column particle (kind 1) takes its vy from velY every tick, so it moves together
         // with the effect.
         Particle column = new Particle(this.posX, this.posY);
         column.vy = this.velY;
         column.kind = 1;
         column.frame = 0;
         column.life = 10;
         this.particles.add(column);
         break;
      case 33:
         this.endTick = 8;
         // Type 33 has no sprite; tick starts type 25 effects in front of the owner.
         this.source = this.owner;
         break;
      case 34:
         this.sprite = new Sprite(104, 30, 30);
         this.frameStep = 2;
         this.endTick = 6;
         break;
      case 35:
         this.sprite = new Sprite(89, 28, 44);
         this.frameStep = 2;
         this.endTick = 6;
         break;
      case 36:
         this.sprite = new Sprite(78, 22, 28);
         // A small random sideways drift and an upward speed. tick moves it until frame passes
         // endTick.
         this.velX = MathUtil.randSigned(2);
         this.velY = -3;
         this.endTick = MathUtil.randBetween(7, 12);
         break;
      case 37:
         this.baseX = this.posX;
         this.baseY = this.posY;
         this.endTick = 20;
         this.sprite = new Sprite(69, 14, 48);
         // Variant 1 uses a different detail sprite and adds a glow drawn on the trail particles.
         if(this.variant == 1) {
            this.detailSprite = new Sprite(103, 35, 19);
            this.glowSprite = new Sprite(18, 20, 21);
         } else {
            this.detailSprite = new Sprite(102, 35, 19);
         }
         break;
      case 38:
         this.endTick = 5;
         // Type 38 draws only the sparks that tickSeek creates, using whichever of the two sprites
         // variant picks.
         if(this.variant == 1) {
            this.sprite = new Sprite(104, 30, 30);
         } else {
            this.sprite = new Sprite(82, 30, 30);
         }
         break;
      case 39:
         this.endTick = 8;
         // Sits 20 above the anchor's top when there is an anchor. tick keeps it there.
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y - this.anchor.height - 20;
         }

         this.sprite = new Sprite(95, 32, 27);
         break;
      case 40:
         this.endTick = 6;
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y - this.anchor.height - 20;
         }

         this.sprite = new Sprite(95, 32, 27);
         this.detailSprite = new Sprite(97, 56, 31);
         this.glowSprite = new Sprite(96, 28, 79);
         break;
      case 41:
         this.endTick = 4;
         this.sprite = new Sprite(93, 64, 48);
         break;
      case 42:
         this.endTick = 4;
         this.sprite = new Sprite(98, 78, 70);
         break;
      // The default label sits among the cases; its position has no effect. Types without a case
      // of their own arrive here and get no setup.
      default:
         break;
      case 44:
         // Type 44 has no sprite; tick starts type 35 effects in front of the source every fourth
         // frame.
         this.endTick = 9;
         this.source = this.owner;
         break;
      case 45:
         this.hitTimer = -1;
         this.sprite = new Sprite(168, 112, 69);
         this.endTick = 8;
         this.frameStep = 2;
         break;
      case 46:
         this.endTick = 8;
         this.sprite = new Sprite(24, 15, 240);
         this.detailSprite = new Sprite(26, 40, 20);
         // Starts a type 59 spark effect at the same point when the effect starts.
         GameScreen.spawnEffect((short)59, 0, this.posX, this.posY, this.facing, this.owner);
         break;
      case 47:
         this.sprite = new Sprite(78, 22, 28);
         // Two particles move apart with mirrored sideways speed, one upward and one downward.
         // Variant 1 adds the other diagonal pair with longer lives. tick kills the effect once
         // every particle has expired.
         int spread = MathUtil.randRange(1, 4);
         Particle upper = new Particle(this.posX, this.posY);
         upper.vx = spread;
         upper.vy = -3;
         upper.life = MathUtil.randBetween(7, 12);
         this.particles.add(upper);
         Particle lower = new Particle(this.posX, this.posY);
         lower.vx = -spread;
         lower.vy = 3;
         lower.life = MathUtil.randBetween(7, 12);
         this.particles.add(lower);
         if(this.variant == 1) {
            Particle upperBack = new Particle(this.posX, this.posY);
            upperBack.vx = -spread;
            upperBack.vy = -3;
            upperBack.life = MathUtil.randBetween(10, 14);
            this.particles.add(upperBack);
            Particle lowerBack = new Particle(this.posX, this.posY);
            lowerBack.vx = spread;
            lowerBack.vy = 3;
            lowerBack.life = MathUtil.randBetween(10, 14);
            this.particles.add(lowerBack);
         }
         break;
      case 48:
         if(this.variant == 1) {
            this.sprite = new Sprite(107, 50, 54);
         } else {
            this.sprite = new Sprite(108, 38, 38);
         }

         // render draws particles with frame below 2 using detailSprite and the rest using
         // glowSprite.
         this.detailSprite = new Sprite(110, 5, 5);
         this.glowSprite = new Sprite(109, 9, 9);
         this.endTick = 30;
         this.frameStep = 2;

         // Thirty particles around the centre. age is randomised so their animations start out of
         // step, and the range of frame values grows with variant, which decides how many use the
         // glow sprite.
         for(int i = 0; i < 30; ++i) {
            Particle p = new Particle(this.posX + MathUtil.randSigned(3), this.posY + MathUtil.randSigned(3));
            p.vx = MathUtil.randSigned(5);
            p.vy = -5 + MathUtil.randSigned(5);
            p.age = MathUtil.randInt(4);
            p.frame = MathUtil.randInt(2 + this.variant);
            this.particles.add(p);
         }
         break;
      case 49:
         this.sprite = new Sprite(112, 20, 14);
         this.speed = 12;
         dx = this.targetX - this.posX;
         dy = this.targetY - this.posY;
         this.aimProjectile(dx, dy, (Projectile)null);
         // render draws only sprIndex, which paletteForAngle chooses from the flight angle given
         // by atan2 of the offset.
         this.sprIndex = this.paletteForAngle(MathUtil.atan2(dx, dy));
         break;
      case 50:
         this.sprite = new Sprite(113, 25, 25);
         this.detailSprite = new Sprite(52, 5, 5);
         this.endTick = 16;
         this.frameStep = 2;

         // Ten sparks fall under gravity added in tick, while render plays the main sprite for the
         // first ten frames.
         for(int i = 0; i < 10; ++i) {
            Particle p = new Particle(this.posX + MathUtil.randSigned(3), this.posY + MathUtil.randSigned(3));
            p.vx = MathUtil.randSigned(5);
            p.vy = -5 + MathUtil.randSigned(5);
            p.age = MathUtil.randInt(4);
            this.particles.add(p);
         }
         break;
      case 51:
         // Type 51 sits 20 in front of the owner at half the owner's height. render flickers a
         // random frame of sprite over an animated detailSprite.
         this.source = this.owner;
         this.endTick = 16;
         if(this.facing == 0) {
            this.posX -= 20;
         } else {
            this.posX += 20;
         }

         this.posY = this.source.y - this.source.height / 2;
         this.detailSprite = new Sprite(23, 24, 24);
         this.sprite = new Sprite(27, 24, 24);
         break;
      case 52:
         this.sprite = new Sprite(118, 62, 64);
         this.endTick = 8;
         this.frameStep = 2;
         // Starts a type 63 effect at the same point.
         GameScreen.spawnEffect((short)63, 0, this.posX, this.posY, this.facing, this.owner);
         break;
      case 53:
         this.sprite = new Sprite(121, 32, 32);
         this.endTick = 12;
         this.frameStep = 2;
         break;
      case 54:
         // Type 54 is driven by tickBurst. Variants 1 to 3 change the sprite, and variant 1 also
         // sets detailSprite, which tickBurst needs for its debris.
         this.sprite = new Sprite(27, 24, 32);
         this.endTick = 10;
         if(this.variant == 1) {
            this.sprite = new Sprite(99, 32, 32);
            this.detailSprite = new Sprite(138, 62, 64);
            this.endTick = 14;
         } else if(this.variant == 2) {
            this.sprite = new Sprite(225, 24, 32);
         } else if(this.variant == 3) {
            this.sprite = new Sprite(85, 34, 34);
         }

         // Three particles within 15 of the centre. tickBurst removes them after three ticks,
         // together with the ring particles.
         for(int i = 0; i < 3; ++i) {
            Particle p = new Particle(this.posX + MathUtil.randSigned(15), this.posY + MathUtil.randSigned(15));
            this.particles.add(p);
         }
         break;
      case 55:
         this.sprite = new Sprite(100, 15, 20);
         this.endTick = 10;
         this.frameStep = 2;
         // Sits on the anchor's position when there is one. tick keeps it there.
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y;
         }
         break;
      case 56:
         this.sprite = new Sprite(8, 40, 47);
         this.endTick = 4;
         // Marks a live anchor as held; anchors in state 4 are skipped. tick moves the anchor to
         // this effect's position at frame 3 and clears held when the effect ends.
         if(this.anchor != null && this.anchor.state != 4) {
            this.anchor.held = true;
         }
         break;
      case 57:
         this.sprite = new Sprite(107, 50, 54);
         this.endTick = 10;
         this.frameStep = 2;
         break;
      case 58:
         this.sprite = new Sprite(138, 62, 64);
         this.endTick = 8;
         this.frameStep = 2;
         GameScreen.spawnEffect((short)63, 0, this.posX, this.posY, this.facing, this.owner);
         break;
      case 59:
      // Types 59 and 107 share spawnSparks; the type check inside it picks the settings for 107.
      case 107:
         this.spawnSparks();
         break;
      case 60:
         this.endTick = MathUtil.randBetween(10, 14);
         count = MathUtil.randBetween(5, 9);
         // Variant 1 makes fewer, shorter-lived particles. Variant 2 keeps the default count and
         // time but uses other sprites. render shows variant 2's burst for the whole detailSprite
         // animation instead of the first six frames.
         if(this.variant == 1) {
            count = MathUtil.randBetween(3, 7);
            this.endTick = MathUtil.randBetween(6, 10);
            this.detailSprite = new Sprite(79, 25, 25);
            this.sprite = new Sprite(142, 10, 10);
         } else if(this.variant == 2) {
            this.detailSprite = new Sprite(87, 35, 35);
            this.sprite = new Sprite(214, 8, 8);
         } else {
            this.detailSprite = new Sprite(141, 50, 54);
            this.sprite = new Sprite(142, 10, 10);
         }

         // Even indexes flip vx so the particles scatter both ways. tick moves them by their
         // velocities without gravity.
         for(int i = 0; i < count; ++i) {
            Particle p = new Particle();
            p.x = this.posX + MathUtil.randSigned(20);
            p.y = this.posY + MathUtil.randSigned(20);
            p.frame = MathUtil.randInt(this.sprite.frameCount);
            p.kind = MathUtil.randInt(2);
            p.vy = MathUtil.randRange(1, 4);
            p.vx = MathUtil.randBetween(1, 4);
            if(i % 2 == 0) {
               p.vx = -p.vx;
            }

            this.particles.add(p);
         }
         break;
      case 61:
         this.frameStep = 1;
         this.endTick = 4;
         this.sprite = new Sprite(143, 38, 38);
         break;
      case 62:
         this.hitTimer = -1;
         if(Config.mode == 2) {
            this.sprite = new Sprite(154, 25, 21);
         } else {
            this.sprite = new Sprite(151, 20, 15);
         }

         // The length grows with distance: one frame per 10 units, plus 20, made odd. For example,
         // a target 100 away gives 30, raised to 31. tick lays a trail piece on each odd frame up
         // to endTick minus 20; because endTick is odd, that last frame is odd too and gets the
         // end piece.
         this.endTick = MathUtil.abs(this.targetX - this.posX) / 10 + 20;
         if(this.endTick % 2 == 0) {
            ++this.endTick;
         }

         // Moves 10 per tick toward the target's side.
         this.velX = 10;
         if(this.targetX < this.posX) {
            this.velX = -10;
         }
         break;
      case 63:
         this.hitTimer = -1;
         // Variants 0 to 2 get a random row from 0 to 2; a higher variant is used as the row
         // itself. render draws row * 3 plus a phase.
         if(this.variant <= 2) {
            this.sprIndex = MathUtil.randInt(3);
         } else {
            this.sprIndex = this.variant;
         }

         this.sprite = new Sprite(245, 25, 21, 3);
         this.endTick = MathUtil.randBetween(30, 50);
         break;
      case 64:
         this.sprite = new Sprite(169, 52, 60);
         this.frameStep = 1;
         this.endTick = 4;
         break;
      case 65:
         this.sprite = new Sprite(171, 153, 84);
         this.frameStep = 2;
         this.endTick = 8;
         this.hitTimer = -1;
         break;
      case 66:
         this.hitTimer = -1;
         this.sprite = new Sprite(226, 13, 11, 3);
         this.endTick = MathUtil.randBetween(15, 20);
         break;
      case 68:
         this.sprite = new Sprite(177, 48, 56);
         this.endTick = 8;
         this.frameStep = 2;
         GameScreen.spawnEffect((short)59, 0, this.posX, this.posY - 10, this.facing, this.owner);
         break;
      case 69:
         // Type 69 ends by time, not by frame: tick kills it once Game.ticks has moved 3000 past
         // startTick. spawnDebris moves it onto the anchor.
         this.startTick = Game.ticks;
         this.spawnDebris(2);
         this.timeout = 3000;
         break;
      case 70:
         this.endTick = 40;
         // Type 70 saves its spawn point in the target fields through spawnDebris. tick moves the
         // anchor there at frame 30 and ends the effect at frame 40.
         this.spawnDebris(5);
         break;
      case 71:
         this.sprite = new Sprite(190, 30, 30);
         this.endTick = 6;
         this.frameStep = 2;
         break;
      case 72:
         this.endTick = 3;
         this.sprite = new Sprite(191, 60, 17);
         this.frameStep = 2;
         // Type 72 slides 3 per tick, to the left unless facing is 2, and draws variant as its
         // fixed frame.
         this.velX = -3;
         if(this.facing == 2) {
            this.velX = 3;
         }
         break;
      case 73:
         this.speed = 2;
         // The line stays for |dx| / speed + 1 frames; with speed 2 and a target 100 away, endTick
         // is 51. tick moves one end of the line by speed each frame.
         this.endTick = MathUtil.abs(this.targetX - this.posX) / this.speed + 1;
         break;
      case 74:
         this.speed = 2;
         this.endTick = MathUtil.abs(this.targetX - this.posX) / this.speed + 1;
         this.hitTimer = -1;
         break;
      case 75:
         this.speed = 5;
         this.sprite = new Sprite(192, 25, 25);
         this.detailSprite = new Sprite(51, 9, 9);
         this.glowSprite = new Sprite(52, 5, 5);
         // Aims at the target with speed 5. Type 78 below is the same with speed 8. tick holds the
         // effect still for the first 10 frames.
         this.aimProjectile(this.targetX - this.posX, this.targetY - this.posY, (Projectile)null);
         break;
      case 76:
         this.sprite = new Sprite(51, 9, 9);
         this.detailSprite = new Sprite(52, 5, 5);
         // A one-shot burst. Each particle's frame decides the sprite in render: frame 0 uses
         // sprite and other frames use detailSprite. tick kills the effect once all have expired.
         count = MathUtil.randBetween(25, 40);

         for(int i = 0; i < count; ++i) {
            Particle p = new Particle(this.posX + MathUtil.randSigned(6), this.posY + MathUtil.randSigned(6));
            p.life = MathUtil.randBetween(20, 30);
            p.vx = MathUtil.randRange(1, 6);
            p.vy = MathUtil.randRange(1, 6);
            p.frame = MathUtil.randInt(3);
            this.particles.add(p);
         }
         break;
      case 77:
         this.frameStep = 2;
         this.sprite = new Sprite(85, 34, 34);
         this.endTick = 12;
         break;
      case 78:
         this.speed = 8;
         this.sprite = new Sprite(192, 25, 25);
         this.detailSprite = new Sprite(51, 9, 9);
         this.glowSprite = new Sprite(52, 5, 5);
         this.aimProjectile(this.targetX - this.posX, this.targetY - this.posY, (Projectile)null);
         break;
      case 79:
         this.sprite = Gfx.defaultSprite;
         this.velY = -3;
         // Odd variants rise more slowly, 2 per tick instead of 3. The variant is also the only
         // sprite frame drawn.
         if(this.variant % 2 == 1) {
            this.velY = -2;
         }

         this.endTick = 18;
         this.sprIndex = this.variant;
         break;
      case 80:
         this.sprite = new Sprite(11, 40, 50);
         this.endTick = 4;
         this.frameStep = 2;
         break;
      case 81:
         this.sprite = new Sprite(106, 28, 28);
         this.endTick = 6;
         this.frameStep = 2;
         break;
      case 82:
         this.sprite = new Sprite(198, 40, 40);
         this.detailSprite = new Sprite(85, 34, 34);
         this.endTick = 6;
         this.frameStep = 2;
         break;
      case 83:
         // Like type 69, but with timeout 1000 and three particles made inline; render also plays
         // detailSprite over the anchor for the first six frames.
         this.startTick = Game.ticks;
         this.sprite = new Sprite(179, 54, 25);
         this.detailSprite = new Sprite(121, 32, 32);
         this.timeout = 1000;

         // Particles store only a vertical offset between 0 and -30 and a speed. render places
         // them at the anchor's x, so their x is never set.
         for(int i = 0; i < 3; ++i) {
            Particle p = new Particle();
            p.y = -MathUtil.randInt(30);
            p.vy = MathUtil.randRange(3, 8);
            p.frame = 3 + MathUtil.randInt(3);
            this.particles.add(p);
         }
         break;
      case 84:
         this.sprite = new Sprite(199, 30, 16);
         this.endTick = 10;

         for(int i = 0; i < 4; ++i) {
            Particle p = new Particle();
            p.x = this.posX + MathUtil.randSigned(10);
            p.y = this.posY + MathUtil.randSigned(5);
            // Sideways speed is -2 for even i and +2 for odd i, since (i % 2) << 2 is 0 or 4, plus
            // random jitter. The pieces fly to both sides.
            p.vx = -2 + (i % 2 << 2) + MathUtil.randSigned(2);
            p.vy = -1 + MathUtil.randSigned(3);
            p.frame = MathUtil.randInt(2);
            p.life = MathUtil.randBetween(6, 10);
            this.particles.add(p);
         }
         break;
      case 85:
         // Like type 30, but phaseRange 10 gives each shard a random phase. render shows phases 0
         // to 3 as sprite, 4 to 7 as detailSprite, and later phases as coloured lines.
         this.paletteIndex = this.variant;
         this.baseX = this.posX * 1000;
         this.baseY = this.posY * 1000;
         this.endTick = MathUtil.randBetween(4, 6);
         this.speed = 5;
         this.burstSpread = 10;
         this.burstDuration = 20;
         this.spawnShards(this.speed, this.burstSpread, this.burstDuration, 10);
         this.sprite = new Sprite(51, 9, 9);
         this.detailSprite = new Sprite(52, 5, 5);
         break;
      case 86:
         this.frameStep = 2;
         this.endTick = 6;
         this.sprite = new Sprite(84, 64, 40);
         break;
      case 87:
         this.sprite = new Sprite(80, 30, 15);
         this.frameStep = 2;
         this.endTick = MathUtil.randBetween(6, 12);
         // Same hundredths motion as type 6. render draws the fixed frame variant * 3 + 2.
         this.posX *= 100;
         this.posY *= 100;
         this.randomizeVelocity();
         break;
      case 88:
         this.sprite = new Sprite(46, 70, 100);
         // 21 entries, each giving the sprite frame for one tick; index 16 is the first 4, where
         // tick starts the effect falling.
         this.frameSequence = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 4, 4};
         this.endTick = this.frameSequence.length;
         // Starts a type 17 effect with a random variant from 20 to 30. Type 17 uses variant as
         // its endTick, so that effect holds its full frame that long.
         GameScreen.spawnEffect((short)17, MathUtil.randBetween(20, 30), this.posX, this.posY, this.facing, this.owner);
         break;
      case 89:
         this.sprite = new Sprite(34, 62, 64);
         this.endTick = 6;
         this.frameStep = 2;
         break;
      case 90:
         if(this.variant == 1) {
            this.sprite = new Sprite(195, 40, 27);
         } else {
            this.sprite = new Sprite(26, 40, 20);
         }

         this.frameStep = 2;
         this.endTick = 4;
         break;
      case 91:
         this.endTick = 4;
         // Plays a short fixed frame list (4, 3, 2, 0) and ends when the list runs out. Type 92
         // below does the same with two frames.
         this.frameSequence = new int[]{4, 3, 2, 0};
         this.sprite = new Sprite(121, 32, 32);
         break;
      case 92:
         this.endTick = 2;
         this.frameSequence = new int[]{4, 5};
         this.sprite = new Sprite(85, 34, 34);
         break;
      case 93:
         // During replay type 93 is killed before any setup. Otherwise variant picks one of three
         // spark sprites.
         if(Game.replay) {
            this.kill();
         } else {
            if(this.variant == 2) {
               this.sprite = new Sprite(110, 5, 5);
            } else if(this.variant == 1) {
               this.sprite = new Sprite(52, 5, 5);
            } else {
               this.sprite = new Sprite(54, 5, 5);
            }

            count = MathUtil.randBetween(4, 7);

            for(int i = 0; i < count; ++i) {
               Particle p = new Particle(this.posX + MathUtil.randSigned(5), this.posY + MathUtil.randSigned(5));
               p.vx = MathUtil.randRange(1, 5);
               p.vy = -7 + MathUtil.randBetween(1, 4);
               p.life = MathUtil.randBetween(10, 14);
               p.frame = MathUtil.randInt(this.sprite.frameCount);
               this.particles.add(p);
            }
         }
         break;
      case 95:
         // Particle positions are offsets only; renderAt adds the caller's offset. startY
         // remembers each start so tick can loop the particle back after it rises 60. tick never
         // ends type 95.
         count = MathUtil.randBetween(5, 8);

         for(int i = 0; i < count; ++i) {
            Particle p = new Particle(MathUtil.randSigned(20), MathUtil.randInt(10));
            p.startY = p.y;
            p.vy = -MathUtil.randBetween(2, 4);
            this.particles.add(p);
         }
         break;
      case 96:
         // fireBolt needs the anchor; without one the effect is only marked dismissed.
         this.fireBolt();
         break;
      case 97:
         this.speed = 18;
         // Aims straight at the anchor's position with speed 18. render alternates two sprites on
         // odd and even frames.
         this.aimProjectile(this.anchor.x - this.posX, this.anchor.y - this.posY, (Projectile)null);
         this.sprite = new Sprite(10, 40, 47);
         this.detailSprite = new Sprite(183, 20, 54);
         break;
      case 98:
         this.sprite = new Sprite(92, 64, 126, 1);
         this.detailSprite = new Sprite(99, 32, 32);
         this.endTick = 16;
         break;
      case 99:
         this.sprite = new Sprite(201, 64, 50);
         this.detailSprite = new Sprite(202, 40, 92, 1);
         this.glowSprite = new Sprite(99, 32, 32);
         this.endTick = 12;
         break;
      case 100:
         this.sprite = new Sprite(144, 37, 55);
         // Type 100 is drawn only through renderAt, at the caller's offset.
         this.frameStep = 3;
         this.endTick = 6;
         break;
      case 101:
         this.setupSlashes();
         break;
      case 102:
         this.setupAnchored();
         break;
      case 103:
         this.setupSequence();
         break;
      case 104:
         this.spawnWisps();
         break;
      case 105:
         this.spawnSwarm();
         break;
      case 106:
         this.endTick = 10;
         this.sprite = new Sprite(101, 40, 47);
         break;
      case 108:
         // During replay only the killed flag is set; unlike kill(), frame is not reset, and the
         // particle setup still runs.
         if(Game.replay) {
            this.killed = true;
         }

         this.spawnPuffs();
         break;
      case 109:
         if(Game.replay) {
            this.killed = true;
         }

         this.sprite = new Sprite(223, 19, 15);
         this.frameStep = 2;
         // Lasts exactly one pass of the animation: frameCount sprite frames, each shown for
         // frameStep ticks.
         this.endTick = this.sprite.frameCount * this.frameStep;
         // Shifts the drawing point up by the sprite's height, and left by its width when facing
         // is 2.
         this.posY -= this.sprite.height;
         if(this.facing == 2) {
            this.posX -= this.sprite.width;
         }
         break;
      case 110:
      case 115:
         if(Game.replay) {
            this.killed = true;
         }

         this.spawnSparks();
         break;
      case 111:
         this.endTick = 60;
         this.sprite = new Sprite(238, 30, 73);
         this.detailSprite = new Sprite(67, 3, 25, 1);
         this.glowSprite = new Sprite(239, 38, 22);

         for(int i = 0; i < 3; ++i) {
            // Particles are offsets from the effect's position. render adds posX and posY, and
            // tick drops them once they pass 210 above.
            Particle p = new Particle(MathUtil.randSigned(20), -5 + MathUtil.randInt(10));
            p.vy = -MathUtil.randBetween(12, 20);
            p.frame = MathUtil.randInt(this.detailSprite.frameCount);
            this.particles.add(p);
         }
         break;
      case 112:
         this.hitTimer = -1;
         // render draws grid cell variant * 4 + sprIndex, and tick moves sprIndex through the last
         // cells near the end.
         this.sprite = new Sprite(246, 49, 21, 4);
         this.endTick = 40;
         break;
      case 113:
         this.sprite = new Sprite(252, 62, 64);
         this.detailSprite = new Sprite(174, 40, 40);
         this.speed = 12;
         this.endTick = 10;
         // Random start angle for the four arms that tick builds during the first seven frames.
         this.angle = MathUtil.randInt(90);
         break;
      case 114:
         // Slides 3 per tick in the facing direction: to the left for facing 0, to the right
         // otherwise.
         this.velX = 3;
         if(this.facing == 0) {
            this.velX = -3;
         }

         this.sprite = new Sprite(259, 30, 14);
         this.endTick = 4;
         this.frameStep = 2;
      }

   }

   /**
    * Draws the effect for its type from frame, position and the particle groups. Nothing is
    * changed here, though some cases pick random frames. Types 95 and 100 draw only through
    * renderAt, and types with no case, such as 15, 33 and 44, draw nothing.
    */
   public final void render(Canvas canvas) {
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
         // Shared case: sprite frame = frame / frameStep, wrapped by frameCount. Example:
         // frameStep 2, frame 5 and 4 sprite frames give frame 2.
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 2:
         if(this.frame < 4) {
            // For frames 0 to 3 it shows sprite frames 0, 0, 1, 1, drawn 5 above the position,
            // under a full-length detailSprite animation.
            this.sprite.draw(this.frame / 2, this.posX, this.posY - 5, 0, 3, canvas);
         }

         this.detailSprite.draw(this.frame, this.posX, this.posY, 0, 33, canvas);
         break;
      case 6:
         // Divides by 100 to turn the hundredths position back into screen units.
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX / 100, this.posY / 100, this.facing, 3, canvas);
         if(this.detailSprite != null) {
            // A random detail frame each draw makes the overlay flicker.
            this.detailSprite.draw(MathUtil.randInt(this.detailSprite.frameCount), this.posX / 100, this.posY / 100, this.facing, 3, canvas);
         }
         break;
      case 7:
         for(int i = 0; i < this.particles.size(); ++i) {
            // Each shot is drawn at its own position, with the frame chosen from its heading when
            // it was fired.
            Projectile shot = (Projectile)this.particles.get(i);
            this.drawSprite(canvas, this.sprite, shot.frame, shot.x, shot.y);
         }
         break;
      case 9:
      case 45:
      case 52:
      case 58:
      case 65:
      case 68:
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 33, canvas);
         break;
      case 11:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Each layer uses its own sprite and its own age, so the second layer, added at frame
            // 2, runs two ticks behind the first.
            p.sprite.draw(p.age / this.frameStep % p.sprite.frameCount, p.x, p.y, 0, 3, canvas);
         }
         break;
      case 13:
         if(this.detailSprite != null) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Particle p = (Particle)this.particles.get(i);
               this.detailSprite.draw(p.age % this.detailSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
            }
         }

         // The head stops drawing after endTick, while the trail particles fade out.
         if(this.frame <= this.endTick) {
            this.sprite.draw((this.frame / this.frameStep + this.frameOffset) % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
            if(this.glowSprite != null) {
               this.glowSprite.draw(this.frame % this.glowSprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
            }
         }
         break;
      default:
         break;
      case 14:
         if(this.frame < 4) {
            this.sprite.draw(this.frame / this.frameStep, this.posX, this.posY, 0, 33, canvas);
         }
         break;
      case 16:
      case 72:
         this.sprite.draw(this.variant, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 17:
         // Frame index climbs with frame up to 2, holds there, then falls every three frames after
         // endTick. Example: endTick 4 gives 2 at frame 4, 1 at frame 7 and 0 at frame 10, when
         // tick ends it.
         int frameIndex = this.frame;
         if(this.frame >= this.endTick) {
            frameIndex = 2 - (this.frame - this.endTick) / 3;
         } else if(frameIndex > 2) {
            frameIndex = 2;
         }

         this.sprite.draw(frameIndex, this.posX, this.posY, 0, 3, canvas);
         break;
      case 19:
         if(this.frame < 6) {
            this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         }

         if(this.frame > 1) {
            this.detailSprite.draw((this.frame - 2 / this.frameStep) % this.detailSprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         }
         break;
      case 20:
         // frameOffset is passed where the other cases pass facing.
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.frameOffset, 3, canvas);
         break;
      case 21:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Particles keep the random frame they got at setup; only their positions change.
            this.sprite.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         if(this.frame < 6) {
            this.detailSprite.draw(this.frame / this.frameStep % this.detailSprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         }
         break;
      case 22:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.detailSprite.draw(p.age / this.frameStep % this.detailSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
         }

         // After endAttack the orb itself disappears and only the trail particles stay drawn.
         if(this.active) {
            this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         }
         break;
      case 23:
         if(this.frame < 6) {
            // The muzzle glow stays at the launch point in baseX and baseY for six frames while
            // the bolt moves away.
            this.glowSprite.draw((this.frame / this.frameStep + this.frameOffset) % this.glowSprite.frameCount, this.baseX, this.baseY, this.facing, 3, canvas);
         }

         if(this.frame <= this.endTick) {
            this.sprite.draw((this.frame / this.frameStep + this.frameOffset) % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.detailSprite.draw(p.age / this.frameStep % this.detailSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
         }
         break;
      case 25:
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         // Variant 0 and other values outside 1 to 3 stop after the main sprite, because they have
         // no detailSprite.
         if(this.variant != 1 && this.variant != 2 && this.variant != 3) {
            break;
         }

         if(this.frame < 4) {
            // The flash is drawn at baseX, 5 behind the effect, for frames 0 to 3.
            this.detailSprite.draw(this.frame % this.detailSprite.frameCount, this.baseX, this.posY, this.facing, 3, canvas);
         }

         if(this.variant == 2) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Particle p = (Particle)this.particles.get(i);
               this.glowSprite.draw(p.age % this.glowSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
            }
         }
         break;
      case 26:
         if(this.frame < this.frameSequence.length) {
            // The current entry of frameSequence, drawn normally.
            this.sprite.draw(this.frameSequence[this.frame], this.posX, this.posY, this.facing, 33, canvas);
         }

         if(this.frame > 0 && this.frame < this.frameSequence.length + 1) {
            // The previous entry, drawn mirrored by swapping facing 0 and 2. It lags one frame, so
            // it shows up to length + 1.
            this.sprite.draw(this.frameSequence[this.frame - 1], this.posX, this.posY, this.facing == 0 ? 2 : 0, 33, canvas);
         }
         break;
      case 27:
         if(this.frame <= this.endTick) {
            // The body frame grows every two frames but never goes past variant.
            int bodyFrame = this.frame / 2;
            if(bodyFrame > this.variant) {
               bodyFrame = this.variant;
            }

            this.sprite.draw(bodyFrame, this.posX, this.posY, this.facing, 3, canvas);
         }

         if(this.variant == 2) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Particle p = (Particle)this.particles.get(i);
               this.detailSprite.draw(p.age % this.detailSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
            }
         }
         break;
      case 29:
         if(this.frame >= 0 && this.frame < 4) {
            this.sprite.draw(this.frame / 2, this.baseX, this.baseY, this.facing, 3, canvas);
         }

         if(this.frame < this.endTick && this.frame > 1) {
            this.detailSprite.draw(0, this.posX, this.posY, this.facing, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.glowSprite.draw(p.age % this.glowSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
         }
         break;
      case 30:
         for(int i = 0; i < this.particles.size(); ++i) {
            // Shard positions are in thousandths and are divided by 1000 for drawing.
            Shard shard = (Shard)this.particles.get(i);
            if(shard != null) {
               int color = 0;
               // Entries past the colour array fall back to colour 0.
               if(i / 2 < this.shardColors.length) {
                  color = this.shardColors[i / 2];
               }

               canvas.setColor(color);
               canvas.drawLine(shard.x1 / 1000, shard.y1 / 1000, shard.x2 / 1000, shard.y2 / 1000);
               // Thick shards get a second line one unit to the right.
               if(shard.thick) {
                  canvas.drawLine(shard.x1 / 1000 + 1, shard.y1 / 1000, shard.x2 / 1000 + 1, shard.y2 / 1000);
               }
            }
         }
         break;
      case 31:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            if(p.kind == 1) {
               // Kind 1 is the rising column and kind 0 are the sparks; each uses its own sprite
               // and its own age.
               this.sprite.drawGrid(p.age / 2 % this.sprite.frameCount, p.x, p.y, 0, 33, canvas);
            } else if(p.kind == 0) {
               this.detailSprite.drawGrid((p.frame + p.age / 2) % this.detailSprite.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 32:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            if(p.kind == 1) {
               // Type 32 plays the column animation backwards. At age 0 the index is the last
               // frame, frameCount - 1.
               this.sprite.drawGrid(this.sprite.frameCount - 1 - p.age / 2 % this.sprite.frameCount, p.x, p.y, 0, 33, canvas);
            } else if(p.kind == 0) {
               this.detailSprite.drawGrid((p.frame + p.age / 2) % this.detailSprite.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 35:
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 37:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.glowSprite.draw(p.age % this.glowSprite.frameCount, p.x, p.y, this.facing, 3, canvas);
         }

         if(this.frame >= 0 && this.frame < 6) {
            this.sprite.draw(this.frame / 2, this.baseX, this.baseY, this.facing, 3, canvas);
         }

         if(this.frame < this.endTick && this.frame > 1) {
            int bodyFrame = this.frame / 2;
            if(bodyFrame > 2) {
               bodyFrame = 2;
            }

            this.detailSprite.draw(bodyFrame, this.posX, this.posY, this.facing, 3, canvas);
         }
         break;
      case 38:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.age % this.sprite.frameCount, p.x, p.y, this.facing, 3, canvas);
         }
         break;
      case 39:
         // Frames 0 to 2 play in order, then each draw picks frame 2 or 3 at random, which gives a
         // shimmer.
         int popFrame = this.frame;
         if(popFrame > 2) {
            popFrame = 2 + MathUtil.randInt(2);
         }

         this.sprite.draw(popFrame, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 40:
         // The ring and the falling glow appear only on even frames. The glow drops 14 per frame
         // below the ring.
         if(this.frame % 2 == 0) {
            this.detailSprite.draw(0, this.posX, this.posY + 12, this.facing, 3, canvas);
         }

         this.sprite.draw(3, this.posX, this.posY, this.facing, 3, canvas);
         if(this.frame % 2 == 0) {
            this.glowSprite.draw(0, this.posX, this.posY + 12 + this.frame * 14, this.facing, 33, canvas);
         }
         break;
      case 46:
         // The beam is hidden on frames 2 and 5 (frame % 3 == 2) before frame 6, which makes it
         // flicker. The impact sprite shows frame 0 on frames 2 to 4 and frame 1 on frames 5 to 7.
         if(this.frame % 3 <= 1 || this.frame >= 6) {
            this.sprite.draw(0, this.posX, this.posY, this.facing, 33, canvas);
         }

         if(this.frame >= 2 && this.frame <= 7) {
            this.detailSprite.draw((this.frame - 2) / 3, this.posX, this.posY + 5, this.facing, 33, canvas);
         }
         break;
      case 47:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.age / this.frameStep % this.sprite.frameCount, p.x, p.y, 0, 3, canvas);
         }
         break;
      case 48:
      case 50:
         // The burst sprite plays frames 0 to 4 over the first ten frames.
         if(this.frame < 10) {
            this.sprite.draw(this.frame / 2, this.posX, this.posY, this.facing, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Particle frame 0 or 1 uses detailSprite; higher frames use glowSprite.
            if(p.frame < 2) {
               this.detailSprite.draw(p.age / 2 % this.detailSprite.frameCount, p.x, p.y, 0, 3, canvas);
            } else {
               this.glowSprite.draw(p.age / 2 % this.detailSprite.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 49:
         this.drawSprite(canvas, this.sprite, this.sprIndex, this.posX, this.posY);
         break;
      case 51:
         // From endTick on, both layers vanish; tick ends type 51 on that same frame.
         if(this.frame < this.endTick) {
            this.detailSprite.draw(this.frame % this.detailSprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
            if(this.sprite != null) {
               this.sprite.draw(MathUtil.randInt(this.sprite.frameCount), this.posX, this.posY, this.facing, 3, canvas);
            }
         }
         break;
      case 54:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Variants 1 and 3 hold frame 3 for every ring particle; the others animate by age.
            if(this.variant != 1 && this.variant != 3) {
               this.sprite.draw(p.age % this.sprite.frameCount, p.x, p.y, this.facing, 3, canvas);
            } else {
               this.sprite.draw(3, p.x, p.y, this.facing, 3, canvas);
            }
         }

         if(this.detailSprite != null) {
            // Debris from tickBurst, drawn with detailSprite at half speed, only when the variant
            // set a detailSprite.
            for(int i = 0; i < this.debris.size(); ++i) {
               Particle p = (Particle)this.debris.get(i);
               this.detailSprite.draw(p.age / 2 % this.detailSprite.frameCount, p.x, p.y, this.facing, 33, canvas);
            }
         }
         break;
      case 56:
         // Frames 0 to 2 play at the target point, then frame 3 draws sprite frame 2 at this
         // effect's position, where tick has just moved the anchor.
         if(this.frame < 3) {
            this.sprite.draw(this.frame, this.targetX, this.targetY, this.facing, 33, canvas);
         } else {
            this.sprite.draw(5 - this.frame, this.posX, this.posY, this.facing, 33, canvas);
         }
         break;
      case 59:
      case 107:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }
         break;
      case 60:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }

         if(this.variant == 2) {
            if(this.frame < this.detailSprite.frameCount) {
               this.detailSprite.draw(this.frame / this.frameStep % this.detailSprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
            }
         } else if(this.frame < 6) {
            this.detailSprite.draw(this.frame / this.frameStep % this.detailSprite.frameCount, this.posX, this.posY, this.facing, 3, canvas);
         }
         break;
      case 62:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            int trailFrame = p.frame;
            // The last three frames before endTick shift every trail piece to the second set of
            // three frames.
            if(this.frame > this.endTick - 4) {
               trailFrame += 3;
            }

            this.sprite.draw(trailFrame, p.x, p.y, this.facing, 3, canvas);
         }
         break;
      case 63:
         // Phase 1 for frames 0 and 1, phase 0 in the middle, then rising near the end. Example:
         // endTick 40 gives phase 1 at frames 37 and 38 and phase 2 at frame 39.
         int liftPhase = 0;
         if(this.frame < 2) {
            liftPhase = 1;
         } else if(this.frame > this.endTick - 4) {
            liftPhase = 2 - (this.endTick - this.frame) / 2;
         }

         this.sprite.drawGrid(this.sprIndex * 3 + liftPhase, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 64:
         // The same frame is drawn twice, once with facing 0 and once with facing 2, for a
         // mirrored pair.
         this.sprite.draw(this.frame / this.frameStep, this.posX, this.posY, 0, 3, canvas);
         this.sprite.draw(this.frame / this.frameStep, this.posX, this.posY, 2, 3, canvas);
         break;
      case 66:
         int emberPhase = 0;
         if(this.frame < 2) {
            emberPhase = 1;
         } else if(this.frame > this.endTick - 4) {
            emberPhase = 2 - (this.endTick - this.frame) / 2;
         }

         this.sprite.drawGrid(this.variant * 3 + emberPhase, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 69:
      case 70:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Debris is drawn at the anchor's x, with each particle's offset added to the anchor's
            // y.
            this.sprite.draw(p.frame, this.anchor.x, this.anchor.y + p.y, this.facing, 33, canvas);
         }
         break;
      case 73:
         // Types 73 and 74 differ only in line colour.
         canvas.setColor(0);
         canvas.drawLine(this.posX, this.posY, this.targetX, this.targetY);
         break;
      case 74:
         canvas.setColor(-1);
         canvas.drawLine(this.posX, this.posY, this.targetX, this.targetY);
         break;
      case 75:
      case 78:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Trail particles with frame 0 use detailSprite and the rest use glowSprite.
            if(p.frame == 0) {
               this.detailSprite.draw(p.age % this.detailSprite.frameCount, p.x, p.y, 0, 3, canvas);
            } else {
               this.glowSprite.draw(p.age % this.glowSprite.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }

         // The head alternates between two frames until ten frames past endTick, matching the time
         // tick keeps it moving.
         if(this.frame < this.endTick + 10) {
            this.sprite.draw(this.frame / 2 % 2, this.posX, this.posY, 0, 3, canvas);
         }
         break;
      case 76:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            if(p.frame == 0) {
               this.sprite.draw(p.age % this.sprite.frameCount, p.x, p.y, 0, 3, canvas);
            } else {
               this.detailSprite.draw(p.age % this.detailSprite.frameCount, p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 79:
         // blinks on odd frames during the first six ticks
         if(this.frame <= 6 && this.frame % 2 != 0) {
            break;
         }

         this.sprite.draw(this.sprIndex, this.posX, this.posY, 0, 3, canvas);
         break;
      case 82:
         // The detail animation starts three frames in; the main sprite covers only the first four
         // frames.
         this.detailSprite.draw((this.frame / this.frameStep + 3) % this.detailSprite.frameCount, this.posX, this.posY, this.facing, 33, canvas);
         if(this.frame < 4) {
            this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 33, canvas);
         }
         break;
      case 83:
         if(this.frame < 6) {
            // A ring over the anchor's middle for six frames, plus debris at the anchor's x.
            this.detailSprite.draw(this.frame, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, 3, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.frame, this.anchor.x, this.anchor.y + p.y, this.facing, 33, canvas);
         }
         break;
      case 84:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Each particle's kind is passed as the facing argument.
            this.sprite.draw(p.frame, p.x, p.y, p.kind, 3, canvas);
         }
         break;
      case 85:
         for(int i = 0; i < this.particles.size(); ++i) {
            Shard shard = (Shard)this.particles.get(i);
            if(shard != null) {
               // The shard's phase picks the look: below 4 uses sprite, 4 to 7 uses detailSprite,
               // and from 8 on it is drawn as a coloured line like type 30.
               if(shard.phase < 4) {
                  this.sprite.draw(shard.tick % this.sprite.frameCount, shard.x1 / 1000, shard.y1 / 1000, 0, 3, canvas);
               } else if(shard.phase < 8) {
                  this.detailSprite.draw(shard.tick % this.detailSprite.frameCount, shard.x1 / 1000, shard.y1 / 1000, 0, 3, canvas);
               } else {
                  int color = 0;
                  if(i / 2 < this.shardColors.length) {
                     color = this.shardColors[i / 2];
                  }

                  canvas.setColor(color);
                  canvas.drawLine(shard.x1 / 1000, shard.y1 / 1000, shard.x2 / 1000, shard.y2 / 1000);
                  if(shard.thick) {
                     canvas.drawLine(shard.x1 / 1000 + 1, shard.y1 / 1000, shard.x2 / 1000 + 1, shard.y2 / 1000);
                  }
               }
            }
         }
         break;
      case 87:
         this.sprite.draw(this.variant * 3 + 2, this.posX / 100, this.posY / 100, this.facing, 3, canvas);
         break;
      case 88:
         if(this.frame < this.frameSequence.length && this.sprite.image() != null) {
            // Cuts one frame out of the sheet by hand: the x offset is the sequence entry times
            // the sprite width, and nothing is drawn if the image is missing.
            canvas.drawRegion(this.sprite.image(), this.frameSequence[this.frame] * this.sprite.width, 0, this.sprite.width, this.sprite.height, 0, this.posX, this.posY, 33);
         }
         break;
      case 91:
      case 92:
         if(this.frame < this.frameSequence.length) {
            this.sprite.draw(this.frameSequence[this.frame], this.posX, this.posY, this.facing, 3, canvas);
         }
         break;
      case 93:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }
         break;
      case 96:
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile shot = (Projectile)this.particles.get(i);
            // Every bolt shares one three-frame cycle based on the effect's frame, changing every
            // three ticks.
            this.sprite.draw(this.frame / 3 % 3, shot.x, shot.y, 0, 3, canvas);
         }
         break;
      case 97:
         if(this.frame % 2 == 1) {
            this.detailSprite.draw(0, this.posX, this.posY, this.facing, 33, canvas);
         } else {
            this.sprite.draw(0, this.posX, this.posY, this.facing, 33, canvas);
         }
         break;
      case 98:
         if(this.frame < 12) {
            // Frames 0 to 11 play grid cells 0 to 3, three frames each; puffs continue after that.
            this.sprite.drawGrid(this.frame / 3, this.posX, this.posY, 0, 33, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Puffs animate by their age through five frames; tick removes them at age 5.
            this.detailSprite.draw(p.age % 5, p.x, p.y, 0, 3, canvas);
         }
         break;
      case 99:
         if(this.frame < 8) {
            this.detailSprite.drawGrid(this.frame / 2, this.posX, this.posY, 0, 33, canvas);
            this.sprite.draw(this.frame / 2, this.posX, this.posY, 0, 33, canvas);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.glowSprite.draw(p.age % 5, p.x, p.y, 0, 3, canvas);
         }
         break;
      case 101:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Particles are drawn only while an anchor is set; each one's age is used directly as
            // its frame.
            if(this.anchor != null) {
               this.sprite.draw(p.age, p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 102:
         if(this.frame < 10) {
            // Three stages: the opening animation for frames 0 to 9, a three-frame loop until
            // frame 26, then a two-frame loop at frames 3 and 4.
            this.sprite.draw(this.frame / 2 % this.sprite.frameCount, this.posX, this.posY, 0, 3, canvas);
         } else if(this.frame < 26) {
            this.detailSprite.draw(this.frame / 2 % 3, this.posX, this.posY, 0, 3, canvas);
         } else {
            this.detailSprite.draw(3 + this.frame / 2 % 2, this.posX, this.posY, 0, 3, canvas);
         }
         break;
      case 103:
         if(this.frame < this.frameSequence.length && this.frame >= 0) {
            this.sprite.draw(this.frameSequence[this.frame], this.posX, this.posY, this.facing, 33, canvas);
         }
         break;
      case 104:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Particle x is relative to the camera, since spawnWisps places the effect by screen
            // width; Scene.camera.x turns it back into a world position.
            this.sprite.draw(p.age, Scene.camera.x + p.x, p.y, 0, 3, canvas);
         }
         break;
      case 105:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.frame, Scene.camera.x + p.x, p.y, 0, 3, canvas);
         }
         break;
      case 106:
         this.sprite.draw(this.frame / 2 % this.sprite.frameCount, this.posX, this.posY, 0, 33, canvas);
         break;
      case 108:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            if(p.kind == 0) {
               // Kind 0 uses detailSprite and the others use sprite. Each variant owns four grid
               // cells, starting at variant * 4.
               this.detailSprite.drawGrid(p.frame + (this.variant << 2), p.x, p.y, 0, 3, canvas);
            } else {
               this.sprite.drawGrid(p.frame + (this.variant << 2), p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 109:
         // Passes 0 where most cases pass 3, which matches the position shift made in setup.
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX, this.posY, this.facing, 0, canvas);
         break;
      case 110:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // State 1 particles, set on landing in tick, use detailSprite with three cells per
            // variant; the others use sprite with four cells per variant.
            if(p.state == 1) {
               this.detailSprite.drawGrid(this.variant * 3 + p.frame, p.x, p.y, 0, 3, canvas);
            } else {
               this.sprite.drawGrid((this.variant << 2) + p.frame, p.x, p.y, 0, 3, canvas);
            }
         }
         break;
      case 111:
         for(int i = 0; i < 5; ++i) {
            // Five copies stacked upward by the sprite height, each mirrored at random (0 or 2),
            // form a flickering pillar.
            this.sprite.draw(0, this.posX, this.posY - i * this.sprite.height + 5, MathUtil.randInt(2) << 1, 33, canvas);
         }

         this.glowSprite.draw(this.frame / 2 % this.glowSprite.frameCount, this.posX, this.posY + 9, 0, 33, canvas);

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.detailSprite.drawGrid(p.frame, this.posX + p.x, this.posY + p.y, this.facing, 33, canvas);
         }
         break;
      case 112:
         this.sprite.drawGrid((this.variant << 2) + this.sprIndex, this.posX, this.posY, this.facing, 3, canvas);
         break;
      case 113:
         // Draws from the newest particle back to the oldest, so older arm pieces end up on top.
         // Their positions are in thousandths.
         for(int i = this.particles.size() - 1; i >= 0; --i) {
            Particle p = (Particle)this.particles.get(i);
            this.detailSprite.draw(p.age / 2 % this.detailSprite.frameCount, p.x / 1000, p.y / 1000, 0, 33, canvas);
         }

         // The centre sprite plays at a third of the speed and stops once it runs out of grid
         // cells.
         if(this.frame / 3 < this.sprite.frameCount) {
            this.sprite.drawGrid(this.frame / 3, this.posX, this.posY, this.facing, 33, canvas);
         }
         break;
      case 115:
         // A fixed base sprite under the spark particles.
         this.detailSprite.draw(0, this.posX, this.posY, 0, 33, canvas);

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            this.sprite.draw(p.frame, p.x, p.y, 0, 3, canvas);
         }
      }

   }

   /**
    * Draws types 95 and 100 shifted by the offset the caller passes; every other type draws
    * nothing here.
    */
   public final void renderAt(Canvas canvas, int offsetX, int offsetY) {
      switch(this.type) {
      case 95:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            canvas.setColor(-1767416);
            // Each particle is a one-unit-wide bar whose height is its kind.
            canvas.fillRect(p.x + offsetX, p.y + offsetY, 1, p.kind);
         }
         break;
      case 100:
         this.sprite.draw(this.frame / this.frameStep % this.sprite.frameCount, this.posX + offsetX, this.posY + offsetY, this.facing, 3, canvas);
      }

   }

   /**
    * Advances one step. frame is incremented first, so the first tick sees frame 1; then the
    * type's case moves the effect, updates particles and calls kill when its end condition holds.
    * kill only sets flags, so the rest of a case still runs after it.
    */
   public final void tick() {
      ++this.frame;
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
         // Plain timed types: the effect ends as soon as frame reaches endTick.
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 6:
      case 87:
         this.posX += this.velX;
         this.posY += this.velY;
         // Gravity of 100 hundredths per tick squared. Example: starting at velY -800, the effect
         // rises for 8 ticks before falling.
         this.velY += 100;
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 7:
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile shot = (Projectile)this.particles.get(i);
            shot.update();
            if(shot.age >= shot.life) {
               // Removing shifts later shots down one slot, so i steps back to visit the shot that
               // moved into this slot. The other removal loops below use the same pattern.
               this.particles.remove(shot);
               // A type 1 effect marks the end point of each shot as it expires.
               Effects.spawn((short)1, 0, shot.endX, shot.endY, this.facing, this.owner);
               --i;
            }
         }

         // Four shots, three frames apart, each aimed 140 ahead in the source's current direction.
         if(this.frame == 10 || this.frame == 13 || this.frame == 16 || this.frame == 19) {
            this.targetX = this.posX + (this.source.direction == 0 ? -140 : 140);
            this.targetY = this.posY;
            this.alignToTarget();
            int dx = this.targetX - this.posX;
            int dy = this.targetY - this.posY;
            int heading = MathUtil.atan2(dx, dy);
            Projectile shot = this.aimProjectile(dx, dy, new Projectile());
            // The shot's frame comes from its heading, so render draws it turned the right way.
            shot.frame = this.paletteForAngle(heading);
            this.particles.add(shot);
            Effects.spawn((short)3, 0, this.posX, this.posY, this.facing, this.owner);
         }

         // The effect outlives endTick until every shot has landed.
         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 11:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            ++p.age;
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // The second layer joins two frames after the first, with the next sprite id.
         if(this.frame == 2) {
            Particle second = new Particle();
            second.x = this.posX;
            second.y = this.posY;
            second.life = 6;
            second.sprite = new Sprite(this.variant + 1, 55, 55);
            this.particles.add(second);
         }

         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 13:
         // On arrival the anchor is marked and a type 25 effect plays at the target, once, because
         // frame must equal endTick exactly.
         if(this.frame == this.endTick && this.anchor != null) {
            this.attachEffect(1, this.anchor);
            GameScreen.spawnEffect((short)25, 0, this.targetX, this.targetY, this.facing, this.owner);
         }

         if(this.frame >= this.endTick) {
            if(this.frame == this.endTick && this.anchor != null) {
               GameScreen.spawnEffect((short)93, 0, this.posX, this.posY, this.facing, this.owner);
            }

            // After arrival the bolt waits for its trail to fade before it ends.
            if(this.particles.size() == 0) {
               this.kill();
            }
         } else {
            // Variants 1 and 2 leave a trail particle at the old position before each move.
            if(this.variant == 1 || this.variant == 2) {
               Particle trail = new Particle(this.posX, this.posY);
               this.particles.add(trail);
            }

            this.posX += this.velX;
            this.posY += this.velY;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            ++p.age;
            // Trail pieces last three ticks.
            if(p.age >= 3) {
               this.particles.remove(p);
               --i;
            }
         }
         break;
      case 14:
      case 18:
         // Types 14 and 18 drift vertically by velY until endTick.
         this.posY += this.velY;
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 15:
         if(this.frame == 5) {
            int offset = 20;
            if(this.facing == 0) {
               offset = -20;
            }

            // Frame 5 places a variant 1 effect 20 in front and 5 below the level 10 units over
            // the source's middle. Frame 10 uses variant 2 at 30 in front. Frame 15 repeats the
            // first.
            Effects.spawn((short)16, 1, this.posX + offset, this.owner.y - this.source.height / 2 - 10 + 5, this.facing, this.owner);
         }

         if(this.frame == 10) {
            int offset = 30;
            if(this.facing == 0) {
               offset = -30;
            }

            Effects.spawn((short)16, 2, this.posX + offset, this.source.y - this.source.height / 2 + 5, this.facing, this.owner);
         }

         if(this.frame == 15) {
            int offset = 20;
            if(this.facing == 0) {
               offset = -20;
            }

            Effects.spawn((short)16, 1, this.posX + offset, this.source.y - this.source.height / 2 - 10 + 5, this.facing, this.owner);
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 16:
      case 72:
         this.posX += this.velX;
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 17:
         // Holds for six frames after endTick while render steps the frame back down.
         if(this.frame >= this.endTick + 6) {
            this.kill();
         }
         break;
      case 21:
      case 105:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // Gravity: 1 added to vy per step after moving.
            ++p.vy;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 22:
         if(this.active) {
            if(this.frame % 2 == 0) {
               for(int i = 0; i < 3; ++i) {
                  Particle p = new Particle(this.posX + MathUtil.randSigned(4), this.posY + MathUtil.randSigned(4));
                  p.age = MathUtil.randInt(3);
                  this.particles.add(p);
               }
            }

            // Flies only on frames 1 to 5. At frame 5 it stops after the move.
            if(this.frame <= 5) {
               this.posX += this.velX;
               this.posY += this.velY;
            }

            if(this.frame == 5) {
               this.velX = 0;
               this.velY = 0;
            }

            // At frame 10 it switches to tracking. moveX and moveY come from the scale times the
            // cosine and sine of angle, shifted right by 10 (divided by 1024). angle is 180 for
            // facing 0 and 0 for facing 2.
            if(this.frame == 10) {
               this.endTick = 60;
               this.speed = 10000;
               this.frameStep = 2;
               this.angle = 0;
               switch(this.facing) {
               case 0:
                  this.angle = 180;
                  break;
               case 2:
                  this.angle = 0;
               }

               this.scale = 4096;
               this.velX = 0;
               this.velY = 0;
               this.wobble = 0;
               this.moveX = this.scale * MathUtil.cos(this.angle) >> 10;
               this.moveY = this.scale * MathUtil.sin(this.angle) >> 10;
            }

            // From frame 10 on, trackTarget steers toward the anchor every tick.
            if(this.frame >= 10) {
               this.trackTarget(this.anchor, 0);
            }
         } else if(this.particles.size() == 0) {
            this.kill();
            GameScreen.spawnEffect((short)91, 0, this.posX, this.posY, this.facing, this.owner);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Trail pieces sink 2 per tick and last six ticks.
            p.y += 2;
            ++p.age;
            if(p.age >= 6) {
               this.particles.remove(p);
               --i;
            }
         }
         break;
      case 23:
         // Moves and drops three trail sparks every frame up to and including endTick.
         if(this.frame <= this.endTick) {
            for(int i = 0; i < 3; ++i) {
               Particle p = new Particle(this.posX + MathUtil.randSigned(4), this.posY + MathUtil.randSigned(4));
               p.age = MathUtil.randInt(3);
               this.particles.add(p);
            }

            this.posX += this.velX;
            this.posY += this.velY;
         }

         if(this.frame == this.endTick) {
            // A type 1 effect at the target marks the arrival.
            GameScreen.spawnEffect((short)1, 0, this.targetX, this.targetY, this.facing, this.owner);
         }

         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.y += 2;
            ++p.age;
            if(p.age >= 4) {
               this.particles.remove(p);
               --i;
            }
         }
         break;
      case 24:
         // Re-reads the anchor's position every tick so the effect stays on it; variant decides
         // the height.
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            if(this.variant == 0) {
               this.posY = this.anchor.y - this.anchor.height / 2;
            } else if(this.variant == 1) {
               this.posY = this.anchor.y - this.anchor.height - 8;
            }
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 25:
         this.tickRing();
         break;
      default:
         break;
      case 27:
         this.tickDrop();
         break;
      case 28:
         this.posY += this.velY;
         if(this.frame >= this.endTick) {
            this.kill();
         }

         // Frames 3, 9 and 15 add another type 50 effect with a random sideways offset.
         if(this.frame % 6 == 3 && this.frame < 16) {
            GameScreen.spawnEffect((short)50, 0, this.posX + MathUtil.randSigned(20), this.posY, this.facing, this.owner);
         }

         // A live anchor (state other than 4) overrides the drift and pins the effect to its
         // middle.
         if(this.anchor != null && this.anchor.state != 4) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y - this.anchor.height / 2;
         }
         break;
      case 29:
         this.tickRise();
         break;
      case 30:
         for(int i = 0; i < this.particles.size(); ++i) {
            Shard shard = (Shard)this.particles.get(i);
            shard.update();
            // At endTick every shard of the burst is removed, whatever its state.
            if(this.frame >= this.endTick) {
               this.particles.remove(shard);
               --i;
            }
         }

         if(this.frame >= this.endTick) {
            // Either the lifetime is used up and the effect ends, or frame resets to 0 and a fresh
            // set of shards starts a new burst.
            if(Game.ticks - this.spawnTick >= this.lifetimeTicks) {
               this.particles.clear();
               this.kill();
            } else {
               this.endTick = MathUtil.randBetween(4, 6);
               this.frame = 0;
               this.spawnShards(this.speed, this.burstSpread, this.burstDuration, 0);
            }
         }
         break;
      case 31:
         this.posY += this.velY;
         // At frame 6 the column particle appears, still at first; at frame 8 it starts to rise at
         // 25 per tick.
         if(this.frame == 6) {
            Particle column = new Particle(this.posX, this.posY);
            column.vy = 0;
            column.kind = 1;
            column.frame = 0;
            column.life = 10;
            this.particles.add(column);
         }

         if(this.frame == 8) {
            this.velY = -25;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            if(p.kind == 1) {
               // The column particle takes the effect's current speed.
               p.vy = this.velY;
            }

            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // New sparks on frames 2, 5 and 8.
         if(this.frame < 10 && this.frame % 3 == 2) {
            for(int i = 0; i < 4; ++i) {
               Particle p = new Particle(this.posX + MathUtil.randSigned(20), this.posY - MathUtil.randInt(30) + 10);
               p.vy = -2 - MathUtil.randInt(4);
               p.kind = 0;
               p.frame = MathUtil.randInt(this.detailSprite.frameCount);
               p.life = MathUtil.randBetween(12, 20);
               this.particles.add(p);
            }
         }

         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 32:
         // From frame 6 it follows the anchor, which replaces the drop made earlier.
         if(this.anchor != null && this.frame > 5) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y;
         }

         // New falling sparks on frames 1, 2, 5, 8, 11 and 14, starting 42 to 72 above the effect.
         if(this.frame < this.endTick && (this.frame % 3 == 2 || this.frame < 3)) {
            for(int i = 0; i < 4; ++i) {
               Particle p = new Particle(this.posX + MathUtil.randSigned(20), this.posY + MathUtil.randInt(30) - 72);
               p.vy = 2 + MathUtil.randInt(4);
               p.kind = 0;
               p.frame = MathUtil.randInt(this.detailSprite.frameCount);
               p.life = MathUtil.randBetween(12, 20);
               this.particles.add(p);
            }
         }

         if(this.frame == 5) {
            this.velY = 0;
         }

         this.posY += this.velY;

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            if(p.kind == 1) {
               p.vy = this.velY;
            }

            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 33:
         // Every fifth frame; with endTick 8 this fires only at frame 5.
         if(this.frame % 5 == 0) {
            int offset = 28;
            if(this.facing == 0) {
               offset = -28;
            }

            // (height / 3) << 1 is two thirds of the owner's height. Example: height 60 puts the
            // effect 40 up, less elevation, then 10 back down.
            Effects.spawn((short)25, 2, this.owner.x + offset, this.owner.y - this.owner.elevation - (this.owner.height / 3 << 1) + 10, this.facing, this.owner);
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 35:
         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 36:
         if(this.frame <= this.endTick) {
            this.posX += this.velX;
            this.posY += this.velY;
         }

         // Ends one frame after endTick, since movement still runs at frame == endTick.
         if(this.frame > this.endTick) {
            this.kill();
         }
         break;
      case 37:
         this.tickDive();
         break;
      case 38:
         this.tickSeek();
         break;
      case 39:
      case 40:
         // Keeps the effect 20 above the anchor's top. Type 40 starts a type 38 effect at the
         // anchor's middle on frame 4.
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y - this.anchor.height - 20;
            if(this.type == 40 && this.frame == 4) {
               GameScreen.spawnEffect((short)38, 0, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, this.owner);
            }
         }

         if(this.frame > this.endTick) {
            this.kill();
            // A type 39 with variant 1 chains into a type 40 effect on the same anchor and a type
            // 108 burst when it ends.
            if(this.type == 39 && this.variant == 1) {
               GameScreen.spawnEffect((short)40, 0, this.anchor.x, this.anchor.y - this.anchor.height - 20, this.anchor.id, this.anchor.team, (byte)0, this.owner);
               GameScreen.spawnEffect((short)108, 8, this.anchor.x, this.anchor.y - this.anchor.height / 2, (byte)0, this.owner);
            }
         }
         break;
      case 41:
         // Variant 1 moves onto the anchor on its first frame and starts a type 39 effect above
         // it.
         if(this.variant == 1 && this.frame == 1 && this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y - this.anchor.height - 20;
            GameScreen.spawnEffect((short)39, 0, this.anchor.x, this.anchor.y - this.anchor.height - 20, this.anchor.id, this.anchor.team, (byte)0, this.owner);
         }

         if(this.frame > this.endTick) {
            this.kill();
         }
         break;
      case 44:
         // Every fourth frame: with endTick 9 this fires at frames 4 and 8.
         if(this.frame % 4 == 0) {
            int offset = 25;
            if(this.facing == 0) {
               offset = -25;
            }

            Effects.spawn((short)35, 0, this.source.x + offset, this.source.y - this.source.elevation - (this.source.height / 3 << 1) + 10, this.facing, this.owner);
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 47:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Has no endTick check; it ends only when every particle has expired.
         if(this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 48:
      case 50:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // Gravity after each move.
            ++p.vy;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 49:
         this.posX += this.velX;
         this.posY += this.velY;
         if(this.frame >= this.endTick) {
            // On arrival a type 50 effect plays at the anchor's middle, and the anchor is marked
            // before the effect ends.
            GameScreen.spawnEffect((short)50, 0, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, this.owner);
            this.attachEffect(2, this.anchor);
            this.kill();
         }
         break;
      case 51:
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 54:
         this.tickBurst();
         break;
      case 55:
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 56:
         // At frame 3 a live anchor is moved onto this effect, with its last position set too, so
         // it does not carry the old position.
         if(this.frame == 3 && this.anchor != null && this.anchor.state != 4) {
            this.anchor.x = this.posX;
            this.anchor.y = this.posY;
            this.anchor.lastX = this.posX;
            this.anchor.lastY = this.posY;
         }

         if(this.frame >= this.endTick) {
            // Releases the hold set in initByType.
            this.anchor.held = false;
            this.kill();
         }
         break;
      case 59:
         if(this.frame == 10) {
            // From frame 10 hitTimer is set to -1.
            this.hitTimer = -1;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // Before landAge the particle falls with gravity. On landAge it stops, and if the cell
            // under it is not 0 or 2 its age jumps to 100 so it is removed at once.
            if(p.age < p.landAge) {
               ++p.vy;
            } else if(p.age == p.landAge) {
               p.vx = 0;
               p.vy = 0;
               int cell = Game.map.cellAt(p.x, p.y);
               if(cell != 0 && cell != 2) {
                  p.age = 100;
               }
            }

            // Removed when it hit a blocked cell or its life ran out.
            if(p.age >= 100 || p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 60:
      case 107:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 62:
         // One trail piece on each odd frame up to endTick minus 20. The first gets frame 0, the
         // last gets frame 2, and the ones between get frame 1.
         if(this.frame <= this.endTick - 20 && this.frame % 2 == 1) {
            Particle trail = new Particle(this.posX, this.posY);
            if(this.frame == 1) {
               trail.frame = 0;
            } else if(this.frame == this.endTick - 20) {
               trail.frame = 2;
            } else {
               trail.frame = 1;
            }

            this.particles.add(trail);
         }

         this.posX += this.velX;
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 69:
      case 83:
         // Ends by elapsed game ticks, not by frame.
         if(Game.ticks - this.startTick >= this.timeout) {
            this.kill();
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Each debris piece bounces between offsets 0 and -30. Example: at y -2 with vy 5 it
            // moves to 3; on the next step vy flips to -5 because y is at or past 0, and it
            // returns to -2.
            if(p.vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
               p.vy = -p.vy;
            }

            p.y += p.vy;
         }
         break;
      case 70:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            if(p.vy > 0 && p.y >= 0 || p.vy < 0 && p.y <= -30) {
               p.vy = -p.vy;
            }

            p.y += p.vy;
         }

         // At frame 30 the anchor jumps to the point spawnDebris saved.
         if(this.frame == 30) {
            this.anchor.x = this.targetX;
            this.anchor.y = this.targetY;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 73:
      case 74:
         // The variant picks which end of the line moves along which axis, speed units per tick
         // each. Variant 3, for instance, pushes the start right and the end down.
         if(this.variant == 3) {
            this.posX += this.speed;
            this.targetY += this.speed;
         } else if(this.variant == 0) {
            this.targetX -= this.speed;
            this.posY += this.speed;
         } else if(this.variant == 1) {
            this.posX -= this.speed;
            this.targetY -= this.speed;
         } else if(this.variant == 2) {
            this.targetX += this.speed;
            this.posY -= this.speed;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 75:
      case 78:
         // The head waits ten frames before it moves.
         if(this.frame > 10) {
            this.posX += this.velX;
            this.posY += this.velY;
         }

         if(this.frame < this.endTick + 10) {
            // This loop runs once, so one trail particle is added per frame.
            for(int i = 0; i <= 0; ++i) {
               Particle p = new Particle(this.posX + MathUtil.randSigned(4), this.posY + MathUtil.randSigned(4));
               p.frame = MathUtil.randInt(3);
               p.vy = -1 + MathUtil.randInt(3);
               p.vx = MathUtil.randSigned(2);
               p.life = 8 + MathUtil.randInt(4);
               this.particles.add(p);
            }
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            ++p.vy;
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Lasts ten frames past endTick, then waits for the trail to clear.
         if(this.frame >= this.endTick + 10 && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 76:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 79:
         this.posY += this.velY;
         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 84:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // After its life a piece shows frame 2 two ticks later and frame 3 four ticks later,
            // and is removed six ticks after its life ended.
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

         if(this.particles.size() == 0 && this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 85:
         this.tickFalling();
         break;
      case 88:
         this.posY += this.velY;
         // The array is read only while velY is 0, and velY becomes 3 at index 16, the first 4.
         // Later frames therefore never read past the 21 entries.
         if(this.velY == 0 && this.frameSequence[this.frame] == 4) {
            this.velY = 3;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 93:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            ++p.vy;
            if(p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Ends when the sparks are gone; frame > 0 keeps the effect from ending before its first
         // tick.
         if(this.frame > 0 && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 95:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // Loops each particle back to its start once it has risen more than 60.
            if(p.y < p.startY - 60) {
               p.y = p.startY;
            }
         }
         break;
      case 96:
         for(int i = 0; i < this.particles.size(); ++i) {
            Projectile shot = (Projectile)this.particles.get(i);
            ++shot.age;
            // A bolt flies for its life in ticks, then sticks to the anchor's middle.
            if(shot.age < shot.life) {
               shot.x += shot.vx;
               shot.y += shot.vy;
            } else {
               if(this.anchor != null) {
                  shot.vx = 0;
                  shot.vy = 0;
                  shot.x = this.anchor.x;
                  shot.y = this.anchor.y - this.anchor.height / 2;
               }

               // A stuck bolt whose anchor is gone, in state 4, or removed ends the whole effect.
               if(this.anchor == null || this.anchor.state == 4 || this.anchor.isRemoved()) {
                  this.particles.clear();
                  this.kill();
               }
            }
         }

         // When the lifetime ends, each bolt leaves three type 4 effects at offsets (-20, -20),
         // (0, 0) and (20, -20).
         if(Game.ticks - this.spawnTick >= this.lifetimeTicks) {
            for(int i = 0; i < this.particles.size(); ++i) {
               Projectile shot = (Projectile)this.particles.get(i);

               for(int j = 0; j < 3; ++j) {
                  GameScreen.spawnEffect((short)4, 0, shot.x - 20 + j * 20, shot.y - 20 + j % 2 * 20, this.facing, this.owner);
               }
            }

            this.particles.clear();
            this.kill();
         }
         break;
      case 97:
         this.posX += this.velX;
         this.posY += this.velY;
         // On arrival, a type 35 effect plays at the anchor's middle; the effect lingers five
         // frames more.
         if(this.frame == this.endTick && this.anchor != null) {
            GameScreen.spawnEffect((short)35, 0, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, this.owner);
         }

         if(this.frame >= this.endTick + 5) {
            this.kill();
         }
         break;
      case 98:
      case 99:
         // A puff every third frame, until five frames before endTick.
         if(this.frame % 3 == 0 && this.frame <= this.endTick - 5) {
            Particle puff = new Particle(this.posX + MathUtil.randSigned(30), this.posY + MathUtil.randSigned(10));
            this.particles.add(puff);
         }

         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            ++p.age;
            if(p.age >= 5) {
               this.particles.remove(p);
               --i;
            }
         }
         break;
      case 101:
      case 104:
         // Two bursts of rising particles, at frames 3 and 6.
         if(this.frame == 3 || this.frame == 6) {
            int count = MathUtil.randBetween(4, 7);

            for(int i = 0; i < count; ++i) {
               Particle p = new Particle(this.posX + MathUtil.randSigned(20), this.posY + MathUtil.randSigned(10));
               p.life = MathUtil.randBetween(8, 11);
               p.vy = -MathUtil.randBetween(5, 7);
               this.particles.add(p);
            }
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // Removed one tick after age reaches life, since the test is strictly greater.
            if(p.age > p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.particles.size() == 0 && this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 102:
         if(this.anchor != null) {
            // Follows the anchor: 6 to the right for variant 0 and 6 to the left otherwise, 14
            // below its middle.
            if(this.variant == 0) {
               this.posX = this.anchor.x + 6;
            } else {
               this.posX = this.anchor.x - 6;
            }

            this.posY = this.anchor.y - this.anchor.height / 2 + 14;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 103:
         if(this.frame == 15) {
            this.hitTimer = -1;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 106:
         // While this effect lives, an anchor in state 4 is switched to state 2 with a 10-tick
         // timer, every tick.
         if(this.anchor != null && this.anchor.state == 4) {
            this.anchor.state = 2;
            this.anchor.stateTimer = 10;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 108:
         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            // Gravity on every second age only, which gives a slower fall.
            if(p.age % 2 == 0) {
               ++p.vy;
            }

            p.update();
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 110:
      case 115:
         if(this.frame == 10) {
            this.hitTimer = -1;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            if(p.state == 1) {
               // In the last ticks of its life a state 1 particle counts its frame up to 2.
               // Example: life 90 and age 89 give frame 1. Values outside 0 to 2 are clamped to 2.
               if(p.age > p.life - 2) {
                  p.frame = 2 - (p.life - p.age);
               }

               if(p.frame > 2 || p.frame < 0) {
                  p.frame = 2;
               }
            }

            if(p.age < p.landAge) {
               ++p.vy;
            } else if(p.age == p.landAge) {
               p.vx = 0;
               p.vy = 0;
               // On landing, a blocked cell (not 0 or 2) removes the particle. For type 110 only,
               // a random half of frame 2 or 3 particles switch to state 1 and restart at frame 0.
               int cell = Game.map.cellAt(p.x, p.y);
               if(cell != 0 && cell != 2) {
                  p.age = 100;
               } else if(this.type != 115 && MathUtil.randInt(2) == 0 && (p.frame == 2 || p.frame == 3)) {
                  p.state = 1;
                  p.frame = 0;
               }
            }

            if(p.age >= 100 || p.age >= p.life) {
               this.particles.remove(p);
               --i;
            }
         }

         // Ends when endTick has passed and every particle is gone, or at frame 80 whichever comes
         // first.
         if(this.frame >= this.endTick && this.particles.size() == 0 || this.frame >= 80) {
            this.kill();
         }
         break;
      case 111:
         if(this.anchor != null) {
            this.posX = this.anchor.x;
            this.posY = this.anchor.y;
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            p.update();
            // Particle y is an offset from the effect, so this drops pieces once they are 210
            // above it.
            if(p.y < -210) {
               this.particles.removeAt(i);
               --i;
            }
         }

         // Three new rising pieces every odd frame.
         if(this.frame % 2 == 1) {
            for(int i = 0; i < 3; ++i) {
               Particle p = new Particle(MathUtil.randSigned(20), -5 + MathUtil.randInt(10));
               p.vy = -MathUtil.randBetween(12, 20);
               p.frame = MathUtil.randInt(this.detailSprite.frameCount);
               this.particles.add(p);
            }
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 112:
         if(this.frame >= this.endTick - 6) {
            // The last six frames step sprIndex up by one every two frames. Example: endTick 40
            // gives 0 at frame 34, 1 at 36, 2 at 38 and 3 at 39.
            this.sprIndex = 3 - (this.endTick - this.frame) / 2;
         } else {
            this.sprIndex = 0;
         }

         if(this.frame >= this.endTick) {
            this.kill();
         }
         break;
      case 113:
         if(this.frame == 1) {
            // A variant 3 type 63 effect marks the centre on the first frame.
            GameScreen.spawnEffect((short)63, 3, this.posX, this.posY, this.facing, this.owner);
         }

         // four arms spiralling outward, positions kept in thousandths
         if(this.frame < 8) {
            Particle arm0 = new Particle();
            // Each frame moves the arm 5 degrees further round and out by frame times speed. The y
            // factor uses speed minus 4, so with speed 12 the spiral is 12 wide for every 8 high.
            arm0.x = this.posX * 1000 + MathUtil.cos(this.angle + this.frame * 5) * this.frame * this.speed;
            arm0.y = this.posY * 1000 + MathUtil.sin(this.angle + this.frame * 5) * this.frame * (this.speed - 4);
            arm0.kind = 0;
            // landAge holds the arm number, 0 to 3, for this type.
            arm0.landAge = 0;
            this.particles.add(arm0);
            Particle arm1 = new Particle();
            arm1.x = this.posX * 1000 + MathUtil.cos(this.angle + 90 + this.frame * 5) * this.frame * this.speed;
            arm1.y = this.posY * 1000 + MathUtil.sin(this.angle + 90 + this.frame * 5) * this.frame * (this.speed - 4);
            arm1.kind = 0;
            arm1.landAge = 1;
            this.particles.add(arm1);
            Particle arm2 = new Particle();
            // Angles for the third and fourth arms are normalised, since adding 180 or 270 can
            // pass 360.
            arm2.x = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(this.angle + 180 + this.frame * 5)) * this.frame * this.speed;
            arm2.y = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(this.angle + 180 + this.frame * 5)) * this.frame * (this.speed - 4);
            arm2.kind = 0;
            arm2.landAge = 2;
            this.particles.add(arm2);
            Particle arm3 = new Particle();
            arm3.x = this.posX * 1000 + MathUtil.cos(MathUtil.normalizeAngle(this.angle + 270 + this.frame * 5)) * this.frame * this.speed;
            arm3.y = this.posY * 1000 + MathUtil.sin(MathUtil.normalizeAngle(this.angle + 270 + this.frame * 5)) * this.frame * (this.speed - 4);
            arm3.kind = 0;
            arm3.landAge = 3;
            this.particles.add(arm3);
         }

         for(int i = 0; i < this.particles.size(); ++i) {
            Particle p = (Particle)this.particles.get(i);
            ++p.age;
            // Checked once per piece, on its first tick: a blocked cell expires it, while an open
            // cell gets a type 66 effect. A random one in six also starts a type 110 effect.
            if(p.age == 1) {
               if(p.kind == 0) {
                  int cell = Game.map.cellAt(p.x / 1000, p.y / 1000);
                  if(cell != 0 && cell != 2) {
                     p.expired = true;
                  } else {
                     GameScreen.spawnEffect((short)66, 1, p.x / 1000, p.y / 1000, this.facing, this.owner);
                  }
               }

               if(MathUtil.randInt(6) == 0) {
                  GameScreen.spawnEffect((short)110, p.frame, p.x / 1000, p.y / 1000, this.facing, this.owner);
               }
            }

            // A piece is removed when its half-speed animation runs past the last detail frame, or
            // when it expired on a blocked cell.
            if(p.age / 2 >= this.detailSprite.frameCount || p.expired) {
               this.particles.remove(p);
               --i;
            }
         }

         if(this.frame >= this.endTick && this.particles.size() == 0) {
            this.kill();
         }
         break;
      case 114:
         this.posX += this.velX;
         if(this.frame >= this.endTick) {
            this.kill();
         }
      }

   }

   /**
    * Type 25 step. Ring sparks last three ticks. Before endTick, variants 2 and 3 add a spark on
    * every even frame; after endTick the effect ends once the sparks are gone.
    */
   private void tickRing() {
      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         ++p.age;
         if(p.age >= 3) {
            this.particles.remove(p);
            --i;
         }
      }

      if(this.frame >= this.endTick) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else if((this.variant == 2 || this.variant == 3) && this.frame % 2 == 0) {
         Particle spark = new Particle(this.posX + MathUtil.randSigned(15), this.posY + MathUtil.randSigned(20));
         this.particles.add(spark);
      }
   }

   /**
    * Type 37 step: the hit at endTick, a trail for variant 1 while moving, and re-aiming at frame
    * 1. The impact effect is type 25 for variant 1 and type 8 otherwise, always followed by a type
    * 93 burst at the target.
    */
   private void tickDive() {
      if(this.frame == this.endTick) {
         this.attachEffect(1, this.anchor);
         if(this.variant == 1) {
            GameScreen.spawnEffect((short)25, 0, this.targetX, this.targetY, this.facing, this.owner);
         } else {
            GameScreen.spawnEffect((short)8, 0, this.targetX, this.targetY, this.facing, this.owner);
         }

         GameScreen.spawnEffect((short)93, 2, this.targetX, this.targetY, this.facing, this.owner);
      }

      // Movement runs only between frame 1 and endTick; after endTick the effect waits for the
      // trail to fade.
      if(this.frame >= this.endTick) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else if(this.frame > 0) {
         if(this.variant == 1) {
            Particle trail = new Particle(this.posX, this.posY);
            this.particles.add(trail);
         }

         this.posX += this.velX;
         this.posY += this.velY;
      }

      // At frame 1 it re-aims at the anchor's middle with speed 14 and adds two frames to whatever
      // endTick holds after the call.
      if(this.frame == 1) {
         if(this.anchor != null) {
            this.targetY = this.anchor.y - this.anchor.height / 2;
         }

         int dx = this.targetX - this.posX;
         int dy = this.targetY - this.posY;
         this.speed = 14;
         this.aimProjectile(dx, dy, (Projectile)null);
         this.endTick += 2;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         ++p.age;
         if(p.age >= 4) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Type 38 step: a spark on every even frame before endTick. Sparks last six ticks, and the
    * effect ends after endTick once they are gone.
    */
   private void tickSeek() {
      if(this.frame < this.endTick && this.frame % 2 == 0) {
         Particle spark = new Particle();
         spark.x = this.posX + MathUtil.randSigned(20);
         spark.y = this.posY + MathUtil.randSigned(20);
         this.particles.add(spark);
      }

      if(this.frame > this.endTick && this.particles.size() == 0) {
         this.kill();
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         ++p.age;
         if(p.age >= 6) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * kill runs first but the rest still executes this tick; the rings spawn on ticks 1, 3 and 6,
    * each lasting 3 ticks.
    */
   private void tickBurst() {
      if(this.frame >= this.endTick) {
         this.kill();
      }

      if(this.frame == 1) {
         int ringAngle = 0;

         // First ring: 8 points 45 degrees apart on an ellipse with factors 45 wide and 35 high;
         // the sine and cosine products are divided back by 1000.
         for(int i = 0; i < 8; ++i) {
            Particle p = new Particle(this.posX + MathUtil.cos(ringAngle) * 45 / 1000, this.posY + MathUtil.sin(ringAngle) * 35 / 1000);
            this.particles.add(p);
            ringAngle += 45;
         }
      }

      if(this.frame == 3) {
         int ringAngle = 0;

         for(int i = 0; i < 12; ++i) {
            Particle p = new Particle(this.posX + MathUtil.cos(ringAngle) * 65 / 1000, this.posY + MathUtil.sin(ringAngle) * 45 / 1000);
            this.particles.add(p);
            ringAngle += 30;
         }
      }

      // placed counts every point of the outer ring, including ones that do not become debris, so
      // the type 110 effect follows the ring's even positions, not the debris count.
      int placed = 0;
      if(this.frame == 6) {
         int ringAngle = 0;

         for(int i = 0; i < 20; ++i) {
            ++placed;
            Particle p = new Particle(this.posX + MathUtil.cos(ringAngle) * 85 / 1000, this.posY + MathUtil.sin(ringAngle) * 55 / 1000);
            this.particles.add(p);
            int cell;
            // For variant 1, outer ring points over open cells (0 or 2) also become debris; the
            // same Particle object sits in both groups.
            if(this.variant == 1 && ((cell = Game.map.cellAt(p.x, p.y)) == 0 || cell == 2)) {
               this.debris.add(p);
               if(placed % 2 == 0) {
                  GameScreen.spawnEffect((short)110, 0, p.x, p.y, this.facing, this.owner);
               }
            }

            ringAngle += 18;
         }
      }

      // Ring points last three ticks. A debris point also ages here while it is in both groups.
      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         ++p.age;
         if(p.age >= 3) {
            this.particles.remove(p);
            --i;
         }
      }

      int expired = 0;

      // Debris ages a second time in this loop, so a piece made at frame 6 reaches age 8 at frame
      // 11. Every other expiring piece starts a type 63 effect.
      for(int i = 0; i < this.debris.size(); ++i) {
         Particle p = (Particle)this.debris.get(i);
         ++p.age;
         if(p.age >= 8) {
            if(expired % 2 == 0) {
               GameScreen.spawnEffect((short)63, 0, p.x, p.y, this.facing, this.owner);
            }

            ++expired;
            this.debris.remove(p);
            --i;
         }
      }

   }

   /**
    * Type 85 step, the same burst cycle as type 30, with shard phases drawn from 0 to 9 for every
    * new burst.
    */
   private void tickFalling() {
      for(int i = 0; i < this.particles.size(); ++i) {
         Shard shard = (Shard)this.particles.get(i);
         shard.update();
         if(this.frame >= this.endTick) {
            this.particles.remove(shard);
            --i;
         }
      }

      if(this.frame >= this.endTick) {
         if(Game.ticks - this.spawnTick >= this.lifetimeTicks) {
            this.particles.clear();
            this.kill();
         } else {
            this.endTick = MathUtil.randBetween(4, 6);
            this.frame = 0;
            this.spawnShards(this.speed, this.burstSpread, this.burstDuration, 10);
         }
      }

   }

   /**
    * Type 29 step: like tickDive, but it always leaves a trail and always uses the type 25 impact,
    * with no extra burst.
    */
   private void tickRise() {
      if(this.frame == this.endTick) {
         this.attachEffect(1, this.anchor);
         GameScreen.spawnEffect((short)25, 0, this.targetX, this.targetY, this.facing, this.owner);
      }

      if(this.frame >= this.endTick) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else if(this.frame > 0) {
         Particle trail = new Particle(this.posX, this.posY);
         this.particles.add(trail);
         this.posX += this.velX;
         this.posY += this.velY;
      }

      if(this.frame == 1) {
         if(this.anchor != null) {
            this.targetY = this.anchor.y - this.anchor.height / 2;
         }

         int dx = this.targetX - this.posX;
         int dy = this.targetY - this.posY;
         this.speed = 14;
         this.aimProjectile(dx, dy, (Projectile)null);
         this.endTick += 2;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         ++p.age;
         if(p.age >= 4) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Type 27 step. At endTick it marks the anchor and plays a type 19 effect, plus a type 93 burst
    * at the anchor's middle; variant 2 adds a type 108 effect. Variant 2 also leaves trail pieces
    * 16 above and below while moving.
    */
   private void tickDrop() {
      if(this.frame == this.endTick) {
         this.attachEffect(1, this.anchor);
         if(this.anchor != null) {
            // frame equals endTick here, so the type 19 variant is 0 only when endTick is below 3.
            GameScreen.spawnEffect((short)19, this.frame / 3 == 0 ? 0 : 1, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, this.owner);
            GameScreen.spawnEffect((short)93, 0, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, this.owner);
            if(this.variant == 2) {
               GameScreen.spawnEffect((short)108, 6, this.anchor.x, this.anchor.y - this.anchor.height / 2, this.facing, this.owner);
            }
         }
      }

      if(this.frame >= this.endTick) {
         if(this.particles.size() == 0) {
            this.kill();
         }
      } else {
         if(this.variant == 2) {
            Particle above = new Particle(this.posX, this.posY - 16);
            this.particles.add(above);
            Particle below = new Particle(this.posX, this.posY + 16);
            this.particles.add(below);
         }

         this.posX += this.velX;
         this.posY += this.velY;
      }

      for(int i = 0; i < this.particles.size(); ++i) {
         Particle p = (Particle)this.particles.get(i);
         ++p.age;
         if(p.age >= 3) {
            this.particles.remove(p);
            --i;
         }
      }

   }

   /**
    * Ends an effect from outside. Type 22 is only deactivated, so its trail can fade and tick
    * finishes it; every other type is killed at once.
    */
   public final void endAttack() {
      if(this.type == 22) {
         this.active = false;
      } else {
         this.kill();
      }

   }

   /**
    * Marks the effect as finished and sets frame to -1, so the next ++frame brings it back to 0.
    * spawnShards treats -1 as a sign to clear its old shards.
    */
   public final void kill() {
      this.killed = true;
      this.frame = -1;
   }

   /**
    * Random launch velocity in hundredths for types 6 and 87: sideways from randRange(150, 400)
    * and upward from randBetween(700, 1000). Variant 1 adds 50 to the lower bounds and 100 to the
    * upper bounds.
    */
   private void randomizeVelocity() {
      int bonus = 0;
      if(this.variant == 1) {
         bonus = 50;
      }

      this.velX = MathUtil.randRange(bonus + 150, 400 + (bonus << 1));
      this.velY = -MathUtil.randBetween(bonus + 700, 1000 + (bonus << 1));
   }

   // builds four pairs of roughly opposite line shards around (baseX, baseY)
   private void spawnShards(int baseSpeed, int minLength, int maxLength, int phaseRange) {
      // Clears the old shards when the effect has just been killed.
      if(this.frame == -1) {
         this.particles.clear();
      }

      this.shardColors = new int[4];
      // An empty or reversed length range is widened to one step, so randBetween always gets a
      // range it can use.
      if(maxLength <= minLength) {
         maxLength = minLength + 1;
      }

      for(int i = 0; i < 4; ++i) {
         // Each pair colour is either a random entry from the palette row or entry 2, so entry 2
         // comes up more than half the time.
         if(MathUtil.randInt(2) == 0) {
            this.shardColors[i] = palettes[this.paletteIndex][MathUtil.randInt(3)];
         } else {
            this.shardColors[i] = palettes[this.paletteIndex][2];
         }
      }

      for(int i = 0; i < 4; ++i) {
         Shard shard = new Shard();
         // Shard i's heading falls in its own 40-degree sector, 5 degrees in from each edge.
         // Example: i = 0 gives 5 to 40, and i = 3 gives 140 to 175.
         int sectorStart = 5 + i * 45;
         int sectorEnd = 45 + i * 45 - 5;
         if(sectorEnd <= sectorStart) {
            sectorEnd = sectorStart + 1;
         }

         int length = MathUtil.randBetween(minLength, maxLength);
         int shardSpeed = MathUtil.randBetween(baseSpeed, baseSpeed + 3);
         int sectorAngle = MathUtil.randBetween(sectorStart, sectorEnd);
         // gap keeps a clear space around the centre. The shard runs from gap to length + gap
         // along the negative heading, and one in four shards is thick.
         int gap = MathUtil.randBetween(13, 23);
         boolean thick = MathUtil.randInt(4) == 0;
         int heading = MathUtil.normalizeAngle(sectorAngle % 360);
         shard.set(this.baseX - MathUtil.sin(heading) * (length + gap), this.baseY - MathUtil.cos(heading) * (length + gap), this.baseX - MathUtil.sin(heading) * gap, this.baseY - MathUtil.cos(heading) * gap, MathUtil.sin(heading) * shardSpeed, MathUtil.cos(heading) * shardSpeed, thick);
         if(phaseRange > 0) {
            shard.phase = MathUtil.randInt(phaseRange);
         }

         this.particles.add(shard);
         Shard opposite = new Shard();
         // The partner shard points the opposite way, turned a further 2 to 5 degrees, with the
         // same length, speed and thickness.
         int oppositeHeading = MathUtil.normalizeAngle((heading + (180 + MathUtil.randRange(2, 5))) % 360);
         opposite.set(this.baseX - MathUtil.sin(oppositeHeading) * (length + gap), this.baseY - MathUtil.cos(oppositeHeading) * (length + gap), this.baseX - MathUtil.sin(oppositeHeading) * gap, this.baseY - MathUtil.cos(oppositeHeading) * gap, MathUtil.sin(oppositeHeading) * shardSpeed, MathUtil.cos(oppositeHeading) * shardSpeed, thick);
         if(phaseRange > 0) {
            opposite.phase = MathUtil.randInt(phaseRange);
         }

         this.particles.add(opposite);
      }

   }

   /**
    * Shared by types 69 and 70. Makes count debris pieces that have only a vertical offset and
    * speed, saves the spawn point in targetX and targetY, and moves the effect onto the anchor.
    * The anchor must be set.
    */
   private void spawnDebris(int count) {
      this.sprite = new Sprite(179, 54, 25);

      for(int i = 0; i < count; ++i) {
         Particle p = new Particle();
         p.y = -MathUtil.randInt(30);
         p.vy = MathUtil.randRange(3, 8);
         p.frame = 3 + MathUtil.randInt(3);
         this.particles.add(p);
      }

      this.targetX = this.posX;
      this.targetY = this.posY;
      this.posX = this.anchor.x;
      this.posY = this.anchor.y;
   }

   /**
    * Particle setup for types 59, 107, 110 and 115. The second endTick assignment replaces the
    * first, and the type checks then adjust the count, sprites and endTick. Every particle gets a
    * landAge at which tick stops it and checks the cell it landed on.
    */
   private void spawnSparks() {
      this.endTick = MathUtil.randBetween(24, 40);
      this.sprite = new Sprite(139, 10, 10);
      int count = MathUtil.randBetween(4, 8);
      this.endTick = MathUtil.randBetween(34, 60);
      if(this.type == 107) {
         this.sprite = new Sprite(162, 10, 20);
         count = MathUtil.randBetween(3, 5);
         this.endTick = MathUtil.randBetween(10, 16);
      } else if(this.type == 110) {
         this.sprite = new Sprite(227, 10, 10, 4);
         this.detailSprite = new Sprite(226, 13, 11, 3);
         this.endTick = MathUtil.randBetween(34, 60);
      } else if(this.type == 115) {
         count = MathUtil.randBetween(10, 14);
         this.sprite = new Sprite(262, 20, 15);
         this.detailSprite = new Sprite(261, 61, 33);
         this.endTick = MathUtil.randBetween(104, 130);
      }

      for(int i = 0; i < count; ++i) {
         Particle p = new Particle();
         p.x = this.posX + MathUtil.randSigned(5);
         p.y = this.posY + MathUtil.randSigned(7);
         p.frame = MathUtil.randInt(this.sprite.frameCount);
         p.landAge = MathUtil.randBetween(12, 16);
         p.kind = MathUtil.randInt(2);
         p.vy = MathUtil.randRange(2, 5) - 6;
         p.vx = MathUtil.randInt(5);
         if(this.type == 110) {
            // Type 110 gives every particle one of four frames, so render's variant-based grid
            // cells stay in range.
            p.frame = MathUtil.randInt(4);
         } else if(this.type == 115) {
            // Type 115 starts 15 higher with a shorter fall and a long rest after landing.
            // Particle 0 always gets frame 3, and hitTimer is set to -1 inside the loop.
            p.y -= 15;
            if(i == 0) {
               p.frame = 3;
            } else {
               p.frame = MathUtil.randInt(3);
            }

            p.landAge = MathUtil.randBetween(8, 12);
            p.life = p.landAge + MathUtil.randBetween(70, 100);
            p.vx = 1 + MathUtil.randInt(5);
            this.hitTimer = -1;
         } else if(this.type == 107) {
            p.kind = MathUtil.randInt(2);
            p.vy = MathUtil.randRange(2, 5);
            p.vx = MathUtil.randBetween(2, 5);
         }

         // Even indexes flip vx so the sparks spread to both sides.
         if(i % 2 == 0) {
            p.vx = -p.vx;
         }

         this.particles.add(p);
      }

   }

   /**
    * Type 108 setup: 8 to 12 small puffs thrown upward from near the centre. Each one's kind
    * decides whether render uses sprite or detailSprite.
    */
   private void spawnPuffs() {
      this.endTick = MathUtil.randBetween(12, 18);
      this.detailSprite = new Sprite(220, 9, 9, 4);
      this.sprite = new Sprite(221, 5, 5, 4);
      int count = MathUtil.randBetween(8, 12);

      for(int i = 0; i < count; ++i) {
         Particle p = new Particle();
         p.x = this.posX + MathUtil.randSigned(3);
         p.y = this.posY + MathUtil.randSigned(5);
         p.frame = MathUtil.randInt(4);
         p.kind = MathUtil.randInt(3);
         p.vy = MathUtil.randRange(1, 4) - 5;
         p.vx = MathUtil.randInt(6);
         if(i % 2 == 0) {
            p.vx = -p.vx;
         }

         this.particles.add(p);
      }

   }

   /**
    * Type 105 setup. Places the effect by screen width, left or right of centre by variant, at
    * height 40, so render can add the camera x. The particles then behave like type 21's shower.
    */
   private void spawnSwarm() {
      if(this.variant == 0) {
         this.posX = Screen.width / 2 - 60;
      } else {
         this.posX = Screen.width / 2 + 100;
      }

      this.posY = 40;
      this.endTick = MathUtil.randBetween(16, 22);
      this.sprite = new Sprite(139, 10, 10);
      int count = MathUtil.randBetween(5, 9);

      for(int i = 0; i < count; ++i) {
         Particle p = new Particle();
         p.x = this.posX + MathUtil.randSigned(5);
         p.y = this.posY + MathUtil.randSigned(7);
         p.frame = MathUtil.randInt(this.sprite.frameCount);
         p.kind = MathUtil.randInt(2);
         p.vy = -MathUtil.randBetween(6, 9);
         p.vx = MathUtil.randBetween(1, 4);
         if(i % 2 == 0) {
            p.vx = -p.vx;
         }

         this.particles.add(p);
      }

   }

   /**
    * Type 104 setup: the same screen placement as spawnSwarm, then six rising particles that tick
    * and render treat like type 101's.
    */
   private void spawnWisps() {
      if(this.variant == 0) {
         this.posX = Screen.width / 2 - 60;
      } else {
         this.posX = Screen.width / 2 + 100;
      }

      this.posY = 40;
      this.sprite = new Sprite(204, 7, 7);
      this.endTick = 12;

      for(int i = 0; i < 6; ++i) {
         Particle p = new Particle(this.posX + MathUtil.randSigned(30), this.posY + MathUtil.randSigned(10));
         p.life = MathUtil.randBetween(8, 11);
         p.vy = -MathUtil.randBetween(5, 7);
         this.particles.add(p);
      }

   }

   /**
    * Type 103 setup: a 20-entry frame list that rises, holds on frame 2 and falls back, with
    * endTick equal to its length.
    */
   private void setupSequence() {
      this.sprite = new Sprite(210, 63, 75);
      this.frameSequence = new int[]{0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0};
      this.endTick = this.frameSequence.length;
   }

   /**
    * Type 102 setup: sits beside the anchor, 6 right for variant 0 and 6 left otherwise, 14 below
    * its middle. tick keeps the same offset.
    */
   private void setupAnchored() {
      this.sprite = new Sprite(207, 14, 14);
      this.detailSprite = new Sprite(78, 22, 28);
      this.endTick = 30;
      if(this.anchor != null) {
         if(this.variant == 0) {
            this.posX = this.anchor.x + 6;
         } else {
            this.posX = this.anchor.x - 6;
         }

         this.posY = this.anchor.y - this.anchor.height / 2 + 14;
      }

   }

   /**
    * Type 101 setup: four rising particles; tick adds two more bursts at frames 3 and 6.
    */
   private void setupSlashes() {
      this.sprite = new Sprite(204, 7, 7);
      this.endTick = 12;

      for(int i = 0; i < 4; ++i) {
         Particle p = new Particle(this.posX + MathUtil.randSigned(20), this.posY + MathUtil.randSigned(10));
         p.life = MathUtil.randBetween(8, 11);
         p.vy = -MathUtil.randBetween(5, 7);
         this.particles.add(p);
      }

   }

   /**
    * Type 96 setup. The bolt starts 25 higher and is aimed with speed 16 at the anchor's middle;
    * the vertical offset also subtracts the anchor's elevation from the bolt's height. Without an
    * anchor it is only marked dismissed and never fires.
    */
   private void fireBolt() {
      if(this.anchor != null) {
         this.posY -= 25;
         this.speed = 16;
         this.sprite = new Sprite(188, 9, 16);
         Projectile bolt = new Projectile();
         Projectile aimed = this.aimProjectile(this.anchor.x - this.posX, this.anchor.y - this.anchor.height / 2 - (this.posY - this.anchor.elevation), bolt, this.posX, this.posY, this.anchor.x, this.anchor.y - this.anchor.height / 2);
         this.particles.add(aimed);
      } else {
         this.dismissed = true;
      }

   }

   static {
      // Fills the palettes table once the class is loaded, after the Static.regClass call.
      Static.regClass(37);
      cinitclone();
   }

   /**
    * Builds the three three-colour rows that spawnShards indexes through paletteIndex.
    */
   public static void cinitclone() {
      palettes = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
   }
}
