package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;

/**
 * A text placed on the map, centred on x above y.
 */
public final class LabelShot extends Shot {
    public String text;

    public LabelShot(final String text) {
        this.text = text;
    }

    public final void paint(final Canvas canvas) {
        // The text's top is one font height above y, so it ends at y.
        Fonts.small.drawString(canvas, this.text, this.x, this.y - Fonts.small.face.getHeight(), 2);
    }
}
