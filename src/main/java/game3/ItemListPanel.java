/*
 * Shows the entries of Hero.cacheA as a scrolling list of 32-pixel rows. Each row has an icon, a
 * label and a second line chosen by the entry's slot, type and kind. Key, touch and button input
 * become a row selection and server commands. The constructor fixes the geometry that paint,
 * drawBorder2 and handlePointer share: rows are laid out from panelY + 25 and shifted up by the
 * scroll bar's offset. handleKeys and handlePointer change selectedRow, then call refreshSelected,
 * which clamps it and restarts the label animation that paint draws and update advances.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

/**
 * Scrolling list of Hero.cacheA rows, with use and drop commands sent to the server under
 * panelId 9.
 */
public final class ItemListPanel extends ListPanel {

	/**
	 * Height of each list row in pixels; paint, handleKeys, handlePointer and the scroll range all
	 * multiply or divide by it, so they change together.
	 */
	private int rowHeight = 32;
	private int padding = 5;

	/**
	 * Drives the scrolling label of the selected row: paint reads its running flag, offset and
	 * width, refreshSelected restarts it and update advances it.
	 */
	private Animator highlightAnim = new Animator(0);

	public static ItemListPanel instance = null;

	public ItemListPanel() {
		this.panelId = 9;
		this.title = Strings.itemListTitle;
		this.busy = 0;
		this.gap = 10;
		this.width = 290;
		this.height = 180;

		// These use the unclamped 290 by 180, so the list is 145 wide and 150 high even when the
		// panel is shrunk to the screen below.
		this.innerWidth = (this.width / 2);
		this.listHeight = (this.height - this.gap * 3);

		this.buttonHeight = 24;

		if (Game.touchScreen) {
			this.buttonHeight = 28;
		}

		if (this.width > Display2.screenWidth) {
			this.width = Display2.screenWidth;
		}

		// Height is capped to the screen less the bottom margin on both edges.
		if (this.height > Display2.screenHeight - (Game.bottomMargin << 1)) {
			this.height = (Display2.screenHeight - (Game.bottomMargin << 1));
		}

		this.panelX = (Display2.centerX - this.width / 2);
		this.panelY = (Display2.centerY - this.height / 2 + 5);

		this.textY = (this.panelX + 5);

		this.contentTop = (this.panelY + 20);

		// Scroll range is the full list height less the visible height, plus 10: with 10 entries
		// it is 10 * 32 - 150 + 10 = 180, and with four entries it is -12.
		int maxHeight = Hero.cacheA.size() * this.rowHeight - this.listHeight + 10;

		this.scrollBar = new ScrollBar(this.panelX, this.panelY + 30, this.width, this.listHeight, 0,
				0, maxHeight, true);

		// The ids -1, 0 and 1 are the cases onButton switches on.
		this.closeButton = new Button(Strings.close, -1, this);
		this.useButton = new Button(Strings.use, 0, this);
		this.dropButton = new Button(Strings.drop, 1, this);

		// On touch screens the close button becomes an icon kept in buttons, which paint and
		// handlePointer walk, and soft-key commands are set only if a keypad exists too; without
		// touch the commands alone carry close and drop.
		if (Game.touchScreen) {
			this.closeButton.place(this.panelX + this.width - 15, this.panelY - 15 + 10 + 8, Panel.icon,
					"");

			this.buttons.add(this.closeButton);

			if (Game.hasKeypad()) {
				this.leftCommand = this.closeButton;
				this.rightCommand = this.dropButton;
			}

		} else {
			this.leftCommand = this.closeButton;
			this.rightCommand = this.dropButton;
		}

		// At width 290 the spare width right of the list is 290 - 30 - 145 = 115, so x is panelX +
		// 145 + 19 and the second position lies 19 << 2 = 76 further right.
		int x = this.panelX + this.innerWidth + (this.width - this.gap * 3 - this.innerWidth) / 6;
		int y = this.panelY + this.height / 2 - this.buttonHeight / 2;

		this.buttonPos = ArrayUtil.newIntMatrix(2, 2);
		this.buttonPos[0][0] = x;
		this.buttonPos[0][1] = y;
		this.buttonPos[1][0] = (x + ((this.width - this.gap * 3 - this.innerWidth) / 6 << 2));
		this.buttonPos[1][1] = y;

		// One slot per button position; onButton sends the drop command only while slots[0] is
		// set.
		slots = new Item[this.buttonPos.length];

		// At the default size this passes 145 - 32 - 10 = 103, the room right of a row's icon once
		// both paddings are taken off, matching the label clip in paint.
		this.highlightAnim = new Animator(this.innerWidth - this.rowHeight - 10);
	}

