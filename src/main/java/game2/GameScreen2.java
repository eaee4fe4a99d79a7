/*
 * Shows a loading screen while a map is entered, then finishes the entry. resetGame clears shared
 * screen, camera, effect and window state and records the start time, and paint draws a black
 * background, a logo and an animated loading icon. Each update only counts frames until the static
 * active and loaded flags are both set and either the loader has at most 20 pending items or the
 * reset was more than 15 seconds ago. It then spends 11 frames warming up before the entry setup:
 * pruning units, restoring saved state, stopping the player, resetting the camera, mode-specific
 * path or weapon-slot setup, applying the pending request and starting the network client.
 */
package game2;

import game2.com.silvershield.onepiece.Canvas;
import game2.com.silvershield.onepiece.Display;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.text.TextMeasure;
import game2.com.silvershield.onepiece.text.TextWrap;

final public class GameScreen2 extends Scene {

    /**
     * Must be set true elsewhere, together with loaded, before update gets past its wait;
     * resetGame clears it.
     */
    public static boolean active;
    private long startTime;
    public static boolean loaded;
    /**
     * True while update is still counting warmup frames; resetGame and the static reset set it
     * back to true, and update clears it after 11 qualifying frames.
     */
    public static boolean firstFrame;
    /**
     * Selects the auto-enter behaviour in update when the screen mode is 0 and autoEnter is on: 2
     * snaps the player off a world edge, 1 sends an action, and other values do nothing there.
     */
    public static byte pathMode;
    /**
     * Incremented on every update call, including frames spent waiting; resetGame sets it back to
     * 0.
     */
    private int frameCount = 0;
    /**
     * Counts qualifying frames while firstFrame is true and goes back to 0 once the warmup ends.
     */
    private int warmupFrames = 0;
    /**
     * Starts at -1 and is copied into Config.viewMode during the entry setup.
     */
    public byte viewMode = -1;
    /**
     * Passed with pendingId to Game.request.apply during the entry setup.
     */
    public static byte pendingMode;
    public static short pendingId;
    /**
     * When non-null, handed to Game.world.restore before the player state is cleared.
     */
    public byte[] savedState;

    static {
        Static.regClass(89);
        cinitclone();
    }

    public static void cinitclone() {
        active = false;
        loaded = false;
        firstFrame = true;
        pathMode = 0;
    }

    /**
     * Order matters around the superclass call: level 1 is unloaded before super.resetGame and
     * level 2 after it, and startTime is read only after the superclass reset, so the 15-second
     * timeout in update counts from here. Game.request is nulled so that update builds a fresh
     * one.
     */
    public final void resetGame() {
        active = false;
        Game.input.pressed = false;
        firstFrame = true;
        GameScreen.needsRefresh = true;
        GameScreen.paused = false;
        GameScreen.unloadLevel(1);
        super.resetGame();
        this.startTime = Game.currentTime;
        if (Camera.locked) {
            Camera.locked = false;
        }
        Game.effects.clear();
        GameScreen.enemies.clear();
        GameScreen.popups.clear();
        GameScreen.pendingHits.clear();
        this.frameCount = 0;
        this.warmupFrames = 0;
        Game.request = null;
        GameScreen.hitQueue.clear();
        // Only a world that reports it needs reloading loses the camera cache and the scroll-layer
        // sprites.
        if (Game.world.needsReload()) {
            Camera.cache = null;
            ScrollLayer.sprites = null;
        }
        GameScreen.unloadLevel(2);
        // Drops the current quest, hotbar, session and each static window instance listed, so none
        // from the previous map stays reachable through these fields.
        Quest.current = null;
        TradeWindow.instance = null;
        ShopWindow.instance = null;
        ChatWindow.instance = null;
        MailWindow.instance = null;
        Hotbar.current = null;
        Session.current = null;
        PartyWindow.instance = null;
        GuildWindow.instance = null;
    }

    public final void setPhase() {
        Game.loadState = 2;
    }

