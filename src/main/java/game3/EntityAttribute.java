package game3;

/**
 * One goal of a quest entry: its type (1 defeat monsters of targetId, 2 be hit by skills of
 * targetId, ...), and how far it is: progress out of goal.
 */
public final class EntityAttribute {
    // Names by id of the quest items and of the stats and effects items give, from the
    // potion/quest name table
    public static String[] names;

    public byte type;
    public short targetId;
    public short progress;
    public short goal;

    static {
        Static.regClass(34);
        cinitclone();
    }

    public static void cinitclone() {
        // Empty until the name table is read, so an id must be checked against the length.
        names = new String[0];
    }

    public EntityAttribute(byte type) {
        this.type = type;
    }

    /**
     * Progress and goal are kept as given; nothing here holds progress within goal.
     */
    public final void setValues(short targetId, short progress, short goal) {
        this.targetId = targetId;
        this.progress = progress;
        this.goal = goal;
    }
}
