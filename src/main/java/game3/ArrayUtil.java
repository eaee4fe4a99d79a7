package game3;

/**
 * Makes the rectangular tables the game keeps positions and cells in.
 */
public final class ArrayUtil {
    public static int[][] newIntMatrix(int rows, int columns) {
        // Each row is its own zeroed array. A rows value of 0 gives an empty table.
        int[][] table = new int[rows][];
        for (int i = 0; i < rows; ++i) {
            table[i] = new int[columns];
        }
        return table;
    }

    public static byte[][] newByteMatrix(int rows, int columns) {
        byte[][] table = new byte[rows][];
        for (int i = 0; i < rows; ++i) {
            table[i] = new byte[columns];
        }
        return table;
    }
}
