/*
 * Base panel with a kind and a bounding box, whose layoutChildren positions a list of Buttons
 * relative to baseX, baseY, width and height; rendering and button handling are empty hooks for
 * subclasses.
 */
package game5;

import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;

public class LayoutPanel extends BaseScreen {
	public byte kind;

	public int baseX;

	public int baseY;

	public int width;

	public int height;

	public int rowHeight;

	public LayoutPanel(byte kind) {
		this.kind = kind;
	}

	public void renderBackground(Graphics g) {
	}

	public final void enterState() {
		GameClient.screenState = 2;
	}

	private int labelX;

	private int gap;

	public void onButtonPressed(int command, int value) {
	}

	// Places the buttons two to a row near the bottom of the panel.
	public final void layoutChildren(int extraOffset, Packet children) {
		if (children == null) {
			return;
		}
		if (children.size() > 0) {
			int count;
			if ((count = children.size()) == 1) {
				labelX = baseX + (width / 2);
				gap = 0;
			} else {
				gap = 10;
				// Two columns sit either side of the panel's center, gap apart, with labelX as the
				// left column's center; i % 2 picks the column and i / 2 the row.
				labelX = (baseX + (width / 2)) - (gap / 2) - (Button.defaultWidth / 2);
			}
			for (int i = 0; i < count; i++) {
				Button button = (Button) children.get(i);
				button.focused = false;
				// With exactly three buttons, the third is centered on its own row.
				if ((count == 3) && (i == 2)) {
					button.place(baseX + (width / 2), (baseY + height) - Button.defaultHeight
							- ((count - 1) / 2 * (Button.defaultHeight + 5)) + (Button.defaultHeight / 2) + 2
							+ (i / 2) * (Button.defaultHeight + 5) + extraOffset - 5, null, button.label);
				} else {
					button.place(labelX + ((i % 2) * (Button.defaultWidth + gap)),
							(baseY + height) - Button.defaultHeight / 2
									- (((count - 1) / 2) * Button.defaultHeight + 5) + 2
									+ (i / 2) * (Button.defaultHeight + 5) + extraOffset - 5,
							null, button.label);
				}
				// Only without touch input does the first button start focused.
				if ((i == 0) && (!GameClient.touchMode)) {
					button.focused = true;
				}
			}
		}
	}
}
