/*
 * Runs a side-scrolling stage in two modes chosen by bonusMode, with update advancing the state
 * each tick and paint drawing it back from the same static fields. Both modes scroll scrollX left
 * by scrollSpeed and derive bobOffset, coins and other particles from it along a slope of 5 pixels
 * per 24. Only the normal mode spawns and animates enemies and pickups, sends button presses and
 * timer expiry through Controller, and draws the timer bar, the entry row and the cursor. Tiles
 * load lazily on the first paint or enemy draw, and resetStage makes paint skip its next five
 * calls.
 */
package game4;

import game4.com.silvershield.onepiece.Canvas;
import game4.com.silvershield.onepiece.EntityList;
import game4.com.silvershield.onepiece.Screen;
import game4.com.silvershield.onepiece.Tile;

public final class StageScroller {

    /**
     * Four fifths of the screen height, computed as (height / 5) << 2, so height 320 gives 64 * 4
     * = 256; the division truncates first, so 321 also gives 256.
     */
    public static int spawnBaseY;
    public static int altitudeStep;
    public static int scrollSpeed;
    /**
     * Maps a particle's anim counter 0..4 to a frame row of tiles[6]; index 1 keeps its default 0,
     * so the rows run 2, 0, 1, 2, 3, and a particle is done once anim reaches the array length of
     * 5.
     */
    public static int[] animFrames;
    /**
     * Width of one scrolled tile column, and the side of the coin, pickup and enemy overlay frames
     * taken from tiles[6].
     */
    private static final int FRAME_SIZE = 48;
    public static Tile[] tiles;
    public static EntityList smokeList;
    public static EntityList flashList;
    public static EntityList enemyList;
    public static EntityList pickupList;
    public static EntityList coinList;
    public static int gapCount;
    public static int groundY;
    /**
     * Recomputed from scrollX on every update, so it is only valid after the first update call;
     * paint uses only its remainder modulo 10.
     */
    public static int bobOffset;
    public static int scrollX;
    public static boolean bonusMode;
    public static int floorY;
    public static int spawnCooldown;
    /**
     * Number of paint calls still to skip; resetStage sets it to 5 and each skipped call uses one.
     */
    public static int pauseFrames;
    public static int cooldownTicks;
    /**
     * Together with timerBase gives the remaining time as timerBase - (Game.clock - startTime),
     * which paint shows and update tests for expiry.
     */
    public static long startTime;
    public static int timerBase;

    static {
        Static.regClass(0x05);
        cinitclone();
    }

    /**
     * Resets the entity lists and counters and derives layout from the current Screen size;
     * scrollX, groundY, bobOffset and tiles are left as they are, so a second call keeps loaded
     * images and the scroll position.
     */
    public static void cinitclone() {
        smokeList = new EntityList();
        flashList = new EntityList();
        enemyList = new EntityList();
        pickupList = new EntityList();
        coinList = new EntityList();
        pauseFrames = 0;
        cooldownTicks = 0;

        spawnBaseY = ((Screen.height / 5) << 2);
        // Used only in the spawn height: with width 240 it is 80, and (240 - 80) / 48 * 10 = 3 *
        // 10 = 30 pixels are taken off the enemy's y.
        altitudeStep = (Screen.width / 3);
        scrollSpeed = 6;

        animFrames = new int[5];
        animFrames[0] = 2;
        animFrames[2] = 1;
        animFrames[3] = 2;
        animFrames[4] = 3;

        bonusMode = false;
        // Baseline for the timer bar (20 pixels above it) and for the centre row of data entries.
        floorY = (Screen.height - 20);
        spawnCooldown = 0;
    }

    /**
     * Stores mode as the player's aiState; mode 1 also spawns one enemy at once, mode 2 sets
     * PlayerUnit.phase to 2 and clears waitTicks, and any other value only stores aiState, and
     * update's timer-expiry check runs only while aiState is 0.
     */
    public static void setMode(byte mode) {
        BattleScreen2.player.aiState = mode;
        Particle enemy;
        if (mode == 1) {
            (enemy = new Particle()).lane = BattleScreen2.player.facing;
            enemy.x = Screen.width + 48;
            // Same formula as the random spawn in update: with spawnBaseY 256, lane 1 and width
            // 240, y = 256 - 48 + 24 - 30 = 202.
            enemy.y = spawnBaseY - 48 + enemy.lane * 24
                    - (Screen.width - altitudeStep) / 48 * 10;
            enemy.frame = RandomUtil.nextInt(2);
            enemyList.add(enemy);
        } else if (mode == 2) {
            PlayerUnit.phase = 2;
            BattleScreen2.player.waitTicks = 0;
        }
    }

