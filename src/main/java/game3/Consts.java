package game3;

/**
 * Fixed sizes of the game.
 */
public final class Consts {
    /** Equipment slots of a character: two columns of four, and two between them below. */
    public static final int slotCt = 10;
}