	public final void onButton(int n, int n2) {
		Item invItem;

		switch (n) {
			case -1: {
				// Close returns to an open overlay first and leaves the screen only when there is
				// none.
				if (this.overlay != null) {
					this.overlay.open(this.overlay.overlay);
				} else {
					Game.back();
					return;
				}
				break;
			}
			case 0: {
				// Use sends the selected entry's id under this panel's id; nothing is sent while
				// no row is selected.
				if ((this.selectedRow >= 0) && (this.selectedRow < Hero.cacheA.size())) {
					invItem = (CharacterClass) Hero.cacheA.get(this.selectedRow);
					Network.getInstance().sendItemCommand(this.panelId, (byte) 9, invItem.id,
							(byte) 104, (short) 0);
				}

				break;
			}
			case 1: {
				// Drop sends fixed zero arguments and does not read the selected row.
				if (slots[0] != null) {
					Network.getInstance().sendItemCommand(this.panelId, (byte) 12, (short) 0,
							(byte) 0, (short) 0);
				}

				break;
			}
			default:
				break;
		}

	}

	/**
	 * The overlay is painted first so the panel lies over it; then come the list under
	 * drawBorder2's clip and origin, then the title, border, buttons and clock.
	 */
	public final void paint(Canvas g) {
		if (this.overlay != null) {
			this.overlay.paint(g);
		}

		Game.setGraphics(g);

		drawBackground(g);
		drawBorder2(g);

		int x = this.padding;
		int y = 0;

		// only rows near the visible window are drawn
		int min = this.scrollBar.offset / this.rowHeight - 1;
		// The window runs from one row above the first visible row to six rows past that start: at
		// scroll offset 100, min is 100 / 32 - 1 = 2 and max is 150 / 32 + 2 + 2 = 8.
		int max = this.listHeight / this.rowHeight + 2 + min;

		// The frame is drawn as four one-pixel lines in list coordinates, so it scrolls with the
		// rows.
		if ((this.selectedRow >= 0) && (this.selectedRow < Hero.cacheA.size())) {
			g.setColor(-330796);

			int w = this.innerWidth - 2;

			g.fillRect(6 + this.padding / 2, this.selectedRow * this.rowHeight, 1, this.rowHeight);
			g.fillRect(6 + w - this.padding / 2 - 1, this.selectedRow * this.rowHeight, 1,
					this.rowHeight);
			g.fillRect(6 + this.padding / 2 + 1, this.selectedRow * this.rowHeight - 1, w
					- this.padding - 1, 1);
			g.fillRect(6 + this.padding / 2 + 1, this.selectedRow * this.rowHeight + this.rowHeight,
					w - this.padding - 1, 1);
		}

		// y grows for every entry, drawn or not, so row i always sits at i * rowHeight.
		for (int i = 0; i < Hero.cacheA.size(); i++) {
			if ((i >= min) && (i <= max)) {
				CharacterClass entry;
				String text = (entry = (CharacterClass) Hero.cacheA.get(i)).label;

				// Slot -1 marks an empty entry, which gets a stock icon and text instead of its
				// own.
				if (entry.slot == -1) {
					BaseHandler.icons.draw(3, x + this.rowHeight / 2, y + this.rowHeight / 2, 0, 3,
							g);

					text = Strings.emptySlot;
				} else {
					entry.drawIcon(g, x + this.rowHeight / 2, y + this.rowHeight / 2);
				}

				// Negative slots use the small font and never scroll; only the selected row
				// scrolls, and only while its animation runs.
				if (entry.slot < 0) {
					Fonts.small.drawString(g, text, x + this.rowHeight + this.padding,
							y + this.padding / 2 + 1, 0);
				} else if ((this.selectedRow == i) && (this.highlightAnim.running)) {
					// scrolling label of the selected row, clipped to its cell
					g.setClip(x + this.rowHeight + this.padding, y, this.highlightAnim.width,
							this.rowHeight);

					Fonts.normal.drawString(g, text, x + this.rowHeight + this.padding - this.highlightAnim.offset,
							y + this.padding / 2 + 1, 0);

					// Calling drawBorder2 again replaces the narrow label clip with the list clip,
					// so later rows are not cut to this cell.
					drawBorder2(g);
				} else {
					Fonts.normal.drawString(g, text, x + this.rowHeight + this.padding, y + this.padding / 2
							+ 1, 0);
				}

				// The second line is picked in order: empty hint, a kind name for type 1, slot and
				// description for kinds 2 and 3, slot with formatted health when stats are shown,
				// else slot with a health bar out of 100.
				if (entry.slot == -1) {
					Fonts.bold.drawString(g, Strings.emptySlotHint, x + this.rowHeight + this.padding,
							y + this.padding / 2 + Game.lineOffset + 1, 0);
				} else if (entry.type == 1) {
					String typeStr = null;

					if (entry.kind == 1) {
						typeStr = Strings.kindOneType;
					} else if (entry.kind == 3) {
						typeStr = Strings.kindThreeType;
					} else {
						typeStr = Strings.otherKindType;
					}

					Fonts.title.drawString(g, typeStr, x + this.rowHeight + this.padding, y + this.padding / 2
							+ Game.lineOffset + 1, 0);
				} else if ((entry.kind == 3) || (entry.kind == 2)) {
					Fonts.title.drawString(g, new StringBuffer().append(Strings.slotLabel).append(": ")
							.append(entry.slot).append(" ").append(entry.describe()).toString(),
							x + this.rowHeight + this.padding,
							y + this.padding / 2 + Game.lineOffset + 1, 0);
				} else if (Game.showStats) {
					Fonts.title.drawString(g, new StringBuffer().append(Strings.slotLabel).append(": ")
							.append(entry.slot).append("+")
							.append(Item.formatValue(entry.health, (byte) 1)).toString(), x + this.rowHeight
							+ this.padding, y + this.padding / 2 + Game.lineOffset + 1, 0);
				} else {
					Fonts.title.drawString(g, new StringBuffer().append(Strings.slotLabel).append(": ")
							.append(entry.slot).toString(), x + this.rowHeight + this.padding,
							y + this.padding / 2 + Game.lineOffset + 1, 0);

					BarDraw.draw(g, (byte) 3, entry.health, 100, x + (this.rowHeight << 1), y + this.padding
							/ 2 + Game.lineOffset + 1, 0, this.padding << 1, this.innerWidth / 2, 1,
							false, 0, false);
				}

			}

			y += this.rowHeight;
		}

		Game.setGraphics(g);
		BarDraw.drawOffset(g, -BarDraw.offsetX + 8, -BarDraw.offsetY + 3);

		// Layer -1 goes under the title and border, and layer 0 is drawn last over everything.
		drawLayer(g, -1);

		drawTitle2(g);
		drawBorder(g);

		if ((this.buttons != null) && (Game.touchScreen)) {
			for (int i = 0; i < this.buttons.size(); i++) {
				Button el1;
				(el1 = (Button) this.buttons.get(i)).draw(g, el1.posX, el1.posY);
			}
		}

		BarDraw.paintClock(g, Display2.centerX - BarDraw.titleWidth / 2, 0 + World.shakeLevel, true);

		drawLayer(g, 0);
	}

