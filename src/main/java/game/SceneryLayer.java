/*
 * Runs a scrolling scene whose ground slopes diagonally, keeping all of its state in static fields
 * that update and render share each frame. update moves the scroll offsets, ages, spawns and
 * removes particles in five lists, turns direction keys into effect requests and counts them, and
 * reports when the time limit runs out. render then draws the background, the sloped ground tiles,
 * the particles, the hero and a HUD from that same state. When mirrored is set, both methods take
 * a shorter path with the slope reversed and no obstacles, trail, input or HUD. Images load lazily
 * on first use, handleTouch turns a press on the on-screen pad into a key state, and reset makes
 * render skip its next five calls.
 */
package game;

import game.com.silvershield.onepiece.Canvas;
import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.Image;
import game.com.silvershield.onepiece.Screen;

public final class SceneryLayer {
    /**
     * Eight images filled by loadImages and null until first drawn: 0 and 1 are the normal ground
     * and flying effects, 2 the column backdrop, 3 and 4 the obstacle bodies, 5 the ground tile
     * strip, 6 the dust sheet, and 7 both effect kinds in mirrored mode.
     */
    public static Image[] images;
    public static EntityList groundEffects;
    public static EntityList flyingEffects;
    /**
     * Spawned just past the right edge in the hero's lane and scrolled left; the lane decides
     * whether render draws them before or after the hero.
     */
    public static EntityList obstacles;
    /**
     * Particles emitted near the hero while Player.state is 1 or 11; each one moves by its own
     * speed and is drawn without scroll offsets.
     */
    public static EntityList trail;
    /**
     * Short-lived puffs placed on the ground line that scroll with the ground.
     */
    public static EntityList dust;
    public static int counter;
    /**
     * Ground line y at screen x 0; the ground rises or falls 10 pixels per 48-pixel column from
     * here.
     */
    public static int groundY;
    /**
     * Decreases by scrollSpeed each update without bound; only its remainder mod 48 positions the
     * tiles.
     */
    public static int scrollX;
    /**
     * Derived from scrollX at the ground slope; only its remainder mod 10 is used.
     */
    public static int scrollY;
    /**
     * Budget compared against GameState.time minus startTime, both for the HUD bar and for the
     * timeout report.
     */
    public static int timeLimit;
    /**
     * Number of render calls still to skip; reset sets it to 5.
     */
    public static int skipFrames;
    /**
     * Update calls to wait after a timeout report before checking again.
     */
    public static int timeoutCooldown;
    public static long startTime;
    public static int laneBaseY;
    public static int laneStartX;
    public static int scrollSpeed;
    // Sprite rows of the dust animation, indexed by the particle's animation step
    public static int[] dustFrames;
    // When set, the ground is drawn mirrored and slopes the other way
    public static boolean mirrored;
    /**
     * Centre line of the HUD icon row, 20 pixels above the bottom edge.
     */
    public static int hudY;
    /**
     * Update calls left before another random obstacle may spawn.
     */
    public static int spawnCooldown;

    static {
        Static.regClass(5);
        cinitclone();
    }

    // Restores every static field to its initial state
    public static void cinitclone() {
        SceneryLayer.groundEffects = new EntityList();
        SceneryLayer.flyingEffects = new EntityList();
        SceneryLayer.obstacles = new EntityList();
        SceneryLayer.trail = new EntityList();
        SceneryLayer.dust = new EntityList();
        skipFrames = 0;
        timeoutCooldown = 0;
        // Division binds tighter than the shift, so this is (height / 5) * 4; a 320-pixel-high
        // screen gives 64 << 2 = 256.
        laneBaseY = Screen.height / 5 << 2;
        laneStartX = Screen.width / 3;
        scrollSpeed = 6;
        // Five steps also set each particle's lifetime: reaching animStep 5 removes dust and trail
        // particles and deactivates an obstacle's puff.
        dustFrames = new int[] {
            2, 0, 1, 2, 3
        };
        mirrored = false;
        hudY = Screen.height - 20;
        spawnCooldown = 0;
    }

