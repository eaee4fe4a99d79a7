/*
 * Sets up one attack or effect instance, chosen by its numeric type, and runs its first damage
 * pass. updateState first checks that both caster and target still exist, then branches on type to
 * fill in timer, power, animation slots, position offsets and motion, handing many types to setup
 * helpers. Some types also spawn effects through World or create Bolt objects that are kept in the
 * effects list. After the per-type setup, an instance cast by the hero shoves nearby faction-1
 * actors. Unless hits are skipped, damage is then applied to the targets list, and an empty list
 * afterwards marks the instance finished.
 */
package game;

/**
 * Extends Sprite, and most of the state written below comes from Sprite or its ancestors: posX,
 * posY, dir, timer, power, the animation slots, caster and targets. The fields declared here add
 * extra per-type values.
 */
public final class BossAi extends Sprite {
    private int[][] offsets;
    /**
     * Read only by type 0's setup in this method.
     */
    private int burstCount;
    private int spawnIndex;
    /**
     * Recomputed at the start of each update: 1 when dir is 2 and -1 for every other dir value.
     * Types 127, 173 and 178 and the hero push use it as a sign multiplier for horizontal offsets.
     */
    private int facing;       // -1 or 1
    /**
     * anchorX and anchorY capture the caster's position when a type 126 or 159 shot is launched,
     * after the shot's own posX and posY have been offset.
     */
    private int anchorX;
    private int anchorY;
    private int[][] damagePairs;
    private int[] soundIds;
    /**
     * Types 23, 57, 64 and 66 copy the timer here before raising it to at least 5, so for type 23
     * limit keeps 3 while timer becomes 5.
     */
    private int limit;
    /**
     * Only type 140 fills this, with three animations; other types leave it as it was.
     */
    private Animation[] phaseTransforms;
    /**
     * Set to true during setup when the caster is the hero or the random draw returns 0. Nothing
     * here sets it back to false.
     */
    private boolean bossReady;
    /**
     * Must be non-null and not removed for setup to run; types 93, 154, 155, 169 and 171 read its
     * position or height.
     */
    private Actor target;
    /**
     * Receives the Bolt created by types 9, 53, 58, 126, 159 and 163.
     */
    private game.com.silvershield.onepiece.EntityList effects;
    private game.com.silvershield.onepiece.EntityList spawns;
    /**
     * Type 10027 iterates this list and casts every element to Bolt, so it must hold only Bolt
     * instances when that type runs.
     */
    private game.com.silvershield.onepiece.EntityList hitEffects;
    private int shotCount;
    private int burstLimit;

