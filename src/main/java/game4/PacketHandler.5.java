/*
 * Decodes server packets and applies them to shared static state: the PlayerUnit lists
 * (pendingHits, queueA, queueB, pendingAttacks, slots), Actor2 objects from
 * BattleScreen2.entityList, the chat log and on-screen windows. Each public handler reads a
 * leading selector byte from p.data() and branches on it; the private readers each consume one
 * record in a fixed field order. The order of reads must match the wire layout exactly, because a
 * missed or extra read shifts every later field. Each handler and reader shown wraps its work in a
 * try/catch, so a failure partway through leaves state partly updated.
 */
package game4;

import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.EntityList;
import game4.com.silvershield.onepiece.GameMidlet;
import game4.com.silvershield.onepiece.SpriteSizes;

public final class PacketHandler extends Assets
{
    // Next index handed out to newly added items
    public static short itemCount;

    /** Full list (0), add or replace (1), remove (2) or open details (5) */
    public final void updateObjects(Packet p)
    {
        try
        {
            // Only mode 0 fills this list, and it then replaces pendingHits wholesale, so entries
            // absent from the packet are dropped rather than merged.
            EntityList received = new EntityList();
            // Modes other than 0, 1, 2 and 5 read nothing more but still run the actor refresh and
            // busy-flag recompute below.
            int mode = p.data().readByte();

            if (mode == 0)
            {
                // Counts are signed bytes, so a count byte of 128 or more is negative and its loop
                // reads no entries.
                byte characters = (byte) p.data().readByte();
                for (int i = 0; i < characters; i++)
                    received.add(readBasicEntry(p));

                // The three sections always arrive in this order (basic, then npc, then special),
                // each with its own count, and each reader tags its entries with type 0, 1 or 2
                // respectively.
                byte npcs = (byte) p.data().readByte();
                for (int i = 0; i < npcs; i++)
                    received.add(readNpcEntry(p));

                byte pets = (byte) p.data().readByte();
                for (int i = 0; i < pets; i++)
                    received.add(readSpecialEntry(p));

                PlayerUnit.pendingHits = received;
            }
            else if (mode == 1)
            {
                // The entry-type byte picks which reader lays out the following bytes, and that
                // reader sets the matching type value on the result.
                byte entryType = (byte) p.data().readByte();
                Quest2 quest = null;
                if (entryType == 0)
                {
                    quest = readBasicEntry(p);
                    // Basic entries of kind 2 are added to the list but do not become
                    // PlayerUnit.activeQuest.
                    if (quest.kind != 2)
                    {
                        PlayerUnit.activeQuest = quest;
                    }
                }
                else
                {
                    if (entryType == 1)
                    {
                        quest = readNpcEntry(p);
                        // While selectedMenu is 14, an npc or special entry triggers
                        // showDamageNumber(14, 1); basic entries never do.
                        if (BattleScreen2.selectedMenu == 14)
                            BattleScreen2.showDamageNumber(14, 1);
                    }
                    else if (entryType == 2)
                    {
                        quest = readSpecialEntry(p);
                        if (BattleScreen2.selectedMenu == 14)
                            BattleScreen2.showDamageNumber(14, 1);
                    }
                }
                // Whatever Quest2.findById returns for this id is removed before the new entry is
                // added, so a repeated id replaces the old entry instead of duplicating it, and
                // the replacement moves to the end of the list.
                Quest2 match = Quest2.findById(quest.id);
                if (match != null)
                {
                    PlayerUnit.pendingHits.remove(match);
                }
                if (quest != null)
                {
                    PlayerUnit.pendingHits.add(quest);
                }
            }
            else if (mode == 2)
            {
                short unitIndex = p.data().readShort();
                Quest2 quest = Quest2.findById(unitIndex);
                if (quest != null)
                {
                    PlayerUnit.pendingHits.remove(quest);
                }
            }
            else if (mode == 5)
            {
                // Mode 5 only looks an entry up; if it is found, the screen stack is cleared and a
                // single Dialogs screen opened on it is pushed, otherwise nothing is shown.
                short skillId = p.data().readShort();
                Quest2 quest = Quest2.findById(skillId);
                if (quest != null)
                {
                    App.clearScreens();
                    Dialogs dg = new Dialogs();
                    dg.open(quest, true);
                    App.pushScreen(dg);
                }
            }

            // Runs after every mode: each actor whose netState is 2 is refreshed once the list has
            // changed.
            for (int i = 0; i < BattleScreen2.entityList.size(); i++)
            {
                Actor2 actor = (Actor2)BattleScreen2.entityList.get(i);
                if (actor.netState == 2)
                {
                    actor.refresh();
                }
            }

            // The flag is rebuilt from scratch: false, then true as soon as any entry has type 0
            // or 2. For example, [type 1, type 2] gives true, while a list holding only type 1
            // entries gives false. An exception before this point leaves the old value in place.
            BusyFlags.busy = false;

            for (int i = 0; i < PlayerUnit.pendingHits.size(); i++)
            {
                Quest2 quest = (Quest2)PlayerUnit.pendingHits.get(i);
                if (quest.type == 0 || quest.type == 2)
                {
                    BusyFlags.busy = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wire order is short id, byte kind, one ignored byte, UTF name, short rank, short slot, UTF
     * leader, byte task state, UTF motto, UTF note, UTF tag. Exactly one Task is built, from the
     * state byte. On an exception the partly filled entry is returned, or null if the id could not
     * be read.
     */
    private static Quest2 readSpecialEntry(Packet p)
    {
        Quest2 quest = null;
        try
        {
            short id = p.data().readShort();
            quest = new Quest2(id);
            quest.type = 2;
            quest.kind = (byte) p.data().readByte();
            // This byte is consumed and discarded only to keep the following fields aligned; the
            // same skip appears in the other two readers.
            p.data().readByte();
            quest.name = p.data().readUTF();
            quest.rank = p.data().readShort();
            quest.slot = p.data().readShort();
            quest.leader = p.data().readUTF();

            byte taskState = (byte) p.data().readByte();
            Task task = new Task(taskState);
            quest.tasks.add(task);

            quest.motto = p.data().readUTF();
            quest.note = p.data().readUTF();

            quest.tag = p.data().readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return quest;
    }

    /**
     * Wire order is short id, byte kind, one ignored byte, UTF name, short rank, UTF tag, UTF
     * motto, a task count, the tasks, UTF note and short count. Unlike the other two readers, this
     * one carries a variable number of tasks and the tag comes before the motto.
     */
    private static Quest2 readNpcEntry(Packet p)
    {
        Quest2 quest = null;
        try
        {
            short id = p.data().readShort();
            quest = new Quest2(id);
            quest.type = 1;
            quest.kind = (byte) p.data().readByte();
            p.data().readByte();
            quest.name = p.data().readUTF();
            quest.rank = p.data().readShort();

            quest.tag = p.data().readUTF();
            quest.motto = p.data().readUTF();

            // Each task takes one state byte plus six more bytes only when its state is 1 or 2.
            // For example, a count of 2 with states 1 and 0 consumes 1 + 6 + 1 = 8 bytes.
            byte taskCount = (byte) p.data().readByte();
            for (int i = 0; i < taskCount; i++)
            {
                byte taskState = (byte) p.data().readByte();
                Task task = new Task(taskState);
                // Tasks in other states carry no arguments on the wire, so reading three shorts
                // for them would misalign the note and count that follow.
                if (taskState == 2 || taskState == 1)
                {
                    task.setArgs(p.data().readShort(), p.data().readShort(), p.data().readShort());
                }
                quest.tasks.add(task);
            }

            quest.note = p.data().readUTF();

            quest.count = p.data().readShort();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return quest;
    }

    /**
     * Wire order is short id, byte kind, one ignored byte, UTF name, short rank, UTF leader, byte
     * task state, UTF motto, UTF note. The state byte is read before the motto even though its
     * Task is created afterwards.
     */
    private static Quest2 readBasicEntry(Packet p)
    {
        Quest2 charData = null;
        try
        {
            short id = p.data().readShort();
            charData = new Quest2(id);
            charData.type = 0;
            charData.kind = (byte) p.data().readByte();
            p.data().readByte();
            charData.name = p.data().readUTF();
            charData.rank = p.data().readShort();
            charData.leader = p.data().readUTF();

            byte taskState = (byte) p.data().readByte();
            charData.motto = p.data().readUTF();

            Task task = new Task(taskState);
            charData.tasks.add(task);

            charData.note = p.data().readUTF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return charData;
    }

    /**
     * Reads a target id and looks it up in layer 2, stores an effect id and name on that actor,
     * then shows the HUD bar at the actor's screen position. The catch is empty, so any failure
     * here is dropped without output.
     */
    public static void handleEffectUpdate(Packet p)
    {
        try
        {
            int targetId = p.data().readShort();
            Actor2 actor = Actor2.find(targetId, (byte) 2);
            actor.effectId = p.data().readShort();
            actor.effectName = p.data().readUTF();

            byte amount = p.data().readByte();
            byte kind = p.data().readByte();

            App.hudBar.show(actor.screenX, actor.screenY, amount, kind);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Edits PlayerUnit.queueA by op: 5 replaces it, 1 inserts or updates one entry, 2 removes one,
     * 3 clears it, and 0 and 7 post a message instead. The size captured in before decides whether
     * the current screen is refreshed at the end.
     */
    public static void handleListUpdate(Packet p)
    {
        try
        {
            int before = PlayerUnit.queueA.size();
            int op = p.data().readByte();

            if (op == 5)
            {
                // The list is cleared before reading, so entries from the previous list that are
                // absent from the packet are gone. Each entry is a short key followed by UTF,
                // short, byte, byte.
                PlayerUnit.queueA.clear();
                byte count = (byte) p.data().readByte();
                for (int i = 0; i < count; i++)
                {
                    short key = p.data().readShort();
                    Message info = new Message(key);
                    info.setInfo(p.data().readUTF(),
                                 p.data().readShort(),
                                 (byte) p.data().readByte(),
                                 (byte) p.data().readByte());
                    PlayerUnit.queueA.add(info);
                }

                // Nested pass over actors and entries. An entry whose key equals an actor id,
                // where that actor's netState is 0, takes that actor's position; other entries
                // keep whatever position Message gives them.
                for (int i = 0; i < BattleScreen2.entityList.size(); i++)
                {
                    Actor2 actor = (Actor2)BattleScreen2.entityList.get(i);
                    for (int idx = 0; idx < PlayerUnit.queueA.size(); idx++)
                    {
                        Message info = (Message)PlayerUnit.queueA.get(idx);
                        if (info.key == actor.id && actor.netState == 0)
                        {
                            info.setPosition(actor.posX, actor.posY, actor.posZ);
                        }
                    }
                }
            }
            else if (op == 1)
            {
                short key = p.data().readShort();
                // Upsert by key: an unknown key appends a new Message, while a known key has its
                // info overwritten in place.
                Message info = Message.findByKey(key, PlayerUnit.queueA);
                if (info == null)
                {
                    info = new Message(key);
                    PlayerUnit.queueA.add(info);
                }
                info.setInfo(p.data().readUTF(),
                             p.data().readShort(),
                             (byte) p.data().readByte(),
                             (byte) p.data().readByte());

                // Only the entry just written is positioned, using the same id and netState 0 test
                // as the full-list branch.
                for (int i = 0; i < BattleScreen2.entityList.size(); i++)
                {
                    Actor2 actor = (Actor2)BattleScreen2.entityList.get(i);
                    if (key == actor.id && actor.netState == 0)
                    {
                        info.setPosition(actor.posX, actor.posY, actor.posZ);
                    }
                }
            }
            else if (op == 2)
            {
                short key = p.data().readShort();
                Message info = Message.findByKey(key, PlayerUnit.queueA);
                if (info != null)
                {
                    PlayerUnit.queueA.remove(info);
                }
            }
            else if (op == 3)
            {
                PlayerUnit.queueA.clear();
            }
            else if (op == 0)
            {
                // Ops 0 and 7 read a short and a UTF and differ only in the type byte (1 or 5) and
                // the text passed to Message.addMessage.
                Message.addMessage(p.data().readShort(), (byte) 1,
                                   p.data().readUTF(), Text.listInviteText, 0);
            }
             else if (op == 7)
            {
                Message.addMessage(p.data().readShort(), (byte) 5,
                                   p.data().readUTF(), Text.listNoticeText, 0);
            }

            // The refresh depends on a size change, so op 1 updating an existing key (size
            // unchanged) does not refresh, while an add, remove or clear that alters the count
            // does.
            if (PlayerUnit.queueA.size() != before && App.currentScreen == Screens.current())
            {
                Screens.current().refresh();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Finds the speaking actor by id and layer and returns without reading the text if there is
     * none.
     */
    public static void handleSpeechBubble(Packet p)
    {
        try
        {
            short worldId = p.data().readShort();
            byte layer = (byte) p.data().readByte();
            Actor2 actor = Actor2.find(worldId, layer);
            if (actor == null)
            {
                return;
            }

            String text = p.data().readUTF();
            text = GameMidlet.fixText(text);
            // Every found actor gets the bubble text, but only actors with netState 0 also get a
            // line in the chat log, written as "name: text" in the local channel.
            actor.chatText = text;
            if (actor.netState != 0)
            {
                return;
            }

            App.chat.addMessage(Text.localChannel, "", actor.name + ": " + text, (byte) 1, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message to the named channel, choosing the prefix and byte argument from the
     * channel.
     */
    public static void handleChannelMessage(Packet p)
    {
        try
        {
            String channelName = p.data().readUTF();

            String msg = p.data().readUTF();
            String fixedMsg = GameMidlet.fixText(msg);
            // A message that is null or only whitespace after fixText is dropped before any
            // channel matching.
            if (fixedMsg == null || fixedMsg.trim().length() == 0)
            {
                return;
            }

            // The local channel is prefixed with Text.localLabel. Notice, server, world and team
            // use no prefix with byte 1, system and info use no prefix with byte 0, and any other
            // name is used as its own prefix with byte 0; for example, channel "X" with "hi" posts
            // "X: " and "hi".
            if (channelName.compareTo(Text.localChannel) == 0)
            {
                App.chat.addMessage(channelName, Text.localLabel + ": ", fixedMsg, (byte) 1, false);
            }
            else if (channelName.compareTo(Text.noticeChannel) == 0)
            {
                App.chat.addMessage(channelName, "", fixedMsg, (byte) 1, false);
            }
            else if (channelName.compareTo(Text.serverChannel) == 0)
            {
                App.chat.addMessage(channelName, "", fixedMsg, (byte) 1, false);
            }
            else if (channelName.compareTo(Text.worldChannel) == 0)
            {
                App.chat.addMessage(channelName, "", fixedMsg, (byte) 1, false);
            }
            else if (channelName.compareTo(Text.teamChannel) == 0)
            {
                App.chat.addMessage(channelName, "", fixedMsg, (byte) 1, false);
            }
            else if (channelName.compareTo(Text.systemChannel) == 0)
            {
                App.chat.addMessage(channelName, "", fixedMsg, (byte) 0, false);
            }
            else if (channelName.compareTo(Text.infoChannel) == 0)
            {
                App.chat.addMessage(channelName, "", fixedMsg, (byte) 0, false);
            }
            else
            {
                App.chat.addMessage(channelName, channelName + ": ", fixedMsg, (byte) 0, false);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Reads an actor's hair, face and a slot list of item ids, then stores the items as worn when
     * layer is 1 and as carried otherwise. If no actor matches, the remaining bytes are left
     * unread.
     */
    public final void handleAvatarUpdate(Packet p)
    {
        String name = "";
        String info = "000000";

        try
        {
            int worldId = p.data().readShort();
            byte layer = p.data().readByte();
            Actor2 actor = Actor2.find(worldId, layer);
            if (actor != null)
            {
                name = actor.name;
                new StringBuffer("name=").append(name).toString();
                actor.hair = p.data().readShort();
                actor.face = p.data().readShort();
                info = "000000 before hair";

                byte slots = (byte) p.data().readByte();
                // Slots start at -1 so that any slot not reached because of an exception still
                // holds -1.
                short[] items = new short[slots];
                for (int i = 0; i < items.length; i++)
                {
                    items[i] = (short) -1;
                }

                for (int i = 0; i < slots; i++)
                {
                    // A flag byte of 1 on the local player's own entry is followed by an equipment
                    // record read by readEquipment. That record is stored in equipMap under the
                    // slot index as a string ("0", "1", …), before the slot's item id is read.
                    byte songId = (byte) p.data().readByte();
                    if (songId == 1 && actor == BattleScreen2.player)
                    {
                        InfoDialog infoDialog = readEquipment(p);
                        BattleScreen2.player.equipMap.put(i + "", infoDialog);
                    }

                    items[i] = p.data().readShort();
                    info = "000000 after itemIndex=" + i + "  value=" + items[i];
                }

                if (layer == 1)
                {
                    actor.setWornItems(items);
                }
                else
                {
                    actor.setCarriedItems(items);
                }

                // Only for the local player: when the battle screen is current, each of its skills
                // entries is refreshed, and DialogPanel.shown is set either way.
                if (actor == BattleScreen2.player)
                {
                    if (App.currentScreen == App.battleScreen)
                    {
                        for (int i = 0; i < App.battleScreen.skills.size(); i++)
                        {
                            Resources hs = (Resources)App.battleScreen.skills.get(i);
                            hs.refresh();
                        }
                    }
                    DialogPanel.shown = true;
                }
            }
        }
        catch (Exception err)
        {
            info = "char wearing lỗi name=" + name + " Err=" + info;
            err.printStackTrace();
        }
    }

    /**
     * Reads a type byte, a signed short length and that many raw bytes, and passes them to
     * App.userData.store. A length of zero or less passes a null buffer; for example, a length of
     * 3 reads 3 bytes.
     */
    public static void handleRawPayload(Packet p)
    {
        try
        {
            byte type = (byte) p.data().readByte();
            int len = p.data().readShort();
            byte[] buffer = null;
            if (len > 0)
            {
                buffer = new byte[len];
                for (int i = 0; i < buffer.length; i++)
                {
                    buffer[i] = (byte) p.data().readByte();
                }
            }
            App.userData.store(type, buffer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Actions 0 and 1 read a full item: 0 opens it in a dialog, 1 merges it into pendingAttacks.
     * Action 2 updates one item's value, and action 3 removes an item and clears every slot
     * pointing at it.
     */
    public final void handleWorldObjectUpdate(Packet p)
    {
        try
        {
            byte action = (byte) p.data().readByte();

            if (action == 0 || action == 1)
            {
                SkillDef itemData = readItem(p);
                if (itemData == null)
                {
                    return;
                }
                if (action == 0)
                {
                    Dialogs dg = new Dialogs();
                    dg.open(itemData);
                    App.pushScreen(dg);
                }
                else if (action == 1)
                {
                    // An item already present keeps its old index and takes its old position in
                    // the list. A new item gets the next itemCount; for example, with itemCount 7
                    // the item gets index 7 and itemCount becomes 8.
                    ItemBase existing = SkillDef.findById(itemData.id);
                    if (existing != null)
                    {
                        itemData.index = existing.index;
                        PlayerUnit.pendingAttacks.set(itemData, PlayerUnit.pendingAttacks.find(existing));
                    }
                    else
                    {
                        itemData.index = itemCount++;
                        PlayerUnit.pendingAttacks.add(itemData);
                    }
                    // The list is replaced by whatever ItemBase.wrap returns, so any other
                    // reference held to the old list object no longer sees later changes.
                    PlayerUnit.pendingAttacks = ItemBase.wrap(PlayerUnit.pendingAttacks);
                }

                // Only merged items of kind 1 reach here. A count of 1 places the item in the
                // first empty slot of the current set, and a count above 1 shows a floating
                // message with its icon instead.
                if (action == 1 && itemData.kind == 1)
                {
                    if (itemData.count == 1)
                    {
                        boolean done = false;
                        // The done flag stops the scan after the first empty slot, so at most one
                        // slot is filled. If none is empty, the item is not placed.
                        for (int slotIdx = 0; slotIdx < PlayerUnit.slots[0].length && !done; slotIdx++)
                        {
                            Cursor slot = PlayerUnit.slots[PlayerUnit.currentSet][slotIdx];
                            if (slot.target == null)
                            {
                                ObjectId target = new ObjectId(itemData.id, (short) -1);
                                target.index = itemData.index;
                                target.iconId = itemData.iconId;
                                target.isEquipment = (itemData.kind == 2);
                                PlayerUnit.setSlot(slotIdx, target, null);
                                done = true;
                            }
                        }
                    }
                    else if (itemData.count > 1)
                    {
                        SpriteRef ref = SkillDef.spriteFor(itemData.iconId);
                        Sprite iconSpr = null;
                        if (ref != null && ref.sprite != null)
                        {
                            iconSpr = new Sprite(ref.sprite,
                                                 SpriteSizes.width(ref.sprite.frame),
                                                 SpriteSizes.height(ref.sprite.frame));
                        }
                        BattleScreen2.addMessage(Text.itemReceivedText, BattleScreen2.player.screenX,
                                                 BattleScreen2.player.screenY - BattleScreen2.player.offsetY,
                                                 (byte) 2, iconSpr, 0);
                    }
                }

                // While muted, the flag is recomputed from the whole list: it stays true only if
                // some item has count -1 and either its kind is not 3 or Timer2.elapsed is below
                // PlayerUnit.level. While not muted, only a new item with count -1 sets it.
                if (PlayerUnit.muted)
                {
                    PlayerUnit.muted = false;
                    for (int i = 0; i < PlayerUnit.pendingAttacks.size(); i++)
                    {
                        SkillDef skill = (SkillDef)PlayerUnit.pendingAttacks.get(i);
                        if (skill.count == -1 && (skill.kind != 3 || Timer2.elapsed < PlayerUnit.level))
                        {
                            PlayerUnit.muted = true;
                            break;
                        }
                    }
                }
                else if (itemData.count == -1)
                {
                    PlayerUnit.muted = true;
                }
            }

            if (action == 2)
            {
                // Action 2 changes only the value of an item that already exists; an unknown id
                // reads nothing more.
                short id = p.data().readShort();
                SkillDef itemData = SkillDef.findById(id);
                if (itemData != null)
                {
                    itemData.value = p.data().readShort();
                }
            }

            if (action == 3)
            {
                short id = p.data().readShort();
                SkillDef itemData = SkillDef.findById(id);
                // Every set is scanned, not only the current one, and each slot whose target
                // typeId equals the id is emptied before the item leaves pendingAttacks.
                for (int p2 = 0; p2 < PlayerUnit.slots.length; p2++)
                {
                    for (int i = 0; i < PlayerUnit.slots[p2].length; i++)
                    {
                        Cursor slot = PlayerUnit.slots[p2][i];
                        if (slot.target != null && slot.target.typeId == id)
                        {
                            slot.target = null;
                        }
                    }
                }
                PlayerUnit.pendingAttacks.remove(itemData);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void handleInventoryUpdate(Packet p)
    {
        try
        {
            // Op 0 posts a request message, op 1 removes one queueB entry by int key, op 2
            // replaces queueB and opens the trade window on it, and op 3 appends one entry.
            byte op = (byte) p.data().readByte();
            if (op == 0)
            {
                Message.addMessage(p.data().readShort(), (byte) 0,
                                   p.data().readUTF(), Text.requestText, 0);
                return;
            }
            if (op == 1)
            {
                int key = p.data().readInt();
                // The loop returns right after the removal, so removing during iteration does not
                // skip entries, and only the first match is removed.
                for (int i = 0; i < PlayerUnit.queueB.size(); i++)
                {
                    Message messageBox = (Message)PlayerUnit.queueB.get(i);
                    if (messageBox.key == key)
                    {
                        PlayerUnit.queueB.remove(messageBox);
                        return;
                    }
                }
                return;
            }

            if (op == 2)
            {
                EntityList shopList = new EntityList();
                byte listSize = (byte) p.data().readByte();
                for (int i = 0; i < listSize; i++)
                {
                    Message itemEntry = readShopItem(p);
                    if (itemEntry != null)
                    {
                        shopList.add(itemEntry);
                    }
                }
                // queueB and the trade window's list become the same object, so a later op 3
                // append is seen by the window without reassigning its list.
                PlayerUnit.queueB = shopList;
                TradeWindow2.updated = true;
                TradeWindow2.instance().list = PlayerUnit.queueB;
                TradeWindow2.instance().refresh();
                TradeWindow2.instance().open(App.gameRef);
                return;
            }

            if (op == 3)
            {
                Message item = readShopItem(p);
                if (item != null)
                {
                    PlayerUnit.queueB.add(item);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a window kind, title and state, then a counted list. Kind 6 entries use the short-id
     * layout of readItemEntry and all others use the int-key layout of readShopItem, with null
     * entries skipped.
     */
    public final void handleWindowOpen(Packet p)
    {
        try
        {
            byte kind = (byte) p.data().readByte();
            String title = p.data().readUTF();
            byte state = (byte) p.data().readByte();
            EntityList items = new EntityList();
            byte count = (byte) p.data().readByte();
            for (int i = 0; i < count; i++)
            {
                Message info;
                if (kind == 6)
                {
                    info = readItemEntry(p);
                }
                else
                {
                    info = readShopItem(p);
                }
                if (info != null)
                {
                    items.add(info);
                }
            }

            // Kind 2 opens a ChannelWindow and any other kind opens a DialogWindow. loaded is
            // reset to false only after open has run.
            if (kind == 2)
            {
                ChannelWindow.current = new ChannelWindow(kind, items, title, state);
                ChannelWindow.current.open(App.gameRef);
                ChannelWindow.current.loaded = false;
            }
            else
            {
                DialogWindow.current = new DialogWindow(kind, items, title, state);
                DialogWindow.current.open(App.gameRef);
                DialogWindow.current.loaded = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wire order is int key, UTF name, short index, short count, short width, short height, byte
     * mode, UTF text, short flags. An entry is marked selected when its name equals the local
     * player's name.
     */
    private static Message readShopItem(Packet p)
    {
        Message item = null;
        try
        {
            int key = p.data().readInt();
            item = new Message(key);
            item.name = p.data().readUTF();
            if (item.name.compareTo(BattleScreen2.player.name) == 0)
            {
                item.selected = true;
            }
            item.index = p.data().readShort();
            item.count = p.data().readShort();
            item.width = p.data().readShort();
            item.height = p.data().readShort();
            item.mode = (byte) p.data().readByte();
            item.text = p.data().readUTF();
            item.flags = p.data().readShort();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Wire order is short id, UTF name, UTF text, short category, short flags. Only the name
     * passes through fixText.
     */
    private static Message readItemEntry(Packet p)
    {
        Message item = null;
        try
        {
            short id = p.data().readShort();
            item = new Message(id);
            item.name = GameMidlet.fixText(p.data().readUTF());
            item.text = p.data().readUTF();
            item.category = p.data().readShort();
            item.flags = p.data().readShort();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds an OutPacket from a fixed-up text and a layer byte and posts it to ChatState.
     * Defaults come from forKind for layer 0 and from forKindAlt for layer 1; any other layer
     * passes null.
     */
    public static void handleMailMessage(Packet p)
    {
        try
        {
            byte layer = (byte) p.data().readByte();
            String msgId = p.data().readUTF();
            msgId = GameMidlet.fixText(msgId);
            byte typeId = (byte) p.data().readByte();

            OutPacket fd = new OutPacket(msgId, layer);
            Defaults sd = null;
            if (layer == 0)
            {
                sd = Assets.forKind(typeId);
            }
            if (layer == 1)
            {
                sd = Assets.forKindAlt(typeId);
            }
            fd.setDefaults(sd);

            // The trailing short is optional: if it cannot be read, extra keeps its initial value
            // and the packet is still posted.
            try
            {
                fd.extra = p.data().readShort();
            }
            catch (Exception fdex)
            {
            }
            ChatState.post(fd);
        }
        catch (Exception e)
        {
        }
    }

}
