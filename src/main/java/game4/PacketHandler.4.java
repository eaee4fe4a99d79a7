/*
 * Decodes server messages from a PacketReader's input stream and applies them to shared static
 * game state and UI: summons in PlayerUnit, actors found through Actor2.find, the battle scene in
 * BattleScreen2, and the App panels and dialogs. Each handler reads its fields in a fixed order,
 * so no read may be skipped, added or reordered without pulling the stream out of step with the
 * message layout. When a lookup finds no live actor or summon, the handlers skip the remaining
 * fields of that message. Every handler catches any Exception, so a short or malformed message can
 * leave state partly updated. Only handleBuffUpdate keeps per-instance state, in lastTick.
 */
package game4;

import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.EntityList;

public final class PacketHandler extends Assets {
	public static MenuItem currentMenu;
	/**
	 * Extra upward offset for floating HP/MP numbers; it is read before the increment, so
	 * successive updates use 0, 10, 20, then 0 again (10 to 20 to 30, which exceeds 20 and
	 * resets).
	 */
	private int lastTick;

	/**
	 * Reads a summon id, finds it in PlayerUnit.summons with kind 4, and stores the second short
	 * in its count. The second short is read only when the summon exists. A count of zero or less
	 * removes the summon and clears any slot cursor that shows a character with the same id.
	 */
	public static void handleMapChange(PacketReader reader) {
		try {
			short id = reader.input().readShort();
			Character summon = Character.find((byte) 4, id, PlayerUnit.summons);
			if(summon != null)
			{
				short mapIndex = reader.input().readShort();
				summon.count = mapIndex;
				if(summon.mode == 1 || summon.mode == 2)
				{
					ChatState.show(summon);
				}
				if(mapIndex <= 0)
				{
					BattleScreen2.player.activeSummon = null;
					BattleScreen2.player.activeSummonView = null;
					PlayerUnit.summons.remove(summon);
					// The alert flag is only cleared once the list shrinks below the threshold;
					// for example, a threshold of 5 and 4 remaining summons clears it.
					if(PlayerUnit.alertTriggered)
					{
						int newSize = PlayerUnit.summons.size();
						if(newSize < PlayerUnit.healthThreshold)
						{
							PlayerUnit.alertTriggered = false;
						}
					}
					// Cursors are matched by id rather than by reference, so any slot showing a
					// character with this id is emptied.
					for(int i=0; i<PlayerUnit.slots.length; i++)
					{
						for(int j=0; j<PlayerUnit.slots[i].length; j++)
						{
							Cursor cr = PlayerUnit.slots[i][j];
							if(cr.scene != null)
							{
								Character ch = cr.scene;
								if(ch.id == id)
								{
									cr.scene = null;
								}
							}
						}
					}
				}
			}
		} catch( Exception e ) {}
	}

