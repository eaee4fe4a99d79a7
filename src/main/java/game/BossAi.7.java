/*
 * Sets up the opening state of one attack for an actor: each private setup method writes the
 * inherited timer, range, style and animation fields, moves posX/posY a set distance toward or
 * away from the side the attack faces, and often calls World.spawnEffect or adds Particle objects
 * to the effects list. Different branches on typeId choose sprites and timings inside one method.
 * The grab, combo, shockwave and drop-bomb setups move the owner next to the target, but only when
 * checkPlayers(3) finds both actors present and alive. Several setups read target, targetX or
 * targetY, so these must be set before the call.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

public final class BossAi extends BaseScene {

    private int[][] offsets2;
    private int burstCount;
    private int spawnIndex;
    /**
     * Used as a sign multiplier: setupFlurry sets velX to 3 times it, and setupDropBombs uses it
     * to place the owner 48 units behind the target and to send particles forward.
     */
    private int facing;
    /**
     * Written only by setupGuardStance, after its shift, so anchorX/anchorY hold the moved
     * position rather than the starting one.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Rows of {dx, dy} pairs relative to posX/posY; setupBarrier fills 2 rows and setupWhirl fills
     * 5, and both turn x negative for side 2.
     */
    private int[][] offsets;
    private int[] frameIndices;
    private int limit;
    private Animation[] bossSprites;
    private boolean active;
    /**
     * Setups that read target.x, target.y or target.height need this to be non-null; only the
     * relocating setups check it first, through checkPlayers(3).
     */
    private Actor target;
    /**
     * Collects the Particle objects created by fireVolley, setupDropBombs, setupTwinShot,
     * setupFlank and setupRain.
     */
    private EntityList effects;
    private EntityList particles;
    private EntityList bullets;
    private int shotCount;
    private int hitCount;

    /**
     * Records the start point (posX, owner.y) before stepping 16 toward the side, so startX keeps
     * the position from before the step. Type 12 loads three extra animations, raises the timer to
     * 24 and passes 600 instead of 300 to the effect; types 49 and 50 load a different pair.
     */
    private void setupLunge() {
        this.style = 2;
        this.range = 16;
        this.timer = 16;
        this.anim = new Animation(31, 70, 70);
        int i = 300;
        if (this.typeId == 12) {
            this.altAnim = new Animation(77, 64, 75);
            this.auxAnim = new Animation(224, 22, 28);
            this.extraAnim = new Animation(78, 22, 28);
            this.timer = 24;
            i = 600;
        } else if (this.typeId == 49) {
            this.altAnim = new Animation(78, 22, 28);
            this.auxAnim = new Animation(102, 35, 19);
        } else if (this.typeId == 50) {
            this.auxAnim = new Animation(103, 35, 19);
            this.altAnim = new Animation(78, 22, 28);
        }
        this.startX = this.posX;
        this.startY = this.owner.y;
        if (this.side == 0) {
            this.posX -= 16;
        } else {
            this.posX += 16;
        }
        // The effect sits two thirds of the owner's height above owner.y: a height of 45 gives 45
        // / 3 << 1 = 30 units.
        World.spawnEffect((short) 30, 0, this.posX, this.owner.y - (this.owner.height / 3 << 1), i, this.side, this.fromPlayer);
    }

    private void setupCharge() {
        this.auxAnim = new Animation(71, 64, 25);
        this.anim = new Animation(88, 32, 70);
        this.timer = 20;
        this.range = 12;
    }

    /**
     * Only range and posY are set; posY is placed 5 past owner.y, and the animation and timer keep
     * whatever values they had.
     */
    private void setupRetreat() {
        this.range = 12;
        this.posY = this.owner.y + 5;
    }

    /**
     * Aims a shot from the owner toward the target, but caps the aim point at 90 units along the
     * angle MathUtil.angleTo returns; the /1000 treats cos and sin as thousandths. The velocity is
     * the capped offset divided by how many range-sized (20-unit) steps fit in it, and the timer
     * is that step count. This marks the owner engaged and puts any controller in mode 1.
     */
    private void setupHomingShot() {
        this.anim = new Animation(8, 40, 47);
        this.owner.engaged = true;
        if (this.owner.controller != null) {
            this.owner.controller.setMode((byte) 1);
        }
        this.posX = this.owner.x;
        this.posY = this.owner.y;
        this.targetX = this.target.x;
        this.targetY = this.target.y;
        this.range = 20;
        int angleTo = MathUtil.angleTo(this.targetX - this.posX, this.targetY - this.posY);
        this.targetX = this.posX + ((90 * MathUtil.cos(angleTo)) / 1000);
        this.targetY = this.posY + ((90 * MathUtil.sin(angleTo)) / 1000);
        int i = this.targetX - this.posX;
        int i2 = this.targetY - this.posY;
        // A zero component is replaced by 1, so a level shot still has a vertical offset of 1.
        if (i2 == 0) {
            i2 = 1;
        }
        if (i == 0) {
            i = 1;
        }
        // hypot is at least 1 after the check below, so the divisions cannot divide by zero.
        // Example: an offset of (90, 1) gives about 90 / 20 = 4 steps, a velocity of (22, 0), a
        // timer of 4 and a halfTime of 2.
        int hypot = Actor.hypot(i, i2) / this.range;
        if (hypot == 0) {
            hypot = 1;
        }
        int i3 = i / hypot;
        int i4 = i2 / hypot;
        if (MathUtil.abs(i3) > MathUtil.abs(i)) {
            i3 = i;
        }
        if (MathUtil.abs(i4) > MathUtil.abs(i2)) {
            i4 = i2;
        }
        this.velX = i3;
        this.velY = i4;
        int i5 = hypot;
        this.timer = i5;
        if (i5 > 0) {
            this.halfTime = (byte) (i5 / 2);
        }
    }

    /**
     * Freezes the camera when the owner is World.hero, then puts the owner speed*3*7 units beside
     * the target at the same y. Speed 2 gives 42 units: to the right of the target, or to the left
     * for side 2.
     */
    private void setupGrab() {
        if (this.owner == World.hero) {
            World.setCameraFrozen(true);
        }
        this.timer = 11;
        if (!checkPlayers(3)) {
            this.owner.x = this.target.x + (this.owner.speed * 3 * 7);
            if (this.side == 2) {
                this.owner.x = this.target.x - (this.owner.speed * 3 * 7);
            }
            this.owner.y = this.target.y;
        }
        this.anim = new Animation(4, 20, 20);
        this.altAnim = new Animation(8, 40, 47);
    }

    /**
     * Scatters two particles around the current posX/posY before stepping 20 toward the side. The
     * vertical spread is half the owner's height, or 25 when the height is 1 or less.
     */
    private void fireVolley() {
        for (int i = 0; i < 2; i++) {
            int i2 = 25;
            if (this.owner.height > 1) {
                i2 = this.owner.height / 2;
            }
            Particle particle = new Particle(this.posX + MathUtil.nextSigned(20), this.posY + MathUtil.nextSigned(i2));
            this.effects.add(particle);
        }
        this.timer = 16;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.altAnim = new Animation(94, 26, 26);
        this.anim = new Animation(27, 24, 24);
    }

    /**
     * Unlike most setups, the 20-unit step follows owner.dir rather than side, and startX is saved
     * before the step. Type 56 also spawns an effect with 1000 and lengthens the timer to 26.
     */
    private void setupSpinAttack() {
        this.timer = 20;
        this.range = 10;
        this.startX = this.posX;
        if (this.owner.dir == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        if (this.typeId == 31) {
            this.anim = new Animation(83, 14, 14);
            this.altAnim = new Animation(23, 24, 24);
        } else if (this.typeId == 55 || this.typeId == 56) {
            this.anim = new Animation(81, 24, 24);
            this.altAnim = new Animation(94, 26, 26);
            this.auxAnim = new Animation(27, 24, 24);
            if (this.typeId == 56) {
                World.spawnEffect((short) 30, 0, this.posX, this.owner.y - (this.owner.height / 3 << 1), 1000, this.side, this.fromPlayer);
                this.timer = 26;
            }
        }
    }

    /**
     * Only type 51 sets the main animation; every other type keeps the anim it already had.
     */
    private void setupSlam() {
        this.timer = 16;
        if (this.side == 0) {
            this.posX -= 20;
        } else {
            this.posX += 20;
        }
        this.altAnim = new Animation(23, 24, 24);
        if (this.typeId == 51) {
            this.anim = new Animation(27, 24, 24);
        }
    }

    /**
     * Steps 30 toward the side and 15 up, then places the effect 45 back past that point. With
     * posX 100 and side 0, posX becomes 70 and the effect lands at x 115, 30 above the
     * already-raised posY.
     */
    private void setupBarrage() {
        if (this.side == 0) {
            this.posX -= 30;
        } else {
            this.posX += 30;
        }
        this.posY -= 15;
        this.anim = new Animation(116, 38, 53);
        this.altAnim = new Animation(117, 38, 22);
        this.timer = 10;
        int i = this.posX;
        if (this.side == 0) {
            i += 45;
        } else {
            i -= 45;
        }
        World.spawnEffect((short) 30, 0, i, this.posY - 30, 300, this.side, this.fromPlayer);
    }

    private void setupSweep() {
        if (this.side == 0) {
            this.posX -= 26;
        } else {
            this.posX += 26;
        }
        this.posY -= 15;
        this.anim = new Animation(116, 38, 53);
        this.timer = 2;
    }

    /**
     * Type 73 uses sprite 115; every other type uses sprite 35 with the same size.
     */
    private void setupDive() {
        if (this.side == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        this.posY -= 10;
        this.timer = 6;
        if (this.typeId == 73) {
            this.anim = new Animation(115, 34, 27);
        } else {
            this.anim = new Animation(35, 34, 27);
        }
    }

    /**
     * startX/startY are saved after the 14-unit step, with startY 10 above posY. shootAt gets the
     * offset to targetX/targetY, and variant picks a random number below the frame count of the
     * alt animation.
     */
    private void setupPounce() {
        if (this.side == 0) {
            this.posX -= 14;
        } else {
            this.posX += 14;
        }
        this.startX = this.posX;
        this.startY = this.posY - 10;
        this.range = 14;
        this.anim = new Animation(47, 41, 14);
        this.altAnim = new Animation(35, 34, 27);
        shootAt(this.targetX - this.posX, this.targetY - this.posY, null);
        this.variant = MathUtil.nextInt(this.altAnim.frameCount);
    }

    /**
     * Uses the six-argument spawnEffect call, placed at the position after the 25-unit step.
     */
    private void setupBite() {
        if (this.side == 0) {
            this.posX -= 25;
        } else {
            this.posX += 25;
        }
        this.range = 14;
        this.anim = new Animation(20, 10, 10);
        shootAt(this.targetX - this.posX, this.targetY - this.posY, null);
        World.spawnEffect((short) 3, 0, this.posX, this.posY, this.side, this.fromPlayer);
    }

    /**
     * Types 145 to 148 each get their own sprite, type 148 also switches to style 2 and range 14,
     * and every other type uses sprite 114. The owner stops moving once the shot is aimed.
     */
    private void setupRoar() {
        this.range = 12;
        if (this.typeId == 145) {
            this.anim = new Animation(60, 15, 15);
        } else if (this.typeId == 146) {
            this.anim = new Animation(59, 23, 23);
        } else if (this.typeId == 147) {
            this.anim = new Animation(20, 10, 10);
        } else if (this.typeId == 148) {
            this.anim = new Animation(73, 20, 20);
            this.style = 2;
            this.range = 14;
        } else {
            this.anim = new Animation(114, 21, 14);
        }
        shootAt(this.targetX - this.posX, this.targetY - this.posY, null);
        this.owner.moving = false;
    }

    private void setupSpit() {
        this.timer = 44;
        this.range = 12;
        this.anim = new Animation(8, 40, 47);
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.fromPlayer);
    }

    /**
     * Matches setupWindup in every field except the timer, which is 50 here and 16 there.
     */
    private void setupStomp() {
        this.timer = 50;
        this.range = 12;
        this.anim = new Animation(88, 32, 70);
        this.posY = this.owner.y;
    }

    private void setupWindup() {
        this.timer = 16;
        this.range = 12;
        this.anim = new Animation(88, 32, 70);
        this.posY = this.owner.y;
    }

    /**
     * phase starts at -1 and the timer at 30; no position is changed.
     */
    private void setupLaser() {
        this.phase = -1;
        this.timer = 30;
        this.anim = new Animation(1, 80, 40);
        this.altAnim = new Animation(27, 24, 32);
        this.auxAnim = new Animation(8, 40, 47);
    }

    /**
     * Relocates like setupGrab, but to a fixed 30 units from the target. The effect goes 15 units
     * right of posX for side 0 and 15 left otherwise, and the timer is 34.
     */
    private void setupCombo() {
        if (this.owner == World.hero) {
            World.setCameraFrozen(true);
        }
        // Skipped when either actor is null or dead, so the owner then stays where it is.
        if (!checkPlayers(3)) {
            this.owner.x = this.target.x + 30;
            if (this.side == 2) {
                this.owner.x = this.target.x - 30;
            }
            this.owner.y = this.target.y;
        }
        int i = -15;
        if (this.side == 0) {
            i = 15;
        }
        World.spawnEffect((short) 30, 0, this.posX + i, this.posY, 300, this.side, this.fromPlayer);
        this.anim = new Animation(4, 20, 20);
        this.altAnim = new Animation(8, 40, 47);
        this.auxAnim = new Animation(11, 40, 50);
        this.timer = 34;
    }

    /**
     * Same relocation and animations as setupCombo, without the effect and with a timer of 24.
     */
    private void setupShockwave() {
        if (this.owner == World.hero) {
            World.setCameraFrozen(true);
        }
        if (!checkPlayers(3)) {
            this.owner.x = this.target.x + 30;
            if (this.side == 2) {
                this.owner.x = this.target.x - 30;
            }
            this.owner.y = this.target.y;
        }
        this.anim = new Animation(4, 20, 20);
        this.altAnim = new Animation(8, 40, 47);
        this.auxAnim = new Animation(11, 40, 50);
        this.timer = 24;
    }

    /**
     * startX is set 10 toward the side and posX 20, so the start point lies halfway between the
     * old and new positions; startY is 12 above posY.
     */
    private void setupFlurry() {
        if (this.side == 0) {
            this.startX = this.posX - 10;
            this.posX -= 20;
        } else {
            this.startX = this.posX + 10;
            this.posX += 20;
        }
        this.startY = this.posY - 12;
        this.anim = new Animation(114, 16, 13);
        this.altAnim = new Animation(35, 34, 27);
        this.timer = 6;
        this.velX = 3 * this.facing;
    }

    /**
     * Type 143 or 149 replaces the default sprite 120. Side 0 steps 10 left with velX -8; any
     * other side steps 10 right with velX +8.
     */
    private void setupRoll() {
        this.timer = 5;
        this.anim = new Animation(120, 50, 25);
        if (this.typeId == 143) {
            this.anim = new Animation(2, 53, 29);
        }
        if (this.typeId == 149) {
            this.anim = new Animation(68, 28, 44);
        }
        this.style = 1;
        if (this.side == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.side == 0) {
            this.velX = -8;
        } else {
            this.velX = 8;
        }
    }

    /**
     * Sets speedX (±12) instead of velX, with sprite 2 only for type 144, and then aims with
     * shootAt from the position after the step.
     */
    private void setupTailSwipe() {
        this.style = 1;
        if (this.side == 0) {
            this.posX -= 10;
        } else {
            this.posX += 10;
        }
        if (this.side == 0) {
            this.speedX = -12;
        } else {
            this.speedX = 12;
        }
        this.range = 12;
        this.anim = new Animation(120, 50, 25);
        if (this.typeId == 144) {
            this.anim = new Animation(2, 53, 29);
        }
        shootAt(this.targetX - this.posX, this.targetY - this.posY, null);
    }

    /**
     * When both actors are alive, this puts the owner 48 units behind the target against facing
     * and moves posX/posY to the owner, half its height up. Otherwise posX/posY keep their old
     * values.
     */
    private void setupDropBombs() {
        this.timer = 26;
        this.anim = new Animation(1, 80, 40);
        this.altAnim = new Animation(62, 48, 34);
        if (!checkPlayers(3)) {
            this.owner.x = this.target.x - (this.facing * 48);
            this.owner.y = this.target.y;
            this.posX = this.owner.x;
            this.posY = this.owner.y - (this.owner.height / 2);
        }
        for (int i = 0; i < 2; i++) {
            Particle particle = new Particle();
            particle.x = this.posX + (this.facing * 15);
            particle.y = this.posY;
            // Each particle starts 15 units ahead, with a horizontal speed of 5 plus nextInt(2)
            // along facing, and a life of 6 plus nextInt(3). Its type is 0 when nextInt(3) returns
            // 0, and 1 otherwise.
            particle.vx = this.facing * (5 + MathUtil.nextInt(2));
            particle.vy = MathUtil.nextSigned(2);
            particle.life = 6 + MathUtil.nextInt(3);
            particle.type = MathUtil.nextInt(3) == 0 ? 0 : 1;
            this.effects.add(particle);
        }
    }

    /**
     * The effect is placed 20 units right of posX, or 20 left for side 2; posX itself does not
     * move.
     */
    private void setupNova() {
        int i = 20;
        if (this.side == 2) {
            i = -20;
        }
        World.spawnEffect((short) 30, 0, this.posX + i, this.posY, 300, this.side, this.fromPlayer);
        this.timer = 8;
    }

    private void setupHop() {
        this.timer = 5;
        this.anim = new Animation(186, 19, 22);
        this.altAnim = new Animation(187, 20, 20);
        this.auxAnim = new Animation(120, 50, 25);
        this.range = 14;
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.posX += i;
    }

    /**
     * Loads four animations and saves startX 14 left of posX (right for side 2) and startY 14
     * below, without moving posX itself; the timer is 49.
     */
    private void setupEarthquake() {
        this.anim = new Animation(125, 60, 44);
        this.altAnim = new Animation(126, 45, 45);
        this.auxAnim = new Animation(3, 30, 50);
        this.extraAnim = new Animation(128, 16, 16);
        this.range = 24;
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.startX = this.posX + i;
        this.startY = this.posY + 14;
        this.timer = 49;
    }

    private void setupTeleport() {
        this.timer = 5;
        int i = -25;
        if (this.side == 2) {
            i = 25;
        }
        this.posX += i;
        this.anim = new Animation(124, 27, 22);
        this.range = 10;
    }

    private void setupUppercut() {
        this.timer = 8;
        this.anim = new Animation(120, 50, 25);
        int i = -25;
        if (this.side == 2) {
            i = 25;
        }
        this.posX += i;
        this.posY += 10;
    }

    private void setupSwoop() {
        this.anim = new Animation(45, 80, 25);
        this.altAnim = new Animation(8, 40, 47);
        this.timer = 18;
        this.owner.engaged = true;
        this.targetY = this.target.y;
        this.posY = this.owner.y;
    }

    private void setupKick() {
        this.timer = 5;
        this.anim = new Animation(131, 20, 10);
        this.altAnim = new Animation(27, 12, 12);
        this.auxAnim = new Animation(120, 50, 25);
        this.range = 14;
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.posX += i;
    }

    /**
     * Here startX is an offset (-15, or 15 for side 2) rather than a position. velX covers a fifth
     * of the gap from posX+startX to targetX: posX 100, targetX 200 and side 2 give (200 - 115) /
     * 5 = 17.
     */
    private void setupTrackShot() {
        this.anim = new Animation(120, 50, 25);
        this.timer = 27;
        this.startX = -15;
        if (this.side == 2) {
            this.startX = 15;
        }
        this.velX = (this.targetX - (this.posX + this.startX)) / 5;
    }

    /**
     * velX is a fifth of the horizontal gap to targetX, with integer division: a gap of 52 gives
     * 10.
     */
    private void setupSummon() {
        this.anim = new Animation(130, 48, 39);
        this.timer = 12;
        this.velX = (this.targetX - this.posX) / 5;
    }

    private void setupBreath() {
        this.timer = 10;
        this.anim = new Animation(120, 50, 25);
        int i = -14;
        if (this.side == 2) {
            i = 14;
        }
        this.posX += i;
    }

    private void setupHowl() {
        this.anim = new Animation(129, 40, 80);
        this.altAnim = new Animation(76, 32, 70);
        this.targetY = this.target.y;
        this.timer = 15;
    }

    /**
     * startX is a relative offset here too (-30, or 30 for side 2), and the effect spawns at posY
     * after it is raised by 5.
     */
    private void setupBurrow() {
        this.timer = 32;
        this.anim = new Animation(144, 37, 55);
        this.startX = -30;
        if (this.side == 2) {
            this.startX = 30;
        }
        this.posY -= 5;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.fromPlayer);
    }

    /**
     * Same movement as setupRage but with a timer of 40 and an effect at the shifted position.
     */
    private void setupFrenzy() {
        this.range = 14;
        this.anim = new Animation(20, 10, 10);
        this.timer = 40;
        this.posY -= 5;
        int i = 10;
        if (this.side == 2) {
            i = -10;
        }
        this.posX += i;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.fromPlayer);
    }

    private void setupRage() {
        this.range = 14;
        this.anim = new Animation(20, 10, 10);
        this.timer = 20;
        this.posY -= 5;
        int i = 10;
        if (this.side == 2) {
            i = -10;
        }
        this.posX += i;
    }

    /**
     * Types 150 to 153 choose the sprite, and 151 to 153 set variant to 0, 1 or 2. Only type 113
     * keeps the timer of 24, spawning a 600 effect at the position before the shift; every other
     * type is cut to timer 8 and range 16.
     */
    private void setupCleave() {
        this.range = 14;
        this.anim = new Animation(81, 24, 24);
        if (this.typeId == 150) {
            this.anim = new Animation(83, 14, 14);
        } else if (this.typeId == 151) {
            this.anim = new Animation(80, 30, 15);
            this.variant = 0;
        } else if (this.typeId == 152) {
            this.anim = new Animation(80, 30, 15);
            this.variant = 1;
        } else if (this.typeId == 153) {
            this.anim = new Animation(80, 30, 15);
            this.variant = 2;
        }
        this.timer = 24;
        this.posY -= 10;
        int i = 10;
        if (this.side == 2) {
            i = -10;
        }
        if (this.typeId == 113) {
            World.spawnEffect((short) 30, 0, this.posX, this.posY, 600, this.side, this.fromPlayer);
        } else {
            this.timer = 8;
            this.range = 16;
        }
        this.posX += i;
    }

    /**
     * offsets[0] is 37 straight up, and offsets[1] is 28 up and 28 to the left, which becomes the
     * right for side 2. The effect goes 25 right of posX, or 25 left for side 2.
     */
    private void setupBarrier() {
        this.timer = 30;
        this.anim = new Animation(137, 75, 65);
        this.offsets = new int[2][];
        this.offsets[0] = new int[2];
        this.offsets[1] = new int[2];
        this.offsets[0][0] = 0;
        this.offsets[0][1] = -37;
        this.offsets[1][0] = -28;
        this.offsets[1][1] = -28;
        int i = 25;
        if (this.side == 2) {
            this.offsets[1][0] = 28;
            i = -25;
        }
        World.spawnEffect((short) 30, 0, this.posX + i, this.posY, 300, this.side, this.fromPlayer);
    }

    /**
     * Side 0 moves 10 left with startX -15 and stepSize 10; any other side moves 10 right with
     * startX 15 and stepSize -10, so stepSize always points back toward the original posX.
     */
    private void setupSidestep() {
        this.anim = new Animation(134, 30, 42);
        this.altAnim = new Animation(135, 20, 20);
        this.range = 12;
        int i = 10;
        this.startX = 15;
        this.stepSize = -10;
        if (this.side == 0) {
            i = -10;
            this.startX = -15;
            this.stepSize = 10;
        }
        this.posX += i;
        this.posY -= 5;
        this.timer = 22;
    }

    /**
     * Same shift as setupSidestep, with range 8 and three animations, and it then saves the
     * shifted position into anchorX/anchorY.
     */
    private void setupGuardStance() {
        this.anim = new Animation(134, 30, 42);
        this.altAnim = new Animation(136, 16, 12);
        this.auxAnim = new Animation(131, 20, 10);
        this.range = 8;
        int i = 10;
        this.startX = 15;
        this.stepSize = -10;
        if (this.side == 0) {
            i = -10;
            this.startX = -15;
            this.stepSize = 10;
        }
        this.posX += i;
        this.posY -= 5;
        this.timer = 22;
        this.anchorX = this.posX;
        this.anchorY = this.posY;
    }

    /**
     * Adds two type-4 particles 15 units either side of posX, with opposite vertical offsets: +3
     * and -3, or the reverse for side 2. velX is -8, or 8 for side 2, and the owner stops moving.
     */
    private void setupTwinShot() {
        this.owner.moving = false;
        this.timer = 30;
        this.anim = new Animation(133, 36, 44);
        int i = 3;
        this.velX = -8;
        if (this.side == 2) {
            i = -3;
            this.velX = 8;
        }
        Particle particle = new Particle(this.posX - 15, this.posY + i);
        particle.variant = 0;
        particle.type = 4;
        this.effects.add(particle);
        Particle particle2 = new Particle(this.posX + 15, this.posY - i);
        particle2.variant = 1;
        particle2.type = 4;
        this.effects.add(particle2);
    }

    /**
     * By default this moves 25 toward the side and 10 down. Types 65 and 70 use sprite 215, 28
     * units and 5 down, and set phase to -1; type 70 also gets range 16 and an alt animation.
     */
    private void setupRetaliate() {
        this.anim = new Animation(132, 60, 35);
        int i = 25;
        int i2 = 10;
        if (this.side == 0) {
            i = -25;
        }
        if (this.typeId == 65 || this.typeId == 70) {
            this.anim = new Animation(215, 60, 35);
            if (this.typeId == 70) {
                this.range = 16;
                this.altAnim = new Animation(216, 18, 18);
            }
            i = 28;
            if (this.side == 0) {
                i = -28;
            }
            i2 = 5;
            this.phase = -1;
        }
        this.timer = 6;
        this.posX += i;
        this.posY += i2;
    }

    /**
     * Adds two particles 18 units either side and 10 above posX/posY, each with a random variant
     * from nextInt(3).
     */
    private void setupFlank() {
        this.timer = 34;
        this.range = 12;
        this.anim = new Animation(78, 22, 28);
        this.altAnim = new Animation(20, 10, 10);
        Particle particle = new Particle(this.posX - 18, this.posY - 10);
        particle.variant = MathUtil.nextInt(3);
        this.effects.add(particle);
        Particle particle2 = new Particle(this.posX + 18, this.posY - 10);
        particle2.variant = MathUtil.nextInt(3);
        this.effects.add(particle2);
    }

    /**
     * The effect and the step go opposite ways: with posX 100 and side 0 the effect lands at 115
     * and posX becomes 85.
     */
    private void setupRecoil() {
        this.timer = 10;
        int i = 15;
        if (this.side == 0) {
            i = -15;
        }
        World.spawnEffect((short) 30, 0, this.posX - i, this.posY, 300, this.side, this.fromPlayer);
        this.posX += i;
    }

    /**
     * Saves start equal to the current position, after posY is reset to the owner's y.
     */
    private void setupTaunt() {
        this.anim = new Animation(45, 80, 25);
        this.altAnim = new Animation(8, 40, 47);
        this.timer = 38;
        this.posY = this.owner.y;
        this.startX = this.posX;
        this.startY = this.posY;
    }

    /**
     * Five offset points are set for the side-0 layout and turned negative in x for side 2. The
     * effect uses point 2, which is 38 right and 30 up, or 38 left for side 2.
     */
    private void setupWhirl() {
        this.anim = new Animation(148, 104, 85);
        this.altAnim = new Animation(149, 73, 73);
        this.auxAnim = new Animation(150, 66, 70);
        this.offsets = new int[5][];
        this.offsets[0] = new int[2];
        this.offsets[1] = new int[2];
        this.offsets[2] = new int[2];
        this.offsets[3] = new int[2];
        this.offsets[4] = new int[2];
        this.offsets[0][0] = -15;
        this.offsets[0][1] = -30;
        this.offsets[1][0] = -30;
        this.offsets[1][1] = 10;
        this.offsets[2][0] = 38;
        this.offsets[2][1] = -30;
        this.offsets[3][0] = -30;
        this.offsets[3][1] = -20;
        this.offsets[4][0] = -20;
        this.offsets[4][1] = 20;
        if (this.side == 2) {
            for (int i = 0; i < this.offsets.length; i++) {
                this.offsets[i][0] = -this.offsets[i][0];
            }
        }
        World.spawnEffect((short) 30, 0, this.posX + this.offsets[2][0], this.posY + this.offsets[2][1], 350, this.side, this.fromPlayer);
        this.timer = 20;
    }

    private void setupPierce() {
        this.anim = new Animation(146, 96, 24);
        this.altAnim = new Animation(147, 48, 12);
        this.auxAnim = new Animation(256, 80, 40);
        this.timer = 40;
        this.range = 30;
    }

    private void setupLeap() {
        this.anim = new Animation(145, 80, 80);
        this.timer = 12;
        int i = -15;
        if (this.side == 2) {
            i = 15;
        }
        this.posX += i;
        this.posY -= 10;
    }

    /**
     * Like setupTrackShot, startX is a relative offset (±25) and velX is a fifth of the gap from
     * posX+startX to targetX; startY is a fixed -25 for both sides.
     */
    private void setupVolley() {
        this.anim = new Animation(144, 37, 55);
        this.timer = 30;
        this.startX = -25;
        this.startY = -25;
        if (this.side == 2) {
            this.startX = 25;
        }
        this.velX = (this.targetX - (this.posX + this.startX)) / 5;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.fromPlayer);
    }

    /**
     * Adds five particles with y from -MathUtil.nextInt(30), a downward speed from nextBetween(3,
     * 8) and a random variant; their x is left at whatever Particle() sets.
     */
    private void setupRain() {
        this.timer = 40;
        this.anim = new Animation(179, 54, 25);
        for (int i = 0; i < 5; i++) {
            Particle particle = new Particle();
            particle.y = -MathUtil.nextInt(30);
            particle.vy = MathUtil.nextBetween(3, 8);
            particle.variant = MathUtil.nextInt(3);
            this.effects.add(particle);
        }
    }

    /**
     * Plans a lob toward targetX/targetY: 6 rising steps whose size falls by 4 each time, then
     * enough falling steps to reach the target's height. The step count becomes the timer, and
     * speedX spreads the horizontal gap over it in thousandths.
     */
    private void setupArc() {
        this.stepSize = 4;
        this.steps = 6;
        int i = 0;
        // Adds up the rise: -(4*1 + 4*2 + ... + 4*6) = -84.
        for (int i2 = 1; i2 <= this.steps; i2++) {
            i -= this.stepSize * i2;
        }
        this.anim = new Animation(83, 14, 14);
        this.altAnim = new Animation(51, 9, 9);
        this.auxAnim = new Animation(52, 5, 5);
        this.posX = this.owner.x;
        this.posY = this.owner.y - (this.owner.height / 2);
        // startX holds x in thousandths to match speedX, while startY stays in plain units.
        this.startX = this.posX * 1000;
        this.startY = this.posY;
        // Extend the arc by falling steps until it reaches the target's height.
        int i3 = i - (this.targetY - this.posY);
        // Counts the steps from the peak: 5, before falling steps are added. Example: a target 40
        // below gives i3 = -124, which reaches +20 after 8 falling steps (4 to 32), so the count
        // is 13. A target 84 or more above skips the loop and keeps 5; a shortfall after 59 steps
        // also keeps 5.
        int i4 = this.steps - 1;
        if (i3 < 0) {
            for (int i5 = 1; i5 < 60; i5++) {
                i3 += this.stepSize * i5;
                if (i3 >= 0) {
                    i4 += i5;
                    break;
                }
            }
        }
        this.speedY = -(this.stepSize * this.steps);
        // With the 13 steps above and a gap of 130, speedX is 130000 / 13 = 10000, or 10 units a
        // step; the count is never below 5, so the division is safe.
        this.speedX = ((this.targetX - this.posX) * 1000) / i4;
        this.timer = i4;
    }

    /**
     * startX comes from posX before the shift: 15 to the right, or 63 to the left for side 2.
     * startY is 22 above the owner's y, and the effect is passed 500.
     */
    private void setupPoisonCloud() {
        this.anim = new Animation(165, 27, 50);
        this.altAnim = new Animation(167, 78, 22);
        this.auxAnim = new Animation(166, 50, 60);
        this.timer = 36;
        this.range = 12;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 500, this.side, this.fromPlayer);
        int i = -15;
        this.startX = this.posX + 15;
        this.startY = this.owner.y - 22;
        if (this.side == 2) {
            i = 15;
            this.startX = this.posX - 63;
        }
        this.posX += i;
        this.posY -= 5;
    }

    private void setupWaveShot() {
        this.anim = new Animation(165, 27, 50);
        this.timer = 30;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 400, this.side, this.fromPlayer);
        int i = -15;
        if (this.side == 2) {
            i = 15;
        }
        this.posX += i;
        this.posY -= 5;
    }

    /**
     * posY comes from half of the target's height, not the owner's, measured from owner.y; the aim
     * then uses the position after the 15-unit step.
     */
    private void setupBoomerang() {
        this.anim = new Animation(188, 9, 16);
        this.range = 12;
        this.posY = this.owner.y - (this.target.height / 2);
        if (this.side == 0) {
            this.posX -= 15;
        } else {
            this.posX += 15;
        }
        shootAt(this.targetX - this.posX, this.targetY - this.posY, null);
    }

    /**
     * Calldown, hide, emerge and stun share sprite 183; here posY snaps to owner.y and the effect
     * spawns half the owner's height above it.
     */
    private void setupCalldown() {
        this.posY = this.owner.y;
        this.anim = new Animation(183, 20, 54);
        this.timer = 44;
        World.spawnEffect((short) 30, 0, this.posX, this.posY - (this.owner.height / 2), 300, this.side, this.fromPlayer);
    }

    private void setupHide() {
        this.posY = this.owner.y;
        this.anim = new Animation(183, 20, 54);
        this.timer = 24;
    }

    /**
     * Type 177 swaps in sprite 265, and the effect is spawned at posY without any snapping to the
     * owner.
     */
    private void setupEmerge() {
        this.anim = new Animation(183, 20, 54);
        if (this.typeId == 177) {
            this.anim = new Animation(265, 20, 54);
        }
        this.timer = 50;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 300, this.side, this.fromPlayer);
    }

    private void setupStun() {
        this.anim = new Animation(183, 20, 54);
        this.timer = 16;
    }

    // 1: owner gone, 2: target gone, 3: either one gone.
    private boolean checkPlayers(int i) {
        // Any other mode returns false. Every relocating setup passes 3, so it skips moving the
        // owner if either actor is null or dead.
        if (i == 1 && (this.owner == null || this.owner.isDead())) {
            return true;
        }
        if (i == 2 && (this.target == null || this.target.isDead())) {
            return true;
        }
        if (i == 3 && (this.owner == null || this.owner.isDead() || this.target == null || this.target.isDead())) {
            return true;
        }
        return false;
    }

    /**
     * Needs target to be non-null, since targetY is copied from target.y after the effect spawns.
     */
    private void setupTrap() {
        this.anim = new Animation(7, 34, 64);
        this.timer = 30;
        World.spawnEffect((short) 30, 0, this.posX, this.posY, 250, this.side, this.fromPlayer);
        this.targetY = this.target.y;
    }

    /**
     * Loads four animations, snaps posY to owner.y and spawns the effect with 1200 at half the
     * owner's height above it.
     */
    private void setupCrush() {
        this.anim = new Animation(32, 45, 45);
        this.altAnim = new Animation(78, 22, 28);
        this.auxAnim = new Animation(224, 22, 28);
        this.extraAnim = new Animation(38, 50, 80);
        this.timer = 30;
        this.range = 12;
        this.posY = this.owner.y;
        World.spawnEffect((short) 30, 0, this.posX, this.posY - (this.owner.height / 2), 1200, this.side, this.fromPlayer);
    }
}
