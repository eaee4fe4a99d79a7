package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * What a quick slot holds, and a skill in use: an item (itemId, classId -1) or a skill (the
 * skill's icon, classId the skill), with the skill's figures for a cast (reach, cost, level,
 * where it lands) and the animation its icon plays while it is used.
 */
public final class SlotItem {
    public short itemId;
    public short classId;
    public long expireTime;
    public short slotIndex;
    // Where the entry came from: 0 the player's own bag.
    public byte origin;
    public int slot;
    public int model;
    public boolean isNpc;
    // The quick slot it sits in.
    public int position;
    public byte animMode;
    public short animFrame;
    public short animStart;
    public int animationTick;
    // A cast: range, speed, cooldown id, mana cost, level, flags, effect type, charges, whether
    // it can be cast from the slot (a new entry can; the sea's vehicle item cannot), and the map
    // point it lands on.
    public int reach;
    public int speed;
    public short spriteKey;
    public int tileCount;
    public int slots;
    public byte flags;
    public byte type;
    public short charges;
    public boolean castable;
    public int x;
    public int y;
    // The path points of a cast that flies along a line, and the side it is cast to (0 or 2).
    public EntityList points;
    public byte side;

    /**
     * An entry made without a skill (classId -1: an item or a crew member) is looked up in the
     * class table by its item id; an entry of the hero's book lends it the cooldown key it waits
     * on.
     */
    public SlotItem(final short itemId, final short classId) {
        this.itemId = itemId;
        // A classId of -1 means no skill, so the item id is used for the class lookup.
        this.classId = (classId == -1) ? itemId : classId;
        this.castable = true;
        // The list starts empty rather than null, so a cast without setPath has no path points.
        this.points = new EntityList();
        final CharacterClass skill = CharacterClass.find(this.classId);
        // An id with no class leaves spriteKey at 0.
        if (skill != null) {
            this.spriteKey = skill.cooldownId;
        }
    }

    /**
     * Where a cast lands, the points it passes through and the side it is cast to.
     */
    public final void setPath(final int x, final int y, final EntityList points, final byte side) {
        this.x = x;
        this.y = y;
        // The caller's list itself is kept, so later changes to it show here.
        this.points = points;
        this.side = side;
    }

    /**
     * Starts the icon animation: mode, the frame to show and the tick it starts at.
     */
    public final void setAnimation(final byte mode, final short frame, final short start) {
        this.animMode = mode;
        this.animFrame = frame;
        this.animStart = start;
        // The tick starts at the start value, so the animation counts from there.
        this.animationTick = start;
    }
}
