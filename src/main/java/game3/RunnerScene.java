/*
 * Runs a side-scrolling scene whose ground moves diagonally, sliding left 6 pixels per tick while
 * dropping 5 pixels per 24, and whose entities are held in five static lists. update() moves the
 * scroll, spawns and retires decorations, enemies, coin sparks and bonus sparks, sends direction
 * keys and the time-up message, and hands movement to World.session; render() draws the same state
 * in layers, splitting enemies around the session's own paint by lane. handleTap() turns a touch
 * on the pad into a held key that the next update() sends. Bonus mode takes a shorter path in both
 * update and render, with the slope reversed and no enemies or coins. Images load on first use,
 * and restart() holds off drawing for five frames.
 */
package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.GameImage;

public final class RunnerScene {
    public static GameImage[] images;
    public static EntityList backItems;
    public static EntityList hoverItems;
    public static EntityList enemies;
    public static EntityList coins;
    public static EntityList bonuses;
    public static int reservedValue;
    /**
     * Vertical origin of the ground strips; hover effects restart at it and bonus sparks are
     * placed relative to it.
     */
    public static int groundY;
    /**
     * Falls by scrollStep every update, so it goes negative; render keeps only scrollX % 48, which
     * Java gives in -47..0.
     */
    public static int scrollX;
    /**
     * scrollX scaled by 5/24, the slope of the ground; render adds only its remainder mod 10 to
     * the strip height.
     */
    public static int scrollBob;
    /**
     * Time budget in Game.time units; the remaining amount, distanceGoal - (Game.time -
     * startTick), feeds both the HUD bar and the time-up check.
     */
    public static int distanceGoal;
    /**
     * While positive, each render call only counts it down and draws nothing.
     */
    public static int pauseFrames;
    /**
     * Ticks to wait after sending the time-up message before checking again.
     */
    public static int cooldown;
    public static long startTick;
    /**
     * Four fifths of the screen height, the base row for enemy spawns.
     */
    public static int spawnBaseY;
    public static int spawnLaneHeight;
    public static int scrollStep;
    /**
     * Maps an animation step 0..4 to a 48-pixel row of images[6]; a step of 5 or more ends the
     * animation.
     */
    public static int[] animFrames;
    public static boolean bonusMode;
    public static int groundLine;
    /**
     * Ticks left before another random enemy spawn is allowed; set to 70 after each spawn.
     */
    public static int spawnCooldown;

    static {
        Static.regClass(5);
        cinitclone();
    }

    public static void cinitclone() {
        backItems = new EntityList();
        hoverItems = new EntityList();
        enemies = new EntityList();
        coins = new EntityList();
        bonuses = new EntityList();
        pauseFrames = 0;
        cooldown = 0;
        // Division binds before the shift, so a 320-pixel screen gives 320 / 5 = 64, then 64 << 2
        // = 256.
        spawnBaseY = Display2.screenHeight / 5 << 2;
        spawnLaneHeight = Display2.screenWidth / 3;
        scrollStep = 6;
        animFrames = new int[]{2, 0, 1, 2, 3};
        bonusMode = false;
        groundLine = Display2.screenHeight - 20;
        spawnCooldown = 0;
    }

    /**
     * Stores the mode; 1 spawns one enemy just past the right edge in the facing lane, 2 sets the
     * hero phase to 2 and clears the wait ticks, and any other value is only stored.
     */
    public static void setMode(byte mode) {
        World.session.mode2 = mode;
        if (mode == 1) {
            Bullet enemy = new Bullet();
            enemy.lane = World.session.facing;
            enemy.x = Display2.screenWidth + 48;
            // For a 240-wide screen spawnLaneHeight is 80, so (240 - 80) / 48 * 10 = 30, giving y
            // = spawnBaseY - 48 + lane * 24 - 30; each lane sits 24 pixels lower.
            enemy.y = spawnBaseY - 48
                    + enemy.lane * 24
                    - (Display2.screenWidth - spawnLaneHeight) / 48
                    * 10;
            enemy.frame = MathUtil.nextInt(2);
            enemies.add(enemy);
        } else if (mode == 2) {
            Hero.phase = 2;
            World.session.waitTicks = 0;
        }
    }

