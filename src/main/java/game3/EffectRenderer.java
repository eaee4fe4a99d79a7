package game3;

import game3.com.silvershield.onepiece.Canvas;

/**
 * Draws the character parts a ship (Fighter) is made of.
 */
public final class EffectRenderer {
    private EffectRenderer() {
    }

    /**
     * Draws layer slot (0..3) of a ship from the character part partId, or for slot 100 + n
     * frame n of that part, standing on x, y and lifted by swing; facing 2 mirrors it. A part
     * the tables or the image bank do not hold yet is not drawn.
     */
    public static void drawPart(Canvas canvas, short partId, int slot, int x, int y, int swing, byte facing) {
        CharPart part = (CharPart) CharPart.parts.get(String.valueOf(partId));
        if (part == null || part.frames.length == 0) {
            return;
        }
        // The part's sheet is asked for in bank 2000; until it arrives its image is null and the
        // part is skipped.
        Frame sheet = ImageBank.load(part.imageId, ImageBank.imagesFrom2000, (short) 2000);
        if (sheet.image == null) {
            return;
        }
        // Only slots of 100 and up pick a frame, wrapped by the frame count: slot 107 on a part of
        // 3 frames draws frame 1. Slots 0..3 always draw frame 0.
        int index = slot >= 100 ? (slot - 100) % part.frames.length : 0;
        short[] cut = part.frames[index];
        canvas.drawRegion(sheet.image, cut[0], cut[1], cut[2], cut[3], facing == 2 ? 2 : 0, x, y - swing, 33);
    }
}
