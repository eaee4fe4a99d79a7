/*
 * Runs the locally controlled unit each frame: update handles stun, death, path stepping, position
 * reports to the server, automatic potions, attacks, skill casts and pickups, then ticks cooldowns
 * and the shown experience. Most fields are static, so inventory, weapon slots, cooldowns, quests
 * and auto-play settings are shared game-wide and get their defaults from cinitclone. handleInput
 * turns keys into velocity, skill use and menu commands. useSkill, useSlot, autoCast and the
 * automatic loop all end in trySkill, which gathers targets, builds a SkillCast and starts an
 * Effect as the current action. findTarget, retarget and canTarget choose and vet
 * GameScreen.target, while updateLane and advance drive the vehicle in the lane game.
 */
package game2;

import java.util.Enumeration;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Display;
import game2.com.silvershield.onepiece.Fonts;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.Table;

/**
 * Because the state is static, every instance reads the same values; the constructor rebuilds
 * weaponSlots, so the slots built last are the ones every instance uses.
 */
public final class Unit extends Enemy2 {
	/**
	 * Gates keyboard movement and sendMove; if it is cleared, the next update without a path sets
	 * it again and takes the current position as the last one reported.
	 */
	public static boolean started;
	/**
	 * While set, useSkill queues slot commands instead of casting, auto-play is turned off, the
	 * overlay is not drawn and updateFrame holds frame 0.
	 */
	public static boolean paused;
	/**
	 * 0 turns auto-attack off, 2 makes it fire one fixed slot, and other positive values rotate
	 * through the slots; setAutoMode switches between 0 and defaultTargetMode.
	 */
	public static byte targetMode;
	/**
	 * Row of weaponSlots used by skill keys, auto-attack and setSlot; the constructor builds only
	 * rows 0 and 1.
	 */
	public static byte weaponGroup;
	/**
	 * When 1, update also works through AutoSkills.entries every fifth tick, offset by one tick
	 * from the attack check.
	 */
	public static byte aiMode;
	public static byte defaultTargetMode;
	/**
	 * Only while this is nonzero does a dead unit count reviveTimer down and send revive requests.
	 */
	public static byte stance;
	public static byte spawnState;
	/**
	 * Counts auto-attack scans that found no monster in range; a successful scan resets it to 0.
	 */
	private int idleCount = 0;
	/**
	 * Radius for findTarget, retarget and pickups; the auto-attack monster scan reaches 1.5 times
	 * as far, 210 with the default 140.
	 */
	public static int sightRange;
	public static int rank;
	public static int maxSteps;
	public static Group inventory;
	public static Group storage;
	public static Group pendingOrders;
	/**
	 * Entity ids that canTarget allows when pkMode is 1; update replaces the array with a copy of
	 * pendingTargetIds.
	 */
	public static short[] targetIds;
	/**
	 * When non-null, the next update copies it into targetIds and clears it.
	 */
	public static short[] pendingTargetIds;
	public static byte[] slotStates;
	public static byte[] slotFlags;
	/**
	 * Indexed [weaponGroup][slot]; each slot holds a skill or an item, and five slots per row are
	 * built in the constructor.
	 */
	public static Slot[][] weaponSlots;
	/**
	 * Cooldown objects keyed by String; update subtracts elapsed real time from each one that is
	 * still counting.
	 */
	public static Table cooldowns;
	public static SkillSlot[] buffs;
	public static short[] nameCodes;
	public static Group outgoing;
	public static Group quests;
	/**
	 * Holds at most four Command entries while paused; adding a fifth drops the oldest.
	 */
	public static Group queue;
	public static byte phase;
	public static byte level;
	public static String title;
	public static boolean autoAim;
	public static boolean frozen;
	public static short kills;
	public static short lastId;
	public static Quest activeQuest;
	public static int spawnIndex;
	/**
	 * When inventory reaches this size on a 200-tick check, bagFull is set and item drops of type
	 * 3 stop being picked up.
	 */
	public static int inventoryLimit;
	public static int maxArmor;
	public static int lastX;
	public static int lastY;
	public static short speedBonus;
	public static short jumpBonus;
	public static short dashBonus;
	public static short guardBonus;
	public static short reachBonus;
	public static short rangeBonus;
	public static Group inbox;
	public static Group outbox;
	public static Group reserveQueue;
	/**
	 * Once cleared, the update check sets it again after readyTimer passes 60, which takes 61
	 * updates from 0.
	 */
	public static boolean ready;
	public static int readyTimer;
	/**
	 * While set, update moves straight to destX/destY, drops any path and clears the flag once
	 * within speed on both axes.
	 */
	public static boolean returning;
	public static int[][] lookupTable;
	public static String[] names;
	public static boolean autoPotion;
	public static boolean autoPickup;
	public static boolean canAct;
	/**
	 * Anchor point saved by setAutoMode(true); auto-attack walks back to it when the unit strays
	 * too far.
	 */
	public static int targetX;
	public static int targetY;
	/**
	 * While set, auto-attack only paths back toward the anchor and does not fire.
	 */
	public static boolean seekingTarget;
	/**
	 * Distance from the anchor in pixels beyond which auto-attack may walk back; the bands used
	 * are aggroRange, +100 and +200.
	 */
	public static int aggroRange;
	public static short skillCooldownBonus;
	public static short gearCooldownBonus;
	/**
	 * Per-mille cut applied to non-fixed cooldowns, rebuilt by updateCooldownReduction from the
	 * gear and skill parts.
	 */
	public static short cooldownReduction;
	/**
	 * Counts down while dead with a nonzero stance; at 0 a revive is sent and it goes back to 100,
	 * so one request goes out every 101 updates.
	 */
	public static short reviveTimer;
	/**
	 * Per-mille change to every mana cost through manaCost.
	 */
	public static short manaCostBonus;
	/**
	 * Current lane index from 0 to 3; prevLane holds the lane the unit is at or moving into, and a
	 * difference starts a move.
	 */
	public int lane = 2;
	public int prevLane = 2;
	private int laneWait = 0;
	private int laneCooldown = 0;
	public int laneTicks = 0;
	public int laneMode = 0;
	/**
	 * Set when an obstacle is just ahead in the current lane; the next updateLane moves to a
	 * neighbouring lane and clears it.
	 */
	public static boolean switchLane;
	/**
	 * Lane-game phase; this class reads and writes the values 0, 1, 2, 11, 12 and 22.
	 */
	public static int laneState;
	/**
	 * Potions cached by auto-potion; when one runs out, findPotion picks a replacement, which is
	 * used on a later update.
	 */
	public Item hpPotion;
	public Item mpPotion;
	/**
	 * Once set, type-3 drops are skipped and every 200th tick shows the bag-full message instead
	 * of picking anything up.
	 */
	public static boolean bagFull;
	/**
	 * False until updateAi has planned its first wander path, which forces that first pick
	 * regardless of the tick.
	 */
	public boolean wandering = false;
	private int pressOrder = 0;
	/**
	 * Press order of the four direction keys, -1 when the key is up; pressOrder is the next number
	 * to hand out.
	 */
	private int[] keyOrder = {-1, -1, -1, -1};
	/**
	 * List index where the next findTarget scan starts, so repeated scans rotate among equally
	 * good candidates.
	 */
	private int targetIndex = 0;
	private long lastAttackTime = 0L;
	/**
	 * Slot where the next auto-attack rotation begins; with fixedSlot it is forced to 2.
	 */
	public static int cycleIndex;
	/**
	 * Target of the last type-1 or type-4 cast; while it is still GameScreen.target, the leash
	 * check against the anchor is skipped.
	 */
	private Entity2 stickyTarget = null;
	/**
	 * Counts gated auto-attack passes spent seeking; after 201 passes seeking is abandoned.
	 */
	private int retryCount = 0;
	public static int lastDistance;
	/**
	 * Experience value shown on screen; it steps down toward exp by expStep each update.
	 */
	public static long displayedExp;
	public static long expStep;

	static {
		Static.regClass(55);
		// Every static default lives in cinitclone, so calling it again restores them.
		cinitclone();
	}