    public static void render(Canvas canvas) {
        // Frames are skipped rather than drawn while a restart settles.
        if (pauseFrames > 0) {
            pauseFrames--;
            return;
        }

        // Bonus drawing steps each strip down by 10 (the normal path steps up), uses images[7] for
        // both decoration layers and draws no enemies, coins or HUD.
        if (bonusMode) {
            if (Game.overlay != null) {
                Game.overlay.drawBackground(canvas);
            }
            if (images == null) {
                loadImages();
            }
            int stripWidth = 48;
            // Since the offset is in -47..0, the first strip starts at or left of the edge, and
            // the two extra strips cover the right edge, e.g. 240 / 48 + 2 = 7 strips.
            int stripeX = scrollX % stripWidth;
            stripeX += 0;
            int stripeCount = Display2.screenWidth / stripWidth + 2;
            int stripeY = groundY;
            stripeY += scrollBob % 10;
            for (int i = 0; i < stripeCount; i++) {
                canvas.drawRegion(images[2], 0, 0, stripWidth, 128, 2, stripeX + i * stripWidth, stripeY - 128 + i * 10, 0);
            }
            // Counts every tile drawn plus one per column, cycling through three 24-pixel variants
            // via % 3.
            int frameIndex = 0;
            for (int i = 0; i < stripeCount; i++) {
                canvas.drawRegion(images[5], frameIndex % 3 * 24, 0, 48, 24, 0, stripeX + i * stripWidth, stripeY + i * 10 - 6, 0);
                int tileCount = (Display2.screenHeight - stripeY + i * 10 + 6) / 24;
                for (int j = 0; j <= tileCount; j++) {
                    frameIndex++;
                    canvas.drawRegion(images[5], frameIndex % 3 * 24, 0, 48, 24, 0, stripeX + i * stripWidth, stripeY + i * 10 - 6 + (j + 1) * 24, 0);
                }
                frameIndex++;
            }
            for (int i = 0; i < backItems.size(); i++) {
                Bullet deco = (Bullet) backItems.get(i);
                canvas.drawRegion(images[7], 0, deco.frame * 24, 24, 24, 0, stripeX + deco.x, stripeY + deco.y - 24, 0);
            }
            for (int i = 0; i < hoverItems.size(); i++) {
                Bullet fx = (Bullet) hoverItems.get(i);
                if (!fx.active) {
                    continue;
                }
                canvas.drawRegion(images[7], 0, fx.frame * 24, 24, 24, 0, fx.offX + fx.x + fx.subX, fx.offY + fx.y + fx.subY, 0);
            }
            for (int i = 0; i < bonuses.size(); i++) {
                Bullet bonus = (Bullet) bonuses.get(i);
                canvas.drawRegion(images[6], 0, animFrames[bonus.step] * 48, 48, 48, 0, bonus.x + bonus.offX, bonus.y + bonus.offY - 3, 33);
            }
            // The session is painted last in this mode, above all scene layers.
            World.session.paint(canvas);
            return;
        }

        if (images == null) {
            loadImages();
        }
        if (Game.overlay != null) {
            Game.overlay.drawBackground(canvas);
        }
        int stripWidth = 48;
        // Same offset rule as the bonus path: in -47..0 because scrollX only falls.
        int stripeX = scrollX % stripWidth;
        stripeX += 0;
        int stripeCount = Display2.screenWidth / stripWidth + 2;
        int stripeY = groundY;
        stripeY += scrollBob % 10;
        for (int i = 0; i < stripeCount; i++) {
            canvas.drawImage(images[2], stripeX + i * stripWidth, stripeY - 128 - i * 10, 0);
        }
        int frameIndex = 0;
        for (int i = 0; i < stripeCount; i++) {
            canvas.drawRegion(images[5], frameIndex % 3 * 24, 0, 48, 24, 0, stripeX + i * stripWidth, stripeY - i * 10 - 6, 0);
            // Rows needed from the column's top tile to the screen bottom; with screenHeight 320,
            // stripeY 200 and i 0, (320 - 200 + 6) / 24 = 5, so j runs 0..5 and six tiles are
            // drawn below the top one.
            int tileCount = (Display2.screenHeight - stripeY + i * 10 + 6) / 24;
            for (int j = 0; j <= tileCount; j++) {
                frameIndex++;
                canvas.drawRegion(images[5], frameIndex % 3 * 24, 0, 48, 24, 0, stripeX + i * stripWidth, stripeY - i * 10 - 6 + (j + 1) * 24, 0);
            }
            frameIndex++;
        }
        for (int i = 0; i < backItems.size(); i++) {
            Bullet deco = (Bullet) backItems.get(i);
            canvas.drawRegion(images[0], 0, deco.frame * 24, 24, 24, 0, stripeX + deco.x, stripeY + deco.y - 24, 0);
        }
        for (int i = 0; i < hoverItems.size(); i++) {
            Bullet fx = (Bullet) hoverItems.get(i);
            if (!fx.active) {
                continue;
            }
            canvas.drawRegion(images[1], 0, fx.frame * 24, 24, 24, 0, fx.offX + fx.x + fx.subX, fx.offY + fx.y + fx.subY, 0);
        }
        // enemies behind the focused lane are drawn before the layers, the rest after
        for (int i = 0; i < enemies.size(); i++) {
            Bullet enemy = (Bullet) enemies.get(i);
            // Strictly lower lanes only; an enemy in the lastFacing lane is drawn in the second
            // pass, over the session.
            if (enemy.lane < World.session.lastFacing) {
                renderEnemy(canvas, enemy);
            }
        }
        for (int i = 0; i < bonuses.size(); i++) {
            Bullet bonus = (Bullet) bonuses.get(i);
            canvas.drawRegion(images[6], 0, animFrames[bonus.step] * 48, 48, 48, 0, bonus.x + bonus.offX, bonus.y + bonus.offY - 3, 33);
        }
        World.session.paint(canvas);
        for (int i = 0; i < enemies.size(); i++) {
            Bullet enemy = (Bullet) enemies.get(i);
            if (enemy.lane >= World.session.lastFacing) {
                renderEnemy(canvas, enemy);
            }
        }
        // Coin sparks sit at their own positions without the scroll offsets that bonus sparks add.
        for (int i = 0; i < coins.size(); i++) {
            Bullet coin = (Bullet) coins.get(i);
            canvas.drawRegion(images[6], 0, animFrames[coin.step] * 48, 48, 48, 0, coin.x, coin.y, 33);
        }
        // Progress HUD appears only while PacketHandler.items is set: a remaining-time bar over a
        // row of item icons.
        if (PacketHandler.items != null) {
            canvas.setColor(0);
            canvas.fillRect(Display2.centerX - 40 - 1, groundLine - 20 - 1, 81, 8);
            BarDraw.draw(canvas, (byte) 1, (int) (distanceGoal - (Game.time - startTick)), distanceGoal, Display2.centerX - 40, groundLine - 20, 0, 7, 80, 4, false, 0, false);
            int graphSize = BarDraw.size;
            // Centres the row with integer halving, e.g. 5 items of size 16 start 2 * 16 = 32
            // pixels left of centerX.
            int graphX = Display2.centerX - PacketHandler.items.length / 2 * graphSize;
            int graphY = groundLine;
            for (int i = 0; i < PacketHandler.items.length; i++) {
                int frame = i;
                // Picks the track piece: the first item takes the left cap at 0, the last the
                // right cap at 2 * size, others the middle piece; a single item gets the left cap.
                int regionX = graphSize;
                if (frame == 0) {
                    regionX = 0;
                } else if (frame == PacketHandler.items.length - 1) {
                    regionX = BarDraw.size * 2;
                }
                canvas.drawRegion(BaseScreen.imgTrack, regionX, 0, graphSize, graphSize, 0, graphX + i * graphSize - graphSize / 2, graphY - graphSize / 2, 0);
                canvas.drawImage(PacketHandler.items[i], graphX + i * graphSize, graphY, 3);
                // A tick overlay is drawn on every item with an index up to Hero.lockSlotB, and
                // each direction sent in update() advances it.
                if (frame > Hero.lockSlotB) {
                    continue;
                }
                canvas.drawRegion(BaseScreen.imgTick, 0, 0, graphSize, graphSize, 0, graphX + i * graphSize - graphSize / 2, graphY - graphSize / 2, 0);
            }
        }

        // Draws the pad base, then highlights each of the four pad slots whose lane id matches the
        // lane set by handleTap while its timer runs.
        canvas.drawImage(BarDraw.bars[0], BarDraw.x, BarDraw.y, 3);
        for (int i = 0; i < 4; i++) {
            if (BarDraw.timer > 0 && World.cameraRef.laneIds[i] == BarDraw.lane) {
                BarDraw.drawLane(canvas, i);
            }
        }
    }

