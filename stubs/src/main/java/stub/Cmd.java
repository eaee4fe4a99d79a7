package stub;

/**
 * Command bytes of the stand-in, as the client names them: the requests that game3's Network
 * writes and the messages that game3's NetworkHandler.dispatch hands to PacketHandler (see
 * /work/coord/notes/protocol.md and messages.md). Every number the stand-in uses is here.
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
    // other kinds of map (Maps)
    static final byte RACE_RESULT = 8;      // byte result (1 the runner backed off the lanes, 2 its bonus run is over), byte
    static final byte JOIN = 17;            // short id: an actor the client met on a battle map joins its fight
    static final byte BATTLE_STATE = 22;    // byte state (0: the battle map is set up)
    static final byte RACE_KEY = 27;        // byte group (0 the race), byte key (0..3 a direction, 10 the time is up)
    static final byte LEAVE = 39;           // byte (0 after the confirm box): a fallen hero leaves the lair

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
    // other kinds of map (Maps)
    static final byte COUNTERS = 9;         // applyCounters: int, int (a battle's fallen and all its monsters)
    static final byte FLAGS = 11;           // handleSpawn: items lying on the map, dropped where an actor stands
    static final byte ACTOR_SKILLS = 22;    // handleItemSlots: short id, byte count, per skill short id
    static final byte STATUS = 33;          // handleStatusChange (map type 7): short id, byte kind, byte perk
    static final byte BOATS = -56;          // handleEntityUpdates: the boats lying on the map
    static final byte RACE = -72;           // handleScriptData: byte act (0 start, 1 lost, 2 won) ...
    static final byte PERKS = -79;          // handleAbilityUpdate: byte op (0 add, 1 bars, 2 start, 3 over), byte id ...
    static final byte HP_MP = -30;          // applyHpChange: short id, byte kind, int maxHp, int hp, int gained, (players) int maxMp, int mp, int gained
}