	/**
	 * Reads an actor id and type, then HP, an HP delta and a display value. If the actor is the
	 * player, a nonzero display value floats above it as text. Type 1 actors carry no MP block, so
	 * the message length depends on actorType.
	 */
	public final void handleBuffUpdate(PacketReader reader) {
		try {
			short actorId = reader.input().readShort();
			byte actorType = reader.input().readByte();
			Actor2 actor = Actor2.find((int)actorId, actorType);
			if(actor != null && !actor.isRemoved())
			{
				actor.hp = reader.input().readInt();
				int delta = reader.input().readInt();
				int msgValue = reader.input().readInt();
				// A zero display value shows no text and also leaves hpDelta unchanged, although
				// the delta was still read.
				if(msgValue != 0)
				{
					String prefix = "";
					// Positive values get an explicit plus sign; negatives already carry a minus
					// from append, so 15 becomes "+15" and -7 stays "-7".
					prefix = new StringBuffer().append(msgValue).toString();
					if(msgValue > 0)
					{
						prefix = new StringBuffer("+").append(msgValue).toString();
					}
					actor.hpDelta = delta;
					if(actor == BattleScreen2.player)
					{
						// HP text sits 12 pixels left of the actor and three quarters of its
						// height above posY, minus lastTick; with height 52 the integer math gives
						// 52/4*3 = 39.
						BattleScreen2.addMessage(prefix,
						actor.posX-12, actor.posY-actor.height/4*3-lastTick, (byte)3);
					}
					// An actor in action state 4 has its action re-evaluated after the HP change.
					if(actor.actionState == 4)
					{
						actor.updateAction();
					}
				}
				for(int i=0; i<PlayerUnit.queueA.size(); i++)
				{
					Message msg = (Message)PlayerUnit.queueA.get(i);
					// Queued messages for this actor id are updated only when the actor type is 0.
					if((msg.actorId == actorId) && (actorType == 0))
					{
						msg.setPosition(delta,actor.hp,actor.maxHp);
					}
				}
				// The MP fields follow only for actor types other than 1; MP text is offset 12
				// pixels right, mirroring the HP text.
				if(actorType != 1)
				{
					actor.mp = reader.input().readInt();
					int mpDelta = reader.input().readInt();
					msgValue = reader.input().readInt();
					if(msgValue != 0)
					{
						String prefix = "";
						prefix = new StringBuffer().append(msgValue).toString();
						if(msgValue > 0)
						{
							prefix = new StringBuffer("+").append(msgValue).toString();
						}
						actor.mpDelta = mpDelta;
						if(actor == BattleScreen2.player)
						{
							BattleScreen2.addMessage(prefix,
							actor.posX+12, actor.posY-actor.height/4*3-lastTick, (byte)4);
						}
					}
				}
				// staggers the vertical offset of consecutive floating numbers
				lastTick += 10;
				if(lastTick > 20)
				{
					lastTick = 0;
				}
			}
		} catch( Exception e ) {}
	}

	/**
	 * Despite the name, this updates the status, balance and status level of a type-0 actor. For
	 * the player it also switches the status bar label, notifies the controller in game mode 1 and
	 * posts a chat notice. When no live actor is found, the trailing short and flag byte are left
	 * unread.
	 */
	public static void handleEntityRemove(PacketReader reader) {
		try
		{
			short entityId = reader.input().readShort();
			byte status = reader.input().readByte();
			byte balance = reader.input().readByte();
			byte statusLevel = reader.input().readByte();
			Actor2 npc = Actor2.find(entityId, (byte)0);
			if(npc != null && !npc.isRemoved())
			{
				byte oldStatus = npc.status;
				npc.status = status;
				npc.balance = balance;
				npc.statusLevel = statusLevel;

				if(npc == BattleScreen2.player)
				{
					// The label defaults to the on text and is overwritten with the off text when
					// the new status is 0.
					App.mainScreen.statusBar.text = Text.modeOnLabel;

					if(status == 0)
					{
						App.mainScreen.statusBar.text = Text.modeOffLabel;
					}
					if(Collision.gameMode == 1)
					{
						Controller.instance().update(status,(byte)1);
					}
					// An on notice is posted when the previous status was 0; otherwise an off
					// notice is posted when the new status is 0. A change between two nonzero
					// statuses posts nothing.
					if(oldStatus == 0)
					{
						ChatState.show(Text.modeOnMessage, Defaults.chatColor);
					}
					else if(status == 0)
					{
						ChatState.show(Text.modeOffMessage, Defaults.chatColor);
					}
				}

				// This short is read and discarded so that the flag byte after it is taken from
				// the right position.
				reader.input().readShort();
				npc.statusFlag = reader.input().readByte();
			}

		} catch(Exception e)
		{e.printStackTrace();}
	}

	/**
	 * Replaces PlayerUnit.pendingSkillIds with a byte-counted list of shorts. The count is a
	 * signed byte, so a count above 127 is negative; creating the array then throws and the old
	 * array stays in place.
	 */
	public static void loadSlotIds(PacketReader reader) {
		try {
			int num = reader.input().readByte();
			PlayerUnit.pendingSkillIds = new short[num];
			for( int i = 0; i < num; i++ )
			{
				short id = reader.input().readShort();
				PlayerUnit.pendingSkillIds[i] = id;
			}
		} catch(Exception e) {}
	}

