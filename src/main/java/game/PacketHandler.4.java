/*
 * Decodes server messages from a PacketReader's data stream and applies them to shared static game
 * state: inventory and shortcut slots, actors found by id and type, item definitions added to the
 * world, and the shop and dialog screens. Each handler reads its fields in a fixed order that must
 * match the sender's layout. Several fields are read only when a type byte selects them, so one
 * misread field shifts every field after it. Every handler catches its own exceptions, so a
 * malformed message ends only that handler. The one instance field, textOffset, staggers the
 * floating hp/mp text across successive applyHpDelta calls.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.Palette;

/**
 * Reacts to messages received from the server.
 */
public final class PacketHandler extends BaseModule {

    /**
     * Vertical offset subtracted from the y of the floating text. It advances 0, 10, 20 and then
     * back to 0 (30 is over 20), but only on calls of applyHpDelta that find a live actor.
     */
    private int textOffset = 0;

    /**
     * Reads an item id and a new quantity, then updates the matching inventory sprite. When the
     * quantity reaches zero or below, the item is removed from the inventory, the hero's selection
     * is cleared, the full flag is re-evaluated and shortcut slots holding that id are emptied.
     */
    public static void despawnPlayer(PacketReader reader) {
        try {
            short entityId = reader.data().readShort();

            // Only Player.inventory is searched. If nothing matches, the handler returns before
            // the quantity short is read, so that short is left in the stream.
            Sprite entity = Sprite.find((byte) 4, entityId, Player.inventory);
            if (entity == null) {
                return;
            }

            short hp = reader.data().readShort();
            entity.quantity = hp;
            // Only sprites of category 1 or 2 have a HUD entry refreshed. Others just get the new
            // quantity stored.
            if (entity.category == 1 || entity.category == 2) {
                Hud.refreshItem(entity);
            }

            if (hp <= 0) {
                // The hero's selection and selected action are cleared whenever an item runs out,
                // whether or not it was the selected one.
                World.hero.selectedItem = null;
                World.hero.selectedItemAction = null;

                Player.inventory.remove(entity);
                // This handler only clears the flag, it never sets it. For example, with capacity
                // 20 and 20 items, one removal leaves 19 < 20, so inventoryFull becomes false.
                if (Player.inventoryFull
                        && Player.inventory.size() < Player.inventoryCapacity) {
                    Player.inventoryFull = false;
                }

                // Clear any shortcut slot referencing the removed item.
                for (int r = 0; r < Player.shortcuts.length; r++) {
                    for (int c = 0; c < Player.shortcuts[r].length; c++) {
                        TargetSelector slot = Player.shortcuts[r][c];
                        // Slots are matched by item id, and empty slots are skipped. The loop
                        // visits every slot, so several shortcuts bound to the same id are all
                        // cleared.
                        if (slot.item == null || slot.item.id != entityId) {
                            continue;
                        }
                        slot.item = null;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads an actor id and type, then new hp, previous hp and hp delta. When the type is not 1,
     * the same triple follows for mp. Nonzero deltas record the old value on the actor and, for
     * the hero, show signed floating text. If the actor is missing or gone, the handler returns
     * with the rest of the message unread and textOffset unchanged.
     */
    public final void applyHpDelta(PacketReader reader) {
        try {
            int entityId = reader.data().readShort();
            byte type = reader.data().readByte();

            Actor actor = Actor.find(entityId, type);
            if (actor == null || actor.isGone()) {
                return;
            }

            // The new hp is stored before the old value and the delta are read, so hp is updated
            // even when the delta is zero.
            actor.hp = reader.data().readInt();
            int oldHp = reader.data().readInt();
            int hpDelta = reader.data().readInt();
            if (hpDelta != 0) {
                // Negative numbers already carry their minus sign, so only positives get a prefix.
                // A delta of 15 gives "+15" and a delta of -7 gives "-7".
                String text = "" + hpDelta;
                if (hpDelta > 0) {
                    text = "+" + hpDelta;
                }
                actor.hpChange = oldHp;
                if (actor == World.hero) {
                    // The hp text sits 12 px left of the actor and three quarters of its height
                    // above it, using integer division. With height 50: 50/4 = 12, 12*3 = 36, so y
                    // = posY - 36 - textOffset.
                    World.showFloatingText(text, actor.posX - 12, actor.posY - (actor.height / 4) * 3 - textOffset, (byte) 3);
                }
                // Actors of kind 4 refresh their animation whenever their hp changes.
                if (actor.kind == 4) {
                    actor.updateAnimation();
                }
            }

            // For type 0 actors, every mail with a matching mailId gets the old hp, the new hp and
            // the level. For other types the loop runs but changes nothing.
            for (int m = 0; m < Player.mails.size(); m++) {
                Mail mail = (Mail) Player.mails.get(m);
                if (mail.mailId == entityId && type == 0) {
                    mail.setCoords(oldHp, actor.hp, actor.level);
                }
            }

            // The mp triple exists in the message only for types other than 1. Reading it for type
            // 1 would consume bytes that belong to the next message.
            if (type != 1) {
                actor.mp = reader.data().readInt();
                int oldMp = reader.data().readInt();
                int mpDelta = reader.data().readInt();
                if (mpDelta != 0) {
                    String text = "" + mpDelta;
                    if (mpDelta > 0) {
                        text = "+" + mpDelta;
                    }
                    actor.mpChange = oldMp;
                    if (actor == World.hero) {
                        // The mp text mirrors the hp text at +12 px, so both values appear side by
                        // side over the hero.
                        World.showFloatingText(text, actor.posX + 12, actor.posY - (actor.height / 4) * 3 - textOffset, (byte) 4);
                    }
                }
            }
            // The offset advances once per call, after both texts, so consecutive updates stack at
            // three heights instead of overlapping.
            textOffset += 10;
            if (textOffset > 20) {
                textOffset = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads an actor id, stance, facing and flags, then updates a type 0 actor. For the hero it
     * also updates the mode button label, notifies effects on device type 1 and shows a
     * stance-change message. Its last two fields are read only after the lookup succeeds.
     */
    public static void updateEntityState(PacketReader reader) {
        try {
            short entityId = reader.data().readShort();
            byte stance = reader.data().readByte();
            byte facing = reader.data().readByte();
            byte flags = reader.data().readByte();

            Actor actor = Actor.find(entityId, (byte) 0);
            if (actor == null || actor.isGone()) {
                return;
            }

            // The previous stance is captured before it is overwritten, because the message shown
            // below depends on the transition.
            int oldStance = actor.stance;
            actor.stance = stance;
            actor.facing = facing;
            actor.flags = flags;

            if (actor == World.hero) {
                // The label defaults to the active text and is replaced only when the new stance
                // is 0.
                WorldScreen.gameScreen.modeButton.label = Text.stanceActiveLabel;
                if (stance == 0) {
                    WorldScreen.gameScreen.modeButton.label = Text.stanceNeutralLabel;
                }

                if (Config.deviceType == 1) {
                    EffectManager.getInstance().onStanceChanged(stance, (byte) 1);
                }

                // The leave message is shown whenever the previous stance was 0. The neutral
                // message is shown only when a nonzero stance becomes 0. Other transitions show
                // nothing.
                if (oldStance == 0) {
                    Hud.showMessage(Text.stanceLeftNeutralMsg, Palette.highlight);
                } else if (stance == 0) {
                    Hud.showMessage(Text.stanceNeutralMsg, Palette.highlight);
                }
            }

            // This short is consumed only to reach the rank byte that follows it.
            reader.data().readShort(); // unused
            actor.rank = reader.data().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a byte count followed by that many shorts, which replace Player.knownIds wholesale.
     * Because the count is a signed byte, at most 127 ids arrive. A negative count makes the array
     * allocation throw before the assignment, so the previous array stays in place.
     */
    public static void readKnownIds(PacketReader reader) {
        try {
            byte count = reader.data().readByte();
            Player.knownIds = new short[count];
            for (int i = 0; i < count; i++) {
                Player.knownIds[i] = reader.data().readShort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads an action id, actor id, actor type and an extra short, then dispatches on the action
     * id. Actions 2, 4, 5, 6, 8 and 9 read further fields of their own. Unlisted action ids do
     * nothing, as does a missing or gone actor.
     */
    public final void handleActionEvent(PacketReader reader) {
        try {
            byte actionId = reader.data().readByte();
            short value = reader.data().readShort();
            byte entityType = reader.data().readByte();
            short extra = reader.data().readShort();

            Actor actor = Actor.find(value, entityType);
            if (actor == null || actor.isGone()) {
                return;
            }

            switch (actionId) {
                case 11:
                    World.spawnSimpleEffect((short) 115, 0, actor.posX, actor.posY, 0, (byte) 0, actor);
                    break;
                case 0:
                    if (actor == World.hero) {
                        // Scene 13 takes priority: the level-20 hint appears only outside that
                        // scene.
                        if (World.sceneId == 13) {
                            World.showHint(13, 0);
                        } else if (World.hero.level == 20) {
                            World.showHint(19, 0);
                        }

                        // For inventory sprites of kind 3 whose required level equals the hero's
                        // current level, every TYPE_MATCH entry is set to state 4.
                        for (int i = 0; i < Player.inventory.size(); i++) {
                            Sprite s = (Sprite) Player.inventory.get(i);
                            if (s.kind == 3 && s.requiredLevel == World.hero.level) {
                                for (int j = 0; j < s.entries.size(); j++) {
                                    ItemSlot item = (ItemSlot) s.entries.get(j);
                                    if (item.type == ItemSlot.TYPE_MATCH) {
                                        item.state = 4;
                                    }
                                }
                            }
                        }
                    }

                    World.spawnEffect((short) 28, 0, actor.posX, actor.posY, actor.dirX, actor.dirY, (byte) actor.direction, actor);
                    break;
                case 2:
                    // Coordinates arrive in units of 24 px, so 10 becomes 240. The short cast
                    // wraps values above 1365, because 1366 * 24 = 32784 exceeds 32767.
                    short x = (short) (reader.data().readShort() * 24);
                    short y = (short) (reader.data().readShort() * 24);
                    actor.posX = x;
                    actor.posY = y;
                    // The extra short read in the header is passed on to playAction here.
                    actor.playAction((byte) 3, (short) 17, extra);
                    break;
                case 3:
                    World.spawnEffect((short) 46, 0, actor.posX, actor.posY, actor.dirX, actor.dirY, (byte) actor.direction, actor);
                    break;
                case 1:
                    // If the hero is on the trade or shop screen, the game screen is reactivated
                    // before the action plays.
                    if (actor == World.hero && (WorldScreen.current == WorldScreen.tradeScreen || WorldScreen.current == WorldScreen.shopScreen)) {
                        WorldScreen.gameScreen.activate();
                    }
                    actor.playAction((byte) 3, (short) 165, (short) 0);
                    break;
                case 4:
                    // A short and a byte follow in the message and are passed, together with
                    // extra, to spawnLinkedEffect. Action 5 uses the same layout.
                    short createX = reader.data().readShort();
                    byte createZ = reader.data().readByte();
                    World.spawnLinkedEffect((short) 96, 0, actor.posX, actor.posY, createX, createZ, (byte) actor.direction, actor, extra);
                    break;
                case 5:
                    short warpX = reader.data().readShort();
                    byte warpZ = reader.data().readByte();
                    World.spawnLinkedEffect((short) 97, 0, actor.posX, actor.posY, warpX, warpZ, (byte) actor.direction, actor, extra);
                    break;
                case 6:
                    int targetId = reader.data().readShort();
                    byte targetType = reader.data().readByte();
                    // The effect is placed at the target but owned by the acting actor.
                    // resetAnimation runs even when the target is not found.
                    Actor target = Actor.find(targetId, targetType);
                    if (target != null) {
                        World.spawnEffect((short) 101, 0, target.posX, target.posY, target.dirX, target.dirY, (byte) 0, actor);
                    }
                    actor.resetAnimation();
                    break;
                case 7:
                    World.spawnEffect((short) 101, 0, actor.posX, actor.posY, actor.dirX, actor.dirY, (byte) 0, actor);
                    break;
                case 8:
                    // The byte read here becomes the second argument of spawnEffect. Action 9 uses
                    // the same layout.
                    World.spawnEffect((short) 104, reader.data().readByte(), actor.posX, actor.posY, actor.dirX, actor.dirY, (byte) 0, actor);
                    break;
                case 9:
                    World.spawnEffect((short) 105, reader.data().readByte(), actor.posX, actor.posY, actor.dirX, actor.dirY, (byte) 0, actor);
                    break;
                case 10:
                    World.spawnEffect((short) 106, 0, actor.posX, actor.posY, actor.dirX, actor.dirY, (byte) 0, actor);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a byte count of item definition records. Each record has a fixed header followed by a
     * tail chosen by its type byte. Every definition is added to the world through World.addActor
     * and then initialised with init().
     */
    public static void loadItemDefs(PacketReader reader) {
        try {
            byte count = reader.data().readByte();
            for (int i = 0; i < count; i++) {
                short id = reader.data().readShort();
                String name = reader.data().readUTF();
                String description = reader.data().readUTF();
                String equipAni = reader.data().readUTF();
                short plusDef = reader.data().readShort();
                short plusDam = reader.data().readShort();
                byte rarity = reader.data().readByte();
                byte action = reader.data().readByte();
                byte mainSkill = reader.data().readByte();
                byte bonusTypes = reader.data().readByte();
                byte type = reader.data().readByte();

                ItemDef def = new ItemDef(name, description, id, plusDef, plusDam, mainSkill, bonusTypes, type);
                def.rarity = rarity;
                def.equipAnimation = equipAni;
                def.action = action;

                // Nonzero types carry body and outfit ids, a 26x52 size (width 100 on device type
                // 4) and an optional-ingredient list. Type 0 carries only two look bytes.
                if (type != 0) {
                    def.bodyId = reader.data().readShort();
                    def.outfitId = reader.data().readShort();
                    def.height = 52;
                    def.width = 26;
                    if (Config.deviceType == 4) {
                        def.width = 100;
                    }

                    byte blueprintCount = reader.data().readByte();
                    // Every entry starts at -1, and a short follows only when its flag byte is 1.
                    // With three entries flagged 1, 0, 1 and values 5 and 9, the result is [5, -1,
                    // 9].
                    short[] ingredients = new short[blueprintCount];
                    for (int j = 0; j < ingredients.length; j++) {
                        ingredients[j] = -1;
                    }
                    for (int j = 0; j < blueprintCount; j++) {
                        byte set = reader.data().readByte();
                        if (set == 1) {
                            ingredients[j] = reader.data().readShort();
                        }
                    }
                    def.setEquipment(ingredients);
                } else {
                    // Java evaluates arguments left to right, so the first byte in the stream
                    // becomes the first argument.
                    def.setLook(reader.data().readByte(), reader.data().readByte());
                }

                // These flags are set before World.addActor, and init() runs only after the
                // definition is in the world.
                def.loaded = false;
                def.active = true;
                World.addActor(def);
                def.init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a message type, title, list type and entry count, then decodes the entries with the
     * layout that the list type selects. It then builds a new shop screen with a header and either
     * a Store (message 99) or a ShopPanel, and opens it.
     */
    public final void openShop(PacketReader packetReader) {
        try {
            byte msgType = packetReader.data().readByte();
            String title = packetReader.data().readUTF();
            byte type = packetReader.data().readByte();
            short count = packetReader.data().readShort();
            EntityList items = new EntityList();
            if (type == 4 || type == 8) {
                for (int i = 0; i < count; i++) {
                    Sprite item = readItemStack(packetReader, true, type);
                    if (item != null) {
                        // A positive price is shown in the main unit. Otherwise the alternate
                        // price is shown in the alternate unit, even when that is zero.
                        if (item.price > 0) {
                            item.setCaption("" + Text.priceLabel + " " + item.price + " " + Text.priceUnit, (byte) 5);
                        } else {
                            item.setCaption("" + Text.priceLabel + " " + item.altPrice + " " + Text.altPriceUnit, (byte) 5);
                        }
                        items.add(item);
                    }
                }
            } else if (type == 3) {
                for (int i = 0; i < count; i++) {
                    Sprite buff = readTitle(packetReader);
                    // The buy-time byte and cost int are read even when readTitle returns null, so
                    // the stream stays aligned. A buy time of 0 selects the main unit.
                    byte buyTime = packetReader.data().readByte();
                    int cost = packetReader.data().readInt();
                    if (buff != null) {
                        buff.price = cost;
                        buff.setCaption("" + Text.priceLabel + " " + buff.price + " " + (buyTime == 0 ? Text.priceUnit : Text.altPriceUnit), (byte) 5);
                        items.add(buff);
                    }
                }
            } else if (type == 7) {
                for (int i = 0; i < count; i++) {
                    Sprite skill = readSkill(packetReader, true);
                    if (skill != null) {
                        if (skill.price > 0) {
                            skill.setCaption("" + Text.priceLabel + " " + skill.price + " " + Text.priceUnit, (byte) 5);
                        } else {
                            skill.setCaption("" + Text.priceLabel + " " + skill.altPrice + " " + Text.altPriceUnit, (byte) 5);
                        }
                        items.add(skill);
                    }
                }
            } else if (type == 102) {
                for (int i = 0; i < count; i++) {
                    Sprite buff = readBuff(packetReader);
                    // The prices are read before the null check below, so the record is consumed
                    // even when buff is null.
                    int price = packetReader.data().readInt();
                    short altPrice = packetReader.data().readShort();
                    if (buff != null) {
                        buff.price = price;
                        buff.altPrice = altPrice;
                        if (buff.price > 0) {
                            buff.setCaption("" + Text.priceLabel + " " + buff.price + " " + Text.priceUnit, (byte) 5);
                        } else {
                            if (buff.altPrice > 0) {
                                buff.setCaption("" + Text.priceLabel + " " + buff.altPrice + " " + Text.altPriceUnit, (byte) 5);
                            } else {
                                // A free entry counts as in use only when the hero's equipment
                                // slot at partIndex holds partId. With no equipment array it is
                                // shown as available. Both outcomes set status 1.
                                boolean active = false;
                                if (World.hero.equipment != null) {
                                    for (int c = 0; c < World.hero.equipment.length; c++) {
                                        if (c == buff.partIndex && buff.partId == World.hero.equipment[c]) {
                                            buff.setCaption(Text.inUseLabel, (byte) 4);
                                            buff.status = 1;
                                            active = true;
                                        }
                                    }
                                }
                                if (!active) {
                                    buff.setCaption(Text.availableLabel, (byte) 1);
                                    buff.status = 1;
                                }
                            }
                        }
                        items.add(buff);
                    }
                }
                // Effects are reloaded once, after the whole list of type 102 entries has been
                // decoded.
                EffectManager.getInstance().reload();
            } else if (type == 103) {
                for (int i = 0; i < count; i++) {
                    Sprite equip = readEquipment(packetReader);
                    int price = packetReader.data().readInt();
                    short altPrice = packetReader.data().readShort();
                    if (equip != null) {
                        equip.price = price;
                        equip.altPrice = altPrice;
                        if (equip.price > 0) {
                            equip.setCaption("" + Text.priceLabel + " " + equip.price + " " + Text.priceUnit, (byte) 5);
                        } else {
                            if (equip.altPrice > 0) {
                                equip.setCaption("" + Text.priceLabel + " " + equip.altPrice + " " + Text.altPriceUnit, (byte) 5);
                            } else {
                                // A free outfit is in use (status 4) when its code equals the
                                // hero's outfitId, and available (status 1) otherwise.
                                if (equip.code == World.hero.outfitId) {
                                    equip.setCaption(Text.inUseLabel, (byte) 4);
                                    equip.status = 4;
                                } else {
                                    equip.setCaption(Text.availableLabel, (byte) 1);
                                    equip.status = 1;
                                }
                            }
                        }
                        items.add(equip);
                    }
                }
            } else if (type == 105) {
                for (int i = 0; i < count; i++) {
                    Sprite recipe = readRecipe(packetReader);
                    int price = packetReader.data().readInt();
                    short altPrice = packetReader.data().readShort();
                    if (recipe != null) {
                        recipe.price = price;
                        recipe.altPrice = altPrice;
                        if (recipe.price > 0) {
                            recipe.setCaption("" + Text.priceLabel + " " + recipe.price + " " + Text.priceUnit, (byte) 5);
                        } else {
                            if (recipe.altPrice > 0) {
                                recipe.setCaption("" + Text.priceLabel + " " + recipe.altPrice + " " + Text.altPriceUnit, (byte) 5);
                            } else {
                                // Checks run in order: positive price, positive alternate price,
                                // price -1, then active id. For example, price -1 with alternate
                                // price 0 shows the locked caption with status 6. Price 0,
                                // alternate price 0 and id equal to Player.activeId show the
                                // in-use caption.
                                if (recipe.price == -1) {
                                    recipe.setCaption(Text.lockedLabel, (byte) 6);
                                    recipe.status = 6;
                                } else {
                                    if (recipe.id == Player.activeId) {
                                        recipe.setCaption(Text.inUseLabel, (byte) 4);
                                        recipe.status = 4;
                                    } else {
                                        recipe.setCaption(Text.availableLabel, (byte) 1);
                                        recipe.status = 1;
                                    }
                                }
                            }
                        }
                        items.add(recipe);
                    }
                }
            } else if (type == 107) {
                // Type 107 records are decoded inline into a Potion. The Potion is always added.
                // When neither price is positive, no caption is set here.
                for (int i = 0; i < count; i++) {
                    short skillId = packetReader.data().readShort();
                    short rate = packetReader.data().readShort();
                    String spawnSkillName = packetReader.data().readUTF();
                    String description = packetReader.data().readUTF();
                    short cost = packetReader.data().readShort();
                    Potion chance = new Potion(skillId, rate, spawnSkillName, description, cost);
                    if (chance.price > 0) {
                        chance.setCaption("" + Text.priceLabel + " " + chance.price + " " + Text.priceUnit, (byte) 5);
                    } else if (chance.altPrice > 0) {
                        chance.setCaption("" + Text.priceLabel + " " + chance.altPrice + " " + Text.altPriceUnit, (byte) 5);
                    }
                    items.add(chance);
                }
            }
            // This stays null on the Store path, so the final activation applies only to a
            // ShopPanel.
            Painter verticalList = null;
            // Every message builds a fresh shop screen, which replaces whatever screen was
            // referenced before.
            WorldScreen.shopScreen = new WeaponSheet(Ability.INSTANCE, (byte) 0);
            EntityList shopElements = new EntityList();
            // The header is the info panel for message 110, nothing for list type 107, and the
            // shared shop tabs otherwise. Message 110 takes precedence.
            if (msgType == 110) {
                WorldScreen.shopScreen.hideTabs = true;
                WorldScreen.infoPanel = new InfoPanel(Text.infoTitle, Player.infoText, (byte) 4, Ability.INSTANCE);
                WorldScreen.infoPanel.build();
                shopElements.add(WorldScreen.infoPanel);
            } else if (type == 107) {
                WorldScreen.shopScreen.hideTabs = true;
            } else {
                shopElements.add(WorldScreen.shopTabs);
            }

            // Message 99 builds its Store from Player.storeStock and does not use the items list
            // decoded above. Its buttons are kept in static Store fields, plus closeButton on the
            // instance.
            if (msgType == 99) {
                WorldScreen.shopTabs.setMode((byte) 2);
                Store transaction = new Store(title, Player.storeStock, Ability.INSTANCE);
                new Button(Text.selectLabel, 2, transaction);
                Store.buyButton = new Button(Text.okLabel, 4, transaction);
                Store.sellButton = new Button(Text.okLabel, 11, transaction);
                Store.repairButton = new Button(Text.upgradeLabel, 7, transaction);
                Store.exitButton = new Button(Text.backLabel, 9, transaction);
                transaction.closeButton = new Button(Text.closeLabel, 10, transaction);
                shopElements.add(transaction);
            } else {
                WorldScreen.shopTabs.setMode((byte) 1);
                ShopPanel action = new ShopPanel(title, items, msgType, Ability.INSTANCE);
                verticalList = action;
                action.build();
                shopElements.add(verticalList);
            }
            new StringBuffer(">>>>>>>>>>typeshop=").append(msgType).toString();

            WorldScreen.shopScreen.setContent(shopElements);
            // List type 107 uses tab mode 0 and every other list type uses 1.
            if (type != 107) {
                WorldScreen.shopScreen.tabMode = 1;
            } else {
                WorldScreen.shopScreen.tabMode = 0;
            }

            WorldScreen.shopScreen.setReturnScreen(WorldScreen.gameScreen);
            // Message 99 starts the selection at element 0 of the content, and other messages
            // start it at element 1.
            if (msgType == 99) {
                WorldScreen.shopScreen.selectedIndex = 0;
            } else {
                WorldScreen.shopScreen.selectedIndex = 1;
            }

            // Content, tab mode, return screen and selection are all set before the screen opens.
            WorldScreen.shopScreen.open();

            // Only message 101 activates the list, and only after the screen has opened.
            if (msgType == 101 && verticalList != null) {
                verticalList.activate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a dialog type, npc type, id, question and button count. Each button has its text plus
     * fields selected by the dialog type. Type 2 shows a list and stores the id as the selection.
     * Other types show a menu with the question text.
     */
    public final void openDialog(PacketReader packetReader) {
        try {
            byte type = packetReader.data().readByte();
            short npcType = packetReader.data().readShort();
            byte id = packetReader.data().readByte();
            String question = packetReader.data().readUTF();
            byte buttonCount = packetReader.data().readByte();
            EntityList buttons = new EntityList();
            for (int i = 0; i < buttonCount; i++) {
                String text = packetReader.data().readUTF();
                Button b = new Button(text, null);
                if (type == 1) {
                    // Type 1 buttons carry an icon byte and a status byte. A negative icon id
                    // skips the icon, but the status is still applied.
                    byte menuIconId = packetReader.data().readByte();
                    byte status = packetReader.data().readByte();
                    if (type == 1 && menuIconId >= 0) {
                        b.setIcon(BaseModule.iconSheet, 1, menuIconId, 0);
                    }

                    b.setStatus(BaseModule.toStatus(status));
                } else if (type == 3) {
                    short iconId = packetReader.data().readShort();
                    byte kind = packetReader.data().readByte();
                    Skill skill = null;
                    // Only kind 7 looks the skill up in the registry, keyed by the decimal text of
                    // the short, so 42 becomes "42". With no skill found, the button gets no item.
                    if (kind == 7) {
                        skill = (Skill) Sprite.registry.get("" + iconId);
                    }
                    if (skill != null) {
                        b.setItem(new Sprite(kind, skill.code, (short) 0));
                    }
                } else if (type == 4) {
                    short iconId = packetReader.data().readShort();
                    b.setItem(new Sprite((byte) 104, iconId, (short) 0));
                } else if (type == 5) {
                    short iconId = packetReader.data().readShort();
                    // Types 5 and 6 pass the loop index as the sprite's second argument, so each
                    // button's item carries its own position.
                    b.setItem(new Sprite((byte) 100, (short) i, iconId, (short) 0, (byte) 0, (byte) 0));
                } else if (type == 6) {
                    short iconId = packetReader.data().readShort();
                    byte status = packetReader.data().readByte();
                    b.setItem(new Sprite((byte) 100, (short) i, iconId, (short) 0, (byte) 0, (byte) 0));
                    b.setStatus(BaseModule.toStatus(status));
                }
                buttons.add(b);
            }

            if (type == 2) {
                // The list form shows an empty string instead of the question, and the id is
                // stored into selectedId after the list is shown.
                WorldScreen.dialog.showList(buttons, "", npcType, (byte) 2, false, 0, true);
                WorldScreen.dialog.selectedId = id;
            } else {
                // Type 1 menus use 4 and all other menu types use 2.
                int clr = type == 1 ? 4 : 2;
                WorldScreen.dialog.showMenu(buttons, clr, id, npcType, question);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
