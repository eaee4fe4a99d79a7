package game3;

import game3.com.silvershield.onepiece.EntityList;

public final class BossStage extends Stage {

    private int[][] pointGrid;
    private int state;
    private int animTimer;
    private int facingSign;
    private int homeX;
    private int homeY;
    private int[][] offsets2;
    private int[] sequence;
    private int sequenceIndex;
    private Sprite[] extraSprites;
    private boolean frozen;
    private Actor target;
    private EntityList projectiles;
    private EntityList effects;
    private EntityList hazards;
    private int phaseTimer;
    private int phase;

    private void setupBlast() {
        renderMode = 2;
        speed = 16;
        duration = 16;
        mainSprite = new Sprite(31, 70, 70);
        int lifetime = 300;
        if (type == 12) {
            secondSprite = new Sprite(77, 64, 75);
            thirdSprite = new Sprite(224, 22, 28);
            fourthSprite = new Sprite(78, 22, 28);
            duration = 24;
            lifetime = 600;
        } else if (type == 49) {
            secondSprite = new Sprite(78, 22, 28);
            thirdSprite = new Sprite(102, 35, 19);
        } else if (type == 50) {
            thirdSprite = new Sprite(103, 35, 19);
            secondSprite = new Sprite(78, 22, 28);
        }
        // Origin records the start point before the blast steps 16 units forward in its facing
        // direction.
        originX = x;
        originY = player.y;
        if (direction == 0) {
            x -= 16;
        } else {
            x += 16;
        }
        // The effect sprite is placed two thirds of the player's height above the player's feet.
        Screen.addSprite((short) 30, 0, x, player.y - (player.height / 3 << 1), lifetime, direction, source);
    }

    private void setupCrouch() {
        thirdSprite = new Sprite(71, 64, 25);
        mainSprite = new Sprite(88, 32, 70);
        duration = 20;
        speed = 12;
    }

    private void setupHop() {
        speed = 12;
        y = player.y + 5;
    }

    private void aimAtTarget() {
        int angle;
        int dx;
        int dy;
        int steps;

        mainSprite = new Sprite(8, 40, 47);
        player.locked = true;
        if (player.animator != null) {
            player.animator.setState((byte) 1);
        }
        x = player.x;
        y = player.y;
        targetX = target.x;
        targetY = target.y;
        speed = 20;
        // Clamp the aim point to a fixed distance along the direction to the target
        angle = MathUtil.atan2(targetX - x, targetY - y);
        targetX = x + 90 * MathUtil.cos(angle) / 1000;
        targetY = y + 90 * MathUtil.sin(angle) / 1000;
        dx = targetX - x;
        dy = targetY - y;
        // A zero component is bumped to 1 so the distance and the per-step division below never
        // work on a zero-length vector along an axis.
        if (dy == 0) {
            dy = 1;
        }
        if (dx == 0) {
            dx = 1;
        }
        // Step count is the clamped distance over speed; with the distance of 90 and speed 20 this
        // gives 4 steps, and each step moves dx / 4 and dy / 4.
        steps = Actor.distance(dx, dy) / speed;
        // Distances shorter than one speed unit would give zero steps and a division by zero on
        // the next lines, so at least one step is forced.
        if (steps == 0) {
            steps = 1;
        }
        int stepX = dx / steps;
        int stepY = dy / steps;
        // Integer division can only shrink a step, but the clamp keeps a single step from
        // overshooting the remaining offset.
        if (MathUtil.abs(stepX) > MathUtil.abs(dx)) {
            stepX = dx;
        }
        if (MathUtil.abs(stepY) > MathUtil.abs(dy)) {
            stepY = dy;
        }
        velocityX = stepX;
        velocityY = stepY;
        duration = steps;
        if (duration > 0) {
            // The cast to byte assumes duration stays below 256; with the fixed 90-unit reach and
            // speed 20 it is at most a handful of steps.
            halfDuration = (byte) (duration / 2);
        }
    }

