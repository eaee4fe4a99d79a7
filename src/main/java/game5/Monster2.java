/*
 * Runs short-lived visual effects and projectiles whose whole behaviour is chosen by the numeric
 * kind. One of four constructors records position, direction, owner and optionally a target point,
 * a resolved target actor or a timed duration; setup() then picks animations, lifetime (endFrame),
 * animation speed (ticksPerFrame) and starting particles for that kind. Each tick, update() first
 * advances frame, then moves the effect, ages or spawns children, and calls kill() once the kind's
 * end condition holds; render() and renderAt() draw from the same state. The particles list holds
 * Particle, Bolt or Beam objects depending on kind, and each branch casts to the type its own
 * setup or update put there, so the three methods must agree per kind. Many kinds chain into
 * others through Spawner.spawn, spawnLinked or Effects.spawn, and some move, hide or reset the
 * target actor itself.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;

/**
 * Every behaviour branch keys on kind, so adding a kind means adding matching branches to setup,
 * update and render or renderAt. No switch here has a default: a kind without an update branch is
 * never ended by update, and one without a draw branch draws nothing.
 */
public final class Monster2 extends Sprite {

    /**
     * Sub-style selector that several kinds reuse as data. Kind 11 overwrites it with an animation
     * id, kind 17 copies it into endFrame as a hold length, kinds 16 and 72 draw it as a fixed
     * frame index, and kinds 30 and 85 copy it into paletteIndex.
     */
    private byte variant = 0;
    /**
     * Child objects of the effect. Kinds 7 and 96 store Bolt objects, kinds 30 and 85 store Beam
     * objects, and the other kinds that use the list store Particle objects; every entry a kind
     * adds must match the type its branches cast to. Entries are removed inside index loops with
     * remove followed by i--, which keeps the loop from skipping the element that shifts into the
     * freed slot.
     */
    private Packet particles = new Packet();
    /**
     * Second list, filled only by kind 54 variant 1: outer-ring points over open tiles go here as
     * well as into particles, so the same Particle object is aged by both loops in updateBurst
     * while it sits in both lists.
     */
    private Packet debris = new Packet();
    /**
     * Animation phase shift. Kind 13 sets it to a random start frame, kind 20 passes it as the dir
     * argument to draw, and kind 23 reads it without setting it, so it stays 0 there.
     */
    private int frameOffset = 0;
    /**
     * Actor resolved by the nine-argument constructor through Actor.create; the other constructors
     * leave it null. Kinds such as 24, 49, 56, 69, 70, 83 and 97 read its fields without a null
     * check, so they depend on being built with that constructor.
     */
    private game5.Actor target;
    /**
     * Read only by kind 22 and cleared only by stopAttack. While true, kind 22 moves, drops trail
     * points and switches to homing. Once false, its head stops drawing, and it kills itself as
     * soon as the trail is empty, spawning kind 91 at that moment.
     */
    private boolean attacking = true;
    /**
     * Maps the current frame to an animation frame for kinds 26, 88, 91, 92 and 103. Render only
     * indexes it while frame is inside the array, and kinds 88 and 103 set endFrame to its length.
     */
    private int[] frameSequence;
    /**
     * World.time snapshot taken by the duration constructor and the target constructor. Kinds 30,
     * 85 and 96 end once World.time minus this value reaches duration.
     */
    private long startTime;
    /**
     * Elapsed-time budget in World.time units. The two constructors that do not set it leave it
     * and startTime at 0, so for them the elapsed test in kinds 30, 85 and 96 passes at its first
     * check whenever World.time is non-negative.
     */
    private int duration;
    /**
     * Colour table for the beam kinds: one row per paletteIndex, three entries per row.
     * scatterShards indexes the row with paletteIndex, so kinds 30 and 85 need variant 0, 1 or 2.
     * Each row ends with the same value, -1, which scatterShards takes whenever Rng.next(2) is not
     * 0.
     */
    public static int[][] palettes;
    /**
     * Four colours chosen by the latest scatterShards call. Beams are added in pairs, so render
     * looks up colour i / 2 for beam i, and both beams of a pair share one colour. Render falls
     * back to 0 when i / 2 runs past the end.
     */
    private int[] colors;
    /**
     * Copied from variant by kinds 30 and 85; selects the palettes row used by scatterShards.
     */
    private int paletteIndex = 0;
    /**
     * Kept together with spreadY so each restart in update can call scatterShards again with the
     * same values. They arrive there as minAge and maxAge, which bound each beam's length.
     */
    private int spreadX;
    private int spreadY;

    static {
        game5.Static.regClass(37);
        // Fills palettes after Static.regClass. Because the table is built by this public method
        // and not by a field initializer, calling cinitclone again replaces palettes with a new
        // array.
        cinitclone();
    }

    /**
     * Builds the three palette rows read by scatterShards.
     */
    public static void cinitclone() {
        palettes = new int[][]{{-466912, -479160, -1}, {-9732096, -4133256, -1}, {-14369793, -4790017, -1}};
    }

    /**
     * Timed constructor: sub is stored as duration and the current World.time as startTime. The
     * restart loops of kinds 30 and 85 and the expiry check of kind 96 compare against these;
     * target stays null.
     */
    public Monster2(short k, byte v, int px, int py, int sub, byte dir, game5.Actor owner) {
        frame = 0;
        kind = k;
        variant = v;
        posX = px;
        posY = py;
        this.dir = dir;
        duration = sub;
        startTime = game5.World.time;
        this.owner = owner;
        // Default of one tick per animation frame. setup may raise it, and render divides by it,
        // so it must stay non-zero.
        ticksPerFrame = 1;
        // setup runs last because it reads posX, posY, targetX, targetY, dir, owner and variant,
        // which must already hold the caller's values.
        setup();
    }

    /**
     * Plain constructor with no target point, target actor or duration. targetX and targetY keep
     * whatever Sprite gives them, and timed kinds end at their first elapsed-time check.
     */
    public Monster2(short k, byte v, int px, int py, byte dir, game5.Actor owner) {
        frame = 0;
        kind = k;
        variant = v;
        posX = px;
        posY = py;
        this.dir = dir;
        this.owner = owner;
        ticksPerFrame = 1;
        setup();
    }

    /**
     * Point-target constructor: tx and ty become targetX and targetY. setup turns them into dx and
     * dy for aimed kinds such as 23, 49, 62, 73 to 75 and 78; no actor is resolved.
     */
    public Monster2(short k, byte v, int px, int py, int tx, int ty, byte dir, game5.Actor owner) {
        frame = 0;
        kind = k;
        variant = v;
        posX = px;
        posY = py;
        targetX = tx;
        targetY = ty;
        this.dir = dir;
        this.owner = owner;
        ticksPerFrame = 1;
        setup();
    }

    /**
     * Actor-target constructor. It resolves the target first; if Actor.create returns null, the
     * effect is killed and setup never runs, so anim and endFrame keep their defaults. Otherwise
     * time becomes duration, the target's position becomes targetX and targetY, and aimAtTarget
     * runs before setup.
     */
    public Monster2(short k, byte v, int px, int py, short actorId, byte actorType, byte dir, game5.Actor owner, int time) {
        frame = 0;
        kind = k;
        variant = v;
        posX = px;
        posY = py;
        this.dir = dir;
        this.owner = owner;
        target = game5.Actor.create((int) actorId, actorType);
        if (target == null) {
            kill();
            return;
        }
        duration = time;
        startTime = game5.World.time;
        // The target's raw x and y are stored here. Kinds 13, 29 and 37 later replace targetY with
        // the mid-body height, y minus bodyHeight / 2.
        targetX = target.x;
        targetY = target.y;
        // Runs while targetX and targetY already hold the actor's position, and before setup
        // computes its dx and dy from them.
        aimAtTarget();
        ticksPerFrame = 1;
        setup();
    }

