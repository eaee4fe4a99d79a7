/*
 * Builds every style in cinitclone from two system faces, small plain and small bold, so a restart
 * rebuilds them. drawString sets the face and colour on the canvas's Graphics before each draw.
 * wrap measures with that same face, so its lines fit when drawn in that style.
 */
package game3.com.silvershield.onepiece;

import javax.microedition.lcdui.Font;

/**
 * The game's text styles: a face of the phone's system font drawn in one colour. The styles are
 * shared; drawString takes an anchor of 0 (left), 1 (right) or 2 (centred on x).
 */
public final class Fonts {
    public static Fonts font;
    public static Fonts normal;
    public static Fonts small;
    public static Fonts main;
    public static Fonts toast;
    public static Fonts textFont;
    public static Fonts titleFont;
    public static Fonts labelFont;
    public static Fonts title;
    public static Fonts plain;
    public static Fonts bold;

    public final Font face;
    public final int color;

    static {
        game3.Static.regClass(38);
        cinitclone();
    }

    public static void cinitclone() {
        Font plainFace = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font boldFace = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        font = new Fonts(plainFace, 0xffffff);
        normal = new Fonts(plainFace, 0xffffff);
        small = new Fonts(plainFace, 0xdddddd);
        main = new Fonts(boldFace, 0xffff66);
        toast = new Fonts(boldFace, 0xffffff);
        textFont = new Fonts(plainFace, 0x333333);
        titleFont = new Fonts(boldFace, 0x662200);
        labelFont = new Fonts(plainFace, 0xffffcc);
        title = new Fonts(boldFace, 0xffcc00);
        plain = new Fonts(plainFace, 0x222222);
        bold = new Fonts(boldFace, 0x222222);
    }

    private Fonts(Font face, int color) {
        this.face = face;
        this.color = color;
    }

    public final int stringWidth(String text) {
        return face.stringWidth(text);
    }

    public final void drawString(Canvas canvas, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        // Maps the game's anchors to Graphics flags: 1 to RIGHT (8), 2 to HCENTER (1), anything
        // else to LEFT (4). TOP (16) is always added, so y is the top of the text.
        int place = anchor == 1 ? 8 : anchor == 2 ? 1 : 4;
        canvas.graphics.setFont(face);
        canvas.graphics.setColor(color);
        canvas.graphics.drawString(text, x, y, place | 16);
    }

    /**
     * Breaks the text into lines no wider than maxWidth pixels, at spaces where it can and inside
     * a word that alone is wider.
     */
    public final String[] wrap(String text, int maxWidth) {
        java.util.Vector lines = new java.util.Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line one character at a time while the text up to end still fits and no
            // newline comes. lastSpace remembers the last space passed.
            while (end < text.length() && text.charAt(end) != '\n' && face.substringWidth(text, start, end - start + 1) <= maxWidth) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                ++end;
            }
            // Breaks at a space only when width stopped the line. For "ab cd" where "ab c" fits
            // but "ab cd" does not, end stops at 4 and lastSpace is 2, so the line is "ab" and the
            // next starts at 3.
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start) {
                // A single character wider than maxWidth still makes a line of its own, so the
                // loop always advances.
                end = start + 1;
            }
            lines.addElement(text.substring(start, end).trim());
            // Skips the one space or newline that ended the line.
            start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
