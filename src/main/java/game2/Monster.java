/*
 * Draws and moves a creature that follows another entity, its target, found through Entity2.find
 * by entityId. The static frame tables are built at class load. init picks one table by variant
 * and attaches to the target at once if it exists; otherwise update retries the lookup every 100
 * ticks. Each tick with a target, it moves, chooses a new destination near the target by distance
 * and chance, and toggles an alternate idle sequence. Draw renders the frame and the target's
 * label.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.ImageUtil;

public final class Monster extends Entity {
    public static int[][] walkFrames;
    
    public static int[][] attackFrames;
    
    public static int[] fallFrames;
    
    static {
        // The class is registered under 59 before its tables are filled.
        Static.regClass(59);
        cinitclone();
    }

    // Builds the frame tables; looked up by name by the class registry.
    public static void cinitclone() {
        // Row 0 of each table holds 14 entries: nine of frame 0, then five of frame 1. Rows 1 to 4
        // are the moving, action and hold rows indexed by mode.
        Monster.walkFrames = new int[5][];
        int[] walkIdleRow = new int[14];
        walkIdleRow[9] = 1;
        walkIdleRow[10] = 1;
        walkIdleRow[11] = 1;
        walkIdleRow[12] = 1;
        walkIdleRow[13] = 1;
        Monster.walkFrames[0] = walkIdleRow;
        Monster.walkFrames[1] = new int[] {3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6};
        Monster.walkFrames[2] = new int[] {7, 7, 7, 7, 7, 8, 8, 8};
        Monster.walkFrames[3] = new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        Monster.walkFrames[4] = new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        Monster.attackFrames = new int[5][];
        int[] attackIdleRow = new int[14];
        attackIdleRow[9] = 1;
        attackIdleRow[10] = 1;
        attackIdleRow[11] = 1;
        attackIdleRow[12] = 1;
        attackIdleRow[13] = 1;
        Monster.attackFrames[0] = attackIdleRow;
        Monster.attackFrames[1] = new int[] {1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3};
        Monster.attackFrames[2] = new int[] {1, 1, 4, 4, 4, 4, 4, 4};
        Monster.attackFrames[3] = new int[] {1, 1, 1, 1, 1, 1, 1, 1};
        Monster.attackFrames[4] = new int[] {1, 1, 1, 1, 1, 1, 1, 1};
        // Same layout as row 0 but switching to frame 2. It serves as variant 0's alternate idle
        // sequence.
        int[] fallRow = new int[14];
        fallRow[9] = 2;
        fallRow[10] = 2;
        fallRow[11] = 2;
        fallRow[12] = 2;
        fallRow[13] = 2;
        Monster.fallFrames = fallRow;
    }

    public final void draw(Canvas canvas) {
        Frame spriteFrame = Cache.get(this.spriteId, Cache.characters, (short) 1000);
        // Only GameMode 4 omits the shadow, and the shadow is drawn even while no target exists.
        if (GameMode.current != 4) {
            canvas.draw(BaseScreen.shadow, this.x, this.y - 3, 3);
        }
        // Nothing more is drawn without a target, or in GameMode 4 while the target is in mode 4.
        if (this.target != null && (GameMode.current != 4 || this.target.mode != 4)) {
            int row;
            if ((row = this.mode) > this.frameTable.length - 1) {
                row = 0;
            }
            if (this.frame > this.frameTable[row].length - 1) {
                this.frame = 0;
            }
            if (spriteFrame.sprite != null) {
                // frameWidth -1 comes from init, so the size is computed from the sheet once:
                // height divided by framesPerRow, and the full width.
                if (this.frameWidth < 0) {
                    this.frameHeight = ImageUtil.heightOf(spriteFrame.sprite.image) / this.framesPerRow;
                    this.frameWidth = ImageUtil.widthOf(spriteFrame.sprite.image);
                }
                int frameIndex = this.frameTable[row][this.frame];
                // The alternate sequence is indexed by the same frame counter, so it must be at
                // least as long as row 0.
                if (this.useAltFrames && this.mode == 0) {
                    frameIndex = this.frameSequence[this.frame];
                }
                if (this.mode != 4) {
                    // Facing 2 draws with transform 2, the other facings with 0. The sprite is
                    // raised by the target's heightOffset / 10.
                    canvas.drawRegion(spriteFrame.sprite, 0, frameIndex * this.frameHeight, this.frameWidth, this.frameHeight,
                            (this.facing == 2 ? 2 : 0), this.x, this.y - this.yOffset - this.target.heightOffset / 10, 33);
                }
            }
            if (GameMode.current != 4) {
                BaseScreen.drawLabel(canvas, this.target.label, this.x, this.y - 1 - this.frameHeight - 10, 2, this.layer);
            }
        }
    }

    public final void update() {
        if (this.target != null) {
            // At the start of each idle cycle, with frame 0 and mode 0, the alternate sequence is
            // chosen when nextInt(6) returns 0.
            if (this.frame == 0 && this.mode == 0) {
                if (MathUtil.nextInt(6) == 0) {
                    this.useAltFrames = true;
                } else {
                    this.useAltFrames = false;
                }
            }
            // Velocity is applied directly before moveStep and path following run.
            this.x += this.vx;
            this.y += this.vy;
            this.moveStep();
            this.followPath();
            if (this.move == null) {
                this.createMove();
            }
            // In mode 0 a destination is reconsidered every tick. In mode 1 it is reconsidered
            // only once within 24 pixels of the current destination.
            if (this.mode == 0) {
                this.pickNextTarget();
            } else if (this.mode == 1 && Entity2
                    .distance(this.x, this.y, this.destX, this.destY) <= 24) {
                this.pickNextTarget();
            }
            if (this.mode != 0 && this.useAltFrames) {
                this.useAltFrames = false;
            }
        } else {
            // Without a target, the lookup by entityId is retried only on every 100th tick.
            if (Game.tick % 100 == 0) {
                this.target = Entity2.find(this.entityId, (byte) 0);
                if (this.target != null) {
                    this.attachToTarget();
                }
            }
        }
    }

    private void pickNextTarget() {
        // A locked target leaves position and destination untouched.
        if (this.target.locked != 0) {
            return;
        }
        // In GameMode 4 the creature is pinned beside the target's carrier: 30 pixels right when
        // its side is 0, otherwise 30 left, and 1 pixel lower. It faces the carrier's side, and a
        // mode 1 creature is dropped to mode 0.
        if (GameMode.current == 4) {
            if (this.target.carrier != null) {
                if (this.target.carrier.side == 0) {
                    this.x = this.target.carrier.x + 30;
                } else {
                    this.x = this.target.carrier.x - 30;
                }
                this.y = this.target.carrier.y + 1;
                this.yOffset = 5;
                this.destX = this.x;
                this.destY = this.y;
                this.facing = this.target.carrier.side;
            }
            if (this.mode == 1) {
                this.mode = 0;
            }
            return;
        }
        // The first matching rule sets the size and triggers a move: distance above 250 gives 14,
        // above 150 gives 8, above 100 gives 5. Otherwise a roll below 2 gives 5, or a distance
        // above 48 with a roll below 25 gives 5. For example, distance 60 with roll 10 moves at
        // size 5, but distance 40 with roll 10 stays put.
        boolean moved = false;
        int distance = Entity2.distance(this.x, this.y, this.target.x, this.target.y);
        int roll = MathUtil.nextInt(100);
        if (distance > 250) {
            this.setSize(14, 14);
            moved = true;
        }
        if (!moved && distance > 150) {
            this.setSize(8, 8);
            moved = true;
        }
        if (!moved && distance > 100) {
            this.setSize(5, 5);
            moved = true;
        }
        if (!moved && roll < 2) {
            this.setSize(5, 5);
            moved = true;
        }
        if (!moved && distance > 48 && roll < 25) {
            this.setSize(5, 5);
            moved = true;
        }
        if (moved) {
            int attempts = 0;
            int targetX;
            int targetY;
            int tile;
            // Candidates lie 12 to 48 pixels right of and 12 to 24 below the target. In mode 1, y
            // is 12 above the target for the first four attempts and 12 below after. The loop ends
            // at tile 0 or 2, or after 10 attempts, and the last candidate is used either way.
            do {
                attempts++;
                targetX = this.target.x + MathUtil.randomBetween(12, 48);
                targetY = this.target.y + MathUtil.randomBetween(12, 24);
                if (this.mode == 1) {
                    if (attempts < 5) {
                        targetY = this.target.y - 12;
                    } else {
                        targetY = this.target.y + 12;
                    }
                }
                tile = Game.map.tileAt(targetX, targetY);
            } while (tile != 0 && tile != 2 && attempts < 10);
            this.destX = targetX;
            this.destY = targetY;
        }
    }

    /**
     * Snaps the creature onto the target and marks the target claimed. A creature following the
     * player is moved to layer 0.
     */
    private void attachToTarget() {
        this.x = this.target.x;
        this.y = this.target.y;
        this.destX = this.target.x;
        this.destY = this.target.y;
        this.target.claimed = true;
        if (this.target == GameScreen.player) {
            this.layer = 0;
        }
    }

    public final void startFleeing() {
        // Switches to mode 2 from frame 0, unless it is already in mode 2 or mode 4.
        if (this.mode != 2 && this.mode != 4) {
            this.mode = 2;
            this.frame = 0;
        }
    }

    public Monster(short typeId, short entityId, short spriteId, byte variant) {
        // entityId must be set before init, because init looks up the target by it.
        this.entityId = entityId;
        this.init(typeId, spriteId, variant);
    }

    public final void init(short typeId, short spriteId, byte variant) {
        this.typeId = typeId;
        this.variant = variant;
        this.spriteId = spriteId;
        // Sizes of -1 make draw measure the sprite sheet on first use.
        this.frameHeight = -1;
        this.frameWidth = -1;
        this.layer = 5;
        this.target = Entity2.find(this.entityId, (byte) 0);
        if (this.target != null) {
            this.attachToTarget();
        }
        this.frame = 0;
        this.kind = 10;
        this.mode = 0;
        this.setSize(5, 5);
        // Each variant pairs a frame table with its alternate idle sequence and row count. Other
        // variants leave these fields as they were.
        switch (this.variant) {
        case 0:
            this.frameTable = Monster.walkFrames;
            this.frameSequence = Monster.fallFrames;
            this.framesPerRow = 9;
            break;
        case 1:
            this.frameTable = Anim.nineFrameSet;
            this.frameSequence = Anim.nineFrameSet[0];
            this.framesPerRow = 9;
            break;
        case 2:
            this.frameTable = Monster.attackFrames;
            this.frameSequence = Monster.attackFrames[0];
            this.framesPerRow = 5;
            break;
        default:
            break;
        }
    }
}