    /**
     * Stores the hero mode. Mode 1 also spawns one obstacle in the hero's lane, the same way
     * update does but ignoring spawnCooldown. Mode 2 sets Player.state to 2 and restarts the
     * hero's modeTimer. Update only checks the timeout while the mode is 0.
     */
    public static void setHeroMode(byte mode) {
        World.hero.mode = mode;
        Particle particle;
        if (mode == 1) {
            (particle = new Particle()).lane = World.hero.lane;
            particle.x = Screen.width + 48;
            // Places the obstacle on its lane at the ground height near the right edge; with
            // laneBaseY 256, lane 1 and width 240 (laneStartX 80): 256 - 48 + 24 - 160 / 48 * 10 =
            // 256 - 48 + 24 - 30 = 202.
            particle.y = SceneryLayer.laneBaseY - 48 + particle.lane * 24 - (Screen.width - SceneryLayer.laneStartX) / 48 * 10;
            // The frame selects the body image images[3 + frame] in drawEntity.
            particle.frame = MathUtil.random(2);
            SceneryLayer.obstacles.add(particle);
        }
        else if (mode == 2) {
            Player.state = 2;
            World.hero.modeTimer = 0;
        }
    }

    /**
     * Draws one obstacle: its body image, a looping two-row overlay from the dust sheet and, while
     * active, the current puff step drifting 3 pixels right per step.
     */
    private static void drawEntity(final Canvas canvas2, final Particle particle) {
        if (SceneryLayer.images == null) {
            loadImages();
        }
        canvas2.drawImage(SceneryLayer.images[3 + particle.frame], particle.x + particle.offsetX, particle.y + particle.offsetY + 10, 32 | 0x1);
        // frame / 3 % 2 switches between 0 and 1 every three frames, so sheet rows 2 and 3 (y 96
        // and 144) alternate.
        canvas2.drawRegion(SceneryLayer.images[6], 0, (2 + GameState.frame / 3 % 2) * 48, 48, 48, 0, particle.x + particle.offsetX - 24 + 6, particle.y + particle.offsetY + 14, 32 | 0x1);
        if (particle.active) {
            // This is read only while active; update clears active on the same step animStep
            // reaches 5, so the index stays within dustFrames.
            canvas2.drawRegion(SceneryLayer.images[6], 0, SceneryLayer.dustFrames[particle.animStep] * 48, 48, 48, 0, particle.x + particle.offsetX - 24 + particle.animStep * 3, particle.y + particle.offsetY + 14, 32 | 0x1);
        }
    }

