/*
 * Turns server packets into client state: each public method reads its fields from the packet's
 * stream in a fixed order and writes them into shared static state such as the session, GameState,
 * SlotBar, TeamDialog, the clan panel, Hud and ScrollScene, or opens a dialog. Most handlers first
 * read an action byte that picks a branch, and that branch then reads its own fields, so the read
 * order must match what the server sends. Each method catches its own exceptions, so a short
 * packet keeps whatever was assigned before the failing read. Clan handling passes repeated
 * records to readMember and handleChatEntry, which keep reading from the same stream.
 */
package game5;

import game5.com.silvershield.onepiece.GameMidlet;
import game5.com.silvershield.onepiece.Sprite;
import game5.com.silvershield.onepiece.TextRenderer;

import java.io.EOFException;

// Packet handlers.
public final class PacketHandler extends BaseHandler {
	/**
	 * Filled by loadResources action 0 with one sprite per length-prefixed block, and set back to
	 * null by actions 1 and 2.
	 */
	public static Sprite[] objectDefs;
	/**
	 * Overwritten by every handleTeamUpdate call, from the short after the action byte, whatever
	 * the action is.
	 */
	public static short lastValue;
	public static Button channel1;
	public static boolean awaitingMap;

	public static void showNotice(Packet packet) {
		try {
			String msg = packet.stream().readUTF();
			ChatScreen.addMessage(new ChatMessage(msg, 0, 0, 7));
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the whole inventory. speedBonus is reset first, so with no type-25 item it stays 0,
	 * and with several type-25 items the last one wins.
	 */
	public static void loadItems(Packet packet) {
		try {
			GameState.speedBonus = 0;
			BattleScreen.session.inventory.clear();
			// The count is a signed byte, so a value above 127 reads as negative and the loop adds
			// nothing.
			byte count = packet.stream().readByte();
			for (int i = 0; i < count; ++i) {
				// Java evaluates arguments left to right, so the byte is read before the short,
				// matching the wire order.
				ItemStack itemStack = new ItemStack(packet.stream().readByte(), packet.stream().readShort());
				BattleScreen.session.inventory.add(itemStack);
				if (itemStack.type == 25) {
					GameState.speedBonus = (short) itemStack.value;
				}
			}

			// Runs after the loop so it sees the final bonus. If a read fails first, the
			// recalculation is skipped.
			GameState.recalcSpeed();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads three ints in order, so subCounters needs at least two entries.
	 */
	public static void loadCounters(Packet packet) {
		try {
			BattleScreen.session.mainCounter = packet.stream().readInt();
			BattleScreen.session.subCounters[0] = packet.stream().readInt();
			BattleScreen.session.subCounters[1] = packet.stream().readInt();
		} catch (Exception e) {
		}
	}

	/**
	 * Action 0 creates the dialog. Every other action needs an open dialog; without one the method
	 * returns after reading only the action byte.
	 */
	public static void handleRoomUpdate(Packet packet) {
		try {
			byte actionType = packet.stream().readByte();
			if (actionType != 0 && NpcDialog.instance == null) {
				return;
			}

			if (actionType == 0) {
				byte tabIndex = packet.stream().readByte();
				NpcDialog.instance = new NpcDialog(tabIndex);
				NpcDialog.instance.show(GameClient.display);
				return;
			}

			// Copies a catalog item into slot 0, or into slot 1 when the dialog is in mode 1 and
			// the item type is not 3. For example, mode 1 with type 2 goes to slot 1 with slotMode
			// forced to 5.
			if (actionType == 1) {
				int slotIndex = 0;
				short itemId = packet.stream().readShort();
				byte itemType = packet.stream().readByte();
				if (NpcDialog.instance.mode == 1 && itemType != 3) {
					slotIndex = 1;
				}

				short quantity = packet.stream().readShort();
				// If the catalog has no match, all fields have still been read but the slots are
				// left unchanged.
				ItemSlot existingSlot = ItemSlot.find(itemType, itemId, GameState.catalog);
				if (existingSlot != null) {
					byte slotMode = existingSlot.slotMode;
					if (itemType != 3) {
						slotMode = 5;
					}

					ItemSlot newSlot = new ItemSlot(itemType, existingSlot.itemId, existingSlot.imageId, quantity, slotMode, existingSlot.source);
					SlotBar.slots[slotIndex] = newSlot;
				}

				return;
			}

			// Clears every slot that matches both id and type, not just the first one.
			if (actionType == 2) {
				short itemId = packet.stream().readShort();
				byte itemType = packet.stream().readByte();

				for (int i = 0; i < SlotBar.slots.length; ++i) {
					// Empty slots (for example ones cleared by an earlier type-2 update) are
					// skipped.
					if (SlotBar.slots[i] != null && SlotBar.slots[i].itemId == itemId && SlotBar.slots[i].type == itemType) {
						SlotBar.slots[i] = null;
					}
				}

				return;
			}

			if (actionType == 3) {
				String text1 = packet.stream().readUTF();
				GameClient.alert(text1);
				return;
			}

			if (actionType == 4) {
				String text1 = packet.stream().readUTF();
				NpcDialog.instance.reset();
				NpcDialog.instance.message = text1;
				NpcDialog.instance.state = 1;
				return;
			}

			// The slot is written only for a known item with a positive quantity, and it always
			// goes into slot 1, marked highlighted.
			if (actionType == 5) {
				String text1 = packet.stream().readUTF();
				NpcDialog.instance.reset();
				// This short is read only to step past it; its value is not used.
				packet.stream().readShort();
				short itemId = packet.stream().readShort();
				short quantity = packet.stream().readShort();
				byte containerType = packet.stream().readByte();
				ItemSlot existingSlot = ItemSlot.find(containerType, itemId, GameState.catalog);
				if (existingSlot != null && quantity > 0) {
					ItemSlot newSlot = new ItemSlot(containerType, existingSlot.itemId, existingSlot.imageId, quantity, existingSlot.slotMode, existingSlot.source);
					newSlot.highlighted = true;
					SlotBar.slots[1] = newSlot;
				}

				NpcDialog.instance.message = text1;
				NpcDialog.instance.state = 1;
				return;
			}

			if (actionType == 6) {
				String text1 = packet.stream().readUTF();
				NpcDialog.instance.reset();
				NpcDialog.instance.message = text1;
				NpcDialog.instance.state = 1;
				return;
			}

			if (actionType == 7) {
				String text1 = packet.stream().readUTF();
				NpcDialog.instance.reset();
				NpcDialog.instance.message = text1;
				NpcDialog.instance.state = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleJoin(Packet packet) {
		try {
			// Arguments are evaluated left to right, so the string is read before the short.
			GameClient.alertWithAction(packet.stream().readUTF(), true, packet.stream().readShort());
		} catch (Exception ignored) {
		}
	}

	public static void setOffset(Packet packet) {
		try {
			// Both values are signed bytes, so each one lies in -128..127.
			Config.x = packet.stream().readByte();
			Config.y = packet.stream().readByte();
		} catch (Exception e) {
		}
	}

	/**
	 * Only action 1 carries timer data; any other action returns after the first byte.
	 */
	public static void handleUnitTimer(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			if (action != 1) {
				return;
			}

			short unitId = packet.stream().readShort();
			byte unitType = packet.stream().readByte();
			int timerValue = packet.stream().readInt();
			Unit unit = Unit.findUnit(unitId, unitType);
			if (unit == null) {
				return;
			}

			// Moves unitTimerState from 0 to 1 only for the player's own unit. A state that is
			// already nonzero is left alone.
			if (unit == BattleScreen.session && GameState.unitTimerState == 0) {
				GameState.unitTimerState = 1;
			}

			unit.timerValue = timerValue;
			// Records the local time the timer arrived, so elapsed time can later be measured
			// against timerValue.
			unit.timerStart = GameClient.currentTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleTeamUpdate(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			lastValue = packet.stream().readShort();
			// Rebuilds the member list from scratch. isLeader is cleared first and set again only
			// when the first entry's id equals the session's currentUnit.
			if (action == 0) {
				TeamDialog.isLeader = false;
				TeamDialog.members.clear();
				String title = packet.stream().readUTF();
				byte count = packet.stream().readByte();
				for (int i = 0; i < count; ++i) {
					short memberId = packet.stream().readShort();
					Mail member = new Mail(memberId);
					// The name is read before the short, following argument evaluation order.
					member.init(packet.stream().readUTF(), packet.stream().readShort(), (byte) 0, (byte) 0);
					// The first entry is the leader.
					if (i == 0) {
						member.status = 1;
						if (member.id == BattleScreen.session.currentUnit) {
							TeamDialog.isLeader = true;
						}
					}

					TeamDialog.members.add(member);
				}

				TeamDialog.current = new TeamDialog((byte) -4, TeamDialog.members, title);
				TeamDialog.current.show(GameClient.display);
				return;
			}

			// Marks the first member whose id matches with status 1 and stops there. An unknown id
			// changes nothing.
			if (action == 1) {
				short memberId = packet.stream().readShort();
				if (TeamDialog.members != null) {
					for (int i = 0; i < TeamDialog.members.size(); ++i) {
						Mail member = (Mail) TeamDialog.members.get(i);
						if (member.id == memberId) {
							member.status = 1;
							return;
						}
					}
				}

				return;
			}

			// Clears the list, pops the current screen and shows the server's text.
			if (action == 2) {
				String text = packet.stream().readUTF();
				TeamDialog.members.clear();
				GameClient.display.back();
				GameClient.alert(text);
				return;
			}

			// Same lookup as action 1, but sets status 2.
			if (action == 3) {
				short memberId = packet.stream().readShort();
				if (TeamDialog.members != null) {
					for (int i = 0; i < TeamDialog.members.size(); ++i) {
						Mail member = (Mail) TeamDialog.members.get(i);
						if (member.id == memberId) {
							member.status = 2;
							return;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void loadSpeedStats(Packet packet) {
		try {
			// recalcSpeed runs after both shorts are read so it sees the new values. moveRange is
			// read afterwards, so a packet cut off after the first two shorts still updates the
			// speed.
			GameState.baseSpeed = packet.stream().readShort();
			GameState.speedModifier = packet.stream().readShort();
			GameState.recalcSpeed();
			GameState.moveRange = packet.stream().readShort();
		} catch (Exception e) {
		}
	}

	public final void handleClanUpdate(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			(new StringBuffer("Clan=")).append(action).toString();
			// Updates an existing clan object in place rather than replacing it, so code holding a
			// reference to it sees the new id and name.
			if (action == 0) {
				if (BattleScreen.session.clan == null) {
					BattleScreen.session.clan = new Clan(packet.stream().readShort(), packet.stream().readUTF());
				} else {
					Clan clan = BattleScreen.session.clan;
					clan.id = packet.stream().readShort();
					clan.name = packet.stream().readUTF();
				}
			} else {
				short playerId;
				Mail member;
				if (action == 1) {
					// Actions 1 to 4 need the session to have a clan. Without one they show dialog
					// 9 and return without reading the rest.
					if (BattleScreen.session.clan == null) {
						Camera.getInstance().showDialog((byte) 9, "", 0, (byte) 0);
						return;
					}

					String memberName = packet.stream().readUTF();
					byte role = packet.stream().readByte();
					// Members are matched by name. A rank change for the player's own name is also
					// copied into GameState.clanRank.
					member = ResultPanel.findByName(memberName);
					if (member != null) {
						member.rank = role;
						if (member.name.compareTo(BattleScreen.session.playerName) == 0) {
							GameState.clanRank = role;
						}
					}
				} else if (action == 2) {
					if (BattleScreen.session.clan == null) {
						Camera.getInstance().showDialog((byte) 9, "", 0, (byte) 0);
						return;
					}

					// All fields are read into locals before any is assigned, so a truncated
					// packet leaves the clan unchanged.
					Clan clan = BattleScreen.session.clan;
					short emblem = packet.stream().readShort();
					String ownerName = packet.stream().readUTF();
					short level = packet.stream().readShort();
					int funds = packet.stream().readInt();
					int experience = packet.stream().readInt();
					byte memberCount = packet.stream().readByte();
					byte memberLimit = packet.stream().readByte();
					int ranking = packet.stream().readInt();
					String motto = packet.stream().readUTF();
					clan.emblem = emblem;
					clan.ownerName = ownerName;
					clan.level = level;
					clan.funds = funds;
					clan.experience = experience;
					clan.memberCount = memberCount;
					clan.memberLimit = memberLimit;
					clan.ranking = ranking;
					clan.motto = GameMidlet.formatText(motto);
					// The panel is opened only when clanPanelState is 0, then the state becomes 1,
					// so later action-2 packets refresh the data without reopening the panel.
					if (GameState.clanPanelState == 0) {
						if (GameClient.clanPanel == null) {
							GameClient.clanPanel = new ResultPanel(BattleScreen.session.clan);
						}

						GameClient.clanPanel.show(GameClient.display);
						GameState.clanPanelState = 1;
					}

					// joinMode is the last field, read after the panel may already be on screen.
					BattleScreen.session.clan.joinMode = packet.stream().readByte();
				} else if (action == 3) {
					if (BattleScreen.session.clan == null) {
						Camera.getInstance().showDialog((byte) 9, "", 0, (byte) 0);
						return;
					}

					// A signed byte count. playerId is reused as the loop counter, and each pass
					// consumes one member record.
					byte memberCount = packet.stream().readByte();
					for (playerId = 0; playerId < memberCount; ++playerId) {
						readMember(packet);
					}

					MemberListTimer.delay = 10;
				} else if (action == 4) {
					if (BattleScreen.session.clan == null) {
						Camera.getInstance().showDialog((byte) 9, "", 0, (byte) 0);
						return;
					}

					// Always reads exactly five frame shorts after the two wallpaper ids.
					short wallpaperId = packet.stream().readShort();
					short wallpaperBlockId = packet.stream().readShort();
					short[] clanFrames = new short[5];
					for (playerId = 0; playerId < clanFrames.length; ++playerId) {
						clanFrames[playerId] = packet.stream().readShort();
					}

					BattleScreen.session.clan.wallpaperBlockId = wallpaperBlockId;
					BattleScreen.session.clan.wallpaperId = wallpaperId;
					BattleScreen.session.clan.frames = clanFrames;
				} else {
					Unit unit;
					if (action == 5) {
						playerId = packet.stream().readShort();
						// Works on any unit found with type 0. If no unit is found, the remaining
						// three fields are not consumed.
						if ((unit = Unit.findUnit(playerId, (byte) 0)) != null) {
							short clanId = packet.stream().readShort();
							short clanEmblem = packet.stream().readShort();
							byte rank = packet.stream().readByte();
							if (unit.clan == null) {
								unit.clan = new Clan(clanId, clanEmblem, rank);
							} else {
								unit.clan.id = clanId;
								unit.clan.emblem = clanEmblem;
								unit.clan.memberRank = rank;
							}

							if (unit == BattleScreen.session) {
								GameState.clanRank = rank;
							}
						}
					} else {
						String text2;
						if (action == 8) {
							if (BattleScreen.session.clan != null && GameClient.clanPanel != null) {
								// Reads a single entry and switches to the chat tab. With no clan
								// or no panel the entry is not read at all.
								this.handleChatEntry(packet, 0);
								GameClient.clanPanel.selectTab(GameClient.clanPanel.chatTab);
							}
						} else if (action == 7) {
							int mailId = packet.stream().readInt();
							text2 = packet.stream().readUTF();
							Mail.addOrUpdate(mailId, (byte) 6, text2, Strings.clanMailTitle, 0);
						} else if (action == 9) {
							if (BattleScreen.session.clan != null && GameClient.clanPanel != null) {
								BattleScreen.session.clan.messages.clear();

								// Clears the clan's messages, then reads a short count of entries.
								playerId = packet.stream().readShort();
								for (int entry = 0; entry < playerId; ++entry) {
									this.handleChatEntry(packet, 0);
								}
							}
						} else if (action == 11) {
							if (BattleScreen.session.clan != null && GameClient.clanPanel != null) {
								playerId = packet.stream().readShort();
								GameClient.clanPanel.chatTab.removeEntry(playerId);
							}
						} else if (action == 10) {
							playerId = packet.stream().readShort();
							// Drops the clan from the unit. If that unit is the player's own and
							// the clan panel is showing, the panel is closed and clanPanelState
							// becomes -1.
							if ((unit = Unit.findUnit(playerId, (byte) 0)) != null && unit.clan != null) {
								unit.clan = null;
							}

							if (unit == BattleScreen.session && GameClient.currentScreen == GameClient.clanPanel) {
								GameClient.display.back();
								GameClient.clanPanel = null;
								GameState.clanPanelState = -1;
							}
						} else if (action == 12) {
							if (BattleScreen.session.clan != null && GameClient.clanPanel != null) {
								// A sub-byte picks the operation: 0 reads a member record to add
								// or update, 1 removes a member by name. Either way the member
								// list tab is selected.
								playerId = packet.stream().readByte();
								if (playerId == 0) {
									readMember(packet);
								} else if (playerId == 1) {
									text2 = packet.stream().readUTF();
									ResultPanel.removeByName(text2);
								}

								GameClient.clanPanel.selectTab(GameClient.clanPanel.memberList);
							}
						} else if (action == 13) {
							// The clan xp always goes to the shared display. The contribution is
							// applied only if the player's own member entry exists.
							int clanXp = packet.stream().readInt();
							Panel2.xpDisplay.setValue(clanXp);
							int contribution = packet.stream().readInt();
							if ((member = ResultPanel.findById(BattleScreen.session.currentUnit)) != null) {
								member.contribution = contribution;
							}
						} else if (action == 14) {
							if (BattleScreen.session.clan != null && GameClient.clanPanel != null) {
								String clanMotto = packet.stream().readUTF();
								BattleScreen.session.clan.motto = clanMotto;
								GameClient.clanPanel.mottoField.setText(clanMotto, GameClient.clanPanel.mottoField.width - 6);
								GameClient.clanPanel.selectTab(GameClient.clanPanel.mottoField);
							}
						} else if (action == 15) {
							// Always reads five shorts, then copies them into as many groups as
							// both arrays allow. For example, with three groups the last two ids
							// are discarded.
							short[] groupIds = new short[5];
							for (short j = 0; j < 5; ++j) {
								groupIds[j] = packet.stream().readShort();
							}

							for (int slot = 0; slot < GameState.groups.length; ++slot) {
								ArrayUtil target = GameState.groups[slot];
								if (slot < groupIds.length) {
									target.value = groupIds[slot];
								}
							}
						} else if (action == 16) {
							// Actions 16 and 17 return before reading anything when the session
							// has no clan.
							if (BattleScreen.session.clan == null) {
								return;
							}

							BattleScreen.session.clan.rankTier = packet.stream().readByte();
							BattleScreen.session.clan.funds = packet.stream().readInt();
						} else if (action == 17) {
							if (BattleScreen.session.clan == null) {
								return;
							}

							BattleScreen.session.clan.weeklyScore = packet.stream().readInt();
							BattleScreen.session.clan.totalScore = packet.stream().readInt();
						} else if (action == 19) {
							this.readNpcState(packet);
						} else if (action == 20) {
							if (BattleScreen.session.clan != null && GameClient.clanPanel != null) {
								GameClient.clanPanel.logTab.entries.clear();

								// Reads entries until the stream is empty, so log entries must be
								// the last data in the packet.
								while (packet.stream().available() > 0) {
									this.handleChatEntry(packet, 1);
								}

								GameClient.clanPanel.selectTab(GameClient.clanPanel.logTab);
							}
						} else if (action == 21) {
							text2 = packet.stream().readUTF();
							// If the notice screen is showing, it is closed before the alert
							// appears.
							if (GameClient.currentScreen == GameClient.noticeScreen) {
								GameClient.display.back();
							}

							GameClient.alert(text2);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

	/**
	 * Action 0 loads a set of sprites and starts a timed phase. Actions 1 and 2 drop the sprites,
	 * show a phase message, clear the selection and switch phase.
	 */
	public static void loadResources(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			if (action == 0) {
				byte count = packet.stream().readByte();
				ScrollScene.setPhase((byte) 0);
				objectDefs = new Sprite[count];
				for (int i = 0; i < count; ++i) {
					int length = packet.stream().readInt();
					// A negative length, or one larger than the remaining bytes, throws
					// EOFException, which is caught below. Any later array entries stay null.
					if (length < 0 || length > packet.stream().available()) {
						throw new EOFException();
					}

					byte[] bytes = new byte[length];
					packet.stream().read(bytes);
					objectDefs[i] = Sprite.fromBytes(bytes);
				}

				// The time limit follows the sprite blocks. The start time is stamped locally so
				// elapsed time is measured on the client clock.
				ScrollScene.timeLimit = packet.stream().readInt();
				ScrollScene.startTime = GameClient.currentTime;
				GameState.selectedIndex = -1;
				ScrollScene.penaltyTicks = 0;
			} else if (action == 1) {
				objectDefs = null;
				Hud.showMessage(Strings.phaseOneText, TextRenderer.defaultStyle);
				GameState.selectedIndex = -1;
				ScrollScene.setPhase((byte) 1);
			} else if (action == 2) {
				objectDefs = null;
				Hud.showMessage(Strings.phaseTwoText, TextRenderer.defaultStyle);
				GameState.selectedIndex = -1;
				ScrollScene.setPhase((byte) 2);
			}
		} catch (Exception e) {
		}

	}

	public static void handleChatChannel(Packet packet) {
		try {
			byte messageType = packet.stream().readByte();
			// Types 0 and 2 share one layout into chatLog, type 3 uses the same layout into
			// clanLog, type 1 moves the HUD, and type 4 carries item data.
			if (messageType == 0 || messageType == 2) {
				short senderId = packet.stream().readShort();
				String msgText = packet.stream().readUTF();
				Hud.chatLog.setId(senderId);
				Hud.chatLog.label = msgText;
				Hud.chatLog.type = messageType;
			} else if (messageType == 1) {
				Hud.hudX = packet.stream().readInt();
				Hud.hudY = packet.stream().readInt();
			} else if (messageType == 3) {
				short walletId = packet.stream().readShort();
				String walletAmount = packet.stream().readUTF();
				Hud.clanLog.setId(walletId);
				Hud.clanLog.label = walletAmount;
				Hud.clanLog.type = messageType;
			} else if (messageType == 4) {
				// type is set before the reads, so if a read fails chatLog keeps type 4 with the
				// old id.
				Hud.chatLog.type = messageType;
				short itemId = packet.stream().readShort();
				byte slot = packet.stream().readByte();
				byte amount = packet.stream().readByte();
				Hud.chatLog.setId(itemId);
				Hud.chatLog.slot = slot;
				Hud.chatLog.amount = amount;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Channel 0 fills the clan chat tab, channel 1 the clan log tab.
	private static void handleChatEntry(Packet packet, int channel) {
		try {
			// The five fields and the timestamp are read whatever the channel, so every record
			// uses the same number of bytes.
			byte messageType = packet.stream().readByte();
			short senderId = packet.stream().readShort();
			short receiverId = packet.stream().readShort();
			String sender = packet.stream().readUTF();
			String text = packet.stream().readUTF();
			// Subtracting serverTimeOffset converts the server timestamp to the client clock.
			long timestamp = packet.stream().readLong() - GameClient.serverTimeOffset;
			if (channel == 0) {
				ChatTab chatTab = GameClient.clanPanel.chatTab;
				Mail senderMember = ResultPanel.findByName(sender);
				String rankName = "";
				if (senderMember != null) {
					rankName = Mail.typeName(senderMember.rank);
				}

				if (messageType == -1) {
					// A type -1 entry gets flag 1 when it is addressed to the player's own unit,
					// and 0 otherwise.
					if (receiverId == BattleScreen.session.currentUnit) {
						chatTab.addEntry(senderId, text, sender, rankName, (byte) 1, (byte) -1, receiverId, timestamp);
					} else {
						chatTab.addEntry(senderId, text, sender, rankName, (byte) 0, (byte) -1, receiverId, timestamp);
					}
				} else if (messageType == 1) {
					chatTab.addEntry(senderId, text, sender, "", (byte) 3, (byte) 1, receiverId, timestamp);
				} else if (messageType == -2) {
					chatTab.addEntry(senderId, text, sender, "", (byte) 2, (byte) -1, receiverId, timestamp);
				} else if (messageType == -3) {
					// Shows the system sender as the name and puts the received sender string
					// where the rank normally goes. Unlisted types add nothing, but their fields
					// have still been read.
					chatTab.addEntry(senderId, text, Strings.systemSender, sender, (byte) 3, (byte) -1, receiverId, timestamp);
				} else if (messageType == -4) {
					chatTab.addEntry(senderId, text, sender, rankName, (byte) 5, (byte) -1, receiverId, timestamp);
				}
			} else if (channel == 1) {
				LogTab logTab = GameClient.clanPanel.logTab;
				Mail senderMember = ResultPanel.findByName(sender);
				String rankName = "";
				if (senderMember != null) {
					rankName = Mail.typeName(senderMember.rank);
				}

				// Every log entry uses style 9, whatever its message type.
				logTab.addEntry(senderId, text, sender, rankName, (byte) 9, (byte) -1, receiverId, timestamp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Reads clan member data from packet.
	private static void readMember(Packet packet) {
		try {
			short memberId = packet.stream().readShort();
			String memberName = packet.stream().readUTF();
			boolean isNew = false;
			// Looking up by name means a repeated record updates the existing entry instead of
			// adding a duplicate.
			Mail member = ResultPanel.findByName(memberName);
			if (member == null) {
				isNew = true;
				member = new Mail(memberId);
			}

			// Every field is overwritten, including the name, for both new and existing members.
			member.name = memberName;
			member.level = packet.stream().readShort();
			member.rank = packet.stream().readByte();
			member.contribution = packet.stream().readShort();
			member.activity = packet.stream().readShort();
			member.honor = packet.stream().readShort();
			member.strength = packet.stream().readShort();
			member.agility = packet.stream().readShort();
			member.stamina = packet.stream().readShort();
			member.status = packet.stream().readByte();
			// Only new members are appended, and the session's clan must be non-null here.
			if (isNew) {
				BattleScreen.session.clan.members.add(member);
			}

			// A record for the player's own name also updates GameState.clanRank.
			if (memberName.compareTo(BattleScreen.session.playerName) == 0) {
				GameState.clanRank = member.rank;
			}

			// The list view is refreshed only when the clan panel exists.
			if (GameClient.clanPanel != null) {
				GameClient.clanPanel.memberList.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
