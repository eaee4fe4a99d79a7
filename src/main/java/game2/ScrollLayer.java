/*
 * Scrolls a diagonal background strip and animates several lists of particles over it, in one of
 * two layouts chosen by `mirrored`. Each tick update() moves the scroll offsets, ages and spawns
 * particles and polls input. draw() then paints the layers back to front and calls
 * World.handlers.drawScene between them. All state is static and shared by these methods, and
 * sprites load lazily on the first draw. setState and the random spawn in update both feed
 * midItems, and reset holds drawing off for a few frames.
 */
package game2;

import game2.com.silvershield.onepiece.Graphics;
import game2.com.silvershield.onepiece.ItemList;
import game2.com.silvershield.onepiece.Screen;
import game2.com.silvershield.onepiece.Sprite;

public final class ScrollLayer {
    /**
     * Eight images filled by loadSprites; stays null until the first draw or drawItem needs it.
     */
    public static Sprite[] sprites;
    public static ItemList leftItems;
    public static ItemList topItems;
    public static ItemList midItems;
    public static ItemList trailItems;
    public static ItemList dropItems;
    public static int reserved;
    public static int baseY;
    /**
     * Decreased by scrollSpeed every update; drawing uses only scrollX % 48, so the tiled strip
     * repeats every 48 px.
     */
    public static int scrollX;
    /**
     * Derived from scrollX at a slope of 5/24 each update; drawing uses only scrollY % 10, which
     * is the rise across one 48-px column (48 * 5 / 24 = 10).
     */
    public static int scrollY;
    /**
     * Together with startTick, gives the remaining time bonusTime - (Game.time - startTick), which
     * feeds the HUD bar and the expiry message in update.
     */
    public static int bonusTime;
    /**
     * Frames that draw skips outright; set by reset.
     */
    public static int pauseFrames;
    /**
     * Updates to wait after sending the expiry message before it may be sent again.
     */
    public static int cooldown;
    public static long startTick;
    public static int spawnY;
    public static int spawnRange;
    public static int scrollSpeed;
    /**
     * Maps a particle's frameIndex to a 48-px row of sprites[6]; its length of 5 also bounds the
     * life of trail and drop particles.
     */
    public static int[] frameOrder;
    /**
     * Selects the alternate branch in draw and update; the slope of the strip flips sign between
     * the branches.
     */
    public static boolean mirrored;
    /**
     * Y of the resource tile row; the time bar sits 20 px above it.
     */
    public static int lineY;
    /**
     * Updates left before update may try another random midItems spawn.
     */
    public static int spawnDelay;

    static {
        Static.regClass(5);
        // Sets every list and default value, so running it again restores the starting state.
        cinitclone();
    }

    public static void cinitclone() {
        leftItems = new ItemList();
        topItems = new ItemList();
        midItems = new ItemList();
        trailItems = new ItemList();
        dropItems = new ItemList();
        pauseFrames = 0;
        cooldown = 0;
        // Four fifths of the screen height, e.g. height 320 gives 256.
        spawnY = (Screen.height / 5) * 4;
        spawnRange = Screen.width / 3;
        scrollSpeed = 6;
        frameOrder = new int[] {2, 0, 1, 2, 3};
        mirrored = false;
        lineY = Screen.height - 20;
        spawnDelay = 0;
    }

    /**
     * Stores the mode on World.handlers; mode 0 is the only one in which update checks the timer.
     */
    public static void setState(byte mode) {
        World.handlers.mode = mode;
        // Mode 1 adds an item the same way the random spawn in update does, without the spawnDelay
        // gate.
        if (mode == 1) {
            // spawn a new item in the current lane
            Particle item = new Particle();
            item.lane = World.handlers.lane;
            item.x = Screen.width + 48;
            // Example with width 240, spawnRange 80, spawnY 256, lane 1: (240 - 80) / 48 = 3 by
            // integer division, times 10 is 30, so y = 256 - 48 + 24 - 30 = 202.
            item.y = spawnY - 48 + item.lane * 24 - ((Screen.width - spawnRange) / 48 * 10);
            item.frame = Rng.nextInt(2);
            midItems.add(item);
        } else if (mode == 2) {
            // A nonzero attackState also blocks the random midItems spawn in update.
            GameState.attackState = 2;
            World.handlers.tick = 0;
        }
    }

