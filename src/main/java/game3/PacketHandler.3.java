package game3;

import game3.com.silvershield.onepiece.EntityList;

// Reads server packets and applies them to the game state.
public final class PacketHandler extends BaseHandler {
	public static Button activeMenu;
	private int pendingCount = 0;
	public static short secondaryItemId;

	/**
	 * Wire layout: a count byte, then per drop rate short, sprite byte, item id short, quality
	 * byte and UTF name, followed by two actor ids and a type byte. All of it is read before any
	 * lookup, so the stream stays aligned even when the drop is discarded.
	 */
	public static void handleSpawn(PacketIn packet) {
		try {
			EntityList list = new EntityList();
			int count = packet.input().readByte();
			for (int i = 0; i < count; i++) {
				short rate = packet.input().readShort();
				byte spriteId = packet.input().readByte();
				short itemId = packet.input().readShort();
				byte quality = packet.input().readByte();
				String name = packet.input().readUTF();
				Item item = new Item(spriteId, rate, itemId, name, (byte) 0);
				item.quality = quality;
				list.add(item);
			}
			short actorA = packet.input().readShort();
			byte byteVal = packet.input().readByte();
			short actorB = packet.input().readShort();
			int posX = 0;
			int posY = 0;
			// The drop is anchored at the first actor if it exists, otherwise at the second actor
			// looked up with type 0.
			Actor entityNpc = Actor.find((int) actorA, byteVal);
			if (entityNpc != null) {
				posX = entityNpc.posX;
				posY = entityNpc.posY;
			} else {
				Actor entityActor = Actor.find(actorB, (byte) 0);
				if (entityActor != null) {
					posX = entityActor.posX;
					posY = entityActor.posY;
				}
			}
			// Position (0,0) is treated as "no anchor found", so the whole drop is ignored.
			if (posX == 0 && posY == 0) {
				return;
			}
			// Up to three drops are placed on the anchor itself with no spread.
			if (list.size() <= 3) {
				for (int i = 0; i < list.size(); i++) {
					Item drop = (Item) list.get(i);
					GameScreen.addItem(new MapItem(drop.itemId, drop.spriteId,
							drop.name, posX, posY, drop.count,
							drop.quality));
				}
				return;
			}
			// more drops are spread over rings of growing radius
			int radius = 40;
			int stepDeg = 45;
			int angleRad = MathUtil.fromDegrees(45);
			for (int i = 0; i < list.size(); i++) {
				if (i == 8) {
					radius = 60;
					stepDeg = 30;
					angleRad = MathUtil.fromDegrees(30);
				} else if (i == 20) {
					radius = 80;
					stepDeg = 22;
					angleRad = MathUtil.fromDegrees(22);
				} else if (i == 36) {
					radius = 100;
					stepDeg = 15;
					angleRad = MathUtil.fromDegrees(15);
				}
				// The trig value times the radius is divided by 1000. For example, a value of 707
				// at radius 40 gives an offset of 28 pixels.
				int dx = MathUtil.cos(MathUtil.normalize(angleRad))
						* radius / 1000;
				int dy = MathUtil.sin(MathUtil.normalize(angleRad))
						* radius / 1000;
				Item drop = (Item) list.get(i);
				// This overload also takes a destination, so each item starts at the anchor and
				// ends at the anchor plus the ring offset.
				GameScreen.addItem(new MapItem(drop.itemId, drop.spriteId, drop.name, posX, posY, drop.count, drop.quality, posX + dx, posY + dy));
				angleRad += stepDeg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleAttack2(PacketIn packet) {
		try {
			// All three fields are read before any early return, so the packet is always fully
			// consumed.
			short actorA = packet.input().readShort();
			byte targetType = packet.input().readByte();
			short targetId = packet.input().readShort();
			Actor carrier = (MapItem) Actor.find((int) actorA, targetType);
			if (carrier == null || carrier.isDead()) {
				return;
			}
			Actor target = Actor.find(targetId, (byte) 0);
			if (target == null || target.isDead()) {
				// A carrier whose target is gone is flagged as removed rather than kept on screen.
				carrier.removed = true;
				return;
			}
			if (target == GameScreen.session) {
				if (GameScreen.focusIndex == 9) {
					SpriteSheet.setActive(false);
				}
				SpriteSheet.setMode(8);
			}
			// Hit text appears for every target when offline, but only for the local player when
			// connected.
			if (!Game.connected || target == GameScreen.session) {
				if (carrier.kind == 4
						&& carrier.level == 5) {
					GameScreen.addFloatingText(carrier.imageId, target.posX, target.posY
							- target.height / 2, (byte) 10,
							BaseHandler.defaultFont, 0);
				} else if ((carrier.kind != 3 && carrier.kind != 4)
						|| carrier.level <= 0) {
					GameScreen.addHitText(carrier.imageId, target.posX, target.posY
							- target.height / 2, (byte) 5);
				} else {
					GameScreen.addHitText(carrier.imageId, target.posX, target.posY
							- target.height / 2, (byte) (-carrier.level));
				}
			}
			carrier.target = target;
			if (target == GameScreen.session
					&& targetType == 5) {
				// Only hits on the local player with type 5 advance type 2 goals keyed by the
				// carrier's type id.
				short skillId = carrier.typeId;
				// find the entry with an unfinished type 2 goal for this type id
				EntityInfo checked = null;
				boolean perfectionMode = false;
				for (int i = 0; i < GameState.bag.size() && !perfectionMode; i++) {
					EntityInfo candidate = (EntityInfo) GameState.bag.get(i);
					// Among active entries (state 1), the one with the lowest rank wins, and a
					// later entry wins a tie. Rank 1 ends the search at once.
					if (candidate.state == 1
							&& (checked == null || checked.rank >= candidate.rank)) {
						for (int j = 0; j < candidate.goals.size(); j++) {
							EntityAttribute attribute = (EntityAttribute) candidate.goals.get(j);
							if (attribute.type == 2
									&& attribute.targetId == skillId
									&& attribute.progress < attribute.max) {
								checked = candidate;
								if (candidate.rank == 1) {
									perfectionMode = true;
								}
								break;
							}
						}
					}
				}
				if (checked != null) {
					// Exactly one matching goal is advanced by one, the first unfinished one in
					// list order.
					for (int i = 0; i < checked.goals.size(); i++) {
						EntityAttribute attribute = (EntityAttribute) checked.goals.get(i);
						if (attribute.type == 2
								&& attribute.targetId == skillId
								&& attribute.progress < attribute.max) {
							attribute.progress++;
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public static void handleStatusChange(PacketIn packet) {
		try {
			// Outside mode 7 the packet body is left unread.
			if (AppState.mode != 7) {
				return;
			}
			short actorA = packet.input().readShort();
			byte entityType = packet.input().readByte();
			byte skillId = packet.input().readByte();
			Actor actor = (MapItem) Actor
					.find((int) actorA, entityType);
			if (actor == null || actor.isDead()) {
				return;
			}
			Perk status = null;
			for (int i = 0; i < GameScreen.actors.size(); i++) {
				Perk candidate = (Perk) GameScreen.actors
						.get(i);
				if (candidate.id == skillId) {
					status = candidate;
					break;
				}
			}
			if (status != null) {
				actor.perk = status;
			} else {
				// An actor whose perk id is not in the list is flagged as removed.
				actor.removed = true;
			}
		} catch (Exception e) {
		}
	}

	public static void handleKnockout(PacketIn packet) {
		try {
			short actorA = packet.input().readShort();
			byte byteVal = packet.input().readByte();
			Actor actor = Actor.find((int) actorA, byteVal);
			// The local player's own actor is never knocked out by this packet.
			if (actor == GameScreen.session) {
				return;
			}
			if (actor == null || actor.isDead()) {
				return;
			}
			actor.removed = true;
			actor.phase = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Op codes: 0 replaces a whole category, 1 inserts or replaces one entry, 2 removes one entry,
	 * 3 applies a stat block, and 6 sets an ammo value. slotType selects the list owner: 100, 99
	 * or 110.
	 */
	private void applyUpdate(PacketIn packet, EntityList list, byte slotType) {
		try {
			byte opCode = packet.input().readByte();
			byte category = packet.input().readByte();
			if (opCode == 0) {
				// The old entries are dropped before the count is read. For a category not handled
				// below, the category ends up empty and no entries are read.
				Item.removeCategory(category, list);
				int count = packet.input().readByte();
				if (category == 4
						|| category == 8) {
					for (int i = 0; i < count; i++) {
						Consumable item = readItem(packet, false, category);
						if (item != null) {
							list.add(item);
						}
					}
				} else if (category == 3) {
					for (int i = 0; i < count; i++) {
						ItemMenu eq = readEquipment(packet);
						if (eq != null) {
							list.add(eq);
						}
					}
				} else if (category == 5) {
					for (int i = 0; i < count; i++) {
						Chat npc = readNpcEntry(packet);
						if (npc != null) {
							list.add(npc);
						}
					}
				} else if (category == 7) {
					for (int i = 0; i < count; i++) {
						Pet summon = readSummon(packet, false);
						if (summon != null) {
							list.add(summon);
						}
					}
				}
			} else if (opCode == 1) {
				Item newItem = null;
				if (category == 4
						|| category == 8) {
					newItem = readItem(packet, false, category);
					if (newItem == null) {
						return;
					}
				} else if (category == 3) {
					newItem = readEquipment(packet);
					if (newItem == null) {
						return;
					}
				} else if (category == 5) {
					newItem = readNpcEntry(packet);
					if (newItem == null) {
						return;
					}
				} else if (category == 7) {
					newItem = readSummon(packet, false);
					if (newItem == null) {
						return;
					}
				}
				if (newItem != null) {
					// Matching is by category and item id. An existing entry keeps its list
					// position.
					Item existing = Item.find(category, newItem.itemId, list);
					if (existing == null) {
						list.add(newItem);
					} else {
						list.set(newItem, list.indexOf(existing));
					}
				}
				UiState.pendingSync = true;
			} else if (opCode == 2) {
				short itemRef = packet.input().readShort();
				Item toRemove = Item.find(category, itemRef, list);
				if (toRemove != null) {
					// The removed entry is zeroed and marked before it leaves the list, so any
					// holders of the reference see it as spent.
					toRemove.stack = 0;
					toRemove.equipped = true;
					list.remove(toRemove);
				}
				// Hotbar slots are cleared only for the self list, and only for category 4.
				if (slotType == 100
						&& category == 4) {
					for (int i = 0; i < GameState.slots.length; i++) {
						for (int j = 0; j < GameState.slots[i].length; j++) {
							TargetSelector slot = GameState.slots[i][j];
							if (slot.currentView != null
									&& slot.currentView.itemId == itemRef) {
								slot.currentView = null;
							}
						}
					}
				}
			} else if (opCode == 3) {
				// hp and mp are read for every slot type, but only slotType 100 carries the rest
				// of the stat block. exp is always the last field.
				long hpNow = packet.input().readLong();
				int mpNow = packet.input().readInt();
				if (slotType == 100) {
					short comboANow = packet.input().readShort();
					short diffA = comboANow;
					int diffB = mpNow;
					long diffC = hpNow;
					// Old values are compared before they are overwritten below, so this block
					// must run first. Only decreases show floating text.
					if (GameScreen.session.hp > diffC) {
						if (Game.mode == Game.MODE_SOLO
								|| Game.mode == Game.party) {
							FloatingText.add("-"
									+ (GameScreen.session.hp - diffC),
									Panel.offsetX - 20,
									Panel.offsetY + 10, (byte) 10,
									BaseHandler.defaultFont,
									0);
						} else if (Game.mode == Game.MODE_GUEST) {
							GameScreen.addFloatingText("-"
									+ (GameScreen.session.hp - diffC),
									GameScreen.session.posX, GameScreen.session.posY
											- GameScreen.session.height,
									(byte) 10,
									BaseHandler.defaultFont,
									0);
						}
					}
					if (GameScreen.session.mp > diffB) {
						if (Game.mode == Game.MODE_SOLO
								|| Game.mode == Game.party) {
							FloatingText.add("-"
									+ (GameScreen.session.mp - diffB),
									Panel.offsetX - 20,
									Panel.offsetY + 23, (byte) 10,
									BaseHandler.defaultFont, 1);
						} else if (Game.mode == Game.MODE_GUEST) {
							GameScreen.addFloatingText("-"
									+ (GameScreen.session.mp - diffB),
									GameScreen.session.posX, GameScreen.session.posY
											- GameScreen.session.height,
									(byte) 10,
									BaseHandler.defaultFont, 1);
							BarDraw.barTimer = 40;
						}
					}
					if (GameState.comboA > diffA) {
						if (Game.mode == Game.MODE_SOLO
								|| Game.mode == Game.party) {
							FloatingText.add("-"
									+ (GameState.comboA - diffA),
									Panel.offsetX - 20,
									Panel.offsetY + 36, (byte) 10,
									BaseHandler.defaultFont, 2);
						} else if (Game.mode == Game.MODE_GUEST) {
							GameScreen.addFloatingText("-"
									+ (GameState.comboA - diffA),
									GameScreen.session.posX, GameScreen.session.posY
											- GameScreen.session.height,
									(byte) 10,
									BaseHandler.defaultFont, 2);
							BarDraw.barTimer = 40;
						}
					}
					// These fields are stored in wire order: comboD, comboC, comboF, comboB,
					// comboE. comboC is read before comboF but assigned after it.
					GameScreen.session.hp = hpNow;
					GameScreen.session.mp = mpNow;
					GameState.comboA = comboANow;
					GameState.comboD = packet.input().readShort();
					byte comboCNow = packet.input().readByte();
					GameState.comboF = packet.input().readByte();
					GameState.comboC = comboCNow;
					GameState.comboB = packet.input().readByte();
					GameState.comboE = packet.input().readByte();
				}
				GameScreen.session.exp = packet.input().readInt();
			} else if (opCode == 6) {
				if (slotType == 100) {
					GameState.maxAmmo = packet.input().readShort();
				} else if (slotType == 99) {
					GameState.ammoReserve = packet.input().readShort();
					// In party mode the reserve value is mirrored into every panel of kind 7.
					if (Game.mode == Game.party) {
						for (int i = 0; i < Game.party.panels.size(); i++) {
							Panel member = (Panel) Game.party.panels.get(i);
							if (member.kind == 7)
								member.value = GameState.ammoReserve;
						}
					}
				}
			}
			FloatingText.dirty = true;
			// The warning flag is cleared once the self list holds fewer entries than maxAmmo.
			if (slotType == 100 && GameState.bossWarned) {
				int totalPets = GameState.summons.size();
				if (totalPets < GameState.maxAmmo) {
					GameState.bossWarned = false;
				}
			}
			// The list is refreshed only in solo or party mode. In other modes the sync flag stays
			// set.
			if (UiState.pendingSync
					&& (Game.mode == Game.MODE_SOLO || Game.mode == Game.party)) {
				Item.refreshList(list);
				UiState.pendingSync = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Consumable readItem(PacketIn packet, boolean carrier,
			byte category) {
		Consumable result = null;
		try {
			// Both shorts are read first, and the item id then selects a template from the
			// category's table by its decimal string. Any failure in the lookup returns null,
			// which callers skip.
			short itemId = packet.input().readShort();
			short charges = packet.input().readShort();
			Consumable source = null;
			if (category == 4) {
				source = (Consumable) Item.consumableTable
						.lookup(new StringBuffer().append(itemId).toString());
			}
			if (category == 8) {
				source = (Consumable) Item.potionTable
						.lookup(new StringBuffer().append(itemId).toString());
			}
			result = new Consumable(category, itemId, source.count,
					source.name, source.rate);
			Consumable copy = result;
			int posX = source.gold;
			short posY = source.range;
			short vX = source.durability;
			short vY = source.typeCode;
			short facing = source.price;
			byte size = source.grade;
			String orientation = source.description;
			copy.gold = posX;
			copy.range = posY;
			copy.stack = charges;
			copy.durability = vX;
			copy.typeCode = vY;
			copy.price = facing;
			copy.grade = size;
			copy.description = orientation;
			// The sell price is 300 plus the grade. For example, grade 5 gives 305.
			copy.sellPrice = (short) (300 + copy.grade);
			// The suffix depends on the plus value the constructor leaves on the copy, because the
			// wire data sets no plus here.
			if (copy.plus > 0) {
				copy.displayName = new StringBuffer().append(copy.name)
						.append(" +").append(copy.plus).toString();
			} else {
				copy.displayName = copy.name;
			}
			result.applyParams(source.params, carrier);
			TargetSelector.relinkSlots(result);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private static EffectRenderer readSkill(PacketIn packet) {
		EffectRenderer result = null;
		try {
			byte skillId = packet.input().readByte();
			String skillName = packet.input().readUTF();
			byte reqLevel = packet.input().readByte();
			short itemId = packet.input().readShort();
			short pointsDelta = packet.input().readShort();
			result = new EffectRenderer(skillId, pointsDelta, itemId,
					skillName, reqLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static ShopItem readStatus(PacketIn packet) {
		ShopItem status = null;
		try {
			byte statusId = packet.input().readByte();
			String statusName = packet.input().readUTF();
			packet.input().readByte();
			short effectValue = packet.input().readShort();
			packet.input().readShort();
			status = new ShopItem(statusId, effectValue, statusName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	private static Quest readQuest(PacketIn packet) {
		Quest quest = null;
		try {
			byte questId = packet.input().readByte();
			String name = packet.input().readUTF();
			String desc = packet.input().readUTF();
			short rewardId = packet.input().readShort();
			byte objectiveCount = packet.input().readByte();
			// A negative count throws, and the method then returns null.
			short[] objectives = new short[objectiveCount];
			for (int i = 0; i < objectives.length; i++) {
				objectives[i] = packet.input().readShort();
			}
			quest = new Quest(questId, rewardId, name, desc, objectives);
			quest.applyParams(quest.params, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quest;
	}

	private static Pet readSummon(PacketIn packet, boolean carrier) {
		Pet result = null;
		try {
			byte pickupId = packet.input().readByte();
			short recipeId = packet.input().readShort();
			// The template is looked up by the pickup id's decimal string. The wire data itself
			// contains only the two ids.
			Item source = (Pet) Item.petTable.lookup(new StringBuffer().append(pickupId).toString());
			result = new Pet((byte) 7, pickupId, source.name, source.extraInfo,
					(byte) source.count, recipeId, source.gold,
					source.range, source.rate);
			result.applyParams(source.params, carrier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static ItemMenu readEquipment(PacketIn packet) {
		ItemMenu eq = null;
		try {
			short itemId = packet.input().readShort();
			String itemName = packet.input().readUTF();
			byte levelReq = packet.input().readByte();
			byte slotId = packet.input().readByte();
			short weight = packet.input().readShort();
			short defense = packet.input().readShort();
			byte plus = packet.input().readByte();
			byte grade = packet.input().readByte();
			// Three set bytes follow: set2Pc feeds the constructor, set3Pc sets isSpecial, and
			// set4Pc sets bonusType.
			byte set2Pc = packet.input().readByte();
			byte set3Pc = packet.input().readByte();
			byte set4Pc = packet.input().readByte();
			int price = packet.input().readInt();
			int effectCount = packet.input().readByte();
			ItemRef[] baseEffects = new ItemRef[effectCount];
			for (int i = 0; i < effectCount; i++) {
				byte effName = packet.input().readByte();
				short effVal = packet.input().readShort();
				baseEffects[i] = new ItemRef(effName, effVal);
			}
			int reinforceCount = packet.input().readByte();
			// Combined effect array: base effects first, then reinforcements. For example, 3 base
			// and 2 reinforcement effects fill indices 0-2 and 3-4.
			ItemRef[] allFx = new ItemRef[effectCount + reinforceCount];
			for (int i = 0; i < effectCount; i++) {
				allFx[i] = new ItemRef(baseEffects[i].typeCode, baseEffects[i].value);
			}
			// reinforcement effects follow the base effects and are marked with kind 4
			for (int i = 0; i < reinforceCount; i++) {
				byte refName = packet.input().readByte();
				short refVal = packet.input().readShort();
				allFx[i + effectCount] = new ItemRef(refName, refVal);
				allFx[i + effectCount].kind = 4;
			}
			// skillCount is stored as the level. The skill id array length comes from a separate
			// byte that follows it.
			byte skillCount = packet.input().readByte();
			short[] skillIdx = new short[packet.input().readByte()];
			for (int i = 0; i < skillIdx.length; i++) {
				skillIdx[i] = packet.input().readShort();
			}
			eq = new ItemMenu((byte) 3, itemId, weight,
					itemName, set2Pc);
			eq.attack = defense;
			eq.classType = levelReq;
			eq.quality = grade;
			eq.slotIndex = slotId;
			eq.plus = plus;
			if (eq.plus > 0) {
				eq.displayName = new StringBuffer().append(eq.name)
						.append(" +").append(eq.plus).toString();
			} else {
				eq.displayName = eq.name;
			}
			eq.level = skillCount;
			eq.skillIds = skillIdx;
			eq.isSpecial = set3Pc;
			// Special equipment always gets rate 1.
			if (eq.isSpecial == 1) {
				eq.rate = 1;
			}
			eq.bonusType = set4Pc;
			eq.setEffects(allFx);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return eq;
	}

	private static Chat readNpcEntry(PacketIn packet) {
		Chat npc = null;
		try {
			short itemId = packet.input().readShort();
			String playerName = packet.input().readUTF();
			short maxWave = packet.input().readShort();
			npc = new Chat((byte) 5, itemId, playerName);
			npc.stack = maxWave;
			// Any read failure returns null without logging.
			npc.applyParams(Strings.defaultParams, false);
		} catch (Exception e) {
		}
		return npc;
	}

	public final void handleUpdateSelf(PacketIn packet) {
		// The self list uses slotType 100, which enables the stat block, hotbar clearing and max
		// ammo.
		applyUpdate(packet, GameState.summons, (byte) 100);
	}

	public final void handleUpdateOther(PacketIn packet) {
		applyUpdate(packet, GameState.reserves, (byte) 99);
	}

	private void handleUpdateNpc(PacketIn packet) {
		applyUpdate(packet, GameState.buffers, (byte) 110);
	}
}
