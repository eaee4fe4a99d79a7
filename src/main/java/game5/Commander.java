/*
 * Drives one controllable unit each tick: it reads direction and skill keys, follows tile paths,
 * runs the automatic battle logic (target picking, leashing to a rally point, skill rotation,
 * potion use, drop pickup), counts down skill cooldowns and draws the unit. Most state is static
 * and shared by all instances, such as stance, the rally point, the slot table, the item lists and
 * the timer table; the instance keeps only facing, counters, cached consumables and targeting
 * cursors. update() is the per-tick driver and calls the other methods in a fixed order: effects,
 * AI, death handling, path following, position reports, automatic actions, cooldowns, gameTime
 * easing and finally super.update(). updateMovement() and moveAcross() are a separate lane-based
 * movement mode that reads ScrollStage and advances the phase field. The static block registers
 * the class and then calls cinitclone(), which sets the statics to their starting values.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;
import game5.com.silvershield.onepiece.Table;
import game5.com.silvershield.onepiece.TextRenderer;

import java.util.Enumeration;

public final class Commander extends Enemy {
    /**
     * Reset to true, along with the position-report origin, on the first tick after a path ends;
     * handleInput only reads direction keys while it is true, and position reports to Camera are
     * sent only while it is true.
     */
    public static boolean isPaused;
    /**
     * When true, the unit is not driven locally: handleInput ignores movement keys, useSkillSlot
     * queues and sends the slot number instead of casting, render skips the marker, updateFrame
     * pins the frame to 0 and update skips every automatic action.
     */
    public static boolean networked;
    /**
     * 0 turns automatic battle off; any positive value turns it on in update, and 2 makes the
     * skill rotation stationary. setTargetLocked switches between 0 and defaultStance.
     */
    public static byte stance;
    public static byte skillPage;
    /**
     * Value 1 makes update try the enabled entries of Selection.slots every fifth tick, one tick
     * after the auto-attack pass.
     */
    public static byte autoMode;
    public static byte defaultStance;
    /**
     * Nonzero makes a dead unit call Camera.ping((byte)1) each time regenTimer runs out.
     */
    public static byte autoRevive;
    public static byte unsetMode;
    private int idleCount = 0;
    /**
     * Default 140. Used as the pickup radius and the nearest-target radius; the auto-battle search
     * widens it by half (140 * 3 / 2 = 210) and setWaypoints drops a target beyond sightRange + 60
     * (200).
     */
    public static int sightRange;
    public static int spareCounter;
    public static int baseLimit;
    /**
     * Item list searched by findBestItem for consumables, compared with threshold to set sieged,
     * and scanned by syncInventory.
     */
    public static Packet listA;
    /**
     * Item list scanned by syncStock; its type 7 entries are sent with code 2.
     */
    public static Packet listB;
    public static Packet spareList;
    /**
     * Read by canAttackTarget when priority is 1: a unit whose id appears here may be attacked.
     */
    public static short[] skillIds;
    /**
     * Handoff slot: update copies a non-null array into skillIds on its next tick and then clears
     * this field, so the replacement lands between two ticks rather than in the middle of a scan.
     */
    public static short[] pendingSkillIds;
    public static byte[] cooldownsA;
    public static byte[] cooldownsB;
    /**
     * Indexed [skillPage][slot]. The constructor builds 2 pages of 5 entries each; the auto-attack
     * loop and autoCastSkill take the slot count from page 0.
     */
    public static SceneManager[][] slotsByDir;
    /**
     * Maps String keys to CountdownBadge entries; update walks every entry each tick to count it
     * down.
     */
    public static Table timers;
    public static ItemTab[] inventoryByTab;
    public static short[] levels;
    public static Packet auxList;
    /**
     * List of Party objects that ping searches for kill goals when monsters die.
     */
    public static Packet party;
    /**
     * Holds the slot requests made while networked, at most 4, with the oldest dropped first.
     */
    public static Packet listC;
    public static byte markerByte;
    public static byte countByte;
    public static String nameText;
    public static boolean switchOne;
    public static boolean switchTwo;
    public static short selectedId;
    public static short pendingId;
    public static Party currentParty;
    public static int spawnIndex;
    /**
     * Default 40. When listA holds this many entries, the pickup check sets sieged.
     */
    public static int threshold;
    public static int defaultLimit;
    public static int selectedIndex;
    public static int hoverIndex;
    public static short statFirst;
    public static short statSecond;
    public static short statThird;
    public static short statFourth;
    public static short statFifth;
    public static short statSixth;
    public static Packet bufferFirst;
    public static Packet bufferSecond;
    public static Packet bufferThird;
    /**
     * Set once warnTimer passes 60; after that, update stops counting warnTimer.
     */
    public static boolean hasWarned;
    public static int warnTimer;
    /**
     * While true, update steers with moveTowardTarget and discards any path, until the unit is
     * closer than speed to its waypoint on both axes.
     */
    public static boolean visible;
    public static int[][] keyMap;
    public static String[] labels;
    /**
     * Gates both consumable checks, the hp one and the mana one.
     */
    public static boolean allowSummonA;
    public static boolean autoPickup;
    public static boolean extraOption;
    /**
     * Rally point. setTargetLocked(true) records it from the session position, and the auto-battle
     * leash measures distance from it.
     */
    public static int rallyX;
    public static int rallyY;
    /**
     * While true, the auto-battle pass walks back toward the rally point instead of attacking.
     */
    public static boolean rallying;
    /**
     * Default 200. The leash bands in update are attackRange, attackRange + 100 and attackRange +
     * 200.
     */
    public static int attackRange;
    public static short speedA;
    public static short speedB;
    /**
     * Cooldown reduction in parts per thousand, rebuilt by recalcSpeed from speedA + speedB and
     * applied in startCountdown.
     */
    public static short speedBonus;
    public static short regenTimer;
    /**
     * Added to mana costs in parts per thousand by trySkillOnTarget: a cost of 50 with a value of
     * 200 becomes 50 + 50 * 200 / 1000 = 60.
     */
    public static short costScalePercent;
    /**
     * Lane index 0 to 3 in the lane mode. lastFacing lags behind it, and a mismatch starts a
     * vertical slide to the new lane.
     */
    public int facing = 2;
    public int lastFacing = 2;
    /**
     * Ticks left in a lane slide; when it reaches 0, worldY snaps to the lane's row.
     */
    private int turnTimer = 0;
    /**
     * Set to 50 after each lane change and counted down each tick; idle lane drift waits until it
     * reaches 0.
     */
    private int turnCooldown = 0;
    public int waitCounter = 0;
    /**
     * 0 and 2 select lane dodging with the exit sequence; 1 selects the retreat sequence. Idle
     * drift runs only in mode 0.
     */
    public int aiMode = 0;
    /**
     * Set when a bullet nears the current lane; the next updateMovement snaps to the current row,
     * moves one lane over and clears the flag.
     */
    public static boolean flagAi;
    /**
     * Step of the lane-mode sequence: 0 then 1 then 11 in aiMode 1, and 2 then 12 then 22 for the
     * exit run.
     */
    public static int phase;
    /**
     * Cached hp consumable (subtype 1), used while its count is above 0 and replaced by
     * findBestItem once it is empty.
     */
    public Item summonA;
    public Item summonB;
    public static boolean sieged;
    /**
     * False makes updateAi plan a new route at once instead of waiting for a 75th tick.
     */
    public boolean targetAssigned = false;
    private int priorityCounter = 0;
    private int[] slotPriority = {-1, -1, -1, -1}; // press order of each direction key
    /**
     * List index where the next round-robin scan in setWaypoints starts.
     */
    private int targetIndex = 0;
    /**
     * Game.now of the last automatic cast; the auto-attack pass waits more than 1000 ms after it.
     */
    private long lastRetargetTime = 0L;
    /**
     * Slot where the round-robin auto-attack starts its next search.
     */
    public static int rotationIndex;
    /**
     * Set by trySkill for category 1 and 4 skills; the auto-battle pass compares it with
     * BattleScreen.target to decide whether to check the leash.
     */
    private Unit lastTarget = null;
    /**
     * Counts auto-attack passes spent rallying; after more than 200 of them, rallying is
     * abandoned.
     */
    private int retargetAttempts = 0;
    /**
     * Distance to the rally point, measured in the last leash check.
     */
    public static int lastDistance;
    /**
     * Eased down toward the inherited minGameTime by update, in steps held in timeDebt; a timeDebt
     * of 0 means no step is set yet.
     */
    public static long gameTime;
    public static long timeDebt;

    static {
        // Registration comes first, and cinitclone then sets every static field to its starting
        // value the first time the class loads.
        Static.regClass(55);
        cinitclone();
    }

    /**
     * Public, so it can also be called again to restore the starting values. It does not touch
     * slotsByDir, pendingSkillIds, the rally point, speed values, gameTime or the warning
     * counters.
     */
    public static void cinitclone() {
        isPaused = true;
        networked = false;
        stance = 0;
        skillPage = 0;
        autoMode = 0;
        defaultStance = 1;
        autoRevive = 0;
        unsetMode = -1;
        sightRange = 140;
        baseLimit = 10;
        listA = new Packet();
        listB = new Packet();
        spareList = new Packet();
        skillIds = new short[5];
        cooldownsA = new byte[4];
        cooldownsB = new byte[4];
        timers = new Table();
        inventoryByTab = new ItemTab[5];
        auxList = new Packet();
        party = new Packet();
        listC = new Packet();
        markerByte = 0;
        countByte = 10;
        nameText = "";
        switchOne = false;
        switchTwo = false;
        selectedId = 0;
        pendingId = -1;
        currentParty = null;
        spawnIndex = 0;
        threshold = 40;
        defaultLimit = 10;
        selectedIndex = -1;
        hoverIndex = -1;
        statFirst = 0;
        statSecond = 0;
        statThird = 0;
        statFourth = 0;
        statFifth = 0;
        statSixth = 0;
        bufferFirst = new Packet();
        bufferSecond = new Packet();
        bufferThird = new Packet();
        // Row 0 holds key codes and row 1 is a zero-filled row of the same length, 7 entries.
        keyMap = new int[][]{{0, 2, 3, 4, 10, 11, 14}, new int[7]};
        labels = new String[]{"", "", "", "", "", ""};
        allowSummonA = true;
        autoPickup = true;
        extraOption = false;
        rallying = false;
        attackRange = 200;
        speedA = 0;
        speedB = 0;
        speedBonus = 0;
        regenTimer = 100;
        costScalePercent = 0;
        int[] weights = {0, 0, 1, 1, 2, 2, 2, 2, 1, 1};
        flagAi = false;
        phase = 0;
        sieged = false;
        rotationIndex = 0;
        lastDistance = 0;
    }

    /**
     * Places the unit at the screen centre with full 100 hp and mana, and rebuilds the static slot
     * table, so constructing any Commander replaces the slots that every instance shares.
     */
    public Commander() {
        super();
        hitWidth = 52;
        hitHeight = 26;
        hitBoxOffset(7, 7);
        worldX = Config.screenWidth / 2;
        worldY = Config.screenHeight / 2;
        hp = 100;
        mana = 100;
        maxHp = 100;
        maxMana = 100;
        kills = 0;
        experience = 0;
        state = 0;
        // Two pages; the inner loop fills each page with five fresh SceneManager entries, so no
        // slot is null.
        slotsByDir = new SceneManager[2][];

        for (int i = 0; i < slotsByDir.length; i++) {
            slotsByDir[i] = new SceneManager[5];

            for (int j = 0; j < slotsByDir[i].length; j++) {
                slotsByDir[i][j] = new SceneManager();
            }
        }

        dirCodes = new short[] { 4, 5, 6, 7 };
        dirCounts = new int[2];
        moveDistance = 0;
    }


    /**
     * Draws nothing in BattleScreen mode 1. In state 4, a sleeping unit gets the HUD and a
     * walk-sprite frame, and any other state-4 unit gets shadows; every other state draws the
     * body.
     */
    public final void render(Graphics graphics) {
        if(BattleScreen.mode == 1) {
            return;
        }

        if(state == 4) {
            if(!sleeping) {
                graphics.drawSprite(Unit.SHADOW_SPRITE, drawX + 1, drawY, 3);
                drawShadow(graphics, drawX, drawY - drawOffset);
            } else {
                if(AppState.state != 4) {
                    drawHud(graphics, worldX);
                }

                // Source y picks a frame that advances every 5 frameIndex steps: frameIndex 12
                // with 4 frames of size 32 gives 12 / 5 = 2, 2 % 4 = 2, y = 64. The height grows
                // by animTick / 10.
                graphics.drawRegion(Assets.walkSprite.image, 0, frameIndex / 5 % Assets.walkSprite.frameCount * Assets.walkSprite.frameSize, Assets.walkSprite.frameWidth, Assets.walkSprite.frameSize - 2 + animTick / 10, 0, worldX - 4, worldY - bobOffset, 36);
            }
        } else {
            drawBody(graphics);
        }

        // Only a locally driven unit gets the marker.
        if(!networked) {
            drawMarker(graphics, (byte)0, 0);
        }

        if(BattleScreen.flagB) {
            // Draws the world coordinates as text below the unit, for example "120 - 80".
            TextRenderer.font.drawText(graphics, new StringBuffer(String.valueOf(worldX)).append(" - ").append(worldY).toString(), worldX, worldY + 5, 2);
        }

    }

    /**
     * The order of steps matters: blocking effects zero velocity before AI and path following run,
     * targets are chosen before the automatic actions use them, and super.update() runs last on
     * the final velocities.
     */
    public final void update() {
        if(spawnKind != 0) {
            // A unit with a nonzero spawnKind updates its finisher before anything else.
            updateFinisher();
        }

        updateTick();
        // Status codes 1 and 8 freeze the unit: velocity is zeroed, walking drops back to idle, a
        // pending move event is finished or advanced, and any path is discarded.
        if(hasBlockingEffect()) {
            velX = 0;
            velY = 0;
            if(state == 1) {
                state = 0;
            }

            if(moveEvent != null) {
                if(moveEvent.done) {
                    moveEvent = null;
                } else {
                    moveEvent.update();
                }
            }

            if(path != null) {
                path = null;
            }

            if(hasEffectId((short)1)) {
                // Effect 1 also forces the facing back to dirBase.
                dir = dirBase;
            }
        }

        tickTimers();

        if(state != 2) {
            // Skipped while state is 2.
            isPausedFlag(true);
        }

        if(AppState.state == 3) {
            // The roaming AI runs only in AppState state 3.
            updateAi();
        }

        // ===== Death Handling =====
        if(hp <= 0) {
            // Both values are clamped to 0, so any later hp > 0 check treats the unit as dead even
            // after overkill.
            hp = 0;
            mana = 0;
            // The cleanup below runs only while state is not yet 4: the skill, move event and path
            // are dropped, targeting is unlocked and the HUD panel is reset.
            if(state != 4) {
                if(activeSkill != null) {
                    activeSkill = null;
                }

                if(moveEvent != null) {
                    moveEvent.done = true;
                }

                if(path != null) {
                    path = null;
                }

                setTargetLocked(false);
                Hud.panel.reset();
                syncGameState();
                deadTicks += 1L;
                // After 40 such ticks the spawn is cleared with setSpawn(null).
                if(deadTicks >= 40L) {
                    setSpawn((Unit)null);
                }
            }

            if(autoRevive != 0) {
                // regenTimer counts down once per tick; on the tick it is at or below 0, the ping
                // fires and the counter restarts at 100, so pings come every 101 ticks.
                if(regenTimer <= 0) {
                    Camera.getInstance().ping((byte)1);
                    regenTimer = 100;
                } else {
                    regenTimer--;
                }
            }
        }

        // ===== Path following =====
        if(path != null) {
            // The next waypoint is loaded once the unit is within speed of the current one on both
            // axes.
            if(MathUtil.abs(worldX - waypointX) <= speed && MathUtil.abs(worldY - waypointY) <= speed) {
                // Once pathIndex passes the last entry, the path and step velocities are cleared.
                if(pathIndex > path.length - 1) {
                    pathIndex = 0;
                    path = null;
                    stepX = 0;
                    stepY = 0;
                } else {
                    // Each entry packs the tile x in the high byte and the tile y in the low byte,
                    // each read as a signed byte. 0x0A05 gives tile (10, 5), and with tileSize 24
                    // the waypoint is the tile centre (252, 132).
                    byte tileX = (byte)(path[pathIndex] >> 8);
                    byte tileY = (byte)path[pathIndex];
                    waypointX = tileX * AppState.tileSize + AppState.tileSize / 2;
                    waypointY = tileY * AppState.tileSize + AppState.tileSize / 2;
                    pathIndex++;
                }
            }

            // Runs on every tick that has a path, including the tick that loads a new waypoint.
            followPath();
        } else if(!isPaused) {
            // On the first tick without a path, the report origin moves to the current position,
            // so the 50-pixel check starts counting from here.
            isPaused = true;
            prevWorldX = worldX;
            prevWorldY = worldY;
        }

        // ===== Position report after enough movement or idle time =====
        if(Unit.distance(prevWorldX, prevWorldY, worldX, worldY) >= 50 || stillTicks > 15) {
            prevWorldX = worldX;
            prevWorldY = worldY;
            stillTicks = 0;
            // Only an idle, unblocked unit outside AppState state 3 with no spawn in progress
            // sends moveTo; the origin and idle count reset either way.
            if(isPaused && !hasBlockingEffect() && AppState.state != 3 && spawnKind == 0) {
                Camera.getInstance().moveTo((short)worldX, (short)worldY);
            }
        }

        if(pendingSkillIds != null) {
            // The array is copied element by element into a fresh one, then pendingSkillIds is
            // cleared so the copy happens once.
            skillIds = new short[pendingSkillIds.length];

            for(int i = 0; i < pendingSkillIds.length; i++) {
                skillIds[i] = pendingSkillIds[i];
            }

            pendingSkillIds = null;
        }

        // Spread out units standing on the same group while travelling the map
        if(AppState.state == 4 && actor != null && actor.ownerId == id && Game.tick % 20 == 0) {
            actor.setOffset(0, 0);

            for(int i = 0; i < BattleScreen.units.size(); i++) {
                Unit other;
                if((other = (Unit)BattleScreen.units.get(i)) != this && other.actor != null && other.actor.ownerId == other.id && other.velX == 0 && other.velY == 0) {
                    other.actor.setOffset(0, 0);
                    if(MathUtil.sameGroup(actor, other.actor)) {
                        // A unit 48 or more from its guard point on either axis is sent to a new
                        // waypoint offset 24 to 48 from where it stands; its current position
                        // becomes the guard point.
                        if(MathUtil.abs(other.guardX - other.worldX) >= 48 || MathUtil.abs(other.guardY - other.worldY) >= 48) {
                            int targetX = 0;
                            int targetY = 0;

                            for(int attempt = 0; attempt < 4; attempt++) {
                                targetX = other.worldX + MathUtil.randomBetween(24, 48);
                                targetY = other.worldY + MathUtil.randomBetween(24, 48);
                                if(!AppState.isWalkable(Game.pathfinder.tileAt(targetX, targetY))) {
                                    break;
                                }
                            }

                            other.waypointX = targetX;
                            other.waypointY = targetY;
                            other.guardX = other.worldX;
                            other.guardY = other.worldY;
                            continue;
                        }

                        // Otherwise the unit is sent back to its old guard point, and its current
                        // spot becomes the new guard point, so units alternate between two spots
                        // on later passes.
                        other.waypointX = other.guardX;
                        other.waypointY = other.guardY;
                        other.guardX = other.worldX;
                        other.guardY = other.worldY;
                    }
                }
            }
        }

        // Runs before the automatic actions so that the auto-attack below sees this tick's target.
        setWaypoints(false);
        syncGameState();
        // A break out of this label skips the pickup scan and the rest of the automatic actions
        // for the tick.
        autoActions: {
            // The automatic actions need a living, locally driven unit whose state is not 4;
            // otherwise the else branch unlocks targeting.
            if(state != 4 && hp > 0 && !networked) {
                // ===== Consumable Item Logic =====
                if(allowSummonA) {
                    // An empty cached item is replaced here but used only on a later tick; when
                    // findBestItem finds nothing, the cache is null and the search repeats every
                    // tick while the need lasts.
                    if(needsHeal((byte) 1)) {
                        if(summonA != null && summonA.count > 0) {
                            summonA.use();
                        } else {
                            summonA = findBestItem((byte) 1);
                        }
                    }

                    if(needsHeal((byte) 2)) {
                        if(summonB != null && summonB.count > 0) {
                            summonB.use();
                        } else {
                            summonB = findBestItem((byte) 2);
                        }
                    }
                }

                // Automatic battle needs a positive stance, a state other than 2 and the HUD
                // auto-battle switch.
                if(stance > 0 && state != 2 && Hud.autoBattle) {
                    int stationary = stance == 2 ? 1 : 0;

                    autoAttack: {
                        // Throttled to every fifth tick, more than 1000 ms after the last
                        // automatic cast, and only with no move event in progress.
                        if (Game.tick % 5 == 0 && Game.now - lastRetargetTime > 1000L && moveEvent == null) {
                            if(rallying) {
                                // Rallying ends within two tiles (tileSize << 1) of the rally
                                // point: 48 with 24-pixel tiles. The path below is still planned
                                // on that pass if the unit is idle.
                                if(Unit.distance(worldX, worldY, rallyX, rallyY) <= AppState.tileSize << 1) {
                                    rallying = false;
                                }

                                // A route is planned only while idle with no path; a result over
                                // 80 steps is dropped, and planning is tried again on a later
                                // pass.
                                if(path == null && state == 0) {
                                    BattleScreen.session.waypointX = BattleScreen.session.worldX;
                                    BattleScreen.session.waypointY = BattleScreen.session.worldY;
                                    path = Game.pathfinder.findPath(rallyX / AppState.tileSize, rallyY / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 80, this);
                                    if(path != null && path.length > 80) {
                                        path = null;
                                    }
                                }
                            } else if(lastTarget == null || BattleScreen.target == null || lastTarget != BattleScreen.target) {
                                // The leash is checked when the target changed. With attackRange
                                // 200 and maxHp 1000: beyond 400 the unit always rallies; from 301
                                // to 400 it rallies if the target has over 100 hp; from 201 to 300
                                // it rallies only if the target has over 950 hp. A null target or
                                // a target with threatLevel 0 also triggers a rally in both bands.
                                if((lastDistance = Unit.distance(worldX, worldY, rallyX, rallyY)) <= attackRange + 200) {
                                    if(lastDistance > attackRange + 100 && (BattleScreen.target == null || BattleScreen.target.hp > BattleScreen.target.maxHp / 10 || BattleScreen.target.threatLevel == 0)) {
                                        rallying = true;
                                    } else if(lastDistance > attackRange && (BattleScreen.target == null || BattleScreen.target.hp > BattleScreen.target.maxHp - BattleScreen.target.maxHp / 20 || BattleScreen.target.threatLevel == 0)) {
                                        rallying = true;
                                    }
                                } else {
                                    rallying = true;
                                }
                            }

                            if(!rallying) {
                                // Any pass that is not rallying resets the give-up counter.
                                retargetAttempts = 0;
                                Unit target;
                                if((target = BattleScreen.target) != null && target.kind == 0
                                        && (lastTarget == null || lastTarget.kind == 0)) {
                                    // A kind 0 target (while lastTarget is null or also kind 0)
                                    // that can no longer be attacked sets stance to 0, which turns
                                    // automatic battle off until it is locked again.
                                    if(!canAttackTarget(target)) {
                                        stance = 0;
                                        break autoAttack;
                                    }
                                } else {
                                    // A missing, dead, sleeping or non-kind-1 target triggers a
                                    // search for the nearest living, unremoved kind 1 unit within
                                    // 1.5 * sightRange; idleCount counts the searches that find
                                    // none.
                                    if(target == null || target.isDead() || target.kind != 1 || target.sleeping || target.hp <= 0) {
                                        int nearestDistance = sightRange * 3 / 2;
                                        Unit nearest = null;

                                        for(int i = 0; i < BattleScreen.units.size(); i++) {
                                            Unit unit;
                                            int distance;
                                            if((unit = (Unit)BattleScreen.units.get(i)) != null && unit.state != 4 && !unit.removed && unit.kind != 10 && unit.kind == 1 && (distance = Unit.distance(worldX, worldY, unit.worldX, unit.worldY)) < nearestDistance) {
                                                nearestDistance = distance;
                                                nearest = unit;
                                            }
                                        }

                                        if(nearest != null) {
                                            BattleScreen.target = nearest;
                                            idleCount = 0;
                                        } else {
                                            idleCount++;
                                        }

                                        // A non-kind-1 target left in place stops the pass;
                                        // otherwise effect 24 is added at the target and the
                                        // tooltip flag is set.
                                        if(BattleScreen.target != null) {
                                            if(BattleScreen.target.kind != 1) {
                                                break autoAttack;
                                            }

                                            BattleScreen.addEffect((short)24, 0, BattleScreen.target.worldX, BattleScreen.target.worldY, BattleScreen.target.id, BattleScreen.target.kind, (byte)0, null);
                                            Hud.tooltipShown = true;
                                        }
                                    }

                                    Unit current;
                                    if((current = BattleScreen.target) == null || current.kind != 1) {
                                        break autoAttack;
                                    }
                                }

                                // Cast the next ready skill in round-robin order
                                int slotCount = slotsByDir[0].length;
                                for(int i = 0; i < slotCount; i++) {
                                    // Round robin: with rotationIndex 3 and 5 slots the order is
                                    // 3, 4, 0, 1, 2, and a cast at slot 4 makes the next search
                                    // start at 0.
                                    int slot = (i + rotationIndex) % slotCount;

                                    // In stationary stance only one slot is tried per pass,
                                    // rotationIndex % slotCount, after which rotationIndex is set
                                    // to 2, so later passes keep trying slot 2.
                                    if (stationary != 0) {
                                        slot = rotationIndex % slotCount;
                                        rotationIndex = 2;
                                    }

                                    SceneManager entry;
                                    Mob skill;
                                    // A slot casts if it holds a skill, its countdown (keyed by
                                    // the skill's bias) has finished, the skill is found and is
                                    // not category 2, and its scaled mana cost fits the current
                                    // mana.
                                    if ((entry = slotsByDir[skillPage][slot]).skill != null && CountdownBadge.forSlot(entry.skill.bias).isFinished()
                                            && (skill = Mob.find(entry.skill.skillId)) != null && skill.category != 2 && trySkillOnTarget(skill.manaCost) <= mana) {
                                        BattleScreen.target.attackWith(slot);
                                        lastRetargetTime = Game.now;

                                        if (stationary == 0) {
                                            rotationIndex = slot + 1;
                                        }
                                        break;
                                    }

                                    if (stationary != 0) {
                                        break;
                                    }
                                }
                            } else {
                                // Counted only on throttled passes while rallying, so giving up
                                // takes over 200 passes, at least 1000 ticks at every fifth tick.
                                retargetAttempts++;
                                if(retargetAttempts > 200) {
                                    rallying = false;
                                }
                            }
                        }
                    }

                    // Rows of Selection.slots hold a skill id and an enabled flag equal to 1; the
                    // first enabled, affordable skill with a finished countdown that trySkill
                    // starts ends the loop.
                    if (autoMode == 1 && Selection.slots != null && Game.tick % 5 == 1) {
                        for (int slotIndex = 0; slotIndex < Selection.slots.length; slotIndex++) {
                            if (Selection.slots[slotIndex][1] != 1) continue;
                            Mob skill = Mob.find(Selection.slots[slotIndex][0]);
                            if (skill == null || trySkillOnTarget(skill.manaCost) > mana) continue;

                            if (!CountdownBadge.forSlot(skill.cooldownSlot).isFinished()) continue;
                            if (trySkill(skill)) break;
                        }
                    }
                }

                // Automatic pickup of nearby drops
                if(autoPickup) {
                    // Every 200th tick: once sieged is set, a lost message is shown and the rest
                    // of the automatic actions, pickup included, are skipped for that tick;
                    // otherwise sieged is set when listA reaches threshold.
                    if(Game.tick % 200 == 0) {
                        if(sieged) {
                            Hud.showMessage(Strings.MSG_LOST, TextRenderer.textColor);
                            break autoActions;
                        }

                        if(listA.size() >= threshold) {
                            sieged = true;
                        }
                    }

                    for (int i = 0; i < BattleScreen.units.size(); i++) {
                        Unit unit;
                        if ((unit = (Unit) BattleScreen.units.get(i)) != null && !unit.removed) {
                            boolean pickUp = false;
                            // Kinds 5 and 7 are always collected, kinds 3 and 4 go through the
                            // filters below, and any other kind is never collected.
                            if (unit.kind != 5 && unit.kind != 7) {
                                if (unit.kind == 4 || unit.kind == 3) {
                                    boolean allowed;
                                    if (unit.kind == 4) {
                                        // For kind 4: tier 5 passes only when filters[2] is 0. For
                                        // other tiers, filters[1] value 3 blocks all, 0 allows
                                        // all, 2 allows tier 4 and 1 allows tier 6.
                                        if (unit.tier == 5) {
                                            allowed = PickupRules.filters[2] == 0;
                                        } else if (PickupRules.filters[1] != 3) {
                                            if (PickupRules.filters[1] == 0) {
                                                allowed = true;
                                            } else if (unit.tier == 4 && PickupRules.filters[1] == 2) {
                                                allowed = true;
                                            } else {
                                                allowed = unit.tier == 6 && PickupRules.filters[1] == 1;
                                            }
                                        } else {
                                            allowed = false;
                                        }
                                    } else if (unit.kind == 3 && !sieged && PickupRules.filters[0] != 3) {
                                        if (PickupRules.filters[0] == 0) {
                                            allowed = true;
                                        } else {
                                            allowed = unit.tier > PickupRules.filters[0];
                                        }
                                    } else {
                                        allowed = false;
                                    }

                                    if (allowed) {
                                        pickUp = true;
                                    }
                                }
                            } else {
                                pickUp = true;
                            }

                            // Collection needs a distance below sightRange; removal is sent to
                            // Camera and the unit is marked removed so later scans skip it.
                            if (pickUp && Unit.distance(worldX, worldY, unit.worldX, unit.worldY) < sightRange) {
                                Camera.getInstance().sendRemove(unit.id, unit.kind);
                                unit.removed = true;
                            }
                        }
                    }
                }
            } else {
                // A dead, state-4 or networked unit has its targeting unlocked, which sets stance
                // to 0.
                setTargetLocked(false);
            }
        }

        if(visible) {
            // Any path is discarded because moveTowardTarget does the steering here.
            moveTowardTarget();
            if(path != null) {
                path = null;
            }

            if(MathUtil.abs(worldX - waypointX) < speed && MathUtil.abs(worldY - waypointY) < speed) {
                visible = false;
            }
        } else if(path == null && moveEvent != null) {
            // With no path, a pending move event is started again each tick until it reports done,
            // and is then dropped.
            if(moveEvent.done) {
                moveEvent = null;
            } else {
                moveEvent.start();
            }
        }

        // ===== Cooldown countdown =====
        Enumeration keys = timers.keys();

        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            CountdownBadge badge;
            // Each countdown loses the milliseconds elapsed since its timestamp, which then moves
            // to now: 500 with 120 ms elapsed becomes 380. Values at or below -150 are left alone.
            if((badge = (CountdownBadge)timers.get(key)).countdown > -150) {
                badge.countdown = (int)(badge.countdown - (Game.now - badge.timestamp));
                badge.timestamp = Game.now;
            }
        }

        // warnTimer counts ticks only until it passes 60; hasWarned then stays set.
        if(!hasWarned && ++warnTimer > 60) {
            hasWarned = true;
            warnTimer = 0;
        }

        // Cleared on any tick whose state is not 2.
        if(BattleScreen.flagE && state != 2) {
            BattleScreen.flagE = false;
        }

        // Move gameTime down toward minGameTime in steps of at least 100
        if(gameTime > minGameTime) {
            // The step is a tenth of the gap, at least 100, and is set on the first tick without
            // moving gameTime. A gap of 3000 gives steps of 300 and reaches minGameTime in 10 more
            // ticks; a gap of 500 gives steps of 100 and takes 5.
            Hud.timeoutTicks = 60;
            if(timeDebt == 0L) {
                timeDebt = (gameTime - minGameTime) / 10L;
                if(timeDebt < 100L) {
                    timeDebt = 100L;
                }
            } else {
                gameTime -= timeDebt;
                // The last step clamps to minGameTime and clears timeDebt, so a new gap gets a
                // freshly computed step.
                if(gameTime <= minGameTime) {
                    gameTime = minGameTime;
                    timeDebt = 0L;
                }
            }
        } else {
            // At or below the minimum, gameTime is pinned to it.
            gameTime = minGameTime;
            timeDebt = 0L;
        }

        super.update();
    }

    /**
     * Lanes sit 24 pixels apart with row y = ScrollStage.minY - 48 + lane * 24, so minY 200 gives
     * 152 for lane 0 and 224 for lane 3. A lane change slides at 4 pixels per tick for 6 ticks (24
     * pixels) and then snaps to the row.
     */
    public final void updateMovement() {
        if(actor != null) {
            worldY += velY;
            worldX += velX;
            if(turnCooldown > 0) {
                turnCooldown--;
            }

            // facing above lastFacing slides downward (velY 4) and below it upward; turnCooldown
            // then holds off idle drift for 50 ticks.
            if(facing != lastFacing) {
                turnTimer = 6;
                if(facing > lastFacing) {
                    velY = 4;
                } else {
                    velY = -4;
                }

                lastFacing = facing;
                turnCooldown = 50;
            }

            if(flagAi) {
                if(turnTimer == 0) {
                    // Snapping happens only when no slide is in progress, so a slide is not cut
                    // short.
                    worldY = ScrollStage.minY - 48 + lastFacing * 24;
                }

                // Lane 0 can only move to 1 and lane 3 only to 2; a middle lane moves up or down
                // depending on MathUtil.random(2).
                if(facing == 0) {
                    facing = 1;
                } else if(facing == 3) {
                    facing = 2;
                } else if(MathUtil.random(2) == 0) {
                    ++facing;
                } else {
                    --facing;
                }

                flagAi = false;
            }

            if(actor != null) {
                actor.placeAt(worldX, worldY, 0, (byte)side);
            }

            if(velY != 0) {
                // Pending actor work is cleared on any tick with vertical motion.
                actor.clearPending();
            }

            if(turnTimer > 0) {
                --turnTimer;
                if(turnTimer == 0) {
                    velY = 0;
                    // On the last slide tick, vertical motion stops and y snaps to the row, so
                    // rounding never leaves the unit between lanes.
                    worldY = ScrollStage.minY - 48 + lastFacing * 24;
                }
            }

            // Trail effects come at three rates: every 8th tick, when MathUtil.random(4) returns 0
            // (with the side swapped between 0 and 2), and every 6th tick.
            if(Game.tick % 8 == 0) {
                actor.spawnEffect(worldX, worldY, -1, (byte)side, -3);
            }

            if(MathUtil.random(4) == 0) {
                actor.spawnEffect(worldX, worldY, 0, (byte)(side == 0 ? 2 : 0), -3);
            }

            if(Game.tick % 6 == 0) {
                actor.spawnEffect(worldX, worldY, 2, (byte)side, -3);
            }

            if(actor != null) {
                actor.updateEffects();
            }

            // Idle drift moves one lane only when no slide is pending, the cooldown is spent,
            // aiMode is 0 and MathUtil.random(120) returns 0.
            if(turnCooldown <= 0 && MathUtil.random(120) == 0 && lastFacing == facing && aiMode == 0) {
                if(facing == 0) {
                    facing = 1;
                } else if(facing == 3) {
                    facing = 2;
                } else if(MathUtil.random(2) == 0) {
                    ++facing;
                } else {
                    --facing;
                }
            }

            if(aiMode == 0 || aiMode == 2) {
                for(int i = 0; i < ScrollStage.enemies.size(); ++i) {
                    Bullet bullet;
                    // A bullet in the current lane whose right edge lies strictly between
                    // groundRef + 80 and groundRef + 120 sets flagAi and returns, which skips
                    // syncPosition and applyMovementFrame for this tick.
                    if((bullet = (Bullet)ScrollStage.enemies.get(i)).lane == facing && bullet.x + bullet.width > ScrollStage.groundRef + 80 && bullet.x + bullet.width < ScrollStage.groundRef + 120) {
                        flagAi = true;
                        return;
                    }
                }

                if(phase == 2) {
                    ++waitCounter;
                    // Phase 2 waits until no enemies remain or more than 100 ticks pass, then
                    // moves to phase 12 and sends the session right at speed 5.
                    if(ScrollStage.enemies.size() == 0 || waitCounter > 100) {
                        phase = 12;
                        ScrollStage.bonusMode = 0;
                        BattleScreen.session.velX = 5;
                    }
                }

                // In phase 12, passing screenWidth - 50 calls ScrollStage.resetPause on every such
                // tick.
                if(phase == 12 && worldX > Config.screenWidth - 50) {
                    ScrollStage.resetPause();
                }
            } else if(aiMode == 1) {
                if(phase == 0) {
                    for(int i = 0; i < ScrollStage.enemies.size(); ++i) {
                        Bullet bullet;
                        // In phase 0, a bullet in the lane with its right edge strictly between
                        // groundRef + 50 and groundRef + 65 starts the retreat: phase 1, the
                        // session moves left at 3 and away vertically, down from lanes 0 and 1 and
                        // up from lanes 2 and 3.
                        if((bullet = (Bullet)ScrollStage.enemies.get(i)).lane == facing && bullet.x + bullet.width > ScrollStage.groundRef + 50 && bullet.x + bullet.width < ScrollStage.groundRef + 65) {
                            phase = 1;
                            ScrollStage.bonusMode = 0;
                            BattleScreen.session.velX = -3;
                            if(lastFacing < 2) {
                                BattleScreen.session.velY = 1;
                                return;
                            }

                            BattleScreen.session.velY = -1;
                            return;
                        }
                    }
                } else if(phase == 1 && worldX < 0) {
                    Camera.getInstance().sendAction((byte)1, (byte)0);
                    phase = 11;
                }
            }
        }

        // Reached only when no branch above returned early.
        syncPosition();
        applyMovementFrame(commandCode);
    }

    /**
     * Lane-free run to the right at 3 pixels per tick. On a tenth tick, when MathUtil.random(4)
     * returns 0, vertical drift toggles between 0 and 1. In phase 12, passing screenWidth - 50
     * sends action 2 and moves to phase 22, so the action is sent once.
     */
    public final void moveAcross() {
        velX = 3;
        if(Game.tick % 10 == 0 && MathUtil.random(4) == 0) {
            if(velY == 0) {
                velY = 1;
            } else {
                velY = 0;
            }
        }

        worldY += velY;
        worldX += velX;
        if(actor != null) {
            actor.placeAt(worldX, worldY, 0, (byte)side);
        }

        if(velY != 0) {
            actor.clearPending();
        }

        if(Game.tick % 8 == 0) {
            actor.spawnEffect(worldX, worldY, -1, (byte)side, -3);
        }

        if(MathUtil.random(4) == 0) {
            actor.spawnEffect(worldX, worldY, 0, (byte)(side == 0 ? 2 : 0), -3);
        }

        if(Game.tick % 6 == 0) {
            actor.spawnEffect(worldX, worldY, 2, (byte)side, -3);
        }

        if(actor != null) {
            actor.updateEffects();
        }

        syncPosition();
        applyMovementFrame(commandCode);
        if(phase == 12 && worldX > Config.screenWidth - 50) {
            Camera.getInstance().sendAction((byte)2, (byte)0);
            phase = 22;
        }
    }

    /**
     * Integer percentages, so values round down: 35 of 120 hp is 29, which meets a threshold of
     * 30. Kinds other than 1 and 2 never need healing.
     */
    private boolean needsHeal(byte kind) {
        if(kind == 1) {
            if(hp * 100 / maxHp <= Thresholds.hpPercent) {
                return true;
            }
        } else if(kind == 2 && mana * 100 / maxMana <= Thresholds.manaPercent) {
            return true;
        }

        return false;
    }

    /**
     * Picks the type 4 item in listA whose subtype equals kind and whose count is positive;
     * sortOrder 0 keeps the lowest value and 1 the highest, and ties keep the earlier item. With
     * any other sortOrder the first match wins, and with no match the result is null.
     */
    private static Item findBestItem(byte kind) {
        Item best = null;

        for(int idx = 0; idx < listA.size(); idx++) {
            Item item;
            if((item = (Item)listA.get(idx)).type == 4
                    && kind == item.subtype
                    && item.count > 0
                    && (best == null
                    || (Thresholds.sortOrder == 0 && item.value < best.value)
                    || (Thresholds.sortOrder == 1 && item.value > best.value))) {
                best = item;
            }
        }

        return best;
    }

    /**
     * Roaming AI for AppState state 3: it keeps the saved buttons in step, requests a sync every
     * 125 ticks and sometimes plans a route to a random spawn point; without a route it locks
     * targeting so automatic battle takes over.
     */
    public final void updateAi() {
        // When the attack or skill button changes, both saved copies are refreshed and savedTarget
        // is cleared.
        if (Game.player.savedA != Game.player.attackButton || Game.player.savedB != Game.player.skillButton) {
            Game.player.savedA = Game.player.attackButton;
            Game.player.savedB = Game.player.skillButton;
            savedTarget = null;
        }

        if (Game.tick % 125 == 0) {
            Camera.getInstance().requestSync((byte) 0);
        }

        // On every 75th tick, or while no target is assigned, a reroute happens when
        // MathUtil.random(3) returns 0 and state is not 2.
        if ((Game.tick % 75 == 0 || !targetAssigned) && MathUtil.random(3) == 0 && state != 2) {
            BattleScreen.session.waypointX = BattleScreen.session.worldX;
            BattleScreen.session.waypointY = BattleScreen.session.worldY;
            if (BattleScreen.session.path != null) {
                BattleScreen.session.pathIndex = 1;
            }

            // Pick a spawn point different from the current one
            for (int attempt = 0; attempt < 10; attempt++) {
                int index;
                if ((index = MathUtil.random(Unit.spawnPoints.length)) != spawnIndex) {
                    spawnIndex = index;
                    break;
                }
            }

            // The route goes from the session's current tile to the chosen spawn point, with a
            // limit of 200. stance drops to 0 so automatic battle pauses while walking.
            path = Game.pathfinder.findPath(Unit.spawnPoints[spawnIndex][0], Unit.spawnPoints[spawnIndex][1], BattleScreen.session.worldX / AppState.tileSize, BattleScreen.session.worldY / AppState.tileSize, 200, this);
            stance = 0;
            targetAssigned = true;
        }

        if(path == null) {
            // With no route, locking sets stance to defaultStance and records the rally point at
            // the session position.
            setTargetLocked(true);
        }

    }

    /**
     * Does nothing in AppState state 3 or during a spawn. Movement keys are read only for a local,
     * idle or walking, living unit with no path; skill and menu keys are read for networked units
     * too.
     */
    public final void handleInput() {
        if(AppState.state == 3 || spawnKind != 0) {
            return;
        }

        if(!networked) {
            boolean moved = false;

            if(state != 4 && state != 2 && state != 3 && isPaused && path == null && hp > 0) {
                velX = 0;
                velY = 0;
                // Each newly pressed key gets the next value of priorityCounter and a released key
                // goes back to -1. Holding left (0) and then up (1) gives priorities 0 and 1, so
                // up wins; releasing up lets left win again.
                for(int key = 0; key < 4; ++key) {
                    if(Game.isKeyDown(key)) {
                        if(slotPriority[key] == -1) {
                            slotPriority[key] = priorityCounter;
                            ++priorityCounter;
                        }
                    } else {
                        slotPriority[key] = -1;
                    }
                }

                // The most recently pressed key wins
                int highest = -1;
                int direction = -1;

                for(int i = 0; i < slotPriority.length; ++i) {
                    if(slotPriority[i] > highest) {
                        highest = slotPriority[i];
                        direction = i;
                    }
                }

                if(direction >= 0) {
                    // Keys 0 to 3 map to left, up, right and down. Only horizontal moves change
                    // dir, and vertical moves use fastSpeed in AppState state 4.
                    switch(direction) {
                        case 0:
                            state = 1;
                            dir = 0;
                            velX = -speed;
                            velY = 0;
                            break;
                        case 1:
                            state = 1;
                            if(AppState.state == 4) {
                                velY = -fastSpeed;
                            } else {
                                velY = -speed;
                            }

                            velX = 0;
                            break;
                        case 2:
                            state = 1;
                            dir = 2;
                            velX = speed;
                            velY = 0;
                            break;
                        case 3:
                            state = 1;
                            if(AppState.state == 4) {
                                velY = fastSpeed;
                            } else {
                                velY = speed;
                            }

                            velX = 0;
                            break;
                        default:
                            break;
                    }
                } else {
                    // With no key held, the counter restarts at 0 so priorities stay small.
                    priorityCounter = 0;
                }

                if(velX == 0 && velY == 0) {
                    // stillTicks feeds the idle position report in update, which fires after 15.
                    ++stillTicks;
                } else {
                    moved = true;
                    stillTicks = 0;
                    // Any real movement unlocks targeting, so automatic battle stops once the
                    // player steers.
                    setTargetLocked(false);
                }
            }

            if(moved) {
                // Steering cancels any pending move event.
                moveEvent = null;
            }

            if(Game.isPressed(6) && BattleScreen.target != null) {
                Game.consumeKey(6);
                // The unit HUD opens on key 6 only when a target exists and the pathfinder is not
                // busy.
                if(!Game.pathfinder.isBusy()) {
                    BattleScreen.unitHud.show(2);
                }
            }

            if(Game.isPressed(8)) {
                Game.consumeKey(8);
                Game.player.mapButton.press();
            }
        }

        // Keys 1, 3, 5, 7 and 9 fire slots 0 to 4; only the first pressed key in that order is
        // handled per call, and none of them is consumed here.
        if(Game.isPressed(1)) {
            useSkillSlot(0);
        } else if(Game.isPressed(3)) {
            useSkillSlot(1);
        } else if(Game.isPressed(5)) {
            useSkillSlot(2);
        } else if(Game.isPressed(7)) {
            useSkillSlot(3);
        } else if(Game.isPressed(9)) {
            useSkillSlot(4);
        }

        if(Game.isPressed(10)) {
            Game.consumeKey(10);
            Game.player.partyButton.press();
        }

        // Keys 40 and 41, or shift with 12 and 13, press btnA and chatButton; both keys of a pair
        // are released so one press fires once.
        if(Game.keys[40] || Game.shiftHeld && Game.keys[12]) {
            Game.releaseKey(40);
            Game.releaseKey(12);
            Game.player.btnA.press();
        }

        if(Game.keys[41] || Game.shiftHeld && Game.keys[13]) {
            Game.releaseKey(41);
            Game.releaseKey(13);
            Game.player.chatButton.press();
        }

        // Key 4 opens the HUD panel with shift, and otherwise sends command 4.
        if(Game.isPressed(4)) {
            Game.consumeKey(4);
            if(Game.shiftHeld) {
                Hud.openPanel();
            } else {
                sendCommand((byte)4);
            }
        }

        // With the menu open, keys 11, 12, 13, 14 and 16 each send their command and return, so at
        // most one is handled per call.
        if(Game.isMenuOpen()) {
            if(Game.isPressed(11)) {
                Game.consumeKey(11);
                sendCommand((byte)11);
                return;
            }

            if(Game.isPressed(12)) {
                Game.consumeKey(12);
                sendCommand((byte)12);
                return;
            }

            if(Game.isPressed(13)) {
                Game.consumeKey(13);
                sendCommand((byte)13);
                return;
            }

            if(Game.isPressed(14)) {
                Game.consumeKey(14);
                sendCommand((byte)14);
                return;
            }

            if(Game.isPressed(16)) {
                Game.consumeKey(16);
                sendCommand((byte)16);
                return;
            }

            if(Game.isPressed(15)) {
                Game.consumeKey(15);
                Game.player.helpButton.press();
            }
        }

    }

    /**
     * Sends pending Camera data, switches to the player screen and stops movement. If the active
     * screen is now current, the page is chosen: 11 to 0, 16 to 1, 13 to 2, 14 to 3 and 12 to 4,
     * with 4 to 5 only when there are 6 pages; any other code keeps the page.
     */
    private void sendCommand(byte commandCode) {
        Camera.getInstance().flush();
        Game.overlay.switchTo((byte) 0);
        Game.activeScreen.setScreen(Game.player);
        stopMoving();
        Game.refresh();
        if(Game.currentScreen == Game.activeScreen) {
            if(commandCode == 11) {
                Game.activeScreen.slotCode = 0;
            } else if(commandCode == 12) {
                Game.activeScreen.slotCode = 4;
            } else if(commandCode == 13) {
                Game.activeScreen.slotCode = 2;
            } else if(commandCode == 14) {
                Game.activeScreen.slotCode = 3;
            } else if(commandCode == 16) {
                Game.activeScreen.slotCode = 1;
            } else if(commandCode == 4 && Game.activeScreen.pages.size() == 6) {
                Game.activeScreen.slotCode = 5;
            }

            Game.activeScreen.rebuild();
            Game.activeScreen.cursor.reset();
        }
    }

    /**
     * Drops the target when it is a kind 1 unit that is dead or sleeping, or when it is farther
     * than sightRange + 60. Then, if there is no target and state is not 2 or 4, it picks a new
     * one within sightRange.
     */
    public final void setWaypoints(boolean skipKindTwo) {
        if(BattleScreen.target != null && (BattleScreen.target.kind == 1 && (BattleScreen.target.state == 4 || BattleScreen.target.sleeping) || Unit.distance(BattleScreen.target.worldX, BattleScreen.target.worldY, worldX, worldY) > sightRange + 60)) {
            BattleScreen.target = null;
            Game.player.savedC = null;
            if(Hud.tooltipShown) {
                Hud.tooltipShown = false;
            }
        }

        if(state != 2 && state != 4 && BattleScreen.target == null) {
            int count = BattleScreen.units.size();
            // Clamping keeps targetIndex inside the list after units are removed. With an empty
            // list targetIndex is kept at 0 and the loop body never runs.
            if(targetIndex > count - 1) {
                targetIndex = count > 0 ? count - 1 : 0;
            }

            int bestDistance = 1000;
            int bestRank = -1;
            Unit best = null;
            int start = targetIndex;
            // Scan round-robin from the last pick, preferring higher-ranked kinds, then nearer ones
            for(int i = 0; i < count; i++) {
                Unit unit;
                int distance;
                if((distance = Unit.distance((unit = (Unit)BattleScreen.units.get((i + start) % count)).worldX, unit.worldY, worldX, worldY)) <= sightRange) {
                    int rank = -1;
                    // Ranks: kind 2 is 3, kinds 3 and 4 are 2, kind 1 is 1, kind 0 is 0 and any
                    // other kind is -1.
                    switch(unit.kind) {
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

                    // A candidate wins with a higher rank, or with an equal rank when nearer. For
                    // example, kind 1 at 100 is replaced by kind 3 at 120 (higher rank), which is
                    // replaced by kind 4 at 90 (same rank, nearer).
                    if(rank >= bestRank && !isExcluded(unit) && (unit.kind != 2 || !skipKindTwo) && (distance < bestDistance || rank > bestRank)) {
                        best = unit;
                        bestDistance = distance;
                        // targetIndex stores the winner's list index, where the next scan starts.
                        targetIndex = (i + start) % count;
                        bestRank = rank;
                    }
                }
            }

            if(best != null) {
                BattleScreen.target = best;
                // Holding shift picks the target without changing the saved action button.
                if(!Game.shiftHeld) {
                    Game.player.savedC = BattleScreen.target.actionButton();
                }
            }
        }
    }

    /**
     * True for the session unit, units in state 4 or sleeping (except kind 0), invulnerable units,
     * the current target and kind 10. Excluding the current target is what lets nextTarget move
     * past it.
     */
    private static boolean isExcluded(Unit unit) {
        if(unit != BattleScreen.session && (unit.state != 4 && !unit.sleeping || unit.kind == 0) && !unit.invulnerable && (BattleScreen.target == null || unit != BattleScreen.target)
                && unit.kind != 10) {
            return false;
        }

        return true;
    }

    /**
     * Cycles to the next eligible unit within sightRange, starting after the current target and
     * wrapping to the list start. With priority 0, kind 0 units after the current target are tried
     * first and the remaining passes skip kind 0.
     */
    public final void nextTarget() {
        setTargetLocked(false);
        if(state == 2) {
            return;
        }

        int start = -1;
        // start stays -1 when there is no target or it is not in the list.
        if(BattleScreen.target != null) {
            for(int i = 0; i < BattleScreen.units.size(); i++) {
                if((Unit)BattleScreen.units.get(i) == BattleScreen.target) {
                    start = i;
                    break;
                }
            }
        }

        if(priority == 0) {
            if(start >= 0) {
                for(int i = start; i < BattleScreen.units.size(); i++) {
                    Unit unit;
                    if((unit = (Unit)BattleScreen.units.get(i)).kind == 0 && !isExcluded(unit) && Unit.distance(unit.worldX, unit.worldY, worldX, worldY) < sightRange) {
                        BattleScreen.target = unit;
                        if(!Game.shiftHeld) {
                            Game.player.savedC = BattleScreen.target.actionButton();
                        }

                        return;
                    }
                }
            } else {
                // Without a current target, start is set to the list size so only the wrap-around
                // pass runs.
                start = BattleScreen.units.size();
            }
        }

        if(start >= 0) {
            for(int i = start; i < BattleScreen.units.size(); i++) {
                Unit unit;
                if(!isExcluded(unit = (Unit)BattleScreen.units.get(i)) && (priority != 0 || unit.kind != 0) && Unit.distance(unit.worldX, unit.worldY, worldX, worldY) < sightRange) {
                    BattleScreen.target = unit;
                    if(!Game.shiftHeld) {
                        Game.player.savedC = BattleScreen.target.actionButton();
                    }

                    return;
                }
            }
        } else {
            start = BattleScreen.units.size();
        }

        // The wrap-around pass covers the entries before start.
        for(int i = 0; i < start; i++) {
            Unit unit;
            if(!isExcluded(unit = (Unit)BattleScreen.units.get(i)) && (priority != 0 || unit.kind != 0) && Unit.distance(unit.worldX, unit.worldY, worldX, worldY) < sightRange) {
                BattleScreen.target = unit;
                if(!Game.shiftHeld) {
                    Game.player.savedC = BattleScreen.target.actionButton();
                }

                return;
            }
        }
    }

    /**
     * Networked: the slot goes into listC (trimmed to the newest 4) and is sent to Camera.
     * Locally: an item slot is used; a category 2 skill with targetType 1 or 2, or 3 with an
     * attackable target, is cast through userActionC; otherwise the target is attacked with the
     * slot.
     */
    public final void useSkillSlot(int slot) {
        Game.refresh();
        if(networked) {
            Projectile request;
            (request = new Projectile()).slot = slot;
            listC.add(request);
            if(listC.size() > 4) {
                listC.removeAt(0);
            }

            Camera.getInstance().sendSlot((byte)slot);
            return;
        }

        if(state != 2 && state != 4 && hp > 0) {
            SceneManager entry;
            // Item slots take precedence over skill handling.
            if((entry = slotsByDir[skillPage][slot]).item != null) {
                entry.item.use();
                return;
            }

            if(entry.skill != null && entry.skill.usable && !Game.pathfinder.isBusy()) {
                Mob skill;
                boolean selfCast;
                if((skill = Mob.find(slotsByDir[skillPage][slot].skill.skillId)).category == 2) {
                    if(skill.targetType == 1 || skill.targetType == 2) {
                        selfCast = true;
                    } else if(skill.targetType == 3) {
                        selfCast = canAttackTarget(BattleScreen.target);
                    } else {
                        selfCast = false;
                    }
                } else {
                    selfCast = false;
                }

                if(selfCast) {
                    userActionC(slot);
                    return;
                }
            }

            if(BattleScreen.target != null) {
                BattleScreen.target.attackWith(slot);
            }
        }
    }

    /**
     * Casts the first ready skill on the current page in the order 2, 0, 1, 3, 4: i = 0 maps to 2,
     * i = 1 and 2 map to 0 and 1, and later i map to themselves.
     */
    public final void autoCastSkill() {
        if(state != 4 && hp > 0) {
            for(int i = 0; i < slotsByDir[0].length; ++i) {
                // Check slot 2 first, then 0 and 1, then the rest
                int slot = i;
                if(i == 0) {
                    slot = 2;
                } else if(i <= 2) {
                    slot = i - 1;
                }

                SceneManager entry;
                Mob skill;
                // Readiness needs a finished countdown for the skill's cooldownSlot and enough
                // mana for the scaled cost.
                if((entry = slotsByDir[skillPage][slot]).skill != null && CountdownBadge.forSlot((skill = Mob.find(entry.skill.skillId)).cooldownSlot).isFinished() && mana >= trySkillOnTarget(skill.manaCost)) {
                    userActionC(slot);
                    return;
                }
            }
        }

    }

    /**
     * Checks run in order: skill present, countdown finished, category allowed in this state,
     * mana, and no status code 1 or 5. Targeting is locked before the checks, so a failed attempt
     * still sets stance. Returns true only when a move event starts.
     */
    private boolean trySkill(Mob skill) {
        if(skill == null) {
            return false;
        }

        setTargetLocked(true);
        if(!CountdownBadge.forSlot(skill.cooldownSlot).isFinished()) {
            return false;
        }

        // Category 1 is refused in AppState state 4, and category 4 outside it.
        if(AppState.state == 4 && skill.category == 1 || AppState.state != 4 && skill.category == 4) {
            Hud.showMessage(Strings.MSG_NO_TARGET, TextRenderer.textColor);
            return false;
        }

        if(mana < trySkillOnTarget(skill.manaCost)) {
            Hud.showMessage(Strings.MSG_NOT_ENOUGH_MP, TextRenderer.textColor);
            return false;
        }

        boolean blocked = false;
        for(int i = 0; i < statusList.size(); i++) {
            Actor2 status;
            if((status = (Pacing)statusList.get(i)).code == 1 || status.code == 5) {
                blocked = true;
                break;
            }
        }

        if(blocked) {
            return false;
        }

        new Packet();
        Packet targets = new Packet();
        // Non-self skills need a target. Other units of the same kind within 120 of it that can be
        // attacked are added until maxTargets is reached, the main target counting toward it.
        if(skill.category != 2) {
            if(BattleScreen.target == null) {
                return false;
            }

            targets.add(new SpawnEntry(BattleScreen.target.id, BattleScreen.target.kind));
            byte targetKind = BattleScreen.target.kind;

            for(int i = 0; i < BattleScreen.units.size() && targets.size() < skill.maxTargets; ++i) {
                Unit unit;
                if((unit = (Unit)BattleScreen.units.get(i)).kind == targetKind && unit != BattleScreen.target && canAttackTarget(unit)
                        && Unit.distance(BattleScreen.target.worldX, BattleScreen.target.worldY, unit.worldX, unit.worldY) <= 120) {
                    targets.add(new SpawnEntry(unit.id, targetKind));
                }
            }
        } else {
            if(skill.targetType == 1 || skill.targetType == 2 || skill.targetType == 2) {
                // Self-targeted types add the caster itself; targetType 2 also adds a kind 0
                // target, and type 3 adds any target.
                targets.add(new SpawnEntry(id, kind));
            }

            if(BattleScreen.target != null && (skill.targetType == 2 && BattleScreen.target.kind == 0 || skill.targetType == 3)) {
                targets.add(new SpawnEntry(BattleScreen.target.id, BattleScreen.target.kind));
            }
        }

        // In AppState state 3, each found target gets a range of a tenth of its maxHp and its hp
        // minus that tenth: maxHp 500 and hp 300 give (50, 250).
        if(AppState.state == 3) {
            for(int i = 0; i < targets.size(); ++i) {
                SpawnEntry entry;
                Unit unit;
                if((unit = Unit.find((int)(entry = (SpawnEntry)targets.get(i)).id, entry.kind)) != null) {
                    entry.setRange(unit.maxHp / 10, unit.hp - unit.maxHp / 10);
                }
            }
        }

        Dialog2 effect;
        if(skill == null) {
            effect = null;
        } else {
            // The effect copies the skill's rank, hold, cooldown slot, mana cost and gap; category
            // 2 skills are also configured with type 1 and value 46.
            Dialog2 created = new Dialog2(skill.effectId, skill.skillId);
            if(skill.category == 2) {
                created.configure((byte)1, (short)46, (short)0);
            }

            created.rank = skill.rank;
            created.hold = skill.hold;
            created.bias = skill.cooldownSlot;
            created.step = skill.manaCost;
            created.gap = skill.gap;
            created.offset = 0;
            effect = created;
        }

        if(effect != null && targets.size() != 0) {
            if(skill.category == 1 || skill.category == 4) {
                // Only category 1 and 4 casts update lastTarget, which the auto-battle leash check
                // compares with the current target.
                lastTarget = BattleScreen.target;
            }

            moveEvent = new MoveEvent(this, targets, effect);
            moveEvent.start();
            // Under effect 8 the new move event is marked done right after starting.
            if(hasEffectId((short)8)) {
                moveEvent.done = true;
            }

            return true;
        }

        return false;
    }

    /**
     * Adds costScalePercent parts per thousand using integer math: cost 30 with 150 gives 30 +
     * 4500 / 1000 = 34.
     */
    private static int trySkillOnTarget(int cost) {
        return cost + cost * costScalePercent / 1000;
    }

    /**
     * Empty skill slots do nothing; the result of trySkill is not passed on.
     */
    public final void userActionC(int slot) {
        SceneManager entry;
        if((entry = slotsByDir[skillPage][slot]).skill == null) {
            return;
        }

        trySkill(Mob.find(entry.skill.skillId));
    }

    /**
     * Keeps Game.player's savedA, savedB and savedC buttons matched to the current mode, and
     * returns after the first change in most branches. In mode 0 on the player screen: state 3
     * uses attack and skill, a dead unit uses revive (AppState state 1) or return, with shift
     * highlighting and saving it in savedC, and a living unit uses btnA and chatButton. Mode 1
     * uses exit and back and clears savedC.
     */
    private void syncGameState() {
        if(BattleScreen.mode == 0) {
            if (Game.currentScreen == Game.player) {
                if (AppState.state == 3) {
                    if (Game.player.savedA != Game.player.attackButton || Game.player.savedB != Game.player.skillButton) {
                        Game.player.savedA = Game.player.attackButton;
                        Game.player.savedB = Game.player.skillButton;
                        savedTarget = null;
                        return;
                    }
                } else if (state == 4) {
                    if (AppState.state == 1) {
                        if (!Game.shiftHeld) {
                            if (Game.player.savedA != Game.player.reviveButton) {
                                Game.player.savedA = Game.player.reviveButton;
                                return;
                            }
                        } else if (Game.player.savedC != Game.player.reviveButton) {
                            Game.player.savedC = Game.player.reviveButton;
                            // The revive button is replaced by its highlighted form after it is
                            // saved in savedC.
                            Game.player.reviveButton = Assets.highlight(Game.player.reviveButton, 0);
                            return;
                        }
                    } else if (!Game.shiftHeld) {
                        if (Game.player.savedA != Game.player.returnButton) {
                            Game.player.savedA = Game.player.returnButton;
                            return;
                        }
                    } else if (Game.player.savedC != Game.player.returnButton) {
                        Game.player.savedC = Game.player.returnButton;
                        Game.player.returnButton = Assets.highlight(Game.player.returnButton, 0);
                        return;
                    }
                } else if (!Game.shiftHeld) {
                    if (Game.player.savedA != Game.player.btnA) {
                        Game.player.savedA = Game.player.btnA;
                    }

                    if (Game.player.savedB != Game.player.chatButton) {
                        Game.player.savedB = Game.player.chatButton;
                        return;
                    }
                } else if (Game.player.savedC == Game.player.returnButton || Game.player.savedC == Game.player.reviveButton) {
                    Game.player.savedC = null;
                    return;
                }
            }
        } else if(BattleScreen.mode == 1) {
            if(Game.player.savedA != Game.player.exitButton) {
                Game.player.savedA = Game.player.exitButton;
            }

            if(Game.player.savedB != Game.player.backButton) {
                Game.player.savedB = Game.player.backButton;
            }

            if(Game.player.savedC != null) {
                Game.player.savedC = null;
            }
        }
    }

    /**
     * Null, dead and state-4 units are never attackable, and nothing is while the pathfinder is
     * busy. Kind 1 always is and kind 2 never is. Faction rules come next: own followers are
     * refused, factions 0 and 1 may hit 2, and 2 may hit any faction other than -1. Then negative
     * levels are refused, and priority rules decide.
     */
    public final boolean canAttackTarget(Unit unit) {
        if(unit != null && !unit.isDead() && unit.state != 4) {
            if(Game.pathfinder.isBusy()) {
                return false;
            }

            if(unit.kind == 1) {
                return true;
            }

            if(unit.kind == 2) {
                return false;
            }

            if(faction != -1) {
                if(unit.faction == faction && unit.leaderId == id) {
                    return false;
                }

                if((faction == 0 || faction == 1) && unit.faction == 2) {
                    return true;
                }

                if(faction == 2 && unit.faction != -1) {
                    return true;
                }
            }

            if(unit.level < 0) {
                return false;
            }

            if(priority == 0) {
                return true;
            }

            if(unit.priority == 0) {
                return true;
            }

            if(unit.priority == 1) {
                return true;
            }

            // Priority 2 or 3 may hit any unit of priority 0 or above. Priority 4 and up may hit a
            // different non-negative priority whose lockType is not 2 or 3. Priority 1 may hit
            // only ids listed in skillIds.
            if(priority != 3 && priority != 2 || unit.priority < 0) {
                if(priority >= 4 && unit.priority >= 0 && unit.priority != priority && unit.lockType != 2 && unit.lockType != 3) {
                    return true;
                }

                if(priority == 1) {
                    for(int i = 0; i < skillIds.length; ++i) {
                        if(unit.id == skillIds[i]) {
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
     * Settles a finished effect. Leading kind 1 entries with a count of at most 0 are credited to
     * a quest goal, then the first matching unclaimed pending effect cast by the session is
     * claimed and given the targets, and HitResolver.apply runs with whether none was claimed.
     */
    public final void ping(Dialog2 effect, Packet targets) {
        if(BattleScreen.battleType == 2) {
            BattleEffects.toggle(false);
        }

        if(targets != null) {
            SpawnEntry entry;
            // The loop stops at the first entry that is not kind 1, so later entries are not
            // credited.
            for(int i = 0; i < targets.size() && (entry = (SpawnEntry) targets.get(i)).kind == 1; i++) {
                if(entry.count <= 0) {
                    try {
                        Monster monster;
                        if((monster = (Monster) Unit.find(entry.id, (byte) 1)) != null) {
                            // Find the quest goal this kill counts toward
                            Party chosen = null;
                            boolean found = false;

                            for(int j = 0; j < party.size() && !found; ++j) {
                                Party quest;
                                // Candidate quests are kind 1 with an unmet kind 1 goal for the
                                // monster's group. A later quest replaces the choice when its
                                // priority is no higher, and a priority 1 quest ends the search.
                                if((quest = (Party) party.get(j)).kind == 1
                                        && (chosen == null || chosen.priority >= quest.priority)) {
                                    for(int k = 0; k < quest.effects.size(); k++) {
                                        ItemEffect goal;
                                        if((goal = (ItemEffect) quest.effects.get(k)).kind == 1
                                                && goal.code == monster.group && goal.count < goal.max) {
                                            chosen = quest;
                                            if(quest.priority == 1) {
                                                found = true;
                                            }

                                            break;
                                        }
                                    }
                                }
                            }

                            if(chosen != null) {
                                // Only the first unmet matching goal of the chosen quest is
                                // incremented, by one.
                                for(int j = 0; j < chosen.effects.size(); j++) {
                                    ItemEffect goal;
                                    if((goal = (ItemEffect) chosen.effects.get(j)).kind == 1
                                            && goal.code == monster.group && goal.count < goal.max) {
                                        goal.count++;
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
        int index = 0;

        while (index < BattleScreen.monsters.size()) {
            Actor2 pending;
            // A pending effect qualifies only at stage 0, unclaimed, unfinished, with the same
            // code, ownerId -1 and the session as caster; the first one is claimed.
            if ((pending = (Actor2) BattleScreen.monsters.get(index)).stage != 0 || pending.claimed || pending.finished
                    || pending.code != effect.code || pending.ownerId != -1 || pending.caster == null
                    || pending.caster != BattleScreen.session) {
                index++;
                continue;
            }

            pending.applyItems(targets);
            pending.fresh = false;
            pending.claimed = true;
            unclaimed = false;
            break;
        }

        HitResolver.apply(targets, this, unclaimed);
    }

    /**
     * Writes into the current page; a skill takes precedence over an item, and when both are null
     * the slot is unchanged. The skill bar refreshes outside AppState state 4.
     */
    public static void assignSlot(int slot, Dialog2 skill, Item item) {
        if(skill != null) {
            slotsByDir[skillPage][slot].assign(skill, skill.charges);
        } else if(item != null) {
            slotsByDir[skillPage][slot].assign(item);
        }

        if(AppState.state != 4) {
            SkillBar.refresh();
        }
    }

    /**
     * Unless fixed, effect 8 on the session adds half and speedBonus then removes its parts per
     * thousand; every result is at least 1000 ms. 4000 with effect 8 gives 6000, and speedBonus
     * 250 then gives 6000 - 1500 = 4500.
     */
    public static void startCountdown(int slot, int duration, boolean fixed) {
        CountdownBadge badge = CountdownBadge.forSlot(slot);
        if(!fixed) {
            if(BattleScreen.session.hasEffectId((short)8)) {
                duration += duration / 2;
            }

            duration -= duration * speedBonus / 1000;
        }

        if(duration < 1000) {
            duration = 1000;
        }

        // The timestamp is set so update measures elapsed time from now.
        badge.timestamp = Game.now;
        badge.countdown = duration;
        badge.duration = duration;
    }

    public final void addStat(int value) {
        // Charges the scaled cost, the same amount the cast checks compared against mana.
        mana -= trySkillOnTarget(value);
    }

    public static boolean matchesTeam(byte team) {
        // Team 0 matches any session team.
        if(BattleScreen.session.teamId != team && team != 0) {
            return false;
        }

        return true;
    }

    /**
     * Locking sets defaultStance and records the rally point at the session position only when the
     * stance differs, so repeated locks keep the first rally point. Unlocking sets any positive
     * stance to 0.
     */
    public static void setTargetLocked(boolean locked) {
        if(locked) {
            if(stance != defaultStance) {
                stance = defaultStance;
                rallyX = BattleScreen.session.worldX;
                rallyY = BattleScreen.session.worldY;
                return;
            }
        } else if(stance > 0) {
            stance = 0;
        }

    }

    /**
     * True when any status in statusList carries the given code.
     */
    private boolean hasEffectId(short effectId) {
        for(int idx = 0; idx < statusList.size(); idx++) {
            Pacing status;
            if((status = (Pacing) statusList.get(idx)).code == effectId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Status codes 1 and 8 count as blocking, the set update uses to freeze movement.
     */
    private boolean hasBlockingEffect() {
        for(int i = 0; i < statusList.size(); ++i) {
            Actor2 status;
            if((status = (Pacing)statusList.get(i)).code == 1 || status.code == 8) {
                return true;
            }
        }

        return false;
    }

    /**
     * spawnKind 1 tries to walk to (spawnX - 24, spawnY + 24), then to (spawnX + 24, spawnY + 24);
     * spawnKind 3 uses y offset -48 for both tries. A route over 20 steps counts as none, and with
     * no route the unit is placed at the first spot.
     */
    public final void computeTarget() {
        waypointX = worldX;
        waypointY = worldY;
        if (spawnKind == 1) {
            int targetX = spawnX - 24;
            int targetY = spawnY + 24;
            path = Game.pathfinder.findPath(targetX / AppState.tileSize, targetY / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 20, this);
            if (path == null || path.length > 20) {
                int altX = spawnX + 24;
                int altY = spawnY + 24;
                path = Game.pathfinder.findPath(altX / AppState.tileSize, altY / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 20, this);
            }

            if (path == null || path.length > 20) {
                path = null;
                worldX = spawnX - 24;
                worldY = spawnY + 24;
            }
        } else if (spawnKind == 3) {
            int targetX = spawnX - 24;
            int targetY = spawnY - 48;
            path = Game.pathfinder.findPath(targetX / AppState.tileSize, targetY / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 20, this);
            if (path == null || path.length > 20) {
                int altX = spawnX + 24;
                int altY = spawnY - 48;
                path = Game.pathfinder.findPath(altX / AppState.tileSize, altY / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 20, this);
            }

            if (path == null || path.length > 20) {
                path = null;
                worldX = spawnX - 24;
                worldY = spawnY - 48;
            }
        }

    }

    /**
     * Walks to the spawn point within 20 steps, or is placed there when no such route exists.
     */
    public final void setTargetToStart() {
        waypointX = worldX;
        waypointY = worldY;
        int startX = spawnX;
        int startY = spawnY;
        path = Game.pathfinder.findPath(startX / AppState.tileSize, startY / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 20, this);
        BattleScreen.session.pathIndex = 1;
        if (path == null || path.length > 20) {
            path = null;
            worldX = spawnX;
            worldY = spawnY;
        }

    }

    /**
     * While a map is awaited the cursor is activated at its position, otherwise selected; the
     * frame counter restarts either way.
     */
    public final void walkToCursor() {
        if(Client.awaitingMap) {
            Game.cursor.activate(Game.cursor.cursorX, Game.cursor.cursorY);
        } else {
            Game.cursor.select(Game.cursor.cursorX, Game.cursor.cursorY);
        }
        frameCounter = 0;
    }

    /**
     * Route limit 30 with no fallback, so path may stay null and the unit does not move.
     */
    public final void setTarget(int x, int y) {
        waypointX = worldX;
        waypointY = worldY;
        path = Game.pathfinder.findPath(x / AppState.tileSize, y / AppState.tileSize, worldX / AppState.tileSize, worldY / AppState.tileSize, 30, this);
        BattleScreen.session.pathIndex = 1;
    }

    /**
     * Sends every type 7 item in listA with code 1.
     */
    public static void syncInventory(byte mode) {
        for(int i = 0; i < listA.size(); ++i) {
            Item item;
            if((item = (Item)listA.get(i)).type == 7) {
                Camera.getInstance().sendItem((byte)1, item.id, item.type, item.count);
            }
        }

    }

    /**
     * Sends every type 7 item in listB with code 2.
     */
    public static void syncStock(byte mode) {
        for(int i = 0; i < listB.size(); ++i) {
            Item item;
            if((item = (Item)listB.get(i)).type == 7) {
                Camera.getInstance().sendItem((byte)2, item.id, item.type, item.count);
            }
        }

    }

    public final void stopMoving() {
        // Clearing the press order makes keys that are still held get fresh priorities on the next
        // input pass.
        slotPriority = new int[] { -1, -1, -1, -1 };
        super.stopMoving();
    }

    public final void updateFrame() {
        // An index past the end of the table wraps to 0, and a networked unit always shows frame
        // 0.
        if(frameIndex > frameTable.length - 1) {
            frameIndex = 0;
        }

        if(networked) {
            frameIndex = 0;
        }

        frame = frameTable[frameIndex];
    }

    public static void recalcSpeed() {
        // Must be called after speedA or speedB changes, because startCountdown reads only
        // speedBonus.
        speedBonus = (short) (speedB + speedA);
    }

    public final void updateTimers() {
        // One stack falls per elapsed second. The timer advances by exactly 1000 rather than to
        // now, so after a 3500 ms gap three stacks fall on three later calls.
        if(stacks > 0 && (int)(Game.now - stackTimer) > 1000) {
            --stacks;
            stackTimer += 1000L;
        }
    }

    /**
     * Advances any move event first, then resolves an effect on the unit itself, with a range of 0
     * to the current hp and an effect id of -1 configured from type, value and extra.
     */
    public final void applyEffect(byte type, short value, short extra) {
        if(moveEvent != null) {
            moveEvent.update();
        }

        Packet targets = new Packet();
        SpawnEntry self;
        (self = new SpawnEntry(id, kind)).setRange(0, hp);
        targets.add(self);
        Dialog2 effect;
        (effect = new Dialog2((short)-1, value)).configure(type, value, extra);
        resolveEffect(effect, targets);
    }

}
