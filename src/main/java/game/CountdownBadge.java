/*
 * Draws a square cooldown indicator whose sprite frame and digit show how much of maxValue is left
 * in remaining. getByKey keeps one badge per integer key in Player.timers, so callers reuse the
 * same badge.
 */
package game;

public final class CountdownBadge {

    public int maxValue;
    public int remaining = 0;
    public long createdAt;

    public final void draw(game.com.silvershield.onepiece.Canvas g,
            int x,
            int y,
            int size) {

        Animation sprite =
                BaseModule.largeCooldown;

        // Size is capped at 32, and sizes of 24 or less switch to the small sprite.
        if (size > 32) {

            size = 32;
        }

        if (size <= 24) {

            sprite = BaseModule.smallCooldown;
        }

        if (this.maxValue > 0) {
            if (this.remaining > 0) {
                // The frame rises as time drains: with maxValue 5000 and remaining 3000, 3000 /
                // 1000 = 3 gives frame 1.
                int frame = 4 - this.remaining / (this.maxValue / 5);
                if (frame >= 0 && frame <= 5) {
                    g.drawRegion(sprite.image, sprite.frameWidth / 2 - size / 2, sprite.frameWidth / 2 - size / 2 + frame * sprite.frameHeight, size, size, 0, x, y, 0);
                }

                // Whole seconds are shown from 1000 up, tenths below that, so remaining 750 prints
                // 0.7.
                game.com.silvershield.onepiece.Fonts.small.drawString(
                        g,
                        remaining / 1000 == 0
                        ? new StringBuffer("0.").append(
                        remaining % 1000 / 100).toString()
                        : new StringBuffer().append(remaining / 1000).toString(),
                        x + size / 2,
                        y + size / 2 - 5,
                        2);
            } else if (this.remaining > -150) {
                // After reaching zero, a filled rounded square is drawn until remaining falls to
                // -150.
                g.setColor(-1118516);
                g.fillRoundRect(x + 1, y + 1, size - 2, size - 2, 4, 4);

            }
        }
    }

    public final boolean isExpired() {
        if (this.remaining > 0) {
            return false;
        }
        return true;
    }

    public static CountdownBadge getByKey(int key) {
        CountdownBadge badge;
        // A new badge starts at remaining -150 and maxValue 0, so draw paints nothing and
        // isExpired is true.
        if ((badge = (CountdownBadge) Player.timers.lookup(new StringBuffer().append(key).toString())) == null) {
            badge = new CountdownBadge();
            badge.remaining = -150;
            badge.maxValue = 0;
            badge.createdAt = GameState.now;
            Player.timers.store(new StringBuffer().append(key).toString(), badge);
        }
        return badge;
    }
}
