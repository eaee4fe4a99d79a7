package game3.com.silvershield.onepiece;

/**
 * The size of the game's screen, taken from the canvas when it is shown or resized.
 */
public final class Display2 {
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        centerX = width / 2;
        centerY = height / 2;
    }
}