    /**
     * Draws the body from images[3] or images[4] by frame, an under-effect alternating rows 2 and
     * 3 of images[6] every 3 ticks, and, while active, the step animation shifted 3 pixels right
     * per step.
     */
    private static void renderEnemy(Canvas canvas, Bullet enemy) {
        if (images == null) {
            loadImages();
        }
        canvas.drawImage(images[3 + enemy.frame], enemy.x + enemy.offX, enemy.y + enemy.offY + 10, 33);
        canvas.drawRegion(images[6], 0, (2 + Game.tick / 3 % 2) * 48, 48, 48, 0, enemy.x + enemy.offX - 24 + 6, enemy.y + enemy.offY + 14, 33);
        if (enemy.active) {
            canvas.drawRegion(images[6], 0, animFrames[enemy.step] * 48, 48, 48, 0, enemy.x + enemy.offX - 24 + enemy.step * 3, enemy.y + enemy.offY + 14, 33);
        }
    }

    /**
     * Fills eight slots; slot 5 takes the b03 tile sheet and every other slot takes redline plus
     * its index.
     */
    private static void loadImages() {
        images = new GameImage[8];
        for (int i = 0; i < images.length; i++) {
            if (i == 5) {
                images[i] = GameImage.load("/bg/b03.png");
            } else {
                images[i] = GameImage.load("/bg/redline" + i + ".png");
            }
        }
    }

