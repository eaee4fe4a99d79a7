package game3;

import game3.com.silvershield.onepiece.EntityList;

/**
 * 보스 공격 패턴의 프레임별 진행을 처리한다.
 */
public final class BossStage extends Sprite
{
    /** 소환 목록에서 다음에 처리할 위치 */
    private int spawnIndex;
    /** 발사 위치 오프셋 */
    private int[][] offsets;
    /** 공격 대상 */
    private Actor target;
    /** 보스가 발사한 탄막들 */
    private EntityList bullets;
    /** 탄막에 딸린 보조 효과들 */
    private EntityList effects;
    /** 지연 단계에서 진행시키는 투사체들 */
    private EntityList burstEffects;
    private int ticks;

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
                b.x = direction == 2 ? bx + i * 7 : bx - i * 7;
                b.dy = -7;
                b.frame = 2;
                b.life = 5;
                b.tint = MathUtil.random(2) == 0 ? 0 : 2;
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
                b.dx = -5;
                b.frame = 3;
                b.life = 5;
                b.tint = MathUtil.random(2) == 0 ? 0 : 2;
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
                b.dx = -3;
                if (direction == 0) b.dx = 3;
                b.frame = 0;
                b.life = 4;
                b.tint = MathUtil.random(2) == 0 ? 0 : 2;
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
                b.dx = -3;
                if (direction == 0) b.dx = 3;
                b.frame = 1;
                b.life = 4;
                b.tint = MathUtil.random(2) == 0 ? 0 : 2;
                bullets.add(b);
            }
        }
    }

    private void runOpeningPattern()
    {
        if (step == 2)
        {
            // 시전자 앞쪽에 효과 위치를 잡는다
            int obsX = originX + (direction == 2 ? -14 : 14);
            int obsY = originY - owner.height / 2;
            posX = obsX;
            posY = obsY;
            owner.x = posX;
            owner.y = originY;
        }
        if (step == 4)
        {
            owner.hidden = false;
        }
        if (step == 5)
        {
            posX += direction == 2 ? 14 : -14;
            for (int i = 0;  i  < 3; i++)
            {
                Bullet b = new Bullet();
                b.y = posY;
                b.x = direction == 2 ? posX + i * 7 : posX - i * 7;
                b.dy = -10;
                b.frame = 2;
                b.life = 5;
                bullets.add(b);
            }
        }
        // 시전자와 대상을 함께 띄워 올린다
        if (step > 5 && step < 11)
        {
            owner.lift = 10 * (step - 6);
            target.lift = 12 * (step - 6);
        }
        else if (step >= 11 && step < 15)
        {
            owner.lift = 50;
            target.lift = 60;
            owner.pushX = -5;
            if (direction == 0) owner.pushX = 5;
        }
        if (step == 8)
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
        if (step == 13)
        {
            hitTarget(1, target);
            for (int i = 0;  i  < 3; i++)
            {
                Bullet b = new Bullet();
                b.y = posY - owner.lift + i * 7;
                b.x = posX;
                b.dx = -3;
                if (direction == 0) b.dx = 3;
                b.frame = 0;
                b.life = 4;
                bullets.add(b);
            }
        }
        // The stage ends only once the last step has been reached and every bullet has expired, so
        // a bullet spawned at step 13 with life 4 keeps the stage running past lastStep until it
        // finishes.
        if (step >= lastStep && bullets.size() == 0)
        {
            playSound(3, 5, 10, false);
            owner.lift = 0;
            finishStage();
        }
    }

    private void runRetreatPhase()
    {
        if (step <= lastStep && !isOpponentDown(1))
        {
            if (step < 5)
            {
                owner.lift = 40 * step;
                owner.pushX = pushSpeed;
            }
            else if (step < 8)
            {
                owner.hidden = true;
            }
            if (step == 5)
            {
                owner.x = originX;
                owner.pushX = 0;
                owner.lift = 100;
            }
            if (step == 6)
            {
                playSound(2, 5, 10, false);
                owner.lift = 0;
                hitTarget(1, target);
                GameScreen.spawnEffect((short) 1, 0, originX + MathUtil.jitter(5),
                        target.y - target.height / 2 + MathUtil.jitter(5), direction, effectLayer);
                GameScreen.spawnEffect((short) 90, 0, originX,
                        target.y + 10, direction, effectLayer);
            }
            return;
        }
        // Landing position, visibility and lift are reset only when the opponent is not down; in
        // either case the final hit is applied and the stage finishes.
        if (!isOpponentDown(1)) { owner.landingX = posX; owner.hidden = false; owner.lift = 0; }
        hitTarget(0, target);
        finishStage();
    }

    private void runWavePhase()
    {
        // There is no return after finishing, so the rest of this frame still runs and can set
        // lift and pushX again after they were cleared.
        if (step > lastStep || isOpponentDown(1))
        {
            if (!isOpponentDown(1)) { owner.landingX = posX; owner.lift = 0; owner.pushX = 0; }
            finishStage();
        }
        // 상하 움직임
        if (step < 3)
        {
            owner.lift = 10 * step;
            owner.pushX = pushSpeed;
        }
        else if (step >= 3 && step  < 6)
        {
            // Lift rises 0, 10, 20 over steps 0 to 2 and falls 30, 20, 10 over steps 3 to 5, so it
            // is back at 0 when step 6 clears it.
            owner.lift = 10 * (6 - step);
            owner.pushX = pushSpeed;
        }
        if (step == 6) { owner.lift = 0; owner.pushX = 0; }
        // 방향을 뒤집어 반대쪽으로 밀어낸다
        if (step == 17)
        {
            // Facing swaps between 0 and 2, and pushSpeed takes the sign of the new facing: 20
            // toward facing 2, -20 toward facing 0.
            owner.facing = owner.facing == 0 ? 2 : 0;
            pushSpeed = 20;
            if (owner.facing == 0) pushSpeed = -20;
            hitTarget(0, target);
        }
        if (step == 8 || step == 13)
        {
            GameScreen.spawnEffect((short) 1, 0, originX + MathUtil.jitter(5),
                    target.y - target.height / 2 + MathUtil.jitter(5), direction, effectLayer);
        }
        if (step > 17 && step < 22)
        {
            // After the turn, lift climbs 5, 10, 15, 20 over steps 18 to 21 and falls 15, 10, 5, 0
            // over steps 22 to 25.
            owner.lift = 5 * (step - 17);
            owner.pushX = pushSpeed;
        }
        else if (step >= 22 && step < 26)
        {
            owner.lift = 5 * (25 - step);
            owner.pushX = pushSpeed;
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
            trail.frame = MathUtil.random(effectImage.frameCount);
            effects.add(trail);
            proj.update();
            if (proj.elapsed >= proj.duration)
            {
                GameScreen.spawnEffect((short) 1, 0, proj.target.x + MathUtil.jitter(5),
                        proj.target.y - proj.target.height / 2 + MathUtil.jitter(5), direction, effectLayer);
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
        if (step == 2)
        {
            for (int i = 0; i < spawnEntries.size(); i++)
            {
                SpawnEntry entry;
                Actor avatar;
                // Null entries and actors that cannot be found are skipped, so fewer projectiles
                // than entries may be sent.
                if ((entry = (SpawnEntry) spawnEntries.get(i)) != null
                        && (avatar = Actor.find((int) entry.actorId, entry.group)) != null)
                {
                    Projectile proj = new Projectile();
                    Projectile aimed = aimProjectile(avatar.x - posX, avatar.y - avatar.height / 2 - posY, proj);
                    aimed.target = avatar;
                    bullets.add(aimed);
                }
            }
        }
        // This phase finishes only after every homing projectile has landed, even past lastStep.
        if (step >= lastStep && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runBarragePhase()
    {
        if (step < lastStep && !isOpponentDown(1))
        {
            // 상승 후 내려찍기
            if (step < 5)
                owner.lift = 70 * step;
            else if (step >= 5 && step  <= 10)
                owner.lift = 330;
            else if (step <= 13)
                owner.lift = (13 - step) * 110;
            if (step == 10)
            {
                owner.x = originX;
                owner.y = originY;
            }
            if (step == 13)
            {
                playSound(3, 5, 10, false);
                owner.lift = 0;
                if (!isOpponentDown(2))
                    GameScreen.spawnEffect((short) 1, 0, originX + MathUtil.jitter(5),
                            target.y - target.height / 2 + MathUtil.jitter(5), direction, effectLayer);
                GameScreen.spawnEffect((short) 9, 0, originX, originY, direction, effectLayer);
                hitTarget(2, target);
                // Skill 22 adds one more effect 20 units below the origin on the landing frame.
                if (skillId == 22)
                    GameScreen.spawnEffect((short) 45, 0, originX, originY + 20, direction, effectLayer);
            }
            return;
        }
        if (!isOpponentDown(1))
        {
            owner.landingX = posX;
        }
        finishStage();
    }

    private void runSpiralPhase()
    {
        if (step == 12)
        {
            hitTarget(1, target);
            GameScreen.spawnEffect((short) 8, 0, originX, originY, direction, effectLayer);
            // 강력한 단발 탄막
            Bullet b = new Bullet(posX + offsets[4][0], posY + 30);
            b.dx = -10;
            if (direction == 2) b.dx = 10;
            b.life = 12;
            bullets.add(b);
        }
        if (step == 13)
        {
            playSound(1, 6, 12, false);
            int tx = -10;
            if (direction == 2) tx = 10;
            GameScreen.spawnEffect((short) 62, 0,
                    posX + offsets[4][0], posY + 30,
                    posX + offsets[4][0] + tx * 12, posY + 30, direction, effectLayer);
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
                b.frame = MathUtil.random(2);
            else b.frame = 2;
            if (step % 3 == 0)
                GameScreen.spawnEffect((short) 59, 0,
                        b.x, b.y, direction, effectLayer);
            if (b.age >= b.life)
            {
                bullets.remove(b);
                index--;
            }
            index++;
        }
        if (step >= lastStep && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runChargePhase()
    {
        // Ending when the opponent is down at level 3 can happen before the returning projectile
        // finishes, which would leave the owner hidden.
        if ((step >= lastStep
                && bullets.size() == 0) || isOpponentDown(3))
        {
            if (!isOpponentDown(1) && owner.animator != null) owner.animator.setState((byte) 0);
            finishStage();
        }
        // 돌진 시작
        if (step == 2)
        {
            playSound(3, 5, 10, false);
            owner.hidden = true;
            if (owner.animator != null) owner.animator.setState((byte) 1);
            Projectile proj = new Projectile();
            int genX = target.x - posX;
            int genY = (target.y - target.height / 2) - posY;
            proj.target = target;
            proj = aimProjectile(genX, genY, proj);
            proj.phase = 0;
            proj.direction = direction;
            bullets.add(proj);
        }
        int index = 0;
        while (index < bullets.size())
        {
            Projectile proj = (Projectile) bullets.get(index);
            proj.update();
            if (proj.elapsed >= proj.duration)
            {
                if (proj.phase == 2)
                {
                    // 복귀 완료
                    owner.hidden = false;
                    if (owner.animator != null) owner.animator.setState((byte) 0);
                    bullets.remove(proj);
                    index--;
                }
                else if (proj.elapsed == proj.duration)
                {
                    GameScreen.spawnEffect((short) 8, 0, originX, originY, direction, effectLayer);
                    hitTarget(1, target);
                }
            }
            // 대상을 지나쳐 되돌아오는 구간
            if (proj.phase == 0 && proj.elapsed >= 8)
            {
                Projectile snap = new Projectile();
                int targetX = target.x - proj.x;
                int targetY = (target.y - target.height / 2) - proj.y;
                snap.target = target;
                snap = aimProjectile(targetX, targetY, snap, proj.x, proj.y, target.x, target.y - target.height / 2);
                snap.phase = 1;
                // 돌진 방향 재설정
                snap.direction = direction == 0 ? 2 : 0;
                bullets.add(snap);
                bullets.remove(proj);
                index--;
            }
            else if (proj.elapsed >= 22 && proj.phase == 1)
            {
                // 원래 좌표로 복귀
                timer = 20;
                Projectile ret = new Projectile();
                ret = aimProjectile(posX - proj.x, posY - proj.y, ret,
                        proj.x, proj.y, posX, posY);
                ret.phase = 2;
                ret.direction = direction;
                bullets.add(ret);
                bullets.remove(proj);
                index--;
            }
            index++;
        }
    }

    private void runFinalPhase()
    {
        if (step == 6)
        {
            playSound(3, 5, 10, false);
            GameScreen.spawnEffect((short) 8, 0, originX, originY, direction, effectLayer);
            hitTarget(1, target);
        }
        if (step >= lastStep)
        {
            finishStage();
        }
    }

    private void runBurstPhase()
    {
        if (step < lastStep && !isOpponentDown(1))
        {
            if (step >= 10 && step  <= 16)
            {
                if (step < 13)
                {
                    // Lift rises 0, 10, 20 over steps 10 to 12, falls 30, 20, 10 over steps 13 to
                    // 15, and step 16 clears it.
                    owner.lift = 10 * (step - 10);
                    owner.pushX = pushSpeed;
                }
                else if (step >= 13 && step  < 16)
                {
                    owner.lift = 10 * (16 - step);
                    owner.pushX = pushSpeed;
                }
                if (step == 16)
                {
                    if (!isOpponentDown(2))
                        GameScreen.spawnEffect((short) 25, 0, target.x,
                                target.y - (target.height / 3 << 1) + 10, direction, effectLayer);
                    owner.lift = 0;
                    owner.pushX = 0;
                    hitTarget(1, target);
                }
            }
            if (step == 18)
            {
                GameScreen.spawnEffect((short) 30, 0, posX, posY + 10, 200, direction, effectLayer);
            }
            if (step == 26)
            {
                if (!isOpponentDown(2))
                {
                    playSound(2, 5, 10, false);
                    GameScreen.spawnEffect((short) 25, 0, target.x,
                            target.y - (target.height / 3 << 1) + 5, direction, effectLayer);
                }
                owner.lift = 0;
                owner.pushX = 0;
                hitTarget(1, target);
            }
            return;
        }
        finishStage();
    }

    private void runSpawnPhase()
    {
        if (step == 12 || step == 27)
        {
            if (!isOpponentDown(2))
            {
                playSound(2, 5, 10, false);
                GameScreen.spawnEffect((short) 25, 0, target.x,
                        target.y - (target.height / 3 << 1)
                                + 10, direction, effectLayer);
                hitTarget(0, target);
            }
        }
        if (step == 15)
        {
            GameScreen.spawnEffect((short) 30, 0, posX, posY, 300, direction, effectLayer);
        }
        if (step >= lastStep
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runRainPhase()
    {
        if (step >= 10 && step  < lastStep)
        {
            // Every fourth step fires; steps that are also multiples of 8 target the next spawn
            // entry while any remain, and the others fire two random shots.
            if (step % 4 == 0)
            {
                // 8프레임마다 소환 목록의 대상을 하나씩 노린다
                if (step % 8 == 0 && spawnIndex < spawnEntries.size())
                {
                    SpawnEntry entry = (SpawnEntry) spawnEntries.get(spawnIndex);
                    // The index advances even when the entry is null or its actor is gone, so each
                    // entry is tried only once; the sound plays either way.
                    spawnIndex++;
                    Actor avatar = entry != null ? Actor.find((int) entry.actorId, entry.group)
                            : null;
                    if (avatar != null)
                    {
                        Projectile g = new Projectile();
                        int genX = avatar.x - posX;
                        int genY = (avatar.y - avatar.height / 2) - posY;
                        g.target = avatar;
                        g = aimProjectile(genX, genY, g);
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
                        int amount = 120 + MathUtil.jitter(30);
                        int angle = MathUtil.jitter(50);
                        if (direction == 0) amount = -amount;
                        proj = aimProjectile(amount, angle, proj);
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
            if (proj.elapsed >= proj.duration)
            {
                GameScreen.spawnEffect((short) 61, 0, proj.x, proj.y, direction, effectLayer);
                // Random shots have no target, so they land without a hit.
                if (proj.target != null)
                    hitTarget(0, proj.target);
                bullets.remove(proj);
                index--;
            }
            index++;
        }
        if (step >= lastStep
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runAimedPhase()
    {
        // Up to three aimed shots, on steps 10, 14 and 18, each hitting on landing with a
        // one-in-three chance.
        if ((step == 10 || step == 14 || step
                == 18)
                && !isOpponentDown(2))
        {
            Projectile proj = new Projectile();
            int genX = target.x - posX;
            int genY = (target.y - target.height / 2) - posY;
            proj = aimProjectile(genX, genY, proj);
            bullets.add(proj);
        }
        // 투사체 이동
        int aim = 0;
        while (aim < bullets.size())
        {
            Projectile aimed = (Projectile) bullets.get(aim);
            aimed.update();
            if (aimed.elapsed >= aimed.duration)
            {
                GameScreen.spawnEffect((short) 61, 0, aimed.x,
                        aimed.y, direction, effectLayer);
                // 3분의 1 확률로 타격
                if (MathUtil.random(3) == 0)
                    hitTarget(0, target);
                bullets.remove(aimed);
                aim--;
            }
            aim++;
        }
        if (step >= lastStep
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runShowerPhase()
    {
        // The single shot is fired four steps before lastStep, which gives it time to land before
        // the end check.
        if (step == lastStep - 4
                && !isOpponentDown(2))
        {
            Projectile proj = new Projectile();
            int genX = target.x - posX;
            int genY = (target.y - target.height / 2) - posY;
            proj = aimProjectile(genX, genY, proj);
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
            if (skillId == 150) color = 1;
            else if (skillId != 113) color = 2;
            if (proj.elapsed >= proj.duration)
            {
                if (color < 2)
                    GameScreen.spawnEffect((short) 60, color,
                            proj.x, proj.y, direction, effectLayer);
                else
                {
                    GameScreen.spawnEffect((short) 34, 0,
                            proj.x, proj.y, direction, effectLayer);
                    GameScreen.spawnEffect((short) 87, effectVariant,
                            proj.x, proj.y, direction, effectLayer);
                }
                bullets.remove(proj);
                index--;
            }
            index++;
        }
        if (step >= lastStep
                && bullets.size() == 0)
        {
            finishStage();
        }
    }

    private void runWarningPhase()
    {
        // 3프레임마다 연속 타격
        if (step < 10 && step % 3 == 0)
        {
            hitTarget(0, target);
            GameScreen.spawnEffect((short) 1, 0, originX + MathUtil.jitter(15),
                    originY + MathUtil.jitter(15), direction, effectLayer);
            playSound(3, 5, 10, false);
        }
        if (step >= lastStep)
        {
            finishStage();
        }
    }

    private void runSweepPhase()
    {
        if (step == 4)
        {
            for (int i = 0; i < bullets.size(); i++)
            {
                Bullet b = (Bullet) bullets.get(i);
                b.tint = 2;
            }
        }
        // 탄을 시전자 앞에 세로로 정렬한다
        if (step == 12)
        {
            for (int i = 0; i < bullets.size(); i++)
            {
                Bullet b = (Bullet) bullets.get(i);
                if (!isOpponentDown(1))
                    b.x = direction == 0 ? owner.x + 20 : owner.x - 20;
                else
                    b.x = posX;
                // Bullets are stacked 4 units apart, starting 28 above the owner.
                b.y = owner.y - 28 + i * 4;
                b.dx = pushSpeed;
            }
        }
        for (int i = 0; i < bullets.size(); i++)
        {
            Bullet b = (Bullet) bullets.get(i);
            b.update();
            // Only the first bullet can hit, at most once every 4 steps, and only while it is
            // within 30 units of the target horizontally.
            if (!isOpponentDown(2) && i == 0
                    && step % 4 == 0
                    && MathUtil.abs(b.x - target.x) < 30)
            {
                GameScreen.spawnEffect((short) 1, 0,
                        target.x + MathUtil.jitter(5),
                        target.y - target.height / 2 + MathUtil.jitter(5), direction, effectLayer);
                hitTarget(0, target);
            }
        }
        if (step >= lastStep)
        {
            if (!isOpponentDown(1))
            {
                owner.released = true;
                owner.pushX = 0;
            }
            finishStage();
            return;
        }
        if (step >= 12
                && !isOpponentDown(1))
            owner.pushX = pushSpeed;
    }

    /**
     * 소환 목록의 대상 또는 공격 대상을 향해 투사체를 보낸다.
     */
    private void runChasePhase()
    {
        if (step > 10 && step
                < lastStep && step % 4 == 0)
        {
            Projectile chaser = null;
            if (spawnIndex < spawnEntries.size())
            {
                SpawnEntry entry = (SpawnEntry) spawnEntries.get(spawnIndex);
                // The index advances before the null check, so a null entry uses up a shot at that
                // step.
                spawnIndex++;
                if (entry != null)
                {
                    // The found actor is used without a null check; an entry whose actor is
                    // missing would fail here.
                    Actor avatar = Actor.find((int) entry.actorId,
                            entry.group);
                    int genX = avatar.x - posX;
                    int genY = (avatar.y - avatar.height / 2) - posY;
                    chaser = new Projectile();
                    chaser = aimProjectile(genX, genY, chaser);
                    chaser.phase = MathUtil.random(3);
                    chaser.target = avatar;
                    effects.add(chaser);
                }
            }
            else
            {
                // 목록을 다 쓰면 공격 대상 주변을 노린다
                if (!isOpponentDown(2))
                {
                    int genX = target.x + MathUtil.jitter(30) - posX;
                    int genY = (target.y + MathUtil.jitter(30)
                            - target.height / 2) - posY;
                    chaser = new Projectile();
                    chaser = aimProjectile(genX, genY, chaser);
                    chaser.phase = MathUtil.random(3);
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
            if (proj.elapsed >= proj.duration)
            {
                if (proj.target != null)
                    GameScreen.spawnEffect((short) 55, 0,
                            proj.target.x, proj.target.y - proj.target.height / 2,
                            proj.target.kind, proj.target.scale, direction, effectLayer);
                else
                    GameScreen.spawnEffect((short) 55, 0,
                            proj.x, proj.y, direction, effectLayer);
                effects.remove(proj);
                index--;
            }
            index++;
        }
        if (step >= lastStep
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
            if (b.dy > 0 && b.y >= 0 || b.dy < 0 && b.y <= -30)
                b.dy = -b.dy;
            b.y += b.dy;
        }
        if (step == 30 && !isOpponentDown(1))
        {
            owner.x = originX;
            owner.y = originY;
        }
        if (step >= lastStep)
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
        if (step == lastStep)
        {
            // On the last step the trail is snapped back to the origin, with x multiplied by 1000
            // to match the scaled form.
            trailX = originX * 1000;
            trailY = originY;
            GameScreen.spawnEffect((short) 68, 0, originX, originY + 10, direction, effectLayer);
        }
        if (step < lastStep)
        {
            // The loop runs once, so one trail bullet is added per step.
            for (int i = 0; i <= 0; i++)
            {
                Bullet b = new Bullet();
                b.x = trailX / 1000;
                b.y = trailY;
                b.image = MathUtil.random(3) == 0 ? effectImage : altEffectImage;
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
        if (step > 10)
        {
            // After step 10 each burst effect is moved on one frame; this phase ends on elapsed
            // clock time, not on step.
            for (int i = 0;  i  < burstEffects.size(); i++)
            {
                Projectile eff = (Projectile) burstEffects.get(i);
                eff.elapsed++;
            }
        }
        if (clock.now - startTime >= lifeTime)
        {
            finishStage();
        }
    }

    private void runTimerPhase()
    {
        // 남은 시간을 표시한다
        if (step == 5 && !isOpponentDown(1))
        {
            // The remaining time minus 200 is cast to short for display; if the time since start
            // already exceeds lifeTime it shows a negative number.
            GameScreen.spawnEffect((short) 30, 2,
                    owner.x, owner.y - owner.height / 2,
                    (short) (int) (lifeTime
                            - (clock.now - startTime) - 200L), direction, effectLayer);
        }
        if (clock.now - startTime >= lifeTime)
        {
            finishStage();
        }
    }

}
