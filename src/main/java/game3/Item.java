package game3;

import game3.com.silvershield.onepiece.Canvas;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.Fonts;
import game3.com.silvershield.onepiece.KeyedTable;
import game3.com.silvershield.onepiece.TextUtil;

import java.io.DataInputStream;

/**
 * Anything the hero can hold, buy or look at in a list: equipment (type 3), potions (4, clan
 * potions 8), chat boards (5), pets (7), skills (102), statuses (103), quests (105) ... Each
 * has an id, an icon, a count, a quality and a grade, a name and the lines of its description.
 * The templates the server sends (data tables) are kept in the static tables below, keyed by the
 * decimal id.
 */
public class Item {
    // Item templates by id: the attribute table (server data 2) and the pets (server data 11)
    public static KeyedTable catalog;
    // Potion templates by id (server data 1) and clan potion templates (server data 18)
    public static KeyedTable consumableTable;
    public static KeyedTable potionTable;
    // The item whose menu of commands is open (a panel's "put in" command takes it)
    public static Item selected;

    public byte type;
    public short id;
    public short iconId;
    public short count;
    public byte quality;
    public byte grade;
    public String name;
    public String displayName;
    public String description;
    public String extraInfo;
    public byte level;
    public byte kind;
    public short slot;
    public byte state;
    public int price;
    public short altPrice;
    public byte currencyType;
    public int gold;
    public short range;
    // Potions: what they restore (1 hp, 2 mp) and how much
    public short restoreType;
    public short strength;
    public short sellPrice;
    public byte plus;
    public byte rate;
    public int hp;
    public short key;
    public boolean equipped;
    public boolean highlighted;
    public short lockedCount;
    public short[] params;
    // The label shown beside the item in a list (price, owned ...) and its colour code
    public String label;
    public byte labelColor;
    // Description lines: each an ItemLine of text, colour and style
    public EntityList lines;
    // Messages of a chat board (type 5)
    public EntityList entries;
    public byte style;
    public int lineCount;
    public String caption;
    // Equipment (type 3): the slot it needs (a Strings.requirementTexts index), the hero level it
    // needs, bound (1) or not, status 2 = damaged, its attack, the skills it gives and its effects
    public byte requirement;
    public byte requiredLevel;
    public byte bindState;
    public byte status;
    public short attack;
    public short[] skillIds;
    public ItemRef[] effects;
    // The size of the item's info box: its row (icon, name, label) and its description lines;
    // worked out each time the item is drawn in a slot or as info
    public int width;
    public int height;

    static {
        // cinitclone sets every static field, so calling it again puts the tables back to empty.
        Static.regClass(11);
        cinitclone();
    }

    public static void cinitclone() {
        catalog = new KeyedTable();
        consumableTable = new KeyedTable();
        potionTable = new KeyedTable();
        selected = null;
    }

    public Item() {
        this.name = "";
        this.displayName = "";
        this.description = "";
        this.lines = new EntityList();
        this.entries = new EntityList();
    }

    public Item(byte type, short id, short iconId) {
        this();
        this.type = type;
        this.id = id;
        this.iconId = iconId;
    }

    public Item(byte type, short id, short iconId, String name, byte level) {
        this(type, id, iconId);
        this.name = name;
        this.displayName = name;
        this.level = level;
    }

    public Item(byte type, short id, short iconId, short count, byte quality, byte grade) {
        this(type, id, iconId);
        this.count = count;
        this.quality = quality;
        this.grade = grade;
    }

