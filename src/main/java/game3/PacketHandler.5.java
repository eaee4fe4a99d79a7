package game3;

import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.ImageUtil;
import game3.com.silvershield.onepiece.Options;

/**
 * Applies server packets to client-side game state. Every method reads fields in a fixed wire
 * order, so adding, dropping or reordering a read shifts every later field; exceptions are caught
 * inside each method, leaving state partly applied.
 */
public final class PacketHandler extends BaseHandler {
    public static short lastPosX;

    /**
     * Mode 0 replaces the whole list (players, then monsters, then specials, each prefixed by a
     * signed byte count); mode 1 upserts one entry by id; mode 2 removes by id; mode 5 opens an
     * info panel. Any other mode only reruns the trailing actor and ready-flag passes.
     */
    public final void loadEntityList(PacketIn pkt) {
        try {
            EntityList roster = new EntityList();
            byte mode = pkt.stream().readByte();
            if (mode == 0) {
                byte count = pkt.stream().readByte();
                // Counts are signed bytes, so a count above 127 arrives negative and the loop
                // reads nothing, leaving the rest of the packet unread.
                for (int i = 0; i < count; i++) {
                    roster.add(readPlayerEntry(pkt));
                }
                count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    roster.add(readMonsterEntry(pkt));
                }
                count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    roster.add(readSpecialEntry(pkt));
                }
                // The new list is swapped in only after all three sections parse; a failure
                // partway leaves the previous bag in place.
                GameState.bag = roster;
            } else if (mode == 1) {
                byte category = pkt.stream().readByte();
                EntityInfo entry = null;
                if (category == 0) {
                    entry = readPlayerEntry(pkt);
                    // Kind 2 player entries are stored in the bag but never become the current
                    // party.
                    if (entry.kind != 2) {
                        GameState.currentParty = entry;
                    }
                } else if (category == 1) {
                    entry = readMonsterEntry(pkt);
                    if (GameScreen.focusIndex == 14) {
                        GameScreen.addAlert(14, 1);
                    }
                } else if (category == 2) {
                    entry = readSpecialEntry(pkt);
                    if (GameScreen.focusIndex == 14) {
                        GameScreen.addAlert(14, 1);
                    }
                }
                // An unknown category leaves entry null, and entry.id then throws before the null
                // check below; the exception is caught and the trailing passes are skipped.
                EntityInfo old;
                // Removing the old entry with the same id first keeps at most one entry per id in
                // the bag.
                if (((old = EntityInfo.find(entry.id)) != null)) {
                    GameState.bag.remove(old);
                }
                if (entry != null) {
                    GameState.bag.add(entry);
                }
            } else if (mode == 2) {
                short id = pkt.stream().readShort();
                EntityInfo old;
                if (((old = EntityInfo.find(id)) != null)) {
                    GameState.bag.remove(old);
                }
            } else if (mode == 5) {
                short id = pkt.stream().readShort();
                EntityInfo infoFile;
                if (((infoFile = EntityInfo.find(id)) != null)) {
                    Game.closeAll();
                    BasePanel infoPanel = new BasePanel();
                    infoPanel.showEntity(infoFile, true);
                    Game.showScreen(infoPanel);
                }
            }
            // Runs after every mode so actors in state 2 can react to the changed bag.
            for (int i = 0; i < GameScreen.units.size(); i++) {
                Actor actor = (Actor) GameScreen.units.get(i);
                if (actor.state == 2) {
                    actor.onTick();
                }
            }
            // True only while the bag holds at least one category 0 or category 2 entry; monster
            // entries alone leave it false.
            NetworkState.ready = false;
            for (int i = 0; i < GameState.bag.size(); i++) {
                EntityInfo entry = (EntityInfo) GameState.bag.get(i);
                if (((entry.category == 0 || entry.category == 2))) {
                    NetworkState.ready = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wire order: id, kind, one skipped byte, label, icon, extra, description, a byte, notes,
     * tooltip, hint. The byte after description is passed to a single attribute rather than used
     * as a loop count. Returns a partly filled entry, or null if the id read fails.
     */
    private static EntityInfo readSpecialEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 2;
            entry.kind = pkt.stream().readByte();
            // Consumed only to stay aligned with the following fields.
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.extra = pkt.stream().readShort();
            entry.description = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            EntityAttribute att = new EntityAttribute(count);
            entry.attributes.add(att);
            entry.notes = pkt.stream().readUTF();
            entry.tooltip = pkt.stream().readUTF();
            entry.hint = pkt.stream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Wire order: id, kind, skipped byte, label, icon, hint, notes, attribute list, tooltip,
     * power. Each attribute is a type byte, followed by three shorts only for types 1 and 2.
     */
    private static EntityInfo readMonsterEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 1;
            entry.kind = pkt.stream().readByte();
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.hint = pkt.stream().readUTF();
            entry.notes = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            for (int i = 0; i < count; i++) {
                byte type = pkt.stream().readByte();
                EntityAttribute att = new EntityAttribute(type);
                // attribute types 1 and 2 carry three extra values
                if ((type == 2 || type == 1)) {
                    short c1 = pkt.stream().readShort();
                    short c2 = pkt.stream().readShort();
                    short c3 = pkt.stream().readShort();
                    att.setValues(c1, c2, c3);
                }
                entry.attributes.add(att);
            }
            entry.tooltip = pkt.stream().readUTF();
            entry.power = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Wire order: id, kind, skipped byte, label, icon, description, a byte, notes, tooltip. The
     * byte is read before notes but applied after it; the read position must stay where it is.
     */
    private static EntityInfo readPlayerEntry(PacketIn pkt) {
        EntityInfo entry = null;
        try {
            short id = pkt.stream().readShort();
            entry = new EntityInfo(id);
            entry.category = 0;
            entry.kind = pkt.stream().readByte();
            pkt.stream().readByte();
            entry.label = pkt.stream().readUTF();
            entry.iconId = pkt.stream().readShort();
            entry.description = pkt.stream().readUTF();
            byte count = pkt.stream().readByte();
            entry.notes = pkt.stream().readUTF();
            EntityAttribute att = new EntityAttribute(count);
            entry.attributes.add(att);
            entry.tooltip = pkt.stream().readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * A missing actor makes the first field assignment throw, and the packet is dropped silently.
     */
    public static void applyActorInfo(PacketIn pkt) {
        try {
            short id = pkt.stream().readShort();
            Actor a = Actor.find(id, (byte) 2);
            a.skin = pkt.stream().readShort();
            a.nameTag = pkt.stream().readUTF();
            byte counterImageId = pkt.stream().readByte();
            byte maxCount = pkt.stream().readByte();
            Game.barDraw.showCounter(a.posX, a.posY, counterImageId, maxCount);
        } catch (Exception e) {
        }
    }

    /**
     * State 5 replaces the list, 1 upserts by id, 2 removes by id, 3 clears; 0 and 7 only post a
     * message on a channel. The chat panel is refreshed only when the list size changed and that
     * panel is on screen; an in-place update that keeps the size the same does not refresh it.
     */
    public static void updateItemSlots(PacketIn pkt) {
        try {
            int size = GameState.skillsA.size();
            byte state = pkt.stream().readByte();
            if (state == 5) {
                GameState.skillsA.clear();
                byte count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    short id = pkt.stream().readShort();
                    Message msg = new Message(id);
                    // Arguments are evaluated left to right, which matches the wire order: text,
                    // short, byte, byte.
                    msg.setData(pkt.stream().readUTF(), pkt.stream().readShort(), pkt.stream().readByte(), pkt.stream().readByte());
                    GameState.skillsA.add(msg);
                }
                for (int i = 0; i < GameScreen.units.size(); i++) {
                    Actor a = (Actor) GameScreen.units.get(i);
                    for (int j = 0; j < GameState.skillsA.size(); j++) {
                        Message m = (Message) GameState.skillsA.get(j);
                        // Only actors in state 0 give their spawn position to a matching entry.
                        if (m.uid == a.actorId && a.state == 0) {
                            m.setOrigin(a.spawnX, a.spawnY, a.spawnZ);
                        }
                    }
                }
            } else if (state == 1) {
                short id = pkt.stream().readShort();
                Message msg = Message.findById(id, GameState.skillsA);
                if (msg == null) {
                    msg = new Message(id);
                    GameState.skillsA.add(msg);
                }
                msg.setData(pkt.stream().readUTF(), pkt.stream().readShort(), pkt.stream().readByte(), pkt.stream().readByte());
                for (int i = 0; i < GameScreen.units.size(); i++) {
                    Actor a = (Actor) GameScreen.units.get(i);
                    if (id == a.actorId && a.state == 0) {
                        msg.setOrigin(a.spawnX, a.spawnY, a.spawnZ);
                    }
                }
            } else if (state == 2) {
                short id = pkt.stream().readShort();
                Message msg = Message.findById(id, GameState.skillsA);
                if (msg != null) {
                    GameState.skillsA.remove(msg);
                }
            } else if (state == 3) {
                GameState.skillsA.clear();
            } else if (state == 0) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 1, text, Strings.channelOffer, 0);
            } else if (state == 7) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 5, text, Strings.channelAlert, 0);
            }
            if (GameState.skillsA.size() != size) {
                if (Game.screen != ChatPanel.getInstance()) {
                    return;
                }
                ChatPanel.getInstance().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text is stored on the actor whatever its state, but it is echoed to the chat channel only
     * when the actor is in state 0.
     */
    public static void receiveChatMessage(PacketIn pkt) {
        try {
            short id = pkt.stream().readShort();
            byte isNpc = pkt.stream().readByte();
            Actor actor = Actor.find((int) id, isNpc);
            if (actor == null) {
                return;
            }
            String msgText = pkt.stream().readUTF();
            msgText = GameMidlet.filterText(msgText);
            actor.chatText = msgText;
            if (actor.state != 0) {
                return;
            }
            Game.chatPanel.addMessage(Strings.chatChannel, "", (new StringBuffer().append(actor.displayName).append(": ").append(msgText).toString()), (byte) 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty or whitespace-only text, after filtering, is dropped. Known channels are posted
     * without a channel prefix, and notice and system use style 0. Any other channel name is shown
     * as its own prefix.
     */
    public static void receiveSystemMessage(PacketIn pkt) {
        try {
            String channel = pkt.stream().readUTF();
            String text = pkt.stream().readUTF();
            text = GameMidlet.filterText(text);
            if (text == null || text.trim().length() == 0) {
                return;
            }
            if (channel.compareTo(Strings.chatChannel) == 0) {
                Game.chatPanel.addMessage(channel, new StringBuffer().append(Strings.chatPrefix).append(": ").toString(), text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelParty) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelGuild) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelWhisper) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelShout) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 1, false);
                return;
            }
            if (channel.compareTo(Strings.channelNotice) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 0, false);
                return;
            }
            if (channel.compareTo(Strings.channelSystem) == 0) {
                Game.chatPanel.addMessage(channel, "", text, (byte) 0, false);
                return;
            }
            Game.chatPanel.addMessage(channel, new StringBuffer().append(channel).append(": ").toString(), text, (byte) 0, false);
        } catch (Exception e) {
        }
    }

