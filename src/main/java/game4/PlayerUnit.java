/*
 * Runs the keyboard-controlled battle unit each frame. update handles death, follows or clears
 * paths, reports position to Controller, and runs auto-play: pet use, chasing back to an anchor
 * point, a skill rotation and pickups. It then ages buff countdowns, eases accumulatedTime toward
 * serverTime and ends with super.update. handleInput turns held keys into velocity and presses
 * into skill slots or menu switches, and tryCastSkill builds a target list and action and starts
 * them as a MoveEvent. Most state is static and shared with other screens, so cinitclone must run
 * before use, and the constructor rebuilds the shared slots table. updateStage and walk drive a
 * separate side-scrolling stage.
 */
package game4;

import java.util.Enumeration;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.EntityList;
import game4.com.silvershield.onepiece.Game;
import game4.com.silvershield.onepiece.Screen;

public final class PlayerUnit extends BossEnemy {

	/**
	 * Reset to true by cinitclone; when it is false and no path is active, update records
	 * prevX/prevY as the base for position reports and sets it back to true.
	 */
	public static boolean spawned;
	public static boolean disabled;
	/**
	 * 0 means auto-attack is off; any positive value enables it in update, and 2 restricts the
	 * rotation to a single fixed slot.
	 */
	public static byte targetMode;
	/**
	 * First index into slots; the constructor creates two sets, so only 0 and 1 are valid.
	 */
	public static byte currentSet;
	public static byte mode;
	/**
	 * The value setAttacking(true) copies into targetMode.
	 */
	public static byte defaultMode;
	/**
	 * While dead, a nonzero value makes update count regenCountdown down and request a respawn.
	 */
	public static byte pendingMode;
	public static byte lastMode;
	/**
	 * Counts auto-target scans that found no monster; reset to 0 when one is found.
	 */
	private int noTargetTicks = 0;
	/**
	 * Radius for selectTarget, retarget and pickups; the auto-attack scan uses one and a half
	 * times it (140 gives 210).
	 */
	public static int sightRange;
	public static int spawnTally;
	public static int spawnCount;
	/**
	 * Holds Character entries; findPet and notifySummons cast every element, and its size is
	 * compared with healthThreshold to raise the full-inventory alert.
	 */
	public static EntityList inventory;
	public static EntityList storage;
	public static EntityList extraList;
	/**
	 * Target ids a combatClass 1 unit may attack in canAttack.
	 */
	public static short[] allowedIds;
	/**
	 * When non-null, update copies it into a new allowedIds array and sets it back to null, so the
	 * swap happens on the update thread.
	 */
	public static short[] pendingIds;
	public static byte[] reserveFlags;
	public static byte[] reserveTypes;
	/**
	 * Skill or item Cursors per set, [set][slot]; static but filled by the constructor, so a new
	 * PlayerUnit replaces the table every reader shares.
	 */
	public static Cursor[][] slots;
	/**
	 * Maps String keys to CountdownBadge values that update ages by elapsed clock time.
	 */
	public static Game buffMap;
	public static ByteGrid[] stateSlots;
	public static short[] spareIds;
	public static EntityList eventsA;
	public static EntityList eventsB;
	/**
	 * Bolts for skill keys pressed while disabled; useSkill keeps only the newest four.
	 */
	public static EntityList pendingEvents2;
	public static byte tier;
	public static byte maxTier;
	public static String label;
	public static boolean muted;
	public static boolean paused;
	public static short score;
	public static short lastKey;
	public static Quest activeQuest;
	public static int lastIndex;
	/**
	 * Compared with inventory.size(), not with health: at 40 or more entries the full-inventory
	 * alert is raised.
	 */
	public static int healthThreshold;
	public static int manaThreshold;
	public static int lastTargetX;
	public static int lastTargetY;
	public static short skillCostA;
	public static short skillCostB;
	public static short skillCostC;
	public static short skillCostD;
	public static short skillCostE;
	public static short skillCostF;
	public static EntityList queueA;
	public static EntityList queueB;
	public static EntityList queueC;
	public static boolean warmedUp;
	public static int warmupTicks;
	public static boolean pathing;
	/**
	 * Row 0 holds seven fixed values; row 1 is seven zeros.
	 */
	public static int[][] levelRequirements;
	public static String[] labels;
	public static boolean autoSummon;
	/**
	 * Enables the automatic pickup scan in update.
	 */
	public static boolean canMove;
	public static boolean hasTarget;
	/**
	 * Anchor recorded by setAttacking(true) from the player's position; chasing walks back toward
	 * this point, not toward an enemy.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * True while the unit paths back to targetX/targetY instead of attacking.
	 */
	public static boolean chasing;
	/**
	 * Distance from the anchor beyond which update starts a chase, with +100 and +200 bands that
	 * change the rule.
	 */
	public static int chaseRange;
	public static short bonusA;
	public static short bonusB;
	/**
	 * Per-mille cut to buff durations in applyBuff; updateSpeedBonus sets it to bonusA + bonusB.
	 */
	public static short defenseBonus;
	/**
	 * Number of updates to wait between respawn requests while dead and pendingMode is set.
	 */
	public static short regenCountdown;
	/**
	 * Read by scaleCost as per mille, not percent: 250 adds a quarter to a cost.
	 */
	public static short scalingPercent;
	/**
	 * Lane index in stage mode, kept within 0..3; lastFacing is the lane the body has settled in,
	 * and a difference starts a lane-change animation.
	 */
	public int facing = 2, lastFacing = 2;
	/**
	 * turnAnim counts the frames of a lane change; turnCooldown blocks random lane changes for 50
	 * frames after one.
	 */
	private int turnAnim = 0, turnCooldown = 0;
	public int waitTicks = 0;
	/**
	 * Selects stage behaviour in updateStage: 0 and 2 dodge and run right, 1 retreats left.
	 */
	public int aiState = 0;
	public static boolean turnPending;
	/**
	 * Stage progress shared with StageScroller: 2 waits, 12 runs off right, 1 retreats, and 11 and
	 * 22 follow the result messages.
	 */
	public static int phase;
	/**
	 * Cached pet items; update uses them while they have count left and looks up a new one through
	 * findPet otherwise.
	 */
	public Character primaryPet, secondaryPet;
	/**
	 * Set once the inventory reaches the limit; from then on, every 200th frame shows a message
	 * and skips that frame's pickups, and kind-3 pickups stop.
	 */
	public static boolean alertTriggered;
	public boolean patrolStarted = false;
	/**
	 * Increasing counter stamped into keyHoldTimes when a key goes down; -1 in keyHoldTimes means
	 * the key is up.
	 */
	private int keyHoldOrder = 0;
	private int[] keyHoldTimes = {-1, -1, -1, -1};
	/**
	 * List index where selectTarget starts its next scan.
	 */
	private int lastTargetIndex = 0;
	/**
	 * Clock value of the last auto-attack; the next one waits until more than 1000 has passed.
	 */
	private long lastAttackTime = 0L;

	/**
	 * Next slot the rotation tries first; it can exceed the slot count because every read takes it
	 * modulo the limit.
	 */
	public static int rotationIndex;
	/**
	 * Target of the last type 1 or 4 cast; update compares it with BattleScreen2.target to decide
	 * whether to weigh a chase.
	 */
	private Actor2 lastAttacker = null;
	/**
	 * Auto-attack passes spent chasing; past 200 the chase is abandoned.
	 */
	private int chaseTicks = 0;

	public static int lastTargetDistance;
	/**
	 * Eased toward this.serverTime by update in timeStep decrements, or snapped to it.
	 */
	public static long accumulatedTime;
	public static long timeStep;

	static {
		// Registers the class under 55 and then puts every static into its start state; cinitclone
		// can be called again later to restore those defaults.
		Static.regClass(55);
		cinitclone();
	}

	/**
	 * Restores defaults for most statics, but slots, pendingIds, spareIds, warmedUp, warmupTicks,
	 * pathing, spawnTally, accumulatedTime and timeStep keep their current values.
	 */
	public static void cinitclone() {
		spawned = true;
		disabled = false;
		targetMode = 0;
		currentSet = 0;
		mode = 0;
		defaultMode = 1;
		pendingMode = 0;
		lastMode = (byte) -1;
		sightRange = 140;
		spawnCount = 10;
		inventory = new EntityList();
		storage = new EntityList();
		extraList = new EntityList();
		allowedIds = new short[5];
		reserveFlags = new byte[4];
		reserveTypes = new byte[4];
		buffMap = new Game();
		stateSlots = new ByteGrid[5];
		eventsA = new EntityList();
		eventsB = new EntityList();
		pendingEvents2 = new EntityList();
		tier = 0;
		maxTier = 10;
		label = "";
		muted = false;
		paused = false;
		score = 0;
		lastKey = (short) -1;
		activeQuest = null;
		lastIndex = 0;
		healthThreshold = 40;
		manaThreshold = 10;
		lastTargetX = -1;
		lastTargetY = -1;
		skillCostA = 0;
		skillCostB = 0;
		skillCostC = 0;
		skillCostD = 0;
		skillCostE = 0;
		skillCostF = 0;
		queueA = new EntityList();
		queueB = new EntityList();
		queueC = new EntityList();
		levelRequirements = new int[][] {new int[] { 0, 2, 3, 4, 10, 11, 14 },
				new int[7] };
		labels = new String[] { "", "", "", "", "", "" };
		autoSummon = true;
		canMove = true;
		hasTarget = false;
		chasing = false;
		chaseRange = 200;
		bonusA = 0;
		bonusB = 0;
		defenseBonus = 0;
		regenCountdown = 100;
		scalingPercent = 0;
		int[] weights = new int[] { 0, 0, 1, 1, 2, 2, 2, 2, 1, 1 };
		turnPending = false;
		phase = 0;
		alertTriggered = false;
		rotationIndex = 0;
		lastTargetDistance = 0;
	}

