/*
 * A lazily created single lobby list panel over Unit.lobbyEntries. Selecting a row opens a dialog
 * menu titled with the row's name, and its send and close buttons post messages through the
 * network client. Each row shows a category icon, the name with an optional level, a description
 * and costs.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.Text;

public final class LobbyPanel extends Panel {
	private ActionButton sendButton;
	private ActionButton closeButton;
	public static boolean built;
	public static LobbyPanel instance;

	/**
	 * The row group is bound on the first call only; later calls return the same panel whatever
	 * the entries are by then.
	 */
	public static LobbyPanel getInstance() {
		if (LobbyPanel.instance == null) {
			return LobbyPanel.instance = new LobbyPanel((byte) (-2), Unit.lobbyEntries);
		}
		return LobbyPanel.instance;
	}

	/**
	 * The type argument is ignored, and -2 is always passed up. Online, the select and back
	 * buttons are laid out. Offline, only the close button is laid out, and back is reachable as
	 * the previous button.
	 */
	private LobbyPanel(final byte type, final Group rows) {
		super((byte) (-2), rows, Strings.lobbyTitle, 200, 180);
		this.sendButton = new ActionButton(Strings.sendText, 10, this);
		this.closeButton = new ActionButton(Strings.closeText, 11, this);
		this.buttons.resetState();
		if (!Game.offline) {
			this.buttons.add(this.selectButton);
		} else {
			this.buttons.add(this.closeButton);
		}
		if (Game.offline) {
			this.prevButton = this.backButton;
		} else {
			this.buttons.add(this.backButton);
		}
		this.nextButton = this.backButton;
		this.firstButton = this.selectButton;
		this.lastButton = this.selectButton;
		this.scroll = 0;
		this.layoutButtons(0, this.buttons);
	}

	/**
	 * Ids 10 and 11 match the send and close buttons built in the constructor. Send posts message
	 * 1 with the selected row's id and does nothing when no row is selected. Close posts message
	 * 2, and every other id goes to the superclass.
	 */
	public final void onButton(final int n, final int e) {
		switch (n) {
		case 10: {
			if (this.selectedEntry != null) {
				NetClient.getInstance().send((byte) 1, this.selectedEntry.id);
				break;
			}
			break;
		}
		case 11: {
			NetClient.getInstance().send((byte) 2, 0);
			break;
		}
		default: {
			super.onButton(n, e);
			break;
		}
		}
	}

	/**
	 * The menu opens only for an in-range selection whose id differs from the current unit, so
	 * selecting your own entry shows nothing.
	 */
	public final void refreshSelection() {
		if (this.rows.size() == 0) {
			return;
		}
		if (this.selectedIndex >= 0 && this.selectedIndex < this.rows.size()) {
			this.selectedEntry = (Message) this.rows.get(this.selectedIndex);
			if (this.selectedEntry != null && this.selectedEntry.id != GameScreen.state.currentUnit) {
				final Group g;
				(g = new Group()).add(this.btnTop);
				g.add(this.btnMiddle);
				g.add(this.sendButton);
				g.add(this.btnBottom);
				Game.dialogs.send(g, 2, this.selectedEntry.name);
			}
		}
	}

	/**
	 * Unlike refreshSelection, this always opens the menu with a close button, titled with the
	 * no-selection text when the index is out of range.
	 */
	public final void refreshList() {
		final Group g = new Group();
		String c = Strings.noSelectionTitle;
		if (this.selectedIndex >= 0 && this.selectedIndex < this.rows.size()) {
			this.selectedEntry = (Message) this.rows.get(this.selectedIndex);
			if (this.selectedEntry != null) {
				g.add(this.btnTop);
				g.add(this.btnMiddle);
				g.add(this.sendButton);
				g.add(this.btnBottom);
				c = this.selectedEntry.name;
			}
		}
		g.add(this.closeButton);
		Game.dialogs.send(g, 2, c);
	}

	/**
	 * A level of 0 or more is appended, as in "name - level 5". The icon sits 25 pixels in, the
	 * title at 30, the description one line gap down, and the costs half a row plus 32 below.
	 */
	public final void drawEntry(final Canvas canvas, final Message message, final int x, final int y, final int n, final int n2) {
		if (message == null) {
			return;
		}
		String s = message.name;
		if (message.level >= 0) {
			s = String.valueOf(s) + " - " + Strings.levelText + " " + message.level;
		}
		Assets.icons.draw(message.category, x + 25, y + 5, 0, 3, canvas);
		Text.titleFont.draw(canvas, s, x + 30, y, 0);
		Text.normalFont.draw(canvas, message.description, x + 25, y + Game.lineGap, 0);
		Entity2.drawCosts(canvas, message.count, message.price, message.duration, x + 10, y + this.lineHeight / 2 + 32, 0);
	}

	public static void cinitclone()
	{
		LobbyPanel.built = false;
	}

	static
	{
		Static.regClass(4); cinitclone();
	}
}
