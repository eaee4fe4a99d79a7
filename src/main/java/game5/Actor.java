/*
 * Models one on-screen figure: a position shifted by spread toward its facing, a small random
 * vertical bob, sprite part ids, an optional badge icon and a list of short-lived effect
 * particles. spawnEffect adds particles, updateEffects moves and ages them, and clearPending marks
 * them so they leave the pass in paintBody for the pass in paintLayers. The paint methods draw
 * separate layers from shared static sprites, and setHud or setHudAlt derive a box from the
 * position.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;
import game5.com.silvershield.onepiece.Sprite;

public final class Actor {
	public short typeId;

	/**
	 * Badge icon id shown above the figure; -1 means none, and paintOverlay then skips the icon.
	 */
	private short itemIndex = -1;

	private boolean pending = true;

	public boolean visible = true;

	public int posX;

	public int posY;

	/**
	 * Horizontal shift toward the facing side: with 12 and facing 2, an anchor x of 100 gives posX
	 * 112, and any other facing gives 88.
	 */
	public int spread = 12;

	private int sway;

	public static int yOffset;

	public byte facing;

	public byte state = 0;

	private byte animState = 2;

	public static Sprite idleSprite;

	public static Sprite moveSprite;

	public static Sprite attackSprite;

	public static Frame bodySprites;

	public static Frame effectSprites;

	public static Frame shadowSprites;

	public static Frame hudSprites;

	private Packet effects = new Packet();

	public int hudX;

	public int hudY;

	public int hudWidth;

	public int hudHeight;

	/**
	 * Part ids for layers 0 to 3, drawn by paintLayers (0), paintOverlay (1 and 2) and paintBody
	 * (3); null skips all of them.
	 */
	public short[] frames = { 0, 1, 2, 3 };

	private int swayStep = 3;

	private int swayPhase;

	public static void cinitclone() {
		Actor.yOffset = 12;
	}

	public Actor(short typeId, int x, int y, int z, byte facing) {
		this.typeId = typeId;
		posY = y;
		sway = 0;
		this.facing = (byte) ((facing == (byte) 2) ? 2 : 0);
		posX = x + ((facing == (byte) 2) ? spread : (-spread));
		// Figures placed more than 100 pixels above the stage floor start in state -1.
		if (y < (GameClient.stage.floorY - 100)) {
			state = (byte) -1;
		}
		Unit rec;
		// The badge is used only when a unit record with a badge exists and the client is not in
		// its base mode.
		if (((rec = Unit.lookup(typeId, (byte) 0)) != null) && (rec.badge != null)
				&& (GameClient.currentMode != GameClient.baseMode)) {
			itemIndex = rec.badge.iconId;
		}
	}

	public final void setFrames(short[] frames, byte state) {
		this.frames = frames;
		animState = state;
	}

	public final void placeAt(int x, int y, int sway, byte facing) {
		posY = y;
		this.sway = sway;
		this.facing = (byte) ((facing == (byte) 2) ? 2 : 0);
		posX = x + ((facing == (byte) 2) ? spread : (-spread));
		setHud(0, 0);
	}

	public final void paintLayers(Graphics g) {
		for (int i = 0; i < effects.size(); i++) {
			Bullet b = (Bullet) effects.get(i);
			// Only effects marked -1, by clearPending or by being spawned as kind 2, are drawn
			// here; paintBody draws the rest.
			if (b.mark == (-1)) {
				if (b.kind == (byte) 2) {
					// Frame index is ticks divided by ticks per frame, wrapped to the sheet; with
					// frameTicks 3, tick 10 shows frame 3.
					effectSprites.draw((b.ticks / b.frameTicks) % effectSprites.frameCount, b.x, b.y, b.flip, (byte) 3, g);
				} else if (b.kind == ((byte) -1)) {
					// Kind -1 ignores its stored position and follows the actor, 37 pixels ahead
					// of posX and offset by half the sway.
					bodySprites.draw((b.ticks / b.frameTicks) % bodySprites.frameCount,
							posX + ((facing == (byte) 2) ? 37 : (-37)),
							(posY + (sway / 2)) + Actor.yOffset - 3, facing, (byte) 3, g);
				} else {
					bodySprites.draw((b.ticks / b.frameTicks) % bodySprites.frameCount, b.x, b.y, b.flip, (byte) 3, g);
				}
			}
		}
		if (frames != null) {
			Monster.drawPart(g, frames[0], 0, posX, posY, sway, facing);
		}
	}

	public final void paintBody(Graphics g, byte mode) {
		if (frames != null) {
			Monster.drawPart(g, frames[3], 3, posX, posY, sway, facing);
		}
		if (mode == 0) {
			// The source row alternates between 0 and 12 every 12 game frames, animating a two-row
			// strip.
			g.drawRegion(moveSprite, 0, 12 * ((GameClient.frameCount / 12) % 2), 78, 12, facing, posX,
					(posY + Actor.yOffset) + 2, (byte) 3);
		} else {
			g.drawRegion(attackSprite, 0, 12 * ((GameClient.frameCount / 12) % 2), 78, 12, facing, posX,
					(posY + Actor.yOffset) + 2, (byte) 3);
		}
		// When the mode equals the current side, the unmarked effects are not drawn at all.
		if (mode == GameClient.side) {
			return;
		}
		for (int i = 0; i < effects.size(); i++) {
			Bullet b = (Bullet) effects.get(i);
			if (b.mark >= 0) {
				if (b.kind == (byte) 2) {
					effectSprites.draw((b.ticks / b.frameTicks) % effectSprites.frameCount, b.x, b.y, b.flip, (byte) 3, g);
				} else if (b.kind == ((byte) -1)) {
					bodySprites.draw((b.ticks / b.frameTicks) % bodySprites.frameCount,
							posX + ((facing == (byte) 2) ? 37 : (-37)),
							(posY + (sway / 2)) + Actor.yOffset - 3, facing, (byte) 3, g);
				} else {
					bodySprites.draw((b.ticks / b.frameTicks) % bodySprites.frameCount, b.x, b.y, b.flip, (byte) 3, g);
				}
			}
		}
	}

	public final void updateEffects() {
		for (int i = 0; i < effects.size(); i++) {
			Bullet effect = (Bullet) effects.get(i);
			effect.x += effect.dx;
			effect.ticks++;
			if (effect.ticks >= effect.life) {
				effects.remove(effect);
			}
		}
	}

	// Bobs the actor up and down by a few pixels, changing direction at random.
	public final void updateSway() {
		if (MathUtil.random(40) == 0) {
			if (MathUtil.random(2) == 0) {
				swayStep = 3;
			} else {
				swayStep = -3;
			}
		}
		// These bounces keep swayPhase between -33 and 3, so sway, by truncating division, stays
		// between -3 and 0.
		if ((swayPhase > 0) && (swayStep > 0)) {
			swayStep = -3;
		} else if ((swayPhase < (-30)) && (swayStep < 0)) {
			swayStep = 3;
		}
		swayPhase += swayStep;
		sway = swayPhase / 10;
	}

	public final void spawnEffect(int x, int y, int kind, byte flip, int dx) {
		pending = true;
		Bullet part = new Bullet();
		part.kind = kind;
		if (kind == ((byte) -1)) {
			part.x = posX;
			part.y = posY;
			part.dx = dx;
			part.frameTicks = 3;
		} else if (kind == ((byte) 0)) {
			// Kind 0 lands a random distance from randomRange(20, 48) ahead of x in the facing
			// direction.
			int jitter = MathUtil.randomRange(20, 48);
			part.x = x + ((facing == (byte) 2) ? jitter : (-jitter));
			part.y = (y + Actor.yOffset) - 3;
			part.y += sway / 2;
			part.dx = dx;
			part.frameTicks = 2;
		} else if (kind == ((byte) 1)) {
			int jitter = MathUtil.randomOffset(30);
			part.x = x + ((facing == (byte) 2) ? spread : (-spread));
			part.x += jitter;
			part.y = (y + Actor.yOffset) - 3;
			part.y += sway / 2;
			part.dx = dx;
			part.frameTicks = 3;
		} else if (kind == ((byte) 2)) {
			part.x = x + ((facing == (byte) 2) ? spread : (-spread));
			part.y = (y + Actor.yOffset) - 4;
			part.y += sway / 2;
			part.dx = dx;
			part.frameTicks = 3;
			part.mark = -1;
		}
		part.flip = flip;
		// Each effect lives for seven animation frames: frameTicks 3 gives a life of 21 ticks.
		part.life = 7 * part.frameTicks;
		effects.add(part);
	}

	public final void paintOverlay(Graphics g) {
		if (frames != null) {
			Monster.drawPart(g, frames[1], 1, posX, posY, sway, facing);
			Monster.drawPart(g, frames[2], 2, posX, posY, sway, facing);
			Spawn item;
			if (itemIndex >= 0) {
				if ((item = Display2.fetch(itemIndex, Display2.iconTable, (short) 22000)) != null) {
					if (item.image != null) {
						// px alternates between 16 and 15 every 6 frames, so the icon twitches
						// sideways on the facing side, 30 pixels above posY and shifted by sway.
						int px = 16 - ((GameClient.frameCount / 6) % 2);
						int ox = (-px);
						if (facing == (byte) 2) {
							ox = px;
						}
						g.drawImage(item.image, posX + ox, posY - 30 - sway, (byte) 3);
					}
				}
			}
			int action;
			action = animState;
			// An animState of -1 is drawn with action part 3; the part index is 100 plus the
			// action.
			if (animState == ((byte) -1)) {
				action = 3;
			}
			Monster.drawPart(g, (short) 0, 100 + action, posX, posY, sway, facing);
		}
	}

	public final void paintShadow(Graphics g) {
		g.drawRegion(idleSprite, 0, 0, 59, 39, facing, posX, ((posY + Actor.yOffset) - 6) - sway, (byte) 33);
	}

	public final void paintCurrent(Graphics g) {
		byte mode = 0;
		if ((GameClient.match != null) && (GameClient.match.running == true)) {
			mode = GameClient.side;
		}
		paintBody(g, mode);
	}

	public final void clearPending() {
		// Every effect is re-marked only if something was spawned since the previous call.
		if (pending == true) {
			for (int i = 0; i < effects.size(); i++) {
				Bullet effect = (Bullet) effects.get(i);
				effect.mark = (-1);
			}
		}
		pending = false;
	}

	public final void setHud(int x, int y) {
		// With spread 12 the box starts at posX - 32 + x for facing 2 and posX - 28 + x otherwise;
		// posX 112 facing 2 gives 80.
		hudX = posX - ((facing == (byte) 2) ? spread - 10 : ((-spread) + 10)) - 30 + x;
		hudWidth = 60;
		hudY = posY + y;
		hudHeight = 8;
	}

	public final void setHudAlt() {
		// With spread 12 this gives posX - 11 for facing 2 and posX - 17 otherwise.
		hudX = posX - ((facing == (byte) 2) ? spread - 15 : ((-spread) + 15)) - 14;
		hudWidth = 90;
		hudY = posY - 6;
		hudHeight = 12;
	}

	static {
		Static.regClass(2);
		cinitclone();
	}
}
