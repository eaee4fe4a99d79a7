/*
 * Decodes server packets into client state kept in static fields of Game, World, Tuning,
 * CameraState and the Display2 picture caches, and sends dialog button choices back to the server.
 * A character-list packet rebuilds Timer.current. A map-change packet is first checked against the
 * transition table in Tuning.tuples: on a match it is parked in pendingPacket and pendingMapId,
 * otherwise readMapData decodes it at once, resetting the world, caching a TileMap and placing the
 * hero. Other readers queue effects, store pictures by id range, refresh one actor or start its
 * removal. Each packet reader catches any exception, prints it, and keeps whatever state was set
 * before the failure.
 */
package game;

// Handles incoming server packets: the character list, map changes, actor updates,
// actor removal and resource data.
public final class PacketHandler extends BaseScreen {
    public static Button firstButton;
    public static Button secondButton;
    public static Button thirdButton;
    public static Button fourthButton;
    public static Button fifthButton;
    public static Button sixthButton;
    public static Button seventhButton;
    public static Button eighthButton;

    public static game.com.silvershield.onepiece.Resource[] resources;
    /**
     * Holds the reader of a map-change packet whose transition was started, positioned just after
     * the map id; that id is kept in pendingMapId because readMapData takes it as a separate
     * argument.
     */
    public PacketReader pendingPacket = null;
    public short pendingMapId = 0;
    /**
     * Reset to 0 at the start of every map-change packet.
     */
    public static byte mapStep;
    /**
     * Cleared whenever a map packet is parked in pendingPacket.
     */
    public static boolean pendingProcessed;
    public static short selectedValue;
    /**
     * Sent with the chosen option when dialog action 0 is pressed; starts at -1.
     */
    public static short selBox;
    /**
     * Sent with the chosen option when dialog action 1 is pressed.
     */
    public static short selectedTarget;
    private int lastPollTick = 0;
    public static byte[] hero_pic_bytes;
    public static short hero_pic_x;
    /**
     * packetContext and packetArg are sent together by dialog action 4; both start at -1.
     */
    public static short packetContext;
    public static short packetArg;
    public static byte loginMode;

    static {
        Static.regClass(28);
        // Applies the start values when the class is first loaded; cinitclone can be called again
        // later to put them back.
        PacketHandler.cinitclone();
    }

    /**
     * selBox, hero_pic_x, packetContext and packetArg start at -1 and the other scalar fields at 0
     * or false; the buttons, resources and hero_pic_bytes are not touched.
     */
    public static void cinitclone() {
        mapStep = 0;
        pendingProcessed = false;
        selectedValue = 0;
        selBox = -1;
        selectedTarget = 0;
        hero_pic_x = -1;
        packetContext = -1;
        packetArg = -1;
        loginMode = 0;
    }

