package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.GameImage;

/**
 * Frames of equal size cut from one image: draw() takes frame n from a single column (frame n at
 * y = n * height), drawAlt() reads the image as a grid, row by row. The effect images are
 * "/skill/<id>.png" in the jar; without the image nothing is drawn.
 */
public final class Animation {
    public int frameCount;
    public int width;
    public int height;
    private GameImage picture;

    public Animation(int id, int width, int height) {
        this(GameImage.load("/skill/" + id + ".png"), width, height, 0);
    }

    public Animation(int id, int width, int height, int frameCount) {
        this(GameImage.load("/skill/" + id + ".png"), width, height, frameCount);
    }

    public Animation(GameImage picture, int width, int height) {
        this(picture, width, height, 0);
    }

    private Animation(GameImage picture, int width, int height, int frameCount) {
        this.picture = picture;
        // Width and height are at least 1, so the frame count and frame offsets never divide by
        // zero.
        this.width = width > 0 ? width : 1;
        this.height = height > 0 ? height : 1;
        if (frameCount <= 0 && picture != null) {
            // The frame count comes from the image height. A 96 px tall image cut at 24 gives 4
            // frames.
            frameCount = GameImage.getHeight(picture.image) / this.height;
        }
        // There is always at least one frame, so callers can take tick % frameCount safely.
        this.frameCount = frameCount > 0 ? frameCount : 1;
    }

    public GameImage image() {
        return this.picture;
    }

    /**
     * Frame n of the column; transform is a Sprite transform (2 mirrors), anchor a Graphics anchor.
     */
    public void draw(int frame, int x, int y, int transform, int anchor, Canvas canvas) {
        if (this.picture == null || frame < 0) {
            return;
        }
        // Frames past the end hold on the last frame; drawAlt draws nothing for them instead.
        if (frame >= this.frameCount) {
            frame = this.frameCount - 1;
        }
        canvas.drawRegion(this.picture, 0, frame * this.height, this.width, this.height, transform, x, y, anchor);
    }

    /**
     * Frame n of the image read as a grid of frames, left to right and then down.
     */
    public void drawAlt(int frame, int x, int y, int transform, int anchor, Canvas canvas) {
        if (this.picture == null || frame < 0) {
            return;
        }
        // For example, a 72 x 48 image cut at 24 x 24 has 3 columns and 2 rows, and frame 4 is
        // taken at (24, 24). An image shorter than one frame has 0 rows and draws nothing.
        int columns = GameImage.getWidth(this.picture.image) / this.width;
        if (columns < 1) {
            columns = 1;
        }
        int rows = GameImage.getHeight(this.picture.image) / this.height;
        if (frame >= columns * rows) {
            return;
        }
        canvas.drawRegion(this.picture, frame % columns * this.width, frame / columns * this.height, this.width, this.height, transform, x, y, anchor);
    }
}
