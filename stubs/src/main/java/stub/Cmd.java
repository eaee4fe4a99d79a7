package stub;

/**
 * Command bytes of the stand-in, as the client names them: the requests that game3's Network
 * writes and the messages that game3's NetworkHandler.dispatch hands to PacketHandler. Every
 * number the stand-in uses is here.
 */
final class Cmd {
    private Cmd() {
    }

    // Client -> server (Network)
    static final byte LOGIN = 1;            // UTF user, UTF password
    static final byte REQUEST_DATA = 2;     // byte table type
    static final byte REQUEST_MAP = 3;      // short map id
    static final byte MOVE = 4;             // short x, short y
    static final byte POSITION = 5;         // short x, short y
    static final byte TARGET = 6;           // short id, byte kind
    static final byte RESPAWN = 7;          // byte mode
    static final byte SYNC = 10;            // byte value
    static final byte STOP = 11;            // empty
    static final byte FLUSH = 15;           // empty
    static final byte ACTOR_INFO = 16;      // byte kind (2 npc, 1 monster, 0 player), short id
    static final byte MENU_CHOICE = 18;     // byte type, short id, byte option
    static final byte DIALOG_REPLY = 19;    // short dialog id, byte option
    static final byte ACTION = 29;          // byte type (3: play the chosen character)
    static final byte ITEM_COMMAND = 30;    // byte panel, byte action (1 buy, 2 use, 3 tab), short id, byte kind, short amount
    static final byte SHIP_REQUEST = 31;    // byte type, short character id
    static final byte PICK = 32;            // short character id, byte type, short other id
    static final byte START = 33;           // empty: the map scene is set up
    static final byte REFRESH = 34;         // empty: send the current state again
    static final byte INSPECT = 38;         // byte type, short id
    static final byte SKILL = 42;           // short skill id, byte count, per target short id, byte kind
    static final byte PING = 45;            // empty
    static final byte NEW_CHARACTER = 48;   // UTF name, byte kind, short head, short body
    static final byte CHAT = 51;            // byte channel, UTF to ("" = the channel), UTF text
    static final byte REQUEST_SHOP = 53;    // short npc id
    static final byte REQUEST_DIALOG = 54;  // short npc id
    static final byte REQUEST_IMAGE = 55;   // int image id
    // party and clan (Party.java, Clan.java)
    static final byte CLAN_COMMAND = 25;    // byte op (8 say, 9 the clan's data, 10 invite id, 11 join clan id), UTF text, int id, byte flag
    static final byte MESSAGE_REPLY = 37;   // byte message type (0 a friend request, 1 a party invitation, 3 a letter, 6 a challenge), int uid, boolean yes
    static final byte PARTY = 46;           // byte op (2 show the party), byte, byte
    static final byte INVITE = 49;          // byte type, short id, byte kind, int value, UTF text
    // the player's own values (Values)
    static final byte SETTING = 36;         // byte which (0 party invites, 1 friend requests), byte value (1 blocks)
    // skills and the hero panel
    static final byte ACTION_ID = 28;       // byte type (-1/0 auto mode, 1/2 hero panel, 3..8 skill menu), int id
    static final byte REQUEST_ID = 35;      // byte type (0 trade, 2 the hero panel), int id
    static final byte ADD_FRIEND = 40;      // UTF name
    // trade, the smith's panels (Trade.java, Crafting.java)
    static final byte COMBINE = 20;         // byte type (3), short first gear id, short second gear id
    // npc talk, the server's menus, lists and windows, search and challenge
    static final byte SEARCH = 43;          // byte type, UTF text
    static final byte OPTION_CHOICE = 47;   // byte option (0: the command window's button, 1: the dead hero comes back)
    static final byte CHALLENGE = 52;       // byte type, short player id
    // respawn, potions, loot and the key check (Loot)
    static final byte SLOT_KEY = 12;        // byte quick slot (pressed while held still)
    static final byte ITEM_USE = 13;        // byte mode (0 use), short id, byte type, int count
    static final byte RESUME = 44;          // empty: back to the game (the key pad's left soft key on the map)
    // other kinds of map (Maps)
    static final byte RACE_RESULT = 8;      // byte result (1 the runner backed off the lanes, 2 its bonus run is over), byte
    static final byte JOIN = 17;            // short id: an actor the client met on a battle map joins its fight
    static final byte BATTLE_STATE = 22;    // byte state (0: the battle map is set up)
    static final byte RACE_KEY = 27;        // byte group (0 the race), byte key (0..3 a direction, 10 the time is up)
    static final byte LEAVE_LAIR = 39;      // byte (0 after the confirm box): a fallen hero leaves the lair

