/*
 * Draws and animates a boat-like fighter with its hull parts, wake, companion icon, gently swaying
 * height and short-lived shot and splash effects. Drawing is split into passes meant to be layered
 * in this order: drawBullets (reset effects plus part 0), drawBody (parts 1 and 2, the icon and an
 * anim-state part), then drawOverlay (part 3, the wake and live effects). screenX, screenY, swing
 * and facing are shared by every pass and by fire, so setPosition or updateSway moves the whole
 * fighter at once. Effects are added by fire, advanced by updateBullets and moved to the back pass
 * by resetBullets.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameImage;

public final class Fighter
{
	static 
	{
		Static.regClass(2);
		cinitclone();
	}

	public static void cinitclone() {
		// Vertical offset added to screenY for the wake, shots and splashes.
		Fighter.groundY = 12;
		// The boat's pictures: the hull seen from the front (59 x 39), the two wake strips of the
		// own and the other side (two 12-pixel rows each), the splashes and the shots.
		Fighter.frontImage = GameImage.load("/ship/front.png");
		Fighter.backImage = GameImage.load("/ship/wake.png");
		Fighter.shadowImage = GameImage.load("/ship/wake2.png");
		Fighter.effectSprites = new Animation(GameImage.load("/ship/splash.png"), 16, 16);
		Fighter.bulletSprites = new Animation(GameImage.load("/ship/shot.png"), 16, 16);
	}

	public short itemCode;
	/**
	 * Companion icon id; -1 means no icon is drawn.
	 */
	private short equippedIndex = -1;
	/**
	 * True after fire; lets the next resetBullets send the effects to the back pass, once.
	 */
	private boolean attackReady;
	public boolean visible;
	public int screenX;
	public int screenY;
	public int offsetX;
	/**
	 * Vertical bob, subtracted or halved in every drawing offset.
	 */
	private int swing;
	public static int groundY;
	public byte facing;
	public byte airState;
	private byte animState;
	public static GameImage frontImage;
	public static GameImage backImage;
	public static GameImage shadowImage;
	public static Animation effectSprites;
	public static Animation bulletSprites;
	public static Animation iconSprites;
	public static Animation hitSprites;
	private EntityList bullets;
	public int infoX;
	public int infoY;
	public int infoWidth;
	public int infoFontSize;
	/**
	 * Four part ids, indexed by the part slot 0 to 3 passed to EffectRenderer.drawPart.
	 */
	public short[] frames;
	private int swayStep;
	private int swayOffset;

	public Fighter(final short itemCode, final int x, final int y, final int groundY, final byte b) {
		this.attackReady = true;
		this.visible = true;
		this.offsetX = 12;
		this.airState = 0;
		this.animState = 2;
		this.bullets = new EntityList();
		this.frames = new short[] { 0, 1, 2, 3 };
		this.swayStep = 3;
		this.itemCode = itemCode;
		this.screenY = y;
		this.swing = 0;
		// Only b == 2 faces the other way; any other value is treated as 0, and screenX is pushed
		// offsetX (12) ahead of x in the facing direction.
		this.facing = (byte)((b == 2) ? 2 : 0);
		this.screenX = x + ((b == 2) ? this.offsetX : (-this.offsetX));
		// Fighters more than 100 pixels above the bottom of the screen get airState -1.
		if (y < game3.com.silvershield.onepiece.Display2.screenHeight - 100) {
			this.airState = -1;
		}
		final Actor actor;
		// The companion icon is skipped in the lobby (the login form), so equippedIndex stays -1
		// there.
		if ((actor = Actor.find(itemCode, (byte)0)) != null && actor.companion != null && Game.currentScreen != Game.loginForm) {
			this.equippedIndex = actor.companion.iconId;
		}
	}

	public final void setFrames(final short[] frames, final byte animState) {
		this.frames = frames;
		this.animState = animState;
	}

	/**
	 * Same facing and offset rule as the constructor, then the small label is re-placed so it
	 * follows the fighter.
	 */
	public final void setPosition(final int x, final int y, final int swing, final byte b) {
		this.screenY = y;
		this.swing = swing;
		this.facing = (byte)((b == 2) ? 2 : 0);
		this.screenX = x + ((b == 2) ? this.offsetX : (-this.offsetX));
		this.placeLeftLabel(0, 0);
	}

	/**
	 * Back pass: only effects with state -1 are drawn here; the animation frame is tick / period
	 * wrapped by the sheet's frame count.
	 */
	public final void drawBullets(final Canvas displayList2) {
		for (int n = 0; n < this.bullets.size(); ++n) {
			final Bullet bullet;
			if ((bullet = (Bullet)this.bullets.get(n)).state == -1) {
				if (bullet.kind == 2) {
					Fighter.bulletSprites.draw(bullet.tick / bullet.period % Fighter.bulletSprites.frameCount, bullet.x, bullet.y, bullet.frame, 3, displayList2);
				}
				else if (bullet.kind == -1) {
					// Kind -1 is a splash fixed 37 pixels ahead of the fighter, so it moves with
					// the boat rather than by its own x.
					Fighter.effectSprites.draw(bullet.tick / bullet.period % Fighter.effectSprites.frameCount, this.screenX + ((this.facing == 2) ? 37 : -37), this.screenY + this.swing / 2 + Fighter.groundY - 3, this.facing, 3, displayList2);
				}
				else {
					Fighter.effectSprites.draw(bullet.tick / bullet.period % Fighter.effectSprites.frameCount, bullet.x, bullet.y, bullet.frame, 3, displayList2);
				}
			}
		}
		if (this.frames != null) {
			EffectRenderer.drawPart(displayList2, this.frames[0], 0, this.screenX, this.screenY, this.swing, this.facing);
		}
	}

	public final void drawBody(final Canvas canvas) {
		if (this.frames != null) {
			EffectRenderer.drawPart(canvas, this.frames[1], 1, this.screenX, this.screenY, this.swing, this.facing);
			EffectRenderer.drawPart(canvas, this.frames[2], 2, this.screenX, this.screenY, this.swing, this.facing);
			Frame sprite;
			if (this.equippedIndex >= 0 && (sprite = (this.equippedIndex == -1) ? null : ImageBank.load(this.equippedIndex, ImageBank.imagesFrom22000, (short)22000)) != null && sprite.image != null) {
				// icon above the fighter bobs by one pixel every 6 ticks
				final int n;
				// n alternates 0 and 1 every 6 ticks, so the icon sits 16 or 15 pixels behind the
				// boat, or ahead when facing 2.
				int n2 = -(16 - (n = Game.tick / 6 % 2));
				if (this.facing == 2) {
					n2 = 16 - n;
				}
				canvas.drawImage(sprite.image, this.screenX + n2, this.screenY - 30 - this.swing, 3);
			}
			// State -1 is drawn as state 3; the part id is state + 100, e.g. state 2 draws part
			// 102.
			byte animState = this.animState;
			if (this.animState == -1) {
				animState = 3;
			}
			EffectRenderer.drawPart(canvas, (short)0, animState + 100, this.screenX, this.screenY, this.swing, this.facing);
		}
	}

	public final void drawPortrait(final Canvas canvas) {
		canvas.drawRegion(Fighter.frontImage, 0, 0, 59, 39, this.facing, this.screenX, this.screenY + Fighter.groundY - 6 - this.swing, 33);
	}

	public final void drawCurrent(final Canvas canvas) {
		// Uses the local side's wake only while a visible popup menu is open; otherwise side 0.
		byte side = 0;
		if (Game.popupMenu != null && Game.popupMenu.visible) {
			side = Game.localSide;
		}
		this.drawOverlay(canvas, side);
	}

	public final void drawOverlay(final Canvas canvas, final byte b) {
		if (this.frames != null) {
			EffectRenderer.drawPart(canvas, this.frames[3], 3, this.screenX, this.screenY, this.swing, this.facing);
		}
		if (b == 0) {
			// The source row 12 * (tick / 12 % 2) toggles between the strip's two 12-pixel rows
			// every 12 ticks.
			canvas.drawRegion(Fighter.backImage, 0, 12 * (Game.tick / 12 % 2), 78, 12, this.facing, this.screenX, this.screenY + Fighter.groundY + 2, 3);
		}
		else {
			canvas.drawRegion(Fighter.shadowImage, 0, 12 * (Game.tick / 12 % 2), 78, 12, this.facing, this.screenX, this.screenY + Fighter.groundY + 2, 3);
		}
		// Live effects with state 0 or more are drawn only when the side passed in differs from
		// Game.localSide.
		if (b != Game.localSide) {
			for (int n = 0; n < this.bullets.size(); ++n) {
				final Bullet bullet;
				if ((bullet = (Bullet)this.bullets.get(n)).state >= 0) {
					if (bullet.kind == 2) {
						Fighter.bulletSprites.draw(bullet.tick / bullet.period % Fighter.bulletSprites.frameCount, bullet.x, bullet.y, bullet.frame, 3, canvas);
					}
					else if (bullet.kind == -1) {
						Fighter.effectSprites.draw(bullet.tick / bullet.period % Fighter.effectSprites.frameCount, this.screenX + ((this.facing == 2) ? 37 : -37), this.screenY + this.swing / 2 + Fighter.groundY - 3, this.facing, 3, canvas);
					}
					else {
						Fighter.effectSprites.draw(bullet.tick / bullet.period % Fighter.effectSprites.frameCount, bullet.x, bullet.y, bullet.frame, 3, canvas);
					}
				}
			}
		}
	}

	/**
	 * Each tick moves an effect by its velocity and drops it once tick reaches lifetime.
	 */
	public final void updateBullets() {
		for (int n = 0; n < this.bullets.size(); ++n) {
			final Bullet bullet;
			(bullet = (Bullet)this.bullets.get(n)).x += bullet.velocity;
			++bullet.tick;
			if (bullet.tick >= bullet.lifetime) {
				this.bullets.remove(bullet);
			}
		}
	}

	public final void updateSway() {
		// randomly flips direction, kept between -30 and 0, drawn at a tenth of the offset
		if (MathUtil.nextInt(40) == 0) {
			if (MathUtil.nextInt(2) == 0) {
				this.swayStep = 3;
			}
			else {
				this.swayStep = -3;
			}
		}
		// The bounds are checked after the random pick, so they win: the offset stays within
		// -33..3 and swing within -3..0, e.g. -33 / 10 = -3.
		if (this.swayOffset > 0 && this.swayStep > 0) {
			this.swayStep = -3;
		}
		else if (this.swayOffset < -30 && this.swayStep < 0) {
			this.swayStep = 3;
		}
		this.swayOffset += this.swayStep;
		this.swing = this.swayOffset / 10;
	}

	/**
	 * Arguments are origin x and y, effect kind, frame or facing for drawing, and horizontal
	 * velocity per tick.
	 */
	public final void fire(final int n, final int n2, final int n3, final byte b, final int n4) {
		this.attackReady = true;
		final Bullet bullet;
		(bullet = new Bullet()).kind = n3;
		if (n3 == -1) {
			bullet.x = this.screenX;
			bullet.y = this.screenY;
			bullet.velocity = n4;
			bullet.period = 3;
		}
		else if (n3 == 0) {
			// Shots of kind 0 start a random 20 to 48 pixels ahead of the origin.
			final int distance = MathUtil.range(20, 48);
			bullet.x = n + ((this.facing == 2) ? distance : (-distance));
			bullet.y = n2 + Fighter.groundY - 3 + this.swing / 2;
			bullet.velocity = n4;
			bullet.period = 2;
		}
		else if (n3 == 1) {
			// Kind 1 starts offsetX ahead with a random signed jitter.
			final int jitter = MathUtil.signed(30);
			bullet.x = n + ((this.facing == 2) ? this.offsetX : (-this.offsetX)) + jitter;
			bullet.y = n2 + Fighter.groundY - 3 + this.swing / 2;
			bullet.velocity = n4;
			bullet.period = 3;
		}
		else if (n3 == 2) {
			bullet.x = n + ((this.facing == 2) ? this.offsetX : (-this.offsetX));
			bullet.y = n2 + Fighter.groundY - 4 + this.swing / 2;
			bullet.velocity = n4;
			bullet.period = 3;
			// Kind 2 starts in state -1, so it is drawn by the back pass from the outset.
			bullet.state = -1;
		}
		bullet.frame = b;
		// Seven periods long, so the effect plays animation frames 0 to 6, e.g. period 3 gives
		// lifetime 21.
		bullet.lifetime = 7 * bullet.period;
		this.bullets.add(bullet);
	}

	/**
	 * Only the first call after a fire marks every current effect -1; later calls until the next
	 * fire change nothing.
	 */
	public final void resetBullets() {
		if (this.attackReady) {
			for (int n = 0; n < this.bullets.size(); ++n) {
				final Bullet bullet;
				(bullet = (Bullet)this.bullets.get(n)).state = -1;
			}
		}
		this.attackReady = false;
	}

	public final void placeLeftLabel(final int n, final int infoY) {
		// With offsetX 12, the 60-wide label starts at screenX - 32 + n when facing 2 and screenX
		// - 28 + n otherwise.
		this.infoX = this.screenX - ((this.facing == 2) ? (this.offsetX - 10) : (-this.offsetX + 10)) - 30 + n;
		this.infoWidth = 60;
		this.infoY = this.screenY + infoY;
		this.infoFontSize = 8;
	}

	public final void placeRightLabel() {
		// The 90-wide larger label starts at screenX - 17 when facing 2 and screenX - 11
		// otherwise, 6 pixels above screenY.
		this.infoX = this.screenX - ((this.facing == 2) ? (this.offsetX - 15) : (-this.offsetX + 15)) - 14;
		this.infoWidth = 90;
		this.infoY = this.screenY - 6;
		this.infoFontSize = 12;
	}
}