	/**
	 * Allocates fresh groups and arrays, so anything held in the old inventory, storage, quests or
	 * queues is dropped when it is called again.
	 */
	public static void cinitclone() {
		started = true;
		paused = false;
		targetMode = 0;
		weaponGroup = 0;
		aiMode = 0;
		defaultTargetMode = 1;
		stance = 0;
		spawnState = -1;
		sightRange = 140;
		maxSteps = 10;
		inventory = new Group();
		storage = new Group();
		pendingOrders = new Group();
		targetIds = new short[5];
		slotStates = new byte[4];
		slotFlags = new byte[4];
		cooldowns = new Table();
		buffs = new SkillSlot[5];
		outgoing = new Group();
		quests = new Group();
		queue = new Group();
		phase = 0;
		level = 10;
		title = "";
		autoAim = false;
		frozen = false;
		kills = 0;
		lastId = -1;
		activeQuest = null;
		spawnIndex = 0;
		inventoryLimit = 40;
		maxArmor = 10;
		lastX = -1;
		lastY = -1;
		speedBonus = 0;
		jumpBonus = 0;
		dashBonus = 0;
		guardBonus = 0;
		reachBonus = 0;
		rangeBonus = 0;
		inbox = new Group();
		outbox = new Group();
		reserveQueue = new Group();
		int[][] table = new int[2][];
		int[] firstRow = new int[7];
		firstRow[1] = 2;
		firstRow[2] = 3;
		firstRow[3] = 4;
		firstRow[4] = 10;
		firstRow[5] = 11;
		firstRow[6] = 14;
		table[0] = firstRow;
		table[1] = new int[7];
		lookupTable = table;
		names = new String[]{"", "", "", "", "", ""};
		autoPotion = true;
		autoPickup = true;
		canAct = false;
		seekingTarget = false;
		aggroRange = 200;
		skillCooldownBonus = 0;
		gearCooldownBonus = 0;
		cooldownReduction = 0;
		reviveTimer = 100;
		manaCostBonus = 0;
		int[] weights = new int[10];
		weights[2] = 1;
		weights[3] = 1;
		weights[4] = 2;
		weights[5] = 2;
		weights[6] = 2;
		weights[7] = 2;
		weights[8] = 1;
		weights[9] = 1;
		switchLane = false;
		laneState = 0;
		bagFull = false;
		cycleIndex = 0;
		lastDistance = 0;
	}

	/**
	 * Starts at the centre of the display with 100 hp and mp and an empty 2 by 5 slot grid.
	 */
	public Unit() {
		spriteHeight = 52;
		spriteWidth = 26;
		setHitbox(7, 7);
		x = Display.width / 2;
		y = Display.height / 2;
		hp = 100;
		mp = 100;
		maxHp = 100;
		maxMp = 100;
		score = 0;
		animFrame = 0;
		state = 0;
		// weaponSlots is static, so this replaces the grid for every instance.
		weaponSlots = new Slot[2][];
		for (int group = 0; group < weaponSlots.length; group++) {
			weaponSlots[group] = new Slot[5];
			for (int slot = 0; slot < weaponSlots[group].length; slot++) {
				weaponSlots[group][slot] = new Slot();
			}
		}
		frameSet = new short[]{4, 5, 6, 7};
		anchor = new int[2];
		hitFlash = 0;
	}

	/**
	 * Draws nothing in GameScreen mode 1; in state 4 it draws either the corpse or the ghost
	 * sprite, otherwise the normal sprite.
	 */
	public final void render(Canvas g) {
		if (GameScreen.mode == 1) {
			return;
		}
		if (state == 4) {
			if (!isGhost) {
				g.drawImage(Entity2.corpseImage, corpseX + 1, corpseY, 3);
				drawAt(g, corpseX, corpseY - corpseOffset);
			} else {
				if (AppState.mapType != 4) {
					drawAura(g, x);
				}
				// Each ghost frame is held for 5 ticks: with frameIndex 12 and two frames, 12 / 5
				// = 2 and 2 % 2 = 0 gives row 0; the height is 2 pixels short, plus bounce / 10.
				g.drawRegion(Resources.ghostSprite.image, 0,
						frameIndex / 5 % Resources.ghostSprite.frameCount * Resources.ghostSprite.frameHeight,
						Resources.ghostSprite.frameWidth, Resources.ghostSprite.frameHeight - 2 + bounce / 10, 0,
						x - 4, y - elevation, 36);
			}
		} else {
			draw(g);
		}
		// The overlay is left out while paused.
		if (!paused) {
			drawOverlay(g, (byte) 0, 0);
		}
		if (GameScreen.debug) {
			Fonts.small.drawString(g, new StringBuffer(String.valueOf(x)).append(" - ").append(y).toString(), x,
					y + 5, 2);
		}
	}

