package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Everything the stand-in remembers, in memory only: the game's content (monster types, potions,
 * items, character parts, maps with their monsters and npcs) and the players' state (accounts,
 * characters, positions, monster hit points). One lock, this object, guards it all.
 */
final class Store {
    static final int TILE = 24;
    static final short FIRST_MAP = 1;
    /** Version of every data table; the client asks again for each table whose version differs. */
    static final short DATA_VERSION = 1;
    /** Monsters come back this long after they fall. */
    static final long RESPAWN_MS = 8000;

    static final class Account {
        final String user;
        final String password;
        final List<Hero> heroes = new ArrayList<Hero>();
        Hero chosen;

        Account(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** A player character. */
    static final class Hero {
        short id;
        String name;
        byte kind;      // class 1..5
        short head;
        short body;
        short leg;
        byte level = 1;
        int exp;
        int maxHp = 120;
        int hp = 120;
        int maxMp = 60;
        int mp = 60;
        int x;
        int y;
        short mapId = FIRST_MAP;
        int money = 200;
        /** Potions carried: potion id -> count, in the order they were got. */
        final Map<Short, Integer> bag = new LinkedHashMap<Short, Integer>();
        Session session; // set while the character is in the world
        // The switches the player sets in Settings (request 36), 1 when blocked: party invites
        // and friend requests.
        byte blockPartyInvites;
        byte blockFriendRequests;
        // skills and the hero panel
        /** The skill in the first quick slot (0: the class's plain attack) and the auto mode (28). */
        short slotSkill;
        byte autoMode;
        /** Until when (ms) Rage strengthens the hero's hits. */
        long rageUntil;
        /** The self skills chosen in the skill menu, kept in the hero's book (ids). */
        final Set<Short> selfSkills = new LinkedHashSet<Short>();
        /** The other heroes on its map that stand in its view: its client is shown these (ids). */
        final Set<Short> sees = new HashSet<Short>();
        /** Heroes this one has as friends, and those who asked to be its friends and wait. */
        final List<Short> friends = new ArrayList<Short>();
        final List<Short> friendRequests = new ArrayList<Short>();
    }

    static final class MonsterType {
        final short id;
        final String name;
        final byte level;
        final int maxHp;
        final short imageId;
        final int exp;

        MonsterType(int id, String name, int level, int maxHp, int imageId, int exp) {
            this.id = (short) id;
            this.name = name;
            this.level = (byte) level;
            this.maxHp = maxHp;
            this.imageId = (short) imageId;
            this.exp = exp;
        }
    }

    static final class Monster {
        short id;
        final MonsterType type;
        int hp;
        int x;
        int y;
        final int homeX;
        final int homeY;
        long respawnAt; // 0 while alive

        Monster(short id, MonsterType type, int x, int y) {
            this.id = id;
            this.type = type;
            this.hp = type.maxHp;
            this.x = x;
            this.y = y;
            this.homeX = x;
            this.homeY = y;
        }

        boolean alive() {
            return respawnAt == 0;
        }
    }

    static final class Npc {
        final short id;
        final String name;
        final short skin;
        final int x;
        final int y;
        final String greeting;
        /** Potion ids it sells (shop tab 4). */
        final short[] stock;

        Npc(int id, String name, int skin, int x, int y, String greeting, short[] stock) {
            this.id = (short) id;
            this.name = name;
            this.skin = (short) skin;
            this.x = x;
            this.y = y;
            this.greeting = greeting;
            this.stock = stock;
        }
    }

    /** A potion (data tables 1 and 18). */
    static final class Potion {
        final short id;
        final String name;
        final short icon;
        final int price;
        final short strength;
        final short restoreType; // 1 hp, 2 mp
        final String description;

        Potion(int id, String name, int icon, int price, int strength, int restoreType, String description) {
            this.id = (short) id;
            this.name = name;
            this.icon = (short) icon;
            this.price = price;
            this.strength = (short) strength;
            this.restoreType = (short) restoreType;
            this.description = description;
        }
    }

    /** An item template (data table 2). */
    static final class ItemType {
        final short id;
        final byte type;
        final String name;
        final short icon;
        final int price;

        ItemType(int id, int type, String name, int icon, int price) {
            this.id = (short) id;
            this.type = (byte) type;
            this.name = name;
            this.icon = (short) icon;
            this.price = price;
        }
    }

    /** A way off a map, shown by the client as an arrow with its label. */
    static final class Exit {
        final String label;
        final int x;
        final int y;
        final short toMap;
        final int toX;
        final int toY;

        Exit(String label, int x, int y, int toMap, int toX, int toY) {
            this.label = label;
            this.x = x;
            this.y = y;
            this.toMap = (short) toMap;
            this.toX = toX;
            this.toY = toY;
        }
    }

    static final class Place {
        final short id;
        final String name;
        final int wide;
        final int high;
        final byte[] cells;  // 0 walkable, 1 blocked
        final byte[] tiles;  // picture of each cell
        final List<Monster> monsters = new ArrayList<Monster>();
        final List<Npc> npcs = new ArrayList<Npc>();
        final List<Exit> exits = new ArrayList<Exit>();
        final int startX;
        final int startY;
        // other kinds of map: the map type the client acts on (0 plain; see Maps), the colour
        // of its ground (Audio.paint: 4 water), and a battle map's way points (cells) and title
        byte type;
        byte ground;
        byte[][] wayPoints = new byte[0][];
        String title = "";

        Place(int id, String name, int wide, int high, int startX, int startY) {
            this.id = (short) id;
            this.name = name;
            this.wide = wide;
            this.high = high;
            this.startX = startX;
            this.startY = startY;
            this.cells = new byte[wide * high];
            this.tiles = new byte[wide * high];
            for (int row = 0; row < high; row++) {
                for (int col = 0; col < wide; col++) {
                    boolean edge = row == 0 || col == 0 || row == high - 1 || col == wide - 1;
                    cells[row * wide + col] = (byte) (edge ? 1 : 0);
                    tiles[row * wide + col] = (byte) (edge ? 1 : 0);
                }
            }
        }

        boolean walkable(int x, int y) {
            int col = x / TILE;
            int row = y / TILE;
            return col >= 0 && row >= 0 && col < wide && row < high && cells[row * wide + col] == 0;
        }
    }

    // content
    final List<MonsterType> monsterTypes = new ArrayList<MonsterType>();
    final List<Potion> potions = new ArrayList<Potion>();
    final List<ItemType> items = new ArrayList<ItemType>();
    final String[] mapNames = { "", "Harbor Village", "Sandy Coast", "Windy Cliffs", "Battle Field", "Open Sea",
            "Race Course", "Lookout Isle" };
    final Map<Short, Place> places = new HashMap<Short, Place>();

    // players
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final List<Session> sessions = new ArrayList<Session>();
    // party and clan (Party.java, Clan.java): the parties, and the stand-in's one clan
    final List<Party.Group> parties = new ArrayList<Party.Group>();
    final List<Clan.Guild> clans = new ArrayList<Clan.Guild>();
    {
        clans.add(new Clan.Guild(1, "Harbor Crew", "Welcome aboard! Meet at the harbor at sunset."));
    }

    private short nextHeroId = 1;
    private short nextMonsterId = 1000;
    final Random random = new Random();
    // respawn, potions, loot and the key check (Loot)
    final List<Loot.Drop> drops = new ArrayList<Loot.Drop>();
    short nextDropId;
    /** Drops each hero (by id) picked up; every so many start a key check. */
    final Map<Short, Integer> pickups = new HashMap<Short, Integer>();
    /** The quick slot keys a held hero (by id) still has to press, in turn. */
    final Map<Short, List<Integer>> keysDue = new HashMap<Short, List<Integer>>();

    // npc talk, the server's menus, lists and windows, quests: the npcs whose talk
    // Npcs answers, and what each hero's talk with them left behind (by hero id)
    final List<Npc> talkers = new ArrayList<Npc>();
    final Map<Short, Npcs.Talk> talks = new HashMap<Short, Npcs.Talk>();
    // mail (Mail.java): each character's letters by character id, and the next letter id
    final Map<Short, List<Mail.Letter>> mail = new HashMap<Short, List<Mail.Letter>>();
    short nextLetterId = 1;
    // the zones (Mail.java): characters that came to another map and are to be told its zones
    final java.util.Set<Short> zonesDue = new java.util.HashSet<Short>();
    // the storage (Storage.java): the potions each hero keeps at the harbor (id, count), by hero id
    final Map<Short, Map<Short, Integer>> stored = new HashMap<Short, Map<Short, Integer>>();

    Store() {
        monsterTypes.add(new MonsterType(1, "Crab", 1, 60, 1, 20));
        monsterTypes.add(new MonsterType(2, "Seagull", 2, 90, 2, 35));
        potions.add(new Potion(1, "Meat", 1, 10, 50, 1, "Restores 50 hp."));
        potions.add(new Potion(2, "Water", 2, 12, 30, 2, "Restores 30 mp."));
        potions.add(new Potion(3, "Bandage", 3, 25, 120, 1, "Restores 120 hp."));
        items.add(new ItemType(1, 3, "Wooden sword", 1, 50));
        items.add(new ItemType(2, 3, "Straw hat", 2, 30));
        items.add(new ItemType(3, 3, "Sailor shirt", 3, 40));

        Place village = new Place(1, mapNames[1], 40, 25, 240, 240);
        village.npcs.add(new Npc(500, "Shopkeeper", 1, 168, 216,
                "Welcome, traveller. Fresh goods from the harbor!", new short[] { 1, 2, 3 }));
        // the smith, whose dialog opens the upgrade, combine and craft panels
        village.npcs.add(new Npc(SMITH, "Smith", 3, 168, 288, "Iron and fire, traveller!", new short[0]));
        village.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 336, 240));
        village.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(1), 432, 312));
        village.exits.add(new Exit(mapNames[2], 920, 300, 2, 84, 240));
        places.put(village.id, village);
        Place coast = new Place(2, mapNames[2], 30, 20, 120, 120);
        coast.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(1), 240, 240));
        coast.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 480, 288));
        coast.exits.add(new Exit(mapNames[1], 36, 240, 1, 870, 300));
        places.put(coast.id, coast);
        // skills: a pack of crabs close together in the village, for the skills that hit
        // several monsters at once
        village.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 600, 216));
        village.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 648, 240));
        village.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 624, 288));
        // the harbor master, who talks (Npcs) instead of selling
        Npc master = new Npc(Npcs.MASTER, "Harbor Master", 3, 288, 168,
                "Ahoy! I keep the harbor's books and its jobs.", new short[0]);
        village.npcs.add(master);
        talkers.add(master);
        otherKindsOfMap();
    }

    // ---- the smith, the gear carried, the smith's panels and the trades
    static final short SMITH = 501;
    /** The gear (equipment) each hero carries, by hero id. */
    final Map<Short, List<Crafting.Gear>> gear = new HashMap<Short, List<Crafting.Gear>>();
    /** The panel each hero has open at the smith, by hero id. */
    final Map<Short, Crafting.Bench> benches = new HashMap<Short, Crafting.Bench>();
    /** The trade room each trading hero is in, by hero id (both sides share it). */
    final Map<Short, Trade.Room> trades = new HashMap<Short, Trade.Room>();
    // ---- the trade's ask (Trade.java): who asked each hero to trade, by the asked hero's id
    final Map<Short, java.util.Set<Short>> tradeAsks = new HashMap<Short, java.util.Set<Short>>();
    private short nextGearId = 1;

    short newGearId() {
        return nextGearId++;
    }

    // ---- other kinds of map: one map of each type the client handles besides the plain one,
    // reached from the first two maps (exits, and the boat ride to the sea: Maps.links)

    /** Where the hero's boat lies at the harbor's dock, and the sea map's cannon (a kind-4 entry). */
    static final int DOCK_X = 504;
    static final int DOCK_Y = 528;
    static final short CANNON = 40;
    /**
     * Where the runner starts the race on the 320 x 480 screen the game runs on (a third across,
     * four fifths down, where the client's race puts it), since the level start places it again.
     */
    static final int RACE_X = 106;
    static final int RACE_Y = 384;
    /** What a won battle and a won race pay. */
    static final int BATTLE_PRIZE = 60;
    static final int RACE_PRIZE = 40;
    /** The perk (the client's perk names) each flag of the lookout isle stands for, by keeper. */
    static final byte[] FLAG_PERKS = { 2, 3, 5 };

    private void otherKindsOfMap() {
        monsterTypes.add(new MonsterType(3, "Cliff Lord", 6, 900, 3, 200));
        monsterTypes.add(new MonsterType(4, "Sea Serpent", 2, 100, 4, 50));
        Place village = places.get((short) 1);
        Place coast = places.get((short) 2);
        // the harbor's dock: walking onto it the hero boards his boat (a ride of table 9)
        village.exits.add(new Exit(mapNames[5], DOCK_X, 560, 5, 120, 240));
        coast.exits.add(new Exit(mapNames[3], 690, 240, 3, 84, 240));
        coast.exits.add(new Exit(mapNames[4], 360, 444, 4, 120, 120));

        Place cliffs = new Place(3, mapNames[3], 30, 20, 84, 240);
        cliffs.type = Maps.LAIR;
        cliffs.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(2), 480, 240));
        cliffs.exits.add(new Exit(mapNames[2], 36, 240, 2, 640, 240));
        places.put(cliffs.id, cliffs);

        Place field = new Place(4, mapNames[4], 24, 18, 120, 120);
        field.type = Maps.BATTLE;
        field.title = "Clear the field";
        field.wayPoints = new byte[][] { { 5, 5 }, { 18, 5 }, { 18, 12 }, { 5, 12 }, { 11, 8 } };
        field.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 432, 120));
        field.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 432, 288));
        field.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 120, 288));
        field.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 264, 192));
        places.put(field.id, field);

        Place sea = new Place(5, mapNames[5], 40, 25, 120, 240);
        sea.type = Maps.SEA;
        sea.ground = 4;
        sea.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(3), 480, 240));
        sea.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(3), 720, 384));
        sea.exits.add(new Exit(mapNames[1], 36, 240, 1, DOCK_X, 480));
        sea.exits.add(new Exit(mapNames[6], 920, 240, 6, RACE_X, RACE_Y));
        sea.exits.add(new Exit(mapNames[7], 720, 560, 7, 120, 360));
        places.put(sea.id, sea);

        // the race has no cells: the client draws its own lanes
        Place race = new Place(6, mapNames[6], 0, 0, RACE_X, RACE_Y);
        race.type = Maps.RACE;
        places.put(race.id, race);

        Place isle = new Place(7, mapNames[7], 30, 20, 120, 360);
        isle.type = Maps.LOOKOUT;
        isle.ground = 1;
        isle.exits.add(new Exit(mapNames[5], 36, 360, 5, 720, 500));
        // a keeper stands on each flag
        isle.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 264, 192));
        isle.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 480, 336));
        isle.monsters.add(new Monster(nextMonsterId++, monsterTypes.get(0), 600, 168));
        places.put(isle.id, isle);
    }

    Place place(short id) {
        Place p = places.get(id);
        return p != null ? p : places.get(FIRST_MAP);
    }

    /**
     * A new character of a class 1..5, standing at the first map's start. Heroes are numbered
     * from 1 and npcs from 500, monsters from 1000, so an id tells what it belongs to.
     */
    Hero newHero(String name, byte kind, short head, short body) {
        Hero h = new Hero();
        h.id = nextHeroId++;
        h.name = name;
        h.kind = kind < 1 || kind > 5 ? 1 : kind;
        h.head = head >= 0 ? head : (short) h.kind;
        h.body = body >= 0 ? body : (short) (10 + h.kind);
        h.leg = (short) (20 + h.kind);
        Place start = place(FIRST_MAP);
        h.x = start.startX;
        h.y = start.startY;
        h.bag.put((short) 1, 3);
        return h;
    }

    /** Number a fallen monster comes back under, so the client never mixes it with the old one. */
    short newMonsterId() {
        if (nextMonsterId >= 30000) {
            nextMonsterId = 1000;
        }
        return nextMonsterId++;
    }

    Monster monster(Place place, int id) {
        for (Monster m : place.monsters) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    Npc npc(int id) {
        for (Place p : places.values()) {
            for (Npc n : p.npcs) {
                if (n.id == id) {
                    return n;
                }
            }
        }
        return null;
    }

    Potion potion(int id) {
        for (Potion p : potions) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Heroes currently in the world on this map. */
    List<Hero> heroesOn(short mapId) {
        List<Hero> list = new ArrayList<Hero>();
        for (Session s : sessions) {
            Hero h = s.hero;
            if (h != null && h.session == s && h.mapId == mapId) {
                list.add(h);
            }
        }
        return list;
    }

    Hero hero(int id) {
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.id == id) {
                    return h;
                }
            }
        }
        return null;
    }

    boolean nameTaken(String name) {
        return named(name) != null;
    }

    /** The character of that name (in any case), or null. */
    Hero named(String name) {
        for (Account a : accounts.values()) {
            for (Hero h : a.heroes) {
                if (h.name.equalsIgnoreCase(name)) {
                    return h;
                }
            }
        }
        return null;
    }

    static int expToLevel(int level) {
        return level * 100;
    }

    static int attack(Hero h) {
        return 8 + h.level * 4;
    }

    static int defense(Hero h) {
        return h.level * 2;
    }
}
