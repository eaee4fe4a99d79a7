package game3;

import game.com.silvershield.onepiece.EntityList;

/**
 * Boss stage built either from a character's attack or from a list of spawn entries; both
 * constructors reset the same per-stage state first.
 */
public final class BossStage extends Stage
{
    private int[][] offsets;
    private int attackMode;
    private int spawnIndex;
    private int facing;
    private int lane;
    private int cycle;
    private int[][] offsets2;
    private int[] cooldowns;
    private int homeY;
    private Sprite[] frameSprites;
    private boolean charged;
    private Actor target;
    private EntityList liveBullets;
    private EntityList effectEntities;
    private EntityList burstEffects;
    private int animTick;
    private int ticks;

    // Stage started by a character, aimed at the first projectile of the list when there is one
    public BossStage(Character character, Actor actor, int startX, int startY, EntityList bullets) {
        // This sequence table is built but never stored, so it has no effect once the constructor
        // returns.
        int[][][] sequences = new int[4][][];
        sequences[0] = new int[][]{{4, -26, -23}, {1, -10, 20}};
        sequences[1] = new int[][]{{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}};
        int[][] sequence2 = new int[5][];
        int[] step20 = new int[3];
        step20[1] = -27;
        step20[2] = -90;
        sequence2[0] = step20;
        sequence2[1] = new int[]{3, -27, -76};
        sequence2[2] = new int[]{4, -22, -58};
        sequence2[3] = new int[]{2, -10, -30};
        int[] step24 = new int[3];
        step24[0] = 1;
        step24[2] = -14;
        sequence2[4] = step24;
        sequences[2] = sequence2;
        int[][] sequence3 = new int[4][];
        sequence3[0] = new int[]{3, -44, -70};
        int[] step31 = new int[3];
        step31[1] = -44;
        step31[2] = -45;
        sequence3[1] = step31;
        sequence3[2] = new int[]{4, -36, -21};
        int[] step33 = new int[3];
        step33[0] = 3;
        step33[1] = -24;
        sequence3[3] = step33;
        sequences[3] = sequence3;
        // Rows hold {frame, dx, dy}
        int[][] frameOffsets = new int[6][];
        frameOffsets[0] = new int[]{3, -15, -35};
        frameOffsets[1] = new int[]{4, -25, -32};
        frameOffsets[2] = new int[]{5, -25, -27};
        // Unset elements default to 0, so this row reads {0, -30, -20}.
        int[] step3 = new int[3];
        step3[1] = -30;
        step3[2] = -20;
        frameOffsets[3] = step3;
        frameOffsets[4] = new int[]{1, -30, -20};
        frameOffsets[5] = new int[]{2, -30, -20};
        offsets = frameOffsets;
        spawnIndex = 0;
        facing = 0;
        homeY = 0;
        charged = false;
        liveBullets = new EntityList();
        effectEntities = new EntityList();
        // A fresh list is assigned here so the field is non-null on early return; past the active
        // check it is replaced by the caller's list.
        this.burstEffects = new EntityList();
        animTick = 0;
        ticks = 0;
        spawnIndex = 0;
        timer = 0;

        // Early exit if battle not started
        if (!LevelController.active) {
            return;
        }

        this.startX = startX;
        this.startY = startY;
        // This keeps the caller's list itself, not a copy, so later changes to it are seen here.
        this.burstEffects = bullets;
        level = character.level;
        // With a null or empty list the stage aims at its own start point, giving zero travel
        // distance.
        if (this.burstEffects != null && this.burstEffects.size() > 0) {
            // Use first bullet as target direction reference
            Projectile first = (Projectile) this.burstEffects.get(0);
            targetX = first.x;
            targetY = first.y;
        } else {
            targetX = startX;
            targetY = startY;
        }
        targetIndex = -1;
        target = actor;
        finished = false;
        hidden = false;
        frameIndex = -1;
        flags = character.flags;
        attackMode = character.attackMode;
        damage = character.damage;
        range = character.range;
        caster = actor;
        playerOwned = true;
        phase = 1;
    }

