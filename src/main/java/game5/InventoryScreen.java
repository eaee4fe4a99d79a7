/*
 * Singleton list screen over Commander.inbox whose rows are Mail entries, drawn by drawItemInfo.
 * Its use and drop buttons carry commands 10 and 11, which onButtonPressed turns into Camera
 * requests, while other commands fall through to the superclass. useSelected and dropSelected
 * build popup menus from the current selectedIndex, storing the chosen row in selected.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;
import game5.com.silvershield.onepiece.TextRenderer;

public final class InventoryScreen extends ListScreen {
	private Button buttonUse = new Button(Strings.useLabel, 10, this);

	private Button buttonDrop = new Button(Strings.dropLabel, 11, this);

	public static boolean loaded;

	public static InventoryScreen instance;

	public static void cinitclone() {
		InventoryScreen.loaded = false;
	}

	public static InventoryScreen getInstance() {
		if (instance == null) {
			instance = new InventoryScreen((byte) (-2), Commander.inbox);
		}
		return instance;
	}

	private InventoryScreen(byte kind, Packet mail) {
		super((byte) (-2), mail, Strings.inventoryTitle, 200, 180);
		buttons.clear();
		// Without touch the list shows confirm and close; with touch it shows drop and moves close
		// to the corner button.
		if (!GameClient.touchMode) {
			buttons.add(confirmButton);
		} else {
			buttons.add(buttonDrop);
		}
		if (GameClient.touchMode) {
			cornerButton = closeButton;
		} else {
			buttons.add(closeButton);
		}
		backAction = closeButton;
		selectAction = confirmButton;
		primaryAction = confirmButton;
		state = (byte) 0;
		layoutChildren(0, buttons);
	}

	public final void onButtonPressed(int command, int value) {
		switch (command) {
			case 10:
				if (selected != null) {
					// Using needs a selection and sends its uid with request type 1; dropping
					// sends type 2 with value 0.
					Camera.getInstance().sendRequest((byte) 1, selected.uid);
				}
				return;
			case 11:
				Camera.getInstance().sendRequest((byte) 2, 0);
				return;
		}
		super.onButtonPressed(command, value);
	}

	public final void useSelected() {
		if (items.size() == 0) {
			return;
		}
		if ((selectedIndex >= 0) && (selectedIndex < items.size())) {
			selected = (Mail) items.get(selectedIndex);
			// No menu appears for a row whose uid equals the session's user id.
			if ((selected != null) && (selected.uid != BattleScreen.session.userId)) {
				Packet event;
				(event = new Packet()).add(openButton);
				event.add(replyButton);
				event.add(buttonUse);
				event.add(removeButton);
				GameClient.popup.show(event, (byte) 2, selected.sender);
			}
		}
	}

	public final void dropSelected() {
		Packet event = new Packet();
		// When no valid row is selected, the popup holds only the drop button under a fixed
		// no-selection title.
		String sender = Strings.noSelectionTitle;
		if ((selectedIndex >= 0) && (selectedIndex < items.size())) {
			selected = (Mail) items.get(selectedIndex);
			if (selected != null) {
				event.add(openButton);
				event.add(replyButton);
				event.add(buttonUse);
				event.add(removeButton);
				sender = selected.sender;
			}
		}
		event.add(buttonDrop);
		GameClient.popup.show(event, (byte) 2, sender);
	}

	public final void drawItemInfo(Graphics g, Mail mail, int x, int y, int width, int height) {
		if (mail == null) {
			return;
		}
		String name = mail.sender;
		// Slots of 0 or more are appended to the name, as in sender - label 3.
		if (mail.slot >= 0) {
			name = name + " - " + Strings.slotLabel + " " + mail.slot;
		}
		BaseHandler.mailIcons.draw(mail.lastIndex, x + 25, y + 5, (byte) 0, (byte) 3, g);
		TextRenderer.titleFont.drawString(g, name, x + 30, y, (byte) 0);
		TextRenderer.bodyFont.drawString(g, mail.subject, x + 25, y + GameClient.lineHeight, (byte) 0);
		Unit.drawAppearance(g, mail.boxWidth, mail.boxHeight, mail.boxFrame, x + 10, y + (rowHeight / 2) + 32, (byte) 0);
	}

	static {
		Static.regClass(4);
		cinitclone();
	}
}
