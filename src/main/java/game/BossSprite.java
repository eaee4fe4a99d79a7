/*
 * Runs short-lived visual effects chosen by a numeric type. initByType sets up animations, counts,
 * velocities and lifetimes when a sprite is built. update then advances it one frame at a time,
 * and render or renderAt draws it through the same type switch. Each effect keeps its own particle
 * list of Particle, Bullet or Beam objects, depending on type, which update grows, ages and prunes
 * and render walks. Most types end by comparing the frame counter with endFrame and calling
 * deactivate, and several chain into other effects through World.spawn, World.spawnTracked or
 * Effects.spawn. The three switches must agree per type, because render reads animations and lists
 * that only initByType or update create.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.Display;
import game.com.silvershield.onepiece.EntityList;

/**
 * Effect sprite whose look and motion are picked by its type code.
 */
public final class BossSprite extends Sprite
{
    /**
     * Runs once when the class loads: it registers with Static.regClass and then fills colorTable,
     * so the table exists before any beam type (30 or 85) picks colours from it.
     */
    static
    {
        Static.regClass(37);
        cinitclone();
    }

    /**
     * Per-instance sub-type that most cases branch on. Case 11 overwrites it with the argument
     * later passed to new Animation (14 or 16), and case 17 uses it as the number of frames before
     * the shrink phase.
     */
    private byte variant = 0;
    /**
     * Main child list of the effect. It holds Particle objects for most types, Bullet objects for
     * types 7 and 96 and Beam objects for types 30 and 85, and the casts in update and render rely
     * on that pairing.
     */
    private EntityList particles = new EntityList();
    /**
     * Second list, used only by type 54 variant 1. It shares Particle objects with particles, so a
     * point that sits in both lists has its age bumped by both aging loops in updateScatter.
     */
    private EntityList debris = new EntityList();
    /**
     * Random starting cell that render adds to the frame for type 13, so several bolts spawned
     * together do not animate in step; type 20 also draws a value for it at init.
     */
    private int frameOffset = 0;
    /**
     * Actor the effect follows or hits. Only the actor-lookup constructor assigns it; with the
     * other constructors it stays null, and the null checks below then skip the follow or hit
     * steps.
     */
    private Actor target;
    /**
     * Used only by type 22. It stays true until onHit clears it; after that update stops spawning
     * and moving and only waits for the trail to empty.
     */
    private boolean attacking = true;
    /**
     * Per-frame cell table for types 26, 88, 91, 92 and 103: entry n is the animation cell shown
     * on frame n, and each of those types keeps endFrame within or equal to its length.
     */
    private int[] frameSequence;
    /**
     * startTime and duration bound how long the repeating types 30, 85 and 96 keep going, by
     * comparing Game.time minus startTime with duration. Only the constructors that take a
     * duration set them; otherwise both stay 0.
     */
    private long startTime;
    private int duration;

    /** Beam colour sets, indexed by colorIndex. */
    public static int[][] colorTable;
    /**
     * Four colours drawn fresh for each beam burst, one per quadrant. Beam i in the list uses
     * entry i / 2, because each quadrant adds two beams.
     */
    private int[] segmentColors;
    /**
     * Row of colorTable for the current burst, copied from variant by types 30 and 85. It must be
     * 0, 1 or 2 to index one of the three rows.
     */
    private int colorIndex = 0;
    /**
     * Thickness range handed to spawnParticles. It is kept so that update can start each later
     * burst with the same values.
     */
    private int spreadLow;
    private int spreadHigh;

    /**
     * Builds the three beam colour rows of three entries each; spawnParticles reads entry 2 on its
     * fallback branch and any of the three otherwise.
     */
    public static void cinitclone()
    {
        colorTable = new int[][] {
            {-466912, -479160, -1},
            {-9732096, -4133256, -1},
            {-14369793, -4790017, -1}
        };
    }

    /**
     * Builds an effect at (x, y) that also records duration and the current Game.time, for the
     * types that repeat until that time has passed. target stays null, and targetX and targetY are
     * left as the base class has them.
     */
    public BossSprite(short type, byte variant, int x, int y,
                      int duration, byte dir, Actor owner)
    {
        frame = 0;
        this.type = type;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.dir = dir;
        this.duration = duration;
        this.startTime = Game.time;
        this.owner = owner;
        this.ticksPerFrame = 1;
        initByType();
    }

    /**
     * Same as the timed constructor but without duration or start time, so for types that compare
     * elapsed time with duration, duration stays 0.
     */
    public BossSprite(short type, byte variant, int x, int y, byte dir, Actor owner)
    {
        frame = 0;
        this.type = type;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.dir = dir;
        this.owner = owner;
        this.ticksPerFrame = 1;
        initByType();
    }

    /**
     * Takes an aim point (ox, oy) into targetX and targetY before initByType runs. That point is
     * what types 23, 49, 62, 73 to 75 and 78 read for direction, length or travel.
     */
    public BossSprite(short type, byte variant, int x, int y,
                      int ox, int oy, byte dir, Actor owner)
    {
        frame = 0;
        this.type = type;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.targetX = ox;
        this.targetY = oy;
        this.dir = dir;
        this.owner = owner;
        this.ticksPerFrame = 1;
        initByType();
    }

    /** Constructor for effects that follow an actor looked up by id. */
    public BossSprite(short type, byte variant, int x, int y,
                      short actorId, byte actorType,
                      byte dir, Actor owner, int duration)
    {
        frame = 0;
        this.type = type;
        this.variant = variant;
        this.x = x;
        this.y = y;
        this.dir = dir;
        this.owner = owner;
        // Resolves the followed actor by id and type. If none is found the sprite is deactivated
        // at once and the early return means initByType never runs, so no animation is created for
        // it.
        target = Actor.lookup(actorId, actorType);
        if (target == null)
        {
            deactivate();
            return;
        }
        this.duration = duration;
        this.startTime = Game.time;
        // The aim point starts at the actor's x and y. alignToTarget is called before initByType,
        // and cases such as 13 later move targetY up to the actor's mid-height.
        this.targetX = target.x;
        this.targetY = target.y;
        alignToTarget();
        ticksPerFrame = 1;
        initByType();
    }

