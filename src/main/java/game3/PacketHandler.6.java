package game3;

import game3.com.silvershield.onepiece.Display2;
import game3.com.silvershield.onepiece.EntityList;
import game3.com.silvershield.onepiece.GameMidlet;
import game3.com.silvershield.onepiece.TextLevel;

/**
 * Handlers that decode server packets; each reads fields in the exact order the server wrote them,
 * so any added, removed or reordered read shifts every field after it.
 */
public final class PacketHandler extends BaseHandler
{
    public static short dialogId;
    public static Button imgIcon;
    
    // Each version that differs from the cached one triggers a data request; otherwise the cached record is loaded.
    public static void loadDataFiles(final PacketIn packetIn) {
        try {
            final short monVersion;
            if ((monVersion = packetIn.stream().readShort()) != Network.MON_DATA) {
                Network.getInstance().requestData((byte)15);
            }
            else {
                MonData.load(Hud.openRecord("dataMon"), false);
            }
            final short potionVersion;
            if ((potionVersion = packetIn.stream().readShort()) != Network.POTION_DATA) {
                Network.getInstance().requestData((byte)1);
            }
            else {
                Consumable.load(Hud.openRecord("dataPotion"), false, (byte)4);
            }
            final short attriVersion;
            if ((attriVersion = packetIn.stream().readShort()) != Network.ATTRI_DATA) {
                Network.getInstance().requestData((byte)2);
            }
            else {
                Item.load(Hud.openRecord("dataAttri"), false);
            }
            final short charPartVersion;
            if ((charPartVersion = packetIn.stream().readShort()) != Network.CHAR_PART_DATA) {
                Network.getInstance().requestData((byte)23);
            }
            else {
                CharPart.load(Hud.openRecord("dataCharPart"), 0);
            }
            final short nameMapVersion;
            if ((nameMapVersion = packetIn.stream().readShort()) != Network.NAME_MAP_DATA) {
                Network.getInstance().requestData((byte)6);
            }
            else {
                Audio.loadMapNames(Hud.openRecord("dataNameMap"), false);
            }
            final short namePotionQuestVersion;
            if ((namePotionQuestVersion = packetIn.stream().readShort()) != Network.NAME_POTION_QUEST_DATA) {
                Network.getInstance().requestData((byte)7);
            }
            else {
                EntityInfo.load(Hud.openRecord("dataNamePotionquest"), false);
            }
            final short itemMapVersion;
            if ((itemMapVersion = packetIn.stream().readShort()) != Network.ITEM_MAP_DATA) {
                Network.getInstance().requestData((byte)9);
            }
            else {
                Audio.loadMapItems(Hud.openRecord("dataItemMap"), false);
            }
            final short imageVersion;
            if ((imageVersion = packetIn.stream().readShort()) != Network.imageVersion) {
                if (Network.imageVersion != -1) {
                    GameMidlet.resetImages();
                }
                Network.imageVersion = imageVersion;
                Hud.saveVersion(imageVersion, "VerdataImageSave");
            }
            final short upgradeVersion;
            if ((upgradeVersion = packetIn.stream().readShort()) != Network.UPGRADE_DATA) {
                Network.getInstance().requestData((byte)12);
            }
            else {
                UpgradeData.load(Hud.openRecord("dataUpgradeSave"), false);
            }
            final short potionClanVersion;
            if ((potionClanVersion = packetIn.stream().readShort()) != Network.POTION_CLAN_DATA) {
                Network.getInstance().requestData((byte)18);
            }
            else {
                Consumable.load(Hud.openRecord("dataPotionClan"), false, (byte)8);
            }
            Effects.enabled = true;
            Game.finishLoading();
            if (Game.state == Game.menuScreen) {
                Game.menuScreen.show(false, (byte)0, Game.menuScreen.first.getValue(), Game.menuScreen.second.getValue());
            }
            else if (Game.state == Game.otherState) {
                Scene.setActive(true);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds a world list from a header and a byte-counted list of entries; a negative count byte
     * throws when the array is allocated, and the exception is caught and printed, so no list is
     * set.
     */
    public static void handleWorldList(final PacketIn packetIn) {
        try {
            final byte listType = packetIn.stream().readByte();
            final String title = packetIn.stream().readUTF();
            final String subtitle = packetIn.stream().readUTF();
            // The count is a signed byte, so one packet carries at most 127 entries.
            final Mob[] mobs = new Mob[packetIn.stream().readByte()];
            for (int i = 0; i < mobs.length; ++i) {
                final byte mobType = packetIn.stream().readByte();
                final String mobName = packetIn.stream().readUTF();
                final short level = packetIn.stream().readShort();
                final int value = packetIn.stream().readInt();
                final byte flag = packetIn.stream().readByte();
                (mobs[i] = new Mob((short)i, mobType, mobName, 0, 0, level, flag)).value = value;
            }
            final WorldList list;
            (list = new WorldList()).init(listType, title, subtitle, mobs);
            Game.setWorldList(list);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleNotice(final PacketIn packetIn) {
        try {
            // Only subtype 0 is handled; for any other value the rest of the packet is left
            // unread.
            if (packetIn.stream().readByte() != 0) {
                return;
            }
            final short id = packetIn.stream().readShort();
            final String text = packetIn.stream().readUTF();
            final short extra = packetIn.stream().readShort();
            Message.addMessage(id, (byte)3, text, Strings.noticeTitle, extra);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Field order is fixed: mode, effect id, caster id and type, one ignored short, level,
     * duration, target type, target count, targets, then a trailing type byte.
     */
    public static void handleSkillUpdate(final PacketIn packetIn) {
        try {
            final byte mode = packetIn.stream().readByte();
            final short effectId = packetIn.stream().readShort();
            final short casterId = packetIn.stream().readShort();
            final byte casterType = packetIn.stream().readByte();
            // This short is read only to keep the stream aligned; its value is not used.
            packetIn.stream().readShort();
            final short effectLevel = packetIn.stream().readShort();
            final int duration = packetIn.stream().readInt();
            final byte targetType = packetIn.stream().readByte();
            final byte targetCount = packetIn.stream().readByte();
            // Mode 1 also plays the effect on the caster, except when the caster is the local
            // player.
            if (mode == 1) {
                final Actor caster;
                if ((caster = Actor.find(casterId, casterType)) != null && caster != GameScreen.session) {
                    caster.applyEffect((byte)1, effectLevel, (short)0);
                }
            }
            final Effect effect;
            (effect = new Effect(effectId)).start(duration);
            final EntityList list = new EntityList();
            for (short n = 0; n < targetCount; ++n) {
                final short targetId;
                final Actor target;
                // When a target id is not found, its per-target data is not read, so the
                // local-player item list that may follow it is skipped too and every later read
                // shifts. The server is assumed to send only known targets.
                if ((target = Actor.find(targetId = packetIn.stream().readShort(), targetType)) != null) {
                    list.add(target);
                    if (target == GameScreen.session) {
                        // Only the local player's entry carries an extra item list; other targets
                        // send just their id.
                        final byte refCount = packetIn.stream().readByte();
                        for (int i = 0; i < refCount; ++i) {
                            effect.effects.add(new ItemRef(packetIn.stream().readByte(), packetIn.stream().readShort()));
                        }
                    }
                    target.addEffect(effect);
                }
            }
            // A trailing 3 marks a spawn position; the collected targets are then ticked once so
            // the effect shows right away.
            if (packetIn.stream().readByte() == 3) {
                final short posX = packetIn.stream().readShort();
                final short posY = packetIn.stream().readShort();
                final short flag = packetIn.stream().readShort();
                final Effect effect2 = effect;
                effect.active = true;
                effect2.spawnX = posX;
                effect2.spawnY = posY;
                effect2.spawnFlag = flag;
                for (int j = 0; j < list.size(); ++j) {
                    ((Actor)list.get(j)).tick();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Resets battle state before reading the new stats, so stale enemies and targets never survive
     * into the new round.
     */
    public static void handlePlayerStats(final PacketIn packetIn) {
        try {
            LevelController.mode = 0;
            Game.battleRound.reset();
            // Keeps the current HUD mode so it can be restored after the round.
            Game.hud.savedMode = Game.hud.mode;
            GameScreen.clearEnemies();
            Game.battleRound.phase = packetIn.stream().readByte();
            final byte stage = packetIn.stream().readByte();
            GameScreen.session.pendingTarget = null;
            GameScreen.session.x = packetIn.stream().readShort();
            GameScreen.session.y = packetIn.stream().readShort();
            GameScreen.session.maxHp = packetIn.stream().readInt();
            GameScreen.session.hp = packetIn.stream().readInt();
            GameScreen.session.maxMp = packetIn.stream().readInt();
            GameScreen.session.mp = packetIn.stream().readInt();
            LevelController.musicId = packetIn.stream().readByte();
            LevelController.effectId = packetIn.stream().readShort();
            LevelController.active = true;
            // The stage is applied last, after position and HP/MP are set.
            Game.moveUi.setStage(stage);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Replaces the skill list of the actor of kind 0 with this id. An unknown id leaves the actor
     * null, and the exception is silently swallowed.
     */
    public static void handleItemSlots(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte count = packetIn.stream().readByte();
            final Actor actor;
            (actor = Actor.find(actorId, (byte)0)).skills = new short[count];
            for (short n = 0; n < count; ++n) {
                actor.skills[n] = packetIn.stream().readShort();
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleMapData(final PacketIn packetIn) {
        try {
            // The length is a signed byte, so the payload is at most 127 bytes, and a negative
            // length throws before anything is loaded.
            final byte[] data = new byte[packetIn.stream().readByte()];
            for (short n = 0; n < data.length; ++n) {
                data[n] = packetIn.stream().readByte();
            }
            final Bundle bundle;
            (bundle = new Bundle()).load(data, (byte)0);
            Game.setBundle(bundle);
        }
        catch (Exception ex) {}
    }
    
    public static void handleSessionStart(final PacketIn packetIn) {
        try {
            if (packetIn.stream().readByte() != 0) {
                return;
            }
            final String text = packetIn.stream().readUTF();
            Game.menuScreen.selected = 0;
            Game.menuScreen.refresh();
            Game.showText(text);
        }
        catch (Exception ex) {}
    }
    
    public static void handleItemTimer(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            // Every matching slot is updated, but the timer fields are read from the stream on
            // each match, so two slots with the same id would consume more bytes than one record
            // holds.
            for (int i = 0; i < BattleMenu.shipSlots.size(); ++i) {
                final Actor actor;
                if ((actor = (Actor)BattleMenu.shipSlots.get(i)).id == actorId) {
                    // A zero flag means no expiry, and expireTime is cleared to 0.
                    if ((actor.hasTimer = packetIn.stream().readByte()) != 0) {
                        actor.expireTime = packetIn.stream().readInt();
                    }
                    else {
                        actor.expireTime = 0L;
                    }
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleRemoveEntity(final PacketIn packetIn) {
        try {
            final short actorId;
            final Actor actor;
            // Only actors outside the visible horizontal range (left to left plus screen width)
            // are removed; visible ones stay so they don't vanish on screen.
            if ((actor = Actor.find(actorId = packetIn.stream().readShort(), (byte)1)) != null && (actor.x < BaseScreen.viewArea.left || actor.x > BaseScreen.viewArea.left + Display2.width)) {
                actor.hp = 0;
                actor.setOwner(null);
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleProgressMessage(final PacketIn packetIn) {
        try {
            final short id = packetIn.stream().readShort();
            final byte kind = packetIn.stream().readByte();
            final short current = packetIn.stream().readShort();
            final short total = packetIn.stream().readShort();
            TextLevel textLevel = TextLevel.normal;
            // Progress at or past the total is shown with the complete style, for example 5/5 or
            // 6/5.
            if (current >= total) {
                textLevel = TextLevel.complete;
            }
            if (kind == 1) {
                // The id is narrowed to a byte before lookup, so ids above 127 wrap to negative
                // values.
                BarDraw.show(String.valueOf(Strings.monsterProgressLabel) + " " + Entity.find((int)(byte)id).name + ": " + current + "/" + total, textLevel);
            }
            else if (kind == 5 && id < EntityAttribute.names.length) {
                BarDraw.show(String.valueOf(Strings.itemProgressLabel) + " " + EntityAttribute.names[id] + ": " + current + "/" + total, textLevel);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleEntityEffect(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final short posX = packetIn.stream().readShort();
            final short posY = packetIn.stream().readShort();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
                GameScreen.addSprite((short)56, 0, posX, posY, actorId, actorType, (byte)actor.facing, actor);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Special skill ids 10014 and 10016 only spawn sprites; every other id builds an animated
     * action with a projectile path.
     */
    public static void handleSkillCast(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final EntityList list = new EntityList();
            final EntityList list2 = new EntityList();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) == null) {
                return;
            }
            if (actor.isDead()) {
                return;
            }
            final short skillId = packetIn.stream().readShort();
            final SpawnEntry spawnEntry = new SpawnEntry(actor.id, actor.kind);
            final short animFrame = packetIn.stream().readShort();
            byte pathMode = packetIn.stream().readByte();
            switch (skillId) {
                case 10014: {
                    GameScreen.addSprite((short)69, 0, 0, 0, actorId, actorType, (byte)actor.facing, actor);
                    return;
                }
                case 10016: {
                    // Two unused shorts are read to reach the point count.
                    packetIn.stream().readShort();
                    packetIn.stream().readShort();
                    final byte count = packetIn.stream().readByte();
                    for (int i = 0; i < count; ++i) {
                        final Projectile projectile = new Projectile(packetIn.stream().readShort(), packetIn.stream().readShort());
                        GameScreen.addSprite((short)70, 0, projectile.x, projectile.y, actorId, actorType, (byte)actor.facing, actor);
                    }
                    return;
                }
                default: {
                    // Only path modes 0 and 2 are accepted; any other value falls back to 0.
                    if (pathMode != 0 && pathMode != 2) {
                        pathMode = 0;
                    }
                    final Character character;
                    (character = new Character((short)(-1), skillId)).setAnim((byte)2, (short)0, animFrame);
                    final short pathX = packetIn.stream().readShort();
                    final short pathY = packetIn.stream().readShort();
                    final byte pointCount = packetIn.stream().readByte();
                    for (int j = 0; j < pointCount; ++j) {
                        list2.add(new Projectile(packetIn.stream().readShort(), packetIn.stream().readShort()));
                    }
                    character.setPath(pathX, pathY, list2, pathMode);
                    list.add(spawnEntry);
                    actor.performAction(character, list);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleHpChange(final PacketIn packetIn) {
        try {
            final short actorId = packetIn.stream().readShort();
            final byte actorType = packetIn.stream().readByte();
            final int hp = packetIn.stream().readInt();
            final int maxHp = packetIn.stream().readInt();
            final short statusId = packetIn.stream().readShort();
            final short statusValue = packetIn.stream().readShort();
            final Actor actor;
            if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
                actor.maxHp = maxHp;
                // The change is shown as floating text above the actor, for example hp 80 to 95
                // shows "+15" and 80 to 70 shows "-10". No text appears when the value is
                // unchanged.
                String s = new StringBuilder().append(hp - actor.hp).toString();
                if (hp > actor.hp) {
                    s = "+" + (hp - actor.hp);
                }
                // The text is placed three quarters of the actor's height above its position.
                if (hp - actor.hp != 0) {
                    GameScreen.addFloatingText(s, actor.x, actor.y - actor.height / 4 * 3, (byte)3);
                }
                actor.hp = hp;
                // A status id of -1 means no status change.
                if (statusId != -1) {
                    actor.applyStatus(statusId, statusValue);
                }
                if (actor != GameScreen.session) {
                    return;
                }
                // Only the local player reports its position back after an HP change.
                Network.getInstance().sendPosition((short)actor.x, (short)actor.y);
            }
        }
        catch (Exception ex) {}
    }
    
    public static void handleFileChunk(final PacketIn packetIn) {
        try {
            // The counter is increased before parsing, so a chunk that fails to parse is still
            // counted.
            ++Canvas.fileCount;
            final String name = packetIn.stream().readUTF();
            // The chunk takes all remaining bytes, so nothing can follow it in the packet.
            final byte[] data = new byte[packetIn.stream().available()];
            packetIn.stream().read(data);
            Files.queue.push(new FileChunk(name, data));
        }
        catch (Exception ex) {}
    }
    
    public static void handleStringMessage(final PacketIn packetIn) {
        try {
            String s = packetIn.stream().readUTF();
            // The replacements table is read as pairs of match and replacement. An exact match on
            // the last element would read past the end; that would throw and skip the hint.
            for (int i = 0; i < Strings.replacements.length; ++i) {
                if (s.compareTo(Strings.replacements[i]) == 0) {
                    s = Strings.replacements[i + 1];
                    break;
                }
            }
            Canvas.showHint(new StringBuffer(String.valueOf(Strings.hintPrefix)).append(s).toString());
            // The delay is read after the string, as the last field of the packet.
            Canvas.setDelay(0, packetIn.stream().readShort());
        }
        catch (Exception ex) {}
    }
    
    public static void startGame() {
        try {
            Canvas.showHint(Strings.loadingText);
            Canvas.stage = 3;
            Game.loader.load();
            // Takes the next queued file chunk once the loader has run.
            Canvas.data = Files.queue.pop();
        }
        catch (Exception ex) {}
    }
    
    public static void handleGoodsList(final PacketIn packetIn) {
        try {
            final byte count;
            // A zero or negative count clears the buff state and reads nothing more.
            if ((count = packetIn.stream().readByte()) <= 0) {
                BarDraw.hasBuffs = false;
                Hero.lockIndex = -1;
                BarDraw.buffIndex = -1;
                return;
            }
            BarDraw.hasBuffs = true;
            Hero.lockIndex = -1;
            Hero.dropIds = new short[count];
            for (int i = 0; i < count; ++i) {
                Hero.dropIds[i] = packetIn.stream().readShort();
            }
            // The buff display is shown for 30 ticks.
            BarDraw.buffTicks = 30;
            BarDraw.buffIndex = -1;
        }
        catch (Exception ex) {}
    }
    
    public final void handleEntityCreate(final PacketIn packetIn) {
        try {
            final Actor actor;
            (actor = new Actor()).name = packetIn.stream().readUTF();
            actor.maxHp = packetIn.stream().readInt();
            actor.maxMp = packetIn.stream().readInt();
            actor.hp = packetIn.stream().readInt();
            actor.mp = packetIn.stream().readInt();
            actor.attack = packetIn.stream().readShort();
            actor.defense = packetIn.stream().readShort();
            actor.attackRange = packetIn.stream().readShort();
            actor.moveSpeed = packetIn.stream().readShort();
            final short labelId;
            // A negative label id means the actor has no label, and the label fields are not in
            // the packet.
            if ((labelId = packetIn.stream().readShort()) >= 0) {
                actor.label = new ItemLabel();
                actor.label.labelId = labelId;
                actor.label.labelLevel = packetIn.stream().readShort();
                actor.label.text = GameMidlet.formatText(packetIn.stream().readUTF());
            }
            final byte slotCount = packetIn.stream().readByte();
            final short[] skills = new short[slotCount];
            // Every slot starts at -1, so a slot left empty keeps -1 as its skill.
            for (int i = 0; i < skills.length; ++i) {
                skills[i] = -1;
            }
            for (int j = 0; j < slotCount; ++j) {
                // A flag of 1 means the slot is filled; equipment is stored under the slot index
                // as a string key, and its skill id comes after the equipment data.
                if (packetIn.stream().readByte() == 1) {
                    actor.equipment.put(new StringBuffer().append(j).toString(), readEquipment(packetIn));
                    skills[j] = packetIn.stream().readShort();
                }
            }
            actor.setSkills(skills);
            final byte slotType = packetIn.stream().readByte();
            final short slotValue = packetIn.stream().readShort();
            // The slot value is read in every case but used only when the type is 0.
            if (slotType == 0) {
                actor.slotIndex = slotValue;
            }
            final SkillPanel skillPanel;
            Game.setPanel(skillPanel = new SkillPanel(actor));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleCompressedData(final PacketIn packetIn) {
        try {
            final byte[] data = new byte[packetIn.stream().available()];
            packetIn.stream().read(data);
            DataChunk.load(data, true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void handleExpUpdate(final PacketIn packetIn) {
        try {
            GameScreen.session.exp = packetIn.stream().readInt();
        }
        catch (Exception ex) {}
    }
    
    public static void handleWeather(final PacketIn packetIn) {
        // While the game is busy, the packet is dropped without being read.
        if (Game.busy) {
            return;
        }
        try {
            final byte weatherType = packetIn.stream().readByte();
            final byte weatherLevel = packetIn.stream().readByte();
            new StringBuffer("set weather=").append(weatherType).toString();
            // A negative weather type turns the weather layer off.
            if (weatherType < 0) {
                GameScreen.topLayer = null;
            }
            else {
                GameScreen.topLayer = new Point(weatherType, weatherLevel);
            }
        }
        catch (Exception ex) {}
    }
}