    public static void draw(Graphics g) {
        // While counting down, nothing is drawn, not even the listener.
        if (pauseFrames > 0) {
            pauseFrames--;
            return;
        }

        if (mirrored) {
            Graphics graphics = g;
            if (Game.listener != null) {
                Game.listener.draw(graphics);
            }
            if (sprites == null) {
                loadSprites();
            }
            // One column per 48 px plus two spare columns to cover the negative start offset, e.g.
            // width 240 gives 7.
            int count = Screen.width / 48 + 2;
            int movingY = baseY;
            // Java's remainder keeps the sign of scrollX, which only decreases, so once it is
            // negative dstX lies in -47..0 and the first column starts at or left of the edge.
            int dstX = 0 + (scrollX % 48);
            movingY += scrollY % 10;
            for (int i = 0; i < count; i++) {
                // Columns step down 10 px each here, while the other branch steps up 10 px,
                // matching the sign of scrollY in update.
                graphics.drawRegion(sprites[2], 0, 0, 48, 128, 2, dstX + i * 48, movingY - 128 + i * 10, 0);
            }
            int animFrame = 0;
            for (int i = 0; i < count; i++) {
                graphics.drawRegion(sprites[5], (animFrame % 3) * 24, 0, 48, 24, 0, dstX + i * 48, movingY + i * 10 - 6, 0);
                // Stacks 24-px tiles below each column top down past the screen bottom; animFrame
                // carries over between columns, so the three 24-px source offsets keep cycling
                // across the strip.
                for (int j = 0; j <= (Screen.height - movingY + i * 10 + 6) / 24; j++) {
                    animFrame++;
                    graphics.drawRegion(sprites[5], (animFrame % 3) * 24, 0, 48, 24, 0, dstX + i * 48, movingY + i * 10 - 6 + (j + 1) * 24, 0);
                }
                animFrame++;
            }

            // leftItems are placed relative to the moving strip, while topItems below use their
            // own absolute offsets.
            for (int i = 0; i < leftItems.size(); i++) {
                Particle p = (Particle)leftItems.get(i);
                graphics.drawRegion(sprites[7], 0, p.frame * 24, 24, 24, 0, dstX + p.x, movingY + p.y - 24, 0);
            }

            for (int i = 0; i < topItems.size(); i++) {
                Particle p = (Particle)topItems.get(i);
                if (p.active) {
                    graphics.drawRegion(sprites[7], 0, p.frame * 24, 24, 24, 0, p.offsetX + p.x + p.dx, p.offsetY + p.y + p.dy, 0);
                }
            }
            for (int i = 0; i < dropItems.size(); i++) {
                Particle p = (Particle)dropItems.get(i);
                graphics.drawRegion(sprites[6], 0, frameOrder[p.frameIndex] * 48, 48, 48, 0, p.x + p.offsetX, p.y + p.offsetY - 3, 33);
            }

            World.handlers.drawScene(graphics);
        } else {
            Graphics graphics = g;
            if (sprites == null) {
                loadSprites();
            }
            if (Game.listener != null) {
                Game.listener.draw(graphics);
            }
            int count = Screen.width / 48 + 2;

            int movingY = baseY;
            int dstX = 0 + (scrollX % 48);
            movingY += scrollY % 10;
            for (int i = 0; i < count; i++) {
                graphics.drawImage(sprites[2], dstX + i * 48, movingY - 128 - i * 10, 0);
            }

            int animFrame = 0;
            for (int i = 0; i < count; i++) {
                graphics.drawRegion(sprites[5], (animFrame % 3) * 24, 0, 48, 24, 0, dstX + i * 48, movingY - i * 10 - 6, 0);
                for (int j = 0; j <= (Screen.height - movingY + i * 10 + 6) / 24; j++) {
                    animFrame++;
                    graphics.drawRegion(sprites[5], (animFrame % 3) * 24, 0, 48, 24, 0, dstX + i * 48, movingY - i * 10 - 6 + (j + 1) * 24, 0);
                }
                animFrame++;
            }
            for (int i = 0; i < leftItems.size(); i++) {
                Particle p = (Particle)leftItems.get(i);
                graphics.drawRegion(sprites[0], 0, p.frame * 24, 24, 24, 0, dstX + p.x, movingY + p.y - 24, 0);
            }
            
            for (int i = 0; i < topItems.size(); i++) {
                Particle p = (Particle)topItems.get(i);
                if (p.active) {
                    graphics.drawRegion(sprites[1], 0, p.frame * 24, 24, 24, 0, p.offsetX + p.x + p.dx, p.offsetY + p.y + p.dy, 0);
                }
            }

            // midItems in lanes below the handler threshold are painted before drawScene and so
            // sit behind it; the rest are painted after it, in front.
            for (int i = 0; i < midItems.size(); i++) {
                Particle p = (Particle)midItems.get(i);
                if (p.lane < World.handlers.threshold) {
                    drawItem(graphics, p);
                }
            }

            for (int i = 0; i < dropItems.size(); i++) {
                Particle p = (Particle)dropItems.get(i);
                graphics.drawRegion(sprites[6], 0, frameOrder[p.frameIndex] * 48, 48, 48, 0, p.x + p.offsetX, p.y + p.offsetY - 3, 33);
            }

            World.handlers.drawScene(graphics);

            for (int i = 0; i < midItems.size(); i++) {
                Particle p = (Particle)midItems.get(i);
                if (p.lane >= World.handlers.threshold) {
                    drawItem(graphics, p);
                }
            }

            for (int i = 0; i < trailItems.size(); i++) {
                Particle p = (Particle)trailItems.get(i);
                graphics.drawRegion(sprites[6], 0, frameOrder[p.frameIndex] * 48, 48, 48, 0, p.x, p.y, 33);
            }

            // The HUD appears only when resources is set: a time bar on a black backing, then a
            // centred row of resource tiles.
            if (PacketHandler.resources != null) {
                int tileSize = Camera.tileSize;
                int btnX = Screen.centerX - 40;
                graphics.setColor(0);
                graphics.fillRect(btnX - 1, lineY - 20 - 1, 81, 8);
                // The remaining time passed here goes negative once the timer has expired.
                Camera.drawFrame(graphics, (byte)1, (int)(ScrollLayer.bonusTime - (Game.time - ScrollLayer.startTick)), ScrollLayer.bonusTime, btnX, lineY - 20, 0, 7, 80, 4, false, 0, false);

                Graphics graphics2 = graphics;
                int y = lineY;
                // Centres the row, e.g. 5 resources with tileSize 16 start at centerX - 2 * 16,
                // because 5 / 2 = 2.
                int offsetX = Screen.centerX - PacketHandler.resources.length / 2 * tileSize;
                int i = 0;
                int count2 = PacketHandler.resources.length;
                while (i < count2) {
                    int frame = i;
                    int srcY = tileSize;
                    // srcY is passed in the source-x position: the first tile takes offset 0 and
                    // the last takes 2 * tileSize as end caps, and the middle tiles take tileSize.
                    if (frame == 0) {
                        srcY = 0;
                    } else if (frame == count2 - 1) {
                        srcY = tileSize << 1;
                    }
                    graphics2.drawRegion(BaseScreen.trailImage, srcY, 0, tileSize, tileSize, 0, offsetX + i * tileSize - tileSize / 2, y - tileSize / 2, 0);
                    graphics2.drawImage(PacketHandler.resources[i], offsetX + i * tileSize, y, 3);
                    // Highlights entries up to GameState.lastY, which update increments once per
                    // move sent.
                    if (frame <= GameState.lastY) {
                        graphics2.drawRegion(BaseScreen.highlightImage, 0, 0, tileSize, tileSize, 0, offsetX + i * tileSize - tileSize / 2, y - tileSize / 2, 0);
                    }
                    i++;
                }
            }

            g.drawImage(Camera.frames[0], Camera.x, Camera.y, 3);
            // Checks each of the four lanes and draws the shake for the one that onTouch made the
            // target, while shakeTime is above zero.
            for (int i = 0; i < 4; i++) {
                if (Camera.shakeTime > 0 && World.hudPanel.lanes[i] == Camera.target) {
                    Camera.drawShake(g, i);
                }
            }
        }
    }

