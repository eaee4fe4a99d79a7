/*
 * Holds either a sprite target or a skill entry: setTarget and select each clear the other, and
 * getTargetType reports 0, 1 or -1 for sprite, entry or neither. updateMatching swaps a new sprite
 * into every Player slot whose target shares its depth and typeId.
 */
package game;

public final class TargetSelector {
    public Sprite target;
    public SkillEntry selected;

    public final void setTarget(Sprite target) {
        this.target = target;
        selected = null;
    }

    public final void select(SkillEntry entry, short slot) {
        selected = entry;
        // entry must not be null, and Card.forType must return a card for its kind.
        selected.slot = slot;
        target = null;
        Card card = Card.forType(entry.kind);
        // Card kind 2 also sets status 1 with 46 and 0, and every selection resets cooldown to 0.
        if (card.kind == 2) {
            selected.setStatus((byte) 1, (short) 46, (short) 0);
        }
        selected.cooldown = 0;
    }

    public final byte getTargetType() {
        if (target != null) {
            return 0;
        }
        if (selected != null) {
            return 1;
        }
        return -1;
    }

    public static void updateMatching(Sprite sprite) {
        for (int i = 0; i < Player.slots.length; i++) {
            for (int j = 0; j < Player.slots[i].length; j++) {
                if (Player.slots[i][j].target == null || Player.slots[i][j].target.depth != sprite.depth || Player.slots[i][j].target.typeId != sprite.typeId) {
                    continue;
                }
                Player.slots[i][j].target = sprite;
            }
        }
    }
}
