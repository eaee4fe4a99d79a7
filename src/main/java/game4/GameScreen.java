/*
 * Loading screen that holds the game until a new scene can be set up. reset clears per-scene state
 * in BattleScreen2, ChatState and several static singletons, records lastTime and sets ready to
 * false. renderFrame draws a black screen with loading text and an animated icon. update does
 * nothing until ready and active are both true and either Recorder.pending has at most 20 entries
 * or more than 15 whole seconds have passed since reset. It then spends eleven qualifying ticks in
 * the intro wait before it resets the player, applies the map-type rules and rebuilds the scene
 * info, title width and map name lines.
 */
package game4;

import d.com.silvershield.onepiece.Canvas;
import d.com.silvershield.onepiece.EntityList;
import d.com.silvershield.onepiece.ScreenInfo;
import d.com.silvershield.onepiece.text.LineWrapper;
import d.com.silvershield.onepiece.text.TextMetrics;

public final class GameScreen extends Cursor2 {
    /**
     * Time of the last reset, taken from App.currentTime; update measures the 15-second limit from
     * it.
     */
    private long lastTime;
    /**
     * Incremented on every update call and zeroed by reset.
     */
    private int tickCount = 0;
    /**
     * Counts qualifying ticks while introPending is set; both reset and the end of the intro wait
     * set it back to 0.
     */
    private int idleTicks = 0;

    /**
     * Chooses the edge rule in update when mode is 0 and allowEdgeWarp is set: 2 moves the player
     * to a map edge, 1 spawns effect 32 at the player.
     */
    public static byte level;
    /**
     * Passed with speed to App.sceneInfo.set during setup.
     */
    public static byte phase;
    public static short speed;
    /**
     * Copied into Collision.state during setup; starts at -1.
     */
    public byte lastState = -1;

    public static boolean active;
    /**
     * While true, update spends qualifying ticks counting idleTicks instead of running setup;
     * cinitclone and reset both set it back to true.
     */
    public static boolean introPending;
    public static boolean ready;

    /**
     * When non-null, handed to App.map.loadData during setup, after null and removed entities have
     * been pruned.
     */
    public byte[] savedData;

    static {
        Static.regClass(89);
        cinitclone();
    }

    /**
     * Restores the static flags to their starting values: not ready, not active, intro pending and
     * level 0.
     */
    public static void cinitclone() {
        ready = false;
        active = false;
        introPending = true;
        level = 0;
    }

    /**
     * Setting ready to false keeps update from running setup until ready is set true again.
     * trimCaches runs with 1 before super.reset and with 2 after the lists are cleared, and
     * lastTime is taken after super.reset so the 15-second limit counts from this call.
     */
    public final void reset() {
        ready = false;
        App.pointer.pressed = false;
        introPending = true;
        BattleScreen2.controlsEnabled = true;
        BattleScreen2.menuOpen = false;

        BattleScreen2.trimCaches(1);

        super.reset();
        lastTime = App.currentTime;

        if (ChatState.pending) {
            ChatState.pending = false;
        }

        App.soundPlayer.stop();
        BattleScreen2.enemies.clear();
        BattleScreen2.messages.clear();
        BattleScreen2.spawnQueue.clear();

        tickCount = 0;
        idleTicks = 0;
        App.sceneInfo = null;

        BattleScreen2.popups.clear();

        // Chat history and stage tiles are dropped only when the map reports a new map; on the
        // same map they are kept.
        if (App.map.isNewMap()) {
            ChatState.history = null;
            StageScroller.tiles = null;
        }

        BattleScreen2.trimCaches(2);

        // Drops the references held by these statics, so nothing from the previous scene stays
        // reachable through them.
        QuestList.cache = null;
        ScreenManager.current = null;
        Dialogs.active = null;
        StatusBar.instance = null;
        Quest.current = null;
        Hud.weaponPanel = null;
        Dialog.current = null;
        Board.selected = null;
        Inventory.instance = null;
    }