    /**
     * uiLabelId picks the action and srcLabelId is the option chosen. Actions 0, 1 and 4 send a
     * choice to the server and close the dialog, 3 pages through Actor.chainList, 5 toggles a
     * World option, and 6 sends an item choice but leaves the dialog open; any other id does
     * nothing.
     */
    public final void dispatchAction(int uiLabelId, int srcLabelId) {
        switch (uiLabelId) {
            case 0:
                // srcLabelId is narrowed to a byte, so only values up to 127 keep their sign.
                Client.getInstance().sendBoxChoice(PacketHandler.selBox, (byte)srcLabelId);
                Game.hideDialog();
                return;
            case 1:
                // Option 0 closes the dialog without sending anything.
                if (srcLabelId != 0) {
                    Client.getInstance().sendTargetChoice((byte)2, PacketHandler.selectedTarget, (byte)srcLabelId);
                }
                Game.hideDialog();
                return;
            case 3:
                {
                    // Pages through the texts; every page but the last gets a button that comes back here
                    if (++Actor.cursorIndex >= Actor.chainList.length - 1) {
                        Game.dialog.add(null, Actor.chainList[Actor.chainList.length - 1], srcLabelId, (byte)2, false, 2, false);
                        return;
                    }
                    game.com.silvershield.onepiece.EntityList menu = new game.com.silvershield.onepiece.EntityList();
                    // srcLabelId is passed on unchanged, so every page keeps the same dialog id.
                    menu.add(new Button(Strings.next, 3, srcLabelId, this));
                    Game.dialog.add(menu, Actor.chainList[Actor.cursorIndex], srcLabelId, (byte)2, false, 2, false);
                    return;
                }
            case 4:
                Client.getInstance().sendContextRequest((byte)3, PacketHandler.packetContext, PacketHandler.packetArg);
                Game.hideDialog();
                return;
            case 5:
                // Options 0 to 7 map in order to firstOption through eighthOption; other values
                // are ignored, and the dialog stays open so several toggles can be made.
                switch (srcLabelId) {
                    case 0:
                        World.firstOption = !World.firstOption;
                        return;
                    case 1:
                        World.secondOption = !World.secondOption;
                        return;
                    case 2:
                        World.thirdOption = !World.thirdOption;
                        return;
                    case 3:
                        World.fourthOption = !World.fourthOption;
                        return;
                    case 4:
                        World.fifthOption = !World.fifthOption;
                        return;
                    case 5:
                        World.sixthOption = !World.sixthOption;
                        return;
                    case 6:
                        World.seventhOption = !World.seventhOption;
                        return;
                    case 7:
                        World.eighthOption = !World.eighthOption;
                        return;
                }
                return;
            case 6:
                {
                    byte slot = (byte)(-1);
                    // The comparison is by reference, so the slot is only sent when both fields
                    // hold the same item object; otherwise -1 is sent.
                    if (Game.currentItem == Game.selectedItem) {
                        slot = (byte)Game.selectedItem.slotIndex;
                    }
                    // The break only leaves the switch, so this action never hides the dialog.
                    Client.getInstance().sendItemChoice((byte)1, slot, (short)srcLabelId);
                    break;
                }
        }
    }

