package game4;

import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.GameMidlet;
import game4.com.silvershield.onepiece.ResourceBlock;

import java.io.IOException;

/**
 * The PacketHandler class parses data packets received from the game server.
 *
 * @see Packet
 */
public final class PacketHandler extends Assets {

    public static MenuItem currentMenu;

    public static boolean active;

    //
    // Quest id
    //
    public static short questId;

    //
    // Binary blocks transferred from the server
    //
    public static ResourceBlock[] dataEntries;

    /**
     * Displays a message on the screen.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void showMessage(Packet packet) {
        // Any read failure, such as a truncated string, is swallowed and no notice is queued.
        try {
            // Read the message.
            String message = packet.stream().readUTF();
            
            // Insert into message queue
            ChatScreen.addNotice(new Notice(message, 0, 0, 7));
} catch (Exception e) { }
    }

    /**
     * Read inventory slots from the server.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void updateInventory(Packet packet) {
        // The bonus and the inventory are reset before reading, so a packet that fails partway
        // leaves a partial inventory and a zero bonus rather than the previous state.
        try {
            // Reset the bonus
            PlayerUnit.equipBonus = 0;
            
            // Clear the inventory
            World.player.inventory.clear();

            // Get the no. of items included
            byte itemCount = packet.stream().readByte();

            // Read the inventory.
            for (int i = 0; i < itemCount; i++) {
                // Read the item
                InventoryItem item = new InventoryItem(packet.stream()
                        .readByte(), packet.stream().readShort());

                // Insert into inventory
                World.player.inventory.add(item);

                // Items of type 25 set the bonus
                if (item.type == 25)
                    PlayerUnit.equipBonus = (short) item.value;
            }

            // Calculate speed bonus.
            PlayerUnit.updateSpeedBonus();
        } catch (Exception exception) { }
    }

    /**
     * Update player counters.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void updateCounters(Packet packet) {
        try {
            // Read player counters.
            World.player.serverTime = packet.stream().readInt();
            
            // Both buttons are read after serverTime in a fixed order; the layout is serverTime,
            // button 0, button 1, as three ints of 4 bytes each, 12 bytes in all.
            World.player.autoBattleButton[0] = packet.stream().readInt();
            World.player.autoBattleButton[1] = packet.stream().readInt();
        } catch (final Exception ex) { }
    }

    /**
     * Handles the battle dialog updates.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void handleBattleUpdate(Packet packet) {
        // The dialog mode is read first. Every mode but 0 returns early when no dialog is open, so
        // the later Dialog.current calls can rely on it not being null.
        try {
            // Get the dialog mode
            byte type = packet.stream().readByte();
            
            // Every mode but the first needs an open dialog
            if (type != 0 && Dialog.current == null) return;
            
            // Start dialog
            if (type == 0) {
                // Mode 0 replaces any open dialog with a new one; the previous dialog is not
                // finished first.
                byte mode = packet.stream().readByte();
                
                // Open the dialog
                Dialog.current = new Dialog(mode);
                Dialog.current.show(App.screens);
            }

            // Insert a unit into a slot
            else if (type == 1) {
                // Get the character id
                int slot = 0;
                // The id comes before the table id on the wire, unlike the argument order of
                // Character.find.
                short id = packet.stream().readShort();
                byte tableId = packet.stream().readByte();
                
                // Choose the slot
                if (Dialog.current.mode == 1 && tableId != 3) slot = 1;
                
                // The cost is read before the lookup, so the stream stays aligned even when the
                // template is not found.
                short cellCost = packet.stream().readShort();

                // Get the character from table
                Character template = Character.find(tableId, id, PlayerUnit.summons);

                if (template != null) {
                    // Copy the data; only table 3 keeps the template's level
                    byte level = template.level;
                    // Units from any table other than 3 are fixed at level 5. For example, a table
                    // 2 template at level 12 is copied with level 5.
                    if (tableId != 3) level = 5;
                    final Character character = new Character(tableId, template.id, template.variant, cellCost, level, template.attributes);
                    
                    // Insert into the slot
                    Hud.slots[slot] = character;
                }
            } else if (type == 2) {
                // Get the character id
                final short id = packet.stream().readShort();
                // A slot is cleared only when both the id and the table id match, so equal ids
                // from different tables are kept apart.
                final byte tableId = packet.stream().readByte();
                
                // Delete from the slots
                for (int i = 0; i < Hud.slots.length; i++)
                    if (Hud.slots[i] != null &&
                            Hud.slots[i].id == id &&
                            Hud.slots[i].tableId == tableId) {
                        Hud.slots[i] = null;
                    }
            } else if (type == 3) {
                // Show server message
                final String message = packet.stream().readUTF();
                App.showMessage(message);
            } else if (type == 4) {
                // Show dialog message
                String message = packet.stream().readUTF();
                // Modes 4 to 7 all read their string first, then finish the dialog, then set the
                // text and state 1. The string must be read before finish so the stream is
                // consumed even if finish fails.
                Dialog.current.finish();
                
                Dialog.current.text = message;
                Dialog.current.state = 1;
            } else if (type == 5) {
                // Show final message with a gained unit
                final String log = packet.stream().readUTF();
                Dialog.current.finish();
                
                // Read the gained unit
                packet.stream().readShort();
                short id = packet.stream().readShort();
                short cellCost = packet.stream().readShort();
                // Here the table id comes last, after the cost, which is a different field order
                // from mode 1.
                byte tableId = packet.stream().readByte();

                // Get the summon
                Character template = Character.find(tableId, id, PlayerUnit.summons);

                // Insert into the second slot
                if (template != null && cellCost > 0) {
                    // Copy the data
                    Character character2 = new Character(tableId, template.id, template.variant, cellCost, template.level, template.attributes);
                    // A unit is placed only when the template exists and the cost is positive. A
                    // cost of 0 or less still consumes the fields but leaves slot 1 unchanged.
                    // Unlike mode 1, the template's level is kept.
                    character2.gained = true;
                    Hud.slots[1] = character2;
                }

                // Set the final log message
                Dialog.current.text = log;
                Dialog.current.state = 1;
            } else if (type == 6) {
                final String dialog = packet.stream().readUTF();
                Dialog.current.finish();
                
                // Set the final log message
                Dialog.current.text = dialog;
                Dialog.current.state = 1;
            } else if (type == 7) {
                final String dialog = packet.stream().readUTF();
                Dialog.current.finish();
                
                // Set the final log message
                Dialog.current.text = dialog;
                Dialog.current.state = 1;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Displays a chat message received from the server.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void displayChatMessage(Packet packet) {
        try {
            // Read the message.
            final String chat = packet.stream().readUTF();
            
            // The short is passed through unchanged as the third argument of App.showPrompt.
            final short value = packet.stream().readShort();
            
            App.showPrompt(chat, true, value);
        } catch (final Exception ex) { }
    }

    /**
     * Reads the x and y values.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void setPosition(Packet packet) {
        try {
            // Each coordinate is a signed byte, so it ranges from -128 to 127.
            Collision.x = packet.stream().readByte();
            Collision.y = packet.stream().readByte();
            
} catch (final Exception ex) { }
    }

    /**
     * Updates the status of a unit.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void applyUnitUpdate(final Packet packet) {
        try {
            // Get the entity type.
            final byte entityType = packet.stream().readByte();

            // Only entity type 1 is handled. Any other type leaves its remaining fields unread,
            // and the rest of the packet is ignored.
            if (entityType == 1) {
                final short id = packet.stream().readShort();
                final byte tableId = packet.stream().readByte();
                final int hitFlag = packet.stream().readInt();

                // Find the updated entity
                final Actor2 playerUnit = Actor2.find((int) id, tableId);
                // An unknown unit is dropped silently, since its fields have already been read.
                if (playerUnit == null) return;

                // An update aimed at the player switches targetMode from 0 to 1; any other
                // targetMode value is left as it is.
                if (playerUnit == World.player)
                    if (PlayerUnit.targetMode == 0) PlayerUnit.targetMode = 1;
                playerUnit.status = hitFlag;
                // The status time uses the client clock, not a server value.
                playerUnit.statusTime = App.currentTime;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles quest steps received from the server.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void handleQuestList(Packet packet) {
        try {
            // Get the update data
            final byte mode = packet.stream().readByte();
            // questId is overwritten for every mode, including modes that only mark a step.
            questId = packet.stream().readShort();
            
            // Load the quest list
            if (mode == 0) {
                // Reset the quest screen
                QuestList.playerFirst = false;
                // The steps are cleared before reading, so an exception during reading leaves a
                // partial list and no screen is shown.
                QuestList.steps.clear();
                
                // Read the title
                final String title = packet.stream().readUTF();
                final byte stepCount = packet.stream().readByte();
                
                // Load the steps
                for (int i = 0; i < stepCount; i++) {
                    // Create a new option
                    Message option;
                    (option = new Message(packet.stream().readShort())).set(packet.stream().readUTF(), packet.stream().readShort(), (byte) 0, (byte) 0);
                    
                    // Highlight first option
                    if (i == 0) {
                        option.state = 1;
                        // playerFirst is set only when the first step's id equals the player's
                        // current entity; later steps never set it.
                        if (option.id == World.player.currentEntity) QuestList.playerFirst = true;
                    }
                    
                    // Add option to the quest list
                    QuestList.steps.add(option);
                }
                
                // Show the quest list
                QuestList.current = new QuestList((byte) -4, QuestList.steps, title);
                QuestList.current.show(App.screens);
            }
            
            // Mark: Quest step as achieved
            else if (mode == 1) {
                final short id = packet.stream().readShort();
                // Modes 1 and 3 stop at the first matching id, so if ids are duplicated only the
                // earliest step changes state.
                if (QuestList.steps != null) for (int i = 0; i < QuestList.steps.size(); i++) {
                        final Message message = (Message) QuestList.steps.get(i);
                        if (message.id == id) {
                            // Mark as achieved
                            message.state = 1;
                            break;
                        }
                    }
            }
            
            // Show dialog notice
            else if (mode == 2) {
                final String notice = packet.stream().readUTF();
                // Mode 2 empties the list and then pops the current screen before showing the
                // notice.
                QuestList.steps.clear();
                App.screens.back();
                App.showMessage(notice);
            }
            
            // Mark: Quest step as completed
            else if (mode == 3) {
                final short id = packet.stream().readShort();
                if (QuestList.steps != null) {
                    for (int i = 0; i < QuestList.steps.size(); i++) {
                        final Message message2 = (Message) QuestList.steps.get(i);
                        if (message2.id == id) {
                            // Mark as completed
                            message2.state = 2;
                            break;
                        }
                    }
                }
            }
        } catch (final Exception ex) { }
    }

    /**
     * Transfers binary files to the game client.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void handleResourceLoad(Packet packet) {
        try {
            // Check resource type
            final byte mode = packet.stream().readByte();

            if (mode == 0) {
                // Get file count
                final byte fileCount = packet.stream().readByte();
                // The stage mode is switched to 0 before the files are read, so it stays at 0 even
                // if a file fails to parse.
                StageScroller.setMode((byte) 0);
                
                // Reset data
                dataEntries = new ResourceBlock[fileCount];
                
                // Read the files
                for (int i = 0; i < fileCount; i++) {
                    // Read file length
                    final int length = packet.stream().readInt();
                    // The length comes from the packet, so it is checked before allocating: a
                    // negative value would make the array allocation throw, and a value larger
                    // than the unread bytes would allocate more than the packet can fill. Either
                    // case throws, and the outer catch drops the whole packet, leaving dataEntries
                    // sized but partly empty.
                    if (length < 0 || length > packet.stream().available())
                        throw new IOException("Invalid resource length");
                    // The buffer is exactly the declared length, so ResourceBlock.fromBytes always
                    // receives the whole entry and the stream lands on the next entry's length
                    // field.
                    final byte[] bytes = new byte[length];
                    
                    // Transfer the bytes
                    packet.stream().read(bytes);
                    
                    // Parse the resource data
                    dataEntries[i] = ResourceBlock.fromBytes(bytes);
                }
                
                // Update the timer.
                StageScroller.timerBase = packet.stream().readInt();
                // startTime records the client clock when the packet arrives, and timerBase is the
                // server-provided base measured from that moment.
                StageScroller.startTime = App.currentTime;
                PlayerUnit.lastTargetY = -1;
                StageScroller.cooldownTicks = 0;
            } else if (mode == 1) {
                // Ending (mode 1) and aborting (mode 2) both drop the loaded blocks and reset
                // lastTargetY; they differ only in the text shown and the stage mode.
                dataEntries = null;
                Camera.open(Strings.stageEndText, Defaults.style);
                PlayerUnit.lastTargetY = -1;
                StageScroller.setMode((byte) 1);
            } else if (mode == 2) {
                dataEntries = null;
                Camera.open(Strings.stageAbortText, Defaults.style);
                PlayerUnit.lastTargetY = -1;
                StageScroller.setMode((byte) 2);
            }
        } catch (final Exception ex) { }
    }

    /**
     * Updates panels based on updates received from server.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void handleShopUpdate(Packet packet) {
        try {
            // Get the mode
            final byte mode = packet.stream().readByte();
            
            // Modes 0 and 2 share the same layout and both fill panel A; the mode is stored so the
            // panel can tell them apart.
            if (mode == 0 || mode == 2) {
                final short itemCount = packet.stream().readShort();
                final String shopDescription = packet.stream().readUTF();
                
                // Fill panel A
                Camera.chatA.setItem(itemCount);
                Camera.chatA.text = shopDescription;
                Camera.chatA.mode = mode;
            } else if (mode == 1) {
                // Read the totals
                Camera.totalA = packet.stream().readInt();
                Camera.totalB = packet.stream().readInt();
            } else if (mode == 3) {
                // Fill panel B
                final short item = packet.stream().readShort();
                final String description = packet.stream().readUTF();
                Camera.chatB.setItem(item);
                Camera.chatB.text = description;
                Camera.chatB.mode = mode;
            } else if (mode == 4) {
                // Mode 4 sets the panel mode before reading, so a truncated packet still leaves
                // chatA in mode 4.
                Camera.chatA.mode = mode;
                final short item = packet.stream().readShort();
                final byte slotType = packet.stream().readByte();
                final byte slotIndex = packet.stream().readByte();
                Camera.chatA.setItem(item);
                Camera.chatA.slotType = slotType;
                Camera.chatA.slotIndex = slotIndex;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates local values based on updates received from server.
     *
     * @param packet
     *            Data packet from the game server.
     */
    public static void updateTimers(final Packet packet) {
        try {
            PlayerUnit.lastKey = packet.stream().readShort();
            PlayerUnit.bonusA = packet.stream().readShort();
            // The speed bonus is recalculated right after bonusA changes and before scalingPercent
            // is read, so that calculation never sees the new scalingPercent.
            PlayerUnit.updateSpeedBonus();
            PlayerUnit.scalingPercent = packet.stream().readShort();
        } catch (final Exception ex) { }
    }

