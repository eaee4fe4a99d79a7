package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.GameImage;

/**
 * A monster on the map (kind 1): walks where the server sends it and is drawn from its sprite
 * sheet in the character bank, one frame row per pose. The pet (Monster) is one too.
 */
public class Entity extends Actor {
    /** The skill use that summoned it, if any. */
    public SlotItem ownerRef;
    public short spawnIndex;
    /** What it holds (an actor it carries), let go by release. */
    public Actor carried;
    public Actor linkedEntity;
    public Item equipped;
    public boolean moving;

    public Entity() {
        // Kind 1 marks a monster; the other constructor sets it too.
        this.kind = 1;
    }

    public Entity(short id, int x, int y) {
        this.kind = 1;
        this.id = id;
        this.x = x;
        this.y = y;
        // Target and home start at the spawn point, so it stands still until the server moves it.
        this.targetX = x;
        this.targetY = y;
        this.homeX = x;
        this.homeY = y;
        // The sprite is the id until spawn sets it to the monster type.
        this.spriteId = id;
        this.animations = Sprites.defaultFrames;
        this.frameCount = 5;
        this.setSpeed(5, 5);
    }

    /**
     * A new monster of that type standing at (x, y), named as the monster table names the type.
     */
    public static Entity spawn(short id, short x, short y, short typeId) {
        Entity entity = new Entity(id, x, y);
        entity.typeId = typeId;
        entity.spriteId = typeId;
        // the spawn message names no monster: its type's entry in the monster table does
        MonData type = find(typeId);
        // An unknown type keeps the name the constructor left.
        if (type != null) {
            entity.name = type.name;
        }
        return entity;
    }

    /**
     * The monster table entry of a monster type (its name, level, hit points), or null.
     */
    public static MonData find(int typeId) {
        // The table is keyed by the type id as a decimal string: type 12 is found under "12".
        return (MonData) MonData.table.get(String.valueOf(typeId));
    }

    /**
     * Drops what it carries where it stands.
     */
    public final void release() {
        if (this.carried != null) {
            this.carried.x = this.x;
            this.carried.y = this.y;
            // The carried actor's target is set to where it lands, so it does not walk back to an
            // old target.
            this.carried.targetX = this.x;
            this.carried.targetY = this.y;
            this.carried = null;
        }
    }

    public void update() {
        this.updateStatus();
        this.advanceFrame();
        // In states 4 and 2 it neither walks nor animates a walk; its speed is zeroed so it cannot
        // drift.
        if (this.state != 4 && this.state != 2) {
            this.moveTowardTarget();
            this.moving = this.velX != 0 || this.velY != 0;
            this.updateWalkAnimation();
        } else {
            this.velX = 0;
            this.velY = 0;
            this.moving = false;
        }
        super.update();
        // Placed after super.update, so the carried actor follows this frame's position, held half
        // its height up.
        if (this.carried != null) {
            this.carried.x = this.x;
            this.carried.y = this.y - this.height / 2;
        }
        // Counts frames down only in state 4; a delay already at 0 never sets removed here.
        if (this.state == 4 && this.removeDelay > 0) {
            --this.removeDelay;
            if (this.removeDelay == 0) {
                this.removed = true;
            }
        }
    }

    public void paint(Canvas canvas) {
        if (this.hidden || this.animations == null) {
            return;
        }
        Frame frame = ImageBank.load(this.spriteId, ImageBank.imagesFrom1000, (short) 1000);
        // The shadow is drawn even while the sprite sheet is still loading.
        canvas.drawImage(BaseHandler.shadowImage, this.x, this.y - 3, 3);
        if (frame.image != null) {
            // The size comes from the first loaded sheet: one frame row per frame, so a sheet 200
            // high with 5 frames gives rows 40 high.
            if (this.width <= 0 || this.height <= 0) {
                this.height = GameImage.getHeight(frame.image.image) / this.frameCount;
                this.width = GameImage.getWidth(frame.image.image);
            }
            // A state without its own animation row uses row 0.
            int animation = this.state < this.animations.length ? this.state : 0;
            // After a change of state the frame index can be past the end of a shorter row; it
            // starts that row again.
            if (this.frameIndex > this.animations[animation].length - 1) {
                this.frameIndex = 0;
            }
            canvas.drawRegion(frame.image, 0, this.animations[animation][this.frameIndex] * this.height, this.width, this.height, this.direction == 2 ? 2 : 0, this.x, this.y - this.lift, 33);
        }
        this.drawLabel(canvas, (byte) 0, 0);
    }
}