    // Server -> client (NetworkHandler.dispatch -> PacketHandler)
    static final byte HERO = 0;             // applyWorldInit
    static final byte ACTORS = 1;           // handleEffects: byte kind, short id, short x, short y ...
    static final byte MONSTER = 4;          // applyObjectSpawn
    static final byte DIE = 7;              // applyObjectDie
    static final byte EXP = 10;             // applyExpGain
    static final byte REMOVE = 13;          // handleKnockout
    static final byte SAY = 17;             // receiveChatMessage
    static final byte CHANNEL = 18;         // receiveSystemMessage
    static final byte WEAR = 19;            // updateCharacterWear
    static final byte LEVEL = 21;           // handlePlayerStats
    static final byte HP = 28;              // handleHpChange
    static final byte CHAR_LIST = -4;       // handleNpcList
    static final byte MAP = -5;             // onMapInfo
    static final byte VERSIONS = -6;        // loadDataFiles
    static final byte SPRITE = -7;          // handleSprite
    static final byte ACTOR = -10;          // handleEntityUpdate
    static final byte DATA = -11;           // applyServerData
    static final byte NPC_DIALOG = -12;     // applyNpcDialog
    static final byte BAG = -15;            // handleUpdateSelf (applyUpdate of the hero's own items)
    static final byte SHOP = -23;           // openShop
    static final byte INSPECT_INFO = -42;   // handleEntityCreate
    static final byte CREW = -32;           // updateItemObjects (an inventory entry a quick slot casts)
    static final byte NOTICE = -53;         // handleServerAck
    static final byte ACCOUNT = -59;        // handleLoginInfo
    static final byte MONEY = -66;          // readStats
    static final byte COUNTER = -61;        // handleCounterUpdate (the gold shown in the windows' title bars)
    // party and clan (Party.java, Clan.java)
    static final byte PARTY_LIST = -25;     // updateItemSlots: the party's members for the map, an invitation
    static final byte GROUP = -74;          // handleGroupUpdate: the party's list and its changes
    static final byte CLAN = -77;           // handleClanPacket
    // the player's own values (Values)
    static final byte LEAVE = 3;            // handleAttack: a player leaves the map
    static final byte BLOCKS = -70;         // readPosition: the hero's two blocks (party invites, friend requests)
    static final byte POINTS = -75;         // readMapInfo: three shorts, the first >= 0 lists the friend-requests switch
    // skills and the hero panel
    static final byte HP_MP = -30;          // applyHpChange (hp and, for a player, mp with their changes)
    static final byte UNIT = -71;           // applyUnitUpdate (a player's auto mode)
    static final byte FRIENDS = -83;        // updateFriendList (friend request, removal, list, one more)
    // trade, the smith's panels (Trade.java, Crafting.java)
    static final byte TRADE_ROOM = -101;    // handleTradeUpdate
    static final byte UPGRADE_PANEL = -48;  // handleStatusUpdate2
    static final byte CRAFT_PANEL = -49;    // handleInventoryUpdate
    static final byte COMBINE_PANEL = -50;  // handleNpcMessage
    static final byte ENCHANT_PANEL = -67;  // applyEffectUpdate
    static final byte REFORGE_PANEL = 45;   // handleEquipmentUpdate
    // npc talk, the server's menus, lists and windows, quests
    static final byte PROGRESS = 25;        // handleProgressMessage
    static final byte TABLE = 37;           // handleItemList
    static final byte OPTIONS = 38;         // handleOptionMenu
    static final byte QUESTION = 40;        // handleDialogOpen
    static final byte WINDOW = 44;          // handleWindowOpen
    static final byte MENU = -28;           // openMenu
    static final byte QUEST_BAG = -29;      // loadEntityList
    static final byte NPC_WORDS = -31;      // receiveNpcDialog
    static final byte WORLD_LIST = -34;     // handleWorldList
    static final byte LIST_WINDOW = -52;    // openShopWindow
    static final byte MENU_TEXT = -54;      // handleMenuText
    static final byte PAUSE = -55;          // handleCloseDialog (1 holds the hero still, 0 lets it go)
    static final byte STRING_LIST = -58;    // handleStringList
    static final byte DIALOG_STATE = -63;   // handleDialogUpdate
    static final byte LOCALE_STRINGS = -81; // handleLocaleStrings
    static final byte COMMAND_WINDOW = -103; // handleCommandWindow
    // mail (Mail.java)
    static final byte LETTER = -35;         // handleNotice: byte 0, short id, UTF text, short gold
    static final byte ZONES = -33;          // receiveBinaryData: byte mode, short length, the bytes
    // respawn, potions, loot and the key check (Loot)
    static final byte DROPS = 11;           // handleSpawn (drops on the map, and the lookout's flags)
    // other kinds of map (Maps)
    static final byte COUNTERS = 9;         // applyCounters: int, int (a battle's fallen and all its monsters)
    static final byte ACTOR_SKILLS = 22;    // handleItemSlots: short id, byte count, per skill short id
    static final byte STATUS = 33;          // handleStatusChange (map type 7): short id, byte kind, byte perk
    static final byte BOATS = -56;          // handleEntityUpdates: the boats lying on the map
    static final byte RACE = -72;           // handleScriptData: byte act (0 start, 1 lost, 2 won) ...
    static final byte PERKS = -79;          // handleAbilityUpdate: byte op (0 add, 1 bars, 2 start, 3 over), byte id ...
    // the storage (Storage.java)
    static final byte STORAGE = -19;        // handleUpdateOther: the list 99 (byte op, byte category, ...)
}
