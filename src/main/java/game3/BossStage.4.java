package game3;

import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GraphicsContext;

public final class BossStage
extends Sprite {
    private int dt;
    private EntityList sprites;
    private int phase;

    private void drawFrame(GraphicsContext g) {
        if (this.kind == 0) {
            // The shift by 2 equals multiplying by 4, even when dt is negative, so the sign of dt
            // mirrors every horizontal offset here.
            Controls.drawPart(4, this.x - (this.dt << 2), this.y + 14 - 4 - 8, this.transform, 33, g);
            Controls.drawPart(4, this.x + (this.dt << 2), this.y + 14 - 2 - 8, this.transform, 33, g);
            Controls.drawPart(5, this.x + (this.dt << 3), this.y + 14 - 8, this.transform, 33, g);
            Controls.drawPart(5, this.x + this.dt * 12, this.y + 14 + 2 - 8, this.transform, 33, g);
        } else if (this.kind == 1) {
            Controls.drawPart(2, this.x - this.dt * 5, this.y - 6 - 24, this.transform, 33, g);
            Controls.drawPart(2, this.x + this.dt * 5, this.y - 3 - 16, this.transform, 33, g);
            Controls.drawPart(3, this.x + this.dt * 15, this.y + 2 - 10, this.transform, 33, g);
            Controls.drawPart(3, this.x + this.dt * 25, this.y + 13 - 10, this.transform, 33, g);
        } else if (this.kind == 2) {
            Controls.drawPart(0, this.x - this.dt * 5, this.y - 6 - 24, this.transform, 33, g);
            Controls.drawPart(0, this.x + this.dt * 5, this.y - 3 - 6 - 10, this.transform, 33, g);
            Controls.drawPart(0, this.x + this.dt * 15, this.y + 2 - 10, this.transform, 33, g);
            Controls.drawPart(0, this.x + this.dt * 25, this.y + 13 - 10, this.transform, 33, g);
        }
        // Progress 10 to 13 selects frames 2, 2, 3, 3. The effect is skipped once opponent 1 is
        // down.
        if (this.progress >= 10 && this.progress < 14 && !this.isOpponentDown(1)) {
            Tuning.drawFrame(2 + (this.progress - 10) / 2, this.player.screenX + this.dt * 20, this.player.screenY - 50, this.transform, 3, g);
        }
    }

    private void drawSpritesReverse(GraphicsContext g) {
        // Iterating from the last entry to the first makes earlier entries draw on top. Every
        // entry must be a Bullet, or the cast throws.
        for (int i = this.sprites.size() - 1; i >= 0; --i) {
            Bullet bullet = (Bullet)this.sprites.get(i);
            Controls.drawFrame(bullet.frame, bullet.x, bullet.y, this.transform, 33, g);
        }
    }

    private void drawSpritesAlt(GraphicsContext g) {
        int flip = 0;
        // Flip value 2 applies only while opponent 1 is up and the player is in mode 2.
        if (!this.isOpponentDown(1) && this.player.mode == 2) {
            flip = 2;
        }
        if (this.progress < 6) {
            Tuning.drawFrame(this.progress / 2 % Tuning.frameCount, this.x - 10 * this.dt, this.y, flip, 3, g);
        }
        // Every entry here must be a Bolt. Each frame is held for two ticks.
        for (int i = this.sprites.size() - 1; i >= 0; --i) {
            Bolt bolt = (Bolt)this.sprites.get(i);
            Controls.drawFrame(bolt.tick / 2 % Controls.frameCount, bolt.x, bolt.y, this.transform, 3, g);
        }
    }

    private void drawTiles(GraphicsContext g) {
        for (int i = 0; i < this.sprites.size(); ++i) {
            Bullet bullet = (Bullet)this.sprites.get(i);
            // Age cycles the frames 2, 3, 4.
            Controls.drawFrame(2 + bullet.age % 3, bullet.x, bullet.y, this.transform, 33, g);
        }
    }

    private void drawEdge(GraphicsContext g) {
        if (this.progress <= 2) {
            Controls.drawFrame(this.progress, this.x, this.y, 0, 33, g);
        }
        // Progress 10, 11, 12 gives frames 2, 1, 0, replaying the opening frames in reverse.
        if (this.progress >= 10 && this.progress <= 12) {
            Controls.drawFrame(12 - this.progress, this.x, this.y, 0, 33, g);
        }
    }

    private void drawBanner(GraphicsContext g) {
        // Each window maps to frames -10 and -9. For example, 3-13, 13-23 and 19-29 all give -10.
        // At most one window applies, so the method returns after drawing.
        if (this.progress > 2 && this.progress < 5) {
            Controls.drawFrame(this.progress - 13, this.player.screenX, this.player.screenY - 10, this.transform, 33, g);
            return;
        }
        if (this.progress > 12 && this.progress < 15) {
            Controls.drawFrame(this.progress - 23, this.player.screenX, this.player.screenY - 10, this.transform, 33, g);
            return;
        }
        if (this.progress > 18 && this.progress < 21) {
            Controls.drawFrame(this.progress - 29, this.player.screenX, this.player.screenY - 10, this.transform, 33, g);
        }
    }
}