    private void setupDash() {
        // Only the session's own player pauses the screen; other players run this move without
        // stopping the game.
        if (player == Screen.session) {
            Screen.setPaused(true);
        }
        duration = 11;
        // The player teleports beside the target only while both are alive, so a dead or null
        // target is never dereferenced here.
        if (!isOpponentDown(3)) {
            // The side offset scales with the player's scale; direction 2 places the player on the
            // other side of the target.
            player.x = target.x + player.scale * 3 * 7;
            if (direction == 2) {
                player.x = target.x - player.scale * 3 * 7;
            }
            player.y = target.y;
        }
        mainSprite = new Sprite(4, 20, 20);
        secondSprite = new Sprite(8, 40, 47);
    }

    private void spawnSparks() {
        Bullet spark;
        int i;
        int spread;

        i = 0;
        while (i < 2) {
            spread = 25;
            // Sparks spread vertically over half the player's height, falling back to 25 when the
            // height is 1 or less.
            if (player.height > 1) {
                spread = player.height / 2;
            }
            spark = new Bullet(x + MathUtil.randomSigned(20), y + MathUtil.randomSigned(spread));
            projectiles.add(spark);
            i++;
        }
        duration = 16;
        if (direction == 0) {
            x -= 20;
        } else {
            x += 20;
        }
        secondSprite = new Sprite(94, 26, 26);
        mainSprite = new Sprite(27, 24, 24);
    }

    private void setupGuard() {
        duration = 20;
        speed = 10;
        originX = x;
        if (player.facing == 0) {
            x -= 20;
        } else {
            x += 20;
        }
        if (type == 31) {
            mainSprite = new Sprite(83, 14, 14);
            secondSprite = new Sprite(23, 24, 24);
            return;
        }
        if (type == 55 || type == 56) {
            mainSprite = new Sprite(81, 24, 24);
            secondSprite = new Sprite(94, 26, 26);
            thirdSprite = new Sprite(27, 24, 24);
            if (type == 56) {
                Screen.addSprite((short) 30, 0, x, player.y - (player.height / 3 << 1), 1000, direction, source);
                duration = 26;
            }
        }
    }

    private void setupStrike() {
        duration = 16;
        if (direction == 0) {
            x -= 20;
        } else {
            x += 20;
        }
        secondSprite = new Sprite(23, 24, 24);
        if (type == 51) {
            mainSprite = new Sprite(27, 24, 24);
        }
    }

    private void setupSpin() {
        int effectX;

        if (direction == 0) {
            x -= 30;
        } else {
            x += 30;
        }
        y -= 15;
        mainSprite = new Sprite(116, 38, 53);
        secondSprite = new Sprite(117, 38, 22);
        duration = 10;
        effectX = x;
        if (direction == 0) {
            effectX += 45;
        } else {
            effectX -= 45;
        }
        Screen.addSprite((short) 30, 0, effectX, y - 30, 300, direction, source);
    }

    private void setupRoar() {
        if (direction == 0) {
            x -= 26;
        } else {
            x += 26;
        }
        y -= 15;
        mainSprite = new Sprite(116, 38, 53);
        duration = 2;
    }

    private void setupSwipe() {
        if (direction == 0) {
            x -= 14;
        } else {
            x += 14;
        }
        y -= 10;
        duration = 6;
        if (type == 73) {
            mainSprite = new Sprite(115, 34, 27);
        } else {
            mainSprite = new Sprite(35, 34, 27);
        }
    }

    private void setupLunge() {
        if (direction == 0) {
            x -= 14;
        } else {
            x += 14;
        }
        originX = x;
        originY = y - 10;
        speed = 14;
        mainSprite = new Sprite(47, 41, 14);
        secondSprite = new Sprite(35, 34, 27);
        fireAt(targetX - x, targetY - y, null);
        // Variant picks a random frame of the second sprite, so it must be set after secondSprite
        // is created.
        variant = MathUtil.random(secondSprite.frameCount);
    }

    private void setupPounce() {
        if (direction == 0) {
            x -= 25;
        } else {
            x += 25;
        }
        speed = 14;
        mainSprite = new Sprite(20, 10, 10);
        fireAt(targetX - x, targetY - y, null);
        Screen.addSprite((short) 3, 0, x, y, direction, source);
    }

    private void setupRetreat() {
        speed = 12;
        if (type == 145) {
            mainSprite = new Sprite(60, 15, 15);
        } else if (type == 146) {
            mainSprite = new Sprite(59, 23, 23);
        } else if (type == 147) {
            mainSprite = new Sprite(20, 10, 10);
        } else if (type == 148) {
            mainSprite = new Sprite(73, 20, 20);
            renderMode = 2;
            speed = 14;
        } else {
            mainSprite = new Sprite(114, 21, 14);
        }
        fireAt(targetX - x, targetY - y, null);
        // Player movement stays blocked while this projectile is active.
        player.canMove = false;
    }

