/*
 * Turns incoming server packets into client state: each handler reads its fields from
 * packet.stream() in a fixed order and writes the results into static game and UI state held by
 * GameClient, BattleScreen, NpcDialog, SlotBar, Config and MapScene. Most handlers first read a
 * sub-operation byte and branch on it, so the bytes after it only make sense for that branch. A
 * map change goes through handleMapChange, which either parks the packet in the instance fields or
 * passes it straight to loadMapData. Every handler catches its own exceptions, so a short or
 * malformed packet stops that handler partway and leaves in place whatever it had already written.
 */
package game5;

import game5.com.silvershield.onepiece.GameCanvas;
import game5.com.silvershield.onepiece.ObjectList;

/**
 * Handlers that need a listener for the buttons they build are instance methods and pass this; the
 * rest are static and touch only static state.
 */
public final class PacketHandler extends BaseHandler {
    /**
     * Holds the packet whose map load was put off because an event fired; its stream is still
     * positioned just after the map id.
     */
    public Packet pendingReader = null;
    /**
     * The map id paired with pendingReader, written at the same time.
     */
    public short pendingMapId = 0;
    /**
     * Reset to 0 at the start of every handleMapChange call.
     */
    public static byte mapLoadState;
    /**
     * Set true only when a map load is put off; nothing in these handlers sets it back to false.
     */
    public static boolean awaitingMap;
    public static short itemIndex, pendingCode;
    /**
     * Hold the item index of the last sub-op 1 of handlePetUpdate: cursorX when the slot byte is
     * 0, cursorY when it is 1.
     */
    public static short cursorX, cursorY;
    /**
     * Last byte read by sub-op 3 of handlePetUpdate; the local of the same name in
     * handleStatUpdate hides it and leaves it untouched.
     */
    public static byte flag;
    public static Button channel1, channel2, channel6;

