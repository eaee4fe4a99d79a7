package game3;

/**
 * A small moving point of an effect: a spark, a chunk, a trail dot, a shot's tail. Positions are
 * pixels or, where an effect says so, thousandths of a pixel.
 */
public final class Bullet {
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int age;
    public int life;
    public int frame;
    public int kind;
    public int phase;
    public int mode;
    public int variant;
    public int delay;
    public int tint;
    public int baseFrame;
    public int frameRate;
    public int groundY;
    public int startX;
    public int startY;
    public int side;
    public int flag;
    public boolean landed;
    public boolean removed;
    public Actor target;
    public Animation anim;
    // Names the map, runner and boat code use for their own particles.
    public int dx;
    public int dy;
    public int offX;
    public int offY;
    public int subX;
    public int subY;
    public int lane;
    public int step;
    public int stage;
    public int color;
    public int counter;
    public int lifetime;
    public int period;
    public int tick;
    public int state;
    public int velocity;
    public int width;
    public int targetX;
    public int targetY;
    public boolean active;
    // A map exit: its label and where the label and the arrow are drawn.
    public String label;
    public int labelX;
    public int labelY;
    public int arrow;
    public boolean decorated;

    public Bullet() {
    }

    /**
     * Velocity starts at zero, so update() only ages such a point until vx and vy are set.
     */
    public Bullet(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * One tick: moves by the velocity and ages by one.
     */
    public void update() {
        this.x += this.vx;
        this.y += this.vy;
        ++this.age;
    }
}
