/*
 * Sets up a moving scene object that travels from a start point toward a target point. It has two
 * constructors. One takes a Frame message, an explicit start point and an optional list of points.
 * The other takes a list of spawn entries whose first entry names the target actor. Both
 * constructors first reset the local counters and lists. They stop there, with no positions set,
 * when GameScene.active is false.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public final class BossAi extends BaseScene {
    private int[][] frameOffsets;
    private int power;
    private int phase;
    private int timer;
    private int offsetX;
    private int offsetY;
    private int[][] pattern;
    private int[] targetIndices;
    private int frameIndex;
    private Animation[] animations;
    private boolean finished;
    private Actor target;
    private EntityList effects;
    private EntityList victims;
    private EntityList bullets;
    private int delay;
    private int elapsed;

    public BossAi(Frame message, Actor enemy_id, int i, int j, EntityList entitylist) {
        // Each row holds three values. Both constructors build this same table.
        frameOffsets = new int[][]{{3, -15, -35}, {4, -25, -32}, {5, -25, -27}, {0, -30, -20}, {1, -30, -20}, {2, -30, -20}};
        phase = 0;
        timer = 0;
        frameIndex = 0;
        finished = false;
        effects = new EntityList();
        victims = new EntityList();
        bullets = new EntityList();
        delay = 0;
        elapsed = 0;
        phase = 0;
        state = 0;
        // When the game is inactive, the object keeps only the reset values set above.
        if (!GameScene.active) {
            return;
        }
        startX = i;
        startY = j;
        // The passed list replaces the empty list created above, and it may be null.
        bullets = entitylist;
        direction = message.direction;
        // The first point in the list, if any, is the target; otherwise the start point is used.
        if (bullets != null && bullets.size() > 0) {
            // The cast expects each entry to be a Bullet, and any other type throws
            // ClassCastException.
            Bullet first = (Bullet) bullets.get(0);
            targetX = first.x;
            targetY = first.y;
        } else {
            targetX = i;
            targetY = j;
        }
        currentIndex = -1;
        target = enemy_id;
        removed = false;
        paused = false;
        frame = -1;
        skillId = message.skillId;
        power = message.power;
        speed = message.speed;
        range = message.range;
        owner = enemy_id;
        playerOwned = true;
        hitsLeft = 1;
    }

    public BossAi(int i, int j, Actor enemy_id, EntityList entitylist) {
        frameOffsets = new int[][]{{3, -15, -35}, {4, -25, -32}, {5, -25, -27}, {0, -30, -20}, {1, -30, -20}, {2, -30, -20}};
        phase = 0;
        timer = 0;
        frameIndex = 0;
        finished = false;
        effects = new EntityList();
        victims = new EntityList();
        bullets = new EntityList();
        delay = 0;
        elapsed = 0;
        phase = 0;
        state = 0;
        if (!GameScene.active) {
            return;
        }
        currentIndex = -1;
        target = null;
        power = j;
        removed = false;
        paused = false;
        // A null or empty list ends the constructor with only the skill power set, leaving the
        // owner, target and positions unset.
        if (entitylist != null && entitylist.size() != 0) {
            spawnEntries = entitylist;
            frame = -1;
            skillId = i;
            speed = GameState.baseSpeed;
            owner = enemy_id;
            SpawnEntry entry;
            // The actor named by the first entry becomes the target.
            if ((entry = (SpawnEntry) spawnEntries.get(0)) != null) {
                target = Actor.find((int) entry.actorId, entry.actorType);
            }
            if (target != null && owner != null) {
                playerOwned = false;
                // The object counts as player-owned only when the owner is World.hero and
                // Config.controlMode is not 3.
                if (owner == World.hero && Config.controlMode != 3) {
                    playerOwned = true;
                }
                hitsLeft = 1;
                startX = owner.x;
                // The start and target points use each actor's vertical middle, so an actor at y
                // 100 with height 40 gives 80.
                startY = owner.y - owner.height / 2;
                targetX = target.x;
                targetY = target.y - target.height / 2;
                // When owners target themselves, initPosition is skipped and their facing is left
                // unchanged.
                if (owner != target) {
                    initPosition();
                    owner.faceDirection = direction;
                    owner.moveDirection = direction;
                }
                return;
            }
            // This return is reached when the lookup found no actor or no owner was given, so
            // hitsLeft and the positions stay unset.
            return;
        }
    }
}
