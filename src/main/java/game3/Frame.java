package game3;

import game3.com.silvershield.onepiece.GameImage;

/**
 * One image of an ImageBank bank: null until the image is loaded, with its size and the time it
 * was last asked for (ImageBank.release drops the ones not used for a while).
 */
public final class Frame {
    public GameImage image;
    public int width;
    public int height;
    /**
     * Not set here; it stays 0 until the image is asked for.
     */
    public long lastUsed;

    public Frame(GameImage image) {
        this.setImage(image);
    }

    public final void setImage(GameImage image) {
        this.image = image;
        // A null image gives a size of 0 by 0.
        if (image != null) {
            this.width = GameImage.getWidth(image.image);
            this.height = GameImage.getHeight(image.image);
        } else {
            this.width = 0;
            this.height = 0;
        }
    }
}
