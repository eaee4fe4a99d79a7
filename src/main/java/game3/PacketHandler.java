package game3;

import java.io.EOFException;
import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.AppConfig;
import game3.com.silvershield.onepiece.EntityList;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.GameImage;
import game3.com.silvershield.onepiece.Options;
import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.TextLevel;
import game3.com.silvershield.onepiece.TextUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import game3.com.silvershield.onepiece.Anchor;
import game3.com.silvershield.onepiece.ItemDef;

public final class PacketHandler extends BaseHandler {

    public static Button activeMenu;
    public static Button imgFrame;
    public static Button imgCursor;
    public static Button imgIcon;
    public static Button imgBorder;
    public static Button imgButton;
    public static Button activeTab;
    public static Button imgHighlight;

    public PacketReader pendingPacket = null;
    public short pendingId = 0;

    public static byte loadState;
    public static boolean loaded;
    public static short lastPosX;
    public static short dialogId;
    private int pendingCount = 0;
    public static short lastShort;
    public static byte[] buffer;
    public static short mapTarget;
    public static game3.com.silvershield.onepiece.Sprite[] items;
    public static short primaryItemId;
    public static short secondaryItemId;
    public static byte dialogFlags;

    static {
        Static.regClass(28);
        cinitclone();
    }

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

    public final void handleAction(int action, int option) {
        switch (action) {
            case 1: {
                if (option != 0) {
                    Network.getInstance().sendMenuChoice((byte) 2, this.lastShort, (byte) option);
                }
                Game.closeDialog();
                break;
            }
            case 0: {
                Network.getInstance().sendDialogReply(this.dialogId, (byte) option);
                Game.closeDialog();
                break;
            }
            case 3: {
                // The page is advanced first; on reaching the last page the dialog is shown
                // without a next-page button, otherwise a button with action 3 leads to the
                // following page.
                if (++Actor.dialogPage >= Actor.dialogPages.length - 1) {
                    Game.dialog.show(null, Actor.dialogPages[Actor.dialogPages.length - 1], option, (byte) 2, false, 2, false);
                } else {
                    game3.com.silvershield.onepiece.EntityList list = new game3.com.silvershield.onepiece.EntityList();
                    list.add(new Button(Strings.nextPage, 3, option, this));
                    Game.dialog
                       .show(list, Actor.dialogPages[Actor.dialogPage], option, (byte) 2, false, 2, false);
                }
                break;
            }
            case 4: {
                Network.getInstance().sendTrade((byte) 3, this.primaryItemId, this.secondaryItemId);
                Game.closeDialog();
                break;
            }
            case 5: {
                // toggles the option picked in the settings menu
                switch (option) {
                    case 0: {
                        World.firstOption = !World.firstOption;
                        break;
                    }
                    case 1: {
                        World.secondOption = !World.secondOption;
                        break;
                    }
                    case 2: {
                        World.thirdOption = !World.thirdOption;
                        break;
                    }
                    case 3: {
                        World.fourthOption = !World.fourthOption;
                        break;
                    }
                    case 4: {
                        World.fifthOption = !World.fifthOption;
                        break;
                    }
                    case 5: {
                        World.sixthOption = !World.sixthOption;
                        break;
                    }
                    case 6: {
                        World.seventhOption = !World.seventhOption;
                        break;
                    }
                    case 7: {
                        World.eighthOption = !World.eighthOption;
                    }
                }
                break;
            }
            case 6: {
                // Stays -1 unless the item screen is the active screen, where the selected index
                // is sent.
                byte slot = -1;
                if (Game.activeScreen == Game.itemScreen) {
                    slot = (byte) Game.itemScreen.selectedIndex;
                }
                Network.getInstance().sendItemAction((byte) 1, slot, (short) option);
            }
        }
    }

