package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The talk of the npcs that talk (Store.talkers: the harbor master) and the server's menus, lists,
 * dialogs and windows it leads to, each built from the stand-in's state in the layout its client
 * handler reads, and the answers to the choices the client sends back (18 menu choice, 19 dialog
 * reply, 30 window tab and buying, 47 the command window's button), plus search (43) and
 * challenge (52). Quests are in Quests.
 *
 * The ids the client sends back tell the windows apart: 19 carries the dialog or list id (the
 * master's root dialog is his npc id), 18 the menu's type byte (the -28 menu's map byte, the -34
 * list's kind, the -52 window's type, 3 for the 40 question, 0..2 for the 38 options).
 */
final class Npcs {
    private Npcs() {
    }

    /** The harbor master's npc id, also the id of his root dialog and of his services menu. */
    static final short MASTER = 510;
    // 19: dialog and list ids
    static final short POTION_LIST = 511;
    static final short MONSTER_LIST = 512;
    static final short RECRUIT = 513;
    static final short LORE_MENU = 514;
    static final short JOB = 515;
    // 18: menu types
    static final byte SERVICES = 20;
    static final byte ROUTES = 21;
    static final byte CREW = 22;
    static final byte BOUNTY = 23;
    static final byte LORE = 24;
    static final byte FOUND = 25;
    static final byte QUESTION = 3;
    // the -52 windows' states: 2 a list window (ShopWindow), others a list with icons (TradeWindow)
    static final byte BOUNTY_STATE = 2;
    static final byte CREW_STATE = 1;
    /** The 44 window's item commands (tab) and its goods' page (buying). */
    static final int TAB_PANEL = 44;
    static final int GOODS_PANEL = 5;

    // the root dialog's answers
    private static final int JOBS = 0;
    private static final int SERVICES_ANSWER = 1;
    private static final int LORE_ANSWER = 2;
    private static final int TALK = 3;
    private static final int BYE = 4;
    // the job offer's answers
    private static final int ACCEPT = 0;

    static final String[] SERVICE_ENTRIES = { "Harbor story", "Crew board", "Bounty board", "Outfitter",
            "Sea routes", "Ranks", "Orders", "Storage" };
    static final String[] LORE_ENTRIES = { "Potion lore", "Monster lore", "Advice", "Recruit", "Rest at the inn",
            "A gift" };
    static final String[] RECRUITS = { "", "Kenji", "Roa", "Pell", "Mizu", "Sato" };
    static final int REST_PRICE = 5;
    static final long REST_MS = 3000;

    /** What a hero's talk with the npcs left behind. */
    static final class Talk {
        /** The question of the open 40 dialog: 0 none, 1 rest, 2 a gift. */
        byte asked;
        boolean adviceOpen;
        boolean outfitterOpen;
        boolean gifted;
        boolean resting;
        int crew;
        int orders;
        /** Equipment bought at the outfitter (item ids). */
        final Set<Short> owned = new LinkedHashSet<Short>();
        /** The hero ids of the last search's list, in its order. */
        final List<Short> found = new ArrayList<Short>();
        /** The heroes who challenged this one and wait for the answer. */
        final Set<Short> challengers = new LinkedHashSet<Short>();
        /** Quests taken: quest id -> monsters hunted; done ones. */
        final java.util.Map<Short, Integer> quests = new java.util.LinkedHashMap<Short, Integer>();
        final Set<Short> questsDone = new LinkedHashSet<Short>();
    }

    static Talk talk(Store store, Store.Hero h) {
        Talk t = store.talks.get(h.id);
        if (t == null) {
            t = new Talk();
            store.talks.put(h.id, t);
        }
        return t;
    }

    static boolean talks(Store store, Store.Npc n) {
        return n != null && store.talkers.contains(n);
    }

    // ---- requests

    /**
     * The player talks to an npc: the client asks with 53 (every npc is of kind 2, the kind the
     * client asks "its shop" of) or 54. An npc that talks answers with its root dialog; false when
     * the npc is not one of them.
     */
    static boolean openDialog(Session s, Store store, short npcId) {
        Store.Npc n = store.npc(npcId);
        if (!talks(store, n)) {
            return false;
        }
        Talk t = talk(store, s.hero);
        String text = "Ahoy, " + s.hero.name + "! I keep the harbor's books. " + Quests.status(store, t)
                + " What do you need?";
        s.send(Messages.dialog(MASTER, n.name, text, new String[] { "Jobs", "Services", "Lore", "Talk", "Goodbye" },
                new int[] { JOBS, SERVICES_ANSWER, LORE_ANSWER, TALK, BYE }));
        return true;
    }

    /** 19 dialog reply: the buttons of the master's dialogs and the lists' rows. */
    static boolean dialogReply(Session s, Store store, short dialogId, byte option) {
        Store.Npc master = store.npc(MASTER);
        switch (dialogId) {
        case MASTER:
            if (option == JOBS) {
                Quests.jobs(s, store);
            } else if (option == SERVICES_ANSWER) {
                s.send(menu((byte) 1, MASTER, SERVICES, "What shall the harbor do for you?", SERVICE_ENTRIES,
                        serviceStates(s, store)));
            } else if (option == LORE_ANSWER) {
                s.send(menu((byte) 2, LORE_MENU, LORE, "", LORE_ENTRIES, null));
            } else if (option == TALK) {
                s.send(dialog(MASTER, 1, master.name, gossip(store, s.hero), new String[0], new int[0]));
            } else if (option == BYE) {
                s.send(words(0, "Fair winds, " + s.hero.name + ".", 1, MASTER));
            }
            return true;
        case JOB:
            if (option == ACCEPT) {
                Quests.take(s, store);
            } else {
                s.send(words(1, "Come back when you want work.", 0, MASTER));
            }
            return true;
        case POTION_LIST: {
            if (option < 0 || option >= store.potions.size()) {
                return true;
            }
            Store.Potion p = store.potions.get(option);
            Integer had = s.hero.bag.get(p.id);
            s.send(Messages.dialog(MASTER, master.name, p.name + ": " + p.description + " The shopkeeper asks "
                    + p.price + " gold; you carry " + (had == null ? 0 : had) + ".", new String[] { "Lore", "Goodbye" },
                    new int[] { LORE_ANSWER, BYE }));
            return true;
        }
        case MONSTER_LIST: {
            if (option < 0 || option >= store.monsterTypes.size()) {
                return true;
            }
            Store.MonsterType type = store.monsterTypes.get(option);
            int alive = 0;
            for (Store.Place p : store.places.values()) {
                for (Store.Monster m : p.monsters) {
                    if (m.type == type && m.alive()) {
                        alive++;
                    }
                }
            }
            s.send(words(0, type.name + ", level " + type.level + ", " + type.maxHp + " hp, gives " + type.exp
                    + " exp. " + alive + " of them roam the islands now.", 0, MASTER));
            return true;
        }
        case RECRUIT: {
            Talk t = talk(store, s.hero);
            if (option == 0) {
                t.crew++;
            }
            s.send(new Msg(Cmd.DIALOG_STATE).b(4).b(option == 0 ? 0 : 1));
            return true;
        }
        default:
            return false;
        }
    }

    /** 18 menu choice: the master's menus, lists and windows. */
    static boolean menuChoice(Session s, Store store, byte type, short id, byte option) {
        Talk t = talk(store, s.hero);
        Store.Npc master = store.npc(MASTER);
        if (type == SERVICES && id == MASTER) {
            service(s, store, option);
        } else if (type == LORE && id == LORE_MENU) {
            lore(s, store, option);
        } else if (type == ROUTES) {
            List<Store.Place> places = places(store);
            if (id >= 0 && id < places.size()) {
                Store.Place p = places.get(id);
                s.send(Messages.dialog(MASTER, master.name, "The route to " + p.name + ": " + alive(p)
                        + " creatures and " + store.heroesOn(p.id).size() + " sailors there, " + p.exits.size() + " way(s) on.",
                        new String[] { "Services", "Goodbye" }, new int[] { SERVICES_ANSWER, BYE }));
            }
        } else if ((type == CREW || type == FOUND) && option != BOUNTY_STATE) {
            Store.Hero h = store.hero(type == FOUND && id >= 0 && id < t.found.size() ? t.found.get(id) : id);
            if (h != null && h.session != null) {
                s.send(Messages.details(h));
            } else {
                s.send(Messages.notice("That sailor is not at sea now."));
            }
        } else if (type == BOUNTY && option == BOUNTY_STATE) {
            for (Store.Place p : store.places.values()) {
                Store.Monster m = store.monster(p, id);
                if (m != null) {
                    s.send(words(0, "Bounty: a " + m.type.name + " on " + p.name + " near " + m.x / Store.TILE + ", "
                            + m.y / Store.TILE + ", " + m.hp + " of " + m.type.maxHp + " hp. " + m.type.exp * 2
                            + " gold to whoever fells it.", 1, MASTER));
                    return true;
                }
            }
            s.send(Messages.notice("That one has fallen already."));
        } else if (type == QUESTION && t.asked != 0) {
            answer(s, store, t, id, option);
        } else if (type >= 0 && type <= 2 && t.adviceOpen) {
            s.send(Messages.notice(advice(store, s.hero, id)));
        } else {
            return false;
        }
        return true;
    }

    /**
     * 30 item command on the outfitter (44): action 3 shows a tab's goods, action 1 on its goods'
     * page buys one. False for every other panel.
     */
    static boolean itemCommand(Session s, Store store, int panel, byte action, short id, byte kind) {
        Talk t = talk(store, s.hero);
        if (panel == TAB_PANEL && action == 3 && t.outfitterOpen) {
            s.send(goods(store, (byte) id));
            return true;
        }
        if (panel != GOODS_PANEL || action != 1 || kind != 3 || !t.outfitterOpen) {
            return false;
        }
        Store.ItemType item = null;
        for (Store.ItemType i : store.items) {
            if (i.id == id) {
                item = i;
            }
        }
        if (item == null) {
            return true;
        }
        if (t.owned.contains(item.id)) {
            s.send(Messages.notice("You have a " + item.name + " already."));
        } else if (s.hero.money < item.price) {
            s.send(Messages.notice("Not enough gold: a " + item.name + " costs " + item.price + "."));
        } else {
            s.hero.money -= item.price;
            t.owned.add(item.id);
            Crafting.Gear g = new Crafting.Gear(store.newGearId(), item);
            Crafting.gear(store, s.hero).add(g);
            s.send(Messages.money(s.hero));
            s.send(Messages.gold(s.hero));
            s.send(Crafting.bagGear(g));
            s.send(Messages.channel("System", "Bought a " + item.name + " for " + item.price + " gold."));
        }
        return true;
    }

    /** 47 option: the command window's button (option 0) gives the crew its orders. */
    static boolean option(Session s, Store store, byte option) {
        Talk t = talk(store, s.hero);
        if (option != 0) {
            return false;
        }
        t.orders++;
        s.send(words(0, t.crew == 0 ? "You have no crew to order about. Recruit one first."
                : "Your crew of " + t.crew + " sets to work: order number " + t.orders + ".", 1, MASTER));
        return true;
    }

    /**
     * 43 search: the players whose name holds the text, as a -34 list; choosing one (18) shows
     * their details (-42).
     */
    static void search(Session s, Store store, byte type, String text) {
        Talk t = talk(store, s.hero);
        t.found.clear();
        String part = text.trim().toLowerCase();
        for (Session other : store.sessions) {
            Store.Hero h = other.hero;
            if (h != null && h.session == other && h.name.toLowerCase().contains(part)) {
                t.found.add(h.id);
            }
        }
        if (t.found.isEmpty()) {
            s.send(Messages.notice("No sailor named \"" + text.trim() + "\" is at sea."));
            return;
        }
        Msg m = new Msg(Cmd.WORLD_LIST).b(FOUND).utf("Found").utf(t.found.size() + " sailor(s) at sea")
                .b(t.found.size());
        for (short id : t.found) {
            Store.Hero h = store.hero(id);
            m.b(0).utf(h.name).s(h.level).i(h.exp).b(0);
        }
        s.send(m);
    }

    /**
     * 52 challenge: the other player gets the challenge as a message to answer (-77 type 7: int
     * the challenger's id, UTF the challenger's name).
     */
    static void challenge(Session s, Store store, short id) {
        Store.Hero other = store.hero(id);
        if (other == null || other.session == null || other == s.hero) {
            s.send(Messages.notice("Nobody to challenge there."));
            return;
        }
        talk(store, other).challengers.add(s.hero.id);
        other.session.send(new Msg(Cmd.CLAN).b(7).i(s.hero.id).utf(s.hero.name));
        s.send(Messages.channel("System", "You challenged " + other.name + "."));
    }

    /** 37 message reply of type 6: the answer to a challenge goes to the challenger. */
    static boolean messageReply(Session s, Store store, byte type, int uid, boolean accept) {
        Talk t = talk(store, s.hero);
        if (type != 6 || !t.challengers.remove((short) uid)) {
            return false;
        }
        Store.Hero challenger = store.hero(uid);
        if (challenger != null && challenger.session != null) {
            challenger.session.send(Messages.notice(s.hero.name + (accept ? " takes up your challenge!"
                    : " declines your challenge.")));
        }
        return true;
    }

    // ---- what the master's menus lead to

    private static void service(Session s, Store store, byte option) {
        Store.Npc master = store.npc(MASTER);
        Talk t = talk(store, s.hero);
        switch (option) {
        case 0: {
            Store.Place p = store.place(s.hero.mapId);
            s.send(new Msg(Cmd.MENU_TEXT).s(MASTER).utf("This is " + p.name + ", " + s.hero.name + ". Ships put in here from "
                    + (store.places.size() - 1) + " other island(s).\b" + alive(p) + " creatures roam this island now. "
                    + store.heroesOn(p.id).size() + " sailor(s) walk its streets.\bWhen you want work, ask me for jobs."));
            return;
        }
        case 1: {
            Msg m = new Msg(Cmd.LIST_WINDOW).b(CREW_STATE).utf("Crew board").b(CREW);
            List<Store.Hero> all = heroes(store);
            m.b(all.size());
            for (Store.Hero h : all) {
                m.i(h.id).utf(h.name).s(h.head).s(0).s(0).s(0).b(h.session != null ? 1 : 0)
                        .utf(h.session != null ? store.place(h.mapId).name : "ashore").s(h.level);
            }
            s.send(m);
            return;
        }
        case 2: {
            Msg m = new Msg(Cmd.LIST_WINDOW).b(BOUNTY_STATE).utf("Bounty board").b(BOUNTY);
            List<Store.Monster> alive = new ArrayList<Store.Monster>();
            List<Store.Place> where = new ArrayList<Store.Place>();
            for (Store.Place p : places(store)) {
                for (Store.Monster mo : p.monsters) {
                    if (mo.alive()) {
                        alive.add(mo);
                        where.add(p);
                    }
                }
            }
            m.b(alive.size());
            for (int i = 0; i < alive.size(); i++) {
                Store.Monster mo = alive.get(i);
                m.i(mo.id).utf(mo.type.name).s(mo.type.imageId).s(mo.type.exp * 2).s(0).s(0).b(-1)
                        .utf(where.get(i).name + ", " + mo.hp + " hp").s(mo.type.level);
            }
            s.send(m);
            return;
        }
        case 3:
            t.outfitterOpen = true;
            s.send(new Msg(Cmd.WINDOW).b(2));
            return;
        case 4: {
            List<Store.Place> places = places(store);
            Msg m = new Msg(Cmd.WORLD_LIST).b(ROUTES).utf("Sea routes").utf("From " + store.place(s.hero.mapId).name)
                    .b(places.size());
            for (Store.Place p : places) {
                int sailors = store.heroesOn(p.id).size();
                m.b(0).utf(p.name).s(p.monsters.size()).i(sailors).b(p.id == s.hero.mapId ? 1 : 0);
            }
            s.send(m);
            return;
        }
        case 5: {
            List<Store.Hero> all = heroes(store);
            Msg m = new Msg(Cmd.TABLE).b(0).utf("Ranks").b(all.size());
            int own = -1;
            for (int i = 0; i < all.size(); i++) {
                Store.Hero h = all.get(i);
                if (h == s.hero) {
                    own = i;
                }
                m.utf((i + 1) + ". " + h.name).utf("Lv " + h.level + "  " + h.exp + " exp").i(h.level).i(h.exp)
                        .s(h.kind).b(-1);
            }
            s.send(m);
            if (own >= 0) {
                s.send(new Msg(Cmd.TABLE).b(1).b(own).b(1));
            }
            return;
        }
        case 6:
            s.send(new Msg(Cmd.COMMAND_WINDOW).b(t.crew > 0 ? 1 : 0));
            return;
        case 7:
            Storage.open(s, store);
            return;
        default:
            s.send(Messages.dialog(MASTER, master.name, "I have nothing else to offer.", new String[] { "Goodbye" },
                    new int[] { BYE }));
        }
    }

    private static void lore(Session s, Store store, byte option) {
        Talk t = talk(store, s.hero);
        switch (option) {
        case 0: {
            Msg m = new Msg(Cmd.STRING_LIST).s(POTION_LIST).utf("Which potion?").b(store.potions.size());
            for (Store.Potion p : store.potions) {
                m.utf(p.name);
            }
            s.send(m);
            return;
        }
        case 1: {
            Msg m = new Msg(Cmd.LOCALE_STRINGS).s(MONSTER_LIST).utf("Which creature?").b(store.monsterTypes.size());
            for (Store.MonsterType type : store.monsterTypes) {
                m.utf(type.name);
            }
            s.send(m);
            return;
        }
        case 2: {
            t.adviceOpen = true;
            Msg m = new Msg(Cmd.OPTIONS).b(3);
            m.b(0).utf("Fighting").utf("how to win").b(0);
            m.b(1).utf("Health").utf(s.hero.hp + "/" + s.hero.maxHp).utf("Mana").utf(s.hero.mp + "/" + s.hero.maxMp).b(1);
            m.b(2).utf("Gold").utf(String.valueOf(s.hero.money)).b(2);
            s.send(m);
            return;
        }
        case 3: {
            int kind = s.hero.kind % 5 + 1;
            s.send(new Msg(Cmd.DIALOG_STATE).b(0).s(RECRUIT));
            s.send(new Msg(Cmd.DIALOG_STATE).b(3).utf(RECRUITS[kind]).b(kind));
            s.send(new Msg(Cmd.DIALOG_STATE).b(6).utf(RECRUITS[kind] + " wants to join your crew"
                    + (t.crew > 0 ? " of " + t.crew : "") + ". Take them on?"));
            return;
        }
        case 4:
            t.asked = 1;
            s.send(new Msg(Cmd.QUESTION).b(0).utf("A bed at the inn costs " + REST_PRICE + " gold. You have "
                    + s.hero.hp + " of " + s.hero.maxHp + " hp. Rest?"));
            return;
        case 5: {
            if (t.gifted) {
                s.send(words(1, "You had your gift already, " + s.hero.name + ".", 0, MASTER));
                return;
            }
            t.asked = 2;
            Msg m = new Msg(Cmd.QUESTION).b(1).utf("Pick a gift").b(store.potions.size());
            for (Store.Potion p : store.potions) {
                m.b(4).utf(p.name).s(p.icon);
            }
            s.send(m);
            return;
        }
        default:
        }
    }

    /** The answer to the 40 question: rest (yes or no) or the gift picked. */
    private static void answer(Session s, Store store, Talk t, short id, byte option) {
        byte asked = t.asked;
        t.asked = 0;
        if (asked == 1) {
            if (option != 1) {
                s.send(words(0, "Suit yourself.", 1, MASTER));
            } else if (s.hero.money < REST_PRICE) {
                s.send(Messages.notice("A bed costs " + REST_PRICE + " gold; you have " + s.hero.money + "."));
            } else if (!t.resting) {
                s.hero.money -= REST_PRICE;
                t.resting = true;
                s.send(Messages.money(s.hero));
                s.send(Messages.gold(s.hero));
                s.send(Messages.channel("System", s.hero.name + " goes to bed at the inn."));
                wake(s, store, t);
            }
        } else if (asked == 2 && id >= 0 && id < store.potions.size() && !t.gifted) {
            Store.Potion p = store.potions.get(id);
            t.gifted = true;
            Integer had = s.hero.bag.get(p.id);
            int now = (had == null ? 0 : had) + 1;
            s.hero.bag.put(p.id, now);
            s.send(Messages.bagItem(p.id, now));
            s.send(Messages.channel("System", "The Harbor Master gives you a " + p.name + "."));
        }
    }

    /** After the rest the hero has full hp and mana again. */
    private static void wake(final Session s, final Store store, final Talk t) {
        final Store.Hero h = s.hero;
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                synchronized (store) {
                    t.resting = false;
                    if (h.session == s) {
                        h.hp = h.maxHp;
                        h.mp = h.maxMp;
                        s.send(Messages.hp(h.id, 0, h.hp, h.maxHp));
                        s.send(Messages.channel("System", h.name + " wakes up rested: " + h.hp + " hp."));
                    }
                }
                timer.cancel();
            }
        }, REST_MS);
    }

    /** The advice of one row of the 38 window. */
    private static String advice(Store store, Store.Hero h, short row) {
        if (row == 0) {
            Store.MonsterType best = null;
            for (Store.MonsterType type : store.monsterTypes) {
                if (type.level <= h.level && (best == null || type.level > best.level)) {
                    best = type;
                }
            }
            return best == null ? "Nothing here is weak enough for you yet." : "At level " + h.level + ", hunt the "
                    + best.name + ": you hit for about " + Store.attack(h) + ", it has " + best.maxHp + " hp.";
        }
        if (row == 1) {
            return h.hp < h.maxHp ? "You are hurt: " + h.hp + "/" + h.maxHp + " hp. Rest at the inn or eat." : "You are fit: "
                    + h.hp + "/" + h.maxHp + " hp.";
        }
        int cheapest = Integer.MAX_VALUE;
        for (Store.Potion p : store.potions) {
            cheapest = Math.min(cheapest, p.price);
        }
        return "With " + h.money + " gold you can buy " + (cheapest > 0 ? h.money / cheapest : 0)
                + " of the cheapest potion.";
    }

    /** The 44 window's goods of one tab: the items of that slot (tab 0 weapons, 1 armour). */
    private static Msg goods(Store store, byte tab) {
        List<Store.ItemType> list = new ArrayList<Store.ItemType>();
        for (Store.ItemType i : store.items) {
            if (slot(i) == tab) {
                list.add(i);
            }
        }
        Msg m = new Msg(Cmd.WINDOW).b(3).b(tab).s(list.size());
        for (Store.ItemType i : list) {
            // the equipment record, then price, value and currency
            m.s(i.id).utf(i.name).b(1).b(slot(i)).s(i.icon).s(i.price / 10).b(0).b(0).b(0).b(0).b(0).i(i.price)
                    .b(0).b(0).b(1).b(0);
            m.i(i.price).i(i.price / 2).b(0);
        }
        return m;
    }

    /** Tab (and slot) of an item: the first item is a weapon, the others are worn. */
    private static byte slot(Store.ItemType i) {
        return (byte) (i.id == 1 ? 0 : 1);
    }

    private static String gossip(Store store, Store.Hero h) {
        int sailors = 0;
        for (Session other : store.sessions) {
            if (other.hero != null) {
                sailors++;
            }
        }
        Store.Hero best = heroes(store).get(0);
        return "The harbor is busy: " + sailors + " sailor(s) at sea. " + best.name + " leads the ranks at level "
                + best.level + ". You carry " + h.money + " gold, " + h.name + ".";
    }

    /** The status of each service: 1 done or ready, 0 open, 3 running. */
    private static byte[] serviceStates(Session s, Store store) {
        Talk t = talk(store, s.hero);
        return new byte[] { 0, 0, 0, (byte) (t.owned.isEmpty() ? 0 : 1), 0, 0, (byte) (t.crew > 0 ? 1 : 2), 0 };
    }

    private static int alive(Store.Place p) {
        int alive = 0;
        for (Store.Monster m : p.monsters) {
            if (m.alive()) {
                alive++;
            }
        }
        return alive;
    }

    static List<Store.Place> places(Store store) {
        List<Store.Place> list = new ArrayList<Store.Place>(store.places.values());
        Collections.sort(list, new Comparator<Store.Place>() {
            public int compare(Store.Place a, Store.Place b) {
                return a.id - b.id;
            }
        });
        return list;
    }

    /** Every character, the best first (level, then exp). */
    static List<Store.Hero> heroes(Store store) {
        List<Store.Hero> list = new ArrayList<Store.Hero>();
        for (Store.Account a : store.accounts.values()) {
            list.addAll(a.heroes);
        }
        Collections.sort(list, new Comparator<Store.Hero>() {
            public int compare(Store.Hero a, Store.Hero b) {
                return a.level != b.level ? b.level - a.level : b.exp - a.exp;
            }
        });
        return list;
    }

    // ---- messages

    /**
     * -12 applyNpcDialog in another mode than Messages.dialog's 0 (a dialog over the dimmed
     * screen): 1 the npc's words on a panel of their own, 2 a dialog over the screen as it is.
     */
    static Msg dialog(int dialogId, int mode, String name, String text, String[] labels, int[] answers) {
        Msg m = new Msg(Cmd.NPC_DIALOG).s(dialogId).b(mode).utf(name).utf(text).b(labels.length);
        for (int i = 0; i < labels.length; i++) {
            m.utf(labels[i]).b(answers[i]).b(-1);
        }
        return m;
    }

    /**
     * -28 openMenu: byte type (1 entries with an icon and a state, 2 a plain list), short id, byte
     * map (sent back first with the choice), UTF prompt, byte count, per entry UTF label and for
     * type 1 byte icon (-1 none), byte state.
     */
    static Msg menu(byte type, short id, byte map, String prompt, String[] entries, byte[] states) {
        Msg m = new Msg(Cmd.MENU).b(type).s(id).b(map).utf(prompt).b(entries.length);
        for (int i = 0; i < entries.length; i++) {
            m.utf(entries[i]);
            if (type == 1) {
                m.b(-1).b(states[i]);
            }
        }
        return m;
    }

    /**
     * -31 receiveNpcDialog: byte speaker (0 or 1: which style set), UTF text, byte style, short
     * id; the words show once no other box is open.
     */
    static Msg words(int speaker, String text, int style, int id) {
        return new Msg(Cmd.NPC_WORDS).b(speaker).utf(text).b(style).s(id);
    }
}
