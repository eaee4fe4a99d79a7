/*
 * Turns server packets into client state by reading fields from the PacketReader's data stream,
 * strictly in wire order, and writing them into shared statics on Config, Unit, GameScreen,
 * Entity2 and related classes. handlePacket reads one sub-type byte and either fills small tables
 * directly or, for bulk tables, copies the rest of the stream into a byte array, parses it through
 * a fresh stream and then saves those same bytes to DataCache under a fixed key. The other public
 * methods each decode one event: an entity appearing, taking an effect, stopping, dying or
 * changing stats, experience gain, server parameters, player info and menus. Exceptions are caught
 * inside each method, some printed and some ignored, so a short or malformed packet stops parsing
 * midway and keeps whatever was assigned before the failure.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game2.com.silvershield.onepiece.GameMidlet;
import game2.com.silvershield.onepiece.Group;

public final class PacketHandler extends Gfx {

	public static ActionButton actionSlot;
	public static ActionButton pendingScreen;
	public static boolean dataLoaded = false;
	/**
	 * Running position given to each item accepted by readItemList; reset to zero at the start of
	 * every list, so indices run 0, 1, 2 without gaps over accepted items.
	 */
	public static short itemIndex;
	/**
	 * Set from the first field of every menu packet handled by onMenu, and only when the loading
	 * screen is not current.
	 */
	public static short mapId;
	public static short mapLevel;
	public static byte flags;

	// Dispatches a data packet by its sub-type; table payloads are parsed and then cached.
	public final void handlePacket(final PacketReader reader) {
		try {
			final byte msgType;
			// Sub-types with no case fall out of the switch and return with the rest of the packet
			// unread.
			switch (msgType = reader.input().readByte()) {
			case 17: {
				final long serverTime = reader.input().readLong();
				// Keeps the difference so that Game.localTime plus the offset gives the server
				// clock; for example, a server time of 1000 and a local time of 400 give 600.
				Game.serverTimeOffset = serverTime - Game.localTime;
				return;
			}
			case 9: {
				try {
					// available() sizes the buffer to everything left in the packet, and the bytes
					// are parsed from their own stream so the untouched array can still be written
					// to the cache afterwards.
					byte[] payload = new byte[reader.input().available()];
					reader.input().read(payload);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
					Config.loadItemMap(new DataInputStream(byteStream), true);
					// Saving comes after loading, so a payload whose parse throws is never written
					// to the cache.
					DataCache.save(payload, "dataItemMap");
				} catch (Exception ex) {
				}
				return;
			}
			case 10: {
				// The count is a signed byte, so at most 127 entries; a negative count makes the
				// allocation throw before the assignment, which leaves the old table in place.
				Config.idTable = new short[reader.input().readByte()];
				byte i = 0;
				while (i < Config.idTable.length) {
					Config.idTable[i] = reader.input().readShort();
					++i;
				}
				return;
			}
			case 7: {
				try {
					byte[] payload = new byte[reader.input().available()];
					reader.input().read(payload);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
					Quest2.load(new DataInputStream(byteStream), true);
					DataCache.save(payload, "dataNamePotionquest");
				} catch (Exception dataExp) {
				}
				return;
			}
			case 6: {
				try {
					byte[] payload = new byte[reader.input().available()];
					reader.input().read(payload);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
					Config.loadNameMap(new DataInputStream(byteStream), true);
					DataCache.save(payload, "dataNameMap");
				} catch (Exception dataExp) {
				}
				return;
			}
			case 2: {
				try {
					byte[] payload = new byte[reader.input().available()];
					reader.input().read(payload);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
					Item2.load(new DataInputStream(byteStream), true);
					DataCache.save(payload, "dataAttri");
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
				return;
			}
			case 1: {
				// Kind 4 routes the payload to the "dataPotion" cache key inside loadPotionData;
				// case 18 passes 8 for the clan key.
				loadPotionData(reader, (byte) 4);
				return;
			}
			// Sub-types 23 and 5 share the same character-part loader.
			case 23: {
				loadCharPart(reader);
				return;
			}
			case 5: {
				loadCharPart(reader);
				return;
			}
			case 18: {
				loadPotionData(reader, (byte) 8);
				return;
			}
			case 3: {
				readItemList(reader);
				return;
			}
			case 22: {
				final byte visible;
				// 1 shows the option and 0 hides it; any other value leaves the current setting
				// unchanged.
				if ((visible = reader.input().readByte()) == 1) {
					GameScreen.optionVisible = true;
					return;
				}
				if (visible != 0) {
					return;
				}
				GameScreen.optionVisible = false;
				return;
			}
			case 15: {
				try {
					byte[] payload = new byte[reader.input().available()];
					reader.input().read(payload);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
					MonData.load(new DataInputStream(byteStream), true);
					DataCache.save(payload, "dataMon");
				} catch (Exception ex2) {
					ex2.printStackTrace();
				}
				return;
			}
			case 13: {
				// Row count comes from one byte, and every row then takes exactly six shorts, so n
				// rows use 12n bytes.
				Config.statTable = new short[reader.input().readByte()][];
				byte i = 0;
				while (i < Config.statTable.length) {
					Config.statTable[i] = new short[6];
					byte j = 0;
					while (j < Config.statTable[i].length) {
						Config.statTable[i][j] = reader.input().readShort();
						++j;
					}
					++i;
				}
				return;
			}
			case 11: {
				byte count = reader.input().readByte();
				byte i = 0;
				while (i < count) {
					// Java evaluates arguments from left to right, so the constructor's parameter
					// order is the wire order of the seven fields.
					final Item2 item = new EquipItem(reader.input().readByte(), reader.input().readUTF(), reader.input().readByte(),
							reader.input().readByte(), reader.input().readInt(), reader.input().readShort(), reader.input().readByte());
					// Keyed by the id written as a decimal string, so item id 7 is stored under
					// "7".
					Item2.registry.put(new StringBuffer().append(item.id).toString(), item);
					++i;
				}
				// Set only after every entry has been read; a failure partway through jumps to the
				// outer catch and leaves the flag as it was.
				NetClient.itemsReady = true;
				return;
			}
			case 4: {
				Config.flagTable = new byte[reader.input().readByte()];
				byte i = 0;
				while (i < Config.flagTable.length) {
					Config.flagTable[i] = reader.input().readByte();
					++i;
				}
				return;
			}
			case 8: {
				// Three shorts in fixed order; a packet cut short can leave later ones at their
				// old values.
				MapConstants.primary = reader.input().readShort();
				MapConstants.secondary = reader.input().readShort();
				MapConstants.tertiary = reader.input().readShort();
				return;
			}
			case 21: {
				final byte byteType;
				// 0 sets the slot to 0 and any other value sets it to 12; the camera is refreshed
				// in both branches.
				if ((byteType = reader.input().readByte()) == 0) {
					GameScreen.lastTickSlot = 0;
					Camera.refresh();
					return;
				}
				GameScreen.lastTickSlot = 12;
				Camera.refresh();
				return;
			}
			case 12: {
				try {
					byte[] payload = new byte[reader.input().available()];
					reader.input().read(payload);
					ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
					UpgradeData.load(new DataInputStream(byteStream), true);
					DataCache.save(payload, "dataUpgradeSave");
				} catch (Exception dataExp2) {
				}
				return;
			}
			case 19: {
				// Two length-prefixed arrays sent back to back, so the second count byte is read
				// only after the first array has been consumed in full.
				Hotbar.firstSlots = new short[reader.input().readByte()];
				byte i2 = 0;
				while (i2 < Hotbar.firstSlots.length) {
					Hotbar.firstSlots[i2] = reader.input().readShort();
					++i2;
				}
				Hotbar.secondSlots = new short[reader.input().readByte()];
				short n = 0;
				while (n < Hotbar.secondSlots.length) {
					Hotbar.secondSlots[n] = reader.input().readShort();
					++n;
				}
				return;
			}
			}
		} catch (Exception ex3) {
		}
	}

	/**
	 * Follows the same copy, parse and cache steps as the bulk cases in handlePacket, with
	 * Timer.load as the parser and "dataCharPart" as the cache key.
	 */
	private static void loadCharPart(PacketReader reader) {
		try {
			byte[] payload = new byte[reader.input().available()];
			reader.input().read(payload);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
			Timer.load(new DataInputStream(byteStream), 1);
			DataCache.save(payload, "dataCharPart");
		} catch (Exception dataExp) {
		}
	}

	/**
	 * The kind is passed on to SkillItem.load and also picks the cache key: 4 saves to
	 * "dataPotion" and 8 to "dataPotionClan"; any other kind is parsed but not cached.
	 */
	private static void loadPotionData(PacketReader reader, byte kind) {
		try {
			byte[] payload = new byte[reader.input().available()];
			reader.input().read(payload);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(payload);
			SkillItem.load(new DataInputStream(byteStream), true, kind);
			if (kind == 4) {
				DataCache.save(payload, "dataPotion");
			}
			if (kind == 8) {
				DataCache.save(payload, "dataPotionClan");
			}
		} catch (Exception dataExp) {
		}
	}

	/**
	 * Rebuilds Unit.outgoing from scratch: clears it, reads a byte count of entries, numbers each
	 * non-null one with itemIndex, sorts the list, notifies NetClient, then recomputes
	 * Unit.hasAvailable.
	 */
	private void readItemList(PacketReader reader) {
		try {
			itemIndex = 0;
			Unit.outgoing.clear();
			final byte count = reader.input().readByte();
			byte i = 0;
			while (i < count) {
				final Item2 item;
				// readItemEntry returns null only when a read for the constructor fails; a later
				// failure still returns a partly filled item, and that item is kept.
				if ((item = readItemEntry(reader)) != null) {
					item.index = itemIndex;
					Unit.outgoing.add(item);
					++itemIndex;
				}
				++i;
			}
			Unit.outgoing = Item2.sorted(Unit.outgoing);
			NetClient.getInstance().update((byte) 0, (byte) 0, null);
			// Cleared first so the scan below sets it only when a match is actually found in the
			// sorted list.
			Unit.hasAvailable = false;
			int i2 = 0;
			while (i2 < Unit.outgoing.size()) {
				final Item gameItem = (Item) Unit.outgoing.get(i2);
				// An item counts as available when its state is -1 and it is either not type 3, or
				// is type 3 while Timer2.counter is below Unit.phase; for example, a type 3 item
				// with counter 2 and phase 5 qualifies.
				if (gameItem.state == -1 && (gameItem.type != 3 || Timer2.counter < Unit.phase)) {
					Unit.hasAvailable = true;
					break;
				}
				++i2;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads one item record: nine constructor fields, ten detail fields, a byte-counted list of
	 * attribute pairs and a trailing flag byte.
	 */
	private static Item readItemEntry(PacketReader reader) {
		Item item = null;
		try {
			(item = new Item(reader.input().readShort(), reader.input().readShort(), reader.input().readShort(),
					reader.input().readByte(), reader.input().readByte(), reader.input().readUTF(), reader.input().readShort(),
					reader.input().readShort(), (short) 0)).setDetails(reader.input().readByte(), reader.input().readShort(),
							reader.input().readInt(), reader.input().readShort(), reader.input().readInt(), reader.input().readByte(),
							reader.input().readUTF(), reader.input().readByte(), reader.input().readShort(), reader.input().readByte());
			// The attribute list is cleared before filling, so it holds only the pairs from this
			// record.
			item.attributes.clear();
			final byte count = reader.input().readByte();
			byte i = 0;
			while (i < count) {
				item.attributes.add(new InventorySlot(reader.input().readByte(), reader.input().readShort()));
				++i;
			}
			item.extraFlag = reader.input().readByte();
			// A positive flag means two more shorts follow; they are read and dropped only to keep
			// the stream aligned for the next record.
			if (item.extraFlag > 0) {
				reader.input().readShort();
				reader.input().readShort();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}

	/**
	 * Spawns an entity from the packet; when GameScreen2 is not active the packet is left unread.
	 */
	public static void onEntityAppear(PacketReader reader) {
		try {
			if (!GameScreen2.active) {
				return;
			}
			final short id = reader.input().readShort();
			final short length = reader.input().readShort();
			final Entity2 obj;
			// Any existing kind-1 entity with the same id is marked replaced before the new one is
			// spawned.
			if ((obj = Entity2.find(id, (byte) 1)) != null) {
				obj.replaced = true;
			}
			Command pendingCmd;
			// The two shorts read here are passed to spawn together with the id and the earlier
			// length field; if spawn returns null, the remaining fields are left unread.
			final Entity2 entity = Entity.spawn(id, reader.input().readShort(), reader.input().readShort(), length);
			if (entity == null) {
				return;
			}
			entity.level = reader.input().readShort();
			entity.hp = reader.input().readInt();
			entity.maxHp = reader.input().readInt();
			final short commandId = reader.input().readShort();
			// The command id arrives bare and is wrapped in a Command whose first argument is
			// always -1.
			pendingCmd = new Command((short) -1, commandId);
			entity.effect = pendingCmd;
			entity.actionValue = reader.input().readShort();
			entity.facing = reader.input().readByte();
			entity.visible = true;
			GameScreen.addUnit(entity);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the target's hp and mp, then a list of spawn groups; the effect is applied only when
	 * at least one group was read.
	 */
	public static void onEntityEffect(PacketReader reader) {
		try {
			if (!GameScreen2.active) {
				return;
			}
			final Entity2 obj;
			if ((obj = Entity2.find((int) reader.input().readShort(), reader.input().readByte())) == null) {
				return;
			}
			obj.hp = reader.input().readInt();
			obj.mp = reader.input().readInt();
			final short commandId = reader.input().readShort();
			final byte groupCount;
			// hp and mp are already updated at this point, so a packet with zero groups refreshes
			// vitals without applying any effect.
			if ((groupCount = reader.input().readByte()) <= 0) {
				return;
			}
			final Group resultGroup = new Group();
			byte g = 0;
			while (g < groupCount) {
				final short skillId = reader.input().readShort();
				final byte skillLevel = reader.input().readByte();
				final Spawn currentSpawn = new Spawn(skillId, skillLevel);
				final int groundIds = reader.input().readInt();
				final int objectIds = reader.input().readInt();
				final byte subGroupCount = reader.input().readByte();
				// Each sub-entry is an x, y, z triple of shorts, so a sub-count of 2 takes 12
				// bytes and fills three arrays of length 2.
				currentSpawn.xValues = new int[subGroupCount];
				currentSpawn.yValues = new int[subGroupCount];
				currentSpawn.zValues = new int[subGroupCount];
				byte k = 0;
				while (k < subGroupCount) {
					currentSpawn.xValues[k] = reader.input().readShort();
					currentSpawn.yValues[k] = reader.input().readShort();
					currentSpawn.zValues[k] = reader.input().readShort();
					++k;
				}
				currentSpawn.setData(groundIds, objectIds);
				resultGroup.add(currentSpawn);
				++g;
			}
			if (resultGroup.size() == 0) {
				return;
			}
			obj.applyEffect(new Command((short) -1, commandId), resultGroup);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Halts movement for a living kind-1 entity and clears its destination and follow target.
	 */
	public static void onEntityStop(PacketReader reader) {
		try {
			final short unitId;
			final Entity obj;
			if ((obj = (Entity) Entity2.find(unitId = reader.input().readShort(), (byte) 1)) == null || obj.isDead()) {
				return;
			}
			// An entity in action 4 with a negative action value is left untouched; otherwise its
			// state is updated before the stop.
			if (obj.action == 4) {
				if (obj.actionValue < 0) {
					return;
				}
				obj.updateState();
			}
			if (obj.path != null) {
				obj.stopAction();
			}
			obj.moving = false;
			obj.destination = null;
			obj.followTarget = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * All five fields are read before either lookup, so the stream position does not depend on
	 * whether the entities exist.
	 */
	public static void onEntityDie(final PacketReader reader) {
		try {
			final short attackerId = reader.input().readShort();
			final byte attackerObjId = reader.input().readByte();
			final short unitId = reader.input().readShort();
			final byte objectIndex = reader.input().readByte();
			final short killType = reader.input().readShort();
			final Entity2 dying;
			dying = Entity2.find((int) unitId, objectIndex);
			final Entity2 killer;
			killer = Entity2.find((int) attackerId, attackerObjId);
			// The kill type becomes the killer's score only when the attacker's kind byte is 0 and
			// the killer is alive.
			if (attackerObjId == 0 && killer != null && !killer.isDead()) {
				killer.score = killType;
			}
			if (dying != null && !dying.isDead()) {
				new StringBuffer("objdie=").append(dying.name).toString();
				// hp is zeroed before die is called, and the killer passed in may be null when the
				// attacker was not found.
				dying.hp = 0;
				dying.die(killer);
				if (dying != GameScreen.state) {
					if (dying.kind != 0) {
						return;
					}
					if (MathUtil.randomInt(3) != 0) {
						return;
					}
				}
				if (dying.status == 4) {
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces max hp and max mp on a living entity, then lets updateState recompute from them.
	 */
	public static void onEntityStats(PacketReader reader) {
		try {
			final Entity2 obj;
			if ((obj = Entity2.find((int) reader.input().readShort(), reader.input().readByte())) == null || obj.isDead()) {
				return;
			}
			obj.maxHp = reader.input().readInt();
			obj.maxMp = reader.input().readInt();
			obj.updateState();
		} catch (Exception ex) {
		}
	}

	/**
	 * Updates a kind-0 entity's experience percentage and reports the amount gained.
	 */
	public static void onExpGain(PacketReader reader) {
		try {
			final short unitId;
			final Entity2 obj;
			if ((obj = Entity2.find(unitId = reader.input().readShort(), (byte) 0)) == null || obj.isDead()) {
				return;
			}
			obj.expPercent = reader.input().readShort();
			final int count = reader.input().readInt();
			// Floating text is shown for every entity unless quiet mode is on, and always for the
			// player's own unit; a gain of 250 shows as "250xp".
			if (!Game.quietMode || obj == GameScreen.state) {
				GameScreen.addFloatingText(new StringBuffer(String.valueOf(count)).append("xp").toString(), obj.x,
						obj.y - obj.height, (byte) 1);
			}
			// The chat log entry is written only for the player's own unit and only while logging
			// is enabled.
			if (obj == GameScreen.state && GameScreen.logEnabled) {
				Game.chat.addMessage(Strings.channelSystem, "+Xp: ",
						new StringBuffer().append(count).toString(), (byte) 1, false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Two ints in fixed order; if the second read fails, only paramValue is updated.
	 */
	public static void onServerParams(PacketReader reader) {
		try {
			Config.paramValue = reader.input().readInt();
			Config.paramLimit = reader.input().readInt();
		} catch (Exception ex) {
		}
	}

	// On the first info packet the player object is created and the session state is reset.
	public final void onPlayerInfo(PacketReader reader) {
		try {
			// A null player object marks the first info packet of a session, so the unit is
			// created and all per-session lists, panels, camera state and flags are reset once,
			// before any fields are read.
			if (GameScreen.state == null) {
				GameScreen.state = new Unit();
				// Stores the text currently in the login screen's user and password fields.
				DataCache.saveAccount(Game.loginScreen.userField.getText(), Game.loginScreen.passField.getText());
				GameScreen.units.add(GameScreen.state);
				Game.chat.messages.clear();
				Unit.inbox.clear();
				Unit.targetIds = new short[0];
				Game.sidePanel.scroll = 0;
				Game.sidePanel.rebuild();
				Game.sidePanel.list.reset();
				Camera.effects.clear();
				Camera.markers.clear();
				Camera.focus = null;
				Camera.anchor = null;
				Unit.reserveQueue.clear();
				Unit.memberList.clear();
				Unit.friendList.clear();
				Unit.blockList.clear();
				Unit.currentTarget = null;
				Unit.autoMode = false;
				Unit.logoutPending = false;
				Unit.lastActionTime = 0L;
				Panel.statusTab.setSelected(0);
				Panel.bagTab.setSelected(0);
				Panel.skillTab.setSelected(0);
				Panel.questTab.setSelected(0);
				GameScreen.frameTick = -1;
				GameScreen.waveQueue = null;
				Game.chat.addMessage(Strings.welcomeTitle, "", Strings.welcomeText, (byte) 1, false);
				Game.chat.selectTab(0);
				Game.chat.refresh();
				GameScreen.selectedCount = 0;
				LobbyPanel.built = false;
				Unit.showHud = true;
				Unit.showMap = true;
				Unit.viewMode = 1;
				Unit.menuIndex = 0;
				Unit.selectedSlot = -1;
				GameScreen.state.target = null;
				Game.pendingDialog = null;
				InventoryScreen.current = null;
				Unit.setBusy(false);
				// Five notifications with second arguments 1 to 5, sent in that order.
				NetClient.getInstance().update((byte) 0, (byte) 1, null);
				NetClient.getInstance().update((byte) 0, (byte) 2, null);
				NetClient.getInstance().update((byte) 0, (byte) 3, null);
				NetClient.getInstance().update((byte) 0, (byte) 4, null);
				NetClient.getInstance().update((byte) 0, (byte) 5, null);
				if (Unit.loginMode == 1) {
					Camera.showNotice(Strings.notice, GameMidlet.instance);
				}
			}
			// Runs on every info packet, overwriting the player's fields in wire order.
			GameScreen.state.id = reader.input().readShort();
			GameScreen.state.name = reader.input().readUTF();
			DataCache.saveCharName(GameScreen.state.name);
			GameScreen.state.maxHp = reader.input().readInt();
			GameScreen.state.maxMp = reader.input().readInt();
			GameScreen.state.hp = reader.input().readInt();
			GameScreen.state.mp = reader.input().readInt();
			GameScreen.state.level = reader.input().readShort();
			GameScreen.state.expPercent = reader.input().readShort();
			GameScreen.state.status = reader.input().readByte();
			GameScreen.state.visible = true;
			GameScreen.state.score = reader.input().readInt();
			Unit.maxSteps = reader.input().readShort();
			GameScreen.state.classId = reader.input().readByte();
			// One byte in the stream is read and dropped here to keep later fields aligned.
			reader.input().readByte();
			Unit.phase = reader.input().readByte();
			// Zeroed before the stat list, so it keeps a value only when a type 25 stat arrives in
			// this packet.
			Unit.baseArmor = 0;
			readSkillSlots(reader);
			Unit.rank = reader.input().readShort();
			Unit.slotStates = new byte[reader.input().readByte()];
			// Flags have the same length as states; both arrays follow the one count byte, all
			// states first and then all flags.
			Unit.slotFlags = new byte[Unit.slotStates.length];
			byte i = 0;
			while (i < Unit.slotStates.length) {
				Unit.slotStates[i] = reader.input().readByte();
				++i;
			}
			i = 0;
			while (i < Unit.slotFlags.length) {
				Unit.slotFlags[i] = reader.input().readByte();
				++i;
			}
			GameScreen.state.stats.clear();
			final byte count = reader.input().readByte();
			byte i2 = 0;
			while (i2 < count) {
				final InventorySlot slot = new InventorySlot(reader.input().readByte(), reader.input().readInt());
				GameScreen.state.stats.add(slot);
				int k = 0;
				// Row 0 of the lookup table lists stat types and row 1 receives their values, so
				// each stat is copied into every column whose type matches.
				while (k < Unit.lookupTable[0].length) {
					if (slot.type == Unit.lookupTable[0][k]) {
						Unit.lookupTable[1][k] = slot.value;
					}
					++k;
				}
				if (slot.type == 25) {
					Unit.baseArmor = (short) slot.value;
				}
				++i2;
			}
			Unit.updateArmor();
			Unit.names[0] = Item2.formatValue(Unit.lookupTable[1][0], (byte) 0);
			Unit.names[1] = Item2.formatValue(Unit.lookupTable[1][1], (byte) 1);
			// The third value adds a per-thousand bonus with integer division; for example, 200
			// with a factor of 50 gives 200 + 200 * 50 / 1000 = 210.
			Unit.names[2] = new StringBuffer()
					.append(Unit.lookupTable[1][2]
							+ Unit.lookupTable[1][2] * Unit.lookupTable[1][3] / 1000)
					.toString();
			Unit.names[3] = Item2.formatValue(Unit.lookupTable[1][4], (byte) 1);
			Unit.names[4] = Item2.formatValue(Unit.lookupTable[1][5], (byte) 1);
			Unit.names[5] = Item2.formatValue(Unit.lookupTable[1][6], (byte) 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each slot takes its own loop index as id, followed by a name, icon, maximum time and a
	 * byte-counted list of type and value pairs; the slots are handed to ClassRegistry only after
	 * all have been read, so a failure leaves the previous slots in place.
	 */
	public static void readSkillSlots(PacketReader reader) {
		try {
			final byte slotCount;
			final SkillSlot[] slots = new SkillSlot[slotCount = reader.input().readByte()];
			byte i = 0;
			while (i < slotCount) {
				final String name = reader.input().readUTF();
				final short iconId = reader.input().readShort();
				final short maxTime = reader.input().readShort();
				final byte itemCount = reader.input().readByte();
				final InventorySlot[] items = new InventorySlot[itemCount];
				byte j = 0;
				while (j < items.length) {
					items[j] = new InventorySlot(reader.input().readByte(), reader.input().readInt());
					++j;
				}
				slots[i] = new SkillSlot((byte) i, iconId, maxTime, name, items);
				++i;
			}
			ClassRegistry.setSlots(slots);
		} catch (Exception ex) {
		}
	}

	/**
	 * While the loading screen is current, the dialog title and items are cleared and the packet
	 * is not read.
	 */
	public final void onMenu(PacketReader reader) {
		if (Game.currentScreen == Game.loadingScreen) {
			Game.dialogTitle = null;
			Game.dialogItems = null;
			return;
		}
		try {
			mapId = reader.input().readShort();
			final byte questProgress = reader.input().readByte();
			final String str = reader.input().readUTF();
			final String map = reader.input().readUTF();
			final Group panel = new Group();
			final byte length = reader.input().readByte();
			byte i = 0;
			while (i < length) {
				final String text1 = reader.input().readUTF();
				final byte type = reader.input().readByte();
				ActionButton button = new ActionButton(text1, 0, type, this);
				byte value;
				// A negative icon byte means the button has no icon; zero or more becomes an Item2
				// icon built with kind 100.
				if ((value = reader.input().readByte()) >= 0) {
					final byte value2 = value;
					final ActionButton valueedButton = button;
					valueedButton.setIcon(new Item2((byte) 100, value2, (short) 0));
					button = valueedButton;
				}
				panel.add(button);
				++i;
			}
			// Display mode 0 shows the button menu with true, 1 shows an info panel built from the
			// two strings, and 2 shows the menu with false; any other value builds the buttons but
			// shows nothing.
			if (questProgress == 0) {
				Game.showMenu(map, panel, true);
				return;
			}
			if (questProgress == 1) {
				final BasePanel infoPanel;
				(infoPanel = new BasePanel()).setContent(map, str);
				Game.showPanel(infoPanel);
				return;
			}
			if (questProgress == 2) {
				Game.showMenu(map, panel, false);
			}
		} catch (Exception ex) {
		}
	}

}
