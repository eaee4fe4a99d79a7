package game3;

/**
 * A shot flying from where it was fired to its target point in life ticks (see Sprite.aimBolt);
 * target is the actor it is aimed at, if any.
 */
public final class Projectile {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int targetX;
    public int targetY;
    public int age;
    public int life;
    public int frame;
    public int kind;
    public int phase;
    public int mode;
    public int variant;
    public int speed;
    public int delay;
    public int aimed;
    public int side;
    public boolean finished;
    public Actor target;
    // The hero's quick slot of a key press queued while paused.
    public int slot;

    /**
     * Every field keeps its default of zero, null or false.
     */
    public Projectile() {
    }

    public Projectile(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * One tick of flight.
     */
    public void update() {
        // Only moves by the velocity and counts age. Nothing here checks life, target or finished.
        this.x += this.vx;
        this.y += this.vy;
        ++this.age;
    }
}
