/*
 * Turns the hero's quick-slot grid into bytes and passes them to Hud.cache under the record name
 * SLOTS_RECORD, once for each call to refresh().
 */
package game3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Keeps the hero's quick slots on the phone: refresh() saves what each slot holds (an item by
 * type and id, a skill by its id) whenever the slots change.
 */
public final class Cache {
    public static final String SLOTS_RECORD = "MAIN_slots";

    public static void refresh() {
        // With no grid, nothing is written, so whatever was stored before stays.
        if (Hero.slotGrid == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Layout: the row count, then for each row its length followed by four bytes per slot:
            // kind (0 item, 1 skill, -1 empty), the item type or 0, and a short id. For example, 2
            // rows of 3 slots give 1 + 2 × (1 + 3 × 4) = 27 bytes.
            out.writeByte(Hero.slotGrid.length);
            for (int i = 0; i < Hero.slotGrid.length; ++i) {
                out.writeByte(Hero.slotGrid[i].length);
                for (int j = 0; j < Hero.slotGrid[i].length; ++j) {
                    TargetSelector slot = Hero.slotGrid[i][j];
                    // A slot with both a view and an entity is saved as the item.
                    if (slot != null && slot.currentView != null) {
                        out.writeByte(0);
                        out.writeByte(slot.currentView.type);
                        out.writeShort(slot.currentView.id);
                    } else if (slot != null && slot.currentEntity != null) {
                        out.writeByte(1);
                        out.writeByte(0);
                        out.writeShort(slot.currentEntity.classId);
                    } else {
                        out.writeByte(-1);
                        out.writeByte(0);
                        out.writeShort(-1);
                    }
                }
            }
            Hud.cache(bytes.toByteArray(), SLOTS_RECORD);
        } catch (Exception e) {
            System.out.println("cannot save the slots");
        }
    }
}
