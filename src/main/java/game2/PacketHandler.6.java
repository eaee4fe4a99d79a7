/*
 * Decodes server packets, one static handler per message, plus one instance handler for a new
 * object, and writes the results into shared static game state held by Client, Game, GameScreen,
 * Camera, Canvas and related classes. Each handler reads fields from the packet's stream in a
 * fixed order that must match what the server sends, because skipping or adding a read shifts
 * every later field. handleLoadData compares the server's table versions with the client's. On a
 * match it loads the table from DataCache, and on a mismatch it asks for the table again with
 * sendCommand. Every handler catches its own exceptions, and several drop them without a trace.
 */
package game2;

import game2.com.silvershield.onepiece.DisplayInfo;
import game2.com.silvershield.onepiece.GameMidlet;
import game2.com.silvershield.onepiece.Group;
import game2.com.silvershield.onepiece.MessageStyle;

public final class PacketHandler extends BaseScreen {

    public static ActionButton pendingData;
    /**
     * Not written by handleCharStats, whose local mapId shadows this field.
     */
    public static short mapId;

    // Each table is loaded from the local cache when its version matches, otherwise it is requested again.
    public static void handleLoadData(final PacketReader packet) {
        // Reads ten version shorts in a fixed order: monster, potion, attribute, char part, map
        // names, quest item names, item map, image, upgrade and clan potion. Every one except the
        // image version either loads from the cache with the flag false or sends a table-specific
        // request code.
        try {
            short iVal = (short) packet.getStream().readShort();
            // Example: if the server sends 5 and monsterDataId is also 5, the table is read from
            // "dataMon". Any other value sends command 15 instead, and nothing is loaded here.
            if (iVal != Client.monsterDataId) {
                Client.getInstance().sendCommand((byte) 15);
            } else {
                MonData.load(DataCache.open("dataMon"), false);
            }
            iVal = (short) packet.getStream().readShort(); //load potion table
            if (iVal != Client.potionDataId) {
                Client.getInstance().sendCommand((byte) 1);
            } else {
                ItemData.load(DataCache.open("dataPotion"), false, (byte) 4);
            }
            iVal = (short) packet.getStream().readShort(); //load attribute table
            if (iVal != Client.attriDataId) {
                Client.getInstance().sendCommand((byte) 2);
            } else {
                Keys.load(DataCache.open("dataAttri"), false);
            }
            iVal = (short) packet.getStream().readShort(); //load char_part table
            if (iVal != Client.charPartDataId) {
                Client.getInstance().sendCommand((byte) 23);
            } else {
                Scroller.load(DataCache.open("dataCharPart"), 0);
            }
            iVal = (short) packet.getStream().readShort();//load dataNameMap table
            if (iVal != Client.nameMapDataId) {
                Client.getInstance().sendCommand((byte) 6);
            } else {
                MapData.load(DataCache.open("dataNameMap"), false);
            }
            iVal = (short) packet.getStream().readShort();//load dataNamePotionquest table
            if (iVal != Client.namePotionQuestDataId) {
                Client.getInstance().sendCommand((byte) 7);
            } else {
                QuestItemData.load(DataCache.open("dataNamePotionquest"), false);
            }
            iVal = (short) packet.getStream().readShort();//load dataItemMap table
            if (iVal != Client.itemMapDataId) {
                Client.getInstance().sendCommand((byte) 9);
            } else {
                MapData.loadItemMap(DataCache.open("dataItemMap"), false);
            }
            iVal = (short) packet.getStream().readShort();//image data
            // The image version never triggers a request. A change clears the image cache only
            // when an earlier id exists, since -1 means none was stored. The new id is then kept
            // in memory and stored under "VerdataImageSave".
            if (iVal != Client.imageSaveId) {
                if (Client.imageSaveId != -1) {
                    GameMidlet.clearImageCache();
                }
                Client.imageSaveId = iVal;
                DataCache.store(iVal, "VerdataImageSave");
            }
            iVal = (short) packet.getStream().readShort();//upgradeSave
            if (iVal != Client.upgradeSaveDataId) {
                Client.getInstance().sendCommand((byte) 12);
            } else {
                UpgradeData.load(DataCache.open("dataUpgradeSave"), false);
            }
            iVal = (short) packet.getStream().readShort();//load clan potion table
            if (iVal != Client.potionClanDataId) {
                Client.getInstance().sendCommand((byte) 18);
            } else {
                ItemData.load(DataCache.open("dataPotionClan"), false, (byte) 8);
            }

            // Runs only when all ten shorts were read without an exception. Tables that were
            // requested rather than loaded still count as loaded here.
            Effects.loaded = true;
            Game.reset();
            if (Game.currentScreen == Game.homeScreen) {
                // Re-enters the home screen with the current selections of both panels, so the
                // refreshed view keeps what the user had picked.
                Game.homeScreen.enter(false, (byte) 0, Game.homeScreen.leftPanel.getSelection(), Game.homeScreen.rightPanel.getSelection());
            } else if (Game.currentScreen == Game.optionsScreen) {
                OptionsMenu.setActive(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleRoomList(final PacketReader packet) {
        try {
            // Layout: session byte, title, message, an entry count byte, then per entry an id,
            // name, price short, current int and minimum level byte.
            byte session_id = (byte) packet.getStream().readByte();
            String title = packet.getStream().readUTF();
            String message = packet.getStream().readUTF();
            // The count is a signed byte. A negative value makes the array allocation throw, and
            // the catch below then ends the handler with no room set.
            int num_items = (int) packet.getStream().readByte();
            MapObject[] items = new MapObject[num_items];
            for (int n = 0; n < num_items; n++) {
                byte id = (byte) packet.getStream().readByte();
                String name = packet.getStream().readUTF();
                short price = (short) packet.getStream().readShort();
                int current = (int) packet.getStream().readInt();
                byte minLevel = (byte) packet.getStream().readByte();
                // The entry's list position becomes its first constructor argument, both
                // coordinates are 0, and the int read above is stored separately in value.
                items[n] = new MapObject((short) n, id, name, 0, 0, price, minLevel);
                items[n].value = current;
            }
            RoomInfo room = new RoomInfo();
            room.init(session_id, title, message, items);
            Game.setRoomInfo(room);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSystemMessage(final PacketReader packet) {
        try {
            byte type = packet.getStream().readByte();
            // Only type 0 carries a notice. Any other type returns before reading the id, text or
            // duration.
            if (type != 0) {
                return;
            }
            short id = packet.getStream().readShort();
            String msg = packet.getStream().readUTF();
            short duration = (short) packet.getStream().readShort();
            Message.receive(id, (byte) 3, msg, Strings.notice, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleItemEffects(final PacketReader packet) {
        try {
            // Layout: add flag, item id, root id and kind, one ignored short, effect id, duration
            // int, target kind, target count, the targets, then an action byte.
            byte add = (byte) packet.getStream().readByte();
            short itemId = (short) packet.getStream().readShort();
            short rootId = (short) packet.getStream().readShort();
            byte rootKind = (byte) packet.getStream().readByte();
            // Read and discarded so that the following fields stay aligned.
            packet.getStream().readShort();
            short id = (short) packet.getStream().readShort();
            int duration = (int) packet.getStream().readInt();
            byte kind = (byte) packet.getStream().readByte();
            byte count = (byte) packet.getStream().readByte();

            // With add set to 1, the source entity gets status 1 with this id, unless that entity
            // is the hero.
            if (add == 1) {
                Entity2 entity = Entity2.find((int) rootId, rootKind);
                if (entity != null && entity != GameScreen.hero) {
                    entity.applyStatus((byte) 1, id, (short) 0);
                }
            }

            Effect2 fx = new Effect2(itemId);
            fx.setDuration(duration);
            Group affected = new Group();
            // Each target is a short id looked up with the shared kind. One Effect2 is attached to
            // every target that is found, so all of them share its duration and group.
            for (int n = 0; n < count; n++) {
                short targetId = (short) packet.getStream().readShort();
                Entity2 entity2 = Entity2.find((int) targetId, kind);

                if (entity2 != null) {
                    affected.add(entity2);
                    // An inventory list follows in the stream only when the lookup resolves to the
                    // hero. It is a count byte, then a slot byte and item short per entry, all
                    // added to the shared effect's group.
                    if (entity2 == GameScreen.hero) {
                        byte count2 = (byte) packet.getStream().readByte();
                        for (int n2 = 0; n2 < count2; n2++) {
                            byte slotId = (byte) packet.getStream().readByte();
                            short itemId2 = (short) packet.getStream().readShort();
                            InventorySlot item = new InventorySlot(slotId, itemId2);
                            fx.group.add(item);
                        }
                    }

                    entity2.attachEffect(fx);
                }
            }
            byte action = (byte) packet.getStream().readByte();
            // Action 3 is followed by three shorts stored as the effect's extra values, and then
            // each affected entity ticks once. Any other action ends the packet.
            if (action == (byte) 3) {
                short aux0 = (short) packet.getStream().readShort();
                short aux1 = (short) packet.getStream().readShort();
                short aux2 = (short) packet.getStream().readShort();
                fx.hasExtra = true;
                fx.extraX = aux0;
                fx.extraY = aux1;
                fx.extraZ = aux2;
                for (int n = 0; n < affected.size(); n++) {
                    Entity2 e = (Entity2) affected.get(n);
                    e.tick();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleCharStats(final PacketReader packet) {
        try {
            // Path mode, stat panel, unit target and game screen are reset before the hero's new
            // values are read, so nothing from the previous map survives.
            GameScreen2.pathMode = 0;
            Game.statPanel.reset();
            Game.unitPanel.currentTarget = Game.unitPanel.defaultTarget;
            GameScreen.reset();
            Game.statPanel.level = packet.getStream().readByte();
            byte mapId = (byte) packet.getStream().readByte();
            GameScreen.hero.lastTarget = null;
            GameScreen.hero.posX = packet.getStream().readShort();
            GameScreen.hero.posY = packet.getStream().readShort();
            GameScreen.hero.maxHp = (int) packet.getStream().readInt();
            GameScreen.hero.hp = (int) packet.getStream().readInt();
            // Mana is read before its maximum, the opposite of the hp pair above, and the field
            // order must match.
            GameScreen.hero.mp = (int) packet.getStream().readInt();
            GameScreen.hero.maxMp = (int) packet.getStream().readInt();

            GameScreen2.pendingMode = (byte) packet.getStream().readByte();
            GameScreen2.pendingId = (short) packet.getStream().readShort();
            GameScreen2.active = true;
            // The map loads last, after the pending mode and id are in place and GameScreen2 is
            // marked active.
            Game.mapPanel.load(mapId);
        } catch (Exception e) {
        }
    }

    public static void handleEquipSlots(final PacketReader packet) {
        try {
            // Finds the kind-0 entity with this id and replaces its whole skill list. If no entity
            // is found, the caught exception ends the handler with the skill ids unread.
            short id = (short) packet.getStream().readShort();
            byte count = (byte) packet.getStream().readByte();
            Entity2 hero = Entity2.find(id, (byte) 0);
            hero.skillIds = new short[count];
            for (int n = 0; n < count; n++) {
                short skillId = (short) packet.getStream().readShort();
                hero.skillIds[n] = skillId;
            }
        } catch (Exception e) {
        }
    }

    public static void handleZoneData(final PacketReader packet) {
        try {
            // A count byte followed by that many bytes, handed to a new Blob with mode 0 before
            // the Blob is installed.
            byte count = (byte) packet.getStream().readByte();
            byte[] data = new byte[count];
            for (int n = 0; n < count; n++) {
                byte index = (byte) packet.getStream().readByte();
                data[n] = index;
            }
            Blob blob = new Blob();
            blob.load(data, (byte) 0);
            Game.setBlob(blob);
        } catch (Exception e) {
        }
    }

    public static void handleMapChange(final PacketReader packet) {
        try {
            byte type = packet.getStream().readByte();
            // Only type 0 is handled. It resets the home screen's index to 0, refreshes it, then
            // shows the text in chat.
            if (type != 0) {
                return;
            }
            String msg = packet.getStream().readUTF();
            Game.homeScreen.index = 0;
            Game.homeScreen.refresh();
            Game.showChat(msg);
        } catch (Exception e) {
        }
    }

    public static void handleItemDuration(final PacketReader packet) {
        try {
            short itemId = (short) packet.getStream().readShort();
            // Every card whose id matches reads its own flag byte, plus an int when the flag is
            // nonzero. Example: flag 1 then 250 sets effectValue to 250, and flag 0 sets it to 0.
            // When no card matches, those bytes are not read.
            for (int n = 0; n < BattleScreen.cards.size(); n++) {
                Entity2 entity = (Entity2) BattleScreen.cards.get(n);
                if (entity.id == itemId) {
                    entity.effectFlag = (byte) packet.getStream().readByte();
                    if (entity.effectFlag != 0) {
                        entity.effectValue = (long) (int) packet.getStream().readInt();
                    } else {
                        entity.effectValue = 0;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void handleItemRemove(final PacketReader packet) {
        try {
            short id = (short) packet.getStream().readShort();
            Entity2 entity = Entity2.find(id, (byte) 1);
            // Only a kind-1 entity outside the visible range is zeroed and untargeted. With
            // viewport.x at 100 and a width of 240, x 50 or x 400 is cleared, while x 200 is left
            // alone.
            if (entity != null && (entity.posX < Scene.viewport.x || entity.posX > Scene.viewport.x + DisplayInfo.screenWidth)) {
                entity.hp = 0;
                entity.setTarget(null);
            }
        } catch (Exception e) {
        }
    }

    public static void handleBattleStatus(final PacketReader packet) {
        try {
            short statusId = (short) packet.getStream().readShort();
            byte entityId = (byte) packet.getStream().readByte();
            short oldValue = (short) packet.getStream().readShort();
            short newValue = (short) packet.getStream().readShort();
            MessageStyle color = MessageStyle.progress;
            // Progress style while the old value is below the new one, otherwise complete. For
            // example, 3/5 shows as progress and 5/5 or 6/5 shows as complete.
            if (oldValue >= newValue) {
                color = MessageStyle.complete;
            }
            String s;
            if (entityId == 1) {
                // The status id is narrowed to a byte before the lookup, so 300 becomes 44.
                MonData unit = Entity.find((int) (byte) statusId);
                s = new StringBuffer(String.valueOf(Strings.levelUp)).append(" ").append(unit.name).append(": ").append(oldValue).append("/").append(newValue).toString();
                Camera.showMessage(s, color);
            } else if (entityId == 5 && statusId < QuestCondition.conditionNames.length) {
                s = new StringBuffer(String.valueOf(Strings.statusChanged)).append(" ").append(QuestCondition.conditionNames[statusId]).append(": ").append(oldValue).append("/").append(newValue).toString();
                Camera.showMessage(s, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleObjectUse(final PacketReader packet) {
        try {
            short targetId = packet.getStream().readShort();
            byte targetKind = (byte) packet.getStream().readByte();
            short destX = (short) packet.getStream().readShort();
            short destX2 = (short) packet.getStream().readShort();
            // All four fields are read before the lookup. A missing or dead target then returns,
            // and otherwise effect 56 is spawned at the given point for that entity.
            Entity2 entity = Entity2.find((int) targetId, targetKind);
            if (entity == null) {
                return;
            }
            if (entity.isDead()) {
                return;
            }
            GameScreen.spawnEffect((short) 56, 0, destX, destX2, targetId, targetKind, (byte) entity.kind, entity);

        } catch (Exception e) {
        }
    }

    public static void handleSkillUse(final PacketReader packet) {
        try {
            // Layout: caster id and kind, skill id, a stop x, an attack byte, then skill-specific
            // data. A missing or dead caster returns before the skill id is read.
            short entityId = (short) packet.getStream().readShort();
            byte entityKind = (byte) packet.getStream().readByte();
            Group targetList = new Group();
            Group projectiles = new Group();

            Entity2 entity = Entity2.find((int) entityId, entityKind);

            if (entity == null) {
                return;
            }
            if (entity.isDead()) {
                return;
            }
            short skillId = (short) packet.getStream().readShort();

            Spawn self = new Spawn(entity.id, entity.spawnType);
            Command command = null;

            short stopX = (short) packet.getStream().readShort();
            byte attack = (byte) packet.getStream().readByte();

            // Two skill ids take a separate path and return early. 10014 spawns effect 69 on the
            // caster. 10016 skips two shorts, then reads a count of points and spawns effect 70 at
            // each point.
            switch (skillId) {
                case 10014: {
                    GameScreen.spawnEffect((short) 69, 0, 0, 0, entityId, entityKind, (byte) entity.kind, entity);
                    return;
                }
                case 10016: {
                    packet.getStream().readShort();
                    packet.getStream().readShort();
                    byte bossAttack = (byte) packet.getStream().readByte();
                    for (int n = 0; n < bossAttack; n++) {
                        short x = (short) packet.getStream().readShort();
                        short y = (short) packet.getStream().readShort();
                        Projectile p = new Projectile(x, y);
                        GameScreen.spawnEffect((short) 70, 0, p.x, p.y, entityId, entityKind, (byte) entity.kind, entity);
                    }
                    return;
                }
            }

            // Any attack value other than 0 or 2 is treated as 0.
            if (attack != 0 && attack != 2) {
                attack = 0;
            }

            command = new Command((short) -1, skillId);
            command.configure((byte) 2, (short) 0, stopX);
            short attackX = (short) packet.getStream().readShort();
            short attackY = (short) packet.getStream().readShort();
            byte numLocks = (byte) packet.getStream().readByte();

            // Each lock is an x and y pair turned into a Projectile, and the group of locks is
            // passed with the attack point to the command.
            for (int n = 0; n < numLocks; n++) {
                short tempX = (short) packet.getStream().readShort();
                short tempY = (short) packet.getStream().readShort();
                Projectile projectile2 = new Projectile(tempX, tempY);

                projectiles.add(projectile2);
            }

            command.setTargets(attackX, attackY, projectiles, attack);

            // The target list holds only a Spawn for the caster itself.
            targetList.add(self);

            entity.issueCommand(command, targetList);
        } catch (Exception e) {
        }
    }

    public static void handleHpChange(final PacketReader packet) {
        try {
            // Every field is read before the lookup, so a missing or dead entity still consumes
            // the whole packet.
            short id = (short) packet.getStream().readShort();
            byte kind = (byte) packet.getStream().readByte();
            int hp = (int) packet.getStream().readInt();
            int maxHp = (int) packet.getStream().readInt();
            short statusId = (short) packet.getStream().readShort();
            short statusValue = (short) packet.getStream().readShort();

            Entity2 entity = Entity2.find((int) id, kind);
            if (entity == null) {
                return;
            }
            if (entity.isDead()) {
                return;
            }

            entity.maxHp = maxHp;

            // The floating text is the change from the old hp. Going from 100 to 80 shows "-20",
            // going from 100 to 120 shows "+20", and no change shows nothing.
            String s = "" + (hp - entity.hp);
            if (hp > entity.hp) {
                s = "+" + (hp - entity.hp);
            }

            if (hp - entity.hp != 0) {
                // The text is placed three quarters of the entity's height above its y, using
                // integer division. A height of 50 gives 50/4*3 = 36.
                GameScreen.addFloatingText(s, entity.posX, entity.posY - entity.height / 4 * 3, (byte) 3);
            }

            // Assigned only after the delta above is computed from the old hp.
            entity.hp = hp;
            // A status id of -1 means the packet carries no status change.
            if (statusId != -1) {
                entity.setStatus(statusId, statusValue);
            }
            if (entity != GameScreen.hero) {
                return;
            }

            // Only for the hero, the current position is passed on to the client.
            Client.getInstance().setPosition((short) entity.posX, (short) entity.posY);
        } catch (Exception e) {
        }

    }

    public static void handleDataTransfer(final PacketReader packet) {
        try {
            // A channel name followed by every remaining byte as the payload. Each such message is
            // queued, and the packet counter goes up.
            Canvas.packetCount++;
            String e = packet.getStream().readUTF();
            byte[] data = new byte[(int) packet.getStream().available()];
            packet.getStream().read(data);
            MessageQueue.messages.add(new ChannelMessage(e, data));
        } catch (Exception e) {
        }
    }

    public static void handleMessage(final PacketReader packet) {
        try {
            String msg = packet.getStream().readUTF();
            // When the text equals entry n of tutorialKeys, entry n+1 is shown in its place. The
            // first match wins.
            for (int n = 0; n < Strings.tutorialKeys.length; n++) {
                if (msg.compareTo(Strings.tutorialKeys[n]) == 0) {
                    msg = Strings.tutorialKeys[n + 1];
                    break;
                }
            }

            Canvas.showText(Strings.chatPrefix + msg);
            // A short after the text gives the scroll target.
            Canvas.scrollTo(0, (short) packet.getStream().readShort());
        } catch (Exception e) {
        }
    }

    public static void startLoading() {
        try {
            // Switches Canvas to mode 3, loads all assets, then records how many messages were
            // queued at that moment.
            Canvas.showText(Strings.loadingText);
            Canvas.mode = 3;
            Game.assets.loadAll();
            Canvas.messageCount = MessageQueue.messages.size();
        } catch (Exception e) {
        }
    }

    public static void handleMonsterList(final PacketReader packet) {
        try {
            byte page = (byte) packet.getStream().readByte();
            // A page count of zero or less turns off the group view. A positive count reads that
            // many name codes and starts a timer of 30. Both paths reset the selected slot and
            // target index to -1.
            if (page <= 0) {
                Camera.groupActive = false;
                GameState.selectedSlot = -1;
                Camera.targetIndex = -1;
                return;
            }
            Camera.groupActive = true;

            GameState.selectedSlot = -1;
            GameState.nameCodes = new short[page];
            for (int n = 0; n < page; n++) {
                GameState.nameCodes[n] = (short) packet.getStream().readShort();
            }
            Camera.timer = 30;
            Camera.targetIndex = -1;
        } catch (Exception e) {
        }
    }

    public final void handleAddObject(final PacketReader packet) {
        try {
            Entity2 entity = new Entity2();

            // As in handleCharStats, mana is read before hp here, and both follow maxHp.
            entity.name = packet.getStream().readUTF();
            entity.maxHp = packet.getStream().readInt();
            entity.mp = packet.getStream().readInt();
            entity.hp = packet.getStream().readInt();
            entity.maxMp = packet.getStream().readInt();
            entity.attackPower = (short) packet.getStream().readShort();
            entity.defensePower = (short) packet.getStream().readShort();
            entity.speed = packet.getStream().readShort();
            entity.range = (short) packet.getStream().readShort();

            short clanId = packet.getStream().readShort();
            // The rank and name follow only for a non-negative clan id. The name passes through
            // convertText before it is stored.
            if (clanId >= 0) {
                entity.clan = new Clan();
                entity.clan.clanId = (short) clanId;
                entity.clan.clanRank = (short) packet.getStream().readShort();
                String clanName = GameMidlet.convertText(packet.getStream().readUTF());

                entity.clan.clanName = clanName;
            }

            byte numSkills = packet.getStream().readByte();
            short[] skills = new short[numSkills];

            // Slots default to -1, so any index whose category is not 1 keeps -1 and reads nothing
            // more.
            for (int n = 0; n < skills.length; n++) {
                skills[n] = -1;
            }
            for (int n = 0; n < numSkills; n++) {
                byte categoryId = packet.getStream().readByte();

                // Category 1 reads a weapon record, stored in equipment under its index as text
                // such as "0", followed by a skill id for that slot.
                if (categoryId == 1) {
                    InfoPanel weaponItem = readWeaponItem(packet);
                    entity.equipment.put(n + "", weaponItem);
                    short skillId = (short) packet.getStream().readShort();

                    skills[n] = skillId;
                }
            }

            entity.setSkillIds(skills);

            byte characterType = packet.getStream().readByte();
            short characterId = packet.getStream().readShort();
            // The character id is always read, but it becomes the slot only for type 0.
            if (characterType == 0) {
                entity.slot = characterId;
            }

            // The built entity reaches the game only through this new SkillPanel.
            SkillPanel panel = new SkillPanel(entity);
            Game.setSkillPanel(panel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleBlob(final PacketReader packet) {
        try {
            // Treats every remaining byte as one block for InputPanel, with the flag true.
            int num = packet.getStream().available();
            byte[] data = new byte[num];
            packet.getStream().read(data);
            InputPanel.apply(data, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleExpUpdate(final PacketReader packet) {
        try {
            GameScreen.hero.exp = packet.getStream().readInt();
        } catch (Exception e) {
        }
    }

    public static void handleWeatherChange(final PacketReader packet) {
        // Low quality mode returns before anything is read.
        if (Game.lowQuality) {
            return;
        }
        try {
            byte layer0 = (byte) packet.getStream().readByte();
            byte layer1 = (byte) packet.getStream().readByte();
            new StringBuffer("set weather=").append(layer0).toString();

            // A negative first layer removes the map layer. Otherwise both bytes build a new
            // Effect3.
            if (layer0 < 0) {
                GameScreen.mapLayer = null;
                return;
            }
            GameScreen.mapLayer = new Effect3(layer0, layer1);
        } catch (Exception e) {
        }
    }
}
