package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.GameImage;

/**
 * An object placed on the map (a tree, a house, a lamp), drawn with its base centre at x, y.
 * Its image is one the server sends (ImageBank, map objects from id 3000, animated decor from
 * 4000). Kind 1 objects animate: their image holds square frames one under the other.
 */
public class Shot {
    public int x;
    public int y;
    public byte kind;
    public short imageId;
    private int frame;
    private int ticks;

    public Shot() {
    }

    public Shot(final byte kind, final short imageId, final short x, final short y) {
        this.kind = kind;
        this.imageId = imageId;
        this.x = x;
        this.y = y;
    }

    private GameImage image() {
        if (this.kind == 1) {
            // Kind 1 images come from the animated set; all others come from the map object set.
            return ImageBank.load(this.imageId, ImageBank.imagesFrom4000, (short)4000).image;
        }
        return ImageBank.load(this.imageId, ImageBank.imagesFrom3000, (short)3000).image;
    }

    /**
     * Objects are tested against the view with a margin of 100 pixels, as most are no larger.
     */
    public boolean isVisible() {
        // The base is at y and the image rises above it. So the view reaches 150 pixels below the
        // screen but only 20 above, because an object whose base is below the screen can still
        // show its top.
        return this.x > BaseScreen.view.x - 100 && this.x < BaseScreen.view.x + Display2.screenWidth + 100 && this.y > BaseScreen.view.y - 20 && this.y < BaseScreen.view.y + Display2.screenHeight + 150;
    }

    /**
     * Steps the animation every third frame.
     */
    public void update() {
        if (++this.ticks % 3 == 0) {
            ++this.frame;
        }
    }

    public void paint(final Canvas canvas) {
        final GameImage image = this.image();
        if (image == null) {
            return;
        }
        final int w = GameImage.getWidth(image.image);
        final int h = GameImage.getHeight(image.image);
        // The frame count is height over width, and the animation loops. A 32-wide, 128-tall image
        // has 4 frames, and frame 6 reads from y 64. Kind 1 images wider than tall are drawn
        // whole.
        if (this.kind == 1 && w > 0 && h >= w) {
            canvas.drawRegion(image, 0, this.frame % (h / w) * w, w, w, 0, this.x, this.y, 33);
            return;
        }
        canvas.drawImage(image, this.x, this.y, 33);
    }
}
