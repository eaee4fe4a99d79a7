/*
 * Keeps one figure's position, facing and list of short-lived particles, and draws the figure in
 * layers through Buff.drawLayer. The constructor and moveTo place it stepWidth beyond x in its
 * facing, updateBob lifts it by jumpOffset, and setLabelAt or setLabelDefault derive a label box
 * from the result. spawnEffect adds particles, updateEffects moves, ages and drops them, and
 * resetEffects sets every particle to state -1 on its first call after a spawn. drawEffects draws
 * state -1 particles and layer 0, while drawWithState draws layer 3, a blinking bar and the
 * particles whose state is 0 or more.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.ImageHandle;

public final class Fighter {
    public short typeId;
    /**
     * -1 means no weapon image; only the constructor replaces it, with the actor's item id.
     */
    private short weaponSlot = -1;
    /**
     * Starts true so the first resetEffects call also marks particles; spawnEffect sets it again.
     */
    private boolean hitPending = true;
    public boolean enabled = true;

    public int posX;
    public int posY;
    public int stepWidth = 12;
    private int jumpOffset;
    /**
     * Shared by all fighters; set to 12 in the static initialiser and added to the y of the bar,
     * the body and the particles.
     */
    public static int groundOffset;

    /**
     * Only 2 or 0 is stored: 2 places the figure at +stepWidth and flips offsets, and any other
     * input becomes 0.
     */
    public byte facing;
    public byte distanceFlag = 0;
    /**
     * Changed only through setFrames.
     */
    private byte animFrame = 2;

    public static ImageHandle bodyImage;
    public static ImageHandle hpBarImage;
    public static ImageHandle hpBarAltImage;
    public static SpriteSheet spriteSheet;
    public static SpriteSheet hitSheet;
    public static SpriteSheet trailSheet;
    public static SpriteSheet spareSheet;

    private EntityList effectList = new EntityList();
    public int labelX;
    public int labelY;
    public int labelWidth;
    public int labelSize;
    /**
     * Layer ids for layers 0 to 3, read by index, so a non-null array needs at least four entries;
     * null makes drawFrames return at once and skips layers 0 and 3 elsewhere.
     */
    public short[] frames = { 0, 1, 2, 3 };
    /**
     * bobSpeed is ±3 per call; bobPhase is jumpOffset times ten before truncation.
     */
    private int bobSpeed = 3;
    private int bobPhase;

    public static void cinitclone() {
        groundOffset = 12;
    }

    public Fighter(short typeId, int x, int y, int depth, byte facing) {
        this.typeId = typeId;
        this.posY = y;
        jumpOffset = 0;
        // Example with stepWidth 12: x 100 with facing 2 gives posX 112, and any other facing
        // gives 88.
        this.facing = (facing == 2) ? (byte)2 : 0;
        posX = x + ((facing == 2) ? stepWidth : -stepWidth);
        // Example: view height 320 and y 200 set distanceFlag to -1, while y 230 keeps 0.
        if (y < GameState.view.height - 100) {
            distanceFlag = -1;
        }
        // The weapon slot stays -1 unless an actor with an item is found and GameState.current
        // differs from GameState.none.
        Actor actor = Actor.findById(typeId, (byte) 0);
        if (actor != null && actor.item != null && GameState.current != GameState.none) {
            weaponSlot = actor.item.id;
        }
    }

    public final void setFrames(short[] frames, byte frameIndex) {
        this.frames = frames;
        animFrame = frameIndex;
    }

    public final void moveTo(int x, int y, int offsetY, byte facing) {
        this.posY = y;
        jumpOffset = offsetY;
        this.facing = (facing == 2) ? (byte)2 : 0;
        posX = x + ((facing == 2) ? stepWidth : -stepWidth);
        // Keeps the label in step with the new position; the constructor leaves the label fields
        // unset.
        setLabelAt(0, 0);
    }

    public final void spawnEffect(int offsetX, int offsetY, int kind, byte frame, int scale) {
        // Re-arms resetEffects so its next call moves all current particles to state -1.
        hitPending = true;
        Particle particle = new Particle();
        particle.kind = kind;
        // Kind -1 ignores the offsets, because its drawn position is recomputed from the fighter
        // on each draw.
        if (kind == -1) {
            particle.posX = posX;
            particle.posY = posY;
            particle.velX = scale;
            particle.scale = 3;
        } else if (kind == 0) {
            // Kind 0 lands a MathUtil.randomRange(20, 48) distance ahead on the facing side, with
            // scale 2 so it animates faster and lives 14 updates.
            int jitter = MathUtil.randomRange(20, 48);
            particle.posX = offsetX + ((facing == 2) ? jitter : -jitter);
            particle.posY = offsetY + groundOffset - 3 + jumpOffset / 2;
            particle.velX = scale;
            particle.scale = 2;
        } else if (kind == 1) {
            int jitter = MathUtil.randomOffset(30);
            particle.posX = offsetX + ((facing == 2) ? stepWidth : -stepWidth) + jitter;
            particle.posY = offsetY + groundOffset - 3 + jumpOffset / 2;
            particle.velX = scale;
            particle.scale = 3;
        } else if (kind == 2) {
            particle.posX = offsetX + ((facing == 2) ? stepWidth : -stepWidth);
            particle.posY = offsetY + groundOffset - 4 + jumpOffset / 2;
            particle.velX = scale;
            particle.scale = 3;
            // Kind 2 starts at state -1, so drawEffects shows it before any resetEffects call.
            particle.state = -1;
        }
        particle.frame = frame;
        // Example: scale 3 gives 21 updates of life, and scale 2 gives 14.
        particle.lifetime = particle.scale * 7;
        effectList.add(particle);
    }

    public final void drawEffects(Canvas canvas) {
        for (int i = 0; i < effectList.size(); i++) {
            Particle particle = (Particle)effectList.get(i);
            if (particle.state != -1) continue;
            if (particle.kind == 2) {
                // The frame index advances one step every scale updates and wraps; for example,
                // age 7 with scale 3 gives 2, taken modulo the sheet count.
                hitSheet.draw(particle.age / particle.scale % hitSheet.count, particle.posX, particle.posY, particle.frame, 3, canvas);
                continue;
            }
            if (particle.kind == -1) {
                // Drawn 37 pixels to the facing side of the fighter's current position, so it
                // follows the fighter as it moves.
                spriteSheet.draw(particle.age / particle.scale % spriteSheet.count, posX + ((facing == 2) ? 37 : -37), posY + (jumpOffset / 2) + groundOffset - 3, facing, 3, canvas);
                continue;
            }
            spriteSheet.draw(particle.age / particle.scale % spriteSheet.count, particle.posX, particle.posY, particle.frame, 3, canvas);
        }
        if (frames != null) {
            Buff.drawLayer(canvas, frames[0], 0, posX, posY, jumpOffset, facing);
        }
    }

    public final void drawWithState(Canvas canvas, byte src) {
        if (frames != null) {
            Buff.drawLayer(canvas, frames[3], 3, posX, posY, jumpOffset, facing);
        }
        if (src == 0) {
            // Source y alternates between rows 0 and 12 every 12 ticks; for example, tick 30 gives
            // 30/12 = 2 and 2 % 2 = 0, so row 0.
            canvas.drawRegion(hpBarImage, 0, 12 * (GameState.tick / 12 % 2), 78, 12, facing, posX, posY + groundOffset + 2, 3);
        } else {
            canvas.drawRegion(hpBarAltImage, 0, 12 * (GameState.tick / 12 % 2), 78, 12, facing, posX, posY + groundOffset + 2, 3);
        }
        // Particles are skipped when src equals GameState.mode, so drawDefault never draws them
        // while a menu is open.
        if (src == GameState.mode) {
            return;
        }
        for (int i = 0; i < effectList.size(); i++) {
            Particle particle = (Particle)effectList.get(i);
            if (particle.state < 0) continue;
            if (particle.kind == 2) {
                hitSheet.draw(particle.age / particle.scale % hitSheet.count, particle.posX, particle.posY, particle.frame, 3, canvas);
                continue;
            }
            if (particle.kind == -1) {
                spriteSheet.draw(particle.age / particle.scale % spriteSheet.count, posX + ((facing == 2) ? 37 : -37), posY + (jumpOffset / 2) + groundOffset - 3, facing, 3, canvas);
                continue;
            }
            spriteSheet.draw(particle.age / particle.scale % spriteSheet.count, particle.posX, particle.posY, particle.frame, 3, canvas);
        }
    }

    public final void updateEffects() {
        for (int i = 0; i < effectList.size(); i++) {
            Particle particle = (Particle)effectList.get(i);
            // Particles drift only horizontally, by the velX that spawnEffect fills from its scale
            // argument.
            particle.posX += particle.velX;
            particle.age++;
            if (particle.age >= particle.lifetime) {
                effectList.remove(particle);
            }
        }
    }

    // Random idle bob that keeps jumpOffset roughly between -3 and 0.
    public final void updateBob() {
        // About one call in 40 picks a random direction; the bounds below can then override it.
        if (MathUtil.nextInt(40) == 0) {
            if (MathUtil.nextInt(2) == 0) {
                bobSpeed = 3;
            } else {
                bobSpeed = -3;
            }
        }
        // Bounces when bobPhase is above 0 or below -30; with steps of 3 it stays within -33 to 3,
        // and dividing by 10 truncates that to -3 to 0.
        if (bobPhase > 0 && bobSpeed > 0) {
            bobSpeed = -3;
        } else if (bobPhase < -30 && bobSpeed < 0) {
            bobSpeed = 3;
        }
        bobPhase += bobSpeed;
        jumpOffset = bobPhase / 10;
    }

    public final void drawFrames(Canvas canvas) {
        if (frames == null) {
            return;
        }
        Buff.drawLayer(canvas, frames[1], 1, posX, posY, jumpOffset, facing);
        Buff.drawLayer(canvas, frames[2], 2, posX, posY, jumpOffset, facing);
        // Drawn only when the constructor found a weapon item.
        if (weaponSlot >= 0) {
            Picture picture = ImageCache.get(weaponSlot, ImageCache.defaultSet, (short)22000);
            if (picture != null && picture.image != null) {
                // jitter toggles between 0 and 1 every 6 ticks, so the image sits 15 or 16 pixels
                // to the side given by facing and 30 above posY, shifted by jumpOffset.
                int jitter = (GameState.tick / 6) % 2;
                int dx = -(16 - jitter);
                if (facing == 2) {
                    dx = 16 - jitter;
                }
                canvas.drawImage(picture.image, posX + dx, posY - 30 - jumpOffset, 3);
            }
        }
        // The default animFrame of 2 draws layer 102, and -1 maps to layer 103.
        byte frameIndex = animFrame;
        if (animFrame == -1) {
            frameIndex = 3;
        }
        Buff.drawLayer(canvas, (short)0, frameIndex + 100, posX, posY, jumpOffset, facing);
    }

    public final void drawSprite(Canvas canvas) {
        // The body is a 59x39 region from the image origin, raised by jumpOffset and offset by
        // groundOffset - 6.
        canvas.drawRegion(bodyImage, 0, 0, 59, 39, facing, posX, posY + groundOffset - 6 - jumpOffset, 33);
    }

    public final void drawDefault(Canvas canvas) {
        byte src = 0;
        // src 0 picks hpBarImage; with a menu open, src follows GameState.mode and picks
        // hpBarAltImage whenever the mode is non-zero.
        if (GameState.menu != null && GameState.menu.open) {
            src = GameState.mode;
        }
        drawWithState(canvas, src);
    }

    public final void resetEffects() {
        // Acts only once per spawn; particles added later keep their own state until the next
        // spawn re-arms this.
        if (hitPending) {
            for (int i = 0; i < effectList.size(); i++) {
                Particle particle = (Particle)effectList.get(i);
                particle.state = -1;
            }
        }
        hitPending = false;
    }

    public final void setLabelAt(int dx, int dy) {
        // With stepWidth 12 and dx 0, facing 2 gives posX - 32 and any other facing gives posX -
        // 28; the label is 60 wide.
        labelX = posX - ((facing == 2) ? (stepWidth - 10) : (-stepWidth + 10)) - 30 + dx;
        labelWidth = 60;
        labelY = posY + dy;
        labelSize = 8;
    }

    public final void setLabelDefault() {
        // With stepWidth 12, facing 2 gives labelX posX - 11 and any other facing gives posX - 17,
        // six pixels above posY.
        labelX = posX - ((facing == 2) ? (stepWidth - 15) : (-stepWidth + 15)) - 14;
        labelWidth = 90;
        labelY = posY - 6;
        labelSize = 12;
    }

    static {
        // Registers the class with id 2 before groundOffset is set.
        Static.regClass(2);
        cinitclone();
    }
}
