package game3;

import game3.com.silvershield.onepiece.EntityList;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry of the hero's inventory (Hero.cacheA): a crew member (kind 1 player, 2 npc) or an
 * object (kind 3 ...), with its model, stats and the bonuses (ItemRef) it gives. slot is its
 * place in the inventory; -1 marks an empty entry.
 */
public final class CharacterClass extends Item {
    public short model;
    // id of the entry this one belongs to, -1 for a top-level entry
    public short parentId;
    // health in per cent (0..100)
    public short health;
    public short maxHealth;
    public short attack;
    public short defense;
    public short speed;
    public int exp;
    public int maxExp;
    // the bonuses the entry gives, as ItemRef
    public EntityList items;
    // Cast from a quick slot (Hero looks the slot's entry up here): its mana cost, the cooldown
    // key it shares (DamagePopup) and how long (ms) the key then waits, whom it takes (1 self, 2
    // self or a player, 3 the target) and how many actors around the target it hits at most, the
    // target counted. The attribute table's skill template (type 102) of the entry's model
    // carries them.
    public int manaCost;
    public short cooldownId;
    public int cooldownTime;
    public byte targetType;
    public int maxTargets;

    /**
     * Wire order: id, model, parentId, kind, state, name, health, maxHealth, slot.
     */
    public CharacterClass(short id, short model, short parentId, byte kind, byte state, String name,
            short health, short maxHealth, short slot) {
        super((byte) 0, id, model, name, (byte) 0);
        this.model = model;
        this.parentId = parentId;
        this.kind = kind;
        this.state = state;
        this.health = health;
        this.maxHealth = maxHealth;
        this.slot = slot;
        this.label = name;
        this.items = new EntityList();
    }

    /**
     * The second part of an entry: level, attack, exp, defense, maxExp, grade, description,
     * quality, speed, rate.
     */
    public final void init(byte level, short attack, int exp, short defense, int maxExp, byte grade,
            String description, byte quality, short speed, byte rate) {
        this.level = level;
        this.attack = attack;
        this.exp = exp;
        this.defense = defense;
        this.maxExp = maxExp;
        this.grade = grade;
        this.description = description;
        this.quality = quality;
        this.speed = speed;
        this.rate = rate;
        // The template is looked up by the model as decimal text. Only a skill template built by
        // readTemplate carries cast values; otherwise these fields keep what they held, 0 on a new
        // entry.
        final Object template = Item.catalog.get(String.valueOf(this.model));
        if (template instanceof CharacterClass) {
            final CharacterClass skill = (CharacterClass) template;
            this.manaCost = skill.manaCost;
            this.cooldownId = skill.cooldownId;
            this.cooldownTime = skill.cooldownTime;
            this.targetType = skill.targetType;
            this.maxTargets = skill.maxTargets;
        }
    }

    /**
     * A skill template of the attribute table (type 102): the item read so far, then its mana
     * cost (int), cooldown key (short), cooldown time (int, ms), target type (byte) and most
     * targets (byte).
     */
    public static Item readTemplate(Item item, DataInputStream in) throws IOException {
        // The template's model is the item's icon id and its parentId -1 marks a top-level entry.
        final CharacterClass skill = new CharacterClass(item.id, item.iconId, (short) -1, (byte) 0, (byte) 0,
                item.name, (short) 0, (short) 0, (short) 0);
        skill.type = item.type;
        skill.quality = item.quality;
        skill.grade = item.grade;
        skill.price = item.price;
        // These five reads must keep the wire order: int, short, int, byte, byte.
        skill.manaCost = in.readInt();
        skill.cooldownId = in.readShort();
        skill.cooldownTime = in.readInt();
        skill.targetType = in.readByte();
        // readByte is signed, so the most targets is limited to -128..127.
        skill.maxTargets = in.readByte();
        return skill;
    }

    /**
     * The inventory entry with this id, or null.
     */
    public static CharacterClass find(short id) {
        // The first entry with the id wins. Every entry of Hero.cacheA is taken to be a
        // CharacterClass; any other type throws here.
        for (int i = 0; i < Hero.cacheA.size(); i++) {
            CharacterClass entry = (CharacterClass) Hero.cacheA.get(i);
            if (entry.id == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The picture of a model, or null when it cannot be loaded.
     */
    public static Frame findModel(short model) {
        return ImageBank.load(model, ImageBank.imagesFrom6000, (short) 6000);
    }

    /**
     * The short stat line shown under the entry in the inventory list.
     */
    public final String describe() {
        // For example, level 5, attack 12 and defense 8 give the level label followed by "5 12/8".
        return new StringBuffer().append(Strings.levelLabel).append(this.level).append(" ")
                .append(this.attack).append("/").append(this.defense).toString();
    }
}
