package game3;

import game3.com.silvershield.onepiece.Canvas;

/**
 * The looping mark an actor carries (Actor.effect): image id, frames shown delay ticks each, at
 * (x, y), which the actor sets to where the mark goes. setFrames lays extra images over it.
 */
public final class ActorEffect {
    /**
     * A negative id draws nothing; draw() loads the image again whenever id changes.
     */
    public short id = -1;
    public short ownerId = -1;
    public int delay = 1;
    public int x;
    public int y;
    // 1 holds the current frame (the actor is frozen by a skill), 0 plays.
    public byte mode;
    private int tick;
    private int direction;
    private short loadedId = -1;
    private Animation anim;
    private short[] layers;
    private Animation[] layerAnims;

    /**
     * Lays the images of these ids over the mark, mirrored when direction is 2.
     */
    public void setFrames(short[] ids, int direction) {
        this.direction = direction;
        this.layers = ids;
        // Dropping the cached layers makes the next draw() load the images of the new ids.
        this.layerAnims = null;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void update() {
        // Any non-zero mode holds the frame, not only 1.
        if (this.mode == 0) {
            ++this.tick;
        }
    }

    public void draw(Canvas canvas) {
        if (this.id < 0) {
            return;
        }
        if (this.anim == null || this.loadedId != this.id) {
            this.anim = new Animation(this.id, 24, 24);
            this.loadedId = this.id;
        }
        // A delay of 0 or less counts as 1, so the division never fails. With delay 3 and tick 7,
        // frame 7 / 3 = 2 shows, modulo frameCount.
        int step = this.delay > 0 ? this.delay : 1;
        int transform = this.direction == 2 ? 2 : 0;
        // Anchor 33 is HCENTER | BOTTOM, so the mark is centred on x and stands on y.
        this.anim.draw(this.tick / step % this.anim.frameCount, this.x, this.y, transform, 33, canvas);
        if (this.layers != null) {
            if (this.layerAnims == null) {
                this.layerAnims = new Animation[this.layers.length];
                for (int i = 0; i < this.layers.length; ++i) {
                    // Negative ids leave a null slot, which the loop below skips.
                    if (this.layers[i] >= 0) {
                        this.layerAnims[i] = new Animation(this.layers[i], 24, 24);
                    }
                }
            }
            for (int i = 0; i < this.layerAnims.length; ++i) {
                if (this.layerAnims[i] != null) {
                    this.layerAnims[i].draw(this.tick / step % this.layerAnims[i].frameCount, this.x, this.y, transform, 33, canvas);
                }
            }
        }
    }
}