    // Stage that follows a list of spawn entries, aimed at the actor of the first entry
    public BossStage(int flags, int attackMode, Actor caster, EntityList spawns) {
        // This sequence table is built but never stored, so it has no effect once the constructor
        // returns.
        int[][][] sequences = new int[4][][];
        sequences[0] = new int[][]{{4, -26, -23}, {1, -10, 20}};
        sequences[1] = new int[][]{{3, -15, -43}, {1, 5, -26}, {3, -28, -4}, {4, -28, 10}};
        int[][] sequence2 = new int[5][];
        int[] step20 = new int[3];
        step20[1] = -27;
        step20[2] = -90;
        sequence2[0] = step20;
        sequence2[1] = new int[]{3, -27, -76};
        sequence2[2] = new int[]{4, -22, -58};
        sequence2[3] = new int[]{2, -10, -30};
        int[] step24 = new int[3];
        step24[0] = 1;
        step24[2] = -14;
        sequence2[4] = step24;
        sequences[2] = sequence2;
        int[][] sequence3 = new int[4][];
        sequence3[0] = new int[]{3, -44, -70};
        int[] step31 = new int[3];
        step31[1] = -44;
        step31[2] = -45;
        sequence3[1] = step31;
        sequence3[2] = new int[]{4, -36, -21};
        int[] step33 = new int[3];
        step33[0] = 3;
        step33[1] = -24;
        sequence3[3] = step33;
        sequences[3] = sequence3;
        // Rows hold {frame, dx, dy}
        int[][] frameOffsets = new int[6][];
        frameOffsets[0] = new int[]{3, -15, -35};
        frameOffsets[1] = new int[]{4, -25, -32};
        frameOffsets[2] = new int[]{5, -25, -27};
        int[] step3 = new int[3];
        step3[1] = -30;
        step3[2] = -20;
        frameOffsets[3] = step3;
        frameOffsets[4] = new int[]{1, -30, -20};
        frameOffsets[5] = new int[]{2, -30, -20};
        offsets = frameOffsets;
        spawnIndex = 0;
        facing = 0;
        homeY = 0;
        charged = false;
        liveBullets = new EntityList();
        effectEntities = new EntityList();
        burstEffects = new EntityList();
        animTick = 0;
        ticks = 0;
        spawnIndex = 0;
        timer = 0;

        // Early exit if battle not started
        if (!LevelController.active) {
            return;
        }

        targetIndex = -1;
        target = null;
        this.attackMode = attackMode;
        finished = false;
        hidden = false;
        // A null or empty spawn list leaves the stage with no target, caster or phase set.
        if (spawns != null && spawns.size() != 0) {
            spawnList = spawns;
            frameIndex = -1;
            this.flags = flags;
            damage = GameConfig.baseDamage;
            this.caster = caster;
            SpawnEntry entry;
            // Only the first entry picks the target; the rest of the list is kept in spawnList.
            if ((entry = (SpawnEntry) spawnList.get(0)) != null) {
                target = Actor.find((int) entry.positionIndex, entry.destinationType);
            }
            // Without both a target and a caster nothing else is set up, and phase keeps its
            // earlier value.
            if (target != null && this.caster != null) {
                playerOwned = false;
                // Mode 3 makes even the player's stage count as not player-owned.
                if (this.caster == World.player && GameState.mode != 3) {
                    playerOwned = true;
                }
                phase = 1;
                // Start and target points are taken at half height of each actor
                startX = this.caster.posX;
                // Subtracting half the height aims at mid-body; for example posY 200 with height
                // 40 gives 180.
                startY = this.caster.posY - this.caster.height / 2;
                targetX = target.posX;
                targetY = target.posY - target.height / 2;
                // A caster aimed at itself is not launched, and its layers are left unchanged.
                if (this.caster != target) {
                    launch();
                    // The caster is moved to the stage's level only after launch.
                    this.caster.layer = level;
                    this.caster.baseLayer = level;
                }
                return;
            }
            return;
        }
    }
}
