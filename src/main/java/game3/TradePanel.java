package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * The trading page of a shop window: the player's goods for sale (Hero.reserves) in a grid; an
 * item's menu offers taking it, putting it back, repairing it and its info, and the buttons go
 * back to the server with the trade panel's kind (99).
 */
public final class TradePanel extends Icons {
    public static final byte KIND = 99;
    public static final int CMD_TRADE = 2;
    public static final int CMD_OPTION = 7;
    public static final int CMD_EXTRA = 9;
    public static final int CMD_EXIT = 10;

    public static Button mainButton;
    public static Button altButton;
    public static Button optionButton;
    public static Button extraButton;

    public Button exitButton;

    static {
        Static.regClass(138);
        cinitclone();
    }

    public static void cinitclone() {
        mainButton = null;
        altButton = null;
        optionButton = null;
        extraButton = null;
    }

    public TradePanel(String title, EntityList items, int x) {
        // The panel's kind is always 99, and every item command sends it back to the server.
        super(title, items, KIND, x);
        build();
    }

    /**
     * The buttons for the selected item.
     */
    public final void openItemMenu() {
        // Without a selected item no menu opens.
        Item item = selectedItem();
        if (item == null) {
            return;
        }
        // The buttons always come in the order main, alt, option, extra, exit. Any button that is
        // null is left out.
        EntityList list = new EntityList();
        if (mainButton != null) {
            list.add(mainButton);
        }
        if (altButton != null) {
            list.add(altButton);
        }
        if (optionButton != null) {
            list.add(optionButton);
        }
        if (extraButton != null) {
            list.add(extraButton);
        }
        if (this.exitButton != null) {
            list.add(this.exitButton);
        }
        Game.showDialog(item.name, list, true);
    }

    public final void onButton(int id, int arg) {
        // The dialog closes first, whichever button was pressed.
        Game.closeDialog();
        Item item = selectedItem();
        switch (id) {
        // Info and exit are handled here and never go to the server. Exit works even with no item
        // selected.
        case CMD_EXTRA:
            if (item != null) {
                BasePanel info = new BasePanel();
                info.showItem(item);
                info.open(Game.currentScreen);
            }
            break;
        case CMD_EXIT:
            Game.back();
            break;
        // Every other id, such as 2 or 7, goes to the server as a byte with the item's id and type
        // and a fixed 1.
        default:
            if (item != null) {
                Network.getInstance().sendItemCommand(KIND, (byte)id, item.id, item.type, (short)1);
            }
            break;
        }
    }
}