    public static void paint(final Canvas canvas) {
        // While counting down nothing at all is drawn, including the screen frame and the player.
        if (pauseFrames > 0) {
            --pauseFrames;
            return;
        }
        // The bonus branch draws background and ground with the slope reversed (+col * 10), takes
        // smoke and flashes both from tiles[7], and draws no enemies, pickups, timer row or
        // cursor.
        if (bonusMode) {
            final Canvas canvas2 = canvas;
            if (Game.screen != null) {
                Game.screen.renderFrame(canvas2);
            }
            if (tiles == null) {
                loadImages();
            }
            // Two extra columns cover the partial columns at both edges; width 240 gives 5 + 2 = 7
            // columns.
            final int columns = 2 + Screen.width / FRAME_SIZE;
            // scrollX only decreases, and Java's remainder keeps the dividend's sign, so this lies
            // in -47..0 and the first column starts at or left of x = 0; scrollX -100 gives -4.
            final int offsetX = 0 + (scrollX % FRAME_SIZE);
            // In normal mode bobOffset is non-negative so this adds 0..9; in bonus mode bobOffset
            // is negative and it adds -9..0.
            final int baseY = groundY + bobOffset % 10;
            int tileIndex = 0;
            for (int col = 0; col < columns; ++col) {
                canvas2.drawRegion(tiles[2], 0, 0, FRAME_SIZE, 128, 2, offsetX + col * FRAME_SIZE,
                        baseY - 128 + col * 10, 0);
            }
            for (int col = 0; col < columns; ++col) {
                final int columnX = offsetX + col * FRAME_SIZE;
                canvas2.drawRegion(tiles[5], tileIndex % 3 * 24, 0, FRAME_SIZE, 24, 0, columnX,
                        baseY + col * 10 - (24 >> 2), 0);
                // The loop runs while row <= rows, so one row more than the quotient is drawn
                // below the top tile; height 320, baseY 200 and col 0 give (320 - 200 + 6) / 24 =
                // 5, so rows 0..5.
                for (int row = 0, rows = (Screen.height - baseY + col * 10 + (24 >> 2)) / 24;
                        row <= rows; ++row) {
                    // tileIndex grows with every ground tile, so tileIndex % 3 * 24 cycles the
                    // source x through 0, 24 and 48 and neighbouring tiles vary.
                    ++tileIndex;
                    canvas2.drawRegion(tiles[5], tileIndex % 3 * 24, 0, 48, 24, 0, columnX,
                            baseY + col * 10 - (24 >> 2) + (row + 1) * 24, 0);
                }
                ++tileIndex;
            }
            for (int i = 0; i < smokeList.size(); ++i) {
                final Particle smoke = (Particle) smokeList.get(i);
                canvas2.drawRegion(tiles[7], 0, smoke.frame * 24, 24, 24, 0, offsetX + smoke.x,
                        baseY + smoke.y - 24, 0);
            }
            for (int i = 0; i < flashList.size(); ++i) {
                final Particle flash;
                if ((flash = (Particle) flashList.get(i)).active) {
                    canvas2.drawRegion(tiles[7], 0, flash.frame * 24, 24, 24, 0,
                            flash.worldX + flash.x + flash.vel, flash.worldY + flash.y + flash.hop, 0);
                }
            }
            for (int i = 0; i < coinList.size(); ++i) {
                final Particle coin = (Particle) coinList.get(i);
                canvas2.drawRegion(tiles[6], 0, animFrames[coin.anim] * FRAME_SIZE, FRAME_SIZE, FRAME_SIZE,
                        0, coin.x + coin.worldX, coin.y + coin.worldY - 3, 33);
            }
            BattleScreen2.player.draw(canvas2);
        } else {
            if (tiles == null) {
                loadImages();
            }
            if (Game.screen != null) {
                Game.screen.renderFrame(canvas);
            }
            final int columns = 2 + Screen.width / FRAME_SIZE;
            final int offsetX = 0 + (scrollX % FRAME_SIZE);
            final int baseY = groundY + bobOffset % 10;
            int tileIndex = 0;
            for (int col = 0; col < columns; ++col) {
                // In normal mode each column sits 10 pixels higher than the one to its left,
                // matching the rising ground drawn below it.
                canvas.drawImage(tiles[2], offsetX + col * FRAME_SIZE, baseY - 128 - col * 10, 0);
            }
            for (int col = 0; col < columns; ++col) {
                final int columnX = offsetX + col * FRAME_SIZE;
                canvas.drawRegion(tiles[5], tileIndex % 3 * 24, 0, FRAME_SIZE, 24, 0, columnX,
                        baseY - col * 10 - (24 >> 2), 0);
                for (int row = 0, rows = (Screen.height - baseY + col * 10 + (24 >> 2)) / 24;
                        row <= rows; ++row) {
                    ++tileIndex;
                    canvas.drawRegion(tiles[5], tileIndex % 3 * 24, 0, 48, 24, 0, columnX,
                            baseY - col * 10 - (24 >> 2) + (row + 1) * 24, 0);
                }
                ++tileIndex;
            }
            for (int i = 0; i < smokeList.size(); ++i) {
                final Particle smoke = (Particle) smokeList.get(i);
                canvas.drawRegion(tiles[0], 0, smoke.frame * 24, 24, 24, 0, offsetX + smoke.x,
                        baseY + smoke.y - 24, 0);
            }
            for (int i = 0; i < flashList.size(); ++i) {
                final Particle flash;
                if ((flash = (Particle) flashList.get(i)).active) {
                    canvas.drawRegion(tiles[1], 0, flash.frame * 24, 24, 24, 0, flash.worldX + flash.x + flash.vel,
                            flash.worldY + flash.y + flash.hop, 0);
                }
            }
            // enemies behind the player are drawn before it, the rest after
            for (int i = 0; i < enemyList.size(); ++i) {
                Particle enemy;
                // An enemy whose lane equals lastFacing fails this test and is drawn in the second
                // pass, after the player.
                if ((enemy = (Particle) enemyList.get(i)).lane < BattleScreen2.player.lastFacing) {
                    paintEnemy(canvas, enemy);
                }
            }
            for (int i = 0; i < coinList.size(); ++i) {
                final Particle coin = (Particle) coinList.get(i);
                canvas.drawRegion(tiles[6], 0, animFrames[coin.anim] * FRAME_SIZE, FRAME_SIZE, FRAME_SIZE,
                        0, coin.x + coin.worldX, coin.y + coin.worldY - 3, 33);
            }
            BattleScreen2.player.draw(canvas);
            for (int i = 0; i < enemyList.size(); ++i) {
                Particle enemy;
                if ((enemy = (Particle) enemyList.get(i)).lane >= BattleScreen2.player.lastFacing) {
                    paintEnemy(canvas, enemy);
                }
            }
            for (int i = 0; i < pickupList.size(); ++i) {
                final Particle pickup = (Particle) pickupList.get(i);
                canvas.drawRegion(tiles[6], 0, animFrames[pickup.anim] * FRAME_SIZE, FRAME_SIZE, FRAME_SIZE,
                        0, pickup.x, pickup.y, 33);
            }
            if (PacketHandler.dataEntries != null) {
                canvas.setColor(0);
                // Black backing one pixel left of and above the bar's origin; the remaining time
                // passed below can go negative once the timer has run out.
                canvas.fillRect(Screen.centerX - 40 - 1, floorY - 20 - 1, 81, 8);
                ChatState.drawTimer(canvas, (byte) 1, (int) (timerBase - (Game.clock - startTime)), timerBase,
                        Screen.centerX - 40, floorY - 20, 0, 7,
                        80, 4, false, 0, false);
                final Canvas canvas2 = canvas;
                // Centres the row: 5 entries with cellSize 16 give centerX - 32, so the middle
                // entry sits on centerX; with an even count the row sits half a cell to the left.
                final int startX = Screen.centerX - PacketHandler.dataEntries.length / 2 * ChatState.cellSize;
                final int count = PacketHandler.dataEntries.length;
                for (int column = 0; column < count; ++column) {
                    final int slot = column;
                    // Source x is 0 for the first slot, 2 * cellSize for the last and cellSize
                    // between; a single entry takes 0 because the first test wins.
                    int frameX = ChatState.cellSize;
                    if (slot == 0) {
                        frameX = 0;
                    } else if (slot == count - 1) {
                        frameX = ChatState.cellSize << 1;
                    }
                    canvas2.drawRegion(Assets.tileSheet, frameX, 0, ChatState.cellSize, ChatState.cellSize, 0,
                            startX + column * ChatState.cellSize - ChatState.cellSize / 2,
                            floorY - ChatState.cellSize / 2, 0);
                    canvas2.drawImage(PacketHandler.dataEntries[column], startX + column * ChatState.cellSize, floorY, 3);
                    // Highlights slots 0..PlayerUnit.lastTargetY inclusive, and update adds one to
                    // lastTargetY per sent button press, so each press highlights one more slot.
                    if (slot <= PlayerUnit.lastTargetY) {
                        canvas2.drawRegion(Assets.highlight, 0, 0, ChatState.cellSize, ChatState.cellSize, 0,
                                startX + column * ChatState.cellSize - ChatState.cellSize / 2,
                                floorY - ChatState.cellSize / 2, 0);
                    }
                }
            }
            canvas.drawImage(ChatState.cursors[0], ChatState.cursorX, ChatState.cursorY, 3);
            // handleTap sets flashTicks to 3 and update counts it down, so the chosen direction's
            // cursor is drawn for about three ticks.
            for (int dir = 0; dir < 4; ++dir) {
                if (ChatState.flashTicks > 0 && BattleScreen2.overlay.dirs[dir] == ChatState.target) {
                    ChatState.drawCursor(canvas, dir);
                }
            }
        }
    }

