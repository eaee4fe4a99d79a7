/*
 * Decodes server packets for the game client: each handler reads one message's fields from
 * packet.input() in a fixed order and writes them into shared static state such as
 * ChatState.instance, Hotbar.slots, World.buffs, Actor objects and the Game dialogs. Most handlers
 * first read an event or command byte and branch on it, so the layout of the bytes after it
 * depends on the branch. Each handler catches its own exceptions, so a short or malformed packet
 * stops that handler partway and nothing reaches the caller. Map changes go through
 * handleMapRequest, which either parks the packet in pendingPacket and pendingMapId or passes it
 * straight to handleMapData.
 */
package game2;

public final class PacketHandler extends BaseScreen {
	public static Button actionSlot;
	public static Button helpLabel;
	/**
	 * Set by handleMapRequest, together with pendingMapId, when needsMapData reports that the
	 * map's data is not yet available. dataLoaded is set to true at the same moment.
	 */
	public PacketReader pendingPacket = null;
	public short pendingMapId = (short) 0;
	/**
	 * Reset to 0 at the start of every map request.
	 */
	public static byte mapState;
	public static boolean dataLoaded = false;
	public static short itemIndex, mapId;
	/**
	 * Item ids that handleNpcUpdate event 1 puts into hotbar slot 0 and slot 1.
	 */
	public static short primaryItemId, lastItemId;
	/**
	 * Byte that handleNpcUpdate event 3 reads after the chat message.
	 */
	public static byte flags;

	/**
	 * Event 0 replaces and opens the chat state, 1 fills a hotbar slot, 3 sets the chat message,
	 * and 2 shows a buy prompt for an amount.
	 */
	public final void handleNpcUpdate(PacketReader packet) {
		try {
			byte event = packet.input().readByte();
			if (event != 0) {

				// For any non-zero event the instance is created only if missing, so branches 1 to
				// 3 always have an object to write to. Event 0 instead always builds a fresh one
				// below.
				if (ChatState.instance == null) ChatState.instance = new ChatState((byte) 7);
			}
			if (event == 0) {
				ChatState.instance = new ChatState((byte) 7);
				ChatState.instance.open(Game.mainScreen);

			} else if (event == 1) {
				byte slot = packet.input().readByte();
				short id = packet.input().readShort();
				Item item = Item.find((byte) 3, id, GameState.itemTable);
				if (item != null) {
					if (slot == 0)
						primaryItemId = id;
					else if (slot == 1)
						lastItemId = id;
					// Builds a new Item with category 3 and quantity 1 from the table entry's id,
					// icon, quality and level, instead of placing the table entry itself. If the
					// slot is outside Hotbar.slots, the store throws and the catch below ends the
					// handler.
					item = new Item((byte) 3, item.id, item.iconId, (short) 1, item.quality, item.level);
					Hotbar.slots[slot] = item;
				}
			} else if (event == 3) {
				String msg = new StringBuffer().append(packet.input().readUTF()).toString();
				ChatState.instance.message = msg;
				flags = packet.input().readByte();
				ChatState.instance.state = 1;

			} else if (event == 2) {
				ChatState.instance.amount = packet.input().readShort();
				game2.com.silvershield.onepiece.Group bg = new game2.com.silvershield.onepiece.Group();
				Button b;
				(b = new Button(new StringBuffer().append(ChatState.instance.amount).toString(), 4, this)).setIcon(BaseScreen.buttonIcon, 1, 1, 0);
				bg.addElement(b);
				bg.addElement(new Button(Strings.cancel, 1, 0, this));
				Game.showPrompt(new StringBuffer().append(Strings.buyPrompt).append(ChatState.instance.amount).append(' ').append(Strings.itemsUnit).append('?').toString(), bg, false);
			}
		} catch (Exception ex) {}
		return;
	}

