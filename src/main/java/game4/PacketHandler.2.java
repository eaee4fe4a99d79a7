/*
 * Turns server messages into client-side game state. handleMessage reads a leading type byte and
 * dispatches: bulk tables are copied whole from the packet's remaining bytes, parsed by the
 * matching loader and then saved unchanged to DataCache under a fixed key, while small tables are
 * read inline into static arrays on Collision, Hud and InfoPanel. The other public methods each
 * decode one kind of message (monster spawn, drops, removal, kills, moves, experience, login,
 * menus) and write into shared static state on BattleScreen2, PlayerUnit and App. Every field is
 * read in wire order, so the read sequence in each method must match the server layout exactly.
 * Every method catches Exception, either silently or by printing it, so a malformed packet can
 * leave some fields applied and others not.
 */
package game4;

import game4.com.silvershield.onepiece.Defaults;
import game4.com.silvershield.onepiece.EntityList;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PacketHandler extends Screen
{

	public static MenuItem currentMenu;
	public static MenuItem lastMenu;
	public static boolean waiting;
	/**
	 * Counter used by readInventory: reset to zero per packet, it is also the slot number given to
	 * the next accepted item.
	 */
	public static short itemCount;
	/**
	 * Id read at the head of the most recent room-info packet.
	 */
	public static short itemIdD;
	public static short questId;
	public static byte modeD;

	/**
	 * Only the first byte is read here; the chosen branch consumes the rest of the stream. An
	 * unlisted type reads nothing further, and any exception outside the inner try blocks silently
	 * abandons the message.
	 */
	public final void handleMessage(Packet packet) {
		try {
			byte type = packet.input().readByte();
			switch (type) {
			case 1:
				// Types 1 and 18 share one loader; the byte passed selects the cache key it saves
				// under.
				loadPotionData(packet, (byte) 4);
				break;
			case 18:
				loadPotionData(packet, (byte) 8);
				break;
			case 15:
				try {
					// available() sizes the buffer to everything left in the packet, so one copy
					// can be both parsed and written to the cache.
					byte[] data = new byte[packet.input().available()];
					packet.input().read(data);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					DataInputStream inputStreamCompleted = new DataInputStream(
							inputStream);
					MonData.load(inputStreamCompleted, true);
					// Saving only after the load succeeds means bytes that fail to parse are never
					// written to the cache.
					DataCache.save(data, "dataMon");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					byte[] data = new byte[packet.input().available()];
					packet.input().read(data);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					DataInputStream inputStreamCompleted = new DataInputStream(
							inputStream);
					Item.load(inputStreamCompleted, true);
					DataCache.save(data, "dataAttri");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 23:
				// Types 23 and 5 are handled identically.
				loadCharData(packet);
				break;
			case 5:
				loadCharData(packet);
				break;
			case 6:
				try {
					byte[] data = new byte[packet.input().available()];
					packet.input().read(data);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					DataInputStream inputStreamCompleted = new DataInputStream(
							inputStream);
					Collision.loadNames(inputStreamCompleted, true);
					DataCache.save(data, "dataNameMap");
				} catch (Exception e) {
					// A parse failure here just leaves the switch without printing anything, and
					// nothing is cached.
					break;
				}
				break;
			case 11:
				// The local count shadows the static itemCount field. It is a signed byte, so a
				// wire value of 0xFF becomes -1 and the loop runs zero times.
				byte itemCount = (byte) packet.input().readByte();
				for (int i = 0; i < itemCount; i++) {
					// Java evaluates arguments left to right, so the seven reads happen in the
					// same order as the constructor parameters.
					Item item = new PointItem(packet.input().readByte(), packet
							.input().readUTF(),
							packet.input().readByte(), packet
									.input().readByte(),
							packet.input().readInt(), packet
									.input().readShort(), packet
									.input().readByte());
					Item.byName.put(new StringBuffer().append(
							item.name).toString(),
							item);
				}
				// Set only after the whole list is read; an exception partway through leaves it
				// unchanged.
				Controller.loaded = true;
				break;
			case 9:
				try {
					byte[] data = new byte[packet.input().available()];
					packet.input().read(data);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					DataInputStream inputStreamCompleted = new DataInputStream(
							inputStream);
					Collision.loadItems(inputStreamCompleted, true);
					DataCache.save(data, "dataItemMap");
				} catch (Exception e) {
					break;
				}
				break;
			case 7:
				try {
					byte[] data = new byte[packet.input().available()];
					packet.input().read(data);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					DataInputStream inputStreamCompleted = new DataInputStream(
							inputStream);
					Quest2.load(inputStreamCompleted, true);
					DataCache.save(data, "dataNamePotionquest");
				} catch (Exception e) {
					break;
				}
				break;
			case 12:
				try {
					byte[] data = new byte[packet.input().available()];
					packet.input().read(data);
					ByteArrayInputStream inputStream = new ByteArrayInputStream(
							data);
					DataInputStream inputStreamCompleted = new DataInputStream(
							inputStream);
					UpgradeData.load(inputStreamCompleted, true);
					DataCache.save(data, "dataUpgradeSave");
				} catch (Exception e) {
					break;
				}
				break;
			case 13:
				byte classLen = (byte) packet.input().readByte();
				// One row per entry, each exactly six shorts: a count of 3 reads 18 shorts.
				Collision.grid = new short[classLen][];
				for (int i = 0; i < classLen; i++) {
					Collision.grid[i] = new short[6];
					for (int imon = 0; imon < Collision.grid[i].length; imon++) {
						Collision.grid[i][imon] = (short) packet.input()
								.readShort();
					}
				}
				break;
			case 3:
				readInventory(packet);
				break;
			case 4:
				byte haircutlen = (byte) packet.input().readByte();
				// One byte per entry after a single-byte count.
				Collision.chainTable = new byte[haircutlen];
				for (int imon = 0; imon < haircutlen; imon++)
					Collision.chainTable[imon] = packet.input().readByte();
				break;
			case 8:
				// Three shorts in fixed order: width, height, depth.
				InfoPanel.width = (short) packet.input().readShort();
				InfoPanel.height = (short) packet.input().readShort();
				InfoPanel.depth = (short) packet.input().readShort();
				break;
			case 10:
				byte playerTypeLen = (byte) packet.input().readByte();
				// One short per entry after a single-byte count.
				Collision.shorts = new short[playerTypeLen];
				for (int i = 0; i < playerTypeLen; i++) {
					Collision.shorts[i] = (short) packet.input().readShort();
				}
				break;
			case 17:
				long currentTime = packet.input().readLong();
				// Offset of server time from the local start: server 1000500 with localStart
				// 1000000 gives 500.
				App.serverOffset = currentTime - App.localStart;
				break;
			case 19:
				byte battleTableLen = (byte) packet.input().readByte();
				Hud.primaryTable = new short[battleTableLen];
				for (int i = 0; i < battleTableLen; i++) {
					Hud.primaryTable[i] = (short) packet.input().readShort();
				}
				// The second table's length is read only after every entry of the first table.
				battleTableLen = (byte) packet.input().readByte();
				Hud.secondaryTable = new short[battleTableLen];
				for (int i = 0; i < battleTableLen; i++) {
					Hud.secondaryTable[i] = (short) packet.input().readShort();
				}
				break;
			case 21:
				byte lootState = packet.input().readByte();
				// 0 selects offset 0 and any other value selects 12; both paths refresh the chat
				// state.
				if (lootState == 0) {
					BattleScreen2.hudOffset = 0;
					ChatState.refresh();
				} else {
					BattleScreen2.hudOffset = 12;
					ChatState.refresh();
				}
				break;
			case 22:
				// The variable declared in case 21 is reused here because a switch body is one
				// scope; it is assigned before use since case 21's initializer does not run.
				lootState = packet.input().readByte();
				// 1 enables canMove and 0 disables it. Any other value changes nothing.
				if (lootState == 1) {
					BattleScreen2.canMove = true;
				} else if (lootState == 0) {
					BattleScreen2.canMove = false;
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the rest of the packet, parses it with CharPart.load and caches it as dataCharPart;
	 * any failure is ignored.
	 */
	private static void loadCharData(Packet packet) {
		try {
			byte[] data = new byte[packet.input().available()];
			packet.input().read(data);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			DataInputStream inputStreamCompleted = new DataInputStream(
					inputStream);
			CharPart.load(inputStreamCompleted, 1);
			DataCache.save(data, "dataCharPart");
		} catch (Exception e) {
		}
	}

	/**
	 * type2 is passed through to Npc.load and also picks the cache key: 4 saves as dataPotion, 8
	 * as dataPotionClan, and any other value caches nothing.
	 */
	private static void loadPotionData(Packet packet, byte type2) {
		try {
			byte[] data = new byte[packet.input().available()];
			packet.input().read(data);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			DataInputStream inputStreamCompleted = new DataInputStream(
					inputStream);
			Npc.load(inputStreamCompleted, true, type2);
			if (type2 == 4)
				DataCache.save(data, "dataPotion");
			switch (type2) {
			case 8:
				DataCache.save(data, "dataPotionClan");
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the inventory rather than merging: the list and counter are cleared first, then
	 * each decoded item is added with the next slot number.
	 */
	private void readInventory(Packet packet) {
		try {
			itemCount = 0;
			PlayerUnit.inventory.clear();
			byte inverntoryCount = (byte) packet.input().readByte();
			for (int inventoryItem = 0; inventoryItem < inverntoryCount; inventoryItem++) {
				SkillDef item = readItem(packet);
				// readItem returns null only when its constructor call throws; such an entry is
				// skipped and takes no slot number.
				if (item != null) {
					item.slot = itemCount;
					PlayerUnit.inventory.add(item);
					itemCount += 1;
				}
			}
			// Compaction runs after all slots are assigned, and the muted check below scans the
			// compacted list.
			PlayerUnit.inventory = Item.compact(PlayerUnit.inventory);
			Controller.current().request((byte) 0, (byte) 0, null);
			PlayerUnit.muted = false;
			for (int inventory = 0; inventory < PlayerUnit.inventory.size(); inventory++) {
				SkillDef checkitemRefined = (SkillDef) PlayerUnit.inventory
						.get(inventory);
				// muted becomes true on the first item with slotIndex -1 unless it is kind 3 and
				// the player is not above the unlock level; for example kind 3 with unlockLevel 5
				// and level 6 does mute.
				if ((checkitemRefined.slotIndex == -1)
						&& ((checkitemRefined.kind != 3)
								|| (Timer2.unlockLevel < PlayerUnit.level))) {
					PlayerUnit.muted = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads a fixed block of fields, a details block, a count-prefixed bonus list and a flag. If a
	 * read after construction throws, the partly filled item is still returned.
	 */
	private static SkillDef readItem(Packet packet) {
		SkillDef item = null;
		try {
			item = new SkillDef(packet.input().readShort(), packet
					.input().readShort(), packet.input()
					.readShort(), packet.input().readByte(), packet
					.input().readByte(), packet.input().readUTF(),
					packet.input().readShort(), packet.input()
							.readShort(), (short) 0);
			item.setDetails(packet.input().readByte(), packet.input()
					.readShort(), packet.input().readInt(),
					packet.input().readShort(), packet.input()
							.readInt(), packet.input().readByte(),
					packet.input().readUTF(), packet.input()
							.readByte(), packet.input()
							.readShort(), packet.input()
							.readByte());
			// Cleared before refilling so the item holds only this packet's bonuses.
			item.bonuses.clear();
			byte numberskillpotion = (byte) packet.input()
					.readByte();
			for (int i = 0; i < numberskillpotion; i++) {
				InventoryItem pt = new InventoryItem(packet.input()
						.readByte(), packet.input().readShort());
				item.bonuses.add(pt);
			}
			item.extraFlag = (byte) packet.input().readByte();
			// Reading the trailing shorts when the flag is positive keeps the stream aligned so
			// the next inventory entry starts at the right byte.
			if (item.extraFlag > 0) {
				// two values follow that are skipped
				packet.input().readShort();
				packet.input().readShort();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return item;
	}

	/**
	 * Ignored until GameScreen.ready. An existing faction-1 actor with the id is made visible, and
	 * a new one is built by Monster.create; if that returns null, the remaining fields stay unread
	 * and nothing is added.
	 */
	public static void applyItemUpdate(Packet packet) {
		try {
			if (!GameScreen.ready)
				return;
			short id = packet.input().readShort();
			short hp = packet.input().readShort();
			Actor2 ch = Actor2.find(id, (byte) 1);
			if (ch != null) {
				ch.visible = true;
			}
			Actor2 mt = Monster.create(id, packet.input()
					.readShort(), packet.input().readShort(),
					hp);
			if (mt == null)
				return;
			mt.type = packet.input().readShort();
			mt.hp = packet.input().readInt();
			mt.x = packet.input().readInt();
			short pid = packet.input().readShort();
			mt.objectId = new ObjectId((short) -1, pid);
			mt.lifetime = packet.input().readShort();
			mt.direction = (byte) packet.input().readByte();
			// Marked dirty after every field is set, before it is added to the battle screen.
			mt.dirty = true;
			BattleScreen2.addEntity(mt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Health is updated even when there are no drops. Each drop carries an id, an owner flag, a
	 * start point and a path of count points, three shorts each: a count of 2 reads 6 shorts.
	 */
	public static void applyItemDrop(Packet packet) {
		try {
			if (!GameScreen.ready)
				return;
			short actorId = (short) packet.input().readShort();
			int actorFaction = (byte) packet.input().readByte();
			Actor2 actor = Actor2.find((int) actorId, (byte) actorFaction);
			if (actor == null)
				return;
			actor.hp = packet.input().readInt();
			actor.maxHp = packet.input().readInt();
			short eqId = (short) packet.input().readShort();
			int drop_count = (byte) packet.input().readByte();
			// Returns after the health update, so a message with no drops still changes hp and
			// maxHp.
			if (drop_count <= 0) {
				return;
			}
			EntityList callbackList = new EntityList();
			for (int currentDrop = 0; currentDrop < drop_count; currentDrop++) {
				short initItemID = (short) packet.input().readShort();
				byte owner_flag = (byte) packet.input().readByte();
				SpawnEntry skill = new SpawnEntry(initItemID, owner_flag);
				int startXpos = packet.input().readInt();
				int startYpos = packet.input().readInt();
				// A negative count makes the array allocation throw; the outer catch prints it and
				// none of the drops are spawned.
				int motion_point_max = (byte) packet.input().readByte();
				skill.pathX = new int[motion_point_max];
				skill.pathY = new int[motion_point_max];
				skill.pathZ = new int[motion_point_max];
				for (int i = 0; i < motion_point_max; i++) {
					skill.pathX[i] = packet.input().readShort();
					skill.pathY[i] = packet.input().readShort();
					skill.pathZ[i] = packet.input().readShort();
				}
				skill.setStart(startXpos, startYpos);
				callbackList.add(skill);
			}
			if (callbackList.size() == 0) {
				return;
			}
			ObjectId objectId = new ObjectId((short) -1, eqId);
			// Drops are handed over only after every entry parsed, so a failure midway spawns
			// none.
			actor.spawnDrops(objectId, callbackList);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks only at faction 1 and casts the result to Monster; a missing or dead entry is ignored,
	 * and a failed cast is swallowed by the catch.
	 */
	public static void removeObject(Packet packet) {
		try {
			short id = (short) packet.input().readShort();
			Monster mt = (Monster) Actor2.find(id, (byte) 1);
			if ((mt == null) || (mt.isDead()))
				return;
			// In state 4 a negative lifetime leaves the monster untouched; otherwise it is
			// refreshed before being taken out.
			if (mt.state == 4) {
				if (mt.lifetime < 0) {
					return;
				}
				mt.refresh();
			}
			if (mt.drop != null)
				mt.dropLoot();
			// Loot is dropped first, while the drop data is still in place; then the monster is
			// marked not alive and its target and equipment references are cleared.
			mt.alive = false;
			mt.target = null;
			mt.equipment = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Reads killer, then target, then an emote id. The killer's tag is set even when the target is
	 * missing or already dead.
	 */
	public static void applyObjectKill(Packet packet) {
		try {
			short targetId, killerId, killemoteId;
			byte targetFaction, killerFaction;
			Actor2 target, killer;
			killerId = (short) packet.input().readShort();
			killerFaction = (byte) packet.input().readByte();
			targetId = (short) packet.input().readShort();
			targetFaction = (byte) packet.input().readByte();
			killemoteId = (short) packet.input().readShort();
			target = Actor2.find((int) targetId, targetFaction);
			killer = Actor2.find((int) killerId, killerFaction);
			if ((killerFaction == 0) && (killer != null)
					&& (!killer.isDead())) {
				killer.tag = killemoteId;
			}
			if ((target == null) || (target.isDead())) {
				return;
			}
			new StringBuffer("objdie=").append(target.name).toString();
			// hp is forced to 0 and the killer is attached, which may be null if the killer was
			// not found.
			target.hp = 0;
			target.attach(killer);
			if (((target == BattleScreen2.player)
					|| ((target.behavior == 0) && (RandomUtil.nextInt(3) == 0)))
					&& (target.faction != 4)) {
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves a living actor to the given coordinates and refreshes it; missing or dead actors leave
	 * the coordinates unread.
	 */
	public static void applyObjectAttrs(Packet packet) {
		try {
			short actorId = (short) packet.input().readShort();
			byte actorFaction = (byte) packet.input().readByte();
			Actor2 actor = Actor2.find((int) actorId,
					actorFaction);

			if ((actor == null) || (actor.isDead()))
				return;
			int uX = packet.input().readInt();
			int uY = packet.input().readInt();
			actor.x = uX;
			actor.y = uY;
			actor.refresh();
		} catch (Exception e) {
		}
	}

	/**
	 * The lookup always uses faction 0. A floating "<n>xp" label, for example "25xp" for 25, is
	 * shown at the actor's position raised by offsetY; in quiet mode only the player's own gains
	 * show.
	 */
	public static void applyExpGain(Packet packet) {
		try {
			short actorId = (short) packet.input().readShort();
			byte actorFaction = 0;
			Actor2 actor;
			actor = Actor2.find(actorId, actorFaction);
			if (actor == null)
				return;
			if (actor.isDead())
				return;
			actor.ownerId = packet.input().readShort();
			int expgain = packet.input().readInt();
			if ((!App.quietMode) || (actor == BattleScreen2.player)) {
				BattleScreen2.addMessage(
						new StringBuffer(String.valueOf(expgain)).append(
								"xp").toString(), actor.posX,
						actor.posY - actor.offsetY, (byte) 1);
			}
			// The chat line is added only for the player, and only after the tutorial is done.
			if ((actor != BattleScreen2.player)
					|| (!BattleScreen2.tutorialDone))
				return;
			String wordchat = Text.expTitle;
			App.chat.addMessage(wordchat, "+Xp: ",
					new StringBuffer().append(expgain)
							.toString(), (byte) 1, false);
		} catch (Exception e) {
		}
	}

	/**
	 * Two ints, x then y, overwrite the collision offsets.
	 */
	public static void applyCoords(Packet packet) {
		try {
			Collision.offsetX = packet.input().readInt();
			Collision.offsetY = packet.input().readInt();
		} catch (Exception e) {
		}
	}

	/**
	 * The first call, while no player exists, creates the player and resets all session state;
	 * every call then overwrites the player's fields from the packet.
	 */
	public final void applyLogin(Packet packet) {
		try {
			if (BattleScreen2.player == null) {
				BattleScreen2.player = new PlayerUnit();
				DataCache.saveLogin(App.loginScreen.nameField.getText(),
						App.loginScreen.passField.getText());
				BattleScreen2.entityList.add(BattleScreen2.player);
				App.chat.lines.clear();
				PlayerUnit.queueA.clear();
				PlayerUnit.slotIds = new short[0];
				App.input.position = 0;
				App.input.clear();
				App.input.editor.reset();
				ChatState.entries.clear();
				ChatState.unread.clear();
				ChatState.title = null;
				ChatState.body = null;
				PlayerUnit.queueC.clear();
				PlayerUnit.reserves.clear();
				PlayerUnit.summons.clear();
				PlayerUnit.extras.clear();
				PlayerUnit.selectedTarget = null;
				PlayerUnit.hasTarget = false;
				PlayerUnit.disabled = false;
				PlayerUnit.accumulatedTime = 0L;
				Resources.gold.set(0);
				Resources.wood.set(0);
				Resources.food.set(0);
				Resources.ore.set(0);
				BattleScreen2.selectedMenu = -1;
				BattleScreen2.damageDigits = null;
				String wordchat = "";
				wordchat = Text.welcomeTitle;
				String nickname = Text.welcomeText;
				App.chat.addMessage(wordchat, "", nickname, (byte) 1, false);
				App.chat.select(0);
				App.chat.update();
				BattleScreen2.readyCount = 0;
				TradeWindow2.dirty = false;
				PlayerUnit.canMove = true;
				PlayerUnit.autoSummon = true;
				PlayerUnit.defaultMode = 1;
				PlayerUnit.targetMode = 0;
				PlayerUnit.lastMode = -1;
				BattleScreen2.player.lockedTarget = null;
				App.pendingTarget = null;
				Selection.current = null;
				PlayerUnit.setMode(false);
				// Five requests, with second byte 1 through 5, are issued once during first-login
				// setup, after the state above has been reset.
				Controller.current().request((byte) 0, (byte) 1, null);
				Controller.current().request((byte) 0, (byte) 2, null);
				Controller.current().request((byte) 0, (byte) 3, null);
				Controller.current().request((byte) 0, (byte) 4, null);
				Controller.current().request((byte) 0, (byte) 5, null);
				// The start hint is shown only when loginState is 1.
				if (PlayerUnit.loginState == 1) {
					ChatState.showHint(Text.newPlayerHint,
							Defaults.startHint);
				}
			}
			BattleScreen2.player.id = packet.input().readShort();
			BattleScreen2.player.name = packet.input().readUTF();
			DataCache.setPlayerName(BattleScreen2.player.name);
			BattleScreen2.player.x = packet.input().readInt();
			BattleScreen2.player.y = packet.input().readInt();
			BattleScreen2.player.hp = packet.input().readInt();
			BattleScreen2.player.maxHp = packet.input().readInt();
			BattleScreen2.player.type = packet.input().readShort();
			BattleScreen2.player.ownerId = packet.input().readShort();
			BattleScreen2.player.faction = (byte) packet.input()
					.readByte();
			BattleScreen2.player.dirty = true;
			BattleScreen2.player.tag = packet.input().readInt();
			PlayerUnit.spawnCount = packet.input().readShort();
			BattleScreen2.player.stance = (byte) packet.input()
					.readByte();
			// This byte is read and discarded to keep the stream aligned.
			packet.input().readByte();
			PlayerUnit.level = (byte) packet.input().readByte();
			PlayerUnit.bonusA = 0;
			readClassList(packet);
			PlayerUnit.energy = (short) packet.input().readShort();
			// One count serves both arrays: all level bytes come first, then all flag bytes, so a
			// count of 3 reads 3 levels then 3 flags.
			byte slotcount = (byte) packet.input().readByte();
			PlayerUnit.slotLevels = new byte[slotcount];
			PlayerUnit.slotFlags = new byte[slotcount];
			for (int slot = 0; slot < PlayerUnit.slotLevels.length; slot++) {
				PlayerUnit.slotLevels[slot] = (byte) packet.input()
						.readByte();
			}
			for (int slot1 = 0; slot1 < PlayerUnit.slotFlags.length; slot1++) {
				PlayerUnit.slotFlags[slot1] = (byte) packet.input()
						.readByte();
			}
			BattleScreen2.player.stats.clear();
			byte playerT = (byte) packet.input().readByte();
			for (int PlayerInventory = 0; PlayerInventory < playerT; PlayerInventory++) {
				InventoryItem itemType = new InventoryItem(packet.input()
						.readByte(), packet.input().readInt());
				BattleScreen2.player.stats.add(itemType);
				// Each stat whose type appears in row 0 of levelRequirements copies its value into
				// the same column of row 1; type 25 also sets bonusA.
				for (int i = 0; i < PlayerUnit.levelRequirements[0].length; i++) {
					if (itemType.type == PlayerUnit.levelRequirements[0][i]) {
						PlayerUnit.levelRequirements[1][i] = itemType.value;
					}
				}
				if (itemType.type == 25) {
					PlayerUnit.bonusA = (short) itemType.value;
				}
			}
			PlayerUnit.updateSpeedBonus();
			PlayerUnit.labels[0] = Item.formatValue(
					PlayerUnit.levelRequirements[1][0], (byte) 0);
			PlayerUnit.labels[1] = Item.formatValue(
					PlayerUnit.levelRequirements[1][1], (byte) 1);
			// Whole-number arithmetic: v2 + v2*v3/1000, so v2 = 200 and v3 = 50 give 200 +
			// 10000/1000 = 210.
			PlayerUnit.labels[2] = new StringBuffer()
					.append(PlayerUnit.levelRequirements[1][2]
							+ PlayerUnit.levelRequirements[1][2]
							* PlayerUnit.levelRequirements[1][3] / 1000)
					.toString();
			PlayerUnit.labels[3] = Item.formatValue(
					PlayerUnit.levelRequirements[1][4], (byte) 1);
			PlayerUnit.labels[4] = Item.formatValue(
					PlayerUnit.levelRequirements[1][5], (byte) 1);
			PlayerUnit.labels[5] = Item.formatValue(
					PlayerUnit.levelRequirements[1][6], (byte) 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each class has a name, type, flags and a count-prefixed list of byte/int pairs, and its loop
	 * index becomes its id. Registration happens once after the loop, so any failure registers
	 * nothing.
	 */
	public static void readClassList(Packet packet) {
		try {
			byte clen = (byte) packet.input().readByte();
			ByteGrid[] cls = new ByteGrid[clen];
			for (int i = 0; i < clen; i++) {
				String cname = packet.input().readUTF();
				short ctype = (short) packet.input().readShort();
				short cflags = (short) packet.input().readShort();
				byte len = (byte) packet.input().readByte();
				InventoryItem[] fes = new InventoryItem[len];
				for (int j = 0; j < fes.length; j++) {
					fes[j] = new InventoryItem(packet.input().readByte(),
							packet.input().readInt());
				}
				ByteGrid cl = new ByteGrid((byte) i, ctype, cflags,
						cname, fes);
				cls[i] = cl;
			}
			ClassRegistry.register(cls);
		} catch (Exception e) {
		}
	}

	/**
	 * On the title screen the pending dialog and menu are cleared and the packet is not read.
	 */
	public final void applyRoomInfo(Packet packet) {
		if (App.currentScreen == App.titleScreen) {
			App.pendingDialog = null;
			App.pendingMenu = null;
			return;
		}
		try {
			itemIdD = (short) packet.input().readShort();
			byte actn = (byte) packet.input().readByte();
			String text = packet.input().readUTF();
			String title = packet.input().readUTF();
			EntityList mnItems = new EntityList();
			byte cnt = (byte) packet.input().readByte();
			// Each item has a name, a command byte and an icon byte; menu items are built even
			// when the action shows a dialog instead.
			for (int tr = 0; tr < cnt; tr++) {
				String CName = packet.input().readUTF(); //Command-Name
				byte cmd = (byte) packet.input().readByte(); //Command-Value
				MenuItem mi = new MenuItem(CName, 0, cmd,
						this);
				byte len = (byte) packet.input().readByte();
				// A non-negative byte gives the item an icon of kind 100 at that slot; a negative
				// byte means no icon.
				if (len >= 0) {
					byte slot = len;
					MenuItem mi2 = mi;
					mi2.setIcon(new Item((byte) 100, slot, (short) 0));
					mi = mi2;
				}
				mnItems.add(mi);
			}
			// Action 0 and 2 both show the menu and differ only in the boolean flag; action 1
			// shows the title and text as a dialog; any other value shows nothing.
			if (actn == 0) {
				App.showMenu(title, mnItems, true);
			} else if (actn == 1) {
				AppState dialog = new AppState();
				dialog.setContent(title, text);
				App.showDialog(dialog);
			} else if (actn == 2) {
				App.showMenu(title, mnItems, false);
			}
		} catch (Exception e) {
		}
	}

}
