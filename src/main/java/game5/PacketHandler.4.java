/*
 * Decodes incoming server packets and applies them to client game state: item quantities and
 * removal, unit SP/HP changes with floating text, unit mode state, a pending id list, unit action
 * commands that trigger effects, new entities, shop screens and menu lists. Each handler reads
 * fields from packet.reader() in a fixed order that must match the sender's layout, and often
 * stops reading once a lookup fails. They share state through static fields of Commander,
 * BattleScreen and GameClient rather than return values. Every handler catches all exceptions,
 * either silently or by printing the stack trace, so a short or malformed packet only leaves the
 * update partly applied.
 */
package game5;

import game5.com.silvershield.onepiece.ObjectList;
import game5.com.silvershield.onepiece.TextRenderer;

public final class PacketHandler extends BaseHandler {

    public static Button channel1;

    /**
     * Vertical lift in pixels for the next floating SP/HP text, cycling 0, 10, 20, 0 so texts from
     * consecutive packets do not overlap; only showHealthChange reads or changes it.
     */
    private int floatTextOffset = 0;

    public static void removeMob(Packet packet) {
        try {
            // Layout: uid short, then a quantity short; the second short is read only when the
            // lookup below succeeds.
            short uid = packet.reader().readShort();
            // The search is limited to Commander.listA with the byte 4 passed as the first
            // argument; a miss leaves all state untouched.
            Item slot = Item.find((byte) 4, uid, Commander.listA);
            if (slot != null) {
                short hp = packet.reader().readShort();
                slot.quantity = hp;
                // Only categories 1 and 2 are redrawn on the HUD; other categories still get their
                // quantity updated.
                if (slot.category == 1 || slot.category == 2) {
                    Hud.refreshItem(slot);
                }
                if (hp <= 0) {
                    // The session's picked item and slot are cleared whenever any matching item
                    // runs out, not only when that item was the picked one.
                    BattleScreen.session.pickedItem = null;
                    BattleScreen.session.pickedSlot = null;
                    Commander.listA.remove(slot);
                    // Siege state ends once the list shrinks below the threshold, e.g. threshold 5
                    // and size 4 after removal clears sieged; size 5 keeps it.
                    if (Commander.sieged) {
                        int count = Commander.listA.size();
                        if (count < Commander.siegeThreshold) {
                            Commander.sieged = false;
                        }
                    }
                    // Clears every direction pad that points at this uid, matching by uid rather
                    // than by reference, so copies of the item are cleared too.
                    for (int i = 0; i < Commander.slotsByDir.length; i++) {
                        for (int j = 0; j < Commander.slotsByDir[i].length; j++) {
                            Slot pad = Commander.slotsByDir[i][j];
                            if (pad.item != null && pad.item.uid == uid) {
                                pad.item = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void showHealthChange(Packet packet) {
        try {
            // Layout: uid, type, then SP current/max/delta ints, then HP current/max/delta ints
            // only when type is not 1.
            short uid = packet.reader().readShort();
            byte type = packet.reader().readByte();
            Unit target = Unit.find((int) uid, type);
            if (target != null && !target.isRemoved()) {
                // Current SP is stored for every found unit, but maxSp is updated only when the
                // delta is non-zero.
                target.sp = packet.reader().readInt();
                int max = packet.reader().readInt();
                int spHit = packet.reader().readInt();
                if (spHit != 0) {
                    // Formats the delta with an explicit sign for gains: -5 becomes "-5", 7
                    // becomes "+7".
                    String msg = new StringBuffer().append(spHit).toString();
                    if (spHit > 0) {
                        msg = new StringBuffer("+").append(spHit).toString();
                    }
                    target.maxSp = max;
                    if (target == BattleScreen.session) {
                        // Only the player's own unit gets a floating text, placed left of centre
                        // with style 3; for height 52 the lift is (52/4)*3 = 39 pixels plus
                        // floatTextOffset.
                        BattleScreen.addMessage(msg, target.x - 12, target.y - ((target.height / 4) * 3) - floatTextOffset, (byte) 3);
                    }
                    // A unit in action state 4 is reset whenever it takes a non-zero SP change.
                    if (target.actionState == 4) {
                        target.resetAction();
                    }
                }
                // Entries in listG are treated as Mail; for type 0 units with a matching uid,
                // setPosition receives the SP maximum, current SP and the unit's zoneId.
                for (int i = 0; i < Commander.listG.size(); i++) {
                    Mail skill = (Mail) Commander.listG.get(i);
                    if (skill.uid == uid && type == 0) {
                        skill.setPosition(max, target.sp, target.zoneId);
                    }
                }
                if (type != 1) {
                    // For type 1 the HP fields are absent from the packet, so this block must not
                    // read them.
                    target.hp = packet.reader().readInt();
                    max = packet.reader().readInt();
                    int hpHit = packet.reader().readInt();
                    if (hpHit != 0) {
                        String msg = new StringBuffer().append(hpHit).toString();
                        if (hpHit > 0) {
                            msg = new StringBuffer("+").append(hpHit).toString();
                        }
                        target.maxHp = max;
                        if (target == BattleScreen.session) {
                            // HP text sits right of centre with style 4, mirroring the SP text on
                            // the left.
                            BattleScreen.addMessage(msg, target.x + 12, target.y - ((target.height / 4) * 3) - floatTextOffset, (byte) 4);
                        }
                    }
                }
                // staggers successive floating texts vertically
                floatTextOffset += 10;
                if (floatTextOffset > 20) {
                    floatTextOffset = 0;
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void applyItemState(Packet packet) {
        try {
            byte mode, modeLevel, modeFlag;
            // All four header fields are read before the lookup; when the unit is missing the
            // trailing short and byte stay unread.
            short uid = packet.reader().readShort();
            mode = packet.reader().readByte();
            modeLevel = packet.reader().readByte();
            modeFlag = packet.reader().readByte();
            // Only type 0 units are looked up here.
            Unit target = Unit.find(uid, (byte) 0);
            if (target != null && !target.isRemoved()) {
                // The old mode is kept so the notice below can tell a switch on (old mode 0) from
                // a switch off (new mode 0).
                byte ot = target.mode;
                target.mode = mode;
                target.modeLevel = modeLevel;
                target.modeFlag = modeFlag;
                if (target == BattleScreen.session) {
                    // The on text is set first and overwritten when the new mode is 0.
                    GameClient.mainView.statusBar.text = Strings.modeOnStatus;
                    if (mode == 0) {
                        GameClient.mainView.statusBar.text = Strings.modeOffStatus;
                    }
                    if (Config.screenMode == 1) {
                        Camera.getInstance().onModeChanged(mode, (byte) 1);
                    }
                    if (ot == 0) {
                        Hud.showNotice(Strings.modeOnNotice, TextRenderer.defaultFont);
                    } else if (mode == 0) {
                        Hud.showNotice(Strings.modeOffNotice, TextRenderer.defaultFont);
                    }
                }
                // this value is read but not used
                packet.reader().readShort();
                target.modeRank = packet.reader().readByte();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadShortArray(Packet packet) {
        try {
            // The count is a signed byte, so at most 127 ids; a negative value makes the array
            // allocation throw, the empty catch swallows it and the previous array stays in place.
            byte count = packet.reader().readByte();
            // Replaces the whole array; nothing from an earlier packet is merged.
            Commander.pendingSkillIds = new short[count];
            for (int i = 0; i < count; i++) {
                Commander.pendingSkillIds[i] = packet.reader().readShort();
            }
        } catch (Exception ex) {
        }
    }

    public final void handleUnitAction(Packet packet) {
        try {
            byte cmd;
            // Every command starts with the same header: cmd, uid, unit type and a short
            // parameter; command-specific fields follow and are read inside each branch.
            cmd = packet.reader().readByte();
            short uid = packet.reader().readShort();
            byte type = packet.reader().readByte();
            short param = packet.reader().readShort();
            Unit target = Unit.find((int) uid, type);
            // An unknown or removed unit ends handling before any command-specific field is read.
            if (target == null || target.isRemoved()) {
                return;
            }

            if (cmd == 0) {
                if (target == BattleScreen.session) {
                    // For the player's own unit, phase 13 takes priority over zone 20 when
                    // choosing what to queue.
                    if (BattleScreen.phase == 13) {
                        BattleScreen.queueTarget(13, 0);
                    } else if (BattleScreen.session.zoneId == 20) {
                        BattleScreen.queueTarget(19, 0);
                    }

                    for (int i = 0; i < Commander.listA.size(); i++) {
                        Item bagItem = (Item) Commander.listA.get(i);
                        // Items owned by type 3 and matching the session's zone have their timed
                        // effects moved to state 4.
                        if (bagItem.ownerType == 3 && bagItem.ownerId == BattleScreen.session.zoneId) {
                            for (int j = 0; j < bagItem.effects.size(); j++) {
                                Effect ef = (Effect) bagItem.effects.get(j);
                                if (ef.kind == Effect.timedKind) {
                                    ef.state = 4;
                                }
                            }
                        }
                    }
                }
                // Command 0 plays its effect for any unit, not just the player, and returns
                // without reaching the other branches.
                BattleScreen.playEffect((short) 28, 0, target.x, target.y, target.direction, target.pose, (byte) target.layer, target);
                return;
            }

            if (cmd == 1) {
                // If the player is in a trade or shop screen, its menus are closed before the
                // action starts.
                if (target == BattleScreen.session && (GameClient.currentScreen == GameClient.tradeScreen || GameClient.currentScreen == GameClient.shopScreen)) {
                    GameClient.mainView.closeMenus();
                }
                target.setAction((byte) 3, (short) 165, (short) 0);
            } else if (cmd == 2) {
                short toCellX = packet.reader().readShort();
                short toCellY = packet.reader().readShort();
                // Cell coordinates are converted to pixels at 24 per cell, e.g. cell (5, 3)
                // becomes (120, 72); cells above 1365 overflow the short cast and wrap negative.
                target.x = (short) (toCellX * 24);
                target.y = (short) (toCellY * 24);
                target.setAction((byte) 3, (short) 17, param);
            } else if (cmd == 3) {
                BattleScreen.playEffect((short) 46, 0, target.x, target.y, target.direction, target.pose, (byte) target.layer, target);
            } else if (cmd == 4) {
                short toDir = packet.reader().readShort();
                byte spx = packet.reader().readByte();
                // Commands 4 and 5 read a direction short and a byte and pass the header parameter
                // through as the final argument.
                BattleScreen.playEffect((short) 96, 0, target.x, target.y, toDir, spx, (byte) target.layer, target, param);
            } else if (cmd == 5) {
                short toDir = packet.reader().readShort();
                byte spx = packet.reader().readByte();
                BattleScreen.playEffect((short) 97, 0, target.x, target.y, toDir, spx, (byte) target.layer, target, param);
            } else if (cmd == 6) {
                short vuid = packet.reader().readShort();
                byte type1 = packet.reader().readByte();
                // The victim is looked up with its own uid and type; the effect is drawn at the
                // victim's position but owned by the acting unit.
                Unit victim = Unit.find((int) vuid, type1);
                if (victim != null) {
                    BattleScreen.playEffect((short) 101, 0, victim.x, victim.y, victim.direction, victim.pose, (byte) 0, target);
                }
                // The actor's action is cleared even when the victim is not found.
                target.clearAction();
            } else if (cmd == 7) {
                BattleScreen.playEffect((short) 101, 0, target.x, target.y, target.direction, target.pose, (byte) 0, target);
            } else if (cmd == 8) {
                // Commands 8 and 9 read one extra byte and pass it as the second effect argument.
                BattleScreen.playEffect((short) 104, packet.reader().readByte(), target.x, target.y, target.direction, target.pose, (byte) 0, target);
            } else if (cmd == 9) {
                BattleScreen.playEffect((short) 105, packet.reader().readByte(), target.x, target.y, target.direction, target.pose, (byte) 0, target);
            } else if (cmd == 10) {
                BattleScreen.playEffect((short) 106, 0, target.x, target.y, target.direction, target.pose, (byte) 0, target);
            } else if (cmd == 11) {
                // Command values outside 0 to 11 fall through and do nothing.
                BattleScreen.playEffect((short) 115, 0, target.x, target.y, 0, (byte) 0, target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void createEntities(Packet packet) {
        try {
            // Entities are created one at a time; if a read fails midway, those already added stay
            // in the scene and the rest are dropped.
            byte count = packet.reader().readByte();
            for (int i = 0; i < count; i++) {
                short uid = packet.reader().readShort();
                String name = packet.reader().readUTF();
                String title = packet.reader().readUTF();
                String classTitle = packet.reader().readUTF();
                short hpCur = packet.reader().readShort();
                short hpMax = packet.reader().readShort();
                byte camp = packet.reader().readByte();
                byte force = packet.reader().readByte();
                byte r = packet.reader().readByte();
                byte g = packet.reader().readByte();
                byte b = packet.reader().readByte();

                // The r, g and b bytes go to the constructor; b also selects which layout follows.
                Enemy2 mob = new Enemy2(name, title, uid, hpCur, hpMax, r, g, b);
                mob.state = camp;
                mob.classTitle = classTitle;
                mob.force = force;

                // A non-zero b means a sprite-and-parts layout follows; zero means only a pid and
                // kind byte follow.
                if (b != 0) {
                    short kindSprite = packet.reader().readShort();
                    short titleUid = packet.reader().readShort();
                    mob.spriteId = kindSprite;
                    mob.titleId = titleUid;
                    mob.height = 52;
                    mob.width = 26;
                    // Screen mode 4 widens the entity's width from 26 to 100.
                    if (Config.screenMode == 4) {
                        mob.width = 100;
                    }

                    byte kindCount = packet.reader().readByte();
                    short[] kinds = new short[kindCount];
                    for (int ki = 0; ki < kinds.length; ki++) {
                        // Every part defaults to -1 so that slots whose flag is not 1 stay empty:
                        // kindCount 3 with flags 1, 0, 1 gives [id0, -1, id2].
                        kinds[ki] = -1;
                    }
                    for (int ki = 0; ki < kindCount; ki++) {
                        byte typeExt = packet.reader().readByte();
                        if (typeExt == 1) {
                            kinds[ki] = packet.reader().readShort();
                        }
                    }
                    mob.setParts(kinds);
                } else {
                    byte pid = packet.reader().readByte();
                    byte kind = packet.reader().readByte();
                    mob.setKind(pid, kind);
                }

                // The entity is marked ready before it is added to the scene and initialised.
                mob.pending = false;
                mob.ready = true;
                BattleScreen.addEntity(mob);
                mob.init();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void handleShopOpen(Packet packet) {
        try {
            // Header: shop type, title, item kind, count; the item kind decides how each entry is
            // parsed.
            byte type0 = packet.reader().readByte();
            String title = packet.reader().readUTF();
            byte itemKind = packet.reader().readByte();
            short count = packet.reader().readShort();
            ObjectList items = new ObjectList();

            // Kinds 4 and 8 use the price fields already on the item: a positive price shows gold,
            // otherwise the premium price shows gems.
            if (itemKind == 4 || itemKind == 8) {
                for (int i = 0; i < count; i++) {
                    Item item = readPotion(packet, true, itemKind);
                    if (item != null) {
                        if (item.price > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(Strings.goldUnit).toString(), (byte) 5);
                        } else {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.premiumPrice).append(" ").append(Strings.gemUnit).toString(), (byte) 5);
                        }
                        items.add(item);
                    }
                }
            } else if (itemKind == 3) {
                for (int i = 0; i < count; i++) {
                    Item item = readArmor(packet);
                    // Price type and price are read even when readArmor returns null, keeping the
                    // reader aligned for the next entry.
                    byte priceTyp = packet.reader().readByte();
                    int price = packet.reader().readInt();
                    if (item != null) {
                        item.price = price;
                        // Price type 0 means gold and any other value means gems.
                        item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(priceTyp == (byte) 0 ? Strings.goldUnit : Strings.gemUnit).toString(), (byte) 5);
                        items.add(item);
                    }
                }
            } else if (itemKind == 7) {
                for (int i = 0; i < count; i++) {
                    Item item = readPet(packet, true);
                    if (item != null) {
                        if (item.price > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(Strings.goldUnit).toString(), (byte) 5);
                        } else {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.premiumPrice).append(" ").append(Strings.gemUnit).toString(), (byte) 5);
                        }
                        items.add(item);
                    }
                }
            } else if (itemKind == 102) {
                for (int i = 0; i < count; i++) {
                    Monster m = readQuest(packet);
                    Item item = m;
                    int price = packet.reader().readInt();
                    short premiumPrice = packet.reader().readShort();

                    if (item != null) {
                        item.price = price;
                        item.premiumPrice = premiumPrice;
                        if (item.price > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(Strings.goldUnit).toString(), (byte) 5);
                        } else if (item.premiumPrice > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.premiumPrice).append(" ").append(Strings.gemUnit).toString(), (byte) 5);
                        } else {
                            // Free outfits are marked owned only when the session's outfit id in
                            // the item's slot index equals the item's model id; the loop matches
                            // only at k == slotIndex.
                            boolean owned = false;
                            if (BattleScreen.session.outfitIds != null) {
                                for (int k = 0; k < BattleScreen.session.outfitIds.length; k++) {
                                    if (k == item.slotIndex && item.modelId == BattleScreen.session.outfitIds[k]) {
                                        item.setLabel(Strings.ownedLabel, (byte) 4);
                                        item.labelState = 1;
                                        owned = true;
                                    }
                                }
                            }
                            if (!owned) {
                                item.setLabel(Strings.notOwnedLabel, (byte) 1);
                                item.labelState = 1;
                            }
                        }
                        items.add(item);
                    }
                }
                // The camera is reloaded only after outfit lists.
                Camera.getInstance().reload();
            } else if (itemKind == 103) {
                for (int i = 0; i < count; i++) {
                    TooltipScreen t = readTitle(packet);
                    Item item = t;
                    int price = packet.reader().readInt();
                    short premiumPrice = packet.reader().readShort();

                    if (item != null) {
                        item.price = price;
                        item.premiumPrice = premiumPrice;
                        if (item.price > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(Strings.goldUnit).toString(), (byte) 5);
                        } else if (item.premiumPrice > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.premiumPrice).append(" ").append(Strings.gemUnit).toString(), (byte) 5);
                        } else {
                            if (item.typeId == BattleScreen.session.titleId) {
                                item.setLabel(Strings.ownedLabel, (byte) 4);
                                item.labelState = 4;
                            } else {
                                item.setLabel(Strings.notOwnedLabel, (byte) 1);
                                item.labelState = 1;
                            }
                        }
                        items.add(item);
                    }
                }
            } else if (itemKind == 105) {
                for (int i = 0; i < count; i++) {
                    Pet pet = readNpc(packet);
                    Item item = pet;
                    int price = packet.reader().readInt();
                    short premiumPrice = packet.reader().readShort();

                    if (item != null) {
                        item.price = price;
                        item.premiumPrice = premiumPrice;
                        if (item.price > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(Strings.goldUnit).toString(), (byte) 5);
                        } else if (item.premiumPrice > 0) {
                            item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.premiumPrice).append(" ").append(Strings.gemUnit).toString(), (byte) 5);
                        } else {
                            // A price of -1 with no premium price marks the pet unavailable;
                            // otherwise it is owned only if it is the selected pet.
                            if (item.price == -1) {
                                item.setLabel(Strings.unavailableLabel, (byte) 6);
                                item.labelState = 6;
                            } else {
                                if (item.uid == Commander.selectedPetId) {
                                    item.setLabel(Strings.ownedLabel, (byte) 4);
                                    item.labelState = 4;
                                } else {
                                    item.setLabel(Strings.notOwnedLabel, (byte) 1);
                                    item.labelState = 1;
                                }
                            }
                        }
                        items.add(item);
                    }
                }
            } else if (itemKind == 107) {
                for (int i = 0; i < count; i++) {
                    short id = packet.reader().readShort();
                    short pos = packet.reader().readShort();
                    String baseName = packet.reader().readUTF();
                    String extName = packet.reader().readUTF();
                    short slot = packet.reader().readShort();

                    // Entries of kind 107 carry no price fields, so a label is set only if the
                    // constructor already gave the item a price.
                    MerchantItem mi = new MerchantItem(id, pos, baseName, extName, slot);
                    Item item = mi;
                    if (item.price > 0) {
                        item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.price).append(" ").append(Strings.goldUnit).toString(), (byte) 5);
                    } else if (item.premiumPrice > 0) {
                        item.setLabel(new StringBuffer(String.valueOf(Strings.pricePrefix)).append(" ").append(item.premiumPrice).append(" ").append(Strings.gemUnit).toString(), (byte) 5);
                    }
                    items.add(item);
                }
            }

            Window shopWin = null;
            // A new screen object replaces GameClient.shopScreen on every open.
            GameClient.shopScreen = new Refresh(Panel2.defaultSkin, (byte) 0);

            ObjectList wins = new ObjectList();
            // Shop type 110 shows a single pane with a freshly built bag panel; kind 107 also uses
            // a single pane; every other case puts the shared tab bar first.
            if (type0 == 110) {
                GameClient.shopScreen.singlePane = true;
                GameClient.bagPanel = new Panel(Strings.bagTitle, Commander.bagItems, (byte) 4, Panel2.defaultSkin);
                GameClient.bagPanel.build();
                wins.add(GameClient.bagPanel);
            } else {
                if (itemKind == 107) {
                    GameClient.shopScreen.singlePane = true;
                } else {
                    wins.add(GameClient.shopTabs);
                }
            }

            // Shop type 99 builds a trade window from Commander.tradeItems and ignores the parsed
            // item list; all other types show the parsed items in a dialog.
            if (type0 == 99) {
                GameClient.shopTabs.setMode((byte) 2);
                Trade win = new Trade(title, Commander.tradeItems, Panel2.defaultSkin);
                // The trade button is created with the window, but no reference to it is kept.
                new Button(Strings.tradeLabel, 2, win);
                Trade.chooseButton = new Button(Strings.chooseLabel, 4, win);
                Trade.chooseAltButton = new Button(Strings.chooseLabel, 11, win);
                Trade.lockButton = new Button(Strings.lockLabel, 7, win);
                Trade.confirmButton = new Button(Strings.confirmLabel, 9, win);
                win.closeButton = new Button(Strings.closeLabel, 10, win);
                wins.add(win);
            } else {
                GameClient.shopTabs.setMode((byte) 1);
                Dialog3 dialog = new Dialog3(title, items, type0, Panel2.defaultSkin);
                shopWin = dialog;
                dialog.build();
                wins.add(shopWin);
            }
            new StringBuffer(">>>>>>>>>>typeshop=").append(type0).toString();
            // Content is set before the owner is assigned and the screen opened.
            GameClient.shopScreen.setContent(wins);
            // Merchant lists (kind 107) start on tab 0; all others start on tab 1.
            if (itemKind != 107) {
                GameClient.shopScreen.startTab = 1;
            } else {
                GameClient.shopScreen.startTab = 0;
            }
            GameClient.shopScreen.setOwner(GameClient.mainView);
            // Focus starts on the first window for trades and on the second otherwise.
            if (type0 == 99) {
                GameClient.shopScreen.focusIndex = 0;
            } else {
                GameClient.shopScreen.focusIndex = 1;
            }
            GameClient.shopScreen.open();
            // Only shop type 101 activates the dialog right after opening.
            if (type0 == 101 && shopWin != null) {
                shopWin.activate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void handleMenuList(Packet packet) {
        try {
            // Header: menu type, self id, a byte id, content text and line count; each line is a
            // label followed by extra fields depending on the type.
            byte type = packet.reader().readByte();
            short selfID = packet.reader().readShort();
            byte strID = packet.reader().readByte();
            String content = packet.reader().readUTF();
            byte linesCount = packet.reader().readByte();

            ObjectList btns = new ObjectList();
            for (int i = 0; i < linesCount; i++) {
                Button btn = new Button(packet.reader().readUTF(), null);
                Item item;
                if (type == 1) {
                    byte state = packet.reader().readByte();
                    byte quest = packet.reader().readByte();
                    // A negative state means the line gets no quest icon, only the colour.
                    if (state >= 0) {
                        btn.setIcon(questIcon, 1, state, 0);
                    }
                    btn.setColor(colorFor(quest));
                } else if (type == 3) {
                    short itemTypeID = packet.reader().readShort();
                    byte itemType = packet.reader().readByte();
                    Item tmpItem = null;
                    if (itemType == 7) {
                        // Templates are keyed by the decimal string of the id, e.g. 42 becomes
                        // "42"; only item type 7 is looked up, and a miss leaves the button
                        // without an item.
                        tmpItem = (Equipment) Item.templates.get(new StringBuffer().append(itemTypeID).toString());
                    }
                    if (tmpItem != null) {
                        item = new Item(itemType, tmpItem.typeId, (short) 0);
                        btn.setItem(item);
                    }
                } else if (type == 4) {
                    short itemTypeID = packet.reader().readShort();
                    item = new Item((byte) 104, itemTypeID, (short) 0);
                    btn.setItem(item);
                } else if (type == 5) {
                    short itemTypeID = packet.reader().readShort();
                    // Types 5 and 6 use the line index as the second argument, so each button's
                    // item carries its position in the list.
                    item = new Item((byte) 100, (short) i, itemTypeID, (short) 0, (byte) 0, (byte) 0);
                    btn.setItem(item);
                } else if (type == 6) {
                    short itemTypeID = packet.reader().readShort();
                    byte quest = packet.reader().readByte();
                    item = new Item((byte) 100, (short) i, itemTypeID, (short) 0, (byte) 0, (byte) 0);
                    btn.setItem(item);
                    btn.setColor(colorFor(quest));
                }
                btns.add(btn);
            }

            // Type 2 lines carry no extra fields and are shown as a list with an empty title;
            // strID is stored as the list id.
            if (type == 2) {
                GameClient.menuDialog.showList(btns, "", selfID, (byte) 2, false, 0, true);
                GameClient.menuDialog.listId = strID;
            } else {
                // Other types open a menu whose button code is 4 for quest-style menus (type 1)
                // and 2 otherwise.
                int btnID = 2;
                if (type == 1) {
                    btnID = 4;
                }
                GameClient.menuDialog.showMenu(btns, btnID, strID, selfID, content);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
