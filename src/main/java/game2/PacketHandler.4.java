/*
 * Packet handlers that read fields from a packet's stream in a fixed order and apply them to
 * shared client state. They cover summon counts, an actor's hp, mp, armor and shield, actor state
 * bytes, a table of target ids, actor action effects, enemy definitions, shop screens and option
 * dialogs. Every handler reads straight into the static state of Unit, GameScreen and Game, and
 * relies on the server writing fields in the same order it reads them. Each handler catches its
 * own exceptions, so a failed read stops the handler part way and leaves the updates already made
 * in place. Only pendingCount is kept per instance, and it carries a stagger offset from one
 * hp/mp/shield update to the next.
 */
package game2;

/**
 * The instance methods here use pendingCount; the static handlers depend only on the packet and
 * global state.
 */
public final class PacketHandler extends Gfx {

    public static ActionButton actionSlot;

    /**
     * Pixel offset subtracted from the y of floating text, cycling 0, 10, 20, then back to 0 on
     * successive handleItemDuration calls: 0 becomes 10, 10 becomes 20, 20 becomes 30, and 30 is
     * above 20 so it resets to 0.
     */
    private int pendingCount = 0;

    /**
     * Reads a summon id and finds it in Unit.summons with type 4. Only when the summon is found is
     * the second short, the new count, read. Exceptions are swallowed with no output.
     */
    public static void handleMapChange(Packet packet) {
        try {
            short id = packet.stream().readShort();
            Item2 item = Item2.find((byte) 4, id, Unit.summons);
            if (item != null) {
                short value = packet.stream().readShort();
                item.count = value;
                // Focus is set before the removal check, so a category 1 or 2 summon gets camera
                // focus even when its new count removes it.
                if (item.category == 1 || item.category == 2) {
                    Camera.setFocus(item);
                }
                // Any non-positive count removes the summon: -1 removes it just as 0 does. Both
                // minion references on the player are cleared first.
                if (value <= 0) {
                    GameScreen.state.primaryMinion = null;
                    GameScreen.state.secondaryMinion = null;
                    Unit.summons.removeItem(item);
                    int count;
                    // The size is taken after removeItem, so it already reflects the removal. For
                    // example, with maxMana 5, dropping from 5 summons to 4 clears the alarmed
                    // flag.
                    if (Unit.alarmed && (count = Unit.summons.size()) < Unit.maxMana) {
                        Unit.alarmed = false;
                    }
                    // Walks every row of the possibly jagged slot array. Every slot whose screen
                    // code equals the removed id is detached, not only the first match.
                    for (int i = 0; i < Unit.weaponSlots.length; i++) {
                        for (int j = 0; j < Unit.weaponSlots[i].length; j++) {
                            ScreenHolder slot;
                            if ((slot = Unit.weaponSlots[i][j]).screen != null
                                    && slot.screen.code == id) {
                                slot.screen = null;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads actor id and type, then hp, mp and an mp change as ints. Unless type is 1, it also
     * reads armor, shield and a shield change. When the actor is missing or dead, none of the
     * later fields are read.
     */
    public final void handleItemDuration(Packet packet) {
        try {
            short id = packet.stream().readShort();
            byte type = packet.stream().readByte();
            Entity2 entity;
            if ((entity = Entity2.findActor(id, type)) != null && !entity.isDead()) {
                entity.hp = packet.stream().readInt();
                int mp = packet.stream().readInt();
                int mpChange;
                if ((mpChange = packet.stream().readInt()) != 0) {
                    // A negative number already carries its sign, so only positive changes get a
                    // prefix: 15 becomes "+15" and -7 stays "-7".
                    String text = new StringBuffer().append(mpChange).toString();
                    if (mpChange > 0) {
                        text = new StringBuffer("+").append(mpChange).toString();
                    }
                    // The new mp is stored only when the change is nonzero. With a zero change the
                    // entity keeps its old mp, although the value was still read.
                    entity.mp = mp;
                    if (entity == GameScreen.state) {
                        // Floating text is shown only for the local player. Mp text sits 12 pixels
                        // left of centre and shield text 12 right. The y value is posY minus three
                        // quarters of height minus pendingCount, using integer division: height
                        // 42, posY 200 and pendingCount 10 give 42/4 = 10, times 3 = 30, so 200 -
                        // 30 - 10 = 160.
                        GameScreen.addFloatingText(text, entity.posX - 12,
                                entity.posY - entity.height / 4 * 3 - pendingCount, (byte) 3);
                    }
                    // Kind 4 entities run update after an mp change.
                    if (entity.kind == 4) {
                        entity.update();
                    }
                }
                // Each inbox message with this id is updated with the mp read from the packet,
                // whether or not it was stored on the entity. This happens only for type 0 actors.
                for (int i = 0; i < Unit.inbox.size(); i++) {
                    Message message;
                    if ((message = (Message) Unit.inbox.get(i)).id == id && type == 0) {
                        message.setPosition(mp, entity.hp, entity.typeId);
                    }
                }
                // For type 1 the three trailing ints (armor, shield, shield change) are not read.
                if (type != 1) {
                    entity.armor = packet.stream().readInt();
                    int shieldValue = packet.stream().readInt();
                    int shieldChange;
                    if ((shieldChange = packet.stream().readInt()) != 0) {
                        String text = new StringBuffer().append(shieldChange).toString();
                        if (shieldChange > 0) {
                            text = new StringBuffer("+").append(shieldChange).toString();
                        }
                        // As with mp, shield is stored only when its change is nonzero.
                        entity.shield = shieldValue;
                        if (entity == GameScreen.state) {
                            GameScreen.addFloatingText(text, entity.posX + 12,
                                    entity.posY - entity.height / 4 * 3 - pendingCount, (byte) 4);
                        }
                    }
                }
                // stagger consecutive floating texts vertically
                pendingCount += 10;
                if (pendingCount > 20) {
                    pendingCount = 0;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads id and three state bytes, then looks up the actor as type 0. The trailing short and
     * direction byte are read only when the actor exists and is alive. On an early return they
     * stay unread.
     */
    public static void handleItemRemove(Packet packet) {
        try {
            short id = packet.stream().readShort();
            byte state = packet.stream().readByte();
            byte subState = packet.stream().readByte();
            byte extraState = packet.stream().readByte();
            Entity2 entity;
            if ((entity = Entity2.findActor(id, (byte) 0)) == null || entity.isDead()) {
                return;
            }
            // The previous state is kept before it is overwritten, because the notice below
            // depends on the transition.
            byte lastState = entity.lastState;
            entity.lastState = state;
            entity.subState = subState;
            entity.extraState = extraState;
            if (entity == GameScreen.state) {
                // Idle text is the default and is replaced by active text only when the new state
                // is 0.
                Game.hud.statusPanel.text = Strings.statusIdle;
                if (state == 0) {
                    Game.hud.statusPanel.text = Strings.statusActive;
                }
                // Only when AppState.detail is 1 is the new state passed on to NetClient.setMode
                // with 1.
                if (AppState.detail == 1) {
                    NetClient.getInstance().setMode(state, (byte) 1);
                }
                // A previous state of 0 shows buyText whatever the new state is. Otherwise a new
                // state of 0 shows sellText. For example, 0 to 3 shows buyText, 2 to 0 shows
                // sellText, and 2 to 3 shows nothing.
                if (lastState == 0) {
                    Camera.showMessage(Strings.buyText, game2.com.silvershield.onepiece.Assets.notice);
                }
                else if (state == 0) {
                    Camera.showMessage(Strings.sellText, game2.com.silvershield.onepiece.Assets.notice);
                }
            }
            // This short is read and discarded so the stream reaches the direction byte.
            packet.stream().readShort();
            entity.direction = packet.stream().readByte();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces Unit.pendingTargetIds with a count byte followed by that many shorts. The count is
     * signed, so a byte above 127 is negative and array creation throws before the assignment,
     * leaving the old table. A read failure part way leaves the new array zero-filled past that
     * point. Failures are silent.
     */
    public static void loadShortTable(Packet packet) {
        try {
            byte count;
            Unit.pendingTargetIds = new short[count = packet.stream().readByte()];
            for (int i = 0; i < count; i++) {
                Unit.pendingTargetIds[i] = packet.stream().readShort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Header is action byte, actor id short, side byte and extra short. Some actions read more
     * fields after it. A missing or dead actor returns before any of them are read, and an action
     * number outside 0 to 11 does nothing.
     */
    public final void handleEntityAction(Packet packet) {
        try {
            byte action = packet.stream().readByte();
            short id = packet.stream().readShort();
            byte side = packet.stream().readByte();
            short extra = packet.stream().readShort();
            Entity2 entity;
            if ((entity = Entity2.findActor(id, side)) == null || entity.isDead()) {
                return;
            }
            switch (action) {
                case 0:
                    if (entity == GameScreen.state) {
                        // The frameTick check comes first, so popup 13 wins over popup 19 when
                        // both conditions hold.
                        if (GameScreen.frameTick == 13) {
                            GameScreen.addScorePopup(13, 0);
                        } else if (GameScreen.state.typeId == 20) {
                        	GameScreen.addScorePopup(19, 0);
                        }
                        
                        // For the local player, every summon of kindCode 3 owned by the player's
                        // typeId has each of its TARGET_KIND parts set to state 4.
                        for (int i = 0; i<Unit.summons.size(); i++) {
                    		Item2 item = (Item2) Unit.summons.get(i);
                    		if (item.kindCode == 3 && item.ownerId == GameScreen.state.typeId) {
                    			for (int j = 0; j<item.children.size(); j++) {
                    				Part part = (Part) item.children.get(j);
                    				if (part.kind == Part.TARGET_KIND) {
                    					part.state = 4;
                    				}
                    			}
                    		}
                    	}
                    	
                    }
                    // Effect 28 is spawned for any actor, not only the local player.
                    GameScreen.spawnEffect((short) 28, 0, entity.posX, entity.posY, entity.angle, entity.param, (byte) entity.team, entity);
                    break;
                case 1:
                    // The HUD is refreshed only for the local player, and only when Game.state is
                    // STATE_PLAY or equals the current shopScreen.
                    if (entity == GameScreen.state && (Game.state == Game.STATE_PLAY
                            || Game.state == Game.shopScreen)) {
                        Game.hud.refresh();
                    }
                    entity.playAnimation((byte) 3, (short) 165, (short) 0);
                    break;
                case 2:
                    // server sends tile coordinates
                    short x = (short) (packet.stream().readShort() * 24);
                    short y = (short) (packet.stream().readShort() * 24);
                    entity.posX = x;
                    entity.posY = y;
                    // The header's extra short is passed to the animation.
                    entity.playAnimation((byte) 3, (short) 17, extra);
                    break;
                case 3:
                    GameScreen.spawnEffect((short) 46, 0, entity.posX, entity.posY, entity.angle, entity.param, (byte) entity.team, entity);
                    break;
                case 4:
                {
                    // Actions 4 and 5 read a short and a byte as the effect target and also pass
                    // the header's extra. The braces scope the locals, so both cases can use the
                    // same names.
                    short targetX = packet.stream().readShort();
                    byte targetY = packet.stream().readByte();
                    GameScreen.spawnEffect((short) 96, 0, entity.posX, entity.posY, targetX, targetY, (byte) entity.team, entity, extra);
                    break;
                }
                case 5:
                {
                    short targetX = packet.stream().readShort();
                    byte targetY = packet.stream().readByte();
                    GameScreen.spawnEffect((short) 97, 0, entity.posX, entity.posY, targetX, targetY, (byte) entity.team, entity, extra);
                    break;
                }
                case 6:
                    Entity2 other;
                    // Java evaluates arguments left to right, so the second actor's id short is
                    // read before its type byte. Effect 101 is placed at that actor's position but
                    // still belongs to the first actor.
                    if ((other = Entity2.findActor(packet.stream().readShort(), packet.stream().readByte())) != null) {
                        GameScreen.spawnEffect((short) 101, 0, other.posX, other.posY, other.angle, other.param, (byte) 0, entity);
                    }
                    // finish runs on the first actor whether or not the second was found.
                    entity.finish();
                    break;
                case 7:
                    GameScreen.spawnEffect((short) 101, 0, entity.posX, entity.posY, entity.angle, entity.param, (byte) 0, entity);
                    break;
                case 8:
                    // Actions 8 and 9 read one more byte and pass it as the second argument of
                    // spawnEffect.
                    GameScreen.spawnEffect((short) 104, packet.stream().readByte(),
                            entity.posX, entity.posY, entity.angle, entity.param, (byte) 0, entity);
                    break;
                case 9:
                    GameScreen.spawnEffect((short) 105, packet.stream().readByte(),
                            entity.posX, entity.posY, entity.angle, entity.param, (byte) 0, entity);
                    break;
                case 10:
                    GameScreen.spawnEffect((short) 106, 0, entity.posX, entity.posY, entity.angle, entity.param, (byte) 0, entity);
                    break;
                case 11:
                    // Action 11 uses the spawnEffect overload without angle and param, and passes
                    // 0 and team 0 instead.
                    GameScreen.spawnEffect((short) 115, 0, entity.posX, entity.posY, 0, (byte) 0, entity);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a count byte, then one enemy record per count: id, three strings, width, height, five
     * bytes, and then a tail whose shape depends on extraByte. Each record becomes an Enemy3 that
     * is added to the screen and then initialised. An exception stops the loop, and records
     * already added stay in place.
     */
    public static void loadItemDefinitions(Packet packet) {
        try {
            byte count = packet.stream().readByte();
            for (int i = 0; i < count; i++) {
                short id = packet.stream().readShort();
                String name = packet.stream().readUTF();
                String detail = packet.stream().readUTF();
                String label = packet.stream().readUTF();
                short width = packet.stream().readShort();
                short height = packet.stream().readShort();
                byte stateByte = packet.stream().readByte();
                byte rankByte = packet.stream().readByte();
                byte kindByte = packet.stream().readByte();
                byte flagByte = packet.stream().readByte();
                byte extraByte = packet.stream().readByte();
                Enemy3 enemy;
                (enemy = new Enemy3(name, detail, id, width, height, kindByte, flagByte, extraByte)).state = stateByte;
                enemy.label = label;
                enemy.rank = rankByte;
                // A nonzero extraByte means the tail holds spriteWidth, code and a slot table. The
                // size is then forced to 26×52, or 100 wide when AppState.detail is 4, overriding
                // the sizes read earlier.
                if (extraByte != 0) {
                    enemy.spriteWidth = packet.stream().readShort();
                    enemy.code = packet.stream().readShort();
                    enemy.height = 52;
                    enemy.width = 26;
                    if (AppState.detail == 4) {
                        enemy.width = 100;
                    }
                    byte slotCount;
                    // Every slot starts at -1, and only a flag byte of exactly 1 is followed by a
                    // short. For example, count 3 with flags 1, 0, 1 reads two shorts a and b,
                    // giving [a, -1, b].
                    short[] slots = new short[slotCount = packet.stream().readByte()];
                    for (int j = 0; j < slots.length; j++) {
                        slots[j] = -1;
                    }
                    for (int j = 0; j < slotCount; j++) {
                        byte slotFlag;
                        if ((slotFlag = packet.stream().readByte()) == 1) {
                            slots[j] = packet.stream().readShort();
                        }
                    }
                    enemy.setSlots(slots);
                } else {
                    // With extraByte 0 the tail is two bytes, which are read left to right into
                    // setAnim.
                    enemy.setAnim(packet.stream().readByte(), packet.stream().readByte());
                }
                // Visibility and active flags are set before addUnit, and init runs only after the
                // enemy is on the screen.
                enemy.hidden = false;
                enemy.active = true;
                GameScreen.addUnit(enemy);
                enemy.init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header is shop type, shop name, item type and a short count. Item records are then parsed by
     * item type into a Group. After that a new shopScreen is built: a map screen for shop type
     * 110, a ShopPanel for 99, or otherwise an ItemMenu over the parsed items. Its mode and layout
     * are then set and it is shown.
     */
    public final void openShop(Packet packet) {
        try {
            byte shopType = packet.stream().readByte();
            String shopName = packet.stream().readUTF();
            byte itemType = packet.stream().readByte();
            short count = packet.stream().readShort();
            game2.com.silvershield.onepiece.Group items = new game2.com.silvershield.onepiece.Group();
            // Types 4 and 8 use readEquipItem. A positive gold shows gold with the first unit;
            // otherwise silver shows with the second unit. For example, gold 0 and silver 50 give
            // currency + " 50 " + secondUnit.
            if (itemType == 4 || itemType == 8) {
                for (int i = 0; i < count; i++) {
                    Item2 item;
                    if ((item = readEquipItem(packet, true, itemType)) != null) {
                        if (item.gold > 0) {
                            item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(Strings.firstUnit).toString(), (byte) 5);
                        } else {
                            item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.silver).append(" ").append(Strings.secondUnit).toString(), (byte) 5);
                        }
                        items.add(item);
                    }
                }
            } else {
                if (itemType == 3) {
                    for (int i = 0; i < count; i++) {
                        Item2 item = readWeaponItem(packet);
                        // The cost type and value are read even when the item is null, so the
                        // stream stays aligned. A cost type of 0 labels the price with the first
                        // unit and anything else with the second unit.
                        byte costType = packet.stream().readByte();
                        int costValue = packet.stream().readInt();

                        if (item != null) {
                            item.gold = costValue;
                            item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(costType == 0 ? Strings.firstUnit : Strings.secondUnit).toString(), (byte) 5);
                            items.add(item);
                        }
                    }
                } else {
                    boolean found;
                    // Type 7 reads each record with readItemSkill and labels the price in the same
                    // gold-then-silver way as types 4 and 8.
                    if (itemType == 7) {
                        for (int i = 0; i < count; i++) {
                            Item2 item;
                            if ((item = readItemSkill(packet, true)) != null) {
                                if (item.gold > 0) {
                                    item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(Strings.firstUnit).toString(), (byte) 5);
                                } else {
                                    item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.silver).append(" ").append(Strings.secondUnit).toString(), (byte) 5);
                                }
                                items.add(item);
                            }
                        }
                    } else {
                        if (itemType == 102) {
                            for (int i = 0; i < count; i++) {
                                Item2 item;
                                // The two price fields are read before the null check, so the
                                // record is consumed even when item is null.
                                item = readItemBase(packet);
                                int gold = packet.stream().readInt();
                                short silver = packet.stream().readShort();
                                if (item != null) {
                                    item.gold = gold;
                                    item.silver = silver;
                                    if (item.gold > 0) {
                                        item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(Strings.firstUnit).toString(), (byte) 5);
                                    } else if (item.silver > 0) {
                                        item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.silver).append(" ").append(Strings.secondUnit).toString(), (byte) 5);
                                    } else {
                                        // Reset for each item. A free item, with gold and silver
                                        // both 0, counts as equipped only when the player's
                                        // slotValues entry at item.slot equals item.value. A slot
                                        // outside the array's range never matches.
                                        found = false;
                                        if (GameScreen.state.slotValues != null) {
                                            for (int k = 0; k < GameScreen.state.slotValues.length; k++) {
                                                if (k == item.slot && item.value == GameScreen.state.slotValues[k]) {
                                                    item.setMessage(Strings.equippedText, (byte) 4);
                                                    // Both the equipped and the no-effect outcomes in
                                                    // this branch set flag 1.
                                                    item.flag = 1;
                                                    found = true;
                                                }
                                            }
                                        }
                                        if (!found) {
                                            item.setMessage(Strings.noEffectText, (byte) 1);
                                            item.flag = 1;
                                        }
                                    }
                                    items.add(item);
                                }
                            }
                            // The NetClient refresh follows only the type 102 list.
                            NetClient.getInstance().refresh();
                        } else if (itemType == 103) {
                            for (int i = 0; i < count; i++) {
                                Item2 item;
                                item = readItemBasic(packet);
                                int gold = packet.stream().readInt();
                                short silver = packet.stream().readShort();
                                if (item != null) {
                                    item.gold = gold;
                                    item.silver = silver;
                                    if (item.gold > 0) {
                                        item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(Strings.firstUnit).toString(), (byte) 5);
                                    } else if (item.silver > 0) {
                                        item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.silver).append(" ").append(Strings.secondUnit).toString(), (byte) 5);
                                    } else {
                                        // For type 103, a free item is equipped only when its
                                        // owner equals the player's code. Equipped gets flag 4;
                                        // otherwise no-effect gets flag 1.
                                        if (item.owner == GameScreen.state.code) {
                                            item.setMessage(Strings.equippedText, (byte) 4);
                                            item.flag = 4;
                                        } else {
                                            item.setMessage(Strings.noEffectText, (byte) 1);
                                            item.flag = 1;
                                        }
                                    }
                                    items.add(item);
                                }
                            }
                        } else if (itemType == 105) {
                            for (int i = 0; i < count; i++) {
                                Item2 item;
                                item = readSkillGroup(packet);
                                int gold = packet.stream().readInt();
                                short silver = packet.stream().readShort();
                                if (item != null) {
                                    item.gold = gold;
                                    item.silver = silver;
                                    if (item.gold > 0) {
                                        item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(Strings.firstUnit).toString(), (byte) 5);
                                    } else if (item.silver > 0) {
                                        item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.silver).append(" ").append(Strings.secondUnit).toString(), (byte) 5);
                                    } else if (item.gold == -1) {
                                        item.setMessage(Strings.lockedText, (byte) 6);
                                        item.flag = 6;
                                    } else if (item.code == Unit.pendingCountCode) {
                                        item.setMessage(Strings.equippedText, (byte) 4);
                                        item.flag = 4;
                                    } else {
                                        item.setMessage(Strings.noEffectText, (byte) 1);
                                        item.flag = 1;
                                    }
                                    items.add(item);
                                }
                            }
                        } else if (itemType == 107) {
                            for (int i = 0; i < count; i++) {
                                Item2 item;
                                // Type 107 records are read inline into a SkillItem. A price label
                                // is set only when the constructed item's gold or silver is
                                // positive, and no flag is set. An unlisted item type reads no
                                // records and leaves the list empty.
                                short sheetId = packet.stream().readShort();
                                short value = packet.stream().readShort();
                                String name = packet.stream().readUTF();
                                String detail = packet.stream().readUTF();
                                short cost = packet.stream().readShort();
                                item = new SkillItem(sheetId, value, name, detail, cost);
                                
                                if (item.gold > 0) {
                                    item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.gold).append(" ").append(Strings.firstUnit).toString(), (byte) 5);
                                } else if (item.silver > 0) {
                                    item.setMessage(new StringBuffer(String.valueOf(Strings.currency)).append(" ").append(item.silver).append(" ").append(Strings.secondUnit).toString(), (byte) 5);
                                }
                                items.add(item);
                            }
                        }
                    }
                }
            }
            ItemFlags menu = null;
            // A new renderer replaces Game.shopScreen on every call.
            Game.shopScreen = new TextRenderer(Panel.defaultStyle, (byte) 0);
            game2.com.silvershield.onepiece.Group children = new game2.com.silvershield.onepiece.Group();
            // Shop type 110 shows a map screen built on Unit.mapEntries in place of the top menu.
            // Any other shop type adds the top menu, except item type 107, which instead marks the
            // screen loaded.
            if (shopType == 110) {
                Game.shopScreen.loaded = true;
                (Game.mapScreen = new MapScreen(Strings.mapTitle, Unit.mapEntries, (byte) 4, Panel.defaultStyle)).show();
                children.add(Game.mapScreen);
            } else {
                if (itemType != 107) {
                    children.add(Game.topMenu);
                } else {
                    Game.shopScreen.loaded = true;
                }
            }
            // Shop type 99 builds a ShopPanel on Unit.shopEntries, so the items parsed above are
            // not shown. Menu stays null in this case.
            if (shopType == 99) {
                Game.topMenu.setMenu((byte) 2);
                ShopPanel shop;
                ItemFlags shopFlags = shop = new ShopPanel(shopName, Unit.shopEntries, Panel.defaultStyle);
                new ActionButton(Strings.closeLabel, 2, shopFlags);
                ShopPanel.buyButton = new ActionButton(Strings.tradeLabel, 4, shopFlags);
                ShopPanel.sellButton = new ActionButton(Strings.tradeLabel, 11, shopFlags);
                ShopPanel.exitButton = new ActionButton(Strings.equipLabel, 7, shopFlags);
                ShopPanel.infoButton = new ActionButton(Strings.useLabel, 9, shopFlags);
                shopFlags.closeButton = new ActionButton(Strings.backLabel, 10, shopFlags);
                children.add(shop);
            } else {
                // Any other shop type shows the parsed items in an ItemMenu, which receives the
                // shop type.
                Game.topMenu.setMenu((byte) 1);
                ItemMenu itemMenu = new ItemMenu(shopName, items, shopType, Panel.defaultStyle);
                menu = itemMenu;
                itemMenu.show();
                children.add(menu);
            }

            new StringBuffer(">>>>>>>>>>typeshop=").append(shopType).toString();

            Game.shopScreen.setChildren(children);
            // Item type 107 uses mode 0 and all others use 1. Layout 0 belongs to shop type 99
            // only.
            if (itemType != 107) {
                Game.shopScreen.mode = 1;
            } else {
                Game.shopScreen.mode = 0;
            }
            Game.shopScreen.setOwner(Game.hud);
            if (shopType == 99) {
                Game.shopScreen.layout = 0;
            } else {
                Game.shopScreen.layout = 1;
            }
            Game.shopScreen.show();
            // Only shop type 101 gets an extra menu refresh after show. Menu is always set for
            // 101, since it stays null only for type 99.
            if (shopType != 101 || menu == null) {
                return;
            }
            menu.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header is menu type, id, mode, title and an option count. Each option starts with a label
     * string followed by type-specific fields: type 1 has two bytes, type 3 a short and a byte,
     * types 4 and 5 a short, type 6 a short and a byte, and type 2 nothing more.
     */
    public final void openMenu(Packet packet) {
        try {
        	byte menuType = packet.stream().readByte();
            short id = packet.stream().readShort();
            byte mode = packet.stream().readByte();
            String title = packet.stream().readUTF();
            byte optionCount = packet.stream().readByte();
            game2.com.silvershield.onepiece.Group options = new game2.com.silvershield.onepiece.Group();
            for (int i = 0; i < optionCount; i++) {
                ActionButton button = new ActionButton(packet.stream().readUTF(), null);
                if (menuType == 1) {
                    byte valueA = packet.stream().readByte();
                    byte valueB = packet.stream().readByte();
                    ActionButton button2 = button;
                    byte value = valueA;
                    byte unusedType = menuType;
                    // An icon is set only when the first byte is non-negative, so -1 leaves the
                    // option without one. The second byte is always described and set as the
                    // option's value.
                    if (menuType == 1 && value >= 0) {
                        button2.setIcon(Gfx.ICON_ITEM, 1, value, 0);
                    }
                    button = button2;
                    button2.setValue(Gfx.describe(valueB));
                }
                else if (menuType == 3) {
                	short code = packet.stream().readShort();
                    byte kind = packet.stream().readByte();
                    Item2 item = null;
                    // Only kind 7 looks up the registry, keyed by the code in decimal: code 42
                    // uses key "42". If nothing is found, the option gets no item.
                    if (kind == 7) {
                        item = (EquipItem) Item2.REGISTRY.get(new StringBuffer().append(code).toString());
                    }
                    if (item != null) {
                        button.setItem(new Item2(kind, item.owner, (short) 0));
                    }
                } else if (menuType == 4) {
                	short code = packet.stream().readShort();
                    button.setItem(new Item2((byte) 104, code, (short) 0));
                } else if (menuType == 5) {
                	short code = packet.stream().readShort();
                    // Types 5 and 6 both build a type-100 item from the option's index and code.
                    // Type 6 also sets the described kind byte as the value.
                    button.setItem(new Item2((byte) 100, (short) i, code, (short) 0, (byte) 0, (byte) 0));
                } else if (menuType == 6) {
                	short code = packet.stream().readShort();
                	byte kind = packet.stream().readByte();
                    button.setItem(new Item2((byte) 100, (short) i, code, (short) 0, (byte) 0, (byte) 0));
                    button.setValue(Gfx.describe(kind));
                }
                options.add(button);
            }
            if (menuType == 2) {
                // Menu type 2 opens with an empty string in place of the title, and the dialog
                // mode is assigned after open.
                Game.dialog.open(options, "", id, (byte) 2, false, 0, true);
                Game.dialog.mode = mode;
            } else {
                // Menu type 1 opens with flags 4 and every other type with flags 2.
                int flags = 2;
                if (menuType == 1) {
                    flags = 4;
                }
                Game.dialog.open(options, flags, mode, id, title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