    /**
     * Draws the enemy body from tiles[3] or tiles[4] (frame is 0 or 1), a second layer from
     * tiles[6] that alternates rows 2 and 3 every three ticks, and while active an overlay whose
     * row comes from animFrames and which moves 3 pixels right per anim step.
     */
    private static void paintEnemy(final Canvas canvas, final Particle particle) {
        if (tiles == null) {
            loadImages();
        }
        canvas.drawImage(tiles[3 + particle.frame], particle.x + particle.worldX, particle.y + particle.worldY + 10, 33);
        canvas.drawRegion(tiles[6], 0, (2 + Game.tickCount / 3 % 2) * FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, 0,
                particle.x + particle.worldX - 24 + 6, particle.y + particle.worldY + 14, 33);
        if (particle.active) {
            canvas.drawRegion(tiles[6], 0, animFrames[particle.anim] * FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, 0,
                    particle.x + particle.worldX - 24 + particle.anim * 3, particle.y + particle.worldY + 14, 33);
        }
    }

    /**
     * Indices in use: 0 normal smoke, 1 normal flashes, 2 background, 3 and 4 enemy bodies, 5
     * ground, 6 coins, pickups and enemy overlays, 7 bonus smoke and flashes.
     */
    private static void loadImages() {
        tiles = new Tile[8];
        for (int i = 0; i < tiles.length; ++i) {
            if (i == 5) {
                tiles[i] = Tile.load("/bg/b03.png");
            } else {
                tiles[i] = Tile.load("/bg/redline" + i + ".png");
            }
        }
    }

