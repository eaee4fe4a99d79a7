/*
 * Decodes server messages from a PacketReader's stream and writes the results into the client's
 * static game state. handlePacket switches on a leading type byte. Some cases parse small fixed
 * layouts straight into tables in GameData, ShopData or ServerConfig. Others copy the whole
 * remaining body, hand it to a loader, then store the same bytes in DataCache under a fixed key.
 * The other public handlers each decode one kind of entity, world-entry or dialog message, reading
 * fields in strict wire order, and most of them discard exceptions.
 */
package game;

import game.com.silvershield.onepiece.Assets;
import game.com.silvershield.onepiece.EntityList;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * An instance is passed as the fourth argument of every Button that handleGroupInfo builds.
 */
public final class PacketHandler extends BaseScreen {
   public static Button activeButton;
   public static boolean waiting;
   /**
    * readInventory resets this to 0 and uses it as the next slot number, so afterwards it equals
    * the count of entries that parsed to a non-null Avatar.
    */
   public static short selectedItemId;
   /**
    * Holds the id from the first short of the last dialog message that handleGroupInfo parsed.
    */
   public static short dialogId;
   public static short pendingId;
   public static byte pendingType;

   /**
    * Reads one type byte, then lets the matching case consume the rest of the stream. Types 14,
    * 16, 20 and anything above 23 are ignored. Any exception is dropped by the outer catch, so
    * fields assigned before a failed read keep their new values.
    */
   public final void handlePacket(PacketReader reader) {
      try {
         byte packetType;
         switch (packetType = reader.stream().readByte()) {
            // Types 1 and 18 share loadPotionData; the kind argument, 4 or 8, picks the cache key.
            case 1:
               loadPotionData(reader, (byte)4);
               return;
            case 2:
               try {
                  // The body is everything still unread. It is copied so the same bytes can be
                  // parsed here and then cached unchanged.
                  byte[] data = new byte[reader.stream().available()];
                  reader.stream().read(data);
                  DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                  Item.load(input, true);
                  // Caching comes after the load call, so a body whose load throws reaches the
                  // catch and is never stored.
                  DataCache.store(data, "dataAttri");
                  break;
               } catch (Exception e) {
                  e.printStackTrace();
                  return;
               }
            case 3:
               this.readInventory(reader);
               return;
            case 4: {
               byte count;
               // The count is a signed byte, so at most 127 entries. A count byte above 127 reads
               // as negative, the allocation throws, and flagTable keeps its previous array.
               GameData.flagTable = new byte[count = reader.stream().readByte()];

               for (int i = 0; i < count; ++i) {
                  GameData.flagTable[i] = reader.stream().readByte();
               }
               return;
            }
            case 5:
               // Type 23 takes the same path as type 5.
               loadCharPartData(reader);
               return;
            case 6:
               try {
                  byte[] data = new byte[reader.stream().available()];
                  reader.stream().read(data);
                  DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                  GameData.loadNameMap(input, true);
                  DataCache.store(data, "dataNameMap");
                  break;
               } catch (Exception e) {
                  return;
               }
            case 7:
               try {
                  byte[] data = new byte[reader.stream().available()];
                  reader.stream().read(data);
                  DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                  Party.load(input, true);
                  DataCache.store(data, "dataNamePotionquest");
                  break;
               } catch (Exception e) {
                  return;
               }
            case 8:
               // Three shorts, assigned in wire order: first, second, third.
               ServerConfig.firstValue = reader.stream().readShort();
               ServerConfig.secondValue = reader.stream().readShort();
               ServerConfig.thirdValue = reader.stream().readShort();
               return;
            case 9:
               try {
                  byte[] data = new byte[reader.stream().available()];
                  reader.stream().read(data);
                  DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                  GameData.loadItemMap(input, true);
                  DataCache.store(data, "dataItemMap");
                  break;
               } catch (Exception e) {
                  return;
               }
            case 10: {
               byte count;
               // Same layout as type 4, but each entry is a short.
               GameData.idTable = new short[count = reader.stream().readByte()];

               for (int i = 0; i < count; ++i) {
                  GameData.idTable[i] = reader.stream().readShort();
               }
               return;
            }
            case 11: {
               byte count = reader.stream().readByte();
               for (int i = 0; i < count; ++i) {
                  // Java evaluates arguments left to right, so the fields are read in wire order:
                  // byte, UTF string, byte, byte, int, short, byte.
                  Item item = new Equipment(reader.stream().readByte(), reader.stream().readUTF(), reader.stream().readByte(), reader.stream().readByte(), reader.stream().readInt(), reader.stream().readShort(), reader.stream().readByte());
                  // The map key is the decimal string of the item id, so a repeated id replaces
                  // the earlier item.
                  Item.byId.put((new StringBuffer()).append(item.id).toString(), item);
               }

               // Set only after every record has parsed. A failed record throws past this line and
               // leaves the flag unchanged.
               Client.itemsLoaded = true;
               return;
            }
            case 12:
               try {
                  byte[] data = new byte[reader.stream().available()];
                  reader.stream().read(data);
                  DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                  UpgradeData.load(input, true);
                  DataCache.store(data, "dataUpgradeSave");
                  break;
               } catch (Exception e) {
                  return;
               }
            case 13: {
               byte count;
               // Each row holds exactly six shorts, so a count of 2 consumes 12 shorts after the
               // count byte.
               GameData.statTable = new short[count = reader.stream().readByte()][];

               for (int i = 0; i < count; ++i) {
                  GameData.statTable[i] = new short[6];

                  for (int j = 0; j < GameData.statTable[i].length; ++j) {
                     GameData.statTable[i][j] = reader.stream().readShort();
                  }
               }
               return;
            }
            case 15:
               try {
                  byte[] data = new byte[reader.stream().available()];
                  reader.stream().read(data);
                  DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
                  MonData.load(input, true);
                  DataCache.store(data, "dataMon");
                  break;
               } catch (Exception e) {
                  e.printStackTrace();
                  return;
               }
            case 17: {
               long serverTime;
               // Stores the offset of the server clock from Game.localTime. For example, a server
               // time of 10000 against a local time of 9400 gives 600.
               Game.time = (serverTime = reader.stream().readLong()) - Game.localTime;
               return;
            }
            case 18:
               loadPotionData(reader, (byte)8);
               return;
            case 19: {
               byte primaryCount;
               // Two length-prefixed short lists sit back to back, so the secondary count byte is
               // read only after every primary id.
               ShopData.primaryIds = new short[primaryCount = reader.stream().readByte()];

               for (int i = 0; i < primaryCount; ++i) {
                  ShopData.primaryIds[i] = reader.stream().readShort();
               }

               byte secondaryCount;
               ShopData.secondaryIds = new short[secondaryCount = reader.stream().readByte()];

               for (int i = 0; i < secondaryCount; ++i) {
                  ShopData.secondaryIds[i] = reader.stream().readShort();
               }

               return;
            }
            case 21: {
               byte mode;
               // Mode 0 sets the offset to 0 and any other value sets it to 12. Both branches
               // refresh the Viewport so it uses the new offset.
               if ((mode = reader.stream().readByte()) == 0) {
                  World.offsetY = 0;
                  Viewport.refresh();
                  return;
               }
               World.offsetY = 12;
               Viewport.refresh();
               return;
            }
            case 22: {
               byte option;
               // Values other than 0 and 1 change nothing. 0 undoes what 1 sets.
               if ((option = reader.stream().readByte()) == 1) {
                  World.optionActive = true;
                  return;
               }
               if (option == 0) {
                  World.optionActive = false;
                  return;
               }
               break;
            }
            case 23:
               loadCharPartData(reader);
               return;
            default:
               return;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Parses the rest of the stream with CharPart.load and caches the raw bytes under the char-part
    * key. Any failure is swallowed, and the cache is not written when the load throws.
    */
   private static void loadCharPartData(PacketReader reader) {
      try {
         byte[] data = new byte[reader.stream().available()];
         reader.stream().read(data);
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         CharPart.load(input, 1);
         DataCache.store(data, "dataCharPart");
      } catch (Exception e) {
      }
   }

   /**
    * The kind is forwarded to Potion.load and also picks the cache key. A kind other than 4 or 8
    * would be parsed but not cached; handlePacket passes only those two.
    */
   private static void loadPotionData(PacketReader reader, byte kind) {
      try {
         byte[] data = new byte[reader.stream().available()];
         reader.stream().read(data);
         DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
         Potion.load(input, true, kind);
         if (kind == 4) {
            DataCache.store(data, "dataPotion");
         }

         if (kind == 8) {
            DataCache.store(data, "dataPotionClan");
         }
      } catch (Exception e) {
      }
   }

   /**
    * Rebuilds GameState.showItem from a count byte followed by that many entries. Slot numbers are
    * consecutive over the kept entries: with three entries where the second is null, the others
    * get slots 0 and 1.
    */
   private void readInventory(PacketReader reader) {
      try {
         selectedItemId = 0;
         GameState.showItem.clear();

         byte count = reader.stream().readByte();
         for (int i = 0; i < count; i++) {
           Item item;
           if ((item = readItemEntry(reader)) != null) {
             item.slot = selectedItemId;
             GameState.showItem.add(item);
             selectedItemId++;
           }
         }

         // Slots are assigned before compaction, so each item keeps the number it got in wire
         // order.
         GameState.showItem = Item.compact(GameState.showItem);
         // The send happens only after the list is rebuilt and compacted.
         Client.getInstance().send((byte)0, (byte)0, null);
         GameState.hasUnknownItem = false;

        for (int i = 0; i < GameState.showItem.size(); ++i) {
               Avatar avatar;
               // Entries come from readItemEntry as Avatar objects. An entry counts as unknown
               // when its linkId is -1 and either its kind is not 3 or Timer2.ticks has not yet
               // reached itemWaitTime. With kind 3, ticks 50 and a wait time of 40, the entry is
               // not counted. The scan stops at the first match.
               if ((avatar = (Avatar)GameState.showItem.get(i)).linkId == -1 && (avatar.kind != 3 || Timer2.ticks < GameState.itemWaitTime)) {
                  GameState.hasUnknownItem = true;
                  return;
               }
            }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns null only when a read fails before the Avatar is constructed. A failure after that is
    * printed, and the partly filled Avatar is returned.
    */
   private static Avatar readItemEntry(PacketReader reader) {
      Avatar avatar = null;

      try {
        (avatar = new Avatar(reader.stream().readShort(), reader.stream().readShort(), reader.stream().readShort(), reader.stream().readByte(), reader.stream().readByte(), reader.stream().readUTF(), reader.stream().readShort(), reader.stream().readShort(), (short)0)).init(reader.stream().readByte(), reader.stream().readShort(), reader.stream().readInt(), reader.stream().readShort(), reader.stream().readInt(), reader.stream().readByte(), reader.stream().readUTF(), reader.stream().readByte(), reader.stream().readShort(), reader.stream().readByte());
        avatar.items.clear();

        // A count byte then (byte, short) pairs; a count of zero or below adds nothing.
        for (byte remaining = reader.stream().readByte(); remaining > 0; --remaining) {
           ItemStack stack = new ItemStack(reader.stream().readByte(), reader.stream().readShort());
           avatar.items.add(stack);
        }

        // Whatever the positive count is, exactly two shorts follow. They are read only to move
        // the stream past them.
        if ((avatar.bonusCount = reader.stream().readByte()) > 0) {
           reader.stream().readShort();
           reader.stream().readShort();
        }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return avatar;
   }

   /**
    * Nothing is read while GameScene is inactive.
    */
   public static void handleEntitySpawn(PacketReader reader) {
      try {
         if (!GameScene.active) {
            return;
         }

         short entityId = reader.stream().readShort();
         short typeId = reader.stream().readShort();
         Entity entity;
         // An existing entity of type 1 with this id is marked visible before the new Monster is
         // built.
         if ((entity = Entity.find(entityId, (byte)1)) != null) {
            entity.visible = true;
         }

         // The next two shorts are passed before typeId, even though typeId was read earlier. If
         // create returns null, the rest of the message is left unread.
         if ((entity = Monster.create(entityId, reader.stream().readShort(), reader.stream().readShort(), typeId)) == null) {
            return;
         }

         entity.speed = reader.stream().readShort();
         entity.hp = reader.stream().readInt();
         entity.posX = reader.stream().readInt();
         short ownerId = reader.stream().readShort();
         // The owner is referenced with -1 as the first component and the wire id as the second,
         // the same form handleSkillEffect2 uses.
         entity.ownerRef = new ObjectId((short)-1, ownerId);
         entity.spawnIndex = reader.stream().readShort();
         entity.team = reader.stream().readByte();
         entity.synced = true;
         World.addEntity(entity);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * hp and maxHp are overwritten before the effect list is read, so a message with no effects
    * still updates them.
    */
   public static void handleSkillEffect2(PacketReader reader) {
      try {
         if (!GameScene.active) {
            return;
         }

         Entity entity;
         if ((entity = Entity.find(reader.stream().readShort(), reader.stream().readByte())) == null) {
            return;
         }

         entity.hp = reader.stream().readInt();
         entity.maxHp = reader.stream().readInt();
         short ownerId = reader.stream().readShort();
         byte effectCount;
         if ((effectCount = reader.stream().readByte()) <= 0) {
            return;
         }

         EntityList effects = new EntityList();

         // Each effect has an id short, a type byte, two int start coordinates and a point-count
         // byte, followed by that many (x, y, id) short triplets widened to int.
         for (int i = 0; i < effectCount; ++i) {
            short effectId = reader.stream().readShort();
            byte effectType = reader.stream().readByte();
            AnimationFrames frames = new AnimationFrames(effectId, effectType);
            int startX = reader.stream().readInt();
            int startY = reader.stream().readInt();
            byte pointCount = reader.stream().readByte();
            frames.pointsX = new int[pointCount];
            frames.pointsY = new int[pointCount];
            frames.pointIds = new int[pointCount];

            for (int j = 0; j < pointCount; ++j) {
               frames.pointsX[j] = reader.stream().readShort();
               frames.pointsY[j] = reader.stream().readShort();
               frames.pointIds[j] = reader.stream().readShort();
            }

            // The start position is applied after the point arrays are filled.
            frames.setPosition(startX, startY);
            effects.add(frames);
         }

         if (effects.size() == 0) {
            return;
         }

         entity.emit(new ObjectId((short)-1, ownerId), effects);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The id is looked up as type 1 and treated as a Monster. A missing or dead monster is left
    * alone.
    */
   public static void handleEntityReset(PacketReader reader) {
      try {
         short entityId;
         Monster monster;
         if ((monster = (Monster)Entity.find(entityId = reader.stream().readShort(), (byte)1)) == null || monster.isDead()) {
            return;
         }

         // A monster of type 4 with a negative spawnIndex returns here untouched. Any other type-4
         // monster has its position updated before its state is cleared.
         if (monster.type == 4) {
            if (monster.spawnIndex < 0) {
               return;
            }

            monster.updatePosition();
         }

         if (monster.owner != null) {
            monster.detachDrop();
         }

         // Clearing these three fields drops any search, target and path the monster had.
         monster.searching = false;
         monster.target = null;
         monster.path = null;
      } catch (Exception e) {
      }
   }

   public static void handleEntityDeath(PacketReader reader) {
      try {
         // All five fields are read before either lookup, so the whole message is consumed even
         // when the entities are missing.
         short killerId = reader.stream().readShort();
         byte killerType = reader.stream().readByte();
         short victimId = reader.stream().readShort();
         byte victimType = reader.stream().readByte();
         short reward = reader.stream().readShort();
         Entity victim = Entity.find(victimId, victimType);
         Entity killer = Entity.find(killerId, killerType);
         // A reward goes only to a living killer of type 0, and it is applied even if the victim
         // turns out missing or dead.
         if (killerType == 0 && killer != null && !killer.isDead()) {
            killer.reward = reward;
         }

         if (victim == null || victim.isDead()) {
            return;
         }

         new StringBuffer("objdie=").append(victim.displayName).toString();
         // Setting hp to 0 and recording the killer happen only for a victim that was found and
         // still alive.
         victim.hp = 0;
         victim.setKiller(killer);
         if ((victim == World.player || victim.aiState == 0 && Rng.roll(3) == 0) && victim.state != 4) {
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleEntityStats(PacketReader reader) {
      try {
         Entity entity;
         // For a missing or dead entity, the two position ints stay unread.
         if ((entity = Entity.find(reader.stream().readShort(), reader.stream().readByte())) == null || entity.isDead()) {
            return;
         }

         entity.posX = reader.stream().readInt();
         entity.posY = reader.stream().readInt();
         entity.updatePosition();
      } catch (Exception e) {
      }
   }

   public static void handleXpGain(PacketReader reader) {
      try {
         short entityId;
         Entity entity;
         // Only entities of type 0 are looked up.
         if ((entity = Entity.find(entityId = reader.stream().readShort(), (byte)0)) == null || entity.isDead()) {
            return;
         }

         entity.level = reader.stream().readShort();
         int xp = reader.stream().readInt();

         // The floating text appears when the game is not yet loaded or the entity is the player.
         // An xp of 150 shows as "150xp" above the entity's screen position, lifted by its
         // yOffset.
         if (!Game.isLoaded || entity == World.player) {
            World.showText((new StringBuffer(String.valueOf(xp))).append("xp").toString(), entity.screenX, entity.screenY - entity.yOffset, (byte)1);
         }

         // The HUD line appears only for the player and only while showXp is set.
         if (entity != World.player || !World.showXp) {
            return;
         }

         Game.hud.addText(Strings.xpLabel, "+Xp: ", (new StringBuffer()).append(xp).toString(), (byte)1, false);
      } catch (Exception e) {
      }
   }

   public static void handleSyncValues(PacketReader reader) {
      try {
         // Two ints, read in order: game time, then game tick.
         GameData.gameTime = reader.stream().readInt();
         GameData.gameTick = reader.stream().readInt();
      } catch (Exception e) {
      }
   }

   /**
    * The reset block runs only when there is no player yet, so it happens once per session. Every
    * call, including later ones, overwrites the player's fields from the message.
    */
   public final void handleWorldEnter(PacketReader reader) {
      try {
         if (World.player == null) {
            World.player = new GameState();
            // The cache is initialised before the new player joins the entity list and the
            // per-session state is cleared.
            DataCache.init(Game.config.sourceA.build(), Game.config.sourceB.build());
            World.entities.add(World.player);
            Game.hud.lines.clear();
            GameState.stash.clear();
            GameState.markers = new short[0];
            Game.panel.selected = 0;
            Game.panel.update();
            Game.panel.entries.reset();
            Viewport.shakeEntries.clear();
            Viewport.effects.clear();
            Viewport.firstTarget = null;
            Viewport.secondTarget = null;
            GameState.showStore.clear();
            GameState.monsterList.clear();
            GameState.playerList.clear();
            GameState.npcList.clear();
            GameState.itemRef = null;
            GameState.alertShown = false;
            GameState.paused = false;
            GameState.lastActionTime = 0L;
            Skills.firstSkill.set(0);
            Skills.secondSkill.set(0);
            Skills.thirdSkill.set(0);
            Skills.fourthSkill.set(0);
            World.focusIndex = -1;
            World.messageQueue = null;
            Game.hud.addText(Strings.emptyText, "", Strings.defaultText, (byte)1, false);
            Game.hud.set(0);
            Game.hud.relayout();
            World.selectedCount = 0;
            PartyPanel.opened = false;
            GameState.autoTarget = true;
            GameState.autoMove = true;
            GameState.viewMode = 1;
            GameState.cursor = 0;
            GameState.selection = -1;
            World.player.lastTarget = null;
            Game.pendingAction = null;
            ClickHandler.target = null;
            GameState.setPaused(false);
            // Five requests are sent with second bytes 1 through 5, right after the local state is
            // reset.
            Client.getInstance().send((byte)0, (byte)1, null);
            Client.getInstance().send((byte)0, (byte)2, null);
            Client.getInstance().send((byte)0, (byte)3, null);
            Client.getInstance().send((byte)0, (byte)4, null);
            Client.getInstance().send((byte)0, (byte)5, null);
            if (GameState.channel == 1) {
               Viewport.showMessage(Strings.warningText, Assets.warningIcon);
            }
         }

         World.player.id = reader.stream().readShort();
         World.player.displayName = reader.stream().readUTF();
         // The cache is given the player's name as soon as it is read, before the rest of the
         // message.
         DataCache.setName(World.player.displayName);
         World.player.posX = reader.stream().readInt();
         World.player.posY = reader.stream().readInt();
         World.player.hp = reader.stream().readInt();
         World.player.maxHp = reader.stream().readInt();
         World.player.speed = reader.stream().readShort();
         World.player.level = reader.stream().readShort();
         World.player.state = reader.stream().readByte();
         World.player.synced = true;
         World.player.reward = reader.stream().readInt();
         GameState.searchDelay = reader.stream().readShort();
         World.player.dir = reader.stream().readByte();
         // This byte is read only to move the stream past it.
         reader.stream().readByte();
         GameState.itemWaitTime = reader.stream().readByte();
         GameState.startTime = 0;
         // The NPC section sits between itemWaitTime and mapId in this message, so it must be
         // parsed here.
         readNpcList(reader);
         GameState.mapId = reader.stream().readShort();
         byte slotCount;
         // Both arrays share one count: all keys come first, then all modes.
         GameState.slotKeys = new byte[slotCount = reader.stream().readByte()];
         GameState.slotModes = new byte[slotCount];

         for (int i = 0; i < GameState.slotKeys.length; ++i) {
            GameState.slotKeys[i] = reader.stream().readByte();
         }

         for (int i = 0; i < GameState.slotModes.length; ++i) {
            GameState.slotModes[i] = reader.stream().readByte();
         }

         World.player.inventory.clear();

         // Each stack is a byte id and an int amount. When the id appears in row 0 of stats, the
         // amount is copied into the same column of row 1. For example, if row 0 holds 11 in
         // column 1, a stack with id 11 and amount 300 sets stats[1][1] to 300.
         byte stackCount = reader.stream().readByte();
         for (int i = 0; i < stackCount; i++) {
           ItemStack stack = new ItemStack(reader.stream().readByte(), reader.stream().readInt());
           World.player.inventory.add(stack);

            for (int j = 0; j < GameState.stats[0].length; ++j) {
               if (stack.id == GameState.stats[0][j]) {
                  GameState.stats[1][j] = stack.amount;
               }
            }

            // A stack with id 25 sets startTime, cut to a short. startTime was reset to 0 earlier,
            // so it stays 0 when no such stack arrives.
            if (stack.id == 25) {
               GameState.startTime = (short)stack.amount;
            }
         }

         // Bonuses are recalculated before the text is built, so the texts reflect them.
         GameState.recalcBonus();
         GameState.statTexts[0] = Item.describe(GameState.stats[1][0], (byte)0);
         GameState.statTexts[1] = Item.describe(GameState.stats[1][1], (byte)1);
         // Column 2 plus a per-mille bonus from column 3, using integer division. For example, 200
         // plus 200 × 150 / 1000 gives 230.
         GameState.statTexts[2] = new StringBuffer().append(GameState.stats[1][2] + GameState.stats[1][2] * GameState.stats[1][3] / 1000).toString();
         GameState.statTexts[3] = Item.describe(GameState.stats[1][4], (byte)1);
         GameState.statTexts[4] = Item.describe(GameState.stats[1][5], (byte)1);
         GameState.statTexts[5] = Item.describe(GameState.stats[1][6], (byte)1);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Each entry is a UTF name, two shorts, a stack-count byte, then that many (byte, int) stacks;
    * the loop index becomes the entry's byte id. The registry is called once, after every entry
    * has parsed, so a failure registers nothing.
    */
   public static void readNpcList(PacketReader reader) {
      try {
         byte count;
         ArrayUtil[] entries = new ArrayUtil[count = reader.stream().readByte()];
         for (int i = 0; i < count; ++i) {
            String name = reader.stream().readUTF();
            short firstValue = reader.stream().readShort();
            short secondValue = reader.stream().readShort();
            ItemStack[] stacks = new ItemStack[reader.stream().readByte()];

            for (int j = 0; j < stacks.length; ++j) {
               stacks[j] = new ItemStack(reader.stream().readByte(), reader.stream().readInt());
            }

            entries[i] = new ArrayUtil((byte)i, firstValue, secondValue, name, stacks);
         }

         ClassRegistry.register(entries);
      } catch (Exception e) {
      }
   }

   public final void handleGroupInfo(PacketReader reader) {
      // When the game is in its none state, the current menu is cleared and the message is not
      // read.
      if (Game.state == Game.stateNone) {
         Game.currentMenu = null;
         Game.currentMenuItems = null;
      } else {
         try {
            dialogId = reader.stream().readShort();
            byte kind = reader.stream().readByte();
            String text = reader.stream().readUTF();
            String title = reader.stream().readUTF();
            EntityList buttons = new EntityList();

            byte buttonCount = reader.stream().readByte();
            for (int i = 0; i < buttonCount; ++i) {
               String label = reader.stream().readUTF();
               byte action = reader.stream().readByte();
               Button button = new Button(label, 0, action, this);
               byte iconId;
               // A negative icon id means no icon. Otherwise the icon becomes an Item with first
               // byte 100, the icon id, and 0.
               if ((iconId = reader.stream().readByte()) >= 0) {
                  button.setItem(new Item((byte)100, iconId, (short)0));
               }

               buttons.add(button);
            }

            // Kinds 0 and 2 open the button menu with true and false respectively. Kind 1 shows
            // the title and text in a ChatScreen and does not use the buttons. Any other kind is
            // parsed but nothing is shown.
            if (kind == 0) {
               Game.openMenu(title, buttons, true);
            } else if (kind == 1) {
               ChatScreen chat;
               (chat = new ChatScreen()).init(title, text);
               Game.showScreen(chat);
            } else if (kind == 2) {
               Game.openMenu(title, buttons, false);
            }
         } catch (Exception e) {
         }
      }
   }
}