	/**
	 * Event 0 appends a new Skill. Events 1 to 3 change only the first entry in World.buffs whose
	 * id matches, and do nothing if none matches.
	 */
	public static void handleBuffUpdate(PacketReader packet) {
		try {
			byte event = packet.input().readByte();
			if (event == 0) {
				int duration;
				int currentTime;
				byte buffId = packet.input().readByte();
				duration = packet.input().readInt();
				currentTime = packet.input().readInt();
				Skill buff = new Skill(buffId);
				buff.duration = duration;
				buff.timeLeft = currentTime;
				World.buffs.addElement(buff);
			} else if (event == 1) {
				int p, t;
				byte id = packet.input().readByte();
				p = packet.input().readInt();
				t = packet.input().readInt();
				for (int i = 0; i < World.buffs.size(); i++) {
					Skill b = (Skill) World.buffs.elementAt(i);
					if (b.id == id) {
						// The new values go into the updated fields, leaving duration and timeLeft
						// as they were.
						b.updatedDuration = p;
						b.updatedTimeLeft = t;
						break;
					}
				}
			} else if (event == 2) {
				int duration;
				byte id = packet.input().readByte();
				duration = packet.input().readInt();
				for (int i = 0; i < World.buffs.size(); i++) {
					Skill buff = (Skill) World.buffs.elementAt(i);
					if (buff.id == id) {
						// Event 2 sets state 1 and stores the read value as cooldown. Event 3
						// below only sets state 3.
						buff.setState((byte) 1);
						buff.cooldown = duration;
						break;
					}
				}
			} else if (event == 3) {
				byte id = packet.input().readByte();
				for (int i = 0; i < World.buffs.size(); i++) {
					Skill buff = (Skill) World.buffs.elementAt(i);
					if (buff.id == id) {
						buff.setState((byte) 3);
						break;
					}
				}
			}
		} catch (Exception ex) {}
		return;
	}

	public static void handleObjectState(final PacketReader packet) {
		try {
			byte event;
			short index, objectId;
			event = packet.input().readByte();
			if (event == 0) {
				short objectType;
				byte var;
				index = packet.input().readShort();
				objectId = packet.input().readShort();
				objectType = packet.input().readShort();
				var = packet.input().readByte();
				// Event 0 either creates a Spawn for an unknown objectId or updates the existing
				// actor in place with the new index, type and variant.
				Actor sp = Actor.byId(objectId);
				if (sp == null) {
					Spawn st = new Spawn(index, objectId, objectType, var);
					World.addSpawn(st);
				} else {
					sp.update(index, objectType, var);
				}
			} else if (event == 1) {
				// Event 1 reads two shorts and marks removed the actor found by the second one. An
				// unknown id is ignored.
				objectId = packet.input().readShort();
				index = packet.input().readShort();
				Actor a = Actor.byId(index);
				if (a == null) return;
				a.removed = true;
			}
		} catch (Exception ex) {}
		return;
	}

