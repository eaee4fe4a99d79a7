/*
 * Single shared list panel over Hero.bagB, whose selection opens a dialog of entry actions and
 * whose confirm and cancel buttons send network actions 1 and 2. getInstance builds it on first
 * use; the constructor chooses the visible buttons by input mode and lays them out once.
 * drawItemInfo renders one entry's title, detail and rewards at a given position.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;

public final class InventoryPanel extends Panel 
{
	static 
	{
		Static.regClass(4);
		cinitclone();
	}

	public static void cinitclone() {
		// Only resets the flag; the instance itself is kept across this reset.
		InventoryPanel.initialized = false;
	}

	public static boolean initialized;
	private Button confirmButton;
	private Button cancelButton;
	public static InventoryPanel instance;

	public static InventoryPanel getInstance() {
		if (InventoryPanel.instance == null) {
			// Lazily created once and reused; it shares Hero.bagB rather than owning a list.
			return InventoryPanel.instance = new InventoryPanel((byte)(-2), Hero.bagB);
		}
		return InventoryPanel.instance;
	}

	/**
	 * The byte argument is ignored; the panel is always built with type -2.
	 */
	private InventoryPanel(final byte b, final EntityList list) {
		super((byte)(-2), list, Strings.panelTitle, 200, 180);
		this.confirmButton = new Button(Strings.confirm, 10, this);
		this.cancelButton = new Button(Strings.cancel, 11, this);
		// The inherited button list is replaced: non-touch devices get Select and Close, touch
		// devices get Cancel only, with Close as the right command.
		super.buttons.clear();
		if (!Game.touchScreen) {
			super.buttons.add(Panel.selectButton);
		}
		else {
			super.buttons.add(this.cancelButton);
		}
		if (Game.touchScreen) {
			super.rightCommand = Panel.closeButton;
		}
		else {
			super.buttons.add(Panel.closeButton);
		}
		super.rightCommand = Panel.closeButton;
		super.centerCommand = Panel.selectButton;
		super.leftCommand = Panel.selectButton;
		super.scrollOffset = 0;
		// Positions the chosen buttons with no vertical shift.
		this.layoutChildren(0, super.buttons);
	}

	public final void onButton(final int n, final int n2) {
		switch (n) {
		case 10: {
			// Confirm with no selected entry sends nothing.
			if (super.selectedEntry != null) {
				Network.getInstance().sendAction((byte)1, super.selectedEntry.uid);
				break;
			}
			break;
		}
		case 11: {
			// Cancel always sends action 2 with a zero id, whatever is selected.
			Network.getInstance().sendAction((byte)2, 0);
			break;
		}
		default: {
			super.onButton(n, n2);
			break;
		}
		}
	}

	/**
	 * Does nothing on an empty list or an out-of-range index, and opens no dialog for the player's
	 * own entry.
	 */
	public final void sendSelectedItem() {
		if (super.items.size() == 0) {
			return;
		}
		if (super.selectedIndex >= 0 && super.selectedIndex < super.items.size()) {
			super.selectedEntry = (Message)super.items.get(super.selectedIndex);
			if (super.selectedEntry != null && super.selectedEntry.uid != World.session.playerId) {
				final EntityList list;
				(list = new EntityList()).add(super.detailButton);
				list.add(super.messageButton);
				list.add(this.confirmButton);
				list.add(super.removeButton);
				Game.showDialog(super.selectedEntry.name, list, true);
			}
		}
	}

	/**
	 * Unlike sendSelectedItem, always opens a dialog: with no valid selection it shows only Cancel
	 * under the placeholder title.
	 */
	public final void sendItemList() {
		final EntityList list = new EntityList();
		String name = Strings.noSelectionTitle;
		if (super.selectedIndex >= 0 && super.selectedIndex < super.items.size()) {
			super.selectedEntry = (Message)super.items.get(super.selectedIndex);
			if (super.selectedEntry != null) {
				list.add(super.detailButton);
				list.add(super.messageButton);
				list.add(this.confirmButton);
				list.add(super.removeButton);
				name = super.selectedEntry.name;
			}
		}
		list.add(this.cancelButton);
		Game.showDialog(name, list, true);
	}

	public final void drawItemInfo(final Canvas canvas, final Message message, final int n, final int n2, final int n3, final int n4) {
		if (message == null) {
			return;
		}
		String string = message.name;
		// A non-negative originZ appends a zone suffix, e.g. 3 gives "name - <zone label> 3".
		if (message.originZ >= 0) {
			string = new StringBuffer(String.valueOf(string)).append(" - ").append(Strings.zoneLabel).append(" ").append(message.originZ).toString();
		}
		BaseHandler.groupIcons.draw(message.group, n + 25, n2 + 5, 0, 3, canvas);
		Fonts.titleFont.drawString(canvas, string, n + 30, n2, 0);
		Fonts.textFont.drawString(canvas, message.detail, n + 25, n2 + Game.lineHeight, 0);
		Actor.drawRewards(canvas, message.rewardA, message.rewardB, message.rewardC, n + 10, n2 + super.extraOffset / 2 + 32, 0);
	}
}
