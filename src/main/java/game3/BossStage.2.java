package game3;

import game3.com.silvershield.onepiece.ObjectList;

public final class BossStage extends Sprite
{
	private int[][] offsets;
	private int variant;
	private int counter;
	private int sign; // -1 or 1, taken from the facing
	private int ownerX;
	private int ownerY;
	private int[][] altOffsets;
	private int[] cooldowns;
	private int travelTime;
	private Animation[] frameSprites;
	private boolean boosted;
	private Actor target;
	private ObjectList bullets;
	private ObjectList effects;
	private ObjectList markers;
	private int timer;
	private int total;

	/**
	 * Sets up the sprites, timing and movement of the current skill.
	 * Returns false when the owner or target is gone or nothing was hit.
	 */
	public final boolean start()
	{
		if (owner != null && target != null && !owner.isDead() && !target.isDead())
		{
			// the player's skills are always boosted, the others one time in three
			if (owner == World.player || MathUtil.random(3) == 0)
				boosted = true;

			source = owner;
			sign = -1;

			if (facing == 2)
				sign = 1;

			switch (skill)
			{
			case 0:
				duration = 60;

				switch (variant)
				{
				case 0:
					anim = new Animation(0, 14, 14);
					break;
				default:
					break;
				}

				power = 8000;
				hitMode = 2;

				if (owner != null)
				{
					// The owner's direction picks the launch angle as 0→180, 1→270, 2→0 and 3→90.
					// For any other direction the angle keeps its earlier value.
					switch (owner.direction)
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

				speed = 4096;
				stepX = 0;
				stepY = 0;
				turnRate = 0;
				// The velocity is speed scaled by the cosine and sine, then shifted right by 10,
				// which is the same as dividing by 1024. Example: at angle 0 with speed 4096 and a
				// cos of 1024, velX = 4096.
				velX = speed * MathUtil.cos(angle) >> 10;
				velY = speed * MathUtil.sin(angle) >> 10;
				break;
			case 1:
			case 37:
				// Each hit target adds 3 frames to the duration, which never drops below 12.
				// Example: 5 hits give 21 frames, and 1 hit gives 9, which is raised to 12.
				duration = hitList.size() * 3 + 6;

				if (duration < 12)
					duration = 12;

				anim = new Animation(1, 80, 40);

				if (skill == 37)
					anim2 = new Animation(27, 24, 32);

				if (facing == 0)
					posX -= 20;
				else
					posX += 20;
				break;
			case 2:
				initSkill2();
				break;
			case 3:
				initSkill3();
				break;
			case 4:
				initSkill4();
				break;
			case 5:
				initSkill5();
				break;
			case 6:
				initSkill6();
				break;
			case 7:
				anim = new Animation(12, 15, 15);
				power = 24;
				duration = 15;
				posY -= 6;

				if (facing == 0)
					posX -= 20;
				else
					posX += 20;

				World.addSprite((short) 30, 0, posX, owner.y - owner.height / 2, 300, facing, source);
				break;
			case 9:
			case 53:
			case 163:
			{
				anim = new Animation(22, 70, 50);
				anim2 = new Animation(23, 24, 24);
				duration = 10;

				// Variants 53 and 163 add a third animation, and the rest of their setup is shared
				// with skill 9.
				if (skill == 53 || skill == 163)
					anim3 = new Animation(27, 24, 24);

				power = 12;
				posY += 5;

				// aimAt fills in the new Bolt and returns it, and type 0 marks this skill's
				// projectile.
				Bolt bolt = aimAt(targetX - posX, targetY - posY, new Bolt());
				bolt.type = 0;
				bullets.add(bolt);
				break;
			}
			case 10:
				initSkill10();
				break;
			case 11:
				duration = 15;
				initSkill11();
				break;
			case 12:
			case 49:
			case 50:
				initSkill12();
				break;
			case 13:
				initSkill13();
				break;
			case 14:
			case 44:
				duration = 9;
				break;
			case 15:
			case 38:
				duration = 12;

				// Skill 15 overrides the shared 12-frame duration with 15.
				if (skill == 15)
					duration = 15;
				break;
			case 16:
			case 51:
				initSkill16();
				break;
			case 17:
				skipHits = true;
				facing = (byte) owner.facing;
				posY = owner.y;
				owner.holdX = owner.x;
				owner.holdY = owner.y;
				anim = new Animation(101, 40, 47);
				duration = 20;
				// This skill moves the owner and does no direct damage, so it returns before the
				// push and hit stages.
				return true;
			case 18:
				initSkill18();
				break;
			case 19:
				initSkill19();
				break;
			case 20:
				duration = 24;
				repeat = -1;
				anim = new Animation(171, 153, 84);
				World.addSprite((short) 30, 0, posX, owner.y - owner.height / 2, 600, facing, source);
				posY = owner.y + 20;
				break;
			case 21:
			case 33:
			case 176:
				duration = 8;
				break;
			case 22:
			case 98:
				initSkill22();
				break;
			case 23:
				duration = 3;
				anim = new Animation(20, 10, 10);
				power = 18;
				posY -= 5;

				if (facing == 0)
					posX -= 10;
				else
					posX += 10;

				aimAt(targetX - posX, targetY - posY, null);
				World.addSprite((short) 3, 0, posX, posY, facing, source);
				// The travel time is kept from the duration that aimAt may have set, before the
				// duration is clamped to at least 5 frames. Example: a travel time of 3 still
				// plays for 5 frames.
				travelTime = duration;

				if (duration < 5)
					duration = 5;
				break;
			case 24:
			case 80:
				duration = 14;
				break;
			case 25:
				duration = 20;
				posY = owner.y;
				anim = new Animation(200, 54, 70);
				owner.locked = true;
				break;
			case 26:
				setArea(10, 5, 10, true);
				duration = 20;
				anim = new Animation(99, 32, 32);
				posY = owner.y;
				break;
			case 27:
				initSkill27();
				break;
			case 28:
				initSkill28();
				break;
			case 29:
				initSkill29();
				break;
			case 30:
				initSkill30();
				break;
			case 31:
			case 55:
			case 56:
				initSkill31();
				break;
			case 32:
				initSkill32();
				break;
			case 34:
			case 35:
				initSkill34();
				break;
			case 36:
				initSkill36();
				break;
			case 39:
				initSkill39();
				break;
			case 40:
				initSkill40();
				break;
			case 41:
				duration = 6;
				break;
			case 42:
				duration = 15;
				initSkill42();
				break;
			case 43:
				duration = 20;
				initSkill42();
				break;
			case 45:
				initSkill45();
				break;
			case 46:
				owner.holdX = owner.x;
				owner.holdY = owner.y;

				if (owner.carried != null)
					owner.carried = null;

				World.addSprite((short) 85, 0, posX, posY, 500, facing, source);
				skipHits = true;
				duration = 1;
				// The owner is anchored and anything it carries is dropped. The skill lasts one
				// frame and leaves before the hit stage.
				return true;
			case 47:
			case 48:
				posY = owner.y;
				duration = 12;
				break;
			case 52:
				initSkill52();
				break;
			case 54:
				initSkill54();
				break;
			case 57:
			case 64:
			case 66:
				anim = new Animation(20, 10, 10);
				power = 24;
				duration = 5;
				posY -= 6;

				if (facing == 0)
					posX -= 30;
				else
					posX += 30;

				aimAt(targetX - posX, targetY - posY, null);
				World.addSprite((short) 3, 0, posX, posY, facing, source);
				// Same rule as above. The projectile's own travel time is stored before the
				// duration is forced to a minimum of 5.
				travelTime = duration;

				if (duration < 5)
					duration = 5;
				break;
			case 58:
			{
				anim = new Animation(53, 9, 9);
				anim2 = new Animation(20, 10, 10);
				power = 24;
				duration = 5;
				posY -= 6;

				if (facing == 0)
					posX -= 30;
				else
					posX += 30;

				Bolt bolt = aimAt(targetX - posX, targetY - posY, new Bolt());
				bolt.type = 1;
				World.addSprite((short) 1, 0, posX, posY, facing, source);
				bullets.add(bolt);
				break;
			}
			case 59:
			case 60:
				initSkill59();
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
				duration = 24;
				anim3 = new Animation(27, 24, 24);
				power = 12;

				int shift;

				if (facing == 0)
					shift = 15;
				else
					shift = -15;

				World.addSprite((short) 30, 0, posX + shift, owner.y - owner.height / 2, 500, facing, source);
				break;
			}
			case 65:
			case 70:
			case 107:
				initSkill65();
				break;
			case 67:
			case 68:
			case 69:
				initSkill67();
				break;
			case 71:
			case 145:
			case 146:
			case 147:
			case 148:
				initSkill71();
				break;
			case 72:
			case 92:
				initSkill72();
				break;
			case 73:
			case 74:
				initSkill73();
				break;
			case 75:
				initSkill75();
				break;
			case 76:
				initSkill76();
				break;
			case 77:
				initSkill77();
				break;
			case 78:
				duration = 6;
				break;
			case 79:
				duration = 8;
				break;
			case 81:
			case 143:
			case 149:
				initSkill81();
				break;
			case 82:
			case 144:
				initSkill82();
				break;
			case 83:
				duration = 16;
				break;
			case 84:
				initSkill84();
				break;
			case 85:
				initSkill85();
				break;
			case 86:
				initSkill86();
				break;
			case 87:
				initSkill87();
				break;
			case 88:
				World.addSprite((short) 30, 0, posX, posY - 30, 300, facing, source);
				duration = 8;
				break;
			case 89:
				initSkill89();
				break;
			case 90:
			case 91:
				duration = 1;
				break;
			case 93:
				targetY = target.y;
				duration = 32;
				anim = new Animation(8, 40, 47);
				break;
			case 94:
				initSkill94();
				break;
			case 95:
				initSkill95();
				break;
			case 96:
				initSkill96();
				break;
			case 97:
				initSkill97();
				break;
			case 99:
				initSkill99();
				break;
			case 100:
				initSkill100();
				break;
			case 101:
				initSkill101();
				break;
			case 102:
				initSkill102();
				break;
			case 103:
				initSkill103();
				break;
			case 104:
				initSkill104();
				break;
			case 105:
				initSkill105();
				break;
			case 106:
				initSkill106();
				break;
			case 108:
				initSkill108();
				break;
			case 109:
				initSkill109();
				break;
			case 110:
				initSkill110();
				break;
			case 111:
				initSkill111();
				break;
			case 112:
				hitMode = 2;
				anim = new Animation(140, 70, 70);

				if (facing == 0)
					posX -= 20;
				else
					posX += 20;

				duration = 15;
				break;
			case 113:
			case 150:
			case 151:
			case 152:
			case 153:
				initSkill113();
				break;
			case 114:
				initSkill114();
				break;
			case 115:
				initSkill115();
				break;
			case 116:
				initSkill116();
				break;
			case 117:
				initSkill117();
				break;
			case 118:
				initSkill118();
				break;
			case 119:
				initSkill119();
				break;
			case 120:
				initSkill120();
				break;
			case 121:
				initSkill121();
				break;
			case 122:
				initSkill122();
				break;
			case 123:
				initSkill123();
				break;
			case 124:
				initSkill124();
				break;
			case 125:
				initSkill125();
				break;
			case 126:
			{
				anim = new Animation(53, 9, 9);
				anim2 = new Animation(183, 20, 54);
				power = 24;
				duration = 16;
				posY -= 6;

				if (facing == 0)
					posX -= 30;
				else
					posX += 30;

				Bolt bolt = aimAt(targetX - posX, targetY - posY, new Bolt());
				bolt.type = 1;
				World.addSprite((short) 1, 0, posX, posY, facing, source);
				bullets.add(bolt);
				// The owner's position when firing is recorded, so later movement can be compared
				// against it.
				ownerX = owner.x;
				ownerY = owner.y;
				break;
			}
			case 127:
				power = 12;
				duration = 34;
				World.addSprite((short) 30, 0, posX + sign * 25, posY - 5, 400, facing, source);
				anim = new Animation(185, 55, 25);
				anim2 = new Animation(184, 111, 70);
				anim3 = new Animation(251, 52, 21);
				break;
			case 128:
				duration = 10;
				break;
			case 129:
			case 130:
				duration = 16;
				break;
			case 131:
				duration = 6;
				break;
			case 132:
				duration = 10;
				break;
			case 133:
				anim = new Animation(193, 25, 15);
				anim2 = new Animation(68, 28, 44);
				duration = 15;
				power = 18;
				break;
			case 134:
			case 135:
				anim = new Animation(193, 25, 15);
				anim2 = new Animation(68, 28, 44);
				anim3 = new Animation(194, 48, 34, 1);

				if (skill == 135)
					anim4 = new Animation(30, 38, 38);

				duration = 20;
				power = 18;
				break;
			case 136:
				anim = new Animation(183, 20, 54);
				anim2 = new Animation(8, 40, 47);
				duration = 15;
				posY = owner.y;
				break;
			case 137:
			case 138:
				anim = new Animation(183, 20, 54);
				anim2 = new Animation(8, 40, 47);
				duration = 20;
				posY = owner.y;
				break;
			case 139:
				duration = 20;
				initSkill11();
				break;
			case 140:
				duration = 40;
				// The old height is kept as the anchor before posY drops by half the owner's
				// height.
				anchorY = posY;
				posY += owner.height / 2;
				power = 12;
				anim3 = new Animation(23, 24, 24);

				if (facing == 0)
					anchorX = posX - 20;
				else
					anchorX = posX + 20;

				if (facing == 0)
					posX -= 30;
				else
					posX += 30;

				anim4 = new Animation(27, 24, 24);
				World.addSprite((short) 30, 0, posX, owner.y - owner.height / 2, 500, facing, source);

				frameSprites = new Animation[3];
				frameSprites[0] = new Animation(25, 80, 40);
				frameSprites[1] = new Animation(24, 15, 60);
				frameSprites[2] = new Animation(81, 24, 24);
				break;
			case 141:
				anim = new Animation(196, 15, 15);
				power = 24;
				duration = 20;
				posY -= 6;

				if (facing == 0)
					posX -= 20;
				else
					posX += 20;
				break;
			case 142:
				anim = new Animation(197, 15, 10);
				facing = (byte) owner.facing;
				power = 12;
				duration = 20;
				posY -= 6;

				if (facing == 0)
					posX -= 20;
				else
					posX += 20;

				World.addSprite((short) 30, 0, posX, owner.y - owner.height / 2, 600, facing, source);
				break;
			case 154:
			{
				anim = new Animation(10, 40, 47);

				// the gap to the target decides how long and how far each step goes
				int gap = owner.x - target.x;

				// When the gap is over 50, the move takes a fixed 5 frames and covers the gap
				// minus 24. Example: a gap of 74 gives a step of 10.
				if (MathUtil.abs(gap) > 50)
				{
					duration = 5;
					stepX = (MathUtil.abs(gap) - 24) / 5;
				}
				else if (MathUtil.abs(gap) > 24)
				{
					stepX = 5;
					duration = (MathUtil.abs(gap) - 24) / 5;
				}
				else
				{
					duration = 1;
					stepX = 0;
				}

				// Facing 0 moves toward negative x, so the step is negated and the anchor is
				// placed on the opposite side.
				if (facing == 0)
				{
					anchorX = 20;
					stepX = -stepX;
				}
				else
					anchorX = -20;
				break;
			}
			case 155:
				anim = new Animation(10, 40, 47);
				anim2 = new Animation(11, 40, 50);
				duration = 7;
				// The vertical anchor is half the target's height, and the horizontal aim is
				// pulled 30 units back toward the caster side.
				anchorY = target.height / 2;

				if (owner != null)
				{
					owner.locked = true;

					if (owner.effect != null)
						owner.effect.setMode((byte) 1);
				}

				if (facing == 0)
					targetX += 30;
				else
					targetX -= 30;
				break;
			case 156:
				duration = 33;
				break;
			case 157:
				initSkill157();
				break;
			case 158:
			case 177:
				initSkill158();
				break;
			case 159:
			{
				anim = new Animation(53, 9, 9);
				anim2 = new Animation(183, 20, 54);
				power = 24;
				duration = 25;
				posY -= 6;

				if (facing == 0)
					posX -= 30;
				else
					posX += 30;

				Bolt bolt = aimAt(targetX - posX, targetY - posY, new Bolt());
				bolt.type = 1;
				World.addSprite((short) 1, 0, posX, posY, facing, source);
				bullets.add(bolt);
				// The firing position is stored here as well.
				ownerX = owner.x;
				ownerY = owner.y;
				break;
			}
			case 160:
				initSkill160();
				break;
			case 161:
				initSkill161();
				break;
			case 162:
				initSkill162();
				break;
			case 164:
				initSkill164();
				break;
			case 165:
				skipHits = true;
				facing = (byte) owner.facing;
				World.addSprite((short) 85, 0, posX, posY, 900, facing, source);
				World.addSprite((short) 85, 0, posX, posY, 900, facing, source);
				posY = owner.y;
				owner.holdX = owner.x;
				owner.holdY = owner.y;
				anim = new Animation(101, 40, 47);
				duration = 40;
				// This is the longer form of the anchored skill, with two sprites and 40 frames.
				// It also skips the hit stage.
				return true;
			case 166:
				skipHits = true;
				facing = (byte) owner.facing;
				posY = owner.y;
				owner.holdX = owner.x;
				owner.holdY = owner.y;
				anim = new Animation(101, 40, 47);
				duration = 20;
				// This is the 20-frame anchored form and returns before the hit stage.
				return true;
			case 167:
				anim = new Animation(152, 25, 21);
				anim2 = new Animation(201, 64, 50);
				anim3 = new Animation(217, 39, 18);
				anim4 = new Animation(92, 64, 126, 1);
				anim5 = new Animation(218, 64, 64);
				posX = owner.x;
				posY = owner.y + 10;
				duration = 30;
				originX = posX;
				originY = posY;
				repeat = -1;
				break;
			case 168:
				duration = 10;
				anim = new Animation(255, 42, 50, 3);
				posY = owner.y;
				break;
			case 169:
				anim = new Animation(240, 30, 73);
				anim2 = new Animation(241, 40, 27);
				anim3 = new Animation(104, 30, 30);
				anim4 = new Animation(242, 49, 28);
				anim5 = new Animation(243, 36, 39);
				duration = 33;
				posX = target.x;
				posY = target.y;
				// The vertical origin is a fixed 240, not the target's position.
				originY = 240;
				break;
			case 170:
				anim = new Animation(244, 20, 37);
				anim2 = new Animation(152, 25, 21);
				anim5 = new Animation(243, 36, 39);
				anim3 = new Animation(240, 30, 73);
				anim4 = new Animation(241, 40, 27);
				duration = 43;
				power = 30;
				break;
			case 171:
				posY = target.y;
				posX = target.x;
				anim = new Animation(118, 62, 64);
				anim2 = new Animation(174, 40, 40);
				anim3 = new Animation(247, 49, 28);
				anim4 = new Animation(254, 30, 40);
				power = 16;
				duration = 24;
				break;
			case 172:
				duration = 24;
				anim = new Animation(254, 30, 40);
				break;
			case 173:
				duration = 8;
				anim = new Animation(257, 15, 51);
				anim2 = new Animation(3, 30, 50);
				power = 12;
				posX += sign * 30;
				break;
			case 174:
				duration = 12;
				anim = new Animation(219, 47, 7);
				power = 7;
				break;
			case 175:
				repeat = -1;
				duration = 8;
				anim = new Animation(258, 35, 28);
				break;
			case 178:
				anim = new Animation(266, 80, 100, 2);
				anim2 = new Animation(201, 64, 50);
				duration = 35;
				// Unlike the other skills, this spawn uses the full height of the owner rather
				// than half.
				World.addSprite((short) 30, 0, posX, owner.y - owner.height, 200, facing, source);
				posX -= sign * 15;
				posY = owner.y;
				power = 10;
				cycle = -1;
				break;
			case 10001:
				anim = new Animation(173, 70, 42);
				anim2 = new Animation(172, 60, 43);
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				repeat = -1;
				break;
			case 10002:
				anim = new Animation(76, 32, 70);
				anim2 = new Animation(129, 40, 80);
				posX = owner.x;
				posY = owner.y;
				duration = 22;
				break;
			case 10003:
				anim = new Animation(77, 64, 75);
				posX = owner.x;
				posY = owner.y - owner.height / 4;
				break;
			case 10004:
				anim = new Animation(174, 40, 40);
				anim2 = new Animation(26, 40, 40);
				posX = owner.x;
				posY = owner.y;
				duration = 30;
				break;
			case 10005:
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				break;
			case 10006:
			case 10011:
				anim2 = new Animation(172, 60, 43);
				repeat = -1;
				break;
			case 10007:
				anim = new Animation(118, 62, 64);
				anim2 = new Animation(173, 70, 42);
				break;
			case 10008:
				repeat = -1;
				anim = new Animation(175, 13, 11);
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				break;
			case 10009:
				owner.direction = facing;
				duration = 30;
				break;
			case 10010:
			case 10013:
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				anim = new Animation(178, 70, 65);
				hitMode = 2;
				break;
			case 10012:
				initSkill10012();
				break;
			case 10015:
				initSkill10015();
				break;
			case 10017:
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y - owner.height / 4;
				anim = new Animation(180, 32, 63);
				hitMode = 3;
				break;
			case 10018:
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y;
				anim = new Animation(8, 40, 47);
				break;
			case 10019:
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y;
				duration = 8;
				break;
			case 10020:
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				anim = new Animation(189, 37, 62);
				hitMode = 3;
				repeat = -1;
				break;
			case 10021:
			case 10022:
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				anim = new Animation(181, 47, 63);
				hitMode = 3;
				repeat = -1;
				break;
			case 10023:
				duration = 4;
				break;
			case 10024:
				// prepare() runs before the owner's direction and position are read.
				prepare();
				owner.direction = facing;
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				anim = new Animation(181, 47, 63);
				anim2 = new Animation(172, 60, 43);
				hitMode = 3;
				repeat = -1;
				break;
			case 10025:
				// prepare() comes first here too, ahead of the direction change and the skill
				// setup.
				prepare();
				owner.direction = facing;
				initSkill10025();
				break;
			case 10026:
				posX = owner.x;
				posY = owner.y - owner.height / 2;
				anim = new Animation(182, 56, 80);
				hitMode = 2;
				repeat = -1;
				break;
			case 10027:
				// one sprite above each marker
				for (int i = 0; i < markers.size(); i++)
				{
					Bolt marker = (Bolt) markers.get(i);
					World.addSprite((short) 22, 0, marker.x, marker.y - 30, owner.power, owner.team, (byte) owner.direction, source);
				}

				duration = 10;
				break;
			default:
				break;
			}

			// the player's skills push close enemies aside
			if (owner == World.player)
			{
				for (int i = 0; i < hitList.size(); i++)
				{
					AnimationFrames frames;
					Actor actor;
					int dist;

					// Hit entries can be null, or their actor may no longer be found, and those
					// are skipped. Only team 1 actors within 32 units of the owner are affected.
					if ((frames = (AnimationFrames) hitList.get(i)) != null
							&& (actor = Actor.find((int) frames.id, frames.kind)) != null && actor.team == 1
							&& (dist = MathUtil.abs(owner.x - actor.x)) < 32)
					{
						// Shifts the enemy outward so it ends 10 units short of 32 away. Example:
						// dist 12 with sign 1 moves it by 12 - 32 + 10 = -10, and dist 22 leaves
						// it in place.
						actor.x += sign * (dist - 32 + 10);
						// The knockback speed falls as the gap grows. Example: dist 10 gives (54 -
						// 10) / 2 = 22 and dist 30 gives 12, with the sign taken from the facing.
						actor.pushX = (54 - dist) / 2 * sign;

						// Only enemies that are alive and not in state 4 or 2 are put into state
						// 3. Any others keep their position but lose the push, so the push never
						// overrides those states.
						if (actor.state != 4 && actor.state != 2 && actor.health > 0)
						{
							actor.state = 3;
							actor.stateTime = 0;
							actor.initState();
						}
						else
						{
							actor.pushX = 0;
							actor.pushY = 0;
						}
					}
				}
			}

			// Skills that set skipHits return early, so the hit check here only runs for the
			// remaining skills. If no hit is left after applyHits, the skill ends at once and
			// start reports false.
			if (!skipHits)
			{
				applyHits(hitList, owner, false);

				if (hitList.size() == 0)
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
		hitMode = 2;
		duration = 8;
	}

	private void initSkill61()
	{
		power = 16;
		anim = new Animation(213, 15, 15);
		aimAt(targetX - posX, targetY - posY, null);
	}
}