    private void setupSlam() {
        duration = 44;
        speed = 12;
        mainSprite = new Sprite(8, 40, 47);
        Screen.addSprite((short) 30, 0, x, y, 300, direction, source);
    }

    private void setupWindup() {
        duration = 50;
        speed = 12;
        mainSprite = new Sprite(88, 32, 70);
        y = player.y;
    }

    private void setupRecover() {
        duration = 16;
        speed = 12;
        mainSprite = new Sprite(88, 32, 70);
        y = player.y;
    }

    private void setupSummon() {
        // A repeat count of -1 is used here where other setups leave it untouched.
        repeatCount = -1;
        duration = 30;
        mainSprite = new Sprite(1, 80, 40);
        secondSprite = new Sprite(27, 24, 32);
        thirdSprite = new Sprite(8, 40, 47);
    }

    private void setupSpray() {
        int offset;

        if (player == Screen.session) {
            Screen.setPaused(true);
        }
        if (!isOpponentDown(3)) {
            player.x = target.x + 30;
            if (direction == 2) {
                player.x = target.x - 30;
            }
            player.y = target.y;
        }
        offset = -15;
        if (direction == 0) {
            offset = 15;
        }
        Screen.addSprite((short) 30, 0, x + offset, y, 300, direction, source);
        mainSprite = new Sprite(4, 20, 20);
        secondSprite = new Sprite(8, 40, 47);
        thirdSprite = new Sprite(11, 40, 50);
        duration = 34;
    }

    private void setupVolley() {
        if (player == Screen.session) {
            Screen.setPaused(true);
        }
        if (!isOpponentDown(3)) {
            player.x = target.x + 30;
            if (direction == 2) {
                player.x = target.x - 30;
            }
            player.y = target.y;
        }
        mainSprite = new Sprite(4, 20, 20);
        secondSprite = new Sprite(8, 40, 47);
        thirdSprite = new Sprite(11, 40, 50);
        duration = 24;
    }

    private void setupBarrage() {
        if (direction == 0) {
            originX = x - 10;
            x -= 20;
        } else {
            originX = x + 10;
            x += 20;
        }
        originY = y - 12;
        mainSprite = new Sprite(114, 16, 13);
        secondSprite = new Sprite(35, 34, 27);
        duration = 6;
        // Horizontal drift follows facingSign rather than direction, so facingSign must already
        // match the facing.
        velocityX = 3 * facingSign;
    }

    private void setupJump() {
        duration = 5;
        mainSprite = new Sprite(120, 50, 25);
        if (type == 143) {
            mainSprite = new Sprite(2, 53, 29);
        }
        if (type == 149) {
            mainSprite = new Sprite(68, 28, 44);
        }
        renderMode = 1;
        if (direction == 0) {
            x -= 10;
        } else {
            x += 10;
        }
        if (direction == 0) {
            velocityX = -8;
        } else {
            velocityX = 8;
        }
    }

    private void setupCharge() {
        renderMode = 1;
        if (direction == 0) {
            x -= 10;
        } else {
            x += 10;
        }
        if (direction == 0) {
            stepX = -12;
        } else {
            stepX = 12;
        }
        speed = 12;
        mainSprite = new Sprite(120, 50, 25);
        if (type == 144) {
            mainSprite = new Sprite(2, 53, 29);
        }
        fireAt(targetX - x, targetY - y, null);
    }

    private void spawnPuffs() {
        Bullet puff;
        int i;

        duration = 26;
        mainSprite = new Sprite(1, 80, 40);
        secondSprite = new Sprite(62, 48, 34);
        if (!isOpponentDown(3)) {
            // The player is placed 48 units behind the target relative to facingSign, and the
            // actor is centred on the player's body.
            player.x = target.x - facingSign * 48;
            player.y = target.y;
            x = player.x;
            y = player.y - player.height / 2;
        }
        i = 0;
        while (i < 2) {
            puff = new Bullet();
            puff.x = x + facingSign * 15;
            puff.y = y;
            // Puffs fly forward at 5 to 6 units per frame with a small random vertical drift.
            puff.velocityX = facingSign * (5 + MathUtil.random(2));
            puff.velocityY = MathUtil.randomSigned(2);
            puff.life = 6 + MathUtil.random(3);
            // Roughly one puff in three uses kind 0, the rest kind 1, if MathUtil.random(3)
            // returns 0 to 2.
            puff.kind = MathUtil.random(3) == 0 ? 0 : 1;
            projectiles.add(puff);
            i++;
        }
    }