    /**
     * Reads the attribute table (server data 2): a short count, then per item id (short), type
     * (byte), name (UTF), icon (short), quality (byte), grade (byte), price (int), and for a
     * skill (type 102) its cast figures (CharacterClass.readTemplate). Each becomes a template in
     * Item.catalog. fromServer: the bytes came from the server rather than from the
     * saved copy; a saved copy that cannot be read is reported and skipped.
     */
    public static void load(DataInputStream in, boolean fromServer) {
        try {
            // A count of zero or less reads nothing.
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                short id = in.readShort();
                byte type = in.readByte();
                String name = in.readUTF();
                short icon = in.readShort();
                // Java evaluates arguments left to right, so quality is read before grade,
                // matching the stream order.
                Item item = new Item(type, id, icon, (short) 0, in.readByte(), in.readByte());
                item.name = name;
                item.displayName = name;
                item.price = in.readInt();
                if (type == 102) {
                    // readTemplate's result is what gets stored, which may be a different object.
                    item = CharacterClass.readTemplate(item, in);
                }
                // The key is the decimal text of the id, e.g. id 42 is stored under "42".
                catalog.put(String.valueOf(id), item);
            }
        } catch (Exception e) {
            if (!fromServer) {
                System.out.println("saved attribute table unreadable");
            }
            e.printStackTrace();
        }
    }

    /**
     * The first item of the list with this type and id, or null.
     */
    public static Item find(byte type, short id, EntityList list) {
        for (int i = 0; i < list.size(); i++) {
            Item item = (Item) list.get(i);
            if (item.type == type && item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes every item of this type from the list.
     */
    public static void removeCategory(byte type, EntityList list) {
        // Walks backwards so that removing index i never shifts an item still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (((Item) list.get(i)).type == type) {
                list.removeAt(i);
            }
        }
    }

    /**
     * A new list with the items ordered by slot (a stable insertion sort).
     */
    public static EntityList sort(EntityList list) {
        EntityList sorted = new EntityList();
        for (int i = 0; i < list.size(); i++) {
            Item item = (Item) list.get(i);
            int at = sorted.size();
            // A strict comparison keeps items with equal slots in list order. For example, slots
            // 2, 1, 2 become 1, 2, 2, with the first 2 still ahead of the second.
            while (at > 0 && ((Item) sorted.get(at - 1)).slot > item.slot) {
                at--;
            }
            sorted.insert(item, at);
        }
        return sorted;
    }

    /**
     * Orders the list by slot in place, then numbers the slots 0, 1, 2 ... in that order.
     */
    public static void refreshList(EntityList list) {
        // sort builds a new list of the same objects, so clearing the original list loses none of
        // them.
        EntityList sorted = sort(list);
        list.clear();
        for (int i = 0; i < sorted.size(); i++) {
            Item item = (Item) sorted.get(i);
            // For example, slots 5, 2, 9 become 0, 1, 2.
            item.slot = (short) i;
            list.add(item);
        }
    }

    /**
     * A stat value as text. Style 0 is the plain number; style 1 shows tenths of a per cent
     * (125 gives "12.5%").
     */
    public static String create(int value, byte style) {
        if (style == 1) {
            return formatValue(value, style);
        }
        return String.valueOf(value);
    }

    public static String formatValue(int value, byte style) {
        if (style != 1) {
            return String.valueOf(value);
        }
        StringBuffer text = new StringBuffer();
        // The sign is written on its own because integer division keeps it on both parts. Without
        // this, -125 would give "-12.-5%"; with it, it gives "-12.5%".
        if (value < 0) {
            text.append('-');
            value = -value;
        }
        text.append(value / 10);
        // A whole per cent gets no decimal: 120 gives "12%".
        if (value % 10 != 0) {
            text.append('.').append(value % 10);
        }
        return text.append('%').toString();
    }

    /**
     * Sets the label shown beside the item in a list, with its colour code.
     */
    public final void setLabel(String text, byte color) {
        this.label = text;
        this.labelColor = color;
    }

    /**
     * Uses one of the items (a potion is drunk): one fewer is left, and the server is told
     * (sendItem mode 0).
     */
    public final void use() {
        // With none left nothing changes and the server is not told.
        if (this.count <= 0) {
            return;
        }
        this.count--;
        Network.getInstance().sendItem((byte) 0, this.id, this.type, 1);
    }

    public final void setValue(int value) {
        // The value is cast to short, so values above 32767 wrap.
        this.count = (short) value;
    }

    /**
     * Takes over the parameters of a template. A carried item (in the hero's bag or a shop) also
     * lists them as description lines.
     */
    public final void applyParams(short[] params, boolean carried) {
        // The params are kept even when the item is not carried or params is null.
        this.params = params;
        if (carried && params != null) {
            // i + 1 < length skips a trailing id that has no value. An id outside the attribute
            // names stays in params but gets no line.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i] >= 0 && params[i] < EntityAttribute.names.length) {
                    addLine(new StringBuffer(EntityAttribute.names[params[i]]).append(" +")
                            .append(params[i + 1]).toString(), (byte) 0);
                }
            }
        }
    }

    /**
     * Takes the equipment's effects and lists each as a description line: the effect's name and
     * its value, reinforcement effects (kind 4) in colour 2.
     */
    public final void setEffects(ItemRef[] effects) {
        this.effects = effects;
        for (int i = 0; i < effects.length; i++) {
            ItemRef effect = effects[i];
            // An id with no attribute name is shown as its number.
            String name = effect.id >= 0 && effect.id < EntityAttribute.names.length
                    ? EntityAttribute.names[effect.id] : String.valueOf(effect.id);
            addLine(new StringBuffer(name).append(" +").append(effect.value).toString(),
                    (byte) (effect.kind == 4 ? 2 : 0));
        }
    }

    /**
     * The same with the parameters written as text, e.g. "3,10,7,5" (pairs of id and value).
     */
    public final void applyParams(String params, boolean carried) {
        String[] parts = TextUtil.split(params, ",");
        short[] values = new short[parts.length];
        int n = 0;
        // A part that is not a number is skipped: "3,x,10" gives {3, 10}.
        for (int i = 0; i < parts.length; i++) {
            try {
                values[n] = Short.parseShort(parts[i].trim());
                n++;
            } catch (NumberFormatException e) {
            }
        }
        // Trimmed to the numbers actually read.
        short[] read = new short[n];
        System.arraycopy(values, 0, read, 0, n);
        applyParams(read, carried);
    }

    public final void addLine(String text, byte color) {
        addStyledLine(text, color, Fonts.plain);
    }

    public final void addStyledLine(String text, byte color, Fonts style) {
        this.lines.add(new ItemLine(text, color, style));
    }

    /**
     * Works out the size of the info box (width, height) from what draw shows: the row of icon,
     * name and label, then one description line every 14 pixels, with 4 pixels of margin all
     * round.
     */
    private void measure() {
        // 26 pixels cover the icon before the name, the same offset draw uses.
        int inner = 26 + Fonts.normal.stringWidth(this.displayName != null ? this.displayName : "");
        if (this.label != null) {
            // A 6 pixel gap before the label and 2 pixels after it, matching draw placing the
            // label at x + width - 2.
            inner += 6 + Fonts.small.stringWidth(this.label) + 2;
        }
        for (int i = 0; i < this.lines.size(); i++) {
            ItemLine line = (ItemLine) this.lines.get(i);
            // Lines without a style are measured in Fonts.small, as draw shows them. The 8 pixels
            // allow for the 4 pixel indent on each side.
            int lineWidth = line.text == null ? 0
                    : 8 + (line.style != null ? line.style : Fonts.small).stringWidth(line.text);
            if (lineWidth > inner) {
                inner = lineWidth;
            }
        }
        // For example, a name 60 wide, no label and two lines with the widest 50 give inner 86,
        // width 94 and height 26 + 28 + 8 = 62.
        this.width = inner + 8;
        this.height = 26 + this.lines.size() * 14 + 8;
    }

    /**
     * Draws the item's icon centred at x, y.
     */
    public void drawIcon(Canvas canvas, int x, int y) {
        Actor.drawItemIcon(canvas, this.iconId, this.type, x, y, 3);
    }

    public void drawIcon(Canvas canvas, int x, int y, int size) {
        // size is ignored; the icon is always drawn at the size Actor.drawItemIcon uses.
        drawIcon(canvas, x, y);
    }

    /**
     * Draws the item's info in the given width: a row of icon, name and the label, then the
     * description lines, one every 14 pixels.
     */
    public void draw(Canvas canvas, int x, int y, int width) {
        // The width argument only places the label; this.width is what measure works out.
        measure();
        drawIcon(canvas, x + 12, y + 12);
        Fonts.normal.drawString(canvas, this.displayName, x + 26, y + 2, 0);
        if (this.label != null) {
            Fonts.small.drawString(canvas, this.label, x + width - 2, y + 2, 1);
        }
        for (int i = 0; i < this.lines.size(); i++) {
            ItemLine line = (ItemLine) this.lines.get(i);
            (line.style != null ? line.style : Fonts.small).drawString(canvas, line.text, x + 4, y + 26 + i * 14, 0);
        }
    }

    /**
     * Draws the messages of a chat board (type 5) under its info, one every 14 pixels.
     */
    public void drawContent(Canvas canvas, int x, int y, int width) {
        // Starts below the description lines, using the same 26 + 14 per line as draw.
        int top = y + 26 + this.lines.size() * 14;
        for (int i = 0; i < this.entries.size(); i++) {
            ChatMessage message = (ChatMessage) this.entries.get(i);
            Fonts.small.drawString(canvas, message.text, x + 4, top + i * 14, 0);
        }
    }

    /**
     * The cell behind a worn item in its slot: a square of the given size centred at (cx, cy), in
     * the colour of the item's quality.
     */
    public void drawSlotBackground(Canvas canvas, int cx, int cy, int size) {
        canvas.setColor(qualityColor(this.quality));
        canvas.fillRect(cx - size / 2, cy - size / 2, size, size);
    }

    /**
     * The item's icon centred at (cx, cy) in a slot of the given size. Mode 1 also writes its
     * count (when it holds more than one) in the lower right corner and its plus in the upper
     * right one.
     */
    public void drawInSlot(Canvas canvas, int cx, int cy, int size, int mode) {
        measure();
        drawIcon(canvas, cx, cy);
        if (mode != 1) {
            return;
        }
        int right = cx + size / 2 - 2;
        // A single item shows no count.
        if (this.count > 1) {
            Fonts.small.drawString(canvas, String.valueOf(this.count), right,
                    cy + size / 2 - 1 - Fonts.small.face.getHeight(), 1);
        }
        if (this.plus > 0) {
            Fonts.small.drawString(canvas, new StringBuffer("+").append(this.plus).toString(), right,
                    cy - size / 2 + 1, 1);
        }
    }

    /**
     * The colour of a quality: 0 plain brown, 1 green, 2 blue, 3 purple, 4 gold, higher red.
     */
    private static int qualityColor(byte quality) {
        // Negative qualities also fall to the default red.
        switch (quality) {
            case 0:
                return 0x5a4632;
            case 1:
                return 0x2e6b2e;
            case 2:
                return 0x2e4a8a;
            case 3:
                return 0x6a2e8a;
            case 4:
                return 0x8a6a1a;
            default:
                return 0xa03a1a;
        }
    }

    /**
     * The commands offered for the item on the given screen: a potion on the bag's page (5) can go
     * into a quick slot, where its key drinks it (Hero.useSlot); none otherwise.
     */
    public EntityList getTooltip(byte screen) {
        EntityList commands = new EntityList();
        // Only a potion on the bag's page gets the quick slot command.
        if (screen == 5 && this.type == 4) {
            commands.add(Icons.slotAction);
        }
        return commands;
    }

    /**
     * The commands the item's menu offers on a page in that mode (Icons.mode): 2 a trade (the
     * trade room's), 3 the open slot panel's (ListPanel), 4 the open exchange panel's (ChatState),
     * any other the page's own (getTooltip).
     */
    public final EntityList getCommands(byte mode, byte screen) {
        // The three per-mode lists are empty here; subclasses supply the commands.
        if (mode == 2) {
            return getShopItems();
        } else if (mode == 3) {
            return getSellItems();
        } else if (mode == 4) {
            return getPartnerItems();
        }
        return getTooltip(screen);
    }

    /** What the item offers to a trade; nothing by default. */
    public EntityList getShopItems() {
        return new EntityList();
    }

    /** What the item offers to the open slot panel; nothing by default. */
    public EntityList getSellItems() {
        return new EntityList();
    }

    /** What the item offers to the open exchange panel; nothing by default. */
    public EntityList getPartnerItems() {
        return new EntityList();
    }
}
