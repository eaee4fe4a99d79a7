package game3.com.silvershield.onepiece;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image of the game: one read from the jar by path or made from bytes the server sent.
 */
public final class GameImage {
    public final Image image;

    private GameImage(Image image) {
        this.image = image;
    }

    /**
     * Reads the image at the jar path; null when the jar holds no such image.
     */
    public static GameImage load(String path) {
        try {
            // Only IOException, thrown for a path with no image, is caught here.
            return new GameImage(Image.createImage(path));
        } catch (IOException e) {
            System.out.println("no image " + path);
            return null;
        }
    }

    /**
     * Decodes PNG bytes; null when they are missing or not an image.
     */
    public static GameImage createImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new GameImage(Image.createImage(data, 0, data.length));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * These helpers do not check for a null image.
     */
    public static int getWidth(Image image) {
        return image.getWidth();
    }

    public static int getHeight(Image image) {
        return image.getHeight();
    }
}