    public static void render(final Canvas canvas) {
        // While counting down after reset, the call returns without drawing anything.
        if (SceneryLayer.skipFrames > 0) {
            --SceneryLayer.skipFrames;
            return;
        }
        if (SceneryLayer.mirrored) {
            final Canvas canvas2 = canvas;
            if (GameState.background != null) {
                GameState.background.draw(canvas2);
            }
            if (SceneryLayer.images == null) {
                loadImages();
            }
            // Two extra columns cover the offset gap; a 240-pixel screen gives 7 columns, or 336
            // pixels, so a shift of up to 47 still reaches the right edge.
            final int columns = Screen.width / 48 + 2;
            // scrollX only falls, and Java's % keeps its sign, so baseX lies in -47..0.
            final int baseX = 0 + SceneryLayer.scrollX % 48;
            // 5/24 equals 10/48, the same slope as the 10-pixel step per 48-pixel column, so the
            // wrapped X and Y offsets slide the ground along its own line.
            final int baseY = SceneryLayer.groundY + SceneryLayer.scrollY % 10;
            for (int i = 0; i < columns; ++i) {
                // In mirrored mode each column sits 10 pixels lower than the one to its left.
                canvas2.drawRegion(SceneryLayer.images[2], 0, 0, 48, 128, 2, baseX + i * 48, baseY - 128 + i * 10, 0);
            }
            // tile advances once per drawn tile, so the source x (tile % 3 * 24) cycles 0, 24, 48
            // and neighbouring tiles differ.
            int tile = 0;
            for (int j = 0; j < columns; ++j, ++tile) {
                canvas2.drawRegion(SceneryLayer.images[5], tile % 3 * 24, 0, 48, 24, 0, baseX + j * 48, baseY + j * 10 - 6, 0);
                // Adds rows of 24 pixels under the top tile until past the screen bottom; with
                // height 320, baseY 200 and j 2 this is k = 0..5.
                for (int k = 0; k <= (Screen.height - baseY + j * 10 + 6) / 24; ++k) {
                    canvas2.drawRegion(SceneryLayer.images[5], ++tile % 3 * 24, 0, 48, 24, 0, baseX + j * 48, baseY + j * 10 - 6 + (k + 1) * 24, 0);
                }
            }
            // Ground effects are placed relative to the scrolled base, so they move with the
            // tiles.
            for (int l = 0; l < SceneryLayer.groundEffects.size(); ++l) {
                final Particle particle = (Particle)SceneryLayer.groundEffects.get(l);
                canvas2.drawRegion(SceneryLayer.images[7], 0, particle.frame * 24, 24, 24, 0, baseX + particle.x, baseY + particle.y - 24, 0);
            }
            for (int i = 0; i < SceneryLayer.flyingEffects.size(); ++i) {
                Particle particle2;
                // Idle flying effects are skipped; active ones sit at their launch point plus the
                // drift from updateFlyingEffects.
                if ((particle2 = (Particle)SceneryLayer.flyingEffects.get(i)).active) {
                    canvas2.drawRegion(SceneryLayer.images[7], 0, particle2.frame * 24, 24, 24, 0, particle2.offsetX + particle2.x + particle2.driftX, particle2.offsetY + particle2.y + particle2.driftY, 0);
                }
            }
            for (int i = 0; i < SceneryLayer.dust.size(); ++i) {
                final Particle particle3 = (Particle)SceneryLayer.dust.get(i);
                // Dust is drawn 3 pixels above its position so it rests on the surface.
                canvas2.drawRegion(SceneryLayer.images[6], 0, SceneryLayer.dustFrames[particle3.animStep] * 48, 48, 48, 0, particle3.x + particle3.offsetX, particle3.y + particle3.offsetY - 3, 32 | 0x1);
            }
            World.hero.draw(canvas2);
            return;
        }
        if (SceneryLayer.images == null) {
            loadImages();
        }
        if (GameState.background != null) {
            GameState.background.draw(canvas);
        }
        final int columns = Screen.width / 48 + 2;
        final int baseX = 0 + SceneryLayer.scrollX % 48;
        final int baseY = SceneryLayer.groundY + SceneryLayer.scrollY % 10;
        for (int i = 0; i < columns; ++i) {
            // In the normal path each column is 10 pixels higher than the one to its left, so the
            // ground rises to the right.
            canvas.drawImage(SceneryLayer.images[2], baseX + i * 48, baseY - 128 - i * 10, 0);
        }
        int tile = 0;
        for (int j = 0; j < columns; ++j, ++tile) {
            canvas.drawRegion(SceneryLayer.images[5], tile % 3 * 24, 0, 48, 24, 0, baseX + j * 48, baseY - j * 10 - 6, 0);
            for (int k = 0; k <= (Screen.height - baseY + j * 10 + 6) / 24; ++k) {
                canvas.drawRegion(SceneryLayer.images[5], ++tile % 3 * 24, 0, 48, 24, 0, baseX + j * 48, baseY - j * 10 - 6 + (k + 1) * 24, 0);
            }
        }
        for (int i = 0; i < SceneryLayer.groundEffects.size(); ++i) {
            final Particle particle4 = (Particle)SceneryLayer.groundEffects.get(i);
            canvas.drawRegion(SceneryLayer.images[0], 0, particle4.frame * 24, 24, 24, 0, baseX + particle4.x, baseY + particle4.y - 24, 0);
        }
        for (int i = 0; i < SceneryLayer.flyingEffects.size(); ++i) {
            final Particle particle5;
            if ((particle5 = (Particle)SceneryLayer.flyingEffects.get(i)).active) {
                canvas.drawRegion(SceneryLayer.images[1], 0, particle5.frame * 24, 24, 24, 0, particle5.offsetX + particle5.x + particle5.driftX, particle5.offsetY + particle5.y + particle5.driftY, 0);
            }
        }
        // Obstacles behind the hero are drawn first, the rest after the hero
        for (int i = 0; i < SceneryLayer.obstacles.size(); ++i) {
            final Particle particle6;
            // Obstacles in lanes above the hero's drawRow are painted first so the hero covers
            // them; the rest are painted after the hero.
            if ((particle6 = (Particle)SceneryLayer.obstacles.get(i)).lane < World.hero.drawRow) {
                drawEntity(canvas, particle6);
            }
        }
        for (int i = 0; i < SceneryLayer.dust.size(); ++i) {
            final Particle particle7 = (Particle)SceneryLayer.dust.get(i);
            canvas.drawRegion(SceneryLayer.images[6], 0, SceneryLayer.dustFrames[particle7.animStep] * 48, 48, 48, 0, particle7.x + particle7.offsetX, particle7.y + particle7.offsetY - 3, 32 | 0x1);
        }
        World.hero.draw(canvas);
        for (int i = 0; i < SceneryLayer.obstacles.size(); ++i) {
            final Particle particle8;
            if ((particle8 = (Particle)SceneryLayer.obstacles.get(i)).lane >= World.hero.drawRow) {
                drawEntity(canvas, particle8);
            }
        }
        for (int i = 0; i < SceneryLayer.trail.size(); ++i) {
            final Particle particle9 = (Particle)SceneryLayer.trail.get(i);
            // Trail positions already include their movement, so no offset is added.
            canvas.drawRegion(SceneryLayer.images[6], 0, SceneryLayer.dustFrames[particle9.animStep] * 48, 48, 48, 0, particle9.x, particle9.y, 32 | 0x1);
        }
        // The timer bar and icon row appear only while a sequence is loaded.
        if (PacketHandler.sequence != null) {
            canvas.setColor(0);
            // Black frame one pixel larger on each side than the 80-pixel bar drawn over it.
            canvas.fillRect(Screen.centerX - 40 - 1, SceneryLayer.hudY - 20 - 1, 80 + 1, 7 + 1);
            // Passes the remaining time, which turns negative once the limit has passed, together
            // with the full limit.
            Camera.drawBar(canvas, (byte)1, (int)(SceneryLayer.timeLimit - (GameState.time - SceneryLayer.startTime)), SceneryLayer.timeLimit, Screen.centerX - 40, SceneryLayer.hudY - 20, 0, 1 + 5 + 1, 80, 3 + 1, false, 0, false);
            Canvas canvas4 = canvas;
            // Centres the row; five icons of 24 pixels give startX = centerX - 48, so the icons
            // span centerX - 48 to centerX + 48.
            final int startX = Screen.centerX - PacketHandler.sequence.length / 2 * Camera.iconSize;
            final int length = PacketHandler.sequence.length;
            for (int i = 0; i < length; ++i) {
                // Frame x 0 marks the first slot, iconSize * 2 the last, and iconSize every slot
                // between; a one-icon sequence gets only the first.
                int frameX = Camera.iconSize;
                if (i == 0) {
                    frameX = 0;
                }
                else if (i == length - 1) {
                    frameX = Camera.iconSize << 1;
                }
                canvas4.drawRegion(BaseModule.iconFrames, frameX, 0, Camera.iconSize, Camera.iconSize, 0, startX + i * Camera.iconSize - Camera.iconSize / 2, SceneryLayer.hudY - Camera.iconSize / 2, 0);
                canvas4.drawImage(PacketHandler.sequence[i], startX + i * Camera.iconSize, SceneryLayer.hudY, 1 | 0x2);
                // Marks every icon up to and including index inputCount; with inputCount 0 the
                // first icon is already marked.
                if (i <= Player.inputCount) {
                    canvas4.drawRegion(BaseModule.iconMark, 0, 0, Camera.iconSize, Camera.iconSize, 0, startX + i * Camera.iconSize - Camera.iconSize / 2, SceneryLayer.hudY - Camera.iconSize / 2, 0);
                }
            }
        }
        canvas.drawImage(Camera.images[0], Camera.padX, Camera.padY, 1 | 0x2);
        // The pressTimer set by handleTouch highlights the arrow whose mapped key matches the
        // pressed key for three updates.
        for (int i = 0; i < 4; ++i) {
            if (Camera.pressTimer > 0 && World.controls.keys[i] == Camera.pressedKey) {
                Camera.drawArrow(canvas, i);
            }
        }
    }

