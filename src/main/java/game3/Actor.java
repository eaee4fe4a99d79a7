package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameImage;
import game3.com.silvershield.onepiece.KeyedTable;

/**
 * Base of everything that stands on the map: players (Hero, Npc), npcs (Npc), monsters (Entity),
 * pets (Monster), drops and markers (Enemy2). All of them live in World.units and are found there
 * by id and kind.
 */
public class Actor {
    /** Tile points (column, row) of a battle map (map type 3), sent with the map. */
    public static byte[][] spawnPoints;
    /** Shadow drawn under a dead actor, an empty slot and a corpse. */
    public static GameImage shadowImage;
    /** Marker drawn over an Enemy2 in state 1. */
    public static GameImage iconSheet;
    /** Lines of the dialog the server sent last, and the line shown. */
    public static String[] dialogPages;
    public static int dialogPage;

    static {
        Static.regClass(77);
        cinitclone();
    }

    public static void cinitclone() {
        // An empty array rather than null, so its length is 0 until a battle map sends its points.
        spawnPoints = new byte[0][];
        shadowImage = GameImage.load("/ui/shadow.png");
        iconSheet = GameImage.load("/ui/marker.png");
        dialogPages = null;
        dialogPage = 0;
    }

    // identity
    public short id;
    /** 0 player, 1 monster, 2 npc, 3 and 4 item drops, 5 and 7 other drops, 10 pet. */
    public byte kind;
    /** Drop subtype (kind 3 and 4), checked by the hero's loot rules. */
    public byte subtype;
    public String name;
    public String label;
    public int level;
    public short ownerId;
    /** Variant of a pet's frame set (0, 1 or 2). */
    public byte variant;

    // position and movement
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    /** Home point: where the actor returns to and where scripted boarding walks to. */
    public int homeX;
    public int homeY;
    /** Saved point to come back to. */
    public int prevX;
    public int prevY;
    public int lastX;
    public int lastY;
    public int velX;
    public int velY;
    /** Step along x (and y unless verticalSpeed says otherwise). */
    public int moveSpeed;
    /** Step along y. */
    public int dashSpeed;
    /** Walk direction: 0 left, 1 up, 2 right, 3 down. */
    public int dir;
    /** Side the sprite faces: 2 right, anything else left (mirrored). */
    public int direction;
    /** Distance to the target within which a task counts as arrived. */
    public int arriveDistance;
    public short[] path;
    public int pathIndex;
    public int pathState;
    public int pathTicks;
    public int stillTicks;

    // state
    /** 0 idle, 1 walking, 2 acting, 3 hit, 4 dead, 5 jumping. */
    public int state;
    /** 0 on foot; 1 to 4 the scripted boarding and leaving of a vehicle. */
    public int vehicleState;
    public int stage;
    public int stageTicks;
    /** Ticks into the current jump (state 5). */
    public int frame;
    public boolean removed;
    public int removeDelay;
    public boolean despawned;
    public boolean dead;
    public boolean hidden;
    public boolean invisible;
    public boolean visible = true;
    public boolean synced;
    public long spawnTime;
    public int depthOffset;
    public int sortY;
    public int phaseOffset;
    public int deathTicks;

    // fighting
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public byte faction = -1;
    public byte group;
    public byte stance;
    public byte rank;
    public int tierLevel;
    public int charges;
    public Actor target;
    public EntityList effects = new EntityList();
    public EntityList taskQueue = new EntityList();
    public Task moveTask;
    public Attack queuedMove;
    public Item companion;
    /** A pet follows this actor. */
    public boolean hasPet;
    public Fighter vehicle;

    // drawing
    public int width;
    public int height;
    public int lift;
    public int jumpHeight;
    public int corpseX;
    public int corpseY;
    public int corpseLift;
    public short spriteId = -1;
    public int[][] animations;
    public int[] idleFrames;
    public int[] frameCycle;
    public int frameCount = 1;
    public int frameIndex;
    /** The sprite frame picked from the cycle at frameIndex. */
    public int pose;
    public int frameSpeed = 1;
    public int animTick;
    public int transform;
    public byte nameColor;
    public boolean idleVariant;
    public short[] parts;
    /** Part frames and flag colour of the vehicle this actor rides (Fighter.setFrames). */
    public short[] skin;
    public byte colorId;
    /** Pose shown while riding. */
    public int animIndex;
    public FloatingText bubble;
    /** Skill icons an npc casts by itself. */
    public short[] skills;
    /** How the actor answers a talk (Npc.performAction): its status (-10). */
    public byte npcRole;
    public long lastInfoRequest;
    public Button hintButton;

    // the hero's timers and walking bookkeeping
    public long minTime;
    public int spellCooldown;
    public long maintainInterval;
    public int statusFlags;
    public int comboCount;
    public short[] pathLinks;
    public int[] pathBuf;
    public int nextSpawn;
    /** Walk direction kept while the actor may not turn. */
    public int homeDir;
    public int restTicks;

