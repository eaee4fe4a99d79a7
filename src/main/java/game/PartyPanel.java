/*
 * Builds a single panel lazily that lists Mail entries, each drawn by drawEntry with an icon,
 * name, body and badge. Row actions go through GameState.connection.openDialog with view, chat,
 * invite and remove buttons. The invite and close buttons become requests 1 and 2 sent by
 * EffectManager, and other button ids fall through to Panel.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;

public final class PartyPanel extends Panel {
    public static boolean opened;
    private Button inviteButton = new Button(Text.invite, 10, this);
    private Button closeButton = new Button(Text.close, 11, this);
    public static PartyPanel instance;

    public static void cinitclone() {
        opened = false;
    }

    /**
     * The first call fixes the layout from GameState.busy at that moment; later calls return the
     * same instance.
     */
    public static PartyPanel getInstance() {
        if (instance == null) {
            return instance = new PartyPanel((byte) -2, Player.craftGoods);
        }
        return instance;
    }

    private PartyPanel(byte kind, EntityList items) {
        super((byte) -2, items, Text.partyTitle, 200, 180);
        layout.clear();
        // When busy, the layout holds only closeButton and selection is noItem; otherwise it holds
        // emptyItem and noItem.
        if (!GameState.busy) {
            layout.add(emptyItem);
        } else {
            layout.add(closeButton);
        }
        if (GameState.busy) {
            selection = noItem;
        } else {
            layout.add(noItem);
        }
        // Focus, hover, press and index are reset the same way in both cases before the buttons
        // are positioned.
        focus = noItem;
        hovered = emptyItem;
        pressed = emptyItem;
        index = 0;
        layoutItems(0, layout);
    }

    public final void onButtonPress(int id, int state) {
        switch (id) {
            case 10:
                // Invite sends the selected entry's mailId and does nothing while no row has been
                // chosen.
                if (selected != null) {
                    EffectManager.getInstance().sendRequest((byte) 1, selected.mailId);
                }
                return;
            case 11:
                // Close sends request 2 with 0 as its second argument.
                EffectManager.getInstance().sendRequest((byte) 2, 0);
                return;
            default:
                super.onButtonPress(id, state);
                return;
        }
    }

    public final void requestDetails() {
        // Opens no dialog for an empty list, an out-of-range row, a null entry, or the hero's own
        // entry.
        if (mails.size() == 0) {
            return;
        }
        if (row < 0 || row >= mails.size()) {
            return;
        }
        // selected is updated before the own-entry check, so it stays set even when no dialog
        // opens.
        selected = (Mail) mails.get(row);
        if (selected == null || selected.mailId == GameScreen.hero.playerId) {
            return;
        }
        EntityList list = new EntityList();
        list.add(viewButton);
        list.add(chatButton);
        list.add(inviteButton);
        list.add(removeButton);
        GameState.connection.openDialog(list, 2, selected.title);
    }

    public final void requestList() {
        EntityList list = new EntityList();
        String message = Text.empty;
        // Unlike requestDetails, this always opens a dialog; with no valid row, only closeButton
        // is shown, with Text.empty as the message.
        if (row >= 0 && row < mails.size()) {
            selected = (Mail) mails.get(row);
            if (selected != null) {
                list.add(viewButton);
                list.add(chatButton);
                list.add(inviteButton);
                list.add(removeButton);
                message = selected.title;
            }
        }
        list.add(closeButton);
        GameState.connection.openDialog(list, 2, message);
    }

    public final void drawEntry(Canvas canvas, Mail mail, int x, int y, int slot, int width) {
        if (mail == null) {
            return;
        }
        String name = mail.title;
        // A negative targetId leaves the bare title; 12 yields the title, " - ", Text.levelLabel,
        // a space and 12.
        if (mail.targetId >= 0) {
            name = new StringBuffer(String.valueOf(name)).append(" - ").append(Text.levelLabel).append(" ").append(mail.targetId).toString();
        }
        BaseModule.icons.draw(mail.priority, x + 25, y + 5, 0, 3, canvas);
        game.com.silvershield.onepiece.Fonts.labels.drawString(canvas, name, x + 30, y, 0);
        // The body goes one GameState.lineGap below the name, and the badge sits 32 below the
        // row's middle.
        game.com.silvershield.onepiece.Fonts.messages.drawString(canvas, mail.body, x + 25, y + GameState.lineGap, 0);
        Actor.drawBadge(canvas, mail.width, mail.height, mail.level, x + 10, y + rowHeight / 2 + 32, 0);
    }

    static {
        // Passes id 4 to Static.regClass and clears opened.
        Static.regClass(4);
        cinitclone();
    }
}
