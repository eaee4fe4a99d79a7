/*
 * An item subtype of category 3 that writes its own description lines and hands out item groups
 * gathered from global inventory, storage, equipment, hotbar and session state. Each getter builds
 * a new Group and adds nothing when the source is missing or the tab is unknown.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;

final public class InfoPanel extends Item2 {

    public InfoPanel(byte b, short s, short s2, String str, byte style) {
        super((byte) 3, s, s2, str, style);
        this.category = (byte) 3;
    }

    /**
     * Lines are added in a fixed order: unmet requirement text, level line, bound note, rare note
     * when rarity is 2, then each slot's text. The level line uses style 4 when the player's level
     * is at least the required level, else 3; a requirement of 10 at level 12 gives 4.
     */
    public final void appendLines(InventorySlot[] slots) {
        if (this.requirement > (byte) 0 && !GameState.meetsRequirement(this.requirement)) {
            addLine(Strings.requirementTexts[this.requirement], (byte) 3);
        }
        addStyledLine(String.valueOf(Strings.levelLabel) + this.requiredLevel, this.requiredLevel <= GameScreen.state.level ? (byte) 4 : (byte) 3, TextStyle.plain);
        if (this.bound > (byte) 0) {
            addLine(Strings.boundText, (byte) 6);
        }
        if (this.rarity == 2) {
            addLine(Strings.rareText, (byte) 3);
        }
        for (int i = 0; i < slots.length; i++) {
            addStyledLine(slots[i].text, slots[i].color, slots[i].style);
        }
    }

    /**
     * Tabs 0, 1, 2 and 5 map to inventory or storage lists; any other value returns an empty
     * group.
     */
    public final Group getTabItems(byte b) {
        Group group = new Group();
        if (b == (byte) 0) {
            group.add(Game.inventory.weapons);
            group.add(Game.inventory.armors);
        } else if (b == (byte) 1) {
            group.add(Game.inventory.potions);
            group.add(Game.inventory.scrolls);
        } else if (b == (byte) 2) {
            group.add(Game.inventory.materials);
        } else if (b == (byte) 5) {
            group.add(Game.storage.items);
        }
        return group;
    }

    public final Group getSpecialItems(byte b) {
        Group group = new Group();
        group.add(SpecialItems.list);
        return group;
    }

    public final Group getEquipItems() {
        Group group = new Group();
        group.add(Equipment.worn);
        group.add(Equipment.spare);
        return group;
    }

    /**
     * Empty when no hotbar is current; getSellItems likewise returns an empty group without a
     * session.
     */
    public final Group getCraftItems() {
        Group group = new Group();
        if (Hotbar.current != null) {
            group.add(Hotbar.current.items);
        }
        return group;
    }

    public final Group getSellItems() {
        Group group = new Group();
        if (Session.current != null) {
            group.add(Session.current.items);
        }
        return group;
    }

    public final Frame createScroll() {
        return Cache.get(this.iconId, Cache.icons, (short) 3000);
    }

    public final void drawEntry(Canvas canvas, int index, int y, int width) {
        super.drawEntry(canvas, index, y, width);
    }

    public final void setPage(int page) {
        Pager.show(page);
    }

}
