package game3;

import game3.com.silvershield.onepiece.AppConfig;
import game3.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Applies server-sent game data to client-side static state. Every handler reads fields in a fixed
 * wire order, so the read order here must match the sender exactly.
 */
public final class PacketHandler extends BaseHandler {
    public static Button activeMenu;
    public static Button activeTab;
    public static boolean loaded;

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
                        GameScreen.shakeLevel = 0;
                        BarDraw.reset();
                    } else {
                        GameScreen.shakeLevel = 12;
                        BarDraw.reset();
                    }

                    return;
                case 22:
                    byte flag22 = packet.data().readByte();

                    // Only 1 and 0 are acted on, and they touch two different fields: 1 sets
                    // flagA, 0 clears flagB. Other values do nothing.
                    if (flag22 == 1) {
                        GameScreen.flagA = true;
                        return;
                    }

                    if (flag22 == 0) {
                        GameScreen.flagB = false;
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
            GameScreen.addActor(obj);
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

            if (obj == GameScreen.session || obj.status == 0 && MathUtil.roll(3) == 0) {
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
            if (!Game.showXp || obj == GameScreen.session) {
                GameScreen.addFloatText(gained + "xp", obj.screenX, obj.screenY - obj.screenOffset, (byte) 1);
            }

            if (obj != GameScreen.session || !GameScreen.xpPopups) {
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
            if (GameScreen.session == null) {
                GameScreen.session = new Hero();
                Hud.remember(Game.loader.assets.open(), Game.loader.streams.open());
                GameScreen.units.add(GameScreen.session);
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
                GameScreen.focusIndex = -1;
                GameScreen.eventQueue = null;
                Game.panel.addLine(Strings.emptyTitle, "", Strings.emptySubtitle, (byte) 1, false);
                Game.panel.setTab(0);
                Game.panel.refresh();
                GameScreen.pressCount = 0;
                InventoryPanel.initialized = false;
                Hero.autoMove = true;
                Hero.autoAim = true;
                Hero.defaultMode = 1;
                Hero.targetMode = 0;
                Hero.lastTarget = -1;
                GameScreen.session.pathTarget = null;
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

            GameScreen.session.actorId = packet.data().readShort();
            GameScreen.session.name = packet.data().readUTF();
            Hud.setTitle(GameScreen.session.name);
            GameScreen.session.targetX = packet.data().readInt();
            GameScreen.session.targetY = packet.data().readInt();
            GameScreen.session.posX = packet.data().readInt();
            GameScreen.session.posY = packet.data().readInt();
            GameScreen.session.level = packet.data().readShort();
            GameScreen.session.xp = packet.data().readShort();
            GameScreen.session.kind = packet.data().readByte();
            GameScreen.session.active = true;
            GameScreen.session.rank = packet.data().readInt();
            Hero.moveStep = packet.data().readShort();
            GameScreen.session.moveType = packet.data().readByte();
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

            GameScreen.session.stats.clear();
            byte count = packet.data().readByte();

            for (int i = 0; i < count; ++i) {
                ItemRef item = new ItemRef(packet.data().readByte(), packet.data().readInt());
                GameScreen.session.stats.add(item);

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

    public static short mapTarget;
    public static short dialogId;
    public static byte dialogFlags;
    public static short lastPosX;

}
