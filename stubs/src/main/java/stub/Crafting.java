package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The smith and his panels: the gear each hero carries (bag category 3), the smith's dialog, and
 * the upgrade (-48), combine (-50), craft (-49), enchant (-67) and reforge (45) panels with what
 * they send: an item put in (30 action 9), the panel's submit (30 action 12), the upgrade's price
 * chosen (18 type 2) and the combine's price paid (20 type 3). Every answer is worked out from the
 * hero's gear and gold.
 */
final class Crafting {
    private Crafting() {
    }

    /** Gold and chance of success in per cent of each upgrade level (the client's table 12). */
    static final int[] UPGRADE_GOLD = { 100, 250, 600 };
    static final short[] UPGRADE_GEMS = { 0, 1, 2 };
    static final int[] UPGRADE_CHANCE = { 90, 70, 50 };

    /** The panels, by the panel id the client sends them back with (its ListPanel kind). */
    static final byte CRAFT = 0;
    static final byte ENCHANT = 1;
    static final byte REFORGE = 2;
    static final byte UPGRADE = 5;
    static final byte COMBINE = 7;

    private static final int ANSWER_BYE = 0;
    private static final String[] LABELS = { "Upgrade", "Combine", "Craft", "Enchant", "Reforge", "Goodbye" };
    private static final int[] ANSWERS = { 1, 2, 3, 4, 5, ANSWER_BYE };
    private static final int ENCHANT_GOLD = 30;
    private static final int REFORGE_GOLD = 20;

    /** A piece of gear: a template of the item table with its own id, plus and attack. */
    static final class Gear {
        final short id;
        Store.ItemType type;
        int plus;
        int attack;

        Gear(short id, Store.ItemType type) {
            this.id = id;
            this.type = type;
            this.attack = type.price / 10;
        }

        String title() {
            return plus > 0 ? type.name + " +" + plus : type.name;
        }
    }

    /** The panel a hero has open at the smith and the gear put in its cells. */
    static final class Bench {
        final byte panel;
        final Gear[] cells = new Gear[2];

        Bench(byte panel) {
            this.panel = panel;
        }
    }

    /** The hero's gear; a hero new to the smith starts with the first two pieces of the table. */
    static List<Gear> gear(Store store, Store.Hero h) {
        List<Gear> list = store.gear.get(h.id);
        if (list == null) {
            list = new ArrayList<Gear>();
            for (int i = 0; i < 2 && i < store.items.size(); i++) {
                list.add(new Gear(store.newGearId(), store.items.get(i)));
            }
            store.gear.put(h.id, list);
        }
        return list;
    }

