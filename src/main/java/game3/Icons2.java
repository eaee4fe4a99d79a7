/*
 * Builds one shared Icons2 instance and fifteen buttons that all report to it, so any box can
 * reuse these buttons without making new ones. onButton splits on the id: ids of 50 and above are
 * passed through, and smaller ids act on the message saved in `message`. For a message answer, the
 * box closes first and the message is marked inactive. Then the answer is sent to the server, or a
 * chat or detail view opens.
 */
package game3;

/**
 * The commands the game offers in its boxes again and again: the answers to a message (Message
 * puts the message being answered in `message`) and the actions on an item. A message answer is
 * carried out here; an item action goes to the screen under the box, which knows the item
 * (ids ITEM_USE .. ITEM_BUY).
 */
public final class Icons2 extends BaseScreen {
    public static final int DECLINE = 0;
    public static final int ACCEPT = 1;
    public static final int REPLY = 2;
    public static final int DETAILS = 3;
    public static final int READ = 4;
    public static final int ITEM_USE = 50;
    public static final int ITEM_DROP = 51;
    public static final int ITEM_EQUIP = 52;
    public static final int ITEM_UNEQUIP = 53;
    public static final int ITEM_SELL = 54;
    public static final int ITEM_BUY = 55;

    public static Icons2 handler;
    /** The message the open box answers. */
    public static Message message;

    public static Button acceptRequest;
    public static Button acceptInvite;
    public static Button acceptOffer;
    public static Button acceptJoin;
    public static Button acceptChallenge;
    public static Button decline;
    public static Button reply;
    public static Button details;
    public static Button readNotice;
    public static Button useCommand;
    public static Button dropCommand;
    public static Button equipCommand;
    public static Button unequipCommand;
    public static Button sellCommand;
    public static Button buyCommand;

    static {
        Static.regClass(115);
        cinitclone();
    }

    public static void cinitclone() {
        // The handler is created before the buttons because each button takes it as its target;
        // reversing the order would hand them a null target.
        handler = new Icons2();
        message = null;
        // The five accept buttons differ only in label; all carry ACCEPT, so onButton treats an
        // accepted invite, offer, join or challenge the same way.
        acceptRequest = new Button(Strings.acceptLabel, ACCEPT, handler);
        acceptInvite = new Button(Strings.joinLabel, ACCEPT, handler);
        acceptOffer = new Button(Strings.acceptLabel, ACCEPT, handler);
        acceptJoin = new Button(Strings.acceptLabel, ACCEPT, handler);
        acceptChallenge = new Button(Strings.fightLabel, ACCEPT, handler);
        decline = new Button(Strings.declineLabel, DECLINE, handler);
        reply = new Button(Strings.replyLabel, REPLY, handler);
        details = new Button(Strings.detailsLabel, DETAILS, handler);
        readNotice = new Button(Strings.okLabel, READ, handler);
        useCommand = new Button(Strings.use, ITEM_USE, handler);
        dropCommand = new Button(Strings.drop, ITEM_DROP, handler);
        equipCommand = new Button(Strings.equipLabel, ITEM_EQUIP, handler);
        unequipCommand = new Button(Strings.unequipLabel, ITEM_UNEQUIP, handler);
        sellCommand = new Button(Strings.sellLabel, ITEM_SELL, handler);
        buyCommand = new Button(Strings.buyLabel, ITEM_BUY, handler);
    }

    public final void onButton(int id, int arg) {
        // The message is copied before `message` is cleared, so the answer below still has it
        // after the box is gone.
        Message answered = message;
        // Every id from 50 up, even one past ITEM_BUY, goes to the current screen; this path
        // leaves `message` set.
        if (id >= ITEM_USE) {
            Game.closeDialog();
            if (Game.currentScreen != null) {
                Game.currentScreen.onButton(id, arg);
            }
            return;
        }
        message = null;
        Game.closeDialog();
        if (answered == null) {
            return;
        }
        answered.active = false;
        if (id == ACCEPT) {
            Network.getInstance().sendMessageReply(answered.type, answered.uid, true);
            Message.inbox.remove(answered);
        } else if (id == DECLINE) {
            // For message types 2 and 5, declining only closes the box: no reply is sent and the
            // message stays in the inbox, now inactive.
            if (answered.type != 2 && answered.type != 5) {
                Network.getInstance().sendMessageReply(answered.type, answered.uid, false);
                Message.inbox.remove(answered);
            }
        } else if (id == REPLY) {
            // The chat opens a conversation with the sender's name and empty texts, stacked over
            // the current screen.
            Game.chatScreen.openConversation(answered.name, "", "", (byte) 0, true);
            Game.chatScreen.open(Game.currentScreen);
        } else if (id == DETAILS) {
            Game.showMessage(answered.detail);
        }
    }
}
