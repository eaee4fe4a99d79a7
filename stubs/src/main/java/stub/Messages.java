package stub;

import java.util.List;
import java.util.Map;

/**
 * Builds each server message the stand-in sends, field by field in the order the client's handler
 * (named on each method) reads it.
 */
final class Messages {
    private Messages() {
    }

    /** -59 handleLoginInfo: UTF account, UTF password ("account created"). */
    static Msg accountCreated(String user, String password) {
        return new Msg(Cmd.ACCOUNT).utf(user).utf(password);
    }

    /** -53 handleServerAck with mode 2: byte mode, UTF text; shows the text in a message box. */
    static Msg notice(String text) {
        return new Msg(Cmd.NOTICE).b(2).utf(text);
    }

    /**
     * -6 loadDataFiles: ten shorts, the versions of mon, potion, attri, charPart, nameMap,
     * namePotionQuest, itemMap, image, upgrade and potionClan data.
     */
    static Msg versions() {
        Msg m = new Msg(Cmd.VERSIONS);
        for (int i = 0; i < 10; i++) {
            m.s(Store.DATA_VERSION);
        }
        return m;
    }

    /** -11 applyServerData: byte table type, then the table (the rest of the body). */
    static Msg table(int type, byte[] table) {
        return new Msg(Cmd.DATA).b(type).raw(table);
    }

    /** -11 applyServerData type 17: long server time (ms). */
    static Msg serverTime(long now) {
        return new Msg(Cmd.DATA).b(17).l(now);
    }

    /**
     * -4 handleNpcList: byte count; per character short id, UTF name, byte level, short head,
     * short body, short leg, short effect (-1 none), byte frame count (0), byte reward type (0).
     * An empty list sends the client to character creation.
     */
    static Msg characterList(List<Store.Hero> heroes) {
        Msg m = new Msg(Cmd.CHAR_LIST).b(heroes.size());
        for (Store.Hero h : heroes) {
            m.s(h.id).utf(h.name).b(h.level).s(h.head).s(h.body).s(h.leg).s(-1).b(0).b(0);
        }
        return m;
    }

    /**
     * 0 applyWorldInit, the player's own hero: short id, UTF name, int maxHp, int maxMp, int hp,
     * int mp, short level, short exp per cent, byte kind (0: a player), int exp, short move
     * step, byte class, byte (unused), byte tier, byte class-table count (0), short level, byte
     * key count (0), byte stat count (0).
     */
    static Msg hero(Store.Hero h) {
        return new Msg(Cmd.HERO).s(h.id).utf(h.name).i(h.maxHp).i(h.maxMp).i(h.hp).i(h.mp)
                .s(h.level).s(expPercent(h)).b(0).i(h.exp).s(4).b(h.kind).b(0).b(0)
                .b(0).s(h.level).b(0).b(0);
    }

    static int expPercent(Store.Hero h) {
        return h.exp * 100 / Store.expToLevel(h.level);
    }

    /**
     * -5 onMapInfo then loadMap: short map id, byte style, byte background, short x, short y,
     * int maxHp, int hp, int maxMp, int mp, byte has-data (1; 0 for the race, which has no
     * cells), byte map type, [int length + map data (short wide, short high, a byte a cell, byte
     * object count 0), int length + the picture of each cell, byte exit count, per exit UTF
     * label, short x, short y,] byte music, short effect, byte top layer (-1), byte, byte mode,
     * [a battle map's way point count, per point byte column, byte row, and UTF title,] UTF map
     * name.
     */
    static Msg map(Store.Place p, Store.Hero h) {
        Msg data = new Msg((byte) 0).s(p.wide).s(p.high).raw(p.cells).b(0);
        Msg m = new Msg(Cmd.MAP).s(p.id).b(0).b(p.ground).s(h.x).s(h.y).i(h.maxHp).i(h.hp).i(h.maxMp).i(h.mp)
                .b(p.type == Maps.RACE ? 0 : 1).b(p.type);
        if (p.type != Maps.RACE) {
            m.block(data.body()).block(p.tiles).b(p.exits.size());
            for (Store.Exit e : p.exits) {
                m.utf(e.label).s(e.x).s(e.y);
            }
        }
        m.b(0).s(0).b(-1).b(0).b(0);
        if (p.type == Maps.BATTLE) {
            Maps.wayPoints(m, p);
        }
        return m.utf(p.name);
    }

