/*
 * Shows a black waiting screen with a spinner while a map is prepared, and on a later frame runs
 * the setup that places the player on the new map. reset clears battle lists, caches and
 * selections, sets waiting and records the start time; update then does nothing until active and
 * ready are both true and either the frame rate is at most 20 or more than 15 seconds have passed.
 * After that it counts further frames while waiting, then prunes dead units, clears movement and
 * HUD state, applies placement for the current mode, and rebuilds the map state, spawn position
 * and camera. This class only ever clears active and ready, and it only reads mapCode and
 * mapVariant.
 */
package game5;

import e.com.silvershield.onepiece.Config;
import e.com.silvershield.onepiece.ElementList;
import e.com.silvershield.onepiece.Graphics;
import e.com.silvershield.onepiece.TextRenderer;

public final class MapScene extends BaseScreen {

    /**
     * Copied into AppState.speed during setup; the constructor starts it at -1.
     */
    public byte speed;
    /**
     * When not null, handed to the map loader during setup, before the session's route is cleared.
     */
    public byte[] savedRoute;
    /**
     * Set by reset from GameClient.currentTime and used by update for the elapsed-time gate.
     */
    private long startTime;
    public static boolean active;
    public static boolean ready;
    public static boolean waiting;
    /**
     * frameCount counts every update call since reset, while waitCount counts only the frames
     * spent waiting once the gate is open.
     */
    private int frameCount = 0;
    private int waitCount = 0;
    public static byte mapCode;
    public static byte stage;
    public static short mapVariant;

    static {
        Static.regClass(89);
        cinitclone();
    }

    public MapScene() {
        this.speed = (byte) -1;
    }
    
    /**
     * Called once from the static initializer to give the shared flags their starting values: not
     * ready, not active, stage 0 and waiting.
     */
    public static void cinitclone() {
    	ready = false;
    	active = false;
    	stage = (byte) 0;
    	waiting = true;
    }

    /**
     * Must run before update starts checking its gate, because it restarts the 15-second clock and
     * resets waiting and waitCount so the frame wait starts over. startTime is taken after
     * super.reset, so time spent in the parent reset does not count toward the gate. Setting
     * GameClient.mapState to null makes update build a fresh MapState instead of reusing the old
     * one.
     */
    public final void reset() {
        active = false;
        GameClient.overlay.enabled = false;
        waiting = true;
        BattleScreen.redrawAll = true;
        BattleScreen.inputLocked = false;
        BattleScreen.sendWaveEvent(1);
        super.reset();
        this.startTime = GameClient.currentTime;
        if (Hud.expanded) {
            Hud.expanded = false;
        }
        GameClient.pendingEvents.clear();
        BattleScreen.effects.clear();
        BattleScreen.projectiles.clear();
        BattleScreen.labels.clear();
        this.frameCount = 0;
        this.waitCount = 0;
        GameClient.mapState = null;
        BattleScreen.drops.clear();
        // The minimap and scroll scene instances are dropped only when the map loader reports a
        // loaded map; otherwise they are kept.
        if (GameClient.mapLoader.isLoaded()) {
            Hud.minimap = null;
            ScrollScene.instance = null;
        }
        BattleScreen.sendWaveEvent(2);
        PortraitCache.cache = null;
        IconCache.cache = null;
        Screen.current = null;
        ShopWindow.instance = null;
        DialogState.active = null;
        SlotBar.selected = null;
        ChatState.selected = null;
        RoomState.current = null;
        ShopState.current = null;
    }

    /**
     * Only requests a state change by setting GameClient.nextState; nothing here tears the scene
     * down.
     */
    public final void exit() {
        GameClient.nextState = 2;
    }

