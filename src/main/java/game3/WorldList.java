package game3;

/**
 * A list the server sends to choose from (rooms, worlds): its kind, a title and subtitle, and the
 * entries.
 */
public final class WorldList {
    public byte listType;
    public String title;
    public String subtitle;
    public Mob[] entries;

    public final void init(final byte listType, final String title, final String subtitle, final Mob[] entries) {
        this.listType = listType;
        this.title = title;
        this.subtitle = subtitle;
        // The caller's array is kept, not copied, so later changes to it show here.
        this.entries = entries;
    }
}