    private void setupShot() {
        int offset;

        offset = 20;
        if (direction == 2) {
            offset = -20;
        }
        Screen.addSprite((short) 30, 0, x + offset, y, 300, direction, source);
        duration = 8;
    }

    private void setupRush() {
        int offset;

        duration = 5;
        mainSprite = new Sprite(186, 19, 22);
        secondSprite = new Sprite(187, 20, 20);
        thirdSprite = new Sprite(120, 50, 25);
        speed = 14;
        offset = -14;
        if (direction == 2) {
            offset = 14;
        }
        x += offset;
    }

    private void setupTrap() {
        int offset;

        mainSprite = new Sprite(125, 60, 44);
        secondSprite = new Sprite(126, 45, 45);
        thirdSprite = new Sprite(3, 30, 50);
        fourthSprite = new Sprite(128, 16, 16);
        speed = 24;
        offset = -14;
        if (direction == 2) {
            offset = 14;
        }
        originX = x + offset;
        originY = y + 14;
        duration = 49;
    }

    private void setupBound() {
        int offset;

        duration = 5;
        offset = -25;
        if (direction == 2) {
            offset = 25;
        }
        x += offset;
        mainSprite = new Sprite(124, 27, 22);
        speed = 10;
    }

    private void setupKick() {
        int offset;
        duration = 8;
        mainSprite = new Sprite(120, 50, 25);
        offset = -25;
        if (direction == 2) {
            offset = 25;
        }
        x += offset;
        y += 10;
    }

    private void setupPoint() {
        mainSprite = new Sprite(45, 80, 25);
        secondSprite = new Sprite(8, 40, 47);
        duration = 18;
        player.locked = true;
        targetY = target.y;
        y = player.y;
    }

    private void setupTwirl() {
        int offset;

        duration = 5;
        mainSprite = new Sprite(131, 20, 10);
        secondSprite = new Sprite(27, 12, 12);
        thirdSprite = new Sprite(120, 50, 25);
        speed = 14;
        offset = -14;
        if (direction == 2) {
            offset = 14;
        }
        x += offset;
    }

    private void setupSurge() {
        mainSprite = new Sprite(120, 50, 25);
        duration = 27;
        // Here originX is a relative offset rather than an absolute position, and the velocity
        // covers the gap from that offset point to the target in 5 steps.
        originX = -15;
        if (direction == 2) {
            originX = 15;
        }
        velocityX = (targetX - (x + originX)) / 5;
    }

    private void setupPierce() {
        mainSprite = new Sprite(130, 48, 39);
        duration = 12;
        velocityX = (targetX - x) / 5;
    }

    private void setupThrust() {
        int offset;

        duration = 10;
        mainSprite = new Sprite(120, 50, 25);
        offset = -14;
        if (direction == 2) {
            offset = 14;
        }
        x += offset;
    }

    private void setupFlare() {
        mainSprite = new Sprite(129, 40, 80);
        secondSprite = new Sprite(76, 32, 70);
        targetY = target.y;
        duration = 15;
    }

    private void setupSmash() {
        duration = 32;
        mainSprite = new Sprite(144, 37, 55);
        originX = -30;
        if (direction == 2) {
            originX = 30;
        }
        y -= 5;
        Screen.addSprite((short) 30, 0, x, y, 300, direction, source);
    }

    private void setupBite() {
        int offset;

        speed = 14;
        mainSprite = new Sprite(20, 10, 10);
        duration = 40;
        y -= 5;
        offset = 10;
        if (direction == 2) {
            offset = -10;
        }
        x += offset;
        Screen.addSprite((short) 30, 0, x, y, 300, direction, source);
    }

