/*
 * Decodes server packets into client state: quest lists, entity chat and bubbles, inbox and outbox
 * messages, equipment, inventory items, data blocks and trade or shop dialogs. Each handler reads
 * fields from packet.data() in a fixed order, so every read must match the sender's layout; one
 * missing or extra read shifts every later field. Quest handlers rebuild or patch
 * GameState.incoming and then recompute Pending.hasPending, item handlers keep GameState.outgoing
 * and the weapon slot grid in step, and message handlers maintain GameState.inbox and
 * GameState.outbox. Most handlers catch every exception and print it or drop it, so a short packet
 * can leave state partly updated.
 */
package game2;

import game2.com.silvershield.onepiece.FrameMetrics;
import game2.com.silvershield.onepiece.Frames;
import game2.com.silvershield.onepiece.GameMidlet;
import game2.com.silvershield.onepiece.Group;

public final class PacketHandler extends Gfx {


	/**
	 * Mode 0 replaces the whole quest list; mode 1 inserts or replaces one quest; mode 2 removes
	 * one by id; mode 5 opens a quest panel. Other mode values only run the shared tail. After any
	 * mode, units in state 2 are flushed and the pending flag is recomputed.
	 */
	public final void applyEntityUpdate(Packet packet) {

		try {
			Group frames = new Group();
			byte mode;
			// The three groups arrive in a fixed order (kind 0, then 1, then 2), each preceded by
			// its own signed byte count, so a count above 127 reads as negative and that loop runs
			// zero times.
			if ((mode = packet.data().readByte()) == 0) {
				byte count = packet.data().readByte();
				for (int i = 0; i < count; i++)
					frames.add(readEntityOfKind0(packet));

				count = packet.data().readByte();
				for (int i = 0; i < count; i++)
					frames.add(readEntityOfKind1(packet));

				count = packet.data().readByte();
				for (int i = 0; i < count; i++)
					frames.add(readEntityOfKind2(packet));
				// The list is swapped in only after all three groups are read.
				GameState.incoming = frames;
			} else if(mode == 1) {
				byte f;
				Quest2 frame = null;
				if ((f = packet.data().readByte()) == 0) {
					// A kind-2 quest is kept in the list but never becomes the active stage.
					if ((frame = readEntityOfKind0(packet)).kind != 2)
						GameState.activeStage = frame;
				} else if (f == 1) {
					frame = readEntityOfKind1(packet);
					if (GameScreen.frameTick == 14)
						GameScreen.addScorePopup(14, 1);
				} else if (f == 2) {
					frame = readEntityOfKind2(packet);
					if (GameScreen.frameTick == 14)
						GameScreen.addScorePopup(14, 1);
				}
				Quest2 frame2;
				// Removing any quest with the same id before adding keeps one entry per id, so an
				// update replaces rather than duplicates.
				if ((frame2 = Quest2.find(frame.id)) != null)
					GameState.incoming.remove(frame2);
				if (frame != null)
					GameState.incoming.add(frame);
			} else if(mode == 2) {
				short s;
				Quest2 quest;
				if ((quest = Quest2.find(s = packet.data().readShort())) != null)
					GameState.incoming.remove(quest);
			} else {
				short s;
				Quest2 n;
				if (mode == 5 && (n = Quest2.find(s = packet.data().readShort())) != null) {
					// The reset runs before the new panel is built and set.
					Game.reset();
					BasePanel frame = new BasePanel();
					frame.showQuest(n, true);
					Game.setPanel(frame);
				}
			}
			// Runs after every mode, including a full replace.
			for (int i = 0; i < GameScreen.units.size(); i++) {
				Entity2 g;
				if ((g = (Entity2) GameScreen.units.get(i)).state == 2) {
					g.flush();
				}
			}
			// Cleared first, then set on the first quest with status 0 or 2 (the statuses given by
			// the kind-0 and kind-2 readers); status-1 quests never set it. For example, statuses
			// [1, 1, 2] stop at the third entry with the flag true.
			Pending.hasPending = false;
			for (int i = 0; i < GameState.incoming.size(); i++) {
				Quest2 q;
				if ((q = (Quest2) GameState.incoming.get(i)).status == 0 || q.status == 2) {
					Pending.hasPending = true;
					return;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return;
	}

    /**
     * Layout: short id, byte kind, one ignored byte, title, short min level, short max level,
     * summary, one condition type byte with no values, then hint, footer and details. On failure
     * it returns the partly filled quest, or null if the id itself could not be read.
     */
    private static Quest2 readEntityOfKind2(Packet packet) {
		Quest2 e = null;
	    try {
			short questId;
			e = new Quest2(questId = packet.data().readShort());
			e.status = 2;
			e.kind = packet.data().readByte();
			// Read and discarded only to keep the following fields aligned.
			packet.data().readByte();
			e.title = packet.data().readUTF();
			e.minLevel = packet.data().readShort();
			e.maxLevel = packet.data().readShort();
			e.summary = packet.data().readUTF();
			byte questType;
			QuestCondition q = new QuestCondition(
					(questType = packet.data().readByte()));
			e.conditions.add(q);
			e.nextHint = packet.data().readUTF();
			e.footer = packet.data().readUTF();
			e.details = packet.data().readUTF();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return e;
	}

	/**
	 * Unlike the other two readers, details come before the hint, a counted list of conditions
	 * follows, and a reward short ends the record. Types 1 and 2 carry three shorts each; others
	 * carry none. Example: count 2 with types 1 and 3 reads byte, three shorts, byte.
	 */
	private static Quest2 readEntityOfKind1(Packet packet) {
		Quest2 entity = null;
		try {
			short id;
			entity = new Quest2(id = packet.data().readShort());
			entity.status = 1;
			entity.kind = packet.data().readByte();
			packet.data().readByte();
			entity.title = packet.data().readUTF();
			entity.minLevel = packet.data().readShort();
			entity.details = packet.data().readUTF();
			entity.nextHint = packet.data().readUTF();
			byte conds = packet.data().readByte();
			for (int i = 0; i < conds; i++) {
				byte type;
				QuestCondition cond = new QuestCondition((type = packet.data().readByte()));
				if (type == 2 || type == 1)
					cond.setValues(packet.data().readShort(), packet.data().readShort(), packet.data().readShort());
				entity.conditions.add(cond);
			}
			entity.footer = packet.data().readUTF();
			entity.reward = packet.data().readShort();
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}



	/**
	 * Holds exactly one condition, whose type byte sits between the summary and the hint.
	 */
	private static Quest2 readEntityOfKind0(Packet packet) {
		Quest2 entity = null;
		try {
			short id;
			entity = new Quest2(id = packet.data().readShort());
			entity.status = 0;
			entity.kind = packet.data().readByte();
			packet.data().readByte();
			entity.title = packet.data().readUTF();
			entity.minLevel = packet.data().readShort();
			entity.summary = packet.data().readUTF();
			byte conds;
			conds = packet.data().readByte();
			entity.nextHint = packet.data().readUTF();
			// The byte named conds is the type of the single condition, not a count.
			QuestCondition cond = new QuestCondition(conds);
			entity.conditions.add(cond);
			entity.footer = packet.data().readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}


	/**
	 * Any exception here, including one from a failed lookup, is dropped without a trace.
	 */
	public static void applyPlayerMove(Packet packet) {
		try {
			short id;
			Entity2 entity = Entity2.find(id = packet.data().readShort(), (byte) 2);
			entity.extraId = packet.data().readShort();
			entity.label = packet.data().readUTF();
			byte t = packet.data().readByte();
			byte direction = packet.data().readByte();
			
			// The bubble is placed at the entity's current position.
			Game.bubbles.show(entity.x,entity.y,t,direction);
			
		} catch (Exception ex) {}
	}

	/**
	 * Mode 5 replaces the inbox, 1 inserts or updates one message, 2 removes one, 3 clears all,
	 * and 0 and 7 raise an info or warning popup without touching the inbox.
	 */
	public static void applyItemList(Packet packet) {
		try {
			// The chat screen is refreshed only when the inbox size changes, so an in-place update
			// with the same count does not trigger it.
			int beforeSize = GameState.inbox.size();
			byte mode;
			if ((mode = packet.data().readByte()) == 5) {
				GameState.inbox.clear();
				byte len = packet.data().readByte();
				for (int i = 0; i < len; i++) {
					short id;
					Message newItem = new Message(id = packet.data().readShort());
					// Java evaluates arguments left to right, so the string, short and two bytes
					// are read in that order.
					newItem.setInfo(packet.data().readUTF(), packet.data().readShort(), packet.data().readByte(),
							packet.data().readByte());
					GameState.inbox.add(newItem);
				}
				// Each message whose id equals the user id of a unit in state 0 takes that unit's
				// bubble position.
				for (int i = 0; i < GameScreen.units.size(); i++) {
					Entity2 g = (Entity2) GameScreen.units.get(i);
					for (int j = 0; j < GameState.inbox.size(); j++) {
						Message g1;
						if ((g1 = (Message) GameState.inbox.get(j)).id == g.userId
						&& 
							g.state == 0) {
							g1.setPosition(g.bubbleX,g.bubbleY, g.bubbleZ);

						}

					}

				}
			} else if (mode == 1) {
				short id;
				Message msg;
				// Looks up an existing message first so a repeated id updates it instead of adding
				// a second entry.
				if ((msg = Message.findById(id = packet.data().readShort(), GameState.inbox)) == null) {
					GameState.inbox.add(msg = new Message(id));
				}
				msg.setInfo(packet.data().readUTF(), packet.data().readShort(), packet.data().readByte(),
						packet.data().readByte());
				for (int i = 0; i < GameScreen.units.size(); i++) {
					Entity2 g = (Entity2) GameScreen.units.get(i);
					if ((id == g.userId) && g.state == 0) {
						msg.setPosition(g.bubbleX,g.bubbleY, g.bubbleZ);
					}
				}
			} else if (mode == 2) {
				short id;
				Message text;
				if ((text = Message.findById(id = packet.data().readShort(), GameState.inbox)) != null) {
					GameState.inbox.remove(text);
				}
			} else if (mode == 3) {
				GameState.inbox.clear();
			} else if (mode == 0) {
				Message.receive(packet.data().readShort(), (byte) 1, packet.data().readUTF(), Strings.titleInfo, 0);
			} else if (mode == 7) {
				Message.receive(packet.data().readShort(), (byte) 5, packet.data().readUTF(), Strings.titleWarning, 0);
			}
			if (GameState.inbox.size() != beforeSize) {
				if (Game.currentScreen == Chat.getInstance()){
					Chat.getInstance().refresh();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The entity is found by a short id and a byte kind. Its chat text is always stored, but it
	 * reaches the chat log, as "name: text", only while the entity is in state 0.
	 */
	public static void applyChatBubble(Packet packet) {
		try {
			Entity2 entity;
			if ((entity = Entity2.find(packet.data().readShort(), packet.data().readByte())) != null) {
				String msg = GameMidlet.cleanText(packet.data().readUTF());
				entity.chatText = msg;
				if (entity.state != 0)
					return;
				Game.chatLog.addMessage(Strings.channelMain, "",
						new StringBuffer(String.valueOf(entity.name)).append
						(": ")
						.append(msg).toString(), (byte) 1, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Messages that are null or only whitespace are dropped. The main channel gets its prefix, the
	 * other named channels get none, the two system channels log with flag 0, and an unknown
	 * channel is logged with its own name as the prefix.
	 */
	public static void handleChannelMessage(Packet packet) {

		try {
			String cat = packet.data().readUTF();
			String text;
			if((text = GameMidlet.cleanText(packet.data().readUTF()))==null || text.trim().length()==0)
				return;
			if (cat.compareTo(Strings.channelMain) == 0) {
				Game.chatLog.addMessage(cat, new StringBuffer(String.valueOf(Strings.prefixMain)).append
					(": ").toString(), text, (byte) 1, false);

			} else if (cat.compareTo(Strings.channelParty) == 0) {
				Game.chatLog.addMessage(cat, "", text, (byte) 1, false);

			} else if (cat.compareTo(Strings.channelGuild) == 0) {
			    Game.chatLog.addMessage(cat, "", text, (byte) 1, false);

			} else if (cat.compareTo(Strings.channelTrade) == 0) {
			    Game.chatLog.addMessage(cat, "", text, (byte) 1, false);

			} else if (cat.compareTo(Strings.channelWhisper) == 0) {
			    Game.chatLog.addMessage(cat, "", text, (byte) 1, false);

			} else if (cat.compareTo(Strings.channelSystem0) == 0) {
			    Game.chatLog.addMessage(cat, "", text, (byte) 0, false);

			} else if (cat.compareTo(Strings.channelSystem1) == 0) {
			    Game.chatLog.addMessage(cat, "", text, (byte) 0, false);

			} else {
			    Game.chatLog.addMessage(cat, new StringBuffer(String.valueOf(cat)).append
					(": ").toString(), text, (byte) 0, false);
			}
		} catch (Exception ex) {
		}

	}

	/**
	 * Mode 0 picks frames by kind and mode 1 by mode; any other mode attaches null frames.
	 */
	public static void handleSocialEntry(Packet packet) {

		try {
			byte mode = packet.data().readByte();
			String name = GameMidlet.cleanText(packet.data().readUTF());
			byte radius = packet.data().readByte();
			Announcement eff = new Announcement(name, mode);
			Frames frames = null;
			if (mode == 0) {
				frames = Gfx.framesForKind(radius);
			}
			if (mode == 1) {
				frames = Gfx.framesForMode(radius);
			}
			eff.attach(frames);
			// The trailing code is optional: its own catch lets the announcement still show when
			// the packet ends before it.
			try {
				eff.code = packet.data().readShort();
			} catch (Exception ex) {}
			Camera.show(eff);
		} catch (Exception ex) {}
	}
	
	
	 /**
	  * Layout: short index, byte mode, then for a found entity hair style, hair colour and a
	  * counted list of slots. If no entity matches, the rest of the packet is left unread.
	  */
	 public final void applyEquipment(Packet packet) {
			String cName = "";
			String sErr = "000000";

			try {
				short index = packet.data().readShort();
				byte mode = packet.data().readByte();

				Entity2 g = Entity2.find((int) index, mode);
				if (g != null) {
					cName = g.name;
					new StringBuffer("name=").append(cName).toString();
					g.hairStyle = packet.data().readShort();
					g.hairColor = packet.data().readShort();

					// sErr only tracks how far parsing got.
					sErr = "000000 before hair";

					short itemIndexes[] = new short[packet.data().readByte()];

					for (int i = 0; i < itemIndexes.length; i++) {
						itemIndexes[i] = (short) -1;
					}
					for (int i = 0; i < itemIndexes.length; i++) {
						byte type = packet.data().readByte();
						// the local player's equipped items carry their full details
						if (type == 1
							&& g == GameScreen.localPlayer) {

							InfoPanel wear = readWeaponItem(packet);
							// Keyed by the slot position as a decimal string.
							GameScreen.localPlayer.equipped.put(new StringBuffer().append(i).toString(), wear);
						}
						itemIndexes[i] = packet.data().readShort();

						
						sErr = new StringBuffer("000000 after itemIndex=").append(i).append("  value=").append(itemIndexes[i]).toString();
					}
					// Mode 1 sets a preview; every other mode sets the worn equipment.
					if (mode == 1) {
						g.setPreview(itemIndexes);
					} else {
						g.setEquipment(itemIndexes);
					}
					// Only the local player triggers hero panel refreshes (when the game screen is
					// current) and a text re-layout.
					if (g == GameScreen.localPlayer) {
						if (Game.currentScreen == Game.gameScreen) {
							for (int i = 0; i < Game.gameScreen.hero.size(); i++) {
								Panel panel = (Panel) Game.gameScreen.hero
										.get(i);
								panel.refresh();
							}
						}
						TextRenderer.needsLayout = true;
						return;
					}
				}

			} catch (Exception ex) {

				new StringBuffer("char wearing lỗi name=").append(cName).append(" Err=").append(sErr).toString();
				ex.printStackTrace();
			}
		}


	/**
	 * Layout: byte index, signed short length, then that many bytes. A length of zero or less
	 * passes null data to the loader.
	 */
	public static void handleDataBlocks(Packet packet) {
		try {
			byte index = packet.data().readByte();
			short len = packet.data().readShort();
			byte data[] = null;
			if (len > 0) {
			data = new byte[len];
			for (int i = 0; i < data.length; i++) {
			data[i] = packet.data().readByte();
			
			}
			}
			Game.potions.load(index, data);
			} catch (Exception ex) {
			ex.printStackTrace();
			}
			
			
		
	}


	/**
	 * Mode 0 shows a read item in a panel, 1 adds or replaces it in the inventory, 2 updates a
	 * quantity and 3 removes an item and clears every slot that points to it.
	 */
	public final void handleSpriteUpdate(Packet packet) {
		try {
			Item g;
			byte mode;
			if ((mode = packet.data().readByte()) == 0 || mode == 1) {
				if ((g = readItemEntry(packet)) == null) {
					return;
				}
				if (mode == 0) {
					BasePanel panel = new BasePanel();
					panel.showItem(g);
					Game.setPanel(panel);
				} else if (mode == 1) {
					Item2 item;
					// An existing item with the same type id keeps its uid and position; a new one
					// takes the next value of the static counter.
					if ((item = Item.findByKey(g.typeId)) != null) {
						g.uid = item.uid;
						GameState.outgoing.setAt(g, GameState.outgoing.indexOf(item));
					} else {
						g.uid = itemIndex++;
						GameState.outgoing.add(g);
					}
					// The list is normalized after each insert or replace.
					GameState.outgoing = Item2.normalize(GameState.outgoing);
				}
				if (mode == 1 && g.kind == 1) {
					boolean ok = false;
					if (g.slot == 1) {
						// put the new item into the first free slot of the current group
						for (int col = 0; col < GameState.weaponSlots[0].length && !ok; col++) {
							ScreenHolder row;
							if ((row = GameState.weaponSlots[GameState.weaponGroup][col]).popup == null) {
								Command v = new Command(g.typeId, (short) -1);
								v.itemUid = g.uid;
								v.spriteId = g.spriteId;
								v.locked = (g.kind == 2);
								GameState.setSlot(col, v, null);
								ok = true;
							}
						}
					} else if (g.slot > 1) {
						Sprite effectSprite;
						// The effect sprite is built only when the frame and its image exist;
						// otherwise the text shows without one.
						Frame f = Item.frameFor(g.spriteId);
						effectSprite = null;
						if (f != null && f.image != null)
							effectSprite = new Sprite(f.image, FrameMetrics.widthOf(f.image.id),
									FrameMetrics.heightOf(f.image.id));
						GameScreen.showSprite(Strings.effectText, GameScreen.localPlayer.x,
								GameScreen.localPlayer.y
										- GameScreen.localPlayer.height,
								(byte) 2, effectSprite, 0);
					}
				}
				// When auto aim is on it is recomputed: it stays on only if some inventory item
				// has slot -1 and is either not kind 3, or kind 3 while Timer2.elapsed is below
				// GameState.phase. When off, a new item with slot -1 turns it on.
				if (GameState.autoAim) {
					GameState.autoAim = false;
					for (int i = 0; i < GameState.outgoing.size(); i++)
						if (((Item) GameState.outgoing.get(i)).slot == -1) {
							if (((Item) GameState.outgoing.get(i)).kind == 3) {
								if (Timer2.elapsed < GameState.phase) {
									GameState.autoAim = true;
									break;
								}
							} else {
								GameState.autoAim = true;
								break;
							}
						}
				} else if (g.slot == -1)
					GameState.autoAim = true;
			}
			// Modes 0 and 1 also reach here, but both mode checks below fail for them.
			short id;
			if (mode == 2
					&& (g = Item.findByKey(id = packet.data().readShort())) != null) {
				g.quantity = packet.data().readShort();
			}
			if (mode == 3) {
				Item t;
				t = Item.findByKey(id = packet.data().readShort());
				// Walks every group and column, not just the current group.
				for (int row = 0; row < GameState.weaponSlots.length; row++)
					for (int col = 0; col < GameState.weaponSlots[row].length; col++) {
						ScreenHolder test;
						if ((test = GameState.weaponSlots[row][col]).popup != null)
							if (test.popup.objectId == id) {
								test.popup = null;
							}
					}
				GameState.outgoing
						.remove(t);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Grows by one per newly added item; as a short it wraps to negative after 32767.
	 */
	public static short itemIndex;
	
	
	/**
	 * Layout: byte mode, title, byte size, then a counted list of entries. Mode 6 entries use the
	 * short shop layout; all others use the full layout. Mode 2 opens a trade panel; every other
	 * mode opens a party panel.
	 */
	public final void handleDialogOpen(Packet packet) {
		try {
			byte mode;
			String title;
			byte size;
			mode = packet.data().readByte();
			title = packet.data().readUTF();
			size = packet.data().readByte();
			Group quests = new Group();
			byte len = packet.data().readByte();
			for (int i = 0; i < len; i++) {
				Message g;
				if (mode == 6) {
					g = readShopItem(packet);
				} else {
					g = readItem(packet);
				}
				// Entries that fail to parse are skipped.
				if (g != null)
					quests.add(g);
			}
			if (mode == 2) {
				TradePanel me = new TradePanel(mode, quests, title, size);
				TradePanel.current = me;
				me.show(Game.listener);
				// The new panel becomes current and its dirty flag is cleared after it is shown.
				TradePanel.current.dirty = false;
				return;
			}
			PartyPanel ld = new PartyPanel(mode, quests, title, size);
			PartyPanel.current = ld;
			ld.show(Game.listener);
			PartyPanel.current.dirty = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return;
	}

	/**
	 * Mode 0 shows a notice popup, 1 removes the first outbox entry with a matching int id, 2
	 * replaces the whole outbox and hands it to the lobby panel, and 3 appends one entry.
	 */
	public final void handleItemSync(Packet packet) {
		try {
			byte mode;
			if ((mode = packet.data().readByte()) == 0) {
				Message.receive(packet.data().readShort(), (byte) 0, packet.data()
						.readUTF(), Strings.titleNotice, 0);
			} else if (mode == 1) {
				int id = packet.data().readInt();
				for (int i = 0; i < GameState.outbox
				.size(); i++) {
					Message entry;
					if ((entry = (Message) GameState.outbox.get(i)).id == id) {
						GameState.outbox
						.remove(entry);
						break;
					}
				}
			} else if (mode == 2) {
				Group roomEntries = new Group();
				byte size = packet.data().readByte();
				for (int i = 0; i < size; i++) {
					Message std;
					if ((std = readItem(packet)) != null)
						roomEntries.add(std);
				}
				GameState.outbox
				= roomEntries;
				// The lobby shares the same list object as GameState.outbox.
				LobbyPanel.built = true;
				LobbyPanel.getInstance().messages = GameState.outbox;
				LobbyPanel.getInstance().refresh();
				LobbyPanel.getInstance().attach(Game.listener);
			} else if (mode == 3) {
				Message std;
				if ((std = readItem(packet)) == null) {
					return;
				}
				GameState.outbox.add(std);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Layout: int id, name, item id, count, price, duration, byte category, description and icon
	 * id. An entry is marked as the player's own when its name equals the local player's name.
	 */
	private static Message readItem(Packet packet) {
		Message entry = null;
		try {
			int id = packet.data().readInt();
			entry = new Message(id);
			entry.name = packet.data().readUTF();
			if (entry.name.compareTo(GameScreen.localPlayer.name) == 0) {
				entry.isMine = true;
			}
			entry.itemId = packet.data().readShort();
			entry.count = packet.data().readShort();
			entry.price = packet.data().readShort();
			entry.duration = packet.data().readShort();
			entry.category = packet.data().readByte();
			entry.description = packet.data().readUTF();
			entry.iconId = packet.data().readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return entry;
	}

	/**
	 * Uses a short id and a cleaned name, unlike the full layout's int id.
	 */
	private static Message readShopItem(Packet packet) {
		Message entry = null;
		try {
			short id = packet.data().readShort();
			entry = new Message(id);
			entry.name = GameMidlet.cleanText(packet.data().readUTF());
			entry.description = packet.data().readUTF();
			entry.amount = packet.data().readShort();
			entry.iconId = packet.data().readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return entry;
	}
}
