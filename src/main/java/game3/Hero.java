/*
 * Drives the player's own actor every tick: it freezes it under certain effects, follows tile
 * paths, reports its position to the server, and handles death and respawn requests. It also runs
 * the optional automation (potion use, auto-attack with chasing back to a lure point, auto skills
 * and loot pickup), ages cooldowns and draws the actor. update does most of this in a fixed order
 * and calls super.update last. Keys and slot presses go through handleKeys, useSlot and
 * tryCastSkill, which builds a target list and starts a Task whose result returns through
 * postAction. Much state is static and shared by every method, above all slotGrid, targetMode and
 * the lure point, and cinitclone resets most of it. updateMovement and walkAcross instead move the
 * actor through the lane-based runner scene.
 */
package game3;

import java.util.Enumeration;
import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.KeyedTable;

/**
 * Most fields are static, so they hold one shared copy no matter how many Hero objects exist, and
 * cinitclone resets most of them to their defaults.
 */
public final class Hero extends Monster2 {
   /**
    * Gates movement input in handleKeys and position reports in update. When it is false and no
    * path is active, update sets it again and records lastX and lastY as the sync reference.
    */
   public static boolean initialized;
   /**
    * While set, slot presses are queued and reported instead of cast, movement keys and the
    * automation are skipped, the label is not drawn and the animation holds frame 0.
    */
   public static boolean paused;
   /**
    * 0 turns auto-attack off. Any positive value turns it on, and the value 2 limits each attack
    * check to a single slot. setTargetMode switches between 0 and defaultMode.
    */
   public static byte targetMode;
   /**
    * Row index into slotGrid. The constructor builds two rows, so only 0 and 1 are in range.
    */
   public static byte team;
   /**
    * Value 1 lets update cast the enabled entries of Route.autoSkills.
    */
   public static byte aiState;
   public static byte defaultMode;
   public static byte mode;
   public static byte lastTeam;
   private int idleTicks2 = 0;
   public static int sightRange;
   public static int pendingCount;
   public static int moveStep;
   public static EntityList carried;
   public static EntityList reserveList;
   public static EntityList stash;
   public static short[] savedIds;
   public static short[] pendingIds;
   public static byte[] counts;
   public static byte[] flags;
   /**
    * Two rows of five selectors, indexed by team and slot. The constructor fills it, not
    * cinitclone, and every new Hero replaces the shared grid.
    */
   public static TargetSelector[][] slotGrid;
   /**
    * Holds DamagePopup timers by string key, and update counts them down by wall-clock time on
    * every tick.
    */
   public static KeyedTable messageTable;
   public static ArrayFactory[] pools;
   public static short[] extraIds;
   public static EntityList cacheA;
   public static EntityList cacheB;
   public static EntityList cacheC;
   public static byte limit;
   public static byte unusedByte;
   public static String prefix;
   public static boolean ready;
   public static boolean frozen;
   public static short comboStep;
   public static short lastKey;
   public static EntityInfo party;
   /**
    * Index into Actor.spawnPoints of the last roaming goal, which think avoids picking twice in a
    * row.
    */
   public static int lastPick;
   /**
    * Once the carried list reaches this size, bossWarned is set on the next 200-tick check.
    */
   public static int threshold;
   public static int spawnRate;
   public static int lockSlotA;
   public static int lockSlotB;
   public static short slotA;
   public static short slotB;
   public static short slotC;
   public static short slotD;
   public static short slotE;
   public static short slotF;
   public static EntityList bagA;
   public static EntityList bagB;
   public static EntityList bagC;
   public static boolean warmupDone;
   public static int warmupTicks;
   public static boolean returning;
   public static int[][] tileWeights;
   public static String[] messages;
   public static boolean autoAim;
   public static boolean autoMove;
   public static boolean cutscene;
   /**
    * Anchor point recorded when auto-attack turns on. Auto-attack walks back here once the hero
    * strays beyond chaseRange.
    */
   public static int lureX;
   public static int lureY;
   /**
    * True while auto-attack is walking back to the lure point. It clears within two tiles of that
    * point or after 200 counted checks.
    */
   public static boolean chasing;
   public static int chaseRange;
   public static short bonusA;
   public static short bonusB;
   /**
    * Per-mille cut applied to non-exact cooldowns in resetCooldown. recalcBonus sets it to bonusA
    * + bonusB.
    */
   public static short bonusAttack;
   /**
    * Ticks left before the next respawn request while dead with mode not 0. It resets to 100 after
    * each request.
    */
   public static short respawnDelay;
   /**
    * Per-mille surcharge on mana costs, applied through scaledCost.
    */
   public static short bonusResist;
   /**
    * Runner lane the hero is steering toward, 0 to 3. lastFacing is the lane it is in or moving
    * into.
    */
   public int facing = 2;
   public int lastFacing = 2;
   /**
    * Ticks left in the current lane-change slide. When it reaches 0, y snaps to the lane line.
    */
   private int turnTimer = 0;
   /**
    * Ticks after a lane change before a random lane change may happen again.
    */
   private int turnCooldown = 0;
   /**
    * Ticks spent in runner phase 2 waiting for the obstacles to clear.
    */
   public int waitTicks = 0;
   /**
    * Runner behaviour: 0 and 2 dodge obstacles, while 1 stops in front of the first obstacle in
    * its lane and retreats.
    */
   public int mode2 = 0;
   public static boolean turnPending;
   /**
    * Runner scene stage, shared with the scene. updateMovement and walkAcross move it from 0 to 1
    * to 11, or from 2 to 12 to 22.
    */
   public static int phase;
   /**
    * Item used automatically when hp drops to the threshold. It is reselected by pickItem once its
    * count runs out.
    */
   public Item primaryMinion;
   public Item secondaryMinion;
   /**
    * Set once the carried list is full. Every 200 ticks after that a full-inventory message shows
    * and that tick's loot scan is skipped, and kind 3 pickups stop. Of the shown code, only
    * cinitclone clears it.
    */
   public static boolean bossWarned;
   /**
    * Forces think to pick its first roaming path without waiting for a 75-tick boundary.
    */
   public boolean hasMoved = false;
   // Steps of the runner scene along x and y, set when a run starts.
   public int stepX;
   public int stepY;
   // The two extra currencies the server sends with the gold.
   public int[] extraMoney = new int[2];
   /**
    * Next stamp given to a newly pressed direction key. It returns to 0 when no direction is held.
    */
   private int orderCounter = 0;
   /**
    * Press stamp for each of the four direction keys, or -1 when the key is not held.
    */
   private int[] keyOrder = new int[]{-1, -1, -1, -1};
   /**
    * Where pickTarget starts its circular scan of World.units. It is set to the index of the last
    * pick.
    */
   private int targetIndex = 0;
   /**
    * Game.time of the last auto-attack, which spaces auto-attacks at least one second apart.
    */
   private long lastAttackTime = 0L;
   public static int aiCursor;
   /**
    * Target of the last kind 1 or kind 4 skill cast. Auto-attack skips the lure-distance check
    * while this is still World.target.
    */
   private Actor lastTargetCreature = null;
   private int chaseTicks = 0;
   public static int lastDistance;
   /**
    * Displayed value that glides down to minTime. catchUp is the fixed amount removed per tick
    * while it does.
    */
   public static long elapsedTime;
   public static long catchUp;

   static {
      Static.regClass(55);
      cinitclone();
   }

