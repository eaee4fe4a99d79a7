package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;

/**
 * Base of what World keeps in its effect lists: the effects (Enemy), the skill stages
 * (BossStage) and the floating texts. World calls start() once before a sprite joins its list,
 * then update() and paint() each frame until finished is set; removed drops it from the list.
 */
public abstract class Sprite {
    // Kind of effect or skill; the subclass picks its behaviour from it.
    public int type;
    public int variant;
    public int x;
    public int y;
    // 0 faces left, 2 faces right; also passed as the draw transform (2 mirrors).
    public byte side;
    // The actor that casts or carries the sprite.
    public Actor player;
    // The actor that effects spawned by the sprite are credited to.
    public Actor owner;
    // Ticks since the start and the tick the sprite ends at.
    public int tick;
    public int life;
    // Ticks each animation frame is shown.
    public int tickDiv = 1;
    public Animation anim;
    public Animation anim2;
    public Animation anim3;
    public Animation anim4;
    public Animation anim5;
    // Frame picked by frameForAngle for sprites drawn by heading.
    public int frame;
    // Point the sprite travels to, where it started, and two more reference points.
    public int targetX;
    public int targetY;
    public int startX;
    public int startY;
    public int originX;
    public int originY;
    public int anchorX;
    public int anchorY;
    // Motion: velocity per tick, travel speed, and the heading of a homing sprite.
    public int vx;
    public int vy;
    public int speed;
    public int angle;
    public int scale;
    public int phase;
    public int offX;
    public int offY;
    // Draw layer: -1 below the actors, 0 and up above them.
    public int lockId;
    // Hits of a skill (SpawnEntry), and the index of the actor it is waiting for (-1: none yet).
    public EntityList targets;
    public int targetIndex;
    public int damage;
    public int reach;
    public int hitsLeft;
    public int state;
    public boolean playerOwned;
    public boolean skipHits;
    public boolean handled;
    public boolean pending;
    public boolean stopped;
    public boolean hidden;
    public boolean finished;
    public boolean removed;
    // Timed sprites end endTime ms after startTime (Game.time).
    public long startTime;
    public long endTime;
    // Working values of single skills.
    public int cycle;
    public int signedSpeed;
    public int animPhase;
    public int casterStartX;
    public int casterStartY;
    public int charge;
    public int stepSize;
    public int stepCount;
    public byte halfDuration;
    public int pushSpeed;
    public int lockTarget;
    public int swing;
    public int swingSpeed;
    public int projectileSteps;
    public int cooldown;
    public int trailX;
    public int trailY;
    public int trailVelocityX;
    public int trailVelocityY;
    public int trailGravity;
    public int timer;
    public int step;
    public int stride;
    public int pos;

    /**
     * Called once before the sprite joins World's list; false drops it.
     */
    public boolean start() {
        return true;
    }

    public void update() {
        ++this.tick;
    }

    public abstract void paint(Canvas canvas);

    /**
     * The sprite has reached what it flew at; it ends.
     */
    public void hit() {
        this.finished = true;
    }

    /**
     * Hands the sprite the hits a skill reported for it.
     */
    public void setTargets(EntityList targets) {
        this.targets = targets;
    }

    /**
     * Stops the caster where it stands.
     */
    public final void prepare() {
        // Clearing the path and setting the target to the current point keeps the caster from
        // walking on after the skill.
        if (this.player != null) {
            this.player.path = null;
            this.player.targetX = this.player.x;
            this.player.targetY = this.player.y;
            this.player.velX = 0;
            this.player.velY = 0;
        }
    }

    /**
     * Puts the sprite at its start point and turns it toward its target point.
     */
    public final void launch() {
        this.x = this.startX;
        this.y = this.startY;
        // A target straight above or below the start counts as right (side 2).
        this.side = (byte)(this.targetX < this.startX ? 0 : 2);
    }

    /**
     * Turns the sprite toward its target point.
     */
    public final void initTarget() {
        this.side = (byte)(this.targetX < this.x ? 0 : 2);
    }

    /**
     * Sets up a straight flight over (dx, dy) at speed pixels a tick: for the given projectile,
     * starting at the sprite; without one, for the sprite itself (vx, vy and life).
     */
    public final Projectile aimBolt(int dx, int dy, Projectile bolt) {
        return this.aimBoltTo(dx, dy, bolt, this.x, this.y, this.x + dx, this.y + dy);
    }

