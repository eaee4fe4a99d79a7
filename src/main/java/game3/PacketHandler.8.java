package game3;

import game3.com.silvershield.onepiece.Anchor;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.ItemDef;

public final class PacketHandler extends BaseHandler {
    public static Button activeMenu;
    public static boolean loaded;
    public static short mapTarget;
    public static ItemDef[] items;

    public static void showNotice(PacketIn p) {
        try {
            String msg = p.reader().readUTF();
            ChatLine m = new ChatLine(msg, 0, 0, 7);
            ChatScreen.add(m);
        } catch (Exception e) { }
    }

    public static void readInventory(PacketIn p) {
        try {
            // The bonus and inventory are cleared before the read. If the packet is cut short,
            // both stay partly filled and recalcBonus is skipped.
            Hero.specialBonus = 0;
            GameScreen.session.inventory.clear();
            byte count = p.reader().readByte();
            for (int i = 0; i < count; i++) {
                // Each entry is a kind byte followed by an amount short. If several entries have
                // type 25, the last one sets the bonus.
                ItemRef s = new ItemRef(p.reader().readByte(), p.reader().readShort());
                GameScreen.session.inventory.add(s);
                if (s.type == 25) Hero.specialBonus = (short)s.amount;
            }
            // Runs once, after every entry is in, so the bonus uses the final specialBonus.
            Hero.recalcBonus();
        } catch (Exception e) { }
    }

    public static void readStats(PacketIn p) {
        try {
            GameScreen.session.money = p.reader().readInt();
            GameScreen.session.extraMoney[0] = p.reader().readInt();
            GameScreen.session.extraMoney[1] = p.reader().readInt();
        } catch (Exception e) { }
    }

