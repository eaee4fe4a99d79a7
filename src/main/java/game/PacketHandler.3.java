/*
 * Decodes server packets from the stream behind PacketReader.input(): drop lists, attack events,
 * action-type changes, defeats and item-list updates. Each handler reads its fields in wire order,
 * finds the actors involved with Actor.find and then changes shared static state in GameScreen,
 * Player, Menu and ShopWindow. List updates all go through applyUpdate, which branches on an op
 * byte and a kind byte and calls one reader per item type. Each reader consumes one record from
 * the same stream and returns null, or what it had built so far, when a read or template lookup
 * throws. Three entry methods bind applyUpdate to the inventory (100), storage (99) and NPC (110)
 * lists.
 */
package game;

import game.com.silvershield.onepiece.EntityList;

// Server packet handlers that spawn drops, update actors and refresh the player's item lists
public final class PacketHandler extends BaseModule {

    public static Button localPlayer;
    private int pendingCount = 0;
    public static short lastSyncId;

    // Drop sub-packets
    public static void spawnDrops(PacketReader reader) {
        // Wire layout: a catalog count byte; per entry an item id short, category byte, icon
        // short, rarity byte and UTF name; then a source id short, source type byte and owner id
        // short. Spawning starts only after every field is read, so a failed read prints the trace
        // and spawns nothing.
        try {
            EntityList dropCatalog = new EntityList();
            // The count is a signed byte, so a value above 127 reads as negative and the loop
            // below runs zero times.
            byte catalogLen = reader.input().readByte();
            for (int i = 0; i < catalogLen; i++) {
                short itemId = reader.input().readShort();
                byte category = reader.input().readByte();
                short iconId = reader.input().readShort();
                byte rarity = reader.input().readByte();
                String name = reader.input().readUTF();
                Item item;
                (item = new Item(category, itemId, iconId, name, (byte) 0)).rarity = rarity;
                dropCatalog.add(item);
            }
            short sourceId = reader.input().readShort();
            byte sourceType = reader.input().readByte();
            short ownerId = reader.input().readShort();
            Actor owner = null;
            int originX = 0;
            int originY = 0;
            Actor source;
            // The source actor gives the origin. Only when it is missing is the owner looked up,
            // always as type 0, so owner stays null whenever the source is found.
            if ((source = Actor.find((int) sourceId, sourceType)) != null) {
                originX = source.x;
                originY = source.y;
            } else if ((owner = Actor.find(ownerId, (byte) 0)) != null) {
                originX = owner.x;
                originY = owner.y;
            }
            // An origin of exactly (0,0) aborts the packet, whether no actor was found or the
            // actor really stands at that point.
            if (originX == 0 && originY == 0) {
                return;
            }
            if (dropCatalog.size() <= 3) {
                // few drops: all of them spawn at the source position
                for (int i2 = 0; i2 < dropCatalog.size(); i2++) {
                    Item item;
                    DroppedItem drop;
                    // This constructor takes no second coordinate pair, unlike the scatter branch
                    // below.
                    GameScreen.addEntity(drop = new DroppedItem(
                            (item = (Item) dropCatalog.get(i2)).id,
                            item.category, item.name, originX, originY, item.iconId, item.rarity));
                }
            } else {
                // scatter in rings: each ring has a wider radius, a smaller angle step and a fresh start angle
                int dist  = 40;
                int dstep = 45;
                // Ring sizes follow from the steps: items 0-7 fill eight 45-degree slots (360),
                // items 8-19 twelve 30-degree slots (360), items 20-35 sixteen 22-degree slots
                // (352), and items from 36 on use 15-degree steps. After 24 such items the angle
                // wraps and later drops reuse positions on the 100 ring.
                int angle = MathUtil.randomInt(45);
                for (int i2 = 0; i2 < dropCatalog.size(); i2++) {
                    if (i2 == 8) {
                        dist  = 60;
                        dstep = 30;
                        angle = MathUtil.randomInt(30);
                    } else if (i2 == 20) {
                        dist  = 80;
                        dstep = 22;
                        angle = MathUtil.randomInt(22);
                    } else if (i2 == 36) {
                        dist  = 100;
                        dstep = 15;
                        angle = MathUtil.randomInt(15);
                    }
                    // The trig results are divided by 1000, so MathUtil.cos and sin are used as
                    // factors scaled by 1000. Integer division truncates toward zero, so small
                    // offsets can round to 0.
                    int dx = dist * MathUtil.cos(MathUtil.wrapAngle(angle)) / 1000;
                    int dy = dist * MathUtil.sin(MathUtil.wrapAngle(angle)) / 1000;
                    Item item;
                    DroppedItem entity;
                    // Each scattered drop gets both the origin and the point origin plus offset,
                    // whereas the small-count branch passes only the origin.
                    GameScreen.addEntity(entity = new DroppedItem(
                            (item = (Item) dropCatalog.get(i2)).id,
                            item.category, item.name, originX, originY, item.iconId, item.rarity,
                            originX + dx, originY + dy));
                    // The angle keeps growing past 360. It stays usable because wrapAngle is
                    // applied before every cos and sin call.
                    angle += dstep;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void handleAttack(PacketReader reader) {
        // Wire layout: attacker id short, attacker type byte, target id short. The target is
        // always looked up as type 0.
        try {
            short attackerId = reader.input().readShort();
            byte attackerType = reader.input().readByte();
            short targetId = reader.input().readShort();
            Actor attacker;
            // Any actor class is accepted as the attacker.
            if ((attacker = Actor.find((int) attackerId, attackerType)) == null || attacker.isRemoved()) {
                return;
            }
            Actor target;
            // When the target is missing or removed, the else branch marks the attacker dead
            // instead of playing any hit.
            if ((target = Actor.find(targetId, (byte) 0)) != null && !target.isRemoved()) {
                // A hit on the hero sets BodySprites to state 8, and in screen mode 9 first
                // deactivates it.
                if (target == GameScreen.hero) {
                    if (GameScreen.mode == 9) {
                        BodySprites.setActive(false);
                    }
                    BodySprites.setState(8);
                }
                // With reduced effects on, hit effects still show on the hero but are skipped for
                // every other target.
                if (!GameState.reducedEffects || target == GameScreen.hero) {
                    // The effect style is chosen in order. Kind 4 with value 5 uses the popup-font
                    // variant. Kind 3 or 4 with a positive value passes the negated value, so
                    // value 3 gives -3. Anything else passes 5. All effects are placed at the
                    // target's mid-height.
                    if (attacker.kind == 4 && attacker.value == 5) {
                        GameScreen.spawnEffect(attacker.effectId,
                                target.x, target.y - target.height / 2, (byte) 10,
                                BaseModule.popupFont, 0);
                    } else if ((attacker.kind == 3 || attacker.kind == 4) && attacker.value > 0) {
                        GameScreen.spawnEffect(attacker.effectId,
                                target.x, target.y - target.height / 2,
                                (byte)(-attacker.value));
                    } else {
                        GameScreen.spawnEffect(attacker.effectId,
                                target.x, target.y - target.height / 2,
                                (byte) 5);
                    }
                }
                attacker.attackTarget = target;
                // a hit on the hero by a type 5 attacker counts toward type 2 quest objectives for its task id
                if (target == GameScreen.hero && attackerType == 5) {
                    short targetTaskId = attacker.taskId;
                    // pick the quest with the lowest priority value; priority 1 ends the search
                    NamePotionData bestQuest = null;
                    int bestPriority = 0;
                    boolean found = false;
                    // Ties go to the later quest because the test is >=. With type 1 quests of
                    // priority 3, 2, 2 that all have a matching unfinished objective, the third
                    // one ends up chosen. Finding priority 1 stops the outer loop at once.
                    for (int i = 0; i < Player.parties.size() && !found; i++) {
                        NamePotionData q = (NamePotionData) Player.parties.get(i);
                        if (q.type == 1 && (bestQuest == null ||
                                bestQuest.priority >= q.priority)) {
                            // Only the first matching objective is needed to qualify the quest, so
                            // the inner loop breaks after it.
                            for (int k = 0; k < q.objectives.size(); k++) {
                                QuestObjective obj = (QuestObjective) q.objectives.get(k);
                                if (obj.type == 2 && obj.taskId == targetTaskId &&
                                        obj.progress < obj.goal) {
                                    bestQuest = q;
                                    bestPriority = q.priority;
                                    if (bestPriority == 1) found = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The second pass advances exactly one objective: the first unfinished type 2
                    // entry with the attacker's task id. It then returns.
                    if (bestQuest != null) {
                        NamePotionData quest = bestQuest;
                        for (int i = 0; i < quest.objectives.size(); i++) {
                            QuestObjective obj = (QuestObjective) quest.objectives.get(i);
                            if (obj.type == 2 && obj.taskId == targetTaskId &&
                                    obj.progress < obj.goal) {
                                obj.progress++;
                                return;
                            }
                        }
                    }
                }
            } else {
                // The attacker is flagged dead here only when the type 0 target cannot be found or
                // has been removed.
                attacker.dead = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setActionType(PacketReader reader) {
        try {
            // Outside screen mode 7 the handler returns before reading, so the packet's bytes are
            // left unconsumed.
            if (Config.screenMode != 7) {
                return;
            }
            short actorId = reader.input().readShort();
            byte actorType = reader.input().readByte();
            byte actionId = reader.input().readByte();
            Actor actor;
            // The found actor is cast to DroppedItem. An actor of another class throws, and the
            // empty catch below discards that silently.
            if ((actor = (DroppedItem) Actor.find((int) actorId, actorType)) != null && !actor.isRemoved()) {
                ActionType match = null;
                // Action types are matched by id with a linear scan of GameScreen.bubbles, and the
                // first match wins.
                for (int i1 = 0; i1 < GameScreen.bubbles.size(); i1++) {
                    ActionType candidate;
                    if ((candidate = (ActionType) GameScreen.bubbles.get(i1)).id == actionId) {
                        match = candidate;
                        break;
                    }
                }
                if (match != null) {
                    actor.actionType = match;
                } else {
                    // An action id with no match in the bubble list flags the actor dead.
                    actor.dead = true;
                }
            }
        } catch (Exception ignored) {}
    }
    public static void markDefeated(PacketReader reader) {
        try {
            short actorId = reader.input().readShort();
            byte actorType = reader.input().readByte();
            Actor actor = Actor.find((int) actorId, actorType);
            // The hero is never flagged defeated by this packet, even when its id and type match.
            if (actor == GameScreen.hero) {
                return;
            }
            if (actor == null || actor.isRemoved()) {
                return;
            }
            actor.dead = true;
            // Death state 2 is set together with the dead flag for every other live actor found.
            actor.deathState = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Applies one item-list update; listId is 100, 99 or 110 depending on the list
    private void applyUpdate(PacketReader reader, EntityList list, byte listId) {
        try {
            // Every update starts with an op byte and a kind byte. Ops 0, 1, 2, 3 and 6 are
            // handled; any other op reads nothing more but still triggers the redraw below.
            byte op = reader.input().readByte();
            byte kind = reader.input().readByte();
            if (op == (byte) 0) {
                // Op 0 replaces every entry of this kind. The list is cleared of the kind before
                // the count is read, so a count of 0 leaves the kind empty.
                Item.clearKind(kind, list);
                byte count = reader.input().readByte();
                // Kinds 4 and 8 are item stacks; 3, 5 and 7 have their own readers. For any other
                // kind the count is read but its entries are not consumed.
                if (kind != 4 && kind != 8) {
                    if (kind == 3) {
                        for (int i3 = 0; i3 < count; i3++) {
                            InfoPanel2 equipment;
                            // A null result is skipped, but the reader has already consumed that
                            // record's bytes.
                            if ((equipment = PacketHandler.readEquipment(reader)) != null) {
                                list.add(equipment);
                            }
                        }
                    } else if (kind == 5) {
                        for (int i4 = 0; i4 < count; i4++) {
                            Notice notice;
                            if ((notice = PacketHandler.readConsumable(reader)) != null) {
                                list.add(notice);
                            }
                        }
                    } else if (kind == 7) {
                        for (int i5 = 0; i5 < count; i5++) {
                            Skill skill;
                            if ((skill = readSkill(reader, false)) != null) {
                                list.add(skill);
                            }
                        }
                    }
                } else {
                    for (int i2 = 0; i2 < count; i2++) {
                        Catalog stack;
                        if ((stack = readItemStack(reader, false, kind)) != null) {
                            list.add(stack);
                        }
                    }
                }
            } else if (op == (byte) 1) {
                // Op 1 adds or replaces one item. A replacement keeps the old position because it
                // uses the existing entry's index. An unknown kind leaves item null, yet needsSort
                // is still set.
                Item  item = null;
                if (kind == 4 || kind == 8) {
                    if ((item = readItemStack(reader, false, kind)) == null) {
                        return;
                    }
                } else if (kind == 3) {
                    if ((item = readEquipment(reader)) == null) {
                        return;
                    }
                } else if (kind == 5) {
                    if ((item = readConsumable(reader)) == null) {
                        return;
                    }
                } else if (kind == 7) {
                    if ((item = readSkill(reader, false)) == null) {
                        return;
                    }
                }
                if (item != null) {
                    Item existing;
                    if ((existing = Item.find(kind, item.id, list)) == null) {
                        list.add(item);
                    } else {
                        list.set(item, list.indexOf(existing));
                    }
                }
                Menu.needsSort = true;
            } else if (op == (byte) 2) {
                // Op 2 removes by id. The quantity is zeroed and the item flagged discarded before
                // removal, which affects any code still holding a reference to it.
                short itemId = reader.input().readShort();
                Item gone;
                if ((gone = Item.find(kind, itemId, list)) != null) {
                    gone.quantity = 0;
                    gone.discarded = true;
                    list.remove(gone);
                }
                // clear slot references to the removed item
                if (listId == (byte) 100 && kind == (byte) 4) {
                    for (int row = 0; row < Player.slotGrid.length; row++) {
                        for (int col = 0; col < Player.slotGrid[row].length; col++) {
                            TargetSelector slot = Player.slotGrid[row][col];
                            if (slot.target != null &&
                                slot.target.id == itemId) {
                                slot.target = null;
                            }
                        }
                    }
                }
            } else if (op == (byte) 3) {
                // Op 3 syncs currencies. Money and gems are always read, but only the inventory
                // list (100) stores them and reads the extra player fields. Other lists discard
                // both values and keep only the bank money read at the end.
                long money = reader.input().readLong();
                int  gems = reader.input().readInt();
                if (listId == (byte) 100) {
                    short  points = reader.input().readShort();
                    short  newPoints = points;
                    int    newGems = gems;
                    long   newMoney = money;
                    // Only decreases get a popup, showing the difference with a minus sign: money
                    // going from 500 to 350 shows "-150". In inventory or storage the three values
                    // stack at anchor offsets +10, +23 and +36; on the field they appear above the
                    // hero's head.
                    if (GameScreen.hero.money > newMoney) {
                        if (GameState.current == GameState.inventoryScreen || GameState.current == GameState.storageScreen) {
                            ShopWindow.showText(new StringBuffer("-").append(GameScreen.hero.money - newMoney).toString(), Font.anchorX - 20, Font.anchorY + 10, (byte) 10, BaseModule.popupFont, 0);
                        } else if (GameState.current == GameState.fieldScreen) {
                            GameScreen.spawnText(new StringBuffer("-").append(GameScreen.hero.money - newMoney).toString(), GameScreen.hero.x, GameScreen.hero.y - GameScreen.hero.height, (byte) 10, BaseModule.popupFont, 0);
                        }
                    }
                    if (GameScreen.hero.gems > newGems) {
                        if (GameState.current == GameState.inventoryScreen || GameState.current == GameState.storageScreen) {
                            ShopWindow.showText(new StringBuffer("-").append(GameScreen.hero.gems - newGems).toString(), Font.anchorX - 20, Font.anchorY + 23, (byte) 10, BaseModule.popupFont, 1);
                        } else if (GameState.current == GameState.fieldScreen) {
                            GameScreen.spawnText(new StringBuffer("-").append(GameScreen.hero.gems - newGems).toString(), GameScreen.hero.x, GameScreen.hero.y - GameScreen.hero.height, (byte) 10, BaseModule.popupFont, 1);
                            // On the field, gem and point decreases also set the HUD flash timer
                            // to 40; money decreases do not.
                            Hud.flashTimer = 40;
                        }
                    }
                    if (Player.points > newPoints) {
                        if (GameState.current == GameState.inventoryScreen || GameState.current == GameState.storageScreen) {
                            ShopWindow.showText(new StringBuffer("-").append(Player.points - newPoints).toString(), Font.anchorX - 20, Font.anchorY + 36, (byte) 10, BaseModule.popupFont, 2);
                        } else if (GameState.current == GameState.fieldScreen) {
                            GameScreen.spawnText(new StringBuffer("-").append(Player.points - newPoints).toString(), GameScreen.hero.x, GameScreen.hero.y - GameScreen.hero.height, (byte) 10, BaseModule.popupFont, 2);
                            Hud.flashTimer = 40;
                        }
                    }
                    GameScreen.hero.money = money;
                    GameScreen.hero.gems = gems;
                    Player.points = points;
                    Player.bonusPoints = reader.input().readShort();
                    // The rank level is read before the stars, matching the wire order, and is
                    // stored afterwards.
                    byte rankLevel = reader.input().readByte();
                    Player.rankStars = reader.input().readByte();
                    Player.rankLevel = rankLevel;
                    Player.titleId = reader.input().readByte();
                    Player.titleLevel = reader.input().readByte();
                }
                // Bank money is the last field for every list, read after the inventory-only
                // fields when the list id is 100.
                GameScreen.hero.bankMoney = reader.input().readInt();
            } else if (op == (byte) 6) {
                // Op 6 sets capacity for inventory or storage. For list 110 it reads nothing.
                if (listId == (byte) 100) {
                    Player.bagCapacity = reader.input().readShort();
                } else if (listId == (byte) 99) {
                    Player.storageCapacity = reader.input().readShort();
                    if (GameState.current == GameState.storageScreen) {
                        // On the open storage screen, widgets of kind 7 receive the new storage
                        // capacity.
                        for (int i7 = 0; i7 < GameState.storageScreen.widgets.size(); i7++) {
                            Font widget;
                            if ((widget = (Font) GameState.storageScreen.widgets.get(i7)).kind == 7) {
                                widget.value = Player.storageCapacity;
                            }
                        }
                    }
                }
            }
            // A redraw is requested after any op that gets here; the early returns in op 1 skip
            // this and the sort check.
            ShopWindow.needsRedraw = true;
            // The bag-full flag clears once the inventory count drops below capacity; it is never
            // set here.
            if (listId == (byte) 100 && Player.bagFull &&
                    Player.inventory.size() < Player.bagCapacity) {
                Player.bagFull = false;
            }
            // Sorting waits until the inventory or storage screen is current. The flag stays set,
            // so a later update on those screens performs the sort. Op 0 alone never sets the
            // flag.
            if (!Menu.needsSort || GameState.current != GameState.inventoryScreen && GameState.current != GameState.storageScreen) {
                return;
            }
            Item.refreshList(list);
            Menu.needsSort = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Catalog readItemStack(PacketReader tcp, boolean newOrupdate, byte kind) {
        // Reads the id and count shorts, then looks up a template by the id's decimal string; id
        // 42 looks up "42". Kind 4 uses item templates and kind 8 uses material templates. A
        // missing template or any other kind throws before construction, so null is returned.
        Catalog stack = null;
        try {
            short id = tcp.input().readShort();
            short count = tcp.input().readShort();
            Catalog template = null;
            if (kind == (byte) 4) {
                template = (Catalog) Item.itemTemplates.lookup(new StringBuffer().append(id).toString());
            }
            if (kind == (byte) 8) {
                template = (Catalog) Item.materialTemplates.lookup(new StringBuffer().append(id).toString());
            }
            stack = new Catalog(kind, id, template.iconId, template.name, template.tradeLock);
            stack.price = template.price;
            stack.requiredLevel = template.requiredLevel;
            stack.quantity = count;
            stack.effectValue = template.effectValue;
            stack.cooldown = template.cooldown;
            stack.duration = template.duration;
            stack.effectType = template.effectType;
            stack.description = template.description;
            // The sort key is offset by 300, so effect type 5 sorts as 305.
            stack.sortOrder = (short) (300 + stack.effectType);
            // upgradeLevel is not assigned in this method, so the suffix depends on what the
            // Catalog constructor leaves there.
            if (stack.upgradeLevel > 0) {
                stack.displayName = new StringBuffer(String.valueOf(stack.name)).append(" +").append(stack.upgradeLevel).toString();
            } else {
                stack.displayName = stack.name;
            }
            // The caller's flag is passed through to setIcon; applyUpdate always passes false.
            stack.setIcon(template.icon, newOrupdate);
            TargetSelector.bindItem(stack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stack;
    }

    private static Buff readBuff(PacketReader reader) {
        // Wire layout: type byte, UTF name, stacks byte, then two shorts. These are passed to the
        // constructor in the order second, first.
        Buff buff = null;
        try {
            byte buffType = reader.input().readByte();
            String name = reader.input().readUTF();
            byte stacks = reader.input().readByte();
            short firstValue = reader.input().readShort();
            short secondValue = reader.input().readShort();
            buff = new Buff(buffType, secondValue, firstValue, name, stacks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }

    private static Decoration readTitle(PacketReader tcp) {
        Decoration title = null;
        try {
            byte id = tcp.input().readByte();
            String name = tcp.input().readUTF();
            // This byte and the short below are read only to keep the stream aligned and are not
            // used.
            tcp.input().readByte();
            short value = tcp.input().readShort();
            tcp.input().readShort();
            title = new Decoration(id,value,name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    private static MonsterFactory readRecipe(PacketReader reader) {
        MonsterFactory recipe = null;
        try {
            byte face = reader.input().readByte();
            String title = reader.input().readUTF();
            String description = reader.input().readUTF();
            short price = reader.input().readShort();
            // The ingredient count is a signed byte. A value above 127 reads as negative, the
            // array allocation throws and null is returned.
            byte size = reader.input().readByte();
            short[] ingredients = new short[size];
            for (int i1 = 0; i1 < ingredients.length; i1++) {
                ingredients[i1] = reader.input().readShort();
            }
            recipe = new MonsterFactory(face, price, title, description, ingredients);
            recipe.setIcon(recipe.icon, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipe;
    }

    private static Skill readSkill(PacketReader reader, boolean correct) {
        Skill skill = null;
        try {
            // Reads a byte id and a short level, then copies name, icon and pricing from the skill
            // template keyed by the id's decimal string. A missing template returns null. The kind
            // is fixed at 7 and the template icon id is narrowed to a byte.
            byte skillId = reader.input().readByte();
            short level = reader.input().readShort();
            Item template = (Skill) Item.skillTemplates.lookup(new StringBuffer().append(skillId).toString());
            skill = new Skill((byte) 7, skillId, template.name, template.minLevel, (byte) template.iconId, level, template.price, template.requiredLevel, template.tradeLock);
            skill.setIcon(template.icon, correct);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skill;
    }

    private static InfoPanel2 readEquipment(PacketReader reader) {
        // Equipment records have a long fixed header, then two stat lists and a socket list, each
        // prefixed by its own count byte.
        InfoPanel2 equipment = null;
        try {
            short id = reader.input().readShort();
            String name = reader.input().readUTF();
            byte equipSlot = reader.input().readByte();
            byte classRestriction = reader.input().readByte();
            short iconId = reader.input().readShort();
            short durability = reader.input().readShort();
            byte upgradeLevel = reader.input().readByte();
            byte rarity = reader.input().readByte();
            byte tradeFlag = reader.input().readByte();
            byte bound = reader.input().readByte();
            byte lockState = reader.input().readByte();
            int serial = reader.input().readInt();
            byte statCount = reader.input().readByte();
            ItemDrop[] stats = new ItemDrop[statCount];
            for (int i = 0; i < statCount; i++) {
                byte statType = reader.input().readByte();
                short statValue = reader.input().readShort();
                stats[i] = new ItemDrop(statType, statValue);
            }
            byte extraCount = reader.input().readByte();
            // Base stats fill the front of the combined array and extras follow, marked with
            // origin 4. With 2 base and 1 extra the array has length 3 and only index 2 has origin
            // 4.
            ItemDrop[] allStats = new ItemDrop[(statCount + extraCount)];
            for (int i = 0; i < statCount; i++) {
                allStats[i] = new ItemDrop(stats[i].type, stats[i].value);
            }
            for (int i = 0; i < extraCount; i++) {
                byte extraType = reader.input().readByte();
                short extraValue = reader.input().readShort();
                allStats[i + statCount] = new ItemDrop(extraType, extraValue);
                allStats[i + statCount].origin = 4;
            }
            // The socket count and the number of socket ids are read separately, so they need not
            // match.
            byte socketCount = reader.input().readByte();
            byte socketIdCount = reader.input().readByte();
            short[] socketIds = new short[socketIdCount];
            for (int i = 0; i < socketIdCount; i++) {
                socketIds[i] = reader.input().readShort();
            }
            equipment = new InfoPanel2((byte) 3, id, iconId, name, tradeFlag);
            equipment.durability = durability;
            equipment.equipSlot = equipSlot;
            equipment.rarity = rarity;
            equipment.classRestriction = classRestriction;
            equipment.upgradeLevel = upgradeLevel;
            if (equipment.upgradeLevel > 0) {
                equipment.displayName = new StringBuffer(String.valueOf(equipment.name)).append(" +").append(equipment.upgradeLevel).toString();
            } else {
                equipment.displayName = equipment.name;
            }
            equipment.socketCount = socketCount;
            equipment.socketIds = socketIds;
            equipment.bound = bound;
            // A bound item is forced to trade lock 1 whatever trade flag was sent.
            if (equipment.bound == 1) {
                equipment.tradeLock = 1;
            }
            equipment.lockState = lockState;
            equipment.setStats(allStats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipment;
    }

    private static Notice readConsumable(PacketReader reader) {
        // Wire layout: a type short, UTF name and count short. Unlike the other readers, a failure
        // here prints nothing.
        Notice notice = null;
        try {
            short type = reader.input().readShort();
            String name = reader.input().readUTF();
            short count = reader.input().readShort();
            notice = new Notice((byte) 5, type, name);
            notice.quantity = count;
            notice.setIcon(Text.defaultIcon, false);
        } catch (Exception e) {
        }
        return notice;
    }

    // Entry points, one per item list
    public final void readPlayerUpdates(PacketReader reader) {
        // Inventory updates use list id 100, which enables slot clearing, currency popups, bag
        // capacity and the bag-full check.
        applyUpdate(reader, Player.inventory, (byte) 100);
    }

    public final void readSecondaryUpdates(PacketReader reader) {
        // Storage uses list id 99, which selects the storage-capacity branch of op 6.
        applyUpdate(reader, Player.storage, (byte) 99);
    }

    private void readNpcUpdates(PacketReader reader) {
        // List id 110 matches no special branch, so op 3 stores only bank money and op 6 reads
        // nothing.
        applyUpdate(reader, Player.npcInventory, (byte) 110);
    }
}
