/*
 * Short-lived visual and hit effects, each chosen by the numeric kind and tuned by variant, that
 * animate from a tick counter and then retire themselves. A constructor stores position, flip,
 * source actor and, depending on the overload, a target point, a lifetime or a target actor;
 * setupByType then sets up the animations, duration, velocities and starting particles for that
 * kind. Each update increments tick first, moves the object and its particles, may spawn follow-up
 * effects or apply damage, and calls deactivate once the kind's end condition holds; draw and
 * drawAt render from the same tick. The particles list holds Particle, Projectile or Beam objects
 * depending on kind, and each kind's update and draw cast its entries to the same type. deactivate
 * sets finished and resets tick to -1, a value that spawnBeams and the kind 103 draw both test.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.EntityList;
import game4.com.silvershield.onepiece.Screen;

public final class Enemy extends Sprite {

	static {
		Static.regClass(37);
		cinitclone();
	}

	/**
	 * Three palettes of three packed colour ints; spawnBeams indexes them by paletteIndex, which
	 * kinds 30 and 85 copy from variant, so those kinds need variant 0, 1 or 2.
	 */
	public static void cinitclone() {
		palettes = new int[][] { { -466912, -479160, -1 },
				{ -9732096, -4133256, -1 }, { -14369793, -4790017, -1 } };
	}

	/**
	 * Per-kind sub-type that picks animations, directions or counts; kind 11 overwrites it with an
	 * animation number, and kinds 30 and 85 use it as the palette row.
	 */
	private byte variant = 0;
	/**
	 * Working set for the kind: Particle for most kinds, Projectile for kinds 7 and 96, and Beam
	 * for kinds 30 and 85.
	 */
	private EntityList particles = new EntityList();
	/**
	 * Filled only by kind 54 with variant 1: ring points that also sit in particles but live
	 * longer, drawn with accent.
	 */
	private EntityList debris = new EntityList();
	/**
	 * Random starting frame set for kinds 13 and 20; the kind 13 and 23 draw formulas add it to
	 * tick / frameDivisor.
	 */
	private int frameOffset = 0;
	/**
	 * Actor resolved by the target constructor; many kinds follow, damage or move it, and it stays
	 * null when another constructor was used.
	 */
	private Actor target;
	/**
	 * Cleared only by stop for kind 22, which then stops drawing its head and waits for its trail
	 * to clear before ending.
	 */
	private boolean active = true;
	/**
	 * Frame index per tick for kinds 26, 88, 91, 92 and 103; the draws read frameSequence[tick]
	 * only while tick is below its length.
	 */
	private int frameSequence[];
	/**
	 * With lifetime, bounds the repeating kinds: 30, 85 and 96 end once Game.time - spawnTime
	 * reaches lifetime.
	 */
	private long spawnTime;
	private int lifetime;
	public static int palettes[][];
	/**
	 * Four colours drawn per burst; beams are added in pairs, so beam k uses colors[k / 2] and the
	 * 8 beams map to slots 0 to 3.
	 */
	private int colors[];
	private int paletteIndex = 0;
	/**
	 * The stored length range lets updateRays and the kind 30 update rebuild later bursts with the
	 * same settings.
	 */
	private int spreadMin;
	private int spreadMax;

	/**
	 * Lifetime constructor: besides position, flip and source it records spawnTime, so kinds 30,
	 * 85 and 96 can end by elapsed game time.
	 */
	public Enemy(short kind, byte variant, int x1, int y1, int lifetime, byte variant2, Actor actor2) {
		tick = 0;
		this.kind = kind;
		this.variant = variant;
		x = x1;
		y = y1;
		flip = variant2;
		this.lifetime = lifetime;
		spawnTime = Game.time;
		source = actor2;
		frameDivisor = 1;
		setupByType();
	}

	/**
	 * Basic constructor with no target, target point or lifetime; targetX and targetY keep their
	 * inherited values.
	 */
	public Enemy(short kind, byte variant, int x1, int y1, byte variant2, Actor actor2) {
		tick = 0;
		this.kind = kind;
		this.variant = variant;
		x = x1;
		y = y1;
		flip = variant2;
		source = actor2;
		frameDivisor = 1;
		setupByType();
	}

	/**
	 * Target-point constructor: setupByType reads targetX and targetY at entry, so they are stored
	 * before it runs.
	 */
	public Enemy(short kind, byte variant, int x1, int y1, int targetX1, int targetY1, byte variant2, Actor actor2) {
		tick = 0;
		this.kind = kind;
		this.variant = variant;
		x = x1;
		y = y1;
		targetX = targetX1;
		targetY = targetY1;
		flip = variant2;
		source = actor2;
		frameDivisor = 1;
		setupByType();
	}

	/**
	 * Target-actor constructor: Actor.find resolves the actor from variant2 and variant3, and the
	 * actor's position becomes the target point.
	 */
	public Enemy(short kind, byte variant, int x1, int y1, short variant2, byte variant3, byte variant4, Actor actor3,
			int variant5) {
		tick = 0;
		this.kind = kind;
		this.variant = variant;
		x = x1;
		y = y1;
		flip = variant4;
		source = actor3;

		target = Actor.find(variant2, variant3);

		// Without a target the effect is finished at once and setupByType is skipped, so no
		// animation is built for it.
		if (target == null) {
			deactivate();
			return;
		}
		lifetime = variant5;
		spawnTime = Game.time;
		targetX = target.posX;
		targetY = target.posY;
		faceTarget();

		frameDivisor = 1;
		setupByType();
	}

	/**
	 * Configures one kind: animations, duration in ticks, frameDivisor, velocities and initial
	 * particles. i and j hold the offset to the target point at entry; kinds that retarget first
	 * (13 and 27) recompute them before use.
	 */
	private void setupByType() {
		int i = targetX - x;
		int j = targetY - y;
		switch (kind) {
		case 18:
			body = new Animation(33, 62, 42);
			duration = 10;
			frameDivisor = 2;
			velocityY = -2;
			break;

		case 16:
			duration = 3;
			body = new Animation(45, 80, 25);
			frameDivisor = 2;
			velocityX = -4;
			// Kind 16 moves 4 pixels per tick leftward unless flip is 2; kind 72 uses the same
			// rule at 3 pixels.
			if (flip == 2)
				velocityX = 4;
			break;

		case 15:
			anchor = source;
			duration = 15;
			break;

		case 17:
			body = new Animation(39, 53, 28);
			// Kind 17 takes its duration straight from variant; its draw holds frame 2 until then
			// and counts back down over 6 more ticks.
			duration = variant;
			hideFrame = -1;
			break;

		case 59:
			setupSplash();
			break;

		case 107:
			setupSplash();
			break;

		case 11: {
			// Rng.nextInt(2) << 1 is 0 or 2, so variant becomes 14 or 16; the update later adds a
			// second particle animated with variant + 1, giving 14 then 15, or 16 then 17.
			variant = (byte) (14 + (Rng.nextInt(2) << 1));
			Particle particle = new Particle();
			particle.x = x;
			particle.y = y;
			particle.life = 6;
			particle.anim = new Animation(variant, 55, 55);

			particles.add(particle);

			frameDivisor = 2;
			duration = 6;
			World.spawnEffect((short) 93, 0, x, y, flip, source);
			break;
		}
		case 26: {
			body = new Animation(70, 52, 60);
			frameDivisor = 1;
			duration = 6;
			// The default sequence is {0, 1, 2, 0, 3}; variant 1 uses {0, 2, 0} with duration 4.
			// The draw also shows the previous entry mirrored, one tick behind.
			int sequence[] = new int[5];
			sequence[1] = 1;
			sequence[2] = 2;
			sequence[4] = 3;
			frameSequence = sequence;
			if (variant == 1) {
				duration = 4;
				int shortSequence[] = new int[3];
				shortSequence[1] = 2;
				frameSequence = shortSequence;
			}
			break;
		}

		case 44:
			duration = 9;
			anchor = source;
			break;

		case 46:
			duration = 8;
			body = new Animation(24, 15, 240);
			accent = new Animation(26, 40, 20);
			World.spawnEffect((short) 59, 0, x, y, flip, source);
			break;

		case 39:
		case 40:
			duration = 8;
			if (kind == 40)
				duration = 6;
			// Kinds 39 and 40 sit 20 pixels beyond the target's top (posY - height - 20) and keep
			// following it in update.
			if (target != null) {
				x = target.posX;
				y = target.posY - target.height - 20;
			}
			body = new Animation(95, 32, 27);
			if (kind == 40) {
				accent = new Animation(97, 56, 31);
				extra = new Animation(96, 28, 79);
			}
			break;

		case 41:
			duration = 4;
			body = new Animation(93, 64, 48);
			break;

		case 42:
			body = new Animation(98, 78, 70);
			duration = 4;
			break;

		case 80:
			body = new Animation(11, 40, 50);
			duration = 4;
			frameDivisor = 2;
			break;

		case 38:
			duration = 5;
			if (variant == 1)
				body = new Animation(104, 30, 30);
			else
				body = new Animation(82, 30, 30);
			break;

		case 114:
			velocityX = 3;
			if (flip == 0)
				velocityX = -3;
			body = new Animation(259, 30, 14);
			duration = 4;
			frameDivisor = 2;
			break;

		case 13:
			// Aims at the target's mid-height; i and j are recomputed because their values at
			// method entry used the old target point.
			if (target != null) {
				targetX = target.posX;
				targetY = target.posY - target.height / 2;
			}
			i = targetX - x;
			j = targetY - y;
			body = new Animation(44, 25, 15);
			if (variant == 1 || variant == 2) {
				accent = new Animation(69, 14, 48);
				if (variant == 2)
					extra = new Animation(27, 24, 32);
			}
			frameDivisor = 1;
			speed = 12;
			launch(i, j, null);
			frameOffset = Rng.nextInt(body.frameCount);
			break;

		case 14:
			body = new Animation(42, 53, 48);
			velocityY = 4;
			duration = 4;
			frameDivisor = 2;
			break;

		case 0:
			frameDivisor = 2;
			duration = 6;
			body = new Animation(3, 30, 50);
			break;

		case 1:
			frameDivisor = 1;
			duration = 4;
			body = new Animation(6, 38, 38);
			break;

		case 19:
			if (variant == 0) {
				body = new Animation(14, 55, 55);
				accent = new Animation(15, 55, 55);
			} else if (variant == 1) {
				body = new Animation(16, 55, 55);
				accent = new Animation(17, 55, 55);
			}
			duration = 8;
			frameDivisor = 2;
			break;

		case 20:
			body = new Animation(49, 70, 70);
			frameDivisor = 2;
			duration = 6;
			frameOffset = Rng.nextInt(8);
			break;

		case 21: {
			// Low-detail mode finishes this kind before any particle is made; kind 93 does the
			// same.
			if (Game.lowDetail) {
				deactivate();
				return;
			}
			frameDivisor = 2;
			body = new Animation(48, 12, 11);
			accent = new Animation(30, 38, 38);
			duration = Rng.between(12, 16);
			int count = Rng.between(3, 7);
			for (int k = 0; k < count; k++) {
				Particle particle = new Particle();
				particle.x = x + Rng.spread(5);
				particle.y = y + Rng.spread(7);
				particle.frame = Rng.nextInt(body.frameCount);
				particle.mode = Rng.nextInt(2);
				particle.vy = -Rng.between(6, 9);
				particle.vx = Rng.between(1, 4);
				// Even-numbered particles get their horizontal speed negated, so the burst spreads
				// to both sides.
				if (k % 2 == 0)
					particle.vx = -particle.vx;
				particles.add(particle);
			}

			break;
		}

		case 2:
			body = new Animation(195, 40, 27);
			accent = new Animation(32, 45, 45);
			duration = 5;
			break;

		case 3:
			body = new Animation(18, 20, 21);
			frameDivisor = 1;
			duration = 4;
			break;

		case 4:
			body = new Animation(19, 50, 54);
			if (variant > 0) {
				body = new Animation(107, 50, 54);
				World.spawnEffect((short) 47, (byte) (variant - 1), x, y, flip, source);
			}
			frameDivisor = 1;
			duration = 5;
			break;

		case 5:
			body = new Animation(21, 20, 21);
			frameDivisor = 1;
			duration = 4;
			break;

		case 6:
			body = new Animation(23, 24, 24);
			if (variant == 1)
				accent = new Animation(27, 24, 24);
			frameDivisor = 1;
			duration = Rng.between(12, 20);
			// Kinds 6 and 87 keep x and y in hundredths of a pixel; update adds the velocity to
			// them and draw divides by 100.
			x = x * 100;
			y = y * 100;
			randomizeVelocity();
			break;

		case 7:
			anchor = source;
			body = new Animation(12, 15, 15);
			speed = 24;
			duration = 20;
			y -= 6;
			if (flip == 0)
				x -= 20;
			else
				x += 20;
			// The y is set to the anchor's mid-height; kind 7 reads anchor, copied from source, so
			// it needs a non-null source.
			y = anchor.posY - anchor.height / 2;
			break;

		case 8:
			body = new Animation(30, 38, 38);
			frameDivisor = 2;
			duration = 6;
			break;

		case 9:
			body = new Animation(34, 62, 64);
			frameDivisor = 2;
			duration = 6;
			break;

		case 10:
			body = new Animation(14 + Rng.nextInt(4), 55, 55);
			frameDivisor = 2;
			duration = 6;
			break;

		case 64:
			body = new Animation(169, 52, 60);
			frameDivisor = 1;
			duration = 4;
			break;

		case 65:
			body = new Animation(171, 153, 84);
			frameDivisor = 2;
			duration = 8;
			hideFrame = -1;
			break;

		case 79:
			body = Assets.popupAnim;
			velocityY = -3;
			// Odd variants rise 2 pixels per tick instead of 3; variant also picks the popup
			// frame.
			if (variant % 2 == 1)
				velocityY = -2;
			duration = 18;
			frameIndex = variant;
			break;

		case 84:
			body = new Animation(199, 30, 16);
			duration = 10;
			for (int k = 0; k < 4; k++) {
				Particle particle = new Particle();
				particle.x = x + Rng.spread(10);
				particle.y = y + Rng.spread(5);
				// k % 2 << 2 is 0 or 4, so even particles start at -2 and odd ones at +2
				// horizontally before Rng.spread(2) is added.
				particle.vx = -2 + (k % 2 << 2) + Rng.spread(2);
				particle.vy = -1 + Rng.spread(3);
				particle.frame = Rng.nextInt(2);
				particle.life = Rng.between(6, 10);
				particles.add(particle);
			}
			break;

		case 86:
			frameDivisor = 2;
			duration = 6;
			body = new Animation(84, 64, 40);
			break;

		case 91:
			duration = 4;
			// Kind 91 plays frames 4, 3, 2 and 0 over its duration of 4 ticks.
			frameSequence = new int[] { 4, 3, 2, 0 };
			body = new Animation(121, 32, 32);
			break;

		case 92:
			duration = 2;
			frameSequence = new int[] { 4, 5 };
			body = new Animation(85, 34, 34);
			break;

		case 87:
			body = new Animation(80, 30, 15);
			frameDivisor = 2;
			duration = Rng.between(6, 12);
			x = x * 100;
			y = y * 100;
			randomizeVelocity();
			break;

		case 12:
			body = new Animation(36, 28, 28);
			if (variant == 1) {
				body = new Animation(106, 28, 28);
				World.spawnEffect((short) 36, 0, x, y, flip, source);
			}
			frameDivisor = 2;
			duration = 6;
			break;
		case 33:
			duration = 8;
			anchor = source;
			break;

		case 81:
			body = new Animation(106, 28, 28);
			frameDivisor = 2;
			duration = 6;
			break;

		case 56:
			body = new Animation(8, 40, 47);
			duration = 4;
			// Kind 56 marks the target as grabbed unless its state is 4; its update clears the
			// flag when the effect ends.
			if (target != null && target.state != 4) {
				target.grabbed = true;
			}
			break;

		case 22:
			switch (variant) {
			case 0:
				body = new Animation(51, 9, 9);
				accent = new Animation(52, 5, 5);
				break;
			case 1:
				body = new Animation(53, 9, 9);
				accent = new Animation(54, 5, 5);
				break;
			default:
				break;
			}
			// Kind 22 starts with Rng.between(2, 7) sideways (negated when flip is 0) and
			// Rng.between(6, 10) upward; update stops it at tick 5 and starts steering at tick 10.
			velocityX = Rng.between(2, 7);
			if (flip == 0)
				velocityX = -velocityX;
			velocityY = -Rng.between(6, 10);
			duration = 30;
			break;

		case 23:
			speed = 14;
			extra = new Animation(50, 48, 48);
			frameDivisor = 2;
			body = new Animation(0, 14, 14);
			accent = new Animation(52, 5, 5);
			// The start point is kept in originX and originY, where the draw shows extra for the
			// first 6 ticks.
			originX = x;
			originY = y;
			// Uses i and j from method entry, so the target point must already be set by a
			// constructor.
			launch(i, j, null);
			break;

		case 27:
			if (target != null) {
				targetX = target.posX;
				targetY = target.posY;
			}
			i = targetX - x;
			j = targetY - y;
			body = new Animation(72, 32, 60);
			accent = new Animation(27, 24, 32);
			frameDivisor = 2;
			speed = 12;
			launch(i, j, null);
			break;

		case 32: {
			this.duration = 15;
			body = new Animation(66, 15, 55, 1);
			accent = new Animation(67, 3, 25, 1);
			// Kind 32 starts 150 pixels above the given point moving 30 per tick; update moves it
			// on ticks 1 to 4 (120 pixels) and zeroes velocityY at tick 5. The mode-1 particle
			// copies velocityY each tick.
			y -= 150;
			velocityY = 30;
			Particle particle = new Particle(x, y);
			particle.vy = velocityY;
			particle.mode = 1;
			particle.frame = 0;
			particle.life = 10;
			particles.add(particle);
			break;
		}
		case 31:
			this.duration = 15;
			body = new Animation(66, 15, 55, 1);
			accent = new Animation(67, 3, 25, 1);
			// Ten accent particles within Rng.spread(20) of x; update adds four more on ticks 2, 5
			// and 8.
			for (int k = 0; k < 10; k++) {
				Particle particle2 = new Particle(x + Rng.spread(20), y - Rng.nextInt(30) + 10);
				particle2.vy = -2 - Rng.nextInt(4);
				particle2.mode = 0;
				particle2.frame = Rng.nextInt(accent.frameCount);
				particle2.life = Rng.between(12, 20);
				particles.add(particle2);
			}

			break;

		// Kinds 85 and 30 work in thousandths of a pixel: the origin is x * 1000 and beam ends are
		// divided by 1000 when drawn. Kind 85 passes style range 10, so its beams render as body
		// sprites, accent sprites or lines; kind 30 passes 0 and its draw always uses lines.
		case 85:
			paletteIndex = variant;
			originX = x * 1000;
			originY = y * 1000;
			duration = Rng.between(4, 6);
			speed = 5;
			spreadMin = 10;
			spreadMax = 20;
			spawnBeams(speed, spreadMin, spreadMax, 10);
			body = new Animation(51, 9, 9);
			accent = new Animation(52, 5, 5);

			break;
		case 30:
			paletteIndex = variant;
			originX = x * 1000;
			originY = y * 1000;
			duration = Rng.between(4, 6);
			speed = 5;
			spreadMin = 10;
			spreadMax = 20;
			spawnBeams(speed, spreadMin, spreadMax, 0);
			break;

		case 24:
			// Kind 24 reads target directly, so it relies on the target constructor finding an
			// actor; variant 0 sits at mid-height and variant 1 8 pixels beyond the top.
			x = target.posX;
			if (variant == 0) {
				body = new Animation(55, 32, 30);
				duration = 6;
				frameDivisor = 1;
				y = target.posY - target.height / 2;
			} else if (variant == 1) {
				body = new Animation(56, 28, 15);
				duration = 8;
				frameDivisor = 2;
				y = target.posY - target.height - 8;
			}
			break;

		case 25:
			body = new Animation(68, 28, 44);
			if (variant == 1 || variant == 2 || variant == 3) {
				accent = new Animation(69, 14, 48);
				if (variant == 2 || variant == 3)
					extra = new Animation(27, 24, 32);
			}
			// The flash point is 5 pixels to one side of x depending on flip; the draw shows
			// accent there for the first 4 ticks.
			originX = x - 5;
			if (flip == 0)
				originX = x + 5;
			frameDivisor = 2;
			duration = 6;
			if (variant == 3)
				duration = 4;
			break;

		case 28:
			frameDivisor = 1;
			body = new Animation(9, 63, 21);
			duration = 24;
			velocityY = -3;
			if (anchor != null) {
				x = anchor.posX;
				y = anchor.posY - anchor.height / 2;
			}
			World.spawnEffect((short) 50, 0, x, y, flip, source);
			break;

		case 29:
			originX = x;
			originY = y;
			duration = 20;
			body = new Animation(74, 60, 74);
			accent = new Animation(75, 82, 25);
			extra = new Animation(18, 20, 21);
			break;

		case 35:
			body = new Animation(89, 28, 44);
			frameDivisor = 2;
			duration = 6;
			break;

		case 34:
			body = new Animation(104, 30, 30);
			frameDivisor = 2;
			duration = 6;
			break;

		case 36:
			body = new Animation(78, 22, 28);
			velocityX = Rng.spread(2);
			velocityY = -3;
			duration = Rng.between(7, 12);
			break;

		case 37:
			originX = x;
			originY = y;
			duration = 20;
			body = new Animation(69, 14, 48);
			if (variant == 1) {
				accent = new Animation(103, 35, 19);
				extra = new Animation(18, 20, 21);
			} else {
				accent = new Animation(102, 35, 19);
			}
			break;
		case 45:
			hideFrame = -1;
			body = new Animation(168, 112, 69);
			duration = 8;
			frameDivisor = 2;
			break;
		case 47: {
			body = new Animation(78, 22, 28);
			// Kind 47 fires a pair of particles in opposite diagonal directions with equal
			// horizontal magnitude; variant 1 adds the two mirrored diagonals with a longer life.
			int spread = Rng.randomRange(1, 4);
			Particle particle2 = new Particle(x, y);
			particle2.vx = spread;
			particle2.vy = -3;
			particle2.life = Rng.between(7, 12);
			particles.add(particle2);
			Particle particle3 = new Particle(x, y);
			particle3.vx = -spread;
			particle3.vy = 3;
			particle3.life = Rng.between(7, 12);
			particles.add(particle3);
			if (variant == 1)
			{
				Particle particle4 = new Particle(x, y);
				particle4.vx = -spread;
				particle4.vy = -3;
				particle4.life = Rng.between(10, 14);
				particles.add(particle4);
				Particle particle5 = new Particle(x, y);
				particle5.vx = spread;
				particle5.vy = 3;
				particle5.life = Rng.between(10, 14);
				particles.add(particle5);
			}


			break;
		}
		case 48:
			if(variant == 1)
				body = new Animation(107, 50, 54);
			else
				body = new Animation(108, 38, 38);
			accent = new Animation(110, 5, 5);
			extra = new Animation(109, 9, 9);
			duration = 30;
			frameDivisor = 2;
			// Thirty particles with random starting age so their animations are out of step; frame
			// comes from Rng.nextInt(2 + variant), and the draw uses accent for frames below 2 and
			// extra otherwise.
			for (int k = 0; k < 30; k++) {
				Particle particle6 = new Particle(x + Rng.spread(3), y + Rng.spread(3));
				particle6.vx = Rng.spread(5);
				particle6.vy = -5 + Rng.spread(5);
				particle6.age = Rng.nextInt(4);
				particle6.frame = Rng.nextInt(2 + variant);
				particles.add(particle6);
			}

			break;
		case 50:
			body = new Animation(113, 25, 25);
			accent = new Animation(52, 5, 5);
			duration = 16;
			frameDivisor = 2;
			for (int k = 0; k < 10; k++) {
				Particle particle7 = new Particle(x + Rng.spread(3), y + Rng.spread(3));
				particle7.vx = Rng.spread(5);
				particle7.vy = -5 + Rng.spread(5);
				particle7.age = Rng.nextInt(4);
				particles.add(particle7);
			}

			break;
		case 49: {
			body = new Animation(112, 20, 14);
			speed = 12;
			int dx = targetX - x;
			int dy = targetY - y;
			launch(dx, dy, null);
			// Kind 49 picks one frame from its heading toward the target point and keeps it for
			// the whole flight.
			frameIndex = frameForAngle(Rng.angle(dx, dy));
			break;
		}

		case 51:
			// Kind 51 needs a non-null source; like kind 7 it sits 20 pixels to the flip side at
			// the anchor's mid-height.
			anchor = source;
			duration = 16;
			if (flip == 0)
				x -= 20;
			else
				x += 20;
			y = anchor.posY - anchor.height / 2;
			accent = new Animation(23, 24, 24);
			body = new Animation(27, 24, 24);
			break;

		case 55:
			body = new Animation(100, 15, 20);
			duration = 10;
			frameDivisor = 2;
			if (target != null) {
				x = target.posX;
				y = target.posY;
			}
			break;

		case 82:
			accent = new Animation(85, 34, 34);
			body = new Animation(198, 40, 40);
			duration = 6;
			frameDivisor = 2;
			break;

		case 69:
			// Kinds 69 and 83 end by elapsed Game.time: update compares Game.time - startTime with
			// timeout (3000 and 1000), not tick with duration.
			startTime = Game.time;
			spawnOrbit(2);
			timeout = 3000;
			break;

		case 83:
			startTime = Game.time;
			body = new Animation(179, 54, 25);
			accent = new Animation(121, 32, 32);
			timeout = 1000;
			// The same bobbing particles as spawnOrbit, but kind 83 keeps its own position and
			// draws them at the target.
			for (int k = 0; k < 3; k++) {
				Particle particle8 = new Particle();
				particle8.y = -Rng.nextInt(30);
				particle8.vy = Rng.randomRange(3, 8);
				particle8.frame = 3 + Rng.nextInt(3);
				particles.add(particle8);
			}
			break;

		case 70:
			duration = 40;
			// spawnOrbit moves this effect onto the target and keeps the spawn point in targetX
			// and targetY; update moves the target there at tick 30.
			spawnOrbit(5);
			break;

		case 52:
			body = new Animation(118, 62, 64);
			duration = 8;
			frameDivisor = 2;
			World.spawnEffect((short) 63, 0, x, y, flip, source);
			break;

		case 58:
			body = new Animation(138, 62, 64);
			duration = 8;
			frameDivisor = 2;
			World.spawnEffect((short) 63, 0, x, y, flip, source);
			break;

		case 53:
			body = new Animation(121, 32, 32);
			duration = 12;
			frameDivisor = 2;
			break;
		case 57:
			body = new Animation(107, 50, 54);
			duration = 10;
			frameDivisor = 2;

			break;
		case 54:
			body = new Animation(27, 24, 32);
			duration = 10;
			// Variant 1 also sets accent, which is what makes the kind 54 draw render the debris
			// list.
			if (variant == 1) {
				body = new Animation(99, 32, 32);
				accent = new Animation(138, 62, 64);
				duration = 14;
			} else if (variant == 2) {
				body = new Animation(225, 24, 32);
			} else if (variant == 3) {
				body = new Animation(85, 34, 34);
			}
			// Three starter particles within Rng.spread(15); updateScatter ages them out along
			// with its rings.
			for (int k = 0; k < 3; k++) {
				Particle particle10 = new Particle(x + Rng.spread(15), y + Rng.spread(15));
				particles.add(particle10);
			}
			break;

		case 61:
			frameDivisor = 1;
			duration = 4;
			body = new Animation(143, 38, 38);
			break;
		case 60: {
			// Variant 1 makes fewer, shorter-lived particles; the draw shows accent for the first
			// 6 ticks except for variant 2, which shows it for accent.frameCount ticks.
			duration = Rng.between(10, 14);
			int count = Rng.between(5, 9);
			if (variant == 1) {
				count = Rng.between(3, 7);
				duration = Rng.between(6, 10);
				accent = new Animation(79, 25, 25);
				body = new Animation(142, 10, 10);
			} else if (variant == 2) {
				accent = new Animation(87, 35, 35);
				body = new Animation(214, 8, 8);
			} else {
				accent = new Animation(141, 50, 54);
				body = new Animation(142, 10, 10);
			}
			for (int k = 0; k < count; k++) {
				Particle p = new Particle();
				p.x = x + Rng.spread(20);
				p.y = y + Rng.spread(20);
				p.frame = Rng.nextInt(body.frameCount);
				p.mode = Rng.nextInt(2);
				p.vy = Rng.randomRange(1, 4);
				p.vx = Rng.between(1, 4);
				if (k % 2 == 0)
					p.vx = -p.vx;
				particles.add(p);
			}

			break;
		}

		case 62:
			hideFrame = -1;
			if (AppState.mode == 2) {
				body = new Animation(154, 25, 21);
			} else {
				body = new Animation(151, 20, 15);
			}
			// Duration grows with distance: a 95-pixel gap gives 9 + 20 = 29 and a 100-pixel gap
			// gives 30, bumped to 31. Keeping it odd makes duration - 20 odd, so the update's
			// odd-tick trail reaches tick duration - 20 and gives that last particle frame 2.
			duration = Rng.abs(targetX - x) / 10 + 20;
			if (duration % 2 == 0)
				duration++;
			// Moves 10 pixels per tick toward targetX.
			velocityX = 10;
			if (targetX < x)
				velocityX = -10;
			break;

		case 63:
			hideFrame = -1;
			// Variants up to 2 choose a random row of three frames; higher variants use their own
			// number as the row.
			if (variant <= 2)
				frameIndex = Rng.nextInt(3);
			else
				frameIndex = variant;
			body = new Animation(245, 25, 21, 3);
			duration = Rng.between(30, 50);
			break;

		case 66:
			hideFrame = -1;
			body = new Animation(226, 13, 11, 3);
			duration = Rng.between(15, 20);
			break;

		case 68:
			body = new Animation(177, 48, 56);
			duration = 8;
			frameDivisor = 2;
			World.spawnEffect((short) 59, 0, x, y - 10, flip, source);
			break;

		case 71:
			body = new Animation(190, 30, 30);
			duration = 6;
			frameDivisor = 2;
			break;

		case 72:
			duration = 3;
			body = new Animation(191, 60, 17);
			frameDivisor = 2;
			velocityX = -3;
			if (flip == 2)
				velocityX = 3;
			break;

		case 73:
			speed = 2;
			// Kinds 73 and 74 move the line ends 2 pixels per tick, so duration covers the
			// horizontal gap: 41 pixels gives 41 / 2 + 1 = 21 ticks.
			duration = Rng.abs(targetX - x) / speed + 1;
			break;

		case 74:
			speed = 2;
			duration = Rng.abs(targetX - x) / speed + 1;
			hideFrame = -1;
			break;

		case 77:
			frameDivisor = 2;
			body = new Animation(85, 34, 34);
			duration = 12;
			break;

		case 89:
			body = new Animation(34, 62, 64);
			duration = 6;
			frameDivisor = 2;
			break;

		case 90:
			if (variant == 1)
				body = new Animation(195, 40, 27);
			else
				body = new Animation(26, 40, 20);
			frameDivisor = 2;
			duration = 4;
			break;

		case 93: {
			if (Game.lowDetail) {
				deactivate();
				return;
			}
			if (variant == 2)
				body = new Animation(110, 5, 5);
			else if (variant == 1)
				body = new Animation(52, 5, 5);
			else
				body = new Animation(54, 5, 5);
			int count = Rng.between(4, 7);
			for (int k = 0; k < count; k++) {
				Particle particle = new Particle(x + Rng.spread(5), y + Rng.spread(5));
				particle.vx = Rng.randomRange(1, 5);
				particle.vy = -7 + Rng.between(1, 4);
				particle.life = Rng.between(10, 14);
				particle.frame = Rng.nextInt(body.frameCount);
				particles.add(particle);
			}

			break;
		}

		case 95: {
			int count = Rng.between(5, 8);
			for (int k = 0; k < count; k++) {
				// Kind 95 particles hold offsets rather than world positions; drawAt adds the
				// caller's i and j.
				Particle particle = new Particle(Rng.spread(20), Rng.nextInt(10));
				// baseY records the start so update can send the particle back there after it
				// climbs 60 pixels.
				particle.baseY = particle.y;
				particle.vy = -Rng.between(2, 4);
				particles.add(particle);
			}

			break;
		}
		case 96:
			setupHoming();
			break;
		case 97:
			speed = 18;
			// Kind 97 reads target directly, so it needs a resolved target; it flies at speed 18
			// toward target.posX and target.posY.
			launch(target.posX - x, target.posY - y, null);
			body = new Animation(10, 40, 47);
			accent = new Animation(183, 20, 54);
			break;

		case 98:
			body = new Animation(92, 64, 126, 1);
			accent = new Animation(99, 32, 32);
			duration = 16;
			break;

		case 99:
			body = new Animation(201, 64, 50);
			accent = new Animation(202, 40, 92, 1);
			extra = new Animation(99, 32, 32);
			duration = 12;
			break;

		case 101:
			setupPuffs();
			break;
		case 102:
			setupAttached();
			break;
		case 103:
			setupSequence();
			break;
		case 104:
			setupScreenPuffs();
			break;
		case 110:
		case 115:
			// In low-detail mode kinds 110 and 115 are marked finished up front, yet setupSplash
			// still fills their particles.
			if (Game.lowDetail) {
				finished = true;
			}
			setupSplash();
			break;
		case 112:
			hideFrame = -1;
			body = new Animation(246, 49, 21, 4);
			duration = 40;
			break;
		case 105:
			setupScreenBurst();
			break;
		case 106:
			duration = 10;
			body = new Animation(101, 40, 47);
			break;
		case 111:
			duration = 60;
			body = new Animation(238, 30, 73);
			accent = new Animation(67, 3, 25, 1);
			extra = new Animation(239, 38, 22);
			for (int k = 0; k < 3; k++) {
				Particle particle = new Particle(Rng.spread(20), -5 + Rng.nextInt(10));
				particle.vy = -Rng.between(12, 20);
				particle.frame = Rng.nextInt(accent.frameCount);
				particles.add(particle);
			}

			break;

		case 75:
		case 78:
			// Kind 75 travels at speed 5 and kind 78 at 8; both wait 10 ticks before moving and
			// trail one particle per tick.
			speed = kind == 75 ? 5 : 8;
			launch(targetX - x, targetY - y, null);
			body = new Animation(192, 25, 25);
			accent = new Animation(51, 9, 9);
			extra = new Animation(52, 5, 5);
			break;
		case 76: {
			body = new Animation(51, 9, 9);
			accent = new Animation(52, 5, 5);
			int count = Rng.between(25, 40);
			for (int k = 0; k < count; k++) {
				Particle particle = new Particle(x + Rng.spread(6), y + Rng.spread(6));
				particle.life = Rng.between(20, 30);
				particle.vx = Rng.randomRange(1, 6);
				particle.vy = Rng.randomRange(1, 6);
				particle.frame = Rng.nextInt(3);
				particles.add(particle);
			}

			break;
		}
		case 88:
			body = new Animation(46, 70, 100);
			// Twenty-one entries, so duration is 21; update starts a 3-pixel-per-tick descent at
			// the first entry equal to 4, which is tick 16.
			frameSequence = (new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2,
					2, 2, 3, 3, 3, 4, 4, 4, 4, 4 });
			duration = frameSequence.length;
			World.spawnEffect((short) 17, Rng.between(20, 30), x, y, flip, source);

			break;

		case 108:
			if (Game.lowDetail)
				finished = true;
			setupSparks();
			break;

		case 113:
			body = new Animation(252, 62, 64);
			accent = new Animation(174, 40, 40);
			speed = 12;
			duration = 10;
			// The four-armed spiral starts at angle Rng.nextInt(90) and is built during the first
			// 7 updates.
			angle = Rng.nextInt(90);
			break;

		case 100:
			body = new Animation(144, 37, 55);
			frameDivisor = 3;
			duration = 6;
			break;

		case 109:
			if (Game.lowDetail)
				finished = true;
			body = new Animation(223, 19, 15);
			frameDivisor = 2;
			// Plays each frame once at the given divisor: 5 frames with frameDivisor 2 give a
			// duration of 10.
			duration = body.frameCount * frameDivisor;
			// The sprite is shifted up by its frame height, and left by its width when flip is 2.
			y -= body.frameHeight;
			if (flip == 2)
				x -= body.frameWidth;
			break;

		default:
			break;
		}
	}

	/**
	 * Renders by kind from tick, position and particles. Most sprite draws pick frame tick /
	 * frameDivisor modulo frameCount: tick 5 with divisor 2 and 4 frames shows frame 2. Kinds 95
	 * and 100 fall to the default and draw nothing here; drawAt renders them.
	 */
	@Override
	public final void draw(Canvas graphics) {
		int spritePos;

		switch (kind) {
		default:
			break;
		case 111:
			// Five copies of the first body frame are stacked from y, each with flip 0 or 2 chosen
			// afresh on every draw.
			for (int k = 0; k < 5; k++)
				body.draw(0, x, y - k * body.frameHeight + 5, Rng.nextInt(2) << 1, 33, graphics);

			extra.draw(tick / 2 % extra.frameCount, x, y + 9, 0, 33, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle5 = (Particle) particles.get(k);
				accent.drawSheet(particle5.frame, x + particle5.x, y + particle5.y, flip, 33, graphics);
			}

			break;

		case 112:
			// Four sheet frames per variant: variant 1 with frameIndex 3 uses sheet frame 7.
			body.drawSheet((variant << 2) + frameIndex, x, y, flip, 3, graphics);
			break;

		case 98:
			// The sheet shows for the first 12 ticks, stepping every 3 ticks through frames 0 to
			// 3.
			if (tick < 12)
				body.drawSheet(tick / 3, x, y, 0, 33, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle1 = (Particle) particles.get(k);
				accent.draw(particle1.age % 5, particle1.x, particle1.y, 0, 3, graphics);
			}

			break;

		case 99:
			if (tick < 8) {
				accent.drawSheet(tick / 2, x, y, 0, 33, graphics);
				body.draw(tick / 2, x, y, 0, 33, graphics);
			}
			for (int k = 0; k < particles.size(); k++) {
				Particle particle4 = (Particle) particles.get(k);
				extra.draw(particle4.age % 5, particle4.x, particle4.y, 0, 3, graphics);
			}

			break;

		case 19:
			if (tick < 6)
				body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 3, graphics);
			if (tick > 1)
				accent.draw((tick - 2 / frameDivisor) % accent.frameCount, x, y, flip, 3,
						graphics);
			break;

		case 113:
			for (int k = particles.size() - 1; k >= 0; k--) {
				Particle particle6 = (Particle) particles.get(k);
				// Kind 113 particle positions are in thousandths of a pixel, hence the division by
				// 1000; they are drawn last to first.
				accent.draw(particle6.age / 2 % accent.frameCount, particle6.x / 1000,
						particle6.y / 1000, 0, 33, graphics);
			}
			if(tick / 3 < body.frameCount)
				body.drawSheet(tick / 3, x, y, flip, 33, graphics);
			break;
		case 115:
			accent.draw(0, x, y, 0, 33, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.frame, particle7.x, particle7.y, 0, 3, graphics);
			}
			break;
		case 110:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				// Phase-1 particles use three accent frames per variant; the others use four body
				// frames per variant.
				if (particle7.phase == 1) {
					accent.drawSheet(variant * 3 + particle7.frame, particle7.x, particle7.y, 0, 3, graphics);
				} else {
					body.drawSheet((variant << 2) + particle7.frame, particle7.x, particle7.y, 0, 3, graphics);
				}
			}
			break;
		case 63:
				spritePos = 0;
				// Opens on frame 1 for two ticks, holds frame 0, then in the last ticks uses 2 -
				// (duration - tick) / 2: duration - 3 and duration - 2 give 1, duration - 1 and
				// duration give 2.
				if (tick < 2)
					spritePos = 1;
				else if (tick > duration - 4)
					spritePos = 2 - (duration - tick) / 2;
				body.drawSheet(frameIndex * 3 + spritePos, x, y, flip, 3, graphics);
			break;
		case 66:
			// Same three-frame timing as kind 63, with variant choosing the row.
			spritePos = 0;
			if (tick < 2)
				spritePos = 1;
			else if (tick > duration - 4)
				spritePos = 2 - (duration - tick) / 2;
			body.drawSheet(variant * 3 + spritePos, x, y, flip, 3, graphics);
			break;

		case 103:
			// The tick >= 0 test excludes the -1 that deactivate leaves.
			if (tick < frameSequence.length && tick >= 0)
				body.draw(frameSequence[tick], x, y, flip, 33, graphics);
			break;

		case 102:
			// The first 10 ticks play body at half speed; until tick 25 accent cycles frames 0 to
			// 2, then alternates frames 3 and 4.
			if (tick < 10)
				body.draw(tick / 2 % body.frameCount, x, y, 0, 3, graphics);
			else
			if (tick < 26)
				accent.draw(tick / 2 % 3, x, y, 0, 3, graphics);
			else
				accent.draw(3 + tick / 2 % 2, x, y, 0, 3, graphics);
			break;

		case 105:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				// Kinds 105 and 104 keep x relative to the screen (set from Screen.width), so the
				// camera's x is added to place each particle.
				body.draw(particle7.frame, Scene.camera.x + particle7.x,
						particle7.y, 0, 3, graphics);
			}

			break;

		case 104:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.age, Scene.camera.x + particle7.x, particle7.y,
						0, 3, graphics);
			}

			break;
		case 101:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				if (target != null)
					body.draw(particle7.age, particle7.x, particle7.y, 0, 3, graphics);
			}
			break;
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
			// Shared looping draw for the kinds that have no parts beyond body.
			body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 3, graphics);
			return;

		case 2:
			// Body shows for the first 4 ticks, 5 pixels higher; the accent frame equals tick.
			if (tick < 4)
				body.draw(tick / 2, x, y - 5, 0, 3, graphics);
			accent.draw(tick, x, y, 0, 33, graphics);
			return;

		case 20:
			body.draw(tick / frameDivisor % body.frameCount, x, y, frameOffset, 3, graphics);
			return;

		case 109:
			body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 0, graphics);
			break;

		case 7:
			for (int k = 0; k < particles.size(); k++) {
				Projectile projectile = (Projectile) particles.get(k);
				drawFrame(graphics, body, projectile.frame, projectile.x, projectile.y);
			}

			break;

		case 14:
			if (tick < 4)
				body.draw(tick / frameDivisor, x, y, 0, 33, graphics);
			break;

		case 16:
		case 72:
			// The frame is the variant, so kind 15's spawns at variants 1 and 2 show different
			// frames.
			body.draw(variant, x, y, flip, 3, graphics);
			break;

		case 17: {
			// The frame rises with tick and stops at 2; from duration it counts down every 3
			// ticks: duration gives 2, duration + 3 gives 1, and duration + 6, the tick at which
			// update ends it, gives 0.
			int frame = tick;
			if (tick >= duration)
				frame = 2 - (tick - duration) / 3;
			else if (frame > 2)
				frame = 2;
			body.draw(frame, x, y, 0, 3, graphics);
			break;
		}

		case 13:
			if (accent != null) {
				for (int k = 0; k < particles.size(); k++) {
					Particle particle2 = (Particle) particles.get(k);
					accent.draw(particle2.age % accent.frameCount, particle2.x, particle2.y, flip, 3, graphics);
				}

			}
			// The head is drawn up to and including the hit tick; after that only the fading trail
			// remains.
			if (tick <= duration) {
				body.draw((tick / frameDivisor + frameOffset) % body.frameCount, x, y,
						flip, 3, graphics);
				if (extra != null)
					extra.draw(tick % extra.frameCount, x, y, flip, 3, graphics);
			}
			break;

		case 9:
		case 45:
		case 52:
		case 58:
		case 65:
		case 68:
			body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 33, graphics);
			return;

		case 6:
			// The stored hundredths are divided back to pixels.
			body.draw(tick / frameDivisor % body.frameCount, x / 100, y / 100, flip, 3, graphics);
			// Variant 1 adds accent with a random frame on every draw.
			if (accent != null)
				accent.draw(Rng.nextInt(accent.frameCount), x / 100, y / 100, flip, 3, graphics);
			return;

		case 87:
			// Kind 87 shows one fixed frame, variant * 3 + 2.
			body.draw(variant * 3 + 2, x / 100, y / 100, flip, 3, graphics);
			return;

		case 21:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle1 = (Particle) particles.get(k);
				body.draw(particle1.frame, particle1.x, particle1.y, 0, 3, graphics);
			}

			if (tick < 6)
				accent.draw(tick / frameDivisor % accent.frameCount, x, y, flip, 3, graphics);
			break;

		case 22:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle3 = (Particle) particles.get(k);
				accent.draw(particle3.age / frameDivisor % accent.frameCount, particle3.x, particle3.y, flip, 3, graphics);
			}

			// After stop clears active only the trail is drawn while it fades.
			if (active)
				body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 3, graphics);
			break;

		case 23:
			// extra marks the start point for 6 ticks while the head travels.
			if (tick < 6)
				extra.draw((tick / frameDivisor + frameOffset) % extra.frameCount, originX, originY, flip, 3, graphics);
			if (tick <= duration)
				body.draw((tick / frameDivisor + frameOffset) % body.frameCount, x, y, flip, 3, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle8 = (Particle) particles.get(k);
				accent.draw(particle8.age / frameDivisor % accent.frameCount, particle8.x, particle8.y, flip, 3, graphics);
			}

			break;
		case 26:
			if (tick < frameSequence.length)
				body.draw(frameSequence[tick], x, y, flip, 33, graphics);
			// A mirrored copy of the previous sequence entry trails by one tick, so the drawing
			// lasts one tick past the sequence.
			if (tick > 0 && tick < frameSequence.length + 1)
				body.draw(frameSequence[tick - 1], x, y, flip == 0 ? 2 : 0, 33, graphics);
			break;
		case 108:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				// Mode 0 uses accent and other modes body; each variant step adds 4 to the sheet
				// index.
				if (particle7.mode == 0)
					accent.drawSheet(particle7.frame + (variant << 2), particle7.x, particle7.y, 0, 3, graphics);
				else
					body.drawSheet(particle7.frame + (variant << 2), particle7.x, particle7.y, 0, 3, graphics);
			}

			break;
		case 47:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.age / frameDivisor % body.frameCount, particle7.x, particle7.y, 0, 3, graphics);
			}
			break;

		case 69:
		case 70:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				// Kinds 69 and 70 draw each particle at the target's x plus its bobbing y offset,
				// so they need a non-null target.
				body.draw(particle7.frame, target.posX, target.posY + particle7.y, flip, 33, graphics);
			}

			break;

		case 83:
			if (tick < 6)
				accent.draw(tick, target.posX, target.posY - target.height / 2, flip, 3, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.frame, target.posX, target.posY + particle7.y, flip, 33, graphics);
			}

			break;

		case 11:
				for (int k = 0; k < particles.size(); k++) {
					Particle particle4 = (Particle) particles.get(k);
					// Each particle carries its own animation (variant, then variant + 1) and
					// plays it at half speed by age.
					particle4.anim.draw(particle4.age / frameDivisor % particle4.anim.frameCount, particle4.x, particle4.y, 0, 3, graphics);
				}
				return;

		case 25:
			body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 3, graphics);
			if (variant == 1 || variant == 2 || variant == 3) {
				if (tick < 4)
					accent.draw(tick % accent.frameCount, originX, y, flip, 3, graphics);
				if (variant == 2) {
					for (int k = 0; k < particles.size(); k++) {
						Particle particle9 = (Particle) particles.get(k);
						extra.draw(particle9.age % extra.frameCount, particle9.x, particle9.y, flip, 3, graphics);
					}

				}
			}
			break;

		case 29:
			// Kind 29 draws a 4-tick burst at the start point, the accent head while in flight,
			// and its trail.
			if (tick >= 0 && tick < 4)
				body.draw(tick / 2, originX, originY, flip, 3, graphics);

			if (tick < duration && tick > 1)
				accent.draw(0, x, y, flip, 3, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle10 = (Particle) particles.get(k);
				extra.draw(particle10.age % extra.frameCount, particle10.x, particle10.y, flip, 3, graphics);
			}

			break;

		case 27:
			if (tick <= duration) {
				// The frame follows tick / 2 but is capped at variant, so variant 1 holds frame 1
				// from tick 2.
				int frame = tick / 2;
				if (frame > variant)
					frame = variant;
				body.draw(frame, x, y, flip, 3, graphics);
			}
			if (variant == 2) {
				for (int k = 0; k < particles.size(); k++) {
					Particle particle11 = (Particle) particles.get(k);
					accent.draw(particle11.age % accent.frameCount, particle11.x, particle11.y,
							flip, 3, graphics);
				}

			}
			break;

		case 30:
			for (int k = 0; k < particles.size(); k++) {
				Beam beam = (Beam) particles.get(k);
				if (beam != null) {
					int color = 0;
					// Beams come in pairs, so pair k / 2 shares one of the four colours; an index
					// past the array falls back to colour 0.
					if (k / 2 < colors.length)
						color = colors[k / 2];
					graphics.setColor(color);
					graphics.drawLine(beam.x1 / 1000, beam.y1 / 1000, beam.x2 / 1000,
							beam.y2 / 1000);
					// A doubled beam adds a second line one pixel to the right.
					if (beam.doubled)
						graphics.drawLine(beam.x1 / 1000 + 1, beam.y1 / 1000,
								beam.x2 / 1000 + 1, beam.y2 / 1000);
				}
			}
			break;

		case 85:
			for (int k = 0; k < particles.size(); k++) {
				Beam beam1 = (Beam) particles.get(k);
				if (beam1 != null) {
					// Style below 4 draws a body sprite at the beam's start, 4 to 7 an accent
					// sprite, and anything higher a coloured line as in kind 30.
					if (beam1.style < 4)
						body.draw(beam1.frame % body.frameCount, beam1.x1 / 1000, beam1.y1 / 1000, 0, 3, graphics);
					else if (beam1.style < 8)
						accent.draw(beam1.frame % accent.frameCount, beam1.x1 / 1000, beam1.y1 / 1000, 0, 3, graphics);
					else {
						int color = 0;
						if (k / 2 < colors.length)
							color = colors[k / 2];
						graphics.setColor(color);
						graphics.drawLine(beam1.x1 / 1000, beam1.y1 / 1000, beam1.x2 / 1000, beam1.y2 / 1000);
						if (beam1.doubled)
							graphics.drawLine(beam1.x1 / 1000 + 1, beam1.y1 / 1000, beam1.x2 / 1000 + 1, beam1.y2 / 1000);
					}
				}
			}
			break;
		case 35:
			body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 3, graphics);
			return;

		case 84:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.frame, particle7.x, particle7.y, particle7.mode, 3, graphics);
			}

			break;

		case 31:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle12 = (Particle) particles.get(k);
				// Mode 1 is the column, animated by age; mode 0 are the small accent particles,
				// offset by their random start frame.
				if (particle12.mode == 1)
					body.drawSheet(particle12.age / 2 % body.frameCount, particle12.x, particle12.y, 0, 33, graphics);
				else
					if (particle12.mode == 0)
						accent.drawSheet((particle12.frame + particle12.age / 2) % accent.frameCount,
								particle12.x, particle12.y, 0, 3, graphics);
			}

			break;

		case 32:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle13 = (Particle) particles.get(k);
				if (particle13.mode == 1) {
					// Kind 32 plays its column frames in the reverse order of kind 31.
					body.drawSheet(body.frameCount - 1 - particle13.age / 2 % body.frameCount,
							particle13.x, particle13.y, 0, 33, graphics);
				} else
					if (particle13.mode == 0) {
						accent.drawSheet((particle13.frame + particle13.age / 2)
								% accent.frameCount, particle13.x, particle13.y, 0, 3,
								graphics);
				}
			}

			break;

		case 37:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle13 = (Particle) particles.get(k);
				extra.draw(particle13.age % extra.frameCount, particle13.x, particle13.y, flip, 3, graphics);
			}
			// A start burst at the origin for 6 ticks, then the accent head, capped at frame 2,
			// while in flight.
			if (tick >= 0 && tick < 6)
				body.draw(tick / 2, originX, originY, flip, 3, graphics);
			if (tick < duration && tick > 1) {
				int frame = tick / 2;
				if (frame > 2)
					frame = 2;
				accent.draw(frame, x, y, flip, 3, graphics);
			}
			break;

		case 39: {
			int frame = tick;
			// After tick 2 the frame flickers between 2 and 3 at random.
			if (tick > 2)
				frame = 2 + Rng.nextInt(2);
			body.draw(frame, x, y, flip, 3, graphics);
			return;
		}

		case 40:
			// On even ticks accent shows 12 pixels below y and extra moves 14 pixels per tick:
			// tick 4 puts it at y + 68.
			if (tick % 2 == 0)
				accent.draw(0, x, y + 12, flip, 3, graphics);
			body.draw(3, x, y, flip, 3, graphics);
			if (tick % 2 == 0)
				extra.draw(0, x, y + 12 + tick * 14, flip, 33, graphics);
			break;

		case 38:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.age % body.frameCount, particle7.x, particle7.y, flip, 3, graphics);
			}
			break;
		case 46:
			// Body blinks off on ticks 2 and 5 and stays from tick 6; accent plays frames 0 and 1
			// over ticks 2 to 7 at one frame per 3 ticks.
			if (tick % 3 <= 1 || tick >= 6)
				body.draw(0, x, y, flip, 33, graphics);
			if (tick >= 2 && tick <= 7)
				accent.draw((tick - 2) / 3, x, y + 5, flip, 33, graphics);
			return;

		case 48:
		case 50:
			if (tick < 10)
				body.draw(tick / 2, x, y, flip, 3, graphics);
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				// Particles with frame below 2 use accent, the rest extra.
				if (particle7.frame < 2)
					accent.draw(particle7.age / 2 % accent.frameCount, particle7.x,
							particle7.y, 0, 3, graphics);
				else
					extra.draw(particle7.age / 2 % accent.frameCount, particle7.x,
							particle7.y, 0, 3, graphics);
			}

			break;
		case 49:
			drawFrame(graphics, body, frameIndex, x, y);
			break;

		case 51:
			if (tick < duration) {
				accent.draw(tick % accent.frameCount, x, y, flip, 3, graphics);
				if (body != null)
					body.draw(Rng.nextInt(body.frameCount), x, y, flip, 3, graphics);
			}
			break;

		case 54:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				// Variants 1 and 3 draw every particle with frame 3; other variants animate by
				// age.
				if (variant == 1 || variant == 3)
					body.draw(3, particle7.x, particle7.y, flip, 3, graphics);
				else
					body.draw(particle7.age % body.frameCount, particle7.x, particle7.y,
							flip, 3, graphics);
			}

			// Debris is drawn only when accent exists, which kind 54 gets only for variant 1, the
			// only variant that fills debris.
			if (accent != null)
				for (int k = 0; k < debris.size(); k++) {
					Particle particle7 = (Particle) debris.get(k);
					accent.draw(particle7.age / 2 % accent.frameCount, particle7.x,
							particle7.y, flip, 33, graphics);
				}

			break;

		case 56:
			// During ticks 0 to 2 the grab plays at the target point; from tick 3, when update
			// pulls the target in, frames 5 - tick play at the effect's own position.
			if (tick < 3)
				body.draw(tick, targetX, targetY, flip, 33, graphics);
			else
				body.draw(5 - tick, x, y, flip, 33, graphics);
			return;
		case 60:
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				body.draw(p.frame, p.x, p.y, 0, 3, graphics);
			}
			if (variant == 2) {
				if (tick < accent.frameCount)
					accent.draw(tick / frameDivisor % accent.frameCount, x, y, flip, 3, graphics);
			} else {
				if (tick < 6) {
					accent.draw(tick / frameDivisor % accent.frameCount, x, y, flip, 3, graphics);
				}
			}
			break;

		case 107:
		case 59:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle2 = (Particle) particles.get(k);
				body.draw(particle2.frame, particle2.x, particle2.y, 0, 3, graphics);
			}
			break;

		case 93:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				body.draw(particle7.frame, particle7.x, particle7.y, 0, 3, graphics);
			}
			break;
		case 64:
			body.draw(tick / frameDivisor, x, y, 0, 3, graphics);
			// The second call repeats the first with flip 2, giving a mirrored pair.
			body.draw(tick / frameDivisor, x, y, 2, 3, graphics);
			break;

		case 62:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				int frame = particle7.frame;
				// In the last 3 ticks every trail particle switches to the frame 3 higher.
				if (tick > duration - 4)
				{
					frame += 3;
				}
				body.draw(frame, particle7.x, particle7.y, flip, 3, graphics);
			}

			break;

		case 75:
		case 78:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle14 = (Particle) particles.get(k);
				// Particles with frame 0 use accent, the others extra.
				if (particle14.frame == 0)
					accent.draw(particle14.age % accent.frameCount, particle14.x, particle14.y, 0, 3, graphics);
				else
					extra.draw(particle14.age % extra.frameCount, particle14.x, particle14.y, 0, 3, graphics);
			}

			if (tick < duration + 10)
				body.draw(tick / 2 % 2, x, y, 0, 3, graphics);
			break;

		case 76:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle16 = (Particle) particles.get(k);
				if (particle16.frame == 0)
					body.draw(particle16.age % body.frameCount, particle16.x, particle16.y, 0, 3, graphics);
				else
					accent.draw(particle16.age % accent.frameCount, particle16.x, particle16.y, 0, 3, graphics);
			}

			break;

		case 73:
		case 74:
			// Kind 73 draws with colour 0 and kind 74 with -1, between the two moving ends.
			graphics.setColor(kind == 73 ? 0 : -1);
			graphics.drawLine(x, y, targetX, targetY);
			return;

		case 79:
			// During the first 6 ticks odd ticks skip the draw, so the popup blinks as it appears.
			if (tick <= 6 && tick % 2 != 0)
				break;
			body.draw(frameIndex, x, y, 0, 3, graphics);
			return;

		case 82:
			// accent runs 3 frames ahead of tick; body shows only for the first 4 ticks.
			accent.draw((tick / frameDivisor + 3) % accent.frameCount, x, y, flip, 33,
					graphics);
			if (tick < 4)
				body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 33, graphics);
			break;

		case 96:
			for (int k = 0; k < particles.size(); k++) {
				Projectile projectile = (Projectile) particles.get(k);
				// Every projectile shares one 3-frame cycle that advances every 3 ticks.
				body.draw(tick / 3 % 3, projectile.x, projectile.y, 0, 3, graphics);
			}
			break;

		case 97:
			// Alternates accent and body by tick parity.
			if (tick % 2 == 1)
				accent.draw(0, x, y, flip, 33, graphics);
			else
				body.draw(0, x, y, flip, 33, graphics);
			break;

		case 91:
		case 92:
			if (tick < frameSequence.length)
				body.draw(frameSequence[tick], x, y, flip, 3, graphics);
			break;

		case 88:
			// Copies the sequence entry's column straight from the sheet image, and draws nothing
			// when no image is available.
			if (tick < frameSequence.length && body.image() != null)
				graphics.drawRegion(body.image(), frameSequence[tick] * body.frameWidth, 0, body.frameWidth, body.frameHeight, 0, x, y, 33);
			break;

		case 106:
			body.draw(tick / 2 % body.frameCount, x, y, 0, 33, graphics);
			break;

		case 114:
			body.draw(tick / frameDivisor % body.frameCount, x, y, flip, 3, graphics);
			break;

		}
	}

	/**
	 * Offset draw: only kinds 95 and 100 render here, each shifted by i and j; every other kind
	 * returns without drawing.
	 */
	@Override
	public final void drawAt(Canvas graphics, int i, int j) {
		switch (kind) {
		default:
			return;

		case 95:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle = (Particle) particles.get(k);
				graphics.setColor(-1767416);
				// Each kind 95 particle is a 1-pixel-wide bar whose height is its mode.
				graphics.fillRect(particle.x + i, particle.y + j, 1, particle.mode);
			}

			break;

		case 100:
			body.draw(tick / frameDivisor % body.frameCount, x + i, y + j, flip, 3, graphics);
			break;
		}
	}

	/**
	 * Advances one frame. tick is incremented before any kind logic, so the first update sees tick
	 * 1; an effect that ends calls deactivate, which sets tick to -1.
	 */
	@Override
	public final void update() {
		tick++;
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
			// Plain timed kinds end as soon as tick reaches duration.
			if (tick >= duration)
				deactivate();
			break;

		case 93:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle12 = (Particle) particles.get(k);
				// Particle.update runs first, then vy grows by 1, giving gravity of one pixel per
				// tick squared. Each removal steps k back so the next particle is not skipped.
				particle12.update();
				particle12.vy++;
				if (particle12.age >= particle12.life) {
					particles.remove(particle12);
					k--;
				}
			}
			if(tick > 0 && particles.size() == 0)
				deactivate();
			break;
		case 6:
		case 87:
			// Position and velocity are in hundredths, so adding 100 to velocityY is one pixel per
			// tick of gravity: starting at -800 the particle rises for 8 ticks.
			x = x + velocityX;
			y = y + velocityY;
			velocityY = velocityY + 100;
			if (tick >= duration)
				deactivate();
			break;

		case 18:
			y += velocityY;
			if (tick >= duration)
				deactivate();
			break;

		case 14:
			y += velocityY;
			if (tick >= duration)
				deactivate();
			break;

		case 15:
			// Kind 15 spawns three kind 16 sweeps at ticks 5, 10 and 15, placed 20, 30 and 20
			// pixels to the flip side; the first and last are 10 pixels higher and use variant 1,
			// the middle one variant 2.
			if (tick == 5) {
				int offset = 20;
				if (flip == 0)
					offset = -20;
				Effects.spawn((short) 16, 1, x + offset, source.posY - anchor.height / 2 - 10 + 5, flip, source);
			}
			if (tick == 10) {
				int offset = 30;
				if (flip == 0)
					offset = -30;
				Effects.spawn((short) 16, 2, x + offset, anchor.posY - anchor.height / 2 + 5, flip, source);
			}
			if (tick == 15) {
				int offset = 20;
				if (flip == 0)
					offset = -20;
				Effects.spawn((short) 16, 1, x + offset, anchor.posY - anchor.height / 2 - 10 + 5, flip, source);
			}
			if (tick >= duration)
				deactivate();
			break;

		case 16:
		case 72:
			x += velocityX;
			if (tick >= duration)
				deactivate();
			break;

		case 17:
			if (tick >= duration + 6)
				deactivate();
			break;

		case 21:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle = (Particle) particles.get(k);
				particle.update();
				particle.vy++;
			}

			if (tick >= duration)
				deactivate();
			break;

		case 105:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle = (Particle) particles.get(k);
				particle.update();
				particle.vy++;
			}

			if (tick >= duration)
				deactivate();
			break;
		case 7:
			// The index advances by one each pass; a removal steps it back first, so the next
			// projectile is not skipped.
			for (int k = 0; k < particles.size();)
			{
				Projectile projectile = (Projectile) particles.get(k);
				projectile.update();
				if (projectile.age >= projectile.duration)
				{
					particles.remove(projectile);
					// An expired projectile leaves effect 1 at its end point.
					Effects.spawn((short) 1, 0, projectile.endX, projectile.endY, flip, source);
					k--;
				}
				k++;
			}

			// Four shots at ticks 10, 13, 16 and 19 aim 140 pixels ahead along the anchor's
			// facing, each with a sprite frame from its heading.
			if (tick == 10 || tick == 13 || tick == 16 || tick == 19)
			{
				targetX = x + (anchor.facing == 0 ? -140 : 140);
				targetY = y;
				faceTarget();

				int dx = targetX - x;
				int dy = targetY - y;
				int heading = Rng.angle(dx, dy);
				Projectile projectile = new Projectile();
				projectile = launch(dx, dy, projectile);
				projectile.frame = frameForAngle(heading);
				particles.add(projectile);
				Effects.spawn((short) 3, 0, x, y, flip, source);
			}
			// Ends only after duration and once every shot has landed.
			if (tick >= duration && particles.size() == 0)
				deactivate();
			break;
		case 38:
			updateTrail();
			break;

		case 39:
		case 40:
			if (target != null) {
				x = target.posX;
				y = target.posY - target.height - 20;
				// Kind 40 spawns effect 38 at the target's middle on tick 4.
				if (kind == 40 && tick == 4)
					World.spawnEffect((short) 38, 0, target.posX, target.posY - target.height / 2, flip, source);
			}
			if (tick > duration) {
				deactivate();
				// Kind 39 with variant 1 chains into a kind 40 projectile on the same target, with
				// effect 108 at its middle.
				if (kind == 39 && variant == 1) {
					World.createProjectile((short) 40, 0, target.posX, target.posY - target.height - 20, target.actorId, target.actorType, (byte) 0, source);
					World.spawnEffect((short) 108, 8, target.posX, target.posY - target.height / 2, (byte) 0, source);
				}
			}
			break;

		case 41:
			// Kind 41 with variant 1 moves above the target on its first tick and creates a kind
			// 39 projectile there, which can in turn chain into kind 40.
			if (variant == 1 && tick == 1 && target != null) {
				x = target.posX;
				y = target.posY - target.height - 20;
				World.createProjectile((short) 39, 0, target.posX, target.posY - target.height - 20, target.actorId, target.actorType, (byte) 0, source);
			}
			if (tick > duration)
				deactivate();
			break;

		case 29:
			updateFlash();
			break;

		case 27:
			updateSteam();
			break;

		case 25:
			updateSparks();
			break;

		case 37:
			updateBurst();
			break;

		case 28:
			y += velocityY;
			if (tick >= duration)
				deactivate();
			// Effect 50 appears on ticks 3, 9 and 15, shifted by Rng.spread(20) horizontally.
			if (tick % 6 == 3 && tick < 16)
				World.spawnEffect((short) 50, 0, x + Rng.spread(20), y, flip, source);
			// A target whose state is not 4 overrides the upward drift, resetting x and y to its
			// mid-height each tick.
			if (target != null && target.state != 4) {
				x = target.posX;
				y = target.posY - target.height / 2;
			}
			break;

		case 44:
			// Every fourth tick spawns effect 35 25 pixels to the flip side of the anchor, at
			// two-thirds of its height adjusted by elevation, plus 10.
			if (tick % 4 == 0) {
				int offset = 25;
				if (flip == 0)
					offset = -25;
				Effects
						.spawn((short) 35, 0, anchor.posX + offset, anchor.posY - anchor.elevation
								- 2 * (anchor.height / 3) + 10,
								flip, source);
			}
			if (tick >= duration)
				deactivate();
			break;

		case 48:
		case 50:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle3 = (Particle) particles.get(k);
				particle3.update();
				particle3.vy++;
			}

			if (tick >= duration)
				deactivate();
			break;
		case 49:
			x += velocityX;
			y += velocityY;
			// On arrival it spawns effect 50 at the target's middle and applies damage 2, so this
			// kind needs a target.
			if (tick >= duration) {
				World.spawnEffect((short) 50, 0, target.posX, target.posY - target.height / 2, flip, source);
				damage(2, target);
				deactivate();
			}
			break;

		case 51:
			if (tick >= duration)
				deactivate();
			break;

		case 11:

				for (int k = 0; k < particles.size(); k++) {
					Particle particle2 = (Particle) particles.get(k);
					particle2.age++;
					if (particle2.age >= particle2.life) {
						particles.remove(particle2);
						k--;
					}
				}

				// Tick 2 adds the second particle using animation variant + 1; the effect ends
				// after duration once both have aged out.
				if (tick == 2) {
					Particle particle2 = new Particle();
					particle2.x = x;
					particle2.y = y;
					particle2.life = 6;

					particle2.anim = new Animation(variant + 1, 55, 55);
					particles.add(particle2);
				}

				if (tick >= duration && particles.size() == 0)
					deactivate();
				break;

		case 13:
			// The hit tick applies damage 1 and spawns effect 25 at the target point, plus effect
			// 93 at the effect's own position.
			if (tick == duration)
				if (target != null) {
					damage(1, target);
					World.spawnEffect((short) 25, 0, targetX, targetY, flip, source);
				}
			if (tick >= duration) {
				if (tick == duration && target != null)
					World.spawnEffect((short) 93, 0, x, y, flip, source);

				if (particles.size() == 0)
					deactivate();
			} else {
				// Before the hit, variants 1 and 2 drop a trail particle at the current position
				// every tick; trail particles last 3 ticks.
				if (variant == 1 || variant == 2) {
					Particle particle1 = new Particle(x, y);
					particles.add(particle1);
				}
				x += velocityX;
				y += velocityY;
			}
			for (int k = 0; k < particles.size(); k++) {
				Particle particle4 = (Particle) particles.get(k);
				particle4.age++;
				if (particle4.age >= 3) {
					particles.remove(particle4);
					k--;
				}
			}

			break;

		case 30:
			for (int k = 0; k < particles.size();) {
				Beam beam = (Beam) particles.get(k);
				beam.update();
				if (tick >= duration) {
					particles.remove(beam);
					k--;
				}
				k++;
			}

			// When a burst ends, either the lifetime has run out and everything stops, or a new
			// burst of Rng.between(4, 6) ticks starts with tick reset to 0 and the same origin and
			// settings.
			if (tick >= duration)
				if (Game.time - spawnTime >= lifetime) {
					particles.clear();
					deactivate();
				} else {
					duration = Rng.between(4, 6);
					tick = 0;
					spawnBeams(speed, spreadMin, spreadMax, 0);
				}
			break;

		case 85:
			updateRays();
			break;

		case 22:
				if (active) {
					// While active, every second tick drops three trail particles; the trail falls
					// 2 pixels per tick and lasts 6 ticks.
					if (tick % 2 == 0) {
						for (int k = 0; k < 3; k++) {
							Particle particle5 = new Particle(x + Rng.spread(4), y + Rng.spread(4));
							particle5.age = Rng.nextInt(3);
							particles.add(particle5);
						}

					}
					if (tick <= 5) {
						x += velocityX;
						y += velocityY;
					}
					if (tick == 5) {
						velocityX = 0;
						velocityY = 0;
					}
					// At tick 10 the head switches to steering: magnitude 4096 at angle 180 (flip
					// 0) or 0 gives stepX and stepY, scaled down by 1024 through >> 10.
					if (tick == 10) {
						duration = 60;
						speed = 10000;
						frameDivisor = 2;
						angle = 0;
						switch (flip) {
						default:
							break;
						case 0:
							angle = 180;
							break;
						case 2:
							angle = 0;
							break;
						}
						magnitude = 4096;
						velocityX = 0;
						velocityY = 0;
						angularVelocity = 0;
						stepX = magnitude * Rng.cos(angle) >> 10;
						stepY = magnitude * Rng.sin(angle) >> 10;
					}
					if (tick >= 10)
						steerTowards(target, 0);
				} else {
					// After stop, the effect waits for its trail to clear, then ends and spawns
					// effect 91.
					if (particles.size() == 0) {
						deactivate();
						World.spawnEffect((short) 91, 0, x, y, flip, source);
					}
				}

			for (int k = 0; k < particles.size();) {
				Particle particle7 = (Particle) particles.get(k);
				particle7.y += 2;
				particle7.age++;
				if (particle7.age >= 6) {
					particles.remove(particle7);
					k--;
				}
				k++;
			}

			break;

		case 23:
			// Kind 23 trails three particles per tick while in flight; they fall 2 pixels per tick
			// and last 4 ticks.
			if (tick <= duration) {
				for (int k = 0; k < 3; k++) {
					Particle particle5 = new Particle(x + Rng.spread(4), y + Rng.spread(4));
					particle5.age = Rng.nextInt(3);
					particles.add(particle5);
				}
				x += velocityX;
				y += velocityY;
			}
			// Effect 1 marks the target point on the arrival tick.
			if (tick == duration)
				World.spawnEffect((short) 1, 0, targetX, targetY, flip, source);
			if (tick >= duration && particles.size() == 0)
				deactivate();
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				particle7.y += 2;
				particle7.age++;
				if (particle7.age >= 4) {
					particles.remove(particle7);
					k--;
				}
			}
			break;

		case 95:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle6 = (Particle) particles.get(k);
				particle6.update();
				// A particle that climbs more than 60 pixels above its start jumps back to it, so
				// the rise repeats.
				if (particle6.y < particle6.baseY - 60)
					particle6.y = particle6.baseY;
			}

			break;

		case 96:
			for (int k = 0; k < particles.size(); k++) {
				Projectile projectile = (Projectile) particles.get(k);
				projectile.age++;
				// While age is below duration each projectile keeps its launch velocity;
				// afterwards it is pinned to the target's mid-height.
				if (projectile.age < projectile.duration)
				{
					projectile.x = projectile.x + projectile.vx;
					projectile.y = projectile.y + projectile.vy;
				}
				else {
					if (target != null) {
						projectile.vx = 0;
						projectile.vy = 0;
						projectile.x = target.posX;
						projectile.y = target.posY - target.height / 2;
					}
					// A missing, removed or state-4 target clears all projectiles and ends the
					// effect.
					if (target == null || target.state == 4 || target.isRemoved()) {
						particles.clear();
						deactivate();
					}
				}
			}

			// When lifetime runs out, each projectile spawns three effect 4 bursts at (x - 20, y -
			// 20), (x, y) and (x + 20, y - 20) before everything is cleared.
			if (Game.time - spawnTime >= lifetime) {
					for (int k = 0; k < particles.size(); k++) {
						Projectile projectile = (Projectile) particles.get(k);
						for (int n = 0; n < 3; n++)
							World.spawnEffect((short) 4, 0, projectile.x - 20
									+ n * 20,
									projectile.y - 20 + n % 2 * 20, flip,
									source);

					}

					particles.clear();
					deactivate();
				}
			break;

		case 31:
			y += velocityY;
			// Kind 31 adds its mode-1 column particle at tick 6 and gives it a speed of -25 from
			// tick 8, since mode-1 particles copy velocityY.
			if (tick == 6) {
				Particle particle3 = new Particle(x, y);
				particle3.vy = 0;
				particle3.mode = 1;
				particle3.frame = 0;
				particle3.life = 10;
				particles.add(particle3);
			}
			if (tick == 8)
				velocityY = -25;
			for (int k = 0; k < particles.size();) {
				Particle particle5 = (Particle) particles.get(k);
				particle5.update();
				if (particle5.mode == 1)
					particle5.vy = velocityY;
				if (particle5.age >= particle5.life)
				{
					particles.remove(particle5);
					k--;
				}
				k++;
			}

			// Four more accent particles on ticks 2, 5 and 8.
			if (tick < 10 && tick % 3 == 2)
				for (int k = 0; k < 4; k++) {
					Particle particle6 = new Particle(x + Rng.spread(20), y - Rng.nextInt(30) + 10);
					particle6.vy = -2 - Rng.nextInt(4);
					particle6.mode = 0;
					particle6.frame = Rng.nextInt(accent.frameCount);
					particle6.life = Rng.between(12, 20);
					particles.add(particle6);
				}

			if (tick >= duration && particles.size() == 0)
				deactivate();
			break;
		case 32:
			// After tick 5 the column follows the target's position.
			if (target != null && tick > 5) {
				x = target.posX;
				y = target.posY;
			}
			// New particles start up to 72 pixels above y and fall; they appear on ticks 1 and 2
			// and on every tick with remainder 2 mod 3, while tick is below duration.
			if (tick < duration && (tick % 3 == 2 || tick < 3)) {
				for (int k = 0; k < 4; k++) {
					Particle particle14 = new Particle(x + Rng.spread(20), y + Rng.nextInt(30) - 72);
					particle14.vy = 2 + Rng.nextInt(4);
					particle14.mode = 0;
					particle14.frame = Rng.nextInt(accent.frameCount);
					particle14.life = Rng.between(12, 20);
					particles.add(particle14);
				}
			}

			if (tick == 5)
				velocityY = 0;

			y += velocityY;
			for (int k = 0; k < particles.size();) {
				Particle particle15 = (Particle) particles.get(k);
				particle15.update();
				if (particle15.mode == 1)
					particle15.vy = velocityY;
				if (particle15.age >= particle15.life) {
					particles.remove(particle15);
					k--;
				}
				k++;
			}

			if (tick >= duration && particles.size() == 0)
				deactivate();
			break;

		case 33:
			// Every fifth tick spawns effect 25 variant 2 28 pixels to the flip side of the
			// source, at two-thirds of its height adjusted by elevation.
			if (tick % 5 == 0) {
				int offset = 28;
				if (flip == 0)
					offset = -28;
				Effects
						.spawn((short) 25, 2, source.posX + offset, source.posY - source.elevation
								- 2 * (source.height / 3) + 10,
								flip, source);
			}
			if (tick >= duration)
				deactivate();
			break;

		case 35:
			if (tick >= duration && particles.size() == 0)
				deactivate();
			break;
		case 36:
			// Kind 36 drifts while tick is within duration and ends on the tick after.
			if (tick <= duration) {
				x += velocityX;
				y += velocityY;
			}
			if (tick > duration)
				deactivate();
			break;

		case 47:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle3 = (Particle) particles.get(k);
				particle3.update();
				if (particle3.age >= particle3.life) {
					particles.remove(particle3);
					k--;
				}
			}

			// Kind 47 ends as soon as every particle's age has reached its life.
			if (particles.size() == 0)
				deactivate();
			break;

		case 60:
		case 107:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle3 = (Particle) particles.get(k);
				particle3.update();
			}

			if (tick >= duration)
				deactivate();
			break;
		case 115:
		case 110:
				if (tick == 10)
					hideFrame = -1;
				for (int k = 0; k < particles.size(); k++) {
					Particle particle3 = (Particle) particles.get(k);
					particle3.update();
					if(particle3.phase == 1) {
						// Phase-1 particles end on frames 1 and 2: age = life - 1 gives 2 - 1 = 1;
						// any value outside 0 to 2 is clamped to 2.
						if(particle3.age > particle3.life - 2)
						{
							particle3.frame = 2 - (particle3.life - particle3.age);
						}
						if(particle3.frame > 2 || particle3.frame < 0)
						{
							particle3.frame = 2;
						}
					}

						// Particles fall with growing vy until landAge; on that tick they stop,
						// and one on a tile other than 0 or 2 gets age 100 so it is removed below.
						if (particle3.age < particle3.landAge) {
							particle3.vy++;
						} else if(particle3.age == particle3.landAge)
						{

							particle3.vx = 0;
							particle3.vy = 0;
							int tile;
							if ((tile = (Game.map.tileAt(particle3.x,
									particle3.y))) != 0 && tile != 2) {
								particle3.age = 100;
							}
							else if(kind != 115 && Rng.nextInt(2) == 0 && (particle3.frame == 2 || particle3.frame == 3))
							{
								particle3.phase = 1;
								particle3.frame = 0;
							}

						}
					if (particle3.age >= 100 || particle3.age >= particle3.life) {
						particles.remove(particle3);
						k--;
					}
				}

				// Tick 80 ends kinds 110 and 115 even if particles remain; kind 115's duration of
				// 104 to 130 never ends it first.
				if ((tick >= duration && particles.size() == 0) || tick >= 80)
					deactivate();
				break;

		case 54:
			updateScatter();
			break;

		case 59:
			if (tick == 10)
				hideFrame = -1;
			for (int k = 0; k < particles.size(); k++) {
				Particle particle4 = (Particle) particles.get(k);
				particle4.update();
				if (particle4.age < particle4.landAge)
					particle4.vy++;
				else
					if (particle4.age == particle4.landAge) {
						particle4.vx = 0;
						particle4.vy = 0;
						int tile;
						if ((tile = Game.map.tileAt(particle4.x,
								particle4.y)) != 0
								&& tile != 2)
							particle4.age = 100;
					}
				if (particle4.age >= 100 || particle4.age >= particle4.life) {
					particles.remove(particle4);
					k--;
				}
			}

			if (tick >= duration)
				deactivate();
			break;

		case 56:
			// On tick 3 a target not in state 4 is moved onto the effect, with its last position
			// overwritten too.
			if (tick == 3 && target != null && target.state != 4) {
				target.posX = x;
				target.posY = y;
				target.lastX = x;
				target.lastY = y;
			}
			if (tick >= duration) {
				target.grabbed = false;
				deactivate();
			}
			break;

		case 55:
			if (target != null) {
				x = target.posX;
				y = target.posY;
			}
			if (tick >= duration)
				deactivate();
			break;

		case 62:
			// An odd tick up to duration - 20 drops a trail particle: the first (tick 1) uses
			// frame 0, the last (tick duration - 20) frame 2, and the rest frame 1.
			if (tick <= duration - 20 && tick % 2 == 1) {
				Particle particle = new Particle(x, y);
				if (tick == 1)
					particle.frame = 0;
				else if (tick == duration - 20)
					particle.frame = 2;
				else
					particle.frame = 1;
				particles.add(particle);
			}
			x += velocityX;
			if (tick >= duration)
				deactivate();
			break;

		case 76:
			for (int k = 0; k < particles.size();) {
				Particle particle6 = (Particle) particles.get(k);
				particle6.update();
				if (particle6.age >= particle6.life) {
					particles.remove(particle6);
					k--;
				}
				k++;
			}

			if (particles.size() == 0)
				deactivate();
			break;

		case 69:
		case 83:
			// Bobbing particles reverse direction at y 0 and y -30 and move by vy each tick.
			if (Game.time - startTime >= timeout)
				deactivate();
			for (int k = 0; k < particles.size(); k++) {
				Particle particle8 = (Particle) particles.get(k);
				if ((particle8.vy > 0 && particle8.y >= 0)
						|| (particle8.vy < 0 && particle8.y <= -30))
					particle8.vy = -particle8.vy;
				particle8.y += particle8.vy;
			}

			break;

		case 70:
			for (int k = 0; k < particles.size(); k++) {
				Particle particle11 = (Particle) particles.get(k);
				if (particle11.vy > 0 && particle11.y >= 0 || particle11.vy < 0
						&& particle11.y <= -30)
					particle11.vy = -particle11.vy;
				particle11.y += particle11.vy;
			}

			// Tick 30 moves the target to the stored spawn point.
			if (tick == 30) {
				target.posX = targetX;
				target.posY = targetY;
			}
			if (tick >= duration)
				deactivate();
			break;

		case 73:
		case 74:
			// Each variant moves one end along x and the other along y by speed: variant 3 adds to
			// x and targetY, 0 subtracts from targetX and adds to y, 1 subtracts from x and
			// targetY, 2 adds to targetX and subtracts from y.
			if (variant == 3) {
				x += speed;
				targetY += speed;
			} else if (variant == 0) {
				targetX -= speed;
				y += speed;
			} else if (variant == 1) {
				x -= speed;
				targetY -= speed;
			} else if (variant == 2) {
				targetX += speed;
				y -= speed;
			}
			if (tick >= duration)
				deactivate();
			break;

		case 75:
		case 78:
			if (tick > 10) {
				x += velocityX;
				y += velocityY;
			}
			if(tick < duration + 10)
				for (int k = 0; k <= 0; k++) {
					Particle p = new Particle(x + Rng.spread(4), y + Rng.spread(4));
					p.frame = Rng.nextInt(3);
					p.vy = -1 + Rng.nextInt(3);
					p.vx = Rng.spread(2);
					p.life = 8 + Rng.nextInt(4);
					particles.add(p);
				}
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				p.update();
				p.vy++;
				if (p.age >= p.life) {
					particles.remove(p);
					k--;
				}
			}
			if (tick >= duration + 10 && particles.size() == 0)
				deactivate();
			break;

		case 106:
			// A target in state 4 is put into state 2 with stateTimer 10.
			if (target != null && target.state == 4) {
				target.state = 2;
				target.stateTimer = 10;
			}
			if (tick >= duration)
				deactivate();
			break;

		case 79:
			y += velocityY;
			if (tick >= duration)
				deactivate();
			break;

		case 84:
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				p.update();
				// After its life a particle shows frame 2 at two ticks over, frame 3 at four, and
				// is removed at six.
				if (p.age > p.life) {
					if (p.age - p.life == 2)
						p.frame = 2;
					if (p.age - p.life == 4)
						p.frame = 3;
					if (p.age - p.life == 6) {
						particles.remove(p);
						k--;
					}
				}
			}

			if (particles.size() == 0 && tick >= duration)
				deactivate();
			break;
		case 24:
			if (target != null) {
				x = target.posX;
				if (variant == 0)
					y = target.posY - target.height / 2;
				else if (variant == 1)
					y = target.posY - target.height - 8;
			}
			if (tick >= duration)
				deactivate();
			break;

		case 88:
			y += velocityY;
			// Once velocityY is 3 the && skips the array read, so ticks past the 21-entry sequence
			// never index it.
			if (velocityY == 0 && frameSequence[tick] == 4)
				velocityY = 3;
			if (tick >= duration)
				deactivate();
			break;
		case 102:
			if (target != null) {
				// Kind 102 follows the target, 6 pixels to the right for variant 0 and to the left
				// otherwise, 14 pixels from mid-height.
				if (variant == 0)
					x = target.posX + 6;
				else
					x = target.posX - 6;
				y = target.posY - target.height / 2 + 14;
			}
			if (tick >= duration)
				deactivate();
			break;
		case 103:
			if (tick == 15)
				hideFrame = -1;
			if (tick >= duration)
				deactivate();
			break;
		case 101:
			// Bursts of Rng.between(4, 7) particles on ticks 3 and 6; each is removed once age
			// exceeds life, and the effect ends after duration with none left.
			if (tick == 3 || tick == 6) {
				int count = Rng.between(4, 7);
				for (int k = 0; k < count; k++) {
					Particle p = new Particle(x + Rng.spread(20), y + Rng.spread(10));
					p.life = Rng.between(8, 11);
					p.vy = -Rng.between(5, 7);
					particles.add(p);
				}

			}
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				p.update();
				if (p.age > p.life) {
					particles.remove(p);
					k--;
				}
			}

			if (particles.size() == 0 && tick >= duration)
				deactivate();
			break;

		case 104:
			// The same bursts as kind 101, positioned relative to the screen.
			if (tick == 3 || tick == 6) {
				int count = Rng.between(4, 7);
				for (int k = 0; k < count; k++) {
					Particle p = new Particle(x + Rng.spread(20), y + Rng.spread(10));
					p.life = Rng.between(8, 11);
					p.vy = -Rng.between(5, 7);
					particles.add(p);
				}

			}
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				p.update();
				if (p.age > p.life) {
					particles.remove(p);
					k--;
				}
			}

			if (particles.size() == 0 && tick >= duration)
				deactivate();
			break;

		case 108:
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				// Gravity applies only on even ages, so vy grows half as fast as in the other
				// falling kinds.
				if (p.age % 2 == 0)
					p.vy++;
				p.update();
			}

			if (tick >= duration)
				deactivate();
			break;

		case 111:
			// Kind 111 follows the target; its particles are offsets from x and y, removed once
			// they climb above -210.
			if (target != null) {
				x = target.posX;
				y = target.posY;
			}
			for (int k = 0; k < particles.size(); k++) {
				Particle p = (Particle) particles.get(k);
				p.update();
				if (p.y < -210) {
					particles.removeAt(k);
					k--;
				}
			}
			// Three new particles every odd tick.
			if (tick % 2 == 1) {
				for (int k = 0; k < 3; k++) {
					Particle p = new Particle(Rng.spread(20), -5 + Rng.nextInt(10));
					p.vy = -Rng.between(12, 20);
					p.frame = Rng.nextInt(accent.frameCount);
					particles.add(p);
				}
			}
			if (tick >= duration)
				deactivate();
			break;

		case 112:
			// In the last 6 ticks frameIndex climbs by 3 - (duration - tick) / 2: with duration
			// 40, tick 34 gives 0, ticks 35 and 36 give 1, ticks 37 and 38 give 2, and tick 39
			// gives 3.
			if (tick >= duration - 6)
				frameIndex = 3 - (duration - tick) / 2;
			else
				frameIndex = 0;
			if (tick >= duration)
				deactivate();
			break;
		case 113:
			// Effect 63 variant 3 marks the centre on the first tick.
			if(tick == 1)
				World.spawnEffect((short) 63, 3, x, y, flip, source);
			if(tick < 8) {
				// four particles per tick, one per quadrant, spiralling outwards
				Particle particle = new Particle();
				// Each arm places its particle at tick * speed horizontally and tick * (speed - 4)
				// vertically, in thousandths, with the angle turning 5 degrees per tick; landAge
				// here only records the arm number 0 to 3.
				particle.x = x * 1000 + Rng.cos(angle + tick * 5) * tick * speed;
				particle.y = y * 1000 + Rng.sin(angle + tick * 5) * tick * (speed - 4);
				particle.mode = 0;
				particle.landAge = 0;
				particles.add(particle);
				Particle particle2 = new Particle();
				particle2.x = x * 1000 + Rng.cos(angle + 90 + tick * 5) * tick * speed;
				particle2.y = y * 1000 + Rng.sin(angle + 90 + tick * 5) * tick * (speed - 4);
				particle2.mode = 0;
				particle2.landAge = 1;

				particles.add(particle2);
				Particle particle3 = new Particle();
				particle3.x = x * 1000 + Rng.cos(Rng.normalizeAngle(angle + 180 + tick * 5)) * tick * speed;
				particle3.y = y * 1000 + Rng.sin(Rng.normalizeAngle(angle + 180 + tick * 5)) * tick * (speed - 4);
				particle3.mode = 0;
				particle3.landAge = 2;
				particles.add(particle3);
				Particle particle4 = new Particle();
				particle4.x = x * 1000 + Rng.cos(Rng.normalizeAngle(angle + 270 + tick * 5)) * tick * speed;
				particle4.y = y * 1000 + Rng.sin(Rng.normalizeAngle(angle + 270 + tick * 5)) * tick * (speed - 4);
				particle4.mode = 0;
				particle4.landAge = 3;
				particles.add(particle4);
			}
			for(int k = 0; k < particles.size();) {
				Particle particle5 = (Particle)particles.get(k);
				particle5.age++;
				// On its first aged tick a particle over a tile other than 0 or 2 is flagged
				// removed, otherwise it spawns effect 66 variant 1 there; independently,
				// Rng.nextInt(6) == 0 also spawns effect 110.
				if(particle5.age == 1)
				{
					if(particle5.mode == 0)
					{
						int tile;
						if((tile = (Game.map.tileAt(particle5.x / 1000, particle5.y / 1000))) != 0 && tile != 2)
							particle5.removed = true;
						else
							World.spawnEffect((short)66, 1, particle5.x / 1000, particle5.y / 1000, flip, source);
					}
						if(Rng.nextInt(6) == 0)
							World.spawnEffect((short) 110, particle5.frame, particle5.x / 1000, particle5.y / 1000, flip, source);
				}
				// A particle lasts until age / 2 has run past every accent frame.
				if(particle5.age / 2 >= accent.frameCount || particle5.removed)
				{
					particles.remove(particle5);
					k--;
				}
				k++;
			}

			if (tick >= duration && particles.size() == 0)
				deactivate();
			break;
		case 114:
			x += velocityX;
			if (tick >= duration)
				deactivate();
			break;

		case 97:
			x = x + velocityX;
			y = y + velocityY;
			// Effect 35 appears at the target's middle on the arrival tick; the effect lingers 5
			// more ticks.
			if (tick == duration) {
				if (target != null)
					World.spawnEffect((short) 35, 0, target.posX, target.posY - target.height / 2, flip, source);
			}
			if (tick >= duration + 5)
				deactivate();
			break;

		case 98:
		case 99:
			// A particle every third tick until duration - 5, each lasting 5 ticks.
			if(tick % 3 == 0 && tick <= duration - 5)
			{
				Particle particle6 = new Particle(x + Rng.spread(30),
						y + Rng.spread(10));
				particles.add(particle6);
			}
			if (tick >= duration && particles.size() == 0)
				deactivate();
			for (int k = 0; k < particles.size(); k++) {
				Particle particle7 = (Particle) particles.get(k);
				particle7.age++;
				if (particle7.age >= 5) {
					particles.remove(particle7);
					k--;
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Kind 25 update: trail particles last 3 ticks; before duration, variants 2 and 3 add one
	 * every even tick within a random spread, and the effect ends after duration once the trail is
	 * empty.
	 */
	private void updateSparks() {
		for (int j = 0; j < particles.size(); j++) {
			Particle particle = (Particle) particles.get(j);
			particle.age++;
			if (particle.age >= 3) {
				particles.remove(particle);
				j--;
			}
		}

		if (tick >= duration) {
			if (particles.size() == 0)
				deactivate();
		} else
			if (variant == 2 || variant == 3)
				if (tick % 2 == 0) {
					Particle particle2 = new Particle(x + Rng.spread(15), y + Rng.spread(20));
					particles.add(particle2);
				}
	}

	/**
	 * Kind 37 update. At tick 1 it aims at the target's mid-height with speed 14 and extends
	 * duration by 2; on the tick equal to duration it applies damage 1 and spawns the hit effects.
	 * The movement step at tick 1 runs before the launch call, using the velocity held before it.
	 */
	private void updateBurst() {
		if (tick == duration) {
			damage(1, target);
			// Variant 1 hits with effect 25, other variants with effect 8; effect 93 variant 2
			// follows either way.
			if (variant == 1)
				World.spawnEffect((short) 25, 0, targetX, targetY, flip, source);
			else
				World.spawnEffect((short) 8, 0, targetX, targetY, flip, source);
			World.spawnEffect((short) 93, 2, targetX, targetY, flip, source);
		}
		if (tick >= duration) {
			if (particles.size() == 0)
				deactivate();
		} else
			if (tick > 0) {
				if (variant == 1) {
					// Only variant 1 leaves a trail; trail particles last 4 ticks.
					Particle particle1 = new Particle(x, y);
					particles.add(particle1);
				}
				x += velocityX;
				y += velocityY;
			}
		if (tick == 1) {
			if (target != null)
				targetY = target.posY - target.height / 2;
			int i = targetX - x;
			int j = targetY - y;
			speed = 14;
			launch(i, j, null);
			duration += 2;
		}
		for (int k = 0; k < particles.size();) {
			Particle particle = (Particle) particles.get(k);
			particle.age++;
			if (particle.age >= 4) {
				particles.remove(particle);
				k--;
			}
			k++;
		}

	}


	/**
	 * Kind 38 update: every even tick before duration adds a particle offset by Rng.spread(20),
	 * each lasting 6 ticks; the end waits for tick past duration and an empty list.
	 */
	private void updateTrail() {
		if (tick < duration && tick % 2 == 0) {
			Particle particle = new Particle();
			particle.x = x + Rng.spread(20);
			particle.y = y + Rng.spread(20);
			particles.add(particle);
		}
		if (tick > duration && particles.size() == 0)
			deactivate();
		for (int j = 0; j < particles.size(); j++) {
			Particle particle1 = (Particle) particles.get(j);
			particle1.age++;
			if (particle1.age >= 6) {
				particles.remove(particle1);
				j--;
			}
		}

	}

	/**
	 * Kind 54 update: three elliptical rings at ticks 1, 3 and 6, each point lasting 3 ticks. The
	 * end check runs first, but with duration 10 or 14 all rings are made before it can fire.
	 */
	private void updateScatter() {
		if (tick >= duration)
			deactivate();
		int j;
		// The first ring is made on the first update, whose tick is 1.
		if (tick == 1) {
			j = 0;
			for (int i = 0; i < 8; i++) {
				// Ring 1: 8 points every 45 degrees, with cos times 45 and sin times 35, divided
				// by 1000.
				Particle particle = new Particle(x + (Rng.cos(j) * 45) / 1000, y + (Rng.sin(j) * 35) / 1000);
				particles.add(particle);
				j += 45;
			}

		}
		if (tick == 3) {
			j = 0;
			for (int i = 0; i < 12; i++) {
				// Ring 2: 12 points every 30 degrees on a 65 by 45 ellipse.
				Particle particle1 = new Particle(x + (Rng.cos(j) * 65) / 1000, y + (Rng.sin(j) * 45) / 1000);
				particles.add(particle1);
				j += 30;
			}

		}
		int l = 0;
		if (tick == 6) {
			j = 0;
			for (int i = 0; i < 20; i++) {
				l++;
				// Ring 3: 20 points every 18 degrees on 85 by 55. l counts every point, so with
				// variant 1 only the odd-i points over tile 0 or 2 spawn effect 110.
				Particle particle2 = new Particle(x + (Rng.cos(j) * 85) / 1000, y + (Rng.sin(j) * 55) / 1000);
				particles.add(particle2);
				int tile;
				if (variant == 1 && (((tile = Game.map.tileAt(particle2.x, particle2.y)) == 0) || tile == 2)) {
					// debris shares Particle objects with particles, so while a point is in both
					// lists its age rises by 2 per tick: from tick 6 its age goes 2, then 4
					// (dropped from particles at 3 or more), then 5, 6, 7 and 8.
					debris.add(particle2);
					if (l % 2 == 0)
						World.spawnEffect((short) 110, 0, particle2.x, particle2.y, flip, source);
				}
				j += 18;
			}

		}
		for (int k = 0; k < particles.size();) {
			Particle particle3 = (Particle) particles.get(k);
			particle3.age++;
			if (particle3.age >= 3) {
				particles.remove(particle3);
				k--;
			}
			k++;
		}

		l = 0;
		for (int k = 0; k < debris.size(); k++) {
			Particle particle4 = (Particle) debris.get(k);
			particle4.age++;
			// A debris point leaves at age 8, and every second removal (l even) spawns effect 63.
			if (particle4.age >= 8) {
				if (l % 2 == 0)
					World.spawnEffect((short) 63, 0, particle4.x, particle4.y, flip, source);
				l++;
				debris.remove(particle4);
				k--;
			}
		}

	}

	/**
	 * Kind 85 update: the same burst cycle as kind 30, rebuilding with style range 10.
	 */
	private void updateRays() {
		for (int j = 0; j < particles.size();) {
			Beam beam = (Beam) particles.get(j);
			beam.update();
			// Beams move every tick; when the burst's duration ends all of them are removed.
			if (tick >= duration) {
				particles.remove(beam);
				j--;
			}
			j++;
		}

		if (tick >= duration)
			if (Game.time - spawnTime >= lifetime) {
				particles.clear();
				deactivate();
			} else {
				duration = Rng.between(4, 6);
				tick = 0;
				spawnBeams(speed, spreadMin, spreadMax, 10);
			}
	}

	/**
	 * Kind 29 update: like updateBurst, but it trails a particle every tick in flight and always
	 * hits with damage 1 and effect 25 at the target point.
	 */
	private void updateFlash() {
		if (tick == duration) {
			damage(1, target);
			World.spawnEffect((short) 25, 0, targetX, targetY, flip, source);
		}
		if (tick >= duration) {
			if (particles.size() == 0)
				deactivate();
		} else
			if (tick > 0) {
				Particle particle1 = new Particle(x, y);
				particles.add(particle1);
				x += velocityX;
				y += velocityY;
			}
		if (tick == 1) {
			if (target != null)
				targetY = target.posY - target.height / 2;
			int i = targetX - x;
			int j = targetY - y;
			speed = 14;
			launch(i, j, null);
			duration += 2;
		}
		for (int k = 0; k < particles.size(); k++) {
			Particle particle = (Particle) particles.get(k);
			particle.age++;
			if (particle.age >= 4) {
				particles.remove(particle);
				k--;
			}
		}
	}

	/**
	 * Kind 27 update: on the tick equal to duration it applies damage 1 and, with a target, spawns
	 * effect 19 (variant 0 only when tick / 3 is 0), effect 93 and, for variant 2, effect 108
	 * variant 6. Variant 2 also trails two particles 16 pixels above and below every tick, lasting
	 * 3 ticks.
	 */
	private void updateSteam() {
		if (tick == duration) {
			damage(1, target);
			if (target != null) {
				World.spawnEffect((short) 19, tick / 3 == 0 ? 0 : 1, target.posX, target.posY - target.height / 2, flip, source);
				World.spawnEffect((short) 93, 0, target.posX, target.posY - target.height / 2, flip, source);
				if (variant == 2)
					World.spawnEffect((short) 108, 6, target.posX, target.posY - target.height / 2, flip, source);
			}
		}
		if (tick >= duration) {
			if (particles.size() == 0)
				deactivate();
		} else {
			if (variant == 2) {
				Particle upper = new Particle(x, y - 16);
				particles.add(upper);
				Particle lower = new Particle(x, y + 16);
				particles.add(lower);
			}
			x += velocityX;
			y += velocityY;
		}
		for (int k = 0; k < particles.size(); k++) {
			Particle particle = (Particle) particles.get(k);
			particle.age++;
			if (particle.age >= 3) {
				particles.remove(particle);
				k--;
			}
		}
	}

	/**
	 * Ends the effect, except kind 22, which only clears active; its update then ends it once the
	 * trail has cleared.
	 */
	public final void stop() {
		if (kind == 22) {
			active = false;
			return;
		}
		deactivate();
	}

	/**
	 * Marks the effect finished and sets tick to -1; spawnBeams clears its list when it sees -1,
	 * and the kind 103 draw skips negative ticks.
	 */
	public final void deactivate() {
		finished = true;
		tick = -1;
	}

	/**
	 * Velocities for kinds 6 and 87 in hundredths: variant 1 raises the low bounds by 50 and the
	 * high bounds by 100, giving Rng.randomRange(200, 500) sideways and -Rng.between(750, 1100)
	 * upward, against (150, 400) and (700, 1000) for other variants.
	 */
	private void randomizeVelocity() {
		int i = 0;
		if (variant == 1)
			i = 50;
		velocityX = Rng.randomRange(i + 150, 400 + (i << 1));
		velocityY = -Rng.between(i + 700, 1000 + (i << 1));
	}

	/**
	 * Builds one burst of 8 beams for kinds 30 and 85 around originX and originY in thousandths.
	 * Pass k takes the arc from 5 + k * 45 to 40 + k * 45 degrees (k = 1 gives 50 to 85), picks a
	 * length, speed and gap, and adds a beam plus a partner turned by 180 plus Rng.randomRange(2,
	 * 5) degrees.
	 */
	private void spawnBeams(int speedBase, int lengthMin, int lengthMax, int styleRange) {
		// A finished effect (tick -1) starts from an empty list.
		if (tick == -1)
			particles.clear();
		colors = new int[4];
		// Keeps the length range non-empty when max is not above min.
		if (lengthMax <= lengthMin)
			lengthMax = lengthMin + 1;
		for (int k = 0; k < 4; k++)
			if (Rng.nextInt(2) == 0)
				colors[k] = palettes[paletteIndex][Rng.nextInt(3)];
			else
				colors[k] = palettes[paletteIndex][2];

		// each pass adds a beam and its roughly opposite partner
		for (int k = 0; k < 4; k++) {
			Beam beam = new Beam();
			int arcStart = 5 + k * 45;
			int arcEnd = 45 + k * 45 - 5;
			if (arcEnd <= arcStart)
				arcEnd = arcStart + 1;
			int length = Rng.between(lengthMin, lengthMax);
			int beamSpeed = Rng.between(speedBase, speedBase + 3);
			int direction = Rng.between(arcStart, arcEnd);
			int gap = Rng.between(13, 23);
			boolean flag = Rng.nextInt(4) == 0;
			int heading = Rng.normalizeAngle(direction % 360);
			// The segment runs from length + gap to gap away from the origin, opposite the
			// heading, using sin for x and cos for y; its velocity points along the heading at
			// beamSpeed.
			beam.set(originX - Rng.sin(heading) * (length + gap), originY - Rng.cos(heading) * (length + gap), originX
					- Rng.sin(heading) * gap, originY - Rng.cos(heading) * gap, Rng.sin(heading) * beamSpeed,
					Rng.cos(heading) * beamSpeed, flag);
			// A style range of 0 leaves style as the Beam was created.
			if (styleRange > 0)
				beam.style = Rng.nextInt(styleRange);
			particles.add(beam);
			Beam beam1 = new Beam();
			heading = (heading + (180 + Rng.randomRange(2, 5))) % 360;
			heading = Rng.normalizeAngle(heading);
			beam1.set(originX - Rng.sin(heading) * (length + gap), originY - Rng.cos(heading) * (length + gap), originX
					- Rng.sin(heading) * gap, originY - Rng.cos(heading) * gap, Rng.sin(heading) * beamSpeed,
					Rng.cos(heading) * beamSpeed, flag);
			if (styleRange > 0)
				beam1.style = Rng.nextInt(styleRange);
			particles.add(beam1);
		}

	}

	/**
	 * Used by kinds 69 and 70: makes i bobbing particles starting Rng.nextInt(30) above, stores
	 * the spawn point in targetX and targetY, then moves onto the target, which must be set.
	 */
	private void spawnOrbit(int i) {
		body = new Animation(179, 54, 25);
		for (int j = 0; j < i; j++) {
			Particle particle = new Particle();
			particle.y = -Rng.nextInt(30);
			particle.vy = Rng.randomRange(3, 8);
			particle.frame = 3 + Rng.nextInt(3);
			particles.add(particle);
		}

		targetX = x;
		targetY = y;
		x = target.posX;
		y = target.posY;
	}

	/**
	 * Splash particles for kinds 59, 107, 110 and 115: the kind picks animations, count and
	 * duration; particles start near x and y, rise and then fall until landAge, and alternate
	 * horizontal direction. Kind 115 also starts them 15 pixels higher and gives them a life of
	 * landAge plus 70 to 100.
	 */
	private void setupSplash() {
		duration = Rng.between(24, 40);
		body = new Animation(139, 10, 10);
		int i = Rng.between(4, 8);
		duration = Rng.between(34, 60);
		if (kind == 107) {
			body = new Animation(162, 10, 20);
			i = Rng.between(3, 5);
			duration = Rng.between(10, 16);
		} else
			if (kind == 110) {
				body = new Animation(227, 10, 10, 4);
				accent = new Animation(226, 13, 11, 3);
				duration = Rng.between(34, 60);
			} else
				if (kind == 115) {
					i = Rng.between(10, 14);
					body = new Animation(262, 20, 15);
					accent = new Animation(261, 61, 33);
					duration = Rng.between(104, 130);
				}
		for (int j = 0; j < i; j++) {
			Particle particle = new Particle();
			particle.x = x + Rng.spread(5);
			particle.y = y + Rng.spread(7);
			particle.frame = Rng.nextInt(body.frameCount);
			particle.landAge = Rng.between(12, 16);
			particle.mode = Rng.nextInt(2);
			particle.vy = Rng.randomRange(2, 5) - 6;
			particle.vx = Rng.nextInt(5);
			if (kind == 110)
				particle.frame =
						Rng.nextInt(4);
			else
				if (kind == 115) {
					particle.y -= 15;
					if (j == 0)
						particle.frame = 3;
					else
						particle.frame = Rng.nextInt(3);
					particle.landAge = Rng.between(8, 12);
					particle.life = particle.landAge + Rng.between(70, 100);
					particle.vx = 1 + Rng.nextInt(5);
					hideFrame = -1;
				} else
					if (kind == 107) {
						particle.mode = Rng.nextInt(2);
						particle.vy = Rng.randomRange(2, 5);
						particle.vx = Rng.between(2, 5);
					}
			// Even-numbered particles get their horizontal speed negated.
			if (j % 2 == 0)
				particle.vx = -particle.vx;
			particles.add(particle);
		}

	}

	/**
	 * Kind 108: 8 to 12 sparks with mode from Rng.nextInt(3); the draw uses accent for mode 0 and
	 * body otherwise.
	 */
	private void setupSparks() {
		duration = Rng.between(12, 18);
		accent = new Animation(220, 9, 9, 4);
		body = new Animation(221, 5, 5, 4);
		int i = Rng.between(8, 12);
		for (int j = 0; j < i; j++) {
			Particle particle = new Particle();
			particle.x = x + Rng.spread(3);
			particle.y = y + Rng.spread(5);
			particle.frame = Rng.nextInt(4);
			particle.mode = Rng.nextInt(3);
			particle.vy = Rng.randomRange(1, 4) - 5;
			particle.vx = Rng.nextInt(6);
			if (j % 2 == 0)
				particle.vx = -particle.vx;
			particles.add(particle);
		}

	}

	/**
	 * Kind 105 is placed relative to the screen, 60 left of centre for variant 0 or 100 right
	 * otherwise and 40 from the top; its draw adds the camera's x.
	 */
	private void setupScreenBurst() {
		if (variant == 0)
			x = Screen.width / 2 - 60;
		else
			x = Screen.width / 2 + 100;
		y = 40;
		duration = Rng.between(16, 22);
		body = new Animation(139, 10, 10);
		int i = Rng.between(5, 9);
		for (int j = 0; j < i; j++) {
			Particle particle = new Particle();
			particle.x = x + Rng.spread(5);
			particle.y = y + Rng.spread(7);
			particle.frame = Rng.nextInt(body.frameCount);
			particle.mode = Rng.nextInt(2);
			particle.vy = -Rng.between(6, 9);
			particle.vx = Rng.between(1, 4);
			if (j % 2 == 0)
				particle.vx = -particle.vx;
			particles.add(particle);
		}

	}

	/**
	 * Kind 104 places six puffs the same way; its update adds two more bursts.
	 */
	private void setupScreenPuffs() {
		if (variant == 0)
			x = Screen.width / 2 - 60;
		else
			x = Screen.width / 2 + 100;
		y = 40;
		body = new Animation(204, 7, 7);
		duration = 12;
		for (int i = 0; i < 6; i++) {
			Particle particle = new Particle(x + Rng.spread(30), y + Rng.spread(10));
			particle.life = Rng.between(8, 11);
			particle.vy = -Rng.between(5, 7);
			particles.add(particle);
		}

	}

	/**
	 * Kind 103's 20-entry sequence reads 0, 0, then 1 for three ticks, frame 2 for ticks 5 to 14,
	 * 1 for ticks 15 and 16, and 0 for the last three; duration matches its length.
	 */
	private void setupSequence() {
		body = new Animation(210, 63, 75);
		int sequence[] = new int[20];
		sequence[2] = 1;
		sequence[3] = 1;
		sequence[4] = 1;
		sequence[5] = 2;
		sequence[6] = 2;
		sequence[7] = 2;
		sequence[8] = 2;
		sequence[9] = 2;
		sequence[10] = 2;
		sequence[11] = 2;
		sequence[12] = 2;
		sequence[13] = 2;
		sequence[14] = 2;
		sequence[15] = 1;
		sequence[16] = 1;
		frameSequence = sequence;
		duration = frameSequence.length;
	}

	/**
	 * Kind 102 starts beside the target (6 right for variant 0, else 6 left, 14 from mid-height)
	 * and lasts 30 ticks; its update keeps the same offsets.
	 */
	private void setupAttached() {
		body = new Animation(207, 14, 14);
		accent = new Animation(78, 22, 28);
		duration = 30;
		if (target != null) {
			if (variant == 0)
				x = target.posX + 6;
			else
				x = target.posX - 6;
			y = target.posY - target.height / 2 + 14;
		}
	}

	/**
	 * Kind 101: four puffs at the start, with two more bursts added by its update at ticks 3 and
	 * 6.
	 */
	private void setupPuffs() {
		body = new Animation(204, 7, 7);
		duration = 12;
		for (int i = 0; i < 4; i++) {
			Particle particle = new Particle(x + Rng.spread(20), y + Rng.spread(10));
			particle.life = Rng.between(8, 11);
			particle.vy = -Rng.between(5, 7);
			particles.add(particle);
		}

	}

	/**
	 * Kind 96: without a target the effect is marked spent and has no projectiles. Otherwise it
	 * moves up 25 pixels, then launchArc builds one projectile toward the target's mid-height,
	 * with a vertical gap that also accounts for the target's elevation.
	 */
	private void setupHoming() {
		if (target != null) {
			y -= 25;
			speed = 16;
			body = new Animation(188, 9, 16);
			Projectile projectile = new Projectile();
			projectile = launchArc(target.posX - x, (target.posY - target.height / 2)
					- (y - target.elevation), projectile, x, y, target.posX,
					target.posY - target.height / 2);
			particles.add(projectile);
		} else {
			spent = true;
		}
	}

}