    // markers drawn over an Enemy2
    public int barWidth;
    public int shakeStep;
    public byte layer;
    public int hitFlash;
    public int lives;
    public int velocity;
    public int labelOffset;
    public int alertIndex = -1;
    public GameImage sprite;
    public int spriteX;
    public int spriteY;
    public int moveDir;

    // shown in panels and ship slots (the caller's names; no second name found)
    public Clan clan;
    public byte status;
    public ActorEffect effect;
    /** Worn equipment by slot number ("0", "1" ...). */
    public KeyedTable equipment = new KeyedTable();
    public EntityList tradeItems;
    public byte tradeState;
    public String tradeMessage;
    public int gold;
    public int nextFacing;
    public long remaining;
    public int standFrame;
    public int walkFrame;
    public int jumpFrame;
    public int attackFrame;
    public int hitFrame;
    public int extraFrame;
    public short attack;
    public short defense;
    public short attackRange;
    public short slotIndex;
    public int expPercent;
    public short headId;
    public short bodyId;
    public short legId;
    public short hairStyle;
    public short faceStyle;
    public byte rewardType;
    public int rewardValue;
    public short effectId;
    public short effectLevel;
    public byte teamIndex;
    public byte moveMode;
    public byte combatState;
    public short imageId;
    public long expireTime;
    public String subtitle;
    public String note;
    public long deathTime;
    public short skinId;
    public int actionState;
    public byte markerColor;
    public byte visibility;
    /** Frames until the move the server sent (moveX, moveY) starts; -1 while none waits. */
    public int moveDelay = -1;
    public int moveX;
    public int moveY;
    public Actor pendingTarget;
    public int action;
    public int delay;
    /** The character class of a player. */
    public byte classId;
    /** The player's id in party, clan and friend lists: the hero's own actor id (command 0). */
    public int playerId;
    /** Ticks before a knocked actor acts again. */
    public int cooldown;
    // the player's own switches kept with the session (the two blocks come with command -70)
    public byte autoMode;
    public byte blockPartyInvites;
    public byte blockFriendRequests;
    /** Template id: a monster's type in the monster table, a drop's item type. */
    public short typeId;
    /** Experience points the server reports (the hero's, a killer's). */
    public int exp;
    /** Stat bonuses the server sends with the hero: ItemRef (type, value). */
    public EntityList stats = new EntityList();
    /** Taking part in the battle of a battle map (map type 3). */
    public boolean inBattle;
    /** The mode-7 status box this drop belongs to. */
    public StatusPanel perk;
    /** Combat stance sent by the server: its side and flag. */
    public byte combatDirection;
    public byte combatFlag;
    /** When the server last set the actor's auto mode (-71). */
    public long castTick;
    /** A value the server marked on the actor and the tick it came (Game.tick). */
    public short pendingValue;
    public int frameTime;
    /** Buff figures the server sends: type 0 its timer, type 6 its value. */
    public short buffTimer;
    public short buffValue;

    // set by the skills a BossStage plays on the actor
    /** Sideways push per tick: update moves the actor by it and lets it die down to 0. */
    public int pushX;
    /** Ticks in the current state (initState starts it again). */
    public int stateTime;
    /** Sideways jitter while a skill shakes the actor. */
    public int shake;
    /** Knockback the skill hands on, and how damage numbers show (1: negated). */
    public int knock;
    public int damageMode;
    /** The point a held actor is kept at. */
    public int holdX;
    public int holdY;
    /** Cannot act while a skill plays. */
    public boolean locked;
    /** Held in the air: no falling back while set. */
    public boolean suspended;
    /** Not drawn by the map while the skill draws it. */
    public boolean paintState;
    public boolean airborne;
    public boolean falling;
    public boolean flagged;
    public boolean hitConfirmed;
    public boolean engaged;
    public boolean canMove = true;
    public boolean released;

    public Actor() {
        this.phaseOffset = MathUtil.nextInt(75);
        this.arriveDistance = 8;
        this.moveSpeed = 7;
        this.dashSpeed = 7;
        // One pose, 0, so the cycle always has an entry at frameIndex 0 before a state picks its
        // own cycle.
        this.frameCycle = new int[]{0};
    }

    /**
     * The actor of that kind with that id in World.units, or null.
     */
    public static Actor find(int id, byte kind) {
        // Null slots are skipped; the first actor matching both id and kind wins.
        for (int i = 0; i < World.units.size(); ++i) {
            Actor actor = (Actor) World.units.get(i);
            if (actor != null && actor.id == id && actor.kind == kind) {
                return actor;
            }
        }
        return null;
    }

