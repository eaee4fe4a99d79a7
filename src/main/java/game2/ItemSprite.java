/*
 * An inventory item drawn from its icon id. Its icon list holds a single plain marker when count
 * and level are both zero, and a special marker otherwise.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Group;

public final class ItemSprite extends Item2 {
	public ItemSprite(final short id, final short iconId, final String text) {
		this.id = id;
		this.iconId = iconId;
		this.sortKey = 103;
		this.label = text;
		this.tooltip = text;
	}

	public final void draw(final Canvas canvas, final int n, final int n2, final int n3) {
		Entity2.drawItem(canvas, this.iconId, 5, n, n2, 2);
	}

	public final Group getIcons(final byte b) {
		final Group g = new Group();
		if (this.count == 0 && this.level == 0) {
			g.add(ItemIcons.PLAIN);
		} else {
			g.add(ItemIcons.SPECIAL);
		}
		return g;
	}
}
