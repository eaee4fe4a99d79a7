/*
 * Decodes server packets from a PacketReader's input stream and applies them to shared static game
 * state: World entities, actors found through Actor.find, and the lists and counters in GameState.
 * The static handlers read their fields in a fixed order. They then place dropped items on the
 * map, show hit text and advance a kill task, attach a buff, or mark an actor as dying. The three
 * instance entry points at the end pass one GameState list and a level code (100, 99 or 110) to
 * applyUpdates. That method dispatches on an update-type byte, builds items with the private
 * readers, and uses the level code to choose which player counters it reads and refreshes. Each
 * reading method catches its own exceptions, so a truncated packet can leave state partly updated.
 */
package game4;

import game4.com.silvershield.onepiece.EntityList;

// Handles server packets for item drops, attack results, skill assignment, deaths and
// inventory list updates.
public final class PacketHandler extends BaseScreen {
    public static Button current_menu;
    private int counter = 0;
    public static short status;

    /**
     * Reads a count byte and that many item records, then the source actor id and type and a
     * fallback actor id, and places the items as MapItems at the source position. itemCount is a
     * signed byte, so the loop runs between 0 and 127 times.
     */
    public static void spawnDrops(PacketReader reader) {
        try {
            EntityList l = new EntityList();

            byte itemCount = reader.input().readByte();
            for (int k = 0; k < itemCount; k++) {
                short itemId = reader.input().readShort();
                byte type = reader.input().readByte();
                short frameIdx = reader.input().readShort();
                byte quantity = reader.input().readByte();
                String name = reader.input().readUTF();
                // The trailing constructor argument is fixed at 0, and quantity is assigned
                // separately from the record's own byte.
                Item item = new Item(type, itemId, frameIdx, name, (byte) 0);
                item.quantity = quantity;
                l.add(item);
            }

            // These ids are read after every item record, so all item records must be consumed
            // first to keep the stream aligned.
            short actor1Id = reader.input().readShort();
            byte actor1Type = reader.input().readByte();
            short actor2Id = reader.input().readShort();

            int x = 0, y = 0;
            // The first actor is looked up with its sent type; the fallback actor is always looked
            // up with type 0.
            Actor actor1 = Actor.find(actor1Id, actor1Type);
            if (actor1 != null) {
                x = actor1.x;
                y = actor1.y;
            } else {
                Actor actor2 = Actor.find(actor2Id, (byte) 0);
                if (actor2 != null) {
                    x = actor2.x;
                    y = actor2.y;
                }
            }

            // A position of (0,0) counts as no source found, and nothing is placed in that case.
            if (x != 0 || y != 0) {
                // Up to three items are stacked on the source point, using the constructor that
                // has no separate target position.
                if (l.size() <= 3) {
                    for (int i = 0; i < l.size(); i++) {
                        Item e = (Item) l.get(i);
                        World.addEntity(new MapItem(e.id, e.icon, e.name, x, y, e.category, e.quantity));
                    }
                } else {
                    // Larger drops are spread on rings of growing radius around the source
                    int radius = 40;
                    // The ring layout is: items 0 to 7 at radius 40 every 45 degrees; items 8 to
                    // 19 at radius 60 every 30; items 20 to 35 at radius 80 every 22; and item 36
                    // onward at radius 100 every 15. Each ring restarts at a random angle below
                    // its step.
                    int stepDegrees = 45;
                    int startAngle = Rng.randomBelow(45);

                    for (int i = 0; i < l.size(); i++) {
                        if (i == 8) {
                            radius = 60;
                            stepDegrees = 30;
                            startAngle = Rng.randomBelow(30);
                        } else if (i == 20) {
                            radius = 80;
                            stepDegrees = 22;
                            startAngle = Rng.randomBelow(22);
                        } else if (i == 36) {
                            radius = 100;
                            stepDegrees = 15;
                            startAngle = Rng.randomBelow(15);
                        }

                        // The division by 1000 treats the Rng.cos and Rng.sin results as
                        // thousandths. For example, a result of 1000 at radius 60 gives an offset
                        // of 60. startAngle keeps growing past 360 on the outer ring and goes
                        // through Rng.wrapAngle before each lookup.
                        int offsetX = Rng.cos(Rng.wrapAngle(startAngle)) * radius / 1000;
                        int offsetY = Rng.sin(Rng.wrapAngle(startAngle)) * radius / 1000;

                        Item e = (Item) l.get(i);
                        // This overload receives both the source point and the ring point, so it
                        // has the source and the offset target separately.
                        MapItem dropItem = new MapItem(e.id, e.icon, e.name, x, y, e.category, e.quantity, x + offsetX, y + offsetY);
                        World.addEntity(dropItem);

                        // The angle advances by the current ring's step, so item 3 on the first
                        // ring sits at startAngle plus 135 degrees.
                        startAngle += stepDegrees;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the attacker id and type and a target id, which is resolved with type 0. It shows hit
     * text over the target and stores the target on the attacker. When a type-5 attacker hits the
     * player, it advances one matching kill task.
     */
    public static void handleAttack(PacketReader reader) {
        try {
            short attackerId = reader.input().readShort();
            byte attackerType = reader.input().readByte();
            short targetId = reader.input().readShort();

            // Any actor class is accepted as the attacker.
            Actor attacker = Actor.find(attackerId, attackerType);
            // If the attacker is missing, nothing changes; all packet fields have already been
            // read by this point.
            if (attacker == null || attacker.isDisposed()) {
                return;
            }

            Actor target = Actor.find(targetId, (byte) 0);
            if (target == null || target.isDisposed()) {
                // If the target is gone, the attacker is flagged as expired instead of being given
                // a target.
                attacker.expired = true;
                return;
            }

            // A hit on the player closes menu 9, if that menu is selected, and then always selects
            // menu 8.
            if (target == World.player) {
                if (World.selectedMenu == 9) {
                    Controls.toggle(false);
                }
                Controls.select(8);
            }

            // When Game.ownDamageOnly is set, text is drawn only for hits on the player.
            if (!Game.ownDamageOnly || target == World.player) {
                // There are three text styles: attack kind 4 with power 5 uses the styled popup;
                // kinds 3 or 4 with a positive power pass the negated power as the style byte
                // (power 3 gives -3); everything else uses style 5. The text is placed half the
                // target's height above its y.
                if (attacker.attackKind == 4 && attacker.attackPower == 5) {
                    World.addStyledMessage(attacker.hitText, target.x, target.y - (target.height / 2),
                            (byte) 10, BaseScreen.popupStyle, 0);
                } else if ((attacker.attackKind == 3 || attacker.attackKind == 4) && attacker.attackPower > 0) {
                    World.addMessage(attacker.hitText, target.x, target.y - (target.height / 2),
                            (byte) -attacker.attackPower);
                } else {
                    World.addMessage(attacker.hitText, target.x, target.y - (target.height / 2),
                            (byte) 5);
                }
            }

            attacker.target = target;

            if (target == World.player && attackerType == 5) {
                // Tasks are matched against the attacker's templateId, not its packet id.
                short taskTargetId = attacker.templateId;

                Party selectedQuest = null;
                boolean foundConfirmed = false;

                // Scans pendingHits entries with status 1 that have an unfinished kind-2 task for
                // this template. A later entry replaces the current choice when its priority is
                // less than or equal to it, so lower numbers win and ties go to the later entry.
                // For example, matches with priorities 3 then 2 select the priority-2 entry.
                // Finding a match with priority 1 ends the scan.
                for (int i = 0; i < GameState.pendingHits.size() && !foundConfirmed; i++) {
                    Party qi = (Party) GameState.pendingHits.get(i);
                    if (qi.status != 1) continue;

                    if (selectedQuest == null || selectedQuest.priority >= qi.priority) {
                        for (int j = 0; j < qi.tasks.size(); j++) {
                            Task task = (Task) qi.tasks.get(j);
                            if (task.kind != 2 || task.targetId != taskTargetId || task.progress >= task.required) {
                                continue;
                            }
                            selectedQuest = qi;
                            if (qi.priority == 1) foundConfirmed = true;
                            break;
                        }
                    }
                }

                // The chosen entry is scanned again, and only its first unfinished matching task
                // is advanced by one, so each hit counts once.
                if (selectedQuest != null) {
                    for (int j = 0; j < selectedQuest.tasks.size(); j++) {
                        Task task = (Task) selectedQuest.tasks.get(j);
                        if (task.kind != 2 || task.targetId != taskTargetId || task.progress >= task.required) {
                            continue;
                        }
                        task.progress++;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while AppState.screenState is 7. It reads an actor id, actor type and buff id,
     * finds the Skill with that id in World.popups and stores it on the actor. The MapItem cast
     * throws for any other actor class, and the empty catch then drops the packet without output.
     */
    public static void applyBuff(PacketReader reader) {
        try {
            if (AppState.screenState != 7) {
                return;
            }

            short actorId = reader.input().readShort();
            byte actorType = reader.input().readByte();
            byte buffId = reader.input().readByte();

            Actor actor = (MapItem) Actor.find(actorId, actorType);
            if (actor == null || actor.isDisposed()) {
                return;
            }

            Skill buff = null;
            for (int i = 0; i < World.popups.size(); i++) {
                Skill o = (Skill) World.popups.get(i);
                if (o.id == buffId) {
                    buff = o;
                    break;
                }
            }

            // An unknown buff id flags the actor as expired instead of leaving it unchanged.
            if (buff != null) {
                actor.skill = buff;
            } else {
                actor.expired = true;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks a non-player actor as expired with lifeState 2; the player's own death packet is
     * ignored here.
     */
    public static void handleDeath(PacketReader reader) {
        try {
            short actorId = reader.input().readShort();
            byte actorType = reader.input().readByte();

            Actor actor = Actor.find(actorId, actorType);
            if (actor == World.player) {
                return;
            }
            if (actor == null || actor.isDisposed()) {
                return;
            }

            actor.expired = true;
            actor.lifeState = 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an update type and an item category and applies them to inv. Type 0 replaces a whole
     * category, 1 inserts or replaces one item, 2 removes one item by id, 3 reads player counters
     * and 6 reads thresholds. The level code selects the extra fields: 100 for the summons list,
     * 99 for reserves and 110 for extras.
     */
    private void applyUpdates(PacketReader reader, EntityList inv, byte level) {
        try {
            byte updateType = reader.input().readByte();
            byte itemCategory = reader.input().readByte();

            if (updateType == 0) {
                // The category is cleared before the count is read, so a count of zero empties it.
                // Categories other than 3, 4, 5, 7 and 8 are cleared and their records are not
                // read.
                Item.clearCategory(itemCategory, inv);
                byte count = reader.input().readByte();

                // Each category has its own record layout: 4 and 8 use readStackable, 3
                // readEquipment, 5 readConsumable and 7 readSlot. A null result from a failed read
                // is skipped rather than added.
                if (itemCategory == 4 || itemCategory == 8) {
                    for (int i = 0; i < count; i++) {
                        Item item = readStackable(reader, false, itemCategory);
                        if (item != null) inv.add(item);
                    }
                } else if (itemCategory == 3) {
                    for (int i = 0; i < count; i++) {
                        Item item = readEquipment(reader);
                        if (item != null) inv.add(item);
                    }
                } else if (itemCategory == 5) {
                    for (int i = 0; i < count; i++) {
                        Item item = readConsumable(reader);
                        if (item != null) inv.add(item);
                    }
                } else if (itemCategory == 7) {
                    for (int i = 0; i < count; i++) {
                        Item item = readSlot(reader, false);
                        if (item != null) inv.add(item);
                    }
                }
            } else if (updateType == 1) {
                // An item with the same category and id is replaced at its existing index;
                // otherwise the new item is appended. Note the value-then-index argument order of
                // set.
                Item item = null;

                if (itemCategory == 4 || itemCategory == 8) {
                    item = readStackable(reader, false, itemCategory);
                    // These early returns skip the listChanged flag, FloatText.dirty and the
                    // refresh below.
                    if (item == null) return;
                } else if (itemCategory == 3) {
                    item = readEquipment(reader);
                    if (item == null) return;
                } else if (itemCategory == 5) {
                    item = readConsumable(reader);
                    if (item == null) return;
                } else if (itemCategory == 7) {
                    item = readSlot(reader, false);
                    if (item == null) return;
                }

                if (item != null) {
                    Item existing = Item.find(itemCategory, item.id, inv);
                    if (existing == null) {
                        inv.add(item);
                    } else {
                        inv.set(item, inv.indexOf(existing));
                    }
                }

                // This flag is consumed by the refresh check at the end, which clears it only when
                // an item or storage screen is active.
                Flags.listChanged = true;
            } else if (updateType == 2) {
                // The removed item gets amount 0 and removed set, so any holder still referencing
                // it can see it is gone.
                short itemId = reader.input().readShort();
                Item item = Item.find(itemCategory, itemId, inv);
                if (item != null) {
                    item.amount = 0;
                    item.removed = true;
                    inv.remove(item);
                }
                // For summons consumables, each slot holding this id is emptied, even when the id
                // was not found in inv.
                if (level == 100 && itemCategory == 4) {
                    for (int i = 0; i < GameState.slots.length; i++) {
                        for (int j = 0; j < GameState.slots[i].length; j++) {
                            Cursor slot = GameState.slots[i][j];
                            if (slot.item != null && slot.item.id == itemId) {
                                slot.item = null;
                            }
                        }
                    }
                }
            } else if (updateType == 3) {
                // For level 100 this reads money, points, six skill-cost fields and credits. Other
                // levels read the long and int, discard them, and then read only credits.
                long hp = reader.input().readLong();
                int mp = reader.input().readInt();

                if (level == 100) {
                    short newCostA = reader.input().readShort();

                    // Only decreases are shown, as "-difference"; for example, money 500 and hp
                    // 350 give "-150". On item or storage screens the texts sit at the Ability
                    // origin, 10, 23 and 36 below it, with style indexes 0, 1 and 2. On the map
                    // they appear above the player.
                    if (World.player.money > hp) {
                        if (Game.activeScreen == Game.itemScreen || Game.activeScreen == Game.storageScreen) {
                            FloatText.show("-" + (World.player.money - hp), Ability.originX - 20, Ability.originY + 10,
                                    (byte) 10, BaseScreen.popupStyle, 0);
                        } else if (Game.activeScreen == Game.mapScreen) {
                            World.addStyledMessage("-" + (World.player.money - hp), World.player.x,
                                    World.player.y - World.player.height, (byte) 10, BaseScreen.popupStyle, 0);
                        }
                    }

                    // On the map a drop in points also sets a 40-tick camera shake; a drop in
                    // money does not.
                    if (World.player.points > mp) {
                        if (Game.activeScreen == Game.itemScreen || Game.activeScreen == Game.storageScreen) {
                            FloatText.show("-" + (World.player.points - mp), Ability.originX - 20,
                                    Ability.originY + 23, (byte) 10, BaseScreen.popupStyle, 1);
                        } else if (Game.activeScreen == Game.mapScreen) {
                            World.addStyledMessage("-" + (World.player.points - mp), World.player.x,
                                    World.player.y - World.player.height, (byte) 10, BaseScreen.popupStyle, 1);
                            Camera.shakeTimer = 40;
                        }
                    }

                    if (GameState.skillCostA > newCostA) {
                        if (Game.activeScreen == Game.itemScreen || Game.activeScreen == Game.storageScreen) {
                            FloatText.show("-" + (GameState.skillCostA - newCostA),
                                    Ability.originX - 20, Ability.originY + 36, (byte) 10,
                                    BaseScreen.popupStyle, 2);
                        } else if (Game.activeScreen == Game.mapScreen) {
                            World.addStyledMessage("-" + (GameState.skillCostA - newCostA),
                                    World.player.x, World.player.y - World.player.height,
                                    (byte) 10, BaseScreen.popupStyle, 2);
                            Camera.shakeTimer = 40;
                        }
                    }

                    // The new values are stored only after the comparisons above, which need the
                    // old values to compute each difference.
                    World.player.money = hp;
                    World.player.points = mp;

                    GameState.skillCostA = newCostA;

                    // The remaining cost fields arrive in the order D, C, F, B, E, and must be
                    // read in that order.
                    GameState.skillCostD = reader.input().readShort();
                    GameState.skillCostC = reader.input().readByte();
                    GameState.skillCostF = reader.input().readByte();
                    GameState.skillCostB = reader.input().readByte();
                    GameState.skillCostE = reader.input().readByte();
                }

                // Credits are read for every level code, after any level-100 fields.
                World.player.credits = reader.input().readInt();
            } else if (updateType == 6) {
                // Level 100 sets healthThreshold. Level 99 sets manaThreshold and copies it into
                // kind-7 elements of an open storage screen. Other levels read nothing.
                if (level == 100) {
                    GameState.healthThreshold = reader.input().readShort();
                } else if (level == 99) {
                    GameState.manaThreshold = reader.input().readShort();
                    if (Game.activeScreen == Game.storageScreen) {
                        for (int i = 0; i < Game.storageScreen.elements.size(); i++) {
                            Ability a = (Ability) Game.storageScreen.elements.get(i);
                            if (a.kind == 7) {
                                a.value = GameState.manaThreshold;
                            }
                        }
                    }
                }
            }

            // Set after every update type except the early returns in type 1.
            FloatText.dirty = true;

            // After a level-100 update, the alert is cleared once the summons list is shorter than
            // healthThreshold. For example, a threshold of 20 with 19 entries clears it.
            if (level == 100 && GameState.alertTriggered) {
                int summonCount = GameState.summons.size();
                if (summonCount < GameState.healthThreshold) {
                    GameState.alertTriggered = false;
                }
            }

            if (Flags.listChanged && (Game.activeScreen == Game.itemScreen || Game.activeScreen == Game.storageScreen)) {
                Item.refresh(inv);
                Flags.listChanged = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an id and a short stored as amount, then copies the template's stats from
     * consumableTemplates (type 4) or materialTemplates (type 8), keyed by the id's decimal
     * string. Any other type leaves prop null, and the caught exception returns null. An exception
     * after construction returns the partly filled potion.
     */
    private static Potion readStackable(PacketReader reader, boolean randomize, byte itemType) {
        Potion potion = null;
        try {
            short itemId = reader.input().readShort();
            short rarity = reader.input().readShort();

            Potion prop = null;
            if (itemType == 4) {
                prop = (Potion) Item.consumableTemplates.get(itemId + "");
            }
            if (itemType == 8) {
                prop = (Potion) Item.materialTemplates.get(itemId + "");
            }

            potion = new Potion(itemType, itemId, prop.category, prop.name, prop.kind);

            int cooldown = prop.cooldown;
            short restoreRate = prop.restoreRate;
            short consumeLimit = prop.consumeLimit;
            short effectValue = prop.effectValue;
            short weight = prop.weight;
            byte energyCost = prop.energyCost;
            String description = prop.description;

            potion.cooldown = cooldown;
            potion.restoreRate = restoreRate;
            potion.amount = rarity;
            potion.consumeLimit = consumeLimit;
            potion.effectValue = effectValue;
            potion.weight = weight;
            potion.energyCost = energyCost;
            potion.description = description;
            // The sprite index is offset from 300 by energy cost, so energyCost 5 gives 305.
            potion.spriteIndex = (short) (300 + potion.energyCost);

            // enhanceLevel is not assigned in this method, so the "+n" suffix appears only if the
            // constructor set it.
            if (potion.enhanceLevel > 0) {
                potion.displayName = potion.name + " +" + potion.enhanceLevel;
            } else {
                potion.displayName = potion.name;
            }

            potion.buildInfo(prop.infoText, randomize);
            Cursor.attach(potion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return potion;
    }

    /**
     * Reads type, name, rarity, bonus and duration. Duration is passed before bonus in the
     * constructor, unlike the read order.
     */
    private static Quest readTrait(PacketReader reader) {
        Quest title = null;
        try {
            byte type = reader.input().readByte();
            String name = reader.input().readUTF();
            byte rarity = reader.input().readByte();
            short bonus = reader.input().readShort();
            short duration = reader.input().readShort();
            title = new Quest(type, duration, bonus, name, rarity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Reads five fields in sequence; the byte after the name and the trailing short are read only
     * to advance the stream.
     */
    private static Title readSpecial(PacketReader reader) {
        Title equipT = null;
        try {
            byte type = reader.input().readByte();
            String name = reader.input().readUTF();
            reader.input().readByte();
            short duration = reader.input().readShort();
            reader.input().readShort();
            equipT = new Title(type, duration, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipT;
    }

    /**
     * Reads a byte-counted list of shorts after the fixed fields and builds info from the new
     * object's own infoText, with randomize true.
     */
    private static Npc readQuest(PacketReader reader) {
        Npc recipe = null;
        try {
            byte type = reader.input().readByte();
            String name = reader.input().readUTF();
            String description = reader.input().readUTF();
            short successRate = reader.input().readShort();

            short[] items = new short[reader.input().readByte()];
            for (int i = 0; i < items.length; i++) {
                items[i] = reader.input().readShort();
            }

            recipe = new Npc(type, successRate, name, description, items);
            recipe.buildInfo(recipe.infoText, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recipe;
    }

    /**
     * The type byte selects the equipment template by its decimal string; the category passed to
     * Equipment is fixed at 7.
     */
    private static Equipment readSlot(PacketReader reader, boolean randomize) {
        Equipment equipSlot = null;
        try {
            byte type = reader.input().readByte();
            short itemID = reader.input().readShort();

            Equipment prop = (Equipment) Item.equipmentTemplates.get(type + "");
            equipSlot = new Equipment((byte) 7, type, prop.name, prop.subType, (byte) prop.category,
                    itemID, prop.cooldown, prop.restoreRate, prop.kind);
            equipSlot.buildInfo(prop.infoText, randomize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipSlot;
    }

    /**
     * Reads the fixed fields, then skips an int. It then reads a byte-counted custom attribute
     * list and a byte-counted engraving list, and finally an option type and a byte-counted option
     * list. Customs and engravings are merged into one array with customs first and engravings
     * tagged origin 4. For example, 2 customs and 3 engravings give 5 entries, with indexes 2 to 4
     * tagged.
     */
    private static Armor readEquipment(PacketReader reader) {
        Armor equip = null;
        try {
            short itemId = reader.input().readShort();
            String name = reader.input().readUTF();
            byte quality = reader.input().readByte();
            byte type = reader.input().readByte();
            short min = reader.input().readShort();
            short max = reader.input().readShort();
            byte enhanceLevel = reader.input().readByte();
            byte sb = reader.input().readByte();
            byte slotType = reader.input().readByte();
            byte bindType = reader.input().readByte();
            byte sealType = reader.input().readByte();
            reader.input().readInt();

            ItemStack[] customData = new ItemStack[reader.input().readByte()];
            for (int x = 0; x < customData.length; x++) {
                byte customType = reader.input().readByte();
                short customValue = reader.input().readShort();
                customData[x] = new ItemStack(customType, customValue);
            }

            byte engCount = reader.input().readByte();
            ItemStack[] allEngravings = new ItemStack[customData.length + engCount];
            for (int x = 0; x < customData.length; x++) {
                allEngravings[x] = new ItemStack(customData[x].type, customData[x].value);
            }

            for (int x = 0; x < engCount; x++) {
                byte engType = reader.input().readByte();
                short engValue = reader.input().readShort();
                allEngravings[x + customData.length] = new ItemStack(engType, engValue);
                allEngravings[x + customData.length].origin = 4;
            }

            byte optionType = reader.input().readByte();
            short[] optionValues = new short[reader.input().readByte()];
            for (int i = 0; i < optionValues.length; i++) {
                optionValues[i] = reader.input().readShort();
            }

            equip = new Armor((byte) 3, itemId, min, name, slotType);
            equip.maxValue = max;
            equip.quality = quality;
            equip.quantity = sb;
            equip.variant = type;
            equip.enhanceLevel = enhanceLevel;

            if (equip.enhanceLevel > 0) {
                equip.displayName = equip.name + " +" + equip.enhanceLevel;
            } else {
                equip.displayName = equip.name;
            }

            equip.optionType = optionType;
            equip.optionValues = optionValues;
            equip.bindType = bindType;
            // A bindType of 1 also forces kind to 1.
            if (equip.bindType == 1) {
                equip.kind = 1;
            }
            equip.sealType = sealType;

            equip.setAttributes(allEngravings);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equip;
    }

    /**
     * Reads an id, a name and a duration, which is stored as amount. The empty catch returns null,
     * or the partly built object if construction had already succeeded.
     */
    private static Weapon readConsumable(PacketReader reader) {
        Weapon consumable = null;
        try {
            short stateId = reader.input().readShort();
            String name = reader.input().readUTF();
            short duration = reader.input().readShort();

            consumable = new Weapon((byte) 5, stateId, name);
            consumable.amount = duration;
            consumable.buildInfo(Strings.emptyInfo, false);
        } catch (Exception ignored) {
        }

        return consumable;
    }

    public final void handleInventoryUpdate3(PacketReader reader) {
        // Level code 100 enables the money, points, skill-cost and slot handling in applyUpdates.
        applyUpdates(reader, GameState.summons, (byte) 100);
    }

    public final void handleStorageUpdate(PacketReader reader) {
        // Level code 99 selects the manaThreshold branch for update type 6.
        applyUpdates(reader, GameState.reserves, (byte) 99);
    }

    private void handleSlotUpdate(PacketReader reader) {
        // Level code 110 matches neither special branch, so only the shared update handling
        // applies.
        applyUpdates(reader, GameState.extras, (byte) 110);
    }
}
