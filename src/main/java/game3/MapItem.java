package game3;

import game3.com.silvershield.onepiece.Canvas;

/**
 * An item lying on the map (a monster's drop): its id (what pickup and the server's messages name
 * it by), its type, which is its kind on the map (3 and 4 the loot rules filter, 5 and 7 always
 * taken), name, icon and quality, which is the subtype the loot rules check. A drop of many items
 * flies from where it fell to its own place around it.
 */
public final class MapItem extends Actor {
    public short iconId;
    public byte itemType;
    public byte quality;

    public MapItem(short id, byte itemType, String name, int x, int y, short iconId, byte quality) {
        // A single drop does not fly: its place is where it fell.
        this(id, itemType, name, x, y, iconId, quality, x, y);
    }

    public MapItem(short id, byte itemType, String name, int x, int y, short iconId, byte quality,
            int destX, int destY) {
        // The loot rules read kind and subtype, so they copy itemType and quality.
        this.kind = itemType;
        this.id = id;
        this.iconId = iconId;
        this.itemType = itemType;
        this.name = name;
        this.x = x;
        this.y = y;
        this.quality = quality;
        this.subtype = quality;
        this.targetX = destX;
        this.targetY = destY;
    }

    /**
     * Flies a quarter of the way left to its place each tick until it is there.
     */
    public void update() {
        // Integer division makes the step 0 once the gap is under 4: going from 0 to 100 gives 25,
        // 43, 57 and so on.
        this.x += (this.targetX - this.x) / 4;
        this.y += (this.targetY - this.y) / 4;
        // The snap finishes the flight that quarter steps alone could never end.
        if (Math.abs(this.targetX - this.x) < 4 && Math.abs(this.targetY - this.y) < 4) {
            this.x = this.targetX;
            this.y = this.targetY;
        }
    }

    public void paint(Canvas canvas) {
        canvas.drawImage(BaseHandler.shadowImage, this.x, this.y - 3, 3);
        Actor.drawItemIcon(canvas, this.iconId, this.itemType, this.x, this.y - 8, 3);
    }
}
