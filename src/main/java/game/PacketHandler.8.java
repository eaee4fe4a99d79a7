/*
 * Decodes server packets read from a PacketReader's input stream and applies them to client-side
 * shared state: the hero's items and stats, the trade window, the list dialog, resource loading,
 * chat channels and clan data. Each handler reads its fields in a fixed order that must match the
 * wire layout. Most handlers branch on a leading sub-type byte and return after that branch. A
 * failed read is swallowed or printed, so any writes made before it stay in place. The clan
 * handler reuses readClanMember and handleChatEntry for repeated records.
 */
package game;

import game.com.silvershield.onepiece.GameMidlet;
import game.com.silvershield.onepiece.Palette;
import game.com.silvershield.onepiece.Resource;

import java.io.IOException;

public final class PacketHandler extends BaseScreen {

	/**
	 * Reads one UTF string and appends it to ChatScreen as a Notice; a failed read drops the
	 * notice silently.
	 */
	public static void handleNotice2(PacketReader packetreader) {
		String s;
		Notice alerttimer;
		try {
			s = packetreader.input().readUTF();
			ChatScreen.add(alerttimer = new Notice(s, 0, 0, 7));
		} catch (Exception exception) {
		}
	}

	/**
	 * Replaces the hero's item list with the packet's list: a signed count byte, then that many
	 * (type byte, amount short) pairs, so a negative count yields an empty list. bonusItemAmount
	 * is reset first so that an inventory without a type 25 stack leaves it at zero; if several
	 * type 25 stacks arrive, the last one wins. If a read fails partway, the items added so far
	 * remain and recalcBonus is skipped.
	 */
	public static void handleInventory(PacketReader packetreader) {
		try {
			GameState.bonusItemAmount = 0;
			World.hero.items.clear();
			byte byte0 = packetreader.input().readByte();
			for (int i = 0; i < byte0; i++) {
				// Java evaluates constructor arguments left to right, so the type byte is read
				// before the amount short, matching the wire order.
				ItemStack itemstack = new ItemStack(packetreader.input().readByte(), packetreader.input().readShort());
				World.hero.items.add(itemstack);
				if (itemstack.type == 25)
					GameState.bonusItemAmount = (short) itemstack.amount;
			}

			GameState.recalcBonus();
		} catch (Exception exception) {
		}
	}

	/**
	 * Three ints in this order: money, then counters[0], then counters[1].
	 */
	public static void handleStats(PacketReader packetreader) {
		try {
			World.hero.money = packetreader.input().readInt();
			World.hero.counters[0] = packetreader.input().readInt();
			World.hero.counters[1] = packetreader.input().readInt();
		} catch (Exception exception) {
		}
	}

