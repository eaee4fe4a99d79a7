package game3;

import java.io.DataInputStream;

import game3.com.silvershield.onepiece.EntityList;

// Handles incoming server packets for summons, actor stats and states, entity actions,
// spawned objects, shops and menus.
public final class PacketHandler extends BaseHandler {

	public static Button activeMenu;

	/**
	 * Reads a summon id and its new hp; when hp drops to zero the summon is removed, targeting is
	 * cleared and any slot still showing it is emptied.
	 */
	public static void removeAvatar(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte item = 4;
			short newCount = inputStream.readShort();
			Item summon;
			// The lookup uses a fixed kind of 4 with the id from the packet.
			if ((summon = Item.find(item, newCount, GameState.summons)) != null) {
				short hp = inputStream.readShort();
				summon.hp = hp;
				if (summon.kind == 1 || summon.kind == 2) {
					BarDraw.refresh(summon);
				}

				// Target references are cleared before removal so the session never keeps pointing
				// at a removed summon.
				if (hp <= 0) {
					GameScreen.session.targetItem = null;
					GameScreen.session.targetInfo = null;

					GameState.summons.remove(summon);
					
					// Once the summon count falls below maxAmmo the warning flag is reset so it
					// can be raised again.
					if(GameState.bossWarned) {
						int val = GameState.summons.size(); 
						if(val < GameState.maxAmmo) {
							GameState.bossWarned = false;
						}
					}
					
					// Every slot showing this summon is cleared, so duplicates across slots are
					// all removed.
					for (int row = 0; row < GameState.slots.length; ++row) {
						for (int col = 0; col < GameState.slots[row].length; ++col) {
							Slot slot;
							if ((slot = GameState.slots[row][col]).currentView != null
									&& slot.currentView.id == newCount) {
								slot.currentView = null;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private int pendingCount = 0;

	public final void applyHpChange(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			short entityId = inputStream.readShort();
			byte entityType = inputStream.readByte();
			Actor actor;
			if ((actor = Actor.find((int) entityId, entityType)) != null) {
				if (actor.isRemoved()) {
					return;
				}

				actor.maxHp = inputStream.readInt();
				int hp = inputStream.readInt();
				int delta;
				// A zero delta leaves hp untouched and shows no text, so the hp read above is only
				// applied when the server reports a change.
				if ((delta = inputStream.readInt()) != 0) {
					// Positive deltas get an explicit "+" sign, for example 15 shows as "+15" and
					// -15 as "-15".
					String text = new StringBuffer().append(delta).toString();
					if (delta > 0) {
						text = new StringBuffer("+").append(delta).toString();
					}

					actor.hp = hp;
					if (actor == GameScreen.session) {
						// Hp text is offset 12 pixels left and mp text 12 pixels right so both can
						// show for the same update without overlapping; the vertical base is three
						// quarters of the actor height above its y.
						GameScreen.showFloatingText(text, actor.x - 12,
								actor.y - actor.height / 4 * 3 - this.pendingCount, (byte) 3);
					}

					if (actor.mode == 4) {
						actor.updateMode();
					}
				}

				int value;
				Message message;
				// The hp read from this packet is passed even when the delta was zero and actor.hp
				// was not updated.
				for (value = 0; value < GameState.skillsA.size(); ++value) {
					if ((message = (Message) GameState.skillsA
							.get(value)).actorId == entityId
							&& entityType == 0) {
						message.update(hp, actor.maxHp, actor.level);
					}
				}

				// Only non-type-1 entities carry mana fields; for type 1 the packet ends after the
				// hp block.
				if (entityType != 1) {
					actor.maxMp = inputStream.readInt();
					value = inputStream.readInt();
					int mpDelta;
					if ((mpDelta = inputStream.readInt()) != 0) {
						String mpText = new StringBuffer().append(mpDelta).toString();
						if (mpDelta > 0) {
							mpText = new StringBuffer("+").append(mpDelta).toString();
						}

						actor.mp = value;
						if (actor == GameScreen.session) {
							GameScreen.showFloatingText(mpText, actor.x + 12,
									actor.y - actor.height / 4 * 3 - this.pendingCount, (byte) 4);
						}
					}
				}

				// pendingCount staggers floating text upward by 0, 10 or 20 pixels across
				// successive packets so numbers from rapid updates do not overlap; after 20 it
				// wraps to 0.
				this.pendingCount += 10;
				if (this.pendingCount > 20) {
					this.pendingCount = 0;
				}
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the combat state, direction and stance for a type-0 actor; for the session it also
	 * updates the title label and shows a notice when the state turns on from 0 or back to 0.
	 */
	public static void updateEntityState(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			short entityId = inputStream.readShort();
			byte newState = inputStream.readByte();
			byte dir = inputStream.readByte();
			byte stance = inputStream.readByte();
			Actor actor;
			if ((actor = Actor.find(entityId, (byte) 0)) != null) {
				if (actor.isRemoved()) {
					return;
				}

				byte previousState = actor.combatState;
				actor.combatState = newState;
				actor.combatDirection = dir;
				actor.stance = stance;
				if (actor == GameScreen.session) {
					Game.mainScreen.titleLabel.text = Strings.modeOnText;
					if (newState == 0) {
						Game.mainScreen.titleLabel.text = Strings.modeOffText;
					}

					if (Audio.profile == 1) {
						Network.getInstance().sendState(newState, (byte) 1);
					}

					// The notice fires only on a transition: entering from state 0, or leaving to
					// state 0; changes between two non-zero states show none.
					if(previousState == 0) {
						BarDraw.showNotice(Strings.modeOnNotice, game3.com.silvershield.onepiece.Palette.accent);
					}
					else if(newState == 0) {
						BarDraw.showNotice(Strings.modeOffNotice, game3.com.silvershield.onepiece.Palette.accent);
					}
				}

				// This short is read and discarded only to advance the stream so combatFlag is
				// taken from the right offset; dropping the read shifts every later field.
				inputStream.readShort();
				actor.combatFlag = inputStream.readByte();
				return;
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * The length is a signed byte, so a value above 127 becomes negative and the array allocation
	 * throws, which the empty catch ignores, leaving pendingIds as before.
	 */
	public static void loadShortArray(PacketIn rawPacket) {
		try {
			DataInputStream stream = rawPacket.stream();
			int length = stream.readByte();
			GameState.pendingIds = new short[length];
			
			for(int n=0;n<length;n++) {
				GameState.pendingIds[n] = stream.readShort();
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Every action reads type, id, entity type and an extra short first; some cases then read
	 * further fields, so each case must consume exactly its own payload.
	 */
	public final void performEntityAction(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte actionType = inputStream.readByte();
			short entityId = inputStream.readShort();
			byte entityType = inputStream.readByte();
			short extra = inputStream.readShort();
			Actor target;
			if ((target = Actor.find((int) entityId, entityType)) != null) {
				if (target.isRemoved()) {
					return;
				}

				switch (actionType) {
				case 0:
					if (target == GameScreen.session) {
						if (GameScreen.focusIndex == 13) {
							GameScreen.addAlert(13, 0);
						} else if (GameScreen.session.level == 20) {
							GameScreen.addAlert(19, 0);
						}

						// Entries of level type in category-3 summons matching the session's level
						// are set to state 4.
						for (int i = 0; i < GameState.summons.size(); ++i) {
							Item summon;
							if ((summon = (Item) GameState.summons.get(i))
									.category == 3 && summon.targetLevel == GameScreen.session.level) {
								for (int j = 0; j < summon.entries.size(); ++j) {
									ChatMessage entry;
									if ((entry = (ChatMessage) summon.entries.get(j))
											.type == ChatMessage.levelType) {
										entry.state = 4;
									}
								}
							}
						}
					}

					GameScreen.addEffect((short) 28, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) target.direction, target);
					break;
				case 1:
					if (target == GameScreen.session) {
						if (Game.activePanel == Game.listPanel
								|| Game.activePanel == Game.shopPanel) {
							Game.mainScreen.close();
						}
					}

					target.playAnimation((byte) 3, (short) 165, (short) 0);
					break;
				case 2:
					// Positions arrive in tile units and are scaled by 24 into pixels, for example
					// tile 5 becomes 120; the cast to short wraps for tiles above 1365.
					short actorIntX = (short) (inputStream.readShort() * 24);
					short actorIntY = (short) (inputStream.readShort() * 24);
					target.x = actorIntX;
					target.y = actorIntY;
					target.playAnimation((byte) 3, (short) 17, extra);
					break;
				case 3:
					GameScreen.addEffect((short) 46, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) target.direction, target);
					break;
				case 4:
					short effectId = (short) inputStream.readShort();
					byte effectLevel = inputStream.readByte();
					GameScreen.addLinkedEffect((short) 96, 0, target.x, target.y, effectId, effectLevel,
							(byte) target.direction, target, extra);
					break;
				case 5:
					effectId = (short) inputStream.readShort();
					effectLevel = inputStream.readByte();
					GameScreen.addLinkedEffect((short) 97, 0, target.x, target.y, effectId, effectLevel,
							(byte) target.direction, target, extra);
					break;
				case 6:
					Actor other;
					// The second actor's id and type are read even when it is not found, and the
					// target's action is reset either way.
					if ((other = Actor.find((int) inputStream.readShort(),
							inputStream.readByte())) != null) {
						GameScreen.addEffect((short) 101, 0, other.x, other.y,
								other.effectId, other.effectLevel, (byte) 0, target);
					}

					target.resetAction();
					break;
				case 7:
					GameScreen.addEffect((short) 101, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) 0, target);
					break;
				case 8:
					int variant = inputStream.readByte();
					GameScreen.addEffect((short) 104, variant, target.x, target.y,
							target.effectId, target.effectLevel, (byte) 0, target);
					break;
				case 9:
					variant = inputStream.readByte();
					GameScreen.addEffect((short) 105, variant, target.x, target.y,
							target.effectId, target.effectLevel, (byte) 0, target);
					break;
				case 10:
					GameScreen.addEffect((short) 106, 0, target.x, target.y, target.effectId,
							target.effectLevel, (byte) 0, target);
					break;
				case 11:
					GameScreen.addSprite((short) 115, 0, target.x, target.y,
							0, (byte) 0, target);
				}
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Spawns count objects; a non-zero meerkat byte selects the equipped-body layout, otherwise
	 * two type bytes follow.
	 */
	public static void createObjects(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			// The loop bound is a signed byte, so a header byte above 127 reads as negative and
			// the loop creates nothing.
			byte count = inputStream.readByte();
			for (int i = 0; i < count; ++i) {
				short id = inputStream.readShort();
				String name = inputStream.readUTF();
				String rank = inputStream.readUTF();
				String guild = inputStream.readUTF();
				short vitDest = inputStream.readShort();
				short vitOrig = inputStream.readShort();
				byte sex = inputStream.readByte();
				byte type = inputStream.readByte();
				byte visible = inputStream.readByte();
				byte transform = inputStream.readByte();
				byte meerkat = inputStream.readByte();
				
				Enemy2 enemy;
				(enemy = new Enemy2(
						name, rank, id, vitDest, vitOrig, visible, transform, meerkat)).state =
						sex;
				enemy.guild = guild;
				enemy.kind = type;
				if (meerkat != 0) {
					enemy.bodyId = inputStream.readShort();
					enemy.styleId = inputStream.readShort();
					enemy.height = 52;
					enemy.width = 26;
					if (Audio.profile == 4) {
						enemy.width = 100;
					}

					int itemCount = inputStream.readByte();
					short[] equipment = new short[itemCount];

					// Every slot starts at -1 so entries whose item type byte is not 1 stay marked
					// as empty.
					for (int index = 0; index < equipment.length; ++index) {
						equipment[index] = -1;
					}

					for (int index = 0; index < itemCount; ++index) {
						byte itemType;
						// Only item type 1 carries an item short; other types have no further
						// bytes for that slot.
						if ((itemType = inputStream.readByte()) == 1) {
							equipment[index] = inputStream.readShort();
						}
					}

					enemy.setEquipment(equipment);
				} else {
					enemy.setType(inputStream.readByte(),
							inputStream.readByte());
				}

				enemy.despawned = false;
				enemy.spawned = true;
				GameScreen.addActor(enemy);
				enemy.onSpawn();
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Builds and opens the shop panel; tabType selects how each entry is parsed and labelled,
	 * typeshop selects trade, map or icon layout.
	 */
	public final void openShop(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte typeshop = inputStream.readByte();
			String cus = inputStream.readUTF();
			byte tabType = inputStream.readByte();
			short length = inputStream.readShort();
			EntityList entityList = new EntityList();

			Item item;
			int pos;
			if (tabType == 4 || tabType == 8) {
				for (pos = 0; pos < length; ++pos) {
					if ((item = readItem(packetIn, true, tabType)) != null) {
						// A positive price is shown in the primary currency; otherwise altPrice is
						// shown in the secondary currency even if it is zero.
						if (item.price > 0) {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
									.append(item.price).append(" ")
									.append(Strings.primaryCurrency).toString(), (byte) 5);
						} else {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
									.append(item.altPrice).append(" ")
									.append(Strings.secondaryCurrency).toString(), (byte) 5);
						}

						entityList.add(item);
					}
				}
			} else {
				int stance;
				if (tabType == 3) {
					for (pos = 0; pos < length; ++pos) {
						item = readEquipment(packetIn);
						// The currency flag and price are always read even when readEquipment
						// gives null, keeping the stream aligned for the next entry.
						byte op = inputStream.readByte();
						int price = inputStream.readInt();
						if (item != null) {
							item.price = price;
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
									.append(item.price).append(" ").append(op == 0 ? Strings.primaryCurrency : Strings.secondaryCurrency).toString(), (byte) 5);
							entityList.add(item);
						}
					}
				} else if (tabType == 7) {
					for (pos = 0; pos < length; ++pos) {
						if ((item = readSummon(packetIn, true))
								!= null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							}

							entityList.add(item);
						}
					}
				} else if (tabType == 102) {
					for (pos = 0; pos < length; ++pos) {
						item = readSkill(packetIn);
						// Price and altPrice are read before the null check, so the stream stays
						// aligned with the next entry whatever readSkill returns.
						item.price = inputStream.readInt();
						item.altPrice = inputStream.readShort();
												
						if (item != null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else {
								boolean hasSkill = false;
								if (GameScreen.session.skills != null) {
									for (stance = 0; stance < GameScreen.session.skills.length; stance++) {
										// A skill counts as owned only when the session has that
										// skill id at the same slot index as the item's slot.
										if (stance == item.slot && item.skillId == GameScreen.session.skills[stance]) {
											item.setLabel(Strings.ownedText, (byte) 4);
											item.state = 1;
											hasSkill = true;
										}
									}
								}

								if(!hasSkill) {
									item.setLabel(Strings.availableText, (byte) 1);
									item.state = 1;
								}
							}

							entityList.add(item);
						}
					}
					
            		Network.getInstance().refresh();
            		
				} else if (tabType == 103) {
					for (pos = 0; pos < length; ++pos) {
						item = readStatus(packetIn);
						item.price = inputStream.readInt();
						item.altPrice = inputStream.readShort();
						if (item != null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else if (item.templateId == GameScreen.session.styleId) {
								item.setLabel(Strings.ownedText, (byte) 4);
								item.state = 4;
							} else {
								item.setLabel(Strings.availableText, (byte) 1);
								item.state = 1;
							}

							entityList.add(item);
						}
					}
				} else if (tabType == 105) {
					for (pos = 0; pos < length; ++pos) {
						item = readQuest(packetIn);
						item.price = inputStream.readInt();
						item.altPrice = inputStream.readShort();
						if (item != null) {
							if (item.price > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.price).append(" ")
										.append(Strings.primaryCurrency).toString(), (byte) 5);
							} else if (item.altPrice > 0) {
								item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(" ")
										.append(item.altPrice).append(" ")
										.append(Strings.secondaryCurrency).toString(), (byte) 5);
							} else if (item.price == -1) {
								item.setLabel(Strings.lockedText, (byte) 6);
								item.state = 6;
							} else if (item.id == GameState.lastSkill) {
								item.setLabel(Strings.ownedText, (byte) 4);
								item.state = 4;
							} else {
								item.setLabel(Strings.availableText, (byte) 1);
								item.state = 1;
							}

							entityList.add(item);
						}
					}
				} else if (tabType == 107) {
					for (pos = 0; pos < length; ++pos) {

						short potionId = inputStream.readShort();
						short lvl = inputStream.readShort();


						String name = inputStream.readUTF();

						String visual = inputStream.readUTF();

						short nItem = inputStream.readShort();
						
						
						item = new Consumable(potionId, lvl, name, visual, nItem);
						
						if (item.price > 0) {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(
									" ").append(item.price).append(" ")
									.append(Strings.primaryCurrency).toString(), (byte) 5);
						} else if (item.altPrice > 0) {
							item.setLabel(new StringBuffer(String.valueOf(Strings.priceLabel)).append(
									" ").append(item.altPrice).append(" ")
									.append(Strings.secondaryCurrency).toString(), (byte) 5);
						}

						entityList.add(item);
					}
				}
			}

			Icons shopIcons = null;
			Game.shopPanel = new FloatingText(Panel.defaultSkin, (byte) 0);
			EntityList entityList1 = new EntityList();
			// Typeshop 110 shows the map panel instead of the tab bar; tabType 107 shows neither
			// and goes full screen.
			if (typeshop == 110) {
				Game.shopPanel.fullScreen = true;
				Game.mapPanel = new MapConstants(Strings.mapTitle,
						GameState.buffers, (byte) 4, Panel.defaultSkin);
				Game.mapPanel.build();
				entityList1.add(Game.mapPanel);
			} else if (tabType != 107) {
				entityList1.add(Game.tabBar);
			} else {
				Game.shopPanel.fullScreen = true;
			}

			// Typeshop 99 opens a trade panel with its own buttons; every other typeshop shows the
			// parsed entity list as icons.
			if (typeshop == 99) {
				Game.tabBar.setMode((byte) 2);
				TradePanel tradePanel = new TradePanel(
						cus, GameState.reserves, Panel.defaultSkin);
				new Button(Strings.tradeText, 2, tradePanel);
				TradePanel.mainButton = new Button(Strings.itemActionText, 4,
						tradePanel);
				TradePanel.altButton = new Button(Strings.itemActionText, 11,
						tradePanel);
				TradePanel.optionButton = new Button(Strings.optionText, 7,
						tradePanel);
				TradePanel.extraButton = new Button(Strings.extraText, 9,
						tradePanel);
				tradePanel.exitButton = new Button(
						Strings.exitText, 10, tradePanel);
				entityList1.add(tradePanel);
			} else {
				Game.tabBar.setMode((byte) 1);
				(shopIcons = new Icons(cus, entityList,
						typeshop,Panel.defaultSkin)).build();
				entityList1.add(shopIcons);
			}
			
			new StringBuffer(">>>>>>>>>>typeshop=").append(typeshop)
			.toString();
			Game.shopPanel.setContent(entityList1);
			if (tabType != 107) {
				Game.shopPanel.tabStyle = 1;
			} else {
				Game.shopPanel.tabStyle = 0;
			}

			Game.shopPanel.setParent(Game.mainScreen);
			if (typeshop == 99) {
				Game.shopPanel.layoutStyle = 0;
			} else {
				Game.shopPanel.layoutStyle = 1;
			}

			Game.shopPanel.open();
			if (typeshop == 101 && shopIcons != null) {
				shopIcons.focus();
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

	/**
	 * Reads a menu header and count entries; each entry type carries a different payload that must
	 * be fully read to keep the stream aligned.
	 */
	public final void openMenu(PacketIn packetIn) {
		try {
			DataInputStream inputStream = packetIn.stream();
			byte type = inputStream.readByte();
			short id = inputStream.readShort();
			byte map = inputStream.readByte();
			String prompt = inputStream.readUTF();
			byte count = inputStream.readByte();

			EntityList menuEntities = new EntityList();
			Button menuItem;
			for(int i=0;i < count;++i) {
			    menuItem = new Button(inputStream.readUTF(), null);
				if(type == 1) {
	                byte skill = inputStream.readByte();
	                byte status = inputStream.readByte();
	                // A negative skill byte means the entry shows no icon, but its status badge is
	                // still set.
	                if(type == 1 && skill >= 0) {
	                    menuItem.setIcon(menuIcons, 1, skill, 0);
	                }
	                menuItem.setBadge(iconFor(status));
				}
				else if(type == 3) {
				    short index = inputStream.readShort();
				    byte itemType = inputStream.readByte();
				    
				    Item item = null;
				    if (itemType == 7) {
				        // Only item type 7 is looked up in the templates, keyed by the index as a
				        // decimal string; other types add no item.
				        item = (Pet) Item.templates.get(new StringBuffer().append(index).toString());
				    }
				    
				    if (item != null) {
				        menuItem.setItem((Item) new Item(itemType, item.templateId, (short) 0));   
				    }
				}
				else if(type == 4) {
				    short index = inputStream.readShort();
					menuItem.setItem((Item) new Item((byte) 104, index, (short) 0));
				}
                else if(type == 5) {
                    short index = inputStream.readShort();                
                    // The loop index i is passed as the item's second field, so entries are
                    // numbered by their position in the menu.
                    menuItem.setItem((Item) new Item((byte) 100, (short) i, index, (short) 0, (byte) 0, (byte) 0));
                }
                else if(type == 6) {
                    short index = inputStream.readShort();
                    byte dur = inputStream.readByte();
                    
                    menuItem.setItem((Item) new Item((byte) 100, (short) i, index, (short) 0, (byte) 0, (byte) 0));
                    menuItem.setBadge(iconFor(dur));
                }
				menuEntities.add(menuItem);
			}

			// Type 2 shows a list with an empty title and keeps the map id; other types show a
			// menu with prompt style 4 for type 1 and 2 otherwise.
			if (type == 2) {
				Game.menuDialog.showList(menuEntities, "", id, (byte) 2, false, 0, true);
				Game.menuDialog.mapId = map;
			} else {
				byte showPrompt = 2;
				if(type == 1) {
					showPrompt = 4;
				}
				Game.menuDialog.showMenu(menuEntities, showPrompt, map, id, prompt);
			}
		} catch (Exception e) {
			Exception error = e;
			e.printStackTrace();
		}
	}

}
