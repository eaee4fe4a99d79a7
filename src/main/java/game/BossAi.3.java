/*
 * Renders the visuals of a boss's attacks: draw branches on attackState and paints the body and
 * the effect objects held in three EntityLists through Animation sheets onto a Canvas. Most
 * branches turn a tick counter (frame, or GameState.ticks in some states) into a sprite frame with
 * division and modulo, and show pieces only inside frame windows. The effects and particles lists
 * hold Particle or Bullet objects depending on the state, so whatever fills them must match the
 * cast that state's branch uses. initLayout and resetSprite replace sheetY and set the target,
 * frame-rate and motion fields that branches such as state 62 then read.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;

/**
 * The fields declared here are layout tables and effect lists that draw reads; frame, attackState,
 * posX/posY, side, focus, the sheet animations and the other position fields it uses are
 * inherited.
 */
public final class BossAi extends Sprite {
    /**
     * Step offset table for state 168: row frame / 2 is read for frames 0–11, so it needs at least
     * six rows, and columns 1 and 2 give the x and y offsets; draw never reads column 0.
     */
    private int[][] offsets;
    /**
     * Multiplier on horizontal offsets (offsets2 x in state 5, 40 px in 127, 17 px in 133–135, 36
     * px in 174), so its sign decides which side of the anchor those pieces land on.
     */
    private int facing;
    /**
     * Rows of [x, y] offsets from posX/posY; state 5 reads rows 0–2 with x scaled by facing, while
     * state 120 reads rows 0–4 unscaled, so state 120 needs five rows.
     */
    private int[][] offsets2;
    /**
     * Maps the state frame to a sheetA frame in state 4; frames outside the array draw nothing
     * instead of throwing.
     */
    private int[] frameIndices;
    /**
     * Frame count during which states 23, 57, 64 and 66 show their piece; once frame reaches limit
     * they draw nothing.
     */
    private int limit;
    /**
     * Extra sheets for state 140, which reads indices 0, 1 and 2, so it needs at least three
     * entries.
     */
    private Animation[] bossSprites;
    /**
     * Actor that states 59, 60 and 140 draw over and that initLayout reads, so it must be set
     * before any of them run.
     */
    private Actor target;
    /**
     * Main per-state effect list; its elements are cast to Particle or Bullet depending on
     * attackState, so the code that fills it must add the type that state's branch expects, or
     * draw throws ClassCastException.
     */
    private EntityList effects;
    /**
     * Second effect list, also mixed: state 106 casts its elements to Bullet while the other
     * states that read it cast to Particle.
     */
    private EntityList particles;
    /**
     * In draw it is read only by states 10006, 10007, 10011 and 10024, each casting its elements
     * to Bullet.
     */
    private EntityList bullets;
    private int counter;

    /**
     * Prepares drawing at a target point: it swaps in a new sheetY, puts targetY 5 px below
     * target.y, and sets frameDivisor 2 so frame / frameDivisor moves on every second frame, with
     * frameLimit 8 for branches that stop at frameLimit. target must be non-null first, and
     * targetX is left as it is.
     */
    private void initLayout() {
        sheetY = new Animation(118, 62, 64);
        targetY = this.target.y + 5;
        frameDivisor = 2;
        frameLimit = 8;
    }

    /**
     * Sets hitSize to 16, swaps in a new sheetY, and passes setMotion the vector from the current
     * position to (targetX, targetY); e.g. posX 100, posY 50 with target (130, 40) passes (30,
     * -10).
     */
    private void resetSprite() {
        this.hitSize = 16;
        this.sheetY = new Animation(213, 15, 15);
        setMotion(this.targetX - this.posX, this.targetY - this.posY, null);
    }