    private static void loadImages() {
        SceneryLayer.images = new Image[8];
        for (int i = 0; i < SceneryLayer.images.length; ++i) {
            // Slot 5 comes from its own file, and every other slot from a file numbered by its
            // index.
            if (i == 5) {
                SceneryLayer.images[i] = Image.load("/bg/b03.png");
            }
            else {
                SceneryLayer.images[i] = Image.load(new StringBuffer().append("/bg/redline").append(i).append(".png").toString());
            }
        }
    }

    public static void update() {
        if (SceneryLayer.mirrored) {
            if (GameState.background != null) {
                GameState.background.update();
            }
            // Decrements scrollX, then derives scrollY; scrollX -48 gives scrollY -10, and the
            // normal path negates this to +10.
            SceneryLayer.scrollY = (SceneryLayer.scrollX -= SceneryLayer.scrollSpeed) * 5 / 24;
            updateGroundEffects();
            updateFlyingEffects();
            if (MathUtil.random(10) == 0) {
                Particle particle;
                (particle = new Particle()).x = 0 + MathUtil.random(Screen.width);
                // Puts the puff on the ground line at its x, dropping 5 pixels per 24; x 120 gives
                // groundY + 25.
                particle.y = SceneryLayer.groundY + particle.x / 24 * 5;
                SceneryLayer.dust.add(particle);
            }
            for (int i = 0; i < SceneryLayer.dust.size(); ++i) {
                Particle particle5;
                (particle5 = (Particle)SceneryLayer.dust.get(i)).offsetX -= SceneryLayer.scrollSpeed;
                // Keeps the puff on the slope as it scrolls with the ground.
                particle5.offsetY = particle5.offsetX * 5 / 24;
                // Advancing every second frame gives each puff 10 frames before step 5 removes it.
                if (GameState.frame % 2 == 0) {
                    particle5.animStep++;
                }
                if (particle5.animStep >= SceneryLayer.dustFrames.length) {
                    SceneryLayer.dust.remove(particle5);
                    // Removal shifts the next particle into slot i, so the index steps back to
                    // avoid skipping it.
                    --i;
                }
            }
            World.hero.updateMirrored();
            return;
        }
        if (GameState.background != null) {
            GameState.background.update();
        }
        // Counts down the pad highlight, which only the normal path draws.
        if (Camera.pressTimer > 0) {
            --Camera.pressTimer;
        }
        SceneryLayer.scrollY = -((SceneryLayer.scrollX -= SceneryLayer.scrollSpeed) * 5) / 24;
        updateGroundEffects();
        updateFlyingEffects();
        for (int i = 0; i < SceneryLayer.trail.size(); ++i) {
            Particle particle2;
            (particle2 = (Particle)SceneryLayer.trail.get(i)).move();
            if (GameState.frame % 2 == 0) {
                particle2.animStep++;
            }
            if (particle2.animStep >= SceneryLayer.dustFrames.length) {
                SceneryLayer.trail.remove(particle2);
                --i;
            }
        }
        for (int i = 0; i < SceneryLayer.dust.size(); ++i) {
            Particle particle3;
            (particle3 = (Particle)SceneryLayer.dust.get(i)).offsetX -= SceneryLayer.scrollSpeed;
            particle3.offsetY = -(particle3.offsetX * 5) / 24;
            if (GameState.frame % 2 == 0) {
                particle3.animStep++;
            }
            if (particle3.animStep >= SceneryLayer.dustFrames.length) {
                SceneryLayer.dust.remove(particle3);
                --i;
            }
        }
        // A spawn needs the cooldown to be spent, random(80) to return 0 and Player.state 0, and
        // it then blocks spawns for 70 updates.
        if (SceneryLayer.spawnCooldown > 0) {
            --SceneryLayer.spawnCooldown;
        }
        else if (MathUtil.random(80) == 0 && Player.state == 0) {
            SceneryLayer.spawnCooldown = 70;
            Particle particle4;
            (particle4 = new Particle()).lane = World.hero.lane;
            particle4.x = Screen.width + 48;
            particle4.y = SceneryLayer.laneBaseY - 48 + particle4.lane * 24 - (Screen.width - SceneryLayer.laneStartX) / 48 * 10;
            particle4.frame = MathUtil.random(2);
            SceneryLayer.obstacles.add(particle4);
        }
        for (int i = 0; i < SceneryLayer.obstacles.size(); ++i) {
            Particle particle6;
            (particle6 = (Particle)SceneryLayer.obstacles.get(i)).offsetX -= SceneryLayer.scrollSpeed;
            // Keeps the obstacle on the rising ground as it scrolls left.
            particle6.offsetY = -(particle6.offsetX * 5) / 24;
            if (particle6.active) {
                // An active obstacle steps its puff every third frame and goes idle after step 5;
                // an idle one restarts when random(4) returns 0.
                if (GameState.frame % 3 == 0) {
                    particle6.animStep++;
                    if (particle6.animStep >= SceneryLayer.dustFrames.length) {
                        particle6.active = false;
                    }
                }
            }
            else if (MathUtil.random(4) == 0) {
                particle6.animStep = 0;
                particle6.active = true;
            }
            // An obstacle spawned at x = width + 48 is removed once its screen x drops below
            // (width + 48) - (width + 72) = -24.
            if (particle6.offsetX < -(Screen.width + 72)) {
                SceneryLayer.obstacles.remove(particle6);
                --i;
            }
        }
        World.hero.update();
        // At most one key is accepted per update, checked in the order 1, 2, 3, 0; releasing it
        // keeps a held key from repeating, and each accepted press advances the HUD marks.
        if (GameState.isKeyPressed(1)) {
            EffectManager.getInstance().request((byte)0, (byte)1);
            GameState.releaseKey(1);
            Player.inputCount++;
        }
        else if (GameState.isKeyPressed(2)) {
            EffectManager.getInstance().request((byte)0, (byte)2);
            GameState.releaseKey(2);
            Player.inputCount++;
        }
        else if (GameState.isKeyPressed(3)) {
            EffectManager.getInstance().request((byte)0, (byte)3);
            GameState.releaseKey(3);
            Player.inputCount++;
        }
        else if (GameState.isKeyPressed(0)) {
            EffectManager.getInstance().request((byte)0, (byte)0);
            GameState.releaseKey(0);
            Player.inputCount++;
        }
        // Trail particles start from the hero's position with random spread and inherit the hero's
        // velocity.
        if ((Player.state == 1 || Player.state == 11) && MathUtil.random(3) == 0) {
            Particle particle7;
            (particle7 = new Particle()).x = World.hero.posX + 10 + MathUtil.randomSpread(30);
            particle7.y = World.hero.posY + 18 + MathUtil.randomSpread(4);
            particle7.speedX = World.hero.velX;
            particle7.speedY = World.hero.velY;
            SceneryLayer.trail.add(particle7);
        }
        if (MathUtil.random(10) == 0) {
            Particle particle8;
            (particle8 = new Particle()).x = 0 + MathUtil.random(Screen.width);
            // The normal ground rises to the right, so the puff's y falls 5 pixels per 24 of x.
            particle8.y = SceneryLayer.groundY - particle8.x / 24 * 5;
            SceneryLayer.dust.add(particle8);
        }
        // Once the time limit has run out, report it and wait before reporting again
        if (World.hero.mode == 0) {
            // The wait runs only while the mode is 0 and ends this update early.
            if (SceneryLayer.timeoutCooldown > 0) {
                --SceneryLayer.timeoutCooldown;
                return;
            }
            // Fires once the elapsed time reaches the limit and keeps repeating every 41 updates
            // until the mode changes.
            if (SceneryLayer.timeLimit - (GameState.time - SceneryLayer.startTime) <= 0) {
                EffectManager.getInstance().request((byte)0, (byte)10);
                SceneryLayer.timeoutCooldown = 40;
            }
        }
    }

