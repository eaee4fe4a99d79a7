package game3;

/**
 * One entry of an item's message list: a chat line on a board (Chat) or an effect entry of an
 * item; type tells which (for a chat line the channel), state how it stands (4 done).
 */
public final class ChatMessage {
    // The type of an entry that is reached at a level of the hero
    public static final byte levelType = 3;

    public int id;
    public int time;
    public String text;
    public byte type;
    public byte color;
    public byte state;

    /**
     * state is not passed in, so a new entry starts at 0 and is not done.
     */
    public ChatMessage(int id, int time, String text, byte type, byte color) {
        this.id = id;
        this.time = time;
        this.text = text;
        this.type = type;
        this.color = color;
    }
}
