package game3;

import java.io.EOFException;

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
                        GameScreen.firstOption = !GameScreen.firstOption;
                        break;
                    }
                    case 1: {
                        GameScreen.secondOption = !GameScreen.secondOption;
                        break;
                    }
                    case 2: {
                        GameScreen.thirdOption = !GameScreen.thirdOption;
                        break;
                    }
                    case 3: {
                        GameScreen.fourthOption = !GameScreen.fourthOption;
                        break;
                    }
                    case 4: {
                        GameScreen.fifthOption = !GameScreen.fifthOption;
                        break;
                    }
                    case 5: {
                        GameScreen.sixthOption = !GameScreen.sixthOption;
                        break;
                    }
                    case 6: {
                        GameScreen.seventhOption = !GameScreen.seventhOption;
                        break;
                    }
                    case 7: {
                        GameScreen.eighthOption = !GameScreen.eighthOption;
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
            Timer.instance.clear();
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
                Timer.instance.add((Actor) npc);
            }
            if (count == 0) {
                ScreenManager.getInstance().show(Game.loginForm);
                return;
            }
            Timer.getInstance().open();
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
                GameScreen.session.warp((byte) (AppState.mapLinks[i][2] - 1), (int) AppState.mapLinks[i][3], (int) AppState.mapLinks[i][4]);
                return true;
            }
        }
        return false;
    }

    public final void loadMap(PacketReader data, short mapId) {
        try {
            Game.mapLayer.reset();
            GameScreen.clearEnemies();
            SaveData saved = new SaveData();
            Game.map.mapId = mapId;
            Camera.mapName = "";
            new StringBuffer("nhan map ve id=").append(Game.map.mapId).toString();
            Game.mapLayer.style = data.input().readByte();
            byte backgroundType = data.input().readByte();
            GameScreen.session.targetActor = null;
            GameScreen.session.x = data.input().readShort();
            GameScreen.session.y = data.input().readShort();
            GameScreen.session.targetX = GameScreen.session.x;
            GameScreen.session.targetY = GameScreen.session.y;
            GameScreen.session.maxHp = data.input().readInt();
            GameScreen.session.hp = data.input().readInt();
            GameScreen.session.maxMp = data.input().readInt();
            GameScreen.session.mp = data.input().readInt();
            byte hasMapData = data.input().readByte();
            if (AppState.mapType == 3) {
                GameScreen.session.inBattle = false;
            } else if (AppState.mapType == 4) {
                DataCache.apply(DataCache.defaultEntry);
            }
            // The previous map type is read above to undo its state, and only then is the new type
            // stored from the packet; moving this assignment earlier would skip that cleanup.
            if ((AppState.mapType = data.input().readByte()) == 1) {
                GameScreen.shakeTimer = 60;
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
                GameScreen.topLayer = null;
            } else {
                GameScreen.topLayer = new Point(byte2, byte3);
            }
            // Battle maps carry extra trailing data (a slot table of two bytes per row and a
            // title) before the map name, so the read order depends on the map type.
            if (AppState.mapType == 3) {
                Network.getInstance().sendBattleState((byte) 0);
                GameState.targetMode = GameState.battleTarget;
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
                GameState.battleTitle = data.input().readUTF();
            }
            Camera.mapName = data.input().readUTF();
            saved.name = Camera.mapName;
            // The save record is cached under the map id as a decimal string, and any earlier
            // entry for that id is replaced.
            SaveData.cache.put(new StringBuffer().append(mapId).toString(), saved);
            if (AppState.mapType == 4) {
                GameScreen.session.path = new PathNode(GameScreen.session.id, GameScreen.session.x, GameScreen.session.y, 0, (byte) GameScreen.session.dir);
                GameScreen.session.setAnimation(4, 3);
                GameScreen.session.moveMode = 4;
                if (!Game.simpleMode) {
                    GameScreen.bottomLayer = new Point((byte) 4, (byte) 0);
                }
            } else if (AppState.hasMapData && AppState.mapType != 5) {
                GameScreen.session.path = null;
                GameScreen.session.setAnimation(7, 7);
                GameScreen.bottomLayer = null;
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
            GameScreen.session.x = 0;
            GameScreen.session.y = RunnerScene.groundY + 20;
        } else {
            RunnerScene.ascending = false;
            // Shift binds looser than division, so this is (height / 5) * 4; with a height of 320
            // the ground sits at 256.
            RunnerScene.groundY = game3.com.silvershield.onepiece.Display2.screenHeight / 5 << 2;
            RunnerScene.speed = 6;
            GameScreen.session.x = RunnerScene.startX;
            GameScreen.session.y = RunnerScene.groundY;
        }
        GameScreen.session.moveDir = 2;
        GameScreen.session.dir = 2;
        GameScreen.session.path = new PathNode(GameScreen.session.id, GameScreen.session.x, GameScreen.session.y, 0, (byte) GameScreen.session.dir);
        GameScreen.session.path.setLook(GameScreen.session.skin, GameScreen.session.facing);
        GameState.turnPending = false;
        GameState.phase = 0;
        GameScreen.session.stepX = 2;
        GameScreen.session.stepY = 2;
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
                if (GameScreen.spawnQueue.size() <= 50) {
                    Fighter fighter = new Fighter(type, first, second, third);
                    GameScreen.spawnQueue.add((Fighter) fighter);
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
                    if (GameScreen.mode == 1) {
                        // renumber each team's members in list order
                        byte firstTeamIndex = 0;
                        byte secondTeamIndex = 0;
                        for (int i = 0; i < GameScreen.units.size(); i++) {
                            Actor unit;
                            if ((unit = (Actor) GameScreen.units.get(i)).team == 1) {
                                unit.teamIndex = firstTeamIndex;
                                ++firstTeamIndex;
                            } else if (unit.team == 2) {
                                unit.teamIndex = secondTeamIndex;
                                ++secondTeamIndex;
                            }
                        }
                        if (GameScreen.menuOpen && GameScreen.hoverTarget == null) {
                            GameScreen.hoverTarget = actor;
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
            if (actorId == GameScreen.session.id) {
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
                    if (GameScreen.effectsEnabled) {
                        GameScreen.spawnEffect((short) 31, 0, actor.x, actor.y, (byte) actor.dir, null);
                    }
                    break;
                }
                case 3: {
                    if (actor.kind != 2 && actor.kind != 3) {
                        for (int i = 0; i < GameScreen.projectiles.size(); i++) {
                            PathNode node;
                            if ((node = (PathNode) GameScreen.projectiles.get(i)).ownerId == actor.id) {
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
                        GameScreen.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.dir, null);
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
                        GameScreen.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.dir, null);
                    }
                    break;
                }
                default: {
                    GameScreen.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.dir, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
