package game3.com.silvershield.onepiece;

import javax.microedition.lcdui.Graphics;

/**
 * The game's drawing surface for one frame: hands each call on to the frame's
 * javax.microedition.lcdui.Graphics, drawing the game's own images.
 */
public final class Canvas {
    public final Graphics graphics;

    public Canvas(Graphics graphics) {
        this.graphics = graphics;
    }

    public final void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void drawImage(GameImage image, int x, int y, int anchor) {
        if (image != null) {
            // A null image draws nothing.
            graphics.drawImage(image.image, x, y, anchor);
        }
    }

    /**
     * Draws the source rectangle of the image at x, y, turned by one of the Sprite.TRANS_ values.
     */
    public final void drawRegion(GameImage image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        // A zero or negative size draws nothing.
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        // The rectangle is clipped to the image, so frames cut past its edge draw what is there.
        int imageWidth = image.image.getWidth();
        int imageHeight = image.image.getHeight();
        // For example, srcX -4 with width 20 becomes srcX 0 with width 16. On a 32-pixel-wide
        // image, srcX 20 with width 20 becomes width 12. The destination x stays as given.
        if (srcX < 0) {
            width += srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            height += srcY;
            srcY = 0;
        }
        if (srcX + width > imageWidth) {
            width = imageWidth - srcX;
        }
        if (srcY + height > imageHeight) {
            height = imageHeight - srcY;
        }
        // A rectangle wholly outside the image is skipped, because Graphics.drawRegion throws
        // IllegalArgumentException for a region past the image.
        if (width > 0 && height > 0) {
            graphics.drawRegion(image.image, srcX, srcY, width, height, transform, x, y, anchor);
        }
    }
}
