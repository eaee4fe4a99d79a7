/*
 * Decodes server messages and applies them to the client's shared static state (World, Hero, Game,
 * BarDraw, Audio, ListPanel, ChatState and others), opening screens and dialogs as they arrive.
 * Each handler reads its fields from the PacketIn stream in a fixed order. Private readers such as
 * readEquipment, readItem, readSummon and the EntityInfo readers are reused by several handlers,
 * so their byte layouts are part of every caller's message. Map messages go through onMapInfo or
 * handleMapLoad, which may park the packet in pendingPacket when applyMapLink finds a link;
 * loadPending later resumes with loadMap for full data or loadMapData for a map cached in
 * SaveData.game, chosen by loaded. Buttons built here carry this object, and onButton turns their
 * action and option codes into replies sent through Network. Most handlers catch every exception,
 * so a short or malformed message ends the handler with state only partly updated.
 */
package game3;

import java.io.EOFException;
import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.EntityList;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.GameImage;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.TextUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Buttons created in this class are given this object, and the action codes they carry (0 from
 * applyNpcDialog, 1 from handleStatusUpdate2, 3 from handleMenuText, 4 from handleNpcMessage) are
 * the cases that onButton handles.
 */
public final class PacketHandler extends BaseHandler {

    public static Button activeMenu;
    public static Button imgFrame;
    public static Button imgCursor;
    public static Button imgIcon;
    public static Button imgBorder;
    public static Button imgButton;
    public static Button activeTab;
    public static Button imgHighlight;

    // Map packet held back while the warp runs
    public PacketIn pendingPacket = null;
    /**
     * Map id already read from the parked packet; loadPending passes it on because the parked
     * stream is positioned just past that id.
     */
    public short pendingId = 0;

    /**
     * Reset to 0 at the start of each map message, in both onMapInfo and handleMapLoad.
     */
    public static byte loadState;
    /**
     * Chooses the loader loadPending runs for a parked packet: true (set by handleMapLoad) means
     * loadMapData from the SaveData cache, false (set by onMapInfo) means loadMap with the full
     * map payload still in the packet.
     */
    public static boolean loaded;
    /**
     * Next slot number handed to an inventory entry: loadInventory restarts it at 0 and numbers
     * entries in arrival order, and updateItemObjects appends new entries at this value and then
     * advances it.
     */
    public static short lastPosX;
    /**
     * Id of the NPC dialog shown by applyNpcDialog; onButton action 0 sends it back with the
     * chosen option. -1 means no dialog has arrived yet.
     */
    public static short dialogId;
    /**
     * Vertical offset in pixels for the floating numbers drawn by applyHpChange; it cycles through
     * 0, 10 and 20 so texts from back-to-back messages do not overlap.
     */
    private int pendingCount = 0;
    /**
     * Short read by handleStatusUpdate2 opcode 1 and sent back by onButton action 1 with the
     * option the player picked.
     */
    public static short lastShort;
    /**
     * Whole remaining payload of the last message passed to storeRawData.
     */
    public static byte[] buffer;
    /**
     * Short from the last handleGroupUpdate message, stored for every sub-operation before the
     * sub-operation is looked at.
     */
    public static short mapTarget;
    /**
     * Images decoded by handleScriptData action 0, one per entry; actions 1 and 2 set it back to
     * null.
     */
    public static GameImage[] items;
    /**
     * Item id set by handleNpcMessage for slot 0 and sent by onButton action 4; -1 until one is
     * chosen.
     */
    public static short primaryItemId;
    /**
     * Item id set by handleNpcMessage for slot 1 and sent with primaryItemId by onButton action 4;
     * -1 until one is chosen.
     */
    public static short secondaryItemId;
    /**
     * Byte from handleNpcMessage sub-type 3; when it is 1, applyWorldInit shows the configuration
     * toast while it builds a new hero.
     */
    public static byte dialogFlags;

    static {
        Static.regClass(28);
        // Defaults are applied through a public method rather than inline so the same values can
        // be restored later by calling it again.
        cinitclone();
    }

    /**
     * Restores the static ids to -1 (none chosen) and the counters and flags to 0 or false; the
     * Button fields, buffer, items and the per-instance pending map state are not touched.
     */
    public static void cinitclone() {
        loadState = 0;
        loaded = false;
        lastPosX = 0;
        dialogId = -1;
        lastShort = 0;
        mapTarget = -1;
        primaryItemId = -1;
        secondaryItemId = -1;
        dialogFlags = 0;
    }

    /**
     * Receives the action code stored on a Button and the option it carries, then sends the
     * matching reply to the server or changes a local setting; most actions also close the dialog
     * that held the button.
     */
    public final void onButton(int action, int option) {
        switch (action) {
            case 1: {
                // Option 0 is the close button built by handleStatusUpdate2, so closing sends
                // nothing; options 1 and 2 are its two icon buttons and are reported with
                // lastShort.
                if (option != 0) {
                    Network.getInstance().sendMenuChoice((byte) 2, this.lastShort, (byte) option);
                }
                Game.closeDialog();
                break;
            }
            case 0: {
                // Reply to the dialog opened by applyNpcDialog, whose buttons carry action 0 and
                // the button type byte as their option.
                Network.getInstance().sendDialogReply(this.dialogId, (byte) option);
                Game.closeDialog();
                break;
            }
            case 3: {
                // Page step for the text split by handleMenuText, where option is the actor id.
                // With three pages: page 0 is shown first; the first press moves to page 1, and
                // since 1 is below 2 it is shown with another next button; the second press moves
                // to page 2, which reaches the last index and is shown with no buttons.
                if (++Actor.dialogPage >= Actor.dialogPages.length - 1) {
                    Game.menuDialog.show(null, Actor.dialogPages[Actor.dialogPages.length - 1], option, (byte) 2, false, 2, false);
                } else {
                    game3.com.silvershield.onepiece.EntityList list = new game3.com.silvershield.onepiece.EntityList();
                    list.add(new Button(Strings.nextPage, 3, option, this));
                    Game.menuDialog
                       .show(list, Actor.dialogPages[Actor.dialogPage], option, (byte) 2, false, 2, false);
                }
                break;
            }
            case 4: {
                // Sends both item ids chosen through handleNpcMessage; either can still be -1 if
                // that slot was never filled.
                Network.getInstance().sendTrade((byte) 3, this.primaryItemId, this.secondaryItemId);
                Game.closeDialog();
                break;
            }
            case 5: {
                // toggles the option picked in the settings menu
                switch (option) {
                    case 0: {
                        World.showHud = !World.showHud;
                        break;
                    }
                    case 1: {
                        World.showBubbles = !World.showBubbles;
                        break;
                    }
                    case 2: {
                        World.hideAll = !World.hideAll;
                        break;
                    }
                    case 3: {
                        World.showEffects = !World.showEffects;
                        break;
                    }
                    case 4: {
                        World.muteWorldChat = !World.muteWorldChat;
                        break;
                    }
                    case 5: {
                        World.mutePartyChat = !World.mutePartyChat;
                        break;
                    }
                    case 6: {
                        World.muteClanChat = !World.muteClanChat;
                        break;
                    }
                    case 7: {
                        // Last case of the inner switch, so no break is needed after it.
                        World.waitFlag = !World.waitFlag;
                    }
                }
                break;
            }
            case 6: {
                // The slot stays -1 unless the item list panel is the screen on view, in which
                // case its selected row is sent.
                byte slot = -1;
                if (Game.currentScreen == ItemListPanel.instance) {
                    slot = (byte) ItemListPanel.instance.selectedRow;
                }
                Network.getInstance().sendItemAction((byte) 1, slot, (short) option);
            }
        }
    }

