/*
 * Tracks whether the active view is a slot screen or a dialog, holding at most one at a time
 * because each setter clears the other; getActiveType reports 0, 1, or -1 for neither.
 */
package game5;

public final class SceneManager {
	public ItemSlot screen;

	public Dialog2 dialog;

	public final void setScreen(ItemSlot screen) {
		this.screen = screen;
		dialog = null;
	}

	public final void openDialog(Dialog2 dialog, short sourceId) {
		this.dialog = dialog;
		this.dialog.sourceId = sourceId;
		screen = null;
		Mob mob;
		// Dialogs whose mob is of kind 2 get apply(1, 46, 0) before progress resets to 0.
		if ((mob = Mob.get(this.dialog.mobId)).kind == 2) {
			this.dialog.apply((byte) 1, (short) 46, (short) 0);
		}
		this.dialog.progress = 0;
	}

	public final byte getActiveType() {
		if (screen != null) {
			return (byte) 0;
		}
		if (dialog != null) {
			return (byte) 1;
		}
		return (byte) (-1);
	}

	/**
	 * Replaces every slot's screen that has the same type and id as the given
	 * one with the given screen.
	 */
	public static void refreshScreens(ItemSlot screen) {
		for (int i = 0; i < Commander.slotsByDir.length; i++) {
			for (int j = 0; j < Commander.slotsByDir[i].length; j++) {
				// Matching is by type and id, not by identity.
				if ((Commander.slotsByDir[i][j].screen != null)
						&& (Commander.slotsByDir[i][j].screen.type == screen.type)
						&& (Commander.slotsByDir[i][j].screen.id == screen.id)) {
					Commander.slotsByDir[i][j].screen = screen;
				}
			}
		}
	}
}