    public static void update() {
        if (bonusMode) {
            if (Game.screen != null) {
                Game.screen.update();
            }
            // Each tick moves the scene 6 pixels left; bobOffset, coins and enemies all follow
            // this value.
            scrollX -= scrollSpeed;
            // Bonus slope is downward: scrollX -48 gives -240 / 24 = -10.
            bobOffset = scrollX * 5 / 24;
            updateSmoke();
            updateFlashes();
            if (RandomUtil.nextInt(10) == 0) {
                final Particle coin = new Particle();
                coin.x = 0 + RandomUtil.nextInt(Screen.width);
                // Spawns on the downward bonus slope: x = 100 gives 100 / 24 * 5 = 20 below
                // groundY; normal mode subtracts instead.
                coin.y = groundY + coin.x / 24 * 5;
                coinList.add(coin);
            }
            for (int i = 0; i < coinList.size(); ++i) {
                final Particle coin = (Particle) coinList.get(i);
                coin.worldX -= scrollSpeed;
                // worldY tracks worldX along the slope: after four ticks worldX is -24 and worldY
                // is -5 here, +5 in normal mode.
                coin.worldY = coin.worldX * 5 / 24;
                if (Game.tickCount % 2 == 0) {
                    ++coin.anim;
                }
                // anim grows every other tick, so a coin lives about ten ticks; i is stepped back
                // after removal so the loop rechecks index i.
                if (coin.anim >= animFrames.length) {
                    coinList.remove(coin);
                    --i;
                }
            }
            BattleScreen2.player.walk();
        } else {
            if (Game.screen != null) {
                Game.screen.update();
            }
            // Counting down here ends the cursor highlight that paint draws.
            if (ChatState.flashTicks > 0) {
                --ChatState.flashTicks;
            }
            scrollX -= scrollSpeed;
            bobOffset = -(scrollX * 5) / 24;
            updateSmoke();
            updateFlashes();
            // Pickups move by their own velocity through advance and vanish after five anim steps,
            // like coins.
            for (int i = 0; i < pickupList.size(); ++i) {
                final Particle pickup;
                (pickup = (Particle) pickupList.get(i)).advance();
                if (Game.tickCount % 2 == 0) {
                    ++pickup.anim;
                }
                if (pickup.anim >= animFrames.length) {
                    pickupList.remove(pickup);
                    --i;
                }
            }
            for (int i = 0; i < coinList.size(); ++i) {
                final Particle coin = (Particle) coinList.get(i);
                coin.worldX -= scrollSpeed;
                coin.worldY = -(coin.worldX * 5) / 24;
                if (Game.tickCount % 2 == 0) {
                    ++coin.anim;
                }
                if (coin.anim >= animFrames.length) {
                    coinList.remove(coin);
                    --i;
                }
            }
            // After a spawn at least 70 ticks pass before another; then each tick has a 1 in 80
            // chance, and only while PlayerUnit.phase is 0.
            if (spawnCooldown > 0) {
                --spawnCooldown;
            } else if (RandomUtil.nextInt(80) == 0 && PlayerUnit.phase == 0) {
                spawnCooldown = 70;
                Particle enemy;
                (enemy = new Particle()).lane = BattleScreen2.player.facing;
                enemy.x = Screen.width + 48;
                enemy.y = spawnBaseY - 48 + enemy.lane * 24
                        - (Screen.width - altitudeStep) / 48 * 10;
                enemy.frame = RandomUtil.nextInt(2);
                enemyList.add(enemy);
            }
            for (int i = 0; i < enemyList.size(); ++i) {
                final Particle enemy = (Particle) enemyList.get(i);
                enemy.worldX -= scrollSpeed;
                enemy.worldY = -(enemy.worldX * 5) / 24;
                // An active overlay steps every third tick and turns off at anim 5, about 15
                // ticks; an inactive one restarts from 0 with a 1 in 4 chance per tick.
                if (enemy.active) {
                    if (Game.tickCount % 3 == 0) {
                        ++enemy.anim;
                        if (enemy.anim >= animFrames.length) {
                            enemy.active = false;
                        }
                    }
                } else if (RandomUtil.nextInt(4) == 0) {
                    enemy.anim = 0;
                    enemy.active = true;
                }
                // With width 240 the limit is -312, so at 6 pixels per tick an enemy is removed on
                // its 53rd tick.
                if (enemy.worldX < -(Screen.width + 72)) {
                    enemyList.remove(enemy);
                    --i;
                }
            }
            BattleScreen2.player.updateMovement();
            // Only one button is handled per tick, tested in the order 1, 2, 3, 0; each is sent as
            // (0, button), consumed so it is not handled again, and advances lastTargetY.
            if (Game.wasPressed(1)) {
                Controller.instance().send((byte) 0, (byte) 1);
                Game.consume(1);
                ++PlayerUnit.lastTargetY;
            } else if (Game.wasPressed(2)) {
                Controller.instance().send((byte) 0, (byte) 2);
                Game.consume(2);
                ++PlayerUnit.lastTargetY;
            } else if (Game.wasPressed(3)) {
                Controller.instance().send((byte) 0, (byte) 3);
                Game.consume(3);
                ++PlayerUnit.lastTargetY;
            } else if (Game.wasPressed(0)) {
                Controller.instance().send((byte) 0, (byte) 0);
                Game.consume(0);
                ++PlayerUnit.lastTargetY;
            }
            // While phase is 1 or 11 each tick has a 1 in 3 chance to emit a pickup near the
            // player's spawn point that starts with the player's velocity.
            if (PlayerUnit.phase == 1 || PlayerUnit.phase == 11) {
                if (RandomUtil.nextInt(3) == 0) {
                    final Particle pickup = new Particle();
                    pickup.x = BattleScreen2.player.spawnX + 10 + RandomUtil.nextSpan(30);
                    pickup.y = BattleScreen2.player.spawnY + 18 + RandomUtil.nextSpan(4);
                    pickup.velX = BattleScreen2.player.velX;
                    pickup.velY = BattleScreen2.player.velY;
                    pickupList.add(pickup);
                }
            }
            if (RandomUtil.nextInt(10) == 0) {
                final Particle coin = new Particle();
                coin.x = 0 + RandomUtil.nextInt(Screen.width);
                coin.y = groundY - coin.x / 24 * 5;
                coinList.add(coin);
            }
            // Once time has run out, (0, 10) is sent and then 40 ticks are counted off before the
            // next check, so it is resent every 41 ticks while aiState stays 0.
            if (BattleScreen2.player.aiState == 0) {
                if (cooldownTicks > 0) {
                    --cooldownTicks;
                } else if (timerBase - (Game.clock - startTime) <= 0L) {
                    Controller.instance().send((byte) 0, (byte) 10);
                    cooldownTicks = 40;
                }
            }
        }
    }