    /**
     * Rebuilds BattleMenu.shipSlots from a character list and opens the battle menu, or goes back
     * to the login form when the list is empty.
     */
    public static void handleNpcList(PacketIn data) {
        try {
            // The login form's current user and password are handed to Hud.update before the list
            // is read.
            Hud.update(Game.loginForm.userField.getValue(), Game.loginForm.passwordField.getValue());
            BattleMenu.shipSlots.clear();
            // Count is a signed byte; a negative value skips the loop but is not 0, so the menu
            // opens with an empty list.
            byte count = data.stream().readByte();
            for (int i = 0; i < count; ++i) {
                short npcId = data.stream().readShort();
                String npcName = data.stream().readUTF();
                Actor npc = new Npc(npcId, (byte) 0, npcName, 0, 0);
                npc.level = data.stream().readByte();
                npc.headId = data.stream().readShort();
                npc.bodyId = data.stream().readShort();
                npc.legId = data.stream().readShort();
                short effectId;
                // A negative effect id means the character has no effect; otherwise an ActorEffect
                // with delay 10 is attached.
                if ((effectId = data.stream().readShort()) >= 0) {
                    npc.effect = new ActorEffect();
                    npc.effect.id = effectId;
                    npc.effect.delay = 10;
                }
                // Worn-frame slots start at -1, and a short follows a slot's flag byte only when
                // the flag is 1, so flagged-off slots read nothing more and stay -1.
                byte frameCount = data.stream().readByte();
                short[] frames = new short[frameCount];
                for (int j = 0; j < frames.length; ++j) {
                    frames[j] = -1;
                }
                for (int k = 0; k < frameCount; ++k) {
                    byte frameIndex;
                    if ((frameIndex = data.stream().readByte()) == 1) {
                        frames[k] = data.stream().readShort();
                    }
                }
                npc.setWorn(frames);
                npc.rewardType = data.stream().readByte();
                // The reward value int is present only when the reward type is non-zero.
                if (npc.rewardType != 0) {
                    npc.rewardValue = data.stream().readInt();
                }
                BattleMenu.shipSlots.add((Actor) npc);
            }
            // The list was cleared before reading, so an empty message also leaves shipSlots
            // empty.
            if (count == 0) {
                ScreenManager.getInstance().open(Game.loginForm);
                return;
            }
            BattleMenu.getInstance().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a full map message; the current map id is copied to previousMapId before the new id
     * is read so applyMapLink can match the pair of maps.
     */
    public final void onMapInfo(PacketIn data) {
        try {
            loadState = 0;
            Game.map.previousMapId = Game.map.mapId;
            short mapId = data.stream().readShort();
            // When a link matches, the rest of the packet is parked unread and loaded is set false
            // so loadPending will finish it with loadMap.
            if (applyMapLink(mapId)) {
                pendingId = mapId;
                this.pendingPacket = data;
                loaded = false;
                // no ride to wait for (no boat of the hero's): the map loads now
                if (World.session.vehicleState == 0) {
                    loadPending();
                }
                return;
            }
            // Without a link the map loads at once from the same stream.
            loadMap(data, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // moves the player through a known link from the previous map, if there is one
    private static boolean applyMapLink(int mapId) {
        if (Audio.mapLinks == null) {
            return false;
        }
        for (int i = 0; i < Audio.mapLinks.length; i++) {
            if (Audio.mapLinks[i][1] == mapId && Audio.mapLinks[i][0] == Game.map.previousMapId) {
                // Column 2 minus one is the state byte, so a stored 3 enters state 2.
                World.session.enterState((byte) (Audio.mapLinks[i][2] - 1), (int) Audio.mapLinks[i][3], (int) Audio.mapLinks[i][4]);
                return true;
            }
        }
        return false;
    }

    // Loads the map message parked by a link once the hero's warp is over (Hero.finish, or at
    // once when no warp runs); the hero leaves the ride behind with the old map.
    public final void loadPending() {
        PacketIn data = pendingPacket;
        if (data == null) {
            return;
        }
        // Cleared before loading so a second call, from the warp's end or elsewhere, finds nothing
        // and returns.
        pendingPacket = null;
        // The ride is dropped before the new map is read.
        World.session.vehicleState = 0;
        if (loaded) {
            loadMapData(data, pendingId);
        } else {
            loadMap(data, pendingId);
        }
    }

    /**
     * Parses a full map message: header and hero stats, optional map and tile blobs with their
     * exits, music and effect ids, top layer, battle spawn points and map name. Everything read is
     * also stored in a SaveData under the map id so loadMapData can rebuild the map later from a
     * shorter message.
     */
    public final void loadMap(PacketIn data, short mapId) {
        try {
            // Loading screen, map and enemy list are cleared before any field is read, so a
            // message that fails part way still leaves the old map gone.
            Game.loadingScreen.reset();
            Game.map.reset();
            World.clearEnemies();
            SaveData saved = new SaveData();
            Game.map.mapId = mapId;
            BarDraw.mapName = "";
            Game.map.style = data.stream().readByte();
            // Read here to keep the stream aligned, but applied only when the message carries map
            // data.
            byte backgroundType = data.stream().readByte();
            World.session.target = null;
            World.session.x = data.stream().readShort();
            World.session.y = data.stream().readShort();
            // The hero's walk target is set to the new position so it does not walk toward a point
            // on the previous map.
            World.session.targetX = World.session.x;
            World.session.targetY = World.session.y;
            World.session.maxHp = data.stream().readInt();
            World.session.hp = data.stream().readInt();
            World.session.maxMp = data.stream().readInt();
            World.session.mp = data.stream().readInt();
            byte hasMapData = data.stream().readByte();
            // Audio.mapType still holds the previous map's type here: leaving a type 3 map ends
            // battle mode and leaving a type 4 map reloads the default DataCache set, before the
            // new type is read.
            if (Audio.mapType == 3) {
                World.session.inBattle = false;
            } else if (Audio.mapType == 4) {
                DataCache.load(DataCache.defaultSet);
            }
            // The new type replaces the old; type 1 starts a 60-tick screen shake.
            if ((Audio.mapType = data.stream().readByte()) == 1) {
                World.shakeTimer = 60;
            }
            if (hasMapData == 1) {
                Audio.hasMapData = true;
                int mapLen = data.stream().readInt();
                // A stated length larger than what remains throws EOFException, caught below,
                // instead of allocating a buffer the packet cannot fill.
                if (mapLen > data.stream().available()) {
                    throw new EOFException();
                }
                // A zero length gives a null array, which is still passed to Game.map.load and
                // stored in the SaveData.
                byte[] mapData = (mapLen > 0) ? new byte[mapLen] : null;
                if (mapLen > 0) {
                    data.stream().read(mapData);
                }
                saved.setPayload(mapData);
                Game.map.load(mapData);
                // kept for the level's start, which reads the map afresh (LevelController)
                Game.loadingScreen.cachedData = mapData;
                int tileLen = data.stream().readInt();
                if (tileLen > data.stream().available()) {
                    throw new EOFException();
                }
                byte[] tileData = (tileLen > 0) ? new byte[tileLen] : null;
                if (tileLen > 0) {
                    data.stream().read(tileData);
                }
                saved.setBuffer(tileData);
                Game.map.tiles = tileData;
                // Both the live exit list and the saved list are emptied first so they hold only
                // this map's exits.
                Audio.exits.clear();
                byte exitCount = data.stream().readByte();
                saved.items.clear();
                int i = 0;
                while (true) {
                    if (i >= exitCount) {
                        break;
                    }
                    Bullet exit;
                    (exit = new Bullet()).label = data.stream().readUTF();
                    exit.x = data.stream().readShort();
                    exit.y = data.stream().readShort();
                    saved.items.add(exit);
                    // Exits are classed by position, checking x before y, so a corner exit counts
                    // as a left or right one. With tilesWide 40 and tileSize 24 the map is 960
                    // wide: x 50 is a left exit, x 900 exceeds 860 and is a right exit; otherwise
                    // a y within 100 of the bottom is a bottom exit and anything else is a top
                    // exit.
                    if (exit.x < 100) {
                        exit.side = 0;
                        exit.labelX = exit.x - 8;
                        exit.labelY = exit.y - 18;
                        exit.arrow = 0;
                        exit.dx = -1;
                    } else if (exit.x > Game.map.tilesWide * Audio.tileSize - 100) {
                        exit.side = 1;
                        exit.arrow = 1;
                        exit.labelX = exit.x + 8;
                        exit.labelY = exit.y - 18;
                        exit.dx = 1;
                    } else if (exit.y > Game.map.tilesHigh * Audio.tileSize - 100) {
                        exit.side = 3;
                        exit.arrow = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y - 20;
                        exit.dy = 1;
                    } else {
                        // Top exits move up 10 pixels before the label is placed, so labelY ends
                        // up at the exit's original y.
                        exit.y -= 10;
                        exit.side = 2;
                        exit.arrow = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y + 10;
                        exit.dy = -1;
                    }
                    Audio.exits.add((Bullet) exit);
                    ++i;
                }
            } else {
                Audio.hasMapData = false;
                Game.loadingScreen.cachedData = null;
                if (Audio.mapType == 5) {
                    resetMapView(false);
                }
            }
            // Music and effect ids are read for every map and copied into the SaveData.
            LevelController.musicId = data.stream().readByte();
            LevelController.effectId = data.stream().readShort();
            saved.level = LevelController.musicId;
            saved.slot = LevelController.effectId;
            LevelController.ready = true;
            if (hasMapData == 1) {
                Game.map.setStyle((byte) backgroundType);
            }
            byte byte2 = data.stream().readByte();
            byte byte3 = data.stream().readByte();
            LevelController.mode = data.stream().readByte();
            // A negative first byte clears the top layer; otherwise the two bytes form its Point.
            if (byte2 < 0) {
                World.topLayer = null;
            } else {
                World.topLayer = new Point(byte2, byte3);
            }
            // Battle maps (type 3) send battle state 0, reset the hero's target mode, and carry a
            // count of two-byte spawn points plus a prefix string.
            if (Audio.mapType == 3) {
                Network.getInstance().sendBattleState((byte) 0);
                Hero.targetMode = Hero.defaultMode;
                byte slotCount = data.stream().readByte();
                Actor.spawnPoints = ArrayUtil.newByteMatrix(slotCount, 2);
                int row = 0;
                while (row < slotCount) {
                    int col = 0;
                    while (col < 2) {
                        Actor.spawnPoints[row][col] = data.stream().readByte();
                        ++col;
                    }
                    ++row;
                }
                Hero.prefix = data.stream().readUTF();
            }
            BarDraw.mapName = data.stream().readUTF();
            saved.name = BarDraw.mapName;
            // The cache key is the map id as a decimal string, the same form loadMapData looks up;
            // the entry is stored even for messages without map data.
            SaveData.game.put(new StringBuffer().append(mapId).toString(), saved);
            // Type 4 maps put the hero in a Fighter vehicle with speed 4 by 3 and move mode 4,
            // adding the bottom layer unless memory is low. Other maps with data drop the vehicle
            // and use speed 7 by 7; type 5 and data-less maps keep the vehicle as it is.
            if (Audio.mapType == 4) {
                World.session.vehicle = new Fighter(World.session.id, World.session.x, World.session.y, 0, (byte) World.session.direction);
                World.session.setSpeed(4, 3);
                World.session.moveMode = 4;
                if (!Game.lowMemory) {
                    World.bottomLayer = new Point((byte) 4, (byte) 0);
                }
            } else if (Audio.hasMapData && Audio.mapType != 5) {
                World.session.vehicle = null;
                World.session.setSpeed(7, 7);
                World.bottomLayer = null;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the runner scene: clears the map tiles, moves the view to the origin, places the
     * hero in a fresh Fighter vehicle and refills the background and hover strips in 24-pixel
     * columns. loadDataFiles calls it with true on the play screen; the map loaders call it with
     * false for type 5 maps.
     */
    public static void resetMapView(boolean ascending) {
        RunnerScene.setMode((byte) 0);
        Game.map.tiles = null;
        BaseScreen.view.x = 0;
        BaseScreen.view.y = 0;
        // A third of the screen width; with a 240 wide screen it is 80.
        RunnerScene.spawnLaneHeight = game3.com.silvershield.onepiece.Display2.screenWidth / 3;
        if (ascending) {
            RunnerScene.bonusMode = true;
            // With a 320 high screen the rising layout puts spawnBaseY at 64 times 3, 192, and the
            // hero at x 0, y 212.
            RunnerScene.spawnBaseY = game3.com.silvershield.onepiece.Display2.screenHeight / 5 * 3;
            RunnerScene.scrollStep = 8;
            World.session.x = 0;
            World.session.y = RunnerScene.spawnBaseY + 20;
        } else {
            RunnerScene.bonusMode = false;
            // The shift binds after the division, so a 320 high screen gives 64 shifted left by 2,
            // 256, and the hero starts at x 80 (the lane value), y 256.
            RunnerScene.spawnBaseY = game3.com.silvershield.onepiece.Display2.screenHeight / 5 << 2;
            RunnerScene.scrollStep = 6;
            World.session.x = RunnerScene.spawnLaneHeight;
            World.session.y = RunnerScene.spawnBaseY;
        }
        World.session.moveDir = 2;
        World.session.direction = 2;
        World.session.vehicle = new Fighter(World.session.id, World.session.x, World.session.y, 0, (byte) World.session.direction);
        World.session.vehicle.setFrames(World.session.skin, World.session.colorId);
        Hero.turnPending = false;
        Hero.phase = 0;
        World.session.stepX = 2;
        World.session.stepY = 2;
        RunnerScene.reservedValue = 0;
        // Ground sits 40 pixels above the spawn line: 152 for the rising layout and 216 for the
        // flat one on a 320 high screen.
        RunnerScene.groundY = RunnerScene.spawnBaseY - 40;
        RunnerScene.backItems.clear();
        RunnerScene.hoverItems.clear();
        RunnerScene.enemies.clear();
        RunnerScene.coins.clear();
        RunnerScene.bonuses.clear();
        int column = 0;
        // Screen width over 24 plus 4 columns, 14 for a 240 wide screen, each 24 pixels apart and
        // stepping 5 pixels per column, down when rising and up otherwise.
        while (column < game3.com.silvershield.onepiece.Display2.screenWidth / 24 + 4) {
            Bullet item;
            (item = new Bullet()).x = column * 24;
            if (ascending) {
                item.y = column * 5;
            } else {
                item.y = -(column * 5);
            }
            item.variant = MathUtil.nextInt((int) 7);
            RunnerScene.backItems.add((Bullet) item);
            ++column;
        }
        int col = 0;
        while (col < game3.com.silvershield.onepiece.Display2.screenWidth / 24 + 2) {
            int row = 0;
            // Rows per column grow with the column, since the bound adds col times 10. On a 320 by
            // 240 screen in the flat layout, column 0 gives (320 - 216 + 6) / 24 = 4, so rows 0 to
            // 4 place five tiles at y -6, 18, 42, 66 and 90.
            while (row <= (game3.com.silvershield.onepiece.Display2.screenHeight - RunnerScene.groundY + col * 10 + 6) / 24) {
                Bullet tile;
                (tile = new Bullet()).x = col * 24;
                if (ascending) {
                    tile.y = (col * 5 - 6 + row * 24);
                } else {
                    tile.y = (-col * 5 - 6 + row * 24);
                }
                tile.variant = MathUtil.nextInt((int) 7);
                // A tile is decorated when MathUtil.nextInt(10) returns 0.
                if (MathUtil.nextInt((int) 10) == 0) {
                    tile.decorated = true;
                }
                RunnerScene.hoverItems.add((Bullet) tile);
                ++row;
            }
            ++col;
        }
    }

    /**
     * Reads records of one byte and three shorts until the stream is empty and queues each one as
     * a SpawnRequest.
     */
    public static void handleEffects(PacketIn data) {
        try {
            while (data.stream().available() > 0) {
                byte type = data.stream().readByte();
                short first = data.stream().readShort();
                short second = data.stream().readShort();
                short third = data.stream().readShort();
                // If the level is not ready yet, the rest of the message is dropped unread.
                if (!LevelController.ready) {
                    return;
                }
                // New requests are added only while the queue holds 50 or fewer, so it stops
                // growing at 51 entries; records beyond that are read and discarded.
                if (World.spawnQueue.size() <= 50) {
                    SpawnRequest fighter = new SpawnRequest(type, first, second, third);
                    World.spawnQueue.add((SpawnRequest) fighter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one image message, a short id followed by image bytes, and files the image in an
     * ImageBank table chosen by the id's range.
     */
    public final void handleSprite(PacketIn data) {
        try {
            short spriteId = data.stream().readShort();
            byte[] bytes = new byte[data.stream().available()];
            data.stream().read(bytes);
            // The raw bytes are saved for caching before decoding, so they are saved even if
            // decode then throws.
            if (ImageBank.isCaching()) {
                ImageBank.save(spriteId, bytes);
            }
            GameImage sprite = GameImage.createImage(bytes);
            // Ranges are tested from the highest down, and each key is the id minus the range base
            // as a decimal string: id 6723 goes to imagesFrom6500 as "223". Ids from 21000 to
            // 21999 go to imagesFrom4000 under the full id, such as "21005", which cannot meet the
            // "0" to "999" keys of the 4000 range; ids below 1000, negatives included, go to
            // imagesBase.
            if (spriteId >= 24000) {
                ImageBank.imagesFrom24000.put(new StringBuffer().append(spriteId - 24000).toString(), new Frame(sprite));
            } else if (spriteId >= 23000) {
                ImageBank.imagesFrom23000.put(new StringBuffer().append(spriteId - 23000).toString(), new Frame(sprite));
            } else if (spriteId >= 22000) {
                ImageBank.imagesFrom22000.put(new StringBuffer().append(spriteId - 22000).toString(), new Frame(sprite));
            } else if (spriteId >= 21000) {
                ImageBank.imagesFrom4000.put(new StringBuffer().append(spriteId).toString(), new Frame(sprite));
            } else if (spriteId >= 20000) {
                ImageBank.imagesFrom20000.put(new StringBuffer().append(spriteId - 20000).toString(), new Frame(sprite));
            } else if (spriteId >= 10000) {
                ImageBank.imagesFrom10000.put(new StringBuffer().append(spriteId - 10000).toString(), new Frame(sprite));
            } else if (spriteId >= 9000) {
                ImageBank.imagesFrom9000.put(new StringBuffer().append(spriteId - 9000).toString(), new Frame(sprite));
            } else if (spriteId >= 8000) {
                ImageBank.imagesFrom8000.put(new StringBuffer().append(spriteId - 8000).toString(), new Frame(sprite));
            } else if (spriteId >= 7000) {
                ImageBank.imagesFrom7000.put(new StringBuffer().append(spriteId - 7000).toString(), new Frame(sprite));
            } else if (spriteId >= 6500) {
                ImageBank.imagesFrom6500.put(new StringBuffer().append(spriteId - 6500).toString(), new Frame(sprite));
            } else if (spriteId >= 6000) {
                ImageBank.imagesFrom6000.put(new StringBuffer().append(spriteId - 6000).toString(), new Frame(sprite));
            } else if (spriteId >= 5000) {
                ImageBank.imagesFrom5000.put(new StringBuffer().append(spriteId - 5000).toString(), new Frame(sprite));
            } else if (spriteId >= 4000) {
                ImageBank.imagesFrom4000.put(new StringBuffer().append(spriteId - 4000).toString(), new Frame(sprite));
            } else if (spriteId >= 3000) {
                ImageBank.imagesFrom3000.put(new StringBuffer().append(spriteId - 3000).toString(), new Frame(sprite));
            } else if (spriteId >= 2000) {
                ImageBank.imagesFrom2000.put(new StringBuffer().append(spriteId - 2000).toString(), new Frame(sprite));
            } else if (spriteId >= 1000) {
                ImageBank.imagesFrom1000.put(new StringBuffer().append(spriteId - 1000).toString(), new Frame(sprite));
            } else {
                ImageBank.imagesBase.put(new StringBuffer().append(spriteId).toString(), new Frame(sprite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes an actor already known by id and type; when no actor matches, the rest of the
     * message is ignored.
     */
    public final void handleEntityUpdate(PacketIn data) {
        try {
            short actorId = data.stream().readShort();
            byte actorType = data.stream().readByte();
            Actor actor;
            if ((actor = Actor.find((int) actorId, actorType)) != null) {
                // The kind byte is read first but assigned after the name, so the stream order and
                // the assignment order differ.
                byte kind = data.stream().readByte();
                actor.colorId = data.stream().readByte();
                actor.stance = data.stream().readByte();
                byte status = data.stream().readByte();
                actor.faction = data.stream().readByte();
                actor.name = data.stream().readUTF();
                actor.kind = kind;
                actor.headId = data.stream().readShort();
                actor.maxHp = data.stream().readInt();
                actor.hp = data.stream().readInt();
                // Kind 1 actors are put in action state 4.
                if (actor.kind == 1) {
                    actor.actionState = 4;
                }
                // Zero or negative hp marks the actor dead and clears its target; a living actor
                // has its death time reset.
                if (actor.hp <= 0) {
                    actor.setTarget((Actor) null);
                    actor.dead = true;
                } else {
                    actor.deathTime = 0;
                }
                // Kinds 2 and 3 carry an owner, rank, skin and facing after the hp fields; every
                // other kind carries a level, a skipped byte and, for actor type 2, two strings.
                // The two layouts differ, so the kind byte decides how the rest is read.
                if (actor.kind != 2 && actor.kind != 3) {
                    // On type 4 maps actors ride a Fighter and are 100 wide; elsewhere they walk
                    // at 7 by 7 and are 26 wide.
                    if (Audio.mapType == 4) {
                        actor.vehicle = new Fighter(actor.id, actor.x, actor.y, 0, (byte) actor.direction);
                        actor.setSpeed(4, 3);
                        actor.width = 100;
                        actor.moveMode = 4;
                    } else {
                        actor.vehicle = null;
                        actor.setSpeed(7, 7);
                        actor.width = 26;
                    }
                    actor.level = data.stream().readByte();
                    data.stream().readByte();
                    if (actorType == 2) {
                        actor.subtitle = data.stream().readUTF();
                        actor.note = data.stream().readUTF();
                    }
                    // On battle maps the actor's arrival is reported to the server and its state
                    // reset.
                    if (Audio.mapType == 3) {
                        Network.getInstance().sendActorJoin(actorId);
                        actor.resetState();
                    }
                    if (World.mode == 1) {
                        // renumber each team's members in list order
                        byte firstTeamIndex = 0;
                        byte secondTeamIndex = 0;
                        for (int i = 0; i < World.units.size(); i++) {
                            Actor unit;
                            if ((unit = (Actor) World.units.get(i)).faction == 1) {
                                unit.teamIndex = firstTeamIndex;
                                ++firstTeamIndex;
                            } else if (unit.faction == 2) {
                                unit.teamIndex = secondTeamIndex;
                                ++secondTeamIndex;
                            }
                        }
                        // With the menu open and nothing hovered, the updated actor becomes the
                        // hover target.
                        if (World.menuOpen && World.hoverTarget == null) {
                            World.hoverTarget = actor;
                        }
                    }
                } else {
                    if (status == 3) {
                        // A status of 3 is passed on as -1.
                        status = -1;
                    }
                    actor.actionState = 4;
                    if (actor.kind == 3) {
                        actor.actionState = 2;
                    }
                    actor.ownerId = data.stream().readShort();
                    byte rank = data.stream().readByte();
                    short skinId = data.stream().readShort();
                    byte facing = data.stream().readByte();
                    actor.setSpeed(2, 2);
                    actor.colorId = facing;
                    actor.skinId = skinId;
                    actor.setRank(rank);
                    if (Audio.mapType == 4) {
                        actor.vehicle = new Fighter(actor.id, actor.x, actor.y, 0, (byte) actor.direction);
                        actor.moveMode = 4;
                    }
                }
                // The actor is marked synced before setStatus and refresh run.
                actor.synced = true;
                actor.setStatus(status);
                actor.refresh();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an actor leaving; the action byte picks how it disappears, with a walk-off, a sprite
     * or a ride.
     */
    public static void handleAttack(PacketIn data) {
        try {
            short actorId = data.stream().readShort();
            // A message with only the actor id ends here.
            if (data.stream().available() == 0) {
                return;
            }
            byte action = data.stream().readByte();
            // The hero is never removed this way; the check comes after the action byte is read.
            if (actorId == World.session.id) {
                return;
            }
            Actor actor;
            if ((actor = Actor.find(actorId, (byte) 0)) == null || actor.removed) {
                return;
            }
            // Marked as leaving (removed: the world drops it once removeDelay runs out) before the
            // switch so a repeated packet for the same actor returns early above.
            actor.removed = true;
            switch (action) {
                // Action 1 removes the actor after 8 ticks, with sprite 31 when auto skill is on.
                case 1: {
                    actor.removeDelay = 8;
                    if (World.autoSkill) {
                        World.addSprite((short) 31, 0, actor.x, actor.y, (byte) actor.direction, null);
                    }
                    break;
                }
                case 3: {
                    // For kinds other than 2 and 3 the code looks for the projectile whose item
                    // code is the actor id; if a map link starts from the current map, the actor
                    // enters the link's state at that projectile's screen x with an 80-tick delay.
                    // A matching projectile with no link, or no matching projectile, leads to
                    // sprite 80 instead.
                    if (actor.kind != 2 && actor.kind != 3) {
                        for (int i = 0; i < World.projectiles.size(); i++) {
                            Fighter node;
                            if ((node = (Fighter) World.projectiles.get(i)).itemCode == actor.id) {
                                for (int j = 0; Audio.mapLinks != null && j < Audio.mapLinks.length; j++) {
                                    if (Audio.mapLinks[j][0] == Game.map.mapId) {
                                        actor.removeDelay = 80;
                                        ((Monster2) actor).enterState((byte) (Audio.mapLinks[j][2] - 1), node.screenX, Audio.mapLinks[j][4]);
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                        World.addSprite((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.direction, null);
                        return;
                    } else {
                        // Kinds 2 and 3 just wait 80 ticks before leaving, with no sprite.
                        actor.removeDelay = 80;
                        return;
                    }
                }
                case 2: {
                    // Action 2 within 100 pixels of either edge walks the actor off that edge over
                    // 10 ticks; elsewhere it vanishes with sprite 80.
                    if (actor.x < 100) {
                        actor.removeDelay = 10;
                        actor.targetX = 0;
                    } else if (actor.x > Game.map.pixelWidth - 100) {
                        actor.removeDelay = 10;
                        actor.targetX = Game.map.pixelWidth;
                    } else {
                        World.addSprite((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.direction, null);
                    }
                    break;
                }
                // Unknown actions show sprite 80 and keep whatever removeDelay the actor had.
                default: {
                    World.addSprite((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.direction, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte picks a static data table. Blob tables are parsed and then cached under a
     * record name that loadDataFiles reads back with Hud.openRecord when the version matches. The
     * opcodes here are the same codes loadDataFiles passes to requestData: 15, 1, 2, 23, 6, 7, 9,
     * 12 and 18.
     */
    public final void applyServerData(PacketIn packet) {
        try {
            byte opcode;
            switch (opcode = packet.stream().readByte()) {
                case 1:
                    // Opcode 1 is the potion table, loaded and cached with category 4.
                    loadPotions(packet, (byte) 4);
                    return;
                case 2:
                    try {
                        byte[] bytes = new byte[packet.stream().available()];
                        packet.stream().read(bytes);
                        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                        Item.load(new DataInputStream(in), true);
                        Hud.cache(bytes, "dataAttri");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case 3:
                    loadInventory(packet);
                    return;
                case 4:
                    // A signed count byte, then that many bytes.
                    byte count = packet.stream().readByte();
                    Audio.rawBytes = new byte[count];

                    for (int i = 0; i < count; ++i)
                        Audio.rawBytes[i] = packet.stream().readByte();

                    return;
                case 5:
                    loadCharPart(packet);
                    return;
                case 6:
                    try {
                        byte[] bytes = new byte[packet.stream().available()];
                        packet.stream().read(bytes);
                        Audio.loadMapNames(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataNameMap");
                    } catch (Exception ex) {
                    }
                    return;
                case 7:
                    try {
                        byte[] bytes = new byte[packet.stream().available()];
                        packet.stream().read(bytes);
                        EntityInfo.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataNamePotionquest");
                    } catch (Exception ex) {
                    }
                    return;
                case 8:
                    // Opcode 8 sets three map constants, read in width, height, seed order.
                    MapConstants.mapWidth = packet.stream().readShort();
                    MapConstants.mapHeight = packet.stream().readShort();
                    MapConstants.mapSeed = packet.stream().readShort();
                    return;
                case 9:
                    try {
                        byte[] bytes = new byte[packet.stream().available()];
                        packet.stream().read(bytes);
                        Audio.loadMapItems(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataItemMap");
                    } catch (Exception ex) {
                    }
                    return;
                case 10:
                    byte c = packet.stream().readByte();
                    Audio.ids = new short[c];

                    for (int i = 0; i < c; ++i)
                        Audio.ids[i] = packet.stream().readShort();

                    return;
                case 11:
                    byte c2 = packet.stream().readByte();

                    for (int i = 0; i < c2; ++i) {
                        // Java evaluates the argument list left to right, so the byte, string, two
                        // bytes, int, short and byte are consumed from the stream in the order
                        // written.
                        Item item = new Pet(packet.stream().readByte(), packet.stream().readUTF(), packet.stream().readByte(), packet.stream().readByte(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readByte());
                        // Entries are keyed by their key field as a decimal string, the form
                        // readSummon and openMenu use to look them up.
                        Item.catalog.put(item.key + "", item);
                    }

                    // This opcode also marks the network as connected once the pet table is
                    // filled.
                    Network.connected = true;
                    return;
                case 12:
                    try {
                        byte[] bytes = new byte[packet.stream().available()];
                        packet.stream().read(bytes);
                        UpgradeData.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataUpgradeSave");
                    } catch (Exception ex) {
                    }
                    return;
                case 13:
                    byte l = packet.stream().readByte();
                    Audio.pairs = new short[l][];

                    for (int i = 0; i < l; ++i) {
                        // Each row is six shorts, however many rows the count byte gives.
                        Audio.pairs[i] = new short[6];

                        for (int j = 0; j < Audio.pairs[i].length; ++j)
                            Audio.pairs[i][j] = packet.stream().readShort();
                    }

                    return;
                // Opcodes without a case, such as 14, 16 and 20, return without reading further;
                // the position of default in the switch does not change which case runs.
                default:
                    return;
                case 15:
                    try {
                        byte[] bytes = new byte[packet.stream().available()];
                        packet.stream().read(bytes);
                        MonData.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataMon");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case 17:
                    long serverTime = packet.stream().readLong();
                    // The stored offset is the server time minus the local time; handleChatMessage
                    // subtracts it from server timestamps to get local times.
                    Game.timeOffset = serverTime - Game.time;
                    return;
                case 18:
                    loadPotions(packet, (byte) 8);
                    return;
                case 19:
                    // Two lists, each a count byte followed by that many shorts; the same variable
                    // holds both counts.
                    byte count19 = packet.stream().readByte();
                    ListPanel.itemsA = new short[count19];

                    for (int i = 0; i < count19; ++i)
                        ListPanel.itemsA[i] = packet.stream().readShort();

                    count19 = packet.stream().readByte();
                    ListPanel.itemsB = new short[count19];

                    for (int i = 0; i < count19; ++i)
                        ListPanel.itemsB[i] = packet.stream().readShort();

                    return;
                case 21:
                    // 0 turns the shake level off and any other value sets it to 12; the controls
                    // are laid out again either way.
                    byte flag21 = packet.stream().readByte();

                    if (flag21 == 0) {
                        World.shakeLevel = 0;
                        BarDraw.layoutControls();
                    } else {
                        World.shakeLevel = 12;
                        BarDraw.layoutControls();
                    }

                    return;
                case 22:
                    byte flag22 = packet.stream().readByte();

                    // Only 1 and 0 are acted on: 1 sets the flag and 0 clears it. Other values do
                    // nothing.
                    if (flag22 == 1) {
                        World.vibrateOn = true;
                        return;
                    }

                    if (flag22 == 0) {
                        World.vibrateOn = false;
                        return;
                    }

                    return;
                case 23:
                    loadCharPart(packet);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Copies the rest of the message and loads it with mode 1; loadDataFiles loads the cached copy
     * with mode 0. Failures are swallowed without a trace.
     */
    private static void loadCharPart(PacketIn packet) {

        try {
            byte[] bytes = new byte[packet.stream().available()];
            packet.stream().read(bytes);
            CharPart.load(new DataInputStream(new ByteArrayInputStream(bytes)), 1);
            Hud.cache(bytes, "dataCharPart");
        } catch (Exception ex) {
        }

    }

    /**
     * med 4 caches the table as the potion record and med 8 as the clan potion record; any other
     * value is loaded but not cached.
     */
    private static void loadPotions(PacketIn packet, byte med) {

        try {
            byte[] bytes = new byte[packet.stream().available()];
            packet.stream().read(bytes);
            Consumable.load(new DataInputStream(new ByteArrayInputStream(bytes)), true, med);
            if (med == 4) {
                Hud.cache(bytes, "dataPotion");
            }

            if (med == 8) {
                Hud.cache(bytes, "dataPotionClan");
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Rebuilds Hero.cacheA from a counted list of entries, numbering slots in arrival order before
     * sorting, so each entry's slot keeps its arrival position.
     */
    private void loadInventory(PacketIn packet) {

        try {
            lastPosX = 0;
            Hero.cacheA.clear();
            byte count = packet.stream().readByte();

            for (int i = 0; i < count; ++i) {
                CharacterClass item = readItem(packet);
                // An entry the reader returns as null is skipped and does not use up a slot
                // number.
                if (item != null) {
                    item.slot = lastPosX;
                    Hero.cacheA.add(item);
                    ++lastPosX;
                }
            }

            // The list is replaced with the result of Item.sort after filling, so anything still
            // holding the old list no longer sees the inventory.
            Hero.cacheA = Item.sort(Hero.cacheA);
            // Once the list is in, a (0, 0) message is sent to the server.
            Network.getInstance().send((byte) 0, (byte) 0, null);
            Hero.ready = false;

            // The scan stops at the first top-level item that is not kind 3, or is checked while
            // Timer2.ticks is still below Hero.limit. It then marks the hero dirty and returns.
            for (int i = 0; i < Hero.cacheA.size(); ++i) {
                CharacterClass item = (CharacterClass) Hero.cacheA.get(i);

                if (item.parentId == -1) {
                    if (item.kind != 3 || Timer2.ticks < Hero.limit) {
                        Hero.ready = true;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads one character entry: three shorts, two bytes, a string and two shorts for the
     * constructor; then a byte, short, int, short, int, byte, string, byte, short and byte for
     * init; then a counted list of byte and short pairs, and a trailing count whose two shorts are
     * read and dropped when it is positive. An exception after construction returns the partly
     * filled entry, not null.
     */
    private static CharacterClass readItem(PacketIn packet) {
        CharacterClass item = null;

        try {
            item = new CharacterClass(packet.stream().readShort(), packet.stream().readShort(), packet.stream().readShort(), packet.stream().readByte(), packet.stream().readByte(), packet.stream().readUTF(), packet.stream().readShort(), packet.stream().readShort(), (short) 0);
            item.init(packet.stream().readByte(), packet.stream().readShort(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readInt(), packet.stream().readByte(), packet.stream().readUTF(), packet.stream().readByte(), packet.stream().readShort(), packet.stream().readByte());
            item.items.clear();
            byte count = packet.stream().readByte();

            for (int i = 0; i < count; ++i) {
                ItemRef shopItem = new ItemRef(packet.stream().readByte(), packet.stream().readShort());
                item.items.add(shopItem);
            }

            item.count = packet.stream().readByte();
            if (item.count > 0) {
                packet.stream().readShort();
                packet.stream().readShort();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * Adds an entity sent by the server; it is ignored unless handlePlayerStats has marked the
     * level active.
     */
    public static void applyObjectSpawn(PacketIn packet) {

        try {
            if (!LevelController.active) {
                return;
            }

            short id = packet.stream().readShort();
            short key2 = packet.stream().readShort();
            // A type 1 actor with the same id is made visible before the new entity is created.
            Actor npc = Actor.find(id, (byte) 1);

            if (npc != null) {
                npc.visible = true;
            }

            // The two shorts read inside the call are passed to Entity.spawn between the id and
            // key2; a null result leaves the rest unread.
            Entity obj = Entity.spawn(id, packet.stream().readShort(), packet.stream().readShort(), key2);
            if (obj == null) {
                return;
            }

            obj.level = packet.stream().readShort();
            obj.hp = packet.stream().readInt();
            obj.maxHp = packet.stream().readInt();
            short uin = packet.stream().readShort();
            // The owner reference is a SlotItem with -1 as its first value and the read short as
            // its second, the same form applyObjectEffects passes to beginAttack.
            obj.ownerRef = new SlotItem((short) -1, uin);
            obj.spawnIndex = packet.stream().readShort();
            obj.faction = packet.stream().readByte();
            obj.synced = true;
            World.addActor(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts an attack by a known actor: hp, mp and an owner short, then a count of SpawnEntry
     * records, each with a short, a byte, x and y ints and a counted path of three shorts per
     * point.
     */
    public static void applyObjectEffects(PacketIn packet) {

        try {
            if (!LevelController.active) {
                return;
            }

            Actor obj = Actor.find(packet.stream().readShort(), packet.stream().readByte());
            if (obj == null) {
                return;
            }

            obj.hp = packet.stream().readInt();
            obj.mp = packet.stream().readInt();
            short uin = packet.stream().readShort();
            byte type = packet.stream().readByte();
            // Zero or a negative count updates hp and mp only.
            if (type <= 0) {
                return;
            }

            EntityList list = new EntityList();

            for (int i = 0; i < type; ++i) {
                short key = packet.stream().readShort();
                byte key2 = packet.stream().readByte();
                SpawnEntry stat = new SpawnEntry(key, key2);
                int x = packet.stream().readInt();
                int y = packet.stream().readInt();
                byte points = packet.stream().readByte();
                stat.xs = new int[points];
                stat.ys = new int[points];
                stat.speeds = new int[points];

                for (int j = 0; j < points; ++j) {
                    stat.xs[j] = packet.stream().readShort();
                    stat.ys[j] = packet.stream().readShort();
                    stat.speeds[j] = packet.stream().readShort();
                }

                stat.setPosition(x, y);
                list.add(stat);
            }

            if (list.size() == 0) {
                return;
            }

            obj.beginAttack(new SlotItem((short) -1, uin), list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cleans up an entity the server reports, stopping it and clearing its links; a missing or
     * dead entity is left alone.
     */
    public static void applyObjectRemove(PacketIn packet) {

        try {
            short key = packet.stream().readShort();
            Entity obj = (Entity) Actor.find(key, (byte) 1);
            if (obj == null || obj.isDead()) {
                return;
            }

            // In state 4 an entity with a negative spawn index is left as it is; one with an index
            // is refreshed and then cleaned up like any other.
            if (obj.state == 4) {
                if (obj.spawnIndex < 0) {
                    return;
                }

                obj.refresh();
            }

            // A carried entity is released before movement and links are cleared.
            if (obj.carried != null) {
                obj.release();
            }

            obj.moving = false;
            obj.linkedEntity = null;
            obj.equipped = null;
        } catch (Exception ex) {
        }

    }

    /**
     * All five fields are read before any lookup: killer id and type, victim id and type, and a
     * short.
     */
    public static void applyObjectDie(PacketIn packet) {

        try {
            short key = packet.stream().readShort();
            byte key2 = packet.stream().readByte();
            short key3 = packet.stream().readShort();
            byte key4 = packet.stream().readByte();
            short rank = packet.stream().readShort();
            Actor obj = Actor.find(key3, key4);
            Actor killer = Actor.find(key, key2);

            // Only a living killer of type 0 gets the short stored as its exp.
            if (key2 == 0 && killer != null && !killer.isDead()) {
                killer.exp = rank;
            }

            if (obj == null || obj.isDead()) {
                return;
            }

            // Hp is forced to 0 before die is called with the killer, who may be null.
            obj.hp = 0;
            obj.die(killer);

            if (obj == World.session || obj.status == 0 && MathUtil.nextInt(3) == 0) {
                return;
            }

            if (obj.kind == 4) {
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets a living actor's walk target from two ints and refreshes it.
     */
    public static void applyObjectPosition(PacketIn packet) {

        try {
            Actor obj = Actor.find(packet.stream().readShort(), packet.stream().readByte());

            if (obj == null || obj.isDead()) {
                return;
            }

            obj.targetX = packet.stream().readInt();
            obj.targetY = packet.stream().readInt();
            obj.refresh();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows an experience gain above a living type 0 actor and stores its experience percentage.
     */
    public static void applyExpGain(PacketIn packet) {

        try {
            short key = packet.stream().readShort();
            Actor obj = Actor.find(key, (byte) 0);

            if (obj == null || obj.isDead()) {
                return;
            }

            obj.expPercent = packet.stream().readShort();
            int gained = packet.stream().readInt();

            // In single player the gain shows for any actor; in multiplayer only for the hero.
            if (!Game.multiplayer || obj == World.session) {
                World.addFloatingText(gained + "xp", obj.x, obj.y - obj.height, (byte) 1);
            }

            // The chat line is added only for the hero and only while World.waitFlag is set, the
            // flag settings option 7 toggles in onButton.
            if (obj != World.session || !World.waitFlag) {
                return;
            }

            Game.chatPanel.addMessage(Strings.xpTitle, "+Xp: ", gained + "", (byte) 1, false);
        } catch (Exception ex) {
        }
    }

    /**
     * Two ints, progress and its maximum, read in that order.
     */
    public static void applyCounters(PacketIn packet) {

        try {
            Audio.progress = packet.stream().readInt();
            Audio.progressMax = packet.stream().readInt();
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the hero's stats from the server. The first call, while World.session is null, also
     * creates the hero, resets session-wide lists, panels and flags, and asks the server for five
     * data sets; later calls only refresh the fields.
     */
    public final void applyWorldInit(PacketIn packet) {

        try {
            if (World.session == null) {
                World.session = new Hero();
                // The login form's user and password are passed to Hud.remember.
                Hud.remember(Game.loginForm.userField.getValue(), Game.loginForm.passwordField.getValue());
                // The hero joins World.units once, when it is created.
                World.units.add(World.session);
                Game.chatPanel.log.clear();
                Hero.bagA.clear();
                Hero.savedIds = new short[0];
                Game.sideMenu.selected = 0;
                Game.sideMenu.reset();
                Game.sideMenu.items.clear();
                BarDraw.primary.reset();
                BarDraw.secondary.reset();
                BarDraw.cursorX = null;
                BarDraw.cursorY = null;
                Hero.bagC.clear();
                Hero.reserveList.clear();
                Hero.carried.clear();
                Hero.stash.clear();
                Hero.extraIds = null;
                Hero.cutscene = false;
                Hero.paused = false;
                Hero.elapsedTime = 0L;
                Ability.slotA.set(0);
                Ability.slotB.set(0);
                Ability.slotC.set(0);
                Ability.slotD.set(0);
                World.focusIndex = -1;
                World.touchControls = null;
                Game.chatPanel.addMessage(Strings.emptyTitle, "", Strings.emptySubtitle, (byte) 1, false);
                Game.chatPanel.setTab(0);
                Game.chatPanel.refresh();
                World.pressCount = 0;
                InventoryPanel.initialized = false;
                Hero.autoMove = true;
                Hero.autoAim = true;
                Hero.defaultMode = 1;
                Hero.targetMode = 0;
                Hero.lastTeam = -1;
                World.session.target = null;
                Game.dialog = null;
                Route.current = null;
                Hero.setTargetMode(false);
                // Five requests go out, (0, 1) to (0, 5), one after the other.
                Network.getInstance().send((byte) 0, (byte) 1, null);
                Network.getInstance().send((byte) 0, (byte) 2, null);
                Network.getInstance().send((byte) 0, (byte) 3, null);
                Network.getInstance().send((byte) 0, (byte) 4, null);
                Network.getInstance().send((byte) 0, (byte) 5, null);

                // dialogFlags is set by handleNpcMessage sub-type 3.
                if (dialogFlags == 1) {
                    BarDraw.showMessage(Strings.configTitle, Fonts.toast);
                }
            }

            // playerId is copied from id, and ClanScreen and handleGroupUpdate compare member ids
            // against it.
            World.session.id = packet.stream().readShort();
            World.session.playerId = World.session.id;
            World.session.name = packet.stream().readUTF();
            Hud.setTitle(World.session.name);
            World.session.maxHp = packet.stream().readInt();
            World.session.maxMp = packet.stream().readInt();
            World.session.hp = packet.stream().readInt();
            World.session.mp = packet.stream().readInt();
            World.session.level = packet.stream().readShort();
            World.session.expPercent = packet.stream().readShort();
            World.session.kind = packet.stream().readByte();
            World.session.synced = true;
            World.session.exp = packet.stream().readInt();
            Hero.moveStep = packet.stream().readShort();
            World.session.classId = packet.stream().readByte();
            // One byte is skipped between the class id and the limit.
            packet.stream().readByte();
            Hero.limit = packet.stream().readByte();
            Hero.bonusA = 0;
            // The character class block sits in the middle of this message, so its layout is part
            // of this one.
            readCharClasses(packet);
            Hero.pendingCount = packet.stream().readShort();
            // One length byte sizes both arrays; counts are read first, then flags.
            byte pressLen = packet.stream().readByte();
            Hero.counts = new byte[pressLen];
            Hero.flags = new byte[pressLen];

            for (int i = 0; i < Hero.counts.length; ++i)
                Hero.counts[i] = packet.stream().readByte();

            for (int i = 0; i < Hero.flags.length; ++i)
                Hero.flags[i] = packet.stream().readByte();

            World.session.stats.clear();
            byte count = packet.stream().readByte();

            // Each stat is a byte id and an int value. Row 0 of Hero.tileWeights lists stat ids
            // and row 1 receives the values of matching ids; stat 25 also sets bonusA.
            for (int i = 0; i < count; ++i) {
                ItemRef item = new ItemRef(packet.stream().readByte(), packet.stream().readInt());
                World.session.stats.add(item);

                for (int j = 0; j < Hero.tileWeights[0].length; ++j) {
                    if (item.id == Hero.tileWeights[0][j]) {
                        Hero.tileWeights[1][j] = item.value;
                    }
                }

                if (item.id == 25) {
                    Hero.bonusA = (short) item.value;
                }
            }

            Hero.recalcBonus();
            Hero.messages[0] = Item.create(Hero.tileWeights[1][0], (byte) 0);
            Hero.messages[1] = Item.create(Hero.tileWeights[1][1], (byte) 1);
            // Computed as w2 plus w2 times w3 over 1000 before being turned into a string: with w2
            // 500 and w3 200 this is 500 + 100000 / 1000 = 600, giving "600".
            Hero.messages[2] = Hero.tileWeights[1][2] + Hero.tileWeights[1][2] * Hero.tileWeights[1][3] / 1000 + "";
            Hero.messages[3] = Item.create(Hero.tileWeights[1][4], (byte) 1);
            Hero.messages[4] = Item.create(Hero.tileWeights[1][5], (byte) 1);
            Hero.messages[5] = Item.create(Hero.tileWeights[1][6], (byte) 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a counted list of character classes, each a name, two shorts and a counted list of
     * byte and int pairs; the loop index becomes the class's byte id. All classes are registered
     * together, so a failure part way registers none of them.
     */
    public static void readCharClasses(PacketIn packet) {

        try {
            byte count = packet.stream().readByte();
            ArrayFactory[] classes = new ArrayFactory[count];

            for (int i = 0; i < count; ++i) {
                String na = packet.stream().readUTF();
                short cl = packet.stream().readShort();
                short ty = packet.stream().readShort();
                byte count2 = packet.stream().readByte();
                ItemRef[] d = new ItemRef[count2];

                for (int j = 0; j < d.length; ++j) {
                    d[j] = new ItemRef(packet.stream().readByte(), packet.stream().readInt());
                }

                classes[i] = new ArrayFactory((byte) i, cl, ty, na, d);
            }

            ClassRegistry.register(classes);
        } catch (Exception ex) {
        }
    }

    /**
     * On the login form the message is ignored unread and any dialog or alert is dropped.
     */
    public final void applyNpcDialog(PacketIn packet) {

        if (Game.currentScreen == Game.loginForm) {
            Game.dialog = null;
            Game.alert = null;
        } else {
            try {
                dialogId = packet.stream().readShort();
                byte mode = packet.stream().readByte();
                String npcName = packet.stream().readUTF();
                String npcMsg = packet.stream().readUTF();
                EntityList buttons = new EntityList();
                // Each button is a label, a type byte used as its option and an icon byte; the
                // button has action 0, so onButton sends dialogId with the type.
                int b = packet.stream().readByte();

                int bt;
                for (bt = 0; bt < b; ++bt) {
                    String btn = packet.stream().readUTF();
                    byte btnType = packet.stream().readByte();
                    Button button = new Button(btn, 0, btnType, this);
                    byte i;

                    // A non-negative icon byte attaches an Item of type 100 to show on the button.
                    if ((i = packet.stream().readByte()) >= 0) {
                        button.setItem(new Item((byte) 100, i, (short) 0));
                    }

                    buttons.add(button);
                }

                // Mode 0 shows a dialog with the flag true, mode 1 opens a panel with the text and
                // name and ignores the buttons, mode 2 shows a dialog with the flag false, and
                // other modes show nothing.
                if (mode == 0) {
                    Game.showDialog(npcMsg, buttons, true);
                } else if (mode == 1) {
                    BasePanel chat;
                    (chat = new BasePanel()).setup(npcMsg, npcName);
                    Game.showScreen(chat);
                } else {
                    if (mode == 2) {
                        Game.showDialog(npcMsg, buttons, false);
                    }
                }
            } catch (Exception ex) {
            }

        }
    }

    // Reads server packets and applies them to the game state.
	/**
	 * Wire layout: a count byte, then per drop its id short, type byte, icon short, quality
	 * byte and UTF name, followed by two actor ids and a type byte. All of it is read before any
	 * lookup, so the stream stays aligned even when the drop is discarded.
	 */
	public static void handleSpawn(PacketIn packet) {
		try {
			EntityList list = new EntityList();
			int count = packet.stream().readByte();
			for (int i = 0; i < count; i++) {
				short rate = packet.stream().readShort();
				byte spriteId = packet.stream().readByte();
				short itemId = packet.stream().readShort();
				byte quality = packet.stream().readByte();
				String name = packet.stream().readUTF();
				Item item = new Item(spriteId, rate, itemId, name, (byte) 0);
				item.quality = quality;
				list.add(item);
			}
			// The two actor ids and type byte after the list are read even when the drop is
			// discarded later.
			short actorA = packet.stream().readShort();
			byte byteVal = packet.stream().readByte();
			short actorB = packet.stream().readShort();
			int posX = 0;
			int posY = 0;
			Actor entityNpc = Actor.find((int) actorA, byteVal);
			if (entityNpc != null) {
				posX = entityNpc.x;
				posY = entityNpc.y;
			} else {
				Actor entityActor = Actor.find(actorB, (byte) 0);
				if (entityActor != null) {
					posX = entityActor.x;
					posY = entityActor.y;
				}
			}
			// The drop point is the first actor's position, else the type 0 second actor's; (0, 0)
			// means neither was found and the drops are discarded, as are drops at an actor
			// standing exactly at the origin.
			if (posX == 0 && posY == 0) {
				return;
			}
			// Up to three drops appear on the same spot with no spread.
			if (list.size() <= 3) {
				for (int i = 0; i < list.size(); i++) {
					Item drop = (Item) list.get(i);
					World.addActor(new MapItem(drop.id, drop.type,
							drop.name, posX, posY, drop.iconId,
							drop.quality));
				}
				return;
			}
			// more drops are spread over rings of growing radius
			int radius = 40;
			// Drops 0 to 7 sit 40 pixels out at 45 degree steps, 8 to 19 at 60 pixels and 30
			// degrees, 20 to 35 at 80 pixels and 22 degrees, and the rest at 100 pixels and 15
			// degrees. Each ring starts at a random angle below its step, so eight drops fill the
			// first ring.
			int stepDeg = 45;
			int angleRad = MathUtil.nextInt(45);
			for (int i = 0; i < list.size(); i++) {
				if (i == 8) {
					radius = 60;
					stepDeg = 30;
					angleRad = MathUtil.nextInt(30);
				} else if (i == 20) {
					radius = 80;
					stepDeg = 22;
					angleRad = MathUtil.nextInt(22);
				} else if (i == 36) {
					radius = 100;
					stepDeg = 15;
					angleRad = MathUtil.nextInt(15);
				}
				// The product is divided by 1000, so a cosine of 1000 at angle 0 places a
				// first-ring drop 40 pixels to the right.
				int dx = MathUtil.cos(MathUtil.normalize(angleRad))
						* radius / 1000;
				int dy = MathUtil.sin(MathUtil.normalize(angleRad))
						* radius / 1000;
				Item drop = (Item) list.get(i);
				// Each item starts at the drop point and is given the ring position as a second
				// point.
				World.addActor(new MapItem(drop.id, drop.type, drop.name, posX, posY, drop.iconId, drop.quality, posX + dx, posY + dy));
				angleRad += stepDeg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A carrier actor reaches its target: a floating text is shown, the carrier's target is set,
	 * and a hit on the hero can advance a quest goal.
	 */
	public static void handleAttack2(PacketIn packet) {
		try {
			short actorA = packet.stream().readShort();
			byte targetType = packet.stream().readByte();
			short targetId = packet.stream().readShort();
			Actor carrier = Actor.find((int) actorA, targetType);
			if (carrier == null || carrier.isDead()) {
				return;
			}
			Actor target = Actor.find(targetId, (byte) 0);
			// A target that is gone or dead removes the carrier.
			if (target == null || target.isDead()) {
				carrier.removed = true;
				return;
			}
			if (target == World.session) {
				// A hit on the hero hides the controls when focus index 9 is set, and switches the
				// control mode to 8.
				if (World.focusIndex == 9) {
					Controls.setVisible(false);
				}
				Controls.setMode(8);
			}
			if (!Game.multiplayer || target == World.session) {
				// Kind 4 at level 5 uses style 10 with the default font; kinds other than 3 and 4,
				// or any level of 0 or less, use style 5; otherwise the style is the negated
				// level, so a level 2 kind 3 carrier gives -2.
				if (carrier.kind == 4
						&& carrier.level == 5) {
					World.addFloatingText(carrier.imageId, target.x, target.y
							- target.height / 2, (byte) 10,
							BaseHandler.defaultFont, 0);
				} else if ((carrier.kind != 3 && carrier.kind != 4)
						|| carrier.level <= 0) {
					World.addFloatingText(carrier.imageId, target.x, target.y
							- target.height / 2, (byte) 5);
				} else {
					World.addFloatingText(carrier.imageId, target.x, target.y
							- target.height / 2, (byte) (-carrier.level));
				}
			}
			carrier.target = target;
			// Only type 5 carriers hitting the hero count toward goals, matched by the carrier's
			// typeId.
			if (target == World.session
					&& targetType == 5) {
				short skillId = carrier.typeId;
				// find the entry with an unfinished type 2 goal for this type id
				EntityInfo checked = null;
				boolean perfectionMode = false;
				for (int i = 0; i < Hero.cacheB.size() && !perfectionMode; i++) {
					EntityInfo candidate = (EntityInfo) Hero.cacheB.get(i);
					// Only active entries (status 1) are considered; a later entry replaces the
					// current pick when its priority value is the same or lower, and priority 1
					// ends the search at once.
					if (candidate.status == 1
							&& (checked == null || checked.priority >= candidate.priority)) {
						for (int j = 0; j < candidate.conditions.size(); j++) {
							EntityAttribute attribute = (EntityAttribute) candidate.conditions.get(j);
							if (attribute.type == 2
									&& attribute.targetId == skillId
									&& attribute.progress < attribute.goal) {
								checked = candidate;
								if (candidate.priority == 1) {
									perfectionMode = true;
								}
								break;
							}
						}
					}
				}
				if (checked != null) {
					for (int i = 0; i < checked.conditions.size(); i++) {
						EntityAttribute attribute = (EntityAttribute) checked.conditions.get(i);
						if (attribute.type == 2
								&& attribute.targetId == skillId
								&& attribute.progress < attribute.goal) {
							// Exactly one unfinished matching condition of the chosen entry
							// advances by one.
							attribute.progress++;
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Works only on type 7 maps; other maps drop the message unread.
	 */
	public static void handleStatusChange(PacketIn packet) {
		try {
			if (Audio.mapType != 7) {
				return;
			}
			short actorA = packet.stream().readShort();
			byte entityType = packet.stream().readByte();
			byte skillId = packet.stream().readByte();
			// The found actor is cast to MapItem; any other kind of actor throws and the silent
			// catch drops the message.
			Actor actor = (MapItem) Actor
					.find((int) actorA, entityType);
			if (actor == null || actor.isDead()) {
				return;
			}
			StatusPanel status = null;
			for (int i = 0; i < World.hud.size(); i++) {
				StatusPanel candidate = (StatusPanel) World.hud
						.get(i);
				if (candidate.id == skillId) {
					status = candidate;
					break;
				}
			}
			// The matching StatusPanel from World.hud becomes the actor's perk; with no match the
			// actor is removed.
			if (status != null) {
				actor.perk = status;
			} else {
				actor.removed = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes an actor and sets its action state to 2; the hero and dead or missing actors are
	 * left alone.
	 */
	public static void handleKnockout(PacketIn packet) {
		try {
			short actorA = packet.stream().readShort();
			byte byteVal = packet.stream().readByte();
			Actor actor = Actor.find((int) actorA, byteVal);
			if (actor == World.session) {
				return;
			}
			if (actor == null || actor.isDead()) {
				return;
			}
			actor.removed = true;
			actor.actionState = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies one change to an item list shared by three callers: Hero.carried (slot type 100),
	 * Hero.reserveList (99) and Hero.stash (110). The opcode chooses a whole-category reload (0),
	 * an add or replace (1), a removal (2), a stat update (3) or a limit value (6).
	 */
	private void applyUpdate(PacketIn packet, EntityList list, byte slotType) {
		try {
			byte opCode = packet.stream().readByte();
			byte category = packet.stream().readByte();
			if (opCode == 0) {
				// The category's old entries are removed, then the counted entries are read with
				// the reader for that category; for a category with no reader here the count is
				// read and no entries are.
				Item.removeCategory(category, list);
				int count = packet.stream().readByte();
				if (category == 4
						|| category == 8) {
					for (int i = 0; i < count; i++) {
						// A null from a reader is skipped and the loop goes on.
						Consumable item = readItem(packet, false, category);
						if (item != null) {
							list.add(item);
						}
					}
				} else if (category == 3) {
					for (int i = 0; i < count; i++) {
						ItemMenu eq = readEquipment(packet);
						if (eq != null) {
							list.add(eq);
						}
					}
				} else if (category == 5) {
					for (int i = 0; i < count; i++) {
						Chat npc = readNpcEntry(packet);
						if (npc != null) {
							list.add(npc);
						}
					}
				} else if (category == 7) {
					for (int i = 0; i < count; i++) {
						Pet summon = readSummon(packet, false);
						if (summon != null) {
							list.add(summon);
						}
					}
				}
				// the stored items as a whole open the storage screen over the current one
				if (slotType == 99) {
					Game.party.setReturnScreen(Game.currentScreen);
				}
			} else if (opCode == 1) {
				Item newItem = null;
				if (category == 4
						|| category == 8) {
					newItem = readItem(packet, false, category);
					if (newItem == null) {
						return;
					}
				} else if (category == 3) {
					newItem = readEquipment(packet);
					if (newItem == null) {
						return;
					}
				} else if (category == 5) {
					newItem = readNpcEntry(packet);
					if (newItem == null) {
						return;
					}
				} else if (category == 7) {
					newItem = readSummon(packet, false);
					if (newItem == null) {
						return;
					}
				}
				if (newItem != null) {
					// An existing entry with the same category and id is replaced in place, so it
					// keeps its position; otherwise the new one is appended.
					Item existing = Item.find(category, newItem.id, list);
					if (existing == null) {
						list.add(newItem);
					} else {
						list.set(newItem, list.indexOf(existing));
					}
				}
				// The list is redrawn at the end of this call only if the menu or party screen is
				// on view; otherwise the flag stays set.
				UiState.pendingSync = true;
			} else if (opCode == 2) {
				short itemRef = packet.stream().readShort();
				Item toRemove = Item.find(category, itemRef, list);
				if (toRemove != null) {
					// The removed object gets count 0 and equipped true before it leaves the list,
					// so any other holder of the same object sees those values.
					toRemove.count = 0;
					toRemove.equipped = true;
					list.remove(toRemove);
				}
				// For consumables in the hero's own list, slot grid shortcuts showing the removed
				// id are cleared as well.
				if (slotType == 100
						&& category == 4) {
					for (int i = 0; i < Hero.slotGrid.length; i++) {
						for (int j = 0; j < Hero.slotGrid[i].length; j++) {
							TargetSelector slot = Hero.slotGrid[i][j];
							if (slot.currentView != null
									&& slot.currentView.id == itemRef) {
								slot.currentView = null;
							}
						}
					}
				}
			} else if (opCode == 3) {
				// Hp is sent as a long and mp as an int; for lists other than the hero's these two
				// are read and not used, and only exp after them is stored.
				long hpNow = packet.stream().readLong();
				int mpNow = packet.stream().readInt();
				if (slotType == 100) {
					short comboANow = packet.stream().readShort();
					short diffA = comboANow;
					int diffB = mpNow;
					long diffC = hpNow;
					// Losses show as a minus number before the new values are stored, since the
					// old values are needed for the difference: hp going from 500 to 420 shows
					// "-80". Menu and party screens draw at the panel offset, rows 10, 23 and 36
					// pixels down with colors 0, 1 and 2; the play screen draws above the hero.
					if (World.session.hp > diffC) {
						if (Game.currentScreen == Game.menuScreen
								|| Game.currentScreen == Game.party) {
							FloatingText.add("-"
									+ (World.session.hp - diffC),
									Panel.offsetX - 20,
									Panel.offsetY + 10, (byte) 10,
									BaseHandler.defaultFont,
									0);
						} else if (Game.currentScreen == Game.playScreen) {
							World.addFloatingText("-"
									+ (World.session.hp - diffC),
									World.session.x, World.session.y
											- World.session.height,
									(byte) 10,
									BaseHandler.defaultFont,
									0);
						}
					}
					if (World.session.mp > diffB) {
						if (Game.currentScreen == Game.menuScreen
								|| Game.currentScreen == Game.party) {
							FloatingText.add("-"
									+ (World.session.mp - diffB),
									Panel.offsetX - 20,
									Panel.offsetY + 23, (byte) 10,
									BaseHandler.defaultFont, 1);
						} else if (Game.currentScreen == Game.playScreen) {
							World.addFloatingText("-"
									+ (World.session.mp - diffB),
									World.session.x, World.session.y
											- World.session.height,
									(byte) 10,
									BaseHandler.defaultFont, 1);
							// A mp or slotA loss on the play screen also sets the bar timer to 40.
							BarDraw.barTimer = 40;
						}
					}
					if (Hero.slotA > diffA) {
						if (Game.currentScreen == Game.menuScreen
								|| Game.currentScreen == Game.party) {
							FloatingText.add("-"
									+ (Hero.slotA - diffA),
									Panel.offsetX - 20,
									Panel.offsetY + 36, (byte) 10,
									BaseHandler.defaultFont, 2);
						} else if (Game.currentScreen == Game.playScreen) {
							World.addFloatingText("-"
									+ (Hero.slotA - diffA),
									World.session.x, World.session.y
											- World.session.height,
									(byte) 10,
									BaseHandler.defaultFont, 2);
							BarDraw.barTimer = 40;
						}
					}
					// The new values replace the old only after all three comparisons are done.
					World.session.hp = (int) hpNow;
					World.session.mp = mpNow;
					Hero.slotA = comboANow;
					// Read order is slotD short, a byte for slotC, slotF byte, slotB byte and
					// slotE byte; slotC is assigned after slotF is read.
					Hero.slotD = packet.stream().readShort();
					byte comboCNow = packet.stream().readByte();
					Hero.slotF = packet.stream().readByte();
					Hero.slotC = comboCNow;
					Hero.slotB = packet.stream().readByte();
					Hero.slotE = packet.stream().readByte();
				}
				World.session.exp = packet.stream().readInt();
			} else if (opCode == 6) {
				// Opcode 6 sets the hero's threshold for list 100, or the spawn rate for list 99,
				// copied to every party page of style 7 when the party screen is open.
				if (slotType == 100) {
					Hero.threshold = packet.stream().readShort();
				} else if (slotType == 99) {
					Hero.spawnRate = packet.stream().readShort();
					if (Game.currentScreen == Game.party) {
						for (int i = 0; i < Game.party.pages.size(); i++) {
							Panel member = (Panel) Game.party.pages.get(i);
							if (member.style == 7)
								member.value = Hero.spawnRate;
						}
					}
				}
			}
			FloatingText.dirty = true;
			// The boss warning clears once the hero's carried count drops below the threshold.
			if (slotType == 100 && Hero.bossWarned) {
				int totalPets = Hero.carried.size();
				if (totalPets < Hero.threshold) {
					Hero.bossWarned = false;
				}
			}
			if (UiState.pendingSync
					&& (Game.currentScreen == Game.menuScreen || Game.currentScreen == Game.party)) {
				Item.refreshList(list);
				UiState.pendingSync = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an item id and a charge count, then copies the rest from the stored template: the
	 * consumable table for category 4, the potion table for 8. Any other category, or an id
	 * missing from the table, leaves source null; the access throws and null is returned, but both
	 * shorts are already read so the stream stays aligned.
	 */
	private static Consumable readItem(PacketIn packet, boolean carrier,
			byte category) {
		Consumable result = null;
		try {
			short itemId = packet.stream().readShort();
			short charges = packet.stream().readShort();
			Consumable source = null;
			if (category == 4) {
				source = (Consumable) Item.consumableTable
						.get(new StringBuffer().append(itemId).toString());
			}
			if (category == 8) {
				source = (Consumable) Item.potionTable
						.get(new StringBuffer().append(itemId).toString());
			}
			result = new Consumable(category, itemId, source.count,
					source.name, source.rate);
			Consumable copy = result;
			int posX = source.gold;
			short posY = source.range;
			short vX = source.strength;
			short vY = source.restoreType;
			int facing = source.price;
			byte size = source.grade;
			String orientation = source.description;
			copy.gold = posX;
			copy.range = posY;
			// The charges from the message become the count instead of the template's count.
			copy.count = charges;
			copy.strength = vX;
			copy.restoreType = vY;
			copy.price = facing;
			copy.grade = size;
			copy.description = orientation;
			// The sell price is 300 plus the grade: grade 2 gives 302.
			copy.sellPrice = (short) (300 + copy.grade);
			// A positive plus adds " +" and the number to the name, so plus 3 shows as the name
			// followed by " +3".
			if (copy.plus > 0) {
				copy.displayName = new StringBuffer().append(copy.name)
						.append(" +").append(copy.plus).toString();
			} else {
				copy.displayName = copy.name;
			}
			result.applyParams(source.params, carrier);
			TargetSelector.replaceInGrid(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Skill layout: byte id, name, byte level, short item id, short points.
	 */
	private static Skill readSkill(PacketIn packet) {
		Skill result = null;
		try {
			byte skillId = packet.stream().readByte();
			String skillName = packet.stream().readUTF();
			byte reqLevel = packet.stream().readByte();
			short itemId = packet.stream().readShort();
			short pointsDelta = packet.stream().readShort();
			result = new Skill(skillId, pointsDelta, itemId,
					skillName, reqLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Status layout: byte id, name, a skipped byte, short effect value, a skipped short.
	 */
	private static ShopItem readStatus(PacketIn packet) {
		ShopItem status = null;
		try {
			byte statusId = packet.stream().readByte();
			String statusName = packet.stream().readUTF();
			packet.stream().readByte();
			short effectValue = packet.stream().readShort();
			packet.stream().readShort();
			status = new ShopItem(statusId, effectValue, statusName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Quest layout: byte id, name, description, short reward, then a counted list of objective
	 * shorts.
	 */
	private static Quest readQuest(PacketIn packet) {
		Quest quest = null;
		try {
			byte questId = packet.stream().readByte();
			String name = packet.stream().readUTF();
			String desc = packet.stream().readUTF();
			short rewardId = packet.stream().readShort();
			byte objectiveCount = packet.stream().readByte();
			short[] objectives = new short[objectiveCount];
			for (int i = 0; i < objectives.length; i++) {
				objectives[i] = packet.stream().readShort();
			}
			quest = new Quest(questId, rewardId, name, desc, objectives);
			quest.applyParams(quest.params, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	/**
	 * Reads a byte key into Item.catalog, filled by applyServerData opcode 11, and a short. An
	 * unknown key throws on the null template and returns null after both fields are read.
	 */
	private static Pet readSummon(PacketIn packet, boolean carrier) {
		Pet result = null;
		try {
			byte pickupId = packet.stream().readByte();
			short recipeId = packet.stream().readShort();
			Item source = (Pet) Item.catalog.get(new StringBuffer().append(pickupId).toString());
			result = new Pet((byte) 7, pickupId, source.name, source.extraInfo,
					(byte) source.count, recipeId, source.gold,
					source.range, source.rate);
			result.applyParams(source.params, carrier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Equipment layout: short id, name, five bytes and two shorts in the order read, an int price,
	 * a counted list of byte and short base effects, a counted list of reinforcements, a byte,
	 * then a counted list of skill id shorts.
	 */
	private static ItemMenu readEquipment(PacketIn packet) {
		ItemMenu eq = null;
		try {
			short itemId = packet.stream().readShort();
			String itemName = packet.stream().readUTF();
			byte levelReq = packet.stream().readByte();
			byte slotId = packet.stream().readByte();
			short weight = packet.stream().readShort();
			short defense = packet.stream().readShort();
			byte plus = packet.stream().readByte();
			byte grade = packet.stream().readByte();
			byte set2Pc = packet.stream().readByte();
			byte set3Pc = packet.stream().readByte();
			byte set4Pc = packet.stream().readByte();
			int price = packet.stream().readInt();
			int effectCount = packet.stream().readByte();
			ItemRef[] baseEffects = new ItemRef[effectCount];
			for (int i = 0; i < effectCount; i++) {
				byte effName = packet.stream().readByte();
				short effVal = packet.stream().readShort();
				baseEffects[i] = new ItemRef(effName, effVal);
			}
			int reinforceCount = packet.stream().readByte();
			// Base effects come first, reinforcements after them: two base effects and one
			// reinforcement give three entries, with the reinforcement at index 2.
			ItemRef[] allFx = new ItemRef[effectCount + reinforceCount];
			for (int i = 0; i < effectCount; i++) {
				allFx[i] = new ItemRef(baseEffects[i].id, baseEffects[i].value);
			}
			// reinforcement effects follow the base effects and are marked with kind 4
			for (int i = 0; i < reinforceCount; i++) {
				byte refName = packet.stream().readByte();
				short refVal = packet.stream().readShort();
				allFx[i + effectCount] = new ItemRef(refName, refVal);
				allFx[i + effectCount].kind = 4;
			}
			byte skillCount = packet.stream().readByte();
			// The byte read just before this is stored as the level; this byte is a separate
			// length for the skill id array.
			short[] skillIdx = new short[packet.stream().readByte()];
			for (int i = 0; i < skillIdx.length; i++) {
				skillIdx[i] = packet.stream().readShort();
			}
			eq = new ItemMenu((byte) 3, itemId, weight,
					itemName, set2Pc);
			eq.attack = defense;
			eq.requiredLevel = levelReq;
			eq.quality = grade;
			eq.requirement = slotId;
			eq.plus = plus;
			if (eq.plus > 0) {
				eq.displayName = new StringBuffer().append(eq.name)
						.append(" +").append(eq.plus).toString();
			} else {
				eq.displayName = eq.name;
			}
			eq.level = skillCount;
			eq.skillIds = skillIdx;
			eq.bindState = set3Pc;
			// A bind state of 1 sets the rate to 1.
			if (eq.bindState == 1) {
				eq.rate = 1;
			}
			eq.status = set4Pc;
			eq.setEffects(allFx);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return eq;
	}

	/**
	 * Reads a short id, a name and a short count into a category 5 entry with default params;
	 * failures return null silently.
	 */
	private static Chat readNpcEntry(PacketIn packet) {
		Chat npc = null;
		try {
			short itemId = packet.stream().readShort();
			String playerName = packet.stream().readUTF();
			short maxWave = packet.stream().readShort();
			npc = new Chat((byte) 5, itemId, playerName);
			npc.count = maxWave;
			npc.applyParams(Strings.defaultParams, false);
		} catch (Exception e) {
		}
		return npc;
	}

	public final void handleUpdateSelf(PacketIn packet) {
		// The hero's own item list, slot type 100.
		applyUpdate(packet, Hero.carried, (byte) 100);
	}

	public final void handleUpdateOther(PacketIn packet) {
		// The list used by the trade and storage screens, slot type 99.
		applyUpdate(packet, Hero.reserveList, (byte) 99);
	}

	private void handleUpdateNpc(PacketIn packet) {
		// The stash, slot type 110, reached through clan message type 19.
		applyUpdate(packet, Hero.stash, (byte) 110);
	}

    // Handles incoming server packets for summons, actor stats and states, entity actions,
    // spawned objects, shops and menus.
	public static void removeAvatar(PacketIn packetIn) {
		// Looks up a category 4 entry in Hero.carried by id and sets its hp; at zero or below the
		// entry is removed along with both of the hero's minions and any shortcuts to it. An
		// unknown id leaves the hp short unread.
		try {
			DataInputStream inputStream = packetIn.stream();
			byte item = 4;
			short newCount = inputStream.readShort();
			Item summon;
			if ((summon = Item.find(item, newCount, Hero.carried)) != null) {
				short hp = inputStream.readShort();
				summon.hp = hp;
				// Kinds 1 and 2 also refresh their bar.
				if (summon.kind == 1 || summon.kind == 2) {
					BarDraw.refresh(summon);
				}

				if (hp <= 0) {
					World.session.primaryMinion = null;
					World.session.secondaryMinion = null;

					Hero.carried.remove(summon);
					
					// Removal clears the boss warning under the same rule applyUpdate uses.
					if(Hero.bossWarned) {
						int val = Hero.carried.size(); 
						if(val < Hero.threshold) {
							Hero.bossWarned = false;
						}
					}
					
					for (int row = 0; row < Hero.slotGrid.length; ++row) {
						for (int col = 0; col < Hero.slotGrid[row].length; ++col) {
							TargetSelector slot;
							if ((slot = Hero.slotGrid[row][col]).currentView != null
									&& slot.currentView.id == newCount) {
								slot.currentView = null;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies hp and, for actors other than type 1, mp from a message of max, value and delta
	 * ints; the hero also gets floating numbers.
	 */
	public final void applyHpChange(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			short entityId = inputStream.readShort();
			byte entityType = inputStream.readByte();
			Actor actor;
			if ((actor = Actor.find((int) entityId, entityType)) != null) {
				// A removed actor drops the message unread.
				if (actor.isRemoved()) {
					return;
				}

				actor.maxHp = inputStream.readInt();
				int hp = inputStream.readInt();
				int delta;
				// The new hp is stored only when the delta is not 0, so a zero delta leaves
				// actor.hp as it was. A positive delta shows with "+", a negative one with its own
				// minus.
				if ((delta = inputStream.readInt()) != 0) {
					String text = new StringBuffer().append(delta).toString();
					if (delta > 0) {
						text = new StringBuffer("+").append(delta).toString();
					}

					actor.hp = hp;
					if (actor == World.session) {
						World.addFloatingText(text, actor.x - 12,
								actor.y - actor.height / 4 * 3 - this.pendingCount, (byte) 3);
					}

					if (actor.state == 4) {
						actor.updateMode();
					}
				}

				int value;
				Message message;
				// Messages in Hero.bagA whose uid is this id get the hp, max hp and level, for
				// type 0 entities only.
				for (value = 0; value < Hero.bagA.size(); ++value) {
					if ((message = (Message) Hero.bagA
							.get(value)).uid == entityId
							&& entityType == 0) {
						message.setOrigin(hp, actor.maxHp, actor.level);
					}
				}

				if (entityType != 1) {
					actor.maxMp = inputStream.readInt();
					value = inputStream.readInt();
					int mpDelta;
					if ((mpDelta = inputStream.readInt()) != 0) {
						String mpText = new StringBuffer().append(mpDelta).toString();
						if (mpDelta > 0) {
							mpText = new StringBuffer("+").append(mpDelta).toString();
						}

						actor.mp = value;
						if (actor == World.session) {
							World.addFloatingText(mpText, actor.x + 12,
									actor.y - actor.height / 4 * 3 - this.pendingCount, (byte) 4);
						}
					}
				}

				// The offset steps 0, 10, 20 and back to 0, since 30 exceeds 20; it advances only
				// when the actor was found and not removed.
				this.pendingCount += 10;
				if (this.pendingCount > 20) {
					this.pendingCount = 0;
				}
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets an actor's combat state, direction and stance; for the hero it also updates the menu
	 * title, may echo the state, and shows a notice.
	 */
	public static void updateEntityState(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			short entityId = inputStream.readShort();
			byte newState = inputStream.readByte();
			byte dir = inputStream.readByte();
			byte stance = inputStream.readByte();
			Actor actor;
			if ((actor = Actor.find(entityId, (byte) 0)) != null) {
				if (actor.isRemoved()) {
					return;
				}

				byte previousState = actor.combatState;
				actor.combatState = newState;
				actor.combatDirection = dir;
				actor.stance = stance;
				if (actor == World.session) {
					Game.menuScreen.titleLabel.text = Strings.modeOnText;
					if (newState == 0) {
						Game.menuScreen.titleLabel.text = Strings.modeOffText;
					}

					// Profile 1 sends the new state back to the server.
					if (Audio.profile == 1) {
						Network.getInstance().sendState(newState, (byte) 1);
					}

					// Whenever the previous state was 0 the on notice shows, even if the new state
					// is 0 as well; the off notice shows only when leaving a non-zero state for 0.
					if(previousState == 0) {
						BarDraw.showMessage(Strings.modeOnNotice, Fonts.main);
					}
					else if(newState == 0) {
						BarDraw.showMessage(Strings.modeOffNotice, Fonts.main);
					}
				}

				// A short is skipped before the combat flag byte.
				inputStream.readShort();
				actor.combatFlag = inputStream.readByte();
				return;
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * A signed length byte and that many shorts, stored as Hero.pendingIds.
	 */
	public static void loadShortArray(PacketIn rawPacket) {
		try {
			DataInputStream stream = rawPacket.stream();
			int length = stream.readByte();
			Hero.pendingIds = new short[length];
			
			for(int n=0;n<length;n++) {
				Hero.pendingIds[n] = stream.readShort();
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Plays an action on an actor: an action byte, the actor's id and type and an extra short,
	 * then fields that depend on the action. A missing or removed actor drops the message.
	 */
	public final void performEntityAction(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte actionType = inputStream.readByte();
			short entityId = inputStream.readShort();
			byte entityType = inputStream.readByte();
			short extra = inputStream.readShort();
			Actor target;
			if ((target = Actor.find((int) entityId, entityType)) != null) {
				if (target.isRemoved()) {
					return;
				}

				switch (actionType) {
				case 0:
					// For the hero, focus index 13 adds control 13, or level 20 adds control 19;
					// carried items of type 3 at the hero's level have their level-type entries
					// set to state 4.
					if (target == World.session) {
						if (World.focusIndex == 13) {
							World.addControl(13, 0);
						} else if (World.session.level == 20) {
							World.addControl(19, 0);
						}

						for (int i = 0; i < Hero.carried.size(); ++i) {
							Item summon;
							if ((summon = (Item) Hero.carried.get(i))
									.type == 3 && summon.level == World.session.level) {
								for (int j = 0; j < summon.entries.size(); ++j) {
									ChatMessage entry;
									if ((entry = (ChatMessage) summon.entries.get(j))
											.type == ChatMessage.levelType) {
										entry.state = 4;
									}
								}
							}
						}
					}

					World.addSprite((short) 28, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) target.direction, target);
					break;
				case 1:
					if (target == World.session) {
						// Action 1 closes the menu when the trade room or shop is on view, for the
						// hero only.
						if (Game.currentScreen == RoomState.instance
								|| Game.currentScreen == Game.shopPanel) {
							Game.menuScreen.close();
						}
					}

					target.playAnimation((byte) 3, (short) 165, (short) 0);
					break;
				case 2:
					// Positions arrive in 24-pixel tiles: tile (5, 3) becomes pixel (120, 72).
					short actorIntX = (short) (inputStream.readShort() * 24);
					short actorIntY = (short) (inputStream.readShort() * 24);
					target.x = actorIntX;
					target.y = actorIntY;
					target.playAnimation((byte) 3, (short) 17, extra);
					break;
				case 3:
					World.addSprite((short) 46, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) target.direction, target);
					break;
				case 4:
					// Actions 4 and 5 carry their own effect id and level instead of the actor's.
					short effectId = (short) inputStream.readShort();
					byte effectLevel = inputStream.readByte();
					World.addSprite((short) 96, 0, target.x, target.y, effectId, effectLevel,
							(byte) target.direction, target, extra);
					break;
				case 5:
					effectId = (short) inputStream.readShort();
					effectLevel = inputStream.readByte();
					World.addSprite((short) 97, 0, target.x, target.y, effectId, effectLevel,
							(byte) target.direction, target, extra);
					break;
				case 6:
					Actor other;
					// Action 6 reads a second actor; the sprite plays at that actor if found, and
					// the target's action resets either way.
					if ((other = Actor.find((int) inputStream.readShort(),
							inputStream.readByte())) != null) {
						World.addSprite((short) 101, 0, other.x, other.y,
								other.effectId, other.effectLevel, (byte) 0, target);
					}

					target.resetAction();
					break;
				case 7:
					World.addSprite((short) 101, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) 0, target);
					break;
				case 8:
					// Actions 8 and 9 carry a variant byte for the sprite.
					int variant = inputStream.readByte();
					World.addSprite((short) 104, variant, target.x, target.y,
							target.effectId, target.effectLevel, (byte) 0, target);
					break;
				case 9:
					variant = inputStream.readByte();
					World.addSprite((short) 105, variant, target.x, target.y,
							target.effectId, target.effectLevel, (byte) 0, target);
					break;
				case 10:
					World.addSprite((short) 106, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) 0, target);
					break;
				case 11:
					World.addSprite((short) 115, 0, target.x, target.y,
							0, (byte) 0, target);
				}
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Creates a counted list of Enemy2 actors and adds each to the world before initializing it.
	 */
	public static void createObjects(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte count = inputStream.readByte();
			for (int i = 0; i < count; ++i) {
				short id = inputStream.readShort();
				String name = inputStream.readUTF();
				String rank = inputStream.readUTF();
				String guild = inputStream.readUTF();
				short vitDest = inputStream.readShort();
				short vitOrig = inputStream.readShort();
				byte sex = inputStream.readByte();
				byte type = inputStream.readByte();
				byte visible = inputStream.readByte();
				byte transform = inputStream.readByte();
				byte meerkat = inputStream.readByte();
				
				Enemy2 enemy;
				(enemy = new Enemy2(
						name, rank, id, vitDest, vitOrig, visible, transform, meerkat)).state =
						sex;
				enemy.subtitle = guild;
				enemy.kind = type;
				// A non-zero last byte means a full look follows: body and skin shorts, a 52 by 26
				// size (100 wide on profile 4) and worn slots read as in handleNpcList; zero means
				// two type bytes instead.
				if (meerkat != 0) {
					enemy.bodyId = inputStream.readShort();
					enemy.skinId = inputStream.readShort();
					enemy.height = 52;
					enemy.width = 26;
					if (Audio.profile == 4) {
						enemy.width = 100;
					}

					int itemCount = inputStream.readByte();
					short[] equipment = new short[itemCount];

					for (int index = 0; index < equipment.length; ++index) {
						equipment[index] = -1;
					}

					for (int index = 0; index < itemCount; ++index) {
						byte itemType;
						if ((itemType = inputStream.readByte()) == 1) {
							equipment[index] = inputStream.readShort();
						}
					}

					enemy.setWorn(equipment);
				} else {
					enemy.setType(inputStream.readByte(),
							inputStream.readByte());
				}

				enemy.despawned = false;
				enemy.synced = true;
				World.addActor(enemy);
				enemy.initialize();
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Builds and shows a shop window: a shop type, a title, a tab type and a short count, then
	 * entries read with the reader for the tab type.
	 */
	public final void openShop(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte typeshop = inputStream.readByte();
			String cus = inputStream.readUTF();
			byte tabType = inputStream.readByte();
			short length = inputStream.readShort();
			EntityList entityList = new EntityList();

			Item item;
			int pos;
			// Price labels use the primary currency when price is positive, otherwise altPrice
			// with the secondary currency.
			if (tabType == 4 || tabType == 8) {
				for (pos = 0; pos < length; ++pos) {
					if ((item = readItem(packetIn, true, tabType)) != null) {
						if (item.price > 0) {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
									.append(item.price).append(" ")
									.append(Strings.primaryCurrency).toString(), (byte) 5);
						} else {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
									.append(item.altPrice).append(" ")
									.append(Strings.secondaryCurrency).toString(), (byte) 5);
						}

						entityList.add(item);
					}
				}
			} else {
				int stance;
				if (tabType == 3) {
					for (pos = 0; pos < length; ++pos) {
						item = readEquipment(packetIn);
						// The currency byte and price int are read even when the equipment reader
						// returns null, keeping the stream aligned; currency byte 0 is the primary
						// one.
						byte op = inputStream.readByte();
						int price = inputStream.readInt();
						if (item != null) {
							item.price = price;
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
									.append(item.price).append(" ").append(op == 0 ? Strings.primaryCurrency : Strings.secondaryCurrency).toString(), (byte) 5);
							entityList.add(item);
						}
					}
				} else if (tabType == 7) {
					for (pos = 0; pos < length; ++pos) {
						if ((item = readSummon(packetIn, true))
								!= null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							}

							entityList.add(item);
						}
					}
				} else if (tabType == 102) {
					for (pos = 0; pos < length; ++pos) {
						item = readSkill(packetIn);
						int price = inputStream.readInt();
						short altPrice = inputStream.readShort();
												
						if (item != null) {
							item.price = price;
							item.altPrice = altPrice;
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else {
								// A free skill is marked owned when the hero's skills array, at
								// the index equal to the item's slot, holds its skill id;
								// otherwise it is marked available.
								boolean hasSkill = false;
								if (World.session.skills != null) {
									for (stance = 0; stance < World.session.skills.length; stance++) {
										if (stance == item.slot && ((Skill) item).skillId == World.session.skills[stance]) {
											item.setLabel(Strings.ownedText, (byte) 4);
											item.state = 1;
											hasSkill = true;
										}
									}
								}

								if(!hasSkill) {
									item.setLabel(Strings.availableText, (byte) 1);
									item.state = 1;
								}
							}

							entityList.add(item);
						}
					}
					
            		// The network refresh runs after the skill tab is filled.
            		Network.getInstance().refresh();
            		
				} else if (tabType == 103) {
					for (pos = 0; pos < length; ++pos) {
						item = readStatus(packetIn);
						int price = inputStream.readInt();
						short altPrice = inputStream.readShort();
						if (item != null) {
							item.price = price;
							item.altPrice = altPrice;
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else if (item.id == World.session.skinId) {
								item.setLabel(Strings.ownedText, (byte) 4);
								item.state = 4;
							} else {
								item.setLabel(Strings.availableText, (byte) 1);
								item.state = 1;
							}

							entityList.add(item);
						}
					}
				} else if (tabType == 105) {
					for (pos = 0; pos < length; ++pos) {
						item = readQuest(packetIn);
						int price = inputStream.readInt();
						short altPrice = inputStream.readShort();
						if (item != null) {
							item.price = price;
							item.altPrice = altPrice;
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else if (item.price == -1) {
								item.setLabel(Strings.lockedText, (byte) 6);
								item.state = 6;
							} else if (item.id == Hero.lastKey) {
								item.setLabel(Strings.ownedText, (byte) 4);
								item.state = 4;
							} else {
								item.setLabel(Strings.availableText, (byte) 1);
								item.state = 1;
							}

							entityList.add(item);
						}
					}
				} else if (tabType == 107) {
					for (pos = 0; pos < length; ++pos) {

						short potionId = inputStream.readShort();
						short lvl = inputStream.readShort();


						String name = inputStream.readUTF();

						String visual = inputStream.readUTF();

						short nItem = inputStream.readShort();
						
						
						// Tab 107 entries are built straight from their fields instead of a table
						// template.
						item = new Consumable(potionId, lvl, name, visual, nItem);
						
						if (item.price > 0) {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(
									" ").append(item.price).append(" ")
									.append(Strings.primaryCurrency).toString(), (byte) 5);
						} else if (item.altPrice > 0) {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(
									" ").append(item.altPrice).append(" ")
									.append(Strings.secondaryCurrency).toString(), (byte) 5);
						}

						entityList.add(item);
					}
				}
			}

			Icons shopIcons = null;
			Game.shopPanel = new TabWindow(Panel.defaultSkin, (byte) 0);
			EntityList entityList1 = new EntityList();
			// Shop type 110 adds the stash map panel full screen; tab 107 goes full screen with no
			// tab bar; other tabs get the shared tab bar.
			if (typeshop == 110) {
				Game.shopPanel.fullScreen = true;
				Game.mapPanel = new Icons(Strings.mapTitle,
						Hero.stash, (byte) 4, Panel.defaultSkin);
				Game.mapPanel.build();
				entityList1.add(Game.mapPanel);
			} else if (tabType != 107) {
				entityList1.add(Game.tabBar);
			} else {
				Game.shopPanel.fullScreen = true;
			}

			// Shop type 99 shows a trade panel over Hero.reserveList with its own buttons; every
			// other type shows the read entries as icons.
			if (typeshop == 99) {
				Game.tabBar.setMode((byte) 2);
				TradePanel tradePanel = new TradePanel(
						cus, Hero.reserveList, Panel.defaultSkin);
				new Button(Strings.tradeText, 2, tradePanel);
				TradePanel.mainButton = new Button(Strings.itemActionText, 4,
						tradePanel);
				TradePanel.altButton = new Button(Strings.itemActionText, 11,
						tradePanel);
				TradePanel.optionButton = new Button(Strings.optionText, 7,
						tradePanel);
				TradePanel.extraButton = new Button(Strings.extraText, 9,
						tradePanel);
				tradePanel.exitButton = new Button(
						Strings.exitText, 10, tradePanel);
				entityList1.add(tradePanel);
			} else {
				Game.tabBar.setMode((byte) 1);
				(shopIcons = new Icons(cus, entityList,
						typeshop,Panel.defaultSkin)).build();
				entityList1.add(shopIcons);
			}
			
			Game.shopPanel.setItems(entityList1);
			if (tabType != 107) {
				Game.shopPanel.tabStyle = 1;
			} else {
				Game.shopPanel.tabStyle = 0;
			}

			// Closing the shop returns to the menu screen; trade uses layout 0 and other shops
			// layout 1.
			Game.shopPanel.setReturnScreen(Game.menuScreen);
			if (typeshop == 99) {
				Game.shopPanel.layoutStyle = 0;
			} else {
				Game.shopPanel.layoutStyle = 1;
			}

			Game.shopPanel.show();
			// Shop type 101 focuses its icon panel after showing.
			if (typeshop == 101 && shopIcons != null) {
				shopIcons.focus();
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Builds a menu from a type, an id, a map byte, a prompt and a counted list of labels, each
	 * followed by fields that depend on the type.
	 */
	public final void openMenu(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte type = inputStream.readByte();
			short id = inputStream.readShort();
			byte map = inputStream.readByte();
			String prompt = inputStream.readUTF();
			byte count = inputStream.readByte();

			EntityList menuEntities = new EntityList();
			Button menuItem;
			for(int i=0;i < count;++i) {
			    menuItem = new Button(inputStream.readUTF(), null);
				// Type 1 entries carry a skill icon index, drawn when it is not negative, and a
				// state byte that colors the label.
				if(type == 1) {
	                byte skill = inputStream.readByte();
	                byte status = inputStream.readByte();
	                if(type == 1 && skill >= 0) {
	                    menuItem.setIcon(menuIcons, 1, skill, 0);
	                }
	                menuItem.setLabelColor(stateColor(status));
				}
				else if(type == 3) {
				    short index = inputStream.readShort();
				    byte itemType = inputStream.readByte();
				    
				    Item item = null;
				    // Type 3 entries attach a pet only when the item type is 7 and the index is
				    // found in Item.catalog.
				    if (itemType == 7) {
				        item = (Pet) Item.catalog.get(new StringBuffer().append(index).toString());
				    }
				    
				    if (item != null) {
				        menuItem.setItem((Item) new Item(itemType, item.id, (short) 0));   
				    }
				}
				else if(type == 4) {
				    short index = inputStream.readShort();
					menuItem.setItem((Item) new Item((byte) 104, index, (short) 0));
				}
                else if(type == 5) {
                    short index = inputStream.readShort();                
                    // Types 5 and 6 attach a type 100 item whose id is the entry's position in the
                    // list.
                    menuItem.setItem((Item) new Item((byte) 100, (short) i, index, (short) 0, (byte) 0, (byte) 0));
                }
                else if(type == 6) {
                    short index = inputStream.readShort();
                    byte dur = inputStream.readByte();
                    
                    menuItem.setItem((Item) new Item((byte) 100, (short) i, index, (short) 0, (byte) 0, (byte) 0));
                    menuItem.setLabelColor(stateColor(dur));
                }
				menuEntities.add(menuItem);
			}

			// Type 2 uses the dialog with an empty text and stores the map byte on it; other types
			// use showMenu with style 4 for type 1 and 2 otherwise.
			if (type == 2) {
				Game.menuDialog.show(menuEntities, "", id, (byte) 2, false, 0, true);
				Game.menuDialog.mapId = map;
			} else {
				byte showPrompt = 2;
				if(type == 1) {
					showPrompt = 4;
				}
				Game.menuDialog.showMenu(menuEntities, showPrompt, map, id, prompt);
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

    /**
     * Maintains Hero.cacheB, the quest entries: mode 0 replaces the whole list with three counted
     * groups (categories 0, 1, 2), 1 adds or replaces one entry, 2 removes one, 5 shows an entry's
     * info screen.
     */
    public final void loadEntityList(PacketIn pkt) {
        try {
            EntityList roster = new EntityList();
            byte mode = pkt.stream().readByte();
            if (mode == 0) {
                byte count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    roster.add(readPlayerEntry(pkt));
                }
                count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    roster.add(readMonsterEntry(pkt));
                }
                count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    roster.add(readSpecialEntry(pkt));
                }
                Hero.cacheB = roster;
            } else if (mode == 1) {
                byte category = pkt.stream().readByte();
                EntityInfo entry = null;
                if (category == 0) {
                    entry = readPlayerEntry(pkt);
                    // A category 0 entry becomes Hero.party unless its kind is 2.
                    if (entry.kind != 2) {
                        Hero.party = entry;
                    }
                } else if (category == 1) {
                    entry = readMonsterEntry(pkt);
                    if (World.focusIndex == 14) {
                        World.addControl(14, 1);
                    }
                } else if (category == 2) {
                    entry = readSpecialEntry(pkt);
                    if (World.focusIndex == 14) {
                        World.addControl(14, 1);
                    }
                }
                EntityInfo old;
                // The old entry with the same id is removed and the new one appended, so a
                // replaced entry moves to the end.
                if (((old = EntityInfo.find(entry.id)) != null)) {
                    Hero.cacheB.remove(old);
                }
                if (entry != null) {
                    Hero.cacheB.add(entry);
                }
            } else if (mode == 2) {
                short id = pkt.stream().readShort();
                EntityInfo old;
                if (((old = EntityInfo.find(id)) != null)) {
                    Hero.cacheB.remove(old);
                }
            } else if (mode == 5) {
                short id = pkt.stream().readShort();
                EntityInfo infoFile;
                if (((infoFile = EntityInfo.find(id)) != null)) {
                    Game.closeAll();
                    BasePanel infoPanel = new BasePanel();
                    infoPanel.showEntity(infoFile, true);
                    Game.showScreen(infoPanel);
                }
            }
            // Actors in state 2 are refreshed after any change.
            for (int i = 0; i < World.units.size(); i++) {
                Actor actor = (Actor) World.units.get(i);
                if (actor.state == 2) {
                    actor.refresh();
                }
            }
            // The ready flag ends up true when any entry is of category 0 or 2.
            NetworkState.ready = false;
            for (int i = 0; i < Hero.cacheB.size(); i++) {
                EntityInfo entry = (EntityInfo) Hero.cacheB.get(i);
                if (((entry.category == 0 || entry.category == 2))) {
                    NetworkState.ready = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Category 2 layout: id, kind, a skipped byte, label, icon, extra short, description, a count
     * byte kept as one attribute, then notes, tooltip and hint.
     */
    private static EntityInfo readSpecialEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 2;
            entry.kind = pkt.stream().readByte();
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.extra = pkt.stream().readShort();
            entry.description = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            EntityAttribute att = new EntityAttribute(count);
            entry.conditions.add(att);
            entry.notes = pkt.stream().readUTF();
            entry.tooltip = pkt.stream().readUTF();
            entry.hint = pkt.stream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Category 1 layout: id, kind, a skipped byte, label, icon, hint, notes, a counted list of
     * attributes, tooltip and a power short.
     */
    private static EntityInfo readMonsterEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 1;
            entry.kind = pkt.stream().readByte();
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.hint = pkt.stream().readUTF();
            entry.notes = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            for (int i = 0; i < count; i++) {
                byte type = pkt.stream().readByte();
                EntityAttribute att = new EntityAttribute(type);
                // attribute types 1 and 2 carry three extra values
                if ((type == 2 || type == 1)) {
                    short c1 = pkt.stream().readShort();
                    short c2 = pkt.stream().readShort();
                    short c3 = pkt.stream().readShort();
                    att.setValues(c1, c2, c3);
                }
                entry.conditions.add(att);
            }
            entry.tooltip = pkt.stream().readUTF();
            entry.power = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Category 0 layout: id, kind, a skipped byte, label, icon, description, a count byte kept as
     * one attribute, notes and tooltip.
     */
    private static EntityInfo readPlayerEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 0;
            entry.kind = pkt.stream().readByte();
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.description = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            entry.notes = pkt.stream().readUTF();
            EntityAttribute att = new EntityAttribute(count);
            entry.conditions.add(att);
            entry.tooltip = pkt.stream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Sets a type 2 actor's skin and label and shows a counter at its position; an unknown actor
     * throws and the message is dropped silently.
     */
    public static void applyActorInfo(PacketIn pkt) {
        try {
            short id = pkt.stream().readShort();
            Actor a = Actor.find(id, (byte) 2);
            a.skinId = pkt.stream().readShort();
            a.label = pkt.stream().readUTF();
            byte counterImageId = pkt.stream().readByte();
            byte maxCount = pkt.stream().readByte();
            BarDraw.showCounter(a.x, a.y, counterImageId, maxCount);
        } catch (Exception e) {
        }
    }

    /**
     * Maintains Hero.bagA: state 5 replaces it, 1 adds or updates one message, 2 removes one, 3
     * clears it; states 0 and 7 add a message to the offer or alert channel instead.
     */
    public static void updateItemSlots(PacketIn pkt) {
        try {
            int size = Hero.bagA.size();
            byte state = pkt.stream().readByte();
            if (state == 5) {
                Hero.bagA.clear();
                byte count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = pkt.stream().readShort();
                    Message msg = new Message(id);
                    msg.setData(pkt.stream().readUTF(), pkt.stream().readShort(), pkt.stream().readByte(), pkt.stream().readByte());
                    Hero.bagA.add(msg);
                }
                for (int i = 0; i < World.units.size(); i++) {
                    Actor a = (Actor) World.units.get(i);
                    for (int j = 0; j < Hero.bagA.size(); j++) {
                        Message m = (Message) Hero.bagA.get(j);
                        // Each message whose uid is a unit's id, for units in state 0, takes that
                        // unit's position and lift.
                        if (m.uid == a.id && a.state == 0) {
                            m.setOrigin(a.x, a.y, a.lift);
                        }
                    }
                }
            } else if (state == 1) {
                short id = pkt.stream().readShort();
                Message msg = Message.findById(id, Hero.bagA);
                if (msg == null) {
                    msg = new Message(id);
                    Hero.bagA.add(msg);
                }
                msg.setData(pkt.stream().readUTF(), pkt.stream().readShort(), pkt.stream().readByte(), pkt.stream().readByte());
                for (int i = 0; i < World.units.size(); i++) {
                    Actor a = (Actor) World.units.get(i);
                    if (id == a.id && a.state == 0) {
                        msg.setOrigin(a.x, a.y, a.lift);
                    }
                }
            } else if (state == 2) {
                short id = pkt.stream().readShort();
                Message msg = Message.findById(id, Hero.bagA);
                if (msg != null) {
                    Hero.bagA.remove(msg);
                }
            } else if (state == 3) {
                Hero.bagA.clear();
            } else if (state == 0) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 1, text, Strings.channelOffer, 0);
            } else if (state == 7) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 5, text, Strings.channelAlert, 0);
            }
            // The chat panel redraws only when the list size changed and it is on view, so an
            // update to an existing id does not redraw it.
            if (Hero.bagA.size() != size) {
                if (Game.currentScreen != ChatPanel.getInstance()) {
                    return;
                }
                ChatPanel.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a filtered speech bubble over a known actor; only actors in state 0 also get a line in
     * the chat panel.
     */
    public static void receiveChatMessage(PacketIn pkt) {
        try {
            short id = pkt.stream().readShort();
            byte isNpc = pkt.stream().readByte();
            Actor actor = Actor.find((int) id, isNpc);
            if (actor == null) {
                return;
            }
            String msgText = pkt.stream().readUTF();
            msgText = GameMidlet.filterText(msgText);
            actor.showSpeech(msgText, true);
            if (actor.state != 0) {
                return;
            }
            Game.chatPanel.addMessage(Strings.chatChannel, "", (new StringBuffer().append(actor.name).append(": ").append(msgText).toString()), (byte) 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a filtered message by channel name; blank text is ignored. The chat channel gets the
     * chat prefix, the other known channels no prefix, and an unknown channel is prefixed with its
     * own name.
     */
    public static void receiveSystemMessage(PacketIn pkt) {
        try {
            String channel = pkt.stream().readUTF();
            String text = pkt.stream().readUTF();
            text = GameMidlet.filterText(text);
            if (text == null || text.trim().length() == 0) {
                return;
            }
            if (channel.compareTo(Strings.chatChannel) == 0) {
                Game.chatPanel.addMessage(channel, new StringBuffer().append(Strings.chatPrefix).append(": ").toString(), text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelParty) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelGuild) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelWhisper) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelShout) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelNotice) == 0) {
                // Notice and system messages use style 0; player channels use style 1.
                Game.chatPanel.addMessage(channel, "", text, (byte) 0, false);
                return;
            }
            if (channel.compareTo(Strings.channelSystem) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 0, false);
                return;
            }
            Game.chatPanel.addMessage(channel, new StringBuffer().append(channel).append(": ").toString(), text, (byte) 0, false);
        } catch (Exception e) {
        }
    }

    /**
     * Sets an actor's hair, face and worn items from a counted slot list.
     */
    public final void updateCharacterWear(PacketIn pkt) {
        String name = "";
        String where = "000000";
        try {
            short id = pkt.stream().readShort();
            byte isNpc = pkt.stream().readByte();
            Actor actor = Actor.find((int) id, isNpc);
            if (actor == null) {
                return;
            }
            name = actor.name;
            actor.hairStyle = pkt.stream().readShort();
            actor.faceStyle = pkt.stream().readShort();
            where = "000000 before hair";
            byte wornSize = pkt.stream().readByte();
            short[] worn = new short[wornSize];
            for (int i = 0; i < worn.length; i++) {
                worn[i] = (short) -1;
            }
            for (int i = 0; i < wornSize; i++) {
                byte type = pkt.stream().readByte();
                // An equipment record sits between the flag and the short only when the flag is 1
                // and the actor is the hero; for any other actor the flag is followed directly by
                // the short, and the hero's record is stored under the slot index.
                if ((type == 1 && actor == World.session)) {
                    ItemMenu ext = readEquipment(pkt);
                    World.session.equipment.put((new StringBuffer().append(i)).toString(), ext);
                }
                worn[i] = pkt.stream().readShort();
                where = (new StringBuffer().append("000000 after itemIndex=").append(i).append("  value=").append(worn[i])).toString();
            }
            if (isNpc == 1) {
                actor.setWorn(worn);
            } else {
                actor.setWorn(worn);
            }
            // For the hero, menu pages are refreshed and the floating text marked dirty.
            if (actor == World.session) {
                if (Game.currentScreen == Game.menuScreen) {
                    for (int i = 0; i < Game.menuScreen.pages.size(); i++) {
                        Panel panel = (Panel) Game.menuScreen.pages.get(i);
                        panel.refresh();
                    }
                }
                FloatingText.dirty = true;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a zone state and a short-length byte block to the weather screen and opens it over
     * the current screen unless it is already on view; a length of 0 or less passes null.
     */
    public static void receiveBinaryData(PacketIn pkt) {
        try {
            byte zoneState = pkt.stream().readByte();
            short dataLength = pkt.stream().readShort();
            byte[] rawData = null;
            if (dataLength > 0) {
                rawData = new byte[dataLength];
                for (int i = 0; i < rawData.length; i++) {
                    rawData[i] = pkt.stream().readByte();
                }
            }
            Game.weather.update(zoneState, rawData);
            if (Game.currentScreen != Game.weather) {
                Game.weather.open(Game.currentScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maintains character entries in Hero.cacheA: method 0 shows one in a panel, 1 adds or
     * replaces one, 2 sets one's health, 3 removes one.
     */
    public final void updateItemObjects(PacketIn pkt) {
        try {
            byte method = pkt.stream().readByte();
            if (method == 0 || method == 1) {
                CharacterClass item;
                if ((item = readItem(pkt)) == null) {

                    return;
                }
                if (method == 0) {
                    BasePanel itemPanel = new BasePanel();
                    itemPanel.showItem(item);
                    Game.showScreen(itemPanel);
                } else if (method == 1) {
                    Item old = CharacterClass.find(item.id);
                    if (old != null) {
                        // A replaced entry keeps its old slot number; a new one takes lastPosX,
                        // and the list is sorted after either.
                        item.slot = old.slot;
                        Hero.cacheA.set(item, Hero.cacheA.indexOf(old));
                    } else {
                        item.slot = lastPosX;
                        lastPosX += 1;
                        Hero.cacheA.add(item);
                    }
                    Hero.cacheA = Item.sort(Hero.cacheA);
                }
                if ((method == 1 && item.kind == 1)) {
                    // A new kind 1 entry in state 1 fills the first empty slot of the current
                    // team's row; one in a state above 1 shows a received text with its model
                    // image.
                    if (item.state == 1) {
                        // put the new item into the first free slot of the current team
                        boolean placed = false;
                        for (int j = 0; j < Hero.slotGrid[0].length && !placed; j++) {
                            TargetSelector h = Hero.slotGrid[Hero.team][j];
                            if (h.currentEntity == null) {
                                SlotItem co = new SlotItem(item.id, (short) -1);
                                co.slot = item.slot;
                                co.model = item.model;
                                co.isNpc = (item.kind == 2 ? true : false);
                                Hero.assignSlot(j, co, null);
                                placed = true;
                            }
                        }
                    } else if (item.state > 1) {
                        Frame frame = CharacterClass.findModel(item.model);
                        Animation s = null;
                        if ((frame != null && frame.image != null)) {
                            s = new Animation(frame.image, GameImage.getWidth(frame.image.image), GameImage.getHeight(frame.image.image));
                        }
                        World.addFloatingText(Strings.itemReceivedText, World.session.x, (World.session.y - World.session.height), (byte) 2, s, 0);
                    }
                }
                // When the flag is already set, rescan and keep it set only if some item with
                // state -1 still qualifies: any kind other than 3, or kind 3 while Timer2.ticks
                // is below Hero.limit. Otherwise a state -1 item sets the flag.
                if (Hero.ready) {
                    Hero.ready = false;
                    for (int i = 0; i < Hero.cacheA.size(); i++) {
                        CharacterClass r;
                        if (((r = (CharacterClass) Hero.cacheA.get(i)).state == -1) && (r.kind != 3 || Timer2.ticks < Hero.limit)) {
                            Hero.ready = true;
                            break;
                        }
                    }
                } else if (item.state == -1) {
                    Hero.ready = true;
                }
            }
            if (method == 2) {
                short id = pkt.stream().readShort();
                CharacterClass item = CharacterClass.find(id);
                if (item != null) {
                    item.health = pkt.stream().readShort();
                }
            }
            if (method == 3) {
                short id = pkt.stream().readShort();
                CharacterClass item = CharacterClass.find(id);
                // Grid slots holding the removed id are emptied before the entry is removed.
                for (int j = 0; j < Hero.slotGrid.length; j++) {
                    for (int k = 0; k < Hero.slotGrid[j].length; k++) {
                        TargetSelector h = Hero.slotGrid[j][k];
                        if ((h.currentEntity != null && h.currentEntity.itemId == id)) {
                            h.currentEntity = null;
                        }
                    }
                }
                Hero.cacheA.remove(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maintains Hero.bagB: method 0 adds a message to the friend channel, 1 removes the first
     * entry with an int id, 2 replaces the list and opens the inventory panel on it, 3 appends one
     * entry.
     */
    public final void updateFriendList(PacketIn pkt) {
        try {
            byte method = pkt.stream().readByte();
            if (method == 0) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 0, text, Strings.channelFriend, 0);
            } else if (method == 1) {
                int id = pkt.stream().readInt();
                for (int i = 0; i < Hero.bagB.size(); i++) {
                    Message m = (Message) Hero.bagB.get(i);
                    if (m.uid == id) {
                        Hero.bagB.remove(m);
                        break;
                    }
                }
            } else if (method == 2) {
                EntityList items = new EntityList();
                byte count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    Message m = readSimpleEntry(pkt);
                    if (m != null) {
                        items.add(m);
                    }
                }
                Hero.bagB = items;
                InventoryPanel.initialized = true;
                InventoryPanel.getInstance().items = Hero.bagB;
                InventoryPanel.getInstance().refresh();
                InventoryPanel.getInstance().open(Game.menuScreen);
            } else if (method == 3) {
                Message item = readSimpleEntry(pkt);
                if (item != null) {
                    Hero.bagB.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a list window: state 6 entries use the named layout and the rest the simple one; state
     * 2 opens a ShopWindow and any other state a TradeWindow.
     */
    public final void openShopWindow(PacketIn pkt) {
        try {
            byte state = pkt.stream().readByte();
            String title = pkt.stream().readUTF();
            byte type = pkt.stream().readByte();
            EntityList items = new EntityList();
            byte count = pkt.stream().readByte();
            for (int i = 0; i < count; i++) {
                Message m = null;
                if (state == 6) {
                    m = readNamedEntry(pkt);
                } else {
                    m = readSimpleEntry(pkt);
                }
                if (m != null) {
                    items.add(m);
                }
            }
            if (state == 2) {
                ShopWindow.current = new ShopWindow(state, items, title, type);
                ShopWindow.current.open(Game.menuScreen);
                ShopWindow.current.dirty = false;
            } else {
                TradeWindow.current = new TradeWindow(state, items, title, type);
                TradeWindow.current.open(Game.menuScreen);
                TradeWindow.current.dirty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Simple entry layout: int id, name, four shorts, a byte, a detail string and a level short.
     * An entry named like the hero is marked hidden.
     */
    private static Message readSimpleEntry(PacketIn pkt) {
        Message item = null;
        try {
            int id = pkt.stream().readInt();
            item = new Message(id);
            item.name = pkt.stream().readUTF();
            if (item.name.compareTo(World.session.name) == 0) {
                item.hidden = true;
            }
            item.itemId = pkt.stream().readShort();
            item.rewardA = pkt.stream().readShort();
            item.rewardB = pkt.stream().readShort();
            item.rewardC = pkt.stream().readShort();
            item.group = pkt.stream().readByte();
            item.detail = pkt.stream().readUTF();
            item.level = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Named entry layout: short id, a filtered name, detail, code short and level short.
     */
    private static Message readNamedEntry(PacketIn pkt) {
        Message item = null;
        try {
            short id = pkt.stream().readShort();
            item = new Message(id);
            String msgName = pkt.stream().readUTF();
            msgName = GameMidlet.filterText(msgName);
            item.name = msgName;
            item.detail = pkt.stream().readUTF();
            item.code = pkt.stream().readShort();
            item.level = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Queues a filtered text for BarDraw; an id of 0 or 1 decodes the option byte into a style,
     * and other ids get a null style.
     */
    public static void receiveNpcDialog(PacketIn pkt) {
        try {
            byte npcId = pkt.stream().readByte();
            String dialogText = pkt.stream().readUTF();
            dialogText = GameMidlet.filterText(dialogText);
            byte optionByte = pkt.stream().readByte();
            NpcDialog dialog = new NpcDialog(dialogText, npcId);
            Fonts alts = null;
            if (npcId == 0) {
                alts = BaseHandler.decodeFirst(optionByte);
            }
            if (npcId == 1) {
                alts = BaseHandler.decodeSecond(optionByte);
            }
            dialog.setStyle(alts);
            // the trailing id is optional in this packet
            try {
                dialog.id = pkt.stream().readShort();
            } catch (Exception ex) {
            }
            BarDraw.push(dialog);
        } catch (Exception e) {
        }
    }

    
    // Each version that differs from the cached one triggers a data request; otherwise the cached record is loaded.
    public static void loadDataFiles(final PacketIn packetIn) {
        try {
            final short monVersion;
            if ((monVersion = packetIn.stream().readShort()) != Network.MON_DATA) {
                Network.getInstance().requestData((byte)15);
            }
            else {
                MonData.load(Hud.openRecord("dataMon"), false);
            }
            final short potionVersion;
            if ((potionVersion = packetIn.stream().readShort()) != Network.POTION_DATA) {
                Network.getInstance().requestData((byte)1);
            }
            else {
                Consumable.load(Hud.openRecord("dataPotion"), false, (byte)4);
            }
            final short attriVersion;
            if ((attriVersion = packetIn.stream().readShort()) != Network.ATTRI_DATA) {
                Network.getInstance().requestData((byte)2);
            }
            else {
                Item.load(Hud.openRecord("dataAttri"), false);
            }
            final short charPartVersion;
            if ((charPartVersion = packetIn.stream().readShort()) != Network.CHAR_PART_DATA) {
                Network.getInstance().requestData((byte)23);
            }
            else {
                CharPart.load(Hud.openRecord("dataCharPart"), 0);
            }
            final short nameMapVersion;
            if ((nameMapVersion = packetIn.stream().readShort()) != Network.NAME_MAP_DATA) {
                Network.getInstance().requestData((byte)6);
            }
            else {
                Audio.loadMapNames(Hud.openRecord("dataNameMap"), false);
            }
            final short namePotionQuestVersion;
            if ((namePotionQuestVersion = packetIn.stream().readShort()) != Network.NAME_POTION_QUEST_DATA) {
                Network.getInstance().requestData((byte)7);
            }
            else {
                EntityInfo.load(Hud.openRecord("dataNamePotionquest"), false);
            }
            final short itemMapVersion;
            if ((itemMapVersion = packetIn.stream().readShort()) != Network.ITEM_MAP_DATA) {
                Network.getInstance().requestData((byte)9);
            }
            else {
                Audio.loadMapItems(Hud.openRecord("dataItemMap"), false);
            }
            final short imageVersion;
            // A new image version resets the loaded images unless no version was known yet (-1),
            // then is saved.
            if ((imageVersion = packetIn.stream().readShort()) != Network.imageVersion) {
                if (Network.imageVersion != -1) {
                    GameMidlet.resetImages();
                }
                Network.imageVersion = imageVersion;
                Hud.saveVersion(imageVersion, "VerdataImageSave");
            }
            final short upgradeVersion;
            if ((upgradeVersion = packetIn.stream().readShort()) != Network.UPGRADE_DATA) {
                Network.getInstance().requestData((byte)12);
            }
            else {
                UpgradeData.load(Hud.openRecord("dataUpgradeSave"), false);
            }
            final short potionClanVersion;
            if ((potionClanVersion = packetIn.stream().readShort()) != Network.POTION_CLAN_DATA) {
                Network.getInstance().requestData((byte)18);
            }
            else {
                Consumable.load(Hud.openRecord("dataPotionClan"), false, (byte)8);
            }
            // After the tables are settled, effects are enabled and loading finishes; the login
            // form is shown again or, on the play screen, the runner view is reset in its rising
            // layout.
            Effects.enabled = true;
            Game.finishLoading();
            if (Game.currentScreen == Game.loginForm) {
                Game.loginForm.show(false, (byte)0, Game.loginForm.userField.getValue(), Game.loginForm.passwordField.getValue());
            }
            else if (Game.currentScreen == Game.playScreen) {
                resetMapView(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds a WorldList from a type, title, subtitle and a counted list of entries; each Mob gets
     * its list position as id.
     */
    public static void handleWorldList(final PacketIn packetIn) {
        try {
            final byte listType = packetIn.stream().readByte();
            final String title = packetIn.stream().readUTF();
            final String subtitle = packetIn.stream().readUTF();
            final Mob[] mobs = new Mob[packetIn.stream().readByte()];
            for (int i = 0; i < mobs.length; ++i) {
                final byte mobType = packetIn.stream().readByte();
                final String mobName = packetIn.stream().readUTF();
                final short level = packetIn.stream().readShort();
                final int value = packetIn.stream().readInt();
                final byte flag = packetIn.stream().readByte();
                (mobs[i] = new Mob((short)i, mobType, mobName, 0, 0, level, flag)).value = value;
            }
            final WorldList list;
            (list = new WorldList()).init(listType, title, subtitle, mobs);
            Game.setWorldList(list);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Only sub-type 0 is handled: it adds a notice with an id, text and extra short.
     */
    public static void handleNotice(final PacketIn packetIn) {
        try {
            if (packetIn.stream().readByte() != 0) {
                return;
            }
            final short id = packetIn.stream().readShort();
            final String text = packetIn.stream().readUTF();
            final short extra = packetIn.stream().readShort();
            Message.addMessage(id, (byte)3, text, Strings.noticeTitle, extra);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Starts one Effect on a counted list of targets of one type, optionally playing the caster's
     * animation and placing the effect at a point.
     */
    public static void handleSkillUpdate(final PacketIn packetIn) {
        try {
            final byte mode = packetIn.stream().readByte();
            final short effectId = packetIn.stream().readShort();
            final short casterId = packetIn.stream().readShort();
            final byte casterType = packetIn.stream().readByte();
            packetIn.stream().readShort();
            final short effectLevel = packetIn.stream().readShort();
            final int duration = packetIn.stream().readInt();
            final byte targetType = packetIn.stream().readByte();
            final byte targetCount = packetIn.stream().readByte();
            if (mode == 1) {
                final Actor caster;
                // Mode 1 plays the caster's animation, except when the caster is the hero.
                if ((caster = Actor.find(casterId, casterType)) != null && caster != World.session) {
                    caster.playAnimation((byte)1, effectLevel, (short)0);
                }
            }
            final Effect effect;
            (effect = new Effect(effectId)).start(duration);
            final EntityList list = new EntityList();
            for (short n = 0; n < targetCount; ++n) {
                final short targetId;
                final Actor target;
                // All found targets share the same Effect object; a ref list follows the hero's id
                // only when the hero is found among them.
                if ((target = Actor.find(targetId = packetIn.stream().readShort(), targetType)) != null) {
                    list.add(target);
                    if (target == World.session) {
                        final byte refCount = packetIn.stream().readByte();
                        for (int i = 0; i < refCount; ++i) {
                            effect.effects.add(new ItemRef(packetIn.stream().readByte(), packetIn.stream().readShort()));
                        }
                    }
                    target.addEffect(effect);
                }
            }
            // A trailing 3 places the effect at a point and ticks each target once.
            if (packetIn.stream().readByte() == 3) {
                final short posX = packetIn.stream().readShort();
                final short posY = packetIn.stream().readShort();
                final short flag = packetIn.stream().readShort();
                final Effect effect2 = effect;
                effect.active = true;
                effect2.spawnX = posX;
                effect2.spawnY = posY;
                effect2.spawnFlag = flag;
                for (int j = 0; j < list.size(); ++j) {
                    ((Actor)list.get(j)).tick();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Starts a level: frame rate, stage, hero position, hp, mp, music and effect ids. Setting
     * LevelController.active lets applyObjectSpawn and applyObjectEffects act.
     */
    public static void handlePlayerStats(final PacketIn packetIn) {
        try {
            LevelController.mode = 0;
            Game.loadingScreen.reset();
            World.clearEnemies();
            Game.loadingScreen.frameRate = packetIn.stream().readByte();
            final byte stage = packetIn.stream().readByte();
            World.session.pendingTarget = null;
            World.session.x = packetIn.stream().readShort();
            World.session.y = packetIn.stream().readShort();
            World.session.maxHp = packetIn.stream().readInt();
            World.session.hp = packetIn.stream().readInt();
            World.session.maxMp = packetIn.stream().readInt();
            World.session.mp = packetIn.stream().readInt();
            LevelController.musicId = packetIn.stream().readByte();
            LevelController.effectId = packetIn.stream().readShort();
            LevelController.active = true;
            Game.loadingScreen.setStage(stage);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Replaces a type 0 actor's skill array; an unknown actor throws and the message is dropped
     * silently.
     */
    public static void handleItemSlots(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte count = packetIn.stream().readByte();
            final Actor actor;
            (actor = Actor.find(actorId, (byte)0)).skills = new short[count];
            for (short n = 0; n < count; ++n) {
                actor.skills[n] = packetIn.stream().readShort();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * A signed length byte; a negative value throws and the message is dropped.
     */
    public static void handleMapData(final PacketIn packetIn) {
        try {
            final byte[] data = new byte[packetIn.stream().readByte()];
            for (short n = 0; n < data.length; ++n) {
                data[n] = packetIn.stream().readByte();
            }
            final Bundle bundle;
            (bundle = new Bundle()).load(data, (byte)0);
            Game.showScreen(bundle);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Only sub-type 0 is handled; it resets the login form's selection and shows the text.
     */
    public static void handleSessionStart(final PacketIn packetIn) {
        try {
            if (packetIn.stream().readByte() != 0) {
                return;
            }
            final String text = packetIn.stream().readUTF();
            Game.loginForm.selected = 0;
            Game.loginForm.refresh();
            Game.showMessage(text);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The ship slot with the actor's id reads a status byte and, when it is non-zero, an expiry
     * int; with no match nothing more is read.
     */
    public static void handleItemTimer(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            for (int i = 0; i < BattleMenu.shipSlots.size(); ++i) {
                final Actor actor;
                if ((actor = (Actor)BattleMenu.shipSlots.get(i)).id == actorId) {
                    if ((actor.status = packetIn.stream().readByte()) != 0) {
                        actor.expireTime = packetIn.stream().readInt();
                    }
                    else {
                        actor.expireTime = 0L;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleRemoveEntity(final PacketIn packetIn) {
        try {
            final short actorId;
            final Actor actor;
            // Only a type 1 actor outside the view's horizontal range has its hp zeroed and target
            // cleared; one on screen is left as it is.
            if ((actor = Actor.find(actorId = packetIn.stream().readShort(), (byte)1)) != null && (actor.x < BaseScreen.view.x || actor.x > BaseScreen.view.x + Display2.screenWidth)) {
                actor.hp = 0;
                actor.setTarget((Actor) null);
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleProgressMessage(final PacketIn packetIn) {
        try {
            final short id = packetIn.stream().readShort();
            final byte kind = packetIn.stream().readByte();
            final short current = packetIn.stream().readShort();
            final short total = packetIn.stream().readShort();
            Fonts textLevel = Fonts.normal;
            // Progress at or past the total shows in bold.
            if (current >= total) {
                textLevel = Fonts.bold;
            }
            if (kind == 1) {
                // Kind 1 names a monster through the id narrowed to a byte; kind 5 names an
                // attribute when the id is inside the names array; other kinds show nothing.
                BarDraw.showMessage(String.valueOf(Strings.monsterProgressLabel) + " " + Entity.find((int)(byte)id).name + ": " + current + "/" + total, textLevel);
            }
            else if (kind == 5 && id < EntityAttribute.names.length) {
                BarDraw.showMessage(String.valueOf(Strings.itemProgressLabel) + " " + EntityAttribute.names[id] + ": " + current + "/" + total, textLevel);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Plays sprite 56 at a given point for a living actor.
     */
    public static void handleEntityEffect(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final short posX = packetIn.stream().readShort();
            final short posY = packetIn.stream().readShort();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
                World.addSprite((short)56, 0, posX, posY, actorId, actorType, (byte)actor.direction, actor);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Plays a skill cast by a living actor: skill 10014 shows sprite 69, 10016 skips two shorts
     * and shows sprite 70 at each of a counted list of points, and any other skill reads a path
     * and posts an action.
     */
    public static void handleSkillCast(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final EntityList list = new EntityList();
            final EntityList list2 = new EntityList();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) == null) {
                return;
            }
            if (actor.isDead()) {
                return;
            }
            final short skillId = packetIn.stream().readShort();
            final SpawnEntry spawnEntry = new SpawnEntry(actor.id, actor.kind);
            final short animFrame = packetIn.stream().readShort();
            byte pathMode = packetIn.stream().readByte();
            switch (skillId) {
                case 10014: {
                    World.addSprite((short)69, 0, 0, 0, actorId, actorType, (byte)actor.direction, actor);
                    return;
                }
                case 10016: {
                    packetIn.stream().readShort();
                    packetIn.stream().readShort();
                    final byte count = packetIn.stream().readByte();
                    for (int i = 0; i < count; ++i) {
                        final Projectile projectile = new Projectile(packetIn.stream().readShort(), packetIn.stream().readShort());
                        World.addSprite((short)70, 0, projectile.x, projectile.y, actorId, actorType, (byte)actor.direction, actor);
                    }
                    return;
                }
                default: {
                    // Path modes other than 0 and 2 become 0.
                    if (pathMode != 0 && pathMode != 2) {
                        pathMode = 0;
                    }
                    final SlotItem character;
                    (character = new SlotItem((short)(-1), skillId)).setAnimation((byte)2, (short)0, animFrame);
                    final short pathX = packetIn.stream().readShort();
                    final short pathY = packetIn.stream().readShort();
                    final byte pointCount = packetIn.stream().readByte();
                    for (int j = 0; j < pointCount; ++j) {
                        list2.add(new Projectile(packetIn.stream().readShort(), packetIn.stream().readShort()));
                    }
                    character.setPath(pathX, pathY, list2, pathMode);
                    list.add(spawnEntry);
                    actor.postAction(character, list);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Sets a living actor's hp and max hp, shows the change, and adds a status when its id is not
     * -1; for the hero it sends the position back.
     */
    public static void handleHpChange(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final int hp = packetIn.stream().readInt();
            final int maxHp = packetIn.stream().readInt();
            final short statusId = packetIn.stream().readShort();
            final short statusValue = packetIn.stream().readShort();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
                actor.maxHp = maxHp;
                // The text is the difference itself, so 100 to 70 shows "-30"; a rise gets "+", so
                // 100 to 130 shows "+30", and no change shows nothing.
                String s = new StringBuilder().append(hp - actor.hp).toString();
                if (hp > actor.hp) {
                    s = "+" + (hp - actor.hp);
                }
                if (hp - actor.hp != 0) {
                    World.addFloatingText(s, actor.x, actor.y - actor.height / 4 * 3, (byte)3);
                }
                actor.hp = hp;
                if (statusId != -1) {
                    actor.addStatus(statusId, statusValue);
                }
                if (actor != World.session) {
                    return;
                }
                Network.getInstance().sendPosition((short)actor.x, (short)actor.y);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Each chunk increases the file count and is queued with its name and the remaining bytes.
     */
    public static void handleFileChunk(final PacketIn packetIn) {
        try {
            ++LoginForm.fileCount;
            final String name = packetIn.stream().readUTF();
            final byte[] data = new byte[packetIn.stream().available()];
            packetIn.stream().read(data);
            Downloads.queue.push(new FileChunk(name, data));
        }
        catch (Exception ex) {}
    }
    
    public static void handleStringMessage(final PacketIn packetIn) {
        try {
            String s = packetIn.stream().readUTF();
            // A string equal to an entry of Strings.replacements is replaced by the entry after
            // it.
            for (int i = 0; i < Strings.replacements.length; ++i) {
                if (s.compareTo(Strings.replacements[i]) == 0) {
                    s = Strings.replacements[i + 1];
                    break;
                }
            }
            LoginForm.showHint(new StringBuffer(String.valueOf(Strings.hintPrefix)).append(s).toString());
            LoginForm.setDelay(0, packetIn.stream().readShort());
        }
        catch (Exception ex) {}
    }
    
    /**
     * Moves the login form to stage 3, loads it and takes the next queued download.
     */
    public static void startGame() {
        try {
            LoginForm.showHint(Strings.loadingText);
            LoginForm.stage = 3;
            Game.loginForm.load();
            LoginForm.data = Downloads.queue.pop();
        }
        catch (Exception ex) {}
    }
    
    /**
     * An empty or negative count turns the buff display off; otherwise the ids are stored and the
     * buff ticks start at 30.
     */
    public static void handleGoodsList(final PacketIn packetIn) {
        try {
            final byte count;
            if ((count = packetIn.stream().readByte()) <= 0) {
                BarDraw.hasBuffs = false;
                Hero.lockSlotA = -1;
                BarDraw.buffIndex = -1;
                return;
            }
            BarDraw.hasBuffs = true;
            Hero.lockSlotA = -1;
            Hero.extraIds = new short[count];
            for (int i = 0; i < count; ++i) {
                Hero.extraIds[i] = packetIn.stream().readShort();
            }
            BarDraw.buffTicks = 30;
            BarDraw.buffIndex = -1;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Builds a standalone Actor for a skill panel from a stats block, optional clan and equipment
     * slots; it is not added to the world.
     */
    public final void handleEntityCreate(final PacketIn packetIn) {
        try {
            final Actor actor;
            (actor = new Actor()).name = packetIn.stream().readUTF();
            actor.maxHp = packetIn.stream().readInt();
            actor.maxMp = packetIn.stream().readInt();
            actor.hp = packetIn.stream().readInt();
            actor.mp = packetIn.stream().readInt();
            actor.attack = packetIn.stream().readShort();
            actor.defense = packetIn.stream().readShort();
            actor.attackRange = packetIn.stream().readShort();
            actor.moveSpeed = packetIn.stream().readShort();
            final short labelId;
            // A negative clan id means no clan and nothing more for it.
            if ((labelId = packetIn.stream().readShort()) >= 0) {
                actor.clan = new Clan(labelId, "");
                actor.clan.id = labelId;
                actor.clan.level = packetIn.stream().readShort();
                actor.clan.name = GameMidlet.formatText(packetIn.stream().readUTF());
            }
            final byte slotCount = packetIn.stream().readByte();
            final short[] skills = new short[slotCount];
            for (int i = 0; i < skills.length; ++i) {
                skills[i] = -1;
            }
            for (int j = 0; j < slotCount; ++j) {
                // A slot flagged 1 carries an equipment record and then a short; other slots read
                // nothing more and stay -1.
                if (packetIn.stream().readByte() == 1) {
                    actor.equipment.put(new StringBuffer().append(j).toString(), readEquipment(packetIn));
                    skills[j] = packetIn.stream().readShort();
                }
            }
            actor.skills = skills;
            final byte slotType = packetIn.stream().readByte();
            final short slotValue = packetIn.stream().readShort();
            // Slot type 0 stores its value as the slot index; other types read the value and drop
            // it.
            if (slotType == 0) {
                actor.slotIndex = slotValue;
            }
            final SkillPanel skillPanel;
            Game.showScreen(skillPanel = new SkillPanel(actor));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleCompressedData(final PacketIn packetIn) {
        try {
            final byte[] data = new byte[packetIn.stream().available()];
            packetIn.stream().read(data);
            DataChunk.load(data, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleExpUpdate(final PacketIn packetIn) {
        try {
            World.session.exp = packetIn.stream().readInt();
        }
        catch (Exception ex) {}
    }
    
    /**
     * While the game is busy the message is ignored unread; a negative type clears the top layer.
     */
    public static void handleWeather(final PacketIn packetIn) {
        if (Game.busy) {
            return;
        }
        try {
            final byte weatherType = packetIn.stream().readByte();
            final byte weatherLevel = packetIn.stream().readByte();
            if (weatherType < 0) {
                World.topLayer = null;
            }
            else {
                World.topLayer = new Point(weatherType, weatherLevel);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Drives the list panel; every opcode except 7 creates it first if it does not exist.
     */
    public final void handleStatusUpdate2(PacketIn in) {
        byte opcode;

        try {
            opcode = in.stream().readByte();
            if ((opcode != 7) && (ListPanel.instance == null)) {
                ListPanel.instance = new ListPanel((byte) 5);
            }
            if (opcode == 0) {
                String msg = in.stream().readUTF();
                Game.showMessage(msg);
            } else if (opcode == 1) {
                String name = in.stream().readUTF();
                int head = in.stream().readInt();
                short body = in.stream().readShort();
                lastShort = in.stream().readShort();
                EntityList actions = new EntityList();
                // Buttons appear only for positive amounts and carry action 1 with options 1 and
                // 2; the close button has option 0.
                if (head > 0) {
                    Button actBtn = new Button(new StringBuffer(String.valueOf(head)).toString(), 1, 1, this);
                    actBtn.setIcon(BaseHandler.icons, 1, 0, 0);
                    actions.add(actBtn);
                }
                if (body > 0) {
                    Button actBtn2 = new Button(new StringBuffer(String.valueOf(body)).toString(), 1, 2, this);
                    actBtn2.setIcon(BaseHandler.icons, 1, 1, 0);
                    actions.add(actBtn2);
                }
                actions.add(new Button(Strings.close, 1, 0, this));
                Game.showDialog(name, actions, false);
            } else if (opcode == 2) {
                String ownerName = in.stream().readUTF();
                ListPanel.instance.message = ownerName;
                ListPanel.instance.messageState = 1;
            } else if (opcode == 3) {
                String opponentName = in.stream().readUTF();
                ListPanel.instance.message = opponentName;
                ListPanel.instance.messageState = 2;
            } else if (opcode == 4) {
                short itemId2 = in.stream().readShort();
                Item head2 = Item.find((byte) 3, itemId2, Hero.carried);
                if (head2 != null) {
                    Item newHead = new Item((byte) 3, head2.id, head2.iconId, (short) 1, head2.quality, head2.grade);
                    ListPanel.slots[0] = newHead;
                    ListPanel.refreshSlots();
                }
                ListPanel.instance.refresh();
            } else if (opcode == 5) {
                byte cat = in.stream().readByte();
                short itemId3 = in.stream().readShort();
                // Category 0 empties slot 1 and sets the bonus rate to 1; a found item of kind 4
                // sets 10 and kind 2 sets 20, while other kinds keep the previous rate.
                if (cat == 0) {
                    ListPanel.slots[1] = null;
                    ListPanel.bonusRate = 1;
                } else {
                    Item body2 = Item.find((byte) 7, itemId3, Hero.carried);
                    if (body2 != null) {
                        if (body2.kind == 4) {
                            ListPanel.bonusRate = 10;
                        } else if (body2.kind == 2) {
                            ListPanel.bonusRate = 20;
                        }
                        Item newBody = new Item((byte) 7, body2.id, body2.iconId, (short) 1, body2.quality, body2.grade);
                        ListPanel.slots[1] = newBody;
                    }
                }
                ListPanel.instance.refresh();
            } else if (opcode == 6) {
                byte cat2 = in.stream().readByte();
                short itemId4 = in.stream().readShort();
                if (cat2 == 0) {
                    ListPanel.slots[2] = null;
                } else {
                    Item chest2 = Item.find((byte) 7, itemId4, Hero.carried);
                    if (chest2 != null) {
                        Item newChest = new Item((byte) 7, chest2.id, chest2.iconId, (short) 1, chest2.quality, chest2.grade);
                        ListPanel.slots[2] = newChest;
                    }
                }
                ListPanel.instance.refresh();
            } else if (opcode == 7) {
                // Always replaces any existing panel; the new panel opens with empty slots.
                ListPanel.instance = new ListPanel((byte) 5);
                ListPanel.instance.open(Game.menuScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 drives the two-slot dialog in ChatState; mode 1 fills or adds to the ShopState list.
     */
    public final void handleInventoryUpdate(PacketIn in) {
        try {
            byte mode = in.stream().readByte();
            if (mode == 0) {
                try {
                    byte cat = in.stream().readByte();
                    // Category 3 replaces the instance itself, so only the other categories need
                    // the lazy creation; categories 1 and 3 dereference ChatState.current.
                    if ((cat != 3) && (ChatState.current == null)) {
                        ChatState.current = new ChatState((byte) 0);
                    }
                    if (cat == 0) {
                        short idx = in.stream().readShort();
                        byte owner = in.stream().readByte();
                        short count = in.stream().readShort();
                        Item head = Item.find(owner, idx, Hero.carried);
                        if (head != null) {
                            byte tier = head.quality;
                            // Items outside category 3 are shown with tier 5 instead of their
                            // quality.
                            if (owner != 3) {
                                tier = 5;
                            }
                            Item newHead = new Item(owner, head.id, head.iconId, count, tier, head.grade);
                            ListPanel.slots[0] = newHead;
                            ListPanel.slots[1] = null;
                        }
                    } else if (cat == 1) {
                        String result = in.stream().readUTF();
                        ChatState.current.message = result;
                        short itemId = in.stream().readShort();
                        byte divId = in.stream().readByte();
                        short count2 = in.stream().readShort();
                        Item body = Item.find(divId, itemId, Hero.carried);
                        if (body != null) {
                            byte tier2 = body.quality;
                            if (divId != 3) {
                                tier2 = 5;
                            }
                            Item newBody = new Item(body.type, body.id, body.iconId, count2, tier2, body.grade);
                            ListPanel.slots[1] = newBody;
                            ListPanel.slots[1].highlighted = true;
                            ChatState.current.messageState = 1;
                        }
                    } else if (cat == 3) {
                        ChatState.current = new ChatState((byte) 0);
                        ChatState.current.open(Game.menuScreen);
                    } else if (cat == 2) {
                        String subId = in.stream().readUTF();
                        Game.showMessage(subId);
                    }
                } catch (Exception ex) {
                    // catch-all
                }
            } else if (mode == 1) {
                try {
                    byte subCmd = in.stream().readByte();
                    if (subCmd == 0) {
                        String mainItemIdx = in.stream().readUTF();
                        byte itemCount = in.stream().readByte();
                        Item[] selectedItem = new Item[itemCount];
                        for (int itemTier = 0; itemTier < itemCount; itemTier++) {
                            selectedItem[itemTier] = new Item();
                            short itemId2 = in.stream().readShort();
                            byte cat2 = in.stream().readByte();
                            short count3 = in.stream().readShort();
                            Item result2 = null;
                            // Only category 7 entries are looked up in Item.catalog; others stay
                            // as empty Items in the array.
                            if (cat2 == 7) {
                                result2 = (Item) Item.catalog.get(new StringBuffer().append(itemId2).toString());
                            }
                            if (result2 != null) {
                                byte tier3 = result2.quality;
                                if (cat2 != 3) {
                                    tier3 = 5;
                                }
                                selectedItem[itemTier] = new Item(cat2, result2.id, result2.iconId, count3, tier3, result2.grade);
                            }
                        }
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        ShopState.instance.setItems(mainItemIdx, selectedItem);
                        ShopState.instance.open(Game.menuScreen);
                    } else if (subCmd == 1) {
                        // Sub-command 1 closes the dialog first, then skips a string before the
                        // item fields.
                        Game.closeDialog();
                        in.stream().readUTF();
                        short itemTier2 = in.stream().readShort();
                        byte cat3 = in.stream().readByte();
                        short count4 = in.stream().readShort();
                        Item result3 = null;
                        Item mainItem = null;
                        if (cat3 == 7) {
                            mainItem = (Item) Item.catalog.get(new StringBuffer().append(itemTier2).toString());
                        }
                        if (mainItem != null) {
                            byte tier4 = mainItem.quality;
                            if (cat3 != 3) {
                                tier4 = 5;
                            }
                            result3 = new Item(cat3, mainItem.id, mainItem.iconId, count4, tier4, mainItem.grade);
                        }
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        if (result3 != null) {
                            ShopState.instance.addItem(result3);
                        }
                    } else if (subCmd == 2) {
                        String headName = in.stream().readUTF();
                        Game.showMessage(headName);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        } catch (Exception ex3) {
        }
    }

    /**
     * Drives the trade room: mode 0 opens it, 1 changes an offer, 2 sets a message, 3 locks, 4
     * confirms, 5 closes with a message, 6 adds a notice. The second byte picks the side, 0 for
     * the hero and 1 for the partner.
     */
    public final void handleTradeUpdate(PacketIn in) {
        byte mode5;
        int effect;
        byte senderIdx;
        Item headEff = null;

        try {
            mode5 = in.stream().readByte();
            senderIdx = in.stream().readByte();
            if ((mode5 != 0) && (RoomState.instance == null)) {
                RoomState.instance = new RoomState((byte) 6);
            }
            if (mode5 == 0) {
                String ownerName2 = in.stream().readUTF();
                RoomState room = new RoomState((byte) 6);
                RoomState.instance = room;
                room.partner.name = ownerName2;
                room.phase = 0;
                // With a keypad the first entry is selected and focused; otherwise nothing is
                // selected.
                if (Game.hasKeypad()) {
                    room.selectedIndex = 0;
                } else {
                    room.selectedIndex = -1;
                }
                if (room.selectedIndex >= 0) {
                    room.focus(room.selectedEntry());
                }
                RoomState.instance.open(Game.menuScreen);
            } else if (mode5 == 1) {
                byte tradeType = in.stream().readByte();
                // Offer type 6 is gold, one int.
                if (tradeType == 6) {
                    effect = in.stream().readInt();
                    if (senderIdx == 0) {
                        RoomState.instance.own.gold = effect;
                    } else if (senderIdx == 1) {
                        RoomState.instance.partner.gold = effect;
                    }
                } else {
                    byte mode3 = in.stream().readByte();
                    // Action 1 adds an item read with the reader for its type; action 0 carries
                    // only an id and removes every offered item with that id and type.
                    if (mode3 == 1) {
                        if (tradeType == 3) {
                            headEff = readEquipment(in);
                        }
                        if (tradeType == 7) {
                            headEff = readSummon(in, false);
                        }
                        if (tradeType == 4) {
                            headEff = readItem(in, false, tradeType);
                        }
                    } else if (mode3 == 0) {
                        short tempLevel = in.stream().readShort();
                        headEff = new Item(tradeType, tempLevel, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }
                    if (headEff != null) {
                        RoomState room = RoomState.instance;
                        Actor side;
                        if (senderIdx == 0) {
                            side = room.own;
                        } else {
                            side = room.partner;
                        }
                        // mode 0 takes every matching item off the offer, mode 1 adds the item
                        if (mode3 == 0) {
                            for (int i = 0; i < side.tradeItems.size(); i++) {
                                Item offered = (Item) side.tradeItems.get(i);
                                if (offered.id == headEff.id && offered.type == headEff.type) {
                                    side.tradeItems.remove(offered);
                                    // The index steps back after each removal so the next item,
                                    // which shifts into its place, is not skipped.
                                    i--;
                                }
                            }
                        } else if (mode3 == 1) {
                            side.tradeItems.add(headEff);
                        }
                        // Only the hero's side is redrawn here.
                        if (senderIdx == 0) {
                            room.refreshOwnItems();
                        }
                    }
                }
            } else if (mode5 == 3) {
                if (senderIdx == 0) {
                    RoomState.instance.own.tradeState = 1;
                    RoomState.instance.onOwnLocked();
                } else if (senderIdx == 1) {
                    RoomState.instance.partner.tradeState = 1;
                }
            } else if (mode5 == 4) {
                if (senderIdx == 0) {
                    RoomState.instance.own.tradeState = 2;
                    RoomState.instance.onOwnConfirmed();
                } else if (senderIdx == 1) {
                    RoomState.instance.partner.tradeState = 2;
                }
            } else if (mode5 == 2) {
                String ownerName3 = in.stream().readUTF();
                if (senderIdx == 0) {
                    RoomState.instance.own.tradeMessage = ownerName3;
                } else if (senderIdx == 1) {
                    RoomState.instance.partner.tradeMessage = ownerName3;
                }
            } else if (mode5 == 5) {
                String headName = in.stream().readUTF();
                Game.menuScreen.close();
                Game.showMessage(headName);
            } else if (mode5 == 6) {
                short senderId = in.stream().readShort();
                String gold = in.stream().readUTF();
                Message.addMessage(senderId, (byte) 4, gold, Strings.noticeTitle, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mode 0 shows the title and keeps a type 4 reward item, flagged pending when the menu is on
     * view; mode 1 closes the menu first; mode 2 only shows the title.
     */
    public static void handleServerAck(PacketIn in) {
        try {
            byte mode2 = in.stream().readByte();
            String titleText = in.stream().readUTF();
            if (mode2 == 0) {
                Game.showMessage(titleText);
                short itemID = in.stream().readShort();
                UiState.rewardItem = new Item((byte) 4, (short) -1, itemID);
                if (Game.currentScreen == Game.menuScreen) {
                    UiState.rewardPending = true;
                }
            } else if (mode2 == 1) {
                if (Game.currentScreen == Game.menuScreen) {
                    Game.menuScreen.close();
                }
                Game.showMessage(titleText);
            } else if (mode2 == 2) {
                Game.showMessage(titleText);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    /**
     * Splits a visible type 2 actor's text into pages at each "\b" and shows page 0 with a next
     * button carrying the actor id.
     */
    public final void handleMenuText(PacketIn in) {
        try {
            short infoId = in.stream().readShort();
            Actor actor = Actor.find(infoId, (byte) 2);
            if ((actor == null) || (actor.hidden)) {
                return;
            }
            Actor.dialogPages = TextUtil.split(in.stream().readUTF(), "\b");
            Actor.dialogPage = 0;
            EntityList buttons = new EntityList();
            buttons.add(new Button(Strings.next, 3, infoId, this));
            Game.menuDialog.show(buttons, Actor.dialogPages[0], infoId, (byte) 2, false, 2, false);
        } catch (Exception ex) {
            // catch-all
        }
    }

    /**
     * A value of 0 or less unpauses the hero and plays sprite 84 above it; a positive one pauses
     * the hero and shows a confirm dialog with a fresh picture.
     */
    public static void handleCloseDialog(PacketIn in) {
        try {
            byte force2 = in.stream().readByte();

            if (force2 <= 0) {
                Hero.paused = false;
                World.addSprite((short) 84, 0, World.session.x, World.session.y - 70, (byte) World.session.direction, World.session);
                ImageBank.imagesFrom9000.remove("999");
            } else {
                // The cached picture 999 of the 9000 bank is dropped before it is loaded again,
                // so a repeat confirm shows it afresh.
                ImageBank.imagesFrom9000.remove("999");
                World.session.resetTarget();
                Hero.paused = true;
                Hero.cacheC.clear();
                NpcDialog infoDialog = new NpcDialog(Strings.confirmTitle, (byte) 0);
                infoDialog.setText(promptText(0));
                BarDraw.push(infoDialog);
                // Picture 999 is the one dropped as "999", so the next message clears it again.
                ImageBank.load((short) 999, ImageBank.imagesFrom9000, (short) 9000);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    /**
     * Adds a counted list of Fighters to the projectiles, each with optional frames; then the
     * first projectile whose item code matches the hero's vehicle, if there is one, is removed.
     */
    public static void handleEntityUpdates(PacketIn in) {
        try {
            byte count = in.stream().readByte();
            for (int mode4 = 0; mode4 < count; mode4++) {
                Fighter newFirework = new Fighter(in.stream().readShort(), in.stream().readShort(), in.stream().readShort(), 0, (byte) 2);
                byte frameCount = in.stream().readByte();
                if (frameCount > 0) {
                    short[] frames = new short[frameCount];
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = in.stream().readShort();
                    }
                    newFirework.frames = frames;
                }
                World.projectiles.add(newFirework);
            }
            if (World.session.vehicle != null) {
                for (int count2 = 0; count2 < World.projectiles.size(); count2++) {
                    Fighter newFirework2 = (Fighter) World.projectiles.get(count2);
                    if (newFirework2.itemCode == World.session.vehicle.itemCode) {
                        World.projectiles.remove(newFirework2);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The network flushes only when target mode is 0 or less and the hero's action state is 0.
     */
    public static void flushPending() {
        try {
            if ((Hero.targetMode <= 0) && (World.session.actionState == 0)) {
                Network.getInstance().flush();
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void storeRawData(PacketIn in) {
        try {
            buffer = new byte[in.stream().available()];
            in.stream().read(buffer);
        } catch (Exception ex) {
            // catch-all
        }
    }

    /**
     * Writes the token as a UTF record, deletes the two stored login records and clears both login
     * fields.
     */
    public static void saveLoginCredentials(PacketIn in) {
        try {
            String token = in.stream().readUTF();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeUTF(token);
            Hud.saveRecord("MAIN_frist_login", bout.toByteArray());
            dout.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginForm.userField.setText("");
            Game.loginForm.passwordField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            Hud.lastUser = "";
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleStringList(PacketIn in) {
        try {
            short shortId = in.stream().readShort();
            String objType = in.stream().readUTF();
            byte fieldCount2 = in.stream().readByte();
            String[] data = new String[fieldCount2];
            for (int strIdx = 0; strIdx < data.length; strIdx++) {
                data[strIdx] = in.stream().readUTF();
            }
            Game.popup = Game.createListPopup(data, objType, shortId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves the account pair, deletes the token record and shows both values to the player.
     */
    public static void handleLoginInfo(PacketIn in) {
        try {
            String mainListName = in.stream().readUTF();
            String subStr = in.stream().readUTF();
            Hud.saveLogin(mainListName, subStr);
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(new StringBuffer(String.valueOf(Strings.accountCreated)).append("\n").append(Strings.account).append(": ").append(mainListName).append("\n").append(Strings.password).append(": ").append(subStr).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleFbUpdate(PacketIn in) {
        try {
            short id = in.stream().readShort();
            byte state = in.stream().readByte();
            if (Game.currentScreen == Game.menuScreen) {
                for (int panelIdx = 0; panelIdx < Game.menuScreen.pages.size(); panelIdx++) {
                    Panel mainPanel = (Panel) Game.menuScreen.pages.get(panelIdx);
                    mainPanel.updateState(id, state);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index 0 to 3 pick one of four counters; any other index is ignored.
     */
    public static void handleCounterUpdate(PacketIn in) {
        try {
            byte idx = in.stream().readByte();
            int value = in.stream().readInt();
            if (idx == 0) {
                Panel.firstCounter.setValue(value);
            }
            if (idx == 1) {
                Panel.secondCounter.setValue(value);
            }
            if (idx == 2) {
                Panel.thirdCounter.setValue(value);
            }
            if (idx == 3) {
                Panel.fourthCounter.setValue(value);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    /**
     * Replaces a found actor's effect list; its own effect redraws with the new frames, and menu
     * pages refresh when on view.
     */
    public static void handleItemEffects(PacketIn in) {
        try {
            Actor it = Actor.find(in.stream().readShort(), in.stream().readByte());
            if (it == null) {
                return;
            }
            byte effectCount = in.stream().readByte();
            short[] effects = new short[effectCount];
            for (int eggId = 0; eggId < effects.length; eggId++) {
                effects[eggId] = in.stream().readShort();
            }
            it.skills = effects;
            if ((it.effect != null) && (it.effect.ownerId == it.id)) {
                it.effect.setFrames(effects, it.direction);
            }
            if (Game.currentScreen == Game.menuScreen) {
                for (int panelIdx = 0; panelIdx < Game.menuScreen.pages.size(); panelIdx++) {
                    Panel mainPanel = (Panel) Game.menuScreen.pages.get(panelIdx);
                    mainPanel.refreshEffects();
                }
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    /**
     * Asks the server only when a battle slot has been picked.
     */
    public static void requestRefresh() {
        if (BattleMenu.pickedSlot >= 0) {
            Network.getInstance().request((byte) 3);
        }
    }

    /**
     * Sets up the dialog state and passes every mode, known or not, to DialogState.handle.
     */
    public static void handleDialogUpdate(PacketIn in) {
        try {
            byte mode6 = in.stream().readByte();
            if (DialogState.instance == null) {
                DialogState.instance = new DialogState();
            }
            if (mode6 == 3) {
                String npcName = in.stream().readUTF();
                byte npcType = in.stream().readByte();
                Npc newNpc = new Npc((short) 0, (byte) 0, npcName, 0, 0);
                newNpc.kind = npcType;
                DialogState.instance.npc = newNpc;
                // Kinds 1 to 5 each set a fixed frame table; other kinds keep the Npc's defaults.
                switch (DialogState.instance.npc.kind) {
                    case 1:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 1;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 3;
                        DialogState.instance.npc.hitFrame = 4;
                        DialogState.instance.npc.extraFrame = -1;
                        break;
                    case 2:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 24;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 26;
                        DialogState.instance.npc.hitFrame = 27;
                        DialogState.instance.npc.extraFrame = 5;
                        break;
                    case 3:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 28;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 30;
                        DialogState.instance.npc.hitFrame = 31;
                        DialogState.instance.npc.extraFrame = 180;
                        break;
                    case 4:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 32;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 34;
                        DialogState.instance.npc.hitFrame = 35;
                        DialogState.instance.npc.extraFrame = 6;
                        break;
                    case 5:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 36;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 38;
                        DialogState.instance.npc.hitFrame = 39;
                        DialogState.instance.npc.extraFrame = 7;
                        break;
                }
            } else if (mode6 == 4) {
                // Byte 0 marks accepted and any other value declined.
                if (in.stream().readByte() == 0) {
                    DialogState.instance.accepted = true;
                } else {
                    DialogState.instance.declined = true;
                }
            } else if (mode6 == 6) {
                String answer = in.stream().readUTF();
                DialogState.instance.setText(answer);
            } else if (mode6 == 0) {
                DialogState.instance.selectedId = in.stream().readShort();
            }
            DialogState.instance.handle(mode6);
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleNameUpdate(PacketIn in) {
        try {
            short actorId = in.stream().readShort();
            Actor actor = Actor.find(actorId, (byte) 2);
            if (actor == null) {
                return;
            }
            actor.name = in.stream().readUTF();
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void showNotice(PacketIn p) {
        try {
            String msg = p.stream().readUTF();
            ChatLine m = new ChatLine(msg, 0, 0, 7);
            ChatPanel.add(m);
        } catch (Exception e) { }
    }

    /**
     * Replaces the hero's stats with byte and short pairs; stat 25 becomes bonusB before the bonus
     * is recalculated.
     */
    public static void readInventory(PacketIn p) {
        try {
            Hero.bonusB = 0;
            World.session.stats.clear();
            byte count = p.stream().readByte();
            for (int i = 0; i < count; i++) {
                ItemRef s = new ItemRef(p.stream().readByte(), p.stream().readShort());
                World.session.stats.add(s);
                if (s.id == 25) Hero.bonusB = (short)s.value;
            }
            Hero.recalcBonus();
        } catch (Exception e) { }
    }

    public static void readStats(PacketIn p) {
        try {
            // Gold and two extra money values, three ints in that order.
            World.session.gold = p.stream().readInt();
            World.session.extraMoney[0] = p.stream().readInt();
            World.session.extraMoney[1] = p.stream().readInt();
        } catch (Exception e) { }
    }

    // Sub-operations on the ChatState dialog and its two item slots.
    public static void applyEffectUpdate(PacketIn p) {
        try {
            byte subOp = p.stream().readByte();

            // Every sub-operation but 0 uses ChatState.current, so they are dropped until a
            // sub-operation 0 has opened the bar.
            if (subOp != 0 && ChatState.current == null) return;

            // Sub-operation 0 creates and opens the dialog with the given mode.
            if (subOp == 0) {
                byte mode = p.stream().readByte();
                ChatState.current = new ChatState(mode);
                ChatState.current.open(Game.menuScreen);
            } else if (subOp == 1) {
                int equipReplace = 0;
                short x = p.stream().readShort();
                byte flag = p.stream().readByte();
                // The slot is 1 only in mode 1 for categories other than 3, else 0: mode 1 with
                // category 7 fills slot 1.
                if (ChatState.current.mode == 1 && flag != 3)  equipReplace = 1;
                short y = p.stream().readShort();
                Item baseItem = Item.find(flag, x, Hero.carried);
                if(baseItem != null) {
                    byte zoom = baseItem.quality;
                    if(flag != 3) zoom = (byte)5;
                    Item newItem = new Item(flag, baseItem.id, baseItem.iconId, y, zoom, baseItem.grade);
                    ListPanel.slots[equipReplace] = newItem;
                }
            } else if (subOp == 2) {
                short dr = p.stream().readShort();
                byte dn = p.stream().readByte();
                for(int i = 0; i < ListPanel.slots.length; i++) {
                    // A slot is cleared only when both id and kind match.
                    if(ListPanel.slots[i] != null && ListPanel.slots[i].id == dr && ListPanel.slots[i].kind == dn)
                        ListPanel.slots[i] = null;
                }
            } else if (subOp == 3) {
                String status = p.stream().readUTF();
                Game.showMessage(status);
            } else if (subOp == 4) {
                String title = p.stream().readUTF();
                ChatState.current.reset();
                ChatState.current.message = title;
                ChatState.current.messageState = 1;
            } else if (subOp == 5) {
                String title = p.stream().readUTF();
                ChatState.current.reset();
                // A short is skipped before the item id.
                p.stream().readShort();
                short skillId = p.stream().readShort();
                short skillZoom = p.stream().readShort();
                byte skillUpdate = p.stream().readByte();
                Item baseItem = Item.find(skillUpdate, skillId, Hero.carried);
                // Slot 1 is filled only when the count is positive.
                if(baseItem != null && skillZoom > 0) {
                    Item newItem = new Item(skillUpdate, baseItem.id, baseItem.iconId, skillZoom, baseItem.quality, baseItem.grade);
                    newItem.highlighted = true;
                    ListPanel.slots[1] = newItem;
                }
                ChatState.current.message = title;
                ChatState.current.messageState = 1;
            } else if (subOp == 6) {
                String title = p.stream().readUTF();
                ChatState.current.reset();
                ChatState.current.message = title;
                ChatState.current.messageState = 1;
            } else if (subOp == 7) {
                String title = p.stream().readUTF();
                ChatState.current.reset();
                ChatState.current.message = title;
                ChatState.current.messageState = 1;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handleSystemText(PacketIn p) {
        try {
            String text = p.stream().readUTF();
            Game.showTimedMessage(text, true, p.stream().readShort());
        } catch (Exception e) { }
    }

    public static void readPosition(PacketIn p) {
        try {
            World.session.blockPartyInvites = p.stream().readByte();
            World.session.blockFriendRequests = p.stream().readByte();
        } catch (Exception e) { }
    }

    /**
     * Type 1 records a player's auto mode and the time it was set; other types are ignored.
     */
    public static void applyUnitUpdate(PacketIn p) {
        try {
            byte type = p.stream().readByte();
            if (type == 1) {
                short pid = p.stream().readShort();
                byte playerType = p.stream().readByte();
                int skillIndex = p.stream().readInt();

                Actor player = Actor.find(pid, playerType);
                if (player == null) return;

                // The hero's AI state moves from 0 to 1 on its first such update.
                if (player == World.session && Hero.aiState == 0) {
                    Hero.aiState = 1;
                }

                // The player's auto mode (World's "Auto attack" and skill menu ask the server
                // for it): 0 off, -1 on with the plain attack, else the skill chosen.
                player.autoMode = (byte) skillIndex;
                player.castTick = Game.time;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handleGroupUpdate(PacketIn p) {
        try {
            byte subOp = p.stream().readByte();
            // Read before the sub-operation is checked, so every sub-operation carries this short.
            PacketHandler.mapTarget = (short)(p.stream().readShort() & 65535);

            if (subOp == 0) {
                // Rebuilds the member list and opens the party dialog; the first entry is the leader
                PartyDialog.isLeader = false;
                PartyDialog.members.clear();

                String members = p.stream().readUTF();
                byte count = p.stream().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = p.stream().readShort();
                    Message m = new Message(id);
                    m.setData(p.stream().readUTF(), p.stream().readShort(), (byte)0, (byte)0);
                    if (i == 0) {
                        m.state = 1;
                        if (m.uid == World.session.playerId) PartyDialog.isLeader = true;
                    }
                    PartyDialog.members.add(m);
                }

                PartyDialog.current = new PartyDialog((byte)-4, PartyDialog.members, members);
                PartyDialog.current.open(Game.menuScreen);
            } else if (subOp == 1) {
                // Sub-operation 1 marks a member as state 1 and 3 marks one as state 2; 2 clears
                // the list and closes the menu.
                short id = p.stream().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        Message m = (Message) PartyDialog.members.get(i);
                        if (m.uid == id) {
                            m.state = 1;
                            break;
                        }
                    }
                }
            } else if (subOp == 2) {
                String left = p.stream().readUTF();
                PartyDialog.members.clear();
                Game.menuScreen.close();
                Game.showMessage(left);
            } else if (subOp == 3) {
                short id = p.stream().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        Message m = (Message) PartyDialog.members.get(i);
                        if (m.uid == id) {
                            m.state = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Runner control: action 0 loads the images and distance goal, 1 and 2 end the run with their
     * own message and mode.
     */
    public static void handleScriptData(PacketIn p) {
        try {
            byte act = p.stream().readByte();
            if (act == 0) {
                byte count = p.stream().readByte();
                RunnerScene.setMode((byte)0);
                items = new GameImage[count];

                for (byte i = 0; i < count; ++i) {
                    int len = p.stream().readInt();
                    // A length outside what remains ends the message with the image array only
                    // partly filled.
                    if (len < 0 || len > p.stream().available()) return;
                    byte[] data = new byte[len];
                    p.stream().read(data);
                    items[i] = GameImage.createImage(data);
                }

                RunnerScene.distanceGoal = p.stream().readInt();
                RunnerScene.startTick = Game.time;
                Hero.lockSlotB = -1;
                RunnerScene.cooldown = 0;
            } else if (act == 1) {
                items = null;
                BarDraw.showMessage(Strings.runnerEndText, Fonts.titleFont);
                Hero.lockSlotB = -1;
                RunnerScene.setMode((byte)1);
            } else if (act == 2) {
                items = null;
                BarDraw.showMessage(Strings.runnerExitText, Fonts.titleFont);
                Hero.lockSlotB = -1;
                RunnerScene.setMode((byte)2);
            }
        } catch (Exception e) { }
    }

    /**
     * Modes 0 and 2 set the primary bar message, 3 the secondary one, 1 the two progress values,
     * and 4 the primary bar's style and position.
     */
    public static void handleChatUpdate(PacketIn p) {
        try {
            byte mode = p.stream().readByte();
            if (mode == 0 || mode == 2) {
                short durationSeconds = p.stream().readShort();
                String msg = p.stream().readUTF();
                BarDraw.primary.setDuration(durationSeconds);
                BarDraw.primary.text = msg;
                BarDraw.primary.mode = mode;
            } else if (mode == 1) {
                BarDraw.currentValue = p.stream().readInt();
                BarDraw.maxValue = p.stream().readInt();
            } else if (mode == 3) {
                short durationSeconds = p.stream().readShort();
                String msg = p.stream().readUTF();
                BarDraw.secondary.setDuration(durationSeconds);
                BarDraw.secondary.text = msg;
                BarDraw.secondary.mode = mode;
            } else if (mode == 4) {
                BarDraw.primary.mode = mode;
                short x = p.stream().readShort();
                byte r = p.stream().readByte();
                byte g = p.stream().readByte();
                BarDraw.primary.setDuration(x);
                BarDraw.primary.style = r;
                BarDraw.primary.position = g;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Hero.lastKey, which openShop compares quest ids to, then bonusA and bonusResist.
     */
    public static void readMapInfo(PacketIn p) {
        try {
            Hero.lastKey = p.stream().readShort();
            Hero.bonusA = p.stream().readShort();
            Hero.recalcBonus();
            Hero.bonusResist = p.stream().readShort();
        } catch (Exception e) { }
    }

    /**
     * The first byte picks a clan update; types 1 to 4 without a hero clan send clan command 9 and
     * drop the rest.
     */
    public final void handleClanPacket(PacketIn p) {
        try {
            byte type = p.stream().readByte();
            if(type == 0) {
                // Type 0 creates the hero's clan or renames it.
                if (World.session.clan == null) {
                    World.session.clan = new Clan(p.stream().readShort(), p.stream().readUTF());
                } else {
                    World.session.clan.id = p.stream().readShort();
                    World.session.clan.name = p.stream().readUTF();
                }
            } else if(type == 1) {
                if (World.session.clan == null) {
                    Network.getInstance().sendClanCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                String name = p.stream().readUTF();
                byte rank = p.stream().readByte();
                Message m = ClanScreen.findMember(name);
                if(m != null) {
                    m.rank = rank;
                    if(m.name.compareTo(World.session.name) == 0) {
                        Hero.unusedByte = rank;
                    }
                }
            } else if(type == 2) {
                if (World.session.clan == null) {
                    Network.getInstance().sendClanCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                Clan clan = World.session.clan;
                short level = p.stream().readShort();
                String leader = p.stream().readUTF();
                short memberCount = p.stream().readShort();
                int funds = p.stream().readInt();
                int experience = p.stream().readInt();
                byte emblem = p.stream().readByte();
                byte emblemColor = p.stream().readByte();
                int points = p.stream().readInt();
                String notice = p.stream().readUTF();
                clan.level = level;
                clan.leader = leader;
                clan.memberCount = memberCount;
                clan.funds = funds;
                clan.experience = experience;
                clan.emblem = emblem;
                clan.emblemColor = emblemColor;
                clan.points = points;
                clan.notice = GameMidlet.formatText(notice);
                // The first clan info after the hero's clan was reset (lastTeam 0) opens the clan
                // screen and sets lastTeam to 1.
                if (Hero.lastTeam == 0) {
                    if (Game.clanScreen == null) {
                        Game.clanScreen = new ClanScreen(World.session.clan);
                    }
                    Game.clanScreen.open(Game.menuScreen);
                    Hero.lastTeam = 1;
                }
                // The permission byte comes after all other clan info fields.
                World.session.clan.permission = p.stream().readByte();
            } else if(type == 3) {
                if (World.session.clan == null) {
                    Network.getInstance().sendClanCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                byte membersCount = p.stream().readByte();
                for(int i = 0; i < membersCount; ++i) {
                    readClanMember(p);
                }
                ClanScreen.refreshDelay = 10;
            } else if(type == 4) {
                if (World.session.clan == null) {
                    Network.getInstance().sendClanCommand((byte)9, "", 0, (byte)0);
                    return;
                }
                short pVal = p.stream().readShort();
                short sVal = p.stream().readShort();
                short[] skillTimers = new short[5];
                for(int i = 0; i < skillTimers.length; ++i) {
                    skillTimers[i] = p.stream().readShort();
                }
                World.session.clan.skillPoints = sVal;
                World.session.clan.skillLevel = pVal;
                World.session.clan.skillTimers = skillTimers;
            } else {
                Actor actor;
                if(type == 5) {
                    // Type 5 sets another actor's clan tag, and the rank for the hero.
                    actor = Actor.find(p.stream().readShort(), (byte)0);
                    if (actor != null) {
                        short id = p.stream().readShort();
                        short x = p.stream().readShort();
                        byte y = p.stream().readByte();
                        if(actor.clan == null) {
                            actor.clan = new Clan(id, x, y);
                        }else{
                            actor.clan.id = id;
                            actor.clan.level = x;
                            actor.clan.memberRank = y;
                        }
                        if(actor == World.session) {
                            Hero.unusedByte = y;
                        }
                    }

                    return;
                }

                if(type == 8) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    handleChatMessage(p, 0);
                    Game.clanScreen.open(Game.clanScreen.chatTab);
                } else if(type == 7) {
                    Message.addMessage(p.stream().readInt(), (byte)6, p.stream().readUTF(), Strings.clanSenderLabel, 0);
                } else if(type == 9) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    // Type 9 replaces the clan chat log with a short-counted list.
                    World.session.clan.chatLog.clear();
                    short msgCount = p.stream().readShort();
                    for(int i = 0; i < msgCount; ++i) {
                        handleChatMessage(p, 0);
                    }
                } else if(type == 11) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    short msgCount = p.stream().readShort();
                    Game.clanScreen.chatTab.setCount(msgCount);
                } else if(type == 10) {
                    actor = Actor.find(p.stream().readShort(), (byte)0);
                    // Type 10 removes an actor's clan; when it is the hero on the clan screen, the
                    // screen closes and lastTeam goes back to -1.
                    if (actor != null && actor.clan != null) actor.clan = null;

                    if (actor == World.session) {
                        if(Game.currentScreen == Game.clanScreen) {
                            Game.menuScreen.close();
                            Game.clanScreen = null;
                            Hero.lastTeam = (byte)-1;
                        }
                    }
                } else if(type == 12) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    byte subU = p.stream().readByte();
                    if(subU == 0) {
                        readClanMember(p);
                    } else if(subU == 1) {
                        ClanScreen.removeMember(p.stream().readUTF());
                    }

                    Game.clanScreen.open(Game.clanScreen.memberTab);
                } else if(type == 13) {
                    Panel.moneyDisplay.setValue(p.stream().readInt());
                    int contribution = p.stream().readInt();
                    Message m = ClanScreen.findMemberById(World.session.playerId);
                    if(m != null) {
                        m.contribution = contribution;
                    }
                } else if(type == 14) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    String noticeMsg = p.stream().readUTF();
                    World.session.clan.notice = noticeMsg;
                    Game.clanScreen.noticeTab.setText(noticeMsg, Game.clanScreen.noticeTab.width - 6);
                    Game.clanScreen.open(Game.clanScreen.noticeTab);
                } else if(type == 15) {
                    short[] levels = new short[5];

                    for(int i = 0; i < 5; ++i) {
                        levels[i] = p.stream().readShort();
                    }

                    // Only the first five pools get a level.
                    for(int i = 0; i < Hero.pools.length; ++i) {
                        ArrayFactory skill = Hero.pools[i];
                        if(i < levels.length) skill.level = levels[i];
                    }
                } else if(type == 16) {
                    if (World.session.clan == null) return;
                    World.session.clan.tier = p.stream().readByte();
                    World.session.clan.funds = p.stream().readInt();
                } else if(type == 17) {
                    if (World.session.clan == null) return;
                    World.session.clan.weeklyScore = p.stream().readInt();
                    World.session.clan.totalScore = p.stream().readInt();
                } else if(type == 19) {
                    handleUpdateNpc(p);
                } else if(type == 20) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    Game.clanScreen.logTab.entries.clear();
                    while (p.stream().available() > 0) handleChatMessage(p, 1);
                    Game.clanScreen.open(Game.clanScreen.logTab);
                } else if(type == 21) {
                    String notice = p.stream().readUTF();
                    if (Game.currentScreen == Game.eventScreen) Game.menuScreen.close();
                    Game.showMessage(notice);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Updates or adds a clan member by name from a fixed block of fields; a new one is appended to
     * the hero's clan.
     */
    private static void readClanMember(PacketIn p) {
        try {
            short id = p.stream().readShort();
            String name = p.stream().readUTF();
            Message m = ClanScreen.findMember(name);
            boolean isNew = false;
            if (m == null) {
                m = new Message(id);
                isNew = true;
            }
            short level = p.stream().readShort();
            byte rank = p.stream().readByte();
            short contribution = p.stream().readShort();
            short lastLogin = p.stream().readShort();
            short joinDate = p.stream().readShort();
            m.name = name;
            m.level = level;
            m.rank = rank;
            m.contribution = contribution;
            m.lastLogin = lastLogin;
            m.joinDate = joinDate;
            short hour = p.stream().readShort();
            short min = p.stream().readShort();
            short sec = p.stream().readShort();
            m.hour = hour;
            m.minute = min;
            m.second = sec;
            m.state = p.stream().readByte();
            if (isNew) World.session.clan.members.add(m);
            if (name.compareTo(World.session.name) == 0) {
                Hero.unusedByte = m.rank;
            }
            if (Game.clanScreen == null) return;
            Game.clanScreen.memberTab.refresh();
        } catch (Exception e) { e.printStackTrace(); }
    }

    // targetTab 0 adds to the clan chat tab, 1 to the clan log tab
    private static void handleChatMessage(PacketIn p, int targetTab) {
        try {
            byte type = p.stream().readByte();
            short level = p.stream().readShort();
            short senderId = p.stream().readShort();
            String name = p.stream().readUTF();
            String message = p.stream().readUTF();
            // Server timestamps become local times by subtracting the offset set by
            // applyServerData opcode 17.
            long timestamp = p.stream().readLong() - Game.timeOffset;

            if (targetTab == 0) {
                ClanChatTab tab = Game.clanScreen.chatTab;
                long ts = timestamp;
                byte t = type;
                String msg = message;
                String senderName = name;
                short senderLevel = level;
                short senderId2 = senderId;
                String role = "";
                Message m = ClanScreen.findMember(senderName);
                if (m != null) role = Message.typeLabel(m.rank);
                // Type -1 is normal chat, style 1 for the hero and 0 for others; 1 uses style 3,
                // -2 style 2, -3 a system sender with the name in the role slot, and -4 style 5.
                // Other types are read and dropped.
                if (t == -1) {
                    if (senderId2 == World.session.playerId)
                        tab.addEntry(senderLevel, msg, senderName, role, (byte)1, (byte)-1, senderId2, ts);
                    else
                        tab.addEntry(senderLevel, msg, senderName, role, (byte)0, (byte)-1, senderId2, ts);
                } else if(t == 1) {
                    tab.addEntry(senderLevel, msg, senderName, "", (byte)3, (byte)1, senderId2, ts);
                } else if(t == -2) {
                    tab.addEntry(senderLevel, msg, senderName, "", (byte)2, (byte)-1, senderId2, ts);
                } else if(t == -3) {
                    tab.addEntry(senderLevel, msg, Strings.systemSenderName, senderName, (byte)3, (byte)-1, senderId2, ts);
                } else if(t == -4) {
                    tab.addEntry(senderLevel, msg, senderName, role, (byte)5, (byte)-1, senderId2, ts);
                }

            } else if(targetTab == 1) {
                ClanChatTab tab = Game.clanScreen.logTab;
                long ts = timestamp;
                String msg = message;
                String senderName = name;
                short senderLevel = level;
                short senderId2 = senderId;
                String role = "";
                Message m = ClanScreen.findMember(senderName);
                if (m != null) role = Message.typeLabel(m.rank);
                tab.addEntry(senderLevel, msg, senderName, role, (byte)9, (byte)-1, senderId2, ts);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

	/**
	 * Drives the two-slot dialog in mode 7: sub-type 0 opens it, 1 fills a slot, 2 asks to
	 * confirm, 3 sets a message; the dialog is created first if needed.
	 */
	public final void handleNpcMessage(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			if (b != (byte) 0 && ChatState.current == null)
			{
				ChatState.current = new ChatState((byte) 7);
			}
			if (b == (byte) 0)
			{
				ChatState.current = new ChatState((byte) 7);
				ChatState.current.open(Game.menuScreen);
				return;
			}
			if (b == (byte) 1)
			{
				byte b2 = packetIn.stream().readByte();
				short i = packetIn.stream().readShort();

				Item item;
				// Only category 3 items in Hero.carried fill the slot; slot 0 sets the primary id
				// and slot 1 the secondary one that onButton action 4 sends.
				if ((item = Item.find((byte) 3, i, Hero.carried)) != null)
				{
					if (b2 == (byte) 0)
					{
						primaryItemId = i;
					}
					else if (b2 == (byte) 1)
					{
						secondaryItemId = i;
					}

					item = new Item((byte) 3, item.id, item.iconId, (short) 1, item.quality, item.grade);
					ListPanel.slots[b2] = item;
					return;
				}
				return;
			}
			if (b != (byte) 3)
			{
				if (b == (byte) 2)
				{
					// The confirm button carries action 4, so pressing it sends the trade through
					// onButton.
					ChatState.current.number = packetIn.stream().readShort();
					EntityList list = new EntityList();
					Button button = new Button(new StringBuffer(String.valueOf(ChatState.current.number)).toString(),
							4, this);
					button.setIcon(BaseHandler.highlightStyle, 1, 1, 0);
					list.add(button);
					list.add(new Button(Strings.closeText, 1, 0, this));
					Game.showDialog(new StringBuffer(String.valueOf(Strings.confirmPrefixText)).append(ChatState.current.number).append(" ")
							.append(Strings.confirmSuffixText).append("?").toString(), list, false);
					return;
				}
				return;
			}
			ChatState.current.message = packetIn.stream().readUTF();
			// The flag byte comes after the message and is kept for applyWorldInit.
			dialogFlags = packetIn.stream().readByte();
			ChatState.current.messageState = 1;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * Sub-type 0 adds a StatusPanel to World.hud; 1, 2 and 3 find one by id and set its values,
	 * put it in state 1 with a remaining time, or put it in state 3.
	 */
	public static void handleAbilityUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			if (b == (byte) 0)
			{
				byte b2 = packetIn.stream().readByte();
				int i = packetIn.stream().readInt();
				int i2 = packetIn.stream().readInt();
				StatusPanel perk = new StatusPanel(b2);
				perk.initialValue = i;
				perk.initialLimit = i2;
				World.hud.add(perk);
				return;
			}
			if (b == (byte) 1)
			{
				byte b3 = packetIn.stream().readByte();
				int i3 = packetIn.stream().readInt();
				int i4 = packetIn.stream().readInt();
				// Perks are matched by id in World.hud and only the first match is
				// updated; an unknown id is ignored.
				for (int i5 = 0; i5 < World.hud.size(); i5++)
				{
					// Every entry of World.hud is cast to StatusPanel, so a non-StatusPanel entry raises
					// an exception that the catch swallows.
					StatusPanel perk2 = (StatusPanel) World.hud.get(i5);
					if (perk2.id == b3)
					{
						perk2.currentValue = i3;
						perk2.currentLimit = i4;
						return;
					}
				}
				return;
			}
			if (b == (byte) 2)
			{
				byte b4 = packetIn.stream().readByte();
				int i6 = packetIn.stream().readInt();
				for (int i7 = 0; i7 < World.hud.size(); i7++)
				{
					StatusPanel perk3 = (StatusPanel) World.hud.get(i7);
					if (perk3.id == b4)
					{
						perk3.setState((byte) 1);
						perk3.remaining = i6;
						return;
					}
				}
				return;
			}
			if (b == (byte) 3)
			{
				byte b5 = packetIn.stream().readByte();
				for (int i8 = 0; i8 < World.hud.size(); i8++)
				{
					StatusPanel perk4 = (StatusPanel) World.hud.get(i8);
					if (perk4.id == b5)
					{
						perk4.setState((byte) 3);
						return;
					}
				}
				return;
			}
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * Type 0 adds a Monster by id or re-initializes the existing one; type 1 removes an actor by
	 * its second short.
	 */
	public static void handleObjectUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			if (b == (byte) 0)
			{
				short s = packetIn.stream().readShort();
				short s2 = packetIn.stream().readShort();
				short s3 = packetIn.stream().readShort();
				byte b2 = packetIn.stream().readByte();
				Actor actor2 = Actor.findById(s2);
				if (actor2 == null)
				{
					Monster monster = new Monster(s, s2, s3, b2);
					World.addActor(monster);
					return;
				}
				((Monster) actor2).init(s, s3, b2);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}
			// first short is not used
			packetIn.stream().readShort();
			short s5 = packetIn.stream().readShort();
			Actor actor3 = Actor.findById(s5);
			if (actor3 == null)
			{
				return;
			}
			actor3.removed = true;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * Same popup as handleStringList, with the fields in short, string, list order.
	 */
	public static void handleLocaleStrings(PacketIn packetIn)
	{
		try
		{
			short db = packetIn.stream().readShort();
			String line = packetIn.stream().readUTF();

			byte count = packetIn.stream().readByte();
			String[] arr = new String[count];
			for(int i = 0;i<arr.length;i++)
			{
				arr[i] = packetIn.stream().readUTF();
			}
			
			Game.popup = Game.createListPopup(arr,line,db);
		}
		catch (Exception var_b)
		{
			var_b.printStackTrace();
			return;
		}
	}

	public static void handleCommandWindow(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			// A first byte of 1 adds an extra line to the dialog.
			boolean z = b == (byte) 1;
			CommandMenu.imgCursor = new Button(Strings.commandButtonText, 3, Game.playScreen);
			CommandMenu.dialog = new CommandDialog();
			CommandMenu.dialog.setup(Strings.commandTitleText, Strings.commandBodyText, (short) 0, CommandMenu.imgCursor, Strings.commandFooterText);
			if (z)
			{
				CommandMenu.dialog.addLine(Strings.commandExtraText);
			}
			Game.showScreen(CommandMenu.dialog);
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * Cached-map version of onMapInfo: sets loaded true so a parked packet resumes with
	 * loadMapData.
	 */
	public final void handleMapLoad(PacketIn packetIn)
	{
		try
		{
			loadState = (byte) 0;
			Game.map.previousMapId = Game.map.mapId;
			short short1 = packetIn.stream().readShort();
			// When applyMapLink accepts the id, the packet is kept unread past the map id so
			// loadMapData can finish reading it later from pendingPacket.
			if (applyMapLink(short1))
			{
				pendingId = short1;
				pendingPacket = packetIn;
				loaded = true;
				if (World.session.vehicleState == 0)
				{
					loadPending();
				}
			}
			else
			{
				loadMapData(packetIn, short1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Applies a map the client already has cached; otherwise asks the server for it.
	public final void loadMapData(PacketIn packetIn, short mapId) {
		try
		{
			Game.loadingScreen.reset();
			Game.map.reset();
			World.clearEnemies();
			SaveData mapInfo = (SaveData) SaveData.game.get(new StringBuffer().append(mapId).toString());
			// With no cache entry the map is requested and the message dropped, after the old map
			// was already reset.
			if (mapInfo == null)
			{
				Network.getInstance().requestMap(mapId);
				return;
			}
			Game.map.mapId = mapId;
			BarDraw.mapName = "";
			Game.map.style = packetIn.stream().readByte();
			byte b = packetIn.stream().readByte();
			World.session.target = null;
			World.session.x = packetIn.stream().readShort();
			World.session.y = packetIn.stream().readShort();
			World.session.targetX = World.session.x;
			World.session.targetY = World.session.y;
			World.session.maxHp = packetIn.stream().readInt();
			World.session.hp = packetIn.stream().readInt();
			World.session.maxMp = packetIn.stream().readInt();
			World.session.mp = packetIn.stream().readInt();
			// The header matches loadMap's, but blobs, exits, music, effect and name come from the
			// SaveData.
			byte b2 = packetIn.stream().readByte();
			if (Audio.mapType == 3)
			{
				World.session.inBattle = false;
			}
			else if (Audio.mapType == 4)
			{
				DataCache.load(DataCache.defaultSet);
			}
			Audio.mapType = packetIn.stream().readByte();
			if (Audio.mapType == 1)
			{
				World.shakeTimer = 60;
			}
			if (b2 == 1)
			{
				Audio.hasMapData = true;
				Game.map.load(mapInfo.payload);
				Game.loadingScreen.cachedData = mapInfo.payload;
				Game.map.tiles = mapInfo.buffer;
				Audio.exits.clear();
				// The saved exit objects themselves are reused, not copies.
				for (int i = 0; i < mapInfo.items.size(); i++)
				{
					Bullet bullet = (Bullet) mapInfo.items.get(i);
					Audio.exits.add(bullet);
				}
			}
			else
			{
				Audio.hasMapData = false;
				Game.loadingScreen.cachedData = null;
				if (Audio.mapType == 5)
				{
					resetMapView(false);
				}
			}
			LevelController.musicId = mapInfo.level;
			LevelController.effectId = mapInfo.slot;
			LevelController.ready = true;
			if (b2 == 1)
			{
				// The background byte goes to the menu screen's effect here.
				Game.menuScreen.setEffect(b);
			}
			byte b3 = packetIn.stream().readByte();
			byte b4 = packetIn.stream().readByte();
			LevelController.mode = packetIn.stream().readByte();
			if (b3 < 0)
			{
				World.topLayer = null;
			}
			else
			{
				World.topLayer = new Point(b3, b4);
			}
			if (Audio.mapType == 3)
			{
				Network.getInstance().sendBattleState((byte) 0);
				Hero.targetMode = Hero.defaultMode;
				byte b5 = packetIn.stream().readByte();
				Actor.spawnPoints = ArrayUtil.newByteMatrix(b5, 2);
				for (int i2 = 0; i2 < b5; i2++)
				{
					for (int i3 = 0; i3 < 2; i3++)
					{
						Actor.spawnPoints[i2][i3] = packetIn.stream().readByte();
					}
				}
				Hero.prefix = packetIn.stream().readUTF();
			}
			BarDraw.mapName = mapInfo.name;
			if (Audio.mapType == 4)
			{
				World.session.vehicle = new Fighter(World.session.id, World.session.x, World.session.y, 0, (byte) World.session.direction);
				World.session.setSpeed(4, 3);
				World.session.moveMode = 4;
				if (!Game.lowMemory)
				{
					World.bottomLayer = new Point((byte) 4, (byte) 0);
					return;
				}
				return;
			}
			else if (Audio.hasMapData && Audio.mapType != 5)
			{
				World.session.vehicle = null;
				World.session.setSpeed(7, 7);
				World.bottomLayer = null;
				return;
			}
		}
		catch (Exception var_b)
		{
			var_b.printStackTrace();
		}
	}

	public static void handleWeatherToggle(PacketIn packetIn)
	{
		try
		{
			BarDraw.setWeather(packetIn.stream().readByte());
		}
		catch (Exception e)
		{
		}
	}

	
	/**
	 * Action 0 builds an item table from labeled rows; action 1 recolors a row when the index is
	 * within the current table, reading the color only then.
	 */
	public static void handleItemList(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			if (b == (byte) 0)
			{
				String str3 = packetIn.stream().readUTF();
				byte b2 = packetIn.stream().readByte();
				EntityList entityList = new EntityList();
				for (int i = 0; i < b2; i++)
				{
					String str = packetIn.stream().readUTF();
					String str2 = packetIn.stream().readUTF();
					int j = packetIn.stream().readInt();
					int j2 = packetIn.stream().readInt();
					short s = (short) (packetIn.stream().readShort() & 65535);
					byte b3 = packetIn.stream().readByte();
					entityList.add(new Label(str, str2, j, j2, s, b3));
				}
				ItemTable table = Game.createItemTable(str3, entityList);
				Game.showScreen(table);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}
			byte b4 = packetIn.stream().readByte();
			if (ItemTable.current != null && b4 >= 0 && b4 < ItemTable.current.size())
			{
				Label label = (Label) ItemTable.current.get(b4);
				label.colorIndex = packetIn.stream().readByte();
				return;
			}
			return;
		}
		catch (Exception var)
		{
			var.printStackTrace();
		}
	}

	public static void handleOptionMenu(PacketIn packetIn)
	{
		try
		{
			EntityList entityList = new EntityList();
			byte b = packetIn.stream().readByte();
			for (int i = 0; i < b; i++)
			{
				DialogOption dialogOption = new DialogOption();
				dialogOption.type = packetIn.stream().readByte();
				// Types 0 and 2 carry two texts, type 1 four, and other types none; each option
				// ends with a byte.
				if (dialogOption.type == 0 || dialogOption.type == 2)
				{
					dialogOption.texts = new String[2];
					dialogOption.texts[0] = packetIn.stream().readUTF();
					dialogOption.texts[1] = packetIn.stream().readUTF();
				}
				else if (dialogOption.type == 1)
				{
					dialogOption.texts = new String[4];
					dialogOption.texts[0] = packetIn.stream().readUTF();
					dialogOption.texts[1] = packetIn.stream().readUTF();
					dialogOption.texts[2] = packetIn.stream().readUTF();
					dialogOption.texts[3] = packetIn.stream().readUTF();
				}
				dialogOption.extra = packetIn.stream().readByte();
				entityList.add(dialogOption);
			}
			// One menu is opened with the complete list; with no options none opens.
			if (b > 0)
			{
				Menu menu = Game.createMenu(entityList);
				Game.showScreen(menu);
			}
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * Stores a counted stock of id, count and kind entries under the shop id as a decimal string
	 * in CharPart.stocks.
	 */
	public static void handleTradeItems(PacketIn packetIn)
	{
		try
		{
			short s = packetIn.stream().readShort();
			byte b = packetIn.stream().readByte();
			ShopStock shopStock = new ShopStock(b);
			for (int i = 0; i < shopStock.entries.length; i++)
			{
				shopStock.entries[i] = new ShopEntry();
				shopStock.entries[i].id = packetIn.stream().readShort();
				shopStock.entries[i].count = packetIn.stream().readByte();
				shopStock.entries[i].kind = packetIn.stream().readByte();
			}
			CharPart.stocks.put(new StringBuffer().append(s).toString(), shopStock);
			return;
		}
		catch (Exception var_b)
		{
			var_b.printStackTrace();
			return;
		}
	}

	public static void handleMonsterState(PacketIn packetIn)
	{
		try
		{
			short s = packetIn.stream().readShort();
			Actor actor = Actor.find(s, (byte) 0);
			if (actor == null)
			{
				return;
			}
			// State 1 gives action state 6, 2 and 3 give 1, values above 10 leave 0, and any other
			// value gives 4.
			actor.actionState = 0;
			actor.hp = packetIn.stream().readInt();
			byte b = packetIn.stream().readByte();
			if (b == 1)
			{
				actor.actionState = 6;
				return;
			}
			if (b == 2 || b == 3)
			{
				actor.actionState = 1;
				return;
			}
			if (b > 10)
			{
				return;
			}
			actor.actionState = 4;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleDialogOpen(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			String str = packetIn.stream().readUTF();
			// Type 0 asks to confirm with two stock options; type 1 lists entries whose id is
			// their position.
			if (b == (byte) 0)
			{
				EntityList entityList;
				(entityList = new EntityList()).add(BasePanel.confirmOption);
				entityList.add(BasePanel.cancelOption);
				Game.showDialog(str, entityList, true);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}

			EntityList entityList2 = new EntityList();
			byte b2 = packetIn.stream().readByte();
			for (int i = 0; i < b2; i++)
			{
				byte b3 = packetIn.stream().readByte();
				String str2 = packetIn.stream().readUTF();
				short s = (short) (0xffff & packetIn.stream().readShort());
				Item item = new Item(b3, (short) i, s, (short) 0, (byte) 0, (byte) 0);
				item.name = str2;
				entityList2.add(item);
			}
			BasePanel basePanel = new BasePanel();
			basePanel.setContent(str, entityList2, null, true);
			Game.showScreen(basePanel);
			return;

		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleStatusUpdate(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find(packetIn.stream().readShort(), (byte) 2);
			byte b = packetIn.stream().readByte();
			if (actor == null)
			{
				return;
			}
			actor.status = b;
			actor.refresh();
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * The short is read before the null check; a found actor stores it with the current tick.
	 */
	public static void handleEntityTarget(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find((int) packetIn.stream().readShort(), packetIn.stream().readByte());
			short s = packetIn.stream().readShort();
			if (actor == null)
			{
				return;
			}
			actor.pendingValue = s;
			actor.frameTime = Game.tick;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	/**
	 * Sub-type 0 sets the buff timer and 6 the buff value; others are ignored.
	 */
	public static void handleEntityBuff(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find((int) packetIn.stream().readShort(), packetIn.stream().readByte());
			if (actor == null)
			{
				return;
			}
			byte b = packetIn.stream().readByte();
			short s = packetIn.stream().readShort();
			if (b == 0)
			{
				actor.buffTimer = s;
			}
			if (b != 6)
			{
				return;
			}
			actor.buffValue = s;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public final void handleWindowOpen(PacketIn packetIn)
	{
		try
		{
			byte b;
			if ((b = packetIn.stream().readByte()) == 2) {
				int x;
				// The window is centered and clamped at 0: with centerX 120 and panel width 200,
				// 120 - 165 is negative, so x is 0.
				if ((x = Display2.centerX - (Panel.panelWidth + 130) / 2) < 0) {
					x = 0;
				}
				Game.itemWindow = new TabWindow(x, (byte) 0);
				EntityList list = new EntityList();
				list.add(new ShopButton(Strings.shopTabFirstText, null, Game.itemWindow, (byte) 0));
				Game.itemWindow.setItems(list);
				list.add(new ShopButton(Strings.shopTabSecondText, null, Game.itemWindow, (byte) 1));
				list.add(new ShopButton(Strings.shopTabThirdText, null, Game.itemWindow, (byte) 2));
				list.add(new ShopButton(Strings.shopTabFourthText, null, Game.itemWindow, (byte) 3));
				Game.shopWindow = new Icons(Strings.shopListText, Hero.carried, (byte) 5, x);
				Game.shopWindow.build();
				list.add(Game.shopWindow);
				Game.itemWindow.selectedTab = 0;
				Game.itemWindow.setReturnScreen(Game.menuScreen);
				Game.itemWindow.show();
				// the tab shown first asks for its goods, as a tab the player picks does
				Game.itemWindow.selectTab((byte) Game.itemWindow.selectedTab);
			} else if (b != 3) {
				if (b == 8) {
					byte[] bArr = new byte[packetIn.stream().readByte()];
					for (int i = 0; i < bArr.length; i++) {
						bArr[i] = 0;
					}
					RawData rawData = new RawData();
					rawData.update((byte) 1, bArr);
					Game.showScreen(rawData);
				}
			} else if (Game.itemWindow != null) {
				byte b2 = packetIn.stream().readByte();
				EntityList entityList = new EntityList();
				for (short readShort = packetIn.stream().readShort(); readShort > 0; readShort = (short) (readShort - 1)) {
					Item readEquipment = readEquipment(packetIn);
					readEquipment.price = packetIn.stream().readInt();
					readEquipment.setValue(packetIn.stream().readInt());
					readEquipment.currencyType = packetIn.stream().readByte();
					entityList.add(readEquipment);
				}
				Game.itemWindow.setTabItems(b2, entityList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleEquipmentUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.stream().readByte();
			// Drives the two-slot dialog: 0 opens it, 1 and 9 fill a slot, 2 and 10 clear all
			// slots, 3 and 11 show a text, 4 sets a message, 8 opens the item list, 12 sets its
			// message.
			if (b == (byte) 0)
			{
				byte b2 = packetIn.stream().readByte();
				ChatState.current = new ChatState(b2);
				ChatState.current.open(Game.menuScreen);
				return;
			}
			if (b == (byte) 1)
			{
				byte slot = packetIn.stream().readByte();
				short id = packetIn.stream().readShort();
				byte cat = packetIn.stream().readByte();
				short val = packetIn.stream().readShort();
				Item item;
				if ((item = Item.find(cat, id, Hero.carried)) != null)
				{
					byte slotCode = item.quality;
					if (cat != (byte) 3)
					{
						slotCode = 5;
					}
					Item itemCopy = new Item(cat, item.id, item.iconId, val, slotCode, item.grade);
					ListPanel.slots[slot] = itemCopy;
					return;
				}
				return;
			}
			if (b == (byte) 2)
			{
				for (int i = 0; i < ListPanel.slots.length; i++)
				{
					ListPanel.slots[i] = null;
				}
				return;
			}
			if (b == (byte) 3)
			{
				Game.showMessage(packetIn.stream().readUTF());
				return;
			}
			if (b == (byte) 4)
			{
				String str = packetIn.stream().readUTF();
				ChatState.current.reset();
				ChatState.current.message = str;
				ChatState.current.messageState = 1;
				return;
			}
			if (b == (byte) 8)
			{
				if (ItemListPanel.instance == null)
				{
					ItemListPanel.instance = new ItemListPanel();
				}
				ItemListPanel.instance.open(Game.menuScreen);
				return;
			}
			if (b == (byte) 9)
			{
				byte b6 = packetIn.stream().readByte();
				short i5 = packetIn.stream().readShort();
				byte b7 = packetIn.stream().readByte();
				short i6 = packetIn.stream().readShort();
				// Category 104 looks the id up among character entries and uses quality 0.
				if (b7 == (byte) 104)
				{
					Item b8 = CharacterClass.find(i5);
					Item item2 = new Item(b7, b8.id, b8.iconId, i6, (byte) 0, b8.grade);
					ListPanel.slots[b6] = item2;
					return;
				}
				Item a3;
				if ((a3 = Item.find(b7, i5, Hero.carried)) != null)
				{
					byte b9 = a3.quality;
					if (b7 != 3)
					{
						b9 = 5;
					}
					Item item3 = new Item(b7, a3.id, a3.iconId, i6, b9, a3.grade);
					ListPanel.slots[b6] = item3;
					return;
				}
				return;
			}
			if (b == (byte) 10)
			{
				for (int i7 = 0; i7 < ListPanel.slots.length; i7++)
				{
					ListPanel.slots[i7] = null;
				}
				return;
			}
			if (b == (byte) 11)
			{
				Game.showMessage(packetIn.stream().readUTF());
				return;
			}
			if (b != (byte) 12)
			{
				return;
			}
			String str2 = packetIn.stream().readUTF();
			// Subtype 12 relies on an existing item list panel; a null one throws and the catch
			// drops the packet.
			ItemListPanel.instance.reset();
			ItemListPanel.instance.message = str2;
			ItemListPanel.instance.messageState = 1;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

}