    /**
     * The pet (kind 10) that follows the actor with that id, or null.
     */
    public static Actor findById(int ownerId) {
        for (int i = 0; i < World.units.size(); ++i) {
            Actor actor = (Actor) World.units.get(i);
            if (actor != null && actor.kind == 10 && actor.ownerId == ownerId) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Length of the vector (dx, dy), rounded down.
     */
    public static int distance(int dx, int dy) {
        // Squared in double so large gaps do not overflow int: 50000 squared is 2.5e9, past int's
        // range. (3, 4) gives 5.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public static int distance(int x1, int y1, int x2, int y2) {
        return distance(x2 - x1, y2 - y1);
    }

    /**
     * Whether a box of that size standing at (x, y) (feet at the bottom centre) overlaps the
     * visible part of the map.
     */
    public static boolean isAreaInView(int x, int y, int width, int height) {
        int left = BaseScreen.view.x;
        int top = BaseScreen.view.y;
        // The box spans x - width/2 to x + width/2 and y - height to y; touching the view edge
        // counts as in view.
        return x + width / 2 >= left && x - width / 2 <= left + Display2.screenWidth && y >= top && y - height <= top + Display2.screenHeight;
    }

    public static boolean isActorInView(Actor actor) {
        // Lift raises the box with the actor.
        return isAreaInView(actor.x, actor.y - actor.lift, actor.width, actor.height);
    }

    /**
     * Draws the face of a part sheet: the top-left frame of the image, cut to 18 by 18, centred on
     * (x, y). Mode 1 greys it out behind a dark box.
     */
    public static void drawImage(Canvas canvas, GameImage sheet, int srcX, int srcY, int x, int y, int mode) {
        if (sheet == null) {
            return;
        }
        canvas.drawRegion(sheet, srcX, srcY, 18, 18, 0, x, y, 3);
        // Only mode 1 adds the dark outline; other modes draw the face alone.
        if (mode == 1) {
            canvas.setColor(0x202020);
            canvas.drawRect(x - 9, y - 9, 17, 17);
        }
    }

    /**
     * Ticks the effects on the actor and drops the finished ones.
     */
    public void updateStatus() {
        // Removing at i shifts the next effect into slot i, so i steps back to avoid skipping it.
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect effect = (Effect) this.effects.get(i);
            effect.update();
            if (effect.finished) {
                this.effects.removeAt(i);
                --i;
            }
        }
    }

    public void addEffect(Effect effect) {
        this.effects.add(effect);
    }

    /**
     * Aims at the target again after it changed: walking when it is elsewhere, standing when it
     * is reached.
     */
    public void refresh() {
        this.moveTowardTarget();
        if (this.state == 0 && (this.velX != 0 || this.velY != 0)) {
            this.state = 1;
        } else if (this.state == 1 && this.velX == 0 && this.velY == 0) {
            this.state = 0;
        }
    }

    /**
     * The icon of an item (sheet bank 3000) or, for type 5, a skill or shop icon (icon bank 6000),
     * at (x, y) with the anchor given.
     */
    public static void drawItemIcon(Canvas canvas, short iconId, int type, int x, int y, int anchor) {
        Frame icon = type == 5 ? ImageBank.load(iconId, ImageBank.imagesFrom6000, (short) 6000) : ImageBank.load(iconId, ImageBank.imagesFrom3000, (short) 3000);
        if (icon.image != null) {
            canvas.drawImage(icon.image, x, y, anchor);
        }
    }

    /**
     * A player's look from its three part ids (head, body, legs), standing, feet at (x, y); facing
     * 0 faces left.
     */
    public static void drawRewards(Canvas canvas, short head, short body, short legs, int x, int y, int facing) {
        short[] look = new short[]{head, body, legs};
        // 0 draws as is, 2 mirrors; only facing 2 (right) is unmirrored.
        int mirror = facing == 2 ? 0 : 2;
        // Last part first, so the head (index 0) is drawn over the body and legs.
        for (int i = look.length - 1; i >= 0; --i) {
            if (look[i] < 0) {
                continue;
            }
            Frame sheet = ImageBank.load(look[i], ImageBank.imagesFrom2000, (short) 2000);
            if (sheet.image != null) {
                // Only the first row (the standing frame) is drawn; a 120-pixel sheet with 4 rows
                // gives 30-pixel frames.
                int frameHeight = sheet.height / Sprites.avatarRows;
                canvas.drawRegion(sheet.image, 0, 0, sheet.width, frameHeight, mirror, x, y, 33);
            }
        }
    }

    public boolean isDead() {
        // A removed actor counts as dead even when its dead flag was never set.
        return this.dead || this.removed;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void setSpeed(int speedX, int speedY) {
        this.moveSpeed = speedX;
        this.dashSpeed = speedY;
    }

    public void setTarget(Actor target) {
        this.target = target;
    }

    /**
     * Runs once when the actor joins the map: animation counters start again.
     */
    public void initialize() {
        this.frameIndex = 0;
        this.frame = 0;
        this.animTick = 0;
        this.despawned = false;
    }

    /**
     * The button the hud shows while this actor is the target.
     */
    public Button infoButton() {
        return World.rallyButton;
    }

    /**
     * One tick: moves by the velocity, counts the steps of a jump, keeps the sprite facing the way
     * it moves, runs the pose cycle of an actor without a frame table (a sheet-drawn actor's own
     * update steps its table with advanceFrame), and lands a started attack once the act pose is
     * over.
     */
    public void update() {
        // The waiting move fires on the update that brings moveDelay from 1 to 0; from 3 it fires
        // on the third update. At 0 or -1 nothing waits.
        if (this.moveDelay > 0 && --this.moveDelay == 0) {
            this.targetX = this.moveX;
            this.targetY = this.moveY;
            this.moveDelay = -1;
        }
        this.x += this.velX;
        this.y += this.velY;
        // the boat the actor rides (its own: on the sea, or off along a map link) goes with it
        // and rocks like the boats lying on the map
        if (this.vehicle != null && this.vehicle.itemCode == this.id) {
            this.vehicle.setPosition(this.x, this.y, 0, (byte) this.direction);
            this.vehicle.updateSway();
        }
        if (this.pushX != 0) {
            this.x += this.pushX;
            // Dies down toward 0 from either side through integer division: 9, 6, 4, 2, 1, 0 and
            // -9, -6, -4, -2, -1, 0.
            this.pushX = this.pushX * 2 / 3;
        }
        ++this.stateTime;
        if (this.state == 5) {
            ++this.frame;
        }
        this.faceMovement();
        // Only actors without a frame table run their pose cycle here; the others step it with
        // advanceFrame.
        if (this.animations == null) {
            this.updateWalkAnimation();
            this.loadAppearance();
            this.updateFrame(this.frameSpeed);
        }
        if (this.bubble != null) {
            this.bubble.update();
            if (this.bubble.finished) {
                this.bubble = null;
            }
        }
        // Runs after the frame step, so the attack lands on the tick the cycle reaches its last
        // pose; then the actor stands.
        if (this.state == 2 && this.queuedMove != null && this.frameIndex >= this.frameCycle.length - 1) {
            this.queuedMove.execute();
            this.queuedMove = null;
            this.state = 0;
        }
    }

    /**
     * Walks on toward the target (not while acting, down or jumping), standing once it is there,
     * and turns the sprite to the side it moves to.
     */
    public void updateFacing() {
        // Acting, down and jumping actors keep their velocity; only idle and walking ones steer.
        if (this.state != 2 && this.state != 4 && this.state != 5) {
            this.moveTowardTarget();
            if (this.state == 0 && (this.velX != 0 || this.velY != 0)) {
                this.state = 1;
            } else if (this.state == 1 && this.velX == 0 && this.velY == 0) {
                this.state = 0;
            }
        }
        this.faceMovement();
    }

    /**
     * The side the sprite faces and the walk direction follow the velocity; standing still keeps
     * them.
     */
    private void faceMovement() {
        // A zero velX keeps the side faced.
        if (this.velX > 0) {
            this.direction = 2;
        } else if (this.velX < 0) {
            this.direction = 0;
        }
        if (this.velX != 0 || this.velY != 0) {
            // A tie goes to the horizontal: velocity (3, -3) gives walk direction 2.
            if (Math.abs(this.velX) >= Math.abs(this.velY)) {
                this.dir = this.velX > 0 ? 2 : 0;
            } else {
                this.dir = this.velY > 0 ? 3 : 1;
            }
        }
    }

    /**
     * Next frame of the frame table of the current state, every frameSpeed ticks.
     */
    public void advanceFrame() {
        ++this.animTick;
        // Speed 1 or less steps every tick; speed 3 steps on animTick 3, 6, 9 ...
        if (this.frameSpeed <= 1 || this.animTick % this.frameSpeed == 0) {
            ++this.frameIndex;
        }
        if (this.animations != null) {
            // A state past the end of the table uses row 0.
            int[] row = this.animations[this.state < this.animations.length ? this.state : 0];
            if (this.frameIndex > row.length - 1) {
                this.frameIndex = 0;
            }
        } else {
            this.updateFrame();
        }
    }

    /**
     * Steps the pose cycle every `speed` ticks and picks the pose.
     */
    public void updateFrame(int speed) {
        this.frameSpeed = speed;
        ++this.animTick;
        if (speed <= 1 || this.animTick % speed == 0) {
            ++this.frameIndex;
        }
        this.updateFrame();
    }

    /**
     * The pose at the cycle position; the position starts over past the end of the cycle.
     */
    public void updateFrame() {
        // Past the last entry the cycle starts over at 0, also when a shorter cycle was just
        // chosen.
        if (this.frameIndex > this.frameCycle.length - 1) {
            this.frameIndex = 0;
        }
        this.pose = this.frameCycle[this.frameIndex];
    }

    /**
     * The walk cycle while moving and the stand cycle while not; a walker that stopped goes back
     * to standing.
     */
    public void updateWalkAnimation() {
        // The index starts at 0 on each switch so the new cycle begins at its first pose.
        if (this.state == 0 && (this.velX != 0 || this.velY != 0)) {
            this.state = 1;
            this.frameIndex = 0;
        } else if (this.state == 1 && this.velX == 0 && this.velY == 0) {
            this.state = 0;
            this.frameIndex = 0;
        }
    }

    /**
     * Sets the velocity toward the target, at most moveSpeed across and dashSpeed up or down per
     * tick, and stops once the target is reached.
     */
    public void moveTowardTarget() {
        int gapX = this.targetX - this.x;
        int gapY = this.targetY - this.y;
        // Clamped to the speed on each side: a gap of 20 with speed 7 gives 7, a gap of -3 gives
        // -3, a gap of 0 gives 0.
        this.velX = gapX > 0 ? Math.min(gapX, this.moveSpeed) : Math.max(gapX, -this.moveSpeed);
        this.velY = gapY > 0 ? Math.min(gapY, this.dashSpeed) : Math.max(gapY, -this.dashSpeed);
    }

    /**
     * Walks along the tile path: the next waypoint becomes the target when the last one is
     * reached.
     */
    public void followPath() {
        this.moveTowardTarget();
        // pathTicks counts ticks spent standing still and starts again at 0 on any step.
        if (this.velX == 0 && this.velY == 0) {
            ++this.pathTicks;
        } else {
            this.pathTicks = 0;
        }
    }

    /**
     * Cuts the velocity before it carries the actor into a blocked tile.
     */
    public void updateDirection() {
        if (Game.map == null) {
            return;
        }
        // Each axis is tested alone, so a blocked x still lets the actor slide along y, and the
        // other way round.
        if (Audio.isBlocked(Game.map.tileAt(this.x + this.velX, this.y))) {
            this.velX = 0;
        }
        if (Audio.isBlocked(Game.map.tileAt(this.x, this.y + this.velY))) {
            this.velY = 0;
        }
    }

    /**
     * Tile under the next step: deep water (tile 2) halves the pace, a blocked tile stops it.
     */
    public void onTerrain(int tile) {
        if (Audio.isBlocked(tile)) {
            this.velX = 0;
            this.velY = 0;
            // The target moves to the actor too, so the next moveTowardTarget does not push into
            // the block again.
            this.targetX = this.x;
            this.targetY = this.y;
        } else if (tile == 2) {
            // Integer halving: 7 becomes 3, 1 becomes 0, -7 becomes -3.
            this.velX /= 2;
            this.velY /= 2;
        }
    }

    /**
     * Starts the task at the head of the queue: the actor walks to the task's spot first.
     */
    public void beginTask() {
        if (this.moveTask != null) {
            this.moveTask.begin();
        }
    }

    /**
     * Drawn from parts when the server sent what the actor wears.
     */
    public boolean hasAvatar() {
        // A player (kind 0) always counts, even before its parts are known; drawAvatarAt then uses
        // its sheet.
        return this.kind == 0 || this.parts != null;
    }

    public void setWorn(short[] parts) {
        this.parts = parts;
        // The pose is picked again at once so it matches the current state.
        this.loadAppearance();
    }

    /**
     * Picks the frame cycle of the current state for an actor drawn from parts.
     */
    public void loadAppearance() {
        switch (this.state) {
        case 1:
            this.frameCycle = Sprites.walkCycle;
            break;
        case 2:
            this.frameCycle = Sprites.attackCycle;
            break;
        case 4:
            this.frameCycle = Sprites.deadCycle;
            break;
        default:
            this.frameCycle = Sprites.standCycle;
        }
        // The new cycle may be shorter than the old one, so the index is brought back in range
        // before reading.
        if (this.frameIndex > this.frameCycle.length - 1) {
            this.frameIndex = 0;
        }
        this.pose = this.frameCycle[this.frameIndex];
    }

    /**
     * An actor drawn from parts: walks toward its target (not while acting or down), walking or
     * standing by its velocity, and the cycle of that state.
     */
    public void updateAvatar() {
        if (this.state != 2 && this.state != 4) {
            this.moveTowardTarget();
        }
        this.updateWalkAnimation();
        this.loadAppearance();
    }

    public void drawAvatar(Canvas canvas) {
        // in its own boat the rider stands between the hull and the bow, as the character screen
        // draws a captain in his ship
        boolean riding = this.vehicle != null && this.vehicle.itemCode == this.id;
        // Order gives the layers: bullets and hull under the rider, the current over it.
        if (riding) {
            this.vehicle.drawBullets(canvas);
            this.vehicle.drawBody(canvas);
        }
        this.drawAvatarAt(canvas, this.x, this.y - this.lift);
        if (riding) {
            this.vehicle.drawCurrent(canvas);
        }
    }

    /**
     * Draws the worn parts bottom up (legs, body, head, then the rest), each from its sheet in
     * the part bank, one frame row per pose, mirrored when facing left.
     */
    public void drawAvatarAt(Canvas canvas, int atX, int atY) {
        int mirror = this.direction == 2 ? 0 : 2;
        if (this.parts == null) {
            // Nothing worn is known yet: the actor's own sheet stands in.
            this.drawSheetRow(canvas, atX, atY, mirror, this.pose);
            return;
        }
        // Last part first, so earlier parts are drawn on top.
        for (int i = this.parts.length - 1; i >= 0; --i) {
            if (this.parts[i] < 0) {
                continue;
            }
            Frame sheet = ImageBank.load(this.parts[i], ImageBank.imagesFrom2000, (short) 2000);
            if (sheet.image == null) {
                continue;
            }
            int rows = Sprites.avatarRows;
            int frameHeight = sheet.height / rows;
            // A pose past the sheet's rows falls back to row 0.
            int row = this.pose < rows ? this.pose : 0;
            canvas.drawRegion(sheet.image, 0, row * frameHeight, sheet.width, frameHeight, mirror, atX, atY, 33);
        }
    }

    /**
     * Shadow under the feet.
     */
    public void drawShadow(Canvas canvas, int atX) {
        canvas.drawImage(BaseHandler.shadowImage, atX, this.y - 3, 3);
    }

    /**
     * Name above the head, in the colour given (or the actor's own when that is 0), then the
     * speech bubble.
     */
    public void drawLabel(Canvas canvas, byte color, int mode) {
        if (this.name == null) {
            return;
        }
        // 0 means no colour was asked for, so the actor's own nameColor is used.
        byte style = color != 0 ? color : this.nameColor;
        // 12 pixels over the head, counting lift and height.
        BaseHandler.drawName(canvas, this.name, this.x, this.y - this.lift - this.height - 12, 2, (int) style);
    }

    public void paint(Canvas canvas) {
        if (this.hasAvatar()) {
            this.drawShadow(canvas, this.x);
            this.drawAvatar(canvas);
        }
        this.drawLabel(canvas, (byte) 0, 0);
    }

    /**
     * Keeps the corpse position with the actor while it lives, so a death leaves it where the
     * actor fell.
     */
    public void stepPathTick() {
        if (this.state != 4) {
            this.corpseX = this.x;
            this.corpseY = this.y;
            this.corpseLift = this.lift;
        }
    }

    /**
     * Steps the velocity toward the target.
     */
    public void updatePosition() {
        this.moveTowardTarget();
    }

    /**
     * Applies one step of the velocity; mode 0 stands still.
     */
    public void move(int mode) {
        if (mode == 0) {
            this.velX = 0;
            this.velY = 0;
            return;
        }
        this.x += this.velX;
        this.y += this.velY;
        this.faceMovement();
    }

    /**
     * Alert icon number alertIndex (16 pixels square cells of the marker sheet) over the name.
     */
    public void drawAlert(Canvas canvas, int atX) {
        if (Actor.iconSheet == null || this.alertIndex < 0) {
            return;
        }
        canvas.drawRegion(Actor.iconSheet, this.alertIndex * 16, 0, 16, 16, 0, atX, this.y - this.height - this.labelOffset - 28, 3);
    }

    /**
     * Red cross over the name while the actor was just hit.
     */
    public void drawHitMarker(Canvas canvas, int atX) {
        int atY = this.y - this.height - this.labelOffset - 28;
        canvas.setColor(0xff2020);
        canvas.drawLine(atX - 4, atY - 4, atX + 4, atY + 4);
        canvas.drawLine(atX - 4, atY + 4, atX + 4, atY - 4);
    }

    /**
     * The effects on the actor, drawn at its feet.
     */
    public void drawDecorations(Canvas canvas) {
        for (int i = 0; i < this.effects.size(); ++i) {
            ((Effect) this.effects.get(i)).draw(canvas, this.x, this.y - this.lift);
        }
    }

    public boolean isTargeting(Actor actor) {
        return World.target != null && World.target == actor;
    }

    /**
     * Acts on the target: close enough, an npc is talked to; otherwise the actor walks there
     * first.
     */
    public void interactWithTarget() {
        Actor other = World.target;
        if (other == null) {
            return;
        }
        // Within 48 pixels counts as reached.
        if (Actor.distance(this.x, this.y, other.x, other.y) <= 48) {
            this.velX = 0;
            this.velY = 0;
            // Faces right when the target stands at the same x or to the right.
            this.direction = other.x >= this.x ? 2 : 0;
            if (other instanceof Npc) {
                ((Npc) other).performAction();
            }
        } else if (this instanceof Monster2) {
            ((Monster2) this).setTarget(other.x, other.y);
        } else {
            this.targetX = other.x;
            this.targetY = other.y;
        }
    }

    /**
     * A soft-key command while an npc is targeted: 2 acts on it, 1 lets it go.
     */
    public void handleCommand(int command) {
        if (command == 2) {
            this.interactWithTarget();
        } else if (command == 1) {
            World.target = null;
        }
    }

    /**
     * Something to do while nothing is queued: now and then a standing actor looks the other way.
     */
    public void pickIdleAction() {
        // Only a standing actor turns, and only when nextInt(80) returns 0.
        if (this.state == 0 && MathUtil.nextInt(80) == 0) {
            this.direction = this.direction == 2 ? 0 : 2;
        }
    }

    /**
     * Stops where it stands: no velocity, no path, the target is the spot itself.
     */
    public void stopMoving() {
        this.velX = 0;
        this.velY = 0;
        this.path = null;
        this.targetX = this.x;
        this.targetY = this.y;
        // Only walking becomes standing; acting, down and jumping states are kept.
        if (this.state == 1) {
            this.state = 0;
        }
    }

    /**
     * Puts the actor at (x, y) at once.
     */
    public void moveTo(int atX, int atY) {
        this.x = atX;
        this.y = atY;
        this.targetX = atX;
        this.targetY = atY;
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Puts the actor at (x, y) facing that walk direction.
     */
    public void placeAt(byte walkDir, int atX, int atY) {
        this.moveTo(atX, atY);
        this.dir = walkDir;
        // Only left and right change the side the sprite faces; up and down keep it.
        if (walkDir == 0 || walkDir == 2) {
            this.direction = walkDir;
        }
    }

    /**
     * Sets how many ticks each frame of the cycle is shown.
     */
    public void setSpeed(int ticksPerFrame) {
        this.frameSpeed = ticksPerFrame;
    }

    /**
     * One animation tick: the effect on the actor moves to where it stands and advances, and so
     * does the frame counter.
     */
    public void tick() {
        ++this.animTick;
        if (this.effect != null) {
            this.effect.x = this.x;
            this.effect.y = this.y;
            this.effect.update();
        }
    }

    /**
     * Plays an action: the state it shows, the frame to show and the frame it starts counting at.
     */
    public void playAnimation(byte mode, short shownFrame, short start) {
        this.state = mode;
        this.pose = shownFrame;
        this.frameIndex = start;
        this.animTick = 0;
    }

    /**
     * Draws the actor in one pose at (x, y): from its worn parts, or row pose of its sheet in the
     * character bank, mirrored unless it faces right (2).
     */
    public void drawPose(Canvas canvas, int atX, int atY, int facing, int pose) {
        if (this.hasAvatar()) {
            // Pose and facing are put back after drawing, so a panel picture does not change the
            // actor on the map.
            int savedPose = this.pose;
            int savedDirection = this.direction;
            this.pose = pose;
            this.direction = facing;
            this.drawAvatarAt(canvas, atX, atY);
            this.pose = savedPose;
            this.direction = savedDirection;
            return;
        }
        this.drawSheetRow(canvas, atX, atY, facing == 2 ? 0 : 2, pose);
    }

    /**
     * Row `row` of the actor's sheet in the character bank, feet at (x, y).
     */
    private void drawSheetRow(Canvas canvas, int atX, int atY, int mirror, int row) {
        if (this.spriteId < 0) {
            return;
        }
        Frame sheet = ImageBank.load(this.spriteId, ImageBank.imagesFrom1000, (short) 1000);
        if (sheet.image == null) {
            return;
        }
        // Size comes from the sheet while unset and is then kept: a 96-pixel sheet with frameCount
        // 4 gives 24-pixel frames.
        if (this.width <= 0 || this.height <= 0) {
            this.height = sheet.height / this.frameCount;
            this.width = sheet.width;
        }
        // A row outside the frames is drawn as row 0.
        if (row < 0 || row >= this.frameCount) {
            row = 0;
        }
        canvas.drawRegion(sheet.image, 0, row * this.height, this.width, this.height, mirror, atX, atY, 33);
    }

    /**
     * The actor standing at (x, y) in a panel, on its shadow when asked.
     */
    public void draw(Canvas canvas, int atX, int atY, int facing, boolean shadow) {
        if (shadow) {
            canvas.drawImage(BaseHandler.shadowImage, atX, atY - 3, 3);
        }
        this.drawPose(canvas, atX, atY, facing, Sprites.standCycle[0]);
    }

    public void drawLabel(Canvas canvas, byte color) {
        this.drawLabel(canvas, color, 0);
    }

    /**
     * The label (a ship's state, a title) in a box over the head.
     */
    public void drawInfo(Canvas canvas, byte layer, int mode) {
        if (this.label == null) {
            return;
        }
        BaseHandler.drawText(canvas, this.label, this.x, this.y - this.lift - this.height - 24, 2, layer);
    }

    /**
     * Hp bar over the head of the target.
     */
    public void paintHealthBar(Canvas canvas) {
        // Also keeps the division below from reaching a maxHp of 0.
        if (this.maxHp <= 0) {
            return;
        }
        int barX = this.x - 15;
        int barY = this.y - this.lift - this.height - 8;
        canvas.setColor(0x000000);
        canvas.fillRect(barX - 1, barY - 1, 32, 5);
        canvas.setColor(0xd02020);
        // hp is held within 0 to maxHp: 45 of 90 gives 15 of the 30 pixels, more than maxHp the
        // full 30.
        canvas.fillRect(barX, barY, 30 * Math.max(0, Math.min(this.hp, this.maxHp)) / this.maxHp, 3);
    }

    /**
     * Selection ring under the feet of the target, in the marker colour.
     */
    public void paintMarker(Canvas canvas, byte color, int mode) {
        int ringWidth = this.width > 0 ? this.width : 26;
        // Colour 0 is yellow, 1 red, anything else green.
        canvas.setColor(color == 0 ? 0xffff00 : (color == 1 ? 0xff4040 : 0x40ff40));
        canvas.drawRect(this.x - ringWidth / 2, this.y - 4, ringWidth, 8);
        // In mode 1 the outer ring shows for 5 ticks out of every 10.
        if (mode == 1 && Game.tick % 10 < 5) {
            canvas.drawRect(this.x - ringWidth / 2 - 2, this.y - 6, ringWidth + 4, 12);
        }
    }

    /**
     * Starts an attack: it lands when the act pose is over (update).
     */
    public void beginAttack(SlotItem skill, EntityList targets) {
        // The actor stands and the act pose starts at frame 0; update lands the attack when the
        // pose ends.
        this.queuedMove = new Attack(skill, this, targets);
        this.velX = 0;
        this.velY = 0;
        this.state = 2;
        this.frameIndex = 0;
    }

    /**
     * Queues a skill use: the actor walks into reach of the first target, then attacks.
     */
    public void postAction(SlotItem skill, EntityList targets) {
        if (this.moveTask != null) {
            // The running move task stops before the new one is queued.
            this.moveTask.stop();
        }
        this.taskQueue.add(new Task(this, targets, skill));
    }

    public void interact() {
        World.target = this;
        World.session.setTarget(this.x, this.y);
    }

    /**
     * The hero uses its skill slot on this actor.
     */
    public void useSlotOn(int slot) {
        World.target = this;
        World.session.useSlotItem(slot);
    }

    /**
     * Shows a line of speech over the head for a few seconds; a forced one replaces what is shown.
     */
    public void showSpeech(String text, boolean force) {
        // Without force an existing bubble stays and the new line is dropped.
        if (this.bubble == null || force) {
            this.bubble = new FloatingText(text, this.x, this.y - this.lift - this.height - 16, (byte) 0);
        }
    }

    /**
     * Asks the server for this npc's shop.
     */
    public void openShop() {
        Network.getInstance().requestShop(this.id);
    }

    /**
     * Asks the server for this npc's dialog.
     */
    public void startDialog() {
        Network.getInstance().requestDialog(this.id);
    }

    /**
     * Joins the battle of a battle map (map type 3) once the server was told it is there.
     */
    public void resetState() {
        this.inBattle = true;
        this.stopMoving();
    }

    /**
     * The rank of a pet or summon (kinds 2 and 3); ranks 1 and 2 show a marker.
     */
    public void setRank(byte rank) {
        this.rank = rank;
    }

    /**
     * The status the server shows for the actor (-1 none); it is also how the actor answers when
     * talked to: 0 with its dialog, 1 a greeting, 2 busy.
     */
    public void setStatus(byte status) {
        this.status = status;
        // One server value serves as both the shown status and the npc's answer.
        this.npcRole = status;
    }

    /**
     * Falls: no hit points, down (state 4) where it stands, facing the one that killed it. A
     * monster is taken off the map after a short while.
     */
    public void die(Actor killer) {
        this.hp = 0;
        this.stopMoving();
        // Both the move task and the queued attack are dropped, so neither runs after death.
        this.moveTask = null;
        this.queuedMove = null;
        this.state = 4;
        // fallen: isDead() holds until updateMode() stands it up again
        this.dead = true;
        this.deathTicks = 0;
        this.deathTime = Game.time;
        this.setTarget(killer);
        if (this.kind == 1) {
            // Only monsters (kind 1) get a removal delay; other kinds stay down.
            this.removeDelay = 20;
        }
    }

    /**
     * A status from a hit (types 1 to 10, 1 and 5 keep the hero from casting): it replaces one of
     * the same type and lasts value milliseconds.
     */
    public void addStatus(short type, short value) {
        // Every effect of that type goes, not just the first, so at most one of each type remains.
        for (int i = 0; i < this.effects.size(); ++i) {
            if (((Effect) this.effects.get(i)).type == type) {
                this.effects.removeAt(i);
                --i;
            }
        }
        Effect effect = new Effect(type);
        effect.start(value);
        this.addEffect(effect);
    }

    /**
     * Enters the current state again after it or stateTime was changed: the pose cycle starts
     * over and the actor stands where it is.
     */
    public void initState() {
        this.stateTime = 0;
        this.frameIndex = 0;
        this.animTick = 0;
        this.velX = 0;
        this.velY = 0;
    }

    /**
     * Breaks off the action it shows: back to standing, the pending attack dropped.
     */
    public void resetAction() {
        // Only the acting state is left; a walking, down or jumping actor keeps its state.
        if (this.state == 2) {
            this.state = 0;
        }
        this.queuedMove = null;
        this.frameIndex = 0;
        this.animTick = 0;
    }

    /**
     * After an hp change: a fallen actor that has hit points again stands up.
     */
    public void updateMode() {
        // Reverses what die set, but only once hp is above 0.
        if (this.state == 4 && this.hp > 0) {
            this.state = 0;
            this.dead = false;
            this.deathTicks = 0;
            this.removeDelay = 0;
        }
    }
}
