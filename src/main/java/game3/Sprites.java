package game3;

/**
 * Frame tables of the monster, npc and pet sheets: one row of frame numbers per state (0 stand,
 * 1 walk, 2 act, 3 hit, 4 down); a frame number is a row of the sheet, so every table only uses
 * rows its sheet has. Also the pose cycles of actors drawn from worn parts.
 */
public final class Sprites {
    /** Five-row sheets of ordinary npcs. */
    public static int[][] standardFrames;
    /** Seven-row sheets of large npcs. */
    public static int[][] largeFrames;
    /** Eight-row sheets of flying npcs. */
    public static int[][] flyingFrames;
    /** Seven-row sheets of swimming npcs. */
    public static int[][] swimmingFrames;
    /** Five-row sheets, the fallback for any other look and for monsters. */
    public static int[][] defaultFrames;
    /** Nine-row sheets of pets. */
    public static int[][] petFrames;
    /** Rows in a sheet of a worn part, and the poses drawn from them. */
    public static int avatarRows;
    public static int[] standCycle;
    public static int[] walkCycle;
    public static int[] attackCycle;
    public static int[] deadCycle;

    static {
        Static.regClass(31);
        cinitclone();
    }

    public static void cinitclone() {
        // Rows 3 and 4 (hit and down) only show sheet row 1. A row's length is its cycle length,
        // so states may cycle at different lengths.
        standardFrames = new int[][]{
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
            {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
            {1, 1, 4, 4, 4, 4, 4, 4},
            {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}
        };
        largeFrames = new int[][]{
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
            {2, 2, 2, 3, 3, 3, 2, 2, 2, 4, 4, 4},
            {5, 5, 5, 6, 6, 6, 6, 6},
            {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}
        };
        // This table uses sheet rows 0 to 7, all eight rows of a flying sheet.
        flyingFrames = new int[][]{
            {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1},
            {3, 3, 3, 4, 4, 4, 5, 5, 5},
            {6, 6, 6, 7, 7, 7, 7, 7},
            {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}
        };
        swimmingFrames = new int[][]{
            {0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1},
            {2, 2, 2, 3, 3, 3, 4, 4, 4},
            {5, 5, 5, 5, 6, 6, 6, 6},
            {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}
        };
        // This table has the same values as standardFrames but is its own array. A change to one
        // does not reach the other.
        defaultFrames = new int[][]{
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
            {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3},
            {1, 1, 4, 4, 4, 4, 4, 4},
            {1, 1, 1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1}
        };
        // This table uses rows 0 to 8 of the nine-row pet sheet. Hit and down run ten entries on
        // row 8.
        petFrames = new int[][]{
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1},
            {2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5},
            {6, 6, 6, 6, 6, 7, 7, 7},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
            {8, 8, 8, 8, 8, 8, 8, 8, 8, 8}
        };
        // The pose cycles below use only rows 0 to 5, within the six rows of a worn part.
        avatarRows = 6;
        standCycle = new int[]{0, 0, 0, 0, 0, 0, 1, 1};
        walkCycle = new int[]{2, 2, 3, 3, 2, 2, 4, 4};
        attackCycle = new int[]{5, 5, 5, 5};
        deadCycle = new int[]{0};
    }
}
