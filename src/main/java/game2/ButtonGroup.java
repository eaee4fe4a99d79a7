/*
 * Lays out a vertical stack of action buttons for a scene in one or two columns, anchored to the
 * bottom of the rectangle held in originX, originY, width and height; subclasses fill in onButton
 * and draw.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;

public class ButtonGroup extends Scene {
	public byte layoutMode;
	public int originX;
	public int originY;
	public int width;
	public int height;
	public int lineHeight;
	private int startX;
	private int gap;

	public ButtonGroup(final byte layoutMode) {
		this.layoutMode = layoutMode;
	}

	public final void resetState() {
		Game.state = 2;
	}

	/**
	 * Buttons go in pairs across two columns (i % 2) and rows (i / 2), with n shifting them
	 * vertically. A lone button is placed at the centre with no gap. Otherwise, with the 10-pixel
	 * gap, the left column starts at centre - 5 - WIDTH/2 and the right at centre + 5 + WIDTH/2. A
	 * null or empty group leaves everything unchanged.
	 */
	public final void layoutButtons(final int n, final Group group) {
		if (group == null) {
			return;
		}
		if (group.size() > 0) {
			int n2;
			if ((n2 = group.size()) == 1) {
				this.startX = this.originX + this.width / 2;
				this.gap = 0;
			} else {
				this.gap = 10;
				this.startX = this.originX + this.width / 2 - this.gap / 2 - ActionButton.WIDTH / 2;
			}
			for (int i = 0; i < n2; ++i) {
				final ActionButton actionButton;
				(actionButton = (ActionButton) group.get(i)).enabled = false;
				// With exactly three buttons, the third sits alone on the second row, so it is
				// centred instead of taking the left column.
				if (n2 == 3 && i == 2) {
					actionButton.setBounds(this.originX + this.width / 2, this.originY + this.height - ActionButton.HEIGHT - (n2 - 1) / 2 * (ActionButton.HEIGHT + 5) + ActionButton.HEIGHT / 2 + 2 + i / 2 * (ActionButton.HEIGHT + 5) + n - 5, null, actionButton.label);
				} else {
					actionButton.setBounds(this.startX + i % 2 * (ActionButton.WIDTH + this.gap), this.originY + this.height - ActionButton.HEIGHT / 2 - ((n2 - 1) / 2 * ActionButton.HEIGHT + 5) + 2 + i / 2 * (ActionButton.HEIGHT + 5) + n - 5, null, actionButton.label);
				}
				// Every button is first disabled, and only the first is re-enabled, and only when
				// online.
				if (i == 0 && !Game.offline) {
					actionButton.enabled = true;
				}
			}
		}
	}

	public void onButton(final int id, final int value) {
	}

	public void draw(final Canvas canvas) {
	}
}