    public static void update() {
        if (bonusMode) {
            if (Game.overlay != null) {
                Game.overlay.update();
            }
            // Decrements scrollX first, then scales it, e.g. -24 gives -5; the normal path negates
            // this to match its opposite slope.
            scrollBob = (scrollX -= scrollStep) * 5 / 24;
            updateBackItems();
            updateHovers();
            if (MathUtil.nextInt(10) == 0) {
                Bullet bonus = new Bullet();
                // About one tick in ten adds a bonus spark at a random x, with y following the
                // slope from groundY.
                bonus.x = 0 + MathUtil.nextInt(Display2.screenWidth);
                bonus.y = groundY + bonus.x / 24 * 5;
                bonuses.add(bonus);
            }
            for (int i = 0; i < bonuses.size(); i++) {
                Bullet bonus = (Bullet) bonuses.get(i);
                // Bonus sparks keep their spawn point and drift by their own offsets each tick.
                bonus.offX -= scrollStep;
                bonus.offY = bonus.offX * 5 / 24;
                // Steps advance every second tick, so a spark lasts about ten ticks before its
                // step reaches 5.
                if (Game.tick % 2 == 0) {
                    bonus.step++;
                }
                if (bonus.step >= animFrames.length) {
                    bonuses.remove(bonus);
                    // Stepping back keeps the element that slid into this index from being
                    // skipped.
                    i--;
                }
            }
            // Bonus mode ends here, so keys, enemies and the time-up check are not processed.
            World.session.walkAcross();
            return;
        }

        if (Game.overlay != null) {
            Game.overlay.update();
        }
        if (BarDraw.timer > 0) {
            BarDraw.timer--;
        }
        scrollBob = -((scrollX -= scrollStep) * 5) / 24;
        updateBackItems();
        updateHovers();
        for (int i = 0; i < coins.size(); i++) {
            Bullet coin = (Bullet) coins.get(i);
            coin.update();
            if (Game.tick % 2 == 0) {
                coin.step++;
            }
            if (coin.step >= animFrames.length) {
                coins.remove(coin);
                i--;
            }
        }
        for (int i = 0; i < bonuses.size(); i++) {
            Bullet bonus = (Bullet) bonuses.get(i);
            bonus.offX -= scrollStep;
            bonus.offY = -(bonus.offX * 5) / 24;
            if (Game.tick % 2 == 0) {
                bonus.step++;
            }
            if (bonus.step >= animFrames.length) {
                bonuses.remove(bonus);
                i--;
            }
        }

        // A new enemy needs the cooldown expired, a 1-in-80 roll and Hero.phase 0.
        if (spawnCooldown > 0) {
            spawnCooldown--;
        } else if (MathUtil.nextInt(80) == 0
                && Hero.phase == 0) {
            spawnCooldown = 70;
            Bullet enemy = new Bullet();
            enemy.lane = World.session.facing;
            enemy.x = Display2.screenWidth + 48;
            enemy.y = spawnBaseY - 48
                    + enemy.lane * 24
                    - (Display2.screenWidth - spawnLaneHeight) / 48
                    * 10;
            enemy.frame = MathUtil.nextInt(2);
            enemies.add(enemy);
        }

        // Enemies drift left along the slope; active ones step every third tick until the
        // animation ends, idle ones restart it with a 1-in-4 chance.
        for (int i = 0; i < enemies.size(); i++) {
            Bullet enemy = (Bullet) enemies.get(i);
            enemy.offX -= scrollStep;
            enemy.offY = -(enemy.offX * 5) / 24;
            if (enemy.active) {
                if (Game.tick % 3 == 0) {
                    enemy.step++;
                    if (enemy.step >= animFrames.length) {
                        enemy.active = false;
                    }
                }
            } else if (MathUtil.nextInt(4) == 0) {
                enemy.step = 0;
                enemy.active = true;
            }
            // An enemy starts at screenWidth + 48, so on a 240-wide screen offX must pass -312; at
            // 6 per tick that takes 53 ticks, leaving it at x 288 - 318 = -30, just off the left
            // edge.
            if (enemy.offX < -(Display2.screenWidth + 72)) {
                enemies.remove(enemy);
                i--;
            }
        }
        World.session.updateMovement();
        // Keys are checked in order 1, 2, 3, 0, so only one direction is sent per tick; each send
        // clears its key and advances the tick overlay count.
        if (Game.isKeyPressed(1)) {
            Network.getInstance().send((byte) 0, (byte) 1);
            Game.clearKey(1);
            Hero.lockSlotB++;
        } else if (Game.isKeyPressed(2)) {
            Network.getInstance().send((byte) 0, (byte) 2);
            Game.clearKey(2);
            Hero.lockSlotB++;
        } else if (Game.isKeyPressed(3)) {
            Network.getInstance().send((byte) 0, (byte) 3);
            Game.clearKey(3);
            Hero.lockSlotB++;
        } else if (Game.isKeyPressed(0)) {
            Network.getInstance().send((byte) 0, (byte) 0);
            Game.clearKey(0);
            Hero.lockSlotB++;
        }
        // While the hero is in phase 1 or 11, about one tick in three adds a coin spark jittered
        // around the session position, carrying the session velocity in targetX and targetY.
        if ((Hero.phase == 1
                || Hero.phase == 11)
                && MathUtil.nextInt(3) == 0) {
            Bullet coin = new Bullet();
            coin.x = World.session.x + 10 + MathUtil.signed(30);
            coin.y = World.session.y
                    + 18 + MathUtil.signed(4);
            coin.targetX = World.session.velX;
            coin.targetY = World.session.velY;
            coins.add(coin);
        }
        if (MathUtil.nextInt(10) == 0) {
            Bullet bonus = new Bullet();
            bonus.x = 0 + MathUtil.nextInt(Display2.screenWidth);
            bonus.y = groundY - bonus.x / 24 * 5;
            bonuses.add(bonus);
        }
        // The time-up check runs only while mode2 is 0.
        if (World.session.mode2 != 0) {
            return;
        }
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // Once time is up the message is sent, then 40 ticks pass before the next check, so it
        // repeats every 41 ticks until mode2 changes.
        if (distanceGoal - (Game.time - startTick) <= 0L) {
            Network.getInstance().send((byte) 0, (byte) 10);
            cooldown = 40;
        }
    }