    /**
     * Each frame clears the whole screen to color 0, draws the wait text centred at Config.centerX
     * and half of Effects.height, and draws the spinner in the bottom-right corner. The spinner
     * frame is GameClient.tick modulo its frame count, so with 8 frames, tick 19 shows frame 3.
     * Any exception is printed and the frame is left as drawn so far.
     */
    public final void render(Graphics g) {
        try {
            GameClient.prepareCanvas(g);
            g.setColor(0);
            g.fillRect(0, 0, Config.screenWidth, Config.screenHeight);
            g.drawString(BaseHandler.waitText, Config.centerX, Effects.height / 2, 3);
            Sprites.loadingSpinner.draw(GameClient.tick % Sprites.loadingSpinner.frameCount, Config.screenWidth - Sprites.loadingSpinner.width, Config.screenHeight - Sprites.loadingSpinner.height, 0, 3, g);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void update() {
        try {
            ++this.frameCount;
            // The elapsed part is divided by 1000 before it is compared with 15, so a difference
            // of 15999 gives 15 and fails while 16000 gives 16 and passes; a frame rate of 20 or
            // lower opens the gate at once.
            if (active && ready && (Stats.fps.value() <= 20 || (GameClient.currentTime - this.startTime) / 1000L > 15L)) {
                BattleScreen.sendWaveEvent(3);
                // waitCount reaches 11 on the eleventh gated frame spent waiting, which clears
                // waiting; the setup below then runs on the next gated frame, the twelfth after
                // reset.
                if (waiting) {
                    ++this.waitCount;
                    if (this.waitCount > 10) {
                        waiting = false;
                        this.waitCount = 0;
                    }

                } else {
                    int i;
                    Unit unit;
                    // Stepping i back after a removal checks the same index again, so a unit that
                    // moves into the freed position is not skipped.
                    for (i = 0; i < BattleScreen.units.size(); ++i) {
                        unit = (Unit) BattleScreen.units.get(i);
                        if (unit == null || unit.dead) {
                            BattleScreen.units.remove(unit);
                            --i;
                        }
                    }

                    if (this.savedRoute != null) {
                        GameClient.mapLoader.load(this.savedRoute);
                    }

                    // The route, pending move, pending target and tick counter are cleared, and
                    // lastX and lastY are set to the camera position, so no movement from the
                    // previous map carries over.
                    BattleScreen.session.route = null;
                    BattleScreen.session.pendingMove = null;
                    BattleScreen.session.pendingTarget = null;
                    BattleScreen.session.moveDelay = 0;
                    BattleScreen.session.stopMoving();
                    BattleScreen.session.tickCount = 0;
                    BattleScreen.session.lastX = BattleScreen.session.cameraX;
                    BattleScreen.session.lastY = BattleScreen.session.cameraY;
                    BattleScreen.sendWaveEvent(4);
                    // The current unit is moved onto the camera position only when the session
                    // follows the camera and that unit can be found.
                    if (BattleScreen.session.followCamera && (unit = Unit.find(BattleScreen.session.currentUnit)) != null) {
                        unit.setPosition(BattleScreen.session.cameraX, BattleScreen.session.cameraY);
                    }

                    Hud.selectedRow = -1;
                    Hud.selectedColumn = -1;
                    Hud.listScroll.offset = 0;
                    Hud.listScroll.target = 0;
                    Hud.listScroll.velocity = 0;
                    Hud.pageScroll.offset = 0;
                    Commander.setActive(false);
                    boolean keepPaused = false;
                    if (AppState.gameMode == 3) {
                        // A random spawnTable row is picked, and a route of up to 200 steps is
                        // searched from that row's first two values to the camera's tile, which is
                        // the camera pixel position divided by AppState.tileSize.
                        Commander.heroIndex = MathUtil.randomIndex(Unit.spawnTable.length);
                        BattleScreen.session.route = GameClient.mapLoader.findRoute(Unit.spawnTable[Commander.heroIndex][0], Unit.spawnTable[Commander.heroIndex][1], BattleScreen.session.cameraX / AppState.tileSize, BattleScreen.session.cameraY / AppState.tileSize, 200, BattleScreen.session);
                    }

                    Dialog2 dialog;
                    Mob marker;
                    if (AppState.gameMode == 4) {
                        marker = null;

                        // Only the first marker whose kind is 4 is used; any later ones are
                        // ignored.
                        for (i = 0; i < Commander.markers.size(); ++i) {
                            Mob candidate;
                            if ((candidate = (Mob) Commander.markers.get(i)).kind == 4) {
                                marker = candidate;
                                break;
                            }
                        }

                        if (marker != null) {
                            (dialog = new Dialog2(marker.tileX, marker.tileY)).owner = marker.owner;
                            dialog.type = marker.slot;
                            dialog.active = false;

                            // Within each row, the first slot whose dialog has mode 0 receives the
                            // new dialog, and every later mode-0 slot in that same row has its
                            // dialog cleared; slots with any other mode are left alone. For a row
                            // of three, the columns are visited in the order 2, 1, 0.
                            for (i = 0; i < Commander.slotsByDir.length; ++i) {
                                int first = 1;

                                for (int j = 0; j < Commander.slotsByDir[i].length; ++j) {
                                    // columns 0 and 2 are visited in swapped order
                                    int column = j;
                                    if (j == 0) {
                                        column = 2;
                                    } else if (column == 2) {
                                        column = 0;
                                    }

                                    SceneManager slot;
                                    if ((slot = Commander.slotsByDir[i][column]).dialog != null && slot.dialog.mode == 0) {
                                        if (first != 0) {
                                            Commander.slotsByDir[i][column].openDialog(dialog, dialog.type);
                                            first = 0;
                                        } else {
                                            Commander.slotsByDir[i][column].dialog = null;
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no kind-4 marker, every slot's dialog is cleared, whatever its
                            // mode.
                            for (i = 0; i < Commander.slotsByDir.length; ++i) {
                                for (int j = 0; j < Commander.slotsByDir[i].length; ++j) {
                                    SceneManager slot;
                                    if ((slot = Commander.slotsByDir[i][j]).dialog != null) {
                                        Commander.slotsByDir[i][j].dialog = null;
                                    }
                                }
                            }
                        }
                    } else if (BattleScreen.mode == (byte) 0 && AppState.autoTravel) {
                        if (stage == (byte) 2) {
                            int outOfBounds;
                            // Out of bounds means a camera x below 100 or above mapWidth - 100;
                            // with mapWidth 1000, camera x 70 and 950 are both out, while 100 and
                            // 900 are not.
                            if (BattleScreen.session.cameraX >= 100 && BattleScreen.session.cameraX <= GameClient.mapLoader.mapWidth - 100) {
                                outOfBounds = 0;
                            } else {
                                outOfBounds = 1;
                            }

                            if (outOfBounds != 0) {
                                // i keeps the old camera x rounded down to a multiple of 24, so 70
                                // becomes 48 and 950 becomes 936; the camera then snaps to 0 or to
                                // the last tile, and the route is searched from i's tile to that
                                // edge tile on the same row.
                                i = BattleScreen.session.cameraX / 24 * 24;
                                if (BattleScreen.session.cameraX < 100) {
                                    BattleScreen.session.cameraX = 0;
                                } else {
                                    BattleScreen.session.cameraX = GameClient.mapLoader.mapWidth - AppState.tileSize;
                                }

                                BattleScreen.session.lastX = BattleScreen.session.cameraX;
                                BattleScreen.session.lastY = BattleScreen.session.cameraY;
                                BattleScreen.session.route = GameClient.mapLoader.findRoute(i / AppState.tileSize, BattleScreen.session.cameraY / AppState.tileSize, BattleScreen.session.cameraX / AppState.tileSize, BattleScreen.session.cameraY / AppState.tileSize, 20, BattleScreen.session);
                                BattleScreen.session.moveCount = 1;
                                Commander.isPaused = false;
                                // If no route is found, or the route is longer than 20 steps, the
                                // camera goes back to the rounded position and pause is set and
                                // kept.
                                if (BattleScreen.session.route == null || BattleScreen.session.route.length > 20) {
                                    BattleScreen.session.cameraX = i;
                                    Commander.isPaused = true;
                                    keepPaused = true;
                                }
                            }
                        } else if (stage == (byte) 1) {
                            // Stage 1 adds an effect at the camera position, tied to the session's
                            // current unit, target and facing, instead of moving the camera.
                            BattleScreen.addEffect((short) 32, 0, BattleScreen.session.cameraX, BattleScreen.session.cameraY, BattleScreen.session.currentUnit, BattleScreen.session.targetId, (byte) BattleScreen.session.facing, BattleScreen.session);
                        }
                    }

                    // Pause is cleared here unless the auto travel branch above kept it.
                    Commander.isPaused = keepPaused;
                    // After a reset this is null, so a new MapState is built and then initialised
                    // from the static mapCode and mapVariant.
                    if (GameClient.mapState == null) {
                        GameClient.mapState = new MapState();
                    }

                    GameClient.mapState.init(mapCode, mapVariant);
                    AppState.speed = this.speed;
                    GameClient.gameView.refresh();
                    Hud.titleTimer = 0;
                    // The division happens before the multiplication and drops the remainder, so a
                    // screen height of 320 and one of 321 both give 240.
                    GameClient.titleY = Config.screenHeight / 4 * 3;
                    // The title width is the measured text for the map id plus 20, never below
                    // 100; a measure of 60 gives 100, and one of 150 gives 170.
                    if ((Hud.titleWidth = TextRenderer.titleFont.measure(AppState.mapIdOf(GameClient.mapLoader.mapId)) + 20) < 100) {
                        Hud.titleWidth = 100;
                    }

                    // Only when BattleScreen.mode is 0, the first spawn row whose first two
                    // entries match the loaded map id and floor passes its remaining three entries
                    // to spawnAt; later matching rows are ignored.
                    if (AppState.spawnPoints != null && BattleScreen.mode == (byte) 0) {
                        for (i = 0; i < AppState.spawnPoints.length; ++i) {
                            if (AppState.spawnPoints[i][0] == GameClient.mapLoader.mapId && AppState.spawnPoints[i][1] == GameClient.mapLoader.floor) {
                                BattleScreen.session.spawnAt((byte) AppState.spawnPoints[i][2], (int) AppState.spawnPoints[i][3], (int) AppState.spawnPoints[i][4]);
                                break;
                            }
                        }
                    }

                    Camera.getInstance().refresh();
                    // The event queue is created only while it is null, and Tuning.apply(false)
                    // runs only at that creation and only when the phase is not negative.
                    if (BattleScreen.eventQueue == null) {
                        BattleScreen.eventQueue = new ElementList();
                        if (BattleScreen.phase >= 0) {
                            Tuning.apply(false);
                        }
                    }

                    if (GameClient.mapLoader.mapId == 1 && BattleScreen.phase == 14) {
                        BattleScreen.queueTarget(14, 0);
                    }

                    // The text for the map id is wrapped to width 70 and stored in
                    // AppState.mapTitleLines.
                    AppState.mapTitleLines = TextRenderer.textFont.wrap(AppState.mapIdOf(GameClient.mapLoader.mapId), 70);
                    Camera.getInstance().flush();
                }
            }

        } catch (Exception e) {
            // An exception during setup is printed, and the rest of that frame's setup is skipped,
            // leaving any state already changed as it is.
            e.printStackTrace();
        }
    }

}