    /**
     * Configures one kind: animations (anim, anim2, anim3), lifetime endFrame in ticks,
     * ticksPerFrame, speed, starting particles and chained spawns. Kinds 13, 23, 27, 49, 75, 78
     * and 97 assign no endFrame here and call launchToward instead, so their impact tick depends
     * on what launchToward and Sprite leave in endFrame.
     */
    private void setup() {
        // Offsets to the aim point, taken before the switch. Kinds 13, 27 and 49 recompute them
        // after refreshing the target, and kind 97 recomputes them from the actor directly.
        int dx = targetX - posX;
        int dy = targetY - posY;
        // Between 0 and 115, only kinds 43, 67 and 94 have no case, so setup assigns nothing for
        // them beyond the constructor's fields.
        switch (kind) {
            case 0:
                // ticksPerFrame 2 with endFrame 6 shows frames 0, 1 and 2 for two ticks each.
                // Render uses frame / 2, so ticks 0-1 draw 0, 2-3 draw 1 and 4-5 draw 2, and
                // update kills at frame 6.
                ticksPerFrame = 2;
                endFrame = 6;
                anim = new game5.Animation(3, 30, 50);
                break;
            case 1:
                ticksPerFrame = 1;
                endFrame = 4;
                anim = new game5.Animation(6, 38, 38);
                break;
            case 2:
                // Kind 2 layers two sheets. Render plays anim's first two frames 5 pixels higher
                // during the first four ticks, while anim2 steps one frame per tick until endFrame
                // 5 ends it.
                anim = new game5.Animation(195, 40, 27);
                anim2 = new game5.Animation(32, 45, 45);
                endFrame = 5;
                break;
            case 3:
                anim = new game5.Animation(18, 20, 21);
                ticksPerFrame = 1;
                endFrame = 4;
                break;
            case 4:
                anim = new game5.Animation(19, 50, 54);
                // Variants above 0 swap in another sheet and also spawn kind 47, passing variant
                // minus one as the second argument.
                if (variant > 0) {
                    anim = new game5.Animation(107, 50, 54);
                    game5.Spawner.spawn((short) 47, (byte) (variant - 1), posX, posY, dir, owner);
                }
                ticksPerFrame = 1;
                endFrame = 5;
                break;
            case 5:
                anim = new game5.Animation(21, 20, 21);
                ticksPerFrame = 1;
                endFrame = 4;
                break;
            case 6:
                anim = new game5.Animation(23, 24, 24);
                // Only variant 1 gets the overlay, which render draws at a random frame on each
                // draw.
                if (variant == 1) {
                    anim2 = new game5.Animation(27, 24, 24);
                }
                ticksPerFrame = 1;
                // Kind 6 lifetime comes from Rng.range(12, 20); randomizeVelocity below sets its
                // throw.
                endFrame = game5.Rng.range(12, 20);
                // Kinds 6 and 87 keep position in hundredths of a pixel: it is multiplied by 100
                // here, update adds velocity and gravity in those units, and render divides by
                // 100. A start at (30, 40) is stored as (3000, 4000).
                posX *= 100;
                posY *= 100;
                randomizeVelocity();
                break;
            case 7:
                // Kind 7 fires bolts from the owner; caster keeps it so update can read its
                // lookDir when aiming.
                caster = owner;
                anim = new game5.Animation(12, 15, 15);
                span = 24;
                endFrame = 20;
                posY -= 6;
                // dir 0 puts the emitter 20 pixels left of the spawn point, and any other dir puts
                // it 20 pixels right.
                if (dir == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                // The vertical start is the caster's mid-body: y minus half of bodyHeight.
                posY = caster.y - caster.bodyHeight / 2;
                break;
            case 8:
                anim = new game5.Animation(30, 38, 38);
                ticksPerFrame = 2;
                endFrame = 6;
                break;
            case 9:
                anim = new game5.Animation(34, 62, 64);
                ticksPerFrame = 2;
                endFrame = 6;
                break;
            case 10:
                // Picks one of four consecutive animation ids at random, 14 plus Rng.next(4).
                anim = new game5.Animation(14 + game5.Rng.next(4), 55, 55);
                ticksPerFrame = 2;
                endFrame = 6;
                break;
            case 11: {
                // variant is overwritten with an animation id, 14 or 16. Update later adds a layer
                // with id variant + 1, so the pairs are 14/15 and 16/17, the same ids kind 19 uses
                // for its variants 0 and 1. Kind 93 is also spawned at the same point.
                variant = (byte) (14 + (game5.Rng.next(2) << 1));

                game5.Particle particle = new game5.Particle();
                particle.x = posX;
                particle.y = posY;
                particle.life = 6;
                particle.anim = new game5.Animation(variant, 55, 55);
                particles.add(particle);
                ticksPerFrame = 2;
                endFrame = 6;
                game5.Spawner.spawn((short) 93, 0, posX, posY, dir, owner);
                break;
            }
            case 12: {
                anim = new game5.Animation(36, 28, 28);
                // Variant 1 uses another sheet and also spawns kind 36 at the same point.
                if (variant == 1) {
                    anim = new game5.Animation(106, 28, 28);
                    game5.Spawner.spawn((short) 36, 0, posX, posY, dir, owner);
                }
                ticksPerFrame = 2;
                endFrame = 6;

                break;

            }
            case 13: {
                // Kind 13 aims at the target's mid-body when a target actor exists, and at the
                // stored target point otherwise; dx and dy are recomputed after that choice.
                if (target != null) {
                    targetX = target.x;
                    targetY = target.y - target.bodyHeight / 2;
                }
                dx = targetX - posX;
                dy = targetY - posY;
                anim = new game5.Animation(44, 25, 15);
                // Variants 1 and 2 add a trail sheet, drawn at the trail points; variant 2 also
                // adds anim3 over the head.
                if (variant == 1 || variant == 2) {
                    anim2 = new game5.Animation(69, 14, 48);
                    if (variant == 2) {
                        anim3 = new game5.Animation(27, 24, 32);
                    }
                }
                ticksPerFrame = 1;
                span = 12;
                // Update moves the head by vx and vy each tick until endFrame. No endFrame is
                // assigned in this case, so that tick depends on launchToward.
                launchToward(dx, dy, null);
                // A random start frame, so projectiles launched together do not animate in step.
                frameOffset = game5.Rng.next(anim.frameCount);
                break;
            }
            case 14:
                anim = new game5.Animation(42, 53, 48);
                // Kind 14 falls 4 pixels per tick; render only draws while frame is below 4.
                vy = 4;
                endFrame = 4;
                ticksPerFrame = 2;
                break;
            case 15:
                caster = owner;
                // Kind 15 has no sheet of its own. Update spawns three Effects around the caster
                // at ticks 5, 10 and 15, and the effect ends at 15.
                endFrame = 15;
                break;
            case 16:
                endFrame = 3;
                anim = new game5.Animation(45, 80, 25);
                ticksPerFrame = 2;
                // Slides 4 pixels per tick to the left, or to the right when dir is 2.
                vx = -4;
                if (dir == 2) {
                    vx = 4;
                }
                break;
            case 17:
                anim = new game5.Animation(39, 53, 28);
                // variant sets how long frame 2 is held. Render ramps up through the first three
                // frames, holds frame 2 until endFrame, then counts back down, and update kills
                // the effect six ticks after endFrame.
                endFrame = variant;
                zOrder = -1;
                break;
            case 18:
                anim = new game5.Animation(33, 62, 42);
                endFrame = 10;
                ticksPerFrame = 2;
                // Rises 2 pixels per tick for its 10 ticks.
                vy = -2;
                break;
            case 19:
                // Variant 0 uses ids 14/15 and variant 1 uses 16/17. Render draws anim for six
                // ticks and anim2 from tick 2.
                if (variant == 0) {
                    anim = new game5.Animation(14, 55, 55);
                    anim2 = new game5.Animation(15, 55, 55);
                } else if (variant == 1) {
                    anim = new game5.Animation(16, 55, 55);
                    anim2 = new game5.Animation(17, 55, 55);
                }
                endFrame = 8;
                ticksPerFrame = 2;
                break;
            case 20:
                anim = new game5.Animation(49, 70, 70);
                ticksPerFrame = 2;
                endFrame = 6;
                // A random value that render passes as this kind's dir argument.
                frameOffset = game5.Rng.next(8);
                break;
            case 21: {
                // In a paused world the effect is killed at once and no particles are made.
                if (game5.World.paused) {
                    kill();
                    break;
                }
                ticksPerFrame = 2;
                anim = new game5.Animation(48, 12, 11);
                anim2 = new game5.Animation(30, 38, 38);
                endFrame = game5.Rng.range(12, 16);
                // 3 to 7 particles are thrown upward (vy from -6 to -9) with horizontal speed 1 to
                // 4. Every even index is mirrored so the spray splits both ways, and update adds 1
                // to each vy per tick.
                int cnt = game5.Rng.range(3, 7);
                for (int i = 0; i < cnt; i++) {
                    game5.Particle particle = new game5.Particle();
                    particle.x = posX + game5.Rng.spread(5);
                    particle.y = posY + game5.Rng.spread(7);
                    particle.frame = game5.Rng.next(anim.frameCount);
                    particle.kind = game5.Rng.next(2);
                    particle.vy = -game5.Rng.range(6, 9);
                    particle.vx = game5.Rng.range(1, 4);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 22:
                switch (variant) {
                    case 0:
                        anim = new game5.Animation(51, 9, 9);
                        anim2 = new game5.Animation(52, 5, 5);
                        break;
                    case 1:
                        anim = new game5.Animation(53, 9, 9);
                        anim2 = new game5.Animation(54, 5, 5);
                        break;
                }
                // Kind 22 starts with a random horizontal speed of 2 to 7, negated for dir 0, and
                // an upward speed of 6 to 10. Update keeps this motion for five ticks, stops it,
                // and hands over to homing at tick 10.
                this.vx = game5.Rng.range(2, 7);
                if (dir == 0) {
                    this.vx = -this.vx;
                }
                this.vy = -game5.Rng.range(6, 10);
                endFrame = 30;
                break;
            case 23: {
                span = 14;
                anim3 = new game5.Animation(50, 48, 48);
                ticksPerFrame = 2;
                anim = new game5.Animation(0, 14, 14);
                anim2 = new game5.Animation(52, 5, 5);
                // baseX and baseY remember the launch point, where render plays anim3 for the
                // first six ticks while the head moves away.
                baseX = posX;
                baseY = posY;
                this.launchToward(dx, dy, null);
                break;
            }
            case 24:
                // Kind 24 attaches to the target at its x. Its y is mid-body for variant 0, or y
                // minus bodyHeight minus 8 for variant 1, and update repeats this every tick.
                posX = target.x;
                if (variant == 0) {
                    anim = new game5.Animation(55, 32, 30);
                    endFrame = 6;
                    ticksPerFrame = 1;
                    posY = target.y - target.bodyHeight / 2;
                    break;
                } else if (variant == 1) {
                    anim = new game5.Animation(56, 28, 15);
                    endFrame = 8;
                    ticksPerFrame = 2;
                    posY = target.y - target.bodyHeight - 8;
                }
                break;
            case 25:
                anim = new game5.Animation(68, 28, 44);
                // Variants 1 to 3 add a muzzle sheet at baseX, and variants 2 and 3 also add
                // anim3. updateEmitter makes trail points for variants 2 and 3, but render draws
                // them only for variant 2.
                if (variant == 1 || variant == 2 || variant == 3) {
                    anim2 = new game5.Animation(69, 14, 48);
                    if (variant == 2 || variant == 3) {
                        anim3 = new game5.Animation(27, 24, 32);
                    }
                }
                // baseX sits 5 pixels to the side of posX depending on dir: +5 for dir 0 and -5
                // otherwise.
                baseX = posX - 5;
                if (dir == 0) {
                    baseX = posX + 5;
                }
                ticksPerFrame = 2;
                endFrame = 6;
                if (variant == 3) {
                    endFrame = 4;
                }
                break;
            case 26:
                anim = new game5.Animation(70, 52, 60);
                ticksPerFrame = 1;
                endFrame = 6;
                // The sequence drives two draws in render: the current entry, and the previous
                // entry mirrored. endFrame is one longer than the sequence (6 for 5 entries, 4 for
                // 3), so the last mirrored entry still gets a tick.
                frameSequence = new int[]{0, 1, 2, 0, 3};
                if (variant == 1) {
                    endFrame = 4;
                    frameSequence = new int[]{0, 2, 0};
                }
                break;
            case 27:
                // Like kind 13, this kind aims at the target actor when there is one, but at its
                // feet (target.y) and not at mid-body.
                if (target != null) {
                    targetX = target.x;
                    targetY = target.y;
                }
                dx = targetX - posX;
                dy = targetY - posY;
                anim = new game5.Animation(72, 32, 60);
                anim2 = new game5.Animation(27, 24, 32);
                ticksPerFrame = 2;
                span = 12;
                launchToward(dx, dy, null);
                break;
            case 28:
                ticksPerFrame = 1;
                anim = new game5.Animation(9, 63, 21);
                endFrame = 24;
                vy = -3;
                // Kind 28 rises 3 pixels per tick for 24 ticks, starting at the caster's mid-body
                // if a caster is already set. It spawns kind 50 now, and update spawns more at
                // ticks 3, 9 and 15.
                if (caster != null) {
                    posX = caster.x;
                    posY = caster.y - caster.bodyHeight / 2;
                }
                game5.Spawner.spawn((short) 50, 0, posX, posY, dir, owner);
                break;
            case 29:
                // Kind 29 keeps the launch point in baseX/baseY; updateWave re-aims and launches
                // it on tick 1.
                baseX = posX;
                baseY = posY;
                endFrame = 20;
                anim = new game5.Animation(74, 60, 74);
                anim2 = new game5.Animation(75, 82, 25);
                anim3 = new game5.Animation(18, 20, 21);
                break;
            case 30:
                // Kind 30 draws radial line pairs around the point. The centre is stored times
                // 1000 because scatterShards and the beams work in thousandths and render divides
                // back: (120, 80) becomes (120000, 80000). An endFrame of 4 to 6 ticks is one
                // cycle, and update re-scatters after each cycle until duration runs out.
                paletteIndex = variant;
                baseX = posX * 1000;
                baseY = posY * 1000;
                endFrame = game5.Rng.range(4, 6);
                span = 5;
                spreadX = 10;
                spreadY = 20;
                // With span 5, spreadX 10 and spreadY 20, each beam gets its length from
                // Rng.range(10, 20) and its thickness factor from Rng.range(5, 8).
                scatterShards(span, spreadX, spreadY, 0);
                break;
            case 31: {
                endFrame = 15;
                // Kind 31 starts with ten rising kind-0 particles around the point. Update adds
                // the kind-1 column at tick 6 and lifts everything from tick 8.
                anim = new game5.Animation(66, 15, 55, 1);
                anim2 = new game5.Animation(67, 3, 25, 1);
                for (int i = 0; i < 10; i++) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(20), posY - game5.Rng.next(30) + 10);
                    particle.vy = -2 - game5.Rng.next(4);
                    particle.kind = 0;
                    particle.frame = game5.Rng.next(anim2.frameCount);
                    particle.life = game5.Rng.range(12, 20);
                    particles.add(particle);
                }
                break;
            }
            case 32: {
                endFrame = 15;
                anim = new game5.Animation(66, 15, 55, 1);
                anim2 = new game5.Animation(67, 3, 25, 1);
                // Kind 32 starts 150 pixels above the point and drops 30 per tick. Update zeroes
                // vy on tick 5, so it moves only on ticks 1 to 4 and stops 30 pixels above the
                // start, before snapping to the target from tick 6.
                posY -= 150;
                vy = 30;
                game5.Particle particle = new game5.Particle(posX, posY);
                // The column copies vy now, and update keeps overwriting its vy with the effect's,
                // so the column falls and stops with the effect.
                particle.vy = vy;
                particle.kind = 1;
                particle.frame = 0;
                particle.life = 10;
                particles.add(particle);
                break;
            }
            case 33:
                // Kind 33 has no sheet. With endFrame 8, tick 5 is the only multiple of five, so
                // update spawns Effects kind 25 in front of the owner once.
                endFrame = 8;
                caster = owner;
                break;
            case 34:
                anim = new game5.Animation(104, 30, 30);
                ticksPerFrame = 2;
                endFrame = 6;
                break;
            case 35:
                anim = new game5.Animation(89, 28, 44);
                ticksPerFrame = 2;
                endFrame = 6;
                break;
            case 36:
                anim = new game5.Animation(78, 22, 28);
                // Drifts with a small random vx and rises 3 per tick. Update stops moving it after
                // endFrame and kills it one tick later.
                vx = game5.Rng.spread(2);
                vy = -3;
                endFrame = game5.Rng.range(7, 12);
                break;
            case 37:
                baseX = posX;
                baseY = posY;
                endFrame = 20;
                // Kind 37 keeps its launch point for the muzzle, which render shows as frames 0 to
                // 2 for six ticks. Variant 1 adds anim3 for the trail points that updateStrike
                // drops.
                anim = new game5.Animation(69, 14, 48);
                if (variant == 1) {
                    anim2 = new game5.Animation(103, 35, 19);
                    anim3 = new game5.Animation(18, 20, 21);
                } else {
                    anim2 = new game5.Animation(102, 35, 19);
                }
                break;
            case 38:
                endFrame = 5;
                if (variant == 1) {
                    anim = new game5.Animation(104, 30, 30);
                } else {
                    anim = new game5.Animation(82, 30, 30);
                }
                break;
            case 39:
                // Kinds 39 and 40 hover above the target, at its x and 20 pixels above y minus
                // bodyHeight. They are placed here and moved again every tick by update.
                endFrame = 8;
                if (target != null) {
                    posX = target.x;
                    posY = target.y - target.bodyHeight - 20;
                }
                anim = new game5.Animation(95, 32, 27);
                break;
            case 40:
                endFrame = 6;
                if (target != null) {
                    posX = target.x;
                    posY = target.y - target.bodyHeight - 20;
                }
                anim = new game5.Animation(95, 32, 27);
                anim2 = new game5.Animation(97, 56, 31);
                anim3 = new game5.Animation(96, 28, 79);
                break;
            case 41:
                endFrame = 4;
                anim = new game5.Animation(93, 64, 48);
                break;
            case 42:
                endFrame = 4;
                anim = new game5.Animation(98, 78, 70);
                break;
            case 44:
                endFrame = 9;
                caster = owner;
                break;
            case 45:
                zOrder = -1;
                anim = new game5.Animation(168, 112, 69);
                endFrame = 8;
                ticksPerFrame = 2;
                break;
            case 46:
                endFrame = 8;
                // Kind 46 flashes anim over 8 ticks with anim2 in between, and starts a kind 59
                // spray at the same point.
                anim = new game5.Animation(24, 15, 240);
                anim2 = new game5.Animation(26, 40, 20);
                game5.Spawner.spawn((short) 59, 0, posX, posY, dir, owner);
                break;
            case 47:
                anim = new game5.Animation(78, 22, 28);
                // Kind 47 sends particles in opposite directions from one random horizontal speed
                // md: one goes up one way and one down the other. Variant 1 adds the two mirrored
                // directions with a longer life, and the effect dies when every particle has
                // expired.
                int md = game5.Rng.signedRange(1, 4);
                game5.Particle particle1 = new game5.Particle(posX, posY);
                particle1.vx = md;
                particle1.vy = -3;
                particle1.life = game5.Rng.range(7, 12);
                particles.add(particle1);
                game5.Particle particle2 = new game5.Particle(posX, posY);
                particle2.vx = -md;
                particle2.vy = 3;
                particle2.life = game5.Rng.range(7, 12);
                particles.add(particle2);
                if (variant == 1) {
                    game5.Particle particle3 = new game5.Particle(posX, posY);
                    particle3.vx = -md;
                    particle3.vy = -3;
                    particle3.life = game5.Rng.range(10, 14);
                    particles.add(particle3);
                    game5.Particle particle4 = new game5.Particle(posX, posY);
                    particle4.vx = md;
                    particle4.vy = 3;
                    particle4.life = game5.Rng.range(10, 14);
                    particles.add(particle4);
                }
                break;
            case 48:
                if (variant == 1) {
                    anim = new game5.Animation(107, 50, 54);
                } else {
                    anim = new game5.Animation(108, 38, 38);
                }
                anim2 = new game5.Animation(110, 5, 5);
                anim3 = new game5.Animation(109, 9, 9);
                endFrame = 30;
                ticksPerFrame = 2;
                // Kind 48 throws 30 particles. In render, particle.frame below 2 selects anim2 and
                // 2 or more selects anim3, so the bound 2 + variant decides whether anim3 is used
                // at all.
                for (int i = 0; i < 30; i++) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(3), posY + game5.Rng.spread(3));
                    particle.vx = game5.Rng.spread(5);
                    particle.vy = -5 + game5.Rng.spread(5);
                    particle.age = game5.Rng.next(4);
                    particle.frame = game5.Rng.next(2 + variant);
                    particles.add(particle);
                }
                break;
            case 49: {
                anim = new game5.Animation(112, 20, 14);
                span = 12;
                dx = targetX - posX;
                dy = targetY - posY;
                launchToward(dx, dy, null);
                // subType stores the rotated frame matching the launch angle, and render draws
                // that one frame through drawRotated for the whole flight.
                subType = frameForAngle(game5.Rng.angleOf(dx, dy));
                break;
            }
            case 50: {
                anim = new game5.Animation(113, 25, 25);
                anim2 = new game5.Animation(52, 5, 5);
                endFrame = 16;
                ticksPerFrame = 2;
                // Kind 50 throws ten particles with no frame choice and shares kind 48's draw
                // branch.
                for (int i = 0; i < 10; i++) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(3), posY + game5.Rng.spread(3));
                    particle.vx = game5.Rng.spread(5);
                    particle.vy = -5 + game5.Rng.spread(5);
                    particle.age = game5.Rng.next(4);
                    particles.add(particle);
                }
                break;
            }
            case 51:
                // Kind 51 sits 20 pixels to the side at the caster's mid-body and flickers both
                // sheets for 16 ticks.
                caster = owner;
                endFrame = 16;
                if (dir == 0) {
                    posX -= 20;
                } else {
                    posX += 20;
                }
                posY = caster.y - caster.bodyHeight / 2;
                anim2 = new game5.Animation(23, 24, 24);
                anim = new game5.Animation(27, 24, 24);
                break;
            case 52:
                anim = new game5.Animation(118, 62, 64);
                endFrame = 8;
                ticksPerFrame = 2;
                // Kind 52 also spawns kind 63 at the same point; kind 58 below does the same with
                // another sheet.
                game5.Spawner.spawn((short) 63, 0, posX, posY, dir, owner);
                break;
            case 53:
                anim = new game5.Animation(121, 32, 32);
                endFrame = 12;
                ticksPerFrame = 2;
                break;
            case 54:
                anim = new game5.Animation(27, 24, 32);
                endFrame = 10;
                // Variant picks the sheet. Variant 1 also sets anim2, which render uses for the
                // debris list, and lives 14 ticks instead of 10. The three scattered particles
                // made below age out after 3 ticks in updateBurst.
                if (variant == 1) {
                    anim = new game5.Animation(99, 32, 32);
                    anim2 = new game5.Animation(138, 62, 64);
                    endFrame = 14;
                } else if (variant == 2) {
                    anim = new game5.Animation(225, 24, 32);
                } else if (variant == 3) {
                    anim = new game5.Animation(85, 34, 34);
                }
                for (int i = 0; i < 3; i++) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(15), posY + game5.Rng.spread(15));
                    particles.add(particle);
                }
                break;
            case 55:
                anim = new game5.Animation(100, 15, 20);
                endFrame = 10;
                ticksPerFrame = 2;
                // Kind 55 sits on the target's feet and follows it each tick.
                if (target != null) {
                    posX = target.x;
                    posY = target.y;
                }
                break;
            case 56:
                anim = new game5.Animation(8, 40, 47);
                endFrame = 4;
                // Kind 56 hides the target unless its state is 4. Update moves the target to this
                // effect's position at tick 3 and unhides it at the end. Render shows frames 0 to
                // 2 at targetX/targetY, which the target constructor set to the target's old spot,
                // and then frame 5 minus frame at posX/posY.
                if (target != null && target.state != 4) {
                    target.hidden = true;
                }
                break;
            case 57:
                anim = new game5.Animation(107, 50, 54);
                endFrame = 10;
                ticksPerFrame = 2;
                break;
            case 58:
                anim = new game5.Animation(138, 62, 64);
                endFrame = 8;
                ticksPerFrame = 2;
                game5.Spawner.spawn((short) 63, 0, posX, posY, dir, owner);
                break;

            case 59:
                spawnParticles();
                break;

            case 60: {
                // Kind 60 scatters 5 to 9 particles (3 to 7 for variant 1) over a 20-pixel spread,
                // and update moves them with no added gravity. Variant picks the sheets for the
                // particles (anim) and for the central burst (anim2).
                endFrame = game5.Rng.range(10, 14);
                int cnt = game5.Rng.range(5, 9);
                if (variant == 1) {
                    cnt = game5.Rng.range(3, 7);
                    endFrame = game5.Rng.range(6, 10);
                    anim2 = new game5.Animation(79, 25, 25);
                    anim = new game5.Animation(142, 10, 10);
                } else if (variant == 2) {
                    anim2 = new game5.Animation(87, 35, 35);

                    anim = new game5.Animation(214, 8, 8);
                } else {
                    anim2 = new game5.Animation(141, 50, 54);
                    anim = new game5.Animation(142, 10, 10);
                }
                for (int i = 0; i < cnt; i++) {
                    game5.Particle particle = new game5.Particle();
                    particle.x = posX + game5.Rng.spread(20);
                    particle.y = posY + game5.Rng.spread(20);
                    particle.frame = game5.Rng.next(anim.frameCount);
                    particle.kind = game5.Rng.next(2);
                    particle.vy = game5.Rng.signedRange(1, 4);
                    particle.vx = game5.Rng.range(1, 4);
                    if (i % 2 == 0) {
                        particle.vx = -particle.vx;
                    }
                    particles.add(particle);
                }
                break;
            }
            case 61:
                ticksPerFrame = 1;
                endFrame = 4;
                anim = new game5.Animation(143, 38, 38);
                break;
            case 62:
                zOrder = -1;
                // Options.mode chooses between two sheets for this kind.
                if (game5.Options.mode == 2) {
                    anim = new game5.Animation(154, 25, 21);
                } else {
                    anim = new game5.Animation(151, 20, 15);
                }
                // Lifetime grows with horizontal distance: 20 ticks plus one per 10 pixels. With
                // targetX - posX = 160 this gives 36, which is raised to 37 below.
                endFrame = 20 + (game5.Rng.abs(targetX - posX) / 10);
                // endFrame is kept odd so that endFrame - 20 is odd too. Update drops markers only
                // on odd ticks, and the one dropped at exactly endFrame - 20 is the end piece,
                // frame 2.
                if (endFrame % 2 == 0) {
                    endFrame++;
                }
                // Moves 10 pixels per tick toward targetX. Markers are dropped at the current
                // position before each move, so with endFrame 35 the markers on ticks 1, 3, ...,
                // 15 sit at offsets 0, 20, ..., 140.
                vx = 10;
                if (targetX < posX) {
                    vx = -10;
                }
                break;
            case 63:
                zOrder = -1;
                // Variants 0 to 2 pick a random three-frame group; higher variants pick their
                // group directly, as kind 113 does by passing 3.
                if (variant <= 2) {
                    subType = game5.Rng.next(3);
                } else {
                    subType = variant;
                }
                anim = new game5.Animation(245, 25, 21, 3);
                endFrame = game5.Rng.range(30, 50);
                break;
            case 64:
                anim = new game5.Animation(169, 52, 60);
                ticksPerFrame = 1;
                endFrame = 4;
                break;

            case 65:
                anim = new game5.Animation(171, 153, 84);
                ticksPerFrame = 2;
                endFrame = 8;
                zOrder = -1;
                break;
            case 66:
                zOrder = -1;
                // Kind 66 uses variant as its three-frame group; render fades in and out at both
                // ends of its random 15 to 20 tick life.
                anim = new game5.Animation(226, 13, 11, 3);
                endFrame = game5.Rng.range(15, 20);
                break;
            case 68:
                anim = new game5.Animation(177, 48, 56);
                endFrame = 8;
                ticksPerFrame = 2;
                game5.Spawner.spawn((short) 59, 0, posX, posY - 10, dir, owner);
                break;
            case 69:
                // Kind 69 ends by World.time, not by frame count: update kills it once 3000 units
                // have passed since stateStart. spawnDebris moves it onto the target.
                stateStart = game5.World.time;
                spawnDebris(2);
                stateDuration = 3000;
                break;
            case 70:
                // Kind 70 lives 40 ticks. spawnDebris saves the spawn point in targetX/targetY,
                // and update moves the target there at tick 30.
                endFrame = 40;
                spawnDebris(5);
                break;
            case 71:
                anim = new game5.Animation(190, 30, 30);
                endFrame = 6;
                ticksPerFrame = 2;
                break;
            case 72:
                endFrame = 3;
                anim = new game5.Animation(191, 60, 17);
                ticksPerFrame = 2;
                vx = -3;
                if (dir == 2) {
                    vx = 3;
                }
                break;
            case 73:
                span = 2;
                // Kinds 73 and 74 draw a line whose ends slide span (2) pixels per tick in a
                // direction set by variant. Lifetime is half the horizontal distance plus one, so
                // a 40-pixel gap gives 21 ticks.
                endFrame = (game5.Rng.abs(targetX - posX) / span) + 1;
                break;
            case 74:
                span = 2;
                endFrame = (game5.Rng.abs(targetX - posX) / span) + 1;
                zOrder = -1;
                break;

            case 75: {
                span = 5;
                anim = new game5.Animation(192, 25, 25);
                anim2 = new game5.Animation(51, 9, 9);
                anim3 = new game5.Animation(52, 5, 5);
                // Kinds 75 and 78 differ only in span (5 and 8), passed to launchToward with the
                // offset to the target point. Update holds the head still for ten ticks before
                // moving it.
                launchToward(targetX - posX, targetY - posY, null);
                break;
            }

            case 76: {
                anim = new game5.Animation(51, 9, 9);
                anim2 = new game5.Animation(52, 5, 5);
                // Kind 76 is a one-shot burst of 25 to 40 particles with random signed speeds; it
                // dies once all of them have expired.
                int cnt = game5.Rng.range(25, 40);
                for (int i = 0; i < cnt; i++) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(6), posY + game5.Rng.spread(6));
                    particle.life = game5.Rng.range(20, 30);
                    particle.vx = game5.Rng.signedRange(1, 6);
                    particle.vy = game5.Rng.signedRange(1, 6);
                    particle.frame = game5.Rng.next(3);
                    particles.add(particle);
                }
                break;
            }
            case 77:
                ticksPerFrame = 2;
                anim = new game5.Animation(85, 34, 34);
                endFrame = 12;
                break;

            case 78: {
                span = 8;
                anim = new game5.Animation(192, 25, 25);
                anim2 = new game5.Animation(51, 9, 9);
                anim3 = new game5.Animation(52, 5, 5);
                launchToward(targetX - posX, targetY - posY, null);
                break;
            }

            case 79:
                // Kind 79 draws one fixed frame, chosen by variant, from the shared default sheet
                // while rising. Odd variants rise 2 per tick and even ones 3.
                anim = game5.Game.defaultAnim;
                vy = -3;
                if (variant % 2 == 1) {
                    vy = -2;
                }
                endFrame = 18;
                subType = variant;
                break;
            case 80:
                anim = new game5.Animation(11, 40, 50);
                endFrame = 4;
                ticksPerFrame = 2;
                break;
            case 81:
                anim = new game5.Animation(106, 28, 28);
                endFrame = 6;
                ticksPerFrame = 2;
                break;
            case 82:
                anim = new game5.Animation(198, 40, 40);
                anim2 = new game5.Animation(85, 34, 34);
                endFrame = 6;
                ticksPerFrame = 2;
                break;
            case 83:
                // Kind 83 is timed like kind 69, with 1000 units. Its three particles store only a
                // y offset from the target's feet, which update bounces between 0 and -30.
                stateStart = game5.World.time;
                anim = new game5.Animation(179, 54, 25);
                anim2 = new game5.Animation(121, 32, 32);
                stateDuration = 1000;
                for (int i = 0; i < 3; i++) {
                    game5.Particle particle = new game5.Particle();
                    particle.y = -game5.Rng.next(30);
                    particle.vy = game5.Rng.signedRange(3, 8);
                    particle.frame = 3 + game5.Rng.next(3);
                    particles.add(particle);
                }
                break;
            case 84: {
                anim = new game5.Animation(199, 30, 16);
                endFrame = 10;
                for (int i = 0; i < 4; i++) {
                    game5.Particle particle = new game5.Particle();
                    particle.x = posX + game5.Rng.spread(10);
                    particle.y = posY + game5.Rng.spread(5);
                    // Even particles head left and odd ones right at 2 pixels per tick, plus a
                    // small random amount.
                    particle.vx = (i % 2 == 0 ? -1 : 1) * 2 + game5.Rng.spread(2);
                    particle.vy = -1 + game5.Rng.spread(3);
                    particle.frame = game5.Rng.next(2);
                    particle.life = game5.Rng.range(6, 10);
                    particles.add(particle);
                }
                break;
            }
            case 85: {
                // Kind 85 is kind 30 drawn with sprites. It uses the same beam layout, but k = 10
                // gives each beam a random kind that render uses to choose anim, anim2 or a line.
                paletteIndex = variant;
                baseX = posX * 1000;
                baseY = posY * 1000;
                endFrame = game5.Rng.range(4, 6);
                span = 5;
                spreadX = 10;
                spreadY = 20;
                scatterShards(span, spreadX, spreadY, 10);
                anim = new game5.Animation(51, 9, 9);
                anim2 = new game5.Animation(52, 5, 5);

                break;
            }
            case 86:
                ticksPerFrame = 2;
                endFrame = 6;
                anim = new game5.Animation(84, 64, 40);
                break;
            case 87:
                anim = new game5.Animation(80, 30, 15);
                ticksPerFrame = 2;
                endFrame = game5.Rng.range(6, 12);
                // Kind 87 uses kind 6's hundredths physics with a 6 to 12 tick life. Render draws
                // the fixed frame variant * 3 + 2.
                posX *= 100;
                posY *= 100;
                randomizeVelocity();
                break;
            case 88: {
                anim = new game5.Animation(46, 70, 100);
                // A 21-entry timeline. endFrame equals its length, and update starts the fall when
                // entry 4 first appears, at index 16.
                frameSequence = new int[]{
                    0, 0, 0, 1, 1, 1,
                    2, 2, 2, 2, 2,
                    2, 2, 3, 3, 3,
                    4, 4, 4, 4, 4
                };

                endFrame = frameSequence.length;
                // Starts kind 17 at the same point with a random second argument of 20 to 30.
                game5.Spawner.spawn((short) 17, game5.Rng.range(20, 30), posX, posY, dir, owner);
                break;
            }
            case 89:
                anim = new game5.Animation(34, 62, 64);
                endFrame = 6;
                ticksPerFrame = 2;
                break;
            case 90:
                if (variant == 1) {
                    anim = new game5.Animation(195, 40, 27);
                } else {
                    anim = new game5.Animation(26, 40, 20);
                }
                ticksPerFrame = 2;
                endFrame = 4;
                break;
            case 91:
                endFrame = 4;
                // Kinds 91 and 92 play fixed frames from the sequence, one per tick; here they run
                // in reverse.
                frameSequence = new int[]{4, 3, 2, 0};
                anim = new game5.Animation(121, 32, 32);
                break;
            case 92:

                endFrame = 2;
                frameSequence = new int[]{4, 5};
                anim = new game5.Animation(85, 34, 34);
                break;
            case 93: {
                // A paused world gets no spray; the early return skips all particle setup.
                if (game5.World.paused) {
                    kill();
                    return;
                }
                if (variant == 2) {
                    anim = new game5.Animation(110, 5, 5);
                } else if (variant == 1) {
                    anim = new game5.Animation(52, 5, 5);
                } else {
                    anim = new game5.Animation(54, 5, 5);
                }
                // 4 to 7 particles go up at 3 to 6 pixels per tick (-7 plus 1 to 4) with signed
                // horizontal speed. Update adds gravity and removes each one at its life.
                int cnt = game5.Rng.range(4, 7);
                for (int i = 0; i < cnt; i++) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(5), posY + game5.Rng.spread(5));
                    particle.vx = game5.Rng.signedRange(1, 5);
                    particle.vy = -7 + game5.Rng.range(1, 4);
                    particle.life = game5.Rng.range(10, 14);
                    particle.frame = game5.Rng.next(anim.frameCount);
                    particles.add(particle);
                }
                break;
            }
            case 95: {
                int cnt = game5.Rng.range(5, 8);
                for (int i = 0; i < cnt; i++) {
                    // Positions are relative to the point passed to renderAt, not to posX/posY.
                    // baseY remembers each start height so update can loop the particle upward.
                    game5.Particle particle = new game5.Particle(game5.Rng.spread(20), game5.Rng.next(10));
                    particle.baseY = particle.y;
                    particle.vy = -game5.Rng.range(2, 4);
                    particles.add(particle);
                }
                break;
            }
            case 96:
                // Kind 96 needs a target; spawnProjectile only marks the effect done otherwise.
                spawnProjectile();
                break;
            case 97: {
                span = 18;
                // Kind 97 flies at the target's feet with span 18. Update spawns kind 35 on the
                // target at endFrame and kills the effect five ticks later.
                dx = target.x - posX;
                dy = target.y - posY;
                launchToward(dx, dy, null);
                anim = new game5.Animation(10, 40, 47);
                anim2 = new game5.Animation(183, 20, 54);
                break;
            }
            case 98:
                anim = new game5.Animation(92, 64, 126, 1);
                anim2 = new game5.Animation(99, 32, 32);
                endFrame = 16;
                break;
            case 99:
                anim = new game5.Animation(201, 64, 50);
                anim2 = new game5.Animation(202, 40, 92, 1);
                anim3 = new game5.Animation(99, 32, 32);
                endFrame = 12;
                break;
            case 100:
                anim = new game5.Animation(144, 37, 55);
                ticksPerFrame = 3;
                endFrame = 6;
                break;
            case 101:
                spawnSparks();
                break;
            case 102:
                initFollow();
                break;
            case 103:
                initTrail();
                break;
            case 104:
                spawnSmallBurst();
                break;
            case 105:
                spawnSide();
                break;
            case 106:
                endFrame = 10;
                anim = new game5.Animation(101, 40, 47);
                break;
            case 107:
                spawnParticles();
                break;
            case 108:
                // When paused, dead is set directly without kill(), so frame is not reset, and the
                // smoke is still built.
                if (game5.World.paused) {
                    dead = true;
                }
                spawnSmoke();
                break;
            case 109:
                if (game5.World.paused) {
                    dead = true;
                }
                anim = new game5.Animation(223, 19, 15);
                ticksPerFrame = 2;
                // Lifetime is exactly one pass through the sheet, each frame shown for two ticks.
                endFrame = anim.frameCount * ticksPerFrame;
                // Shifts the origin up by the sheet height, and left by its width when dir is 2;
                // render draws this kind with anchor argument 0 instead of 3 or 33.
                posY -= anim.height;
                if (dir == 2) {
                    posX -= anim.width;
                }
                break;
            case 110:
            case 115:
                if (game5.World.paused) {
                    dead = true;
                }
                spawnParticles();
                break;
            case 111: {

                endFrame = 60;
                anim = new game5.Animation(238, 30, 73);
                anim2 = new game5.Animation(67, 3, 25, 1);
                anim3 = new game5.Animation(239, 38, 22);
                for (int i = 0; i < 3; i++) {
                    // Particles use offsets from posX/posY, which render adds. They start within
                    // 20 horizontally, near 0 vertically, and rise 12 to 20 per tick.
                    game5.Particle particle = new game5.Particle(game5.Rng.spread(20), -5 + game5.Rng.next(10));
                    particle.vy = -game5.Rng.range(12, 20);
                    particle.frame = game5.Rng.next(anim2.frameCount);
                    particles.add(particle);
                }
                break;
            }
            case 112:
                zOrder = -1;
                anim = new game5.Animation(246, 49, 21, 4);
                endFrame = 40;
                break;
            case 113:
                anim = new game5.Animation(252, 62, 64);
                anim2 = new game5.Animation(174, 40, 40);
                span = 12;
                endFrame = 10;
                // A random rotation for the four spiral arms that update builds during its first
                // seven ticks.
                angle = game5.Rng.next(90);
                break;
            case 114:
                // Slides 3 pixels per tick, to the left for dir 0.
                vx = 3;
                if (dir == 0) {
                    vx = -3;
                }
                anim = new game5.Animation(259, 30, 14);
                endFrame = 4;
                ticksPerFrame = 2;
                break;
        }

    }

    /**
     * Draws the current tick for each kind. The usual frame index is frame / ticksPerFrame wrapped
     * by frameCount, while particle kinds draw each entry from its own age or frame. Kinds 95 and
     * 100 draw only through renderAt.
     */
    @Override
    public final void render(Graphics g2) {
        switch (kind) {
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

                // Shared path: with ticksPerFrame 2 and a 3-frame sheet, tick 5 draws 5 / 2 = 2
                // and tick 7 draws 3 % 3 = 0, so the sheet loops whenever the life is longer than
                // one pass.
                anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 3, g2);
                break;
            case 2:
                if (frame < 4) {
                    anim.draw((int) (frame / 2), posX, posY - 5, 0, 3, g2);
                }

                // anim2's frame is the raw tick count; endFrame 5 ends the effect before it passes
                // 4.
                anim2.draw(frame, posX, posY, 0, 33, g2);
                break;

            case 6:
                // Converts hundredths back to pixels, matching the scaling in setup.
                anim.draw(frame / ticksPerFrame % anim.frameCount, posX / 100, posY / 100, dir, 3, g2);
                if (anim2 != null) {
                    // The overlay picks a random frame on every draw, which makes it flicker.
                    anim2.draw(game5.Rng.next(anim2.frameCount), posX / 100, posY / 100, dir, 3, g2);
                }
                break;
            case 7: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    // Kind 7 entries are Bolt objects, and each draws the rotated frame chosen
                    // from its launch angle.
                    game5.Bolt bolt = (game5.Bolt) particles.get(i);
                    drawRotated(g2, anim, bolt.frame, bolt.x, bolt.y);
                }
                break;
            }

            case 9:
            case 45:
            case 52:
            case 58:
            case 65:
            case 68:
                anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 33, g2);
                break;
            case 11: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle;
                    particle = (game5.Particle) particles.get(i);
                    // Each layer carries its own Animation, so the two layers (ids variant and
                    // variant + 1) play independently by age.
                    particle.anim.draw(particle.age / ticksPerFrame % particle.anim.frameCount, particle.x, particle.y, 0, 3, g2);
                }
                break;
            }
            case 13: {
                int i;
                if (anim2 != null) {
                    for (i = 0; i < particles.size(); i++) {
                        game5.Particle particle = (game5.Particle) particles.get(i);
                        // Trail points use only their age, which stays below 3 because update
                        // drops them there.
                        anim2.draw(particle.age % anim2.frameCount, particle.x, particle.y, dir, 3, g2);
                    }
                }
                // The head is drawn through endFrame and then disappears while the trail finishes.
                if (frame <= endFrame) {
                    anim.draw((int) (frame / ticksPerFrame + frameOffset) % anim.frameCount, posX, posY, dir, 3, g2);
                    if (anim3 != null) {
                        anim3.draw((int) (frame) % anim3.frameCount, posX, posY, dir, 3, g2);
                    }
                }
                break;
            }
            case 14:
                if (frame < 4) {
                    // Four ticks at two ticks per frame show frames 0 and 1.
                    anim.draw((int) (frame) / ticksPerFrame, posX, posY, 0, 33, g2);
                }
                break;

            case 16:
            case 72:
                // The frame index is variant itself, so the caller's variant picks one still
                // frame.
                anim.draw(variant, posX, posY, dir, 3, g2);
                break;
            case 17:
                // Hold animation: ticks 0 to 2 draw frames 0 to 2, and later ticks stay on 2 until
                // endFrame; after that the index drops every three ticks. With endFrame 10, ticks
                // 10 to 12 draw 2 and ticks 13 to 15 draw 1, and update kills at 16.
                int hf = frame;
                if (frame >= endFrame) {
                    hf = 2 - (frame - endFrame) / 3;
                } else if (hf > 2) {
                    hf = 2;
                }
                anim.draw(hf, posX, posY, 0, 3, g2);
                break;
            case 19:
                if (frame < 6) {
                    anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 3, g2);
                }
                if (frame > 1) {
                    // 2 / ticksPerFrame is evaluated first, so with ticksPerFrame 2 this is frame
                    // - 1, and anim2 shows its frame 1 on tick 2.
                    anim2.draw((frame - 2 / ticksPerFrame) % anim2.frameCount,
                            posX, posY, dir, 3, g2);
                }
                break;
            case 20:
                // frameOffset fills the dir argument here.
                anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, frameOffset, 3, g2);
                break;
            case 21: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Each particle keeps the frame set at spawn, so every piece shows one still
                    // frame; the central anim2 plays for the first six ticks only.
                    anim.draw(particle.frame, particle.x, particle.y, 0, 3, g2);
                }
                if (frame < 6) {
                    anim2.draw(frame / ticksPerFrame % anim2.frameCount, posX, posY, dir, 3, g2);
                }
                break;
            }
            case 22: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim2.draw(particle.age / ticksPerFrame % anim2.frameCount, particle.x, particle.y, dir, 3, g2);
                }
                // The head is drawn only while attacking; after stopAttack only the falling trail
                // remains.
                if (attacking) {
                    anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 3, g2);
                }
                break;
            }
            case 23: {
                int i;
                if (frame < 6) {
                    // Launch flash at the fixed base point for six ticks; frameOffset is 0 for
                    // this kind.
                    anim3.draw((frame / ticksPerFrame + frameOffset) % anim3.frameCount, baseX, baseY, dir, 3, g2);
                }
                if (frame <= endFrame) {
                    anim.draw((frame / ticksPerFrame + frameOffset) % anim.frameCount, posX, posY, dir, 3, g2);
                }
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim2.draw(particle.age / ticksPerFrame % anim2.frameCount,
                            particle.x, particle.y, dir, 3, g2);
                }
                break;
            }
            case 25:
                anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 3, g2);
                if (variant == 1 || variant == 2 || variant == 3) {
                    if (frame < 4) {
                        // Muzzle flash at baseX for the first four ticks.
                        anim2.draw(frame % anim2.frameCount, baseX, posY, dir, 3, g2);
                    }
                    if (variant == 2) {
                        for (int i = 0; i < particles.size(); i++) {
                            game5.Particle p;
                            p = (game5.Particle) particles.get(i);
                            anim3.draw(p.age % anim3.frameCount, p.x, p.y, dir, 3, g2);
                        }
                    }
                }
                break;
            case 26:
                // Current sequence entry, drawn only while frame is inside the array.
                if (frame < frameSequence.length) {
                    anim.draw(frameSequence[frame], posX, posY, dir, 33, g2);
                }
                // The previous entry is drawn again one tick behind, with dir flipped (0 becomes 2
                // and anything else becomes 0). When frame equals the length, this draw still has
                // an entry.
                if (frame > 0 && frame < frameSequence.length + 1) {
                    anim.draw(frameSequence[frame - 1], posX, posY,
                            dir == 0 ? 2 : 0, 33, g2);
                }
                break;
            case 27: {
                int idx;
                int i;
                if (frame <= endFrame) {
                    // The frame index rises every two ticks but stops at variant: with variant 2,
                    // tick 4 and every later tick draw frame 2.
                    idx = frame / 2;
                    if (idx > variant) {
                        idx = variant;
                    }
                    anim.draw(idx, posX, posY, dir, 3, g2);
                }
                if (variant == 2) {
                    for (i = 0; i < particles.size(); i++) {
                        game5.Particle particle = (game5.Particle) particles.get(i);
                        anim2.draw(particle.age % anim2.frameCount, particle.x,
                                particle.y, dir, 3, g2);
                    }
                }
                break;
            }

            case 29:
                // Muzzle frames 0 and 1 at the base point for four ticks. Frame 0 of anim2 shows
                // from tick 2 until endFrame, and the particles use anim3.
                if (frame >= 0 && frame < 4) {
                    anim.draw((int) (frame / 2), baseX, baseY, dir, 3, g2);
                }
                if (frame < endFrame && frame > 1) {
                    anim2.draw(0, posX, posY, dir, 3, g2);
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim3.draw(particle.age % anim3.frameCount, particle.x, particle.y, dir, 3, g2);
                }
                break;

            case 30: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Beam beam = (game5.Beam) particles.get(i);
                    if (beam != null) {
                        int col = 0;
                        // Beams i and i + 1 of a pair share colour i / 2, and 0 is used when
                        // colors is shorter.
                        if (i / 2 < colors.length) {
                            col = colors[i / 2];
                        }
                        g2.setColor(col);
                        g2.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                        // Doubled beams get a second line one pixel to the right.
                        if (beam.doubled) {
                            g2.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                        }
                    }

                }
                break;
            }
            case 31: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    if (particle.kind == 1) {
                        // Kind 1 is the column and plays anim by age; kind 0 particles play anim2
                        // from their random start frame.
                        anim.drawBlended((particle.age / 2) % anim.frameCount, particle.x, particle.y, 0, 33, g2);
                    } else if (particle.kind == 0) {
                        anim2.drawBlended((particle.frame + particle.age / 2) % anim2.frameCount,
                                particle.x, particle.y, 0, 3, g2);
                    }
                }
                break;
            }
            case 32: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    if (particle.kind == 1) {
                        // Kind 32's column plays anim backwards: age 0 draws the last frame, and
                        // the index falls every two ticks.
                        anim.drawBlended(anim.frameCount - 1 - (particle.age / 2) % anim.frameCount, particle.x, particle.y, 0, 33, g2);
                    } else if (particle.kind == 0) {
                        anim2.drawBlended((particle.frame + particle.age / 2) % anim2.frameCount,
                                particle.x, particle.y, 0, 3, g2);
                    }
                }
                break;
            }
            case 35:
                anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 3, g2);
                break;
            case 37: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim3.draw(particle.age % anim3.frameCount, particle.x, particle.y, dir, 3, g2);
                }
                if (frame >= 0 && frame < 6) {
                    // Muzzle frames 0 to 2 at the launch point for six ticks. The body shows from
                    // tick 2 with its frame capped at 2.
                    anim.draw((int) (frame / 2), baseX, baseY, dir, 3, g2);
                }
                if (frame < endFrame && frame > 1) {
                    int idx = frame / 2;
                    if (idx > 2) {
                        idx = 2;
                    }
                    anim2.draw(idx, posX, posY, dir, 3, g2);
                }
                break;
            }

            case 38: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw((particle.age) % anim.frameCount, particle.x, particle.y, dir, 3, g2);
                }
                break;
            }
            case 39: {
                int idx;
                // The first three ticks draw frames 0 to 2 in order; after that each draw picks
                // frame 2 or 3 at random.
                if ((idx = frame) > 2) {
                    idx = 2 + game5.Rng.next(2);
                }
                anim.draw(idx, posX, posY, dir, 3, g2);
                break;
            }
            case 40:
                if (frame % 2 == 0) {
                    // On even ticks an overlay appears 12 pixels below, and anim3 moves 14 pixels
                    // lower per tick, so at tick 4 it sits at +68.
                    anim2.draw(0, posX, posY + 12, dir, 3, g2);
                }
                anim.draw(3, posX, posY, dir, 3, g2);
                if (frame % 2 == 0) {
                    anim3.draw(0, posX, posY + 12 + frame * 14, dir, 33, g2);
                }
                break;
            case 46: {
                // anim shows on ticks where frame % 3 is 0 or 1 (ticks 0, 1, 3 and 4) and on every
                // tick from 6 on.
                if (frame % 3 <= 1 || frame >= 6) {
                    anim.draw(0, posX, posY, dir, 33, g2);
                }
                if (frame >= 2 && frame <= 7) {
                    // anim2 covers ticks 2 to 7: frame 0 on ticks 2 to 4 and frame 1 on ticks 5 to
                    // 7.
                    anim2.draw((frame - 2) / 3, posX, posY + 5, dir, 33, g2);
                }
                break;
            }
            case 47: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw(particle.age / ticksPerFrame % anim.frameCount, particle.x, particle.y, 0, 3, g2);
                }
                break;
            }
            case 48:
            case 50: {

                int i;
                // Kinds 48 and 50 show the central anim for ten ticks at two ticks per frame.
                if (frame < 10) {
                    anim.draw((int) (frame / 2), posX, posY, dir, 3, g2);
                }
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // particle.frame picks the sheet: below 2 uses anim2, anything else uses
                    // anim3. Both step every two ticks of age.
                    if (particle.frame < 2) {
                        anim2.draw((particle.age / 2) % anim2.frameCount, particle.x, particle.y, 0, 3, g2);
                    } else {
                        anim3.draw((particle.age / 2) % anim2.frameCount, particle.x, particle.y, 0, 3, g2);
                    }

                }
                break;
            }

            case 49:
                // One fixed rotated frame for the whole flight.
                drawRotated(g2, anim, subType, posX, posY);
                break;
            case 51: {
                if (frame < endFrame) {
                    anim2.draw(frame % anim2.frameCount, posX, posY, dir, 3, g2);
                    if (anim != null) {
                        // Both layers show until endFrame, and anim jumps to a random frame on
                        // each draw.
                        anim.draw(game5.Rng.next(anim.frameCount), posX, posY, dir, 3, g2);
                    }
                }
                break;
            }
            case 54: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    if (variant == 1 || variant == 3) {
                        // Variants 1 and 3 draw frame 3 for every ring point; other variants step
                        // by age.
                        anim.draw(3, particle.x, particle.y, dir, 3, g2);
                    } else {
                        anim.draw(particle.age % anim.frameCount, particle.x, particle.y, dir, 3, g2);
                    }
                }
                if (anim2 != null) {
                    for (i = 0; i < debris.size(); i++) {
                        game5.Particle particle = (game5.Particle) debris.get(i);
                        // Debris points, which only kind 54 variant 1 creates, play anim2 at half
                        // speed.
                        anim2.draw(particle.age / 2 % anim2.frameCount, particle.x, particle.y, dir, 33, g2);
                    }
                }
                break;
            }
            case 56:
                if (frame < 3) {
                    // Ticks 0 to 2 draw at the departure point; tick 3 draws frame 2 at posX/posY.
                    anim.draw(frame, targetX, targetY, dir, 33, g2);
                } else {
                    anim.draw(5 - frame, posX, posY, dir, 33, g2);
                }
                break;
            case 59:
            case 107: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Each particle shows the one frame picked at spawn.
                    anim.draw(particle.frame, particle.x, particle.y, 0, 3, g2);
                }
                break;
            }
            case 60: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw(particle.frame, particle.x, particle.y, 0, 3, g2);
                }
                if (variant == 2) {
                    // Variant 2 plays its central anim2 once through; other variants cut it off at
                    // six ticks.
                    if (frame < anim2.frameCount) {
                        anim2.draw(frame / ticksPerFrame % anim2.frameCount, posX, posY, dir, 3, g2);
                    }

                } else if (frame < 6) {
                    anim2.draw(frame / ticksPerFrame % anim2.frameCount, posX, posY, dir, 3, g2);
                }
                break;
            }
            case 62: {

                int cnt = particles.size();
                for (int i = 0; i < cnt; i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    int frm = particle.frame;
                    // Over the last three ticks every marker moves to the frame three further on.
                    if (frame > endFrame - 4) {
                        frm += 3;
                    }
                    anim.draw(frm, particle.x, particle.y, dir, 3, g2);
                }
                break;
            }

            case 63: {
                // These locals repeat fields; frameOffset here hides the field and only holds this
                // draw's offset.
                Graphics out = g2;
                Sprite self = this;
                int frameOffset = 0;
                if (self.frame < 2) {
                    frameOffset = 1;
                } else if (self.frame > self.endFrame - 4) {
                    // Each subType owns three frames. The offset is 1 for ticks 0 and 1, 0 in the
                    // middle, then 1, 1 and 2 over the last three ticks: with endFrame 40, ticks
                    // 37 and 38 use offset 1 and tick 39 uses 2.
                    frameOffset = 2 - (self.endFrame - self.frame) / 2;
                }
                self.anim.drawBlended(self.subType * 3 + frameOffset, self.posX, self.posY, self.dir, 3, out);
                break;
            }

            case 64:
                // The same frame is drawn twice, with dir 0 and with dir 2, giving a mirrored
                // pair.
                anim.draw(frame / ticksPerFrame, posX, posY, 0, 3, g2);
                anim.draw(frame / ticksPerFrame, posX, posY, 2, 3, g2);
                break;

            case 66: {
                int frameOffset = 0;
                if (frame < 2) {
                    frameOffset++;
                } else if (frame > endFrame - 4) {
                    // Same fade offsets as kind 63, but the three-frame group comes from variant.
                    frameOffset += 2 - (endFrame - frame) / 2;
                }
                anim.drawBlended(variant * 3 + frameOffset, posX, posY, dir, 3, g2);
                break;
            }

            case 69:
            case 70:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Particle y is an offset from the target's feet, so the pieces stay on the
                    // target wherever it moves.
                    anim.draw(particle.frame, target.x, target.y + particle.y, dir, 33, g2);
                }

                break;
            case 73:
                // Kinds 73 and 74 are plain lines, in colour 0 and -1 respectively, between the
                // two moving ends.
                g2.setColor(0);
                g2.drawLine(posX, posY, targetX, targetY);
                break;
            case 74:
                g2.setColor(-1);
                g2.drawLine(posX, posY, targetX, targetY);
                break;
            case 75:
            case 78: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Particles with frame 0 use anim2 and the others use anim3.
                    if (particle.frame == 0) {
                        anim2.draw(particle.age % anim2.frameCount, particle.x, particle.y, 0, 3, g2);
                    } else {
                        anim3.draw(particle.age % anim3.frameCount, particle.x, particle.y, 0, 3, g2);
                    }
                }
                if (frame < endFrame + 10) {
                    // The head alternates frames 0 and 1 every two ticks until endFrame + 10.
                    anim.draw((frame / 2) % 2, posX, posY, 0, 3, g2);
                }
                break;
            }
            case 76: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    if (particle.frame == 0) {
                        anim.draw(particle.age % anim.frameCount, particle.x, particle.y, 0, 3, g2);
                    } else {
                        anim2.draw(particle.age % anim2.frameCount, particle.x, particle.y, 0, 3, g2);
                    }
                }
                break;
            }
            case 79:
                // Blinks during the first six ticks, drawing only on even ticks, and then draws
                // every tick.
                if (frame > 6 || frame % 2 == 0) {
                    anim.draw(subType, posX, posY, 0, 3, g2);
                }
                break;
            case 82:
                // anim2 starts three frames in, and anim plays on top for the first four ticks.
                anim2.draw((frame / ticksPerFrame + 3) % anim2.frameCount, posX, posY, dir, 33, g2);
                if (frame < 4) {
                    anim.draw(frame / ticksPerFrame % anim.frameCount, posX, posY, dir, 33, g2);
                }
                break;
            case 83:
                if (frame < 6) {
                    // Burst at the target's mid-body for six ticks; the debris pieces are drawn at
                    // y offsets from the target's feet.
                    anim2.draw(frame, target.x, target.y - target.bodyHeight / 2, dir, 3, g2);
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw(particle.frame, target.x, target.y + particle.y, dir, 33, g2);
                }
                break;

            case 84: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // particle.kind doubles as the dir argument.
                    anim.draw(particle.frame, particle.x, particle.y, particle.kind, 3, g2);
                }

                break;
            }
            case 85:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Beam beam = (game5.Beam) particles.get(i);
                    if (beam != null) {
                        // Beam kind picks the look: below 4 a sprite from anim, 4 to 7 a sprite
                        // from anim2, and higher values a coloured line. Sprites sit at the beam's
                        // outer end, x1/y1.
                        if (beam.kind < 4) {
                            anim.draw(beam.frame % anim.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, g2);
                        } else if (beam.kind < 8) {
                            anim2.draw(beam.frame % anim2.frameCount, beam.x1 / 1000, beam.y1 / 1000, 0, 3, g2);
                        } else {
                            int col = 0;
                            if (i / 2 < colors.length) {
                                col = colors[i / 2];
                            }
                            g2.setColor(col);
                            g2.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000, beam.y2 / 1000);
                            if (beam.doubled) {
                                g2.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000, beam.x2 / 1000 + 1, beam.y2 / 1000);
                            }
                        }
                    }
                }
                break;
            case 87:
                // Fixed frame variant * 3 + 2, with hundredths converted back to pixels.
                anim.draw(variant * 3 + 2, posX / 100, posY / 100, dir, 3, g2);
                break;
            case 88: {

                // Draws straight from the sheet image. The source x is the sequence entry times
                // the frame width, so entry 3 reads from 3 * 70 = 210.
                if (frame < frameSequence.length && anim.image() != null) {
                    g2.drawRegion(anim.image(), frameSequence[frame] * anim.width, 0,
                            anim.width, anim.height, 0, posX, posY, 33
                    );
                }
                break;
            }
            case 91:
            case 92: {
                if (frame < frameSequence.length) {
                    anim.draw(frameSequence[frame], posX, posY, dir, 3, g2);
                }
                break;
            }
            case 93: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw(particle.frame, particle.x, particle.y, 0, 3, g2);
                }

                break;
            }

            case 96:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Bolt bolt = (game5.Bolt) particles.get(i);
                    // Every bolt shows the same frame, stepping through 0, 1 and 2 once every
                    // three ticks.
                    anim.draw(frame / 3 % 3, bolt.x, bolt.y, 0, 3, g2);
                }
                break;
            case 97:
                // Alternates the two sheets tick by tick, with anim2 on odd ticks.
                if (frame % 2 == 1) {
                    anim2.draw(0, posX, posY, dir, 33, g2);
                } else {
                    anim.draw(0, posX, posY, dir, 33, g2);
                }
                break;
            case 98:
                if (frame < 12) {
                    // Central blend for 12 ticks at three ticks per frame; trail points step by
                    // age with a fixed modulus of 5.
                    anim.drawBlended(frame / 3, posX, posY, 0, 33, g2);
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim2.draw(particle.age % 5, particle.x, particle.y, 0, 3, g2);
                }
                break;
            case 99:
                if (frame < 8) {
                    // For the first eight ticks, blended anim2 is drawn under anim, both at two
                    // ticks per frame.
                    anim2.drawBlended(frame / 2, posX, posY, 0, 33, g2);
                    anim.draw(frame / 2, posX, posY, 0, 33, g2);
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim3.draw(particle.age % 5, particle.x, particle.y, 0, 3, g2);
                }
                break;
            case 101: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Particles draw only while a target is set, and their frame index is their
                    // age.
                    if (target != null) {
                        anim.draw(particle.age, particle.x, particle.y, 0, 3, g2);
                    }
                }
                break;
            }
            case 102: {

                if (frame < 10) {
                    // Three phases: anim for ten ticks, then anim2 frames 0 to 2 cycling until
                    // tick 26, then anim2 frames 3 and 4 alternating.
                    anim.draw((frame / 2) % anim.frameCount, posX, posY, 0, 3, g2);
                } else if (frame < 26) {
                    anim2.draw((frame / 2) % 3, posX, posY, 0, 3, g2);
                } else {
                    anim2.draw(3 + (frame / 2) % 2, posX, posY, 0, 3, g2);
                }
                break;
            }
            case 103: {

                // Sequence lookup guarded at both ends, so the -1 that kill leaves in frame is
                // skipped.
                if (frame < frameSequence.length && frame >= 0) {
                    anim.draw(frameSequence[frame], posX, posY, dir, 33, g2);
                }

                break;
            }
            case 104: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Assets.camera.x is added at draw time, so the particle x values of kinds 104
                    // and 105 are relative to the camera.
                    anim.draw(particle.age, game5.Assets.camera.x + particle.x, particle.y, 0, 3, g2);
                }
                break;
            }
            case 105: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw(particle.frame, game5.Assets.camera.x + particle.x, particle.y, 0, 3, g2);
                }
                break;
            }
            case 106:
                anim.draw((frame / 2) % anim.frameCount, posX, posY, 0, 33, g2);
                break;

            case 108:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    if (particle.kind == 0) {
                        // variant << 2 selects a four-frame block; kind 0 particles draw from
                        // anim2 and the others from anim.
                        anim2.drawBlended(particle.frame + (variant << 2), particle.x, particle.y, 0, 3, g2);
                    } else {
                        anim.drawBlended(particle.frame + (variant << 2), particle.x, particle.y, 0, 3, g2);
                    }
                }
                break;
            case 109:
                anim.draw((frame / ticksPerFrame) % anim.frameCount,
                        posX, posY, dir, 0, g2);
                break;
            case 110: {
                int i;
                for (i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Stage-1 particles switch to anim2 with three frames per variant; the others
                    // use anim in blocks of four per variant.
                    if (particle.stage == 1) {
                        anim2.drawBlended(variant * 3 + particle.frame, particle.x, particle.y, 0, 3, g2);
                    } else {
                        anim.drawBlended(particle.frame + (variant << 2), particle.x, particle.y, 0, 3, g2);
                    }
                }
                break;
            }
            case 111: {

                for (int i = 0; i < 5; i++) {
                    // Five copies stacked upward by the sheet height form a column, each given dir
                    // 0 or 2 at random.
                    anim.draw(0, posX, posY - i * anim.height + 5, game5.Rng.next(2) << 1, 33, g2);
                }
                anim3.draw((frame / 2) % anim3.frameCount, posX, posY + 9, 0, 33, g2);
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim2.drawBlended(particle.frame, posX + particle.x, posY + particle.y, dir, 33, g2);
                }
                break;
            }
            case 112:
                anim.drawBlended((variant << 2) + subType, posX, posY, dir, 3, g2);
                break;

            case 113: {

                // Drawn from last to first; positions are in thousandths.
                for (int i = particles.size() - 1; i >= 0; i--) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim2.draw((particle.age / 2) % anim2.frameCount,
                            particle.x / 1000, particle.y / 1000, 0, 33, g2);
                }
                // Blended head at three ticks per frame, drawn only until the sheet runs out.
                if (frame / 3 < anim.frameCount) {
                    anim.drawBlended(frame / 3, posX, posY, dir, 33, g2);
                }
                break;
            }
            case 115: {
                // Kind 115 draws anim2 frame 0 at the spawn point under its particles.
                anim2.draw(0, posX, posY, 0, 33, g2);
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    anim.draw(particle.frame, particle.x, particle.y, 0, 3, g2);
                }

                break;
            }

        }
    }

    /**
     * Draw path with a caller-supplied offset, used only by kinds 95 and 100; positions are added
     * to x and y.
     */
    @Override
    public final void renderAt(Graphics g2, int x, int y) {
        switch (kind) {
            case 95: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Each particle is a bar one pixel wide whose height is particle.kind.
                    g2.setColor(-1767416);
                    g2.fillRect(particle.x + x, particle.y + y, 1, particle.kind);
                }
                break;
            }

            case 100:

                // Kind 100 plays the usual looping animation, shifted by the offset.
                anim.draw((frame / ticksPerFrame) % anim.frameCount,
                        posX + x, posY + y, dir, 3, g2);
                break;

        }
    }

    /**
     * Advances one tick. frame is incremented before anything else, so the first update sees frame
     * 1, and checks such as frame == 1 fire on the first tick. kill() sets frame to -1, and later
     * checks in the same call see that value.
     */
    @Override
    public final void update() {
        frame++;
        switch (kind) {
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
                // Fixed-length kinds: alive for endFrame ticks, then killed.
                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 6:
            case 87:

                // Position is in hundredths, and gravity adds 100 to vy, one pixel per tick per
                // tick; with vy -800 the rise stops after 8 ticks.
                posX += vx;
                posY += vy;
                vy += 100;
                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 7: {
                // Bolts age through Bolt.update. Each finished bolt is removed and leaves Effects
                // kind 1 at its end point.
                for (int i = 0; i < particles.size(); i++) {
                    game5.Bolt bolt = (game5.Bolt) particles.get(i);
                    bolt.update();
                    if (bolt.age >= bolt.life) {
                        particles.remove(bolt);
                        game5.Effects.spawn((short) 1, 0, bolt.endX, bolt.endY, dir, owner);
                        i--;
                    }
                }
                // Fires four bolts, at ticks 10, 13, 16 and 19. Each is aimed 140 pixels from the
                // current position along the caster's lookDir (to the left for 0), and each shot
                // also spawns Effects kind 3 at the emitter.
                if (frame == 10 || frame == 13 || frame == 16 || frame == 19) {
                    targetX = posX + (caster.lookDir == 0 ? -140 : 140);
                    targetY = posY;
                    aimAtTarget();
                    int dx = targetX - posX;
                    int dy = targetY - posY;
                    int map = game5.Rng.angleOf(dx, dy);
                    game5.Bolt bolt = launchToward(dx, dy, new game5.Bolt());
                    // The bolt's frame is the rotated frame for its angle, which render draws.
                    bolt.frame = frameForAngle(map);
                    particles.add(bolt);
                    game5.Effects.spawn((short) 3, 0, posX, posY, dir, owner);
                }
                // Ends only after tick 20, once the last bolt has landed.
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }
                break;
            }
            case 11: {
                // Both layers last six ticks of age.
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.age++;
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // Tick 2 adds the second layer, id variant + 1, over the first.
                if (frame == 2) {
                    game5.Particle particle = new game5.Particle();
                    particle.x = posX;
                    particle.y = posY;
                    particle.life = 6;
                    particle.anim = new game5.Animation(variant + 1, 55, 55);
                    particles.add(particle);
                }
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }
                break;
            }
            case 13: {
                // Impact tick: the target is hit, and kind 25 appears at the aim point.
                if (frame == endFrame && target != null) {
                    hitTarget(1, target);
                    game5.Spawner.spawn((short) 25, 0, targetX, targetY, dir, owner);
                }
                if (frame >= endFrame) {
                    // Also on the impact tick, kind 93 is spawned at the head's final position.
                    if (frame == endFrame && target != null) {
                        game5.Spawner.spawn((short) 93, 0, posX, posY, dir, owner);
                    }
                    // After impact the head stops, and the effect stays until the trail has
                    // cleared.
                    if (particles.size() == 0) {
                        kill();
                    }
                } else {
                    // Before impact, trailed variants drop a point at the current position, and
                    // then the head advances by vx and vy.
                    if (variant == 1 || variant == 2) {
                        game5.Particle particle = new game5.Particle(posX, posY);
                        particles.add(particle);
                    }
                    posX += vx;
                    posY += vy;
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.age++;
                    // Trail points live three ticks.
                    if (particle.age >= 3) {
                        particles.remove(particle);
                        i--;
                    }
                }
                break;
            }
            case 14:
            case 18:
                posY += vy;
                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 15:
                // Three Effects kind 16 spawns: variant 1 at tick 5, 2 at tick 10 and 1 at tick
                // 15. They sit 20, 30 and 20 pixels forward (negative for dir 0); the first and
                // last are 5 above the caster's mid-body and the middle one is 5 below.
                if (frame == 5) {
                    int dx = 20;
                    if (dir == 0) {
                        dx = -20;
                    }
                    game5.Effects.spawn((short) 16, 1, posX + dx, owner.y - caster.bodyHeight / 2 - 10 + 5,
                            dir, owner);
                }
                if (frame == 10) {
                    int dx = 30;
                    if (dir == 0) {
                        dx = -30;
                    }
                    game5.Effects.spawn((short) 16, 2, posX + dx,
                            caster.y - caster.bodyHeight / 2 + 5, dir, owner);
                }
                if (frame == 15) {
                    int dx = 20;
                    if (dir == 0) {
                        dx = -20;
                    }
                    game5.Effects.spawn((short) 16, 1, posX + dx,
                            caster.y - caster.bodyHeight / 2 - 10 + 5, dir, owner);
                }

                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 16:
            case 72:
                posX += vx;
                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 17:
                // Killed six ticks after endFrame, when render's count-down has reached frame 1.
                if (frame >= endFrame + 6) {
                    kill();
                }
                break;

            case 21:
            case 105: {
                // Gravity: each vy grows by one after particle.update().
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    particle.vy++;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 22:

                // Kind 22 has two modes: while attacking it moves and then homes; after stopAttack
                // it only waits for its trail to clear.
                if (attacking) {
                    // Three trail points are added on every second tick.
                    if (frame % 2 == 0) {
                        for (int i = 0; i < 3; i++) {
                            game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(4), posY + game5.Rng.spread(4));
                            particle.age = game5.Rng.next(3);
                            particles.add(particle);
                        }
                    }
                    // Flies on ticks 1 to 5, then holds still until homing starts.
                    if (frame <= 5) {
                        posX += vx;
                        posY += vy;
                    }
                    if (frame == 5) {
                        this.vx = 0;
                        this.vy = 0;
                    }
                    // Tick 10 switches to homing: lifetime 60, span 10000, two ticks per frame,
                    // and a start angle of 180 for dir 0 or 0 otherwise. From then on
                    // homeOn(target, 0) runs every tick; vx and vy are zeroed, so this branch
                    // itself no longer moves posX/posY.
                    if (frame == 10) {
                        endFrame = 60;
                        span = 10000;
                        ticksPerFrame = 2;

                        angle = 0;
                        switch (dir) {
                            case 0: {
                                angle = 180;
                                break;
                            }
                            case 2: {
                                angle = 0;
                                break;
                            }
                        }
                        scale = 1 << 12;
                        vx = 0;
                        vy = 0;
                        heading = 0;
                        // scale 4096 shifted right by 10 is a multiplication by exactly four, so
                        // stepX and stepY are four times Rng.cos and Rng.sin of the start angle.
                        stepX = (scale * game5.Rng.cos(angle)) >> 10;
                        stepY = (scale * game5.Rng.sin(angle)) >> 10;
                    }
                    if (frame >= 10) {
                        homeOn(target, 0);
                    }
                } else {
                    // Once stopped and the trail is empty, it ends and leaves kind 91 where it
                    // stopped.
                    if (particles.size() == 0) {
                        kill();
                        game5.Spawner.spawn((short) 91, 0, posX, posY, dir, owner);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Trail points sink 2 pixels per tick and vanish at age 6.
                    particle.y += 2;
                    particle.age++;
                    if (particle.age >= 6) {
                        particles.remove(particle);
                        i--;
                    }
                }
                break;
            case 23:
                // Kind 23 moves and sheds three trail points per tick through endFrame. It spawns
                // kind 1 at the target point on that tick and ends once the trail, which lives to
                // age 4, has cleared.
                if (frame <= endFrame) {
                    for (int i = 0; i < 3; i++) {
                        game5.Particle particle;
                        particle = new game5.Particle(posX + game5.Rng.spread(4), posY + game5.Rng.spread(4));
                        particle.age = game5.Rng.next(3);
                        particles.add(particle);
                    }
                    posX += vx;
                    posY += vy;
                }
                if (frame == endFrame) {
                    game5.Spawner.spawn((short) 1, 0, targetX, targetY, dir, owner);
                }
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.y += 2;
                    particle.age++;
                    if (particle.age >= 4) {
                        particles.remove(particle);
                        i--;
                    }
                }
                break;

            case 24:
                // Re-anchors on the target every tick so the overlay follows it.
                if (target != null) {
                    posX = target.x;
                    if (variant == 0) {
                        posY = target.y - target.bodyHeight / 2;
                    } else if (variant == 1) {
                        posY = target.y - target.bodyHeight - 8;
                    }
                }

                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 25:
                updateEmitter();
                break;
            case 27:
                updateFlight();
                break;
            case 28:

                posY += vy;
                if (frame >= endFrame) {
                    kill();
                }
                // Extra kind 50 spawns at ticks 3, 9 and 15, each shifted horizontally at random.
                if ((frame % 6) == 3 && frame < 16) {
                    game5.Spawner.spawn((short) 50, 0, posX + game5.Rng.spread(20), posY, dir, owner);
                }
                // Follows the target while its state is not 4, which overrides the upward step
                // made just above.
                if (target != null && target.state != 4) {
                    posX = target.x;
                    posY = target.y - target.bodyHeight / 2;
                }
                break;
            case 29:
                updateWave();
                break;
            case 30: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Beam beam = (game5.Beam) particles.get(i);
                    beam.update();
                    // At the end of a cycle every beam is removed; before then the beams only
                    // update.
                    if (frame >= endFrame) {
                        particles.remove(beam);
                        i--;
                    }
                }
                if (frame >= endFrame) {
                    // Stops for good once duration has elapsed since startTime.
                    if (game5.World.time - startTime >= duration) {
                        particles.clear();
                        kill();
                        return;
                    }
                    // Otherwise it starts a new cycle of 4 to 6 ticks with fresh beams and
                    // colours; resetting frame to 0 makes the new cycle count from the start.
                    endFrame = game5.Rng.range(4, 6);
                    frame = 0;
                    scatterShards(span, spreadX, spreadY, 0);
                }
                break;
            }
            case 31: {
                posY += vy;
                // Tick 6 adds the column with vy 0. Tick 8 sets vy to -25, so from then on the
                // effect and its column rise 25 per tick.
                if (frame == 6) {
                    game5.Particle particle = new game5.Particle(posX, posY);
                    particle.vy = 0;
                    particle.kind = 1;
                    particle.frame = 0;
                    particle.life = 10;
                    particles.add(particle);
                }
                if (frame == 8) {
                    vy = -25;
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    if (particle.kind == 1) {
                        particle.vy = vy;
                    }
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // Extra rising particles on ticks 2, 5 and 8.
                if (frame < 10 && frame % 3 == 2) {
                    for (int i = 0; i < 4; i++) {
                        game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(20),
                                posY - game5.Rng.next(30) + 10);
                        particle.vy = -2 - game5.Rng.next(4);
                        particle.kind = 0;
                        particle.frame = game5.Rng.next(anim2.frameCount);
                        particle.life = game5.Rng.range(12, 20);
                        particles.add(particle);
                    }
                }
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }
                break;
            }
            case 32: {
                // From tick 6 on, the effect sits on the target.
                if (target != null && frame > 5) {
                    posX = target.x;
                    posY = target.y;
                }
                // New falling particles on ticks 1, 2, 5, 8, 11 and 14 (frame below 3, or frame %
                // 3 == 2, before endFrame 15), placed 72 pixels up plus Rng.next(30).
                if (frame < endFrame && (frame % 3 == 2 || frame < 3)) {
                    for (int i = 0; i < 4; i++) {
                        game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(20),
                                posY + game5.Rng.next(30) - 72);
                        particle.vy = 2 + game5.Rng.next(4);
                        particle.kind = 0;
                        particle.frame = game5.Rng.next(anim2.frameCount);
                        particle.life = game5.Rng.range(12, 20);
                        particles.add(particle);
                    }
                }
                if (frame == 5) {
                    vy = 0;
                }
                posY += vy;
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    if (particle.kind == 1) {
                        particle.vy = vy;
                    }
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }
                break;
            }

            case 33:
                // With endFrame 8, only tick 5 is a multiple of five, so a single Effects kind 25
                // spawns 28 pixels in front of the owner (negative for dir 0).
                if (frame % 5 == 0) {
                    int dx = 28;
                    if (dir == 0) {
                        dx = -28;
                    }
                    // The height is owner y minus elevation minus two thirds of bodyHeight, plus
                    // 10; (bodyHeight / 3) << 1 gives 40 for a bodyHeight of 60.
                    game5.Effects.spawn((short) 25, 2, owner.x + dx,
                            owner.y - owner.elevation - (((owner.bodyHeight / 3) << 1)) + 10, dir, owner);
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 35:
                // Kind 35 never adds particles, so this kills it at endFrame.
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }
                break;
            case 36:

                // Moves through endFrame and is killed on the tick after.
                if (frame <= endFrame) {
                    posX += vx;
                    posY += vy;
                }
                if (frame > endFrame) {
                    kill();
                }
                break;
            case 37:
                updateStrike();
                break;
            case 38:
                updateRain();
                break;
            case 39:

            case 40:
                // Both kinds stay above the target, and kind 40 spawns kind 38 at the target's
                // mid-body on tick 4.
                if (target != null) {
                    posX = target.x;
                    posY = target.y - target.bodyHeight - 20;
                    if (kind == 40 && frame == 4) {
                        game5.Spawner.spawn((short) 38, 0, target.x, target.y - target.bodyHeight / 2, dir, owner);
                    }
                }

                // Ends one tick after endFrame. kill() only marks the effect, so the chain below
                // still runs after it.
                if (frame > endFrame) {

                    kill();

                    // Kind 39 variant 1 chains into kind 40 above the target and kind 108, with
                    // second argument 8, at its mid-body; the target must be set here.
                    if (kind == 39 && variant == 1) {
                        game5.Spawner.spawnLinked((short) 40, 0, target.x, target.y - target.bodyHeight - 20,
                                target.facing, target.actorType, (byte) 0, owner);
                        game5.Spawner.spawn((short) 108, 8, target.x, target.y - target.bodyHeight / 2,
                                (byte) 0, owner);

                    }
                }
                break;

            case 41: {
                // Kind 41 variant 1 moves above the target on its first tick and chains kind 39
                // there.
                if (variant == 1 && frame == 1 && target != null) {
                    posX = target.x;
                    posY = target.y - target.bodyHeight - 20;
                    game5.Spawner.spawnLinked((short) 39, 0, target.x, target.y - target.bodyHeight - 20,
                            target.facing, target.actorType, (byte) 0, owner);
                }
                if (frame > endFrame) {
                    kill();
                }
                break;
            }
            case 44:
                // Every fourth tick (ticks 4 and 8 within endFrame 9) spawns Effects kind 35 in
                // front of the caster, at two thirds of its body height.
                if (frame % 4 == 0) {
                    int dx = 25;
                    if (dir == 0) {
                        dx = -25;
                    }
                    game5.Effects.spawn((short) 35, 0, caster.x + dx,
                            caster.y - caster.elevation - (((caster.bodyHeight / 3) << 1)) + 10, dir, owner);
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 47:
                // Particles age through Particle.update, and the effect ends when the last one has
                // expired.
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                if (particles.size() == 0) {
                    kill();
                }
                break;
            case 48:
            case 50:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    particle.vy++;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 49:
                // Flies straight. At endFrame it spawns kind 50 at the target's mid-body, hits the
                // target for 2 and ends; target must be set.
                posX += vx;
                posY += vy;
                if (frame >= endFrame) {
                    game5.Spawner.spawn((short) 50, 0, target.x, target.y - target.bodyHeight / 2, dir, owner);
                    hitTarget(2, target);
                    kill();
                }
                break;
            case 51:
                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 54:
                updateBurst();
                break;
            case 55:
                if (target != null) {
                    posX = target.x;
                    posY = target.y;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            case 56:
                // Tick 3 moves the target here, lastX and lastY included, unless its state is 4.
                if (frame == 3) {
                    if (target != null && target.state != 4) {
                        target.x = posX;
                        target.y = posY;
                        target.lastX = posX;
                        target.lastY = posY;
                    }
                }
                if (frame >= endFrame) {
                    // Unhides the target at the end, whatever its state.
                    target.hidden = false;
                    kill();
                }
                break;
            case 59: {
                // From tick 10 the spray draws with zOrder -1.
                if (frame == 10) {
                    zOrder = -1;
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    // A particle falls under gravity until triggerAge and then stops. Stopping on
                    // a tile that is neither 0 nor 2 pushes its age to 100, which removes it
                    // below.
                    if (particle.age < particle.triggerAge) {
                        particle.vy++;
                    } else if (particle.age == particle.triggerAge) {
                        particle.vx = 0;
                        particle.vy = 0;
                        int obstacle;
                        if ((obstacle = game5.World.map.tileAt(particle.x, particle.y)) != 0
                                && obstacle != 2) {
                            particle.age = 100;
                        }
                    }
                    if (particle.age >= 100 || particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }

                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 60:
            case 107: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 62: {


                // Kind 62 drops a marker on odd ticks up to endFrame - 20: frame 0 for the first,
                // frame 2 for the last, frame 1 in between. posX moves after each drop.
                if (frame <= endFrame - 20) {
                    if (frame % 2 == 1) {
                        game5.Particle particle = new game5.Particle(posX, posY);
                        if (frame == 1) {
                            particle.frame = 0;
                        } else if (frame == endFrame - 20) {
                            particle.frame = 2;
                        } else {
                            particle.frame = 1;
                        }
                        particles.add(particle);
                    }
                }
                posX += vx;

                if (frame >= endFrame) {
                    kill();
                }
                break;
            }

            case 69:
            case 83:

                // Time-based life: the effect is killed once stateDuration units of World.time
                // have passed since stateStart.
                if (game5.World.time - stateStart >= stateDuration) {
                    kill();
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);

                    // Particles bounce between y 0 and -30, with vy flipped before the step once a
                    // bound is reached: at -28 with vy -5 a particle moves to -33, then flips and
                    // returns to -28.
                    if ((particle.vy > 0 && particle.y >= 0) || (particle.vy < 0 && particle.y <= -30)) {
                        particle.vy = -particle.vy;
                    }
                    particle.y += particle.vy;
                }
                break;

            case 70:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);

                    if ((particle.vy > 0 && particle.y >= 0) || (particle.vy < 0 && particle.y <= -30)) {
                        particle.vy = -particle.vy;
                    }
                    particle.y += particle.vy;
                }

                // Tick 30 moves the target to targetX/targetY, which spawnDebris set to this
                // effect's spawn point.
                if (frame == 30) {
                    target.x = targetX;
                    target.y = targetY;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 73:
            case 74:
                // Each variant moves one end along x and the other along y, span pixels per tick:
                // variant 3 moves the start right and the target end down, 0 moves the target end
                // left and the start down, 1 moves the start left and the target end up, and 2
                // moves the target end right and the start up.
                if (variant == 3) {
                    posX += span;
                    targetY += span;
                } else if (variant == 0) {
                    targetX -= span;
                    posY += span;
                } else if (variant == 1) {
                    posX -= span;
                    targetY -= span;
                } else if (variant == 2) {
                    targetX += span;
                    posY -= span;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 75:
            case 78: {
                // The head holds still for ten ticks and then moves.
                if (frame > 10) {
                    posX += vx;
                    posY += vy;
                }
                if (frame < endFrame + 10) {
                    // This loop runs exactly once, so one trail point is added per tick until
                    // endFrame + 10.
                    for (int i = 0; i <= 0; i++) {
                        game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(4), posY + game5.Rng.spread(4));
                        particle.frame = game5.Rng.next(3);
                        particle.vy = -1 + game5.Rng.next(3);
                        particle.vx = game5.Rng.spread(2);
                        particle.life = 8 + game5.Rng.next(4);
                        particles.add(particle);
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    particle.vy++;
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // Ends once endFrame + 10 is reached and the trail has cleared.
                if (frame >= endFrame + 10 && particles.size() == 0) {
                    kill();
                }
                break;
            }
            case 76: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }

                if (particles.size() == 0) {
                    kill();
                }
                break;
            }
            case 79:
                posY += vy;
                if (frame >= endFrame) {
                    kill();
                }
                break;

            case 84:
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    // Past its life a particle fades: frame 2 two ticks later, frame 3 at four
                    // ticks, and removal at six.
                    if (particle.age > particle.life) {
                        if (particle.age - particle.life == 2) {
                            particle.frame = 2;
                        }
                        if (particle.age - particle.life == 4) {
                            particle.frame = 3;
                        }
                        if (particle.age - particle.life == 6) {
                            particles.remove(particle);
                            i--;
                        }
                    }
                }

                if (particles.size() == 0 && frame >= endFrame) {
                    kill();
                }
                break;

            case 85:
                updateShards();
                break;

            case 88: {
                posY += vy;
                // vy stays 0 until the sequence first shows 4, at index 16; after that the effect
                // sinks 3 per tick. Once vy is non-zero the && stops indexing frameSequence, so
                // tick 21 never reads past the 21-entry array, provided vy starts at 0.
                if (vy == 0 && frameSequence[frame] == 4) {
                    vy = 3;
                }
                if (frame >= endFrame) {
                    kill();
                }

                break;
            }
            case 93: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    particle.vy++;
                    if (particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                // A killed effect arrives here with frame 0 (kill's -1 plus one), so this check is
                // skipped for it.
                if (frame > 0) {
                    if (particles.size() == 0) {
                        kill();
                    }
                }
                break;
            }
            case 95: {

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    // A particle that rises more than 60 above its start height jumps back to it,
                    // so the pattern loops.
                    if (particle.y < particle.baseY - 60) {
                        particle.y = particle.baseY;
                    }
                }

                break;
            }
            case 96: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Bolt bolt = (game5.Bolt) particles.get(i);
                    // Bolts fly until age reaches life, then stick to the target's mid-body.
                    bolt.age++;
                    if (bolt.age < bolt.life) {
                        bolt.x += bolt.vx;
                        bolt.y += bolt.vy;
                    } else {
                        if (target != null) {
                            bolt.vx = 0;
                            bolt.vy = 0;
                            bolt.x = target.x;
                            bolt.y = target.y - target.bodyHeight / 2;
                        }
                        // A missing, state-4 or dead target clears the bolts and ends the effect.
                        if ((target == null || target.state == 4
                                || target.isDead())) {
                            particles.clear();
                            kill();
                        }
                    }
                }
                // When duration has passed, each bolt bursts into three kind 4 spawns at (x-20,
                // y-20), (x, y) and (x+20, y-20), and then everything ends.
                if (game5.World.time - startTime >= duration) {
                    for (int i = 0; i < particles.size(); i++) {
                        game5.Bolt bolt = (game5.Bolt) particles.get(i);
                        for (int j = 0; j < 3; j++) {
                            game5.Spawner.spawn((short) 4, 0, bolt.x - 20 + j * 20,
                                    bolt.y - 20 + (j % 2) * 20, dir,
                                    owner);
                        }
                    }
                    particles.clear();
                    kill();
                }
                break;
            }
            case 97: {

                posX += vx;
                posY += vy;
                if (frame == endFrame && target != null) {
                    game5.Spawner.spawn((short) 35, 0, target.x, target.y - target.bodyHeight / 2, dir, owner);
                }
                if (frame >= endFrame + 5) {
                    kill();
                }
                break;
            }
            case 98:
            case 99:
                // A trail point every third tick until endFrame - 5, each living five ticks; after
                // endFrame the effect ends once they are gone.
                if (frame % 3 == 0 && frame <= endFrame - 5) {
                    game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(30), posY + game5.Rng.spread(10));
                    particles.add(particle);
                }
                if (frame >= endFrame) {
                    if (particles.size() == 0) {
                        kill();
                    }
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.age++;
                    if (particle.age >= 5) {
                        particles.remove(particle);
                        i--;
                    }
                }
                break;
            case 101:
            case 104: {

                // Two waves of 4 to 7 rising particles, on ticks 3 and 6.
                if (frame == 3 || frame == 6) {
                    int cnt = game5.Rng.range(4, 7);
                    for (int i = 0; i < cnt; i++) {
                        game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(20), posY + game5.Rng.spread(10));
                        particle.life = game5.Rng.range(8, 11);
                        particle.vy = -game5.Rng.range(5, 7);
                        particles.add(particle);
                    }
                }

                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    if (particle.age > particle.life) {
                        particles.remove(particle);
                        i--;
                    }
                }
                if (particles.size() == 0 && frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 102: {
                // Stays 6 pixels right of the target for variant 0, or 6 pixels left otherwise,
                // and 14 pixels below its mid-body.
                if (target != null) {
                    if (variant == 0) {
                        posX = target.x + 6;
                    } else {
                        posX = target.x - 6;
                    }
                    posY = target.y - target.bodyHeight / 2 + 14;
                }

                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 103: {
                if (frame == 15) {
                    zOrder = -1;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 106: {
                // While the effect lasts, a target in state 4 is set to state 2 with moveTimer 10,
                // every tick.
                if (target != null && target.state == 4) {
                    target.state = 2;
                    target.moveTimer = 10;
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }

            case 108: {
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    // Gravity on every second tick of age, added before the particle update.
                    if (particle.age % 2 == 0) {
                        particle.vy++;
                    }
                    particle.update();

                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }

            case 110:
            case 115: {

                // From tick 10 the particles draw with zOrder -1.
                if (frame == 10) {
                    zOrder = -1;
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    if (particle.stage == 1) {
                        // A stage-1 particle's last frames come from its remaining life: frame
                        // becomes 2 minus the ticks left, so with life 40, age 39 gives frame 1.
                        // Values outside 0 to 2 become 2.
                        if (particle.age > particle.life - 2) {
                            particle.frame = 2 - (particle.life - particle.age);
                        }
                        if (particle.frame > 2 || particle.frame < 0) {
                            particle.frame = 2;
                        }
                    }
                    // Same landing rule as kind 59. For kind 110, a particle resting on an open
                    // tile with frame 2 or 3 switches to stage 1 at frame 0 when Rng.next(2) is 0.
                    if (particle.age < particle.triggerAge) {
                        particle.vy++;
                    } else if (particle.age == particle.triggerAge) {
                        particle.vx = 0;
                        particle.vy = 0;
                        int obstacle;
                        if ((obstacle = game5.World.map.tileAt(particle.x, particle.y)) != 0
                                && obstacle != 2) {
                            particle.age = 100;
                        } else if (kind != 115 && game5.Rng.next(2) == 0 && (particle.frame == 2 || particle.frame == 3)) {
                            particle.stage = 1;
                            particle.frame = 0;
                        }
                    }
                    if (particle.age >= 100 || particle.age >= particle.life) {
                        particles.remove(particle);
                        i--;
                    }

                }
                // Hard cap: the effect is gone by tick 80 even if particles remain.
                if ((frame >= endFrame && particles.size() == 0) || frame >= 80) {
                    kill();
                }
                break;
            }

            case 111: {
                if (target != null) {
                    posX = target.x;
                    posY = target.y;
                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.update();
                    // Particles are removed by index once they rise above y -210 relative to the
                    // effect.
                    if (particle.y < -210) {
                        particles.removeAt(i);
                        i--;
                    }
                }
                // Three new particles on every odd tick.
                if (frame % 2 == 1) {
                    for (int i = 0; i < 3; i++) {
                        game5.Particle particle = new game5.Particle(game5.Rng.spread(20), -5 + game5.Rng.next(10));
                        particle.vy = -game5.Rng.range(12, 20);
                        particle.frame = game5.Rng.next(anim2.frameCount);
                        particles.add(particle);
                    }
                }
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 112: {
                // Over the last six ticks subType rises every two ticks: with endFrame 40, tick 34
                // gives 0, ticks 35-36 give 1, ticks 37-38 give 2 and tick 39 gives 3.
                if (frame >= endFrame - 6) {
                    subType = 3 - (endFrame - frame) / 2;
                } else {
                    subType = 0;
                }

                if (frame >= endFrame) {
                    kill();
                }
                break;
            }
            case 113: {

                // The first tick spawns kind 63 with 3, which kind 63's setup uses directly as its
                // subType.
                if (frame == 1) {
                    game5.Spawner.spawn((short) 63, 3, posX, posY, dir, owner);
                }

                if (frame < 8) {
                    game5.Particle particle = new game5.Particle();
                    // Ticks 1 to 7 each add four arm points, at angle + 5 * frame and at 90, 180
                    // and 270 degrees beyond it. Their distance grows with the tick, frame * span
                    // across and frame * (span - 4) down, in thousandths, so the arms spiral
                    // outward.
                    particle.x = (posX) * 1000 + game5.Rng.cos((angle + frame * 5)) * frame * span;
                    particle.y = (posY) * 1000 + game5.Rng.sin((angle + frame * 5)) * frame * (span - 4);
                    int h = frame;
                    particle.kind = 0;
                    particle.triggerAge = 0;

                    particles.add(particle);
                    game5.Particle particle2 = new game5.Particle();
                    particle2.x = (posX) * 1000 + game5.Rng.cos((90 + angle + frame * 5)) * frame * span;
                    particle2.y = (posY) * 1000 + game5.Rng.sin((90 + angle + frame * 5)) * frame * (span - 4);
                    h = frame;
                    particle2.kind = 0;
                    particle2.triggerAge = 1;

                    particles.add(particle2);

                    game5.Particle particle3 = new game5.Particle();
                    particle3.x = (posX) * 1000 + game5.Rng.cos(game5.Rng.wrapAngle((180 + angle + frame * 5))) * frame * span;
                    particle3.y = (posY) * 1000 + game5.Rng.sin(game5.Rng.wrapAngle((180 + angle + frame * 5))) * frame * (span - 4);
                    h = frame;
                    particle3.kind = 0;
                    particle3.triggerAge = 2;

                    particles.add(particle3);

                    game5.Particle particle4 = new game5.Particle();
                    particle4.x = (posX) * 1000 + game5.Rng.cos(game5.Rng.wrapAngle((270 + angle + frame * 5))) * frame * span;
                    particle4.y = (posY) * 1000 + game5.Rng.sin(game5.Rng.wrapAngle((270 + angle + frame * 5))) * frame * (span - 4);
                    h = frame;
                    particle4.kind = 0;
                    particle4.triggerAge = 3;

                    particles.add(particle4);

                }
                for (int i = 0; i < particles.size(); i++) {
                    game5.Particle particle = (game5.Particle) particles.get(i);
                    particle.age++;
                    // On its first tick each point checks its tile. On a tile that is not 0 or 2
                    // it is marked landed and removed; otherwise it spawns kind 66 variant 1. When
                    // Rng.next(6) is 0, kind 110 is spawned as well.
                    if (particle.age == 1) {
                        if (particle.kind == 0) {

                            int obstacle;
                            if ((obstacle = game5.World.map.tileAt(particle.x / 1000, particle.y / 1000)) != 0
                                    && obstacle != 2) {
                                particle.landed = true;
                            } else {
                                game5.Spawner.spawn((short) 66, 1, particle.x / 1000, particle.y / 1000, dir, owner);
                            }

                        }
                        if (game5.Rng.next(6) == 0) {
                            game5.Spawner.spawn((short) 110, particle.frame, particle.x / 1000, particle.y / 1000, dir, owner);
                        }
                    }
                    // Points vanish once their age has run through anim2 at two ticks per frame.
                    if (particle.age / 2 >= anim2.frameCount || particle.landed) {
                        particles.remove(particle);
                        i--;
                    }
                }
                if (frame >= endFrame && particles.size() == 0) {
                    kill();
                }

                break;
            }

            case 114: {
                // Slides by vx for its four-tick life.
                posX += vx;
                if (frame >= endFrame) {
                    kill();
                }
                break;
            }

        }

    }

    /**
     * Kind 25 update. Trail points live three ticks. Before endFrame, variants 2 and 3 add one
     * every second tick within 15 by 20 pixels of the centre, and after endFrame the effect ends
     * once they are gone.
     */
    private void updateEmitter() {
        int i;
        for (i = 0; i < particles.size(); i++) {
            game5.Particle particle = (game5.Particle) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }

        if (frame >= endFrame) {
            if (particles.size() == 0) {
                kill();
            }
        } else if (variant == 2 || variant == 3) {
            if (frame % 2 == 0) {
                game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(15), posY + game5.Rng.spread(20));
                particles.add(particle);
            }
        }
    }

    /**
     * Kind 37 update, in this order: the hit at endFrame, the move, a one-time aim on tick 1, then
     * trail ageing.
     */
    private void updateStrike() {
        // Impact: hits the target for 1 and spawns kind 25 (variant 1) or kind 8 at the aim point,
        // plus kind 93 with 2.
        if (frame == endFrame) {
            hitTarget(1, target);
            if (variant == 1) {
                game5.Spawner.spawn((short) 25, 0, targetX, targetY, dir, owner);
            } else {
                game5.Spawner.spawn((short) 8, 0, targetX, targetY, dir, owner);
            }
            game5.Spawner.spawn((short) 93, 2, targetX, targetY, dir, owner);
        }

        if (frame >= endFrame) {
            if (particles.size() == 0) {
                kill();
            }
        } else if (frame > 0) {
            // Before endFrame, variant 1 drops a trail point and then the body moves. On tick 1
            // this move uses the velocity from before the aim below, which only takes effect from
            // tick 2.
            if (variant == 1) {
                game5.Particle particle = new game5.Particle(posX, posY);
                particles.add(particle);
            }
            posX += vx;
            posY += vy;
        }
        // Tick 1 re-aims at the target's mid-body, launches at span 14 and adds two ticks to
        // endFrame.
        if (frame == 1) {
            if (target != null) {
                targetY = target.y - target.bodyHeight / 2;
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            span = 14;
            launchToward(dx, dy, null);
            endFrame += 2;
        }
        for (int i = 0; i < particles.size(); i++) {
            game5.Particle particle = (game5.Particle) particles.get(i);
            particle.age++;
            // Trail points live four ticks.
            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Kind 38 update: a point every second tick before endFrame, within 20 pixels of the centre.
     * Points live six ticks, and after endFrame the effect ends once they are gone.
     */
    private void updateRain() {
        int i;
        int remaining;
        if (frame < endFrame) {
            if (frame % 2 == 0) {
                game5.Particle particle = new game5.Particle();
                particle.x = posX + game5.Rng.spread(20);
                particle.y = posY + game5.Rng.spread(20);
                particles.add(particle);
            }
        }
        if (frame > endFrame) {
            remaining = particles.size();
            if (remaining == 0) {
                kill();
            }
        }
        for (i = 0; i < particles.size(); i++) {
            game5.Particle particle = (game5.Particle) particles.get(i);
            particle.age++;
            if (particle.age >= 6) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Kind 54 update: rings of points appear at fixed ticks and each ring point lasts three ticks.
     * For variant 1 the outer ring also leaves debris that later spawns kind 63.
     */
    private void updateBurst() {
        int i;
        int ang;
        int count;
        // Killing here does not stop the rest: kill sets frame to -1, so the ring checks below
        // fail, but ageing still runs this tick.
        if (frame >= endFrame) {
            kill();
        }
        // three expanding rings of particles at frames 1, 3 and 6
        if (frame == 1) {
            ang = 0;
            // First ring: 8 points 45 degrees apart on an ellipse of 45 by 35, with Rng.cos and
            // Rng.sin scaled down by 1000.
            for (count = 0; count < 8; count++) {
                game5.Particle particle = new game5.Particle(posX + (game5.Rng.cos(ang) * 45) / 1000,
                        posY + (game5.Rng.sin(ang) * 35) / 1000);
                particles.add(particle);
                ang += 45;
            }
        }
        if (frame == 3) {
            ang = 0;
            // Second ring: 12 points 30 degrees apart on an ellipse of 65 by 45.
            for (count = 0; count < 12; count++) {
                game5.Particle particle = new game5.Particle(posX + (game5.Rng.cos(ang) * 65) / 1000,
                        posY + (game5.Rng.sin(ang) * 45) / 1000);
                particles.add(particle);
                ang += 30;
            }
        }
        count = 0;
        if (frame == 6) {
            ang = 0;
            // Outer ring: 20 points 18 degrees apart on an ellipse of 85 by 55; count equals i + 1
            // throughout.
            for (i = 0; i < 20; i++) {
                count++;
                Particle particle = new game5.Particle(posX + (game5.Rng.cos(ang) * 85) / 1000,
                        posY + (game5.Rng.sin(ang) * 55) / 1000);
                particles.add(particle);
                int obstacle;
                // Variant 1 keeps points over open tiles (0 or 2) as debris, and those at odd i
                // also spawn kind 110.
                if (variant == 1
                        && ((obstacle = game5.World.map.tileAt(particle.x, particle.y)) == 0
                        || obstacle == 2)) {
                    debris.add(particle);
                    if (count % 2 == 0) {

                        game5.Spawner.spawn((short) 110, 0, particle.x, particle.y, dir, owner);
                    }
                }
                ang += 18;

            }
        }
        // A debris point is still in particles, so it is aged here and again below. Added on tick
        // 6, it leaves particles on tick 7 and reaches debris age 8 on tick 11.
        for (i = 0; i < particles.size(); i++) {
            Particle particle = (game5.Particle) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }
        count = 0;
        // Expired debris is removed, and the first, third, fifth and so on removed in one tick
        // spawn kind 63.
        for (i = 0; i < debris.size(); i++) {
            game5.Particle particle = (game5.Particle) debris.get(i);
            particle.age++;
            if (particle.age >= 8) {
                if (count % 2 == 0) {
                    game5.Spawner.spawn((short) 63, 0, particle.x, particle.y, dir, owner);
                }
                count++;
                debris.remove(particle);
                i--;
            }
        }
    }

    /**
     * Kind 85 update: the same cycle as kind 30, but it re-scatters with k 10 so each new beam
     * gets a random kind.
     */
    private void updateShards() {
        int i;
        for (i = 0; i < particles.size(); i++) {
            game5.Beam beam = (game5.Beam) particles.get(i);
            beam.update();
            if (frame >= endFrame) {
                particles.remove(beam);
                i--;
            }
        }
        if (frame >= endFrame) {
            if (game5.World.time - startTime >= duration) {
                particles.clear();
                kill();
                return;
            }
            endFrame = game5.Rng.range(4, 6);
            frame = 0;

            scatterShards(span, spreadX, spreadY, 10);
        }
    }

    /**
     * Kind 29 update: like updateStrike, but a trail point is dropped on every tick before
     * endFrame, and the hit always spawns kind 25.
     */
    private void updateWave() {
        int i;
        if (frame == endFrame) {
            hitTarget(1, target);
            game5.Spawner.spawn((short) 25, 0, targetX, targetY, dir, owner);
        }
        if (frame >= endFrame) {
            if (particles.size() == 0) {
                kill();
            }
        } else if (frame > 0) {
            game5.Particle particle = new game5.Particle(posX, posY);
            particles.add(particle);
            posX += vx;
            posY += vy;
        }
        if (frame == 1) {
            if (target != null) {
                targetY = target.y - target.bodyHeight / 2;
            }
            int dx = targetX - posX;
            int dy = targetY - posY;
            span = 14;
            launchToward(dx, dy, null);
            endFrame += 2;
        }
        for (i = 0; i < particles.size(); i++) {
            game5.Particle particle = (game5.Particle) particles.get(i);
            particle.age++;
            if (particle.age >= 4) {
                particles.remove(particle);
                i--;
            }
        }
    }

    /**
     * Kind 27 update: impact at endFrame and straight flight before it. Variant 2 drops twin trail
     * points 16 pixels above and below, and trail points last three ticks.
     */
    private void updateFlight() {
        if (frame == endFrame) {
            hitTarget(1, target);
            if (target != null) {
                // The second argument for kind 19 is 0 only when the hit lands before tick 3
                // (frame / 3 == 0), and 1 otherwise.
                game5.Spawner.spawn((short) 19, frame / 3 == 0 ? 0 : 1, target.x, target.y - target.bodyHeight / 2, dir, owner);
                game5.Spawner.spawn((short) 93, 0, target.x, target.y - target.bodyHeight / 2, dir, owner);
                // Variant 2 also spawns kind 108, with 6, on the target.
                if (variant == 2) {
                    game5.Spawner.spawn((short) 108, 6, target.x, target.y - target.bodyHeight / 2, dir, owner);
                }
            }

        }
        if (frame >= endFrame) {
            if (particles.size() == 0) {
                kill();
            }
        } else {
            if (variant == 2) {
                game5.Particle particle = new game5.Particle(posX, posY - 16);
                particles.add(particle);
                game5.Particle particle2 = new game5.Particle(posX, posY + 16);
                particles.add(particle2);
            }
            posX += vx;
            posY += vy;
        }

        for (int i = 0; i < particles.size(); i++) {
            game5.Particle particle = (game5.Particle) particles.get(i);
            particle.age++;
            if (particle.age >= 3) {
                particles.remove(particle);
                i--;
            }
        }

    }

    /**
     * External stop: kind 22 only leaves attack mode and finishes its trail, and any other kind is
     * killed at once.
     */
    public final void stopAttack() {
        if (kind == 22) {
            attacking = false;
            return;
        }
        kill();
    }

    /**
     * Marks the effect dead and sets frame to -1. scatterShards clears particles when it sees -1,
     * and after the next increment kind 93 skips its end check at 0.
     */
    @Override
    public final void kill() {
        dead = true;
        frame = -1;
    }

    /**
     * Launch speeds for kinds 6 and 87, in hundredths: vx from signedRange(150, 400) and vy from
     * -range(700, 1000). Variant 1 adds k = 50, which gives bounds of 200 to 500 and 750 to 1100.
     */
    private void randomizeVelocity() {
        int k = 0;
        if (variant == 1) {
            k = 50;
        }
        this.vx = game5.Rng.signedRange(k + 150, 400 + (k << 1));
        this.vy = -game5.Rng.range(k + 700, 1000 + (k << 1));
    }

    // Emits four pairs of opposing beams around the base point (coordinates scaled by 1000).
    private void scatterShards(int range, int minAge, int maxAge, int k) {
        // A killed effect has frame -1, and its old beams are dropped here before new ones are
        // added; the update callers remove them themselves first.
        if (frame == -1) {
            particles.clear();
        }
        // A fresh colour array per cycle; index i belongs to pair i.
        colors = new int[4];
        // Keeps the length range non-empty: equal or reversed bounds become a one-wide range.
        if (maxAge <= minAge) {
            maxAge = minAge + 1;
        }

        int i1;
        for (i1 = 0; i1 < 4; i1++) {
            // Each pair gets a random entry of the row when Rng.next(2) is 0, and entry 2
            // otherwise.
            if (game5.Rng.next(2) == 0) {
                colors[i1] = palettes[paletteIndex][game5.Rng.next(3)];
            } else {
                colors[i1] = palettes[paletteIndex][2];
            }
        }
        for (i1 = 0; i1 < 4; i1++) {
            game5.Beam beamA = new game5.Beam();
            // Pair i's first beam falls in the sector from 5 + 45i to 40 + 45i degrees: 5-40,
            // 50-85, 95-130 or 140-175. With these bounds end always exceeds start by 35, so the
            // guard below does not change them.
            int start = 5 + i1 * 45;
            int end = 45 + i1 * 45 - 5;
            if (end <= start) {
                end = start + 1;
            }

            // minAge and maxAge bound the beam's length, and range bounds its thickness.
            int length = game5.Rng.range(minAge, maxAge);
            int thickness = game5.Rng.range(range, range + 3);
            int angle = game5.Rng.range(start, end);
            // endpoint is the gap left at the centre: the beam runs from distance length +
            // endpoint in to distance endpoint, so length 15 and endpoint 20 cover distances 35
            // down to 20 along the direction.
            int endpoint = game5.Rng.range(13, 23);
            // A pair is drawn doubled when Rng.next(4) is 0; both beams share the flag.
            boolean b = game5.Rng.next(4) == 0;
            int dirAngle = game5.Rng.wrapAngle(angle % 360);
            // Offsets use sin for x and cos for y, subtracted from the base point; the last two
            // arguments scale the same direction by thickness.
            beamA.init(baseX - game5.Rng.sin(dirAngle) * (length + endpoint),
                    baseY - game5.Rng.cos(dirAngle) * (length + endpoint),
                    baseX - game5.Rng.sin(dirAngle) * endpoint, baseY - game5.Rng.cos(dirAngle) * endpoint,
                    game5.Rng.sin(dirAngle) * thickness, game5.Rng.cos(dirAngle) * thickness,
                    b);
            // With k > 0 each beam gets a random kind, which the sprite version, kind 85, draws
            // by.
            if (k > 0) {
                beamA.kind = game5.Rng.next(k);
            }
            particles.add(beamA);
            game5.Beam beamB = new game5.Beam();
            // The partner beam points the opposite way, 180 degrees plus a small signed jitter
            // from signedRange(2, 5), so the four pairs spread round the whole circle.
            dirAngle = game5.Rng.wrapAngle((dirAngle + (180 + game5.Rng.signedRange(2, 5))) % 360);
            beamB.init(baseX - game5.Rng.sin(dirAngle) * (length + endpoint),
                    baseY - game5.Rng.cos(dirAngle) * (length + endpoint),
                    baseX - game5.Rng.sin(dirAngle) * endpoint, baseY - game5.Rng.cos(dirAngle) * endpoint,
                    game5.Rng.sin(dirAngle) * thickness, game5.Rng.cos(dirAngle) * thickness,
                    b);
            if (k > 0) {
                beamB.kind = game5.Rng.next(k);
            }
            particles.add(beamB);

        }

    }

    /**
     * Sets up kinds 69 and 70. Particles hold only a y offset and a signed speed, and the effect
     * moves onto the target after saving its own spawn point in targetX/targetY; target must be
     * set.
     */
    private void spawnDebris(int cnt) {
        anim = new game5.Animation(179, 54, 25);

        for (int i = 0; i < cnt; i++) {
            game5.Particle particle = new game5.Particle();
            particle.y = -game5.Rng.next(30);
            particle.vy = game5.Rng.signedRange(3, 8);
            particle.frame = 3 + game5.Rng.next(3);
            particles.add(particle);
        }

        targetX = posX;
        targetY = posY;
        posX = target.x;
        posY = target.y;
    }

    /**
     * Shared builder for kinds 59, 107, 110 and 115: defaults (sheet 139, 4 to 8 particles), then
     * per-kind overrides, then particles launched up and outward with a triggerAge at which update
     * stops them.
     */
    private void spawnParticles() {
        endFrame = game5.Rng.range(24, 40);
        anim = new game5.Animation(139, 10, 10);
        int cnt = game5.Rng.range(4, 8);
        // endFrame is drawn twice; this second value, 34 to 60, is kept unless a kind override
        // below replaces it.
        endFrame = game5.Rng.range(34, 60);
        if (kind == 107) {
            anim = new game5.Animation(162, 10, 20);
            cnt = game5.Rng.range(3, 5);
            endFrame = game5.Rng.range(10, 16);
        } else if (kind == 110) {
            anim = new game5.Animation(227, 10, 10, 4);
            anim2 = new game5.Animation(226, 13, 11, 3);
            endFrame = game5.Rng.range(34, 60);
        } else if (kind == 115) {
            cnt = game5.Rng.range(10, 14);
            anim = new game5.Animation(262, 20, 15);
            anim2 = new game5.Animation(261, 61, 33);
            endFrame = game5.Rng.range(104, 130);
        }
        for (int i = 0; i < cnt; i++) {
            game5.Particle particle = new game5.Particle();
            particle.x = posX + game5.Rng.spread(5);
            particle.y = posY + game5.Rng.spread(7);
            particle.frame = game5.Rng.next(anim.frameCount);
            // triggerAge is the tick at which update stops the particle and tests its tile.
            particle.triggerAge = game5.Rng.range(12, 16);

            particle.kind = game5.Rng.next(2);
            // vy is signedRange(2, 5) shifted by -6, and vx is a non-negative Rng.next(5) that is
            // mirrored on even indices below.
            particle.vy = game5.Rng.signedRange(2, 5) - 6;
            particle.vx = game5.Rng.next(5);
            if (kind == 110) {
                particle.frame = game5.Rng.next(4);
            } else if (kind == 115) {
                // Kind 115 starts particles 15 higher, gives the first one frame 3 and the others
                // random frames, stops them sooner (8 to 12 ticks), keeps them 70 to 100 ticks
                // past that, and sets zOrder to -1 at once.
                particle.y -= 15;
                if (i == 0) {
                    particle.frame = 3;
                } else {
                    particle.frame = game5.Rng.next(3);
                }
                particle.triggerAge = game5.Rng.range(8, 12);
                particle.life = particle.triggerAge + game5.Rng.range(70, 100);
                particle.vx = 1 + game5.Rng.next(5);
                zOrder = -1;
            } else if (kind == 107) {
                particle.kind = game5.Rng.next(2);
                particle.vy = game5.Rng.signedRange(2, 5);
                particle.vx = game5.Rng.range(2, 5);
            }
            // Even indices move left and odd ones right.
            if (i % 2 == 0) {
                particle.vx = -particle.vx;
            }
            particles.add(particle);
        }

    }

    /**
     * Kind 108: 8 to 12 particles with frames 0 to 3 and a kind from Rng.next(3); render draws
     * kind 0 from anim2 and the rest from anim. vy is signedRange(1, 4) minus 5, and vx is
     * mirrored on even indices.
     */
    private void spawnSmoke() {
        endFrame = game5.Rng.range(12, 18);
        anim2 = new game5.Animation(220, 9, 9, 4);
        anim = new game5.Animation(221, 5, 5, 4);
        int cnt = game5.Rng.range(8, 12);
        for (int i = 0; i < cnt; i++) {
            game5.Particle particle = new game5.Particle();
            particle.x = posX + game5.Rng.spread(3);
            particle.y = posY + game5.Rng.spread(5);
            particle.frame = game5.Rng.next(4);
            particle.kind = game5.Rng.next(3);
            particle.vy = game5.Rng.signedRange(1, 4) - 5;
            particle.vx = game5.Rng.next(6);
            if (i % 2 == 0) {
                particle.vx = -particle.vx;
            }
            particles.add(particle);
        }
    }

    /**
     * Kind 105: a fixed screen position left of centre for variant 0 (half the width minus 60) and
     * right of it otherwise (plus 100), 40 pixels down. Particles spray up and sideways, and
     * render adds camera.x.
     */
    private void spawnSide() {
        if (variant == 0) {
            posX = Config.screenWidth / 2 - 60;
        } else {
            posX = Config.screenWidth / 2 + 100;
        }
        posY = 40;
        endFrame = game5.Rng.range(16, 22);
        anim = new game5.Animation(139, 10, 10);
        int cnt = game5.Rng.range(5, 9);
        for (int i = 0; i < cnt; i++) {
            game5.Particle particle = new game5.Particle();
            particle.x = posX + game5.Rng.spread(5);
            particle.y = posY + game5.Rng.spread(7);
            particle.frame = game5.Rng.next(anim.frameCount);
            particle.kind = game5.Rng.next(2);
            particle.vy = -game5.Rng.range(6, 9);
            particle.vx = game5.Rng.range(1, 4);
            if (i % 2 == 0) {
                particle.vx = -particle.vx;
            }
            particles.add(particle);
        }
    }

    /**
     * Kind 104 uses the same screen positions as kind 105, with six particles spread 30 by 10;
     * update adds two more waves at ticks 3 and 6.
     */
    private void spawnSmallBurst() {
        if (variant == 0) {
            posX = Config.screenWidth / 2 - 60;
        } else {
            posX = Config.screenWidth / 2 + 100;
        }
        posY = 40;
        anim = new game5.Animation(204, 7, 7);
        endFrame = 12;
        for (int i = 0; i < 6; i++) {
            game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(30),
                    posY + game5.Rng.spread(10));
            particle.life = game5.Rng.range(8, 11);
            particle.vy = -game5.Rng.range(5, 7);
            particles.add(particle);
        }
    }

    /**
     * Kind 103: a 20-entry timeline that rises, holds frame 2 for ten ticks and falls back;
     * endFrame equals its length.
     */
    private void initTrail() {
        anim = new game5.Animation(210, 63, 75);
        frameSequence = new int[]{0, 0, 1, 1, 1, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 1, 1, 0, 0, 0};

        endFrame = frameSequence.length;
    }

    /**
     * Kind 102: 30 ticks beside the target, placed here once and followed each tick in update.
     */
    private void initFollow() {
        anim = new game5.Animation(207, 14, 14);
        anim2 = new game5.Animation(78, 22, 28);
        endFrame = 30;
        if (target != null) {
            if (variant == 0) {
                posX = target.x + 6;
            } else {
                posX = target.x - 6;
            }
            posY = target.y - target.bodyHeight / 2 + 14;
        }
    }

    /**
     * Kind 101: four rising particles within 20 by 10, with more at ticks 3 and 6; render draws
     * them only while target is set.
     */
    private void spawnSparks() {
        anim = new game5.Animation(204, 7, 7);
        endFrame = 12;
        for (int i = 0; i < 4; i++) {
            game5.Particle particle = new game5.Particle(posX + game5.Rng.spread(20),
                    posY + game5.Rng.spread(10));
            particle.life = game5.Rng.range(8, 11);
            particle.vy = -game5.Rng.range(5, 7);
            particles.add(particle);
        }
    }

    /**
     * Kind 96: starts 25 pixels higher and builds one Bolt through launchBetween, aimed from there
     * at the target's mid-body with an elevation adjustment, then stores it. Without a target it
     * only sets done.
     */
    private void spawnProjectile() {
        game5.Bolt bolt;
        if (target != null) {
            posY -= 25;
            span = 16;
            anim = new game5.Animation(188, 9, 16);
            bolt = new game5.Bolt();
            bolt = launchBetween(target.x - posX, target.y - target.bodyHeight / 2 - (posY - target.elevation), bolt, posX, posY, target.x,
                    target.y - target.bodyHeight / 2);
            particles.add(bolt);
            return;
        }
        done = true;
    }
}
