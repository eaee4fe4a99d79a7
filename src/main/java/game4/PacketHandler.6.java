/*
 * Decodes server packets for the game client. Each handler reads fields from the packet's stream
 * in a fixed order and writes them into shared static state in Client, Game, World, Camera, Canvas
 * and GameState, or opens a screen built from them. Every read advances the same stream, so the
 * read order must match the sender's layout exactly; one extra or missing read shifts every later
 * value. Most handlers catch all exceptions, so a short or malformed packet keeps whatever was
 * written before the failure. handleDataLoad is the one handler that either loads cached data or
 * asks the server to resend it.
 */
package game4;

import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.EntityList;
import game4.com.silvershield.onepiece.GameMidlet;
import game4.com.silvershield.onepiece.Settings;

/**
 * Only handleEntityCreate is an instance method; every other handler is static and needs no
 * instance of this screen.
 */
public final class PacketHandler extends BaseScreen
{
    public static short itemIdD;

    /**
     * Reads ten version shorts in a fixed order. Seven are checked first (monsters, potions,
     * attributes, char parts, name map, potion-quest names, item map), then the map id, upgrade
     * data and clan potions. For each data set, a version equal to the one held in Client loads
     * the cached copy from DataCache; any other value sends a request byte so the server supplies
     * fresh data. Example: if the server sends 5 and Client.monDataId is 5, "dataMon" is loaded;
     * if it sends 6, request 15 is sent and the cache is not read.
     */
    public static void handleDataLoad(Packet packet)
    {
        try
        {
            short monDataVer=packet.getStream().readShort();
            if(monDataVer==Client.monDataId)
            {
                MonData.load(DataCache.open("dataMon"),false);
            } else
            {
                Client.getInstance().sendRequest((byte)15);
            }
            short potionDataVer=packet.getStream().readShort();
            if(potionDataVer==Client.potionDataId)
            {
                Potion.load(DataCache.open("dataPotion"),false, (byte)4);
            } else
            {
                Client.getInstance().sendRequest((byte)1);
            }

            short attriDataVer=packet.getStream().readShort();
            if(attriDataVer==Client.attriDataId)
            {
                Item.load(DataCache.open("dataAttri"),false);
            } else
            {
                Client.getInstance().sendRequest((byte)2);
            }

            short charPartVer = packet.getStream().readShort();
            if (charPartVer == Client.charPartDataId)
            {
                CharPart.load(DataCache.open("dataCharPart"), 0);
            }
            else
            {
                Client.getInstance().sendRequest((byte) 23);
            }

            short uIconVer=packet.getStream().readShort();
            if(uIconVer==Client.nameMapDataId)
            {
                AppState.loadNameMap(DataCache.open("dataNameMap"),false);
            } else
            {
                Client.getInstance().sendRequest((byte)6);
            }

            short dataNamePotionVer=packet.getStream().readShort();
            if(dataNamePotionVer==Client.namePotionDataId)
            {
                Party.loadNamePotionQuest(DataCache.open("dataNamePotionquest"),false);
            } else
            {
                Client.getInstance().sendRequest((byte)7);
            }

            short ItemMapVer=packet.getStream().readShort();
            if(ItemMapVer==Client.itemMapDataId)
            {
                AppState.loadItemMap(DataCache.open("dataItemMap"),false);
            } else
            {
                Client.getInstance().sendRequest((byte)9);
            }

            short mapID = packet.getStream().readShort();
            // Client.mapId of -1 means no map version has been recorded yet. On that first load
            // the new id is only stored and saved. A later mismatch calls GameMidlet.close()
            // first.
            if (mapID != Client.mapId)
            {
                if (Client.mapId != -1)
                {
                    GameMidlet.close();
                }
                Client.mapId = mapID;
                DataCache.save(mapID, "VerdataImageSave");
            }

            short updateData = packet.getStream().readShort();
            // The test here is written the other way round from the earlier blocks: a mismatch
            // requests new data and a match loads "dataUpgradeSave".
            if (updateData != Client.upgradeDataId)
            {
                Client.getInstance().sendRequest((byte) 12);
            }
            else
            {
                UpgradeData.load(DataCache.open("dataUpgradeSave"), false);
            }
            short potionClan = packet.getStream().readShort();
            if (potionClan != Client.clanPotionDataId)
            {
                Client.getInstance().sendRequest((byte)18);
            }
            else
            {
                // This uses the same Potion.load as the earlier potion block, but reads a
                // different cache entry with kind byte 8 instead of 4.
                Potion.load(DataCache.open("dataPotionClan"), false, (byte)8);
            }

            // This is set once all ten versions have been read, whether or not any resend requests
            // are still pending. The screen currently on show is then rebuilt: the battle screen
            // keeps its cursor index and position count, and the map screen reloads its scene.
            Effects.loaded=true;
            Game.refreshAll();
            if (Game.currentScreen == Game.battleScreen)
            {
                Game.battleScreen.setup(false, (byte)0, Game.battleScreen.cursor.getIndex(),Game.battleScreen.positions.getCount());
            }
            else if (Game.currentScreen == Game.mapScreen)
            {
                SceneLoader.setupScene(true);
            }

        }catch(Exception ex)
        {
            // A failure part way through leaves the remaining data sets unchecked and
            // Effects.loaded unchanged.
            ex.printStackTrace();
        }
    }

