/*
 * Draws an animated figure in layers: back particles and part 0, then parts 1 and 2 with a weapon
 * and pose part, then part 3 with a head or foot strip and front particles. Short-lived particles
 * are spawned beside the figure, moved and aged each tick, and removed when their lifetime ends.
 * Calling clearEffects after a spawn sends every current particle to the back layer. A random bob
 * shifts the figure vertically, and label positions are derived from x, halfWidth and facing.
 */
package game2;

import game2.com.silvershield.onepiece.Bitmap;
import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;

public final class Creature {
	public int x, y;
	public int halfWidth;
	public int labelY;
	public int labelSize;
	public byte facing;
	public short typeId;
	public short[] frames;
	public static Bitmap iconImage;
	public static Bitmap headImage;
	public static Bitmap footImage;
	public static Animation bodySheet;
	public static Animation armSheet;
	public static Animation legSheet;
	private Group effects;
	private boolean idle;
	private short weaponId;
	public boolean visible;
	public static int groundOffset;
	public byte stance;
	private byte pose;
	public int labelX;
	public int labelTime;
	public static Animation effectSheet;
	private int bobPhase;
	private int bobVelocity;
	private int localY;

	/**
	 * Any facing other than 2 becomes 0, and x is pushed outward by halfWidth: x + 12 when facing
	 * 2, x - 12 otherwise. A weapon id is taken from the matching Entity2 info only while a real
	 * screen is active; otherwise it stays -1 and no weapon is drawn.
	 */
	public Creature(short typeId, int x, int y, int screenHeight, byte facing) {
		this.effects = new Group();
		this.frames = new short[] { 0, 1, 2, 3 };
		this.bobVelocity = 3;
		this.weaponId = -1;
		this.idle = true;
		this.halfWidth = 12;
		this.visible = true;
		this.stance = 0;
		this.pose = 2;
		this.typeId = typeId;
		this.y = y;
		this.localY = 0;
		this.facing = (byte) ((facing == 2) ? 2 : 0);
		this.x = x + ((facing == 2) ? this.halfWidth : (-this.halfWidth));
		// creatures placed well above the ground line get a raised stance
		if (y < Game.actions.groundY - 100) {
			this.stance = -1;
		}
		Entity2 entity2;
		if ((entity2 = Entity2.find(typeId, (byte) 0)) != null && entity2.info != null && Game.currentScreen != Game.nullScreen) {
			this.weaponId = entity2.info.id;
		}
	}

	public final void setFrames(final short[] frames, final byte pose) {
		this.frames = frames;
		this.pose = pose;
	}

	public final void setPosition(final int x, final int y, final int localY, final byte facing) {
		this.y = y;
		this.localY = localY;
		this.facing = (byte) ((facing == 2) ? 2 : 0);
		this.x = x + ((facing == 2) ? this.halfWidth : (-this.halfWidth));
		this.setLabelPosition(0, 0);
	}

	/**
	 * Draws only particles whose mode is -1, then body part 0. Kind 2 uses the effect sheet at the
	 * particle's own spot, kind -1 follows the creature at 37 pixels in front, and any other kind
	 * uses the body sheet. The animation frame is age / frameTicks, wrapped by the sheet's count.
	 */
	public final void drawEffects(final Canvas canvas) {
		for (int i = 0; i < this.effects.size(); ++i) {
			final Particle particle;
			if ((particle = (Particle) this.effects.get(i)).mode == -1) {
				if (particle.kind == 2) {
					Creature.effectSheet.draw(particle.age / particle.frameTicks % Creature.effectSheet.count, particle.x, particle.y, particle.frame, 3, canvas);
				} else if (particle.kind == -1) {
					Creature.bodySheet.draw(particle.age / particle.frameTicks % Creature.bodySheet.count, this.x + ((this.facing == 2) ? 37 : -37), this.y + this.localY / 2 + Creature.groundOffset - 3, this.facing, 3, canvas);
				} else {
					Creature.bodySheet.draw(particle.age / particle.frameTicks % Creature.bodySheet.count, particle.x, particle.y, particle.frame, 3, canvas);
				}
			}
		}
		if (this.frames != null) {
			BaseItem.drawPart(canvas, this.frames[0], 0, this.x, this.y, this.localY, this.facing);
		}
	}

