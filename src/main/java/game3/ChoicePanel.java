/*
 * Lays out a list of buttons inside the rectangle given by originX, originY, width and height, two
 * per row from the bottom edge up. The first button gets focus on non-touch devices, and hiding
 * the panel sets Game.pendingState to 2.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;

public class ChoicePanel extends BaseScreen 
{
	public byte style;
	public int originX;
	public int originY;
	public int width;
	public int height;
	public int extraOffset;
	private int contentX;
	private int gap;

	public ChoicePanel(final byte style) {
		this.style = style;
	}

	public final void onHide() {
		Game.pendingState = 2;
	}

	/**
	 * The argument n shifts every button vertically; a null or empty list leaves all fields
	 * unchanged.
	 */
	public final void layoutChildren(final int n, final EntityList list) {
		if (list == null) {
			return;
		}
		if (list.size() > 0) {
			int count;
			// A single button is centred with no gap.
			if ((count = list.size()) == 1) {
				this.contentX = this.originX + this.width / 2;
				this.gap = 0;
			}
			else {
				// Example: originX 0, width 200 and a 60-wide button give contentX 100-5-30=65 and
				// a second column at 65+70=135, symmetric about 100.
				this.gap = 10;
				this.contentX = this.originX + this.width / 2 - this.gap / 2 - Button.buttonWidth / 2;
			}
			// two buttons per row; a third one is centred on its own row
			for (int i = 0; i < count; ++i) {
				final Button button;
				(button = (Button)list.get(i)).focused = false;
				if (count == 3 && i == 2) {
					button.place(this.originX + this.width / 2, this.originY + this.height - Button.buttonHeight - (count - 1) / 2 * (Button.buttonHeight + 5) + Button.buttonHeight / 2 + 2 + i / 2 * (Button.buttonHeight + 5) + n - 5, null, button.label);
				}
				else {
					button.place(this.contentX + i % 2 * (Button.buttonWidth + this.gap), this.originY + this.height - Button.buttonHeight / 2 - ((count - 1) / 2 * Button.buttonHeight + 5) + 2 + i / 2 * (Button.buttonHeight + 5) + n - 5, null, button.label);
				}
				// Focus is cleared on every button above, so only the first ends up focused.
				if (i == 0 && !Game.touchScreen) {
					button.focused = true;
				}
			}
		}
	}

	public void onButton(final int n, final int n2) {
	}

	public void paint(final Canvas canvas) {
	}
}
