/*
 * A pet that follows the actor found by ownerId. init picks one of three animation tables by
 * variant and snaps to the owner when it exists; update retries the lookup every 100 ticks while
 * there is none, and otherwise moves by velocity, advances frames and lets chooseDestination pick
 * spots near the owner. paint draws a shadow, the current frame cut from a vertical sprite sheet,
 * and the owner's name. Npc reuses frameSetsA for one of its looks.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.GameImage;

public final class Monster extends Entity {
   public static int[][] frameSetsA;
   public static int[][] frameSetsB;
   public static int[] frameDefaults;

   static {
      Static.regClass(59);
      initTables();
   }

   public static void initTables() {
      // Each row is one animation, indexed by state; each value is a frame row in the sprite
      // sheet, so a value of 6 selects pixel rows from 6 * height downward.
      frameSetsA = new int[][]{
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6},
         {7, 7, 7, 7, 7, 8, 8, 8},
         {2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
         {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}
      };
      frameSetsB = new int[][]{
         {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
         {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
         {1, 1, 4, 4, 4, 4, 4, 4},
         {1, 1, 1, 1, 1, 1, 1, 1},
         {1, 1, 1, 1, 1, 1, 1, 1}
      };
      // The idle sequence for variant 0 is nine frames of row 0 and then five of row 2, the same
      // length as frameSetsA[0].
      frameDefaults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2};
   }

   public Monster(short id, short ownerId, short spriteId, byte kind) {
      this.ownerId = ownerId;
      this.init(id, spriteId, kind);
   }

   public final void init(short id, short spriteId, byte kind) {
      this.id = id;
      this.variant = kind;
      this.spriteId = spriteId;
      // Width and height of -1 mean not yet measured; paint fills them in from the sheet on the
      // first draw that has an image.
      this.height = -1;
      this.width = -1;
      this.nameColor = 5;
      this.target = Actor.find(this.ownerId, (byte)0);
      if(this.target != null) {
         this.attachToTarget();
      }

      this.frameIndex = 0;
      this.kind = 10;
      this.state = 0;
      this.setSpeed(5, 5);
      switch (this.variant) {
      case 0:
         this.animations = frameSetsA;
         this.idleFrames = frameDefaults;
         // frameCount is the number of frame rows in the sheet and divides its height into frames:
         // 9 rows for variants 0 and 1, 5 for variant 2.
         this.frameCount = 9;
         break;
      case 1:
         this.animations = Sprites.petFrames;
         this.idleFrames = Sprites.petFrames[0];
         this.frameCount = 9;
         break;
      case 2:
         this.animations = frameSetsB;
         this.idleFrames = frameSetsB[0];
         this.frameCount = 5;
      }

   }

   public final void paint(Canvas canvas) {
      Frame frame = ImageBank.load(this.spriteId, ImageBank.imagesFrom1000, (short)1000);
      // Map type 4 draws no ground shadow; there chooseDestination parks the pet beside the
      // owner's vehicle.
      if(Audio.mapType != 4) {
         canvas.drawImage(BaseHandler.shadowImage, this.x, this.y - 3, 3);
      }

      if(this.target == null) {
         return;
      }

      // On map type 4 the pet vanishes while its owner is in state 4.
      if(Audio.mapType == 4 && this.target.state == 4) {
         return;
      }

      int animation = this.state;
      // These clamps stop an out-of-range state or a stale frameIndex from indexing past a table;
      // e.g. state 7 with five animations falls back to animation 0.
      if(animation > this.animations.length - 1) {
         animation = 0;
      }

      if(this.frameIndex > this.animations[animation].length - 1) {
         this.frameIndex = 0;
      }

      if(frame.image != null) {
         if(this.width < 0) {
            // E.g. a sheet 36 wide and 324 tall with 9 rows gives 36 x 36 frames.
            this.height = GameImage.getHeight(frame.image.image) / this.frameCount;
            this.width = GameImage.getWidth(frame.image.image);
         }

         int frameRow = this.animations[animation][this.frameIndex];
         // Each idle table is as long as its table's animation 0, so frameIndex stays in range
         // when it is swapped in.
         if(this.idleVariant && this.state == 0) {
            frameRow = this.idleFrames[this.frameIndex];
         }

         if(this.state != 4) {
            // Direction 2 selects transform 2 and every other direction transform 0. The pet is
            // raised by lift and by a tenth of the owner's jumpHeight, so it rises when the owner
            // jumps.
            canvas.drawRegion(frame.image, 0, frameRow * this.height, this.width, this.height, this.direction == 2?2:0, this.x, this.y - this.lift - this.target.jumpHeight / 10, 33);
         }
      }

      if(Audio.mapType != 4) {
         // Before the first sheet loads height is -1, so the name is drawn about 10 pixels
         // too high above the pet.
         BaseHandler.drawName(canvas, this.target.name, this.x, this.y - 1 - this.height - 10, 2, (int)this.nameColor);
      }

   }

   public final void update() {
      if(this.target == null) {
         // Retry finding the owner now and then
         if(Game.tick % 100 == 0) {
            this.target = Actor.find(this.ownerId, (byte)0);
            if(this.target != null) {
               this.attachToTarget();
            }
         }

      } else {
         // At the start of an idle cycle, sometimes use the alternate idle frames
         if(this.frameIndex == 0 && this.state == 0) {
            // One chance in six per idle cycle, drawn only when the cycle restarts at frame 0.
            if(MathUtil.nextInt(6) == 0) {
               this.idleVariant = true;
            } else {
               this.idleVariant = false;
            }
         }

         this.x += this.velX;
         this.y += this.velY;
         this.advanceFrame();
         this.updateFacing();
         // With no move task, pickIdleAction runs first and may change the state that the checks
         // below read.
         if(this.moveTask == null) {
            this.pickIdleAction();
         }

         int distance;
         // While idle, a new destination is weighed every tick; while walking, only once within 24
         // of the current target.
         if(this.state == 0) {
            this.chooseDestination();
         } else if(this.state == 1) {
            distance = Actor.distance(this.x, this.y, this.targetX, this.targetY);
            if(distance <= 24) {
               this.chooseDestination();
            }
         }

         // The alternate idle frames only apply in state 0, so any other state clears the flag.
         if(this.state != 0 && this.idleVariant) {
            this.idleVariant = false;
         }

      }
   }

   private void chooseDestination() {
      // Nothing changes unless the owner's vehicleState is 0; otherwise the pet keeps its current
      // target.
      if(this.target.vehicleState == 0) {
         if(Audio.mapType == 4) {
            // Stand beside the owner's vehicle
            if(this.target.vehicle != null) {
               if(this.target.vehicle.facing == 0) {
                  // The pet sits 30 ahead of or behind the vehicle by its facing, 1 below and
                  // raised by 5, with its target set to its own position so it does not walk away.
                  this.x = this.target.vehicle.screenX + 30;
               } else {
                  this.x = this.target.vehicle.screenX - 30;
               }

               this.y = this.target.vehicle.screenY + 1;
               this.lift = 5;
               this.targetX = this.x;
               this.targetY = this.y;
               this.direction = this.target.vehicle.facing;
            }

            if(this.state == 1) {
               this.state = 0;
            }

         } else {
            boolean moving = false;
            int distance = Actor.distance(this.x, this.y, this.target.x, this.target.y);
            int roll = MathUtil.nextInt(100);
            // Checks run from farthest to nearest, so the fastest matching speed wins: over 250
            // gives 14, over 150 gives 8 and over 100 gives 5. Nearer, the pet moves only on a
            // roll under 2, or under 25 when it is farther than 48. E.g. distance 120 with roll 60
            // moves at 5.
            if(!moving && distance > 250) {
               this.setSpeed(14, 14);
               moving = true;
            }

            if(!moving && distance > 150) {
               this.setSpeed(8, 8);
               moving = true;
            }

            if(!moving && distance > 100) {
               this.setSpeed(5, 5);
               moving = true;
            }

            if(!moving && roll < 2) {
               this.setSpeed(5, 5);
               moving = true;
            }

            if(!moving && distance > 48 && roll < 25) {
               this.setSpeed(5, 5);
               moving = true;
            }

            if(moving) {
               int attempts = 0;

               int destX;
               int destY;
               int tile;
               // Pick a spot near the owner, retrying while the tile is not 0 or 2
               do {
                  ++attempts;
                  destX = this.target.x + MathUtil.range(12, 48);
                  destY = this.target.y + MathUtil.range(12, 24);
                  if(this.state == 1) {
                     if(attempts < 5) {
                        destY = this.target.y - 12;
                     } else {
                        destY = this.target.y + 12;
                     }
                  }
               } while((tile = Game.map.tileAt(destX, destY)) != 0 && tile != 2 && attempts < 10);

               this.targetX = destX;
               this.targetY = destY;
            }

         }
      }
   }

   private void attachToTarget() {
      this.x = this.target.x;
      this.y = this.target.y;
      this.targetX = this.target.x;
      this.targetY = this.target.y;
      // Marks the owner with hasPet; the name color becomes 0 when the owner is World.session and
      // otherwise stays 5.
      this.target.hasPet = true;
      if(this.target == World.session) {
         this.nameColor = 0;
      }

   }

   public final void startAttack() {
      // Restarts at frame 0 only when not already in state 2 or 4, so repeated calls do not reset
      // the attack.
      if(this.state != 2 && this.state != 4) {
         this.state = 2;
         this.frameIndex = 0;
      }

   }
}
