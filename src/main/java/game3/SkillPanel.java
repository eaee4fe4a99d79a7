/*
 * Shows one actor's sheet: clan emblem and name, health and mana bars, level with experience in
 * tenths of a percent, equipment slots and the actor figure. Equipment is looked up in
 * actor.equipment by the slot number as a decimal string. slotPos, built once in the constructor,
 * gives each slot's corner for painting and for touch hits. Keys or touches set selectedSlot and
 * slotItem together, and update waits ten ticks before placing a preview of that item, which paint
 * draws last. A remove button appears only when the static selected message carries this actor's
 * name; pressing it sends its uid and drops it from Message.inbox.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.Fonts;

public final class SkillPanel extends BasePanel {

	private Actor actor;

	/**
	 * Width of the title box behind the actor's name; the touch close button is placed from it
	 * too.
	 */
	private int boxWidth = 120;
	/**
	 * Counts updates while a selected item waits for its preview.
	 */
	private int ticks;

	/**
	 * Top-left corner of each slot, x then y, one pair per Consts.slotCt slot.
	 */
	private int[][] slotPos;

	/**
	 * Item in the selected slot, or null when that slot is empty or nothing is selected; while set
	 * and not yet shown, update counts toward its preview.
	 */
	private Item slotItem;

	/**
	 * Top-left of the preview, kept at least 8 pixels inside the screen.
	 */
	private int previewX;
	private int previewY;

	private boolean previewShown = false;

	/**
	 * Compared by name with the actor to offer removal; buttons 0 and 1 clear it, and it starts
	 * null on class load.
	 */
	public static Message selected = null;

	private Button removeButton;

	public SkillPanel(Actor actor) {

		this.actor = actor;
		this.removeButton = null;

		// A null actor returns before any buttons or layout are built.
		if (actor == null) {
			return;
		}

		// Drops earlier buttons so uiManager holds only this panel's close and remove.
		uiManager.clear();

		this.closeButton = new Button(Strings.close, 1, this);
		this.closeButton = BaseHandler.alignButton(this.closeButton, 2);

		// Remove is offered only when the selected message's name equals the actor's name exactly.
		if ((selected != null) && (selected.name.compareTo(this.actor.name) == 0)) {
			this.removeButton = new Button(Strings.remove, 2, this);
			this.removeButton = BaseHandler.alignButton(this.removeButton, 0);
			this.removeButton = BaseHandler.alignButton(this.removeButton, 1);
			this.rightCommand = this.removeButton;
		}

		this.leftCommand = this.closeButton;

		this.panelWidth = 160;
		this.panelHeight = 135;

		this.panelX = (Display2.centerX - (this.panelWidth / 2));
		this.panelY = (Display2.centerY - (this.panelHeight / 2));

		this.slotSize = 27;

		this.slotPos = new int[Consts.slotCt][];

		// With slotSize 27 the grid starts at startY = panelY + 35 and startX = panelX + 13.
		int startY = (this.panelY + this.slotSize - 7) + 15;
		int startX = this.panelX + (this.panelWidth / 6) - (this.slotSize / 2);

		// slots 8 and 9 sit on a shared row, shifted towards each other
		for (int i = 0; i < this.slotPos.length; i++) {
			// Even slots form the left column and odd slots a column (160 / 3 << 1) + 2 = 108
			// pixels to the right, with rows 27 apart.
			this.slotPos[i] = new int[2];

			// Slots 8 and 9 both fall in row 4, which is lifted one row and lowered 6 pixels, then
			// moved 33 pixels inward, so slot 8 sits at startX + 33 and slot 9 at startX + 75.
			if (i == 8) {
				this.slotPos[i][0] = (startX + (i % 2) * ((this.panelWidth / 3 << 1) + 2)
						+ this.slotSize * 5 / 4);
				this.slotPos[i][1] = (startY - this.slotSize / 2
						+ (i / 2) * this.slotSize - this.slotSize + this.slotSize / 4);
			} else if (i == 9) {
				this.slotPos[i][0] = (startX + (i % 2) * ((this.panelWidth / 3 << 1) + 2)
						- this.slotSize * 5 / 4);
				this.slotPos[i][1] = (startY - this.slotSize / 2
						+ (i / 2) * this.slotSize - this.slotSize + this.slotSize / 4);
			} else {
				this.slotPos[i][0] = (startX + (i % 2) * ((this.panelWidth / 3 << 1) + 2));
				this.slotPos[i][1] = (startY - this.slotSize / 2 + (i / 2) * this.slotSize);
			}
		}

		// On touch screens nothing starts selected and the buttons go into uiManager; key devices
		// get 10 more pixels of height and load the item of the current selectedSlot.
		if (Game.touchScreen) {
			this.selectedSlot = -1;
			this.closeButton.place(this.panelX + this.frameWidth / 2 + this.boxWidth / 2, this.panelY
					- 20 + 8, Panel.icon, "");
			this.uiManager.add(this.closeButton);

			if (this.removeButton != null) {
				this.removeButton = BaseHandler.alignButton(this.removeButton, 0);
				this.uiManager.add(this.removeButton);
			}
		} else {
			this.panelHeight += 10;
			this.previewShown = false;
			this.slotItem = ((Item) this.actor.equipment.get(new StringBuffer().append(
					this.selectedSlot).toString()));
		}

		this.leftCommand = this.closeButton;
	}

	/**
	 * Buttons 0 and 1 clear selected and then reach the base handler; button 2 always returns
	 * before it.
	 */
	public final void onButton(int n, int n2) {
		switch (n) {
			case 0: {
				selected = null;
				break;
			}
			case 1: {
				Game.back();
				selected = null;
				break;
			}
			case 2: {

				if (selected != null) {
					// Sends the message's uid, then removes that same object from Message.inbox,
					// matched by identity.
					Network.getInstance().sendUse((byte) 1, (short) selected.uid);

					if (Message.inbox != null) {
						for (int i = 0; i < Message.inbox.size(); i++) {
							Message dropped;

							if ((dropped = (Message) Message.inbox.get(i)) == selected) {
								Message.inbox.remove(dropped);
								return;
							}
						}
					}
				}
				return;
			}
			default:
				break;
		}

		super.onButton(n, n2);
	}

	/**
	 * Draws outward to inward: frame, title box and name; then, under a clip, clan, bars, level,
	 * slots and figure; then buttons, base contents and the preview on top.
	 */
	public final void paint(Canvas g) {
		Game.setGraphics(g);

		int startY = this.panelY + 4;
		int startX = this.panelX + this.panelWidth / 2;

		drawFrame(g, this.panelX - 5, this.panelY - 32, this.frameWidth + 10, this.panelHeight + 44,
				this.frameWidth + 10);

		g.setColor(-805042);
		g.fillRoundRect((startX - this.boxWidth / 2), this.panelY - 20, this.boxWidth, 16, 4, 4);

		BaseHandler.drawTitle(g, this.actor.name, this.panelX + this.frameWidth / 2, this.panelY - 18, 2,
				6, 5);

		// The clip is centred on the screen with frameWidth, not placed from panelX.
		g.setClip(Display2.centerX - this.frameWidth / 2, this.panelY, this.frameWidth,
				this.panelHeight);

		startY += 4;

		Frame frame;

		// Clan emblem and name are drawn only if the clan has a frame with a loaded image, and the
		// emblem is shifted left by half the name's width.
		if ((this.actor.clan != null) && ((frame = Consumable.getFrame(this.actor.clan.id)) != null)
				&& (frame.image != null)) {
			int offset = 0;
			offset = -Fonts.font.stringWidth(this.actor.clan.name);
			offset /= 2;
			g.drawImage(frame.image, this.panelX + this.panelWidth / 2 + offset, startY, 3);
			Fonts.font.drawString(g, this.actor.clan.name, this.panelX + this.panelWidth / 2 + 9,
					startY - 6, 2);
		}

		startY += 15;

		int bX = (startX - 47) + 18;

		g.drawImage(BarDraw.barIcon, (startX - 47) + 7, startY, 0);

		BarDraw.draw(g, (byte) 1, this.actor.hp, this.actor.maxHp, bX, startY, 0, 9, 66, 0, false, 0,
				false);

		startY += 11;

		BarDraw.draw(g, (byte) 2, this.actor.mp, this.actor.maxMp, bX, startY, 0, 9, 66, 0, false, 0, false);

		startY += 9;

		// expPercent holds tenths of a percent, so 537 prints as 53,7%.
		Fonts.plain.drawString(g, new StringBuffer("Lv.").append(this.actor.level)
				.append(" + ").append(this.actor.expPercent / 10).append(",").append(
						this.actor.expPercent % 10).append("%").toString(), bX, startY, 0);

		startY += 10;

		g.setColor(-15519213);
		g.fillRect(bX, startY, 65, 2);

		int l;

		// The fill scales whole percent to 70 pixels: 537 becomes 53, then 53 * 70 / 100 = 37.
		if ((l = this.actor.expPercent) > 0) {
			l /= 10;
			l = 70 * l;
			l /= 100;
			g.setColor(-13263058);
			g.fillRect(bX, startY, l, 2);
		}

		// Four white marks at 13-pixel steps divide the 65-pixel track.
		for (int i = 1; i < 5; i++) {
			g.setColor(-1);
			g.fillRect(bX + i * 13, startY, 1, 2);
		}
		Item item;
		for (int i = 0; i < Consts.slotCt; i++) {
			// Only slots 0 to 7 get a frame; slots 8 and 9 show just their item.
			if (i < 8) {
				BaseHandler.drawFrame(g, this.slotPos[i][0] - 1, this.slotPos[i][1] - 1,
						this.slotSize - 2, this.slotSize - 2, (byte) 0, 3);
			}

			if ((item = (Item) this.actor.equipment.get(new StringBuffer().append(i).toString())) != null) {
				item.drawSlotBackground(g, this.slotPos[i][0] + this.slotSize / 2 - 1, this.slotPos[i][1]
						+ this.slotSize / 2 - 1, this.slotSize - 3);
				item.drawInSlot(g, this.slotPos[i][0] + this.slotSize / 2 - 1, this.slotPos[i][1]
								+ this.slotSize / 2 - 1, this.slotSize, 1);
			}

			// The selected slot gets a double white outline.
			if (this.selectedSlot == i) {
				g.setColor(-1);
				g.drawRect(this.slotPos[i][0], this.slotPos[i][1], this.slotSize - 4,
						this.slotSize - 4);
				g.drawRect(this.slotPos[i][0] + 1, this.slotPos[i][1] + 1, this.slotSize - 6,
						this.slotSize - 6);
			}
		}
		startY += 50;

		this.actor.draw(g, this.panelX + this.panelWidth / 2, startY, 0, true);
		Game.setGraphics(g);

		if (this.uiManager != null) {
			for (int i = 0; i < this.uiManager.size(); i++) {
				Button button2;
				(button2 = (Button) this.uiManager.get(i)).draw(g, button2.posX, button2.posY);
			}
		}

		super.drawContents(g);

		// The preview comes last so it covers slots and buttons.
		if ((this.previewShown) && (this.slotItem != null)) {
			Panel.draw(g, this.slotItem, null, (byte) 0, this.previewX, this.previewY,
					this.slotItem.width, this.slotItem.height, false);
		}
	}

	public final void update() {
		// the item preview pops up after the selection rested for a few ticks
		if ((this.slotItem != null) && (!this.previewShown)) {
			// The count runs only while an item is selected and its preview hidden; the tenth
			// update places the preview.
			this.ticks += 1;

			if (this.ticks >= 10) {
				this.previewShown = true;

				// Indexes slotPos with selectedSlot, so slotItem may only be non-null while
				// selectedSlot names a slot.
				this.previewX = (this.slotPos[this.selectedSlot][0] + this.slotSize / 2);
				this.previewY = (this.slotPos[this.selectedSlot][1] + this.slotSize);

				Item con;
				int width = 100;
				int height = 40;

				if ((con = this.slotItem) != null) {
					width = con.width;
					height = con.height;
				}

				// Centres the preview under the slot, then pushes it inside an 8-pixel margin: on
				// a 240-wide screen a 100-wide preview at x 150 moves to 240 - 100 - 8 = 132.
				this.previewX -= width / 2;

				if (this.previewX + width > Display2.screenWidth - 8) {
					this.previewX = (Display2.screenWidth - width - 8);
				}

				if (this.previewX < 8) {
					this.previewX = 8;
				}

				// The bottom edge also keeps clear of Game.bottomMargin.
				if (this.previewY + height > Display2.screenHeight - Game.bottomMargin - 8) {
					this.previewY = (Display2.screenHeight - Game.bottomMargin - height - 8);
				}

				if (this.previewY < 8) {
					this.previewY = 8;
				}
			}
		}

		super.update();
	}

	public final void handleKeys() {
		int oldSelectedSlot = this.selectedSlot;
		boolean changed = false;

		// With nothing selected, the first arrow press only selects slot 0; resetKeys clears that
		// press so it does not also move the selection.
		if ((this.selectedSlot == -1)
				&& ((Game.isKeyPressed(0)) || (Game.isKeyPressed(2))
						|| (Game.isKeyPressed(1)) || (Game.isKeyPressed(3)))) {
			this.selectedSlot = 0;
			Game.resetKeys();
			changed = true;
		}

		// Keys 0 and 2 step one slot and may leave the range; keys 1 and 3 step a row of two and
		// never leave it.
		if (Game.isKeyPressed(0)) {
			this.selectedSlot -= 1;
			Game.clearKey(0);
			changed = true;
		} else if (Game.isKeyPressed(2)) {
			this.selectedSlot += 1;
			Game.clearKey(2);
			changed = true;
		} else if (Game.isKeyPressed(1)) {
			if (this.selectedSlot >= 2) {
				this.selectedSlot -= 2;
			}
			Game.clearKey(1);
			changed = true;
		} else if (Game.isKeyPressed(3)) {
			if (this.selectedSlot < Consts.slotCt - 2) {
				this.selectedSlot += 2;
			}
			Game.clearKey(3);
			changed = true;
		}

		if (changed) {
			Item con;
			// slots 8 and 9 share a row; fall back to the occupied one
			if (this.selectedSlot == 8) {
				// From slot 7 a step onto an empty 8 lands on 9 when 9 holds an item; if both are
				// empty the old slot is restored and the method returns without calling
				// super.handleKeys.
				if ((con = (Item) this.actor.equipment.get(new StringBuffer().append(this.selectedSlot)
						.toString())) == null) {
					if ((con = (Item) this.actor.equipment.get("9")) == null) {
						this.selectedSlot = oldSelectedSlot;
						return;
					}

					this.selectedSlot = 9;
				}
			} else if (this.selectedSlot == 9) {
				if ((con = (Item) this.actor.equipment.get(new StringBuffer().append(this.selectedSlot)
						.toString())) == null) {
					if ((con = (Item) this.actor.equipment.get("8")) == null) {
						this.selectedSlot = oldSelectedSlot;
						return;
					}

					this.selectedSlot = 8;
				}
			}

			// An index outside 0 to slotCt - 1, such as -1 from slot 0, clears the selection and
			// the preview.
			if ((this.selectedSlot >= 0) && (this.selectedSlot < Consts.slotCt)) {
				// The item is reloaded only when the slot really changed, so a blocked row move
				// keeps the preview up.
				if (oldSelectedSlot != this.selectedSlot) {
					this.previewShown = false;
					this.slotItem = ((Item) this.actor.equipment.get(new StringBuffer().append(
							this.selectedSlot).toString()));
				}

			} else {
				this.selectedSlot = -1;
				this.previewShown = false;
				this.slotItem = null;
			}
		}

		super.handleKeys();
	}

	public final void handlePointer() {
		if (this.uiManager != null) {
			for (int i = 0; i < this.uiManager.size(); i++) {
				Button button2;
				(button2 = (Button) this.uiManager.get(i)).handlePointer();
			}
		}

		if (Game.touchPending) {
			// This local slot index hides the static selected message.
			int selected = -1;

			for (int j = 0; j < Consts.slotCt; j++) {
				// An empty slot 8 or 9 of this actor is skipped, and the search goes on with the
				// next slot.
				if ((j == 8) || (j == 9)) {
					if ((this.actor.equipment.get(new StringBuffer().append(j).toString())) == null) {
						continue;
					}
				}

				// The hit box is slot-sized and starts 2 pixels up and left of the slot's corner;
				// the first hit wins and consumes the touch.
				if (Game.inBounds(this.slotPos[j][0] - 2, this.slotPos[j][1] - 2,
						this.slotSize, this.slotSize)) {
					selected = j;

					if (selected != this.selectedSlot) {
						this.selectedSlot = selected;
						this.slotItem = ((Item) this.actor.equipment.get(new StringBuffer().append(
								this.selectedSlot).toString()));
						this.previewShown = false;
					}

					Game.touchPending = false;
					break;
				}
			}

			// A touch on no slot clears the selection and the preview.
			if (selected == -1) {
				this.slotItem = null;
				this.previewShown = false;

				this.selectedSlot = -1;
			}
		}

		super.handlePointer();
	}

	/**
	 * The static block runs this right after registering the class under 43, so no message is
	 * selected on class load.
	 */
	public static void cinitclone() {
		selected = null;
	}

	static {
		Static.regClass(43);
		cinitclone();
	}
}