    /**
     * As aimBolt, from (fromX, fromY) to (toX, toY); dx and dy give the direction.
     */
    public final Projectile aimBoltTo(int dx, int dy, Projectile bolt, int fromX, int fromY, int toX, int toY) {
        // At least speed 1 and one step, so a zero speed or a zero distance never divides by zero.
        int distance = Actor.distance(dx, dy);
        int speed = this.speed > 0 ? this.speed : 1;
        // Integer division drops the remainder: with distance 100 and speed 8 there are 12 steps
        // and vx 100 / 12 = 8, so the flight covers 96 pixels.
        int steps = distance / speed;
        if (steps < 1) {
            steps = 1;
        }
        if (bolt == null) {
            this.vx = dx / steps;
            this.vy = dy / steps;
            this.life = steps;
            return null;
        }
        // The bolt's velocity comes from the from and to points, but its step count comes from dx
        // and dy.
        bolt.x = fromX;
        bolt.y = fromY;
        bolt.targetX = toX;
        bolt.targetY = toY;
        bolt.vx = (toX - fromX) / steps;
        bolt.vy = (toY - fromY) / steps;
        bolt.life = steps;
        bolt.age = 0;
        bolt.side = this.side;
        return bolt;
    }

    /**
     * The frame of an 8-way sprite for a heading in degrees (0 right, counting clockwise).
     */
    public final int frameForAngle(int angle) {
        // Adding 22 centres each 45-degree sector on its heading: 30 gives 52 / 45 = frame 1, and
        // 340 wraps to 2 and gives frame 0.
        return MathUtil.normalize(angle + 22) / 45;
    }

    /**
     * Steers a homing sprite toward the middle of the target (mode 0) or its feet (mode 1): the
     * heading turns at most speed / 1000 degrees a tick and the sprite moves scale / 1024 pixels.
     * On reaching the target (or losing it) the sprite is hit.
     */
    public final void trackTarget(Actor target, int mode) {
        // A lost or dead target ends the sprite as a hit.
        if (target == null || target.isDead()) {
            this.hit();
            return;
        }
        int aimY = mode == 0 ? target.y - target.height / 2 : target.y;
        int wanted = MathUtil.angle(target.x - this.x, aimY - this.y);
        // This is the shorter way round: from heading 350 to 10 it gives 180 wrapped to 200, minus
        // 180 = +20, not -340.
        int turn = MathUtil.normalize(wanted - this.angle + 180) - 180;
        // A speed below 1000 gives a maxTurn of 0, and the heading then never changes.
        int maxTurn = this.speed / 1000;
        if (turn > maxTurn) {
            turn = maxTurn;
        } else if (turn < -maxTurn) {
            turn = -maxTurn;
        }
        this.angle = MathUtil.normalize(this.angle + turn);
        ++this.phase;
        this.offX = this.scale * MathUtil.cos(this.angle) >> 10;
        this.offY = this.scale * MathUtil.sin(this.angle) >> 10;
        // vx and vy keep the part below a pixel (in 1024ths) between ticks
        this.vx += this.offX;
        this.vy += this.offY;
        this.x += this.vx >> 10;
        this.y += this.vy >> 10;
        // Only the part below a pixel is kept. The shift rounds down, so a negative value keeps a
        // positive remainder: vx -1500 moves x by -2 and leaves 548.
        this.vx -= this.vx >> 10 << 10;
        this.vy -= this.vy >> 10 << 10;
        // The sprite arrives within one tick's move plus 4 pixels, and is then placed exactly on
        // the aim point.
        if (Actor.distance(target.x - this.x, aimY - this.y) <= (this.scale >> 10) + 4) {
            this.x = target.x;
            this.y = aimY;
            this.hit();
        }
        this.side = (byte)(target.x < this.x ? 0 : 2);
    }

    /**
     * Shows a hit on the actor: it flashes, longer for a stronger kind.
     */
    public final void hitTarget(int kind, Actor target) {
        if (target == null || target.isDead()) {
            return;
        }
        // A kind 0 hit flashes for 3, and each kind above that adds 1.
        target.hitFlash = 3 + kind;
    }

    /**
     * Throws the actor up by the given speed (negative is up).
     */
    public static void knockBack(int speed, Actor target) {
        if (target != null && !target.isDead()) {
            // The speed is scaled by 10 with its sign flipped: speed -3 gives jumpHeight 30.
            target.jumpHeight = -speed * 10;
        }
    }

    /**
     * Frame n (0 right, counting clockwise in eighths) of a sprite whose image holds the headings
     * right, down-right, down, down-left and left; the upward ones are those turned upside down.
     */
    public static void drawRows(Canvas canvas, Animation anim, int frame, int x, int y) {
        // Frames 5 to 7 reuse rows 3 to 1 with transform 1. Frame 6 draws row 2 turned upside
        // down.
        if (frame > 4) {
            anim.draw(8 - frame, x, y, 1, 3, canvas);
        } else {
            anim.draw(frame, x, y, 0, 3, canvas);
        }
    }
}