	/**
	 * Starts at the screen centre with 100 health and mana, then builds two sets of five empty
	 * Cursors in the shared slots table.
	 */
	public PlayerUnit() {
		this.bodyWidth = 52;
		this.bodyHeight = 26;
		setSize(7, 7);
		this.posX = Screen.width / 2;
		this.posY = Screen.height / 2;
		this.health = 100;
		this.mana = 100;
		this.maxHealth = 100;
		this.maxMana = 100;
		this.stance = 0;
		this.combo = 0;
		this.state = 0;
		this.slots = new Cursor[2][];
		for (int set = 0; set < this.slots.length; ++set) {
			this.slots[set] = new Cursor[5];
			for (int index = 0; index < this.slots[set].length; ++index) {
				this.slots[set][index] = new Cursor();
			}
		}

		this.defaultKeys = new short[] { (short) 4, (short) 5, (short) 6,
				(short) 7 };
		this.cooldowns = new int[2];
		this.spawnSpeed = 0;
	}

	/**
	 * Draws nothing while BattleScreen2.mode is 1. In state 4 an unmounted unit draws a shadow and
	 * a body raised by shadowOffset, while a mounted one draws a sprite-sheet frame. Any other
	 * state draws the normal body.
	 */
	public final void draw(Canvas canvas) {
		if (BattleScreen2.mode == 1) {
			return;
		} else {
			if (this.state == 4) {
				if (!this.mounted) {
					canvas.drawSprite(Actor2.SHADOW_SPRITE, this.drawX + 1,
							this.drawY, 3);
					this.drawAt(canvas, this.drawX, this.drawY - this.shadowOffset);
				} else {
					if (Collision.worldType != 4) {
						this.drawNameplate(canvas, this.posX);
					}

					// Frame column is animIndex / 5 modulo the frame count: animIndex 12 with 4
					// frames picks column 2, so each frame shows for five animIndex steps.
					canvas.drawRegion(Assets.spriteSheet.imageId, 0,
							this.animIndex / 5 % Assets.spriteSheet.frames
									* Assets.spriteSheet.width,
							Assets.spriteSheet.height,
							Assets.spriteSheet.width - 2 + this.animTimer / 10,
							0, this.posX - 4, this.posY - this.drawOffset, 36);
				}
			} else {
				this.drawBody(canvas);
			}

			if (!disabled) {
				this.drawLabel(canvas, (byte) 0, 0);
			}

			// Draws the unit's coordinates under it while bossAlive is set.
			if (BattleScreen2.bossAlive) {
				Defaults.font.drawString(canvas,
						this.posX + " - " + this.posY,
						this.posX, this.posY + 5, 2);
			}

		}
	}

