/*
 * A server-described NPC that walks toward targets, runs queued tasks and is drawn as an avatar,
 * as a sprite-sheet frame, or through its vehicle. The constructor sets size and speed by map type
 * and keeps the spawn point as home; setFrames chooses the animation table and row count for a
 * look. update requests info until synced, feeds taskQueue into moveTask one task at a time, and
 * returns the NPC home when neither it, its target nor its home is in view. onCommand and interact
 * send player input to the session or to performAction.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.GameImage;

public final class Npc extends Monster2 {
   public Npc(short id, byte kind, String name, int x, int y) {
      this.height = 52;
      if(Audio.mapType == 4) {
         this.setSpeed(4, 3);
         this.width = 100;
      } else {
         this.setSpeed(7, 7);
         this.width = 26;
      }

      this.kind = kind;
      this.name = name;
      this.id = id;
      this.x = x;
      this.y = y;
      this.targetX = x;
      this.targetY = y;
      this.homeX = x;
      this.homeY = y;
      this.animTick = 0;
      // A random starting frame keeps NPCs spawned together from animating in step.
      this.frameIndex = MathUtil.nextInt(this.frameCycle.length);
      this.state = 0;
      this.nameColor = 5;
      this.loadAppearance();
   }

   public final void setFrames(byte look) {
      // Width 0 makes paint measure the frame size again from the new sheet on its next draw.
      this.width = 0;
      switch (look) {
      case 0:
         // frameCount must match the number of rows in the chosen sheet, or height is
         // computed wrong.
         this.frameCount = 5;
         this.animations = Sprites.standardFrames;
         break;
      case 1:
         this.frameCount = 7;
         this.animations = Sprites.largeFrames;
         break;
      case 2:
         this.frameCount = 8;
         this.animations = Sprites.flyingFrames;
         break;
      case 4:
         this.frameCount = 7;
         this.animations = Sprites.swimmingFrames;
         break;
      case 13:
         this.frameCount = 9;
         // Look 13 reuses the pet table with 9 rows, as pet variant 0 does.
         this.animations = Monster.frameSetsA;
         break;
      case 3:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      default:
         this.frameCount = 5;
         this.animations = Sprites.defaultFrames;
      }

   }

   public final void paint(Canvas canvas) {
      if(!this.synced) {
         return;
      }

      byte labelColor = this.nameColor;
      int i;
      // A name found in Hero.bagA turns the label color to 4, and an id in Hero.savedIds then
      // overrides it with 6; the size checks only skip empty loops.
      if(Hero.bagA.size() > 0) {
         for(i = 0; i < Hero.bagA.size(); ++i) {
            Message entry;
            if((entry = (Message)Hero.bagA.get(i)).name.compareTo(this.name) == 0) {
               labelColor = 4;
               break;
            }
         }
      }

      if(Hero.savedIds.length > 0) {
         for(i = 0; i < Hero.savedIds.length; ++i) {
            if(this.id == Hero.savedIds[i]) {
               labelColor = 6;
            }
         }
      }

      if(this.hasAvatar()) {
         // In state 4 an avatar is drawn at the corpse position when not hidden. When hidden, the
         // death effect plays, advancing one frame per 5 steps of frameIndex and wrapping; e.g.
         // frameIndex 23 with 4 frames gives 23 / 5 % 4 = 0.
         if(this.state == 4) {
            if(!this.hidden) {
               canvas.drawImage(Actor.shadowImage, this.corpseX + 1, this.corpseY, 3);
               this.drawAvatarAt(canvas, this.corpseX, this.corpseY - this.corpseLift);
            } else {
               if(Audio.mapType != 4) {
                  this.drawShadow(canvas, this.x);
               }

               canvas.drawRegion(BaseHandler.deathEffect.image(), 0, this.frameIndex / 5 % BaseHandler.deathEffect.frameCount * BaseHandler.deathEffect.height, BaseHandler.deathEffect.width, BaseHandler.deathEffect.height - 2 + this.jumpHeight / 10, 0, this.x - 4, this.y - this.lift, 36);
            }
         } else {
            this.drawAvatar(canvas);
         }
      } else if(this.state != 4) {
         if(this.animations != null) {
            Frame frame = ImageBank.load(this.spriteId, ImageBank.imagesFrom1000, (short)1000);
            int animation = this.state;
            // While on map type 4 or in a vehicle state with a vehicle, state 1 plays animation 0
            // instead of 1.
            if((Audio.mapType == 4 || this.vehicleState != 0) && this.vehicle != null && this.state == 1) {
               animation = 0;
            }

            if(animation > this.animations.length - 1) {
               animation = 0;
            }

            if(this.frameIndex > this.animations[animation].length - 1) {
               this.frameIndex = 0;
            }

            // Sprite id 999 is drawn without a shadow.
            if(this.spriteId != 999) {
               canvas.drawImage(BaseHandler.shadowImage, this.x, this.y - 3, 3);
            }

            if(frame.image != null) {
               // Measured once per sheet; setFrames zeroes width to force a new measurement.
               if(this.width <= 0 || this.height <= 0) {
                  this.height = GameImage.getHeight(frame.image.image) / this.frameCount;
                  this.width = GameImage.getWidth(frame.image.image);
               }

               int drawY = this.y - this.lift;
               // Draw the sprite itself unless this NPC is shown riding its vehicle
               if(Audio.mapType != 4 && this.vehicleState == 0 || this.vehicle == null || this.vehicle.itemCode != this.id) {
                  canvas.drawRegion(frame.image, 0, this.animations[animation][this.frameIndex] * this.height, this.width, this.height, this.transform, this.x, drawY, 33);
               } else {
                  this.vehicle.drawBullets(canvas);
                  this.vehicle.drawBody(canvas);
                  this.vehicle.drawPortrait(canvas);
                  this.vehicle.drawCurrent(canvas);
               }
            }
         }
      }

      this.drawLabel(canvas, labelColor, 0);
   }

   public final void update() {
      // State 4 skips movement, tasks and the info request; only the avatar and the base update
      // run.
      if(this.state == 4) {
         if(this.hasAvatar()) {
            this.updateAvatar();
         }

         super.update();
      } else {
         if(this.vehicleState != 0) {
            this.updateState();
            // Facing is not updated while in state 5.
            if(this.state != 5) {
               this.updateFacing();
            }
         }

         this.checkTimeout();
         // think runs only on map type 3.
         if(Audio.mapType == 3) {
            this.think();
         }

         // Ask the server for details about this NPC every so often until they arrive
         if(!this.synced && Game.tick % 20 == 0 && (Game.time - this.lastInfoRequest) / 1000L > 10L) {
            this.lastInfoRequest = Game.time;
            Network.getInstance().requestActorInfo(this.id);
         }

         if(this.hasAvatar()) {
            this.updateAvatar();
         } else {
            this.advanceFrame();
            this.updateWalkAnimation();
            // State 2 does not move toward its target.
            if(this.state != 2) {
               this.moveTowardTarget();
            }
         }

         // The head task starts before it is removed from the queue. It then executes on every
         // tick while within arriveDistance of the target on both axes, and is dropped once it
         // reports done.
         if(this.moveTask == null && this.taskQueue.size() > 0) {
            this.moveTask = (Task)this.taskQueue.get(0);
            this.beginTask();
            this.taskQueue.removeAt(0);
         }

         if(this.moveTask != null) {
            if(this.moveTask.done) {
               this.moveTask = null;
            } else if(MathUtil.abs(this.x - this.targetX) < this.arriveDistance && MathUtil.abs(this.y - this.targetY) < this.arriveDistance) {
               this.moveTask.execute();
            }
         }

         // The NPC stays simulated while itself, its target area or its home area is in view.
         if(Actor.isActorInView(this) || Actor.isAreaInView(this.targetX, this.targetY, this.width, this.height) || Actor.isAreaInView(this.homeX, this.homeY, this.width, this.height)) {
            if(this.vehicleState == 0 && this.state != 2) {
               this.updateDirection();
               // The tile at the next position, x and y plus velocity, goes to onTerrain before
               // the base update runs.
               this.onTerrain(Game.map.tileAt(this.x + this.velX, this.y + this.velY));
            }

            super.update();
            return;
         }

         // Out of view: snap back home and stop
         this.targetX = this.homeX;
         this.targetY = this.homeY;
         this.x = this.targetX;
         this.y = this.targetY;
         this.velX = 0;
         this.velY = 0;
         if(this.state != 4) {
            this.state = 0;
         }
      }

   }

   public final void performAction() {
      // Kind 2 opens the shop whatever npcRole is; roles other than 0, 1 and 2 do nothing.
      if(this.kind == 2) {
         this.openShop();
      } else if(this.npcRole == 0) {
         this.startDialog();
      } else if(this.npcRole == 1) {
         this.showSpeech(Strings.npcGreeting, true);
      } else if(this.npcRole == 2) {
         this.showSpeech(Strings.npcBusy, true);
      }

   }

   public final void interact() {
      // interactPending is cleared on both paths; only an NPC that the session is targeting gets
      // the interaction.
      if(World.session.isTargeting(this)) {
         Game.interactPending = false;
         World.session.interactWithTarget();
      } else {
         Game.interactPending = false;
      }
   }

   public final void onCommand(int command) {
      // Commands go to the session while it targets this NPC and the map is not busy; otherwise
      // only command 2 acts, through performAction.
      if(World.session.isTargeting(this) && !Game.map.isBusy()) {
         World.session.handleCommand(command);
      } else {
         if(command == 2) {
            this.performAction();
            return;
         }

      }
   }
}
