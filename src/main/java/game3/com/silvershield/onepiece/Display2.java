package game3.com.silvershield.onepiece;

/**
 * The size of the game's screen, taken from the canvas when it is shown or resized.
 */
public final class Display2 {
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;

    static {
        game3.Static.regClass(92);
        cinitclone();
    }

    public static void cinitclone() {
        // All four values stay zero until the canvas sets a size.
        screenWidth = 0;
        screenHeight = 0;
        centerX = 0;
        centerY = 0;
    }

    public static void setSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // The centre uses integer halves, so a width of 241 gives centerX 120.
        centerX = width / 2;
        centerY = height / 2;
    }
}