    /**
     * Wire order: hair, face, slot count, then per slot a type byte, an equipment block only when
     * the type is 1 and the actor is the session player, and a short item id. The name and where
     * strings are built but never used.
     */
    public final void updateCharacterWear(PacketIn pkt) {
        String name = "";
        String where = "000000";
        try {
            short id = pkt.stream().readShort();
            byte isNpc = pkt.stream().readByte();
            Actor actor = Actor.find((int) id, isNpc);
            if (actor == null) {
                return;
            }
            name = actor.displayName;
            new StringBuffer().append("name=").append(name).toString();
            actor.hairStyle = pkt.stream().readShort();
            actor.faceStyle = pkt.stream().readShort();
            where = "000000 before hair";
            byte wornSize = pkt.stream().readByte();
            // Slots are preset to -1; a read failing partway leaves later slots at -1, but the
            // array is then never applied.
            short[] worn = new short[wornSize];
            for (int i = 0; i < worn.length; i++) {
                worn[i] = (short) -1;
            }
            for (int i = 0; i < wornSize; i++) {
                byte type = pkt.stream().readByte();
                // For other actors a type 1 has no equipment block on the wire, so it is not read
                // here either.
                if ((type == 1 && actor == GameScreen.session)) {
                    ItemMenu ext = readEquipment(pkt);
                    // Equipment is keyed by the slot index rendered as a decimal string, for
                    // example "0", "1".
                    GameScreen.session.equipment.put((new StringBuffer().append(i)).toString(), ext);
                }
                worn[i] = pkt.stream().readShort();
                where = (new StringBuffer().append("000000 after itemIndex=").append(i).append("  value=").append(worn[i])).toString();
            }
            // NPCs (isNpc 1) go through setWornAll and players through setWorn.
            if (isNpc == 1) {
                actor.setWornAll(worn);
            } else {
                actor.setWorn(worn);
            }
            if (actor == GameScreen.session) {
                if (Game.screen == Game.characterScreen) {
                    for (int i = 0; i < Game.characterScreen.target.size(); i++) {
                        Panel panel = (Panel) Game.characterScreen.target.get(i);
                        panel.refresh();
                    }
                }
                FloatingText.visible = true;
                return;
            }
        } catch (Exception e) {
            new StringBuffer().append("char wearing lỗi name=").append(name).append(" Err=").append(where).toString();
            e.printStackTrace();
        }
    }

