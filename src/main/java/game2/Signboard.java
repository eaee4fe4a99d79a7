/*
 * An Item2 of type 5 that draws a one-line text label after its base image, appends chat lines to
 * chatLog as Messages entries, and loads its image from the object cache. A failed lookup is
 * printed, and null is returned.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;

public final class Signboard extends Item2 {
    public Signboard(byte type, short id, String text) {
        super((byte) 5, id, id, text, (byte) 0);
        this.layout = 2;
        this.lineCount = 1;
        this.text = text;
    }

    public final void sendChat(String line, byte channel, byte style) {
        // Each line is stored with -1 and 0 as its leading values, plus its channel and style.
        this.chatLog.add(new Messages(-1, 0, line, channel, style));
    }

    public final void draw(Canvas canvas, int x, int y, int anchor) {
        super.draw(canvas, x, y, anchor);
        this.drawLabel(canvas, x, y, anchor);
    }

    public final Frame getFrame() {
        Frame spriteFrame = null;
        try {
            spriteFrame = Cache.get(this.imageId, Cache.objects, (short) 6000);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return spriteFrame;
    }
}
