/*
 * Runs a diagonally scrolling battle backdrop in two variants, chosen by bonusMode. update() moves
 * the scroll and the spark, gem, rock, enemy and drop lists each tick. render() draws them in
 * layers around BattleScreen.session.drawScene and, outside bonus mode, adds a timer bar, input
 * slots and a direction pad. All state sits in static fields shared by these methods; cinitclone
 * fills the lists and tuning values from the static initializer, and sprites load on first draw.
 * Key presses read in update() are sent through Camera, and checkTap() turns pad touches into key
 * codes.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.Graphics;
import game5.com.silvershield.onepiece.Packet;
import game5.com.silvershield.onepiece.Sprite;

/**
 * All members are static, so there is one scene per class load, and the Packet lists hold Bullet
 * objects used for every kind of moving thing.
 */
public final class ScrollScene {

    /**
     * Eight images loaded by loadSprites on first use; 5 is the road tile, 6 the shared animation
     * sheet, 3 and 4 the two character looks.
     */
    public static Sprite[] sprites;
    public static Packet sparks;
    public static Packet gems;
    public static Packet enemies;
    public static Packet drops;
    public static Packet rocks;
    public static int reserved;
    /**
     * Vertical anchor for the scrolling strips, rock spawns and idle gems.
     */
    public static int baseY;
    /**
     * Falls by scrollSpeed on every update and drives both the horizontal tile offset and
     * waveOffset.
     */
    public static int scrollX;
    public static int waveOffset;
    /**
     * Together with startTime, gives the remaining time as timeLimit minus the time elapsed on
     * GameClient.currentTime; zero or less triggers the timeout event in update().
     */
    public static int timeLimit;
    /**
     * Counted down by render(), not update(), so while it is positive whole frames are skipped.
     */
    public static int pauseTicks;
    /**
     * Gap after a timeout event before the timeout is checked again.
     */
    public static int penaltyTicks;
    public static long startTime;
    public static int spawnBaseY;
    public static int groundRef;
    public static int scrollSpeed;
    /**
     * Frame rows of sprites[6] played in sequence; a step equal to its length (5) ends the
     * animation.
     */
    public static int[] frameOrder;
    public static boolean bonusMode;
    /**
     * Row of the HUD slot icons, 20 pixels above the screen bottom; the timer bar sits 20 pixels
     * higher.
     */
    public static int lineY;
    /**
     * Ticks left before update() may spawn another enemy.
     */
    public static int spawnCooldown;

    static {
        Static.regClass(5);
        cinitclone();
    }

    /**
     * Resets the lists and tuning values; scrollX, baseY, timeLimit, startTime and sprites are not
     * touched here.
     */
    public static void cinitclone() {
        sparks = new Packet();
        gems = new Packet();
        enemies = new Packet();
        drops = new Packet();
        rocks = new Packet();
        pauseTicks = 0;
        penaltyTicks = 0;
        // Four fifths of the screen height, computed as (h / 5) * 4; for h = 320 this is 256.
        spawnBaseY = Config.screenHeight / 5 << 2;
        groundRef = Config.screenWidth / 3;
        scrollSpeed = 6;
        frameOrder = (new int[] {
            2, 0, 1, 2, 3
        });
        bonusMode = false;
        lineY = Config.screenHeight - 20;
        spawnCooldown = 0;
    }

    /**
     * The mode is stored in session.waveTicks whatever its value, and only 1 and 2 have further
     * effects.
     */
    public static void setPhase(byte mode) {
        BattleScreen.session.waveTicks = mode;
        if(mode == 1) {
            Bullet bullet = new Bullet();
            bullet.lane = BattleScreen.session.eventQueue;
            bullet.x = Config.screenWidth + 48;
            // Same placement as the timed spawn in update(): for w = 240, groundRef is 80, (240 -
            // 80) / 48 = 3, so 30 is subtracted; with spawnBaseY 256 and lane 1, y = 256 - 48 + 24
            // - 30 = 202.
            bullet.y = spawnBaseY - 48 + bullet.lane * 24 - ((Config.screenWidth - groundRef) / 48) * 10;
            bullet.frame = MathUtil.nextInt(2);
            enemies.addElement(bullet);
        } else
        if(mode == 2) {
            Commander.phase = 2;
            BattleScreen.session.shakeTicks = 0;
        }
    }

