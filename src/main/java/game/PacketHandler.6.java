/*
 * Applies incoming server messages to the client. Each handler reads fields from a PacketReader's
 * input stream in a fixed order and writes them into shared state: GameScreen.player, Actor
 * instances found by id and type, GameState screens, Camera notices and the download progress
 * dialog. Each field must be read in the sender's sequence, because one extra or missing read
 * shifts every later value. Each handler catches any exception itself and at most prints its stack
 * trace, so a short or malformed packet can leave state partly updated. checkDataVersions,
 * receiveResource, showDownloadProgress and finishDownload work together through Session,
 * LoadState, ProgressDialog and Downloads.queue.
 */
package game;

import game.com.silvershield.onepiece.EntityList;
import game.com.silvershield.onepiece.GameMidlet;
import game.com.silvershield.onepiece.Limits;
import game.com.silvershield.onepiece.MessageStyle;

public final class PacketHandler extends BaseModule {
   public static Button screen;
   public static short selectedItemId;

   // For each data table, load the stored copy when its version matches the server's, otherwise request it again.
   public static void checkDataVersions(PacketReader reader) {
      try {
         // Each table sends one short in this fixed order, and it is read whether or not the table
         // is then loaded from storage or requested, so later versions stay in place.
         if (reader.getInput().readShort() != Session.monsterVersion) {
            Session.getInstance().requestData((byte)15);
         } else {
            MonsterData.load(DataStore.open("dataMon"), false);
         }

         if (reader.getInput().readShort() != Session.potionVersion) {
            Session.getInstance().requestData((byte)1);
         } else {
            PotionData.load(DataStore.open("dataPotion"), false, (byte)4);
         }

         if (reader.getInput().readShort() != Session.attributeVersion) {
            Session.getInstance().requestData((byte)2);
         } else {
            AttributeData.load(DataStore.open("dataAttri"), false);
         }

         if (reader.getInput().readShort() != Session.charPartVersion) {
            Session.getInstance().requestData((byte)23);
         } else {
            CharPartData.load(DataStore.open("dataCharPart"), 0);
         }

         if (reader.getInput().readShort() != Session.mapNameVersion) {
            Session.getInstance().requestData((byte)6);
         } else {
            MapData.loadNames(DataStore.open("dataNameMap"), false);
         }

         if (reader.getInput().readShort() != Session.questPotionVersion) {
            Session.getInstance().requestData((byte)7);
         } else {
            PotionQuestData.load(DataStore.open("dataNamePotionquest"), false);
         }

         if (reader.getInput().readShort() != Session.mapItemVersion) {
            Session.getInstance().requestData((byte)9);
         } else {
            MapData.loadItems(DataStore.open("dataItemMap"), false);
         }

         // The image version is handled apart from the tables: no data is requested, and a
         // mismatch only clears saved images and stores the new version.
         short imageVersion = reader.getInput().readShort();
         if (imageVersion != Session.imageVersion) {
            // When the stored image version is -1, nothing is cleared and the received version is
            // simply saved.
            if (Session.imageVersion != -1) {
               GameMidlet.clearSavedImages();
            }

            Session.imageVersion = imageVersion;
            DataStore.saveVersion(imageVersion, "VerdataImageSave");
         }

         if (reader.getInput().readShort() != Session.upgradeVersion) {
            Session.getInstance().requestData((byte)12);
         } else {
            UpgradeData.load(DataStore.open("dataUpgradeSave"), false);
         }

         if (reader.getInput().readShort() != Session.clanPotionVersion) {
            Session.getInstance().requestData((byte)18);
         } else {
            PotionData.load(DataStore.open("dataPotionClan"), false, (byte)8);
         }

         // These flags are set only when every version check above completed without an exception.
         LoadState.dataLoaded = true;
         GameState.onDataReady();
         // On the login screen, login is run again with whatever is currently typed in the user
         // and password fields; the return skips the character-list reload.
         if (GameState.current == GameState.loginScreen) {
            GameState.loginScreen.login(false, (byte)0, GameState.loginScreen.userField.getText(), GameState.loginScreen.passwordField.getText());
            return;
         }

         if (GameState.current == GameState.characterScreen) {
            CharacterList.reload(true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void openItemMenu(PacketReader reader) {
      try {
         byte menuType = reader.getInput().readByte();
         String title = reader.getInput().readUTF();
         String text = reader.getInput().readUTF();
         // The count is a signed byte, so at most 127 items fit; a negative count makes the
         // allocation throw, and no menu is shown.
         DroppedItem[] items = new DroppedItem[reader.getInput().readByte()];

         for(int i = 0; i < items.length; ++i) {
            byte kind = reader.getInput().readByte();
            String name = reader.getInput().readUTF();
            short icon = reader.getInput().readShort();
            int value = reader.getInput().readInt();
            byte flag = reader.getInput().readByte();
            // Each item's id is its position in the list; the two zero arguments are passed as
            // fixed values for every item.
            items[i] = new DroppedItem((short)i, kind, name, 0, 0, icon, flag);
            items[i].value = value;
         }

         MenuData menu;
         (menu = new MenuData()).setup(menuType, title, text, items);
         GameState.show(menu);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void receiveMail(PacketReader reader) {
      try {
         byte result = reader.getInput().readByte();
         // Only result 0 carries a mail body; any other result reads nothing further.
         if (result == 0) {
            short mailId = reader.getInput().readShort();
            String content = reader.getInput().readUTF();
            short extra = reader.getInput().readShort();
            // The sender comes from Text.mailSender rather than the packet, and the type is fixed
            // at 3.
            Mail.addOrUpdate(mailId, (byte)3, content, Text.mailSender, extra);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleAttack(PacketReader reader) {
      try {
         byte attackerKind = reader.getInput().readByte();
         short effectId = reader.getInput().readShort();
         short attackerId = reader.getInput().readShort();
         byte attackerType = reader.getInput().readByte();
         // This short is read only to keep the following fields in place and is then discarded.
         reader.getInput().readShort();
         short action = reader.getInput().readShort();
         int damage = reader.getInput().readInt();
         byte targetType = reader.getInput().readByte();
         byte targetCount = reader.getInput().readByte();
         Actor attacker;
         // The attack animation is played only for kind 1 attackers that are found and are not the
         // local player.
         if (attackerKind == 1 && (attacker = Actor.find(attackerId, attackerType)) != null && attacker != GameScreen.player) {
            attacker.setAction((byte)1, action, (short)0);
         }

         SpriteEffect effect = new SpriteEffect(effectId);
         effect.setDamage(damage);
         EntityList targets = new EntityList();

         for(int i = 0; i < targetCount; ++i) {
            Actor target;
            // Drop data is read only when the target is found and is the local player, so which
            // bytes come next depends on that lookup.
            if ((target = Actor.find(reader.getInput().readShort(), targetType)) != null) {
               targets.add(target);
               if (target == GameScreen.player) {
                  byte dropCount = reader.getInput().readByte();

                  for(int j = 0; j < dropCount; ++j) {
                     ItemDrop drop = new ItemDrop(reader.getInput().readByte(), reader.getInput().readShort());
                     effect.drops.add(drop);
                  }
               }

               // One SpriteEffect instance is passed to every target, so drops added for the
               // player are on the same object the other targets receive.
               target.applyEffect(effect);
            }
         }

         // A trailing byte of 3 means three push shorts follow; any other value ends the packet.
         if (reader.getInput().readByte() == 3) {
            short pushX = reader.getInput().readShort();
            short pushY = reader.getInput().readShort();
            short pushTime = reader.getInput().readShort();
            effect.pushed = true;
            effect.pushX = pushX;
            effect.pushY = pushY;
            effect.pushTime = pushTime;

            // Only targets found in the loop above are knocked back, and only after the push
            // fields are set on the shared effect.
            for(int i = 0; i < targets.size(); ++i) {
               ((Actor)targets.get(i)).knockBack();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void changeMap(PacketReader reader) {
      try {
         // Scene and map state are reset before any field is read, so a failed read leaves the
         // scene empty.
         GameScene.counter = 0;
         GameState.mapInfo.clear();
         GameState.viewState.current = GameState.viewState.initial;
         GameScreen.clearScene();
         GameState.mapInfo.areaId = reader.getInput().readByte();
         // The map index is held until the end, so the load starts only after every player and
         // scene field is stored.
         byte mapIndex = reader.getInput().readByte();
         GameScreen.player.path = null;
         GameScreen.player.x = reader.getInput().readShort();
         GameScreen.player.y = reader.getInput().readShort();
         // MP comes before HP, and the maxima follow in the same MP-then-HP order.
         GameScreen.player.mp = reader.getInput().readInt();
         GameScreen.player.hp = reader.getInput().readInt();
         GameScreen.player.maxMp = reader.getInput().readInt();
         GameScreen.player.maxHp = reader.getInput().readInt();
         GameScene.zone = reader.getInput().readByte();
         GameScene.mapId = reader.getInput().readShort();
         GameScene.mapChanged = true;
         // This runs last and only if all reads above succeeded.
         GameState.mapLoader.load(mapIndex);
      } catch (Exception e) {
      }
   }

   public static void updateEffectIds(PacketReader reader) {
      try {
         short actorId = reader.getInput().readShort();
         byte count = reader.getInput().readByte();
         Actor actor;
         (actor = Actor.find(actorId, (byte)0)).effectIds = new short[count];

         for(int i = 0; i < count; ++i) {
            actor.effectIds[i] = reader.getInput().readShort();
         }
      } catch (Exception e) {
      }
   }

   public static void openBlock(PacketReader reader) {
      try {
         byte length = reader.getInput().readByte();
         // The length is a signed byte, so a block holds at most 127 bytes.
         byte[] data = new byte[length];

         for(int i = 0; i < length; ++i) {
            data[i] = reader.getInput().readByte();
         }

         BinaryBlock block;
         (block = new BinaryBlock()).load(data, (byte)0);
         GameState.show(block);
      } catch (Exception e) {
      }
   }

   public static void handleLoginResult(PacketReader reader) {
      try {
         byte result = reader.getInput().readByte();
         // Only result 0 carries a message; it resets the login step to 0 and refreshes the screen
         // before the message is shown.
         if (result == 0) {
            String message = reader.getInput().readUTF();
            GameState.loginScreen.step = 0;
            GameState.loginScreen.refresh();
            GameState.showMessage(message);
         }
      } catch (Exception e) {
      }
   }

   public static void updateStatus(PacketReader reader) {
      try {
         short actorId = reader.getInput().readShort();

         // Every actor in Timer.actors with this id is updated, and each match reads its own
         // status fields from the stream.
         for(int i = 0; i < Timer.actors.size(); ++i) {
            Actor actor;
            if ((actor = (Actor)Timer.actors.get(i)).id == actorId) {
               actor.status = reader.getInput().readByte();
               // The timer value follows only a nonzero status; a status of 0 sends no time and
               // resets it to 0.
               if (actor.status != 0) {
                  actor.statusTime = reader.getInput().readInt();
               } else {
                  actor.statusTime = 0L;
               }
            }
         }
      } catch (Exception e) {
      }
   }

   public static void handleActorLeave(PacketReader reader) {
      try {
         // Only type 1 actors are looked up.
         Actor actor = Actor.find(reader.getInput().readShort(), (byte)1);
         if (actor == null) {
            return;
         }

         // Only actors outside the visible range are cleared.
         if (actor.x < Screen2.view.x || actor.x > Screen2.view.x + Limits.RANGE) {
            // For example, with view.x 100, an actor at x 50 is cleared, while one at x 150 stays
            // as long as 150 does not exceed 100 plus RANGE.
            actor.hp = 0;
            actor.setTarget((Actor)null);
         }
      } catch (Exception e) {
      }
   }

   public static void showQuestProgress(PacketReader reader) {
      try {
         short targetId = reader.getInput().readShort();
         byte kind = reader.getInput().readByte();
         short done = reader.getInput().readShort();
         short required = reader.getInput().readShort();
         MessageStyle style = MessageStyle.normal;
         // Reaching or passing the target, as in 5/5 or 6/5, switches the notice to the done
         // style.
         if (done >= required) {
            style = MessageStyle.done;
         }

         String message;
         if (kind == 1) {
            // The id is narrowed to a byte, so values above 127 wrap to negative before the
            // lookup.
            MonsterData monster = Entity.getMonster((byte)targetId);
            message = String.valueOf(Text.huntLabel) + " " + monster.name + ": " + done + "/" + required;
            Camera.showNotice(message, style);
            return;
         }

         if (kind == 5) {
            // Item names are shown only when the id indexes the name table; kinds other than 1 and
            // 5 show nothing.
            if (targetId < QuestObjective.itemNames.length) {
               message = String.valueOf(Text.collectLabel) + " " + QuestObjective.itemNames[targetId] + ": " + done + "/" + required;
               Camera.showNotice(message, style);
            }

            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void playEffect(PacketReader reader) {
      try {
         short actorId = reader.getInput().readShort();
         byte actorType = reader.getInput().readByte();
         short x = reader.getInput().readShort();
         short y = reader.getInput().readShort();
         Actor actor;
         if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
            // The effect is drawn at the packet's coordinates and takes the actor's current
            // direction; dead or unknown actors get nothing.
            GameScreen.addEffect((short)56, 0, x, y, actorId, actorType, (byte)actor.direction, actor);
         }
      } catch (Exception e) {
      }
   }

   public static void castSkill(PacketReader reader) {
      try {
         short actorId = reader.getInput().readShort();
         byte actorType = reader.getInput().readByte();
         EntityList targets = new EntityList();
         EntityList path = new EntityList();
         Actor actor;
         // For an unknown or dead actor, nothing after the type is read.
         if ((actor = Actor.find(actorId, actorType)) != null && !actor.isDead()) {
            short skillId = reader.getInput().readShort();
            SpawnEntry self = new SpawnEntry(actor.id, actor.kind);
            short skillLevel = reader.getInput().readShort();
            byte mode = reader.getInput().readByte();
            // Two skill ids use their own layouts; every other id follows the default path layout.
            switch(skillId) {
            case 10014:
               GameScreen.addEffect((short)69, 0, 0, 0, actorId, actorType, (byte)actor.direction, actor);
               return;
            case 10016:
               // These two shorts are discarded before the bullet count.
               reader.getInput().readShort();
               reader.getInput().readShort();
               byte bulletCount = reader.getInput().readByte();

               for(int i = 0; i < bulletCount; ++i) {
                  // Bullet serves only as a coordinate pair here; one effect is added per point.
                  Bullet bullet = new Bullet(reader.getInput().readShort(), reader.getInput().readShort());
                  GameScreen.addEffect((short)70, 0, bullet.x, bullet.y, actorId, actorType, (byte)actor.direction, actor);
               }

               return;
            default:
               // Any mode other than 0 or 2 is treated as 0; for example, 1 or 3 becomes 0.
               if (mode != 0 && mode != 2) {
                  mode = 0;
               }

               Message2 skill = new Message2((short)-1, skillId);
               skill.init((byte)2, (short)0, skillLevel);
               short destX = reader.getInput().readShort();
               short destY = reader.getInput().readShort();
               byte pointCount = reader.getInput().readByte();

               for(int i = 0; i < pointCount; ++i) {
                  path.add(new Bullet(reader.getInput().readShort(), reader.getInput().readShort()));
               }

               skill.setPath(destX, destY, path, mode);
               // The caster's own SpawnEntry is the only entry in the target list.
               targets.add(self);
               actor.cast(skill, targets);
            }
         }
      } catch (Exception e) {
      }
   }

   public static void updateHp(PacketReader reader) {
      try {
         short actorId = reader.getInput().readShort();
         byte actorType = reader.getInput().readByte();
         int newHp = reader.getInput().readInt();
         int newMp = reader.getInput().readInt();
         short moveX = reader.getInput().readShort();
         short moveY = reader.getInput().readShort();
         Actor actor;
         if ((actor = Actor.find(actorId, actorType)) == null || actor.isDead()) {
            return;
         }

         actor.mp = newMp;
         // The text is the signed difference: hp 100 to 80 gives "-20", and 100 to 130 gives "+30"
         // through the branch below.
         String change = new StringBuffer().append(newHp - actor.hp).toString();
         if (newHp > actor.hp) {
            change = new StringBuffer("+").append(newHp - actor.hp).toString();
         }

         // No text appears when HP is unchanged, though MP and position are still updated.
         if (newHp - actor.hp != 0) {
            // The text rises three quarters of the height above the actor; integer division makes
            // a height of 50 give 12 * 3 = 36.
            GameScreen.addFloatingText(change, actor.x, actor.y - actor.height / 4 * 3, (byte)3);
         }

         actor.hp = newHp;
         // A moveX of -1 means the actor stays in place.
         if (moveX != -1) {
            actor.moveTo(moveX, moveY);
         }

         if (actor == GameScreen.player) {
            // After the move, the local player's position is sent back to the session.
            Session.getInstance().sendPosition((short)actor.x, (short)actor.y);
         }
      } catch (Exception e) {
      }
   }

   public static void receiveResource(PacketReader reader) {
      try {
         // The count is raised before reading, so it grows even when the read below fails.
         ++ProgressDialog.fileCount;
         String fileName = reader.getInput().readUTF();
         // Everything after the name up to the end of the packet is taken as the file's bytes.
         byte[] data = new byte[reader.getInput().available()];
         reader.getInput().read(data);
         Downloads.queue.add(new ResourceFile(fileName, data));
      } catch (Exception e) {
      }
   }

   public static void showDownloadProgress(PacketReader reader) {
      try {
         String fileName = reader.getInput().readUTF();

         // Replace the name with the entry that follows it in the alias table.
         for(int i = 0; i < Text.nameAliases.length; ++i) {
            if (fileName.compareTo(Text.nameAliases[i]) == 0) {
               fileName = Text.nameAliases[i + 1];
               break;
            }
         }

         ProgressDialog.setText(String.valueOf(Text.downloadLabel) + fileName);
         // Progress restarts at 0, and the total comes from the packet.
         ProgressDialog.setProgress(0, reader.getInput().readShort());
      } catch (Exception e) {
      }
   }

   public static void finishDownload() {
      try {
         ProgressDialog.setText(Text.downloadDoneLabel);
         ProgressDialog.state = 3;
         GameState.mainMenu.close();
         // The total is taken from the queue after the dialog switches to state 3, covering every
         // file received so far.
         ProgressDialog.total = Downloads.queue.size();
      } catch (Exception e) {
      }
   }

   public static void updateSelection(PacketReader reader) {
      try {
         byte count = reader.getInput().readByte();
         // A count of zero or less hides the list; both index fields reset to -1 either way.
         if (count <= 0) {
            Camera.listShown = false;
            Player.selectedIndex = -1;
            Camera.listIndex = -1;
         } else {
            Camera.listShown = true;
            Player.selectedIndex = -1;
            Player.entries = new short[count];

            for(int i = 0; i < count; ++i) {
               Player.entries[i] = reader.getInput().readShort();
            }

            // The list is shown with a delay of 30 and no entry selected.
            Camera.listDelay = 30;
            Camera.listIndex = -1;
         }
      } catch (Exception e) {
      }
   }

   public final void showActorInfo(PacketReader reader) {
      try {
         // The actor is built only to fill the info panel and is not looked up or added to any
         // list.
         Actor actor = new Actor();
         actor.name = reader.getInput().readUTF();
         actor.mp = reader.getInput().readInt();
         actor.maxMp = reader.getInput().readInt();
         actor.hp = reader.getInput().readInt();
         actor.maxHp = reader.getInput().readInt();
         actor.level = reader.getInput().readShort();
         actor.statPoints = reader.getInput().readShort();
         actor.appearance = reader.getInput().readShort();
         actor.heading = reader.getInput().readShort();
         short clanId;
         // Clan fields follow only when the clan id is zero or more; a negative id means no clan
         // data comes next.
         if ((clanId = reader.getInput().readShort()) >= 0) {
            actor.clan = new StatusInfo();
            actor.clan.id = clanId;
            actor.clan.iconId = reader.getInput().readShort();
            String rawText = reader.getInput().readUTF();
            String clanText = GameMidlet.convertText(rawText);
            actor.clan.text = clanText;
         }

         short[] parts = new short[reader.getInput().readByte()];

         for(int i = 0; i < parts.length; ++i) {
            // Every slot starts at -1, so slots without an item keep -1 when setParts is called.
            parts[i] = -1;
         }

         for(int i = 0; i < parts.length; ++i) {
            // A flag of 1 means an equipment item and then its part id follow; items are stored
            // under the slot index as a string key.
            if (reader.getInput().readByte() == 1) {
               InfoPanel2 item = readEquipItem(reader);
               actor.equipped.put(new StringBuffer().append(i).toString(), item);
               parts[i] = reader.getInput().readShort();
            }
         }

         actor.setParts(parts);
         // The outfit short is always read but is applied only when the flag is 0.
         byte outfitFlag = reader.getInput().readByte();
         short outfit = reader.getInput().readShort();
         if (outfitFlag == 0) {
            actor.outfit = outfit;
         }

         FormationPanel panel;
         GameState.show(panel = new FormationPanel(actor));
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void loadConfig(PacketReader reader) {
      try {
         byte[] data = new byte[reader.getInput().available()];
         reader.getInput().read(data);
         // The remaining bytes of the packet are passed whole to the config loader.
         ConfigData.load(data, true);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void updateExp(PacketReader reader) {
      try {
         GameScreen.player.exp = reader.getInput().readInt();
      } catch (Exception e) {
      }
   }

   public static void setWeather(PacketReader reader) {
      // When weather is turned off, the packet is not read at all.
      if (!GameState.weatherOff) {
         try {
            byte weatherType = reader.getInput().readByte();
            byte strength = reader.getInput().readByte();
            new StringBuffer("set weather=").append(weatherType).toString();
            // A negative type removes the current weather; otherwise a new Weather is created with
            // the received strength.
            if (weatherType < 0) {
               GameScreen.weather = null;
            } else {
               GameScreen.weather = new Weather(weatherType, strength);
            }
         } catch (Exception e) {
         }

      }
   }
}