	public static void handleTrade(PacketReader packetreader) {
		try {
			byte byte0 = packetreader.input().readByte();
			// every sub-type except opening needs an open trade window
			if (byte0 != 0 && TradeWindow.current == null)
				return;
			if (byte0 == 0) {
				// Sub-type 0 creates a window from a mode byte and stores it as
				// TradeWindow.current, which every later sub-type depends on.
				byte byte1 = packetreader.input().readByte();
				(TradeWindow.current = new TradeWindow(byte1)).show(Game.stage);
				return;
			}
			// Sub-type 1 carries an offered item as an id short, a kind byte and an amount short.
			// In mode 1, any kind other than 3 goes to slot 1 with grade forced to 5. For example,
			// mode 1 with kind 2 fills slot 1 with grade 5, while mode 0 with kind 3 fills slot 0
			// with the catalog grade.
			if (byte0 == 1) {
				int slot = 0;
				short word0 = packetreader.input().readShort();
				byte byte1 = packetreader.input().readByte();
				if (TradeWindow.current.mode == 1 && byte1 != 3)
					slot = 1;
				short word1 = packetreader.input().readShort();
				Item item;
				// An id missing from the catalog leaves the board unchanged, but its fields have
				// already been consumed.
				if ((item = Item.find(byte1, word0, GameState.itemCatalog)) != null) {
					byte grade = item.grade;
					if (byte1 != 3)
						grade = 5;
					Item offered = new Item(byte1, item.id, item.iconId, word1, grade, item.data);
					TradeBoard.slots[slot] = offered;
				}
				return;
			}
			// Sub-type 2 clears every slot whose id and kind both match, so duplicate copies are
			// all removed.
			if (byte0 == 2) {
				short word0 = packetreader.input().readShort();
				byte byte1 = packetreader.input().readByte();
				for (int i = 0; i < TradeBoard.slots.length; i++) {
					if (TradeBoard.slots[i] != null && TradeBoard.slots[i].id == word0
							&& TradeBoard.slots[i].kind == byte1)
						TradeBoard.slots[i] = null;
				}
				return;
			}
			// Sub-type 3 only shows a message, yet it still needs an open window because of the
			// earlier check.
			if (byte0 == 3) {
				String s;
				Game.showMessage(s = packetreader.input().readUTF());
				return;
			}
			// Sub-types 4, 6 and 7 do the same thing: reset the window, store the result text and
			// set state 1.
			if (byte0 == 4) {
				String s = packetreader.input().readUTF();
				TradeWindow.current.reset();
				TradeWindow.current.resultText = s;
				TradeWindow.current.state = 1;
				return;
			}
			// Sub-type 5 resets the window before filling slot 1, so the received item is not
			// wiped by the reset. The item is placed, locked, only when its id is in the catalog
			// and its amount is positive.
			if (byte0 == 5) {
				String s = packetreader.input().readUTF();
				TradeWindow.current.reset();
				// This short is read only to advance the stream to the item fields.
				packetreader.input().readShort();
				short word1 = packetreader.input().readShort();
				short word2 = packetreader.input().readShort();
				byte byte1;
				Item item;
				if ((item = Item.find(byte1 = packetreader.input().readByte(), word1, GameState.itemCatalog)) != null
						&& word2 > 0) {
					Item received;
					(received = new Item(byte1, item.id, item.iconId, word2, item.grade, item.data)).locked = true;
					TradeBoard.slots[1] = received;
				}
				TradeWindow.current.resultText = s;
				TradeWindow.current.state = 1;
				return;
			}
			if (byte0 == 6) {
				String s = packetreader.input().readUTF();
				TradeWindow.current.reset();
				TradeWindow.current.resultText = s;
				TradeWindow.current.state = 1;
				return;
			}
			// Negative sub-types or ones above 7 end here without reading further.
			if (byte0 != 7) {
				return;
			}
			String s = packetreader.input().readUTF();
			TradeWindow.current.reset();
			TradeWindow.current.resultText = s;
			TradeWindow.current.state = 1;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handleDialog(PacketReader packetreader) {
		try {
			// The dialog text is read before the short because arguments are evaluated left to
			// right.
			Game.showDialog(packetreader.input().readUTF(), true, packetreader.input().readShort());
		} catch (Exception exception) {
		}
	}

	public static void handlePosition(PacketReader packetreader) {
		try {
			// Both coordinates are signed bytes, so they range from -128 to 127.
			AppState.x = packetreader.input().readByte();
			AppState.y = packetreader.input().readByte();
		} catch (Exception exception) {
		}
	}

	/**
	 * Only sub-type 1 carries data: an actor id short, an actor kind byte and a duration int. An
	 * unknown actor ignores the packet. For the hero, heroTimerState moves from 0 to 1 and is left
	 * alone at any other value. timerStart is stamped with Game.currentTime, so the duration
	 * counts from the moment the packet arrives.
	 */
	public static void handleEntityTimer(PacketReader packetreader) {
		try {
			byte byte0 = packetreader.input().readByte();
			if (byte0 != 1)
				return;
			short word0 = packetreader.input().readShort();
			byte byte1 = packetreader.input().readByte();
			int i = packetreader.input().readInt();
			Actor actor;
			if ((actor = Actor.find(word0, byte1)) == null)
				return;
			if (actor == World.hero) {
				if (GameState.heroTimerState == 0)
					GameState.heroTimerState = 1;
			}
			actor.timerDuration = i;
			actor.timerStart = Game.currentTime;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handleListUpdate(PacketReader packetreader) {
		try {
			byte byte0 = packetreader.input().readByte();
			// This short is read for every sub-type, before branching, so each branch's own fields
			// start after it.
			lastParamM = packetreader.input().readShort();

			// Sub-type 0 rebuilds the list from a title, a count byte, then entries of (id short,
			// name, short). The list and the leader flag are reset first so stale entries do not
			// survive. Only the first entry is marked with status 1, and it sets heroIsLeader when
			// its id equals the hero's charId.
			if (byte0 == 0) {
				MessageDialog.heroIsLeader = false;
				MessageDialog.messages.clear();
				String s = packetreader.input().readUTF();
				byte byte2 = packetreader.input().readByte();
				for (int j = 0; j < byte2; j++) {
					short mbid = packetreader.input().readShort();
					MessageBox mb = new MessageBox(mbid);
					mb.set(packetreader.input().readUTF(), packetreader
							.input().readShort(), (byte) 0, (byte) 0);
					if (j == 0) {
						mb.status = 1;
						if (mb.id == World.hero.charId)
							MessageDialog.heroIsLeader = true;
					}
					MessageDialog.messages.add(mb);
				}

				MessageDialog.instance = new MessageDialog((byte) -4,
						MessageDialog.messages, s);
				MessageDialog.instance.show(Game.stage);
				return;
			}
			// Sub-type 1 marks the first entry with a matching id as status 1, and sub-type 3
			// marks it as status 2. A null list or an unknown id changes nothing.
			if (byte0 == 1) {
				short word1 = packetreader.input().readShort();
				if (MessageDialog.messages != null) {
					for (int k = 0; k < MessageDialog.messages.size(); k++) {
						MessageBox messagebox = (MessageBox) MessageDialog.messages.get(k);
						if (messagebox.id == word1) {
							messagebox.status = 1;
							return;
						}
					}

				}
				return;
			}
			// Sub-type 2 clears the list and pops whatever screen is on top of the stage before
			// showing the closing text.
			if (byte0 == 2) {
				String s1 = packetreader.input().readUTF();
				MessageDialog.messages.clear();
				Game.stage.pop();
				Game.showMessage(s1);
				return;
			}
			if (byte0 == 3) {
				short word2 = packetreader.input().readShort();
				if (MessageDialog.messages != null) {
					for (int l = 0; l < MessageDialog.messages.size(); l++) {
						MessageBox messagebox1 = (MessageBox) MessageDialog.messages.get(l);
						if (messagebox1.id == word2) {
							messagebox1.status = 2;
							return;
						}
					}

				}
				return;
			}
		} catch (Exception exception) {
		}
	}

	public static boolean isLoaded;
	/**
	 * Holds the short that follows the sub-type byte in the latest list-update packet.
	 */
	public static short lastParamM;

	public static void handleResourceLoad(PacketReader packetreader) {
		try {
			// Sub-type 0 reads a signed count byte, then that many blocks, each an int length
			// followed by that many bytes decoded into a Resource, and finally an int target X.
			byte byte0 = packetreader.input().readByte();
			if (byte0 == 0) {
				int quantity = packetreader.input().readByte();
				SceneryLayer.setMode((byte) 0);
				resourceData = new Resource[quantity];
				for (int index = 0; index < quantity; index++) {
					int dataSize = packetreader.input().readInt();
					// The length is checked against the remaining input before allocating, so a
					// negative or oversized length aborts via IOException. The swallowed exception
					// leaves resourceData partly filled after setMode has already run.
					if (dataSize < 0 || dataSize > packetreader.input().available())
						throw new IOException();
					byte[] tempArray = new byte[dataSize];
					packetreader.input().read(tempArray);
					resourceData[index] = Resource.fromBytes(tempArray);
				}

				int targetX = packetreader.input().readInt();
				SceneryLayer.targetX = targetX;
				// The start time is stamped at receipt, together with clearing the selection and
				// the respawn cooldown.
				SceneryLayer.startTime = Game.currentTime;
				GameState.selection = -1;
				SceneryLayer.respawnCooldown = 0;
				return;
			}
			// Sub-types 1 and 2 differ only in the notice text and the mode value; both drop
			// resourceData and clear the selection.
			if (byte0 == 1) {
				resourceData = null;
				Camera.showNotice(Strings.resourceClosedText, Palette.notice);
				GameState.selection = -1;
				SceneryLayer.setMode((byte) 1);
				return;
			}
			if (byte0 == 2) {
				resourceData = null;
				Camera.showNotice(Strings.resourceCancelledText, Palette.notice);
				GameState.selection = -1;
				SceneryLayer.setMode((byte) 2);
				return;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Resources decoded by the latest sub-type 0 packet; null after sub-type 1 or 2.
	 */
	public static Resource[] resourceData;

	public static void handleChannelUpdate(PacketReader packetreader) {
		try {
			byte byte0 = packetreader.input().readByte();
			// Sub-types 0 and 2 set the main channel's id and title, and store the sub-type itself
			// as the channel type.
			if (byte0 == 0 || byte0 == 2) {
				short word0 = packetreader.input().readShort();
				String s = packetreader.input().readUTF();
				Camera.channel.setId(word0);
				Camera.channel.title = s;
				Camera.channel.type = byte0;
				return;
			}
			if (byte0 == 1) {
				// Sub-type 1 carries two ints: the current count, then the maximum.
				Camera.currentCount = packetreader.input().readInt();
				Camera.maxCount = packetreader.input().readInt();
				return;
			}
			// Sub-type 3 fills the private channel instead, with type 3.
			if (byte0 == 3) {
				short word1 = packetreader.input().readShort();
				String s1 = packetreader.input().readUTF();
				Camera.privateChannel.setId(word1);
				Camera.privateChannel.title = s1;
				Camera.privateChannel.type = byte0;
				return;
			}
			if (byte0 != 4) {
				return;
			}
			// For sub-type 4 the type is written before any field is read, so a truncated packet
			// still leaves type 4. For example, short 12 with bytes 1 and 0 gives id 12, style 1
			// and flag 0, while the title is kept.
			Camera.channel.type = byte0;
			short word2 = packetreader.input().readShort();
			byte byte1 = packetreader.input().readByte();
			byte byte2 = packetreader.input().readByte();
			Camera.channel.setId(word2);
			Camera.channel.style = byte1;
			Camera.channel.flag = byte2;
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void handleViewport(PacketReader packetreader) {
		try {
			// recalcBonus runs after the two bonuses are set but before bonusCap is assigned, so
			// any cap it reads is the previous one.
			GameState.levelBonus = packetreader.input().readShort();
			GameState.rankBonus = packetreader.input().readShort();
			GameState.recalcBonus();
			GameState.bonusCap = packetreader.input().readShort();
		} catch (Exception exception) {
		}
	}

	public final void handleClanUpdate(PacketReader packetreader) {
		try {
			// When the hero has no clan, sub-types 1 through 4 send a request with code 9 and
			// return without reading the rest of the packet.
			byte byte0 = packetreader.input().readByte();
			new StringBuffer("Clan=").append(byte0).toString();
			if (byte0 == 0) {
				if (World.hero.clan == null) {
					// Sub-type 0 creates or updates the hero's clan; the id short is read before
					// the name.
					World.hero.clan = new Clan(packetreader.input().readShort(), packetreader.input().readUTF());
				} else {
					World.hero.clan.id = packetreader.input().readShort();
					World.hero.clan.name = packetreader.input().readUTF();
				}
			} else if (byte0 == 1) {
				if (World.hero.clan == null) {
					Client.getInstance().request((byte) 9, "", 0, (byte) 0);
					return;
				}
				// Sub-type 1 changes a member's rank by name, and mirrors it into
				// GameState.clanRank when that member is the hero. An unknown name consumes the
				// fields and changes nothing.
				String s = packetreader.input().readUTF();
				byte byte1 = packetreader.input().readByte();
				MessageBox messagebox;
				if ((messagebox = ClanScreen.findMember(s)) != null) {
					messagebox.rank = byte1;
					if (messagebox.name.compareTo(World.hero.name) == 0) {
						GameState.clanRank = byte1;
					}
				}
			} else if (byte0 == 2) {
				if (World.hero.clan == null) {
					Client.getInstance().request((byte) 9, "", 0, (byte) 0);
					return;
				}
				// Sub-type 2 is the full clan record: emblem, leader, member count, funds,
				// experience, level, member limit, reputation, notice and, last, a status byte.
				// The screen opens only while clanScreenState is 0, and then the state becomes 1
				// so later records only refresh the fields; an existing screen object is reused.
				Clan clan = World.hero.clan;
				short short0 = packetreader.input().readShort();
				String s1 = packetreader.input().readUTF();
				short short1 = packetreader.input().readShort();
				int i = packetreader.input().readInt();
				int j = packetreader.input().readInt();
				byte byte2 = packetreader.input().readByte();
				byte byte3 = packetreader.input().readByte();
				int k = packetreader.input().readInt();
				String s2 = packetreader.input().readUTF();
				clan.emblem = short0;
				clan.leader = s1;
				clan.memberCount = short1;
				clan.funds = i;
				clan.experience = j;
				clan.level = byte2;
				clan.memberLimit = byte3;
				clan.reputation = k;
				clan.notice = GameMidlet.formatText(s2);
				if (GameState.clanScreenState == 0) {
					if (Game.clanScreen == null)
						Game.clanScreen = new ClanScreen(World.hero.clan);
					Game.clanScreen.show(Game.stage);
					GameState.clanScreenState = 1;
				}
				World.hero.clan.status = packetreader.input().readByte();
			} else if (byte0 == 3) {
				if (World.hero.clan == null) {
					Client.getInstance().request((byte) 9, "", 0, (byte) 0);
					return;
				}
				// Sub-type 3 reads a count byte followed by that many member records, then sets
				// the ticker countdown to 10.
				byte byte4 = packetreader.input().readByte();
				for (int i1 = 0; i1 < byte4; i1++)
					readClanMember(packetreader);

				UpdateTicker.countdown = 10;
			} else if (byte0 == 4) {
				if (World.hero.clan == null) {
					Client.getInstance().request((byte) 9, "", 0, (byte) 0);
					return;
				}
				// Sub-type 4 carries the skill level, the skill points and exactly five skill
				// shorts; a fresh array replaces the old one.
				short short2 = packetreader.input().readShort();
				short short3 = packetreader.input().readShort();
				short aword0[] = new short[5];
				for (int j1 = 0; j1 < aword0.length; j1++)
					aword0[j1] = packetreader.input().readShort();

				World.hero.clan.skillPoints = short3;
				World.hero.clan.skillLevel = short2;
				World.hero.clan.skills = aword0;
			} else if (byte0 == 5) {
				// Sub-type 5 updates the clan tag of a kind 0 actor. Its fields are read only when
				// the actor is found, and GameState.clanRank follows it for the hero.
				short short4 = packetreader.input().readShort();
				Actor actor;
				if ((actor = Actor.find(short4, (byte) 0)) != null) {
					short short5 = packetreader.input().readShort();
					short short6 = packetreader.input().readShort();
					byte byte5 = packetreader.input().readByte();
					if (actor.clan == null) {
						actor.clan = new Clan(short5, short6, byte5);
					} else {
						actor.clan.id = short5;
						actor.clan.emblem = short6;
						actor.clan.rank = byte5;
					}
					if (actor == World.hero) {
						GameState.clanRank = byte5;
					}
				}
			} else if (byte0 == 8) {
				// Sub-type 8 adds one chat entry and switches the clan screen to the chat tab.
				if (World.hero.clan == null || Game.clanScreen == null)
					return;
				handleChatEntry(packetreader, 0);
				Game.clanScreen.showTab(Game.clanScreen.chatTab);
			} else if (byte0 == 7) {
				// Sub-type 7 shows a request built from an int and a text, using kind 6.
				int j2 = packetreader.input().readInt();
				String s3 = packetreader.input().readUTF();
				MessageBox.showRequest(j2, (byte) 6, s3, Strings.clanRequestTitle, 0);
			} else if (byte0 == 9) {
				if (World.hero.clan == null || Game.clanScreen == null)
					return;
				// Sub-type 9 reads a count short and that many chat entries, after clearing the
				// clan's message list.
				World.hero.clan.messages.clear();
				short word0 = packetreader.input().readShort();
				for (int k1 = 0; k1 < word0; k1++)
					handleChatEntry(packetreader, 0);

			} else if (byte0 == 11) {
				if (World.hero.clan == null || Game.clanScreen == null)
					return;
				short short7 = packetreader.input().readShort();
				Game.clanScreen.chatTab.removeMessage(short7);
			} else if (byte0 == 10) {
				// Sub-type 10 removes a kind 0 actor's clan. If that actor is the hero and the
				// clan screen is on top, the screen is popped and dropped, and clanScreenState
				// becomes -1, so later sub-type 2 packets do not reopen it while the state stays
				// -1.
				short short8 = packetreader.input().readShort();
				Actor actor1;
				if ((actor1 = Actor.find(short8, (byte) 0)) != null && actor1.clan != null)
					actor1.clan = null;
				if (actor1 == World.hero)
					if (Game.current == Game.clanScreen) {
						Game.stage.pop();
						Game.clanScreen = null;
						GameState.clanScreenState = -1;
					}
			} else if (byte0 == 12) {
				if (World.hero.clan == null || Game.clanScreen == null)
					return;
				// Sub-type 12 adds or updates one member for value 0, removes a member by name for
				// value 1, and otherwise only switches to the member tab.
				byte byte6 = packetreader.input().readByte();
				if (byte6 == 0) {
					readClanMember(packetreader);
				} else if (byte6 == 1) {
					String s4 = packetreader.input().readUTF();
					ClanScreen.removeMember(s4);
				}
				Game.clanScreen.showTab(Game.clanScreen.memberTab);
			} else if (byte0 == 13) {
				// Sub-type 13 carries two ints: a value for PlayerInfo.current, then the hero's
				// contribution, which is applied only if the hero appears in the member list.
				int l1 = packetreader.input().readInt();
				PlayerInfo.current.setValue(l1);
				int k2 = packetreader.input().readInt();
				MessageBox messagebox1;
				if ((messagebox1 = ClanScreen.findMemberById(World.hero.charId)) != null)
					messagebox1.contribution = k2;
			} else if (byte0 == 14) {
				if (World.hero.clan == null || Game.clanScreen == null)
					return;
				String s5 = packetreader.input().readUTF();
				World.hero.clan.notice = s5;
				Game.clanScreen.noticeTab.setText(s5, Game.clanScreen.noticeTab.width - 6);
				Game.clanScreen.showTab(Game.clanScreen.noticeTab);
			} else if (byte0 == 15) {
				// Sub-type 15 always reads five shorts and copies them into clanSlots by index.
				// Slots past the fifth keep their values, and extra shorts are dropped when fewer
				// slots exist.
				short aword1[] = new short[5];
				for (int i2 = 0; i2 < 5; i2++)
					aword1[i2] = packetreader.input().readShort();

				for (int l2 = 0; l2 < GameState.clanSlots.length; l2++) {
					ArrayUtil arrayutil = GameState.clanSlots[l2];
					if (l2 < aword1.length)
						arrayutil.value = aword1[l2];
				}

			} else if (byte0 == 16) {
				if (World.hero.clan == null)
					return;
				// Sub-type 16 reads the fund level byte and then the funds int; sub-type 17 reads
				// the score and then the maximum score.
				World.hero.clan.fundLevel = packetreader.input().readByte();
				World.hero.clan.funds = packetreader.input().readInt();
			} else if (byte0 == 17) {
				if (World.hero.clan == null)
					return;
				World.hero.clan.score = packetreader.input().readInt();
				World.hero.clan.maxScore = packetreader.input().readInt();
			} else if (byte0 == 19)
				readNpcUpdates(packetreader);
			else if (byte0 == 20) {
				if (World.hero.clan == null || Game.clanScreen == null)
					return;
				// Sub-type 20 has no count: after clearing the log, it reads entries until no
				// input remains.
				Game.clanScreen.logTab.entries.clear();
				while (packetreader.input().available() > 0)
					handleChatEntry(packetreader, 1);
				Game.clanScreen.showTab(Game.clanScreen.logTab);
			} else if (byte0 == 21) {
				String s6 = packetreader.input().readUTF();
				// The prompt screen is popped only if it is on top, so other screens stay in place
				// under the message.
				if (Game.current == Game.promptScreen)
					Game.stage.pop();
				Game.showMessage(s6);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * A member record is an id short, a name, then level, rank byte, contribution, job, map, head,
	 * body and leg shorts, and a status byte. Members are matched by name, so the id matters only
	 * when a new box is created. Only new boxes are appended, which keeps duplicates out of the
	 * list. The hero's own record also updates GameState.clanRank, and the member tab is refreshed
	 * when a screen exists.
	 */
	private static void readClanMember(PacketReader packetreader) {
		try {
			short short0 = packetreader.input().readShort();
			String s = packetreader.input().readUTF();
			boolean flag = true;
			MessageBox messagebox;
			if ((messagebox = ClanScreen.findMember(s)) == null) {
				messagebox = new MessageBox(short0);
				flag = false;
			}
			short short1 = packetreader.input().readShort();
			byte byte0 = packetreader.input().readByte();
			short short2 = packetreader.input().readShort();
			short short3 = packetreader.input().readShort();
			short short4 = packetreader.input().readShort();
			messagebox.name = s;
			messagebox.level = short1;
			messagebox.rank = byte0;
			messagebox.contribution = short2;
			messagebox.job = short3;
			messagebox.mapId = short4;
			short short5 = packetreader.input().readShort();
			short short6 = packetreader.input().readShort();
			short short7 = packetreader.input().readShort();
			messagebox.headId = short5;
			messagebox.bodyId = short6;
			messagebox.legId = short7;
			messagebox.status = packetreader.input().readByte();
			if (!flag) {
				World.hero.clan.members.add(messagebox);
			}
			if (s.compareTo(World.hero.name) == 0)
				GameState.clanRank = messagebox.rank;
			if (Game.clanScreen == null)
				return;
			Game.clanScreen.memberTab.refresh();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	// i selects the target: 0 is the clan chat tab, 1 the clan log tab
	private static void handleChatEntry(PacketReader packetreader, int i) {
		try {
			// An entry is a type byte, a message id short, a sender id short, a sender name, a
			// text and a long time. The server time offset is subtracted to get a local time.
			byte byte0 = packetreader.input().readByte();
			short short0 = packetreader.input().readShort();
			short short1 = packetreader.input().readShort();
			String s = packetreader.input().readUTF();
			String s1 = packetreader.input().readUTF();
			long l = packetreader.input().readLong() - Game.serverTimeOffset;
			// In the chat tab, the rank label comes from the member list and is empty for unknown
			// senders. Type -1 uses style 1 for the hero's own messages and style 0 for others.
			// For type -3, the clan system name becomes the sender and the read name becomes the
			// label. Types not listed are read but dropped.
			if (i == 0) {
				ChatPanel ca1 = Game.clanScreen.chatTab;
				MessageBox mb = ClanScreen.findMember(s);
				String s2 = "";
				if (mb != null)
					s2 = MessageBox.rankName(mb.rank);
				if (byte0 == -1) {
					if (short1 == World.hero.charId)
						ca1.addMessage(short0, s1, s, s2, (byte) 1, (byte) -1, short1, l);
					else
						ca1.addMessage(short0, s1, s, s2, (byte) 0, (byte) -1, short1, l);
				} else if (byte0 == 1)
					ca1.addMessage(short0, s1, s, "", (byte) 3, (byte) 1, short1, l);
				else if (byte0 == -2)
					ca1.addMessage(short0, s1, s, "", (byte) 2, (byte) -1, short1, l);
				else if (byte0 == -3)
					ca1.addMessage(short0, s1, Strings.clanSystemName, s, (byte) 3, (byte) -1, short1, l);
				else if (byte0 == -4)
					ca1.addMessage(short0, s1, s, s2, (byte) 5, (byte) -1, short1, l);
			} else if (i == 1) {
				// Log entries always use style 9, whatever their type byte.
				MessageList ml1 = Game.clanScreen.logTab;
				MessageBox mb = ClanScreen.findMember(s);
				String s3 = "";
				if (mb != null)
					s3 = MessageBox.rankName(mb.rank);
				ml1.addMessage(short0, s1, s, s3, (byte) 9, (byte) -1, short1, l);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