    /**
     * While paused, returns before drawing anything, so the previous frame's image is left as it
     * is.
     */
    public static void render(Graphics g) {
        if(pauseTicks > 0) {
            pauseTicks--;
            return;
        }
        if(bonusMode) {
            if(GameClient.overlay != null) {
                GameClient.overlay.draw(g);
            }
            if(sprites == null) {
                loadSprites();
            }
            // One column per 48 pixels plus two, so the partial column created by the negative
            // scrollX % 48 shift still leaves the screen covered; for w = 240 this is 7 columns.
            int lineCount = Config.screenWidth / 48 + 2;
            int startX = 0 + scrollX % 48;
            // A 48-pixel scroll moves the slope 10 pixels, so waveOffset % 10 repeats with the
            // horizontal tile period; at scrollX = -24 the strips sit 5 pixels lower and 24 pixels
            // left.
            int startY = baseY + waveOffset % 10;
            for(int j = 0; j < lineCount; j++) {
                // In bonus mode each column steps 10 pixels down per 48 across, the opposite slope
                // to the normal branch.
                g.drawRegion(sprites[2], 0, 0, 48, 128, 2, startX + j * 48, startY - 128 + j * 10, 0);
            }
            int roadIdx = 0;
            for(int k = 0; k < lineCount; k++) {
                g.drawRegion(sprites[5], roadIdx % 3 * 24, 0, 48, 24, 0, startX + k * 48, (startY + k * 10) - 6, 0);
                // fill the column with road tiles down to the bottom of the screen
                for(int tile = 0; tile <= ((Config.screenHeight - startY) + k * 10 + 6) / 24; tile++) {
                    roadIdx++;
                    g.drawRegion(sprites[5], roadIdx % 3 * 24, 0, 48, 24, 0, startX + k * 48, ((startY + k * 10) - 6) + (tile + 1) * 24, 0);
                }
                roadIdx++;
            }

            Bullet bullet;
            for(int i = 0; i < sparks.size(); i++) {
                bullet = (Bullet)sparks.elementAt(i);
                g.drawRegion(sprites[7], 0, bullet.frame * 24, 24, 24, 0, startX + bullet.x, startY + bullet.y - 24, 0);
            }

            for(int i = 0; i < gems.size(); i++) {
                bullet = (Bullet)gems.elementAt(i);
                if(bullet.active) {
                    g.drawRegion(sprites[7], 0, bullet.frame * 24, 24, 24, 0, bullet.offsetX + bullet.x + bullet.driftX, bullet.offsetY + bullet.y + bullet.driftY, 0);
                }
            }

            for(int i = 0; i < rocks.size(); i++) {
                bullet = (Bullet)rocks.elementAt(i);
                g.drawRegion(sprites[6], 0, frameOrder[bullet.step] * 48, 48, 48, 0, bullet.x + bullet.offsetX, (bullet.y + bullet.offsetY) - 3, 33);
            }

            BattleScreen.session.drawScene(g);
            return;
        }
        if(sprites == null) {
            loadSprites();
        }
        if(GameClient.overlay != null) {
            GameClient.overlay.draw(g);
        }
        int lineCount = Config.screenWidth / 48 + 2;
        // Java's remainder keeps the sign of scrollX, so while scrollX is zero or negative startX
        // lies between -47 and 0.
        int startX = 0 + scrollX % 48;
        int startY = baseY + waveOffset % 10;
        for(int j = 0; j < lineCount; j++) {
            // Here columns rise 10 pixels per step, matching the negated waveOffset that update()
            // computes outside bonus mode.
            g.drawImage(sprites[2], startX + j * 48, startY - 128 - j * 10, 0);
        }

        // roadIdx keeps counting across columns and also steps once between them, so the three
        // source offsets 0, 24 and 48 shift from one column to the next.
        int roadIdx = 0;
        for(int k = 0; k < lineCount; k++) {
            g.drawRegion(sprites[5], roadIdx % 3 * 24, 0, 48, 24, 0, startX + k * 48, (startY - k * 10) - 6, 0);
            // The column top is startY - k * 10 - 6, so this bound covers the distance to the
            // screen bottom in 24-pixel rows, plus one extra tile.
            for(int tile = 0; tile <= ((Config.screenHeight - startY) + k * 10 + 6) / 24; tile++) {
                roadIdx++;
                g.drawRegion(sprites[5], roadIdx % 3 * 24, 0, 48, 24, 0, startX + k * 48, (startY - k * 10) - 6 + (tile + 1) * 24, 0);
            }

            roadIdx++;
        }

        Bullet bullet;
        for(int i = 0; i < sparks.size(); i++) {
            bullet = (Bullet)sparks.elementAt(i);
            g.drawRegion(sprites[0], 0, bullet.frame * 24, 24, 24, 0, startX + bullet.x, startY + bullet.y - 24, 0);
        }

        for(int i = 0; i < gems.size(); i++) {
            bullet = (Bullet)gems.elementAt(i);
            if(bullet.active) {
                g.drawRegion(sprites[1], 0, bullet.frame * 24, 24, 24, 0, bullet.offsetX + bullet.x + bullet.driftX, bullet.offsetY + bullet.y + bullet.driftY, 0);
            }
        }

        // characters behind the scene layer
        for(int i = 0; i < enemies.size(); i++) {
            bullet = (Bullet)enemies.elementAt(i);
            // Lane against session.phase decides depth: lower lanes are drawn before the scene
            // layer and so appear behind it.
            if(bullet.lane < BattleScreen.session.phase) {
                drawCharacter(g, bullet);
            }
        }

        for(int i = 0; i < rocks.size(); i++) {
            bullet = (Bullet)rocks.elementAt(i);
            g.drawRegion(sprites[6], 0, frameOrder[bullet.step] * 48, 48, 48, 0, bullet.x + bullet.offsetX, (bullet.y + bullet.offsetY) - 3, 33);
        }

        BattleScreen.session.drawScene(g);
        // characters in front of the scene layer
        for(int i = 0; i < enemies.size(); i++) {
            bullet = (Bullet)enemies.elementAt(i);
            if(bullet.lane >= BattleScreen.session.phase) {
                drawCharacter(g, bullet);
            }
        }

        for(int i = 0; i < drops.size(); i++) {
            bullet = (Bullet)drops.elementAt(i);
            g.drawRegion(sprites[6], 0, frameOrder[bullet.step] * 48, 48, 48, 0, bullet.x, bullet.y, 33);
        }

        if(PacketHandler.objectDefs != null) {
            g.setColor(0);
            // Outline one pixel outside the 80-pixel-wide timer bar drawn on the next line.
            g.drawRect(Config.centerX - 40 - 1, lineY - 20 - 1, 81, 8);
            // Remaining time is timeLimit minus time since startTime; once it is negative, that
            // value is passed to the bar as it is.
            Hud.drawBar(g, (byte)1, (int)(timeLimit - (GameClient.currentTime - startTime)), timeLimit, Config.centerX - 40, lineY - 20, 0, 7, 80, 4, false, 0, false);
            Graphics hudGraphics = g;
            // Centres the slot row: for 4 slots of size 16 with centerX 120, firstX = 120 - 2 * 16
            // = 88, giving slot centres 88, 104, 120 and 136.
            int firstX = Config.centerX - (PacketHandler.objectDefs.length / 2) * Hud.slotSize;
            int count = PacketHandler.objectDefs.length;
            for(int slot = 0; slot < count; slot++) {
                int index = slot;
                int frameX = Hud.slotSize;
                // The first slot takes the left cap of the frame image, the last the right cap at
                // twice slotSize, and the others the middle piece; a single slot gets the left
                // cap.
                if(index == 0) {
                    frameX = 0;
                } else if(index == count - 1) {
                    frameX = Hud.slotSize << 1;
                }
                hudGraphics.drawRegion(BaseHandler.slotFrame, frameX, 0, Hud.slotSize, Hud.slotSize, 0, (firstX + slot * Hud.slotSize) - Hud.slotSize / 2, lineY - Hud.slotSize / 2, 0);
                hudGraphics.drawImage(PacketHandler.objectDefs[slot], firstX + slot * Hud.slotSize, lineY, 3);
                // Slots up to and including inputCount get the done overlay, so an inputCount of 2
                // marks slots 0, 1 and 2.
                if(index <= Commander.inputCount) {
                    hudGraphics.drawRegion(BaseHandler.slotDone, 0, 0, Hud.slotSize, Hud.slotSize, 0, (firstX + slot * Hud.slotSize) - Hud.slotSize / 2, lineY - Hud.slotSize / 2, 0);
                }
            }

        }
        g.drawImage(Hud.icons[0], Hud.padX, Hud.padY, 3);
        // Highlights the pad direction whose key code matches the last touched key while its
        // highlight ticks last.
        for(int i = 0; i < 4; i++) {
            if(Hud.pressTicks > 0 && BattleScreen.unitHud.keyCodes[i] == Hud.pressedKey) {
                Hud.drawDirection(g, i);
            }
        }
    }