    /**
     * Draws the item body from sprites[3] or [4] by frame, then a base that flips between rows 2
     * and 3 of sprites[6] every 3 ticks, and while active an overlay from frameOrder that shifts 3
     * px right per step.
     */
    private static void drawItem(Graphics g, Particle p) {
        if (sprites == null) {
            loadSprites();
        }
        g.drawImage(sprites[3 + p.frame], p.x + p.offsetX, p.y + p.offsetY + 10, 33);
        g.drawRegion(sprites[6], 0, (2 + Game.tick / 3 % 2) * 48, 48, 48, 0, p.x + p.offsetX - 24 + 6, p.y + p.offsetY + 14, 33);
        if (p.active) {
            g.drawRegion(sprites[6], 0, frameOrder[p.frameIndex] * 48, 48, 48, 0, p.x + p.offsetX - 24 + p.frameIndex * 3, p.y + p.offsetY + 14, 33);
        }
    }

    /**
     * Index 5 comes from its own file; the other seven are named by their index.
     */
    private static void loadSprites() {
        sprites = new Sprite[8];
        for (int i = 0; i < sprites.length; i++) {
            if (i == 5) {
                sprites[i] = Sprite.load("/bg/b03.png");
            } 
            else {
                sprites[i] = Sprite.load("/bg/redline" + i + ".png"); 
            }
        }
    }

