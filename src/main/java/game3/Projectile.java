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
    public int startX;
    public int startY;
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
    public byte side;
    public boolean finished;
    public Actor target;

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
        this.x += this.vx;
        this.y += this.vy;
        ++this.age;
    }
}