    /**
     * Draws the character body, then a shadow or base that flips between rows 2 and 3 every 3
     * frames, then, while active, the frameOrder animation shifted 3 pixels right per step.
     */
    private static void drawCharacter(Graphics graphics, Bullet cell) {
        if(sprites == null) {
            loadSprites();
        }
        // frame is 0 or 1 from the spawn code, selecting sprites[3] or sprites[4].
        graphics.drawImage(sprites[3 + cell.frame], cell.x + cell.offsetX, (cell.y + cell.offsetY) + 10, 33);
        graphics.drawRegion(sprites[6], 0, (2 + (GameClient.frameCount / 3) % 2) * 48, 48, 48, 0, cell.x + cell.offsetX - 24 + 6, cell.y + cell.offsetY + 14, 33);
        if(cell.active) {
            graphics.drawRegion(sprites[6], 0, frameOrder[cell.step] * 48, 48, 48, 0, cell.x + cell.offsetX - 24 + cell.step * 3, cell.y + cell.offsetY + 14, 33);
        }
    }

    private static void loadSprites() {
        // Index 5 comes from its own file and every other index from the numbered series.
        sprites = new Sprite[8];
        for(int i = 0; i < sprites.length; i++) {
            if(i == 5) {
                sprites[i] = Sprite.load("/bg/b03.png");
            } else {
                sprites[i] = Sprite.load((new StringBuffer()).append("/bg/redline").append(i).append(".png").toString());
            }
        }
    }

