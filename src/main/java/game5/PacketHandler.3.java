/*
 * Decodes incoming game packets and applies them to client state: dropped items are placed around
 * a unit, attacks are shown as hit effects and can advance task counters, skills are assigned to
 * units, units are flagged, and inventory lists and stats are kept in sync. Each handler reads its
 * fields from packet.b() in a fixed wire order, so the reads must stay in step with what the
 * server sends. readInventory is reached through three thin wrappers that each pick a Commander
 * list and a sync code (100, 99 or 110); it then dispatches to the item readers, which fill in
 * items from the ItemSlot prototype tables. Shared state lives in static fields of BattleScreen,
 * Commander, GameClient and GameState, and every handler catches its own exceptions.
 */
package game5;

import game5.com.silvershield.onepiece.ObjectList;

public final class PacketHandler extends BaseHandler {
    public static Button channel1;
    private int floatTextOffset = 0;
    public static short cursorY;

    /**
     * Reads a count-prefixed list of item records, then the sender and victim. The item records
     * come first on the wire, so nothing about the units can be known until the whole list has
     * been read.
     */
    public static void spawnDrops(Packet packet) {
        try {
            ObjectList droppedItems = new ObjectList();
            byte itemCount = packet.b().readByte();
            for (int i = 0; i < itemCount; i++) {
                short itemId = packet.b().readShort();
                byte category = packet.b().readByte();
                short subId = packet.b().readShort();
                byte grade = packet.b().readByte();
                String name = packet.b().readUTF();
                ItemSlot item = new ItemSlot(category, itemId, subId, name, (byte) 0);
                item.S = grade;
                droppedItems.a(item);
            }
            // The victim is looked up with type 0, while the sender uses the type sent in the
            // packet.
            short senderId = packet.b().readShort();
            byte senderType = packet.b().readByte();
            short victimId = packet.b().readShort();
            int baseX = 0;
            int baseY = 0;
            Unit sender = Unit.a((int) senderId, senderType);
            if (sender != null) {
                baseX = sender.cy;
                baseY = sender.cz;
            } else {
                Unit victim = Unit.a(victimId, (byte) 0);
                if (victim != null) {
                    baseX = victim.cy;
                    baseY = victim.cz;
                }
            }
            // The drops are thrown away when neither unit is found, and also when the unit found
            // has both coordinates at zero. The packet has already been read in full by this
            // point.
            if (baseX == 0 && baseY == 0) {
                return;
            }
            // With three items or fewer, every item is created at the base point using the
            // constructor that takes no target coordinates.
            if (droppedItems.a() <= 3) {
                for (int i = 0; i < droppedItems.a(); i++) {
                    ItemSlot item = (ItemSlot) droppedItems.a(i);
                    MapItem mapItem = new MapItem(item.p, item.T, item.F, baseX, baseY, item.q, item.S);
                    BattleScreen.a(mapItem);
                }
            } else {
                // Spread the drops over rings of growing radius around the base point
                int radius = 40;
                // The rings hold 8 items at radius 40 (8 × 45 = 360), 12 at radius 60 (12 × 30 =
                // 360) and 16 at radius 80 (16 × 22 = 352). Every item from index 36 on stays on
                // the radius 100 ring, stepping by 15.
                int rowSize = 45;
                // Each ring starts at MathUtil.e(rowSize), so where it begins depends on that
                // call, not on where the previous ring stopped.
                int currentAngle = MathUtil.e(rowSize);
                for (int i = 0; i < droppedItems.a(); i++) {
                    if (i == 8) {
                        radius = 60;
                        rowSize = 30;
                        currentAngle = MathUtil.e(rowSize);
                    } else if (i == 20) {
                        radius = 80;
                        rowSize = 22;
                        currentAngle = MathUtil.e(rowSize);
                    } else if (i == 36) {
                        radius = 100;
                        rowSize = 15;
                        currentAngle = MathUtil.e(rowSize);
                    }
                    // The product is divided by 1000. For example, if MathUtil.b returns 707 and
                    // the radius is 40, then 707 × 40 / 1000 = 28 is added to baseX.
                    int x = baseX + (MathUtil.b(MathUtil.c(currentAngle)) * radius) / 1000;
                    int z = baseY + (MathUtil.a(MathUtil.c(currentAngle)) * radius) / 1000;
                    ItemSlot item = (ItemSlot) droppedItems.a(i);
                    // The item keeps the base point as its start and gets (x, z) as its ring
                    // position.
                    MapItem mapItem = new MapItem(item.p, item.T, item.F, baseX, baseY, item.q, item.S, x, z);
                    BattleScreen.a(mapItem);
                    currentAngle += rowSize;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one attack from sender to victim. It plays the hit effect, records the victim as the
     * sender's target, and, when a type 5 sender hits the local unit, advances one matching type 2
     * task. Any unit class may be the sender. A failure is printed.
     */
    public static void handleAttack(Packet packet) {
        try {
            short senderId = packet.b().readShort();
            byte senderType = packet.b().readByte();
            short victimId = packet.b().readShort();
            Unit sender = Unit.a((int) senderId, senderType);
            // Nothing else is read or changed when the sender is missing or its G() returns true.
            if (sender == null || sender.G()) {
                return;
            }
            Unit victim = Unit.a(victimId, (byte) 0);
            if (victim == null || victim.G()) {
                sender.eu = true;
            } else {
                if (victim == BattleScreen.a) {
                    if (BattleScreen.af == 9) {
                        Controls.a(false);
                    }
                    Controls.a(8);
                }
                // When GameClient.a is false, the effect is drawn for every victim. Otherwise it
                // is drawn only when the victim is BattleScreen.a. The effect sits half of cH
                // above cz, so cz 200 with cH 40 gives 180.
                if (!GameClient.a || victim == BattleScreen.a) {
                    if (sender.dT == 4 && sender.dV == 5) {
                        BattleScreen.a(sender.ce_2, victim.cy, victim.cz - (victim.cH / 2), (byte) 10, BaseHandler.bI, 0);
                    } else if ((sender.dT == 3 || sender.dT == 4) && sender.dV > 0) {
                        BattleScreen.a(sender.ce_2, victim.cy, victim.cz - (victim.cH / 2), (byte) -sender.dV);
                    } else {
                        BattleScreen.a(sender.ce_2, victim.cy, victim.cz - (victim.cH / 2), (byte) 5);
                    }
                }
                sender.dJ = victim;
                if (victim != BattleScreen.a || senderType != 5) {
                    return;
                }
                short mobId = sender.ck;
                Party prefer = null;
                boolean foundExact = false;
                // Only parties with b == 1 are checked. A party replaces the current choice only
                // when its a is less than or equal to the chosen party's a. So with a chosen party
                // at a = 3, a party with a = 2 can win and one with a = 4 is skipped. The scan
                // stops early once a party with a == 1 holds a matching task.
                for (int i = 0; i < Commander.x.a(); i++) {
                    Party party = (Party) Commander.x.a(i);
                    if (party.b == 1 && (prefer == null || prefer.a >= party.a)) {
                        for (int j = 0; j < party.l.a(); j++) {
                            Task task = (Task) party.l.a(j);
                            // A task matches when its a is 2, its b equals the sender's ck, and
                            // its d is still below its c. The break leaves only the task loop, not
                            // the party loop.
                            if (task.a == 2 && task.b == mobId && task.d < task.c) {
                                prefer = party;
                                if (party.a == 1) {
                                    foundExact = true;
                                }
                                break;
                            }
                        }
                    }
                    if (foundExact) {
                        break;
                    }
                }
                if (prefer == null) {
                    return;
                }
                // Only the first matching task of the chosen party is incremented. A task at d 4
                // with c 5 becomes 5 and stops matching from then on.
                int k = 0;
                while (true) {
                    if (k >= prefer.l.a()) {
                        break;
                    }
                    Task task2 = (Task) prefer.l.a(k);
                    if (task2.a == 2 && task2.b == mobId && task2.d < task2.c) {
                        task2.d++;
                        break;
                    }
                    k++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads nothing at all unless AppState.w is 7, so in any other state the packet's fields are
     * left unread.
     */
    public static void applyEffect(Packet packet) {
        try {
            if (AppState.w != 7) {
                return;
            }
            short senderId = packet.b().readShort();
            byte senderType = packet.b().readByte();
            byte skillId = packet.b().readByte();
            // The unit found is cast to MapItem. Any exception in this handler is dropped without
            // being printed.
            Unit sender = (MapItem) Unit.a((int) senderId, senderType);
            if (sender != null && !sender.G()) {
                Skill skill = null;
                // Looks for the first entry in BattleScreen.ai whose a equals the skill id. If
                // none matches, the sender's eu flag is set in place of a skill.
                for (int i = 0; i < BattleScreen.ai.a(); i++) {
                    Skill effect = (Skill) BattleScreen.ai.a(i);
                    if (effect.a == skillId) {
                        skill = effect;
                        break;
                    }
                }
                if (skill != null) {
                    sender.dK = skill;
                } else {
                    sender.eu = true;
                }
            }
        } catch (Exception e) {
        }
    }

    public static void markDead(Packet packet) {
        try {
            short senderId = packet.b().readShort();
            byte senderType = packet.b().readByte();
            Unit sender = Unit.a((int) senderId, senderType);
            // BattleScreen.a is never flagged here. Other units found with G() false get eu set
            // and dC set to 2.
            if (sender != BattleScreen.a) {
                if (sender != null && !sender.G()) {
                    sender.eu = true;
                    sender.dC = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action byte picks the operation: 0 rebuilds the whole list, 1 adds or replaces one item,
     * 2 removes one slot, 3 updates stats and 6 updates a count. The category byte picks the item
     * reader: 4 and 8 go to readPotion, 3 to readArmor, 5 to readWeapon and 7 to readPet.
     */
    private void readInventory(Packet packet, ObjectList destination, byte syncTarget) {
        try {
            byte action = packet.b().readByte();
            byte category = packet.b().readByte();
            if (action == 0) {
                // ItemSlot.a(category, destination) is called before the list is refilled. For a
                // category outside 3, 4, 5, 7 and 8, the count byte is read but no entries are.
                ItemSlot.a(category, destination);
                byte count = packet.b().readByte();
                if (category == 4 || category == 8) {
                    for (int i = 0; i < count; i++) {
                        MerchantItem item = readPotion(packet, false, category);
                        if (item != null) {
                            destination.a(item);
                        }
                    }
                } else if (category == 3) {
                    for (int i2 = 0; i2 < count; i2++) {
                        Armor item2 = readArmor(packet);
                        if (item2 != null) {
                            destination.a(item2);
                        }
                    }
                } else if (category == 5) {
                    for (int i3 = 0; i3 < count; i3++) {
                        Weapon item3 = readWeapon(packet);
                        if (item3 != null) {
                            destination.a(item3);
                        }
                    }
                } else if (category == 7) {
                    for (int i4 = 0; i4 < count; i4++) {
                        Equipment item4 = readPet(packet, false);
                        if (item4 != null) {
                            destination.a(item4);
                        }
                    }
                }
            } else if (action == 1) {
                // Readers that return null end the method early. That skips the FloatText.a flag
                // and the refresh below.
                if (category != 4 && category != 8) {
                    if (category == 3) {
                        ItemSlot item5 = readArmor(packet);
                        if (item5 == null) {
                            return;
                        }
                        // A new item with the same category and p as an existing entry takes that
                        // entry's index in the list. Otherwise it is appended.
                        ItemSlot existing = ItemSlot.a(category, item5.p, destination);
                        if (existing == null) {
                            destination.a(item5);
                        } else {
                            destination.a(item5, destination.b(existing));
                        }
                    } else if (category == 5) {
                        ItemSlot item6 = readWeapon(packet);
                        if (item6 == null) {
                            return;
                        }
                        ItemSlot existing2 = ItemSlot.a(category, item6.p, destination);
                        if (existing2 == null) {
                            destination.a(item6);
                        } else {
                            destination.a(item6, destination.b(existing2));
                        }
                    } else if (category == 7) {
                        ItemSlot item7 = readPet(packet, false);
                        if (item7 == null) {
                            return;
                        }
                        ItemSlot existing3 = ItemSlot.a(category, item7.p, destination);
                        if (existing3 == null) {
                            destination.a(item7);
                        } else {
                            destination.a(item7, destination.b(existing3));
                        }
                    }
                } else {
                    ItemSlot item8 = readPotion(packet, false, category);
                    if (item8 == null) {
                        return;
                    }
                    ItemSlot existing4 = ItemSlot.a(category, item8.p, destination);
                    if (existing4 == null) {
                        destination.a(item8);
                    } else {
                        destination.a(item8, destination.b(existing4));
                    }
                }
                // GameState.p is static. It is cleared below only when GameClient.D is S or T, so
                // under any other D it stays true for later calls.
                GameState.p = true;
            } else if (action == 2) {
                short slotId = packet.b().readShort();
                ItemSlot slot = ItemSlot.a(category, slotId, destination);
                if (slot != null) {
                    // t is set to 0 and Z to true before the slot is removed from the list.
                    slot.t = 0;
                    slot.Z = true;
                    destination.c(slot);
                }
                // For sync code 100 and category 4, every Commander.s cell whose item has the
                // removed slot id is emptied.
                if (syncTarget == 100 && category == 4) {
                    for (int row = 0; row < Commander.s.length; row++) {
                        for (int col = 0; col < Commander.s[row].length; col++) {
                            SceneManager mapItem = Commander.s[row][col];
                            if (mapItem.a != null && mapItem.a.p == slotId) {
                                mapItem.a = null;
                            }
                        }
                    }
                }
            } else if (action == 3) {
                long experience = packet.b().readLong();
                int mergeRate = packet.b().readInt();
                // Only sync code 100 carries level and the five Commander fields that follow. All
                // codes then read one trailing int into eG, so this order must match the wire.
                if (syncTarget == 100) {
                    short level = packet.b().readShort();
                    short finalLevel = level;
                    int finalMerge = mergeRate;
                    long finalExperience = experience;
                    // A drop is shown as a negative number. For example, an old eH of 1500 and a
                    // new one of 1200 shows "-300".
                    if (BattleScreen.a.eH > finalExperience) {
                        if (GameClient.D == GameClient.S || GameClient.D == GameClient.T) {
                            // Under D equal to S or T, the three values are drawn in rows at ab +
                            // 10, + 23 and + 36, which are 13 apart. Under D equal to G they are
                            // drawn at the unit, and Camera.E is set to 40 only for the second and
                            // third values.
                            FloatText.a("-" + (BattleScreen.a.eH - finalExperience), Ability.aa - 20, Ability.ab + 10, (byte) 10, BaseHandler.bI, 0);
                        } else if (GameClient.D == GameClient.G) {
                            BattleScreen.a("-" + (BattleScreen.a.eH - finalExperience), BattleScreen.a.cy, BattleScreen.a.cz - BattleScreen.a.cH, (byte) 10, BaseHandler.bI, 0);
                        }
                    }
                    if (BattleScreen.a.eF > finalMerge) {
                        if (GameClient.D == GameClient.S || GameClient.D == GameClient.T) {
                            FloatText.a("-" + (BattleScreen.a.eF - finalMerge), Ability.aa - 20, Ability.ab + 23, (byte) 10, BaseHandler.bI, 1);
                        } else if (GameClient.D == GameClient.G) {
                            BattleScreen.a("-" + (BattleScreen.a.eF - finalMerge), BattleScreen.a.cy, BattleScreen.a.cz - BattleScreen.a.cH, (byte) 10, BaseHandler.bI, 1);
                            Camera.E = 40;
                        }
                    }
                    if (Commander.M > finalLevel) {
                        if (GameClient.D == GameClient.S || GameClient.D == GameClient.T) {
                            FloatText.a("-" + (Commander.M - finalLevel), Ability.aa - 20, Ability.ab + 36, (byte) 10, BaseHandler.bI, 2);
                        } else if (GameClient.D == GameClient.G) {
                            BattleScreen.a("-" + (Commander.M - finalLevel), BattleScreen.a.cy, BattleScreen.a.cz - BattleScreen.a.cH, (byte) 10, BaseHandler.bI, 2);
                            Camera.E = 40;
                        }
                    }
                    // The new values are stored after the comparisons, because the comparisons
                    // need the old ones.
                    BattleScreen.a.eH = experience;
                    BattleScreen.a.eF = mergeRate;
                    Commander.M = level;
                    Commander.P = packet.b().readShort();
                    Commander.O = packet.b().readByte();
                    Commander.R = packet.b().readByte();
                    Commander.N = packet.b().readByte();
                    Commander.Q = packet.b().readByte();
                }
                BattleScreen.a.eG = packet.b().readInt();
            } else if (action == 6) {
                if (syncTarget == 100) {
                    Commander.I = packet.b().readShort();
                } else if (syncTarget == 99) {
                    Commander.J = packet.b().readShort();
                    // Under D equal to T, the new J is copied into the G field of each ability in
                    // GameClient.T.b whose F is 7.
                    if (GameClient.D == GameClient.T) {
                        for (int index = 0; index < GameClient.T.b.a(); index++) {
                            Ability bulletAbility = (Ability) GameClient.T.b.a(index);
                            if (bulletAbility.F == 7) {
                                bulletAbility.G = Commander.J;
                            }
                        }
                    }
                }
            }
            FloatText.a = true;
            // The am flag is cleared once Commander.l holds fewer entries than Commander.I.
            if (syncTarget == 100 && Commander.am) {
                int bulletCount = Commander.l.a();
                if (bulletCount < Commander.I) {
                    Commander.am = false;
                }
            }
            if (GameState.p && (GameClient.D == GameClient.S || GameClient.D == GameClient.T)) {
                ItemSlot.a(destination);
                GameState.p = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if the failure comes before the item is built, and the item as built so far if
     * it comes after. Callers only check for null. The shown callers always pass false for
     * buyMode.
     */
    private static MerchantItem readPotion(Packet packet, boolean buyMode, byte category) {
        MerchantItem item = null;
        try {
            short id = packet.b().readShort();
            short source = packet.b().readShort();
            MerchantItem prototype = null;
            // The prototype is found by the id written as a string, in W for category 4 and in Y
            // for category 8.
            if (category == 4) {
                prototype = (MerchantItem) ItemSlot.W.a(id + "");
            }
            if (category == 8) {
                prototype = (MerchantItem) ItemSlot.Y.a(id + "");
            }
            item = new MerchantItem(category, id, prototype.q, prototype.F, prototype.K);
            int itemAttack = prototype.n;
            short itemDefense = prototype.r;
            short itemGrade = prototype.R;
            short armorClass = prototype.a;
            short itemCount = prototype.Q;
            byte itemColor = prototype.M;
            String itemText = prototype.I;
            item.n = itemAttack;
            item.r = itemDefense;
            item.t = source;
            item.R = itemGrade;
            item.a = armorClass;
            item.Q = itemCount;
            item.M = itemColor;
            item.I = itemText;
            // u is 300 plus the colour byte M, so M 3 gives u 303.
            item.u = (short) (300 + item.M);
            // Items with y above 0 get a suffixed label. F "Cap" with y 2 gives "Cap +2".
            if (item.y > 0) {
                item.G = item.F + " +" + item.y;
            } else {
                item.G = item.F;
            }
            item.a(prototype.H, buyMode);
            SceneManager.b(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Reads, in order, a byte count, a UTF text, a status byte, a target short and an id short.
     */
    private static Monster readQuest(Packet packet) {
        Monster monster = null;
        try {
            byte count = packet.b().readByte();
            String text = packet.b().readUTF();
            byte status = packet.b().readByte();
            short targetId = packet.b().readShort();
            short NpcId = packet.b().readShort();
            monster = new Monster(count, NpcId, targetId, text, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monster;
    }

    /**
     * Reads a byte and a name. It then discards one byte, keeps the short after it and discards
     * one more short, to stay in step with the wire.
     */
    private static TooltipScreen readTitle(Packet packet) {
        TooltipScreen title = null;
        try {
            byte rawId = packet.b().readByte();
            String name = packet.b().readUTF();
            packet.b().readByte();
            short NpcId = packet.b().readShort();
            packet.b().readShort();
            title = new TooltipScreen(rawId, NpcId, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * The byte count sets the length of the array of shorts read next. A count of zero gives an
     * empty array.
     */
    private static Pet readNpc(Packet packet) {
        Pet npc = null;
        try {
            byte inventory = packet.b().readByte();
            String name = packet.b().readUTF();
            String position = packet.b().readUTF();
            short size = packet.b().readShort();
            byte count = packet.b().readByte();
            short[] mobState = new short[count];
            for (int index = 0; index < mobState.length; index++) {
                mobState[index] = packet.b().readShort();
            }
            npc = new Pet(inventory, size, name, position, mobState);
            npc.a(npc.H, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return npc;
    }

    /**
     * The header is looked up in ItemSlot.X by the category byte written as a string. The new
     * item's own category is always 7, and petType becomes its sixth constructor argument.
     */
    private static Equipment readPet(Packet packet, boolean alert) {
        Equipment equipment = null;
        try {
            byte category = packet.b().readByte();
            short petType = packet.b().readShort();
            Equipment header = (Equipment) ItemSlot.X.a(category + "");
            equipment = new Equipment((byte) 7, category, header.F, header.x, (byte) header.q, petType, header.n, header.r, header.K);
            equipment.a(header.H, alert);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equipment;
    }

    private static Armor readArmor(Packet packet) {
        Armor armor = null;
        try {
            short NpcId = packet.b().readShort();
            String name = packet.b().readUTF();
            byte category = packet.b().readByte();
            byte color = packet.b().readByte();
            short defense = packet.b().readShort();
            short price = packet.b().readShort();
            byte sellCount = packet.b().readByte();
            byte maxUse = packet.b().readByte();
            byte socketCount = packet.b().readByte();
            byte tier = packet.b().readByte();
            byte inSlot = packet.b().readByte();
            int expirationTime = packet.b().readInt();
            byte itemCount = packet.b().readByte();
            // A negative count byte makes this allocation throw. The exception is caught, and the
            // method returns null.
            ItemStack[] items = new ItemStack[itemCount];
            for (int index = 0; index < itemCount; index++) {
                byte itemRow = packet.b().readByte();
                short itemCol = packet.b().readShort();
                items[index] = new ItemStack(itemRow, itemCol);
            }
            byte itemCount2 = packet.b().readByte();
            // The combined array holds the first list followed by the second. With counts 2 and 3
            // it has length 5, and indices 2 to 4 get d = 4.
            ItemStack[] items2 = new ItemStack[itemCount + itemCount2];
            for (int index2 = 0; index2 < itemCount; index2++) {
                items2[index2] = new ItemStack(items[index2].a, items[index2].e);
            }
            for (int index3 = 0; index3 < itemCount2; index3++) {
                byte memberRole = packet.b().readByte();
                short memberState = packet.b().readShort();
                items2[index3 + itemCount] = new ItemStack(memberRole, memberState);
                items2[index3 + itemCount].d = 4;
            }
            byte extraCount = packet.b().readByte();
            byte requiredStatCount = packet.b().readByte();
            short[] requiredStats = new short[requiredStatCount];
            for (int index4 = 0; index4 < requiredStatCount; index4++) {
                requiredStats[index4] = packet.b().readShort();
            }
            armor = new Armor((byte) 3, NpcId, defense, name, socketCount);
            armor.s_2 = price;
            armor.L = category;
            armor.S = maxUse;
            armor.N = color;
            armor.y = sellCount;
            if (armor.y > 0) {
                armor.G = armor.F + " +" + armor.y;
            } else {
                armor.G = armor.F;
            }
            armor.A = extraCount;
            armor.D = requiredStats;
            armor.B = tier;
            // Tier 1 also sets K to 1. No other tier changes K here.
            if (armor.B == 1) {
                armor.K = 1;
            }
            armor.C = inSlot;
            armor.a(items2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return armor;
    }

    /**
     * Any failure is dropped without being printed and returns whatever was built. The short read
     * third becomes t, and the label is always Strings.ag.
     */
    private static Weapon readWeapon(Packet packet) {
        Weapon weapon = null;
        try {
            short NpcId = packet.b().readShort();
            String name = packet.b().readUTF();
            short defense = packet.b().readShort();
            weapon = new Weapon((byte) 5, NpcId, name);
            weapon.t = defense;
            weapon.a(Strings.ag, false);
        } catch (Exception e) {
        }
        return weapon;
    }

    public final void readPlayerState(Packet bullet) {
        // Sync code 100 enables the stat, slot-clearing and am handling inside readInventory that
        // the other codes skip.
        readInventory(bullet, Commander.l, (byte) 100);
    }

    public final void readMobState(Packet bullet) {
        // Sync code 99 is the only code whose action 6 updates Commander.J and the matching
        // abilities.
        readInventory(bullet, Commander.m, (byte) 99);
    }

    private void readNpcState(Packet packet) {
        // Sync code 110 has no special handling in readInventory, so action 6 reads nothing for
        // this list.
        readInventory(packet, Commander.n, (byte) 110);
    }

}
