package game3;

/**
 * One option the server offers in an option window: its type (0 and 2 carry two texts, 1 four),
 * its texts and an extra value sent back with the choice.
 */
public final class DialogOption {
    public byte type;
    public String[] texts;
    /**
     * One byte, so the value sent back lies in -128 to 127.
     */
    public byte extra;
}
