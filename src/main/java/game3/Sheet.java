package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.GameImage;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An image cut into frames of one size, left to right and then down. The tile sheets of the maps
 * are kept in tiles by path with the time each was last drawn.
 */
public final class Sheet {
    public static Hashtable tiles;
    private final GameImage image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private long lastUse;

    static { Static.regClass(132); cinitclone(); }

    public static void cinitclone() {
        Sheet.tiles = new Hashtable();
    }

    private Sheet(final GameImage image, final int frameWidth, final int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // There is at least one column, so paint never divides by zero. A 100-pixel-wide image of
        // 32-pixel square frames has 3 columns, and frame 7 is read from x 32, y 64.
        this.columns = (image == null) ? 1 : Math.max(1, GameImage.getWidth(image.image) / frameWidth);
    }

    /**
     * The tile sheet at this path, loaded once. A path the jar lacks gives a sheet that draws
     * nothing.
     */
    public static Sheet get(final String path, final int frameWidth, final int frameHeight) {
        // A cached sheet keeps the frame size of its first request; later sizes for the same path
        // are ignored.
        Sheet sheet = (Sheet)Sheet.tiles.get(path);
        if (sheet == null) {
            sheet = new Sheet(GameImage.load(path), frameWidth, frameHeight);
            Sheet.tiles.put(path, sheet);
        }
        // Fetching, not drawing, counts as use for release.
        sheet.lastUse = System.currentTimeMillis();
        return sheet;
    }

    /**
     * Draws one frame with its top left corner at x, y.
     */
    public final void paint(final int frame, final int x, final int y, final Canvas canvas) {
        if (this.image == null) {
            return;
        }
        canvas.drawRegion(this.image, frame % this.columns * this.frameWidth, frame / this.columns * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, 0);
    }

    /**
     * Drops the sheets of the table not drawn for more than the given seconds.
     */
    public static void release(final Hashtable table, final int seconds) {
        // The product is a long, so large second counts do not overflow. With 60, a sheet last
        // fetched over a minute ago is dropped.
        final long limit = System.currentTimeMillis() - seconds * 1000L;
        final Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            if (((Sheet)table.get(key)).lastUse < limit) {
                table.remove(key);
            }
        }
    }
}
