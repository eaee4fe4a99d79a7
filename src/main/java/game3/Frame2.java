package game3;

/**
 * One frame of a SpriteData sheet: the parts it is put together from.
 */
public final class Frame2 {
    /**
     * Parts of one frame, listed in drawing order.
     */
    public FramePart[] parts;
}