    static Gear find(Store store, Store.Hero h, int id) {
        for (Gear g : gear(store, h)) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    // ---- messages

    /**
     * One equipment record as PacketHandler.readEquipment reads it: short id, UTF name, byte level,
     * byte slot (0 any), short icon, short attack, byte plus, byte grade, byte level, byte bound,
     * byte status, int price, byte effect count (0), byte reinforcement count (0), byte skill
     * level, byte skill count (0).
     */
    static Msg record(Msg m, Gear g) {
        return m.s(g.id).utf(g.type.name).b(1).b(0).s(g.type.icon).s(g.attack).b(g.plus).b(Math.min(g.plus, 4))
                .b(1).b(0).b(0).i(g.type.price * (1 + g.plus)).b(0).b(0).b(0).b(0);
    }

    /** -15 handleUpdateSelf, all gear: byte op 0 (replace), byte category 3, byte count, records. */
    static Msg bag(List<Gear> list) {
        Msg m = new Msg(Cmd.BAG).b(0).b(3).b(list.size());
        for (Gear g : list) {
            record(m, g);
        }
        return m;
    }

    /** -15, one piece added or changed: byte op 1, byte category 3, the record. */
    static Msg bagGear(Gear g) {
        return record(new Msg(Cmd.BAG).b(1).b(3), g);
    }

    /** -15, one piece gone: byte op 2, byte category 3, short id. */
    static Msg bagGone(Gear g) {
        return new Msg(Cmd.BAG).b(2).b(3).s(g.id);
    }

    private static void sendMoney(Session s) {
        s.send(Messages.money(s.hero));
        s.send(Messages.gold(s.hero));
    }

    /** The hero entered the world: its gear goes into the client's bag. */
    static void enter(Store store, Session s) {
        s.send(bag(gear(store, s.hero)));
    }

    // ---- the smith's dialog

    /** Talking to the smith (the client asks for an npc's shop): his dialog. False for others. */
    static boolean greet(Store store, Session s, short npcId) {
        Store.Npc n = store.npc(npcId);
        if (n == null || n.id != Store.SMITH) {
            return false;
        }
        int pieces = gear(store, s.hero).size();
        s.send(Messages.dialog(n.id, n.name, n.greeting + " You carry " + pieces + (pieces == 1 ? " piece" : " pieces")
                + " of gear and " + s.hero.money + " gold.", LABELS, ANSWERS));
        return true;
    }

    /** A button of the smith's dialog: the panel it names opens. False for other dialogs. */
    static boolean dialogReply(Store store, Session s, short dialogId, byte option) {
        if (dialogId != Store.SMITH) {
            return false;
        }
        Bench bench = null;
        switch (option) {
        case 1:
            bench = new Bench(UPGRADE);
            s.send(new Msg(Cmd.UPGRADE_PANEL).b(7));
            break;
        case 2:
            bench = new Bench(COMBINE);
            s.send(new Msg(Cmd.COMBINE_PANEL).b(0));
            break;
        case 3:
            bench = new Bench(CRAFT);
            s.send(new Msg(Cmd.CRAFT_PANEL).b(0).b(3));
            break;
        case 4:
            bench = new Bench(ENCHANT);
            s.send(new Msg(Cmd.ENCHANT_PANEL).b(0).b(ENCHANT));
            break;
        case 5:
            bench = new Bench(REFORGE);
            s.send(new Msg(Cmd.REFORGE_PANEL).b(0).b(REFORGE));
            break;
        default:
            break;
        }
        if (bench != null) {
            store.benches.put(s.hero.id, bench);
        }
        return true;
    }

    // ---- what the panels send

    /** An item put in (action 9) or the panel's submit (12) on the open panel. */
    static void command(Store store, Session s, byte panel, byte action, short id, byte kind) {
        Bench bench = store.benches.get(s.hero.id);
        if (bench == null || bench.panel != panel) {
            return;
        }
        if (action == 9) {
            Gear g = kind == 3 ? find(store, s.hero, id) : null;
            if (g == null) {
                notice(s, panel, "The smith works only on the gear you carry.");
                return;
            }
            put(s, bench, g);
        } else if (action == 12) {
            if (bench.cells[0] == null || find(store, s.hero, bench.cells[0].id) == null) {
                notice(s, panel, "Put a piece of gear in first.");
                return;
            }
            submit(store, s, bench);
        }
    }

    /** A message box from the panel's own message (each panel has one). */
    private static void notice(Session s, byte panel, String text) {
        switch (panel) {
        case UPGRADE:
            s.send(new Msg(Cmd.UPGRADE_PANEL).b(0).utf(text));
            break;
        case CRAFT:
            s.send(new Msg(Cmd.CRAFT_PANEL).b(0).b(2).utf(text));
            break;
        case ENCHANT:
            s.send(new Msg(Cmd.ENCHANT_PANEL).b(3).utf(text));
            break;
        case REFORGE:
            s.send(new Msg(Cmd.REFORGE_PANEL).b(3).utf(text));
            break;
        default:
            s.send(new Msg(Cmd.COMBINE_PANEL).b(3).utf(text).b(0));
            break;
        }
    }

    /** The gear goes into the panel's cell; the client shows it there. */
    private static void put(Session s, Bench bench, Gear g) {
        switch (bench.panel) {
        case UPGRADE:
            bench.cells[0] = g;
            s.send(new Msg(Cmd.UPGRADE_PANEL).b(4).s(g.id));
            break;
        case COMBINE: {
            int cell = bench.cells[0] == null || bench.cells[0] == g ? 0 : 1;
            if (cell == 1 && bench.cells[1] == g) {
                return;
            }
            bench.cells[cell] = g;
            s.send(new Msg(Cmd.COMBINE_PANEL).b(1).b(cell).s(g.id));
            break;
        }
        case CRAFT:
            bench.cells[0] = g;
            s.send(new Msg(Cmd.CRAFT_PANEL).b(0).b(0).s(g.id).b(3).s(1));
            break;
        case ENCHANT:
            bench.cells[0] = g;
            s.send(new Msg(Cmd.ENCHANT_PANEL).b(1).s(g.id).b(3).s(1));
            break;
        default:
            bench.cells[0] = g;
            s.send(new Msg(Cmd.REFORGE_PANEL).b(1).b(0).s(g.id).b(3).s(1));
            break;
        }
    }

    private static void submit(Store store, Session s, Bench bench) {
        Store.Hero h = s.hero;
        Gear g = bench.cells[0];
        switch (bench.panel) {
        case UPGRADE:
            if (g.plus >= UPGRADE_GOLD.length) {
                notice(s, UPGRADE, g.title() + " cannot be upgraded any further.");
                return;
            }
            // the price; the player picks it (18 type 2) to go on
            s.send(new Msg(Cmd.UPGRADE_PANEL).b(1).utf("Upgrade " + g.title() + " to +" + (g.plus + 1) + "? "
                    + UPGRADE_CHANCE[g.plus] + "% chance.").i(UPGRADE_GOLD[g.plus]).s(UPGRADE_GEMS[g.plus]).s(g.id));
            return;
        case COMBINE: {
            Gear other = bench.cells[1];
            if (other == null || find(store, h, other.id) == null) {
                notice(s, COMBINE, "Put in a second piece of gear.");
                return;
            }
            s.send(new Msg(Cmd.COMBINE_PANEL).b(2).s(combinePrice(g, other)));
            return;
        }
        case CRAFT: {
            // the gear is melted down into bandages, one more for each plus
            Store.Potion bandage = store.potions.get(store.potions.size() - 1);
            int made = 1 + g.plus;
            gear(store, h).remove(g);
            int now = h.bag.merge(bandage.id, made, Integer::sum);
            bench.cells[0] = null;
            s.send(bagGone(g));
            s.send(Messages.bagItem(bandage.id, now));
            s.send(new Msg(Cmd.CRAFT_PANEL).b(0).b(1).utf(g.title() + " made " + made + " " + bandage.name + ".")
                    .s(bandage.id).b(4).s(made));
            return;
        }
        case ENCHANT:
            if (h.money < ENCHANT_GOLD) {
                s.send(new Msg(Cmd.ENCHANT_PANEL).b(4).utf("An enchantment costs " + ENCHANT_GOLD + " gold."));
                return;
            }
            h.money -= ENCHANT_GOLD;
            g.attack += 3;
            sendMoney(s);
            s.send(bagGear(g));
            s.send(new Msg(Cmd.ENCHANT_PANEL).b(5).utf(g.title() + " glows: attack " + g.attack + ".").s(0).s(g.id)
                    .s(1).b(3));
            return;
        default: {
            if (h.money < REFORGE_GOLD) {
                s.send(new Msg(Cmd.REFORGE_PANEL).b(4).utf("Reforging costs " + REFORGE_GOLD + " gold."));
                return;
            }
            // the gear is forged again as the next piece of the table, keeping its plus
            h.money -= REFORGE_GOLD;
            Store.ItemType next = store.items.get((store.items.indexOf(g.type) + 1) % store.items.size());
            String was = g.title();
            g.type = next;
            g.attack = next.price / 10 + g.plus * 2;
            sendMoney(s);
            s.send(bagGear(g));
            s.send(new Msg(Cmd.REFORGE_PANEL).b(4).utf(was + " is now " + g.title() + "."));
            put(s, bench, g);
            return;
        }
        }
    }

    private static int combinePrice(Gear a, Gear b) {
        return 40 * (1 + a.plus + b.plus);
    }

    /**
     * The upgrade's price was chosen (18 type 2, the gear's id, option 1 gold): the gold is paid
     * and the upgrade succeeds by the level's chance. False for other menus.
     */
    static boolean upgradeChoice(Store store, Session s, byte type, short id, byte option) {
        Bench bench = store.benches.get(s.hero.id);
        if (type != 2 || bench == null || bench.panel != UPGRADE) {
            return false;
        }
        Gear g = find(store, s.hero, id);
        if (g == null || option != 1 || g.plus >= UPGRADE_GOLD.length) {
            return true;
        }
        Store.Hero h = s.hero;
        if (h.money < UPGRADE_GOLD[g.plus]) {
            notice(s, UPGRADE, "Not enough gold: the upgrade costs " + UPGRADE_GOLD[g.plus] + ".");
            return true;
        }
        h.money -= UPGRADE_GOLD[g.plus];
        sendMoney(s);
        if (store.random.nextInt(100) >= UPGRADE_CHANCE[g.plus]) {
            s.send(new Msg(Cmd.UPGRADE_PANEL).b(3).utf("The upgrade failed; " + g.title() + " is unchanged."));
            return true;
        }
        g.plus++;
        g.attack += 2;
        s.send(bagGear(g));
        put(s, bench, g);
        s.send(new Msg(Cmd.UPGRADE_PANEL).b(2).utf("Success: " + g.title() + "."));
        s.send(Messages.channel("System", h.name + " upgraded " + g.title() + "."));
        return true;
    }

    /** The combine's price was paid (20 type 3, the two pieces): the second goes into the first. */
    static void combine(Store store, Session s, byte type, short first, short second) {
        Bench bench = store.benches.get(s.hero.id);
        Store.Hero h = s.hero;
        Gear a = find(store, h, first);
        Gear b = find(store, h, second);
        if (type != 3 || bench == null || bench.panel != COMBINE || a == null || b == null || a == b) {
            return;
        }
        int price = combinePrice(a, b);
        if (h.money < price) {
            notice(s, COMBINE, "Combining costs " + price + " gold.");
            return;
        }
        h.money -= price;
        a.plus = Math.max(a.plus, b.plus) + 1;
        a.attack += b.attack / 2;
        gear(store, h).remove(b);
        bench.cells[0] = null;
        bench.cells[1] = null;
        sendMoney(s);
        s.send(bagGone(b));
        s.send(bagGear(a));
        s.send(new Msg(Cmd.COMBINE_PANEL).b(3).utf(b.title() + " went into " + a.title() + ".").b(0));
    }
}
