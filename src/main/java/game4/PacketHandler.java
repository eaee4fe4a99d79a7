/*
 * Decodes server packets for the character list, map changes, entity updates and departures,
 * particle spawns and cached sprite data, and writes the results into static game state held in
 * classes such as BattleScreen2, AppState, CameraState and StageScroller. readMapId is the entry
 * point for a map change. It records the map being left, then either starts a warp walk through
 * tryTeleport and parks the packet in pendingPacket and pendingId, or calls loadMap on the same
 * reader. loadMap calls setupScene for a tileless map of type 5, and runAction turns menu choices
 * into Controller sends or flag flips. Each reader catches and prints its own exceptions, so a
 * malformed packet can leave state partly updated.
 */
package game4;

import game4.com.silvershield.onepiece.CommandList;
import game4.com.silvershield.onepiece.ScreenSize;
import game4.com.silvershield.onepiece.SpriteData;

// Handles incoming server packets and sets up maps and scenes.
public final class PacketHandler extends Assets {

    public static MenuItem currentMenu;

    public static MenuItem buttonB;

    public static MenuItem hudSprite;

    public static MenuItem iconSprite;

    public static MenuItem fontSprite;

    public static MenuItem buttonF;

    public static MenuItem frameSprite;

    public static MenuItem backSprite;

    /**
     * Set together with pendingId by readMapId when a warp walk starts; the packet's reader is
     * left just past the map id at that point.
     */
    public Packet pendingPacket = null;

    public short pendingId = 0;

    /**
     * Reset to 0 at the start of every readMapId call.
     */
    public static byte loadState;

    /**
     * Cleared by readMapId when tryTeleport starts a warp walk instead of loading the map.
     */
    public static boolean active;

    public static short itemCount;

    /**
     * Sent as the selection id by runAction code 0; starts at -1.
     */
    public static short itemIdD;

    private int progress = 0;

    /**
     * Sent with action code 2 by runAction code 1.
     */
    public static short actionId;

    public static byte[] rawData;

    public static short questId;

    public static SpriteData[] sprites;

    /**
     * Sent together with itemIdB as a pair by runAction code 4; both start at -1.
     */
    public static short itemIdA;

    public static short itemIdB;

    public static byte slotCount;

    static {
        // Both steps run once, when the class is first initialised, and registration comes before
        // the defaults are set.
        Static.regClass(28);
        cinitclone();
    }

    /**
     * Puts the static ids and counters back to their starting values: the three item ids and
     * questId become -1, loadState, itemCount, actionId and slotCount become 0, and active becomes
     * false. The MenuItem references, rawData and sprites are not touched.
     */
    public static void cinitclone() {
        loadState = 0;
        active = false;
        itemCount = 0;
        itemIdD = -1;
        actionId = 0;
        questId = -1;
        itemIdA = -1;
        itemIdB = -1;
        slotCount = 0;
    }

