package game3;

/**
 * A short line of a shard burst, from (x1, y1) to (x2, y2) in thousandths of a pixel, moving by
 * (vx, vy) a tick.
 */
public final class Beam {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int vx;
    public int vy;
    public int kind;
    public int frame;
    public boolean mirrored;

    public void init(int x1, int y1, int x2, int y2, int vx, int vy, boolean mirrored) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.vx = vx;
        this.vy = vy;
        this.mirrored = mirrored;
        // A beam object is reused for a new burst, so its frame count starts again.
        this.frame = 0;
    }

    public void update() {
        // Both ends move by the same step, so the line keeps its length and angle.
        this.x1 += this.vx;
        this.y1 += this.vy;
        this.x2 += this.vx;
        this.y2 += this.vy;
        ++this.frame;
    }
}
