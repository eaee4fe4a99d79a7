/*
 * Runs frame-driven scripted attacks in which a caster repeatedly jumps beside a target, strikes
 * it and spawns effects, then draws the matching sprites, and resolves queued hits into damage.
 * Each run method acts on the shared frame counter and calls finish once frame reaches duration or
 * checkPlayers(3) is true. When a sequence flips sides it calls toggleSide and then rebuilds
 * facing from side; facing mirrors every offset around the target. The draw methods pick sprite
 * frames from frame windows and walk the effects and particles lists. The static applyDamage
 * resolves hit entries against live actors, using applyHitEffect for per-type effects and onKilled
 * when hp drops to zero or below.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.Canvas;

public final class BossAi extends BaseScene {
    /**
     * Horizontal sign used to mirror offsets: 1 when side is 2, otherwise -1, rebuilt after each
     * toggleSide.
     */
    private int facing;
    /**
     * Two x,y offset pairs from the scene origin; row 0 places the early hit sprite and row 1 the
     * later one.
     */
    private int[][] offsets2;
    /**
     * When true, runSecondSequence adds effect 108 on strikes whose frame ends in 2.
     */
    private boolean active;
    private Actor target;
    /**
     * Elements are read as Bullet by some draw methods and as Particle by others, so the list's
     * contents must match the draw method in use.
     */
    private EntityList effects;
    /**
     * Horizontal origin of the body sprite in drawBodyAndLists, stepped by stride on later frames.
     */
    private int baseX;
    private EntityList particles;
    private int baseY;

    /**
     * Three repositions (frames 10, 20, 30), six strikes (frames 12 to 37, five frames apart),
     * then a return to the scene origin at frame 42.
     */
    private void runFirstSequence() {
        if (frame < duration && !checkPlayers(3)) {
            // For frames 6 to 34 this holds only on 10, 11, 20, 21, 30 and 31, so the caster
            // blinks for two frames at each jump.
            if ((frame % 10 > 9 || frame % 10 <= 1) && frame > 5 && frame < 35) {
                caster.blinking = true;
            } else {
                caster.blinking = false;
            }
            // Frame 10 keeps the current side; frames 20 and 30 flip sides first, so the caster
            // reappears on the opposite side of the target.
            if (frame == 10 || frame == 20 || frame == 30) {
                if (frame > 10) {
                    toggleSide();
                    facing = -1;
                    if (side == 2) {
                        facing = 1;
                    }
                    caster.direction = side;
                }
                // Places the caster 30 units behind the target along facing; with facing 1 and
                // target.x 100, caster.x becomes 70.
                caster.x = target.x - facing * 30;
                caster.y = target.y;
            }
            // Matches frames 12, 17, 22, 27, 32 and 37, two strikes per position.
            if (frame < 40 && frame >= 10 && (frame % 10 == 2 || frame % 10 == 7)) {
                setRandomDelay(5, 5, 10, true);
                // The height term is two thirds of the caster's height; with height 60 and
                // altitude 0 the effect sits at caster.y - 40 + 10, that is 30 units above its
                // feet.
                GameScreen.spawnEffect((short)36, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                // The hit effect lands 5 units in front of the target at mid-height, with random
                // vertical jitter added.
                GameScreen.spawnEffect((short)25, 0, target.x - facing * 5, target.y - target.height / 2 + MathUtil.random(10), side, layer);
                tickEffect(0, target);
            }
            // After the last strike the caster flips once more and goes back to the scene's own
            // x,y, still blinking.
            if (frame == 42) {
                caster.blinking = true;
                toggleSide();
                facing = -1;
                if (side == 2) {
                    facing = 1;
                }
                caster.direction = side;
                caster.x = x;
                caster.y = y;
            }
        } else {
            // Runs once duration is reached or checkPlayers(3) reports true; blinking is cleared
            // only when checkPlayers(1) is false.
            if (!checkPlayers(1)) {
                caster.blinking = false;
            }
            finish();
        }
    }

    /**
     * A shorter form of the first sequence: it flips and repositions at frames 1, 10 and 20,
     * strikes at 2, 7, 12, 17 and 22, and returns at 22.
     */
    private void runSecondSequence() {
        if (frame < duration && !checkPlayers(3)) {
            // Within frames 6 to 24 only 10, 11, 20 and 21 satisfy this, so the caster blinks
            // after the second and third jumps.
            if ((frame % 10 > 9 || frame % 10 <= 1) && frame > 5 && frame < 25) {
                caster.blinking = true;
            } else {
                caster.blinking = false;
            }
            // Unlike the first sequence, frame 1 also flips sides, so every jump changes side.
            if (frame == 1 || frame == 10 || frame == 20) {
                toggleSide();
                facing = -1;
                if (side == 2) {
                    facing = 1;
                }
                caster.direction = side;
                caster.x = target.x - facing * 30;
                caster.y = target.y;
            }
            if (frame < 24 && (frame % 10 == 2 || frame % 10 == 7)) {
                // Frames 2, 12 and 22 get the extra effect when active is set.
                if (active && frame % 10 == 2) {
                    GameScreen.spawnEffect((short)108, 7, target.x - facing * 5, target.y - target.height / 2 + MathUtil.random(10), side, layer);
                }
                setRandomDelay(5, 5, 10, true);
                GameScreen.spawnEffect((short)36, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                GameScreen.spawnEffect((short)25, 0, target.x - facing * 5, target.y - target.height / 2 + MathUtil.random(10), side, layer);
                tickEffect(0, target);
            }
            // Frame 22 is handled after the strike block above, so the last strike is spawned from
            // the caster's position beside the target before it jumps back.
            if (frame == 22) {
                caster.blinking = true;
                toggleSide();
                facing = -1;
                if (side == 2) {
                    facing = 1;
                }
                caster.direction = side;
                caster.x = x;
                caster.y = y;
            }
        } else {
            if (!checkPlayers(1)) {
                caster.blinking = false;
            }
            finish();
        }
    }

    /**
     * Launch combo: two strikes, the target is lifted to altitude 105, the caster jumps up behind
     * it, a finishing strike at frame 40, then the target falls while being pushed along facing.
     */
    private void runThirdSequence() {
        if (frame < duration && !checkPlayers(3)) {
            if (frame == 10) {
                // Uses the facing left by earlier calls; no side flip happens here.
                caster.x = target.x - facing * 30;
                caster.y = target.y;
            }
            if (frame == 12 || frame == 17) {
                // Kind 177 swaps the strike effect for effect 19 plus effect 108 variant 1.
                if (kind == 177) {
                    GameScreen.spawnEffect((short)19, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                    GameScreen.spawnEffect((short)108, 1, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                } else {
                    GameScreen.spawnEffect((short) 36, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                }
                GameScreen.spawnEffect((short)25, 0, target.x - facing * 5, target.y - target.height / 2 + MathUtil.random(10), side, layer);
            }
            if (frame == 20) {
                // Sets the rise rate; cursor is not reset here, so the lift starts from cursor's
                // current value.
                step = 35;
                caster.blinking = true;
            }
            // Steps run 35, 30, 25, 20, 15, 10, 5, 0 over frames 20 to 27, so cursor gains 140 in
            // total while the rise slows.
            if (frame >= 20 && frame <= 27) {
                target.altitude = cursor;
                cursor += step;
                if (step > 0) {
                    step -= 5;
                }
                tickEffect(-1, target);
            }
            if (frame == 25) {
                caster.blinking = false;
            }
            // The caster appears at altitude 105 on the other side of the target; effect 30 is
            // drawn at its mid-height, with 400 passed as an extra argument.
            if (frame == 23) {
                caster.altitude = 105;
                toggleSide();
                facing = -1;
                if (side == 2) {
                    facing = 1;
                }
                caster.direction = side;
                caster.x = target.x - facing * 30;
                GameScreen.spawnEffect((short)30, 0, caster.x - facing * 5, caster.y - caster.height / 2 - caster.altitude, 400, side, layer);
            }
            if (frame >= 23 && frame <= 40) {
                caster.altitude = 105;
                // From frame 27 the target is held at 105, overriding the cursor value written on
                // the same frame.
                if (frame >= 27) {
                    target.altitude = 105;
                }
                tickEffect(-1, target);
            }
            if (frame == 40) {
                setRandomDelay(5, 5, 10, true);
                if (kind == 177) {
                    GameScreen.spawnEffect((short) 19, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                    GameScreen.spawnEffect((short) 108, 1, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                }
                else {
                    GameScreen.spawnEffect((short)36, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                    GameScreen.spawnEffect((short)35, 0, target.x - facing * 5, target.y - target.altitude - target.height / 2, side, layer);
                }
                // Restarts the fall from cursor 120 with a fall rate that grows by 5 each frame.
                step = 10;
                cursor = 120;
            }
            // Cursor goes 110, 95, 75, 50, 20, then -15 on frame 46, which is clamped to 0, so the
            // target lands on the last frame of this window.
            if (frame >= 41 && frame <= 46) {
                cursor -= step;
                target.altitude = cursor;
                step += 5;
                if (target.altitude < 0) {
                    target.altitude = 0;
                }
                // Pushes the target 15 units per frame along facing while it falls; the value
                // stays set through frame 47.
                target.velocityX = facing * 15;
                caster.updateMotion();
            }
            if (frame > 47) {
                target.velocityX = 0;
            }
        } else {
            // Unlike the first two sequences, the cleanup here is gated on checkPlayers(3) and
            // also stops the target's horizontal push.
            if (!checkPlayers(3)) {
                caster.blinking = false;
                target.velocityX = 0;
            }
            finish();
        }
    }

    /**
     * Positions the caster once at frame 1 with the current facing, then strikes at frames 7, 10
     * and 13; the middle strike adds effect 108 variant 7 at the caster.
     */
    private void runFourthSequence() {
        if (frame < duration && !checkPlayers(3)) {
            if (frame == 1) {
                caster.x = target.x - facing * 30;
                caster.y = target.y;
            }
            if (frame == 7 || frame == 10 || frame == 13) {
                // Here tickEffect runs before the effects are spawned, the reverse of the other
                // sequences.
                tickEffect(0, target);
                GameScreen.spawnEffect((short)36, 0, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                GameScreen.spawnEffect((short)25, 0, target.x - facing * 5, target.y - target.height / 2 + MathUtil.random(10), side, layer);
                if (frame == 10) {
                    GameScreen.spawnEffect((short)108, 7, caster.x + facing * 25, caster.y - caster.altitude - (caster.height / 3 << 1) + 10, side, layer);
                }
            }
        } else {
            if (!checkPlayers(3)) {
                caster.blinking = false;
                target.velocityX = 0;
            }
            finish();
        }
    }

    private void drawFlashEffects(Canvas g) {
        // Frames 15 to 20 give sprite frames 1, 1, 2, 2, 2, 3; frames 25 to 30 give 0, 0, 0, 1, 1,
        // 1, drawn 10 units lower.
        if (frame >= 15 && frame <= 20) {
            BodySprites.drawFrame((frame - 11) / 3, caster.x + centerX, caster.y + centerY, side, 3, g);
        } else if (frame >= 25 && frame <= 30) {
            BodySprites.drawFrame((frame - 25) / 3, caster.x + centerX, caster.y + centerY + 10, side, 3, g);
        }
    }

    private void drawHitEffects(Canvas g) {
        // Frames 11 and 12 draw sprite frame 0 at offsets2[0]; frames 13 to 17 draw frame 1 at
        // offsets2[1].
        if (frame > 10 && frame < 18) {
            int f = 1;
            int drawX = x + offsets2[1][0];
            int drawY = y + offsets2[1][1];
            if (frame < 13) {
                drawX = x + offsets2[0][0];
                drawY = y + offsets2[0][1];
                f = 0;
            }
            BodySprites.drawFrame(f, drawX, drawY, side, 3, g);
        }
    }

    /**
     * The body is drawn only before duration, but both lists are drawn every call.
     */
    private void drawBodyAndLists(Canvas g) {
        if (frame < duration) {
            // This local x hides the scene's x field; y below is still the field.
            int x = baseX;
            int f = frame / 2;
            // Frames 17 to 22 play 5, 4, 3, 2, 1, 0 backward and slide the sprite one stride after
            // frame 18 and two after frame 20.
            if (frame > 16) {
                f = 22 - frame;
                if (frame > 20) {
                    x = baseX + (stride << 1);
                } else if (frame > 18) {
                    x = baseX + stride;
                }
            } else if (frame >= 4) {
                f = 2;
            }
            // Sprite frame 2 is never drawn here; it becomes 3, which covers frames 4 to 16 and
            // frame 20.
            if (f == 2) {
                f = 3;
            }
            // Frames 10 to 12 shift by one stride even though the frame index is held.
            if (frame >= 10 && frame <= 12) {
                x = baseX + stride;
            }
            BodySprites.drawFrame(f, x, y, side, 3, g);
        }
        for (int i = 0; i < effects.size(); ++i) {
            Bullet eff = (Bullet)effects.get(i);
            effectSheet.drawFrame(0, eff.x, eff.y, side, 3, g);
        }
        for (int i = 0; i < particles.size(); ++i) {
            Bullet p = (Bullet)particles.get(i);
            // Each particle cycles through the slash sheet by its own frame counter, wrapped by
            // frameCount.
            SlashSprites.drawFrame(p.frame % SlashSprites.frameCount, p.x, p.y, side, 3, g);
        }
    }

    /**
     * Same frame and stride mapping as drawBodyAndLists but anchored on the x field and without
     * the 2 to 3 substitution; effects use their seed through drawEffectFrame.
     */
    private void drawBodyWithSlashes(Canvas g) {
        if (frame < duration) {
            int drawX = x;
            int f = frame / 2;
            if (frame > 16) {
                f = 22 - frame;
                if (frame > 20) {
                    drawX = x + (stride << 1);
                } else if (frame > 18) {
                    drawX = x + stride;
                }
            } else if (frame >= 4) {
                f = 2;
            }
            if (frame >= 10 && frame <= 12) {
                drawX = x + stride;
            }
            BodySprites.drawFrame(f, drawX, y, side, 3, g);
        }
        for (int i = 0; i < effects.size(); ++i) {
            Bullet eff = (Bullet)effects.get(i);
            drawEffectFrame(g, effectSheet, eff.seed, eff.x, eff.y);
        }
    }

    private void drawShadowAndBurst(Canvas g) {
        // Beam growth: len stays 0 before frame 28, is 5 on frame 28 with the sprite 6 units
        // higher, and is 10 after that.
        int yOff = 0;
        int len = 0;
        if (frame == 28) {
            yOff = -6;
            len = 5;
        } else if (frame > 28) {
            yOff = 0;
            len = 10;
        }
        for (int i = 0; i < effects.size(); ++i) {
            Bullet eff = (Bullet)effects.get(i);
            // Three bands 14, 12 and 8 tall are centered on centerY, each narrower than the last,
            // so the innermost color shows as a core.
            if (side == 2) {
                g.setColor(0xFFF37A18);
                // For side 2 the beam starts len units before centerX and is the distance d to the
                // effect plus len wide, so it ends at centerX + d.
                g.fillRect(centerX - len, centerY - 7, MathUtil.magnitude(eff.x - centerX) + len, 14);
                g.setColor(0xFFF3EB0B);
                g.fillRect(centerX - len, centerY - 6, MathUtil.magnitude(eff.x - centerX) + len, 12);
                g.setColor(0xFFFDFDFD);
                g.fillRect(centerX - len, centerY - 4, MathUtil.magnitude(eff.x - centerX) + len, 8);
            } else {
                g.setColor(0xFFF37A18);
                // For other sides the beam starts d units before centerX and is d + len wide, so
                // it ends len units past centerX.
                g.fillRect(centerX - MathUtil.magnitude(eff.x - centerX), centerY - 7, MathUtil.magnitude(eff.x - centerX) + len, 14);
                g.setColor(0xFFF3EB0B);
                g.fillRect(centerX - MathUtil.magnitude(eff.x - centerX), centerY - 6, MathUtil.magnitude(eff.x - centerX) + len, 12);
                g.setColor(0xFFFDFDFD);
                g.fillRect(centerX - MathUtil.magnitude(eff.x - centerX), centerY - 4, MathUtil.magnitude(eff.x - centerX) + len, 8);
            }
            BurstSprites.drawFrame(0, eff.x, eff.y, side, 3, g);
        }
        // Frames 9 to 41 draw the source sprite: frame 2 before 16, frame 1 on 16 and 17, frame 0
        // after; its offset follows len, mirrored for side 2.
        if (frame > 8 && frame < 42) {
            int effLen = len;
            if (side == 2) {
                effLen = -len;
            }
            int f = frame < 16 ? 2 : ((frame == 16 || frame == 17) ? 1 : 0);
            effectSheet.drawFrame(f, x + effLen, y + 38 + yOff, side, 33, g);
        }
        if (frame >= 18 && frame <= 20) {
            SlashSprites.drawFrame(frame % SlashSprites.frameCount, centerX, centerY, side, 3, g);
        }
        if (frame < 12) {
            // Alternates 2, 2, 1, 1 every two frames over frames 2 to 9 and rests on 0 at frames
            // 0, 1, 10 and 11.
            int body = 1 + frame / 2 % 2;
            if (frame < 2 || frame > 9) {
                body = 0;
            }
            BodySprites.drawFrame(body, x, y, side, 17, g);
        }
        if (frame > 40) {
            // The same alternation resumes after frame 40 and settles on 0 from frame 47.
            int body = 1 + frame / 2 % 2;
            if (frame > 46) {
                body = 0;
            }
            BodySprites.drawFrame(body, x, y, side, 17, g);
        }
    }

    private void drawAttachments(Canvas g) {
        for (int i = 0; i < particles.size(); ++i) {
            Particle p = (Particle)particles.get(i);
            // Young particles play slash frames 2, 1, 0 as age grows; from age 3 the caster itself
            // is drawn there with its current frame and direction.
            if (p.age < 3) {
                SlashSprites.drawFrame(2 - p.age, p.x, p.y, side, 33, g);
            } else {
                caster.draw(g, p.x, p.y, caster.frameIndex, caster.direction, true);
            }
            // The overlay sits 20 units to one side, on the left unless side is 2, and half the
            // caster's height up.
            int xOff = -20;
            if (side == 2) {
                xOff = 20;
            }
            if (frame > 20) {
                // Uses the shared animSpeed field, which drawAura rewrites.
                BodySprites.drawFrame((frame / animSpeed) % BodySprites.frameCount, p.x + xOff, p.y - caster.height / 2, side, 3, g);
            }
        }
        if (frame > 20) {
            BodySprites.drawFrame((frame / animSpeed) % BodySprites.frameCount, x, y, side, 3, g);
        }
    }

    private void drawIntro(Canvas g) {
        // Caster sprites are skipped when there is no caster, but the effect windows below still
        // draw.
        if (caster != null) {
            if (frame == 1) {
                effectSheet.drawFrame(0, x, y + caster.height / 2, side, 33, g);
            }
            // Body frame 2 is drawn at frames 9 to 11 and 26 to 32, 16 units to the right, or to
            // the left when side is 0.
            if ((frame >= 9 && frame <= 11) || (frame > 25 && frame < 33)) {
                int xOff = 16;
                if (side == 0) {
                    xOff = -16;
                }
                BodySprites.drawFrame(2, caster.x + xOff, caster.y - caster.height / 2 + 2, side, 3, g);
            }
        }
        if (frame >= 12 && frame <= 15) {
            // Frames 12 to 15 give effect frames 0, 0, 1, 1; frames 17 to 20 do the same on the
            // slash sheet.
            effectSheet.drawFrame((frame - 12) / 2, x, y, side, 3, g);
        }
        if (frame >= 17 && frame <= 20) {
            SlashSprites.drawFrame((frame - 17) / 2, x, y, side, 3, g);
        }
        for (int i = 0; i < effects.size(); ++i) {
            Particle p = (Particle)effects.get(i);
            // Each particle advances one effect frame every two ticks of age.
            effectSheet.drawFrame(p.age / 2, p.x, p.y, side, 33, g);
        }
    }

    private void drawIntroAlt(Canvas g) {
        // Same caster overlay as drawIntro but shifted earlier: frames 2 and 3, then 17 to 23.
        if (caster != null && ((frame >= 2 && frame <= 3) || (frame > 16 && frame < 24))) {
            int xOff = 16;
            if (side == 0) {
                xOff = -16;
            }
            BodySprites.drawFrame(2, caster.x + xOff, caster.y - caster.height / 2 + 2, side, 3, g);
        }
        if (frame >= 3 && frame <= 6) {
            // Frames 3 to 6 map to effect frames 0 and 1, as the later window does in drawIntro.
            effectSheet.drawFrame((frame - 3) / 2, x, y, side, 3, g);
        }
        // Frames 8 to 11 give slash frames 0, 0, 1, 1.
        if (frame >= 8 && frame <= 11) {
            SlashSprites.drawFrame((frame - 8) / 2, x, y, side, 3, g);
        }
        for (int i = 0; i < effects.size(); ++i) {
            Particle p = (Particle)effects.get(i);
            effectSheet.drawFrame(p.age / 2, p.x, p.y, side, 33, g);
        }
    }

    private void drawTrail2(Canvas g) {
        // The body trails one stride behind x and starts cycling at frame 4, so frame 4 shows
        // sprite frame 0.
        if (frame >= 4 && frame < duration) {
            BodySprites.drawFrame((frame - 4) / animSpeed % BodySprites.frameCount, x - stride, y, side, 3, g);
        }
        // Kinds 49 and 50 draw every effect as a sheet frame plus a slash frame offset by its
        // seed; other kinds draw one center sprite and the particles.
        if (kind == 49 || kind == 50) {
            for (int i = 0; i < effects.size(); ++i) {
                Bullet eff = (Bullet)effects.get(i);
                // The effect sheet may be null; the slash sprite is still drawn.
                if (effectSheet != null) {
                    effectSheet.drawFrame(eff.frame % effectSheet.frameCount, eff.x, eff.y, side, 3, g);
                }
                SlashSprites.drawFrame((eff.frame + eff.seed) % SlashSprites.frameCount, eff.x, eff.y, side, 3, g);
            }
        } else {
            // The center sprite is left out on the first two frames and the last one.
            if (frame > 1 && frame < duration - 1 && effectSheet != null) {
                effectSheet.drawFrame((frame / 2) % effectSheet.frameCount, centerX, centerY + 5, side, 33, g);
            }
            for (int i = 0; i < particles.size(); ++i) {
                Particle p = (Particle)particles.get(i);
                // Age 0 particles use slash frame 0; older ones index the burst sheet by age, so
                // age must stay within its frame count.
                if (p.age == 0) {
                    SlashSprites.drawFrame(p.age, p.x, p.y, side, 3, g);
                } else {
                    BurstSprites.drawFrame(p.age, p.x, p.y, side, 3, g);
                }
            }
        }
    }

    private void drawAura(Canvas g) {
        int bodyFrames = 2;
        // Writes the shared animSpeed field, so later draws that read it see 4, or 2 after frame
        // 40.
        animSpeed = 4;
        // Until frame 40 only the first two body frames loop; afterwards the whole sheet plays at
        // twice the speed.
        if (frame > 40) {
            bodyFrames = BodySprites.frameCount;
            animSpeed = 2;
        }
        BodySprites.drawFrame((frame / animSpeed) % bodyFrames, caster.x, caster.y - caster.height / 2, side, 3, g);
    }

    private void drawFlyingEffects(Canvas g) {
        int bodyFrames = 3;
        // Only the first three body frames loop until frame 20, then the full sheet.
        if (frame > 20) {
            bodyFrames = BodySprites.frameCount;
        }
        BodySprites.drawFrame((frame / 2) % bodyFrames, caster.x, caster.y, side, 3, g);
        for (int i = 0; i < effects.size(); ++i) {
            Particle eff = (Particle)effects.get(i);
            // Each effect is drawn four times with side values 0, 2, 1 and 3, each with its own
            // final argument, at the same position; the frame alternates between phase and phase +
            // 1 every three ticks of age.
            effectSheet.drawFrame(eff.phase + (eff.age / 3 % 2), eff.x, eff.y, 0, 40, g);
            effectSheet.drawFrame(eff.phase + (eff.age / 3 % 2), eff.x, eff.y, 2, 36, g);
            effectSheet.drawFrame(eff.phase + (eff.age / 3 % 2), eff.x, eff.y, 1, 24, g);
            effectSheet.drawFrame(eff.phase + (eff.age / 3 % 2), eff.x, eff.y, 3, 0, g);
        }
    }

    // Copies damage and hit effects from entries of the given list that share an id with the local ones.
    public final void copyDamageList(final EntityList source) {
        // Each local entry takes data from the first source entry with the same id, and the break
        // stops the search there.
        for (int i = 0; i < hitList.size(); ++i) {
            final SpawnEntry e1 = (SpawnEntry) hitList.get(i);
            if (e1 != null) {
                for (int j = 0; j < source.size(); ++j) {
                    final SpawnEntry e2 = (SpawnEntry) source.get(j);
                    if (e2 != null && e1.id == e2.id) {
                        // The text shows e1's damage before it is overwritten below.
                        if (GameScreen.showDamage) {
                            GameState.hud.showText(Text.dmgLabel, "+DAM: ", new StringBuffer().append(e1.damage).toString(), (byte) 1, false);
                        }
                        e1.damage = e2.damage;
                        // All three arrays take the length of e2.types, so e2.amounts and
                        // e2.extras must be at least that long; new arrays keep e1 from sharing
                        // e2's arrays.
                        e1.types = new int[e2.types.length];
                        e1.amounts = new int[e2.types.length];
                        e1.extras = new int[e2.types.length];
                        for (int k = 0; k < e1.types.length; ++k) {
                            e1.types[k] = e2.types[k];
                            e1.amounts[k] = e2.amounts[k];
                            e1.extras[k] = e2.extras[k];
                        }
                        break;
                    }
                }
            }
        }
    }

    // Applies the hits to their targets; entries whose target no longer exists are removed.
    public static void applyDamage(final EntityList hits, final Actor source, final boolean resolveHits) {
        for (int i = 0; i < hits.size(); ++i) {
            // Entries are looked up by id and tag on every call; the actor is never cached.
            final SpawnEntry e = (SpawnEntry) hits.get(i);
            final Actor target = Actor.findActor((int) e.id, e.tag);
            if (target == null) {
                hits.remove(e);
                // Steps back so slot i is read again after the removal.
                --i;
            } else {
                // Actors in state 4 are skipped entirely, without the hp cap or any display.
                if (target.state == 4) {
                    continue;
                }
                // threshold caps hp rather than subtracting: hp 80 with threshold 50 becomes 50,
                // while hp 30 stays 30.
                if (e.threshold < target.hp) {
                    target.hp = e.threshold;
                }
                // With resolveHits false the call only applies the hp caps and removes stale
                // entries.
                if (!resolveHits) {
                    continue;
                }
                // The source serves as both attacker and spawn source for the hit effects.
                final boolean colored = applyHitEffect(e, target, source, source);
                // Color 15 by default, 13 when the hero deals the hit, 14 for team 1 with the
                // number negated, 16 when applyHitEffect returned true, and 17 for zero damage.
                int color = 15;
                new StringBuffer().append(e.damage).toString();
                int displayDmg = e.damage;
                if (source == GameScreen.hero) {
                    color = 13;
                }
                if (source.team == 1) {
                    color = 14;
                    new StringBuffer("-").append(displayDmg).toString();
                    displayDmg = -displayDmg;
                }
                if (source == GameScreen.hero && GameScreen.showDamage) {
                    GameState.hud.showText(Text.dmgLabel, "+DAM: ", new StringBuffer().append(e.damage).toString(), (byte) 1, false);
                }
                // Numbers are shown when the hero deals or takes the hit, and for everyone else
                // only when not muted.
                if (source == GameScreen.hero || target == GameScreen.hero || !GameState.muted) {
                    if (e.damage == 0) {
                        GameScreen.spawnNumber(displayDmg, target.x, target.y - target.height, (byte) 17);
                    } else {
                        if (colored) {
                            color = 16;
                        }
                        GameScreen.spawnNumber(displayDmg, target.x, target.y - target.height, (byte) color);
                    }
                }
                // Runs after the number is shown, so a killing hit still displays its damage.
                if (target.hp <= 0) {
                    target.onKilled(source);
                }
            }
        }
    }

    private static boolean applyHitEffect(final SpawnEntry entry, final Actor target, final Actor attacker, final Actor spawnSource) {
        if (entry != null && target != null && attacker != null) {
            // Types are handled in array order and extras[i] is paired with types[i]; type codes
            // outside the cases below are ignored.
            for (int i = 0; i < entry.types.length; ++i) {
                switch (entry.types[i]) {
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
                        // Codes 1 to 10 go to the target as status effects, with the matching
                        // extras value as the second argument.
                        target.applyEffect((short) entry.types[i], (short) entry.extras[i]);
                        break;
                    case 1021:
                    case 1022:
                        // Codes 1021 and 1022 spawn effect 22 as variant 1 or 0, carrying the
                        // attacker's power, team and direction.
                        GameScreen.spawnEffect((short) 22, (byte) (entry.types[i] == 1021 ? 1 : 0), target.x, target.y - target.height / 2, attacker.power, attacker.team, (byte) attacker.direction, spawnSource);
                        break;
                    case 1014:
                        GameScreen.spawnEffect((short) 23, 0, target.x, target.y - target.height / 2, attacker.x, attacker.y - attacker.height / 2, (byte) target.direction, spawnSource);
                        break;
                    case 1010:
                        GameScreen.spawnEffect((short) 20, 0, target.x, target.y - target.height / 2, (byte) target.direction, spawnSource);
                        // Code 1010 returns at once, so types after it in the array are never
                        // applied and the caller colors the number 16.
                        return true;
                    case 1013:
                        GameScreen.spawnEffect((short) 21, 0, target.x, target.y - target.height / 2, (byte) target.direction, spawnSource);
                        break;
                }
            }
        }
        return false;
    }

}