    /**
     * Bonus mode runs its own shorter path and returns early, skipping the key input, enemies,
     * drops and the timeout check.
     */
    public static void update() {
        if(bonusMode) {
            if(GameClient.overlay != null) {
                GameClient.overlay.update();
            }
            scrollX -= scrollSpeed;
            // vertical offset follows the horizontal scroll at a 5/24 slope
            waveOffset = (scrollX * 5) / 24;
            updateSparks();
            updateGems();
            if(MathUtil.nextInt(10) == 0) {
                Bullet rock = new Bullet();
                rock.x = 0 + MathUtil.nextInt(Config.screenWidth);
                // Places the rock on the sloped ground line: x = 120 gives 120 / 24 * 5 = 25
                // pixels below baseY.
                rock.y = baseY + (rock.x / 24) * 5;
                rocks.addElement(rock);
            }

            for(int i = 0; i < rocks.size(); i++) {
                Bullet bullet = (Bullet)rocks.elementAt(i);
                bullet.offsetX -= scrollSpeed;
                bullet.offsetY = (bullet.offsetX * 5) / 24;
                if(GameClient.frameCount % 2 == 0) {
                    bullet.step++;
                }
                if(bullet.step >= frameOrder.length) {
                    rocks.removeElement(bullet);
                    // Steps back after removal so the element shifted into slot i is not skipped.
                    i--;
                }
            }

            BattleScreen.session.onHomeKey();
            return;
        }
        if(GameClient.overlay != null) {
            GameClient.overlay.update();
        }
        if(Hud.pressTicks > 0) {
            Hud.pressTicks--;
        }
        scrollX -= scrollSpeed;
        // Negated compared with bonus mode, because the normal strips rise to the right instead of
        // falling.
        waveOffset = -((scrollX * 5) / 24);
        updateSparks();
        updateGems();
        for(int i = 0; i < drops.size(); i++) {
            Bullet bullet = (Bullet)drops.elementAt(i);
            bullet.move();
            if(GameClient.frameCount % 2 == 0) {
                bullet.step++;
            }
            // Steps advance every second frame, so a drop or rock lasts about 10 ticks before
            // frameOrder runs out and it is removed.
            if(bullet.step >= frameOrder.length) {
                drops.removeElement(bullet);
                i--;
            }
        }

        for(int i = 0; i < rocks.size(); i++) {
            Bullet bullet = (Bullet)rocks.elementAt(i);
            bullet.offsetX -= scrollSpeed;
            bullet.offsetY = -((bullet.offsetX * 5) / 24);
            if(GameClient.frameCount % 2 == 0) {
                bullet.step++;
            }
            if(bullet.step >= frameOrder.length) {
                rocks.removeElement(bullet);
                i--;
            }
        }

        // After each spawn, 70 ticks must pass, then each tick has a 1 in 80 chance, and only
        // while Commander.phase is 0.
        if(spawnCooldown > 0) {
            spawnCooldown--;
        } else
        if(MathUtil.nextInt(80) == 0 && Commander.phase == 0) {
            spawnCooldown = 70;
            Bullet enemy = new Bullet();
            enemy.lane = BattleScreen.session.eventQueue;
            enemy.x = Config.screenWidth + 48;
            enemy.y = spawnBaseY - 48 + enemy.lane * 24 - ((Config.screenWidth - groundRef) / 48) * 10;
            enemy.frame = MathUtil.nextInt(2);
            enemies.addElement(enemy);
        }

        for(int i = 0; i < enemies.size(); i++) {
            Bullet bullet = (Bullet)enemies.elementAt(i);
            bullet.offsetX -= scrollSpeed;
            // Enemies climb as they move left, along the same 5/24 slope as the background.
            bullet.offsetY = -((bullet.offsetX * 5) / 24);
            if(bullet.active) {
                if(GameClient.frameCount % 3 == 0) {
                    bullet.step++;
                    if(bullet.step >= frameOrder.length) {
                        bullet.active = false;
                    }
                }
            } else
            if(MathUtil.nextInt(4) == 0) {
                bullet.step = 0;
                bullet.active = true;
            }
            // Spawned at x = w + 48, an enemy is removed once x + offsetX is below -24; for w =
            // 240 that happens after 53 ticks, at offsetX -318.
            if(bullet.offsetX < -(Config.screenWidth + 72)) {
                enemies.removeElement(bullet);
                i--;
            }
        }

        BattleScreen.session.updateScene();
        // Only one key is handled per tick, in the order 1, 2, 3, 0; each is released after its
        // event is sent, so one press is counted once in inputCount.
        if(GameClient.isKeyPressed(1)) {
            Camera.getInstance().sendEvent((byte)0, (byte)1);
            GameClient.releaseKey(1);
            Commander.inputCount++;
        } else
        if(GameClient.isKeyPressed(2)) {
            Camera.getInstance().sendEvent((byte)0, (byte)2);
            GameClient.releaseKey(2);
            Commander.inputCount++;
        } else
        if(GameClient.isKeyPressed(3)) {
            Camera.getInstance().sendEvent((byte)0, (byte)3);
            GameClient.releaseKey(3);
            Commander.inputCount++;
        } else
        if(GameClient.isKeyPressed(0)) {
            Camera.getInstance().sendEvent((byte)0, (byte)0);
            GameClient.releaseKey(0);
            Commander.inputCount++;
        }
        if((Commander.phase == 1 || Commander.phase == 11) && MathUtil.nextInt(3) == 0) {
            Bullet drop = new Bullet();
            // Drops start near positions taken from the session, with a random signed spread, and
            // move with the session's emit velocity through move().
            drop.x = BattleScreen.session.aliveCount + 10 + MathUtil.nextSigned(30);
            drop.y = BattleScreen.session.allies + 18 + MathUtil.nextSigned(4);
            drop.velocityX = BattleScreen.session.emitVelocityX;
            drop.velocityY = BattleScreen.session.emitVelocityY;
            drops.addElement(drop);
        }

        if(MathUtil.nextInt(10) == 0) {
            Bullet rock = new Bullet();
            rock.x = 0 + MathUtil.nextInt(Config.screenWidth);
            rock.y = baseY - (rock.x / 24) * 5;
            rocks.addElement(rock);
        }

        // After a timeout event, the next 40 updates only count down, so while time stays expired
        // the event repeats once every 41 ticks.
        if(BattleScreen.session.waveTicks == 0) {
            if(penaltyTicks > 0) {
                penaltyTicks--;
                return;
            }
            if(timeLimit - (GameClient.currentTime - startTime) <= 0L) {
                Camera.getInstance().sendEvent((byte)0, (byte)10);
                penaltyTicks = 40;
            }
        }
    }

