package game3;

/**
 * The slot panel in its other modes (combining two items, mode 7, and the item exchange modes the
 * server opens): the same cells and result message as ListPanel, with one shared open instance.
 */
public final class ChatState extends ListPanel {
    public static ChatState current;

    /** The mode the server opened the panel in (ListPanel's kind). */
    public byte mode;
    /** The price the server asks before the items are combined. */
    public short number;

    static {
        Static.regClass(102);
        cinitclone();
    }

    public static void cinitclone() {
        current = null;
    }

    public ChatState(byte mode) {
        super(mode);
        this.mode = mode;
        this.bagMode = 4;
        if (mode == 7) {
            // Combining takes two items: only two cells, side by side.
            this.title = Strings.combineTitle;
            this.buttonPos = new int[2][2];
            // For example, width 200 and gap 10 give a step of 90. The cells start at panelX + 39
            // and panelX + 129, each centred in its half.
            int step = (this.width - this.gap * 2) / 2;
            for (int i = 0; i < 2; ++i) {
                this.buttonPos[i][0] = this.panelX + this.gap + step * i + step / 2 - 16;
                this.buttonPos[i][1] = this.panelY + 30;
            }
        }
    }
}
