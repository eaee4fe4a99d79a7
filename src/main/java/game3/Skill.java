package game3;

import game3.com.silvershield.onepiece.Canvas;

/**
 * A skill offered in a shop list (item type 102): the skill's id, the skill points it costs, the
 * item id, its name and the level it needs.
 */
public final class Skill extends Item {
    public byte skillId;
    public short points;

    public Skill(byte skillId, short points, short itemId, String name, byte level) {
        super((byte) 102, itemId, itemId, name, level);
        this.skillId = skillId;
        this.points = points;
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
        Frame sheet = ImageBank.load(part.imageId, ImageBank.imagesFrom2000, (short) 2000);
        if (sheet.image == null) {
            return;
        }
        int index = slot >= 100 ? (slot - 100) % part.frames.length : 0;
        short[] cut = part.frames[index];
        canvas.drawRegion(sheet.image, cut[0], cut[1], cut[2], cut[3], facing == 2 ? 2 : 0, x, y - swing, 33);
    }
}
