/*
 * Turns incoming server packets into client state changes. Each handler reads its fields from
 * reader.stream() in a fixed order, usually starting with an action or id byte, and branches on
 * it. Results go into shared static objects: lazily created singletons such as
 * ScrollScreen.instance, ChatState.instance, ShopState.instance, RoomState.instance and
 * DialogState.instance, plus World, Player, Font counters and GameState views. A later action
 * often relies on a singleton that an earlier packet created or filled. A short or malformed
 * packet throws partway through; the handler catches it, sometimes printing the trace, and keeps
 * whatever was already applied.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.GameMidlet;
import game.com.silvershield.onepiece.TextUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Instance handlers pass this as the last argument of the Button objects they build, so the
 * buttons are tied to this module.
 */
public final class PacketHandler extends BaseModule {

    public static Button chatPanel;
    public static Button infoPanel;
    /**
     * Holds the price read by dialog action 1 and keeps it until the next such packet.
     */
    public static short scrollPrice;
    /**
     * Replaced as a whole by handleRawDataPacket with the bytes left in that packet.
     */
    public static byte[] cachedMapBytes;

    /**
     * Reads one action byte (0 to 7) and drives the scroll screen and its three static slots. Any
     * other value only runs the lazy creation below.
     */
    public final void handleDialogPacket(PacketReader reader) {
        try {
            byte action = reader.stream().readByte();
            // Action 7 builds a fresh screen itself, so lazy creation is skipped for it; actions 2
            // to 6 write into the instance and need it to exist.
            if (action != 7) {
                if (ScrollScreen.instance == null) {
                    ScrollScreen.instance = new ScrollScreen((byte) 5);
                }
            }

            if (action == 0) {
                GameState.showMessage(reader.stream().readUTF());
            } else if (action == 1) {
                // Field order is text, int gold, short gems, short price, and all four are read
                // even when an amount is zero.
                String text = reader.stream().readUTF();
                int gold = reader.stream().readInt();
                short gems = reader.stream().readShort();
                scrollPrice = reader.stream().readShort();
                EntityList buttons = new EntityList();
                // Only positive amounts get a button. For example, gold 0 and gems 50 give a gem
                // button and the close button.
                if (gold > 0) {
                    Button goldButton = new Button(String.valueOf(gold), 1, 1, this);

                    goldButton.setIcon(iconSheet, 1, 0, 0);
                    buttons.add(goldButton);
                }

                if (gems > 0) {
                    Button gemButton;
                    (gemButton = new Button(String.valueOf(gems), 1, 2, this))
                            .setIcon(iconSheet, 1, 1, 0);
                    buttons.add(gemButton);
                }

                // The close button is added last and in every case, so the dialog always has at
                // least one button.
                buttons.add(new Button(Text.close, 1, 0, this));
                GameState.showDialog(text, buttons, false);
            } else if (action == 2) {
                String text = reader.stream().readUTF();
                // Actions 2 and 3 differ only in the state they set: 1 for action 2, 2 for action
                // 3.
                ScrollScreen.instance.message = text;
                ScrollScreen.instance.state = 1;
            } else if (action == 3) {
                String text = reader.stream().readUTF();
                ScrollScreen.instance.message = text;
                ScrollScreen.instance.state = 2;
            } else if (action == 4) {
                // Action 4 looks up a type 3 entry by id in Player.playerList. If none matches,
                // slot 0 keeps its old content, but the screen is still refreshed.
                Sprite found = Sprite.find(
                        (byte) 3, reader.stream().readShort(), Player.playerList);

                if (found != null) {
                    // The copy keeps id, icon, rarity and bind type from the match, with its count
                    // fixed at 1.
                    Sprite slotItem = new Sprite(
                            (byte) 3,
                            found.id,
                            found.iconId,
                            (short) 1,
                            found.rarity,
                            found.bindType);

                    ScrollScreen.slots[0] = slotItem;
                    ScrollScreen.refreshSlots();
                }

                ScrollScreen.instance.refresh();
            } else if (action == 5) {
                // Both the flag and the id are read even when the flag is 0, so the stream stays
                // aligned.
                byte present = reader.stream().readByte();
                short itemId = reader.stream().readShort();
                if (present == 0) {
                    ScrollScreen.slots[1] = null;
                    // Clearing slot 1 also resets successRate to 1.
                    ScrollScreen.successRate = 1;
                } else {
                    Sprite found;
                    if ((found = Sprite.find(
                            (byte) 7,
                            itemId,
                            Player.playerList)) != null) {
                        // Grade 4 gives 10 and grade 2 gives 20; any other grade leaves
                        // successRate at its previous value.
                        if (found.grade == 4) {
                            ScrollScreen.successRate = 10;
                        } else if (found.grade == 2) {
                            ScrollScreen.successRate = 20;
                        }

                        // Slot 1 changes only when the id is found; an unknown id leaves the old
                        // slot 1 in place.
                        ScrollScreen.slots[1] = new Sprite(
                                (byte) 7,
                                found.id,
                                found.iconId,
                                (short) 1,
                                found.rarity,
                                found.bindType);
                    }
                }

                ScrollScreen.instance.refresh();
            } else if (action == 6) {
                // Action 6 has the same layout as action 5 but fills slot 2 and leaves successRate
                // alone.
                byte present = reader.stream().readByte();
                short itemId = reader.stream().readShort();
                if (present == 0) {
                    ScrollScreen.slots[2] = null;
                } else {
                    Sprite found;
                    if ((found = Sprite.find(
                            (byte) 7,
                            itemId,
                            Player.playerList)) != null) {
                        ScrollScreen.slots[2] = new Sprite(
                                (byte) 7,
                                found.id,
                                found.iconId,
                                (short) 1,
                                found.rarity,
                                found.bindType);
                    }
                }

                ScrollScreen.instance.refresh();
            } else {
                if (action == 7) {
                    // The screen is always rebuilt here, replacing any earlier instance before it
                    // is shown.
                    ScrollScreen.instance = new ScrollScreen((byte) 5);
                    ScrollScreen.instance.show(GameState.mainScreen);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 drives ChatState and the scroll slots; action 1 drives the shop. Other action
     * values are read and ignored. Errors in action 0 are swallowed silently, while action 1
     * prints them.
     */
    public final void handleItemSlotPacket(PacketReader reader) {
        try {
            byte action = reader.stream().readByte();
            if (action == 0) {
                try {
                    byte subAction = reader.stream().readByte();
                    // Sub-action 3 creates its own ChatState and shows it, so lazy creation is
                    // skipped for it.
                    if (subAction !=
                            3) {
                        if (ChatState.instance == null) {
                            ChatState.instance = new ChatState((byte) 0);
                        }
                    }

                    // Sub-action 0 reads id, type and count, and fills slot 0 from the matching
                    // entry in Player.playerList.
                    if (subAction == 0) {
                        short itemId = reader.stream().readShort();
                        byte itemType = reader.stream().readByte();
                        short count = reader.stream().readShort();
                        Sprite found;
                        if (
                                (found = Sprite.find(
                                        itemType,
                                        itemId,
                                        Player.playerList)) !=
                                        null) {
                            byte rarity = found.rarity;
                            // Rarity is kept only for type 3; every other type is shown with
                            // rarity 5. For example, a type 4 entry of rarity 2 appears as 5.
                            if (itemType != 3) {
                                rarity = 5;
                            }

                            Sprite slotItem = new Sprite(
                                    itemType,
                                    found.id,
                                    found.iconId,
                                    count, rarity,
                                    found.bindType);

                            ScrollScreen.slots[0] = slotItem;
                            // Placing an item in slot 0 empties slot 1.
                            ScrollScreen.slots[1] = null;
                        }
                    } else if (subAction == 1) {
                        // The text is stored before the item fields are read, so the message
                        // changes even if the lookup fails.
                        String text = reader.stream().readUTF();
                        ChatState.instance.message = text;
                        short itemId = reader.stream().readShort();
                        byte itemType = reader.stream().readByte();
                        short count = reader.stream().readShort();
                        Sprite found;
                        if (
                                (found = Sprite.find(
                                        itemType, itemId,
                                        Player.playerList)) != null) {
                            byte rarity = found.rarity;
                            if (itemType != 3) {
                                rarity = 5;
                            }

                            // The type comes from the matched entry, not from the byte just read.
                            Sprite slotItem = new Sprite(
                                    found.type,
                                    found.id,
                                    found.iconId,
                                    count,
                                    rarity,
                                    found.bindType);

                            ScrollScreen.slots[1] = slotItem;
                            // The selected mark and state 1 are set only when the lookup succeeds.
                            ScrollScreen.slots[1].selected = true;
                            ChatState.instance.state = 1;
                        }
                    } else {
                        // Sub-actions 3 and 2 return at once; no further fields are read for them.
                        if (subAction == 3) {
                            (ChatState.instance = new ChatState((byte) 0))
                                    .show(GameState.mainScreen);
                            return;
                        }

                        if (subAction == 2) {
                            GameState.showMessage(reader.stream().readUTF());
                            return;
                        }
                    }
                } catch (Exception e) {
                }

            } else if (action == 1) {
                try {
                    byte subAction = reader.stream().readByte();
                    if (subAction == 0) {
                        // Layout is shop name, a count byte, then id, type and count for each
                        // entry.
                        String shopName = reader.stream().readUTF();
                        byte itemCount = reader.stream().readByte();
                        // The count is a signed byte, so a negative value throws here and the
                        // error is caught below.
                        Sprite[] items = new Sprite[itemCount];

                        for (int i = 0; i < itemCount; ++i) {
                            // Each slot first gets an empty Sprite, so entries that do not resolve
                            // become placeholders instead of null.
                            items[i] = new Sprite();
                            short itemId = reader.stream().readShort();
                            byte itemType = reader.stream().readByte();
                            short count = reader.stream().readShort();
                            Sprite template = null;
                            // Only type 7 is looked up in Sprite.templates, keyed by the id as a
                            // decimal string (id 42 gives "42"); other types stay as placeholders.
                            if (itemType == 7) {
                                template = (ItemTemplate) Sprite.templates.get(new StringBuffer().append(itemId).toString());
                            }

                            if (template != null) {
                                byte rarity = template.rarity;
                                if (itemType != 3) {
                                    rarity = 5;
                                }

                                items[i] = new Sprite(itemType, template.id, template.iconId, count, rarity, template.bindType);
                            }
                        }

                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }

                        // Items are set before show, so the screen opens with the new list.
                        ShopState.instance.setItems(shopName, items);
                        ShopState.instance.show(GameState.mainScreen);
                    } else if (subAction == 1) {
                        // Sub-action 1 hides the menu and reads a single entry. The entry is added
                        // to the shop only if it resolves.
                        GameState.hideMenu();
                        // This string is not used, but it must be consumed to reach the id.
                        reader.stream().readUTF();
                        short itemId = reader.stream().readShort();
                        byte itemType = reader.stream().readByte();
                        short count = reader.stream().readShort();
                        Sprite template = null;
                        Sprite item = null;
                        if (itemType == 7) {
                            template = (ItemTemplate) Sprite.templates.get(new StringBuffer().append(itemId).toString());
                        }

                        if (template != null) {
                            byte rarity = template.rarity;
                            if (itemType != 3) {
                                rarity = 5;
                            }

                            item = new Sprite(itemType, template.id, template.iconId, count, rarity, template.bindType);
                        }

                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }

                        if (item != null) {
                            ShopState.instance.addItem(item);
                        }
                    } else if (subAction == 2) {
                        GameState.showMessage(reader.stream().readUTF());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Every packet carries an action byte and a side byte. Side 0 maps to mySide and 1 to
     * otherSide. Action 0 opens a new room with the partner's name. The other actions work on
     * RoomState.instance, creating it if missing.
     */
    public final void handleQuestPacket(PacketReader reader) {
        try {
            byte action = reader.stream().readByte();
            byte sideIndex = reader.stream().readByte();
            if (action != 0) {
                if (RoomState.instance == null) {
                    RoomState.instance = new RoomState((byte) 6);
                }
            }

            if (action == 0) {
                String partnerName = reader.stream().readUTF();
                RoomState room = new RoomState((byte) 6);
                RoomState.instance = room;
                room.otherSide.name = partnerName;
                room.focus = 0;
                // In key mode the first entry is preselected; otherwise -1 means nothing is
                // selected and the select call is skipped.
                if (GameState.isKeyMode()) {
                    room.selectedIndex = 0;
                } else {
                    room.selectedIndex = -1;
                }
                if (room.selectedIndex >= 0) {
                    room.select(room.currentItem());
                }
                RoomState.instance.show(GameState.mainScreen);
            } else if (action == 1) {
                byte itemType;
                // Item type 6 carries a money amount as an int. Any other type describes an item
                // change, followed by a change byte.
                if ((itemType = reader.stream().readByte()) == 6) {
                    int money = reader.stream().readInt();
                    if (sideIndex == 0) {
                        RoomState.instance.mySide.money = money;
                    } else if (sideIndex == 1) {
                        RoomState.instance.otherSide.money = money;
                    }

                } else {
                    // 1 adds a fully described item, 0 removes the item with the given id
                    byte change = reader.stream().readByte();
                    // For change 1 the full item is read by type: 3 as equipment, 7 as a skill, 4
                    // as a stack. Any other type leaves item null, so the packet has no further
                    // effect.
                    Sprite item = null;
                    if (change == 1) {
                        if (itemType == 3) {
                            item = readEquipment(reader);
                        }

                        if (itemType == 7) {
                            item = readSkill(reader, false);
                        }

                        if (itemType == 4) {
                            item = readItemStack(
                                    reader, false, itemType);
                        }
                    } else if (change == 0) {
                        // A removal carries only the id; a placeholder with that id and type is
                        // enough for the match below.
                        short itemId = reader.stream().readShort();
                        item = new Sprite(itemType, itemId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }

                    if (item != null) {
                        RoomState room = RoomState.instance;
                        Actor trader;
                        // Here any side other than 0 maps to otherSide, whereas the money and
                        // state branches ignore values other than 0 and 1.
                        if (sideIndex == 0) {
                            trader = room.mySide;
                        } else {
                            trader = room.otherSide;
                        }
                        if (change == 0) {
                            // Every offered entry with the same id and type is removed. Stepping i
                            // back keeps the index on the element that shifted into the freed
                            // place. For example, with [A, A, B], both A entries go.
                            for (int i = 0; i < trader.items.size(); i++) {
                                Sprite offered;
                                if ((offered = (Sprite) trader.items.get(i)).id == item.id && offered.type == item.type) {
                                    trader.items.remove(offered);
                                    i--;
                                }
                            }
                        } else if (change == 1) {
                            trader.items.add(item);
                        }
                        // Only changes to the player's own side refresh the visible list.
                        if (sideIndex == 0) {
                            room.refreshList();
                        }
                    }

                }
            } else if (action == 3) {
                // Action 3 sets trade state 1 and action 4 sets state 2. The onLocked or
                // onConfirmed callback runs only for the player's own side.
                if (sideIndex == 0) {
                    RoomState.instance.mySide.tradeState = 1;
                    RoomState.instance.onLocked();
                } else if (sideIndex == 1) {
                    RoomState.instance.otherSide.tradeState = 1;
                }

            } else if (action == 4) {
                if (sideIndex == 0) {
                    RoomState.instance.mySide.tradeState = 2;
                    RoomState.instance.onConfirmed();
                } else if (sideIndex == 1) {
                    RoomState.instance.otherSide.tradeState = 2;
                }

            } else if (action == 2) {
                // Action 2 stores a trade message for the given side.
                String text = reader.stream().readUTF();
                if (sideIndex == 0) {
                    RoomState.instance.mySide.tradeMessage = text;
                } else if (sideIndex == 1) {
                    RoomState.instance.otherSide.tradeMessage = text;
                }

            } else if (action == 5) {
                // Action 5 calls d() on the main screen before showing the text.
                String text = reader.stream().readUTF();
                GameState.mainScreen.d();
                GameState.showMessage(text);
            } else {
                if (action == 6) {
                    // Java evaluates arguments left to right, so the short is read before the
                    // string, matching the packet layout.
                    MessageBox.show(reader.stream().readShort(), (byte) 4, reader.stream().readUTF(), Text.confirm, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The action byte and a text are always read first. Action 0 shows the text, reads a reward id
     * and stores a type 4 reward. It flags the reward as pending only while the party view is
     * active. Action 1 calls d() on the main screen in the party view before showing the text.
     * Action 2 only shows it.
     */
    public static void handleLoginStatusPacket(PacketReader reader) {
        try {
            byte action = reader.stream().readByte();
            String text = reader.stream().readUTF();
            if (action == 0) {
                GameState.showMessage(text);
                short rewardId = reader.stream().readShort();
                Flags.rewardItem = new Sprite((byte) 4, (short) -1, rewardId);
                if (GameState.activeView ==
                        GameState.partyView) {
                    Flags.rewardPending = true;
                }
            } else if (action == 1) {
                if (GameState.activeView ==
                        GameState.partyView) {
                    GameState.mainScreen.d();
                }

                GameState.showMessage(text);
            } else {
                if (action == 2) {
                    GameState.showMessage(text);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * If no type 2 actor has the id, the handler returns before reading the text. A hidden actor
     * also leaves the text unread.
     */
    public final void handleTradeOfferPacket(PacketReader reader) {
        try {
            short actorId = reader.stream().readShort();
            Actor actor;
            if ((actor = Actor.find(actorId, (byte) 2)) ==
                    null) {
                return;
            }

            if (!actor.hidden) {
                String text = reader.stream().readUTF();
                // The text is split on the backspace character into talk pages, and paging starts
                // at 0. The first page is shown with a single reply button carrying the actor id.
                Actor.talkLines = TextUtil.split(text, "\b");
                Actor.talkIndex = 0;
                EntityList buttons;
                (buttons = new EntityList()).add(new Button(Text.reply, 3, actorId, this));

                GameState.npcTalk.show(buttons, Actor.talkLines[0], actorId, (byte) 2, false, 2, false);
            }
        } catch (Exception e) {
        }

    }

    /**
     * A state of 0 or less unpauses the player and plays effect 84 70 pixels above the hero. A
     * positive state pauses the player, clears the target and bag goods, posts the pause notice,
     * and requests image 999. Both branches release the cache entry keyed "999".
     */
    public static void handleConnectionPacket(PacketReader reader) {
        try {
            byte state;
            if ((state = reader.stream().readByte()) <= 0) {
                Player.paused = false;
                World.spawnEffect(
                        (short) 84, 0, World.hero.posX,
                        World.hero.posY - 70, (byte) World.hero.direction,
                        World.hero);

                ImageCache.shared.release("999");
            } else {
                ImageCache.shared.release("999");
                World.hero.resetTarget();
                Player.paused = true;
                Player.bagGoods.clear();
                Message message;
                (message = new Message(Text.pauseNotice, (byte) 0))
                        .setIcon(getIcon(0));
                Hud.addMessage(message);
                ImageCache.request(
                        (short) 999, ImageCache.shared,
                        (short) 9000);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads a count byte. For each object it reads three shorts for the Fighter, a path length
     * byte and that many path shorts, then appends the Fighter to World.traps.
     */
    public static void handleMapObjectPacket(PacketReader reader) {
        try {
            byte count = reader.stream().readByte();

            int i;
            for (i = 0; i < count; ++i) {
                // The three shorts are read in argument order, left to right.
                Fighter fighter = new Fighter(
                        reader.stream().readShort(),
                        reader.stream().readShort(),
                        reader.stream().readShort(), 0,
                        (byte) 2);
                byte pathLength;
                // A path length of zero or less keeps the path the constructor set.
                if ((pathLength = reader.stream().readByte()) > 0) {
                    short[] path = new short[pathLength];

                    for (int j = 0; j < path.length; ++j) {
                        path[j] =
                                reader.stream().readShort();
                    }

                    fighter.path = path;
                }

                World.traps.add(fighter);
            }

            // drop the object the hero is currently targeting
            if (World.hero.target != null) {
                // Only the first trap whose id equals the hero's target id is removed, because of
                // the break.
                for (i = 0; i < World.traps.size();
                     ++i) {
                    Fighter existing;
                    if ((existing = (Fighter) World.traps.get(
                            i)).id ==
                            World.hero.target.id) {
                        World.traps.remove(existing);
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The effect plays only when nothing is loading and the hero's actionState is 0.
     */
    public static void tryIdleEffect() {
        try {
            if (Player.loadingCount > 0 || World.hero.actionState != 0) {
                return;
            }
            EffectManager.getInstance().play();
        } catch (Exception e) {
        }

    }

    public static void handleRawDataPacket(PacketReader reader) {
        try {
            // The buffer is sized to the bytes still available in the packet, so it holds whatever
            // follows the header.
            PacketHandler.cachedMapBytes = new byte[reader.stream().available()];
            reader.stream().read(cachedMapBytes);
        } catch (Exception e) {
        }

    }

    /**
     * Stores the account name as a first-login record. It then deletes the saved user, password
     * and last-user records, and clears the login form fields and DataFiles.lastUser.
     */
    public static void handleSavedLoginPacket(PacketReader reader) {
        try {
            String account = reader.stream().readUTF();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeUTF(account);
            // The record holds writeUTF output: a two-byte length followed by modified UTF-8, so
            // "ab" is stored as 4 bytes.
            MathUtil.saveRecord("MAIN_frist_login", bytes.toByteArray());
            out.close();
            GameMidlet.deleteRecord("MAIN_user_pass");
            GameState.loginForm.userField.setText("");
            GameState.loginForm.passwordField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            DataFiles.lastUser = "";
        } catch (Exception e) {
        }

    }

    /**
     * Layout is list id, title, a count byte, then that many strings. The built dialog is stored
     * in GameState.listDialog.
     */
    public static void handleServerListPacket(PacketReader reader) {
        try {
            short listId = reader.stream().readShort();
            String title = reader.stream().readUTF();

            // A negative count throws here, and the error is printed below.
            String[] entries = new String[reader.stream().readByte()];
            for (int i = 0; i < entries.length; ++i) {
                entries[i] = reader.stream().readUTF();
            }
            GameState.listDialog = GameState.createListDialog(entries, title, listId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the new account and password, deletes the first-login record, and shows a
     * confirmation.
     */
    public static void handleRegisterResultPacket(PacketReader reader) {
        try {
            String account = reader.stream().readUTF();
            String password = reader.stream().readUTF();
            DataFiles.saveLogin(account, password);
            GameMidlet.deleteRecord("MAIN_frist_login");
            // The message is the success text, then an account line and a password line, each on a
            // new line.
            GameState.showMessage(new StringBuffer(String.valueOf(Text.registerSuccess)).append("\n")
                    .append(Text.account).append(": ").append(account).append("\n")
                    .append(Text.password).append(": ").append(password).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The id and value are passed to every party member only while the party view is active;
     * otherwise they are read and dropped.
     */
    public static void handleStatusUpdatePacket(PacketReader reader) {
        try {
            short statusId = reader.stream().readShort();
            byte value = reader.stream().readByte();
            if (GameState.activeView == GameState.partyView) {
                for (int i = 0; i < GameState.partyView.members.size(); ++i) {
                    ((Font) GameState.partyView.members.get(i)).updateStatus(statusId, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counters 0 to 3 update gold, gems, honor and energy. Any other index consumes its int and
     * changes nothing.
     */
    public static void handleCounterPacket(PacketReader reader) {
        try {
            byte counter = reader.stream().readByte();
            int value = reader.stream().readInt();
            if (counter == 0) {
                Font.gold.setValue(value);
            }

            if (counter == 1) {
                Font.gems.setValue(value);
            }

            if (counter == 2) {
                Font.honor.setValue(value);
            }

            if (counter == 3) {
                Font.energy.setValue(value);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the actor id and type, then a count byte and that many effect shorts, and replaces the
     * actor's effects. If the actor is missing, the rest of the packet is left unread.
     */
    public static void handleItemListPacket(PacketReader reader) {
        try {
            Actor actor;
            if ((actor = Actor.find(reader.stream().readShort(), reader.stream().readByte())) != null) {
                short[] effects = new short[reader.stream().readByte()];

                for (int i = 0; i < effects.length; ++i) {
                    effects[i] = reader.stream().readShort();
                }

                actor.effects = effects;
                if (actor.target != null) {
                    // The effects are copied to the target only when the target's id equals the
                    // actor's uid.
                    if (actor.target.id == actor.uid) {
                        actor.target.setEffects(effects, actor.facing);
                    }
                }

                // Party member rows are refreshed only while the party view is active.
                if (GameState.activeView == GameState.partyView) {
                    for (int i = 0; i < GameState.partyView.members.size(); ++i) {
                        ((Font) GameState.partyView.members.get(i)).refresh();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public static void playSelectEffect() {
        // Mode 3 is set only when some entry is selected, meaning the index is 0 or more.
        if (SelectScreen.selected >= 0) {
            EffectManager.getInstance().setMode((byte) 3);
        }
    }

    /**
     * Creates DialogState lazily. Action 3 builds a new Dialog, action 4 records an answer, action
     * 6 sets the text and action 0 reads a quest id. handle(action) then runs for every action,
     * including ones not listed.
     */
    public static void handleTutorialPacket(PacketReader reader) {
        try {
            byte action = reader.stream().readByte();
            if (DialogState.instance == null) {
                DialogState.instance = new DialogState();
            }

            if (action == 3) {
                String text = reader.stream().readUTF();
                byte kind = reader.stream().readByte();
                (DialogState.instance.current = new Dialog(
                        (short) 0, (byte) 0, text, 0, 0)).kind = kind;
                // Kinds 1 to 5 each set a frame set; any other kind keeps what the Dialog
                // constructor set. For example, kind 2 gives idle 24, talk 26, end 27 and portrait
                // 5.
                switch (DialogState.instance.current.kind) {
                    case 1:
                        DialogState.instance.current.frameStart = 0;
                        DialogState.instance.current.frameIdle = 1;
                        DialogState.instance.current.frameAlt = -1;
                        DialogState.instance.current.frameTalk = 3;
                        DialogState.instance.current.frameEnd = 4;
                        DialogState.instance.current.portrait = -1;
                        break;
                    case 2:
                        DialogState.instance.current.frameStart = 0;
                        DialogState.instance.current.frameIdle = 24;
                        DialogState.instance.current.frameAlt = -1;
                        DialogState.instance.current.frameTalk = 26;
                        DialogState.instance.current.frameEnd = 27;
                        DialogState.instance.current.portrait = 5;
                        break;
                    case 3:
                        DialogState.instance.current.frameStart = 0;
                        DialogState.instance.current.frameIdle = 28;
                        DialogState.instance.current.frameAlt = -1;
                        DialogState.instance.current.frameTalk = 30;
                        DialogState.instance.current.frameEnd = 31;
                        DialogState.instance.current.portrait = 180;
                        break;
                    case 4:
                        DialogState.instance.current.frameStart = 0;
                        DialogState.instance.current.frameIdle = 32;
                        DialogState.instance.current.frameAlt = -1;
                        DialogState.instance.current.frameTalk = 34;
                        DialogState.instance.current.frameEnd = 35;
                        DialogState.instance.current.portrait = 6;
                        break;
                    case 5:
                        DialogState.instance.current.frameStart = 0;
                        DialogState.instance.current.frameIdle = 36;
                        DialogState.instance.current.frameAlt = -1;
                        DialogState.instance.current.frameTalk = 38;
                        DialogState.instance.current.frameEnd = 39;
                        DialogState.instance.current.portrait = 7;
                }
            } else if (action == 4) {
                byte answer;
                // Answer 0 sets accepted and any other value sets declined; neither flag is
                // cleared here.
                if ((answer = reader.stream().readByte())
                        == 0) {
                    DialogState.instance.accepted = true;
                } else {
                    DialogState.instance.declined = true;
                }
            } else if (action == 6) {
                String text = reader.stream().readUTF();
                DialogState.instance.setText(text);
            } else if (action == 0) {
                DialogState.instance.questId = reader.stream().readShort();
            }

            DialogState.instance.handle(action);
        } catch (Exception e) {
        }

    }

    /**
     * Replaces the note of the type 2 actor with the given id. If that actor is missing, the
     * string is left unread.
     */
    public static void handleNoteUpdatePacket(PacketReader reader) {
        try {
            short actorId;
            Actor actor;
            if ((actor = Actor.find(actorId = reader.stream().readShort(), (byte) 2)) == null) {
                return;
            }

            actor.note = reader.stream().readUTF();
        } catch (Exception e) {
        }

    }
}