	// clips to the list area and moves the origin to the scrolled list
	private void drawBorder2(Canvas g) {
		Game.setGraphics(g);
		// The clip starts 22 pixels below panelY while the origin moves 25. Its height is
		// listHeight - 2, which is 148 at the default size.
		g.setClip(this.panelX + 2, this.panelY + 20 + 2, this.innerWidth, this.listHeight - 1
				- this.padding - 1 + 5);

		g.translate(this.panelX, this.panelY + 25);

		// Row i thus lands at panelY + 25 + i * 32 - offset, the mapping handlePointer undoes.
		g.translate(0, -this.scrollBar.offset);
	}

	public final void update() {
		if (this.overlay != null) {
			this.overlay.update();
		}

		this.scrollBar.update();

		for (int i = 0; i < this.sprites.size(); i++) {
			Sprite sprite1;
			(sprite1 = (Sprite) this.sprites.get(i)).update();

			// Stepping i back keeps the sprite that moved into this index from being skipped.
			if (sprite1.removed) {
				this.sprites.remove(sprite1);
				i--;
			}
		}

		super.update();
		updateLayout();

		this.highlightAnim.update();
	}

	public final void handleKeys() {
		if (this.busy != 0) {
			return;
		}

		boolean changed = false;

		// Keys 1 and 3 move one row up or down; the value may pass either end until
		// refreshSelected clamps it.
		if (Game.isKeyPressed(1)) {
			this.selectedRow -= 1;
			Game.clearKey(1);
			changed = true;
		} else if (Game.isKeyPressed(3)) {
			this.selectedRow += 1;
			Game.clearKey(3);
			changed = true;
		}

		if (changed) {
			// Centres the selected row: for row 5 the offset is 5 * 32 - 75 + 16 = 101, while row
			// 0 gets no half row and stays at -75.
			int offset = this.selectedRow * this.rowHeight - this.listHeight / 2;

			if (this.selectedRow > 0) {
				offset += this.rowHeight / 2;
			}

			this.scrollBar.setOffset(offset);
			refreshSelected();
		}

		super.handleKeys();
		updateSelection();
	}

