/*
 * Decodes server packets that carry data tables, unit events, player state and dialogs, and
 * applies each decoded value straight to static game state. readDataPacket reads a leading type
 * byte and either parses the rest of the packet directly or hands the whole remaining payload to a
 * table loader, then stores the same raw bytes in DataCache under a named key. The unit handlers
 * look a unit up by id and type, return early when it is absent, dead or the map is inactive, and
 * then overwrite its fields in the exact order the bytes arrive. handlePlayerInfo resets the whole
 * session on the first player packet, and depends on readClasses consuming its bytes in the middle
 * of the player record.
 */
package game5;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Reads incoming server packets for data files, units and player state, and applies them to the game.
public final class PacketHandler extends BaseHandler {
    public static Button channel1;
    public static Button channel7;
    public static boolean awaitingMap;
    /**
     * Running slot number that loadItems2 gives to each entry it accepts; after a packet it equals
     * the number of non-null entries read.
     */
    public static short itemIndex;
    /**
     * Taken from the first short of every dialog packet that gets past the state check, so it
     * changes even when later reads in that packet fail.
     */
    public static short pendingCode;
    public static short lastValue;
    public static byte blockIndex;

    // Packet dispatch
    public final void readDataPacket(Packet packet) {
        try {
            // The first byte selects the record type; every read below takes the next bytes of the
            // same stream, so the field order in each case must match the sender exactly.
            switch(packet.input().readByte()) {
            case 1:
                loadPotionData(packet, (byte)4);
                return;
            case 2:
                Packet attributePacket = packet;

                try {
                    // available() is read before anything else is taken, so the array holds
                    // exactly the rest of the packet after the type byte; the loader parses a
                    // private copy and the identical bytes are cached as "dataAttri".
                    byte[] data = new byte[attributePacket.input().available()];
                    attributePacket.input().read(data);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream stream = new DataInputStream(byteStream);
                    ItemSlot.load(stream, true);
                    DataCache.store(data, "dataAttri");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 3:
                loadItems2(packet);
                return;
            case 4:
                // The length is a signed byte, so at most 127 entries; a negative length makes the
                // array allocation throw, which the outer catch swallows, leaving the previous
                // Config.byteData in place.
                Config.byteData = new byte[packet.input().readByte()];

                for(int i = 0; i < Config.byteData.length; ++i) {
                    Config.byteData[i] = packet.input().readByte();
                }

                return;
            case 5:
            case 23:
                // Types 5 and 23 carry the same payload and share one loader.
                loadCharPartData(packet);
                return;
            case 6:
                Packet nameMapPacket = packet;

                try {
                    // Parsed by Config.load and cached as "dataNameMap"; unlike case 2, a failure
                    // here returns without printing anything.
                    byte[] data = new byte[nameMapPacket.input().available()];
                    nameMapPacket.input().read(data);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream stream = new DataInputStream(byteStream);
                    Config.load(stream, true);
                    DataCache.store(data, "dataNameMap");
                } catch (Exception e) {
                    return;
                }
                break;
            case 7:
                Packet questPacket = packet;

                try {
                    // Same whole-payload pattern as case 2, parsed by GameObject.load and cached
                    // under "dataNamePotionquest".
                    byte[] data = new byte[questPacket.input().available()];
                    questPacket.input().read(data);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream stream = new DataInputStream(byteStream);
                    GameObject.load(stream, true);
                    DataCache.store(data, "dataNamePotionquest");
                } catch (Exception e) {
                    return;
                }
                break;
            case 8:
                // Three shorts read in this order; if a read fails midway the fields already
                // assigned keep their new values while the later ones keep their old ones.
                Panel.mapWidth = packet.input().readShort();
                Panel.mapHeight = packet.input().readShort();
                Panel.tileSize = packet.input().readShort();
                return;
            case 9:
                Packet itemMapPacket = packet;

                try {
                    byte[] data = new byte[itemMapPacket.input().available()];
                    itemMapPacket.input().read(data);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream stream = new DataInputStream(byteStream);
                    Config.loadItemMap(stream, true);
                    DataCache.store(data, "dataItemMap");
                } catch (Exception e) {
                    return;
                }
                break;
            case 10:
                // Byte count followed by that many shorts; for example a count of 3 consumes 1 + 6
                // bytes.
                Config.shortData = new short[packet.input().readByte()];

                for(int i = 0; i < Config.shortData.length; ++i) {
                    Config.shortData[i] = packet.input().readShort();
                }

                return;
            case 11:
                byte itemCount = packet.input().readByte();

                for(int i = 0; i < itemCount; ++i) {
                    // Java evaluates constructor arguments left to right, so the argument order
                    // here is the wire order: byte, UTF string, byte, byte, int, short, byte.
                    ItemSlot item = new Item(packet.input().readByte(), packet.input().readUTF(), packet.input().readByte(), packet.input().readByte(), packet.input().readInt(), packet.input().readShort(), packet.input().readByte());
                    // The key is the decimal text of the item id, so id 7 is stored under "7".
                    ItemSlot.items.put((new StringBuffer()).append(item.id).toString(), item);
                }

                // Set only after every item in the packet has been read; a failed read leaves it
                // unchanged.
                Camera.ready = true;
                return;
            case 12:
                Packet upgradePacket = packet;

                try {
                    byte[] data = new byte[upgradePacket.input().available()];
                    upgradePacket.input().read(data);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream stream = new DataInputStream(byteStream);
                    UpgradeData.load(stream, true);
                    DataCache.store(data, "dataUpgradeSave");
                } catch (Exception e) {
                    return;
                }
                break;
            case 13:
                // Row count from one byte, and every row is a fixed 6 shorts; 3 rows consume 1 +
                // 36 bytes.
                Config.shortGrid = new short[packet.input().readByte()][];

                for(int row = 0; row < Config.shortGrid.length; ++row) {
                    Config.shortGrid[row] = new short[6];

                    for(int column = 0; column < Config.shortGrid[row].length; ++column) {
                        Config.shortGrid[row][column] = packet.input().readShort();
                    }
                }

                return;
            case 14:
            case 16:
            case 20:
            // Types 14, 16, 20 and any unknown value are consumed as the type byte only and
            // otherwise ignored.
            default:
                return;
            case 15:
                Packet monsterPacket = packet;

                try {
                    byte[] data = new byte[monsterPacket.input().available()];
                    monsterPacket.input().read(data);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                    DataInputStream stream = new DataInputStream(byteStream);
                    // Parsed by MonData.load and cached as "dataMon"; a parse failure is printed
                    // and nothing is cached.
                    MonData.load(stream, true);
                    DataCache.store(data, "dataMon");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 17:
                // Stores an offset rather than a time: a server value of 1000 with a local time of
                // 400 gives 600.
                Game.serverTime = packet.input().readLong() - Game.localTime;
                return;
            case 18:
                loadPotionData(packet, (byte)8);
                return;
            case 19:
                // Two length-prefixed short arrays sent back to back; the primary array must be
                // read first because the second count byte follows it directly.
                SlotBar.primaryKeys = new short[packet.input().readByte()];

                for(int i = 0; i < SlotBar.primaryKeys.length; ++i) {
                    SlotBar.primaryKeys[i] = packet.input().readShort();
                }

                SlotBar.secondaryKeys = new short[packet.input().readByte()];

                for(int i = 0; i < SlotBar.secondaryKeys.length; ++i) {
                    SlotBar.secondaryKeys[i] = packet.input().readShort();
                }

                return;
            case 21:
                // Zero clears waveTicks and any other value sets it to 12; both paths refresh the
                // Hud.
                if(packet.input().readByte() == 0) {
                    BattleScreen.waveTicks = 0;
                    Hud.refresh();
                    return;
                }

                BattleScreen.waveTicks = 12;
                Hud.refresh();
                return;
            case 22:
                byte mode = packet.input().readByte();
                // Only 1 and 0 change canSkip; any other mode byte leaves it as it was.
                if(mode == 1) {
                    BattleScreen.canSkip = true;
                    return;
                }

                if(mode == 0) {
                    BattleScreen.canSkip = false;
                    return;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Handles types 5 and 23; the whole remaining payload goes to CharPart.load with argument 1
     * and, when parsing succeeds, is cached as "dataCharPart"; failures are silently dropped.
     */
    private static void loadCharPartData(Packet packet) {
        try {
            byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(byteStream);
            CharPart.load(stream, 1);
            DataCache.store(data, "dataCharPart");
        } catch (Exception e) {
        }

    }

    // Type 4 is the normal potion table, type 8 the clan one.
    private static void loadPotionData(Packet packet, byte type) {
        try {
            byte[] data = new byte[packet.input().available()];
            packet.input().read(data);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream stream = new DataInputStream(byteStream);
            MerchantItem.load(stream, true, type);
            // The type chooses the cache key only; a type other than 4 or 8 is still parsed by
            // MerchantItem.load but nothing is cached.
            if(type == 4) {
                DataCache.store(data, "dataPotion");
            }

            if(type == 8) {
                DataCache.store(data, "dataPotionClan");
            }
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds Commander.listD from a count-prefixed list of entries, sends a (0, 0) request
     * through Camera, and recomputes flagC.
     */
    private void loadItems2(Packet packet) {
        try {
            // Reset before reading so slot numbers restart at 0 for every packet.
            itemIndex = 0;
            Commander.listD.clear();
            byte count = packet.input().readByte();

            for(int i = 0; i < count; ++i) {
                ItemSlot entry;
                // Null results are skipped without using a slot number, so slots stay contiguous:
                // three entries with the middle one null get slots 0 and 1.
                if((entry = readItem(packet)) != null) {
                    entry.slot = itemIndex;
                    Commander.listD.add(entry);
                    ++itemIndex;
                }
            }

            // listD is replaced by the result of ItemSlot.copyOf rather than kept as the list
            // filled above.
            Commander.listD = ItemSlot.copyOf(Commander.listD);
            Camera.instance().send((byte)0, (byte)0, null);
            // Cleared first, then set when any entry has ownerId -1 and either kind is not 3 or
            // Stats.elapsed is below Commander.level; the loop returns at the first such entry.
            Commander.flagC = false;

            for(int i = 0; i < Commander.listD.size(); ++i) {
                Mob mob;
                if((mob = (Mob)Commander.listD.get(i)).ownerId == -1 && (mob.kind != 3 || Stats.elapsed < Commander.level)) {
                    Commander.flagC = true;
                    return;
                }
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Mob readItem(Packet packet) {
        Mob mob = null;

        // Reads a constructor block of three shorts, two bytes, a UTF string and two shorts (the
        // ninth argument is always 0), then an init block of byte, short, int, short, int, byte,
        // UTF, byte, short, byte; left-to-right argument evaluation fixes this order.
        try {
            (mob = new Mob(packet.input().readShort(), packet.input().readShort(), packet.input().readShort(), packet.input().readByte(), packet.input().readByte(), packet.input().readUTF(), packet.input().readShort(), packet.input().readShort(), (short)0)).init(packet.input().readByte(), packet.input().readShort(), packet.input().readInt(), packet.input().readShort(), packet.input().readInt(), packet.input().readByte(), packet.input().readUTF(), packet.input().readByte(), packet.input().readShort(), packet.input().readByte());
            // Inventory is cleared so it holds only the stacks from this record; each stack is a
            // byte id and a short value.
            mob.inventory.clear();
            byte stackCount = packet.input().readByte();

            for(int i = 0; i < stackCount; ++i) {
                ItemStack stack = new ItemStack(packet.input().readByte(), packet.input().readShort());
                mob.inventory.add(stack);
            }

            mob.petLevel = packet.input().readByte();
            // When the pet level is positive two more shorts follow; they are read and discarded
            // only to keep the stream aligned for the next record.
            if(mob.petLevel > 0) {
                packet.input().readShort();
                packet.input().readShort();
            }

            return mob;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; the result is null when the failure happens before the
        // Mob is built.
        return mob;
    }

    /**
     * Creates a monster from a spawn record, fills its stats and adds it to BattleScreen; does
     * nothing while MapScene is inactive.
     */
    public static void handleMonsterSpawn(Packet packet) {
        try {
            if(!MapScene.active) {
                return;
            }

            short unitId = packet.input().readShort();
            short templateId = packet.input().readShort();
            Unit existing;
            if((existing = Unit.find(unitId, (byte)1)) != null) {
                // An existing type 1 unit with the same id is marked visible before Monster.spawn
                // is called.
                existing.visible = true;
            }

            Unit monster;
            // The two shorts passed here are read during the call, between the template id and the
            // level; if spawn returns null the rest of the record is left unread.
            if((monster = Monster.spawn(unitId, packet.input().readShort(), packet.input().readShort(), templateId)) == null) {
                return;
            }

            monster.level = packet.input().readShort();
            monster.xp = packet.input().readInt();
            monster.maxHp = packet.input().readInt();
            short refId = packet.input().readShort();
            // The reference is always built with -1 as its first part and the sent short as its
            // second.
            monster.objectId = new ObjectRef((short)-1, refId);
            monster.speed = packet.input().readShort();
            monster.dir = packet.input().readByte();
            monster.spawned = true;
            BattleScreen.addUnit(monster);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Updates xp and hp of the addressed unit, then builds a list of timed entries and hands it to
     * setAction with the unit's reference.
     */
    public static void handleUnitAction(Packet packet) {
        try {
            if(!MapScene.active) {
                return;
            }

            Unit unit;
            if((unit = Unit.find(packet.input().readShort(), packet.input().readByte())) == null) {
                return;
            }

            unit.xp = packet.input().readInt();
            unit.hp = packet.input().readInt();
            short refId = packet.input().readShort();
            byte entryCount;
            // A count of zero or less ends the handler after xp and hp have already been updated,
            // so setAction is not called.
            if((entryCount = packet.input().readByte()) <= 0) {
                return;
            }

            game5.com.silvershield.onepiece.ObjectList entries = new game5.com.silvershield.onepiece.ObjectList();

            for(int i = 0; i < entryCount; ++i) {
                short entryId = packet.input().readShort();
                byte entryType = packet.input().readByte();
                SpawnEntry entry = new SpawnEntry(entryId, entryType);
                int spanStart = packet.input().readInt();
                int spanEnd = packet.input().readInt();
                // Each entry carries frameCount triples of shorts; 2 frames means 6 shorts after
                // the entry's id, type, two span ints and count byte.
                byte frameCount = packet.input().readByte();
                entry.frameX = new int[frameCount];
                entry.frameY = new int[frameCount];
                entry.frameId = new int[frameCount];

                for(int frame = 0; frame < frameCount; ++frame) {
                    entry.frameX[frame] = packet.input().readShort();
                    entry.frameY[frame] = packet.input().readShort();
                    entry.frameId[frame] = packet.input().readShort();
                }

                // The span is applied only after the frame arrays are filled.
                entry.setSpan(spanStart, spanEnd);
                entries.add(entry);
            }

            if(entries.size() == 0) {
                return;
            }

            unit.setAction(new ObjectRef((short)-1, refId), entries);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Stops a living type 1 unit: abandons its path and clears movement, target and owner.
     */
    public static void handleMonsterStop(Packet packet) {
        try {
            Monster monster;
            if((monster = (Monster)Unit.find(packet.input().readShort(), (byte)1)) == null || monster.isDead()) {
                return;
            }

            // In state 4 a negative speed makes the handler return with everything untouched;
            // otherwise the monster is reset before the stop is applied.
            if(monster.state == 4) {
                if(monster.speed < 0) {
                    return;
                }

                monster.reset();
            }

            if(monster.path != null) {
                monster.clearPath();
            }

            monster.moving = false;
            monster.target = null;
            monster.owner = null;
            return;
        } catch (Exception e) {
        }

    }

    /**
     * Reads killer id and type, victim id and type, and a killer exp short, always all five before
     * any lookup.
     */
    public static void handleUnitDeath(Packet packet) {
        try {
            short killerId = packet.input().readShort();
            byte killerType = packet.input().readByte();
            short victimId = packet.input().readShort();
            byte victimType = packet.input().readByte();
            short killerExp = packet.input().readShort();
            Unit victim = Unit.find(victimId, victimType);
            Unit killer = Unit.find(killerId, killerType);
            // The killer's exp is updated only for a living type 0 killer, and this happens even
            // when the victim is missing or already dead.
            if(killerType == 0 && killer != null && !killer.isDead()) {
                killer.exp = killerExp;
            }

            if(victim == null || victim.isDead()) {
                return;
            }

            (new StringBuffer("objdie=")).append(victim.name).toString();
            // The victim's xp is zeroed before killedBy runs; killer may be null here when no unit
            // matched.
            victim.xp = 0;
            victim.killedBy(killer);
            if((victim == BattleScreen.session || victim.cooldown == 0 && MathUtil.roll(3) == 0) && victim.kind != 4) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites maxHp and mp of a living unit in that order and then calls reset().
     */
    public static void handleUnitStats(Packet packet) {
        try {
            Unit unit;
            if((unit = Unit.find(packet.input().readShort(), packet.input().readByte())) == null || unit.isDead()) {
                return;
            }

            unit.maxHp = packet.input().readInt();
            unit.mp = packet.input().readInt();
            unit.reset();
            return;
        } catch (Exception e) {
        }

    }

    /**
     * Applies a bonus value to a type 0 unit and reports the xp gained as a floating message and,
     * for the session player, a chat line.
     */
    public static void handleXpGain(Packet packet) {
        try {
            Unit unit;
            if((unit = Unit.find(packet.input().readShort(), (byte)0)) == null || unit.isDead()) {
                return;
            }

            unit.bonus = packet.input().readShort();
            int gained = packet.input().readInt();
            // The floating text is the number followed by "xp", so 150 shows "150xp"; it is drawn
            // offsetY above the unit and is suppressed by Game.silent except for the session
            // player.
            if(!Game.silent || unit == BattleScreen.session) {
                BattleScreen.addMessage((new StringBuffer(String.valueOf(gained))).append("xp").toString(), unit.posX, unit.posY - unit.offsetY, (byte)1);
            }

            // The chat line is added only for the session player and only while BattleScreen.flagE
            // is set.
            if(unit != BattleScreen.session || !BattleScreen.flagE) {
                return;
            }

            Game.ui.addText(Strings.xpLabel, "+Xp: ", (new StringBuffer()).append(gained).toString(), (byte)1, false);
            return;
        } catch (Exception e) {
        }

    }

    public static void handleTimes(Packet packet) {
        try {
            // Two ints in fixed order; a failure after the first leaves timeA updated and timeB
            // unchanged.
            Config.timeA = packet.input().readInt();
            Config.timeB = packet.input().readInt();
            return;
        } catch (Exception e) {
        }

    }

    /**
     * Creates and resets the session player on the first call, then on every call overwrites the
     * player's fields from the record.
     */
    public final void handlePlayerInfo(Packet packet) {
        try {
            // First player packet of a session: create the player and reset the game state.
            if(BattleScreen.session == null) {
                BattleScreen.session = new Commander();
                DataCache.init(Game.assets.sprites.data(), Game.assets.sounds.data());
                BattleScreen.units.add(BattleScreen.session);
                Game.ui.panel.reset();
                Commander.summonList.reset();
                Commander.target = new short[0];
                Game.selection.stage = 0;
                Game.selection.load();
                Game.selection.tiles.clear();
                Hud.chatLog.reset();
                Hud.chatBuffer.reset();
                Hud.selectedA = null;
                Hud.selectedB = null;
                Commander.listG.reset();
                Commander.listB.reset();
                Commander.listA.reset();
                Commander.listC.reset();
                Commander.levels = null;
                Commander.autoMode = false;
                Commander.dirty = false;
                Commander.gameTime = 0L;
                QuickSlots.mainBar.select(0);
                QuickSlots.sideBar.select(0);
                QuickSlots.topBar.select(0);
                QuickSlots.bottomBar.select(0);
                BattleScreen.selectedIndex = -1;
                BattleScreen.selectedUnit = null;
                Game.ui.addText(Strings.systemTitle, "", Strings.systemGreeting, (byte)1, false);
                Game.ui.setChannel(0);
                Game.ui.update();
                BattleScreen.turnCount = 0;
                InventoryScreen.loaded = false;
                Commander.allowSummonB = true;
                Commander.allowSummonA = true;
                Commander.tickCount = 1;
                Commander.frameIndex = 0;
                Commander.lastTarget = -1;
                BattleScreen.session.currentDialog = null;
                Game.cursor = null;
                Selection.current = null;
                Commander.setFlag(false);
                // Sends requests 1 to 5 through Camera right after the reset.
                Camera.instance().send((byte)0, (byte)1, null);
                Camera.instance().send((byte)0, (byte)2, null);
                Camera.instance().send((byte)0, (byte)3, null);
                Camera.instance().send((byte)0, (byte)4, null);
                Camera.instance().send((byte)0, (byte)5, null);
                if(Commander.gameMode == 1) {
                    Hud.showNotice(Strings.notice, game5.com.silvershield.onepiece.TextRenderer.defaultFont);
                }
            }

            // Later packets skip the reset block and go straight to overwriting these fields, so
            // the field order below must match on every call.
            BattleScreen.session.id = packet.input().readShort();
            BattleScreen.session.name = packet.input().readUTF();
            DataCache.setPlayerName(BattleScreen.session.name);
            BattleScreen.session.maxHp = packet.input().readInt();
            BattleScreen.session.mp = packet.input().readInt();
            BattleScreen.session.xp = packet.input().readInt();
            BattleScreen.session.hp = packet.input().readInt();
            BattleScreen.session.level = packet.input().readShort();
            BattleScreen.session.bonus = packet.input().readShort();
            BattleScreen.session.kind = packet.input().readByte();
            BattleScreen.session.spawned = true;
            BattleScreen.session.exp = packet.input().readInt();
            Commander.stageIndex = packet.input().readShort();
            BattleScreen.session.layer = packet.input().readByte();
            // One byte between layer and level is read and discarded to keep the stream aligned.
            packet.input().readByte();
            Commander.level = packet.input().readByte();
            // Zeroed here so it stays 0 unless a stack with id 25 appears in this record.
            Commander.specialValue = 0;
            // The class list sits between level and mapId in the record, so it has to be read at
            // exactly this point.
            readClasses(packet);
            Commander.mapId = packet.input().readShort();
            byte cooldownCount;
            // A single count sizes both arrays, so a count of n consumes 2n bytes: n for
            // cooldownsA followed by n for cooldownsB.
            Commander.cooldownsA = new byte[cooldownCount = packet.input().readByte()];
            Commander.cooldownsB = new byte[cooldownCount];

            for(int i = 0; i < Commander.cooldownsA.length; ++i) {
                Commander.cooldownsA[i] = packet.input().readByte();
            }

            for(int i = 0; i < Commander.cooldownsB.length; ++i) {
                Commander.cooldownsB[i] = packet.input().readByte();
            }

            BattleScreen.session.inventory.clear();
            byte stackCount = packet.input().readByte();

            for(int i = 0; i < stackCount; ++i) {
                ItemStack stack = new ItemStack(packet.input().readByte(), packet.input().readInt());
                BattleScreen.session.inventory.add(stack);

                // Row 0 of pathTable holds ids and row 1 their values; every column whose id
                // matches the stack gets the stack value, and columns with no matching stack keep
                // their earlier values.
                for(int column = 0; column < Commander.pathTable[0].length; ++column) {
                    if(stack.id == Commander.pathTable[0][column]) {
                        Commander.pathTable[1][column] = stack.value;
                    }
                }

                if(stack.id == 25) {
                    Commander.specialValue = (short)stack.value;
                }
            }

            Commander.recalcSpeed();
            Commander.labels[0] = ItemSlot.labelFor(Commander.pathTable[1][0], (byte)0);
            Commander.labels[1] = ItemSlot.labelFor(Commander.pathTable[1][1], (byte)1);
            // Integer arithmetic: with value 200 and rate 150 the label is 200 + 30000 / 1000,
            // which gives "230".
            Commander.labels[2] = (new StringBuffer()).append(Commander.pathTable[1][2] + Commander.pathTable[1][2] * Commander.pathTable[1][3] / 1000).toString();
            Commander.labels[3] = ItemSlot.labelFor(Commander.pathTable[1][4], (byte)1);
            Commander.labels[4] = ItemSlot.labelFor(Commander.pathTable[1][5], (byte)1);
            Commander.labels[5] = ItemSlot.labelFor(Commander.pathTable[1][6], (byte)1);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a byte count of class records, each a UTF title, two shorts and a count-prefixed list
     * of (byte, int) stats, and registers them all at once; each gets its loop index as id, and
     * any read failure means nothing is registered.
     */
    public static void readClasses(Packet packet) {
        try {
            byte count;
            ArrayUtil[] classes = new ArrayUtil[count = packet.input().readByte()];

            for(int i = 0; i < count; ++i) {
                String title = packet.input().readUTF();
                short first = packet.input().readShort();
                short second = packet.input().readShort();
                ItemStack[] stats = new ItemStack[packet.input().readByte()];

                for(int j = 0; j < stats.length; ++j) {
                    stats[j] = new ItemStack(packet.input().readByte(), packet.input().readInt());
                }

                classes[i] = new ArrayUtil((byte)i, first, second, title, stats);
            }

            ClassRegistry.register(classes);
            return;
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Builds a dialog from a code, type, title, message and button list and shows it according to
     * the type byte.
     */
    public final void handleDialog(Packet packet) {
        // In the STATE_NONE state both dialog slots are cleared and the packet is left unread.
        if(Game.state == Game.STATE_NONE) {
            Game.dialogA = null;
            Game.dialogB = null;
            return;
        }

        try {
            pendingCode = packet.input().readShort();
            byte dialogType = packet.input().readByte();
            String title = packet.input().readUTF();
            String message = packet.input().readUTF();
            game5.com.silvershield.onepiece.ObjectList buttons = new game5.com.silvershield.onepiece.ObjectList();
            byte buttonCount = packet.input().readByte();

            for(int i = 0; i < buttonCount; ++i) {
                String label = packet.input().readUTF();
                byte action = packet.input().readByte();
                Button button = new Button(label, 0, action, this);
                byte itemId;
                // An item byte of zero or more attaches an ItemSlot built with 100 and that id; a
                // negative byte means the button has no item.
                if((itemId = packet.input().readByte()) >= 0) {
                    button.setItem(new ItemSlot((byte)100, itemId, (short)0));
                }

                buttons.add(button);
            }

            // Type 0 and type 2 both open the message with the buttons and differ only in the
            // boolean flag; type 1 uses the message and title and ignores the buttons; any other
            // type is read in full and then ignored.
            if(dialogType == 0) {
                Game.open(message, buttons, true);
                return;
            }

            if(dialogType == 1) {
                PlayerAction action;
                (action = new PlayerAction()).init(message, title);
                Game.show(action);
                return;
            }

            if(dialogType == 2) {
                Game.open(message, buttons, false);
                return;
            }

            return;
        } catch (Exception e) {
            return;
        }

    }

}