    private void setupClaw() {
        int offset;

        speed = 14;
        mainSprite = new Sprite(20, 10, 10);
        duration = 20;
        y -= 5;
        offset = 10;
        if (direction == 2) {
            offset = -10;
        }
        x += offset;
    }

    private void setupHowl() {
        int offset;

        speed = 14;
        mainSprite = new Sprite(81, 24, 24);
        if (type == 150) {
            mainSprite = new Sprite(83, 14, 14);
        } else if (type == 151) {
            mainSprite = new Sprite(80, 30, 15);
            variant = 0;
        } else if (type == 152) {
            mainSprite = new Sprite(80, 30, 15);
            variant = 1;
        } else if (type == 153) {
            mainSprite = new Sprite(80, 30, 15);
            variant = 2;
        }
        duration = 24;
        y -= 10;
        offset = 10;
        if (direction == 2) {
            offset = -10;
        }
        // Only type 113 keeps the long duration and spawns the effect; every other type becomes a
        // short, faster move.
        if (type == 113) {
            Screen.addSprite((short) 30, 0, x, y, 600, direction, source);
        } else {
            duration = 8;
            speed = 16;
        }
        x += offset;
    }

    private void setupNova() {
        int offset;

        duration = 30;
        mainSprite = new Sprite(137, 75, 65);
        offsets2 = new int[2][];
        offsets2[0] = new int[2];
        offsets2[1] = new int[2];
        offsets2[0][0] = 0;
        offsets2[0][1] = -37;
        offsets2[1][0] = -28;
        offsets2[1][1] = -28;
        offset = 25;
        // Only the second offset is mirrored; the first is vertical only.
        if (direction == 2) {
            offsets2[1][0] = 28;
            offset = -25;
        }
        Screen.addSprite((short) 30, 0, x + offset, y, 300, direction, source);
    }

    private void setupSpit() {
        int offset;

        mainSprite = new Sprite(134, 30, 42);
        secondSprite = new Sprite(135, 20, 20);
        speed = 12;
        offset = 10;
        originX = 15;
        // StepSize points opposite to the facing, giving a drift back toward the caster.
        stepSize = -10;
        if (direction == 0) {
            offset = -10;
            originX = -15;
            stepSize = 10;
        }
        x += offset;
        y -= 5;
        duration = 22;
    }

    private void setupLeap() {
        int offset;

        mainSprite = new Sprite(134, 30, 42);
        secondSprite = new Sprite(136, 16, 12);
        thirdSprite = new Sprite(131, 20, 10);
        speed = 8;
        offset = 10;
        originX = 15;
        stepSize = -10;
        if (direction == 0) {
            offset = -10;
            originX = -15;
            stepSize = 10;
        }
        x += offset;
        y -= 5;
        duration = 22;
        // Home records the leap's start so the move can return to it.
        homeX = x;
        homeY = y;
    }

    private void setupTwinShot() {
        Bullet left, right;
        int offset;

        player.canMove = false;
        duration = 30;
        mainSprite = new Sprite(133, 36, 44);
        offset = 3;
        velocityX = -8;
        if (direction == 2) {
            offset = -3;
            velocityX = 8;
        }
        // The two bullets sit on opposite sides with mirrored vertical offsets, so facing flips
        // which one is higher.
        left = new Bullet(x - 15, y + offset);
        left.frame = 0;
        left.kind = 4;
        projectiles.add(left);
        right = new Bullet(x + 15, y - offset);
        right.frame = 1;
        right.kind = 4;
        projectiles.add(right);
    }

    private void setupDive() {
        int offsetX, offsetY;

        mainSprite = new Sprite(132, 60, 35);
        offsetX = 25;
        offsetY = 10;
        if (direction == 0) {
            offsetX = -25;
        }
        if (type == 65 || type == 70) {
            mainSprite = new Sprite(215, 60, 35);
            if (type == 70) {
                speed = 16;
                secondSprite = new Sprite(216, 18, 18);
            }
            offsetX = 28;
            if (direction == 0) {
                offsetX = -28;
            }
            offsetY = 5;
            // Types 65 and 70 repeat with -1, as in setupSummon.
            repeatCount = -1;
        }
        duration = 6;
        x += offsetX;
        y += offsetY;
    }

