package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;

/**
 * Sprite whose render output is chosen entirely by the inherited kind value; each kind draws its
 * own mix of sheets, bullets, effects and particles, and unknown kinds draw nothing.
 */
public final class BossStage extends Sprite {
   /**
    * Per-frame offset rows indexed by frame / 2; kind 168 reads columns 1 and 2, so each row needs
    * at least three entries and at least six rows for frames 0 to 11.
    */
   private int[][] offsets;
   /**
    * Multiplier applied to horizontal offsets; kinds 5, 127, 133, 134, 135 and 174 multiply it
    * into x offsets, so it is expected to be a signed direction such as 1 or -1.
    */
   private int facing;
   /**
    * Anchor offsets as {x, y} pairs; kind 5 reads rows 0 to 2 and kind 120 reads rows 0 to 4, so
    * those kinds need at least that many rows.
    */
   private int[][] offsets2;
   /**
    * Frame indices looked up by the current frame in kind 4; frames outside the array length draw
    * nothing instead of throwing.
    */
   private int[] cooldowns;
   private int cycle;
   /**
    * Extra sheets used only by kind 140, which reads indices 0, 1 and 2, so the array must hold at
    * least three sheets for that kind.
    */
   private SpriteSheet[] frameSprites;
   /**
    * Second actor used as the anchor for kinds 59, 60 and 140; it is only read after
    * isOpponentDown(2) returns false.
    */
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
   private EntityList particles;
   private int counter;

   // Draws the frames belonging to the current kind.
   @Override
   public final void render(Canvas canvas) {
      // The kind is read once so a change to it during drawing cannot switch branches mid-frame.
      int kind = this.kind;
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
            this.spriteSheet.draw(this.frame / this.stepDiv % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
         return;
         case 1:
         case 37:
            // Same looping body as the plain kinds, with each bullet drawn on top using its own
            // timer so bullets animate independently.
            this.spriteSheet.draw(this.frame / this.stepDiv % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
            int i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.buffSheet.draw(bullet.timer % this.buffSheet.count, bullet.px, bullet.py, this.flip, 3, g);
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
               this.spriteSheet.draw(bullet.kind, bullet.px, bullet.py, 0, 33, g);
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
                  if (bullet.timer < bullet.lifetime - 3) {
                     frame = bullet.timer % 2;
                  } else {
                     frame = this.buffSheet.count - (bullet.lifetime - bullet.timer);
                  }

                  this.buffSheet.draw(frame, bullet.px / 1000, bullet.py / 1000, 0, 3, g);
               } else {
                  if (bullet.timer < bullet.lifetime - 3) {
                     // Phase staggers bullets so they do not flicker in step; the cycle is fixed
                     // at three cells regardless of the sheet count.
                     frame = (bullet.timer + bullet.phase) % 3;
                  } else {
                     frame = this.spriteSheet.count - (bullet.lifetime - bullet.timer);
                  }

                  this.spriteSheet.draw(frame, bullet.px / 1000, bullet.py / 1000, 0, 3, g);
               }
            }

            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               if (effect.kind == 0) {
                  this.buffSheet.draw(effect.timer, effect.px, effect.py, 0, 3, g);
               } else if (effect.kind == 1) {
                  this.frameBank.draw(effect.timer / 2 % 3, effect.px, effect.py, 0, 33, g);
               }
            }

