/*
 * Decodes incoming server packets and applies them to shared client state: the object list in
 * Commander.gameObjects, the item list Commander.listD with its shortcut slots, the lists listG
 * and listH, units in BattleScreen, chat, list dialogs and notices. Each handler reads fields from
 * packet.reader() in a fixed order, so its read sequence must match the sender's layout exactly,
 * because one missed or extra read shifts every later field. The private readers build one record
 * each and are shared between handlers. Every method catches Exception itself and either prints it
 * or drops it, so a bad packet can leave state partly updated.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;

public final class PacketHandler extends BaseHandler {

	// Next free order number for items that are not yet in the list.
	public static short itemIndex;

	/**
	 * Rebuilds or patches Commander.gameObjects. After any action, including unknown ones, it then
	 * recomputes quest marks and Flags.showIndicator.
	 */
	public final void onInventorySync(Packet packet) {
		try {
			game5.com.silvershield.onepiece.ObjectList list = new game5.com.silvershield.onepiece.ObjectList();
			byte action;
			// 0: full list, 1: add or replace one entry, 2: remove one entry, 5: open one entry
			if((action = packet.reader().readByte()) == 0) {
				byte count = packet.reader().readByte();

				for(int i = 0; i < count; ++i) {
					list.add(readEntry0(packet));
				}

				count = packet.reader().readByte();

				for(int i = 0; i < count; ++i) {
					list.add(readEntry1(packet));
				}

				count = packet.reader().readByte();

				for(int i = 0; i < count; ++i) {
					list.add(readEntry2(packet));
				}

				Commander.gameObjects = list;
			} else if(action == 1) {
				byte category = packet.reader().readByte();
				GameObject entry = null;
				if(category == 0) {
					// Every category 0 entry is listed, but only one whose status is not 2 also
					// becomes Commander.currentObject.
					if((entry = readEntry0(packet)).status != 2) {
						Commander.currentObject = entry;
					}
				} else if(category == 1) {
					entry = readEntry1(packet);
					if(BattleScreen.phase == 14) {
						BattleScreen.queueTarget(14, 1);
					}
				} else if(category == 2) {
					entry = readEntry2(packet);
					if(BattleScreen.phase == 14) {
						BattleScreen.queueTarget(14, 1);
					}
				}

				GameObject existing;
				// Removing any entry with the same id before adding keeps one entry per id. For
				// example, an update for id 7 drops the old id 7 and appends the new one at the
				// end, so the list order changes.
				if((existing = GameObject.find(entry.id)) != null) {
					Commander.gameObjects.remove(existing);
				}

				if(entry != null) {
					Commander.gameObjects.add(entry);
				}
			} else {
				if(action == 2) {
					short id = packet.reader().readShort();
					GameObject entry = GameObject.find(id);
					if(entry != null) {
						Commander.gameObjects.remove(entry);
					}
				}

				// An unknown id does nothing. A known one replaces all pending client actions with
				// a single action that opens the entry.
				if(action == 5) {
					short id = packet.reader().readShort();
					GameObject entry = GameObject.find(id);
					if(entry != null) {
						GameClient.clearActions();
						PlayerAction playerAction;
						(playerAction = new PlayerAction()).setObject(entry, true);
						GameClient.pushAction(playerAction);
					}
				}
			}

			for(int i = 0; i < BattleScreen.units.size(); ++i) {
				Unit unit;
				if((unit = (Unit)BattleScreen.units.get(i)).unitType == 2) {
					unit.updateQuestMark();
				}
			}

			// Ends true only if some entry has category 0 or 2. A list holding only category 1
			// entries leaves it false.
			Flags.showIndicator = false;

			for(int i = 0; i < Commander.gameObjects.size(); ++i) {
				GameObject entry;
				if((entry = (GameObject)Commander.gameObjects.get(i)).category == 0 || entry.category == 2) {
					Flags.showIndicator = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The layout is id short, status byte, one skipped byte, title, level short, count short,
	 * description, one effect type byte, then detail, hint and summary strings. Field order
	 * differs from readEntry0 and readEntry1, so each reader must stay paired with its category. A
	 * failure after the id returns a partly filled object rather than null.
	 */
	private static GameObject readEntry2(Packet packet) {
		GameObject entry = null;

		try {
			short id = packet.reader().readShort();
			(entry = new GameObject(id)).category = 2;
			entry.status = packet.reader().readByte();
			// Read and discarded so the following fields stay aligned.
			packet.reader().readByte();
			entry.title = packet.reader().readUTF();
			entry.level = packet.reader().readShort();
			entry.count = packet.reader().readShort();
			entry.description = packet.reader().readUTF();
			byte effectType = packet.reader().readByte();
			ItemEffect effect = new ItemEffect(effectType);
			entry.effects.add(effect);
			entry.detail = packet.reader().readUTF();
			entry.hint = packet.reader().readUTF();
			entry.summary = packet.reader().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entry;
	}

	/**
	 * Unlike the other two readers, this one reads a variable-length effect list. For example, a
	 * count of 2 with types 1 then 3 consumes 1 + 6 bytes for the first effect and 1 byte for the
	 * second.
	 */
	private static GameObject readEntry1(Packet packet) {
		GameObject entry = null;

		try {
			short id = packet.reader().readShort();
			(entry = new GameObject(id)).category = 1;
			entry.status = packet.reader().readByte();
			packet.reader().readByte();
			entry.title = packet.reader().readUTF();
			entry.level = packet.reader().readShort();
			entry.summary = packet.reader().readUTF();
			entry.detail = packet.reader().readUTF();
			byte effectCount = packet.reader().readByte();

			for(int i = 0; i < effectCount; ++i) {
				byte effectType = packet.reader().readByte();
				ItemEffect effect = new ItemEffect(effectType);
				// Only types 1 and 2 carry three short values. Other types are the bare type byte.
				if(effectType == 2 || effectType == 1) {
					effect.setValues(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort());
				}

				entry.effects.add(effect);
			}

			entry.hint = packet.reader().readUTF();
			entry.points = packet.reader().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entry;
	}

	/**
	 * The effect type is read before detail but added after it. Only the read order has to match
	 * the packet, not the order of assignments.
	 */
	private static GameObject readEntry0(Packet packet) {
		GameObject entry = null;

		try {
			short id = packet.reader().readShort();
			(entry = new GameObject(id)).category = 0;
			entry.status = packet.reader().readByte();
			packet.reader().readByte();
			entry.title = packet.reader().readUTF();
			entry.level = packet.reader().readShort();
			entry.description = packet.reader().readUTF();
			byte effectType = packet.reader().readByte();
			entry.detail = packet.reader().readUTF();
			ItemEffect effect = new ItemEffect(effectType);
			entry.effects.add(effect);
			entry.hint = packet.reader().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entry;
	}

	/**
	 * Sets the status id and text of a type-2 unit and plays an effect at its position with the
	 * two trailing bytes. Any exception is dropped silently.
	 */
	public static void onEntityStatus(Packet packet) {
		try {
			short id = packet.reader().readShort();
			Unit unit;
			(unit = Unit.find(id, (byte) 2)).statusId = packet.reader().readShort();
			unit.statusText = packet.reader().readUTF();
			byte first = packet.reader().readByte();
			byte second = packet.reader().readByte();
			GameClient.effectLayer.show(unit.posX, unit.posY, first, second);
		} catch (Exception e) {
		}

	}

	/**
	 * sizeBefore lets the screen refresh only when the entry count changed. Updating an existing
	 * id under action 1 keeps the size, so no refresh follows.
	 */
	public static void onItemListUpdate(Packet packet) {
		try {
			int sizeBefore = Commander.listG.size();
			byte action;
			// Action 5 replaces the whole list and then gives each entry whose id matches a type-0
			// unit's charId that unit's map and cell.
			if((action = packet.reader().readByte()) == 5) {
				Commander.listG.clear();
				byte count = packet.reader().readByte();

				for(int i = 0; i < count; ++i) {
					short id = packet.reader().readShort();
					Mail mail;
					(mail = new Mail(id)).setInfo(packet.reader().readUTF(), packet.reader().readShort(), packet.reader().readByte(), packet.reader().readByte());
					Commander.listG.add(mail);
				}

				for(int i = 0; i < BattleScreen.units.size(); ++i) {
					Unit unit = (Unit)BattleScreen.units.get(i);

					for(int j = 0; j < Commander.listG.size(); ++j) {
						Mail mail;
						if((mail = (Mail)Commander.listG.get(j)).id == unit.charId && unit.unitType == 0) {
							mail.setLocation(unit.mapId, unit.cellX, unit.cellY);
						}
					}
				}
			} else {
				Mail mail;
				if(action == 1) {
					short id = packet.reader().readShort();
					// Action 1 updates the entry if it exists and appends a new one otherwise,
					// then copies the location from a matching type-0 unit.
					if((mail = Mail.find(id, Commander.listG)) == null) {
						mail = new Mail(id);
						Commander.listG.add(mail);
					}

					mail.setInfo(packet.reader().readUTF(), packet.reader().readShort(), packet.reader().readByte(), packet.reader().readByte());

					for(int i = 0; i < BattleScreen.units.size(); ++i) {
						Unit unit = (Unit)BattleScreen.units.get(i);
						if(id == unit.charId && unit.unitType == 0) {
							mail.setLocation(unit.mapId, unit.cellX, unit.cellY);
						}
					}
				} else {
					if(action == 2) {
						short id = packet.reader().readShort();
						if((mail = Mail.find(id, Commander.listG)) != null) {
							Commander.listG.remove(mail);
						}
					}

					if(action == 3) {
						Commander.listG.clear();
					}

					if(action == 0) {
						// Actions 0 and 7 only show a request, with kind 1 or 5 and a different
						// prompt text. They leave the list unchanged.
						Mail.showRequest(packet.reader().readShort(), (byte) 1, packet.reader().readUTF(), Strings.groupInviteText, 0);
					}

					if(action == 7) {
						Mail.showRequest(packet.reader().readShort(), (byte) 5, packet.reader().readUTF(), Strings.clanInviteText, 0);
					}
				}
			}

			if(Commander.listG.size() != sizeBefore && GameClient.currentScreen == Screen.getInstance()) {
				Screen.getInstance().refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The chat text is stored for any unit found. Only type-0 units also get the line logged to
	 * the local channel, prefixed with their name.
	 */
	public static void onSpeechBubble(Packet packet) {
		try {
			Unit unit;
			// readShort runs before readByte, matching the id-then-type layout.
			if((unit = Unit.find((int) packet.reader().readShort(), packet.reader().readByte())) == null) {
				return;
			}

			unit.chatText = GameMidlet.decode(packet.reader().readUTF());
			if(unit.unitType != 0) {
				return;
			}

			GameClient.chat.addMessage(Strings.localChannel, "", unit.name + ": " + unit.chatText, (byte) 1, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null or blank messages are dropped. The local channel is prefixed with the self label, and
	 * unlisted channels with their own name. The byte flag is 1 for local, system, event, server
	 * and notice channels and 0 otherwise.
	 */
	public static void onChannelMessage(Packet packet) {
		try {
			String channel = packet.reader().readUTF();
			String text;
			if((text = GameMidlet.decode(packet.reader().readUTF())) != null && text.trim().length() != 0) {
				if(channel.compareTo(Strings.localChannel) == 0) {
					GameClient.chat.addMessage(channel, Strings.selfLabel + ": ", text, (byte) 1, false);
				} else if(channel.compareTo(Strings.systemChannel) == 0) {
					GameClient.chat.addMessage(channel, "", text, (byte) 1, false);
				} else if(channel.compareTo(Strings.eventChannel) == 0) {
					GameClient.chat.addMessage(channel, "", text, (byte) 1, false);
				} else if(channel.compareTo(Strings.serverChannel) == 0) {
					GameClient.chat.addMessage(channel, "", text, (byte) 1, false);
				} else if(channel.compareTo(Strings.noticeChannel) == 0) {
					GameClient.chat.addMessage(channel, "", text, (byte) 1, false);
				} else if(channel.compareTo(Strings.groupChannel) == 0) {
					GameClient.chat.addMessage(channel, "", text, (byte) 0, false);
				} else if(channel.compareTo(Strings.clanChannel) == 0) {
					GameClient.chat.addMessage(channel, "", text, (byte) 0, false);
				} else {
					GameClient.chat.addMessage(channel, channel + ": ", text, (byte) 0, false);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * name and progress only hold context for the string built in the catch block.
	 */
	public final void onAppearanceUpdate(Packet packet) {
		String name = "";
		String progress = "000000";

		try {
			short id = packet.reader().readShort();
			byte type = packet.reader().readByte();
			Unit unit;
			if((unit = Unit.find((int) id, type)) == null) {
				return;
			} else {
				name = unit.name;
				new StringBuffer("name=").append(name).toString();
				unit.headId = packet.reader().readShort();
				unit.bodyId = packet.reader().readShort();
				progress = "000000 before hair";
				byte count;
				// The slot array is sized by a count byte and prefilled with -1. Each slot then
				// reads a flag byte, an optional armor record and a short value.
				short[] parts = new short[count = packet.reader().readByte()];

				for(int i = 0; i < parts.length; ++i) {
					parts[i] = -1;
				}

				for(int i = 0; i < count; ++i) {
					// An armor record is read and stored only when the flag is 1 and the unit is
					// the player's own. It goes into equipment under the slot index as a string
					// key, such as "3".
					if(packet.reader().readByte() == 1 && unit == BattleScreen.session) {
						TalkWindow armor = readArmor(packet);
						BattleScreen.session.equipment.put(new StringBuffer().append(i).toString(), armor);
					}

					parts[i] = packet.reader().readShort();
					progress = new StringBuffer("000000 after itemIndex=").append(i).append("  value=").append(parts[i]).toString();
				}

				// Type 1 units use the alternate equipment path, and all others use the regular
				// one.
				if(type == 1) {
					unit.applyAltEquipment(parts);
				} else {
					unit.applyEquipment(parts);
				}

				// Only the player's own unit refreshes the open inventory panels and sets
				// Refresh.dirty.
				if(unit != BattleScreen.session) {
					return;
				} else {
					if(GameClient.currentScreen == GameClient.inventoryScreen) {
						for(int i = 0; i < GameClient.inventoryScreen.panels.size(); ++i) {
							Panel2 panel = (Panel2)GameClient.inventoryScreen.panels.get(i);
							panel.update();
						}
					}

					Refresh.dirty = true;
					return;
				}
			}
		} catch (Exception e) {
			new StringBuffer("char wearing l\u1ed7i name=").append(name).append(" Err=").append(progress).toString();
			e.printStackTrace();
		}
	}

	/**
	 * Reads a kind byte and a short-length blob of at most 32767 bytes. A zero or negative length
	 * passes null to the data handler, not an empty array.
	 */
	public static void onRawDataUpdate(Packet packet) {
		try {
			byte kind = packet.reader().readByte();
			short length = packet.reader().readShort();
			byte[] data = null;
			if(length > 0) {
				data = new byte[length];

				for(int i = 0; i < data.length; ++i) {
					data[i] = packet.reader().readByte();
				}
			}

			GameClient.dataHandler.handle(kind, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Action 0 pushes an action for the decoded item, and action 1 inserts or replaces it in
	 * Commander.listD. Actions 2 and 3 update expiry or remove the item by id.
	 */
	public final void onSlotUpdate(Packet packet) {
		try {
			byte action;
			if((action = packet.reader().readByte()) == 0 || action == 1) {
				Mob item;
				if((item = readItem(packet)) == null) {
					return;
				}

				if(action == 0) {
					PlayerAction playerAction;
					(playerAction = new PlayerAction()).setItem(item);
					GameClient.pushAction(playerAction);
				} else if(action == 1) {
					ItemSlot existing;
					// A replaced item keeps the old order value. A new item takes itemIndex, so
					// with itemIndex 4 it gets order 4 and itemIndex becomes 5. The list is
					// re-sorted afterwards.
					if((existing = Mob.find(item.itemId)) != null) {
						item.order = existing.order;
						Commander.listD.set(item, Commander.listD.indexOf(existing));
					} else {
						item.order = itemIndex;
						++itemIndex;
						Commander.listD.add(item);
					}

					Commander.listD = ItemSlot.sort(Commander.listD);
				}

				if(action == 1 && item.itemType == 1) {
					if(item.amount == 1) {
						boolean placed = false;

						// A new type-1 item with amount 1 goes into the first empty slot of the
						// current page. The column count is taken from page 0.
						for(int i = 0; i < Commander.slots[0].length && !placed; ++i) {
							SceneManager slot;
							if((slot = Commander.slots[Commander.currentPage][i]).shortcut == null) {
								Frame shortcut = new Frame(item.itemId, (short) -1);
								shortcut.order = item.order;
								shortcut.templateId = item.templateId;
								shortcut.special = item.itemType == 2;
								Commander.setSlot(i, shortcut, null);
								placed = true;
							}
						}
					} else if(item.amount > 1) {
						// For amounts above 1, floating text is shown above the player, with the
						// template's sprite as icon when one exists.
						Spawn template = Mob.getTemplate(item.templateId);
						IconEffect icon = null;
						if(template != null && template.sprite != null) {
							icon = new IconEffect(template.sprite, game5.com.silvershield.onepiece.Sprite.getWidth(template.sprite.id), game5.com.silvershield.onepiece.Sprite.getHeight(template.sprite.id));
						}

						BattleScreen.showFloatingText(Strings.receivedText, BattleScreen.session.posX, BattleScreen.session.posY - BattleScreen.session.height, (byte) 2, icon, 0);
					}
				}

				// When the flag is already set, it is recomputed by scanning for any item with
				// amount -1, skipping type 3 items once Stats.level reaches Commander.levelLimit.
				// Otherwise only this item's amount can set it. This also runs for action 0.
				if(Commander.hasNewItems) {
					Commander.hasNewItems = false;

					for(int i = 0; i < Commander.listD.size(); ++i) {
						Mob other;
						if((other = (Mob)Commander.listD.get(i)).amount == -1 && (other.itemType != 3 || Stats.level < Commander.levelLimit)) {
							Commander.hasNewItems = true;
							break;
						}
					}
				} else if(item.amount == -1) {
					Commander.hasNewItems = true;
				}
			}

			if(action == 2) {
				short id = packet.reader().readShort();
				Mob item;
				if((item = Mob.find(id)) != null) {
					item.expiry = packet.reader().readShort();
				}
			}

			if(action == 3) {
				short id = packet.reader().readShort();
				Mob item = Mob.find(id);

				// Clears every shortcut on every page that points to the id before the item itself
				// is removed.
				for(int i = 0; i < Commander.slots.length; ++i) {
					for(int j = 0; j < Commander.slots[i].length; ++j) {
						SceneManager slot;
						if((slot = Commander.slots[i][j]).shortcut != null && slot.shortcut.itemId == id) {
							slot.shortcut = null;
						}
					}
				}

				Commander.listD.remove(item);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Action 0 shows a friend request, 1 removes the first entry matching an int id, 2 replaces
	 * listH and shows ListScreen, and 3 appends one member.
	 */
	public final void onFriendListUpdate(Packet packet) {
		try {
			byte action;
			if((action = packet.reader().readByte()) == 0) {
				Mail.showRequest(packet.reader().readShort(), (byte) 0, packet.reader().readUTF(), Strings.friendRequestText, 0);
				return;
			}

			if(action == 1) {
				int id = packet.reader().readInt();

				for(int i = 0; i < Commander.listH.size(); ++i) {
					Mail entry;
					if((entry = (Mail)Commander.listH.get(i)).id == id) {
						Commander.listH.remove(entry);
						return;
					}
				}

				return;
			}

			if(action == 2) {
				game5.com.silvershield.onepiece.ObjectList list = new game5.com.silvershield.onepiece.ObjectList();
				byte count = packet.reader().readByte();

				for(int i = 0; i < count; ++i) {
					Mail entry;
					if((entry = readMember(packet)) != null) {
						list.add(entry);
					}
				}

				Commander.listH = list;
				ListScreen.needsUpdate = true;
				ListScreen.getInstance().entries = Commander.listH;
				ListScreen.getInstance().refresh();
				ListScreen.getInstance().show(GameClient.mainScreen);
				return;
			}

			Mail entry;
			// Only action 3 with a readable member reaches the append. Every other value ends
			// here.
			if(action != 3 || (entry = readMember(packet)) == null) {
				return;
			}

			Commander.listH.add(entry);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Type 6 entries use the rank layout and all other types the member layout. Type 2 opens the
	 * alternate dialog, and loading is cleared after show.
	 */
	public final void onListDialog(Packet packet) {
		try {
			byte type = packet.reader().readByte();
			String title = packet.reader().readUTF();
			byte page = packet.reader().readByte();
			game5.com.silvershield.onepiece.ObjectList list = new game5.com.silvershield.onepiece.ObjectList();
			byte count = packet.reader().readByte();

			for(int i = 0; i < count; ++i) {
				Mail entry;
				if(type == 6) {
					entry = readRankEntry(packet);
				} else {
					entry = readMember(packet);
				}

				if(entry != null) {
					list.add(entry);
				}
			}

			if(type == 2) {
				(AltListDialog.instance = new AltListDialog(type, list, title, page)).show(GameClient.mainScreen);
				AltListDialog.instance.loading = false;
				return;
			}

			(ListDialog.instance = new ListDialog(type, list, title, page)).show(GameClient.mainScreen);
			ListDialog.instance.loading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The layout is int id, name, level, attack, defense and hp shorts, rank byte, title and score
	 * short. isSelf is set when the name equals the session unit's name.
	 */
	private static Mail readMember(Packet packet) {
		Mail entry = null;

		try {
			int id = packet.reader().readInt();
			(entry = new Mail(id)).name = packet.reader().readUTF();
			if(entry.name.compareTo(BattleScreen.session.name) == 0) {
				entry.isSelf = true;
			}

			entry.level = packet.reader().readShort();
			entry.attack = packet.reader().readShort();
			entry.defense = packet.reader().readShort();
			entry.hp = packet.reader().readShort();
			entry.rank = packet.reader().readByte();
			entry.title = packet.reader().readUTF();
			entry.score = packet.reader().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entry;
	}

	/**
	 * Unlike readMember, this reads a short id and decodes the name.
	 */
	private static Mail readRankEntry(Packet packet) {
		Mail entry = null;

		try {
			short id = packet.reader().readShort();
			entry = new Mail(id);
			entry.name = GameMidlet.decode(packet.reader().readUTF());
			entry.title = packet.reader().readUTF();
			entry.points = packet.reader().readShort();
			entry.score = packet.reader().readShort();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entry;
	}

	/**
	 * Type 0 takes its icon from the item table and type 1 from the skill table. Other types show
	 * no icon.
	 */
	public static void onNotice(Packet packet) {
		try {
			byte type = packet.reader().readByte();
			String text = GameMidlet.decode(packet.reader().readUTF());
			byte iconId = packet.reader().readByte();
			Notice notice = new Notice(text, type);
			game5.com.silvershield.onepiece.Icon icon = null;
			if(type == 0) {
				icon = BaseHandler.getItemIcon(iconId);
			}

			if(type == 1) {
				icon = BaseHandler.getSkillIcon(iconId);
			}

			notice.setIcon(icon);

			// The duration is optional in the packet.
			try {
				// The inner catch lets a packet without this trailing short still be added,
				// keeping the notice's default duration.
				notice.duration = packet.reader().readShort();
			} catch (Exception e) {
			}

			NoticeBoard.add(notice);
		} catch (Exception e) {
		}

	}
}