    /**
     * Needs the map's MapInfo to be in the registry under the map id's decimal text, for example
     * "12" for map 12. Without it, the handler asks the camera for the map and returns without
     * reading any of the packet. With it, the handler reads in this order: mode byte, seq byte,
     * start x and y shorts, four seed ints, hasMap byte, new state byte, exit x and y bytes, stage
     * byte, and then, only for state 3, a cell table and a name.
     */
    public final void loadMapData(Packet packet, short mapId) {
        try {
            (new StringBuffer("nondata idmap=")).append(mapId).toString();
            // World state and enemies are cleared before the cache lookup, so even a map that
            // still has to be requested starts from an empty scene.
            GameClient.worldState.reset();
            BattleScreen.removeEnemies();
            MapInfo cached = (MapInfo) MapInfo.registry.find((new StringBuffer()).append(mapId).toString());
            if (cached == null) {
                (new StringBuffer("request idmap=")).append(mapId).toString();
                Camera.current().requestMap(mapId);
                return;
            }
            GameClient.mapState.turnCount = mapId;
            Hud.title = "";
            GameClient.worldState.mode = packet.stream().readByte();
            byte seq = packet.stream().readByte();
            BattleScreen.session.pendingMap = null;
            BattleScreen.session.startX = packet.stream().readShort();
            BattleScreen.session.startY = packet.stream().readShort();
            // The current position starts at the spawn point that was just read.
            BattleScreen.session.curX = BattleScreen.session.startX;
            BattleScreen.session.curY = BattleScreen.session.startY;
            BattleScreen.session.seedA = packet.stream().readInt();
            BattleScreen.session.seedB = packet.stream().readInt();
            BattleScreen.session.seedC = packet.stream().readInt();
            BattleScreen.session.seedD = packet.stream().readInt();
            byte hasMap = packet.stream().readByte();
            // These checks see the previous Config.state, because the new value is only read on
            // the next line. Leaving state 3 turns preload off, and leaving state 4 reloads the
            // default cache key.
            if (Config.state == 3) {
                BattleScreen.session.preload = false;
            } else if (Config.state == 4) {
                DataCache.load(DataCache.defaultKey);
            }
            // From here on Config.state holds the server's new state, which the checks below use.
            Config.state = packet.stream().readByte();
            if (Config.state == 1) {
                BattleScreen.shakeTicks = 60;
            }
            // hasMap 1 copies the cached payload, key and particle list into live state. The
            // particle list is cleared first, so items from the previous map do not pile up.
            if (hasMap == 1) {
                Config.hasMap = true;
                GameClient.mapState.setPayload(cached.payload);
                GameClient.worldState.key = cached.key;
                Config.particles.clear();
                for (int i = 0; i < cached.items.size(); i++) {
                    Bullet item = (Bullet) cached.items.get(i);
                    Config.particles.add(item);
                }
            } else {
                Config.hasMap = false;
                // With no map data, state 5 instead calls initBackground(false).
                if (Config.state == 5) {
                    initBackground(false);
                }
            }
            MapScene.mapCode = cached.kind;
            MapScene.mapVariant = cached.level;
            MapScene.active = true;
            if (hasMap == 1) {
                // The main panel enters with the seq byte only when map data was loaded.
                GameClient.mainPanel.enter(seq);
            }
            byte exitX = packet.stream().readByte();
            byte exitY = packet.stream().readByte();
            MapScene.stage = packet.stream().readByte();
            // A negative exit x means there is no top layer; exitY is read anyway to keep the
            // stream aligned.
            if (exitX < 0) {
                BattleScreen.topLayer = null;
            } else {
                BattleScreen.topLayer = new Point(exitX, exitY);
            }
            if (Config.state == 3) {
                Camera.current().setState((byte) 0);
                Commander.phase = Commander.idlePhase;
                // Only in state 3 does the packet carry a table of count rows with two bytes each.
                // For example, count 3 takes 6 bytes, which fill Unit.cells[0..2][0..1], followed
                // by a UTF default name.
                byte count = packet.stream().readByte();
                Unit.cells = ArrayUtil.create(count, 2);
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < 2; j++) {
                        Unit.cells[i][j] = packet.stream().readByte();
                    }
                }
                Commander.defaultName = packet.stream().readUTF();
            }
            // The title is set only after every read has succeeded; on a read failure it stays at
            // the empty string set earlier.
            Hud.title = cached.label;
            // State 4 rebuilds the route from the session origin at the start point and enters (4,
            // 3). Offline play also sets a bottom layer. Any other state that loaded a map, except
            // 5, clears the route and bottom layer and enters (7, 7).
            if (Config.state == 4) {
                BattleScreen.session.route = new Actor(BattleScreen.session.originId, BattleScreen.session.startX, BattleScreen.session.startY, 0, (byte) BattleScreen.session.direction);
                BattleScreen.session.enter(4, 3);
                BattleScreen.session.phase = 4;
                if (!GameClient.online) {
                    BattleScreen.bottomLayer = new Point((byte) 4, (byte) 0);
                }
            } else if (Config.hasMap && Config.state != 5) {
                BattleScreen.session.route = null;
                BattleScreen.session.enter(7, 7);
                BattleScreen.bottomLayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the map id from the packet and either defers the load or hands the rest of the packet
     * to loadMapData.
     */
    public final void handleMapChange(Packet packet) {
        try {
            mapLoadState = 0;
            // The previous map id, left in turnCount by the last loadMapData, is copied into mode
            // before the new id is read.
            GameClient.mapState.mode = GameClient.mapState.turnCount;
            short mapId = packet.stream().readShort();
            (new StringBuffer("nhan map khong data new =")).append(mapId).toString();
            if (tryTriggerEvent(mapId)) {
                // keep the packet so the map can be loaded once the event is done
                pendingMapId = mapId;
                pendingReader = packet;
                awaitingMap = true;
                return;
            }
            loadMapData(packet, mapId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the announcement picked by one byte; a read failure is dropped silently.
     */
    public static void handleAnnounce(Packet packet) {
        try {
            Hud.announce(packet.stream().readByte());
        } catch (Exception e) {
        }
    }

    /**
     * Reads an item id, a row count, then three fields per row (a short id, a byte column, a byte
     * row). It stores the table under the id's decimal text, so a second packet for the same id
     * replaces the first.
     */
    public static void handleRankList(Packet packet) {
        try {
            short itemId = packet.stream().readShort();
            byte count = packet.stream().readByte();
            RowTable table = new RowTable(count);
            // The loop runs over the rows array that RowTable built, so it reads exactly as many
            // rows as that array holds.
            for (int i = 0; i < (table.rows).length; i++) {
                table.rows[i] = new Row();
                table.rows[i].id = packet.stream().readShort();
                table.rows[i].col = packet.stream().readByte();
                table.rows[i].row = packet.stream().readByte();
            }
            TableCache.tables.put((new StringBuffer()).append(itemId).toString(), table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an id, a type string, a count byte and that many UTF strings, then replaces
     * GameClient.menuResult with the list built from them. A negative count makes the array
     * allocation throw, and the error is printed.
     */
    public static void handleServerMessage(Packet packet) {
        try {
            short itemId = packet.stream().readShort();
            String msgType = packet.stream().readUTF();
            // The count byte sets the array length directly.
            String[] msgs = new String[packet.stream().readByte()];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = packet.stream().readUTF();
            }
            (GameClient.menuResult) = GameClient.buildList(msgs, msgType, itemId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sub-op 0 builds and shows a titled list of items. Sub-op 1 changes the category of one item
     * in the list currently shown.
     */
    public static void handleItemUpdate(Packet packet) {
        try {
            byte slotIdx = packet.stream().readByte();
            if (slotIdx == 0) {
                String title = packet.stream().readUTF();
                byte itemCount = packet.stream().readByte();
                ObjectList packet2 = new ObjectList();
                for (int i = 0; i < itemCount; i++) {
                    // Java evaluates arguments left to right, so the six reads (two UTF strings,
                    // two ints, a short, a byte) come off the stream in the order of the
                    // constructor's parameters.
                    packet2.add(new ItemInfo(packet.stream().readUTF(), packet.stream().readUTF(), packet.stream().readInt(), packet.stream().readInt(), packet.stream().readShort(), packet.stream().readByte()));
                }
                ItemGroup group = GameClient.buildItems(title, packet2);
                GameClient.showItems(group);
            } else if (slotIdx == 1) {
                byte index = packet.stream().readByte();
                // An index outside the current group, or no current group at all, skips the update
                // and leaves the category byte unread.
                if (ItemGroup.current != null && index >= 0 && index < (ItemGroup.current).size()) {
                    ItemInfo item = (ItemInfo) (ItemGroup.current).get(index);
                    item.category = packet.stream().readByte();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sub-op 0 always replaces the dialog and shows it. Sub-ops 1 to 3 work on the existing dialog
     * and create a hidden one of kind 7 first if there is none.
     */
    public final void handlePetUpdate(Packet packet) {
        try {
            byte slotIdx = 0;
            // The assignment inside the condition reads the sub-op byte once, even when the dialog
            // already exists.
            if ((slotIdx = packet.stream().readByte()) != 0 && NpcDialog.instance == null) {
                NpcDialog.instance = new NpcDialog((byte) 7);
            }
            if (slotIdx == 0) {
                NpcDialog.instance = new NpcDialog((byte) 7);
                (NpcDialog.instance).show(GameClient.mainPanel);
            } else if (slotIdx == 1) {
                byte v = packet.stream().readByte();
                short index = packet.stream().readShort();
                // Only items of category 3 found in the commander's list are placed; an unknown
                // index returns before any cursor or slot changes.
                ItemSlot normal = ItemSlot.find((byte) 3, index, Commander.itemList);
                if (normal == null) {
                    return;
                }
                if (v == 0) {
                    cursorX = index;
                } else if (v == 1) {
                    cursorY = index;
                }
                // The slot bar gets a new item with count 1 that copies position, quality and icon
                // from the found item. The byte v picks both the cursor and the slot bar index, so
                // it has to fit inside SlotBar.items.
                ItemSlot uiItem = new ItemSlot((byte) 3, normal.x, normal.y, (short) 1, normal.quality, normal.icon);
                (SlotBar.items)[v] = uiItem;
            } else if (slotIdx == 2) {
                // Sub-op 2 stores the npc id and opens a question dialog. It offers a button
                // labelled with that id and a cancel button, and both report to this handler.
                NpcDialog.instance.npcId = packet.stream().readShort();
                ObjectList pkuilist = new ObjectList();
                Button kuakinhat = new Button((new StringBuffer(String.valueOf(NpcDialog.instance.npcId))).toString(), 4, this);
                kuakinhat.place(BaseHandler.anchorTop, 1, 1, 0);
                pkuilist.add(kuakinhat);
                pkuilist.add(new Button(Strings.cancelLabel, 1, 0, this));
                GameClient.openDialog((new StringBuffer(String.valueOf(Strings.questionPrefix))).append(NpcDialog.instance.npcId).append(" ").append(Strings.questionSuffix).append("?").toString(), pkuilist, false);
            } else if (slotIdx == 3) {
                // Sub-op 3 sets the dialog title and the static flag, then moves the dialog to
                // state 1.
                String label = packet.stream().readUTF();
                NpcDialog.instance.title = label;
                flag = packet.stream().readByte();
                NpcDialog.instance.state = 1;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a count of entries. Each has a kind byte, then two UTF lines for kinds 0 and 2 or four
     * for kind 1, then a flag byte. Any other kind reads no lines but still reads its flag.
     */
    public static void handleShopList(Packet packet) {
        try {
            ObjectList menu = new ObjectList();
            byte count = packet.stream().readByte();
            for (int i = 0; i < count; i++) {
                QuestEntry item = new QuestEntry();
                item.kind = packet.stream().readByte();
                if (item.kind == 0 || item.kind == 2) {
                    item.lines = new String[2];
                    item.lines[0] = packet.stream().readUTF();
                    item.lines[1] = packet.stream().readUTF();
                } else if (item.kind == 1) {
                    item.lines = new String[4];
                    item.lines[0] = packet.stream().readUTF();
                    item.lines[1] = packet.stream().readUTF();
                    item.lines[2] = packet.stream().readUTF();
                    item.lines[3] = packet.stream().readUTF();
                }
                item.flag = packet.stream().readByte();
                menu.add(item);
            }
            // One shop is built and shown with the whole list; with no entries none is shown.
            if (count > 0) {
                ShopMenu dialog = GameClient.buildShop(menu);
                GameClient.showShop(dialog);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-op 2 builds the float menu and panel. Sub-op 3 fills it with entries. Sub-op 8 shows a
     * raw block.
     */
    public final void handleWindowOpen(Packet packet) {
        try {
            byte slotIdx = packet.stream().readByte();
            if (slotIdx == 2) {
                // Division binds first, so half of (panelHeight + 130) is taken from the full
                // screen height. For example, height 320 with panelHeight 250 gives 320 - 190 =
                // 130. A negative result is clamped to 0.
                int height = GameCanvas.screenHeight - (Panel2.panelHeight + 130) / 2;
                if (height < 0) {
                    height = 0;
                }
                GameClient.floatText = new Refresh(height, (byte) 0);
                ObjectList packetm2 = new ObjectList();
                packetm2.add(new MenuItem(Strings.menuLabelA, null, GameClient.floatText, (byte) 0));
                (GameClient.floatText).attach(packetm2);
                packetm2.add(new MenuItem(Strings.menuLabelB, null, GameClient.floatText, (byte) 1));
                packetm2.add(new MenuItem(Strings.menuLabelC, null, GameClient.floatText, (byte) 2));
                packetm2.add(new MenuItem(Strings.menuLabelD, null, GameClient.floatText, (byte) 3));
                GameClient.menuPanel = new Panel(Strings.panelTitle, Commander.itemList, (byte) 5, height);
                (GameClient.menuPanel).layout();
                packetm2.add(GameClient.menuPanel);
                (GameClient.floatText).scrollOffset = 0;
                (GameClient.floatText).show(GameClient.mainPanel);
                (GameClient.floatText).open();
            } else if (slotIdx == 3) {
                // Sub-op 3 needs the menu from sub-op 2. Without it, the handler returns before
                // reading the entries.
                if (GameClient.floatText == null) {
                    return;
                }
                byte army = packet.stream().readByte();
                short gold = packet.stream().readShort();
                ObjectList packetm3 = new ObjectList();
                // gold is the entry count. Each entry is an armor record from readArmor followed
                // by a price int, a count int and a rank byte, and the whole list is passed to
                // fill along with the army byte.
                for (int i = 0; i < gold; i++) {
                    ItemSlot entry = readArmor(packet);
                    entry.price = packet.stream().readInt();
                    entry.setCount(packet.stream().readInt());
                    entry.rank = packet.stream().readByte();
                    packetm3.add(entry);
                }
                GameClient.floatText.fill(army, packetm3);
            } else if (slotIdx == 8) {
                // Only a length byte is read. The block is loaded from a zero-filled array of that
                // length, so a length of 4 yields four zero bytes.
                byte index = packet.stream().readByte();
                byte[] tex = new byte[index];
                for (int i = 0; i < index; i++) {
                    tex[i] = 0;
                }
                RawBlock raw = new RawBlock();
                raw.load(tex, (byte) 1);
                GameClient.showRaw(raw);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog with a wait button tied to the parent screen. Only type 1 adds the
     * body text, and any other type shows the dialog without one.
     */
    public static void handleTradeOpen(Packet packet) {
        try {
            byte type = packet.stream().readByte();
            DialogState.dialogButton = new Button(Strings.waitLabel, 3, GameClient.parentScreen);
            DialogState.dialog = new TextDialog();
            DialogState.dialog.configure(Strings.dialogTitle, Strings.okLabel, (short) 0, DialogState.dialogButton, Strings.closeLabel);
            if (type == 1) {
                DialogState.dialog.setBody(Strings.dialogBody);
            }
            GameClient.showScreen(DialogState.dialog);
        } catch (Exception e) {
        }
    }

    /**
     * The status byte is read before the null check, so a packet for an unknown unit is still
     * consumed in full.
     */
    public static void handleExpUpdate(Packet packet) {
        try {
            short playerId = packet.stream().readShort();
            Unit player = Unit.find(playerId, (byte) 2);
            byte exp = packet.stream().readByte();
            if (player == null) {
                return;
            }
            player.status = exp;
            player.refresh();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the unit by id and the kind byte from the packet, then records its target and the
     * turn on which it was set.
     */
    public static void handleEquipChange(Packet packet) {
        try {
            int playerId = packet.stream().readShort();
            byte fileIdx = packet.stream().readByte();
            short stt = packet.stream().readShort();
            Unit player = Unit.find(playerId, fileIdx);
            if (player == null) {
                return;
            }
            player.targetId = stt;
            player.lastTurn = GameClient.turnCount;
        } catch (Exception e) {
        }
    }

    /**
     * Sets hp for stat code 0 and mp for code 6. Any other code reads its value and drops it.
     */
    public static void handleStatUpdate(Packet packet) {
        try {
            int playerId = packet.stream().readShort();
            byte flag = packet.stream().readByte();
            Unit player = Unit.find(playerId, flag);
            if (player == null) {
                return;
            }
            byte shouldUpdate = packet.stream().readByte();
            short need = packet.stream().readShort();
            if (shouldUpdate == 0) {
                player.hp = need;
            }
            if (shouldUpdate == 6) {
                player.mp = need;
            }
        } catch (Exception e) {
        }
    }

    /**
     * duration is set before the skill byte is read. Skill 1 gives animation 6, skills 2 and 3
     * give 1, other values up to 10 (including zero and negatives) give 4, and values above 10
     * return with the animation left at 0. For example, skill 12 leaves animState 0.
     */
    public static void handleEffectUpdate(Packet packet) {
        try {
            int targetId = packet.stream().readShort();
            Unit target = Unit.find(targetId, (byte) 0);
            if (target == null) {
                return;
            }
            target.animState = 0;
            target.duration = packet.stream().readInt();
            byte skillId = packet.stream().readByte();
            if (skillId == 1) {
                target.animState = 6;
            } else if (skillId == 2 || skillId == 3) {
                target.animState = 1;
            } else if (skillId > 10) {
                return;
            } else {
                target.animState = 4;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-op 0 appends a new buff without checking for its id, so ids can repeat. Sub-ops 1 to 3
     * then change only the first entry with a matching id and do nothing when none matches.
     */
    public static void handleBuffUpdate(Packet packet) {
        try {
            byte index = packet.stream().readByte();
            if (index == 0) {
                byte slotIdx = packet.stream().readByte();
                int aft = packet.stream().readInt();
                int bag = packet.stream().readInt();
                BuffEntry slot = new BuffEntry(slotIdx);
                slot.duration = aft;
                slot.power = bag;
                (BattleScreen.heroes).add(slot);
            } else if (index == 1) {
                byte slotIdx = packet.stream().readByte();
                int aft = packet.stream().readInt();
                int bag = packet.stream().readInt();
                for (int i = 0; i < (BattleScreen.heroes).size(); i++) {
                    BuffEntry slot = (BuffEntry) (BattleScreen.heroes.get(i));
                    if (slot.id == slotIdx) {
                        // Sub-op 1 sets startTick and extra from two ints.
                        slot.startTick = aft;
                        slot.extra = bag;
                        return;
                    }
                }
            } else if (index == 2) {
                byte slotIdx = packet.stream().readByte();
                int aft = packet.stream().readInt();
                for (int i = 0; i < (BattleScreen.heroes).size(); i++) {
                    BuffEntry slot = (BuffEntry) (BattleScreen.heroes.get(i));
                    if (slot.id == slotIdx) {
                        // Sub-op 2 moves the buff to state 1 and sets its strength. Sub-op 3 moves
                        // it to state 3.
                        slot.setState((byte) 1);
                        slot.strength = aft;
                        return;
                    }
                }
            } else if (index == 3) {
                byte slotIdx = packet.stream().readByte();
                for (int i = 0; i < (BattleScreen.heroes).size(); i++) {
                    BuffEntry slot = (BuffEntry) (BattleScreen.heroes.get(i));
                    if (slot.id == slotIdx) {
                        slot.setState((byte) 3);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-op 0 spawns a unit or reinitialises one with the same code. Sub-op 1 marks a unit as
     * removed.
     */
    public static void handleMonsterSpawn(Packet packet) {
        try {
            byte index = packet.stream().readByte();
            if (index == 0) {
                // This local itemIndex hides the static field of the same name, which stays
                // unchanged.
                short itemIndex = packet.stream().readShort();
                short code = packet.stream().readShort();
                short action = packet.stream().readShort();
                byte standId = packet.stream().readByte();
                Unit player = Unit.find(code);
                if (player == null) {
                    Monster3 monster = new Monster3(itemIndex, code, action, standId);
                    BattleScreen.addUnit(monster);
                } else {
                    player.init(itemIndex, action, standId);
                }
            } else if (index == 1) {
                // The first short of a removal is read only to keep the stream aligned.
                packet.stream().readShort();
                short code = packet.stream().readShort();
                Unit enemy = Unit.find(code);
                if (enemy == null) {
                    return;
                }
                // The unit is flagged rather than taken off the battle screen here.
                enemy.removed = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sub-op 0 shows the message with the shared yes and no buttons. Sub-op 1 reads a count of
     * choices, each a category byte, a label and an icon id. It shows them as item slots whose
     * second argument is the choice's position.
     */
    public static void handleDialogOpen(Packet packet) {
        try {
            byte index = packet.stream().readByte();
            String message = packet.stream().readUTF();
            if (index == 0) {
                ObjectList buttons = new ObjectList();
                buttons.add(Panel.yesButton);
                buttons.add(Panel.noButton);
                GameClient.openDialog(message, buttons, true);
            } else if (index == 1) {
                ObjectList buttons = new ObjectList();
                // index is reused to hold the choice count.
                index = packet.stream().readByte();
                for (int i = 0; i < index; i++) {
                    byte st = packet.stream().readByte();
                    String ten = packet.stream().readUTF();
                    short itemid = packet.stream().readShort();
                    (new StringBuffer("idicon=")).append(itemid).append("  cat=").append(st).toString();
                    ItemSlot item = new ItemSlot(st, (short) i, itemid, (short) 0, (byte) 0, (byte) 0);
                    item.label = ten;
                    buttons.add(item);
                }
                PlayerAction dialog = new PlayerAction();
                dialog.setup(message, buttons, null, true);
                GameClient.showChat(dialog);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Several actions come in pairs: 1 and 9 place a slot, 2 and 10 clear the bar, 3 and 11 show
     * text, and 4 and 12 retitle a dialog. Actions 0 to 4 work with NpcDialog and 8 to 12 with
     * TradeDialog. The slot byte is used directly as the SlotBar.items index.
     */
    public static void handleSlotUpdate(Packet packet) {
        try {
            byte action = packet.stream().readByte();
            if (action == 0) {
                byte kind = packet.stream().readByte();
                NpcDialog.instance = new NpcDialog(kind);
                (NpcDialog.instance).show(GameClient.mainPanel);
            } else if (action == 1) {
                byte slot = packet.stream().readByte();
                short itemId = packet.stream().readShort();
                byte category = packet.stream().readByte();
                short count = packet.stream().readShort();
                ItemSlot found = ItemSlot.find(category, itemId, Commander.itemList);
                if (found != null) {
                    // Slots keep the found item's quality only for category 3; every other
                    // category shows quality 5.
                    byte quality = found.quality;
                    if (category != 3) {
                        quality = 5;
                    }
                    ItemSlot uiItem = new ItemSlot(category, found.x, found.y, count, quality, found.icon);
                    (SlotBar.items)[slot] = uiItem;
                }
            } else if (action == 2) {
                for (int i = 0; i < (SlotBar.items).length; i++) {
                    (SlotBar.items)[i] = null;
                }
            } else if (action == 3) {
                String text = packet.stream().readUTF();
                GameClient.showMessage(text);
            } else if (action == 4) {
                String text = packet.stream().readUTF();
                // Action 4 expects NpcDialog.instance to have been created, for example by action
                // 0. It resets the dialog, sets the title and moves it to state 1.
                NpcDialog.instance.reset();
                NpcDialog.instance.title = text;
                NpcDialog.instance.state = 1;
            } else if (action == 8) {
                // Action 8 reuses the existing trade dialog, creating one only on first use.
                if (TradeDialog.instance == null) {
                    TradeDialog.instance = new TradeDialog();
                }
                (TradeDialog.instance).show(GameClient.mainPanel);
            } else if (action == 9) {
                byte slot = packet.stream().readByte();
                short itemId = packet.stream().readShort();
                byte category = packet.stream().readByte();
                short count = packet.stream().readShort();
                // Category 104 is looked up in ItemCatalog instead of the commander's list and
                // always gets quality 0.
                if (category == 104) {
                    ItemSlot found = ItemCatalog.lookup(itemId);
                    ItemSlot uiItem = new ItemSlot(category, found.x, found.y, count, (byte) 0, found.icon);
                    (SlotBar.items)[slot] = uiItem;
                    return;
                }
                ItemSlot found = ItemSlot.find(category, itemId, Commander.itemList);
                if (found != null) {
                    byte quality = found.quality;
                    if (category != 3) {
                        quality = 5;
                    }
                    ItemSlot uiItem = new ItemSlot(category, found.x, found.y, count, quality, found.icon);
                    (SlotBar.items)[slot] = uiItem;
                }
            } else if (action == 10) {
                for (int i = 0; i < (SlotBar.items).length; i++) {
                    (SlotBar.items)[i] = null;
                }
            } else if (action == 11) {
                String text = packet.stream().readUTF();
                GameClient.showMessage(text);
            } else if (action == 12) {
                String text = packet.stream().readUTF();
                // Action 12 expects TradeDialog.instance to exist, for example from action 8.
                TradeDialog.instance.reset();
                TradeDialog.instance.title = text;
                TradeDialog.instance.state = 1;
            }
        } catch (Exception e) {
        }
    }
}