    /**
     * Handles the clan-related commands
     *
     * @param packet
     *            Data packet from the game server.
     */
    public final void handleClanUpdate(final Packet packet) {
        try {
            // Get the update data
            final byte type = packet.stream().readByte();
            (new StringBuffer("Clan=")).append(type).toString();
            
            // Mark: Create clan
            if (type == 0) {
                // An existing clan object is updated in place, so other fields such as members and
                // chatHistory are kept.
                if (World.player.clan != null)
                {
                    World.player.clan.clanId = packet.stream().readShort();
                    World.player.clan.name = packet.stream().readUTF();
                } else
                    World.player.clan = new ClanInfo(packet.stream().readShort(), packet.stream().readUTF());
            }
            
            // Mark: Change member position
            else if (type == 1) {
                // Player not in clan
                if (World.player.clan == null) Controller.getInstance().showAlert((byte) 9, "", 0, (byte) 0);
                else {
                    // Get member name and rank
                    final String name = packet.stream().readUTF();
                    final byte rank = packet.stream().readByte();
                    
                    // Update the member data.
                    final Message message;
                    if ((message = ClanRoster.findByName(name)) != null) {
                        message.rank = rank;
                        // A rank change for the player's own name also sets PlayerUnit.levelCap.
                        if (message.name.compareTo(World.player.playerName) == 0) PlayerUnit.levelCap = rank;
                    }
                }
            }
            
            // Mark: Show clan data
            else if (type == 2) {
                // Player not in clan
                if (World.player.clan == null) Controller.getInstance().showAlert((byte) 9, "", 0, (byte) 0);
                else {
                    // Read the clan data
                    final ClanInfo clan = World.player.clan;
                    final short emblem = packet.stream().readShort();
                    final String leaderName = packet.stream().readUTF();
                    final short level = packet.stream().readShort();
                    final int points = packet.stream().readInt();
                    final int maxPoints = packet.stream().readInt();
                    final byte memberCount = packet.stream().readByte();
                    final byte maxMembers = packet.stream().readByte();
                    final int funds = packet.stream().readInt();
                    final String notice = packet.stream().readUTF();
                    clan.emblem = emblem;
                    clan.leaderName = leaderName;
                    clan.level = level;
                    clan.points = points;
                    clan.maxPoints = maxPoints;
                    clan.memberCount = memberCount;
                    clan.maxMembers = maxMembers;
                    clan.funds = funds;
                    clan.notice = GameMidlet.formatText(notice);
                    // The clan screen is opened only when lastMode is 0, and it then moves to 1,
                    // so later data packets refresh the fields without reopening the screen.
                    if (PlayerUnit.lastMode == 0) {
                        // Open the clan view
                        if (App.clanScreen == null) App.clanScreen = new ClanRoster(World.player.clan);
                        
                        // Show the clan menu.
                        App.clanScreen.show(App.screens);
                        PlayerUnit.lastMode = 1;
                    }
                    
                    // The flags byte comes last, after the screen handling, so the screen is shown
                    // before the flags are updated.
                    World.player.clan.flags = packet.stream().readByte();
                }
            }
            
            // Mark: Show clan members
            else if (type == 3) {
                // Player not in clan
                if (World.player.clan == null) Controller.getInstance().showAlert((byte) 9, "", 0, (byte) 0);
                else {
                    final byte count = packet.stream().readByte();
                    for (int i = 0; i < count; i++)
                    {
                        readClanMember(packet);
                    }
                    // The visible row count is forced to 10 after every member batch.
                    ScrollList.visibleCount = 10;
                }
            }
            
            // Mark: Update clan stats
            else if (type == 4) {
                // Player not in clan
                if (World.player.clan == null) Controller.getInstance().showAlert((byte) 9, "", 0, (byte) 0);
                else {
                    final short statLevel = packet.stream().readShort();
                    final short statPoints = packet.stream().readShort();
                    final short[] stats = new short[5];
                    for (int i = 0; i < stats.length; i++) {
                        stats[i] = packet.stream().readShort();
                    }
                    World.player.clan.statPoints = statPoints;
                    World.player.clan.statLevel = statLevel;
                    World.player.clan.stats = stats;
                }
            }
            
            // Update other unit's clan
            else if (type == 5) {
                // Read the unit's clan data.
                final short unitId = packet.stream().readShort();
                final Actor2 actor;
                // The remaining fields are read only when the unit is known, so for an unknown
                // unit the rest of the packet is left unread.
                if ((actor = Actor2.find(unitId,(byte)0)) != null) {
                    final short clanId = packet.stream().readShort();
                    final short emblem = packet.stream().readShort();
                    final byte role = packet.stream().readByte();
                    if (actor.clan == null) actor.clan = new ClanInfo(clanId, emblem, role);
                    else {
                        actor.clan.clanId = clanId;
                        actor.clan.emblem = emblem;
                        actor.clan.role = role;
                    }
                    
                    // Keep the player's clan rank
                    if (actor == World.player) PlayerUnit.levelCap = role;
                }
            }
            
            // Display new chat message
            else if (type == 8) {
                // Chat is read only when the clan screen exists, because handleChatMessage writes
                // into clanScreen.chatTab. Otherwise the message is left unread.
                if (World.player.clan != null && App.clanScreen != null) {
                    // Read clan chat message.
                    handleChatMessage(packet, 0);
                    
                    // Refresh the details.
                    App.clanScreen.selectTab(App.clanScreen.chatTab);
                }
            }
            
            // Post a clan notification
            else if (type == 7) {
                Message.addMessage(packet.stream().readInt(), (byte) 6, packet.stream().readUTF(), Strings.clanNoticeTitle, 0);
            }
            
            // Show chat messages.
            else if (type == 9) {
                if (World.player.clan != null && App.clanScreen != null) {
                    // Reset the chat history.
                    World.player.clan.chatHistory.clear();
                    
                    // Read clan chat messages.
                    final short count = packet.stream().readShort();
                    for (int i = 0; i < count; i++)
                    {
                        handleChatMessage(packet, 0);
                    }
                }
            }
            // Remove a chat message.
            else if (type == 11) {
                if (World.player.clan != null && App.clanScreen != null) {
                    final short messageId = packet.stream().readShort();
                    App.clanScreen.chatTab.removeMessage(messageId);
                }
            }
            
            // Remove clan data from user interface
            else if (type == 10) {
                final short unitId = packet.stream().readShort();
                final Actor2 actor2;
                // Clearing a clan that is already null does nothing. The screen check below still
                // runs when the actor is null, and the screen closes only if the null actor equals
                // World.player.
                if ((actor2 = Actor2.find(unitId,(byte)0)) != null && actor2.clan != null) actor2.clan = null;
                
                // Close the clan view
                if (actor2 == World.player && App.currentScreen == App.clanScreen) {
                    App.screens.back();
                    App.clanScreen = null;
                    // lastMode -1 differs from 0, so a later clan data packet will not reopen the
                    // screen until lastMode is set back to 0.
                    PlayerUnit.lastMode = -1;
                }
            }
            
            // Add or remove a clan member.
            else if (type == 12) {
                if (World.player.clan != null && App.clanScreen != null) {
                    // Get mode (0=insert / 1=remove).
                    final byte action = packet.stream().readByte();
                    
                    // Insert or update member.
                    if (action == 0) readClanMember(packet);
                    
                    // Remove member.
                    else if (action == 1) {
                        final String name2 = packet.stream().readUTF();
                        ClanRoster.remove(name2);
                    }
                    App.clanScreen.selectTab(App.clanScreen.memberTab);
                }
            }
            
            else if (type == 13) {
                final int value = packet.stream().readInt();
                Ability.shared.setValue(value);
                
                // Update the player's contribution.
                final int contribution = packet.stream().readInt();
                final Message message2;
                if ((message2 = ClanRoster.findById(World.player.currentEntity)) != null) message2.contribution = contribution;
            }
            
            // Clan notice
            else if (type == 14) {
                if (World.player.clan != null && App.clanScreen != null) {
                    final String notice = packet.stream().readUTF();
                    World.player.clan.notice = notice;
                    // The text is wrapped to the tab width minus 6.
                    App.clanScreen.noticeTab.setText(notice, App.clanScreen.noticeTab.width - 6);
                    App.clanScreen.selectTab(App.clanScreen.noticeTab);
                }
            }
            
            // Read five slot values.
            else if (type == 15) {
                final short[] values = new short[5];
                // Exactly five shorts are always read. If there are more state slots than five,
                // the extra slots keep their values; if there are fewer, the extra values are
                // ignored.
                for (int i = 0; i < 5; i++)
                {
                    values[i] = packet.stream().readShort();
                }
                for (int i = 0; i < PlayerUnit.stateSlots.length; i++) {
                    final ArrayUtil movementRecord = PlayerUnit.stateSlots[i];
                    if (i < values.length) movementRecord.value = values[i];
                }
            }
            
            // Party slot update
            else if (type == 16) {
                // The early return also skips the catch and leaves the data unread.
                if (World.player.clan == null) return;
                
                // Read party slot data.
                World.player.clan.partySlot = packet.stream().readByte();
                World.player.clan.points = packet.stream().readInt();
            }
            
            // Read two counters.
            else if (type == 17) {
                if (World.player.clan == null) return;
                
                World.player.clan.bonusValue = packet.stream().readInt();
                World.player.clan.bonusMax = packet.stream().readInt();
            }
            
            // Update slot (insert / remove)
            else if (type == 19) handleSlotUpdate(packet);
            
            // Reload the log tab
            else if (type == 20) {
                if (World.player.clan != null && App.clanScreen != null) {
                    // Reset the log window.
                    App.clanScreen.logTab.messages.clear();
                    
                    // Read the remaining messages.
                    while (packet.stream().available() > 0)
                    {
                        handleChatMessage(packet, 1);
                    }
                    App.clanScreen.selectTab(App.clanScreen.logTab);
                }
            }
            
            // Show dialog notice
            else if (type == 21) {
                final String notice = packet.stream().readUTF();
                
                // Remove waiting screen.
                if (App.currentScreen == App.waitingScreen) App.screens.back();
                App.showMessage(notice);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Read clan group member.
     *
     * @param dis
     *            Data packet from the game server.
     */
    private static void readClanMember(final Packet dis) {
        try {
            // Read clan member data.
            final short memberId = dis.stream().readShort();
            final String name = dis.stream().readUTF();
            final Message found = ClanRoster.findByName(name);
            boolean isNew = false;
            final Message member;
            if (found == null) {
                member = new Message(memberId);
                isNew = true;
            } else
                member = found;
            final short level = dis.stream().readShort();
            final byte rank = dis.stream().readByte();
            final short contribution = dis.stream().readShort();
            final short power = dis.stream().readShort();
            final short icon = dis.stream().readShort();
            member.name = name;
            member.level = level;
            member.rank = rank;
            member.contribution = contribution;
            member.power = power;
            member.icon = icon;
            final short mapId = dis.stream().readShort();
            final short tileX = dis.stream().readShort();
            final short tileY = dis.stream().readShort();
            member.mapId = mapId;
            member.tileX = tileX;
            member.tileY = tileY;
            member.state = dis.stream().readByte();
            // Only new members are appended; existing entries are updated in place, which avoids
            // duplicate names.
            if (isNew) World.player.clan.members.add(member);
            
            // Keep the player's own rank.
            if (name.compareTo(World.player.playerName) == 0) PlayerUnit.levelCap = member.rank;
            // Without a clan screen the data is stored but no tab is refreshed.
            if (App.clanScreen == null) return;
            App.clanScreen.memberTab.refresh();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Insert a chat message on the clan queue.
     *
     * @param dis
     *            Input data.
     * @param mode
     *            0: chat tab / 1: log tab.
     */
    private static void handleChatMessage(final Packet dis, final int mode) {
        try {
            // Read the message.
            final byte kind = dis.stream().readByte();
            final short iconId = dis.stream().readShort();
            final short mapId = dis.stream().readShort();
            final String name = dis.stream().readUTF();
            final String text = dis.stream().readUTF();
            // The server timestamp is shifted by App.timeOffset into client time. For example,
            // 5000 minus an offset of 1200 gives 3800.
            final long time = dis.stream().readLong() -
                App.timeOffset;
            
            // Insert message into the chat tab.
            if (mode == 0) {
                final ChatLog chatBox = App.clanScreen.chatTab;
                final long when = time;
                final byte type = kind;
                final String message = text;
                final String who = name;
                final short map = mapId;
                final short icon = iconId;
                final ChatLog chatBox2 = chatBox;
                final Message sender = ClanRoster.findByName(who);
                String label = "";
                // The rank label is empty when the sender is not in the roster.
                if (sender != null) label = Message.typeLabel(sender.rank);
                
                // Local message
                if (type == -1) {
                    
                    // The player's own message
                    if (map == World.player.currentEntity) chatBox2.addMessage(icon, message, who, label, (byte) 1, (byte) -1, map, when);
                    else chatBox2.addMessage(icon, message, who, label, (byte) 0, (byte) -1, map, when);
                } else if (type == 1) chatBox2.addMessage(icon, message, who, "", (byte) 3, (byte) 1, map, when);
                // Insert the message into the queue.
                else if (type == -2) chatBox2.addMessage(icon, message, who, "", (byte) 2, (byte) -1, map, when);
                // Insert the message into the queue.
                else if (type == -3) chatBox2.addMessage(icon, message, Strings.systemLabel, who, (byte) 3, (byte) -1, map, when);
                // Insert the message into the queue.
                else if (type == -4) chatBox2.addMessage(icon, message, who, label, (byte) 5, (byte) -1, map, when);
                // Unlisted kinds are dropped after all fields have been read, so the stream stays
                // aligned for the next entry.
                return;
            }
            
            // Insert message into the log tab.
            else if (mode == 1) {
                final ChatBox chatBox3 = App.clanScreen.logTab;
                final long when = time;
                final String msg = text;
                final String string = name;
                final short icon2 = iconId;
                final short number = mapId;
                final ChatBox chatBox4 = chatBox3;
                final Message sender = ClanRoster.findByName(string);
                String label = "";
                if (sender != null) label = Message.typeLabel(sender.rank);
                // Every log entry uses style 9 whatever its kind; the kind byte is read only to
                // keep the stream aligned.
                chatBox4.addMessage(icon2, msg, string, label, (byte) 9, (byte) -1, number, when);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