    public static void update() {
        if (mirrored) {
            if (Game.listener != null) {
                Game.listener.update();
            }
            // Decrements scrollX before deriving scrollY, so both stay on the same 5/24 slope.
            scrollY = (scrollX -= scrollSpeed) * 5 / 24;
            updateLeftItems();
            updateTopItems();

            // A 1-in-10 chance per update to add a drop particle on the strip; its y follows the
            // same slope, 5 px per 24 px of x.
            if (Rng.nextInt(10) == 0) {
                Particle p = new Particle();
                p.x = 0 + Rng.nextInt(Screen.width);
                p.y = baseY + (p.x / 24) * 5;
                dropItems.add(p);
            }
            // frameIndex advances every second tick, so a drop lasts about 10 updates; the i--
            // after remove stops the next element from being skipped.
            for (int i = 0; i < dropItems.size(); i++) {
                Particle p = (Particle)dropItems.get(i);
                p.offsetX -= scrollSpeed;
                p.offsetY = p.offsetX * 5 / 24;
                if (Game.tick % 2 == 0) {
                    p.frameIndex++;
                }
                if (p.frameIndex >= frameOrder.length) {
                    dropItems.remove(p);
                    i--;
                }
            }
            
            World.handlers.advance();
        } else {
            if (Game.listener != null) {
                Game.listener.update();
            }

            // shakeTime counts down only in this branch, after onTouch sets it to 3.
            if (Camera.shakeTime > 0) {
                Camera.shakeTime--;
            }
            scrollY = -((scrollX -= scrollSpeed) * 5) / 24;
            updateLeftItems();
            updateTopItems();

            for (int i = 0; i < trailItems.size(); i++) {
                Particle p = (Particle)trailItems.get(i);
                p.step();
                if (Game.tick % 2 == 0) {
                    p.frameIndex++;
                }
                if (p.frameIndex >= frameOrder.length) {
                    trailItems.remove(p);
                    i--;
                }
            }
            for (int i = 0; i < dropItems.size(); i++) {
                Particle p = (Particle)dropItems.get(i);
                p.offsetX -= scrollSpeed;
                p.offsetY = -(p.offsetX * 5 / 24);
                if (Game.tick % 2 == 0) {
                    p.frameIndex++;
                }
                if (p.frameIndex >= frameOrder.length) {
                    dropItems.remove(p);
                    i--;
                }
            }
            // After a spawn the next try waits 70 updates, then has a 1-in-80 chance per update,
            // and only while attackState is 0.
            if (spawnDelay > 0) {
                spawnDelay--;
            } 
            else if (Rng.nextInt(80) == 0 && GameState.attackState == 0) {
                spawnDelay = 70;
                // spawn a new item in the current lane
                Particle item = new Particle();
                item.lane = World.handlers.lane;
                item.x = Screen.width + 48;
                item.y = spawnY - 48 + item.lane * 24 - ((Screen.width - spawnRange) / 48 * 10);
                item.frame = Rng.nextInt(2);
                midItems.add(item);
            }
            // Items scroll with the strip. Active ones step their overlay every 3 ticks and go
            // idle after the last entry, and idle ones restart with a 1-in-4 chance. Example,
            // width 240: an item spawned at x 288 is dropped once offsetX < -312, which is after
            // 53 updates at speed 6.
            for (int i = 0; i < midItems.size(); i++) {
                Particle p = (Particle)midItems.get(i);
                p.offsetX -= scrollSpeed;
                p.offsetY = -(p.offsetX * 5 / 24);

                if (p.active) {
                    if (Game.tick % 3 == 0) {
                        p.frameIndex++;
                        if (p.frameIndex >= frameOrder.length) {
                            p.active = false;
                        }
                    }
                } 
                else {
                    if (Rng.nextInt(4) == 0) {
                        p.frameIndex = 0;
                        p.active = true;
                    }
                }
                if (p.offsetX < -(Screen.width + 72)) {
                    midItems.remove(p);
                    i--;
                }
            }

            World.handlers.move();

            // 4 means no key; keys are checked in the order 1, 2, 3, 0, so only one move is sent
            // per update.
            int moveDir = 4;
            if (Game.isKeyPressed(1)) {
                moveDir = 1;
            } else if (Game.isKeyPressed(2)) {
                moveDir = 2;
            } else if (Game.isKeyPressed(3)) {
                moveDir = 3;
            } else if (Game.isKeyPressed(0)) {
                moveDir = 0;
            }
            if (moveDir != 4) {
                Client.instance().send((byte)0, (byte)moveDir);
                // Releasing the key means a held key sends its move once rather than on every
                // update.
                Game.releaseKey(moveDir);
                GameState.lastY++;
            }

            // During attack states 1 and 11, a 1-in-3 chance per update adds a trail particle near
            // the handler's spawn base, moving at the handler's speed through step().
            if (GameState.attackState == 1 || GameState.attackState == 11) {
                if (Rng.nextInt(3) == 0) {
                    Particle p1 = new Particle();
                    p1.x = World.handlers.spawnBaseX + 10 + Rng.nextOffset(30);
                    p1.y = World.handlers.spawnBaseY + 18 + Rng.nextOffset(4);

                    p1.speedX = World.handlers.speedX;
                    p1.speedY = World.handlers.speedY;
                    trailItems.add(p1);
                }
            }

            if (Rng.nextInt(10) == 0) {
                Particle p = new Particle();
                p.x = 0 + Rng.nextInt(Screen.width);
                p.y = baseY - (p.x / 24) * 5;
                dropItems.add(p);
            }
            // Only in mode 0: once the remaining time is at or below zero, message 10 is sent,
            // then 40 updates pass before it can be sent again while still expired.
            if (World.handlers.mode == 0) {
                if (cooldown > 0) {
                    --cooldown;
                } else if (bonusTime - (Game.time - startTick) <= 0L) {
                    Client.instance().send((byte)0, (byte)10);
                    cooldown = 40;
                }
            }
        }
    }

