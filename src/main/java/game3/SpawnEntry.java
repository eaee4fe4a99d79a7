package game3;

/**
 * One actor hit by a skill: who (id and find kind), the damage and the hp it has left, and the
 * status effects the hit applies (type, argument and value of each).
 */
public final class SpawnEntry {
    public short id;
    public byte kind;
    public int damage;
    public int remainingHp;
    public int[] effectTypes;
    public int[] effectArgs;
    public int[] effectValues;
    // A moving spawn: where it is and the points (x, y, speed) it walks through.
    public int x;
    public int y;
    public int[] xs;
    public int[] ys;
    public int[] speeds;

    public SpawnEntry(short id, byte kind) {
        this.id = id;
        this.kind = kind;
        // Until setValues reports the hp left, it reads Integer.MAX_VALUE.
        this.remainingHp = Integer.MAX_VALUE;
        // The effect arrays start empty rather than null, so a hit without effects can be looped
        // over as it is.
        this.effectTypes = new int[0];
        this.effectArgs = new int[0];
        this.effectValues = new int[0];
    }

    public void setValues(int damage, int remainingHp) {
        this.damage = damage;
        this.remainingHp = remainingHp;
    }

    /**
     * Only a moving spawn uses x and y; a hit leaves them 0.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
