/*
 * Drives the locally controlled hero, a subclass of Enemy. Each frame, update() handles blocking
 * effects, steps along any path, and reports position through Client. It also picks targets, runs
 * automatic potion, skill and attack logic, counts down cooldown timers and the shown clock, and
 * finally calls super.update(). handleInput() turns keys into movement, skill use or menu screens.
 * useSkill, useSlot and tryUseItem build an ObjectId action with a target list and run it as the
 * MoveEvent held in pendingMove, which update() keeps running. Most state is static, is shared
 * across these methods, and is reset by cinitclone. updateMovement() and walk() drive a separate
 * race scene.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.Palette;
import game.com.silvershield.onepiece.Registry;
import game.Screen;

import java.util.Enumeration;

// Main player character
public final class Player extends Enemy {
    /**
     * Gates movement input and position reports; when it is false and no path is active, update()
     * sets it back to true and takes the current position as the last synced one.
     */
    public static boolean ready;
    /**
     * While true, render skips the overlay, useSkill only queues and sends the slot number,
     * cycleFrame holds frame 0, and the automatic logic in update() is skipped.
     */
    public static boolean paused;
    /**
     * Automatic fighting is off at 0 and on above 0; the value 2 makes the fight loop try one
     * fixed slot instead of rotating. setAggroState switches it between 0 and defaultAggro.
     */
    public static byte aggroState;
    /**
     * First index into slots, choosing which of the two skill sets the keys and automatic logic
     * use.
     */
    public static byte activeSet;
    /**
     * When 1, update() tries the Selection entries as items every fifth frame.
     */
    public static byte tactic;
    public static byte defaultAggro;
    /**
     * When nonzero, update() sends a revive request each time regenTimer runs out while hp is 0.
     */
    public static byte autoHeal;
    public static byte lastCast;
    /**
     * Counts automatic target scans that found no free monster; reset to 0 when one is found.
     */
    private int noTargetTicks = 0;
    /**
     * Radius in world pixels used for target search, retargeting and automatic attacks. findTarget
     * drops a target past sightRange + 60, so 140 gives 200, and the fight scan looks up to 1.5
     * times as far, which gives 210.
     */
    public static int sightRange;
    public static int spawnCap;
    public static int searchDelay;
    /**
     * Its elements are read as Item objects. pickPet scans it for kind-4 items in a slot,
     * summonPets sends every kind-7 item, and its size is compared with alertThreshold to raise
     * the alarm.
     */
    public static EntityList playerList;
    /**
     * Its elements are read as Item objects; recallPets sends back each kind-7 entry.
     */
    public static EntityList monsterList;
    public static EntityList npcList;
    /**
     * Actor ids that isHostile treats as enemies when the hero's team is 1. It is replaced by a
     * fresh copy whenever pendingSkills is set.
     */
    public static short[] skillIds;
    /**
     * Hand-over slot for a new skillIds list. update() copies it into a new array and then nulls
     * it, so a list set here takes effect on the next update.
     */
    public static short[] pendingSkills;
    public static byte[] slotKeys;
    public static byte[] slotModes;
    /**
     * Indexed as [activeSet][slot]. The constructor builds two sets of five, and the fight loop
     * uses the length of set 0 as the slot count for both sets.
     */
    public static Slot[][] slots;
    /**
     * Maps String keys to CountdownBadge objects; update() subtracts real elapsed time from each
     * badge every frame.
     */
    public static Registry timers;
    public static ArrayUtil[] skillBars;
    public static short[] equipIds;
    public static EntityList shopGoods;
    /**
     * emit reads its elements as Party quests, whose members are Task objects, to credit kills.
     */
    public static EntityList sellGoods;
    /**
     * While paused, holds the last QueuedSkill requests; useSkill drops the oldest once there are
     * more than four.
     */
    public static EntityList bagGoods;
    public static byte stance;
    public static byte rangeMode;
    public static String name;
    public static boolean forceMove;
    public static boolean forceStop;
    public static short chosenSkill;
    public static short chosenItem;
    public static Party party;
    /**
     * Index into Actor.spawnPoints last chosen by think(); the next roaming pick tries to avoid
     * repeating it.
     */
    public static int lastSpawnChoice;
    /**
     * The alarm is raised once playerList holds at least this many entries, checked every 200
     * frames.
     */
    public static int alertThreshold;
    public static int reserve;
    public static int pendingX;
    public static int pendingY;
    public static short bonusA;
    public static short bonusB;
    public static short bonusC;
    public static short bonusD;
    public static short bonusE;
    public static short bonusF;
    public static EntityList stashA;
    public static EntityList stashB;
    public static EntityList stashC;
    public static boolean resting;
    public static int restTimer;
    public static boolean retreating;
    public static int[][] upgradeTable;
    public static String[] labels;
    public static boolean autoUse;
    public static boolean autoAttack;
    public static boolean fleeing;
    /**
     * Anchor recorded by setAggroState when automatic fighting turns on. The fight logic leashes
     * the hero to it, walking back (chasing) when the hero strays too far.
     */
    public static int targetX;
    public static int targetY;
    public static boolean chasing;
    /**
     * Leash radius around the anchor. The fight logic compares the distance with this value plus
     * 0, 100 and 200.
     */
    public static int chaseRange;
    /**
     * bonusLow and bonusHigh are summed into damageReduction by recalcBonus.
     */
    public static short bonusLow;
    public static short bonusHigh;
    /**
     * Per-mille cut applied to cooldown lengths in setBadge; 100 shortens a cooldown by a tenth.
     */
    public static short damageReduction;
    /**
     * Update countdown between automatic revive requests while dead; a request goes out when it
     * reaches 0, and it is then reset to 100.
     */
    public static short regenTimer;
    /**
     * Per-mille increase applied to every skill cost by scaleCost.
     */
    public static short growthPermille;
    // Lane handling for the race scene
    public int row = 2;
    /**
     * Lane the body currently sits in or is sliding toward; row is the lane wanted, and a
     * difference between the two starts a slide.
     */
    public int lastRow = 2;
    /**
     * Frames left in a lane slide; 6 frames at 4 pixels per frame moves exactly one 24-pixel lane.
     */
    private int moveFrames = 0;
    /**
     * Frames after a lane change before a random lane change may happen again.
     */
    private int cooldownFrames = 0;
    /**
     * Frames spent in aiMode 2; the race moves on after 100 frames even if obstacles remain.
     */
    public int waitTicks = 0;
    /**
     * Race behaviour: 0 dodges obstacles and also changes lanes at random, 2 only dodges, and 1
     * stops and backs away from the first obstacle ahead.
     */
    public int laneMode = 0;
    /**
     * Set when an obstacle is ahead in the current lane; the next updateMovement snaps to the
     * lane, picks a neighbouring row and clears it.
     */
    public static boolean flip;
    /**
     * Race phase. 1 is backing off, 11 is reported after leaving the screen, 2 waits for the track
     * to clear, 12 runs to the right edge, and 22 is reported after reaching it.
     */
    public static int aiMode;
    /**
     * Item used automatically when hp is low; replaced by pickPet once its count runs out.
     */
    public Item primaryPet;
    /**
     * Item used automatically when mp is low; refilled the same way as primaryPet.
     */
    public Item secondaryPet;
    public static boolean alarmed;
    /**
     * Becomes true after think() picks its first roaming path; until then think() tries a new roam
     * on every call.
     */
    public boolean scripted = false;
    /**
     * Increasing counter stamped on each direction key when it is first pressed; reset to 0 when
     * no direction is held.
     */
    private int counterInt = 0;
    /**
     * Press stamp for each of the four direction keys, or -1 when that key is not held.
     */
    private int[] slotOrder = new int[] {-1, -1, -1, -1};
    private int targetCycle = 0;
    /**
     * Game.now of the last automatic skill request; the fight loop waits at least 1000 ms between
     * requests.
     */
    private long lastAttackTime = 0L;
    /**
     * Slot where the rotating automatic skill search starts.
     */
    public static int skillCursor;
    /**
     * Target of the last category 1 or 4 item use. The leash check runs only when the current
     * target differs from it.
     */
    private Actor lastTarget = null;
    /**
     * Counts automatic fight passes spent chasing; past 200 the chase is given up.
     */
    private int hitsTaken = 0;
    /**
     * Last measured distance from the hero to the anchor, set by the leash check.
     */
    public static int distance;
    /**
     * Clock value shown to the player; update() eases it down toward the hero's clockTarget.
     */
    public static long gameClock;
    /**
     * Size of each clock decrement; 0 means no countdown step has been chosen yet.
     */
    public static long clockStep;

    static {
        Static.regClass(55);
        // Runs once at class load, so every static starts from the values set in cinitclone.
        cinitclone();
    }

    // Sets the static fields to their initial values
    public static void cinitclone() {
        ready = true;
        paused = false;
        aggroState = 0;
        activeSet = 0;
        tactic = 0;
        defaultAggro = 1;
        autoHeal = 0;
        lastCast = -1;
        // Search radius in world pixels; see the field for the derived 200 and 210 limits.
        sightRange = 140;
        searchDelay = 10;
        playerList = new EntityList();
        monsterList = new EntityList();
        npcList = new EntityList();
        // Five empty ids, so isHostile matches no one by id until pendingSkills delivers a list.
        skillIds = new short[5];
        slotKeys = new byte[4];
        slotModes = new byte[4];
        timers = new Registry();
        skillBars = new ArrayUtil[5];
        shopGoods = new EntityList();
        sellGoods = new EntityList();
        bagGoods = new EntityList();
        stance = 0;
        rangeMode = 10;
        name = "";
        forceMove = false;
        forceStop = false;
        chosenSkill = 0;
        chosenItem = -1;
        party = null;
        lastSpawnChoice = 0;
        alertThreshold = 40;
        reserve = 10;
        pendingX = -1;
        pendingY = -1;
        bonusA = 0;
        bonusB = 0;
        bonusC = 0;
        bonusD = 0;
        bonusE = 0;
        bonusF = 0;
        stashA = new EntityList();
        stashB = new EntityList();
        stashC = new EntityList();
        upgradeTable = new int[][] { {0, 2, 3, 4, 10, 11, 14}, new int[7] };
        labels = new String[] { "", "", "", "", "", "" };
        autoUse = true;
        autoAttack = true;
        fleeing = false;
        chasing = false;
        chaseRange = 200;
        bonusLow = 0;
        bonusHigh = 0;
        damageReduction = 0;
        // The first automatic revive request goes out after 101 updates spent dead.
        regenTimer = 100;
        growthPermille = 0;
        int[] weights = new int[] {0, 0, 1, 1, 2, 2, 2, 2, 1, 1};
        flip = false;
        aiMode = 0;
        alarmed = false;
        skillCursor = 0;
        distance = 0;
    }

    /**
     * Puts a full-health 52 by 26 hero at the screen centre. Because slots is static, every new
     * Player replaces the shared skill slots with two fresh sets of five, which drops all earlier
     * bindings.
     */
    public Player() {
        width = 52;
        height = 26;
        setBounds(7, 7);
        x = Screen.width / 2;
        y = Screen.height / 2;
        hp = 100;
        mp = 100;
        maxHp = 100;
        maxMp = 100;
        exp = 0;
        animTimer = 0;
        state = 0;
        slots = new Slot[2][];
        // Fills every entry so slot lookups elsewhere never see a null Slot.
        for (int set = 0; set < slots.length; set++) {
            slots[set] = new Slot[5];
            for (int index = 0; index < slots[set].length; index++) {
                slots[set][index] = new Slot();
            }
        }
        frameSet = new short[] {4, 5, 6, 7};
        anchor = new int[2];
        gold = 0;
    }

    /**
     * Draws nothing while screenMode is 1. The state-4 branch draws either a lifted body or the
     * rider frames; all other states use drawBody. The overlay is skipped while paused.
     */
    public final void render(Canvas canvas) {
        if (GameScreen.screenMode == 1) {
            return;
        }
        if (this.state == 4) {
            // Draws a shadow just right of the draw point and the body raised by lift.
            if (!this.dead) {
                canvas.drawImage(Actor.shadowImage, this.drawX + 1, this.drawY, 3);
                drawBodyAt(canvas, this.drawX, this.drawY - this.lift);
            } else {
                // The shadow under the rider frames is left out in mode 4.
                if (Config.mode != 4) {
                    this.drawShadow(canvas, this.x);
                }
                // Each sheet frame lasts 5 ticks: frame 12 gives 12 / 5 = 2, wrapped by the frame
                // count. The drawn height grows by fadeProgress / 10 pixels beyond frameHeight -
                // 2.
                canvas.drawRegion(Display.rider.image, 0, this.frame / 5 % Display.rider.frames * Display.rider.frameHeight, Display.rider.frameWidth,
                        Display.rider.frameHeight - 2 + this.fadeProgress / 10, 0, this.x - 4, this.y - this.floatOffset, 36);
            }
        } else {
            this.drawBody(canvas);
        }
        if (!paused) {
            this.drawOverlay(canvas, (byte) 0, 0);
        }
        // Debug mode prints the hero's world coordinates just below its position.
        if (GameScreen.showDebug) {
            Palette.debugFont.drawText(canvas, new StringBuffer().append(this.x).append(" - ").append(this.y).toString(), this.x, this.y + 5, 2);
        }
    }

    /**
     * Runs once per frame. The order matters: the death handling and path step use the movement
     * already applied, the automatic logic uses the target chosen by findTarget, and
     * super.update() runs last on the adjusted state.
     */
    public final void update() {
        if (this.warpState != 0) {
            this.updateWarp();
        }
        this.updateState();
        // A blocking effect, of type 1 or 8, stops the hero. Walking state 1 falls back to 0, a
        // finished pending move is dropped and an unfinished one is cancelled, and any path is
        // cleared.
        if (this.hasBlockingEffect()) {
            this.vx = 0;
            this.vy = 0;
            if (this.state == 1) {
                this.state = 0;
            }
            if (this.pendingMove != null) {
                if (this.pendingMove.done) {
                    this.pendingMove = null;
                } else {
                    this.pendingMove.cancel();
                }
            }
            if (this.path != null) {
                this.path = null;
            }
            // Effect 1 also pins facing to lockedFacing, so the sprite cannot turn while held.
            if (this.hasEffect((short) 1)) {
                this.facing = this.lockedFacing;
            }
        }
        this.tickTimers();
        // State 2 receives no movement this frame.
        if (this.state != 2) {
            this.applyMovement(true);
        }
        final Player hero = this;
        // Mode 3 runs the automatic roaming driver in think().
        if (Config.mode == 3) {
            hero.think();
        }
        // hp is clamped to 0 and mp cleared. Until state becomes 4, pending skill, move and path
        // are dropped, auto-fight is turned off, and deadTimer counts up; onDeath(null) is called
        // from the 40th such update onward.
        if (hero.hp <= 0) {
            hero.hp = 0;
            hero.mp = 0;
            if (hero.state != 4) {
                if (hero.pendingSkill != null) {
                    hero.pendingSkill = null;
                }
                if (hero.pendingMove != null) {
                    hero.pendingMove.done = true;
                }
                if (hero.path != null) {
                    hero.path = null;
                }
                setAggroState(false);
                Hud.overlay.close();
                hero.syncStatus();
                hero.deadTimer += 1L;
                if (hero.deadTimer >= 40L) {
                    hero.onDeath((Actor) null);
                }
            }
            // Counts regenTimer down once per dead update and sends a revive request when it
            // reaches 0.
            if (autoHeal != 0) {
                if (regenTimer <= 0) {
                    Client.instance().sendRevive((byte) 1);
                    regenTimer = 100;
                } else {
                    regenTimer--;
                }
            }
        }
        if (hero.path != null) {
            final Player walker = hero;
            // The next waypoint is taken once the hero is within speed pixels of destX and destY
            // on both axes. Past the last entry the path is cleared. Otherwise the packed step
            // becomes a tile centre: column 5, row 3 with tileSize 16 gives 88, 56.
            if (MathUtil.abs(hero.x - walker.destX) <= walker.speed && MathUtil.abs(walker.y - walker.destY) <= walker.speed) {
                if (walker.pathIndex > walker.path.length - 1) {
                    walker.pathIndex = 0;
                    walker.path = null;
                    walker.stepX = 0;
                    walker.stepY = 0;
                } else {
                    // Each path step packs the tile column in the high byte and the tile row in the low byte
                    final byte tileX = (byte) (walker.path[walker.pathIndex] >> 8);
                    // The byte casts give values from -128 to 127, so tile indices must stay
                    // within 0 to 127 to come out as expected.
                    final byte tileY = (byte) walker.path[walker.pathIndex];
                    walker.destX = tileX * Config.tileSize + Config.tileSize / 2;
                    walker.destY = tileY * Config.tileSize + Config.tileSize / 2;
                    walker.pathIndex++;
                }
            }
            // followPath runs every frame the path exists, including the frame on which it was
            // just cleared above.
            hero.followPath();
        } else if (!ready) {
            ready = true;
            hero.lastSyncX = hero.x;
            hero.lastSyncY = hero.y;
        }
        // The sync point moves after 50 or more pixels of travel, or after more than 15 idle
        // ticks. The server is told only when ready, unblocked, not in mode 3 and not warping, but
        // the sync point is reset either way.
        if (Actor.distance(hero.lastSyncX, hero.lastSyncY, hero.x, hero.y) >= 50 || hero.idleTicks > 15) {
            hero.lastSyncX = hero.x;
            hero.lastSyncY = hero.y;
            hero.idleTicks = 0;
            if (ready && !hero.hasBlockingEffect() && Config.mode != 3 && hero.warpState == 0) {
                Client.instance().sendPosition((short) hero.x, (short) hero.y);
            }
        }
        if (pendingSkills != null) {
            // Element-by-element copy into a new array, so later writes to pendingSkills cannot
            // change skillIds.
            skillIds = new short[pendingSkills.length];
            for (int i = 0; i < pendingSkills.length; i++) {
                skillIds[i] = pendingSkills[i];
            }
            pendingSkills = null;
        }
        // Runs every 20 frames in mode 4 when the hero owns its body. Still actors whose bodies
        // touch the hero's are either pushed to a random spot 24 to 48 pixels right and down, if
        // they moved 48 or more since prevX and prevY, or sent back to their previous position.
        if (Config.mode == 4 && hero.body != null && hero.body.ownerId == hero.id && Game.frame % 20 == 0) {
            final Actor self = hero;
            hero.body.setOffset(0, 0);
            // Body offsets are reset before isConnected, so the overlap test uses plain positions.
            for (int i = 0; i < GameScreen.entities.size(); i++) {
                final Actor other;
                if ((other = (Actor) GameScreen.entities.get(i)) != self && other.body != null && other.body.ownerId == other.id && other.vx == 0
                        && other.vy == 0) {
                    other.body.setOffset(0, 0);
                    if (MathUtil.isConnected(self.body, other.body)) {
                        if (MathUtil.abs(other.prevX - other.x) >= 48 || MathUtil.abs(other.prevY - other.y) >= 48) {
                            int newX = 0;
                            int newY = 0;
                            for (int attempt = 0; attempt < 4; attempt++) {
                                newX = other.x + MathUtil.randomInt(24, 48);
                                newY = other.y + MathUtil.randomInt(24, 48);
                                if (!Config.isWalkable(Game.pathfinder.findTile(newX, newY))) {
                                    break;
                                }
                            }
                            other.destX = newX;
                            other.destY = newY;
                            other.prevX = other.x;
                            other.prevY = other.y;
                            // Skips the send-back step for actors that were just pushed.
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
        // findTarget runs before the automatic block so the block works on a fresh
        // GameScreen.target.
        findTarget(false);
        syncStatus();
        final Player self = this;
        autoBlock:
        {
            // The whole automatic block needs a live hero outside state 4 and not paused;
            // otherwise auto-fight is switched off.
            if (this.state != 4 && self.hp > 0 && !paused) {
                // A low-hp or low-mp trigger uses the stored item. When that item is gone, a new
                // one is picked, but it is not used until the next frame.
                if (autoUse) {
                    if (self.useSkillTest((byte) 1)) {
                        if (self.primaryPet != null && self.primaryPet.count > 0) {
                            self.primaryPet.use();
                        } else {
                            self.primaryPet = pickPet((byte) 1);
                        }
                    }
                    if (self.useSkillTest((byte) 2)) {
                        if (self.secondaryPet != null && self.secondaryPet.count > 0) {
                            self.secondaryPet.use();
                        } else {
                            self.secondaryPet = pickPet((byte) 2);
                        }
                    }
                }
                // Auto-fight also needs the HUD switch on and the hero out of state 2.
                if (aggroState > 0 && self.state != 2 && Hud.autoEnabled) {
                    final boolean fixedSlot = aggroState == 2;
                    final Player fighter = self;
                    attackBlock:
                    {
                        // Throttle: every fifth frame, at least 1000 ms after the last request,
                        // and only with no pending move.
                        if (Game.frame % 5 == 0 && Game.now - fighter.lastAttackTime > 1000L && fighter.pendingMove == null) {
                            final Player mover = fighter;
                            if (chasing) {
                                // The chase ends within two tiles of the anchor. The path back is
                                // capped at 80 steps, and a longer result is dropped so the next
                                // pass tries again.
                                if (Actor.distance(mover.x, mover.y, targetX, targetY) <= Config.tileSize << 1) {
                                    chasing = false;
                                }
                                if (mover.path == null && mover.state == 0) {
                                    GameScreen.hero.destX = GameScreen.hero.x;
                                    GameScreen.hero.destY = GameScreen.hero.y;
                                    mover.path = Game.pathfinder.findPath(targetX / Config.tileSize, targetY / Config.tileSize,
                                            mover.x / Config.tileSize, mover.y / Config.tileSize, 80, mover);
                                    if (mover.path != null && mover.path.length > 80) {
                                        mover.path = null;
                                    }
                                }
                            } else if (mover.lastTarget == null || GameScreen.target == null || mover.lastTarget != GameScreen.target) {
                                // Leash rule, with chaseRange 200. Beyond 400 the hero always
                                // heads back. Beyond 300 it heads back unless the target is hit
                                // and at 10 percent hp or less. Beyond 200 it heads back unless
                                // the target is hit and at 95 percent hp or less.
                                if ((distance = Actor.distance(mover.x, mover.y, targetX, targetY)) <= chaseRange + 200) {
                                    if (distance > chaseRange + 100 && (GameScreen.target == null || GameScreen.target.hp > GameScreen.target.maxHp / 10
                                            || GameScreen.target.hitCount == 0)) {
                                        chasing = true;
                                    } else if (distance > chaseRange && (GameScreen.target == null
                                            || GameScreen.target.hp > GameScreen.target.maxHp - GameScreen.target.maxHp / 20
                                            || GameScreen.target.hitCount == 0)) {
                                        chasing = true;
                                    }
                                } else {
                                    chasing = true;
                                }
                            }
                            if (!chasing) {
                                // hitsTaken counts only consecutive chase passes, so it restarts
                                // whenever the hero is not chasing.
                                fighter.hitsTaken = 0;
                                final Actor target;
                                // A kind-0 target, when the previous target was also kind 0 or
                                // absent, is kept only while hostile; otherwise auto-fight
                                // switches off.
                                if ((target = GameScreen.target) != null && target.kind == 0
                                        && (fighter.lastTarget == null || fighter.lastTarget.kind == 0)) {
                                    if (!fighter.isHostile(target)) {
                                        aggroState = 0;
                                        break attackBlock;
                                    }
                                } else {
                                    // With no live kind-1 target, scans for the nearest kind-1
                                    // actor that is unengaged and not in state 4. The scan is
                                    // limited to 1.5 times sightRange, so 140 gives 210.
                                    if (target == null || target.isDead() || target.kind != 1 || target.dead || target.hp <= 0) {
                                        final Player seeker = fighter;
                                        int nearest = sightRange * 3 / 2;
                                        Actor closest = null;
                                        for (int i = 0; i < GameScreen.entities.size(); i++) {
                                            final Actor candidate;
                                            final int candidateDistance;
                                            if ((candidate = (Actor) GameScreen.entities.get(i)) != null && candidate.state != 4 && !candidate.engaged
                                                    && candidate.kind != 10 && candidate.kind == 1
                                                    && (candidateDistance = Actor.distance(seeker.x, seeker.y, candidate.x, candidate.y)) < nearest) {
                                                nearest = candidateDistance;
                                                closest = candidate;
                                            }
                                        }
                                        if (closest != null) {
                                            GameScreen.target = closest;
                                            seeker.noTargetTicks = 0;
                                        } else {
                                            seeker.noTargetTicks++;
                                        }
                                        if (GameScreen.target != null) {
                                            if (GameScreen.target.kind != 1) {
                                                break attackBlock;
                                            }
                                            // Spawns a type-24 entity at the new target's position
                                            // and locks the HUD onto it.
                                            GameScreen.spawnEntity((short) 24, 0, GameScreen.target.x, GameScreen.target.y,
                                                    GameScreen.target.id, GameScreen.target.kind, (byte) 0, null);
                                            Hud.targetLocked = true;
                                        }
                                    }
                                    final Actor current;
                                    // Only kind-1 targets get automatic skills.
                                    if ((current = GameScreen.target) == null || current.kind != 1) {
                                        break attackBlock;
                                    }
                                }
                                // Rotating search from skillCursor for the first slot that is
                                // bound, off cooldown, not category 2 and affordable. With five
                                // slots and cursor 3, it tries 3, 4, 0, 1, 2. Firing slot 4 sets
                                // the cursor to 5, so the next search starts at 0.
                                final int slotCount = Player.slots[0].length;
                                for (int i = 0; i < slotCount; i++) {
                                    int slotIndex = (i + skillCursor) % slotCount;
                                    if (fixedSlot) {
                                        // Fixed mode tries only the cursor's slot. The cursor is
                                        // then set to 2, so later passes keep trying slot 2.
                                        slotIndex = skillCursor % slotCount;
                                        skillCursor = 2;
                                    }
                                    final Slot slot;
                                    final Avatar avatar;
                                    if ((slot = Player.slots[activeSet][slotIndex]).binding != null
                                            && CountdownBadge.getByKey(slot.binding.badge).isExpired()
                                            && (avatar = Avatar.find(slot.binding.skillId)) != null && avatar.category != 2
                                            && scaleCost(avatar.cost) <= fighter.mp) {
                                        // The request goes through the target actor with the
                                        // chosen slot index.
                                        GameScreen.target.requestSkill(slotIndex);
                                        fighter.lastAttackTime = Game.now;
                                        if (!fixedSlot) {
                                            skillCursor = slotIndex + 1;
                                        }
                                        break;
                                    }
                                    if (fixedSlot) {
                                        break;
                                    }
                                }
                            } else {
                                // Counts chase passes; after 200 the chase is abandoned so the
                                // hero stops trying to return to the anchor.
                                fighter.hitsTaken++;
                                if (fighter.hitsTaken > 200) {
                                    chasing = false;
                                }
                            }
                        }
                    }
                    // Runs on frames where frame % 5 is 1, so it never shares a frame with the
                    // attack throttle. Only Selection entries whose second value is 1 are
                    // considered.
                    if (tactic == 1 && Selection.entries != null && Game.frame % 5 == 1) {
                        final Player caster = self;
                        Avatar avatar;
                        // The loop body is empty; the condition does the work and stops at the
                        // first entry that is affordable, off cooldown and accepted by tryUseItem.
                        for (int i = 0; i < Selection.entries.length
                                && (Selection.entries[i][1] != 1
                                || (avatar = Avatar.find(Selection.entries[i][0])) == null
                                || scaleCost(avatar.cost) > caster.mp
                                || !CountdownBadge.getByKey(avatar.badgeKey).isExpired()
                                || !caster.tryUseItem(avatar)); i++) {
                        }
                    }
                }
                if (autoAttack) {
                    final Actor scout = self;
                    // Every 200 frames, an alarm that is already raised shows a message and skips
                    // the rest of the automatic block for that frame. Otherwise the alarm is
                    // raised when playerList reaches alertThreshold.
                    if (Game.frame % 200 == 0) {
                        if (alarmed) {
                            Hud.showMessage(Strings.alarmRaised, Palette.defaultColor);
                            break autoBlock;
                        }
                        if (playerList.size() >= alertThreshold) {
                            alarmed = true;
                        }
                    }
                    // Each unengaged actor in range that passes the kind rules gets one attack
                    // message. Marking it engaged stops it from being sent again.
                    for (int i = 0; i < GameScreen.entities.size(); i++) {
                        final Actor actor;
                        if ((actor = (Actor) GameScreen.entities.get(i)) != null && !actor.engaged) {
                            boolean eligible = false;
                            // Kinds 5 and 7 are always eligible.
                            if (actor.kind == 5 || actor.kind == 7) {
                                eligible = true;
                            } else if (actor.kind == 4 || actor.kind == 3) {
                                final Actor candidate = actor;
                                boolean allowed = false;
                                if (actor.kind == 4) {
                                    // Tier-5 kind-4 actors follow Rules.modes[2]; 0 allows them.
                                    if (candidate.tier == 5) {
                                        if (Rules.modes[2] == 0) {
                                            allowed = true;
                                        }
                                    } else if (Rules.modes[1] != 3) {
                                        if (Rules.modes[1] == 0) {
                                            allowed = true;
                                        } else if (candidate.tier == 4 && Rules.modes[1] == 2) {
                                            allowed = true;
                                        } else if (candidate.tier == 6 && Rules.modes[1] == 1) {
                                            allowed = true;
                                        }
                                    }
                                } else if (candidate.kind == 3 && !alarmed && Rules.modes[0] != 3) {
                                    if (Rules.modes[0] == 0) {
                                        allowed = true;
                                    } else if (candidate.tier > Rules.modes[0]) {
                                        allowed = true;
                                    }
                                }
                                if (allowed) {
                                    eligible = true;
                                }
                            }
                            if (eligible && Actor.distance(scout.x, scout.y, actor.x, actor.y) < sightRange) {
                                Client.instance().sendAttack(actor.id, actor.kind);
                                actor.engaged = true;
                            }
                        }
                    }
                }
            } else {
                setAggroState(false);
            }
        }
        // Retreat walks straight to destX and destY. Any path is dropped each frame, and the
        // retreat ends within speed pixels on both axes.
        if (retreating) {
            this.walkToDestination();
            if (this.path != null) {
                this.path = null;
            }
            if (MathUtil.abs(this.x - this.destX) < this.speed && MathUtil.abs(this.y - this.destY) < this.speed) {
                retreating = false;
            }
        } else if (this.path == null && this.pendingMove != null) {
            if (this.pendingMove.done) {
                this.pendingMove = null;
            } else {
                this.pendingMove.run();
            }
        }
        // Each badge loses the real time since its stamp and is restamped, so remaining falls in
        // milliseconds: 500 with 120 ms elapsed becomes 380. Badges at -150 or below stop being
        // updated.
        Enumeration enumeration = timers.keys();
        while (enumeration.hasMoreElements()) {
            final String key = (String) enumeration.nextElement();
            final CountdownBadge active;
            if ((active = (CountdownBadge) timers.get(key)).remaining > -150) {
                active.remaining -= Game.now - active.createdAt;
                active.createdAt = Game.now;
            }
        }
        // resting becomes true on the 61st update after it was last false.
        if (!resting) {
            restTimer++;
            if (restTimer > 60) {
                resting = true;
                restTimer = 0;
            }
        }
        // The screen flag is cleared as soon as the hero is out of state 2.
        if (GameScreen.stateFlag && this.state != 2) {
            GameScreen.stateFlag = false;
        }
        final Actor actor = this;
        // Moves the shown clock toward the actor's target in steps of at least 100
        if (gameClock > actor.clockTarget) {
            // The first frame only computes the step: a tenth of the gap, at least 100. From 5000
            // toward 1000 the step is 400, so later frames show 4600, 4200, and so on, until the
            // value clamps to 1000. A clock at or below the target jumps straight to it.
            Hud.lockTimer = 60;
            if (clockStep == 0L) {
                clockStep = (gameClock - actor.clockTarget) / 10L;
                if (clockStep < 100L) {
                    clockStep = 100L;
                }
            } else {
                gameClock -= clockStep;
                if (gameClock <= actor.clockTarget) {
                    gameClock = actor.clockTarget;
                    clockStep = 0L;
                }
            }
        } else {
            gameClock = actor.clockTarget;
            clockStep = 0L;
        }
        super.update();
    }

    /**
     * Race-scene step. Lanes sit at laneBase - 48 + lastRow * 24, so rows 0 to 3 lie 24 pixels
     * apart. Without a body it only updates the body and animation.
     */
    public final void updateMovement() {
        if (this.body != null) {
            this.y += this.vy;
            this.x = this.x + this.vx;
            if (this.cooldownFrames > 0) {
                this.cooldownFrames--;
            }
            // Starts a 6-frame slide of 4 pixels per frame, which is one lane, and blocks random
            // lane changes for 50 frames.
            if (this.row != this.lastRow) {
                this.moveFrames = 6;
                if (this.row > this.lastRow) {
                    this.vy = 4;
                } else {
                    this.vy = -4;
                }
                this.lastRow = this.row;
                this.cooldownFrames = 50;
            }
            // Dodging snaps to the lane if no slide is running. It then picks a neighbouring row:
            // 0 moves to 1, 3 moves to 2, and a middle row moves up or down at random.
            if (flip) {
                if (this.moveFrames == 0) {
                    this.y = RaceTrack.laneBase - 48 + this.lastRow * 24;
                }
                if (this.row == 0) {
                    this.row = 1;
                } else if (this.row == 3) {
                    this.row = 2;
                } else if (MathUtil.roll(2) == 0) {
                    this.row++;
                } else {
                    this.row--;
                }
                flip = false;
            }
            if (this.body != null) {
                this.body.moveTo(this.x, this.y, 0, (byte) this.heading);
            }
            if (this.vy != 0) {
                this.body.stepAnim();
            }
            if (this.moveFrames > 0) {
                this.moveFrames--;
                // At the end of a slide the y position snaps to the lane line, so rounding cannot
                // drift.
                if (this.moveFrames == 0) {
                    this.vy = 0;
                    this.y = RaceTrack.laneBase - 48 + this.lastRow * 24;
                }
            }
            // Trail effects come from the frame counter and a random roll, independent of the race
            // state.
            if (Game.frame % 8 == 0) {
                this.body.spawnEffect(this.x, this.y, -1, (byte) this.heading, -3);
            }
            if (MathUtil.roll(4) == 0) {
                this.body.spawnEffect(this.x, this.y, 0, (byte) (this.heading == 0 ? 2 : 0), -3);
            }
            if (Game.frame % 6 == 0) {
                this.body.spawnEffect(this.x, this.y, 2, (byte) this.heading, -3);
            }
            if (this.body != null) {
                this.body.updateEffects();
            }
            // A random lane change has a 1-in-120 chance per frame, only with the cooldown over,
            // no slide running and laneMode 0.
            if (this.cooldownFrames <= 0 && MathUtil.roll(120) == 0 && this.lastRow == this.row && this.laneMode == 0) {
                if (this.row == 0) {
                    this.row = 1;
                } else if (this.row == 3) {
                    this.row = 2;
                } else if (MathUtil.roll(2) == 0) {
                    this.row++;
                } else {
                    this.row--;
                }
            }
            if (this.laneMode == 0 || this.laneMode == 2) {
                // An obstacle in this lane whose right edge is 80 to 120 pixels past the scroll
                // position sets flip and returns. That return also skips updateBody and animate
                // for the frame.
                for (int i = 0; i < RaceTrack.obstacles.size(); i++) {
                    final Particle particle;
                    if ((particle = (Particle) RaceTrack.obstacles.get(i)).row == this.row && particle.x + particle.width > RaceTrack.scroll + 80
                            && particle.x + particle.width < RaceTrack.scroll + 120) {
                        flip = true;
                        return;
                    }
                }
                if (aiMode == 2) {
                    // Waits for the track to clear or for more than 100 frames, then stops the
                    // track and sends the hero right at 5 per frame.
                    this.waitTicks++;
                    if (RaceTrack.obstacles.size() == 0 || this.waitTicks > 100) {
                        aiMode = 12;
                        RaceTrack.speed = 0;
                        GameScreen.hero.vx = 5;
                    }
                }
                if (aiMode == 12 && this.x > Screen.width - 50) {
                    RaceTrack.finish();
                }
            } else if (this.laneMode == 1) {
                if (aiMode == 0) {
                    // In laneMode 1, an obstacle 50 to 65 pixels ahead stops the track. The hero
                    // backs off left at 3 per frame, drifting toward the middle lanes: down from
                    // rows 0 and 1, up otherwise.
                    for (int i = 0; i < RaceTrack.obstacles.size(); i++) {
                        final Particle particle;
                        if ((particle = (Particle) RaceTrack.obstacles.get(i)).row == this.row && particle.x + particle.width > RaceTrack.scroll + 50
                                && particle.x + particle.width < RaceTrack.scroll + 65) {
                            aiMode = 1;
                            RaceTrack.speed = 0;
                            GameScreen.hero.vx = -3;
                            if (this.lastRow < 2) {
                                GameScreen.hero.vy = 1;
                                return;
                            }
                            GameScreen.hero.vy = -1;
                            return;
                        }
                    }
                } else if (aiMode == 1 && this.x < 0) {
                    Client.instance().sendChange((byte) 1, (byte) 0);
                    aiMode = 11;
                }
            }
        }
        this.updateBody();
        this.animate(this.animId);
    }

    /**
     * Race walk: constant rightward speed 3, with vertical drift toggled between 0 and 1 by a
     * 1-in-4 roll on every tenth frame. The trail effects and body calls read body directly.
     */
    public final void walk() {
        this.vx = 3;
        if (Game.frame % 10 == 0 && MathUtil.roll(4) == 0) {
            if (this.vy == 0) {
                this.vy = 1;
            } else {
                this.vy = 0;
            }
        }
        this.y += this.vy;
        this.x = this.x + this.vx;
        if (this.body != null) {
            this.body.moveTo(this.x, this.y, 0, (byte) this.heading);
        }
        if (this.vy != 0) {
            this.body.stepAnim();
        }
        if (Game.frame % 8 == 0) {
            this.body.spawnEffect(this.x, this.y, -1, (byte) this.heading, -3);
        }
        if (MathUtil.roll(4) == 0) {
            this.body.spawnEffect(this.x, this.y, 0, (byte) (this.heading == 0 ? 2 : 0), -3);
        }
        if (Game.frame % 6 == 0) {
            this.body.spawnEffect(this.x, this.y, 2, (byte) this.heading, -3);
        }
        if (this.body != null) {
            this.body.updateEffects();
        }
        this.updateBody();
        this.animate(this.animId);
        // Reaching the right edge in aiMode 12 reports once, then moves to 22 so the report is not
        // repeated.
        if (aiMode == 12 && this.x > Screen.width - 50) {
            Client.instance().sendChange((byte) 2, (byte) 0);
            aiMode = 22;
        }
    }

    /**
     * Integer percentage test: 1 checks hp against retreatPct and 2 checks mp against healPct.
     * Truncation counts 7 of 30 hp as 23 percent. maxHp and maxMp must be above 0.
     */
    private boolean useSkillTest(byte byte0) {
        if (byte0 == 1) {
            if (this.hp * 100 / this.maxHp <= Difficulty.retreatPct) {
                return true;
            }
        } else if (byte0 == 2 && this.mp * 100 / this.maxMp <= Difficulty.healPct) {
            return true;
        }
        return false;
    }

    /**
     * Picks among kind-4 items in the given slot that have a count left. targetOrder 0 keeps the
     * lowest rank and 1 the highest; on ties, or with any other order, the first match is kept.
     * Returns null when none match.
     */
    private static Item pickPet(byte byte0) {
        Item pet = null;
        for (int i = 0; i < playerList.size(); i++) {
            Item item = (Item) playerList.get(i);
            if (item.kind == 4 && byte0 == item.slot && item.count > 0) {
                if (pet == null
                        || Difficulty.targetOrder == 0 && item.rank < pet.rank
                        || Difficulty.targetOrder == 1 && item.rank > pet.rank) {
                    pet = item;
                }
            }
        }
        return pet;
    }

    /**
     * Automatic driver for mode 3. It keeps the soft keys in step and sends a heartbeat every 125
     * frames. It sometimes picks a fresh roaming path and turns auto-fight on once no path
     * remains.
     */
    public final void think() {
        if (Game.session.leftCommand != Game.session.keyA || Game.session.rightCommand != Game.session.keyB) {
            Game.session.leftCommand = Game.session.keyA;
            Game.session.rightCommand = Game.session.keyB;
            this.activeCommand = null;
        }
        if (Game.frame % 125 == 0) {
            Client.instance().sendHeartbeat((byte) 0);
        }
        // Rolls 1 in 3 on every 75th frame, or on every call until the first roam, and never in
        // state 2.
        if ((Game.frame % 75 == 0 || !this.scripted) && MathUtil.roll(3) == 0 && this.state != 2) {
            GameScreen.hero.destX = GameScreen.hero.x;
            GameScreen.hero.destY = GameScreen.hero.y;
            if (GameScreen.hero.path != null) {
                GameScreen.hero.pathIndex = 1;
            }
            // Up to 10 rolls look for a spawn point different from the last one; if all 10 repeat
            // it, the old point is used again.
            for (int attempt = 0; attempt < 10; attempt++) {
                final int choice;
                if ((choice = MathUtil.roll(Actor.spawnPoints.length)) != lastSpawnChoice) {
                    lastSpawnChoice = choice;
                    break;
                }
            }
            // The path to the chosen spawn point is limited to 200, and auto-fight stays off while
            // walking it.
            this.path = Game.pathfinder.findPath(Actor.spawnPoints[lastSpawnChoice][0], Actor.spawnPoints[lastSpawnChoice][1],
                    GameScreen.hero.x / Config.tileSize, GameScreen.hero.y / Config.tileSize, 200, this);
            aggroState = 0;
            this.scripted = true;
        }
        if (this.path == null) {
            setAggroState(true);
        }
    }

    /**
     * Skipped in mode 3 and while warping. Movement keys work only when not paused; skill,
     * inventory, skills, map and menu keys also work while paused.
     */
    public final void handleInput() {
        if (Config.mode != 3 && this.warpState == 0) {
            if (!paused) {
                boolean bool = false;
                // Movement needs a live hero outside states 2, 3 and 4, ready, and with no path;
                // velocity is cleared first so a released key stops the hero.
                if (this.state != 4 && this.state != 2 && this.state != 3 && ready && this.path == null && this.hp > 0) {
                    this.vx = 0;
                    this.vy = 0;
                    final Player self = this;
                    // Remembers the order in which the direction keys were pressed
                    for (int key = 0; key < 4; key++) {
                        if (Game.isHeld(key)) {
                            if (self.slotOrder[key] == -1) {
                                self.slotOrder[key] = self.counterInt;
                                self.counterInt++;
                            }
                        } else {
                            self.slotOrder[key] = -1;
                        }
                    }
                    // The held key with the highest stamp wins. Holding left and then pressing up
                    // moves up; releasing up clears its stamp, so left takes over again.
                    int latest = -1;
                    int direction = -1;
                    for (int key = 0; key < self.slotOrder.length; key++) {
                        if (self.slotOrder[key] > latest) {
                            latest = self.slotOrder[key];
                            direction = key;
                        }
                    }
                    if (direction >= 0) {
                        final Actor actor = self;
                        switch (direction) {
                            // Keys 0 to 3 mean left, up, right, down. Only horizontal moves change
                            // facing, and vertical moves use verticalSpeed in mode 4.
                            case 0:
                                actor.state = 1;
                                actor.facing = 0;
                                actor.vx = -actor.speed;
                                actor.vy = 0;
                                break;
                            case 1:
                                actor.state = 1;
                                if (Config.mode == 4) {
                                    actor.vy = -actor.verticalSpeed;
                                } else {
                                    actor.vy = -actor.speed;
                                }
                                actor.vx = 0;
                                break;
                            case 2:
                                actor.state = 1;
                                actor.facing = 2;
                                actor.vx = actor.speed;
                                actor.vy = 0;
                                break;
                            case 3:
                                actor.state = 1;
                                if (Config.mode == 4) {
                                    actor.vy = actor.verticalSpeed;
                                } else {
                                    actor.vy = actor.speed;
                                }
                                actor.vx = 0;
                                break;
                            default:
                                break;
                        }
                    } else {
                        self.counterInt = 0;
                    }
                    if (this.vx == 0 && this.vy == 0) {
                        this.idleTicks++;
                    } else {
                        // Any movement drops the pending move and turns auto-fight off. Standing
                        // still counts idleTicks, which update() uses for position reports.
                        bool = true;
                        this.idleTicks = 0;
                        setAggroState(false);
                    }
                }
                if (bool) {
                    this.pendingMove = null;
                }
                // Opens HUD panel 2 for the current target when the pathfinder is not busy.
                if (Game.isKeyDown(6) && GameScreen.target != null) {
                    Game.consumeKey(6);
                    if (!Game.pathfinder.isBusy()) {
                        GameScreen.hud.open(2);
                    }
                }
                if (Game.isKeyDown(8)) {
                    Game.consumeKey(8);
                    Game.session.chatCommand.activate();
                }
            }
            // Only one skill key is handled per frame; the lowest key in this chain wins.
            if (Game.isKeyDown(1)) {
                this.useSkill(0);
            } else if (Game.isKeyDown(3)) {
                this.useSkill(1);
            } else if (Game.isKeyDown(5)) {
                this.useSkill(2);
            } else if (Game.isKeyDown(7)) {
                this.useSkill(3);
            } else if (Game.isKeyDown(9)) {
                this.useSkill(4);
            }
            if (Game.isKeyDown(10)) {
                Game.consumeKey(10);
                Game.session.inventoryCommand.activate();
            }
            // Either key of each pair opens the command, and both are released so it fires once.
            if (Game.keys[40] || Game.touchMode && Game.keys[12]) {
                Game.releaseKey(40);
                Game.releaseKey(12);
                Game.session.skillsCommand.activate();
            }
            if (Game.keys[41] || Game.touchMode && Game.keys[13]) {
                Game.releaseKey(41);
                Game.releaseKey(13);
                Game.session.mapCommand.activate();
            }
            // Touch mode toggles the HUD instead of opening the menu screen.
            if (Game.isKeyDown(4)) {
                Game.consumeKey(4);
                if (Game.touchMode) {
                    Hud.toggle();
                } else {
                    openScreen((byte) 4);
                }
            }
            // Only one menu shortcut is handled per frame, since each returns after opening its
            // screen.
            if (Game.isMenuOpen()) {
                if (Game.isKeyDown(11)) {
                    Game.consumeKey(11);
                    openScreen((byte) 11);
                    return;
                }
                if (Game.isKeyDown(12)) {
                    Game.consumeKey(12);
                    openScreen((byte) 12);
                    return;
                }
                if (Game.isKeyDown(13)) {
                    Game.consumeKey(13);
                    openScreen((byte) 13);
                    return;
                }
                if (Game.isKeyDown(14)) {
                    Game.consumeKey(14);
                    openScreen((byte) 14);
                    return;
                }
                if (Game.isKeyDown(16)) {
                    Game.consumeKey(16);
                    openScreen((byte) 16);
                    return;
                }
                if (Game.isKeyDown(15)) {
                    Game.consumeKey(15);
                    Game.session.questCommand.activate();
                }
            }
        }
    }

    /**
     * Syncs with the server, resets the panels and the menu, and clears the key order before
     * switching screens. Codes map to menu tabs: 11 to 0, 16 to 1, 13 to 2, 14 to 3, 12 to 4, and
     * 4 to 5 only when the menu lists six entries.
     */
    private void openScreen(byte byte0) {
        Client.instance().sendSync();
        Game.panels.setMode((byte) 0);
        Game.menu.setState(Game.session);
        resetState();
        Game.refreshUi();
        if (Game.currentScreen == Game.menu) {
            if (byte0 == 11) {
                Game.menu.stateIndex = 0;
            } else if (byte0 == 12) {
                Game.menu.stateIndex = 4;
            } else if (byte0 == 13) {
                Game.menu.stateIndex = 2;
            } else if (byte0 == 14) {
                Game.menu.stateIndex = 3;
            } else if (byte0 == 16) {
                Game.menu.stateIndex = 1;
            } else if (byte0 == 4 && Game.menu.list.size() == 6) {
                Game.menu.stateIndex = 5;
            }
            Game.menu.layout();
            Game.menu.view.refresh();
        }
    }

    /**
     * First drops a target that is a dead kind-1 actor or more than sightRange + 60 away. Then,
     * with no target and the hero free, scans all actors round-robin from targetCycle for the best
     * one in sightRange.
     */
    public final void findTarget(boolean quiet) {
        if (GameScreen.target != null
                && (GameScreen.target.kind == 1 && (GameScreen.target.state == 4 || GameScreen.target.dead)
                || Actor.distance(GameScreen.target.x, GameScreen.target.y, this.x, this.y) > sightRange + 60)) {
            GameScreen.target = null;
            Game.session.selection = null;
            if (Hud.targetLocked) {
                Hud.targetLocked = false;
            }
        }
        if (this.state != 2 && this.state != 4) {
            if (GameScreen.target == null) {
                final int entityCount = GameScreen.entities.size();
                // Clamps the start index after the list shrinks. An empty list gives 0, and the
                // loop then never runs, so no modulo by zero happens.
                if (this.targetCycle > entityCount - 1) {
                    this.targetCycle = entityCount > 0 ? entityCount - 1 : 0;
                }
                int threatDist = 1000;
                int threatRank = -1;
                Actor threat = null;
                final int start = this.targetCycle;
                for (int i = 0; i < entityCount; i++) {
                    final Actor actor;
                    final int actorDistance;
                    if ((actorDistance = Actor.distance((actor = (Actor) GameScreen.entities.get((i + start) % entityCount)).x,
                            actor.y, this.x, this.y)) <= sightRange) {
                        final byte kind = actor.kind;
                        // Kind 2 ranks 3, kinds 3 and 4 rank 2, kind 1 ranks 1, kind 0 ranks 0,
                        // and others rank -1. A higher rank wins at any distance, and within a
                        // rank the nearest wins. A kind-3 actor at 120 beats a kind-1 actor at 50.
                        int actorThreatRank = -1;
                        switch (kind) {
                            case 0:
                                actorThreatRank = 0;
                                break;
                            case 1:
                                actorThreatRank = 1;
                                break;
                            case 2:
                                actorThreatRank = 3;
                                break;
                            case 3:
                            case 4:
                                actorThreatRank = 2;
                                break;
                            default:
                                break;
                        }
                        // targetCycle stores the winner's list index, where the next scan starts.
                        if (actorThreatRank >= threatRank && !isExcluded(actor)
                                && (actor.kind != 2 || !quiet)
                                && (actorDistance < threatDist || actorThreatRank > threatRank)) {
                            // With quiet set, kind-2 actors are never chosen; equal distances keep
                            // the one met first from the start index.
                            threat = actor;
                            threatDist = actorDistance;
                            this.targetCycle = (i + start) % entityCount;
                            threatRank = actorThreatRank;
                        }
                    }
                }
                if (threat != null) {
                    GameScreen.target = threat;
                    if (!Game.touchMode) {
                        Game.session.selection = GameScreen.target.asSelection();
                    }
                }
            }
        }
    }

    /**
     * Excludes the hero, the current target, invulnerable actors and kind 10. Dead or state-4
     * actors are also excluded, except kind 0, which stays selectable.
     */
    private static boolean isExcluded(Actor actor) {
        if (actor != GameScreen.hero && (actor.state != 4 && !actor.dead || actor.kind == 0) && !actor.invulnerable
                && (GameScreen.target == null || actor != GameScreen.target) && actor.kind != 10) {
            return false;
        }
        return true;
    }

    /**
     * Picks the next target after the current one in list order, wrapping to the start. On team 0,
     * kind-0 actors from the current index on are tried first; after that pass kind 0 is skipped.
     * Turns auto-fight off first.
     */
    public final void retargetNearest() {
        setAggroState(false);
        if (this.state == 2) {
            return;
        }
        int n = -1;
        if (GameScreen.target != null) {
            for (int i = 0; i < GameScreen.entities.size(); i++) {
                if ((Actor) GameScreen.entities.get(i) == GameScreen.target) {
                    n = i;
                    break;
                }
            }
        }
        // On team 0 with no current target, n becomes the list size, so the middle loop is skipped
        // and the final loop scans the whole list.
        if (this.team == 0) {
            if (n >= 0) {
                for (int i = n; i < GameScreen.entities.size(); i++) {
                    final Actor actor;
                    if ((actor = (Actor) GameScreen.entities.get(i)).kind == 0 && !isExcluded(actor)
                            && Actor.distance(actor.x, actor.y, this.x, this.y) < sightRange) {
                        GameScreen.target = actor;
                        if (!Game.touchMode) {
                            Game.session.selection = GameScreen.target.asSelection();
                        }
                        return;
                    }
                }
            } else {
                n = GameScreen.entities.size();
            }
        }
        if (n >= 0) {
            for (int i = n; i < GameScreen.entities.size(); i++) {
                final Actor actor;
                if (!isExcluded(actor = (Actor) GameScreen.entities.get(i)) && (this.team != 0 || actor.kind != 0)
                        && Actor.distance(actor.x, actor.y, this.x, this.y) < sightRange) {
                    GameScreen.target = actor;
                    if (!Game.touchMode) {
                        Game.session.selection = GameScreen.target.asSelection();
                    }
                    return;
                }
            }
        } else {
            // With no current target off team 0, the whole list is scanned from the start.
            n = GameScreen.entities.size();
        }
        for (int i = 0; i < n; i++) {
            final Actor actor;
            if (!isExcluded(actor = (Actor) GameScreen.entities.get(i)) && (this.team != 0 || actor.kind != 0)
                    && Actor.distance(actor.x, actor.y, this.x, this.y) < sightRange) {
                GameScreen.target = actor;
                if (!Game.touchMode) {
                    Game.session.selection = GameScreen.target.asSelection();
                }
                return;
            }
        }
    }

    /**
     * While paused, only queues the slot and sends it to the server. Otherwise a slot's pending
     * action is triggered. Self-targeted category-2 items are used directly, and everything else
     * becomes a skill request on the current target.
     */
    public final void useSkill(int i) {
        Game.refreshUi();
        if (paused) {
            final QueuedSkill queued;
            (queued = new QueuedSkill()).slot = i;
            // The queue keeps the four most recent requests.
            bagGoods.add(queued);
            if (bagGoods.size() > 4) {
                bagGoods.removeAt(0);
            }
            Client.instance().sendSkill((byte) i);
            return;
        }
        if (this.state != 2 && this.state != 4 && this.hp > 0) {
            final Slot slot;
            if ((slot = Player.slots[activeSet][i]).pending != null) {
                slot.pending.trigger();
                return;
            }
            if (slot.binding != null && slot.binding.usable && !Game.pathfinder.isBusy()) {
                final int index = i;
                final Player self = this;
                final boolean bool;
                final Avatar avatar;
                if ((avatar = Avatar.find(Player.slots[activeSet][index].binding.skillId)).category == 2) {
                    // Category 2 runs locally for variants 1 and 2, and for variant 3 only against
                    // a hostile target.
                    if (avatar.variant == 1 || avatar.variant == 2) {
                        bool = true;
                    } else if (avatar.variant == 3) {
                        bool = self.isHostile(GameScreen.target);
                    } else {
                        bool = false;
                    }
                } else {
                    bool = false;
                }
                if (bool) {
                    useSlot(i);
                    return;
                }
            }
            // Without a target, an unbound or non-local slot does nothing.
            if (GameScreen.target != null) {
                GameScreen.target.requestSkill(i);
            }
        }
    }

    public final void autoSkill() {
        if (this.state != 4 && this.hp > 0) {
            for (int i = 0; i < slots[0].length; i++) {
                // Tries slot 2 first, then slots 0 and 1, then the rest
                int index = i;
                // Five slots are tried in the order 2, 0, 1, 3, 4, and the first one bound, off
                // cooldown and affordable is used.
                if (i == 0) {
                    index = 2;
                } else if (i <= 2) {
                    index = i - 1;
                }
                final Slot slot;
                final Avatar avatar;
                if ((slot = slots[activeSet][index]).binding != null
                        && CountdownBadge.getByKey((avatar = Avatar.find(slot.binding.skillId)).badgeKey).isExpired()
                        && this.mp >= scaleCost(avatar.cost)) {
                    useSlot(index);
                    return;
                }
            }
        }
    }

    /**
     * Returns true only when the action was started. Auto-fight is switched on even if a later
     * check fails. The checks are cooldown, mode rules, mp against the scaled cost, and blocking
     * effects of type 1 or 5.
     */
    private boolean tryUseItem(Avatar avatar) {
        if (avatar == null) {
            return false;
        }
        setAggroState(true);
        if (!CountdownBadge.getByKey(avatar.badgeKey).isExpired()) {
            return false;
        }
        if (Config.mode == 4 && avatar.category == 1
                || Config.mode != 4 && avatar.category == 4) {
            // The use is blocked here; the message says why.
            Hud.showMessage(Strings.useBlocked, Palette.defaultColor);
            // Category 1 is refused in mode 4, and category 4 in every other mode.
            return false;
        }
        if (this.mp < scaleCost(avatar.cost)) {
            Hud.showMessage(Strings.notEnoughPower, Palette.defaultColor);
            return false;
        }
        final Actor actor = this;
        boolean blocked = false;
        for (int i = 0; i < actor.effects.size(); i++) {
            final Sprite effect;
            if ((effect = (Tuning) actor.effects.get(i)).typeCode == 1 || effect.typeCode == 5) {
                blocked = true;
                break;
            }
        }
        if (blocked) {
            return false;
        }
        EntityList targets = new EntityList();
        final Avatar source = avatar;
        final Player self = this;
        final EntityList entityList = new EntityList();
        // Offensive items hit the target plus same-kind hostile actors within 120 pixels of it, in
        // list order. They stop at limit entries including the target, so a limit of 1 or less
        // hits the target alone.
        if (source.category != 2) {
            if (GameScreen.target == null) {
                return false;
            }
            entityList.add(new SpawnEntry(GameScreen.target.id, GameScreen.target.kind));
            final byte kind = GameScreen.target.kind;
            for (int i = 0; i < GameScreen.entities.size() && entityList.size() < source.limit; i++) {
                final Actor other;
                if ((other = (Actor) GameScreen.entities.get(i)).kind == kind
                        && other != GameScreen.target && self.isHostile(other)
                        && Actor.distance(GameScreen.target.x, GameScreen.target.y, other.x, other.y) <= 120) {
                    entityList.add(new SpawnEntry(other.id, kind));
                }
            }
        } else {
            // Category 2 adds the hero for variants 1 and 2, and the target for variant 3 or for
            // variant 2 on a kind-0 target.
            if (source.variant == 1 || source.variant == 2 || source.variant == 2) {
                entityList.add(new SpawnEntry(self.id, self.kind));
            }
            if (GameScreen.target != null && (source.variant == 2 && GameScreen.target.kind == 0 || source.variant == 3)) {
                entityList.add(new SpawnEntry(GameScreen.target.id, GameScreen.target.kind));
            }
        }
        targets = entityList;
        // In mode 3, each found entry gets setRange(maxHp / 10, hp - maxHp / 10); maxHp 200 and hp
        // 150 give 20 and 130.
        if (Config.mode == 3) {
            for (int i = 0; i < targets.size(); i++) {
                final SpawnEntry spawnEntry;
                final Actor found;
                if ((found = Actor.findById((int) (spawnEntry = (SpawnEntry) targets.get(i)).id, spawnEntry.kind)) != null) {
                    spawnEntry.setRange(found.maxHp / 10, found.hp - found.maxHp / 10);
                }
            }
        }
        final ObjectId action;
        if (avatar == null) {
            action = null;
        } else {
            // The action copies the item's title, id, animation, cooldown key, cost and ranges;
            // category 2 also gets effect 46.
            final ObjectId built = new ObjectId(source.title, source.id);
            if (source.category == 2) {
                built.addEffect((byte) 1, (short) 46, (short) 0);
            }
            built.attackKind = source.rangeA;
            built.duration = source.animation;
            built.weaponId = source.badgeKey;
            built.speed = source.cost;
            built.range = source.rangeB;
            built.priority = 0;
            action = built;
        }
        if (action != null && targets.size() != 0) {
            if (avatar.category == 1 || avatar.category == 4) {
                this.lastTarget = GameScreen.target;
            }
            // The move starts at once. Under effect 8 it is marked done, so update() releases it
            // on its next pass.
            this.pendingMove = new MoveEvent(this, targets, action);
            this.pendingMove.run();
            if (hasEffect((short) 8)) {
                this.pendingMove.done = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Integer per-mille increase: cost 40 with growthPermille 250 gives 40 + 10000 / 1000 = 50.
     */
    private static int scaleCost(int i) {
        return i + i * growthPermille / 1000;
    }

    /**
     * Does nothing for an unbound slot; otherwise runs the bound item through tryUseItem, which
     * also enables auto-fight.
     */
    public final void useSlot(int i) {
        final Slot slot;
        if ((slot = slots[activeSet][i]).binding == null) {
            return;
        }
        tryUseItem(Avatar.find(slot.binding.skillId));
    }

    /**
     * Keeps the soft-key commands in step with the hero's state, but only on the session screen in
     * screenMode 0. A dead hero gets revive in mode 1 and respawn otherwise; on touch these go
     * into selection and are refreshed. screenMode 1 shows the exit commands.
     */
    private void syncStatus() {
        if (GameScreen.screenMode == 0) {
            if (Game.currentScreen == Game.session) {
                if (Config.mode == 3) {
                    if (Game.session.leftCommand != Game.session.keyA
                            || Game.session.rightCommand != Game.session.keyB) {
                        Game.session.leftCommand = Game.session.keyA;
                        Game.session.rightCommand = Game.session.keyB;
                        this.activeCommand = null;
                    }
                } else if (this.state == 4) {
                    if (Config.mode == 1) {
                        if (!Game.touchMode) {
                            if (Game.session.leftCommand != Game.session.reviveCommand) {
                                Game.session.leftCommand = Game.session.reviveCommand;
                            }
                        } else if (Game.session.selection != Game.session.reviveCommand) {
                            Game.session.selection = Game.session.reviveCommand;
                            Game.session.reviveCommand = Display.refresh(Game.session.reviveCommand, 0);
                        }
                    } else if (!Game.touchMode) {
                        if (Game.session.leftCommand != Game.session.respawnCommand) {
                            Game.session.leftCommand = Game.session.respawnCommand;
                        }
                    } else if (Game.session.selection != Game.session.respawnCommand) {
                        Game.session.selection = Game.session.respawnCommand;
                        Game.session.respawnCommand = Display.refresh(Game.session.respawnCommand, 0);
                    }
                } else if (!Game.touchMode) {
                    if (Game.session.leftCommand != Game.session.skillsCommand) {
                        Game.session.leftCommand = Game.session.skillsCommand;
                    }
                    if (Game.session.rightCommand != Game.session.mapCommand) {
                        Game.session.rightCommand = Game.session.mapCommand;
                    }
                } else if (Game.session.selection == Game.session.respawnCommand
                        || Game.session.selection == Game.session.reviveCommand) {
                    Game.session.selection = null;
                }
            }
        } else if (GameScreen.screenMode == 1) {
            if (Game.session.leftCommand != Game.session.exitLeftCommand) {
                Game.session.leftCommand = Game.session.exitLeftCommand;
            }
            if (Game.session.rightCommand != Game.session.exitRightCommand) {
                Game.session.rightCommand = Game.session.exitRightCommand;
            }
            if (Game.session.selection != null) {
                Game.session.selection = null;
            }
        }
    }

    /**
     * Rules are checked in order and the first match decides. For a team-4 hero, a team-5 actor on
     * layer 0 is hostile, but on layer 2 it falls through to false. A team-1 hero finds remaining
     * actors hostile only by id in skillIds.
     */
    public final boolean isHostile(Actor actor) {
        if (actor == null || actor.isDead() || actor.state == 4) {
            return false;
        }
        if (Game.pathfinder.isBusy()) {
            return false;
        }
        if (actor.kind == 1) {
            return true;
        }
        if (actor.kind == 2) {
            return false;
        }
        // Camp rules apply only when the hero has a camp. The hero's own followers in its camp are
        // friendly, camps 0 and 1 treat camp 2 as hostile, and camp 2 treats every camped actor as
        // hostile.
        if (this.camp != -1) {
            if (actor.camp == this.camp && actor.leaderId == this.id) {
                return false;
            }
            if ((this.camp == 0 || this.camp == 1) && actor.camp == 2) {
                return true;
            }
            if (this.camp == 2 && actor.camp != -1) {
                return true;
            }
        }
        if (actor.rangeLimit < 0) {
            return false;
        }
        if (this.team == 0) {
            return true;
        }
        if (actor.team == 0) {
            return true;
        }
        if (actor.team == 1) {
            return true;
        }
        if (this.team == 3 || this.team == 2) {
            if (actor.team >= 0) {
                return true;
            }
        }
        if (this.team >= 4) {
            if (actor.team >= 0 && actor.team != this.team && actor.layer != 2 && actor.layer != 3) {
                return true;
            }
        }
        if (this.team == 1) {
            for (int i = 0; i < skillIds.length; i++) {
                if (actor.id == skillIds[i]) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Credits kill tasks for the leading kind-1 entries whose amount is 0 or less; the loop stops
     * at the first non-kind-1 entry. It then hands the list to an idle hero sprite of the same
     * type if one exists, and dispatches with sending switched off when a sprite took it.
     */
    public final void emit(ObjectId action, EntityList list) {
        if (GameScreen.cameraMode == 2) {
            Input.setActive(false);
        }
        if (list != null) {
            SpawnEntry spawnEntry;
            for (int i = 0; i < list.size() && (spawnEntry = (SpawnEntry) list.get(i)).kind == 1; i++) {
                if (spawnEntry.amount <= 0) {
                    try {
                        final Monster monster;
                        if ((monster = (Monster) Actor.findById(spawnEntry.id, (byte) 1)) != null) {
                            // Picks the quest with a matching unfinished kill task, preferring priority 1
                            Party best = null;
                            // Only active quests (state 1) are considered. A later quest replaces
                            // the pick only when its priority value is not higher, and a
                            // priority-1 match ends the search.
                            boolean done = false;
                            for (int questIndex = 0; questIndex < sellGoods.size() && !done; questIndex++) {
                                final Party quest;
                                if ((quest = (Party) sellGoods.get(questIndex)).state == 1 && (best == null || best.priority >= quest.priority)) {
                                    for (int taskIndex = 0; taskIndex < quest.members.size(); taskIndex++) {
                                        final Task task;
                                        if ((task = (Task) quest.members.get(taskIndex)).kind == 1 && task.targetId == monster.templateId
                                                && task.progress < task.max) {
                                            best = quest;
                                            if (quest.priority == 1) {
                                                done = true;
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            if (best != null) {
                                // Only the first matching unfinished task of the chosen quest
                                // gains one point of progress.
                                for (int taskIndex = 0; taskIndex < best.members.size(); taskIndex++) {
                                    final Task task;
                                    if ((task = (Task) best.members.get(taskIndex)).kind == 1 && task.targetId == monster.templateId
                                            && task.progress < task.max) {
                                        task.progress++;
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
        // The first free sprite wins: idle, unclaimed, unexpired, untargeted, of the action's type
        // and owned by the hero.
        boolean send = true;
        int i = 0;
        while (i < GameScreen.sprites.size()) {
            final Sprite sprite;
            if ((sprite = (Sprite) GameScreen.sprites.get(i)).state != 0 || sprite.claimed || sprite.expired
                    || sprite.typeCode != action.typeCode || sprite.targetId != -1 || sprite.owner == null
                    || sprite.owner != GameScreen.hero) {
                i++;
                continue;
            }
            sprite.setTargets(list);
            sprite.active = false;
            sprite.claimed = true;
            send = false;
            break;
        }
        CastDispatcher.dispatch(list, this, send);
    }

    /**
     * Binds an action with its icon, or else an item; when both are null the slot is left as it
     * was. Outside mode 4 the database is flushed after each call.
     */
    public static void bindSlot(int i, ObjectId action, Item item) {
        if (action != null) {
            Player.slots[activeSet][i].bind(action, action.icon);
        } else if (item != null) {
            Player.slots[activeSet][i].bindItem(item);
        }
        if (Config.mode != 4) {
            Database.flush();
        }
    }

    /**
     * Starts cooldown n in milliseconds. Unless bool is set, effect 8 raises n by half and
     * damageReduction cuts it per mille, so 4000 becomes 6000 and then 5400 at 100. The result
     * never goes below 1000.
     */
    public static void setBadge(int i, int n, boolean bool) {
        final CountdownBadge badge = CountdownBadge.getByKey(i);
        if (!bool) {
            if (GameScreen.hero.hasEffect((short) 8)) {
                n += n / 2;
            }
            n -= n * Player.damageReduction / 1000;
        }
        if (n < 1000) {
            n = 1000;
        }
        badge.createdAt = Game.now;
        badge.remaining = n;
        badge.maxValue = n;
    }

    /**
     * Subtracts the scaled cost without a floor, so mp can go negative if the caller did not
     * check.
     */
    public final void spendCost(int i) {
        this.mp -= scaleCost(i);
    }

    /**
     * True for side 0 or for the hero's own side.
     */
    public static boolean isReady(byte byte0) {
        if (GameScreen.hero.side != byte0 && byte0 != 0) {
            return false;
        }
        return true;
    }

    /**
     * Turning on records the anchor only when the state actually changes, so repeated calls keep
     * the first anchor. Turning off clears only positive values.
     */
    public static void setAggroState(boolean bool) {
        if (bool) {
            if (Player.aggroState != Player.defaultAggro) {
                Player.aggroState = Player.defaultAggro;
                Player.targetX = GameScreen.hero.x;
                Player.targetY = GameScreen.hero.y;
            }
        } else {
            if (Player.aggroState > 0) {
                Player.aggroState = 0;
            }
        }
    }

    private boolean hasEffect(short type) {
        for (int i = 0; i < effects.size(); i++) {
            final Tuning effect;
            if ((effect = (Tuning) effects.get(i)).typeCode == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Effect types 1 and 8 block movement; update() relies on this to freeze the hero.
     */
    private boolean hasBlockingEffect() {
        for (int i = 0; i < effects.size(); i++) {
            final Sprite effect;
            if ((effect = (Tuning) effects.get(i)).typeCode == 1
                    || effect.typeCode == 8) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the hero at its position. For warpState 1 it paths to 24 pixels left of and 24 below
     * the spawn point, then tries the right side; if neither path fits within 20 steps, it jumps
     * to the left spot. warpState 3 does the same 48 pixels above.
     */
    public final void resetTarget() {
        this.destX = this.x;
        this.destY = this.y;
        if (this.warpState == 1) {
            final int leftX = this.spawnX - 24;
            final int belowY = this.spawnY + 24;
            this.path = Game.pathfinder.findPath(leftX / Config.tileSize, belowY / Config.tileSize,
                    this.x / Config.tileSize, this.y / Config.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                final int rightX = this.spawnX + 24;
                final int rightBelowY = this.spawnY + 24;
                this.path = Game.pathfinder.findPath(rightX / Config.tileSize, rightBelowY / Config.tileSize,
                        this.x / Config.tileSize, this.y / Config.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.x = this.spawnX - 24;
                this.y = this.spawnY + 24;
            }
        } else if (this.warpState == 3) {
            final int leftX = this.spawnX - 24;
            final int aboveY = this.spawnY - 48;
            this.path = Game.pathfinder.findPath(leftX / Config.tileSize, aboveY / Config.tileSize,
                    this.x / Config.tileSize, this.y / Config.tileSize, 20, this);
            if (this.path == null || this.path.length > 20) {
                final int rightX = this.spawnX + 24;
                final int rightAboveY = this.spawnY - 48;
                this.path = Game.pathfinder.findPath(rightX / Config.tileSize, rightAboveY / Config.tileSize,
                        this.x / Config.tileSize, this.y / Config.tileSize, 20, this);
            }
            if (this.path == null || this.path.length > 20) {
                this.path = null;
                this.x = this.spawnX - 24;
                this.y = this.spawnY - 48;
            }
        }
    }

    /**
     * Paths back to the spawn point within 20 steps, or jumps there when no such path exists.
     * Setting pathIndex to 1 skips the path's first entry.
     */
    public final void markDone() {
        this.destX = this.x;
        this.destY = this.y;
        final int startX = this.spawnX;
        final int startY = this.spawnY;
        this.path = Game.pathfinder.findPath(startX / Config.tileSize, startY / Config.tileSize,
                this.x / Config.tileSize, this.y / Config.tileSize, 20, this);
        GameScreen.hero.pathIndex = 1;
        if (this.path == null || this.path.length > 20) {
            this.path = null;
            this.x = this.spawnX;
            this.y = this.spawnY;
        }
    }

    /**
     * Moves the view home, snapping once PacketHandler reports loaded and scrolling otherwise, and
     * restarts spawnTimer.
     */
    public final void setTargetAbove() {
        if (PacketHandler.isLoaded) {
            Game.screenManager.snapTo(Game.screenManager.homeX, Game.screenManager.homeY);
        } else {
            Game.screenManager.moveTo(Game.screenManager.homeX, Game.screenManager.homeY);
        }
        this.spawnTimer = 0;
    }

    /**
     * Paths to the given world point with a limit of 30; setting pathIndex to 1 skips the path's
     * first entry.
     */
    public final void setTarget(int tx, int ty) {
        this.destX = this.x;
        this.destY = this.y;
        this.path = Game.pathfinder.findPath(tx / Config.tileSize, ty / Config.tileSize,
                this.x / Config.tileSize, this.y / Config.tileSize, 30, this);
        GameScreen.hero.pathIndex = 1;
    }

    /**
     * Sends action 1 for every kind-7 item in playerList.
     */
    public static void summonPets(byte byte0) {
        for (int i = 0; i < playerList.size(); i++) {
            final Item item;
            if ((item = (Item) playerList.get(i)).kind == 7) {
                Client.instance().sendItem((byte) 1, item.itemId, item.kind, item.count);
            }
        }
    }

    /**
     * Sends action 2 for every kind-7 item in monsterList.
     */
    public static void recallPets(byte byte0) {
        for (int i = 0; i < monsterList.size(); i++) {
            final Item item;
            if ((item = (Item) monsterList.get(i)).kind == 7) {
                Client.instance().sendItem((byte) 2, item.itemId, item.kind, item.count);
            }
        }
    }

    /**
     * Clears the remembered key order, so keys held before the reset do not keep steering
     * afterwards.
     */
    public final void resetState() {
        this.slotOrder = new int[]{-1, -1, -1, -1};
        super.resetState();
    }

    /**
     * Wraps frame when it runs past the stance table, and holds frame 0 while paused.
     */
    public final void cycleFrame() {
        if (this.frame > this.stanceTable.length - 1) {
            this.frame = 0;
        }
        if (paused) {
            this.frame = 0;
        }
        this.frameIndex = this.stanceTable[this.frame];
    }

    public static void recalcBonus() {
        // The sum is cast to short, so it must stay within short range.
        Player.damageReduction = (short) (Player.bonusHigh + Player.bonusLow);
    }

    /**
     * Releases at most one pending unit per call, for each full second after regenStart.
     * regenStart moves forward by exactly 1000 ms, so a backlog is worked off over later calls:
     * 3500 ms elapsed gives one unit now and another on the next call.
     */
    public final void tickRegen() {
        int elapsed;
        if (this.pendingCount > 0 && (elapsed = (int) (Game.now - this.regenStart)) > 1000) {
            this.pendingCount--;
            this.regenStart += 1000L;
        }
    }

    /**
     * Cancels any pending move and casts a single effect on the hero itself. The target entry is
     * given the range 0 to the current hp, and the action uses id -1.
     */
    public final void sendCommand(byte byte0, short effectId, short value) {
        if (this.pendingMove != null) {
            this.pendingMove.cancel();
        }
        final EntityList entityList = new EntityList();
        final SpawnEntry spawnEntry;
        (spawnEntry = new SpawnEntry(this.id, this.kind)).setRange(0, this.hp);
        entityList.add(spawnEntry);
        final ObjectId action;
        (action = new ObjectId((short) -1, effectId)).addEffect(byte0, effectId, value);
        this.performCast(action, entityList);
    }
}