    /**
     * Idle hover effects are pinned to the slope start; a 1-in-100 roll starts one, and it then
     * slides 3 pixels left per tick, advancing a frame every third tick until frame 7, where it
     * restarts on another 1-in-100 roll or goes idle.
     */
    private static void updateHovers() {
        for (int i = 0; i < hoverItems.size(); i++) {
            Bullet fx = (Bullet) hoverItems.get(i);
            fx.age++;
            // Idle effects are held at the start of the slope.
            if (!fx.active) {
                fx.offX = 0;
                fx.offY = groundY;
                fx.subX = 0;
                fx.subY = 0;
            }
            if (fx.active) {
                if (fx.age % 3 == 0) {
                    fx.frame++;
                }
                fx.subX -= 3;
                // Follows the ground slope, e.g. subX -24 gives subY 5.
                fx.subY = -(fx.subX * 5) / 24;
            } else if (MathUtil.nextInt(100) == 0) {
                fx.active = true;
                fx.offX = 0;
                fx.offY = groundY;
                fx.subX = 0;
                fx.subY = 0;
            }
            if (fx.frame >= 7) {
                fx.frame = 0;
                if (MathUtil.nextInt(100) == 0) {
                    fx.active = true;
                    fx.offX = 0;
                    fx.offY = groundY;
                    fx.subX = 0;
                    fx.subY = 0;
                } else {
                    fx.active = false;
                }
            }
        }
    }

