package game3;

/**
 * A quest offered in a shop list (item type 105): id, reward, name, description, and the ids of
 * its objectives, kept as the item's params.
 */
public final class Quest extends Item {
    public Quest(byte id, short rewardId, String name, String description, short[] objectives) {
        // The reward id takes the slot other items use for a key. The objectives array is stored
        // as params by reference.
        super((byte) 105, id, rewardId, name, (byte) 0);
        this.description = description;
        this.params = objectives;
    }
}