	public final void update() {
		// Only a nonzero spawnMode runs the spawn-state logic.
		if (this.spawnMode != 0) {
			this.updateState();
		}
		this.checkTimeout();
		// A buff with objectId 1 or 8 freezes the unit: velocity is zeroed, walking drops to idle,
		// a pending move is advanced or cleared once finished, and the path is discarded; effect 1
		// also restores the default direction.
		if (this.hasBlockingEffect()) {
			this.velX = 0;
			this.velY = 0;
			if (this.state == 1) {
				this.state = 0;
			}
			if (this.pendingMove != null) {
				if (this.pendingMove.finished) {
					this.pendingMove = null;
				} else {
					this.pendingMove.advance();
				}
			}
			if (this.path != null) {
				this.path = null;
			}
			if (this.hasEffect((short) 1)) {
				this.moveDir = this.defaultDir;
			}
		}
		this.updatePath();
		// State 2 suppresses movement integration.
		if (this.state != 2) {
			this.updateMovement(true);
		}
		PlayerUnit self = this;
		// World type 3 drives the unit by think instead of the player.
		if (Collision.worldType == 3) {
			self.think();
		}

		// Health and mana are clamped to 0. Until the unit reaches state 4, every update cancels
		// actions and auto-attack, hides the popup and counts deadTicks, and after 40 such updates
		// the target is cleared.
		if (self.health <= 0) {
			self.health = 0;
			self.mana = 0;
			if (self.state != 4) {
				if (self.pendingAction != null) {
					self.pendingAction = null;
				}
				if (self.pendingMove != null) {
					self.pendingMove.finished = true;
				}
				if (self.path != null) {
					self.path = null;
				}
				setAttacking(false);
				ChatState.popup.hide();
				self.syncStatus();
				self.deadTicks += 1L;
				if (self.deadTicks >= 40L) {
					self.setTarget((Actor2) null);
				}
			}

			// Starting from 100, regenCountdown reaches 0 after 100 updates and the request goes
			// out on the 101st, then the count restarts.
			if (pendingMode != 0) {
				if (regenCountdown <= 0) {
					Controller.getInstance().requestRespawn((byte) 1);
					regenCountdown = 100;
				} else {
					--regenCountdown;
				}
			}
		}

		if (self.path != null) {
			// advance to the next path tile once the current waypoint is reached
			if (RandomUtil.abs(self.posX - self.destX) <= self.moveSpeed
					&& RandomUtil.abs(self.posY - self.destY) <= self.moveSpeed) {
				// Past the last entry the path is finished, so it is cleared along with its start
				// point.
				if (self.pathIndex > self.path.length - 1) {
					self.pathIndex = 0;
					self.path = null;
					self.startX = 0;
					self.startY = 0;
				} else {
					// Each entry packs tile X in the high byte and tile Y in the low byte, read as
					// signed bytes: 0x0305 with tileSize 24 targets the tile centre (84, 132).
					byte tileX = (byte) (self.path[self.pathIndex] >> 8);
					byte tileY = (byte) self.path[self.pathIndex];
					self.destX = tileX * Collision.tileSize + Collision.tileSize / 2;
					self.destY = tileY * Collision.tileSize + Collision.tileSize / 2;
					self.pathIndex++;
				}
			}
			self.followPath();
		} else if (!spawned) {
			spawned = true;
			self.prevX = self.posX;
			self.prevY = self.posY;
		}

		// Reports position after moving 50 or more from the last report, or after more than 15
		// idle frames counted by handleInput. The report is sent only when spawned, unfrozen,
		// outside world type 3 and with spawnMode 0.
		if (Actor2.distance(self.prevX, self.prevY, self.posX, self.posY) >= 50
				|| self.frameCount > 15) {
			self.prevX = self.posX;
			self.prevY = self.posY;
			self.frameCount = 0;
			if (spawned && !self.hasBlockingEffect() && Collision.worldType != 3
					&& self.spawnMode == 0) {
				Controller.getInstance().sendPosition((short) self.posX, (short) self.posY);
			}
		}

		if (pendingIds != null) {
			allowedIds = new short[pendingIds.length];

			for (int i = 0; i < pendingIds.length; ++i) {
				allowedIds[i] = pendingIds[i];
			}

			pendingIds = null;
		}

		// spread out idle group members that are stacked on the player
		if (Collision.worldType == 4
				&& self.mover != null && self.mover.ownerId == self.id
				&& App.frameCount % 20 == 0) {
			Actor2 sP = self;
			self.mover.setOffset(0, 0);
			for (int i = 0; i < BattleScreen2.entityList.size(); i++) {
				Actor2 tP;
				if ((tP = (Actor2) BattleScreen2.entityList.get(i)) != sP
						&& tP.mover != null && tP.mover.ownerId == tP.id
						&& tP.velX == 0 && tP.velY == 0) {
					tP.mover.setOffset(0, 0);
					if (RandomUtil.sameGroup(sP.mover, tP.mover)) {
						if (RandomUtil.abs(tP.lastX - tP.posX) >= 48
								|| RandomUtil.abs(tP.lastY - tP.posY) >= 48) {
							int X = 0, Y = 0;
							for (int tries = 0; tries < 4; tries++) {
								X = tP.posX + RandomUtil.range(24, 48);
								Y = tP.posY + RandomUtil.range(24, 48);
								int tile = App.pathfinder.tileAt(X, Y);
								if (!Collision.isBlocked(tile)) {
									break;
								}
							}

							tP.destX = X;
							tP.destY = Y;
							tP.lastX = tP.posX;
							tP.lastY = tP.posY;
							continue;
						}
						tP.destX = tP.lastX;
						tP.destY = tP.lastY;
						tP.lastX = tP.posX;
						tP.lastY = tP.posY;
					}
				}
			}
		}

		// Target upkeep and button sync run every update, before auto-play reads
		// BattleScreen2.target.
		this.selectTarget(false);
		this.syncStatus();
		PlayerUnit player = this;
		autoPlay: {
			// Auto-play needs the unit alive, not in state 4 and not disabled; otherwise
			// auto-attack is turned off.
			if (this.state != 4 && player.health > 0 && !disabled) {
				// Below the Difficulty threshold the cached pet is used; when it is empty, a
				// replacement is only looked up, so its use waits for a later update.
				if (autoSummon) {
					if (player.isBelowThreshold((byte) 1)) {
						if (player.primaryPet != null
								&& player.primaryPet.count > 0) {
							player.primaryPet.use();
						} else {
							player.primaryPet = findPet((byte) 1);
						}
					}

					if (player.isBelowThreshold((byte) 2)) {
						if (player.secondaryPet != null
								&& player.secondaryPet.count > 0) {
							player.secondaryPet.use();
						} else {
							player.secondaryPet = findPet((byte) 2);
						}
					}
				}

				// Auto-attack also needs state other than 2 and ChatState.chatOpen; it acts on
				// every 5th frame, more than 1000 after the last attack, and only with no pending
				// move.
				if (targetMode > 0 && player.state != 2 && ChatState.chatOpen) {
					boolean fixedSlot = targetMode == 2;
					attack: {
						if (App.frameCount % 5 == 0 && App.clock - player.lastAttackTime > 1000L
								&& player.pendingMove == null) {
							if (chasing) {
								// A chase ends within two tiles of the anchor; the path back is
								// capped at 80 tiles and longer results are dropped.
								if (Actor2.distance(player.posX, player.posY, targetX, targetY) <= Collision.tileSize << 1) {
									chasing = false;
								}

								if (player.path == null && player.state == 0) {
									BattleScreen2.player.destX = BattleScreen2.player.posX;
									BattleScreen2.player.destY = BattleScreen2.player.posY;
									player.path = App.pathfinder.findPath(targetX
											/ Collision.tileSize, targetY
											/ Collision.tileSize, player.posX
											/ Collision.tileSize, player.posY
											/ Collision.tileSize, 80, player);

									if (player.path != null
											&& player.path.length > 80) {
										player.path = null;
									}
								}
							} else if (player.lastAttacker == null
									|| BattleScreen2.target == null
									|| player.lastAttacker != BattleScreen2.target) {
								// Measures the anchor distance. With chaseRange 200, beyond 400
								// always chases; 301..400 stays unless the target is at or below
								// 10% health with a nonzero deathCount; 201..300 stays unless it
								// is at or below 95% with a nonzero deathCount.
								if ((lastTargetDistance = Actor2.distance(
										player.posX, player.posY,
										targetX, targetY)) <= chaseRange + 200) {
									if (lastTargetDistance > chaseRange + 100
											&& (BattleScreen2.target == null
													|| BattleScreen2.target.health > BattleScreen2.target.maxHealth / 10
													|| BattleScreen2.target.deathCount == 0)) {
										chasing = true;
									} else if (lastTargetDistance > chaseRange
											&& (BattleScreen2.target == null
													|| BattleScreen2.target.health > BattleScreen2.target.maxHealth
															- BattleScreen2.target.maxHealth / 20
													|| BattleScreen2.target.deathCount == 0)) {
										chasing = true;
									}
								} else {
									chasing = true;
								}
							}

							if (!chasing) {
								player.chaseTicks = 0;
								Actor2 current;
								// A kind-0 target is kept only while canAttack allows it;
								// otherwise auto-attack switches off.
								if ((current = BattleScreen2.target) != null && current.kind == 0
										&& (player.lastAttacker == null || player.lastAttacker.kind == 0)) {
									if (!player.canAttack(current)) {
										targetMode = 0;
										break attack;
									}
								} else {
									// When there is no live, unmounted monster target, the nearest
									// kind-1 entity inside 1.5 × sightRange is taken and marked
									// with effect 24.
									if (current == null || current.isDead() || current.kind != 1
											|| current.mounted || current.health <= 0) {
										int nearest = sightRange * 3 / 2;
										Actor2 closest = null;

										for (int i = 0; i < BattleScreen2.entityList.size(); ++i) {
											Actor2 candidate;
											int distance;
											if ((candidate = (Actor2) BattleScreen2.entityList.get(i)) != null
													&& candidate.state != 4 && !candidate.removed
													&& candidate.kind != 10 && candidate.kind == 1
													&& (distance = Actor2.distance(player.posX, player.posY,
															candidate.posX, candidate.posY)) < nearest) {
												nearest = distance;
												closest = candidate;
											}
										}

										if (closest != null) {
											BattleScreen2.target = closest;
											player.noTargetTicks = 0;
										} else {
											player.noTargetTicks++;
										}

										if (BattleScreen2.target != null) {
											if (BattleScreen2.target.kind != 1) {
												break attack;
											}
											BattleScreen2.createEffect((short) 24, 0, BattleScreen2.target.posX,
													BattleScreen2.target.posY, BattleScreen2.target.id,
													BattleScreen2.target.kind, (byte) 0, null);
											ChatState.alertShown = true;
										}
									}

									Actor2 chosen;
									if ((chosen = BattleScreen2.target) == null || chosen.kind != 1) {
										break attack;
									}
								}

								// Tries slots from rotationIndex and wraps: with 5 slots and
								// rotationIndex 3 the order is 3, 4, 0, 1, 2, and firing slot 4
								// makes the next pass start at 0. The first ready, affordable,
								// non-type-2 skill fires through the target's useSlot.
								int limit = PlayerUnit.slots[0].length;

								for (int shift = 0; shift < limit; ++shift) {
									int slot = (shift + rotationIndex) % limit;
									// In fixed mode only one slot is tried per pass and
									// rotationIndex becomes 2, so after the first pass slot 2 is
									// always used.
									if (fixedSlot) {
										slot = rotationIndex % limit;
										rotationIndex = 2;
									}
									Cursor cursor;
									SkillDef sk;
									// A slot whose skill has no SkillDef is skipped before its
									// type is checked.
									if ((cursor = PlayerUnit.slots[currentSet][slot]).action != null
											&& CountdownBadge.getOrCreate(cursor.action.cooldownKey).isExpired()
											&& (sk = SkillDef.lookup(cursor.action.skillId)) != null
											&& sk.type != 2 && scaleCost(sk.cost) <= player.mana) {
										BattleScreen2.target.useSlot(slot);
										player.lastAttackTime = App.clock;
										if (!fixedSlot) {
											rotationIndex = slot + 1;
										}
										break;
									}

									if (fixedSlot) {
										break;
									}
								}
							} else {
								player.chaseTicks++;
								// chaseTicks only counts on gated passes, so 200 passes take at
								// least 1000 frames.
								if (player.chaseTicks > 200) {
									chasing = false;
								}
							}
						}
					}

					// In mode 1, on frames where frameCount % 5 == 1, Selection entries flagged 1
					// are tried in order, and the first one tryCastSkill accepts ends the loop.
					if (mode == 1
							&& Selection.entries != null
							&& App.frameCount % 5 == 1) {
						for (int i = 0; i < Selection.entries.length; i++) {
							SkillDef sk;

							if (Selection.entries[i][1] != 1
									|| (sk = SkillDef.lookup(Selection.entries[i][0])) == null) {
								continue;
							}

							if (scaleCost(sk.cost) <= player.mana
									&& CountdownBadge.getOrCreate(sk.cooldownKey).isExpired()) {
								if (player.tryCastSkill(sk)) {
									break;
								}
							}
						}
					}
				}

				if (canMove) {
					// On every 200th frame, an already raised alert shows its message and skips
					// all pickups for that frame.
					if (App.frameCount % 200 == 0) {
						if (alertTriggered) {
							ChatState.showMessage(Strings.inventoryFull, Defaults.alertColor);
							break autoPlay;
						}
						if (inventory.size() >= healthThreshold) {
							alertTriggered = true;
						}
					}

					for (int i = 0; i < BattleScreen2.entityList.size(); i++) {
						Actor2 tP;
						if ((tP = (Actor2) BattleScreen2.entityList
								.get(i)) != null && !tP.removed) {
							boolean should = false;
							// Kinds 5 and 7 are always collected. Kind 4 follows
							// Formation.slotLimits[2] for role 5, and slotLimits[1] for the rest:
							// 0 takes all, 1 role 6, 2 role 4, 3 none. Kind 3 needs no alert and
							// slotLimits[0] of 0, or a role above that limit other than 3.
							if (tP.kind != 5 && tP.kind != 7) {
								if (tP.kind == 4 || tP.kind == 3) {

									if (tP.kind == 4) {

										if (tP.role == 5) {
											if (Formation.slotLimits[2] == 0) {
												should = true;
											}
										} else if (Formation.slotLimits[1] != 3) {
											if (Formation.slotLimits[1] == 0) {
												should = true;
											} else if (tP.role == 4
													&& Formation.slotLimits[1] == 2) {
												should = true;
											} else if (tP.role == 6
													&& Formation.slotLimits[1] == 1) {
												should = true;
											}
										}
									} else if (tP.kind == 3
											&& !alertTriggered
											&& Formation.slotLimits[0] != 3) {
										if (Formation.slotLimits[0] == 0) {
											should = true;
										} else if (tP.role > Formation.slotLimits[0]) {
											should = true;
										}
									}

								}
							} else {
								should = true;
							}

							// Marking the item removed stops the same pickup being requested on
							// later frames before the server answers.
							if (should && Actor2.distance(player.posX, player.posY, tP.posX,
									tP.posY) < sightRange) {
								Controller.getInstance().requestPickup(tP.id,
										tP.kind);
								tP.removed = true;
							}
						}
					}
				}
			} else {
				setAttacking(false);
			}
		}

		// Direct movement drops any path and ends once both axes are strictly within moveSpeed of
		// the destination.
		if (pathing) {
			this.moveToTarget();
			if (this.path != null) {
				this.path = null;
			}

			if (RandomUtil.abs(this.posX - this.destX) < this.moveSpeed
					&& RandomUtil.abs(this.posY - this.destY) < this.moveSpeed) {
				pathing = false;
			}
		} else if (this.path == null && this.pendingMove != null) {
			if (this.pendingMove.finished) {
				this.pendingMove = null;
			} else {
				this.pendingMove.start();
			}
		}

		// Ages each badge by the clock time since its last update and stops once ticksLeft is -150
		// or less: 3000 with 40 elapsed becomes 2960.
		Enumeration keys = buffMap.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			CountdownBadge badge;
			if ((badge = (CountdownBadge) buffMap.get(key)).ticksLeft > -150) {
				badge.ticksLeft = (int) (badge.ticksLeft - (App.clock - badge.startTime));
				badge.startTime = App.clock;
			}
		}