    /**
     * Back decorations never move; they only animate, starting with a 1-in-5 chance while idle and
     * wrapping at frame 7 with a 1-in-3 chance to keep playing.
     */
    private static void updateBackItems() {
        for (int i = 0; i < backItems.size(); i++) {
            Bullet fx = (Bullet) backItems.get(i);
            fx.age++;
            if (fx.active) {
                if (fx.age % 3 == 0) {
                    fx.frame++;
                }
            } else if (MathUtil.nextInt(5) == 0) {
                fx.active = true;
            }
            if (fx.frame < 7) {
                continue;
            }
            fx.frame = 0;
            if (MathUtil.nextInt(3) == 0) {
                fx.active = true;
            } else {
                fx.active = false;
            }
        }
    }

    /**
     * Accepts only a pending touch inside the square of side 4 units centred on the pad, then maps
     * the touch angle to one of four slots in 90-degree sectors.
     */
    public static void handleTap() {
        if (Game.touchPending
                && Game.inBounds(BarDraw.x - 2 * BarDraw.unit,
                BarDraw.y - 2 * BarDraw.unit,
                BarDraw.unit << 2,
                BarDraw.unit << 2)) {
            int angle;
            int slot;
            if ((angle = MathUtil.angle(Game.touchX - BarDraw.x,
                    Game.touchY - BarDraw.y)) > 45 && angle <= 135) {
                slot = 3;
            } else if (angle > 135 && angle <= 225) {
                slot = 0;
            } else if (angle > 225 && angle <= 315) {
                slot = 2;
            } else {
                // Angles of 45 or less and above 315 fall here.
                slot = 1;
            }
            Game.resetKeys();
            Game.dirty = true;
            Game.touchPending = false;
            // The slot picks a lane id through the camera, and that id is used as the key index
            // that update() sends on the next tick.
            BarDraw.lane = World.cameraRef.laneIds[slot];
            // Lights the pressed lane for three updates.
            BarDraw.timer = 3;
            Game.keyDown[BarDraw.lane] = true;
        }
    }

    /**
     * Resets the map view, then suppresses five render calls.
     */
    public static void restart() {
        PacketHandler.resetMapView(true);
        pauseFrames = 5;
    }
}
