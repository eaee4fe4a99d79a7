/*
 * Decodes incoming server packets and applies them to shared static UI and game state. Each
 * handler reads a leading type byte, and sometimes a second selector byte, from the packet stream.
 * It then reads the remaining fields in a fixed wire order and updates singletons such as
 * Hud.instance, Dialog.instance, Board.board, Inventory.instance and Quest.instance, creating them
 * lazily where a branch needs them. Item records are resolved by looking up a template in
 * PlayerUnit.summons or Character.registry and copying it with the packet's count and a chosen
 * slot. Each handler catches Exception, so a short or malformed packet ends the handler instead of
 * propagating.
 */
package game4;

import game4.com.silvershield.onepiece.GameMidlet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Final handler class built on Assets; the instance handlers pass this as the listener of the
 * buttons they create, and the static handlers touch only shared static state.
 */
public final class PacketHandler extends Assets {
    public static Button currentMenu;
    public static Button fontSprite;
    public static Button extraButton;
    /**
     * Action id read from the last type 1 status packet; it is static, so it outlives the menu
     * built in that branch and is overwritten by each later type 1 packet.
     */
    public static short actionId;
    /**
     * Raw remaining bytes of the last packet given to storeBlob, replaced as a whole array on each
     * call.
     */
    public static byte[] blobData;