	/**
	 * Reads an action kind, an actor id and type, and a delay, then dispatches on the kind. Kinds
	 * 2, 4, 5, 6, 8 and 9 read further fields. An unknown kind or a missing actor consumes nothing
	 * more.
	 */
	public final void handleEntityAction(PacketReader reader) {
		try
		{
			byte equipType = reader.input().readByte();
			short fx_id = reader.input().readShort();
			byte _id = reader.input().readByte();
			short delay_effect = reader.input().readShort();
			Actor2 npc = Actor2.find((int)fx_id, _id);
			if(npc == null || npc.isRemoved())
			{
				return;
			}
			switch(equipType)
			{
			case 0:
				{
					if(npc == BattleScreen2.player)
					{
						// For the player, a damage number is shown with code 13 when menu 13 is
						// selected, otherwise with code 19 when maxHp is 20.
						if(BattleScreen2.selectedMenu == 13)
						{
							BattleScreen2.showDamageNumber(13, 0);
						}
						else if(BattleScreen2.player.maxHp == 20)
						{
							BattleScreen2.showDamageNumber(19, 0);
						}
						// Category 3 summons whose ownerKey equals the player's maxHp have every
						// cast-kind skill slot set to state 4.
						for(int i=0; i<PlayerUnit.summons.size(); i++)
						{
							Character s3 = (Character)PlayerUnit.summons.get(i);
							if(s3.category == 3)
							{
								if(s3.ownerKey == BattleScreen2.player.maxHp)
								{
									for(int j=0; j<s3.skillSlots.size(); j++)
									{
										Slot sl = (Slot)s3.skillSlots.get(j);
										if(sl.kind == Slot.castKind)
										{
											sl.state = 4;
										}
									}
								}
							}
						}
					}
					BattleScreen2.spawnEffect((short) 28, 0, npc.posX, npc.posY, npc.effectFile, npc.effectIndex, (byte)npc.direction, npc);
				}
				break;
			case 1:
				{
					if(npc == BattleScreen2.player)
					{
						// The main screen is refreshed only while the menu or shop panel is the
						// current panel.
						if(App.currentPanel == App.menuPanel ||App.currentPanel == App.shopPanel)
						{
							App.mainScreen.refresh();
						}
					}
					npc.setAction((byte)3, (short) 0xa5, (short) 0);
				}
				break;
			case 2:
				// grid coordinates are scaled to pixels
				short target_x = (short) (reader.input().readShort() * 24);
				short target_y = (short) (reader.input().readShort() * 24);

				npc.posX = target_x;
				npc.posY = target_y;
				// The delay from the header is applied only here and in kinds 4 and 5.
				npc.setAction((byte)3, (short) 0x11, delay_effect);

				break;
			case 3:
				{
					BattleScreen2.spawnEffect((short) 46, 0, npc.posX, npc.posY, npc.effectFile, npc.effectIndex, (byte)npc.direction, npc);
				}
				break;
			case 4:
				{
					// Kinds 4 and 5 take the effect file and index from the message instead of
					// from the actor.
					short spell_file = reader.input().readShort();
					byte spell_index = reader.input().readByte();
					BattleScreen2.spawnEffect((short) 96, 0, npc.posX, npc.posY, spell_file, spell_index, (byte)npc.direction, npc, delay_effect);
				}
				break;
			case 5:
				{
					short spell_file = reader.input().readShort();
					byte spell_index = reader.input().readByte();
					BattleScreen2.spawnEffect((short) 97, 0, npc.posX, npc.posY, spell_file, spell_index, (byte)npc.direction, npc, delay_effect);
				}
				break;
			case 6:
				{
					// Kind 6 reads a second actor; the effect plays at that target's position, and
					// the acting actor is stopped even when the target is not found.
					Actor2 target = Actor2.find((int)reader.input().readShort(), reader.input().readByte());
					if(target != null)
					{
						BattleScreen2.spawnEffect((short) 101, 0, target.posX, target.posY, target.effectFile, target.effectIndex, (byte)0, npc);
					}
					npc.stopAction();
				}
				break;
			case 7:
				{
					BattleScreen2.spawnEffect((short) 101, 0, npc.posX, npc.posY, npc.effectFile, npc.effectIndex, (byte)0, npc);
				}
				break;
			case 8:
				{
					// Kinds 8 and 9 read one extra byte and pass it as the effect's second
					// argument.
					int u_id = reader.input().readByte();
					BattleScreen2.spawnEffect((short) 0x68, u_id, npc.posX, npc.posY, npc.effectFile, npc.effectIndex, (byte)0, npc);
				}
				break;
			case 9:
				{
					int u_id = reader.input().readByte();
					BattleScreen2.spawnEffect((short) 0x69, u_id, npc.posX, npc.posY, npc.effectFile, npc.effectIndex, (byte)0, npc);
				}
				break;
			case 10:
				{
					BattleScreen2.spawnEffect((short) 0x6a, 0, npc.posX, npc.posY, npc.effectFile, npc.effectIndex, (byte)0, npc);
				}
				break;
			case 11:
				{
					BattleScreen2.spawnEffect((short) 115, 0, npc.posX, npc.posY, 0, (byte)0, npc);
				}
				break;
			}
		} catch(Exception e) { e.printStackTrace();}
	}