	public final void refreshSelected() {
		// Clamps against the last index, size - 1; the animation restarts only if the result is a
		// real row.
		this.selectedRow = BaseHandler.clamp(this.selectedRow, (Hero.cacheA.size() - 1), false);

		if ((this.selectedRow >= 0) && (this.selectedRow < Hero.cacheA.size())) {
			CharacterClass entry;

			this.highlightAnim.start((entry = (CharacterClass) Hero.cacheA.get(this.selectedRow)).label,
					Fonts.font);
		}
	}

	public final void handlePointer() {
		if (this.busy != 0) {
			return;
		}

		this.scrollBar.handlePointer();

		// With a touch 70 pixels below contentTop + 5 and a scroll offset of 40, the index is 110
		// / 32 = 3.
		if (Game.inBounds(this.panelX, this.contentTop, this.innerWidth, this.listHeight)) {
			// Rows are counted from the first drawn row, contentTop + 5, plus the scroll offset.
			int offset = Game.touchY - (this.contentTop + 5) + this.scrollBar.offset;
			int index = offset < 0 ? -1 : offset / this.rowHeight;
			int selectTotal = Hero.cacheA.size();

			// Touching the row already selected presses use, touching another row selects it, and
			// a touch past the last entry clears the selection.
			if ((index >= 0) && (index < selectTotal)) {
				Game.touchPending = false;

				if (index == this.selectedRow) {
					this.useButton.press();
				} else {
					this.dragging = false;
					this.selectedRow = index;

					refreshSelected();
				}
			} else {
				this.dragging = false;
				this.selectedRow = -1;
			}
		}

		if (this.buttons != null) {
			for (int i = 0; i < this.buttons.size(); i++) {
				Button el1;
				(el1 = (Button) this.buttons.get(i)).handlePointer();
			}
		}

		super.handlePointer();
	}

	/**
	 * Empty here; the static block calls it right after registering the class under 44.
	 */
	public static void cinitclone() {
	}

	static {
		Static.regClass(44);
		cinitclone();
	}
}
