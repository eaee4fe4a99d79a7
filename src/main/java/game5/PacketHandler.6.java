/*
 * Decodes server packets into changes to the shared game state: the world and player, the camera,
 * screens, cached data tables and the download queue. Each handler reads fields from
 * packet.reader() in one fixed order and then updates global objects such as World, Game, Camera,
 * Client and the actor list. There are no per-field markers, so every read must match what the
 * server writes; one missing or extra read shifts every later value. Files queued by
 * receiveDownload are taken one at a time by startLoading. Most handlers catch all exceptions, and
 * only some print them.
 */
package game5;

import game5.com.silvershield.onepiece.Config;
import game5.com.silvershield.onepiece.GameMidlet;
import game5.com.silvershield.onepiece.ObjectList;
import game5.com.silvershield.onepiece.TextRenderer;
import java.io.DataInputStream;

public final class PacketHandler extends BaseHandler {
    public static SpawnData spawnBuffer;
    public static short pendingCode;

    public static void receiveNotice(Packet packet) {
        try {
            byte status;
            // A nonzero leading status byte ends the handler before the rest of the packet is
            // read, so only status 0 shows a notice.
            if ((status = packet.reader().readByte()) != 0) {
                return;
            }

            short messageId = packet.reader().readShort();
            String text = packet.reader().readUTF();
            short value = packet.reader().readShort();
            // Shows the notice as message box type 3 under the system sender name, passing on the
            // id and the trailing short.
            MessageBox.show(messageId, (byte)3, text, Strings.systemSender, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void receiveStageChange(Packet packet) {
        try {
            byte status;
            // Same status gate as receiveNotice: only status 0 goes on to read the text.
            if ((status = packet.reader().readByte()) != 0) {
                return;
            }

            String text = packet.reader().readUTF();
            // The menu selection goes back to the first entry before the reset and the text
            // display, so the menu reopens at the top.
            Game.menuScreen.index = 0;
            Game.menuScreen.reset();
            Game.showText(text);
        } catch (Exception e) {
        }
    }

    // drops an entity's target once it is outside the visible range
    public static void receiveRemoveEntity(Packet packet) {
        try {
            short entityId = packet.reader().readShort();
            Actor actor;
            // Only kind-1 actors are checked. The actor counts as outside when x is left of minX
            // or right of minX plus visibleRange. For example, with minX 100 and range 240, x = 50
            // or x = 400 is cleared and x = 200 is kept.
            if ((actor = Actor.find(entityId, (byte)1)) != null && (actor.x < Viewport.bounds.minX || actor.x > Viewport.bounds.minX + Config.visibleRange)) {
                // The handler zeroes hp as well as clearing the target.
                actor.hp = 0;
                actor.setTarget((Actor)null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads ten version shorts in a fixed order. Each is compared with the version the client has
     * cached; a match loads that table from the local cache, and a mismatch reports a distinct
     * error code (15, 1, 2 and so on). Every short is read whatever the outcome, so later values
     * stay aligned.
     */
    public static void loadDataFiles(Packet packet) {
        try {
            short code;
            if ((code = packet.reader().readShort()) != Client.monCode) {
                Client.getConnection().reportError((byte)15);
            } else {
                DataInputStream stream;
                MonData.load(stream = DataCache.open("dataMon"), false);
            }

            if ((code = packet.reader().readShort()) != Client.potionCode) {
                Client.getConnection().reportError((byte)1);
            } else {
                DataInputStream stream;
                Potion.load(stream = DataCache.open("dataPotion"), false, (byte)4);
            }

            if ((code = packet.reader().readShort()) != Client.attriCode) {
                Client.getConnection().reportError((byte)2);
            } else {
                DataInputStream stream;
                Item.load(stream = DataCache.open("dataAttri"), false);
            }

            if ((code = packet.reader().readShort()) != Client.charPartCode) {
                Client.getConnection().reportError((byte)23);
            } else {
                DataInputStream stream;
                CharPart.load(stream = DataCache.open("dataCharPart"), 0);
            }

            if ((code = packet.reader().readShort()) != Client.channel5) {
                Client.getConnection().reportError((byte)6);
            } else {
                DataInputStream stream;
                AppState.loadNames(stream = DataCache.open("dataNameMap"), false);
            }

            if ((code = packet.reader().readShort()) != Client.questNameCode) {
                Client.getConnection().reportError((byte)7);
            } else {
                DataInputStream stream;
                GameObject.loadNames(stream = DataCache.open("dataNamePotionquest"), false);
            }

            if ((code = packet.reader().readShort()) != Client.itemMapCode) {
                Client.getConnection().reportError((byte)9);
            } else {
                DataInputStream stream;
                AppState.loadItemMap(stream = DataCache.open("dataItemMap"), false);
            }

            // The image version is handled unlike the others. A mismatch reports no error; the new
            // code is stored under the image version key. The connection is closed first only if a
            // code was already known, meaning imageCode was not -1.
            if ((code = packet.reader().readShort()) != Client.imageCode) {
                if (Client.imageCode != -1) {
                    GameMidlet.closeConnection();
                }

                Client.imageCode = code;
                DataCache.store(code, "VerdataImageSave");
            }

            if ((code = packet.reader().readShort()) != Client.upgradeCode) {
                Client.getConnection().reportError((byte)12);
            } else {
                DataInputStream stream;
                UpgradeData.load(stream = DataCache.open("dataUpgradeSave"), false);
            }

            if ((code = packet.reader().readShort()) != Client.clanPotionCode) {
                Client.getConnection().reportError((byte)18);
            } else {
                DataInputStream stream;
                Potion.load(stream = DataCache.open("dataPotionClan"), false, (byte)8);
            }

            // This runs only after all ten versions are read. It marks effects ready, initialises
            // the game and refreshes whichever of the two screens is current.
            Effects.ready = true;
            Game.init();
            if (Game.currentScreen == Game.menuScreen) {
                // The menu is shown again with its current left and right values, so the selection
                // survives the reload.
                Game.menuScreen.show(false, (byte)0, Game.menuScreen.left.getValue(), Game.menuScreen.right.getValue());
            } else if (Game.currentScreen == Game.gameScreen) {
                LoadingScreen.setActive(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void receiveMapInfo(Packet packet) {
        try {
            // Layout is type byte, title, description, then a byte count followed by records of
            // type, name, icon short, value int and flag byte.
            byte mapType = packet.reader().readByte();
            String title = packet.reader().readUTF();
            String description = packet.reader().readUTF();
            byte itemCount = packet.reader().readByte();
            // The count is a signed byte, so at most 127 items fit. A negative count makes the
            // array allocation throw, and the catch prints that exception.
            MapItem[] items = new MapItem[itemCount];

            for (int i = 0; i < itemCount; ++i) {
                byte itemType = packet.reader().readByte();
                String itemName = packet.reader().readUTF();
                short itemIcon = packet.reader().readShort();
                int itemValue = packet.reader().readInt();
                byte itemFlag = packet.reader().readByte();
                // The loop index becomes the item id and the position is fixed at 0,0. The value
                // is assigned separately because the constructor does not take it.
                items[i] = new MapItem((short)i, itemType, itemName, 0, 0, itemIcon, itemFlag);
                items[i].value = itemValue;
            }

            MapInfo mapInfo;
            (mapInfo = new MapInfo()).setData(mapType, title, description, items);
            Game.setMapInfo(mapInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // applies one hit to its targets; mode 3 also pushes the targets to a new position
    public static void receiveAttackResult(Packet packet) {
        try {
            // Layout is mode, hit id, attacker id and kind, an unused short, attacker action,
            // damage, target kind and target count. Then come per-target records and a trailing
            // result mode.
            byte attackerMode = packet.reader().readByte();
            short hitId = packet.reader().readShort();
            short attackerId = packet.reader().readShort();
            byte attackerKind = packet.reader().readByte();
            // This short is read and discarded only to keep the following fields aligned.
            packet.reader().readShort();
            short attackerAction = packet.reader().readShort();
            int damage = packet.reader().readInt();
            byte targetKind = packet.reader().readByte();
            byte targetCount = packet.reader().readByte();
            Actor attacker;
            // Only mode 1 plays the attack action. The local player is excluded even when it is
            // the attacker.
            if (attackerMode == 1 && (attacker = Actor.find((int)attackerId, attackerKind)) != null && attacker != World.player) {
                attacker.setAction((byte)1, attackerAction, (short)0);
            }

            HitResult hit;
            (hit = new HitResult(hitId)).setDamage(damage);
            ObjectList targets = new ObjectList();

            for (int i = 0; i < targetCount; ++i) {
                short targetId;
                Actor target;
                // For an actor that is not found, only its id is consumed. The effect list is read
                // only when the found target is the local player, so the stream layout depends on
                // who the target is.
                if ((target = Actor.find((int)(targetId = packet.reader().readShort()), targetKind)) != null) {
                    targets.add(target);
                    if (target == World.player) {
                        byte effectCount = packet.reader().readByte();

                        for (int n = 0; n < effectCount; ++n) {
                            StatusEffect effect = new StatusEffect(packet.reader().readByte(), packet.reader().readShort());
                            hit.effects.add(effect);
                        }
                    }

                    target.addHit(hit);
                }
            }

            byte resultMode;
            // Result mode 3 reads a move vector and duration into the shared hit, then flushes
            // each found target's queued hits. With any other mode the hits stay queued on the
            // targets.
            if ((resultMode = packet.reader().readByte()) == 3) {
                short moveX = packet.reader().readShort();
                short moveY = packet.reader().readShort();
                short moveTime = packet.reader().readShort();
                hit.moving = true;
                hit.moveX = moveX;
                hit.moveY = moveY;
                hit.moveTime = moveTime;

                for (int i = 0; i < targets.size(); ++i) {
                    Actor target;
                    (target = (Actor)targets.get(i)).flushHits();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void receivePlayerStats(Packet packet) {
        try {
            // The camera, scene, HUD and world are reset first so that the player fields read next
            // are not overwritten by World.reset.
            CameraState.stage = 0;
            Game.mapScene.reset();
            Game.hud.state = Game.hud.defaultState;
            World.reset();
            Game.mapScene.speed = packet.reader().readByte();
            byte loadMode = packet.reader().readByte();
            World.player.pendingTarget = null;
            // Field order here is x, y, maxHp, hp, mp, def. receiveCharacter reads mp before hp,
            // so the two layouts differ.
            World.player.x = packet.reader().readShort();
            World.player.y = packet.reader().readShort();
            World.player.maxHp = packet.reader().readInt();
            World.player.hp = packet.reader().readInt();
            World.player.mp = packet.reader().readInt();
            World.player.def = packet.reader().readInt();
            CameraState.mapCode = packet.reader().readByte();
            CameraState.mapVariant = packet.reader().readShort();
            CameraState.active = true;
            // The map load is started only after the camera is marked active and the map code and
            // variant are set.
            Game.loader.load(loadMode);
        } catch (Exception e) {
        }
    }

    public static void receiveItemSlots(Packet packet) {
        try {
            // Looks up a kind-0 actor and replaces its extra ids with a fresh count-prefixed list
            // of shorts.
            short actorId = packet.reader().readShort();
            byte count = packet.reader().readByte();
            Actor actor;
            (actor = Actor.find(actorId, (byte)0)).extraIds = new short[count];

            for (int i = 0; i < count; ++i) {
                actor.extraIds[i] = packet.reader().readShort();
            }
        } catch (Exception e) {
        }
    }

    public static void receiveByteData(Packet packet) {
        try {
            byte count;
            // A count-prefixed byte array of at most 127 bytes is wrapped in a Blob, loaded with
            // mode 0 and handed to the game.
            byte[] data = new byte[count = packet.reader().readByte()];

            for (int i = 0; i < count; ++i) {
                data[i] = packet.reader().readByte();
            }

            Blob blob;
            (blob = new Blob()).load(data, (byte)0);
            Game.setByteData(blob);
        } catch (Exception e) {
        }
    }

    public static void receiveTeammateList(Packet packet) {
        try {
            byte count;
            // A zero or negative count disables skills and clears the drag slot and the cooldown,
            // without reading any ids.
            if ((count = packet.reader().readByte()) <= 0) {
                Camera.hasSkills = false;
                Commander.dragSlot = -1;
                Camera.switchCooldown = -1;
                return;
            }

            Camera.hasSkills = true;
            Commander.dragSlot = -1;
            Commander.pendingOp = new short[count];

            for (int i = 0; i < count; ++i) {
                Commander.pendingOp[i] = packet.reader().readShort();
            }

            // After the pending ops are filled, the camera timeout is set to 30 and the cooldown
            // is cleared.
            Camera.timeout = 30;
            Camera.switchCooldown = -1;
        } catch (Exception e) {
        }
    }

    public static void receiveProgressMessage(Packet packet) {
        try {
            short targetId = packet.reader().readShort();
            byte progressType = packet.reader().readByte();
            short current = packet.reader().readShort();
            short total = packet.reader().readShort();
            TextRenderer color = TextRenderer.normalColor;
            // The text turns to the alert color once the progress reaches the total, for example
            // 5/5 or 6/5.
            if (current >= total) {
                color = TextRenderer.alertColor;
            }

            if (progressType == 1) {
                // The id is narrowed to a byte before the lookup, so only its low eight bits
                // count. For example, 300 becomes 44.
                MonData monster = Monster.find((int)((byte)targetId));
                String text;
                Camera.addText(text = new StringBuffer(String.valueOf(Strings.bossPrefix)).append(" ").append(monster.name).append(": ").append(current).append("/").append(total).toString(), color);
            } else if (progressType == 5 && targetId < Task.names.length) {
                String text;
                Camera.addText(text = new StringBuffer(String.valueOf(Strings.unitPrefix)).append(" ").append(Task.names[targetId]).append(": ").append(current).append("/").append(total).toString(), color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sets the status of every listed actor with the given id
    public static void receiveEntityStatus(Packet packet) {
        try {
            short actorId = packet.reader().readShort();

            // The status fields are read inside the loop, once for each actor whose id matches.
            // With no match nothing more is read; with two matches the fields are read twice.
            for (int i = 0; i < ActorRegistry.actors.size(); ++i) {
                Actor actor;
                if ((actor = (Actor)ActorRegistry.actors.get(i)).id == actorId) {
                    actor.statusType = packet.reader().readByte();
                    // A zero status type carries no value int, so the value is set to 0 instead of
                    // being read.
                    if (actor.statusType != 0) {
                        actor.statusValue = packet.reader().readInt();
                    } else {
                        actor.statusValue = 0L;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void receiveEntityEffect(Packet packet) {
        try {
            short actorId = packet.reader().readShort();
            byte actorKind = packet.reader().readByte();
            short effectX = packet.reader().readShort();
            short effectY = packet.reader().readShort();
            Actor actor;
            // Missing or inactive actors end the handler after the position is read. Otherwise
            // effect 56 is spawned at the sent point, facing the way the actor faces.
            if ((actor = Actor.find((int)actorId, actorKind)) == null || actor.isInactive()) {
                return;
            }

            World.spawnEffect((short)56, 0, effectX, effectY, actorId, actorKind, (byte)actor.facing, actor);
        } catch (Exception e) {
        }
    }

    public static void receiveSkillCast(Packet packet) {
        try {
            short actorId = packet.reader().readShort();
            byte actorKind = packet.reader().readByte();
            ObjectList targetRefs = new ObjectList();
            ObjectList points = new ObjectList();
            Actor actor;
            if ((actor = Actor.find((int)actorId, actorKind)) == null || actor.isInactive()) {
                return;
            }

            // After the caster come the skill id, duration and cast mode. Two skill ids take their
            // own short paths, and every other id is built into a SkillCast.
            short skillId = packet.reader().readShort();
            TargetRef self = new TargetRef(actor.id, actor.kind);
            short duration = packet.reader().readShort();
            byte castMode = packet.reader().readByte();
            switch (skillId) {
                case 10014:
                    // Skill 10014 only plays effect 69 on the caster, and the rest of the packet
                    // is left unread.
                    World.spawnEffect((short)69, 0, 0, 0, actorId, actorKind, (byte)actor.facing, actor);
                    return;
                case 10016: {
                    // Two shorts are skipped. Then effect 70 is spawned once at each listed point
                    // and no SkillCast is made.
                    packet.reader().readShort();
                    packet.reader().readShort();
                    byte pointCount = packet.reader().readByte();

                    for (int i = 0; i < pointCount; ++i) {
                        Coord point = new Coord(packet.reader().readShort(), packet.reader().readShort());
                        World.spawnEffect((short)70, 0, point.x, point.y, actorId, actorKind, (byte)actor.facing, actor);
                    }

                    return;
                }
                default: {
                    // Any cast mode other than 0 or 2 is folded to 0; for example, mode 1 or 3
                    // becomes 0.
                    if (castMode != 0 && castMode != 2) {
                        castMode = 0;
                    }

                    SkillCast cast;
                    (cast = new SkillCast((short)-1, skillId)).setTiming((byte)2, (short)0, duration);
                    short targetX = packet.reader().readShort();
                    short targetY = packet.reader().readShort();
                    byte pointCount = packet.reader().readByte();

                    for (int i = 0; i < pointCount; ++i) {
                        points.add(new Coord(packet.reader().readShort(), packet.reader().readShort()));
                    }

                    cast.setTargets(targetX, targetY, points, castMode);
                    // The target list holds only the caster's own reference. The sent points and
                    // the target position travel inside the cast.
                    targetRefs.add(self);
                    actor.useSkill(cast, targetRefs);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    // updates hp and shows the difference as floating text
    public static void receiveHpChange(Packet packet) {
        try {
            short actorId = packet.reader().readShort();
            byte actorKind = packet.reader().readByte();
            int hp = packet.reader().readInt();
            int maxHp = packet.reader().readInt();
            short buffId = packet.reader().readShort();
            short buffValue = packet.reader().readShort();
            Actor actor;
            if ((actor = Actor.find((int)actorId, actorKind)) == null || actor.isInactive()) {
                return;
            }

            actor.maxHp = maxHp;
            // The change is taken before actor.hp is overwritten. From 80 to 95 the text is "+15";
            // from 80 to 60 it is "-20", the sign coming from the negative number itself.
            String text = new StringBuffer().append(hp - actor.hp).toString();
            if (hp > actor.hp) {
                text = new StringBuffer("+").append(hp - actor.hp).toString();
            }

            if (hp - actor.hp != 0) {
                // The text rises three quarters of the actor's height with integer division. A
                // height of 50 gives 50/4*3 = 36. A change of zero shows nothing.
                World.showFloatingText(text, actor.x, actor.y - actor.height / 4 * 3, (byte)3);
            }

            actor.hp = hp;
            // A buff id of -1 means no buff is attached.
            if (buffId != -1) {
                actor.applyBuff(buffId, buffValue);
            }

            if (actor != World.player) {
                return;
            }

            // Only the local player echoes its position back to the server after an hp change.
            Client.getConnection().reportPosition((short)actor.x, (short)actor.y);
        } catch (Exception e) {
        }
    }

    public static void receiveDownload(Packet packet) {
        try {
            // The counter goes up before anything is read, so it also counts packets whose read
            // later fails.
            Canvas.receivedCount++;
            String name = packet.reader().readUTF();
            // Everything left in the packet after the name is taken as the file body.
            byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            MessageQueue.queue.add(new ResourceFile(name, data));
        } catch (Exception e) {
        }
    }

    // chatCommands holds pairs: a matching entry is replaced by the one after it
    public static void receiveMessage(Packet packet) {
        try {
            String text = packet.reader().readUTF();

            // The first exact match is replaced by the entry that follows it, and the search stops
            // there.
            for (int i = 0; i < Strings.chatCommands.length; ++i) {
                if (text.compareTo(Strings.chatCommands[i]) == 0) {
                    text = Strings.chatCommands[i + 1];
                    break;
                }
            }

            Canvas.showText(new StringBuffer(String.valueOf(Strings.chatPrefix)).append(text).toString());
            // The display timer is read after the text and set on timer 0.
            Canvas.setTimer(0, packet.reader().readShort());
        } catch (Exception e) {
        }
    }

    public static void startLoading() {
        try {
            Canvas.showText(Strings.loadingText);
            // Switches the canvas to mode 3 and refreshes the UI, then takes the next queued
            // download as the running item.
            Canvas.mode = 3;
            Game.uiManager.refresh();
            Canvas.running = MessageQueue.queue.poll();
        } catch (Exception e) {
        }
    }

    public final void receiveCharacter(Packet packet) {
        try {
            Actor actor;
            (actor = new Actor()).name = packet.reader().readUTF();
            actor.maxHp = packet.reader().readInt();
            actor.mp = packet.reader().readInt();
            actor.hp = packet.reader().readInt();
            actor.def = packet.reader().readInt();
            actor.level = packet.reader().readShort();
            actor.rank = packet.reader().readShort();
            actor.spriteId = packet.reader().readShort();
            actor.spriteSet = packet.reader().readShort();
            short titleId;
            // A negative title id means no title block follows. Otherwise a rank and a name are
            // read, and the name is passed through GameMidlet.normalize.
            if ((titleId = packet.reader().readShort()) >= 0) {
                actor.title = new Title();
                actor.title.id = titleId;
                actor.title.rank = packet.reader().readShort();
                String rawName;
                String titleName = GameMidlet.normalize(rawName = packet.reader().readUTF());
                actor.title.name = titleName;
            }

            byte slotCount;
            short[] skills = new short[slotCount = packet.reader().readByte()];

            int i;
            for (i = 0; i < skills.length; ++i) {
                // Every slot starts at -1, so empty slots keep -1 in the skill array.
                skills[i] = -1;
            }

            for (i = 0; i < slotCount; ++i) {
                byte filled;
                // Only a flag of 1 carries an armor record and a skill short. The armor is stored
                // under the slot index as a string, for example "2".
                if ((filled = packet.reader().readByte()) == 1) {
                    Armor armor = readArmor(packet);
                    actor.armorMap.put(String.valueOf(i), armor);
                    skills[i] = packet.reader().readShort();
                }
            }

            actor.setSkills(skills);
            // The save time is always read but is kept only when the flag is 0.
            byte saveFlag = packet.reader().readByte();
            short saveTime = packet.reader().readShort();
            if (saveFlag == 0) {
                actor.saveTime = saveTime;
            }

            SlotMenu menu;
            Game.show(menu = new SlotMenu(actor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void receiveCompressedData(Packet packet) {
        try {
            // The rest of the packet goes to the decompressor in one piece, with its flag set to
            // true.
            byte[] data = new byte[packet.reader().available()];
            packet.reader().read(data);
            Decompressor.decompress(data, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void receiveGold(Packet packet) {
        try {
            World.player.gold = packet.reader().readInt();
        } catch (Exception e) {
        }
    }

    public static void receiveWeather(Packet packet) {
        // While the game is busy the weather packet is not read at all.
        if (!Game.busy) {
            try {
                byte weatherType = packet.reader().readByte();
                byte weatherStrength = packet.reader().readByte();
                (new StringBuffer("set weather=")).append(weatherType).toString();
                // A negative weather type clears the weather. Otherwise the type and strength are
                // stored as a Point.
                if (weatherType < 0) {
                    World.weather = null;
                    return;
                }

                World.weather = new Point(weatherType, weatherStrength);
            } catch (Exception e) {
            }

        }
    }

}
