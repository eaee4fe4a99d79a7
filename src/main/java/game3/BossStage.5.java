package game3;

import game3.com.silvershield.onepiece.Display;
import game3.com.silvershield.onepiece.EntityList;

/**
 * Stage that plays one skill, chosen by skillId, a tick at a time. Its loops remove items from
 * effects and bullets while walking them, and most skills end only when tick reaches duration and
 * those lists are empty.
 */
public final class BossStage extends Stage {
    private int attackMode;
    private int spawnIndex;
    private int facing;
    private Actor target;
    private EntityList effects;
    private EntityList bullets;
    private int subPhase;

    @Override
    public final void update() {
        // The effect ends at once when the caster can no longer act.
        if (caster != null && (caster.isDead() || caster.state == 4)) {
            finishStage();
            return;
        }
        super.update();
        // Each case either hands off to its own updateSkill method and returns, or runs inline.
        // Inline cases call finishStage() and return once their end condition holds.
        switch (this.skillId) {
            case 0:
                strikeActor(target, 0);
                return;
            case 1:
            case 37:
                updateSkill1();
                return;
            case 2:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        // The result of this draw is discarded; only the nextInt(4) below decides
                        // the extra effects.
                        MathUtil.nextInt(2);
                        effects.remove(bullet);
                        GameScreen.spawnEffect((short) 2, 0, bullet.x, bullet.y, mirror, effectOwner);
                        if (MathUtil.nextInt(4) == 0) {
                            GameScreen.spawnEffect((short) 110, 1, bullet.x, bullet.y, mirror, effectOwner);
                            GameScreen.spawnEffect((short) 63, 0, bullet.x, bullet.y + 5, mirror, effectOwner);
                        }
                        // Step back after a removal so the element that shifted into slot i is not
                        // skipped. Every removal loop in this switch relies on this.
                        i--;
                    }
                }
                if (tick >= 7 && tick <= 12 && !isMissing(1)) {
                    // The caster rises 30 per tick over ticks 7 to 12, going from 30 to 180.
                    caster.altitude = (tick - 6) * 30;
                }
                if (tick >= 14 && tick <= 26) {
                    // The target position is taken once, at tick 14, so the falling bullets aim at
                    // where the target stood then, not where it moves later.
                    if (tick == 14 && !isMissing(3)) {
                        targetY = target.y;
                        targetX = target.x;
                        casterStartX = caster.x;
                        casterStartY = caster.y;
                    }
                    if (!isMissing(1)) {
                        caster.suspended = true;
                    }
                    // New waves come on the odd ticks 17, 19, 21, 23 and 25, which makes five
                    // waves of 2 to 4 bullets.
                    if (tick > 15 && tick % 2 == 1 && tick <= 25) {
                        int count = MathUtil.randomRange(2, 4);
                        for (int i = 0; i < count; i++) {
                            Bullet bullet = new Bullet();
                            bullet.vy = MathUtil.randomRange(25, 35);
                            bullet.x = targetX + MathUtil.randomOffset(0, 50);
                            // The bullet starts vy*3 above the target, matching its life of 3. For
                            // example, vy 30 starts it 90 above targetY, give or take the random
                            // offset.
                            bullet.y = targetY - bullet.vy * 3 + MathUtil.randomOffset(0, 20) + 5;
                            bullet.state = MathUtil.nextInt(SpriteSheet.frameCount);
                            bullet.life = 3;
                            effects.add(bullet);
                        }
                    }
                    // Inside the 14 to 26 window, tick % 6 == 1 holds only at ticks 19 and 25, so
                    // this hits twice.
                    if (tick % 6 == 1) {
                        hitActor(0, target);
                        playSound(1, 6, 12, false);
                    }
                }
                if (tick == 27 && !isMissing(1)) {
                    // At tick 27 the caster snaps to altitude 80. Ticks 28 to 30 then lower it to
                    // 60, 40 and 20.
                    caster.altitude = 80;
                    caster.suspended = false;
                }
                if (tick > 27 && tick <= 30 && !isMissing(1)) {
                    caster.altitude = 80 - (tick - 27) * 20;
                }
                if (tick >= duration) {
                    // suspended is cleared here as well, in case duration ends before the tick 27
                    // release.
                    if (!isMissing(1)) {
                        caster.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 3:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.state == 0) {
                        // State 0 particles expire at age 10 (age/2 >= 5) no matter what their
                        // life field holds.
                        if (bullet.age / 2 >= 5) {
                            bullets.remove(bullet);
                            i--;
                        }
                    } else if (bullet.age >= bullet.life) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.state == 1 && tick % 4 == 0) {
                        // Ring bullets use fixed-point coordinates (x1000); the trail uses plain ones.
                        Bullet trail = new Bullet();
                        // Dividing by 1000 turns the ring's fixed-point position back into screen
                        // units. For example, 153000 becomes 153.
                        trail.x = bullet.x / 1000;
                        trail.y = bullet.y / 1000;
                        trail.state = 1;
                        trail.life = MathUtil.randomRange(8, 10);
                        // A random head start of 0 to 2 ticks is added to life as well, so the
                        // visible length stays 8 to 10 ticks while the trails fall out of step.
                        trail.age = MathUtil.nextInt(3);
                        trail.life += trail.age;
                        bullets.add(trail);
                    }
                    if (bullet.age >= bullet.life) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                // During ticks 0 to 10 there is about a one in two chance each tick to spawn a
                // rising particle near the origin.
                if (tick <= 10 && MathUtil.nextInt(2) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.randomSigned(10);
                    bullet.y = originY - 10 - MathUtil.nextInt(20);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullets.add(bullet);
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
                        bullet.state = 0;
                        effects.add(bullet);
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
                        bullet.delay = MathUtil.nextInt(SpriteSheet.frameCount);
                        bullet.state = 1;
                        effects.add(bullet);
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
                            hitActor(1, Actor.find((int) entry.kind, entry.id));
                        }
                    }
                }
                // The stage stays open past duration until every ring bullet and particle has
                // expired.
                if (tick >= duration && effects.size() == 0 && bullets.size() == 0) {
                    if (!isMissing(1)) {
                        caster.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 4:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age / 2 >= 5) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    // A bullet with a delay only ages until age reaches delay. It starts moving
                    // after that.
                    if (bullet.age >= bullet.delay) {
                        bullet.update();
                    } else {
                        bullet.age++;
                    }
                    if (bullet.state == 0) {
                        // State 0 is the falling phase. When life runs out, the bullet stops,
                        // switches to state 1 with a fresh life of 10 to 12, and spawns its impact
                        // effects.
                        if (bullet.age >= bullet.life) {
                            bullet.vy = 0;
                            bullet.state = 1;
                            bullet.life = MathUtil.randomRange(10, 12);
                            bullet.age = 0;
                            GameScreen.spawnEffect((short) 17, MathUtil.randomRange(20, 30), bullet.x, bullet.y, mirror, effectOwner);
                            if (MathUtil.nextInt(2) == 0) {
                                GameScreen.spawnEffect((short) 110, 2, bullet.x, bullet.y, mirror, effectOwner);
                            }
                        }
                    } else if (bullet.state == 1 && bullet.age == bullet.life) {
                        GameScreen.spawnEffect((short) 14, 0, bullet.x, bullet.y, mirror, effectOwner);
                        effects.remove(bullet);
                        i--;
                    }
                }
                if (tick <= 25 && MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.randomSigned(15);
                    bullet.y = originY - MathUtil.nextInt(20);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullets.add(bullet);
                }
                if (tick == 20) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            Bullet bullet = new Bullet();
                            bullet.vy = MathUtil.randomRange(30, 40);
                            bullet.variant = MathUtil.randomRange(25, 35);
                            bullet.life = 4;
                            bullet.x = actor.x;
                            // The strike starts vy*life, that is vy*4, above the actor. For
                            // example, vy 35 starts it 140 above actor.y, plus 0 to 4.
                            bullet.y = actor.y - bullet.vy * bullet.life + MathUtil.nextInt(5);
                            bullet.state = 0;
                            effects.add(bullet);
                        }
                    }
                    if (!isMissing(1)) {
                        for (int i = 0; i < 5; i++) {
                            Bullet bullet = new Bullet();
                            bullet.vy = MathUtil.randomRange(30, 40);
                            bullet.variant = MathUtil.randomRange(25, 35);
                            // Delays of 0, 3, 6, 9 and 12 stagger the five extra strikes. Adding
                            // delay to life keeps each one's falling time at 5 to 7 ticks.
                            bullet.delay = i * 3;
                            // The spread is up to half the display width on either side of the
                            // caster.
                            bullet.x = caster.x + MathUtil.randomSigned(Display.width / 2);
                            // vy << 2 is vy*4. The extra 60 lifts the start higher still, so these
                            // strikes fall from above the caster's row.
                            bullet.y = caster.y - (bullet.vy << 2) - 60;
                            bullet.state = 0;
                            bullet.life = 5 + bullet.delay + MathUtil.nextInt(3);
                            effects.add(bullet);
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
                            hitActor(1, Actor.find((int) entry.kind, entry.id));
                        }
                    }
                }
                // This case waits only for effects to empty, so leftover particles in bullets are
                // not waited for.
                if (tick >= duration && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 5:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age / 2 >= 5) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.update();
                    // Each projectile leaves one trail particle per tick at its current position.
                    Bullet bullet = new Bullet(projectile.x, projectile.y);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullets.add(bullet);
                    // elapsed == duration fires the hit exactly once. The projectile is removed in
                    // the same pass.
                    if (projectile.elapsed == projectile.duration) {
                        if (!isMissing(2)) {
                            hitActor(1, target);
                        }
                        GameScreen.spawnEffect((short) 88, 0, projectile.x, projectile.y + 8, mirror, effectOwner);
                        playSound(2, 6, 12, true);
                        effects.remove(projectile);
                        i--;
                    }
                }
                if (tick <= 15 && MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.randomSigned(15);
                    bullet.y = originY - MathUtil.nextInt(20);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullets.add(bullet);
                }
                if (tick == 18) {
                    if (!isMissing(2)) {
                        // If the target is missing, the launch at tick 18 uses the targetX and
                        // targetY already stored.
                        targetX = target.x;
                        targetY = target.y;
                    }
                    Projectile projectile = new Projectile();
                    // The launch point is 75 units ahead of the origin in the facing direction,
                    // and the offset passed in is measured from that point, not from the origin.
                    Projectile launched = launchProjectileFrom(targetX - (originX + facing * 75), targetY - originY, projectile, originX + facing * 75, originY, targetX, targetY);
                    effects.add(launched);
                    playSound(2, 6, 12, true);
                    GameScreen.spawnEffect((short) 110, 2, launched.x, launched.y, mirror, effectOwner);
                    // The same effect is spawned twice at the launch point.
                    GameScreen.spawnEffect((short) 110, 2, launched.x, launched.y, mirror, effectOwner);
                }
                // Only bullets is checked here. A projectile still in flight when bullets empties
                // after duration is dropped with the stage.
                if (tick >= duration && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 6:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.update();
                    Bullet bullet = new Bullet();
                    bullet.x = projectile.x + MathUtil.randomSigned(5);
                    bullet.y = projectile.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.randomRange(1, 4);
                    bullet.life = MathUtil.randomRange(4, 7);
                    bullets.add(bullet);
                    // The frame advances every tick, in flight and after arrival.
                    projectile.frame++;
                    if (projectile.elapsed >= projectile.duration) {
                        projectile.vx = 0;
                        projectile.vy = 0;
                        projectile.x = projectile.endX;
                        projectile.y = projectile.endY;
                    } else if (projectile.frame / 2 > Tuning.frameCount - 1) {
                        projectile.frame = Tuning.frameCount - 1 << 1;
                    }
                    // After arrival the projectile sits at endX and endY and keeps counting
                    // frames. It explodes once frame reaches frameCount.
                    if (projectile.elapsed >= projectile.duration && projectile.frame >= Tuning.frameCount) {
                        if (!isMissing(2)) {
                            hitActor(2, target);
                        }
                        GameScreen.spawnEffect((short) 18, 0, projectile.x, projectile.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 108, 4, projectile.x, projectile.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 54, 3, targetX, targetY, mirror, effectOwner);
                        effects.remove(projectile);
                        i--;
                    }
                }
                // Ticks 11 to 20 spawn dense backward particles, ticks 21 to 25 and 0 to 10 spawn
                // sparse ones, and from tick 26 on none are spawned.
                if (tick > 10 && (tick <= 20 || tick >= 26)) {
                    if (tick <= 20 && MathUtil.nextInt(2) == 0) {
                        Bullet bullet = new Bullet();
                        bullet.x = originX + MathUtil.randomSigned(15) - facing * 10;
                        bullet.y = originY + MathUtil.nextInt(20);
                        bullet.vx = MathUtil.randomSigned(4);
                        bullet.vy = -MathUtil.randomRange(4, 8);
                        bullet.life = MathUtil.randomRange(8, 14);
                        bullets.add(bullet);
                    }
                } else if (MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.randomSigned(15);
                    bullet.y = originY + MathUtil.nextInt(20);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullet.life = MathUtil.randomRange(6, 10);
                    bullets.add(bullet);
                }
                if (tick == 24) {
                    if (!isMissing(2)) {
                        targetX = target.x;
                        // The aim point is the target's middle, half its height above its feet.
                        targetY = target.y - target.height / 2;
                    }
                    Projectile projectile = new Projectile();
                    // Unlike case 5, this launches straight from the origin with no forward
                    // offset.
                    Projectile launched = launchProjectileFrom(targetX - originX, targetY - originY, projectile, originX, originY, targetX, targetY);
                    effects.add(launched);
                    playSound(5, 6, 12, true);
                }
                if (tick >= duration && effects.size() == 0 && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 7:
                updateSkill7();
                return;
            case 9:
            case 53:
            case 163:
                updateSkill9();
                return;
            case 10:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.update();
                    Bullet bullet = new Bullet();
                    bullet.x = projectile.x;
                    bullet.y = projectile.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.randomRange(1, 3);
                    bullet.life = MathUtil.randomRange(3, 6);
                    bullets.add(bullet);
                    if (projectile.elapsed >= projectile.duration) {
                        playSound(5, 6, 12, true);
                        // Each landing projectile sets a new shake value of 6 to 12, replacing any
                        // shake value already set.
                        Audio.shake = MathUtil.randomRange(6, 12);
                        GameScreen.spawnEffect((short) 18, 0, projectile.x, projectile.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 63, 0, projectile.x, projectile.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 110, 0, projectile.x, projectile.y, mirror, effectOwner);
                        effects.remove(projectile);
                        i--;
                    }
                }
                if (tick <= 5 && MathUtil.nextInt(3) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.randomSigned(15);
                    bullet.y = originY + MathUtil.nextInt(20);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullet.life = MathUtil.randomRange(6, 10);
                    bullets.add(bullet);
                }
                if (tick == 8 && !isMissing(1)) {
                    // The caster loses control at tick 8 and is suspended at tick 10. Both are
                    // restored together at tick 26.
                    caster.controllable = false;
                }
                if (tick == 10 && !isMissing(1)) {
                    caster.suspended = true;
                }
                if (tick == 15 || tick == 20) {
                    // Both volleys, at ticks 15 and 20, start from one random point behind and
                    // about 160 above the origin. The point is drawn again for each volley.
                    int startX = originX - facing * 40 + MathUtil.randomSigned(30);
                    int startY = originY - 160 + MathUtil.randomSigned(20);
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            Projectile projectile = new Projectile();
                            int offsetX = MathUtil.randomSigned(15);
                            int offsetY = MathUtil.randomSigned(10);
                            // Each projectile aims at the actor's position with a small random
                            // offset: up to 15 across and 10 down.
                            Projectile launched = launchProjectileFrom(actor.x + offsetX - startX, actor.y + offsetY - startY, projectile, startX, startY, actor.x + offsetX, actor.y + offsetY);
                            effects.add(launched);
                        }
                    }
                }
                if (tick == 26 && !isMissing(1)) {
                    caster.altitude = 0;
                    caster.suspended = false;
                    caster.controllable = true;
                }
                if (tick >= duration && effects.size() == 0 && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 11:
                updateSkill11();
                return;
            case 12:
                updateSkill12();
                return;
            case 13:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.update();
                    Bullet bullet = new Bullet();
                    bullet.x = projectile.x;
                    bullet.y = projectile.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.randomRange(1, 3);
                    bullet.life = MathUtil.randomRange(3, 6);
                    bullets.add(bullet);
                    if (projectile.elapsed >= projectile.duration) {
                        playSound(5, 5, 10, false);
                        GameScreen.spawnEffect((short) 18, 0, projectile.x, projectile.y, mirror, effectOwner);
                        effects.remove(projectile);
                        i--;
                    }
                }
                if (tick <= 7 && MathUtil.nextInt(4) == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + MathUtil.randomSigned(15);
                    bullet.y = originY + MathUtil.nextInt(20);
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 7);
                    bullet.life = MathUtil.randomRange(6, 10);
                    bullets.add(bullet);
                }
                if (tick == 9 && !isMissing(1)) {
                    caster.controllable = false;
                }
                if (tick == 11 && !isMissing(1)) {
                    caster.suspended = true;
                }
                if (tick == 15) {
                    // The start x equals actor.x, so each projectile falls almost straight down
                    // onto its actor. Only the random offset tilts it.
                    int startY = originY - 160 + MathUtil.randomSigned(20);
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            Projectile projectile = new Projectile();
                            int offsetX = MathUtil.randomSigned(15);
                            int offsetY = MathUtil.randomSigned(10);
                            Projectile launched = launchProjectileFrom(actor.x + offsetX - actor.x, actor.y + offsetY - startY, projectile, actor.x, startY, actor.x + offsetX, actor.y + offsetY);
                            effects.add(launched);
                        }
                    }
                }
                // In this case the caster is released at tick 18, sooner than in case 10.
                if (tick == 18 && !isMissing(1)) {
                    caster.altitude = 0;
                    caster.suspended = false;
                    caster.controllable = true;
                }
                if (tick >= duration && effects.size() == 0 && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 14:
            case 44:
                updateSkill14();
                return;
            case 15:
            case 38:
                updateSkill15();
                return;
            case 16:
            case 51:
                updateSkill16();
                return;
            case 17:
            case 165:
            case 166:
                if (tick >= duration) {
                    if (!isMissing(1)) {
                        caster.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 18:
                for (int i = 0; i < bullets.size(); i++) {
                    Bullet bullet = (Bullet) bullets.get(i);
                    // These particles do not move. They only age, and are removed once age/2
                    // reaches frameCount, so each one plays through the animation once.
                    bullet.age++;
                    if (bullet.age / 2 >= Tuning.frameCount) {
                        bullets.remove(bullet);
                        i--;
                    }
                }
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.update();
                    // A trail particle is dropped every other tick.
                    if (tick % 2 == 0) {
                        Bullet bullet = new Bullet();
                        bullet.x = projectile.x;
                        bullet.y = projectile.y;
                        bullets.add(bullet);
                    }
                    if (projectile.elapsed == projectile.duration) {
                        GameScreen.spawnEffect((short) 18, 0, projectile.x, projectile.y, mirror, effectOwner);
                        effects.remove(projectile);
                        i--;
                    }
                }
                if (tick == 8) {
                    Projectile projectile = new Projectile();
                    // The projectile aims at the stored targetX and targetY; the target is not
                    // read again here.
                    Projectile launched = launchProjectileFrom(targetX - originX, targetY - originY, projectile, originX, originY, targetX, targetY);
                    effects.add(launched);
                }
                if (tick >= duration && effects.size() == 0 && bullets.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 19:
                updateSkill19();
                return;
            case 20:
                if (tick == 16) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            GameScreen.spawnEffect((short) 63, 0, actor.x, actor.y, mirror, effectOwner);
                            GameScreen.spawnEffect((short) 59, 0, actor.x, actor.y, mirror, effectOwner);
                            hitActor(1, actor);
                        }
                    }
                    Audio.shake = 10;
                    if (!isMissing(1)) {
                        // The caster is nudged 4 down at the moment of impact.
                        caster.y += 4;
                    }
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 21:
            case 33:
            case 176:
                updateSkill21();
                return;
            case 22:
            case 98:
                updateSkill22();
                return;
            case 23:
                if (tick >= duration) {
                    // finishStage() runs first, and the hits below still go out on this same tick
                    // before the return.
                    finishStage();
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            // The effect lands somewhere between the actor's feet and three
                            // quarters of its height, plus 10.
                            GameScreen.spawnEffect((short) 4, 0, actor.x + MathUtil.randomSigned(15), actor.y - MathUtil.randomRange(0, actor.height / 4 * 3) - 10, mirror, effectOwner);
                            hitActor(1, actor);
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
                    if (!isMissing(1)) {
                        caster.hitConfirmed = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                    if (this.skillId == 24 && !isMissing(2)) {
                        GameScreen.spawnEffect((short) 4, 0, target.x + MathUtil.randomSigned(15), target.y - MathUtil.randomRange(0, target.height / 4 * 3) - 10, mirror, effectOwner);
                    }
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 25:
                if (tick == 9 && !isMissing(2)) {
                    // At tick 9 the caster is placed 48 units behind the target, on the side it
                    // faces from.
                    caster.x = target.x - facing * 48;
                    caster.y = target.y;
                }
                if (tick == 12 && !isMissing(1)) {
                    caster.suspended = false;
                }
                if (tick == 15) {
                    if (!isMissing(2)) {
                        playSound(10, 5, 10, true);
                        GameScreen.spawnEffect((short) 63, 0, target.x, target.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 63, 0, target.x - 10, target.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 63, 0, target.x + 10, target.y, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 98, 0, target.x, target.y + 5, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 59, 0, target.x, target.y + 5, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 110, 0, target.x, target.y + 5, mirror, effectOwner);
                        GameScreen.spawnEffect((short) 108, 5, target.x, target.y - target.height / 2, mirror, effectOwner);
                    }
                    // The hit is applied even when the effects above are skipped.
                    hitActor(2, target);
                }
                if (tick >= duration) {
                    if (!isMissing(1)) {
                        caster.suspended = false;
                    }
                    finishStage();
                    return;
                }
                break;
            case 26:
                // Particles stop 3 ticks before duration so the last ones can fade before the end
                // check.
                if (tick % 2 == 0 && tick <= duration - 3) {
                    Bullet bullet = new Bullet(originX + MathUtil.randomSigned(10), originY + 10 + MathUtil.randomSigned(10));
                    bullet.vx = MathUtil.randomSigned(3);
                    bullet.vy = -MathUtil.randomRange(3, 5);
                    bullet.life = MathUtil.randomRange(10, 14);
                    effects.add(bullet);
                }
                // finishStage() here does not return, so the loops and tick checks below still run
                // on this tick.
                if (tick >= duration && effects.size() == 0) {
                    finishStage();
                }
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    if (bullet.age >= bullet.life) {
                        effects.remove(bullet);
                        i--;
                    }
                }
                if (tick == 13 && !isMissing(1)) {
                    GameScreen.spawnEffect((short) 54, 1, caster.x, caster.y - caster.height / 2, mirror, effectOwner);
                }
                if (tick == 15) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            // This effect is placed on target, not actor, so with several targets
                            // it is spawned once per actor at the same spot.
                            GameScreen.spawnEffect((short) 63, 0, target.x, target.y, mirror, effectOwner);
                            GameScreen.spawnEffect((short) 99, 0, actor.x, actor.y, mirror, effectOwner);
                            GameScreen.spawnEffect((short) 59, 0, actor.x, actor.y, mirror, effectOwner);
                            hitActor(1, actor);
                        }
                    }
                    // Returning at tick 15 skips the break. Nothing follows in this case, so the
                    // effect is the same.
                    return;
                }
                break;
            case 27:
                if (tick >= duration) {
                    if (!isMissing(2)) {
                        hitActor(0, target);
                        GameScreen.spawnEffect((short) 36, 0, target.x, target.y - target.height / 2, mirror, effectOwner);
                    }
                    finishStage();
                    return;
                }
                break;
            case 28:
                if (tick >= duration) {
                    if (!isMissing(2)) {
                        hitActor(0, target);
                        // attackMode is passed as the effect variant. The effect is sent to the
                        // target's group and layer with no owner.
                        GameScreen.spawnEffectTo((short) 102, attackMode, targetX, targetY, target.groupId, target.layerIndex, mirror, null);
                    }
                    finishStage();
                    return;
                }
                break;
            case 29:
                updateSkill29();
                return;
            case 30:
                if (tick >= duration) {
                    GameScreen.spawnEffect((short) 3, 0, originX, originY, mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 31:
            case 55:
            case 56:
                updateSkill31();
                return;
            case 32:
                updateSkill32();
                return;
            case 34:
                updateSkill34();
                return;
            case 35:
                updateSkill35();
                return;
            case 36:
                if (tick >= duration) {
                    hitActor(1, target);
                    finishStage();
                    return;
                }
                break;
            case 39:
                updateSkill39();
                return;
            case 40:
                if (tick == 5 && !isMissing(2)) {
                    GameScreen.spawnEffect((short) 57, 0, target.x, target.y - target.height / 2, mirror, effectOwner);
                    hitActor(1, target);
                }
                if (tick == 8) {
                    // signedSpeed drops to 0 at tick 8, after the tick 5 hit.
                    signedSpeed = 0;
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 41:
                updateSkill41();
                return;
            case 42:
                updateSkill42();
                return;
            case 43:
                updateSkill43();
                return;
            case 45:
                updateSkill45();
                return;
            case 46:
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 47:
            case 48:
                updateSkill47();
                return;
            case 49:
            case 50:
                updateSkill49();
                return;
            case 52:
                updateSkill52();
                return;
            case 54:
                updateSkill54();
                return;
            case 57:
                updateSkill57();
                return;
            case 58:
                updateSkill58();
                return;
            case 59:
            case 60:
            case 62:
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 61:
                if (tick >= duration) {
                    GameScreen.spawnEffect((short) 60, 2, targetX, targetY, mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 63:
                updateSkill63();
                return;
            case 64:
            case 66:
                updateSkill64();
                return;
            case 65:
                if (tick >= duration) {
                    playSound(3, 5, 10, false);
                    GameScreen.spawnEffect((short) 35, 0, targetX, targetY, mirror, effectOwner);
                    GameScreen.spawnEffect((short) 21, 0, targetX, targetY, mirror, effectOwner);
                    GameScreen.spawnEffect((short) 107, 0, targetX, targetY, mirror, effectOwner);
                    hitActor(2, target);
                    finishStage();
                    return;
                }
                break;
            case 67:
            case 68:
            case 69:
                updateSkill67();
                return;
            case 70:
                if (tick == 4) {
                    // At tick 4 the origin moves 20 ahead and 10 up before launching, and duration
                    // grows by 4 so the projectile has time to fly.
                    originX += facing * 20;
                    originY -= 10;
                    launchProjectile(targetX - originX, targetY - originY, null);
                    duration += 4;
                }
                if (tick >= duration) {
                    GameScreen.spawnEffect((short) 4, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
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
                if (tick >= duration) {
                    if (!isMissing(1)) {
                        caster.hitConfirmed = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 73:
            case 78:
                // Hits confirm at ticks 0 and 5. Tick 0 counts only if update runs at tick 0.
                if (tick == 5 || tick == 0) {
                    if (!isMissing(1)) {
                        caster.hitConfirmed = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 74:
                if (tick == 3 && !isMissing(1)) {
                    int offset = 20;
                    // The offset is 20 toward the caster's front. mirror 0 flips it to -20.
                    if (mirror == 0) {
                        offset = -20;
                    }
                    GameScreen.spawnEffect((short) 72, 2, originX + offset, caster.y - caster.height / 2, mirror, effectOwner);
                }
                if (tick >= duration) {
                    if (!isMissing(1)) {
                        caster.hitConfirmed = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 76:
                if (tick >= duration) {
                    GameScreen.spawnEffect((short) 8, 0, targetX, targetY, mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 77:
                updateSkill77();
                return;
            case 79:
                if (tick == 6 || tick == 0) {
                    if (!isMissing(1)) {
                        caster.hitConfirmed = true;
                    }
                    GameScreen.spawnEffect((short) 1, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 81:
            case 143:
            case 149:
                updateSkill81();
                return;
            case 82:
            case 144:
                updateSkill82();
                return;
            case 83:
                updateSkill83();
                return;
            case 84:
                updateSkill84();
                return;
            case 85:
                updateSkill85();
                return;
            case 86:
                updateSkill86();
                return;
            case 87:
                updateSkill87();
                return;
            case 88:
                updateSkill88();
                return;
            case 89:
                updateSkill89();
                return;
            case 90:
            case 91:
                // This uses > rather than >=, so these skills end one tick after duration.
                if (tick > duration) {
                    GameScreen.spawnEffect((short) 3, 0, targetX, targetY, mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 93:
                updateSkill93();
                return;
            case 94:
                updateSkill94();
                return;
            case 95:
                updateSkill95();
                return;
            case 96:
                updateSkill96();
                return;
            case 97:
                updateSkill97();
                return;
            case 99:
                if (tick == 2 || tick == 8) {
                    GameScreen.spawnEffect((short) 3, 0, targetX, targetY, mirror, effectOwner);
                }
                // As with 90 and 91, the end comes one tick after duration.
                if (tick > duration) {
                    hitActor(0, target);
                    finishStage();
                    return;
                }
                break;
            case 100:
                updateSkill100();
                return;
            case 101:
                updateSkill101();
                return;
            case 102:
                updateSkill102();
                return;
            case 103:
                updateSkill103();
                return;
            case 104:
                updateSkill104();
                return;
            case 105:
            case 107:
                if (tick >= duration) {
                    playSound(3, 5, 10, false);
                    GameScreen.spawnEffect((short) 35, 0, originX, originY, mirror, effectOwner);
                    hitActor(1, target);
                    finishStage();
                    return;
                }
                break;
            case 106:
                updateSkill106();
                return;
            case 108:
                updateSkill108();
                return;
            case 109:
                updateSkill109();
                return;
            case 110:
                updateSkill110();
                return;
            case 111:
                updateSkill111();
                return;
            case 112:
                updateSkill112();
                return;
            case 113:
            case 150:
            case 151:
            case 152:
            case 153:
                updateSkill113();
                return;
            case 114:
                updateSkill114();
                return;
            case 115:
                updateSkill115();
                return;
            case 116:
                updateSkill116();
                return;
            case 117:
                updateSkill117();
                return;
            case 118:
                updateSkill118();
                return;
            case 119:
                updateSkill119();
                return;
            case 120:
                updateSkill120();
                return;
            case 121:
                updateSkill121();
                return;
            case 122:
                updateSkill122();
                return;
            case 123:
                updateSkill123();
                return;
            case 124:
                updateSkill124();
                return;
            case 125:
                updateSkill125();
                return;
            case 126:
                updateSkill126();
                return;
            case 127:
                updateSkill127();
                return;
            case 128:
                if (tick == 0 || tick == 8) {
                    GameScreen.spawnEffect((short) 8, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 129:
            case 130:
                if (tick == 0 || tick == 8 || tick == 14) {
                    GameScreen.spawnEffect((short) 8, 0, targetX + MathUtil.randomSigned(15), targetY + MathUtil.randomSigned(15), mirror, effectOwner);
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 131:
            case 132:
                updateSkill131();
                return;
            case 133:
                updateSkill133();
                return;
            case 134:
            case 135:
                updateSkill134();
                return;
            case 136:
                updateSkill136();
                return;
            case 137:
            case 138:
                updateSkill137();
                return;
            case 139:
                updateSkill139();
                return;
            case 140:
                updateSkill140();
                return;
            case 141:
                updateSkill141();
                return;
            case 142:
                updateSkill142();
                return;
            case 154:
                updateSkill154();
                return;
            case 155:
                updateSkill155();
                return;
            case 156:
                updateSkill156();
                return;
            case 157:
                updateSkill157();
                return;
            case 158:
            case 177:
                updateSkill158();
                return;
            case 159:
                updateSkill159();
                return;
            case 160:
                updateSkill160();
                return;
            case 161:
                updateSkill161();
                return;
            case 162:
                updateSkill162();
                return;
            case 164:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    // state is the animation frame. It wraps at SpriteSheet.frameCount for variant
                    // 0 and at Tuning.frameCount otherwise.
                    bullet.state++;
                    if (bullet.variant == 0) {
                        if (bullet.state >= SpriteSheet.frameCount) {
                            bullet.state = 0;
                        }
                    } else if (bullet.state >= Tuning.frameCount) {
                        bullet.state = 0;
                    }
                    if (bullet.age >= bullet.life) {
                        // Each expiring bullet has about a one in two chance to hit the target.
                        if (MathUtil.nextInt(2) == 1) {
                            hitActor(0, target);
                        }
                        effects.remove(bullet);
                        i--;
                    }
                }
                // A bullet is fired every third tick until 5 ticks before duration, leaving time
                // for the last one (life 6 to 8) to run out.
                if (tick <= duration - 5 && tick % 3 == 0) {
                    Bullet bullet = new Bullet();
                    bullet.x = originX + facing * 15;
                    bullet.y = originY;
                    bullet.vx = facing * (5 + MathUtil.nextInt(2));
                    bullet.vy = MathUtil.randomSigned(2);
                    bullet.life = 6 + MathUtil.nextInt(3);
                    // About one bullet in three gets variant 0.
                    bullet.variant = MathUtil.nextInt(3) == 0 ? 0 : 1;
                    effects.add(bullet);
                    if (MathUtil.nextInt(2) == 0 && !isMissing(2)) {
                        GameScreen.spawnEffect((short) 108, 1, target.x, target.y - target.height / 2, mirror, effectOwner);
                    }
                }
                if (tick >= duration && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 167:
                updateSkill167();
                return;
            case 168:
                // The end check comes before the periodic hit, so no hit is applied on the final
                // tick.
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                // Every fourth tick the target is hit even if it is missing. The return only skips
                // the break.
                if (tick % 4 == 0) {
                    hitActor(1, target);
                    if (!isMissing(2)) {
                        GameScreen.spawnEffect((short) 1, 0, target.x + MathUtil.randomSigned(10), target.y - target.height / 2 + MathUtil.randomSigned(10), mirror, effectOwner);
                        return;
                    }
                }
                break;
            case 169:
                updateSkill169();
                return;
            case 170:
                updateSkill170();
                return;
            case 171:
                updateSkill171();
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
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            GameScreen.spawnEffect((short) 113, 0, actor.x, actor.y, mirror, effectOwner);
                            hitActor(2, actor);
                        }
                    } else if (MathUtil.nextInt(2) == 0) {
                        GameScreen.spawnEffect((short) 113, 0, target.x + MathUtil.randomSigned(160), target.y + MathUtil.randomSigned(80), mirror, effectOwner);
                    }
                    // The sound plays on every third tick after 10, whether or not anything is
                    // struck.
                    playSound(3, 5, 10, false);
                }
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            case 173:
                for (int i = 0; i < effects.size(); i++) {
                    Projectile projectile = (Projectile) effects.get(i);
                    projectile.update();
                    // The hit fires once, on the tick elapsed equals duration. The projectile then
                    // stays 6 more ticks before removal.
                    if (projectile.elapsed == projectile.duration) {
                        GameScreen.spawnEffect((short) 1, 0, projectile.x + MathUtil.randomSigned(10), projectile.y + MathUtil.randomSigned(10), mirror, effectOwner);
                        hitActor(1, projectile.target);
                    }
                    if (projectile.elapsed >= projectile.duration + 6) {
                        effects.remove(projectile);
                        i--;
                    }
                }
                if (tick == 2) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            Projectile projectile = new Projectile();
                            projectile.x = originX;
                            projectile.y = originY;
                            Projectile launched = launchProjectile(actor.x - projectile.x, actor.y - actor.height / 2 - projectile.y, projectile);
                            // Each projectile stores its own actor, so the hit lands on that actor
                            // rather than on target.
                            launched.target = actor;
                            effects.add(launched);
                        }
                    }
                }
                if (tick >= duration && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 174:
                if (!isMissing(1)) {
                    if (tick >= 4 && tick <= 10) {
                        // The caster is pushed forward only on ticks 4 to 10. Outside that window
                        // the push is reset to 0 every tick.
                        caster.pushSpeed = speed * facing;
                    } else {
                        caster.pushSpeed = 0;
                    }
                }
                if (tick >= duration) {
                    if (!isMissing(2)) {
                        GameScreen.spawnEffect((short) 10, 0, target.x, target.y - target.altitude - target.height / 2, mirror, effectOwner);
                    }
                    finishStage();
                    return;
                }
                break;
            case 175:
                for (int i = 0; i < effects.size(); i++) {
                    Bullet bullet = (Bullet) effects.get(i);
                    bullet.update();
                    // The frame rises over the first 4 ticks (0, 0, 1, 1), holds at 2, then counts
                    // down as life ends. For example, with life 30, age 29 gives 1.
                    if (bullet.age < 4) {
                        bullet.state = bullet.age / 2;
                    } else if (bullet.age >= 4 && bullet.age <= bullet.life - 2) {
                        bullet.state = 2;
                    } else {
                        bullet.state = bullet.life - bullet.age;
                    }
                    if (bullet.age >= bullet.life) {
                        effects.removeAt(i);
                        i--;
                    }
                }
                if (tick == 2) {
                    for (int i = 0; i < targets.size(); i++) {
                        SpawnEntry entry = (SpawnEntry) targets.get(i);
                        Actor actor;
                        if (entry != null && (actor = Actor.find((int) entry.kind, entry.id)) != null) {
                            Bullet bullet = new Bullet();
                            bullet.x = actor.x;
                            bullet.y = actor.y + 4;
                            bullet.life = 30 + MathUtil.nextInt(12);
                            GameScreen.spawnEffect((short) 10, 0, actor.x, actor.y - actor.altitude - actor.height / 2, mirror, effectOwner);
                            effects.add(bullet);
                        }
                    }
                    // Four extra marks are scattered within 160 across and 80 down of the target,
                    // with no hit.
                    if (target != null) {
                        for (int i = 0; i < 4; i++) {
                            Bullet bullet = new Bullet();
                            bullet.x = target.x + MathUtil.randomSigned(160);
                            bullet.y = target.y + 4 + MathUtil.randomSigned(80);
                            bullet.life = 30 + MathUtil.nextInt(12);
                            effects.add(bullet);
                        }
                    }
                }
                if (tick >= duration && effects.size() == 0) {
                    finishStage();
                    return;
                }
                break;
            case 178:
                if (tick == 10 && !isMissing(2)) {
                    // signedSpeed is set at tick 10 only when the target is present. The four
                    // effects at tick 15 reach out signedSpeed*20 from the origin.
                    signedSpeed = facing * speed;
                }
                if (tick == 15) {
                    GameScreen.spawnEffectTo((short) 62, 0, originX, originY - 30, originX + signedSpeed * 20, originY - 30, mirror, effectOwner);
                    GameScreen.spawnEffectTo((short) 62, 0, originX + 10 * facing, originY - 20, originX + signedSpeed * 20, originY - 20, mirror, effectOwner);
                    GameScreen.spawnEffectTo((short) 62, 0, originX + 20 * facing, originY - 10, originX + signedSpeed * 20, originY - 10, mirror, effectOwner);
                    GameScreen.spawnEffectTo((short) 62, 0, originX + 30 * facing, originY, originX + signedSpeed * 20, originY, mirror, effectOwner);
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
                if (tick >= duration) {
                    finishStage();
                }
                break;
            case 10001:
                updateSkill10001();
                return;
            case 10002:
                updateSkill10002();
                return;
            case 10003:
            case 10017:
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                // These skills end on elapsed game time since startTime, not on tick count.
                if (Game.time - startTime >= lifetime) {
                    finishStage();
                    return;
                }
                break;
            case 10004:
                updateSkill10004();
                return;
            case 10005:
                updateSkill10005();
                return;
            case 10006:
                updateSkill10006();
                return;
            case 10007:
                updateSkill10007();
                return;
            case 10008:
                updateSkill10008();
                return;
            case 10009:
                updateSkill10009();
                return;
            case 10010:
            case 10013:
                updateSkill10010();
                return;
            case 10011:
            case 10024:
                updateSkill10011();
                return;
            case 10012:
                updateSkill10012();
                return;
            case 10015:
                updateSkill10015();
                return;
            case 10018:
                updateSkill10018();
                return;
            case 10019:
                if (!isMissing(1)) {
                    // The caster is pushed at 15 per tick in its facing direction for the whole
                    // skill, and the push is cleared before the stage finishes.
                    caster.pushSpeed = facing * 15;
                }
                if (tick >= duration) {
                    if (!isMissing(1)) {
                        caster.pushSpeed = 0;
                    }
                    finishStage();
                    return;
                }
                break;
            case 10023:
                updateSkill10023();
                return;
            case 10025:
                if (tick >= duration) {
                    GameScreen.spawnEffect((short) 57, 0, targetX, targetY, mirror, effectOwner);
                    finishStage();
                    return;
                }
                break;
            case 10027:
                if (tick >= duration) {
                    finishStage();
                    return;
                }
                break;
            default:
                break;
        }
    }
}
