package stub;

/**
 * The data tables the client asks for after it sees their versions (loadDataFiles), built from
 * the stand-in's content in the layouts that the client's loaders read (MonData.load,
 * Consumable.load, Item.load, CharPart.load, Audio.loadMapNames/loadMapItems, EntityInfo.load,
 * UpgradeData.load). The type numbers are those of PacketHandler.applyServerData.
 */
final class Tables {
    static final byte POTIONS = 1;
    static final byte ATTRIBUTES = 2;
    static final byte MAP_NAMES = 6;
    static final byte POTION_NAMES = 7;
    static final byte MAP_LINKS = 9;
    static final byte UPGRADES = 12;
    static final byte MONSTERS = 15;
    static final byte CLAN_POTIONS = 18;
    static final byte CHAR_PARTS = 23;

    private Tables() {
    }

    /** The table bytes of that type, or null for a type the stand-in does not know. */
    static byte[] table(Store store, int type) {
        switch (type) {
        case POTIONS:
        case CLAN_POTIONS:
            return potions(store);
        case ATTRIBUTES:
            return attributes(store);
        case MAP_NAMES:
            return names(store.mapNames);
        case POTION_NAMES: {
            String[] names = new String[store.potions.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = store.potions.get(i).name;
            }
            return names(names);
        }
        case MAP_LINKS:
            return Maps.links();
        case UPGRADES:
            return upgrades();
        case MONSTERS:
            return monsters(store);
        case CHAR_PARTS:
        case 5:
            return charParts();
        default:
            return null;
        }
    }

    /**
     * short count; per potion id, name, icon, count, rate, gold, range, strength, restore type,
     * price, grade, description, params (none).
     */
    private static byte[] potions(Store store) {
        Msg m = new Msg((byte) 0).s(store.potions.size());
        for (Store.Potion p : store.potions) {
            m.s(p.id).utf(p.name).s(p.icon).s(1).b(0).i(p.price).s(0).s(p.strength).s(p.restoreType)
                    .i(p.price).b(0).utf(p.description).b(0);
        }
        return m.body();
    }

    /**
     * short count; per item id, type, name, icon, quality, grade, price; the skills (type 102)
     * add their cast figures (Skills.templates).
     */
    private static byte[] attributes(Store store) {
        Msg m = new Msg((byte) 0).s(store.items.size() + Skills.all().size());
        for (Store.ItemType t : store.items) {
            m.s(t.id).b(t.type).utf(t.name).s(t.icon).b(0).b(0).i(t.price);
        }
        Skills.templates(m);
        return m.body();
    }

    /** byte count; per upgrade level int gold, short gems, byte chance (Crafting's prices). */
    private static byte[] upgrades() {
        Msg m = new Msg((byte) 0).b(Crafting.UPGRADE_GOLD.length);
        for (int i = 0; i < Crafting.UPGRADE_GOLD.length; i++) {
            m.i(Crafting.UPGRADE_GOLD[i]).s(Crafting.UPGRADE_GEMS[i]).b(Crafting.UPGRADE_CHANCE[i]);
        }
        return m.body();
    }

    /** short count, then the names. */
    private static byte[] names(String[] names) {
        Msg m = new Msg((byte) 0).s(names.length);
        for (String n : names) {
            m.utf(n);
        }
        return m.body();
    }

    /** short count; per monster type id, name, level, max hp, image id. */
    private static byte[] monsters(Store store) {
        Msg m = new Msg((byte) 0).s(store.monsterTypes.size());
        for (Store.MonsterType t : store.monsterTypes) {
            m.s(t.id).utf(t.name).b(t.level).i(t.maxHp).s(t.imageId);
        }
        return m.body();
    }

    /**
     * short count; per part id, type, image id, frame count and four shorts a frame. Heads 1..5,
     * bodies 11..15 and legs 21..25, one for each character class, one 24x24 frame each.
     */
    private static byte[] charParts() {
        Msg m = new Msg((byte) 0).s(15);
        for (int type = 0; type < 3; type++) {
            for (int kind = 1; kind <= 5; kind++) {
                int id = type * 10 + kind;
                m.s(id).b(type).s(id).b(1).s(0).s(0).s(24).s(24);
            }
        }
        return m.body();
    }
}