    /**
     * Runs the one-time setup for the current type and the first damage pass. Returns false
     * without touching anything when caster or target is null or removed, and false with finished
     * set when no targets remain after damage. Otherwise it returns true, including the early
     * returns of types 17, 46, 165 and 166.
     */
    public final boolean updateState() {
        if (this.caster != null && this.target != null && !this.caster.isRemoved() && !this.target.isRemoved()) {
            // The OR short-circuits, so MathUtil.randomInt(3) is consulted only when the caster is
            // not the hero; a hero caster sets the flag without consuming a random draw.
            if (this.caster == World.hero || MathUtil.randomInt(3) == 0) {
                this.bossReady = true;
            }

            // origin is passed to every World spawn call below, so it must be set before the
            // switch.
            this.origin = this.caster;
            // Only dir 2 yields a positive facing; every other value yields -1.
            this.facing = -1;
            if (this.dir == 2) {
                this.facing = 1;
            }

            // Each case sets the timer, power, animations and offsets for one type or a group of
            // types sharing setup; types without a case leave all of these unchanged. Most cases
            // break to the shared hero push and damage pass, but 17, 46, 165 and 166 return
            // directly.
            switch (this.type) {
                case 0:
                    this.timer = 60;
                    // Only burstCount 0 assigns the primary animation; other values keep whatever
                    // animation the instance already had.
                    switch (this.burstCount) {
                        case 0:
                            this.primaryAnim = new Animation(0, 14, 14);
                            break;
                        default:
                            break;
                    }

                    this.power = 8000;
                    this.layer = 2;
                    if (this.caster != null) {
                        // Caster directions 0 to 3 map to angles 180, 270, 0 and 90; any other
                        // direction keeps the previous angle.
                        switch (this.caster.direction) {
                            case 0:
                                this.angle = 180;
                                break;
                            case 1:
                                this.angle = 270;
                                break;
                            case 2:
                                this.angle = 0;
                                break;
                            case 3:
                                this.angle = 90;
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.angle = 0;
                    }

                    this.speed = 4096;
                    this.velocityX = 0;
                    this.velocityY = 0;
                    this.distance = 0;
                    // Each step is the speed times a trigonometric value, shifted right by 10,
                    // which divides by 1024. For example a value of 512 gives 4096 * 512 >> 10 =
                    // 2048. Both steps are fixed here, after velocity and distance are cleared.
                    this.stepX = this.speed * MathUtil.cos(this.angle) >> 10;
                    this.stepY = this.speed * MathUtil.sin(this.angle) >> 10;
                    break;
                case 1:
                case 37:
                    // The timer is 3 ticks per target plus 6, floored at 12. No targets or one
                    // target give 12, three give 15 and five give 21.
                    this.timer = this.targets.size() * 3 + 6;
                    if (this.timer < 12) {
                        this.timer = 12;
                    }

                    this.primaryAnim = new Animation(1, 80, 40);
                    if (this.type == 37) {
                        this.secondaryAnim = new Animation(27, 24, 32);
                    }

                    // dir 0 moves the position 20 to the left and any other dir 20 to the right;
                    // the same pattern recurs below with other distances.
                    if (this.dir == 0) {
                        this.posX -= 20;
                    } else {
                        this.posX += 20;
                    }
                    break;
                case 2:
                    startLunge();
                    break;
                case 3:
                    setupCrush();
                    break;
                case 4:
                    initFrameTable();
                    break;
                case 5:
                    initJumpTable();
                    break;
                case 6:
                    initStateSlow();
                    break;
                case 7:
                    this.primaryAnim = new Animation(12, 15, 15);
                    this.power = 24;
                    this.timer = 15;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 20;
                    } else {
                        this.posX += 20;
                    }
                    // The effect is spawned at the already shifted posX and at the caster's
                    // mid-height, its y minus half its height.
                    World.spawnEffect((short) 30, 0, this.posX, this.caster.y - this.caster.height / 2, 300, this.dir, this.origin);
                    break;
                case 9:
                case 53:
                case 163: {
                    this.primaryAnim = new Animation(22, 70, 50);
                    this.secondaryAnim = new Animation(23, 24, 24);
                    this.timer = 10;
                    // Types 53 and 163 add a third animation; type 9 leaves thirdAnim unchanged.
                    if (this.type == 53 || this.type == 163) {
                        this.thirdAnim = new Animation(27, 24, 24);
                    }

                    this.power = 12;
                    this.posY += 5;
                    // spawnBolt receives the offset from the current position to the aim point,
                    // computed after posY was moved by 5. The Bolt it returns is tagged kind 0 and
                    // stored in effects.
                    Bolt bolt;
                    (bolt = spawnBolt(this.aimX - this.posX, this.aimY - this.posY, new Bolt()))
                            .kind = 0;
                    this.effects.add(bolt);
                    break;
                }
                case 10:
                    initStateFast();
                    break;
                case 11:
                    // Types 11 and 139 share initAttack11 but set different timers first, 15 and
                    // 20, before the helper runs.
                    this.timer = 15;
                    initAttack11();
                    break;
                case 12:
                case 49:
                case 50:
                    initAttack12();
                    break;
                case 13:
                    initStateCharge();
                    break;
                case 14:
                case 44:
                    this.timer = 9;
                    break;
                case 15:
                case 38:
                    this.timer = 12;
                    // Type 38 keeps 12; type 15 overwrites it with 15.
                    if (this.type == 15) {
                        this.timer = 15;
                    }
                    break;
                case 16:
                case 51:
                    initAttack16();
                    break;
                case 17:
                    // Sets skipHit and returns true before the hero push and the damage pass. The
                    // caster's current position is copied into holdX and holdY, and dir takes the
                    // caster's movement direction narrowed to a byte.
                    this.skipHit = true;
                    this.dir = (byte) this.caster.moveDirection;
                    this.posY = this.caster.y;
                    this.caster.holdX = this.caster.x;
                    this.caster.holdY = this.caster.y;
                    this.primaryAnim = new Animation(101, 40, 47);
                    this.timer = 20;
                    return true;
                case 18:
                    initStateRetreat();
                    break;
                case 19:
                    initAttack19();
                    break;
                case 20:
                    this.timer = 24;
                    this.loopCount = -1;
                    this.primaryAnim = new Animation(171, 153, 84);
                    World.spawnEffect((short) 30, 0, this.posX, this.caster.y - this.caster.height / 2, 600, this.dir, this.origin);
                    // posY is set to 20 more than the caster's y, after the effect was spawned at
                    // the caster's mid-height.
                    this.posY = this.caster.y + 20;
                    break;
                case 21:
                case 33:
                case 176:
                    this.timer = 8;
                    break;
                case 22:
                case 98:
                    setupHowl();
                    break;
                case 23:
                    this.timer = 3;
                    this.primaryAnim = new Animation(20, 10, 10);
                    this.power = 18;
                    this.posY -= 5;
                    if (this.dir == 0) {
                        this.posX -= 10;
                    } else {
                        this.posX += 10;
                    }
                    // No Bolt is supplied and the returned value is not kept, unlike types 9, 58,
                    // 126 and 159, which store theirs in effects.
                    spawnBolt(this.aimX - this.posX, this.aimY - this.posY, null);
                    World.spawnShortEffect((short) 3, 0, this.posX, this.posY, this.dir, this.origin);
                    this.limit = this.timer;
                    // The floor of 5 applies here because the timer was just set to 3.
                    if (this.timer < 5) {
                        this.timer = 5;
                    }
                    break;
                case 24:
                case 80:
                    this.timer = 14;
                    break;
                case 25:
                    this.timer = 20;
                    this.posY = this.caster.y;
                    this.primaryAnim = new Animation(200, 54, 70);
                    // Freezes the caster for this type; nothing in this method clears the flag.
                    this.caster.frozen = true;
                    break;
                case 26:
                    setRandomDelay(10, 5, 10, true);
                    this.timer = 20;
                    this.primaryAnim = new Animation(99, 32, 32);
                    this.posY = this.caster.y;
                    break;
                case 27:
                    startAim();
                    break;
                case 28:
                    startSwoop();
                    break;
                case 29:
                    initAttack29();
                    break;
                case 30:
                    initAttack30();
                    break;
                case 31:
                case 55:
                case 56:
                    initAttack31();
                    break;
                case 32:
                    startChase();
                    break;
                case 34:
                case 35:
                    initAttack34();
                    break;
                case 36:
                    initStateStun();
                    break;
                case 39:
                    initStateDash();
                    break;
                case 40:
                    initStateLeap();
                    break;
                case 41:
                    this.timer = 6;
                    break;
                case 42:
                    // Types 42 and 43 both call initAttack42, after setting timers of 15 and 20
                    // respectively.
                    this.timer = 15;
                    initAttack42();
                    break;
                case 43:
                    this.timer = 20;
                    initAttack42();
                    break;
                case 45:
                    initStateBurst();
                    break;
                case 46:
                    // The caster's hold position is recorded before its grabbed reference is
                    // cleared and the effect is spawned at this instance's position. A one-tick
                    // timer is then set and the method returns without damage.
                    this.caster.holdX = this.caster.x;
                    this.caster.holdY = this.caster.y;
                    if (this.caster.grabbed != null) {
                        this.caster.grabbed = null;
                    }

                    World.spawnEffect((short) 85, 0, this.posX, this.posY, 500, this.dir, this.origin);
                    this.skipHit = true;
                    this.timer = 1;
                    return true;
                case 47:
                case 48:
                    this.posY = this.caster.y;
                    this.timer = 12;
                    break;
                case 52:
                    initAttack52();
                    break;
                case 54:
                    initStateGuard();
                    break;
                case 57:
                case 64:
                case 66:
                    this.primaryAnim = new Animation(20, 10, 10);
                    this.power = 24;
                    this.timer = 5;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 30;
                    } else {
                        this.posX += 30;
                    }
                    spawnBolt(this.aimX - this.posX, this.aimY - this.posY, null);
                    World.spawnShortEffect((short) 3, 0, this.posX, this.posY, this.dir, this.origin);
                    // The timer is already 5 here, so limit becomes 5 and the floor below leaves
                    // it unchanged.
                    this.limit = this.timer;
                    if (this.timer < 5) {
                        this.timer = 5;
                    }
                    break;
                case 58: {
                    // Type 58 matches types 57, 64 and 66 in timer, power and the 30-unit offset.
                    // It differs in keeping its bolt, tagging it kind 1 and spawning short effect
                    // 1 instead of 3.
                    this.primaryAnim = new Animation(53, 9, 9);
                    this.secondaryAnim = new Animation(20, 10, 10);
                    this.power = 24;
                    this.timer = 5;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 30;
                    } else {
                        this.posX += 30;
                    }
                    Bolt bolt;
                    (bolt = spawnBolt(this.aimX - this.posX, this.aimY - this.posY, new Bolt()))
                            .kind = 1;
                    World.spawnShortEffect((short) 1, 0, this.posX, this.posY, this.dir, this.origin);
                    this.effects.add(bolt);
                    break;
                }
                case 59:
                case 60:
                    initAttack59();
                    break;
                case 61:
                    initAttack61();
                    break;
                case 62:
                    initAttack62();
                    break;
                case 63: {
                    // Type 63 reuses the animations of types 9, 53 and 163 with a longer timer of
                    // 24, and it spawns an effect instead of a bolt.
                    this.primaryAnim = new Animation(22, 70, 50);
                    this.secondaryAnim = new Animation(23, 24, 24);
                    this.timer = 24;
                    this.thirdAnim = new Animation(27, 24, 24);
                    this.power = 12;
                    // Unlike most cases, dir 0 shifts the effect to the right (+15) and other dirs
                    // to the left, and posX itself is not moved.
                    int shift;
                    if (this.dir == 0) {
                        shift = 15;
                    } else {
                        shift = -15;
                    }

                    World.spawnEffect((short) 30, 0, this.posX + shift, this.caster.y - this.caster.height / 2, 500, this.dir, this.origin);
                    break;
                }
                case 65:
                case 70:
                case 107:
                    setupRetaliate();
                    break;
                case 67:
                case 68:
                case 69:
                    initAttack67();
                    break;
                case 71:
                case 145:
                case 146:
                case 147:
                case 148:
                    initAttack71();
                    break;
                case 72:
                case 92:
                    initAttack72();
                    break;
                case 73:
                case 74:
                    initAttack73();
                    break;
                case 75:
                    initAttack75();
                    break;
                case 76:
                    initAttack76();
                    break;
                case 77:
                    initAttack77();
                    break;
                case 78:
                    this.timer = 6;
                    break;
                case 79:
                    this.timer = 8;
                    break;
                case 81:
                case 143:
                case 149:
                    initAttack81();
                    break;
                case 82:
                case 144:
                    initAttack82();
                    break;
                case 83:
                    this.timer = 16;
                    break;
                case 84:
                    initAttack84();
                    break;
                case 85:
                    initAttack85();
                    break;
                case 86:
                    initAttack86();
                    break;
                case 87:
                    initAttack87();
                    break;
                case 88:
                    World.spawnEffect((short) 30, 0, this.posX, this.posY - 30, 300, this.dir, this.origin);
                    this.timer = 8;
                    break;
                case 89:
                    initAttack89();
                    break;
                case 90:
                case 91:
                    this.timer = 1;
                    break;
                case 93:
                    // Type 93 locks aimY to the target's y at setup time.
                    this.aimY = this.target.y;
                    this.timer = 32;
                    this.primaryAnim = new Animation(8, 40, 47);
                    break;
                case 94:
                    initAttack94();
                    break;
                case 95:
                    initAttack95();
                    break;
                case 96:
                    initAttack96();
                    break;
                case 97:
                    initAttack97();
                    break;
                case 99:
                    initAttack99();
                    break;
                case 100:
                    initAttack100();
                    break;
                case 101:
                    initAttack101();
                    break;
                case 102:
                    initAttack102();
                    break;
                case 103:
                    initAttack103();
                    break;
                case 104:
                    initAttack104();
                    break;
                case 105:
                    initAttack105();
                    break;
                case 106:
                    initAttack106();
                    break;
                case 108:
                    initAttack108();
                    break;
                case 109:
                    initAttack109();
                    break;
                case 110:
                    initAttack110();
                    break;
                case 111:
                    initAttack111();
                    break;
                case 112:
                    this.layer = 2;
                    this.primaryAnim = new Animation(140, 70, 70);
                    if (this.dir == 0) {
                        this.posX -= 20;
                    } else {
                        this.posX += 20;
                    }

                    this.timer = 15;
                    break;
                case 113:
                case 150:
                case 151:
                case 152:
                case 153:
                    initAttack113();
                    break;
                case 114:
                    initAttack114();
                    break;
                case 115:
                    initAttack115();
                    break;
                case 116:
                    initAttack116();
                    break;
                case 117:
                    initAttack117();
                    break;
                case 118:
                    initAttack118();
                    break;
                case 119:
                    initAttack119();
                    break;
                case 120:
                    initAttack120();
                    break;
                case 121:
                    initAttack121();
                    break;
                case 122:
                    initAttack122();
                    break;
                case 123:
                    initAttack123();
                    break;
                case 124:
                    initAttack124();
                    break;
                case 125:
                    initAttack125();
                    break;
                case 126: {
                    // Types 126 and 159 share this setup and differ only in timer, 16 versus 25.
                    this.primaryAnim = new Animation(53, 9, 9);
                    this.secondaryAnim = new Animation(183, 20, 54);
                    this.power = 24;
                    this.timer = 16;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 30;
                    } else {
                        this.posX += 30;
                    }
                    Bolt bolt;
                    (bolt = spawnBolt(this.aimX - this.posX, this.aimY - this.posY, new Bolt()))
                            .kind = 1;
                    World.spawnShortEffect((short) 1, 0, this.posX, this.posY, this.dir, this.origin);
                    this.effects.add(bolt);
                    this.anchorX = this.caster.x;
                    this.anchorY = this.caster.y;
                    break;
                }
                case 127:
                    this.power = 12;
                    this.timer = 34;
                    // facing * 25 places the effect 25 units toward the facing side: +25 when dir
                    // is 2, -25 otherwise.
                    World.spawnEffect((short) 30, 0, this.posX + this.facing * 25, this.posY - 5, 400, this.dir, this.origin);
                    this.primaryAnim = new Animation(185, 55, 25);
                    this.secondaryAnim = new Animation(184, 111, 70);
                    this.thirdAnim = new Animation(251, 52, 21);
                    break;
                case 128:
                    this.timer = 10;
                    break;
                case 129:
                case 130:
                    this.timer = 16;
                    break;
                case 131:
                    this.timer = 6;
                    break;
                case 132:
                    this.timer = 10;
                    break;
                case 133:
                    // Types 133, 134 and 135 share the first two animations and power 18. Types
                    // 134 and 135 add a third animation and a longer timer of 20, and only 135
                    // adds a fourth.
                    this.primaryAnim = new Animation(193, 25, 15);
                    this.secondaryAnim = new Animation(68, 28, 44);
                    this.timer = 15;
                    this.power = 18;
                    break;
                case 134:
                case 135:
                    this.primaryAnim = new Animation(193, 25, 15);
                    this.secondaryAnim = new Animation(68, 28, 44);
                    this.thirdAnim = new Animation(194, 48, 34, 1);
                    if (this.type == 135) {
                        this.fourthAnim = new Animation(30, 38, 38);
                    }