    /**
     * 21 handlePlayerStats (starts the level): byte phase, byte stage, short x, short y, int maxHp,
     * int hp, int maxMp, int mp, byte music, short effect.
     */
    static Msg level(Store.Hero h) {
        return new Msg(Cmd.LEVEL).b(0).b(0).s(h.x).s(h.y).i(h.maxHp).i(h.hp).i(h.maxMp).i(h.mp)
                .b(0).s(0);
    }

    /** 1 handleEffects: actors at map points, each byte kind, short id, short x, short y. */
    static Msg actors() {
        return new Msg(Cmd.ACTORS);
    }

    static Msg actor(Msg actors, int kind, int id, int x, int y) {
        return actors.b(kind).s(id).s(x).s(y);
    }

    /**
     * 4 applyObjectSpawn, a monster: short id, short type, short x, short y, short level, int hp,
     * int maxHp, short owner (0), short map index (0), byte team (0).
     */
    static Msg monster(Store.Monster m) {
        return new Msg(Cmd.MONSTER).s(m.id).s(m.type.id).s(m.x).s(m.y).s(m.type.level).i(m.hp)
                .i(m.type.maxHp).s(0).s(0).b(0);
    }

    /**
     * -10 handleEntityUpdate, an npc (kind 2): short id, byte kind, byte kind, byte facing, byte
     * stance, byte status, byte team, UTF title, short head, int maxHp, int hp, then for kind 2
     * short owner (-1), byte rank, short skin, byte facing.
     */
    static Msg npcInfo(Store.Npc n) {
        return new Msg(Cmd.ACTOR).s(n.id).b(2).b(2).b(0).b(0).b(0).b(0).utf(n.name).s(n.skin)
                .i(100).i(100).s(-1).b(0).s(n.skin).b(0);
    }

    /**
     * -10 handleEntityUpdate, another player (kind 0): the same header (the status is how the
     * player answers a talk, Values.role), then byte level, byte (unused).
     */
    static Msg playerInfo(Store.Hero h) {
        return new Msg(Cmd.ACTOR).s(h.id).b(0).b(0).b(2).b(0).b(Values.role(h)).b(0).utf(h.name).s(h.head)
                .i(h.maxHp).i(h.hp).b(h.level).b(0);
    }

    /**
     * -10 handleEntityUpdate, a monster the client met before its spawn message (kind 1): the
     * same header, then byte level, byte (unused).
     */
    static Msg monsterInfo(Store.Monster m) {
        return new Msg(Cmd.ACTOR).s(m.id).b(1).b(1).b(0).b(0).b(0).b(0).utf(m.type.name)
                .s(m.type.imageId).i(m.type.maxHp).i(m.hp).b(m.type.level).b(0);
    }

    /**
     * 28 handleHpChange: short id, byte kind, int hp, int maxHp, short status (-1 none), short
     * status value.
     */
    static Msg hp(int id, int kind, int hp, int maxHp) {
        return new Msg(Cmd.HP).s(id).b(kind).i(hp).i(maxHp).s(-1).s(0);
    }

    /** 7 applyObjectDie: short killer id, byte killer kind, short id, byte kind, short rank. */
    static Msg die(int killerId, int killerKind, int id, int kind, int rank) {
        return new Msg(Cmd.DIE).s(killerId).b(killerKind).s(id).b(kind).s(rank);
    }

    /** 10 applyExpGain: short hero id, short exp per cent, int exp gained. */
    static Msg exp(Store.Hero h, int gained) {
        return new Msg(Cmd.EXP).s(h.id).s(expPercent(h)).i(gained);
    }

    /**
     * -12 applyNpcDialog: short dialog id, byte mode (0 a menu), UTF npc name, UTF text, byte
     * button count, per button UTF label, byte answer (sent back with the dialog id when the
     * button is chosen), byte icon (-1 none).
     */
    static Msg dialog(int dialogId, String name, String text, String[] labels, int[] answers) {
        Msg m = new Msg(Cmd.NPC_DIALOG).s(dialogId).b(0).utf(name).utf(text).b(labels.length);
        for (int i = 0; i < labels.length; i++) {
            m.utf(labels[i]).b(answers[i]).b(-1);
        }
        return m;
    }