    private static void updateFlashes() {
        for (int i = 0; i < flashList.size(); ++i) {
            final Particle flash = (Particle) flashList.get(i);
            ++flash.ticks;
            // A flash with worldX and vel both 0 is moved back to groundY, so flashes sit on the
            // current ground line.
            if (flash.worldX == 0 && flash.vel == 0) {
                flash.worldX = 0;
                flash.worldY = groundY;
                flash.vel = 0;
                flash.hop = 0;
            }
            if (flash.active) {
                if (flash.ticks % 3 == 0) {
                    ++flash.frame;
                }
                // vel falls 3 per active tick and hop follows the slope: after eight ticks vel is
                // -24 and hop is 5, so the flash is drawn 24 pixels left and 5 lower.
                flash.vel -= 3;
                flash.hop = -(flash.vel * 5) / 24;
            } else if (RandomUtil.nextInt(100) == 0) {
                flash.active = true;
                flash.worldX = 0;
                flash.worldY = groundY;
                flash.vel = 0;
                flash.hop = 0;
            }
            // Seven frames advance every third tick, about 21 ticks; on wrap a flash restarts at
            // the origin with a 1 in 100 chance, otherwise it goes inactive until the per-tick 1
            // in 100 restart above.
            if (flash.frame >= 7) {
                flash.frame = 0;
                if (RandomUtil.nextInt(100) == 0) {
                    flash.active = true;
                    flash.worldX = 0;
                    flash.worldY = groundY;
                    flash.vel = 0;
                    flash.hop = 0;
                } else {
                    flash.active = false;
                }
            }
        }
    }

