/*
 * Turns server packets into changes to the client's screens and game state. Each handler reads
 * fields from the PacketReader's input stream in a fixed order and usually branches on a leading
 * selector byte. The results go into shared static objects such as DropTables.current,
 * ChatState.instance, ShopState.instance, RoomState.current and DialogState.instance, and most of
 * these are created on demand when a message first needs one. Each handler catches its own
 * exceptions, so a short or malformed packet stops that handler part-way and the error goes no
 * further. A few static helpers send or flush outbound traffic or keep login data in the device
 * store.
 */
package game2;

import game2.com.silvershield.onepiece.GameMidlet;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.StringUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The instance handlers pass this object as the owner of the buttons they build, while the static
 * handlers need no instance at all.
 */
public final class PacketHandler extends BaseScreen {
    public static Button actionSlot;
    public static Button statusPanel;
    public static Button helpLabel;
    /**
     * Set from the fourth field of a kind-1 inventory packet, after the title and the two amounts.
     */
    public static short pingValue;
    /**
     * Replaced on each readPayload call with whatever bytes the packet still had unread.
     */
    public static byte[] payload;

    /**
     * The first byte picks one of eight actions, 0 through 7, and any other value only triggers
     * the on-demand creation below. Kinds 4 to 6 copy catalogue items into the DropTables slots 0,
     * 1 and 2, and each of them redraws through DropTables.current.refresh().
     */
    public final void handleInventoryPacket(PacketReader packetReader) {
        try {
            byte kind = packetReader.input().readByte();

            // Ensure DropTables exist
            if (kind != 7 && DropTables.current == null) {
                DropTables.current = new DropTables((byte) 5);
            }

            if (kind == 0) {
                Game.showMessage(packetReader.input().readUTF());
            } else if (kind == 1) {
                // Kind 1 layout is a UTF title, an int amount, a short amount, then the short
                // stored in pingValue.
                String itemName = packetReader.input().readUTF();
                int quantityA = packetReader.input().readInt();
                short quantityB = packetReader.input().readShort();
                PacketHandler.pingValue = packetReader.input().readShort();
                Group group = new Group();
                // A button appears only for a positive amount. For example, quantityA 0 and
                // quantityB 15 gives a dialog holding a "15" button plus OK. Zero or negative
                // amounts leave just the OK button.
                if (quantityA > 0) {
                    Button btn1 = new Button(new StringBuffer(String.valueOf(quantityA)).toString(), 1, 1, this);
                    btn1.setIcon(BaseScreen.anchor, 1, 0, 0);
                    group.add(btn1);
                }
                if (quantityB > 0) {
                    Button btn2 = new Button(new StringBuffer(String.valueOf(quantityB)).toString(), 1, 2, this);
                    btn2.setIcon(BaseScreen.anchor, 1, 1, 0);
                    group.add(btn2);
                }
                group.add(new Button(Strings.ok, 1, 0, this));
                Game.showDialog(itemName, group, false);
            } else if (kind == 2) {
                DropTables.current.label = packetReader.input().readUTF();
                DropTables.current.mode = 1;
            } else if (kind == 3) {
                DropTables.current.label = packetReader.input().readUTF();
                DropTables.current.mode = 2;
            } else if (kind == 4) {
                // Looks up a type-3 entry by id in GameState.items. When it is found, a quantity-1
                // copy that keeps the variant, tier and extra goes into slot 0 and the static
                // tables are rebuilt. The refresh after this block runs whether or not the lookup
                // succeeded.
                Item wpn = Item.find((byte) 3, packetReader.input().readShort(), GameState.items);
                if (wpn != null) {
                    Item newItem = new Item((byte) 3, wpn.itemId, wpn.variant, (short) 1, wpn.tier, wpn.extra);
                    DropTables.slots[0] = newItem;
                    DropTables.rebuild();
                }
                DropTables.current.refresh();
            } else if (kind == 5) {
                byte state = packetReader.input().readByte();
                short id = packetReader.input().readShort();

                // State 0 empties slot 1 and resets level to 1. Otherwise the type-7 entry's kind
                // sets the level: kind 4 gives 10, kind 2 gives 20, and any other kind keeps the
                // previous level while still filling the slot. An id that is not found changes
                // nothing.
                if (state == 0) {
                    DropTables.slots[1] = null;
                    DropTables.level = 1;
                } else {
                    Item eq = Item.find((byte) 7, id, GameState.items);
                    if (eq != null) {
                        if (eq.kind == 4) {
                            DropTables.level = 10;
                        } else if (eq.kind == 2) {
                            DropTables.level = 20;
                        }
                        DropTables.slots[1] = new Item((byte) 7, eq.itemId, eq.variant, (short) 1, eq.tier, eq.extra);
                    }
                }
                DropTables.current.refresh();
            } else if (kind == 6) {
                byte state2 = packetReader.input().readByte();
                short id2 = packetReader.input().readShort();

                // Same pattern as kind 5, but for slot 2 and without touching level.
                if (state2 == 0) {
                    DropTables.slots[2] = null;
                } else {
                    Item skl = Item.find((byte) 7, id2, GameState.items);
                    if (skl != null) {
                        DropTables.slots[2] = new Item((byte) 7, skl.itemId, skl.variant, (short) 1, skl.tier, skl.extra);
                    }
                }
                DropTables.current.refresh();
            } else if (kind == 7) {
                // Throws away any earlier instance, so its label, mode and state are not carried
                // into the newly entered screen.
                DropTables.current = new DropTables((byte) 5);
                DropTables.current.enter(Game.screen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 drives ChatState together with the DropTables slots, and action 1 drives ShopState.
     * Each action has its own inner try. Errors in action 0 are dropped silently, errors in action
     * 1 are printed, and other action values read nothing more.
     */
    public final void handleShopPacket(PacketReader packetReader) {
        try {
            byte shopAction;
            if ((shopAction = packetReader.input().readByte()) == 0) {
                try {
                    byte shopMode;
                    // Mode 3 builds its own ChatState, so it skips the on-demand creation that
                    // modes 0 to 2 depend on.
                    if ((shopMode = packetReader.input().readByte()) != 3
                            && ChatState.instance == null) {
                        ChatState.instance = new ChatState((byte) 0);
                    }

                    if (shopMode == 0) {
                        short itemId = packetReader.input().readShort();
                        byte itemKind = packetReader.input().readByte();
                        short itemQty = packetReader.input().readShort();
                        Item found;
                        if ((found = Item.find(itemKind, itemId, GameState.items)) != null) {
                            byte tier = found.tier;
                            // Only type 3 keeps its catalogue tier, and every other type is shown
                            // with tier 5. For example, a type-7 entry of tier 2 is copied with
                            // tier 5. Clearing slot 1 removes any item a mode-1 packet placed
                            // there earlier.
                            if (itemKind != 3) tier = 5;
                            Item copy = new Item(itemKind, found.itemId, found.variant, itemQty, tier, found.extra);
                            DropTables.slots[0] = copy;
                            DropTables.slots[1] = null;
                        }
                    }

                    // Mode 0 is tested on its own rather than as part of this chain, but it
                    // matches none of the branches below, so it only fills slot 0.
                    if (shopMode == 1) {
                        ChatState.instance.title = packetReader.input().readUTF();
                        short eq = packetReader.input().readShort();
                        byte eqKind = packetReader.input().readByte();
                        short eqQty = packetReader.input().readShort();
                        Item found;
                        if ((found = Item.find(eqKind, eq, GameState.items)) != null) {
                            byte tier = found.tier;
                            if (eqKind != 3) tier = 5;
                            // The copy's type comes from the catalogue entry, while the tier rule
                            // still uses the eqKind read from the packet.
                            Item copy = new Item(found.type, found.itemId, found.variant, eqQty, tier, found.extra);
                            DropTables.slots[1] = copy;
                            // Marking the item equipped and switching ChatState to mode 1 happen
                            // only when the lookup succeeds. Otherwise only the title changes.
                            DropTables.slots[1].equipped = true;
                            ChatState.instance.mode = 1;
                        }
                    } else if (shopMode == 3) {
                        // Open state
                        (ChatState.instance = new ChatState((byte) 0)).enter(Game.screen);
                    } else if (shopMode == 2) {
                        String msg99 = packetReader.input().readUTF();
                        Game.showMessage(msg99);
                    }
                } catch (Exception shopError) {
                }
            } else if (shopAction == 1) {
                try {
                    byte subAction;
                    // Sub-action 0 layout is a UTF label, a count byte, then count records, each a
                    // short id, a byte type and a short quantity.
                    if ((subAction = packetReader.input().readByte()) == 0) {
                        String label = packetReader.input().readUTF();
                        byte count = packetReader.input().readByte();
                        // The count is a signed byte, so at most 127 entries fit. A negative count
                        // throws here, and the inner catch prints it.
                        Item[] shopItems = new Item[count];

                        for (int i = 0; i < count; i++) {
                            // Every slot starts as a default Item, so a record that does not
                            // resolve stays a placeholder rather than null in the array given to
                            // open().
                            shopItems[i] = new Item();
                            short id1 = packetReader.input().readShort();
                            byte type = packetReader.input().readByte();
                            short qty = packetReader.input().readShort();
                            Item src = null;
                            // Only type 7 is looked up in Item.registry, keyed by the id's decimal
                            // string. Because only type 7 gets here, the tier below always becomes
                            // 5.
                            if (type == 7) {
                                src = (Equipment) Item.registry.find(String.valueOf(id1));
                            }
                            if (src != null) {
                                byte tier = src.tier;
                                if (type != 3) tier = 5;
                                shopItems[i] = new Item(type, src.itemId, src.variant, qty, tier, src.extra);
                            }
                        }
                        // open() fills the shop before enter() shows it. The instance is kept for
                        // later sub-action 1 packets.
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        ShopState.instance.open(label, shopItems);
                        ShopState.instance.enter(Game.screen);

                    } else if (subAction == 1) {
                        // The menu is closed first. The leading UTF is read only to move past it,
                        // then one item record follows in the sub-action 0 record format. The item
                        // is added only when it resolves.
                        Game.closeMenu();
                        packetReader.input().readUTF();
                        short id2 = packetReader.input().readShort();
                        byte type2 = packetReader.input().readByte();
                        short qty2 = packetReader.input().readShort();
                        Item source2 = null;
                        Item added = null;
                        if (type2 == 7) {
                            source2 = (Equipment) Item.registry.find(String.valueOf(id2));
                        }

                        if (source2 != null) {
                            byte tier2 = source2.tier;
                            if (type2 != 3) tier2 = 5;
                            added = new Item(type2, source2.itemId, source2.variant, qty2, tier2, source2.extra);
                        }
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        if (added != null) {
                            ShopState.instance.addItem(added);
                        }
                    } else if (subAction == 2) {
                        String msg = packetReader.input().readUTF();
                        Game.showMessage(msg);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }

            }

        } catch (Exception outer) {

        }
    }

    /**
     * Every packet starts with a type byte and an op byte. In most types the op picks the host
     * side (0) or the guest side (1), and any other op changes nothing there.
     */
    public final void handleRoomPacket(PacketReader packetReader) {
        try {
            byte roomType = packetReader.input().readByte();
            byte op = packetReader.input().readByte();

            // Type 0 always builds a new RoomState, so on-demand creation is needed only for the
            // other types.
            if (roomType != 0 && RoomState.current == null) {
                RoomState.current = new RoomState((byte) 6);
            }
            // host slots init
            if (roomType == 0) {
                String roomHost = packetReader.input().readUTF();
                RoomState.current = new RoomState((byte) 6);

                // The received name is stored on the guest side. Step and picked id are reset for
                // the new room.
                RoomState.current.guest.displayName = roomHost;
                RoomState.current.step = 0;
                // pickedId is 0 when online and -1 otherwise, so a slot is selected before
                // entering only in the online case.
                if (Game.isOnline()) {
                    RoomState.current.pickedId = 0;
                } else {
                    RoomState.current.pickedId = -1;
                }

                if (RoomState.current.pickedId >= 0) {
                    RoomState.current.selectSlot(RoomState.current.findSlot());
                }
                RoomState.current.enter(Game.screen);
                return;
            }

            // inventory sync
            if (roomType == 1) {
                // Type 6 carries an int gold amount and ends there, with no exists flag and no
                // item body.
                byte rGoldType = packetReader.input().readByte();
                if (rGoldType == 6) {
                    int goldAmt = packetReader.input().readInt();
                    if (op == 0) {
                        RoomState.current.host.gold = goldAmt;
                    } else if (op == 1) {
                        RoomState.current.guest.gold = goldAmt;
                    }
                    return;
                }
                byte rExists = packetReader.input().readByte();
                Item src = null;
                // Exists 1 reads a full item body through the helper for type 3, 7 or 4, and other
                // types leave src null so nothing changes. Exists 0 reads only an id and builds a
                // bare Item used only to match entries for removal.
                if (rExists == 1) {
                    if (rGoldType == 3) {
                        src = readWeaponItem(packetReader);
                    }
                    if (rGoldType == 7) {
                        src = readEquipItem(packetReader, false);
                    }
                    if (rGoldType == 4) {
                        src = readItemSkill(packetReader, false, rGoldType);
                    }
                } else if (rExists == 0) {
                    short propId = packetReader.input().readShort();
                    src = new Item(rGoldType, propId, (short) 0, (short) 1, (byte) 0, (byte) 0);
                }
                if (src != null) {
                    RoomState room = RoomState.current;
                    Actor side;
                    if (op == 0) {
                        side = room.host;
                    } else {
                        side = room.guest;
                    }
                    if (rExists == 0) {
                        // drop every offered entry with the same id and type
                        for (int i = 0; i < side.offer.size(); i++) {
                            Item existing;
                            if ((existing = (Item) side.offer.get(i)).itemId == src.itemId && existing.type == src.type) {
                                side.offer.remove(existing);
                                i--;
                            }
                        }
                    } else if (rExists == 1) {
                        side.offer.add(src);
                    }
                    // Only host-side changes redraw the offer view. Guest changes are stored
                    // without a refresh.
                    if (op == 0) {
                        room.refreshOffer();
                    }
                }
                return;
            }
            // player ready state
            if (roomType == 3) {
                // Ready sets state 1. Only the host side calls ready(), and the guest side just
                // records the state.
                if (op == 0) {
                    RoomState.current.host.state = 1;
                    RoomState.current.ready();
                    return;
                }
                if (op == 1) {
                    RoomState.current.guest.state = 1;
                }
                return;
            }
            // start packet
            if (roomType == 4) {
                // Start sets state 2. As with ready, only the host side triggers start().
                if (op == 0) {
                    RoomState.current.host.state = 2;
                    RoomState.current.start();
                    return;
                }
                if (op == 1) {
                    RoomState.current.guest.state = 2;
                }
                return;
            }

            if (roomType == 2) {
                // The chat text is stored on the chosen side to be drawn later. An op other than 0
                // or 1 drops it.
                String msg = packetReader.input().readUTF();

                if (op == 0) {
                    RoomState.current.host.chatText = msg;
                    return;
                }
                if (op == 1) {
                    RoomState.current.guest.chatText = msg;
                }
                return;
            }
            if (roomType == 5) {
                // The screen is cleared before the message so the error shows over an empty stack.
                String errMsg = packetReader.input().readUTF();
                Game.screen.clear();
                Game.showMessage(errMsg);
                return;
            }
            if (roomType == 6) {
                short object = packetReader.input().readShort();
                String mesage = packetReader.input().readUTF();

                // Forwards the short and the text to MessageBox.receive with type 4 and the error
                // title.
                MessageBox.receive(object, (byte) 4, mesage, Strings.errorTitle, 0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The response code and message are read for every packet. Code 0 also reads a short and
     * stores a new RewardState.item, but marks it active only while the play screen is showing.
     * Code 1 clears the screen first when playing, and code 2 just shows the text. Other codes are
     * ignored.
     */
    public static void handleLoginResult(PacketReader packetReader) {
        try {
            byte rsp = packetReader.input().readByte();
            String mesStr = packetReader.input().readUTF();
            if (rsp == 0) {
                Game.showMessage(mesStr);
                short mapId = packetReader.input().readShort();
                RewardState.item = new Item((byte) 4, (short) -1, mapId);
                if (Game.state == Game.playScreen) {
                    RewardState.active = true;
                }
                return;

            }
            if (rsp == 1) {
                if (Game.state == Game.playScreen) {
                    Game.screen.clear();
                }
                Game.showMessage(mesStr);
                return;
            }

            if (rsp == 2) {
                Game.showMessage(mesStr);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The UTF is read only when the kind-2 actor exists and is not removed. Otherwise the handler
     * returns with the rest of the packet unread.
     */
    public final void handleTradeOpen(PacketReader reader) {
        try {
            // read req id
            short reqId = reader.input().readShort();
            Actor target;
            if ((target = Actor.find(reqId, (byte) 2)) != null
                    && !target.removed) {
                String buff = reader.input().readUTF();
                // The text is split on the backspace character into Actor.names, and the index is
                // reset so the popup starts from names[0]. An empty list would make names[0]
                // throw, which is caught silently.
                Actor.names = StringUtil.split(buff, "\b");
                Actor.nameIndex = 0;
                Group group = new Group();
                group.add(new Button(Strings.cancel, 3, reqId, this));
                Game.world.showPopup(group, Actor.names[0], reqId, (byte) 2, false, 2, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A positive mode pauses play, clears the queue, shows a wait message with a bar, and
     * schedules the shared timer. A mode of zero or less unpauses and spawns effect 84 at the
     * player's x and 70 above their y, facing the same way.
     */
    public static void handleBattleStart(PacketReader packetReader) {
        try {
            byte mode;
            if ((mode = packetReader.input().readByte()) > 0) {
                Display2.timer.showText("999");
                World.world.snapToTarget();
                GameState.paused = true;
                GameState.queue.clear();
                Message msg = new Message(Strings.waitText, (byte) 0);
                msg.add(BaseScreen.makeBar(0));
                Camera.show(msg);

                Display2.schedule((short) 999, Display2.timer, (short) 9000);
                return;

            }
            GameState.paused = false;
            World.spawnEffect((short) 84, 0, World.world.x, World.world.y - 70, (byte) World.world.facing, World.world);
            Display2.timer.showText("999");
        } catch (Exception e) {
        }
    }

    public static void handleTileUpdate(PacketReader packetReader) {
        try {
            // Each record is three shorts for the PathNode, then a frame-count byte and that many
            // shorts. A count of zero or less leaves the node's frames as the constructor set
            // them.
            byte updSize = packetReader.input().readByte();
            for (int i = 0; i < updSize; i++) {
                PathNode path = new PathNode(packetReader.input().readShort(), packetReader.input().readShort(), packetReader.input().readShort(), 0, (byte) 2);
                byte len;
                if ((len = packetReader.input().readByte()) > 0) {
                    short[] frames = new short[len];
                    for (int o = 0; o < frames.length; o++) {
                        frames[o] = packetReader.input().readShort();
                    }
                    path.frames = frames;
                }
                World.paths.add(path);
            }
            // After all nodes are added, at most one path whose id equals the current target's id
            // is removed. The return leaves the loop at the first match, so later duplicates stay.
            if (World.world.target != null) {
                for (int i = 0; i < World.paths.size(); i++) {
                    PathNode node;
                    if ((node = (PathNode) World.paths.get(i)).id == World.world.target.id) {
                        World.paths.remove(node);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flushes the client only when nothing is pending and the player's busyState is 0. Otherwise
     * it returns without sending.
     */
    public static void refreshHud() {
        try {
            if (GameState.pendingCount > 0 || World.world.busyState != 0) {
                return;
            }

            Client.instance().flush();
        } catch (Exception e) {
        }
    }

    public static void readPayload(PacketReader reader) {
        try {
            // The buffer is sized from available(), so it holds the bytes that remain after the
            // caller has already read the header.
            PacketHandler.payload = new byte[reader.input().available()];
            reader.input().read(PacketHandler.payload);
        } catch (Exception e) {
        }
    }

    /**
     * The username is packed with writeUTF into a byte array and saved under the first-login key.
     * The saved password and last-user records are removed, and the settings fields and cached
     * last user are blanked.
     */
    public static void saveCredentials(PacketReader packetReader) {
        try {

            String username = packetReader.input().readUTF();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeUTF(username);
            Rng.saveBytes("MAIN_frist_login", bos.toByteArray());
            // Closing after toByteArray has no effect on the bytes already saved, since the array
            // was taken first.
            dos.close();
            GameMidlet.remove("MAIN_user_pass");
            Game.settings.username.setText("");
            Game.settings.password.setText("");
            GameMidlet.remove("MAIN_user_last");
            DataCache.lastUser = "";
        } catch (Exception e) {
        }
    }

    /**
     * Layout is a short entity id, a UTF prompt, a count byte, then that many UTF options. The
     * choice from pickOptions replaces Game.result.
     */
    public static void handleMenuOptions2(PacketReader packetReader) {
        try {
            short rawentity = packetReader.input().readShort();
            String msg = packetReader.input().readUTF();
            String[] options = new String[packetReader.input().readByte()];
            for (int i = 0; i < options.length; i++) {
                options[i] = packetReader.input().readUTF();
            }

            Game.result = Game.pickOptions(options, msg, rawentity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the pair through DataCache and removes the first-login record that saveCredentials
     * writes, then shows both values in one message.
     */
    public static void handleLoginSaved(PacketReader packetReader) {
        try {
            String username = packetReader.input().readUTF();
            String password = packetReader.input().readUTF();
            DataCache.store(username, password);
            GameMidlet.remove("MAIN_frist_login");
            Game.showMessage(Strings.loginTitle + "\n" + Strings.userLabel + ": " + username + "\n" + Strings.passLabel + ": " + password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are read whatever screen is showing, but each ability gets onEvent only while
     * the play screen is active.
     */
    public static void handleEventBroadcast(PacketReader packetReader) {
        try {
            short hitState = packetReader.input().readShort();
            byte hitType = packetReader.input().readByte();
            if (Game.state == Game.playScreen) {
                for (int i = 0; i < Game.playScreen.abilities.size(); i++) {
                    Ability ability;
                    (ability = (Ability) Game.playScreen.abilities.get(i)).onEvent(hitState, hitType);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 0 to 3 map to the HP, MP, XP and gold bars. The int is still read for other types,
     * which change nothing.
     */
    public static void handleCounterUpdate(PacketReader packetReader) {
        try {
            byte counterType = packetReader.input().readByte();
            int counterVal = packetReader.input().readInt();
            if (counterType == 0) {
                Ability.hpBar.setValue(counterVal);
            }
            if (counterType == 1) {
                Ability.mpBar.setValue(counterVal);
            }

            if (counterType == 2) {
                Ability.xpBar.setValue(counterVal);
            }
            if (counterType == 3) {
                Ability.goldBar.setValue(counterVal);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The skill list is read only if the actor is found, and otherwise the handler returns with
     * those bytes unread. The target's frames are updated only when its id equals the actor's
     * pathId. After that, every ability on the play screen refreshes.
     */
    public static void handleAbilityUpdate(PacketReader packetReader) {
        try {
            Actor actor = null;
            short actorId = packetReader.input().readShort();
            byte actorKind = packetReader.input().readByte();

            if ((actor = Actor.find((int) actorId, actorKind)) != null) {
                short[] abilities = new short[packetReader.input().readByte()];
                for (int i = 0; i < abilities.length; i++) {
                    abilities[i] = packetReader.input().readShort();
                }
                actor.skills = abilities;
                if (actor.target != null && actor.target.id == actor.pathId) {
                    actor.target.setFrames(abilities, actor.speed);
                }
                if (Game.state == Game.playScreen) {
                    for (int i = 0; i < Game.playScreen.abilities.size(); i++) {
                        Ability ability;

                        (ability = (Ability) Game.playScreen.abilities.get(i)).refresh();
                    }

                }
            }
        } catch (Exception e) {

        }
    }

    public static void sendHeartbeat() {

        // Sends packet type 3 only while Timer.index is non-negative.
        if (Timer.index >= 0) {
            Client.instance().sendPacket((byte) 3);
        }
    }

    /**
     * DialogState is created on demand so every phase can use it. Whatever the phase, including
     * ones not listed, advance(phase) runs at the end unless reading threw first.
     */
    public static void handleDialogPacket(PacketReader dialogReader) {
        try {
            byte phase = dialogReader.input().readByte();
            if (DialogState.instance == null) {
                DialogState.instance = new DialogState();
            }
            if (phase == 3) {
                String text = dialogReader.input().readUTF();
                byte graphic = dialogReader.input().readByte();
                Dialog created = new Dialog((short) 0, (byte) 0, text, 0, 0);
                created.dialogType = graphic;
                DialogState.instance.dialog = created;
                // Each dialog type 1 to 5 sets a fixed set of title, ok, cancel and item ids, with
                // no icon and step 0. Any other type keeps the values the constructor gave.
                switch (DialogState.instance.dialog.dialogType) {
                    case 1:
                        DialogState.instance.dialog.step = 0;
                        DialogState.instance.dialog.titleId = 1;
                        DialogState.instance.dialog.iconId = -1;
                        DialogState.instance.dialog.okId = 3;
                        DialogState.instance.dialog.cancelId = 4;
                        DialogState.instance.dialog.itemId = -1;
                        break;
                    case 2:
                        DialogState.instance.dialog.step = 0;
                        DialogState.instance.dialog.titleId = 24;
                        DialogState.instance.dialog.iconId = -1;
                        DialogState.instance.dialog.okId = 26;
                        DialogState.instance.dialog.cancelId = 27;
                        DialogState.instance.dialog.itemId = 5;
                        break;
                    case 3:
                        DialogState.instance.dialog.step = 0;
                        DialogState.instance.dialog.titleId = 28;
                        DialogState.instance.dialog.iconId = -1;
                        DialogState.instance.dialog.okId = 30;
                        DialogState.instance.dialog.cancelId = 31;
                        DialogState.instance.dialog.itemId = 180;
                        break;

                    case 4:
                        DialogState.instance.dialog.step = 0;
                        DialogState.instance.dialog.titleId = 32;
                        DialogState.instance.dialog.iconId = -1;
                        DialogState.instance.dialog.okId = 34;
                        DialogState.instance.dialog.cancelId = 35;
                        DialogState.instance.dialog.itemId = 6;
                        break;

                    case 5:
                        DialogState.instance.dialog.step = 0;
                        DialogState.instance.dialog.titleId = 36;
                        DialogState.instance.dialog.iconId = -1;
                        DialogState.instance.dialog.okId = 38;
                        DialogState.instance.dialog.cancelId = 39;
                        DialogState.instance.dialog.itemId = 7;
                        break;
                }
            } else if (phase == 4) {
                byte ctx;
                // Ctx 0 marks the dialog pending and any other value marks it finished. Neither
                // flag clears the other.
                if ((ctx = dialogReader.input().readByte()) == 0) {
                    DialogState.instance.pending = true;
                } else {
                    DialogState.instance.finished = true;
                }
            } else if (phase == 6) {
                String text = dialogReader.input().readUTF();
                DialogState.instance.setMessage(text);
            } else if (phase == 0) {
                // Phase 0 carries only a short delay. Phases that carry no field still reach
                // advance below.
                DialogState.instance.delay = dialogReader.input().readShort();
            }
            DialogState.instance.advance(phase);
        } catch (Exception e) {
        }
    }

    public static void handleNameUpdate(PacketReader packetReader) {
        try {
            Actor npcTarget;
            // The UTF caption is read only when the kind-2 actor is found. Otherwise the rest of
            // the packet is left unread.
            if ((npcTarget = Actor.find(packetReader.input().readShort(), (byte) 2)) == null) {
                return;
            } else {
                npcTarget.caption = packetReader.input().readUTF();
            }
        } catch (Exception e) {
        }
    }
}