    /**
     * Gems run a 7-frame cycle while drifting 3 pixels left per tick along the 5/24 slope, which
     * takes about 21 ticks and ends near driftX -63.
     */
    private static void updateGems() {
        for(int i = 0; i < gems.size(); i++) {
            Bullet bullet = (Bullet)gems.elementAt(i);
            bullet.ticks++;
            // An idle gem is anchored at baseY with its drift cleared.
            if(!bullet.active) {
                bullet.offsetX = 0;
                bullet.offsetY = baseY;
                bullet.driftX = 0;
                bullet.driftY = 0;
            }
            if(bullet.active) {
                if(bullet.ticks % 3 == 0) {
                    bullet.frame++;
                }
                bullet.driftX -= 3;
                bullet.driftY = -((bullet.driftX * 5) / 24);
            } else
            if(MathUtil.nextInt(100) == 0) {
                bullet.active = true;
                bullet.offsetX = 0;
                bullet.offsetY = baseY;
                bullet.driftX = 0;
                bullet.driftY = 0;
            }
            // At the end of a cycle the frame wraps to 0, and the gem restarts at once with a 1 in
            // 100 chance, otherwise going idle.
            if(bullet.frame >= 7) {
                bullet.frame = 0;
                if(MathUtil.nextInt(100) == 0) {
                    bullet.active = true;
                    bullet.offsetX = 0;
                    bullet.offsetY = baseY;
                    bullet.driftX = 0;
                    bullet.driftY = 0;
                } else {
                    bullet.active = false;
                }
            }
        }
    }

