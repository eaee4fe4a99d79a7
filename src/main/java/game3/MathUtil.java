package game3;

import game3.com.silvershield.onepiece.EntityList;

import java.util.Random;

/**
 * Random numbers and integer trigonometry (angles in degrees, 0 pointing right and 90 down the
 * screen; sines and cosines scaled by 1024), and a few list helpers.
 */
public final class MathUtil {
    // sin of 0..90 degrees times 1024
    public static short[] sines;
    // tan of 0..45 degrees times 1024, to find an angle from dx and dy
    public static short[] tangents;
    // depth of each entry while sortByDepth runs
    public static int[] depths;
    public static Random rng;

    static {
        Static.regClass(66);
        cinitclone();
    }

    public static void cinitclone() {
        sines = new short[91];
        for (int i = 0; i <= 90; ++i) {
            // Adding 0.5 rounds to the nearest value: 30 degrees gives 512 and 90 gives 1024.
            sines[i] = (short)(Math.sin(Math.toRadians(i)) * 1024.0 + 0.5);
        }
        tangents = new short[46];
        for (int i = 0; i <= 45; ++i) {
            // The table ends at 45 degrees because angle only looks up ratios from 0 to 1.
            tangents[i] = (short)(Math.tan(Math.toRadians(i)) * 1024.0 + 0.5);
        }
        // Grows to the largest list sorted and never shrinks.
        depths = new int[0];
        rng = new Random();
    }

    /**
     * 0 to n - 1; 0 when n is not positive.
     */
    public static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        // Masking the sign bit keeps the value non-negative before %.
        return (rng.nextInt() & Integer.MAX_VALUE) % n;
    }

    /**
     * min to max, both included.
     */
    public static int range(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + nextInt(max - min + 1);
    }

    /**
     * -n to n.
     */
    public static int signed(int n) {
        if (n < 0) {
            n = -n;
        }
        // For n 3: nextInt(7) gives 0..6, so -3..3. A negative n is flipped first.
        return nextInt((n << 1) + 1) - n;
    }

    /**
     * min to max with a random sign.
     */
    public static int spread(int min, int max) {
        int value = range(min, max);
        // spread(2, 5) gives 2..5 or -5..-2, never a value between.
        return nextInt(2) == 0 ? value : -value;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * The angle brought into 0..359.
     */
    public static int normalize(int angle) {
        // Java's % keeps the sign: -30 % 360 is -30, which then becomes 330.
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    public static int sin(int angle) {
        angle = normalize(angle);
        // Each quadrant folds onto 0..90: sin 150 is sines[30] = 512, and sin 210 is -512.
        if (angle <= 90) {
            return sines[angle];
        }
        if (angle <= 180) {
            return sines[180 - angle];
        }
        if (angle <= 270) {
            return -sines[angle - 180];
        }
        return -sines[360 - angle];
    }

    public static int cos(int angle) {
        // cos 0 is sin 90, which is 1024.
        return sin(angle + 90);
    }

    /**
     * The heading of (dx, dy) in degrees, 0..359.
     */
    public static int angle(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = abs(dx);
        int ay = abs(dy);
        int base;
        // Dividing the smaller by the larger keeps the ratio within 0..1024 and never divides by
        // 0. Steeper headings are 90 minus the flat angle.
        if (ay <= ax) {
            // dx 100, dy 58 gives 593, which falls between tangents[30] = 591 and tangents[31] =
            // 615, so 30.
            base = atan(ay * 1024 / ax);
        } else {
            base = 90 - atan(ax * 1024 / ay);
        }
        if (dx >= 0) {
            // y grows down the screen, so (1, -1) is 315.
            return dy >= 0 ? base : normalize(360 - base);
        }
        // (-1, 1) is 135 and (-1, -1) is 225.
        return dy >= 0 ? 180 - base : 180 + base;
    }

    // 0..45 degrees for a tangent times 1024 between 0 and 1024
    private static int atan(int tangent) {
        int angle = 0;
        // Rounds down to the whole degree at or below the tangent.
        while (angle < 45 && tangents[angle + 1] <= tangent) {
            ++angle;
        }
        return angle;
    }

    /**
     * Orders the actors of the list by the y their feet are drawn at, back to front.
     */
    public static void sortByDepth(EntityList list) {
        int size = list.size();
        if (depths.length < size) {
            depths = new int[size];
        }
        // Depths are taken before anything moves and then shifted along with their entries.
        for (int i = 0; i < size; ++i) {
            Actor actor = (Actor)list.get(i);
            depths[i] = actor.y + actor.depthOffset;
        }
        // Insertion sort is stable, so actors at equal depth keep their list order.
        for (int i = 1; i < size; ++i) {
            int depth = depths[i];
            Object item = list.get(i);
            int j = i - 1;
            while (j >= 0 && depths[j] > depth) {
                depths[j + 1] = depths[j];
                list.set(list.get(j), j + 1);
                --j;
            }
            depths[j + 1] = depth;
            list.set(item, j + 1);
        }
    }

    /**
     * Whether the label boxes of two boats overlap (infoX, infoY, infoWidth wide, infoFontSize
     * high).
     */
    public static boolean intersects(Fighter a, Fighter b) {
        // Strict comparisons: boxes that only share an edge do not count.
        return a.infoX < b.infoX + b.infoWidth && b.infoX < a.infoX + a.infoWidth
                && a.infoY < b.infoY + b.infoFontSize && b.infoY < a.infoY + a.infoFontSize;
    }

    /**
     * A time in ms as minutes and seconds, "m:ss".
     */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        if (seconds < 0) {
            seconds = 0;
        }
        int rest = seconds % 60;
        // 65000 ms gives "1:05"; a negative time gives "0:00".
        return new StringBuffer().append(seconds / 60).append(rest < 10 ? ":0" : ":").append(rest).toString();
    }
}