    /**
     * -23 openShop: byte shop type, UTF title, byte tab (4: potions), short count, per potion
     * short id, short count.
     */
    static Msg shop(Store.Npc n) {
        Msg m = new Msg(Cmd.SHOP).b(0).utf(n.name).b(4).s(n.stock.length);
        for (short id : n.stock) {
            m.s(id).s(1);
        }
        return m;
    }

    /** -7 handleSprite: short image id, then the PNG bytes (the rest of the body). */
    static Msg sprite(int id, byte[] png) {
        return new Msg(Cmd.SPRITE).s(id).raw(png);
    }

    /**
     * -42 handleEntityCreate, a player's details panel: UTF name, int maxHp, int maxMp, int hp,
     * int mp, short attack, short defense, short range, short speed, short label (-1 none),
     * byte slot count (0), byte slot type (0), short slot value (0).
     */
    static Msg details(Store.Hero h) {
        return new Msg(Cmd.INSPECT_INFO).utf(h.name).i(h.maxHp).i(h.maxMp).i(h.hp).i(h.mp)
                .s(Store.attack(h)).s(Store.defense(h)).s(40).s(4).s(-1).b(0).b(0).s(0);
    }

    /** 13 handleKnockout: short id, byte kind; the client drops that actor. */
    static Msg remove(int id, int kind) {
        return new Msg(Cmd.REMOVE).s(id).b(kind);
    }

    /** -61 handleCounterUpdate: byte counter (0: the gold the windows show), int value. */
    static Msg gold(Store.Hero h) {
        return new Msg(Cmd.COUNTER).b(0).i(h.money);
    }

    /** -66 readStats: int money, int second money, int third money. */
    static Msg money(Store.Hero h) {
        return new Msg(Cmd.MONEY).i(h.money).i(0).i(0);
    }

    /**
     * -15 handleUpdateSelf, all potions carried: byte op 0 (replace), byte category 4, byte
     * count, per potion short id, short count.
     */
    static Msg bag(Store.Hero h) {
        Msg m = new Msg(Cmd.BAG).b(0).b(4).b(h.bag.size());
        for (Map.Entry<Short, Integer> e : h.bag.entrySet()) {
            m.s(e.getKey()).s(e.getValue());
        }
        return m;
    }

    /**
     * -15 handleUpdateSelf, one potion: byte op 1 (add or replace), byte category 4, short id,
     * short count; or op 2 (remove), byte category 4, short id when none is left.
     */
    static Msg bagItem(short id, int count) {
        if (count <= 0) {
            return new Msg(Cmd.BAG).b(2).b(4).s(id);
        }
        return new Msg(Cmd.BAG).b(1).b(4).s(id).s(count);
    }

    /**
     * -32 updateItemObjects method 1, the skill in the hero's first quick slot (the class attack
     * until another is chosen) as an inventory entry of kind 1 in state 1: the client puts it
     * into its first free quick slot (Skills.entry).
     */
    static Msg attack(Store.Hero h) {
        return Skills.entry(Skills.inSlot(h), h, 1);
    }

    /** 17 receiveChatMessage: short id, byte kind, UTF text (said over the actor's head). */
    static Msg say(int id, int kind, String text) {
        return new Msg(Cmd.SAY).s(id).b(kind).utf(text);
    }

    /**
     * 19 updateCharacterWear: short id, byte kind, short hair, short face, byte part count, per
     * part byte type (0: no equipment block) and short part id; the client draws the actor from
     * these part sheets (images 2000 + id), head first.
     */
    static Msg wear(int id, int kind, short[] parts) {
        Msg m = new Msg(Cmd.WEAR).s(id).b(kind).s(0).s(0).b(parts.length);
        for (short part : parts) {
            m.b(0).s(part);
        }
        return m;
    }

    static Msg wear(Store.Hero h) {
        return wear(h.id, 0, new short[] { h.head, h.body, h.leg });
    }

    /** An npc wears the parts of its skin the way a character of that class does. */
    static Msg wear(Store.Npc n) {
        return wear(n.id, 2, new short[] { n.skin, (short) (10 + n.skin), (short) (20 + n.skin) });
    }

    /** 18 receiveSystemMessage: UTF channel, UTF text. */
    static Msg channel(String channel, String text) {
        return new Msg(Cmd.CHANNEL).utf(channel).utf(text);
    }
}