    /**
     * The icon frame cycles with Game.tick: with 8 frames, tick 19 shows frame 3. Subtracting the
     * frame size from the display size puts the icon in the bottom-right corner. Any exception is
     * printed and swallowed, so a failed draw is not thrown to the caller.
     */
    public final void paint(Canvas canvas) {
        try {
            Game.prepareCanvas(canvas);
            canvas.setColor(0);
            canvas.fillRect(0, 0, Display.width, Display.height);
            canvas.drawImage(Gfx.logo, Display.centerX, Effects.areaHeight / 2, 3);
            BasePanel.loadingIcon.drawFrame(Game.tick % BasePanel.loadingIcon.frameCount, Display.width - BasePanel.loadingIcon.frameWidth, Display.height - BasePanel.loadingIcon.frameHeight, 0, 3, canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update() {
        try {
            // Counted on every call, even while still waiting.
            this.frameCount++;
            // Waits until loading is nearly finished or 15 seconds have passed
            if (active && loaded && (Loader.instance.pendingCount() <= 20 || (Game.currentTime - this.startTime) / 1000 > 15)) {
                // Reached only when both flags are set. The timeout uses whole seconds, so 15999
                // ms since reset gives 15 and keeps waiting, while 16000 ms gives 16 and passes.
                // Level 3 is unloaded on every qualifying frame, warmup included.
                GameScreen.unloadLevel(3);
                int i;
                Entity2 entity;
                // warmupFrames goes 1 to 11, and on the 11th qualifying frame firstFrame clears,
                // so the setup below first runs on the 12th.
                if (firstFrame) {
                    this.warmupFrames++;
                    if (this.warmupFrames > 10) {
                        firstFrame = false;
                        this.warmupFrames = 0;
                    }
                } else {
                    int column;
                    ScreenHolder screenHolder;
                    // Removes null and removed units; the i-- re-checks the index the next element
                    // shifts into, so two removed units in a row are both dropped.
                    for (i = 0; i < GameScreen.units.size(); i++) {
                        entity = (Entity2) GameScreen.units.get(i);
                        if (entity == null || entity.removed) {
                            GameScreen.units.remove(entity);
                            i--;
                        }
                    }
                    if (this.savedState != null) {
                        Game.world.restore(this.savedState);
                    }
                    // Clears the player's path, target and action, and sets the destination to the
                    // current position so no movement carries over into the new map.
                    GameScreen.state.path = null;
                    GameScreen.state.target = null;
                    GameScreen.state.targetItem = null;
                    GameScreen.state.action = (byte) 0;
                    GameScreen.state.stopMoving();
                    GameScreen.state.combo = (byte) 0;
                    GameScreen.state.destX = GameScreen.state.x;
                    GameScreen.state.destY = GameScreen.state.y;
                    GameScreen.unloadLevel(4);
                    // Only a registered player has its entity moved to the stored position; a
                    // missing entity is skipped.
                    if (GameScreen.state.registered) {
                        entity = Entity2.find(GameScreen.state.id);
                        if (entity != null) {
                            entity.setPosition(GameScreen.state.x, GameScreen.state.y);
                        }
                    }
                    // A camera target of -1 and zeroed pan and shake drop any camera motion left
                    // from before.
                    Camera.targetX = -1;
                    Camera.targetY = -1;
                    Camera.pan.offset = 0;
                    Camera.pan.velocity = 0;
                    Camera.pan.time = 0;
                    Camera.shake.amount = 0;
                    GameState.setTargetMode(false);
                    // GameState.started is overwritten with this after the mode branches, so it
                    // ends true only when the edge-snap fallback below is taken.
                    boolean keepStarted = false;
                    // Mode 3 picks a random spawn point and asks for a path of up to 200 steps
                    // from it to the player's tile, which is found by dividing the pixel position
                    // by the tile size.
                    if (Config.gameMode == 3) {
                        GameState.count = MathUtil.random(Entity2.spawnPoints.length);
                        GameScreen.state.path = Game.world.findPath(Entity2.spawnPoints[GameState.count][0], Entity2.spawnPoints[GameState.count][1], GameScreen.state.x / Config.tileSize, GameScreen.state.y / Config.tileSize, 200, GameScreen.state);
                    }
                    // Mode 4 looks for the first outgoing item of type 4; later matches are
                    // ignored.
                    if (Config.gameMode == 4) {
                        Item found = null;
                        for (i = 0; i < GameState.outgoing.size(); i++) {
                            Item item = (Item) GameState.outgoing.get(i);
                            if (item.type == (byte) 4) {
                                found = item;
                                break;
                            }
                        }
                        if (found != null) {
                            // The command copies the item's id, name, icon and count and starts
                            // unselected.
                            Command command = new Command(found.id, found.name);
                            command.icon = found.icon;
                            command.count = found.count;
                            command.selected = false;
                            // In each row, the first holder whose popup has kind 0 gets the
                            // command, and any later kind-0 holders in that row lose their popup;
                            // firstFree restarts at each row. With three columns the visit order
                            // is 2, 1, 0, so if columns 2 and 0 both hold kind 0, column 2 is
                            // assigned and column 0 is cleared.
                            for (i = 0; i < GameState.weaponSlots.length; i++) {
                                int firstFree = 1;
                                for (int slot = 0; slot < GameState.weaponSlots[i].length; slot++) {
                                    // Columns 0 and 2 are visited in swapped order
                                    column = slot;
                                    if (slot == 0) {
                                        column = 2;
                                    } else if (column == 2) {
                                        column = 0;
                                    }
                                    screenHolder = GameState.weaponSlots[i][column];
                                    if (screenHolder.popup != null && screenHolder.popup.kind == 0) {
                                        if (firstFree != 0) {
                                            GameState.weaponSlots[i][column].assign(command, command.count);
                                            firstFree = 0;
                                        } else {
                                            GameState.weaponSlots[i][column].popup = null;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without such an item, every popup in every weapon slot is cleared,
                            // whatever its kind.
                            for (i = 0; i < GameState.weaponSlots.length; i++) {
                                for (int j = 0; j < GameState.weaponSlots[i].length; j++) {
                                    screenHolder = GameState.weaponSlots[i][j];
                                    if (screenHolder.popup != null) {
                                        GameState.weaponSlots[i][j].popup = null;
                                    }
                                }
                            }
                        }
                    } else if (GameScreen.mode == (byte) 0 && Config.autoEnter) {
                        // This branch runs only when the game mode is not 4 (mode 3 can still
                        // reach it), the screen mode is 0 and autoEnter is on.
                        if (pathMode == (byte) 2) {
                            // Within 100 px of either world edge, the player is moved onto the
                            // edge and a path of at most 20 steps is sought from the snapped
                            // position. For x = 70, snappedX is 48 and x becomes 0. For a
                            // 2000-wide world and x = 1950, snappedX is 1944 and x becomes 2000
                            // minus the tile size.
                            if (GameScreen.state.x < 100 || GameScreen.state.x > Game.world.width - 100) {
                                int snappedX = (GameScreen.state.x / 24) * 24;
                                if (GameScreen.state.x < 100) {
                                    GameScreen.state.x = 0;
                                } else {
                                    GameScreen.state.x = Game.world.width - Config.tileSize;
                                }
                                GameScreen.state.destX = GameScreen.state.x;
                                GameScreen.state.destY = GameScreen.state.y;
                                GameScreen.state.path = Game.world.findPath(snappedX / Config.tileSize, GameScreen.state.y / Config.tileSize, GameScreen.state.x / Config.tileSize, GameScreen.state.y / Config.tileSize, 20, GameScreen.state);
                                GameScreen.state.moveState = (byte) 1;
                                GameState.started = false;
                                // With no path, or one longer than 20 steps, the player is placed
                                // at snappedX instead and started is set.
                                if (GameScreen.state.path == null || GameScreen.state.path.length > 20) {
                                    GameScreen.state.x = snappedX;
                                    GameState.started = true;
                                    keepStarted = true;
                                }
                            }
                        } else if (pathMode == (byte) 1) {
                            GameScreen.sendAction((short) 32, 0, GameScreen.state.x, GameScreen.state.y, GameScreen.state.id, GameScreen.state.skill, (byte) GameScreen.state.direction, GameScreen.state);
                        }
                    }
                    GameState.started = keepStarted;
                    // resetGame nulls Game.request, so a new PendingRequest is created here after
                    // a reset before the pending mode and id are applied.
                    if (Game.request == null) {
                        Game.request = new PendingRequest();
                    }
                    Game.request.apply(pendingMode, pendingId);
                    Config.viewMode = this.viewMode;
                    Game.ui.reset();
                    Camera.titleTimer = 0;
                    // Integer math: for a height of 322, 322 / 4 = 80 and 80 * 3 = 240.
                    Game.bannerY = (Display.height / 4) * 3;
                    // The title width is the map name width plus 20, never under 100: a 60 px name
                    // gives 80, which is raised to 100.
                    Camera.titleWidth = TextMeasure.width(Config.mapName(Game.world.mapId)) + 20;
                    if (Camera.titleWidth < 100) {
                        Camera.titleWidth = 100;
                    }
                    // Only in screen mode 0, the first start-point row whose columns 0 and 1 match
                    // the current map and zone supplies columns 2 to 4 to applyStart; later
                    // matches are ignored.
                    if (Config.startPoints != null && GameScreen.mode == (byte) 0) {
                        for (i = 0; i < Config.startPoints.length; i++) {
                            if (Config.startPoints[i][0] == Game.world.mapId && Config.startPoints[i][1] == Game.world.zoneId) {
                                GameScreen.state.applyStart((byte) Config.startPoints[i][2], (int) Config.startPoints[i][3], (int) Config.startPoints[i][4]);
                                break;
                            }
                        }
                    }
                    NetClient.getInstance().start();
                    // The wave queue is created only when missing, and only at that moment does a
                    // non-negative frameTick turn Constants off.
                    if (GameScreen.waveQueue == null) {
                        GameScreen.waveQueue = new Group();
                        if (GameScreen.frameTick >= 0) {
                            Constants.setEnabled(false);
                        }
                    }
                    // Adds a score popup only on map 1 when frameTick is 14.
                    if (Game.world.mapId == 1 && GameScreen.frameTick == 14) {
                        GameScreen.addScorePopup(14, 0);
                    }
                    // Wraps the map name at width 70 into the lines stored on Config.
                    Config.mapNameLines = TextWrap.wrap(Config.mapName(Game.world.mapId), 70);
                    NetClient.getInstance().refresh();
                }
            }
        } catch (Exception e) {
            // An exception mid-setup is printed and swallowed, leaving the remaining steps undone
            // for that call.
            e.printStackTrace();
        }
    }
}