    /**
     * Idle items are pinned at the strip start and wake with a 1-in-100 chance. Active ones
     * advance a frame every 3 updates and drift along the slope. After frame 7 they wrap and
     * mostly go idle.
     */
    private static void updateTopItems() {
        for (int i = 0; i < topItems.size(); i++) {
            Particle p = (Particle)topItems.get(i);
            p.age++;
            // Idle items are held at the start of the strip; offsetY is pinned to baseY.
            if (!p.active) {
                p.offsetX = 0;
                p.offsetY = baseY;
                p.dx = 0;
                p.dy = 0;
            }

            if (p.active) {
                 if (p.age % 3 == 0) {
                    p.frame++;
                }
                p.dx -= 3;
                // Example: after 8 updates dx is -24 and dy is -(-24 * 5 / 24) = 5.
                p.dy = -(p.dx * 5 / 24);
            } else if (Rng.nextInt(100) == 0) {
                p.active = true;
                p.offsetX = 0;
                p.offsetY = baseY;
                p.dx = 0;
                p.dy = 0;
            }

            if (p.frame >= 7) {
                p.frame = 0;
                if (Rng.nextInt(100) == 0) {
                    p.active = true;
                    p.offsetX = 0;
                    p.offsetY = baseY;
                    p.dx = 0;
                    p.dy = 0;
                } 
                else {
                    p.active = false;
                }
            }
        }
    }

