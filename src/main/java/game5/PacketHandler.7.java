/*
 * Decodes server packets into client UI and game state. Each handler reads fields from the
 * packet's input stream in a fixed order and usually branches on a leading type, action or side
 * byte. Results go into shared static holders such as DropTables, ChatState, ShopState, RoomState
 * and DialogState, which are created when a branch first needs one. Item records are rebuilt from
 * a template looked up by type and id, copying its id, variant, quality and tier with a quantity
 * from the packet or a fixed one. Every handler that reads a packet catches Exception, so a short
 * or malformed packet stops it partway and keeps whatever state was already written.
 */
package game5;

import game5.com.silvershield.onepiece.CommandList;
import game5.com.silvershield.onepiece.GameMidlet;
import game5.com.silvershield.onepiece.TextRenderer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class PacketHandler extends BaseHandler {
   public static Button firstButton;
   public static Button secondButton;
   public static Button thirdButton;
   /**
    * Overwritten by each type-1 menu packet with the short that follows the quest id.
    */
   public static short pendingValue;
   /**
    * Raw remaining bytes of the latest packet passed to storeRawData; each call replaces the
    * array.
    */
   public static byte[] mapData;

   /**
    * Reads one type byte, so only one of the separate if blocks below runs. Types 2 to 6 write to
    * DropTables.instance without a null check, which depends on the creation step just below.
    */
   public final void handleMenu(Packet a_packet) {
      try {
         byte dropType = a_packet.getInput().readByte();
         // Every type except 7 creates DropTables on demand here. Type 7 skips this because its
         // own branch always builds and shows a fresh instance.
         if (dropType != 7 && DropTables.instance == null) {
            DropTables.instance = new DropTables((byte)5);
         }

         if (dropType == 0) {
            String dialogMessage = a_packet.getInput().readUTF();
            Game.showMessage(dialogMessage);
         }

         // A type-1 packet carries the text, an int reward, a short id and one more short, in that
         // order.
         if (dropType == 1) {
            String questDescription = a_packet.getInput().readUTF();
            int xpReward = a_packet.getInput().readInt();
            short questId = a_packet.getInput().readShort();
            pendingValue = a_packet.getInput().readShort();
            CommandList questMenu = new CommandList();
            // Buttons are added only for positive values, so with xpReward 0 and questId 0 the
            // dialog offers just the close button.
            if (xpReward > 0) {
               // The label is the number as decimal text, e.g. a reward of 250 shows "250".
               Button xpBtn = new Button("" + xpReward, 1, 1, this);
               xpBtn.setIcon(iconSheet, 1, 0, 0);
               questMenu.add(xpBtn);
            }

            if (questId > 0) {
               Button questBtn = new Button("" + questId, 1, 2, this);
               questBtn.setIcon(iconSheet, 1, 1, 0);
               questMenu.add(questBtn);
            }

            questMenu.add(new Button(Strings.closeLabel, 1, 0, this));
            Game.showDialog(questDescription, questMenu, false);
         }

         // Types 2 and 3 differ only in the status they store, 1 or 2, beside the message.
         if (dropType == 2) {
            String itemName = a_packet.getInput().readUTF();
            DropTables.instance.message = itemName;
            DropTables.instance.status = 1;
         }

         if (dropType == 3) {
            String itemDescription = a_packet.getInput().readUTF();
            DropTables.instance.message = itemDescription;
            DropTables.instance.status = 2;
         }

         if (dropType == 4) {
            ItemSlot weaponSlot = null;
            // The short is looked up as a type-3 entry in Commander.itemTable. If there is no
            // entry, slot 0 is left as it was but the view below still refreshes.
            weaponSlot = ItemSlot.find((byte)3, a_packet.getInput().readShort(), Commander.itemTable);
            if (weaponSlot != null) {
               ItemSlot worldWeapon = null;
               // A new slot is built with quantity fixed at 1, so slot 0 does not share the table
               // entry.
               worldWeapon = new ItemSlot((byte)3, weaponSlot.id, weaponSlot.variant, (short)1, weaponSlot.quality, weaponSlot.tier);
               DropTables.slots[0] = worldWeapon;
               // Recalculation runs only when a weapon was placed.
               DropTables.recalculate();
            }

            DropTables.instance.refresh();
         }

         if (dropType == 5) {
            byte itemType = a_packet.getInput().readByte();
            // The id is read before the branch in both cases, so the stream stays aligned even
            // when itemType 0 ignores it.
            short petId = a_packet.getInput().readShort();
            if (itemType == 0) {
               DropTables.slots[1] = null;
               DropTables.rate = 1;
            } else {
               ItemSlot petPotion = null;
               petPotion = ItemSlot.find((byte)7, petId, Commander.itemTable);
               if (petPotion != null) {
                  // Kind 4 sets rate 10 and kind 2 sets rate 20. Any other kind keeps the previous
                  // rate but still fills slot 1, and an unknown id changes neither.
                  if (petPotion.kind == 4) {
                     DropTables.rate = 10;
                  } else if (petPotion.kind == 2) {
                     DropTables.rate = 20;
                  }

                  ItemSlot petSlot = null;
                  petSlot = new ItemSlot((byte)7, petPotion.id, petPotion.variant, (short)1, petPotion.quality, petPotion.tier);
                  DropTables.slots[1] = petSlot;
               }
            }

            DropTables.instance.refresh();
         }

         // Works like type 5 but for slot 2 and without touching the rate.
         if (dropType == 6) {
            byte statusType = a_packet.getInput().readByte();
            short potionId = a_packet.getInput().readShort();
            if (statusType == 0) {
               DropTables.slots[2] = null;
            } else {
               ItemSlot potion2 = null;
               potion2 = ItemSlot.find((byte)7, potionId, Commander.itemTable);
               if (potion2 != null) {
                  ItemSlot potionSlot2 = null;
                  potionSlot2 = new ItemSlot((byte)7, potion2.id, potion2.variant, (short)1, potion2.quality, potion2.tier);
                  DropTables.slots[2] = potionSlot2;
               }
            }

            DropTables.instance.refresh();
         }

         if (dropType == 7) {
            DropTables.instance = new DropTables((byte)5);
            DropTables.instance.show(Game.screen);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The first byte picks the mode: 0 works on ChatState and the DropTables slots, 1 works on
    * ShopState. Any other value reads nothing more.
    */
   public final void handleStore(Packet a_packet) {
      try {
         byte dropType = a_packet.getInput().readByte();
         if (dropType == 0) {
            try {
               byte tradeAction = a_packet.getInput().readByte();
               // Action 3 replaces ChatState itself, so only the other actions need the on-demand
               // creation.
               if (tradeAction != 3 && ChatState.instance == null) {
                  ChatState.instance = new ChatState((byte)0);
               }

               if (tradeAction == 0) {
                  short itemId = a_packet.getInput().readShort();
                  byte itemType = a_packet.getInput().readByte();
                  short quantity = a_packet.getInput().readShort();
                  ItemSlot template = null;
                  template = ItemSlot.find(itemType, itemId, Commander.itemTable);
                  if (template != null) {
                     byte quality = template.quality;
                     // Only type-3 items keep their template quality; every other type is forced
                     // to 5. For example, a type-7 template of quality 2 becomes quality 5.
                     if (itemType != 3) {
                        quality = 5;
                     }

                     ItemSlot ownSlot = null;
                     ownSlot = new ItemSlot(itemType, template.id, template.variant, quantity, quality, template.tier);
                     DropTables.slots[0] = ownSlot;
                     // Slot 1 holds the item that action 1 adds, so clearing it here drops any
                     // earlier one.
                     DropTables.slots[1] = null;
                  }
               } else if (tradeAction == 1) {
                  // The message is stored before the template lookup, so it is kept even when the
                  // item id is unknown.
                  String partnerMessage = a_packet.getInput().readUTF();
                  ChatState.instance.message = partnerMessage;
                  short itemId = a_packet.getInput().readShort();
                  byte itemType = a_packet.getInput().readByte();
                  short quantity = a_packet.getInput().readShort();
                  ItemSlot template = null;
                  template = ItemSlot.find(itemType, itemId, Commander.itemTable);
                  if (template != null) {
                     byte quality = template.quality;
                     if (itemType != 3) {
                        quality = 5;
                     }

                     ItemSlot partnerSlot = null;
                     partnerSlot = new ItemSlot(template.type, template.id, template.variant, quantity, quality, template.tier);
                     DropTables.slots[1] = partnerSlot;
                     // The highlight and status 1 are set only when the template was found.
                     DropTables.slots[1].highlighted = true;
                     ChatState.instance.status = 1;
                  }
               } else if (tradeAction == 3) {
                  ChatState.instance = new ChatState((byte)0);
                  ChatState.instance.show(Game.screen);
               } else if (tradeAction == 2) {
                  String tradeMessage = a_packet.getInput().readUTF();
                  Game.showMessage(tradeMessage);
               }
            } catch (Exception e) {
            }
         } else if (dropType == 1) {
            try {
               byte shopAction;
               // Action 0 carries a title, a count byte, then that many records of id, type and
               // quantity.
               if ((shopAction = a_packet.getInput().readByte()) == 0) {
                  String shopTitle = a_packet.getInput().readUTF();
                  byte itemCount;
                  // The count is a signed byte. Values of 128 and up arrive negative and make the
                  // array creation throw, which the catch below absorbs, so no shop is shown.
                  ItemSlot[] shopItems = new ItemSlot[itemCount = a_packet.getInput().readByte()];

                  for (int i = 0; i < itemCount; i++) {
                     // Each entry starts as an empty slot, so the array holds no nulls even when a
                     // template is missing.
                     shopItems[i] = new ItemSlot();
                     short itemId = a_packet.getInput().readShort();
                     byte itemType = a_packet.getInput().readByte();
                     short quantity = a_packet.getInput().readShort();
                     ItemSlot template = null;
                     // Only type 7 is looked up, in ItemSlot.catalog keyed by the id's decimal
                     // text (id 42 uses "42"). Other types keep the empty slot.
                     if (itemType == 7) {
                        template = (Item)ItemSlot.catalog.get(new StringBuilder().append(itemId).toString());
                     }

                     if (template != null) {
                        byte quality = template.quality;
                        if (itemType != 3) {
                           quality = 5;
                        }

                        shopItems[i] = new ItemSlot(itemType, template.id, template.variant, quantity, quality, template.tier);
                     }
                  }

                  // An existing ShopState is reused; its items and title are replaced before it is
                  // shown.
                  if (ShopState.instance == null) {
                     ShopState.instance = new ShopState();
                  }

                  ShopState.instance.setItems(shopTitle, shopItems);
                  ShopState.instance.show(Game.screen);
               } else if (shopAction == 1) {
                  Game.hideWaiting();
                  // The string is read and discarded only to move the stream to the item fields.
                  a_packet.getInput().readUTF();
                  short itemId = a_packet.getInput().readShort();
                  byte itemType = a_packet.getInput().readByte();
                  short quantity = a_packet.getInput().readShort();
                  ItemSlot template = null;
                  ItemSlot boughtItem = null;
                  if (itemType == 7) {
                     template = (Item)ItemSlot.catalog.get(new StringBuilder().append(itemId).toString());
                  }

                  if (template != null) {
                     byte quality = template.quality;
                     if (itemType != 3) {
                        quality = 5;
                     }

                     boughtItem = new ItemSlot(itemType, template.id, template.variant, quantity, quality, template.tier);
                  }

                  if (ShopState.instance == null) {
                     ShopState.instance = new ShopState();
                  }

                  // An item not found in the catalog is silently skipped.
                  if (boughtItem != null) {
                     ShopState.instance.addItem(boughtItem);
                  }
               } else if (shopAction == 2) {
                  String shopMessage = a_packet.getInput().readUTF();
                  Game.showMessage(shopMessage);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Action and side are always read first, so every packet has a side byte even for actions 0, 5
    * and 6, which ignore it. Side 0 writes to localSide and side 1 to remoteSide.
    */
   public final void handleFormation(Packet a_packet) {
      try {
         byte action = a_packet.getInput().readByte();
         byte side = a_packet.getInput().readByte();
         // Actions other than 0 create the room on demand; action 0 always builds a fresh one.
         if (action != 0 && RoomState.instance == null) {
            RoomState.instance = new RoomState((byte)6);
         }

         if (action == 0) {
            String roomName = a_packet.getInput().readUTF();
            RoomState.instance = new RoomState((byte)6);
            RoomState.instance.remoteSide.name = roomName;
            RoomState.instance.phase = 0;
            // The selection index is 0 when Game.hasSelection is true and -1 otherwise, and select
            // runs only for 0.
            if (Game.hasSelection()) {
               RoomState.instance.selectedIndex = 0;
            } else {
               RoomState.instance.selectedIndex = -1;
            }

            if (RoomState.instance.selectedIndex >= 0) {
               RoomState.instance.select(RoomState.instance.getSelection());
            }

            RoomState.instance.show(Game.screen);
         }

         if (action == 1) {
            byte itemType;
            // Item type 6 carries a gold int instead of an item record. A side other than 0 or 1
            // discards the gold.
            if ((itemType = a_packet.getInput().readByte()) == 6) {
               int gold = a_packet.getInput().readInt();
               if (side == 0) {
                  RoomState.instance.localSide.gold = gold;
               } else if (side == 1) {
                  RoomState.instance.remoteSide.gold = gold;
               }
            } else {
               // Change 1 reads a full record through a reader chosen by type (3, 7 or 4); other
               // types give null, so nothing happens. Change 0 carries only an id.
               byte change = a_packet.getInput().readByte();
               ItemSlot item = null;
               if (change == 1) {
                  if (itemType == 3) {
                     item = readArmor(a_packet);
                  }

                  if (itemType == 7) {
                     item = this.readPet(a_packet, false);
                  }

                  if (itemType == 4) {
                     item = this.readPotion(a_packet, false, itemType);
                  }
               } else if (change == 0) {
                  short itemId = a_packet.getInput().readShort();
                  // This placeholder is used only to match existing entries by id and type, so its
                  // other fields are zero.
                  item = new ItemSlot(itemType, itemId, (short)0, (short)1, (byte)0, (byte)0);
               }

               if (item != null) {
                  RoomState room = RoomState.instance;
                  Unit target;
                  // Here any side other than 0 goes to remoteSide, unlike the gold branch, which
                  // ignores sides other than 0 and 1.
                  if (side == 0) {
                     target = room.localSide;
                  } else {
                     target = room.remoteSide;
                  }

                  // change 0 removes every matching item, change 1 adds the item
                  if (change == 0) {
                     for (int i = 0; i < target.items.size(); i++) {
                        ItemSlot existing;
                        if ((existing = (ItemSlot)target.items.get(i)).id == item.id
                           && existing.type == item.type) {
                           target.items.remove(existing);
                           // Removing shifts later entries down by one, so the index steps back.
                           // With matches at 2 and 3, the item from 3 moves to 2, i drops to 1,
                           // and the loop checks 2 again instead of skipping it.
                           i--;
                        }
                     }
                  } else if (change == 1) {
                     target.items.add(item);
                  }

                  // Only changes on the local side trigger refreshOffer.
                  if (side == 0) {
                     room.refreshOffer();
                  }
               }
            }
         } else if (action == 3) {
            // Action 3 sets status 1 and action 4 sets status 2. Only the local side also calls
            // onReady or onConfirm.
            if (side == 0) {
               RoomState.instance.localSide.status = 1;
               RoomState.instance.onReady();
            } else if (side == 1) {
               RoomState.instance.remoteSide.status = 1;
            }
         } else if (action == 4) {
            if (side == 0) {
               RoomState.instance.localSide.status = 2;
               RoomState.instance.onConfirm();
            } else if (side == 1) {
               RoomState.instance.remoteSide.status = 2;
            }
         } else if (action == 2) {
            String sideMessage = a_packet.getInput().readUTF();
            if (side == 0) {
               RoomState.instance.localSide.message = sideMessage;
            } else if (side == 1) {
               RoomState.instance.remoteSide.message = sideMessage;
            }
         } else if (action == 5) {
            String closeMessage = a_packet.getInput().readUTF();
            // All open screens are closed before the message is shown, so the message comes after
            // the close.
            Game.screen.closeAll();
            Game.showMessage(closeMessage);
         } else if (action == 6) {
            short mailId = a_packet.getInput().readShort();
            String mailText = a_packet.getInput().readUTF();
            // The mail is posted with the id and text from the packet, a fixed kind byte and
            // Strings.mailTitle.
            Mail.post(mailId, (byte)4, mailText, Strings.mailTitle, 0);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * The type and message are read for every notice, but only type 0 carries a further short.
    * Types other than 0 to 2 read the message and do nothing.
    */
   public static void handleServerNotice(Packet a_packet) {
      try {
         byte noticeType = a_packet.getInput().readByte();
         String noticeMessage = a_packet.getInput().readUTF();
         if (noticeType == 0) {
            Game.showMessage(noticeMessage);
            short respawnMapId = a_packet.getInput().readShort();
            // The pending item uses type 4, id -1 and the short from the packet.
            Window.pendingItem = new ItemSlot((byte)4, (short)-1, respawnMapId);
            // The refresh flag is set only while the map scene is current; otherwise only
            // Window.pendingItem changes.
            if (Game.currentScene == Game.mapScene) {
               Window.needsRefresh = true;
            }
         }

         if (noticeType == 1) {
            // Type 1 closes open screens only in the map scene but shows the message in any scene.
            if (Game.currentScene == Game.mapScene) {
               Game.screen.closeAll();
            }

            Game.showMessage(noticeMessage);
         }

         if (noticeType == 2) {
            Game.showMessage(noticeMessage);
         }
      } catch (Exception e) {
      }
   }

   public final void handleChannelJoin(Packet a_packet) {
      try {
         short npcId = a_packet.getInput().readShort();
         Unit npc;
         // A missing or busy unit of kind 2 ends the handler before the text is read, leaving the
         // rest of the packet unread.
         if ((npc = Unit.find(npcId, (byte)2)) == null || npc.busy) {
            return;
         }

         String dialogText = a_packet.getInput().readUTF();
         // The text is split on the backspace character into pages; the index restarts at 0 and
         // only the first page opens here.
         Unit.dialogLines = TextRenderer.split(dialogText, "\b");
         Unit.dialogIndex = 0;
         CommandList options;
         (options = new CommandList()).add(new Button(Strings.acceptLabel, 3, npcId, this));
         Game.npcDialog.open(options, Unit.dialogLines[0], npcId, (byte)2, false, 2, false);
         return;
      } catch (Exception e) {
      }
   }

   public static void handleGameStart(Packet a_packet) {
      try {
         byte gameState = a_packet.getInput().readByte();
         // A positive state starts the mode; zero or a negative value stops it.
         if (gameState > 0) {
            // Both branches cancel the task keyed "999". The start branch then schedules id 999
            // again after resetting Commander's clock and showing the start dialog.
            Display2.tasks.cancel("999");
            BattleScreen.player.stopMoving();
            Commander.active = true;
            Commander.clock.reset();
            DialogData gameDialog = new DialogData(Strings.startTitle, (byte)0);
            gameDialog.setImage(getImage(0));
            Hud.show(gameDialog);
            Display2.schedule((short)999, Display2.tasks, (short)9000);
         } else {
            Commander.active = false;
            // The effect is placed 70 above the player's y position and uses the player's facing.
            BattleScreen.showEffect((short)84, 0, BattleScreen.player.posX, BattleScreen.player.posY - 70, (byte)BattleScreen.player.facing, BattleScreen.player);
            Display2.tasks.cancel("999");
         }
      } catch (Exception e) {
      }
   }

   /**
    * The packet holds a count byte. Each actor then has three shorts, passed as the first three
    * constructor arguments, followed by a frame count and that many frame shorts.
    */
   public static void handleEntityList(Packet a_packet) {
      try {
         byte packetCount = a_packet.getInput().readByte();

         for (int i = 0; i < packetCount; i++) {
            Actor npc = new Actor(a_packet.getInput().readShort(),
               a_packet.getInput().readShort(),
               a_packet.getInput().readShort(),
               0,
               (byte)2);
            byte frameCount = a_packet.getInput().readByte();
            // A zero or negative frame count skips the array and leaves the actor's frames
            // unchanged.
            if (frameCount > 0) {
               short[] frames = new short[frameCount];

               for (int j = 0; j < frames.length; j++) {
                  frames[j] = a_packet.getInput().readShort();
               }

               npc.frames = frames;
            }

            BattleScreen.actors.add(npc);
         }

         // After all actors are added, the list is searched from the start and only the first
         // actor whose typeId matches the player's linked actor is removed.
         if (BattleScreen.player.linkedActor != null) {
            for (int i = 0; i < BattleScreen.actors.size(); i++) {
               Actor actor;
               if ((actor = (Actor)BattleScreen.actors.get(i)).typeId == BattleScreen.player.linkedActor.typeId) {
                  BattleScreen.actors.remove(actor);
                  break;
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void autoSave() {
      try {
         // A save happens only when busyCount is at most zero and the player's actionState is 0.
         if (Commander.busyCount <= 0 && BattleScreen.player.actionState == 0) {
            Camera.getInstance().save();
         }
      } catch (Exception e) {
      }
   }

   public static void storeRawData(Packet a_packet) {
      try {
         // The array is sized to the stream's available count, so it takes everything left after
         // any earlier reads.
         mapData = new byte[a_packet.getInput().available()];
         a_packet.getInput().read(mapData);
      } catch (Exception e) {
      }
   }

   public static void saveLoginCredentials(Packet a_packet) {
      try {
         String loginData = a_packet.getInput().readUTF();
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream dataStream;
         (dataStream = new DataOutputStream(byteStream)).writeUTF(loginData);
         MathUtil.saveRecord("MAIN_frist_login", byteStream.toByteArray());
         dataStream.close();
         // After the new record is saved, the stored user and last-user records are deleted, and
         // the login fields and DataCache.lastUser are emptied.
         GameMidlet.deleteRecord("MAIN_user_pass");
         Game.loginScreen.userField.setText("");
         Game.loginScreen.passField.setText("");
         GameMidlet.deleteRecord("MAIN_user_last");
         DataCache.lastUser = "";
      } catch (Exception e) {
      }
   }

   public static void handleStringList(Packet a_packet) {
      try {
         short menuId = a_packet.getInput().readShort();
         String menuTitle = a_packet.getInput().readUTF();
         // The count is a signed byte; a negative count throws before any menu is built, so
         // Game.activeMenu keeps its old value.
         String[] entries = new String[a_packet.getInput().readByte()];

         for (int i = 0; i < entries.length; i++) {
            entries[i] = a_packet.getInput().readUTF();
         }

         // The menu id, title and entries are passed to Game.createMenu in the order they were
         // read.
         Game.activeMenu = Game.createMenu(entries, menuTitle, menuId);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleLoginSuccess(Packet a_packet) {
      try {
         String account = a_packet.getInput().readUTF();
         String password = a_packet.getInput().readUTF();
         // The account is saved before the first-login record is deleted and the message shown, so
         // a failure in those later steps still leaves it saved.
         DataCache.saveAccount(account, password);
         GameMidlet.deleteRecord("MAIN_frist_login");
         // Account and password appear on separate lines under Strings.accountCreated.
         Game.showMessage(Strings.accountCreated + "\n" + Strings.accountLabel + ": " + account + "\n" + Strings.passwordLabel + ": " + password);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void notifyPanels(Packet a_packet) {
      try {
         short itemId = a_packet.getInput().readShort();
         byte itemState = a_packet.getInput().readByte();
         // Outside the map scene the id and state are read and dropped; inside it, every panel
         // gets both.
         if (Game.currentScene == Game.mapScene) {
            for (int i = 0; i < Game.mapScene.panels.size(); i++) {
               ((Panel2)Game.mapScene.panels.get(i)).onItemChanged(itemId, itemState);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static void handleCounterUpdate(Packet a_packet) {
      try {
         byte counterType = a_packet.getInput().readByte();
         int counterValue = a_packet.getInput().readInt();
         // Types 0 to 3 each pick one of the four counters; any other type reads the value and
         // ignores it.
         if (counterType == 0) {
            Panel2.coinCounter.setValue(counterValue);
         }

         if (counterType == 1) {
            Panel2.gemCounter.setValue(counterValue);
         }

         if (counterType == 2) {
            Panel2.pointCounter.setValue(counterValue);
         }

         if (counterType == 3) {
            Panel2.ticketCounter.setValue(counterValue);
         }
      } catch (Exception e) {
      }
   }

   public static void handleShortArrayUpdate(Packet a_packet) {
      try {
         Unit unit;
         // Java evaluates arguments from left to right, so the short key is read before the byte.
         // If no unit matches, the rest of the packet is left unread.
         if ((unit = Unit.findByKey((int)a_packet.getInput().readShort(), a_packet.getInput().readByte())) != null) {
            short[] values = new short[a_packet.getInput().readByte()];

            for (int i = 0; i < values.length; i++) {
               values[i] = a_packet.getInput().readShort();
            }

            unit.values = values;
            // The linked actor gets the values only when its typeId equals the unit's own typeId.
            if (unit.linkedActor != null && unit.linkedActor.typeId == unit.typeId) {
               unit.linkedActor.applyValues(values, unit.direction);
            }

            // Panels refresh only while the map scene is current; the unit is updated in every
            // scene.
            if (Game.currentScene == Game.mapScene) {
               for (int i = 0; i < Game.mapScene.panels.size(); i++) {
                  ((Panel2)Game.mapScene.panels.get(i)).refresh();
               }
            }
         }
      } catch (Exception e) {
      }
   }

   public static void triggerAction() {
      // The trigger is sent only while Timer.current is zero or more.
      if (Timer.current >= 0) {
         Camera.getInstance().trigger((byte)3);
      }
   }

   /**
    * DialogState is created on demand. After the branch for the type, update runs with the type
    * for every value, including types that read nothing more.
    */
   public static void handleStatusUpdate(Packet a_packet) {
      try {
         byte statusType = a_packet.getInput().readByte();
         if (DialogState.instance == null) {
            DialogState.instance = new DialogState();
         }

         if (statusType == 3) {
            String npcName = a_packet.getInput().readUTF();
            byte npcKind = a_packet.getInput().readByte();
            // The NPC is built only to carry the name and kind; its other constructor values are
            // zeros.
            Npc npc = new Npc((short)0, (byte)0, npcName, 0, 0);
            npc.kind = npcKind;
            DialogState.instance.npc = npc;
            // frame layout depends on the NPC kind
            switch (npc.kind) {
               // Kinds 2 to 5 share a layout where the left and right frames are 2 and 3 past the
               // talk frame. For example, kind 3 uses 28, 30 and 31, and kind 1 uses 1, 3 and 4.
               // Any other kind keeps the constructor's frame values.
               case 1:
                  npc.baseFrame = 0;
                  npc.talkFrame = 1;
                  npc.blinkFrame = -1;
                  npc.leftFrame = 3;
                  npc.rightFrame = 4;
                  npc.effectId = -1;
                  break;
               case 2:
                  npc.baseFrame = 0;
                  npc.talkFrame = 24;
                  npc.blinkFrame = -1;
                  npc.leftFrame = 26;
                  npc.rightFrame = 27;
                  npc.effectId = 5;
                  break;
               case 3:
                  npc.baseFrame = 0;
                  npc.talkFrame = 28;
                  npc.blinkFrame = -1;
                  npc.leftFrame = 30;
                  npc.rightFrame = 31;
                  npc.effectId = 180;
                  break;
               case 4:
                  npc.baseFrame = 0;
                  npc.talkFrame = 32;
                  npc.blinkFrame = -1;
                  npc.leftFrame = 34;
                  npc.rightFrame = 35;
                  npc.effectId = 6;
                  break;
               case 5:
                  npc.baseFrame = 0;
                  npc.talkFrame = 36;
                  npc.blinkFrame = -1;
                  npc.leftFrame = 38;
                  npc.rightFrame = 39;
                  npc.effectId = 7;
                  break;
               default:
                  break;
            }
         } else if (statusType == 4) {
            // A reply byte of 0 sets accepted and any other value sets declined. Neither flag is
            // cleared here.
            if (a_packet.getInput().readByte() == 0) {
               DialogState.instance.accepted = true;
            } else {
               DialogState.instance.declined = true;
            }
         } else if (statusType == 6) {
            String dialogText = a_packet.getInput().readUTF();
            DialogState.instance.setText(dialogText);
         } else if (statusType == 0) {
            // Type 0 stores one short as the dialog value before update runs.
            DialogState.instance.value = a_packet.getInput().readShort();
         }

         DialogState.instance.update(statusType);
      } catch (Exception e) {
      }
   }

   public static void handleStatusText(Packet a_packet) {
      try {
         short unitId = a_packet.getInput().readShort();
         Unit unit;
         // The text is read only when a kind-2 unit with that id exists; otherwise the handler
         // ends without reading it.
         if ((unit = Unit.find(unitId, (byte)2)) != null) {
            unit.statusText = a_packet.getInput().readUTF();
         }
      } catch (Exception e) {
      }
   }
}