    /**
     * rawUserId chooses the handler and userId carries the chosen value. Codes 2, negative codes
     * and codes above 6 match no case and do nothing.
     */
    public final void runAction(int rawUserId, int userId) {
        switch (rawUserId) {
            case 0:
                // The byte cast wraps values above 127, so a userId of 200 is sent as -56.
                Controller.getInstance().sendSelection(itemIdD, (byte) userId);
                Game.closeMenu();
                break;
            case 1:
                // A choice of 0 sends nothing, but the menu still closes.
                if (userId != 0) {
                    Controller.getInstance().sendAction((byte) 2, actionId, (byte) userId);
                }
                Game.closeMenu();
                break;
            case 3:
                // Step through the dialog pages; the last page gets no follow-up entry
                if (++Actor2.effectIndex < Actor2.entityIndex.length - 1) {
                    // The entry carries code 3 and this handler, so picking it comes back to this
                    // case and advances effectIndex again. With three pages: effectIndex 0 becomes
                    // 1, and 1 < 2 shows page 1 with a next entry.
                    CommandList entityList = new CommandList();
                    entityList.add(new MenuItem(Text.nextLabel, 3, userId, this));
                    Game.dialog.show(entityList, Actor2.entityIndex[Actor2.effectIndex], userId, (byte) 2, false, 2, false);
                } else {
                    // The final page gets a null list, so it offers no entry back here. In the
                    // three-page example, the next pick makes effectIndex 2; since 2 < 2 is false,
                    // page 2 is shown here.
                    Game.dialog.show(null, Actor2.entityIndex[Actor2.entityIndex.length - 1], userId, (byte) 2, false, 2, false);
                }
                break;
            case 4:
                // Sends the stored pair with code 3, then closes the menu.
                Controller.getInstance().sendItemPair((byte) 3, itemIdA, itemIdB);
                Game.closeMenu();
                break;
            case 5:
                // Each userId from 0 to 7 flips one BattleScreen2 flag. Any other value changes
                // nothing.
                switch (userId) {
                    case 0:
                        BattleScreen2.itemsLocked = !BattleScreen2.itemsLocked;
                        break;
                    case 1:
                        BattleScreen2.tradeLocked = !BattleScreen2.tradeLocked;
                        break;
                    case 2:
                        BattleScreen2.menuLocked = !BattleScreen2.menuLocked;
                        break;
                    case 3:
                        BattleScreen2.inputLocked = !BattleScreen2.inputLocked;
                        break;
                    case 4:
                        BattleScreen2.bossAlive = !BattleScreen2.bossAlive;
                        break;
                    case 5:
                        BattleScreen2.guideShown = !BattleScreen2.guideShown;
                        break;
                    case 6:
                        BattleScreen2.rankingOpen = !BattleScreen2.rankingOpen;
                        break;
                    case 7:
                        BattleScreen2.tutorialDone = !BattleScreen2.tutorialDone;
                        break;
                }

                break;
            case 6:
                // -1 is sent unless the team screen is the active screen, in which case its
                // selected index is sent.
                byte slot = -1;
                if (Game.activeScreen == Game.teamScreen) {
                    slot = (byte) Game.teamScreen.selected;
                }
                // Unlike codes 0, 1 and 4, this code leaves the menu open.
                Controller.getInstance().sendTargeted((byte) 1, slot, (short) userId);
                break;
        }
    }