    /**
     * Dispatches on the first byte: types 0 to 7 each read their own fields in order, and any
     * other value returns after possibly creating the Hud; exceptions are printed and swallowed.
     */
    public final void handleStatusMessage2(Packet packet) {
        try {
            byte type;
            // Every type except 7 makes sure a Hud exists first, because types 2 to 6 dereference
            // Hud.instance; type 7 instead replaces it below, so creating one here would be
            // wasted.
            if ((type = packet.stream().readByte()) != 7) {
                if (Hud.instance == null) {
                    Hud.instance = new Hud((byte) 5);
                }
            }
            if (type == 0) {
                String message;
                App.showMessage(message = packet.stream().readUTF());
                return;
            }
            // Wire order is title, int amount, short amount, action id; e.g. amounts 50 and 0
            // yield a menu with a "50" button and a close button only.
            if (type == 1) {
                String title = packet.stream().readUTF();
                int intAmount = packet.stream().readInt();
                short shortAmount = packet.stream().readShort();
                actionId = packet.stream().readShort();

                game4.com.silvershield.onepiece.EntityList buttons = new game4.com.silvershield.onepiece.EntityList();
                Button button;
                // Only positive amounts get a button; the two buttons differ in their second
                // constructor argument (1 versus 2) and in the frame passed to attach.
                if (intAmount > 0) {
                    (button = new Button(new StringBuffer(String.valueOf(intAmount)).toString(), 1, 1, this)).attach(Assets.fontSheet, 1, 0, 0);
                    buttons.add(button);
                }
                if (shortAmount > 0) {
                    (button = new Button(new StringBuffer(String.valueOf(shortAmount)).toString(), 1, 2, this)).attach(Assets.fontSheet, 1, 1, 0);
                    buttons.add(button);
                }
                // The close button is always added, so the menu is never empty even when both
                // amounts are zero or negative.
                buttons.add(new Button(Text.CLOSE, 1, 0, this));
                App.showMenu(title, buttons, false);
                return;
            }
            // Types 2 and 3 store the same caption text and differ only in the captionType they
            // set (1 versus 2).
            if (type == 2) {
                String caption = packet.stream().readUTF();
                Hud.instance.caption = caption;
                Hud.instance.captionType = 1;
                return;
            }
            if (type == 3) {
                String caption = packet.stream().readUTF();
                Hud.instance.caption = caption;
                Hud.instance.captionType = 2;
                return;
            }
            // Looks up a type 3 template by the packet's id and puts a count-1 copy into HUD slot
            // 0; refresh runs even when no template is found.
            if (type == 4) {
                Character found;
                if ((found = Character.find((byte) 3, packet.stream().readShort(), PlayerUnit.summons)) != null) {
                    Character copy = new Character((byte) 3, found.templateId, found.variant, (short) 1, found.slot, found.extra);
                    Hud.slots[0] = copy;
                    Hud.refreshSlots();
                }
                Hud.instance.refresh();
                return;
            }
            if (type == 5) {
                // The presence flag and item id are both read before branching, matching the fixed
                // field layout even when the id goes unused.
                byte present = packet.stream().readByte();
                short itemId = packet.stream().readShort();
                // An absent item clears slot 1 and sets the delay to 1; a found item sets the
                // delay to 10 for kind 4 and 20 for kind 2, and leaves it unchanged for other
                // kinds.
                if (present == 0) {
                    Hud.slots[1] = null;
                    Hud.slotDelay = 1;
                } else {
                    Character found;
                    if ((found = Character.find((byte) 7, itemId, PlayerUnit.summons)) != null) {
                        if (found.kind == 4) {
                            Hud.slotDelay = 10;
                        } else if (found.kind == 2) {
                            Hud.slotDelay = 20;
                        }
                        Character copy = new Character((byte) 7, found.templateId, found.variant, (short) 1, found.slot, found.extra);
                        Hud.slots[1] = copy;
                    }
                }
                Hud.instance.refresh();
                return;
            }
            // Same layout as type 5 but targets HUD slot 2 and never touches slotDelay.
            if (type == 6) {
                byte present = packet.stream().readByte();
                short itemId = packet.stream().readShort();
                if (present == 0) {
                    Hud.slots[2] = null;
                } else {
                    Character found;
                    if ((found = Character.find((byte) 7, itemId, PlayerUnit.summons)) != null) {
                        Character copy = new Character((byte) 7, found.templateId, found.variant, (short) 1, found.slot, found.extra);
                        Hud.slots[2] = copy;
                    }
                }
                Hud.instance.refresh();
                return;
            }
            if (type != 7)
                return;
            // Type 7 always discards any existing Hud and opens a fresh one on App.screen.
            Hud.instance = new Hud((byte) 5);
            Hud.instance.open(App.screen);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * The first byte picks a sub-protocol: 0 runs the dialog branch and 1 the inventory branch,
     * each reading its own second type byte; other values are ignored.
     */
    public final void handleInventoryUpdate2(Packet packet) {
        try {
            byte type;
            if ((type = packet.stream().readByte()) == 0) {
                Packet dialogPacket = packet;
                try {
                    byte type2;
                    // Any dialog sub-type other than 3 needs an existing Dialog; sub-type 3
                    // recreates it anyway, so it skips the lazy creation.
                    if ((type2 = dialogPacket.stream().readByte()) != 3) {
                        if (Dialog.instance == null) {
                            Dialog.instance = new Dialog((byte) 0);
                        }
                    }
                    // Sub-type 0 reads id, type and count; a type 3 copy keeps the template's
                    // slot, every other type uses slot 5, and the copy goes into HUD slot 0 while
                    // slot 1 is cleared.
                    if (type2 == 0) {
                        short itemId;
                        byte itemType;
                        short count;
                        itemId = dialogPacket.stream().readShort();
                        itemType = dialogPacket.stream().readByte();
                        count = dialogPacket.stream().readShort();
                        Character found;
                        if ((found = Character.find(itemType, itemId, PlayerUnit.summons)) != null) {
                            byte slot;
                            slot = (byte) 5;
                            if (itemType == 3) {
                                slot = found.slot;
                            }
                            Character copy = new Character(itemType, found.templateId, found.variant, count, slot,
                                    found.extra);
                            Hud.slots[0] = copy;
                            Hud.slots[1] = null;
                            return;
                        }
                        return;
                    }
                    // Sub-type 1 reads the title first, then one item record; the copy takes its
                    // type from the template rather than the packet, is marked equipped, and
                    // switches the dialog to mode 1.
                    if (type2 == 1) {
                        String title;
                        title = dialogPacket.stream().readUTF();
                        Dialog.instance.title = title;
                        short itemId;
                        byte itemType;
                        short count;
                        itemId = dialogPacket.stream().readShort();
                        itemType = dialogPacket.stream().readByte();
                        count = dialogPacket.stream().readShort();
                        Character found;
                        if ((found = Character.find(itemType, itemId, PlayerUnit.summons)) != null) {
                            byte slot;
                            slot = (byte) 5;
                            if (itemType == 3) {
                                slot = found.slot;
                            }
                            Character copy = new Character(found.type, found.templateId, found.variant,
                                    count, slot, found.extra);
                            Hud.slots[1] = copy;
                            Hud.slots[1].equipped = true;
                            Dialog.instance.mode = 1;
                            return;
                        }
                        return;
                    }
                    // Sub-type 3 replaces any existing dialog with a fresh one and opens it.
                    if (type2 == 3) {
                        Dialog.instance = new Dialog((byte) 0);
                        Dialog.instance.open(App.screen);
                        return;
                    }
                    if (type2 == 2) {
                        String message;
                        App.showMessage(message = dialogPacket.stream().readUTF());
                        return;
                    }
                } catch (Exception ex2) {
                    return;
                }
                return;
            }

            // Only outer type 1 continues to the inventory branch.
            if (type != 1) {
                return;
            }
            Packet inventoryPacket = packet;
            try {
                byte type3;
                // Sub-type 0 reads a title, a size byte, then size records of (short id, byte
                // type, short count); a negative size makes the array allocation throw, which the
                // catch below prints.
                if ((type3 = inventoryPacket.stream().readByte()) == 0) {
                    String title;
                    title = inventoryPacket.stream().readUTF();
                    byte size;
                    Character[] items;
                    size = inventoryPacket.stream().readByte();
                    items = new Character[size];
                    int index;
                    index = 0;

                    short itemId;
                    byte itemType;
                    short count;
                    Character found;
                    while (index < size) {
                        // Each entry starts as a blank Character, so the array holds no nulls even
                        // when a record's template is not found.
                        items[index] = new Character();
                        itemId = inventoryPacket.stream().readShort();
                        itemType = inventoryPacket.stream().readByte();
                        count = inventoryPacket.stream().readShort();
                        found = null;
                        // Only type 7 records are resolved, through the registry keyed by the
                        // decimal id string, e.g. id 42 looks up "42"; a registry entry that is
                        // not an Item throws and aborts the whole list.
                        if (itemType == 7) {
                            found = (Item) Character.registry.get(new StringBuffer().append(itemId).toString());
                        }
                        if (found != null) {
                            byte slot = (byte) 5;
                            if (itemType == 3) {
                                slot = found.slot;
                            }
                            items[index] = new Character(itemType, found.templateId, found.variant, count, slot,
                                    found.extra);
                        }
                        ++index;
                    }

                    // The inventory is created lazily, then loaded with the full array before it
                    // is opened.
                    if (Inventory.instance == null) {
                        Inventory.instance = new Inventory();
                    }
                    Inventory.instance.load(title, items);
                    Inventory.instance.open(App.screen);
                    return;
                }

                // Sub-type 1 hides all screens, reads and discards the title to keep the stream
                // aligned, then resolves one record and adds it only if a template was found.
                if (type3 == 1) {
                    App.hideAll();
                    inventoryPacket.stream().readUTF();
                    short itemId;
                    byte itemType;
                    short count;
                    itemId = inventoryPacket.stream().readShort();
                    itemType = inventoryPacket.stream().readByte();
                    count = inventoryPacket.stream().readShort();
                    Character found = null;
                    Character copy = null;
                    if (itemType == 7) {
                        found = (Item) Character.registry.get(new StringBuffer().append(itemId).toString());
                    }
                    if (found != null) {
                        byte slot;
                        slot = (byte) 5;
                        if (itemType == 3) {
                            slot = found.slot;
                        }
                        copy = new Character(itemType, found.templateId, found.variant, count, slot,
                                found.extra);
                    }
                    if (Inventory.instance == null) {
                        Inventory.instance = new Inventory();
                    }
                    if (copy != null) {
                        Inventory.instance.add(copy);
                        return;
                    }
                } else if (type3 == 2) {
                    String message;
                    App.showMessage(message = inventoryPacket.stream().readUTF());
                    return;
                }
            } catch (Exception ex3) {
                ex3.printStackTrace();
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads the type and a side byte up front for every type; side 0 addresses the left panel and
     * 1 the right.
     */
    public final void handleBoardUpdate(Packet packet) {
        try {
            byte type;
            byte type2;
            type = packet.stream().readByte();
            type2 = packet.stream().readByte();
            // Every type except 0 works on an existing board, so one is created lazily; type 0
            // always builds its own.
            if (type != 0) {
                if (Board.board == null) {
                    Board.board = new Board((byte) 6);
                }
            }
            // Type 0 builds and opens a new board; it starts with selection 0 and selects the
            // default entry only when App.isOnline() is true, otherwise selection stays -1.
            if (type == 0) {
                String title = packet.stream().readUTF();
                Board created = new Board((byte) 6);
                Board.board = created;
                created.rightPanel.title = title;
                created.step = 0;
                if (App.isOnline()) {
                    created.selectedIndex = 0;
                } else {
                    created.selectedIndex = -1;
                }
                if (created.selectedIndex >= 0) {
                    created.select(created.defaultIndex());
                }
                Board.board.open(App.screen);
                return;
            }
            if (type == 1) {
                byte itemType;
                // Item type 6 carries an int HP value for the chosen side instead of an item; a
                // side value other than 0 or 1 reads the value and drops it.
                if ((itemType = packet.stream().readByte()) == 6) {
                    int value = packet.stream().readInt();
                    if (type2 == 0) {
                        Board.board.leftPanel.hp = value;
                        return;
                    }
                    if (type2 == 1) {
                        Board.board.rightPanel.hp = value;
                        return;
                    }
                    return;
                }

                // For other item types, action 1 adds a parsed item and action 0 removes by id;
                // any other action leaves item null and nothing changes.
                byte action;
                action = packet.stream().readByte();
                Character item = null;

                if (action == 1) {

                    // Only item types 3, 7 and 4 are parsed for adding; other types leave item
                    // null.
                    if (itemType == 3) {
                        item = readEquipment(packet);
                    }

                    if (itemType == 7) {
                        item = readSlot(packet, false);
                    }

                    if (itemType == 4) {
                        item = readStackable(packet, false, itemType);
                    }

                } else if (action == 0) {
                    // Removal needs only type and template id, so a placeholder with count 1 and
                    // zero slot and extra is enough for the match below.
                    short itemId = packet.stream().readShort();
                    item = new Character(itemType, itemId, (short) 0, (short) 1,
                            (byte) 0, (byte) 0);
                }

                if (item != null) {
                    Board board = Board.board;
                    Character target = item;
                    byte mode = action;
                    byte side = type2;

                    Actor2 panel;
                    if (side == 0) {
                        panel = board.leftPanel;
                    } else {
                        panel = board.rightPanel;
                    }

                    int index;
                    Character existing;

                    if (mode == 0) {
                        // Removes every entry matching both template id and type; index is stepped
                        // back after each removal so the element shifted into that position is
                        // checked, e.g. matches at 2 and 3 are both removed.
                        for (index = 0; index < panel.items.size(); ++index) {
                            if ((existing = (Character) panel.items.get(index))
                                    .templateId == target.templateId
                                    && existing.type == target.type) {
                                panel.items.remove(existing);
                                --index;
                            }
                        }

                    } else if (mode == 1) {
                        panel.items.add(target);
                    }
                    // Only changes to the left panel trigger a board refresh.
                    if (side == 0) {
                        board.refresh();
                    }
                    return;
                }
                return;
            }
            // Types 3 and 4 set the side's status to 1 or 2; only the left side also calls
            // activate or deactivate on the board.
            if (type == 3) {
                if (type2 == 0) {
                    Board.board.leftPanel.status = 1;
                    Board.board.activate();
                    return;
                }
                if (type2 == 1) {
                    Board.board.rightPanel.status = 1;
                    return;
                }
                return;
            }
            if (type == 4) {
                if (type2 == 0) {
                    Board.board.leftPanel.status = 2;
                    Board.board.deactivate();
                    return;
                }
                if (type2 == 1) {
                    Board.board.rightPanel.status = 2;
                    return;
                }
                return;
            }
            // Type 2 reads a label and assigns it to the chosen panel.
            if (type == 2) {
                String label = packet.stream().readUTF();
                if (type2 == 0) {
                    Board.board.leftPanel.label = label;
                    return;
                }
                if (type2 == 1) {
                    Board.board.rightPanel.label = label;
                    return;
                }
                return;
            }
            // Type 5 hides the current screen before showing the message, so the message is not
            // covered by it.
            if (type == 5) {
                String message = packet.stream().readUTF();
                App.screen.hide();
                App.showMessage(message);
                return;
            }
            if (type != 6) {
                return;
            }
            // Java evaluates arguments left to right, so the short is read before the UTF string,
            // matching the wire order.
            MessageBox.addMessage(packet.stream().readShort(), (byte) 4, packet.stream().readUTF(), Text.NOTICE, 0);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Reads the type and the text before branching, so every notice type carries a text field;
     * unknown types read both and do nothing.
     */
    public static void handleServerNotice(Packet packet) {
        try {
            byte type;
            String text;
            type = packet.stream().readByte();
            text = packet.stream().readUTF();
            // Type 0 shows the text, then reads an item id and stores a pending item built from
            // it; the confirm flag is set only while the battle screen is current.
            if (type == 0) {
                App.showMessage(text);
                short itemId;
                itemId = packet.stream().readShort();
                Screen.pendingItem = new Character((byte) 4, (short) -1, itemId);
                if (App.currentScreen == App.battleScreen) {
                    Screen.pendingConfirm = true;
                }
                return;
            }
            // Type 1 first hides the screen if the battle screen is current, so the message
            // appears outside battle.
            if (type == 1) {
                if (App.currentScreen == App.battleScreen) {
                    App.screen.hide();
                }
                App.showMessage(text);
                return;
            }
            if (type != 2) {
                return;
            }
            App.showMessage(text);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Looks up a kind 2 actor by id; a missing or dead actor returns before the text is read.
     */
    public final void handleNpcChat(Packet packet) {
        try {
            short id;
            Actor2 actor;
            if ((actor = Actor2.find(id = packet.stream().readShort(),
                    (byte) 2)) == null)
                return;
            if (actor.dead)
                return;
            String text;
            // The text is split on backspace characters into tokens kept in Actor2 statics, with
            // the cursor reset to 0 so the dialog starts at the first token.
            Actor2.tokens = game4.com.silvershield.onepiece.Defaults.split(text = packet.stream().readUTF(), "\b");
            Actor2.tokenIndex = 0;

            game4.com.silvershield.onepiece.EntityList buttons = new game4.com.silvershield.onepiece.EntityList();
            // The confirm button carries the actor id, so the button handler knows which actor the
            // dialog belongs to.
            buttons.add(new Button(Text.CONFIRM, 3, id, this));

            App.dialogs.open(buttons, Actor2.tokens[0], id, (byte) 2, false, 2, false);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * A type byte of zero or below, negative values included, re-enables the player, spawns effect
     * 84 from the player's fields and sends "999"; a positive type takes the disable path below.
     */
    public static void handleBattleState(Packet packet) {
        try {
            byte type;
            if ((type = packet.stream().readByte()) <= 0) {
                PlayerUnit.disabled = false;
                BattleScreen2.spawnEffect((short) 84, 0,
                        BattleScreen2.player.enemyCount,
                        (BattleScreen2.player.particles - 70),
                        (byte) BattleScreen2.player.direction,
                        BattleScreen2.player);
                MessageRouter.router.send("999");
                return;
            }
            // The disable path also sends "999", stops player movement, blocks input, drops queued
            // events, sends an outgoing packet with the Assets.load(0) payload, and schedules id
            // 999 with the value 9000 on the router.
            MessageRouter.router.send("999");
            BattleScreen2.player.resetMovement();
            PlayerUnit.disabled = true;
            PlayerUnit.pendingEvents2.clear();

            OutPacket outPacket = new OutPacket(Text.TITLE, (byte) 0);
            outPacket.setPayload(Assets.load(0));
            ChatState.send(outPacket);
            MessageRouter.schedule((short) 999, MessageRouter.router, (short) 9000);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads a count byte, then per record three shorts for the Actor constructor, a layer-count
     * byte and that many layer shorts; a zero or negative count adds nothing.
     */
    public static void handleTileList(Packet packet) {
        try {
            byte count;
            count = packet.stream().readByte();
            Actor pickup;
            for (int index = 0; index < count; index++) {
                pickup = new Actor(packet.stream().readShort(),
                        packet.stream().readShort(),
                        packet.stream().readShort(), 0, (byte) 2);

                byte layerCount;
                // Layers are assigned only when the count is positive, so a record with zero
                // layers keeps whatever the constructor set.
                if ((layerCount = packet.stream().readByte()) > 0) {

                    short[] layers;
                    layers = new short[layerCount];

                    for (int layerIndex = 0; layerIndex < layers.length; layerIndex++) {
                        layers[layerIndex] = packet.stream().readShort();
                    }
                    pickup.layers = layers;
                }
                BattleScreen2.pickups.add(pickup);
            }
            // After appending, removes at most one pickup, the first whose id equals the player's
            // current target id.
            if (BattleScreen2.player.target != null) {
                Actor existing;
                int index;

                for (index = 0; index < BattleScreen2.pickups.size(); index++) {
                    if ((existing = (Actor) BattleScreen2.pickups.get(index)).id == BattleScreen2.player.target.id) {
                        BattleScreen2.pickups.remove(existing);
                        break;
                    }
                }
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Flushes the controller only when targetMode is zero or below and the player is not busy;
     * otherwise it does nothing.
     */
    public static void flushIfIdle() {
        try {
            if (PlayerUnit.targetMode > 0)
                return;
            if (BattleScreen2.player.busy != 0)
                return;
            Controller.getInstance().flush();
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Sizes the array from the bytes reported available, then reads into it, replacing any earlier
     * blob.
     */
    public static void storeBlob(Packet packet) {
        try {
            blobData = new byte[packet.stream().available()];
            packet.stream().read(blobData);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads one string, serializes it with writeUTF and stores it under the "MAIN_frist_login"
     * record before clearing saved login data.
     */
    public static void saveCredentials(Packet packet) {
        try {
            String value;
            value = packet.stream().readUTF();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dataOut;
            (dataOut = new DataOutputStream(buffer)).writeUTF(value);
            RandomUtil.store("MAIN_frist_login", buffer.toByteArray());
            dataOut.close();
            // Deletes the stored user/pass and last-user records, empties both login fields, and
            // resets the cached account string to empty.
            GameMidlet.deleteRecord("MAIN_user_pass");
            App.loginScreen.userField.setText("");
            App.loginScreen.passField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            Account.cached = "";
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Reads an option id, a title, a count byte and that many strings; the built option set
     * replaces App.options as a whole.
     */
    public static void setTextOptions(Packet packet) {
        try {
            short optionId;
            String title;
            optionId = packet.stream().readShort();
            title = packet.stream().readUTF();
            byte count;
            String[] options;
            int index;
            options = new String[count = packet.stream().readByte()];
            for (index = 0; index < options.length; index++) {
                options[index] = packet.stream().readUTF();
            }
            App.options = App.buildOptions(options, title, optionId);
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Saves the received user and password, deletes the "MAIN_frist_login" record, then shows both
     * values in a message on separate labelled lines.
     */
    public static void showLoginInfo(Packet packet) {
        try {
            String user;
            String password;
            user = packet.stream().readUTF();
            password = packet.stream().readUTF();
            Account.save(user, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            App.showMessage(new StringBuffer(String.valueOf(Text.LOGIN_INFO)).append("\n").append(Text.USER_LABEL).append(": ").append(user).append("\n").append(Text.PASSWORD_LABEL).append(": ").append(password).toString());
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Both fields are always read; the update is applied to each battle target only while the
     * battle screen is current, and is otherwise dropped.
     */
    public static void onSlotUpdate(Packet packet) {
        try {
            short id;
            byte value;
            id = packet.stream().readShort();
            value = packet.stream().readByte();
            if (App.currentScreen == App.battleScreen) {
                for (int i = 0; i < App.battleScreen.target.size(); i++) {
                    ((Resources) App.battleScreen.target.get(i)).applyUpdate(id, value);
                }
                return;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Kinds 0 to 3 add the amount to gold, experience, gems or tokens respectively; any other kind
     * is read and ignored.
     */
    public static void handleCounterUpdate(Packet packet) {
        try {
            byte kind;
            int amount;
            kind = packet.stream().readByte();
            amount = packet.stream().readInt();
            if (kind == 0) {
                Resources.gold.add(amount);
            }
            if (kind == 1) {
                Resources.experience.add(amount);
            }
            if (kind == 2) {
                Resources.gems.add(amount);
            }
            if (kind != 3)
                return;
            Resources.tokens.add(amount);
            return;
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * The id short is read before the kind byte because arguments are evaluated left to right; if
     * no actor matches, the skill list stays unread.
     */
    public static void setSkillCooldowns(Packet packet) {
        try {
            Actor2 actor;
            if ((actor = Actor2.find(
                    (int) packet.stream().readShort(), packet.stream().readByte())) != null) {

                byte size;
                short k;

                short[] skills;

                // A size byte is followed by that many shorts; the new array replaces the actor's
                // skills as a whole.
                skills = new short[size = packet.stream().readByte()];

                for (k = 0; k < skills.length; k++) {
                    skills[k] = packet.stream().readShort();
                }
                actor.skills = skills;

                // The actor's target gets the new layers only when it is the one referenced by
                // targetId.
                if (actor.target != null && actor.target.id == actor.targetId) {
                    actor.target.setLayers(skills, actor.layer);
                }

                // Battle targets are refreshed only while the battle screen is current.
                if (App.currentScreen == App.battleScreen) {
                    for (short t = 0; t < App.battleScreen.target.size(); t++) {
                        ((Resources) App.battleScreen.target.get(t)).refresh();
                    }
                }
                return;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Sends command 3 only when a selection exists, i.e. selectedIndex is zero or above.
     */
    public static void sendSelection() {
        if (BattleScreen.selectedIndex < 0)
            return;
        Controller.getInstance().send((byte) 3);
    }

    /**
     * Creates the quest lazily, applies the change for types 3, 4, 6 or 0, and calls refresh with
     * the type in every case, unknown types included.
     */
    public static void handleQuestUpdate(Packet packet) {
        try {
            byte type;
            type = packet.stream().readByte();
            if (Quest.instance == null) {
                Quest.instance = new Quest();
            }
            // Type 3 installs a new current entry from text and kind; kinds 1 to 5 set fixed ids,
            // with nextId always baseId plus 2 and followId baseId plus 3, e.g. kind 2 gives 24,
            // 26 and 27 with delay 5.
            if (type == 3) {
                String text = packet.stream().readUTF();
                byte kind =
                        packet.stream().readByte();
                Npc2 npc = new Npc2((short) 0, (byte) 0, text, 0, 0);
                npc.kind = kind;

                Quest.instance.current = npc;
                switch (Quest.instance.current.kind) {
                    case 1:
                        Quest.instance.current.variant = (byte) 0;
                        Quest.instance.current.baseId = 1;
                        Quest.instance.current.altId = -1;
                        Quest.instance.current.nextId = 3;
                        Quest.instance.current.followId = 4;
                        Quest.instance.current.delay = -1;
                        break;
                    case 2:
                        Quest.instance.current.variant = (byte) 0;
                        Quest.instance.current.baseId = 24;
                        Quest.instance.current.altId = -1;
                        Quest.instance.current.nextId = 26;
                        Quest.instance.current.followId = 27;
                        Quest.instance.current.delay = 5;
                        break;
                    case 3:
                        Quest.instance.current.variant = (byte) 0;
                        Quest.instance.current.baseId = 28;
                        Quest.instance.current.altId = -1;
                        Quest.instance.current.nextId = 30;
                        Quest.instance.current.followId = 31;
                        Quest.instance.current.delay = 180;
                        break;
                    case 4:
                        Quest.instance.current.variant = (byte) 0;
                        Quest.instance.current.baseId = 32;
                        Quest.instance.current.altId = -1;
                        Quest.instance.current.nextId = 34;
                        Quest.instance.current.followId = 35;
                        Quest.instance.current.delay = 6;
                        break;
                    case 5:
                        Quest.instance.current.variant = (byte) 0;
                        Quest.instance.current.baseId = 36;
                        Quest.instance.current.altId = -1;
                        Quest.instance.current.nextId = 38;
                        Quest.instance.current.followId = 39;
                        Quest.instance.current.delay = 7;
                        break;
                    // Kinds outside 1 to 5 keep the values set by the Npc2 constructor.
                    default:
                        break;
                }

            } else if (type == 4) {
                byte flag;
                // Type 4 sets accepted when the flag is 0 and completed for any other value;
                // neither flag is cleared here.
                if ((flag = packet.stream().readByte()) == 0) {
                    Quest.instance.accepted = true;
                } else {
                    Quest.instance.completed = true;
                }
            } else if (type == 6) {
                String text = packet.stream().readUTF();
                Quest.instance.setText(text);
            } else if (type == 0) {
                Quest.instance.targetId = packet.stream().readShort();
            }
            Quest.instance.refresh(type);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Replaces the text of a kind 2 actor found by id; if no actor matches, the text is left
     * unread.
     */
    public static void setCaption(Packet packet) {
        try {
            short id;
            Actor2 actor;
            if ((actor = Actor2.find(id = packet.stream().readShort(),
                    (byte) 2)) == null) {
                return;
            }
            actor.text = packet.stream().readUTF();
            return;
        } catch (Exception ex) {
            return;
        }
    }

}
