/*
 * Decodes server packets from a PacketReader stream and applies them to shared static client
 * state: contacts in GameState.sellGoods, mail in questGoods, item entries in shopGoods plus the
 * slot grid, craft entries in craftGoods, and actor looks and chat. Each public method reads one
 * packet's fields in exact wire order, usually branches on a leading type byte, changes the
 * matching collection, then refreshes any open screen that shows it. The private read helpers
 * decode one record from the caller's stream, so their field order must match the server layout.
 * Every public handler catches all exceptions, so a read that stops midway leaves state partly
 * applied.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.GameMidlet;
import game.com.silvershield.onepiece.ImageUtil;
import game.com.silvershield.onepiece.ScreenAction;

/**
 * Handles server packets that update the client's cached state
 * (contacts, mail, items, chat, equipment) and refreshes the UI where needed.
 */
public final class PacketHandler extends BaseScreen
{
    /**
     * Serial handed to the next new item entry in applyItemSlotUpdate action 1, incremented after
     * each use; as a short it wraps negative after 32767.
     */
    public static short itemCount;
    
    /**
     * Reads a type byte: 0 rebuilds the whole contact list from three count-prefixed groups
     * (basic, standard, advanced), 1 inserts or replaces one contact, 2 removes one by id and 5
     * opens a party chat dialog; other values read nothing more. Whatever the type, kind-2 actors
     * are refreshed and ContactAlert.active is recomputed afterwards.
     */
    public final void applyContactUpdate(PacketReader input2) {
        try {
            // New contact snapshot.
            EntityList entityList = new EntityList();
            byte updateType;
            // The snapshot is built in a new list and assigned only at the end, so an exception
            // thrown while reading a group count leaves the previous GameState.sellGoods in place.
            if ((updateType = input2.stream().readByte()) == 0) {
                byte count;
                // Basic contacts
                count = input2.stream().readByte();
                // Counts are signed bytes, so a count byte above 127 arrives negative and its
                // group reads no entries.
                for (int i = 0; i < count; i++) {
                    entityList.add(readBasicContact(input2));
                }
                
                // Standard contacts
                count = input2.stream().readByte();
                for (int i = 0; i < count; i++) {
                    entityList.add(readStandardContact(input2));
                }
                
                // Advanced contacts
                count = input2.stream().readByte();
                for (int i = 0; i < count; i++) {
                    entityList.add(readAdvancedContact(input2));
                }
                
                // Assign compiled entity list
                GameState.sellGoods = entityList;
            }
            // Single update
            else if (updateType == 1) {
                // Read the contact data
                Party party = null;
                byte contactType;
                if ((contactType = input2.stream().readByte()) == 0) {
                    // A basic contact with level 2 is not stored as GameState.party, but it is
                    // still added to the contact list below.
                    if ((party = readBasicContact(input2)).level != 2) {
                        GameState.party = party;
                    }
                } else if (contactType == 1) {
                    party = readStandardContact(input2);
                    // Only standard and advanced contacts trigger setScreenState(14, 1), and only
                    // while screen 14 is current.
                    if (World.screenId == 14) {
                        World.setScreenState(14, 1);
                    }
                } else if (contactType == 2) {
                    party = readAdvancedContact(input2);
                    if (World.screenId == 14) {
                        World.setScreenState(14, 1);
                    }
                }
                
                // Locate matching pre-existing contact to wipe out
                Party existingParty;
                // The entry Party.findById returns for this id is removed before the new one is
                // appended, so an update replaces rather than duplicates it and the updated
                // contact moves to the end of the list.
                if ((existingParty = Party.findById(party.id)) != null) {
                    // Wipe out old contact entry
                    GameState.sellGoods.remove(existingParty);
                }
                
                // Save new contact in registry
                if (party != null) {
                    GameState.sellGoods.add(party);
                }
            }
            // Purge specific contact
            else if (updateType == 2) {
                // Read contact ID
                short targetPlayerId = input2.stream().readShort();
                Party party;
                // An unknown id is ignored.
                if ((party = Party.findById(targetPlayerId)) != null) {
                    GameState.sellGoods.remove(party);
                }
            }
            // Open a dialog for the given contact
            else if (updateType == 5) {
                // Read contact ID
                short partyLeaderId = input2.stream().readShort();
                Party party;
                // Nothing is shown for an unknown id; otherwise open dialogs are closed before the
                // party's ChatScreen is shown.
                if ((party = Party.findById(partyLeaderId)) != null) {
                    Game.closeDialogs();
                    ChatScreen chatScreen;
                    (chatScreen = new ChatScreen()).showParty(party, true);
                    Game.showDialog(chatScreen);
                }
            }
            
            // Refresh actors of kind 2
            for (int i = 0; i < World.actors.size(); i++) {
                Actor character;
                // Runs after every update type, including unrecognized ones, so kind-2 actors are
                // refreshed against the current contact list.
                if ((character = (Actor)World.actors.get(i)).kind == 2) {
                    character.refresh();
                }
            }
            
            // Flag whether any basic or advanced contact exists
            ContactAlert.active = false;
            // The alert is set if at least one contact has kind 0 (basic) or kind 2 (advanced); a
            // list holding only kind-1 standard contacts, or an empty list, leaves it off.
            for (int i = 0; i < GameState.sellGoods.size(); i++) {
                Party checkParty;
                if ((checkParty = (Party)GameState.sellGoods.get(i)).kind == 0 || checkParty.kind == 2) {
                    ContactAlert.active = true;
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Wire order: id, level, one skipped byte, name, icon, timer, timer text, one task-type byte,
     * location, status text, tooltip. Exactly one task is built from that single byte, with no
     * reference, goal or volume values. On a read failure the error is printed and the partly
     * filled Party is returned, or null if the id itself failed.
     */
    private static Party readAdvancedContact(PacketReader input) {
        Party p = null;
        try {
            short contactId = input.stream().readShort();
            (p = new Party(contactId)).kind = 2;
            // Read level
            p.level = input.stream().readByte();
            // Skip unused byte
            input.stream().readByte();
            // Read name
            p.name = input.stream().readUTF();
            // Read icon
            p.icon = input.stream().readShort();
            // Read timer duration
            p.timer = input.stream().readShort();
            // Read timer text
            p.timerText = input.stream().readUTF();
            
            // Read task type
            byte taskCount = input.stream().readByte();
            // Create task
            Task task = new Task(taskCount);
            // Add task
            p.tasks.add(task);
            
            // Read location
            p.location = input.stream().readUTF();
            
            // Read status text
            p.statusText = input.stream().readUTF();
            // Read tooltip
            p.tooltip = input.stream().readUTF();
            
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }
    
    // Contact with a list of tasks
    private static Party readStandardContact(PacketReader input) {
        // Wire order: id, level, skipped byte, name, icon, tooltip, location, count-prefixed
        // tasks, status text, reward. This order differs from the basic and advanced readers, so
        // each must match its own layout.
        Party p = null;
        try {
            short contactId = input.stream().readShort();
            (p = new Party(contactId)).kind = 1;
            // Read level
            p.level = input.stream().readByte();
            // Skip unused byte
            input.stream().readByte();
            // Read name
            p.name = input.stream().readUTF();
            // Read icon
            p.icon = input.stream().readShort();
            // Read tooltip
            p.tooltip = input.stream().readUTF();
            // Read location
            p.location = input.stream().readUTF();
            
            // Read tasks
            byte taskCount = input.stream().readByte();
            // A signed task count above 127 is negative and reads no tasks, which would misalign
            // the status text and reward that follow.
            for (int j = 0; j < taskCount; j++) {
                // Read task type
                byte taskPos = input.stream().readByte();
                // Create task
                Task task = new Task(taskPos);
                // Only task types 1 and 2 carry three extra shorts (reference id, goal, volume).
                // For example, tasks of types 2 then 0 consume 1+6 bytes and then 1 byte.
                if (taskPos == 2 || taskPos == 1) {
                    short refId = input.stream().readShort();
                    short goal = input.stream().readShort();
                    short volume = input.stream().readShort();
                    task.setValues(refId, goal, volume);
                }
                // Add task
                p.tasks.add(task);
            }
            // Read status text
            p.statusText = input.stream().readUTF();
            // Read reward
            p.reward = input.stream().readShort();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }
    
    // Contact with a single task
    private static Party readBasicContact(PacketReader input) {
        // Wire order: id, level, skipped byte, name, icon, timer text, task-type byte, location,
        // status text. The location sits between the task byte and the status text, unlike the
        // advanced layout.
        Party p = null;
        try {
            short contactId = input.stream().readShort();
            (p = new Party(contactId)).kind = 0;
            // Read level
            p.level = input.stream().readByte();
            // Skip unused byte
            input.stream().readByte();
            // Read name
            p.name = input.stream().readUTF();
            // Read icon
            p.icon = input.stream().readShort();
            // Read timer text
            p.timerText = input.stream().readUTF();
            // Read task type
            byte taskCount = input.stream().readByte();
            // Read location
            p.location = input.stream().readUTF();
            // Create task
            Task task = new Task(taskCount);
            // Add task
            p.tasks.add(task);
            // Read status text
            p.statusText = input.stream().readUTF();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p;
    }
    /**
     * Finds the kind-2 actor with the read id, stores its status id and clan name, then spawns an
     * effect at its position using the next two bytes. Any exception is swallowed without being
     * logged, and the rest of the packet is left unread.
     */
    public static void applyPlayerEffect(PacketReader input) {
        try {
            // Read player ID
            short playerId = input.stream().readShort();
            
            Actor character = Actor.find(playerId, (byte)2);
            character.statusId = input.stream().readShort();
            
            // Read clan name
            character.clanName = input.stream().readUTF();
            
            byte requiresClick = input.stream().readByte();
            // Read effect ID
            byte effectId = input.stream().readByte();
            
            Game.effects.spawn(character.x, character.y, requiresClick, effectId);
        } catch (Exception e) {
        }
    }
    
    
    /**
     * Manages mail in GameState.questGoods: 5 replaces the list, 1 inserts or updates one entry, 2
     * removes one, 3 clears all, and 0 and 7 post a notice through MessageBox.addOrUpdate with
     * type 1 or 5 and a fixed title. The mail screen is rebuilt only when the list size changed.
     */
    public static void applyItemUpdate(PacketReader input2) {
        try {
            // Size before any change, compared at the end. For example, with 4 mails a type-1
            // update of an existing id keeps the size at 4 and skips the rebuild, while a new id
            // makes 5 and rebuilds if the screen is showing.
            int mailCount = GameState.questGoods.size();
            byte updateType;
            if ((updateType = input2.stream().readByte()) == 5) {
                // Clear current letters
                GameState.questGoods.clear();
                
                // Read mail count
                byte mailCount_2 = input2.stream().readByte();
                for (int i = 0; i < mailCount_2; i++) {
                    // Read mail ID
                    short mailId = input2.stream().readShort();
                    
                    // Java evaluates arguments left to right, so the four reads consume a UTF
                    // string, a short and two bytes in exactly that order.
                    MessageBox message;
                    (message = new MessageBox(mailId)).setContent(
                        input2.stream().readUTF(), 
                        input2.stream().readShort(), 
                        input2.stream().readByte(), 
                        input2.stream().readByte()
                    );
                    
                    // Insert new mail
                    GameState.questGoods.add(message);
                }
                
                // Sync mail statuses
                for (int i = 0; i < World.actors.size(); i++) {
                    // Each mail whose id equals a kind-0 actor's actorId takes that actor's map id
                    // and map coordinates; this scan costs actors × mails comparisons.
                    Actor players = (Actor)World.actors.get(i);
                    for (int j = 0; j < GameState.questGoods.size(); j++) {
                        MessageBox mail;
                        if ((mail = (MessageBox)GameState.questGoods.get(j)).id == players.actorId && players.kind == 0) {
                            mail.setCoords(players.mapId, players.mapX, players.mapY);
                        }
                    }
                }
            } else if (updateType == 1) {
                // Read the mail ID
                short mailId = input2.stream().readShort();
                
                MessageBox mail;
                // Try to find the existing mail in our cached list
                if ((mail = MessageBox.findMailById(mailId, GameState.questGoods)) == null) {
                    // Mail doesn't exist yet, create a new mail entry
                    mail = new MessageBox(mailId);
                    
                    // Add it to our cached mail list
                    GameState.questGoods.add(mail);
                }
                
                // Update the mail details
                mail.setContent(
                   input2.stream().readUTF(), 
                   input2.stream().readShort(), 
                   input2.stream().readByte(), 
                   input2.stream().readByte()
                );
                
                // Link this mail to any player
                for (int i = 0; i < World.actors.size(); i++) {
                    Actor players = (Actor)World.actors.get(i);
                    // Same link as in the full rebuild, applied to the single updated mail.
                    if (mailId == players.actorId && players.kind == 0) {
                        mail.setCoords(players.mapId, players.mapX, players.mapY);
                    }
                }
                
            } else if (updateType == 2) {
                // Read the mail ID
                short mailId = input2.stream().readShort();
                
                MessageBox message;
                if ((message = MessageBox.findMailById(mailId, GameState.questGoods)) != null) {
                    GameState.questGoods.remove(message);
                }
            } else if (updateType == 3) {
                // Wipe out all mail
                GameState.questGoods.clear();
            } else if (updateType == 0) {
                // The short id is read before the text because arguments are evaluated left to
                // right.
                MessageBox.addOrUpdate(input2.stream().readShort(), (byte)1, input2.stream().readUTF(), Strings.mailNoticeTitle, 0);
            } else if (updateType == 7) {
                MessageBox.addOrUpdate(input2.stream().readShort(), (byte)5, input2.stream().readUTF(), Strings.systemNoticeTitle, 0);
            }
            
            
            // Rebuild the mail screen only if the count changed and it is showing
            if (GameState.questGoods.size() == mailCount) { return; }
            // Both checks must pass, so a size change while another screen is current causes no
            // rebuild.
            if (Game.currentScreen != MailScreen.getInstance()) { return; }
            
            MailScreen.getInstance().rebuild();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the actor id (short) and then its kind (byte). If no actor matches, it returns before
     * the text is read. Otherwise the filtered text is stored on the actor, and only kind-0 actors
     * also get a "name: text" line in the nearby tab.
     */
    public static void applyChatText(PacketReader input2) {
        try {
            // Read player ID
            Actor character;
            if ((character = Actor.find((int)input2.stream().readShort(), input2.stream().readByte())) == null) {
                return;
            }
            
            // Read the text
            String text;
            String filteredText = GameMidlet.filterText(text = input2.stream().readUTF());
            character.chatText = filteredText;
            if (character.kind != 0) return;
            
            // Add message to chat screen
            Game.chatLog.addMessage(Strings.tabNearby, "", new StringBuffer(String.valueOf(character.name)).append(": ").append(filteredText).toString(), (byte)1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads a tab name and a text, then drops the message if the filtered text is null or only
     * whitespace. Nearby lines get a nearbyLabel prefix. Party, clan, team and world lines have no
     * prefix and style 1, system and notice lines have no prefix and style 0, and any other tab
     * uses its own name as prefix with style 0. For example, tab "Trade" with "hi" logs prefix
     * "Trade: ". Exceptions are swallowed silently.
     */
    public static void showChatMessage(PacketReader input2) {
        try {
            // Read tab name
            String tabName = input2.stream().readUTF();
            String rawText;
            
            // Filter the text
            String message;
            if ((message = GameMidlet.filterText(rawText = input2.stream().readUTF())) != null && message.trim().length() != 0) {
                // Display message GUI
                if (tabName.compareTo(Strings.tabNearby) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, new StringBuffer(String.valueOf(Strings.nearbyLabel)).append(": ").toString(), message, (byte)1, false);
                } else if (tabName.compareTo(Strings.tabParty) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, "", message, (byte)1, false);
                } else if (tabName.compareTo(Strings.tabClan) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, "", message, (byte)1, false);
                } else if (tabName.compareTo(Strings.tabTeam) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, "", message, (byte)1, false);
                } else if (tabName.compareTo(Strings.tabWorld) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, "", message, (byte)1, false);
                } else if (tabName.compareTo(Strings.tabSystem) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, "", message, (byte)0, false);
                } else if (tabName.compareTo(Strings.tabNotice) == 0) {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, "", message, (byte)0, false);
                } else {
                    // Display message GUI
                    Game.chatLog.addMessage(tabName, new StringBuffer(String.valueOf(tabName)).append(": ").toString(), message, (byte)0, false);
                }
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * Finds the actor by id and type byte; if none matches, nothing more is read. Otherwise it
	 * reads body style, head style, a slot count and, for each slot, an on-wear flag and an item
	 * id, then applies the ids as normal or alternate equipment. The name and posa locals track
	 * read progress for the error path.
	 */
	public final void applyWearingUpdate(PacketReader input) {
        String name = "";
        String posa = "000000";
        try {
            //player id
            short playerId = input.stream().readShort();
            byte playerType = input.stream().readByte();
            Actor player = null;
            
            player = Actor.find((int)playerId, playerType);
            
            
            if (player != null) {
                name = player.name;
                new StringBuffer("name=").append(name).toString();
                
                player.bodyStyle = input.stream().readShort();
                
                player.headStyle = input.stream().readShort();
                
                posa = "000000 before hair";
                
                byte slotCount = input.stream().readByte();
                
                short[] wearsItem = new short[slotCount];
                for (int j = 0; j < wearsItem.length; j++) {
                    wearsItem[j] = -1;
                }
                for (int j = 0; j < slotCount; j++) {
                    // When the flag is 1 and the actor is World.player, readEquipment reads a
                    // record that is stored under the slot index as text, e.g. slot 3 becomes key
                    // "3".
                    byte onwear = input.stream().readByte();
                    if (onwear == 1) {
                        if (player == World.player) {
                            Armor armor = readEquipment(input);
                            World.player.equipment.put(new StringBuffer().append(j).toString(), armor);
                        }
                    }
                    // The slot's item id is read after any equipment record for that slot.
                    wearsItem[j] = input.stream().readShort();
                    posa = new StringBuffer("000000 after itemIndex=").append(j).append("  value=").append(wearsItem[j]).toString();
                }
                // Actors of type 1 get the ids as alternate equipment; all other types use
                // setEquipment.
                if (playerType == 1) {
                    player.setAltEquipment(wearsItem);
                } else {
                    player.setEquipment(wearsItem);
                }
                
                // Only for the local player: ability entries are refreshed if the ability screen
                // is current, and FloatText.dirty is set.
                if (player == World.player) {
                    // Refresh ability entries while that screen is open
                    if (Game.currentScreen == Game.abilityScreen) {
                        for (int j = 0; j < Game.abilityScreen.entries.size(); j++) {
                            Ability abil = (Ability)Game.abilityScreen.entries.get(j);
                            abil.refresh();
                        }
                    }
                    FloatText.dirty = true;
                }
            }
        } catch (Exception e) {
           new StringBuffer("char wearing lỗi name=").append(name).append(" Err=").append(posa).toString();
           e.printStackTrace();
        }
    }
	
	
	
	/**
	 * Reads an action byte and a length short. A positive length reads that many bytes one at a
	 * time, e.g. size 3 gives a 3-byte array, while zero or a negative length passes null. Both
	 * values go to blobHandler.receive.
	 */
	public static void applyDataBlob(PacketReader input2) {
        try {
            // Read identifier
            byte actionType = input2.stream().readByte();
            // Read size
            short size = input2.stream().readShort();
            // Extract transmission payload
            byte[] encoded;
            if (size > 0) {
                encoded = new byte[size];
                for (int i = 0; i < encoded.length; i++) {
                    encoded[i] = input2.stream().readByte();
                }
            } else {
                encoded = null;
            }
            Game.blobHandler.receive(actionType, encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Action 0 shows a parsed item in a dialog. Action 1 inserts or replaces it in shopGoods,
	 * re-sorts the list, then auto-slots it or shows a notice. Both actions 0 and 1 then recompute
	 * the pending-items flag. Action 2 updates an entry's amount, and action 3 removes an item
	 * from every slot and from the list.
	 */
	public final void applyItemSlotUpdate(PacketReader input) {
        try {
            byte actionId;
            if ((actionId = input.stream().readByte()) == 0 || actionId == 1) {
                
                // Parse incoming item
                Avatar item;
                // A null entry ends handling with nothing changed.
                if ((item = readItemEntry(input)) == null) return;
                
                if (actionId == 0) {
                    // Show the item in a dialog
                    ChatScreen gui;
                    (gui = new ChatScreen()).showItem(item);
                    Game.showDialog(gui);
                } else if (actionId == 1) {
                    // A key already present keeps its serial and list position; a new key takes
                    // itemCount, e.g. itemCount 12 gives serial 12 and the counter becomes 13.
                    Item match;
                    // Check if definition matches existing
                    if ((match = Avatar.find(item.key)) != null) {
                        // Reuse the existing serial
                        item.serial = match.serial;
                        // Replace the existing entry
                        GameState.shopGoods.setAt(item, GameState.shopGoods.indexOf(match));
                    } else {
                        // Assign auto-increment ID
                        item.serial = PacketHandler.itemCount;
                        // Increment counter
                        PacketHandler.itemCount++;
                        // Insert standard item
                        GameState.shopGoods.add(item);
                    }
                    // Item.sort's result becomes the new GameState.shopGoods after every insert or
                    // replace.
                    GameState.shopGoods = Item.sort(GameState.shopGoods);
                }
                
                // Auto-slotting and the new-item notice apply only to kind-1 items arriving with
                // action 1.
                if (actionId == 1 && item.kind == 1) {
                    if (item.useType == 1) {
                        // Put the item into the first free slot of the active set
                        boolean slotEmpty = false;
                        // Walks the active set using row 0's length as the row length and stops at
                        // the first empty slot; if no slot is free, the item is not slotted.
                        for (int i = 0; i < GameState.slots[0].length && !slotEmpty; i++) {
                            Slot slot;
                            if ((slot = GameState.slots[GameState.activeSet][i]).item == null) {
                                ObjectId locator;
                                (locator = new ObjectId(item.key, (short)-1)).serial = item.serial;
                                locator.iconId = item.iconId;
                                locator.locked = item.kind == 2;
                                GameState.assignSlot(i, locator, null);
                                slotEmpty = true;
                            }
                        }
                    } else if (item.useType > 1) {
                        // Show a floating notice with the item's sprite
                        SpriteRef ref;
                        Animation animation = null;
                        // An animation is built only if a sprite reference and its sprite exist;
                        // otherwise the notice is shown without one, placed one player-height
                        // above the player's position.
                        if ((ref = Avatar.spriteFor(item.iconId)) != null && ref.sprite != null) {
                            animation = new Animation(ref.sprite, ImageUtil.width(ref.sprite.image), ImageUtil.height(ref.sprite.image));
                        }
                        World.addFloatingText(Strings.newItemText, World.player.x, World.player.y - World.player.height, (byte)2, animation, 0);
                    }
                }
                
                // Recompute whether any pending item remains
                if (GameState.hasPendingItems) {
                    // If the flag was set, all entries are rescanned: an entry is pending when its
                    // useType is -1 and it is not kind 3, or it is kind 3 while Progress.level is
                    // below unlockLevel. For example, a kind-3 entry at level 3 with unlockLevel 5
                    // counts, but at level 10 it does not. If the flag was clear, only this item
                    // can set it.
                    GameState.hasPendingItems = false;
                    for (int i = 0; i < GameState.shopGoods.size(); i++) {
                        Avatar entry;
                        if ((entry = (Avatar)GameState.shopGoods.get(i)).useType == -1 && (entry.kind != 3 || Progress.level < GameState.unlockLevel)) {
                            GameState.hasPendingItems = true;
                            break;
                        }
                    }
                } else if (item.useType == -1) {
                    GameState.hasPendingItems = true;
                }
            }
            
            // Update item amount
            if (actionId == 2) {
                Avatar entry;
                // For an unknown key the amount short is not read.
                if ((entry = Avatar.find(input.stream().readShort())) != null) {
                    // Update amount
                    entry.amount = input.stream().readShort();
                }
            }
            
            // Remove item
            if (actionId == 3) {
                // Slots in every set holding this key are cleared before the entry is removed from
                // the list.
                short itemKey = input.stream().readShort();
                Avatar entry = Avatar.find(itemKey);
                
                // Clear every slot holding this item
                for (int i = 0; i < GameState.slots.length; i++) {
                    for (int j = 0; j < GameState.slots[i].length; j++) {
                        Slot victimSlot;
                        if ((victimSlot = GameState.slots[i][j]).item != null && victimSlot.item.key == itemKey) {
                            // Clear target item
                            victimSlot.item = null;
                        }
                    }
                }
                
                // Execute list removal
                GameState.shopGoods.remove(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Manages GameState.craftGoods: 0 posts a notice via addOrUpdate with type 0, 1 removes the
	 * entry with the read int id, 2 replaces the whole list and opens CraftScreen, and 3 appends
	 * one entry.
	 */
	public final void applyShopUpdate(PacketReader input) {
        try {
            byte type;
            if ((type = input.stream().readByte()) == 0) {
                MessageBox.addOrUpdate(input.stream().readShort(), (byte)0, input.stream().readUTF(), Strings.shopNoticeTitle, 0);
            } else if (type == 1) {
                int physX = input.stream().readInt();
                // Stops after the first entry whose id matches, so at most one entry is removed.
                for (int i = 0; i < GameState.craftGoods.size(); i++) {
                    MessageBox msgBox;
                    if ((msgBox = (MessageBox)GameState.craftGoods.get(i)).id == physX) {
                        GameState.craftGoods.remove(msgBox);
                        break;
                    }
                }
            } else if (type == 2) {
                // Create new list
                EntityList nList = new EntityList();
                
                MessageBox msgBox;
                // Read entry count
                byte count = input.stream().readByte();
                for (int i = 0; i < count; i++) {
                    // Extract item
                    if ((msgBox = readItemEntry2(input)) != null) {
                        // Integrate into list
                        nList.add(msgBox);
                    }
                }
                
                // Update list
                GameState.craftGoods = nList;
                
                // The screen receives the new list and rebuilds before open, so it opens already
                // showing these entries.
                CraftScreen.opened = true;
                CraftScreen.getInstance().items = GameState.craftGoods;
                CraftScreen.getInstance().rebuild();
                
                CraftScreen.getInstance().open(Game.root);
            } else if (type == 3) {
                MessageBox msgBox;
                // Read new item
                if ((msgBox = readItemEntry2(input)) == null) return;
                
                // Integrate into list
                GameState.craftGoods.add(msgBox);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Reads a panel type, a title, an extra-button byte and count-prefixed entries. Type 6 entries
	 * are decoded with readShopEntry, all others with readItemEntry2. Type 2 opens a ForgeWindow
	 * and every other type an ItemWindow, with waiting cleared after open.
	 */
	public final void openItemPanel(PacketReader input) {
        try {
            byte type = input.stream().readByte();
            String title = input.stream().readUTF();
            byte extraButtons = input.stream().readByte();
            
            // Create list
            EntityList content = new EntityList();
            
            // Read entry count
            byte count = input.stream().readByte();
            for (int i = 0; i < count; i++) {
                MessageBox recipe = null;
                if (type == 6) {
                    recipe = readShopEntry(input);
                } else {
                    recipe = readItemEntry2(input);
                }
                
                if (recipe != null) {
                    content.add(recipe);
                }
            }
            
            if (type == 2) {
                // Create window
                ForgeWindow.current = new ForgeWindow(type, content, title, extraButtons);
                // Present
                ForgeWindow.current.open(Game.root);
                ForgeWindow.current.waiting = false;
            } 
            // Standard
            else {
                // Create window
                ItemWindow.current = new ItemWindow(type, content, title, extraButtons);
                // Present
                ItemWindow.current.open(Game.root);
                ItemWindow.current.waiting = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Wire order: int id, owner name, then shorts for item id, price, amount and duration, a
     * currency byte, a description and an icon short. ownedByPlayer is set when the owner name
     * exactly equals the local player's name. On failure the partly filled entry is returned.
     */
    private static MessageBox readItemEntry2(PacketReader input) {
        MessageBox msgbox = null;
        try {
            int uid = input.stream().readInt();
            // Create entry
            (msgbox = new MessageBox(uid)).ownerName = input.stream().readUTF();
            // Mark entries owned by the player
            if (msgbox.ownerName.compareTo(World.player.name) == 0) {
                msgbox.ownedByPlayer = true;
            }
            msgbox.itemId = input.stream().readShort();
            msgbox.price = input.stream().readShort();
            msgbox.amount = input.stream().readShort();
            msgbox.duration = input.stream().readShort();
            msgbox.currency = input.stream().readByte();
            msgbox.description = input.stream().readUTF();
            msgbox.icon = input.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgbox;
    }
    
    /**
     * Uses a short id, unlike the int id in readItemEntry2, followed by a filtered owner name,
     * description, category and icon.
     */
    private static MessageBox readShopEntry(PacketReader input) {
        MessageBox msgbox = null;
        try {
            short uid = input.stream().readShort();
            // Create entry
            (msgbox = new MessageBox(uid)).ownerName = GameMidlet.filterText(input.stream().readUTF());
            msgbox.description = input.stream().readUTF();
            msgbox.category = input.stream().readShort();
            msgbox.icon = input.stream().readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgbox;
    }
	
	/**
	 * Reads a flag, filtered text and a root id. Flag 0 attaches primaryAction(rootId), flag 1
	 * secondaryAction(rootId), and any other flag a null action. The message is shown through
	 * Camera.show, and outer exceptions are swallowed silently.
	 */
	public static void showTextDialog(PacketReader input2) {
        try {
            byte flag = input2.stream().readByte();
            String text = GameMidlet.filterText(input2.stream().readUTF());
            byte rootId = input2.stream().readByte();
            
            Message message = new Message(text, flag);
            ScreenAction beginEvent = null;
            if (flag == 0) {
                beginEvent = BaseScreen.primaryAction(rootId);
            }
            if (flag == 1) {
                beginEvent = BaseScreen.secondaryAction(rootId);
            }
            message.setAction(beginEvent);
            
            // The trailing short is optional: if reading it fails, extra is left unset and the
            // message is still shown.
            try {
                message.extra = input2.stream().readShort();
            } catch (Exception e) {
                
            }
            
            Camera.show(message);
        } catch (Exception e) {
            
        }
    }
}
