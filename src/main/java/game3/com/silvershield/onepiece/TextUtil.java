package game3.com.silvershield.onepiece;

import java.util.Vector;

/**
 * Splitting of texts the server sends in one string.
 */
public final class TextUtil {
    /**
     * The parts of the text between the separators; an empty text gives one empty part.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        // The part after the last separator is always added, so "a,,b" gives a, "", b and "a,"
        // gives a, "".
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