    /**
     * Sets animations, lifetime, speed and starting particles from type and variant. hx and hy
     * hold the offset to the aim point as the constructor left it; cases 13, 27 and 49 recompute
     * them after moving that point. Most cases set endFrame, which update compares with the frame
     * counter, and ticksPerFrame, which render divides the frame by to slow an animation. For
     * example, ticksPerFrame 2 with endFrame 6 shows cells 0, 0, 1, 1, 2, 2. Cases that read
     * target without a check need the actor-lookup constructor.
     */
    private void initByType()
    {
        int hx = targetX - x;
        int hy = targetY - y;
        switch (type)
        {
            case 0:
                ticksPerFrame = 2;
                endFrame = 6;
                anim = new Animation(3, 30, 50);
                break;

            case 1:
                ticksPerFrame = 1;
                endFrame = 4;
                anim = new Animation(6, 38, 38);
                break;

            // Two layers: render shows anim, 5 pixels higher, for frames 0 to 3 only, and anim2
            // for the whole life.
            case 2:
                anim = new Animation(195, 40, 27);
                anim2 = new Animation(32, 45, 45);
                endFrame = 5;
                break;

            case 3:
                anim = new Animation(18, 20, 21);
                ticksPerFrame = 1;
                endFrame = 4;
                break;

            // A positive variant swaps the animation and starts a type 47 companion with variant
            // reduced by one, so variant 1 here gives a type 47 of variant 0.
            case 4:
                anim = new Animation(19, 50, 54);
                if (variant > 0)
                {
                    anim = new Animation(107, 50, 54);
                    World.spawn((short) 47, (byte) (variant - 1), x, y, dir, owner);
                }
                ticksPerFrame = 1;
                endFrame = 5;
                break;

            case 5:
                anim = new Animation(21, 20, 21);
                ticksPerFrame = 1;
                endFrame = 4;
                break;

            // Positions and velocities of this type are kept in hundredths of a pixel. x and y are
            // multiplied by 100 here, update adds 100 to vy every frame, and render divides by
            // 100. The lifetime is random between 12 and 20 frames.
            case 6:
                anim = new Animation(23, 24, 24);
                if (variant == 1)
                {
                    anim2 = new Animation(27, 24, 24);
                }
                ticksPerFrame = 1;
                endFrame = Util.getRand(12, 20);
                x = x * 100;
                y = y * 100;
                randomizeVelocity();
                break;

            // Volley setup. The start point moves 20 pixels ahead of the owner according to dir
            // and then to the owner's mid-height, which replaces the earlier y adjustment. update
            // fires the bolts later. source must be non-null here, because its y and height are
            // read.
            case 7:
                source = owner;
                anim = new Animation(12, 15, 15);
                speed = 24;
                endFrame = 20;
                y = y - 6;
                if (dir == 0)
                {
                    x = x - 20;
                }
                else
                {
                    x = x + 20;
                }
                y = source.y - source.height / 2;
                break;

            case 8:
                anim = new Animation(30, 38, 38);
                ticksPerFrame = 2;
                endFrame = 6;
                break;

            case 9:
                anim = new Animation(34, 62, 64);
                ticksPerFrame = 2;
                endFrame = 6;
                break;

            // Picks the animation argument 14 to 17 at random, so spawned copies do not all look
            // alike.
            case 10:
                anim = new Animation(14 + Util.getRand(4), 55, 55);
                ticksPerFrame = 2;
                endFrame = 6;
                break;

            // variant is reused to hold the first blast's animation argument, 14 or 16. update
            // adds a second blast at frame 2 built from variant + 1, so the pair is 14 and 15 or
            // 16 and 17. A type 93 effect is spawned at the same point.
            case 11:
            {
                variant = (byte)(14 + (Util.getRand(2) << 1));
                Particle p = new Particle();
                p.x = x;
                p.y = y;
                p.life = 6;
                p.anim = new Animation(variant, 55, 55);
                particles.add(p);
                ticksPerFrame = 2;
                endFrame = 6;
                World.spawn((short) 93, 0, x, y, dir, owner);
                break;
            }

            // Variant 1 swaps to another animation and starts a type 36 effect at the same point.
            case 12:
                anim = new Animation(36, 28, 28);
                if (variant == 1)
                {
                    anim = new Animation(106, 28, 28);
                    World.spawn((short) 36, 0, x, y, dir, owner);
                }
                ticksPerFrame = 2;
                endFrame = 6;
                break;

            // Homing bolt, aimed at the target's mid-height when a target exists and otherwise at
            // the constructor's aim point. Variants 1 and 2 add a trail animation and variant 2 an
            // overlay. The random frameOffset starts the head on a random cell.
            case 13:
                if (target != null)
                {
                    targetX = target.x;
                    targetY = target.y - target.height / 2;
                }
                hx = targetX - x;
                hy = targetY - y;
                anim = new Animation(44, 25, 15);
                if (variant == 1 || variant == 2)
                {
                    anim2 = new Animation(69, 14, 48);
                    if (variant == 2)
                    {
                        anim3 = new Animation(27, 24, 32);
                    }
                }
                ticksPerFrame = 1;
                speed = 12;
                launchBolt(hx, hy, null);
                frameOffset = Util.getRand(anim.frameCount);
                break;

            // Sinks 4 pixels per frame for 4 frames, and render only draws while frame is below 4.
            case 14:
                anim = new Animation(42, 53, 48);
                vy = 4;
                endFrame = 4;
                ticksPerFrame = 2;
                break;

            case 15:
                source = owner;
                endFrame = 15;
                break;

            // Slides 4 pixels per frame, to the right only when dir is 2. render shows the fixed
            // cell given by variant instead of animating.
            case 16:
                endFrame = 3;
                anim = new Animation(45, 80, 25);
                ticksPerFrame = 2;
                vx = -4;
                if (dir == 2)
                {
                    vx = 4;
                }
                break;

            // variant is the hold length here. render grows through cells 0 to 2, holds cell 2
            // until frame reaches variant, then steps back down, and update ends it at variant +
            // 6.
            case 17:
                anim = new Animation(39, 53, 28);
                endFrame = variant;
                delay = -1;
                break;

            case 18:
                anim = new Animation(33, 62, 42);
                endFrame = 10;
                ticksPerFrame = 2;
                vy = -2;
                break;

            // Variants 0 and 1 each pick a pair of animations; render overlaps anim in the first
            // frames with anim2 from frame 2.
            case 19:
                if (variant == 0)
                {
                    anim = new Animation(14, 55, 55);
                    anim2 = new Animation(15, 55, 55);
                }
                else if (variant == 1)
                {
                    anim = new Animation(16, 55, 55);
                    anim2 = new Animation(17, 55, 55);
                }
                endFrame = 8;
                ticksPerFrame = 2;
                break;

            case 20:
                anim = new Animation(49, 70, 70);
                ticksPerFrame = 2;
                endFrame = 6;
                frameOffset = Util.getRand(8);
                break;

            // On game over the sprite ends before any animation is made. Otherwise 3 to 7
            // particles scatter upward at 6 to 9 with alternating horizontal sign (even i goes
            // left), and update pulls each one down by adding 1 to vy every frame.
            case 21:
            {
                if (Game.gameOver)
                {
                    deactivate();
                    break;
                }
                ticksPerFrame = 2;
                anim = new Animation(48, 12, 11);
                anim2 = new Animation(30, 38, 38);
                endFrame = Util.getRand(12, 16);
                int count = Util.getRand(3, 7);
                for (int i = 0; i < count; i++)
                {
                    Particle fp = new Particle();
                    fp.x = x + Util.randomOffset(5);
                    fp.y = y + Util.randomOffset(7);
                    fp.frame = Util.getRand(anim.frameCount);
                    fp.kind = Util.getRand(2);
                    fp.vy = -Util.getRand(6, 9);
                    fp.vx = Util.getRand(1, 4);
                    if (i % 2 == 0) fp.vx = -fp.vx;
                    particles.add(fp);
                }
                break;
            }

            // The head flies with a random vx of 2 to 7, negated when dir is 0, and an upward vy
            // of 6 to 10. update moves it only for the first five frames and then attaches it to
            // the target.
            case 22:
                switch (variant)
                {
                    case 0:
                        anim = new Animation(51, 9, 9);
                        anim2 = new Animation(52, 5, 5);
                        break;
                    case 1:
                        anim = new Animation(53, 9, 9);
                        anim2 = new Animation(54, 5, 5);
                        break;
                }
                vx = Util.getRand(2, 7);
                if (dir == 0) vx = -vx;
                vy = -Util.getRand(6, 10);
                endFrame = 30;
                break;

            // Bolt toward the aim point at speed 14. drawX and drawY keep the launch point, where
            // render shows anim3 for the first six frames, and update leaves a trail behind the
            // head.
            case 23:
                speed = 14;
                anim3 = new Animation(50, 48, 48);
                ticksPerFrame = 2;
                anim = new Animation(0, 14, 14);
                anim2 = new Animation(52, 5, 5);
                drawX = x;
                drawY = y;
                launchBolt(hx, hy, null);
                break;

            // Reads target directly, so it needs a looked-up actor. Variant 0 sits at the target's
            // mid-height and variant 1 eight pixels above its head, and update reapplies the same
            // placement every frame.
            case 24:
                x = target.x;
                if (variant == 0)
                {
                    anim = new Animation(55, 32, 30);
                    endFrame = 6;
                    ticksPerFrame = 1;
                    y = target.y - target.height / 2;
                }
                else if (variant == 1)
                {
                    anim = new Animation(56, 28, 15);
                    endFrame = 8;
                    ticksPerFrame = 2;
                    y = target.y - target.height - 8;
                }
                break;

            // drawX is x - 5, or x + 5 when dir is 0, and is where render puts the flash for
            // variants 1 to 3. Variant 3 lasts 4 frames instead of 6.
            case 25:
                anim = new Animation(68, 28, 44);
                if (variant == 1 || variant == 2 || variant == 3)
                {
                    anim2 = new Animation(69, 14, 48);
                    if (variant == 2 || variant == 3)
                    {
                        anim3 = new Animation(27, 24, 32);
                    }
                }
                drawX = x - 5;
                if (dir == 0) drawX = x + 5;
                ticksPerFrame = 2;
                endFrame = 6;
                if (variant == 3) endFrame = 4;
                break;

            // frameSequence becomes 0, 1, 2, 0, 3, because entries left unset stay 0. Variant 1
            // uses the shorter 0, 2, 0 with endFrame 4. render shows each entry and a mirrored
            // copy one frame behind.
            case 26:
                anim = new Animation(70, 52, 60);
                ticksPerFrame = 1;
                endFrame = 6;
                frameSequence = new int[5];
                frameSequence[1] = 1;
                frameSequence[2] = 2;
                frameSequence[4] = 3;
                if (variant == 1)
                {
                    endFrame = 4;
                    frameSequence = new int[3];
                    frameSequence[1] = 2;
                }
                break;

            // Strike bolt aimed at the target's own y rather than its mid-height as in type 13.
            // render clamps the head cell to variant, so the variant also limits how far the head
            // animates.
            case 27:
                if (target != null)
                {
                    targetX = target.x;
                    targetY = target.y;
                }
                hx = targetX - x;
                hy = targetY - y;
                anim = new Animation(72, 32, 60);
                anim2 = new Animation(27, 24, 32);
                ticksPerFrame = 2;
                speed = 12;
                launchBolt(hx, hy, null);
                break;

            // Rises 3 pixels per frame from the source's mid-height when a source exists, and
            // spawns a type 50 at once; update adds more on frames 3, 9 and 15.
            case 28:
                ticksPerFrame = 1;
                anim = new Animation(9, 63, 21);
                endFrame = 24;
                vy = -3;
                if (source != null)
                {
                    x = source.x;
                    y = source.y - source.height / 2;
                }
                World.spawn((short) 50, 0, x, y, dir, owner);
                break;

            // drawX and drawY keep the launch point for the muzzle animation while x and y travel.
            // The bolt is fired on frame 1 by updateFlash, not here.
            case 29:
                drawX = x;
                drawY = y;
                endFrame = 20;
                anim = new Animation(74, 60, 74);
                anim2 = new Animation(75, 82, 25);
                anim3 = new Animation(18, 20, 21);
                break;

            case 30:
                // Beam burst. drawX and drawY hold the centre in thousandths of a pixel, and
                // spawnParticles builds eight beams from there. With colorOffset 0 no kind is
                // assigned to the beams.
                colorIndex = variant;
                drawX = x * 1000;
                drawY = y * 1000;
                endFrame = Util.getRand(4, 6);
                speed = 5;
                spreadLow = 10;
                spreadHigh = 20;
                spawnParticles(speed, spreadLow, spreadHigh, 0);
                break;

            // Upward burst. Ten debris particles start within 20 pixels sideways and between 10
            // below and about 20 above the centre (y - getRand(30) + 10). update adds the main
            // column at frame 6 and launches it at frame 8.
            case 31:
                endFrame = 15;
                anim = new Animation(66, 15, 55, 1);
                anim2 = new Animation(67, 3, 25, 1);
                for (int i = 0; i < 10; i++)
                {
                    Particle dp = new Particle(
                        x + Util.randomOffset(20),
                        y - Util.getRand(30) + 10);
                    dp.vy = -2 - Util.getRand(4);
                    dp.kind = 0;
                    dp.frame = Util.getRand(anim2.frameCount);
                    dp.life = Util.getRand(12, 20);
                    particles.add(dp);
                }
                break;

            // Drop. It starts 150 pixels above the given y and falls 30 per frame. update clears
            // vy at frame 5 after four moves (120 pixels), so it settles 30 above the given y
            // unless a target then takes over its position. The kind 1 particle is the falling
            // body and copies vy each frame.
            case 32:
            {
                endFrame = 15;
                anim = new Animation(66, 15, 55, 1);
                anim2 = new Animation(67, 3, 25, 1);
                y = y - 150;
                vy = 30;
                Particle p = new Particle(x, y);
                p.vy = vy;
                p.kind = 1;
                p.frame = 0;
                p.life = 10;
                particles.add(p);
                break;
            }

            // The owner is kept as source; update spawns the follow-up effects on a fixed frame
            // schedule.
            case 33:
                endFrame = 8;
                source = owner;
                break;

            case 34:
                anim = new Animation(104, 30, 30);
                ticksPerFrame = 2;
                endFrame = 6;
                break;

            case 35:
                anim = new Animation(89, 28, 44);
                ticksPerFrame = 2;
                endFrame = 6;
                break;

            case 36:
                anim = new Animation(78, 22, 28);
                vx = Util.randomOffset(2);
                vy = -3;
                endFrame = Util.getRand(7, 12);
                break;

            // Same launch-point scheme as type 29: drawX and drawY keep the start, and updateBurst
            // fires on frame 1. Variant 1 adds anim3, which render uses for the trail particles.
            case 37:
                drawX = x;
                drawY = y;
                endFrame = 20;
                anim = new Animation(69, 14, 48);
                if (variant == 1)
                {
                    anim2 = new Animation(103, 35, 19);
                    anim3 = new Animation(18, 20, 21);
                }
                else
                {
                    anim2 = new Animation(102, 35, 19);
                }
                break;

            // The variant picks the animation; updateTrail spawns the particles that render draws
            // with it.
            case 38:
                endFrame = 5;
                if (variant == 1)
                {
                    anim = new Animation(104, 30, 30);
                }
                else
                {
                    anim = new Animation(82, 30, 30);
                }
                break;

            // Positions 20 pixels above the target's head when there is a target; update keeps it
            // there.
            case 39:
                endFrame = 8;
                if (target != null)
                {
                    x = target.x;
                    y = target.y - target.height - 20;
                }
                anim = new Animation(95, 32, 27);
                break;

            case 40:
                endFrame = 6;
                if (target != null)
                {
                    x = target.x;
                    y = target.y - target.height - 20;
                }
                anim = new Animation(95, 32, 27);
                anim2 = new Animation(97, 56, 31);
                anim3 = new Animation(96, 28, 79);
                break;

            case 41:
                endFrame = 4;
                anim = new Animation(93, 64, 48);
                break;

            case 42:
                endFrame = 4;
                anim = new Animation(98, 78, 70);
                break;

            // The owner is kept as source; update spawns a type 35 effect ahead of it every fourth
            // frame.
            case 44:
                endFrame = 9;
                source = owner;
                break;

            case 45:
                delay = -1;
                anim = new Animation(168, 112, 69);
                endFrame = 8;
                ticksPerFrame = 2;
                break;

            // Spawns a type 59 at the same point. render blinks anim and plays anim2 over frames 2
            // to 7.
            case 46:
                endFrame = 8;
                anim = new Animation(24, 15, 240);
                anim2 = new Animation(26, 40, 20);
                World.spawn((short) 59, 0, x, y, dir, owner);
                break;

            // Two particles fly along one diagonal (+s going up, -s going down). Variant 1 adds
            // the other diagonal with longer lives. update ends the effect when all have expired,
            // so no endFrame is set.
            case 47:
            {
                anim = new Animation(78, 22, 28);
                int s = Util.between(1, 4);
                Particle p = new Particle(x, y);
                p.vx = s;
                p.vy = -3;
                p.life = Util.getRand(7, 12);
                particles.add(p);
                p = new Particle(x, y);
                p.vx = -s;
                p.vy = 3;
                p.life = Util.getRand(7, 12);
                particles.add(p);
                if (variant == 1)
                {
                    p = new Particle(x, y);
                    p.vx = -s;
                    p.vy = -3;
                    p.life = Util.getRand(10, 14);
                    particles.add(p);
                    p = new Particle(x, y);
                    p.vx = s;
                    p.vy = 3;
                    p.life = Util.getRand(10, 14);
                    particles.add(p);
                }
                break;
            }

            // Thirty particles start within 3 pixels and fly out with random speed plus an upward
            // bias of 5. p.frame is random below 2 + variant, and render uses anim2 for 0 or 1 and
            // anim3 above that, so only variant 1 produces anim3 particles.
            case 48:
                if (variant == 1)
                {
                    anim = new Animation(107, 50, 54);
                }
                else
                {
                    anim = new Animation(108, 38, 38);
                }
                anim2 = new Animation(110, 5, 5);
                anim3 = new Animation(109, 9, 9);
                endFrame = 30;
                ticksPerFrame = 2;
                for (int i = 0; i < 30; i++)
                {
                    Particle p = new Particle(
                        x + Util.randomOffset(3),
                        y + Util.randomOffset(3));
                    p.vx = Util.randomOffset(5);
                    p.vy = -5 + Util.randomOffset(5);
                    p.age = Util.getRand(4);
                    p.frame = Util.getRand(2 + variant);
                    particles.add(p);
                }
                break;

            // Bolt whose cell index comes from pickVariant on the distance to the aim point.
            // update spawns a type 50 on the target when the bolt arrives, so this type needs a
            // target.
            case 49:
                anim = new Animation(112, 20, 14);
                speed = 12;
                hx = targetX - x;
                hy = targetY - y;
                launchBolt(hx, hy, null);
                index = pickVariant(Util.dist(hx, hy));
                break;

            case 50:
                anim = new Animation(113, 25, 25);
                anim2 = new Animation(52, 5, 5);
                endFrame = 16;
                ticksPerFrame = 2;
                for (int i = 0; i < 10; i++)
                {
                    Particle p = new Particle(
                        x + Util.randomOffset(3),
                        y + Util.randomOffset(3));
                    p.vx = Util.randomOffset(5);
                    p.vy = -5 + Util.randomOffset(5);
                    p.age = Util.getRand(4);
                    particles.add(p);
                }
                break;

            // Same placement as type 7: 20 pixels ahead of the source by facing, at its
            // mid-height. render shows anim2 in sequence with a random anim cell on top.
            case 51:
                source = owner;
                endFrame = 16;
                if (dir == 0)
                {
                    x = x - 20;
                }
                else
                {
                    x = x + 20;
                }
                y = source.y - source.height / 2;
                anim2 = new Animation(23, 24, 24);
                anim = new Animation(27, 24, 24);
                break;

            case 52:
                anim = new Animation(118, 62, 64);
                endFrame = 8;
                ticksPerFrame = 2;
                World.spawn((short) 63, 0, x, y, dir, owner);
                break;

            case 53:
                anim = new Animation(121, 32, 32);
                endFrame = 12;
                ticksPerFrame = 2;
                break;

            // Variant chooses the ring animation; variant 1 adds anim2 for the debris list and
            // lasts 14 frames. The three starting particles scatter within 15 pixels, and
            // updateScatter adds the rings.
            case 54:
                anim = new Animation(27, 24, 32);
                endFrame = 10;
                if (variant == 1)
                {
                    anim = new Animation(99, 32, 32);
                    anim2 = new Animation(138, 62, 64);
                    endFrame = 14;
                }
                else if (variant == 2)
                {
                    anim = new Animation(225, 24, 32);
                }
                else if (variant == 3)
                {
                    anim = new Animation(85, 34, 34);
                }
                for (int i = 0; i < 3; i++)
                {
                    Particle ip = new Particle(
                        x + Util.randomOffset(15),
                        y + Util.randomOffset(15));
                    particles.add(ip);
                }
                break;

            // Sits on the target's x and y, and update keeps following it.
            case 55:
                anim = new Animation(100, 15, 20);
                endFrame = 10;
                ticksPerFrame = 2;
                if (target != null)
                {
                    x = target.x;
                    y = target.y;
                }
                break;

            // Blink move. It hides the target unless the target's state is 4; update moves the
            // target at frame 3 and unhides it at the end. The departure cells are drawn at
            // targetX and targetY, which still hold the target's original position.
            case 56:
                anim = new Animation(8, 40, 47);
                endFrame = 4;
                if (target != null && target.state != 4)
                {
                    target.hidden = true;
                }
                break;

            case 57:
                anim = new Animation(107, 50, 54);
                endFrame = 10;
                ticksPerFrame = 2;
                break;

            case 58:
                anim = new Animation(138, 62, 64);
                endFrame = 8;
                ticksPerFrame = 2;
                World.spawn((short) 63, 0, x, y, dir, owner);
                break;

            // spawnSwarm reads type to choose counts and animations, so cases 59, 107, 110 and 115
            // share it.
            case 59:
                spawnSwarm();
                break;

            // Explosion: 5 to 9 particles (3 to 7 for variant 1) start within 20 pixels with
            // alternating horizontal sign. Each variant picks its own debris and flash animations.
            case 60:
            {
                endFrame = Util.getRand(10, 14);
                int ec = Util.getRand(5, 9);
                if (variant == 1)
                {
                    ec = Util.getRand(3, 7);
                    endFrame = Util.getRand(6, 10);
                    anim2 = new Animation(79, 25, 25);
                    anim = new Animation(142, 10, 10);
                }
                else if (variant == 2)
                {
                    anim2 = new Animation(87, 35, 35);
                    anim = new Animation(214, 8, 8);
                }
                else
                {
                    anim2 = new Animation(141, 50, 54);
                    anim = new Animation(142, 10, 10);
                }
                for (int i = 0; i < ec; i++)
                {
                    Particle p = new Particle();
                    p.x = x + Util.randomOffset(20);
                    p.y = y + Util.randomOffset(20);
                    p.frame = Util.getRand(anim.frameCount);
                    p.kind = Util.getRand(2);
                    p.vy = Util.between(1, 4);
                    p.vx = Util.getRand(1, 4);
                    if (i % 2 == 0) p.vx = -p.vx;
                    particles.add(p);
                }
                break;
            }

            case 61:
                ticksPerFrame = 1;
                endFrame = 4;
                anim = new Animation(143, 38, 38);
                break;

            // Row of segments toward targetX. endFrame is a tenth of the horizontal distance plus
            // 20, made odd: a distance of 140 gives 14 + 20 = 34, which is bumped to 35. Keeping
            // it odd lets update's odd-frame check land exactly on endFrame - 20, where it lays
            // the end segment. vx points toward targetX.
            case 62:
                delay = -1;
                if (AppState.mode == 2)
                {
                    anim = new Animation(154, 25, 21);
                }
                else
                {
                    anim = new Animation(151, 20, 15);
                }
                endFrame = Util.abs(targetX - x) / 10 + 20;
                if (endFrame % 2 == 0) endFrame++;
                vx = 10;
                if (targetX < x) vx = -10;
                break;

            // Variants 0 to 2 get a random index from 0 to 2, while higher variants use the
            // variant itself as the index. render draws cell index * 3 plus a small open or close
            // offset.
            case 63:
                delay = -1;
                if (variant <= 2)
                {
                    index = Util.getRand(3);
                }
                else
                {
                    index = variant;
                }
                anim = new Animation(245, 25, 21, 3);
                endFrame = Util.getRand(30, 50);
                break;

            case 64:
                anim = new Animation(169, 52, 60);
                ticksPerFrame = 1;
                endFrame = 4;
                break;

            case 65:
                anim = new Animation(171, 153, 84);
                ticksPerFrame = 2;
                endFrame = 8;
                delay = -1;
                break;

            // The variant selects a block of three cells in render, and the lifetime is random
            // between 15 and 20 frames.
            case 66:
                delay = -1;
                anim = new Animation(226, 13, 11, 3);
                endFrame = Util.getRand(15, 20);
                break;

            case 68:
                anim = new Animation(177, 48, 56);
                endFrame = 8;
                ticksPerFrame = 2;
                World.spawn((short) 59, 0, x, y - 10, dir, owner);
                break;

            // Timed bounce. stamp records the start time, and update ends the effect once
            // Game.time has advanced by limit. spawnBouncers moves the sprite onto the target, so
            // a target is required.
            case 69:
                stamp = Game.time;
                spawnBouncers(2);
                limit = 3000;
                break;

            // spawnBouncers saves the given point in targetX and targetY before moving onto the
            // target. At frame 30, update moves the target to that saved point.
            case 70:
                endFrame = 40;
                spawnBouncers(5);
                break;

            case 71:
                anim = new Animation(190, 30, 30);
                endFrame = 6;
                ticksPerFrame = 2;
                break;

            // Same slide as type 16, at 3 pixels per frame.
            case 72:
                endFrame = 3;
                anim = new Animation(191, 60, 17);
                ticksPerFrame = 2;
                vx = -3;
                if (dir == 2)
                {
                    vx = 3;
                }
                break;

            // Moving line. endFrame is half the horizontal distance to targetX plus one, so 40
            // pixels gives 21 frames. update slides both ends by speed 2 each frame in directions
            // set by variant.
            case 73:
                speed = 2;
                endFrame = Util.abs(targetX - x) / speed + 1;
                break;

            case 74:
                speed = 2;
                endFrame = Util.abs(targetX - x) / speed + 1;
                delay = -1;
                break;

            // Slow bolt (speed 5, or 8 for type 78) aimed at the aim point. update holds it still
            // for the first 10 frames before it moves.
            case 75:
                speed = 5;
                anim = new Animation(192, 25, 25);
                anim2 = new Animation(51, 9, 9);
                anim3 = new Animation(52, 5, 5);
                launchBolt(targetX - x, targetY - y, null);
                break;

            // 25 to 40 sparks within 6 pixels, each with a life of 20 to 30 and a cell of 0 to 2.
            // render uses anim for cell 0 and anim2 otherwise, and update ends the effect when all
            // have expired.
            case 76:
            {
                anim = new Animation(51, 9, 9);
                anim2 = new Animation(52, 5, 5);
                int count = Util.getRand(25, 40);
                for (int i = 0; i < count; i++)
                {
                    Particle ep = new Particle(
                        x + Util.randomOffset(6),
                        y + Util.randomOffset(6));
                    ep.life = Util.getRand(20, 30);
                    ep.vx = Util.between(1, 6);
                    ep.vy = Util.between(1, 6);
                    ep.frame = Util.getRand(3);
                    particles.add(ep);
                }
                break;
            }

            case 77:
                ticksPerFrame = 2;
                anim = new Animation(85, 34, 34);
                endFrame = 12;
                break;

            case 78:
                speed = 8;
                anim = new Animation(192, 25, 25);
                anim2 = new Animation(51, 9, 9);
                anim3 = new Animation(52, 5, 5);
                launchBolt(targetX - x, targetY - y, null);
                break;

            // Uses the shared BaseScreen.bossAnim instead of making its own animation. index holds
            // the variant as the cell to draw, and odd variants rise more slowly (2 instead of 3
            // pixels per frame).
            case 79:
            {
                anim = BaseScreen.bossAnim;
                vy = -3;
                if (variant % 2 == 1) vy = -2;
                endFrame = 18;
                index = variant;
                break;
            }

            case 80:
                anim = new Animation(11, 40, 50);
                endFrame = 4;
                ticksPerFrame = 2;
                break;

            case 81:
                anim = new Animation(106, 28, 28);
                endFrame = 6;
                ticksPerFrame = 2;
                break;

            case 82:
                anim = new Animation(198, 40, 40);
                anim2 = new Animation(85, 34, 34);
                endFrame = 6;
                ticksPerFrame = 2;
                break;

            // Same bounce as type 69, with limit 1000, three bouncers and an extra flash drawn on
            // the target for the first frames.
            case 83:
                stamp = Game.time;
                anim = new Animation(179, 54, 25);
                anim2 = new Animation(121, 32, 32);
                limit = 1000;
                for (int i = 0; i < 3; i++)
                {
                    Particle p = new Particle();
                    p.y = -Util.getRand(30);
                    p.vy = Util.between(3, 8);
                    p.frame = 3 + Util.getRand(3);
                    particles.add(p);
                }
                break;

            // Four puffs. vx is -2 plus 4 for odd i, so before the random offset even puffs drift
            // left and odd ones right. update changes their cells after their life runs out.
            case 84:
                anim = new Animation(199, 30, 16);
                endFrame = 10;
                for (int i = 0; i < 4; i++)
                {
                    Particle p = new Particle();
                    p.x = x + Util.randomOffset(10);
                    p.y = y + Util.randomOffset(5);
                    p.vx = -2 + ((i % 2) << 2) + Util.randomOffset(2);
                    p.vy = -1 + Util.randomOffset(3);
                    p.frame = Util.getRand(2);
                    p.life = Util.getRand(6, 10);
                    particles.add(p);
                }
                break;

            // Same burst as type 30, but colorOffset 10 gives each beam a kind from getRand(10).
            // render draws kinds below 4 with anim, 4 to 7 with anim2 and the rest as lines.
            case 85:
                colorIndex = variant;
                drawX = x * 1000;
                drawY = y * 1000;
                endFrame = Util.getRand(4, 6);
                speed = 5;
                spreadLow = 10;
                spreadHigh = 20;
                spawnParticles(speed, spreadLow, spreadHigh, 10);
                anim = new Animation(51, 9, 9);
                anim2 = new Animation(52, 5, 5);
                break;

            case 86:
                ticksPerFrame = 2;
                endFrame = 6;
                anim = new Animation(84, 64, 40);
                break;

            // Same hundredths-of-a-pixel ballistic motion as type 6, drawn with cell variant * 3 +
            // 2.
            case 87:
                anim = new Animation(80, 30, 15);
                ticksPerFrame = 2;
                endFrame = Util.getRand(6, 12);
                x = x * 100;
                y = y * 100;
                randomizeVelocity();
                break;

            // frameSequence holds 0 for frames 0 to 2, 1 for 3 to 5, 2 for 6 to 12, 3 for 13 to 15
            // and 4 for 16 to 20, and endFrame equals its length, 21. The spawned type 17 gets a
            // variant of 20 to 30, which becomes that effect's hold length.
            case 88:
                anim = new Animation(46, 70, 100);
                frameSequence = new int[21];
                frameSequence[3] = 1;
                frameSequence[4] = 1;
                frameSequence[5] = 1;
                frameSequence[6] = 2;
                frameSequence[7] = 2;
                frameSequence[8] = 2;
                frameSequence[9] = 2;
                frameSequence[10] = 2;
                frameSequence[11] = 2;
                frameSequence[12] = 2;
                frameSequence[13] = 3;
                frameSequence[14] = 3;
                frameSequence[15] = 3;
                frameSequence[16] = 4;
                frameSequence[17] = 4;
                frameSequence[18] = 4;
                frameSequence[19] = 4;
                frameSequence[20] = 4;
                endFrame = frameSequence.length;
                World.spawn((short) 17, Util.getRand(20, 30), x, y, dir, owner);
                break;

            case 89:
                anim = new Animation(34, 62, 64);
                endFrame = 6;
                ticksPerFrame = 2;
                break;

            case 90:
                if (variant == 1)
                {
                    anim = new Animation(195, 40, 27);
                }
                else
                {
                    anim = new Animation(26, 40, 20);
                }
                ticksPerFrame = 2;
                endFrame = 4;
                break;

            // Plays cells 4, 3, 2 and then 0, since the fourth entry is left at 0.
            case 91:
                endFrame = 4;
                frameSequence = new int[4];
                frameSequence[0] = 4;
                frameSequence[1] = 3;
                frameSequence[2] = 2;
                anim = new Animation(121, 32, 32);
                break;

            // Two frames showing cells 4 and 5.
            case 92:
                endFrame = 2;
                frameSequence = new int[] {4, 5};
                anim = new Animation(85, 34, 34);
                break;

            // The variant chooses the spark animation: 2, 1 or any other value. 4 to 7 sparks
            // start within 5 pixels with a vy of -7 plus getRand(1, 4), and update pulls them
            // down.
            case 93:
            {
                if (Game.gameOver)
                {
                    deactivate();
                    break;
                }
                if (variant == 2)
                {
                    anim = new Animation(110, 5, 5);
                }
                else if (variant == 1)
                {
                    anim = new Animation(52, 5, 5);
                }
                else
                {
                    anim = new Animation(54, 5, 5);
                }
                int count = Util.getRand(4, 7);
                for (int i = 0; i < count; i++)
                {
                    Particle p = new Particle(
                        x + Util.randomOffset(5),
                        y + Util.randomOffset(5));
                    p.vx = Util.between(1, 5);
                    p.vy = -7 + Util.getRand(1, 4);
                    p.life = Util.getRand(10, 14);
                    p.frame = Util.getRand(anim.frameCount);
                    particles.add(p);
                }
                break;
            }

            // Particle positions here are offsets, not world coordinates: renderAt adds rx and ry.
            // baseY records each starting offset so that update can wrap a bar back after it rises
            // 60 pixels.
            case 95:
            {
                int count = Util.getRand(5, 8);
                for (int i = 0; i < count; i++)
                {
                    Particle p = new Particle(Util.randomOffset(20), Util.getRand(10));
                    p.baseY = p.y;
                    p.vy = -Util.getRand(2, 4);
                    particles.add(p);
                }
                break;
            }

            // initChain needs a target; without one it sets idle instead of firing.
            case 96:
                initChain();
                break;

            // Reads target without a check and launches straight at the target's x and y at speed
            // 18. render alternates anim and anim2 by frame parity.
            case 97:
                speed = 18;
                launchBolt(target.x - x, target.y - y, null);
                anim = new Animation(10, 40, 47);
                anim2 = new Animation(183, 20, 54);
                break;

            case 98:
                anim = new Animation(92, 64, 126, 1);
                anim2 = new Animation(99, 32, 32);
                endFrame = 16;
                break;

            case 99:
                anim = new Animation(201, 64, 50);
                anim2 = new Animation(202, 40, 92, 1);
                anim3 = new Animation(99, 32, 32);
                endFrame = 12;
                break;

            // Drawn only through renderAt, which adds the caller's offset.
            case 100:
                anim = new Animation(144, 37, 55);
                ticksPerFrame = 3;
                endFrame = 6;
                break;

            // initSpray adds 4 particles now, and update adds 4 to 7 more at frames 3 and 6.
            case 101:
                initSpray();
                break;

            case 102:
                initOrbit();
                break;

            case 103:
                initPattern();
                break;

            // spawnRain places the effect at a fixed screen spot derived from Display.width.
            // render adds Scene.anchor.x to each particle's x.
            case 104:
                spawnRain();
                break;

            case 105:
                spawnRise();
                break;

            case 106:
                endFrame = 10;
                anim = new Animation(101, 40, 47);
                break;

            case 107:
                spawnSwarm();
                break;

            // On game over rem is set directly, but spawnSmoke still runs, so the particles are
            // built either way.
            case 108:
                if (Game.gameOver) rem = true;
                spawnSmoke();
                break;

            // endFrame is the animation's frame count times ticksPerFrame, so the animation plays
            // once. The sprite is lifted by the animation's height and, for dir 2, shifted left by
            // its width.
            case 109:
                if (Game.gameOver) rem = true;
                anim = new Animation(223, 19, 15);
                ticksPerFrame = 2;
                endFrame = anim.frameCount * ticksPerFrame;
                y = y - anim.height;
                if (dir == 2)
                {
                    x = x - anim.width;
                }
                break;

            case 110:
            case 115:
                if (Game.gameOver) rem = true;
                spawnSwarm();
                break;

            // Rising column. Three particles start near the base and rise 12 to 20 pixels per
            // frame. update adds three more on every odd frame and drops any that pass -210
            // relative to the sprite.
            case 111:
                endFrame = 60;
                anim = new Animation(238, 30, 73);
                anim2 = new Animation(67, 3, 25, 1);
                anim3 = new Animation(239, 38, 22);
                for (int i = 0; i < 3; i++)
                {
                    Particle p = new Particle(Util.randomOffset(20), -5 + Util.getRand(10));
                    p.vy = -Util.getRand(12, 20);
                    p.frame = Util.getRand(anim2.frameCount);
                    particles.add(p);
                }
                break;

            // render picks cell variant * 4 + index, and update steps index through the closing
            // cells in the last frames.
            case 112:
                delay = -1;
                anim = new Animation(246, 49, 21, 4);
                endFrame = 40;
                break;

            // Spiral blast. phase gives a random starting angle below 90, and speed sets how fast
            // the arms grow; update lays the arm particles.
            case 113:
                anim = new Animation(252, 62, 64);
                anim2 = new Animation(174, 40, 40);
                speed = 12;
                endFrame = 10;
                phase = Util.getRand(90);
                break;

            // Slides 3 pixels per frame for 4 frames, to the left only when dir is 0.
            case 114:
                vx = 3;
                if (dir == 0)
                {
                    vx = -3;
                }
                anim = new Animation(259, 30, 14);
                endFrame = 4;
                ticksPerFrame = 2;
                break;
        }
    }

