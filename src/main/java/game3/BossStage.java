package game3;

import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Display2;

/**
 * Boss stage built either from a character's attack or from a list of spawn entries; both
 * constructors reset the same per-stage state first.
 */
public final class BossStage extends Sprite
{
    private int[][] offsets;
    private int attackMode;
    private int spawnIndex;
    private int facing;
    private int homeX;
    private int homeY;
    private int[][] offsets2;
    private int[] cooldowns;
    private int travelTime;
    /**
     * Extra sheets used only by kind 140, which reads indices 0, 1 and 2, so the array must hold at
     * least three sheets for that kind.
     */
    private Animation[] frameSprites;
    private boolean charged;
    private Actor target;
    /**
     * Primary list of moving items; entries are cast to Bullet or Projectile depending on kind, so
     * a kind and the objects it stores must agree or the cast fails.
     */
    private EntityList bullets;
    /**
     * Secondary list drawn behind or beside the primary list; as with bullets, the element type is
     * fixed by kind.
     */
    private EntityList effects;
    /**
     * Particle list read only by kinds 10006, 10011, 10007 and 10024.
     */
    private EntityList burstEffects;
    private int animTick;
    private int ticks;

    // Stage started by a skill use, aimed at the first projectile of the list when there is one
    public BossStage(SlotItem character, Actor actor, int startX, int startY, EntityList bullets) {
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
        travelTime = 0;
        charged = false;
        this.bullets = new EntityList();
        effects = new EntityList();
        // A fresh list is assigned here so the field is non-null on early return; past the active
        // check it is replaced by the caller's list.
        this.burstEffects = new EntityList();
        animTick = 0;
        ticks = 0;
        spawnIndex = 0;
        state = 0;

        // Early exit if battle not started
        if (!LevelController.active) {
            return;
        }

        this.startX = startX;
        this.startY = startY;
        // This keeps the caller's list itself, not a copy, so later changes to it are seen here.
        this.burstEffects = bullets;
        side = character.side;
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
        tick = -1;
        type = character.type;
        attackMode = character.slots;
        damage = character.speed;
        reach = character.reach;
        player = actor;
        playerOwned = true;
        hitsLeft = 1;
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
        travelTime = 0;
        charged = false;
        bullets = new EntityList();
        effects = new EntityList();
        burstEffects = new EntityList();
        animTick = 0;
        ticks = 0;
        spawnIndex = 0;
        state = 0;

        // Early exit if battle not started
        if (!LevelController.active) {
            return;
        }

        targetIndex = -1;
        target = null;
        this.attackMode = attackMode;
        finished = false;
        hidden = false;
        // A null or empty spawn list leaves the stage with no target, caster or hitsLeft set.
        if (spawns != null && spawns.size() != 0) {
            targets = spawns;
            tick = -1;
            this.type = flags;
            damage = Hero.lastKey;
            this.player = caster;
            SpawnEntry entry;
            // Only the first entry picks the target; the rest of the list is kept in targets.
            if ((entry = (SpawnEntry) targets.get(0)) != null) {
                target = Actor.find((int) entry.id, entry.kind);
            }
            // Without both a target and a caster nothing else is set up, and hitsLeft keeps its
            // earlier value.
            if (target != null && this.player != null) {
                playerOwned = false;
                // Mode 3 makes even the player's stage count as not player-owned.
                if (this.player == World.session && Hero.mode != 3) {
                    playerOwned = true;
                }
                hitsLeft = 1;
                // Start and target points are taken at half height of each actor
                startX = this.player.x;
                // Subtracting half the height aims at mid-body; for example posY 200 with height
                // 40 gives 180.
                startY = this.player.y - this.player.height / 2;
                targetX = target.x;
                targetY = target.y - target.height / 2;
                // A caster aimed at itself is not launched, and its facing is left unchanged.
                if (this.player != target) {
                    launch();
                    // The caster turns to the stage's side only after launch.
                    this.player.direction = side;
                    this.player.dir = side;
                }
                return;
            }
            return;
        }
    }

	/**
	 * Sets up the sprites, timing and movement of the current skill.
	 * Returns false when the owner or target is gone or nothing was hit.
	 */
	public final boolean start()
	{
		if (player != null && target != null && !player.isDead() && !target.isDead())
		{
			// the player's skills are always boosted, the others one time in three
			if (player == World.session || MathUtil.nextInt(3) == 0)
				charged = true;

			owner = player;
			facing = -1;

			if (side == 2)
				facing = 1;

			switch (type)
			{
			case 0:
				life = 60;

				switch (attackMode)
				{
				case 0:
					anim = new Animation(0, 14, 14);
					break;
				default:
					break;
				}

				speed = 8000;
				tickDiv = 2;

				if (player != null)
				{
					// The owner's direction picks the launch angle as 0→180, 1→270, 2→0 and 3→90.
					// For any other direction the angle keeps its earlier value.
					switch (player.direction)
					{
					case 0:
						angle = 180;
						break;
					case 1:
						angle = 270;
						break;
					case 2:
						angle = 0;
						break;
					case 3:
						angle = 90;
						break;
					default:
						break;
					}
				}
				else
					angle = 0;

				scale = 4096;
				vx = 0;
				vy = 0;
				phase = 0;
				// The velocity is speed scaled by the cosine and sine, then shifted right by 10,
				// which is the same as dividing by 1024. Example: at angle 0 with speed 4096 and a
				// cos of 1024, velX = 4096.
				offX = scale * MathUtil.cos(angle) >> 10;
				offY = scale * MathUtil.sin(angle) >> 10;
				break;
			case 1:
			case 37:
				// Each hit target adds 3 frames to the duration, which never drops below 12.
				// Example: 5 hits give 21 frames, and 1 hit gives 9, which is raised to 12.
				life = targets.size() * 3 + 6;

				if (life < 12)
					life = 12;

				anim = new Animation(1, 80, 40);

				if (type == 37)
					anim2 = new Animation(27, 24, 32);

				if (side == 0)
					x -= 20;
				else
					x += 20;
				break;
			case 2:
				setupTwinShot();
				break;
			case 3:
				initBurstB();
				break;
			case 4:
				initIntensityCharge();
				break;
			case 5:
				initOffsetWindup();
				break;
			case 6:
				setupTimedBurst();
				break;
			case 7:
				anim = new Animation(12, 15, 15);
				speed = 24;
				life = 15;
				y -= 6;

				if (side == 0)
					x -= 20;
				else
					x += 20;

				World.addSprite((short) 30, 0, x, player.y - player.height / 2, 300, side, owner);
				break;
			case 9:
			case 53:
			case 163:
			{
				anim = new Animation(22, 70, 50);
				anim2 = new Animation(23, 24, 24);
				life = 10;

				// Variants 53 and 163 add a third animation, and the rest of their setup is shared
				// with skill 9.
				if (type == 53 || type == 163)
					anim3 = new Animation(27, 24, 24);

				speed = 12;
				y += 5;

				// aimAt fills in the new Bolt and returns it, and type 0 marks this skill's
				// projectile.
				Projectile bolt = aimBolt(targetX - x, targetY - y, new Projectile());
				bolt.kind = 0;
				bullets.add(bolt);
				break;
			}
			case 10:
				setupTrap();
				break;
			case 11:
				life = 15;
				setupPhaseTwo();
				break;
			case 12:
			case 49:
			case 50:
				setupBlast();
				break;
			case 13:
				setupNuke();
				break;
			case 14:
			case 44:
				life = 9;
				break;
			case 15:
			case 38:
				life = 12;

				// Skill 15 overrides the shared 12-frame duration with 15.
				if (type == 15)
					life = 15;
				break;
			case 16:
			case 51:
				setupStrike();
				break;
			case 17:
				skipHits = true;
				side = (byte) player.direction;
				y = player.y;
				player.holdX = player.x;
				player.holdY = player.y;
				anim = new Animation(101, 40, 47);
				life = 20;
				// This skill moves the owner and does no direct damage, so it returns before the
				// push and hit stages.
				return true;
			case 18:
				setupDash();
				break;
			case 19:
				setupPierce();
				break;
			case 20:
				life = 24;
				lockId = -1;
				anim = new Animation(171, 153, 84);
				World.addSprite((short) 30, 0, x, player.y - player.height / 2, 600, side, owner);
				y = player.y + 20;
				break;
			case 21:
			case 33:
			case 176:
				life = 8;
				break;
			case 22:
			case 98:
				setupBarrage();
				break;
			case 23:
				life = 3;
				anim = new Animation(20, 10, 10);
				speed = 18;
				y -= 5;

				if (side == 0)
					x -= 10;
				else
					x += 10;

				aimBolt(targetX - x, targetY - y, null);
				World.addSprite((short) 3, 0, x, y, side, owner);
				// The travel time is kept from the duration that aimAt may have set, before the
				// duration is clamped to at least 5 frames. Example: a travel time of 3 still
				// plays for 5 frames.
				travelTime = life;

				if (life < 5)
					life = 5;
				break;
			case 24:
			case 80:
				life = 14;
				break;
			case 25:
				life = 20;
				y = player.y;
				anim = new Animation(200, 54, 70);
				player.locked = true;
				break;
			case 26:
				playSound(10, 5, 10, true);
				life = 20;
				anim = new Animation(99, 32, 32);
				y = player.y;
				break;
			case 27:
				setupFlare();
				break;
			case 28:
				initAimShotLow();
				break;
			case 29:
				aimAtTarget();
				break;
			case 30:
				setupSpit();
				break;
			case 31:
			case 55:
			case 56:
				setupGuard();
				break;
			case 32:
				setupVolley();
				break;
			case 34:
			case 35:
				spawnSparks();
				break;
			case 36:
				initLunge();
				break;
			case 39:
				setupClaw();
				break;
			case 40:
				setupSnare();
				break;
			case 41:
				life = 6;
				break;
			case 42:
				life = 15;
				setupBound();
				break;
			case 43:
				life = 20;
				setupBound();
				break;
			case 45:
				setupBite();
				break;
			case 46:
				player.holdX = player.x;
				player.holdY = player.y;

				if (player.companion != null)
					player.companion = null;

				World.addSprite((short) 85, 0, x, y, 500, side, owner);
				skipHits = true;
				life = 1;
				// The owner is anchored and anything it carries is dropped. The skill lasts one
				// frame and leaves before the hit stage.
				return true;
			case 47:
			case 48:
				y = player.y;
				life = 12;
				break;
			case 52:
				spawnPuffs();
				break;
			case 54:
				setupRush();
				break;
			case 57:
			case 64:
			case 66:
				anim = new Animation(20, 10, 10);
				speed = 24;
				life = 5;
				y -= 6;

				if (side == 0)
					x -= 30;
				else
					x += 30;

				aimBolt(targetX - x, targetY - y, null);
				World.addSprite((short) 3, 0, x, y, side, owner);
				// Same rule as above. The projectile's own travel time is stored before the
				// duration is forced to a minimum of 5.
				travelTime = life;

				if (life < 5)
					life = 5;
				break;
			case 58:
			{
				anim = new Animation(53, 9, 9);
				anim2 = new Animation(20, 10, 10);
				speed = 24;
				life = 5;
				y -= 6;

				if (side == 0)
					x -= 30;
				else
					x += 30;

				Projectile bolt = aimBolt(targetX - x, targetY - y, new Projectile());
				bolt.kind = 1;
				World.addSprite((short) 1, 0, x, y, side, owner);
				bullets.add(bolt);
				break;
			}
			case 59:
			case 60:
				setupWindup();
				break;
			case 61:
				initSkill61();
				break;
			case 62:
				initSkill62();
				break;
			case 63:
			{
				anim = new Animation(22, 70, 50);
				anim2 = new Animation(23, 24, 24);
				life = 24;
				anim3 = new Animation(27, 24, 24);
				speed = 12;

				int shift;

				if (side == 0)
					shift = 15;
				else
					shift = -15;

				World.addSprite((short) 30, 0, x + shift, player.y - player.height / 2, 500, side, owner);
				break;
			}
			case 65:
			case 70:
			case 107:
				setupDive();
				break;
			case 67:
			case 68:
			case 69:
				initPrepare();
				break;
			case 71:
			case 145:
			case 146:
			case 147:
			case 148:
				setupRetreat();
				break;
			case 72:
			case 92:
				initGlow();
				break;
			case 73:
			case 74:
				setupSwipe();
				break;
			case 75:
				setupLunge();
				break;
			case 76:
				initHop();
				break;
			case 77:
				initAimShot();
				break;
			case 78:
				life = 6;
				break;
			case 79:
				life = 8;
				break;
			case 81:
			case 143:
			case 149:
				setupJump();
				break;
			case 82:
			case 144:
				setupCharge();
				break;
			case 83:
				life = 16;
				break;
			case 84:
				initLaunch();
				break;
			case 85:
				setupLeap();
				break;
			case 86:
				setupDrain();
				break;
			case 87:
				setupCrouch();
				break;
			case 88:
				World.addSprite((short) 30, 0, x, y - 30, 300, side, owner);
				life = 8;
				break;
			case 89:
				initSpinAttack();
				break;
			case 90:
			case 91:
				life = 1;
				break;
			case 93:
				targetY = target.y;
				life = 32;
				anim = new Animation(8, 40, 47);
				break;
			case 94:
				setupStomp();
				break;
			case 95:
				initBurstA();
				break;
			case 96:
				setupTwirl();
				break;
			case 97:
				initBlast();
				break;
			case 99:
				initAimedVolley();
				break;
			case 100:
				setupRoar();
				break;
			case 101:
				setupSmash();
				break;
			case 102:
				setupSummon();
				break;
			case 103:
				setupDrop();
				break;
			case 104:
				setupSpin();
				break;
			case 105:
				setupHop();
				break;
			case 106:
				setupPoint();
				break;
			case 108:
				setupPulse();
				break;
			case 109:
				setupShot();
				break;
			case 110:
				setupPush();
				break;
			case 111:
				setupNova();
				break;
			case 112:
				tickDiv = 2;
				anim = new Animation(140, 70, 70);

				if (side == 0)
					x -= 20;
				else
					x += 20;

				life = 15;
				break;
			case 113:
			case 150:
			case 151:
			case 152:
			case 153:
				setupHowl();
				break;
			case 114:
				setupThrust();
				break;
			case 115:
				initDash();
				break;
			case 116:
				setupSurge();
				break;
			case 117:
				setupPounce();
				break;
			case 118:
				setupBeam();
				break;
			case 119:
				setupSpray();
				break;
			case 120:
				setupFan();
				break;
			case 121:
				setupHeal();
				break;
			case 122:
				setupFlurry();
				break;
			case 123:
				initJumpStrike();
				break;
			case 124:
				setupDelay();
				break;
			case 125:
				setupStun();
				break;
			case 126:
			{
				anim = new Animation(53, 9, 9);
				anim2 = new Animation(183, 20, 54);
				speed = 24;
				life = 16;
				y -= 6;

				if (side == 0)
					x -= 30;
				else
					x += 30;

				Projectile bolt = aimBolt(targetX - x, targetY - y, new Projectile());
				bolt.kind = 1;
				World.addSprite((short) 1, 0, x, y, side, owner);
				bullets.add(bolt);
				// The owner's position when firing is recorded, so later movement can be compared
				// against it.
				homeX = player.x;
				homeY = player.y;
				break;
			}
			case 127:
				speed = 12;
				life = 34;
				World.addSprite((short) 30, 0, x + facing * 25, y - 5, 400, side, owner);
				anim = new Animation(185, 55, 25);
				anim2 = new Animation(184, 111, 70);
				anim3 = new Animation(251, 52, 21);
				break;
			case 128:
				life = 10;
				break;
			case 129:
			case 130:
				life = 16;
				break;
			case 131:
				life = 6;
				break;
			case 132:
				life = 10;
				break;
			case 133:
				anim = new Animation(193, 25, 15);
				anim2 = new Animation(68, 28, 44);
				life = 15;
				speed = 18;
				break;
			case 134:
			case 135:
				anim = new Animation(193, 25, 15);
				anim2 = new Animation(68, 28, 44);
				anim3 = new Animation(194, 48, 34, 1);

				if (type == 135)
					anim4 = new Animation(30, 38, 38);

				life = 20;
				speed = 18;
				break;
			case 136:
				anim = new Animation(183, 20, 54);
				anim2 = new Animation(8, 40, 47);
				life = 15;
				y = player.y;
				break;
			case 137:
			case 138:
				anim = new Animation(183, 20, 54);
				anim2 = new Animation(8, 40, 47);
				life = 20;
				y = player.y;
				break;
			case 139:
				life = 20;
				setupPhaseTwo();
				break;
			case 140:
				life = 40;
				// The old height is kept as the anchor before posY drops by half the owner's
				// height.
				anchorY = y;
				y += player.height / 2;
				speed = 12;
				anim3 = new Animation(23, 24, 24);

				if (side == 0)
					anchorX = x - 20;
				else
					anchorX = x + 20;

				if (side == 0)
					x -= 30;
				else
					x += 30;

				anim4 = new Animation(27, 24, 24);
				World.addSprite((short) 30, 0, x, player.y - player.height / 2, 500, side, owner);

				frameSprites = new Animation[3];
				frameSprites[0] = new Animation(25, 80, 40);
				frameSprites[1] = new Animation(24, 15, 60);
				frameSprites[2] = new Animation(81, 24, 24);
				break;
			case 141:
				anim = new Animation(196, 15, 15);
				speed = 24;
				life = 20;
				y -= 6;

				if (side == 0)
					x -= 20;
				else
					x += 20;
				break;
			case 142:
				anim = new Animation(197, 15, 10);
				side = (byte) player.direction;
				speed = 12;
				life = 20;
				y -= 6;

				if (side == 0)
					x -= 20;
				else
					x += 20;

				World.addSprite((short) 30, 0, x, player.y - player.height / 2, 600, side, owner);
				break;
			case 154:
			{
				anim = new Animation(10, 40, 47);

				// the gap to the target decides how long and how far each step goes
				int gap = player.x - target.x;

				// When the gap is over 50, the move takes a fixed 5 frames and covers the gap
				// minus 24. Example: a gap of 74 gives a step of 10.
				if (MathUtil.abs(gap) > 50)
				{
					life = 5;
					vx = (MathUtil.abs(gap) - 24) / 5;
				}
				else if (MathUtil.abs(gap) > 24)
				{
					vx = 5;
					life = (MathUtil.abs(gap) - 24) / 5;
				}
				else
				{
					life = 1;
					vx = 0;
				}

				// Facing 0 moves toward negative x, so the step is negated and the anchor is
				// placed on the opposite side.
				if (side == 0)
				{
					anchorX = 20;
					vx = -vx;
				}
				else
					anchorX = -20;
				break;
			}
			case 155:
				anim = new Animation(10, 40, 47);
				anim2 = new Animation(11, 40, 50);
				life = 7;
				// The vertical anchor is half the target's height, and the horizontal aim is
				// pulled 30 units back toward the caster side.
				anchorY = target.height / 2;

				if (player != null)
				{
					player.locked = true;

					if (player.effect != null)
						player.effect.setMode((byte) 1);
				}

				if (side == 0)
					targetX += 30;
				else
					targetX -= 30;
				break;
			case 156:
				life = 33;
				break;
			case 157:
				initShockwave();
				break;
			case 158:
			case 177:
				setupShield();
				break;
			case 159:
			{
				anim = new Animation(53, 9, 9);
				anim2 = new Animation(183, 20, 54);
				speed = 24;
				life = 25;
				y -= 6;

				if (side == 0)
					x -= 30;
				else
					x += 30;

				Projectile bolt = aimBolt(targetX - x, targetY - y, new Projectile());
				bolt.kind = 1;
				World.addSprite((short) 1, 0, x, y, side, owner);
				bullets.add(bolt);
				// The firing position is stored here as well.
				homeX = player.x;
				homeY = player.y;
				break;
			}
			case 160:
				setupRecover();
				break;
			case 161:
				setupPhaseOne();
				break;
			case 162:
				setupSlam();
				break;
			case 164:
				setupBrace();
				break;
			case 165:
				skipHits = true;
				side = (byte) player.direction;
				World.addSprite((short) 85, 0, x, y, 900, side, owner);
				World.addSprite((short) 85, 0, x, y, 900, side, owner);
				y = player.y;
				player.holdX = player.x;
				player.holdY = player.y;
				anim = new Animation(101, 40, 47);
				life = 40;
				// This is the longer form of the anchored skill, with two sprites and 40 frames.
				// It also skips the hit stage.
				return true;
			case 166:
				skipHits = true;
				side = (byte) player.direction;
				y = player.y;
				player.holdX = player.x;
				player.holdY = player.y;
				anim = new Animation(101, 40, 47);
				life = 20;
				// This is the 20-frame anchored form and returns before the hit stage.
				return true;
			case 167:
				anim = new Animation(152, 25, 21);
				anim2 = new Animation(201, 64, 50);
				anim3 = new Animation(217, 39, 18);
				anim4 = new Animation(92, 64, 126, 1);
				anim5 = new Animation(218, 64, 64);
				x = player.x;
				y = player.y + 10;
				life = 30;
				originX = x;
				originY = y;
				lockId = -1;
				break;
			case 168:
				life = 10;
				anim = new Animation(255, 42, 50, 3);
				y = player.y;
				break;
			case 169:
				anim = new Animation(240, 30, 73);
				anim2 = new Animation(241, 40, 27);
				anim3 = new Animation(104, 30, 30);
				anim4 = new Animation(242, 49, 28);
				anim5 = new Animation(243, 36, 39);
				life = 33;
				x = target.x;
				y = target.y;
				// The vertical origin is a fixed 240, not the target's position.
				originY = 240;
				break;
			case 170:
				anim = new Animation(244, 20, 37);
				anim2 = new Animation(152, 25, 21);
				anim5 = new Animation(243, 36, 39);
				anim3 = new Animation(240, 30, 73);
				anim4 = new Animation(241, 40, 27);
				life = 43;
				speed = 30;
				break;
			case 171:
				y = target.y;
				x = target.x;
				anim = new Animation(118, 62, 64);
				anim2 = new Animation(174, 40, 40);
				anim3 = new Animation(247, 49, 28);
				anim4 = new Animation(254, 30, 40);
				speed = 16;
				life = 24;
				break;
			case 172:
				life = 24;
				anim = new Animation(254, 30, 40);
				break;
			case 173:
				life = 8;
				anim = new Animation(257, 15, 51);
				anim2 = new Animation(3, 30, 50);
				speed = 12;
				x += facing * 30;
				break;
			case 174:
				life = 12;
				anim = new Animation(219, 47, 7);
				speed = 7;
				break;
			case 175:
				lockId = -1;
				life = 8;
				anim = new Animation(258, 35, 28);
				break;
			case 178:
				anim = new Animation(266, 80, 100, 2);
				anim2 = new Animation(201, 64, 50);
				life = 35;
				// Unlike the other skills, this spawn uses the full height of the owner rather
				// than half.
				World.addSprite((short) 30, 0, x, player.y - player.height, 200, side, owner);
				x -= facing * 15;
				y = player.y;
				speed = 10;
				cycle = -1;
				break;
			case 10001:
				anim = new Animation(173, 70, 42);
				anim2 = new Animation(172, 60, 43);
				x = player.x;
				y = player.y - player.height / 2;
				lockId = -1;
				break;
			case 10002:
				anim = new Animation(76, 32, 70);
				anim2 = new Animation(129, 40, 80);
				x = player.x;
				y = player.y;
				life = 22;
				break;
			case 10003:
				anim = new Animation(77, 64, 75);
				x = player.x;
				y = player.y - player.height / 4;
				break;
			case 10004:
				anim = new Animation(174, 40, 40);
				anim2 = new Animation(26, 40, 40);
				x = player.x;
				y = player.y;
				life = 30;
				break;
			case 10005:
				player.direction = side;
				x = player.x;
				y = player.y - player.height / 2;
				break;
			case 10006:
			case 10011:
				anim2 = new Animation(172, 60, 43);
				lockId = -1;
				break;
			case 10007:
				anim = new Animation(118, 62, 64);
				anim2 = new Animation(173, 70, 42);
				break;
			case 10008:
				lockId = -1;
				anim = new Animation(175, 13, 11);
				player.direction = side;
				x = player.x;
				y = player.y - player.height / 2;
				break;
			case 10009:
				player.direction = side;
				life = 30;
				break;
			case 10010:
			case 10013:
				x = player.x;
				y = player.y - player.height / 2;
				anim = new Animation(178, 70, 65);
				tickDiv = 2;
				break;
			case 10012:
				setupHurl();
				break;
			case 10015:
				spawnShards();
				break;
			case 10017:
				player.direction = side;
				x = player.x;
				y = player.y - player.height / 4;
				anim = new Animation(180, 32, 63);
				tickDiv = 3;
				break;
			case 10018:
				player.direction = side;
				x = player.x;
				y = player.y;
				anim = new Animation(8, 40, 47);
				break;
			case 10019:
				player.direction = side;
				x = player.x;
				y = player.y;
				life = 8;
				break;
			case 10020:
				player.direction = side;
				x = player.x;
				y = player.y - player.height / 2;
				anim = new Animation(189, 37, 62);
				tickDiv = 3;
				lockId = -1;
				break;
			case 10021:
			case 10022:
				player.direction = side;
				x = player.x;
				y = player.y - player.height / 2;
				anim = new Animation(181, 47, 63);
				tickDiv = 3;
				lockId = -1;
				break;
			case 10023:
				life = 4;
				break;
			case 10024:
				// prepare() runs before the owner's direction and position are read.
				prepare();
				player.direction = side;
				x = player.x;
				y = player.y - player.height / 2;
				anim = new Animation(181, 47, 63);
				anim2 = new Animation(172, 60, 43);
				tickDiv = 3;
				lockId = -1;
				break;
			case 10025:
				// prepare() comes first here too, ahead of the direction change and the skill
				// setup.
				prepare();
				player.direction = side;
				setupKick();
				break;
			case 10026:
				x = player.x;
				y = player.y - player.height / 2;
				anim = new Animation(182, 56, 80);
				tickDiv = 2;
				lockId = -1;
				break;
			case 10027:
				// one sprite above each marker
				for (int i = 0; i < burstEffects.size(); i++)
				{
					Projectile marker = (Projectile) burstEffects.get(i);
					World.addSprite((short) 22, 0, marker.x, marker.y - 30, player.id, player.kind, (byte) player.direction, owner);
				}

				life = 10;
				break;
			default:
				break;
			}

			// the player's skills push close enemies aside
			if (player == World.session)
			{
				for (int i = 0; i < targets.size(); i++)
				{
					SpawnEntry frames;
					Actor actor;
					int dist;

					// Hit entries can be null, or their actor may no longer be found, and those
					// are skipped. Only team 1 actors within 32 units of the owner are affected.
					if ((frames = (SpawnEntry) targets.get(i)) != null
							&& (actor = Actor.find((int) frames.id, frames.kind)) != null && actor.faction == 1
							&& (dist = MathUtil.abs(player.x - actor.x)) < 32)
					{
						// Shifts the enemy outward so it ends 10 units short of 32 away. Example:
						// dist 12 with sign 1 moves it by 12 - 32 + 10 = -10, and dist 22 leaves
						// it in place.
						actor.x += facing * (dist - 32 + 10);
						// The knockback speed falls as the gap grows. Example: dist 10 gives (54 -
						// 10) / 2 = 22 and dist 30 gives 12, with the sign taken from the facing.
						actor.pushX = (54 - dist) / 2 * facing;

						// Only enemies that are alive and not in state 4 or 2 are put into state
						// 3. Any others keep their position but lose the push, so the push never
						// overrides those states.
						if (actor.state != 4 && actor.state != 2 && actor.hp > 0)
						{
							actor.state = 3;
							actor.stateTime = 0;
							actor.initState();
						}
						else
						{
							actor.pushX = 0;
							actor.lift = 0;
						}
					}
				}
			}

			// Skills that set skipHits return early, so the hit check here only runs for the
			// remaining skills. If no hit is left after applyHits, the skill ends at once and
			// start reports false.
			if (!skipHits)
			{
				applyHits(targets, player, false);

				if (targets.size() == 0)
				{
					finished = true;
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void initSkill62()
	{
		anim = new Animation(118, 62, 64);
		// The aim point is 5 units below the target's y.
		targetY = target.y + 5;
		tickDiv = 2;
		life = 8;
	}

	private void initSkill61()
	{
		speed = 16;
		anim = new Animation(213, 15, 15);
		aimBolt(targetX - x, targetY - y, null);
	}

    /**
     * Sprite whose render output is chosen entirely by the inherited kind value; each kind draws its
     * own mix of sheets, bullets, effects and particles, and unknown kinds draw nothing.
     */

   // Draws the frames belonging to the current kind.
   @Override
   public final void paint(Canvas canvas) {
      // The kind is read once so a change to it during drawing cannot switch branches mid-frame.
      int kind = this.type;
      Canvas g = canvas;
      switch(kind) {
         case 0:
         case 36:
         case 61:
         case 71:
         case 76:
         case 81:
         case 143:
         case 145:
         case 146:
         case 148:
            // Looping body animation: frame / stepDiv advances one cell every stepDiv frames and
            // the modulo wraps it; stepDiv must not be zero.
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, g);
         return;
         case 1:
         case 37:
            // Same looping body as the plain kinds, with each bullet drawn on top using its own
            // timer so bullets animate independently.
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, g);
            int i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim2.draw(bullet.age % this.anim2.frameCount, bullet.x, bullet.y, this.side, 3, g);
               ++i;
            }
         case 2:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               // Each bullet's kind picks the cell directly rather than animating, so bullet.kind
               // must be a valid index into the sheet.
               this.anim.draw(bullet.kind, bullet.x, bullet.y, 0, 33, g);
               ++i;
            }
         // Bullets in this kind keep positions scaled by 1000 for sub-pixel motion; they are
         // divided back to pixels here, while effects below use plain pixels.
         case 3:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               int frame;
               if (bullet.kind == 0) {
                  // For all but the last three timer steps the bullet alternates frames; in the
                  // final three it plays the tail of the sheet. For example, with count 5 and
                  // lifetime 20, timers 17, 18, 19 give frames 2, 3, 4.
                  if (bullet.age < bullet.life - 3) {
                     frame = bullet.age % 2;
                  } else {
                     frame = this.anim2.frameCount - (bullet.life - bullet.age);
                  }

                  this.anim2.draw(frame, bullet.x / 1000, bullet.y / 1000, 0, 3, g);
               } else {
                  if (bullet.age < bullet.life - 3) {
                     // Phase staggers bullets so they do not flicker in step; the cycle is fixed
                     // at three cells regardless of the sheet count.
                     frame = (bullet.age + bullet.phase) % 3;
                  } else {
                     frame = this.anim.frameCount - (bullet.life - bullet.age);
                  }

                  this.anim.draw(frame, bullet.x / 1000, bullet.y / 1000, 0, 3, g);
               }
            }

            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               if (effect.kind == 0) {
                  this.anim2.draw(effect.age, effect.x, effect.y, 0, 3, g);
               } else if (effect.kind == 1) {
                  this.anim3.draw(effect.age / 2 % 3, effect.x, effect.y, 0, 33, g);
               }
            }

            // The overlapping windows are tested narrowest first: frames 13 to 23 show the effect
            // sheet, and only frames 8 to 12 and 24 to 28 fall through to the body sheet.
            if (this.tick >= 13 && this.tick <= 23) {
               this.anim4.draw(this.tick / 2 % 3, this.x, this.y + 8, 0, 33, g);
            } else if (this.tick >= 8 && this.tick <= 28) {
               this.anim.draw(this.tick % 5, this.x, this.y + 3, 0, 33, g);
            }
         return;
         case 4:
            // Lower bound guards against a negative frame, upper bound against running past the
            // table; outside that range no frame is drawn.
            if (this.tick >= 0 && this.tick < this.cooldowns.length) {
               this.anim3.draw(this.cooldowns[this.tick], this.x, this.y + 4, 0, 33, g);
            }

            i = 0;

            while(true) {
               if (i >= this.effects.size()) {
                  i = 0;

                  while(true) {
                     if (i >= this.bullets.size()) {
                        return;
                     }

                     Bullet bullet = (Bullet)this.bullets.get(i);
                     // A bullet stays invisible until its timer reaches its phase, which gives
                     // staggered appearance delays.
                     if (bullet.age >= bullet.phase) {
                        if (bullet.kind == 0) {
                           this.anim.draw(0, bullet.x, bullet.y, 0, 3, g);
                        } else if (bullet.kind == 1) {
                           // Kind 1 bullets are drawn as a cropped image whose height shrinks by
                           // bullet.flip pixels, so flip is used here as a height trim, not a
                           // mirroring mode.
                           g.drawRegion(this.anim.image(), 0, 0, this.anim.width, this.anim.height - bullet.mode, 0, bullet.x, bullet.y, 33);
                        }
                     }

                     ++i;
                  }
               }

               Bullet effect = (Bullet)this.effects.get(i);
               this.anim4.draw(effect.age / 2 % this.anim4.frameCount, effect.x, effect.y, 0, 3, g);
               ++i;
            }
         case 5:
            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.anim4.draw(effect.age / 2 % this.anim4.frameCount, effect.x, effect.y, 0, 3, g);
            }

            // Three consecutive windows play the attack in stages: frames 10 to 15 draw cell 0, 16
            // to 17 draw cell 1, and 18 to 26 step the buff sheet every three frames, from cell 0
            // at frame 18 to cell 2 at frame 26.
            if (this.tick >= 10 && this.tick <= 15) {
               this.anim.draw(0, this.x + this.offsets2[0][0] * this.facing, this.y + this.offsets2[0][1], this.side, 3, g);
            }

            if (this.tick > 15 && this.tick <= 17) {
               this.anim.draw(1, this.x + this.offsets2[1][0] * this.facing, this.y + this.offsets2[1][1], this.side, 3, g);
            }

            if (this.tick > 17 && this.tick <= 26) {
               this.anim2.draw((this.tick - 18) / 3, this.x + this.offsets2[2][0] * this.facing, this.y + this.offsets2[2][1], this.side, 3, g);
            }
         return;
         case 6:
            if (this.tick >= 20 && this.tick <= 24) {
               this.anim.draw((this.tick - 20) / 2, this.x, this.y, this.side, 3, g);
            }

            i = 0;

            while(true) {
               Projectile proj;
               if (i >= this.bullets.size()) {
                  for(i = 0; i < this.effects.size(); ++i) {
                     Bullet effect = (Bullet)this.effects.get(i);
                     this.anim3.draw(effect.age % this.anim3.frameCount, effect.x, effect.y, 0, 3, g);
                  }
                  return;
               }

               proj = (Projectile)this.bullets.get(i);
               // frameIndex is halved so each projectile cell lasts two of its own steps.
               this.anim2.draw(proj.frame / 2, proj.x, proj.y, this.side, 3, g);
               ++i;
            }
         case 7:
         case 141:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.drawRows(g, this.anim, proj.frame, proj.x, proj.y);
               ++i;
            }
         case 9:
         case 53:
         case 163:
            // The first three frames play the wind-up on the body; after that only the projectiles
            // are drawn.
            if (this.tick < 3) {
               this.anim.draw(this.tick, this.x, this.y, this.side, 3, g);
            } else {
               for(i = 0; i < this.bullets.size(); ++i) {
                  Projectile proj = (Projectile)this.bullets.get(i);
                  this.anim2.draw(proj.age % this.anim2.frameCount, proj.x, proj.y, 0, 3, g);
                  // Kind 9 draws the trail only; kinds 53 and 163 add a random flicker cell from
                  // frameBank on top of each projectile.
                  if (this.type != 9) {
                     this.anim3.draw(MathUtil.nextInt(this.anim3.frameCount), proj.x, proj.y, 0, 3, g);
                  }
               }
            }
         return;
         case 10:
            // Effects anchored to the player are skipped while opponent 1 is down, which also
            // avoids reading a player position that no longer applies.
            if (!this.isOpponentDown(1)) {
               if (this.tick >= 7) {
                  this.anim.draw((this.tick - 7) / 2, this.player.x, this.player.y, this.side, 33, g);
               }

               if (this.tick >= 7 && this.tick <= 16) {
                  // The overlay sits gap minus 5 pixels above the player centre. The index (frame
                  // - 11) / 2 is negative for frames 7 to 9, then 0 at frames 10 to 12 and up to 2
                  // at frame 16.
                  this.anim2.draw((this.tick - 11) / 2 % this.anim2.frameCount, this.player.x, this.player.y - this.player.lift + 5, this.side, 33, g);
               }

               if (this.tick >= 24 && this.tick <= 29) {
                  // Reversed playback for the closing frames; within 24 to 29 the index works out
                  // to (36 - frame) / 2, giving 6 at frame 24 and 3 at frame 29, before the
                  // modulo.
                  this.anim2.draw((2 - (this.tick - 34)) / 2 % this.anim2.frameCount, this.player.x, this.player.y - this.player.lift + 5, this.side, 33, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  for(i = 0; i < this.effects.size(); ++i) {
                     Bullet effect = (Bullet)this.effects.get(i);
                     this.anim4.draw(effect.age % this.anim4.frameCount, effect.x, effect.y, 0, 3, g);
                  }

                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim3.draw(proj.age / 2 % this.anim3.frameCount, proj.x, proj.y, this.side, 3, g);
               ++i;
            }
         case 11:
            // Frames 4 to 11 show the charge at the auxiliary point: a cycling cell, a random
            // flicker and a buff overlay on the body.
            if (this.tick > 3 && this.tick < 12) {
               this.anim3.draw(this.tick % this.anim3.frameCount, this.anchorX, this.anchorY, this.side, 3, g);
               this.anim4.draw(MathUtil.nextInt(this.anim4.frameCount), this.anchorX, this.anchorY, this.side, 3, g);
               this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, 0, 33, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(proj.age % this.anim.frameCount, proj.x, proj.y, 0, 33, g);
               ++i;
            }
         case 12:
         case 49:
         case 50:
            this.drawTrail(g);
         return;
         case 13:
            if (!this.isOpponentDown(1)) {
               if (this.tick >= 7 && this.tick <= 12) {
                  this.anim.draw((this.tick - 7) / 2, this.player.x, this.player.y, this.side, 33, g);
               }

               if (this.tick >= 9 && this.tick <= 11) {
                  this.anim2.draw((this.tick - 9) % this.anim2.frameCount, this.player.x, this.player.y - this.player.lift + 5, this.side, 33, g);
               }

               if (this.tick >= 18 && this.tick <= 20) {
                  this.anim2.draw((2 - (this.tick - 18)) % this.anim2.frameCount, this.player.x, this.player.y - this.player.lift + 5, this.side, 33, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  for(i = 0; i < this.effects.size(); ++i) {
                     Bullet effect = (Bullet)this.effects.get(i);
                     this.anim4.draw(effect.age % this.anim4.frameCount, effect.x, effect.y, 0, 3, g);
                  }

                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim3.draw(proj.age / 2 % this.anim3.frameCount, proj.x, proj.y, this.side, 3, g);
               ++i;
            }
         case 16:
         case 51:
            // Once frame reaches duration this kind breaks out rather than returning; the effect
            // is the same because nothing follows the switch.
            if (this.tick < this.life) {
               this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, this.side, 3, g);
               // The random flicker layer is optional for these kinds; a null spriteSheet skips
               // it.
               if (this.anim != null) {
                  this.anim.draw(MathUtil.nextInt(this.anim.frameCount), this.x, this.y, this.side, 3, g);
               }
               return;
            }
         break;
         case 18:
            i = 0;

            while(true) {
               if (i >= this.effects.size()) {
                  i = 0;

                  while(true) {
                     if (i >= this.bullets.size()) {
                        return;
                     }

                     Projectile proj = (Projectile)this.bullets.get(i);
                     this.anim.draw(0, proj.x, proj.y, this.variant, 3, g);
                     ++i;
                  }
               }

               Bullet effect = (Bullet)this.effects.get(i);
               this.anim2.draw(effect.age / 2 % this.anim2.frameCount, effect.x, effect.y, this.side, 3, g);
               ++i;
            }
         case 19:
            // Frame 0 is excluded so the hit spark starts one frame after the kind begins, and it
            // runs for twelve frames at two frames per cell.
            if (!this.isOpponentDown(1) && this.tick > 0 && this.tick <= 12) {
               this.anim.draw(this.tick / 2 % this.anim.frameCount, this.player.x, this.player.y, 0, 33, g);
            }
         return;
         case 20:
            if (this.tick >= 17 && this.tick <= 24) {
               this.anim.draw((this.tick - 17) / 2, this.x, this.y, this.side, 33, g);
            }
         return;
         case 22:
         case 98:
            if (this.tick < 5) {
               this.anim2.draw(this.tick % this.anim2.frameCount, this.player.x, this.player.y - this.player.lift, 0, 33, g);
            }

            if (this.tick >= 10 && this.tick <= 14) {
               this.anim.draw(this.tick % this.anim.frameCount, this.player.x, this.player.y - this.player.lift, 0, 33, g);
            }
         return;
         case 23:
            // Cell 3 stays visible only while frame is below cycle, which acts as a countdown for
            // this kind.
            if (this.tick < this.travelTime) {
               this.anim.draw(3, this.x, this.y, 0, 3, g);
            }
         return;
         case 25:
            this.drawEdge(g);
         return;
         case 26:
            this.drawTiles(g);
         return;
         case 27:
            // Alternates between two sheets every two frames to produce a blink: frames 0 and 1
            // use spriteSheet, 2 and 3 use buffSheet.
            if (this.tick % 4 < 2) {
               this.drawRows(g, this.anim, this.variant, this.x, this.y);
            } else {
               this.drawRows(g, this.anim2, this.variant, this.x, this.y);
            }
         return;
         case 28:
            this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, 0, 3, g);
         return;
         case 29:
            this.anim.draw(this.tick % this.anim.frameCount, this.player.x, this.player.y + 5, this.side, 33, g);
         return;
         case 30:
            if (this.tick < 3) {
               this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, g);
            } else {
               this.anim2.draw(0, this.originX, this.originY, this.side, 3, g);
            }
         return;
         case 31:
         case 55:
         case 56:
            if (this.tick < this.life) {
               this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, this.side, 3, g);
               // The sheet is taken modulo buffSheet.count but drawn from frameBank, so frameBank
               // needs at least as many cells as buffSheet.
               if (this.anim3 != null) {
                  this.anim3.draw(this.tick % this.anim2.frameCount, this.x, this.y, this.side, 3, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(proj.age % this.anim.frameCount, proj.x, proj.y, this.side, 3, g);
               if (this.anim3 != null) {
                  this.anim3.draw(proj.age % this.anim3.frameCount, proj.x, proj.y, this.side, 3, g);
               }

               ++i;
            }
         case 32:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 0) {
                  this.anim.draw(0, bullet.x, bullet.y, this.side, 33, g);
               } else {
                  this.anim2.draw(bullet.age / 2 % this.anim2.frameCount, bullet.x, bullet.y, this.side, 33, g);
               }

               ++i;
            }
         case 34:
            // Frame 0 anchors at the caster's feet using half the player height; frame 1 jumps to
            // the player centre.
            if (this.tick <= 1 && this.player != null) {
               if (this.tick == 0) {
                  this.anim2.draw(this.tick, this.x, this.y + this.player.height / 2, this.side, 33, g);
               } else {
                  this.anim2.draw(this.tick, this.player.x, this.player.y, this.side, 33, g);
               }
            }

            if (this.tick >= 7 && this.player != null) {
               // Side offset of 16 pixels toward the facing: -16 when flip is 0, +16 otherwise.
               i = 16;
               if (this.side == 0) {
                  i = -16;
               }

               this.anim.draw(2, this.player.x + i, this.player.y - this.player.height / 2 + 2, this.side, 3, g);
            }
         return;
         case 35:
            if (this.tick == 0 && this.player != null) {
               this.anim2.draw(0, this.x, this.y + this.player.height / 2, this.side, 33, g);
            }

            if (this.tick >= 5 && this.player != null) {
               i = 16;
               if (this.side == 0) {
                  i = -16;
               }

               this.anim.draw(2, this.player.x + i, this.player.y - this.player.height / 2 + 2, this.side, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim2.draw(bullet.age / 2, bullet.x, bullet.y, this.side, 33, g);
               ++i;
            }
         case 39:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(2, proj.x, proj.y, this.side, 33, g);
               ++i;
            }
         // A beam drawn as three stacked bars, 6, 4 and 2 pixels tall, centred on posY, so the
         // brightest core sits in the middle.
         case 40:
            // With flip 0 the bar runs from posX to baseX; otherwise from baseX to posX.
            if (this.side == 0) {
               g.setColor(-820712);
               g.fillRect(this.x, this.y - 3, this.originX - this.x, 6);
               g.setColor(-791797);
               g.fillRect(this.x, this.y - 2, this.originX - this.x, 4);
               g.setColor(-1);
               g.fillRect(this.x, this.y - 1, this.originX - this.x, 2);
            } else {
               g.setColor(-820712);
               g.fillRect(this.originX, this.y - 3, this.x - this.originX, 6);
               g.setColor(-791797);
               g.fillRect(this.originX, this.y - 2, this.x - this.originX, 4);
               g.setColor(-1);
               g.fillRect(this.originX, this.y - 1, this.x - this.originX, 2);
            }
         return;
         case 45:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(1, proj.x, proj.y, proj.side, 3, g);
               ++i;
            }
         case 52:
            if (this.tick < this.life) {
               this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, this.side, 3, g);
               this.anim.draw(MathUtil.nextInt(this.anim.frameCount), this.x, this.y, this.side, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim.draw(bullet.age, bullet.x, bullet.y, this.side, 3, g);
               ++i;
            }
         case 54:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               if (proj.frame == 0) {
                  this.anim.draw(0, proj.x, proj.y, proj.side, 3, g);
               } else {
                  this.anim3.draw(proj.age / 2 % 3, proj.x, proj.y, proj.side, 3, g);
               }
            }

            for(i = 0; i < this.effects.size(); ++i) {
               Bullet bullet = (Bullet)this.effects.get(i);
               // Effects follow their owner and disappear once the owner is null or dead, instead
               // of being drawn at a stale point.
               if (bullet.target != null && !bullet.target.isDead()) {
                  if (bullet.kind == 0) {
                     this.anim.draw(2, bullet.target.x, bullet.target.y - bullet.target.height / 2, bullet.mode, 3, g);
                  } else if (bullet.kind == 1) {
                     this.anim2.draw(bullet.age / 2 % this.anim2.frameCount, bullet.target.x, bullet.target.y - bullet.target.height / 2 + 5, bullet.mode, 33, g);
                  }
               }
            }
         return;
         case 57:
         case 64:
         case 66:
            if (this.tick < this.travelTime) {
               this.anim.draw(0, this.x, this.y, 0, 3, g);
            }
         return;
         case 58:
            this.anim.draw(2, this.x, this.y, 0, 3, g);
         return;
         case 59:
            if (!this.isOpponentDown(2)) {
               if (this.tick < 6) {
                  this.anim.draw(this.tick / 2, this.target.x, this.target.y - this.target.height / 2, 0, 3, g);
               } else if (this.tick % 4 < 2) {
                  this.anim.draw(3, this.target.x, this.target.y - this.target.height / 2, 0, 3, g);
               }
            }
         return;
         case 60:
            if (!this.isOpponentDown(2)) {
               if (this.tick < 9) {
                  // Cells 4 to 6 play the intro one every three frames, then cell 7 holds and is
                  // shown three frames out of four.
                  this.anim.draw(4 + this.tick / 3, this.target.x, this.target.y - this.target.height / 2, 0, 3, g);
               } else if (this.tick % 4 < 3) {
                  this.anim.draw(7, this.target.x, this.target.y - this.target.height / 2, 0, 3, g);
               }
            }
         return;
         case 62:
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.startX, this.startY, 0, 33, g);
         return;
         case 63:
            // Two three-frame bursts using frame % 10, so frames 10 to 12 and 20 to 22 both draw
            // cells 0 to 2.
            if (this.tick >= 20 && this.tick < 23 || this.tick >= 10 && this.tick < 13) {
               this.anim.draw(this.tick % 10, this.x, this.y, this.side, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim2.draw(proj.age % this.anim2.frameCount, proj.x, proj.y, 0, 3, g);
               this.anim3.draw(MathUtil.nextInt(this.anim3.frameCount), proj.x, proj.y, 0, 3, g);
               ++i;
            }
         case 65:
         case 107:
            if (this.tick < 4) {
               this.anim.draw(this.tick / 2, this.x, this.y, this.side, 33, g);
            }
         return;
         case 67:
         case 68:
         case 69:
            if (this.tick >= 10 && this.tick <= this.life) {
               this.drawRows(g, this.anim, this.variant, this.x, this.y);
            }
         return;
         case 70:
            if (this.tick < 4) {
               this.anim.draw(this.tick / 2, this.x, this.y, this.side, 33, g);
            } else {
               this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, this.side, 33, g);
            }
         return;
         case 72:
         case 92:
            this.anim.draw(3, this.x, this.y, this.side, 3, g);
         return;
         case 73:
         case 74:
            if (this.tick < 2) {
               this.anim.draw(0, this.x, this.y, this.side, 3, g);
            }
         return;
         case 75:
            if (this.tick < 2) {
               this.anim2.draw(0, this.originX, this.originY, this.side, 3, g);
            }

            this.anim.draw(this.variant, this.x, this.y, this.side, 3, g);
         return;
         case 77:
            i = this.x;
            int y = this.y;
            if (this.tick > 7) {
               this.anim.draw(0, i, y, this.side, 3, g);
               y += 15;
               this.anim2.draw(0, i, y, this.side, 3, g);
            }
         return;
         case 82:
         case 144:
            if (this.tick <= this.life) {
               this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, g);
            }
         return;
         case 84:
            this.drawGlowRings(g);
         return;
         case 85:
            this.drawAuraEffects(g);
         return;
         case 86:
         case 157:
            i = 0;

            while(true) {
               Projectile proj;
               int height;
               if (i >= this.bullets.size()) {
                  return;
               }

               proj = (Projectile)this.bullets.get(i);
               // The projectile grows in thirds of the sheet height per timer step and is clamped
               // to full height. For example, with height 30 and timer 1, height is 30 + 10 = 40
               // and is clamped to 30.
               height = proj.age * this.anim.height / 3 + this.anim.height / 3;
               if (height > this.anim.height) {
                  height = this.anim.height;
               }

               // Drawing is skipped while the sheet image is not available.
               if (this.anim.image() != null) {
                  // The source y picks the frame strip (timer % count times height) and then skips
                  // down so only the bottom height rows are shown, revealing the sprite from the
                  // bottom up.
                  g.drawRegion(this.anim.image(), 0, this.anim.height - height + proj.age % this.anim.frameCount * this.anim.height, this.anim.width, height, 0, proj.x, proj.y, 33);
               }

               ++i;
            }
         case 87:
            // Four separate two-frame flashes, each restarting at cell 0: frames 13 to 14, 23 to
            // 24, 29 to 30 and 35 to 36.
            if (this.tick > 12 && this.tick < 15) {
               this.anim.draw(this.tick - 13, this.player.x, this.player.y - 10, this.side, 33, g);
            } else if (this.tick > 22 && this.tick < 25) {
               this.anim.draw(this.tick - 23, this.player.x, this.player.y - 10, this.side, 33, g);
            } else if (this.tick > 28 && this.tick < 31) {
               this.anim.draw(this.tick - 29, this.player.x, this.player.y - 10, this.side, 33, g);
            } else if (this.tick > 34 && this.tick < 37) {
               this.anim.draw(this.tick - 35, this.player.x, this.player.y - 10, this.side, 33, g);
            }
         return;
         case 93:
            if (this.tick > 2 && this.tick < 6) {
               this.anim.draw(this.tick - 3, this.player.x, this.player.y - 10, this.side, 33, g);
            }

            if (this.tick > 8 && this.tick < 12) {
               // Reverse playback: frames 9, 10 and 11 show cells 2, 1 and 0.
               this.anim.draw(11 - this.tick, this.player.x, this.player.y - 10, this.side, 33, g);
            }

            if (this.tick > 26 && this.tick < 29) {
               this.anim.draw(this.tick - 27, this.player.x, this.player.y - 10, this.side, 33, g);
            }
         return;
         case 94:
            if (this.tick <= 3) {
               this.anim.draw(this.tick / 2, this.x, this.y, this.side, 33, g);
            }

            if (this.tick > 3 && this.tick <= 7) {
               // The second half mirrors the first by swapping flip 0 and 2.
               this.anim.draw((this.tick - 4) / 2, this.x, this.y, this.side == 0 ? 2 : 0, 33, g);
            }
         return;
         case 95:
            if (this.tick < 2) {
               this.anim.draw(this.tick, this.x, this.y + 3, this.side, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(proj.frame, proj.x, proj.y, this.side, 3, g);
            }
         return;
         case 96:
            this.drawAura(g);
         return;
         case 97:
            if (this.tick < 4) {
               this.anim3.draw(this.tick, this.x, this.y, this.side, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               if (proj.frame == 0) {
                  this.anim.draw(this.tick % this.anim.frameCount, proj.x, proj.y, this.side, 3, g);
               } else {
                  this.anim2.draw(this.tick % this.anim2.frameCount, proj.x, proj.y, this.side, 3, g);
               }
            }
         return;
         case 99:
            int frame;
            // frame % 4 is always below 4, so only the frame < 8 check limits this to two passes
            // of the four cells.
            if ((frame = this.tick % 4) < 4 && this.tick < 8) {
               // Two copies rise two pixels per cell, 20 pixels apart vertically; the upper copy
               // switches flip 0 to 1 and flip 2 to 3.
               this.anim.draw(frame, this.x, this.y - (frame << 1) + 5, this.side, 3, g);
               i = 1;
               if (this.side == 2) {
                  i = 3;
               }

               this.anim.draw(frame, this.x, this.y - (frame << 1) - 15, i, 3, g);
            }
         return;
         case 100:
            if (this.tick >= 5 && this.tick <= 11) {
               this.anim.draw(0, this.player.x, this.player.y, this.side, 33, g);
            }
         return;
         case 101:
            if (this.tick >= 6 && this.tick <= 15) {
               // Starts the four-cell cycle at (6 - 2) % 4 = 0 when frame 6 begins, so the first
               // drawn cell is 0.
               frame = (this.tick - 2) % 4;
               this.anim.draw(frame, this.player.x + this.originX, this.player.y - this.player.height / 2 - (frame << 1) + 5, this.side, 3, g);
               i = 1;
               if (this.side == 2) {
                  i = 3;
               }

               this.anim.draw(frame, this.player.x + this.originX, this.player.y - this.player.height / 2 - (frame << 1) - 15, i, 3, g);
            }
         return;
         case 102:
            if (this.tick < 4) {
               this.anim3.draw(this.tick, this.x, this.y, this.side, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  i = 0;

                  while(true) {
                     if (i >= this.effects.size()) {
                        return;
                     }

                     Bullet effect = (Bullet)this.effects.get(i);
                     this.anim2.draw((effect.age + effect.kind) % this.anim2.frameCount, effect.x, effect.y, this.side, 3, g);
                     ++i;
                  }
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(proj.age % this.anim.frameCount, proj.x, proj.y, this.side, 3, g);
               ++i;
            }
         case 103:
            if (this.tick < 4) {
               this.anim2.draw(0, this.x, this.y, this.side, 33, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               byte bulletFlip = this.side;
               // Kind 2 bullets always use flip mode 5 regardless of the body's facing.
               if (bullet.kind == 2) {
                  bulletFlip = 5;
               }

               this.anim.draw(bullet.kind, bullet.x, bullet.y, bulletFlip, 3, g);
            }
         return;
         case 104:
            if (this.tick < 8 && this.tick % 2 == 1) {
               this.anim2.draw(0, this.x, this.y, this.side, 33, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 4) {
                  this.anim2.draw(0, bullet.x, bullet.y, this.side, 33, g);
               } else {
                  // For these bullets, bullet.flip holds the flip mode; kind 2 forces mode 5 and
                  // kind 3 reuses cell 2.
                  frame = bullet.mode;
                  int index = bullet.kind;
                  if (bullet.kind == 2) {
                     frame = 5;
                  } else if (bullet.kind == 3) {
                     index = 2;
                  }

                  this.anim.draw(index, bullet.x, bullet.y, frame, 3, g);
               }

               ++i;
            }
         case 106:
            // Bullets show steadily for the first ten frames, then blink, visible when frame % 4
            // is 2 or 3.
            if (this.tick < 10 || this.tick % 4 > 1) {
               for(i = 0; i < this.bullets.size(); ++i) {
                  Bullet bullet = (Bullet)this.bullets.get(i);
                  this.anim.draw((this.tick / 2 + bullet.kind) % 3, bullet.x, bullet.y, this.side, 3, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.effects.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.effects.get(i);
               this.anim.draw((this.tick + proj.frame) % 3, proj.x, proj.y - 4, this.side, 3, g);
               if (proj.age % 2 == 0) {
                  this.anim2.draw(0, proj.x, proj.y + 4, this.side, 3, g);
               }

               ++i;
            }
         case 108:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               // bullet.flip acts as a per-bullet frame divisor here and must not be zero.
               this.anim.draw((bullet.kind + this.tick / bullet.mode) % this.anim.frameCount, bullet.x, bullet.y, this.side, 3, g);
            }
         return;
         case 109:
            this.drawBodyWithEffects(g);
         return;
         case 110:
            this.drawBody(g);
         return;
         case 111:
            this.drawTargetMarker(g);
         return;
         case 112:
            this.anim.draw(this.tick / this.tickDiv % this.anim.frameCount, this.x, this.y, this.side, 3, g);
         return;
         case 113:
         case 150:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(this.tick % this.anim.frameCount, proj.x, proj.y, this.side, 3, g);
            }
         return;
         case 114:
         case 115:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(4, proj.x, proj.y, this.side, 3, g);
            }
         return;
         case 116:
            if (this.tick >= 11 && this.tick <= 16) {
               this.anim.draw((this.tick - 11) / 3, this.x + this.originX, this.y, this.side, 3, g);
            } else if (this.tick >= 26 && this.tick <= 31) {
               this.anim.draw((this.tick - 26) / 3, this.x + this.originX, this.y, this.side, 3, g);
            }
         return;
         case 117:
            this.drawWarning(g);
         return;
         case 118:
            this.anim.draw(this.tick / 2, this.x, this.y, this.side, 3, g);
         return;
         case 119:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(0, proj.x, proj.y, proj.side, 3, g);
               this.anim2.draw(0, proj.x, proj.y + 30, proj.side, 3, g);
               if (this.tick % 2 == 0) {
                  if (proj.side == 0) {
                     this.anim3.draw(MathUtil.nextInt(2), proj.x - 25, proj.y, 0, 3, g);
                  } else if (proj.side == 2) {
                     this.anim3.draw(MathUtil.nextInt(2), proj.x + 25, proj.y, 2, 3, g);
                  }
               }

               ++i;
            }
         case 120:
            if (this.tick <= 9) {
               this.anim2.draw(0, this.x + this.offsets2[2][0], this.y + this.offsets2[2][1], this.side, 3, g);
            } else if (this.tick >= 10 && this.tick <= 11) {
               this.anim.draw(0, this.x + this.offsets2[0][0], this.y + this.offsets2[0][1], this.side, 3, g);
               this.anim2.draw(1, this.x + this.offsets2[3][0], this.y + this.offsets2[3][1], this.side, 3, g);
            } else if (this.tick >= 12 && this.tick <= 13) {
               this.anim.draw(1, this.x + this.offsets2[1][0], this.y + this.offsets2[1][1], this.side, 3, g);
               this.anim2.draw(2, this.x + this.offsets2[4][0], this.y + this.offsets2[4][1], this.side, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim3.draw(bullet.kind, bullet.x, bullet.y, this.side, 33, g);
               ++i;
            }
         case 121:
            if (this.tick >= 13) {
               this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, this.side, 3, g);
            }
         return;
         case 122:
            if (this.tick >= 16) {
               this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, this.side, 3, g);
               this.anim2.draw(this.tick / 2 % 2, this.originX, this.originY, this.side, 0, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim3.draw(proj.age % this.anim3.frameCount, proj.x, proj.y, this.side, 33, g);
               ++i;
            }
         case 123:
            if (this.tick >= 9 && this.tick <= 11 || this.tick >= 24 && this.tick <= 26) {
               this.anim5.draw(0, this.player.x, this.player.y, this.side, 33, g);
            }

            if (this.tick <= 11 || this.tick >= 26) {
               this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, this.side, 3, g);
               this.anim2.draw(this.tick / 2 % 2, this.originX, this.originY, this.side, 0, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               // The frameBank burst starts three timer steps late and plays three cells two steps
               // each, covering timers 3 to 8; the effect sheet plays timers 0 to 5.
               if (bullet.age >= 3 && (bullet.age - 3) / 2 < 3) {
                  this.anim3.draw((bullet.age - 3) / 2, bullet.x, bullet.y, this.side, 3, g);
               }

               if (bullet.age / 2 < 3) {
                  this.anim4.draw(bullet.age / 2, bullet.x, bullet.y, this.side, 3, g);
               }

               ++i;
            }
         case 124:
            if (this.tick >= 0 && this.tick <= 5) {
               this.anim.draw(0, this.player.x, this.player.y - this.player.lift, this.side, 33, g);
            }
         return;
         case 125:
         case 162:
            if (this.player.engaged) {
               this.anim.draw(0, this.player.x, this.player.y - this.player.lift, this.side, 33, g);
            }
         return;
         case 126:
         case 159:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  if (this.player.engaged) {
                     this.anim2.draw(0, this.player.x, this.player.y - this.player.lift, this.side, 33, g);
                  }

                  return;
               }

               this.anim.draw(2, this.x, this.y, 0, 3, g);
               ++i;
            }
         case 127:
            if (this.tick >= 7 && this.tick <= 15) {
               this.anim.draw(this.tick / 2 % this.anim.frameCount, this.player.x + this.facing * 40, this.player.y - this.player.height / 2 - 10, this.side, 3, g);
            }

            if (this.tick >= 15) {
               this.anim3.draw(0, this.x, this.y + 50, this.side, 3, g);
               this.anim2.draw(this.tick / 2 % this.anim2.frameCount, this.x, this.y, this.side, 3, g);
            }
         return;
         case 133:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw((proj.frame + proj.age / 2) % this.anim.frameCount, proj.x + MathUtil.signed(3), proj.y + MathUtil.signed(3), proj.side, 3, g);
            }

            if (this.tick >= 2 && this.tick <= 4) {
               // The index frame - 7 is negative for frames 2 to 4 (-5 to -3), as frame - 15 is in
               // the other windows, so the result depends on how draw handles negative cells.
               this.anim2.draw(this.tick - 7, this.x + this.facing * 17, this.y, this.side == 2 ? 0 : 2, 3, g);
            }

            if (this.tick >= 10 && this.tick <= 12) {
               this.anim2.draw(this.tick - 15, this.x + this.facing * 17, this.y, this.side == 2 ? 0 : 2, 3, g);
            }
         return;
         case 134:
         case 135:
            if (this.anim4 != null) {
               for(i = 0; i < this.effects.size(); ++i) {
                  Bullet effect = (Bullet)this.effects.get(i);
                  this.anim4.draw(1 + effect.age / 2, effect.x, effect.y, 0, 3, g);
               }
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               if (proj.variant == 1) {
                  this.anim3.drawAlt(proj.frame % this.anim3.frameCount, proj.x + MathUtil.signed(5), proj.y + MathUtil.signed(5), proj.side, 3, g);
               } else {
                  this.anim.draw((proj.frame + proj.age / 2) % this.anim.frameCount, proj.x + MathUtil.signed(5), proj.y + MathUtil.signed(5), proj.side, 3, g);
               }
            }

            if (this.tick >= 2 && this.tick <= 4) {
               this.anim2.draw(this.tick - 7, this.x + this.facing * 17, this.y, this.side == 2 ? 0 : 2, 3, g);
            }

            if (this.tick >= 5 && this.tick <= 7) {
               this.anim2.draw(this.tick - 15, this.x + this.facing * 17, this.y, this.side == 2 ? 0 : 2, 3, g);
            }

            if (!this.isOpponentDown(1) && this.tick >= 10 && this.tick <= 13) {
               this.anim2.draw(this.tick - 15, this.x + this.facing * 17, this.y - this.player.lift, this.side == 2 ? 0 : 2, 3, g);
            }
         return;
         case 136:
            if (this.tick == 4 || this.tick == 10 || this.tick == 14) {
               this.anim2.draw(0, this.player.x, this.player.y, this.side, 33, g);
            }

            if (this.tick == 1 || this.tick == 3 || this.tick == 11 || this.tick == 13) {
               this.anim.draw(0, this.player.x, this.player.y, 0, 33, g);
            }
         return;
         case 137:
         case 138:
            if (this.tick == 2 || this.tick == 13 || this.tick == 18) {
               this.anim2.draw(0, this.player.x, this.player.y, this.side, 33, g);
            }

            if (this.tick == 3 || this.tick == 12 || this.tick == 19) {
               this.anim.draw(0, this.player.x, this.player.y, 0, 33, g);
            }
         return;
         case 139:
            if (this.tick > 2 && this.tick < 16) {
               this.anim3.draw(this.tick % this.anim3.frameCount, this.anchorX, this.anchorY, this.side, 3, g);
               this.anim4.draw(MathUtil.nextInt(this.anim4.frameCount), this.anchorX, this.anchorY, this.side, 3, g);
               this.anim2.draw(this.tick % this.anim2.frameCount, this.x, this.y, 0, 33, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(proj.age % this.anim.frameCount, proj.x, proj.y, 0, 33, g);
               this.anim4.draw(MathUtil.nextInt(this.anim4.frameCount), proj.x + MathUtil.signed(10), proj.y - MathUtil.nextInt(10), 0, 33, g);
            }
         return;
         case 140:
            if (this.tick > 2 && this.tick < 18) {
               this.anim3.draw(this.tick % this.anim3.frameCount, this.anchorX, this.anchorY, this.side, 3, g);
               this.anim4.draw(MathUtil.nextInt(this.anim4.frameCount), this.anchorX, this.anchorY, this.side, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.frameSprites[2].draw(proj.age % this.frameSprites[2].frameCount, proj.x, proj.y, 0, 3, g);
            }

            // Sparks fall in frames 32 to 36 on about three of every four frames, one to several
            // per frame, spread across a random range beside the target.
            if (this.tick >= 32 && this.tick <= 36 && !this.isOpponentDown(2) && MathUtil.nextInt(4) != 0) {
               i = MathUtil.range(1, 5);

               for(int j = 0; j < i; ++j) {
                  int x = MathUtil.range(0, 25) + this.target.x;
                  this.frameSprites[1].draw(MathUtil.nextInt(this.frameSprites[1].frameCount), x, this.target.y - 70, 0, 0, g);
               }
            }

            if (this.tick >= 20 && this.tick <= 38) {
               frame = this.tick;
               // Frames 20 to 23 and 36 to 38 show cell 0; cell 1 is shown for 24 to 27 and cell 2
               // for 28 to 35.
               if (this.tick >= 24 && frame < 36) {
                  if (frame < 28) {
                     this.frameSprites[0].draw(1, this.target.x, this.target.y - 60, 0, 33, g);
                  } else if (frame < 36) {
                     this.frameSprites[0].draw(2, this.target.x, this.target.y - 60, 0, 33, g);
                  }
               } else {
                  this.frameSprites[0].draw(0, this.target.x, this.target.y - 60, 0, 33, g);
               }
            }
         return;
         case 142:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               // Positions for these projectiles are stored times 10.
               this.anim.draw((proj.frame + this.tick) % this.anim.frameCount, proj.x / 10, proj.y / 10, proj.side, 3, g);
               ++i;
            }
         case 147:
            this.anim.draw(5, this.x, this.y, this.side, 3, g);
         return;
         case 149:
            frame = this.tick;
            if (frame > 2) {
               frame = 2;
            }

            this.anim.draw(frame, this.x, this.y, this.side, 3, g);
         return;
         case 151:
         case 152:
         case 153:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.anim.draw(this.variant * 3 + this.tick / 2 % 2, proj.x, proj.y, this.side, 3, g);
            }
         return;
         case 154:
            this.anim.draw(this.tick % this.anim.frameCount, this.x, this.y, this.side, 3, g);
         return;
         case 155:
            // The two conditions are complementary: frames 2 to 5 use the buff sheet, all others
            // use the body sheet. In the buff window frames 4 and 5 are shifted by one, so the
            // order is 0, 1, 1, 0.
            if (this.tick < 2 || this.tick > 5) {
               this.anim.draw(this.tick % this.anim.frameCount, this.x + this.anchorX, this.y, this.side, 3, g);
            }

            if (this.tick < 6 && this.tick > 1) {
               this.anim2.draw((this.tick + (this.tick > 3 ? 1 : 0)) % 2, this.x + this.anchorX, this.y, 0, 3, g);
            }
         return;
         case 158:
         case 177:
            if (this.tick >= 20 && this.tick <= 25) {
               this.anim.draw(0, this.player.x, this.player.y - this.player.lift, this.side, 33, g);
            }
         return;
         case 160:
            this.drawBanner(g);
         return;
         case 161:
            this.drawIdleAnim(g);
         return;
         case 164:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.mode == 0) {
                  this.anim.draw(bullet.kind, bullet.x, bullet.y, this.side, 3, g);
               } else {
                  this.anim2.draw(bullet.kind, bullet.x, bullet.y, this.side, 3, g);
               }

               ++i;
            }
         case 165:
         case 166:
            // The cycle is six cells of two frames each, but only cells 0 and 1 are drawn, so the
            // sprite is shown for 4 of every 12 frames.
            i = this.tick / 2 % 6;
            if (i < 2) {
               this.anim.draw(i, this.x, this.y, this.side, 33, g);
            }
         return;
         case 167:
            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.anim3.draw(effect.kind, effect.x, effect.y, 0, 33, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim4.drawAlt(bullet.age / 3, bullet.x, bullet.y, 0, 33, g);
            }

            if (this.tick >= 4 && this.tick <= 5) {
               // During frames 4 and 5 the bar image is shown at full height and then half height.
               g.drawRegion(this.anim5.image(), 0, 0, this.anim5.width, this.anim5.height / (this.tick - 3), 0, this.originX, this.originY, 33);
            }

            if (this.tick > 4) {
               // In the last four frames frameBank counts down, drawing cell 3 when frame equals
               // duration - 3 and reaching cell 0 at duration.
               if (this.tick > this.life - 4) {
                  this.anim3.draw(this.life - this.tick, this.originX, this.originY, 0, 33, g);
               } else {
                  this.anim3.draw(3, this.originX, this.originY, 0, 33, g);
               }
            }

            if (this.tick < 8) {
               this.anim2.draw(this.tick / 2, this.originX, this.originY, 0, 33, g);
            }
         return;
         case 168:
            if (this.tick < 12) {
               // Column 1 is the x offset and column 2 the y offset; the x offset is negated and
               // the sprite mirrored when the player faces direction 2.
               i = this.offsets[this.tick / 2][1];
               int cx = this.offsets[this.tick / 2][2];
               int flipx = 0;
               if (!this.isOpponentDown(1) && this.player.dir == 2) {
                  flipx = 2;
                  i = -this.offsets[this.tick / 2][1];
               }

               this.anim.drawAlt(this.tick / 2 % this.anim.frameCount, this.x + i, this.y + cx, flipx, 3, g);
            }
         return;
         case 169:
            if (this.tick <= 20 && !this.isOpponentDown(1)) {
               this.anim5.draw(MathUtil.nextInt(this.anim5.frameCount), this.player.x, this.player.y - this.player.height / 2 + 3, 0, 3, g);
            }

            for(i = 0; i < this.effects.size(); ++i) {
               // Effects 1 and 3 are drawn before the beam and 0 and 2 after it, so the beam
               // appears between them in depth.
               if (i == 1 || i == 3) {
                  Bullet effect = (Bullet)this.effects.get(i);
                  this.anim2.draw(Game.tick / 2 % this.anim2.frameCount, effect.x / 10, effect.y / 10, 0, 3, g);

                  for(int j = 0; j < 4; ++j) {
                     // Four pillar segments stacked 73 pixels apart, each randomly mirrored every
                     // frame for a flickering look.
                     this.anim.draw(0, effect.x / 10, effect.y / 10 - j * 73, MathUtil.nextInt(2) == 0 ? 0 : 2, 33, g);
                  }
               }
            }

            if (this.tick > 16) {
               // shift alternates between 0 and 2 each tick, so the inner three beam layers narrow
               // by 4 pixels and recentre, which makes the core pulse.
               int shift = Game.tick % 2 << 1;
               if (this.originY == 0) {
                  this.anim4.draw(Game.tick / 3 % this.anim4.frameCount, this.x, this.y + 7, 0, 3, g);
               }

               g.setColor(-16369695);
               // The "- -4" adds 4, so the outer layer starts 16 pixels left of posX and the
               // layers are nested and centred 2 pixels apart.
               g.fillRect(this.x - 20 - -4, this.y - 350 - this.originY, 32, 360);
               g.setColor(-16745233);
               g.fillRect(this.x - 18 - -4, this.y - 350 - this.originY, 28, 360);
               g.setColor(-5116164);
               g.fillRect(this.x - 16 - -4, this.y - 350 - this.originY, 24, 360);
               g.setColor(-16745233);
               g.fillRect(this.x - 14 - -4 + shift, this.y - 350 - this.originY, 20 - (shift << 1), 360);
               g.setColor(-5116164);
               g.fillRect(this.x - 12 - -4 + shift, this.y - 350 - this.originY, 16 - (shift << 1), 360);
               g.setColor(-262402);
               g.fillRect(this.x - 10 - -4 + shift, this.y - 350 - this.originY, 12 - (shift << 1), 360);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim3.draw(bullet.age / 2, bullet.x, bullet.y, 0, 3, g);
            }

            for(i = 0; i < this.effects.size(); ++i) {
               if (i == 0 || i == 2) {
                  Bullet effect = (Bullet)this.effects.get(i);
                  this.anim2.draw(Game.tick / 2 % this.anim2.frameCount, effect.x / 10, effect.y / 10, 0, 3, g);

                  for(int j = 0; j < 4; ++j) {
                     this.anim.draw(0, effect.x / 10, effect.y / 10 - j * 73, MathUtil.nextInt(2) == 0 ? 0 : 2, 33, g);
                  }
               }
            }
         return;
         case 170:
            if (this.tick <= 20 && !this.isOpponentDown(1)) {
               this.anim5.draw(MathUtil.nextInt(this.anim5.frameCount), this.player.x, this.player.y - this.player.height / 2 + 3, 0, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               int projFlip = 0;
               if (this.side == 2) {
                  projFlip = 2;
               }

               // Before the delay the projectile is drawn whole; after it, it is cropped to height
               // variant for eight steps. Both skip timer values with timer % 5 == 2, which
               // produces a flicker.
               if (proj.age >= proj.delay) {
                  if (this.anim.image() != null && proj.age % 5 != 2 && proj.age < proj.delay + 8) {
                     g.drawRegion(this.anim.image(), 0, proj.frame * this.anim.height, this.anim.width, proj.variant, projFlip, proj.x, proj.y, 33);
                  }
               } else if (proj.age % 5 != 2) {
                  this.anim.draw(proj.frame, proj.x, proj.y, projFlip, 3, g);
               }
            }

            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.anim4.draw(Game.tick / 2 % this.anim4.frameCount, effect.x / 10, effect.y / 10, 0, 3, g);

               for(int j = 0; j < 4; ++j) {
                  this.anim3.draw(0, effect.x / 10, effect.y / 10 - j * 73, MathUtil.nextInt(2) == 0 ? 0 : 2, 33, g);
               }
            }
         return;
         case 171:
            if (this.tick < 20 && !this.isOpponentDown(1) && (this.tick <= 8 || this.tick >= 13)) {
               this.anim4.draw(this.tick / 2 % this.anim4.frameCount, this.player.x, this.player.y + this.player.lift, this.side, 33, g);
            }

            // Bullets are drawn last to first in two passes, split around the beam: kind 0 with
            // phase 2 or more and kind 1 with phase 3 go behind it, the rest in front.
            for(i = this.bullets.size() - 1; i >= 0; --i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 0 && bullet.phase >= 2) {
                  this.anim.draw(bullet.age / 2 % this.anim.frameCount, bullet.x / 1000, bullet.y / 1000, 0, 33, g);
               } else if (bullet.kind == 1 && bullet.phase == 3) {
                  this.anim2.draw(bullet.age / 2 % this.anim2.frameCount, bullet.x / 1000, bullet.y / 1000, 0, 33, g);
               }
            }

            if (this.tick > 6 && this.tick < this.life) {
               int shift = Game.tick % 2 << 1;
               this.anim3.draw(Game.tick / 3 % this.anim3.frameCount, this.x, this.y - 3, 0, 3, g);
               g.setColor(-54784);
               // Same nested, pulsing layer layout as kind 169's beam, but the height is baseY, so
               // the beam extends up from posY by baseY pixels.
               g.fillRect(this.x - 20 - -4, this.y - this.originY, 32, this.originY);
               g.setColor(-31744);
               g.fillRect(this.x - 18 - -4, this.y - this.originY, 28, this.originY);
               g.setColor(-12032);
               g.fillRect(this.x - 16 - -4, this.y - this.originY, 24, this.originY);
               g.setColor(-31744);
               g.fillRect(this.x - 14 - -4 + shift, this.y - this.originY, 20 - (shift << 1), this.originY);
               g.setColor(-12032);
               g.fillRect(this.x - 12 - -4 + shift, this.y - this.originY, 16 - (shift << 1), this.originY);
               g.setColor(-131);
               g.fillRect(this.x - 10 - -4 + shift, this.y - this.originY, 12 - (shift << 1), this.originY);
            }

            for(i = this.bullets.size() - 1; i >= 0; --i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 0 && bullet.phase < 2) {
                  this.anim.draw(bullet.age / 2 % this.anim.frameCount, bullet.x / 1000, bullet.y / 1000, 0, 33, g);
               } else if (bullet.kind == 1 && bullet.phase != 3) {
                  this.anim2.draw(bullet.age / 2 % this.anim2.frameCount, bullet.x / 1000, bullet.y / 1000, 0, 33, g);
               }
            }
         return;
         case 172:
            if (this.tick < 20 && !this.isOpponentDown(1) && (this.tick <= 8 || this.tick >= 13)) {
               this.anim.draw(this.tick / 2 % this.anim.frameCount, this.player.x, this.player.y + this.player.lift, this.side, 33, g);
            }
         return;
         case 173:
            this.drawSpritesAlt(g);
         return;
         case 174:
            if (this.tick >= 4 && this.tick <= this.life && !this.isOpponentDown(1)) {
               frame = this.tick >= 6 ? 1 : 0;
               this.anim.draw(frame, this.player.x + this.facing * 36, this.player.y - 25, this.player.direction, 3, g);
            }
         return;
         case 175:
            this.drawMinions(g);
         return;
         case 178:
            this.drawFrame(g);
         // This case breaks rather than returns; the effect is the same because nothing follows
         // the switch.
         break;
         case 10001:
            this.drawOrbit(g);
         return;
         case 10002:
            if (this.tick < 6) {
               this.anim.draw(this.tick % this.anim.frameCount, this.x, this.y - this.player.lift, this.side, 33, g);
            }

            if (this.tick >= 13 && this.tick <= 18) {
               this.anim2.draw(this.tick % this.anim2.frameCount, this.player.x, this.player.y - this.player.lift, this.side, 33, g);
            }
         return;
         case 10003:
            this.drawSpritesReverse(g);
         return;
         case 10004:
            if (this.tick < 4) {
               this.anim2.draw(this.tick / 2 % this.anim2.frameCount, this.x, this.y, this.side, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim.draw(bullet.age / 2 % this.anim.frameCount, bullet.x, bullet.y, this.side, 33, g);
            }
         return;
         case 10006:
         case 10011:
            for(i = 0; i < this.burstEffects.size(); ++i) {
               Projectile proj = (Projectile)this.burstEffects.get(i);
               // Each particle is drawn four times with flip modes 0 to 3 and different anchors,
               // building a four-way symmetric shape around its point; a 3x3 dot marks the centre.
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 0, 40, g);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 2, 36, g);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 1, 24, g);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 3, 0, g);
               g.setColor(0);
               g.fillRect(proj.x - 1, proj.y - 1, 3, 3);
            }
         return;
         case 10007:
            for(i = 0; i < this.burstEffects.size(); ++i) {
               Projectile proj = (Projectile)this.burstEffects.get(i);
               this.anim.draw(proj.age / 2 % this.anim.frameCount, proj.x, proj.y, this.side, 33, g);
               this.anim2.draw(proj.age / 2 % this.anim2.frameCount, proj.x, proj.y, this.side, 3, g);
            }
         return;
         case 10008:
            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.anim.draw(effect.kind, effect.x, effect.y, this.side, 3, g);
            }
         return;
         case 10010:
         case 10013:
            this.anim.draw(Game.tick / this.tickDiv % this.anim.frameCount, this.player.x, this.player.y - this.player.height / 2, this.side, 3, g);
         return;
         case 10012:
            if (this.tick <= this.life) {
               // baseX is stored times 1000 and scaled back here, while baseY is already in
               // pixels.
               this.anim.draw(1, this.originX / 1000, this.originY, this.side, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               // Each bullet carries its own sheet, so mixed bullet art can share one list.
               bullet.anim.draw(bullet.age / 2, bullet.x, bullet.y, this.side, 3, g);
            }
         return;
         case 10015:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               // bullet.py is a vertical offset from the player centre, not an absolute position.
               this.anim.draw(bullet.kind, this.player.x, this.player.y + bullet.y, this.side, 33, g);
            }
         return;
         case 10017:
            this.anim.draw(Game.tick / this.tickDiv % this.anim.frameCount, this.player.x, this.player.y - this.player.height / 4, this.side, 3, g);
         return;
         case 10018:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.anim.draw(bullet.kind, bullet.x, bullet.y, this.side, 33, g);
            }
         return;
         case 10020:
         case 10021:
         case 10022:
         case 10026:
            this.anim.draw(Game.tick / this.tickDiv % this.anim.frameCount, this.player.x, this.player.y - this.player.height / 2, this.side, 3, g);
         return;
         case 10024:
            this.anim.draw(Game.tick / this.tickDiv % this.anim.frameCount, this.player.x, this.player.y - this.player.height / 2, this.side, 3, g);

            for(i = 0; i < this.burstEffects.size(); ++i) {
               Projectile proj = (Projectile)this.burstEffects.get(i);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 0, 40, g);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 2, 36, g);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 1, 24, g);
               this.anim2.draw(proj.frame + proj.age / 3 % 2, proj.x, proj.y, 3, 0, g);
            }
         return;
         case 10025:
            this.anim.draw(this.tick / 2 % this.anim.frameCount, this.x, this.y, this.side, 3, g);
         return;
         default:
         break;
      }

   }

    private void drawFrame(Canvas g) {
        if (this.variant == 0) {
            // The shift by 2 equals multiplying by 4, even when dt is negative, so the sign of dt
            // mirrors every horizontal offset here.
            this.anim.drawAlt(4, this.x - (this.facing << 2), this.y + 14 - 4 - 8, this.side, 33, g);
            this.anim.drawAlt(4, this.x + (this.facing << 2), this.y + 14 - 2 - 8, this.side, 33, g);
            this.anim.drawAlt(5, this.x + (this.facing << 3), this.y + 14 - 8, this.side, 33, g);
            this.anim.drawAlt(5, this.x + this.facing * 12, this.y + 14 + 2 - 8, this.side, 33, g);
        } else if (this.variant == 1) {
            this.anim.drawAlt(2, this.x - this.facing * 5, this.y - 6 - 24, this.side, 33, g);
            this.anim.drawAlt(2, this.x + this.facing * 5, this.y - 3 - 16, this.side, 33, g);
            this.anim.drawAlt(3, this.x + this.facing * 15, this.y + 2 - 10, this.side, 33, g);
            this.anim.drawAlt(3, this.x + this.facing * 25, this.y + 13 - 10, this.side, 33, g);
        } else if (this.variant == 2) {
            this.anim.drawAlt(0, this.x - this.facing * 5, this.y - 6 - 24, this.side, 33, g);
            this.anim.drawAlt(0, this.x + this.facing * 5, this.y - 3 - 6 - 10, this.side, 33, g);
            this.anim.drawAlt(0, this.x + this.facing * 15, this.y + 2 - 10, this.side, 33, g);
            this.anim.drawAlt(0, this.x + this.facing * 25, this.y + 13 - 10, this.side, 33, g);
        }
        // Progress 10 to 13 selects frames 2, 2, 3, 3. The effect is skipped once opponent 1 is
        // down.
        if (this.tick >= 10 && this.tick < 14 && !this.isOpponentDown(1)) {
            this.anim2.draw(2 + (this.tick - 10) / 2, this.player.x + this.facing * 20, this.player.y - 50, this.side, 3, g);
        }
    }

    private void drawSpritesReverse(Canvas g) {
        // Iterating from the last entry to the first makes earlier entries draw on top. Every
        // entry must be a Bullet, or the cast throws.
        for (int i = this.bullets.size() - 1; i >= 0; --i) {
            Bullet bullet = (Bullet)this.bullets.get(i);
            this.anim.draw(bullet.frame, bullet.x, bullet.y, this.side, 33, g);
        }
    }

    private void drawSpritesAlt(Canvas g) {
        int flip = 0;
        // Flip value 2 applies only while opponent 1 is up and the player is in mode 2.
        if (!this.isOpponentDown(1) && this.player.direction == 2) {
            flip = 2;
        }
        if (this.tick < 6) {
            this.anim2.draw(this.tick / 2 % this.anim2.frameCount, this.x - 10 * this.facing, this.y, flip, 3, g);
        }
        // Every entry here must be a Bolt. Each frame is held for two ticks.
        for (int i = this.bullets.size() - 1; i >= 0; --i) {
            Projectile bolt = (Projectile)this.bullets.get(i);
            this.anim.draw(bolt.age / 2 % this.anim.frameCount, bolt.x, bolt.y, this.side, 3, g);
        }
    }

    private void drawTiles(Canvas g) {
        for (int i = 0; i < this.bullets.size(); ++i) {
            Bullet bullet = (Bullet)this.bullets.get(i);
            // Age cycles the frames 2, 3, 4.
            this.anim.draw(2 + bullet.age % 3, bullet.x, bullet.y, this.side, 33, g);
        }
    }

    private void drawEdge(Canvas g) {
        if (this.tick <= 2) {
            this.anim.draw(this.tick, this.x, this.y, 0, 33, g);
        }
        // Progress 10, 11, 12 gives frames 2, 1, 0, replaying the opening frames in reverse.
        if (this.tick >= 10 && this.tick <= 12) {
            this.anim.draw(12 - this.tick, this.x, this.y, 0, 33, g);
        }
    }

    private void drawBanner(Canvas g) {
        // Each window maps to frames -10 and -9. For example, 3-13, 13-23 and 19-29 all give -10.
        // At most one window applies, so the method returns after drawing.
        if (this.tick > 2 && this.tick < 5) {
            this.anim.draw(this.tick - 13, this.player.x, this.player.y - 10, this.side, 33, g);
            return;
        }
        if (this.tick > 12 && this.tick < 15) {
            this.anim.draw(this.tick - 23, this.player.x, this.player.y - 10, this.side, 33, g);
            return;
        }
        if (this.tick > 18 && this.tick < 21) {
            this.anim.draw(this.tick - 29, this.player.x, this.player.y - 10, this.side, 33, g);
        }
    }

    /**
     * Stage that plays one skill, chosen by skillId, a tick at a time. Its loops remove items from
     * effects and bullets while walking them, and most skills end only when tick reaches duration and
     * those lists are empty.
     */

    @Override
    public final void update() {
        // The effect ends at once when the caster can no longer act.
        if (player != null && (player.isDead() || player.state == 4)) {
            finishStage();
            return;
        }
        super.update();
        // Each case either hands off to its own updateSkill method and returns, or runs inline.
        // Inline cases call finishStage() and return once their end condition holds.
        switch (this.type) {
            case 0:
                trackTarget(target, 0);
                return;
            case 1:
            case 37:
                updateSpawnSparks();
                return;
            case 2:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        // The result of this draw is discarded; only the nextInt(4) below decides
                        // the extra effects.
                        MathUtil.nextInt(2);
                        bullets.remove(bullet);
                        World.addSprite((short) 2, 0, bullet.x, bullet.y, side, owner);
                        if (MathUtil.nextInt(4) == 0) {
                            World.addSprite((short) 110, 1, bullet.x, bullet.y, side, owner);
                            World.addSprite((short) 63, 0, bullet.x, bullet.y + 5, side, owner);
                        }
                        // Step back after a removal so the element that shifted into slot i is not
                        // skipped. Every removal loop in this switch relies on this.
                        i--;
                    }
                }
                if (tick >= 7 && tick <= 12 && !isOpponentDown(1)) {
                    // The caster rises 30 per tick over ticks 7 to 12, going from 30 to 180.
                    player.lift = (tick - 6) * 30;
                }
                if (tick >= 14 && tick <= 26) {
                    // The target position is taken once, at tick 14, so the falling bullets aim at
                    // where the target stood then, not where it moves later.
                    if (tick == 14 && !isOpponentDown(3)) {
                        targetY = target.y;
                        targetX = target.x;
                        casterStartX = player.x;
                        casterStartY = player.y;
                    }
                    if (!isOpponentDown(1)) {
                        player.suspended = true;
                    }
                    // New waves come on the odd ticks 17, 19, 21, 23 and 25, which makes five
                    // waves of 2 to 4 bullets.
                    if (tick > 15 && tick % 2 == 1 && tick <= 25) {
                        int count = MathUtil.range(2, 4);
                        for (int i = 0; i < count; i++) {
                            Bullet bullet = new Bullet();
                            bullet.vy = MathUtil.range(25, 35);
                            bullet.x = targetX + MathUtil.spread(0, 50);
                            // The bullet starts vy*3 above the target, matching its life of 3. For
                            // example, vy 30 starts it 90 above targetY, give or take the random
                            // offset.
                            bullet.y = targetY - bullet.vy * 3 + MathUtil.spread(0, 20) + 5;
                            bullet.kind = MathUtil.nextInt(anim.frameCount);
                            bullet.life = 3;
                            bullets.add(bullet);
                        }
                    }
                    // Inside the 14 to 26 window, tick % 6 == 1 holds only at ticks 19 and 25, so
                    // this hits twice.
                    if (tick % 6 == 1) {
                        hitTarget(0, target);
                        playSound(1, 6, 12, false);
                    }
                }
                if (tick == 27 && !isOpponentDown(1)) {
                    // At tick 27 the caster snaps to altitude 80. Ticks 28 to 30 then lower it to
                    // 60, 40 and 20.
                    player.lift = 80;
                    player.suspended = false;
                }
                if (tick > 27 && tick <= 30 && !isOpponentDown(1)) {
                    player.lift = 80 - (tick - 27) * 20;
                }
                if (tick >= life) {
                    // suspended is cleared here as well, in case duration ends before the tick 27
                    // release.
                    if (!isOpponentDown(1)) {
                        player.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 3:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.kind == 0) {
                        // State 0 particles expire at age 10 (age/2 >= 5) no matter what their
                        // life field holds.
                        if (bullet.age / 2 >= 5) {
                            effects.remove(bullet);
                            i--;
                        }
                    } else if (bullet.age >= bullet.life) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.kind == 1 && tick % 4 == 0) {
                        // Ring bullets use fixed-point coordinates (x1000); the trail uses plain ones.
                        Bullet trail = new Bullet();
                        // Dividing by 1000 turns the ring's fixed-point position back into screen
                        // units. For example, 153000 becomes 153.
                        trail.x = bullet.x / 1000;
                        trail.y = bullet.y / 1000;
                        trail.kind = 1;
                        trail.life = MathUtil.range(8, 10);
                        // A random head start of 0 to 2 ticks is added to life as well, so the
                        // visible length stays 8 to 10 ticks while the trails fall out of step.
                        trail.age = MathUtil.nextInt(3);
                        trail.life += trail.age;
                        effects.add(trail);
                    }
                    if (bullet.age >= bullet.life) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                // During ticks 0 to 10 there is about a one in two chance each tick to spawn a
                // rising particle near the origin.
                if (tick <= 10 && MathUtil.nextInt(2) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.signed(10);
                    bullet.y = originY - 10 - MathUtil.nextInt(20);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    effects.add(bullet);
                }
                if (tick == 15) {
                    int angle = 0;
                    // Twelve bullets 30 degrees apart cover 0 to 330 degrees. The angle never
                    // reaches 360, so the modulo has no effect here.
                    for (int step = 0; step < 12; step++) {
                        angle %= 360;
                        Bullet bullet = new Bullet(originX * 1000, originY * 1000);
                        bullet.vx = MathUtil.cos(angle) * speed;
                        // vy uses half the speed, which flattens the ring into an ellipse twice as
                        // wide as it is tall.
                        bullet.vy = MathUtil.sin(angle) * (speed / 2);
                        bullet.life = 7;
                        bullet.kind = 0;
                        bullets.add(bullet);
                        angle += 30;
                    }
                }
                if (tick == 20) {
                    playSound(1, 6, 12, true);
                    int angle = 15;
                    // Sixteen bullets start at 15 degrees and step 22, ending at 345. The gaps are
                    // uneven, and the modulo has no effect within 16 steps.
                    for (int step = 0; step < 16; step++) {
                        angle %= 360;
                        Bullet bullet = new Bullet(originX * 1000, originY * 1000);
                        bullet.vx = MathUtil.cos(angle) * speed;
                        bullet.vy = MathUtil.sin(angle) * (speed / 2);
                        bullet.life = 12;
                        // delay takes a random start frame here, so the animations are out of
                        // step.
                        bullet.delay = MathUtil.nextInt(anim.frameCount);
                        bullet.kind = 1;
                        bullets.add(bullet);
                        angle += 22;
                    }
                }
                if (tick == 26) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        if (entry != null) {
                            // Targets are looked up again by kind and id at the moment of the hit,
                            // so one that has gone away is passed to hitActor as whatever
                            // Actor.find returns.
                            hitTarget(1, Actor.find((int) entry.id, entry.kind));
                        }
                    }
                }
                // The stage stays open past duration until every ring bullet and particle has
                // expired.
                if (tick >= life && bullets.size() == 0 && effects.size() == 0) {
                    if (!isOpponentDown(1)) {
                        player.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 4:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age / 2 >= 5) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    // A bullet with a delay only ages until age reaches delay. It starts moving
                    // after that.
                    if (bullet.age >= bullet.delay) {
                        bullet.update();
                    } else {
                        bullet.age++;
                    }
                    if (bullet.kind == 0) {
                        // State 0 is the falling phase. When life runs out, the bullet stops,
                        // switches to state 1 with a fresh life of 10 to 12, and spawns its impact
                        // effects.
                        if (bullet.age >= bullet.life) {
                            bullet.vy = 0;
                            bullet.kind = 1;
                            bullet.life = MathUtil.range(10, 12);
                            bullet.age = 0;
                            World.addSprite((short) 17, MathUtil.range(20, 30), bullet.x, bullet.y, side, owner);
                            if (MathUtil.nextInt(2) == 0) {
                                World.addSprite((short) 110, 2, bullet.x, bullet.y, side, owner);
                            }
                        }
                    } else if (bullet.kind == 1 && bullet.age == bullet.life) {
                        World.addSprite((short) 14, 0, bullet.x, bullet.y, side, owner);
                        bullets.remove(bullet);
                        i--;
                    }
                }
                if (tick <= 25 && MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.signed(15);
                    bullet.y = originY - MathUtil.nextInt(20);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    effects.add(bullet);
                }
                if (tick == 20) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            Bullet bullet = new Bullet();
                            bullet.vy = MathUtil.range(30, 40);
                            bullet.variant = MathUtil.range(25, 35);
                            bullet.life = 4;
                            bullet.x = actor.x;
                            // The strike starts vy*life, that is vy*4, above the actor. For
                            // example, vy 35 starts it 140 above actor.y, plus 0 to 4.
                            bullet.y = actor.y - bullet.vy * bullet.life + MathUtil.nextInt(5);
                            bullet.kind = 0;
                            bullets.add(bullet);
                        }
                    }
                    if (!isOpponentDown(1)) {
                        for (int i = 0; i < 5; i++) {
                            Bullet bullet = new Bullet();
                            bullet.vy = MathUtil.range(30, 40);
                            bullet.variant = MathUtil.range(25, 35);
                            // Delays of 0, 3, 6, 9 and 12 stagger the five extra strikes. Adding
                            // delay to life keeps each one's falling time at 5 to 7 ticks.
                            bullet.delay = i * 3;
                            // The spread is up to half the display width on either side of the
                            // caster.
                            bullet.x = player.x + MathUtil.signed(Display2.screenWidth / 2);
                            // vy << 2 is vy*4. The extra 60 lifts the start higher still, so these
                            // strikes fall from above the caster's row.
                            bullet.y = player.y - (bullet.vy << 2) - 60;
                            bullet.kind = 0;
                            bullet.life = 5 + bullet.delay + MathUtil.nextInt(3);
                            bullets.add(bullet);
                        }
                    }
                }
                if (tick == 24) {
                    playSound(1, 6, 12, true);
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        if (entry != null) {
                            // Damage lands at tick 24, a few ticks after the strikes are launched
                            // at tick 20.
                            hitTarget(1, Actor.find((int) entry.id, entry.kind));
                        }
                    }
                }
                // This case waits only for effects to empty, so leftover particles in bullets are
                // not waited for.
                if (tick >= life && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 5:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age / 2 >= 5) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Projectile projectile = (Projectile) bullets.get(i);
                    projectile.update();
                    // Each projectile leaves one trail particle per tick at its current position.
                    Bullet bullet = new Bullet(projectile.x, projectile.y);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    effects.add(bullet);
                    // elapsed == duration fires the hit exactly once. The projectile is removed in
                    // the same pass.
                    if (projectile.age == projectile.life) {
                        if (!isOpponentDown(2)) {
                            hitTarget(1, target);
                        }
                        World.addSprite((short) 88, 0, projectile.x, projectile.y + 8, side, owner);
                        playSound(2, 6, 12, true);
                        bullets.remove(projectile);
                        i--;
                    }
                }
                if (tick <= 15 && MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.signed(15);
                    bullet.y = originY - MathUtil.nextInt(20);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    effects.add(bullet);
                }
                if (tick == 18) {
                    if (!isOpponentDown(2)) {
                        // If the target is missing, the launch at tick 18 uses the targetX and
                        // targetY already stored.
                        targetX = target.x;
                        targetY = target.y;
                    }
                    Projectile projectile = new Projectile();
                    // The launch point is 75 units ahead of the origin in the facing direction,
                    // and the offset passed in is measured from that point, not from the origin.
                    Projectile launched = aimBoltTo(targetX - (originX + facing * 75), targetY - originY, projectile, originX + facing * 75, originY, targetX, targetY);
                    bullets.add(launched);
                    playSound(2, 6, 12, true);
                    World.addSprite((short) 110, 2, launched.x, launched.y, side, owner);
                    // The same effect is spawned twice at the launch point.
                    World.addSprite((short) 110, 2, launched.x, launched.y, side, owner);
                }
                // Only bullets is checked here. A projectile still in flight when bullets empties
                // after duration is dropped with the stage.
                if (tick >= life && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 6:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Projectile projectile = (Projectile) bullets.get(i);
                    projectile.update();
                    Bullet bullet = new Bullet();
                    bullet.x = projectile.x + MathUtil.signed(5);
                    bullet.y = projectile.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.range(1, 4);
                    bullet.life = MathUtil.range(4, 7);
                    effects.add(bullet);
                    // The frame advances every tick, in flight and after arrival.
                    projectile.frame++;
                    if (projectile.age >= projectile.life) {
                        projectile.vx = 0;
                        projectile.vy = 0;
                        projectile.x = projectile.targetX;
                        projectile.y = projectile.targetY;
                    } else if (projectile.frame / 2 > anim2.frameCount - 1) {
                        projectile.frame = anim2.frameCount - 1 << 1;
                    }
                    // After arrival the projectile sits at endX and endY and keeps counting
                    // frames. It explodes once frame reaches frameCount.
                    if (projectile.age >= projectile.life && projectile.frame >= anim2.frameCount) {
                        if (!isOpponentDown(2)) {
                            hitTarget(2, target);
                        }
                        World.addSprite((short) 18, 0, projectile.x, projectile.y, side, owner);
                        World.addSprite((short) 108, 4, projectile.x, projectile.y, side, owner);
                        World.addSprite((short) 54, 3, targetX, targetY, side, owner);
                        bullets.remove(projectile);
                        i--;
                    }
                }
                // Ticks 11 to 20 spawn dense backward particles, ticks 21 to 25 and 0 to 10 spawn
                // sparse ones, and from tick 26 on none are spawned.
                if (tick > 10 && (tick <= 20 || tick >= 26)) {
                    if (tick <= 20 && MathUtil.nextInt(2) == 0) {
                        Bullet bullet = new Bullet();
                        bullet.x = originX + MathUtil.signed(15) - facing * 10;
                        bullet.y = originY + MathUtil.nextInt(20);
                        bullet.vx = MathUtil.signed(4);
                        bullet.vy = -MathUtil.range(4, 8);
                        bullet.life = MathUtil.range(8, 14);
                        effects.add(bullet);
                    }
                } else if (MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.signed(15);
                    bullet.y = originY + MathUtil.nextInt(20);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    bullet.life = MathUtil.range(6, 10);
                    effects.add(bullet);
                }
                if (tick == 24) {
                    if (!isOpponentDown(2)) {
                        targetX = target.x;
                        // The aim point is the target's middle, half its height above its feet.
                        targetY = target.y - target.height / 2;
                    }
                    Projectile projectile = new Projectile();
                    // Unlike case 5, this launches straight from the origin with no forward
                    // offset.
                    Projectile launched = aimBoltTo(targetX - originX, targetY - originY, projectile, originX, originY, targetX, targetY);
                    bullets.add(launched);
                    playSound(5, 6, 12, true);
                }
                if (tick >= life && bullets.size() == 0 && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 7:
                runDelayPhase();
                return;
            case 9:
            case 53:
            case 163:
                updateProjectileHit();
                return;
            case 10:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Projectile projectile = (Projectile) bullets.get(i);
                    projectile.update();
                    Bullet bullet = new Bullet();
                    bullet.x = projectile.x;
                    bullet.y = projectile.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.range(1, 3);
                    bullet.life = MathUtil.range(3, 6);
                    effects.add(bullet);
                    if (projectile.age >= projectile.life) {
                        playSound(5, 6, 12, true);
                        // Each landing projectile sets a new shake value of 6 to 12, replacing any
                        // shake value already set.
                        Audio.shakeTime = MathUtil.range(6, 12);
                        World.addSprite((short) 18, 0, projectile.x, projectile.y, side, owner);
                        World.addSprite((short) 63, 0, projectile.x, projectile.y, side, owner);
                        World.addSprite((short) 110, 0, projectile.x, projectile.y, side, owner);
                        bullets.remove(projectile);
                        i--;
                    }
                }
                if (tick <= 5 && MathUtil.nextInt(3) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.signed(15);
                    bullet.y = originY + MathUtil.nextInt(20);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    bullet.life = MathUtil.range(6, 10);
                    effects.add(bullet);
                }
                if (tick == 8 && !isOpponentDown(1)) {
                    // The caster loses control at tick 8 and is suspended at tick 10. Both are
                    // restored together at tick 26.
                    player.visible = false;
                }
                if (tick == 10 && !isOpponentDown(1)) {
                    player.suspended = true;
                }
                if (tick == 15 || tick == 20) {
                    // Both volleys, at ticks 15 and 20, start from one random point behind and
                    // about 160 above the origin. The point is drawn again for each volley.
                    int startX = originX - facing * 40 + MathUtil.signed(30);
                    int startY = originY - 160 + MathUtil.signed(20);
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            Projectile projectile = new Projectile();
                            int offsetX = MathUtil.signed(15);
                            int offsetY = MathUtil.signed(10);
                            // Each projectile aims at the actor's position with a small random
                            // offset: up to 15 across and 10 down.
                            Projectile launched = aimBoltTo(actor.x + offsetX - startX, actor.y + offsetY - startY, projectile, startX, startY, actor.x + offsetX, actor.y + offsetY);
                            bullets.add(launched);
                        }
                    }
                }
                if (tick == 26 && !isOpponentDown(1)) {
                    player.lift = 0;
                    player.suspended = false;
                    player.visible = true;
                }
                if (tick >= life && bullets.size() == 0 && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 11:
                phaseFlashWarnings();
                return;
            case 12:
                runScrollPhase();
                return;
            case 13:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Projectile projectile = (Projectile) bullets.get(i);
                    projectile.update();
                    Bullet bullet = new Bullet();
                    bullet.x = projectile.x;
                    bullet.y = projectile.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.range(1, 3);
                    bullet.life = MathUtil.range(3, 6);
                    effects.add(bullet);
                    if (projectile.age >= projectile.life) {
                        playSound(5, 5, 10, false);
                        World.addSprite((short) 18, 0, projectile.x, projectile.y, side, owner);
                        bullets.remove(projectile);
                        i--;
                    }
                }
                if (tick <= 7 && MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.signed(15);
                    bullet.y = originY + MathUtil.nextInt(20);
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 7);
                    bullet.life = MathUtil.range(6, 10);
                    effects.add(bullet);
                }
                if (tick == 9 && !isOpponentDown(1)) {
                    player.visible = false;
                }
                if (tick == 11 && !isOpponentDown(1)) {
                    player.suspended = true;
                }
                if (tick == 15) {
                    // The start x equals actor.x, so each projectile falls almost straight down
                    // onto its actor. Only the random offset tilts it.
                    int startY = originY - 160 + MathUtil.signed(20);
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            Projectile projectile = new Projectile();
                            int offsetX = MathUtil.signed(15);
                            int offsetY = MathUtil.signed(10);
                            Projectile launched = aimBoltTo(actor.x + offsetX - actor.x, actor.y + offsetY - startY, projectile, actor.x, startY, actor.x + offsetX, actor.y + offsetY);
                            bullets.add(launched);
                        }
                    }
                }
                // In this case the caster is released at tick 18, sooner than in case 10.
                if (tick == 18 && !isOpponentDown(1)) {
                    player.lift = 0;
                    player.suspended = false;
                    player.visible = true;
                }
                if (tick >= life && bullets.size() == 0 && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 14:
            case 44:
                fireAtTarget();
                return;
            case 15:
            case 38:
                phaseScatterRain();
                return;
            case 16:
            case 51:
                phaseSummon();
                return;
            case 17:
            case 165:
            case 166:
                if (tick >= life) {
                    if (!isOpponentDown(1)) {
                        player.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 18:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    // These particles do not move. They only age, and are removed once age/2
                    // reaches frameCount, so each one plays through the animation once.
                    bullet.age++;
                    if (bullet.age / 2 >= anim2.frameCount) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Projectile projectile = (Projectile) bullets.get(i);
                    projectile.update();
                    // A trail particle is dropped every other tick.
                    if (tick % 2 == 0) {
                        Bullet bullet = new Bullet();
                        bullet.x = projectile.x;
                        bullet.y = projectile.y;
                        effects.add(bullet);
                    }
                    if (projectile.age == projectile.life) {
                        World.addSprite((short) 18, 0, projectile.x, projectile.y, side, owner);
                        bullets.remove(projectile);
                        i--;
                    }
                }
                if (tick == 8) {
                    Projectile projectile = new Projectile();
                    // The projectile aims at the stored targetX and targetY; the target is not
                    // read again here.
                    Projectile launched = aimBoltTo(targetX - originX, targetY - originY, projectile, originX, originY, targetX, targetY);
                    bullets.add(launched);
                }
                if (tick >= life && bullets.size() == 0 && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 19:
                startCharge();
                return;
            case 20:
                if (tick == 16) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            World.addSprite((short) 63, 0, actor.x, actor.y, side, owner);
                            World.addSprite((short) 59, 0, actor.x, actor.y, side, owner);
                            hitTarget(1, actor);
                        }
                    }
                    Audio.shakeTime = 10;
                    if (!isOpponentDown(1)) {
                        // The caster is nudged 4 down at the moment of impact.
                        player.y += 4;
                    }
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 21:
            case 33:
            case 176:
                strikeOpponent();
                return;
            case 22:
            case 98:
                runBarragePhase();
                return;
            case 23:
                if (tick >= life) {
                    // finishStage() runs first, and the hits below still go out on this same tick
                    // before the return.
                    finishStage();
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            // The effect lands somewhere between the actor's feet and three
                            // quarters of its height, plus 10.
                            World.addSprite((short) 4, 0, actor.x + MathUtil.signed(15), actor.y - MathUtil.range(0, actor.height / 4 * 3) - 10, side, owner);
                            hitTarget(1, actor);
                        }
                    }
                    return;
                }
                break;
            case 24:
            case 80:
                // Hit confirmations happen at ticks 2, 7 and 12. The extra target effect shows
                // only for skill 24, not 80.
                if (tick == 7 || tick == 2 || tick == 12) {
                    if (!isOpponentDown(1)) {
                        player.hitConfirmed = true;
                    }
                    World.addSprite((short) 1, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                    if (this.type == 24 && !isOpponentDown(2)) {
                        World.addSprite((short) 4, 0, target.x + MathUtil.signed(15), target.y - MathUtil.range(0, target.height / 4 * 3) - 10, side, owner);
                    }
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 25:
                if (tick == 9 && !isOpponentDown(2)) {
                    // At tick 9 the caster is placed 48 units behind the target, on the side it
                    // faces from.
                    player.x = target.x - facing * 48;
                    player.y = target.y;
                }
                if (tick == 12 && !isOpponentDown(1)) {
                    player.suspended = false;
                }
                if (tick == 15) {
                    if (!isOpponentDown(2)) {
                        playSound(10, 5, 10, true);
                        World.addSprite((short) 63, 0, target.x, target.y, side, owner);
                        World.addSprite((short) 63, 0, target.x - 10, target.y, side, owner);
                        World.addSprite((short) 63, 0, target.x + 10, target.y, side, owner);
                        World.addSprite((short) 98, 0, target.x, target.y + 5, side, owner);
                        World.addSprite((short) 59, 0, target.x, target.y + 5, side, owner);
                        World.addSprite((short) 110, 0, target.x, target.y + 5, side, owner);
                        World.addSprite((short) 108, 5, target.x, target.y - target.height / 2, side, owner);
                    }
                    // The hit is applied even when the effects above are skipped.
                    hitTarget(2, target);
                }
                if (tick >= life) {
                    if (!isOpponentDown(1)) {
                        player.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 26:
                // Particles stop 3 ticks before duration so the last ones can fade before the end
                // check.
                if (tick % 2 == 0 && tick <= life - 3) {
                    Bullet bullet = new Bullet(originX + MathUtil.signed(10), originY + 10 + MathUtil.signed(10));
                    bullet.vx = MathUtil.signed(3);
                    bullet.vy = -MathUtil.range(3, 5);
                    bullet.life = MathUtil.range(10, 14);
                    bullets.add(bullet);
                }
                // finishStage() here does not return, so the loops and tick checks below still run
                // on this tick.
                if (tick >= life && bullets.size() == 0) {
                    finishStage();
                }
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                if (tick == 13 && !isOpponentDown(1)) {
                    World.addSprite((short) 54, 1, player.x, player.y - player.height / 2, side, owner);
                }
                if (tick == 15) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            // This effect is placed on target, not actor, so with several targets
                            // it is spawned once per actor at the same spot.
                            World.addSprite((short) 63, 0, target.x, target.y, side, owner);
                            World.addSprite((short) 99, 0, actor.x, actor.y, side, owner);
                            World.addSprite((short) 59, 0, actor.x, actor.y, side, owner);
                            hitTarget(1, actor);
                        }
                    }
                    // Returning at tick 15 skips the break. Nothing follows in this case, so the
                    // effect is the same.
                    return;
                }
                break;
            case 27:
                if (tick >= life) {
                    if (!isOpponentDown(2)) {
                        hitTarget(0, target);
                        World.addSprite((short) 36, 0, target.x, target.y - target.height / 2, side, owner);
                    }
                    finishStage();
                    return;
                }
                break;
            case 28:
                if (tick >= life) {
                    if (!isOpponentDown(2)) {
                        hitTarget(0, target);
                        // attackMode is passed as the effect variant. The effect is sent to the
                        // target's group and layer with no owner.
                        World.addSprite((short) 102, attackMode, targetX, targetY, target.id, target.kind, side, null);
                    }
                    finishStage();
                    return;
                }
                break;
            case 29:
                phaseRecover();
                return;
            case 30:
                if (tick >= life) {
                    World.addSprite((short) 3, 0, originX, originY, side, owner);
                    finishStage();
                    return;
                }
                break;
            case 31:
            case 55:
            case 56:
                phaseBarrage();
                return;
            case 32:
                updateSpiral();
                return;
            case 34:
                phasePhantomDashBurst();
                return;
            case 35:
                phasePhantomDash();
                return;
            case 36:
                if (tick >= life) {
                    hitTarget(1, target);
                    finishStage();
                    return;
                }
                break;
            case 39:
                updateSpread();
                return;
            case 40:
                if (tick == 5 && !isOpponentDown(2)) {
                    World.addSprite((short) 57, 0, target.x, target.y - target.height / 2, side, owner);
                    hitTarget(1, target);
                }
                if (tick == 8) {
                    // signedSpeed drops to 0 at tick 8, after the tick 5 hit.
                    signedSpeed = 0;
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 41:
                phaseChaseVolley();
                return;
            case 42:
                updateStorm();
                return;
            case 43:
                updateTeleport();
                return;
            case 45:
                runSweepPhase();
                return;
            case 46:
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 47:
            case 48:
                updateWarpStrike();
                return;
            case 49:
            case 50:
                phaseHoming();
                return;
            case 52:
                updateCharge();
                return;
            case 54:
                sweepAttack();
                return;
            case 57:
                projectileVolleyShort();
                return;
            case 58:
                runAimedPhase();
                return;
            case 59:
            case 60:
            case 62:
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 61:
                if (tick >= life) {
                    World.addSprite((short) 60, 2, targetX, targetY, side, owner);
                    finishStage();
                    return;
                }
                break;
            case 63:
                fireBarrage();
                return;
            case 64:
            case 66:
                updateImpactEffect();
                return;
            case 65:
                if (tick >= life) {
                    playSound(3, 5, 10, false);
                    World.addSprite((short) 35, 0, targetX, targetY, side, owner);
                    World.addSprite((short) 21, 0, targetX, targetY, side, owner);
                    World.addSprite((short) 107, 0, targetX, targetY, side, owner);
                    hitTarget(2, target);
                    finishStage();
                    return;
                }
                break;
            case 67:
            case 68:
            case 69:
                phaseWaveRings();
                return;
            case 70:
                if (tick == 4) {
                    // At tick 4 the origin moves 20 ahead and 10 up before launching, and duration
                    // grows by 4 so the projectile has time to fly.
                    originX += facing * 20;
                    originY -= 10;
                    aimBolt(targetX - originX, targetY - originY, null);
                    life += 4;
                }
                if (tick >= life) {
                    World.addSprite((short) 4, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                    finishStage();
                    return;
                }
                break;
            case 71:
            case 72:
            case 75:
            case 92:
            case 145:
            case 146:
            case 147:
            case 148:
                if (tick >= life) {
                    if (!isOpponentDown(1)) {
                        player.hitConfirmed = true;
                    }
                    World.addSprite((short) 1, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                    finishStage();
                    return;
                }
                break;
            case 73:
            case 78:
                // Hits confirm at ticks 0 and 5. Tick 0 counts only if update runs at tick 0.
                if (tick == 5 || tick == 0) {
                    if (!isOpponentDown(1)) {
                        player.hitConfirmed = true;
                    }
                    World.addSprite((short) 1, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 74:
                if (tick == 3 && !isOpponentDown(1)) {
                    int offset = 20;
                    // The offset is 20 toward the caster's front. mirror 0 flips it to -20.
                    if (side == 0) {
                        offset = -20;
                    }
                    World.addSprite((short) 72, 2, originX + offset, player.y - player.height / 2, side, owner);
                }
                if (tick >= life) {
                    if (!isOpponentDown(1)) {
                        player.hitConfirmed = true;
                    }
                    World.addSprite((short) 1, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                    finishStage();
                    return;
                }
                break;
            case 76:
                if (tick >= life) {
                    World.addSprite((short) 8, 0, targetX, targetY, side, owner);
                    finishStage();
                    return;
                }
                break;
            case 77:
                runTimerPhase();
                return;
            case 79:
                if (tick == 6 || tick == 0) {
                    if (!isOpponentDown(1)) {
                        player.hitConfirmed = true;
                    }
                    World.addSprite((short) 1, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 81:
            case 143:
            case 149:
                phaseSweepShots();
                return;
            case 82:
            case 144:
                phaseCrossShots();
                return;
            case 83:
                advanceShots();
                return;
            case 84:
                phaseSpinProjectiles();
                return;
            case 85:
                phaseDropBombs();
                return;
            case 86:
                updateChainBlast();
                return;
            case 87:
                phaseSpreadArc();
                return;
            case 88:
                aimAtPlayer();
                return;
            case 89:
                fireVolleys();
                return;
            case 90:
            case 91:
                // This uses > rather than >=, so these skills end one tick after duration.
                if (tick > life) {
                    World.addSprite((short) 3, 0, targetX, targetY, side, owner);
                    finishStage();
                    return;
                }
                break;
            case 93:
                updateBubbles();
                return;
            case 94:
                runChargePhase();
                return;
            case 95:
                runWarningPhase();
                return;
            case 96:
                spawnRing();
                return;
            case 97:
                runHomingPhase();
                return;
            case 99:
                if (tick == 2 || tick == 8) {
                    World.addSprite((short) 3, 0, targetX, targetY, side, owner);
                }
                // As with 90 and 91, the end comes one tick after duration.
                if (tick > life) {
                    hitTarget(0, target);
                    finishStage();
                    return;
                }
                break;
            case 100:
                updateOpening();
                return;
            case 101:
                runWavePhase();
                return;
            case 102:
                updateCamera();
                return;
            case 103:
                updateLaserDamage();
                return;
            case 104:
                updateWarning();
                return;
            case 105:
            case 107:
                if (tick >= life) {
                    playSound(3, 5, 10, false);
                    World.addSprite((short) 35, 0, originX, originY, side, owner);
                    hitTarget(1, target);
                    finishStage();
                    return;
                }
                break;
            case 106:
                updateDive();
                return;
            case 108:
                zapNearby();
                return;
            case 109:
                burstAttack();
                return;
            case 110:
                shotAttack();
                return;
            case 111:
                updateBurstSpawn();
                return;
            case 112:
                updateRain();
                return;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                runShowerPhase();
                return;
            case 114:
                updateChase();
                return;
            case 115:
                updateFinisher();
                return;
            case 116:
                runRetreatPhase();
                return;
            case 117:
                updateVolley();
                return;
            case 118:
                updateDropStrikes();
                return;
            case 119:
                updateRainStrikes();
                return;
            case 120:
                runSpiralPhase();
                return;
            case 121:
                updateHomingStrike();
                return;
            case 122:
                runFinalPhase();
                return;
            case 123:
                updateMainAttack();
                return;
            case 124:
                updateBarrage();
                return;
            case 125:
                updateBarrageEnhanced();
                return;
            case 126:
                phaseShotsB();
                return;
            case 127:
                phaseRush();
                return;
            case 128:
                if (tick == 0 || tick == 8) {
                    World.addSprite((short) 8, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 129:
            case 130:
                if (tick == 0 || tick == 8 || tick == 14) {
                    World.addSprite((short) 8, 0, targetX + MathUtil.signed(15), targetY + MathUtil.signed(15), side, owner);
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 131:
            case 132:
                phaseShotsA();
                return;
            case 133:
                phaseAttackB();
                return;
            case 134:
            case 135:
                updateBurst();
                return;
            case 136:
                projectileVolley();
                return;
            case 137:
            case 138:
                updateSwoop();
                return;
            case 139:
                spawnWave();
                return;
            case 140:
                phaseAimedBurst();
                return;
            case 141:
                runRainPhase();
                return;
            case 142:
                phaseHomingShots();
                return;
            case 154:
                updateSweep();
                return;
            case 155:
                phaseTeleportStrike();
                return;
            case 156:
                runChasePhase();
                return;
            case 157:
                dashAttackShort();
                return;
            case 158:
            case 177:
                chargeAttack();
                return;
            case 159:
                phaseShotsC();
                return;
            case 160:
                updateHomingShots();
                return;
            case 161:
                updateFlash();
                return;
            case 162:
                runBurstPhase();
                return;
            case 164:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    // state is the animation frame. It wraps at SpriteSheet.frameCount for variant
                    // 0 and at Tuning.frameCount otherwise.
                    bullet.kind++;
                    if (bullet.variant == 0) {
                        if (bullet.kind >= anim.frameCount) {
                            bullet.kind = 0;
                        }
                    } else if (bullet.kind >= anim2.frameCount) {
                        bullet.kind = 0;
                    }
                    if (bullet.age >= bullet.life) {
                        // Each expiring bullet has about a one in two chance to hit the target.
                        if (MathUtil.nextInt(2) == 1) {
                            hitTarget(0, target);
                        }
                        bullets.remove(bullet);
                        i--;
                    }
                }
                // A bullet is fired every third tick until 5 ticks before duration, leaving time
                // for the last one (life 6 to 8) to run out.
                if (tick <= life - 5 && tick % 3 == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + facing * 15;
                    bullet.y = originY;
                    bullet.vx = facing * (5 + MathUtil.nextInt(2));
                    bullet.vy = MathUtil.signed(2);
                    bullet.life = 6 + MathUtil.nextInt(3);
                    // About one bullet in three gets variant 0.
                    bullet.variant = MathUtil.nextInt(3) == 0 ? 0 : 1;
                    bullets.add(bullet);
                    if (MathUtil.nextInt(2) == 0 && !isOpponentDown(2)) {
                        World.addSprite((short) 108, 1, target.x, target.y - target.height / 2, side, owner);
                    }
                }
                if (tick >= life && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 167:
                updateBeams();
                return;
            case 168:
                // The end check comes before the periodic hit, so no hit is applied on the final
                // tick.
                if (tick >= life) {
                    finishStage();
                    return;
                }
                // Every fourth tick the target is hit even if it is missing. The return only skips
                // the break.
                if (tick % 4 == 0) {
                    hitTarget(1, target);
                    if (!isOpponentDown(2)) {
                        World.addSprite((short) 1, 0, target.x + MathUtil.signed(10), target.y - target.height / 2 + MathUtil.signed(10), side, owner);
                        return;
                    }
                }
                break;
            case 169:
                runOpeningPattern();
                return;
            case 170:
                updateBurst2();
                return;
            case 171:
                runDropPhase();
                return;
            case 172:
                if (tick > 10 && tick % 3 == 0) {
                    // From tick 12, every third tick strikes the next target in list order, one
                    // per strike. After the list runs out, some of those ticks place a decoy
                    // effect near the target.
                    if (spawnIndex < targets.size()) {
                        SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
                        spawnIndex++;
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            World.addSprite((short) 113, 0, actor.x, actor.y, side, owner);
                            hitTarget(2, actor);
                        }
                    } else if (MathUtil.nextInt(2) == 0) {
                        World.addSprite((short) 113, 0, target.x + MathUtil.signed(160), target.y + MathUtil.signed(80), side, owner);
                    }
                    // The sound plays on every third tick after 10, whether or not anything is
                    // struck.
                    playSound(3, 5, 10, false);
                }
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            case 173:
                for (int i = 0; i < bullets.size(); i++) {
                    Projectile projectile = (Projectile) bullets.get(i);
                    projectile.update();
                    // The hit fires once, on the tick elapsed equals duration. The projectile then
                    // stays 6 more ticks before removal.
                    if (projectile.age == projectile.life) {
                        World.addSprite((short) 1, 0, projectile.x + MathUtil.signed(10), projectile.y + MathUtil.signed(10), side, owner);
                        hitTarget(1, projectile.target);
                    }
                    if (projectile.age >= projectile.life + 6) {
                        bullets.remove(projectile);
                        i--;
                    }
                }
                if (tick == 2) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            Projectile projectile = new Projectile();
                            projectile.x = originX;
                            projectile.y = originY;
                            Projectile launched = aimBolt(actor.x - projectile.x, actor.y - actor.height / 2 - projectile.y, projectile);
                            // Each projectile stores its own actor, so the hit lands on that actor
                            // rather than on target.
                            launched.target = actor;
                            bullets.add(launched);
                        }
                    }
                }
                if (tick >= life && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 174:
                if (!isOpponentDown(1)) {
                    if (tick >= 4 && tick <= 10) {
                        // The caster is pushed forward only on ticks 4 to 10. Outside that window
                        // the push is reset to 0 every tick.
                        player.velX = speed * facing;
                    } else {
                        player.velX = 0;
                    }
                }
                if (tick >= life) {
                    if (!isOpponentDown(2)) {
                        World.addSprite((short) 10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                    }
                    finishStage();
                    return;
                }
                break;
            case 175:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    // The frame rises over the first 4 ticks (0, 0, 1, 1), holds at 2, then counts
                    // down as life ends. For example, with life 30, age 29 gives 1.
                    if (bullet.age < 4) {
                        bullet.kind = bullet.age / 2;
                    } else if (bullet.age >= 4 && bullet.age <= bullet.life - 2) {
                        bullet.kind = 2;
                    } else {
                        bullet.kind = bullet.life - bullet.age;
                    }
                    if (bullet.age >= bullet.life) {
                        bullets.removeAt(i);
                        i--;
                    }
                }
                if (tick == 2) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.id, entry.kind)) != null) {
                            Bullet bullet = new Bullet();
                            bullet.x = actor.x;
                            bullet.y = actor.y + 4;
                            bullet.life = 30 + MathUtil.nextInt(12);
                            World.addSprite((short) 10, 0, actor.x, actor.y - actor.lift - actor.height / 2, side, owner);
                            bullets.add(bullet);
                        }
                    }
                    // Four extra marks are scattered within 160 across and 80 down of the target,
                    // with no hit.
                    if (target != null) {
                        for (int i = 0; i < 4; i++) {
                            Bullet bullet = new Bullet();
                            bullet.x = target.x + MathUtil.signed(160);
                            bullet.y = target.y + 4 + MathUtil.signed(80);
                            bullet.life = 30 + MathUtil.nextInt(12);
                            bullets.add(bullet);
                        }
                    }
                }
                if (tick >= life && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 178:
                if (tick == 10 && !isOpponentDown(2)) {
                    // signedSpeed is set at tick 10 only when the target is present. The four
                    // effects at tick 15 reach out signedSpeed*20 from the origin.
                    signedSpeed = facing * speed;
                }
                if (tick == 15) {
                    World.addSprite((short) 62, 0, originX, originY - 30, originX + signedSpeed * 20, originY - 30, side, owner);
                    World.addSprite((short) 62, 0, originX + 10 * facing, originY - 20, originX + signedSpeed * 20, originY - 20, side, owner);
                    World.addSprite((short) 62, 0, originX + 20 * facing, originY - 10, originX + signedSpeed * 20, originY - 10, side, owner);
                    World.addSprite((short) 62, 0, originX + 30 * facing, originY, originX + signedSpeed * 20, originY, side, owner);
                }
                // From tick 35 on, animPhase keeps its last value of 2.
                if (tick < 10) {
                    animPhase = -1;
                } else if (tick < 14) {
                    animPhase = 0;
                } else if (tick < 30) {
                    animPhase = 1;
                } else if (tick < 35) {
                    animPhase = 2;
                }
                // No return here. The stage finishes and the case still breaks out normally.
                if (tick >= life) {
                    finishStage();
                }
                break;
            case 10001:
                updateFlashEffect();
                return;
            case 10002:
                phaseAttackA();
                return;
            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These skills end on elapsed game time since startTime, not on tick count.
                if (Game.time - startTime >= endTime) {
                    finishStage();
                    return;
                }
                break;
            case 10004:
                phaseSwarm();
                return;
            case 10005:
                phaseAttackC();
                return;
            case 10006:
                phaseSpecialA();
                return;
            case 10007:
                phaseDash();
                return;
            case 10008:
                introSequence();
                return;
            case 10009:
                introCharge();
                return;
            case 10010:
            case 10013:
                spreadShot();
                return;
            case 10011:
            case 10024:
                spreadShotAlt();
                return;
            case 10012:
                dashAttack();
                return;
            case 10015:
                runSpawnPhase();
                return;
            case 10018:
                phaseIdleMinions();
                return;
            case 10019:
                if (!isOpponentDown(1)) {
                    // The caster is pushed at 15 per tick in its facing direction for the whole
                    // skill, and the push is cleared before the stage finishes.
                    player.velX = facing * 15;
                }
                if (tick >= life) {
                    if (!isOpponentDown(1)) {
                        player.velX = 0;
                    }
                    finishStage();
                    return;
                }
                break;
            case 10023:
                updateShots();
                return;
            case 10025:
                if (tick >= life) {
                    World.addSprite((short) 57, 0, targetX, targetY, side, owner);
                    finishStage();
                    return;
                }
                break;
            case 10027:
                if (tick >= life) {
                    finishStage();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs one boss stage as a series of phase-driven updates; bullets and effects hold the live
     * pieces, and finishStage empties both and sets phase to -1.
     */
	
	private void updateVolley()
	{
		int t;
		for(int i=0; i<bullets.size(); i++)
		{
			Bullet a = (Bullet)bullets.get(i);
			a.age++;
			
			if(a.age == 1)
			{
				if(a.frame == 0)
				{
					// positions are fixed-point, scaled by 1000
					t = Game.map.tileAt(a.x / 1000, a.y / 1000);
					if(t != 0 && t != 2)
					{
						a.removed = true;
					}
					else
					{
						if(a.mode == 0)
							World.addSprite((short)63, 0, a.x / 1000, a.y / 1000, side, owner);
						
						if(a.mode == 1)
							World.addSprite((short)63, 3, a.x / 1000, a.y / 1000, side, owner);
					}
				}
				if(MathUtil.nextInt(6) == 0)
					World.addSprite((short)110, a.mode, a.x / 1000, a.y / 1000, side, owner);
			}
			
			// Each frame of the main animation is shown for two ticks, so a bullet lives twice the
			// frame count unless it was removed early.
			if(a.age / 2 >= anim.frameCount || a.removed)
			{
				// Removing by object while walking by index: i-- makes the next pass read the
				// element that moved into this slot.
				bullets.remove(a);
				i--;
			}
		}
		
		Bullet a;
		if(tick < 7)
		{
			a = new Bullet();
			// Four bullets on the 30, 150, 210 and 330 degree diagonals; the radius shrinks as
			// phase rises, from 6*spread at phase 0 down to spread at phase 5 and 0 at phase 6.
			a.x = x * 1000 + MathUtil.cos(30) * (6-tick) * speed;
			a.y = y * 1000 + MathUtil.sin(30) * (6-tick) * (speed - 4);
			a.frame = tick % 2;
			a.side = 0;
			bullets.add(a);
			Bullet first = a;
			
			a = new Bullet();
			a.x = x * 1000 + MathUtil.cos(150) * (6-tick) * speed;
			a.y = y * 1000 + MathUtil.sin(150) * (6-tick) * (speed - 4);
			a.frame = tick % 2;
			a.side = 1;
			bullets.add(a);
			
			a = new Bullet();
			a.x = x * 1000 + MathUtil.cos(210) * (6-tick) * speed;
			a.y = y * 1000 + MathUtil.sin(210) * (6-tick) * (speed - 4);
			a.frame = tick % 2;
			a.side = 2;
			bullets.add(a);
			
			a = new Bullet();
			a.x = x * 1000 + MathUtil.cos(330) * (6-tick) * speed;
			a.y = y * 1000 + MathUtil.sin(330) * (6-tick) * (speed - 4);
			a.frame = tick % 2;
			a.side = 3;
			bullets.add(a);
			
			// The new bullet has not been aged yet, so its age is 0 and this branch only runs if
			// age is set elsewhere before this point.
			if(first.age % 2 == 1)
			{
				// These coordinates are divided by 10 rather than 1000, so this check and sprite
				// use a different scale from the one at the top of the loop.
				t = Game.map.tileAt(first.x / 10, first.y / 10);
				if(t == 0 || t == 2)
					World.addSprite((short)63, 0, first.x / 10, first.y / 10, side, owner);
			}
		}
		else if(tick < 20)
		{
			if(tick == 7 && !isOpponentDown(2))
				hitTarget(2, target);
			
			World.addSprite((short)108, 7, x, y - MathUtil.nextInt(240), side, owner);
			
			if(MathUtil.nextInt(3) == 0)
				World.addSprite((short)110, 1, x, y, side, owner);
			
			// Charge rises by 60 a tick and is capped at 480; updateSpiral later drains it by 120
			// a tick.
			charge += 60;
			if(charge > 480)
				charge = 480;
			
			if(tick % 2 == 1)
			{
				animTick++;
				
				a = new Bullet();
				// Integer division: phase 7 and 9 both give radius 1*spread, phase 19 gives
				// 7*spread, so the cross widens every other odd phase.
				a.x = x * 1000 + MathUtil.cos(0) * ((tick-5) / 2) * speed;
				a.y = y * 1000 + MathUtil.sin(0) * ((tick-5) / 2) * (speed - 4);
				a.mode = 1;
				a.frame = animTick % 2;
				a.side = 0;
				bullets.add(a);
				
				a = new Bullet();
				a.x = x * 1000 + MathUtil.cos(90) * ((tick-5) / 2) * speed;
				a.y = y * 1000 + MathUtil.sin(90) * ((tick-5) / 2) * (speed - 4);
				a.mode = 1;
				a.side = 1;
				a.frame = animTick % 2;
				bullets.add(a);
				
				a = new Bullet();
				a.x = x * 1000 + MathUtil.cos(180) * ((tick-5) / 2) * speed;
				a.y = y * 1000 + MathUtil.sin(180) * ((tick-5) / 2) * (speed - 4);
				a.mode = 1;
				a.frame = animTick % 2;
				a.side = 2;
				bullets.add(a);
				
				a = new Bullet();
				a.x = x * 1000 + MathUtil.cos(270) * ((tick-5) / 2) * speed;
				a.y = y * 1000 + MathUtil.sin(270) * ((tick-5) / 2) * (speed - 4);
				a.mode = 1;
				a.side = 3;
				a.frame = animTick % 2;
				bullets.add(a);
			}
		}
		
		// Five ticks before the end the target is marked and the closing sprite is placed;
		// phaseEnd must be at least 5 for this to fire.
		if(tick == life-5)
		{
			hitTarget(2, target);
			World.addSprite((short)112, 1, x, y, side, owner);
		}
		
		// finishStage clears the bullet lists, so return before the periodic sound and sprite
		// below.
		if(tick >= life)
		{
			finishStage();
			return;
		}
		
		if(tick % 4 == 0)
		{
			SoundPlayer.play(105);
			World.addSprite((short)110, 0, x + MathUtil.signed(15), y + 5 + MathUtil.signed(5), side, owner);
		}
	}
	
	private void updateSweep()
	{
		if(tick < life)
		{
			// While the opponent is up the player is pinned to the stage centre at height 4 every
			// tick of the sweep.
			if(!isOpponentDown(1))
			{
				player.x = x;
				player.y = y;
				player.lift = 4;
			}
			
			if(tick % 2 == 1)
			{
				Bullet a = new Bullet(x, y);
				a.mode = 0;
				bullets.add(a);
			}
		}
		
		for(int i=0; i<bullets.size(); i++)
		{
			Bullet a = (Bullet)bullets.get(i);
			a.age++;
			
			if(a.age >= 4)
			{
				bullets.remove(a);
				i--;
			}
		}
		
		// Runs once at phaseEnd: resets the player's motion and counters and spawns the final
		// bullet above the spawn point.
		if(tick == life)
		{
			player.effect.setMode((byte) 0);
			vx = 0;
			vy = 0;
			
			if(!isOpponentDown(1))
				player.lift = 0;
			
			Bullet a = new Bullet(targetX, targetY-24);
			a.mode = 1;
			bullets.add(a);
		}
		
		// The stage ends only after phaseEnd and once every bullet, including the final one, has
		// aged out.
		if(tick >= life && bullets.size() == 0)
			finishStage();
	}
	
	private void updateRain()
	{
		if(tick == 4)
			World.addSprite((short)30, 0, this.x, this.y, 200, side, owner);
		
		// From phase 9 through phaseEnd one shot every third tick, taking spawn entries in order;
		// each entry is used once via spawnIndex.
		if(tick >= 9 && tick <= life)
		{
			if(tick % 3 == 0)
			{
				Projectile p;
				
				if(spawnIndex < targets.size())
				{
					SpawnEntry se = (SpawnEntry)targets.get(spawnIndex);
					spawnIndex++;
					
					// Null entries and actors that no longer exist still consume their slot, so
					// that tick fires nothing.
					if(se != null)
					{
						Actor e = Actor.find((int)se.id, se.kind);
						if(e != null)
						{
							Projectile p2 = new Projectile();
							p = aimBolt(e.x - this.x, e.y - e.height / 2 - this.y, p2);
							bullets.add(p);
						}
					}
				}
				else
				{
					// no targets left: shoot at a random spot in front
					Projectile p2 = new Projectile();
					// Random aim 90 to 150 units ahead and up to 50 above or below; mirrored to
					// negative x when facing is 0.
					int x = 120 + MathUtil.signed(30);
					int y = MathUtil.signed(50);
					if(side == 0)
						x = -x;
					
					p = aimBolt(x, y, p2);
					bullets.add(p);
				}
			}
		}
		
		for(int i=0; i<bullets.size(); i++)
		{
			Projectile p = (Projectile)bullets.get(i);
			p.update();
			
			if(p.age >= p.life)
			{
				World.addSprite((short)57, 0, p.x, p.y, side, owner);
				bullets.remove(p);
				i--;
			}
		}
		
		if(tick >= life && bullets.size() == 0)
			finishStage();
	}
	
	private void updateChase()
	{
		for(int i=0; i<bullets.size(); i++)
		{
			Projectile p = (Projectile)bullets.get(i);
			p.update();
			
			if(p.age >= p.life)
			{
				World.addSprite((short)103, 0, p.targetX, p.targetY, side, owner);
				bullets.remove(p);
				i--;
			}
		}
		
		Projectile p;
		if(tick == 9 && !isOpponentDown(2))
		{
			if(side == 0)
				targetX = target.x + 10;
			else
				targetX = target.x - 10;
			
			targetY = target.y + 5;
			p = aimBolt(targetX - x, targetY - y, new Projectile());
			p.delay = side;
			
			bullets.add(p);
			
			// the stage lasts until the projectile has landed
			life = 9 + 6 + p.life;
		}
		
		if(tick >= life)
		{
			if(!isOpponentDown(2))
			{
				hitTarget(2, target);
				World.addSprite((short)8, 0, target.x, target.y - target.height / 2, side, owner);
			}
			finishStage();
		}
	}
	
	private void updateBurst2()
	{
		// Volleys fire at phase 1 (frame 0) and phase 10 (frame 1), one projectile at each live
		// actor in the spawn list.
		if(tick == 1 || tick == 10)
		{
			Projectile p;
			SpawnEntry se;
			Actor e;
			
			for(int i=0; i<targets.size(); i++)
			{
				se = (SpawnEntry)targets.get(i);
				
				if(se != null)
				{
					e = Actor.find((int)se.id, se.kind);
					if(e != null)
					{
						p = new Projectile();
						p.target = e;
						Projectile p2 = aimBolt(e.x - x, e.y - e.height / 2 - y, p);
						if(tick == 1)
							p2.frame = 0;
						if(tick == 10)
							p2.frame = 1;
						
						bullets.add(p2);
					}
				}
			}
		}
		
		if(tick == 6 && !isOpponentDown(1))
			player.showSpeech(Strings.skillCry, true);
		
		for(int i=0; i<bullets.size(); i++)
		{
			Projectile p1 = (Projectile)bullets.get(i);
			p1.update();
			
			if(p1.age >= p1.life)
			{
				Bullet a;
				// Frame 0 hits leave an effect lasting twice the flight time plus 10 ticks; frame
				// 1 hits leave one of 12 to 20 ticks.
				if(p1.frame == 0)
				{
					a = new Bullet();
					a.mode = p1.frame;
					a.life = p1.life*2 + 10;
					a.target = p1.target;
					effects.add(a);
				}
				else
				{
					a = new Bullet();
					a.mode = p1.frame;
					a.life = MathUtil.range(12, 20);
					a.target = p1.target;
					effects.add(a);
				}
				
				bullets.remove(p1);
				i--;
			}
		}
		
		for(int i=0; i<effects.size(); i++)
		{
			Bullet a = (Bullet)effects.get(i);
			a.update();
			
			if(a.age >= a.life)
			{
				effects.remove(a);
				i--;
			}
		}
		
		// Finishing waits for both flying projectiles and their lingering effects to clear.
		if(tick >= life && bullets.size() == 0 && effects.size() == 0)
			finishStage();
	}
	
	private void updateCharge()
	{
		// Phases 30 to 33 lower the player from height -20 back up to 20 in steps of 10, switching
		// to falling at 32.
		if(tick >= 30)
		{
			// landing: step the player back down
			if(!isOpponentDown(1) && tick == 30)
			{
				player.airborne = false;
				player.falling = false;
				player.lift = -20;
			}
			if(!isOpponentDown(1) && tick == 31)
			{
				player.airborne = false;
				player.falling = false;
				player.lift = -10;
			}
			if(!isOpponentDown(1) && tick == 32)
			{
				player.airborne = false;
				player.falling = true;
				player.lift = 10;
			}
			if(!isOpponentDown(1) && tick == 33)
			{
				player.airborne = false;
				player.falling = true;
				player.lift = 20;
			}
		}
		else if(tick >= 2 && tick < 30)
		{
			if(!isOpponentDown(1))
				player.airborne = true;
		}
		
		// From phase 8, every fifth tick hits the next spawn entry; a null or missing actor still
		// uses up the entry and the sound still plays.
		if(tick >= 8 && tick % 5 == 0 && spawnIndex < targets.size())
		{
			Bullet b;
			SpawnEntry se;
			Actor e;
			se = (SpawnEntry)targets.get(spawnIndex);
			spawnIndex++;
			
			if(se != null)
			{
				e = Actor.find((int)se.id, se.kind);
				if(e != null)
				{
					b = new Bullet();
					b.x = e.x;
					b.y = e.y;
					b.life = 12;
					bullets.add(b);
					
					b = new Bullet();
					b.x = e.x;
					b.y = e.y + 10;
					b.life = 20;
					effects.add(b);
					
					hitTarget(2, e);
				}
			}
			
			playSound(3, 5, 10, false);
		}
		
		for(int i=0; i<bullets.size(); i++)
		{
			Bullet b = (Bullet)bullets.get(i);
			b.update();
			
			if(b.age >= b.life)
			{
				bullets.remove(b);
				i--;
			}
		}
		
		Bullet b;
		for(int i=0; i<effects.size(); i++)
		{
			b = (Bullet)effects.get(i);
			b.update();
			
			// fade in over the first ticks and out over the last ones
			if(b.age < 3)
				b.mode = b.age;
			// With life 20: age 0 to 2 sets mode to age, age 18 and 19 set mode to 2 and 1, giving
			// a ramp at each end.
			if(b.age > b.life - 3)
				b.mode = b.life - b.age;
			
			if(b.age >= b.life)
			{
				effects.remove(b);
				i--;
			}
		}
		
		if(tick >= life)
		{
			if(!isOpponentDown(1))
				player.airborne = false;
			
			finishStage();
		}
	}
	
	private void updateSpiral()
	{
		if(tick == 10)
		{
			Bullet a;
			// Four effects start left, top, bottom and right of the centre and move with random
			// speeds that point roughly across the centre; positions are scaled by 10.
			for(int i=0; i<4; i++)
			{
				a = new Bullet();
				
				if(i == 0)
				{
					a.x = (x-80) * 10;
					a.y = y * 10;
					a.vx = MathUtil.range(30, 50);
					a.vy = MathUtil.range(30, 50);
				}
				else if(i == 1)
				{
					a.x = x * 10;
					a.y = (y-40) * 10;
					a.vx = -MathUtil.range(40, 60);
					a.vy = MathUtil.range(20, 40);
				}
				else if(i == 2)
				{
					a.x = x * 10;
					a.y = (y+40) * 10;
					a.vx = MathUtil.range(40, 60);
					a.vy = -MathUtil.range(25, 45);
				}
				else
				{
					a.x = (x+80) * 10;
					a.y = y * 10;
					a.vx = -MathUtil.range(30, 50);
					a.vy = -MathUtil.range(30, 50);
				}
				
				a.life = 22;
				effects.add(a);
			}
		}
		
		if(tick == life-5)
		{
			hitTarget(2, target);
			World.addSprite((short)112, 0, x, y + 10, side, owner);
		}
		
		// finishStage may run here, before the loops below, which then walk the lists it has just
		// cleared.
		if(tick >= life && bullets.size() == 0)
			finishStage();
		
		Bullet b;
		for(int i=0; i<bullets.size(); i++)
		{
			b = (Bullet)bullets.get(i);
			b.age++;
			
			// Flash bullets last twice the flash animation's frame count.
			if(b.age >= anim3.frameCount << 1)
			{
				bullets.remove(b);
				i--;
			}
		}
		
		for(int i=0; i<effects.size(); i++)
		{
			b = (Bullet)effects.get(i);
			b.update();
			
			int t;
			if(b.age % 5 == 0)
			{
				t = Game.map.tileAt(b.x / 10, b.y / 10);
				if(t == 0 || t == 2)
					World.addSprite((short)63, 0, b.x / 10, b.y / 10, side, owner);
			}
			
			if(b.age >= b.life)
			{
				effects.remove(b);
				i--;
			}
		}
		
		if(tick > 16)
		{
			if(charge > 0)
			{
				charge -= 120;
				if(charge < 0)
					charge = 0;
			}
			
			// Extra sprites only start once charge has drained to zero after phase 16.
			if(charge == 0 && tick < life)
			{
				World.addSprite((short)108, 6, x, y - MathUtil.nextInt(240), side, owner);
				
				if(MathUtil.nextInt(2) == 0)
				{
					Bullet a = new Bullet(x + MathUtil.signed(20), y + 5 + MathUtil.signed(10));
					bullets.add(a);
				}
				
				if(tick % 4 == 0)
				{
					SoundPlayer.play(105);
					World.addSprite((short)110, 0, x + MathUtil.signed(15), y + 5 + MathUtil.signed(5), side, owner);
				}
			}
		}
	}
	
	private void updateStorm()
	{
		if(tick >= 10 && tick <= 20)
		{
			if(spawnIndex < targets.size())
			{
				SpawnEntry se = (SpawnEntry)targets.get(spawnIndex);
				spawnIndex++;
				
				if(se != null)
				{
					Actor e = Actor.find((int)se.id, se.kind);
					if(e != null)
					{
						// One or two drops per live actor; the first is the leader and always
						// makes an impact burst.
						int drops = 1 + MathUtil.nextInt(2);
						for(int i=0; i<drops; i++)
						{
							Projectile p = new Projectile();
							p.x = e.x + 300;
							if(side == 2)
								p.x = e.x - 300;
							p.y = e.y - 400;
							p.targetX = e.x + MathUtil.signed(20);
							p.targetY = e.y + MathUtil.signed(10);
							
							Projectile p2 = aimBoltTo(p.targetX - p.x, p.targetY - p.y, p, p.x, p.y, p.targetX, p.targetY);
							p2.delay = MathUtil.range(16, 30);
							p2.phase = MathUtil.range(10, 25);
							p2.frame = MathUtil.nextInt(anim.frameCount);
							if(i == 0)
								p2.kind = 1;
							bullets.add(p2);
						}
					}
				}
			}
			else if(!isOpponentDown(2))
			{
				// rand(4)/3 is 1 only when rand returns 3, so usually one drop and sometimes two.
				int drops = 1 + MathUtil.nextInt(4) / 3;
				for(int i=0; i<drops; i++)
				{
					Projectile p = new Projectile();
					p.x = target.x + 300;
					if(side == 2)
						p.x = target.x - 300;
					p.y = target.y - 400;
					p.targetX = target.x + MathUtil.signed(160);
					p.targetY = target.y + MathUtil.signed(80);
					
					Projectile p2 = aimBoltTo(p.targetX - p.x, p.targetY - p.y, p, p.x, p.y, p.targetX, p.targetY);
					p2.delay = MathUtil.range(16, 30);
					p2.phase = MathUtil.range(10, 25);
					p2.frame = MathUtil.nextInt(anim.frameCount);
					bullets.add(p2);
				}
			}
		}
		
		Projectile p;
		Bullet a;
		for(int i=0; i<bullets.size(); i++)
		{
			p = (Projectile)bullets.get(i);
			p.update();
			
			// impact: stop at the target point
			if(p.age == p.life)
			{
				p.vx = 0;
				p.vy = 0;
				p.x = p.targetX;
				p.y = p.targetY;
				
				if(MathUtil.nextInt(3) == 0 || p.kind == 1)
				{
					a = new Bullet();
					a.x = p.x * 10;
					a.y = p.y * 10;
					a.vx = MathUtil.signed(30);
					a.vy = MathUtil.signed(30);
					a.life = 14 + MathUtil.nextInt(6);
					effects.add(a);
					
					World.addSprite((short)59, 0, p.x, p.y, side, owner);
				}
				
				int t = Game.map.tileAt(p.x, p.y);
				// A tile type of -1 ends the projectile at once instead of letting it linger.
				if(t == -1)
					p.finished = true;
				else
					World.addSprite((short)63, 0, p.x, p.y, side, owner);
			}
			
			if(p.age % 2 == 0)
			{
				p.frame++;
				if(p.frame >= anim.frameCount)
					p.frame = 0;
			}
			
			if(p.age >= p.life + p.delay || p.finished)
			{
				bullets.remove(p);
				i--;
			}
		}
		
		for(int i=0; i<effects.size(); i++)
		{
			a = (Bullet)effects.get(i);
			a.update();
			
			int t;
			if(a.age % 8 == 0)
			{
				t = Game.map.tileAt(a.x / 10, a.y / 10);
				if(t == 0 || t == 2)
					World.addSprite((short)63, 0, a.x / 10, a.y / 10, side, owner);
			}
			
			if(a.age >= a.life)
			{
				effects.remove(a);
				i--;
			}
		}
		
		if(tick >= life && bullets.size() == 0 && effects.size() == 0)
			finishStage();
	}
	
	private void updateOpening()
	{
		if(tick == 1)
			World.addSprite((short)16, 0, player.x, player.y - player.lift - player.height / 2, side, owner);
		
		if(tick == 2)
			World.addSprite((short)26, 1, target.x, target.y, (byte)0, owner);
		
		if(tick == 4)
		{
			int xx = 10;
			if(side == 0)
				xx = -xx;
			
			World.addSprite((short)16, 1, player.x + xx, player.y - player.lift - player.height / 2, side, owner);
		}
		
		if(tick == 5)
			World.addSprite((short)26, 1, target.x, target.y, (byte)2, owner);
		
		if(tick >= life)
			finishStage();
	}
	
	public final void hit()
	{
		finishStage();
	}
	
	public final void finishStage()
	{
		// apply the hits and show their damage numbers
		if(!stopped && targets != null && targets.size() != 0)
		{
			SpawnEntry se;
			Actor e;
			for(int i=0; i<targets.size(); i++)
			{
				se = (SpawnEntry)targets.get(i);
				
				e = Actor.find((int)se.id, se.kind);
				if(e != null && !e.isDead())
				{
					boolean dead = applyEffect(se, e, player, owner);
					
					if(e.hp <= 0 && e.state != 4)
						e.die(player);
					
					int style = 15;
					if(!isOpponentDown(1) && player == World.session)
						style = 13;
					
					int val = se.damage;
					// Damage mode 1 shows the value negated with style 14.
					if(player.damageMode == 1)
					{
						style = 14;
						val = -val;
					}
					
					if(player == World.session || e == World.session || !Game.multiplayer)
					{
						// Zero damage always uses style 17; only non-zero hits that kill switch to
						// style 16.
						if(se.damage == 0)
							World.addFloatingText(val, e.x, e.y - e.height, (byte)17);
						else
						{
							if(dead)
								style = 16;
							World.addFloatingText(val, e.x, e.y - e.height, (byte)style);
						}
					}
				}
			}
		}
		
		bullets.clear();
		effects.clear();
		finished = true;
		tick = -1;
	}
	
	private void setupPhaseOne()
	{
		y -= 6;
		if(side == 0)
			x -= 30;
		else
			x += 30;
		
		// The volley stage runs to phase 20: the diagonal burst through phase 6, the crosses up to
		// phase 19.
		life = 20;
		speed = 10;
		tickDiv = 2;
		
		anim = new Animation(111, 40, 30);
		
		World.addSprite((short)30, 0, x, player.y - player.height / 2, 300, side, owner);
	}
	
	private void setupPhaseTwo()
	{
		anchorY = y;
		// centerY is moved down by half the player height; the old value is kept in savedY.
		y = y + player.height / 2;
		speed = 12;
		
		anim = new Animation(28, 46, 50);
		anim2 = new Animation(29, 28, 30);
		anim3 = new Animation(23, 24, 24);
		
		if(side == 0)
			anchorX = x - 20;
		else
			anchorX = x + 20;
		
		if(side == 0)
			x -= 30;
		else
			x += 30;
		
		// Boss 139 gets a different aura and a 500-tick timed sprite instead of 300.
		if(type == 139)
		{
			anim4 = new Animation(27, 24, 24);
			World.addSprite((short)30, 0, x, player.y - player.height / 2, 500, side, owner);
		}
		else
		{
			anim4 = new Animation(13, 24, 24);
			World.addSprite((short)30, 0, x, player.y - player.height / 2, 300, side, owner);
		}
	}


    private void setupBlast() {
        tickDiv = 2;
        speed = 16;
        life = 16;
        anim = new Animation(31, 70, 70);
        int lifetime = 300;
        if (type == 12) {
            anim2 = new Animation(77, 64, 75);
            anim3 = new Animation(224, 22, 28);
            anim4 = new Animation(78, 22, 28);
            life = 24;
            lifetime = 600;
        } else if (type == 49) {
            anim2 = new Animation(78, 22, 28);
            anim3 = new Animation(102, 35, 19);
        } else if (type == 50) {
            anim3 = new Animation(103, 35, 19);
            anim2 = new Animation(78, 22, 28);
        }
        // Origin records the start point before the blast steps 16 units forward in its facing
        // direction.
        originX = x;
        originY = player.y;
        if (side == 0) {
            x -= 16;
        } else {
            x += 16;
        }
        // The effect sprite is placed two thirds of the player's height above the player's feet.
        World.addSprite((short) 30, 0, x, player.y - (player.height / 3 << 1), lifetime, side, owner);
    }

    private void setupCrouch() {
        anim3 = new Animation(71, 64, 25);
        anim = new Animation(88, 32, 70);
        life = 20;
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

        anim = new Animation(8, 40, 47);
        player.locked = true;
        if (player.effect != null) {
            player.effect.setMode((byte) 1);
        }
        x = player.x;
        y = player.y;
        targetX = target.x;
        targetY = target.y;
        speed = 20;
        // Clamp the aim point to a fixed distance along the direction to the target
        angle = MathUtil.angle(targetX - x, targetY - y);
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
        vx = stepX;
        vy = stepY;
        life = steps;
        if (life > 0) {
            // The cast to byte assumes duration stays below 256; with the fixed 90-unit reach and
            // speed 20 it is at most a handful of steps.
            halfDuration = (byte) (life / 2);
        }
    }

    private void setupDash() {
        // Only the session's own player pauses the screen; other players run this move without
        // stopping the game.
        if (player == World.session) {
            World.setPaused(true);
        }
        life = 11;
        // The player teleports beside the target only while both are alive, so a dead or null
        // target is never dereferenced here.
        if (!isOpponentDown(3)) {
            // The side offset scales with the player's scale; direction 2 places the player on the
            // other side of the target.
            player.x = target.x + player.moveSpeed * 3 * 7;
            if (side == 2) {
                player.x = target.x - player.moveSpeed * 3 * 7;
            }
            player.y = target.y;
        }
        anim = new Animation(4, 20, 20);
        anim2 = new Animation(8, 40, 47);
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
            spark = new Bullet(x + MathUtil.signed(20), y + MathUtil.signed(spread));
            bullets.add(spark);
            i++;
        }
        life = 16;
        if (side == 0) {
            x -= 20;
        } else {
            x += 20;
        }
        anim2 = new Animation(94, 26, 26);
        anim = new Animation(27, 24, 24);
    }

    private void setupGuard() {
        life = 20;
        speed = 10;
        originX = x;
        if (player.direction == 0) {
            x -= 20;
        } else {
            x += 20;
        }
        if (type == 31) {
            anim = new Animation(83, 14, 14);
            anim2 = new Animation(23, 24, 24);
            return;
        }
        if (type == 55 || type == 56) {
            anim = new Animation(81, 24, 24);
            anim2 = new Animation(94, 26, 26);
            anim3 = new Animation(27, 24, 24);
            if (type == 56) {
                World.addSprite((short) 30, 0, x, player.y - (player.height / 3 << 1), 1000, side, owner);
                life = 26;
            }
        }
    }

    private void setupStrike() {
        life = 16;
        if (side == 0) {
            x -= 20;
        } else {
            x += 20;
        }
        anim2 = new Animation(23, 24, 24);
        if (type == 51) {
            anim = new Animation(27, 24, 24);
        }
    }

    private void setupSpin() {
        int effectX;

        if (side == 0) {
            x -= 30;
        } else {
            x += 30;
        }
        y -= 15;
        anim = new Animation(116, 38, 53);
        anim2 = new Animation(117, 38, 22);
        life = 10;
        effectX = x;
        if (side == 0) {
            effectX += 45;
        } else {
            effectX -= 45;
        }
        World.addSprite((short) 30, 0, effectX, y - 30, 300, side, owner);
    }

    private void setupRoar() {
        if (side == 0) {
            x -= 26;
        } else {
            x += 26;
        }
        y -= 15;
        anim = new Animation(116, 38, 53);
        life = 2;
    }

    private void setupSwipe() {
        if (side == 0) {
            x -= 14;
        } else {
            x += 14;
        }
        y -= 10;
        life = 6;
        if (type == 73) {
            anim = new Animation(115, 34, 27);
        } else {
            anim = new Animation(35, 34, 27);
        }
    }

    private void setupLunge() {
        if (side == 0) {
            x -= 14;
        } else {
            x += 14;
        }
        originX = x;
        originY = y - 10;
        speed = 14;
        anim = new Animation(47, 41, 14);
        anim2 = new Animation(35, 34, 27);
        aimBolt(targetX - x, targetY - y, null);
        // Variant picks a random frame of the second sprite, so it must be set after secondSprite
        // is created.
        variant = MathUtil.nextInt(anim2.frameCount);
    }

    private void setupPounce() {
        if (side == 0) {
            x -= 25;
        } else {
            x += 25;
        }
        speed = 14;
        anim = new Animation(20, 10, 10);
        aimBolt(targetX - x, targetY - y, null);
        World.addSprite((short) 3, 0, x, y, side, owner);
    }

    private void setupRetreat() {
        speed = 12;
        if (type == 145) {
            anim = new Animation(60, 15, 15);
        } else if (type == 146) {
            anim = new Animation(59, 23, 23);
        } else if (type == 147) {
            anim = new Animation(20, 10, 10);
        } else if (type == 148) {
            anim = new Animation(73, 20, 20);
            tickDiv = 2;
            speed = 14;
        } else {
            anim = new Animation(114, 21, 14);
        }
        aimBolt(targetX - x, targetY - y, null);
        // Player movement stays blocked while this projectile is active.
        player.canMove = false;
    }

    private void setupSlam() {
        life = 44;
        speed = 12;
        anim = new Animation(8, 40, 47);
        World.addSprite((short) 30, 0, x, y, 300, side, owner);
    }

    private void setupWindup() {
        life = 50;
        speed = 12;
        anim = new Animation(88, 32, 70);
        y = player.y;
    }

    private void setupRecover() {
        life = 16;
        speed = 12;
        anim = new Animation(88, 32, 70);
        y = player.y;
    }

    private void setupSummon() {
        // A repeat count of -1 is used here where other setups leave it untouched.
        lockId = -1;
        life = 30;
        anim = new Animation(1, 80, 40);
        anim2 = new Animation(27, 24, 32);
        anim3 = new Animation(8, 40, 47);
    }

    private void setupSpray() {
        int offset;

        if (player == World.session) {
            World.setPaused(true);
        }
        if (!isOpponentDown(3)) {
            player.x = target.x + 30;
            if (side == 2) {
                player.x = target.x - 30;
            }
            player.y = target.y;
        }
        offset = -15;
        if (side == 0) {
            offset = 15;
        }
        World.addSprite((short) 30, 0, x + offset, y, 300, side, owner);
        anim = new Animation(4, 20, 20);
        anim2 = new Animation(8, 40, 47);
        anim3 = new Animation(11, 40, 50);
        life = 34;
    }

    private void setupVolley() {
        if (player == World.session) {
            World.setPaused(true);
        }
        if (!isOpponentDown(3)) {
            player.x = target.x + 30;
            if (side == 2) {
                player.x = target.x - 30;
            }
            player.y = target.y;
        }
        anim = new Animation(4, 20, 20);
        anim2 = new Animation(8, 40, 47);
        anim3 = new Animation(11, 40, 50);
        life = 24;
    }

    private void setupBarrage() {
        if (side == 0) {
            originX = x - 10;
            x -= 20;
        } else {
            originX = x + 10;
            x += 20;
        }
        originY = y - 12;
        anim = new Animation(114, 16, 13);
        anim2 = new Animation(35, 34, 27);
        life = 6;
        // Horizontal drift follows facingSign rather than direction, so facingSign must already
        // match the facing.
        vx = 3 * facing;
    }

    private void setupJump() {
        life = 5;
        anim = new Animation(120, 50, 25);
        if (type == 143) {
            anim = new Animation(2, 53, 29);
        }
        if (type == 149) {
            anim = new Animation(68, 28, 44);
        }
        tickDiv = 1;
        if (side == 0) {
            x -= 10;
        } else {
            x += 10;
        }
        if (side == 0) {
            vx = -8;
        } else {
            vx = 8;
        }
    }

    private void setupCharge() {
        tickDiv = 1;
        if (side == 0) {
            x -= 10;
        } else {
            x += 10;
        }
        if (side == 0) {
            swing = -12;
        } else {
            swing = 12;
        }
        speed = 12;
        anim = new Animation(120, 50, 25);
        if (type == 144) {
            anim = new Animation(2, 53, 29);
        }
        aimBolt(targetX - x, targetY - y, null);
    }

    private void spawnPuffs() {
        Bullet puff;
        int i;

        life = 26;
        anim = new Animation(1, 80, 40);
        anim2 = new Animation(62, 48, 34);
        if (!isOpponentDown(3)) {
            // The player is placed 48 units behind the target relative to facingSign, and the
            // actor is centred on the player's body.
            player.x = target.x - facing * 48;
            player.y = target.y;
            x = player.x;
            y = player.y - player.height / 2;
        }
        i = 0;
        while (i < 2) {
            puff = new Bullet();
            puff.x = x + facing * 15;
            puff.y = y;
            // Puffs fly forward at 5 to 6 units per frame with a small random vertical drift.
            puff.vx = facing * (5 + MathUtil.nextInt(2));
            puff.vy = MathUtil.signed(2);
            puff.life = 6 + MathUtil.nextInt(3);
            // Roughly one puff in three uses kind 0, the rest kind 1, if MathUtil.nextInt(3)
            // returns 0 to 2.
            puff.kind = MathUtil.nextInt(3) == 0 ? 0 : 1;
            bullets.add(puff);
            i++;
        }
    }

    private void setupShot() {
        int offset;

        offset = 20;
        if (side == 2) {
            offset = -20;
        }
        World.addSprite((short) 30, 0, x + offset, y, 300, side, owner);
        life = 8;
    }

    private void setupRush() {
        int offset;

        life = 5;
        anim = new Animation(186, 19, 22);
        anim2 = new Animation(187, 20, 20);
        anim3 = new Animation(120, 50, 25);
        speed = 14;
        offset = -14;
        if (side == 2) {
            offset = 14;
        }
        x += offset;
    }

    private void setupTrap() {
        int offset;

        anim = new Animation(125, 60, 44);
        anim2 = new Animation(126, 45, 45);
        anim3 = new Animation(3, 30, 50);
        anim4 = new Animation(128, 16, 16);
        speed = 24;
        offset = -14;
        if (side == 2) {
            offset = 14;
        }
        originX = x + offset;
        originY = y + 14;
        life = 49;
    }

    private void setupBound() {
        int offset;

        life = 5;
        offset = -25;
        if (side == 2) {
            offset = 25;
        }
        x += offset;
        anim = new Animation(124, 27, 22);
        speed = 10;
    }

    private void setupKick() {
        int offset;
        life = 8;
        anim = new Animation(120, 50, 25);
        offset = -25;
        if (side == 2) {
            offset = 25;
        }
        x += offset;
        y += 10;
    }

    private void setupPoint() {
        anim = new Animation(45, 80, 25);
        anim2 = new Animation(8, 40, 47);
        life = 18;
        player.locked = true;
        targetY = target.y;
        y = player.y;
    }

    private void setupTwirl() {
        int offset;

        life = 5;
        anim = new Animation(131, 20, 10);
        anim2 = new Animation(27, 12, 12);
        anim3 = new Animation(120, 50, 25);
        speed = 14;
        offset = -14;
        if (side == 2) {
            offset = 14;
        }
        x += offset;
    }

    private void setupSurge() {
        anim = new Animation(120, 50, 25);
        life = 27;
        // Here originX is a relative offset rather than an absolute position, and the velocity
        // covers the gap from that offset point to the target in 5 steps.
        originX = -15;
        if (side == 2) {
            originX = 15;
        }
        vx = (targetX - (x + originX)) / 5;
    }

    private void setupPierce() {
        anim = new Animation(130, 48, 39);
        life = 12;
        vx = (targetX - x) / 5;
    }

    private void setupThrust() {
        int offset;

        life = 10;
        anim = new Animation(120, 50, 25);
        offset = -14;
        if (side == 2) {
            offset = 14;
        }
        x += offset;
    }

    private void setupFlare() {
        anim = new Animation(129, 40, 80);
        anim2 = new Animation(76, 32, 70);
        targetY = target.y;
        life = 15;
    }

    private void setupSmash() {
        life = 32;
        anim = new Animation(144, 37, 55);
        originX = -30;
        if (side == 2) {
            originX = 30;
        }
        y -= 5;
        World.addSprite((short) 30, 0, x, y, 300, side, owner);
    }

    private void setupBite() {
        int offset;

        speed = 14;
        anim = new Animation(20, 10, 10);
        life = 40;
        y -= 5;
        offset = 10;
        if (side == 2) {
            offset = -10;
        }
        x += offset;
        World.addSprite((short) 30, 0, x, y, 300, side, owner);
    }

    private void setupClaw() {
        int offset;

        speed = 14;
        anim = new Animation(20, 10, 10);
        life = 20;
        y -= 5;
        offset = 10;
        if (side == 2) {
            offset = -10;
        }
        x += offset;
    }

    private void setupHowl() {
        int offset;

        speed = 14;
        anim = new Animation(81, 24, 24);
        if (type == 150) {
            anim = new Animation(83, 14, 14);
        } else if (type == 151) {
            anim = new Animation(80, 30, 15);
            variant = 0;
        } else if (type == 152) {
            anim = new Animation(80, 30, 15);
            variant = 1;
        } else if (type == 153) {
            anim = new Animation(80, 30, 15);
            variant = 2;
        }
        life = 24;
        y -= 10;
        offset = 10;
        if (side == 2) {
            offset = -10;
        }
        // Only type 113 keeps the long duration and spawns the effect; every other type becomes a
        // short, faster move.
        if (type == 113) {
            World.addSprite((short) 30, 0, x, y, 600, side, owner);
        } else {
            life = 8;
            speed = 16;
        }
        x += offset;
    }

    private void setupNova() {
        int offset;

        life = 30;
        anim = new Animation(137, 75, 65);
        offsets2 = new int[2][];
        offsets2[0] = new int[2];
        offsets2[1] = new int[2];
        offsets2[0][0] = 0;
        offsets2[0][1] = -37;
        offsets2[1][0] = -28;
        offsets2[1][1] = -28;
        offset = 25;
        // Only the second offset is mirrored; the first is vertical only.
        if (side == 2) {
            offsets2[1][0] = 28;
            offset = -25;
        }
        World.addSprite((short) 30, 0, x + offset, y, 300, side, owner);
    }

    private void setupSpit() {
        int offset;

        anim = new Animation(134, 30, 42);
        anim2 = new Animation(135, 20, 20);
        speed = 12;
        offset = 10;
        originX = 15;
        // StepSize points opposite to the facing, giving a drift back toward the caster.
        stepSize = -10;
        if (side == 0) {
            offset = -10;
            originX = -15;
            stepSize = 10;
        }
        x += offset;
        y -= 5;
        life = 22;
    }

    private void setupLeap() {
        int offset;

        anim = new Animation(134, 30, 42);
        anim2 = new Animation(136, 16, 12);
        anim3 = new Animation(131, 20, 10);
        speed = 8;
        offset = 10;
        originX = 15;
        stepSize = -10;
        if (side == 0) {
            offset = -10;
            originX = -15;
            stepSize = 10;
        }
        x += offset;
        y -= 5;
        life = 22;
        // Home records the leap's start so the move can return to it.
        homeX = x;
        homeY = y;
    }

    private void setupTwinShot() {
        Bullet left, right;
        int offset;

        player.canMove = false;
        life = 30;
        anim = new Animation(133, 36, 44);
        offset = 3;
        vx = -8;
        if (side == 2) {
            offset = -3;
            vx = 8;
        }
        // The two bullets sit on opposite sides with mirrored vertical offsets, so facing flips
        // which one is higher.
        left = new Bullet(x - 15, y + offset);
        left.frame = 0;
        left.kind = 4;
        bullets.add(left);
        right = new Bullet(x + 15, y - offset);
        right.frame = 1;
        right.kind = 4;
        bullets.add(right);
    }

    private void setupDive() {
        int offsetX, offsetY;

        anim = new Animation(132, 60, 35);
        offsetX = 25;
        offsetY = 10;
        if (side == 0) {
            offsetX = -25;
        }
        if (type == 65 || type == 70) {
            anim = new Animation(215, 60, 35);
            if (type == 70) {
                speed = 16;
                anim2 = new Animation(216, 18, 18);
            }
            offsetX = 28;
            if (side == 0) {
                offsetX = -28;
            }
            offsetY = 5;
            // Types 65 and 70 repeat with -1, as in setupSummon.
            lockId = -1;
        }
        life = 6;
        x += offsetX;
        y += offsetY;
    }

    private void setupDrop() {
        Bullet b1, b2;

        life = 34;
        speed = 12;
        anim = new Animation(78, 22, 28);
        anim2 = new Animation(20, 10, 10);
        b1 = new Bullet(x - 18, y - 10);
        b1.frame = MathUtil.nextInt(3);
        bullets.add(b1);
        b2 = new Bullet(x + 18, y - 10);
        b2.frame = MathUtil.nextInt(3);
        bullets.add(b2);
    }

    private void setupPush() {
        int offset;

        life = 10;
        offset = 15;
        if (side == 0) {
            offset = -15;
        }
        // The effect appears behind the actor's starting point while the actor itself moves
        // forward by the same amount.
        World.addSprite((short) 30, 0, x - offset, y, 300, side, owner);
        x += offset;
    }

    private void setupBrace() {
        anim = new Animation(45, 80, 25);
        anim2 = new Animation(8, 40, 47);
        life = 38;
        y = player.y;
        originX = x;
        originY = y;
    }

    private void setupFan() {
        int i;

        anim = new Animation(148, 104, 85);
        anim2 = new Animation(149, 73, 73);
        anim3 = new Animation(150, 66, 70);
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
        if (side == 2) {
            i = 0;
            while (i < offsets2.length) {
                offsets2[i][0] = -offsets2[i][0];
                i++;
            }
        }
        World.addSprite((short) 30, 0, x + offsets2[2][0], y + offsets2[2][1], 350, side, owner);
        life = 20;
    }

    private void setupStomp() {
        anim = new Animation(146, 96, 24);
        anim2 = new Animation(147, 48, 12);
        anim3 = new Animation(256, 80, 40);
        life = 40;
        speed = 30;
    }

    private void setupHurl() {
        anim = new Animation(145, 80, 80);
        life = 12;
        int offset;
        offset = -15;
        if (side == 2) {
            offset = 15;
        }
        x += offset;
        y -= 10;
    }

    private void setupDrain() {
        anim = new Animation(144, 37, 55);
        life = 30;
        originX = -25;
        originY = -25;
        if (side == 2) {
            originX = 25;
        }
        vx = (targetX - (x + originX)) / 5;
        World.addSprite((short) 30, 0, x, y, 300, side, owner);
    }

    private void spawnShards() {
        int i;
        Bullet shard;

        life = 40;
        anim = new Animation(179, 54, 25);
        i = 0;
        while (i < 5) {
            shard = new Bullet();
            // Shards start up to 30 units above the top and fall at 3 to 8 units per frame.
            shard.y = -MathUtil.nextInt(30);
            shard.vy = MathUtil.range(3, 8);
            shard.frame = MathUtil.nextInt(3);
            bullets.add(shard);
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
        anim = new Animation(83, 14, 14);
        anim2 = new Animation(51, 9, 9);
        anim3 = new Animation(52, 5, 5);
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
        swingSpeed = -(stepSize * stepCount);
        // Horizontal speed is kept in thousandths, like originX, so the whole horizontal distance
        // is covered in exactly frames steps; frames is at least stepCount - 1, 5, so this never
        // divides by zero.
        swing = (targetX - x) * 1000 / frames;
        life = frames;
    }

    private void setupFlurry() {
        int offset;

        anim = new Animation(165, 27, 50);
        anim2 = new Animation(167, 78, 22);
        anim3 = new Animation(166, 50, 60);
        life = 36;
        speed = 12;
        World.addSprite((short) 30, 0, x, y, 500, side, owner);
        offset = -15;
        originX = x + 15;
        originY = player.y - 22;
        if (side == 2) {
            offset = 15;
            originX = x - 63;
        }
        x += offset;
        y -= 5;
    }

    private void setupPulse() {
        int offset;

        anim = new Animation(165, 27, 50);
        life = 30;
        World.addSprite((short) 30, 0, x, y, 400, side, owner);
        offset = -15;
        if (side == 2) {
            offset = 15;
        }
        x += offset;
        y -= 5;
    }

    private void setupSnare() {
        anim = new Animation(188, 9, 16);
        speed = 12;
        // Height is taken from the target's size, not the player's, so the shot aims at the
        // target's middle.
        y = player.y - target.height / 2;
        if (side == 0) {
            x -= 15;
        } else {
            x += 15;
        }
        aimBolt(targetX - x, targetY - y, null);
    }

    private void setupBeam() {
        y = player.y;
        anim = new Animation(183, 20, 54);
        life = 44;
        World.addSprite((short) 30, 0, x, y - player.height / 2, 300, side, owner);
    }

    private void setupHeal() {
        y = player.y;
        anim = new Animation(183, 20, 54);
        life = 24;
    }

    private void setupShield() {
        anim = new Animation(183, 20, 54);
        if (type == 177) {
            anim = new Animation(265, 20, 54);
        }
        life = 50;
        World.addSprite((short) 30, 0, x, y, 300, side, owner);
    }

    private void setupDelay() {
        anim = new Animation(183, 20, 54);
        life = 16;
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
        anim = new Animation(7, 34, 64);
        life = 30;
        World.addSprite((short) 30, 0, x, y, 250, side, owner);
        targetY = target.y;
    }

    private void setupNuke() {
        anim = new Animation(32, 45, 45);
        anim2 = new Animation(78, 22, 28);
        anim3 = new Animation(224, 22, 28);
        anim4 = new Animation(38, 50, 80);
        life = 30;
        speed = 12;
        y = player.y;
        World.addSprite((short) 30, 0, x, y - player.height / 2, 1200, side, owner);
    }

    /**
     * One boss attack stage; each init method sets sprites, endAge and duration for one attack, and
     * each update method runs once per tick, finishing the stage when age reaches endAge and, for
     * bolt-firing attacks, only once the bullets list is empty.
     */
  private void initIntensityCharge() {
    this.anim = new Animation(37, 31, 74);
    this.anim3 = new Animation(40, 63, 20);
    this.anim4 = new Animation(41, 40, 40);
    this.y = this.player.y;
    World.addSprite((short) 30, 0, this.x, this.y - this.player.height / 2, 1200, this.side, this.owner);
    // Per-tick cooldown curve, 41 entries: it rises from -1 to a plateau of 3 and falls back to 0.
    // Code that indexes it by age must stay below 41.
    this.cooldowns = new int[]{-1, -1, -1, -1, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0};
    this.life = 30;
  }

  private void initOffsetWindup() {
    this.anim = new Animation(5, 80, 50);
    this.anim4 = new Animation(41, 40, 40);
    this.anim2 = new Animation(43, 84, 110);
    // Three (x, y) offsets relative to the stage position, one pair per row; each row must hold
    // exactly two entries.
    this.offsets2 = new int[3][];
    this.offsets2[0] = new int[2];
    this.offsets2[1] = new int[2];
    this.offsets2[2] = new int[2];
    this.offsets2[0][0] = -40;
    this.offsets2[0][1] = -35;
    this.offsets2[1][0] = 20;
    this.offsets2[1][1] = -67;
    this.offsets2[2][0] = 47;
    this.offsets2[2][1] = -50;
    this.life = 30;
    this.speed = 10;
    this.y = this.player.y;
    World.addSprite((short) 30, 0, this.x, this.y - this.player.height / 2, 1200, this.side, this.owner);
  }

  private void initBurstA() {
    this.anim = new Animation(58, 40, 27);
    this.anim2 = new Animation(57, 42, 50);
    this.anim3 = new Animation(61, 24, 30);
    this.life = 30;
    this.speed = 12;
  }

  private void initBurstB() {
    this.anim = new Animation(64, 50, 45);
    this.anim2 = new Animation(63, 71, 60);
    this.anim3 = new Animation(65, 59, 65);
    this.anim4 = new Animation(61, 24, 30);
    this.life = 30;
    this.speed = 26;
  }

  private void initLaunch() {
    this.anim = new Animation(64, 50, 45);
    this.anim2 = new Animation(63, 71, 60);
    this.anim3 = new Animation(86, 32, 79);
    this.anim4 = new Animation(61, 24, 30);
    World.addSprite((short) 30, 0, this.x, this.y, 100, this.side, this.owner);
    this.life = 20;
    this.speed = 26;
  }

  private void initSpinAttack() {
    this.anim = new Animation(86, 32, 79);
    this.anim2 = new Animation(87, 35, 35);
    World.addSprite((short) 30, 0, this.x, this.y, 100, this.side, this.owner);
    // Mode 2 uses aim index 6 instead of 5, so the two facing modes pick different aim entries.
    this.frame = 5;
    if (this.side == 2) {
      this.frame = 6;
    }

    this.life = 20;
    this.speed = 14;
  }

  private void initShockwave() {
    this.anim = new Animation(212, 33, 24);
    this.life = 24;
  }

  private void initBlast() {
    this.anim = new Animation(211, 35, 22);
    this.anim2 = new Animation(32, 45, 45);
    this.anim3 = new Animation(160, 9, 14);
    this.life = 20;
    this.speed = 16;
  }

  private void initGlow() {
    this.anim = new Animation(211, 35, 22);
    World.addSprite((short) 30, 0, this.x, this.y, 300, this.side, this.owner);
    this.life = 20;
    this.speed = 16;
  }

  private void initDash() {
    this.anim = new Animation(20, 10, 10);
    // Mode 0 steps left and dashes with dirX -48; any other mode steps right with +48. The start
    // point is recorded in lockX after the shift.
    if (this.side == 0) {
      this.x -= 25;
      this.pushSpeed = -48;
    } else {
      this.x += 25;
      this.pushSpeed = 48;
    }

    this.y += 7;
    this.anchorX = this.x;
    this.life = 20;
  }

  private void initHop() {
    this.anim = new Animation(20, 10, 10);
    if (this.side == 0) {
      this.x -= 5;
    } else {
      this.x += 5;
    }

    this.y += 7;
    this.life = 25;
    this.speed = 14;
  }

  private void initLunge() {
    this.anim = new Animation(209, 32, 46);
    if (this.side == 0) {
      this.x -= 10;
    } else {
      this.x += 10;
    }

    this.y -= 5;
    // Sets phaseNo 2 and velX -3 for the short four-tick lunge.
    this.tickDiv = 2;
    this.vy = -3;
    this.life = 4;
  }

  private void initAimShot() {
    this.lockId = -1;
    this.anim = new Animation(208, 50, 57);
    this.anim2 = new Animation(144, 37, 55);
    this.speed = 14;
    this.y = this.player.y;
    // Reads target.y without a null check, so this init needs a non-null target.
    this.targetY = this.target.y;
    if (this.player.effect != null) {
      this.player.effect.setMode((byte) 1);
    }

    this.aimBolt(this.targetX - this.x, this.targetY - this.y, null);
  }

  private void initAimShotLow() {
    this.anim = new Animation(207, 14, 14);
    this.speed = 14;
    if (this.side == 0) {
      this.x -= 5;
    } else {
      this.x += 5;
    }

    this.y -= 20;
    // Picks a side at random: attackMode 0 nudges the aim 6 right, attackMode 1 nudges it 6 left.
    if (MathUtil.nextInt(2) == 0) {
      this.attackMode = 0;
      this.targetX += 6;
    } else {
      this.attackMode = 1;
      this.targetX -= 6;
    }

    // While the opponent is up, aims at the target's mid-height; otherwise the previous targetY is
    // kept. In both cases the aim is then lowered by 14.
    if (!this.isOpponentDown(2)) {
      this.targetY = this.target.y - this.target.height / 2;
    }

    this.targetY += 14;
    this.aimBolt(this.targetX - this.x, this.targetY - this.y, null);
  }

  private void initAimedVolley() {
    this.anim = new Animation(205, 20, 20);
    this.anim2 = new Animation(206, 20, 20);
    this.speed = 18;
    if (this.side == 0) {
      this.x -= 10;
    } else {
      this.x += 10;
    }

    int ax = this.targetX - this.x;
    int ay = this.targetY - this.y;
    // The angle is taken from the offset after the 10-unit step, so aimIndex matches the bolt
    // direction.
    int dist = MathUtil.angle(ax, ay);
    this.aimBolt(ax, ay, null);
    this.frame = this.frameForAngle(dist);
  }

  private void initJumpStrike() {
    this.anim = new Animation(165, 27, 50);
    this.anim2 = new Animation(167, 78, 22);
    this.anim3 = new Animation(16, 55, 55);
    this.anim4 = new Animation(17, 55, 55);
    this.anim5 = new Animation(8, 40, 47);
    this.life = 30;
    this.speed = 12;
    int shift = -15;
    this.homeX = this.player.x;
    this.homeY = this.player.y;
    this.anchorX = this.x - 15;
    this.anchorY = this.player.y - 22;
    // Mode 2 reverses the horizontal shift to +15 and moves lockX 63 left of posX instead of 15.
    if (this.side == 2) {
      shift = 15;
      this.anchorX = this.x - 63;
    }

    this.x += shift;
    this.y -= 5;
  }

  private void initPrepare() {
    this.life = 24;
    this.speed = 12;
    this.anim = new Animation(8, 40, 47);
  }

  private void updateSpawnSparks() {
    // Spawns at most one spark every third tick, walking events in order; spawnIndex only grows,
    // so each entry is used once. A null entry or a position with no actor still uses up its turn.
    if (this.target != null && this.tick % 3 == 0 && this.spawnIndex < this.targets.size()) {
      SpawnEntry spawnEntry = (SpawnEntry) this.targets.get(this.spawnIndex);
      ++this.spawnIndex;
      Actor actor;
      if (spawnEntry != null && (actor = Actor.find((int) spawnEntry.id, spawnEntry.kind)) != null) {
        int mode = 0;
        if (this.player.x < actor.x) {
          mode = 2;
        }

        int x = 12;
        if (this.side == 0) {
          x = -12;
        }

        int sequenceId = 0;
        if (this.type == 37) {
          sequenceId = 2;
        }

        World.addSprite((short) 13, sequenceId, this.player.x + x, this.player.y - this.player.lift - ((this.player.height / 3) << 1) + 10, actor.frameIndex, actor.kind,
                (byte) mode, this.owner);
      }
    }

    // Past endAge no new bullets are made, but the stage waits until the existing ones expire.
    if (this.tick >= this.life) {
      if (this.bullets.size() == 0) {
        this.finishStage();
      }
    } else if (this.type == 37 && this.tick % 2 == 0) {
      Bullet bullet = new Bullet(this.x + MathUtil.signed(15), this.y + MathUtil.signed(20));
      this.bullets.add(bullet);
    }

    Bullet bullet;
    // Each spark bullet lives 3 ticks. After a removal, i is decremented so the next element,
    // which shifted into slot i, is not skipped.
    for (int i = 0; i < this.bullets.size(); ++i) {
      bullet = (Bullet) this.bullets.get(i);
      ++bullet.age;
      if (bullet.age >= 3) {
        this.bullets.remove(bullet);
        --i;
      }
    }

  }

  private void updateWarpStrike() {
    if (this.tick == 1) {
      int num = 15;
      if (this.side == 0) {
        num = -15;
      }

      World.addSprite((short) 30, 0, this.x + num, this.y - this.player.height / 2, 300, this.side, this.owner);
    }

    // At tick 8 the strike sprite is added, but only for states 47 (variant 0) and 48 (variant 1),
    // and only while the opponent is up.
    if (this.tick == 8 && this.player != null) {
      int num = 27;
      if (this.side == 0) {
        num = -27;
      }

      if (this.type == 47 || this.type == 48) {
        int variant = 0;
        if (this.type == 48) {
          variant = 1;
        }

        if (!this.isOpponentDown(2)) {
          World.addSprite((short) 37, variant, this.x + num, this.y - this.player.height / 2, this.target.frameIndex, this.target.kind, this.side, this.owner);
        }
      }
    }

    if (this.tick >= this.life) {
      this.player.shake = 0;
      this.finishStage();
    }

  }

  private void updateFinisher() {
    // Each tick while the opponent is up, the player is held locked and knocked by dirX. The lock
    // is released at the end only under the same condition.
    if (!this.isOpponentDown(1)) {
      this.player.locked = true;
      this.player.moveMode = 2;
      this.player.knock = this.pushSpeed;
    }

    if (this.tick >= this.life) {
      if (!this.isOpponentDown(1)) {
        this.player.locked = false;
        this.player.moveMode = 0;
      }

      World.addSprite((short) 86, 0, this.x + (this.side == 0 ? 20 : -20), this.y, this.side, this.owner);
      World.addSprite((short) 9, 0, this.targetX, this.targetY + 25, this.side, this.owner);
      this.finishStage();
    }

  }

  private void updateTeleport() {
    // Ticks 0 and 1 give offX -3 and 0; from tick 6 the offset falls by 3 per tick (tick 6 gives
    // 0, tick 7 gives -3).
    if (this.tick < 2) {
      this.offX = -3 + this.tick * 3;
    }

    if (this.tick == 4) {
      int startX = this.x;
      int endX = this.targetX;
      int startY = this.y;
      int endY = this.targetY + this.anim.height / 2;
      // Only the focused player sends positions. The move is split so each reported step spans at
      // most about 20 units, for example 85 units gives 4 steps of 21 each. The final exact
      // position is then sent to absorb the rounding.
      if (this.player == World.session) {
        if (Actor.distance(startX, startY, endX, endY) <= 30) {
          this.player.x = endX;
          this.player.y = endY;
        }

        int max = MathUtil.abs(startX - endX);
        if (max < MathUtil.abs(startY - endY)) {
          max = MathUtil.abs(startY - endY);
        }

        int steps;
        // Distances under 20 still take one step, which avoids dividing by zero.
        if ((steps = max / 20) == 0) {
          steps = 1;
        }

        // move in steps of about 20 units, reporting every intermediate position
        int xOff = (endX - startX) / steps;
        int yOff = (endY - startY) / steps;
        for (int i = 0; i < steps; ++i) {
          this.player.x += xOff;
          this.player.y += yOff;
          Network.getInstance().sendPosition((short) this.player.x, (short) this.player.y);
        }

        this.player.x = endX;
        this.player.y = endY;
        Network.getInstance().sendPosition((short) this.player.x, (short) this.player.y);
      } else {
        this.player.x = endX;
        this.player.y = endY;
      }

      this.offX = 0;
      this.x = this.targetX;
      this.y = this.targetY;
    }

    if (this.tick > 5) {
      this.offX = 3 - (this.tick - 5) * 3;
    }

    if (this.tick >= this.life) {
      if (!this.isOpponentDown(1)) {
        this.player.locked = false;
        if (this.player.effect != null) {
          this.player.effect.setMode((byte) 0);
        }
      }

      if (!this.isOpponentDown(2)) {
        World.addSprite((short) 9, 0, this.target.x, this.target.y + 25, this.side, this.owner);
      }

      World.addSprite((short) 86, 0, this.x + (this.side == 0 ? -10 : 10), this.y - 25, this.side, this.owner);
      this.finishStage();
    }

  }

  private void updateDropStrikes() {
    Projectile bolt;
    int dist;
    // Removing inside the loop means i must step back so the shifted element is still updated this
    // tick.
    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.age >= bolt.life) {
        this.bullets.remove(bolt);
        World.addSprite((short) 1, 0, bolt.x, bolt.y, this.side, this.owner);
        --i;
      }
    }

    // Fires three bolts at ticks 10, 13 and 15, retargeting with up to 8 units of vertical jitter
    // each time.
    if (this.tick == 10 || this.tick == 13 || this.tick == 15) {
      if (!this.isOpponentDown(2)) {
        this.targetX = this.target.x;
        this.targetY = this.target.y - this.target.height / 2 + MathUtil.signed(8);
      }

      this.initTarget();
      if (!this.isOpponentDown(1)) {
        this.player.direction = this.side;
      }

      int dx = this.targetX - this.x;
      int dy = this.targetY - this.y;
      dist = MathUtil.angle(dx, dy);
      Projectile topBolt;
      (topBolt = this.aimBolt(dx, dy, new Projectile())).frame = this.frameForAngle(dist);
      this.bullets.add(topBolt);
      World.addSprite((short) 3, 0, this.x, this.y, this.side, this.owner);
      World.addSprite((short) 93, 2, this.x, this.y, this.side, this.owner);
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateRainStrikes() {
    Projectile bolt;
    int shots;
    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.age >= bolt.life) {
        World.addSprite((short) 81, 0, bolt.x, bolt.y, this.side, this.owner);
        World.addSprite((short) 1, 0, bolt.x, bolt.y, this.side, this.owner);
        this.bullets.remove(bolt);
        --i;
      }
    }

    // Volleys fire at ticks 4, 9, 14 and 19. Ticks 9 and 19 fire two bolts, and the second starts
    // 10 higher.
    if (this.tick == 4 || this.tick == 9 || this.tick == 14 || this.tick == 19) {
      if (!this.isOpponentDown(3)) {
        this.targetX = this.target.x;
        this.targetY = this.target.y - this.target.height / 2 + MathUtil.signed(8);
        this.y = this.player.y - this.player.height / 2 - 6;
        if (this.side == 0) {
          this.x = this.player.x - 22;
        } else {
          this.x = this.player.x + 22;
        }
      }

      World.addSprite((short) 3, 0, this.x, this.y, this.side, this.owner);
      this.initTarget();
      if (!this.isOpponentDown(1)) {
        this.player.direction = this.side;
      }

      shots = 1;
      if (this.tick == 9 || this.tick == 19) {
        shots = 2;
      }

      for (int shot = 0; shot < shots; ++shot) {
        // This shift of posY persists into later volleys until it is reset while the opponent is
        // up.
        if (shot == 1) {
          this.y -= 10;
        }

        int dx = this.targetX - this.x;
        int dy = this.targetY - this.y;
        int dist = MathUtil.angle(dx, dy);
        (bolt = this.aimBolt(dx, dy, new Projectile())).frame = this.frameForAngle(dist);
        this.bullets.add(bolt);
      }
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateBurstSpawn() {
    Projectile bolt;
    int count;
    if (this.tick == 10 && !this.isOpponentDown(2)) {
      World.addSprite((short) 108, 1, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.age >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    // Bursts at ticks 6, 9, 12, 15 and 18 (over 4, multiples of 3, up to 19).
    if (this.tick > 4 && this.tick % 3 == 0 && this.tick <= 19) {
      World.addSprite((short) 3, 0, this.x, this.y, this.side, this.owner);
      count = MathUtil.range(6, 9);

      for (int i = 0; i < count; ++i) {
        bolt = new Projectile();
        bolt.x = this.x * 10;
        bolt.y = this.y * 10;
        // Bolt coordinates are in tenths of a unit. The horizontal push is duration×10 in the
        // facing direction, plus jitter.
        bolt.vx = this.speed * 10 * this.facing + MathUtil.signed(7);
        // Fans the vertical directions evenly around zero in steps of 13. For count 6 they are
        // -39, -26, -13, 0, 13, 26.
        bolt.vy = -(count * 13) / 2 + i * 13;
        bolt.frame = 0;
        bolt.life = 16;
        bolt.side = this.side;
        this.bullets.add(bolt);
      }

      this.playSound(5, 5, 10, true);
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateFlashEffect() {
    if (this.tick == 3) {
      World.addSprite((short) 3, 0, this.x, this.y, this.side, this.owner);
    }

    // Impact sparks land both two ticks before the end and at the end, each at a jittered point
    // around the target.
    if (this.tick == this.life - 2) {
      World.addSprite((short) 1, 0, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      World.addSprite((short) 93, 1, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
    }

    if (this.tick >= this.life) {
      World.addSprite((short) 1, 0, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      World.addSprite((short) 93, 1, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      this.finishStage();
    }

  }

  private void updateImpactEffect() {
    if (this.tick == 1) {
      World.addSprite((short) 5, 0, this.x, this.y, this.side, this.owner);
    }

    if (this.tick >= this.life) {
      World.addSprite((short) 1, 0, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      // State 64 adds sprite 12. State 66 also applies a hit.
      if (this.type == 64) {
        World.addSprite((short) 12, 1, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      } else if (this.type == 66) {
        this.hitTarget(1, this.target);
        World.addSprite((short) 4, 2, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      }

      World.addSprite((short) 93, 2, this.targetX + MathUtil.signed(12), this.targetY + MathUtil.signed(12), this.side, this.owner);
      this.finishStage();
    }

  }

  private void updateProjectileHit() {
    // Bullets are not processed until age 2. Once they are, an empty list ends the stage
    // immediately, so a bolt must already exist by then.
    if (this.tick > 1) {
      for (int i = 0; i < this.bullets.size(); ++i) {
        Projectile bolt = (Projectile) this.bullets.get(i);
        bolt.update();
        if (bolt.age >= bolt.life) {
          this.hitTarget(1, this.target);
          int sequenceSeq = 0;
          // The impact sprite depends on the state: 9, 53 and 163 each add their own extra, and 53
          // and 163 switch the shared sprite 6 to sequence 1.
          if (this.type == 9) {
            World.addSprite((short) 3, 0, this.targetX, this.targetY, this.side, this.owner);
          } else if (this.type == 53) {
            World.addSprite((short) 38, 1, this.targetX, this.targetY, this.side, this.owner);
            sequenceSeq = 1;
          } else if (this.type == 163) {
            this.playSound(5, 5, 10, true);
            World.addSprite((short) 42, 0, this.targetX, this.targetY, this.side, this.owner);
            sequenceSeq = 1;
          }

          World.addSprite((short) 6, sequenceSeq, this.targetX, this.targetY, this.side, this.owner);
          World.addSprite((short) 93, 1, this.targetX, this.targetY, this.side, this.owner);
          this.bullets.remove(bolt);
          --i;
        }
      }

      if (this.bullets.size() == 0) {
        this.finishStage();
      }

    }
  }

  private void updateChainBlast() {
    // Two bolts, at ticks 12 and 22, each 5 lower than the last. The second is marked with speed 1
    // so its hit adds sprite 54.
    if (this.tick == 12 || this.tick == 22) {
      this.y += 5;
      Projectile bolt = this.aimBolt(this.targetX - this.x, this.targetY - this.y, new Projectile());
      if (this.tick == 22) {
        bolt.frame = 1;
      }

      this.bullets.add(bolt);
    }

    if (this.tick > 1) {
      for (int i = 0; i < this.bullets.size(); ++i) {
        Projectile bolt = (Projectile) this.bullets.get(i);
        bolt.update();
        if (bolt.age >= bolt.life) {
          this.hitTarget(1, this.target);
          this.playSound(5, 5, 10, true);
          if (bolt.frame == 1) {
            World.addSprite((short) 54, 2, this.targetX, this.targetY, this.side, this.owner);
          }

          World.addSprite((short) 42, 0, this.targetX, this.targetY, this.side, this.owner);
          World.addSprite((short) 6, 1, this.targetX, this.targetY, this.side, this.owner);
          World.addSprite((short) 108, 8, this.targetX, this.targetY, this.side, this.owner);
          this.bullets.remove(bolt);
          --i;
        }
      }
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      this.finishStage();
    }

  }

  private void updateHomingStrike() {
    Projectile bolt;
    if (this.tick == 10 && !this.isOpponentDown(2)) {
      bolt = this.aimBolt(this.target.x - this.x, this.target.y - this.y, new Projectile());
      this.bullets.add(bolt);
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.age >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      if (!this.isOpponentDown(2)) {
        World.addSprite((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
        World.addSprite((short) 93, 1, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
      }

      this.finishStage();
    }

  }

  private void updateBarrage() {
    // The player can be hit only during ticks 2 through 16 and only while the opponent is up;
    // outside that window the player is made invulnerable.
    if (this.tick >= 2 && this.tick <= 16) {
      if (!this.isOpponentDown(1)) {
        this.player.visible = false;
      }
    } else {
      this.player.visible = true;
    }

    Projectile bolt;
    if (this.tick == 14 && !this.isOpponentDown(2)) {
      bolt = this.aimBolt(this.target.x - this.x, this.target.y - this.y, new Projectile());
      this.bullets.add(bolt);
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.age >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      if (!this.isOpponentDown(2)) {
        World.addSprite((short) 41, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
        World.addSprite((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
      }

      this.finishStage();
    }

  }

  private void updateBarrageEnhanced() {
    if (this.tick >= 2 && this.tick <= 16) {
      if (!this.isOpponentDown(1)) {
        this.player.visible = false;
      }
    } else {
      this.player.visible = true;
    }

    int num2;
    Projectile bolt;
    // From tick 24 to 34, a random 3 in 4 ticks drop 1 to 3 sprites scattered by up to 25 units
    // around the target.
    if (this.tick >= 24 && this.tick <= 34 && !this.isOpponentDown(2) && MathUtil.nextInt(4) != 0) {
      num2 = MathUtil.range(1, 3);

      for (int i = 0; i < num2; ++i) {
        World.addSprite((short) 90, 1, MathUtil.spread(0, 25) + this.target.x, this.target.y - 10, this.side, this.owner);
      }
    }

    for (int i = 0; i < this.bullets.size(); ++i) {
      bolt = (Projectile) this.bullets.get(i);
      bolt.update();
      if (bolt.age >= bolt.life) {
        this.bullets.remove(bolt);
        --i;
      }
    }

    if ((this.tick == 10 || this.tick == 16) && !this.isOpponentDown(3)) {
      // Bolts at ticks 10 and 16 aim 60 above the target, with endpoints from the player's
      // mid-height to 70 above the target. Speed 1 marks them.
      bolt = this.aimBoltTo(this.target.x - this.x, this.target.y - 60 - this.y, new Projectile(), this.x, this.player.y - this.player.height / 2, this.target.x, this.target.y - 70);
      bolt.frame = 1;
      this.bullets.add(bolt);
    }

    if (this.tick >= this.life && this.bullets.size() == 0) {
      if (!this.isOpponentDown(2)) {
        this.playSound(5, 5, 10, true);
        World.addSprite((short) 41, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
        World.addSprite((short) 8, 0, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
        World.addSprite((short) 108, 8, this.target.x, this.target.y - this.target.height / 2, this.side, this.owner);
      }

      this.finishStage();
    }

  }

    /** Timed attack effects; each phase method advances one attack by one step.
     */
//----------------------------------------------------------------------------

    private void fireVolleys()
    {
        if (tick == 4)
            playSound(5, 5, 10, true);

        /* Fire:
         */
        if ((tick >= 6) && (tick <= life))
        {
            if (!isOpponentDown(1) && (MathUtil.nextInt(2) == 0))
            {
                player.shake = MathUtil.signed(2);

                // lockTarget follows the same random shake value the caster gets, so both move
                // together this tick.
                lockTarget = player.shake;
            }

            if (tick % 3 == 0)
            {
                /* Shoot at the listed targets, then in random directions.
                 */
                if (spawnIndex < targets.size())
                {
                    // Each list entry is consumed exactly once, at most one per third tick; when
                    // the list runs out, later shots go in random directions instead.
                    final SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
                    spawnIndex++;

                    Actor pc;
                    // A null entry or an actor that can no longer be found uses up its slot
                    // without firing, so spawnIndex still advances by one.
                    if ((entry != null) && ((pc = Actor.find((int) entry.id, entry.kind)) != null))
                    {
                        final int dx = pc.x - x;
                        final int dy = pc.y - (player.height / 2) - y;
                        final Projectile b = new Projectile();

                        // castY is nudged by up to 15 only for this aim call and restored right
                        // after, so the next shot starts from the unshifted cast point.
                        final int ay = y;
                        y += MathUtil.signed(15);
                        final Projectile t = aimBolt(dx, dy, b);
                        y = ay;
                        t.aimed = 1;
                        bullets.add(t);
                    }
                }
                else
                {
                    // Unaimed shots fly roughly 140 units in the facing direction (120 to 160 with
                    // the spread) and up to 80 units up or down.
                    final int dx = (facing * 140) + MathUtil.signed(20);
                    final int dy = MathUtil.signed(80);
                    final Projectile b = new Projectile();

                    // Same temporary nudge as the aimed case: the saved value must be put back or
                    // every later shot would drift further from the cast point.
                    final int ay = y;
                    y += MathUtil.signed(15);
                    final Projectile t = aimBolt(dx, dy, b);
                    y = ay;
                    t.aimed = 0;
                    bullets.add(t);
                }
            }
        }

        // The stage ends only after endTick and once every trail effect has aged out, so trails
        // never vanish mid-flight.
        if ((tick >= life) && (effects.size() == 0))
        {
            if (!isOpponentDown(1))
                player.shake = 0;

            finishStage();
        }

        Bullet pb;
        for (int i = 0; i < effects.size(); i++)
        {
            pb = (Bullet) effects.get(i);

            pb.age++;

            if (pb.age >= anim.frameCount)
            {
                effects.remove(pb);
                // Removing shifts later items down one slot, so the index steps back to visit the
                // element that moved into position i.
                i--;
            }
        }

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.update();

            // Each live projectile leaves one trail effect per tick at its current position; these
            // age out after frames.lifetime ticks.
            final Bullet p = new Bullet(b.x, b.y);
            effects.add(p);

            if (b.age >= b.life)
            {
                /* Impact effects for aimed bolts.
                 */
                if (b.aimed == 1)
                {
                    World.addSprite((short) 35, 0, b.x, b.y, side, owner);
                    World.addSprite((short) 108, 7, b.x, b.y, side, owner);
                }

                bullets.remove(b);
                // Step back after removal so the projectile that slid into slot i is still
                // advanced this tick.
                i--;
            }
        }
    }

    private void fireAtTarget()
    {
        // Hits land only on every fourth step and only while the target has positive height; the
        // stage still ends at endTick even with no target.
        if ((target != null) && (target.height > 0) && (tick % 4 == 0))
        {
            if (type == 14)
                hitTarget(0, target);

            if (!isOpponentDown(2))
            {
                World.addSprite(
                    (short) 1,
                    0,
                    target.x + MathUtil.signed(15),
                    target.y - MathUtil.range(0, (3 * (target.height / 4))),
                    side,
                    owner);

                World.addSprite(
                    (short) 93,
                    2,
                    target.x + MathUtil.signed(15),
                    target.y - MathUtil.range(0, (3 * (target.height / 4))),
                    side,
                    owner);
            }

            if (type == 44)
            {
                hitTarget(1, target);

                if (!isOpponentDown(2))
                    World.addSprite(
                        (short) 1,
                        0,
                        target.x + MathUtil.signed(15),
                        target.y - MathUtil.range(0, (3 * (target.height / 4))),
                        side,
                        owner);

                int fx = 25;
                if (side == 0)
                    fx = -25;

                // The offset is 25 to the right, or 25 to the left when direction is 0; the
                // vertical place is about two thirds up the caster's height, plus 10.
                if (!isOpponentDown(1))
                    World.addSprite(
                        (short) 35,
                        0,
                        player.x + fx,
                        player.y - player.lift - ((player.height / 3) << 1) + 10,
                        side,
                        owner);
            }
        }

        if (tick >= life)
            finishStage();
    }

    private void phaseAttackA()
    {
        if ((tick == 4) || (tick == 10))
            if (!isOpponentDown(1))
            World.addSprite((short) 30, 0,
                                 player.x, player.y - (player.height / 2),
                                 200, side, owner);

        // The caster rises 14 per step over steps 1 to 4 (14, 28, 42, 56), holds at 56 through
        // step 13, then falls (42, 28, 14, 0) over steps 14 to 17.
        if ((tick > 0) && (tick <= 4))
            if (!isOpponentDown(1))
            player.lift = tick * 14;

        if ((tick >= 5) && (tick <= 13))
            if (!isOpponentDown(1))
            player.lift = 56;

        if ((tick >= 14) && (tick <= 17))
            if (!isOpponentDown(1))
            player.lift = (17 - tick) * 14;

        if ((tick == 5) || (tick == 11))
        {
            int fx = 20;
            if (side == 0)
                fx = -20;

            // The spawn height subtracts the current altitude so the cast effect stays with the
            // raised caster.
            if (!isOpponentDown(1))
            World.addSprite((short) 16, 0,
                                 x, player.y - (player.height / 2) - 10 - player.lift,
                                 side, owner);

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 1,
                                 x + fx, player.y - (player.height / 2) - 10 - player.lift,
                                 side, owner);
        }

        if (!isOpponentDown(3) && ((tick == 6) || (tick == 12)))
        {
            playSound(5, 5, 10, true);

            // g is 2 when the target is to the right of the caster and 0 otherwise; it is passed
            // on as a byte to pick the side of the effect.
            int g = 0;
            if (player.x < target.x)
                g = 2;

            int fx = 18;
            if (side == 0)
                fx = -18;

            World.addSprite((short) 27, 2,
                                 player.x + fx, player.y - player.lift - (player.height / 2),
                                 target.id, target.kind, (byte) g, owner);
        }

        // Waiting for the bullet list to empty keeps the stage running past endTick until all
        // fired projectiles are gone.
        if (tick >= life)
        if (bullets.size() == 0)
        {
            // Altitude is reset to 0 before finishing so the caster does not stay in the air if
            // steps 14 to 17 were skipped.
            if (!isOpponentDown(1))
                player.lift = 0;

            World.addSprite((short) 1,
                                       0, targetX, targetY, side, owner);

            finishStage();
        }
    }

    private void phaseAttackB()
    {
        if (tick == 1)
            if (!isOpponentDown(1))
            World.addSprite((short) 30, 0,
                                 player.x, player.y - (player.height / 2),
                                 300, side, owner);

        if (tick == 11)
        {
            int fx = 20;
            if (side == 0)
                fx = -20;

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 0,
                                 x, player.y - (player.height / 2) - 10,
                                 side, owner);

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 1,
                                 x + fx, player.y - (player.height / 2) - 10,
                                 side, owner);
        }

        if (!isOpponentDown(3))
        if (tick == 12)
        {
            int g = 0;
            if (player.x < target.x)
                g = 2;

            int fx = 18;
            if (side == 0)
                fx = -18;

            World.addSprite((short) 27, 0,
                                 player.x + fx, player.y - player.lift - (player.height / 2),
                                 target.id, target.kind, (byte) g, owner);
        }

        if (tick >= life)
        if (bullets.size() == 0)
        {
            World.addSprite((short) 1,
                                       0, targetX, targetY, side, owner);
            finishStage();
        }
    }

    private void phaseAttackC()
    {
        if (tick == 7)
            if (!isOpponentDown(1))
            World.addSprite((short) 30, 0,
                                 player.x, player.y - player.height,
                                 250, side, owner);

        if ((tick == 4) || (tick == 16))
        {
            // The outer check already covers both sprite calls below, so the inner checks do not
            // change anything here.
            if (!isOpponentDown(1))
            {
            int fx = 20;
            if (side == 0)
                fx = -20;

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 0,
                                 x, player.y - (player.height / 2) - 10,
                                 side, owner);

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 1,
                                 x + fx, player.y - (player.height / 2) - 10,
                                 side, owner);
            }
        }

        if (!isOpponentDown(3) && ((tick == 5) || (tick == 17)))
        {
            int g = 0;
            if (player.x < target.x)
                g = 2;

            int fx = 18;
            if (side == 0)
                fx = -18;

            World.addSprite((short) 27, 1,
                                 player.x + fx, player.y - player.lift - (player.height / 2),
                                 target.id, target.kind, (byte) g, owner);
        }

        if (tick >= life)
        if (bullets.size() == 0)
        {
            World.addSprite((short) 1,
                                       0, targetX, targetY, side, owner);
            finishStage();
        }
    }

    private void phaseSpecialA()
    {
        if (tick == 5)
        {
            int fx = 20;
            if (side == 0)
                fx = -20;

            hitTarget(0, target);

            if (!isOpponentDown(2))
            {
            World.addSprite((short) 10, 0,
                                 target.x, target.y - (target.height / 2),
                                 side, owner);

            World.addSprite((short) 93, 0,
                                 target.x, target.y - (target.height / 2),
                                 side, owner);
            }

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 1,
                                 x + fx, player.y - (player.height / 2) - 10 + 5,
                                 side, owner);
        }

        if (tick == 10)
        {
            int fx = 30;
            if (side == 0)
                fx = -30;

            hitTarget(0, target);

            if (!isOpponentDown(2))
            {
            World.addSprite((short) 10, 0,
                                 target.x, target.y - (target.height / 2),
                                 side, owner);

            World.addSprite((short) 93, 0,
                                 target.x, target.y - (target.height / 2),
                                 side, owner);
            }

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 2,
                                 x + fx, player.y - (player.height / 2) + 5,
                                 side, owner);
        }

        if (tick == 15)
        {
            int fx = 20;
            if (side == 0)
                fx = -20;

            hitTarget(1, target);

            if (!isOpponentDown(2))
            {
            World.addSprite((short) 19, 0,
                                 target.x, target.y - (target.height / 2),
                                 side, owner);

            World.addSprite((short) 93, 0,
                                 target.x, target.y - (target.height / 2),
                                 side, owner);
            }

            if (!isOpponentDown(1))
            World.addSprite((short) 16, 1,
                                 x + fx, player.y - (player.height / 2) - 10 + 5,
                                 side, owner);
        }

        if (tick >= life)
            finishStage();
    }

    private void phaseDash()
    {
        // This check does not return, so the velocity code below still runs on the finishing tick.
        if ((tick >= life) || isOpponentDown(1))
        {
            finishStage();

            // The pause is lifted only when the caster is the session's own player.
            if (player == World.session)
                World.setPaused(false);
        }

        // For the first 7 steps the caster moves at three times its speed, leftward when direction
        // is 0, then stops.
        if (tick < 7)
        {
            if (side == 0)
                player.velX = -player.moveSpeed * 3;
            else
                player.velX = player.moveSpeed * 3;
        }
        else
            player.velX = 0;

        if (tick == 7)
        {
            hitTarget(1, target);

            int fx = 20;
            if (side == 0)
                fx = -20;

            World.addSprite((short) 1,
                                 0,
                                 target.x + MathUtil.signed(15),
                                 target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                 side, owner);

            World.addSprite((short) 93,
                                 0,
                                 target.x + MathUtil.signed(15),
                                 target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                 side, owner);

            World.addSprite((short) 0, 0,
                                 player.x + fx, player.y - (player.height / 2) + 2,
                                 side, owner);

        }
    }

    private void phaseRush()
    {
        // Unlike phaseDash, the finishing tick returns through the else branch, so no movement or
        // trail update runs once the stage ends.
        if ((tick >= life) || isOpponentDown(1))
        {
            finishStage();

            if (player == World.session)
                World.setPaused(false);
        }

        else
        {
            if (tick < 6)
            {
                if (side == 0)
                    player.velX = -player.moveSpeed * 3;
                else
                    player.velX = player.moveSpeed * 3;

                // On odd steps below 6 (1, 3 and 5), a trail marker is placed half a velocity step
                // behind the caster.
                if (tick % 2 == 1)
                {
                    final Bullet b = new Bullet(player.x - (player.velX / 2), player.y);
                    bullets.add(b);
                }
            }
            else
                player.velX = 0;

            Bullet b;
            for (int i = 0; i < bullets.size(); i++)
            {
                b = (Bullet) bullets.get(i);

                b.age++;

                // With integer division, markers are removed once age reaches 6, so each one lasts
                // six ticks.
                if ((b.age / 2) >= 3)
                {
                    bullets.remove(b);
                    i--;
                }
            }

            if (tick == 6)
            {
                hitTarget(2, target);

                int fx = 20;
                if (side == 0)
                    fx = -20;

                // The hit's vertical offset uses the caster's height, not the target's.
                World.addSprite((short) 8, 0,
                                     target.x, target.y - (player.height / 2),
                                     side, owner);

                World.addSprite((short) 0, 0,
                                     player.x + fx, player.y - (player.height / 2) + 2,
                                     side, owner);
            }
        }
    }

    private void phaseBarrage()
    {
        Projectile b;
        Actor pc;
        int yoffset;
        // The cast point sits 20 to the left or right of originX depending on heading, and is set
        // again each tick while the opponent is up.
        if (!isOpponentDown(1))
        {
            if (player.direction == 0)
                x = originX - 20;
            else
                x = originX + 20;
        }

        // Shots start after step 5, or from step 10 for attack 56, fire every third step, and stop
        // once the list is used up or endTick is passed.
        if ((tick > 5) &&
            ((type != 56) || (tick >= 10)) &&
            (spawnIndex < targets.size()) &&
            (tick % 3 == 0) &&
            (tick <= life))
        {
            final SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
            spawnIndex++;

            if ((entry != null) && ((pc = Actor.find((int) entry.id, entry.kind)) != null))
            {
                yoffset = 0;
                if (type == 56)
                {
                    // For attack 56 the aim point is 20 above the target's top rather than at its
                    // feet.
                    yoffset = pc.height + 20;
                }

                b = aimBolt(pc.x - x, (pc.y - yoffset) - y, new Projectile());
                // The target is kept on the projectile so the attack 56 impact can be placed at
                // the target's current position when it lands.
                b.target = pc;

                bullets.add(b);
            }
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.update();

            if (b.age >= b.life)
            {
                if (type == 31)
                    World.addSprite((short) 38, 0,
                                         b.x, b.y, side, owner);

                else if (type == 55)
                    World.addSprite((short) 41, 0,
                                         b.x, b.y, side, owner);

                else if (type == 56)
                {
                    playSound(5, 5, 10, true);

                    World.addSprite((short) 39, 1,
                                         b.target.x, b.target.y - b.target.height - 20,
                                         b.target.id, b.target.kind, (byte) 0, owner);
                }

                World.addSprite((short) 93, 1,
                                     b.x, b.y,
                                     side, owner);
                bullets.remove(b);
                i--;
            }
        }

        // This is a strict comparison, unlike the other phases, so the stage runs at least one
        // tick past endTick.
        if (tick > life)
        if (bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void phaseSummon()
    {
        // The early return ends the stage without any final effects, even if one would have fallen
        // on that step.
        if (tick >= life)
        {
            finishStage();
            return;
        }

        else
            if (tick > 4)
            if (tick % 5 == 0)
            if (!isOpponentDown(2))
            {
                if (type == 16)
                {
                    hitTarget(0, target);

                    World.addSprite((short) 3,
                                         0,
                                         target.x + MathUtil.signed(15),
                                         target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                         side, owner);
                }

                else if (type == 51)
                {
                    hitTarget(1, target);

                    World.addSprite((short) 1,
                                         0,
                                         target.x + MathUtil.signed(15),
                                         target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                         side, owner);
                }

                World.addSprite((short) 93, 1,
                                     target.x + MathUtil.signed(15),
                                     target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                     side, owner);
            }
    }

    private void phaseRecover()
    {
        if ((tick >= life) || isOpponentDown(1))
        {
            // Movement and visibility are restored only if the opponent is still up; finishStage
            // runs either way.
            if (!isOpponentDown(1))
            {
                player.velX = 0;
                player.velY = 0;
                player.hidden = false;
                if (player.effect != null)
                player.effect.setMode((byte) 0);
            }

            int fx = 30;
            if (side == 0)
                fx = -30;

            if (!isOpponentDown(1))
            {
                if (type == 29)
                {
                    hitTarget(2, target);
                    World.addSprite((short) 26,
                                         0,
                                         player.x + fx, player.y - 5,
                                         side, owner);
                }
                else
                {
                    World.addSprite((short) 19,
                                         0,
                                         player.x + fx, player.y - (player.height / 2),
                                         side, owner);
                    hitTarget(1, target);
                }

                World.addSprite((short) 93,
                                     0,
                                     player.x + fx, player.y - (player.height / 2),
                                     side, owner);
            }

            finishStage();
            return;
        }

        else
        {
            /* Keep moving unless the next position is blocked.
             */
            player.velX = this.vx;
            player.velY = this.vy;

            // The tile at the next position decides whether to move; if it is blocked, both
            // velocity parts are zeroed for this tick.
            if (Audio.isBlocked(Game.map.tileAt(player.x + player.velX, player.y + player.velY)))
            {
                player.velX = 0;
                player.velY = 0;
            }
        }
    }

    private void phaseShotsA()
    {
        // The finish check runs before the update loop, so projectiles left on the finishing tick
        // still advance once more.
        if ((tick >= life) && (bullets.size() == 0))
            finishStage();

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.update();

            if (b.age >= b.life)
            {
                if (b.kind == 0)
                {
                    World.addSprite((short) 1,
                                         0, targetX + MathUtil.signed(20), targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, targetX, targetY, side, owner);
                }
                else if (b.kind == 1)
                {
                    World.addSprite((short) 1,
                                         0, targetX + MathUtil.signed(20), targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, targetX, targetY, side, owner);
                }
                bullets.remove(b);
                i--;
            }
        }

        if (tick == 3)
        {
            // A single bolt fired at step 3 travels from the cast point to the boss position; its
            // landing effects appear at bossX and bossY.
            b = aimBolt(targetX - x, targetY - y, new Projectile());
            b.kind = 1;
            World.addSprite((short) 1, 0,
                                 x, y, side, owner);
            bullets.add(b);
        }
    }

    private void phaseShotsB()
    {
        if (((tick >= life) && (bullets.size() == 0)) || (isOpponentDown(1)))
            finishStage();

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.update();

            if (b.age >= b.life)
            {
                playSound(5, 5, 10, true);

                if (b.kind == 0)
                {
                    World.addSprite((short) 1,
                                         0, b.targetX + MathUtil.signed(20), b.targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, b.targetX, b.targetY, side, owner);
                }

                else if (b.kind == 1)
                {
                    World.addSprite((short) 1,
                                         0, b.targetX + MathUtil.signed(20), b.targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, b.targetX, b.targetY, side, owner);
                }

                bullets.remove(b);
                i--;
            }
        }

        if ((tick == 5) || (tick == 15))
            player.hidden = true;

        if (tick == 7)
        {
            /* Move the caster away.
             */
            player.x = player.x - (facing * 10);
            // The caster moves 10 units against facing and 20 or 40 units down, and the cast point
            // is then rebuilt from the new spot.
            player.y = player.y + (MathUtil.range(1, 2) * 20);

            y = player.y - (player.height / 2);
            x = player.x;

            // The cast point is 6 above mid-height and 30 to the side the caster faces, to the
            // left when direction is 0.
            y = y - 6;
            if (side == 0)
                x = x - 30;
            else
                x = x + 30;
        }

        if ((tick == 9) || (tick == 19))
            player.hidden = false;

        if (tick == 17)
        {
            /* Move the caster back to its start position.
             */
            player.x = homeX;
            player.y = homeY;

            y = player.y - (player.height / 2);
            x = player.x;

            y = y - 6;
            if (side == 0)
                x = x - 30;
            else
                x = x + 30;
        }

        // The repeated step 13 test is redundant, so shots fire on steps 3, 10, 13 and 20 only.
        if (!isOpponentDown(3))
        if ((tick == 3) ||
            (tick == 10) ||
            (tick == 13) ||
            (tick == 20) ||
            (tick == 13))
        {
            int fx = 30;
            if (side == 0)
                fx = -30;

            // aimBoltAt takes the offset from the hand point to the target's middle, plus both end
            // points explicitly, so it does not depend on castX or castY.
            b = aimBoltTo(target.x - (player.x + fx), (target.y - (target.height / 2)) - (player.y - (player.height / 2)), new Projectile(), player.x + fx, player.y - (player.height / 2), target.x, target.y - (target.height / 2));
            b.kind = 1;

            World.addSprite((short) 1, 0,
                                 x, y, side, owner);
            bullets.add(b);
        }
    }

    private void phaseShotsC()
    {
        if (((tick >= life) && (bullets.size() == 0)) || (isOpponentDown(1)))
            finishStage();

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.update();

            if (b.age >= b.life)
            {
                playSound(5, 5, 10, true);

                if (b.kind == 0)
                {
                    World.addSprite((short) 1,
                                         0, b.targetX + MathUtil.signed(20), b.targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, b.targetX, b.targetY, side, owner);
                }

                else if (b.kind == 1)
                {
                    World.addSprite((short) 1,
                                               0, b.targetX + MathUtil.signed(20), b.targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, b.targetX, b.targetY, side, owner);
                }

                else if (b.kind == 2)
                {
                    World.addSprite((short) 1,
                                         0, b.targetX + MathUtil.signed(20), b.targetY + MathUtil.signed(20), side, owner);

                    World.addSprite((short) 35,
                                               0, b.targetX, b.targetY, side, owner);

                    World.addSprite((short) 108, 5,
                                         b.targetX, b.targetY, side, owner);
                }

                bullets.remove(b);
                i--;
            }
        }

        if ((tick == 5) || (tick == 14))
            player.hidden = true;

        if (tick == 7)
        {
            /* Move the caster away.
             */
            player.x = player.x - (facing * 10);
            player.y = player.y + (MathUtil.range(1, 2) * 20);

            y = player.y - (player.height / 2);
            x = player.x;

            y = y - 6;
            if (side == 0)
                x = x - 30;
            else
                x = x + 30;
        }

        // On step 15 the caster is returned home and shown again on the same tick, because the
        // hidden flag is cleared after it was set at 14.
        if (tick == 15)
        {
            /* Move the caster back to its start position.
             */
            player.x = homeX;
            player.y = homeY;

            y = player.y - (player.height / 2);
            x = player.x;

            y = y - 6;
            if (side == 0)
                x = x - 30;
            else
                x = x + 30;
        }

        // Step 15 also sets hidden, but this later check clears it within the same tick, so the
        // caster stays visible.
        if (tick == 9 || tick == 15)
            player.hidden = false;

        if (!isOpponentDown(3))
        if ((tick == 3) ||
            (tick == 10) ||
            (tick == 13))
        {
            int fx = 30;
            if (side == 0)
                fx = -30;

            b = aimBoltTo(target.x - (player.x + fx), (target.y - (target.height / 2)) - (player.y - (player.height / 2)), new Projectile(), player.x + fx, player.y - (player.height / 2), target.x, target.y - (target.height / 2));
            b.kind = 1;
            // Only the step 10 shot is kind 2, which adds one extra impact effect when it lands.
            if (tick == 10)
                b.kind = 2;
            World.addSprite((short) 1, 0,
                                 x, y, side, owner);
            bullets.add(b);
        }
    }

    private void phaseSwarm()
    {
        if (tick >= life)
        {
            finishStage();
        }
        else
        {
            if (tick > 4)
            if (tick % 5 == 0)
            if (target != null)
            {
                playSound(5, 5, 10, true);

                hitTarget(1, target);

                World.addSprite((short) 38, 1,
                                     target.x + MathUtil.signed(15), target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                     side, owner);

                if (tick == 10)
                    World.addSprite((short) 108, 3,
                                         target.x + MathUtil.signed(15),
                                         target.y - MathUtil.range(0, (3 * (target.height / 4))),
                                         side, owner);
            }

            // A short-lived particle is added every tick before endTick, spread around a point 20
            // behind the cast point.
            if (player != null)
            {
                int px = x - 20;
                if (side == 0)
                    px = x + 20;

                // hy falls back to 25 when the caster's height is 0 or 1, so the vertical spread
                // is never zero.
                int hy = 25;
                if (player.height > 1)
                    hy = (player.height / 2);

                Bullet bt = new Bullet(px + MathUtil.signed(20), y + MathUtil.signed(hy));
                bullets.add(bt);
            }
        }

        Bullet b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Bullet) bullets.get(i);

            b.age++;
            // Particles last four ticks.
            if (b.age >= 4)
            {
                bullets.remove(b);
                i--;
            }
        }
    }

    private void phaseHoming()
    {
        if (tick >= 4)
        {
            if (player != null)
            if (MathUtil.nextInt(2) == 0)
            {
                player.shake = MathUtil.signed(2);

                lockTarget = player.shake;
            }

            Actor pc;
            Projectile b;
            // From step 4 on, one listed target is consumed every even step; bad entries use up
            // their slot without firing.
            if (tick % 2 == 0)
            if (spawnIndex < targets.size())
            {
                final SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
                spawnIndex++;

                if ((entry != null) && ((pc = Actor.find((int) entry.id, entry.kind)) != null))
                {
                    b = aimBolt(pc.x - x, pc.y - (player.height / 2) - y, new Projectile());
                    // The kind is chosen at random from 0 to 5.
                    b.kind = MathUtil.nextInt(6);

                    bullets.add(b);
                }
            }
        }

        // Shake is cleared before finishing so the caster is not left offset once the barrage
        // ends.
        if (tick >= life)
        if (bullets.size() == 0)
        {
            if (player != null)
                player.shake = 0;

            finishStage();
        }

        Projectile b;
        for (int i = 0; i < bullets.size(); i++)
        {
            b = (Projectile) bullets.get(i);

            b.update();

            if (b.age >= b.life)
            {
                if (type == 49)
                    World.addSprite((short) 1, 0,
                                               b.x, b.y, side, owner);

                else if (type == 50)
                    World.addSprite((short) 35, 0,
                                               b.x, b.y, side, owner);

                World.addSprite((short) 93, 2,
                                     b.x, b.y, side, owner);
                bullets.remove(b);
                i--;
            }
        }
    }

	private void strikeOpponent()
    {
        // Hits land every fifth tick, and only while a target with positive height is set.
        if(target != null && target.height > 0 && tick % 5 == 0)
        {
            int variant = 0;
            // Action 33 upgrades the hit to variant 2 and adds an extra effect on the target.
            if(type == 33)
            {
                variant = 2;
                if(!isOpponentDown(2))
                    World.addSprite((short)8, 0, target.x, target.y - target.height / 2, side, owner);
            }
            hitTarget(variant, target);
            if(!isOpponentDown(1))
            {
                int offset = 28;
                if(player.dir == 0)
                    offset = -28;
                if(type == 176)
                {
                    World.addSprite((short)114, 0, player.x + offset - (facing << 3), player.y - player.lift - (player.height / 3 << 1) + 5, (byte)player.dir, owner);
                    World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                } else
                {
                    World.addSprite((short)25, variant, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
                    World.addSprite((short)93, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
                }
            }
        }
        // When the stage ends with action 176, one last impact is spawned before finishing, so it
        // still lands.
        if(tick >= life)
        {
            if(type == 176 && !isOpponentDown(1))
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
            finishStage();
        }
    }

    private void introSequence()
    {
        // Four hits at ticks 0, 5, 10 and 15 before the spawn at tick 20.
        if(tick < 20 && tick % 5 == 0)
        {
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
            {
                Sprite.knockBack(-6, target);
                // Only team 1 targets are moved to state 3, and never from state 4.
                if(target.faction == 1 && target.state != 4)
                    target.state = 3;
                World.addSprite((short)8, 0, target.x, target.y - player.height / 2, side, owner);
            }
            if(!isOpponentDown(1))
                World.addSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
        }
        if(tick == 20)
        {
            int sx = -15;
            if(side == 0)
                sx = 15;
            // This spawn gets 450 where introCharge passes 150.
            World.addSprite((short)30, 0, targetX + sx, targetY, 450, side, owner);
        }
        if(tick == 32)
        {
            playSound(5, 5, 10, true);
            hitTarget(2, target);
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
                World.addSprite((short)8, 0, target.x, target.y - player.height / 2, side, owner);
            if(!isOpponentDown(1))
            {
                World.addSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
                World.addSprite((short)54, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
            }
        }
        if(tick >= life)
            finishStage();
    }

    private void introCharge()
    {
        // Same steps as introSequence, packed into ticks 4, 5 and 15.
        if(tick == 4)
        {
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
            {
                Sprite.knockBack(-6, target);
                if(target.faction == 1 && target.state != 4)
                    target.state = 3;
                World.addSprite((short)8, 0, target.x, target.y - player.height / 2, side, owner);
            }
            if(!isOpponentDown(1))
                World.addSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
        }
        if(tick == 5)
        {
            int sx = -15;
            if(side == 0)
                sx = 15;
            World.addSprite((short)30, 0, targetX + sx, targetY, 150, side, owner);
        }
        if(tick == 15)
        {
            playSound(5, 5, 10, true);
            hitTarget(2, target);
            int offset = 28;
            if(side == 0)
                offset = -28;
            if(!isOpponentDown(2))
            {
                World.addSprite((short)8, 0, target.x, target.y - player.height / 2, side, owner);
                World.addSprite((short)108, 0, target.x, target.y - player.height / 2, side, owner);
            }
            if(!isOpponentDown(1))
            {
                World.addSprite((short)25, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
                World.addSprite((short)54, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
            }
        }
        if(tick >= life)
            finishStage();
    }

    private void spreadShot()
    {
        if(tick >= life)
        {
            if(!isOpponentDown(1))
            {
                int offset = 20;
                if(side == 0)
                    offset = -20;
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, owner);
                offset = 13;
                if(side == 0)
                    offset = -13;
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, owner);
                offset = 5;
                if(side == 0)
                    offset = -5;
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, owner);
            }
            if(!isOpponentDown(2))
            {
                playSound(3, 5, 10, false);
                hitTarget(1, target);
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
            }
            finishStage();
        }
    }

    private void spreadShotAlt()
    {
        if(tick >= life)
        {
            if(!isOpponentDown(1))
            {
                int offset = 20;
                if(side == 0)
                    offset = -20;
                World.addSprite((short)16, 0, player.x + offset, player.y - player.lift - player.height / 2 - 10, side, owner);
                offset = 15;
                // The offsets differ by side here (15 and 10 against 13 and 5), so the spread is
                // not mirrored.
                if(side == 0)
                    offset = -13;
                World.addSprite((short)16, 0, player.x + offset, player.y - player.lift - player.height / 2 - 7, side, owner);
                offset = 10;
                if(side == 0)
                    offset = -5;
                World.addSprite((short)16, 0, player.x + offset, player.y - player.lift - player.height / 2 - 4, side, owner);
            }
            if(!isOpponentDown(2))
            {
                hitTarget(1, target);
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
            }
            finishStage();
        }
    }

    private void dashAttack()
    {
        if(tick < life && !isOpponentDown(3))
        {
            // The flag is set only in four windows, 13 to 19, 23 to 25, 29 to 31 and 35 to 37; it
            // is clear on the hit ticks 20, 26, 32 and 38 and between them.
            if(tick > 12 && tick < 20 || tick > 22 && tick < 26 || tick > 28 && tick < 32 || tick > 34 && tick < 38)
                player.flagged = true;
            else
                player.flagged = false;
            // This must come before the launch block below, which reads ticks on the same tick.
            if(tick == 17)
            {
                player.y = target.y;
                ticks = 8;
            }
            // Launch of the target: ticks is 8 at tick 17 and halves each step, adding 8+4+2 = 14
            // to lift over ticks 17 to 19.
            if(tick < 20 && tick >= 17)
            {
                target.lift += ticks;
                ticks /= 2;
            }
            if(tick >= 20 && tick < 26)
            {
                ticks = 0;
                target.lift = 20;
                player.lift = 15;
            }
            if(tick == 20)
            {
                playSound(5, 5, 10, true);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = originX - offset;
                // The player's y is set from the anchor plus half the target's height, so each hit
                // lines up with the target's middle whatever its size.
                player.y = originY + target.height / 2;
                hitTarget(0, target);
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
            }
            if(tick >= 26 && tick < 32)
            {
                target.lift = 30;
                player.lift = 25;
            }
            if(tick == 26)
            {
                playSound(5, 5, 10, true);
                // Each later hit flips side and turns the player to match, so the strikes
                // alternate left and right of the anchor.
                toggleSide();
                player.dir = side;
                int offset = 30;
                if(side == 0)
                    offset = -30;
                player.x = originX - offset;
                player.y = originY + target.height / 2;
                hitTarget(0, target);
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 2, player.x + offset, player.y - player.lift - player.height / 2 + 5, side, owner);
            }
            if(tick == 32)
            {
                toggleSide();
                player.dir = side;
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = originX - offset;
                player.y = originY + target.height / 2;
                hitTarget(0, target);
                target.lift = 40;
                player.lift = 35;
                World.addSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
            }
            if(tick == 38)
            {
                toggleSide();
                player.dir = side;
                Projectile bolt = new Projectile();
                int offset = 20;
                if(side == 0)
                    offset = -20;
                // swap the anchor and spawn points, then fly back toward the old anchor
                int rx = originX;
                int ry = originY;
                originX = targetX;
                originY = targetY;
                targetX = rx;
                targetY = ry;
                int vx = originX - (targetX - offset);
                int vy = originY - targetY;
                player.x = targetX - offset;
                player.y = targetY;
                player.lift = 0;
                target.lift = 0;
                aimBolt(vx, vy, bolt);
                player.velX = bolt.vx;
                // velY is negated when copied from the bolt, so the bolt's vertical sign is the
                // opposite of the player's.
                player.velY = -bolt.vy;
                player.homeX = bolt.targetX;
                player.homeY = bolt.targetY;
            }
            // Once the player comes within reach of its aim point, motion stops and the aim is
            // reset to the current position so it stays put.
            if(tick > 38 && Actor.distance(player.x, player.y, player.homeX, player.homeY) < reach)
            {
                player.velX = 0;
                player.velY = 0;
                player.homeX = player.x;
                player.homeY = player.y;
            }
        } else
        {
            if(!isOpponentDown(2))
            {
                hitTarget(2, target);
                World.addSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
            }
            if(!isOpponentDown(1))
            {
                int offset = 30;
                if(side == 0)
                    offset = -30;
                World.addSprite((short)26, 0, player.x + offset, player.y - 5, side, owner);
                player.velX = 0;
                player.velY = 0;
                player.homeX = player.x;
                player.homeY = player.y;
                // Clearing the flag here matters because the stage can end early inside a flagged
                // window when the opponent goes down.
                player.flagged = false;
            }
            finishStage();
        }
    }

    private void dashAttackShort()
    {
        if(tick < life && !isOpponentDown(3))
        {
            // Same four-strike pattern as dashAttack, started 10 ticks earlier, with three flag
            // windows instead of four.
            if(tick > 2 && tick < 10 || tick > 12 && tick < 16 || tick > 18 && tick < 22)
                player.flagged = true;
            else
                player.flagged = false;
            if(tick == 7)
            {
                player.y = target.y;
                ticks = 8;
            }
            if(tick < 10 && tick >= 7)
            {
                target.lift += ticks;
                ticks /= 2;
            }
            if(tick >= 10 && tick < 16)
            {
                ticks = 0;
                target.lift = 20;
                player.lift = 15;
            }
            if(tick == 10)
            {
                playSound(5, 5, 10, true);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = originX - offset;
                player.y = originY + target.height / 2;
                hitTarget(0, target);
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
            }
            if(tick >= 16 && tick < 22)
            {
                target.lift = 30;
                player.lift = 25;
            }
            if(tick == 16)
            {
                playSound(5, 5, 10, true);
                toggleSide();
                player.dir = side;
                int offset = 30;
                if(side == 0)
                    offset = -30;
                player.x = originX - offset;
                player.y = originY + target.height / 2;
                hitTarget(0, target);
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 2, player.x + offset, player.y - player.lift - player.height / 2 + 5, side, owner);
            }
            if(tick == 22)
            {
                toggleSide();
                player.dir = side;
                int offset = 20;
                if(side == 0)
                    offset = -20;
                player.x = originX - offset;
                player.y = originY + target.height / 2;
                hitTarget(0, target);
                target.lift = 40;
                player.lift = 35;
                World.addSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
                // The finishing hit is applied inside the tick 22 strike, so the final knock
                // happens there rather than when the stage ends.
                if(!isOpponentDown(2))
                {
                    hitTarget(2, target);
                    World.addSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                }
            }
            // Unlike dashAttack no flight is launched here, so this only stops the player once it
            // is inside reach of its aim point.
            if(tick > 23 && Actor.distance(player.x, player.y, player.homeX, player.homeY) < reach)
            {
                player.velX = 0;
                player.velY = 0;
                player.homeX = player.x;
                player.homeY = player.y;
            }
        } else
        {
            if(!isOpponentDown(1))
            {
                int offset = 30;
                if(side == 0)
                    offset = -30;
                World.addSprite((short)26, 0, player.x + offset, player.y - 5, side, owner);
                World.addSprite((short)108, 3, player.x + offset, player.y - 35, side, owner);
                player.velX = 0;
                player.velY = 0;
                player.homeX = player.x;
                player.homeY = player.y;
                player.flagged = false;
            }
            finishStage();
        }
    }

    private void projectileVolley()
    {
        if(tick < life && !isOpponentDown(3))
        {
            for(int i = 0; i < bullets.size(); i++)
            {
                Projectile bolt;
                (bolt = (Projectile)bullets.get(i)).update();
                // A bolt's first update past its flight time snaps it onto the target and stops
                // it, so it ends on the target wherever the target moved during flight.
                if(bolt.age == bolt.life + 1)
                {
                    bolt.vx = 0;
                    bolt.vy = 0;
                    bolt.x = target.x;
                    bolt.y = target.y;
                }
                // A bolt lingers 10 updates after landing, then is dropped; the index steps back
                // so the element shifted into slot i is not skipped.
                if(bolt.age > bolt.life + 10)
                {
                    bullets.remove(bolt);
                    i--;
                }
            }

            // While tick is below endTick, which the enclosing branch already requires, this block
            // always runs, so the rise-and-hold timing below is set by tick alone.
            if(tick <= life)
            {
                if(tick == 21)
                    ticks = 12;
                // Rise of the target: ticks starts at 12 and drops by 2 over ticks 21 to 26,
                // adding 12+10+8+6+4+2 = 42 to lift in total.
                if(tick >= 21 && tick <= 26)
                {
                    target.lift += ticks;
                    ticks -= 2;
                }
                // After the rise the pair is held in the air: the player matches the target's y
                // and sits 5 below its lift (40 against 45).
                if(tick > 26)
                {
                    ticks = 0;
                    hitTarget(-1, target);
                    player.y = target.y;
                    player.velX = 0;
                    player.lift = 40;
                    target.lift = 45;
                } else
                if(tick == 24)
                {
                    hitTarget(-1, target);
                    int sx = target.x - 10;
                    if(side == 0)
                        sx = target.x + 10;
                    int vx = sx - player.x;
                    player.velX = vx / 4;
                } else
                if(tick >= 22)
                    hitTarget(-1, target);
            }
            if(tick == 5 || tick == 37)
            {
                playSound(5, 5, 10, true);
                if(tick == 5)
                    hitTarget(0, target);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
            }
            if(tick == 10 || tick == 42)
            {
                if(tick == 10)
                    hitTarget(0, target);
                int offset = 30;
                if(side == 0)
                    offset = -30;
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 2, player.x + offset, player.y - player.lift - player.height / 2 + 5, side, owner);
            }
            if(tick == 47)
            {
                int offset = 20;
                if(side == 0)
                    offset = -20;
                World.addSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
            }
            if(tick == 12)
                World.addSprite((short)30, 0, player.x, player.y - player.height / 2, 300, side, owner);
            if(tick == 22)
            {
                playSound(5, 5, 10, true);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                hitTarget(0, target);
                World.addSprite((short)19, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                // The muzzle effect here uses spawnX, not player.x, because the player has been
                // moved beside the target while the bolt starts from the spawn point.
                World.addSprite((short)16, 1, targetX + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
                // The bolt is aimed from the spawn point, so it flies in from where the stage
                // began rather than from the player's current position.
                Projectile bolt = aimBolt(target.x - targetX, target.y - targetY, new Projectile());
                bullets.add(bolt);
            }
        } else
        {
            if(!isOpponentDown(1))
            {
                player.velX = 0;
                player.lift = 0;
            }
            finishStage();
        }
    }

    private void projectileVolleyShort()
    {
        if(tick < life && !isOpponentDown(3))
        {
            for(int i = 0; i < bullets.size(); i++)
            {
                Projectile bolt;
                (bolt = (Projectile)bullets.get(i)).update();
                if(bolt.age == bolt.life + 1)
                {
                    bolt.vx = 0;
                    bolt.vy = 0;
                    bolt.x = target.x;
                    bolt.y = target.y;
                }
                // This variant keeps a landed bolt for only 5 updates before removing it.
                if(bolt.age > bolt.life + 5)
                {
                    // Stepping i back after removal keeps the next bolt from being skipped when
                    // the list shifts down.
                    bullets.remove(bolt);
                    i--;
                }
            }

            // Same rise and hold as the long volley, shifted to start at tick 1; the extra
            // condition tick <= 14 only limits it when endTick is larger than 14.
            if(tick <= 14)
            {
                if(tick == 1)
                    ticks = 12;
                if(tick > 0 && tick <= 6)
                {
                    target.lift += ticks;
                    ticks -= 2;
                }
                if(tick > 6)
                {
                    ticks = 0;
                    hitTarget(-1, target);
                    player.y = target.y;
                    player.velX = 0;
                    player.lift = 40;
                    target.lift = 45;
                } else
                if(tick == 4)
                {
                    hitTarget(-1, target);
                    int sx = target.x - 10;
                    if(side == 0)
                        sx = target.x + 10;
                    int vx = sx - player.x;
                    player.velX = vx / 4;
                } else
                if(tick >= 2)
                    hitTarget(-1, target);
            }
            if(tick == 8 || tick == 12)
            {
                playSound(5, 5, 10, true);
                hitTarget(1, target);
                int offset = 20;
                if(side == 0)
                    offset = -20;
                World.addSprite((short)10, 0, target.x, target.y - target.lift - target.height / 2, side, owner);
                World.addSprite((short)16, 1, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
                World.addSprite((short)108, 2, player.x + offset, player.y - player.lift - player.height / 2 - 10 + 5, side, owner);
            }
            // The bolt is fired on the first tick here, so it is in flight during the rise.
            if(tick == 1)
            {
                Projectile bolt = aimBolt(target.x - targetX, target.y - targetY, new Projectile());
                bullets.add(bolt);
            }
        } else
        {
            if(!isOpponentDown(1))
            {
                player.velX = 0;
                player.lift = 0;
            }
            finishStage();
        }
    }

    private void fireBarrage()
    {
        Bullet projectile = null;
        // keeps running until the timer is up and every bullet has expired
        if((tick < life || bullets.size() != 0) && !isOpponentDown(1))
        {
            if(tick == 5)
            {
                int sx = 30;
                // These checks test side == 2, while offsets elsewhere test side == 0, so the two
                // groups flip on different side values.
                if(side == 2)
                    sx = -30;
                projectile = new Bullet(player.x + sx, player.y);
                effects.add(projectile);
            }
            if(tick == 10)
            {
                int sx = -10;
                if(side == 2)
                    sx = 10;
                projectile = new Bullet(player.x + sx, player.y - 35);
                effects.add(projectile);
            }
            if(tick == 15)
            {
                int sx = -10;
                if(side == 2)
                    sx = 10;
                projectile = new Bullet(player.x + sx, player.y + 35);
                effects.add(projectile);
            }
            if(tick >= 18)
            {
                // From tick 18 the barrage fires every third tick; the sound below plays every
                // tick from 18 on, not only on firing ticks.
                if(tick % 3 == 0)
                    if(spawnIndex >= targets.size())
                    {
                        int offset = 12;
                        if(side == 0)
                            offset = -12;
                        // Each source, the player and every helper, fires with a one in three
                        // chance per firing tick.
                        if(MathUtil.nextInt(3) == 0)
                        {
                            int tx = (player.x + offset) + facing * 120 + MathUtil.signed(20);
                            int ty = player.y - player.lift - (player.height / 3 << 1) + 10 - player.height / 2 + MathUtil.signed(80);
                            World.addSprite((short)13, 0, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, tx, ty, side, owner);
                        }
                        for(int j = 0; j < effects.size(); j++)
                        {
                            projectile = (Bullet)effects.get(j);
                            if(MathUtil.nextInt(3) == 0)
                            {
                                int sx = -20;
                                if(side == 2)
                                    sx = 20;
                                int tx = (projectile.x + offset + sx) + facing * 120 + MathUtil.signed(20);
                                int ty = projectile.y - player.height / 2 + MathUtil.signed(80);
                                World.addSprite((short)13, 0, projectile.x + offset + sx, projectile.y - player.height / 2, tx, ty, side, owner);
                            }
                        }

                    } else
                    {
                        SpawnEntry frameRef = (SpawnEntry)targets.get(spawnIndex);
                        spawnIndex++;
                        Actor recruit;
                        // An empty entry, or one whose actor cannot be found, still uses up its
                        // slot, so the queue always advances.
                        if(frameRef != null && (recruit = Actor.find((int)frameRef.id, frameRef.kind)) != null)
                        {
                            int oldDir = 0;
                            // The shot faces 2 when the recruit is to the right of the player and
                            // 0 otherwise.
                            if(player.x < recruit.x)
                                oldDir = 2;
                            int offset = 12;
                            if(side == 0)
                                offset = -12;
                            World.addSprite((short)13, 2, player.x + offset, player.y - player.lift - (player.height / 3 << 1) + 10, recruit.spriteId, recruit.faction, (byte)oldDir, owner);
                            for(int j = 0; j < effects.size(); j++)
                            {
                                projectile = (Bullet)effects.get(j);
                                int sx = -20;
                                if(side == 2)
                                    sx = 20;
                                World.addSprite((short)13, 2, projectile.x + offset + sx, projectile.y - player.height / 2, recruit.spriteId, recruit.faction, (byte)oldDir, owner);
                            }

                        }
                    }
                playSound(15, 5, 10, true);
            }
            for(int j = 0; j < effects.size(); j++)
            {
                projectile = (Bullet)effects.get(j);
                projectile.age++;
            }

            for(int i = 0; i < bullets.size(); i++)
            {
                projectile = (Bullet)bullets.get(i);
                projectile.age++;
                // Bullets last exactly three updates; the index steps back after removal so none
                // is skipped.
                if(projectile.age >= 3)
                {
                    bullets.remove(projectile);
                    i--;
                }
            }

        } else
        {
            finishStage();
        }
    }


    // ---------------------------------------------------------------- Phase behavior

    // Hidden dash to the other side of the target, leaving a particle trail.
    private void phasePhantomDash() {
        // The phase ends early if the opponent goes down; in both cases control passes to the
        // closing code below.
        if (tick < life && !isOpponentDown(1)) {
            if (tick >= 12 && tick <= 20) {
                player.invisible = true;
                if (player == World.session) {
                    Hero.initialized = false;
                }
            } else {
                player.invisible = false;
            }

            if (tick == 16) {
                int offset = 220;
                if (side == 0) {
                    offset = -220;
                }
                // The 220-unit jump is made while the player is invisible (steps 12 to 20), so it
                // does not show on screen.
                player.x += offset;
                // homeX moves with the player so later phases measure from the new position, not
                // the starting one.
                homeX = player.x;
                // After the jump the player is on the other side, so side flips between 0 and 2
                // and the facing follows it.
                side = (byte) (side == 0 ? 2 : 0);
                player.direction = side;
            }
            if (tick == 12) {
                Sprite.knockBack(-10, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                World.addSprite((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }
            if (tick == 29) {
                playSound(5, 5, 10, true);
                hitTarget(2, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                if (!isOpponentDown(2)) {
                    World.addSprite((short) 8, 0, target.x, target.y - target.height / 2, side, owner);
                }
                World.addSprite((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }

            if (tick > 20) {
                if (tick < 27) {
                    if (side == 0) {
                        // The dash speed is four times player.speed; the shift sign follows the
                        // side the player now faces after the step 16 swap.
                        player.velX = -player.moveSpeed << 2;
                    } else {
                        player.velX = player.moveSpeed << 2;
                    }
                    // A particle is added only on even steps, except for attack 35, which leaves
                    // one on every step.
                    if (tick % 2 == 0 || type == 35) {
                        // The particle is placed half a step's movement behind the player, so the
                        // trail lags the dash rather than sitting on it.
                        Bullet trail = new Bullet(player.x - player.velX / 2, player.y);
                        bullets.add(trail);
                    }
                } else {
                    // Camera tracking was turned off while invisible and is restored here once the
                    // dash movement stops.
                    if (player == World.session) {
                        Hero.initialized = true;
                    }
                    player.velX = 0;
                }

                // trail particles live for three double-steps
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet trail = (Bullet) bullets.get(i);
                    trail.age++;
                    // tick / 2 >= 3 first holds at tick 6, so each trail particle survives six
                    // steps before removal.
                    if (trail.age / 2 >= 3) {
                        // Removing the current element shifts later ones down, so i is stepped
                        // back to avoid skipping the next particle.
                        bullets.remove(trail);
                        i--;
                    }
                }
            }
            return;
        }

        // Reached once steps run out or the opponent is down; the local player gets control back
        // afterwards.
        finishStage();
        if (player == World.session) {
            World.setPlayerControl(true);
        }
    }

    // Faster hidden dash with extra hit and dust effects.
    private void phasePhantomDashBurst() {
        if (tick < life && !isOpponentDown(1)) {
            if (tick >= 4 && tick <= 11) {
                player.invisible = true;
                if (player == World.session) {
                    Hero.initialized = false;
                }
            } else {
                player.invisible = false;
            }

            // Same jump as the slower dash, but at step 7 inside the shorter invisible window of
            // steps 4 to 11.
            if (tick == 7) {
                int offset = 220;
                if (side == 0) {
                    offset = -220;
                }
                player.x += offset;
                homeX = player.x;
                side = (byte) (side == 0 ? 2 : 0);
                player.direction = side;
            }
            if (tick == 3) {
                Sprite.knockBack(-10, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                World.addSprite((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }
            if (tick == 20) {
                playSound(5, 5, 10, true);
                hitTarget(2, target);
                int offset = 20;
                if (side == 0) {
                    offset = -20;
                }
                if (!isOpponentDown(2)) {
                    World.addSprite((short) 8, 0, target.x, target.y - target.height / 2, side, owner);
                    World.addSprite((short) 108, 5, target.x, target.y - target.height / 2, side, owner);
                }
                World.addSprite((short) 0, 0, player.x + offset, player.y - player.height / 2 + 2, side, owner);
            }

            if (tick > 11) {
                if (tick < 18) {
                    if (side == 0) {
                        player.velX = -player.moveSpeed << 2;
                    } else {
                        player.velX = player.moveSpeed << 2;
                    }
                    if (tick % 2 == 0 || type == 35) {
                        Bullet trail = new Bullet(player.x - player.velX / 2, player.y);
                        bullets.add(trail);
                    }
                    // Dust under the feet is only spawned while the opponent is still up.
                    if (!isOpponentDown(1)) {
                        World.addSprite((short) 109, 0, player.x, player.y + 5, side, owner);
                    }
                } else {
                    if (player == World.session) {
                        Hero.initialized = true;
                    }
                    player.velX = 0;
                }

                // trail particles live for three double-steps
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet trail = (Bullet) bullets.get(i);
                    trail.age++;
                    // Same six-step lifetime as the slower dash trail.
                    if (trail.age / 2 >= 3) {
                        bullets.remove(trail);
                        i--;
                    }
                }
            }
            return;
        }

        finishStage();
        if (player == World.session) {
            World.setPlayerControl(true);
        }
    }

    // Steps forward and back, then strikes at the anchor point.
    private void phaseCrossShots() {
        if (!isOpponentDown(1)) {
            // Steps 0 and 1 move forward and steps 2 to 4 move back by the same speed, so the
            // player ends roughly where it began.
            if (tick < 2) {
                player.velX = swing;
            } else if (tick < 5) {
                player.velX = -swing;
            } else {
                player.velX = 0;
            }
        }

        // The strike happens exactly at stepCount; only attack 144 deals damage, other attacks
        // only show an effect.
        if (tick == life) {
            if (!isOpponentDown(1)) {
                player.velX = 0;
            }
            if (type == 144) {
                World.addSprite((short) 11, 0, anchorX + MathUtil.signed(5), anchorY + MathUtil.signed(10), side, owner);
                hitTarget(0, target);
            } else {
                World.addSprite((short) 1, 0, anchorX + MathUtil.signed(15), anchorY + MathUtil.signed(15), side, owner);
            }

            // With stepCount of 4 or more the phase ends at the strike; shorter phases end at step
            // 4 below instead.
            if (life >= 4) {
                if (!isOpponentDown(1)) {
                    player.velX = 0;
                }
                finishStage();
            }
        }
        // When stepCount is under 4 the strike already happened, so the phase waits until step 4
        // to finish.
        if (life < 4) {
            if (tick == 4) {
                if (!isOpponentDown(1)) {
                    player.velX = 0;
                }
                finishStage();
            }
        }
    }

    // Short lunge, then a single strike whose effect depends on the attack.
    private void phaseSweepShots() {
        if (!isOpponentDown(1)) {
            if (tick < 2) {
                player.velX = swingSpeed;
            } else {
                player.velX = -swingSpeed;
            }
        }

        // Uses >= so the phase still ends if step jumps past stepCount.
        if (tick >= life) {
            if (!isOpponentDown(1)) {
                player.velX = 0;
            }
            if (type == 149) {
                World.addSprite((short) 8, 0, anchorX + MathUtil.signed(5), anchorY + MathUtil.signed(10), side, owner);
                hitTarget(0, target);
            } else if (type == 143) {
                World.addSprite((short) 11, 0, anchorX + MathUtil.signed(5), anchorY + MathUtil.signed(10), side, owner);
                hitTarget(0, target);
            } else {
                World.addSprite((short) 1, 0, anchorX + MathUtil.signed(15), anchorY + MathUtil.signed(15), side, owner);
            }
            finishStage();
        }
    }

    // Area blast that marks every hit target.
    private void phaseDropBombs() {
        if (tick == 7) {
            int wfx = homeX;
            if (side == 0) {
                wfx -= 15;
            } else {
                wfx += 15;
            }
            World.addSprite((short) 89, 0, wfx, homeY + 20, side, owner);
        }

        // From step 7 on, cooldown is held at 6 every step until the phase ends.
        if (tick >= 7) {
            cooldown = 6;
        }

        if (tick >= life) {
            playSound(3, 5, 10, false);

            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                // Missing entries or actors that can no longer be found are skipped rather than
                // stopping the loop.
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.kind);
                if (opp == null) continue;

                World.addSprite((short) 52, 0, opp.x, opp.y + 10, side, owner);
                World.addSprite((short) 8, 0, opp.x, opp.y - opp.height / 2, side, owner);
            }

            finishStage();
        }
    }

    // Aimed burst: charge shot towards the anchor, then hits every target.
    private void phaseAimedBurst() {
        if (tick == 10) {
            if (!isOpponentDown(3)) {
                int tx = anchorX - homeX,
                        ty = anchorY - target.height - homeY - 30;
                aimBolt(tx, ty, null);
                frame = frameForAngle(MathUtil.angle(tx, ty));
                World.addSprite((short) 5, 0, homeX, homeY, side, owner);
                // The phase is lengthened by 10 steps only when the shot is fired, giving the
                // projectile time to travel.
                life += 10;
            }
        }

        if (tick >= life) {
            int splashType = 0;
            // Attacks are compared as character codes; 'C', 'D' and 'E' choose damage level and
            // splash effects.
            if (type == 'D') {
                splashType = 1;
            } else if (type == 'E') {
                playSound(5, 5, 10, true);
                splashType = 2;
                World.addSprite((short) 48, 0, homeX - 30 + MathUtil.signed(10), homeY - 30 + MathUtil.signed(10),
                        side, owner);
                World.addSprite((short) 48, 0, homeX + 30 + MathUtil.signed(10), homeY - 30 + MathUtil.signed(10),
                        side, owner);
            }
            World.addSprite((short) 48, splashType, homeX, homeY, side, owner);

            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.kind);
                if (opp == null) continue;

                if (type == 'C') {
                    hitTarget(0, opp);
                    World.addSprite((short) 1, 0, opp.x, opp.y - opp.height / 2, side, owner);
                } else if (type == 'D') {
                    hitTarget(1, opp);
                    for (int j = 0; j < 2; j++) {
                        World.addSprite((short) 1, 0, opp.x + MathUtil.signed(10),
                                opp.y - opp.height / 2 + MathUtil.signed(10), side, owner);
                    }
                } else if (type == 'E') {
                    // Under 'E' only the first listed target takes a hit; the rest get a linking
                    // effect from the caster instead.
                    if (i == 0) {
                        hitTarget(2, opp);
                    } else {
                        World.addSprite((short) 49, 0, homeX, homeY, opp.targetX, opp.targetY, side, owner);
                    }
                }
                World.addSprite((short) 93, 2, opp.x + MathUtil.signed(10),
                        opp.y - opp.height / 2 + MathUtil.signed(10), side, owner);
            }
            finishStage();
        }
    }

    // Teleport strike: jumps next to the anchor point, strikes, returns home.
    private void phaseTeleportStrike() {
        if (tick < life && !isOpponentDown(1)) {
            // Invisible while leaving (steps 3 to 11) and while returning (26 to 30); the moves at
            // steps 8 and 30 happen inside these windows.
            if (tick >= 3 && tick <= 11 || tick >= 26 && tick <= 30) {
                player.invisible = true;
            } else {
                player.invisible = false;
            }

            if (tick == 8) {
                int n = 20;
                // The player lands 20 units to the side of the anchor, on the side away from its
                // facing.
                if (side == 2) {
                    n = -n;
                }
                player.x = anchorX + n;
                player.y = anchorY;
            }
            if (tick == 12) {
                World.addSprite((short) 1, 0, anchorX + MathUtil.signed(10), anchorY - 5 + MathUtil.signed(10),
                        side, owner);
            }
            if (tick == 20) {
                World.addSprite((short) 1, 0, anchorX + MathUtil.signed(10), anchorY - 5 + MathUtil.signed(10),
                        side, owner);
                hitTarget(0, target);
            }
            if (tick == 30) {
                player.x = homeX;
                player.y = homeY;
            }
        } else {
            // The player is made visible again only if the opponent is still up.
            if (!isOpponentDown(1)) {
                player.invisible = false;
            }
            finishStage();
        }
    }

    // Two strikes at the anchor point.
    private void phaseFlashWarnings() {
        if (tick == 2) {
            World.addSprite((short) 1, 0, anchorX + MathUtil.signed(10), anchorY + MathUtil.signed(10), side, owner);
            hitTarget(0, target);
        }
        if (tick == 6) {
            World.addSprite((short) 1, 0, anchorX + MathUtil.signed(10), anchorY + MathUtil.signed(10), side, owner);
            hitTarget(0, target);
        }
        if (tick >= life)
        {
            finishStage();
        }
    }

    // Projectile to the anchor point that returns to where it started.
    private void phaseSpinProjectiles() {
        Projectile p;
        if (tick == 2) {
            if (!isOpponentDown(1) && player.effect != null) {
                player.effect.setMode((byte) 1);
            }
            p = new Projectile();
            int dx = anchorX - homeX;
            int dy = anchorY - homeY;
            p.mode = 1;
            aimBolt(dx, dy, p);

            bullets.add(p);
        }


        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            // A projectile in mode 1 is the outbound shot; on arrival it strikes and launches a
            // mode 2 shot back.
            if (p.age >= p.life) {
                if (p.mode == 1) {
                    Projectile p2 = new Projectile();
                    World.addSprite((short) 1, 0, anchorX, anchorY, side, owner);
                    hitTarget(1, target);

                    // swap start and end points for the way back
                    int tmp = homeX;
                    homeX = anchorX;
                    anchorX = tmp;
                    tmp = homeY;
                    homeY = anchorY;
                    anchorY = tmp;

                    int dx = anchorX - homeX;
                    int dy = anchorY - homeY;
                    p2.mode = 2;
                    aimBolt(dx, dy, p2);
                    bullets.add(p2);
                }
                // Any projectile that has reached its duration is removed, whether it returns or
                // not.
                bullets.remove(p);
                i--;
            }
        }

        // The phase waits for every projectile to finish as well as for the step count.
        if (tick >= life && bullets.size() == 0)
        {
            if (!isOpponentDown(1) && player.effect != null)
            {
                player.effect.setMode((byte) 0);
            }
            finishStage();
        }
    }

    // Horizontal shot, then hits the targets one by one every other step.
    private void phaseHomingShots() {
        Projectile p;
        if (tick == 18) {
            World.addSprite((short) 30, 0, startX, startY, 300, side, owner);
        }
        if (tick == 28) {
            playSound(2, 6, 10, false);
            p = new Projectile();
            // The shot covers 260 units horizontally, leftward for side 0 and rightward for side
            // 2.
            int tx = -260;
            if (side == 2) tx = -tx;
            p = aimBolt(tx, 0, p);

            p.y = startY;
            bullets.add(p);
        }

        if (tick >= life && bullets.size() == 0) {
            finishStage();
        }

        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            if (p.age >= p.life) {
                bullets.remove(p);
                i--;
            }
        }

        // From step 30 on, one target is hit every even step; spawnIndex keeps the position
        // between calls.
        if (tick > 28 && tick % 2 == 0 && spawnIndex < targets.size()) {
            SpawnEntry spawn = (SpawnEntry) targets.get(spawnIndex);
            spawnIndex += 1;
            Actor opp;
            if (spawn != null && (opp = Actor.find((int) spawn.id, spawn.kind)) != null) {
                hitTarget(1, opp);
                World.addSprite((short) 48, 1, opp.x, opp.y - opp.height / 2, side, owner);
            }
        }
    }

    // One projectile per target; each bursts on arrival.
    private void phaseSpreadArc() {
        Projectile p;
        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            // Each projectile bursts on the actor it was aimed at, read from p.target at arrival.
            if (p.age >= p.life) {
                World.addSprite((short) 1, 0, p.target.x + MathUtil.signed(5),
                        p.target.y - p.target.height / 2 + MathUtil.signed(5), side, owner);
                bullets.remove(p);
                i--;
            }
        }

        if (tick == 2) {
            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.kind);
                if (opp == null) {
                    continue;
                }
                p = new Projectile();
                int tx = opp.x - homeX;
                int ty = opp.y - opp.height / 2 - homeY;
                p = aimBolt(tx, ty, p);
                p.target = opp;
                // mode is set randomly to 0 or 1 per projectile.
                p.mode = MathUtil.nextInt(2);

                bullets.add(p);
            }
        }
        if (tick >= life && bullets.size() == 0) {
            finishStage();
        }
    }

    // Row of ground effects moving away from the caster.
    private void phaseWaveRings() {
        if (tick == 18) {
            int wfx = -45;
            if (side == 2) {
                wfx = -wfx;
            }
            World.addSprite((short) 57, 0, homeX + wfx, homeY + 12,
                    side, owner);
        }

        if (tick > 18 && tick < 28) {
            if (tick % 2 == 1) {
                // Each odd step places the pair 30 units further out; step 19 gives -70, step 27
                // gives -160 before the side flip.
                int wfx = -40 - ((tick - 18) / 2 + 1) * 30;
                if (side == 2) {
                    wfx = -wfx;
                }
                World.addSprite((short) 58, 0, homeX + wfx, homeY + 30,
                        side, owner);
                World.addSprite((short) 59, 0, homeX + wfx, homeY + 30,
                        side, owner);
                playSound(2, 5, 10, false);
            }
        }
        if (tick >= life) {
            finishStage();
        }
    }

    // Shot at the target that splits into shards towards every target on impact.
    private void phaseChaseVolley() {
        Projectile p;
        if (tick == 2) {
            // startX is added to drift once, at step 2.
            animTick += startX;
        }
        if (tick == 10) {
            if (!isOpponentDown(2)) {
                playSound(3, 5, 10, false);
                p = new Projectile();
                int tx = target.x - homeX;
                int ty = target.y - target.height / 2 - homeY;
                p = aimBolt(tx, ty, p);
                World.addSprite((short) 12, 1, homeX, homeY, side, owner);
                bullets.add(p);
            }
        }

        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            if (p.age >= p.life) {
                // The burst point becomes the new home, so shards are aimed from where the shot
                // landed.
                homeX = p.x;
                homeY = p.y;
                for (int j = 0, n = targets.size(); j < n; j++) {
                    SpawnEntry spawn = (SpawnEntry) targets.get(j);
                    Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.kind);
                    if (opp == null) {
                        continue;
                    }
                    // projectileSteps is set before each aimProjectile call, giving every shard 8
                    // to 12 steps.
                    projectileSteps = 8 + MathUtil.nextInt(5);
                    Projectile shard = new Projectile();
                    int tx = opp.x - homeX;
                    int ty = opp.y - opp.height / 2 - homeY;
                    shard = aimBolt(tx, ty, shard);
                    shard.target = opp;
                    effects.add(shard);
                }
                World.addSprite((short) 57, 0, homeX, homeY, side, owner);
                // Random shards are added only when fewer than 8 shards exist.
                if (effects.size() < 8) {
                    for (int j = 0; j < 8 - bullets.size(); j++) {
                        projectileSteps = 8 + MathUtil.nextInt(5);
                        Projectile shard = new Projectile();

                        int randX = MathUtil.signed(120);
                        int randY = MathUtil.signed(50);
                        shard = aimBolt(
                                randX, randY,
                                shard);
                        effects.add(shard);
                    }
                }
                bullets.remove(p);
                i--;
            }
        }

        for (int i = 0; i < effects.size(); i++) {
            p = (Projectile) effects.get(i);
            p.update();
            // Shards with a target hit exactly once, on the step their tick equals duration.
            if (p.age == p.life) {
                if (p.target != null) {
                    World.addSprite((short) 1, 0, p.x + MathUtil.signed(5), p.y + MathUtil.signed(5),
                            side, owner);
                    hitTarget(0, p.target);
                }
            }
            // Shards stay for 8 steps after arrival before removal.
            if (p.age > p.life + 8) {
                effects.remove(p);
                i--;
            }
        }
        // Finishing needs both lists empty, so the main shot and every shard must have run out.
        if (tick >= life && effects.size() == 0 && bullets.size() == 0) {
            finishStage();
        }
    }

    // Two shots per target plus random filler shots, fired from around the caster.
    private void phaseScatterRain() {
        if (tick == 2) {
            // startX is applied to homeX once, and the result is saved as the origin that each
            // shot resets to.
            homeX += startX;
            startX = homeX;
            startY = homeY;
        }

        if (tick == 10) {
            for (int i = 0, n = targets.size(); i < n; i++) {
                SpawnEntry spawn = (SpawnEntry) targets.get(i);
                Actor opp = spawn == null ? null : Actor.find((int) spawn.id, spawn.kind);
                if (opp == null) {
                    continue;
                }
                for (int j = 0; j < 2; j++) {
                    Projectile p = new Projectile();
                    if (side == 0) {
                        homeX += MathUtil.nextInt(10);
                    } else {
                        homeX -= MathUtil.nextInt(10);
                    }
                    homeY += MathUtil.signed(25);
                    int tx = opp.x - homeX;
                    int ty = opp.y - opp.height / 2 - homeY;
                    p = aimBolt(tx, ty, p);
                    p.mode = frameForAngle(MathUtil.angle(tx, ty));
                    World.addSprite((short) 3, 0, homeX, homeY, side, owner);

                    // Only the first of each pair carries the target, so each target is hit at
                    // most once per pair.
                    if (j == 0) {
                        p.target = opp;
                    }
                    bullets.add(p);
                    // homeX and homeY are jittered per shot and reset afterwards, so offsets do
                    // not accumulate.
                    homeX = startX;
                    homeY = startY;
                }
            }

            // Random filler shots are only added while fewer than 8 shots exist.
            if (bullets.size() < 8) {
                for (int i = 0; i < 8 - bullets.size(); i++) {
                    Projectile p = new Projectile();
                    if (side == 0) {
                        homeX += MathUtil.nextInt(10);
                    } else {
                        homeX -= MathUtil.nextInt(10);
                    }
                    homeY += MathUtil.signed(25);
                    int randX = 120 + MathUtil.signed(30);
                    int randY = MathUtil.signed(50);
                    // Filler shots fly 90 to 150 units out, leftward for side 0.
                    if (side == 0) {
                        randX = -randX;
                    }
                    p = aimBolt(randX, randY, p);
                    p.mode =
                            frameForAngle(
                                    MathUtil.angle(randX, randY));
                    World.addSprite((short) 3, 0, homeX, homeY, side, owner);

                    bullets.add(p);
                    homeX = startX;
                    homeY = startY;
                }
            }
        }

        Projectile p;
        for (int i = 0; i < bullets.size(); i++) {
            p = (Projectile) bullets.get(i);
            p.update();
            if (p.age == p.life) {
                if (p.target != null) {
                    World.addSprite((short) 1, 0, p.x + MathUtil.signed(5), p.y + MathUtil.signed(5),
                            side, owner);
                    hitTarget(0, p.target);
                }
            }
            // Projectiles linger 10 steps past arrival before being removed.
            if (p.age > p.life + 10) {
                bullets.remove(p);
                i--;
            }
        }

        if (tick >= life && bullets.size() == 0) {
            finishStage();
        }
    }

    // Shakes in place, then flickers around the anchor point striking repeatedly.
    private void phaseIdleMinions() {
        // Also ends as soon as the opponent goes down; the code below still runs for the rest of
        // this call.
        if ((tick >= life && bullets.size() == 0) || isOpponentDown(1)) {
            if (!isOpponentDown(1)) {
                player.invisible = false;
            }
            finishStage();
        }

        // Steps 0 to 8 shake the player 3 units either side of homeX.
        if (tick <= 8) {
            if (tick == 0 || tick == 4) {
                player.x = homeX + 3;
            }
            if (tick == 2 || tick == 8) {
                player.x = homeX - 3;
            }
        } else if (tick < life) {
            if (tick == 10) {
                spawnBullets(0, anchorX + MathUtil.signed(30),
                        anchorY - 10 + MathUtil.signed(30), MathUtil.range(2, 5));
                hitTarget(0, target);
            } else if (tick % 4 == 0) {
                spawnBullets(MathUtil.nextInt(4),
                        anchorX + MathUtil.signed(30), anchorY - 10 + MathUtil.signed(30),
                        MathUtil.range(2, 5));
                hitTarget(0, target);
            }
            // Visibility toggles at random: a 1 in 5 chance to reappear and a 1 in 3 chance to
            // vanish and move near the anchor.
            if (player.invisible) {
                if (MathUtil.nextInt(5) == 0) {
                    player.invisible = false;
                }
            } else {
                if (MathUtil.nextInt(3) == 0) {
                    player.invisible = true;
                    player.x = anchorX + MathUtil.signed(30);
                    player.y = anchorY + MathUtil.signed(30);
                }
            }

            if (MathUtil.nextInt(5) == 0) {
                Bullet p = new Bullet();
                p.x = anchorX + MathUtil.signed(30);
                p.y = anchorY + MathUtil.signed(30);
                p.frameRate = 4;
                p.life = 3;
                p.side = (MathUtil.nextInt(2) == 0 ? 0 : 2);
                bullets.add(p);
                playSound(3, 5, 10, false);
            }
        }
        // A particle at the start point two steps before the end, just ahead of the return at
        // stepCount.
        if (tick == life - 2) {
            Bullet p = new Bullet();
            p.x = startX;
            p.y = startY;
            p.frameRate = 4;
            p.life = 2;
            p.side = side;
            bullets.add(p);
        }
        // The player returns visible to startX and startY at the final step.
        if (tick == life) {
            player.invisible = false;
            player.x = startX;
            player.y = startY;
        }

        Bullet p;
        for (int i = 0; i < bullets.size(); i++) {
            p = (Bullet) bullets.get(i);
            p.update();
            if (p.age >= p.life) {
                bullets.remove(p);
                i--;
            }
        }
    }

    /**
     * 보스 공격 패턴의 프레임별 진행을 처리한다.
     */
    /**
     * kind에 따라 count개의 탄을 일렬로 생성한다.
     *
     * @param kind 탄막 유형 (0, 1, 2, 3)
     * @param bx 기준 수평 위치
     * @param by 기준 수직 위치
     * @param count 생성할 탄막 개수
     */
    private void spawnBullets(int kind, int bx, int by, int count)
    {
        if (kind == 0)
        {
            // 수평으로 늘어선 탄
            for (int i = 0;  i  < count; i++)
            {
                Bullet b = new Bullet();
                b.y = by;
                // 방향에 따라 간격 조정
                b.x = side == 2 ? bx + i * 7 : bx - i * 7;
                b.vy = -7;
                b.frame = 2;
                b.life = 5;
                b.tint = MathUtil.nextInt(2) == 0 ? 0 : 2;
                bullets.add(b);
            }
        }
        else if (kind == 1)
        {
            // 수직으로 늘어선 탄
            for (int i = 0;  i  < count; i++)
            {
                Bullet b = new Bullet();
                b.y = by + i * 7;
                b.x = bx;
                b.vx = -5;
                b.frame = 3;
                b.life = 5;
                b.tint = MathUtil.nextInt(2) == 0 ? 0 : 2;
                bullets.add(b);
            }
        }
        else if (kind == 2)
        {
            for (int i = 0;  i  < count; i++)
            {
                Bullet b = new Bullet();
                b.y = by + i * 7;
                b.x = bx;
                b.vx = -3;
                if (side == 0) b.vx = 3;
                b.frame = 0;
                b.life = 4;
                b.tint = MathUtil.nextInt(2) == 0 ? 0 : 2;
                bullets.add(b);
            }
        }
        else if (kind == 3)
        {
            // kind 2와 같되 다른 프레임 사용
            for (int i = 0;  i  < count; i++)
            {
                Bullet b = new Bullet();
                b.y = by + i * 7;
                b.x = bx;
                b.vx = -3;
                if (side == 0) b.vx = 3;
                b.frame = 1;
                b.life = 4;
                b.tint = MathUtil.nextInt(2) == 0 ? 0 : 2;
                bullets.add(b);
            }
        }
    }

    private void runOpeningPattern()
    {
        if (tick == 2)
        {
            // 시전자 앞쪽에 효과 위치를 잡는다
            int obsX = originX + (side == 2 ? -14 : 14);
            int obsY = originY - player.height / 2;
            x = obsX;
            y = obsY;
            player.x = x;
            player.y = originY;
        }
        if (tick == 4)
        {
            player.hidden = false;
        }
        if (tick == 5)
        {
            x += side == 2 ? 14 : -14;
            for (int i = 0;  i  < 3; i++)
            {
                Bullet b = new Bullet();
                b.y = y;
                b.x = side == 2 ? x + i * 7 : x - i * 7;
                b.vy = -10;
                b.frame = 2;
                b.life = 5;
                bullets.add(b);
            }
        }
        // 시전자와 대상을 함께 띄워 올린다
        if (tick > 5 && tick < 11)
        {
            player.lift = 10 * (tick - 6);
            target.lift = 12 * (tick - 6);
        }
        else if (tick >= 11 && tick < 15)
        {
            player.lift = 50;
            target.lift = 60;
            player.pushX = -5;
            if (side == 0) player.pushX = 5;
        }
        if (tick == 8)
        {
            hitTarget(0, target);
        }
        // 탄막 프레임 갱신
        int index = 0;
        while (index < bullets.size())
        {
            Bullet b = (Bullet) bullets.get(index);
            b.update();
            if (b.age >= b.life)
            {
                bullets.remove(b);
                // Stepping the index back after a removal makes the next pass read the element
                // that slid into the freed slot, so no bullet is skipped; every removal loop in
                // this class depends on that pairing.
                index--;
            }
            index++;
        }
        if (tick == 13)
        {
            hitTarget(1, target);
            for (int i = 0;  i  < 3; i++)
            {
                Bullet b = new Bullet();
                b.y = y - player.lift + i * 7;
                b.x = x;
                b.vx = -3;
                if (side == 0) b.vx = 3;
                b.frame = 0;
                b.life = 4;
                bullets.add(b);
            }
        }
        // The stage ends only once the last step has been reached and every bullet has expired, so
        // a bullet spawned at step 13 with life 4 keeps the stage running past lastStep until it
        // finishes.
        if (tick >= life && bullets.size() == 0)
        {
            playSound(3, 5, 10, false);
            player.lift = 0;
            finishStage();
        }
    }

    private void runRetreatPhase()
    {
        if (tick <= life && !isOpponentDown(1))
        {
            if (tick < 5)
            {
                player.lift = 40 * tick;
                player.pushX = pushSpeed;
            }
            else if (tick < 8)
            {
                player.hidden = true;
            }
            if (tick == 5)
            {
                player.x = originX;
                player.pushX = 0;
                player.lift = 100;
            }
            if (tick == 6)
            {
                playSound(2, 5, 10, false);
                player.lift = 0;
                hitTarget(1, target);
                World.addSprite((short) 1, 0, originX + MathUtil.signed(5),
                        target.y - target.height / 2 + MathUtil.signed(5), side, owner);
                World.addSprite((short) 90, 0, originX,
                        target.y + 10, side, owner);
            }
            return;
        }
        // Landing position, visibility and lift are reset only when the opponent is not down; in
        // either case the final hit is applied and the stage finishes.
        if (!isOpponentDown(1)) { player.prevX = x; player.hidden = false; player.lift = 0; }
        hitTarget(0, target);
        finishStage();
    }

    private void runWavePhase()
    {
        // There is no return after finishing, so the rest of this frame still runs and can set
        // lift and pushX again after they were cleared.
        if (tick > life || isOpponentDown(1))
        {
            if (!isOpponentDown(1)) { player.prevX = x; player.lift = 0; player.pushX = 0; }
            finishStage();
        }
        // 상하 움직임
        if (tick < 3)
        {
            player.lift = 10 * tick;
            player.pushX = pushSpeed;
        }
        else if (tick >= 3 && tick  < 6)
        {
            // Lift rises 0, 10, 20 over steps 0 to 2 and falls 30, 20, 10 over steps 3 to 5, so it
            // is back at 0 when step 6 clears it.
            player.lift = 10 * (6 - tick);
            player.pushX = pushSpeed;
        }
        if (tick == 6) { player.lift = 0; player.pushX = 0; }
        // 방향을 뒤집어 반대쪽으로 밀어낸다
        if (tick == 17)
        {
            // Facing swaps between 0 and 2, and pushSpeed takes the sign of the new facing: 20
            // toward facing 2, -20 toward facing 0.
            player.direction = player.direction == 0 ? 2 : 0;
            pushSpeed = 20;
            if (player.direction == 0) pushSpeed = -20;
            hitTarget(0, target);
        }
        if (tick == 8 || tick == 13)
        {
            World.addSprite((short) 1, 0, originX + MathUtil.signed(5),
                    target.y - target.height / 2 + MathUtil.signed(5), side, owner);
        }
        if (tick > 17 && tick < 22)
        {
            // After the turn, lift climbs 5, 10, 15, 20 over steps 18 to 21 and falls 15, 10, 5, 0
            // over steps 22 to 25.
            player.lift = 5 * (tick - 17);
            player.pushX = pushSpeed;
        }
        else if (tick >= 22 && tick < 26)
        {
            player.lift = 5 * (25 - tick);
            player.pushX = pushSpeed;
        }
    }

    private void runHomingPhase()
    {
        // 투사체 이동과 잔상 생성
        int index = 0;
        while (index < bullets.size())
        {
            Projectile proj = (Projectile) bullets.get(index);
            // One trail copy is added at the projectile's position before it moves, so the trail
            // lags one frame behind.
            Bullet trail = new Bullet(proj.x, proj.y);
            trail.frame = MathUtil.nextInt(anim.frameCount);
            effects.add(trail);
            proj.update();
            if (proj.age >= proj.life)
            {
                World.addSprite((short) 1, 0, proj.target.x + MathUtil.signed(5),
                        proj.target.y - proj.target.height / 2 + MathUtil.signed(5), side, owner);
                bullets.remove(proj);
                index--;
            }
            index++;
        }
        // 잔상은 2프레임 뒤 제거
        int effectIndex = 0;
        while (effectIndex < effects.size())
        {
            Bullet b = (Bullet) effects.get(effectIndex);
            b.age++;
            // A trail is counted up once per frame and removed when it reaches age 2, so each
            // trail lasts two frames.
            if (b.age >= 2)
            {
                effects.remove(b);
                effectIndex--;
            }
            effectIndex++;
        }
        // 소환 목록의 대상마다 유도탄을 보낸다
        if (tick == 2)
        {
            for (int i = 0; i < targets.size(); i++)
            {
                SpawnEntry entry;
                Actor avatar;
                // Null entries and actors that cannot be found are skipped, so fewer projectiles
                // than entries may be sent.
                if ((entry = (SpawnEntry) targets.get(i)) != null
                        && (avatar = Actor.find((int) entry.id, entry.kind)) != null)
                {
                    Projectile proj = new Projectile();
                    Projectile aimed = aimBolt(avatar.x - x, avatar.y - avatar.height / 2 - y, proj);
                    aimed.target = avatar;
                    bullets.add(aimed);
                }
            }
        }
        // This phase finishes only after every homing projectile has landed, even past lastStep.
        if (tick >= life && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runBarragePhase()
    {
        if (tick < life && !isOpponentDown(1))
        {
            // 상승 후 내려찍기
            if (tick < 5)
                player.lift = 70 * tick;
            else if (tick >= 5 && tick  <= 10)
                player.lift = 330;
            else if (tick <= 13)
                player.lift = (13 - tick) * 110;
            if (tick == 10)
            {
                player.x = originX;
                player.y = originY;
            }
            if (tick == 13)
            {
                playSound(3, 5, 10, false);
                player.lift = 0;
                if (!isOpponentDown(2))
                    World.addSprite((short) 1, 0, originX + MathUtil.signed(5),
                            target.y - target.height / 2 + MathUtil.signed(5), side, owner);
                World.addSprite((short) 9, 0, originX, originY, side, owner);
                hitTarget(2, target);
                // Skill 22 adds one more effect 20 units below the origin on the landing frame.
                if (type == 22)
                    World.addSprite((short) 45, 0, originX, originY + 20, side, owner);
            }
            return;
        }
        if (!isOpponentDown(1))
        {
            player.prevX = x;
        }
        finishStage();
    }

    private void runSpiralPhase()
    {
        if (tick == 12)
        {
            hitTarget(1, target);
            World.addSprite((short) 8, 0, originX, originY, side, owner);
            // 강력한 단발 탄막
            Bullet b = new Bullet(x + offsets2[4][0], y + 30);
            b.vx = -10;
            if (side == 2) b.vx = 10;
            b.life = 12;
            bullets.add(b);
        }
        if (tick == 13)
        {
            playSound(1, 6, 12, false);
            int tx = -10;
            if (side == 2) tx = 10;
            World.addSprite((short) 62, 0,
                    x + offsets2[4][0], y + 30,
                    x + offsets2[4][0] + tx * 12, y + 30, side, owner);
        }
        // Each bullet spawns an effect every third step while it lives, giving a trail along its
        // path.
        int index = 0;
        while (index < bullets.size())
        {
            Bullet b = (Bullet) bullets.get(index);
            b.update();
            // 수명이 다해 갈 때까지 프레임을 깜빡인다
            if (b.age < b.life - 2)
                b.frame = MathUtil.nextInt(2);
            else b.frame = 2;
            if (tick % 3 == 0)
                World.addSprite((short) 59, 0,
                        b.x, b.y, side, owner);
            if (b.age >= b.life)
            {
                bullets.remove(b);
                index--;
            }
            index++;
        }
        if (tick >= life && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runChargePhase()
    {
        // Ending when the opponent is down at level 3 can happen before the returning projectile
        // finishes, which would leave the owner hidden.
        if ((tick >= life
                && bullets.size() == 0) || isOpponentDown(3))
        {
            if (!isOpponentDown(1) && player.effect != null) player.effect.setMode((byte) 0);
            finishStage();
        }
        // 돌진 시작
        if (tick == 2)
        {
            playSound(3, 5, 10, false);
            player.hidden = true;
            if (player.effect != null) player.effect.setMode((byte) 1);
            Projectile proj = new Projectile();
            int genX = target.x - x;
            int genY = (target.y - target.height / 2) - y;
            proj.target = target;
            proj = aimBolt(genX, genY, proj);
            proj.phase = 0;
            proj.side = side;
            bullets.add(proj);
        }
        int index = 0;
        while (index < bullets.size())
        {
            Projectile proj = (Projectile) bullets.get(index);
            proj.update();
            if (proj.age >= proj.life)
            {
                if (proj.phase == 2)
                {
                    // 복귀 완료
                    player.hidden = false;
                    if (player.effect != null) player.effect.setMode((byte) 0);
                    bullets.remove(proj);
                    index--;
                }
                else if (proj.age == proj.life)
                {
                    World.addSprite((short) 8, 0, originX, originY, side, owner);
                    hitTarget(1, target);
                }
            }
            // 대상을 지나쳐 되돌아오는 구간
            if (proj.phase == 0 && proj.age >= 8)
            {
                Projectile snap = new Projectile();
                int targetX = target.x - proj.x;
                int targetY = (target.y - target.height / 2) - proj.y;
                snap.target = target;
                snap = aimBoltTo(targetX, targetY, snap, proj.x, proj.y, target.x, target.y - target.height / 2);
                snap.phase = 1;
                // 돌진 방향 재설정
                snap.side = side == 0 ? 2 : 0;
                bullets.add(snap);
                bullets.remove(proj);
                index--;
            }
            else if (proj.age >= 22 && proj.phase == 1)
            {
                // 원래 좌표로 복귀
                timer = 20;
                Projectile ret = new Projectile();
                ret = aimBoltTo(x - proj.x, y - proj.y, ret,
                        proj.x, proj.y, x, y);
                ret.phase = 2;
                ret.side = side;
                bullets.add(ret);
                bullets.remove(proj);
                index--;
            }
            index++;
        }
    }

    private void runFinalPhase()
    {
        if (tick == 6)
        {
            playSound(3, 5, 10, false);
            World.addSprite((short) 8, 0, originX, originY, side, owner);
            hitTarget(1, target);
        }
        if (tick >= life)
        {
            finishStage();
        }
    }

    private void runBurstPhase()
    {
        if (tick < life && !isOpponentDown(1))
        {
            if (tick >= 10 && tick  <= 16)
            {
                if (tick < 13)
                {
                    // Lift rises 0, 10, 20 over steps 10 to 12, falls 30, 20, 10 over steps 13 to
                    // 15, and step 16 clears it.
                    player.lift = 10 * (tick - 10);
                    player.pushX = pushSpeed;
                }
                else if (tick >= 13 && tick  < 16)
                {
                    player.lift = 10 * (16 - tick);
                    player.pushX = pushSpeed;
                }
                if (tick == 16)
                {
                    if (!isOpponentDown(2))
                        World.addSprite((short) 25, 0, target.x,
                                target.y - (target.height / 3 << 1) + 10, side, owner);
                    player.lift = 0;
                    player.pushX = 0;
                    hitTarget(1, target);
                }
            }
            if (tick == 18)
            {
                World.addSprite((short) 30, 0, x, y + 10, 200, side, owner);
            }
            if (tick == 26)
            {
                if (!isOpponentDown(2))
                {
                    playSound(2, 5, 10, false);
                    World.addSprite((short) 25, 0, target.x,
                            target.y - (target.height / 3 << 1) + 5, side, owner);
                }
                player.lift = 0;
                player.pushX = 0;
                hitTarget(1, target);
            }
            return;
        }
        finishStage();
    }

    private void runSpawnPhase()
    {
        if (tick == 12 || tick == 27)
        {
            if (!isOpponentDown(2))
            {
                playSound(2, 5, 10, false);
                World.addSprite((short) 25, 0, target.x,
                        target.y - (target.height / 3 << 1)
                                + 10, side, owner);
                hitTarget(0, target);
            }
        }
        if (tick == 15)
        {
            World.addSprite((short) 30, 0, x, y, 300, side, owner);
        }
        if (tick >= life
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runRainPhase()
    {
        if (tick >= 10 && tick  < life)
        {
            // Every fourth step fires; steps that are also multiples of 8 target the next spawn
            // entry while any remain, and the others fire two random shots.
            if (tick % 4 == 0)
            {
                // 8프레임마다 소환 목록의 대상을 하나씩 노린다
                if (tick % 8 == 0 && spawnIndex < targets.size())
                {
                    SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
                    // The index advances even when the entry is null or its actor is gone, so each
                    // entry is tried only once; the sound plays either way.
                    spawnIndex++;
                    Actor avatar = entry != null ? Actor.find((int) entry.id, entry.kind)
                            : null;
                    if (avatar != null)
                    {
                        Projectile g = new Projectile();
                        int genX = avatar.x - x;
                        int genY = (avatar.y - avatar.height / 2) - y;
                        g.target = avatar;
                        g = aimBolt(genX, genY, g);
                        bullets.add(g);
                    }
                    playSound(3, 5, 10, false);
                }
                else
                {
                    // 일반 탄막
                    for (int i = 0;  i  < 2; i++)
                    {
                        Projectile proj = new Projectile();
                        // Random horizontal reach of 120 plus or minus jitter, mirrored toward
                        // negative x when the direction is 0.
                        int amount = 120 + MathUtil.signed(30);
                        int angle = MathUtil.signed(50);
                        if (side == 0) amount = -amount;
                        proj = aimBolt(amount, angle, proj);
                        bullets.add(proj);
                    }
                }
            }
        }
        int index = 0;
        while (index < bullets.size())
        {
            Projectile proj = (Projectile) bullets.get(index);
            proj.update();
            if (proj.age >= proj.life)
            {
                World.addSprite((short) 61, 0, proj.x, proj.y, side, owner);
                // Random shots have no target, so they land without a hit.
                if (proj.target != null)
                    hitTarget(0, proj.target);
                bullets.remove(proj);
                index--;
            }
            index++;
        }
        if (tick >= life
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runAimedPhase()
    {
        // Up to three aimed shots, on steps 10, 14 and 18, each hitting on landing with a
        // one-in-three chance.
        if ((tick == 10 || tick == 14 || tick
                == 18)
                && !isOpponentDown(2))
        {
            Projectile proj = new Projectile();
            int genX = target.x - x;
            int genY = (target.y - target.height / 2) - y;
            proj = aimBolt(genX, genY, proj);
            bullets.add(proj);
        }
        // 투사체 이동
        int aim = 0;
        while (aim < bullets.size())
        {
            Projectile aimed = (Projectile) bullets.get(aim);
            aimed.update();
            if (aimed.age >= aimed.life)
            {
                World.addSprite((short) 61, 0, aimed.x,
                        aimed.y, side, owner);
                // 3분의 1 확률로 타격
                if (MathUtil.nextInt(3) == 0)
                    hitTarget(0, target);
                bullets.remove(aimed);
                aim--;
            }
            aim++;
        }
        if (tick >= life
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runShowerPhase()
    {
        // The single shot is fired four steps before lastStep, which gives it time to land before
        // the end check.
        if (tick == life - 4
                && !isOpponentDown(2))
        {
            Projectile proj = new Projectile();
            int genX = target.x - x;
            int genY = (target.y - target.height / 2) - y;
            proj = aimBolt(genX, genY, proj);
            bullets.add(proj);
        }
        int index = 0;
        while (index < bullets.size())
        {
            Projectile proj = (Projectile) bullets.get(index);
            proj.update();
            // 스킬에 따라 착탄 효과가 달라진다
            int color = 0;
            // Skill 113 gives color 0 and skill 150 color 1, both showing effect 60; every other
            // skill shows effects 34 and 87.
            if (type == 150) color = 1;
            else if (type != 113) color = 2;
            if (proj.age >= proj.life)
            {
                if (color < 2)
                    World.addSprite((short) 60, color,
                            proj.x, proj.y, side, owner);
                else
                {
                    World.addSprite((short) 34, 0,
                            proj.x, proj.y, side, owner);
                    World.addSprite((short) 87, variant,
                            proj.x, proj.y, side, owner);
                }
                bullets.remove(proj);
                index--;
            }
            index++;
        }
        if (tick >= life
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runWarningPhase()
    {
        // 3프레임마다 연속 타격
        if (tick < 10 && tick % 3 == 0)
        {
            hitTarget(0, target);
            World.addSprite((short) 1, 0, originX + MathUtil.signed(15),
                    originY + MathUtil.signed(15), side, owner);
            playSound(3, 5, 10, false);
        }
        if (tick >= life)
        {
            finishStage();
        }
    }

    private void runSweepPhase()
    {
        if (tick == 4)
        {
            for (int i = 0; i < bullets.size(); i++)
            {
                Bullet b = (Bullet) bullets.get(i);
                b.tint = 2;
            }
        }
        // 탄을 시전자 앞에 세로로 정렬한다
        if (tick == 12)
        {
            for (int i = 0; i < bullets.size(); i++)
            {
                Bullet b = (Bullet) bullets.get(i);
                if (!isOpponentDown(1))
                    b.x = side == 0 ? player.x + 20 : player.x - 20;
                else
                    b.x = x;
                // Bullets are stacked 4 units apart, starting 28 above the owner.
                b.y = player.y - 28 + i * 4;
                b.vx = pushSpeed;
            }
        }
        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet b = (Bullet) bullets.get(i);
            b.update();
            // Only the first bullet can hit, at most once every 4 steps, and only while it is
            // within 30 units of the target horizontally.
            if (!isOpponentDown(2) && i == 0
                    && tick % 4 == 0
                    && MathUtil.abs(b.x - target.x) < 30)
            {
                World.addSprite((short) 1, 0,
                        target.x + MathUtil.signed(5),
                        target.y - target.height / 2 + MathUtil.signed(5), side, owner);
                hitTarget(0, target);
            }
        }
        if (tick >= life)
        {
            if (!isOpponentDown(1))
            {
                player.released = true;
                player.pushX = 0;
            }
            finishStage();
            return;
        }
        if (tick >= 12
                && !isOpponentDown(1))
            player.pushX = pushSpeed;
    }

    /**
     * 소환 목록의 대상 또는 공격 대상을 향해 투사체를 보낸다.
     */
    private void runChasePhase()
    {
        if (tick > 10 && tick
                < life && tick % 4 == 0)
        {
            Projectile chaser = null;
            if (spawnIndex < targets.size())
            {
                SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
                // The index advances before the null check, so a null entry uses up a shot at that
                // step.
                spawnIndex++;
                if (entry != null)
                {
                    // The found actor is used without a null check; an entry whose actor is
                    // missing would fail here.
                    Actor avatar = Actor.find((int) entry.id,
                            entry.kind);
                    int genX = avatar.x - x;
                    int genY = (avatar.y - avatar.height / 2) - y;
                    chaser = new Projectile();
                    chaser = aimBolt(genX, genY, chaser);
                    chaser.phase = MathUtil.nextInt(3);
                    chaser.target = avatar;
                    effects.add(chaser);
                }
            }
            else
            {
                // 목록을 다 쓰면 공격 대상 주변을 노린다
                if (!isOpponentDown(2))
                {
                    int genX = target.x + MathUtil.signed(30) - x;
                    int genY = (target.y + MathUtil.signed(30)
                            - target.height / 2) - y;
                    chaser = new Projectile();
                    chaser = aimBolt(genX, genY, chaser);
                    chaser.phase = MathUtil.nextInt(3);
                    effects.add(chaser);
                }
            }
        }
        int index = 0;
        while (index < effects.size())
        {
            Projectile proj = (Projectile) effects.get(index);
            proj.update();
            // Chasers live in effects, not bullets, so this phase's end check waits on effects.
            if (proj.age >= proj.life)
            {
                if (proj.target != null)
                    World.addSprite((short) 55, 0,
                            proj.target.x, proj.target.y - proj.target.height / 2,
                            proj.target.kind, proj.target.moveSpeed, side, owner);
                else
                    World.addSprite((short) 55, 0,
                            proj.x, proj.y, side, owner);
                effects.remove(proj);
                index--;
            }
            index++;
        }
        if (tick >= life
                && effects.size() == 0)
        {
            finishStage();
        }
    }

    private void runDropPhase()
    {
        // 탄을 0과 -30 사이에서 위아래로 튕긴다
        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet b = (Bullet) bullets.get(i);
            // A bullet moving down turns around at 0 or below, and one moving up turns around at
            // -30 or above, so it stays near that band.
            if (b.vy > 0 && b.y >= 0 || b.vy < 0 && b.y <= -30)
                b.vy = -b.vy;
            b.y += b.vy;
        }
        if (tick == 30 && !isOpponentDown(1))
        {
            player.x = originX;
            player.y = originY;
        }
        if (tick >= life)
        {
            finishStage();
        }
    }

    private void runScrollPhase()
    {
        // 수평 위치는 1000배 고정소수점으로 누적한다
        trailVelocityY += trailGravity;
        // trailX is kept times 1000, so a velocity of 1500 moves the drawn x by 1.5 per frame;
        // trailY is not scaled.
        trailX += trailVelocityX;
        trailY += trailVelocityY;
        if (tick == life)
        {
            // On the last step the trail is snapped back to the origin, with x multiplied by 1000
            // to match the scaled form.
            trailX = originX * 1000;
            trailY = originY;
            World.addSprite((short) 68, 0, originX, originY + 10, side, owner);
        }
        if (tick < life)
        {
            // The loop runs once, so one trail bullet is added per step.
            for (int i = 0; i <= 0; i++)
            {
                Bullet b = new Bullet();
                b.x = trailX / 1000;
                b.y = trailY;
                b.anim = MathUtil.nextInt(3) == 0 ? anim : anim2;
                bullets.add(b);
            }
        }
        else if (bullets.size() == 0)
            finishStage();
        int index = 0;
        while (index < bullets.size())
        {
            Bullet b = (Bullet) bullets.get(index);
            b.age++;
            // Each trail bullet is removed once it is 8 frames old.
            if (b.age >= 8)
            {
                bullets.remove(b);
                index--;
            }
            index++;
        }
    }

    private void runDelayPhase()
    {
        if (tick > 10)
        {
            // After step 10 each burst effect is moved on one frame; this phase ends on elapsed
            // clock time, not on step.
            for (int i = 0;  i  < burstEffects.size(); i++)
            {
                Projectile eff = (Projectile) burstEffects.get(i);
                eff.age++;
            }
        }
        if (Game.time - startTime >= endTime)
        {
            finishStage();
        }
    }

    private void runTimerPhase()
    {
        // 남은 시간을 표시한다
        if (tick == 5 && !isOpponentDown(1))
        {
            // The remaining time minus 200 is cast to short for display; if the time since start
            // already exceeds lifeTime it shows a negative number.
            World.addSprite((short) 30, 2,
                    player.x, player.y - player.height / 2,
                    (short) (int) (endTime
                            - (Game.time - startTime) - 200L), side, owner);
        }
        if (Game.time - startTime >= endTime)
        {
            finishStage();
        }
    }

    /**
     * Frame-by-frame scripts for special attacks. Each update method advances one
     * attack pattern by a step and ends it once its time or its step count is up.
     */

    private void updateBeams()
    {
        if (tick == 5 && !isOpponentDown(1))
        {
            // The effect's lifetime is the time left in the stage minus 200 ms, so it ends just
            // before the stage does; cast to short, so it wraps if more than 32767 ms remain.
            World.addSprite((short) 30, 2, player.x, player.y - player.height / 2, (short) (int) (endTime - (Game.time - startTime) - 200L), side, owner);
            x = player.x;
            y = player.y;
        }

        if (tick == 20 || tick == 40)
        {
            for (int i = 0; i < 4; i++)
            {
                Bullet p = new Bullet();
                p.x = x + facing * 20;
                p.y = y - 30 + i * 20;
                p.vx = facing * 40;
                bullets.add(p);
            }
        }

        // Trail sprites fade through three phases
        for (int i = 0; i < effects.size(); i++)
        {
            Bullet fx = (Bullet) effects.get(i);
            fx.age++;
            // After the first 6 frames the phase rises every second frame, so a trail sprite lasts
            // about 12 frames before phase passes 2.
            if (fx.age > 6 && fx.age % 2 == 0) fx.phase++;
            if (fx.phase > 2)
            {
                // Removing shifts later items down one slot; i-- keeps the loop from skipping the
                // item that moves into slot i.
                effects.remove(fx);
                i--;
            }
        }

        // Beams leave a trail sprite and advance every third step
        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet p = (Bullet) bullets.get(i);
            p.age++;
            // True on ages 1, 4, 7, 10 and 13, so each beam moves four times and drops four trail
            // sprites before it is removed.
            if (p.age % 3 == 1)
            {
                Bullet fx = new Bullet();
                fx.x = p.x;
                fx.y = p.y;
                effects.add(fx);
                p.x += p.vx;
            }
            // A removal here is not followed by i--, so the next beam shifts into slot i and skips
            // its own step this frame.
            if (p.age > 13) bullets.remove(p);
        }

        if (Game.time - startTime >= endTime) finishStage();
    }
    
    private void spawnWave()
    {
        // Fires on steps 3, 9, 15, 21 and 27; step / 6 is then 0 to 4, so each volley lands 40 px
        // further out along facing.
        if (tick < 30 && tick % 6 == 3)
        {
        	playSound(3, 5, 10, false);
            for (int i = 0; i < 4; i++)
            {
                World.addSprite((short) 52, 0, x + facing * 20 + facing * (tick / 6) * 40, y - 30 + i * 20, side, owner);
            }
        }
        if (tick >= life) finishStage();
    }

    private void updateShots()
    {
        for (int i = 0; i < burstEffects.size(); i++)
        {
            Projectile b = (Projectile) burstEffects.get(i);
            if (b.age == 0)
            {
	        	playSound(2, 6, 10, false);
                World.addSprite((short) 63, 0, b.x, b.y, side, owner);
                World.addSprite((short) 59, 0, b.x, b.y, side, owner);
            }
            b.age++;
            if (b.age >= 8)
            {
                burstEffects.remove(b);
                i--;
            }
        }
        // The stage ends only when time is up and every burst has finished its 8 frames.
        if (tick >= life && burstEffects.size() == 0) finishStage();
    }
    
    private void advanceShots()
    {
        // Shots stay frozen until step 25 has passed, then age by one every frame.
        if (tick > 25)
        {
            for (int i = 0; i < burstEffects.size(); i++)
            {
                Projectile b = (Projectile) burstEffects.get(i);
                b.age++;
            }
        }
        if (Game.time - startTime >= endTime) finishStage();
    }

    private void aimAtPlayer()
    {
        if (tick == 5)
        {
            World.addSprite((short) 30, 2, player.x, player.y - player.height / 2, (short) (int) (endTime - (Game.time - startTime) - 200L), side, owner);
        }

        // About one frame in six a strike is attempted, and at most one unit is hit per attempt.
        if (MathUtil.nextInt(6) == 0)
        {
            // Strike the next nearby unit, continuing the scan where the last one stopped
            if (spawnIndex >= World.units.size()) spawnIndex = 0;
            for (int i = spawnIndex; i < World.units.size(); i++)
            {
                Actor a = (Actor) World.units.get(i);
                // Reaching the last unit wraps the saved index to 0 for the next scan.
                if (i == World.units.size() - 1) spawnIndex = 0;
                if (a == player) continue;
                if (Actor.distance(player.x, player.y, a.x, a.y) <= 220)
                {
                    spawnIndex = i + 1;
                    // Wrap to the first unit so the next scan starts from the front rather than
                    // past the end of the list.
                    if (spawnIndex >= World.units.size()) spawnIndex = 0;
                    World.addSprite((short) 22, 0, a.x, a.y - a.height / 2, player.id, player.faction, (byte) player.direction, owner);
                    break;
                }
            }
        }

        if (Game.time - startTime >= endTime || isOpponentDown(1)) finishStage();
    }

    private void spawnRing()
    {
        if (tick == 2)
        {
            int angle = 0;
            for (int i = 0; i < 8; i++)
            {
                // Keeps the angle within 0..359 for MathUtil.cos and sin; those return values
                // scaled by 1000, hence the / 1000.
                angle = (angle % 360);
                // The x radius of 43 is larger than the y radius of 23, so the ring is an ellipse.
                Bullet p = new Bullet(x + MathUtil.cos(angle) * 43 / 1000, y + MathUtil.sin(angle) * 23 / 1000);
                bullets.add(p);
                World.addSprite((short) 66, 0, p.x, p.y, side, owner);
                angle += 45;
            }
        }

        if (tick == 8)
        {
            // 360 / 16 is 22 in integer division, so the 12 points sit at 22, 52, ... 352.
            int angle = 360 / 16;
            for (int i = 0; i < 12; i++)
            {
                angle = (angle % 360);
                Bullet p = new Bullet(x + MathUtil.cos(angle) * 65 / 1000, y + MathUtil.sin(angle) * 40 / 1000);
                bullets.add(p);
                World.addSprite((short) 66, 0, p.x, p.y, side, owner);
                angle += 30;
            }
        }

        if (tick == 14)
        {
            // 16 points at 22 degrees each cover 352 degrees, starting from 45, so the ring does
            // not quite close.
            int angle = 360 / 8;
            playSound(2, 6, 12, false);
            for (int i = 0; i < 16; i++)
            {
                angle = (angle % 360);
                Bullet p = new Bullet(x + MathUtil.cos(angle) * 100 / 1000, y + MathUtil.sin(angle) * 65 / 1000);
                bullets.add(p);
                World.addSprite((short) 66, 0, p.x, p.y, side, owner);
                angle += 22;
            }
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet p = (Bullet) bullets.get(i);
            p.age++;
            if (p.age >= 8)
            {
                bullets.remove(p);
                i--;
            }
        }
        if (tick >= life) finishStage();
    }

    private void updateCamera()
    {
        if (tick >= life || isOpponentDown(1))
        {
            finishStage();
            return;
        }

        // Rise, hang out of sight, land on the aim point and drop back down
        if (tick < 6)
        {
            // Rises 40 px a step: 0, 40, ..., 200 through step 5, then jumps to 480 at step 6.
            player.lift = tick * 40;
        }
        else if (tick <= 12)
        {
            player.lift = 40 * 12;
            player.paintState = true;
        }
        else if (tick == 13)
        {
            player.paintState = false;
            // The move happens while paintState from steps 6 to 12 is still in force, so the jump
            // to the aim point takes place out of view.
            player.x = targetX;
            player.y = targetY;
        }
        else if (tick < 18)
        {
            // Falls from 480 at step 13 to 0 at step 17, 120 px a step.
            player.lift = (17 - tick) * 120;
        }
        else player.lift = 0;

        if (tick == 18)
        {
        	playSound(2, 6, 10, false);
            World.addSprite((short) 65, 0, player.x, player.y + 22, side, owner);
            World.addSprite((short) 59, 0, player.x + MathUtil.signed(10), player.y, side, owner);
            World.addSprite((short) 59, 0, player.x + MathUtil.signed(10), player.y, side, owner);
        }
    }

    private void updateFlash()
    {
        if (tick == 15)
        {
            Bullet p = new Bullet(targetX, targetY);
            bullets.add(p);
        }
        // The stage may end here, but the steps after this check still run for the rest of this
        // frame.
        if (Game.time - startTime >= endTime) finishStage();

        if (tick == 17)
        {
            Bullet p = new Bullet(targetX, targetY);
            p.phase = 2;
            bullets.add(p);
        }

        // Only steps 19 and 21 advance phases 2 to 4 to 6; from step 26 on, every frame ages the
        // flashes. Step 25 ages them too.
        if (tick != 19 && tick != 21 && tick <= 25) return;
        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet p = (Bullet) bullets.get(i);
            if (tick >= 25) p.age++;
            else if (p.phase == 2 || p.phase == 4) p.phase += 2;
        }
    }

    private void updateMainAttack()
    {
        if (tick >= life || isOpponentDown(1))
        {
            playSound(10, 5, 10, true);
            for (int i = 0; i < bullets.size(); i++)
            {
                Bullet p = (Bullet) bullets.get(i);
                World.addSprite((short) 64, 0, p.x, p.y, side, owner);
                // Each marker deals its damage here, when the attack ends, not while it is marked.
                hitTarget(1, p.target);
            }
            finishStage();
            return;
        }

        // Applies the speed set on the previous step, so the change made at step 6 moves baseX
        // from step 7 on.
        originX += vx;
        if (tick == 6)
        {
            vx = 8;
            if (side == 0) vx = -8;
            player.velX = vx;
        }

        if (tick == 12) player.paintState = true;

        if (tick == 14)
        {
            vx = 0;
            player.velX = vx;
            player.paintState = true;
        }

        if (tick == 20)
        {
            for (int i = 0; i < targets.size(); i++)
            {
                SpawnEntry entry;
                Actor t;
                if ((entry = (SpawnEntry) targets.get(i)) != null && (t = Actor.find((int) entry.id, entry.kind)) != null)
                {
                    World.addSprite((short) 108, 1, t.x, t.y - t.height / 2, side, owner);
                    World.addSprite((short) 24, 0, t.x, t.y, t.id, t.faction, (byte) 0, null);
                }
            }
        }

        // Every third step from 16 on, mark one more target
        if (tick >= 16 && tick % 3 == 0 && spawnIndex < targets.size())
        {
            SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
            spawnIndex++;
            Actor t;
            if (entry != null && (t = Actor.find((int) entry.id, entry.kind)) != null)
            {
                Bullet p = new Bullet(t.x, t.y - t.height / 2);
                p.target = t;
                bullets.add(p);
            }
        }

        // Markers follow their targets
        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet p = (Bullet) bullets.get(i);
            p.age++;
            // This assumes every marker has a target; markers are created only after findActor
            // returned a unit.
            p.x = p.target.x;
            p.y = p.target.y - p.target.height / 2;
        }

        if (tick == 24)
        {
            // The side flips before the home position is restored, so the offsets below use the
            // new side.
            toggleSide();
            player.direction = side;
            player.x = homeX;
            player.y = homeY;
            x = player.x;
            y = player.y - player.height / 2;
            originX = x - 15;
            originY = player.y - 22;
            int offset = -15;
            if (side == 2)
            {
                offset = 15;
                originX = x - 63;
            }
            x += offset;
            y -= 5;
        }

        if (tick == 26) player.paintState = false;
    }

    private void toggleSide() { side = (byte) (side == 2 ? 0 : 2); }

    private void playSound(int chance, int min, int max, boolean stopOtherBeeps)
    {
        if (stopOtherBeeps)
        {
            // For a sound with this flag, nothing plays when the opponent is down or the player is
            // not the screen's focus.
            if (isOpponentDown(1) || player != World.session) return;
        }
        // MathUtil.nextInt(n) returns 0 about one time in n, so one in chance calls sets a sound id
        // between min and max.
        if (MathUtil.nextInt(chance) != 0) return;
        SoundPlayer.play(MathUtil.range(min, max));
    }

    private void updateHomingShots()
    {
        if (tick == 15)
        {
            for (int i = 0; i < targets.size(); i++)
            {
                SpawnEntry entry = (SpawnEntry) targets.get(i);
                if (entry == null) continue;
                Actor t = Actor.find((int) entry.id, entry.kind);
                if (t != null)
                {
                    World.addSprite((short) 24, 0, t.x, t.y, t.id, t.faction, (byte) 0, null);
                }
            }
        }

        // From step 21 on, every third step fires one homing bolt at the next event's actor.
        if (tick > 20 && tick % 3 == 0 && spawnIndex < targets.size())
        {
            SpawnEntry entry = (SpawnEntry) targets.get(spawnIndex);
            spawnIndex++;
            Actor t;
            if (entry != null && (t = Actor.find((int) entry.id, entry.kind)) != null)
            {
                Projectile b = new Projectile();

                // If the opponent is down, the bolt starts from the stage's own y instead of the
                // player's.
                int bossY = y;
                if (!isOpponentDown(1))
                {
                    bossY = player.y;
                }

                b = aimBoltTo(t.x - x, t.y - bossY, b, x, bossY, t.x, t.y);
                b.target = t;
                bullets.add(b);
            }
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile b = (Projectile) bullets.get(i);
            b.update();
            // On arrival the bolt sticks to its target
            if (b.age == b.life)
            {
                hitTarget(1, b.target);
                b.vx = 0;
                b.vy = 0;
                b.x = b.target.x;
                b.y = b.target.y;
            }
            if (b.age > b.life)
            {
                b.target.lift = MathUtil.range(20, 30);
                if (b.age < b.life + 4) hitTarget(-1, b.target);
                if (b.age >= b.life + 8)
                {
                    bullets.remove(b);
                    i--;
                }
            }
        }

        if (tick >= life) finishStage();
    }

    private void updateLaserDamage()
    {
        if (tick == 15)
        {
            for (int i = 0; i < targets.size(); i++)
            {
                SpawnEntry entry = (SpawnEntry) targets.get(i);
                if (entry == null) continue;
                Actor t = Actor.find((int) entry.id, entry.kind);
                if (t != null)
                {
                    World.addSprite((short) 24, 0, t.x, t.y, t.id, t.faction, (byte) 0, null);
                }
            }
        }

        if (tick == 23)
        {
            for (int i = 0; i < targets.size(); i++)
            {
                SpawnEntry entry = (SpawnEntry) targets.get(i);
                if (entry == null) continue;
                Actor t = Actor.find((int) entry.id, entry.kind);
                if (t != null)
                {
                    World.addSprite((short) 11, 0, t.x, t.y - t.height / 2, side, owner);
                    hitTarget(0, t);
                }
            }
        }

        if (tick >= life) finishStage();
    }

    private void updateWarning()
    {
        if (tick == 1 || tick == 5 || tick == 10)
        {
            int offset = 20;
            if (side == 0) offset = -20;
            hitTarget(0, target);
            if (!isOpponentDown(2))
            {
                World.addSprite((short) 35, 0, target.x, target.y - target.height / 2, side, owner);
            }
            if (!isOpponentDown(1))
            {
                World.addSprite((short) 72, tick == 5 ? 2 : 1, x + offset, player.y - player.height / 2, side, owner);
            }
        }
        if (tick >= life) finishStage();
    }

    private void updateSpread()
    {
        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile b = (Projectile) bullets.get(i);
            b.update();
            if (b.age >= b.life)
            {
                World.addSprite((short) 93, 0, b.x, b.y, side, owner);
                World.addSprite((short) 8, 0, b.x, b.y, side, owner);
                bullets.remove(b);
                i--;
            }
        }

        // Two bolts on each of steps 3 and 11, each with its own random speed from
        // MathUtil.nextInt(3).
        if ((tick == 3 || tick == 11) && !isOpponentDown(2))
        {
            int max = 2;
            for (int i = 0; i < max; i++)
            {
                Projectile b = new Projectile(x, y);
                b = aimBolt(target.x - x, target.y - target.height / 2 - y, b);
                b.variant = MathUtil.nextInt(3);
                b.side = side;
                bullets.add(b);
            }
        }

        // Waits for every bolt in flight to land before ending the stage.
        if (tick >= life && bullets.size() == 0) finishStage();
    }

    private void updateBurst()
    {
        for (int i = 0; i < bullets.size(); i++)
        {
            Projectile b = (Projectile) bullets.get(i);
            b.update();
            if (b.age >= b.life)
            {
                World.addSprite((short) 8, 0, b.x, b.y, side, owner);
                World.addSprite((short) 108, 4, b.x, b.y, side, owner);
                bullets.remove(b);
                i--;
            }
            else if (type == 135)
            {
                Bullet fx = new Bullet(b.x, b.y);
                effects.add(fx);
            }
        }

        for (int i = 0; i < effects.size(); i++)
        {
            Bullet fx = (Bullet) effects.get(i);
            fx.age++;
            if (fx.age >= 4)
            {
                effects.remove(fx);
                i--;
            }
        }

        // Shift binds looser than minus: (step - 9) << 3 gives 8, 16, 24, 32 over steps 10 to 13.
        if (tick >= 10 && tick <= 13 && !isOpponentDown(1)) player.lift = tick - 9 << 3;
        if (tick >= 14 && tick <= 16 && !isOpponentDown(1))
            player.lift = 32;

        // (20 - step) << 3 drops from 24 at step 17 to 0 at step 20.
        if (tick >= 17 && tick <= 20 && !isOpponentDown(1))
            player.lift = 20 - tick << 3;

        if ((tick == 3 || tick == 6) && !isOpponentDown(2))
        {
            int max = 2;
            for (int i = 0; i < max; i++)
            {
                Projectile b = new Projectile(x, y);
                b = aimBolt(target.x - x, target.y - target.height / 2 - y, b);
                b.variant = MathUtil.nextInt(3);
                b.side = side;
                if (type == 135) b.kind = 1;
                bullets.add(b);
            }
        }

        // One heavy bolt fired from the raised position
        if (tick == 15 && !isOpponentDown(3))
        {
            Projectile b = new Projectile(x, y);
            // The start point is raised by player.lift, which is 32 on step 15, so the bolt leaves
            // from the raised height.
            b = aimBoltTo(target.x - x, target.y - target.height / 2 - (y - player.lift), b, x, y - player.lift, target.x, target.y - target.height / 2);
            b.kind = 1;
            b.variant = MathUtil.nextInt(4);
            b.side = side;
            bullets.add(b);
        }

        if (tick >= life && bullets.size() == 0)
        {
            // Sets the lift back to 0, in case the stage ends while the player is still raised.
            if (!isOpponentDown(1)) player.lift = 0;
            finishStage();
        }
    }

    private void updateDive()
    {
        if (tick <= 4 || ((tick >= 11 && tick <= 15)))
        {
            if (!isOpponentDown(1)) player.paintState = true;
        }
        else
        {
            if (!isOpponentDown(1)) player.paintState = false;
        }

        if (tick == 2 && !isOpponentDown(3))
        {
            int offset = 20;
            if (side == 0) offset = -20;
            // Places the player on the near side of the target; the offset's sign follows side.
            player.x = target.x - offset;
            player.y = target.y;
        }
        if (tick == 12 && !isOpponentDown(1))
        {
            player.x = x;
            player.y = y;
        }

        if (target != null && target.height > 0 && (tick == 6 || tick == 9) && !isOpponentDown(2))
        {
            World.addSprite((short) 1, 0, target.x + MathUtil.signed(15), target.y - MathUtil.range(0, target.height / 4 * 3), side, owner);
            World.addSprite((short) 93, 2, target.x + MathUtil.signed(15), target.y - MathUtil.range(0, target.height / 4 * 3), side, owner);
        }

        if (tick >= life)
        {
            if (!isOpponentDown(1))
            {
                player.x = x;
                player.y = y;
            }
            finishStage();
        }
    }

    private void updateSwoop()
    {
        if (tick <= 4 || ((tick >= 8 && tick <= 13) || tick == 19))
        {
            if (!isOpponentDown(1)) player.paintState = true;
        }
        else
        {
            if (!isOpponentDown(1)) player.paintState = false;
        }

        // Appear behind the target, then in front of it, then return home
        if (tick == 2 && !isOpponentDown(3))
        {
            int offset = 20;
            if (side == 0) offset = -20;
            player.x = target.x - offset;
            player.y = target.y;
            player.direction = side;
        }
        if (tick == 12 && !isOpponentDown(3))
        {
            int offset = 20;
            if (side == 0) offset = -20;
            // Jumps to the far side of the target and turns aimDir around to face back toward it.
            player.x = target.x + offset;
            player.y = target.y;
            player.direction = side == 0 ? (byte) 2 : 0;
        }
        if (tick == 19 && !isOpponentDown(1))
        {
            player.x = x;
            player.y = y;
            player.direction = side;
        }

        if (target != null && target.height > 0 && (tick == 4 || tick == 6 || tick == 14 || tick == 16) && !isOpponentDown(3))
        {
            if (player.height > 0)
            {
                int dx = 25;
                if (player.direction == 0) dx = -25;
                // (player.height / 3) << 1 is two thirds of the height, so the effect appears at
                // chest level, raised by lift.
                World.addSprite((short) 36, 0, player.x + dx, player.y - player.lift - (player.height / 3 << 1) + 10, side, owner);
            }
            if (type == 137)
            {
                World.addSprite((short) 1, 0, target.x + MathUtil.signed(15), target.y - MathUtil.range(0, target.height / 4 * 3), side, owner);
            }
            else
            {
                World.addSprite((short) 4, 0, target.x + MathUtil.signed(15), target.y - MathUtil.range(0, target.height / 4 * 3) - 10, side, owner);
                playSound(5, 5, 10, true);
            }
        }

        if (tick >= life)
        {
            if (!isOpponentDown(1))
            {
                player.x = x;
                player.y = y;
                player.direction = side;
                player.paintState = false;
            }
            finishStage();
        }
    }

    private void zapNearby()
    {
        if (tick == 1 && !isOpponentDown(1))
        {
            for (int i = 0; i < World.units.size(); i++)
            {
                Actor a = (Actor) World.units.get(i);
                // Only units on team 0 within 60 px are hit, and only on step 1.
                if (a.faction != 0) continue;
                if (Actor.distance(a.x, a.y, player.x, player.y) <= 60)
                {
                    hitTarget(-1, a);
                    World.addSprite((short) 3, 0, a.x, a.y - a.height / 2, side, owner);
                }
            }
        }

        if (tick >= life) finishStage();
    }

    private void startCharge()
    {
        if (tick >= life || isOpponentDown(2))
        {
            finishStage();
            return;
        }
        if (tick == 15)
        {
            targetX = target.x;
            targetY = target.y - target.height / 2;
            y -= 6;
            // The charge starts 30 px ahead of the boss, toward the side it faces.
            if (side == 0) x -= 30;
            else x += 30;
            if (targetX > x) vx = 12;
            else vx = -12;
            if (targetY > y) vy = 2;
            else vy = -2;
            launch();
            World.addSprite((short) 57, 0, x, y, side, owner);
            playSound(5, 5, 10, true);
        }
        // The charge hits 10 steps before the stage ends; if duration is 25, that is also step 15,
        // the step where the charge starts.
        if (tick == life - 10)
        {
            hitTarget(2, target);
            if (!isOpponentDown(2))
            {
                World.addSprite((short) 4, 2, target.x + MathUtil.signed(12), target.y - target.height / 2 + MathUtil.signed(12), side, owner);
                World.addSprite((short) 108, 7, target.x, target.y - target.height / 2, side, owner);
            }
        }
    }

    private void updateBubbles()
    {
        // Spawns a bubble on steps 24, 36, 48 and so on; step 12 itself is skipped.
        if (tick > 12 && (tick % 12) == 0)
        {
            Bullet b = new Bullet();
            b.vx = facing * 15;
            if (!isOpponentDown(1))
            {
                b.y = player.y;
                b.x = player.x + b.vx;
            }
            else
            {
                b.y = y;
                b.x = x + b.vx;
            }
            bullets.add(b);
        }

        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet b = (Bullet) bullets.get(i);
            b.update();
            // After age 6 the phase rises each frame, so a bubble is removed 3 frames later, once
            // its phase reaches 3.
            if (b.age > 6) b.phase++;
            if (b.phase >= 3)
            {
                bullets.remove(b);
                i--;
            }
        }

        if (Game.time - startTime >= endTime) finishStage();
    }

    /**
     * Boss attack stage driven by the inherited frame counter; each attack method is called once per
     * tick and keys its actions to exact frame numbers, so renumbering one frame shifts the whole
     * choreography.
     */

  private void burstAttack()
  {
    // Every attack ends the same way: when frame reaches lifeTicks or the opponent is down, the
    // player is made visible again and the stage finishes before any per-frame work runs on this
    // tick.
    if (tick >= life || isOpponentDown(3))
    {
      if (!isOpponentDown(1)) player.hidden = false;
      finishStage();
      return;
    }

    // The player blinks out only on frames ending in 0 or 1 between 6 and 34, which hides the
    // teleports done at frames 10, 20 and 30.
    if (((tick % 10 <= 9 && tick % 10 > 1) || (tick <= 5) || (tick >= 35)))
    {
      player.hidden = false;
    }
    else
    {
      player.hidden = true;
    }
    if (tick == 10 || tick == 20 || tick == 30)
    {
      // The first teleport at frame 10 keeps the current facing; the later ones flip side first,
      // so the player alternates sides of the target.
      if (tick > 10)
      {
        toggleSide();
        facing = -1;
        if (side == 2) facing = 1;
        player.direction = side;
      }
      // The player is placed 30 units behind the target along the facing, so with facing 1 and
      // target.x 200 the player lands at x 170.
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    // Hits land on frames 12, 17, 22, 27, 32 and 37, two and seven ticks after each teleport.
    if (tick < 40 && tick >= 10 && (tick % 10 == 2 || tick % 10 == 7))
    {
      playSound(5, 5, 10, true);
      // The effect y is 2/3 of the player's height above its feet, lifted by altitude, plus 10;
      // for height 60 and altitude 0 that is y - 40 + 10.
      World.addSprite((short) 36, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      World.addSprite((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.nextInt(10), side, owner);
      hitTarget(0, target);
    }
    // Frame 42 hides the player, flips side and returns it to originX/originY after the burst.
    if (tick == 42)
    {
      player.hidden = true;
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = x;
      player.y = y;
    }
  }

  private void sweepAttack()
  {
    if (tick >= life || isOpponentDown(3))
    {
      if (!isOpponentDown(1)) player.hidden = false;
      finishStage();
      return;
    }

    // Same blink pattern as burstAttack but the stage is shorter, so visibility is forced from
    // frame 25 on.
    if (((tick % 10 <= 9 && tick % 10 > 1) || (tick <= 5) || (tick >= 25)))
    {
      player.hidden = false;
    }
    else
    {
      player.hidden = true;
    }
    // Here the flip happens on every teleport including the first at frame 1, so the facing is set
    // before any hit.
    if (tick == 1 || tick == 10 || tick == 20)
    {
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    if (tick < 24 && (tick % 10 == 2 || tick % 10 == 7))
    {
      // When charged, only the first hit of each pair (frames 2, 12, 22) adds effect 108.
      if (this.charged && tick % 10 == 2)
      {
        World.addSprite((short) 108, 7, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.nextInt(10), side, owner);
      }
      playSound(5, 5, 10, true);
      World.addSprite((short) 36, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      World.addSprite((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.nextInt(10), side, owner);
      hitTarget(0, target);
    }
    if (tick == 22)
    {
      player.hidden = true;
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = x;
      player.y = y;
    }
  }

  private void chargeAttack()
  {
    if (tick >= life || isOpponentDown(3))
    {
      // Unlike the two attacks above, this checks isOpponentDown(3) again, so on timeout the
      // target's horizontal push is also cleared.
      if (!isOpponentDown(3))
      {
        player.hidden = false;
        target.velX = 0;
      }
      finishStage();
      return;
    }

    if (tick == 10)
    {
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    if (tick == 12 || tick == 17)
    {
      if (type == 177)
      {
        World.addSprite((short) 19, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
        World.addSprite((short) 108, 1, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      }
      else
      {
        World.addSprite((short) 36, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      }
      World.addSprite((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.nextInt(10), side, owner);
    }
    // Launch: the target rises by a shrinking step, 35, 30, 25 ... 0, from pos over frames 20 to
    // 27.
    if (tick == 20)
    {
      step  = 35;
      player.hidden = true;
    }
    if (tick >= 20 && tick <= 27)
    {
      target.lift  = (pos);
      pos += step;
      if (step > 0) step -= 5;
      hitTarget(-1, target);
    }
    if (tick == 25)
    {
      player.hidden = false;
    }
    // At frame 23 the player jumps to altitude 105 on the far side of the target, flipping facing
    // for the slam.
    if (tick == 23)
    {
      player.lift  = (105);
      toggleSide();
      facing = -1;
      if (side == 2) facing = 1;
      player.direction = side;
      player.x = (target.x - (facing * 30));
      World.addSprite((short) 30, 0, (player.x - (facing * 5)), (player.y - player.height / 2) - player.lift, 400, side, owner);
    }
    // Player altitude is pinned at 105 through frame 40, and the target is pinned there from 27
    // on, holding both in the air.
    if (tick >= 23 && tick <= 40)
    {
      player.lift  = (105);
      if (tick >= 27)
      {
        target.lift  = (105); // keep target elevated
      }
      hitTarget(-1, target);
    }
    if (tick == 40)
    {
      playSound(5, 5, 10, true);
      if (type == 177)
      {
        World.addSprite((short) 19, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
        World.addSprite((short) 108, 1, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      }
      else
      {
        World.addSprite((short) 36, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
        World.addSprite((short) 35, 0, (target.x - (facing * 5)), (target.y - target.lift - target.height / 2), side, owner);
      }
      // Slam: starting from pos 120 with step 10, the target falls 10, 15, 20 ... per frame over
      // frames 41 to 46, clamped at 0, while being pushed 15 units per tick along facing.
      step  = 10;
      pos = 120;
    }
    if (tick >= 41 && tick <= 46)
    {    
      pos = pos - step;
      target.lift  = (pos);
      step += 5;
      if (target.lift < 0) target.lift  = (0);
      target.velX = (facing * 15);
      player.move(1);
    }
    // The push is cleared only after frame 47, so one more frame of velocity remains at 47.
    if (tick > 47)
    {
      target.velX = 0;
    }
  }

  private void shotAttack()
  {
    if (tick >= life || isOpponentDown(3))
    {
      if (!isOpponentDown(3))
      {
        player.hidden = false;
        target.velX = 0;
      }
      finishStage();
      return;
    }

    // Only frame 1 places the player; the three hits at 7, 10 and 13 use that position.
    if (tick == 1)
    {
      player.x = (target.x - (facing * 30));
      player.y = target.y;
    }
    if (tick == 7 || tick == 10 || tick == 13)
    {
      hitTarget(0, target);
      World.addSprite((short) 36, 0, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      World.addSprite((short) 25, 0, (target.x - (facing * 5)), (target.y - target.height / 2) + MathUtil.nextInt(10), side, owner);
      if (tick == 10)
      {
        World.addSprite((short) 108, 7, (player.x + (facing * 25)), (player.y - player.lift) - ((player.height / 3) << 1) + 10, side, owner);
      }
    }
  }

  /**
   * For each existing hit, takes damage and effects from the first incoming entry with the same
   * actorId; entries without a match keep their old values.
   */
  public final void setTargets(EntityList additional)
  {
    // copy damage and effects from matching incoming entries onto the existing hits
    for (int i = 0; i < targets.size(); i++)
    {
        SpawnEntry entry = (SpawnEntry) targets.get(i);
        if (entry == null) continue;
        for (int j = 0; j < additional.size(); j++)
        {
          SpawnEntry incoming = (SpawnEntry) additional.get(j);
          if (incoming == null) continue;
          if (entry.id == incoming.id)
          {
            if (World.debug) Game.chatPanel.addMessage(Strings.debugTitle, "+DAM: ", "" + entry.damage, (byte) 1, false);
            entry.damage = incoming.damage;
            // The effect arrays are rebuilt at the incoming length, so an entry with fewer effects
            // drops its extras; all three arrays are sized by effectTypes, so incoming effectArgs
            // and effectValues must be at least that long.
            entry.effectTypes = new int[incoming.effectTypes.length];
            entry.effectArgs = new int[incoming.effectTypes.length];
            entry.effectValues = new int[incoming.effectTypes.length];
            for (int k = 0; k < entry.effectTypes.length; k++)
            {
              entry.effectTypes[k] = incoming.effectTypes[k];
              entry.effectArgs[k] = incoming.effectArgs[k];
              entry.effectValues[k] = incoming.effectValues[k];
            }
            break;
          }
        }
    }
  }

  /**
   * Applies queued hits to their actors; the list itself is edited while iterating, so a missing
   * actor is removed and the index stepped back to avoid skipping the next entry.
   */
  public static void applyHits(EntityList spawns, Actor source, boolean applyEffects)
  {
    for (int i = 0; i < spawns.size(); i++)
    {
      SpawnEntry spawn = (SpawnEntry) spawns.get(i);
      Actor target = Actor.find((int) spawn.id, spawn.kind);
      if (target == null)
      {
        spawns.remove(spawn);
        i--;
        continue;
      }
      // Actors in state 4 are skipped but stay in the list.
      if (target.state == 4) continue;
      // HP only ever drops here; a spawn reporting more remaining HP than the actor has is
      // ignored.
      if (spawn.remainingHp < target.hp) target.hp = spawn.remainingHp;
      if (applyEffects)
      {
        final boolean crit = applyEffect(spawn, target, source, source);
        int effect = 15;
        int damage = spawn.damage;
        if (source == World.session)
        {
          effect = 13;
        }
        // Faction 1 sources show the damage negated and use effect style 14, overriding the
        // local-player style 13.
        if (source.faction == 1)
        {
          effect = 14;
          damage = -damage;
        }

        if (source == World.session && World.debug) Game.chatPanel.addMessage(Strings.debugTitle, "+DAM: ", "" + spawn.damage, (byte) 1, false);

        // In multiplayer, damage numbers are shown only when the local player is the source or
        // target; offline every hit is shown.
        if ((source == World.session) || (target == World.session) || !Game.multiplayer)
        {
          // Zero damage always uses style 17, regardless of crit.
          if (spawn.damage == 0)
          {
            World.addFloatingText(damage, target.x, (target.y - target.height), (byte) 17);
          }
          else
          {
            if (crit) effect = 16;
            World.addFloatingText(damage, target.x, (target.y - target.height), (byte) effect);
          }
        }
        if (target.hp <= 0)
        {
          target.die(source);
        }
      }

    }
  }

  /**
   * Returns true only when effect 1010 is met; that case returns at once, so any effects listed
   * after it in the entry are not applied.
   */
  private static boolean applyEffect(SpawnEntry spawn, Actor target, Actor owner, Actor attacker)
  {
    if (spawn == null || target == null || owner == null) return false;
    for (int i = 0; i < spawn.effectTypes.length; i++)
    {
      switch (spawn.effectTypes[i])
      {
        // Types 1 to 10 are passed straight through as status ids with their value.
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
          target.addStatus((short) spawn.effectTypes[i], (short) spawn.effectValues[i]);
          break;
        case 1010:
          World.addSprite((short) 20, 0, target.x, (target.y - target.height / 2), (byte) target.direction, attacker);
          return true;
        case 1013:
          World.addSprite((short) 21, 0, target.x, (target.y - target.height / 2), (byte) target.direction, attacker);
          break;
        case 1021:
        case 1022:
          // 1021 and 1022 spawn the same effect, with variant 1 for 1021 and 0 for 1022.
          World.addSprite((short) 22, (byte) (spawn.effectTypes[i] == 1021 ? 1 : 0), (target.x), (target.y - target.height / 2), (owner.id), (owner.kind), (byte) owner.direction, attacker);
          break;
        case 1014:
          World.addSprite((short) 23, 0, target.x, (target.y - target.height / 2), (owner.x), (owner.y - owner.height / 2), (byte) target.direction, attacker);
          break;
      }
    }
    return false;
  }

  private void drawWarning(Canvas g)
  {
    if (tick >= 15 && tick <= 20)
    {
      // Frames 15 to 20 give (frame - 11) / 3, that is sprite frames 1 to 3; frames 25 to 30 give
      // 0 to 1, drawn 10 units lower.
      anim.draw((tick - 11) / 3, (player.x + anchorX), player.y + anchorY, side, 3, g);
    }
    else if (tick >= 25 && tick <= 30)
    {
      anim.draw((tick - 25) / 3, (player.x + anchorX), player.y + anchorY + 10, side, 3, g);
    }
  }

  private void drawTargetMarker(Canvas g)
  {
    if (tick > 10 && tick < 18)
    {
      int x = this.x + offsets2[1][0];
      int y = this.y + offsets2[1][1];
      int i = 1;
      // Frames 11 and 12 draw marker 0 at offsets2[0]; frames 13 to 17 draw marker 1 at
      // offsets2[1].
      if (tick < 13) { x = this.x + offsets2[0][0]; y = this.y + offsets2[0][1]; i = 0; }
      anim.draw(i, x, y, side, 3, g);
    }
  }

  private void drawBody(Canvas g)
  {
    // main body
    if (tick < life)
    {
      int i = homeX;
      // Frames 0 to 3 animate 0 to 1, 4 to 16 hold frame 2, and 17 to 22 count back 5 to 0 while
      // sliding one then two strides from anchorX.
      int f = tick / 2;
      if (tick > 16)
      {
        f = 22 - tick;
        if (tick > 20) { i = homeX + (stride << 1); } else if (tick > 18) { i = homeX + stride; }
      }
      else if (tick >= 4)
      {
        f = 2;
      }
      // Sprite frame 2 is never drawn here; it is replaced by 3.
      if (f == 2) f = 3;
      if (tick >= 10 && tick <= 12) i = homeX + stride;
      anim.draw(f, i, y, side, 3, g);
    }
    // bullets
    for (int i = 0; i < bullets.size(); i++)
    {
      final Projectile b = (Projectile) bullets.get(i);
      anim2.draw(0, b.x, b.y, side, 3, g);
    }
    // effects
    for (int i = 0; i < effects.size(); i++)
    {
      final Projectile e = (Projectile) effects.get(i);
      anim3.draw(e.age % anim3.frameCount, e.x, e.y, side, 3, g);
    }
  }

  private void drawBodyWithEffects(Canvas g)
  {
    // main body
    if (tick < life)
    {
      int i = x;
      int f = tick / 2;
      if (tick > 16)
      {
        f = 22 - tick;
        if (tick > 20) { i = x + (stride << 1); } else if (tick > 18) { i = x + stride; }
      }
      else if (tick >= 4)
      {
        f = 2;
      }
      if (tick >= 10 && tick <= 12) i = x + stride;
      anim.draw(f, i, y, side, 3, g);
    }
    // effects
    for (int i = 0; i < bullets.size(); i++)
    {
      Projectile p = (Projectile) bullets.get(i);
      drawRows(g, anim2, p.variant, p.x, p.y);
    }
  }

  private void drawGlowRings(Canvas g)
  {
    int align = 0;
    int offset = 5;
    // Offset is 0 before frame 28, 5 with a 6-unit lift at 28, and 10 after.
    if (tick == 28)
    {
      align = -6;
    }
    else if (tick > 28)
    {
      align = 0;
      offset = 10;
    }
    else
    {
      offset = 0;
    }
    for (int i = 0; i < bullets.size(); i++)
    {
      final Projectile ptr = (Projectile) bullets.get(i);
      // The beam rectangles run from the hand toward the projectile; facing side 2 they extend
      // right from handX, otherwise left, with three nested bands of height 14, 12 and 8.
      if (side == 2)
      {
        g.setColor(-820712);
        g.fillRect(anchorX - offset, anchorY - 7, MathUtil.abs(ptr.x - anchorX) + offset, 14);
        g.setColor(-791797);
        g.fillRect(anchorX - offset, anchorY - 6, MathUtil.abs(ptr.x - anchorX) + offset, 12);
        g.setColor(-131587);
        g.fillRect(anchorX - offset, anchorY - 4, MathUtil.abs(ptr.x - anchorX) + offset, 8);
      }
      else
      {
        g.setColor(-820712);
        g.fillRect(anchorX - MathUtil.abs(ptr.x - anchorX), anchorY - 7, MathUtil.abs(ptr.x - anchorX) + offset, 14);
        g.setColor(-791797);
        g.fillRect(anchorX - MathUtil.abs(ptr.x - anchorX), anchorY - 6, MathUtil.abs(ptr.x - anchorX) + offset, 12);
        g.setColor(-131587);
        g.fillRect(anchorX - MathUtil.abs(ptr.x - anchorX), anchorY - 4, MathUtil.abs(ptr.x - anchorX) + offset, 8);
      }
      anim4.draw(0, ptr.x, ptr.y, side, 3, g);
    }
    if (tick > 8 && tick < 42)
    {
      if (side == 2) offset = -offset;
      int j = 0;
      if (tick < 16) {
          j = 2;
      } else if (tick == 16 || tick == 17) j = 1;
      anim2.draw(j, x + offset, y + 38 + align, side, 33, g);
    }
    if (tick >= 18 && tick <= 20)
    {
      anim3.draw(tick % anim3.frameCount, anchorX, anchorY, side, 3, g);
    }
    if (tick < 12)
    {
      // Alternates sprite frames 1 and 2 every two ticks.
      final int i = 0x01 + (tick / 2 % 2);
      anim.draw(((tick >= 2 && tick <= 9) ? i : 0), x, y, side, 17, g);
    }
    if (tick > 40)
    {
      final int i = 0x01 + (tick / 2 % 2);
      anim.draw(((tick > 46) ? 0 : i), x, y, side, 17, g);
    }
  }

  private void drawMinions(Canvas g)
  {
    for (int i = 0; i < effects.size(); i++)
    {
      final Bullet bullet = (Bullet) effects.get(i);
      if (bullet.age < 3) anim3.draw(2 - bullet.age, bullet.x, bullet.y, side, 33, g);
      else player.drawPose(g, bullet.x, bullet.y, player.direction, player.frameIndex);
      int align = -20;
      if (side == 2) align = 20;
      if (tick > 20) anim.draw((tick) / tickDiv % anim.frameCount, (bullet.x + align), (bullet.y) - (player.height / 2), side, 3, g);
    }
    if (tick > 20) anim.draw(tick / tickDiv % anim.frameCount, x, y, side, 3, g);
  }

  private void drawAuraEffects(Canvas g)
  {
    if (player != null)
    {
      if (tick == 1) anim2.draw(0, x, y + (player.height / 2), side, 33, g);

      if ((tick >= 9 && tick <= 11) || (tick > 25 && tick < 33))
      {
        int align = 16;
        if (side == 0) align = -16;
        anim.draw(2, (player.x + align), (player.y - (player.height / 2)) + 2, side, 3, g);
      }
    }

    if (tick >= 12 && tick <= 15)
    {
      anim2.draw((tick - 12) / 2, x, y, side, 3, g);
    }
    if (tick >= 17 && tick <= 20)
    {
      anim3.draw((tick - 17) / 2, x, y, side, 3, g);
    }
    for (int i = 0; i < bullets.size(); i++)
    {
      final Bullet b = (Bullet) bullets.get(i);
      anim2.draw(b.age / 2, b.x, b.y, side, 33, g);
    }
  }

  private void drawAura(Canvas g)
  {
    if (player != null)
    {
      if ((tick >= 2 && tick <= 3) || (tick > 16 && tick < 24))
      {
        int align = 16;
        if (side == 0) align = -16;
        anim.draw(2, (player.x + align), (player.y - (player.height / 2)) + 2, side, 3, g);
      }
    }
    if (tick >= 3 && tick <= 6)
    {
      anim2.draw((tick - 3) / 2, x, y, side, 3, g);
    }
    if (tick >= 8 && tick <= 11)
    {
      anim3.draw((tick - 8) / 2, x, y, side, 3, g);
    }
    for (int i = 0; i < bullets.size(); i++)
    {
      final Bullet b = (Bullet) bullets.get(i);
      anim2.draw(b.age / 2, b.x, b.y, side, 33, g);
    }
  }

  private void drawTrail(Canvas g)
  {
    if (tick >= 4 && tick < life) anim.draw((tick - 4) / tickDiv % anim.frameCount, (x - stride), y, side, 3, g);
    if (type == 49 || type == 50)
    {
      for (int i = 0; i < bullets.size(); i++)
      {
        final Projectile shot = (Projectile) bullets.get(i);
        if (anim2 != null) anim2.draw(shot.age % anim2.frameCount, shot.x, shot.y, side, 3, g);
        anim3.draw((shot.age + shot.variant) % anim3.frameCount, shot.x, shot.y, side, 3, g);
      }
    }
    else
    {
      if (tick > 1 && tick < life - 1 && anim2 != null) anim2.draw(tick / 2 % anim2.frameCount, anchorX, anchorY + 5, side, 33, g);
      for (int i = 0; i < effects.size(); i++)
      {
        final Bullet bullet = (Bullet) effects.get(i);
        if (bullet.age == 0) anim3.draw(bullet.age, bullet.x, bullet.y, side, 3, g);
        else anim4.draw(bullet.age, bullet.x, bullet.y, side, 3, g);
      }
    }
  }

  private void drawIdleAnim(Canvas g)
  {
    int total = 2;
    // animDiv is written here, so other drawers that read it see 4 or 2 depending on the last
    // call.
    tickDiv = 4;
    if (tick > 40)
    {
      total = anim.frameCount;
      tickDiv = 2;
    }
    anim.draw((tick) / tickDiv % total, (player.x), (player.y - (player.height / 2)), side, 3, g);
  }

  private void drawOrbit(Canvas g)
  {
    int total = 3;
    if (tick > 20) total = anim.frameCount;
    anim.draw((tick) / 2 % total, player.x, (player.y), side, 3, g);
    for (int i = 0; i < bullets.size(); i++)
    {
      final Bullet b = (Bullet) bullets.get(i);
      // Each bullet is drawn four times, once per side value 0 to 3 with its own last argument.
      anim2.draw(b.baseFrame + (b.age / 3 % 2), b.x, b.y, 0, 40, g);
      anim2.draw(b.baseFrame + (b.age / 3 % 2), b.x, b.y, 2, 36, g);
      anim2.draw(b.baseFrame + (b.age / 3 % 2), b.x, b.y, 1, 24, g);
      anim2.draw(b.baseFrame + (b.age / 3 % 2), b.x, b.y, 3, 0, g);
    }
  }
}
