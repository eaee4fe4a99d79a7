/*
 * Decodes server packets from a PacketReader's input stream and writes the values into shared
 * static game state: World.player, GameState, ChatState, Quest, Camera, ScrollLayer, DropTables
 * and the clan screen. Most handlers read a leading sub-type byte and branch on it, then read the
 * remaining fields in the exact order the server wrote them, so any change to a read sequence must
 * match the sender. Each handler catches its own exceptions, some printing the stack trace and
 * others staying silent, so a short packet leaves any fields assigned before the failure in place.
 * handleClan is the one instance method, and it sends member and message records to the two
 * private readers at the bottom.
 */
package game2;

import game2.com.silvershield.onepiece.GameMidlet;

/**
 * Holds only static packet handlers plus handleClan, and keeps the resource images and the map
 * level that the handlers receive.
 */
public final class PacketHandler extends BaseScreen
{
    /**
     * Filled by sub-type 0 of handleResourceLoad, one image per length-prefixed block, and set to
     * null by sub-types 1 and 2.
     */
    public static game2.com.silvershield.onepiece.ImageData[] resources;
    /**
     * Overwritten by every quest packet, because handleQuestUpdate reads this short before it
     * branches on the sub-type.
     */
    public static short mapLevel;
    public static Button actionSlot;
    public static boolean dataLoaded;
    
    /**
     * Reads a single UTF string and passes it to ChatScreen.show wrapped in a FloatingText built
     * at position 0,0 with the constant 7.
     */
    public static void handleNotice(final PacketReader packetReader) {
        try {
            final String s = packetReader.getInput().readUTF();
            final FloatingText fm;
            ChatScreen.show(fm = new FloatingText(s, 0, 0, 7));
        }
        catch (Exception ex) {}
    }
    
