/*
 * Builds, animates and draws one visual effect whose behaviour is chosen by the numeric type
 * passed to the constructor. The constructor picks the sprite sheets, frame timing, vertical
 * offset and mode for that type, and seeds the particle list that update and draw then share. A
 * caller constructs the effect, calls start with a duration, then calls update and draw each tick.
 * drawOverlay adds a second slice for types 2021 and 2022. update sets finished once Game.time has
 * moved more than duration past the time recorded by start, so start must come first or the
 * elapsed time is measured from zero.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;

public final class Effect {
    public short type;
    public byte mode;
    public int duration;
    public int offsetY;

    private int color;
    private int tickCount;
    private long startTime;
    private byte frameDivisor;
    private Animation sprites;
    private Animation sprites2;
    public boolean finished;
    public boolean active;
    public EntityList effects;
    private EntityList particles;
    public short spawnX;
    public short spawnY;
    public short spawnFlag;
    private int[] frameSequence;

    /**
     * Every type keeps frameDivisor 6 and mode 0 unless its case changes them. Types with no case
     * get no sprites or particles, and draw and update then do nothing for them except the
     * finished check.
     */
    public Effect(short type) {
        this.frameDivisor = 1;
        this.finished = false;
        this.active = false;
        this.effects = new EntityList();
        this.particles = new EntityList();
        this.type = type;
        this.mode = 0;
        this.frameDivisor = 6;
        // Particle count for type 1002; the 1010-1014, 2008 and 2010 cases overwrite it with their
        // own counts.
        int i = 12;
        Animation sprite;
        Bullet bullet;
        switch (this.type) {
            case 1002:
                sprite = new Animation(110, 5, 5);
                this.sprites = sprite;
                // Game.lowMemory halves particle counts here and in 1010-1014, 2008 and 2010.
                if (Game.lowMemory) {
                    i = 6;
                }
                for (int i2 = 0; i2 < i; i2++) {
                    bullet = new Bullet(MathUtil.signed(22),
                            8 - MathUtil.nextInt(18));
                    bullet.frame = MathUtil
                            .nextInt(this.sprites.frameCount);
                    // The start point is saved so that update can send the particle back to it
                    // each time its age reaches its life, which loops the rising motion.
                    bullet.startX = bullet.x;
                    bullet.startY = bullet.y;
                    bullet.vx = 0;
                    bullet.vy = -MathUtil.range(2, 4);
                    bullet.life = MathUtil.range(15, 20);
                    this.particles.add(bullet);
                }
                return;
            case 1003:
                sprite = new Animation(90, 26, 19);
                this.sprites = sprite;
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                // Each of the five types differs only in the fill colour; the particles and their
                // motion are the same.
                if (type == 1019) {
                    this.color = -7886265;
                } else if (type == 1020) {
                    this.color = -4816733;
                } else if (type == 1021) {
                    this.color = -1992897;
                } else if (type == 1022) {
                    this.color = -9466447;
                } else if (type == 1023) {
                    this.color = -4970203;
                }
                // Each particle is a square of side kind, placed at a random x and y and rising 4
                // pixels per update.
                for (int i3 = 0; i3 < 20; i3++) {
                    bullet = new Bullet();
                    bullet.x = MathUtil.signed(15);
                    bullet.y = 10 - MathUtil.nextInt(40);
                    bullet.kind = 1 + MathUtil.nextInt(3);
                    bullet.vy = -4;
                    this.particles.add(bullet);
                }
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                // The sheet holds five-frame blocks, one block per kind, and resetParticle chooses
                // the kind from the type.
                sprite = new Animation(176, 3, 25, 1);
                this.sprites = sprite;
                i = 20;
                if (Game.lowMemory) {
                    i = 10;
                }
                for (int i4 = 0; i4 < i; i4++) {
                    bullet = new Bullet();
                    resetParticle(bullet);
                    bullet.vy = -5;
                    this.particles.add(bullet);
                }
                return;
            case 2008:
                sprite = new Animation(105, 5, 5);
                this.sprites = sprite;
                i = 16;
                if (Game.lowMemory) {
                    i = 8;
                }
                // The particles come in pairs: even indices start at y 0 and rise at -3, and odd
                // indices start at y -50 and fall at 3.
                for (int i5 = 0; i5 < i; i5++) {
                    bullet = new Bullet();
                    int i6 = i5;
                    bullet.frame = MathUtil
                            .nextInt(this.sprites.frameCount);
                    // The x steps in 8-pixel columns. For example, i6 0 gives -16 + (1/2)*8 = -16,
                    // i6 1 and 2 give -8, i6 3 gives 0, and i6 7 gives -16 + 4*8 = 16.
                    bullet.x = -16 + (i6 % 8 + 1) / 2 * 8;
                    bullet.y = 0;
                    if (i6 % 2 == 1) {
                        bullet.y = -50;
                    }
                    bullet.startX = bullet.x;
                    bullet.startY = bullet.y;
                    bullet.vx = 0;
                    if (i6 % 2 == 1) {
                        bullet.vy = 3;
                    } else {
                        bullet.vy = -3;
                    }
                    bullet.life = 20;
                    // The second set of eight starts halfway along, at y -25 and age 10 of life
                    // 20, so its loop runs out of step with the first set.
                    if (i5 >= 8) {
                        bullet.y = -25;
                        bullet.age = bullet.life / 2;
                    }
                    this.particles.add(bullet);
                }
                return;
            case 2010:
                sprite = new Animation(105, 5, 5);
                this.sprites = sprite;
                sprite = new Animation(110, 5, 5);
                this.sprites2 = sprite;
                i = 16;
                if (Game.lowMemory) {
                    i = 8;
                }
                // Even indices use sprites with kind 0 and rise from y 0, and odd indices use
                // sprites2 with kind 1 and fall from y -50, both at 5 pixels per update.
                for (int i7 = 0; i7 < i; i7++) {
                    bullet = new Bullet();
                    int i8 = i7;
                    // The x uses i8/2 so both members of a pair share a column. For example, i8 0
                    // and 1 give -16, i8 2 to 5 give -8, and i8 14 and 15 give -16 + 4*8 = 16.
                    bullet.x = -16 + (i8 / 2 + 1) / 2 * 8;
                    bullet.y = 0;
                    if (i8 % 2 == 1) {
                        bullet.kind = 1;
                        bullet.y = -50;
                        bullet.frame = MathUtil
                                .nextInt(this.sprites2.frameCount);
                    } else {
                        bullet.kind = 0;
                        bullet.frame = MathUtil
                                .nextInt(this.sprites.frameCount);
                    }
                    bullet.startX = bullet.x;
                    bullet.startY = bullet.y;
                    bullet.vx = 0;
                    if (i8 % 2 == 1) {
                        bullet.vy = 5;
                    } else {
                        bullet.vy = -5;
                    }
                    bullet.life = 10;
                    this.particles.add(bullet);
                }
                return;
            case 2017:
                // The frame advances every 2 ticks, and draw adds one blank step after the last
                // frame.
                this.frameDivisor = 2;
                this.offsetY = 5;
                sprite = new Animation(180, 32, 63);
                this.sprites = sprite;
                return;
            case 2018:
            case 2019:
            case 2020:
                // The three types share one sheet and one setting, and draw picks a different
                // third of a 24-tick cycle for each.
                this.mode = -1;
                this.frameDivisor = 3;
                sprite = new Animation(203, 33, 24);
                this.sprites = sprite;
                return;
            case 2021:
                sprite = new Animation(248, 40, 15);
                this.sprites = sprite;
                this.mode = -1;
                return;
            case 2022:
                sprite = new Animation(249, 42, 19);
                this.sprites = sprite;
                this.mode = -1;
                return;
            case 2023:
                sprite = new Animation(250, 57, 57);
                this.sprites = sprite;
                this.frameDivisor = 4;
                // The frame order is {0, 1, 2, 1}. With frameDivisor 4 each entry shows for 4
                // ticks, so the sheet plays forward and back every 16 ticks.
                int[] iArr = new int[4];
                iArr[1] = 1;
                iArr[2] = 2;
                iArr[3] = 1;
                this.frameSequence = iArr;
                this.offsetY = 10;
                return;
            default:
                return;
        }
    }

    /**
     * Game.time is used, not Game.tick, so duration is in the same units as Game.time.
     */
    public final void start(int dur) {
        this.startTime = Game.time;
        this.duration = dur;
    }

    /**
     * Particle positions are relative, so x and y place the whole effect and each particle adds
     * its own offset.
     */
    public final void draw(Canvas g, int x, int y) {
        Bullet p;
        switch (this.type) {
            case 1002:
            case 2008:
                for (int i3 = 0; i3 < this.particles.size(); i3++) {
                    p = (Bullet) this.particles.get(i3);
                    // Adding age to the random starting frame makes each particle animate as it
                    // travels, and the modulo wraps the index within the sheet.
                    this.sprites.draw
                            ((p.frame + p.age) % this.sprites.frameCount, x + p.x,
                            y + p.y, 0, 3, g);
                }
                return;
            case 1003:
                // This type has no particles; the frame is taken from the global tick, advancing
                // every frameDivisor ticks.
                this.sprites.draw
                        ((Game.tick / this.frameDivisor) % this.sprites.frameCount,
                        x, y + this.offsetY, 0, 3, g);
                return;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i = 0; i < this.particles.size(); i++) {
                    p = (Bullet) this.particles.get(i);
                    // The index is the frame from 0 to 4 plus a five-frame block per kind. For
                    // example, type 1012 sets kind 3, which gives indices 15 to 19.
                    this.sprites.drawAlt
                            (p.frame + (p.kind * 5), x + p.x, y + p.y, 0, 3, g);
                }
                return;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                g.setColor(this.color);
                for (int i4 = 0; i4 < this.particles.size(); i4++) {
                    p = (Bullet) this.particles.get(i4);
                    // Each square has side kind, so particles that resetParticle re-rolls can
                    // change size as well as position.
                    g.fillRect
                            (x + p.x, y + p.y, p.kind, p.kind);
                }
                return;
            case 2010:
                for (int i2 = 0; i2 < this.particles.size(); i2++) {
                    p = (Bullet) this.particles.get(i2);
                    if (p.kind == 0) {
                        this.sprites.draw
                                ((p.frame + p.age) % this.sprites.frameCount, x + p.x,
                                y + p.y, 0, 3, g);
                    } else {
                        this.sprites2.draw
                                ((p.frame + p.age) % this.sprites2.frameCount,
                                x + p.x, y + p.y, 0, 3, g);
                    }
                }
                return;
            case 2017:
                // The modulo uses frameCount + 1, so one step per cycle has f equal to frameCount,
                // and nothing is drawn on that step.
                int f = (Game.tick / this.frameDivisor) % (this.sprites.frameCount + 1);
                if (f < this.sprites.frameCount) {
                    this.sprites.draw
                            (f, x, y + this.offsetY, 0, 33, g);
                    return;
                }
                return;
            case 2018:
                // Game.tick % 24 splits into three 8-tick windows: 2018 draws frames 0-1 in the
                // first, 2020 draws frames 2-3 in the second, and 2019 draws frames 4-5 in the
                // third.
                if (Game.tick % 24 < 8) {
                    this.sprites.draw
                            ((Game.tick / this.frameDivisor) % 2, x,
                            y + this.offsetY, 0, 3, g);
                    return;
                }
                return;
            case 2019:
                if (Game.tick % 24 >= 16) {
                    this.sprites.draw
                            (4 + ((Game.tick / this.frameDivisor) % 2), x,
                            y + this.offsetY, 0, 3, g);
                    return;
                }
                return;
            case 2020:
                if (Game.tick % 24 >= 8 && Game.tick % 24 < 16) {
                    this.sprites.draw
                            (2 + ((Game.tick / this.frameDivisor) % 2), x,
                            y + this.offsetY, 0, 3, g);
                    return;
                }
                return;
            case 2021:
                for (int i6 = 0; i6 < this.particles.size(); i6++) {
                    p = (Bullet) this.particles.get(i6);
                    if (this.sprites.image() != null) {
                        // Only the top 8 rows of the particle's frame are drawn here, shifted up
                        // by 7. drawOverlay draws the next 7 rows at the base position, so callers
                        // can paint something between the two passes.
                        g.drawRegion
                                (this.sprites.image(), 0, p.frame * this.sprites.height,
                                this.sprites.width, 8, 0, x + p.x,
                                (y + p.y) - 7 + 3, 33);
                    }
                }
                return;
            case 2022:
                for (int i5 = 0; i5 < this.particles.size(); i5++) {
                    p = (Bullet) this.particles.get(i5);
                    if (this.sprites.image() != null) {
                        g.drawRegion
                                (this.sprites.image(), 0, p.frame * this.sprites.height,
                                this.sprites.width, 10, 0, x + p.x,
                                (y + p.y) - 9 + 3, 33);
                    }
                }
                return;
            case 2023:
                // The index into frameSequence, not into the sheet, is what cycles; the sheet
                // frame comes from the table.
                int i7 = (Game.tick / this.frameDivisor) % this.frameSequence.length;
                this.sprites.draw
                        (this.frameSequence[i7], x, y + this.offsetY, 0, 33, g);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the lower slice of each frame, from row 8 for 2021 and row 10 for 2022, which
     * complements the upper slice that draw paints. Other types draw nothing here.
     */
    public final void drawOverlay(Canvas g, int baseX, int baseY) {
        Bullet p;
        switch (this.type) {
            case 2021:
                for (int i = 0; i < this.particles.size(); i++) {
                    p = (Bullet) this.particles.get(i);
                    if (this.sprites.image() != null) {
                        g.drawRegion
                                (this.sprites.image(), 0,
                                (p.frame * this.sprites.height) + 8,
                                this.sprites.width, 7, 0, baseX + p.x,
                                (baseY + p.y) + 3, 33);
                    }
                }
                return;
            case 2022:
                for (int i2 = 0; i2 < this.particles.size(); i2++) {
                    p = (Bullet) this.particles.get(i2);
                    if (this.sprites.image() != null) {
                        g.drawRegion
                                (this.sprites.image(), 0,
                                (p.frame * this.sprites.height) + 10,
                                this.sprites.width, 9, 0, baseX + p.x,
                                (baseY + p.y) + 3, 33);
                    }
                }
                return;
            default:
                return;
        }
    }

    public final void update() {
        Bullet p;
        switch (this.type) {
            case 1002:
            case 2008:
            case 2010:
                for (int i = 0; i < this.particles.size(); i++) {
                    p = (Bullet) this.particles.get(i);
                    p.update();
                    // The particle goes back to its saved start point once its age reaches life.
                    // For 2008, the second set starts at age 10 of 20 and so resets 10 updates
                    // before the first.
                    if (p.age >= p.life) {
                        p.age = 0;
                        p.x = p.startX;
                        p.y = p.startY;
                    }
                }
                break;
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
                for (int i2 = 0; i2 < this.particles.size(); i2++) {
                    p = (Bullet) this.particles.get(i2);
                    p.x += p.vx;
                    p.y += p.vy;
                    // A particle that rises to y -90 gets a fresh frame and position through
                    // resetParticle, so the count stays fixed.
                    if (p.y <= -90) {
                        resetParticle(p);
                    }
                }
                break;
            case 1019:
            case 1020:
            case 1021:
            case 1022:
            case 1023:
                for (int i3 = 0; i3 < this.particles.size(); i3++) {
                    p = (Bullet) this.particles.get(i3);
                    p.x += p.vx;
                    p.y += p.vy;
                    // The square is re-rolled in place, with new x, y and size, once it climbs to
                    // y -70.
                    if (p.y <= -70) {
                        p.x = MathUtil.signed(15);
                        p.y = 10 - MathUtil.nextInt(40);
                        p.kind = 1 + MathUtil.nextInt(3);
                    }
                }
                break;
            case 2017:
                // This uses the same step arithmetic as draw. While the step equals frameCount,
                // which is the blank step, each update call flips mode between -1 and 0.
                if ((Game.tick / this.frameDivisor) % (this.sprites.frameCount + 1) == this.sprites.frameCount) {
                    if (this.mode != -1) {
                        this.mode = -1;
                        break;
                    }
                    this.mode = 0;
                    break;
                }
                break;
            case 2021:
            case 2022:
                // tickCount drives a 12-update spawn schedule that is local to this effect,
                // independent of Game.tick.
                this.tickCount++;
                for (int i4 = 0; i4 < this.particles.size(); i4++) {
                    p = (Bullet) this.particles.get(i4);
                    if (p.kind == 1) {
                        p.age++;
                        if (p.age >= p.life) {
                            this.particles.remove(p);
                            // The index steps back after a removal so the element that shifted
                            // into this slot is not skipped.
                            i4--;
                        }
                    }
                }
                // On even counts a new step is added higher up, at y 4, -2, -8, -14, -20 and -26,
                // with life shrinking from 8 to 3. For example, the one spawned at count 12 goes
                // at count 20 and the one spawned at count 22 goes at count 25, so the column
                // builds upward and clears bottom first.
                if (this.tickCount % 12 == 0) {
                    p = new Bullet();
                    p.y = 4;
                    p.frame = 0;
                    p.kind = 1;
                    p.life = 8;
                    this.particles.add(p);
                    break;
                } else if (this.tickCount % 12 == 2) {
                    p = new Bullet();
                    p.y = -2;
                    p.frame = 0;
                    p.kind = 1;
                    p.life = 7;
                    this.particles.add(p);
                    break;
                } else if (this.tickCount % 12 == 4) {
                    p = new Bullet();
                    p.y = -8;
                    p.frame = 1;
                    p.kind = 1;
                    p.life = 6;
                    this.particles.add(p);
                    break;
                } else if (this.tickCount % 12 == 6) {
                    p = new Bullet();
                    p.y = -14;
                    p.frame = 2;
                    p.kind = 1;
                    p.life = 5;
                    this.particles.add(p);
                    break;
                } else if (this.tickCount % 12 == 8) {
                    p = new Bullet();
                    p.y = -20;
                    p.frame = 3;
                    p.kind = 1;
                    p.life = 4;
                    this.particles.add(p);
                    break;
                } else if (this.tickCount % 12 == 10) {
                    p = new Bullet();
                    p.y = -26;
                    p.frame = 3;
                    p.kind = 1;
                    p.life = 3;
                    this.particles.add(p);
                    break;
                }
                break;
            default:
                break;
        }
        // This check runs for every type, including those with no case. The comparison is strict,
        // so finished is set only once the elapsed time exceeds duration.
        if (Game.time - this.startTime > this.duration) {
            this.finished = true;
        }
    }

    /**
     * Gives the particle a random frame from the five in its block and a random position. The kind
     * chosen per type selects which block of the sheet draw uses.
     */
    private Bullet resetParticle(Bullet p) {
        p.frame = MathUtil.nextInt(5);
        p.x = MathUtil.signed(15);
        p.y = 10 - MathUtil.nextInt(40);
        if (this.type == 1010) {
            p.kind = 0;
        } else if (this.type == 1011) {
            p.kind = 1;
        } else if (this.type == 1012) {
            p.kind = 3;
        } else if (this.type == 1013) {
            p.kind = 2;
        } else if (this.type == 1014) {
            p.kind = 4;
        }
        return p;
    }
}
