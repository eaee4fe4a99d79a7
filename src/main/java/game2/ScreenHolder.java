/*
 * Holds either a screen item or a popup command for one slot, never both: setting one clears the
 * other, and currentKind reports 0, 1 or -1 for empty.
 */
package game2;

public final class ScreenHolder {
	public Command popup;
	public Item2 screen;

	public final void setScreen(final Item2 screen) {
		this.screen = screen;
		this.popup = null;
	}

	/**
	 * The slot is stamped onto the popup and its timer reset. If the command's item has kind 2, it
	 * also gets action 1 with value 46.
	 */
	public final void showPopup(final Command popup, final short slot) {
		this.popup = popup;
		this.popup.slot = slot;
		this.screen = null;
		Item item;
		if ((item = Item.find(popup.itemId)).kind == 2) {
			this.popup.setAction((byte) 1, (short) 46, (short) 0);
		}
		this.popup.timer = 0;
	}

	public final byte currentKind() {
		if (this.screen != null) {
			return 0;
		}
		if (this.popup != null) {
			return 1;
		}
		return -1;
	}

	/**
	 * Every weapon slot whose screen matches the item on both sortKey and id is pointed at the new
	 * instance; slots holding other items or no screen are untouched.
	 */
	public static void replaceScreen(final Item2 item2) {
		for (int i = 0; i < Unit.weaponSlots.length; ++i) {
			for (int j = 0; j < Unit.weaponSlots[i].length; ++j) {
				if (Unit.weaponSlots[i][j].screen != null && Unit.weaponSlots[i][j].screen.sortKey == item2.sortKey && Unit.weaponSlots[i][j].screen.id == item2.id) {
					Unit.weaponSlots[i][j].screen = item2;
				}
			}
		}
	}
}
