package game3;

/**
 * The command window the server can open: its text window and the button under it.
 */
public final class CommandMenu {
    public static Button imgCursor;
    public static CommandDialog dialog;

    static {
        // Registers under number 104, then clears both fields.
        Static.regClass(104);
        cinitclone();
    }

    /**
     * Sets both fields back to null. The static block also calls this.
     */
    public static void cinitclone() {
        imgCursor = null;
        dialog = null;
    }
}