    /**
     * Animates effects that launch from the ground line and drift up and left. An active effect
     * steps its frame every third tick and moves 3 pixels left per tick. At frame 7 it either
     * relaunches from the ground line or goes idle, and an idle effect relaunches when random(100)
     * returns 0.
     */
    private static void updateFlyingEffects() {
        for (int i = 0; i < SceneryLayer.flyingEffects.size(); ++i) {
            final Particle particle = (Particle)SceneryLayer.flyingEffects.get(i);
            ++particle.ticks;
            // An idle particle is held on the ground line with no drift.
            if (!particle.active) {
                particle.offsetX = 0;
                particle.offsetY = SceneryLayer.groundY;
                particle.driftX = 0;
                particle.driftY = 0;
            }
            if (particle.active) {
                if (particle.ticks % 3 == 0) {
                    particle.frame++;
                }
                particle.driftX -= 3;
                // Applies the ground slope to the drift; after 21 ticks driftX is -63 and driftY
                // is 315 / 24 = 13.
                particle.driftY = -(particle.driftX * 5) / 24;
            }
            else if (MathUtil.random(100) == 0) {
                particle.active = true;
                particle.offsetX = 0;
                particle.offsetY = SceneryLayer.groundY;
                particle.driftX = 0;
                particle.driftY = 0;
            }
            // This wraps the animation, so a relaunch starts again from frame 0 with zero drift.
            if (particle.frame >= 7) {
                particle.frame = 0;
                if (MathUtil.random(100) == 0) {
                    particle.active = true;
                    particle.offsetX = 0;
                    particle.offsetY = SceneryLayer.groundY;
                    particle.driftX = 0;
                    particle.driftY = 0;
                }
                else {
                    particle.active = false;
                }
            }
        }
    }