		// warmedUp turns true on the 61st update after being cleared.
		if (!warmedUp) {
			warmupTicks++;
			if (warmupTicks > 60) {
				warmedUp = true;
				warmupTicks = 0;
			}
		}

		if (BattleScreen2.paused && state != 2) {
			BattleScreen2.paused = false;
		}

		// While accumulatedTime is ahead, the first update sets the step to a tenth of the gap, at
		// least 100. A 2000 gap gives 200 per update over ten updates; a 500 gap is raised to 100
		// and takes five. At or below serverTime it snaps and the step clears.
		if (accumulatedTime > this.serverTime) {
			ChatState.cameraDelay = 60;
			if (timeStep == 0L) {
				if ((timeStep = (accumulatedTime - this.serverTime) / 10L) < 100L) {
					timeStep = 100L;
				}
			} else if ((accumulatedTime -= timeStep) <= this.serverTime) {
				accumulatedTime = this.serverTime;
				timeStep = 0L;
			}
		} else {
			accumulatedTime = this.serverTime;
			timeStep = 0L;
		}

		super.update();
	}

	/**
	 * Stage mode: facing is a lane, and a settled lane sits at spawnBaseY - 48 + lane × 24 (lane 0
	 * is -48, lane 3 is +24). A lane change moves 4 pixels a frame for 6 frames, exactly one lane,
	 * then snaps. With no mover, only animation advances.
	 */
	public final void updateStage() {
		if (mover != null) {
			this.posY += this.velY;
			this.posX += this.velX;
			if (turnCooldown > 0) {
				turnCooldown--;
			}
			if (facing != lastFacing) {
				turnAnim = 6;

				if (facing > lastFacing) {
					velY = 4;
				} else {
					velY = -4;
				}

				lastFacing = facing;
				turnCooldown = 50;
			}
			// A requested lane change moves edge lanes inward and middle lanes up or down at
			// random.
			if (turnPending) {
				if (turnAnim == 0) {
					posY = StageScroller.spawnBaseY - 48 + lastFacing * 24;
				}

				if (facing == 0) {
					facing = 1;
				} else if (facing == 3) {
					facing = 2;
				} else if (RandomUtil.nextInt(2) == 0) {
					facing++;
				} else {
					facing--;
				}

				turnPending = false;
			}
			if (mover != null) {
				this.mover.setPose(this.posX, this.posY, 0, (byte) this.direction);
			}

			if (this.velY != 0) {
				this.mover.refresh();
			}

			if (turnAnim > 0) {
				turnAnim--;

				if (turnAnim == 0) {
					velY = 0;
					posY = StageScroller.spawnBaseY - 48 + lastFacing * 24;
				}
			}

			if (App.frameCount % 8 == 0) {
				this.mover.emitParticle(this.posX, this.posY, -1,
						(byte) this.direction, -3);
			}

			if (RandomUtil.nextInt(4) == 0) {
				this.mover.emitParticle(this.posX, this.posY,
						0, (byte) (this.direction == 0 ? 2 : 0), -3);
			}

			if (App.frameCount % 6 == 0) {
				this.mover.emitParticle(this.posX, this.posY, 2,
						(byte) this.direction, -3);
			}

			if (this.mover != null) {
				this.mover.tick();
			}

			// With no recent turn, an idle aiState 0 unit changes lane on a 1-in-120 chance per
			// frame.
			if (turnCooldown <= 0) {
				if (RandomUtil.nextInt(120) == 0 && lastFacing == facing
						&& aiState == 0) {
					if (facing == 0) {
						facing = 1;
					} else if (facing == 3) {
						facing = 2;
					} else if (RandomUtil.nextInt(2) == 0) {
						facing++;
					} else {
						facing--;
					}
				}
			}
			// An enemy on this lane inside scrollX + 80..120 triggers a lane change on the next
			// frame; returning here also skips this frame's animation step.
			if (aiState == 0 || aiState == 2) {
				for (int i = 0; i < StageScroller.enemyList.size(); i++) {
					Particle ene = (Particle) StageScroller.enemyList.get(i);

					if (ene.side == facing
							&& ene.x + ene.size > StageScroller.scrollX + 80
							&& ene.x + ene.size < StageScroller.scrollX + 120) {
						turnPending = true;
						return;
					}
				}
				// Phase 2 ends when no enemies remain or after 100 waits; the unit then runs right
				// and the stage resets near the right edge.
				if (phase == 2) {

					waitTicks++;

					if (StageScroller.enemyList.size() == 0 || waitTicks > 100) {
						phase = 12;
						StageScroller.bonusMode = 0;
						BattleScreen2.player.velX = 5;
					}
				}
				if (phase == 12 && posX > Screen.width - 50) {
					StageScroller.resetStage();
				}
			} else if (aiState == 1) {
				// An enemy on this lane inside scrollX + 50..65 starts a retreat left, drifting
				// down from lanes 0 and 1 and up otherwise; leaving the left edge sends result 1.
				if (phase == 0) {
					for (int i = 0; i < StageScroller.enemyList.size(); i++) {
						Particle ene = (Particle) StageScroller.enemyList.get(i);
						if (ene.side == facing
								&& ene.x + ene.size > StageScroller.scrollX + 50
								&& ene.x + ene.size < StageScroller.scrollX + 65) {
							phase = 1;
							StageScroller.bonusMode = 0;
							BattleScreen2.player.velX = -3;

							if (lastFacing < 2) {
								BattleScreen2.player.velY = 1;
								return;
							}
							BattleScreen2.player.velY = -1;
							return;
						}
					}
				} else if (phase == 1 && posX < 0) {
					Controller.getInstance().sendStageResult((byte) 1, (byte) 0);
					phase = 11;
				}
			}
		}
		this.advanceAnimation();
		this.setAnimation(this.animState);
	}

	/**
	 * Stage walk-off: moves right 3 per frame, toggling a 1-pixel downward drift on some 10th
	 * frames, and sends result 2 once past width - 50 in phase 12.
	 */
	public final void walk() {
		velX = 3;

		if (App.frameCount % 10 == 0 && RandomUtil.nextInt(4) == 0) {
			if (velY == 0) velY = 1;
			else velY = 0;
		}

		posY += velY;
		posX += velX;
		if (mover != null) mover.setPose(posX, posY, 0, (byte) direction);

		if (velY != 0) mover.refresh();

		if (App.frameCount % 8 == 0) mover.emitParticle(posX, posY, -1, (byte) direction, -3);

		if (RandomUtil.nextInt(4) == 0) mover.emitParticle(posX, posY, 0, (byte) (direction == 0 ? 2 : 0), -3);

		if (App.frameCount % 6 == 0) mover.emitParticle(posX, posY, 2, (byte) direction, -3);

		if (mover != null) mover.tick();

		advanceAnimation();
		setAnimation(animState);
		if (phase == 12 && posX > Screen.width - 50) {
			Controller.getInstance().sendStageResult((byte) 2, (byte) 0);
			phase = 22;
		}
	}

	/**
	 * Integer percentage against the Difficulty threshold: health 35 of 120 gives 29, which passes
	 * a 30 threshold. maxHealth or maxMana of 0 throws ArithmeticException.
	 */
	private boolean isBelowThreshold(byte type) {
		if (type == 1) {
			if (this.health * 100 / this.maxHealth <= Difficulty.healthPct) {
				return true;
			}
		} else if (type == 2) {
			if (this.mana * 100 / this.maxMana <= Difficulty.manaPct) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Picks a category-4 item of the given pet type with count left: lowest rank when
	 * targetPriority is 0, highest when 1, and the first match for any other value.
	 */
	private static Character findPet(byte petType) {
		Character selected = null;

		for (int i = 0; i < inventory.size(); i++) {
			Character item;
			if ((item = (Character) inventory.get(i))
					.category == 4
					&& petType == item.petType && item.count > 0) {
				if (selected == null || Difficulty.targetPriority == 0
						&& item.rank < selected.rank
						|| Difficulty.targetPriority == 1
						&& item.rank > selected.rank) {
					selected = item;
				}
			}
		}

		return selected;
	}

	/**
	 * Bot routine for world type 3. It resets buttons when the battle state changes and sends a
	 * keep-alive every 125 frames. Every 75 frames, or until the first patrol, it has a
	 * one-in-three chance to pick a different spawn point within 10 tries and path there, limit
	 * 200. With no path, auto-attack turns on.
	 */
	public final void think() {
		if (App.battle.shownA != App.battle.stateA
				|| App.battle.shownB != App.battle.stateB) {
			App.battle.shownA = App.battle.stateA;
			App.battle.shownB = App.battle.stateB;
			this.activeButton = null;
		}

		if (App.frameCount % 125 == 0) {
			Controller.getInstance().sendKeepAlive((byte) 0);
		}

		if ((App.frameCount % 75 == 0 || !this.patrolStarted)
				&& RandomUtil.nextInt(3) == 0 && state != 2) {
			BattleScreen2.player.destX = BattleScreen2.player.posX;
			BattleScreen2.player.destY = BattleScreen2.player.posY;
			if (BattleScreen2.player.path != null) {
				BattleScreen2.player.pathIndex = 1;
			}

			for (int tries = 0; tries < 10; tries++) {
				int point;
				if ((point = RandomUtil.nextInt(
						Actor2.SPAWN_POINTS.length)) != lastIndex) {
					lastIndex = point;
					break;
				}
			}

			// findPath takes the goal tile first and the unit's own tile second, as at every call
			// in this class.
			path = App.pathfinder.findPath(
					Actor2.SPAWN_POINTS[lastIndex][0],
					Actor2.SPAWN_POINTS[lastIndex][1],
					BattleScreen2.player.posX / Collision.tileSize,
					BattleScreen2.player.posY / Collision.tileSize, 200, this);
			targetMode = 0;
			patrolStarted = true;
		}

		if (this.path == null) {
			setAttacking(true);
		}

	}

	public final void handleInput() {
		// Input is ignored in world type 3 and while spawnMode is set.
		if (Collision.worldType != 3 && this.spawnMode == 0) {
			if (!disabled) {
				boolean moved = false;
				if (this.state != 4 && this.state != 2 && this.state != 3
						&& spawned && this.path == null && this.health > 0) {
					this.velX = 0;
					this.velY = 0;
					PlayerUnit self = this;
					// Stamps each key with the order it went down: holding left (0) then up (1)
					// makes up win, and releasing up hands control back to left.
					for (int key = 0; key < 4; ++key) {
						if (App.isHeld(key)) {
							if (self.keyHoldTimes[key] == -1) {
								self.keyHoldTimes[key] = self.keyHoldOrder;
								++self.keyHoldOrder;
							}
						} else {
							self.keyHoldTimes[key] = -1;
						}
					}
					int latest = -1;
					int heldKey = -1;

					for (int key = 0; key < self.keyHoldTimes.length; ++key) {
						if (self.keyHoldTimes[key] > latest) {
							latest = self.keyHoldTimes[key];
							heldKey = key;
						}
					}

					if (heldKey >= 0) {
						// Keys 0..3 move left, up, right and down; only horizontal keys change
						// moveDir, and world type 4 uses altSpeed vertically.
						switch (heldKey) {
						case 0:
							self.state = 1;
							self.moveDir = 0;
							self.velX = -self.moveSpeed;
							self.velY = 0;
							break;
						case 1:
							self.state = 1;

							if (Collision.worldType == 4) {
								self.velY = -self.altSpeed;
							} else {
								self.velY = -self.moveSpeed;
							}

							self.velX = 0;
							break;
						case 2:
							self.state = 1;
							self.moveDir = 2;
							self.velX = self.moveSpeed;
							self.velY = 0;
							break;
						case 3:
							self.state = 1;

							if (Collision.worldType == 4) {
								self.velY = self.altSpeed;
							} else {
								self.velY = self.moveSpeed;
							}

							self.velX = 0;
							break;
						default:
							break;
						}
					} else {
						// With no key held the order counter restarts at 0.
						self.keyHoldOrder = 0;
					}

					// Idle frames feed update's over-15-frame position report; any movement
					// cancels the pending move and auto-attack.
					if (this.velX == 0 && this.velY == 0) {
						++this.frameCount;
					} else {
						moved = true;
						this.frameCount = 0;
						setAttacking(false);
					}
				}

				if (moved) {
					this.pendingMove = null;
				}

				if (App.wasPressed(6) && BattleScreen2.target != null) {
					App.consume(6);
					if (!App.pathfinder.isBusy()) {
						BattleScreen2.overlay.open(2);
					}
				}

				if (App.wasPressed(8)) {
					App.consume(8);
					App.battle.toggleButton.press();
				}
			}

			// Skill keys 1, 3, 5, 7 and 9 map to slots 0..4, only the first pressed one fires per
			// call, and they run even while disabled, so useSkill queues them.
			if (App.wasPressed(1)) {
				useSkill(0);
			} else if (App.wasPressed(3)) {
				useSkill(1);
			} else if (App.wasPressed(5)) {
				useSkill(2);
			} else if (App.wasPressed(7)) {
				useSkill(3);
			} else if (App.wasPressed(9)) {
				useSkill(4);
			}

			if (App.wasPressed(10)) {
				App.consume(10);
				App.battle.sellButton.press();
			}

			// Raw keys 40 and 41, or 12 and 13 on mobile, are released before pressing so a held
			// key fires once.
			if (App.keyDown[40] || App.isMobile && App.keyDown[12]) {
				App.release(40);
				App.release(12);
				App.battle.retreatButton.press();
			}

			if (App.keyDown[41] || App.isMobile && App.keyDown[13]) {
				App.release(41);
				App.release(13);
				App.battle.optionsButton.press();
			}

			if (App.wasPressed(4)) {
				App.consume(4);
				if (App.isMobile) {
					ChatState.toggleChat();
				} else {
					this.switchState((byte) 4);
				}
			}

			// Each menu key switches scene and returns, so only one menu switch happens per call.
			if (App.isExtendedMode()) {
				if (App.wasPressed(11)) {
					App.consume(11);
					this.switchState((byte) 11);
					return;
				}

				if (App.wasPressed(12)) {
					App.consume(12);
					this.switchState((byte) 12);
					return;
				}

				if (App.wasPressed(13)) {
					App.consume(13);
					this.switchState((byte) 13);
					return;
				}

				if (App.wasPressed(14)) {
					App.consume(14);
					this.switchState((byte) 14);
					return;
				}

				if (App.wasPressed(16)) {
					App.consume(16);
					this.switchState((byte) 16);
					return;
				}

				if (App.wasPressed(15)) {
					App.consume(15);
					App.battle.rankingButton.press();
				}
			}
			return;
		}
	}

	/**
	 * Cancels pending requests, resets input and, if the menu became active, preselects an entry:
	 * 11→0, 16→1, 13→2, 14→3, 12→4, and 4→5 only when the menu has six entries.
	 */
	private void switchState(byte state) {
		Controller.getInstance().cancelPending();
		App.dialog.setMode((byte) 0);
		App.menu.setReturnScene(App.battle);
		this.reset();
		App.pollInput();
		if (App.activeScene == App.menu) {
			if (state == 11) {
				App.menu.selected = 0;
			} else if (state == 12) {
				App.menu.selected = 4;
			} else if (state == 13) {
				App.menu.selected = 2;
			} else if (state == 14) {
				App.menu.selected = 3;
			} else if (state == 16) {
				App.menu.selected = 1;
			} else if (state == 4
					&& App.menu.list.size() == 6) {
				App.menu.selected = 5;
			}

			App.menu.rebuild();
			App.menu.cursor.reset();
		}

	}

	public final void selectTarget(boolean lastTarget) {
		// A target is dropped when it is a dead or mounted monster, or farther than sightRange +
		// 60 (200 with the default).
		if (BattleScreen2.target != null && (BattleScreen2.target.kind == 1
				&& (BattleScreen2.target.state == 4
				|| BattleScreen2.target.mounted) || Actor2.distance(
				BattleScreen2.target.posX, BattleScreen2.target.posY, this.posX, this.posY) > sightRange + 60)) {

			BattleScreen2.target = null;
			App.battle.selected = null;
			if (ChatState.alertShown) {
				ChatState.alertShown = false;
			}
		}

		if (this.state != 2 && this.state != 4) {
			if (BattleScreen2.target == null) {
				// With an empty list lastTargetIndex clamps to -1 and then 0, and the loop never
				// runs, so the modulo cannot divide by zero.
				int count = BattleScreen2.entityList.size();
				if (this.lastTargetIndex > count - 1) {
					this.lastTargetIndex = count - 1;
				}
				if (this.lastTargetIndex < 0) {
					this.lastTargetIndex = 0;
				}

				int bestDistance = 1000;
				int bestPriority = -1;
				Actor2 best = null;
				int start = this.lastTargetIndex;

				// scan starting at the last picked entity so repeated calls rotate through candidates
				for (int i = 0; i < count; ++i) {
					Actor2 candidate;
					int distance;
					if ((distance = Actor2.distance(
							(candidate = (Actor2) BattleScreen2.entityList
									.get((i + start) % count)).posX,
							candidate.posY, this.posX, this.posY)) <= sightRange) {
						int priority = -1;

						// Priority order is kind 2, then 3 and 4, then 1, then 0; other kinds get
						// -1 and still win when nothing else is in range.
						switch (candidate.kind) {
						case 0:
							priority = 0;
							break;
						case 1:
							priority = 1;
							break;
						case 2:
							priority = 3;
							break;
						case 3:
						case 4:
							priority = 2;
							break;
						default:
							break;
						}

						// Higher priority always wins and nearer wins within a priority; an exact
						// tie keeps the one found first from the rotating start. lastTarget
						// excludes kind 2.
						if (priority >= bestPriority
								&& !shouldSkip(candidate)
								&& (candidate.kind != 2 || !lastTarget)
								&& (distance < bestDistance || priority > bestPriority)) {
							best = candidate;
							bestDistance = distance;
							this.lastTargetIndex = (i + start) % count;
							bestPriority = priority;
						}
					}
				}

				if (best != null) {
					BattleScreen2.target = best;
					if (!App.isMobile) {
						App.battle.selected = BattleScreen2.target
								.getSelectionKey();
						return;
					}
				}
				return;
			}
			return;
		}
	}

	/**
	 * Excludes the player, the current target, kind 10, untargetable entities, and dead or mounted
	 * ones except kind 0.
	 */
	private static boolean shouldSkip(Actor2 entity) {
		return entity == BattleScreen2.player
				|| (entity.state == 4 || entity.mounted)
				&& entity.kind != 0
				|| entity.untargetable
				|| BattleScreen2.target != null
				&& entity == BattleScreen2.target
				|| entity.kind == 10;
	}

	/**
	 * Cycles to the next target after the current one in list order, wrapping to the start: with
	 * six entries and the current at 3, it scans 3..5 and then 0..2. combatClass 0 first looks for
	 * kind 0 from the current index, and its later passes skip kind 0.
	 */
	public final void retarget() {
		setAttacking(false);
		if (this.state == 2) {
			return;
		} else {
			int start = -1;
			if (BattleScreen2.target != null) {
				for (int i = 0; i < BattleScreen2.entityList
						.size(); ++i) {
					Actor2 entity;
					if ((entity = (Actor2) BattleScreen2.entityList
							.get(i)) == BattleScreen2.target) {
						start = i;
						break;
					}
				}
			}

			int i;
			Actor2 candidate;
			if (this.combatClass == 0) {
				if (start >= 0) {
					for (i = start; i < BattleScreen2.entityList
							.size(); ++i) {
						if ((candidate = (Actor2) BattleScreen2.entityList
								.get(i)).kind == 0
								&& !shouldSkip(candidate)
								&& Actor2.distance(candidate.posX,
										candidate.posY, this.posX, this.posY) < sightRange) {
							BattleScreen2.target = candidate;
							if (!App.isMobile) {
								App.battle.selected = BattleScreen2.target
										.getSelectionKey();
							}

							return;
						}
					}
				} else {
					start = BattleScreen2.entityList.size();
				}
			}

			if (start >= 0) {
				for (i = start; i < BattleScreen2.entityList
						.size(); ++i) {
					candidate = (Actor2) BattleScreen2.entityList.get(i);
					if (!shouldSkip(candidate)
							&& (this.combatClass != 0 || candidate.kind != 0)
							&& Actor2.distance(candidate.posX, candidate.posY, this.posX, this.posY) < sightRange) {
						BattleScreen2.target = candidate;
						if (!App.isMobile) {
							App.battle.selected = BattleScreen2.target
									.getSelectionKey();
						}

						return;
					}
				}
			} else {
				start = BattleScreen2.entityList.size();
			}

			for (i = 0; i < start; ++i) {
				candidate = (Actor2) BattleScreen2.entityList.get(i);
				if (!shouldSkip(candidate)
						&& (this.combatClass != 0 || candidate.kind != 0)
						&& Actor2.distance(candidate.posX, candidate.posY, this.posX, this.posY) < sightRange) {
					BattleScreen2.target = candidate;
					if (!App.isMobile) {
						App.battle.selected = BattleScreen2.target
								.getSelectionKey();
					}

					return;
				}
			}
		}
	}

	public final void useSkill(int slotIndex) {
		App.pollInput();

		// While disabled the press goes to the server and a local copy is kept; the fifth entry
		// pushes out the oldest.
		if (disabled) {
			Bolt queued = new Bolt();
			queued.slot = slotIndex;
			pendingEvents2.add(queued);
			if (pendingEvents2.size() > 4) pendingEvents2.removeAt(0);
			Controller.getInstance().queueSkill((byte) slotIndex);
			return;
		}

		if (this.state != 2 && this.state != 4 && this.health > 0) {
			Cursor skill;
			// An item slot is used directly. A type-2 skill with scope 1 or 2, or scope 3 with an
			// attackable target, is cast here; anything else goes to the current target's useSlot.
			if ((skill = slots[currentSet][slotIndex]).scene != null) {
				skill.scene.use();
				return;
			}

			if (skill.action != null && skill.action.castable && !App.pathfinder.isBusy()) {
				SkillDef sk;
				boolean castDirectly;
				if ((sk = SkillDef.lookup(
						slots[currentSet][slotIndex].action.skillId)).type == 2) {
					if (sk.targetScope == 1 || sk.targetScope == 2) {
						castDirectly = true;
					} else if (sk.targetScope == 3) {
						castDirectly = this.canAttack(BattleScreen2.target);
					} else {
						castDirectly = false;
					}
				} else {
					castDirectly = false;
				}

				if (castDirectly) {
					this.castSlot(slotIndex);
					return;
				}
			}

			if (BattleScreen2.target != null) {
				BattleScreen2.target.useSlot(slotIndex);
			}
		}
	}

	/**
	 * Tries slots in the order 2, 0, 1, 3, 4 and casts the first one that is off cooldown and
	 * affordable.
	 */
	public final void autoUseSkill() {
		if (this.state != 4 && this.health > 0) {
			int slotIndex;
			for (int i = 0; i < this.slots[0].length; ++i) {
				slotIndex = i;
				if (i == 0) {
					slotIndex = 2;
				} else if (i <= 2) {
					slotIndex = i - 1;
				}

				Cursor cursor;
				SkillDef skill;
				CountdownBadge badge;
				if ((cursor = slots[currentSet][slotIndex]).action != null
						&& (badge = CountdownBadge.getOrCreate((skill = SkillDef
								.lookup(cursor.action.skillId)).cooldownKey))
								.isExpired() && this.mana >= scaleCost(skill.cost)) {
					this.castSlot(slotIndex);
					return;
				}
			}
		}
	}

	/**
	 * Returns true only when a MoveEvent started. Auto-attack turns on before any check, so a
	 * rejected cast leaves it on. The checks run in order: cooldown, world restriction, mana, then
	 * buffs with objectId 1 or 5.
	 */
	private boolean tryCastSkill(SkillDef skill) {
		if (skill == null) {
			return false;
		}
		setAttacking(true);
		if (!CountdownBadge.getOrCreate(skill.cooldownKey).isExpired()) {
			return false;
		}
		// A restricted skill is not cast here; the message says why.
		if (Collision.worldType == 4 && skill.type == 1
				|| Collision.worldType != 4 && skill.type == 4) {
			ChatState.showMessage(Strings.skillRestricted, Defaults.alertColor);
			return false;
		}
		if (this.mana < scaleCost(skill.cost)) {
			ChatState.showMessage(Strings.notEnoughMana, Defaults.alertColor);
			return false;
		}

		boolean blocked = false;
		for (int i = 0; i < this.buffs.size(); ++i) {
			Actor3 effect;
			if ((effect = (Tuning) this.buffs.get(i)).objectId == 1
					|| effect.objectId == 5) {
				blocked = true;
				break;
			}
		}

		if (blocked) {
			return false;
		}

		new EntityList();
		EntityList targets = new EntityList();

		if (skill.type != 2) {
			// Non-type-2 skills need BattleScreen2.target and are not cast without one.
			// Extra targets of the same kind within 120 of it are added up to maxTargets.
			if (BattleScreen2.target == null) {
				return false;
			}
			targets.add(new SpawnEntry(
					BattleScreen2.target.id,
					BattleScreen2.target.kind));
			// With maxTargets 3 and a monster target, the target plus the first two other
			// attackable monsters within 120 of it, in list order, are hit.
			byte kind = BattleScreen2.target.kind;

			for (int i = 0; i < BattleScreen2.entityList
					.size() && targets.size() < skill.maxTargets; ++i) {
				Actor2 other;
				if ((other = (Actor2) BattleScreen2.entityList
						.get(i)).kind == kind && other != BattleScreen2.target
						&& this.canAttack(other)
						&& Actor2.distance(
								BattleScreen2.target.posX,
								BattleScreen2.target.posY,
								other.posX, other.posY) <= 120) {
					targets.add(new SpawnEntry(other.id, kind));
				}
			}
		} else {
			// Type-2 skills add the caster for scope 1 or 2, and add the target for scope 3 or for
			// a kind-0 target under scope 2.
			if (skill.targetScope == 1 || skill.targetScope == 2
					|| skill.targetScope == 2) {
				targets.add(new SpawnEntry(this.id, this.kind));
			}

			if (BattleScreen2.target != null
					&& (skill.targetScope == 2
							&& BattleScreen2.target.kind == 0 || skill.targetScope == 3)) {
				targets.add(new SpawnEntry(
						BattleScreen2.target.id,
						BattleScreen2.target.kind));
			}
		}

		// In world type 3 each found target gets setRange(maxHealth / 10, health - maxHealth /
		// 10): maxHealth 500 and health 300 give (50, 250).
		if (Collision.worldType == 3) {
			for (int i = 0; i < targets.size(); ++i) {
				SpawnEntry entry;
				Actor2 actor;
				if ((actor = Actor2.findActor(
						(int) (entry = (SpawnEntry) targets.get(i)).id, entry.kind)) != null) {
					entry.setRange(actor.maxHealth / 10,
							actor.health - actor.maxHealth / 10);
				}
			}
		}

		ObjectId action;
		if (skill == null) {
			action = null;
		} else {
			action = new ObjectId(skill.objectKind, skill.id);
			if (skill.type == 2) {
				action.setCommand((byte) 1, (short) 46, (short) 0);
			}

			action.range = skill.rangeAdd;
			action.power = skill.power;
			action.cooldownKey = skill.cooldownKey;
			action.cost = skill.cost;
			action.castTime = skill.castTime;
			action.pending = 0;
		}

		if (action != null && targets.size() != 0) {
			if (skill.type == 1 || skill.type == 4) {
				this.lastAttacker = BattleScreen2.target;
			}

			this.pendingMove = new MoveEvent(this, targets, action);
			this.pendingMove.start();
			// Under effect 8 the move is marked finished right after it starts.
			if (this.hasEffect((short) 8)) {
				this.pendingMove.finished = true;
			}

			return true;
		}

		return false;
	}

	/**
	 * Adds the per-mille cost modifier to a base mana cost.
	 */
	private static int scaleCost(int baseCost) {
		// Integer division truncates toward zero: 40 with 250 gives 50, and 40 with -30 gives 39.
		return baseCost + baseCost * scalingPercent / 1000;
	}

	/**
	 * Empty slots are ignored; an unknown skill id makes tryCastSkill return false.
	 */
	public final void castSlot(int slotIndex) {
		Cursor cursor;
		if ((cursor = slots[currentSet][slotIndex]).action == null) {
			return;
		}
		this.tryCastSkill(SkillDef.lookup(cursor.action.skillId));
	}

	/**
	 * Keeps the battle screen's shown and selected buttons in step with world type, death state,
	 * platform and BattleScreen2.mode.
	 */
	private void syncStatus() {
		if (BattleScreen2.mode == 0) {
			if (App.activeScene == App.battle) {
				if (Collision.worldType == 3) {
					if (App.battle.shownA != App.battle.stateA
							|| App.battle.shownB != App.battle.stateB) {
						App.battle.shownA = App.battle.stateA;
						App.battle.shownB = App.battle.stateB;
						this.activeButton = null;
					}
				} else if (this.state == 4) {
					if (Collision.worldType == 1) {
						if (!App.isMobile) {
							if (App.battle.shownA != App.battle.stateE) {
								App.battle.shownA = App.battle.stateE;
							}
						} else if (App.battle.selected != App.battle.stateE) {
							App.battle.selected = App.battle.stateE;
							App.battle.stateE = Assets.cycle(App.battle.stateE, 0);
						}
					} else if (!App.isMobile) {
						if (App.battle.shownA != App.battle.stateK) {
							App.battle.shownA = App.battle.stateK;
						}
					} else if (App.battle.selected != App.battle.stateK) {
						App.battle.selected = App.battle.stateK;
						App.battle.stateK = Assets.cycle(App.battle.stateK, 0);
					}
				} else if (!App.isMobile) {
					if (App.battle.shownA != App.battle.retreatButton) {
						App.battle.shownA = App.battle.retreatButton;
					}

					if (App.battle.shownB != App.battle.optionsButton) {
						App.battle.shownB = App.battle.optionsButton;
					}
				} else if (App.battle.selected == App.battle.stateK
						|| App.battle.selected == App.battle.stateE) {
					App.battle.selected = null;
				}
			}
		} else if (BattleScreen2.mode == 1) {
			if (App.battle.shownA != App.battle.stateG) {
				App.battle.shownA = App.battle.stateG;
			}

			if (App.battle.shownB != App.battle.stateH) {
				App.battle.shownB = App.battle.stateH;
			}

			if (App.battle.selected != null) {
				App.battle.selected = null;
			}
		}

	}

	/**
	 * Null, dead, state-4 targets and any moment the pathfinder is busy give false. Monsters are
	 * always valid and kind 2 never. For others, team rules come first, then class rules: class 0
	 * hits anything; targets of class 0 or 1 are open; classes 2 and 3 hit non-negative classes;
	 * class 4 and up needs a different class and subRole other than 2 or 3; class 1 is limited to
	 * allowedIds.
	 */
	public final boolean canAttack(Actor2 target) {
		if (target != null && !target.isDead() && target.state != 4) {
			if (App.pathfinder.isBusy()) {
				return false;
			} else if (target.kind == 1) {
				return true;
			} else if (target.kind == 2) {
				return false;
			} else {
				if (this.team != -1) {
					// A unit's own summon on its own team is never a target.
					if (target.team == this.team && target.masterId == this.id) {
						return false;
					}

					if ((this.team == 0 || this.team == 1) && target.team == 2) {
						return true;
					}

					if (this.team == 2 && target.team != -1) {
						return true;
					}
				}

				if (target.range < 0) {
					return false;
				} else if (this.combatClass == 0) {
					return true;
				} else if (target.combatClass == 0) {
					return true;
				} else if (target.combatClass == 1) {
					return true;
				} else if ((this.combatClass == 3 | this.combatClass == 2)
						&& target.combatClass >= 0) {
					return true;
				} else if ((this.combatClass >= 4)
						&& target.combatClass >= 0
						&& target.combatClass != this.combatClass
						&& target.subRole != 2
						&& target.subRole != 3) {
					return true;
				} else if (this.combatClass == 1) {
					for (int i = 0; i < allowedIds.length; i++) {
						if (target.id == allowedIds[i]) {
							return true;
						}
					}

					return false;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	public final void queueAction(ObjectId action, EntityList targets) {
		if (BattleScreen2.worldType == 2) {
			Controls.setActive(false);
		}

		if (targets != null) {
			SpawnEntry event;
			// only the leading monster entries count towards quest kill tasks
			for (int i = 0; i < targets.size()
					&& (event = (SpawnEntry) targets.get(i)).kind == 1; ++i) {
				if (event.delay <= 0) {
					try {
						Monster killed;
						if ((killed = (Monster) Actor2.findTemplate(event.id, (byte) 1)) != null) {
							Quest target = null;
							boolean settled = false;

							for (int q = 0; q < eventsB.size() && !settled; ++q) {
								Quest quest;
								// Among active quests with an unfinished kill task for this kind,
								// a lower priority value wins and later ties replace earlier ones;
								// priority 1 stops the search.
								if ((quest = (Quest) eventsB.get(q)).state == 1
										&& (target == null || target.priority >= quest.priority)) {
									for (int t = 0; t < quest.tasks.size(); ++t) {
										Task task;
										if ((task = (Task) quest.tasks.get(t)).type == 1
												&& task.targetKind == killed.kind
												&& task.done < task.needed) {
											target = quest;
											if (quest.priority == 1) {
												settled = true;
											}
											break;
										}
									}
								}
							}

							if (target != null) {
								for (int t = 0; t < target.tasks.size(); ++t) {
									Task task;
									if ((task = (Task) target.tasks.get(t)).type == 1
											&& task.targetKind == killed.kind
											&& task.done < task.needed) {
										++task.done;
										break;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}

		boolean unmatched = true;
		// The first live enemy effect the player owns, unassigned to a slot and matching
		// action.kind, takes the targets; the unmatched flag tells Damage.apply whether one was
		// found.
		for (int i = 0; i < BattleScreen2.enemies.size(); i++) {
			Actor3 mvEvent;
			if ((mvEvent = (Actor3) BattleScreen2.enemies.get(i))
					.dying == 0 && !mvEvent.done
					&& !mvEvent.skipped && mvEvent.objectId == action.kind
					&& mvEvent.ownerSlot == -1 && mvEvent.owner != null
					&& mvEvent.owner == BattleScreen2.player) {
				mvEvent.applyBattle(targets);
				mvEvent.pending = false;
				mvEvent.done = true;
				unmatched = false;
				break;
			}
		}

		Damage.apply(targets, this, unmatched);
	}

	/**
	 * An action takes precedence over an item, and both null leave the slot as it was.
	 */
	public static void setSlot(int slotIndex, ObjectId action, Character item) {
		if (action != null) {
			slots[currentSet][slotIndex].setTarget(action, action.level);
		} else if (item != null) {
			slots[currentSet][slotIndex].setScene(item);
		}
		if (Collision.worldType != 4) {
			Account.refresh();
		}

	}

	/**
	 * Effect 8 adds half, then defenseBonus cuts per mille, with 1000 as the floor: 4000 becomes
	 * 6000, and bonus 200 brings it to 4800. ignoreHaste skips both adjustments but not the floor.
	 */
	public static void applyBuff(int buffId, int duration, boolean ignoreHaste) {
		CountdownBadge badge = CountdownBadge.getOrCreate(buffId);

		if (!ignoreHaste) {
			if (BattleScreen2.player.hasEffect((short) 8)) {
				duration += duration / 2;
			}

			duration -= duration * defenseBonus / 1000;
		}

		if (duration < 1000) {
			duration = 1000;
		}

		badge.startTime = App.clock;
		badge.ticksLeft = duration;
		badge.totalTicks = duration;
	}

	/**
	 * The cost is scaled like skill costs, and mana is not clamped, so it can go below zero.
	 */
	public final void takeDamage(int cost) {
		this.mana -= scaleCost(cost);
	}

	/**
	 * A key of 0 matches every class.
	 */
	public static boolean matchesClass(byte key) {
		if (BattleScreen2.player.playerClass != key
				&& key != 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Turning on records the player's position as the chase anchor only when the mode actually
	 * changes, so repeated calls keep the first anchor.
	 */
	public static void setAttacking(boolean mode) {
		if (mode) {
			if (targetMode != defaultMode) {
				targetMode = defaultMode;
				targetX = BattleScreen2.player.posX;
				targetY = BattleScreen2.player.posY;
				return;
			}
		} else if (targetMode > 0) {
			targetMode = 0;
		}

	}

	private boolean hasEffect(short effectId) {
		for (int i = 0; i < this.buffs.size(); ++i) {
			Tuning effect;
			if ((effect = (Tuning) this.buffs.get(i))
					.effectId == effectId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only objectId 1 or 8 freezes movement here; tryCastSkill blocks casting on 1 or 5 instead.
	 */
	private boolean hasBlockingEffect() {
		for (int i = 0; i < this.buffs.size(); ++i) {
			Actor3 effect;
			if ((effect = (Tuning) this.buffs.get(i))
					.objectId == 1
					|| effect.objectId == 8) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Paths next to spawn within 20 tiles, trying the left spot and then the right. spawnMode 1
	 * uses +24 Y and mode 3 uses -48 Y: spawn (240, 240) in mode 1 tries (216, 264) then (264,
	 * 264). If both fail it teleports to the left spot; other modes only stop movement.
	 */
	public final void setPendingMove() {
		this.destX = this.posX;
		this.destY = this.posY;
		int goalX;
		int goalY;
		if (this.spawnMode == 1) {
			goalX = this.spawnX - 24;
			goalY = this.spawnY + 24;
			this.path = App.pathfinder.findPath(goalX
					/ Collision.tileSize, goalY
					/ Collision.tileSize, this.posX / Collision.tileSize,
					this.posY / Collision.tileSize, 20, this);
			if (this.path == null || this.path.length > 20) {
				goalX = this.spawnX + 24;
				goalY = this.spawnY + 24;
				this.path = App.pathfinder
						.findPath(goalX / Collision.tileSize,
								goalY / Collision.tileSize, this.posX
										/ Collision.tileSize, this.posY
										/ Collision.tileSize, 20, this);
			}

			if (this.path == null || this.path.length > 20) {
				this.path = null;
				this.posX = this.spawnX - 24;
				this.posY = this.spawnY + 24;
				return;
			}
		} else if (this.spawnMode == 3) {
			goalX = this.spawnX - 24;
			goalY = this.spawnY - 48;
			this.path = App.pathfinder.findPath(goalX
					/ Collision.tileSize, goalY
					/ Collision.tileSize, this.posX / Collision.tileSize,
					this.posY / Collision.tileSize, 20, this);
			if (this.path == null || this.path.length > 20) {
				goalX = this.spawnX + 24;
				goalY = this.spawnY - 48;
				this.path = App.pathfinder
						.findPath(goalX / Collision.tileSize,
								goalY / Collision.tileSize, this.posX
										/ Collision.tileSize, this.posY
										/ Collision.tileSize, 20, this);
			}

			if (this.path == null || this.path.length > 20) {
				this.path = null;
				this.posX = this.spawnX - 24;
				this.posY = this.spawnY - 48;
			}
		}

	}

	/**
	 * Paths to spawn within 20 tiles or teleports there; following starts from entry 1 of the
	 * path.
	 */
	public final void setHomeTarget() {
		this.destX = this.posX;
		this.destY = this.posY;
		int homeX = this.spawnX;
		int homeY = this.spawnY;
		this.path = App.pathfinder.findPath(homeX
				/ Collision.tileSize, homeY
				/ Collision.tileSize, this.posX / Collision.tileSize,
				this.posY / Collision.tileSize, 20, this);
		BattleScreen2.player.pathIndex = 1;
		if (this.path == null || this.path.length > 20) {
			this.path = null;
			this.posX = this.spawnX;
			this.posY = this.spawnY;
		}

	}

	/**
	 * Centres the camera on its target smoothly or instantly, depending on the option, and clears
	 * cameraDirty.
	 */
	public final void markRemovable() {
		if (Options.smoothCamera) {
			App.camera.panTo(App.camera.targetX, App.camera.targetY);
		} else {
			App.camera.snapTo(App.camera.targetX, App.camera.targetY);
		}

		this.cameraDirty = 0;
	}

	/**
	 * Unlike setHomeTarget, there is no teleport fallback, so path may stay null when nothing is
	 * found within 30 tiles.
	 */
	public final void setPosition(int x, int y) {
		this.destX = this.posX;
		this.destY = this.posY;
		this.path = App.pathfinder.findPath(x
				/ Collision.tileSize, y
				/ Collision.tileSize, this.posX / Collision.tileSize,
				this.posY / Collision.tileSize, 30, this);
		BattleScreen2.player.pathIndex = 1;
	}

	/**
	 * Sends every category-7 item in inventory tagged 1; notifyReserves does the same for storage
	 * with tag 2.
	 */
	public static void notifySummons(byte channel) {
		for (int i = 0; i < inventory.size(); ++i) {
			Character item;
			if ((item = (Character) inventory
					.get(i)).category == 7) {
				Controller.getInstance().sendItemInfo((byte) 1,
						item.itemId, item.category, item.count);
			}
		}

	}

	public static void notifyReserves(byte channel) {
		for (int i = 0; i < storage.size(); ++i) {
			Character item;
			if ((item = (Character) storage.get(i))
					.category == 7) {
				Controller.getInstance().sendItemInfo((byte) 2,
						item.itemId, item.category, item.count);
			}
		}

	}

	/**
	 * Clears held-key stamps so keys held across a scene switch do not keep driving movement.
	 */
	public final void reset() {
		keyHoldTimes = new int[] { -1, -1, -1, -1 };
		super.reset();
	}

	/**
	 * Clamps an out-of-range frame to 0, and a disabled unit always shows frame 0.
	 */
	public final void resetMovement() {
		if (this.animIndex > this.frameSequence.length - 1) {
			this.animIndex = 0;
		}

		if (disabled) {
			this.animIndex = 0;
		}

		this.spriteFrame = this.frameSequence[this.animIndex];
	}

	public static void updateSpeedBonus() {
		defenseBonus = (short) (bonusB + bonusA);
	}

	/**
	 * Removes at most one step per call and moves frameStart forward by exactly 1000: with 2500
	 * elapsed one step goes now and another on the next call.
	 */
	public final void updateFrame() {
		int elapsed;
		if (this.frameStep > 0 && (elapsed = (int) (App.clock - this.frameStart)) > 1000) {
			--this.frameStep;
			this.frameStart += 1000L;
		}

	}

	/**
	 * Finishes any pending move step, then applies the command to this unit alone, with
	 * setRange(0, health) on its single target entry.
	 */
	public final void issueCommand(byte command, short value, short extra) {
		if (this.pendingMove != null) {
			this.pendingMove.advance();
		}

		EntityList targets = new EntityList();
		SpawnEntry self = new SpawnEntry(this.id, this.kind);
		self.setRange(0, this.health);
		targets.add(self);
		ObjectId action = new ObjectId((short) -1, value);
		action.setCommand(command, value, extra);
		this.performAction(action, targets);
	}

}
