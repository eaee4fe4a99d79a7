/*
 * Decodes server packets and screen button presses for the game client, writing the results into
 * shared static state on World, Game, Config, CameraState, ScrollLayer and Cache. Packets cover
 * the character list, map data, entity updates, entity events, effect batches and cached resource
 * blobs. Map loading has two stages: handlePendingPacket reads the map id and then either parks
 * the reader in pendingPacket and pendingMapId when a configured transition matches, or calls
 * handleMapData at once. Every handler reads fields one after another from a single stream, so a
 * read order that differs from the sender's desynchronises every later field. Exceptions are
 * caught and printed, so a malformed packet can leave state partly updated.
 */
package game2;

import java.io.EOFException;

import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.Message;
import game2.com.silvershield.onepiece.ScreenInfo;

public final class PacketHandler extends BaseScreen {
public static Button actionSlot, secondSlot, thirdSlot, fourthSlot, fifthSlot, sixthSlot, seventhSlot, eighthSlot;

    static {
        Static.regClass(28);
        cinitclone();
    }

    /**
     * Holds a map packet whose map id has already been read, so that handleMapData can run on it
     * later with pendingMapId as the id.
     */
    public PacketReader pendingPacket = null;
    public short pendingMapId = 0;
    /**
     * Reset to 0 at the start of every handlePendingPacket call.
     */
    public static byte mapState;
    /**
     * Cleared when a map packet is deferred because a transition matched.
     */
    public static boolean dataLoaded;
    public static short itemIndex;
    public static short mapId;
    private int pendingCount = 0;
    public static short pingValue;
    public static byte[] payload;
    public static short mapLevel;
    public static Message[] resources;
    public static short primaryItemId;
    public static short lastItemId;
    public static byte flags;

    // Sets the static fields to their initial values
    public static void cinitclone() {
        mapState = 0;
        dataLoaded = false;
        itemIndex = 0;
        // The -1 values are what handleButton passes to sendAction and sendItems if nothing has
        // assigned these fields.
        mapId = -1;
        pingValue = 0;
        mapLevel = -1;
        primaryItemId = -1;
        lastItemId = -1;
        flags = 0;
    }

    /**
     * Dispatches on buttonId, and param means something different in each case; button ids not
     * listed here, such as 2, do nothing. Cases 0, 1 and 4 refresh the HUD after sending, and case
     * 5 only changes local flags.
     */
    public final void handleButton(int buttonId, int param) {
        switch (buttonId) {
            case 0:
                Client.getInstance().sendAction(mapId, (byte) param);
                Game.refreshHud();
                return;
            case 1:
                // A zero param sends no request, but the HUD is still refreshed.
                if (param != 0) {
                    Client.getInstance().sendRequest((byte) 0x02, pingValue, (byte) param);
                }
                Game.refreshHud();
                return;
            case 3:
                // Steps through Actor.units. The final entry is shown with no buttons; every
                // earlier entry gets a "next" button that carries id 3 and the same param back
                // into this case. For example, with 4 units and unitIndex 2, the index becomes 3,
                // which is at least 3, so units[3] is shown with a null group.
                Actor.unitIndex++;
                if (Actor.unitIndex >= Actor.units.length - 1) {
                    Game.dialog.show(null, Actor.units[Actor.units.length - 1], param, (byte) 2, false, 2, false);
                    return;
                }

                Group g = new Group();
                g.add(new Button(Strings.next, 3, param, this));
                Game.dialog.show(g, Actor.units[Actor.unitIndex], param, (byte) 2, false, 2, false);
                return;
            case 4:
                Client.getInstance().sendItems((byte) 3, (short) primaryItemId, (short) lastItemId);
                Game.refreshHud();
                return;
            case 5: {
                // Each param from 0 to 7 flips one World setting, and any other value changes
                // nothing.
                switch (param) {
                    case 0:
                        World.autoAttack = !World.autoAttack;
                        break;
                    case 1:
                        World.autoPickup = !World.autoPickup;
                        break;
                    case 2:
                        World.autoHeal = !World.autoHeal;
                        break;
                    case 3:
                        World.hideOtherPlayers = !World.hideOtherPlayers;
                        break;
                    case 4:
                        World.hideNames = !World.hideNames;
                        break;
                    case 5:
                        World.muteSound = !World.muteSound;
                        break;
                    case 6:
                        World.muteMusic = !World.muteMusic;
                        break;
                    case 7:
                        World.blockInvites = !World.blockInvites;
                        break;
                }
            }
            return;
            case 6:
                // The selection is sent with -1 unless the pet screen is current, in which case
                // its selected index is sent.
                byte petIndex = -1;
                if (Game.currentScreen == Game.petScreen) {
                    petIndex = (byte) Game.petScreen.selectedIndex;
                }
                Client.getInstance().sendSelection((byte) 1, petIndex, (short) param);
        }
    }