    private void setupDrop() {
        Bullet b1, b2;

        duration = 34;
        speed = 12;
        mainSprite = new Sprite(78, 22, 28);
        secondSprite = new Sprite(20, 10, 10);
        b1 = new Bullet(x - 18, y - 10);
        b1.frame = MathUtil.random(3);
        projectiles.add(b1);
        b2 = new Bullet(x + 18, y - 10);
        b2.frame = MathUtil.random(3);
        projectiles.add(b2);
    }

    private void setupPush() {
        int offset;

        duration = 10;
        offset = 15;
        if (direction == 0) {
            offset = -15;
        }
        // The effect appears behind the actor's starting point while the actor itself moves
        // forward by the same amount.
        Screen.addSprite((short) 30, 0, x - offset, y, 300, direction, source);
        x += offset;
    }

    private void setupBrace() {
        mainSprite = new Sprite(45, 80, 25);
        secondSprite = new Sprite(8, 40, 47);
        duration = 38;
        y = player.y;
        originX = x;
        originY = y;
    }

    private void setupFan() {
        int i;

        mainSprite = new Sprite(148, 104, 85);
        secondSprite = new Sprite(149, 73, 73);
        thirdSprite = new Sprite(150, 66, 70);
        offsets2 = new int[5][];
        offsets2[0] = new int[2];
        offsets2[1] = new int[2];
        offsets2[2] = new int[2];
        offsets2[3] = new int[2];
        offsets2[4] = new int[2];
        offsets2[0][0] = -15; offsets2[0][1] = -30;
        offsets2[1][0] = -30; offsets2[1][1] = 10;
        offsets2[2][0] = 38;  offsets2[2][1] = -30;
        offsets2[3][0] = -30; offsets2[3][1] = -20;
        offsets2[4][0] = -20; offsets2[4][1] = 20;
        // Facing direction 2 mirrors every offset horizontally; the effect sprite below uses the
        // third entry after mirroring.
        if (direction == 2) {
            i = 0;
            while (i < offsets2.length) {
                offsets2[i][0] = -offsets2[i][0];
                i++;
            }
        }
        Screen.addSprite((short) 30, 0, x + offsets2[2][0], y + offsets2[2][1], 350, direction, source);
        duration = 20;
    }

    private void setupStomp() {
        mainSprite = new Sprite(146, 96, 24);
        secondSprite = new Sprite(147, 48, 12);
        thirdSprite = new Sprite(256, 80, 40);
        duration = 40;
        speed = 30;
    }

    private void setupHurl() {
        mainSprite = new Sprite(145, 80, 80);
        duration = 12;
        int offset;
        offset = -15;
        if (direction == 2) {
            offset = 15;
        }
        x += offset;
        y -= 10;
    }

    private void setupDrain() {
        mainSprite = new Sprite(144, 37, 55);
        duration = 30;
        originX = -25;
        originY = -25;
        if (direction == 2) {
            originX = 25;
        }
        velocityX = (targetX - (x + originX)) / 5;
        Screen.addSprite((short) 30, 0, x, y, 300, direction, source);
    }

    private void spawnShards() {
        int i;
        Bullet shard;

        duration = 40;
        mainSprite = new Sprite(179, 54, 25);
        i = 0;
        while (i < 5) {
            shard = new Bullet();
            // Shards start up to 30 units above the top and fall at 3 to 8 units per frame.
            shard.y = -MathUtil.random(30);
            shard.velocityY = MathUtil.randomRange(3, 8);
            shard.frame = MathUtil.random(3);
            projectiles.add(shard);
            i++;
        }
    }