    /**
     * Layout: type byte, title, message, a count byte, then for each entry a subtype byte, name,
     * item id short, score int and flags byte. Each MapItem gets its loop index as its id and a
     * zero position; the score is set afterwards. A count above 127 arrives as a negative byte, so
     * the array allocation throws and the exception is printed.
     */
    public static void handleGroupInfo(Packet packet) {
        try
        {
            byte type = packet.getStream().readByte();
            String name = packet.getStream().readUTF();
            String msg = packet.getStream().readUTF();
            MapItem itemGroup[] = new MapItem[packet.getStream().readByte()];
            for (int i = 0; i < itemGroup.length; i++)
            {
                byte subtype = packet.getStream().readByte();
                String itemName = packet.getStream().readUTF();
                short itemID = packet.getStream().readShort();
                int score = packet.getStream().readInt();
                byte flags = packet.getStream().readByte();
                itemGroup[i] = new MapItem((short)i, subtype, itemName, 0, 0, itemID, flags);
                itemGroup[i].score = score;
            }

            RoomInfo roomInfo = new RoomInfo();
            roomInfo.setInfo(type, name, msg, itemGroup);
            Game.openScreen(roomInfo);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Any nonzero status ends handling before the rest of the packet is read. Status 0 reads an
     * id, the text and a sender id, and stores the message with type 3 under the system sender
     * name.
     */
    public static void handleSystemMessage(Packet packet) {
        try
        {
            byte status = packet.getStream().readByte();
            if (status != 0)
            {
                return;
            }

            short id = packet.getStream().readShort();
            String message = packet.getStream().readUTF();
            short fromId = packet.getStream().readShort();
            MessageBox.addMessage(id, (byte) 3, message, Strings.systemSender, fromId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a fixed header of nine fields, then a list of entity records, then a trailing marker
     * byte. For targetType 1, the entity found from skillID and unit gets state 1 with the icon
     * id, unless it is the local player.
     */
    public static void handleSkillUpdate(Packet packet) {
        try
        {
            byte targetType = packet.getStream().readByte();
            short targetID = packet.getStream().readShort();
            short skillID = packet.getStream().readShort();
            byte unit = packet.getStream().readByte();
            // This short is read and discarded only to keep the stream aligned with the fields
            // that follow.
            packet.getStream().readShort();
            short skillIconID = packet.getStream().readShort();
            int hitDuration = packet.getStream().readInt();
            byte newState = packet.getStream().readByte();
            byte status = packet.getStream().readByte();
            if (targetType == 1)
            {
                BaseEntity aParams = BaseEntity.find((int) skillID, unit);
                if (aParams != null && aParams != World.player)
                {
                    aParams.applyState((byte) 1, skillIconID, (short)0);
                }
            }

            Effect hitEffect = new Effect(targetID);
            hitEffect.start(hitDuration);
            EntityList affectedEntities = new EntityList();
            // status is used here as the record count. Each record is an entity id looked up with
            // newState. The extra item list is read only when the found entity is the local
            // player, so the sender must include that list for the player's record alone.
            for (int a = 0; a < status; a++)
            {
                short entityID = packet.getStream().readShort();
                BaseEntity entity = BaseEntity.find((int) entityID, newState);
                if (entity != null)
                {
                    affectedEntities.add(entity);

                    if (entity == World.player)
                    {
                        int items = packet.getStream().readByte();
                        for (int b = 0; b < items; b++)
                        {
                            // Each pending item is a (byte, short) pair, queued on the shared
                            // effect so it is applied along with the hit.
                            ItemStack itemStack = new ItemStack(packet.getStream().readByte(),packet.getStream().readShort());
                            hitEffect.pending.add(itemStack);
                        }

                    }
                    entity.applyEffect(hitEffect);
                }
            }

            // Marker 3 means three more shorts follow: an x offset, a y offset and an effect id.
            // The effect is hidden, and every affected entity is refreshed so it picks up the
            // change. Any other marker ends the packet.
            byte c = packet.getStream().readByte();
            if (c == 3)
            {
                short k = packet.getStream().readShort();
                short i = packet.getStream().readShort();
                short effectID = packet.getStream().readShort();
                hitEffect.hidden = true;
                hitEffect.offsetX=k;
                hitEffect.offsetY=i;
                hitEffect.effectID = effectID;
                for (int kk = 0; kk < affectedEntities.size(); kk++)
                {
                    BaseEntity p = (BaseEntity) affectedEntities.get(kk);
                    p.refresh();
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Resets the camera level and the HUD, saves the current player state and refreshes the world
     * before any field is read. Note that mp comes before hp, and maxMp before maxHp.
     * CameraState.ready and the new phase are set only after every read has succeeded. The silent
     * catch can therefore leave a player with position set but stats unchanged.
     */
    public static void handlePlayerStats(Packet packet) {
        try
        {
            CameraState.level = 0;
            Game.hud.reset();
            Game.playerState.savedState = Game.playerState.state;
            World.refreshAll();
            Game.hud.level = packet.getStream().readByte();
            byte newFrame = packet.getStream().readByte();
            World.player.target = null;
            World.player.x = packet.getStream().readShort();
            World.player.y = packet.getStream().readShort();
            World.player.mp = packet.getStream().readInt();
            World.player.hp = packet.getStream().readInt();
            World.player.maxMp = packet.getStream().readInt();
            World.player.maxHp = packet.getStream().readInt();
            CameraState.phase = packet.getStream().readByte();
            CameraState.speed = packet.getStream().readShort();
            CameraState.ready = true;
            Game.screenState.setPhase(newFrame);
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Looks up the entity by id with type 0 and replaces its itemIds with count shorts. If the
     * lookup gives null, the field write throws and the silent catch drops the packet.
     */
    public static void handleItemSlots(Packet packet) {
        try
        {
            short skillName = packet.getStream().readShort();
            byte nameToIndex = packet.getStream().readByte();
            BaseEntity skillIndex = BaseEntity.find(skillName, (byte) 0);
            skillIndex.itemIds = new short[nameToIndex];
            for (int skillActual = 0; skillActual < nameToIndex; skillActual++)
            {
                skillIndex.itemIds[skillActual] = packet.getStream().readShort();
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * A length byte is followed by that many raw bytes, which are loaded into a new ByteBlob
     * screen starting at 0. A length above 127 reads as negative and the allocation throws.
     */
    public static void handleByteBlob(Packet packet) {
        try
        {
            byte[] data = new byte[packet.getStream().readByte()];
            for (int byteBlob = 0; byteBlob < data.length; byteBlob++)
            {
                data[byteBlob] = packet.getStream().readByte();
            }
            ByteBlob result = new ByteBlob();
            result.load(data, (byte) 0);
            Game.openScreen(result);
        }
        catch (Exception ex)
        {
        }
    }


    /**
     * Only action 0 is handled. It reads a notice text, puts the battle screen back in mode 0,
     * rebuilds its menus and shows the notice. Other actions leave the rest of the packet unread.
     */
    public static void handleMapChange(Packet packet) {
        try
        {
            byte byteAction = packet.getStream().readByte();
            if (byteAction == 0)
            {
                String message = packet.getStream().readUTF();
                Game.battleScreen.mode = 0;
                Game.battleScreen.refreshMenus();
                Game.showNotice(message);
                return;
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static void handleBuffUpdate(Packet packet) {
        try
        {
            short buffID = packet.getStream().readShort();
            // The reads happen inside the loop, once for each entity whose id matches. With no
            // match, nothing after the id is consumed. A nonzero active byte is followed by an int
            // time; zero clears the time without reading more.
            for (int buffIndex = 0; buffIndex < Timer.entities.size(); buffIndex++)
            {
                BaseEntity buffTarget = (BaseEntity) Timer.entities.get(buffIndex);
                if (buffTarget.id == buffID)
                {
                    buffTarget.buffActive = packet.getStream().readByte();
                    if (buffTarget.buffActive != 0)
                    {
                        buffTarget.buffTime = packet.getStream().readInt();
                    }
                    else
                    {
                        buffTarget.buffTime = 0L;
                    }
                }
            }

        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The monster is looked up with type 1. Nothing happens when it is not found or when its x
     * lies inside the spawn zone, both ends included. Example: with spawnZone.min 100 and zoneSize
     * 50, x 120 keeps the monster, while x 160 sets hp to 0 and removes it.
     */
    public static void handleEntityRemove(Packet packet) {
        try
        {
            short monsterID = packet.getStream().readShort();
            BaseEntity monster = BaseEntity.find(monsterID, (byte) 1);
            if (monster == null)
            {
                return;
            }
            if (monster.x >= Assets.spawnZone.min && monster.x <= Assets.spawnZone.min + Settings.zoneSize)
            {
                return;
            }
            monster.hp = 0;
            monster.removeFrom((BaseEntity)null);
        }
        catch (Exception ex)
        {
        }
    }
    /**
     * The colour switches to warning once value reaches maxValue; for example 10/10 shows as a
     * warning and 3/10 as normal.
     */
    public static void handleStatusMessage(Packet packet) {
        try
        {
            short targetID = packet.getStream().readShort();
            byte dataType = packet.getStream().readByte();
            short value = packet.getStream().readShort();
            short maxValue = packet.getStream().readShort();
            Defaults color = Defaults.normal;
            if (value >= maxValue)
            {
                color = Defaults.warning;
            }
            if (dataType == 1)
            {
                // The id is narrowed to a byte before the lookup, so only its low 8 bits count;
                // 300 becomes 44.
                MonData monster = Monster.find((int) (byte) targetID);
                Camera.showMessage(Strings.monsterLabel + " " + monster.name + ": " + (int)value + "/" + (int)maxValue, color);
            }
            else if (dataType == 5 && targetID < Task.names.length)
            {
                Camera.showMessage(Strings.hpLabel + " " + Task.names[targetID] + ": " + (int)value + "/" + (int)maxValue, color);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * All four fields are read before the lookup. A missing or dead entity ends handling, and
     * otherwise effect 56 is spawned at the impact point with direction 0, tagged with the
     * entity's id, type and team.
     */
    public static void handleEntityAction2(Packet packet) {
        try
        {
            BaseEntity spawnedEntity;
            short effectID = 56;
            short entityID = packet.getStream().readShort();
            byte targetType = packet.getStream().readByte();
            short impactX = packet.getStream().readShort();
            short impactY = packet.getStream().readShort();
            spawnedEntity = BaseEntity.find((int)entityID, targetType);
            if (spawnedEntity == null || spawnedEntity.isDead())
            {
                return;
            }
            int direction = 0;
            World.spawnEffect(effectID, direction, impactX, impactY, entityID, targetType, (byte)spawnedEntity.team, spawnedEntity);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The entity id and team are read first. A missing or dead caster returns before the action,
     * delay and facing are read. The animation frames are built from the caster's id and sprite
     * set, but only the default branch queues them.
     */
    public static void handleSkillCast(Packet packet) {
        try
        {
            short entityID = packet.getStream().readShort();
            byte team = packet.getStream().readByte();
            BaseEntity caster;
            EntityList casterFrames = new EntityList();
            short aAction = 0;
            EntityList actionParams = new EntityList();
            caster = BaseEntity.find((int)entityID, team);
            if (caster == null || caster.isDead())
            {
                return;
            }

            aAction = packet.getStream().readShort();
            AnimationFrames frames = new AnimationFrames(caster.id, caster.spriteSet);
            short delay = packet.getStream().readShort();
            byte facing = packet.getStream().readByte();
            switch (aAction)
            {
                // Spawns effect 69 at offset 0,0 on the caster. Nothing more is read for this
                // action.
                case 10014:
                    World.spawnEffect((short)69, 0, 0, 0, entityID, team, (byte)caster.team, caster);
                    break;
                case 10016:
                {
                    // Two shorts are skipped. They are followed by a count byte and that many x,y
                    // pairs, and effect 70 is spawned at each pair.
                    packet.getStream().readShort();
                    packet.getStream().readShort();
                    byte targetCount = packet.getStream().readByte();
                    for (int target = 0; target < targetCount; target++)
                    {
                        Bolt boltSpawn = new Bolt(packet.getStream().readShort(),packet.getStream().readShort());
                        World.spawnEffect((short)70, 0, boltSpawn.x, boltSpawn.y, entityID, team, (byte)caster.team, caster);
                    }
                    break;
                }
                default:
                    // only facings 0 and 2 are valid, anything else falls back to 0
                    if(facing != 0 && facing != 2){
                        facing = 0;
                    }
                    // The event carries id -1 and the action code, with parameters 2, 0 and the
                    // delay. After it come the target area as x,y, a count byte, and that many x,y
                    // pairs, which become the event's target points.
                    ObjectId actionEvent = new ObjectId((short)-1,aAction);
                    actionEvent.setParams((byte) 2, (short)0, delay);
                    short areaX = packet.getStream().readShort();
                    short areaY = packet.getStream().readShort();
                    byte dropCount = packet.getStream().readByte();
                    for(int drop=0; drop<dropCount; drop++){
                        short dropX = packet.getStream().readShort();
                        short dropY = packet.getStream().readShort();
                        short nameIdx=dropX;
                        short dropIcon=dropY;
                        Bolt drops = new Bolt(nameIdx,dropIcon);
                        actionParams.add(drops);
                    }
                    actionEvent.setTargets(areaX, areaY, actionParams, facing);
                    casterFrames.add(frames);
                    // The event and a one-element frame list are handed to the caster's action
                    // queue, not played at once.
                    caster.queueAction(actionEvent, casterFrames);
            }
        }
        catch (Exception ex)
        {
        }
    }

    public static void handleStatChange(Packet packet) {
        try
        {
            // All six fields are read before the lookup, so the stream is fully consumed even when
            // the entity is missing or dead.
            short entityId = packet.getStream().readShort();
            byte entityType=packet.getStream().readByte();
            int currentHp = packet.getStream().readInt();
            int currentMp=packet.getStream().readInt();
            short animId=packet.getStream().readShort();
            short entityFacing=packet.getStream().readShort();
            BaseEntity entity=BaseEntity.find((int) entityId,entityType);
            if(entity == null||entity.isDead())return;

            entity.mp=currentMp;
            // The shown text is the new hp minus the old, with "+" added for gains. Example: old
            // hp 100 and new 80 shows "-20"; new 130 shows "+30"; no change shows nothing.
            String damage = "" + (currentHp - entity.hp);

            if(currentHp>entity.hp)
            {
                damage = "+"+ (currentHp - entity.hp);
            }

            if(currentHp - entity.hp != 0)
            {
                // Integer division places the text above the entity; a height of 50 gives 50/4 =
                // 12, times 3 = 36 pixels above y.
                World.addMessage(damage, entity.x, entity.y - (entity.height / 4) * 3, (byte) 3);
            }
            entity.hp=currentHp;
            // An animation id of -1 means no hit animation. Any other value is played with the
            // facing that was sent.
            if (animId != -1)
            {
                entity.applyHit(animId, entityFacing);
            }
            // After a stat change on the local player, its current position is sent back to the
            // server.
            if(entity!= World.player){
                return;
            }else {
                Client.getInstance().updatePosition((short)World.player.x, (short)World.player.y);
            }

        }catch (Exception ex)
        {
        }
    }

    /**
     * Counts the packet in Canvas.frames, reads a file name, and treats every remaining byte in
     * the stream as the file's contents. The pair is then appended to the recorder.
     */
    public static void handleFileTransfer(Packet packet) {
        try
        {
            Canvas.frames++;
            String filename = packet.getStream().readUTF();
            int fileSize=packet.getStream().available();
            byte[] data = new byte[fileSize];
            packet.getStream().read(data);
            Recorder.instance.add(new RecordedPacket(filename, data));
        }catch (Exception ex)
        {
        }
    }

    public static void handleServerText(Packet packet) {
        try
        {
            String message = packet.getStream().readUTF();
            // Each entry is compared in turn. An exact match is replaced by the entry that follows
            // it, so the table is read as match/replacement pairs.
            for (int i = 0; i < Strings.textPairs.length; i++)
            {
                if (message.compareTo(Strings.textPairs[i]) == 0)
                {
                    message = Strings.textPairs[i + 1];
                    break;
                }
            }

            Canvas.showText(Strings.chatPrefix + message);
            // The display time is a short that follows the text, so it is read only after the text
            // has been shown.
            Canvas.setTimer(0, packet.getStream().readShort());

        }catch (Exception ex){

        }
    }

    /**
     * Takes no packet. It shows the loading text, sets canvas state 3, starts the loader and loads
     * the stored recording into Canvas.recording.
     */
    public static void startLoading() {
        try{
            Canvas.showText(Strings.loadingText);
            Canvas.state = 3;
            Game.loader.start();
            Canvas.recording = Recorder.instance.load();
        }catch (Exception ex){

        }
    }

    public static void handleShopList(Packet packet) {
        try
        {
            byte slfItem = packet.getStream().readByte();
            // A count of zero or below, including any count above 127 since it reads as a negative
            // byte, turns the camera off and clears both indexes without reading further.
            if (slfItem <= 0)
            {
                Camera.active = false;
                GameState.targetIndex = -1;
                Camera.lockIndex = -1;
                return;
            }

            Camera.active = true;
            GameState.targetIndex = -1;
            GameState.pendingItems = new short[slfItem];
            for (int i = 0; i < slfItem; i++)
            {
                GameState.pendingItems[i] = packet.getStream().readShort();
            }

            // The list is shown with the camera active, a timer of 30 and no locked entry.
            Camera.timer = 30;
            Camera.lockIndex = -1;
        }catch (Exception ex)
        {
        }
    }

    public final void handleEntityCreate(Packet packet) {
        try
        {
            BaseEntity spawnedEntity;
            spawnedEntity = new BaseEntity();
            // Reads stats in the order mp, maxMp, hp, maxHp, then attack, defense and two sprite
            // shorts.
            spawnedEntity.name = packet.getStream().readUTF();
            spawnedEntity.mp = packet.getStream().readInt();
            spawnedEntity.maxMp = packet.getStream().readInt();
            spawnedEntity.hp = packet.getStream().readInt();
            spawnedEntity.maxHp = packet.getStream().readInt();
            spawnedEntity.attack = packet.getStream().readShort();
            spawnedEntity.defense = packet.getStream().readShort();
            spawnedEntity.sprite = packet.getStream().readShort();
            spawnedEntity.spriteIdx= packet.getStream().readShort();
            int clanID = packet.getStream().readShort();
            // Clan rank and the encoded clan name are present only when the clan id is zero or
            // more. A negative id means no clan record follows.
            if (clanID >= 0)
            {
                spawnedEntity.clan = new ClanInfo();
                spawnedEntity.clan.id = (short)clanID;
                spawnedEntity.clan.rank = packet.getStream().readShort();
                String clanChatsa = packet.getStream().readUTF();
                spawnedEntity.clan.name = GameMidlet.decodeName(clanChatsa);
            }
            int slot = packet.getStream().readByte();
            short[] skillInventory = new short[slot];
            for (int i = 0; i < skillInventory.length; i++)
            {
                skillInventory[i] = -1;
            }

            // Every slot starts as -1. A type byte of 1 is followed by an equipment record and a
            // skill short. The equipment is stored under the slot index as a decimal string key,
            // for example "2". Other types read nothing more and keep -1.
            for (int i = 0; i < slot; i++)
            {
                byte type = packet.getStream().readByte();
                if (type == 1)
                {
                    Armor armor = readEquipment(packet);
                    String index="";
                    index+=i;
                    spawnedEntity.equipment.put(index, armor);
                    skillInventory[i] = packet.getStream().readShort();
                }
            }

            spawnedEntity.setSkills(skillInventory);
            byte status = packet.getStream().readByte();
            short timer = packet.getStream().readShort();
            // The timer is always read, but it becomes the spawn delay only when status is 0.
            if (status == 0)
            {
                spawnedEntity.spawnDelay = timer;
            }
            SlotPanel slotPanel = new SlotPanel(spawnedEntity);
            Game.openScreen(slotPanel);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Copies every byte left in the stream and passes the whole buffer to CompressedData with
     * true.
     */
    public static void handleCompressedData(Packet packet) {
        try
        {
            byte[] networkData = new byte[packet.getStream().available()];
            packet.getStream().read(networkData);
            CompressedData.apply(networkData, true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the player's experience total with the int that was sent.
     */
    public static void handleExpUpdate(Packet packet) {
        try
        {
            World.player.exp = packet.getStream().readInt();
        }
        catch (Exception ex)
        {
        }
    }
    public static void handleWeather(Packet packet) {
        // While Game.running is true, the packet is ignored without reading anything.
        if(Game.running)return;
        try
        {
            byte weatherId = packet.getStream().readByte();
            byte intensity = packet.getStream().readByte();
            new StringBuffer("set weather=").append(weatherId).toString();
            // A negative weather id clears the weather. Any other id is stored as a point together
            // with its intensity.
            if (weatherId < 0)
            {
                World.weather = null;
                return;
            }
            World.weather = new Point(weatherId, intensity);
        }
        catch (Exception ex)
        {
        }
    }

}