	/**
	 * The weapon alternates between offsets 16 and 15 every 6 game frames to jitter, mirrored by
	 * facing, 30 pixels above y. A pose of -1 is drawn as pose 3, giving part index 103.
	 */
	public final void drawLayers(final Canvas canvas) {
		if (this.frames != null) {
			BaseItem.drawPart(canvas, this.frames[1], 1, this.x, this.y, this.localY, this.facing);
			BaseItem.drawPart(canvas, this.frames[2], 2, this.x, this.y, this.localY, this.facing);
			if (this.weaponId >= 0) {
				final Frame frame;
				if ((frame = Cache.get(this.weaponId, Cache.weaponSheet, (short) 22000)) != null && frame.image != null) {
					final int n = Game.frame / 6 % 2;
					int n2 = -(16 - n);
					if (this.facing == 2) {
						n2 = 16 - n;
					}
					canvas.drawImage(frame.image, this.x + n2, this.y - 30 - this.localY, 3);
				}
			}
			byte pose = this.pose;
			if (this.pose == -1) {
				pose = 3;
			}
			BaseItem.drawPart(canvas, (short) 0, pose + 100, this.x, this.y, this.localY, this.facing);
		}
	}

	public final void drawIcon(final Canvas canvas) {
		canvas.drawRegion(Creature.iconImage, 0, 0, 59, 39, this.facing, this.x, this.y + Creature.groundOffset - 6 - this.localY, 33);
	}

	/**
	 * Passes the global view mode only while the hero is visible, otherwise 0. Because drawOverlay
	 * stops when its mode equals Game.viewMode, front particles appear from here only when the
	 * hero is absent or hidden and the global mode is not 0.
	 */
	public final void drawBody(final Canvas canvas) {
		byte viewMode = 0;
		if (Game.hero != null && Game.hero.visible) {
			viewMode = Game.viewMode;
		}
		this.drawOverlay(canvas, viewMode);
	}

	/**
	 * The head strip is drawn for mode 0 and the foot strip for any other mode. Both take one of
	 * two 12-pixel rows, switching every 12 game frames.
	 */
	public final void drawOverlay(final Canvas canvas, final byte b) {
		if (this.frames != null) {
			BaseItem.drawPart(canvas, this.frames[3], 3, this.x, this.y, this.localY, this.facing);
		}
		final byte b2 = b;
		final Canvas canvas2 = canvas;
		final Creature creature = this;
		if (b2 == 0) {
			canvas2.drawRegion(Creature.headImage, 0, 12 * (Game.frame / 12 % 2), 78, 12, creature.facing, creature.x, creature.y + Creature.groundOffset + 2, 3);
		} else {
			canvas2.drawRegion(Creature.footImage, 0, 12 * (Game.frame / 12 % 2), 78, 12, creature.facing, creature.x, creature.y + Creature.groundOffset + 2, 3);
		}
		if (b == Game.viewMode) {
			return;
		}
		for (int i = 0; i < this.effects.size(); ++i) {
			final Particle particle;
			if ((particle = (Particle) this.effects.get(i)).mode >= 0) {
				if (particle.kind == 2) {
					Creature.effectSheet.draw(particle.age / particle.frameTicks % Creature.effectSheet.count, particle.x, particle.y, particle.frame, 3, canvas);
				} else if (particle.kind == -1) {
					Creature.bodySheet.draw(particle.age / particle.frameTicks % Creature.bodySheet.count, this.x + ((this.facing == 2) ? 37 : -37), this.y + this.localY / 2 + Creature.groundOffset - 3, this.facing, 3, canvas);
				} else {
					Creature.bodySheet.draw(particle.age / particle.frameTicks % Creature.bodySheet.count, particle.x, particle.y, particle.frame, 3, canvas);
				}
			}
		}
	}

	/**
	 * Each tick moves a particle by dx and ages it by one. A particle is removed once age reaches
	 * lifetime, which is frameTicks * 7, for example 21 ticks when frameTicks is 3.
	 */
	public final void updateEffects() {
		for (int i = 0; i < this.effects.size(); ++i) {
			final Particle particle;
			(particle = (Particle) this.effects.get(i)).x += particle.dx;
			final Particle particle2 = particle;
			++particle2.age;
			if (particle.age >= particle.lifetime) {
				this.effects.remove(particle);
			}
		}
	}