                    this.timer = 20;
                    this.power = 18;
                    break;
                case 136:
                    // Types 136, 137 and 138 differ only in timer: 15 for 136 and 20 for the
                    // others.
                    this.primaryAnim = new Animation(183, 20, 54);
                    this.secondaryAnim = new Animation(8, 40, 47);
                    this.timer = 15;
                    this.posY = this.caster.y;
                    break;
                case 137:
                case 138:
                    this.primaryAnim = new Animation(183, 20, 54);
                    this.secondaryAnim = new Animation(8, 40, 47);
                    this.timer = 20;
                    this.posY = this.caster.y;
                    break;
                case 139:
                    this.timer = 20;
                    initAttack11();
                    break;
                case 140:
                    this.timer = 40;
                    // offsetY keeps the unshifted posY before posY grows by half the caster's
                    // height. offsetX lies 20 from the original posX in the dir-dependent
                    // direction, while posX itself moves 30 that way.
                    this.offsetY = this.posY;
                    this.posY += this.caster.height / 2;
                    this.power = 12;
                    this.thirdAnim = new Animation(23, 24, 24);
                    if (this.dir == 0) {
                        this.offsetX = this.posX - 20;
                    } else {
                        this.offsetX = this.posX + 20;
                    }

                    if (this.dir == 0) {
                        this.posX -= 30;
                    } else {
                        this.posX += 30;
                    }