	public static void handleMenuOptions(final PacketReader packet) {
		short npcId;
		try {
			npcId = packet.input().readShort();
			String name = new StringBuffer().append(packet.input().readUTF()).toString();
			byte x = packet.input().readByte();
			// The count is a signed byte. A negative value makes the array allocation throw, and
			// the exception is printed and the menu left unchanged.
			String[] options = new String[x];
			for (int i = 0; i < options.length; i++)
				options[i] = new StringBuffer().append(packet.input().readUTF()).toString();
			Game.menu = Game.createMenu(options, name, npcId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	public static void handleDialogOpen2(final PacketReader packet) {
		try {
			byte hasExtra;
			hasExtra = packet.input().readByte();
			PopupState.closeButton = new Button(Strings.close, 3, Game.defaultHandler);
			PopupState.dialog = new Dialog();
			PopupState.dialog.setup(Strings.noticeTitle, Strings.noticeText, (short) 0, PopupState.closeButton, Strings.noticeHint);
			// Only the value 1 adds the extra line. Any other value shows the plain notice.
			if (hasExtra == 1) PopupState.dialog.addLine(Strings.noticeExtra);
			Game.showDialog(PopupState.dialog);

		} catch (Exception ex) {}
		return;
	}

	public final void handleMapRequest(PacketReader packet) {
		try {
			mapState = (byte) 0;
			// The current map id is saved as the previous one before the new id is read, even if
			// the packet is then parked.
			Game.location.previousMapId = Game.location.mapId;
			short mapId = packet.input().readShort();
			new StringBuffer().append("nhan map khong data new =").append(mapId).toString();
			// Keep the packet until the map's data is available
			if (needsMapData(mapId)) {
				// The reader is kept after the map id has been consumed, and handleMapData reads
				// the following fields from that same input, so it expects the id to be already
				// read.
				pendingMapId = mapId;
				pendingPacket = packet;
				dataLoaded = true;
				return;
			}
			handleMapData(packet, mapId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	public final void handleMapData(PacketReader packet, short mapId) {
		try {
			new StringBuffer().append("nondata idmap=").append(mapId).toString();
			Game.pendingParties.reset();
			World.clearMap();
			// The map cache is keyed by the decimal text of the id, for example map 12 uses key
			// "12". On a miss the map is requested and the method returns before mapId or any
			// player field changes, with the rest of the packet unread.
			MapInfo mapData = (MapInfo) MapInfo.cache.get(new StringBuffer().append(mapId).toString());
			if (mapData == null) {
				new StringBuffer().append("request idmap=").append(mapId).toString();
				Client.getInstance().requestMap(mapId);
				return;
			}
			Game.location.mapId = mapId;
			Camera.mapName = "";
			// The first byte becomes the party mode. The second byte, read into the same variable,
			// is used later as the main screen mode, but only when isMap is 1.
			byte m = packet.input().readByte();
			Game.pendingParties.mode = m;
			m = packet.input().readByte();
			World.player.target = null;
			World.player.x = packet.input().readShort();
			World.player.y = packet.input().readShort();
			World.player.destX = World.player.x;
			World.player.destY = World.player.y;
			World.player.hp = packet.input().readInt();
			World.player.maxHp = packet.input().readInt();
			World.player.mp = packet.input().readInt();
			World.player.maxMp = packet.input().readInt();
			byte isMap = packet.input().readByte();
			// This tests the previous map type before the next line replaces it: leaving type 3
			// hides the player, and leaving type 4 releases the event data.
			if (AppState.mapType == 3) {
				World.player.visible = false;
			} else if (AppState.mapType == 4) DataCache.release(DataCache.eventData);
			AppState.mapType = packet.input().readByte();
			if (AppState.mapType == 1) World.respawnDelay = 60;
			if (isMap == 1) {
				AppState.showEffects = true;
				Game.location.setLayout(mapData.layout);
				Game.pendingParties.tiles = mapData.tiles;

				// The effect list is emptied and refilled with this map's particles, so effects
				// from the previous map never carry over.
				AppState.effects.removeAllElements();
				for (int i = 0; i < mapData.particles.size(); i++) {
					Particle partInfo = (Particle) mapData.particles.elementAt(i);
					AppState.effects.addElement(partInfo);
				}
			} else {
				AppState.showEffects = false;
				// Type 5 only turns event mode off when isMap is not 1.
				if (AppState.mapType == 5) setEventMode(false);
			}
			CameraState.width = mapData.width;
			CameraState.height = mapData.height;
			CameraState.dirty = true;
			if (isMap == 1) Game.mainScreen.setMode(m);
			byte x = packet.input().readByte();
			byte y = packet.input().readByte();
			CameraState.zoom = packet.input().readByte();
			// A negative x means the map has no exit point, and the y byte is then ignored.
			if (x < 0)
				World.exitPoint = null;

			else
				World.exitPoint = new Point(x, y);
			// Only type 3 maps carry extra trailing data: a count, then two bytes per entry, then
			// a UTF name. A count of 3 reads 6 grid bytes.
			if (AppState.mapType == 3) {
				Client.getInstance().requestEvent((byte) 0);
				GameState.currentMode = GameState.eventMode;
				byte loot = packet.input().readByte();
				Actor.eventGrid = ArrayUtil.createByteMatrix(loot, 2);
				for (int i = 0; i < loot; i++)
					for (int j = 0; j < 2; j++)
						Actor.eventGrid[i][j] = packet.input().readByte();
				GameState.eventName = packet.input().readUTF();
			}
			Camera.mapName = mapData.name;
			// Type 4 starts the player on a fresh path with action (4,3) and, unless skipGuide is
			// set, a guide point at (4,0). Other maps with effects shown, except type 5, clear the
			// path and guide.
			if (AppState.mapType == 4) {
				World.player.path = new PathNode(World.player.charId, World.player.x, World.player.y, 0, (byte) World.player.facing);
				World.player.setAction(4, 3);
				World.player.direction = 4;
				if (!Game.skipGuide) World.guidePoint = new Point((byte) 4, (byte) 0);
			} else if (AppState.showEffects && AppState.mapType != 5) {
				World.player.path = null;
				World.player.setAction(7, 7);
				World.guidePoint = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	public static void handleStatusFlag(final PacketReader packet) {
		byte canFall;
		try {
			canFall = packet.input().readByte();
			Camera.setState(canFall);
		} catch (Exception ex) {}
		return;
	}

	public static void handleQuestList(final PacketReader packet) {
		try {
			QuestList quests;
			// Event 0 builds and shows a new quest list. Event 1 updates one entry's status.
			byte event = packet.input().readByte();
			if (event == 0) {
				String title = packet.input().readUTF();
				byte size = packet.input().readByte();
				game2.com.silvershield.onepiece.Group qg = new game2.com.silvershield.onepiece.Group();
				for (int i = 0; i < size; i++) {
					String name = packet.input().readUTF();
					String detail = packet.input().readUTF();
					int gold = packet.input().readInt();
					int exp = packet.input().readInt();
					short level = packet.input().readShort();
					byte difficulty = packet.input().readByte();
					ListEntry quest = new ListEntry(name, detail, gold, exp, level, difficulty);
					qg.addElement(quest);
				}
				quests = Game.createQuestList(title, qg);
				Game.showDialog(quests);
			} else if (event == 1) {
				byte index = packet.input().readByte();
				// The index is checked against the current entries before the status byte is read.
				// A missing list or an out-of-range index returns with that byte left unread.
				if (QuestList.entries == null) return;
				if (index < 0 || index >= QuestList.entries.size()) return;
				ListEntry quest = (ListEntry) QuestList.entries.elementAt(index);
				byte status = packet.input().readByte();
				quest.status = status;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	public static void handleNpcChoices(final PacketReader packet) {
		try {
			game2.com.silvershield.onepiece.Group options = new game2.com.silvershield.onepiece.Group();
			byte count = packet.input().readByte();
			for (int i = 0; i < count; i++) {

				ChoiceEntry choice = new ChoiceEntry();
				choice.type = packet.input().readByte();
				// Types 0 and 2 carry two strings and type 1 carries four. Any other type carries
				// none, and its texts stay as the constructor left them.
				if (choice.type == 0 || choice.type == 2) {
					choice.texts = new String[2];
					choice.texts[0] = packet.input().readUTF();
					choice.texts[1] = packet.input().readUTF();
				} else if (choice.type == 1) {
					choice.texts = new String[4];
					choice.texts[0] = packet.input().readUTF();
					choice.texts[1] = packet.input().readUTF();
					choice.texts[2] = packet.input().readUTF();
					choice.texts[3] = packet.input().readUTF();
				}
				// Every choice, whatever its type, ends with a result byte.
				choice.result = packet.input().readByte();
				options.addElement(choice);
			}
			// One menu is shown with all the options; with no options none is shown.
			if (count > 0) {
				ChoiceMenu fm;
				fm = Game.createChoiceMenu(options);
				Game.showDialog(fm);
			}
		} catch (Exception ex) {}
		return;
	}

	public static void handleShopStock(final PacketReader packet) {
		try {

			short id = packet.input().readShort();
			byte count = packet.input().readByte();
			StockList oc = new StockList(count);
			// Each stock entry takes four bytes: a short item id, a byte category and a byte
			// quantity. The finished list is stored under the decimal text of the shop id.
			for (int i = 0; i < oc.entries.length; i++) {
				oc.entries[i] = new StockEntry();
				oc.entries[i].itemId = packet.input().readShort();
				oc.entries[i].category = packet.input().readByte();
				oc.entries[i].quantity = packet.input().readByte();
			}
			CharPart.stockCache.put(new StringBuffer().append(id).toString(), oc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleMonsterAction(final PacketReader packet) {
		short actorId;
		int hp;
		byte hpPer;
		Actor monster;
		try {
			actorId = packet.input().readShort();
			monster = Actor.find(actorId, (byte) 0);

			if (monster == null) return;
			// The state is reset to 0 before the hp is read, so an hp flag above 10 returns with
			// the new hp stored and state left at 0.
			monster.state = 0;
			hp = packet.input().readInt();
			monster.hp = hp;
			hpPer = packet.input().readByte();
			// Flag 1 gives state 6, and 2 or 3 give state 1. Every other value up to 10, including
			// 0 and negative values, gives state 4.
			if (hpPer == 1)
				monster.state = 6;
			else if (hpPer == 2 || hpPer == 3)
				monster.state = 1;
			else if (hpPer > 10)
				return;
			else
				monster.state = 4;
		} catch (Exception ex) {}
		return;
	}

	public static void handleChatChannel(final PacketReader packet) {
		try {

			byte channelType = packet.input().readByte();
			String roomName = new StringBuffer().append(packet.input().readUTF()).toString();
			// Type 0 shows the room name with accept and decline buttons. Type 1 opens a
			// ChatScreen listing the received entries.
			if (channelType == 0) {
				game2.com.silvershield.onepiece.Group options = new game2.com.silvershield.onepiece.Group();
				options.addElement(MapConstants.acceptButton);
				options.addElement(MapConstants.declineButton);

				Game.showPrompt(roomName, options, true);
			} else if (channelType == 1) {
				game2.com.silvershield.onepiece.Group emoteList = new game2.com.silvershield.onepiece.Group();
				byte numEmotes = packet.input().readByte();
				for (int i = 0; i < numEmotes; i++) {
					byte category = packet.input().readByte();
					String msg = new StringBuffer().append(packet.input().readUTF()).toString();
					short idicon = packet.input().readShort();
					new StringBuffer().append("idicon=").append(idicon).append("  cat=").append(category).toString();
					// Each entry's id is its position in the packet, starting at 0, with quantity,
					// quality and level all 0.
					Item emote = new Item(category, (short) i, idicon, (short) 0, (byte) 0, (byte) 0);
					emote.label = msg;
					emoteList.addElement(emote);
				}
				ChatScreen cs = new ChatScreen();
				cs.setup(roomName, emoteList, null, true);
				Game.openScreen(cs);
			}
		} catch (Exception ex) {}
		return;
	}

	public static void handleObjectFlag(PacketReader packet) {
		try {
			short actorId;
			byte f;
			Actor o;
			actorId = packet.input().readShort();
			o = Actor.find(actorId, (byte) 2);
			// The flag byte is read before the null check, so an unknown actor still consumes it.
			f = packet.input().readByte();
			if (o == null) return;
			o.mark = f;
			o.refresh();
		} catch (Exception ex) {}
		return;
	}

	public static void handleObjectPosition(PacketReader packet) {
		try {
			// The actor is looked up by a short id and a byte type. The short is stored as its
			// emote id, stamped with the current frame count.
			Actor monster = Actor.find((int) packet.input().readShort(), packet.input().readByte());
			short hp = packet.input().readShort();
			if (monster == null) return;
			monster.emoteId = hp;
			monster.emoteTime = Game.frameCount;

		} catch (Exception ex) {}
		return;
	}

	public static void handleObjectAttribute(PacketReader packet) {
		try {
			Actor a = Actor.find((int) packet.input().readShort(), packet.input().readByte());
			if (a == null) return;
			byte respawnTime = packet.input().readByte();
			short respawnTime16 = packet.input().readShort();
			// Both values are always read. Kind 0 sets primaryStat, kind 6 sets specialStat, and
			// any other kind changes nothing.
			if (respawnTime == 0) a.primaryStat = respawnTime16;
			if (respawnTime != 6) return;
			a.specialStat = respawnTime16;
		} catch (Exception ex) {}
		return;
	}

	public final void handleWindowCommand(final PacketReader packet) {
		try {

			byte command = packet.input().readByte();
			if (command == 2) {
				// The shop window is centred on a width of panelWidth plus 130 and clamped at 0.
				// With centerX 120 and panelWidth 150, 120 - 140 = -20 becomes 0.
				int t = game2.com.silvershield.onepiece.GameCanvas.centerX - (Ability.panelWidth + 130) / 2;
				if (t < 0) t = 0;
				Game.shopWindow = new FloatText(t, (byte) 0);
				game2.com.silvershield.onepiece.Group buttons = new game2.com.silvershield.onepiece.Group();
				TabButton fac = new TabButton(Strings.firstTab, null, Game.shopWindow, (byte) 0);
				buttons.addElement(fac);
				Game.shopWindow.setTabs(buttons);
				fac = new TabButton(Strings.secondTab, null, Game.shopWindow, (byte) 1);
				buttons.addElement(fac);
				fac = new TabButton(Strings.thirdTab, null, Game.shopWindow, (byte) 2);
				buttons.addElement(fac);
				fac = new TabButton(Strings.fourthTab, null, Game.shopWindow, (byte) 3);
				buttons.addElement(fac);
				Game.searchBox = new MapConstants(Strings.search, GameState.itemTable, (byte) 5, t);
				Game.searchBox.focus();
				buttons.addElement(Game.searchBox);
				Game.shopWindow.selectedTab = 0;
				Game.shopWindow.show(Game.mainScreen);
				Game.shopWindow.layout();
			} else if (command == 3) {
				// Command 3 fills one tab of an open shop window and is ignored if no window
				// exists.
				if (Game.shopWindow == null) return;
				byte index = packet.input().readByte();
				short length = packet.input().readShort();
				game2.com.silvershield.onepiece.Group wi = new game2.com.silvershield.onepiece.Group();
				for (int i = 0; i < length; i++) {
					// After readItem, each shop item carries an int price, an int expiry and a
					// byte currency, in that order.
					Item item = readItem(packet);
					item.price = packet.input().readInt();
					item.setExpiry(packet.input().readInt());
					item.currency = packet.input().readByte();
					wi.addElement(item);
				}
				Game.shopWindow.setItems(index, wi);
			} else if (command == 8) {
				byte numEmotes = packet.input().readByte();
				// Command 8 reads only a count and opens a rating panel with that many zero
				// ratings.
				byte[] rating = new byte[numEmotes];
				for (int i = 0; i < numEmotes; i++) {
					byte empty = (byte) 0;
					rating[i] = empty;
				}
				RatingPanel cs = new RatingPanel();
				cs.setup(rating, (byte) 1);
				Game.openScreen(cs);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return;
	}

	public static void handleItemSlot(PacketReader packet) {
		try {

			// Events 0 to 4 work on the chat state and 8 to 12 on the item list panel, and both
			// groups write into Hotbar.slots.
			byte event = packet.input().readByte();
			if (event == 0) {
				byte slot = packet.input().readByte();
				ChatState.instance = new ChatState(slot);
				ChatState.instance.open(Game.mainScreen);
			} else if (event == 1) {
				byte slot = packet.input().readByte();
				short type = packet.input().readShort();
				byte category = packet.input().readByte();
				short amount = packet.input().readShort();
				Item item = Item.find(category, type, GameState.itemTable);
				if (item != null) {
					byte quality = item.quality;
					// Quality is kept from the table only for category 3. Every other category is
					// stored with quality 5.
					if (category != 3) quality = (byte) 5;

					item = new Item(category, item.id, item.iconId, amount, quality, item.level);
					Hotbar.slots[slot] = item;
				}
			} else if (event == 2) {
				for (int i = 0; i < Hotbar.slots.length; i++)
					Hotbar.slots[i] = null;
			} else if (event == 3) {
				String msg = new StringBuffer().append(packet.input().readUTF()).toString();
				Game.showMessage(msg);
			} else if (event == 4) {
				String msg = new StringBuffer().append(packet.input().readUTF()).toString();
				ChatState.instance.clear();
				ChatState.instance.message = msg;
				ChatState.instance.state = 1;
			} else if (event == 8) {
				if (ItemListPanel.instance == null) ItemListPanel.instance = new ItemListPanel();
				ItemListPanel.instance.open(Game.mainScreen);
			} else if (event == 9) {
				byte slot = packet.input().readByte();
				short type = packet.input().readShort();
				byte category = packet.input().readByte();
				short amount = packet.input().readShort();
				// Category 104 takes its base item from Avatar.getItem with quality 0, and the
				// handler returns before the table lookup.
				if (category == 104) {
					Item item = Avatar.getItem(type);
					item = new Item(category, item.id, item.iconId, amount, (byte) 0, item.level);
					Hotbar.slots[slot] = item;
					return;
				}
				Item item = Item.find(category, type, GameState.itemTable);
				if (item != null) {
					byte quality = item.quality;
					if (category != 3) quality = (byte) 5;

					item = new Item(category, item.id, item.iconId, amount, quality, item.level);
					Hotbar.slots[slot] = item;
				}
			} else if (event == 10) {
				for (int i = 0; i < Hotbar.slots.length; i++)
					Hotbar.slots[i] = null;
			} else if (event == 11) {
				String msg = new StringBuffer().append(packet.input().readUTF()).toString();
				Game.showMessage(msg);
			} else if (event == 12) {
				String msg = new StringBuffer().append(packet.input().readUTF()).toString();
				// This assumes the panel already exists, normally opened by event 8. Without it
				// the call throws and the catch ends the handler.
				ItemListPanel.instance.clear();
				ItemListPanel.instance.message = msg;
				ItemListPanel.instance.state = 1;
			}
		} catch (Exception ex) {}
		return;
	}

}