	/**
	 * The order matters: stun clears movement before animation, and death handling runs before
	 * path stepping. Movement is reported before targeting, and auto-play runs before the action
	 * is stepped; super.update comes last.
	 */
	public final void update() {
		if (transitState != 0) {
			updateTransit();
		}
		updateTimers();
		// A stun stops movement, turns walking state 1 back to 0, cancels any unfinished action
		// and drops the path; effect kind 1 also points moveDir at stunDir.
		if (isStunned()) {
			velX = 0;
			velY = 0;
			if (state == 1) {
				state = 0;
			}
			if (action != null) {
				if (action.done) {
					action = null;
				} else {
					action.cancel();
				}
			}
			if (path != null) {
				path = null;
			}
			if (hasEffect((short) 1)) {
				moveDir = stunDir;
			}
		}
		updateEffects();
		if (state != 2) {
			updateAnimation(true);
		}
		if (AppState.mapType == 3) {
			updateAi();
		}
		// On the first updates at 0 hp, it drops the pending attack, path and auto mode and marks
		// the action done; deathTicks then counts up, and onDeath runs once it reaches 40.
		if (hp <= 0) {
			hp = 0;
			mp = 0;
			if (state != 4) {
				if (pendingAttack != null) {
					pendingAttack = null;
				}
				if (action != null) {
					action.done = true;
				}
				if (path != null) {
					path = null;
				}
				setAutoMode(false);
				Camera.overlay.close();
				updateSoftkeys();
				deathTicks += 1L;
				if (deathTicks >= 40L) {
					onDeath((Entity2) null);
				}
			}
			// The revive countdown runs every update while dead, including after state becomes 4.
			if (stance != 0) {
				if (reviveTimer <= 0) {
					Client.getInstance().sendRevive((byte) 1);
					reviveTimer = 100;
				} else {
					reviveTimer--;
				}
			}
		}
		// The next step is taken only when the unit is within speed of destX/destY on both axes;
		// once pathIndex passes the end, the path and step values are cleared.
		if (path != null) {
			if (MathUtil.abs(x - destX) <= speed && MathUtil.abs(y - destY) <= speed) {
				if (pathIndex > path.length - 1) {
					pathIndex = 0;
					path = null;
					pathStepX = 0;
					pathStepY = 0;
				} else {
					// each path step packs the tile column in the high byte and the row in the low byte
					byte tileX = (byte) (path[pathIndex] >> 8);
					byte tileY = (byte) path[pathIndex];
					// Aims at the tile centre: with tileSize 16, tile (3, 5) gives destination
					// (56, 88).
					destX = tileX * AppState.tileSize + AppState.tileSize / 2;
					destY = tileY * AppState.tileSize + AppState.tileSize / 2;
					pathIndex++;
				}
			}
			followPath();
		} else if (!started) {
			started = true;
			lastSentX = x;
			lastSentY = y;
		}
		// The last reported position is refreshed after 50 pixels of travel or more than 15 idle
		// ticks even when sendMove is skipped, so a stunned or in-transit unit does not report its
		// pent-up movement later.
		if (Entity2.distance(lastSentX, lastSentY, x, y) >= 50 || idleTicks > 15) {
			lastSentX = x;
			lastSentY = y;
			idleTicks = 0;
			if (started && !isStunned() && AppState.mapType != 3 && transitState == 0) {
				Client.getInstance().sendMove((short) x, (short) y);
			}
		}
		// Copied element by element so later writes to the pending array do not reach targetIds.
		if (pendingTargetIds != null) {
			targetIds = new short[pendingTargetIds.length];
			for (int i = 0; i < pendingTargetIds.length; i++) {
				targetIds[i] = pendingTargetIds[i];
			}
			pendingTargetIds = null;
		}
		// Every 20th tick on map type 4, if this unit owns its vehicle, other stopped vehicle
		// owners whose vehicle overlaps it are moved away.
		if (AppState.mapType == 4 && vehicle != null && vehicle.ownerId == id && Game.tick % 20 == 0) {
			Entity2 self = this;
			vehicle.setOffset(0, 0);
			for (int i = 0; i < GameScreen.entities.size(); i++) {
				Entity2 other;
				if ((other = (Entity2) GameScreen.entities.get(i)) != self && other.vehicle != null
						&& other.vehicle.ownerId == other.id && other.velX == 0 && other.velY == 0) {
					other.vehicle.setOffset(0, 0);
					if (MathUtil.intersects(self.vehicle, other.vehicle)) {
						// Others that have moved 48 pixels or more on one axis since prevX/prevY
						// get a positive offset from randomRange(24, 48) on both axes; others go
						// back to prevX/prevY.
						if (MathUtil.abs(other.prevX - other.x) >= 48 || MathUtil.abs(other.prevY - other.y) >= 48) {
							int newX = 0;
							int newY = 0;
							// Up to four tries to find an unblocked tile; if all are blocked, the
							// last try is used anyway.
							for (int attempt = 0; attempt < 4; attempt++) {
								newX = other.x + MathUtil.randomRange(24, 48);
								newY = other.y + MathUtil.randomRange(24, 48);
								if (!AppState.isBlocked(Game.map.tileAt(newX, newY))) {
									break;
								}
							}
							other.destX = newX;
							other.destY = newY;
							other.prevX = other.x;
							other.prevY = other.y;
							continue;
						}
						other.destX = other.prevX;
						other.destY = other.prevY;
						other.prevX = other.x;
						other.prevY = other.y;
					}
				}
			}
		}
		// Runs every update, so a target that dies or strays beyond sightRange + 60 is dropped
		// before auto-play reads it.
		findTarget(false);
		updateSoftkeys();
		autoPlay: {
			// The whole auto-play block needs a live, unpaused unit in any state but 4; otherwise
			// auto mode is switched off.
			if (state != 4 && hp > 0 && !paused) {
				if (autoPotion) {
					// A potion is used only if one is already cached with a count left; otherwise
					// this update just looks one up.
					if (isBelowThreshold((byte) 1)) {
						if (hpPotion != null && hpPotion.count > 0) {
							hpPotion.use();
						} else {
							hpPotion = findPotion((byte) 1);
						}
					}
					if (isBelowThreshold((byte) 2)) {
						if (mpPotion != null && mpPotion.count > 0) {
							mpPotion.use();
						} else {
							mpPotion = findPotion((byte) 2);
						}
					}
				}
				// Auto-attack needs a positive targetMode, state other than 2 and
				// Camera.autoFight; fixedSlot is true only for mode 2.
				if (targetMode > 0 && state != 2 && Camera.autoFight) {
					boolean fixedSlot = targetMode == 2;
					autoAttack: {
						// At most one pass every 5 ticks, more than a second after the last attack
						// and with no action running.
						if (Game.tick % 5 == 0 && Game.now - lastAttackTime > 1000L && action == null) {
							// Seeking ends within two tiles of the anchor; while it lasts and the
							// unit is idle without a path, a path of at most 80 steps is planned
							// back to the anchor.
							if (seekingTarget) {
								if (Entity2.distance(x, y, targetX, targetY) <= AppState.tileSize << 1) {
									seekingTarget = false;
								}
								if (path == null && state == 0) {
									GameScreen.player.destX = GameScreen.player.x;
									GameScreen.player.destY = GameScreen.player.y;
									path = Game.map.findPath(targetX / AppState.tileSize, targetY / AppState.tileSize,
											x / AppState.tileSize, y / AppState.tileSize, 80, this);
									if (path != null && path.length > 80) {
										path = null;
									}
								}
							} else if (stickyTarget == null || GameScreen.target == null
									|| stickyTarget != GameScreen.target) {
								// The leash distance is stored in lastDistance; beyond aggroRange
								// + 200 the unit always seeks back to the anchor.
								if ((lastDistance = Entity2.distance(x, y, targetX, targetY)) <= aggroRange + 200) {
									// Between the bands the current target decides: beyond
									// aggroRange + 100 the unit stays only for a hostile target at
									// or below 10% hp. Beyond aggroRange it stays once a hostile
									// target is at or below 95% hp, for example 950 of 1000, and
									// seeks while the target is still untouched.
									if (lastDistance > aggroRange + 100 && (GameScreen.target == null
											|| GameScreen.target.hp > GameScreen.target.maxHp / 10
											|| GameScreen.target.hostility == 0)) {
										seekingTarget = true;
									} else if (lastDistance > aggroRange && (GameScreen.target == null
											|| GameScreen.target.hp > GameScreen.target.maxHp
													- GameScreen.target.maxHp / 20
											|| GameScreen.target.hostility == 0)) {
										seekingTarget = true;
									}
								} else {
									seekingTarget = true;
								}
							}
							// Not seeking, the pass resets retryCount and settles a target; a
							// type-0 target must pass canTarget, or auto-attack turns off.
							if (!seekingTarget) {
								retryCount = 0;
								Entity2 current;
								if ((current = GameScreen.target) != null && current.type == 0
										&& (stickyTarget == null || stickyTarget.type == 0)) {
									if (!canTarget(current)) {
										targetMode = 0;
										break autoAttack;
									}
								} else {
									// When the target is not a live, visible type-1 entity, the
									// nearest live, uncollected type-1 entity within 1.5 ×
									// sightRange becomes the target.
									if (current == null || current.isHidden() || current.type != 1 || current.isGhost
											|| current.hp <= 0) {
										int bestDistance = sightRange * 3 / 2;
										Entity2 nearest = null;
										for (int i = 0; i < GameScreen.entities.size(); i++) {
											Entity2 candidate;
											int distance;
											if ((candidate = (Entity2) GameScreen.entities.get(i)) != null
													&& candidate.state != 4 && !candidate.collected
													&& candidate.type != 10 && candidate.type == 1
													&& (distance = Entity2.distance(x, y, candidate.x,
															candidate.y)) < bestDistance) {
												bestDistance = distance;
												nearest = candidate;
											}
										}
										if (nearest != null) {
											GameScreen.target = nearest;
											idleCount = 0;
										} else {
											idleCount++;
										}
										if (GameScreen.target != null) {
											if (GameScreen.target.type != 1) {
												break autoAttack;
											}
											// Each newly settled type-1 target is sent as action
											// 24 and the camera is locked on it.
											GameScreen.sendAction((short) 24, 0, GameScreen.target.x,
													GameScreen.target.y, GameScreen.target.id, GameScreen.target.type,
													(byte) 0, null);
											Camera.targetLocked = true;
										}
									}
									Entity2 monster;
									if ((monster = GameScreen.target) == null || monster.type != 1) {
										break autoAttack;
									}
								}
								// Rotation starts at cycleIndex: with 5 slots and cycleIndex 3 it
								// tries 3, 4, 0, 1, 2; if slot 4 fires, cycleIndex becomes 5 and
								// the next pass starts at 5 % 5 = 0.
								int slotCount = weaponSlots[0].length;
								for (int i = 0; i < slotCount; i++) {
									int slotIndex = (i + cycleIndex) % slotCount;
									// In fixed mode only slot cycleIndex % slotCount is tried, and
									// cycleIndex is then set to 2, so later passes try slot 2
									// alone.
									if (fixedSlot) {
										slotIndex = cycleIndex % slotCount;
										cycleIndex = 2;
									}
									Slot slot;
									Ability ability;
									if ((slot = weaponSlots[weaponGroup][slotIndex]).skill != null
											&& Cooldown.get(slot.skill.cooldownId).isReady()
											&& (ability = Ability.get(slot.skill.id)) != null && ability.type != 2
											&& manaCost(ability.manaCost) <= mp) {
										GameScreen.target.attackWith(slotIndex);
										lastAttackTime = Game.now;
										if (!fixedSlot) {
											cycleIndex = slotIndex + 1;
										}
										break;
									}
									if (fixedSlot) {
										break;
									}
								}
							} else {
								// retryCount rises once per gated pass while seeking.
								retryCount++;
								if (retryCount > 200) {
									seekingTarget = false;
								}
							}
						}
					}
					// Each entry holds a skill id at [0] and an enable flag at [1]; only entries
					// whose flag is 1, whose cost is affordable and whose cooldown is ready reach
					// trySkill.
					if (aiMode == 1 && AutoSkills.entries != null && Game.tick % 5 == 1) {
						Ability ability;
						// stops at the first listed skill that could be cast
						for (int i = 0; i < AutoSkills.entries.length && (AutoSkills.entries[i][1] != 1
								|| (ability = Ability.get(AutoSkills.entries[i][0])) == null
								|| manaCost(ability.manaCost) > mp || !Cooldown.get(ability.cooldownId).isReady()
								|| !trySkill(ability)); i++) {}
					}
				}
				// Pickup is checked every update; the bag check runs only every 200th tick, and
				// when the bag is full it shows the message and skips pickup for that update.
				if (autoPickup) {
					Entity2 self = this;
					if (Game.tick % 200 == 0) {
						if (bagFull) {
							Camera.showMessage(Strings.bagFull, Fonts.standard);
							break autoPlay;
						}
						if (inventory.size() >= inventoryLimit) {
							bagFull = true;
						}
					}
					// Each drop that passes the filter and lies within sightRange is requested
					// from the server and marked collected, so it is not requested again.
					for (int i = 0; i < GameScreen.entities.size(); i++) {
						Entity2 drop;
						if ((drop = (Entity2) GameScreen.entities.get(i)) != null && !drop.collected) {
							boolean wanted = false;
							// Types 5 and 7 are always wanted; types 3 and 4 go through
							// Controls.pickupFilter; any other type is ignored.
							if (drop.type != 5 && drop.type != 7) {
								if (drop.type == 4 || drop.type == 3) {
									boolean allowed;
									// For type 4, grade 5 depends on filter[2] being 0. For other
									// grades, filter[1] 0 takes all, 1 takes only grade 6, 2 takes
									// only grade 4, and 3 takes none.
									if (drop.type == 4) {
										if (drop.grade == 5) {
											allowed = Controls.pickupFilter[2] == 0;
										} else if (Controls.pickupFilter[1] != 3) {
											if (Controls.pickupFilter[1] == 0) {
												allowed = true;
											} else if (drop.grade == 4 && Controls.pickupFilter[1] == 2) {
												allowed = true;
											} else if (drop.grade == 6 && Controls.pickupFilter[1] == 1) {
												allowed = true;
											} else {
												allowed = false;
											}
										} else {
											allowed = false;
										}
									} else if (drop.type == 3 && !bagFull && Controls.pickupFilter[0] != 3) {
										// For type 3, filter[0] 0 takes all and otherwise only
										// grades above it: with filter[0] = 1, grade 2 is picked
										// up and grade 1 is not.
										if (Controls.pickupFilter[0] == 0) {
											allowed = true;
										} else if (drop.grade > Controls.pickupFilter[0]) {
											allowed = true;
										} else {
											allowed = false;
										}
									} else {
										allowed = false;
									}
									if (allowed) {
										wanted = true;
									}
								}
							} else {
								wanted = true;
							}
							if (wanted && Entity2.distance(self.x, self.y, drop.x, drop.y) < sightRange) {
								Client.getInstance().sendPickup(drop.id, drop.type);
								drop.collected = true;
							}
						}
					}
				}
			} else {
				setAutoMode(false);
			}
		}
		// The returning check uses a strict less-than against speed, while path stepping uses
		// less-than-or-equal.
		if (returning) {
			moveToDestination();
			if (path != null) {
				path = null;
			}
			if (MathUtil.abs(x - destX) < speed && MathUtil.abs(y - destY) < speed) {
				returning = false;
			}
		} else if (path == null && action != null) {
			// An action advances only while no path is being followed; a finished action is
			// cleared here.
			if (action.done) {
				action = null;
			} else {
				action.step();
			}
		}
		// Each cooldown still above -150 loses the real time since its startTime: remaining 2000,
		// startTime 1000, now 1300 gives remaining 1700 and startTime 1300.
		Enumeration enumeration = cooldowns.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			Cooldown cooldown;
			if ((cooldown = (Cooldown) cooldowns.get(key)).remaining > -150) {
				cooldown.remaining = (int) (cooldown.remaining - (Game.now - cooldown.startTime));
				cooldown.startTime = Game.now;
			}
		}
		// readyTimer counts only while ready is false.
		if (!ready && ++readyTimer > 60) {
			ready = true;
			readyTimer = 0;
		}
		if (GameScreen.busyFlag && state != 2) {
			GameScreen.busyFlag = false;
		}
		// the shown experience counts towards the real value in steps
		if (displayedExp > exp) {
			Camera.flashTicks = 60;
			// The step is a tenth of the gap, at least 100: displaying 5000 with exp 3000 gives a
			// step of 200 and reaches 3000 ten updates later. A 500 gap gives 50, raised to 100.
			if (expStep == 0L) {
				if ((expStep = (displayedExp - exp) / 10L) < 100L) {
					expStep = 100L;
				}
			} else if ((displayedExp -= expStep) <= exp) {
				displayedExp = exp;
				expStep = 0L;
			}
		} else {
			displayedExp = exp;
			expStep = 0L;
		}
		super.update();
	}

	/**
	 * With a vehicle, it applies velocity, moves between lane rows, spawns wake and reacts to
	 * obstacles by lane mode; without one it only updates bounds and animation.
	 */
	public final void updateLane() {
		if (vehicle != null) {
			y += velY;
			x += velX;
			if (laneCooldown > 0) {
				laneCooldown--;
			}
			// A lane change moves 4 pixels per update with a 50-update lock on random changes;
			// laneWait ends the move.
			if (lane != prevLane) {
				laneWait = 6;
				if (lane > prevLane) {
					velY = 4;
				} else {
					velY = -4;
				}
				prevLane = lane;
				laneCooldown = 50;
			}
			// An obstacle-triggered switch first snaps to the row when no move is running, then
			// picks a neighbour.
			if (switchLane) {
				if (laneWait == 0) {
					y = LaneGame.baseY - 48 + prevLane * 24;
				}
				// Edge lanes 0 and 3 always turn inward; middle lanes go up by one when
				// MathUtil.random(2) returns 0, down otherwise.
				if (lane == 0) {
					lane = 1;
				} else if (lane == 3) {
					lane = 2;
				} else if (MathUtil.random(2) == 0) {
					lane++;
				} else {
					lane--;
				}
				switchLane = false;
			}
			if (vehicle != null) {
				vehicle.setPosition(x, y, 0, (byte) facing);
			}
			if (velY != 0) {
				vehicle.bob();
			}
			// When the countdown ends, y is set to baseY - 48 + prevLane × 24, so with baseY 200,
			// lane 0 sits at 152 and lane 3 at 224.
			if (laneWait > 0) {
				laneWait--;
				if (laneWait == 0) {
					velY = 0;
					y = LaneGame.baseY - 48 + prevLane * 24;
				}
			}
			if (Game.tick % 8 == 0) {
				vehicle.spawnWake(x, y, -1, (byte) facing, -3);
			}
			if (MathUtil.random(4) == 0) {
				vehicle.spawnWake(x, y, 0, (byte) (facing == 0 ? 2 : 0), -3);
			}
			if (Game.tick % 6 == 0) {
				vehicle.spawnWake(x, y, 2, (byte) facing, -3);
			}
			if (vehicle != null) {
				vehicle.update();
			}
			// Random drift happens only in laneMode 0, after the cooldown, with no move running,
			// and when MathUtil.random(120) returns 0.
			if (laneCooldown <= 0 && MathUtil.random(120) == 0 && prevLane == lane && laneMode == 0) {
				if (lane == 0) {
					lane = 1;
				} else if (lane == 3) {
					lane = 2;
				} else if (MathUtil.random(2) == 0) {
					lane++;
				} else {
					lane--;
				}
			}
			if (laneMode == 0 || laneMode == 2) {
				// An obstacle in this lane whose right edge lies 80 to 120 pixels past scrollX
				// requests a switch and returns early, skipping updateBounds and animate this
				// update.
				for (int i = 0; i < LaneGame.obstacles.size(); i++) {
					Obstacle obstacle;
					if ((obstacle = (Obstacle) LaneGame.obstacles.get(i)).lane == lane
							&& obstacle.x + obstacle.width > LaneGame.scrollX + 80
							&& obstacle.x + obstacle.width < LaneGame.scrollX + 120) {
						switchLane = true;
						return;
					}
				}
				// In phase 2, after 100 ticks or once no obstacles remain, scrolling stops and the
				// player drives right in phase 12; LaneGame.finish runs past width - 50.
				if (laneState == 2) {
					laneTicks++;
					if (LaneGame.obstacles.size() == 0 || laneTicks > 100) {
						laneState = 12;
						LaneGame.speed = 0;
						GameScreen.player.velX = 5;
					}
				}
				if (laneState == 12 && x > Display.width - 50) {
					LaneGame.finish();
				}
			} else if (laneMode == 1) {
				// In laneMode 1, an obstacle 50 to 65 pixels ahead stops scrolling. The player
				// then backs off at -3 and drifts one pixel per update toward the middle lanes.
				if (laneState == 0) {
					for (int i = 0; i < LaneGame.obstacles.size(); i++) {
						Obstacle obstacle;
						if ((obstacle = (Obstacle) LaneGame.obstacles.get(i)).lane == lane
								&& obstacle.x + obstacle.width > LaneGame.scrollX + 50
								&& obstacle.x + obstacle.width < LaneGame.scrollX + 65) {
							laneState = 1;
							LaneGame.speed = 0;
							GameScreen.player.velX = -3;
							if (prevLane < 2) {
								GameScreen.player.velY = 1;
								return;
							}
							GameScreen.player.velY = -1;
							return;
						}
					}
				} else if (laneState == 1 && x < 0) {
					// Once the unit has backed off the left edge, result 1 is sent a single time,
					// because phase 11 no longer matches.
					Client.getInstance().sendLaneResult((byte) 1, (byte) 0);
					laneState = 11;
				}
			}
		}
		updateBounds();
		animate(animSpeed);
	}

	/**
	 * Always drives right at 3 pixels per update; unlike updateLane, it expects a vehicle and
	 * touches it without a null check for bob and wake.
	 */
	public final void advance() {
		velX = 3;
		// On every 10th tick, when MathUtil.random(4) returns 0, the vertical drift toggles
		// between 0 and 1.
		if (Game.tick % 10 == 0 && MathUtil.random(4) == 0) {
			if (velY == 0) {
				velY = 1;
			} else {
				velY = 0;
			}
		}
		y += velY;
		x += velX;
		if (vehicle != null) {
			vehicle.setPosition(x, y, 0, (byte) facing);
		}
		if (velY != 0) {
			vehicle.bob();
		}
		if (Game.tick % 8 == 0) {
			vehicle.spawnWake(x, y, -1, (byte) facing, -3);
		}
		if (MathUtil.random(4) == 0) {
			vehicle.spawnWake(x, y, 0, (byte) (facing == 0 ? 2 : 0), -3);
		}
		if (Game.tick % 6 == 0) {
			vehicle.spawnWake(x, y, 2, (byte) facing, -3);
		}
		if (vehicle != null) {
			vehicle.update();
		}
		updateBounds();
		animate(animSpeed);
		// Result 2 is sent once, because the phase moves on to 22.
		if (laneState == 12 && x > Display.width - 50) {
			Client.getInstance().sendLaneResult((byte) 2, (byte) 0);
			laneState = 22;
		}
	}

	/**
	 * Percentages use integer division: hp 29 of 120 gives 2900 / 120 = 24, which counts as low
	 * with a threshold of 25; any which other than 1 or 2 returns false.
	 */
	private boolean isBelowThreshold(byte which) {
		if (which == 1) {
			if (hp * 100 / maxHp <= Tuning.hpThreshold) {
				return true;
			}
		} else if (which == 2 && mp * 100 / maxMp <= Tuning.mpThreshold) {
			return true;
		}
		return false;
	}

	private static Item findPotion(byte kind) {
		Item best = null;
		for (int i = 0; i < inventory.size(); i++) {
			Item item;
			// Only category-4 items of the wanted kind with a count left qualify. potionOrder 0
			// keeps the lowest value and 1 the highest; ties and any other order keep the earliest
			// match.
			if ((item = (Item) inventory.get(i)).category == 4 && kind == item.kind && item.count > 0
					&& (best == null || Tuning.potionOrder == 0 && item.value < best.value
							|| Tuning.potionOrder == 1 && item.value > best.value)) {
				best = item;
			}
		}
		return best;
	}

	/**
	 * Drives the unit on map type 3: it pins the skip/exit softkeys, sends a heartbeat every 125
	 * ticks and now and then wanders to another spawn point.
	 */
	public final void updateAi() {
		if (Game.playScreen.leftCommand != Game.playScreen.skipCommand
				|| Game.playScreen.rightCommand != Game.playScreen.exitCommand) {
			Game.playScreen.leftCommand = Game.playScreen.skipCommand;
			Game.playScreen.rightCommand = Game.playScreen.exitCommand;
			statusLabel = null;
		}
		if (Game.tick % 125 == 0) {
			Client.getInstance().sendHeartbeat((byte) 0);
		}
		// A new wander target is chosen on every 75th tick, or whenever no wander has started,
		// each time with a one-in-three chance from MathUtil.random(3).
		if ((Game.tick % 75 == 0 || !wandering) && MathUtil.random(3) == 0 && state != 2) {
			GameScreen.player.destX = GameScreen.player.x;
			GameScreen.player.destY = GameScreen.player.y;
			if (GameScreen.player.path != null) {
				GameScreen.player.pathIndex = 1;
			}
			// Up to ten draws for a spawn index different from the current one; if all match, the
			// old index stays.
			for (int attempt = 0; attempt < 10; attempt++) {
				int pick;
				if ((pick = MathUtil.random(Entity2.spawnPoints.length)) != spawnIndex) {
					spawnIndex = pick;
					break;
				}
			}
			path = Game.map.findPath(Entity2.spawnPoints[spawnIndex][0], Entity2.spawnPoints[spawnIndex][1],
					GameScreen.player.x / AppState.tileSize, GameScreen.player.y / AppState.tileSize, 200, this);
			targetMode = 0;
			wandering = true;
		}
		// With no path, either arrived or unreachable, auto mode is switched on so the attack loop
		// takes over.
		if (path == null) {
			setAutoMode(true);
		}
	}

	/**
	 * Ignored on map type 3 and during transit; movement and quick keys also need an unpaused
	 * unit, while skill, chat, menu and map keys work when paused.
	 */
	public final void handleInput() {
		if (AppState.mapType != 3 && transitState == 0) {
			if (!paused) {
				boolean moved = false;
				// Movement is read only when state is not 2, 3 or 4, with no path, started set and
				// hp above 0; velocity is cleared first so a released key stops the unit.
				if (state != 4 && state != 2 && state != 3 && started && path == null && hp > 0) {
					velX = 0;
					velY = 0;
					// remember the order in which the direction keys went down; the latest one wins
					for (int key = 0; key < 4; key++) {
						if (Game.isKeyDown(key)) {
							if (keyOrder[key] == -1) {
								keyOrder[key] = pressOrder;
								pressOrder++;
							}
						} else {
							keyOrder[key] = -1;
						}
					}
					// The highest press number wins: holding key 0 (order 0) and then pressing key
					// 2 (order 1) moves by key 2, and releasing key 2 goes back to key 0.
					int latestOrder = -1;
					int latestKey = -1;
					for (int key = 0; key < keyOrder.length; key++) {
						if (keyOrder[key] > latestOrder) {
							latestOrder = keyOrder[key];
							latestKey = key;
						}
					}
					// Keys 0 and 2 move along x and set moveDir; keys 1 and 3 move along y, using
					// verticalSpeed on map type 4.
					if (latestKey >= 0) {
						switch (latestKey) {
							case 0:
								state = 1;
								moveDir = 0;
								velX = -speed;
								velY = 0;
								break;
							case 1:
								state = 1;
								if (AppState.mapType == 4) {
									velY = -verticalSpeed;
								} else {
									velY = -speed;
								}
								velX = 0;
								break;
							case 2:
								state = 1;
								moveDir = 2;
								velX = speed;
								velY = 0;
								break;
							case 3:
								state = 1;
								if (AppState.mapType == 4) {
									velY = verticalSpeed;
								} else {
									velY = speed;
								}
								velX = 0;
								break;
							default:
								break;
						}
					} else {
						pressOrder = 0;
					}
					// Any movement ends auto mode and clears the current action; standing still
					// adds to idleTicks for the position report.
					if (velX == 0 && velY == 0) {
						idleTicks++;
					} else {
						moved = true;
						idleTicks = 0;
						setAutoMode(false);
					}
				}
				if (moved) {
					action = null;
				}
				if (Game.isKeyPressed(6) && GameScreen.target != null) {
					Game.consumeKey(6);
					if (!Game.map.isLocked()) {
						GameScreen.hudPanel.open(2);
					}
				}
				if (Game.isKeyPressed(8)) {
					Game.consumeKey(8);
					Game.playScreen.quickCommand.execute();
				}
			}
			// Keys 1, 3, 5, 7 and 9 fire slots 0 to 4, one slot per update in that order of
			// precedence.
			if (Game.isKeyPressed(1)) {
				useSkill(0);
			} else if (Game.isKeyPressed(3)) {
				useSkill(1);
			} else if (Game.isKeyPressed(5)) {
				useSkill(2);
			} else if (Game.isKeyPressed(7)) {
				useSkill(3);
			} else if (Game.isKeyPressed(9)) {
				useSkill(4);
			}
			if (Game.isKeyPressed(10)) {
				Game.consumeKey(10);
				Game.playScreen.chatCommand.execute();
			}
			// Raw keys 40 and 41, or touch keys 12 and 13, run the menu and map commands; both
			// keys of a pair are released so the command runs once.
			if (Game.keys[40] || Game.touchMode && Game.keys[12]) {
				Game.releaseKey(40);
				Game.releaseKey(12);
				Game.playScreen.menuCommand.execute();
			}
			if (Game.keys[41] || Game.touchMode && Game.keys[13]) {
				Game.releaseKey(41);
				Game.releaseKey(13);
				Game.playScreen.mapCommand.execute();
			}
			if (Game.isKeyPressed(4)) {
				Game.consumeKey(4);
				if (Game.touchMode) {
					Camera.openMenu();
				} else {
					openMenu((byte) 4);
				}
			}
			// The first menu key found opens its tab and ends input handling for this update.
			if (Game.isMenuEnabled()) {
				if (Game.isKeyPressed(11)) {
					Game.consumeKey(11);
					openMenu((byte) 11);
					return;
				}
				if (Game.isKeyPressed(12)) {
					Game.consumeKey(12);
					openMenu((byte) 12);
					return;
				}
				if (Game.isKeyPressed(13)) {
					Game.consumeKey(13);
					openMenu((byte) 13);
					return;
				}
				if (Game.isKeyPressed(14)) {
					Game.consumeKey(14);
					openMenu((byte) 14);
					return;
				}
				if (Game.isKeyPressed(16)) {
					Game.consumeKey(16);
					openMenu((byte) 16);
					return;
				}
				if (Game.isKeyPressed(15)) {
					Game.consumeKey(15);
					Game.playScreen.friendsCommand.execute();
				}
			}
		}
	}

	/**
	 * Sends a pause, clears key state and chooses the menu tab. Key 11 opens tab 0, 16 tab 1, 13
	 * tab 2, 14 tab 3 and 12 tab 4; key 4 opens tab 5 only when the menu has six pages.
	 */
	private void openMenu(byte key) {
		Client.getInstance().sendPause();
		Game.audio.play((byte) 0);
		Game.menuScreen.setParent(Game.playScreen);
		reset();
		Game.clearKeys();
		if (Game.currentScreen == Game.menuScreen) {
			if (key == 11) {
				Game.menuScreen.tab = 0;
			} else if (key == 12) {
				Game.menuScreen.tab = 4;
			} else if (key == 13) {
				Game.menuScreen.tab = 2;
			} else if (key == 14) {
				Game.menuScreen.tab = 3;
			} else if (key == 16) {
				Game.menuScreen.tab = 1;
			} else if (key == 4 && Game.menuScreen.pages.size() == 6) {
				Game.menuScreen.tab = 5;
			}
			Game.menuScreen.open();
			Game.menuScreen.list.reset();
		}
	}

	/**
	 * First drops a stale target; then, if none is left and the state allows it, scans for a new
	 * one.
	 */
	public final void findTarget(boolean skipItems) {
		// A type-1 target is dropped when in state 4 or a ghost; any target is dropped beyond
		// sightRange + 60 pixels, 200 with the defaults.
		if (GameScreen.target != null && (GameScreen.target.type == 1
				&& (GameScreen.target.state == 4 || GameScreen.target.isGhost)
				|| Entity2.distance(GameScreen.target.x, GameScreen.target.y, x, y) > sightRange + 60)) {
			GameScreen.target = null;
			Game.playScreen.centerCommand = null;
			if (Camera.targetLocked) {
				Camera.targetLocked = false;
			}
		}
		if (state != 2 && state != 4) {
			if (GameScreen.target == null) {
				int count = GameScreen.entities.size();
				// With an empty list this is kept at 0. The loop then does not run, so no modulo by
				// zero occurs.
				if (targetIndex > count - 1) {
					targetIndex = count > 0 ? count - 1 : 0;
				}
				// The scan starts at targetIndex and wraps around the list, so among equal
				// candidates the first found after the last winner is chosen.
				int bestDistance = 1000;
				int bestPriority = -1;
				Entity2 best = null;
				int start = targetIndex;
				for (int i = 0; i < count; i++) {
					Entity2 candidate;
					int distance;
					if ((distance = Entity2.distance(
							(candidate = (Entity2) GameScreen.entities.get((i + start) % count)).x, candidate.y,
							x, y)) <= sightRange) {
						byte candidateType = candidate.type;
						int priority = -1;
						// Priority by type: 2 ranks above 3 and 4, which rank above 1, then 0;
						// other types get -1. A type-2 entity at 130 pixels beats a type-1 at 50.
						switch (candidateType) {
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
						// A candidate wins on higher priority, or on equal priority and shorter
						// distance; type 2 is skipped when skipItems is set.
						if (priority >= bestPriority && !isInvalidTarget(candidate) && (candidate.type != 2 || !skipItems)
								&& (distance < bestDistance || priority > bestPriority)) {
							best = candidate;
							bestDistance = distance;
							// This stores the winner's list index, where the next scan starts.
							targetIndex = (i + start) % count;
							bestPriority = priority;
						}
					}
				}
				if (best != null) {
					GameScreen.target = best;
					if (!Game.touchMode) {
						Game.playScreen.centerCommand = GameScreen.target.targetLabel();
					}
				}
			}
		}
	}

	/**
	 * An entity is valid only if it is not the player, is alive and not a ghost (type 0 is exempt
	 * from this), is not untargetable, is not the current target and is not type 10.
	 */
	private static boolean isInvalidTarget(Entity2 entity) {
		if (entity != GameScreen.player && (entity.state != 4 && !entity.isGhost || entity.type == 0)
				&& !entity.untargetable && (GameScreen.target == null || entity != GameScreen.target)
				&& entity.type != 10) {
			return false;
		}
		return true;
	}

	/**
	 * Cycles to the next valid target after the current one in list order, wrapping to the start;
	 * since the current target is excluded, a new entity is chosen when one exists.
	 */
	public final void retarget() {
		setAutoMode(false);
		if (state == 2) {
			return;
		}
		// Example: six entities with the target at index 2. With pkMode 0 it tries type 0 at 2 to
		// 5, then other types at 2 to 5, then indexes 0 and 1.
		int startIndex = -1;
		if (GameScreen.target != null) {
			for (int i = 0; i < GameScreen.entities.size(); i++) {
				if ((Entity2) GameScreen.entities.get(i) == GameScreen.target) {
					startIndex = i;
					break;
				}
			}
		}
		if (pkMode == 0) {
			if (startIndex >= 0) {
				for (int i = startIndex; i < GameScreen.entities.size(); i++) {
					Entity2 candidate;
					if ((candidate = (Entity2) GameScreen.entities.get(i)).type == 0 && !isInvalidTarget(candidate)
							&& Entity2.distance(candidate.x, candidate.y, x, y) < sightRange) {
						GameScreen.target = candidate;
						if (!Game.touchMode) {
							Game.playScreen.centerCommand = GameScreen.target.targetLabel();
						}
						return;
					}
				}
			} else {
				// With pkMode 0 and no target, both forward loops are skipped, and the final loop
				// scans the whole list for non-type-0 entities.
				startIndex = GameScreen.entities.size();
			}
		}
		if (startIndex >= 0) {
			for (int i = startIndex; i < GameScreen.entities.size(); i++) {
				Entity2 candidate;
				if (!isInvalidTarget(candidate = (Entity2) GameScreen.entities.get(i))
						&& (pkMode != 0 || candidate.type != 0)
						&& Entity2.distance(candidate.x, candidate.y, x, y) < sightRange) {
					GameScreen.target = candidate;
					if (!Game.touchMode) {
						Game.playScreen.centerCommand = GameScreen.target.targetLabel();
					}
					return;
				}
			}
		} else {
			startIndex = GameScreen.entities.size();
		}
		// Wrap-around part: indexes before the current target, with the same filters as the
		// forward loop.
		for (int i = 0; i < startIndex; i++) {
			Entity2 candidate;
			if (!isInvalidTarget(candidate = (Entity2) GameScreen.entities.get(i))
					&& (pkMode != 0 || candidate.type != 0)
					&& Entity2.distance(candidate.x, candidate.y, x, y) < sightRange) {
				GameScreen.target = candidate;
				if (!Game.touchMode) {
					Game.playScreen.centerCommand = GameScreen.target.targetLabel();
				}
				return;
			}
		}
	}

	/**
	 * Clears key state first so one press fires once.
	 */
	public final void useSkill(int slotIndex) {
		Game.clearKeys();
		// While paused, the slot goes to the bounded queue and to the server instead of being
		// cast.
		if (paused) {
			Command command = new Command();
			command.slot = slotIndex;
			queue.add(command);
			if (queue.size() > 4) {
				queue.remove(0);
			}
			Client.getInstance().sendQueuedSkill((byte) slotIndex);
			return;
		}
		if (state != 2 && state != 4 && hp > 0) {
			Slot slot;
			// An item in the slot is used and the skill path is skipped.
			if ((slot = weaponSlots[weaponGroup][slotIndex]).item != null) {
				slot.item.use();
				return;
			}
			if (slot.skill != null && slot.skill.enabled && !Game.map.isLocked()) {
				Ability ability = Ability.get(weaponSlots[weaponGroup][slotIndex].skill.id);
				boolean castDirectly;
				// Only type-2 abilities can cast without attacking: target types 1 and 2 always,
				// and type 3 when the current target passes canTarget. Everything else becomes
				// attackWith on the target.
				if (ability.type == 2) {
					if (ability.targetType == 1 || ability.targetType == 2) {
						castDirectly = true;
					} else if (ability.targetType == 3) {
						castDirectly = canTarget(GameScreen.target);
					} else {
						castDirectly = false;
					}
				} else {
					castDirectly = false;
				}
				if (castDirectly) {
					useSlot(slotIndex);
					return;
				}
			}
			if (GameScreen.target != null) {
				GameScreen.target.attackWith(slotIndex);
			}
		}
	}

	/**
	 * Casts the first slot, in the tried order, whose skill has a ready cooldown and affordable
	 * mana, using the slot count of row 0.
	 */
	public final void autoCast() {
		if (state != 4 && hp > 0) {
			for (int i = 0; i < weaponSlots[0].length; i++) {
				// slot 2 is tried first, then slots 0 and 1, then the rest
				int slotIndex = i;
				if (i == 0) {
					slotIndex = 2;
				} else if (i <= 2) {
					slotIndex = i - 1;
				}
				Slot slot;
				Ability ability;
				if ((slot = weaponSlots[weaponGroup][slotIndex]).skill != null
						&& Cooldown.get((ability = Ability.get(slot.skill.id)).cooldownId).isReady()
						&& mp >= manaCost(ability.manaCost)) {
					useSlot(slotIndex);
					return;
				}
			}
		}
	}

	/**
	 * Returns true only when an Effect was started; each false return leaves no action set.
	 */
	private boolean trySkill(Ability ability) {
		if (ability == null) {
			return false;
		}
		// Auto mode is switched on before any check, so a failed try still arms auto-attack and
		// may set a new anchor.
		setAutoMode(true);
		if (!Cooldown.get(ability.cooldownId).isReady()) {
			return false;
		}
		// Type-1 abilities are refused on map type 4, and type-4 abilities on every other map
		// type.
		if (AppState.mapType == 4 && ability.type == 1 || AppState.mapType != 4 && ability.type == 4) {
			Camera.showMessage(Strings.skillRestricted, Fonts.standard);
			return false;
		}
		if (mp < manaCost(ability.manaCost)) {
			Camera.showMessage(Strings.notEnoughMana, Fonts.standard);
			return false;
		}
		// Status effect kinds 1 and 5 block casting.
		boolean blocked = false;
		for (int i = 0; i < statusEffects.size(); i++) {
			SkillEffect effect;
			if ((effect = (StatusEffect) statusEffects.get(i)).kind == 1 || effect.kind == 5) {
				blocked = true;
				break;
			}
		}
		if (blocked) {
			return false;
		}
		new Group();
		Group targets = new Group();
		// Non-type-2 abilities need a target and add others of the same type within 120 pixels of
		// it that pass canTarget, in list order, up to maxTargets entries in total.
		if (ability.type != 2) {
			if (GameScreen.target == null) {
				return false;
			}
			targets.add(new TargetEntry(GameScreen.target.id, GameScreen.target.type));
			byte targetType = GameScreen.target.type;
			for (int i = 0; i < GameScreen.entities.size() && targets.size() < ability.maxTargets; i++) {
				Entity2 other;
				if ((other = (Entity2) GameScreen.entities.get(i)).type == targetType && other != GameScreen.target
						&& canTarget(other)
						&& Entity2.distance(GameScreen.target.x, GameScreen.target.y, other.x, other.y) <= 120) {
					targets.add(new TargetEntry(other.id, targetType));
				}
			}
		} else {
			// Type-2 abilities target self for target types 1 and 2, and add the current target
			// for type 3, or for type 2 when it is type 0.
			if (ability.targetType == 1 || ability.targetType == 2 || ability.targetType == 2) {
				targets.add(new TargetEntry(id, type));
			}
			if (GameScreen.target != null
					&& (ability.targetType == 2 && GameScreen.target.type == 0 || ability.targetType == 3)) {
				targets.add(new TargetEntry(GameScreen.target.id, GameScreen.target.type));
			}
		}
		if (AppState.mapType == 3) {
			for (int i = 0; i < targets.size(); i++) {
				TargetEntry entry;
				Entity2 entity;
				if ((entity = Entity2.find((int) (entry = (TargetEntry) targets.get(i)).id, entry.type)) != null) {
					// On map type 3 each hit is preset to a tenth of max hp: maxHp 500 and hp 120
					// give 50 damage and 70 left.
					entry.setResult(entity.maxHp / 10, entity.hp - entity.maxHp / 10);
				}
			}
		}
		SkillCast cast;
		if (ability == null) {
			cast = null;
		} else {
			SkillCast created = new SkillCast(ability.effectId, ability.id);
			// The cast copies power, timing, cooldown, mana and animation from the ability; type-2
			// casts also get effect (1, 46, 0).
			if (ability.type == 2) {
				created.setEffect((byte) 1, (short) 46, (short) 0);
			}
			created.power = ability.power;
			created.castTime = ability.castTime;
			created.cooldownId = ability.cooldownId;
			created.manaCost = ability.manaCost;
			created.animation = ability.animation;
			created.progress = 0;
			cast = created;
		}
		// The effect is stepped once at once; with status effect 8 it is marked done right after
		// that step.
		if (cast != null && targets.size() != 0) {
			if (ability.type == 1 || ability.type == 4) {
				stickyTarget = GameScreen.target;
			}
			action = new Effect(this, targets, cast);
			action.step();
			if (hasEffect((short) 8)) {
				action.done = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Per-mille change: base 40 with bonus 250 gives 40 + 10000 / 1000 = 50, and a negative bonus
	 * lowers the cost.
	 */
	private static int manaCost(int base) {
		return base + base * manaCostBonus / 1000;
	}

	/**
	 * Empty or item slots do nothing; only the skill is passed on to trySkill.
	 */
	public final void useSlot(int slotIndex) {
		Slot slot;
		if ((slot = weaponSlots[weaponGroup][slotIndex]).skill == null) {
			return;
		}
		trySkill(Ability.get(slot.skill.id));
	}

	/**
	 * Each softkey is assigned only when it differs, so the highlight for revive or respawn is
	 * applied once per change, not every update.
	 */
	private void updateSoftkeys() {
		if (GameScreen.mode == 0) {
			if (Game.currentScreen == Game.playScreen) {
				if (AppState.mapType == 3) {
					if (Game.playScreen.leftCommand != Game.playScreen.skipCommand
							|| Game.playScreen.rightCommand != Game.playScreen.exitCommand) {
						Game.playScreen.leftCommand = Game.playScreen.skipCommand;
						Game.playScreen.rightCommand = Game.playScreen.exitCommand;
						statusLabel = null;
					}
				} else if (state == 4) {
					// A dead unit gets revive on map type 1 and respawn elsewhere, on the left
					// softkey or, in touch mode, the centre one.
					if (AppState.mapType == 1) {
						if (!Game.touchMode) {
							if (Game.playScreen.leftCommand != Game.playScreen.reviveCommand) {
								Game.playScreen.leftCommand = Game.playScreen.reviveCommand;
							}
						} else if (Game.playScreen.centerCommand != Game.playScreen.reviveCommand) {
							Game.playScreen.centerCommand = Game.playScreen.reviveCommand;
							Game.playScreen.reviveCommand = Resources.highlight(Game.playScreen.reviveCommand, 0);
						}
					} else if (!Game.touchMode) {
						if (Game.playScreen.leftCommand != Game.playScreen.respawnCommand) {
							Game.playScreen.leftCommand = Game.playScreen.respawnCommand;
						}
					} else if (Game.playScreen.centerCommand != Game.playScreen.respawnCommand) {
						Game.playScreen.centerCommand = Game.playScreen.respawnCommand;
						Game.playScreen.respawnCommand = Resources.highlight(Game.playScreen.respawnCommand, 0);
					}
				} else if (!Game.touchMode) {
					if (Game.playScreen.leftCommand != Game.playScreen.menuCommand) {
						Game.playScreen.leftCommand = Game.playScreen.menuCommand;
					}
					if (Game.playScreen.rightCommand != Game.playScreen.mapCommand) {
						Game.playScreen.rightCommand = Game.playScreen.mapCommand;
					}
				} else if (Game.playScreen.centerCommand == Game.playScreen.respawnCommand
						|| Game.playScreen.centerCommand == Game.playScreen.reviveCommand) {
					Game.playScreen.centerCommand = null;
				}
			}
		} else if (GameScreen.mode == 1) {
			if (Game.playScreen.leftCommand != Game.playScreen.backCommand) {
				Game.playScreen.leftCommand = Game.playScreen.backCommand;
			}
			if (Game.playScreen.rightCommand != Game.playScreen.okCommand) {
				Game.playScreen.rightCommand = Game.playScreen.okCommand;
			}
			if (Game.playScreen.centerCommand != null) {
				Game.playScreen.centerCommand = null;
			}
		}
	}

	/**
	 * Rules run in order and the first match decides: entities that are null, hidden or in state 4
	 * fail, all fail on a locked map, type 1 passes and type 2 fails.
	 */
	public final boolean canTarget(Entity2 entity) {
		if (entity != null && !entity.isHidden() && entity.state != 4) {
			if (Game.map.isLocked()) {
				return false;
			}
			if (entity.type == 1) {
				return true;
			}
			if (entity.type == 2) {
				return false;
			}
			// With a team set, entities on this team whose masterId is this unit's id fail; teams
			// 0 and 1 may hit team 2, and team 2 may hit any team.
			if (team != -1) {
				if (entity.team == team && entity.masterId == id) {
					return false;
				}
				if ((team == 0 || team == 1) && entity.team == 2) {
					return true;
				}
				if (team == 2 && entity.team != -1) {
					return true;
				}
			}
			// Negative karma makes an entity off-limits before pk rules apply.
			if (entity.karma < 0) {
				return false;
			}
			// Outside team rules, the unit's own pkMode 0 or the entity's pkMode 0 or 1 allows the
			// hit.
			if (pkMode == 0) {
				return true;
			}
			if (entity.pkMode == 0) {
				return true;
			}
			if (entity.pkMode == 1) {
				return true;
			}
			// pkMode 2 or 3 allows any entity with pkMode 0 or above. pkMode 4 and up allows one
			// with a different non-negative pkMode unless guildRelation is 2 or 3, and pkMode 1
			// allows only ids listed in targetIds.
			if (pkMode != 3 && pkMode != 2 || entity.pkMode < 0) {
				if (pkMode >= 4 && entity.pkMode >= 0 && entity.pkMode != pkMode && entity.guildRelation != 2
						&& entity.guildRelation != 3) {
					return true;
				}
				if (pkMode == 1) {
					for (int i = 0; i < targetIds.length; i++) {
						if (entity.id == targetIds[i]) {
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
	 * Credits quest kills for dead type-1 targets, hands the targets to the player's first
	 * unclaimed pending effect of the same kind and sends the move event; cast must not be null.
	 */
	public final void sendRequest(SkillCast cast, Group targets) {
		if (GameScreen.netMode == 2) {
			Screen.setBusy(false);
		}
		if (targets != null) {
			TargetEntry entry;
			// The loop stops at the first entry that is not type 1, so only leading type-1 entries
			// count.
			for (int i = 0; i < targets.size() && (entry = (TargetEntry) targets.get(i)).type == 1; i++) {
				if (entry.hp <= 0) {
					try {
						Monster monster;
						if ((monster = (Monster) Entity2.find(entry.id, (byte) 1)) != null) {
							// credit the kill to the open quest with the best priority that still needs it
							Quest chosen = null;
							boolean found = false;
							for (int q = 0; q < quests.size() && !found; q++) {
								Quest quest;
								// Open quests (state 1) with an unfinished kill goal for this
								// templateId compete, and a later one replaces the choice when its
								// priority is equal or lower. With A at 3 and B at 2, B wins, and
								// priority 1 ends the search.
								if ((quest = (Quest) quests.get(q)).state == 1
										&& (chosen == null || chosen.priority >= quest.priority)) {
									for (int g = 0; g < quest.goals.size(); g++) {
										QuestGoal goal;
										if ((goal = (QuestGoal) quest.goals.get(g)).kind == 1
												&& goal.targetId == monster.templateId && goal.progress < goal.required) {
											chosen = quest;
											if (quest.priority == 1) {
												found = true;
											}
											break;
										}
									}
								}
							}
							// Only the first matching goal in the chosen quest gets its progress
							// raised by one.
							if (chosen != null) {
								for (int g = 0; g < chosen.goals.size(); g++) {
									QuestGoal goal;
									if ((goal = (QuestGoal) chosen.goals.get(g)).kind == 1
											&& goal.targetId == monster.templateId && goal.progress < goal.required) {
										goal.progress++;
										break;
									}
								}
							}
						}
					} catch (Exception e) {}
				}
			}
		}
		boolean unmatched = true;
		int i = 0;
		while (i < GameScreen.pendingEffects.size()) {
			SkillEffect effect;
			// A match must be in state 0, unconsumed, uncancelled, of the cast's kind, with no
			// target id yet and owned by the player.
			if ((effect = (SkillEffect) GameScreen.pendingEffects.get(i)).state != 0 || effect.consumed
					|| effect.cancelled || effect.kind != cast.kind || effect.targetId != -1 || effect.owner == null
					|| effect.owner != GameScreen.player) {
				i++;
				continue;
			}
			effect.setTargets(targets);
			effect.visible = false;
			effect.consumed = true;
			unmatched = false;
			break;
		}
		// unmatched tells MoveEvent whether any pending effect took the targets.
		MoveEvent.send(targets, this, unmatched);
	}

	/**
	 * A cast takes precedence over an item; when both are null the slot is unchanged, but the bar
	 * is still refreshed outside map type 4.
	 */
	public static void setSlot(int slotIndex, SkillCast cast, Item item) {
		if (cast != null) {
			weaponSlots[weaponGroup][slotIndex].setSkill(cast, cast.level);
		} else if (item != null) {
			weaponSlots[weaponGroup][slotIndex].setItem(item);
		}
		if (AppState.mapType != 4) {
			SkillBar.refresh();
		}
	}

	/**
	 * Non-fixed cooldowns grow by half under effect 8 and then lose cooldownReduction per mille:
	 * 4000 becomes 6000, and then 4800 with a reduction of 200.
	 */
	public static void startCooldown(int cooldownId, int duration, boolean fixed) {
		Cooldown cooldown = Cooldown.get(cooldownId);
		if (!fixed) {
			if (GameScreen.player.hasEffect((short) 8)) {
				duration += duration / 2;
			}
			duration -= duration * cooldownReduction / 1000;
		}
		// The one-second floor applies to fixed cooldowns too.
		if (duration < 1000) {
			duration = 1000;
		}
		cooldown.startTime = Game.now;
		cooldown.remaining = duration;
		cooldown.duration = duration;
	}

	public final void consumeMana(int base) {
		mp -= manaCost(base);
	}

	/**
	 * Side 0 matches every player.
	 */
	public static boolean matchesSide(byte side) {
		if (GameScreen.player.side != side && side != 0) {
			return false;
		}
		return true;
	}

	/**
	 * The anchor is saved only when targetMode actually changes, so repeated enabling keeps the
	 * first anchor.
	 */
	public static void setAutoMode(boolean enabled) {
		if (enabled) {
			if (targetMode != defaultTargetMode) {
				targetMode = defaultTargetMode;
				targetX = GameScreen.player.x;
				targetY = GameScreen.player.y;
			}
		} else if (targetMode > 0) {
			targetMode = 0;
		}
	}

	private boolean hasEffect(short kind) {
		for (int i = 0; i < statusEffects.size(); i++) {
			StatusEffect effect;
			if ((effect = (StatusEffect) statusEffects.get(i)).kind == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Effect kinds 1 and 8 count as stunned; trySkill blocks casting on kinds 1 and 5 instead.
	 */
	private boolean isStunned() {
		for (int i = 0; i < statusEffects.size(); i++) {
			SkillEffect effect;
			if ((effect = (StatusEffect) statusEffects.get(i)).kind == 1 || effect.kind == 8) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plans a walk of at most 20 steps to a spot beside the door, trying the left side and then
	 * the right. If neither works, the unit is placed on the left spot directly.
	 */
	public final void walkToDoor() {
		destX = x;
		destY = y;
		// Transit state 1 uses spots 24 pixels below the door; state 3 uses spots 48 pixels above
		// it.
		if (transitState == 1) {
			int leftX = doorX - 24;
			int belowY = doorY + 24;
			path = Game.map.findPath(leftX / AppState.tileSize, belowY / AppState.tileSize, x / AppState.tileSize,
					y / AppState.tileSize, 20, this);
			if (path == null || path.length > 20) {
				int rightX = doorX + 24;
				int rightY = doorY + 24;
				path = Game.map.findPath(rightX / AppState.tileSize, rightY / AppState.tileSize,
						x / AppState.tileSize, y / AppState.tileSize, 20, this);
			}
			if (path == null || path.length > 20) {
				path = null;
				x = doorX - 24;
				y = doorY + 24;
				return;
			}
		} else if (transitState == 3) {
			int leftX = doorX - 24;
			int aboveY = doorY - 48;
			path = Game.map.findPath(leftX / AppState.tileSize, aboveY / AppState.tileSize, x / AppState.tileSize,
					y / AppState.tileSize, 20, this);
			if (path == null || path.length > 20) {
				int rightX = doorX + 24;
				int rightY = doorY - 48;
				path = Game.map.findPath(rightX / AppState.tileSize, rightY / AppState.tileSize,
						x / AppState.tileSize, y / AppState.tileSize, 20, this);
			}
			if (path == null || path.length > 20) {
				path = null;
				x = doorX - 24;
				y = doorY - 48;
			}
		}
	}

	/**
	 * If no path of at most 20 steps reaches the door, the unit is placed on it.
	 */
	public final void walkHome() {
		destX = x;
		destY = y;
		int homeX = this.doorX;
		int homeY = this.doorY;
		path = Game.map.findPath(homeX / AppState.tileSize, homeY / AppState.tileSize, x / AppState.tileSize,
				y / AppState.tileSize, 20, this);
		// pathIndex 1 makes stepping start at path[1], skipping path[0].
		GameScreen.player.pathIndex = 1;
		if (path == null || path.length > 20) {
			path = null;
			x = this.doorX;
			y = this.doorY;
		}
	}

	public final void centerView() {
		if (Settings.smoothScroll) {
			Game.viewport.scrollTo(Game.viewport.focusX, Game.viewport.focusY);
		} else {
			Game.viewport.moveTo(Game.viewport.focusX, Game.viewport.focusY);
		}
		scrollState = 0;
	}

	/**
	 * Limited to 30 steps; a failed search leaves path null and the unit stays put.
	 */
	public final void walkTo(int targetPixelX, int targetPixelY) {
		destX = x;
		destY = y;
		path = Game.map.findPath(targetPixelX / AppState.tileSize, targetPixelY / AppState.tileSize,
				x / AppState.tileSize, y / AppState.tileSize, 30, this);
		GameScreen.player.pathIndex = 1;
	}

	/**
	 * Sends every category-7 item with source tag 1, or 2 for storage; the parameter is not read.
	 */
	public static void sendInventoryItems(byte unused) {
		for (int i = 0; i < inventory.size(); i++) {
			Item item;
			if ((item = (Item) inventory.get(i)).category == 7) {
				Client.getInstance().sendItem((byte) 1, item.itemId, item.category, item.count);
			}
		}
	}

	public static void sendStorageItems(byte unused) {
		for (int i = 0; i < storage.size(); i++) {
			Item item;
			if ((item = (Item) storage.get(i)).category == 7) {
				Client.getInstance().sendItem((byte) 2, item.itemId, item.category, item.count);
			}
		}
	}

	/**
	 * Clears the key order so keys held across a menu or reset do not keep their old press order.
	 */
	public final void reset() {
		keyOrder = new int[]{-1, -1, -1, -1};
		super.reset();
	}

	/**
	 * An out-of-range frameIndex wraps to 0, and pausing pins frame 0.
	 */
	public final void updateFrame() {
		if (frameIndex > frames.length - 1) {
			frameIndex = 0;
		}
		if (paused) {
			frameIndex = 0;
		}
		currentFrame = frames[frameIndex];
	}

	public static void updateCooldownReduction() {
		cooldownReduction = (short) (gearCooldownBonus + skillCooldownBonus);
	}

	/**
	 * At most one buff second is spent per call; a call running 3.5 seconds late spends one, and
	 * later calls catch up one at a time.
	 */
	public final void tickBuffs() {
		int elapsed;
		if (buffSeconds > 0 && (elapsed = (int) (Game.now - buffTick)) > 1000) {
			buffSeconds--;
			buffTick += 1000L;
		}
	}

	/**
	 * Cancels the current action and casts on the unit itself, with the target result preset to no
	 * damage and current hp.
	 */
	public final void castSpell(byte effectType, short skillId, short value) {
		if (action != null) {
			action.cancel();
		}
		Group targets = new Group();
		TargetEntry self;
		(self = new TargetEntry(id, type)).setResult(0, hp);
		targets.add(self);
		SkillCast cast;
		(cast = new SkillCast((short) -1, skillId)).setEffect(effectType, skillId, value);
		castSkill(cast, targets);
	}
}
