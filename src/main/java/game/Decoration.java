/*
 * Defines a Sprite with fixed depth 103 whose hint copies its text. It draws its image id as an
 * icon, and createDisplay offers ShopPanel's primary action only while the inherited frame and
 * state are both zero, otherwise the secondary one.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;

public final class Decoration extends Sprite {
    public Decoration(short typeId, short imageId, String text) {
        this.typeId = typeId;
        this.imageId = imageId;
        depth = 103;
        this.text = text;
        hint = text;
    }

    public final void draw(Canvas canvas, int x, int y, int size) {
        Actor.drawIcon(canvas, imageId, 5, x, y, 2);
    }

    public final EntityList createDisplay(byte mode) {
        EntityList items = new EntityList();
        if (frame == 0 && state == 0) {
            items.add(ShopPanel.primaryAction);
        } else {
            items.add(ShopPanel.secondaryAction);
        }
        return items;
    }
}