    /**
     * Sparks animate in place on the same 7-frame cycle, but wake with a 1 in 5 chance and repeat
     * with a 1 in 3 chance, so they flicker more often than gems.
     */
    private static void updateSparks() {
        for(int i = 0; i < sparks.size(); i++) {
            Bullet bullet = (Bullet)sparks.elementAt(i);
            bullet.ticks++;
            if(bullet.active) {
                if(bullet.ticks % 3 == 0) {
                    bullet.frame++;
                }
            } else
            if(MathUtil.nextInt(5) == 0) {
                bullet.active = true;
            }
            if(bullet.frame >= 7) {
                bullet.frame = 0;
                if(MathUtil.nextInt(3) == 0) {
                    bullet.active = true;
                } else {
                    bullet.active = false;
                }
            }
        }
    }

    public static void checkTap() {
        // The hit area is a square of side 4 * padRadius centred on the pad.
        if(GameClient.touchPending && GameClient.isTouchInside(Hud.padX - 2 * Hud.padRadius, Hud.padY - 2 * Hud.padRadius, Hud.padRadius << 2, Hud.padRadius << 2)) {
            // map the touch angle around the pad centre to one of four directions
            int direction;
            // Angle bands (45, 135], (135, 225] and (225, 315] give indexes 3, 0 and 2; everything
            // else, including the wrap past 315, gives 1.
            if((direction = MathUtil.angle(GameClient.touchX - Hud.padX, GameClient.touchY - Hud.padY)) > 45 && direction <= 135) {
                direction = 3;
            } else
            if(direction > 135 && direction <= 225) {
                direction = 0;
            } else
            if(direction > 225 && direction <= 315) {
                direction = 2;
            } else {
                direction = 1;
            }
            GameClient.resetTouch();
            GameClient.touchHandled = true;
            GameClient.touchPending = false;
            Hud.pressedKey = BattleScreen.unitHud.keyCodes[direction];
            // update() decrements pressTicks, so the direction highlight lasts three ticks.
            Hud.pressTicks = 3;
            GameClient.keyStates[Hud.pressedKey] = true;
        }
    }

    public static void resetPause() {
        PacketHandler.initBackground(true);
        // render() skips the next five frames while the background is rebuilt.
        pauseTicks = 5;
    }
}