    /**
     * A length of zero or less yields null data rather than an empty array.
     */
    public static void receiveBinaryData(PacketIn pkt) {
        try {
            byte zoneState = pkt.stream().readByte();
            short dataLength = pkt.stream().readShort();
            byte[] rawData = null;
            if (dataLength > 0) {
                rawData = new byte[dataLength];
                for (int i = 0; i < rawData.length; i++) {
                    rawData[i] = pkt.stream().readByte();
                }
            }
            Game.weather.update(zoneState, rawData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method 0 shows an item panel, 1 adds or replaces an item in inventory, 2 updates health, 3
     * removes an item and clears any slot holding its id.
     */
    public final void updateItemObjects(PacketIn pkt) {
        try {
            byte method = pkt.stream().readByte();
            if (method == 0 || method == 1) {
                CharacterClass item;
                if ((item = readItem(pkt)) == null) {

                    return;
                }
                if (method == 0) {
                    BasePanel itemPanel = new BasePanel();
                    itemPanel.showItem(item);
                    Game.showScreen(itemPanel);
                } else if (method == 1) {
                    BaseItem old = CharacterClass.find(item.id);
                    if (old != null) {
                        // A replacement keeps the old item's slot and list position; a new item
                        // takes lastPosX, which goes up by one for each new item and is never
                        // reset here.
                        item.slot = old.slot;
                        GameState.inventory.insert(item, GameState.inventory.indexOf(old));
                    } else {
                        item.slot = lastPosX;
                        lastPosX += 1;
                        GameState.inventory.add(item);
                    }
                    GameState.inventory = BaseItem.sort(GameState.inventory);
                }
                if ((method == 1 && item.kind == 1)) {
                    if (item.state == 1) {
                        // put the new item into the first free slot of the current team
                        boolean placed = false;
                        // Loops over the length of row 0 but indexes the current team's row, which
                        // assumes every team row is the same length.
                        for (int j = 0; j < GameState.slots[0].length && !placed; j++) {
                            TargetSelector h = GameState.slots[GameState.team][j];
                            if (h.currentEntity == null) {
                                Character co = new Character(item.id, (short) -1);
                                co.slot = item.slot;
                                co.model = item.model;
                                co.isNpc = (item.kind == 2 ? true : false);
                                GameState.placeItem(j, co, null);
                                placed = true;
                            }
                        }
                    } else if (item.state > 1) {
                        Frame frame = CharacterClass.findModel(item.model);
                        Sprite s = null;
                        if ((frame != null && frame.image != null)) {
                            s = new Sprite(frame.image, ImageUtil.getWidth(frame.image.raw), ImageUtil.getHeight(frame.image.raw));
                        }
                        GameScreen.addSprite(Strings.itemReceivedText, GameScreen.session.posX, (GameScreen.session.posY - GameScreen.session.height), (byte) 2, s, 0);
                    }
                }
                // When the flag is already set, rescan and keep it set only if some item with
                // state -1 still qualifies: any kind other than 3, or kind 3 while Timer2.current
                // is below GameState.tier. Otherwise a state -1 item sets the flag.
                if (GameState.dirty) {
                    GameState.dirty = false;
                    for (int i = 0; i < GameState.inventory.size(); i++) {
                        CharacterClass r;
                        if (((r = (CharacterClass) GameState.inventory.get(i)).state == -1) && (r.kind != 3 || Timer2.current < GameState.tier)) {
                            GameState.dirty = true;
                            break;
                        }
                    }
                } else if (item.state == -1) {
                    GameState.dirty = true;
                }
            }
            if (method == 2) {
                short id = pkt.stream().readShort();
                CharacterClass item = CharacterClass.find(id);
                if (item != null) {
                    item.health = pkt.stream().readShort();
                }
            }
            if (method == 3) {
                short id = pkt.stream().readShort();
                CharacterClass item = CharacterClass.find(id);
                // Clears every team's slots before dropping the item, so no slot keeps a reference
                // to a removed id.
                for (int j = 0; j < GameState.slots.length; j++) {
                    for (int k = 0; k < GameState.slots[j].length; k++) {
                        TargetSelector h = GameState.slots[j][k];
                        if ((h.currentEntity != null && h.currentEntity.id == id)) {
                            h.currentEntity = null;
                        }
                    }
                }
                GameState.inventory.remove(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateFriendList(PacketIn pkt) {
        try {
            byte method = pkt.stream().readByte();
            if (method == 0) {
                short id = pkt.stream().readShort();
                String text = pkt.stream().readUTF();
                Message.addMessage(id, (byte) 0, text, Strings.channelFriend, 0);
            } else if (method == 1) {
                // Removal matches a 4-byte int id, while method 0 reads a short id.
                int id = pkt.stream().readInt();
                for (int i = 0; i < GameState.skillsB.size(); i++) {
                    Message m = (Message) GameState.skillsB.get(i);
                    if (m.uid == id) {
                        GameState.skillsB.remove(m);
                        break;
                    }
                }
            } else if (method == 2) {
                EntityList items = new EntityList();
                byte count = pkt.stream().readByte();
                for (int i = 0; i < count; i++) {
                    Message m = readSimpleEntry(pkt);
                    if (m != null) {
                        items.add(m);
                    }
                }
                // Replacing the list also marks the inventory panel as initialized, points it at
                // the new list and opens it.
                GameState.skillsB = items;
                InventoryPanel.initialized = true;
                InventoryPanel.getInstance().items = GameState.skillsB;
                InventoryPanel.getInstance().refresh();
                InventoryPanel.getInstance().open(Game.gameScreen);
            } else if (method == 3) {
                Message item = readSimpleEntry(pkt);
                if (item != null) {
                    GameState.skillsB.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State 6 entries use the named layout and all others the simple layout. State 2 opens a shop
     * window and every other state opens a trade window.
     */
    public final void openShopWindow(PacketIn pkt) {
        try {
            byte state = pkt.stream().readByte();
            String title = pkt.stream().readUTF();
            byte type = pkt.stream().readByte();
            EntityList items = new EntityList();
            byte count = pkt.stream().readByte();
            for (int i = 0; i < count; i++) {
                Message m = null;
                if (state == 6) {
                    m = readNamedEntry(pkt);
                } else {
                    m = readSimpleEntry(pkt);
                }
                if (m != null) {
                    items.add(m);
                }
            }
            if (state == 2) {
                ShopWindow.current = new ShopWindow(state, items, title, type);
                ShopWindow.current.open(Game.gameScreen);
                ShopWindow.current.dirty = false;
            } else {
                TradeWindow.current = new TradeWindow(state, items, title, type);
                TradeWindow.current.open(Game.gameScreen);
                TradeWindow.current.dirty = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries whose name equals the session player's display name are marked hidden. A read
     * failure returns a partly filled entry, which callers still add to their list.
     */
    private static Message readSimpleEntry(PacketIn pkt) {
        Message item = null;
        try {
            int id = pkt.stream().readInt();
            item = new Message(id);
            item.name = pkt.stream().readUTF();
            if (item.name.compareTo(GameScreen.session.displayName) == 0) {
                item.hidden = true;
            }
            item.itemId = pkt.stream().readShort();
            item.rewardA = pkt.stream().readShort();
            item.rewardB = pkt.stream().readShort();
            item.rewardC = pkt.stream().readShort();
            item.group = pkt.stream().readByte();
            item.detail = pkt.stream().readUTF();
            item.level = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    private static Message readNamedEntry(PacketIn pkt) {
        Message item = null;
        try {
            short id = pkt.stream().readShort();
            item = new Message(id);
            String msgName = pkt.stream().readUTF();
            msgName = GameMidlet.filterText(msgName);
            item.name = msgName;
            item.detail = pkt.stream().readUTF();
            item.code = pkt.stream().readShort();
            item.level = pkt.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * The first byte selects the option decoder; values other than 0 or 1 leave the style null.
     */
    public static void receiveNpcDialog(PacketIn pkt) {
        try {
            byte npcId = pkt.stream().readByte();
            String dialogText = pkt.stream().readUTF();
            dialogText = GameMidlet.filterText(dialogText);
            byte optionByte = pkt.stream().readByte();
            NpcDialog dialog = new NpcDialog(dialogText, npcId);
            Options alts = null;
            if (npcId == 0) {
                alts = BaseHandler.decodeFirst(optionByte);
            }
            if (npcId == 1) {
                alts = BaseHandler.decodeSecond(optionByte);
            }
            dialog.setStyle(alts);
            // the trailing id is optional in this packet
            try {
                dialog.id = pkt.stream().readShort();
            } catch (Exception ex) {
            }
            BarDraw.show(dialog);
        } catch (Exception e) {
        }
    }
}
