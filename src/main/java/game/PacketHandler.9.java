/*
 * Decodes server packets into client game state, one handler per packet type, and most handlers
 * branch on a leading mode byte. Each handler reads fields from packet.stream() in a fixed order
 * that has to match how the server wrote them. The handlers write straight into shared static
 * state such as ChatState.instance, GameScreen.skillList, the actor records, DropTables.slots, the
 * GameState panels and Config. handleMapRequest either stores a map packet in
 * pendingPacket/pendingPacketId or passes it to loadMapById, which reads the map layout. Every
 * handler wraps its reads in try/catch, so a short or malformed packet ends that handler early.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.ScreenInfo;

// Handlers that read server packets for chat state, skills, actors, dialogs,
// item lists and map changes.
public final class PacketHandler extends BaseModule {
    /**
     * Holds a map packet that handleMapRequest kept instead of loading, because tryHandleTrigger
     * accepted its map id; pendingPacketId holds that id.
     */
    public PacketReader pendingPacket = null;
    public short pendingPacketId = 0;

    public static Button pendingActionB;
    public static Button infoPanel;

    /**
     * Reset to 0 at the start of each map request.
     */
    public static byte loadState;
    /**
     * Set to true only when a map packet has been stored in pendingPacket.
     */
    public static boolean isLoaded;

    public static short itemCount;
    public static short selectedItemId;
    /**
     * Set by chat mode 1 when the item is placed in slot 0.
     */
    public static short pendingX;
    /**
     * Set by chat mode 1 when the item is placed in slot 1.
     */
    public static short lastSyncId;
    /**
     * Set by chat mode 3 from the byte that follows the text.
     */
    public static byte mapState;

    /**
     * Applies a chat-state packet whose first byte picks the action: 0 opens a new chat state, 1
     * fills an item slot, 2 asks a quantity question, and 3 sets the text. Other modes only make
     * sure ChatState.instance exists.
     */
    public final void handleChatState(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            // Modes 1 to 3 write to ChatState.instance, so a kind-7 instance is created first if
            // none exists yet.
            if (mode != 0 && ChatState.instance == null) {
                ChatState.instance = new ChatState((byte) 7);
            }
            // Mode 0 always replaces any existing instance rather than reusing it, then opens it
            // on the current scene.
            if (mode == 0) {
                ChatState.instance = new ChatState((byte) 7);
                ChatState.instance.open(GameState.scene);
                return;
            }
            if (mode == 1) {
                byte slot = packet.stream().readByte();
                short id = packet.stream().readShort();
                // Looks for a category-3 item with this id in the player's list. If none is found,
                // neither the slot nor the id fields change.
                Sprite found = Sprite.find((byte) 3, id, Player.playerList);
                if (found != null) {
                    if (slot == 0) {
                        pendingX = id;
                    } else if (slot == 1) {
                        lastSyncId = id;
                    }
                    // The slot gets a new sprite with amount 1 that keeps the found item's icon,
                    // quality and option. A slot index outside DropTables.slots throws, and the
                    // catch ends the handler.
                    Sprite copy = new Sprite((byte) 3, found.id, found.iconId, (short) 1, found.quality, found.option);
                    DropTables.slots[slot] = copy;
                }
                return;
            }
            if (mode == 3) {
                ChatState.instance.text = packet.stream().readUTF();
                mapState = packet.stream().readByte();
                // Status 1 is set after the text is in place, so the text is already present when
                // the status changes.
                ChatState.instance.status = 1;
                return;
            }
            if (mode == 2) {
                ChatState.instance.targetId = packet.stream().readShort();
                EntityList buttons = new EntityList();
                // The first button's label is the target id as a decimal string; the second button
                // cancels.
                Button amountButton = new Button((new StringBuffer(String.valueOf(ChatState.instance.targetId))).toString(), 4, this);
                amountButton.setIcon(BaseModule.ICON_BUTTON, 1, 1, 0);
                buttons.add(amountButton);
                buttons.add(new Button(Text.CANCEL, 1, 0, this));
                // The message is built as prefix, id, a space, suffix and a question mark. For
                // example, target id 250 gives QUESTION_PREFIX + "250 " + QUESTION_SUFFIX + "?".
                GameState.showDialog((new StringBuffer(String.valueOf(Text.QUESTION_PREFIX))).append(ChatState.instance.targetId).append(" ").append(Text.QUESTION_SUFFIX).append("?").toString(), buttons, false);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps GameScreen.skillList in step with the server. Mode 0 adds a skill, 1 sets its
     * remaining cooldown and uses, 2 starts a timer, and 3 switches the skill to mode 3. Modes 1
     * to 3 act on the first entry with a matching typeId.
     */
    public static void handleSkillUpdate(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            if (mode == 0) {
                byte typeId = packet.stream().readByte();
                int cooldown = packet.stream().readInt();
                int maxUses = packet.stream().readInt();
                ActionType action = new ActionType(typeId);
                action.cooldown = cooldown;
                action.maxUses = maxUses;
                // Mode 0 appends without checking for an existing entry with the same typeId. With
                // a duplicate, the later modes update only the entry that comes first.
                GameScreen.skillList.add(action);
                return;
            }
            if (mode == 1) {
                byte typeId = packet.stream().readByte();
                int cooldownLeft = packet.stream().readInt();
                int usesLeft = packet.stream().readInt();
                // If no entry matches, the packet's values have already been read and are simply
                // dropped.
                for (int i = 0; i < GameScreen.skillList.size(); i++) {
                    ActionType action = (ActionType) GameScreen.skillList.get(i);
                    if (action.typeId == typeId) {
                        action.cooldownLeft = cooldownLeft;
                        action.usesLeft = usesLeft;
                        return;
                    }
                }
                return;
            }
            if (mode == 2) {
                byte typeId = packet.stream().readByte();
                int timer = packet.stream().readInt();
                for (int i = 0; i < GameScreen.skillList.size(); i++) {
                    ActionType action = (ActionType) GameScreen.skillList.get(i);
                    if (action.typeId == typeId) {
                        // Setting mode 1 comes before the timer is assigned, so the timer value is
                        // in place after the mode change.
                        action.setMode((byte) 1);
                        action.timer = timer;
                        return;
                    }
                }
                return;
            }
            if (mode == 3) {
                byte typeId = packet.stream().readByte();
                for (int i = 0; i < GameScreen.skillList.size(); i++) {
                    ActionType action = (ActionType) GameScreen.skillList.get(i);
                    if (action.typeId == typeId) {
                        action.setMode((byte) 3);
                        return;
                    }
                }
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates, refreshes or flags actors. Mode 0 adds an actor or re-initialises one, and mode 1
     * marks one as removed.
     */
    public static void handleActorUpdate(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            if (mode == 0) {
                short kind = packet.stream().readShort();
                short id = packet.stream().readShort();
                short level = packet.stream().readShort();
                byte flag = packet.stream().readByte();
                // An id that is already known reuses its actor through init, so a repeated spawn
                // packet never creates a second creature.
                Actor actor = Actor.find(id);
                if (actor == null) {
                    Creature creature = new Creature(kind, id, level, flag);
                    GameScreen.addSpawn(creature);
                } else {
                    actor.init(kind, level, flag);
                }
                return;
            }
            if (mode == 1) {
                // The first short is read only to move the stream past it; it is not used.
                packet.stream().readShort();
                short id = packet.stream().readShort();
                Actor actor = Actor.find(id);
                if (actor == null) {
                    return;
                }
                // The actor is flagged rather than taken out of any list here; whatever reads
                // removed handles the rest.
                actor.removed = true;
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads an id, a title and a count-prefixed list of strings, and stores the table that
     * GameState builds from them in GameState.lastStrings.
     */
    public static void handleStringTable(PacketReader packet) {
        try {
            short id = packet.stream().readShort();
            String title = packet.stream().readUTF();
            // The count is a signed byte, so at most 127 strings fit. A negative count throws when
            // the array is created, and the trace is printed.
            String[] parsed = new String[packet.stream().readByte()];
            for (int i = 0; i < parsed.length; i++) {
                parsed[i] = packet.stream().readUTF();
            }
            GameState.lastStrings = GameState.buildStringTable(parsed, title, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new confirm button and message box each time and replaces ScreenManager.dialog
     * before showing it.
     */
    public static void handleDialog(PacketReader packet) {
        try {
            byte hasExtra = packet.stream().readByte();
            ScreenManager.confirmButton = new Button(Text.BUTTON_LABEL, 3, GameState.screenOwner);
            ScreenManager.dialog = new MessageBox();
            ScreenManager.dialog.init(Text.DIALOG_TITLE, Text.DIALOG_TEXT, (short) 0, ScreenManager.confirmButton, Text.OK);
            // Only a value of exactly 1 adds the extra line; any other value shows the basic
            // dialog.
            if (hasExtra == 1) {
                ScreenManager.dialog.add(Text.DIALOG_EXTRA);
            }
            GameState.show(ScreenManager.dialog);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a map change. The current map id is saved as the previous one before the new id is
     * read.
     */
    public final void handleMapRequest(PacketReader packet) {
        try {
            loadState = 0;
            GameState.mapRecord.prevMapId = GameState.mapRecord.mapId;
            short mapId = packet.stream().readShort();
            (new StringBuffer("nhan map khong data new =")).append(mapId).toString();
            // When tryHandleTrigger accepts the id, the packet, with its stream already past the
            // map id, is stored for later. Otherwise the map loads now.
            if (tryHandleTrigger(mapId)) {
                pendingPacketId = mapId;
                pendingPacket = packet;
                isLoaded = true;
                return;
            } else {
                loadMapById(packet, mapId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the rest of a map packet and applies it, using the cached map in
     * SessionData.gameContext for layers, tileset, particles, scene size and name. The view is
     * reset and enemies are cleared before the cache lookup, so they are cleared even when the map
     * has to be requested.
     */
    public final void loadMapById(PacketReader packet, short mapId) {
        try {
            (new StringBuffer("nondata idmap=")).append(mapId).toString();
            GameState.mapView.reset();
            GameScreen.clearEnemies();
            // The cache key is the id as a decimal string; for example, map 12 is looked up as
            // "12".
            SessionData map = (SessionData) SessionData.gameContext.get((new StringBuffer()).append(mapId).toString());
            if (map == null) {
                (new StringBuffer("request idmap=")).append(mapId).toString();
                // On a cache miss the map is requested and the handler returns without reading the
                // remaining fields, and without recording the new mapId.
                EffectManager.getInstance().requestMap(mapId);
                return;
            }
            GameState.mapRecord.mapId = mapId;
            // The name is cleared here and set again near the end, so an exception in between
            // leaves it empty.
            Hud.mapName = "";
            GameState.mapView.mode = packet.stream().readByte();
            byte area = packet.stream().readByte();
            GameScreen.hero.pendingTarget = null;
            GameScreen.hero.spawnX = packet.stream().readShort();
            GameScreen.hero.spawnY = packet.stream().readShort();
            // The start position begins equal to the spawn point read from the packet.
            GameScreen.hero.startX = GameScreen.hero.spawnX;
            GameScreen.hero.startY = GameScreen.hero.spawnY;
            // Four ints follow the spawn point: exit x, y, width and height.
            GameScreen.hero.exitX = packet.stream().readInt();
            GameScreen.hero.exitY = packet.stream().readInt();
            GameScreen.hero.exitW = packet.stream().readInt();
            GameScreen.hero.exitH = packet.stream().readInt();
            byte hasData = packet.stream().readByte();
            // These two checks still see the previous map's Config.mode, because the new mode is
            // read only on the next line.
            if (Config.mode == 3) {
                GameScreen.hero.visible = false;
            } else if (Config.mode == 4) {
                DataFiles.load(DataFiles.defaultKey);
            }
            Config.mode = packet.stream().readByte();
            // Screen mode 60 is set only when the new mode is 1.
            if (Config.mode == 1) {
                GameScreen.screenMode = 60;
            }
            if (hasData == 1) {
                Config.hasMap = true;
                GameState.mapRecord.setLayers(map.layers);
                GameState.mapView.tileset = map.tileset;
                // The particle cache is emptied and refilled from the cached map, so particles
                // from the previous map do not carry over.
                Config.cache.clear();
                for (int i = 0; i < map.particles.size(); i++) {
                    Particle particle = (Particle) map.particles.get(i);
                    Config.cache.add(particle);
                }
            } else {
                Config.hasMap = false;
                if (Config.mode == 5) {
                    // Without map data, only mode 5 sets up the layout, passing false.
                    setupMapLayout(false);
                }
            }
            // The scene size always comes from the cached map, whether or not the packet carried
            // map data.
            GameScene.width = map.sceneWidth;
            GameScene.height = map.sceneHeight;
            GameScene.active = true;
            if (hasData == 1) {
                GameState.scene.setArea(area);
            }
            byte weatherType = packet.stream().readByte();
            byte weatherLevel = packet.stream().readByte();
            GameScene.style = packet.stream().readByte();
            // A negative weather type removes the foreground effect; zero or above creates a
            // Weather from type and level.
            if (weatherType < 0) {
                GameScreen.foregroundEffects = null;
            } else {
                GameScreen.foregroundEffects = new Weather(weatherType, weatherLevel);
            }
            // Only mode 3 has an extra block: a row count, then two bytes per row into
            // Actor.tileMap, then the player name. For example, a count of 3 reads 6 bytes before
            // the string.
            if (Config.mode == 3) {
                EffectManager.getInstance().setMode((byte) 0);
                Player.aggroState = Player.defaultState;

                int rows;
                Actor.tileMap = Grid.create(rows = packet.stream().readByte(), 2);
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < 2; j++) {
                        Actor.tileMap[i][j] = packet.stream().readByte();
                    }
                }
                Player.name = packet.stream().readUTF();
            }
            Hud.mapName = map.name;
            if (Config.mode == 4) {
                // In mode 4 the hero gets a Fighter at the spawn point facing its current
                // direction. A mode-4 background is added only when no battle is running.
                GameScreen.hero.battle = new Fighter(GameScreen.hero.tileSize, GameScreen.hero.spawnX, GameScreen.hero.spawnY, 0, (byte) GameScreen.hero.dir);
                GameScreen.hero.setAnim(4, 3);
                GameScreen.hero.phase = 4;
                if (!GameState.inBattle) {
                    GameScreen.backgroundEffects = new Weather((byte) 4, (byte) 0);
                }
            } else if (Config.hasMap && Config.mode != 5) {
                GameScreen.hero.battle = null;
                GameScreen.hero.setAnim(7, 7);
                GameScreen.backgroundEffects = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a single mode byte to the HUD.
     */
    public static void handleHudMode(PacketReader packet) {
        try {
            Hud.setMode(packet.stream().readByte());
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 builds and shows an item panel from a titled list, and mode 1 changes the kind of one
     * entry in the open panel.
     */
    public static void handleItemUpdate(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            if (mode == 0) {
                String title = packet.stream().readUTF();
                // The count is a signed byte, so a negative value reads no items and still shows
                // an empty panel.
                byte count = packet.stream().readByte();
                EntityList items = new EntityList();
                for (int i = 0; i < count; i++) {
                    // Java evaluates constructor arguments left to right, so the reads run in
                    // argument order: two strings, two ints, a short and a byte.
                    MenuItem item = new MenuItem(packet.stream().readUTF(), packet.stream().readUTF(), packet.stream().readInt(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readByte());
                    items.add(item);
                }
                ItemPanel panel = GameState.buildItemPanel(title, items);
                GameState.show(panel);
                return;
            }
            if (mode == 1) {
                byte index = packet.stream().readByte();
                // With no panel open, or an index outside 0 to size-1, the handler returns before
                // reading the kind byte.
                if ( ItemPanel.instance == null) {
                    return;
                }
                if (index < 0 || index >= ItemPanel.instance.size()) {
                    return;
                }
                MenuItem item = (MenuItem) ItemPanel.instance.get(index);
                item.kind = packet.stream().readByte();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a counted list of option entries and shows them as one menu.
     */
    public static void handleOptionList(PacketReader packet) {
        try {
            EntityList entries = new EntityList();
            byte count = packet.stream().readByte();
            for (int i = 0; i < count; i++) {
                ShopEntry entry = new ShopEntry();
                entry.type = packet.stream().readByte();
                // Types 0 and 2 carry two strings and type 1 carries four. Any other type reads no
                // strings and leaves texts unset, but still reads the flag byte.
                if (entry.type == 0 || entry.type == 2) {
                    entry.texts = new String[2];
                    entry.texts[0] = packet.stream().readUTF();
                    entry.texts[1] = packet.stream().readUTF();
                } else if (entry.type == 1) {
                    entry.texts = new String[4];
                    entry.texts[0] = packet.stream().readUTF();
                    entry.texts[1] = packet.stream().readUTF();
                    entry.texts[2] = packet.stream().readUTF();
                    entry.texts[3] = packet.stream().readUTF();
                }
                entry.flag = packet.stream().readByte();
                entries.add(entry);
            }
            // One menu is shown with the complete list; a count of zero shows nothing.
            if (count > 0) {
                MenuPanel menu = GameState.buildMenu(entries);
                GameState.show(menu);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads an id and a table of (id, x offset, y offset) entries and stores the table in
     * CharPartData.instance under the id's decimal string.
     */
    public static void handleItemTable(PacketReader packet) {
        try {
            short id = packet.stream().readShort();
            // The byte passed to ItemTable decides the entries array length, and that length is
            // how many triples the loop reads.
            ItemTable table = new ItemTable(packet.stream().readByte());
            for (int i = 0; i < table.entries.length; i++) {
                table.entries[i] = new ItemEntry();
                table.entries[i].id = packet.stream().readShort();
                table.entries[i].offsetX = packet.stream().readByte();
                table.entries[i].offsetY = packet.stream().readByte();
            }
            CharPartData.instance.put(new StringBuffer().append(id).toString(), table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets an actor's hp and maps the state byte to an animation state. An actor not found under
     * type 0 is ignored and nothing more is read.
     */
    public static void handleActorState(PacketReader packet) {
        try {
            short id = packet.stream().readShort();
            Actor actor = Actor.find(id, (byte) 0);
            if (actor == null) {
                return;
            }
            // animState is reset first, so a state above 10 returns with it left at 0.
            actor.animState = 0;
            actor.hp = packet.stream().readInt();
            byte state = packet.stream().readByte();
            // For example, state 1 gives 6, states 2 and 3 give 1, state 12 leaves 0, and 0, 4 to
            // 10 or any negative state give 4.
            if (state == 1) {
                actor.animState = 6;
            } else if (state == 2) {
                actor.animState = 1;
            } else if (state == 3) {
                actor.animState = 1;
            } else if (state > 10) {
                return;
            } else {
                actor.animState = 4;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Type 0 shows a confirm dialog with the shared OK and Cancel buttons; type 1 opens a screen
     * of labelled icons. For other types, only the title is read.
     */
    public static void handleMenuOpen(PacketReader packet) {
        try {
            byte type = packet.stream().readByte();
            String title = packet.stream().readUTF();
            if (type == 0) {
                EntityList buttons = new EntityList();
                buttons.add(InfoPanel.buttonOk);
                buttons.add(InfoPanel.buttonCancel);
                GameState.showDialog(title, buttons, true);
            } else if (type == 1) {
                EntityList sprites = new EntityList();
                byte count = packet.stream().readByte();
                for (int i = 0; i < count; i++) {
                    byte category = packet.stream().readByte();
                    String label = packet.stream().readUTF();
                    short iconId = packet.stream().readShort();
                    (new StringBuffer("idicon=")).append(iconId).append("  cat=").append(category).toString();
                    // Each sprite's id is its position in the list (0, 1, 2, ...), with amount,
                    // quality and option set to 0.
                    Sprite sprite = new Sprite(category, (short) i, iconId, (short) 0, (byte) 0, (byte) 0);
                    sprite.label = label;
                    sprites.add(sprite);
                }
                Screen screen = new Screen();
                screen.setup(title, sprites, null, true);
                GameState.openScreen(screen);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the direction of a type-2 actor and refreshes it.
     */
    public static void handleActorFlag(PacketReader packet) {
        try {
            short id = packet.stream().readShort();
            Actor actor = Actor.find(id, (byte) 2);
            // The direction byte is read before the null check, so the whole packet is consumed
            // even when no actor matches.
            byte direction = packet.stream().readByte();
            if (actor == null) {
                return;
            }
            actor.direction = direction;
            actor.refresh();
        } catch (Exception e) {
        }
    }

    public static void handleActorValue(PacketReader packet) {
        try {
            // The arguments are read left to right: a short id, then a byte type.
            Actor actor = Actor.find(packet.stream().readShort(), packet.stream().readByte());
            short damage = packet.stream().readShort();
            if (actor == null) {
                return;
            }
            actor.damage = damage;
            // The damage is stamped with the current server time.
            actor.timestamp = GameState.serverTime;
        } catch (Exception e) {
        }
    }

    /**
     * Looks up an actor by id and type, then stores a short value in a field chosen by a kind
     * byte. Kind 0 sets labelId, kind 6 sets soundId, and other kinds are read and ignored.
     */
    public static void handleActorCounter(PacketReader packet) {
        try {
            Actor actor = Actor.find(packet.stream().readShort(), packet.stream().readByte());
            // When no actor matches, the kind and value are left unread.
            if (actor == null) {
                return;
            }
            byte kind = packet.stream().readByte();
            short value = packet.stream().readShort();
            if (kind == 0) {
                actor.labelId = value;
            }
            if (kind == 6) {
                actor.soundId = value;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Type 2 opens the shop window, type 3 fills one of its tabs with items, and type 8 opens a
     * byte block screen. Other types are ignored.
     */
    public final void handleShopPacket(PacketReader packet) {
        try {

            byte packetType = packet.stream().readByte();
            if (packetType == 2) {
                // The x position is the screen width minus half of (font height + 130). For
                // example, width 240 and font height 14 give 240 - 72 = 168. A negative result is
                // clamped to 0.
                int winX = (ScreenInfo.screenWidth - (Font.height + 130) / 2);
                if (winX < 0) {
                    winX = 0;
                }
                GameState.shopWindow = new ShopWindow(winX, (byte) 0);
                EntityList d = new EntityList();
                d.add(new ShopButton(Text.SHOP_BUY, null, GameState.shopWindow, (byte) 0));
                GameState.shopWindow.add(d);
                d.add(new ShopButton(Text.SHOP_SELL, null, GameState.shopWindow, (byte) 1));
                d.add(new ShopButton(Text.SHOP_REPAIR, null, GameState.shopWindow, (byte) 2));
                d.add(new ShopButton(Text.CLOSE, null, GameState.shopWindow, (byte) 3));
                // The info panel lists the player's items with style 5 and is updated before it is
                // added to the window.
                GameState.mapPanel = new InfoPanel(Text.SHOP_TITLE, Player.playerList, (byte) 5, winX);
                GameState.mapPanel.update();
                d.add(GameState.mapPanel);
                GameState.shopWindow.selectedTab = 0;
                GameState.shopWindow.attachTo(GameState.scene);
                GameState.shopWindow.layout();
                return;
            }
            if (packetType == 3) {
                // Tab contents are accepted only while a shop window exists; otherwise the packet
                // is left unread.
                if (GameState.shopWindow == null) {
                    return;
                }
                byte tabIndex = packet.stream().readByte();
                short itemTotal = packet.stream().readShort();
                EntityList d = new EntityList();
                for (int i = 0; i < itemTotal; i++) {
                    // Each item is an equipment record followed by its price, amount and state, in
                    // that order.
                    Sprite item = readEquipment(packet);
                    item.price = packet.stream().readInt();
                    item.setAmount(packet.stream().readInt());
                    item.state = packet.stream().readByte();
                    d.add(item);
                }
                GameState.shopWindow.setItems(tabIndex, d);

                return;
            }
            if (packetType != 8) {
                return;
            }
            byte length = packet.stream().readByte();
            // The array length comes from a signed byte; a negative length throws, and the trace
            // is printed.
            byte[] arByte = new byte[length];
            for (int i = 0; i < length; i++) {
                arByte[i] = 0;
            }
            BinaryBlock block = new BinaryBlock();
            block.setData(arByte, (byte) 1);
            GameState.openScreen(block);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manages a trade-like exchange through a mode byte: opening the chat state or text dialog,
     * filling and clearing DropTables.slots, and showing or setting messages.
     */
    public static void handleItemSlot(PacketReader packet) {
        try {
            byte mode = packet.stream().readByte();
            if (mode == 0) {
                byte kind = packet.stream().readByte();
                ChatState.instance = new ChatState(kind);
                ChatState.instance.open(GameState.scene);
                return;
            }
            if (mode == 1) {
                byte slot = packet.stream().readByte();
                short id = packet.stream().readShort();
                byte category = packet.stream().readByte();
                short amount = packet.stream().readShort();
                Sprite found = Sprite.find(category, id, Player.playerList);
                if (found != null) {
                    // Only category 3 keeps the found item's quality; every other category gets 5.
                    // For example, a category-3 item with quality 2 keeps 2, and a category-1 item
                    // gets 5.
                    byte quality = ((byte) (category == 3 ? found.quality : 5));
                    Sprite copy = new Sprite(category, found.id, found.iconId, amount, quality, found.option);
                    DropTables.slots[slot] = copy;
                }
                return;
            }
            if (mode == 2) {
                // Modes 2 and 10 clear every slot to null.
                for (int i = 0; i < DropTables.slots.length; i++) {
                    DropTables.slots[i] = null;
                }
                return;
            }
            if (mode == 3) {
                String message = packet.stream().readUTF();
                GameState.showText(message);
                return;
            }
            if (mode == 4) {
                String message = packet.stream().readUTF();
                // Mode 4 resets the existing chat state before setting its text and status 1; it
                // does not create an instance.
                ChatState.instance.reset();
                ChatState.instance.text = message;
                ChatState.instance.status = 1;
                return;
            }
            if (mode == 8) {
                // Mode 8 creates the text dialog if needed and opens it.
                if (TextDialog.instance == null) {
                    TextDialog.instance = new TextDialog();
                }
                TextDialog.instance.open(GameState.scene);
                return;
            }
            if (mode == 9) {
                byte slot = packet.stream().readByte();
                short id = packet.stream().readShort();
                byte category = packet.stream().readByte();
                short amount = packet.stream().readShort();
                // Category 104 takes its item from Card.byId with quality 0. Other categories are
                // looked up in the player's list as in mode 1.
                if (category == 104) {
                    Sprite card = Card.byId(id);
                    Sprite copy = new Sprite(category, card.id, card.iconId, amount, (byte) 0, card.option);
                    DropTables.slots[slot] = copy;
                } else {
                    Sprite found = Sprite.find(category, id, Player.playerList);
                    if (found != null) {
                        byte quality = ((byte) (category == 3 ? found.quality : 5));
                        Sprite copy = new Sprite(category, found.id, found.iconId, amount, quality, found.option);
                        DropTables.slots[slot] = copy;
                    }
                }
                return;
            }
            if (mode == 10) {
                for (int i = 0; i < DropTables.slots.length; i++) {
                    DropTables.slots[i] = null;
                }
                return;
            }
            if (mode == 11) {
                String message = packet.stream().readUTF();
                GameState.showText(message);
                return;
            }
            // Any mode not handled above, other than 12, is ignored.
            if (mode != 12) {
                return;
            }
            String message = packet.stream().readUTF();
            // Mode 12 resets the existing text dialog, then sets its text and status 1, as mode 4
            // does for the chat state.
            TextDialog.instance.reset();
            TextDialog.instance.text = message;
            TextDialog.instance.status = 1;
        } catch (Exception e) {
        }
    }

}