    /**
     * Rebuilds the player's inventory from scratch out of a count byte followed by that many pairs
     * of kind byte and amount short, and derives gearArmor from the slot of kind 25.
     */
    public static void handleInventory(final PacketReader packetReader) {
        try {
            // Reset before the loop, so a list with no kind-25 slot leaves gearArmor at 0, and
            // with several such slots the last one wins.
            GameState.gearArmor = 0;
            World.player.inventory.clear();
            // The count is a signed byte: a value of 128 or more arrives as negative, and the loop
            // then adds nothing and leaves the inventory empty.
            final byte byte1 = packetReader.getInput().readByte();
            for (int i = 0; i < byte1; ++i) {
                final InventorySlot slot = new InventorySlot(packetReader.getInput().readByte(), packetReader.getInput().readShort());
                World.player.inventory.add(slot);
                // Example: count 2 with slots (25, 40) and (3, 1) leaves two inventory entries and
                // gearArmor 40.
                if (slot.kind == 25) {
                    GameState.gearArmor = (short)slot.amount;
                }
            }
            // Runs once after every slot is read, so the armor recalculation sees the final
            // gearArmor value.
            GameState.updateArmor();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Reads three ints in a fixed order: experience, then stats[0], then stats[1].
     */
    public static void handleExperience(final PacketReader packetReader) {
        try {
            World.player.xp = packetReader.getInput().readInt();
            World.player.stats[0] = packetReader.getInput().readInt();
            World.player.stats[1] = packetReader.getInput().readInt();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Sub-types 0 to 7 drive the current ChatState session and the two DropTables slots. Only
     * sub-type 0 may arrive with no active session; any other sub-type is dropped when
     * ChatState.current is null, and that check also guards each later use of ChatState.current.
     */
    public static void handleSession(final PacketReader packetReader) {
        try {
            final byte byte1;
            if ((byte1 = packetReader.getInput().readByte()) != 0 && ChatState.current == null) {
                return;
            }
            // Sub-type 0 reads one byte, builds a new session from it, and starts that session on
            // Game.root, replacing any earlier session.
            if (byte1 == 0) {
                (ChatState.current = new ChatState(packetReader.getInput().readByte())).start(Game.root);
            }
            else if (byte1 == 1) {
                // Slot index: 1 only when the session phase is 1 and the item kind is not 3,
                // otherwise 0.
                int a = 0;
                final short short1 = packetReader.getInput().readShort();
                final byte byte2 = packetReader.getInput().readByte();
                if (ChatState.current.phase == 1 && byte2 != 3) {
                    a = 1;
                }
                // The amount is read before the catalog lookup, so the stream stays in step even
                // when the item is not found and nothing is stored.
                final short short2 = packetReader.getInput().readShort();
                final Item item;
                if ((item = Item.find(byte2, short1, GameState.items)) != null) {
                    // The catalog rarity is kept only for kind 3; every other kind is shown with
                    // rarity 5. Example: phase 1, kind 2 goes to slot 1 with rarity 5; phase 1,
                    // kind 3 goes to slot 0 with the catalog rarity.
                    byte rarity = item.rarity;
                    if (byte2 != 3) {
                        rarity = 5;
                    }
                    // Stores a new Item built from the catalog entry's position and weight but
                    // with the server's amount, so the shared catalog entry is left unchanged.
                    DropTables.slots[a] = new Item(byte2, item.x, item.y, short2, rarity, item.weight);
                }
            }
            else if (byte1 == 2) {
                // Sub-type 2 clears every slot whose x and kind both match, not only the first.
                final short short3 = packetReader.getInput().readShort();
                final byte byte3 = packetReader.getInput().readByte();
                for (int i = 0; i < DropTables.slots.length; ++i) {
                    if (DropTables.slots[i] != null && DropTables.slots[i].x == short3 && DropTables.slots[i].kind == byte3) {
                        DropTables.slots[i] = null;
                    }
                }
            }
            else if (byte1 == 3) {
                Game.showMessage(packetReader.getInput().readUTF());
            }
            else if (byte1 == 4) {
                final String utf = packetReader.getInput().readUTF();
                // Sub-types 4, 6 and 7 share one layout: a title string, then the session is
                // cleared and moved to stage 1.
                ChatState.current.clear();
                ChatState.current.title = utf;
                ChatState.current.stage = 1;
            }
            else if (byte1 == 5) {
                final String utf2 = packetReader.getInput().readUTF();
                ChatState.current.clear();
                // This leading short is read only to stay aligned with the fields after it; its
                // value is discarded.
                packetReader.getInput().readShort();
                final short short4 = packetReader.getInput().readShort();
                final short short5 = packetReader.getInput().readShort();
                final byte byte4 = packetReader.getInput().readByte();
                final Item item2;
                // Slot 1 is filled and locked only when the item exists in the catalog and the
                // amount is positive; slot 0 stays as clear() left it.
                if ((item2 = Item.find(byte4, short4, GameState.items)) != null && short5 > 0) {
                    (DropTables.slots[1] = new Item(byte4, item2.x, item2.y, short5, item2.rarity, item2.weight)).locked = true;
                }
                ChatState.current.title = utf2;
                ChatState.current.stage = 1;
            }
            else if (byte1 == 6) {
                final String utf3 = packetReader.getInput().readUTF();
                ChatState.current.clear();
                ChatState.current.title = utf3;
                ChatState.current.stage = 1;
            }
            else {
                // Unknown sub-types return without reading further, leaving the rest of the packet
                // unread.
                if (byte1 != 7) {
                    return;
                }
                final String utf4 = packetReader.getInput().readUTF();
                ChatState.current.clear();
                ChatState.current.title = utf4;
                ChatState.current.stage = 1;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleServerMessage(final PacketReader packetReader) {
        try {
            // Java evaluates arguments left to right, so on the wire the text comes before the
            // short passed as the third argument.
            Game.showMessage(packetReader.getInput().readUTF(), true, packetReader.getInput().readShort());
        }
        catch (Exception ex) {}
    }
    
    public static void handleCameraPosition(final PacketReader packetReader) {
        try {
            // Both coordinates are signed bytes, so they range from -128 to 127.
            Timings.x = packetReader.getInput().readByte();
            Timings.y = packetReader.getInput().readByte();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Only sub-type 1 is handled: an entity id short, a type byte and a server tick int. The
     * entity is looked up with Entity2.find, and the packet is ignored when that returns null.
     */
    public static void handleObjectUpdate(final PacketReader packetReader) {
        try {
            final byte byte1;
            if ((byte1 = packetReader.getInput().readByte()) != 1) {
                return;
            }
            final short short1 = packetReader.getInput().readShort();
            final byte byte2 = packetReader.getInput().readByte();
            final int int1 = packetReader.getInput().readInt();
            Entity2 entity2;
            if ((entity2 = Entity2.find((int)short1, byte2)) == null) {
                return;
            }
            // The first such update for the local player moves GameState.mode from 0 to 1; modes
            // other than 0 are left alone.
            if (entity2 == World.player && GameState.mode == 0) {
                GameState.mode = 1;
            }
            // Pairs the server's tick value with the local Game.tick at the moment the packet
            // arrived.
            entity2.spawnTick = int1;
            entity2.spawnTime = Game.tick;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Sub-type 0 rebuilds the quest list and opens a Quest screen, 1 and 3 set one entry's status
     * to 1 or 2 by id, and 2 clears the list, pops the current screen and shows the closing text.
     */
    public static void handleQuestUpdate(final PacketReader packetReader) {
        try {
            final byte byte1 = packetReader.getInput().readByte();
            PacketHandler.mapLevel = packetReader.getInput().readShort();
            if (byte1 == 0) {
                Quest.open = false;
                Quest.entries.clear();
                // Layout for sub-type 0: a title string, a count byte, then for each entry an id
                // short, a text string and a short passed to setInfo.
                final String utf = packetReader.getInput().readUTF();
                for (int byte2 = packetReader.getInput().readByte(), i = 0; i < byte2; ++i) {
                    final MessageBox messageBox;
                    (messageBox = new MessageBox(packetReader.getInput().readShort())).setInfo(packetReader.getInput().readUTF(), packetReader.getInput().readShort(), (byte)0, (byte)0);
                    // Only the first entry is marked active with status 1, and Quest.open is set
                    // only when that first entry's id equals the player's currentUnit.
                    if (i == 0) {
                        messageBox.status = 1;
                        if (messageBox.id == World.player.currentUnit) {
                            Quest.open = true;
                        }
                    }
                    // After the loop, a new Quest is built with the constant -4, the refilled
                    // entry list and the title, then started on Game.root.
                    Quest.entries.add(messageBox);
                }
                (Quest.current = new Quest((byte)(-4), Quest.entries, utf)).start(Game.root);
            }
            else if (byte1 == 1) {
                final short short1 = packetReader.getInput().readShort();
                if (Quest.entries != null) {
                    // Stops at the first entry whose id matches; later entries with the same id
                    // keep their status.
                    for (int j = 0; j < Quest.entries.size(); ++j) {
                        final MessageBox messageBox2;
                        if ((messageBox2 = (MessageBox)Quest.entries.elementAt(j)).id == short1) {
                            messageBox2.status = 1;
                            break;
                        }
                    }
                }
            }
            else if (byte1 == 2) {
                final String utf2 = packetReader.getInput().readUTF();
                Quest.entries.clear();
                // Pops whatever screen is on top of Game.root before the closing message is shown.
                Game.root.popScreen();
                Game.showMessage(utf2);
            }
            else if (byte1 == 3) {
                final short short2 = packetReader.getInput().readShort();
                if (Quest.entries != null) {
                    for (int k = 0; k < Quest.entries.size(); ++k) {
                        final MessageBox messageBox3;
                        if ((messageBox3 = (MessageBox)Quest.entries.elementAt(k)).id == short2) {
                            messageBox3.status = 2;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Sub-type 0 receives a set of images plus a timer value, 1 clears them with a notice and 2
     * clears them with a failure notice. Each sub-type sets ScrollLayer's state to its own number,
     * 0, 1 or 2.
     */
    public static void handleResourceLoad(final PacketReader packetReader) {
        try {
            final byte byte1;
            if ((byte1 = packetReader.getInput().readByte()) == 0) {
                final byte byte2 = packetReader.getInput().readByte();
                // The state is set to 0 before any image is read, so it stays 0 even if decoding
                // stops partway.
                ScrollLayer.setState((byte)0);
                PacketHandler.resources = new game2.com.silvershield.onepiece.ImageData[byte2];
                for (int i = 0; i < byte2; ++i) {
                    final int length = packetReader.getInput().readInt();
                    // Each block is an int length followed by that many bytes. A negative length,
                    // or one larger than the bytes still available, ends the handler at once, and
                    // the timer fields below are then not updated.
                    if (length < 0 || length > packetReader.getInput().available()) {
                        return;
                    }
                    final byte[] data;
                    packetReader.getInput().read(data = new byte[length]);
                    // Example: count 2 with lengths 100 and 200 decodes a 100-byte block into
                    // resources[0] and a 200-byte block into resources[1].
                    PacketHandler.resources[i] = game2.com.silvershield.onepiece.ImageData.fromBytes(data);
                }
                // The timer int follows the last image. startTick records the local tick at which
                // it arrived, and lastY -1 and cooldown 0 reset the related fields.
                ScrollLayer.bonusTime = packetReader.getInput().readInt();
                ScrollLayer.startTick = Game.tick;
                GameState.lastY = -1;
                ScrollLayer.cooldown = 0;
            }
            else if (byte1 == 1) {
                PacketHandler.resources = null;
                Camera.showNotice(Strings.resourceClearedText, game2.com.silvershield.onepiece.UiStyle.notice);
                GameState.lastY = -1;
                ScrollLayer.setState((byte)1);
            }
            else {
                if (byte1 != 2) {
                    return;
                }
                PacketHandler.resources = null;
                Camera.showNotice(Strings.resourceFailedText, game2.com.silvershield.onepiece.UiStyle.notice);
                GameState.lastY = -1;
                ScrollLayer.setState((byte)2);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Sub-types 0 and 2 share one layout, an id short and a name string, written to partyA along
     * with the sub-type as its mode. Sub-type 3 has the same layout for partyB, 1 carries two stat
     * ints, and 4 carries an id and two byte values for partyA.
     */
    public static void handleChannelUpdate(final PacketReader packetReader) {
        try {
            final byte byte1;
            if ((byte1 = packetReader.getInput().readByte()) == 0 || byte1 == 2) {
                final short short1 = packetReader.getInput().readShort();
                final String utf = packetReader.getInput().readUTF();
                Camera.partyA.setId(short1);
                Camera.partyA.name = utf;
                Camera.partyA.mode = byte1;
            }
            else if (byte1 == 1) {
                Camera.firstStat = packetReader.getInput().readInt();
                Camera.secondStat = packetReader.getInput().readInt();
            }
            else if (byte1 == 3) {
                final short short2 = packetReader.getInput().readShort();
                final String utf2 = packetReader.getInput().readUTF();
                Camera.partyB.setId(short2);
                Camera.partyB.name = utf2;
                Camera.partyB.mode = byte1;
            }
            else if (byte1 == 4) {
                // Mode is set to 4 before the fields are read, so it changes even if a later read
                // fails.
                Camera.partyA.mode = byte1;
                final short short3 = packetReader.getInput().readShort();
                final byte byte2 = packetReader.getInput().readByte();
                final byte byte3 = packetReader.getInput().readByte();
                Camera.partyA.setId(short3);
                Camera.partyA.primaryValue = byte2;
                Camera.partyA.secondaryValue = byte3;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleWorldInfo(final PacketReader packetReader) {
        try {
            // updateArmor runs after base and extra are stored but before statBonus is read, so it
            // sees the previous statBonus value.
            GameState.statBase = packetReader.getInput().readShort();
            GameState.statExtra = packetReader.getInput().readShort();
            GameState.updateArmor();
            GameState.statBonus = packetReader.getInput().readShort();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Handles clan sub-types 0 to 5, 7 to 17 and 19 to 21; 6, 18 and any other value fall through
     * to the final check and return. Sub-types 1 to 4 open popup 9 and stop when the player has no
     * clan, while several others skip silently when the clan or the clan screen is missing.
     */
    public final void handleClan(final PacketReader packetReader) {
        try {
            final byte byte1 = packetReader.getInput().readByte();
            new StringBuffer("Clan=").append(byte1).toString();
            if (byte1 == 0) {
                // With no clan object yet, one is created from the id and name and the handler
                // returns; otherwise the existing object is updated in place.
                if (World.player.clan == null) {
                    World.player.clan = new Clan(packetReader.getInput().readShort(), packetReader.getInput().readUTF());
                    return;
                }
                World.player.clan.id = packetReader.getInput().readShort();
                World.player.clan.name = packetReader.getInput().readUTF();
            }
            else if (byte1 == 1) {
                if (World.player.clan == null) {
                    PopupManager.getInstance().open((byte)9, "", 0, (byte)0);
                    return;
                }
                final String utf = packetReader.getInput().readUTF();
                final byte byte2 = packetReader.getInput().readByte();
                final MessageBox member;
                // Members are matched by name, and the player's own GameState.clanRank is kept in
                // step when the name equals the player's.
                if ((member = ClanScreen.findMemberByName(utf)) != null) {
                    member.clanRank = byte2;
                    if (member.name.compareTo(World.player.name) == 0) {
                        GameState.clanRank = byte2;
                    }
                }
            }
            else if (byte1 == 2) {
                if (World.player.clan == null) {
                    PopupManager.getInstance().open((byte)9, "", 0, (byte)0);
                    return;
                }
                final Clan clan = World.player.clan;
                // Wire order: emblem short, leader name, level short, gold int, experience int,
                // member count byte, member limit byte, score int and notice string, with a state
                // byte read last.
                final short short1 = packetReader.getInput().readShort();
                final String utf2 = packetReader.getInput().readUTF();
                final short short2 = packetReader.getInput().readShort();
                final int int1 = packetReader.getInput().readInt();
                final int int2 = packetReader.getInput().readInt();
                final byte byte3 = packetReader.getInput().readByte();
                final byte byte4 = packetReader.getInput().readByte();
                final int int3 = packetReader.getInput().readInt();
                final String utf3 = packetReader.getInput().readUTF();
                clan.emblem = short1;
                clan.leaderName = utf2;
                clan.level = short2;
                clan.gold = int1;
                clan.experience = int2;
                clan.memberCount = byte3;
                clan.memberLimit = byte4;
                clan.score = int3;
                clan.notice = GameMidlet.formatText(utf3);
                // open the clan screen the first time details arrive
                if (GameState.clanScreenState == 0) {
                    if (Game.clanScreen == null) {
                        Game.clanScreen = new ClanScreen(World.player.clan);
                    }
                    Game.clanScreen.start(Game.root);
                    GameState.clanScreenState = 1;
                }
                // This byte comes after the notice on the wire, so it is read only after the
                // screen may have been started.
                World.player.clan.state = packetReader.getInput().readByte();
            }
            else if (byte1 == 3) {
                if (World.player.clan == null) {
                    PopupManager.getInstance().open((byte)9, "", 0, (byte)0);
                    return;
                }
                final byte byte5 = packetReader.getInput().readByte();
                // The count is a signed byte. Each record is read by readClanMember, which updates
                // known members and appends new ones.
                for (int i = 0; i < byte5; ++i) {
                    readClanMember(packetReader);
                }
                ClanTimer.countdown = 10;
            }
            else if (byte1 == 4) {
                if (World.player.clan == null) {
                    PopupManager.getInstance().open((byte)9, "", 0, (byte)0);
                    return;
                }
                // The first short is the build level and the second the build points, the reverse
                // of the order in which they are assigned below. Five building shorts follow.
                final short short3 = packetReader.getInput().readShort();
                final short short4 = packetReader.getInput().readShort();
                final short[] buildings = new short[5];
                for (int j = 0; j < buildings.length; ++j) {
                    buildings[j] = packetReader.getInput().readShort();
                }
                World.player.clan.buildPoints = short4;
                World.player.clan.buildLevel = short3;
                World.player.clan.buildings = buildings;
            }
            else if (byte1 == 5) {
                final Entity2 entity;
                // Entity id lookup with type 0. When no entity is found, the clan id, emblem and
                // rank fields that follow are not read.
                if ((entity = Entity2.find(packetReader.getInput().readShort(), (byte)0)) != null) {
                    final short short5 = packetReader.getInput().readShort();
                    final short short6 = packetReader.getInput().readShort();
                    final byte byte6 = packetReader.getInput().readByte();
                    if (entity.clan == null) {
                        entity.clan = new Clan(short5, short6, byte6);
                    }
                    else {
                        entity.clan.id = short5;
                        entity.clan.emblem = short6;
                        entity.clan.memberRank = byte6;
                    }
                    // When the entity is the local player, the shared GameState.clanRank is
                    // updated to the same rank byte.
                    if (entity == World.player) {
                        GameState.clanRank = byte6;
                    }
                }
            }
            else if (byte1 == 8) {
                if (World.player.clan != null && Game.clanScreen != null) {
                    // A single chat record goes into the chat tab, and the screen then switches to
                    // that tab.
                    readClanMessage(packetReader, 0);
                    Game.clanScreen.showTab(Game.clanScreen.chatTab);
                }
            }
            else if (byte1 == 7) {
                // The int is read before the string because Java evaluates the call's arguments
                // left to right; 6 and the invite text are fixed values.
                MessageBox.showInvite(packetReader.getInput().readInt(), (byte)6, packetReader.getInput().readUTF(), Strings.clanInviteText, 0);
            }
            else if (byte1 == 9) {
                if (World.player.clan != null && Game.clanScreen != null) {
                    // The stored message list is cleared, then a short count of records is read
                    // into the chat tab.
                    World.player.clan.messages.clear();
                    final short short7 = packetReader.getInput().readShort();
                    for (int k = 0; k < short7; ++k) {
                        readClanMessage(packetReader, 0);
                    }
                }
            }
            else if (byte1 == 11) {
                if (World.player.clan != null && Game.clanScreen != null) {
                    final short short8 = packetReader.getInput().readShort();
                    Game.clanScreen.chatTab.removeMessage(short8);
                }
            }
            else if (byte1 == 10) {
                final Entity2 entity2;
                // The entity's clan is dropped. Only if that entity is the player and the clan
                // screen is showing is the screen popped and released.
                if ((entity2 = Entity2.find(packetReader.getInput().readShort(), (byte)0)) != null && entity2.clan != null) {
                    entity2.clan = null;
                }
                if (entity2 == World.player && Game.activeScreen == Game.clanScreen) {
                    Game.root.popScreen();
                    Game.clanScreen = null;
                    // Setting -1 rather than 0 means a later details packet (sub-type 2) will not
                    // reopen the screen by itself, since that branch checks for 0.
                    GameState.clanScreenState = -1;
                }
            }
            else if (byte1 == 12) {
                if (World.player.clan != null && Game.clanScreen != null) {
                    final byte byte7;
                    // Action byte 0 adds or updates one member record, and 1 removes a member by
                    // name; any other action only switches to the member tab.
                    if ((byte7 = packetReader.getInput().readByte()) == 0) {
                        readClanMember(packetReader);
                    }
                    else if (byte7 == 1) {
                        ClanScreen.removeMember(packetReader.getInput().readUTF());
                    }
                    Game.clanScreen.showTab(Game.clanScreen.memberTab);
                }
            }
            else if (byte1 == 13) {
                // The first int is shown in the HUD gold display, and the second becomes the
                // contribution of the member entry whose id equals the player's currentUnit.
                final int int4 = packetReader.getInput().readInt();
                Hud.goldDisplay.setValue(int4);
                final int int5 = packetReader.getInput().readInt();
                final MessageBox self;
                if ((self = ClanScreen.findMemberById(World.player.currentUnit)) != null) {
                    self.contribution = int5;
                }
            }
            else if (byte1 == 14) {
                if (World.player.clan != null && Game.clanScreen != null) {
                    final String utf4 = packetReader.getInput().readUTF();
                    World.player.clan.notice = utf4;
                    // The notice is wrapped to the tab width minus 6 before the tab is shown.
                    Game.clanScreen.noticeTab.setText(utf4, Game.clanScreen.noticeTab.width - 6);
                    Game.clanScreen.showTab(Game.clanScreen.noticeTab);
                }
            }
            else if (byte1 == 15) {
                final short[] levels = new short[5];
                for (int l = 0; l < 5; ++l) {
                    levels[l] = packetReader.getInput().readShort();
                }
                // Exactly five level shorts are always read. Only the first min(5, slot count)
                // slots are updated, so any extra slots keep their levels.
                for (int m = 0; m < GameState.buildingSlots.length; ++m) {
                    final BuildingSlot slot = GameState.buildingSlots[m];
                    if (m < levels.length) {
                        slot.level = levels[m];
                    }
                }
            }
            else if (byte1 == 16) {
                if (World.player.clan == null) {
                    return;
                }
                World.player.clan.grade = packetReader.getInput().readByte();
                World.player.clan.gold = packetReader.getInput().readInt();
            }
            else if (byte1 == 17) {
                if (World.player.clan == null) {
                    return;
                }
                World.player.clan.rankPoints = packetReader.getInput().readInt();
                World.player.clan.rankPosition = packetReader.getInput().readInt();
            }
            else if (byte1 == 19) {
                // The clan event layout is read by handleClanEvent, which continues from the
                // current stream position.
                this.handleClanEvent(packetReader);
            }
            else if (byte1 == 20) {
                if (World.player.clan != null && Game.clanScreen != null) {
                    Game.clanScreen.applyTab.entries.clear();
                    // Applications have no count prefix; records are read until the stream reports
                    // no bytes left, so this must be the last content of the packet.
                    while (packetReader.getInput().available() > 0) {
                        readClanMessage(packetReader, 1);
                    }
                    Game.clanScreen.showTab(Game.clanScreen.applyTab);
                }
            }
            else {
                if (byte1 != 21) {
                    return;
                }
                final String utf5 = packetReader.getInput().readUTF();
                // The create screen is popped only when it is the one showing, and the server's
                // text is shown in both cases.
                if (Game.activeScreen == Game.clanCreateScreen) {
                    Game.root.popScreen();
                }
                Game.showMessage(utf5);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Reads one clan member, adding it to the clan's member list when it is not known yet.
    private static void readClanMember(final PacketReader packetReader) {
        try {
            // The id short is used only when a new entry has to be created; an existing member is
            // found by name and keeps its own id.
            final short short1 = packetReader.getInput().readShort();
            final String utf;
            MessageBox member = ClanScreen.findMemberByName(utf = packetReader.getInput().readUTF());
            boolean isNew = false;
            if (member == null) {
                member = new MessageBox(short1);
                isNew = true;
            }
            final short short2 = packetReader.getInput().readShort();
            final byte byte1 = packetReader.getInput().readByte();
            final short short3 = packetReader.getInput().readShort();
            final short short4 = packetReader.getInput().readShort();
            final short short5 = packetReader.getInput().readShort();
            // Wire order after the name: level short, rank byte, contribution, honor and avatar
            // shorts, then power, merit and donations shorts and a status byte.
            member.name = utf;
            member.level = short2;
            member.clanRank = byte1;
            member.contribution = short3;
            member.honor = short4;
            member.avatarId = short5;
            final short short6 = packetReader.getInput().readShort();
            final short short7 = packetReader.getInput().readShort();
            final short short8 = packetReader.getInput().readShort();
            member.power = short6;
            member.merit = short7;
            member.donations = short8;
            member.status = packetReader.getInput().readByte();
            // A new entry is appended only after all of its fields are read, so a failed read
            // never adds a partial member, though an existing member may be left partly updated.
            if (isNew) {
                World.player.clan.members.add(member);
            }
            // Keeps GameState.clanRank in step when the record is the player's own.
            if (utf.compareTo(World.player.name) == 0) {
                GameState.clanRank = member.clanRank;
            }
            if (Game.clanScreen == null) {
                return;
            }
            Game.clanScreen.memberTab.refresh();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    // Reads one clan message; target 0 puts it in the chat tab, target 1 in the application tab.
    private static void readClanMessage(final PacketReader packetReader, final int target) {
        try {
            final byte type = packetReader.getInput().readByte();
            final short messageId = packetReader.getInput().readShort();
            final short senderId = packetReader.getInput().readShort();
            final String senderName = packetReader.getInput().readUTF();
            final String text = packetReader.getInput().readUTF();
            // Converts the server timestamp to local time by subtracting Game.serverTimeOffset.
            final long time = packetReader.getInput().readLong() - Game.serverTimeOffset;
            if (target == 0) {
                final ClanChatTab chatTab = Game.clanScreen.chatTab;
                final MessageBox sender = ClanScreen.findMemberByName(senderName);
                // The rank title comes only from a known member's clanRank; senders not in the
                // member list get an empty title.
                String rankTitle = "";
                if (sender != null) {
                    rankTitle = MessageBox.rankTitle(sender.clanRank);
                }
                // Chat type -1 is styled 1 for the player's own messages and 0 for others. Type 1
                // uses style 3 with an extra 1, -2 uses style 2, -3 shows the system name with the
                // sender in the title position, and -4 uses style 5. Other types are read but not
                // added.
                if (type == -1) {
                    if (senderId == World.player.currentUnit) {
                        chatTab.addMessage(messageId, text, senderName, rankTitle, (byte)1, (byte)(-1), senderId, time);
                    }
                    else {
                        chatTab.addMessage(messageId, text, senderName, rankTitle, (byte)0, (byte)(-1), senderId, time);
                    }
                }
                else if (type == 1) {
                    chatTab.addMessage(messageId, text, senderName, "", (byte)3, (byte)1, senderId, time);
                }
                else if (type == -2) {
                    chatTab.addMessage(messageId, text, senderName, "", (byte)2, (byte)(-1), senderId, time);
                }
                else if (type == -3) {
                    chatTab.addMessage(messageId, text, Strings.clanSystemName, senderName, (byte)3, (byte)(-1), senderId, time);
                }
                else if (type == -4) {
                    chatTab.addMessage(messageId, text, senderName, rankTitle, (byte)5, (byte)(-1), senderId, time);
                }
            }
            else if (target == 1) {
                final ClanApplyTab applyTab = Game.clanScreen.applyTab;
                final MessageBox sender2 = ClanScreen.findMemberByName(senderName);
                String rankTitle2 = "";
                if (sender2 != null) {
                    rankTitle2 = MessageBox.rankTitle(sender2.clanRank);
                }
                // Every application record is added with style 9 regardless of its type byte; a
                // target other than 0 or 1 reads the record and discards it.
                applyTab.addMessage(messageId, text, senderName, rankTitle2, (byte)9, (byte)(-1), senderId, time);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