                    this.fourthAnim = new Animation(27, 24, 24);
                    World.spawnEffect((short) 30, 0, this.posX, this.caster.y - this.caster.height / 2, 500, this.dir, this.origin);
                    // A fresh array is allocated each time type 140 is set up, replacing any
                    // earlier one.
                    this.phaseTransforms = new Animation[3];
                    this.phaseTransforms[0] = new Animation(25, 80, 40);
                    this.phaseTransforms[1] = new Animation(24, 15, 60);
                    this.phaseTransforms[2] = new Animation(81, 24, 24);
                    break;
                case 141:
                    this.primaryAnim = new Animation(196, 15, 15);
                    this.power = 24;
                    this.timer = 20;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 20;
                    } else {
                        this.posX += 20;
                    }
                    break;
                case 142:
                    this.primaryAnim = new Animation(197, 15, 10);
                    // dir is overwritten from the caster's movement direction before the posX
                    // shift, so the shift follows the caster's movement rather than the instance's
                    // original dir.
                    this.dir = (byte) this.caster.moveDirection;
                    this.power = 12;
                    this.timer = 20;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 20;
                    } else {
                        this.posX += 20;
                    }

                    World.spawnEffect((short) 30, 0, this.posX, this.caster.y - this.caster.height / 2, 600, this.dir, this.origin);
                    break;
                case 154: {
                    this.primaryAnim = new Animation(10, 40, 47);
                    int gap;
                    // gap is the signed horizontal distance from target to caster, and the
                    // branches close it toward 24 units. Above 50 it takes 5 ticks at (|gap| - 24)
                    // / 5 each, so a gap of 74 gives speed 10 and ends 24 away. From 25 to 50 it
                    // moves at a fixed speed of 5 for (|gap| - 24) / 5 ticks, so a gap of 40 gives
                    // 3 ticks and gaps of 25 to 28 give a timer of 0. At 24 or less it is one
                    // still tick.
                    if (MathUtil.abs(gap = this.caster.x - this.target.x) > 50) {
                        this.timer = 5;
                        this.velocityX = (MathUtil.abs(gap) - 24) / 5;
                    } else if (MathUtil.abs(gap) > 24) {
                        this.velocityX = 5;
                        this.timer = (MathUtil.abs(gap) - 24) / 5;
                    } else {
                        this.timer = 1;
                        this.velocityX = 0;
                    }

                    // The speed is computed as a magnitude and negated only for dir 0. offsetX
                    // points the other way: +20 for dir 0 and -20 otherwise.
                    if (this.dir == 0) {
                        this.offsetX = 20;
                        this.velocityX = -this.velocityX;
                    } else {
                        this.offsetX = -20;
                    }
                    break;
                }
                case 155:
                    this.primaryAnim = new Animation(10, 40, 47);
                    this.secondaryAnim = new Animation(11, 40, 50);
                    this.timer = 7;
                    // offsetY takes half the target's height; the caster is then frozen, and its
                    // status effect is switched to mode 1 only when one is present.
                    this.offsetY = this.target.height / 2;
                    if (this.caster != null) {
                        this.caster.frozen = true;
                        if (this.caster.statusEffect != null) {
                            this.caster.statusEffect.setMode((byte) 1);
                        }
                    }

                    // aimX moves opposite to the usual posX pattern: +30 for dir 0 and -30
                    // otherwise.
                    if (this.dir == 0) {
                        this.aimX += 30;
                    } else {
                        this.aimX -= 30;
                    }
                    break;
                case 156:
                    this.timer = 33;
                    break;
                case 157:
                    initAttack157();
                    break;
                case 158:
                case 177:
                    initAttack158();
                    break;
                case 159: {
                    this.primaryAnim = new Animation(53, 9, 9);
                    this.secondaryAnim = new Animation(183, 20, 54);
                    this.power = 24;
                    this.timer = 25;
                    this.posY -= 6;
                    if (this.dir == 0) {
                        this.posX -= 30;
                    } else {
                        this.posX += 30;
                    }
                    Bolt bolt;
                    (bolt = spawnBolt(this.aimX - this.posX, this.aimY - this.posY, new Bolt()))
                            .kind = 1;
                    World.spawnShortEffect((short) 1, 0, this.posX, this.posY, this.dir, this.origin);
                    this.effects.add(bolt);
                    this.anchorX = this.caster.x;
                    this.anchorY = this.caster.y;
                    break;
                }
                case 160:
                    initAttack160();
                    break;
                case 161:
                    startRecover();
                    break;
                case 162:
                    initAttack162();
                    break;
                case 164:
                    initAttack164();
                    break;
                case 165:
                    this.skipHit = true;
                    this.dir = (byte) this.caster.moveDirection;
                    // Effect 85 is spawned twice at the same position before posY is moved to the
                    // caster's y. The return then skips the push and damage, as in type 17.
                    World.spawnEffect((short) 85, 0, this.posX, this.posY, 900, this.dir, this.origin);
                    World.spawnEffect((short) 85, 0, this.posX, this.posY, 900, this.dir, this.origin);
                    this.posY = this.caster.y;
                    this.caster.holdX = this.caster.x;
                    this.caster.holdY = this.caster.y;
                    this.primaryAnim = new Animation(101, 40, 47);
                    this.timer = 40;
                    return true;
                case 166:
                    this.skipHit = true;
                    this.dir = (byte) this.caster.moveDirection;
                    this.posY = this.caster.y;
                    this.caster.holdX = this.caster.x;
                    this.caster.holdY = this.caster.y;
                    this.primaryAnim = new Animation(101, 40, 47);
                    this.timer = 20;
                    return true;
                case 167:
                    this.primaryAnim = new Animation(152, 25, 21);
                    this.secondaryAnim = new Animation(201, 64, 50);
                    this.thirdAnim = new Animation(217, 39, 18);
                    this.fourthAnim = new Animation(92, 64, 126, 1);
                    this.fifthAnim = new Animation(218, 64, 64);
                    this.posX = this.caster.x;
                    this.posY = this.caster.y + 10;
                    this.timer = 30;
                    // startX and startY record the position after it was placed at the caster's x
                    // and 10 past its y.
                    this.startX = this.posX;
                    this.startY = this.posY;
                    this.loopCount = -1;
                    break;
                case 168:
                    this.timer = 10;
                    this.primaryAnim = new Animation(255, 42, 50, 3);
                    this.posY = this.caster.y;
                    break;
                case 169:
                    this.primaryAnim = new Animation(240, 30, 73);
                    this.secondaryAnim = new Animation(241, 40, 27);
                    this.thirdAnim = new Animation(104, 30, 30);
                    this.fourthAnim = new Animation(242, 49, 28);
                    this.fifthAnim = new Animation(243, 36, 39);
                    this.timer = 33;
                    this.posX = this.target.x;
                    this.posY = this.target.y;
                    // posX and posY jump to the target, while startY is set to a fixed 240 rather
                    // than derived from either position.
                    this.startY = 240;
                    break;
                case 170:
                    this.primaryAnim = new Animation(244, 20, 37);
                    this.secondaryAnim = new Animation(152, 25, 21);
                    this.fifthAnim = new Animation(243, 36, 39);
                    this.thirdAnim = new Animation(240, 30, 73);
                    this.fourthAnim = new Animation(241, 40, 27);
                    this.timer = 43;
                    this.power = 30;
                    break;
                case 171:
                    this.posY = this.target.y;
                    this.posX = this.target.x;
                    this.primaryAnim = new Animation(118, 62, 64);
                    this.secondaryAnim = new Animation(174, 40, 40);
                    this.thirdAnim = new Animation(247, 49, 28);
                    this.fourthAnim = new Animation(254, 30, 40);
                    this.power = 16;
                    this.timer = 24;
                    break;
                case 172:
                    this.timer = 24;
                    this.primaryAnim = new Animation(254, 30, 40);
                    break;
                case 173:
                    this.timer = 8;
                    this.primaryAnim = new Animation(257, 15, 51);
                    this.secondaryAnim = new Animation(3, 30, 50);
                    this.power = 12;
                    // Moves 30 units toward facing: +30 for dir 2 and -30 otherwise.
                    this.posX += this.facing * 30;
                    break;
                case 174:
                    this.timer = 12;
                    this.primaryAnim = new Animation(219, 47, 7);
                    this.power = 7;
                    break;
                case 175:
                    this.loopCount = -1;
                    this.timer = 8;
                    this.primaryAnim = new Animation(258, 35, 28);
                    break;
                case 178:
                    this.primaryAnim = new Animation(266, 80, 100, 2);
                    this.secondaryAnim = new Animation(201, 64, 50);
                    this.timer = 35;
                    World.spawnEffect((short) 30, 0, this.posX, this.caster.y - this.caster.height, 200, this.dir, this.origin);
                    // Moves 15 units against facing, the reverse of types 127 and 173, after
                    // spawning the effect at the caster's y minus its full height.
                    this.posX -= this.facing * 15;
                    this.posY = this.caster.y;
                    this.power = 10;
                    this.cycle = -1;
                    break;
                case 10001:
                    // The cases from 10001 upward anchor on the caster, at its x and at its y, its
                    // y minus a quarter of its height, or its y minus half its height. Several of
                    // them also copy dir into the caster's direction.
                    this.primaryAnim = new Animation(173, 70, 42);
                    this.secondaryAnim = new Animation(172, 60, 43);
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    this.loopCount = -1;
                    break;
                case 10002:
                    this.primaryAnim = new Animation(76, 32, 70);
                    this.secondaryAnim = new Animation(129, 40, 80);
                    this.posX = this.caster.x;
                    this.posY = this.caster.y;
                    this.timer = 22;
                    break;
                case 10003:
                    this.primaryAnim = new Animation(77, 64, 75);
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 4;
                    break;
                case 10004:
                    this.primaryAnim = new Animation(174, 40, 40);
                    this.secondaryAnim = new Animation(26, 40, 40);
                    this.posX = this.caster.x;
                    this.posY = this.caster.y;
                    this.timer = 30;
                    break;
                case 10005:
                    // Type 10005 only turns the caster and places this instance at its mid-height;
                    // it sets no timer or animation.
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    break;
                case 10006:
                case 10011:
                    this.secondaryAnim = new Animation(172, 60, 43);
                    this.loopCount = -1;
                    break;
                case 10007:
                    this.primaryAnim = new Animation(118, 62, 64);
                    this.secondaryAnim = new Animation(173, 70, 42);
                    break;
                case 10008:
                    this.loopCount = -1;
                    this.primaryAnim = new Animation(175, 13, 11);
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    break;
                case 10009:
                    this.caster.direction = this.dir;
                    this.timer = 30;
                    break;
                case 10010:
                case 10013:
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    this.primaryAnim = new Animation(178, 70, 65);
                    this.layer = 2;
                    break;
                case 10012:
                    setupArc();
                    break;
                case 10015:
                    setupRain();
                    break;
                case 10017:
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 4;
                    this.primaryAnim = new Animation(180, 32, 63);
                    this.layer = 3;
                    break;
                case 10018:
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y;
                    this.primaryAnim = new Animation(8, 40, 47);
                    break;
                case 10019:
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y;
                    this.timer = 8;
                    break;
                case 10020:
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    this.primaryAnim = new Animation(189, 37, 62);
                    this.layer = 3;
                    this.loopCount = -1;
                    break;
                case 10021:
                case 10022:
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    this.primaryAnim = new Animation(181, 47, 63);
                    this.layer = 3;
                    this.loopCount = -1;
                    break;
                case 10023:
                    this.timer = 4;
                    break;
                case 10024:
                    // stopMovement runs before the caster's direction and the helper's setup are
                    // applied.
                    stopMovement();
                    this.caster.direction = this.dir;
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    this.primaryAnim = new Animation(181, 47, 63);
                    this.secondaryAnim = new Animation(172, 60, 43);
                    this.layer = 3;
                    this.loopCount = -1;
                    break;
                case 10025:
                    stopMovement();
                    this.caster.direction = this.dir;
                    initAttack10025();
                    break;
                case 10026:
                    this.posX = this.caster.x;
                    this.posY = this.caster.y - this.caster.height / 2;
                    this.primaryAnim = new Animation(182, 56, 80);
                    this.layer = 2;
                    this.loopCount = -1;
                    break;
                case 10027:
                    // One hit effect is spawned 30 units off each stored bolt's y, using the
                    // caster's strength, faction and direction. An empty list spawns nothing, and
                    // only the timer is set.
                    for (int i = 0; i < this.hitEffects.size(); ++i) {
                        Bolt bolt = (Bolt) this.hitEffects.get(i);
                        World.spawnHitEffect((short) 22, 0, bolt.x, bolt.y - 30, this.caster.strength, this.caster.faction, (byte) this.caster.direction, this.origin);
                    }

                    this.timer = 10;
                    break;
                default:
                    break;
            }

            // the hero pushes close enemies of faction 1 aside
            if (this.caster == World.hero) {
                // Each target entry is resolved to an actor by kind and id. Null entries, failed
                // lookups, actors outside faction 1 and actors 32 or more units away horizontally
                // are left alone.
                for (int i = 0; i < this.targets.size(); ++i) {
                    SpawnEntry entry;
                    Actor actor;
                    int gap;
                    if ((entry = (SpawnEntry) this.targets.get(i)) != null
                            && (actor = Actor.find((int) entry.kind, entry.id)) != null
                            && actor.faction == 1
                            && (gap = MathUtil.abs(this.caster.x - actor.x)) < 32) {
                        // gap is absolute, so the shift depends only on distance and facing, not
                        // on which side the actor stands. A gap of 10 moves it by facing * -12,
                        // and a gap of 30 by facing * 8.
                        actor.x += this.facing * (gap - 32 + 10);
                        // Knockback shrinks with distance under integer division: gap 0 gives 27 *
                        // facing, gap 10 gives 22 * facing and gap 31 gives 11 * facing.
                        actor.knockback = (54 - gap) / 2 * this.facing;
                        // Only actors with hp above 0 that are in neither state 4 nor state 2 are
                        // switched to state 3 with a reset timer. The others keep their state and
                        // have knockback and lift zeroed, cancelling the value just assigned.
                        if (actor.state != 4 && actor.state != 2 && actor.hp > 0) {
                            actor.state = 3;
                            actor.stateTimer = 0;
                            actor.applyState();
                        } else {
                            actor.knockback = 0;
                            actor.lift = 0;
                        }
                    }
                }
            }

            // When skipHit is already true on reaching this point, both damage and the
            // empty-target check are bypassed.
            if (!this.skipHit) {
                applyDamage(this.targets, this.caster, false);
                // The size is read after applyDamage; when no targets remain, the instance is
                // marked finished and the method reports false.
                if (this.targets.size() == 0) {
                    this.finished = true;
                    return false;
                }
            }

            return true;
        }
        // Reached when caster or target is null or removed; no field has been changed in that
        // case.
        return false;
    }
}
