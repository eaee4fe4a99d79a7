/*
 * One grid slot that holds either an item view or a slot entity, never both, since each setter
 * clears the other. getActiveType reports which is held, and replaceInGrid refreshes matching item
 * views across Hero.slotGrid.
 */
package game3;

public final class TargetSelector
{
	public Item currentView;
	public SlotItem currentEntity;

	public final void setView(final Item currentView) {
		this.currentView = currentView;
		this.currentEntity = null;
	}

	/**
	 * The entity must not be null, since its position is written straight away.
	 */
	public final void setEntity(final SlotItem currentEntity, final short position) {
		this.currentEntity = currentEntity;
		this.currentEntity.position = position;
		this.currentView = null;
		final CharacterClass characterClass;
		// Entities whose class kind is 2 start animation 1 with frame 46; every entity's animation
		// tick restarts at 0.
		if ((characterClass = CharacterClass.find(currentEntity.classId)).kind == 2) {
			this.currentEntity.setAnimation((byte)1, (short)46, (short)0);
		}
		this.currentEntity.animationTick = 0;
	}

	/**
	 * Returns 0 for an item view, 1 for an entity and -1 for an empty slot.
	 */
	public final byte getActiveType() {
		if (this.currentView != null) {
			return 0;
		}
		if (this.currentEntity != null) {
			return 1;
		}
		return -1;
	}

	public static void replaceInGrid(final Item item) {
		for (int i = 0; i < Hero.slotGrid.length; ++i) {
			for (int j = 0; j < Hero.slotGrid[i].length; ++j) {
				// Matches on both type and id; slots holding entities are left alone.
				if (Hero.slotGrid[i][j].currentView != null && Hero.slotGrid[i][j].currentView.type == item.type && Hero.slotGrid[i][j].currentView.id == item.id) {
					Hero.slotGrid[i][j].currentView = item;
				}
			}
		}
	}
}