    /**
     * Only cycles frames, with no movement: an idle effect starts when random(5) returns 0, and
     * after frame 7 it wraps to 0 and continues only when random(3) returns 0.
     */
    private static void updateGroundEffects() {
        for (int i = 0; i < SceneryLayer.groundEffects.size(); ++i) {
            final Particle particle = (Particle)SceneryLayer.groundEffects.get(i);
            ++particle.ticks;
            if (particle.active) {
                if (particle.ticks % 3 == 0) {
                    particle.frame++;
                }
            }
            else if (MathUtil.random(5) == 0) {
                particle.active = true;
            }
            if (particle.frame >= 7) {
                particle.frame = 0;
                if (MathUtil.random(3) == 0) {
                    particle.active = true;
                }
                else {
                    particle.active = false;
                }
            }
        }
    }

    /**
     * Handles presses in a square of side 4 * padRadius centred on the pad.
     */
    public static void handleTouch() {
        if (GameState.pointerDown && GameState.isPointerInside(Camera.padX - 2 * Camera.padRadius, Camera.padY - 2 * Camera.padRadius, Camera.padRadius << 2, Camera.padRadius << 2)) {
            final int angle;
            int direction;
            // Each 90-degree sector of the angle from the pad centre picks one slot of
            // World.controls.keys; angles of 45 or less and above 315 fall to slot 1.
            if ((angle = MathUtil.angle(GameState.pointerX - Camera.padX, GameState.pointerY - Camera.padY)) > 45 && angle <= 135) {
                direction = 3;
            }
            else if (angle > 135 && angle <= 225) {
                direction = 0;
            }
            else if (angle > 225 && angle <= 315) {
                direction = 2;
            }
            else {
                direction = 1;
            }
            // Clears every key first so the pad direction is the only key held, and consumes the
            // pointer so it is not handled again.
            GameState.clearKeys();
            GameState.pointerHandled = true;
            GameState.pointerDown = false;
            Camera.pressedKey = World.controls.keys[direction];
            Camera.pressTimer = 3;
            // Sets the key state that update reads through isKeyPressed.
            GameState.keyStates[Camera.pressedKey] = true;
        }
    }

    public static void reset() {
        PacketHandler.prepare(true);
        // Suppresses the next five render calls.
        skipFrames = 5;
    }
}
