/*
 * Builds tooltip text and context-menu item lists for an item slot of kind 3. showMessages appends
 * lines in a fixed order: an unmet requirement, the level, the burn and bound markers, then the
 * given messages. Each get method returns a new ElementList holding only the actions that fit the
 * given type or the current selection.
 */
package game5;

import e.com.silvershield.onepiece.ElementList;
import e.com.silvershield.onepiece.Graphics;

public final class TalkWindow extends ItemSlot {

    /**
     * The parent always receives 3 as its type, and kind is set to 3 again after the parent
     * constructor has run.
     */
    public TalkWindow(byte type,  short x,  short y,  String msg, byte arg) {
        super((byte) 3, x, y, msg, arg);
        this.kind = (byte) 3;
    }

    public final void showMessages(ItemStack[] msgs) {
        int i;
        if (this.requiredLevel > 0 && !Commander.useSkillSlot(this.requiredLevel)) {
            this.addLine(Strings.requirementTexts[this.requiredLevel], (byte) 3);
        }

        // The level line uses style 4 when the item's count is at most the session level and style
        // 3 otherwise; with count 5 and session level 3, it gets style 3.
        this.addLine((new StringBuffer(String.valueOf(Strings.levelPrefix))).append(this.count).toString(), this.count <= BattleScreen.session.level ? (byte) 4 : (byte) 3, Effect.defaultKind);
        if (this.burnTicks > 0) {
            this.addLine(Strings.burnLabel, (byte) 6);
        }

        if (this.flag == 2) {
            this.addLine(Strings.boundLabel, (byte) 3);
        }

        for (i = 0; i < msgs.length; ++i) {
            this.addLine(msgs[i].text, msgs[i].value, msgs[i].kind);
        }

    }

    /**
     * Types 0, 1, 2 and 5 get their menu actions; any other type, such as 3 or 4, returns an empty
     * list.
     */
    public final ElementList getItemsByType(byte type) {
        ElementList items = new ElementList();
        if (type == 0) {
            items.add(GameClient.itemMenu.useItem);
            items.add(GameClient.itemMenu.dropItem);
        } else if (type == 1) {
            items.add(GameClient.itemMenu.equipItem);
            items.add(GameClient.itemMenu.unequipItem);
        } else if (type == 2) {
            items.add(GameClient.itemMenu.inspectItem);
        } else if (type == 5) {
            items.add(GameClient.shopMenu.buyItem);
        }

        return items;
    }

    public final ElementList getDefaultItems(byte type) {
        ElementList items;
        (items = new ElementList()).add(MenuActions.back);
        return items;
    }

    public final ElementList getTradeItems() {
        ElementList items;
        (items = new ElementList()).add(TradeActions.offer);
        items.add(TradeActions.cancel);
        return items;
    }

    public final ElementList getSelectedItems() {
        ElementList items = new ElementList();
        // When nothing is selected, an empty list is returned, not null.
        if (SlotBar.selected != null) {
            items.add(SlotBar.selected.button);
        }

        return items;
    }

    public final ElementList getEquipItems() {
        ElementList items = new ElementList();
        if (ChatState.selected != null) {
            items.add(ChatState.selected.button);
        }

        return items;
    }

    public final Spawn createPanel() {
        Spawn panel = Display2.createTooltip(this.origin, Display2.defaultStyle, (short) 3000);
        return panel;
    }

    public final void draw(Graphics canvas, int x, int y, int alpha) {
        super.draw(canvas, x, y, alpha);
    }

    public final void setDisplayMode(int mode) {
        ScreenMode.set(mode);
    }
}