            // The overlapping windows are tested narrowest first: frames 13 to 23 show the effect
            // sheet, and only frames 8 to 12 and 24 to 28 fall through to the body sheet.
            if (this.frame >= 13 && this.frame <= 23) {
               this.effectSheet.draw(this.frame / 2 % 3, this.posX, this.posY + 8, 0, 33, g);
            } else if (this.frame >= 8 && this.frame <= 28) {
               this.spriteSheet.draw(this.frame % 5, this.posX, this.posY + 3, 0, 33, g);
            }
         return;
         case 4:
            // Lower bound guards against a negative frame, upper bound against running past the
            // table; outside that range no frame is drawn.
            if (this.frame >= 0 && this.frame < this.cooldowns.length) {
               this.frameBank.draw(this.cooldowns[this.frame], this.posX, this.posY + 4, 0, 33, g);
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
                     if (bullet.timer >= bullet.phase) {
                        if (bullet.kind == 0) {
                           this.spriteSheet.draw(0, bullet.px, bullet.py, 0, 3, g);
                        } else if (bullet.kind == 1) {
                           // Kind 1 bullets are drawn as a cropped image whose height shrinks by
                           // bullet.flip pixels, so flip is used here as a height trim, not a
                           // mirroring mode.
                           g.drawImage(this.spriteSheet.bitmap, 0, 0, this.spriteSheet.width, this.spriteSheet.height - bullet.flip, 0, bullet.px, bullet.py, 33);
                        }
                     }

                     ++i;
                  }
               }

               Bullet effect = (Bullet)this.effects.get(i);
               this.effectSheet.draw(effect.timer / 2 % this.effectSheet.count, effect.px, effect.py, 0, 3, g);
               ++i;
            }
         case 5:
            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.effectSheet.draw(effect.timer / 2 % this.effectSheet.count, effect.px, effect.py, 0, 3, g);
            }

            // Three consecutive windows play the attack in stages: frames 10 to 15 draw cell 0, 16
            // to 17 draw cell 1, and 18 to 26 step the buff sheet every three frames, from cell 0
            // at frame 18 to cell 2 at frame 26.
            if (this.frame >= 10 && this.frame <= 15) {
               this.spriteSheet.draw(0, this.posX + this.offsets2[0][0] * this.facing, this.posY + this.offsets2[0][1], this.flip, 3, g);
            }

            if (this.frame > 15 && this.frame <= 17) {
               this.spriteSheet.draw(1, this.posX + this.offsets2[1][0] * this.facing, this.posY + this.offsets2[1][1], this.flip, 3, g);
            }

            if (this.frame > 17 && this.frame <= 26) {
               this.buffSheet.draw((this.frame - 18) / 3, this.posX + this.offsets2[2][0] * this.facing, this.posY + this.offsets2[2][1], this.flip, 3, g);
            }
         return;
         case 6:
            if (this.frame >= 20 && this.frame <= 24) {
               // The index (frame - 30) / 2 is negative for every frame in 20 to 24, for example
               // -5 at frame 20, so what shows depends entirely on how draw treats negative cells.
               this.spriteSheet.draw((this.frame - 30) / 2, this.posX, this.posY, this.flip, 3, g);
            }

            i = 0;

            while(true) {
               Projectile proj;
               if (i >= this.bullets.size()) {
                  for(i = 0; i < this.effects.size(); ++i) {
                     Bullet effect = (Bullet)this.effects.get(i);
                     this.frameBank.draw(effect.timer % this.frameBank.count, effect.px, effect.py, 0, 3, g);
                  }
                  return;
               }

               proj = (Projectile)this.bullets.get(i);
               // frameIndex is halved so each projectile cell lasts two of its own steps.
               this.buffSheet.draw(proj.frameIndex / 2, proj.px, proj.py, this.flip, 3, g);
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
               this.drawRows(g, this.spriteSheet, proj.frameIndex, proj.px, proj.py);
               ++i;
            }
         case 9:
         case 53:
         case 163:
            // The first three frames play the wind-up on the body; after that only the projectiles
            // are drawn.
            if (this.frame < 3) {
               this.spriteSheet.draw(this.frame, this.posX, this.posY, this.flip, 3, g);
            } else {
               for(i = 0; i < this.bullets.size(); ++i) {
                  Projectile proj = (Projectile)this.bullets.get(i);
                  this.buffSheet.draw(proj.timer % this.buffSheet.count, proj.px, proj.py, 0, 3, g);
                  // Kind 9 draws the trail only; kinds 53 and 163 add a random flicker cell from
                  // frameBank on top of each projectile.
                  if (this.kind != 9) {
                     this.frameBank.draw(Rng.nextInt(this.frameBank.count), proj.px, proj.py, 0, 3, g);
                  }
               }
            }
         return;
         case 10:
            // Effects anchored to the player are skipped while opponent 1 is down, which also
            // avoids reading a player position that no longer applies.
            if (!this.isOpponentDown(1)) {
               if (this.frame >= 7) {
                  this.spriteSheet.draw((this.frame - 7) / 2, this.player.centerX, this.player.centerY, this.flip, 33, g);
               }

               if (this.frame >= 7 && this.frame <= 16) {
                  // The overlay sits gap minus 5 pixels above the player centre. The index (frame
                  // - 11) / 2 is negative for frames 7 to 9, then 0 at frames 10 to 12 and up to 2
                  // at frame 16.
                  this.buffSheet.draw((this.frame - 11) / 2 % this.buffSheet.count, this.player.centerX, this.player.centerY - this.player.gap + 5, this.flip, 33, g);
               }

               if (this.frame >= 24 && this.frame <= 29) {
                  // Reversed playback for the closing frames; within 24 to 29 the index works out
                  // to (36 - frame) / 2, giving 6 at frame 24 and 3 at frame 29, before the
                  // modulo.
                  this.buffSheet.draw((2 - (this.frame - 34)) / 2 % this.buffSheet.count, this.player.centerX, this.player.centerY - this.player.gap + 5, this.flip, 33, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  for(i = 0; i < this.effects.size(); ++i) {
                     Bullet effect = (Bullet)this.effects.get(i);
                     this.effectSheet.draw(effect.timer % this.effectSheet.count, effect.px, effect.py, 0, 3, g);
                  }

                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.frameBank.draw(proj.timer / 2 % this.frameBank.count, proj.px, proj.py, this.flip, 3, g);
               ++i;
            }
         case 11:
            // Frames 4 to 11 show the charge at the auxiliary point: a cycling cell, a random
            // flicker and a buff overlay on the body.
            if (this.frame > 3 && this.frame < 12) {
               this.frameBank.draw(this.frame % this.frameBank.count, this.auxX, this.auxY, this.flip, 3, g);
               this.effectSheet.draw(Rng.nextInt(this.effectSheet.count), this.auxX, this.auxY, this.flip, 3, g);
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.posX, this.posY, 0, 33, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(proj.timer % this.spriteSheet.count, proj.px, proj.py, 0, 33, g);
               ++i;
            }
         case 12:
         case 49:
         case 50:
            this.drawTrail(g);
         return;
         case 13:
            if (!this.isOpponentDown(1)) {
               if (this.frame >= 7 && this.frame <= 12) {
                  this.spriteSheet.draw((this.frame - 7) / 2, this.player.centerX, this.player.centerY, this.flip, 33, g);
               }

               if (this.frame >= 9 && this.frame <= 11) {
                  this.buffSheet.draw((this.frame - 9) % this.buffSheet.count, this.player.centerX, this.player.centerY - this.player.gap + 5, this.flip, 33, g);
               }

               if (this.frame >= 18 && this.frame <= 20) {
                  this.buffSheet.draw((2 - (this.frame - 18)) % this.buffSheet.count, this.player.centerX, this.player.centerY - this.player.gap + 5, this.flip, 33, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  for(i = 0; i < this.effects.size(); ++i) {
                     Bullet effect = (Bullet)this.effects.get(i);
                     this.effectSheet.draw(effect.timer % this.effectSheet.count, effect.px, effect.py, 0, 3, g);
                  }

                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.frameBank.draw(proj.timer / 2 % this.frameBank.count, proj.px, proj.py, this.flip, 3, g);
               ++i;
            }
         case 16:
         case 51:
            // Once frame reaches duration this kind breaks out rather than returning; the effect
            // is the same because nothing follows the switch.
            if (this.frame < this.duration) {
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.posX, this.posY, this.flip, 3, g);
               // The random flicker layer is optional for these kinds; a null spriteSheet skips
               // it.
               if (this.spriteSheet != null) {
                  this.spriteSheet.draw(Rng.nextInt(this.spriteSheet.count), this.posX, this.posY, this.flip, 3, g);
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
                     this.spriteSheet.draw(0, proj.px, proj.py, this.variant, 3, g);
                     ++i;
                  }
               }

               Bullet effect = (Bullet)this.effects.get(i);
               this.buffSheet.draw(effect.timer / 2 % this.buffSheet.count, effect.px, effect.py, this.flip, 3, g);
               ++i;
            }
         case 19:
            // Frame 0 is excluded so the hit spark starts one frame after the kind begins, and it
            // runs for twelve frames at two frames per cell.
            if (!this.isOpponentDown(1) && this.frame > 0 && this.frame <= 12) {
               this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.player.centerX, this.player.centerY, 0, 33, g);
            }
         return;
         case 20:
            if (this.frame >= 17 && this.frame <= 24) {
               this.spriteSheet.draw((this.frame - 17) / 2, this.posX, this.posY, this.flip, 33, g);
            }
         return;
         case 22:
         case 98:
            if (this.frame < 5) {
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.player.centerX, this.player.centerY - this.player.gap, 0, 33, g);
            }

            if (this.frame >= 10 && this.frame <= 14) {
               this.spriteSheet.draw(this.frame % this.spriteSheet.count, this.player.centerX, this.player.centerY - this.player.gap, 0, 33, g);
            }
         return;
         case 23:
            // Cell 3 stays visible only while frame is below cycle, which acts as a countdown for
            // this kind.
            if (this.frame < this.cycle) {
               this.spriteSheet.draw(3, this.posX, this.posY, 0, 3, g);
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
            if (this.frame % 4 < 2) {
               this.drawRows(g, this.spriteSheet, this.variant, this.posX, this.posY);
            } else {
               this.drawRows(g, this.buffSheet, this.variant, this.posX, this.posY);
            }
         return;
         case 28:
            this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.posX, this.posY, 0, 3, g);
         return;
         case 29:
            this.spriteSheet.draw(this.frame % this.spriteSheet.count, this.player.centerX, this.player.centerY + 5, this.flip, 33, g);
         return;
         case 30:
            if (this.frame < 3) {
               this.spriteSheet.draw(this.frame / this.stepDiv % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
            } else {
               this.buffSheet.draw(0, this.baseX, this.baseY, this.flip, 3, g);
            }
         return;
         case 31:
         case 55:
         case 56:
            if (this.frame < this.duration) {
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.posX, this.posY, this.flip, 3, g);
               // The sheet is taken modulo buffSheet.count but drawn from frameBank, so frameBank
               // needs at least as many cells as buffSheet.
               if (this.frameBank != null) {
                  this.frameBank.draw(this.frame % this.buffSheet.count, this.posX, this.posY, this.flip, 3, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(proj.timer % this.spriteSheet.count, proj.px, proj.py, this.flip, 3, g);
               if (this.frameBank != null) {
                  this.frameBank.draw(proj.timer % this.frameBank.count, proj.px, proj.py, this.flip, 3, g);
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
                  this.spriteSheet.draw(0, bullet.px, bullet.py, this.flip, 33, g);
               } else {
                  this.buffSheet.draw(bullet.timer / 2 % this.buffSheet.count, bullet.px, bullet.py, this.flip, 33, g);
               }

               ++i;
            }
         case 34:
            // Frame 0 anchors at the caster's feet using half the player height; frame 1 jumps to
            // the player centre.
            if (this.frame <= 1 && this.player != null) {
               if (this.frame == 0) {
                  this.buffSheet.draw(this.frame, this.posX, this.posY + this.player.height / 2, this.flip, 33, g);
               } else {
                  this.buffSheet.draw(this.frame, this.player.centerX, this.player.centerY, this.flip, 33, g);
               }
            }

            if (this.frame >= 7 && this.player != null) {
               // Side offset of 16 pixels toward the facing: -16 when flip is 0, +16 otherwise.
               i = 16;
               if (this.flip == 0) {
                  i = -16;
               }

               this.spriteSheet.draw(2, this.player.centerX + i, this.player.centerY - this.player.height / 2 + 2, this.flip, 3, g);
            }
         return;
         case 35:
            if (this.frame == 0 && this.player != null) {
               this.buffSheet.draw(0, this.posX, this.posY + this.player.height / 2, this.flip, 33, g);
            }

            if (this.frame >= 5 && this.player != null) {
               i = 16;
               if (this.flip == 0) {
                  i = -16;
               }

               this.spriteSheet.draw(2, this.player.centerX + i, this.player.centerY - this.player.height / 2 + 2, this.flip, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.buffSheet.draw(bullet.timer / 2, bullet.px, bullet.py, this.flip, 33, g);
               ++i;
            }
         case 39:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(2, proj.px, proj.py, this.flip, 33, g);
               ++i;
            }
         // A beam drawn as three stacked bars, 6, 4 and 2 pixels tall, centred on posY, so the
         // brightest core sits in the middle.
         case 40:
            // With flip 0 the bar runs from posX to baseX; otherwise it starts at baseX with width
            // posX, so in that branch posX is used as a length, not a coordinate.
            if (this.flip == 0) {
               g.setColor(-820712);
               g.fillRect(this.posX, this.posY - 3, this.baseX - this.posX, 6);
               g.setColor(-791797);
               g.fillRect(this.posX, this.posY - 2, this.baseX - this.posX, 4);
               g.setColor(-1);
               g.fillRect(this.posX, this.posY - 1, this.baseX - this.posX, 2);
            } else {
               g.setColor(-820712);
               g.fillRect(this.baseX, this.posY - 3, this.posX, 6);
               g.setColor(-791797);
               g.fillRect(this.baseX, this.posY - 2, this.posX, 4);
               g.setColor(-1);
               g.fillRect(this.baseX, this.posY - 1, this.posX, 2);
            }
         return;
         case 45:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(1, proj.px, proj.py, proj.dir, 3, g);
               ++i;
            }
         case 52:
            if (this.frame < this.duration) {
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.posX, this.posY, this.flip, 3, g);
               this.spriteSheet.draw(Rng.nextInt(this.spriteSheet.count), this.posX, this.posY, this.flip, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.spriteSheet.draw(bullet.timer, bullet.px, bullet.py, this.flip, 3, g);
               ++i;
            }
         case 54:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               if (proj.frameIndex == 0) {
                  this.spriteSheet.draw(0, proj.px, proj.py, proj.dir, 3, g);
               } else {
                  this.frameBank.draw(proj.timer / 2 % 3, proj.px, proj.py, proj.dir, 3, g);
               }
            }

            for(i = 0; i < this.effects.size(); ++i) {
               Bullet bullet = (Bullet)this.effects.get(i);
               // Effects follow their owner and disappear once the owner is null or dead, instead
               // of being drawn at a stale point.
               if (bullet.owner != null && !bullet.owner.isDead()) {
                  if (bullet.kind == 0) {
                     this.spriteSheet.draw(2, bullet.owner.centerX, bullet.owner.centerY - bullet.owner.height / 2, bullet.flip, 3, g);
                  } else if (bullet.kind == 1) {
                     this.buffSheet.draw(bullet.timer / 2 % this.buffSheet.count, bullet.owner.centerX, bullet.owner.centerY - bullet.owner.height / 2 + 5, bullet.flip, 33, g);
                  }
               }
            }
         return;
         case 57:
         case 64:
         case 66:
            if (this.frame < this.cycle) {
               this.spriteSheet.draw(0, this.posX, this.posY, 0, 3, g);
            }
         return;
         case 58:
            this.spriteSheet.draw(2, this.posX, this.posY, 0, 3, g);
         return;
         case 59:
            if (!this.isOpponentDown(2)) {
               if (this.frame < 6) {
                  this.spriteSheet.draw(this.frame / 2, this.target.centerX, this.target.centerY - this.target.height / 2, 0, 3, g);
               } else if (this.frame % 4 < 2) {
                  this.spriteSheet.draw(3, this.target.centerX, this.target.centerY - this.target.height / 2, 0, 3, g);
               }
            }
         return;
         case 60:
            if (!this.isOpponentDown(2)) {
               if (this.frame < 9) {
                  // Cells 4 to 6 play the intro one every three frames, then cell 7 holds and is
                  // shown three frames out of four.
                  this.spriteSheet.draw(4 + this.frame / 3, this.target.centerX, this.target.centerY - this.target.height / 2, 0, 3, g);
               } else if (this.frame % 4 < 3) {
                  this.spriteSheet.draw(7, this.target.centerX, this.target.centerY - this.target.height / 2, 0, 3, g);
               }
            }
         return;
         case 62:
            this.spriteSheet.draw(this.frame / this.stepDiv % this.spriteSheet.count, this.startX, this.startY, 0, 33, g);
         return;
         case 63:
            // Two three-frame bursts using frame % 10, so frames 10 to 12 and 20 to 22 both draw
            // cells 0 to 2.
            if (this.frame >= 20 && this.frame < 23 || this.frame >= 10 && this.frame < 13) {
               this.spriteSheet.draw(this.frame % 10, this.posX, this.posY, this.flip, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.buffSheet.draw(proj.timer % this.buffSheet.count, proj.px, proj.py, 0, 3, g);
               this.frameBank.draw(Rng.nextInt(this.frameBank.count), proj.px, proj.py, 0, 3, g);
               ++i;
            }
         case 65:
         case 107:
            if (this.frame < 4) {
               this.spriteSheet.draw(this.frame / 2, this.posX, this.posY, this.flip, 33, g);
            }
         return;
         case 67:
         case 68:
         case 69:
            if (this.frame >= 10 && this.frame <= this.duration) {
               this.drawRows(g, this.spriteSheet, this.variant, this.posX, this.posY);
            }
         return;
         case 70:
            if (this.frame < 4) {
               this.spriteSheet.draw(this.frame / 2, this.posX, this.posY, this.flip, 33, g);
            } else {
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.posX, this.posY, this.flip, 33, g);
            }
         return;
         case 72:
         case 92:
            this.spriteSheet.draw(3, this.posX, this.posY, this.flip, 3, g);
         return;
         case 73:
         case 74:
            if (this.frame < 2) {
               this.spriteSheet.draw(0, this.posX, this.posY, this.flip, 3, g);
            }
         return;
         case 75:
            if (this.frame < 2) {
               this.buffSheet.draw(0, this.baseX, this.baseY, this.flip, 3, g);
            }

            this.spriteSheet.draw(this.variant, this.posX, this.posY, this.flip, 3, g);
         return;
         case 77:
            i = this.posX;
            int y = this.posY;
            if (this.frame > 7) {
               this.spriteSheet.draw(0, i, y, this.flip, 3, g);
               y += 15;
               this.buffSheet.draw(0, i, y, this.flip, 3, g);
            }
         return;
         case 82:
         case 144:
            if (this.frame <= this.duration) {
               this.spriteSheet.draw(this.frame / this.stepDiv % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
            }
         return;
         case 84:
            this.drawKind84(g);
         return;
         case 85:
            this.drawKind85(g);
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
               height = proj.timer * this.spriteSheet.height / 3 + this.spriteSheet.height / 3;
               if (height > this.spriteSheet.height) {
                  height = this.spriteSheet.height;
               }

               // Drawing is skipped while the sheet image is not available.
               if (this.spriteSheet.image() != null) {
                  // The source y picks the frame strip (timer % count times height) and then skips
                  // down so only the bottom height rows are shown, revealing the sprite from the
                  // bottom up.
                  g.drawImage(this.spriteSheet.image(), 0, this.spriteSheet.height - height + proj.timer % this.spriteSheet.count * this.spriteSheet.height, this.spriteSheet.width, height, 0, proj.px, proj.py, 33);
               }

               ++i;
            }
         case 87:
            // Four separate two-frame flashes, each restarting at cell 0: frames 13 to 14, 23 to
            // 24, 29 to 30 and 35 to 36.
            if (this.frame > 12 && this.frame < 15) {
               this.spriteSheet.draw(this.frame - 13, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            } else if (this.frame > 22 && this.frame < 25) {
               this.spriteSheet.draw(this.frame - 23, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            } else if (this.frame > 28 && this.frame < 31) {
               this.spriteSheet.draw(this.frame - 29, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            } else if (this.frame > 34 && this.frame < 37) {
               this.spriteSheet.draw(this.frame - 35, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            }
         return;
         case 93:
            if (this.frame > 2 && this.frame < 6) {
               this.spriteSheet.draw(this.frame - 3, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            }

            if (this.frame > 8 && this.frame < 12) {
               // Reverse playback: frames 9, 10 and 11 show cells 2, 1 and 0.
               this.spriteSheet.draw(11 - this.frame, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            }

            if (this.frame > 26 && this.frame < 29) {
               this.spriteSheet.draw(this.frame - 27, this.player.centerX, this.player.centerY - 10, this.flip, 33, g);
            }
         return;
         case 94:
            if (this.frame <= 3) {
               this.spriteSheet.draw(this.frame / 2, this.posX, this.posY, this.flip, 33, g);
            }

            if (this.frame > 3 && this.frame <= 7) {
               // The second half mirrors the first by swapping flip 0 and 2.
               this.spriteSheet.draw((this.frame - 4) / 2, this.posX, this.posY, this.flip == 0 ? 2 : 0, 33, g);
            }
         return;
         case 95:
            if (this.frame < 2) {
               this.spriteSheet.draw(this.frame, this.posX, this.posY + 3, this.flip, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(proj.frameIndex, proj.px, proj.py, this.flip, 3, g);
            }
         return;
         case 96:
            this.drawKind96(g);
         return;
         case 97:
            if (this.frame < 4) {
               this.frameBank.draw(this.frame, this.posX, this.posY, this.flip, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               if (proj.frameIndex == 0) {
                  this.spriteSheet.draw(this.frame % this.spriteSheet.count, proj.px, proj.py, this.flip, 3, g);
               } else {
                  this.buffSheet.draw(this.frame % this.buffSheet.count, proj.px, proj.py, this.flip, 3, g);
               }
            }
         return;
         case 99:
            int frame;
            // frame % 4 is always below 4, so only the frame < 8 check limits this to two passes
            // of the four cells.
            if ((frame = this.frame % 4) < 4 && this.frame < 8) {
               // Two copies rise two pixels per cell, 20 pixels apart vertically; the upper copy
               // switches flip 0 to 1 and flip 2 to 3.
               this.spriteSheet.draw(frame, this.posX, this.posY - (frame << 1) + 5, this.flip, 3, g);
               i = 1;
               if (this.flip == 2) {
                  i = 3;
               }

               this.spriteSheet.draw(frame, this.posX, this.posY - (frame << 1) - 15, i, 3, g);
            }
         return;
         case 100:
            if (this.frame >= 5 && this.frame <= 11) {
               this.spriteSheet.draw(0, this.player.centerX, this.player.centerY, this.flip, 33, g);
            }
         return;
         case 101:
            if (this.frame >= 6 && this.frame <= 15) {
               // Starts the four-cell cycle at (6 - 2) % 4 = 0 when frame 6 begins, so the first
               // drawn cell is 0.
               frame = (this.frame - 2) % 4;
               this.spriteSheet.draw(frame, this.player.centerX + this.baseX, this.player.centerY - this.player.height / 2 - (frame << 1) + 5, this.flip, 3, g);
               i = 1;
               if (this.flip == 2) {
                  i = 3;
               }

               this.spriteSheet.draw(frame, this.player.centerX + this.baseX, this.player.centerY - this.player.height / 2 - (frame << 1) - 15, i, 3, g);
            }
         return;
         case 102:
            if (this.frame < 4) {
               this.frameBank.draw(this.frame, this.posX, this.posY, this.flip, 3, g);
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
                     this.buffSheet.draw((effect.timer + effect.kind) % this.buffSheet.count, effect.px, effect.py, this.flip, 3, g);
                     ++i;
                  }
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(proj.timer % this.spriteSheet.count, proj.px, proj.py, this.flip, 3, g);
               ++i;
            }
         case 103:
            if (this.frame < 4) {
               this.buffSheet.draw(0, this.posX, this.posY, this.flip, 33, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               byte bulletFlip = this.flip;
               // Kind 2 bullets always use flip mode 5 regardless of the body's facing.
               if (bullet.kind == 2) {
                  bulletFlip = 5;
               }

               this.spriteSheet.draw(bullet.kind, bullet.px, bullet.py, bulletFlip, 3, g);
            }
         return;
         case 104:
            if (this.frame < 8 && this.frame % 2 == 1) {
               this.buffSheet.draw(0, this.posX, this.posY, this.flip, 33, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 4) {
                  this.buffSheet.draw(0, bullet.px, bullet.py, this.flip, 33, g);
               } else {
                  // For these bullets, bullet.flip holds the flip mode; kind 2 forces mode 5 and
                  // kind 3 reuses cell 2.
                  frame = bullet.flip;
                  int index = bullet.kind;
                  if (bullet.kind == 2) {
                     frame = 5;
                  } else if (bullet.kind == 3) {
                     index = 2;
                  }

                  this.spriteSheet.draw(index, bullet.px, bullet.py, frame, 3, g);
               }

               ++i;
            }
         case 106:
            // Bullets show steadily for the first ten frames, then blink, visible when frame % 4
            // is 2 or 3.
            if (this.frame < 10 || this.frame % 4 > 1) {
               for(i = 0; i < this.bullets.size(); ++i) {
                  Bullet bullet = (Bullet)this.bullets.get(i);
                  this.spriteSheet.draw((this.frame / 2 + bullet.kind) % 3, bullet.px, bullet.py, this.flip, 3, g);
               }
            }

            i = 0;

            while(true) {
               if (i >= this.effects.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.effects.get(i);
               this.spriteSheet.draw((this.frame + proj.frameIndex) % 3, proj.px, proj.py - 4, this.flip, 3, g);
               if (proj.timer % 2 == 0) {
                  this.buffSheet.draw(0, proj.px, proj.py + 4, this.flip, 3, g);
               }

               ++i;
            }
         case 108:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               // bullet.flip acts as a per-bullet frame divisor here and must not be zero.
               this.spriteSheet.draw((bullet.kind + this.frame / bullet.flip) % this.spriteSheet.count, bullet.px, bullet.py, this.flip, 3, g);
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
            this.spriteSheet.draw(this.frame / this.stepDiv % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
         return;
         case 113:
         case 150:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(this.frame % this.spriteSheet.count, proj.px, proj.py, this.flip, 3, g);
            }
         return;
         case 114:
         case 115:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(4, proj.px, proj.py, this.flip, 3, g);
            }
         return;
         case 116:
            if (this.frame >= 11 && this.frame <= 16) {
               this.spriteSheet.draw((this.frame - 11) / 3, this.posX + this.baseX, this.posY, this.flip, 3, g);
            } else if (this.frame >= 26 && this.frame <= 31) {
               this.spriteSheet.draw((this.frame - 26) / 3, this.posX + this.baseX, this.posY, this.flip, 3, g);
            }
         return;
         case 117:
            this.drawWarning(g);
         return;
         case 118:
            this.spriteSheet.draw(this.frame / 2, this.posX, this.posY, this.flip, 3, g);
         return;
         case 119:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(0, proj.px, proj.py, proj.dir, 3, g);
               this.buffSheet.draw(0, proj.px, proj.py + 30, proj.dir, 3, g);
               if (this.frame % 2 == 0) {
                  if (proj.dir == 0) {
                     this.frameBank.draw(Rng.nextInt(2), proj.px - 25, proj.py, 0, 3, g);
                  } else if (proj.dir == 2) {
                     this.frameBank.draw(Rng.nextInt(2), proj.px + 25, proj.py, 2, 3, g);
                  }
               }

               ++i;
            }
         case 120:
            if (this.frame <= 9) {
               this.buffSheet.draw(0, this.posX + this.offsets2[2][0], this.posY + this.offsets2[2][1], this.flip, 3, g);
            } else if (this.frame >= 10 && this.frame <= 11) {
               this.spriteSheet.draw(0, this.posX + this.offsets2[0][0], this.posY + this.offsets2[0][1], this.flip, 3, g);
               this.buffSheet.draw(1, this.posX + this.offsets2[3][0], this.posY + this.offsets2[3][1], this.flip, 3, g);
            } else if (this.frame >= 12 && this.frame <= 13) {
               this.spriteSheet.draw(1, this.posX + this.offsets2[1][0], this.posY + this.offsets2[1][1], this.flip, 3, g);
               this.buffSheet.draw(2, this.posX + this.offsets2[4][0], this.posY + this.offsets2[4][1], this.flip, 3, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               this.frameBank.draw(bullet.kind, bullet.px, bullet.py, this.flip, 33, g);
               ++i;
            }
         case 121:
            if (this.frame >= 13) {
               this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
            }
         return;
         case 122:
            if (this.frame >= 16) {
               this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
               this.buffSheet.draw(this.frame / 2 % 2, this.baseX, this.baseY, this.flip, 0, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Projectile proj = (Projectile)this.bullets.get(i);
               this.frameBank.draw(proj.timer % this.frameBank.count, proj.px, proj.py, this.flip, 33, g);
               ++i;
            }
         case 123:
            if (this.frame >= 9 && this.frame <= 11 || this.frame >= 24 && this.frame <= 26) {
               this.barSheet.draw(0, this.player.centerX, this.player.centerY, this.flip, 33, g);
            }

            if (this.frame <= 11 || this.frame >= 26) {
               this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
               this.buffSheet.draw(this.frame / 2 % 2, this.baseX, this.baseY, this.flip, 0, g);
            }

            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               // The frameBank burst starts three timer steps late and plays three cells two steps
               // each, covering timers 3 to 8; the effect sheet plays timers 0 to 5.
               if (bullet.timer >= 3 && (bullet.timer - 3) / 2 < 3) {
                  this.frameBank.draw((bullet.timer - 3) / 2, bullet.px, bullet.py, this.flip, 3, g);
               }

               if (bullet.timer / 2 < 3) {
                  this.effectSheet.draw(bullet.timer / 2, bullet.px, bullet.py, this.flip, 3, g);
               }

               ++i;
            }
         case 124:
            if (this.frame >= 0 && this.frame <= 5) {
               this.spriteSheet.draw(0, this.player.centerX, this.player.centerY - this.player.gap, this.flip, 33, g);
            }
         return;
         case 125:
         case 162:
            if (this.player.engaged) {
               this.spriteSheet.draw(0, this.player.centerX, this.player.centerY - this.player.gap, this.flip, 33, g);
            }
         return;
         case 126:
         case 159:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  if (this.player.engaged) {
                     this.buffSheet.draw(0, this.player.centerX, this.player.centerY - this.player.gap, this.flip, 33, g);
                  }

                  return;
               }

               this.spriteSheet.draw(2, this.posX, this.posY, 0, 3, g);
               ++i;
            }
         case 127:
            if (this.frame >= 7 && this.frame <= 15) {
               this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.player.centerX + this.facing * 40, this.player.centerY - this.player.height / 2 - 10, this.flip, 3, g);
            }

            if (this.frame >= 15) {
               this.frameBank.draw(0, this.posX, this.posY + 50, this.flip, 3, g);
               this.buffSheet.draw(this.frame / 2 % this.buffSheet.count, this.posX, this.posY, this.flip, 3, g);
            }
         return;
         case 133:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw((proj.frameIndex + proj.timer / 2) % this.spriteSheet.count, proj.px + Rng.jitter(3), proj.py + Rng.jitter(3), proj.dir, 3, g);
            }

            if (this.frame >= 2 && this.frame <= 4) {
               // The index frame - 7 is negative for frames 2 to 4 (-5 to -3), as frame - 15 is in
               // the other windows, so the result depends on how draw handles negative cells.
               this.buffSheet.draw(this.frame - 7, this.posX + this.facing * 17, this.posY, this.flip == 2 ? 0 : 2, 3, g);
            }

            if (this.frame >= 10 && this.frame <= 12) {
               this.buffSheet.draw(this.frame - 15, this.posX + this.facing * 17, this.posY, this.flip == 2 ? 0 : 2, 3, g);
            }
         return;
         case 134:
         case 135:
            if (this.effectSheet != null) {
               for(i = 0; i < this.effects.size(); ++i) {
                  Bullet effect = (Bullet)this.effects.get(i);
                  this.effectSheet.draw(1 + effect.timer / 2, effect.px, effect.py, 0, 3, g);
               }
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               if (proj.variant == 1) {
                  this.frameBank.drawMirrored(proj.frameIndex % this.frameBank.count, proj.px + Rng.jitter(5), proj.py + Rng.jitter(5), proj.dir, 3, g);
               } else {
                  this.spriteSheet.draw((proj.frameIndex + proj.timer / 2) % this.spriteSheet.count, proj.px + Rng.jitter(5), proj.py + Rng.jitter(5), proj.dir, 3, g);
               }
            }

            if (this.frame >= 2 && this.frame <= 4) {
               this.buffSheet.draw(this.frame - 7, this.posX + this.facing * 17, this.posY, this.flip == 2 ? 0 : 2, 3, g);
            }

            if (this.frame >= 5 && this.frame <= 7) {
               this.buffSheet.draw(this.frame - 15, this.posX + this.facing * 17, this.posY, this.flip == 2 ? 0 : 2, 3, g);
            }

            if (!this.isOpponentDown(1) && this.frame >= 10 && this.frame <= 13) {
               this.buffSheet.draw(this.frame - 15, this.posX + this.facing * 17, this.posY - this.player.gap, this.flip == 2 ? 0 : 2, 3, g);
            }
         return;
         case 136:
            if (this.frame == 4 || this.frame == 10 || this.frame == 14) {
               this.buffSheet.draw(0, this.player.centerX, this.player.centerY, this.flip, 33, g);
            }

            if (this.frame == 1 || this.frame == 3 || this.frame == 11 || this.frame == 13) {
               this.spriteSheet.draw(0, this.player.centerX, this.player.centerY, 0, 33, g);
            }
         return;
         case 137:
         case 138:
            if (this.frame == 2 || this.frame == 13 || this.frame == 18) {
               this.buffSheet.draw(0, this.player.centerX, this.player.centerY, this.flip, 33, g);
            }

            if (this.frame == 3 || this.frame == 12 || this.frame == 19) {
               this.spriteSheet.draw(0, this.player.centerX, this.player.centerY, 0, 33, g);
            }
         return;
         case 139:
            if (this.frame > 2 && this.frame < 16) {
               this.frameBank.draw(this.frame % this.frameBank.count, this.auxX, this.auxY, this.flip, 3, g);
               this.effectSheet.draw(Rng.nextInt(this.effectSheet.count), this.auxX, this.auxY, this.flip, 3, g);
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.posX, this.posY, 0, 33, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(proj.timer % this.spriteSheet.count, proj.px, proj.py, 0, 33, g);
               this.effectSheet.draw(Rng.nextInt(this.effectSheet.count), proj.px + Rng.jitter(10), proj.py - Rng.nextInt(10), 0, 33, g);
            }
         return;
         case 140:
            if (this.frame > 2 && this.frame < 18) {
               this.frameBank.draw(this.frame % this.frameBank.count, this.auxX, this.auxY, this.flip, 3, g);
               this.effectSheet.draw(Rng.nextInt(this.effectSheet.count), this.auxX, this.auxY, this.flip, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.frameSprites[2].draw(proj.timer % this.frameSprites[2].count, proj.px, proj.py, 0, 3, g);
            }

            // Sparks fall in frames 32 to 36 on about three of every four frames, one to several
            // per frame, spread across a random range beside the target.
            if (this.frame >= 32 && this.frame <= 36 && !this.isOpponentDown(2) && Rng.nextInt(4) != 0) {
               i = Rng.nextRange(1, 5);

               for(int j = 0; j < i; ++j) {
                  int x = Rng.nextBetween(0, 25) + this.target.centerX;
                  this.frameSprites[1].draw(Rng.nextInt(this.frameSprites[1].count), x, this.target.centerY - 70, 0, 0, g);
               }
            }

            if (this.frame >= 20 && this.frame <= 38) {
               frame = this.frame;
               // Frames 20 to 23 and 36 to 38 show cell 0; cell 1 is shown for 24 to 27 and cell 2
               // for 28 to 35.
               if (this.frame >= 24 && frame < 36) {
                  if (frame < 28) {
                     this.frameSprites[0].draw(1, this.target.centerX, this.target.centerY - 60, 0, 33, g);
                  } else if (frame < 36) {
                     this.frameSprites[0].draw(2, this.target.centerX, this.target.centerY - 60, 0, 33, g);
                  }
               } else {
                  this.frameSprites[0].draw(0, this.target.centerX, this.target.centerY - 60, 0, 33, g);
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
               this.spriteSheet.draw((proj.frameIndex + this.frame) % this.spriteSheet.count, proj.px / 10, proj.py / 10, proj.dir, 3, g);
               ++i;
            }
         case 147:
            this.spriteSheet.draw(5, this.posX, this.posY, this.flip, 3, g);
         return;
         case 149:
            frame = this.frame;
            if (frame > 2) {
               frame = 2;
            }

            this.spriteSheet.draw(frame, this.posX, this.posY, this.flip, 3, g);
         return;
         case 151:
         case 152:
         case 153:
            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               this.spriteSheet.draw(this.variant * 3 + this.frame / 2 % 2, proj.px, proj.py, this.flip, 3, g);
            }
         return;
         case 154:
            this.spriteSheet.draw(this.frame % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
         return;
         case 155:
            // The two conditions are complementary: frames 2 to 5 use the buff sheet, all others
            // use the body sheet. In the buff window frames 4 and 5 are shifted by one, so the
            // order is 0, 1, 1, 0.
            if (this.frame < 2 || this.frame > 5) {
               this.spriteSheet.draw(this.frame % this.spriteSheet.count, this.posX + this.auxX, this.posY, this.flip, 3, g);
            }

            if (this.frame < 6 && this.frame > 1) {
               this.buffSheet.draw((this.frame + (this.frame > 3 ? 1 : 0)) % 2, this.posX + this.auxX, this.posY, 0, 3, g);
            }
         return;
         case 158:
         case 177:
            if (this.frame >= 20 && this.frame <= 25) {
               this.spriteSheet.draw(0, this.player.centerX, this.player.centerY - this.player.gap, this.flip, 33, g);
            }
         return;
         case 160:
            this.drawKind160(g);
         return;
         case 161:
            this.drawKind161(g);
         return;
         case 164:
            i = 0;

            while(true) {
               if (i >= this.bullets.size()) {
                  return;
               }

               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.flip == 0) {
                  this.spriteSheet.draw(bullet.kind, bullet.px, bullet.py, this.flip, 3, g);
               } else {
                  this.buffSheet.draw(bullet.kind, bullet.px, bullet.py, this.flip, 3, g);
               }

               ++i;
            }
         case 165:
         case 166:
            // The cycle is six cells of two frames each, but only cells 0 and 1 are drawn, so the
            // sprite is shown for 4 of every 12 frames.
            i = this.frame / 2 % 6;
            if (i < 2) {
               this.spriteSheet.draw(i, this.posX, this.posY, this.flip, 33, g);
            }
         return;
         case 167:
            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.frameBank.draw(effect.kind, effect.px, effect.py, 0, 33, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.effectSheet.drawMirrored(bullet.timer / 3, bullet.px, bullet.py, 0, 33, g);
            }

            if (this.frame >= 4 && this.frame <= 5) {
               // During frames 4 and 5 the bar image is shown at full height and then half height.
               g.drawImage(this.barSheet.image(), 0, 0, this.barSheet.width, this.barSheet.height / (this.frame - 3), 0, this.baseX, this.baseY, 33);
            }

            if (this.frame > 4) {
               // In the last four frames frameBank counts down, drawing cell 3 when frame equals
               // duration - 3 and reaching cell 0 at duration.
               if (this.frame > this.duration - 4) {
                  this.frameBank.draw(this.duration - this.frame, this.baseX, this.baseY, 0, 33, g);
               } else {
                  this.frameBank.draw(3, this.baseX, this.baseY, 0, 33, g);
               }
            }

            if (this.frame < 8) {
               this.buffSheet.draw(this.frame / 2, this.baseX, this.baseY, 0, 33, g);
            }
         return;
         case 168:
            if (this.frame < 12) {
               // Column 1 is the x offset and column 2 the y offset; the x offset is negated and
               // the sprite mirrored when the player faces direction 2.
               i = this.offsets[this.frame / 2][1];
               int cx = this.offsets[this.frame / 2][2];
               int flipx = 0;
               if (!this.isOpponentDown(1) && this.player.playerDir == 2) {
                  flipx = 2;
                  i = -this.offsets[this.frame / 2][1];
               }

               this.spriteSheet.drawMirrored(this.frame / 2 % this.spriteSheet.count, this.posX + i, this.posY + cx, flipx, 3, g);
            }
         return;
         case 169:
            if (this.frame <= 20 && !this.isOpponentDown(1)) {
               this.barSheet.draw(Rng.nextInt(this.barSheet.count), this.player.centerX, this.player.centerY - this.player.height / 2 + 3, 0, 3, g);
            }

            for(i = 0; i < this.effects.size(); ++i) {
               // Effects 1 and 3 are drawn before the beam and 0 and 2 after it, so the beam
               // appears between them in depth.
               if (i == 1 || i == 3) {
                  Bullet effect = (Bullet)this.effects.get(i);
                  this.buffSheet.draw(this.game.tick / 2 % this.buffSheet.count, effect.px / 10, effect.py / 10, 0, 3, g);

                  for(int j = 0; j < 4; ++j) {
                     // Four pillar segments stacked 73 pixels apart, each randomly mirrored every
                     // frame for a flickering look.
                     this.spriteSheet.draw(0, effect.px / 10, effect.py / 10 - j * 73, Rng.nextInt(2) == 0 ? 0 : 2, 33, g);
                  }
               }
            }

            if (this.frame > 16) {
               // shift alternates between 0 and 2 each tick, so the inner three beam layers narrow
               // by 4 pixels and recentre, which makes the core pulse.
               int shift = this.game.tick % 2 << 1;
               if (this.baseY == 0) {
                  this.effectSheet.draw(this.game.tick / 3 % this.effectSheet.count, this.posX, this.posY + 7, 0, 3, g);
               }

               g.setColor(-16369695);
               // The "- -4" adds 4, so the outer layer starts 16 pixels left of posX and the
               // layers are nested and centred 2 pixels apart.
               g.fillRect(this.posX - 20 - -4, this.posY - 350 - this.baseY, 32, 360);
               g.setColor(-16745233);
               g.fillRect(this.posX - 18 - -4, this.posY - 350 - this.baseY, 28, 360);
               g.setColor(-5116164);
               g.fillRect(this.posX - 16 - -4, this.posY - 350 - this.baseY, 24, 360);
               g.setColor(-16745233);
               g.fillRect(this.posX - 14 - -4 + shift, this.posY - 350 - this.baseY, 20 - (shift << 1), 360);
               g.setColor(-5116164);
               g.fillRect(this.posX - 12 - -4 + shift, this.posY - 350 - this.baseY, 16 - (shift << 1), 360);
               g.setColor(-262402);
               g.fillRect(this.posX - 10 - -4 + shift, this.posY - 350 - this.baseY, 12 - (shift << 1), 360);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.frameBank.draw(bullet.timer / 2, bullet.px, bullet.py, 0, 3, g);
            }

            for(i = 0; i < this.effects.size(); ++i) {
               if (i == 0 || i == 2) {
                  Bullet effect = (Bullet)this.effects.get(i);
                  this.buffSheet.draw(this.game.tick / 2 % this.buffSheet.count, effect.px / 10, effect.py / 10, 0, 3, g);

                  for(int j = 0; j < 4; ++j) {
                     this.spriteSheet.draw(0, effect.px / 10, effect.py / 10 - j * 73, Rng.nextInt(2) == 0 ? 0 : 2, 33, g);
                  }
               }
            }
         return;
         case 170:
            if (this.frame <= 20 && !this.isOpponentDown(1)) {
               this.barSheet.draw(Rng.nextInt(this.barSheet.count), this.player.centerX, this.player.centerY - this.player.height / 2 + 3, 0, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Projectile proj = (Projectile)this.bullets.get(i);
               int projFlip = 0;
               if (this.flip == 2) {
                  projFlip = 2;
               }

               // Before the delay the projectile is drawn whole; after it, it is cropped to height
               // variant for eight steps. Both skip timer values with timer % 5 == 2, which
               // produces a flicker.
               if (proj.timer >= proj.delay) {
                  if (this.spriteSheet.image() != null && proj.timer % 5 != 2 && proj.timer < proj.delay + 8) {
                     g.drawImage(this.spriteSheet.image(), 0, proj.frameIndex * this.spriteSheet.height, this.spriteSheet.width, proj.variant, projFlip, proj.px, proj.py, 33);
                  }
               } else if (proj.timer % 5 != 2) {
                  this.spriteSheet.draw(proj.frameIndex, proj.px, proj.py, projFlip, 3, g);
               }
            }

            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.effectSheet.draw(this.game.tick / 2 % this.effectSheet.count, effect.px / 10, effect.py / 10, 0, 3, g);

               for(int j = 0; j < 4; ++j) {
                  this.frameBank.draw(0, effect.px / 10, effect.py / 10 - j * 73, Rng.nextInt(2) == 0 ? 0 : 2, 33, g);
               }
            }
         return;
         case 171:
            if (this.frame < 20 && !this.isOpponentDown(1) && (this.frame <= 8 || this.frame >= 13)) {
               this.effectSheet.draw(this.frame / 2 % this.effectSheet.count, this.player.centerX, this.player.centerY + this.player.gap, this.flip, 33, g);
            }

            // Bullets are drawn last to first in two passes, split around the beam: kind 0 with
            // phase 2 or more and kind 1 with phase 3 go behind it, the rest in front.
            for(i = this.bullets.size() - 1; i >= 0; --i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 0 && bullet.phase >= 2) {
                  this.spriteSheet.draw(bullet.timer / 2 % this.spriteSheet.count, bullet.px / 1000, bullet.py / 1000, 0, 33, g);
               } else if (bullet.kind == 1 && bullet.phase == 3) {
                  this.buffSheet.draw(bullet.timer / 2 % this.buffSheet.count, bullet.px / 1000, bullet.py / 1000, 0, 33, g);
               }
            }

            if (this.frame > 6 && this.frame < this.duration) {
               int shift = this.game.tick % 2 << 1;
               this.frameBank.draw(this.game.tick / 3 % this.frameBank.count, this.posX, this.posY - 3, 0, 3, g);
               g.setColor(-54784);
               // Same nested, pulsing layer layout as kind 169's beam, but the height is baseY, so
               // the beam extends up from posY by baseY pixels.
               g.fillRect(this.posX - 20 - -4, this.posY - this.baseY, 32, this.baseY);
               g.setColor(-31744);
               g.fillRect(this.posX - 18 - -4, this.posY - this.baseY, 28, this.baseY);
               g.setColor(-12032);
               g.fillRect(this.posX - 16 - -4, this.posY - this.baseY, 24, this.baseY);
               g.setColor(-31744);
               g.fillRect(this.posX - 14 - -4 + shift, this.posY - this.baseY, 20 - (shift << 1), this.baseY);
               g.setColor(-12032);
               g.fillRect(this.posX - 12 - -4 + shift, this.posY - this.baseY, 16 - (shift << 1), this.baseY);
               g.setColor(-131);
               g.fillRect(this.posX - 10 - -4 + shift, this.posY - this.baseY, 12 - (shift << 1), this.baseY);
            }

            for(i = this.bullets.size() - 1; i >= 0; --i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               if (bullet.kind == 0 && bullet.phase < 2) {
                  this.spriteSheet.draw(bullet.timer / 2 % this.spriteSheet.count, bullet.px / 1000, bullet.py / 1000, 0, 33, g);
               } else if (bullet.kind == 1 && bullet.phase != 3) {
                  this.buffSheet.draw(bullet.timer / 2 % this.buffSheet.count, bullet.px / 1000, bullet.py / 1000, 0, 33, g);
               }
            }
         return;
         case 172:
            if (this.frame < 20 && !this.isOpponentDown(1) && (this.frame <= 8 || this.frame >= 13)) {
               this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.player.centerX, this.player.centerY + this.player.gap, this.flip, 33, g);
            }
         return;
         case 173:
            this.drawKind173(g);
         return;
         case 174:
            if (this.frame >= 4 && this.frame <= this.duration && !this.isOpponentDown(1)) {
               frame = this.frame >= 6 ? 1 : 0;
               this.spriteSheet.draw(frame, this.player.centerX + this.facing * 36, this.player.centerY - 25, this.player.playerFlip, 3, g);
            }
         return;
         case 175:
            this.drawKind175(g);
         return;
         case 178:
            this.drawKind178(g);
         // This case breaks rather than returns; the effect is the same because nothing follows
         // the switch.
         break;
         case 10001:
            this.drawKind10001(g);
         return;
         case 10002:
            if (this.frame < 6) {
               this.spriteSheet.draw(this.frame % this.spriteSheet.count, this.posX, this.posY - this.player.gap, this.flip, 33, g);
            }

            if (this.frame >= 13 && this.frame <= 18) {
               this.buffSheet.draw(this.frame % this.buffSheet.count, this.player.centerX, this.player.centerY - this.player.gap, this.flip, 33, g);
            }
         return;
         case 10003:
            this.drawKind10003(g);
         return;
         case 10004:
            if (this.frame < 4) {
               this.buffSheet.draw(this.frame / 2 % this.buffSheet.count, this.posX, this.posY, this.flip, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.spriteSheet.draw(bullet.timer / 2 % this.spriteSheet.count, bullet.px, bullet.py, this.flip, 33, g);
            }
         return;
         case 10006:
         case 10011:
            for(i = 0; i < this.particles.size(); ++i) {
               Projectile proj = (Projectile)this.particles.get(i);
               // Each particle is drawn four times with flip modes 0 to 3 and different anchors,
               // building a four-way symmetric shape around its point; a 3x3 dot marks the centre.
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 0, 40, g);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 2, 36, g);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 1, 24, g);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 3, 0, g);
               g.setColor(0);
               g.fillRect(proj.px - 1, proj.py - 1, 3, 3);
            }
         return;
         case 10007:
            for(i = 0; i < this.particles.size(); ++i) {
               Projectile proj = (Projectile)this.particles.get(i);
               this.spriteSheet.draw(proj.timer / 2 % this.spriteSheet.count, proj.px, proj.py, this.flip, 33, g);
               this.buffSheet.draw(proj.timer / 2 % this.buffSheet.count, proj.px, proj.py, this.flip, 3, g);
            }
         return;
         case 10008:
            for(i = 0; i < this.effects.size(); ++i) {
               Bullet effect = (Bullet)this.effects.get(i);
               this.spriteSheet.draw(effect.kind, effect.px, effect.py, this.flip, 3, g);
            }
         return;
         case 10010:
         case 10013:
            this.spriteSheet.draw(this.game.tick / this.stepDiv % this.spriteSheet.count, this.player.centerX, this.player.centerY - this.player.height / 2, this.flip, 3, g);
         return;
         case 10012:
            if (this.frame <= this.duration) {
               // baseX is stored times 1000 and scaled back here, while baseY is already in
               // pixels.
               this.spriteSheet.draw(1, this.baseX / 1000, this.baseY, this.flip, 3, g);
            }

            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               // Each bullet carries its own sheet, so mixed bullet art can share one list.
               bullet.sheet.draw(bullet.timer / 2, bullet.px, bullet.py, this.flip, 3, g);
            }
         return;
         case 10015:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               // bullet.py is a vertical offset from the player centre, not an absolute position.
               this.spriteSheet.draw(bullet.kind, this.player.centerX, this.player.centerY + bullet.py, this.flip, 33, g);
            }
         return;
         case 10017:
            this.spriteSheet.draw(this.game.tick / this.stepDiv % this.spriteSheet.count, this.player.centerX, this.player.centerY - this.player.height / 4, this.flip, 3, g);
         return;
         case 10018:
            for(i = 0; i < this.bullets.size(); ++i) {
               Bullet bullet = (Bullet)this.bullets.get(i);
               this.spriteSheet.draw(bullet.kind, bullet.px, bullet.py, this.flip, 33, g);
            }
         return;
         case 10020:
         case 10021:
         case 10022:
         case 10026:
            this.spriteSheet.draw(this.game.tick / this.stepDiv % this.spriteSheet.count, this.player.centerX, this.player.centerY - this.player.height / 2, this.flip, 3, g);
         return;
         case 10024:
            this.spriteSheet.draw(this.game.tick / this.stepDiv % this.spriteSheet.count, this.player.centerX, this.player.centerY - this.player.height / 2, this.flip, 3, g);

            for(i = 0; i < this.particles.size(); ++i) {
               Projectile proj = (Projectile)this.particles.get(i);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 0, 40, g);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 2, 36, g);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 1, 24, g);
               this.buffSheet.draw(proj.frameIndex + proj.timer / 3 % 2, proj.px, proj.py, 3, 0, g);
            }
         return;
         case 10025:
            this.spriteSheet.draw(this.frame / 2 % this.spriteSheet.count, this.posX, this.posY, this.flip, 3, g);
         return;
         default:
         break;
      }

   }

}