    /**
     * Reads the character list: a count byte, then for each entry an id, name, avatar type, level,
     * head and body ids, clan icon, equipment slots and status. The login fields are stored before
     * any packet bytes are read. A count of exactly 0 returns to the login screen; any other count
     * enters the battle screen with the rebuilt unit list.
     */
    public static void readEntities(Packet packet) {
        try {
            Account.store(Game.loginScreen.userField.getText(), Game.loginScreen.passwordField.getText());
            // The list is emptied before decoding, so an exception part-way leaves only the
            // entries read so far.
            BattleScreen.units.clear();
            Actor2 npc = null;
            // The count is a signed byte, so a value above 127 reads as negative. The loop then
            // runs zero times, and because the count is not 0 the battle screen is still entered.
            byte count = packet.reader().readByte();
            for (int i = 0; i < count; ++i) {
                final short id = packet.reader().readShort();
                final String text = packet.reader().readUTF();
                // Each entry starts with type 0 at position 0,0; the remaining fields are filled
                // from the stream below.
                npc = new Npc2(id, (byte) 0, text, 0, 0);
                npc.avatarType = packet.reader().readByte();
                npc.level = packet.reader().readShort();
                npc.headId = packet.reader().readShort();
                npc.bodyId = packet.reader().readShort();
                final short clanIcon = packet.reader().readShort();
                // A negative icon means no ClanInfo is attached. Otherwise the icon gets a
                // ClanInfo with 10 frames.
                if (clanIcon >= 0) {
                    npc.clan = new ClanInfo();
                    npc.clan.iconId = clanIcon;
                    npc.clan.frameCount = 10;
                }
                final byte slotTotal = packet.reader().readByte();
                final short[] equipment = new short[slotTotal];
                // Every slot is filled with -1 first, so slots without an item stay -1.
                for (int j = 0; j < equipment.length; ++j) {
                    equipment[j] = -1;
                }
                for (int j = 0; j < slotTotal; ++j) {
                    // Each slot has a presence byte, and only a value of exactly 1 is followed by
                    // a short id. For example, bytes 1, 5, 0 over two slots give [5, -1].
                    final byte present = packet.reader().readByte();
                    if (present == 1) {
                        equipment[j] = packet.reader().readShort();
                    }
                }
                npc.setEquipment(equipment);
                npc.statusType = packet.reader().readByte();
                // The int value is on the wire only when the status type is non-zero.
                if (npc.statusType != 0) npc.statusValue = packet.reader().readInt();
                BattleScreen.units.add(npc);
            }
            if (count == 0) {
                ScreenManager.getInstance().show(Game.loginScreen);
            } else {
                BattleScreen.getInstance().onEnter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void readMapId(Packet packet) {
        try {
            loadState = 0;
            // This must happen before tryTeleport runs, because tryTeleport matches warp sources
            // against previousId.
            Game.map.previousId = Game.map.id;
            final short mapId = packet.reader().readShort();
            // When a warp matches, nothing past the id is read here. The packet is kept with its
            // reader positioned for the remaining map fields.
            if (tryTeleport(mapId)) {
                pendingId = mapId;
                pendingPacket = packet;
                active = false;
                return;
            }
            loadMap(packet, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first warp row whose column 1 is the target map and whose column 0 is the map just
     * left. It calls walkTo with column 2 minus 1 and columns 3 and 4, then returns true. For
     * example, row {5, 7, 2, 300, 120}, previousId 5 and mapId 7 give walkTo(1, 300, 120). A null
     * table or no match returns false.
     */
    private static boolean tryTeleport(int mapId) {
        if (AppState.warps != null) {
            for (int i = 0; i < AppState.warps.length; ++i) {
                if (AppState.warps[i][1] == mapId && AppState.warps[i][0] == Game.map.previousId) {
                    BattleScreen2.player.walkTo((byte) (AppState.warps[i][2] - 1), AppState.warps[i][3], AppState.warps[i][4]);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Reads the rest of a map packet in strict wire order. Several reads happen only for tiled
     * maps or for type 3, so adding or moving a read shifts every field after it. The tiles,
     * overlay, portals, camera values and name are copied into a ClientConfig that is cached under
     * the map id.
     */
    public final void loadMap(Packet packet, final short mapId) {
        try {
            // The view and entity list are cleared before any field is read, so nothing from the
            // previous map survives even if decoding fails later.
            Game.mapView.reset();
            BattleScreen2.clearEntities();
            final ClientConfig info = new ClientConfig();
            Game.map.id = mapId;
            ChatState.mapName = "";
            new StringBuffer("nhan map ve id=").append(Game.map.id).toString();
            Game.mapView.style = packet.reader().readByte();
            // The effect type is read here but applied only after the camera fields, and only when
            // the map has tiles.
            final byte effectType = packet.reader().readByte();
            BattleScreen2.player.followTarget = null;
            BattleScreen2.player.x = packet.reader().readShort();
            BattleScreen2.player.y = packet.reader().readShort();
            // The move target is set to the new position, so the player starts the map with no
            // pending walk.
            BattleScreen2.player.targetX = BattleScreen2.player.x;
            BattleScreen2.player.targetY = BattleScreen2.player.y;
            BattleScreen2.player.maxHp = packet.reader().readInt();
            BattleScreen2.player.hp = packet.reader().readInt();
            BattleScreen2.player.maxMp = packet.reader().readInt();
            BattleScreen2.player.mp = packet.reader().readInt();
            // Read now but acted on only after the new map type has been read.
            final byte hasTiles = packet.reader().readByte();
            // AppState.mapType still holds the type of the map being left. Leaving type 3 clears
            // inEvent, and leaving type 4 reapplies Account.defaults.
            if (AppState.mapType == 3) {
                BattleScreen2.player.inEvent = false;
            } else if (AppState.mapType == 4) {
                Account.apply(Account.defaults);
            }
            // The new type is stored and tested in one step. Type 1 sets cooldownTicks to 60.
            if ((AppState.mapType = packet.reader().readByte()) == 1) {
                BattleScreen2.cooldownTicks = 60;
            }
            if (hasTiles == 1) {
                AppState.hasTiles = true;
                final int tileLength = packet.reader().readInt();
                // The length is checked against the bytes left before allocating. An oversized
                // value throws, and the catch below leaves the map partly loaded. A length of 0
                // passes null tiles to setTiles and loadTiles.
                if (tileLength > packet.reader().available()) {
                    throw new IllegalArgumentException("tile length " + tileLength);
                }
                byte[] tiles = null;
                if (tileLength > 0) {
                    tiles = new byte[tileLength];
                    packet.reader().read(tiles);
                }
                info.setTiles(tiles);
                Game.map.loadTiles(tiles);
                // The overlay uses the same length check and the same null-on-zero rule as the
                // tiles.
                final int overlayLength = packet.reader().readInt();
                if (overlayLength > packet.reader().available()) {
                    throw new IllegalArgumentException("overlay length " + overlayLength);
                }
                byte[] overlay = null;
                if (overlayLength > 0) {
                    overlay = new byte[overlayLength];
                    packet.reader().read(overlay);
                }
                info.setOverlay(overlay);
                Game.mapView.overlay = overlay;
                AppState.portals.clear();
                // Each portal is a label followed by x and y shorts, and the count is one signed
                // byte.
                final byte portalCount = packet.reader().readByte();
                info.itemList.clear();
                for (int i = 0; i < portalCount; ++i) {
                    final Particle portal;
                    (portal = new Particle()).label = packet.reader().readUTF();
                    portal.x = packet.reader().readShort();
                    portal.y = packet.reader().readShort();
                    info.itemList.add(portal);
                    // Place the portal's label and arrow by the map edge it sits on
                    if (portal.x < 100) {
                        portal.side = 0;
                        portal.labelX = portal.x - 8;
                        portal.labelY = portal.y - 18;
                        portal.arrowType = 0;
                        portal.dirX = -1;
                    } else if (portal.x > Game.map.columns * AppState.tileSize - 100) {
                        portal.side = 1;
                        portal.arrowType = 1;
                        portal.labelX = portal.x + 8;
                        portal.labelY = portal.y - 18;
                        portal.dirX = 1;
                    } else if (portal.y > Game.map.rows * AppState.tileSize - 100) {
                        portal.side = 3;
                        portal.arrowType = 2;
                        portal.labelX = portal.x;
                        portal.labelY = portal.y - 20;
                        portal.dirY = 1;
                    } else {
                        // Covers portals near the top and any portal not near the left, right or
                        // bottom edge. The label, at the shifted y plus 10, ends up at the
                        // portal's original y.
                        portal.y -= 10;
                        portal.side = 2;
                        portal.arrowType = 2;
                        portal.labelX = portal.x;
                        portal.labelY = portal.y + 10;
                        portal.dirY = -1;
                    }
                    AppState.portals.add(portal);
                }
            } else {
                AppState.hasTiles = false;
                // A tileless map builds a scroller stage only for type 5, and then with
                // leftToRight false.
                if (AppState.mapType == 5) {
                    setupScene(false);
                }
            }
            // Read for every map and copied into the cached config. Setting ready afterwards is
            // what lets readParticles queue spawns.
            CameraState.phase = packet.reader().readByte();
            CameraState.speed = packet.reader().readShort();
            info.kind = CameraState.phase;
            info.count = CameraState.speed;
            CameraState.ready = true;
            if (hasTiles == 1) {
                Game.mapEffects.setType(effectType);
            }

            // A negative indicator type removes the right joystick; otherwise a new one is built
            // from the type and frame.
            final byte indicatorType = packet.reader().readByte();
            final byte indicatorFrame = packet.reader().readByte();
            CameraState.level = packet.reader().readByte();
            if (indicatorType < 0) {
                BattleScreen2.rightJoystick = null;
            } else {
                BattleScreen2.rightJoystick = new Indicator(indicatorType, indicatorFrame);
            }
            // Only type 3 maps carry these extra fields. They are a grid of rows by 2 bytes with a
            // signed-byte row count, then a label, and a state of 0 is sent first.
            if (AppState.mapType == 3) {
                Controller.getInstance().sendState((byte) 0);
                PlayerUnit.targetMode = PlayerUnit.defaultMode;
                final byte rows;
                Actor2.slotGrid = ByteGrid.create(rows = packet.reader().readByte(), 2);
                for (int i = 0; i < rows; ++i) {
                    for (int j = 0; j < 2; ++j) {
                        Actor2.slotGrid[i][j] = packet.reader().readByte();
                    }
                }
                PlayerUnit.label = packet.reader().readUTF();
            }

            // The name is the last field read. The config is then cached under the map id as a
            // decimal string, so map 12 uses the key "12".
            ChatState.mapName = packet.reader().readUTF();
            info.name = ChatState.mapName;
            ClientConfig.cache.put(new StringBuffer().append(mapId).toString(), info);
            // Type 4 gives the player a companion, frames 4 and 3, and step 4, and it adds a left
            // joystick only without a keypad. Other tiled maps except type 5 drop the companion
            // and joystick. Tileless maps and type 5 keep what they had.
            if (AppState.mapType == 4) {
                BattleScreen2.player.companion = new Actor(BattleScreen2.player.id, BattleScreen2.player.x, BattleScreen2.player.y, 0, (byte) BattleScreen2.player.direction);
                BattleScreen2.player.setFrames(4, 3);
                BattleScreen2.player.step = 4;
                if (!Game.hasKeypad) BattleScreen2.leftJoystick = new Indicator((byte) 4, (byte) 0);
            } else if (AppState.hasTiles && AppState.mapType != 5) {
                BattleScreen2.player.companion = null;
                BattleScreen2.player.setFrames(7, 7);
                BattleScreen2.leftJoystick = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the scrolling stage from the screen size. With a 240 by 320 screen, altitudeStep is
     * 80. leftToRight gives spawnBaseY (64)*3 = 192, player at 0,212, speed 8. Otherwise
     * spawnBaseY is 64<<2 = 256, player at 80,256, speed 6. groundY is always spawnBaseY minus 40.
     */
    public static void setupScene(boolean leftToRight) {
        StageScroller.setMode((byte) 0);
        Game.mapView.overlay = null;
        Cursor2.position.x = 0;
        Cursor2.position.y = 0;
        StageScroller.altitudeStep = ScreenSize.width / 3;
        if (leftToRight) {
            StageScroller.bonusMode = true;
            StageScroller.spawnBaseY = (ScreenSize.height / 5) * 3;
            StageScroller.scrollSpeed = 8;
            BattleScreen2.player.x = 0;
            BattleScreen2.player.y = StageScroller.spawnBaseY + 20;
        } else {
            StageScroller.bonusMode = false;
            StageScroller.spawnBaseY = (ScreenSize.height / 5) << 2;
            StageScroller.scrollSpeed = 6;
            BattleScreen2.player.x = StageScroller.altitudeStep;
            BattleScreen2.player.y = StageScroller.spawnBaseY;
        }
        BattleScreen2.player.facing = 2;
        BattleScreen2.player.direction = 2;
        // The companion is built after the position is chosen, so it starts at the player's new
        // spot.
        BattleScreen2.player.companion = new Actor(BattleScreen2.player.id, BattleScreen2.player.x, BattleScreen2.player.y, 0, (byte) BattleScreen2.player.direction);
        BattleScreen2.player.companion.setAppearance(BattleScreen2.player.spriteId, BattleScreen2.player.colorId);
        PlayerUnit.turnPending = false;
        PlayerUnit.phase = 0;
        BattleScreen2.player.actionState = 2;
        BattleScreen2.player.nextState = 2;
        StageScroller.gapCount = 0;
        StageScroller.groundY = StageScroller.spawnBaseY - 40;
        StageScroller.smokeList.clear();
        StageScroller.flashList.clear();
        StageScroller.enemyList.clear();
        StageScroller.pickupList.clear();
        StageScroller.coinList.clear();
        // One smoke particle per 24-pixel column, plus 4 extra. A width of 240 gives 14 particles,
        // each 5 pixels lower or higher than the one before, depending on direction.
        final int columns = ScreenSize.width / 24 + 4;
        for (int i = 0; i < columns; ++i) {
            final Particle smoke;
            (smoke = new Particle()).x = i * 24;
            if (leftToRight) {
                smoke.y = i * 5;
            } else {
                smoke.y = -(i * 5);
            }
            smoke.variant = RandomUtil.nextInt(7);
            StageScroller.smokeList.add(smoke);
        }
        // Fills each column from below groundY down past the screen bottom; deeper columns get
        // more rows. With height 320 and groundY 152, column 0 has rows 0 through (320-152+6)/24 =
        // 7, which is 8 particles.
        for (int col = 0; col < ScreenSize.width / 24 + 2; ++col) {
            for (int row = 0; row <= (ScreenSize.height - StageScroller.groundY + col * 10 + 6) / 24; ++row) {
                final Particle flash;
                (flash = new Particle()).x = col * 24;
                if (leftToRight) {
                    flash.y = col * 5 - 6 + row * 24;
                } else {
                    flash.y = -col * 5 - 6 + row * 24;
                }
                flash.variant = RandomUtil.nextInt(7);
                // A particle is highlighted only when RandomUtil.nextInt(10) returns 0.
                if (RandomUtil.nextInt(10) == 0) {
                    flash.highlighted = true;
                }
                StageScroller.flashList.add(flash);
            }
        }
    }

    /**
     * Reads fixed records of a type byte and three shorts until the reader is empty.
     */
    public static void readParticles(Packet packet) {
        try {
            while (packet.reader().available() > 0) {
                final byte type = packet.reader().readByte();
                final short x = packet.reader().readShort();
                final short y = packet.reader().readShort();
                final short value = packet.reader().readShort();
                // The whole record is read before this check, and returning drops every record
                // still left in the packet.
                if (!CameraState.ready) {
                    return;
                }
                // A spawn is added while the queue holds 50 or fewer, so it can reach 51. Records
                // past that are read and discarded.
                if (BattleScreen2.spawnQueue.size() <= 50) {
                    final Particle2 spawn = new Particle2(type, x, y, value);
                    BattleScreen2.spawnQueue.add(spawn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first short is the message id; every remaining byte is the payload.
     */
    public final void dispatchMessage(Packet packet) {
        try {
            final short messageId = packet.reader().readShort();
            final byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            if (MessageRouter.isRecording()) Recorder.instance.add(new RecordedPacket(messageId, data));
            // Decoded once, before routing, so whichever cache the id selects gets the same
            // SpriteData. For example, id 23005 is stored in from23000 under the key "5".
            final SpriteData sprite = SpriteData.decode(data);
            // Each id range goes to its own cache, keyed by the offset into that range
            if (messageId >= 24000) {
                MessageRouter.from24000.put(new StringBuffer().append(messageId - 24000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 23000) {
                MessageRouter.from23000.put(new StringBuffer().append(messageId - 23000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 22000) {
                MessageRouter.from22000.put(new StringBuffer().append(messageId - 22000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 21000) {
                MessageRouter.from4000.put(new StringBuffer().append(messageId).toString(), new ResultHandler(sprite));
            } else if (messageId >= 20000) {
                MessageRouter.from20000.put(new StringBuffer().append(messageId - 20000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 10000) {
                MessageRouter.from10000.put(new StringBuffer().append(messageId - 10000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 9000) {
                MessageRouter.from9000.put(new StringBuffer().append(messageId - 9000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 8000) {
                MessageRouter.from8000.put(new StringBuffer().append(messageId - 8000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 7000) {
                MessageRouter.from7000.put(new StringBuffer().append(messageId - 7000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 6500) {
                MessageRouter.from6500.put(new StringBuffer().append(messageId - 6500).toString(), new ResultHandler(sprite));
            } else if (messageId >= 6000) {
                MessageRouter.from6000.put(new StringBuffer().append(messageId - 6000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 5000) {
                MessageRouter.from5000.put(new StringBuffer().append(messageId - 5000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 4000) {
                MessageRouter.from4000.put(new StringBuffer().append(messageId - 4000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 3000) {
                MessageRouter.from3000.put(new StringBuffer().append(messageId - 3000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 2000) {
                MessageRouter.from2000.put(new StringBuffer().append(messageId - 2000).toString(), new ResultHandler(sprite));
            } else if (messageId >= 1000) {
                MessageRouter.from1000.put(new StringBuffer().append(messageId - 1000).toString(), new ResultHandler(sprite));
            } else {
                MessageRouter.below1000.put(new StringBuffer().append(messageId).toString(), new ResultHandler(sprite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an actor already known by id and type. If none is found, the rest of the packet is
     * left unread. The shared fields come first. Kinds 2 and 3 then read spawn, grade, monster
     * type and colour, and every other kind reads avatar and, for entity type 2, guild fields.
     */
    public final void readEntityUpdate(Packet packet) {
        try {
            final short id = packet.reader().readShort();
            final byte entityType = packet.reader().readByte();
            Actor2 actor = null;
            actor = Actor2.find(id, entityType);
            if (actor != null) {
                final byte kind = packet.reader().readByte();
                actor.colorId = packet.reader().readByte();
                actor.styleId = packet.reader().readByte();
                // The team colour is applied only at the end. For kinds 2 and 3, a value of 3 is
                // turned into -1 first.
                byte teamColor = packet.reader().readByte();
                actor.team = packet.reader().readByte();
                actor.name = packet.reader().readUTF();
                actor.kind = kind;
                actor.level = packet.reader().readShort();
                actor.maxHp = packet.reader().readInt();
                actor.hp = packet.reader().readInt();

                if (actor.kind == 1) {
                    actor.aiMode = 4;
                }
                // Zero or negative hp clears the target and marks the actor dead; any positive hp
                // resets deathTicks.
                if (actor.hp <= 0) {
                    actor.setTarget((Actor2) null);
                    actor.dead = true;
                } else {
                    actor.deathTicks = 0;
                }
                if (actor.kind != 2 && actor.kind != 3) {
                    if (AppState.mapType == 4) {
                        actor.companion = new Actor(actor.id, actor.x, actor.y, 0, (byte) actor.direction);
                        actor.setFrames(4, 3);
                        actor.nameOffset = 100;
                        actor.step = 4;
                    } else {
                        actor.companion = null;
                        actor.setFrames(7, 7);
                        actor.nameOffset = 26;
                    }
                    actor.avatarType = packet.reader().readByte();
                    // This byte is read only to keep the stream aligned; its value is not used.
                    packet.reader().readByte();
                    if (entityType == 2) {
                        actor.guildName = packet.reader().readUTF();
                        actor.title = packet.reader().readUTF();
                    }
                    // On type 3 maps the arrival is reported to the server before the actor enters
                    // the event.
                    if (AppState.mapType == 3) {
                        Controller.getInstance().sendEntityJoined(id);
                        actor.enterEvent();
                    }
                    if (BattleScreen2.mode == 1) {
                        // Renumber the members of both teams
                        byte firstTeamIndex = 0;
                        byte secondTeamIndex = 0;
                        // Team 1 and team 2 members are numbered separately in list order, and
                        // other teams are left alone. Teams [1, 2, 1, 0] get indices 0, 0, 1 and
                        // an unchanged value.
                        for (int i = 0; i < BattleScreen2.entityList.size(); ++i) {
                            final Actor2 member;
                            if ((member = (Actor2) BattleScreen2.entityList.get(i)).team == 1) {
                                member.teamIndex = firstTeamIndex;
                                ++firstTeamIndex;
                            } else if (member.team == 2) {
                                member.teamIndex = secondTeamIndex;
                                ++secondTeamIndex;
                            }
                        }
                        // Locks onto the actor being updated only if mode is active and nothing is
                        // locked yet.
                        if (BattleScreen2.modeActive && BattleScreen2.lockedTarget == null) {
                            BattleScreen2.lockedTarget = actor;
                        }
                    }
                } else {
                    if (teamColor == 3) {
                        teamColor = -1;
                    }
                    // Kind 2 ends with aiMode 4 and kind 3 with aiMode 2.
                    actor.aiMode = 4;
                    if (actor.kind == 3) {
                        actor.aiMode = 2;
                    }
                    actor.spawnId = packet.reader().readShort();
                    final byte grade = packet.reader().readByte();
                    final short monsterType = packet.reader().readShort();
                    final byte colorId = packet.reader().readByte();
                    actor.setFrames(2, 2);
                    actor.colorId = colorId;
                    actor.monsterType = monsterType;
                    actor.setGrade(grade);
                    if (AppState.mapType == 4) {
                        actor.companion = new Actor(actor.id, actor.x, actor.y, 0, (byte) actor.direction);
                        actor.step = 4;
                    }
                }
                // updateState runs last, so it sees every field set above.
                actor.ready = true;
                actor.setTeamColor(teamColor);
                actor.updateState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles an actor leaving. The packet holds an id and an optional reason byte, and an empty
     * remainder returns at once. The local player's own id is ignored. An actor already marked
     * leaving is skipped, so a repeated event does not restart its exit.
     */
    public static void readEntityEvent(Packet packet) {
        try {
            final short id = packet.reader().readShort();
            if (packet.reader().available() == 0) {
                return;
            }
            final byte reason = packet.reader().readByte();
            if (id == BattleScreen2.player.id) {
                return;
            }
            final Actor2 actor;
            if ((actor = Actor2.find(id, (byte) 0)) != null && !actor.leaving) {
                actor.leaving = true;
                switch (reason) {
                    case 1:
                        actor.exitTicks = 8;
                        // The exit runs 8 ticks either way, but effect 31 appears only when
                        // canMove is set.
                        if (BattleScreen2.canMove) {
                            BattleScreen2.spawnEffect((short) 31, 0, actor.x, actor.y, (byte) actor.direction, null);
                        }
                        break;
                    case 2:
                        // An actor within 100 pixels of the left or right edge walks off that edge
                        // over 10 ticks. Anywhere else, effect 80 appears at half its height above
                        // its feet.
                        if (actor.x < 100) {
                            actor.exitTicks = 10;
                            actor.targetX = 0;
                        } else if (actor.x > Game.map.pixelWidth - 100) {
                            actor.exitTicks = 10;
                            actor.targetX = Game.map.pixelWidth;
                        } else {
                            BattleScreen2.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.direction, null);
                        }
                        break;
                    case 3:
                        if (actor.kind == 2 || actor.kind == 3) {
                            actor.exitTicks = 80;
                        } else {
                            // Finds the pickup entry with this actor's id and the first warp
                            // leaving the current map. The actor walks there using the pickup's x
                            // and the warp's columns 2 minus 1 and 4. If there is no pickup or no
                            // such warp, it falls through to effect 80.
                            for (int i = 0; i < BattleScreen2.pickups.size(); ++i) {
                                final Actor companion;
                                if ((companion = (Actor) BattleScreen2.pickups.get(i)).id == actor.id) {
                                    for (int j = 0; AppState.warps != null && j < AppState.warps.length; ++j) {
                                        if (AppState.warps[j][0] == Game.map.id) {
                                            actor.exitTicks = 80;
                                            actor.walkTo((byte) (AppState.warps[j][2] - 1), companion.x, AppState.warps[j][4]);
                                            return;
                                        }
                                    }
                                    break;
                                }
                            }
                            BattleScreen2.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.direction, null);
                        }
                        break;
                    default:
                        BattleScreen2.spawnEffect((short) 80, 0, actor.x, actor.y - actor.height / 2, (byte) actor.direction, null);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