    /**
     * Each actor record holds an id, a UTF name, faction, maxHp, attack, defense, a status icon
     * id, a frame count with a presence byte and optional short per frame, and an extra flag with
     * an optional int. An empty list enters the equipment screen; otherwise the timer list is
     * refreshed. If decoding fails partway, the actors already read stay in Timer.current and
     * neither screen change happens.
     */
    public static void readEntities(PacketReader reader) {
        try {
            // The server and port typed on the login screen are stored before the list is
            // replaced.
            DataCache.store(Game.loginScreen.server.getText(), Game.loginScreen.port.getText());
            Timer.current.clear();
            // The count is a signed byte, so a list holds at most 127 actors.
            byte count = reader.stream().readByte();

            for(int i = 0; i < count; ++i) {
                short actorId = reader.stream().readShort();
                String name = reader.stream().readUTF();
                // Each entry is built as a Dialog at position 0, 0.
                Actor actor = new Dialog(actorId, (byte)0, name, 0, 0);
                actor.faction = reader.stream().readByte();
                actor.maxHp = reader.stream().readShort();
                actor.attack = reader.stream().readShort();
                actor.defense = reader.stream().readShort();
                short iconId = reader.stream().readShort();
                // A negative icon id means no status; otherwise a status with timer 10 is
                // attached.
                if(iconId >= 0) {
                    actor.statusInfo = new StatusInfo();
                    actor.statusInfo.iconId = iconId;
                    actor.statusInfo.timer = 10;
                }

                byte frameCount = reader.stream().readByte();
                short[] frames = new short[frameCount];
                int j;
                // Filling with -1 first keeps absent slots at -1.
                for(j = 0; j < frames.length; ++j) {
                    frames[j] = (short)-1;
                }

                // Only the slots flagged as present carry a value
                for(j = 0; j < frameCount; ++j) {
                    // With frameCount 3 and flags 1, 0, 1 followed by shorts 5 and 9, the frames
                    // become {5, -1, 9}.
                    byte present = reader.stream().readByte();
                    if(present == 1) {
                        frames[j] = reader.stream().readShort();
                    }
                }

                actor.setFrames(frames);
                actor.hasExtra = reader.stream().readByte();
                // The extra int is on the wire only when the flag byte is non-zero.
                if(actor.hasExtra != 0) {
                    actor.extraValue = reader.stream().readInt();
                }

                Timer.current.add(actor);
            }

            if(count == 0) {
                EquipMenu.getInstance().enter(Game.loginScreen);
            } else {
                Timer.getInstance().refresh();
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    /**
     * Reads only the map id, then either parks the packet or hands it straight to readMapData.
     */
    public final void readPendingPacket(PacketReader reader) {
        try {
            mapStep = 0;
            // Must run before tryHandleTrigger, which matches transitions against the map being
            // left.
            Game.map.previousMapId = Game.map.mapId;
            short mapId = reader.stream().readShort();
            if(tryHandleTrigger(mapId)) {
                // The map data is kept and loaded later
                this.pendingMapId = mapId;
                // The reader is kept as is, so the next read from it starts at the map data that
                // follows the id.
                this.pendingPacket = reader;
                pendingProcessed = false;
            } else {
                this.readMapData(reader, mapId);
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    // Looks for a transition from the previous map to the given one and starts it on the hero
    private static boolean tryHandleTrigger(int mapId) {
        // Each tuple holds the map left, the map entered, a state plus one, and x and y. The first
        // match wins: with previous map 5 and new map 7, tuple {5, 7, 3, 120, 40} calls
        // setState(2, 120, 40) and returns true. A null table never matches.
        if(Tuning.tuples != null) {
            for(int i = 0; i < Tuning.tuples.length; ++i) {
                if(Tuning.tuples[i][1] == mapId && Tuning.tuples[i][0] == Game.map.previousMapId) {
                    int state = Tuning.tuples[i][2] - 1;
                    int posX = Tuning.tuples[i][3];
                    int posY = Tuning.tuples[i][4];
                    World.hero.setState((byte)state, posX, posY);
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Reads in this order: flag, view argument, hero x and y, hp, gold, mp and exp as ints, a
     * map-data flag and the new dialog type. When map data follows, the tile and body byte blocks
     * and the gate list come next; then camera mode and limit, marker x and y and phase, a grid
     * and name for dialog type 3, and the title. The TileMap is cached under the map id, and the
     * dialog type decides how the hero is set up.
     */
    public final void readMapData(PacketReader reader, short mapId) {
        try {
            // The old map data and world are cleared before any read, so a failed packet leaves an
            // empty world.
            Game.mapData.clear();
            World.clear();
            TileMap tileMap = new TileMap();
            Game.map.mapId = mapId;
            // Emptied first so that it stays empty if decoding fails before the title is read.
            Camera.title = "";
            (new StringBuffer()).append("nhan map ve id=").append(Game.map.mapId).toString();
            Game.mapData.flag = reader.stream().readByte();
            // Read here but applied only after the camera fields, and only when map data is
            // present.
            byte viewArg = reader.stream().readByte();
            World.hero.lockedTarget = null;
            World.hero.posX = reader.stream().readShort();
            World.hero.posY = reader.stream().readShort();
            // The target is set to the new position, replacing any target left from the previous
            // map.
            World.hero.targetX = World.hero.posX;
            World.hero.targetY = World.hero.posY;
            World.hero.hp = reader.stream().readInt();
            World.hero.gold = reader.stream().readInt();
            World.hero.mp = reader.stream().readInt();
            World.hero.exp = reader.stream().readInt();
            byte hasMapData = reader.stream().readByte();
            // These checks see the dialog type of the map being left, since the new one is read
            // only afterwards: type 3 makes the hero inactive and type 4 restores the stored
            // snapshot.
            if(Tuning.dialogType == 3) {
                World.hero.active = false;
            } else if(Tuning.dialogType == 4) {
                DataCache.restore(DataCache.snapshot);
            }

            Tuning.dialogType = reader.stream().readByte();
            // Dialog type 1 sets the world cooldown to 60.
            if(Tuning.dialogType == 1) {
                World.cooldown = 60;
            }

            // A zero or negative block length leaves the array null; a length larger than the
            // bytes left throws EOFException, which the outer catch swallows with the map
            // half-built.
            if(hasMapData == 1) {
                Tuning.flag = true;
                int length = reader.stream().readInt();
                byte[] tileBytes = null;
                if(length > 0) {
                    if(length > reader.stream().available()) {
                        throw new java.io.EOFException();
                    }
                    tileBytes = new byte[length];
                    reader.stream().read(tileBytes);
                }

                tileMap.setTileBytes(tileBytes);
                // The map is loaded from the same array the TileMap keeps.
                Game.map.load(tileBytes);
                length = reader.stream().readInt();
                byte[] bodyBytes = null;
                if(length > 0) {
                    if(length > reader.stream().available()) {
                        throw new java.io.EOFException();
                    }
                    bodyBytes = new byte[length];
                    reader.stream().read(bodyBytes);
                }

                tileMap.setBodyBytes(bodyBytes);
                Game.mapData.bodyBytes = bodyBytes;
                Tuning.particles.clear();
                // Gates are read as a UTF label and x, y shorts; Tuning.particles and the TileMap
                // list both receive every gate.
                byte gateCount = reader.stream().readByte();
                tileMap.list.clear();

                for(int i = 0; i < gateCount; ++i) {
                    Particle gate = new Particle();
                    gate.label = reader.stream().readUTF();
                    gate.x = reader.stream().readShort();
                    gate.y = reader.stream().readShort();
                    tileMap.list.add(gate);
                    // Label position and direction depend on the map edge the entry is near
                    if(gate.x < 100) {
                        gate.side = 0;
                        gate.labelX = gate.x - 8;
                        gate.labelY = gate.y - 18;
                        gate.align = 0;
                        gate.dir = -1;
                    } else if(gate.x > Game.map.width * Tuning.scale - 100) {
                        gate.side = 1;
                        gate.align = 1;
                        gate.labelX = gate.x + 8;
                        gate.labelY = gate.y - 18;
                        gate.dir = 1;
                    } else if(gate.y > Game.map.height * Tuning.scale - 100) {
                        gate.side = 3;
                        gate.align = 2;
                        gate.labelX = gate.x;
                        gate.labelY = gate.y - 20;
                        gate.verticalDir = 1;
                    } else {
                        // y is moved up 10 before labelY is taken as y + 10, so the label sits at
                        // the position that was read.
                        gate.y -= 10;
                        gate.side = 2;
                        gate.align = 2;
                        gate.labelX = gate.x;
                        gate.labelY = gate.y + 10;
                        gate.verticalDir = -1;
                    }

                    Tuning.particles.add(gate);
                }
            } else {
                Tuning.flag = false;
                // With no map data, dialog type 5 builds the scrolling scenery layout instead of a
                // tile map.
                if(Tuning.dialogType == 5) {
                    setupMapLayout(false);
                }
            }

            // The camera fields are present whether or not map data was sent.
            CameraState.mode = reader.stream().readByte();
            CameraState.limit = reader.stream().readShort();
            tileMap.cameraMode = CameraState.mode;
            tileMap.cameraLimit = CameraState.limit;
            CameraState.active = true;
            if(hasMapData == 1) {
                // The view argument read earlier is applied only here, after the camera fields are
                // set.
                Game.mapView.apply(viewArg);
            }

            byte markerX = reader.stream().readByte();
            byte markerY = reader.stream().readByte();
            CameraState.phase = reader.stream().readByte();
            // A negative marker x removes the map marker.
            if(markerX < 0) {
                World.mapMarker = null;
            } else {
                World.mapMarker = new Point(markerX, markerY);
            }

            // Dialog type 3 switches the client mode, sets the default state, and reads a row
            // count followed by two bytes per row into Actor.grid, then a name.
            if(Tuning.dialogType == 3) {
                Client.getInstance().setMode((byte)0);
                GameState.defaultState = GameState.aggroState;
                byte rows = reader.stream().readByte();
                Actor.grid = ArrayUtil.newMatrix(rows, 2);

                for(byte row = 0; row < rows; ++row) {
                    for(byte col = 0; col < 2; ++col) {
                        Actor.grid[row][col] = reader.stream().readByte();
                    }
                }

                GameState.name = reader.stream().readUTF();
            }

            Camera.title = reader.stream().readUTF();
            tileMap.title = Camera.title;
            // The cache key is the map id written in decimal.
            TileMap.cache.put((new StringBuffer()).append(mapId).toString(), tileMap);
            // Type 4 gives the hero a path node and frames 4, 3; without map data, or with type 5,
            // the hero is left as it is; otherwise the path and mode marker are cleared and frames
            // 7, 7 are set.
            if(Tuning.dialogType == 4) {
                World.hero.path = new PathNode(World.hero.id, World.hero.posX, World.hero.posY, 0, (byte)World.hero.facing);
                World.hero.setFrame(4, 3);
                World.hero.spriteMode = 4;
                // The mode marker is only set when markers are not disabled.
                if(!Game.markerDisabled) {
                    World.modeMarker = new Point((byte)4, (byte)0);
                }

            } else if(!Tuning.flag || Tuning.dialogType == 5) {
                return;
            } else {
                World.hero.path = null;
                World.hero.setFrame(7, 7);
                World.modeMarker = null;
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
            return;
        }
    }

    /**
     * On a 240 by 320 screen, horizonY is 80; the normal layout puts groundY at (320 / 5) << 2 =
     * 256 and the hero at 80, 256, while the alternate one puts groundY at 64 * 3 = 192 and the
     * hero at 0, 212. Scroll speed is 6 or 8.
     */
    public static void setupMapLayout(boolean alternate) {
        SceneryLayer.setMode((byte)0);
        Game.mapData.bodyBytes = null;
        Assets.offset.x = 0;
        Assets.offset.y = 0;
        // horizonY comes from the screen width and doubles as the hero's x in the normal layout.
        SceneryLayer.horizonY = game.com.silvershield.onepiece.Screen.width / 3;
        if(alternate) {
            SceneryLayer.altMode = true;
            SceneryLayer.groundY = game.com.silvershield.onepiece.Screen.height / 5 * 3;
            SceneryLayer.scrollSpeed = 8;
            World.hero.posX = 0;
            World.hero.posY = SceneryLayer.groundY + 20;
        } else {
            SceneryLayer.altMode = false;
            SceneryLayer.groundY = game.com.silvershield.onepiece.Screen.height / 5 << 2;
            SceneryLayer.scrollSpeed = 6;
            World.hero.posX = SceneryLayer.horizonY;
            World.hero.posY = SceneryLayer.groundY;
        }

        World.hero.hpBar = 2;
        World.hero.facing = 2;
        // The path node is built after the position is set, so it starts at the new hero position.
        World.hero.path = new PathNode(World.hero.id, World.hero.posX, World.hero.posY, 0, (byte)World.hero.facing);
        World.hero.path.init(World.hero.pathBase, World.hero.labelBase);
        GameState.autoMode = false;
        GameState.autoCount = 0;
        World.hero.frameA = 2;
        World.hero.frameB = 2;
        SceneryLayer.spawnCount = 0;
        // groundY2 lies 40 above groundY and bounds the rows of blips built below.
        SceneryLayer.groundY2 = SceneryLayer.groundY - 40;
        SceneryLayer.tiles.clear();
        SceneryLayer.blips.clear();
        SceneryLayer.birds.clear();
        SceneryLayer.debris.clear();
        SceneryLayer.dust.clear();
        // Tiles are spaced 24 apart with four extra columns; for width 240 that gives 14. Each
        // column moves 5 down in the alternate layout and 5 up otherwise.
        int columns = game.com.silvershield.onepiece.Screen.width / 24 + 4;

        int column;
        for(column = 0; column < columns; ++column) {
            Particle tile;
            (tile = new Particle()).x = column * 24;
            if(alternate) {
                tile.y = column * 5;
            } else {
                tile.y = -(column * 5);
            }

            tile.frame = Rng.nextInt(7);
            SceneryLayer.tiles.add(tile);
        }

        columns = game.com.silvershield.onepiece.Screen.width / 24 + 2;

        for(column = 0; column < columns; ++column) {
            // For column c there are (height - groundY2 + 10c + 6) / 24 + 1 rows; with height 320
            // and groundY2 216, column 0 gets 110 / 24 + 1 = 5 blips.
            for(int row = 0; row <= (game.com.silvershield.onepiece.Screen.height - SceneryLayer.groundY2 + column * 10 + 6) / 24; ++row) {
                Particle blip;
                (blip = new Particle()).x = column * 24;
                if(alternate) {
                    blip.y = column * 5 - 6 + row * 24;
                } else {
                    blip.y = -column * 5 - 6 + row * 24;
                }

                blip.frame = Rng.nextInt(7);
                // A blip is flagged when Rng.nextInt(10) returns 0.
                if(Rng.nextInt(10) == 0) {
                    blip.flagged = true;
                }

                SceneryLayer.blips.add(blip);
            }
        }

    }

    /**
     * Records of a type byte, an id and x, y shorts are read until the stream is empty.
     */
    public static void readEffects(PacketReader reader) {
        try {
            while(reader.stream().available() > 0) {
                byte effectType = reader.stream().readByte();
                short effectId = reader.stream().readShort();
                short posX = reader.stream().readShort();
                short posY = reader.stream().readShort();
                // The record is read in full before this check, so when the camera is inactive it
                // is dropped and reading stops.
                if(!CameraState.active) {
                    break;
                }

                // New effects are dropped once the queue holds more than 50 entries, while reading
                // goes on.
                if(World.spawnQueue.size() <= 50) {
                    Effect effect = new Effect(effectType, effectId, posX, posY);
                    World.spawnQueue.add(effect);
                }
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    /**
     * A short id is followed by the picture bytes, which fill the rest of the packet.
     */
    public final void dispatchDataPacket(PacketReader reader) {
        try {
            short resourceId = reader.stream().readShort();
            byte[] data = new byte[reader.stream().available()];
            reader.stream().read(data);
            // While caching is on, the raw bytes are also queued as a Message under the same id.
            if(Display2.isCaching()) {
                Message message = new Message(resourceId, data);
                MessageQueue.instance.add(message);
            }

            int id = resourceId;
            Picture picture = new Picture(game.com.silvershield.onepiece.Resource.parse(data));
            // The id range selects the cache and the offset taken off the key
            if(id >= 24000) {
                Display2.images24000.put((new StringBuffer()).append(id - 24000).toString(), picture);
            } else if(id >= 23000) {
                Display2.images23000.put((new StringBuffer()).append(id - 23000).toString(), picture);
            } else if(id >= 22000) {
                Display2.images22000.put((new StringBuffer()).append(id - 22000).toString(), picture);
            } else if(id >= 21000) {
                Display2.images4000.put((new StringBuffer()).append(id).toString(), picture);
            } else if(id >= 20000) {
                Display2.images20000.put((new StringBuffer()).append(id - 20000).toString(), picture);
            } else if(id >= 10000) {
                Display2.images10000.put((new StringBuffer()).append(id - 10000).toString(), picture);
            } else if(id >= 9000) {
                Display2.images9000.put((new StringBuffer()).append(id - 9000).toString(), picture);
            } else if(id >= 8000) {
                Display2.images8000.put((new StringBuffer()).append(id - 8000).toString(), picture);
            } else if(id >= 7000) {
                Display2.images7000.put((new StringBuffer()).append(id - 7000).toString(), picture);
            } else if(id >= 6500) {
                Display2.images6500.put((new StringBuffer()).append(id - 6500).toString(), picture);
            } else if(id >= 6000) {
                Display2.images6000.put((new StringBuffer()).append(id - 6000).toString(), picture);
            } else if(id >= 5000) {
                Display2.images5000.put((new StringBuffer()).append(id - 5000).toString(), picture);
            } else if(id >= 4000) {
                Display2.images4000.put((new StringBuffer()).append(id - 4000).toString(), picture);
            } else if(id >= 3000) {
                Display2.images3000.put((new StringBuffer()).append(id - 3000).toString(), picture);
            } else if(id >= 2000) {
                Display2.images2000.put((new StringBuffer()).append(id - 2000).toString(), picture);
            } else if(id >= 1000) {
                Display2.images1000.put((new StringBuffer()).append(id - 1000).toString(), picture);
            } else {
                Display2.images0.put((new StringBuffer()).append(id).toString(), picture);
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    /**
     * An id and type locate the actor; if none is found the rest of the packet is ignored. Kinds 2
     * and 3 carry a template, animation, skin and label byte; other kinds carry faction, a skipped
     * byte and, for type 2, guild and status text. Both paths end by setting the mode and
     * finishing the update.
     */
    public final void readEntityUpdate(PacketReader reader) {
        try {
            short actorId = reader.stream().readShort();
            byte type = reader.stream().readByte();
            Actor actor = Actor.findActor((int)actorId, type);
            if(actor != null) {
                // Kind is read at this point in the stream but stored only after the name, so the
                // order of reads must stay as it is.
                byte kind = reader.stream().readByte();
                actor.labelBase = reader.stream().readByte();
                actor.level = reader.stream().readByte();
                byte mode = reader.stream().readByte();
                actor.team = reader.stream().readByte();
                actor.displayName = reader.stream().readUTF();
                actor.kind = kind;
                actor.maxHp = reader.stream().readShort();
                actor.hp = reader.stream().readInt();
                actor.gold = reader.stream().readInt();
                if(actor.kind == 1) {
                    actor.animState = 4;
                }

                // Gold of zero or less marks the actor dead and clears its owner; otherwise its
                // fade timer is reset.
                if(actor.gold <= 0) {
                    actor.setOwner((Actor)null);
                    actor.dead = true;
                } else {
                    actor.fadeTimer = 0;
                }

                if(actor.kind != 2 && actor.kind != 3) {
                    if(Tuning.dialogType == 4) {
                        actor.path = new PathNode(actor.id, actor.posX, actor.posY, 0, (byte)actor.facing);
                        actor.setFrame(4, 3);
                        actor.width = 100;
                        actor.spriteMode = 4;
                    } else {
                        actor.path = null;
                        actor.setFrame(7, 7);
                        actor.width = 26;
                    }

                    actor.faction = reader.stream().readByte();
                    // This byte is read and discarded so the fields after it stay aligned.
                    reader.stream().readByte();
                    if(type == 2) {
                        actor.guildName = reader.stream().readUTF();
                        actor.statusText = reader.stream().readUTF();
                    }

                    if(Tuning.dialogType == 3) {
                        Client.getInstance().requestActorInfo(actorId);
                        actor.refresh();
                    }

                    // In screen mode 1 team members are renumbered from 0 in list order: teams 1,
                    // 2, 1, 0 get indexes 0, 0, 1 and the team-0 actor keeps its index.
                    if(World.screenMode == 1) {
                        byte firstTeamIndex = 0;
                        byte secondTeamIndex = 0;

                        // Renumber the members of both teams
                        for(int i = 0; i < World.entities.size(); ++i) {
                            Actor member;
                            if((member = (Actor)World.entities.get(i)).team == 1) {
                                member.teamIndex = firstTeamIndex;
                                ++firstTeamIndex;
                            } else if(member.team == 2) {
                                member.teamIndex = secondTeamIndex;
                                ++secondTeamIndex;
                            }
                        }

                        // The updated actor becomes the focus only if the mode is active and
                        // nothing is focused yet.
                        if(World.modeActivated && World.focusedUnit == null) {
                            World.focusedUnit = actor;
                        }
                    }

                } else {
                    // Mode 3 is turned into -1 before setMode runs at the end.
                    if(mode == 3) {
                        mode = (byte)(-1);
                    }

                    // Kind 2 gets animation state 4 and kind 3 gets 2.
                    actor.animState = 4;
                    if(actor.kind == 3) {
                        actor.animState = 2;
                    }

                    actor.templateId = reader.stream().readShort();
                    byte animation = reader.stream().readByte();
                    short skinId = reader.stream().readShort();
                    byte labelBase = reader.stream().readByte();
                    actor.setFrame(2, 2);
                    actor.labelBase = labelBase;
                    actor.skinId = skinId;
                    actor.setAnimation(animation);
                    if(Tuning.dialogType == 4) {
                        actor.path = new PathNode(actor.id, actor.posX, actor.posY, 0, (byte)actor.facing);
                        actor.spriteMode = 4;
                    }
                }

                actor.updated = true;
                actor.setMode(mode);
                actor.finishUpdate();
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

    /**
     * Starts the removal of an actor. A packet carrying only the id is ignored, as are the hero,
     * unknown actors and actors already being removed. Type 1 sets remove mode 8 with an optional
     * effect, type 2 walks the actor off a nearby edge, type 3 uses remove mode 80 or a transition
     * table entry, and every other outcome shows effect 80 at mid-height.
     */
    public static void readAttackResult(PacketReader reader) {
        try {
            short actorId = reader.stream().readShort();
            if(reader.stream().available() == 0) {
                return;
            }

            byte removeType = reader.stream().readByte();
            if(actorId == World.hero.id) {
                return;
            }

            // The actor is always looked up with type 0.
            Actor actor = Actor.findActor(actorId, (byte)0);
            if(actor == null) {
                return;
            }

            // The flag stops a repeated removal packet from starting the removal twice.
            if(actor.removing) {
                return;
            }

            actor.removing = true;
            switch(removeType) {
                case 1:
                    actor.removeMode = 8;
                    // Effect 31 is shown only when hints are enabled.
                    if(World.hintsEnabled) {
                        World.spawnAt((short)31, 0, actor.posX, actor.posY, (byte)actor.facing, null);
                    }
                    break;
                case 2:
                    // Near a map edge the actor walks off; elsewhere an effect is shown
                    if(actor.posX < 100) {
                        actor.removeMode = 10;
                        actor.targetX = 0;
                    } else if(actor.posX > Game.map.pixelWidth - 100) {
                        actor.removeMode = 10;
                        actor.targetX = Game.map.pixelWidth;
                    } else {
                        World.spawnAt((short)80, 0, actor.posX, actor.posY - actor.height / 2, (byte)actor.facing, null);
                    }
                    break;
                case 3:
                    // Kinds 2 and 3 get remove mode 80 with no effect.
                    if(actor.kind == 2 || actor.kind == 3) {
                        actor.removeMode = 80;
                        return;
                    }

                    // Only the first trap whose typeId equals the actor id is used; if no tuple
                    // starts from the current map, the break falls through to the effect.
                    for(int i = 0; i < World.traps.size(); ++i) {
                        PathNode node;
                        if((node = (PathNode)World.traps.get(i)).typeId == actor.id) {
                            for(int j = 0; Tuning.tuples != null && j < Tuning.tuples.length; ++j) {
                                if(Tuning.tuples[j][0] == Game.map.mapId) {
                                    actor.removeMode = 80;
                                    // As in tryHandleTrigger, the state is the tuple value minus
                                    // one; x comes from the trap node and y from the tuple.
                                    actor.setState((byte)(Tuning.tuples[j][2] - 1), node.x, Tuning.tuples[j][4]);
                                    return;
                                }
                            }
                            break;
                        }
                    }

                    World.spawnAt((short)80, 0, actor.posX, actor.posY - actor.height / 2, (byte)actor.facing, null);
                    return;
                default:
                    World.spawnAt((short)80, 0, actor.posX, actor.posY - actor.height / 2, (byte)actor.facing, null);
            }

            return;
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

    }

}
