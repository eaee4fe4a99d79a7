package game3;

/**
 * A skill offered in a shop list (item type 102): the skill's id, the skill points it costs, the
 * item id, its name and the level it needs.
 */
public final class Skill extends Item {
    public byte skillId;
    public short points;

    public Skill(byte skillId, short points, short itemId, String name, byte level) {
        // The item id fills both id arguments of Item, and 102 is the item type that marks a
        // skill.
        super((byte) 102, itemId, itemId, name, level);
        this.skillId = skillId;
        this.points = points;
    }
}