    public final void onEnter() {
        App.screenState = 2;
    }

    public final void renderFrame(Canvas canvas) {
        try {
            // Draws the background, then covers the whole screen in color 0 so only the text and
            // icon remain visible; any exception is printed and the rest of the frame is skipped.
            App.drawBackground(canvas);
            canvas.setColor(0);
            canvas.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
            // The text is placed at ScreenInfo.centerX, half a line height from the top, with
            // anchor 3.
            canvas.drawString(Assets.loadingText, ScreenInfo.centerX, EffectBurst.lineHeight / 2, 3);
            // The icon frame cycles with App.frameCount: at frame count 10 with 4 icon frames it
            // draws frame 2, placed in the bottom-right corner.
            Sprites.loadingIcon.drawFrame(App.frameCount % Sprites.loadingIcon.frameCount,
                    ScreenInfo.width - Sprites.loadingIcon.width, ScreenInfo.height - Sprites.loadingIcon.height,
                    0, 3, canvas);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void update() {
        try {
            ++tickCount;
            if (ready && active) {
                // wait until few items are pending or 15 seconds have passed
                if (Recorder.pending.size() <= 20 || (App.currentTime - lastTime) / 1000L > 15L) {
                    BattleScreen2.trimCaches(3);
                    if (introPending) {
                        // Starting from 0, the 11th qualifying tick brings idleTicks to 11, which
                        // clears introPending and the counter; each intro tick returns before
                        // setup, so setup first runs on the 12th.
                        ++idleTicks;
                        if (idleTicks > 10) {
                            introPending = false;
                            idleTicks = 0;
                        }

                        return;
                    }

                    int curIdx;
                    Actor2 e;
                    // Drops null or removed entities; curIdx is stepped back after each removal so
                    // the element that shifts into that index is checked as well.
                    for (curIdx = 0; curIdx < BattleScreen2.entityList.size(); ++curIdx) {
                        if ((e = (Actor2) BattleScreen2.entityList.get(curIdx)) == null || e.removed) {
                            BattleScreen2.entityList.remove(e);
                            --curIdx;
                        }
                    }

                    if (savedData != null) {
                        App.map.loadData(savedData);
                    }

                    // Clears the player's path, targets and action delay and pins the destination
                    // to the current position, so the player starts the scene standing still.
                    BattleScreen2.player.path = null;
                    BattleScreen2.player.target = null;
                    BattleScreen2.player.nextTarget = null;
                    BattleScreen2.player.pathStep = 0;
                    BattleScreen2.player.stopMoving();
                    BattleScreen2.player.actionDelay = 0;
                    BattleScreen2.player.destX = BattleScreen2.player.x;
                    BattleScreen2.player.destY = BattleScreen2.player.y;
                    BattleScreen2.trimCaches(4);
                    // A linked follower found by linkedId is moved onto the player's position.
                    if (BattleScreen2.player.hasFollower && (e = Actor2.findById(BattleScreen2.player.linkedId)) != null) {
                        e.moveTo(BattleScreen2.player.x, BattleScreen2.player.y);
                    }

                    ChatState.selectedRow = -1;
                    ChatState.selectedColumn = -1;
                    ChatState.scroll.offset = 0;
                    ChatState.scroll.velocity = 0;
                    ChatState.scroll.target = 0;
                    ChatState.cursor.offset = 0;
                    PlayerUnit.setAttacking(false);
                    // Set only by the level-2 edge rule when no short path exists; it decides
                    // PlayerUnit.spawned after the map-type rules.
                    boolean keepSpawned = false;
                    if (Collision.mapType == 3) {
                        // Picks a random spawn point and requests a path between that tile and the
                        // player's tile with 200 as the limit argument; player pixels are divided
                        // by Collision.tileSize to get tile coordinates.
                        PlayerUnit.lastIndex = RandomUtil.nextInt(Actor2.spawnPoints.length);
                        BattleScreen2.player.path = App.map.findPath(
                                Actor2.spawnPoints[PlayerUnit.lastIndex][0],
                                Actor2.spawnPoints[PlayerUnit.lastIndex][1],
                                BattleScreen2.player.x / Collision.tileSize,
                                BattleScreen2.player.y / Collision.tileSize,
                                200,
                                BattleScreen2.player);
                    }

                    if (Collision.mapType == 4) {
                        UnitType found = null;
                        // Takes the first unit type of kind 4, if there is one.
                        for (curIdx = 0; curIdx < PlayerUnit.unitTypes.size(); ++curIdx) {
                            UnitType type;
                            if ((type = (UnitType) PlayerUnit.unitTypes.get(curIdx)).kind == 4) {
                                found = type;
                                break;
                            }
                        }

                        if (found != null) {
                            Unit unit;
                            (unit = new Unit(found.templateId, found.grade)).bonus = found.bonus;
                            unit.amount = found.amount;
                            unit.tradable = false;

                            // In each row, the first visited slot holding a unit with state 0
                            // receives the new unit through put, and every later such slot in that
                            // row is emptied. Visit order is 2, 1, 0, then 3 onward, so a row with
                            // state-0 units in columns 0 and 2 gets the new unit in column 2 and
                            // column 0 emptied. Each row needs at least three entries, since
                            // column 0 maps to index 2.
                            for (curIdx = 0; curIdx < PlayerUnit.slots.length; ++curIdx) {
                                boolean markAdded = true;

                                for (int col = 0; col < PlayerUnit.slots[curIdx].length; ++col) {
                                    // columns 0 and 2 are visited in swapped order
                                    int slotIdx = col;
                                    if (col == 0) {
                                        slotIdx = 2;
                                    } else if (slotIdx == 2) {
                                        slotIdx = 0;
                                    }

                                    UnitSlot slot;
                                    if ((slot = PlayerUnit.slots[curIdx][slotIdx]).unit != null && slot.unit.state == 0) {
                                        if (markAdded) {
                                            PlayerUnit.slots[curIdx][slotIdx].put(unit, unit.amount);
                                            markAdded = false;
                                        } else {
                                            PlayerUnit.slots[curIdx][slotIdx].unit = null;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without a kind-4 type, every occupied slot is emptied whatever its
                            // state.
                            for (curIdx = 0; curIdx < PlayerUnit.slots.length; ++curIdx) {
                                for (int i = 0; i < PlayerUnit.slots[curIdx].length; ++i) {
                                    UnitSlot slot;
                                    if ((slot = PlayerUnit.slots[curIdx][i]).unit != null) {
                                        PlayerUnit.slots[curIdx][i].unit = null;
                                    }
                                }
                            }
                        }
                    } else if (BattleScreen2.mode == 0 && Collision.allowEdgeWarp) {
                        if (level == 2) {
                            // Only acts when the player is within 100 pixels of either map edge.
                            if (BattleScreen2.player.x < 100 || BattleScreen2.player.x > App.map.pixelWidth - 100) {
                                // Rounds down to a multiple of 24 pixels: x 70 gives 48.
                                int snappedX = BattleScreen2.player.x / 24 * 24;
                                if (BattleScreen2.player.x < 100) {
                                    // The player goes to the edge it is near: x 0 on the left, one
                                    // tile short of pixelWidth on the right.
                                    BattleScreen2.player.x = 0;
                                } else {
                                    BattleScreen2.player.x = App.map.pixelWidth - Collision.tileSize;
                                }

                                BattleScreen2.player.destX = BattleScreen2.player.x;
                                BattleScreen2.player.destY = BattleScreen2.player.y;
                                // The path runs from the snapped tile to the edge tile with 20 as
                                // the limit argument, and moveState is set to 1 for it.
                                BattleScreen2.player.path = App.map.findPath(
                                        snappedX / Collision.tileSize,
                                        BattleScreen2.player.y / Collision.tileSize,
                                        BattleScreen2.player.x / Collision.tileSize,
                                        BattleScreen2.player.y / Collision.tileSize,
                                        20,
                                        BattleScreen2.player);
                                BattleScreen2.player.moveState = 1;
                                PlayerUnit.spawned = false;
                                // With no path, or one longer than 20 entries, the player is put
                                // back at the snapped x and stays marked spawned through
                                // keepSpawned.
                                if (BattleScreen2.player.path == null || BattleScreen2.player.path.length > 20) {
                                    BattleScreen2.player.x = snappedX;
                                    PlayerUnit.spawned = true;
                                    keepSpawned = true;
                                }
                            }
                        } else if (level == 1) {
                            // Level 1 spawns effect 32 at the player's position with its linkedId,
                            // bodyType and facing.
                            BattleScreen2.spawnEffect((short) 32, 0, BattleScreen2.player.x, BattleScreen2.player.y, BattleScreen2.player.linkedId, BattleScreen2.player.bodyType, (byte) BattleScreen2.player.facing, BattleScreen2.player);
                        }
                    }

                    // Cleared here unless the player was placed at the snapped position above.
                    PlayerUnit.spawned = keepSpawned;
                    if (App.sceneInfo == null) {
                        // reset nulls sceneInfo, so it is created here before set is called.
                        App.sceneInfo = new SceneInfo();
                    }

                    App.sceneInfo.set(phase, speed);
                    Collision.state = lastState;
                    App.commands.reset();
                    ChatState.lineCount = 0;
                    // Three quarters of the height, dividing first: height 322 gives 80 * 3 = 240.
                    App.bottomPanelY = ScreenInfo.height / 4 * 3;
                    // Map name width plus 20, raised to at least 100: a 60-pixel name gives 80,
                    // which becomes 100.
                    ChatState.titleWidth = TextMetrics.stringWidth(Collision.getMapName(App.map.mapId)) + 20;
                    if (ChatState.titleWidth < 100) {
                        ChatState.titleWidth = 100;
                    }

                    if (Collision.teleports != null && BattleScreen2.mode == 0) {
                        // Uses the first teleports row whose columns 0 and 1 match the current
                        // mapId and zoneId, passing columns 2 to 4 to teleport; this happens only
                        // in mode 0.
                        for (curIdx = 0; curIdx < Collision.teleports.length; ++curIdx) {
                            if (Collision.teleports[curIdx][0] == App.map.mapId && Collision.teleports[curIdx][1] == App.map.zoneId) {
                                int index = curIdx;
                                BattleScreen2.player.teleport((byte) Collision.teleports[index][2], (int) Collision.teleports[index][3], (int) Collision.teleports[index][4]);
                                break;
                            }
                        }
                    }

                    Client.getInstance().resetView();
                    // guideQueue is created when null; controls are disabled only at that moment
                    // and only if guideStep is 0 or more.
                    if (BattleScreen2.guideQueue == null) {
                        BattleScreen2.guideQueue = new EntityList();
                        if (BattleScreen2.guideStep >= 0) {
                            Controls.setEnabled(false);
                        }
                    }

                    // Map 1 at guide step 14 triggers showDamageNumber(14, 0).
                    if (App.map.mapId == 1 && BattleScreen2.guideStep == 14) {
                        BattleScreen2.showDamageNumber(14, 0);
                    }

                    // The map name is wrapped at width 70 into mapNameLines before refreshView
                    // runs.
                    Collision.mapNameLines = LineWrapper.wrap(Collision.getMapName(App.map.mapId), 70);
                    Client.getInstance().refreshView();
                }
            }
        } catch (Exception exception) {
            // Any exception in the tick is printed and swallowed, so the remaining steps of that
            // tick are skipped and update returns normally.
            exception.printStackTrace();
        }
    }
}