    // Draws the sprites and effects of the current attack state.
    public final void draw(Canvas canvas) {
        // Each case returns right after drawing, so none falls into the next, and an attackState
        // not listed draws nothing. Locals such as l, b, b2, p2, p8, p11, p17 and n2–n5 are
        // declared in one case and reused in later ones because a switch body is one scope; each
        // reuse assigns before reading, but moving or deleting the declaring case stops the later
        // ones from compiling.
        switch (this.attackState) {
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
                // Plain looping body: frame / frameDivisor slows it and % frameCount wraps it;
                // e.g. frameDivisor 2, frameCount 4, frame 9 gives 4 % 4 = 0. frameDivisor must
                // not be 0.
                this.sheetY.draw(this.frame / this.frameDivisor % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 1:
            case 37:
                // The body is drawn first and the effects after it, so the effects overlap the
                // body.
                this.sheetY.draw((this.frame / this.frameDivisor) % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);

                for (int i = 0; i < this.effects.size(); i++) {
                    Particle particle = (Particle) this.effects.get(i);
                    // Each particle animates from its own frame counter, so particles spawned at
                    // different times run out of step.
                    this.sheetZ.draw(particle.frame % this.sheetZ.frameCount, particle.x, particle.y, this.side, 3, canvas);
                }

                return;
            case 2:
                for (int i = 0; i < this.effects.size(); i++) {
                    Particle particle1 = (Particle) this.effects.get(i);
                    // The particle's type is used directly as the frame index, so it must stay
                    // below sheetY.frameCount.
                    this.sheetY.draw(particle1.type, particle1.x, particle1.y, 0, 33, canvas);
                }

                return;
            case 3:
                // these particle positions are kept in thousandths of a pixel
                for (int i = 0; i < this.effects.size(); i++) {
                    Particle particle2;
                    if ((particle2 = (Particle) this.effects.get(i)).type == 0) {
                        int j;
                        // While more than 3 frames remain a type-0 particle flickers between
                        // sheetZ frames 0 and 1; in its last 3 frames it plays the sheet's last
                        // three frames, e.g. frameCount 5, lifetime 20: frames 17, 18, 19 give 2,
                        // 3, 4.
                        if (particle2.frame < particle2.lifetime - 3) {
                            j = particle2.frame % 2;
                        } else {
                            j = this.sheetZ.frameCount - (particle2.lifetime - particle2.frame);
                        }

                        this.sheetZ.draw(j, particle2.x / 1000, particle2.y / 1000, 0, 3, canvas);
                    } else {
                        int j2;
                        if (particle2.frame < particle2.lifetime - 3) {
                            // phase shifts each particle's 3-frame cycle so neighbours do not
                            // flash in step; e.g. frame 10 with phase 2 gives 12 % 3 = 0.
                            j2 = (particle2.frame + particle2.phase) % 3;
                        } else {
                            j2 = this.sheetY.frameCount - (particle2.lifetime - particle2.frame);
                        }

                        this.sheetY.draw(j2, particle2.x / 1000, particle2.y / 1000, 0, 3, canvas);
                    }
                }

                int k;
                Particle p;
                for (k = 0; k < this.particles.size(); ++k) {
                    p = (Particle) this.particles.get(k);
                    // Only particles of type 0 and 1 are drawn here; any other type is skipped.
                    if (p.type == 0) {
                        this.sheetZ.draw(p.frame, p.x, p.y, 0, 3, canvas);
                    } else if (p.type == 1) {
                        this.sheetA.draw(p.frame / 2 % 3, p.x, p.y, 0, 33, canvas);
                    }
                }

                // The check order matters: frames 13–23 show sheetB 8 px lower, so only frames
                // 8–12 and 24–28 reach the sheetY branch, which cycles frame % 5.
                if (this.frame >= 13 && this.frame <= 23) {
                    this.sheetB.draw(this.frame / 2 % 3, this.posX, this.posY + 8, 0, 33, canvas);
                } else if (this.frame >= 8 && this.frame <= 28) {
                    this.sheetY.draw(this.frame % 5, this.posX, this.posY + 3, 0, 33, canvas);
                }

                return;
            case 4:
                // The bounds check keeps out-of-range frames, negative ones included, from
                // indexing frameIndices.
                if (this.frame >= 0 && this.frame < this.frameIndices.length) {
                    this.sheetA.draw(this.frameIndices[this.frame], this.posX, this.posY + 4, 0, 33, canvas);
                }

                int l;
                Particle p2;
                for (l = 0; l < this.particles.size(); l++) {
                    p2 = (Particle) this.particles.get(l);
                    this.sheetB.draw(p2.frame / 2 % this.sheetB.frameCount, p2.x, p2.y, 0, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    Particle p3;
                    // An effect stays hidden until its frame counter reaches its phase, which acts
                    // as a per-effect start delay.
                    if ((p3 = (Particle) this.effects.get(l)).frame >= p3.phase) {
                        if (p3.type == 0) {
                            this.sheetY.draw(0, p3.x, p3.y, 0, 3, canvas);
                        } else if (p3.type == 1) {
                            // Type 1 draws a region from the image's top-left corner, frameWidth
                            // wide and frameHeight − param tall; e.g. frameHeight 40 with param 15
                            // shows 25 rows.
                            canvas.drawRegion(this.sheetY.image, 0, 0, this.sheetY.frameWidth, this.sheetY.frameHeight - p3.param, 0, p3.x, p3.y, 33);
                        }
                    }
                }

                return;
            case 5:
                for (l = 0; l < this.particles.size(); l++) {
                    Particle p4 = (Particle) this.particles.get(l);
                    this.sheetB.draw(p4.frame / 2 % this.sheetB.frameCount, p4.x, p4.y, 0, 3, canvas);
                }

                // Three timed pieces: frames 10–15 show sheetY frame 0 at offsets2[0], 16–17 frame
                // 1 at offsets2[1], and 18–26 sheetZ at offsets2[2], each x offset scaled by
                // facing.
                if (this.frame >= 10 && this.frame <= 15) {
                    this.sheetY.draw(0, this.posX + this.offsets2[0][0] * this.facing, this.posY + this.offsets2[0][1], this.side, 3, canvas);
                }

                if (this.frame > 15 && this.frame <= 17) {
                    this.sheetY.draw(1, this.posX + this.offsets2[1][0] * this.facing, this.posY + this.offsets2[1][1], this.side, 3, canvas);
                }

                if (this.frame > 17 && this.frame <= 26) {
                    // (frame − 18) / 3 turns the nine frames 18–26 into sheetZ frames 0, 1 and 2,
                    // three ticks each.
                    this.sheetZ.draw((this.frame - 18) / 3, this.posX + this.offsets2[2][0] * this.facing, this.posY + this.offsets2[2][1], this.side, 3, canvas);
                }

                return;
            case 6:
                if (this.frame >= 20 && this.frame <= 24) {
                    // Frames 20–24 map to sheet frames 0, 0, 1, 1, 2.
                    this.sheetY.draw((this.frame - 20) / 2, this.posX, this.posY, this.side, 3, canvas);
                }

                Bullet b;
                for (l = 0; l < this.effects.size(); l++) {
                    // In this state effects holds Bullets; b.frame / 2 is not wrapped, so it must
                    // stay below sheetZ.frameCount.
                    b = (Bullet) this.effects.get(l);
                    this.sheetZ.draw(b.frame / 2, b.x, b.y, this.side, 3, canvas);
                }

                for (l = 0; l < this.particles.size(); l++) {
                    Particle p5 = (Particle) this.particles.get(l);
                    this.sheetA.draw(p5.frame % this.sheetA.frameCount, p5.x, p5.y, 0, 3, canvas);
                }

                return;
            case 7:
            case 141:
                Bullet b2;
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    // drawFrame gets each bullet's own frame, so every bullet picks its own sheetY
                    // frame.
                    this.drawFrame(canvas, this.sheetY, b2.frame, b2.x, b2.y);
                }

                return;
            case 9:
            case 53:
            case 163:
                // The first three frames show only wind-up frames 0–2 and return early, so bullets
                // are not drawn then.
                if (this.frame < 3) {
                    this.sheetY.draw(this.frame, this.posX, this.posY, this.side, 3, canvas);
                    return;
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetZ.draw(b2.age % this.sheetZ.frameCount, b2.x, b2.y, 0, 3, canvas);
                    // States 53 and 163 overlay a randomly chosen sheetA frame on each bullet
                    // every draw, which makes it flicker; state 9 skips this.
                    if (this.attackState != 9) {
                        this.sheetA.draw(Rng.nextInt(this.sheetA.frameCount), b2.x, b2.y, 0, 3, canvas);
                    }
                }

                return;
            case 10:
                // The focus pieces are drawn only while checkPlayers(1) is false; the bullet and
                // particle loops below run either way.
                if (!this.checkPlayers(1)) {
                    if (this.frame >= 7) {
                        this.sheetY.draw((this.frame - 7) / 2, this.focus.x, this.focus.y, this.side, 33, canvas);
                    }

                    if (this.frame >= 7 && this.frame <= 16) {
                        this.sheetZ.draw((this.frame - 11) / 2 % this.sheetZ.frameCount, this.focus.x, this.focus.y - this.focus.elevation + 5, this.side, 33, canvas);
                    }

                    if (this.frame >= 24 && this.frame <= 29) {
                        // This window counts down as frame rises: frame 24 gives (2 + 10) / 2 = 6
                        // and frame 29 gives 7 / 2 = 3, before wrapping by frameCount.
                        this.sheetZ.draw((2 - (this.frame - 34)) / 2 % this.sheetZ.frameCount, this.focus.x, this.focus.y - this.focus.elevation + 5, this.side, 33, canvas);
                    }
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    // Bullets animate from their own age at half speed.
                    this.sheetA.draw(b2.age / 2 % this.sheetA.frameCount, b2.x, b2.y, this.side, 3, canvas);
                }

                for (l = 0; l < this.particles.size(); l++) {
                    Particle p6 = (Particle) this.particles.get(l);
                    this.sheetB.draw(p6.frame % this.sheetB.frameCount, p6.x, p6.y, 0, 3, canvas);
                }

                return;
            case 11:
                // Frames 4–11 show the launch at the spawn point, with sheetB picked at random
                // each draw, and sheetZ at the boss position.
                if (this.frame > 3 && this.frame < 12) {
                    this.sheetA.draw(this.frame % this.sheetA.frameCount, this.spawnX, this.spawnY, this.side, 3, canvas);
                    this.sheetB.draw(Rng.nextInt(this.sheetB.frameCount), this.spawnX, this.spawnY, this.side, 3, canvas);
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, 0, 33, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(b2.age % this.sheetY.frameCount, b2.x, b2.y, 0, 33, canvas);
                }

                return;
            case 12:
            case 49:
            case 50:
                this.drawTrail2(canvas);
                return;
            case 13:
                if (!this.checkPlayers(1)) {
                    // Frames 7–12 give sheetY frames 0–2, two ticks each.
                    if (this.frame >= 7 && this.frame <= 12) {
                        this.sheetY.draw((this.frame - 7) / 2, this.focus.x, this.focus.y, this.side, 33, canvas);
                    }

                    // Frames 9–11 play sheetZ frames 0, 1, 2.
                    if (this.frame >= 9 && this.frame <= 11) {
                        this.sheetZ.draw((this.frame - 9) % this.sheetZ.frameCount, this.focus.x, this.focus.y - this.focus.elevation + 5, this.side, 33, canvas);
                    }

                    // Frames 18–20 replay sheetZ frames 2, 1, 0, the reverse of the 9–11 window.
                    if (this.frame >= 18 && this.frame <= 20) {
                        this.sheetZ.draw((2 - (this.frame - 18)) % this.sheetZ.frameCount, this.focus.x, this.focus.y - this.focus.elevation + 5, this.side, 33, canvas);
                    }
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetA.draw(b2.age / 2 % this.sheetA.frameCount, b2.x, b2.y, this.side, 3, canvas);
                }

                for (l = 0; l < this.particles.size(); l++) {
                    p2 = (Particle) this.particles.get(l);
                    this.sheetB.draw(p2.frame % this.sheetB.frameCount, p2.x, p2.y, 0, 3, canvas);
                }

                return;
            case 16:
            case 51:
                // Drawn only while frame is below frameLimit; sheetY is optional in these states
                // and, when present, shows a random frame each draw.
                if (this.frame < this.frameLimit) {
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, this.side, 3, canvas);
                    if (this.sheetY != null) {
                        this.sheetY.draw(Rng.nextInt(this.sheetY.frameCount), this.posX, this.posY, this.side, 3, canvas);
                    }
                }
                return;
            case 18:
                for (l = 0; l < this.particles.size(); l++) {
                    Particle p7 = (Particle) this.particles.get(l);
                    this.sheetZ.draw(p7.frame / 2 % this.sheetZ.frameCount, p7.x, p7.y, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b = (Bullet) this.effects.get(l);
                    // paletteIndex is passed where other branches pass side.
                    this.sheetY.draw(0, b.x, b.y, this.paletteIndex, 3, canvas);
                }

                return;
            case 19:
                // Frames 1–12 draw at the focus, only while checkPlayers(1) is false.
                if (!this.checkPlayers(1) && this.frame > 0 && this.frame <= 12) {
                    this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.focus.x, this.focus.y, 0, 33, canvas);
                }

                return;
            case 20:
                if (this.frame >= 17 && this.frame <= 24) {
                    // Frames 17–24 give frames 0–3, two ticks each.
                    this.sheetY.draw((this.frame - 17) / 2, this.posX, this.posY, this.side, 33, canvas);
                }

                return;
            case 22:
            case 98:
                // Two windows at the focus, lifted by its elevation: frames 0–4 on sheetZ and
                // 10–14 on sheetY.
                if (this.frame < 5) {
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.focus.x, this.focus.y - this.focus.elevation, 0, 33, canvas);
                }

                if (this.frame >= 10 && this.frame <= 14) {
                    this.sheetY.draw(this.frame % this.sheetY.frameCount, this.focus.x, this.focus.y - this.focus.elevation, 0, 33, canvas);
                }

                return;
            case 23:
                if (this.frame < this.limit) {
                    this.sheetY.draw(3, this.posX, this.posY, 0, 3, canvas);
                }

                return;
            case 25:
                this.drawCountdown(canvas);
                return;
            case 26:
                this.drawSparks(canvas);
                return;
            case 27:
                // frame % 4 < 2 switches sheets every two ticks: frames 0–1 use sheetY, 2–3
                // sheetZ, and so on; paletteIndex picks the frame on both.
                if (this.frame % 4 < 2) {
                    this.drawFrame(canvas, this.sheetY, this.paletteIndex, this.posX, this.posY);
                } else {
                    this.drawFrame(canvas, this.sheetZ, this.paletteIndex, this.posX, this.posY);
                }

                return;
            case 28:
                this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.posX, this.posY, 0, 3, canvas);
                return;
            case 29:
                this.sheetY.draw(this.frame % this.sheetY.frameCount, this.focus.x, this.focus.y + 5, this.side, 33, canvas);
                return;
            case 30:
                // The first three frames show the body; after that only sheetZ frame 0 at
                // otherX/otherY.
                if (this.frame < 3) {
                    this.sheetY.draw(this.frame / this.frameDivisor % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                } else {
                    this.sheetZ.draw(0, this.otherX, this.otherY, this.side, 3, canvas);
                }

                return;
            case 31:
            case 55:
            case 56:
                if (this.frame < this.frameLimit) {
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, this.side, 3, canvas);
                    // sheetA is optional in these states; the null checks let them run with two
                    // sheets.
                    if (this.sheetA != null) {
                        this.sheetA.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, this.side, 3, canvas);
                    }
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b = (Bullet) this.effects.get(l);
                    this.sheetY.draw(b.age % this.sheetY.frameCount, b.x, b.y, this.side, 3, canvas);
                    if (this.sheetA != null) {
                        this.sheetA.draw(b.age % this.sheetA.frameCount, b.x, b.y, this.side, 3, canvas);
                    }
                }

                return;
            case 32:
                for (l = 0; l < this.effects.size(); l++) {
                    Particle p3;
                    // Type-0 effects show still frame 0; any other type animates at half speed on
                    // sheetZ.
                    if ((p3 = (Particle) this.effects.get(l)).type == 0) {
                        this.sheetY.draw(0, p3.x, p3.y, this.side, 33, canvas);
                    } else {
                        this.sheetZ.draw(p3.frame / 2 % this.sheetZ.frameCount, p3.x, p3.y, this.side, 33, canvas);
                    }
                }

                return;
            case 34:
                // Frames 0 and 1 need a focus: frame 0 draws at the boss position shifted by half
                // the focus height, frame 1 at the focus itself.
                if (this.frame <= 1 && this.focus != null) {
                    if (this.frame == 0) {
                        this.sheetZ.draw(this.frame, this.posX, this.posY + this.focus.height / 2, this.side, 33, canvas);
                    } else {
                        this.sheetZ.draw(this.frame, this.focus.x, this.focus.y, this.side, 33, canvas);
                    }
                }

                if (this.frame >= 7 && this.focus != null) {
                    // From frame 7, sheetY frame 2 sits 16 px to one side of the focus at focus.y
                    // − height / 2 + 2; side 0 flips the offset to −16.
                    int m = 16;
                    if (this.side == 0) {
                        m = -16;
                    }

                    this.sheetY.draw(2, this.focus.x + m, this.focus.y - this.focus.height / 2 + 2, this.side, 3, canvas);
                }

                return;
            case 35:
                Particle p8;
                // Like state 34, but only the frame-0 burst, the side piece from frame 5, and
                // effects animating at half speed without wrapping.
                if (this.frame == 0 && this.focus != null) {
                    this.sheetZ.draw(0, this.posX, this.posY + this.focus.height / 2, this.side, 33, canvas);
                }

                if (this.frame >= 5 && this.focus != null) {
                    int n = 16;
                    if (this.side == 0) {
                        n = -16;
                    }

                    this.sheetY.draw(2, this.focus.x + n, this.focus.y - this.focus.height / 2 + 2, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p8 = (Particle) this.effects.get(l);
                    this.sheetZ.draw(p8.frame / 2, p8.x, p8.y, this.side, 33, canvas);
                }

                return;
            case 39:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(2, b2.x, b2.y, this.side, 33, canvas);
                }

                return;
            case 40:
                // The three fills share posY as their centre line and are 6, 4 and 2 px tall, so
                // each later colour sits inside the earlier one. side decides which x is the left
                // edge; e.g. side 0 with posX 40 and otherX 200 gives a 160-px bar from x 40.
                if (this.side == 0) {
                    canvas.setColor(-820712);
                    canvas.fillRect(this.posX, this.posY - 3, this.otherX - this.posX, 6);
                    canvas.setColor(-791797);
                    canvas.fillRect(this.posX, this.posY - 2, this.otherX - this.posX, 4);
                    canvas.setColor(-1);
                    canvas.fillRect(this.posX, this.posY - 1, this.otherX - this.posX, 2);
                } else {
                    canvas.setColor(-820712);
                    canvas.fillRect(this.otherX, this.posY - 3, this.posX - this.otherX, 6);
                    canvas.setColor(-791797);
                    canvas.fillRect(this.otherX, this.posY - 2, this.posX - this.otherX, 4);
                    canvas.setColor(-1);
                    canvas.fillRect(this.otherX, this.posY - 1, this.posX - this.otherX, 2);
                }

                return;
            case 45:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    // Each bullet uses its own direction rather than the boss's side.
                    this.sheetY.draw(1, b2.x, b2.y, b2.direction, 3, canvas);
                }

                return;
            case 52:
                // Below frameLimit the body loops on sheetZ with a random sheetY frame over it;
                // effects use their own frame on sheetY.
                if (this.frame < this.frameLimit) {
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, this.side, 3, canvas);
                    this.sheetY.draw(Rng.nextInt(this.sheetY.frameCount), this.posX, this.posY, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p8 = (Particle) this.effects.get(l);
                    this.sheetY.draw(p8.frame, p8.x, p8.y, this.side, 3, canvas);
                }

                return;
            case 54:
                for (l = 0; l < this.effects.size(); l++) {
                    Bullet bullet;
                    // A bullet with frame 0 shows still sheetY frame 0; any other cycles sheetA
                    // frames 0–2 by age / 2.
                    if ((bullet = (Bullet) this.effects.get(l)).frame == 0) {
                        this.sheetY.draw(0, bullet.x, bullet.y, bullet.direction, 3, canvas);
                    } else {
                        this.sheetA.draw(bullet.age / 2 % 3, bullet.x, bullet.y, bullet.direction, 3, canvas);
                    }
                }

                Particle p9;
                for (l = 0; l < this.particles.size(); l++) {
                    // Particles follow their target actor and are skipped once it is null or dead;
                    // param is passed where other branches pass side.
                    if ((p9 = (Particle) this.particles.get(l)).target != null && !p9.target.isDead()) {
                        if (p9.type == 0) {
                            this.sheetY.draw(2, p9.target.x, p9.target.y - p9.target.height / 2, p9.param, 3, canvas);
                        } else if (p9.type == 1) {
                            this.sheetZ.draw(p9.frame / 2 % this.sheetZ.frameCount, p9.target.x, p9.target.y - p9.target.height / 2 + 5, p9.param, 33, canvas);
                        }
                    }
                }

                return;
            case 57:
            case 64:
            case 66:
                if (this.frame < this.limit) {
                    this.sheetY.draw(0, this.posX, this.posY, 0, 3, canvas);
                }

                return;
            case 58:
                this.sheetY.draw(2, this.posX, this.posY, 0, 3, canvas);
                return;
            case 59:
                if (!this.checkPlayers(2)) {
                    // Frames 0–5 play sheetY 0–2, then frame 3 blinks: frame % 4 < 2 shows it on
                    // two ticks out of four.
                    if (this.frame < 6) {
                        this.sheetY.draw(this.frame / 2, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
                    } else if (this.frame % 4 < 2) {
                        this.sheetY.draw(3, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
                    }
                }

                return;
            case 60:
                if (!this.checkPlayers(2)) {
                    // Frames 0–8 play 4 + frame / 3, i.e. 4, 5, 6; afterwards frame 7 shows on
                    // three ticks out of four.
                    if (this.frame < 9) {
                        this.sheetY.draw(4 + this.frame / 3, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
                    } else if (this.frame % 4 < 3) {
                        this.sheetY.draw(7, this.target.x, this.target.y - this.target.height / 2, 0, 3, canvas);
                    }
                }

                return;
            case 62:
                // Drawn at targetX/targetY rather than posX/posY; initLayout sets targetY and
                // frameDivisor for this.
                this.sheetY.draw(this.frame / this.frameDivisor % this.sheetY.frameCount, this.targetX, this.targetY, 0, 33, canvas);
                return;
            case 63:
                // Both windows, 10–12 and 20–22, give frame % 10 = 0, 1, 2.
                if (this.frame >= 20 && this.frame < 23 || this.frame >= 10 && this.frame < 13) {
                    this.sheetY.draw(this.frame % 10, this.posX, this.posY, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetZ.draw(b2.age % this.sheetZ.frameCount, b2.x, b2.y, 0, 3, canvas);
                    // Each bullet gets a randomly chosen sheetA frame every draw.
                    this.sheetA.draw(Rng.nextInt(this.sheetA.frameCount), b2.x, b2.y, 0, 3, canvas);
                }

                return;
            case 65:
            case 107:
                if (this.frame < 4) {
                    // frame / 2 over frames 0–3 gives 0, 0, 1, 1.
                    this.sheetY.draw(this.frame / 2, this.posX, this.posY, this.side, 33, canvas);
                }

                return;
            case 67:
            case 68:
            case 69:
                // The window runs from frame 10 up to and including frameLimit.
                if (this.frame >= 10 && this.frame <= this.frameLimit) {
                    this.drawFrame(canvas, this.sheetY, this.paletteIndex, this.posX, this.posY);
                }

                return;
            case 70:
                // Frames 0–3 play sheetY 0, 0, 1, 1; after that sheetZ loops on frame.
                if (this.frame < 4) {
                    this.sheetY.draw(this.frame / 2, this.posX, this.posY, this.side, 33, canvas);
                } else {
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, this.side, 33, canvas);
                }

                return;
            case 72:
            case 92:
                this.sheetY.draw(3, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 73:
            case 74:
                // Only the first two frames draw anything.
                if (this.frame < 2) {
                    this.sheetY.draw(0, this.posX, this.posY, this.side, 3, canvas);
                }

                return;
            case 75:
                // The sheetZ burst at otherX/otherY lasts two frames; paletteIndex picks the body
                // frame.
                if (this.frame < 2) {
                    this.sheetZ.draw(0, this.otherX, this.otherY, this.side, 3, canvas);
                }

                this.sheetY.draw(this.paletteIndex, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 77:
                int n2 = this.posX;
                int n3 = this.posY;
                // After frame 7 two still pieces are stacked, sheetZ 15 px below sheetY.
                if (this.frame > 7) {
                    this.sheetY.draw(0, n2, n3, this.side, 3, canvas);
                    n3 += 15;
                    this.sheetZ.draw(0, n2, n3, this.side, 3, canvas);
                }

                return;
            case 82:
            case 144:
                // Inclusive of frameLimit, unlike states 16/51, which stop one frame earlier.
                if (this.frame <= this.frameLimit) {
                    this.sheetY.draw(this.frame / this.frameDivisor % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                }

                return;
            case 84:
                this.drawIntroAlt(canvas);
                return;
            case 85:
                this.drawAttachments(canvas);
                return;
            case 86:
            case 157:
                for (l = 0; l < this.effects.size(); l++) {
                    Bullet bullet2;
                    // The visible height grows by a third of frameHeight per age step and is
                    // capped at frameHeight: with frameHeight 30, ages 0, 1, 2, 3 give 10, 20, 30
                    // and 40 → 30.
                    if ((n3 = (bullet2 = (Bullet) this.effects.get(l)).age * this.sheetY.frameHeight / 3 + this.sheetY.frameHeight / 3) > this.sheetY.frameHeight) {
                        n3 = this.sheetY.frameHeight;
                    }

                    if (this.sheetY.getImage() != null) {
                        // The source y picks frame age % frameCount in a vertically stacked sheet
                        // and skips its top frameHeight − n3 rows, so the lower part of that frame
                        // is what shows.
                        canvas.drawRegion(this.sheetY.getImage(), 0, this.sheetY.frameHeight - n3 + bullet2.age % this.sheetY.frameCount * this.sheetY.frameHeight, this.sheetY.frameWidth, n3, 0, bullet2.x, bullet2.y, 33);
                    }
                }

                return;
            case 87:
                // Four two-tick windows, 13–14, 23–24, 29–30 and 35–36, each map to sheetY frames
                // 0 and 1.
                if (this.frame > 12 && this.frame < 15) {
                    this.sheetY.draw(this.frame - 13, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                } else if (this.frame > 22 && this.frame < 25) {
                    this.sheetY.draw(this.frame - 23, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                } else if (this.frame > 28 && this.frame < 31) {
                    this.sheetY.draw(this.frame - 29, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                } else if (this.frame > 34 && this.frame < 37) {
                    this.sheetY.draw(this.frame - 35, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                }

                return;
            case 93:
                if (this.frame > 2 && this.frame < 6) {
                    // Frames 3–5 play 0–2, frames 9–11 play them back as 2, 1, 0 via 11 − frame,
                    // and frames 27–28 play 0–1.
                    this.sheetY.draw(this.frame - 3, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                }

                if (this.frame > 8 && this.frame < 12) {
                    this.sheetY.draw(11 - this.frame, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                }

                if (this.frame > 26 && this.frame < 29) {
                    this.sheetY.draw(this.frame - 27, this.focus.x, this.focus.y - 10, this.side, 33, canvas);
                }

                return;
            case 94:
                if (this.frame <= 3) {
                    this.sheetY.draw(this.frame / 2, this.posX, this.posY, this.side, 33, canvas);
                }

                if (this.frame > 3 && this.frame <= 7) {
                    // Frames 4–7 replay frames 0–1 with the flip reversed: side 0 becomes 2 and
                    // any other side becomes 0.
                    this.sheetY.draw((this.frame - 4) / 2, this.posX, this.posY, this.side == 0 ? 2 : 0, 33, canvas);
                }

                return;
            case 95:
                if (this.frame < 2) {
                    // The first two frames show the body 3 px lower; each bullet's frame picks its
                    // sheetY frame.
                    this.sheetY.draw(this.frame, this.posX, this.posY + 3, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b = (Bullet) this.effects.get(l);
                    this.sheetY.draw(b.frame, b.x, b.y, this.side, 3, canvas);
                }

                return;
            case 96:
                this.drawShadowAndBurst(canvas);
                return;
            case 97:
                if (this.frame < 4) {
                    this.sheetA.draw(this.frame, this.posX, this.posY, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    Bullet bullet3;
                    if ((bullet3 = (Bullet) this.effects.get(l)).frame == 0) {
                        // These bullets animate on the state frame, not their own age, so all move
                        // in step; frame 0 picks sheetY, any other sheetZ.
                        this.sheetY.draw(this.frame % this.sheetY.frameCount, bullet3.x, bullet3.y, this.side, 3, canvas);
                    } else {
                        this.sheetZ.draw(this.frame % this.sheetZ.frameCount, bullet3.x, bullet3.y, this.side, 3, canvas);
                    }
                }

                return;
            case 99:
                int n4;
                // n2 = frame % 4 gives 0–3 twice over the first 8 frames; each step lifts the
                // pieces by 2·n2 px, and the second copy sits 20 px higher with transform 1, or 3
                // when side is 2.
                if ((n2 = this.frame % 4) < 4 && this.frame < 8) {
                    this.sheetY.draw(n2, this.posX, this.posY - (n2 << 1) + 5, this.side, 3, canvas);
                    n4 = 1;
                    if (this.side == 2) {
                        n4 = 3;
                    }

                    this.sheetY.draw(n2, this.posX, this.posY - (n2 << 1) - 15, n4, 3, canvas);
                }

                return;
            case 100:
                if (this.frame >= 5 && this.frame <= 11) {
                    this.sheetY.draw(0, this.focus.x, this.focus.y, this.side, 33, canvas);
                }

                return;
            case 101:
                if (this.frame >= 6 && this.frame <= 15) {
                    // (frame − 2) % 4 over frames 6–15 cycles 0, 1, 2, 3; otherX shifts the pair
                    // sideways from the focus.
                    n2 = (this.frame - 2) % 4;
                    this.sheetY.draw(n2, this.focus.x + this.otherX, this.focus.y - this.focus.height / 2 - (n2 << 1) + 5, this.side, 3, canvas);
                    n4 = 1;
                    if (this.side == 2) {
                        n4 = 3;
                    }

                    this.sheetY.draw(n2, this.focus.x + this.otherX, this.focus.y - this.focus.height / 2 - (n2 << 1) - 15, n4, 3, canvas);
                }

                return;
            case 102:
                if (this.frame < 4) {
                    this.sheetA.draw(this.frame, this.posX, this.posY, this.side, 3, canvas);
                }

                Particle p11;
                for (l = 0; l < this.effects.size(); l++) {
                    Bullet b3 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(b3.age % this.sheetY.frameCount, b3.x, b3.y, this.side, 3, canvas);
                }

                for (l = 0; l < this.particles.size(); l++) {
                    p11 = (Particle) this.particles.get(l);
                    // Adding type staggers each particle's cycle against the others.
                    this.sheetZ.draw((p11.frame + p11.type) % this.sheetZ.frameCount, p11.x, p11.y, this.side, 3, canvas);
                }

                return;
            case 103:
                if (this.frame < 4) {
                    this.sheetZ.draw(0, this.posX, this.posY, this.side, 33, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p11 = (Particle) this.effects.get(l);
                    byte b4 = this.side;
                    // type picks the sheetY frame; type-2 effects use transform 5 instead of side.
                    if (p11.type == 2) {
                        b4 = 5;
                    }

                    this.sheetY.draw(p11.type, p11.x, p11.y, b4, 3, canvas);
                }

                return;
            case 104:
                // Odd frames below 8 (1, 3, 5, 7) flash sheetZ frame 0.
                if (this.frame < 8 && this.frame % 2 == 1) {
                    this.sheetZ.draw(0, this.posX, this.posY, this.side, 33, canvas);
                }

                int n5;
                for (l = 0; l < this.effects.size(); l++) {
                    Particle p12;
                    // Type 4 shows sheetZ frame 0; other types use type as the frame and param as
                    // the transform, except type 2, which forces transform 5, and type 3, which
                    // shows frame 2.
                    if ((p12 = (Particle) this.effects.get(l)).type == 4) {
                        this.sheetZ.draw(0, p12.x, p12.y, this.side, 33, canvas);
                    } else {
                        n5 = p12.param;
                        n4 = p12.type;
                        if (p12.type == 2) {
                            n5 = 5;
                        } else if (p12.type == 3) {
                            n4 = 2;
                        }

                        this.sheetY.draw(n4, p12.x, p12.y, n5, 3, canvas);
                    }
                }

                return;
            case 106:
                // Effects show for the first 10 frames, then blink: frame % 4 > 1 keeps ticks 2
                // and 3 of every four.
                if (this.frame < 10 || this.frame % 4 > 1) {
                    for (l = 0; l < this.effects.size(); l++) {
                        Particle p13 = (Particle) this.effects.get(l);
                        this.sheetY.draw((this.frame / 2 + p13.type) % 3, p13.x, p13.y, this.side, 3, canvas);
                    }
                }

                for (l = 0; l < this.particles.size(); l++) {
                    // particles holds Bullets in this state; b5.frame offsets the 3-frame cycle,
                    // and the sheetZ piece 8 px below shows only on even ages.
                    Bullet b5 = (Bullet) this.particles.get(l);
                    this.sheetY.draw((this.frame + b5.frame) % 3, b5.x, b5.y - 4, this.side, 3, canvas);
                    if (b5.age % 2 == 0) {
                        this.sheetZ.draw(0, b5.x, b5.y + 4, this.side, 3, canvas);
                    }
                }

                return;
            case 108:
                for (l = 0; l < this.effects.size(); l++) {
                    p11 = (Particle) this.effects.get(l);
                    // param sets each effect's speed and must be non-zero: param 3 at frame 7
                    // gives 2, so a type-1 effect shows frame 3 % frameCount.
                    n5 = this.frame / p11.param;
                    this.sheetY.draw((p11.type + n5) % this.sheetY.frameCount, p11.x, p11.y, this.side, 3, canvas);
                }

                return;
            case 109:
                this.drawBodyWithSlashes(canvas);
                return;
            case 110:
                this.drawBodyAndLists(canvas);
                return;
            case 111:
                this.drawHitEffects(canvas);
                return;
            case 112:
                this.sheetY.draw(this.frame / this.frameDivisor % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 113:
            case 150:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(this.frame % this.sheetY.frameCount, b2.x, b2.y, this.side, 3, canvas);
                }

                return;
            case 114:
            case 115:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(4, b2.x, b2.y, this.side, 3, canvas);
                }

                return;
            case 116:
                if (this.frame >= 11 && this.frame <= 16) {
                    // Frames 11–16 and 26–31 each give 0, 0, 0, 1, 1, 1 via / 3, drawn otherX px
                    // from posX.
                    this.sheetY.draw((this.frame - 11) / 3, this.posX + this.otherX, this.posY, this.side, 3, canvas);
                } else if (this.frame >= 26 && this.frame <= 31) {
                    this.sheetY.draw((this.frame - 26) / 3, this.posX + this.otherX, this.posY, this.side, 3, canvas);
                }

                return;
            case 117:
                this.drawFlashEffects(canvas);
                return;
            case 118:
                this.sheetY.draw(this.frame / 2, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 119:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(0, b2.x, b2.y, b2.direction, 3, canvas);
                    // A second piece sits 30 px below each bullet, both using the bullet's
                    // direction.
                    this.sheetZ.draw(0, b2.x, b2.y + 30, b2.direction, 3, canvas);
                    if (this.frame % 2 == 0) {
                        // On even frames one of sheetA's first two frames is picked at random and
                        // drawn 25 px left for direction 0 or 25 px right for direction 2; other
                        // directions get none.
                        if (b2.direction == 0) {
                            this.sheetA.draw(Rng.nextInt(2), b2.x - 25, b2.y, 0, 3, canvas);
                        } else if (b2.direction == 2) {
                            this.sheetA.draw(Rng.nextInt(2), b2.x + 25, b2.y, 2, 3, canvas);
                        }
                    }
                }

                return;
            case 120:
                // Frames 0–9 show sheetZ frame 0 at offsets2[2]; frames 10–11 and 12–13 each add a
                // sheetY and sheetZ pair from rows 0/3 and 1/4; unlike state 5, the offsets are
                // not scaled by facing.
                if (this.frame <= 9) {
                    this.sheetZ.draw(0, this.posX + this.offsets2[2][0], this.posY + this.offsets2[2][1], this.side, 3, canvas);
                } else if (this.frame >= 10 && this.frame <= 11) {
                    this.sheetY.draw(0, this.posX + this.offsets2[0][0], this.posY + this.offsets2[0][1], this.side, 3, canvas);
                    this.sheetZ.draw(1, this.posX + this.offsets2[3][0], this.posY + this.offsets2[3][1], this.side, 3, canvas);
                } else if (this.frame >= 12 && this.frame <= 13) {
                    this.sheetY.draw(1, this.posX + this.offsets2[1][0], this.posY + this.offsets2[1][1], this.side, 3, canvas);
                    this.sheetZ.draw(2, this.posX + this.offsets2[4][0], this.posY + this.offsets2[4][1], this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p11 = (Particle) this.effects.get(l);
                    // Each effect's type is its sheetA frame.
                    this.sheetA.draw(p11.type, p11.x, p11.y, this.side, 33, canvas);
                }

                return;
            case 121:
                if (this.frame >= 13) {
                    // The body appears from frame 13 onward at half speed.
                    this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                }

                return;
            case 122:
                if (this.frame >= 16) {
                    this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                    // From frame 16 the body and a two-frame sheetZ loop at otherX/otherY run
                    // together.
                    this.sheetZ.draw(this.frame / 2 % 2, this.otherX, this.otherY, this.side, 0, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetA.draw(b2.age % this.sheetA.frameCount, b2.x, b2.y, this.side, 33, canvas);
                }

                return;
            case 123:
                // sheetC flashes at the focus in frames 9–11 and 24–26, while the body below is
                // hidden during frames 12–25.
                if (this.frame >= 9 && this.frame <= 11 || this.frame >= 24 && this.frame <= 26) {
                    this.sheetC.draw(0, this.focus.x, this.focus.y, this.side, 33, canvas);
                }

                if (this.frame <= 11 || this.frame >= 26) {
                    this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                    this.sheetZ.draw(this.frame / 2 % 2, this.otherX, this.otherY, this.side, 0, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    Particle p14;
                    // Each effect plays sheetA 0–2 over its frames 3–8 and sheetB 0–2 over frames
                    // 0–5, so the sheetA layer starts three ticks later.
                    if ((p14 = (Particle) this.effects.get(l)).frame >= 3 && (p14.frame - 3) / 2 < 3) {
                        this.sheetA.draw((p14.frame - 3) / 2, p14.x, p14.y, this.side, 3, canvas);
                    }

                    if (p14.frame / 2 < 3) {
                        this.sheetB.draw(p14.frame / 2, p14.x, p14.y, this.side, 3, canvas);
                    }
                }

                return;
            case 124:
                if (this.frame >= 0 && this.frame <= 5) {
                    this.sheetY.draw(0, this.focus.x, this.focus.y - this.focus.elevation, this.side, 33, canvas);
                }

                return;
            case 125:
            case 162:
                if (this.focus.active) {
                    this.sheetY.draw(0, this.focus.x, this.focus.y - this.focus.elevation, this.side, 33, canvas);
                }

                return;
            case 126:
            case 159:
                for (l = 0; l < this.effects.size(); l++) {
                    this.sheetY.draw(2, this.posX, this.posY, 0, 3, canvas);
                }

                if (this.focus.active) {
                    this.sheetZ.draw(0, this.focus.x, this.focus.y - this.focus.elevation, this.side, 33, canvas);
                }

                return;
            case 127:
                if (this.frame >= 7 && this.frame <= 15) {
                    // Frames 7–15 draw sheetY 40 px from the focus in the facing direction; from
                    // frame 15 the boss pieces take over.
                    this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.focus.x + this.facing * 40, this.focus.y - this.focus.height / 2 - 10, this.side, 3, canvas);
                }

                if (this.frame >= 15) {
                    this.sheetA.draw(0, this.posX, this.posY + 50, this.side, 3, canvas);
                    this.sheetZ.draw(this.frame / 2 % this.sheetZ.frameCount, this.posX, this.posY, this.side, 3, canvas);
                }

                return;
            case 133:
                for (l = 0; l < this.effects.size(); l++) {
                    b = (Bullet) this.effects.get(l);
                    // Each bullet is shaken by Rng.nextOffset(3) every draw, and its own frame
                    // offsets its age-based frame.
                    this.sheetY.draw((b.frame + b.age / 2) % this.sheetY.frameCount, b.x + Rng.nextOffset(3), b.y + Rng.nextOffset(3), b.direction, 3, canvas);
                }

                if (this.frame >= 2 && this.frame <= 4) {
                    this.sheetZ.draw(this.frame - 7, this.posX + this.facing * 17, this.posY, this.side == 2 ? 0 : 2, 3, canvas);
                }

                if (this.frame >= 10 && this.frame <= 12) {
                    this.sheetZ.draw(this.frame - 15, this.posX + this.facing * 17, this.posY, this.side == 2 ? 0 : 2, 3, canvas);
                }

                return;
            case 134:
            case 135:
                Bullet b6;
                // sheetB is optional; particles start from sheetB frame 1 and advance every two
                // ticks.
                if (this.sheetB != null) {
                    for (n4 = 0; n4 < this.particles.size(); ++n4) {
                        Particle p15 = (Particle) this.particles.get(n4);
                        this.sheetB.draw(1 + p15.frame / 2, p15.x, p15.y, 0, 3, canvas);
                    }
                }

                for (n5 = 0; n5 < this.effects.size(); ++n5) {
                    b6 = (Bullet) this.effects.get(n5);
                    // Bullets with param 1 go through sheetA's drawAlternate; the rest use sheetY;
                    // both get up to Rng.nextOffset(5) of jitter.
                    if (b6.param == 1) {
                        this.sheetA.drawAlternate(b6.frame % this.sheetA.frameCount, b6.x + Rng.nextOffset(5), b6.y + Rng.nextOffset(5), b6.direction, 3, canvas);
                    } else {
                        this.sheetY.draw((b6.frame + b6.age / 2) % this.sheetY.frameCount, b6.x + Rng.nextOffset(5), b6.y + Rng.nextOffset(5), b6.direction, 3, canvas);
                    }
                }

                if (this.frame >= 2 && this.frame <= 4) {
                    this.sheetZ.draw(this.frame - 7, this.posX + this.facing * 17, this.posY, this.side == 2 ? 0 : 2, 3, canvas);
                }

                if (this.frame >= 5 && this.frame <= 7) {
                    this.sheetZ.draw(this.frame - 15, this.posX + this.facing * 17, this.posY, this.side == 2 ? 0 : 2, 3, canvas);
                }

                if (!this.checkPlayers(1) && this.frame >= 10 && this.frame <= 13) {
                    this.sheetZ.draw(this.frame - 15, this.posX + this.facing * 17, this.posY - this.focus.elevation, this.side == 2 ? 0 : 2, 3, canvas);
                }

                return;
            case 136:
                // Single-tick flashes at fixed frames: sheetZ on 4, 10 and 14, sheetY on 1, 3, 11
                // and 13.
                if (this.frame == 4 || this.frame == 10 || this.frame == 14) {
                    this.sheetZ.draw(0, this.focus.x, this.focus.y, this.side, 33, canvas);
                }

                if (this.frame == 1 || this.frame == 3 || this.frame == 11 || this.frame == 13) {
                    this.sheetY.draw(0, this.focus.x, this.focus.y, 0, 33, canvas);
                }

                return;
            case 137:
            case 138:
                // Same pattern as state 136 with different frames: sheetZ on 2, 13, 18 and sheetY
                // on 3, 12, 19.
                if (this.frame == 2 || this.frame == 13 || this.frame == 18) {
                    this.sheetZ.draw(0, this.focus.x, this.focus.y, this.side, 33, canvas);
                }

                if (this.frame == 3 || this.frame == 12 || this.frame == 19) {
                    this.sheetY.draw(0, this.focus.x, this.focus.y, 0, 33, canvas);
                }

                return;
            case 139:
                // Frames 3–15 show the launch at the spawn point; each bullet also gets a random
                // sheetB spark shifted by Rng.nextOffset(10) in x and by −Rng.nextInt(10) in y.
                if (this.frame > 2 && this.frame < 16) {
                    this.sheetA.draw(this.frame % this.sheetA.frameCount, this.spawnX, this.spawnY, this.side, 3, canvas);
                    this.sheetB.draw(Rng.nextInt(this.sheetB.frameCount), this.spawnX, this.spawnY, this.side, 3, canvas);
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.posX, this.posY, 0, 33, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    this.sheetY.draw(b2.age % this.sheetY.frameCount, b2.x, b2.y, 0, 33, canvas);
                    this.sheetB.draw(Rng.nextInt(this.sheetB.frameCount), b2.x + Rng.nextOffset(10), b2.y - Rng.nextInt(10), 0, 33, canvas);
                }

                return;
            case 140:
                Bullet b7;
                if (this.frame > 2 && this.frame < 18) {
                    this.sheetA.draw(this.frame % this.sheetA.frameCount, this.spawnX, this.spawnY, this.side, 3, canvas);
                    this.sheetB.draw(Rng.nextInt(this.sheetB.frameCount), this.spawnX, this.spawnY, this.side, 3, canvas);
                }

                for (n2 = 0; n2 < this.effects.size(); ++n2) {
                    b7 = (Bullet) this.effects.get(n2);
                    // bossSprites[2] animates each bullet by its age.
                    this.bossSprites[2].draw(b7.age % this.bossSprites[2].frameCount, b7.x, b7.y, 0, 3, canvas);
                }

                // In frames 32–36, while checkPlayers(2) is false and Rng.nextInt(4) is not 0, a
                // random count from Rng.nextBetween(1, 5) of bossSprites[1] pieces is drawn 70 px
                // above the target, each at target.x plus Rng.nextRange(0, 25).
                if (this.frame >= 32 && this.frame <= 36 && !this.checkPlayers(2) && Rng.nextInt(4) != 0) {
                    n2 = Rng.nextBetween(1, 5);

                    for (n3 = 0; n3 < n2; ++n3) {
                        n4 = Rng.nextRange(0, 25) + this.target.x;
                        this.bossSprites[1].draw(Rng.nextInt(this.bossSprites[1].frameCount), n4, this.target.y - 70, 0, 0, canvas);
                    }
                }

                // Over frames 20–38 bossSprites[0] hangs 60 px above the target: frame 1 in 24–27,
                // frame 2 in 28–35, frame 0 in the rest.
                if (this.frame >= 20 && this.frame <= 38) {
                    if (this.frame >= 24 && this.frame < 36) {
                        if (this.frame < 28) {
                            this.bossSprites[0].draw(1, this.target.x, this.target.y - 60, 0, 33, canvas);
                        } else if (this.frame < 36) {
                            this.bossSprites[0].draw(2, this.target.x, this.target.y - 60, 0, 33, canvas);
                        }
                    } else {
                        this.bossSprites[0].draw(0, this.target.x, this.target.y - 60, 0, 33, canvas);
                    }
                }

                return;
            case 142:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    // These bullets keep coordinates in tenths of a pixel, so x and y are divided
                    // by 10; adding the bullet's frame keeps each one out of step.
                    this.sheetY.draw((b2.frame + this.frame) % this.sheetY.frameCount, b2.x / 10, b2.y / 10, b2.direction, 3, canvas);
                }

                return;
            case 147:
                this.sheetY.draw(5, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 149:
                // Clamps to frame 2, so frames 0, 1, 2 play and the last one holds.
                n2 = this.frame;
                if (n2 > 2) {
                    n2 = 2;
                }

                this.sheetY.draw(n2, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 151:
            case 152:
            case 153:
                for (l = 0; l < this.effects.size(); l++) {
                    b2 = (Bullet) this.effects.get(l);
                    // Each palette owns three frames starting at paletteIndex·3 and cycles the
                    // first two every two ticks; e.g. paletteIndex 2 shows 6 on frames 4–5 and 7
                    // on frames 6–7.
                    this.sheetY.draw(this.paletteIndex * 3 + this.frame / 2 % 2, b2.x, b2.y, this.side, 3, canvas);
                }

                return;
            case 154:
                this.sheetY.draw(this.frame % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
                return;
            case 155:
                if (this.frame < 2 || this.frame > 5) {
                    // The body shows outside frames 2–5 and sheetZ inside them, both spawnX px
                    // from posX.
                    this.sheetY.draw(this.frame % this.sheetY.frameCount, this.posX + this.spawnX, this.posY, this.side, 3, canvas);
                }

                if (this.frame < 6 && this.frame > 1) {
                    // The +1 after frame 3 gives frames 2, 3, 4, 5 the sheetZ frames 0, 1, 1, 0.
                    this.sheetZ.draw((this.frame + (this.frame > 3 ? 1 : 0)) % 2, this.posX + this.spawnX, this.posY, 0, 3, canvas);
                }

                return;
            case 158:
            case 177:
                if (this.frame >= 20 && this.frame <= 25) {
                    this.sheetY.draw(0, this.focus.x, this.focus.y - this.focus.elevation, this.side, 33, canvas);
                }

                return;
            case 160:
                this.drawIntro(canvas);
                return;
            case 161:
                this.drawBanner(canvas);
                return;
            case 164:
                for (l = 0; l < this.effects.size(); l++) {
                    Particle p16;
                    // param 0 picks sheetY and any other value sheetZ; type is the frame.
                    if ((p16 = (Particle) this.effects.get(l)).param == 0) {
                        this.sheetY.draw(p16.type, p16.x, p16.y, this.side, 3, canvas);
                    } else {
                        this.sheetZ.draw(p16.type, p16.x, p16.y, this.side, 3, canvas);
                    }
                }

                return;
            case 165:
            case 166:
                // frame / 2 % 6 repeats every 12 ticks and only values 0 and 1 draw, so frames 0–3
                // show 0, 0, 1, 1 and frames 4–11 show nothing.
                n2 = this.frame / 2 % 6;
                Particle p17;
                if (n2 < 2) {
                    this.sheetY.draw(n2, this.posX, this.posY, this.side, 33, canvas);
                }

                return;
            case 167:
                Particle p18;
                for (l = 0; l < this.particles.size(); l++) {
                    p17 = (Particle) this.particles.get(l);
                    this.sheetA.draw(p17.type, p17.x, p17.y, 0, 33, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p18 = (Particle) this.effects.get(l);
                    this.sheetB.drawAlternate(p18.frame / 3, p18.x, p18.y, 0, 33, canvas);
                }

                if (this.frame >= 4 && this.frame <= 5) {
                    // Frames 4 and 5 draw sheetC cropped to frameHeight / 1 and frameHeight / 2
                    // rows, halving it on the second tick; the divisor frame − 3 is never zero
                    // inside this window.
                    canvas.drawRegion(this.sheetC.getImage(), 0, 0, this.sheetC.frameWidth, this.sheetC.frameHeight / (this.frame - 3), 0, this.otherX, this.otherY, 33);
                }

                if (this.frame > 4) {
                    // After frame 4, sheetA holds frame 3, then counts down over the last frames:
                    // frameLimit 20 gives 3, 2, 1, 0 on frames 17–20.
                    if (this.frame > this.frameLimit - 4) {
                        this.sheetA.draw(this.frameLimit - this.frame, this.otherX, this.otherY, 0, 33, canvas);
                    } else {
                        this.sheetA.draw(3, this.otherX, this.otherY, 0, 33, canvas);
                    }
                }

                if (this.frame < 8) {
                    // Frames 0–7 play sheetZ 0–3, two ticks each.
                    this.sheetZ.draw(this.frame / 2, this.otherX, this.otherY, 0, 33, canvas);
                }

                return;
            case 168:
                if (this.frame < 12) {
                    // Row frame / 2 of offsets supplies x (column 1) and y (column 2) for frames
                    // 0–11.
                    n2 = this.offsets[this.frame / 2][1];
                    n3 = this.offsets[this.frame / 2][2];
                    n4 = 0;
                    // When the focus faces direction 2 the piece is mirrored: x offset negated and
                    // transform 2.
                    if (!this.checkPlayers(1) && this.focus.direction == 2) {
                        n4 = 2;
                        n2 = -this.offsets[this.frame / 2][1];
                    }

                    this.sheetY.drawAlternate(this.frame / 2 % this.sheetY.frameCount, this.posX + n2, this.posY + n3, n4, 3, canvas);
                }

                return;
            case 169:
                // While frame is at most 20 and checkPlayers(1) is false, a random sheetC frame
                // sits on the focus near its mid-height.
                if (this.frame <= 20 && !this.checkPlayers(1)) {
                    this.sheetC.draw(Rng.nextInt(this.sheetC.frameCount), this.focus.x, this.focus.y - this.focus.height / 2 + 3, 0, 3, canvas);
                }

                for (l = 0; l < this.particles.size(); l++) {
                    // Particles 1 and 3 are drawn here, before the beam, and 0 and 2 after it, so
                    // the beam sits between the two pairs; their coordinates are in tenths of a
                    // pixel.
                    if (l == 1 || l == 3) {
                        p17 = (Particle) this.particles.get(l);
                        this.sheetZ.draw(GameState.ticks / 2 % this.sheetZ.frameCount, p17.x / 10, p17.y / 10, 0, 3, canvas);

                        // Each such particle gets a column of four sheetY pieces 73 px apart, each
                        // flipped at random every draw.
                        for (n2 = 0; n2 < 4; ++n2) {
                            this.sheetY.draw(0, p17.x / 10, p17.y / 10 - n2 * 73, Rng.nextInt(2) == 0 ? 0 : 2, 33, canvas);
                        }
                    }
                }

                if (this.frame > 16) {
                    // % binds tighter than <<, so this is (ticks % 2)·2, i.e. 0 or 2; on odd ticks
                    // the inner three fills narrow by 4 px and shift 2 px, which makes the beam's
                    // core flicker.
                    n2 = GameState.ticks % 2 << 1;
                    // The sheetB base piece shows only while otherY is 0.
                    if (this.otherY == 0) {
                        this.sheetB.draw(GameState.ticks / 3 % this.sheetB.frameCount, this.posX, this.posY + 7, 0, 3, canvas);
                    }

                    canvas.setColor(-16369695);
                    // Six fills 360 px tall start 350 px above posY, raised further by otherY; the
                    // outer three are 32, 28 and 24 px wide, each starting 2 px further right, so
                    // they nest. The − −4 adds 4 to every x.
                    canvas.fillRect(this.posX - 20 - -4, this.posY - 350 - this.otherY, 32, 360);
                    canvas.setColor(-16745233);
                    canvas.fillRect(this.posX - 18 - -4, this.posY - 350 - this.otherY, 28, 360);
                    canvas.setColor(-5116164);
                    canvas.fillRect(this.posX - 16 - -4, this.posY - 350 - this.otherY, 24, 360);
                    canvas.setColor(-16745233);
                    canvas.fillRect(this.posX - 14 - -4 + n2, this.posY - 350 - this.otherY, 20 - (n2 << 1), 360);
                    canvas.setColor(-5116164);
                    canvas.fillRect(this.posX - 12 - -4 + n2, this.posY - 350 - this.otherY, 16 - (n2 << 1), 360);
                    canvas.setColor(-262402);
                    canvas.fillRect(this.posX - 10 - -4 + n2, this.posY - 350 - this.otherY, 12 - (n2 << 1), 360);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p17 = (Particle) this.effects.get(l);
                    this.sheetA.draw(p17.frame / 2, p17.x, p17.y, 0, 3, canvas);
                }

                for (l = 0; l < this.particles.size(); l++) {
                    if (l == 0 || l == 2) {
                        p17 = (Particle) this.particles.get(l);
                        this.sheetZ.draw(GameState.ticks / 2 % this.sheetZ.frameCount, p17.x / 10, p17.y / 10, 0, 3, canvas);

                        for (n2 = 0; n2 < 4; ++n2) {
                            this.sheetY.draw(0, p17.x / 10, p17.y / 10 - n2 * 73, Rng.nextInt(2) == 0 ? 0 : 2, 33, canvas);
                        }
                    }
                }

                return;
            case 170:
                Bullet b8;
                if (this.frame <= 20 && !this.checkPlayers(1)) {
                    this.sheetC.draw(Rng.nextInt(this.sheetC.frameCount), this.focus.x, this.focus.y - this.focus.height / 2 + 3, 0, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    b8 = (Bullet) this.effects.get(l);
                    n5 = 0;
                    // Transform 2 when side is 2, otherwise 0.
                    if (this.side == 2) {
                        n5 = 2;
                    }

                    // Before a bullet's age reaches its duration it shows normally except when age
                    // % 5 == 2, which makes it blink; for the next 8 ages it shows only param rows
                    // of frame b8.frame, still blinking, and then nothing.
                    if (b8.age >= b8.duration) {
                        if (this.sheetY.getImage() != null && b8.age % 5 != 2 && b8.age < b8.duration + 8) {
                            canvas.drawRegion(this.sheetY.getImage(), 0, b8.frame * this.sheetY.frameHeight, this.sheetY.frameWidth, b8.param, n5, b8.x, b8.y, 33);
                        }
                    } else if (b8.age % 5 != 2) {
                        this.sheetY.draw(b8.frame, b8.x, b8.y, n5, 3, canvas);
                    }
                }

                for (l = 0; l < this.particles.size(); l++) {
                    p17 = (Particle) this.particles.get(l);
                    // These particles are in tenths of a pixel and carry a column of four sheetA
                    // pieces 73 px apart, like state 169.
                    this.sheetB.draw(GameState.ticks / 2 % this.sheetB.frameCount, p17.x / 10, p17.y / 10, 0, 3, canvas);

                    for (n2 = 0; n2 < 4; ++n2) {
                        this.sheetA.draw(0, p17.x / 10, p17.y / 10 - n2 * 73, Rng.nextInt(2) == 0 ? 0 : 2, 33, canvas);
                    }
                }

                return;
            case 171:
                if (this.frame < 20 && !this.checkPlayers(1) && (this.frame <= 8 || this.frame >= 13)) {
                    // focus.elevation is added here, where other states subtract it; frames 9–12
                    // are skipped.
                    this.sheetB.draw(this.frame / 2 % this.sheetB.frameCount, this.focus.x, this.focus.y + this.focus.elevation, this.side, 33, canvas);
                }

                // Effects are walked last to first in both passes. This pass, before the beam,
                // draws type 0 with phase ≥ 2 and type 1 with phase 3, so they land behind it; the
                // later pass draws the rest in front.
                for (l = this.effects.size() - 1; l >= 0; --l) {
                    p17 = (Particle) this.effects.get(l);
                    if (p17.type == 0 && p17.phase >= 2) {
                        this.sheetY.draw(p17.frame / 2 % this.sheetY.frameCount, p17.x / 1000, p17.y / 1000, 0, 33, canvas);
                    } else if (p17.type == 1 && p17.phase == 3) {
                        this.sheetZ.draw(p17.frame / 2 % this.sheetZ.frameCount, p17.x / 1000, p17.y / 1000, 0, 33, canvas);
                    }
                }

                // Between frame 6 and frameLimit a beam otherY px tall rises from posY, with the
                // same nesting and flicker as state 169.
                if (this.frame > 6 && this.frame < this.frameLimit) {
                    n2 = GameState.ticks % 2 << 1;
                    this.sheetA.draw(GameState.ticks / 3 % this.sheetA.frameCount, this.posX, this.posY - 3, 0, 3, canvas);
                    canvas.setColor(-54784);
                    canvas.fillRect(this.posX - 20 - -4, this.posY - this.otherY, 32, this.otherY);
                    canvas.setColor(-31744);
                    canvas.fillRect(this.posX - 18 - -4, this.posY - this.otherY, 28, this.otherY);
                    canvas.setColor(-12032);
                    canvas.fillRect(this.posX - 16 - -4, this.posY - this.otherY, 24, this.otherY);
                    canvas.setColor(-31744);
                    canvas.fillRect(this.posX - 14 - -4 + n2, this.posY - this.otherY, 20 - (n2 << 1), this.otherY);
                    canvas.setColor(-12032);
                    canvas.fillRect(this.posX - 12 - -4 + n2, this.posY - this.otherY, 16 - (n2 << 1), this.otherY);
                    canvas.setColor(-131);
                    canvas.fillRect(this.posX - 10 - -4 + n2, this.posY - this.otherY, 12 - (n2 << 1), this.otherY);
                }

                for (l = this.effects.size() - 1; l >= 0; --l) {
                    p17 = (Particle) this.effects.get(l);
                    if (p17.type == 0 && p17.phase < 2) {
                        this.sheetY.draw(p17.frame / 2 % this.sheetY.frameCount, p17.x / 1000, p17.y / 1000, 0, 33, canvas);
                    } else if (p17.type == 1 && p17.phase != 3) {
                        this.sheetZ.draw(p17.frame / 2 % this.sheetZ.frameCount, p17.x / 1000, p17.y / 1000, 0, 33, canvas);
                    }
                }

                return;
            case 172:
                if (this.frame < 20 && !this.checkPlayers(1) && (this.frame <= 8 || this.frame >= 13)) {
                    this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.focus.x, this.focus.y + this.focus.elevation, this.side, 33, canvas);
                }

                return;
            case 173:
                this.drawParticles(canvas);
                return;
            case 174:
                if (this.frame >= 4 && this.frame <= this.frameLimit) {
                    if (!this.checkPlayers(1)) {
                        // sheetY frame 0 for frames 4–5 and frame 1 up to frameLimit, 36 px from
                        // the focus in the facing direction, using focus.flip as the transform.
                        n2 = 1;
                        if (this.frame < 6) {
                            n2 = 0;
                        }

                        this.sheetY.draw(n2, this.focus.x + this.facing * 36, this.focus.y - 25, this.focus.flip, 3, canvas);
                    }

                }
                return;
            case 175:
                this.drawPhases(canvas);
                return;
            case 178:
                this.drawFinalPhase(canvas);
                return;
            case 10001:
                this.drawFlyingEffects(canvas);
                return;
            case 10002:
                if (this.frame < 6) {
                    // Frames 0–5 draw at the boss lifted by the focus's elevation; frames 13–18
                    // draw at the focus.
                    this.sheetY.draw(this.frame % this.sheetY.frameCount, this.posX, this.posY - this.focus.elevation, this.side, 33, canvas);
                }

                if (this.frame >= 13 && this.frame <= 18) {
                    this.sheetZ.draw(this.frame % this.sheetZ.frameCount, this.focus.x, this.focus.y - this.focus.elevation, this.side, 33, canvas);
                }

                return;
            case 10003:
                this.drawAura(canvas);
                return;
            case 10004:
                if (this.frame < 4) {
                    this.sheetZ.draw(this.frame / 2 % this.sheetZ.frameCount, this.posX, this.posY, this.side, 3, canvas);
                }

                for (l = 0; l < this.effects.size(); l++) {
                    p2 = (Particle) this.effects.get(l);
                    this.sheetY.draw(p2.frame / 2 % this.sheetY.frameCount, p2.x, p2.y, this.side, 33, canvas);
                }

                return;
            case 10006:
            case 10011:
                for (l = 0; l < this.bullets.size(); l++) {
                    b2 = (Bullet) this.bullets.get(l);
                    // b2.frame + age / 3 % 2 alternates between two frames every three ages; the
                    // same frame is drawn four times with transforms 0, 2, 1 and 3, then a 3×3
                    // fill marks the centre.
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 0, 40, canvas);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 2, 36, canvas);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 1, 24, canvas);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 3, 0, canvas);
                    canvas.setColor(0);
                    canvas.fillRect(b2.x - 1, b2.y - 1, 3, 3);
                }

                return;
            case 10007:
                for (l = 0; l < this.bullets.size(); l++) {
                    b2 = (Bullet) this.bullets.get(l);
                    // Both sheets loop on each bullet's age at half speed.
                    this.sheetY.draw(b2.age / 2 % this.sheetY.frameCount, b2.x, b2.y, this.side, 33, canvas);
                    this.sheetZ.draw(b2.age / 2 % this.sheetZ.frameCount, b2.x, b2.y, this.side, 3, canvas);
                }

                return;
            case 10008:
                for (l = 0; l < this.particles.size(); l++) {
                    Particle p19 = (Particle) this.particles.get(l);
                    this.sheetY.draw(p19.type, p19.x, p19.y, this.side, 3, canvas);
                }

                return;
            case 10010:
            case 10013:
                // Uses GameState.ticks instead of frame, so the loop runs independently of the
                // state's frame counter; drawn at the focus's mid-height.
                this.sheetY.draw(GameState.ticks / this.frameDivisor % this.sheetY.frameCount, this.focus.x, this.focus.y - this.focus.height / 2, this.side, 3, canvas);
                return;
            case 10012:
                if (this.frame <= this.frameLimit) {
                    // Only otherX is divided by 1000; otherY is used as is.
                    this.sheetY.draw(1, this.otherX / 1000, this.otherY, this.side, 3, canvas);
                }

                Particle p20;
                for (l = 0; l < this.effects.size(); l++) {
                    p20 = (Particle) this.effects.get(l);
                    // Each particle carries its own animation, drawn at half speed without
                    // wrapping.
                    p20.animation.draw(p20.frame / 2, p20.x, p20.y, this.side, 3, canvas);
                }

                return;
            case 10015:
                for (l = 0; l < this.effects.size(); l++) {
                    p20 = (Particle) this.effects.get(l);
                    // Each effect is drawn at focus.x, with its y used as an offset from focus.y
                    // and its type as the frame.
                    this.sheetY.draw(p20.type, this.focus.x, this.focus.y + p20.y, this.side, 33, canvas);
                }

                return;
            case 10017:
                // Same ticks-driven loop as state 10010, but a quarter of the focus height up.
                this.sheetY.draw(GameState.ticks / this.frameDivisor % this.sheetY.frameCount, this.focus.x, this.focus.y - this.focus.height / 4, this.side, 3, canvas);
                return;
            case 10018:
                for (l = 0; l < this.effects.size(); l++) {
                    p20 = (Particle) this.effects.get(l);
                    this.sheetY.draw(p20.type, p20.x, p20.y, this.side, 33, canvas);
                }

                return;
            case 10020:
            case 10021:
            case 10022:
            case 10026:
                this.sheetY.draw(GameState.ticks / this.frameDivisor % this.sheetY.frameCount, this.focus.x, this.focus.y - this.focus.height / 2, this.side, 3, canvas);
                return;
            case 10024:
                // Combines the ticks-driven loop at the focus with the four-way bullet drawing of
                // state 10006, without the centre fill.
                this.sheetY.draw(GameState.ticks / this.frameDivisor % this.sheetY.frameCount, this.focus.x, this.focus.y - this.focus.height / 2, this.side, 3, canvas);

                for (l = 0; l < this.bullets.size(); l++) {
                    b2 = (Bullet) this.bullets.get(l);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 0, 40, canvas);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 2, 36, canvas);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 1, 24, canvas);
                    this.sheetZ.draw(b2.frame + b2.age / 3 % 2, b2.x, b2.y, 3, 0, canvas);
                }

                return;
            case 10025:
                // The last case ends the switch without a return, so nothing else runs after it.
                this.sheetY.draw(this.frame / 2 % this.sheetY.frameCount, this.posX, this.posY, this.side, 3, canvas);
        }
    }

}
