package game3;

import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.TextUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketHandler extends BaseHandler {
    public static byte[] buffer;
    public static Button activeMenu;
    public static Button imgBorder;
    public static Button imgButton;
    public static short lastShort;

    public final void handleStatusUpdate2(PacketIn in) {
        byte opcode;

        try {
            opcode = in.stream().readByte();
            // Opcode 7 builds its own fresh panel, so the lazy creation is skipped for it; every
            // other opcode touches ListPanel.instance and needs one to exist first.
            if ((opcode != 7) && (ListPanel.instance == null)) {
                ListPanel.instance = new ListPanel((byte) 5);
            }
            if (opcode == 0) {
                String msg = in.stream().readUTF();
                Game.showMessage(msg);
            } else if (opcode == 1) {
                String name = in.stream().readUTF();
                int head = in.stream().readInt();
                short body = in.stream().readShort();
                lastShort = in.stream().readShort();
                EntityList actions = new EntityList();
                if (head > 0) {
                    Button actBtn = new Button(new StringBuffer(String.valueOf(head)).toString(), 1, 1, this);
                    actBtn.setIcon(BaseHandler.icons, 1, 0, 0);
                    actions.add(actBtn);
                }
                if (body > 0) {
                    Button actBtn2 = new Button(new StringBuffer(String.valueOf(body)).toString(), 1, 2, this);
                    actBtn2.setIcon(BaseHandler.icons, 1, 1, 0);
                    actions.add(actBtn2);
                }
                actions.add(new Button(Strings.close, 1, 0, this));
                Game.showMenu(name, actions, false);
            } else if (opcode == 2) {
                String ownerName = in.stream().readUTF();
                ListPanel.instance.statusText = ownerName;
                ListPanel.instance.status = 1;
            } else if (opcode == 3) {
                String opponentName = in.stream().readUTF();
                ListPanel.instance.statusText = opponentName;
                ListPanel.instance.status = 2;
            } else if (opcode == 4) {
                short itemId2 = in.stream().readShort();
                Item head2 = Item.find((byte) 3, itemId2, Hero.itemData);
                if (head2 != null) {
                    // The slot gets a copy of the catalogue item with count 1 rather than the
                    // catalogue entry itself, so changes to the slot item do not touch the shared
                    // data.
                    Item newHead = new Item((byte) 3, head2.id, head2.subId, (short) 1, head2.quality, head2.rank);
                    ListPanel.slots[0] = newHead;
                    ListPanel.refreshSlots();
                }
                ListPanel.instance.refresh();
            } else if (opcode == 5) {
                byte cat = in.stream().readByte();
                short itemId3 = in.stream().readShort();
                if (cat == 0) {
                    ListPanel.slots[1] = null;
                    // Clearing slot 1 puts the rate back to 1; a found item of kind 4 sets 10,
                    // kind 2 sets 20, and any other kind keeps the previous rate.
                    ListPanel.bonusRate = 1;
                } else {
                    Item body2 = Item.find((byte) 7, itemId3, Hero.itemData);
                    if (body2 != null) {
                        if (body2.kind == 4) {
                            ListPanel.bonusRate = 10;
                        } else if (body2.kind == 2) {
                            ListPanel.bonusRate = 20;
                        }
                        Item newBody = new Item((byte) 7, body2.id, body2.subId, (short) 1, body2.quality, body2.rank);
                        ListPanel.slots[1] = newBody;
                    }
                }
                ListPanel.instance.refresh();
            } else if (opcode == 6) {
                byte cat2 = in.stream().readByte();
                short itemId4 = in.stream().readShort();
                if (cat2 == 0) {
                    ListPanel.slots[2] = null;
                } else {
                    Item chest2 = Item.find((byte) 7, itemId4, Hero.itemData);
                    if (chest2 != null) {
                        Item newChest = new Item((byte) 7, chest2.id, chest2.subId, (short) 1, chest2.quality, chest2.rank);
                        ListPanel.slots[2] = newChest;
                    }
                }
                ListPanel.instance.refresh();
            } else if (opcode == 7) {
                // Always replaces any existing panel, so state from an earlier session in slots 0
                // to 2 stays in the static slots but the panel object is new.
                ListPanel.instance = new ListPanel((byte) 5);
                ListPanel.instance.show(Game.canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleInventoryUpdate(PacketIn in) {
        try {
            byte mode = in.stream().readByte();
            if (mode == 0) {
                try {
                    byte cat = in.stream().readByte();
                    // Category 3 replaces the instance itself, so only the other categories need
                    // the lazy creation; categories 1 and 3 dereference ChatState.instance.
                    if ((cat != 3) && (ChatState.instance == null)) {
                        ChatState.instance = new ChatState((byte) 0);
                    }
                    if (cat == 0) {
                        short idx = in.stream().readShort();
                        byte owner = in.stream().readByte();
                        short count = in.stream().readShort();
                        Item head = Item.find(owner, idx, Hero.itemData);
                        if (head != null) {
                            byte tier = head.quality;
                            if (owner != 3) {
                                // Only category 3 keeps the catalogue quality; any other owner
                                // category is shown with tier 5.
                                tier = 5;
                            }
                            Item newHead = new Item(owner, head.id, head.subId, count, tier, head.rank);
                            ListPanel.slots[0] = newHead;
                            ListPanel.slots[1] = null;
                        }
                    } else if (cat == 1) {
                        String result = in.stream().readUTF();
                        ChatState.instance.statusText = result;
                        short itemId = in.stream().readShort();
                        byte divId = in.stream().readByte();
                        short count2 = in.stream().readShort();
                        Item body = Item.find(divId, itemId, Hero.itemData);
                        if (body != null) {
                            byte tier2 = body.quality;
                            if (divId != 3) {
                                tier2 = 5;
                            }
                            Item newBody = new Item(body.type, body.id, body.subId, count2, tier2, body.rank);
                            ListPanel.slots[1] = newBody;
                            ListPanel.slots[1].highlighted = true;
                            ChatState.instance.status = 1;
                        }
                    } else if (cat == 3) {
                        ChatState.instance = new ChatState((byte) 0);
                        ChatState.instance.show(Game.canvas);
                    } else if (cat == 2) {
                        String subId = in.stream().readUTF();
                        Game.showMessage(subId);
                    }
                } catch (Exception ex) {
                    // catch-all
                }
            } else if (mode == 1) {
                try {
                    byte subCmd = in.stream().readByte();
                    if (subCmd == 0) {
                        String mainItemIdx = in.stream().readUTF();
                        byte itemCount = in.stream().readByte();
                        // A negative count byte makes this array allocation throw; the exception
                        // is caught below and the shop is not shown.
                        Item[] selectedItem = new Item[itemCount];
                        for (int itemTier = 0; itemTier < itemCount; itemTier++) {
                            // Each slot starts as a blank item, so an entry that is not category 7
                            // or has no catalogue match still leaves a non-null placeholder in the
                            // array.
                            selectedItem[itemTier] = new Item();
                            short itemId2 = in.stream().readShort();
                            byte cat2 = in.stream().readByte();
                            short count3 = in.stream().readShort();
                            Item result2 = null;
                            // Only category 7 is looked up in the catalogue table, keyed by the id
                            // written as a decimal string, e.g. id 42 is looked up as "42".
                            if (cat2 == 7) {
                                result2 = (Equipment) Item.table.get(new StringBuffer().append(itemId2).toString());
                            }
                            if (result2 != null) {
                                byte tier3 = result2.quality;
                                // Only category 3 keeps its quality, but this branch only finds an
                                // item for category 7, so a found item always gets tier 5 here.
                                if (cat2 != 3) {
                                    tier3 = 5;
                                }
                                selectedItem[itemTier] = new Item(cat2, result2.id, result2.subId, count3, tier3, result2.rank);
                            }
                        }
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        ShopState.instance.setItems(mainItemIdx, selectedItem);
                        ShopState.instance.show(Game.canvas);
                    } else if (subCmd == 1) {
                        Game.closeMenu();
                        // The text field is read only to move the stream past it; its value is not
                        // used.
                        in.stream().readUTF();
                        short itemTier2 = in.stream().readShort();
                        byte cat3 = in.stream().readByte();
                        short count4 = in.stream().readShort();
                        Item result3 = null;
                        Item mainItem = null;
                        if (cat3 == 7) {
                            mainItem = (Equipment) Item.table.get(new StringBuffer().append(itemTier2).toString());
                        }
                        if (mainItem != null) {
                            byte tier4 = mainItem.quality;
                            // As above, an item is only found when the category is 7, so tier4
                            // always ends up 5.
                            if (cat3 != 3) {
                                tier4 = 5;
                            }
                            result3 = new Item(cat3, mainItem.id, mainItem.subId, count4, tier4, mainItem.rank);
                        }
                        if (ShopState.instance == null) {
                            ShopState.instance = new ShopState();
                        }
                        if (result3 != null) {
                            ShopState.instance.addItem(result3);
                        }
                    } else if (subCmd == 2) {
                        String headName = in.stream().readUTF();
                        Game.showMessage(headName);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        } catch (Exception ex3) {
        }
    }

    public final void handleTradeUpdate(PacketIn in) {
        byte mode5;
        int effect;
        byte senderIdx;
        Item headEff = null;

        try {
            mode5 = in.stream().readByte();
            // The sender index is read for every mode, before the mode-specific fields, so every
            // message must carry it even when unused; 0 means the local player, 1 the partner.
            senderIdx = in.stream().readByte();
            // Mode 0 always builds a fresh room, so only the other modes fall back to a lazily
            // created one; they all dereference RoomState.instance.
            if ((mode5 != 0) && (RoomState.instance == null)) {
                RoomState.instance = new RoomState((byte) 6);
            }
            if (mode5 == 0) {
                String ownerName2 = in.stream().readUTF();
                RoomState room = new RoomState((byte) 6);
                RoomState.instance = room;
                room.partner.name = ownerName2;
                room.phase = 0;
                // With a cursor the first entry is focused at once; without one, -1 means nothing
                // is selected and focus is skipped.
                if (Game.usesCursor()) {
                    room.selectedIndex = 0;
                } else {
                    room.selectedIndex = -1;
                }
                if (room.selectedIndex >= 0) {
                    room.focus(room.selectedEntry());
                }
                RoomState.instance.show(Game.canvas);
            } else if (mode5 == 1) {
                byte tradeType = in.stream().readByte();
                // Type 6 is gold, sent as a whole int that replaces the side's amount rather than
                // adding to it.
                if (tradeType == 6) {
                    effect = in.stream().readInt();
                    if (senderIdx == 0) {
                        RoomState.instance.own.gold = effect;
                    } else if (senderIdx == 1) {
                        RoomState.instance.partner.gold = effect;
                    }
                } else {
                    byte mode3 = in.stream().readByte();
                    if (mode3 == 1) {
                        if (tradeType == 3) {
                            headEff = readEquipment(in);
                        }
                        if (tradeType == 7) {
                            headEff = readSummon(in, false);
                        }
                        if (tradeType == 4) {
                            headEff = readItem(in, false, tradeType);
                        }
                    } else if (mode3 == 0) {
                        // A removal only carries the id, so a bare item with count 1 is built just
                        // to match against by id and type.
                        short tempLevel = in.stream().readShort();
                        headEff = new Item(tradeType, tempLevel, (short) 0, (short) 1, (byte) 0, (byte) 0);
                    }
                    if (headEff != null) {
                        RoomState room = RoomState.instance;
                        Actor side;
                        if (senderIdx == 0) {
                            side = room.own;
                        } else {
                            side = room.partner;
                        }
                        // mode 0 takes every matching item off the offer, mode 1 adds the item
                        if (mode3 == 0) {
                            // Removing while walking forward would skip the element that slides
                            // into slot i, so i is stepped back after each removal; this lets
                            // duplicates of the same id and type all be taken off.
                            for (int i = 0; i < side.tradeItems.size(); i++) {
                                Item offered = (Item) side.tradeItems.get(i);
                                if (offered.id == headEff.id && offered.type == headEff.type) {
                                    side.tradeItems.remove(offered);
                                    i--;
                                }
                            }
                        } else if (mode3 == 1) {
                            side.tradeItems.add(headEff);
                        }
                        // Only the own side is redrawn here; partner changes are not followed by a
                        // refresh call in this handler.
                        if (senderIdx == 0) {
                            room.refreshOwnItems();
                        }
                    }
                }
            } else if (mode5 == 3) {
                if (senderIdx == 0) {
                    // State 1 follows a mode 3 message and state 2 a mode 4 message; only the own
                    // side triggers the callback.
                    RoomState.instance.own.tradeState = 1;
                    RoomState.instance.onOwnLocked();
                } else if (senderIdx == 1) {
                    RoomState.instance.partner.tradeState = 1;
                }
            } else if (mode5 == 4) {
                if (senderIdx == 0) {
                    RoomState.instance.own.tradeState = 2;
                    RoomState.instance.onOwnConfirmed();
                } else if (senderIdx == 1) {
                    RoomState.instance.partner.tradeState = 2;
                }
            } else if (mode5 == 2) {
                String ownerName3 = in.stream().readUTF();
                if (senderIdx == 0) {
                    RoomState.instance.own.tradeMessage = ownerName3;
                } else if (senderIdx == 1) {
                    RoomState.instance.partner.tradeMessage = ownerName3;
                }
            } else if (mode5 == 5) {
                String headName = in.stream().readUTF();
                Game.canvas.dismiss();
                Game.showMessage(headName);
            } else if (mode5 == 6) {
                short senderId = in.stream().readShort();
                String gold = in.stream().readUTF();
                Message.addMessage(senderId, (byte) 4, gold, Strings.noticeTitle, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleServerAck(PacketIn in) {
        try {
            byte mode2 = in.stream().readByte();
            String titleText = in.stream().readUTF();
            if (mode2 == 0) {
                Game.showMessage(titleText);
                short itemID = in.stream().readShort();
                // The reward item is stored even when the main screen is not showing; the pending
                // flag is only raised while it is.
                UiState.rewardItem = new Item((byte) 4, (short) -1, itemID);
                if (Game.currentScreen == Game.mainScreen) {
                    UiState.rewardPending = true;
                }
            } else if (mode2 == 1) {
                if (Game.currentScreen == Game.mainScreen) {
                    Game.canvas.dismiss();
                }
                Game.showMessage(titleText);
            } else if (mode2 == 2) {
                Game.showMessage(titleText);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public final void handleMenuText(PacketIn in) {
        try {
            short infoId = in.stream().readShort();
            Actor actor = Actor.find(infoId, (byte) 2);
            // Text for a missing or hidden actor is dropped without reading the rest of the
            // packet.
            if ((actor == null) || (actor.hidden)) {
                return;
            }
            // Pages are separated by a backspace character; the dialog opens on page 0, so an
            // empty split result would throw and be swallowed below.
            Actor.dialogPages = TextUtil.split(in.stream().readUTF(), "\b");
            Actor.dialogPage = 0;
            EntityList buttons = new EntityList();
            buttons.add(new Button(Strings.next, 3, infoId, this));
            Game.dialog.open(buttons, Actor.dialogPages[0], infoId, (byte) 2, false, 2, false);
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleCloseDialog(PacketIn in) {
        try {
            byte force2 = in.stream().readByte();

            // Zero or a negative value takes the cancel path; any positive value confirms.
            if (force2 <= 0) {
                Hero.confirmed = false;
                GameScreen.playEffect((short) 84, 0, GameScreen.session.x, GameScreen.session.y - 70, (byte) GameScreen.session.direction, GameScreen.session);
                Display2.timers.removeById("999");
            } else {
                // The old timer is removed before a new one is added, so a repeat confirm does not
                // leave two timers with the same id.
                Display2.timers.removeById("999");
                GameScreen.session.reset();
                Hero.confirmed = true;
                Hero.storage.clear();
                NpcDialog infoDialog = new NpcDialog(Strings.confirmTitle, (byte) 0);
                infoDialog.setText(promptText(0));
                BarDraw.push(infoDialog);
                // Timer id 999 is the same one removed as "999" by id, so the timer set here is
                // the one cleared on the next message.
                Display2.addTimer((short) 999, Display2.timers, (short) 9000);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleEntityUpdates(PacketIn in) {
        try {
            byte count = in.stream().readByte();
            for (int mode4 = 0; mode4 < count; mode4++) {
                // Arguments are evaluated left to right, so the three shorts are taken in the
                // order they appear in the packet.
                Firework newFirework = new Firework(in.stream().readShort(), in.stream().readShort(), in.stream().readShort(), 0, (byte) 2);
                byte frameCount = in.stream().readByte();
                // A zero or negative frame count leaves the firework's frames as the constructor
                // set them.
                if (frameCount > 0) {
                    short[] frames = new short[frameCount];
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = in.stream().readShort();
                    }
                    newFirework.frames = frames;
                }
                GameScreen.projectiles.add(newFirework);
            }
            if (GameScreen.session.effect != null) {
                // Only the first projectile owned by the session's current effect owner is
                // removed, and the method returns right after.
                for (int count2 = 0; count2 < GameScreen.projectiles.size(); count2++) {
                    Firework newFirework2 = (Firework) GameScreen.projectiles.get(count2);
                    if (newFirework2.ownerId == GameScreen.session.effect.ownerId) {
                        GameScreen.projectiles.remove(newFirework2);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void flushPending() {
        try {
            // Pending data is sent only when no target mode is active and the session is idle;
            // otherwise it stays queued.
            if ((Hero.targetMode <= 0) && (GameScreen.session.actionState == 0)) {
                Network.getInstance().flush();
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void storeRawData(PacketIn in) {
        try {
            // Takes everything left unread in the packet, so the buffer's length is whatever the
            // sender put after the fields already read; an empty remainder gives a zero-length
            // array.
            buffer = new byte[in.stream().available()];
            // A single read call fills the buffer from whatever the stream has already buffered;
            // the size came from available() just before.
            in.stream().read(buffer);
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void saveLoginCredentials(PacketIn in) {
        try {
            String token = in.stream().readUTF();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            dout.writeUTF(token);
            // The token is stored as a length-prefixed UTF string, the same form readUTF reads
            // back.
            MathUtil.saveRecord("MAIN_frist_login", bout.toByteArray());
            dout.close();
            // Saved user and password records and both form fields are cleared, so the next start
            // uses the stored token instead.
            GameMidlet.deleteRecord("MAIN_user_pass");
            Game.loginForm.userField.setText("");
            Game.loginForm.passwordField.setText("");
            GameMidlet.deleteRecord("MAIN_user_last");
            Hud.lastUser = "";
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleStringList(PacketIn in) {
        try {
            short shortId = in.stream().readShort();
            String objType = in.stream().readUTF();
            byte fieldCount2 = in.stream().readByte();
            // A negative field count makes the allocation throw; the exception is printed and no
            // popup is created.
            String[] data = new String[fieldCount2];
            for (int strIdx = 0; strIdx < data.length; strIdx++) {
                data[strIdx] = in.stream().readUTF();
            }
            Game.popup = Game.createListPopup(data, objType, shortId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleLoginInfo(PacketIn in) {
        try {
            String mainListName = in.stream().readUTF();
            String subStr = in.stream().readUTF();
            Hud.saveLogin(mainListName, subStr);
            // Saving named credentials drops the token record kept by saveLoginCredentials, so
            // only one kind of login is kept.
            GameMidlet.deleteRecord("MAIN_frist_login");
            Game.showMessage(new StringBuffer(String.valueOf(Strings.accountCreated)).append("\n").append(Strings.account).append(": ").append(mainListName).append("\n").append(Strings.password).append(": ").append(subStr).toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleFbUpdate(PacketIn in) {
        try {
            short id = in.stream().readShort();
            byte state = in.stream().readByte();
            if (Game.currentScreen == Game.mainScreen) {
                for (int panelIdx = 0; panelIdx < Game.mainScreen.panels.size(); panelIdx++) {
                    Panel mainPanel = (Panel) Game.mainScreen.panels.get(panelIdx);
                    mainPanel.updateState(id, state);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void handleCounterUpdate(PacketIn in) {
        try {
            byte idx = in.stream().readByte();
            int value = in.stream().readInt();
            // Indexes 0 to 3 pick one of four counters; any other index is read and ignored.
            if (idx == 0) {
                Panel.firstCounter.setValue(value);
            }
            if (idx == 1) {
                Panel.secondCounter.setValue(value);
            }
            if (idx == 2) {
                Panel.thirdCounter.setValue(value);
            }
            if (idx == 3) {
                Panel.fourthCounter.setValue(value);
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleItemEffects(PacketIn in) {
        try {
            // Arguments are evaluated left to right, so the id short comes before the type byte.
            Actor it = Actor.find(in.stream().readShort(), in.stream().readByte());
            if (it == null) {
                return;
            }
            byte effectCount = in.stream().readByte();
            short[] effects = new short[effectCount];
            for (int eggId = 0; eggId < effects.length; eggId++) {
                effects[eggId] = in.stream().readShort();
            }
            it.effects = effects;
            // The running effect only gets new frames when it belongs to this actor.
            if ((it.effect != null) && (it.effect.ownerId == it.id)) {
                it.effect.setFrames(effects, it.facing);
            }
            if (Game.currentScreen == Game.mainScreen) {
                for (int panelIdx = 0; panelIdx < Game.mainScreen.panels.size(); panelIdx++) {
                    Panel mainPanel = (Panel) Game.mainScreen.panels.get(panelIdx);
                    mainPanel.refreshEffects();
                }
            }
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void requestRefresh() {
        if (BattleMenu.pickedSlot >= 0) {
            Network.getInstance().request((byte) 3);
        }
    }

    public static void handleDialogUpdate(PacketIn in) {
        try {
            byte mode6 = in.stream().readByte();
            // The instance is created before any branch, so every mode, including unknown ones,
            // reaches handle with an existing state.
            if (DialogState.instance == null) {
                DialogState.instance = new DialogState();
            }
            if (mode6 == 3) {
                String npcName = in.stream().readUTF();
                byte npcType = in.stream().readByte();
                Npc newNpc = new Npc((short) 0, (byte) 0, npcName, 0, 0);
                newNpc.kind = npcType;
                DialogState.instance.npc = newNpc;
                // Each kind sets its own animation frame indexes; -1 marks a frame the kind does
                // not have. Kinds outside 1 to 5 keep the values the constructor gave.
                switch (DialogState.instance.npc.kind) {
                    case 1:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 1;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 3;
                        DialogState.instance.npc.hitFrame = 4;
                        DialogState.instance.npc.extraFrame = -1;
                        break;
                    case 2:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 24;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 26;
                        DialogState.instance.npc.hitFrame = 27;
                        DialogState.instance.npc.extraFrame = 5;
                        break;
                    case 3:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 28;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 30;
                        DialogState.instance.npc.hitFrame = 31;
                        DialogState.instance.npc.extraFrame = 180;
                        break;
                    case 4:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 32;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 34;
                        DialogState.instance.npc.hitFrame = 35;
                        DialogState.instance.npc.extraFrame = 6;
                        break;
                    case 5:
                        DialogState.instance.npc.standFrame = 0;
                        DialogState.instance.npc.walkFrame = 36;
                        DialogState.instance.npc.jumpFrame = -1;
                        DialogState.instance.npc.attackFrame = 38;
                        DialogState.instance.npc.hitFrame = 39;
                        DialogState.instance.npc.extraFrame = 7;
                        break;
                }
            } else if (mode6 == 4) {
                // A zero byte means accepted; any other value means declined.
                if (in.stream().readByte() == 0) {
                    DialogState.instance.accepted = true;
                } else {
                    DialogState.instance.declined = true;
                }
            } else if (mode6 == 6) {
                String answer = in.stream().readUTF();
                DialogState.instance.setText(answer);
            } else if (mode6 == 0) {
                DialogState.instance.selectedId = in.stream().readShort();
            }
            // Called for every mode, after the mode-specific fields are read, so handle sees the
            // updated state.
            DialogState.instance.handle(mode6);
        } catch (Exception ex) {
            // catch-all
        }
    }

    public static void handleNameUpdate(PacketIn in) {
        try {
            short actorId = in.stream().readShort();
            Actor actor = Actor.find(actorId, (byte) 2);
            if (actor == null) {
                return;
            }
            // The name is only read when the actor exists; otherwise the rest of the packet is
            // left unread.
            actor.displayName = in.stream().readUTF();
        } catch (Exception ex) {
            // catch-all
        }
    }
}