    /**
     * Saves the typed login credentials first, then rebuilds Timer.characters from the packet. It
     * opens the login screen when the packet lists no characters, and otherwise shows the Timer.
     */
    public static void loadEntities(PacketReader pr) {
        try {
            Storage.saveAccount(Game.loginScreen.usernameField.getText(), Game.loginScreen.passwordField.getText());
            Timer.characters.clear();
            // The count is a signed byte. A negative value skips the loop but is not equal to 0,
            // so the Timer is shown with an empty list.
            byte count = pr.stream().readByte();

            for (int i = 0; i < count; i++) {
                short pid = pr.stream().readShort();
                String name = pr.stream().readUTF();
                Actor player = new Dialog(pid, (byte) 0, name, 0, 0);

                player.charClass = pr.stream().readByte();
                player.level = pr.stream().readShort();
                player.headId = pr.stream().readShort();
                player.bodyId = pr.stream().readShort();
                short clanId = pr.stream().readShort();
                // A negative clan id means the character has no clan.
                if (clanId >= 0) {
                    player.clan = new Clan();
                    player.clan.id = clanId;
                    player.clan.kind = 10;
                }

                // Slots are prefilled with -1, and each slot has a presence byte; only a presence
                // byte of 1 is followed by a short item id. For example, with 3 slots, the bytes
                // 1,(5),0,1,(9) give [5,-1,9].
                byte miniSlotCount = pr.stream().readByte();
                short[] items = new short[miniSlotCount];
                for (int j = 0; j < items.length; j++) {
                    items[j] = -1;
                }
                for (int j = 0; j < miniSlotCount; j++) {
                    byte v = pr.stream().readByte();
                    if (v == 1) {
                        items[j] = pr.stream().readShort();
                    }
                }

                player.setEquipment(items);
                player.statusType = pr.stream().readByte();
                // The status value is present on the wire only when the status type is nonzero.
                if (player.statusType != 0) {
                    player.statusValue = pr.stream().readInt();
                }

                Timer.characters.add(player);
            }

            if (count == 0) {
                Screens.getInstance().open(Game.loginScreen);
            } else {
                Timer.getInstance().show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a map change. When a transition matches, the remaining payload is deferred and
     * nothing else is read now; otherwise the map data is parsed immediately.
     */
    public final void handlePendingPacket(PacketReader pr) {
        try {
            mapState = 0;
            // The current id is saved before the new one is read, so that matchTransition compares
            // against the map being left.
            Game.map.previousId = Game.map.id;
            short mid = pr.stream().readShort();
            if (matchTransition((int) mid)) {
                pendingMapId = mid;
                pendingPacket = pr;
                dataLoaded = false;
                return;
            }
            handleMapData(pr, mid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the rows of Config.transitions for the first row whose column 1 equals the new map id
     * and whose column 0 equals the previous map id. It then moves the player, passing column 2
     * minus one as a byte and columns 3 and 4 as coordinates. It returns false when the table is
     * null or when no row matches.
     */
    private static boolean matchTransition(int mapId) {
        if (Config.transitions != null) {
            for (int i = 0; i < Config.transitions.length; i++) {
                if (Config.transitions[i][1] == mapId) {
                    if (Config.transitions[i][0] == Game.map.previousId) {
                        World.player.moveTo((byte) (Config.transitions[i][2] - 1), (int) Config.transitions[i][3], (int) Config.transitions[i][4]);
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Clears the layers and the world, then reads the map fields in wire order: layer style,
     * direction, position, HP and MP, detail flag, map type, optional tile, object and door data,
     * background, weather, event data for type 3, and name. The resulting MapInfo is cached under
     * the map id.
     */
    public final void handleMapData(PacketReader pr, short mapId) {
        try {
            Game.layers.clear();
            World.reset();
            MapInfo mm = new MapInfo();

            Game.map.id = mapId;
            Camera.mapName = "";

            new StringBuffer("nhan map ve id=").append(Game.map.id).toString();

            Game.layers.style = pr.stream().readByte();

            // The direction is used only to start the map transition, and only when tile detail is
            // present.
            byte dir = pr.stream().readByte();
            World.player.moveTarget = null;

            World.player.x = pr.stream().readShort();
            World.player.y = pr.stream().readShort();
            // Setting the targets equal to the new position leaves the player with no pending
            // walk.
            World.player.targetX = World.player.x;
            World.player.targetY = World.player.y;

            World.player.maxHp = pr.stream().readInt();
            World.player.hp = pr.stream().readInt();
            World.player.maxMp = pr.stream().readInt();
            World.player.mp = pr.stream().readInt();
            byte hasDetail = pr.stream().readByte();
            byte[] a, b;
            byte mess = 0;
            // Undoes settings that belong to the previous map type before the new type replaces
            // Config.mapType.
            if (Config.mapType == 3) {
                World.player.eventMode = false;
            } else if (Config.mapType == 4) {
                Storage.restore(Storage.defaults);
            }

            Config.mapType = pr.stream().readByte();
            if (Config.mapType == 1) {
                // Map type 1 starts an intro countdown of 60.
                World.introTimer = 60;
            }

            if (hasDetail == 1) {
                Config.hasTiles = true;
                int alen = pr.stream().readInt();
                a = null;
                if (alen > 0) {
                    // Each blob length is checked against the bytes still available before any
                    // array is allocated; zero or a negative length leaves the blob null.
                    if (alen > pr.stream().available()) {
                        throw new EOFException("tile data length " + alen);
                    }
                    a = new byte[alen];
                    pr.stream().read(a);
                }
                mm.setTiles(a);
                Game.map.loadTiles(a);
                int blen = pr.stream().readInt();
                b = null;
                if (blen > 0) {
                    if (blen > pr.stream().available()) {
                        throw new EOFException("object data length " + blen);
                    }
                    b = new byte[blen];
                    pr.stream().read(b);
                }
                mm.setObjects(b);
                Game.layers.objectData = b;
                Config.doors.clear();
                mess = pr.stream().readByte();
                mm.doors.clear();
                // Each door is classified by its position. A door within 100 px of the left edge
                // gets side 0 and a label to its left, and one within 100 px of the right edge
                // gets side 1 and a label to its right. One within 100 px of the bottom gets side
                // 3, and any other door gets side 2 with y raised by 10 and its label at the
                // original y. The left test runs first, so corner doors count as left. For
                // example, with tileSize 24 and 50 columns the width is 1200, so a door at x 1150
                // is past 1100 and gets side 1 with its label at 1158.
                for (int i = 0; i < mess; i++) {
                    Particle p = new Particle();
                    p.label = pr.stream().readUTF();
                    p.x = pr.stream().readShort();
                    p.y = pr.stream().readShort();
                    mm.doors.add(p);

                    if (p.x < 100) {
                        p.side = 0;
                        p.labelX = p.x - 8;
                        p.labelY = p.y - 18;
                        p.arrow = 0;
                        p.dx = -1*1;
                    } else if (p.x > (Game.map.cols * Config.tileSize - 100)) {
                        p.side = 1;
                        p.arrow = 1;
                        p.labelX = p.x + 8;
                        p.labelY = p.y - 18;
                        p.dx = 1*1;
                    } else if (p.y > (Game.map.rows * Config.tileSize - 100)) {
                        p.side = 3;
                        p.arrow = 2;
                        p.labelX = p.x;
                        p.labelY = p.y - 20;
                        p.dy = 1*1;
                    } else {
                        p.y -= 10;
                        p.side = 2;
                        p.arrow = 2;
                        p.labelX = p.x;
                        p.labelY = (p.y + 10);
                        p.dy = -1*1;
                    }
                    Config.doors.add(p);
                }

            } else {
                Config.hasTiles = false;
                // Without tile data, map type 5 builds the scrolling layout instead.
                if (Config.mapType == 5) {
                    resetMapLayout(false);
                }
            }
            CameraState.bgType = pr.stream().readByte();
            CameraState.bgId = pr.stream().readShort();
            mm.bgType = CameraState.bgType;
            mm.bgId = CameraState.bgId;
            CameraState.ready = true;
            if (hasDetail == 1) {
                Game.mapTransition.start(dir);
            }
            byte sx = pr.stream().readByte();
            byte sy = pr.stream().readByte();
            CameraState.bgLayer = pr.stream().readByte();
            // A negative first weather byte means no weather effect.
            if (sx < 0) {
                World.weather = null;
            } else {
                World.weather = new Effect3(sx, sy);
            }

            // Only type 3 maps carry this block: a count, that many pairs of bytes into
            // Actor.pairTable, and then an event title.
            if (Config.mapType == 3) {
                Client.getInstance().requestState((byte) 0);
                GameState.state = GameState.eventState;
                byte hwd = pr.stream().readByte();
                Actor.pairTable = ArrayUtil.newByteMatrix(hwd, 2);
                for (int i = 0; i < hwd; i++) {
                    for (int j = 0; j < 2; j++) {
                        Actor.pairTable[i][j] = pr.stream().readByte();
                    }
                }
                GameState.eventTitle = pr.stream().readUTF();
            }
            Camera.mapName = pr.stream().readUTF();
            mm.name = Camera.mapName;
            // The cache key is the decimal text of the map id.
            MapInfo.cache.put(new StringBuffer().append(mapId).toString(), mm);
            // Type 4 maps mount the player and add an overlay unless light mode is on.
            if (Config.mapType == 4) {
                World.player.mount = new Creature(World.player.id, World.player.x, World.player.y, 0, (byte) World.player.direction);
                World.player.setAnimation(4, 3);
                World.player.moveMode = 4;
                if (!Game.lightMode) {
                    World.overlay = new Effect3((byte) 4,
                            (byte) 0);
                }
            } else {
                // Type 5 maps are excluded here, so they keep the mount that resetMapLayout
                // created.
                if (Config.hasTiles && Config.mapType != 5) {
                    World.player.mount = null;
                    World.player.setAnimation(7, 7);
                    World.overlay = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the side-scrolling scene and mounts the player. When reverse is true, the ground
     * sits at 3/5 of the screen height, the speed is 8, and the player starts at x 0, 20 px below
     * the ground. Otherwise the ground sits at 4/5 of the height, the speed is 6, and the player
     * starts at width/3 on the ground. For example, a height of 320 gives a groundY of 192 or 256.
     */
    public static void resetMapLayout(boolean reverse) {
        ScrollLayer.reset((byte) 0);
        Game.layers.objectData = null;
        Assets.scrollOffset.x = 0;
        Assets.scrollOffset.y = 0;
        ScrollLayer.centerX = ScreenInfo.width / 3;

        if (reverse) {
            ScrollLayer.reversed = true;
            ScrollLayer.groundY = (ScreenInfo.height / 5) * 3;
            ScrollLayer.speed = 8;
            World.player.x = 0;
            World.player.y = ScrollLayer.groundY + 20;
        } else {
            ScrollLayer.reversed = false;
            ScrollLayer.groundY = ((ScreenInfo.height / 5) * 4);
            ScrollLayer.speed = 6;
            World.player.x = ScrollLayer.centerX;
            World.player.y = ScrollLayer.groundY;
        }

        World.player.facing = 2;
        World.player.direction = 2;
        World.player.mount = new Creature(World.player.id, World.player.x, World.player.y, 0, (byte) World.player.direction);
        World.player.mount.setLook(World.player.skinId, World.player.styleId);
        GameState.flashing = false;
        GameState.flashTime = 0;

        World.player.nextAction = 2;
        World.player.action = 2;
        ScrollLayer.offsetX = 0;
        // The horizon sits 40 px above the ground, and the tile columns below are sized from it.
        ScrollLayer.horizonY = ScrollLayer.groundY - 40;
        ScrollLayer.topRow.clear();
        ScrollLayer.tiles.clear();
        ScrollLayer.sprites.clear();
        ScrollLayer.effects.clear();
        ScrollLayer.overlays.clear();
        // One 24 px column is created per screen slice plus 4 spare columns, so a width of 240
        // gives 14. The top row slopes 5 px per column, downward when reversed and upward
        // otherwise.
        int imgW = ScreenInfo.width / 24 + 4;

        for (int i = 0; i < imgW; i++) {
            Particle p = new Particle();
            p.x = i * 24;
            if (reverse) {
                p.y = i * 5;
            } else {
                p.y = -i * 5;
            }
            p.frame = MathUtil.random(7);
            ScrollLayer.topRow.add(p);

        }

        // Column i gets h/24 + 1 tiles, because j runs up to tm inclusive. For example, a height
        // of 320 with the horizon at 216 gives h = 110 for column 0, so tm is 4 and the column has
        // 5 tiles.
        for (int i = 0; i < ScreenInfo.width / 24 + 2; i++) {
            int h = ((ScreenInfo.height - ScrollLayer.horizonY) + (i * 10)) + 6;
            int tm = h / 24;
            for (int j = 0; j <= tm; j++) {
                Particle p = new Particle();
                p.x = i * 24;
                if (reverse) {
                    p.y = (i * 5) - 6 + (j * 24);
                } else {
                    p.y = -(i * 5) - 6 + (j * 24);
                }

                p.frame = MathUtil.random(7);
                if (MathUtil.random(10) == 0) {
                    p.highlighted = true;
                }
                ScrollLayer.tiles.add(p);
            }
        }

    }

    /**
     * Reads 7-byte records (a kind byte and three shorts) until the stream is empty, and queues
     * each one as an EffectEvent.
     */
    public static void handleParticleBatch(PacketReader pr) {
        try {
            while (pr.stream().available() > 0) {
                byte kd = pr.stream().readByte();
                short s1 = pr.stream().readShort();
                short s2 = pr.stream().readShort();
                short s3 = pr.stream().readShort();
                // The check comes after a record has been read. If the camera is not ready, that
                // record and the rest of the packet are dropped.
                if (!CameraState.ready) {
                    return;
                }
                // A record is added only while the list holds 50 or fewer events, so this method
                // grows the list to at most 51.
                if (World.effectEvents.size() <= 50) {
                    EffectEvent p = new EffectEvent(kd, s1, s2, s3);
                    World.effectEvents.add(p);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a short id followed by the remaining bytes as a blob. The blob is queued for the cache
     * writer when caching is on, then parsed into a Message and stored as a Frame.
     */
    public final void handleCacheRoute(PacketReader pr) {
        try {
            short id = pr.stream().readShort();
            byte[] ab = new byte[pr.stream().available()];
            pr.stream().read(ab);
            if (Cache.isEnabled()) {
                CacheWriter.queue.add(new CacheEntry(id, ab));
            }
            Message m = Message.fromBytes(ab);
            short id2 = id;
            Message m2 = m;
            // The id range selects the table; the key is the id within that range
            if (id2 >= 24000) {
                // Within a range, the key is the offset from the range start; for example, id 6712
                // is stored in range6500 under "212".
                Cache.range24000.put(new StringBuffer().append(id2 - 24000).toString(), new Frame(m2));
            } else if (id2 >= 23000) {
                Cache.range23000.put(new StringBuffer().append(id2 - 23000).toString(), new Frame(m2));
            } else if (id2 >= 22000) {
                Cache.range22000.put(new StringBuffer().append(id2 - 22000).toString(), new Frame(m2));
            } else if (id2 >= 21000) {
                Cache.range4000.put(new StringBuffer().append(id2).toString(), new Frame(m2));
            } else if (id2 >= 20000) {
                Cache.range20000.put(new StringBuffer().append(id2 - 20000).toString(), new Frame(m2));
            } else if (id2 >= 10000) {
                Cache.range10000.put(new StringBuffer().append(id2 - 10000).toString(), new Frame(m2));
            } else if (id2 >= 9000) {
                Cache.range9000.put(new StringBuffer().append(id2 - 9000).toString(), new Frame(m2));
            } else if (id2 >= 8000) {
                Cache.range8000.put(new StringBuffer().append(id2 - 8000).toString(), new Frame(m2));
            } else if (id2 >= 7000) {
                Cache.range7000.put(new StringBuffer().append(id2 - 7000).toString(), new Frame(m2));
            } else if (id2 >= 6500) {
                Cache.range6500.put(new StringBuffer().append(id2 - 6500).toString(), new Frame(m2));
            } else if (id2 >= 6000) {
                Cache.range6000.put(new StringBuffer().append(id2 - 6000).toString(), new Frame(m2));
            } else if (id2 >= 5000) {
                Cache.range5000.put(new StringBuffer().append(id2 - 5000).toString(), new Frame(m2));
            } else if (id2 >= 4000) {
                Cache.range4000.put(new StringBuffer().append(id2 - 4000).toString(), new Frame(m2));
            } else if (id2 >= 3000) {
                Cache.range3000.put(new StringBuffer().append(id2 - 3000).toString(), new Frame(m2));
            } else if (id2 >= 2000) {
                Cache.range2000.put(new StringBuffer().append(id2 - 2000).toString(), new Frame(m2));
            } else if (id2 >= 1000) {
                Cache.range1000.put(new StringBuffer().append(id2 - 1000).toString(), new Frame(m2));
            } else {
                Cache.range0.put(new StringBuffer().append(id2).toString(), new Frame(m2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an actor found by id and type. When no actor matches, the rest of the packet is left
     * unread. Fields shared by all actors come first, followed by a branch that depends on the
     * actor type, and the slot is applied only after both parts.
     */
    public final void handleEntityUpdate(PacketReader pr) {

        try {
            short cid = pr.stream().readShort();
            byte type = pr.stream().readByte();
            Actor player = Actor.find((int) cid, type);
            if (player != null) {
                byte sex = pr.stream().readByte();
                player.styleId = pr.stream().readByte();
                player.rankId = pr.stream().readByte();
                byte slot = pr.stream().readByte();
                player.team = pr.stream().readByte();
                player.name = pr.stream().readUTF();
                player.actorType = sex;

                player.level = pr.stream().readShort();
                player.maxHp = pr.stream().readInt();
                player.hp = pr.stream().readInt();

                if (player.actorType == 1) {
                    player.sizeClass = 4;
                }

                // At zero or negative HP the actor's target is cleared and it is marked dead;
                // otherwise its death timer is reset.
                if (player.hp <= 0) {
                    player.setTarget((Actor) null);
                    player.dead = true;
                } else {
                    player.deadTime = 0;
                }
                // Types 2 and 3 turn slot 3 into -1, use size class 4 (2 for type 3), and read
                // four extra fields. The style read earlier is replaced by the team-combo byte.
                if (player.actorType == 2 || player.actorType == 3) {
                    if (slot == 3) {
                        slot = -1;
                    }
                    player.sizeClass = 4;
                    if (player.actorType == 3) {
                        player.sizeClass = 2;
                    }
                    player.templateId = pr.stream().readShort();
                    byte pathLine = pr.stream().readByte();
                    short distance = pr.stream().readShort();
                    byte teamCombo = pr.stream().readByte();
                    player.setAnimation(2, 2);
                    player.styleId = teamCombo;
                    player.range = distance;
                    player.setPath(pathLine);
                    if (Config.mapType == 4) {
                        player.mount = new Creature(player.id,
                                player.x, player.y, 0, (byte) player.direction);
                        player.moveMode = 4;
                    }
                } else {
                    if (Config.mapType == 4) {
                        player.mount = new Creature(player.id, player.x, player.y, 0, (byte) player.direction);
                        player.setAnimation(4, 3);
                        player.hitHeight = 100;
                        player.moveMode = 4;
                    } else {
                        player.mount = null;
                        player.setAnimation(7, 7);
                        player.hitHeight = 26;
                    }
                    player.charClass = pr.stream().readByte();
                    // This byte is read only to keep the stream aligned and is discarded.
                    pr.stream().readByte();
                    // Guild name and title follow only when the entity type is 2.
                    if (type == 2) {
                        player.guildName = pr.stream().readUTF();
                        player.guildTitle = pr.stream().readUTF();
                    }
                    if (Config.mapType == 3) {
                        Client.getInstance().requestEntity(cid);
                        player.updateEventInfo();
                    }

                    // In team mode 1, every actor in list order is renumbered within its team. For
                    // example, teams [1,2,1] receive indices 0, 0 and 1.
                    if (World.teamMode == 1) {
                        byte firstId = 0;
                        byte secondId = 0;
                        for (int n = 0; n < World.actors.size(); n++) {
                            Actor plz = (Actor) World.actors.get(n);
                            if (plz.team == 1) {
                                plz.teamIndex = firstId;
                                firstId++;
                            } else if (plz.team == 2) {
                                plz.teamIndex = secondId;
                                secondId++;
                            }

                        }
                        // When auto-targeting is on and no target is set, the first actor updated
                        // here becomes the target.
                        if (World.autoTargetEnabled && World.autoTarget == null) {
                            World.autoTarget = player;
                        }
                    }
                }
                player.initialized = true;
                player.setSlot(slot);
                player.onUpdated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies an event to another actor. It stops early when the packet has no event byte, when
     * the id is the local player's, or when the actor is missing or busy. The actor is marked busy
     * before the event is handled.
     */
    public static void handleEntityEvent(PacketReader pr) {
        try {
            short id = pr.stream().readShort();
            int sum = pr.stream().available();
            if (sum == 0) {
                return;
            }

            byte event = pr.stream().readByte();
            if (id == World.player.id) {
                return;
            }
            Actor t = Actor.find(id, (byte) 0);

            if (t == null || t.busy) {
                return;
            }

            t.busy = true;
            switch (event) {
                case 1: {
                    t.state = 8;
                    // Effect 31 is spawned only when effects are enabled; the state change happens
                    // either way.
                    if (World.showEffects) {
                        World.spawnEffect((short) 31, 0, t.x, t.y,
                                (byte) t.direction, null);
                    }
                }
                break;

                case 2: {
                    // An actor within 100 px of either map edge is set to state 10, heading to x 0
                    // or to the map's pixel width. Anywhere else, it only gets effect 80 at half
                    // its height.
                    if (t.x < 100) {
                        t.state = 10;
                        t.targetX = 0;
                        return;
                    }
                    if (t.x > (Game.map.pixelWidth - 100)) {
                        t.state = 10;
                        t.targetX = Game.map.pixelWidth;
                        return;
                    }
                    World.spawnEffect((short) 80, 0, t.x,
                            t.y - (t.height / 2), (byte) t.direction, null);
                    return;
                }
                case 3: {
                    if (t.actorType == 2 || t.actorType == 3) {
                        t.state = 80;
                        return;
                    }
                    // Uses the first creature owned by the actor and the first transition row
                    // whose source is the current map, and moves the actor to that row's target
                    // using the creature's x. When no owned creature exists or no row matches,
                    // execution falls through to the default effect.
                    for (int i = 0; i < World.creatures.size(); i++) {
                        Creature cr = (Creature) World.creatures.get(i);
                        if (cr.ownerId == t.id) {
                            for (int j = 0; Config.transitions != null && j < Config.transitions.length; j++) {
                                if (Config.transitions[j][0] == Game.map.id) {

                                    t.state = 80;
                                    t.moveTo((byte) (Config.transitions[j][2] - 1), cr.x, Config.transitions[j][4]);
                                    return;
                                }
                            }
                            break;
                        }
                    }
                }
                // Reached for unknown events and through fall-through from case 3.
                default: {
                    World.spawnEffect((short) 80, 0, t.x, t.y
                            - (t.height / 2), (byte) t.direction, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