	/**
	 * Builds Monster2 entities from a byte-counted list and adds each one to the battle screen.
	 * Each record has an id, three UTF strings, two shorts and five bytes, followed by a tail
	 * whose layout depends on spawn_type. An exception partway through keeps the entities already
	 * added.
	 */
	public static void loadItemTemplates(PacketReader reader) {
		try {
			int item_count = reader.input().readByte();
			for( int i = 0; i < item_count; i++ )
			{
				short db_id = reader.input().readShort();
				String name = reader.input().readUTF();
				String type = reader.input().readUTF();
				String desc = reader.input().readUTF();

				short unit_glo = reader.input().readShort();
				short unit_type = reader.input().readShort();
				byte is_nguyet = reader.input().readByte();
				byte lv_hp = reader.input().readByte();
				byte team = reader.input().readByte();
				byte is_boss = reader.input().readByte();
				byte spawn_type = reader.input().readByte();

				Monster2 mon= new Monster2(name,type, db_id, unit_glo,unit_type,team,is_boss,spawn_type);
				mon.variant=is_nguyet;
				mon.description=desc;
				mon.level = lv_hp;
				// A nonzero spawn type reads graphic and reference ids, fixes the size at 26 by 52
				// (width 100 in game mode 4), and then reads a flagged skill list.
				if(spawn_type != 0)
				{
					mon.graphicId = reader.input().readShort();
					mon.refId = reader.input().readShort();

					mon.height = 52;
					mon.width = 26;
					if(Collision.gameMode == 4)
					{
						mon.width = 100;
					}
					byte hp_mp_count = reader.input().readByte();
					// Every entry starts as -1 and a short follows only when its flag is 1; for
					// example, a count of 3 with flags 1, 0, 1 gives [a, -1, b] and consumes two
					// shorts.
					short skills[] = new short[hp_mp_count];
					for (int j=0; j<skills.length; j++)
					{
						skills[j] = -1;
					}
					for(int j=0; j<hp_mp_count; j++)
					{
						byte skill_flag = reader.input().readByte();
						if(skill_flag == 1)
						{
							skills[j] = reader.input().readShort();
						}
					}
					mon.setSkills(skills);
				}
				else
				{
					// Spawn type 0 carries HP and MP bytes instead of a skill list.
					byte hp = reader.input().readByte();
					byte mp = reader.input().readByte();
					mon.setStats(hp, mp);
				}

				// The flags are set before the entity is added, and initialize runs only after
				// addEntity.
				mon.pending = false;
				mon.active = true;

				BattleScreen2.addEntity(mon);
				mon.initialize();
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Reads a menu type, caption, shop type and record count, then decodes the records in the
	 * layout for that shop type into a list. It builds a fresh shop panel, fills its pages and
	 * shows it. For an unrecognised shop type the list stays empty and the records are not read.
	 */
	public final void openShop(PacketReader reader) {
		try {
			byte menuType = reader.input().readByte();
			String caption = reader.input().readUTF();
			byte shopType = reader.input().readByte();
			short s_slot = reader.input().readShort();
			EntityList ll_items = new EntityList();
			if(shopType == 4 || shopType == 8)
			{
				for(int i=0; i<s_slot; i++)
				{
					Character item = readStackable(reader,true, shopType);
					if(item != null)
					{
						// A price of zero or less falls back to the secondary price and currency,
						// even when the secondary price is also zero.
						if(item.price > 0)
						{
							String prd = Text.priceLabel+" "+item.price+" "+Text.currencyName;
							item.setLabel(prd, (byte)5);
						}
						else
						{
							String prd = Text.priceLabel+" "+item.secondaryPrice+" "+Text.secondaryCurrencyName;
							item.setLabel(prd, (byte)5);
						}
						ll_items.add(item);
					}
				}
			}
			else if(shopType == 3)
			{
				for(int i=0; i<s_slot; i++)
				{
					Character equip = readEquipment(reader);
					// The currency byte and price are read even when the equipment decodes to
					// null, which keeps later records aligned; currency 0 means the main currency
					// and any other value means the secondary one.
					byte currencyType = reader.input().readByte();
					int price = reader.input().readInt();
					if(equip != null)
					{
						equip.price = price;
						String prd = Text.priceLabel+" "+equip.price+" "+
						(currencyType==0?Text.currencyName:Text.secondaryCurrencyName);
						equip.setLabel(prd, (byte)5);
						ll_items.add(equip);
					}
				}
			}
			else if(shopType == 7)
			{
				for(int i=0; i<s_slot; i++)
				{
					Character spell = readSlot(reader,true);
					if(spell != null)
					{
						if(spell.price > 0)
						{
							String prd = Text.priceLabel+" "+spell.price+" "+Text.currencyName;
							spell.setLabel(prd, (byte)5);
						}
						else
						{
							String prd = Text.priceLabel+" "+spell.secondaryPrice+" "+Text.secondaryCurrencyName;
							spell.setLabel(prd, (byte)5);
						}
						ll_items.add(spell);
					}
				}
			}
			else if(shopType == 102)
			{
				for(int i=0; i<s_slot; i++)
				{
					// Each trait record is followed by an int price and a short secondary price. A
					// free trait is marked current when the player's trait at its traitSlot has
					// the same value, and available otherwise.
					Character item = readTrait(reader);
					int price = reader.input().readInt();
					short secondaryPrice = reader.input().readShort();
					if(item != null)
					{
						item.price = price;
						item.secondaryPrice = secondaryPrice;
						if(item.price > 0)
						{
							String prd = Text.priceLabel+" "+item.price+" "+Text.currencyName;
							item.setLabel(prd, (byte)5);
						}
						else if(item.secondaryPrice > 0)
						{
							String prd = Text.priceLabel+" "+item.secondaryPrice+" "+Text.secondaryCurrencyName;
							item.setLabel(prd, (byte)5);
						}
						else
						{
							boolean nqH = false;
							if( BattleScreen2.player.traits != null )
							{
								// The loop only locates index traitSlot, so a slot outside the
								// player's trait array, or a null array, leaves the trait marked
								// available.
								for(int j=0; j<BattleScreen2.player.traits.length; j++)
								{
									if(j == item.traitSlot)
									{
										if(item.traitValue == BattleScreen2.player.traits[j])
										{
											item.setLabel(Text.currentLabel, (byte)4);
											item.displayState = 1;
											nqH = true;
										}
									}
								}
							}
							if(!nqH)
							{
								item.setLabel(Text.availableLabel, (byte)1);
								item.displayState = 1;
							}
						}
						ll_items.add(item);
					}
				}
				Controller.instance().reset();
			}
			else if(shopType == 103)
			{
				for(int i=0; i<s_slot; i++)
				{
					Character item = readSpecial(reader);
					int price = reader.input().readInt();
					short secondaryPrice = reader.input().readShort();
					if(item != null)
					{
						item.price = price;
						item.secondaryPrice = secondaryPrice;
						if(item.price > 0)
						{
							String prd = Text.priceLabel+" "+item.price+" "+Text.currencyName;
							item.setLabel(prd, (byte)5);
						}
						else if(item.secondaryPrice > 0)
						{
							String prd = Text.priceLabel+" "+item.secondaryPrice+" "+Text.secondaryCurrencyName;
							item.setLabel(prd, (byte)5);
						}
						else
						{
							// A free entry is current when its templateId matches the player's
							// refId, and available otherwise.
							if(item.templateId == BattleScreen2.player.refId)
							{
								item.setLabel(Text.currentLabel, (byte)4);
								item.displayState = 4;
							}
							else
							{
								item.setLabel(Text.availableLabel, (byte)1);
								item.displayState = 1;
							}
						}
						ll_items.add(item);
					}
				}
			}
			else if(shopType == 105)
			{
				for(int i=0; i<s_slot; i++)
				{
					Character item = readQuest(reader);
					int price = reader.input().readInt();
					short secondaryPrice = reader.input().readShort();
					if(item != null)
					{
						item.price = price;
						item.secondaryPrice = secondaryPrice;
						if(item.price > 0)
						{
							String prd = Text.priceLabel+" "+item.price+" "+Text.currencyName;
							item.setLabel(prd, (byte)5);
						}
						else if(item.secondaryPrice > 0)
						{
							String prd = Text.priceLabel+" "+item.secondaryPrice+" "+Text.secondaryCurrencyName;
							item.setLabel(prd, (byte)5);
						}
						else
						{
							// -1 is checked only after both price tests fail, so a -1 price with a
							// zero secondary price marks the entry unavailable.
							if(item.price == -1)
							{
								item.setLabel(Text.unavailableLabel, (byte)6);
								item.displayState = 6;
							}
							else if(item.id == PlayerUnit.lastKey)
							{
								item.setLabel(Text.currentLabel, (byte)4);
								item.displayState = 4;
							}
							else
							{
								item.setLabel(Text.availableLabel, (byte)1);
								item.displayState = 1;
							}
						}
						ll_items.add(item);
					}
				}
			}
			else if(shopType == 107)
			{
				for(int i=0; i<s_slot; i++)
				{
					// Shop type 107 records are read field by field into an Npc; the price is sent
					// as a short, and no secondary price is read.
					short course = reader.input().readShort();
					short id = reader.input().readShort();
					String name = reader.input().readUTF();
					String balance = reader.input().readUTF();
					int price = reader.input().readShort();
					Character ph = new Npc(course, id, name, balance, (short)price);

					if(ph.price > 0)
					{
						String prd = Text.priceLabel+" "+ph.price+" "+Text.currencyName;
						ph.setLabel(prd, (byte)5);
					}
					else if(ph.secondaryPrice > 0)
					{
						String prd = Text.priceLabel+" "+ph.secondaryPrice+" "+Text.secondaryCurrencyName;
						ph.setLabel(prd, (byte)5);
					}
					ll_items.add(ph);
				}
			}
			// Stays null for the bank menu, which builds a TradeWindow instead of a ShopMenu.
			Screen ms = null;
			// Each call replaces App.shopPanel with a new panel.
			App.shopPanel = new DialogPanel(Resources.skin,(byte) 0);
			EntityList ee = new EntityList();
			// Menu type 110 puts the extras panel first. Other menus put the inventory page first
			// unless the shop type is 107, which gets no leading page but still sets the extra-tab
			// flag.
			if(menuType == 110)
			{
				App.shopPanel.hasExtraTab = true;
				App.extrasPanel = new InfoPanel(Text.extrasTitle, PlayerUnit.extras, (byte)4, Resources.skin);
				App.extrasPanel.layout();
				ee.add(App.extrasPanel);
			}
			else if(shopType!=107)
			{
				ee.add(App.inventoryPage);
			}
			else
			{
				App.shopPanel.hasExtraTab = true;
			}
			// Menu type 99 opens the bank: the inventory switches to mode 2, and a TradeWindow
			// over PlayerUnit.reserves gets its menu items, most stored in static fields. Other
			// menus use mode 1 and a ShopMenu over the decoded list.
			if(menuType == 99)
			{
				App.inventoryPage.setMode((byte)2);
				// bank
				TradeWindow tw = new TradeWindow(caption,PlayerUnit.reserves,Resources.skin);

				new MenuItem(Text.bankLabel,2,tw);

				TradeWindow.transferItem = new MenuItem(Text.transferLabel,4,tw);
				TradeWindow.transferBackItem = new MenuItem(Text.transferLabel,11,tw);
				TradeWindow.dropItem = new MenuItem(Text.dropLabel,7,tw);
				TradeWindow.infoItem = new MenuItem(Text.infoLabel,9,tw);
				tw.backItem = new MenuItem(Text.backLabel,10,tw);
				ee.add(tw);
				// end bank
			}
			else
			{
				App.inventoryPage.setMode((byte)1);

				ShopMenu sym = new ShopMenu(caption,ll_items,menuType,Resources.skin);
				ms = sym;
				ms.layout();

				ee.add(ms);
			}
			new StringBuffer(">>>>>>>>>>typeshop=").append(menuType).toString();
			App.shopPanel.setPages(ee);
			// Button mode 1 applies to every shop type except 107, which uses mode 0.
			if(shopType!=107)
			{
				App.shopPanel.buttonMode = 1;
			}
			else
			{
				App.shopPanel.buttonMode = 0;
			}
			App.shopPanel.setParent(App.mainScreen);
			// The tab index counts into the page list; for an ordinary shop the pages are
			// [inventoryPage, ShopMenu], so tab 1 opens the goods.
			if(menuType == 99)
			{
				App.shopPanel.selectedTab = 0;
			}
			else
			{
				App.shopPanel.selectedTab = 1;
			}
			App.shopPanel.show();
			// Menu type 101 refreshes the shop menu once more after the panel is shown.
			if(menuType == 101 && ms != null)
			{
				ms.refresh();
			}
		} catch(Exception e) {e.printStackTrace();}
	}

	/**
	 * Reads an option, id, flag, caption and an item count. Each item starts with its text, and
	 * options 1, 3, 4, 5 and 6 append extra fields. Option 2 opens the list dialog with an empty
	 * caption and sets its mode to the flag; other options open it with type 4 for option 1 and
	 * type 2 otherwise.
	 */
	public final void openMenu(PacketReader reader) {
		try {
			byte option = reader.input().readByte();
			short id = reader.input().readShort();
			byte flag = reader.input().readByte();
			String caption = reader.input().readUTF();
			byte slots = reader.input().readByte();

			EntityList list = new EntityList();
			for(int i=0; i<slots; i++)
			{
				String text = reader.input().readUTF();
				MenuItem mi = new MenuItem(text,null);
				if(option == 1)
				{
					byte state = reader.input().readByte();
					byte stateIcon = reader.input().readByte();

					// A negative state leaves the item without a task icon, but the state icon is
					// always set.
					if( option == 1 && state >=0 )
					{
						mi.setIcon(Assets.taskIcons, 1, state, 0);
					}
					mi.setStateIcon(Assets.iconForState(stateIcon));
				}
				else if(option == 3)
				{
					short itemId = reader.input().readShort();
					byte uiType = reader.input().readByte();
					Character itemdata = null;
					if(uiType == 7)
					{
						// Templates are keyed by the decimal text of the id, so id 42 is looked up
						// as "42"; any uiType other than 7 attaches no item, although both fields
						// are still read.
						itemdata = (ItemTemplate)Character.templates.get(new StringBuffer().append(itemId).toString());
					}
					if(itemdata != null)
					{
						mi.setItem(new Character(uiType,itemdata.templateId,(short) 0));
					}
				}
				else if(option == 4)
				{
					short skillId = reader.input().readShort();
					mi.setItem(new Character((byte)104,skillId,(short) 0));
				}
				else if(option == 5)
				{
					short skillId = reader.input().readShort();
					// Options 5 and 6 pass the loop index as the item's second constructor
					// argument, so each item records its list position.
					mi.setItem(new Character((byte)100,(short)i,skillId,(short) 0, (byte)0, (byte)0));
				}
				else if(option == 6)
				{
					short itemId = reader.input().readShort();
					byte uiType = reader.input().readByte();
					mi.setItem(new Character((byte)100,(short)i,itemId,(short) 0, (byte)0, (byte)0));
					// Option 6 uses its type byte for the state icon rather than for a template
					// lookup.
					mi.setStateIcon(Assets.iconForState(uiType));
				}
				list.add(mi);
			}
			if(option == 2)
			{
				App.listDialog.show(list, "", id, (byte)2, false, 0, true);
				App.listDialog.mode = flag;
			}
			else
			{
				int type = 2;
				if(option == 1)
				{
					type = 4;
				}
				App.listDialog.show(list, type, flag, id, caption);
			}

		} catch(Exception e) {e.printStackTrace();}
	}
}
