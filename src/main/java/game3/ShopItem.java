/*
 * Shop entry of type 103 whose title serves as both name and description. Its action list offers
 * buying while none are held or locked, otherwise using.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;

public final class ShopItem extends Item 
{
	public ShopItem(final short n, final short n2, final String title) {
		this.id = n;
		this.iconId = n2;
		this.type = 103;
		this.name = title;
		this.description = title;
	}

	public final void drawIcon(final Canvas canvas, final int n, final int n2, final int n3) {
		Actor.drawItemIcon(canvas, this.iconId, 5, n, n2, 2);
	}

	public final EntityList getTooltip(final byte b) {
		final EntityList list = new EntityList();
		// Both counts must be zero for Buy; any held or locked copy switches to Use.
		if (this.count == 0 && this.lockedCount == 0) {
			list.add(Icons.buyAction);
		}
		else {
			list.add(Icons.useAction);
		}
		return list;
	}
}