	// random vertical bobbing, localY stays between -3 and 0
	public final void updateBob() {
		// The clamp after the random flip always wins: a phase above 0 forces a downward step, and
		// one below -30 forces an upward step. The phase therefore moves in steps of 3 between -33
		// and 3, and dividing by 10 gives localY.
		if (MathUtil.randomInt(40) == 0) {
			if (MathUtil.randomInt(2) == 0) {
				this.bobVelocity = 3;
			} else {
				this.bobVelocity = -3;
			}
		}
		if (this.bobPhase > 0 && this.bobVelocity > 0) {
			this.bobVelocity = -3;
		} else if (this.bobPhase < -30 && this.bobVelocity < 0) {
			this.bobVelocity = 3;
		}
		this.bobPhase += this.bobVelocity;
		this.localY = this.bobPhase / 10;
	}

	/**
	 * Kind -1 starts at the creature and is drawn attached to it. Kind 0 lands a random 20 to 48
	 * pixels in front. Kind 1 lands halfWidth plus a random amount below 30 in front. Kind 2 sits
	 * at halfWidth in front, drawn from the effect sheet, and starts in the back layer. frame
	 * becomes the draw transform. Setting idle lets the next clearEffects move all particles
	 * behind.
	 */
	public final void spawnEffect(final int n, final int n2, final int kind, final byte frame, final int dx) {
		this.idle = true;
		Particle particle;
		(particle = new Particle()).kind = kind;
		if (kind == -1) {
			particle.x = this.x;
			particle.y = this.y;
			particle.dx = dx;
			particle.frameTicks = 3;
		} else if (kind == 0) {
			final int randomRange = MathUtil.randomRange(20, 48);
			particle.x = n + ((this.facing == 2) ? randomRange : (-randomRange));
			particle.y = n2 + Creature.groundOffset - 3 + this.localY / 2;
			particle.dx = dx;
			particle.frameTicks = 2;
		} else if (kind == 1) {
			final int randomBelow;
			particle.x = n + ((this.facing == 2) ? this.halfWidth : (-this.halfWidth)) + (randomBelow = MathUtil.randomBelow(30));
			particle.y = n2 + Creature.groundOffset - 3 + this.localY / 2;
			particle.dx = dx;
			particle.frameTicks = 3;
		} else if (kind == 2) {
			particle.x = n + ((this.facing == 2) ? this.halfWidth : (-this.halfWidth));
			particle.y = n2 + Creature.groundOffset - 4 + this.localY / 2;
			particle.dx = dx;
			particle.frameTicks = 3;
			particle.mode = -1;
		}
		particle.frame = frame;
		particle.lifetime = particle.frameTicks * 7;
		this.effects.add(particle);
	}

	/**
	 * Acts only when something was spawned since the last call: every live particle is switched to
	 * mode -1, so drawEffects draws it behind the figure instead of drawOverlay in front.
	 */
	public final void clearEffects() {
		if (this.idle) {
			for (int i = 0; i < this.effects.size(); ++i) {
				final Particle particle;
				(particle = (Particle) this.effects.get(i)).mode = -1;
			}
		}
		this.idle = false;
	}

	/**
	 * With halfWidth 12, facing 2 gives labelX = x - 32 + labelX, and facing 0 gives x - 28 +
	 * labelX. The label lasts 60 ticks at size 8.
	 */
	public final void setLabelPosition(final int labelX, final int n) {
		this.labelX = this.x - ((this.facing == 2) ? (this.halfWidth - 10) : (-this.halfWidth + 10)) - 30 + labelX;
		this.labelTime = 60;
		this.labelY = this.y + n;
		this.labelSize = 8;
	}

	/**
	 * With halfWidth 12, facing 2 gives labelX = x - 11 and facing 0 gives x - 17. The label sits
	 * 6 pixels above y for 90 ticks at size 12.
	 */
	public final void setTitlePosition() {
		this.labelX = this.x - ((this.facing == 2) ? (this.halfWidth - 15) : (-this.halfWidth + 15)) - 14;
		this.labelTime = 90;
		this.labelY = this.y - 6;
		this.labelSize = 12;
	}

	public static void cinitclone()
	{
		Creature.groundOffset = 12;
	}

	static
	{
		Static.regClass(2); cinitclone();
	}
}