    private void setupTimedBurst() {
        int rise;
        int remaining;
        int frames;

        stepSize = 4;
        stepCount = 6;
        // Height gained while the upward speed decays over stepCount steps
        rise = 0;
        // Rise is the negative sum of stepSize * i for i = 1..stepCount: with stepSize 4 and
        // stepCount 6 that is -(4 + 8 + ... + 24) = -84, the total upward travel while the
        // vertical speed decays to zero.
        for (int i = 1; i <= stepCount; i++) {
            rise -= i * stepSize;
        }
        mainSprite = new Sprite(83, 14, 14);
        secondSprite = new Sprite(51, 9, 9);
        thirdSprite = new Sprite(52, 5, 5);
        x = player.x;
        y = player.y - player.height / 2;
        // originX holds x scaled by 1000 so the horizontal step below can carry a fractional part
        // per frame.
        originX = x * 1000;
        originY = y;
        // Remaining compares the arc's peak with the target height; a negative value means the arc
        // peaks above the target and must still fall the difference.
        remaining = rise - (targetY - y);
        frames = stepCount - 1;
        // Add falling frames until the arc reaches the target's height
        if (remaining < 0) {
            // Each falling frame adds i * stepSize, mirroring the rise; the loop stops at the
            // first frame count that reaches the target height and gives up after 59 frames,
            // leaving frames at stepCount - 1 if it never gets there.
            for (int i = 1; i < 60; i++) {
                if ((remaining += i * stepSize) >= 0) {
                    frames += i;
                    break;
                }
            }
        }
        // Initial vertical speed is stepSize * stepCount upward, here -24, which decays by
        // stepSize per frame to match the rise summed above.
        stepY = -(stepSize * stepCount);
        // Horizontal speed is kept in thousandths, like originX, so the whole horizontal distance
        // is covered in exactly frames steps; frames is at least stepCount - 1, 5, so this never
        // divides by zero.
        stepX = (targetX - x) * 1000 / frames;
        duration = frames;
    }

    private void setupFlurry() {
        int offset;

        mainSprite = new Sprite(165, 27, 50);
        secondSprite = new Sprite(167, 78, 22);
        thirdSprite = new Sprite(166, 50, 60);
        duration = 36;
        speed = 12;
        Screen.addSprite((short) 30, 0, x, y, 500, direction, source);
        offset = -15;
        originX = x + 15;
        originY = player.y - 22;
        if (direction == 2) {
            offset = 15;
            originX = x - 63;
        }
        x += offset;
        y -= 5;
    }

    private void setupPulse() {
        int offset;

        mainSprite = new Sprite(165, 27, 50);
        duration = 30;
        Screen.addSprite((short) 30, 0, x, y, 400, direction, source);
        offset = -15;
        if (direction == 2) {
            offset = 15;
        }
        x += offset;
        y -= 5;
    }

    private void setupSnare() {
        mainSprite = new Sprite(188, 9, 16);
        speed = 12;
        // Height is taken from the target's size, not the player's, so the shot aims at the
        // target's middle.
        y = player.y - target.height / 2;
        if (direction == 0) {
            x -= 15;
        } else {
            x += 15;
        }
        fireAt(targetX - x, targetY - y, null);
    }

    private void setupBeam() {
        y = player.y;
        mainSprite = new Sprite(183, 20, 54);
        duration = 44;
        Screen.addSprite((short) 30, 0, x, y - player.height / 2, 300, direction, source);
    }

    private void setupHeal() {
        y = player.y;
        mainSprite = new Sprite(183, 20, 54);
        duration = 24;
    }

    private void setupShield() {
        mainSprite = new Sprite(183, 20, 54);
        if (type == 177) {
            mainSprite = new Sprite(265, 20, 54);
        }
        duration = 50;
        Screen.addSprite((short) 30, 0, x, y, 300, direction, source);
    }

    private void setupDelay() {
        mainSprite = new Sprite(183, 20, 54);
        duration = 16;
    }

    /**
     * Which selects the check: 1 tests only the player, 2 only the target, 3 either of them; a
     * null reference counts as down, and any other value always returns false.
     */
    private boolean isOpponentDown(int which) {
        if (which == 1 && (player == null || player.isDead())) {
            return true;
        }
        if (which == 2 && (target == null || target.isDead())) {
            return true;
        }
        if (which == 3) {
            if (player == null || player.isDead()
                || target == null || target.isDead()) {
                return true;
            }
        }
        return false;
    }

    private void setupStun() {
        mainSprite = new Sprite(7, 34, 64);
        duration = 30;
        Screen.addSprite((short) 30, 0, x, y, 250, direction, source);
        targetY = target.y;
    }

    private void setupNuke() {
        mainSprite = new Sprite(32, 45, 45);
        secondSprite = new Sprite(78, 22, 28);
        thirdSprite = new Sprite(224, 22, 28);
        fourthSprite = new Sprite(38, 50, 80);
        duration = 30;
        speed = 12;
        y = player.y;
        Screen.addSprite((short) 30, 0, x, y - player.height / 2, 1200, direction, source);
    }

}