    /**
     * Smoke cycles the same seven frames but does not move; an inactive puff resumes with a 1 in 5
     * chance per tick, and on wrap it continues with a 1 in 3 chance.
     */
    private static void updateSmoke() {
        for (int i = 0; i < smokeList.size(); ++i) {
            final Particle smoke = (Particle) smokeList.get(i);
            ++smoke.ticks;
            if (smoke.active) {
                if (smoke.ticks % 3 == 0) {
                    ++smoke.frame;
                }
            } else if (RandomUtil.nextInt(5) == 0) {
                smoke.active = true;
            }
            if (smoke.frame >= 7) {
                smoke.frame = 0;
                if (RandomUtil.nextInt(3) == 0) {
                    smoke.active = true;
                } else {
                    smoke.active = false;
                }
            }
        }
    }

    /**
     * Accepts a pending tap inside a square of side 4 * cursorRadius centred on the cursor, maps
     * angleOf's result to a direction index ((45,135] to 3, (135,225] to 0, (225,315] to 2, else
     * 1), clears tapPending so the tap is used once, then sets the target through overlay.dirs,
     * starts a three-tick highlight and marks that target in dirLocked.
     */
    public static void handleTap() {
        if (Game.tapPending && Game.contains(ChatState.cursorX - 2 * ChatState.cursorRadius,
                ChatState.cursorY - 2 * ChatState.cursorRadius, ChatState.cursorRadius << 2, ChatState.cursorRadius << 2)) {
            final int angle = RandomUtil.angleOf(Game.tapX - ChatState.cursorX, Game.tapY - ChatState.cursorY);
            int dir;
            if (angle > 45 && angle <= 135) {
                dir = 3;
            } else if (angle > 135 && angle <= 225) {
                dir = 0;
            } else if (angle > 225 && angle <= 315) {
                dir = 2;
            } else {
                dir = 1;
            }
            Game.clearSelection();
            Game.selecting = true;
            Game.tapPending = false;
            ChatState.target = BattleScreen2.overlay.dirs[dir];
            ChatState.flashTicks = 3;
            Game.dirLocked[ChatState.target] = true;
        }
    }

    /**
     * Sets up the scene and then suppresses the next five paint calls.
     */
    public static void resetStage() {
        PacketHandler.setupScene(true);
        pauseFrames = 5;
    }
}