    /**
     * Draws the effect for its type from the state that initByType and update leave. Frame indices
     * usually come from frame / ticksPerFrame wrapped by the animation's frameCount, and types
     * with particle lists draw one cell per particle at that particle's position. Types 95 and 100
     * have no case here and are drawn only by renderAt.
     */
    public final void render(Canvas g)
    {
        switch (type)
        {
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
                // Plain one-shot: cell frame / ticksPerFrame, wrapped by frameCount, at the
                // sprite's position.
                anim.draw(frame / ticksPerFrame % anim.frameCount, x, y, dir, 3, g);
                break;
            // anim plays cells 0 and 1 over frames 0 to 3, 5 pixels higher, while anim2 follows
            // the raw frame.
            case 2:
                if (frame < 4)
                {
                    anim.draw(frame / 2, x, y - 5, 0, 3, g);
                }
                anim2.draw(frame, x, y, 0, 33, g);
                break;
            // Stored coordinates are in hundredths, hence the division by 100. Variant 1's extra
            // anim2 shows a random cell each frame.
            case 6:
                anim.draw(frame / ticksPerFrame % anim.frameCount,
                    x / 100, y / 100, dir, 3, g);
                if (anim2 != null)
                {
                    anim2.draw(Util.getRand(anim2.frameCount),
                        x / 100, y / 100, dir, 3, g);
                }
                break;
            // Each bolt is drawn with the variant that update chose from its distance when it was
            // fired.
            case 7:
                for (int i = 0; i < particles.size(); i++)
                {
                    Bullet bp = (Bullet)particles.get(i);
                    drawSprite(g, anim, bp.variant, bp.x, bp.y);
                }
                break;
            case 9:
            case 45:
            case 52:
            case 58:
            case 65:
            case 68:
                anim.draw(frame / ticksPerFrame % anim.frameCount, x, y, dir, 33, g);
                break;
            // Each blast carries its own animation and uses its own age, so the second blast
            // starts at its first cell when it appears.
            case 11:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    sp.anim.draw(sp.age / ticksPerFrame % sp.anim.frameCount,
                        sp.x, sp.y, 0, 3, g);
                }
                break;
            // The trail is drawn first so the head is drawn over it. The head stops after
            // endFrame, while the trail finishes aging.
            case 13:
                if (anim2 != null)
                {
                    for (int i = 0; i < particles.size(); i++)
                    {
                        Particle fp = (Particle)particles.get(i);
                        anim2.draw(fp.age % anim2.frameCount,
                            fp.x, fp.y, dir, 3, g);
                    }
                }
                if (frame <= endFrame)
                {
                    anim.draw((frame / ticksPerFrame + frameOffset) % anim.frameCount,
                        x, y, dir, 3, g);
                    if (anim3 != null)
                    {
                        anim3.draw(frame % anim3.frameCount,
                            x, y, dir, 3, g);
                    }
                }
                break;
            case 14:
                if (frame < 4)
                {
                    anim.draw(frame / ticksPerFrame, x, y, 0, 33, g);
                }
                break;
            case 16:
            case 72:
                anim.draw(variant, x, y, dir, 3, g);
                break;
            // Example with variant 10: frames 0 to 2 show cells 0 to 2 and frames 3 to 9 hold 2.
            // Frames 10 to 12 give 2 - 0 = 2 and 13 to 15 give 1, and update ends it at 16.
            case 17:
            {
                int ef = frame;
                if (frame >= endFrame)
                {
                    ef = 2 - (frame - endFrame) / 3;
                }
                else if (ef > 2)
                {
                    ef = 2;
                }
                anim.draw(ef, x, y, 0, 3, g);
                break;
            }
            case 19:
                if (frame < 6)
                {
                    anim.draw(frame / ticksPerFrame % anim.frameCount,
                        x, y, dir, 3, g);
                }
                if (frame > 1)
                {
                    anim2.draw((frame - 2 / ticksPerFrame) % anim2.frameCount,
                        x, y, dir, 3, g);
                }
                break;
            case 20:
                anim.draw(frame / ticksPerFrame % anim.frameCount, x, y, frameOffset, 3, g);
                break;
            // Each fire particle keeps its starting cell, and the flash anim2 shows for frames 0
            // to 5.
            case 21:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle fp = (Particle)particles.get(i);
                    anim.draw(fp.frame, fp.x, fp.y, 0, 3, g);
                }
                if (frame < 6)
                {
                    anim2.draw(frame / ticksPerFrame % anim2.frameCount,
                        x, y, dir, 3, g);
                }
                break;
            // Trail particles are drawn even after onHit, but the head only while attacking.
            case 22:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle wp = (Particle)particles.get(i);
                    anim2.draw(wp.age / ticksPerFrame % anim2.frameCount,
                        wp.x, wp.y, dir, 3, g);
                }
                if (attacking)
                {
                    anim.draw(frame / ticksPerFrame % anim.frameCount,
                        x, y, dir, 3, g);
                }
                break;
            // anim3 is the launch flash at the saved start point for frames 0 to 5.
            case 23:
                if (frame < 6)
                {
                    anim3.draw((frame / ticksPerFrame + frameOffset) % anim3.frameCount,
                        drawX, drawY, dir, 3, g);
                }
                if (frame <= endFrame)
                {
                    anim.draw((frame / ticksPerFrame + frameOffset) % anim.frameCount,
                        x, y, dir, 3, g);
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle pp = (Particle)particles.get(i);
                    anim2.draw(pp.age / ticksPerFrame % anim2.frameCount,
                        pp.x, pp.y, dir, 3, g);
                }
                break;
            // The flash sits at drawX for frames 0 to 3, and spark particles are drawn only for
            // variant 2.
            case 25:
                anim.draw(frame / ticksPerFrame % anim.frameCount,
                    x, y, dir, 3, g);
                if (variant == 1 || variant == 2 || variant == 3)
                {
                    if (frame < 4)
                    {
                        anim2.draw(frame % anim2.frameCount,
                            drawX, y, dir, 3, g);
                    }
                    if (variant == 2)
                    {
                        for (int i = 0; i < particles.size(); i++)
                        {
                            Particle sp = (Particle)particles.get(i);
                            anim3.draw(sp.age % anim3.frameCount,
                                sp.x, sp.y, dir, 3, g);
                        }
                    }
                }
                break;
            // The second draw uses the previous entry with dir flipped between 0 and 2, so each
            // cell is followed one frame later by its mirror. With the five-entry table, frames 1
            // to 5 draw the mirror.
            case 26:
                if (frame < frameSequence.length)
                {
                    anim.draw(frameSequence[frame], x, y, dir, 33, g);
                }
                if (frame > 0 && frame < frameSequence.length + 1)
                {
                    anim.draw(frameSequence[frame - 1], x, y,
                        dir == 0 ? 2 : 0, 33, g);
                }
                break;
            // sf caps the head cell at variant: with variant 1, frames 0 and 1 show cell 0 and
            // later frames cell 1.
            case 27:
                if (frame <= endFrame)
                {
                    int sf = frame / 2;
                    if (sf > variant) sf = variant;
                    anim.draw(sf, x, y, dir, 3, g);
                }
                if (variant == 2)
                {
                    for (int i = 0; i < particles.size(); i++)
                    {
                        Particle sp = (Particle)particles.get(i);
                        anim2.draw(sp.age % anim2.frameCount,
                            sp.x, sp.y, dir, 3, g);
                    }
                }
                break;
            // Muzzle cells 0 and 1 show at the launch point for frames 0 to 3, and anim2 cell 0
            // follows the bolt from frame 2 until endFrame.
            case 29:
                if (frame >= 0 && frame < 4)
                {
                    anim.draw(frame / 2, drawX, drawY, dir, 3, g);
                }
                if (frame < endFrame && frame > 1)
                {
                    anim2.draw(0, x, y, dir, 3, g);
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim3.draw(sp.age % anim3.frameCount,
                        sp.x, sp.y, dir, 3, g);
                }
                break;
            // Beam ends are stored in thousandths and divided down to pixels. A glowing beam gets
            // a second line one pixel to the right.
            case 30:
                for (int i = 0; i < particles.size(); i++)
                {
                    Beam b = (Beam)particles.get(i);
                    if (b != null)
                    {
                        int c = 0;
                        // i / 2 maps beams 0 to 7 onto the four quadrant colours. The check keeps
                        // any other list size inside the array by falling back to colour 0.
                        if (i / 2 < segmentColors.length)
                        {
                            c = segmentColors[i / 2];
                        }
                        g.setColor(c);
                        g.drawLine(b.x1 / 1000, b.y1 / 1000, b.x2 / 1000, b.y2 / 1000);
                        if (b.glow)
                        {
                            g.drawLine(b.x1 / 1000 + 1, b.y1 / 1000, b.x2 / 1000 + 1, b.y2 / 1000);
                        }
                    }
                }
                break;
            // Kind 1 is the main column; kind 0 is debris, which starts at its own random cell.
            case 31:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle dp = (Particle)particles.get(i);
                    if (dp.kind == 1)
                    {
                        anim.drawAlt(dp.age / 2 % anim.frameCount,
                            dp.x, dp.y, 0, 33, g);
                    }
                    else if (dp.kind == 0)
                    {
                        anim2.drawAlt((dp.frame + dp.age / 2) % anim2.frameCount,
                            dp.x, dp.y, 0, 3, g);
                    }
                }
                break;
            case 32:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle dp = (Particle)particles.get(i);
                    if (dp.kind == 1)
                    {
                        // Plays the animation backwards. At age 0 the index is frameCount-1, the
                        // last frame.
                        anim.drawAlt(anim.frameCount - 1 - dp.age / 2 % anim.frameCount,
                            dp.x, dp.y, 0, 33, g);
                    }
                    else if (dp.kind == 0)
                    {
                        anim2.drawAlt((dp.frame + dp.age / 2) % anim2.frameCount,
                            dp.x, dp.y, 0, 3, g);
                    }
                }
                break;
            case 35:
                anim.draw(frame / ticksPerFrame % anim.frameCount,
                    x, y, dir, 3, g);
                break;
            // Trail particles first, then the launch cells 0 to 2 for frames 0 to 5, then the
            // travelling anim2 capped at cell 2.
            case 37:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim3.draw(sp.age % anim3.frameCount,
                        sp.x, sp.y, dir, 3, g);
                }
                if (frame >= 0 && frame < 6)
                {
                    anim.draw(frame / 2, drawX, drawY, dir, 3, g);
                }
                if (frame < endFrame && frame > 1)
                {
                    int af = frame / 2;
                    if (af > 2) af = 2;
                    anim2.draw(af, x, y, dir, 3, g);
                }
                break;
            case 38:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.age % anim.frameCount,
                        sp.x, sp.y, dir, 3, g);
                }
                break;
            }
            // After cell 2 the cell flickers at random between 2 and 3.
            case 39:
            {
                int df = frame;
                if (df > 2) df = 2 + Util.getRand(2);
                anim.draw(df, x, y, dir, 3, g);
                break;
            }
            // anim2 and anim3 show only on even frames. anim3 moves 14 pixels lower per frame, so
            // at frame 4 it is 12 + 56 below y.
            case 40:
                if (frame % 2 == 0)
                {
                    anim2.draw(0, x, y + 12, dir, 3, g);
                }
                anim.draw(3, x, y, dir, 3, g);
                if (frame % 2 == 0)
                {
                    anim3.draw(0, x, y + 12 + frame * 14, dir, 33, g);
                }
                break;
            // anim cell 0 shows when frame % 3 is 0 or 1 before frame 6, which gives a blink, and
            // steadily from frame 6. anim2 shows cell 0 for frames 2 to 4 and cell 1 for frames 5
            // to 7.
            case 46:
                if (frame % 3 <= 1 || frame >= 6)
                {
                    anim.draw(0, x, y, dir, 33, g);
                }
                if (frame >= 2 && frame <= 7)
                {
                    anim2.draw((frame - 2) / 3, x, y + 5, dir, 33, g);
                }
                break;
            case 47:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.age / ticksPerFrame % anim.frameCount,
                        sp.x, sp.y, 0, 3, g);
                }
                break;
            // The core plays cells 0 to 4 over frames 0 to 9. Particles with frame 0 or 1 use
            // anim2, the rest anim3.
            case 48:
            case 50:
                if (frame < 10)
                {
                    anim.draw(frame / 2, x, y, dir, 3, g);
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (sp.frame < 2)
                    {
                        anim2.draw(sp.age / 2 % anim2.frameCount,
                            sp.x, sp.y, 0, 3, g);
                    }
                    else
                    {
                        anim3.draw(sp.age / 2 % anim2.frameCount,
                            sp.x, sp.y, 0, 3, g);
                    }
                }
                break;
            case 49:
                drawSprite(g, anim, index, x, y);
                break;
            case 51:
                if (frame < endFrame)
                {
                    anim2.draw(frame % anim2.frameCount,
                        x, y, dir, 3, g);
                    if (anim != null)
                    {
                        anim.draw(Util.getRand(anim.frameCount),
                            x, y, dir, 3, g);
                    }
                }
                break;
            // Variants 1 and 3 pin ring particles to cell 3, and the debris animation ages at half
            // speed.
            case 54:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (variant == 1 || variant == 3)
                    {
                        anim.draw(3, sp.x, sp.y, dir, 3, g);
                    }
                    else
                    {
                        anim.draw(sp.age % anim.frameCount,
                            sp.x, sp.y, dir, 3, g);
                    }
                }
                if (anim2 != null)
                {
                    for (int i = 0; i < debris.size(); i++)
                    {
                        Particle sp = (Particle)debris.get(i);
                        anim2.draw(sp.age / 2 % anim2.frameCount,
                            sp.x, sp.y, dir, 33, g);
                    }
                }
                break;
            // Cells 0 to 2 play at the old spot, then 5 - frame plays back down at the new one:
            // frame 3 gives 2 and frame 4 gives 1.
            case 56:
                if (frame < 3)
                {
                    anim.draw(frame, targetX, targetY, dir, 33, g);
                }
                else
                {
                    anim.draw(5 - frame, x, y, dir, 33, g);
                }
                break;
            case 59:
            case 107:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, sp.x, sp.y, 0, 3, g);
                }
                break;
            // Variant 2's flash runs for as many frames as anim2 has cells, and the others' for
            // frames 0 to 5.
            case 60:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, sp.x, sp.y, 0, 3, g);
                }
                if (variant == 2)
                {
                    if (frame < anim2.frameCount)
                    {
                        anim2.draw(frame / ticksPerFrame % anim2.frameCount,
                            x, y, dir, 3, g);
                    }
                }
                else
                {
                    if (frame < 6)
                    {
                        anim2.draw(frame / ticksPerFrame % anim2.frameCount,
                            x, y, dir, 3, g);
                    }
                }
                break;
            }
            // Each segment keeps the start, middle or end cell chosen in update. In the last three
            // frames 3 is added, which switches to the following set of cells.
            case 62:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    int pf = sp.frame;
                    if (frame > endFrame - 4) pf += 3;
                    anim.draw(pf, sp.x, sp.y, dir, 3, g);
                }
                break;
            // bf is 1 for frames 0 and 1 and 0 in the middle. In the last frames it is 2 -
            // (endFrame - frame) / 2, so with endFrame 40 frames 37 and 38 give 1 and frame 39
            // gives 2.
            case 63:
            {
                int bf = 0;
                if (frame < 2)
                {
                    bf = 1;
                }
                else if (frame > endFrame - 4)
                {
                    bf = 2 - (endFrame - frame) / 2;
                }
                anim.drawAlt(index * 3 + bf, x, y, dir, 3, g);
                break;
            }
            case 64:
                anim.draw(frame / ticksPerFrame, x, y, 0, 3, g);
                anim.draw(frame / ticksPerFrame, x, y, 2, 3, g);
                break;
            // Same open, hold and close offsets as type 63, with variant selecting the block of
            // three cells.
            case 66:
            {
                int sf = 0;
                if (frame < 2)
                {
                    sf = 1;
                }
                else if (frame > endFrame - 4)
                {
                    sf = 2 - (endFrame - frame) / 2;
                }
                anim.drawAlt(variant * 3 + sf, x, y, dir, 3, g);
                break;
            }
            // Bouncers are stored as y offsets from the target, so they are drawn at the target's
            // position plus sp.y.
            case 69:
            case 70:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, target.x, target.y + sp.y, dir, 33, g);
                }
                break;
            // A line from the sprite to the aim point; update moves both ends.
            case 73:
                g.setColor(0);
                g.drawLine(x, y, targetX, targetY);
                break;
            case 74:
                g.setColor(-1);
                g.drawLine(x, y, targetX, targetY);
                break;
            // Sparks with frame 0 use anim2 and the rest anim3. The head alternates cells 0 and 1
            // every two frames until endFrame + 10.
            case 75:
            case 78:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (sp.frame == 0)
                    {
                        anim2.draw(sp.age % anim2.frameCount,
                            sp.x, sp.y, 0, 3, g);
                    }
                    else
                    {
                        anim3.draw(sp.age % anim3.frameCount,
                            sp.x, sp.y, 0, 3, g);
                    }
                }
                if (frame < endFrame + 10)
                {
                    anim.draw(frame / 2 % 2, x, y, 0, 3, g);
                }
                break;
            case 76:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (sp.frame == 0)
                    {
                        anim.draw(sp.age % anim.frameCount,
                            sp.x, sp.y, 0, 3, g);
                    }
                    else
                    {
                        anim2.draw(sp.age % anim2.frameCount,
                            sp.x, sp.y, 0, 3, g);
                    }
                }
                break;
            case 79:
            {
                // blinks on odd frames during the first six frames
                if (frame > 6 || frame % 2 == 0)
                {
                    anim.draw(index, x, y, 0, 3, g);
                }
                break;
            }
            // anim2 starts three cells in, and anim shows only for frames 0 to 3.
            case 82:
            {
                anim2.draw((frame / ticksPerFrame + 3) % anim2.frameCount,
                    x, y, dir, 33, g);
                if (frame < 4)
                {
                    anim.draw(frame / ticksPerFrame % anim.frameCount,
                        x, y, dir, 33, g);
                }
                break;
            }
            // The flash sits at the target's mid-height for frames 0 to 5, and the bouncers are
            // drawn relative to the target as in type 69.
            case 83:
                if (frame < 6)
                {
                    anim2.draw(frame, target.x, target.y - target.height / 2, dir, 3, g);
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, target.x, target.y + sp.y, dir, 33, g);
                }
                break;
            // Each puff's kind is passed in the direction slot of the draw call.
            case 84:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, sp.x, sp.y, sp.kind, 3, g);
                }
                break;
            // Kinds 0 to 3 draw anim and 4 to 7 draw anim2 at the beam start. Any higher kind is
            // drawn as a coloured line, as in type 30.
            case 85:
                for (int i = 0; i < particles.size(); i++)
                {
                    Beam b = (Beam)particles.get(i);
                    if (b != null)
                    {
                        if (b.kind < 4)
                        {
                            anim.draw(b.frame % anim.frameCount,
                                b.x1 / 1000, b.y1 / 1000, 0, 3, g);
                        }
                        else if (b.kind < 8)
                        {
                            anim2.draw(b.frame % anim2.frameCount,
                                b.x1 / 1000, b.y1 / 1000, 0, 3, g);
                        }
                        else
                        {
                            int c = 0;
                            if (i / 2 < segmentColors.length)
                            {
                                c = segmentColors[i / 2];
                            }
                            g.setColor(c);
                            g.drawLine(b.x1 / 1000, b.y1 / 1000, b.x2 / 1000, b.y2 / 1000);
                            if (b.glow)
                            {
                                g.drawLine(b.x1 / 1000 + 1, b.y1 / 1000, b.x2 / 1000 + 1, b.y2 / 1000);
                            }
                        }
                    }
                }
                break;
            case 87:
                anim.draw(variant * 3 + 2, x / 100, y / 100, dir, 3, g);
                break;
            // Draws straight from the animation's image. The source x is frameSequence[frame] *
            // width, so cell 2 starts at 2 * anim.width. Nothing is drawn once the table has run
            // out or if the image is missing.
            case 88:
                if (frame < frameSequence.length && anim.getImage() != null)
                {
                    g.drawRegion(anim.getImage(),
                        frameSequence[frame] * anim.width, 0,
                        anim.width, anim.height,
                        0, x, y, 33);
                }
                break;
            // The frame check stops the table from being read past its end on the final frames.
            case 91:
            case 92:
                if (frame < frameSequence.length)
                {
                    anim.draw(frameSequence[frame], x, y, dir, 3, g);
                }
                break;
            case 93:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, sp.x, sp.y, 0, 3, g);
                }
                break;
            // All bolts share one cell that advances every three frames through 0, 1, 2.
            case 96:
                for (int i = 0; i < particles.size(); i++)
                {
                    Bullet bp = (Bullet)particles.get(i);
                    anim.draw(frame / 3 % 3, bp.x, bp.y, 0, 3, g);
                }
                break;
            case 97:
                if (frame % 2 == 1)
                {
                    anim2.draw(0, x, y, dir, 33, g);
                }
                else
                {
                    anim.draw(0, x, y, dir, 33, g);
                }
                break;
            // anim plays cells 0 to 3 over frames 0 to 11, three frames each, and each spark shows
            // the cell matching its age.
            case 98:
                if (frame < 12)
                {
                    anim.drawAlt(frame / 3, x, y, 0, 33, g);
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim2.draw(sp.age % 5, sp.x, sp.y, 0, 3, g);
                }
                break;
            case 99:
                if (frame < 8)
                {
                    anim2.drawAlt(frame / 2, x, y, 0, 33, g);
                    anim.draw(frame / 2, x, y, 0, 33, g);
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim3.draw(sp.age % 5, sp.x, sp.y, 0, 3, g);
                }
                break;
            // Particles are drawn only while a target is set, each with its age as the cell.
            case 101:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (target != null)
                    {
                        anim.draw(sp.age, sp.x, sp.y, 0, 3, g);
                    }
                }
                break;
            // Cells 0 upward for frames 0 to 9, two frames each. Then anim2 cycles cells 0 to 2
            // until frame 25, and after that it alternates cells 3 and 4.
            case 102:
                if (frame < 10)
                {
                    anim.draw(frame / 2 % anim.frameCount, x, y, 0, 3, g);
                }
                else if (frame < 26)
                {
                    anim2.draw(frame / 2 % 3, x, y, 0, 3, g);
                }
                else
                {
                    anim2.draw(3 + frame / 2 % 2, x, y, 0, 3, g);
                }
                break;
            case 103:
                if (frame < frameSequence.length && frame >= 0)
                {
                    anim.draw(frameSequence[frame], x, y, dir, 33, g);
                }
                break;
            // Particle x values are offset by Scene.anchor.x at draw time.
            case 104:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.age, Scene.anchor.x + sp.x, sp.y, 0, 3, g);
                }
                break;
            case 105:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, Scene.anchor.x + sp.x, sp.y, 0, 3, g);
                }
                break;
            case 106:
                anim.draw(frame / 2 % anim.frameCount, x, y, 0, 33, g);
                break;
            // variant << 2 picks a block of four cells, so variant 8 starts at cell 32. Kind 0
            // puffs use anim2, the others anim.
            case 108:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (sp.kind == 0)
                    {
                        anim2.drawAlt(sp.frame + (variant << 2),
                            sp.x, sp.y, 0, 3, g);
                    }
                    else
                    {
                        anim.drawAlt(sp.frame + (variant << 2),
                            sp.x, sp.y, 0, 3, g);
                    }
                }
                break;
            // This type passes 0 in the anchor slot where most types pass 3; initByType has
            // already shifted its position by the animation's size.
            case 109:
                anim.draw(frame / ticksPerFrame % anim.frameCount,
                    x, y, dir, 0, g);
                break;
            // Pieces switched to type 1 on landing use anim2 with three cells per variant, and the
            // rest use anim with four.
            case 110:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    if (sp.type == 1)
                    {
                        anim2.drawAlt(variant * 3 + sp.frame, sp.x, sp.y, 0, 3, g);
                    }
                    else
                    {
                        anim.drawAlt((variant << 2) + sp.frame, sp.x, sp.y, 0, 3, g);
                    }
                }
                break;
            // Five copies of cell 0 are stacked upward one animation height apart, each with a
            // random flip value of 0 or 2. Particle positions are offsets from x and y.
            case 111:
                for (int i = 0; i < 5; i++)
                {
                    anim.draw(0, x, y - i * anim.height + 5, Util.getRand(2) << 1, 33, g);
                }
                anim3.draw(frame / 2 % anim3.frameCount, x, y + 9, 0, 33, g);
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle dfp = (Particle)particles.get(i);
                    anim2.drawAlt(dfp.frame, x + dfp.x, y + dfp.y, dir, 33, g);
                }
                break;
            case 112:
                anim.drawAlt((variant << 2) + index, x, y, dir, 3, g);
                break;
            // Arm particles are stored in thousandths and are drawn walking the list backwards.
            // The core plays anim cells three frames each until they run out.
            case 113:
            {
                for (int i = particles.size() - 1; i >= 0; i--)
                {
                    Particle bp = (Particle)particles.get(i);
                    anim2.draw(bp.age / 2 % anim2.frameCount,
                        bp.x / 1000, bp.y / 1000, 0, 33, g);
                }
                if (frame / 3 < anim.frameCount)
                {
                    anim.drawAlt(frame / 3, x, y, dir, 33, g);
                }
                break;
            }
            // anim2 cell 0 is the base at the centre, and the pieces are drawn over it.
            case 115:
                anim2.draw(0, x, y, 0, 33, g);
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    anim.draw(sp.frame, sp.x, sp.y, 0, 3, g);
                }
                break;
        }
    }

    /**
     * Draws the two types whose positions are offsets from the caller's (rx, ry); every other type
     * draws nothing here. Type 95 draws each particle as a bar one pixel wide and sp.kind tall.
     */
    public final void renderAt(Canvas g, int rx, int ry)
    {
        switch (type)
        {
            case 95:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle sp = (Particle)particles.get(i);
                    g.setColor(-1767416);
                    g.fillRect(sp.x + rx, sp.y + ry, 1, sp.kind);
                }
                break;
            case 100:
                anim.draw(frame / ticksPerFrame % anim.frameCount,
                    x + rx, y + ry, dir, 3, g);
                break;
        }
    }

    /**
     * Advances one frame. frame is incremented first, so the first call sees frame 1 and checks
     * such as frame == 1 or frame == 10 fire once. Each case moves the sprite or its children,
     * spawns follow-up effects at fixed frames and calls deactivate when its end rule is met. Some
     * rules wait for frame >= endFrame, some also for an empty particle list, and a few for
     * elapsed Game.time. Removal loops step i back after remove, so the element shifted into slot
     * i is not skipped.
     */
    public final void update()
    {
        frame++;

        switch (type)
        {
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
                // One-shot types end as soon as frame reaches endFrame.
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Ballistic step in hundredths: adding 100 to vy each frame adds one pixel per frame
            // of fall speed. With vy -800 the spark rises 8 pixels, then 7, and so on.
            case 6:
            case 87:
                x += vx;
                y += vy;
                vy += 100;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Expired bolts spawn a type 1 effect at their own start point (startX, startY). New
            // bolts fire on frames 10, 13, 16 and 19, four in all, each aimed 140 pixels ahead of
            // where the source faces at that moment. The volley ends once frame 20 is reached and
            // every bolt has expired.
            case 7:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Bullet bp = (Bullet)particles.get(i);
                    bp.update();
                    if (bp.age >= bp.maxAge)
                    {
                        particles.remove(bp);
                        Effects.spawn((short) 1, 0, bp.startX, bp.startY, dir, owner);
                        i--;
                    }
                }
                if (frame == 10 || frame == 13 || frame == 16 || frame == 19)
                {
                    targetX = x + (source.dir == 0 ? -140 : 140);
                    targetY = y;
                    alignToTarget();
                    int dx = targetX - x;
                    int dy = targetY - y;
                    int dist = Util.dist(dx, dy);
                    Bullet bolt = launchBolt(dx, dy, new Bullet());
                    bolt.variant = pickVariant(dist);
                    particles.add(bolt);
                    Effects.spawn((short) 3, 0, x, y, dir, owner);
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            // Each blast lives 6 updates. The second one, added at frame 2, outlives the endFrame
            // of 6, so deactivation waits until the list is empty.
            case 11:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle lp = (Particle)particles.get(i);
                    lp.age++;
                    if (lp.age >= lp.life)
                    {
                        particles.remove(lp);
                        i--;
                    }
                }
                if (frame == 2)
                {
                    Particle np = new Particle();
                    np.x = x;
                    np.y = y;
                    np.life = 6;
                    np.anim = new Animation(variant + 1, 55, 55);
                    particles.add(np);
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            // On arrival (frame == endFrame) with a target, the target is linked with linkTo(1,
            // ...), and effects 25 at the aim point and 93 at the bolt are spawned once. Before
            // that the bolt moves by vx and vy, and variants 1 and 2 drop a trail particle every
            // frame. Trail particles last 3 updates, and after arrival the effect ends once they
            // are gone.
            case 13:
            {
                if (frame == endFrame && target != null)
                {
                    linkTo(1, target);
                    World.spawn((short) 25, 0, targetX, targetY, dir, owner);
                }
                if (frame >= endFrame)
                {
                    if (frame == endFrame && target != null)
                    {
                        World.spawn((short) 93, 0, x, y, dir, owner);
                    }
                    if (particles.size() == 0) deactivate();
                }
                else
                {
                    if (variant == 1 || variant == 2)
                    {
                        Particle fp = new Particle(x, y);
                        particles.add(fp);
                    }
                    x += vx;
                    y += vy;
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle pp = (Particle)particles.get(i);
                    pp.age++;
                    if (pp.age >= 3)
                    {
                        particles.remove(pp);
                        i--;
                    }
                }
                break;
            }

            // Vertical drift by vy until endFrame: down 4 for type 14, up 2 for type 18.
            case 14:
            case 18:
                y += vy;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Three follow-ups ahead of the owner: variant 1 at 20 pixels on frame 5, variant 2 at
            // 30 pixels on frame 10, and variant 1 again at 20 pixels on frame 15, which is also
            // the frame the effect ends.
            case 15:
            {
                if (frame == 5)
                {
                    int dx = 20;
                    if (dir == 0) dx = -20;
                    Effects.spawn((short) 16, 1,
                        x + dx, owner.y - source.height / 2 - 10 + 5,
                        dir, owner);
                }
                if (frame == 10)
                {
                    int dx = 30;
                    if (dir == 0) dx = -30;
                    Effects.spawn((short) 16, 2,
                        x + dx, source.y - source.height / 2 + 5,
                        dir, owner);
                }
                if (frame == 15)
                {
                    int dx = 20;
                    if (dir == 0) dx = -20;
                    Effects.spawn((short) 16, 1,
                        x + dx, source.y - source.height / 2 - 10 + 5,
                        dir, owner);
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            case 16:
            case 72:
                x += vx;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Six extra frames past endFrame give render time to shrink back through cells 2 and
            // 1.
            case 17:
                if (frame >= endFrame + 6)
                {
                    deactivate();
                }
                break;

            // Each particle's update is called and then its vy grows by 1, a steady downward pull.
            // Particles are never pruned here, so they all vanish with the effect at endFrame.
            case 21:
            case 105:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle fp = (Particle)particles.get(i);
                    fp.update();
                    fp.vy++;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // While attacking, three trail particles are added every even frame. The head moves on
            // frames 1 to 5 and then stops, and at frame 10 it switches to a rotation setup: phase
            // 180 for dir 0 or 0 for dir 2, and cosX and sinX set to 4096 times cos or sin shifted
            // right by 10. From frame 10 it is attached to the target. After onHit it only waits
            // for the trail to empty, then spawns a type 91 and ends; there is no endFrame check
            // in this case.
            case 22:
            {
                if (attacking)
                {
                    if (frame % 2 == 0)
                    {
                        for (int i = 0; i < 3; i++)
                        {
                            Particle p = new Particle(
                                x + Util.randomOffset(4),
                                y + Util.randomOffset(4));
                            p.age = Util.getRand(3);
                            particles.add(p);
                        }
                    }
                    if (frame <= 5)
                    {
                        x += vx;
                        y += vy;
                    }
                    if (frame == 5)
                    {
                        vx = 0;
                        vy = 0;
                    }
                    if (frame == 10)
                    {
                        endFrame = 60;
                        speed = 10000;
                        ticksPerFrame = 2;
                        phase = 0;
                        switch (dir)
                        {
                            case 0:
                                phase = 180;
                                break;
                            case 2:
                                phase = 0;
                                break;
                        }
                        scale = 4096;
                        vx = 0;
                        vy = 0;
                        spin = 0;
                        cosX = scale * Util.cos(phase) >> 10;
                        sinX = scale * Util.sin(phase) >> 10;
                    }
                    if (frame >= 10)
                    {
                        attachTo(target, 0);
                    }
                }
                else if (particles.size() == 0)
                {
                    deactivate();
                    World.spawn((short) 91, 0, x, y, dir, owner);
                }
                // Trail particles fall 2 pixels per frame and are dropped at age 6.
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle wp = (Particle)particles.get(i);
                    wp.y += 2;
                    wp.age++;
                    if (wp.age >= 6)
                    {
                        particles.remove(wp);
                        i--;
                    }
                }
                break;
            }

            // Flies while frame <= endFrame, leaving three trail particles per frame. At endFrame
            // it spawns a type 1 at the aim point, and it ends once the trail particles, 4 updates
            // each, are gone.
            case 23:
            {
                if (frame <= endFrame)
                {
                    for (int i = 0; i < 3; i++)
                    {
                        Particle p = new Particle(
                            x + Util.randomOffset(4),
                            y + Util.randomOffset(4));
                        p.age = Util.getRand(3);
                        particles.add(p);
                    }
                    x += vx;
                    y += vy;
                }
                if (frame == endFrame)
                {
                    World.spawn((short) 1, 0, targetX, targetY, dir, owner);
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle pp = (Particle)particles.get(i);
                    pp.y += 2;
                    pp.age++;
                    if (pp.age >= 4)
                    {
                        particles.remove(pp);
                        i--;
                    }
                }
                break;
            }

            // Follows the target each frame with the same per-variant height as initByType.
            case 24:
            {
                if (target != null)
                {
                    x = target.x;
                    if (variant == 0)
                    {
                        y = target.y - target.height / 2;
                    }
                    else if (variant == 1)
                    {
                        y = target.y - target.height - 8;
                    }
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            case 25:
                updateSpark();
                break;

            case 27:
                updateStrike();
                break;

            // Extra type 50 effects appear on frames 3, 9 and 15 (frame % 6 == 3 while below 16).
            // The position then snaps to the target's mid-height unless the target's state is 4,
            // overriding the rise.
            case 28:
            {
                y += vy;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                if (frame % 6 == 3 && frame < 16)
                {
                    World.spawn((short) 50, 0,
                        x + Util.randomOffset(20), y, dir, owner);
                }
                if (target != null && target.state != 4)
                {
                    x = target.x;
                    y = target.y - target.height / 2;
                }
                break;
            }

            case 29:
                updateFlash();
                break;

            // All beams are dropped when the burst's endFrame is reached. Then either the whole
            // effect ends because duration has elapsed since startTime, or frame restarts at 0
            // with a new endFrame of 4 to 6 and a new burst.
            case 30:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Beam b = (Beam)particles.get(i);
                    b.update();
                    if (frame >= endFrame)
                    {
                        particles.remove(b);
                        i--;
                    }
                }
                if (frame >= endFrame)
                {
                    if (Game.time - startTime >= duration)
                    {
                        particles.clear();
                        deactivate();
                    }
                    else
                    {
                        endFrame = Util.getRand(4, 6);
                        frame = 0;
                        spawnParticles(speed, spreadLow, spreadHigh, 0);
                    }
                }
                break;
            }

            // The column is launched at frame 8 (vy -25), and its kind 1 particle copies vy so it
            // moves with the column. Debris is added four at a time on frames 2, 5 and 8.
            case 31:
            {
                y += vy;
                if (frame == 6)
                {
                    Particle p = new Particle(x, y);
                    p.vy = 0;
                    p.kind = 1;
                    p.frame = 0;
                    p.life = 10;
                    particles.add(p);
                }
                if (frame == 8)
                {
                    vy = -25;
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle dp = (Particle)particles.get(i);
                    dp.update();
                    if (dp.kind == 1) dp.vy = vy;
                    if (dp.age >= dp.life)
                    {
                        particles.remove(dp);
                        i--;
                    }
                }
                if (frame < 10 && frame % 3 == 2)
                {
                    for (int i = 0; i < 4; i++)
                    {
                        Particle p = new Particle(
                            x + Util.randomOffset(20),
                            y - Util.getRand(30) + 10);
                        p.vy = -2 - Util.getRand(4);
                        p.kind = 0;
                        p.frame = Util.getRand(anim2.frameCount);
                        p.life = Util.getRand(12, 20);
                        particles.add(p);
                    }
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            // Debris is added on frames 1, 2, 5, 8, 11 and 14 (frame below 3 or frame % 3 == 2,
            // while frame < 15). vy is cleared at frame 5 before the move, so the drop moves on
            // frames 1 to 4 only, and from frame 6 the sprite sits on the target if there is one.
            case 32:
            {
                if (target != null && frame > 5)
                {
                    x = target.x;
                    y = target.y;
                }
                if (frame < endFrame && (frame % 3 == 2 || frame < 3))
                {
                    for (int i = 0; i < 4; i++)
                    {
                        Particle p = new Particle(
                            x + Util.randomOffset(20),
                            y + Util.getRand(30) - 72);
                        p.vy = 2 + Util.getRand(4);
                        p.kind = 0;
                        p.frame = Util.getRand(anim2.frameCount);
                        p.life = Util.getRand(12, 20);
                        particles.add(p);
                    }
                }
                if (frame == 5)
                {
                    vy = 0;
                }
                y += vy;
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle dp = (Particle)particles.get(i);
                    dp.update();
                    if (dp.kind == 1) dp.vy = vy;
                    if (dp.age >= dp.life)
                    {
                        particles.remove(dp);
                        i--;
                    }
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            // With endFrame 8 and a check on frame % 5, only frame 5 spawns. The height is the
            // owner's y minus shadowOffset minus two thirds of its height, plus 10: for height 60,
            // (60 / 3) << 1 is 40.
            case 33:
                if (frame % 5 == 0)
                {
                    int dx = 28;
                    if (dir == 0) dx = -28;
                    Effects.spawn((short) 25, 2,
                        owner.x + dx,
                        owner.y - owner.shadowOffset -
                        (owner.height / 3 << 1) + 10,
                        dir, owner);
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            case 35:
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                break;

            // Moves through frame endFrame and ends one update later, when frame exceeds endFrame.
            case 36:
                if (frame <= endFrame)
                {
                    x += vx;
                    y += vy;
                }
                if (frame > endFrame)
                {
                    deactivate();
                }
                break;

            case 37:
                updateBurst();
                break;

            case 38:
                updateTrail();
                break;

            // Both types ride 20 pixels above the target's head, and type 40 drops a type 38 at
            // the target's centre on frame 4. When a type 39 of variant 1 ends, it starts a
            // tracked type 40 on the same target and a type 108 of variant 8, so type 41 variant 1
            // leads to 39 and then to 40.
            case 39:
            case 40:
            {
                if (target != null)
                {
                    x = target.x;
                    y = target.y - target.height - 20;
                    if (type == 40 && frame == 4)
                    {
                        World.spawn((short) 38, 0,
                            target.x, target.y - target.height / 2,
                            dir, owner);
                    }
                }
                if (frame > endFrame)
                {
                    deactivate();
                    if (type == 39 && variant == 1)
                    {
                        World.spawnTracked((short) 40, 0,
                            target.x,
                            target.y - target.height - 20,
                            target.zone, target.zoneTag,
                            (byte) 0, owner);
                        World.spawn((short) 108, 8,
                            target.x,
                            target.y - target.height / 2,
                            (byte) 0, owner);
                    }
                }
                break;
            }

            // Variant 1 jumps above the target on frame 1 and starts a tracked type 39 there.
            case 41:
                if (variant == 1 && frame == 1 && target != null)
                {
                    x = target.x;
                    y = target.y - target.height - 20;
                    World.spawnTracked((short) 39, 0,
                        target.x,
                        target.y - target.height - 20,
                        target.zone, target.zoneTag, (byte) 0, owner);
                }
                if (frame > endFrame)
                {
                    deactivate();
                }
                break;

            // Frames 4 and 8 each spawn a type 35 effect 25 pixels ahead of the source, at the
            // same height rule as type 33; endFrame 9 ends it after the second.
            case 44:
                if (frame % 4 == 0)
                {
                    int dx = 25;
                    if (dir == 0) dx = -25;
                    Effects.spawn((short) 35, 0,
                        source.x + dx,
                        source.y - source.shadowOffset -
                        (source.height / 3 << 1) + 10,
                        dir, owner);
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // No endFrame: the effect ends as soon as every particle has reached its life.
            case 47:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle ep = (Particle)particles.get(i);
                    ep.update();
                    if (ep.age >= ep.life)
                    {
                        particles.remove(ep);
                        i--;
                    }
                }
                if (particles.size() == 0)
                {
                    deactivate();
                }
                break;

            // Particles get a downward pull of 1 per frame and are not pruned; the effect ends at
            // endFrame.
            case 48:
            case 50:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle bp = (Particle)particles.get(i);
                    bp.update();
                    bp.vy++;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // At endFrame it spawns a type 50 at the target's mid-height and links with linkTo(2,
            // ...) before ending; target is read without a check.
            case 49:
                x += vx;
                y += vy;
                if (frame >= endFrame)
                {
                    World.spawn((short) 50, 0,
                        target.x, target.y - target.height / 2,
                        dir, owner);
                    linkTo(2, target);
                    deactivate();
                }
                break;

            case 51:
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            case 54:
                updateScatter();
                break;

            case 55:
                if (target != null)
                {
                    x = target.x;
                    y = target.y;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Frame 3 moves the target to this sprite's spot and also sets prevX and prevY, so the
            // actor's previous position matches the new one.
            case 56:
                if (frame == 3 && target != null && target.state != 4)
                {
                    target.x = x;
                    target.y = y;
                    target.prevX = x;
                    target.prevY = y;
                }
                if (frame >= endFrame)
                {
                    target.hidden = false;
                    deactivate();
                }
                break;

            // Swarm pieces fall with gravity until holdAt, where they stop and test the map tile.
            // A tile other than 0 or 2 sets age to 100, so the piece is removed in the same
            // update. Frame 10 sets delay to -1.
            case 59:
            {
                if (frame == 10)
                {
                    delay = -1;
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle lp = (Particle)particles.get(i);
                    lp.update();
                    if (lp.age < lp.holdAt)
                    {
                        lp.vy++;
                    }
                    else if (lp.age == lp.holdAt)
                    {
                        lp.vx = 0;
                        lp.vy = 0;
                        int tile = Game.map.tileAt(lp.x, lp.y);
                        if (tile != 0 && tile != 2)
                        {
                            lp.age = 100;
                        }
                    }
                    if (lp.age >= 100 || lp.age >= lp.life)
                    {
                        particles.remove(lp);
                        i--;
                    }
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Particles move each frame with no gravity or pruning, and the effect ends at
            // endFrame.
            case 60:
            case 107:
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle ep = (Particle)particles.get(i);
                    ep.update();
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // A segment is laid on each odd frame up to endFrame - 20: cell 0 on frame 1, cell 2
            // on frame endFrame - 20 and cell 1 in between. With endFrame 35 that gives segments
            // on frames 1 to 15, the last one an end cell.
            case 62:
            {
                if (frame <= endFrame - 20 && frame % 2 == 1)
                {
                    Particle p = new Particle(x, y);
                    if (frame == 1)
                    {
                        p.frame = 0;
                    }
                    else if (frame == endFrame - 20)
                    {
                        p.frame = 2;
                    }
                    else
                    {
                        p.frame = 1;
                    }
                    particles.add(p);
                }
                x += vx;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Ends on elapsed time rather than frames. Bouncers reverse when moving down at y >= 0
            // or moving up at y <= -30, so they travel between those two offsets.
            case 69:
            case 83:
            {
                if (Game.time - stamp >= limit)
                {
                    deactivate();
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    if ((p.vy > 0 && p.y >= 0) || (p.vy < 0 && p.y <= -30))
                    {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                break;
            }

            // Same bounce, but on frame 30 the target is moved to the point saved by
            // spawnBouncers, and the effect ends at frame 40.
            case 70:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    if ((p.vy > 0 && p.y >= 0) || (p.vy < 0 && p.y <= -30))
                    {
                        p.vy = -p.vy;
                    }
                    p.y += p.vy;
                }
                if (frame == 30)
                {
                    target.x = targetX;
                    target.y = targetY;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Each variant moves one end along x and the other along y by speed per frame. Variant
            // 0, for example, takes speed off targetX and adds it to y, so with endFrame 21 each
            // end travels 42 pixels.
            case 73:
            case 74:
            {
                if (variant == 3)
                {
                    x += speed;
                    targetY += speed;
                }
                else if (variant == 0)
                {
                    targetX -= speed;
                    y += speed;
                }
                else if (variant == 1)
                {
                    x -= speed;
                    targetY -= speed;
                }
                else if (variant == 2)
                {
                    targetX += speed;
                    y -= speed;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Holds for 10 frames, then moves. One spark is added each frame, since the loop runs
            // once, until endFrame + 10. Sparks gain 1 of downward speed per frame and live 8 to
            // 11 updates, and the effect ends after endFrame + 10 once none remain.
            case 75:
            case 78:
            {
                if (frame > 10)
                {
                    x += vx;
                    y += vy;
                }
                if (frame < endFrame + 10)
                {
                    for (int i = 0; i <= 0; i++)
                    {
                        Particle p = new Particle(
                            x + Util.randomOffset(4),
                            y + Util.randomOffset(4));
                        p.frame = Util.getRand(3);
                        p.vy = -1 + Util.getRand(3);
                        p.vx = Util.randomOffset(2);
                        p.life = 8 + Util.getRand(4);
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    p.vy++;
                    if (p.age >= p.life)
                    {
                        particles.remove(p);
                        i--;
                    }
                }
                if (frame >= endFrame + 10 && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            // No endFrame: the effect ends as soon as every spark has reached its life.
            case 76:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    if (p.age >= p.life)
                    {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            case 79:
                y += vy;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // After a puff's life runs out, its cell becomes 2 two updates later and 3 after four,
            // and it is removed six updates past its life. The effect ends when all are gone and
            // endFrame has been reached.
            case 84:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    if (p.age > p.life)
                    {
                        if (p.age - p.life == 2) p.frame = 2;
                        if (p.age - p.life == 4) p.frame = 3;
                        if (p.age - p.life == 6)
                        {
                            particles.remove(p);
                            i--;
                        }
                    }
                }
                if (particles.size() == 0 && frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            case 85:
                updateSpread();
                break;

            // frameSequence is read only while vy is 0. When frame 16 shows cell 4 the sprite
            // starts falling 3 pixels per frame, and from then on the && skips the table, so frame
            // 21 never indexes past its 21 entries.
            case 88:
            {
                y += vy;
                if (vy == 0 && frameSequence[frame] == 4)
                {
                    vy = 3;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Sparks get a downward pull and are dropped at their life; the effect ends when the
            // last one has gone.
            case 93:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    p.vy++;
                    if (p.age >= p.life)
                    {
                        particles.remove(p);
                        i--;
                    }
                }
                if (frame > 0 && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            // No end rule in this case: the bars keep rising and wrap back to baseY after going 60
            // pixels above it.
            case 95:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    if (p.y < p.baseY - 60)
                    {
                        p.y = p.baseY;
                    }
                }
                break;
            }

            // Each bullet flies until maxAge and is then pinned to the target's mid-height; the
            // effect ends if the target is missing, in state 4 or done. Once duration has passed
            // since startTime, each bullet spawns three type 4 effects at offsets (-20, -20), (0,
            // 0) and (20, -20), since j % 2 * 20 gives 0, 20, 0 added to y - 20.
            case 96:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Bullet bp = (Bullet)particles.get(i);
                    bp.age++;
                    if (bp.age < bp.maxAge)
                    {
                        bp.x += bp.vx;
                        bp.y += bp.vy;
                    }
                    else
                    {
                        if (target != null)
                        {
                            bp.vx = 0;
                            bp.vy = 0;
                            bp.x = target.x;
                            bp.y = target.y - target.height / 2;
                        }
                        if (target == null ||
                            target.state == 4 ||
                            target.isDone())
                        {
                            particles.clear();
                            deactivate();
                        }
                    }
                }
                if (Game.time - startTime >= duration)
                {
                    for (int i = 0; i < particles.size(); i++)
                    {
                        Bullet bp = (Bullet)particles.get(i);
                        for (int j = 0; j < 3; j++)
                        {
                            World.spawn((short) 4, 0,
                                bp.x - 20 + j * 20,
                                bp.y - 20 + j % 2 * 20, dir, owner);
                        }
                    }
                    particles.clear();
                    deactivate();
                }
                break;
            }

            // Spawns a type 35 hit effect on the target at endFrame, then runs five more frames
            // before ending.
            case 97:
            {
                x += vx;
                y += vy;
                if (frame == endFrame && target != null)
                {
                    World.spawn((short) 35, 0,
                        target.x, target.y - target.height / 2, dir, owner);
                }
                if (frame >= endFrame + 5)
                {
                    deactivate();
                }
                break;
            }

            // Adds a spark every third frame up to endFrame - 5: frames 3, 6 and 9 for type 98
            // (endFrame 16), and 3 and 6 for type 99 (endFrame 12). Each spark lasts 5 updates.
            case 98:
            case 99:
            {
                if (frame % 3 == 0 &&
                    frame <= endFrame - 5)
                {
                    Particle p = new Particle(
                        x + Util.randomOffset(30),
                        y + Util.randomOffset(10));
                    particles.add(p);
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.age++;
                    if (p.age >= 5)
                    {
                        particles.remove(p);
                        i--;
                    }
                }
                break;
            }

            // Frames 3 and 6 each add 4 to 7 particles. Particles are removed once age exceeds
            // life, and the effect ends after endFrame with none left.
            case 101:
            case 104:
            {
                if (frame == 3 || frame == 6)
                {
                    int count = Util.getRand(4, 7);
                    for (int i = 0; i < count; i++)
                    {
                        Particle p = new Particle(
                            x + Util.randomOffset(20),
                            y + Util.randomOffset(10));
                        p.life = Util.getRand(8, 11);
                        p.vy = -Util.getRand(5, 7);
                        particles.add(p);
                    }
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    if (p.age > p.life)
                    {
                        particles.remove(p);
                        i--;
                    }
                }
                if (particles.size() == 0 && frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Keeps the same spot beside the target that initOrbit chose.
            case 102:
            {
                if (target != null)
                {
                    if (variant == 0)
                    {
                        x = target.x + 6;
                    }
                    else
                    {
                        x = target.x - 6;
                    }
                    y = target.y - target.height / 2 + 14;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            case 103:
                if (frame == 15)
                {
                    delay = -1;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Every frame until endFrame, a target in state 4 is set to state 2 with cooldown 10.
            case 106:
                if (target != null && target.state == 4)
                {
                    target.state = 2;
                    target.cooldown = 10;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // vy grows only on even ages, half the pull applied in the other falling cases.
            case 108:
            {
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    if (p.age % 2 == 0)
                    {
                        p.vy++;
                    }
                    p.update();
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // Same landing rule as type 59. At landing, a type 110 piece on an open tile showing
            // cell 2 or 3 becomes type 1 when getRand(2) is 0. Type 1 pieces count down near the
            // end: with life 20, age 19 gives cell 1, and the clamp keeps the cell within 0 to 2.
            case 110:
            case 115:
            {
                if (frame == 10)
                {
                    delay = -1;
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle dfp = (Particle)particles.get(i);
                    dfp.update();
                    if (dfp.type == 1)
                    {
                        if (dfp.age > dfp.life - 2)
                        {
                            dfp.frame = 2 - (dfp.life - dfp.age);
                        }
                        if (dfp.frame > 2 || dfp.frame < 0)
                        {
                            dfp.frame = 2;
                        }
                    }
                    if (dfp.age < dfp.holdAt)
                    {
                        dfp.vy++;
                    }
                    else if (dfp.age == dfp.holdAt)
                    {
                        dfp.vx = 0;
                        dfp.vy = 0;
                        int tile = Game.map.tileAt(dfp.x, dfp.y);
                        if (tile != 0 && tile != 2)
                        {
                            dfp.age = 100;
                        }
                        else
                        {
                            if (type != 115 && Util.getRand(2) == 0 &&
                                (dfp.frame == 2 || dfp.frame == 3))
                            {
                                dfp.type = 1;
                                dfp.frame = 0;
                            }
                        }
                    }
                    if (dfp.age >= 100 || dfp.age >= dfp.life)
                    {
                        particles.remove(dfp);
                        i--;
                    }
                }
                // && binds tighter than ||, so the effect ends either after endFrame with no
                // pieces left, or at frame 80 regardless.
                if (frame >= endFrame && particles.size() == 0 || frame >= 80)
                {
                    deactivate();
                }
                break;
            }

            // Follows the target's x and y. Particles are offsets from it and are dropped once
            // they pass -210.
            case 111:
            {
                if (target != null)
                {
                    x = target.x;
                    y = target.y;
                }
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.update();
                    if (p.y < -210)
                    {
                        particles.removeAt(i);
                        i--;
                    }
                }
                if (frame % 2 == 1)
                {
                    for (int i = 0; i < 3; i++)
                    {
                        Particle p = new Particle(Util.randomOffset(20), -5 + Util.getRand(10));
                        p.vy = -Util.getRand(12, 20);
                        p.frame = Util.getRand(anim2.frameCount);
                        particles.add(p);
                    }
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }

            // In the last six frames index climbs 0, 1, 1, 2, 2, 3: with endFrame 40, frame 34
            // gives 3 - 3 = 0 and frame 39 gives 3 - 0 = 3.
            case 112:
                if (frame >= endFrame - 6)
                {
                    index = 3 - (endFrame - frame) / 2;
                }
                else
                {
                    index = 0;
                }
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;

            // Frame 1 spawns a type 63 of variant 3. On frames 1 to 7 four arm particles are laid
            // a quarter turn apart, each turned 5 more degrees per frame. The horizontal reach
            // grows by speed and the vertical by speed - 4 per frame, so with speed 12 the factors
            // at frame 7 are 84 and 56. holdAt stores the arm number 0 to 3.
            case 113:
            {
                if (frame == 1)
                {
                    World.spawn((short) 63, 3, x, y, dir, owner);
                }
                if (frame < 8)
                {
                    // four arms, 90 degrees apart, in thousandths of a pixel
                    Particle p;
                    p = new Particle();
                    p.x = x * 1000 + Util.cos(phase + frame * 5) * frame * speed;
                    p.y = y * 1000 + Util.sin(phase + frame * 5) * frame * (speed - 4);
                    p.kind = 0;
                    p.holdAt = 0;
                    particles.add(p);
                    p = new Particle();
                    p.x = x * 1000 + Util.cos(phase + 90 + frame * 5) * frame * speed;
                    p.y = y * 1000 + Util.sin(phase + 90 + frame * 5) * frame * (speed - 4);
                    p.kind = 0;
                    p.holdAt = 1;
                    particles.add(p);
                    p = new Particle();
                    p.x = x * 1000 + Util.cos(Util.wrap(phase + 180 + frame * 5)) * frame * speed;
                    p.y = y * 1000 + Util.sin(Util.wrap(phase + 180 + frame * 5)) * frame * (speed - 4);
                    p.kind = 0;
                    p.holdAt = 2;
                    particles.add(p);
                    p = new Particle();
                    p.x = x * 1000 + Util.cos(Util.wrap(phase + 270 + frame * 5)) * frame * speed;
                    p.y = y * 1000 + Util.sin(Util.wrap(phase + 270 + frame * 5)) * frame * (speed - 4);
                    p.kind = 0;
                    p.holdAt = 3;
                    particles.add(p);
                }
                // On its first update each arm particle tests the map tile at its pixel position.
                // A tile other than 0 or 2 marks it stuck, and it is removed in the same update;
                // otherwise a type 66 of variant 1 appears there. About one in six also spawns a
                // type 110. Particles are dropped once age / 2 reaches anim2's frame count.
                for (int i = 0; i < particles.size(); i++)
                {
                    Particle p = (Particle)particles.get(i);
                    p.age++;
                    if (p.age == 1)
                    {
                        if (p.kind == 0)
                        {
                            int tile = Game.map.tileAt(p.x / 1000, p.y / 1000);
                            if (tile != 0 && tile != 2)
                            {
                                p.stuck = true;
                            }
                            else
                            {
                                World.spawn((short) 66, 1, p.x / 1000, p.y / 1000, dir, owner);
                            }
                        }
                        if (Util.getRand(6) == 0)
                        {
                            World.spawn((short) 110, p.frame, p.x / 1000, p.y / 1000, dir, owner);
                        }
                    }
                    if (p.age / 2 >= anim2.frameCount || p.stuck)
                    {
                        particles.remove(p);
                        i--;
                    }
                }
                if (frame >= endFrame && particles.size() == 0)
                {
                    deactivate();
                }
                break;
            }

            case 114:
            {
                x += vx;
                if (frame >= endFrame)
                {
                    deactivate();
                }
                break;
            }
        }
    }

    /**
     * Ages spark particles out after 3 updates. Before endFrame, variants 2 and 3 add one spark
     * every even frame within 15 pixels across and 20 vertically. After endFrame the effect ends
     * only when the list is empty.
     */
    private void updateSpark()
    {
        for (int i = 0; i < particles.size(); i++)
        {
            Particle p = (Particle)particles.get(i);
            p.age++;
            if (p.age >= 3)
            {
                particles.remove(p);
                i--;
            }
        }
        if (frame >= endFrame)
        {
            if (particles.size() == 0)
            {
                deactivate();
            }
        }
        else
        {
            if (variant == 2 || variant == 3)
            {
                if (frame % 2 == 0)
                {
                    Particle p = new Particle(
                        x + Util.randomOffset(15),
                        y + Util.randomOffset(20));
                    particles.add(p);
                }
            }
        }
    }

    /**
     * Fires on frame 1: the aim point moves to the target's mid-height, the bolt is launched at
     * speed 14 and endFrame grows by 2, so arrival comes two frames later than initByType set (22
     * for type 37). On frame == endFrame it links to the target and spawns type 25 for variant 1
     * or type 8 otherwise, plus a type 93 of variant 2. In between it moves by vx and vy, and
     * variant 1 leaves one trail particle per frame; trail particles last 4 updates.
     */
    private void updateBurst()
    {
        if (frame == endFrame)
        {
            linkTo(1, target);
            if (variant == 1)
            {
                World.spawn((short) 25, 0, targetX, targetY, dir, owner);
            }
            else
            {
                World.spawn((short) 8, 0, targetX, targetY, dir, owner);
            }
            World.spawn((short) 93, 2, targetX, targetY, dir, owner);
        }
        if (frame >= endFrame)
        {
            if (particles.size() == 0)
            {
                deactivate();
            }
        }
        else if (frame > 0)
        {
            if (variant == 1)
            {
                Particle p = new Particle(x, y);
                particles.add(p);
            }
            x += vx;
            y += vy;
        }
        if (frame == 1)
        {
            if (target != null)
            {
                targetY = target.y - target.height / 2;
            }
            int dx = targetX - x;
            int dy = targetY - y;
            speed = 14;
            launchBolt(dx, dy, null);
            endFrame += 2;
        }
        for (int i = 0; i < particles.size(); i++)
        {
            Particle p = (Particle)particles.get(i);
            p.age++;
            if (p.age >= 4)
            {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Adds a particle within 20 pixels on even frames before endFrame. Each lasts 6 updates, and
     * the effect ends once frame has passed endFrame and the list is empty.
     */
    private void updateTrail()
    {
        if (frame < endFrame && frame % 2 == 0)
        {
            Particle p = new Particle();
            p.x = x + Util.randomOffset(20);
            p.y = y + Util.randomOffset(20);
            particles.add(p);
        }
        if (frame > endFrame && particles.size() == 0)
        {
            deactivate();
        }
        for (int i = 0; i < particles.size(); i++)
        {
            Particle p = (Particle)particles.get(i);
            p.age++;
            if (p.age >= 6)
            {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Builds rings around the centre: 8 points at 45-degree steps on frame 1 (radii 45 across, 35
     * vertically), 12 at 30 degrees on frame 3 (65, 45) and 20 at 18 degrees on frame 6 (85, 55);
     * each ring is a full 360 degrees and each point lasts 3 updates. For variant 1, outer-ring
     * points on tiles 0 or 2 also join debris. Debris is removed at age 8, and every second
     * removal spawns a type 63. deactivate runs first at endFrame, but the rest of the step still
     * runs.
     */
    private void updateScatter()
    {
        if (frame >= endFrame)
        {
            deactivate();
        }
        if (frame == 1)
        {
            int ang = 0;
            for (int i = 0; i < 8; i++)
            {
                Particle p = new Particle(
                    x + Util.cos(ang) * 45 / 1000,
                    y + Util.sin(ang) * 35 / 1000);
                particles.add(p);
                ang += 45;
            }
        }
        if (frame == 3)
        {
            int ang = 0;
            for (int i = 0; i < 12; i++)
            {
                Particle p = new Particle(
                    x + Util.cos(ang) * 65 / 1000,
                    y + Util.sin(ang) * 45 / 1000);
                particles.add(p);
                ang += 30;
            }
        }
        // i numbers the outer-ring points from 1, so type 110 spawns come from the even-numbered
        // points that pass the tile test.
        int i = 0;
        if (frame == 6)
        {
            int ang = 0;
            for (int j = 0; j < 20; j++)
            {
                i++;
                Particle p = new Particle(
                    x + Util.cos(ang) * 85 / 1000,
                    y + Util.sin(ang) * 55 / 1000);
                particles.add(p);
                if (variant == 1)
                {
                    int tile = Game.map.tileAt(p.x, p.y);
                    if (tile == 0 || tile == 2)
                    {
                        debris.add(p);
                        if (i % 2 == 0)
                        {
                            World.spawn((short) 110, 0,
                                p.x, p.y, dir, owner);
                        }
                    }
                }
                ang += 18;
            }
        }
        for (int j = 0; j < particles.size(); j++)
        {
            Particle p = (Particle)particles.get(j);
            p.age++;
            if (p.age >= 3)
            {
                particles.remove(p);
                j--;
            }
        }
        // i is reset to count this step's debris removals, so the first, third and so on each
        // spawn a type 63.
        i = 0;
        for (int j = 0; j < debris.size(); j++)
        {
            Particle p = (Particle)debris.get(j);
            p.age++;
            if (p.age >= 8)
            {
                if (i % 2 == 0)
                {
                    World.spawn((short) 63, 0,
                        p.x, p.y, dir, owner);
                }
                i++;
                debris.remove(p);
                j--;
            }
        }
    }

    /**
     * Same step as type 30, but new bursts pass colorOffset 10 so their beams get kinds again.
     */
    private void updateSpread()
    {
        for (int i = 0; i < particles.size(); i++)
        {
            Beam b = (Beam)particles.get(i);
            b.update();
            if (frame >= endFrame)
            {
                particles.remove(b);
                i--;
            }
        }
        if (frame >= endFrame)
        {
            if (Game.time - startTime >= duration)
            {
                particles.clear();
                deactivate();
            }
            else
            {
                endFrame = Util.getRand(4, 6);
                frame = 0;
                spawnParticles(speed, spreadLow, spreadHigh, 10);
            }
        }
    }

    /**
     * Same schedule as updateBurst without variants. A trail particle is added every frame between
     * frame 1 and endFrame, the bolt is aimed and launched at frame 1 with endFrame pushed 2 later
     * (22 for type 29), and on arrival the target is linked and a type 25 spawned at the aim
     * point.
     */
    private void updateFlash()
    {
        if (frame == endFrame)
        {
            linkTo(1, target);
            World.spawn((short) 25, 0, targetX, targetY, dir, owner);
        }
        if (frame >= endFrame)
        {
            if (particles.size() == 0)
            {
                deactivate();
            }
        }
        else if (frame > 0)
        {
            Particle p = new Particle(x, y);
            particles.add(p);
            x += vx;
            y += vy;
        }
        if (frame == 1)
        {
            if (target != null)
            {
                targetY = target.y - target.height / 2;
            }
            int dx = targetX - x;
            int dy = targetY - y;
            speed = 14;
            launchBolt(dx, dy, null);
            endFrame += 2;
        }
        for (int i = 0; i < particles.size(); i++)
        {
            Particle p = (Particle)particles.get(i);
            p.age++;
            if (p.age >= 4)
            {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Flies by vx and vy until endFrame, with variant 2 leaving two trail particles 16 pixels
     * above and below. At frame == endFrame it links to the target and, if there is one, spawns a
     * type 19 (variant 0 only when endFrame is below 3), a type 93 and, for variant 2, a type 108
     * of variant 6 at the target's mid-height. It ends once the trail particles, 3 updates each,
     * are gone.
     */
    private void updateStrike()
    {
        if (frame == endFrame)
        {
            linkTo(1, target);
            if (target != null)
            {
                World.spawn((short) 19,
                    frame / 3 == 0 ? 0 : 1,
                    target.x, target.y - target.height / 2,
                    dir, owner);
                World.spawn((short) 93, 0,
                    target.x, target.y - target.height / 2,
                    dir, owner);
                if (variant == 2)
                {
                    World.spawn((short) 108, 6,
                        target.x, target.y - target.height / 2,
                        dir, owner);
                }
            }
        }
        if (frame >= endFrame)
        {
            if (particles.size() == 0)
            {
                deactivate();
            }
        }
        else
        {
            if (variant == 2)
            {
                Particle p1 = new Particle(x, y - 16);
                particles.add(p1);
                Particle p2 = new Particle(x, y + 16);
                particles.add(p2);
            }
            x += vx;
            y += vy;
        }
        for (int i = 0; i < particles.size(); i++)
        {
            Particle p = (Particle)particles.get(i);
            p.age++;
            if (p.age >= 3)
            {
                particles.remove(p);
                i--;
            }
        }
    }

    /**
     * Type 22 switches to its fading state instead of ending, so its trail can finish; every other
     * type ends at once.
     */
    public final void onHit()
    {
        if (type == 22)
        {
            attacking = false;
        }
        else
        {
            deactivate();
        }
    }

    /**
     * Marks the sprite for removal with rem and sets frame to -1; spawnParticles treats frame -1
     * as a signal to clear the list first.
     */
    public final void deactivate()
    {
        rem = true;
        frame = -1;
    }

    /**
     * Launch velocity in hundredths of a pixel for types 6 and 87. vx comes from Util.between(150,
     * 400) and vy is upward from 700 to 1000. Variant 1 widens these to (200, 500) and 750 to
     * 1100, since the variance of 50 is added to the low end and doubled onto the high end.
     */
    private void randomizeVelocity()
    {
        int variance = 0;
        if (variant == 1)
        {
            variance = 50;
        }
        vx = Util.between(variance + 150, 400 + (variance << 1));
        vy = -Util.getRand(variance + 700, 1000 + (variance << 1));
    }

    /**
     * Builds one burst of eight Beam objects around drawX and drawY for types 30 and 85. It first
     * redraws the four quadrant colours. Then for each quadrant i it picks an angle between 5 +
     * 45i and 40 + 45i, a thickness between baseThickness and spread, a speed from speed to speed
     * + 3 and a gap of 13 to 23. Each beam runs from gap + thickness out to gap along that angle
     * and moves along its sine and cosine.
     */
    private void spawnParticles(int speed, int baseThickness, int spread, int colorOffset)
    {
        if (frame == -1)
        {
            particles.clear();
        }
        segmentColors = new int[4];
        // Keeps the random thickness range non-empty: equal bounds such as 10 and 10 become 10 and
        // 11.
        if (spread <= baseThickness)
        {
            spread = baseThickness + 1;
        }
        for (int i = 0; i < 4; i++)
        {
            // Half the time a random entry of the row is used, otherwise entry 2, so entry 2 is
            // the most common colour.
            if (Util.getRand(2) == 0)
            {
                segmentColors[i] = colorTable[colorIndex][Util.getRand(3)];
            }
            else
            {
                segmentColors[i] = colorTable[colorIndex][2];
            }
        }
        // each quadrant gets a beam and a second one pointing the opposite way
        for (int i = 0; i < 4; i++)
        {
            Beam b = new Beam();
            int beamAngle = 5 + i * 45;
            int beamAngle2 = 45 + i * 45 - 5;
            // Keeps beamAngle2 above beamAngle so the range handed to getRand is non-empty; with
            // these steps the window is 35 degrees wide.
            if (beamAngle2 <= beamAngle)
            {
                beamAngle2 = beamAngle + 1;
            }
            int thickness = Util.getRand(baseThickness, spread);
            int beamSpeed = Util.getRand(speed, speed + 3);
            int thickVar = Util.getRand(beamAngle, beamAngle2);
            int angleStep2 = Util.getRand(13, 23);
            boolean flag = Util.getRand(4) == 0;
            // thickVar holds the chosen angle; it is reduced modulo 360 and wrapped with Util.wrap
            // before the sine and cosine lookups.
            int actualAngle = Util.wrap(thickVar % 360);
            b.init(
                drawX - Util.sin(actualAngle) * (thickness + angleStep2),
                drawY - Util.cos(actualAngle) * (thickness + angleStep2),
                drawX - Util.sin(actualAngle) * angleStep2,
                drawY - Util.cos(actualAngle) * angleStep2,
                Util.sin(actualAngle) * beamSpeed,
                Util.cos(actualAngle) * beamSpeed,
                flag);
            // Kinds are set only when colorOffset is positive; render for type 85 uses them to
            // choose between the two animations and a line.
            if (colorOffset > 0)
            {
                b.kind = Util.getRand(colorOffset);
            }
            particles.add(b);
            Beam b2 = new Beam();
            // The partner's angle is the first beam's plus 180 plus Util.between(2, 5), wrapped
            // the same way.
            int angleVal = 180 + Util.between(2, 5);
            int actualAngle2 = Util.wrap((actualAngle + angleVal) % 360);
            b2.init(
                drawX - Util.sin(actualAngle2) * (thickness + angleStep2),
                drawY - Util.cos(actualAngle2) * (thickness + angleStep2),
                drawX - Util.sin(actualAngle2) * angleStep2,
                drawY - Util.cos(actualAngle2) * angleStep2,
                Util.sin(actualAngle2) * beamSpeed,
                Util.cos(actualAngle2) * beamSpeed,
                flag);
            if (colorOffset > 0)
            {
                b2.kind = Util.getRand(colorOffset);
            }
            particles.add(b2);
        }
    }

    /**
     * Makes p bouncers at random offsets up to 30 above the target, with speeds from
     * Util.between(3, 8) and cells 3 to 5. It then stores the sprite's given point in targetX and
     * targetY and moves the sprite onto the target, so target must not be null.
     */
    private void spawnBouncers(int p)
    {
        anim = new Animation(179, 54, 25);
        for (int i = 0; i < p; i++)
        {
            Particle sh = new Particle();
            sh.y = -Util.getRand(30);
            sh.vy = Util.between(3, 8);
            sh.frame = 3 + Util.getRand(3);
            particles.add(sh);
        }
        targetX = x;
        targetY = y;
        x = target.x;
        y = target.y;
    }

    /**
     * Sets count, animations and endFrame for the swarm types, starting from defaults of 4 to 8
     * pieces and an endFrame of 34 to 60, and overriding them for types 107, 110 and 115. Each
     * piece starts within 5 across and 7 vertically of the centre, with a landing age holdAt of 12
     * to 16 and a horizontal speed whose sign flips for even i.
     */
    private void spawnSwarm()
    {
        endFrame = Util.getRand(24, 40);
        anim = new Animation(139, 10, 10);
        int count = Util.getRand(4, 8);
        endFrame = Util.getRand(34, 60);
        if (type == 107)
        {
            anim = new Animation(162, 10, 20);
            count = Util.getRand(3, 5);
            endFrame = Util.getRand(10, 16);
        }
        else if (type == 110)
        {
            anim = new Animation(227, 10, 10, 4);
            anim2 = new Animation(226, 13, 11, 3);
            endFrame = Util.getRand(34, 60);
        }
        else if (type == 115)
        {
            count = Util.getRand(10, 14);
            anim = new Animation(262, 20, 15);
            anim2 = new Animation(261, 61, 33);
            endFrame = Util.getRand(104, 130);
        }
        for (int i = 0; i < count; i++)
        {
            Particle p = new Particle();
            p.x = x + Util.randomOffset(5);
            p.y = y + Util.randomOffset(7);
            p.frame = Util.getRand(anim.frameCount);
            p.holdAt = Util.getRand(12, 16);
            p.kind = Util.getRand(2);
            p.vy = Util.between(2, 5) - 6;
            p.vx = Util.getRand(5);
            if (type == 110)
            {
                p.frame = Util.getRand(4);
            }
            else if (type == 115)
            {
                p.y -= 15;
                if (i == 0)
                {
                    p.frame = 3;
                }
                else
                {
                    p.frame = Util.getRand(3);
                }
                p.holdAt = Util.getRand(8, 12);
                p.life = p.holdAt + Util.getRand(70, 100);
                p.vx = 1 + Util.getRand(5);
                delay = -1;
            }
            else if (type == 107)
            {
                p.kind = Util.getRand(2);
                p.vy = Util.between(2, 5);
                p.vx = Util.getRand(2, 5);
            }
            if (i % 2 == 0) p.vx = -p.vx;
            particles.add(p);
        }
    }

    /**
     * Makes 8 to 12 smoke puffs within 3 across and 5 vertically of the centre, each with a cell
     * of 0 to 3 and a kind of 0 to 2. render uses anim2 for kind 0 and anim otherwise. Puffs move
     * upward, with a horizontal speed up to 6 whose sign flips for even i, and endFrame is 12 to
     * 18.
     */
    private void spawnSmoke()
    {
        endFrame = Util.getRand(12, 18);
        anim2 = new Animation(220, 9, 9, 4);
        anim = new Animation(221, 5, 5, 4);
        int count = Util.getRand(8, 12);
        for (int i = 0; i < count; i++)
        {
            Particle sh = new Particle();
            sh.x = x + Util.randomOffset(3);
            sh.y = y + Util.randomOffset(5);
            sh.frame = Util.getRand(4);
            sh.kind = Util.getRand(3);
            sh.vy = Util.between(1, 4) - 5;
            sh.vx = Util.getRand(6);
            if (i % 2 == 0) sh.vx = -sh.vx;
            particles.add(sh);
        }
    }

    /**
     * Ignores the given position: x is 60 left of the screen centre for variant 0 or 100 right of
     * it otherwise, and y is 40. Then 5 to 9 pieces leap upward at 6 to 9 with alternating
     * horizontal sign, and update pulls them down.
     */
    private void spawnRise()
    {
        if (variant == 0)
        {
            x = Display.width / 2 - 60;
        }
        else
        {
            x = Display.width / 2 + 100;
        }
        y = 40;
        endFrame = Util.getRand(16, 22);
        anim = new Animation(139, 10, 10);
        int count = Util.getRand(5, 9);
        for (int i = 0; i < count; i++)
        {
            Particle sh = new Particle();
            sh.x = x + Util.randomOffset(5);
            sh.y = y + Util.randomOffset(7);
            sh.frame = Util.getRand(anim.frameCount);
            sh.kind = Util.getRand(2);
            sh.vy = -Util.getRand(6, 9);
            sh.vx = Util.getRand(1, 4);
            if (i % 2 == 0) sh.vx = -sh.vx;
            particles.add(sh);
        }
    }

    /**
     * Uses the same fixed screen spot as spawnRise, then adds 6 particles within 30 across and 10
     * vertically, each with a life of 8 to 11 and an upward speed of 5 to 7.
     */
    private void spawnRain()
    {
        if (variant == 0)
        {
            x = Display.width / 2 - 60;
        }
        else
        {
            x = Display.width / 2 + 100;
        }
        y = 40;
        anim = new Animation(204, 7, 7);
        endFrame = 12;
        for (int i = 0; i < 6; i++)
        {
            Particle p = new Particle(
                x + Util.randomOffset(30),
                y + Util.randomOffset(10));
            p.life = Util.getRand(8, 11);
            p.vy = -Util.getRand(5, 7);
            particles.add(p);
        }
    }

    /**
     * frameSequence has 20 entries: 0 for frames 0 and 1, 1 for 2 to 4, 2 for 5 to 14, 1 for 15
     * and 16, and 0 for 17 to 19. endFrame matches the length, and render also checks the bounds.
     */
    private void initPattern()
    {
        anim = new Animation(210, 63, 75);
        frameSequence = new int[20];
        frameSequence[2] = 1;
        frameSequence[3] = 1;
        frameSequence[4] = 1;
        frameSequence[5] = 2;
        frameSequence[6] = 2;
        frameSequence[7] = 2;
        frameSequence[8] = 2;
        frameSequence[9] = 2;
        frameSequence[10] = 2;
        frameSequence[11] = 2;
        frameSequence[12] = 2;
        frameSequence[13] = 2;
        frameSequence[14] = 2;
        frameSequence[15] = 1;
        frameSequence[16] = 1;
        endFrame = frameSequence.length;
    }

    /**
     * Sits 6 pixels right of the target for variant 0 or 6 pixels left otherwise, at the target's
     * mid-height y plus 14, for 30 frames; update keeps it there.
     */
    private void initOrbit()
    {
        anim = new Animation(207, 14, 14);
        anim2 = new Animation(78, 22, 28);
        endFrame = 30;
        if (target != null)
        {
            if (variant == 0)
            {
                x = target.x + 6;
            }
            else
            {
                x = target.x - 6;
            }
            y = target.y - target.height / 2 + 14;
        }
    }

    /**
     * Adds 4 particles within 20 across and 10 vertically, each with a life of 8 to 11 and an
     * upward speed of 5 to 7; endFrame is 12.
     */
    private void initSpray()
    {
        anim = new Animation(204, 7, 7);
        endFrame = 12;
        for (int i = 0; i < 4; i++)
        {
            Particle p = new Particle(
                x + Util.randomOffset(20),
                y + Util.randomOffset(10));
            p.life = Util.getRand(8, 11);
            p.vy = -Util.getRand(5, 7);
            particles.add(p);
        }
    }

    /**
     * With a target, it raises the start by 25 pixels, sets speed 16 and launches one Bullet from
     * the sprite toward the target's mid-height through launchBoltBetween. That bullet is the only
     * entry in particles. Without a target it only sets idle.
     */
    private void initChain()
    {
        if (target != null)
        {
            y -= 25;
            speed = 16;
            anim = new Animation(188, 9, 16);
            Bullet bullet = new Bullet();
            bullet = launchBoltBetween(target.x - x,
                target.y - target.height / 2 - (y - target.shadowOffset),
                bullet, x, y, target.x, target.y - target.height / 2);
            particles.add(bullet);
        }
        else
        {
            idle = true;
        }
    }
}