   /**
    * Resets the static state to its defaults. The static initializer calls it, so a later call
    * restores the same starting values; slotGrid, pendingIds and extraIds are not touched here.
    */
   public static void cinitclone() {
      initialized = true;
      paused = false;
      targetMode = 0;
      team = 0;
      aiState = 0;
      defaultMode = 1;
      mode = 0;
      lastTeam = -1;
      sightRange = 140;
      moveStep = 10;
      carried = new EntityList();
      reserveList = new EntityList();
      stash = new EntityList();
      savedIds = new short[5];
      counts = new byte[4];
      flags = new byte[4];
      messageTable = new KeyedTable();
      pools = new ArrayFactory[5];
      cacheA = new EntityList();
      cacheB = new EntityList();
      cacheC = new EntityList();
      limit = 0;
      unusedByte = 10;
      prefix = "";
      ready = false;
      frozen = false;
      comboStep = 0;
      lastKey = -1;
      party = null;
      lastPick = 0;
      threshold = 40;
      spawnRate = 10;
      lockSlotA = -1;
      lockSlotB = -1;
      slotA = 0;
      slotB = 0;
      slotC = 0;
      slotD = 0;
      slotE = 0;
      slotF = 0;
      bagA = new EntityList();
      bagB = new EntityList();
      bagC = new EntityList();
      tileWeights = new int[][]{{0, 2, 3, 4, 10, 11, 14}, new int[7]};
      messages = new String[]{"", "", "", "", "", ""};
      autoAim = true;
      autoMove = true;
      cutscene = false;
      chasing = false;
      chaseRange = 200;
      bonusA = 0;
      bonusB = 0;
      bonusAttack = 0;
      respawnDelay = 100;
      bonusResist = 0;
      int[] levelSteps = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 1, 1};
      turnPending = false;
      phase = 0;
      bossWarned = false;
      aiCursor = 0;
      lastDistance = 0;
   }

   /**
    * Puts a new hero at the centre of the screen with 100 hp and mp, and builds the shared 2 by 5
    * grid of empty slot selectors.
    */
   public Hero() {
      this.width = 52;
      this.height = 26;
      this.setSpeed(7, 7);
      this.x = Display2.screenWidth / 2;
      this.y = Display2.screenHeight / 2;
      this.hp = 100;
      this.mp = 100;
      this.maxHp = 100;
      this.maxMp = 100;
      this.statusFlags = 0;
      this.comboCount = 0;
      this.state = 0;
      slotGrid = new TargetSelector[2][];

      for(int row = 0; row < slotGrid.length; ++row) {
         slotGrid[row] = new TargetSelector[5];

         for(int column = 0; column < slotGrid[row].length; ++column) {
            slotGrid[row][column] = new TargetSelector();
         }
      }

      this.pathLinks = new short[]{4, 5, 6, 7};
      this.pathBuf = new int[2];
      this.nextSpawn = 0;
   }

   /**
    * Draws nothing in World.mode 1. In state 4 it draws either the avatar with a shadow at the
    * corpse position or, when hidden, the animated ghost sheet, and otherwise the normal avatar.
    */
   public final void paint(Canvas canvas) {
      if(World.mode == 1) {
         return;
      }

      if(this.state == 4) {
         if(!this.hidden) {
            canvas.drawImage(Actor.shadowImage, this.corpseX + 1, this.corpseY, 3);
            this.drawAvatarAt(canvas, this.corpseX, this.corpseY - this.corpseLift);
         } else {
            if(Audio.mapType != 4) {
               this.drawShadow(canvas, this.x);
            }

            // The ghost frame advances every 5 ticks. For example, frameIndex 12 with 4 frames
            // gives 12/5=2, 2%4=2, so the source row starts at 2*height. The drawn height is 2
            // pixels short of a frame but grows by jumpHeight/10.
            canvas.drawRegion(BaseHandler.ghostSheet.image(), 0, this.frameIndex / 5 % BaseHandler.ghostSheet.frameCount * BaseHandler.ghostSheet.height, BaseHandler.ghostSheet.width, BaseHandler.ghostSheet.height - 2 + this.jumpHeight / 10, 0, this.x - 4, this.y - this.lift, 36);
         }
      } else {
         this.drawAvatar(canvas);
      }

      if(!paused) {
         this.drawLabel(canvas, (byte)0, 0);
      }

      // Debug mode prints the hero's x and y under it.
      if(World.debug) {
         Fonts.font.drawString(canvas, (new StringBuffer(String.valueOf(this.x))).append(" - ").append(this.y).toString(), this.x, this.y + 5, 2);
      }

   }

   /**
    * Runs one game tick in a fixed order: effects, status and movement, death handling, path
    * stepping, position sync, copying pending ids, vehicle overlap on map type 4, targeting and
    * softkeys, automation, return and task stepping, cooldown aging, warmup, the catch-up glide,
    * and finally Monster2's update.
    */
   public final void update() {
      if(this.vehicleState != 0) {
         this.updateState();
      }

      this.checkTimeout();
      // Effect type 1 or 8 freezes the hero: velocity is zeroed, walking state 1 drops to 0, the
      // move task is stopped or cleared and the path is dropped. Effect 1 also turns the hero back
      // to homeDir.
      if(this.hasActiveBuff()) {
         this.velX = 0;
         this.velY = 0;
         if(this.state == 1) {
            this.state = 0;
         }

         if(this.moveTask != null) {
            if(this.moveTask.done) {
               this.moveTask = null;
            } else {
               this.moveTask.stop();
            }
         }

         if(this.path != null) {
            this.path = null;
         }

         if(this.hasEffect((short)1)) {
            this.dir = this.homeDir;
         }
      }

      this.updateStatus();
      if(this.state != 2) {
         this.updateMovement(true);
      }

      if(Audio.mapType == 3) {
         // On map type 3 the hero plays itself through think.
         this.think();
      }

      // While hp is 0 or less, hp and mp stay clamped to 0. Until state becomes 4, pending
      // movement is cancelled and auto-attack is turned off on every tick, and after 40 such ticks
      // the target is cleared.
      if(this.hp <= 0) {
         this.hp = 0;
         this.mp = 0;
         if(this.state != 4) {
            if(this.queuedMove != null) {
               this.queuedMove = null;
            }

            if(this.moveTask != null) {
               this.moveTask.done = true;
            }

            if(this.path != null) {
               this.path = null;
            }

            setTargetMode(false);
            World.cameraRef.reset();
            this.syncStats();
            ++this.deathTicks;
            if(this.deathTicks >= 40L) {
               this.setTarget((Actor)null);
            }
         }

         // A respawn request goes out when the countdown reaches 0, which takes 100 ticks of
         // counting plus the sending tick, so one request goes out every 101 ticks while dead.
         if(mode != 0) {
            if(respawnDelay <= 0) {
               Network.getInstance().sendRespawn((byte)1);
               respawnDelay = 100;
            } else {
               --respawnDelay;
            }
         }
      }

      if(this.path != null) {
         // A waypoint counts as reached when both axes are within moveSpeed. Then the next packed
         // step becomes the target, or the path state is cleared once every step is used.
         if(MathUtil.abs(this.x - this.targetX) <= this.moveSpeed && MathUtil.abs(this.y - this.targetY) <= this.moveSpeed) {
            if(this.pathIndex > this.path.length - 1) {
               this.pathIndex = 0;
               this.path = null;
               this.pathState = 0;
               this.pathTicks = 0;
            } else {
               // each path step packs the tile column in the high byte and the row in the low byte
               byte column = (byte)(this.path[this.pathIndex] >> 8);
               byte row = (byte)this.path[this.pathIndex];
               // The target is the centre of the tile. For example, step 0x0305 with 16-pixel
               // tiles gives column 3, row 5 and the target (56, 88).
               this.targetX = column * Audio.tileSize + Audio.tileSize / 2;
               this.targetY = row * Audio.tileSize + Audio.tileSize / 2;
               ++this.pathIndex;
            }
         }

         this.followPath();
      } else if(!initialized) {
         initialized = true;
         this.lastX = this.x;
         this.lastY = this.y;
      }

      // The position is reported once the hero is 50 pixels or more from the last reported spot,
      // or has stood still for more than 15 ticks. The reference point moves even when the report
      // is suppressed, such as when frozen, on map type 3 or in a vehicle.
      if(Actor.distance(this.lastX, this.lastY, this.x, this.y) >= 50 || this.stillTicks > 15) {
         this.lastX = this.x;
         this.lastY = this.y;
         this.stillTicks = 0;
         if(initialized && !this.hasActiveBuff() && Audio.mapType != 3 && this.vehicleState == 0) {
            Network.getInstance().sendMove((short)this.x, (short)this.y);
         }
      }

      // Ids handed over in pendingIds are copied into savedIds once and then dropped. canTarget
      // uses savedIds for group 1.
      if(pendingIds != null) {
         savedIds = new short[pendingIds.length];

         for(int i = 0; i < pendingIds.length; ++i) {
            savedIds[i] = pendingIds[i];
         }

         pendingIds = null;
      }

      // Every 20 ticks, idle actors whose vehicle is placed on top of the hero's are sent
      // somewhere else.
      if(Audio.mapType == 4 && this.vehicle != null && this.vehicle.itemCode == this.id && Game.tick % 20 == 0) {
         this.vehicle.placeLeftLabel(0, 0);

         for(int i = 0; i < World.units.size(); ++i) {
            Actor other;
            if((other = (Actor)World.units.get(i)) != this && other.vehicle != null && other.vehicle.itemCode == other.id && other.velX == 0 && other.velY == 0) {
               other.vehicle.placeLeftLabel(0, 0);
               if(MathUtil.intersects(this.vehicle, other.vehicle)) {
                  // An actor that moved less than 48 pixels on both axes since its previous spot
                  // is sent back there. Otherwise it gets a MathUtil.range(24, 48) offset on each
                  // axis, retried up to 4 times until the tile is not blocked. If all 4 tries are
                  // blocked, the last one is used.
                  if(MathUtil.abs(other.prevX - other.x) < 48 && MathUtil.abs(other.prevY - other.y) < 48) {
                     other.targetX = other.prevX;
                     other.targetY = other.prevY;
                     other.prevX = other.x;
                     other.prevY = other.y;
                  } else {
                     int newX = 0;
                     int newY = 0;

                     for(int attempt = 0; attempt < 4; ++attempt) {
                        newX = other.x + MathUtil.range(24, 48);
                        newY = other.y + MathUtil.range(24, 48);
                        if(!Audio.isBlocked(Game.map.tileAt(newX, newY))) {
                           break;
                        }
                     }

                     other.targetX = newX;
                     other.targetY = newY;
                     other.prevX = other.x;
                     other.prevY = other.y;
                  }
               }
            }
         }
      }

      // The target is refreshed before syncStats so the softkeys and the automation below see this
      // tick's target.
      this.pickTarget(false);
      this.syncStats();
      aiBlock: {
         // Automation runs only for a living hero that is not in state 4 and not paused. Otherwise
         // auto-attack is switched off.
         if(this.state != 4 && this.hp > 0 && !paused) {
            if(autoAim) {
               // When hp is low, the current restore item is used if it has charges. If not, only
               // a replacement is picked, and it is used on a later tick if hp is still low.
               if(this.shouldUseItem((byte)1)) {
                  if(this.primaryMinion != null && this.primaryMinion.count > 0) {
                     this.primaryMinion.use();
                  } else {
                     this.primaryMinion = pickItem((byte)1);
                  }
               }

               if(this.shouldUseItem((byte)2)) {
                  if(this.secondaryMinion != null && this.secondaryMinion.count > 0) {
                     this.secondaryMinion.use();
                  } else {
                     this.secondaryMinion = pickItem((byte)2);
                  }
               }
            }

            if(targetMode > 0 && this.state != 2 && BarDraw.autoEnabled) {
               boolean singleSlot = targetMode == 2;
               autoAttack: {
                  // Auto-attack checks run every 5th tick, at least one second after the last
                  // auto-attack, and only when no task is running.
                  if(Game.tick % 5 == 0 && Game.time - this.lastAttackTime > 1000L && this.moveTask == null) {
                     if(chasing) {
                        // Chasing ends within two tiles of the lure point. Until then, a standing
                        // hero with no path gets one between the lure tile and its own tile with
                        // limit 80, and a longer result is discarded.
                        if(Actor.distance(this.x, this.y, lureX, lureY) <= Audio.tileSize << 1) {
                           chasing = false;
                        }

                        if(this.path == null && this.state == 0) {
                           // The session actor's waypoint is pinned to where it stands so the new
                           // path starts from there.
                           World.session.targetX = World.session.x;
                           World.session.targetY = World.session.y;
                           this.path = Game.map.findPath(lureX / Audio.tileSize, lureY / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 80, this);
                           if(this.path != null && this.path.length > 80) {
                              this.path = null;
                           }
                        }
                     } else if(this.lastTargetCreature == null || World.target == null || this.lastTargetCreature != World.target) {
                        // Beyond chaseRange+200 the hero always chases. Between chaseRange+100 and
                        // chaseRange+200 it stays only if the target has charges and is at 10% hp
                        // or less. Between chaseRange and chaseRange+100 it stays only if the
                        // target has charges and has lost more than 5%. For example, with
                        // chaseRange 200, distance 250 and maxHp 100, it chases while target hp is
                        // above 95.
                        if((lastDistance = Actor.distance(this.x, this.y, lureX, lureY)) <= chaseRange + 200) {
                           if(lastDistance > chaseRange + 100 && (World.target == null || World.target.hp > World.target.maxHp / 10 || World.target.charges == 0)) {
                              chasing = true;
                           } else if(lastDistance > chaseRange && (World.target == null || World.target.hp > World.target.maxHp - World.target.maxHp / 20 || World.target.charges == 0)) {
                              chasing = true;
                           }
                        } else {
                           chasing = true;
                        }
                     }

                     if(!chasing) {
                        this.chaseTicks = 0;
                        Actor current;
                        // A kind 0 target is kept only while canTarget allows it; otherwise
                        // auto-attack turns off. Other targets are replaced when dead, hidden or
                        // not kind 1.
                        if((current = World.target) != null && current.kind == 0 && (this.lastTargetCreature == null || this.lastTargetCreature.kind == 0)) {
                           if(!this.canTarget(current)) {
                              targetMode = 0;
                              break autoAttack;
                           }
                        } else {
                           if(current == null || current.isDead() || current.kind != 1 || current.hidden || current.hp <= 0) {
                              // Nearest living kind 1 actor within 1.5 times the sight range, for
                              // example 210 pixels with the default range 140.
                              int nearestDistance = sightRange * 3 / 2;
                              Actor nearest = null;

                              for(int i = 0; i < World.units.size(); ++i) {
                                 Actor other;
                                 int distance;
                                 if((other = (Actor)World.units.get(i)) != null && other.state != 4 && !other.despawned && other.kind != 10 && other.kind == 1 && (distance = Actor.distance(this.x, this.y, other.x, other.y)) < nearestDistance) {
                                    nearestDistance = distance;
                                    nearest = other;
                                 }
                              }

                              if(nearest != null) {
                                 World.target = nearest;
                                 this.idleTicks2 = 0;
                              } else {
                                 ++this.idleTicks2;
                              }

                              if(World.target != null) {
                                 if(World.target.kind != 1) {
                                    break autoAttack;
                                 }

                                 // A new kind 1 target gets marker sprite 24 at its position and
                                 // the lock indicator.
                                 World.addSprite((short)24, 0, World.target.x, World.target.y, World.target.id, World.target.kind, (byte)0, null);
                                 BarDraw.lockShown = true;
                              }
                           }

                           Actor chosen;
                           if((chosen = World.target) == null || chosen.kind != 1) {
                              break autoAttack;
                           }
                        }

                        int slotCount = slotGrid[0].length;

                        for(int i = 0; i < slotCount; ++i) {
                           // Slots are tried round-robin from aiCursor, and the first ready one is
                           // used. For example, with aiCursor 3, if slot 3 is on cooldown and slot
                           // 4 is ready, slot 4 is used, aiCursor becomes 5 and the next check
                           // starts at slot 0. In single-slot mode only slot aiCursor%5 is tried
                           // and aiCursor is set to 2.
                           int slot = (i + aiCursor) % slotCount;
                           if(singleSlot) {
                              slot = aiCursor % slotCount;
                              aiCursor = 2;
                           }

                           TargetSelector entry;
                           CharacterClass skill;
                           // A slot is ready when it holds an entity whose cooldown has expired,
                           // whose skill exists and is not kind 2, and whose scaled mana cost fits
                           // the current mp.
                           if((entry = slotGrid[team][slot]).currentEntity != null && DamagePopup.getOrCreate(entry.currentEntity.spriteKey).isExpired() && (skill = CharacterClass.find(entry.currentEntity.classId)) != null && skill.kind != 2 && scaledCost(skill.manaCost) <= this.mp) {
                              World.target.useSlotOn(slot);
                              this.lastAttackTime = Game.time;
                              if(!singleSlot) {
                                 aiCursor = slot + 1;
                              }
                              break;
                           }

                           if(singleSlot) {
                              break;
                           }
                        }
                     } else {
                        // Counted only on checks that pass the gate above, so giving up after 200
                        // takes at least 1000 ticks.
                        ++this.chaseTicks;
                        if(this.chaseTicks > 200) {
                           chasing = false;
                        }
                     }
                  }
               }

               if(aiState == 1 && Route.autoSkills != null && Game.tick % 5 == 1) {
                  CharacterClass skill;
                  // Rows are [skill id, enabled]. The loop condition does all the work and stops
                  // at the first enabled skill that exists, is affordable, is off cooldown and
                  // casts; the empty body only advances to the next row.
                  for(int i = 0; i < Route.autoSkills.length && (Route.autoSkills[i][1] != 1 || (skill = CharacterClass.find(Route.autoSkills[i][0])) == null || scaledCost(skill.manaCost) > this.mp || !DamagePopup.getOrCreate(skill.cooldownId).isExpired() || !this.tryCastSkill(skill)); ++i) {
                     ;
                  }
               }
            }

            if(autoMove) {
               // Every 200 ticks a full inventory either shows the warning, skipping the loot scan
               // for that tick, or sets bossWarned once the carried count reaches threshold.
               if(Game.tick % 200 == 0) {
                  if(bossWarned) {
                     BarDraw.showMessage(Strings.inventoryFull, Fonts.main);
                     break aiBlock;
                  }

                  if(carried.size() >= threshold) {
                     bossWarned = true;
                  }
               }

               for(int i = 0; i < World.units.size(); ++i) {
                  Actor other;
                  if((other = (Actor)World.units.get(i)) != null && !other.despawned) {
                     boolean eligible = false;
                     // Kinds 5 and 7 are always picked up. For kind 4, subtype 5 is picked up when
                     // lootRules[2] is 0, and for other subtypes lootRules[1] selects 0 = all, 1 =
                     // subtype 6, 2 = subtype 4, 3 = none. For kind 3, lootRules[0] of 0 takes
                     // all, 3 takes none, and other values take subtypes above it, so rule 1 takes
                     // subtype 2 and up.
                     if(other.kind == 5 || other.kind == 7) {
                        eligible = true;
                     } else if(other.kind == 4 || other.kind == 3) {
                        if(other.kind == 4) {
                           if(other.subtype == 5) {
                              eligible = Stance.lootRules[2] == 0;
                           } else if(Stance.lootRules[1] != 3) {
                              if(Stance.lootRules[1] == 0) {
                                 eligible = true;
                              } else if(other.subtype == 4 && Stance.lootRules[1] == 2) {
                                 eligible = true;
                              } else if(other.subtype == 6 && Stance.lootRules[1] == 1) {
                                 eligible = true;
                              } else {
                                 eligible = false;
                              }
                           } else {
                              eligible = false;
                           }
                        } else if(other.kind == 3 && !bossWarned && Stance.lootRules[0] != 3) {
                           if(Stance.lootRules[0] == 0) {
                              eligible = true;
                           } else if(other.subtype > Stance.lootRules[0]) {
                              eligible = true;
                           } else {
                              eligible = false;
                           }
                        } else {
                           eligible = false;
                        }
                     }

                     // Marking the actor despawned keeps it from being requested again on later
                     // ticks.
                     if(eligible && Actor.distance(this.x, this.y, other.x, other.y) < sightRange) {
                        Network.getInstance().sendTarget(other.id, other.kind);
                        other.despawned = true;
                     }
                  }
               }
            }
         } else {
            setTargetMode(false);
         }
      }

      // A return walk steers straight at the target without a path and ends once both axes are
      // within moveSpeed (strictly). Without one, an active task steps only while no path is set.
      if(returning) {
         this.moveTowardTarget();
         if(this.path != null) {
            this.path = null;
         }

         if(MathUtil.abs(this.x - this.targetX) < this.moveSpeed && MathUtil.abs(this.y - this.targetY) < this.moveSpeed) {
            returning = false;
         }
      } else if(this.path == null && this.moveTask != null) {
         if(this.moveTask.done) {
            this.moveTask = null;
         } else {
            this.moveTask.step();
         }
      }

      Enumeration keys = messageTable.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         DamagePopup cooldown;
         // Each timer loses the real milliseconds since its last update; for example, 800 left
         // with 100 ms passed leaves 700. Timers at -150 or below stop updating.
         if((cooldown = (DamagePopup)messageTable.get(key)).timeLeft > -150) {
            cooldown.timeLeft = (int)(cooldown.timeLeft - (Game.time - cooldown.startTime));
            cooldown.startTime = Game.time;
         }
      }

      // warmupDone turns on 61 ticks after it was last false.
      if(!warmupDone && ++warmupTicks > 60) {
         warmupDone = true;
         warmupTicks = 0;
      }

      if(World.waitFlag && this.state != 2) {
         World.waitFlag = false;
      }

      // While the shown value is above minTime, the first tick only sets the step to a tenth of
      // the gap, at least 100, and each later tick subtracts it. For example, 5000 over 2000 gives
      // a step of 300 and reaches 2000 ten ticks later, while a gap of 500 gives a step of 100 and
      // takes 5 ticks.
      if(elapsedTime > this.minTime) {
         BarDraw.expTimer = 60;
         if(catchUp == 0L) {
            if((catchUp = (elapsedTime - this.minTime) / 10L) < 100L) {
               catchUp = 100L;
            }
         } else if((elapsedTime -= catchUp) <= this.minTime) {
            elapsedTime = this.minTime;
            catchUp = 0L;
         }
      } else {
         elapsedTime = this.minTime;
         catchUp = 0L;
      }

      // Monster2's update runs last so it sees the velocity, state and path set above.
      super.update();
   }

   /**
    * Runner-scene movement for a hero in a vehicle: it applies velocity, moves between four lanes
    * 24 pixels apart, fires three streams of shots and reacts to obstacles ahead by mode2 and
    * phase. The path tick and frame update run at the end, unless a return cut the tick short.
    */
   public final void updateMovement() {
      if(this.vehicle != null) {
         this.y += this.velY;
         this.x += this.velX;
         if(this.turnCooldown > 0) {
            --this.turnCooldown;
         }

         // A new lane starts a 6-tick slide at 4 pixels per tick, exactly one 24-pixel lane, and
         // blocks random lane changes for 50 ticks.
         if(this.facing != this.lastFacing) {
            this.turnTimer = 6;
            if(this.facing > this.lastFacing) {
               this.velY = 4;
            } else {
               this.velY = -4;
            }

            this.lastFacing = this.facing;
            this.turnCooldown = 50;
         }

         // A pending dodge first snaps y to the current lane line if no slide is running. Then it
         // picks a neighbouring lane: lanes 0 and 3 move inward and the middle lanes go up or down
         // at random. The slide starts on the next tick.
         if(turnPending) {
            if(this.turnTimer == 0) {
               // The lane line is spawnBaseY - 48 + lane*24, so lane 0 sits 48 above the base and
               // lane 3 sits 24 below it.
               this.y = RunnerScene.spawnBaseY - 48 + this.lastFacing * 24;
            }

            if(this.facing == 0) {
               this.facing = 1;
            } else if(this.facing == 3) {
               this.facing = 2;
            } else if(MathUtil.nextInt(2) == 0) {
               ++this.facing;
            } else {
               --this.facing;
            }

            turnPending = false;
         }

         if(this.vehicle != null) {
            this.vehicle.setPosition(this.x, this.y, 0, (byte)this.direction);
         }

         if(this.velY != 0) {
            this.vehicle.updateSway();
         }

         if(this.turnTimer > 0) {
            --this.turnTimer;
            if(this.turnTimer == 0) {
               this.velY = 0;
               this.y = RunnerScene.spawnBaseY - 48 + this.lastFacing * 24;
            }
         }

         // Shots: one every 8 ticks forward, one with a 1-in-4 chance each tick in the other
         // direction, and one every 6 ticks with a different first argument.
         if(Game.tick % 8 == 0) {
            this.vehicle.fire(this.x, this.y, -1, (byte)this.direction, -3);
         }

         if(MathUtil.nextInt(4) == 0) {
            this.vehicle.fire(this.x, this.y, 0, (byte)(this.direction == 0 ? 2 : 0), -3);
         }

         if(Game.tick % 6 == 0) {
            this.vehicle.fire(this.x, this.y, 2, (byte)this.direction, -3);
         }

         if(this.vehicle != null) {
            this.vehicle.updateBullets();
         }

         // Outside a slide, a dodging hero in mode2 0 changes lane at random with a 1-in-120
         // chance per tick once the cooldown is over.
         if(this.turnCooldown <= 0 && MathUtil.nextInt(120) == 0 && this.lastFacing == this.facing && this.mode2 == 0) {
            if(this.facing == 0) {
               this.facing = 1;
            } else if(this.facing == 3) {
               this.facing = 2;
            } else if(MathUtil.nextInt(2) == 0) {
               ++this.facing;
            } else {
               --this.facing;
            }
         }

         Bullet obstacle;
         if(this.mode2 != 0 && this.mode2 != 2) {
            if(this.mode2 == 1) {
               if(phase == 0) {
                  for(int i = 0; i < RunnerScene.enemies.size(); ++i) {
                     // An obstacle drifted (offX) to 50 to 65 pixels ahead of the hero's column, in
                     // the hero's lane, stops scrolling and starts the retreat in phase 1.
                     if((obstacle = (Bullet)RunnerScene.enemies.get(i)).lane == this.facing && obstacle.x + obstacle.offX > RunnerScene.spawnLaneHeight + 50 && obstacle.x + obstacle.offX < RunnerScene.spawnLaneHeight + 65) {
                        phase = 1;
                        RunnerScene.scrollStep = 0;
                        World.session.velX = -3;
                        if(this.lastFacing < 2) {
                           World.session.velY = 1;
                           // Returning here skips the path tick and frame update for this tick.
                           return;
                        }

                        World.session.velY = -1;
                        return;
                     }
                  }
               } else if(phase == 1 && this.x < 0) {
                  Network.getInstance().sendUse((byte)1, (byte)0);
                  phase = 11;
               }
            }
         } else {
            for(int i = 0; i < RunnerScene.enemies.size(); ++i) {
               // An obstacle 80 to 120 pixels ahead of the hero's column in the hero's lane
               // triggers a lane change on the next tick.
               if((obstacle = (Bullet)RunnerScene.enemies.get(i)).lane == this.facing && obstacle.x + obstacle.offX > RunnerScene.spawnLaneHeight + 80 && obstacle.x + obstacle.offX < RunnerScene.spawnLaneHeight + 120) {
                  turnPending = true;
                  return;
               }
            }

            // Phase 2 waits until no obstacles remain or 100 ticks pass, then stops the scroll and
            // sends the session actor right.
            if(phase == 2) {
               ++this.waitTicks;
               if(RunnerScene.enemies.size() == 0 || this.waitTicks > 100) {
                  phase = 12;
                  RunnerScene.scrollStep = 0;
                  World.session.velX = 5;
               }
            }

            // Once the hero is within 50 pixels of the right edge in phase 12, the scene restarts.
            if(phase == 12 && this.x > Display2.screenWidth - 50) {
               RunnerScene.restart();
            }
         }
      }

      this.stepPathTick();
      this.updateFrame(this.frameSpeed);
   }

   /**
    * Walks the vehicle to the right at 3 pixels per tick. Every 10th tick, with a 1-in-4 chance,
    * it toggles a 1-pixel downward drift. It fires the same shot pattern as updateMovement and
    * sends a use request once it reaches the right edge in phase 12.
    */
   public final void walkAcross() {
      this.velX = 3;
      if(Game.tick % 10 == 0 && MathUtil.nextInt(4) == 0) {
         if(this.velY == 0) {
            this.velY = 1;
         } else {
            this.velY = 0;
         }
      }

      this.y += this.velY;
      this.x += this.velX;
      if(this.vehicle != null) {
         this.vehicle.setPosition(this.x, this.y, 0, (byte)this.direction);
      }

      if(this.velY != 0) {
         this.vehicle.updateSway();
      }

      if(Game.tick % 8 == 0) {
         this.vehicle.fire(this.x, this.y, -1, (byte)this.direction, -3);
      }

      if(MathUtil.nextInt(4) == 0) {
         this.vehicle.fire(this.x, this.y, 0, (byte)(this.direction == 0 ? 2 : 0), -3);
      }

      if(Game.tick % 6 == 0) {
         this.vehicle.fire(this.x, this.y, 2, (byte)this.direction, -3);
      }

      if(this.vehicle != null) {
         this.vehicle.updateBullets();
      }

      this.stepPathTick();
      this.updateFrame(this.frameSpeed);
      // Phase 22 makes the request a one-time event.
      if(phase == 12 && this.x > Display2.screenWidth - 50) {
         Network.getInstance().sendUse((byte)2, (byte)0);
         phase = 22;
      }

   }

   /**
    * Compares the integer percentage of hp (type 1) or mp (type 2) with its threshold. For
    * example, 30 hp of 120 is 25%, which triggers at a threshold of 25 or more; any other type
    * returns false.
    */
   private boolean shouldUseItem(byte restoreType) {
      if(restoreType == 1) {
         if(this.hp * 100 / this.maxHp <= Settings.hpThreshold) {
            return true;
         }
      } else if(restoreType == 2 && this.mp * 100 / this.maxMp <= Settings.mpThreshold) {
         return true;
      }

      return false;
   }

   /**
    * Chooses among carried type 4 items of the matching restore type with charges left. Order 0
    * takes the weakest and order 1 the strongest; on ties, or with any other order, the first
    * match stays.
    */
   private static Item pickItem(byte restoreType) {
      Item best = null;

      for(int i = 0; i < carried.size(); ++i) {
         Item item;
         if((item = (Item)carried.get(i)).type == 4 && restoreType == item.restoreType && item.count > 0 && (best == null || Settings.potionOrder == 0 && item.strength < best.strength || Settings.potionOrder == 1 && item.strength > best.strength)) {
            best = item;
         }
      }

      return best;
   }

   /**
    * Plays the hero automatically on map type 3: it keeps the attack and skills softkeys, sends a
    * sync every 125 ticks and now and then roams toward a random spawn point. While no path is
    * active, auto-attack is switched on.
    */
   public final void think() {
      if(Game.playScreen.leftCommand != Game.playScreen.attackButton || Game.playScreen.rightCommand != Game.playScreen.skillsButton) {
         Game.playScreen.leftCommand = Game.playScreen.attackButton;
         Game.playScreen.rightCommand = Game.playScreen.skillsButton;
         this.hintButton = null;
      }

      if(Game.tick % 125 == 0) {
         Network.getInstance().sendSync((byte)0);
      }

      // A roam starts with a 1-in-3 chance on every 75th tick, or on any tick before the first
      // roam. Up to 10 draws look for a spawn point other than the last one, and if all of them
      // repeat it the last point is reused.
      if((Game.tick % 75 == 0 || !this.hasMoved) && MathUtil.nextInt(3) == 0 && this.state != 2) {
         World.session.targetX = World.session.x;
         World.session.targetY = World.session.y;
         if(World.session.path != null) {
            World.session.pathIndex = 1;
         }

         for(int attempt = 0; attempt < 10; ++attempt) {
            int pick;
            if((pick = MathUtil.nextInt(Actor.spawnPoints.length)) != lastPick) {
               lastPick = pick;
               break;
            }
         }

         this.path = Game.map.findPath(Actor.spawnPoints[lastPick][0], Actor.spawnPoints[lastPick][1], World.session.x / Audio.tileSize, World.session.y / Audio.tileSize, 200, this);
         targetMode = 0;
         this.hasMoved = true;
      }

      if(this.path == null) {
         // setTargetMode only moves the lure point when the mode actually changes, so repeated
         // calls here keep it.
         setTargetMode(true);
      }

   }

   /**
    * Turns input into actions, except on map type 3 or in a vehicle. Direction keys steer only a
    * living, idle hero with no path, while slot keys work even when paused.
    */
   public final void handleKeys() {
      if(Audio.mapType != 3 && this.vehicleState == 0) {
         if(!paused) {
            boolean moved = false;
            if(this.state != 4 && this.state != 2 && this.state != 3 && initialized && this.path == null && this.hp > 0) {
               this.velX = 0;
               this.velY = 0;

               // Each newly held key gets the next stamp and released keys go back to -1. For
               // example, holding key 2 (stamp 0) and then key 3 (stamp 1) moves by key 3, and
               // releasing key 3 falls back to key 2.
               for(int key = 0; key < 4; ++key) {
                  if(Game.isHeld(key)) {
                     if(this.keyOrder[key] == -1) {
                        this.keyOrder[key] = this.orderCounter;
                        ++this.orderCounter;
                     }
                  } else {
                     this.keyOrder[key] = -1;
                  }
               }

               // the direction pressed most recently wins
               int latestOrder = -1;
               int latestKey = -1;

               for(int key = 0; key < this.keyOrder.length; ++key) {
                  if(this.keyOrder[key] > latestOrder) {
                     latestOrder = this.keyOrder[key];
                     latestKey = key;
                  }
               }

               if(latestKey >= 0) {
                  // Key 0 moves by negative x and key 2 by positive x, both also setting dir. Keys
                  // 1 and 3 move by negative and positive y and use dashSpeed on map type 4.
                  switch(latestKey) {
                  case 0:
                     this.state = 1;
                     this.dir = 0;
                     this.velX = -this.moveSpeed;
                     this.velY = 0;
                     break;
                  case 1:
                     this.state = 1;
                     if(Audio.mapType == 4) {
                        this.velY = -this.dashSpeed;
                     } else {
                        this.velY = -this.moveSpeed;
                     }

                     this.velX = 0;
                     break;
                  case 2:
                     this.state = 1;
                     this.dir = 2;
                     this.velX = this.moveSpeed;
                     this.velY = 0;
                     break;
                  case 3:
                     this.state = 1;
                     if(Audio.mapType == 4) {
                        this.velY = this.dashSpeed;
                     } else {
                        this.velY = this.moveSpeed;
                     }

                     this.velX = 0;
                     break;
                  default:
                     break;
                  }
               } else {
                  this.orderCounter = 0;
               }

               // Standing still feeds the stillTicks resync in update. Any movement turns
               // auto-attack off and cancels the running task.
               if(this.velX == 0 && this.velY == 0) {
                  ++this.stillTicks;
               } else {
                  moved = true;
                  this.stillTicks = 0;
                  setTargetMode(false);
               }
            }

            if(moved) {
               this.moveTask = null;
            }

            if(Game.isPressed(6) && World.target != null) {
               Game.clearPressed(6);
               if(!Game.map.isBusy()) {
                  World.cameraRef.open(2);
               }
            }

            if(Game.isPressed(8)) {
               Game.clearPressed(8);
               Game.playScreen.mailButton.press();
            }
         }

         // Keys 1, 3, 5, 7 and 9 use slots 0 to 4, at most one per tick. useSlot clears the keys.
         if(Game.isPressed(1)) {
            this.useSlot(0);
         } else if(Game.isPressed(3)) {
            this.useSlot(1);
         } else if(Game.isPressed(5)) {
            this.useSlot(2);
         } else if(Game.isPressed(7)) {
            this.useSlot(3);
         } else if(Game.isPressed(9)) {
            this.useSlot(4);
         }

         if(Game.isPressed(10)) {
            Game.clearPressed(10);
            Game.playScreen.menuButton.press();
         }

         // Raw key codes 40 and 41, or 12 and 13 on touch screens, press the move and back
         // buttons.
         if(Game.keyDown[40] || Game.touchScreen && Game.keyDown[12]) {
            Game.clearKey(40);
            Game.clearKey(12);
            Game.playScreen.moveButton.press();
         }

         if(Game.keyDown[41] || Game.touchScreen && Game.keyDown[13]) {
            Game.clearKey(41);
            Game.clearKey(13);
            Game.playScreen.backButton.press();
         }

         // Key 4 cancels on touch screens and opens the menu elsewhere.
         if(Game.isPressed(4)) {
            Game.clearPressed(4);
            if(Game.touchScreen) {
               BarDraw.cancel();
            } else {
               this.openMenu((byte)4);
            }
         }

         // Each keypad menu key opens the menu and ends handling for this tick.
         if(Game.hasKeypad()) {
            if(Game.isPressed(11)) {
               Game.clearPressed(11);
               this.openMenu((byte)11);
               return;
            }

            if(Game.isPressed(12)) {
               Game.clearPressed(12);
               this.openMenu((byte)12);
               return;
            }

            if(Game.isPressed(13)) {
               Game.clearPressed(13);
               this.openMenu((byte)13);
               return;
            }

            if(Game.isPressed(14)) {
               Game.clearPressed(14);
               this.openMenu((byte)14);
               return;
            }

            if(Game.isPressed(16)) {
               Game.clearPressed(16);
               this.openMenu((byte)16);
               return;
            }

            if(Game.isPressed(15)) {
               Game.clearPressed(15);
               Game.playScreen.heroButton.press();
            }
         }

      }
   }

   /**
    * Stops network movement, resets the overlay, clears targeting and keys, then picks a tab and
    * opens the menu only if the menu screen is already current. Key 4 chooses tab 5 only when the
    * menu has six pages, and other keys leave the tab as it was.
    */
   private void openMenu(byte key) {
      Network.getInstance().sendStop();
      Game.overlay.setState((byte)0);
      Game.menuScreen.setReturnScreen(Game.playScreen);
      this.resetTarget();
      Game.resetKeys();
      if(Game.currentScreen == Game.menuScreen) {
         if(key == 11) {
            Game.menuScreen.tab = 0;
         } else if(key == 12) {
            Game.menuScreen.tab = 4;
         } else if(key == 13) {
            Game.menuScreen.tab = 2;
         } else if(key == 14) {
            Game.menuScreen.tab = 3;
         } else if(key == 16) {
            Game.menuScreen.tab = 1;
         } else if(key == 4 && Game.menuScreen.pages.size() == 6) {
            Game.menuScreen.tab = 5;
         }

         Game.menuScreen.open();
         Game.menuScreen.content.refresh();
      }

   }

   /**
    * Drops a target that is a dead or hidden kind 1 actor or is more than sightRange+60 away. With
    * no target and a free hero, it picks the best-ranked actor within sightRange: kind 2 ranks
    * above kinds 3 and 4, then kind 1, then kind 0, and other kinds rank -1. Nearer wins within a
    * rank, and the scan starts at the last pick so ties keep it.
    */
   public final void pickTarget(boolean skipKindTwo) {
      if(World.target != null && (World.target.kind == 1 && (World.target.state == 4 || World.target.hidden) || Actor.distance(World.target.x, World.target.y, this.x, this.y) > sightRange + 60)) {
         World.target = null;
         Game.playScreen.centerCommand = null;
         if(BarDraw.lockShown) {
            BarDraw.lockShown = false;
         }
      }

      if(this.state != 2 && this.state != 4) {
         if(World.target == null) {
            int count = World.units.size();
            // The round-robin start is clamped to the actor count so the modulo below stays in
            // range. With no actors it is kept at 0 and the loop does not run.
            if(this.targetIndex > count - 1) {
               this.targetIndex = count > 0 ? count - 1 : 0;
            }

            int bestDistance = 1000;
            int bestRank = -1;
            Actor chosen = null;
            int start = this.targetIndex;

            for(int i = 0; i < count; ++i) {
               Actor other;
               int distance;
               if((distance = Actor.distance((other = (Actor)World.units.get((i + start) % count)).x, other.y, this.x, this.y)) <= sightRange) {
                  byte kind = other.kind;
                  int rank = -1;
                  switch(kind) {
                  case 0:
                     rank = 0;
                     break;
                  case 1:
                     rank = 1;
                     break;
                  case 2:
                     rank = 3;
                     break;
                  case 3:
                  case 4:
                     rank = 2;
                     break;
                  default:
                     break;
                  }

                  // The rank >= bestRank test makes a higher rank always win and an equal rank win
                  // only when nearer. skipKindTwo leaves kind 2 out.
                  if(rank >= bestRank && !isNotTarget(other) && (other.kind != 2 || !skipKindTwo) && (distance < bestDistance || rank > bestRank)) {
                     chosen = other;
                     bestDistance = distance;
                     this.targetIndex = (i + start) % count;
                     bestRank = rank;
                  }
               }
            }

            if(chosen != null) {
               World.target = chosen;
               if(!Game.touchScreen) {
                  Game.playScreen.centerCommand = World.target.infoButton();
                  return;
               }
            }
         }

      }
   }

   /**
    * Excludes the session actor, invisible actors, kind 10, the current target, and actors that
    * are in state 4 or hidden unless they are kind 0.
    */
   private static boolean isNotTarget(Actor actor) {
      if(actor != World.session && (actor.state != 4 && !actor.hidden || actor.kind == 0) && !actor.invisible && (World.target == null || actor != World.target) && actor.kind != 10) {
         return false;
      }

      return true;
   }

   /**
    * Moves the target to the next allowed actor within sightRange after the current one in
    * World.units, wrapping to the start. A group 0 hero first tries kind 0 actors from the current
    * index and then skips kind 0 in the wider search. With no target, the last loop scans the
    * whole list.
    */
   public final void retargetNearest() {
      setTargetMode(false);
      if(this.state == 2) {
         return;
      }

      int startIndex = -1;
      if(World.target != null) {
         for(int i = 0; i < World.units.size(); ++i) {
            if((Actor)World.units.get(i) == World.target) {
               startIndex = i;
               break;
            }
         }
      }

      if(this.group == 0) {
         if(startIndex >= 0) {
            for(int i = startIndex; i < World.units.size(); ++i) {
               Actor other;
               if((other = (Actor)World.units.get(i)).kind == 0 && !isNotTarget(other) && Actor.distance(other.x, other.y, this.x, this.y) < sightRange) {
                  World.target = other;
                  if(!Game.touchScreen) {
                     Game.playScreen.centerCommand = World.target.infoButton();
                  }

                  return;
               }
            }
         } else {
            startIndex = World.units.size();
         }
      }

      if(startIndex >= 0) {
         for(int i = startIndex; i < World.units.size(); ++i) {
            Actor other;
            if(!isNotTarget(other = (Actor)World.units.get(i)) && (this.group != 0 || other.kind != 0) && Actor.distance(other.x, other.y, this.x, this.y) < sightRange) {
               World.target = other;
               if(!Game.touchScreen) {
                  Game.playScreen.centerCommand = World.target.infoButton();
               }

               return;
            }
         }
      } else {
         startIndex = World.units.size();
      }

      for(int i = 0; i < startIndex; ++i) {
         Actor other;
         if(!isNotTarget(other = (Actor)World.units.get(i)) && (this.group != 0 || other.kind != 0) && Actor.distance(other.x, other.y, this.x, this.y) < sightRange) {
            World.target = other;
            if(!Game.touchScreen) {
               Game.playScreen.centerCommand = World.target.infoButton();
            }

            return;
         }
      }

   }

   /**
    * Clears keys first. While paused, the press is kept among the last four queued presses and
    * reported. Otherwise a slot holding an item uses it, a castable self-skill casts, and anything
    * else is applied to the target.
    */
   public final void useSlot(int slot) {
      Game.resetKeys();
      if(paused) {
         // while paused the press is queued and reported instead of cast
         Projectile queued;
         (queued = new Projectile()).slot = slot;
         cacheC.add(queued);
         if(cacheC.size() > 4) {
            cacheC.removeAt(0);
         }

         Network.getInstance().sendSlot((byte)slot);
      } else if(this.state != 2 && this.state != 4 && this.hp > 0) {
         TargetSelector entry;
         if((entry = slotGrid[team][slot]).currentView != null) {
            entry.currentView.use();
            return;
         }

         if(entry.currentEntity != null && entry.currentEntity.castable && !Game.map.isBusy() && this.canSelfCast(slot)) {
            this.useSlotItem(slot);
            return;
         }

         if(World.target != null) {
            World.target.useSlotOn(slot);
         }
      }

   }

   /**
    * Casts the first ready slot in the order 2, 0, 1, 3, 4.
    */
   public final void autoCastSkill() {
      if(this.state != 4 && this.hp > 0) {
         for(int i = 0; i < slotGrid[0].length; ++i) {
            int slot = i;
            if(i == 0) {
               slot = 2;
            } else if(i <= 2) {
               slot = i - 1;
            }

            TargetSelector entry;
            CharacterClass skill;
            if((entry = slotGrid[team][slot]).currentEntity != null && DamagePopup.getOrCreate((skill = CharacterClass.find(entry.currentEntity.classId)).cooldownId).isExpired() && this.mp >= scaledCost(skill.manaCost)) {
               this.useSlotItem(slot);
               return;
            }
         }

      }
   }

   /**
    * Checks cooldown, map rules, mana and blocking effects (types 1 and 5), then builds the target
    * list and starts a Task that runs its first step at once. Auto-attack is switched on before
    * any check, even when the cast then fails.
    */
   private boolean tryCastSkill(CharacterClass skill) {
      if(skill == null) {
         return false;
      }

      setTargetMode(true);
      if(!DamagePopup.getOrCreate(skill.cooldownId).isExpired()) {
         return false;
      }

      // Map type 4 refuses kind 1 skills, and every other map refuses kind 4 skills.
      if(Audio.mapType == 4 && skill.kind == 1 || Audio.mapType != 4 && skill.kind == 4) {
         BarDraw.showMessage(Strings.skillWarning, Fonts.main);
         return false;
      }

      if(this.mp < scaledCost(skill.manaCost)) {
         BarDraw.showMessage(Strings.notEnoughMana, Fonts.main);
         return false;
      }

      boolean blocked = false;

      for(int i = 0; i < this.effects.size(); ++i) {
         Effect effect;
         if((effect = (Effect)this.effects.get(i)).type == 1 || effect.type == 5) {
            blocked = true;
            break;
         }
      }

      if(blocked) {
         return false;
      }

      EntityList targets = new EntityList();
      if(skill.kind != 2) {
         if(World.target == null) {
            return false;
         }

         targets.add(new SpawnEntry(World.target.id, World.target.kind));
         byte kind = World.target.kind;

         // The target is followed by other actors of its kind within 120 pixels of it that
         // canTarget allows, up to maxTargets in all.
         for(int i = 0; i < World.units.size() && targets.size() < skill.maxTargets; ++i) {
            Actor other;
            if((other = (Actor)World.units.get(i)).kind == kind && other != World.target && this.canTarget(other) && Actor.distance(World.target.x, World.target.y, other.x, other.y) <= 120) {
               targets.add(new SpawnEntry(other.id, kind));
            }
         }
      } else {
         // Kind 2 skills target the hero for target types 1 and 2, and add the target for type 2
         // when it is kind 0, or for type 3.
         if(skill.targetType == 1 || skill.targetType == 2 || skill.targetType == 2) {
            targets.add(new SpawnEntry(this.id, this.kind));
         }

         if(World.target != null && (skill.targetType == 2 && World.target.kind == 0 || skill.targetType == 3)) {
            targets.add(new SpawnEntry(World.target.id, World.target.kind));
         }
      }

      if(Audio.mapType == 3) {
         for(int i = 0; i < targets.size(); ++i) {
            SpawnEntry entry;
            Actor actor;
            if((actor = Actor.find((int)(entry = (SpawnEntry)targets.get(i)).id, entry.kind)) != null) {
               // On map type 3 each entry is preset to a tenth of max hp and hp minus that tenth.
               // For example, maxHp 200 and hp 150 give (20, 130).
               entry.setValues(actor.maxHp / 10, actor.hp - actor.maxHp / 10);
            }
         }
      }

      SlotItem effect;
      if(skill == null) {
         effect = null;
      } else {
         SlotItem created = new SlotItem(skill.iconId, skill.id);
         if(skill.kind == 2) {
            created.setAnimation((byte)1, (short)46, (short)0);
         }

         created.reach = skill.range;
         created.speed = skill.speed;
         created.spriteKey = skill.cooldownId;
         created.tileCount = skill.manaCost;
         created.slots = skill.level;
         created.flags = 0;
         effect = created;
      }

      if(effect != null && targets.size() != 0) {
         if(skill.kind == 1 || skill.kind == 4) {
            this.lastTargetCreature = World.target;
         }

         this.moveTask = new Task(this, targets, effect);
         this.moveTask.step();
         // Effect 8 marks the new task done right after its first step.
         if(this.hasEffect((short)8)) {
            this.moveTask.done = true;
         }

         return true;
      }

      return false;
   }

   /**
    * Per-mille surcharge with integer truncation. For example, cost 50 with bonusResist 200 gives
    * 50 + 10000/1000 = 60.
    */
   private static int scaledCost(int cost) {
      return cost + cost * bonusResist / 1000;
   }

   public final void useSlotItem(int slot) {
      TargetSelector entry;
      if((entry = slotGrid[team][slot]).currentEntity == null) {
         return;
      }

      this.tryCastSkill(CharacterClass.find(entry.currentEntity.classId));
   }

   /**
    * Keeps the softkeys matching the mode and state: attack and skills on map type 3, confirm or
    * request when in state 4, move and back otherwise. Observer controls are used in World.mode 1.
    * Most branches return after one change, so the rest are set on a later call.
    */
   private void syncStats() {
      if(World.mode == 0) {
         if(Game.currentScreen == Game.playScreen) {
            if(Audio.mapType == 3) {
               if(Game.playScreen.leftCommand != Game.playScreen.attackButton || Game.playScreen.rightCommand != Game.playScreen.skillsButton) {
                  Game.playScreen.leftCommand = Game.playScreen.attackButton;
                  Game.playScreen.rightCommand = Game.playScreen.skillsButton;
                  this.hintButton = null;
                  return;
               }
            } else if(this.state == 4) {
               if(Audio.mapType == 1) {
                  if(!Game.touchScreen) {
                     if(Game.playScreen.leftCommand != Game.playScreen.confirmButton) {
                        Game.playScreen.leftCommand = Game.playScreen.confirmButton;
                        return;
                     }
                  } else if(Game.playScreen.centerCommand != Game.playScreen.confirmButton) {
                     Game.playScreen.centerCommand = Game.playScreen.confirmButton;
                     Game.playScreen.confirmButton = BaseHandler.toggleKey(Game.playScreen.confirmButton, 0);
                     return;
                  }
               } else if(!Game.touchScreen) {
                  if(Game.playScreen.leftCommand != Game.playScreen.requestButton) {
                     Game.playScreen.leftCommand = Game.playScreen.requestButton;
                     return;
                  }
               } else if(Game.playScreen.centerCommand != Game.playScreen.requestButton) {
                  Game.playScreen.centerCommand = Game.playScreen.requestButton;
                  Game.playScreen.requestButton = BaseHandler.toggleKey(Game.playScreen.requestButton, 0);
                  return;
               }
            } else if(!Game.touchScreen) {
               if(Game.playScreen.leftCommand != Game.playScreen.moveButton) {
                  Game.playScreen.leftCommand = Game.playScreen.moveButton;
               }

               if(Game.playScreen.rightCommand != Game.playScreen.backButton) {
                  Game.playScreen.rightCommand = Game.playScreen.backButton;
                  return;
               }
            } else if(Game.playScreen.centerCommand == Game.playScreen.requestButton || Game.playScreen.centerCommand == Game.playScreen.confirmButton) {
               Game.playScreen.centerCommand = null;
               return;
            }
         }
      } else if(World.mode == 1) {
         if(Game.playScreen.leftCommand != Game.playScreen.stopObserveButton) {
            Game.playScreen.leftCommand = Game.playScreen.stopObserveButton;
         }

         if(Game.playScreen.rightCommand != Game.playScreen.observeButton) {
            Game.playScreen.rightCommand = Game.playScreen.observeButton;
         }

         if(Game.playScreen.centerCommand != null) {
            Game.playScreen.centerCommand = null;
         }
      }
   }

   /**
    * Checks are made in order. Dead, state 4 or a busy map refuse. Kind 1 is allowed and kind 2
    * refused. Faction rules come next, then a negative tierLevel refuses, then the group rules:
    * group 0 on either side or group 1 as the other side allows, groups 2 and 3 allow any
    * non-negative group, groups 4 and up allow other groups unless their stance is 2 or 3, and
    * group 1 allows only ids in savedIds.
    */
   public final boolean canTarget(Actor other) {
      if(other != null && !other.isDead() && other.state != 4) {
         if(Game.map.isBusy()) {
            return false;
         }

         if(other.kind == 1) {
            return true;
         }

         if(other.kind == 2) {
            return false;
         }

         if(this.faction != -1) {
            // Faction rules apply only when the hero has a faction: an actor of the same faction
            // owned by the hero is refused, factions 0 and 1 may hit faction 2, and faction 2 may
            // hit any faction other than -1.
            if(other.faction == this.faction && other.ownerId == this.id) {
               return false;
            }

            if((this.faction == 0 || this.faction == 1) && other.faction == 2) {
               return true;
            }

            if(this.faction == 2 && other.faction != -1) {
               return true;
            }
         }

         if(other.tierLevel < 0) {
            return false;
         }

         if(this.group == 0) {
            return true;
         }

         if(other.group == 0) {
            return true;
         }

         if(other.group == 1) {
            return true;
         }

         // Reaching the return true below needs the hero in group 2 or 3 and the other group at 0
         // or above.
         if(this.group != 3 && this.group != 2 || other.group < 0) {
            if(this.group >= 4 && other.group >= 0 && other.group != this.group && other.stance != 2 && other.stance != 3) {
               return true;
            }

            if(this.group == 1) {
               for(int i = 0; i < savedIds.length; ++i) {
                  if(other.id == savedIds[i]) {
                     return true;
                  }
               }

               return false;
            }

            return false;
         }

         return true;
      }

      return false;
   }

   /**
    * Counts kills toward quests, then hands the targets to the first waiting sprite stage for this
    * effect and applies the hits. Whether a stage took them is passed on as unclaimed.
    */
   public final void postAction(SlotItem effect, EntityList targets) {
      if(World.mode == 2) {
         Controls.setVisible(false);
      }

      if(targets != null) {
         SpawnEntry entry;
         // The scan stops at the first entry that is not kind 1.
         for(int i = 0; i < targets.size() && (entry = (SpawnEntry)targets.get(i)).kind == 1; ++i) {
            if(entry.remainingHp <= 0) {
               try {
                  Entity monster;
                  if((monster = (Entity)Actor.find(entry.id, (byte)1)) != null) {
                     // count the kill towards the first open quest goal for this monster type
                     EntityInfo chosen = null;
                     boolean settled = false;

                     for(int q = 0; q < cacheB.size() && !settled; ++q) {
                        EntityInfo quest;
                        // Among active quests with an open kill goal for this type, a later quest
                        // with a priority value at or below the chosen one replaces it, and
                        // priority 1 ends the search at once.
                        if((quest = (EntityInfo)cacheB.get(q)).status == 1 && (chosen == null || chosen.priority >= quest.priority)) {
                           for(int c = 0; c < quest.conditions.size(); ++c) {
                              EntityAttribute goal;
                              if((goal = (EntityAttribute)quest.conditions.get(c)).type == 1 && goal.targetId == monster.typeId && goal.progress < goal.goal) {
                                 chosen = quest;
                                 if(quest.priority == 1) {
                                    settled = true;
                                 }
                                 break;
                              }
                           }
                        }
                     }

                     if(chosen != null) {
                        for(int c = 0; c < chosen.conditions.size(); ++c) {
                           EntityAttribute goal;
                           if((goal = (EntityAttribute)chosen.conditions.get(c)).type == 1 && goal.targetId == monster.typeId && goal.progress < goal.goal) {
                              ++goal.progress;
                              break;
                           }
                        }
                     }
                  }
               } catch (Exception ignored) {
               }
            }
         }
      }

      boolean unclaimed = true;
      int i = 0;

      while(i < World.enemies.size()) {
         Sprite stage;
         // Only a stage in state 0 that is neither handled nor finished, matches the effect's
         // class, has no target index and belongs to the session actor may take the targets.
         if((stage = (Sprite)World.enemies.get(i)).state != 0 || stage.handled || stage.finished || stage.type != effect.classId || stage.targetIndex != -1 || stage.player == null || stage.player != World.session) {
            ++i;
            continue;
         }

         stage.setTargets(targets);
         stage.pending = false;
         stage.handled = true;
         unclaimed = false;
         break;
      }

      BossStage.applyHits(targets, this, unclaimed);
   }

   /**
    * An effect takes the slot even when an item is also given. The cache refreshes except on map
    * type 4.
    */
   public static void assignSlot(int slot, SlotItem effect, Item item) {
      if(effect != null) {
         slotGrid[team][slot].setEntity(effect, effect.charges);
      } else if(item != null) {
         slotGrid[team][slot].setView(item);
      }

      if(Audio.mapType != 4) {
         Cache.refresh();
      }

   }

   /**
    * Unless exact, effect 8 stretches the duration by half and bonusAttack cuts it per mille, with
    * a floor of 1000 ms. For example, 4000 with effect 8 gives 6000, and bonusAttack 100 then
    * gives 5400.
    */
   public static void resetCooldown(int cooldownId, int duration, boolean exact) {
      DamagePopup cooldown = DamagePopup.getOrCreate(cooldownId);
      if(!exact) {
         if(World.session.hasEffect((short)8)) {
            duration += duration / 2;
         }

         duration -= duration * bonusAttack / 1000;
      }

      if(duration < 1000) {
         duration = 1000;
      }

      cooldown.startTime = Game.time;
      cooldown.timeLeft = duration;
      cooldown.maxTime = duration;
   }

   /**
    * Only kind 2 skills cast on self: target types 1 and 2 always, and type 3 when the target can
    * be hit.
    */
   private boolean canSelfCast(int slot) {
      CharacterClass skill;
      return (skill = CharacterClass.find(slotGrid[team][slot].currentEntity.classId)).kind == 2 ? (skill.targetType == 1 || skill.targetType == 2 ? true : (skill.targetType == 3 ? this.canTarget(World.target) : false)) : false;
   }

   public final void spendMana(int cost) {
      this.mp -= scaledCost(cost);
   }

   /**
    * Side 0 matches every faction.
    */
   public static boolean isSameSide(byte side) {
      return World.session.faction == side || side == 0;
   }

   /**
    * Turning on records the session actor's position as the lure point only when the mode changes.
    * Turning off only clears a positive mode.
    */
   public static void setTargetMode(boolean enabled) {
      if(enabled) {
         if(targetMode != defaultMode) {
            targetMode = defaultMode;
            lureX = World.session.x;
            lureY = World.session.y;
         }
      } else if(targetMode > 0) {
         targetMode = 0;
      }

   }

   private boolean hasEffect(short type) {
      for(int i = 0; i < this.effects.size(); ++i) {
         Effect effect;
         if((effect = (Effect)this.effects.get(i)).type == type) {
            return true;
         }
      }

      return false;
   }

   /**
    * Effect types 1 and 8 are the ones that freeze the hero in update.
    */
   private boolean hasActiveBuff() {
      for(int i = 0; i < this.effects.size(); ++i) {
         Effect effect;
         if((effect = (Effect)this.effects.get(i)).type == 1 || effect.type == 8) {
            return true;
         }
      }

      return false;
   }

   /**
    * For vehicleState 1, finds a path of at most 20 steps to a point 24 pixels below and beside
    * home, trying the left side first and then the right, and teleports to the left point if
    * neither fits. vehicleState 3 does the same 48 pixels above. Other states only reset the
    * waypoint.
    */
   public final void setSpawnTargetOffset() {
      this.targetX = this.x;
      this.targetY = this.y;
      if(this.vehicleState == 1) {
         int leftX = this.homeX - 24;
         int leftY = this.homeY + 24;
         this.path = Game.map.findPath(leftX / Audio.tileSize, leftY / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 20, this);
         if(this.path == null || this.path.length > 20) {
            int rightX = this.homeX + 24;
            int rightY = this.homeY + 24;
            this.path = Game.map.findPath(rightX / Audio.tileSize, rightY / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 20, this);
         }

         if(this.path == null || this.path.length > 20) {
            this.path = null;
            this.x = this.homeX - 24;
            this.y = this.homeY + 24;
            return;
         }
      } else if(this.vehicleState == 3) {
         int leftX = this.homeX - 24;
         int leftY = this.homeY - 48;
         this.path = Game.map.findPath(leftX / Audio.tileSize, leftY / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 20, this);
         if(this.path == null || this.path.length > 20) {
            int rightX = this.homeX + 24;
            int rightY = this.homeY - 48;
            this.path = Game.map.findPath(rightX / Audio.tileSize, rightY / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 20, this);
         }

         if(this.path == null || this.path.length > 20) {
            this.path = null;
            this.x = this.homeX - 24;
            this.y = this.homeY - 48;
         }
      }

   }

   /**
    * Paths home with a limit of 20 steps, and teleports home when no path fits.
    */
   public final void refreshTarget() {
      this.targetX = this.x;
      this.targetY = this.y;
      int destinationX = this.homeX;
      int destinationY = this.homeY;
      this.path = Game.map.findPath(destinationX / Audio.tileSize, destinationY / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 20, this);
      World.session.pathIndex = 1;
      if(this.path == null || this.path.length > 20) {
         this.path = null;
         this.x = this.homeX;
         this.y = this.homeY;
      }

   }

   /**
    * Compact mode snaps the view to its target and otherwise lets it follow, then clears the rest
    * counter.
    */
   public final void finish() {
      if(Flags.compact) {
         BaseScreen.view.snapTo(BaseScreen.view.targetX, BaseScreen.view.targetY);
      } else {
         BaseScreen.view.follow(BaseScreen.view.targetX, BaseScreen.view.targetY);
      }

      this.restTicks = 0;
      // the hero's warp through a map link is over: the map it leads to loads
      Game.messageHandler.loadPending();
   }

   /**
    * Unlike refreshTarget, a missing path here leaves the hero where it is.
    */
   public final void setTarget(int x, int y) {
      this.targetX = this.x;
      this.targetY = this.y;
      this.path = Game.map.findPath(x / Audio.tileSize, y / Audio.tileSize, this.x / Audio.tileSize, this.y / Audio.tileSize, 30, this);
      World.session.pathIndex = 1;
   }

   /**
    * Sends every carried type 7 item with code 1. The argument is ignored.
    */
   public static void clearLocks(byte unused) {
      for(int i = 0; i < carried.size(); ++i) {
         Item item;
         if((item = (Item)carried.get(i)).type == 7) {
            Network.getInstance().sendItem((byte)1, item.id, item.type, item.count);
         }
      }

   }

   /**
    * Same as clearLocks for reserveList, using code 2.
    */
   public static void clearLocks2(byte unused) {
      for(int i = 0; i < reserveList.size(); ++i) {
         Item item;
         if((item = (Item)reserveList.get(i)).type == 7) {
            Network.getInstance().sendItem((byte)2, item.id, item.type, item.count);
         }
      }

   }

   /**
    * Clears the key press order so keys held before a menu opened do not keep their old ranking.
    */
   public final void resetTarget() {
      this.keyOrder = new int[]{-1, -1, -1, -1};
      super.resetTarget();
   }

   /**
    * Wraps the frame index back to 0 past the cycle end, and holds frame 0 while paused.
    */
   public final void updateFrame() {
      if(this.frameIndex > this.frameCycle.length - 1) {
         this.frameIndex = 0;
      }

      if(paused) {
         this.frameIndex = 0;
      }

      this.pose = this.frameCycle[this.frameIndex];
   }

   public static void recalcBonus() {
      bonusAttack = (short)(bonusB + bonusA);
   }

   /**
    * Removes one spellCooldown unit for each full second of Game.time past maintainInterval. Only
    * one unit goes per call, and the interval moves by exactly 1000 ms, so a long gap is worked
    * off over later calls.
    */
   public final void updateTimers() {
      int elapsed;
      if(this.spellCooldown > 0 && (elapsed = (int)(Game.time - this.maintainInterval)) > 1000) {
         --this.spellCooldown;
         this.maintainInterval += 1000L;
      }

   }

   /**
    * Stops the running task and starts an attack on the hero itself with a new effect of the given
    * type, id and value. The self entry carries 0 and the current hp.
    */
   public final void dropItemAt(byte effectType, short effectId, short value) {
      if(this.moveTask != null) {
         this.moveTask.stop();
      }

      EntityList targets = new EntityList();
      SpawnEntry self;
      (self = new SpawnEntry(this.id, this.kind)).setValues(0, this.hp);
      targets.add(self);
      SlotItem effect;
      (effect = new SlotItem((short)-1, effectId)).setAnimation(effectType, effectId, value);
      this.beginAttack(effect, targets);
   }
}
