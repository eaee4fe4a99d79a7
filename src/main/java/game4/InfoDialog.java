/*
 * Item with category 3 that fills its description lines and builds the command lists for its
 * menus. addMessages appends lines in a fixed order: the skill name when skillId is positive and
 * PlayerUnit.useSkill returns false, the required level colored 4 when the player's level meets it
 * and 3 otherwise, a locked line when lockTime is positive, a quest line for itemKind 2, then each
 * given item's text, color and style. Each build method returns a new EntityList, empty when its
 * source command or panel is absent.
 */
package game4;

import d.com.silvershield.onepiece.Canvas;
import d.com.silvershield.onepiece.EntityList;

public final class InfoDialog extends Item {
    public InfoDialog(byte type, short id, short stat, String desc, byte kind) {
        // Passes 3 to the superclass as the type, whatever type is given, and then sets category
        // to 3.
        super((byte) 3, id, stat, desc, kind);
        category = 3;
    }

    public final void addMessages(InventoryItem[] items) {
        if (skillId > 0 && !PlayerUnit.useSkill(skillId)) {
            addLine(Text.skillNames[skillId], (byte) 3);
        }

        addLine(Text.levelLabel + requiredLevel, requiredLevel <= BattleScreen2.player.level ? (byte) 4 : (byte) 3, Slot.defaultStyle);
        if (lockTime > 0) {
            addLine(Text.lockedLabel, (byte) 6);
        }

        if (itemKind == 2) {
            addLine(Text.questItemLabel, (byte) 3);
        }

        for (int i = 0; i < items.length; i++) {
            addLine(items[i].text, items[i].color, items[i].style);
        }
    }

    /**
     * Kind 0 gives equip and unequip, 1 gives use and drop, 2 gives sell, 5 gives feed; any other
     * kind gets an empty list.
     */
    public final EntityList buildTradeList(byte kind) {
        EntityList list = new EntityList();
        if (kind == 0) {
            list.add(App.itemActions.equip);
            list.add(App.itemActions.unequip);
        } else if (kind == 1) {
            list.add(App.itemActions.use);
            list.add(App.itemActions.drop);
        } else if (kind == 2) {
            list.add(App.itemActions.sell);
        } else if (kind == 5) {
            list.add(App.petActions.feed);
        }

        return list;
    }

    public final EntityList buildSkillList(byte kind) {
        EntityList list = new EntityList();
        list.add(ShopMenu.skillCommand);
        return list;
    }

    public final EntityList buildInventoryList() {
        EntityList list = new EntityList();
        list.add(ItemMenu.useCommand);
        list.add(ItemMenu.dropCommand);
        return list;
    }

    public final EntityList buildWeaponList() {
        EntityList weapon = new EntityList();

        if (Hud.weaponPanel != null) {
            weapon.add(Hud.weaponPanel.command);
        }

        return weapon;
    }

    public final EntityList buildArmorList() {
        EntityList list = new EntityList();

        if (Dialog.current != null) {
            list.add(Dialog.current.command);
        }

        return list;
    }

    public final SpriteRef createEffect() {
        return MessageRouter.create(iconId, MessageRouter.defaultType, (short) 3000);
    }

    public final void drawPanel(Canvas canvas, int x, int y, int width) {
        super.drawPanel(canvas, x, y, width);
    }

    public final void selectIndex(int index) {
        Selection.select(index);
    }
}