    public static void handleNpcList(PacketReader data) {
        try {
            DataCache.save(Game.loginForm.firstField.getValue(), Game.loginForm.secondField.getValue());
            BattleMenu.instance.clear();
            // The count is a signed byte, so at most 127 entries are read; zero or a negative
            // value skips the loop and returns to the login form.
            byte count = data.input().readByte();
            for (int i = 0; i < count; ++i) {
                short npcId = data.input().readShort();
                String npcName = data.input().readUTF();
                Actor npc = new Npc(npcId, (byte) 0, npcName, 0, 0);
                npc.level = data.input().readByte();
                npc.headId = data.input().readShort();
                npc.bodyId = data.input().readShort();
                npc.legId = data.input().readShort();
                short effectId;
                if ((effectId = data.input().readShort()) >= 0) {
                    npc.effect = new ActorEffect();
                    npc.effect.id = effectId;
                    npc.effect.delay = 10;
                }
                byte frameCount = data.input().readByte();
                // All frames start at -1 and are filled only where the flag byte equals 1, so an
                // unflagged frame stays -1.
                short[] frames = new short[frameCount];
                for (int j = 0; j < frames.length; ++j) {
                    frames[j] = -1;
                }
                for (int k = 0; k < frameCount; ++k) {
                    byte frameIndex;
                    if ((frameIndex = data.input().readByte()) == 1) {
                        frames[k] = data.input().readShort();
                    }
                }
                npc.setFrames(frames);
                npc.rewardType = data.input().readByte();
                // The reward value field is present only when the reward type is nonzero.
                if (npc.rewardType != 0) {
                    npc.rewardValue = data.input().readInt();
                }
                BattleMenu.instance.add((Actor) npc);
            }
            if (count == 0) {
                ScreenManager.getInstance().show(Game.loginForm);
                return;
            }
            BattleMenu.getInstance().open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onMapInfo(PacketReader data) {
        try {
            loadState = 0;
            Game.map.previousMapId = Game.map.mapId;
            // The previous id is recorded before the new one is read so applyMapLink can match a
            // link from the old map to the new one.
            short mapId = data.input().readShort();
            // When a link matches, the player warps and this packet is kept unread past the map id
            // so it can be loaded later; pendingId holds the map it belongs to.
            if (applyMapLink(mapId)) {
                pendingId = mapId;
                this.pendingPacket = data;
                loaded = false;
                return;
            }
            loadMap(data, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // moves the player through a known link from the previous map, if there is one
    private static boolean applyMapLink(int mapId) {
        if (AppState.mapLinks == null) {
            return false;
        }
        for (int i = 0; i < AppState.mapLinks.length; i++) {
            // Each link row is read as from-map, to-map, a value stored minus one for warp, then
            // two coordinates.
            if (AppState.mapLinks[i][1] == mapId && AppState.mapLinks[i][0] == Game.map.previousMapId) {
                World.session.warp((byte) (AppState.mapLinks[i][2] - 1), (int) AppState.mapLinks[i][3], (int) AppState.mapLinks[i][4]);
                return true;
            }
        }
        return false;
    }

    public final void loadMap(PacketReader data, short mapId) {
        try {
            Game.mapLayer.reset();
            World.clearEnemies();
            SaveData saved = new SaveData();
            Game.map.mapId = mapId;
            Camera.mapName = "";
            new StringBuffer("nhan map ve id=").append(Game.map.mapId).toString();
            Game.mapLayer.style = data.input().readByte();
            byte backgroundType = data.input().readByte();
            World.session.targetActor = null;
            World.session.x = data.input().readShort();
            World.session.y = data.input().readShort();
            World.session.targetX = World.session.x;
            World.session.targetY = World.session.y;
            World.session.maxHp = data.input().readInt();
            World.session.hp = data.input().readInt();
            World.session.maxMp = data.input().readInt();
            World.session.mp = data.input().readInt();
            byte hasMapData = data.input().readByte();
            if (AppState.mapType == 3) {
                World.session.inBattle = false;
            } else if (AppState.mapType == 4) {
                DataCache.apply(DataCache.defaultEntry);
            }
            // The previous map type is read above to undo its state, and only then is the new type
            // stored from the packet; moving this assignment earlier would skip that cleanup.
            if ((AppState.mapType = data.input().readByte()) == 1) {
                World.shakeTimer = 60;
            }
            if (hasMapData == 1) {
                AppState.hasMapData = true;
                int mapLen = data.input().readInt();
                // The declared length is checked against the bytes still buffered before
                // allocating, so an oversized length fails with EOFException instead of allocating
                // a huge array or reading short.
                if (mapLen > data.input().available()) {
                    throw new EOFException();
                }
                // A length of zero or less stores null as the map data, and the same null is
                // passed to both the save record and the map loader.
                byte[] mapData = (mapLen > 0) ? new byte[mapLen] : null;
                if (mapLen > 0) {
                    data.input().read(mapData);
                }
                saved.setMap(mapData);
                Game.map.load(mapData);
                int tileLen = data.input().readInt();
                if (tileLen > data.input().available()) {
                    throw new EOFException();
                }
                byte[] tileData = (tileLen > 0) ? new byte[tileLen] : null;
                if (tileLen > 0) {
                    data.input().read(tileData);
                }
                saved.setTiles(tileData);
                Game.mapLayer.tiles = tileData;
                AppState.exits.clear();
                byte exitCount = data.input().readByte();
                saved.exits.clear();
                int i = 0;
                while (true) {
                    if (i >= exitCount) {
                        break;
                    }
                    Bullet exit;
                    (exit = new Bullet()).label = data.input().readUTF();
                    exit.x = data.input().readShort();
                    exit.y = data.input().readShort();
                    saved.exits.add(exit);
                    // Exits within 100 pixels of the left edge point left; past the right edge
                    // margin they point right; near the bottom they point down; any other exit is
                    // treated as a top exit, moved up 10 pixels, with its label 10 below the new
                    // position.
                    if (exit.x < 100) {
                        exit.side = 0;
                        exit.labelX = exit.x - 8;
                        exit.labelY = exit.y - 18;
                        exit.arrow = 0;
                        exit.dx = -1;
                    } else if (exit.x > Game.map.tilesWide * AppState.tileSize - 100) {
                        exit.side = 1;
                        exit.arrow = 1;
                        exit.labelX = exit.x + 8;
                        exit.labelY = exit.y - 18;
                        exit.dx = 1;
                    } else if (exit.y > Game.map.tilesHigh * AppState.tileSize - 100) {
                        exit.side = 3;
                        exit.arrow = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y - 20;
                        exit.dy = 1;
                    } else {
                        exit.y -= 10;
                        exit.side = 2;
                        exit.arrow = 2;
                        exit.labelX = exit.x;
                        exit.labelY = exit.y + 10;
                        exit.dy = -1;
                    }
                    AppState.exits.add((Bullet) exit);
                    ++i;
                }
            } else {
                AppState.hasMapData = false;
                if (AppState.mapType == 5) {
                    resetMapView(false);
                }
            }
            CameraState.zoneType = data.input().readByte();
            CameraState.zoneId = data.input().readShort();
            saved.zoneType = CameraState.zoneType;
            saved.zoneId = CameraState.zoneId;
            CameraState.ready = true;
            // The background style is read earlier to keep the stream in order, but applied only
            // when map data came with this packet.
            if (hasMapData == 1) {
                Game.background.setStyle((byte) backgroundType);
            }
            byte byte2 = data.input().readByte();
            byte byte3 = data.input().readByte();
            CameraState.zoneFlag = data.input().readByte();
            if (byte2 < 0) {
                World.topLayer = null;
            } else {
                World.topLayer = new Point(byte2, byte3);
            }
            // Battle maps carry extra trailing data (a slot table of two bytes per row and a
            // title) before the map name, so the read order depends on the map type.
            if (AppState.mapType == 3) {
                Network.getInstance().sendBattleState((byte) 0);
                Hero.targetMode = Hero.battleTarget;
                byte slotCount = data.input().readByte();
                Actor.slotTable = ArrayFactory.createBytes(slotCount, 2);
                int row = 0;
                while (row < slotCount) {
                    int col = 0;
                    while (col < 2) {
                        Actor.slotTable[row][col] = data.input().readByte();
                        ++col;
                    }
                    ++row;
                }
                Hero.battleTitle = data.input().readUTF();
            }
            Camera.mapName = data.input().readUTF();
            saved.name = Camera.mapName;
            // The save record is cached under the map id as a decimal string, and any earlier
            // entry for that id is replaced.
            SaveData.game.put(new StringBuffer().append(mapId).toString(), saved);
            if (AppState.mapType == 4) {
                World.session.path = new PathNode(World.session.id, World.session.x, World.session.y, 0, (byte) World.session.dir);
                World.session.setAnimation(4, 3);
                World.session.moveMode = 4;
                if (!Game.simpleMode) {
                    World.bottomLayer = new Point((byte) 4, (byte) 0);
                }
            } else if (AppState.hasMapData && AppState.mapType != 5) {
                World.session.path = null;
                World.session.setAnimation(7, 7);
                World.bottomLayer = null;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the side-scrolling view; ascending starts the player at x 0 and slopes the ground
     * up, otherwise the player starts a third of the way across on a downward slope.
     */
    public static void resetMapView(boolean ascending) {
        RunnerScene.init((byte) 0);
        Game.mapLayer.tiles = null;
        AssetsHolder.scrollOffset.x = 0;
        AssetsHolder.scrollOffset.y = 0;
        RunnerScene.startX = game3.com.silvershield.onepiece.Display2.screenWidth / 3;
        if (ascending) {
            RunnerScene.ascending = true;
            RunnerScene.groundY = game3.com.silvershield.onepiece.Display2.screenHeight / 5 * 3;
            RunnerScene.speed = 8;
            World.session.x = 0;
            World.session.y = RunnerScene.groundY + 20;
        } else {
            RunnerScene.ascending = false;
            // Shift binds looser than division, so this is (height / 5) * 4; with a height of 320
            // the ground sits at 256.
            RunnerScene.groundY = game3.com.silvershield.onepiece.Display2.screenHeight / 5 << 2;
            RunnerScene.speed = 6;
            World.session.x = RunnerScene.startX;
            World.session.y = RunnerScene.groundY;
        }
        World.session.moveDir = 2;
        World.session.dir = 2;
        World.session.path = new PathNode(World.session.id, World.session.x, World.session.y, 0, (byte) World.session.dir);
        World.session.path.setLook(World.session.skin, World.session.facing);
        Hero.turnPending = false;
        Hero.phase = 0;
        World.session.stepX = 2;
        World.session.stepY = 2;
        RunnerScene.scroll = 0;
        RunnerScene.topY = RunnerScene.groundY - 40;
        RunnerScene.backItems.clear();
        RunnerScene.hoverItems.clear();
        RunnerScene.enemies.clear();
        RunnerScene.coins.clear();
        RunnerScene.bonuses.clear();
        int column = 0;
        // One background item per 24-pixel column plus four extra, so a 240-wide screen gives 14
        // items offset 5 pixels per column.
        while (column < game3.com.silvershield.onepiece.Display2.screenWidth / 24 + 4) {
            Bullet item;
            (item = new Bullet()).x = column * 24;
            if (ascending) {
                item.y = column * 5;
            } else {
                item.y = -(column * 5);
            }
            item.variant = MathUtil.random((int) 7);
            RunnerScene.backItems.add((Bullet) item);
            ++column;
        }
        int col = 0;
        while (col < game3.com.silvershield.onepiece.Display2.screenWidth / 24 + 2) {
            int row = 0;
            // Rows fill from above the ground down past the screen bottom, with the slope adding
            // 10 pixels per column; each tile is decorated with a 1-in-10 chance.
            while (row <= (game3.com.silvershield.onepiece.Display2.screenHeight - RunnerScene.topY + col * 10 + 6) / 24) {
                Bullet tile;
                (tile = new Bullet()).x = col * 24;
                if (ascending) {
                    tile.y = (col * 5 - 6 + row * 24);
                } else {
                    tile.y = (-col * 5 - 6 + row * 24);
                }
                tile.variant = MathUtil.random((int) 7);
                if (MathUtil.random((int) 10) == 0) {
                    tile.decorated = true;
                }
                RunnerScene.hoverItems.add((Bullet) tile);
                ++row;
            }
            ++col;
        }
    }

    public static void handleEffects(PacketReader data) {
        try {
            // Records of one byte and three shorts are read until the buffer is empty; if the
            // camera is not ready the rest of the packet is dropped.
            while (data.input().available() > 0) {
                byte type = data.input().readByte();
                short first = data.input().readShort();
                short second = data.input().readShort();
                short third = data.input().readShort();
                if (!CameraState.ready) {
                    return;
                }
                // The queue is allowed to grow to about 51 entries; further records are still read
                // but discarded.
                if (World.spawnQueue.size() <= 50) {
                    Fighter fighter = new Fighter(type, first, second, third);
                    World.spawnQueue.add((Fighter) fighter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleSprite(PacketReader data) {
        try {
            short spriteId = data.input().readShort();
            byte[] bytes = new byte[data.input().available()];
            data.input().read(bytes);
            // The raw bytes are queued for caching before decoding, so they are queued even if
            // decode then throws.
            if (ImageBank.isCaching()) {
                Assets.queue.add(new SpriteRecord(spriteId, bytes));
            }
            game3.com.silvershield.onepiece.Sprite sprite = game3.com.silvershield.onepiece.Sprite.decode(bytes);
            // Ranges are tested from the highest down, so each id lands in the first bank whose
            // lower bound it reaches, and the key is the id minus that bound: 23017 becomes key
            // "17" in imagesFrom23000.
            if (spriteId >= 24000) {
                ImageBank.imagesFrom24000.put(new StringBuffer().append(spriteId - 24000).toString(), new Frame(sprite));
            } else if (spriteId >= 23000) {
                ImageBank.imagesFrom23000.put(new StringBuffer().append(spriteId - 23000).toString(), new Frame(sprite));
            } else if (spriteId >= 22000) {
                ImageBank.imagesFrom22000.put(new StringBuffer().append(spriteId - 22000).toString(), new Frame(sprite));
            } else if (spriteId >= 21000) {
                // Unlike the other ranges, ids 21000 to 21999 keep their full id as the key and go
                // into imagesFrom4000, so 21005 is stored as "21005" there, apart from the 4000
                // range's keys of 0 to 999.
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

    public final void handleEntityUpdate(PacketReader data) {
        try {
            // Reads the fixed header (id and type) before the lookup; if no actor matches, the
            // rest of the packet is left unread and nothing changes.
            short actorId = data.input().readShort();
            byte actorType = data.input().readByte();
            Actor actor;
            if ((actor = Actor.find((int) actorId, actorType)) != null) {
                byte kind = data.input().readByte();
                actor.facing = data.input().readByte();
                actor.stance = data.input().readByte();
                byte status = data.input().readByte();
                actor.team = data.input().readByte();
                actor.title = data.input().readUTF();
                actor.kind = kind;
                actor.headId = data.input().readShort();
                actor.maxHp = data.input().readInt();
                actor.hp = data.input().readInt();
                if (actor.kind == 1) {
                    actor.state = 4;
                }
                if (actor.hp <= 0) {
                    actor.setTarget((Actor) null);
                    actor.dead = true;
                } else {
                    actor.deathTime = 0;
                }
                // Kinds 2 and 3 carry an owner, rank, skin and facing instead of the level and
                // text fields, so the two branches read different layouts.
                if (actor.kind != 2 && actor.kind != 3) {
                    if (AppState.mapType == 4) {
                        actor.path = new PathNode(actor.id, actor.x, actor.y, 0, (byte) actor.dir);
                        actor.setAnimation(4, 3);
                        actor.walkSpeed = 100;
                        actor.moveMode = 4;
                    } else {
                        actor.path = null;
                        actor.setAnimation(7, 7);
                        actor.walkSpeed = 26;
                    }
                    actor.level = data.input().readByte();
                    // This byte is read only to keep the stream aligned; its value is discarded.
                    data.input().readByte();
                    if (actorType == 2) {
                        actor.subtitle = data.input().readUTF();
                        actor.note = data.input().readUTF();
                    }
                    if (AppState.mapType == 3) {
                        Network.getInstance().sendActorJoin(actorId);
                        actor.resetState();
                    }
                    if (World.mode == 1) {
                        // renumber each team's members in list order
                        byte firstTeamIndex = 0;
                        byte secondTeamIndex = 0;
                        for (int i = 0; i < World.units.size(); i++) {
                            Actor unit;
                            if ((unit = (Actor) World.units.get(i)).team == 1) {
                                unit.teamIndex = firstTeamIndex;
                                ++firstTeamIndex;
                            } else if (unit.team == 2) {
                                unit.teamIndex = secondTeamIndex;
                                ++secondTeamIndex;
                            }
                        }
                        if (World.menuOpen && World.hoverTarget == null) {
                            World.hoverTarget = actor;
                        }
                    }
                } else {
                    // A status of 3 is mapped to -1 before setStatus for owned kinds.
                    if (status == 3) {
                        status = -1;
                    }
                    actor.state = 4;
                    if (actor.kind == 3) {
                        actor.state = 2;
                    }
                    actor.ownerId = data.input().readShort();
                    byte rank = data.input().readByte();
                    short skinId = data.input().readShort();
                    byte facing = data.input().readByte();
                    actor.setAnimation(2, 2);
                    actor.facing = facing;
                    actor.skinId = skinId;
                    actor.setRank(rank);
                    if (AppState.mapType == 4) {
                        actor.path = new PathNode(actor.id, actor.x, actor.y, 0, (byte) actor.dir);
                        actor.moveMode = 4;
                    }
                }
                actor.synced = true;
                actor.setStatus(status);
                actor.refresh();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleAttack(PacketReader data) {
        try {
            short actorId = data.input().readShort();
            // A packet with only the actor id ends here.
            if (data.input().available() == 0) {
                return;
            }
            byte action = data.input().readByte();
            if (actorId == World.session.id) {
                return;
            }
            Actor actor;
            if ((actor = Actor.find(actorId, (byte) 0)) == null || actor.leaving) {
                return;
            }
            // Marked as leaving before the switch so a repeated packet for the same actor returns
            // early above.
            actor.leaving = true;
            switch (action) {
                case 1: {
                    actor.leaveTimer = 8;
                    if (World.effectsEnabled) {
                        World.spawnEffect((short) 31, 0, actor.x, actor.y, (byte) actor.dir, null);
                    }
                    break;
                }
                case 3: {
                    if (actor.kind != 2 && actor.kind != 3) {
                        for (int i = 0; i < World.projectiles.size(); i++) {
                            PathNode node;
                            if ((node = (PathNode) World.projectiles.get(i)).ownerId == actor.id) {
                                // Looks for a link from the current map and warps the actor to the
                                // projectile's destination x; if none matches, the loop breaks and
                                // the fallback effect is shown.
                                for (int j = 0; j < AppState.mapLinks.length; j++) {
                                    if (AppState.mapLinks[j][0] == Game.map.mapId) {
                                        actor.leaveTimer = 80;
                                        actor.warp((byte) (AppState.mapLinks[j][2] - 1), node.destX, AppState.mapLinks[j][4]);
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                        World.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.dir, null);
                        return;
                    } else {
                        actor.leaveTimer = 80;
                        return;
                    }
                }
                case 2: {
                    // Actors within 100 pixels of either edge walk off that edge; elsewhere they
                    // vanish with an effect.
                    if (actor.x < 100) {
                        actor.leaveTimer = 10;
                        actor.targetX = 0;
                    } else if (actor.x > Game.map.pixelWidth - 100) {
                        actor.leaveTimer = 10;
                        actor.targetX = Game.map.pixelWidth;
                    } else {
                        World.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.dir, null);
                    }
                    break;
                }
                default: {
                    World.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.dir, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies server-sent game data to client-side static state. Every handler reads fields in a fixed
     * wire order, so the read order here must match the sender exactly.
     */
    /**
     * Dispatches on the leading opcode byte. Unknown opcodes fall to the default and are ignored,
     * and any read failure is swallowed by the outer catch, so a malformed packet leaves whatever
     * statics were already set before the failure.
     */
    public final void applyServerData(PacketIn packet) {
        try {
            byte opcode;
            // Opcodes 14, 16 and 20 have no case and are dropped like any other unknown value.
            switch (opcode = packet.data().readByte()) {
                case 1:
                    // The byte passed to loadPotions picks the cache name: 4 stores under
                    // "dataPotion", 8 under "dataPotionClan".
                    loadPotions(packet, (byte) 4);
                    return;
                case 2:
                    try {
                        // Takes every remaining byte of the packet, so this payload must be the
                        // last thing in the packet. The same bytes are parsed and then cached, so
                        // the cache holds exactly what was parsed.
                        byte[] bytes = new byte[packet.data().available()];
                        // A single read call is trusted to fill the whole array.
                        packet.data().read(bytes);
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
                    // The count is a signed byte, so at most 127 entries fit. A count of 0 or
                    // below yields an empty array (a negative count throws in the array allocation
                    // and lands in the outer catch).
                    byte count = packet.data().readByte();
                    Audio.rawBytes = new byte[count];

                    for (int i = 0; i < count; ++i)
                        Audio.rawBytes[i] = packet.data().readByte();

                    return;
                case 5:
                    loadCharPart(packet);
                    return;
                case 6:
                    try {
                        byte[] bytes = new byte[packet.data().available()];
                        packet.data().read(bytes);
                        Audio.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataNameMap");
                    } catch (Exception ex) {
                    }
                    return;
                case 7:
                    try {
                        byte[] bytes = new byte[packet.data().available()];
                        packet.data().read(bytes);
                        EntityInfo.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataNamePotionquest");
                    } catch (Exception ex) {
                    }
                    return;
                case 8:
                    // Three shorts read in this fixed order: width, height, seed.
                    MapConstants.mapWidth = packet.data().readShort();
                    MapConstants.mapHeight = packet.data().readShort();
                    MapConstants.mapSeed = packet.data().readShort();
                    return;
                case 9:
                    try {
                        byte[] bytes = new byte[packet.data().available()];
                        packet.data().read(bytes);
                        Audio.loadItemMap(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataItemMap");
                    } catch (Exception ex) {
                    }
                    return;
                case 10:
                    // Signed byte count, same limits as the other count-prefixed arrays: a value
                    // of 0 gives an empty array.
                    byte c = packet.data().readByte();
                    Audio.ids = new short[c];

                    for (int i = 0; i < c; ++i)
                        Audio.ids[i] = packet.data().readShort();

                    return;
                case 11:
                    byte c2 = packet.data().readByte();

                    for (int i = 0; i < c2; ++i) {
                        // Constructor arguments are read left to right, which fixes the wire
                        // order: byte, UTF string, byte, byte, int, short, byte.
                        Item item = new Pet(packet.data().readByte(), packet.data().readUTF(), packet.data().readByte(), packet.data().readByte(), packet.data().readInt(), packet.data().readShort(), packet.data().readByte());
                        // The key is turned into its string form for the map key, so a repeated
                        // key replaces the earlier entry.
                        Item.catalog.put(item.key + "", item);
                    }

                    // Set only after every entry is read. A failure partway through skips this
                    // line, leaving the flag as it was.
                    Network.connected = true;
                    return;
                case 12:
                    try {
                        byte[] bytes = new byte[packet.data().available()];
                        packet.data().read(bytes);
                        UpgradeData.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataUpgradeSave");
                    } catch (Exception ex) {
                    }
                    return;
                case 13:
                    byte l = packet.data().readByte();
                    // Each row is a fixed 6 shorts, so the packet carries l * 6 shorts after the
                    // count. For example, l = 2 means 12 shorts, or 24 bytes.
                    Audio.pairs = new short[l][];

                    for (int i = 0; i < l; ++i) {
                        Audio.pairs[i] = new short[6];

                        for (int j = 0; j < Audio.pairs[i].length; ++j)
                            Audio.pairs[i][j] = packet.data().readShort();
                    }

                    return;
                // This default sits between the numbered cases. Placement does not affect a
                // switch, so the later cases still match.
                default:
                    return;
                case 15:
                    try {
                        byte[] bytes = new byte[packet.data().available()];
                        packet.data().read(bytes);
                        MonData.load(new DataInputStream(new ByteArrayInputStream(bytes)), true);
                        Hud.cache(bytes, "dataMon");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return;
                case 17:
                    long serverTime = packet.data().readLong();
                    // The offset is server time minus the local base. For example, a server time
                    // of 10_500 against a base of 10_000 gives an offset of 500.
                    Game.timeOffset = serverTime - Game.baseTime;
                    return;
                case 18:
                    loadPotions(packet, (byte) 8);
                    return;
                case 19:
                    byte count19 = packet.data().readByte();
                    ListPanel.itemsA = new short[count19];

                    for (int i = 0; i < count19; ++i)
                        ListPanel.itemsA[i] = packet.data().readShort();

                    // The second list reuses the count variable and has its own count byte on the
                    // wire right after the first list's shorts.
                    count19 = packet.data().readByte();
                    ListPanel.itemsB = new short[count19];

                    for (int i = 0; i < count19; ++i)
                        ListPanel.itemsB[i] = packet.data().readShort();

                    return;
                case 21:
                    byte flag21 = packet.data().readByte();

                    // Any nonzero flag sets the level to 12. Both branches reset BarDraw.
                    if (flag21 == 0) {
                        World.shakeLevel = 0;
                        BarDraw.reset();
                    } else {
                        World.shakeLevel = 12;
                        BarDraw.reset();
                    }

                    return;
                case 22:
                    byte flag22 = packet.data().readByte();

                    // Only 1 and 0 are acted on, and they touch two different fields: 1 sets
                    // flagA, 0 clears flagB. Other values do nothing.
                    if (flag22 == 1) {
                        World.flagA = true;
                        return;
                    }

                    if (flag22 == 0) {
                        World.flagB = false;
                        return;
                    }

                    return;
                case 23:
                    // Opcode 23 carries the same payload as opcode 5 and is handled the same way.
                    loadCharPart(packet);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Consumes the rest of the packet as a CharPart blob, then caches those same bytes. Failures
     * are silently ignored.
     */
    private static void loadCharPart(PacketIn packet) {

        try {
            byte[] bytes = new byte[packet.data().available()];
            packet.data().read(bytes);
            CharPart.load(new DataInputStream(new ByteArrayInputStream(bytes)), 1);
            Hud.cache(bytes, "dataCharPart");
        } catch (Exception ex) {
        }

    }

    /**
     * Loads the rest of the packet as consumable data. Only a med value of 4 or 8 caches the
     * bytes; any other value parses without caching.
     */
    private static void loadPotions(PacketIn packet, byte med) {

        try {
            byte[] bytes = new byte[packet.data().available()];
            packet.data().read(bytes);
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
     * Rebuilds the hero inventory from scratch. Slot numbers are dense and follow arrival order,
     * and items that failed to parse do not use up a slot.
     */
    private void loadInventory(PacketIn packet) {

        try {
            // Reset before the loop so the slots start at 0 on every reload.
            lastPosX = 0;
            Hero.inventory.clear();
            byte count = packet.data().readByte();

            for (int i = 0; i < count; ++i) {
                CharacterClass item = readItem(packet);
                if (item != null) {
                    item.slot = lastPosX;
                    Hero.inventory.add(item);
                    ++lastPosX;
                }
            }

            // The list is replaced with the result of Item.copy after filling, so anything still
            // holding the old list no longer sees the inventory.
            Hero.inventory = Item.copy(Hero.inventory);
            // Sent after the inventory is rebuilt and before the dirty check, whatever that check
            // finds.
            Network.get().send((byte) 0, (byte) 0, null);
            Hero.dirty = false;

            // The scan stops at the first top-level item that is not kind 3, or is checked while
            // Timer2.ticks is still below Hero.tier. It then marks the hero dirty and returns.
            for (int i = 0; i < Hero.inventory.size(); ++i) {
                CharacterClass item = (CharacterClass) Hero.inventory.get(i);

                if (item.parentId == -1) {
                    if (item.kind != 3 || Timer2.ticks < Hero.tier) {
                        Hero.dirty = true;
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null only if the constructor read throws. If a later read fails, a partly
     * initialized item is returned, and the stream may then be out of step for the next item.
     */
    private static CharacterClass readItem(PacketIn packet) {
        CharacterClass item = null;

        try {
            item = new CharacterClass(packet.data().readShort(), packet.data().readShort(), packet.data().readShort(), packet.data().readByte(), packet.data().readByte(), packet.data().readUTF(), packet.data().readShort(), packet.data().readShort(), (short) 0);
            item.init(packet.data().readByte(), packet.data().readShort(), packet.data().readInt(), packet.data().readShort(), packet.data().readInt(), packet.data().readByte(), packet.data().readUTF(), packet.data().readByte(), packet.data().readShort(), packet.data().readByte());
            // Cleared before filling so that whatever the constructor put in the list is not kept.
            item.items.clear();
            byte count = packet.data().readByte();

            for (int i = 0; i < count; ++i) {
                ItemRef shopItem = new ItemRef(packet.data().readByte(), packet.data().readShort());
                item.items.add(shopItem);
            }

            item.count = packet.data().readByte();
            // A positive count is followed by two shorts that are read and discarded. They must
            // still be consumed to keep the stream in step.
            if (item.count > 0) {
                packet.data().readShort();
                packet.data().readShort();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return item;
    }

    /**
     * Ignored while no level is active. No bytes are read in that case, so nothing else from this
     * packet is parsed.
     */
    public static void applyObjectSpawn(PacketIn packet) {

        try {
            if (!LevelController.active) {
                return;
            }

            short id = packet.data().readShort();
            short key2 = packet.data().readShort();
            // Type 1 is looked up with the same id to mark any existing actor visible before the
            // new spawn is created.
            Actor npc = Actor.find(id, (byte) 1);

            if (npc != null) {
                npc.visible = true;
            }

            // The two inline shorts are read after key2, between the lookup and the spawn. If the
            // spawn returns null, the remaining fields are left unread.
            Actor obj = Entity.spawn(id, packet.data().readShort(), packet.data().readShort(), key2);
            if (obj == null) {
                return;
            }

            obj.level = packet.data().readShort();
            obj.posX = packet.data().readInt();
            obj.targetX = packet.data().readInt();
            short uin = packet.data().readShort();
            obj.owner = new Character((short) -1, uin);
            obj.mapIndex = packet.data().readShort();
            obj.faction = packet.data().readByte();
            obj.active = true;
            World.addActor(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates position, then replaces the actor's sprite list. A count of 0 or below keeps the
     * current sprites, but the position has already changed by then.
     */
    public static void applyObjectEffects(PacketIn packet) {

        try {
            if (!LevelController.active) {
                return;
            }

            Actor obj = Actor.find(packet.data().readShort(), packet.data().readByte());
            if (obj == null) {
                return;
            }

            obj.posX = packet.data().readInt();
            obj.posY = packet.data().readInt();
            short uin = packet.data().readShort();
            byte type = packet.data().readByte();
            if (type <= 0) {
                return;
            }

            EntityList list = new EntityList();

            for (int i = 0; i < type; ++i) {
                short key = packet.data().readShort();
                byte key2 = packet.data().readByte();
                SpawnEntry stat = new SpawnEntry(key, key2);
                int x = packet.data().readInt();
                int y = packet.data().readInt();
                byte points = packet.data().readByte();
                // Each point is three shorts (x, y, speed) widened to int. For example, 3 points
                // take 18 bytes.
                stat.xs = new int[points];
                stat.ys = new int[points];
                stat.speeds = new int[points];

                for (int j = 0; j < points; ++j) {
                    stat.xs[j] = packet.data().readShort();
                    stat.ys[j] = packet.data().readShort();
                    stat.speeds[j] = packet.data().readShort();
                }

                // The position is set only after the path arrays are filled.
                stat.setPosition(x, y);
                list.add(stat);
            }

            if (list.size() == 0) {
                return;
            }

            obj.setSprites(new Character((short) -1, uin), list);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only type-1 actors are looked up, and the result is cast to Entity. A mismatched actor type
     * throws inside the try and is ignored.
     */
    public static void applyObjectRemove(PacketIn packet) {

        try {
            short key = packet.data().readShort();
            Entity obj = (Entity) Actor.find(key, (byte) 1);
            if (obj == null || obj.isDead()) {
                return;
            }

            // In state 4, an entity with a negative map index is left entirely untouched,
            // including its carried object and links.
            if (obj.state == 4) {
                if (obj.mapIndex < 0) {
                    return;
                }

                obj.refresh();
            }

            if (obj.carried != null) {
                obj.release();
            }

            obj.moving = false;
            obj.linkedEntity = null;
            obj.equipped = null;
        } catch (Exception ex) {
        }

    }

    public static void applyObjectDie(PacketIn packet) {

        try {
            short key = packet.data().readShort();
            // The killer is identified by key/key2 and the victim by key3/key4. All five fields
            // are read before either lookup.
            byte key2 = packet.data().readByte();
            short key3 = packet.data().readShort();
            byte key4 = packet.data().readByte();
            short rank = packet.data().readShort();
            Actor obj = Actor.find(key3, key4);
            Actor killer = Actor.find(key, key2);

            // The rank is copied only to a living killer of type 0.
            if (key2 == 0 && killer != null && !killer.isDead()) {
                killer.rank = rank;
            }

            if (obj == null || obj.isDead()) {
                return;
            }

            // Builds a string and throws it away; it has no effect.
            new StringBuffer("objdie=").append(obj.name).toString();
            // Set before setKiller, so the early returns below still leave both changes applied.
            obj.posX = 0;
            obj.setKiller(killer);

            if (obj == World.session || obj.status == 0 && MathUtil.roll(3) == 0) {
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
     * The target is updated and refresh is called only for a live actor that was found. Otherwise
     * the coordinates are left unread.
     */
    public static void applyObjectPosition(PacketIn packet) {

        try {
            Actor obj = Actor.find(packet.data().readShort(), packet.data().readByte());

            if (obj == null || obj.isDead()) {
                return;
            }

            obj.targetX = packet.data().readInt();
            obj.targetY = packet.data().readInt();
            obj.refresh();
        } catch (Exception ex) {
        }
    }

    public static void applyExpGain(PacketIn packet) {

        try {
            short key = packet.data().readShort();
            Actor obj = Actor.find(key, (byte) 0);

            if (obj == null || obj.isDead()) {
                return;
            }

            obj.xp = packet.data().readShort();
            int gained = packet.data().readInt();

            // The float text shows when the xp display is off, or always for the session hero.
            if (!Game.showXp || obj == World.session) {
                World.addFloatText(gained + "xp", obj.screenX, obj.screenY - obj.screenOffset, (byte) 1);
            }

            if (obj != World.session || !World.xpPopups) {
                return;
            }

            // The panel line is added only for the session hero, and only when xpPopups is on.
            Game.panel.addLine(Strings.xpTitle, "+Xp: ", gained + "", (byte) 1, false);
        } catch (Exception ex) {
        }
    }

    public static void applyCounters(PacketIn packet) {

        try {
            Audio.firstCounter = packet.data().readInt();
            Audio.secondCounter = packet.data().readInt();
        } catch (Exception ex) {
        }
    }

    /**
     * The first call creates the session hero and resets all per-session client state, then
     * requests five setup messages. Every call, including the first, then overwrites the hero from
     * the packet.
     */
    public final void applyWorldInit(PacketIn packet) {

        try {
            if (World.session == null) {
                World.session = new Hero();
                Hud.remember(Game.loader.assets.open(), Game.loader.streams.open());
                World.units.add(World.session);
                Game.panel.log.clear();
                Hero.skillsA.clear();
                Hero.quickSlots = new short[0];
                Game.scene.frame = 0;
                Game.scene.reset();
                Game.scene.sceneData.reset();
                BarDraw.labelBar.reset();
                BarDraw.iconBar.reset();
                BarDraw.cursorX = null;
                BarDraw.cursorY = null;
                Hero.skillsC.clear();
                Hero.reserves.clear();
                Hero.summons.clear();
                Hero.buffers.clear();
                Hero.dropIds = null;
                Hero.cutscene = false;
                Hero.paused = false;
                Hero.elapsedTime = 0L;
                Ability.slotA.set(0);
                Ability.slotB.set(0);
                Ability.slotC.set(0);
                Ability.slotD.set(0);
                World.focusIndex = -1;
                World.eventQueue = null;
                Game.panel.addLine(Strings.emptyTitle, "", Strings.emptySubtitle, (byte) 1, false);
                Game.panel.setTab(0);
                Game.panel.refresh();
                World.pressCount = 0;
                InventoryPanel.initialized = false;
                Hero.autoMove = true;
                Hero.autoAim = true;
                Hero.defaultMode = 1;
                Hero.targetMode = 0;
                Hero.lastTarget = -1;
                World.session.pathTarget = null;
                Game.pendingTarget = null;
                Route.current = null;
                Hero.setAutoAttack(false);
                // Requests 0/1 to 0/5 go out in this order, once per session creation.
                Network.get().send((byte) 0, (byte) 1, null);
                Network.get().send((byte) 0, (byte) 2, null);
                Network.get().send((byte) 0, (byte) 3, null);
                Network.get().send((byte) 0, (byte) 4, null);
                Network.get().send((byte) 0, (byte) 5, null);

                if (Hero.entryMode == 1) {
                    BarDraw.show(Strings.configTitle, AppConfig.dialogStyle);
                }
            }

            World.session.actorId = packet.data().readShort();
            World.session.name = packet.data().readUTF();
            Hud.setTitle(World.session.name);
            World.session.targetX = packet.data().readInt();
            World.session.targetY = packet.data().readInt();
            World.session.posX = packet.data().readInt();
            World.session.posY = packet.data().readInt();
            World.session.level = packet.data().readShort();
            World.session.xp = packet.data().readShort();
            World.session.kind = packet.data().readByte();
            World.session.active = true;
            World.session.rank = packet.data().readInt();
            Hero.moveStep = packet.data().readShort();
            World.session.moveType = packet.data().readByte();
            // A byte read only to skip it, which keeps the following fields aligned.
            packet.data().readByte();
            Hero.tier = packet.data().readByte();
            Hero.bonusA = 0;
            // Class data sits in the middle of this packet, so it must be read here before the
            // hero level.
            readCharClasses(packet);
            Hero.level = packet.data().readShort();
            byte pressLen = packet.data().readByte();
            // Both arrays share one length byte, and all press counts come before all last-pressed
            // values.
            Hero.pressCounts = new byte[pressLen];
            Hero.lastPressed = new byte[pressLen];

            for (int i = 0; i < Hero.pressCounts.length; ++i)
                Hero.pressCounts[i] = packet.data().readByte();

            for (int i = 0; i < Hero.lastPressed.length; ++i)
                Hero.lastPressed[i] = packet.data().readByte();

            World.session.stats.clear();
            byte count = packet.data().readByte();

            for (int i = 0; i < count; ++i) {
                ItemRef item = new ItemRef(packet.data().readByte(), packet.data().readInt());
                World.session.stats.add(item);

                // Row 0 of tileWeights holds stat ids and row 1 receives the matching values.
                // Stats with no matching id are kept in stats only.
                for (int j = 0; j < Hero.tileWeights[0].length; ++j) {
                    if (item.id == Hero.tileWeights[0][j]) {
                        Hero.tileWeights[1][j] = item.count;
                    }
                }

                // Stat id 25 also feeds bonusA, truncated to a short.
                if (item.id == 25) {
                    Hero.bonusA = (short) item.count;
                }
            }

            Hero.recalcBonus();
            Hero.messages[0] = Item.create(Hero.tileWeights[1][0], (byte) 0);
            Hero.messages[1] = Item.create(Hero.tileWeights[1][1], (byte) 1);
            // Base plus a per-mille bonus using integer division. For example, 2000 +
            // 2000*150/1000 = 2300.
            Hero.messages[2] = Hero.tileWeights[1][2] + Hero.tileWeights[1][2] * Hero.tileWeights[1][3] / 1000 + "";
            Hero.messages[3] = Item.create(Hero.tileWeights[1][4], (byte) 1);
            Hero.messages[4] = Item.create(Hero.tileWeights[1][5], (byte) 1);
            Hero.messages[5] = Item.create(Hero.tileWeights[1][6], (byte) 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers one ArrayFactory per entry, indexed 0..count-1 in arrival order. A read failure
     * skips registration entirely.
     */
    public static void readCharClasses(PacketIn packet) {

        try {
            byte count = packet.data().readByte();
            ArrayFactory[] classes = new ArrayFactory[count];

            for (int i = 0; i < count; ++i) {
                String na = packet.data().readUTF();
                short cl = packet.data().readShort();
                short ty = packet.data().readShort();
                byte count2 = packet.data().readByte();
                ItemRef[] d = new ItemRef[count2];

                for (int j = 0; j < d.length; ++j) {
                    d[j] = new ItemRef(packet.data().readByte(), packet.data().readInt());
                }

                classes[i] = new ArrayFactory((byte) i, cl, ty, na, d);
            }

            ClassRegistry.register(classes);
        } catch (Exception ex) {
        }
    }

    public final void applyNpcDialog(PacketIn packet) {

        // In the lobby state nothing is read; only the pending fields are cleared.
        if (Game.state == Game.STATE_LOBBY) {
            Game.pending = null;
            Game.pendingAux = null;
        } else {
            try {
                dialogId = packet.data().readShort();
                byte mode = packet.data().readByte();
                String npcName = packet.data().readUTF();
                String npcMsg = packet.data().readUTF();
                EntityList buttons = new EntityList();
                int b = packet.data().readByte();

                int bt;
                for (bt = 0; bt < b; ++bt) {
                    String btn = packet.data().readUTF();
                    byte btnType = packet.data().readByte();
                    Button button = new Button(btn, 0, btnType, this);
                    byte i;

                    // A negative byte means the button has no item.
                    if ((i = packet.data().readByte()) >= 0) {
                        button.setItem(new Item((byte) 100, i, (short) 0));
                    }

                    buttons.add(button);
                }

                // Modes 0 and 2 show a menu that differs only in the boolean flag. Mode 1 opens a
                // chat screen and never uses the buttons. Any other mode shows nothing.
                if (mode == 0) {
                    Game.showMenu(npcMsg, buttons, true);
                } else if (mode == 1) {
                    ChatScreen chat;
                    (chat = new ChatScreen()).setup(npcMsg, npcName);
                    Game.openScreen(chat);
                } else {
                    if (mode == 2) {
                        Game.showMenu(npcMsg, buttons, false);
                    }
                }
            } catch (Exception ex) {
            }

        }
    }

    // Reads server packets and applies them to the game state.
	/**
	 * Wire layout: a count byte, then per drop rate short, sprite byte, item id short, quality
	 * byte and UTF name, followed by two actor ids and a type byte. All of it is read before any
	 * lookup, so the stream stays aligned even when the drop is discarded.
	 */
	public static void handleSpawn(PacketIn packet) {
		try {
			EntityList list = new EntityList();
			int count = packet.input().readByte();
			for (int i = 0; i < count; i++) {
				short rate = packet.input().readShort();
				byte spriteId = packet.input().readByte();
				short itemId = packet.input().readShort();
				byte quality = packet.input().readByte();
				String name = packet.input().readUTF();
				Item item = new Item(spriteId, rate, itemId, name, (byte) 0);
				item.quality = quality;
				list.add(item);
			}
			short actorA = packet.input().readShort();
			byte byteVal = packet.input().readByte();
			short actorB = packet.input().readShort();
			int posX = 0;
			int posY = 0;
			// The drop is anchored at the first actor if it exists, otherwise at the second actor
			// looked up with type 0.
			Actor entityNpc = Actor.find((int) actorA, byteVal);
			if (entityNpc != null) {
				posX = entityNpc.posX;
				posY = entityNpc.posY;
			} else {
				Actor entityActor = Actor.find(actorB, (byte) 0);
				if (entityActor != null) {
					posX = entityActor.posX;
					posY = entityActor.posY;
				}
			}
			// Position (0,0) is treated as "no anchor found", so the whole drop is ignored.
			if (posX == 0 && posY == 0) {
				return;
			}
			// Up to three drops are placed on the anchor itself with no spread.
			if (list.size() <= 3) {
				for (int i = 0; i < list.size(); i++) {
					Item drop = (Item) list.get(i);
					World.addItem(new MapItem(drop.itemId, drop.spriteId,
							drop.name, posX, posY, drop.count,
							drop.quality));
				}
				return;
			}
			// more drops are spread over rings of growing radius
			int radius = 40;
			int stepDeg = 45;
			int angleRad = MathUtil.fromDegrees(45);
			for (int i = 0; i < list.size(); i++) {
				if (i == 8) {
					radius = 60;
					stepDeg = 30;
					angleRad = MathUtil.fromDegrees(30);
				} else if (i == 20) {
					radius = 80;
					stepDeg = 22;
					angleRad = MathUtil.fromDegrees(22);
				} else if (i == 36) {
					radius = 100;
					stepDeg = 15;
					angleRad = MathUtil.fromDegrees(15);
				}
				// The trig value times the radius is divided by 1000. For example, a value of 707
				// at radius 40 gives an offset of 28 pixels.
				int dx = MathUtil.cos(MathUtil.normalize(angleRad))
						* radius / 1000;
				int dy = MathUtil.sin(MathUtil.normalize(angleRad))
						* radius / 1000;
				Item drop = (Item) list.get(i);
				// This overload also takes a destination, so each item starts at the anchor and
				// ends at the anchor plus the ring offset.
				World.addItem(new MapItem(drop.itemId, drop.spriteId, drop.name, posX, posY, drop.count, drop.quality, posX + dx, posY + dy));
				angleRad += stepDeg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleAttack2(PacketIn packet) {
		try {
			// All three fields are read before any early return, so the packet is always fully
			// consumed.
			short actorA = packet.input().readShort();
			byte targetType = packet.input().readByte();
			short targetId = packet.input().readShort();
			Actor carrier = (MapItem) Actor.find((int) actorA, targetType);
			if (carrier == null || carrier.isDead()) {
				return;
			}
			Actor target = Actor.find(targetId, (byte) 0);
			if (target == null || target.isDead()) {
				// A carrier whose target is gone is flagged as removed rather than kept on screen.
				carrier.removed = true;
				return;
			}
			if (target == World.session) {
				if (World.focusIndex == 9) {
					SpriteSheet.setActive(false);
				}
				SpriteSheet.setMode(8);
			}
			// Hit text appears for every target when offline, but only for the local player when
			// connected.
			if (!Game.connected || target == World.session) {
				if (carrier.kind == 4
						&& carrier.level == 5) {
					World.addFloatingText(carrier.imageId, target.posX, target.posY
							- target.height / 2, (byte) 10,
							BaseHandler.defaultFont, 0);
				} else if ((carrier.kind != 3 && carrier.kind != 4)
						|| carrier.level <= 0) {
					World.addHitText(carrier.imageId, target.posX, target.posY
							- target.height / 2, (byte) 5);
				} else {
					World.addHitText(carrier.imageId, target.posX, target.posY
							- target.height / 2, (byte) (-carrier.level));
				}
			}
			carrier.target = target;
			if (target == World.session
					&& targetType == 5) {
				// Only hits on the local player with type 5 advance type 2 goals keyed by the
				// carrier's type id.
				short skillId = carrier.typeId;
				// find the entry with an unfinished type 2 goal for this type id
				EntityInfo checked = null;
				boolean perfectionMode = false;
				for (int i = 0; i < Hero.bag.size() && !perfectionMode; i++) {
					EntityInfo candidate = (EntityInfo) Hero.bag.get(i);
					// Among active entries (state 1), the one with the lowest rank wins, and a
					// later entry wins a tie. Rank 1 ends the search at once.
					if (candidate.state == 1
							&& (checked == null || checked.rank >= candidate.rank)) {
						for (int j = 0; j < candidate.goals.size(); j++) {
							EntityAttribute attribute = (EntityAttribute) candidate.goals.get(j);
							if (attribute.type == 2
									&& attribute.targetId == skillId
									&& attribute.progress < attribute.max) {
								checked = candidate;
								if (candidate.rank == 1) {
									perfectionMode = true;
								}
								break;
							}
						}
					}
				}
				if (checked != null) {
					// Exactly one matching goal is advanced by one, the first unfinished one in
					// list order.
					for (int i = 0; i < checked.goals.size(); i++) {
						EntityAttribute attribute = (EntityAttribute) checked.goals.get(i);
						if (attribute.type == 2
								&& attribute.targetId == skillId
								&& attribute.progress < attribute.max) {
							attribute.progress++;
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public static void handleStatusChange(PacketIn packet) {
		try {
			// Outside mode 7 the packet body is left unread.
			if (AppState.mode != 7) {
				return;
			}
			short actorA = packet.input().readShort();
			byte entityType = packet.input().readByte();
			byte skillId = packet.input().readByte();
			Actor actor = (MapItem) Actor
					.find((int) actorA, entityType);
			if (actor == null || actor.isDead()) {
				return;
			}
			Perk status = null;
			for (int i = 0; i < World.actors.size(); i++) {
				Perk candidate = (Perk) World.actors
						.get(i);
				if (candidate.id == skillId) {
					status = candidate;
					break;
				}
			}
			if (status != null) {
				actor.perk = status;
			} else {
				// An actor whose perk id is not in the list is flagged as removed.
				actor.removed = true;
			}
		} catch (Exception e) {
		}
	}

	public static void handleKnockout(PacketIn packet) {
		try {
			short actorA = packet.input().readShort();
			byte byteVal = packet.input().readByte();
			Actor actor = Actor.find((int) actorA, byteVal);
			// The local player's own actor is never knocked out by this packet.
			if (actor == World.session) {
				return;
			}
			if (actor == null || actor.isDead()) {
				return;
			}
			actor.removed = true;
			actor.phase = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Op codes: 0 replaces a whole category, 1 inserts or replaces one entry, 2 removes one entry,
	 * 3 applies a stat block, and 6 sets an ammo value. slotType selects the list owner: 100, 99
	 * or 110.
	 */
	private void applyUpdate(PacketIn packet, EntityList list, byte slotType) {
		try {
			byte opCode = packet.input().readByte();
			byte category = packet.input().readByte();
			if (opCode == 0) {
				// The old entries are dropped before the count is read. For a category not handled
				// below, the category ends up empty and no entries are read.
				Item.removeCategory(category, list);
				int count = packet.input().readByte();
				if (category == 4
						|| category == 8) {
					for (int i = 0; i < count; i++) {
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
					// Matching is by category and item id. An existing entry keeps its list
					// position.
					Item existing = Item.find(category, newItem.itemId, list);
					if (existing == null) {
						list.add(newItem);
					} else {
						list.set(newItem, list.indexOf(existing));
					}
				}
				UiState.pendingSync = true;
			} else if (opCode == 2) {
				short itemRef = packet.input().readShort();
				Item toRemove = Item.find(category, itemRef, list);
				if (toRemove != null) {
					// The removed entry is zeroed and marked before it leaves the list, so any
					// holders of the reference see it as spent.
					toRemove.stack = 0;
					toRemove.equipped = true;
					list.remove(toRemove);
				}
				// Hotbar slots are cleared only for the self list, and only for category 4.
				if (slotType == 100
						&& category == 4) {
					for (int i = 0; i < Hero.slots.length; i++) {
						for (int j = 0; j < Hero.slots[i].length; j++) {
							TargetSelector slot = Hero.slots[i][j];
							if (slot.currentView != null
									&& slot.currentView.itemId == itemRef) {
								slot.currentView = null;
							}
						}
					}
				}
			} else if (opCode == 3) {
				// hp and mp are read for every slot type, but only slotType 100 carries the rest
				// of the stat block. exp is always the last field.
				long hpNow = packet.input().readLong();
				int mpNow = packet.input().readInt();
				if (slotType == 100) {
					short comboANow = packet.input().readShort();
					short diffA = comboANow;
					int diffB = mpNow;
					long diffC = hpNow;
					// Old values are compared before they are overwritten below, so this block
					// must run first. Only decreases show floating text.
					if (World.session.hp > diffC) {
						if (Game.mode == Game.MODE_SOLO
								|| Game.mode == Game.party) {
							FloatingText.add("-"
									+ (World.session.hp - diffC),
									Panel.offsetX - 20,
									Panel.offsetY + 10, (byte) 10,
									BaseHandler.defaultFont,
									0);
						} else if (Game.mode == Game.MODE_GUEST) {
							World.addFloatingText("-"
									+ (World.session.hp - diffC),
									World.session.posX, World.session.posY
											- World.session.height,
									(byte) 10,
									BaseHandler.defaultFont,
									0);
						}
					}
					if (World.session.mp > diffB) {
						if (Game.mode == Game.MODE_SOLO
								|| Game.mode == Game.party) {
							FloatingText.add("-"
									+ (World.session.mp - diffB),
									Panel.offsetX - 20,
									Panel.offsetY + 23, (byte) 10,
									BaseHandler.defaultFont, 1);
						} else if (Game.mode == Game.MODE_GUEST) {
							World.addFloatingText("-"
									+ (World.session.mp - diffB),
									World.session.posX, World.session.posY
											- World.session.height,
									(byte) 10,
									BaseHandler.defaultFont, 1);
							BarDraw.barTimer = 40;
						}
					}
					if (Hero.comboA > diffA) {
						if (Game.mode == Game.MODE_SOLO
								|| Game.mode == Game.party) {
							FloatingText.add("-"
									+ (Hero.comboA - diffA),
									Panel.offsetX - 20,
									Panel.offsetY + 36, (byte) 10,
									BaseHandler.defaultFont, 2);
						} else if (Game.mode == Game.MODE_GUEST) {
							World.addFloatingText("-"
									+ (Hero.comboA - diffA),
									World.session.posX, World.session.posY
											- World.session.height,
									(byte) 10,
									BaseHandler.defaultFont, 2);
							BarDraw.barTimer = 40;
						}
					}
					// These fields are stored in wire order: comboD, comboC, comboF, comboB,
					// comboE. comboC is read before comboF but assigned after it.
					World.session.hp = hpNow;
					World.session.mp = mpNow;
					Hero.comboA = comboANow;
					Hero.comboD = packet.input().readShort();
					byte comboCNow = packet.input().readByte();
					Hero.comboF = packet.input().readByte();
					Hero.comboC = comboCNow;
					Hero.comboB = packet.input().readByte();
					Hero.comboE = packet.input().readByte();
				}
				World.session.exp = packet.input().readInt();
			} else if (opCode == 6) {
				if (slotType == 100) {
					Hero.maxAmmo = packet.input().readShort();
				} else if (slotType == 99) {
					Hero.ammoReserve = packet.input().readShort();
					// In party mode the reserve value is mirrored into every panel of kind 7.
					if (Game.mode == Game.party) {
						for (int i = 0; i < Game.party.panels.size(); i++) {
							Panel member = (Panel) Game.party.panels.get(i);
							if (member.kind == 7)
								member.value = Hero.ammoReserve;
						}
					}
				}
			}
			FloatingText.dirty = true;
			// The warning flag is cleared once the self list holds fewer entries than maxAmmo.
			if (slotType == 100 && Hero.bossWarned) {
				int totalPets = Hero.summons.size();
				if (totalPets < Hero.maxAmmo) {
					Hero.bossWarned = false;
				}
			}
			// The list is refreshed only in solo or party mode. In other modes the sync flag stays
			// set.
			if (UiState.pendingSync
					&& (Game.mode == Game.MODE_SOLO || Game.mode == Game.party)) {
				Item.refreshList(list);
				UiState.pendingSync = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Consumable readItem(PacketIn packet, boolean carrier,
			byte category) {
		Consumable result = null;
		try {
			// Both shorts are read first, and the item id then selects a template from the
			// category's table by its decimal string. Any failure in the lookup returns null,
			// which callers skip.
			short itemId = packet.input().readShort();
			short charges = packet.input().readShort();
			Consumable source = null;
			if (category == 4) {
				source = (Consumable) Item.consumableTable
						.lookup(new StringBuffer().append(itemId).toString());
			}
			if (category == 8) {
				source = (Consumable) Item.potionTable
						.lookup(new StringBuffer().append(itemId).toString());
			}
			result = new Consumable(category, itemId, source.count,
					source.name, source.rate);
			Consumable copy = result;
			int posX = source.gold;
			short posY = source.range;
			short vX = source.durability;
			short vY = source.typeCode;
			short facing = source.price;
			byte size = source.grade;
			String orientation = source.description;
			copy.gold = posX;
			copy.range = posY;
			copy.stack = charges;
			copy.durability = vX;
			copy.typeCode = vY;
			copy.price = facing;
			copy.grade = size;
			copy.description = orientation;
			// The sell price is 300 plus the grade. For example, grade 5 gives 305.
			copy.sellPrice = (short) (300 + copy.grade);
			// The suffix depends on the plus value the constructor leaves on the copy, because the
			// wire data sets no plus here.
			if (copy.plus > 0) {
				copy.displayName = new StringBuffer().append(copy.name)
						.append(" +").append(copy.plus).toString();
			} else {
				copy.displayName = copy.name;
			}
			result.applyParams(source.params, carrier);
			TargetSelector.relinkSlots(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private static EffectRenderer readSkill(PacketIn packet) {
		EffectRenderer result = null;
		try {
			byte skillId = packet.input().readByte();
			String skillName = packet.input().readUTF();
			byte reqLevel = packet.input().readByte();
			short itemId = packet.input().readShort();
			short pointsDelta = packet.input().readShort();
			result = new EffectRenderer(skillId, pointsDelta, itemId,
					skillName, reqLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static ShopItem readStatus(PacketIn packet) {
		ShopItem status = null;
		try {
			byte statusId = packet.input().readByte();
			String statusName = packet.input().readUTF();
			packet.input().readByte();
			short effectValue = packet.input().readShort();
			packet.input().readShort();
			status = new ShopItem(statusId, effectValue, statusName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	private static Quest readQuest(PacketIn packet) {
		Quest quest = null;
		try {
			byte questId = packet.input().readByte();
			String name = packet.input().readUTF();
			String desc = packet.input().readUTF();
			short rewardId = packet.input().readShort();
			byte objectiveCount = packet.input().readByte();
			// A negative count throws, and the method then returns null.
			short[] objectives = new short[objectiveCount];
			for (int i = 0; i < objectives.length; i++) {
				objectives[i] = packet.input().readShort();
			}
			quest = new Quest(questId, rewardId, name, desc, objectives);
			quest.applyParams(quest.params, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	private static Pet readSummon(PacketIn packet, boolean carrier) {
		Pet result = null;
		try {
			byte pickupId = packet.input().readByte();
			short recipeId = packet.input().readShort();
			// The template is looked up by the pickup id's decimal string. The wire data itself
			// contains only the two ids.
			Item source = (Pet) Item.petTable.lookup(new StringBuffer().append(pickupId).toString());
			result = new Pet((byte) 7, pickupId, source.name, source.extraInfo,
					(byte) source.count, recipeId, source.gold,
					source.range, source.rate);
			result.applyParams(source.params, carrier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static ItemMenu readEquipment(PacketIn packet) {
		ItemMenu eq = null;
		try {
			short itemId = packet.input().readShort();
			String itemName = packet.input().readUTF();
			byte levelReq = packet.input().readByte();
			byte slotId = packet.input().readByte();
			short weight = packet.input().readShort();
			short defense = packet.input().readShort();
			byte plus = packet.input().readByte();
			byte grade = packet.input().readByte();
			// Three set bytes follow: set2Pc feeds the constructor, set3Pc sets isSpecial, and
			// set4Pc sets bonusType.
			byte set2Pc = packet.input().readByte();
			byte set3Pc = packet.input().readByte();
			byte set4Pc = packet.input().readByte();
			int price = packet.input().readInt();
			int effectCount = packet.input().readByte();
			ItemRef[] baseEffects = new ItemRef[effectCount];
			for (int i = 0; i < effectCount; i++) {
				byte effName = packet.input().readByte();
				short effVal = packet.input().readShort();
				baseEffects[i] = new ItemRef(effName, effVal);
			}
			int reinforceCount = packet.input().readByte();
			// Combined effect array: base effects first, then reinforcements. For example, 3 base
			// and 2 reinforcement effects fill indices 0-2 and 3-4.
			ItemRef[] allFx = new ItemRef[effectCount + reinforceCount];
			for (int i = 0; i < effectCount; i++) {
				allFx[i] = new ItemRef(baseEffects[i].typeCode, baseEffects[i].value);
			}
			// reinforcement effects follow the base effects and are marked with kind 4
			for (int i = 0; i < reinforceCount; i++) {
				byte refName = packet.input().readByte();
				short refVal = packet.input().readShort();
				allFx[i + effectCount] = new ItemRef(refName, refVal);
				allFx[i + effectCount].kind = 4;
			}
			// skillCount is stored as the level. The skill id array length comes from a separate
			// byte that follows it.
			byte skillCount = packet.input().readByte();
			short[] skillIdx = new short[packet.input().readByte()];
			for (int i = 0; i < skillIdx.length; i++) {
				skillIdx[i] = packet.input().readShort();
			}
			eq = new ItemMenu((byte) 3, itemId, weight,
					itemName, set2Pc);
			eq.attack = defense;
			eq.classType = levelReq;
			eq.quality = grade;
			eq.slotIndex = slotId;
			eq.plus = plus;
			if (eq.plus > 0) {
				eq.displayName = new StringBuffer().append(eq.name)
						.append(" +").append(eq.plus).toString();
			} else {
				eq.displayName = eq.name;
			}
			eq.level = skillCount;
			eq.skillIds = skillIdx;
			eq.isSpecial = set3Pc;
			// Special equipment always gets rate 1.
			if (eq.isSpecial == 1) {
				eq.rate = 1;
			}
			eq.bonusType = set4Pc;
			eq.setEffects(allFx);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return eq;
	}

	private static Chat readNpcEntry(PacketIn packet) {
		Chat npc = null;
		try {
			short itemId = packet.input().readShort();
			String playerName = packet.input().readUTF();
			short maxWave = packet.input().readShort();
			npc = new Chat((byte) 5, itemId, playerName);
			npc.stack = maxWave;
			// Any read failure returns null without logging.
			npc.applyParams(Strings.defaultParams, false);
		} catch (Exception e) {
		}
		return npc;
	}

	public final void handleUpdateSelf(PacketIn packet) {
		// The self list uses slotType 100, which enables the stat block, hotbar clearing and max
		// ammo.
		applyUpdate(packet, Hero.summons, (byte) 100);
	}

	public final void handleUpdateOther(PacketIn packet) {
		applyUpdate(packet, Hero.reserves, (byte) 99);
	}

	private void handleUpdateNpc(PacketIn packet) {
		applyUpdate(packet, Hero.buffers, (byte) 110);
	}

    // Handles incoming server packets for summons, actor stats and states, entity actions,
    // spawned objects, shops and menus.
	/**
	 * Reads a summon id and its new hp; when hp drops to zero the summon is removed, targeting is
	 * cleared and any slot still showing it is emptied.
	 */
	public static void removeAvatar(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte item = 4;
			short newCount = inputStream.readShort();
			Item summon;
			// The lookup uses a fixed kind of 4 with the id from the packet.
			if ((summon = Item.find(item, newCount, Hero.summons)) != null) {
				short hp = inputStream.readShort();
				summon.hp = hp;
				if (summon.kind == 1 || summon.kind == 2) {
					BarDraw.refresh(summon);
				}

				// Target references are cleared before removal so the session never keeps pointing
				// at a removed summon.
				if (hp <= 0) {
					World.session.targetItem = null;
					World.session.targetInfo = null;

					Hero.summons.remove(summon);
					
					// Once the summon count falls below maxAmmo the warning flag is reset so it
					// can be raised again.
					if(Hero.bossWarned) {
						int val = Hero.summons.size(); 
						if(val < Hero.maxAmmo) {
							Hero.bossWarned = false;
						}
					}
					
					// Every slot showing this summon is cleared, so duplicates across slots are
					// all removed.
					for (int row = 0; row < Hero.slots.length; ++row) {
						for (int col = 0; col < Hero.slots[row].length; ++col) {
							TargetSelector slot;
							if ((slot = Hero.slots[row][col]).currentView != null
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

	public final void applyHpChange(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			short entityId = inputStream.readShort();
			byte entityType = inputStream.readByte();
			Actor actor;
			if ((actor = Actor.find((int) entityId, entityType)) != null) {
				if (actor.isRemoved()) {
					return;
				}

				actor.maxHp = inputStream.readInt();
				int hp = inputStream.readInt();
				int delta;
				// A zero delta leaves hp untouched and shows no text, so the hp read above is only
				// applied when the server reports a change.
				if ((delta = inputStream.readInt()) != 0) {
					// Positive deltas get an explicit "+" sign, for example 15 shows as "+15" and
					// -15 as "-15".
					String text = new StringBuffer().append(delta).toString();
					if (delta > 0) {
						text = new StringBuffer("+").append(delta).toString();
					}

					actor.hp = hp;
					if (actor == World.session) {
						// Hp text is offset 12 pixels left and mp text 12 pixels right so both can
						// show for the same update without overlapping; the vertical base is three
						// quarters of the actor height above its y.
						World.showFloatingText(text, actor.x - 12,
								actor.y - actor.height / 4 * 3 - this.pendingCount, (byte) 3);
					}

					if (actor.mode == 4) {
						actor.updateMode();
					}
				}

				int value;
				Message message;
				// The hp read from this packet is passed even when the delta was zero and actor.hp
				// was not updated.
				for (value = 0; value < Hero.skillsA.size(); ++value) {
					if ((message = (Message) Hero.skillsA
							.get(value)).actorId == entityId
							&& entityType == 0) {
						message.update(hp, actor.maxHp, actor.level);
					}
				}

				// Only non-type-1 entities carry mana fields; for type 1 the packet ends after the
				// hp block.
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
							World.showFloatingText(mpText, actor.x + 12,
									actor.y - actor.height / 4 * 3 - this.pendingCount, (byte) 4);
						}
					}
				}

				// pendingCount staggers floating text upward by 0, 10 or 20 pixels across
				// successive packets so numbers from rapid updates do not overlap; after 20 it
				// wraps to 0.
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
	 * Reads the combat state, direction and stance for a type-0 actor; for the session it also
	 * updates the title label and shows a notice when the state turns on from 0 or back to 0.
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
					Game.mainScreen.titleLabel.text = Strings.modeOnText;
					if (newState == 0) {
						Game.mainScreen.titleLabel.text = Strings.modeOffText;
					}

					if (Audio.profile == 1) {
						Network.getInstance().sendState(newState, (byte) 1);
					}

					// The notice fires only on a transition: entering from state 0, or leaving to
					// state 0; changes between two non-zero states show none.
					if(previousState == 0) {
						BarDraw.showNotice(Strings.modeOnNotice, game3.com.silvershield.onepiece.Palette.accent);
					}
					else if(newState == 0) {
						BarDraw.showNotice(Strings.modeOffNotice, game3.com.silvershield.onepiece.Palette.accent);
					}
				}

				// This short is read and discarded only to advance the stream so combatFlag is
				// taken from the right offset; dropping the read shifts every later field.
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
	 * The length is a signed byte, so a value above 127 becomes negative and the array allocation
	 * throws, which the empty catch ignores, leaving pendingIds as before.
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
	 * Every action reads type, id, entity type and an extra short first; some cases then read
	 * further fields, so each case must consume exactly its own payload.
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
					if (target == World.session) {
						if (World.focusIndex == 13) {
							World.addAlert(13, 0);
						} else if (World.session.level == 20) {
							World.addAlert(19, 0);
						}

						// Entries of level type in category-3 summons matching the session's level
						// are set to state 4.
						for (int i = 0; i < Hero.summons.size(); ++i) {
							Item summon;
							if ((summon = (Item) Hero.summons.get(i))
									.category == 3 && summon.targetLevel == World.session.level) {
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

					World.addEffect((short) 28, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) target.direction, target);
					break;
				case 1:
					if (target == World.session) {
						if (Game.activePanel == Game.listPanel
								|| Game.activePanel == Game.shopPanel) {
							Game.mainScreen.close();
						}
					}

					target.playAnimation((byte) 3, (short) 165, (short) 0);
					break;
				case 2:
					// Positions arrive in tile units and are scaled by 24 into pixels, for example
					// tile 5 becomes 120; the cast to short wraps for tiles above 1365.
					short actorIntX = (short) (inputStream.readShort() * 24);
					short actorIntY = (short) (inputStream.readShort() * 24);
					target.x = actorIntX;
					target.y = actorIntY;
					target.playAnimation((byte) 3, (short) 17, extra);
					break;
				case 3:
					World.addEffect((short) 46, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) target.direction, target);
					break;
				case 4:
					short effectId = (short) inputStream.readShort();
					byte effectLevel = inputStream.readByte();
					World.addLinkedEffect((short) 96, 0, target.x, target.y, effectId, effectLevel,
							(byte) target.direction, target, extra);
					break;
				case 5:
					effectId = (short) inputStream.readShort();
					effectLevel = inputStream.readByte();
					World.addLinkedEffect((short) 97, 0, target.x, target.y, effectId, effectLevel,
							(byte) target.direction, target, extra);
					break;
				case 6:
					Actor other;
					// The second actor's id and type are read even when it is not found, and the
					// target's action is reset either way.
					if ((other = Actor.find((int) inputStream.readShort(),
							inputStream.readByte())) != null) {
						World.addEffect((short) 101, 0, other.x, other.y,
								other.effectId, other.effectLevel, (byte) 0, target);
					}

					target.resetAction();
					break;
				case 7:
					World.addEffect((short) 101, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) 0, target);
					break;
				case 8:
					int variant = inputStream.readByte();
					World.addEffect((short) 104, variant, target.x, target.y,
							target.effectId, target.effectLevel, (byte) 0, target);
					break;
				case 9:
					variant = inputStream.readByte();
					World.addEffect((short) 105, variant, target.x, target.y,
							target.effectId, target.effectLevel, (byte) 0, target);
					break;
				case 10:
					World.addEffect((short) 106, 0, target.x, target.y, target.effectId,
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
	 * Spawns count objects; a non-zero meerkat byte selects the equipped-body layout, otherwise
	 * two type bytes follow.
	 */
	public static void createObjects(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			// The loop bound is a signed byte, so a header byte above 127 reads as negative and
			// the loop creates nothing.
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
				enemy.guild = guild;
				enemy.kind = type;
				if (meerkat != 0) {
					enemy.bodyId = inputStream.readShort();
					enemy.styleId = inputStream.readShort();
					enemy.height = 52;
					enemy.width = 26;
					if (Audio.profile == 4) {
						enemy.width = 100;
					}

					int itemCount = inputStream.readByte();
					short[] equipment = new short[itemCount];

					// Every slot starts at -1 so entries whose item type byte is not 1 stay marked
					// as empty.
					for (int index = 0; index < equipment.length; ++index) {
						equipment[index] = -1;
					}

					for (int index = 0; index < itemCount; ++index) {
						byte itemType;
						// Only item type 1 carries an item short; other types have no further
						// bytes for that slot.
						if ((itemType = inputStream.readByte()) == 1) {
							equipment[index] = inputStream.readShort();
						}
					}

					enemy.setEquipment(equipment);
				} else {
					enemy.setType(inputStream.readByte(),
							inputStream.readByte());
				}

				enemy.despawned = false;
				enemy.spawned = true;
				World.addActor(enemy);
				enemy.onSpawn();
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Builds and opens the shop panel; tabType selects how each entry is parsed and labelled,
	 * typeshop selects trade, map or icon layout.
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
			if (tabType == 4 || tabType == 8) {
				for (pos = 0; pos < length; ++pos) {
					if ((item = readItem(packetIn, true, tabType)) != null) {
						// A positive price is shown in the primary currency; otherwise altPrice is
						// shown in the secondary currency even if it is zero.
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
						// The currency flag and price are always read even when readEquipment
						// gives null, keeping the stream aligned for the next entry.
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
						// Price and altPrice are read before the null check, so the stream stays
						// aligned with the next entry whatever readSkill returns.
						item.price = inputStream.readInt();
						item.altPrice = inputStream.readShort();
												
						if (item != null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else {
								boolean hasSkill = false;
								if (World.session.skills != null) {
									for (stance = 0; stance < World.session.skills.length; stance++) {
										// A skill counts as owned only when the session has that
										// skill id at the same slot index as the item's slot.
										if (stance == item.slot && item.skillId == World.session.skills[stance]) {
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
					
            		Network.getInstance().refresh();
            		
				} else if (tabType == 103) {
					for (pos = 0; pos < length; ++pos) {
						item = readStatus(packetIn);
						item.price = inputStream.readInt();
						item.altPrice = inputStream.readShort();
						if (item != null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else if (item.templateId == World.session.styleId) {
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
						item.price = inputStream.readInt();
						item.altPrice = inputStream.readShort();
						if (item != null) {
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
							} else if (item.id == Hero.lastSkill) {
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
			Game.shopPanel = new FloatingText(Panel.defaultSkin, (byte) 0);
			EntityList entityList1 = new EntityList();
			// Typeshop 110 shows the map panel instead of the tab bar; tabType 107 shows neither
			// and goes full screen.
			if (typeshop == 110) {
				Game.shopPanel.fullScreen = true;
				Game.mapPanel = new MapConstants(Strings.mapTitle,
						Hero.buffers, (byte) 4, Panel.defaultSkin);
				Game.mapPanel.build();
				entityList1.add(Game.mapPanel);
			} else if (tabType != 107) {
				entityList1.add(Game.tabBar);
			} else {
				Game.shopPanel.fullScreen = true;
			}

			// Typeshop 99 opens a trade panel with its own buttons; every other typeshop shows the
			// parsed entity list as icons.
			if (typeshop == 99) {
				Game.tabBar.setMode((byte) 2);
				TradePanel tradePanel = new TradePanel(
						cus, Hero.reserves, Panel.defaultSkin);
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
			
			new StringBuffer(">>>>>>>>>>typeshop=").append(typeshop)
			.toString();
			Game.shopPanel.setContent(entityList1);
			if (tabType != 107) {
				Game.shopPanel.tabStyle = 1;
			} else {
				Game.shopPanel.tabStyle = 0;
			}

			Game.shopPanel.setParent(Game.mainScreen);
			if (typeshop == 99) {
				Game.shopPanel.layoutStyle = 0;
			} else {
				Game.shopPanel.layoutStyle = 1;
			}

			Game.shopPanel.open();
			if (typeshop == 101 && shopIcons != null) {
				shopIcons.focus();
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Reads a menu header and count entries; each entry type carries a different payload that must
	 * be fully read to keep the stream aligned.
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
				if(type == 1) {
	                byte skill = inputStream.readByte();
	                byte status = inputStream.readByte();
	                // A negative skill byte means the entry shows no icon, but its status badge is
	                // still set.
	                if(type == 1 && skill >= 0) {
	                    menuItem.setIcon(menuIcons, 1, skill, 0);
	                }
	                menuItem.setBadge(iconFor(status));
				}
				else if(type == 3) {
				    short index = inputStream.readShort();
				    byte itemType = inputStream.readByte();
				    
				    Item item = null;
				    if (itemType == 7) {
				        // Only item type 7 is looked up in the templates, keyed by the index as a
				        // decimal string; other types add no item.
				        item = (Pet) Item.templates.get(new StringBuffer().append(index).toString());
				    }
				    
				    if (item != null) {
				        menuItem.setItem((Item) new Item(itemType, item.templateId, (short) 0));   
				    }
				}
				else if(type == 4) {
				    short index = inputStream.readShort();
					menuItem.setItem((Item) new Item((byte) 104, index, (short) 0));
				}
                else if(type == 5) {
                    short index = inputStream.readShort();                
                    // The loop index i is passed as the item's second field, so entries are
                    // numbered by their position in the menu.
                    menuItem.setItem((Item) new Item((byte) 100, (short) i, index, (short) 0, (byte) 0, (byte) 0));
                }
                else if(type == 6) {
                    short index = inputStream.readShort();
                    byte dur = inputStream.readByte();
                    
                    menuItem.setItem((Item) new Item((byte) 100, (short) i, index, (short) 0, (byte) 0, (byte) 0));
                    menuItem.setBadge(iconFor(dur));
                }
				menuEntities.add(menuItem);
			}

			// Type 2 shows a list with an empty title and keeps the map id; other types show a
			// menu with prompt style 4 for type 1 and 2 otherwise.
			if (type == 2) {
				Game.menuDialog.showList(menuEntities, "", id, (byte) 2, false, 0, true);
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
     * Applies server packets to client-side game state. Every method reads fields in a fixed wire
     * order, so adding, dropping or reordering a read shifts every later field; exceptions are caught
     * inside each method, leaving state partly applied.
     */
    /**
     * Mode 0 replaces the whole list (players, then monsters, then specials, each prefixed by a
     * signed byte count); mode 1 upserts one entry by id; mode 2 removes by id; mode 5 opens an
     * info panel. Any other mode only reruns the trailing actor and ready-flag passes.
     */
    public final void loadEntityList(PacketIn pkt) {
        try {
            EntityList roster = new EntityList();
            byte mode = pkt.stream().readByte();
            if (mode == 0) {
                byte count = pkt.stream().readByte();
                // Counts are signed bytes, so a count above 127 arrives negative and the loop
                // reads nothing, leaving the rest of the packet unread.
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
                // The new list is swapped in only after all three sections parse; a failure
                // partway leaves the previous bag in place.
                Hero.bag = roster;
            } else if (mode == 1) {
                byte category = pkt.stream().readByte();
                EntityInfo entry = null;
                if (category == 0) {
                    entry = readPlayerEntry(pkt);
                    // Kind 2 player entries are stored in the bag but never become the current
                    // party.
                    if (entry.kind != 2) {
                        Hero.currentParty = entry;
                    }
                } else if (category == 1) {
                    entry = readMonsterEntry(pkt);
                    if (World.focusIndex == 14) {
                        World.addAlert(14, 1);
                    }
                } else if (category == 2) {
                    entry = readSpecialEntry(pkt);
                    if (World.focusIndex == 14) {
                        World.addAlert(14, 1);
                    }
                }
                // An unknown category leaves entry null, and entry.id then throws before the null
                // check below; the exception is caught and the trailing passes are skipped.
                EntityInfo old;
                // Removing the old entry with the same id first keeps at most one entry per id in
                // the bag.
                if (((old = EntityInfo.find(entry.id)) != null)) {
                    Hero.bag.remove(old);
                }
                if (entry != null) {
                    Hero.bag.add(entry);
                }
            } else if (mode == 2) {
                short id = pkt.stream().readShort();
                EntityInfo old;
                if (((old = EntityInfo.find(id)) != null)) {
                    Hero.bag.remove(old);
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
            // Runs after every mode so actors in state 2 can react to the changed bag.
            for (int i = 0; i < World.units.size(); i++) {
                Actor actor = (Actor) World.units.get(i);
                if (actor.state == 2) {
                    actor.onTick();
                }
            }
            // True only while the bag holds at least one category 0 or category 2 entry; monster
            // entries alone leave it false.
            NetworkState.ready = false;
            for (int i = 0; i < Hero.bag.size(); i++) {
                EntityInfo entry = (EntityInfo) Hero.bag.get(i);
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
     * Wire order: id, kind, one skipped byte, label, icon, extra, description, a byte, notes,
     * tooltip, hint. The byte after description is passed to a single attribute rather than used
     * as a loop count. Returns a partly filled entry, or null if the id read fails.
     */
    private static EntityInfo readSpecialEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 2;
            entry.kind = pkt.stream().readByte();
            // Consumed only to stay aligned with the following fields.
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.extra = pkt.stream().readShort();
            entry.description = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            EntityAttribute att = new EntityAttribute(count);
            entry.attributes.add(att);
            entry.notes = pkt.stream().readUTF();
            entry.tooltip = pkt.stream().readUTF();
            entry.hint = pkt.stream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Wire order: id, kind, skipped byte, label, icon, hint, notes, attribute list, tooltip,
     * power. Each attribute is a type byte, followed by three shorts only for types 1 and 2.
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
                entry.attributes.add(att);
            }
            entry.tooltip = pkt.stream().readUTF();
            entry.power = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Wire order: id, kind, skipped byte, label, icon, description, a byte, notes, tooltip. The
     * byte is read before notes but applied after it; the read position must stay where it is.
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
            entry.attributes.add(att);
            entry.tooltip = pkt.stream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * A missing actor makes the first field assignment throw, and the packet is dropped silently.
     */
    public static void applyActorInfo(PacketIn pkt) {
        try {
            short id = pkt.stream().readShort();
            Actor a = Actor.find(id, (byte) 2);
            a.skin = pkt.stream().readShort();
            a.nameTag = pkt.stream().readUTF();
            byte counterImageId = pkt.stream().readByte();
            byte maxCount = pkt.stream().readByte();
            Game.barDraw.showCounter(a.posX, a.posY, counterImageId, maxCount);
        } catch (Exception e) {
        }
    }

    /**
     * State 5 replaces the list, 1 upserts by id, 2 removes by id, 3 clears; 0 and 7 only post a
     * message on a channel. The chat panel is refreshed only when the list size changed and that
     * panel is on screen; an in-place update that keeps the size the same does not refresh it.
     */
    public static void updateItemSlots(PacketIn pkt) {
        try {
            int size = Hero.skillsA.size();
            byte state = pkt.stream().readByte();
            if (state == 5) {
                Hero.skillsA.clear();
                byte count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = pkt.stream().readShort();
                    Message msg = new Message(id);
                    // Arguments are evaluated left to right, which matches the wire order: text,
                    // short, byte, byte.
                    msg.setData(pkt.stream().readUTF(), pkt.stream().readShort(), pkt.stream().readByte(), pkt.stream().readByte());
                    Hero.skillsA.add(msg);
                }
                for (int i = 0; i < World.units.size(); i++) {
                    Actor a = (Actor) World.units.get(i);
                    for (int j = 0; j < Hero.skillsA.size(); j++) {
                        Message m = (Message) Hero.skillsA.get(j);
                        // Only actors in state 0 give their spawn position to a matching entry.
                        if (m.uid == a.actorId && a.state == 0) {
                            m.setOrigin(a.spawnX, a.spawnY, a.spawnZ);
                        }
                    }
                }
            } else if (state == 1) {
                short id = pkt.stream().readShort();
                Message msg = Message.findById(id, Hero.skillsA);
                if (msg == null) {
                    msg = new Message(id);
                    Hero.skillsA.add(msg);
                }
                msg.setData(pkt.stream().readUTF(), pkt.stream().readShort(), pkt.stream().readByte(), pkt.stream().readByte());
                for (int i = 0; i < World.units.size(); i++) {
                    Actor a = (Actor) World.units.get(i);
                    if (id == a.actorId && a.state == 0) {
                        msg.setOrigin(a.spawnX, a.spawnY, a.spawnZ);
                    }
                }
            } else if (state == 2) {
                short id = pkt.stream().readShort();
                Message msg = Message.findById(id, Hero.skillsA);
                if (msg != null) {
                    Hero.skillsA.remove(msg);
                }
            } else if (state == 3) {
                Hero.skillsA.clear();
            } else if (state == 0) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 1, text, Strings.channelOffer, 0);
            } else if (state == 7) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 5, text, Strings.channelAlert, 0);
            }
            if (Hero.skillsA.size() != size) {
                if (Game.screen != ChatPanel.getInstance()) {
                    return;
                }
                ChatPanel.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text is stored on the actor whatever its state, but it is echoed to the chat channel only
     * when the actor is in state 0.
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
            actor.chatText = msgText;
            if (actor.state != 0) {
                return;
            }
            Game.chatPanel.addMessage(Strings.chatChannel, "", (new StringBuffer().append(actor.displayName).append(": ").append(msgText).toString()), (byte) 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or whitespace-only text, after filtering, is dropped. Known channels are posted
     * without a channel prefix, and notice and system use style 0. Any other channel name is shown
     * as its own prefix.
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
     * Wire order: hair, face, slot count, then per slot a type byte, an equipment block only when
     * the type is 1 and the actor is the session player, and a short item id. The name and where
     * strings are built but never used.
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
            name = actor.displayName;
            new StringBuffer().append("name=").append(name).toString();
            actor.hairStyle = pkt.stream().readShort();
            actor.faceStyle = pkt.stream().readShort();
            where = "000000 before hair";
            byte wornSize = pkt.stream().readByte();
            // Slots are preset to -1; a read failing partway leaves later slots at -1, but the
            // array is then never applied.
            short[] worn = new short[wornSize];
            for (int i = 0; i < worn.length; i++) {
                worn[i] = (short) -1;
            }
            for (int i = 0; i < wornSize; i++) {
                byte type = pkt.stream().readByte();
                // For other actors a type 1 has no equipment block on the wire, so it is not read
                // here either.
                if ((type == 1 && actor == World.session)) {
                    ItemMenu ext = readEquipment(pkt);
                    // Equipment is keyed by the slot index rendered as a decimal string, for
                    // example "0", "1".
                    World.session.equipment.put((new StringBuffer().append(i)).toString(), ext);
                }
                worn[i] = pkt.stream().readShort();
                where = (new StringBuffer().append("000000 after itemIndex=").append(i).append("  value=").append(worn[i])).toString();
            }
            // NPCs (isNpc 1) go through setWornAll and players through setWorn.
            if (isNpc == 1) {
                actor.setWornAll(worn);
            } else {
                actor.setWorn(worn);
            }
            if (actor == World.session) {
                if (Game.screen == Game.characterScreen) {
                    for (int i = 0; i < Game.characterScreen.target.size(); i++) {
                        Panel panel = (Panel) Game.characterScreen.target.get(i);
                        panel.refresh();
                    }
                }
                FloatingText.visible = true;
                return;
            }
        } catch (Exception e) {
            new StringBuffer().append("char wearing lỗi name=").append(name).append(" Err=").append(where).toString();
            e.printStackTrace();
        }
    }

    /**
     * A length of zero or less yields null data rather than an empty array.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method 0 shows an item panel, 1 adds or replaces an item in inventory, 2 updates health, 3
     * removes an item and clears any slot holding its id.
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
                    BaseItem old = CharacterClass.find(item.id);
                    if (old != null) {
                        // A replacement keeps the old item's slot and list position; a new item
                        // takes lastPosX, which goes up by one for each new item and is never
                        // reset here.
                        item.slot = old.slot;
                        Hero.inventory.insert(item, Hero.inventory.indexOf(old));
                    } else {
                        item.slot = lastPosX;
                        lastPosX += 1;
                        Hero.inventory.add(item);
                    }
                    Hero.inventory = BaseItem.sort(Hero.inventory);
                }
                if ((method == 1 && item.kind == 1)) {
                    if (item.state == 1) {
                        // put the new item into the first free slot of the current team
                        boolean placed = false;
                        // Loops over the length of row 0 but indexes the current team's row, which
                        // assumes every team row is the same length.
                        for (int j = 0; j < Hero.slots[0].length && !placed; j++) {
                            TargetSelector h = Hero.slots[Hero.team][j];
                            if (h.currentEntity == null) {
                                Character co = new Character(item.id, (short) -1);
                                co.slot = item.slot;
                                co.model = item.model;
                                co.isNpc = (item.kind == 2 ? true : false);
                                Hero.placeItem(j, co, null);
                                placed = true;
                            }
                        }
                    } else if (item.state > 1) {
                        Frame frame = CharacterClass.findModel(item.model);
                        Sprite s = null;
                        if ((frame != null && frame.image != null)) {
                            s = new Sprite(frame.image, GameImage.getWidth(frame.image.image), GameImage.getHeight(frame.image.image));
                        }
                        World.addSprite(Strings.itemReceivedText, World.session.posX, (World.session.posY - World.session.height), (byte) 2, s, 0);
                    }
                }
                // When the flag is already set, rescan and keep it set only if some item with
                // state -1 still qualifies: any kind other than 3, or kind 3 while Timer2.current
                // is below Hero.tier. Otherwise a state -1 item sets the flag.
                if (Hero.dirty) {
                    Hero.dirty = false;
                    for (int i = 0; i < Hero.inventory.size(); i++) {
                        CharacterClass r;
                        if (((r = (CharacterClass) Hero.inventory.get(i)).state == -1) && (r.kind != 3 || Timer2.current < Hero.tier)) {
                            Hero.dirty = true;
                            break;
                        }
                    }
                } else if (item.state == -1) {
                    Hero.dirty = true;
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
                // Clears every team's slots before dropping the item, so no slot keeps a reference
                // to a removed id.
                for (int j = 0; j < Hero.slots.length; j++) {
                    for (int k = 0; k < Hero.slots[j].length; k++) {
                        TargetSelector h = Hero.slots[j][k];
                        if ((h.currentEntity != null && h.currentEntity.id == id)) {
                            h.currentEntity = null;
                        }
                    }
                }
                Hero.inventory.remove(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateFriendList(PacketIn pkt) {
        try {
            byte method = pkt.stream().readByte();
            if (method == 0) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 0, text, Strings.channelFriend, 0);
            } else if (method == 1) {
                // Removal matches a 4-byte int id, while method 0 reads a short id.
                int id = pkt.stream().readInt();
                for (int i = 0; i < Hero.skillsB.size(); i++) {
                    Message m = (Message) Hero.skillsB.get(i);
                    if (m.uid == id) {
                        Hero.skillsB.remove(m);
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
                // Replacing the list also marks the inventory panel as initialized, points it at
                // the new list and opens it.
                Hero.skillsB = items;
                InventoryPanel.initialized = true;
                InventoryPanel.getInstance().items = Hero.skillsB;
                InventoryPanel.getInstance().refresh();
                InventoryPanel.getInstance().open(Game.gameScreen);
            } else if (method == 3) {
                Message item = readSimpleEntry(pkt);
                if (item != null) {
                    Hero.skillsB.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 6 entries use the named layout and all others the simple layout. State 2 opens a shop
     * window and every other state opens a trade window.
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
                ShopWindow.current.open(Game.gameScreen);
                ShopWindow.current.dirty = false;
            } else {
                TradeWindow.current = new TradeWindow(state, items, title, type);
                TradeWindow.current.open(Game.gameScreen);
                TradeWindow.current.dirty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries whose name equals the session player's display name are marked hidden. A read
     * failure returns a partly filled entry, which callers still add to their list.
     */
    private static Message readSimpleEntry(PacketIn pkt) {
        Message item = null;
        try {
            int id = pkt.stream().readInt();
            item = new Message(id);
            item.name = pkt.stream().readUTF();
            if (item.name.compareTo(World.session.displayName) == 0) {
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
     * The first byte selects the option decoder; values other than 0 or 1 leave the style null.
     */
    public static void receiveNpcDialog(PacketIn pkt) {
        try {
            byte npcId = pkt.stream().readByte();
            String dialogText = pkt.stream().readUTF();
            dialogText = GameMidlet.filterText(dialogText);
            byte optionByte = pkt.stream().readByte();
            NpcDialog dialog = new NpcDialog(dialogText, npcId);
            Options alts = null;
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
            BarDraw.show(dialog);
        } catch (Exception e) {
        }
    }

    /**
     * Handlers that decode server packets; each reads fields in the exact order the server wrote them,
     * so any added, removed or reordered read shifts every field after it.
     */
    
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
            Effects.enabled = true;
            Game.finishLoading();
            if (Game.state == Game.menuScreen) {
                Game.menuScreen.show(false, (byte)0, Game.menuScreen.first.getValue(), Game.menuScreen.second.getValue());
            }
            else if (Game.state == Game.otherState) {
                Scene.setActive(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds a world list from a header and a byte-counted list of entries; a negative count byte
     * throws when the array is allocated, and the exception is caught and printed, so no list is
     * set.
     */
    public static void handleWorldList(final PacketIn packetIn) {
        try {
            final byte listType = packetIn.stream().readByte();
            final String title = packetIn.stream().readUTF();
            final String subtitle = packetIn.stream().readUTF();
            // The count is a signed byte, so one packet carries at most 127 entries.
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
    
    public static void handleNotice(final PacketIn packetIn) {
        try {
            // Only subtype 0 is handled; for any other value the rest of the packet is left
            // unread.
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
     * Field order is fixed: mode, effect id, caster id and type, one ignored short, level,
     * duration, target type, target count, targets, then a trailing type byte.
     */
    public static void handleSkillUpdate(final PacketIn packetIn) {
        try {
            final byte mode = packetIn.stream().readByte();
            final short effectId = packetIn.stream().readShort();
            final short casterId = packetIn.stream().readShort();
            final byte casterType = packetIn.stream().readByte();
            // This short is read only to keep the stream aligned; its value is not used.
            packetIn.stream().readShort();
            final short effectLevel = packetIn.stream().readShort();
            final int duration = packetIn.stream().readInt();
            final byte targetType = packetIn.stream().readByte();
            final byte targetCount = packetIn.stream().readByte();
            // Mode 1 also plays the effect on the caster, except when the caster is the local
            // player.
            if (mode == 1) {
                final Actor caster;
                if ((caster = Actor.find(casterId, casterType)) != null && caster != World.session) {
                    caster.applyEffect((byte)1, effectLevel, (short)0);
                }
            }
            final Effect effect;
            (effect = new Effect(effectId)).start(duration);
            final EntityList list = new EntityList();
            for (short n = 0; n < targetCount; ++n) {
                final short targetId;
                final Actor target;
                // When a target id is not found, its per-target data is not read, so the
                // local-player item list that may follow it is skipped too and every later read
                // shifts. The server is assumed to send only known targets.
                if ((target = Actor.find(targetId = packetIn.stream().readShort(), targetType)) != null) {
                    list.add(target);
                    if (target == World.session) {
                        // Only the local player's entry carries an extra item list; other targets
                        // send just their id.
                        final byte refCount = packetIn.stream().readByte();
                        for (int i = 0; i < refCount; ++i) {
                            effect.effects.add(new ItemRef(packetIn.stream().readByte(), packetIn.stream().readShort()));
                        }
                    }
                    target.addEffect(effect);
                }
            }
            // A trailing 3 marks a spawn position; the collected targets are then ticked once so
            // the effect shows right away.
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
     * Resets battle state before reading the new stats, so stale enemies and targets never survive
     * into the new round.
     */
    public static void handlePlayerStats(final PacketIn packetIn) {
        try {
            LevelController.mode = 0;
            Game.battleRound.reset();
            // Keeps the current HUD mode so it can be restored after the round.
            Game.hud.savedMode = Game.hud.mode;
            World.clearEnemies();
            Game.battleRound.phase = packetIn.stream().readByte();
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
            // The stage is applied last, after position and HP/MP are set.
            Game.moveUi.setStage(stage);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Replaces the skill list of the actor of kind 0 with this id. An unknown id leaves the actor
     * null, and the exception is silently swallowed.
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
    
    public static void handleMapData(final PacketIn packetIn) {
        try {
            // The length is a signed byte, so the payload is at most 127 bytes, and a negative
            // length throws before anything is loaded.
            final byte[] data = new byte[packetIn.stream().readByte()];
            for (short n = 0; n < data.length; ++n) {
                data[n] = packetIn.stream().readByte();
            }
            final Bundle bundle;
            (bundle = new Bundle()).load(data, (byte)0);
            Game.setBundle(bundle);
        }
        catch (Exception ex) {}
    }
    
    public static void handleSessionStart(final PacketIn packetIn) {
        try {
            if (packetIn.stream().readByte() != 0) {
                return;
            }
            final String text = packetIn.stream().readUTF();
            Game.menuScreen.selected = 0;
            Game.menuScreen.refresh();
            Game.showText(text);
        }
        catch (Exception ex) {}
    }
    
    public static void handleItemTimer(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            // Every matching slot is updated, but the timer fields are read from the stream on
            // each match, so two slots with the same id would consume more bytes than one record
            // holds.
            for (int i = 0; i < BattleMenu.shipSlots.size(); ++i) {
                final Actor actor;
                if ((actor = (Actor)BattleMenu.shipSlots.get(i)).id == actorId) {
                    // A zero flag means no expiry, and expireTime is cleared to 0.
                    if ((actor.hasTimer = packetIn.stream().readByte()) != 0) {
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
            // Only actors outside the visible horizontal range (left to left plus screen width)
            // are removed; visible ones stay so they don't vanish on screen.
            if ((actor = Actor.find(actorId = packetIn.stream().readShort(), (byte)1)) != null && (actor.x < BaseScreen.viewArea.left || actor.x > BaseScreen.viewArea.left + Display2.screenWidth)) {
                actor.hp = 0;
                actor.setOwner(null);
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
            TextLevel textLevel = TextLevel.normal;
            // Progress at or past the total is shown with the complete style, for example 5/5 or
            // 6/5.
            if (current >= total) {
                textLevel = TextLevel.complete;
            }
            if (kind == 1) {
                // The id is narrowed to a byte before lookup, so ids above 127 wrap to negative
                // values.
                BarDraw.show(String.valueOf(Strings.monsterProgressLabel) + " " + Entity.find((int)(byte)id).name + ": " + current + "/" + total, textLevel);
            }
            else if (kind == 5 && id < EntityAttribute.names.length) {
                BarDraw.show(String.valueOf(Strings.itemProgressLabel) + " " + EntityAttribute.names[id] + ": " + current + "/" + total, textLevel);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleEntityEffect(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final short posX = packetIn.stream().readShort();
            final short posY = packetIn.stream().readShort();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
                World.addSprite((short)56, 0, posX, posY, actorId, actorType, (byte)actor.facing, actor);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Special skill ids 10014 and 10016 only spawn sprites; every other id builds an animated
     * action with a projectile path.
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
                    World.addSprite((short)69, 0, 0, 0, actorId, actorType, (byte)actor.facing, actor);
                    return;
                }
                case 10016: {
                    // Two unused shorts are read to reach the point count.
                    packetIn.stream().readShort();
                    packetIn.stream().readShort();
                    final byte count = packetIn.stream().readByte();
                    for (int i = 0; i < count; ++i) {
                        final Projectile projectile = new Projectile(packetIn.stream().readShort(), packetIn.stream().readShort());
                        World.addSprite((short)70, 0, projectile.x, projectile.y, actorId, actorType, (byte)actor.facing, actor);
                    }
                    return;
                }
                default: {
                    // Only path modes 0 and 2 are accepted; any other value falls back to 0.
                    if (pathMode != 0 && pathMode != 2) {
                        pathMode = 0;
                    }
                    final Character character;
                    (character = new Character((short)(-1), skillId)).setAnim((byte)2, (short)0, animFrame);
                    final short pathX = packetIn.stream().readShort();
                    final short pathY = packetIn.stream().readShort();
                    final byte pointCount = packetIn.stream().readByte();
                    for (int j = 0; j < pointCount; ++j) {
                        list2.add(new Projectile(packetIn.stream().readShort(), packetIn.stream().readShort()));
                    }
                    character.setPath(pathX, pathY, list2, pathMode);
                    list.add(spawnEntry);
                    actor.performAction(character, list);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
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
                // The change is shown as floating text above the actor, for example hp 80 to 95
                // shows "+15" and 80 to 70 shows "-10". No text appears when the value is
                // unchanged.
                String s = new StringBuilder().append(hp - actor.hp).toString();
                if (hp > actor.hp) {
                    s = "+" + (hp - actor.hp);
                }
                // The text is placed three quarters of the actor's height above its position.
                if (hp - actor.hp != 0) {
                    World.addFloatingText(s, actor.x, actor.y - actor.height / 4 * 3, (byte)3);
                }
                actor.hp = hp;
                // A status id of -1 means no status change.
                if (statusId != -1) {
                    actor.applyStatus(statusId, statusValue);
                }
                if (actor != World.session) {
                    return;
                }
                // Only the local player reports its position back after an HP change.
                Network.getInstance().sendPosition((short)actor.x, (short)actor.y);
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleFileChunk(final PacketIn packetIn) {
        try {
            // The counter is increased before parsing, so a chunk that fails to parse is still
            // counted.
            ++Canvas.fileCount;
            final String name = packetIn.stream().readUTF();
            // The chunk takes all remaining bytes, so nothing can follow it in the packet.
            final byte[] data = new byte[packetIn.stream().available()];
            packetIn.stream().read(data);
            Files.queue.push(new FileChunk(name, data));
        }
        catch (Exception ex) {}
    }
    
    public static void handleStringMessage(final PacketIn packetIn) {
        try {
            String s = packetIn.stream().readUTF();
            // The replacements table is read as pairs of match and replacement. An exact match on
            // the last element would read past the end; that would throw and skip the hint.
            for (int i = 0; i < Strings.replacements.length; ++i) {
                if (s.compareTo(Strings.replacements[i]) == 0) {
                    s = Strings.replacements[i + 1];
                    break;
                }
            }
            Canvas.showHint(new StringBuffer(String.valueOf(Strings.hintPrefix)).append(s).toString());
            // The delay is read after the string, as the last field of the packet.
            Canvas.setDelay(0, packetIn.stream().readShort());
        }
        catch (Exception ex) {}
    }
    
    public static void startGame() {
        try {
            Canvas.showHint(Strings.loadingText);
            Canvas.stage = 3;
            Game.loader.load();
            // Takes the next queued file chunk once the loader has run.
            Canvas.data = Files.queue.pop();
        }
        catch (Exception ex) {}
    }
    
    public static void handleGoodsList(final PacketIn packetIn) {
        try {
            final byte count;
            // A zero or negative count clears the buff state and reads nothing more.
            if ((count = packetIn.stream().readByte()) <= 0) {
                BarDraw.hasBuffs = false;
                Hero.lockIndex = -1;
                BarDraw.buffIndex = -1;
                return;
            }
            BarDraw.hasBuffs = true;
            Hero.lockIndex = -1;
            Hero.dropIds = new short[count];
            for (int i = 0; i < count; ++i) {
                Hero.dropIds[i] = packetIn.stream().readShort();
            }
            // The buff display is shown for 30 ticks.
            BarDraw.buffTicks = 30;
            BarDraw.buffIndex = -1;
        }
        catch (Exception ex) {}
    }
    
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
            // A negative label id means the actor has no label, and the label fields are not in
            // the packet.
            if ((labelId = packetIn.stream().readShort()) >= 0) {
                actor.label = new ItemLabel();
                actor.label.labelId = labelId;
                actor.label.labelLevel = packetIn.stream().readShort();
                actor.label.text = GameMidlet.formatText(packetIn.stream().readUTF());
            }
            final byte slotCount = packetIn.stream().readByte();
            final short[] skills = new short[slotCount];
            // Every slot starts at -1, so a slot left empty keeps -1 as its skill.
            for (int i = 0; i < skills.length; ++i) {
                skills[i] = -1;
            }
            for (int j = 0; j < slotCount; ++j) {
                // A flag of 1 means the slot is filled; equipment is stored under the slot index
                // as a string key, and its skill id comes after the equipment data.
                if (packetIn.stream().readByte() == 1) {
                    actor.equipment.put(new StringBuffer().append(j).toString(), readEquipment(packetIn));
                    skills[j] = packetIn.stream().readShort();
                }
            }
            actor.setSkills(skills);
            final byte slotType = packetIn.stream().readByte();
            final short slotValue = packetIn.stream().readShort();
            // The slot value is read in every case but used only when the type is 0.
            if (slotType == 0) {
                actor.slotIndex = slotValue;
            }
            final SkillPanel skillPanel;
            Game.setPanel(skillPanel = new SkillPanel(actor));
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
    
    public static void handleWeather(final PacketIn packetIn) {
        // While the game is busy, the packet is dropped without being read.
        if (Game.busy) {
            return;
        }
        try {
            final byte weatherType = packetIn.stream().readByte();
            final byte weatherLevel = packetIn.stream().readByte();
            new StringBuffer("set weather=").append(weatherType).toString();
            // A negative weather type turns the weather layer off.
            if (weatherType < 0) {
                World.topLayer = null;
            }
            else {
                World.topLayer = new Point(weatherType, weatherLevel);
            }
        }
        catch (Exception ex) {}
    }

    public final void handleStatusUpdate2(PacketIn in) {
        byte opcode;

        try {
            opcode = in.stream().readByte();
            // Opcode 7 builds its own fresh panel, so the lazy creation is skipped for it; every
            // other opcode touches ListPanel.instance and needs one to exist first.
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
                Game.showMenu(name, actions, false);
            } else if (opcode == 2) {
                String ownerName = in.stream().readUTF();
                ListPanel.instance.statusText = ownerName;
                ListPanel.instance.status = 1;
            } else if (opcode == 3) {
                String opponentName = in.stream().readUTF();
                ListPanel.instance.statusText = opponentName;
                ListPanel.instance.status = 2;
            } else if (opcode == 4) {
                short itemId2 = in.stream().readShort();
                Item head2 = Item.find((byte) 3, itemId2, Hero.itemData);
                if (head2 != null) {
                    // The slot gets a copy of the catalogue item with count 1 rather than the
                    // catalogue entry itself, so changes to the slot item do not touch the shared
                    // data.
                    Item newHead = new Item((byte) 3, head2.id, head2.subId, (short) 1, head2.quality, head2.rank);
                    ListPanel.slots[0] = newHead;
                    ListPanel.refreshSlots();
                }
                ListPanel.instance.refresh();
            } else if (opcode == 5) {
                byte cat = in.stream().readByte();
                short itemId3 = in.stream().readShort();
                if (cat == 0) {
                    ListPanel.slots[1] = null;
                    // Clearing slot 1 puts the rate back to 1; a found item of kind 4 sets 10,
                    // kind 2 sets 20, and any other kind keeps the previous rate.
                    ListPanel.bonusRate = 1;
                } else {
                    Item body2 = Item.find((byte) 7, itemId3, Hero.itemData);
                    if (body2 != null) {
                        if (body2.kind == 4) {
                            ListPanel.bonusRate = 10;
                        } else if (body2.kind == 2) {
                            ListPanel.bonusRate = 20;
                        }
                        Item newBody = new Item((byte) 7, body2.id, body2.subId, (short) 1, body2.quality, body2.rank);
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
                    Item chest2 = Item.find((byte) 7, itemId4, Hero.itemData);
                    if (chest2 != null) {
                        Item newChest = new Item((byte) 7, chest2.id, chest2.subId, (short) 1, chest2.quality, chest2.rank);
                        ListPanel.slots[2] = newChest;
                    }
                }
                ListPanel.instance.refresh();
            } else if (opcode == 7) {
                // Always replaces any existing panel, so state from an earlier session in slots 0
                // to 2 stays in the static slots but the panel object is new.
                ListPanel.instance = new ListPanel((byte) 5);
                ListPanel.instance.show(Game.canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleInventoryUpdate(PacketIn in) {
        try {
            byte mode = in.stream().readByte();
            if (mode == 0) {
                try {
                    byte cat = in.stream().readByte();
                    // Category 3 replaces the instance itself, so only the other categories need
                    // the lazy creation; categories 1 and 3 dereference ChatState.instance.
                    if ((cat != 3) && (ChatState.instance == null)) {
                        ChatState.instance = new ChatState((byte) 0);
                    }
                    if (cat == 0) {
                        short idx = in.stream().readShort();
                        byte owner = in.stream().readByte();
                        short count = in.stream().readShort();
                        Item head = Item.find(owner, idx, Hero.itemData);
                        if (head != null) {
                            byte tier = head.quality;
                            if (owner != 3) {
                                // Only category 3 keeps the catalogue quality; any other owner
                                // category is shown with tier 5.
                                tier = 5;
                            }
                            Item newHead = new Item(owner, head.id, head.subId, count, tier, head.rank);
                            ListPanel.slots[0] = newHead;
                            ListPanel.slots[1] = null;
                        }
                    } else if (cat == 1) {
                        String result = in.stream().readUTF();
                        ChatState.instance.statusText = result;
                        short itemId = in.stream().readShort();
                        byte divId = in.stream().readByte();
                        short count2 = in.stream().readShort();
                        Item body = Item.find(divId, itemId, Hero.itemData);
                        if (body != null) {
                            byte tier2 = body.quality;
                            if (divId != 3) {
                                tier2 = 5;
                            }
                            Item newBody = new Item(body.type, body.id, body.subId, count2, tier2, body.rank);
                            ListPanel.slots[1] = newBody;
                            ListPanel.slots[1].highlighted = true;
                            ChatState.instance.status = 1;
                        }
                    } else if (cat == 3) {
                        ChatState.instance = new ChatState((byte) 0);
                        ChatState.instance.show(Game.canvas);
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
                        // A negative count byte makes this array allocation throw; the exception
                        // is caught below and the shop is not shown.
                        Item[] selectedItem = new Item[itemCount];
                        for (int itemTier = 0; itemTier < itemCount; itemTier++) {
                            // Each slot starts as a blank item, so an entry that is not category 7
                            // or has no catalogue match still leaves a non-null placeholder in the
                            // array.
                            selectedItem[itemTier] = new Item();
                            short itemId2 = in.stream().readShort();
                            byte cat2 = in.stream().readByte();
                            short count3 = in.stream().readShort();
                            Item result2 = null;
                            // Only category 7 is looked up in the catalogue table, keyed by the id
                            // written as a decimal string, e.g. id 42 is looked up as "42".
                            if (cat2 == 7) {
                                result2 = (Equipment) Item.table.get(new StringBuffer().append(itemId2).toString());
                            }
                            if (result2 != null) {
                                byte tier3 = result2.quality;
                                // Only category 3 keeps its quality, but this branch only finds an
                                // item for category 7, so a found item always gets tier 5 here.
                                if (cat2 != 3) {
                                    tier3 = 5;
                                }
                                selectedItem[itemTier] = new Item(cat2, result2.id, result2.subId, count3, tier3, result2.rank);
                            }
                        }
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        ShopState.instance.setItems(mainItemIdx, selectedItem);
                        ShopState.instance.show(Game.canvas);
                    } else if (subCmd == 1) {
                        Game.closeMenu();
                        // The text field is read only to move the stream past it; its value is not
                        // used.
                        in.stream().readUTF();
                        short itemTier2 = in.stream().readShort();
                        byte cat3 = in.stream().readByte();
                        short count4 = in.stream().readShort();
                        Item result3 = null;
                        Item mainItem = null;
                        if (cat3 == 7) {
                            mainItem = (Equipment) Item.table.get(new StringBuffer().append(itemTier2).toString());
                        }
                        if (mainItem != null) {
                            byte tier4 = mainItem.quality;
                            // As above, an item is only found when the category is 7, so tier4
                            // always ends up 5.
                            if (cat3 != 3) {
                                tier4 = 5;
                            }
                            result3 = new Item(cat3, mainItem.id, mainItem.subId, count4, tier4, mainItem.rank);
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

    public final void handleTradeUpdate(PacketIn in) {
        byte mode5;
        int effect;
        byte senderIdx;
        Item headEff = null;

        try {
            mode5 = in.stream().readByte();
            // The sender index is read for every mode, before the mode-specific fields, so every
            // message must carry it even when unused; 0 means the local player, 1 the partner.
            senderIdx = in.stream().readByte();
            // Mode 0 always builds a fresh room, so only the other modes fall back to a lazily
            // created one; they all dereference RoomState.instance.
            if ((mode5 != 0) && (RoomState.instance == null)) {
                RoomState.instance = new RoomState((byte) 6);
            }
            if (mode5 == 0) {
                String ownerName2 = in.stream().readUTF();
                RoomState room = new RoomState((byte) 6);
                RoomState.instance = room;
                room.partner.name = ownerName2;
                room.phase = 0;
                // With a cursor the first entry is focused at once; without one, -1 means nothing
                // is selected and focus is skipped.
                if (Game.usesCursor()) {
                    room.selectedIndex = 0;
                } else {
                    room.selectedIndex = -1;
                }
                if (room.selectedIndex >= 0) {
                    room.focus(room.selectedEntry());
                }
                RoomState.instance.show(Game.canvas);
            } else if (mode5 == 1) {
                byte tradeType = in.stream().readByte();
                // Type 6 is gold, sent as a whole int that replaces the side's amount rather than
                // adding to it.
                if (tradeType == 6) {
                    effect = in.stream().readInt();
                    if (senderIdx == 0) {
                        RoomState.instance.own.gold = effect;
                    } else if (senderIdx == 1) {
                        RoomState.instance.partner.gold = effect;
                    }
                } else {
                    byte mode3 = in.stream().readByte();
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
                        // A removal only carries the id, so a bare item with count 1 is built just
                        // to match against by id and type.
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
                            // Removing while walking forward would skip the element that slides
                            // into slot i, so i is stepped back after each removal; this lets
                            // duplicates of the same id and type all be taken off.
                            for (int i = 0; i < side.tradeItems.size(); i++) {
                                Item offered = (Item) side.tradeItems.get(i);
                                if (offered.id == headEff.id && offered.type == headEff.type) {
                                    side.tradeItems.remove(offered);
                                    i--;
                                }
                            }
                        } else if (mode3 == 1) {
                            side.tradeItems.add(headEff);
                        }
                        // Only the own side is redrawn here; partner changes are not followed by a
                        // refresh call in this handler.
                        if (senderIdx == 0) {
                            room.refreshOwnItems();
                        }
                    }
                }
            } else if (mode5 == 3) {
                if (senderIdx == 0) {
                    // State 1 follows a mode 3 message and state 2 a mode 4 message; only the own
                    // side triggers the callback.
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
                Game.canvas.dismiss();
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

    public static void handleServerAck(PacketIn in) {
        try {
            byte mode2 = in.stream().readByte();
            String titleText = in.stream().readUTF();
            if (mode2 == 0) {
                Game.showMessage(titleText);
                short itemID = in.stream().readShort();
                // The reward item is stored even when the main screen is not showing; the pending
                // flag is only raised while it is.
                UiState.rewardItem = new Item((byte) 4, (short) -1, itemID);
                if (Game.currentScreen == Game.mainScreen) {
                    UiState.rewardPending = true;
                }
            } else if (mode2 == 1) {
                if (Game.currentScreen == Game.mainScreen) {
                    Game.canvas.dismiss();
                }
                Game.showMessage(titleText);
            } else if (mode2 == 2) {
                Game.showMessage(titleText);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public final void handleMenuText(PacketIn in) {
        try {
            short infoId = in.stream().readShort();
            Actor actor = Actor.find(infoId, (byte) 2);
            // Text for a missing or hidden actor is dropped without reading the rest of the
            // packet.
            if ((actor == null) || (actor.hidden)) {
                return;
            }
            // Pages are separated by a backspace character; the dialog opens on page 0, so an
            // empty split result would throw and be swallowed below.
            Actor.dialogPages = TextUtil.split(in.stream().readUTF(), "\b");
            Actor.dialogPage = 0;
            EntityList buttons = new EntityList();
            buttons.add(new Button(Strings.next, 3, infoId, this));
            Game.dialog.open(buttons, Actor.dialogPages[0], infoId, (byte) 2, false, 2, false);
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleCloseDialog(PacketIn in) {
        try {
            byte force2 = in.stream().readByte();

            // Zero or a negative value takes the cancel path; any positive value confirms.
            if (force2 <= 0) {
                Hero.confirmed = false;
                World.playEffect((short) 84, 0, World.session.x, World.session.y - 70, (byte) World.session.direction, World.session);
                Display2.timers.removeById("999");
            } else {
                // The old timer is removed before a new one is added, so a repeat confirm does not
                // leave two timers with the same id.
                Display2.timers.removeById("999");
                World.session.reset();
                Hero.confirmed = true;
                Hero.storage.clear();
                NpcDialog infoDialog = new NpcDialog(Strings.confirmTitle, (byte) 0);
                infoDialog.setText(promptText(0));
                BarDraw.push(infoDialog);
                // Timer id 999 is the same one removed as "999" by id, so the timer set here is
                // the one cleared on the next message.
                Display2.addTimer((short) 999, Display2.timers, (short) 9000);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleEntityUpdates(PacketIn in) {
        try {
            byte count = in.stream().readByte();
            for (int mode4 = 0; mode4 < count; mode4++) {
                // Arguments are evaluated left to right, so the three shorts are taken in the
                // order they appear in the packet.
                Firework newFirework = new Firework(in.stream().readShort(), in.stream().readShort(), in.stream().readShort(), 0, (byte) 2);
                byte frameCount = in.stream().readByte();
                // A zero or negative frame count leaves the firework's frames as the constructor
                // set them.
                if (frameCount > 0) {
                    short[] frames = new short[frameCount];
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = in.stream().readShort();
                    }
                    newFirework.frames = frames;
                }
                World.projectiles.add(newFirework);
            }
            if (World.session.effect != null) {
                // Only the first projectile owned by the session's current effect owner is
                // removed, and the method returns right after.
                for (int count2 = 0; count2 < World.projectiles.size(); count2++) {
                    Firework newFirework2 = (Firework) World.projectiles.get(count2);
                    if (newFirework2.ownerId == World.session.effect.ownerId) {
                        World.projectiles.remove(newFirework2);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void flushPending() {
        try {
            // Pending data is sent only when no target mode is active and the session is idle;
            // otherwise it stays queued.
            if ((Hero.targetMode <= 0) && (World.session.actionState == 0)) {
                Network.getInstance().flush();
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void storeRawData(PacketIn in) {
        try {
            // Takes everything left unread in the packet, so the buffer's length is whatever the
            // sender put after the fields already read; an empty remainder gives a zero-length
            // array.
            buffer = new byte[in.stream().available()];
            // A single read call fills the buffer from whatever the stream has already buffered;
            // the size came from available() just before.
            in.stream().read(buffer);
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void saveLoginCredentials(PacketIn in) {
        try {
            String token = in.stream().readUTF();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeUTF(token);
            // The token is stored as a length-prefixed UTF string, the same form readUTF reads
            // back.
            MathUtil.saveRecord("MAIN_frist_login", bout.toByteArray());
            dout.close();
            // Saved user and password records and both form fields are cleared, so the next start
            // uses the stored token instead.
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
            // A negative field count makes the allocation throw; the exception is printed and no
            // popup is created.
            String[] data = new String[fieldCount2];
            for (int strIdx = 0; strIdx < data.length; strIdx++) {
                data[strIdx] = in.stream().readUTF();
            }
            Game.popup = Game.createListPopup(data, objType, shortId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleLoginInfo(PacketIn in) {
        try {
            String mainListName = in.stream().readUTF();
            String subStr = in.stream().readUTF();
            Hud.saveLogin(mainListName, subStr);
            // Saving named credentials drops the token record kept by saveLoginCredentials, so
            // only one kind of login is kept.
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
            if (Game.currentScreen == Game.mainScreen) {
                for (int panelIdx = 0; panelIdx < Game.mainScreen.panels.size(); panelIdx++) {
                    Panel mainPanel = (Panel) Game.mainScreen.panels.get(panelIdx);
                    mainPanel.updateState(id, state);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleCounterUpdate(PacketIn in) {
        try {
            byte idx = in.stream().readByte();
            int value = in.stream().readInt();
            // Indexes 0 to 3 pick one of four counters; any other index is read and ignored.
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

    public static void handleItemEffects(PacketIn in) {
        try {
            // Arguments are evaluated left to right, so the id short comes before the type byte.
            Actor it = Actor.find(in.stream().readShort(), in.stream().readByte());
            if (it == null) {
                return;
            }
            byte effectCount = in.stream().readByte();
            short[] effects = new short[effectCount];
            for (int eggId = 0; eggId < effects.length; eggId++) {
                effects[eggId] = in.stream().readShort();
            }
            it.effects = effects;
            // The running effect only gets new frames when it belongs to this actor.
            if ((it.effect != null) && (it.effect.ownerId == it.id)) {
                it.effect.setFrames(effects, it.facing);
            }
            if (Game.currentScreen == Game.mainScreen) {
                for (int panelIdx = 0; panelIdx < Game.mainScreen.panels.size(); panelIdx++) {
                    Panel mainPanel = (Panel) Game.mainScreen.panels.get(panelIdx);
                    mainPanel.refreshEffects();
                }
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void requestRefresh() {
        if (BattleMenu.pickedSlot >= 0) {
            Network.getInstance().request((byte) 3);
        }
    }

    public static void handleDialogUpdate(PacketIn in) {
        try {
            byte mode6 = in.stream().readByte();
            // The instance is created before any branch, so every mode, including unknown ones,
            // reaches handle with an existing state.
            if (DialogState.instance == null) {
                DialogState.instance = new DialogState();
            }
            if (mode6 == 3) {
                String npcName = in.stream().readUTF();
                byte npcType = in.stream().readByte();
                Npc newNpc = new Npc((short) 0, (byte) 0, npcName, 0, 0);
                newNpc.kind = npcType;
                DialogState.instance.npc = newNpc;
                // Each kind sets its own animation frame indexes; -1 marks a frame the kind does
                // not have. Kinds outside 1 to 5 keep the values the constructor gave.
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
                // A zero byte means accepted; any other value means declined.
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
            // Called for every mode, after the mode-specific fields are read, so handle sees the
            // updated state.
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
            // The name is only read when the actor exists; otherwise the rest of the packet is
            // left unread.
            actor.displayName = in.stream().readUTF();
        } catch (Exception ex) {
            // catch-all
        }
    }
    public static ItemDef[] items;

    public static void showNotice(PacketIn p) {
        try {
            String msg = p.reader().readUTF();
            ChatLine m = new ChatLine(msg, 0, 0, 7);
            ChatScreen.add(m);
        } catch (Exception e) { }
    }

    public static void readInventory(PacketIn p) {
        try {
            // The bonus and inventory are cleared before the read. If the packet is cut short,
            // both stay partly filled and recalcBonus is skipped.
            Hero.specialBonus = 0;
            World.session.inventory.clear();
            byte count = p.reader().readByte();
            for (int i = 0; i < count; i++) {
                // Each entry is a kind byte followed by an amount short. If several entries have
                // type 25, the last one sets the bonus.
                ItemRef s = new ItemRef(p.reader().readByte(), p.reader().readShort());
                World.session.inventory.add(s);
                if (s.type == 25) Hero.specialBonus = (short)s.amount;
            }
            // Runs once, after every entry is in, so the bonus uses the final specialBonus.
            Hero.recalcBonus();
        } catch (Exception e) { }
    }

    public static void readStats(PacketIn p) {
        try {
            World.session.money = p.reader().readInt();
            World.session.extraMoney[0] = p.reader().readInt();
            World.session.extraMoney[1] = p.reader().readInt();
        } catch (Exception e) { }
    }

    // Sub-operations on the PvpBar dialog and its two item slots.
    public static void applyEffectUpdate(PacketIn p) {
        try {
            byte subOp = p.reader().readByte();

            // Every sub-operation but 0 uses PvpBar.current, so they are dropped until a
            // sub-operation 0 has opened the bar.
            if (subOp != 0 && PvpBar.current == null) return;

            if (subOp == 0) {
                byte mode = p.reader().readByte();
                PvpBar.current = new PvpBar(mode);
                PvpBar.current.open(Game.mainScreen);
            } else if (subOp == 1) {
                int equipReplace = 0;
                short x = p.reader().readShort();
                byte flag = p.reader().readByte();
                // Slot 0 is the default. Slot 1 is used only in mode 1 when the flag is not 3;
                // sub-operation 5 always writes slot 1.
                if (PvpBar.current.mode == 1 && flag != 3)  equipReplace = 1;
                short y = p.reader().readShort();
                Item baseItem = Item.lookup(flag, x, Hero.heroClass);
                if(baseItem != null) {
                    byte zoom = baseItem.frame;
                    // Only flag 3 keeps the looked-up item's frame; every other flag is built with
                    // 5.
                    if(flag != 3) zoom = (byte)5;
                    Item newItem = new Item(flag, baseItem.id, baseItem.data, y, zoom, baseItem.extra);
                    DropTables.slots[equipReplace] = newItem;
                }
            } else if (subOp == 2) {
                short dr = p.reader().readShort();
                byte dn = p.reader().readByte();
                for(int i = 0; i < DropTables.slots.length; i++) {
                    if(DropTables.slots[i] != null && DropTables.slots[i].id == dr && DropTables.slots[i].kind == dn)
                        DropTables.slots[i] = null;
                }
            } else if (subOp == 3) {
                String status = p.reader().readUTF();
                Game.showMessage(status);
            } else if (subOp == 4) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            } else if (subOp == 5) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                // This short is read only to skip it, so the fields after it stay aligned.
                p.reader().readShort();
                short skillId = p.reader().readShort();
                short skillZoom = p.reader().readShort();
                byte skillUpdate = p.reader().readByte();
                Item baseItem = Item.lookup(skillUpdate, skillId, Hero.heroClass);
                // A zoom of zero or below leaves slot 1 as it was, but the bar is still reset and
                // titled.
                if(baseItem != null && skillZoom > 0) {
                    Item newItem = new Item(skillUpdate, baseItem.id, baseItem.data, skillZoom, baseItem.frame, baseItem.extra);
                    newItem.highlighted = true;
                    DropTables.slots[1] = newItem;
                }
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            } else if (subOp == 6) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            } else if (subOp == 7) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handleSystemText(PacketIn p) {
        try {
            String text = p.reader().readUTF();
            Game.showTimedMessage(text, true, p.reader().readShort());
        } catch (Exception e) { }
    }

    public static void readPosition(PacketIn p) {
        try {
            AppState.x = p.reader().readByte();
            AppState.y = p.reader().readByte();
        } catch (Exception e) { }
    }

    public static void applyUnitUpdate(PacketIn p) {
        try {
            byte type = p.reader().readByte();
            if (type == 1) {
                short pid = p.reader().readShort();
                byte playerType = p.reader().readByte();
                int skillIndex = p.reader().readInt();

                Actor player = Actor.find(pid, playerType);
                if (player == null) return;

                // The hero's cast state moves from 0 to 1 only on the first cast; later casts
                // leave it as it is.
                if (player == World.session && Hero.castState == 0) {
                    Hero.castState = 1;
                }

                player.castSkill = skillIndex;
                // The tick is stored so the cast can be timed from the frame it arrived.
                player.castTick = Game.tick;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handleGroupUpdate(PacketIn p) {
        try {
            byte subOp = p.reader().readByte();
            // The short is masked to 0..65535 and cast back to short, so a value such as 65535 is
            // stored as -1. The map target is read for every sub-operation before the branch.
            PacketHandler.mapTarget = (short)(p.reader().readShort() & 65535);

            if (subOp == 0) {
                // Rebuilds the member list and opens the party dialog; the first entry is the leader
                PartyDialog.isLeader = false;
                PartyDialog.members.clear();

                String members = p.reader().readUTF();
                byte count = p.reader().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = p.reader().readShort();
                    Message m = new Message(id);
                    // Each member's name and short value are read inline here, so the stream order
                    // is id, name, value.
                    m.setInfo(p.reader().readUTF(), p.reader().readShort(), (byte)0, (byte)0);
                    // Only the first entry gets status 1, and the player is leader only if that
                    // entry is the player.
                    if (i == 0) {
                        m.status = 1;
                        if (m.id == World.session.playerId) PartyDialog.isLeader = true;
                    }
                    PartyDialog.members.add(m);
                }

                PartyDialog.current = new PartyDialog((byte)-4, PartyDialog.members, members);
                PartyDialog.current.open(Game.mainScreen);
            } else if (subOp == 1) {
                short id = p.reader().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        Message m = (Message) PartyDialog.members.get(i);
                        if (m.id == id) {
                            m.status = 1;
                            break;
                        }
                    }
                }
            } else if (subOp == 2) {
                String left = p.reader().readUTF();
                // Clearing the list and closing the screen happen before the message is shown, so
                // the notice appears on the screen underneath.
                PartyDialog.members.clear();
                Game.mainScreen.close();
                Game.showMessage(left);
            } else if (subOp == 3) {
                short id = p.reader().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        Message m = (Message) PartyDialog.members.get(i);
                        if (m.id == id) {
                            m.status = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) { }
    }

    public static void handleScriptData(PacketIn p) {
        try {
            byte act = p.reader().readByte();
            if (act == 0) {
                byte count = p.reader().readByte();
                RunnerScene.setState((byte)0);
                items = new ItemDef[count];

                // A byte index fits here because the count is also a byte, at most 127. A negative
                // count throws when the array is built, and the catch swallows it.
                for (byte i = 0; i < count; ++i) {
                    int len = p.reader().readInt();
                    // A negative length, or one larger than the bytes left, stops the loop at
                    // once. Later entries stay null and the goal, start tick and cooldown are not
                    // set.
                    if (len < 0 || len > p.reader().available()) return;
                    byte[] data = new byte[len];
                    p.reader().read(data);
                    items[i] = ItemDef.parse(data);
                }

                RunnerScene.distanceGoal = p.reader().readInt();
                RunnerScene.startTick = Game.tick;
                Hero.menuIndex = -1;
                RunnerScene.cooldown = 0;
            } else if (act == 1) {
                items = null;
                Camera.showBanner(Strings.runnerEndText, Anchor.center);
                Hero.menuIndex = -1;
                RunnerScene.setState((byte)1);
            } else if (act == 2) {
                items = null;
                Camera.showBanner(Strings.runnerExitText, Anchor.center);
                Hero.menuIndex = -1;
                RunnerScene.setState((byte)2);
            }
        } catch (Exception e) { }
    }

    public static void handleChatUpdate(PacketIn p) {
        try {
            byte mode = p.reader().readByte();
            // Modes 0 and 2 share the primary camera text. Mode 3 writes the secondary camera, and
            // mode 4 sets only the primary's timing and layout.
            if (mode == 0 || mode == 2) {
                short durationSeconds = p.reader().readShort();
                String msg = p.reader().readUTF();
                Camera.primary.setDuration(durationSeconds);
                Camera.primary.text = msg;
                Camera.primary.mode = mode;
            } else if (mode == 1) {
                Camera.currentValue = p.reader().readInt();
                Camera.maxValue = p.reader().readInt();
            } else if (mode == 3) {
                short durationSeconds = p.reader().readShort();
                String msg = p.reader().readUTF();
                Camera.secondary.setDuration(durationSeconds);
                Camera.secondary.text = msg;
                Camera.secondary.mode = mode;
            } else if (mode == 4) {
                Camera.primary.mode = mode;
                // All three fields are read before any are applied; x is the duration.
                short x = p.reader().readShort();
                byte r = p.reader().readByte();
                byte g = p.reader().readByte();
                Camera.primary.setDuration(x);
                Camera.primary.style = r;
                Camera.primary.position = g;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void readMapInfo(PacketIn p) {
        try {
            Hero.attributePoints = p.reader().readShort();
            Hero.bonusPoints = p.reader().readShort();
            // recalcBonus runs before extraPoints is read, so it sees the extra points from the
            // previous packet.
            Hero.recalcBonus();
            Hero.extraPoints = p.reader().readShort();
        } catch (Exception e) { }
    }

    public final void handleClanPacket(PacketIn p) {
        try {
            byte type = p.reader().readByte();
            // Debug text, built and discarded
            new StringBuffer("Clan=").append(type).toString();
            if(type == 0) {
                if (World.session.clan == null) {
                    // The id is read before the name in both branches, because Java evaluates
                    // arguments left to right.
                    World.session.clan = new Clan(p.reader().readShort(), p.reader().readUTF());
                } else {
                    World.session.clan.id = p.reader().readShort();
                    World.session.clan.name = p.reader().readUTF();
                }
            } else if(type == 1) {
                if (World.session.clan == null) {
                    // With no local clan, type 1 and types 2 to 4 send request 9 and return before
                    // reading their body. The rest of the packet is then left unread.
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                String name = p.reader().readUTF();
                byte rank = p.reader().readByte();
                Message m = ClanScreen.findMember(name);
                if(m != null) {
                    m.rank = rank;
                    // A rank change for the player's own name also updates the hero's rank.
                    if(m.name.compareTo(World.session.playerName) == 0) {
                        Hero.clanRank = rank;
                    }
                }
            } else if(type == 2) {
                if (World.session.clan == null) {
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                Clan clan = World.session.clan;
                short level = p.reader().readShort();
                String leader = p.reader().readUTF();
                short memberCount = p.reader().readShort();
                int funds = p.reader().readInt();
                int experience = p.reader().readInt();
                byte emblem = p.reader().readByte();
                byte emblemColor = p.reader().readByte();
                int points = p.reader().readInt();
                // Every field is read into a local before the clan is changed, so a short packet
                // throws before any clan field is written.
                String notice = p.reader().readUTF();
                clan.level = level;
                clan.leader = leader;
                clan.memberCount = memberCount;
                clan.funds = funds;
                clan.experience = experience;
                clan.emblem = emblem;
                clan.emblemColor = emblemColor;
                clan.points = points;
                clan.notice = GameMidlet.formatText(notice);
                // The clan screen is made once and opened only while the panel state is 0. The
                // state then becomes 1, so later type 2 packets only refresh the data.
                if (Hero.clanPanelState == 0) {
                    if (Game.clanScreen == null) {
                        Game.clanScreen = new ClanScreen(World.session.clan);
                    }
                    Game.clanScreen.open(Game.mainScreen);
                    Hero.clanPanelState = 1;
                }
                // The permission byte comes after the notice and is read even when the screen is
                // not opened.
                World.session.clan.permission = p.reader().readByte();
            } else if(type == 3) {
                if (World.session.clan == null) {
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                byte membersCount = p.reader().readByte();
                for(int i = 0; i < membersCount; ++i) {
                    readClanMember(p);
                }
                // Runs after the whole member list is read, including when the count is zero or
                // negative and no member is read.
                ArrayFactory.delay = 10;
            } else if(type == 4) {
                if (World.session.clan == null) {
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                // The first short goes to skillLevel and the second to skillPoints.
                short pVal = p.reader().readShort();
                short sVal = p.reader().readShort();
                // A fresh array of exactly five timers replaces the old one, so the packet must
                // hold five shorts.
                short[] skillTimers = new short[5];
                for(int i = 0; i < skillTimers.length; ++i) {
                    skillTimers[i] = p.reader().readShort();
                }
                World.session.clan.skillPoints = sVal;
                World.session.clan.skillLevel = pVal;
                World.session.clan.skillTimers = skillTimers;
            } else {
                Actor actor;
                // Type 5 always returns, even when the actor is not found. In that case the rest
                // of its fields are left unread.
                if(type == 5) {
                    actor = Actor.find(p.reader().readShort(), (byte)0);
                    if (actor != null) {
                        short id = p.reader().readShort();
                        short x = p.reader().readShort();
                        byte y = p.reader().readByte();
                        if(actor.clan == null) {
                            actor.clan = new Clan(id, x, y);
                        }else{
                            actor.clan.id = id;
                            actor.clan.level = x;
                            actor.clan.memberRank = y;
                        }
                        if(actor == World.session) {
                            // If the actor is the player, the hero's clan rank follows the actor's
                            // new member rank.
                            Hero.clanRank = y;
                        }
                    }

                    return;
                }

                if(type == 8) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    handleChatMessage(p, 0);
                    Game.clanScreen.open(Game.clanScreen.chatTab);
                } else if(type == 7) {
                    // The int and then the text are read in argument order.
                    Message.addMessage(p.reader().readInt(), (byte)6, p.reader().readUTF(), Strings.clanSenderLabel, 0);
                } else if(type == 9) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    World.session.clan.chatLog.clear();
                    short msgCount = p.reader().readShort();
                    for(int i = 0; i < msgCount; ++i) {
                        handleChatMessage(p, 0);
                    }
                } else if(type == 11) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    short msgCount = p.reader().readShort();
                    Game.clanScreen.chatTab.setCount(msgCount);
                } else if(type == 10) {
                    actor = Actor.find(p.reader().readShort(), (byte)0);
                    // If the player leaves while the clan screen is showing, the screen is closed
                    // and forgotten. The panel state becomes -1, so a later type 2 does not reopen
                    // it.
                    if (actor != null && actor.clan != null) actor.clan = null;

                    if (actor == World.session) {
                        if(Game.currentScreen == Game.clanScreen) {
                            Game.mainScreen.close();
                            Game.clanScreen = null;
                            Hero.clanPanelState = (byte)-1;
                        }
                    }
                } else if(type == 12) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    byte subU = p.reader().readByte();
                    if(subU == 0) {
                        readClanMember(p);
                    } else if(subU == 1) {
                        ClanScreen.removeMember(p.reader().readUTF());
                    }

                    // The member tab is reopened whether or not the sub-kind matched.
                    Game.clanScreen.open(Game.clanScreen.memberTab);
                } else if(type == 13) {
                    Panel.moneyDisplay.setValue(p.reader().readInt());
                    int contribution = p.reader().readInt();
                    // The contribution is matched by player id here, while other updates match
                    // members by name.
                    Message m = ClanScreen.findMemberById(World.session.playerId);
                    if(m != null) {
                        m.contribution = contribution;
                    }
                } else if(type == 14) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    String noticeMsg = p.reader().readUTF();
                    World.session.clan.notice = noticeMsg;
                    Game.clanScreen.noticeTab.setText(noticeMsg, Game.clanScreen.noticeTab.width - 6);
                    Game.clanScreen.open(Game.clanScreen.noticeTab);
                } else if(type == 15) {
                    // Five levels are always read. Clan skills beyond the fifth keep their level,
                    // and a shorter skill array ignores the extra levels.
                    short[] levels = new short[5];

                    for(int i = 0; i < 5; ++i) {
                        levels[i] = p.reader().readShort();
                    }

                    for(int i = 0; i < Hero.clanSkills.length; ++i) {
                        ClanSkill skill = Hero.clanSkills[i];
                        if(i < levels.length) skill.level = levels[i];
                    }
                } else if(type == 16) {
                    if (World.session.clan == null) return;
                    World.session.clan.tier = p.reader().readByte();
                    World.session.clan.funds = p.reader().readInt();
                } else if(type == 17) {
                    if (World.session.clan == null) return;
                    World.session.clan.weeklyScore = p.reader().readInt();
                    World.session.clan.totalScore = p.reader().readInt();
                } else if(type == 19) {
                    handleUpdateNpc(p);
                } else if(type == 20) {
                    if (World.session.clan == null || Game.clanScreen == null) return;
                    Game.clanScreen.logTab.entries.clear();
                    while (p.reader().available() > 0) handleChatMessage(p, 1);
                    Game.clanScreen.open(Game.clanScreen.logTab);
                } else if(type == 21) {
                    String notice = p.reader().readUTF();
                    if (Game.currentScreen == Game.eventScreen) Game.mainScreen.close();
                    Game.showMessage(notice);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Clan members are matched by name. If one is found, it is updated in place, so a known name
     * never adds a duplicate; a new id with the same name reuses the old entry.
     */
    private static void readClanMember(PacketIn p) {
        try {
            short id = p.reader().readShort();
            String name = p.reader().readUTF();
            Message m = ClanScreen.findMember(name);
            boolean isNew = false;
            if (m == null) {
                m = new Message(id);
                isNew = true;
            }
            short level = p.reader().readShort();
            byte rank = p.reader().readByte();
            short contribution = p.reader().readShort();
            short lastLogin = p.reader().readShort();
            short joinDate = p.reader().readShort();
            m.name = name;
            m.level = level;
            m.rank = rank;
            m.contribution = contribution;
            m.lastLogin = lastLogin;
            m.joinDate = joinDate;
            short hour = p.reader().readShort();
            short min = p.reader().readShort();
            short sec = p.reader().readShort();
            m.hour = hour;
            m.minute = min;
            m.second = sec;
            m.status = p.reader().readByte();
            // Only new members are added, and the clan must be non-null here. A null clan throws,
            // and the catch stops the read, leaving the stream out of line.
            if (isNew) World.session.clan.members.add(m);
            if (name.compareTo(World.session.playerName) == 0) {
                Hero.clanRank = m.rank;
            }
            // Without an open clan screen the data is kept, but the tab is not refreshed.
            if (Game.clanScreen == null) return;
            Game.clanScreen.memberTab.refresh();
        } catch (Exception e) { e.printStackTrace(); }
    }

    // targetTab 0 adds to the clan chat tab, 1 to the clan log tab
    private static void handleChatMessage(PacketIn p, int targetTab) {
        try {
            byte type = p.reader().readByte();
            short level = p.reader().readShort();
            short senderId = p.reader().readShort();
            String name = p.reader().readUTF();
            String message = p.reader().readUTF();
            long timestamp = p.reader().readLong() - Game.timeOffset;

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
                if (t == -1) {
                    // Plain chat (-1) is marked 1 when it comes from the player and 0 otherwise.
                    if (senderId2 == World.session.playerId)
                        tab.addEntry(senderLevel, msg, senderName, role, (byte)1, (byte)-1, senderId2, ts);
                    else
                        tab.addEntry(senderLevel, msg, senderName, role, (byte)0, (byte)-1, senderId2, ts);
                } else if(t == 1) {
                    tab.addEntry(senderLevel, msg, senderName, "", (byte)3, (byte)1, senderId2, ts);
                } else if(t == -2) {
                    tab.addEntry(senderLevel, msg, senderName, "", (byte)2, (byte)-1, senderId2, ts);
                } else if(t == -3) {
                    // System entries show the fixed sender name, with the sent name in the role
                    // slot.
                    tab.addEntry(senderLevel, msg, Strings.systemSenderName, senderName, (byte)3, (byte)-1, senderId2, ts);
                } else if(t == -4) {
                    tab.addEntry(senderLevel, msg, senderName, role, (byte)5, (byte)-1, senderId2, ts);
                }

            } else if(targetTab == 1) {
                ClanLogTab tab = Game.clanScreen.logTab;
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

	public static Button firstButton;
	public static Button secondButton;
	public static Button thirdButton;
	// Map packet held back while tryWarp runs
	public PacketIn pendingPacket = null;

	public final void handleNpcMessage(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			// Any non-zero subtype needs a chat state, so one is created if none exists; subtype 0
			// always replaces it and shows it.
			if (b != (byte) 0 && ChatState.current == null)
			{
				ChatState.current = new ChatState((byte) 7);
			}
			if (b == (byte) 0)
			{
				ChatState.current = new ChatState((byte) 7);
				ChatState.current.show(Game.mainPanel);
				return;
			}
			if (b == (byte) 1)
			{
				byte b2 = packetIn.reader().readByte();
				short i = packetIn.reader().readShort();

				Item item;
				// The slot is filled only if the summon list holds this id; the copy is forced to
				// a count of 1 and keeps the original's slot type and grade.
				if ((item = Item.find((byte) 3, i, Hero.summons)) != null)
				{
					if (b2 == (byte) 0)
					{
						primaryItemId = i;
					}
					else if (b2 == (byte) 1)
					{
						secondaryItemId = i;
					}

					item = new Item((byte) 3, item.itemId, item.iconId, (short) 1, item.slotType, item.grade);
					// b2 indexes the slot array directly and is not range checked; an out-of-range
					// value is swallowed by the catch below.
					ListPanel.slots[b2] = item;
					return;
				}
				return;
			}
			if (b != (byte) 3)
			{
				if (b == (byte) 2)
				{
					ChatState.current.number = packetIn.reader().readShort();
					EntityList list = new EntityList();
					Button button = new Button(new StringBuffer(String.valueOf(ChatState.current.number)).toString(),
							4, this);
					button.setStyle(BaseHandler.highlightStyle, 1, 1, 0);
					list.add(button);
					list.add(new Button(Strings.closeText, 1, 0, this));
					Game.showChoiceDialog(new StringBuffer(String.valueOf(Strings.confirmPrefixText)).append(ChatState.current.number).append(" ")
							.append(Strings.confirmSuffixText).append("?").toString(), list, false);
					return;
				}
				return;
			}
			// Subtype 3 falls through to here; the title and flags are read and dirty marks the
			// chat state for redraw.
			ChatState.current.title = packetIn.reader().readUTF();
			dialogFlags = packetIn.reader().readByte();
			ChatState.current.dirty = 1;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleAbilityUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				byte b2 = packetIn.reader().readByte();
				int i = packetIn.reader().readInt();
				int i2 = packetIn.reader().readInt();
				Perk perk = new Perk(b2);
				perk.initialValue = i;
				perk.initialLimit = i2;
				World.actors.add(perk);
				return;
			}
			if (b == (byte) 1)
			{
				byte b3 = packetIn.reader().readByte();
				int i3 = packetIn.reader().readInt();
				int i4 = packetIn.reader().readInt();
				// Perks are matched by id in World.actors and only the first match is
				// updated; an unknown id is ignored.
				for (int i5 = 0; i5 < World.actors.size(); i5++)
				{
					// Every entry of World.actors is cast to Perk, so a non-Perk entry raises
					// an exception that the catch swallows.
					Perk perk2 = (Perk) World.actors.get(i5);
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
				byte b4 = packetIn.reader().readByte();
				int i6 = packetIn.reader().readInt();
				for (int i7 = 0; i7 < World.actors.size(); i7++)
				{
					Perk perk3 = (Perk) World.actors.get(i7);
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
				byte b5 = packetIn.reader().readByte();
				for (int i8 = 0; i8 < World.actors.size(); i8++)
				{
					Perk perk4 = (Perk) World.actors.get(i8);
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

	public static void handleObjectUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				short s = packetIn.reader().readShort();
				short s2 = packetIn.reader().readShort();
				short s3 = packetIn.reader().readShort();
				byte b2 = packetIn.reader().readByte();
				// An unknown actor id creates a new monster; a known one is updated in place with
				// the same fields.
				Actor actor2 = Actor.findById(s2);
				if (actor2 == null)
				{
					Monster monster = new Monster(s, s2, s3, b2);
					World.addMonster(monster);
					return;
				}
				actor2.update(s, s3, b2);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}
			// first short is not used
			packetIn.reader().readShort();
			short s5 = packetIn.reader().readShort();
			Actor actor3 = Actor.findById(s5);
			if (actor3 == null)
			{
				return;
			}
			// Removal only flags the actor; the scene is left to drop it later.
			actor3.removed = true;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleLocaleStrings(PacketIn packetIn)
	{
		try
		{
			short db = packetIn.reader().readShort();
			String line = packetIn.reader().readUTF();

			byte count = packetIn.reader().readByte();
			// The count is a signed byte, so a negative count makes the array allocation throw and
			// no locale strings are set.
			String[] arr = new String[count];
			for(int i = 0;i<arr.length;i++)
			{
				arr[i] = packetIn.reader().readUTF();
			}
			
			Game.localeStrings = Game.buildLocaleStrings(arr,line,db);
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
			byte b = packetIn.reader().readByte();
			boolean z = b == (byte) 1;
			CommandMenu.imgCursor = new Button(Strings.commandButtonText, 3, Game.owner);
			CommandMenu.dialog = new CommandDialog();
			CommandMenu.dialog.setup(Strings.commandTitleText, Strings.commandBodyText, (short) 0, CommandMenu.imgCursor, Strings.commandFooterText);
			if (z)
			{
				CommandMenu.dialog.addLine(Strings.commandExtraText);
			}
			Game.openWindow(CommandMenu.dialog);
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public final void handleMapLoad(PacketIn packetIn)
	{
		try
		{
			// loadState is reset and the previous map id saved before the new id is read, even if
			// the read fails.
			loadState = (byte) 0;
			Game.gameState.previousMapId = Game.gameState.mapId;
			short short1 = packetIn.reader().readShort();
			new StringBuffer("nhan map khong data new =").append(short1).toString();
			// When tryWarp accepts the id, the packet is kept unread past the map id so
			// loadMapData can finish reading it later from pendingPacket.
			if (tryWarp(short1))
			{
				pendingId = short1;
				pendingPacket = packetIn;
				loaded = true;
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
			new StringBuffer("nondata idmap=").append(mapId).toString();
			Game.view.clear();
			World.clearScene();
			// Cache keys are the decimal text of the map id, so map 12 is looked up as "12"; a
			// miss requests the map and returns before any further bytes are read.
			MapInfo mapInfo = (MapInfo) MapInfo.cache.get(new StringBuffer().append(mapId).toString());
			if (mapInfo == null)
			{
				new StringBuffer("request idmap=").append(mapId).toString();
				Network.getInstance().requestMap(mapId);
				return;
			}
			Game.gameState.mapId = mapId;
			BarDraw.mapName = "";
			// These reads must stay in server order: mode, effect byte, tile position, four view
			// ints, then the data flag.
			Game.view.mode = packetIn.reader().readByte();
			byte b = packetIn.reader().readByte();
			World.session.currentPath = null;
			World.session.tileX = packetIn.reader().readShort();
			World.session.tileY = packetIn.reader().readShort();
			// The target tile starts equal to the current tile and the path is cleared, so no walk
			// carries over from the old map.
			World.session.targetTileX = World.session.tileX;
			World.session.targetTileY = World.session.tileY;
			World.session.viewX = packetIn.reader().readInt();
			World.session.viewY = packetIn.reader().readInt();
			World.session.viewW = packetIn.reader().readInt();
			World.session.viewH = packetIn.reader().readInt();
			byte b2 = packetIn.reader().readByte();
			// This tests the previous map's type, before line 309 overwrites it, so leaving a type
			// 3 map disables control and leaving a type 4 map reloads the default data set.
			if (AppState.mapType == 3)
			{
				World.session.controllable = false;
			}
			else if (AppState.mapType == 4)
			{
				DataCache.load(DataCache.defaultSet);
			}
			AppState.mapType = packetIn.reader().readByte();
			if (AppState.mapType == 1)
			{
				World.shakeTimer = 60;
			}
			// With the data flag set, layout, background and bullets come from the cached map
			// info; otherwise only mapType 5 resets the view.
			if (b2 == 1)
			{
				AppState.useMapData = true;
				Game.gameState.setLayout(mapInfo.layout);
				Game.view.background = mapInfo.background;
				AppState.bullets.clear();
				for (int i = 0; i < mapInfo.bullets.size(); i++)
				{
					Bullet bullet = (Bullet) mapInfo.bullets.get(i);
					AppState.bullets.add(bullet);
				}
			}
			else
			{
				AppState.useMapData = false;
				if (AppState.mapType == 5)
				{
					resetMapView(false);
				}
			}
			LevelController.sizeX = mapInfo.sizeX;
			LevelController.sizeY = mapInfo.sizeY;
			LevelController.ready = true;
			if (b2 == 1)
			{
				Game.mainPanel.setEffect(b);
			}
			byte b3 = packetIn.reader().readByte();
			byte b4 = packetIn.reader().readByte();
			LevelController.levelType = packetIn.reader().readByte();
			// A negative first byte means no top layer marker.
			if (b3 < 0)
			{
				World.topLayer = null;
			}
			else
			{
				World.topLayer = new Point(b3, b4);
			}
			// Only type 3 maps carry the extra cell table and label, read as count pairs of bytes
			// followed by a UTF string.
			if (AppState.mapType == 3)
			{
				Network.getInstance().requestMode((byte) 0);
				Hero.targetMode = Hero.defaultTarget;
				byte b5 = packetIn.reader().readByte();
				Actor.cells = ArrayFactory.newByteMatrix(b5, 2);
				for (int i2 = 0; i2 < b5; i2++)
				{
					for (int i3 = 0; i3 < 2; i3++)
					{
						Actor.cells[i2][i3] = packetIn.reader().readByte();
					}
				}
				Hero.label = packetIn.reader().readUTF();
			}
			BarDraw.mapName = mapInfo.mapName;
			if (AppState.mapType == 4)
			{
				World.session.overlay = new Fighter(World.session.tileSet, World.session.tileX, World.session.tileY, 0, (byte) World.session.tileSize);
				World.session.setState(4, 3);
				World.session.phase = 4;
				if (!Game.hideMarker)
				{
					World.bottomLayer = new Point((byte) 4, (byte) 0);
					return;
				}
				return;
			}
			else if (AppState.useMapData && AppState.mapType != 5)
			{
				World.session.overlay = null;
				World.session.setState(7, 7);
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
			BarDraw.setWeather(packetIn.reader().readByte());
		}
		catch (Exception e)
		{
		}
	}

	
	public static void handleItemList(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				String str3 = packetIn.reader().readUTF();
				byte b2 = packetIn.reader().readByte();
				EntityList entityList = new EntityList();
				for (int i = 0; i < b2; i++)
				{
					String str = packetIn.reader().readUTF();
					String str2 = packetIn.reader().readUTF();
					int j = packetIn.reader().readInt();
					int j2 = packetIn.reader().readInt();
					// Masking with 65535 and casting back to short leaves the value unchanged; ids
					// above 32767 still come out negative.
					short s = (short) (packetIn.reader().readShort() & 65535);
					byte b3 = packetIn.reader().readByte();
					entityList.add(new Label(str, str2, j, j2, s, b3));
				}
				ItemTable table = Game.createItemTable(str3, entityList);
				Game.openWindow(table);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}
			byte b4 = packetIn.reader().readByte();
			// The index is bounds checked; an out-of-range index skips reading the state byte.
			if (ItemTable.current != null && b4 >= 0 && b4 < ItemTable.current.size())
			{
				Label label = (Label) ItemTable.current.get(b4);
				label.state = packetIn.reader().readByte();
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
			byte b = packetIn.reader().readByte();
			for (int i = 0; i < b; i++)
			{
				DialogOption dialogOption = new DialogOption();
				dialogOption.type = packetIn.reader().readByte();
				// Types 0 and 2 carry two strings and type 1 carries four; any other type carries
				// none, and the trailing extra byte is read in every case.
				if (dialogOption.type == 0 || dialogOption.type == 2)
				{
					dialogOption.texts = new String[2];
					dialogOption.texts[0] = packetIn.reader().readUTF();
					dialogOption.texts[1] = packetIn.reader().readUTF();
				}
				else if (dialogOption.type == 1)
				{
					dialogOption.texts = new String[4];
					dialogOption.texts[0] = packetIn.reader().readUTF();
					dialogOption.texts[1] = packetIn.reader().readUTF();
					dialogOption.texts[2] = packetIn.reader().readUTF();
					dialogOption.texts[3] = packetIn.reader().readUTF();
				}
				dialogOption.extra = packetIn.reader().readByte();
				entityList.add(dialogOption);
				// A new menu is built and opened on every pass of the loop, each holding the
				// options read so far.
				Menu menu = Game.createMenu(entityList);
				Game.openWindow(menu);
			}
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleTradeItems(PacketIn packetIn)
	{
		try
		{
			short s = packetIn.reader().readShort();
			byte b = packetIn.reader().readByte();
			// ShopStock is assumed to size entries from the count byte, since the loop runs over
			// entries.length.
			ShopStock shopStock = new ShopStock(b);
			for (int i = 0; i < shopStock.entries.length; i++)
			{
				shopStock.entries[i] = new ShopEntry();
				shopStock.entries[i].id = packetIn.reader().readShort();
				shopStock.entries[i].count = packetIn.reader().readByte();
				shopStock.entries[i].kind = packetIn.reader().readByte();
			}
			// Stock is stored under the decimal text of the first short, replacing any earlier
			// stock for that key.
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
			short s = packetIn.reader().readShort();
			Actor actor = Actor.find(s, (byte) 0);
			if (actor == null)
			{
				return;
			}
			// The action state is reset before the health read, so an actor keeps state 0 if the
			// read fails; status codes above 10 also leave it at 0.
			actor.actionState = 0;
			actor.health = packetIn.reader().readInt();
			byte b = packetIn.reader().readByte();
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
			byte b = packetIn.reader().readByte();
			String str = packetIn.reader().readUTF();
			if (b == (byte) 0)
			{
				EntityList entityList;
				(entityList = new EntityList()).add(MapConstants.confirmOption);
				entityList.add(MapConstants.cancelOption);
				Game.showChoiceDialog(str, entityList, true);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}

			EntityList entityList2 = new EntityList();
			byte b2 = packetIn.reader().readByte();
			for (int i = 0; i < b2; i++)
			{
				byte b3 = packetIn.reader().readByte();
				String str2 = packetIn.reader().readUTF();
				// As above, the mask does not widen the value, since the result is cast back to
				// short.
				short s = (short) (0xffff & packetIn.reader().readShort());
				new StringBuffer("idicon=").append(s).append("  cat=").append(b3).toString();
				// The item's id is its position in the list, so a choice maps back to the order
				// the server sent.
				Item item = new Item(b3, (short) i, s, (short) 0, (byte) 0, (byte) 0);
				item.name = str2;
				entityList2.add(item);
			}
			BasePanel basePanel = new BasePanel();
			basePanel.setContent(str, entityList2, null, true);
			Game.showPanel(basePanel);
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
			Actor actor = Actor.find(packetIn.reader().readShort(), (byte) 2);
			byte b = packetIn.reader().readByte();
			// The status byte is read before the null check so the packet is consumed either way.
			if (actor == null)
			{
				return;
			}
			actor.statusCode = b;
			actor.refreshStatus();
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleEntityTarget(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find((int) packetIn.reader().readShort(), packetIn.reader().readByte());
			short s = packetIn.reader().readShort();
			if (actor == null)
			{
				return;
			}
			actor.pendingValue = s;
			actor.frameTime = Game.frameCounter;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleEntityBuff(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find((int) packetIn.reader().readShort(), packetIn.reader().readByte());
			if (actor == null)
			{
				return;
			}
			byte b = packetIn.reader().readByte();
			short s = packetIn.reader().readShort();
			// Buff type 0 sets the timer and type 6 sets the value; all other types are ignored.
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
			if ((b = packetIn.reader().readByte()) == 2) {
				int x;
				// Centres a panel 130 pixels wider than Panel.panelWidth; with halfWidth 120 and
				// panelWidth 300 the left edge would be 120 - 215 = -95, clamped to 0.
				if ((x = Display2.centerX - (Panel.panelWidth + 130) / 2) < 0) {
					x = 0;
				}
				Game.itemWindow = new FloatingText(x, (byte) 0);
				EntityList list = new EntityList();
				list.add(new ShopButton(Strings.shopTabFirstText, null, Game.itemWindow, (byte) 0));
				// The list is handed to the window before the remaining tabs are added, so the
				// window sees the later additions only if it keeps this same list object.
				Game.itemWindow.setItems(list);
				list.add(new ShopButton(Strings.shopTabSecondText, null, Game.itemWindow, (byte) 1));
				list.add(new ShopButton(Strings.shopTabThirdText, null, Game.itemWindow, (byte) 2));
				list.add(new ShopButton(Strings.shopTabFourthText, null, Game.itemWindow, (byte) 3));
				Game.shopWindow = new MapConstants(Strings.shopListText, Hero.summons, (byte) 5, x);
				Game.shopWindow.prepare();
				list.add(Game.shopWindow);
				Game.itemWindow.selectedTab = 0;
				Game.itemWindow.show(Game.mainPanel);
				Game.itemWindow.open();
			} else if (b != 3) {
				if (b == 8) {
					// The panel gets a zero-filled array whose length is the byte read; no further
					// packet bytes are used.
					byte[] bArr = new byte[packetIn.reader().readByte()];
					for (int i = 0; i < bArr.length; i++) {
						bArr[i] = 0;
					}
					RawData rawData = new RawData();
					rawData.setData(bArr, (byte) 1);
					Game.showPanel(rawData);
				}
			} else if (Game.itemWindow != null) {
				byte b2 = packetIn.reader().readByte();
				EntityList entityList = new EntityList();
				// The count is read as a signed short, so a zero or negative count yields an empty
				// tab; each entry is an equipment record followed by price, value and currency
				// type, in that order.
				for (short readShort = packetIn.reader().readShort(); readShort > 0; readShort = (short) (readShort - 1)) {
					Item readEquipment = readEquipment(packetIn);
					readEquipment.price = packetIn.reader().readInt();
					readEquipment.setValue(packetIn.reader().readInt());
					readEquipment.currencyType = packetIn.reader().readByte();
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
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				byte b2 = packetIn.reader().readByte();
				ChatState.current = new ChatState(b2);
				ChatState.current.show(Game.mainPanel);
				return;
			}
			if (b == (byte) 1)
			{
				byte slot = packetIn.reader().readByte();
				short id = packetIn.reader().readShort();
				byte cat = packetIn.reader().readByte();
				short val = packetIn.reader().readShort();
				Item item;
				if ((item = Item.find(cat, id, Hero.summons)) != null)
				{
					// Items outside category 3 always get slot type 5; category 3 keeps its own
					// slot type.
					byte slotCode = item.slotType;
					if (cat != (byte) 3)
					{
						slotCode = 5;
					}
					Item itemCopy = new Item(cat, item.itemId, item.iconId, val, slotCode, item.grade);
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
				Game.showMessage(packetIn.reader().readUTF());
				return;
			}
			if (b == (byte) 4)
			{
				String str = packetIn.reader().readUTF();
				ChatState.current.reset();
				ChatState.current.title = str;
				ChatState.current.dirty = 1;
				return;
			}
			if (b == (byte) 8)
			{
				if (ItemListPanel.instance == null)
				{
					ItemListPanel.instance = new ItemListPanel();
				}
				ChatState.current.show(Game.mainPanel);
				return;
			}
			if (b == (byte) 9)
			{
				byte b6 = packetIn.reader().readByte();
				short i5 = packetIn.reader().readShort();
				byte b7 = packetIn.reader().readByte();
				short i6 = packetIn.reader().readShort();
				// Category 104 is looked up through CharacterClass rather than the summon list and
				// gets slot type 0.
				if (b7 == (byte) 104)
				{
					Item b8 = CharacterClass.findItem(i5);
					Item item2 = new Item(b7, b8.itemId, b8.iconId, i6, (byte) 0, b8.grade);
					ListPanel.slots[b6] = item2;
					return;
				}
				Item a3;
				if ((a3 = Item.find(b7, i5, Hero.summons)) != null)
				{
					byte b9 = a3.slotType;
					if (b7 != 3)
					{
						b9 = 5;
					}
					Item item3 = new Item(b7, a3.itemId, a3.iconId, i6, b9, a3.grade);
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
				Game.showMessage(packetIn.reader().readUTF());
				return;
			}
			if (b != (byte) 12)
			{
				return;
			}
			String str2 = packetIn.reader().readUTF();
			// Subtypes 8 and 12 rely on an existing chat state and item list panel; a null one
			// throws and the catch drops the packet.
			ItemListPanel.instance.reset();
			ItemListPanel.instance.title = str2;
			ItemListPanel.instance.dirty = 1;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

}