    // Sub-operations on the PvpBar dialog and its two item slots.
    public static void applyEffectUpdate(PacketIn p) {
        try {
            byte subOp = p.reader().readByte();

            // Every sub-operation but 0 uses PvpBar.current, so they are dropped until a
            // sub-operation 0 has opened the bar.
            if (subOp != 0 && PvpBar.current == null) return;

            if (subOp == 0) {
                byte mode = p.reader().readByte();
                PvpBar.current = new PvpBar(mode);
                PvpBar.current.open(Game.mainScreen);
            } else if (subOp == 1) {
                int equipReplace = 0;
                short x = p.reader().readShort();
                byte flag = p.reader().readByte();
                // Slot 0 is the default. Slot 1 is used only in mode 1 when the flag is not 3;
                // sub-operation 5 always writes slot 1.
                if (PvpBar.current.mode == 1 && flag != 3)  equipReplace = 1;
                short y = p.reader().readShort();
                Item baseItem = Item.lookup(flag, x, Hero.heroClass);
                if(baseItem != null) {
                    byte zoom = baseItem.frame;
                    // Only flag 3 keeps the looked-up item's frame; every other flag is built with
                    // 5.
                    if(flag != 3) zoom = (byte)5;
                    Item newItem = new Item(flag, baseItem.id, baseItem.data, y, zoom, baseItem.extra);
                    DropTables.slots[equipReplace] = newItem;
                }
            } else if (subOp == 2) {
                short dr = p.reader().readShort();
                byte dn = p.reader().readByte();
                for(int i = 0; i < DropTables.slots.length; i++) {
                    if(DropTables.slots[i] != null && DropTables.slots[i].id == dr && DropTables.slots[i].kind == dn)
                        DropTables.slots[i] = null;
                }
            } else if (subOp == 3) {
                String status = p.reader().readUTF();
                Game.showMessage(status);
            } else if (subOp == 4) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            } else if (subOp == 5) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                // This short is read only to skip it, so the fields after it stay aligned.
                p.reader().readShort();
                short skillId = p.reader().readShort();
                short skillZoom = p.reader().readShort();
                byte skillUpdate = p.reader().readByte();
                Item baseItem = Item.lookup(skillUpdate, skillId, Hero.heroClass);
                // A zoom of zero or below leaves slot 1 as it was, but the bar is still reset and
                // titled.
                if(baseItem != null && skillZoom > 0) {
                    Item newItem = new Item(skillUpdate, baseItem.id, baseItem.data, skillZoom, baseItem.frame, baseItem.extra);
                    newItem.highlighted = true;
                    DropTables.slots[1] = newItem;
                }
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            } else if (subOp == 6) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            } else if (subOp == 7) {
                String title = p.reader().readUTF();
                PvpBar.current.reset();
                PvpBar.current.message = title;
                PvpBar.current.messageState = 1;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handleSystemText(PacketIn p) {
        try {
            String text = p.reader().readUTF();
            Game.showTimedMessage(text, true, p.reader().readShort());
        } catch (Exception e) { }
    }

    public static void readPosition(PacketIn p) {
        try {
            AppState.x = p.reader().readByte();
            AppState.y = p.reader().readByte();
        } catch (Exception e) { }
    }

    public static void applyUnitUpdate(PacketIn p) {
        try {
            byte type = p.reader().readByte();
            if (type == 1) {
                short pid = p.reader().readShort();
                byte playerType = p.reader().readByte();
                int skillIndex = p.reader().readInt();

                Actor player = Actor.find(pid, playerType);
                if (player == null) return;

                // The hero's cast state moves from 0 to 1 only on the first cast; later casts
                // leave it as it is.
                if (player == GameScreen.session && Hero.castState == 0) {
                    Hero.castState = 1;
                }

                player.castSkill = skillIndex;
                // The tick is stored so the cast can be timed from the frame it arrived.
                player.castTick = Game.tick;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void handleGroupUpdate(PacketIn p) {
        try {
            byte subOp = p.reader().readByte();
            // The short is masked to 0..65535 and cast back to short, so a value such as 65535 is
            // stored as -1. The map target is read for every sub-operation before the branch.
            PacketHandler.mapTarget = (short)(p.reader().readShort() & 65535);

            if (subOp == 0) {
                // Rebuilds the member list and opens the party dialog; the first entry is the leader
                PartyDialog.isLeader = false;
                PartyDialog.members.clear();

                String members = p.reader().readUTF();
                byte count = p.reader().readByte();
                for (int i = 0; i < count; ++i) {
                    short id = p.reader().readShort();
                    Message m = new Message(id);
                    // Each member's name and short value are read inline here, so the stream order
                    // is id, name, value.
                    m.setInfo(p.reader().readUTF(), p.reader().readShort(), (byte)0, (byte)0);
                    // Only the first entry gets status 1, and the player is leader only if that
                    // entry is the player.
                    if (i == 0) {
                        m.status = 1;
                        if (m.id == GameScreen.session.playerId) PartyDialog.isLeader = true;
                    }
                    PartyDialog.members.add(m);
                }

                PartyDialog.current = new PartyDialog((byte)-4, PartyDialog.members, members);
                PartyDialog.current.open(Game.mainScreen);
            } else if (subOp == 1) {
                short id = p.reader().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        Message m = (Message) PartyDialog.members.get(i);
                        if (m.id == id) {
                            m.status = 1;
                            break;
                        }
                    }
                }
            } else if (subOp == 2) {
                String left = p.reader().readUTF();
                // Clearing the list and closing the screen happen before the message is shown, so
                // the notice appears on the screen underneath.
                PartyDialog.members.clear();
                Game.mainScreen.close();
                Game.showMessage(left);
            } else if (subOp == 3) {
                short id = p.reader().readShort();
                if (PartyDialog.members != null) {
                    for (int i = 0; i < PartyDialog.members.size(); i++) {
                        Message m = (Message) PartyDialog.members.get(i);
                        if (m.id == id) {
                            m.status = 2;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) { }
    }

    public static void handleScriptData(PacketIn p) {
        try {
            byte act = p.reader().readByte();
            if (act == 0) {
                byte count = p.reader().readByte();
                RunnerScene.setState((byte)0);
                items = new ItemDef[count];

                // A byte index fits here because the count is also a byte, at most 127. A negative
                // count throws when the array is built, and the catch swallows it.
                for (byte i = 0; i < count; ++i) {
                    int len = p.reader().readInt();
                    // A negative length, or one larger than the bytes left, stops the loop at
                    // once. Later entries stay null and the goal, start tick and cooldown are not
                    // set.
                    if (len < 0 || len > p.reader().available()) return;
                    byte[] data = new byte[len];
                    p.reader().read(data);
                    items[i] = ItemDef.parse(data);
                }

                RunnerScene.distanceGoal = p.reader().readInt();
                RunnerScene.startTick = Game.tick;
                Hero.menuIndex = -1;
                RunnerScene.cooldown = 0;
            } else if (act == 1) {
                items = null;
                Camera.showBanner(Strings.runnerEndText, Anchor.center);
                Hero.menuIndex = -1;
                RunnerScene.setState((byte)1);
            } else if (act == 2) {
                items = null;
                Camera.showBanner(Strings.runnerExitText, Anchor.center);
                Hero.menuIndex = -1;
                RunnerScene.setState((byte)2);
            }
        } catch (Exception e) { }
    }

    public static void handleChatUpdate(PacketIn p) {
        try {
            byte mode = p.reader().readByte();
            // Modes 0 and 2 share the primary camera text. Mode 3 writes the secondary camera, and
            // mode 4 sets only the primary's timing and layout.
            if (mode == 0 || mode == 2) {
                short durationSeconds = p.reader().readShort();
                String msg = p.reader().readUTF();
                Camera.primary.setDuration(durationSeconds);
                Camera.primary.text = msg;
                Camera.primary.mode = mode;
            } else if (mode == 1) {
                Camera.currentValue = p.reader().readInt();
                Camera.maxValue = p.reader().readInt();
            } else if (mode == 3) {
                short durationSeconds = p.reader().readShort();
                String msg = p.reader().readUTF();
                Camera.secondary.setDuration(durationSeconds);
                Camera.secondary.text = msg;
                Camera.secondary.mode = mode;
            } else if (mode == 4) {
                Camera.primary.mode = mode;
                // All three fields are read before any are applied; x is the duration.
                short x = p.reader().readShort();
                byte r = p.reader().readByte();
                byte g = p.reader().readByte();
                Camera.primary.setDuration(x);
                Camera.primary.style = r;
                Camera.primary.position = g;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static void readMapInfo(PacketIn p) {
        try {
            Hero.attributePoints = p.reader().readShort();
            Hero.bonusPoints = p.reader().readShort();
            // recalcBonus runs before extraPoints is read, so it sees the extra points from the
            // previous packet.
            Hero.recalcBonus();
            Hero.extraPoints = p.reader().readShort();
        } catch (Exception e) { }
    }

    public final void handleClanPacket(PacketIn p) {
        try {
            byte type = p.reader().readByte();
            // Debug text, built and discarded
            new StringBuffer("Clan=").append(type).toString();
            if(type == 0) {
                if (GameScreen.session.clan == null) {
                    // The id is read before the name in both branches, because Java evaluates
                    // arguments left to right.
                    GameScreen.session.clan = new Clan(p.reader().readShort(), p.reader().readUTF());
                } else {
                    GameScreen.session.clan.id = p.reader().readShort();
                    GameScreen.session.clan.name = p.reader().readUTF();
                }
            } else if(type == 1) {
                if (GameScreen.session.clan == null) {
                    // With no local clan, type 1 and types 2 to 4 send request 9 and return before
                    // reading their body. The rest of the packet is then left unread.
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                String name = p.reader().readUTF();
                byte rank = p.reader().readByte();
                Message m = ClanScreen.findMember(name);
                if(m != null) {
                    m.rank = rank;
                    // A rank change for the player's own name also updates the hero's rank.
                    if(m.name.compareTo(GameScreen.session.playerName) == 0) {
                        Hero.clanRank = rank;
                    }
                }
            } else if(type == 2) {
                if (GameScreen.session.clan == null) {
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                Clan clan = GameScreen.session.clan;
                short level = p.reader().readShort();
                String leader = p.reader().readUTF();
                short memberCount = p.reader().readShort();
                int funds = p.reader().readInt();
                int experience = p.reader().readInt();
                byte emblem = p.reader().readByte();
                byte emblemColor = p.reader().readByte();
                int points = p.reader().readInt();
                // Every field is read into a local before the clan is changed, so a short packet
                // throws before any clan field is written.
                String notice = p.reader().readUTF();
                clan.level = level;
                clan.leader = leader;
                clan.memberCount = memberCount;
                clan.funds = funds;
                clan.experience = experience;
                clan.emblem = emblem;
                clan.emblemColor = emblemColor;
                clan.points = points;
                clan.notice = GameMidlet.formatText(notice);
                // The clan screen is made once and opened only while the panel state is 0. The
                // state then becomes 1, so later type 2 packets only refresh the data.
                if (Hero.clanPanelState == 0) {
                    if (Game.clanScreen == null) {
                        Game.clanScreen = new ClanScreen(GameScreen.session.clan);
                    }
                    Game.clanScreen.open(Game.mainScreen);
                    Hero.clanPanelState = 1;
                }
                // The permission byte comes after the notice and is read even when the screen is
                // not opened.
                GameScreen.session.clan.permission = p.reader().readByte();
            } else if(type == 3) {
                if (GameScreen.session.clan == null) {
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                byte membersCount = p.reader().readByte();
                for(int i = 0; i < membersCount; ++i) {
                    readClanMember(p);
                }
                // Runs after the whole member list is read, including when the count is zero or
                // negative and no member is read.
                ArrayFactory.delay = 10;
            } else if(type == 4) {
                if (GameScreen.session.clan == null) {
                    Network.instance().sendRequest((byte)9, "", 0, (byte)0);
                    return;
                }
                // The first short goes to skillLevel and the second to skillPoints.
                short pVal = p.reader().readShort();
                short sVal = p.reader().readShort();
                // A fresh array of exactly five timers replaces the old one, so the packet must
                // hold five shorts.
                short[] skillTimers = new short[5];
                for(int i = 0; i < skillTimers.length; ++i) {
                    skillTimers[i] = p.reader().readShort();
                }
                GameScreen.session.clan.skillPoints = sVal;
                GameScreen.session.clan.skillLevel = pVal;
                GameScreen.session.clan.skillTimers = skillTimers;
            } else {
                Actor actor;
                // Type 5 always returns, even when the actor is not found. In that case the rest
                // of its fields are left unread.
                if(type == 5) {
                    actor = Actor.find(p.reader().readShort(), (byte)0);
                    if (actor != null) {
                        short id = p.reader().readShort();
                        short x = p.reader().readShort();
                        byte y = p.reader().readByte();
                        if(actor.clan == null) {
                            actor.clan = new Clan(id, x, y);
                        }else{
                            actor.clan.id = id;
                            actor.clan.level = x;
                            actor.clan.memberRank = y;
                        }
                        if(actor == GameScreen.session) {
                            // If the actor is the player, the hero's clan rank follows the actor's
                            // new member rank.
                            Hero.clanRank = y;
                        }
                    }

                    return;
                }

                if(type == 8) {
                    if (GameScreen.session.clan == null || Game.clanScreen == null) return;
                    handleChatMessage(p, 0);
                    Game.clanScreen.open(Game.clanScreen.chatTab);
                } else if(type == 7) {
                    // The int and then the text are read in argument order.
                    Message.addMessage(p.reader().readInt(), (byte)6, p.reader().readUTF(), Strings.clanSenderLabel, 0);
                } else if(type == 9) {
                    if (GameScreen.session.clan == null || Game.clanScreen == null) return;
                    GameScreen.session.clan.chatLog.clear();
                    short msgCount = p.reader().readShort();
                    for(int i = 0; i < msgCount; ++i) {
                        handleChatMessage(p, 0);
                    }
                } else if(type == 11) {
                    if (GameScreen.session.clan == null || Game.clanScreen == null) return;
                    short msgCount = p.reader().readShort();
                    Game.clanScreen.chatTab.setCount(msgCount);
                } else if(type == 10) {
                    actor = Actor.find(p.reader().readShort(), (byte)0);
                    // If the player leaves while the clan screen is showing, the screen is closed
                    // and forgotten. The panel state becomes -1, so a later type 2 does not reopen
                    // it.
                    if (actor != null && actor.clan != null) actor.clan = null;

                    if (actor == GameScreen.session) {
                        if(Game.currentScreen == Game.clanScreen) {
                            Game.mainScreen.close();
                            Game.clanScreen = null;
                            Hero.clanPanelState = (byte)-1;
                        }
                    }
                } else if(type == 12) {
                    if (GameScreen.session.clan == null || Game.clanScreen == null) return;
                    byte subU = p.reader().readByte();
                    if(subU == 0) {
                        readClanMember(p);
                    } else if(subU == 1) {
                        ClanScreen.removeMember(p.reader().readUTF());
                    }

                    // The member tab is reopened whether or not the sub-kind matched.
                    Game.clanScreen.open(Game.clanScreen.memberTab);
                } else if(type == 13) {
                    Panel.moneyDisplay.setValue(p.reader().readInt());
                    int contribution = p.reader().readInt();
                    // The contribution is matched by player id here, while other updates match
                    // members by name.
                    Message m = ClanScreen.findMemberById(GameScreen.session.playerId);
                    if(m != null) {
                        m.contribution = contribution;
                    }
                } else if(type == 14) {
                    if (GameScreen.session.clan == null || Game.clanScreen == null) return;
                    String noticeMsg = p.reader().readUTF();
                    GameScreen.session.clan.notice = noticeMsg;
                    Game.clanScreen.noticeTab.setText(noticeMsg, Game.clanScreen.noticeTab.width - 6);
                    Game.clanScreen.open(Game.clanScreen.noticeTab);
                } else if(type == 15) {
                    // Five levels are always read. Clan skills beyond the fifth keep their level,
                    // and a shorter skill array ignores the extra levels.
                    short[] levels = new short[5];

                    for(int i = 0; i < 5; ++i) {
                        levels[i] = p.reader().readShort();
                    }

                    for(int i = 0; i < Hero.clanSkills.length; ++i) {
                        ClanSkill skill = Hero.clanSkills[i];
                        if(i < levels.length) skill.level = levels[i];
                    }
                } else if(type == 16) {
                    if (GameScreen.session.clan == null) return;
                    GameScreen.session.clan.tier = p.reader().readByte();
                    GameScreen.session.clan.funds = p.reader().readInt();
                } else if(type == 17) {
                    if (GameScreen.session.clan == null) return;
                    GameScreen.session.clan.weeklyScore = p.reader().readInt();
                    GameScreen.session.clan.totalScore = p.reader().readInt();
                } else if(type == 19) {
                    handleUpdateNpc(p);
                } else if(type == 20) {
                    if (GameScreen.session.clan == null || Game.clanScreen == null) return;
                    Game.clanScreen.logTab.entries.clear();
                    while (p.reader().available() > 0) handleChatMessage(p, 1);
                    Game.clanScreen.open(Game.clanScreen.logTab);
                } else if(type == 21) {
                    String notice = p.reader().readUTF();
                    if (Game.currentScreen == Game.eventScreen) Game.mainScreen.close();
                    Game.showMessage(notice);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Clan members are matched by name. If one is found, it is updated in place, so a known name
     * never adds a duplicate; a new id with the same name reuses the old entry.
     */
    private static void readClanMember(PacketIn p) {
        try {
            short id = p.reader().readShort();
            String name = p.reader().readUTF();
            Message m = ClanScreen.findMember(name);
            boolean isNew = false;
            if (m == null) {
                m = new Message(id);
                isNew = true;
            }
            short level = p.reader().readShort();
            byte rank = p.reader().readByte();
            short contribution = p.reader().readShort();
            short lastLogin = p.reader().readShort();
            short joinDate = p.reader().readShort();
            m.name = name;
            m.level = level;
            m.rank = rank;
            m.contribution = contribution;
            m.lastLogin = lastLogin;
            m.joinDate = joinDate;
            short hour = p.reader().readShort();
            short min = p.reader().readShort();
            short sec = p.reader().readShort();
            m.hour = hour;
            m.minute = min;
            m.second = sec;
            m.status = p.reader().readByte();
            // Only new members are added, and the clan must be non-null here. A null clan throws,
            // and the catch stops the read, leaving the stream out of line.
            if (isNew) GameScreen.session.clan.members.add(m);
            if (name.compareTo(GameScreen.session.playerName) == 0) {
                Hero.clanRank = m.rank;
            }
            // Without an open clan screen the data is kept, but the tab is not refreshed.
            if (Game.clanScreen == null) return;
            Game.clanScreen.memberTab.refresh();
        } catch (Exception e) { e.printStackTrace(); }
    }

    // targetTab 0 adds to the clan chat tab, 1 to the clan log tab
    private static void handleChatMessage(PacketIn p, int targetTab) {
        try {
            byte type = p.reader().readByte();
            short level = p.reader().readShort();
            short senderId = p.reader().readShort();
            String name = p.reader().readUTF();
            String message = p.reader().readUTF();
            long timestamp = p.reader().readLong() - Game.timeOffset;

            if (targetTab == 0) {
                ClanChatTab tab = Game.clanScreen.chatTab;
                long ts = timestamp;
                byte t = type;
                String msg = message;
                String senderName = name;
                short senderLevel = level;
                short senderId2 = senderId;
                String role = "";
                Message m = ClanScreen.findMember(senderName);
                if (m != null) role = Message.typeLabel(m.rank);
                if (t == -1) {
                    // Plain chat (-1) is marked 1 when it comes from the player and 0 otherwise.
                    if (senderId2 == GameScreen.session.playerId)
                        tab.addEntry(senderLevel, msg, senderName, role, (byte)1, (byte)-1, senderId2, ts);
                    else
                        tab.addEntry(senderLevel, msg, senderName, role, (byte)0, (byte)-1, senderId2, ts);
                } else if(t == 1) {
                    tab.addEntry(senderLevel, msg, senderName, "", (byte)3, (byte)1, senderId2, ts);
                } else if(t == -2) {
                    tab.addEntry(senderLevel, msg, senderName, "", (byte)2, (byte)-1, senderId2, ts);
                } else if(t == -3) {
                    // System entries show the fixed sender name, with the sent name in the role
                    // slot.
                    tab.addEntry(senderLevel, msg, Strings.systemSenderName, senderName, (byte)3, (byte)-1, senderId2, ts);
                } else if(t == -4) {
                    tab.addEntry(senderLevel, msg, senderName, role, (byte)5, (byte)-1, senderId2, ts);
                }

            } else if(targetTab == 1) {
                ClanLogTab tab = Game.clanScreen.logTab;
                long ts = timestamp;
                String msg = message;
                String senderName = name;
                short senderLevel = level;
                short senderId2 = senderId;
                String role = "";
                Message m = ClanScreen.findMember(senderName);
                if (m != null) role = Message.typeLabel(m.rank);
                tab.addEntry(senderLevel, msg, senderName, role, (byte)9, (byte)-1, senderId2, ts);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

}
