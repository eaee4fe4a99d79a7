package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The hero's skills: each class's plain attack and the six skills of the client's skill menu
 * (World's "Skills", choices 3..8), what a cast of each costs and does, the hero's choice of the
 * skill in the first quick slot and its auto mode (request 28), and the skill templates that the
 * attribute table carries (the cast figures the client reads into CharacterClass).
 */
final class Skills {
    private Skills() {
    }

    static final class Skill {
        final short id;
        final String name;
        /** 1 an attack on the target (it goes on a quick slot), 2 a skill cast on oneself. */
        final byte kind;
        final int manaCost;
        final short cooldownId;
        final int cooldownTime;
        /** Whom a self skill takes: 1 oneself, 2 oneself or a player. */
        final byte targetType;
        /** The most monsters an attack hits, the target counted. */
        final byte maxTargets;
        /** Damage added to a hit; hp a heal gives; damage added for a while (Rage). */
        final int power;
        final String description;

        Skill(int id, String name, int kind, int manaCost, int cooldownTime, int targetType, int maxTargets,
                int power, String description) {
            this.id = (short) id;
            this.name = name;
            this.kind = (byte) kind;
            this.manaCost = manaCost;
            this.cooldownId = (short) id;
            this.cooldownTime = cooldownTime;
            this.targetType = (byte) targetType;
            this.maxTargets = (byte) maxTargets;
            this.power = power;
            this.description = description;
        }
    }

    /**
     * The self skills of the menu, and how long Rage lasts. The client plays a skill's effect by
     * its id (BossStage), so these take ids whose effect stays on the caster without moving it:
     * 121 the heal, 100 the roar.
     */
    static final short HEAL = 121;
    static final short RAGE = 100;
    static final long RAGE_MS = 20000;

    /** The name of the plain attack each class (1..5) has in its first quick slot. */
    static final String[] ATTACKS = { "", "Slash", "Kick", "Shot", "Punch", "Stab" };
    /** The plain attack of class k (1..5) is PLAIN[k], skill id 100 + k. */
    static final Skill[] PLAIN = new Skill[ATTACKS.length];
    /**
     * The skill menu's choice n (3..8) is CHOSEN[n - 3]; an attack among them has skill id
     * 110 + n.
     */
    static final Skill[] CHOSEN = {
        new Skill(113, "Slash", 1, 6, 3000, 3, 1, 10, "A strong cut at the target."),
        new Skill(114, "Whirlwind", 1, 12, 5000, 3, 3, 6, "Hits the target and two more around it."),
        new Skill(115, "Cannon", 1, 10, 4000, 3, 1, 16, "A heavy shot at the target."),
        new Skill(HEAL, "Heal", 2, 15, 8000, 2, 1, 50, "Gives back 50 hp."),
        new Skill(RAGE, "Rage", 2, 10, 12000, 1, 1, 8, "Hits harder for a while."),
        new Skill(118, "Storm", 1, 20, 8000, 3, 5, 8, "Hits the target and up to four more around it."),
    };

    static {
        for (int k = 1; k < PLAIN.length; k++) {
            PLAIN[k] = new Skill(100 + k, ATTACKS[k], 1, 0, 1000, 3, 1, 4, ATTACKS[k] + " the target.");
        }
    }

    static List<Skill> all() {
        List<Skill> list = new ArrayList<Skill>();
        for (int k = 1; k < PLAIN.length; k++) {
            list.add(PLAIN[k]);
        }
        for (Skill s : CHOSEN) {
            list.add(s);
        }
        return list;
    }

    static Skill byId(int id) {
        for (Skill s : all()) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** The skill in the hero's first quick slot. */
    static Skill inSlot(Store.Hero h) {
        Skill s = byId(h.slotSkill);
        return s != null ? s : PLAIN[h.kind];
    }

    /**
     * The attribute table's skill templates (type 102, keyed by the skill id, which is also the
     * model of the hero's entry): after the common fields, int mana cost, short cooldown key, int
     * cooldown time (ms), byte target type, byte most targets.
     */
    static void templates(Msg m) {
        for (Skill s : all()) {
            m.s(s.id).b(102).utf(s.name).s(s.id).b(0).b(0).i(0);
            m.i(s.manaCost).s(s.cooldownId).i(s.cooldownTime).b(s.targetType).b(s.maxTargets);
        }
    }

    /**
     * -32 updateItemObjects method 1, the skill as an entry of the hero's book: short id, short
     * model (its template), short parent (-1), byte kind, byte state (1: the client puts it into
     * its first free quick slot; 0: kept in the book only), UTF name, short health, short max
     * health; byte level, short attack, int exp, short defense, int max exp, byte grade, UTF
     * description, byte quality, short speed, byte rate; byte bonus count (0), byte count (0).
     */
    static Msg entry(Skill s, Store.Hero h, int state) {
        return new Msg(Cmd.CREW).b(1).s(s.id).s(s.id).s(-1).b(s.kind).b(state).utf(s.name).s(100).s(100)
                .b(h.level).s(Store.attack(h) + s.power).i(0).s(Store.defense(h)).i(100).b(0)
                .utf(s.description).b(0).s(4).b(0).b(0).b(0);
    }

    /** -32 updateItemObjects method 3: the entry leaves the book and every quick slot. */
    static Msg forget(Skill s) {
        return new Msg(Cmd.CREW).b(3).s(s.id);
    }

    /** -71 applyUnitUpdate type 1: short player id, byte kind (0), int auto mode. */
    static Msg autoMode(Store.Hero h) {
        return new Msg(Cmd.UNIT).b(1).s(h.id).b(0).i(h.autoMode);
    }

    /**
     * -30 applyHpChange of a player: short id, byte kind (0), int max hp, int hp, int hp change,
     * int max mp, int mp, int mp change.
     */
    static Msg hpMp(Store.Hero h, int hpChange, int mpChange) {
        return new Msg(Cmd.HP_MP).s(h.id).b(0).i(h.maxHp).i(h.hp).i(hpChange).i(h.maxMp).i(h.mp).i(mpChange);
    }

    /**
     * Request 28 with the types of the skill menu and "Auto attack": -1 turns the auto mode on
     * with the class's plain attack in the first quick slot, 3..8 with that menu skill there (a
     * self skill goes into the book, and the hero keeps it there: the client puts only attacks on
     * quick slots), 0 turns it off. Returns false for the other types.
     */
    static boolean action(Session session, byte type) {
        Store.Hero h = session.hero;
        if (type != -1 && type != 0 && (type < 3 || type > 8)) {
            return false;
        }
        if (type != 0) {
            Skill chosen = type == -1 ? PLAIN[h.kind] : CHOSEN[type - 3];
            Skill old = inSlot(h);
            if (chosen.kind != 1) {
                h.selfSkills.add(chosen.id);
                session.send(entry(chosen, h, 0));
            } else if (chosen != old) {
                session.send(forget(old));
                h.slotSkill = chosen.id;
                session.send(entry(chosen, h, 1));
                session.send(entry(old, h, 0));
            }
        }
        h.autoMode = type;
        session.tellMap(autoMode(h));
        return true;
    }

    /**
     * The hero casts a skill (request 42): it costs its mana (the client sees the new mp), and a
     * self skill takes effect; a skill the stand-in does not know hits as the plain attack. Null
     * when the mana does not reach.
     */
    static Skill cast(Session session, short id) {
        Store.Hero h = session.hero;
        Skill s = byId(id);
        if (s == null) {
            s = PLAIN[h.kind];
        }
        if (h.mp < s.manaCost) {
            return null;
        }
        if (s.manaCost > 0) {
            h.mp -= s.manaCost;
            session.send(hpMp(h, 0, -s.manaCost));
        }
        if (s.id == RAGE) {
            h.rageUntil = System.currentTimeMillis() + RAGE_MS;
        }
        return s;
    }

    /** A self skill reached a player (kind 0 target id): Heal gives it back hp. */
    static void onPlayer(Store store, Skill s, short id) {
        Store.Hero target = store.hero(id);
        if (s.id != HEAL || target == null || target.session == null || target.hp <= 0) {
            return;
        }
        int before = target.hp;
        target.hp = Math.min(target.maxHp, target.hp + s.power);
        target.session.tellMap(hpMp(target, target.hp - before, 0));
    }

    /** Damage a hit with the skill adds: the skill's own, and Rage's while it lasts. */
    static int power(Store.Hero h, Skill s) {
        int rage = System.currentTimeMillis() < h.rageUntil ? byId(RAGE).power : 0;
        return (s.kind == 1 ? s.power : 0) + rage;
    }
}