    /**
     * Stationary items that wake with a 1-in-5 chance, play 7 frames at one frame per 3 updates,
     * then loop again with a 1-in-3 chance or go idle.
     */
    private static void updateLeftItems() {
        for (int i = 0; i < leftItems.size(); i++) {
            Particle p = (Particle)leftItems.get(i);
            p.age++;
            if (p.active) {
                 if (p.age % 3 == 0) {
                    p.frame++;
                }
            } else if (Rng.nextInt(5) == 0) {
                p.active = true;
            }

            if (p.frame >= 7) {
                p.frame = 0;
                if (Rng.nextInt(3) == 0) {
                    p.active = true;
                } 
                else {
                    p.active = false;
                }
            }
        }
    }

    public static void onTouch(){
        // The hit box is a square 4 * radius wide, centred on the camera point.
        if(Game.clickPending && Game.isInside(Camera.x - (Camera.radius << 1), Camera.y - (Camera.radius << 1), Camera.radius << 2, Camera.radius << 2)){
            int slot;
            // Maps the angle to a lane slot: 45-135 gives 3, 135-225 gives 0, 225-315 gives 2, and
            // anything else gives 1; e.g. 180 gives slot 0.
            int angle = Rng.angle(Game.pointerX - Camera.x, Game.pointerY - Camera.y);
            if (angle > 45 && angle <= 135) {
                slot = 3;
            } 
            else if (angle > 135 && angle <= 225) {
                slot = 0;
            } 
            else if (angle > 225 && angle <= 315) {
                slot = 2;
            } 
            else {
                slot = 1;
            }
            Game.clearSelection();
            Game.selected = true;
            // Clears the pending click so the same tap is not handled twice, then marks the target
            // lane and starts a 3-update shake.
            Game.clickPending = false;
            Camera.target = World.hudPanel.lanes[slot];
            Camera.shakeTime = 3;
            Game.markers[Camera.target] = true;
        }
    }

    public static void reset() {
        PacketHandler.setPaused(true);
        
        // Holds draw off for 5 frames while the handler is paused.
        pauseFrames = 5;
    }
}
