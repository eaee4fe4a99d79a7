/*
 * Applies decoded server packets to the client's shared static state in GameClient, BattleScreen,
 * Config, MapScene and ScrollScene, and turns button and dialog callbacks into requests sent
 * through Camera.getInstance(). The readers cover team lists, map headers with tiles and exits,
 * effect bursts, resource frames, entity updates and entity exits. Each one reads its fields
 * strictly in wire order from packet.input(), so any change to the order must match the sender.
 * readMapHeader can defer a load: when a trigger matches, it keeps the packet and map id in
 * pendingReader and pendingMapId so that loadMap can be called later from the same stream
 * position. Every reader catches and prints its own exceptions, so a short or malformed packet
 * leaves the state applied up to the failing read.
 */
package game5;

import game5.com.silvershield.onepiece.Frame;
import game5.com.silvershield.onepiece.Options;
import game5.com.silvershield.onepiece.Sprite;

public final class PacketHandler extends BaseHandler {
    public static Button channel1;
    public static Button channel2;
    public static Button channel3;
    public static Button channel4;
    public static Button channel5;
    public static Button channel6;
    public static Button channel7;
    public static Button channel8;
    /**
     * Set together with pendingMapId when readMapHeader defers a map load; the stream is then
     * positioned just after the map id, which is where loadMap expects it.
     */
    public Packet pendingReader = null;
    public short pendingMapId = 0;
    public static byte mapLoadState = 0;
    public static boolean awaitingMap = false;
    public static short itemIndex = 0;
    /**
     * Sent as the first argument by handleCommand case 0; -1 until something sets it.
     */
    public static short pendingCode = -1;
    private int floatTextOffset = 0;
    /**
     * Sent by handleCommand case 1, together with the value that the callback chose.
     */
    public static short pendingValue = 0;
    public static byte[] mapData;
    public static short lastValue = -1;
    public static Frame[] objectDefs;
    /**
     * cursorX and cursorY are sent as a pair by handleCommand case 4; both are -1 until set.
     */
    public static short cursorX = -1;
    public static short cursorY = -1;
    public static byte flag = 0;

    /**
     * Restores the resettable statics to the same values their declarations give; the Button
     * fields, mapData and objectDefs are not touched.
     */
    public static void cinitclone() {
        mapLoadState = 0;
        awaitingMap = false;
        itemIndex = 0;
        pendingCode = -1;
        pendingValue = 0;
        lastValue = -1;
        cursorX = -1;
        cursorY = -1;
        flag = 0;
    }

    static {
        Static.regClass(28);
        cinitclone();
    }

    /**
     * Routes a callback by idx, with txt carrying the chosen value; idx 2 and any idx not listed
     * reach default and do nothing.
     */
    public final void handleCommand(int idx, int txt) {
        switch (idx) {
            case 0:
                // The cast keeps only the low 8 bits of txt, so 300 is sent as 44.
                Camera.getInstance().send(pendingCode, (byte) txt);
                GameClient.refresh();
                break;
            case 1:
                // A zero choice sends nothing but still refreshes the client.
                if (txt != 0) {
                    Camera.getInstance().send((byte) 2, pendingValue, (byte) txt);
                }
                GameClient.refresh();
                break;
            case 3:
                // The pre-increment walks Unit.unitArray one entry per call, e.g. with length 3
                // and unitIndex 0: it becomes 1, and 1 < 2 shows entry 1 with a Continue button;
                // that button calls back with idx 3, unitIndex becomes 2, and 2 >= 2 shows the
                // last entry without a button, which ends the chain.
                if (++Unit.unitIndex >= Unit.unitArray.length - 1) {
                    GameClient.dialog.show(null, Unit.unitArray[Unit.unitArray.length - 1], txt, (byte) 2, false, 2, false);
                } else {
                    Sprite temp = new Sprite();
                    // The button calls handleCommand(3, txt) on this handler again, which drives
                    // the next step of the dialog chain.
                    temp.add(new Button(Strings.continueLabel, 3, txt, this));
                    GameClient.dialog.show(temp, Unit.unitArray[Unit.unitIndex], txt, (byte) 2, false, 2, false);
                }
                break;
            case 4:
                Camera.getInstance().sendPosition((byte) 3, cursorX, cursorY);
                GameClient.refresh();
                break;
            case 5:
                // Each value toggles one BattleScreen flag; the case then falls through into
                // default, which only breaks, so no request or refresh follows a toggle.
                switch (txt) {
                    case 0:
                        BattleScreen.showNames = !BattleScreen.showNames;
                        break;
                    case 1:
                        BattleScreen.showHp = !BattleScreen.showHp;
                        break;
                    case 2:
                        BattleScreen.allowItems = !BattleScreen.allowItems;
                        break;
                    case 3:
                        BattleScreen.showEffects = !BattleScreen.showEffects;
                        break;
                    case 4:
                        BattleScreen.flagB = !BattleScreen.flagB;
                        break;
                    case 5:
                        BattleScreen.flagD = !BattleScreen.flagD;
                        break;
                    case 6:
                        BattleScreen.flagC = !BattleScreen.flagC;
                        break;
                    case 7:
                        BattleScreen.flagE = !BattleScreen.flagE;
                        break;
                }
            default:
                break;
            case 6:
                byte contactId = -1;
                // The selection is sent as -1 unless the pick screen is the current screen.
                if (GameClient.screen == GameClient.pickScreen) {
                    contactId = (byte) GameClient.pickScreen.selected;
                }

                Camera.getInstance().sendSelection((byte) 1, contactId, (short) txt);
        }
    }

    /**
     * Fills TeamSelectScreen.slots from a count byte followed by per-entry records, then opens
     * either the login flow (count 0) or the team select screen.
     */
    public static void readObjectList(Packet packet) {
        try {
			// The login is saved before any packet data is read, so it is stored even if parsing
			// fails later.
			DataCache.saveLogin(GameClient.login.userField.getText(), GameClient.login.passField.getText());
			TeamSelectScreen.slots.clear();
			byte i, b = packet.input().readByte();
			// A count byte of 128 or more reads as negative, so the loop is skipped; because that
			// count is not zero, the team select screen is still shown, with no slots.
			for (i = 0; i < b; i = (byte) (i + 1)) {
				short x = packet.input().readShort();
				String str = packet.input().readUTF();
				Npc npc = new Npc(x, (byte) 0, str, 0, 0);
				npc.rank = packet.input().readByte();
				npc.level = packet.input().readShort();
				npc.power = packet.input().readShort();
				npc.speed = packet.input().readShort();
                short effectId;
                // An effect is attached, with time 10, only when the id is zero or more; a
                // negative id leaves npc.effect unset.
                if ((effectId = packet.input().readShort()) >= 0) {
                    npc.effect = new Effect();
                    npc.effect.id = effectId;
                    npc.effect.time = 10;
                }

                // The frame list is a length byte followed, for each slot, by a presence byte;
                // only a 1 is followed by a short. For example, length 3 with flags 1,0,1 and
                // shorts 5,9 gives [5,-1,9].
                short[] a = new short[packet.input().readByte()];
				for (int j = 0; j < a.length; j++) a[j] = -1;
				for (int j = 0; j < a.length; j++)
					if (packet.input().readByte() == (byte) 1) a[j] = packet.input().readShort();

				npc.setFrames(a);
				npc.bonusType = packet.input().readByte();

                // The int bonus value is present on the wire only when the bonus type is nonzero.
                if (npc.bonusType != 0) npc.bonusValue = packet.input().readInt();
				TeamSelectScreen.slots.add(npc);
            }

            if (b == 0) {
                EventHub.instance().open(GameClient.login);
            } else {
				TeamSelectScreen.instance().show();
			}

		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current map id as previousId before reading the new id; tryTriggerEvent depends
     * on that order.
     */
    public final void readMapHeader(Packet packet) {
        try {
			mapLoadState = 0;
			GameClient.map.previousId = GameClient.map.id;

			short mapId = packet.input().readShort();

			// A matching trigger moves the player first; the map is loaded later from the kept packet
			if (tryTriggerEvent(mapId)) {
				pendingMapId = mapId;
				pendingReader = packet;
				awaitingMap = false;
				return;
			}

			// Continues reading from the same packet, just after the map id.
			loadMap(packet, mapId);
		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the trigger rows in order and stops at the first one whose column 1 equals the new map
     * id and whose column 0 equals previousId. It moves the player to column 2 minus one, with
     * columns 3 and 4 as coordinates. It returns false when there are no triggers or no row
     * matches.
     */
    private static boolean tryTriggerEvent(int mapId) {
        if (Config.triggers != null) {
            for (int i = 0; i < Config.triggers.length; i++) {
                if (Config.triggers[i][1] == mapId && Config.triggers[i][0] == GameClient.map.previousId) {
                    BattleScreen.player.moveTo((byte) (Config.triggers[i][2] - 1), (int) Config.triggers[i][3], (int) Config.triggers[i][4]);
                    return true;
                }
            }

			return false;
		}

		return false;
	}

    /**
     * Resets the layers and battle screen, then reads the full map description in wire order. It
     * mirrors the tiles, layer, exits, scene type, level and title into a SaveSlot that is cached
     * under the map id.
     */
    public final void loadMap(Packet packet, short mapId) {
        try {
			GameClient.layers.reset();
			BattleScreen.reset();

			SaveSlot snapshot = new SaveSlot(); // Create a new snapshot

			GameClient.map.id = mapId;
			Hud.mapTitle = "";

			(new StringBuffer("nhan map ve id=")).append(GameClient.map.id).toString();

			GameClient.layers.zone = packet.input().readByte();
			byte type = packet.input().readByte();

			BattleScreen.player.target = null;
			BattleScreen.player.x = packet.input().readShort();
			BattleScreen.player.y = packet.input().readShort();
			BattleScreen.player.targetX = BattleScreen.player.x;
			BattleScreen.player.targetY = BattleScreen.player.y;
			BattleScreen.player.maxHp = packet.input().readInt();
			BattleScreen.player.hp = packet.input().readInt();

			BattleScreen.player.maxMp = packet.input().readInt();
			BattleScreen.player.mp = packet.input().readInt();
			byte isBoss = packet.input().readByte();

			// Config.mapType still holds the previous map's type here, because it is overwritten
			// just below. Leaving a type 3 map deactivates the player, and leaving a type 4 map
			// reloads DataCache.lastState.
			if (Config.mapType == 3) {
				BattleScreen.player.active = false;
			} else if (Config.mapType == 4) {
				DataCache.load(DataCache.lastState);
			}

			Config.mapType = packet.input().readByte();

			if (Config.mapType == 1) {
				BattleScreen.introTimer = 60;
			}

			// The layout block is present only when this byte is 1. A tile or layer length of zero
			// or less reads no bytes and stores null.
			if (isBoss == 1) {
				Config.hasLayout = true;
				int nMap = packet.input().readInt();
				byte[] tiles = null;
				if (nMap > 0) {
					tiles = new byte[nMap];
					packet.input().read(tiles);
                }

				snapshot.setTiles(tiles);
				GameClient.map.setTiles(tiles);
				nMap = packet.input().readInt();
				byte[] layer = null;
				if (nMap > 0) {
					layer = new byte[nMap];
					packet.input().read(layer);
                }

				snapshot.setLayer(layer);
				GameClient.layers.overlay = layer;
				Config.exits.clear();
				byte nEnemyList = packet.input().readByte();
				snapshot.exits.clear();

                // The exit count is a signed byte, so a value of 128 or more is negative and reads
                // no exits.
                for (int u = 0; u < nEnemyList; u++) {
                    Bullet enemy = new Bullet();
					enemy.label = packet.input().readUTF();
                    enemy.x = packet.input().readShort();
					enemy.y = packet.input().readShort();
					snapshot.exits.add(enemy);

					// The label side follows the map edge the exit is closest to
					if (enemy.x < 100) {
						enemy.side = 0;
						enemy.labelX = enemy.x - 8;
						enemy.labelY = enemy.y - 18;
						enemy.kind = 0;
						enemy.dirX = -1;
                    } else if (enemy.x > GameClient.map.columns * Config.tileSize - 100) {
                        enemy.side = 1;
                        enemy.kind = 1;
                        enemy.labelX = enemy.x + 8;
						enemy.labelY = enemy.y - 18;
						enemy.dirX = 1;
                    } else if (enemy.y > GameClient.map.rows * Config.tileSize - 100) {
                        enemy.side = 3;
                        enemy.kind = 2;
                        enemy.labelX = enemy.x;
                        enemy.labelY = enemy.y - 20;
                        enemy.dirY = 1;
                    } else {
                        enemy.y -= 10;
                        enemy.side = 2;
                        enemy.kind = 2;
                        enemy.labelX = enemy.x;
						enemy.labelY = enemy.y + 10;
						enemy.dirY = -1;
					}

					Config.exits.add(enemy);
				}
			} else {
				// A map without a layout builds the scrolling background only when its type is 5.
				Config.hasLayout = false;
				if (Config.mapType == 5) {
                    initBackground(false);
                }
            }

			MapScene.sceneType = packet.input().readByte();
			MapScene.level = packet.input().readShort();

			snapshot.sceneType = MapScene.sceneType;
			snapshot.level = MapScene.level;
			MapScene.ready = true;

			// The loader runs only for maps that have a layout, after the scene type and level are
			// known.
			if (isBoss == 1) GameClient.loader.load(type);

			byte mPArrow = packet.input().readByte();
			byte mPUpDown = packet.input().readByte();
			MapScene.arrowStyle = packet.input().readByte();

			// A negative arrow x means the map has no arrow.
			if (mPArrow < 0) {
                BattleScreen.arrow = null;
            } else {
                BattleScreen.arrow = new Point(mPArrow, mPUpDown);
            }

			// Type 3 maps carry a team slot grid of count rows, two bytes each, followed by the
			// arena name.
			if (Config.mapType == 3) {
				Camera.getInstance().sendMode((byte) 0);
				Commander.mode = Commander.defaultMode;
				byte count;
				Unit.teamSlots = ArrayUtil.grid(count = packet.input().readByte(), 2);

				for (int yourTeam = 0; yourTeam < count; yourTeam++) {
					for (int k = 0; k < 2; k++) {
						Unit.teamSlots[yourTeam][k] = packet.input().readByte();
                    }
                }

				Commander.arenaName = packet.input().readUTF();
			}

			Hud.mapTitle = packet.input().readUTF();
			snapshot.title = Hud.mapTitle;

			// The key is the decimal text of the id, e.g. map 12 is stored under "12".
			SaveSlot.cache.put((new StringBuffer()).append(mapId).toString(), snapshot);

			// Type 4 gives the player a motion with step size 4; maps with a layout other than
			// type 5 drop the motion and use the standing animation.
			if (Config.mapType == 4) {
				BattleScreen.player.motion = new Motion(BattleScreen.player.id, BattleScreen.player.x, BattleScreen.player.y, 0, (byte) BattleScreen.player.direction);
				BattleScreen.player.setAnimation(4, 3);
				BattleScreen.player.stepSize = 4;

				if (!GameClient.hintsShown) {
					BattleScreen.hint = new Point((byte) 4, (byte) 0);
				}

			} else if (Config.hasLayout && Config.mapType != 5) {
				BattleScreen.player.motion = null;
				BattleScreen.player.setAnimation(7, 7);
				BattleScreen.hint = null;
			}

		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the side-scrolling scene and places the player. It rebuilds the edge strip and
     * ground tiles for the screen size, sloping down when leftSide is true and up otherwise.
     */
    public static void initBackground(boolean leftSide) {
        ScrollScene.init((byte) 0);
        GameClient.layers.overlay = null;
        Assets.offset.x = 0;
        Assets.offset.y = 0;
        ScrollScene.playerX = Options.screenWidth / 3;

        if (leftSide) {
            ScrollScene.uphill = true;
            // With screenHeight 320, h/5 is 64, so the ground sits at 192 here, and at 256 (64 <<
            // 2, four fifths) in the other branch.
            ScrollScene.groundY = Options.screenHeight / 5 * 3;
            ScrollScene.speed = 8;
            BattleScreen.player.x = 0;
            BattleScreen.player.y = ScrollScene.groundY + 20;
		} else {
			ScrollScene.uphill = false;
            ScrollScene.groundY = Options.screenHeight / 5 << 2;
            ScrollScene.speed = 6;
            BattleScreen.player.x = ScrollScene.playerX;
            BattleScreen.player.y = ScrollScene.groundY;
		}

        BattleScreen.player.facing = 2;
		BattleScreen.player.direction = 2;
		BattleScreen.player.motion = new Motion(BattleScreen.player.id, BattleScreen.player.x, BattleScreen.player.y, 0, (byte) BattleScreen.player.direction);
        BattleScreen.player.motion.setSprite(BattleScreen.player.spriteId, BattleScreen.player.look);
		Commander.active = false;
        Commander.counter = 0;
        BattleScreen.player.scaleX = 2;
        BattleScreen.player.scaleY = 2;
        ScrollScene.scroll = 0;
        ScrollScene.horizon = ScrollScene.groundY - 40;
		ScrollScene.edges.clear();
		ScrollScene.tiles.clear();
		ScrollScene.props.clear();
		ScrollScene.drops.clear();
		ScrollScene.clouds.clear();

		// The edge pieces are 24 px apart, with 4 extra beyond the screen width; for example,
		// width 240 gives 14 pieces, each 5 px lower (or higher) than the previous one.
		int sleft = Options.screenWidth / 24 + 4;

		for (int index = 0; index < sleft; index++) {
            Bullet spr = new Bullet();
            spr.x = index * 24;

			if (leftSide) {
				spr.y = index * 5;
			} else {
				spr.y = -(index * 5);
            }

			spr.frame = MathUtil.random(7);
			ScrollScene.edges.add(spr);
		}

		for (int iUpdateBg = 0; iUpdateBg < Options.screenWidth / 24 + 2; iUpdateBg++) {
            // The bound is inclusive. With height 320 and horizon 216, column 0 gets
            // (320-216+0+6)/24 = 4, so i runs 0 to 4 and gives 5 tiles, and later columns get
            // more.
            for (int i = 0; i <= (Options.screenHeight - ScrollScene.horizon + iUpdateBg * 10 + 6) / 24; i++) {
                Bullet temp = new Bullet();
                temp.x = iUpdateBg * 24;

				if (leftSide) {
					temp.y = iUpdateBg * 5 - 6 + i * 24;
				} else {
					temp.y = -iUpdateBg * 5 - 6 + i * 24;
                }

                temp.frame = MathUtil.random(7);

				// A tile is highlighted when MathUtil.random(10) returns 0.
				if (MathUtil.random(10) == 0) {
                    temp.highlighted = true;
                }

                ScrollScene.tiles.add(temp);
            }
        }
    }

    /**
     * Reads 7-byte records (a kind byte and three shorts) until the stream is empty, turning each
     * record into a particle.
     */
    public static void readEffects(Packet packet) {
        try {
			while (packet.input().available() > 0) {
                byte kind = packet.input().readByte();
				short posX = packet.input().readShort();
				short posY = packet.input().readShort();
                short value = packet.input().readShort();

                // The record is consumed before this check, and once the scene is not ready the
                // loop stops, so the remaining records are dropped.
                if (!MapScene.ready) {
                    break;
                }

				// A particle is added only while the list holds 50 or fewer, so the list can reach
				// 51; records past the cap are read and discarded.
				if (BattleScreen.particles.size() <= 50) {
                    Particle particle = new Particle(kind, posX, posY, value);
                    BattleScreen.particles.add(particle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a command short, takes every remaining byte as the payload, and stores the parsed
     * frame as a Spawn in the Display2 table that the id range selects.
     */
    public final void dispatchMessage(Packet packet) {
        try {
			short msgCmd = packet.input().readShort();
            byte[] data = new byte[packet.input().available()];
            packet.input().read(data);

			// While recording, the raw id and payload are also kept in Game.messages, even if
			// parsing fails after this point.
			if (Display2.isRecording()) {
                Game.messages.add(new RawMessage(msgCmd, data));
            }

			int msgId = msgCmd;
            // If parsing throws, nothing is stored. For example, 23017 goes into table23000 under
            // "17". The 21000 range goes into table4000 under the full id, e.g. "21005", so it
            // cannot collide with the 4000 range's keys 0 to 999. Ids below 1000, including
            // negative shorts, go into table0 under the id itself.
            Frame frame = Frame.parse(data);

			// The id range selects the table; most tables are keyed by the offset within the range
			if (msgId >= 24000)
				Display2.table24000.put((new StringBuffer()).append(msgId - 24000).toString(), new Spawn(frame));
			else		
				if (msgId >= 23000)
					Display2.table23000.put((new StringBuffer()).append(msgId - 23000).toString(), new Spawn(frame));
				else
					if (msgId >= 22000)
						Display2.table22000.put((new StringBuffer()).append(msgId - 22000).toString(), new Spawn(frame));
					else
						if (msgId >= 21000)
							Display2.table4000.put((new StringBuffer()).append(msgId).toString(), new Spawn(frame));
						else
							if (msgId >= 20000)
								Display2.table20000.put((new StringBuffer()).append(msgId - 20000).toString(), new Spawn(frame));
							else
								if (msgId >= 10000)
									Display2.table10000.put((new StringBuffer()).append(msgId - 10000).toString(), new Spawn(frame));
								else
									if (msgId >= 9000)
										Display2.table9000.put((new StringBuffer()).append(msgId - 9000).toString(), new Spawn(frame));
									else
										if (msgId >= 8000)
											Display2.table8000.put((new StringBuffer()).append(msgId - 8000).toString(), new Spawn(frame));
										else
											if (msgId >= 7000)
												Display2.table7000.put((new StringBuffer()).append(msgId - 7000).toString(), new Spawn(frame));
											else
												if (msgId >= 6500)
													Display2.table6500.put((new StringBuffer()).append(msgId - 6500).toString(), new Spawn(frame));
												else
													if (msgId >= 6000)
														Display2.table6000.put((new StringBuffer()).append(msgId - 6000).toString(), new Spawn(frame));
													else
														if (msgId >= 5000)
															Display2.table5000.put((new StringBuffer()).append(msgId - 5000).toString(), new Spawn(frame));
														else
															if (msgId >= 4000)
																Display2.table4000.put((new StringBuffer()).append(msgId - 4000).toString(), new Spawn(frame));
															else
																if (msgId >= 3000)
																	Display2.table3000.put((new StringBuffer()).append(msgId - 3000).toString(), new Spawn(frame));
																else
																	if (msgId >= 2000)
																		Display2.table2000.put((new StringBuffer()).append(msgId - 2000).toString(), new Spawn(frame));
																	else
																		if (msgId >= 1000)
																			Display2.table1000.put((new StringBuffer()).append(msgId - 1000).toString(), new Spawn(frame));
																		else
																			Display2.table0.put((new StringBuffer()).append(msgId).toString(), new Spawn(frame));

		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a unit found by id and clan; if no such unit exists, the rest of the packet is
     * ignored. The first byte read after the clan becomes unit.kind, and a later byte becomes
     * unit.team.
     */
    public final void readEntityUpdate(Packet packet) {
        try {
            short id = packet.input().readShort();
            byte clan = packet.input().readByte();
            Unit unit = Unit.find(id, clan);

			if (unit != null) {
				byte team = packet.input().readByte();

				unit.look = packet.input().readByte();
				unit.style = packet.input().readByte();
				byte sfw = packet.input().readByte();
				unit.team = packet.input().readByte();
				unit.name = packet.input().readUTF();
				unit.kind = team;
				unit.level = packet.input().readShort();
				unit.maxHp = packet.input().readInt();
				unit.hp = packet.input().readInt();

				if (unit.kind == 1) {
                    unit.layer = 4;
                }

				// A unit with zero or less hp loses its target and is marked dead; any other value
				// resets its death timer.
				if (unit.hp <= 0) {
                    unit.setTarget((Unit) null);
                    unit.dead = true;
				} else {
					unit.deathTimer = 0;
                }

				// Kinds 2 and 3 have their status 3 replaced by -1 and use layer 4 or 2
				// respectively. They carry four more fields, and the last of these overrides the
				// look that was read earlier.
				if (unit.kind == 2 || unit.kind == 3) {
					if (sfw == 3) {
						sfw = -1;
					}

					unit.layer = 4;

					if (unit.kind == 3) {
                        unit.layer = 2;
                    }

                    unit.objectType = packet.input().readShort();
                    byte badId = packet.input().readByte();
					short y = packet.input().readShort();
					byte mainPlayer = packet.input().readByte();

					unit.setAnimation(2, 2);
					unit.look = mainPlayer;
					unit.objectData = y;
					unit.setVariant(badId);

					if (Config.mapType == 4) {
						unit.motion = new Motion(unit.id, unit.x, unit.y, 0, (byte) unit.direction);
						unit.stepSize = 4;
					}
				} else {
					if (Config.mapType == 4) {
						unit.motion = new Motion(unit.id, unit.x, unit.y, 0, (byte) unit.direction);
						unit.setAnimation(4, 3);
						unit.width = 100;
                        unit.stepSize = 4;
                    } else {
                        unit.motion = null;
                        unit.setAnimation(7, 7);
                        unit.width = 26;
                    }

                    unit.rank = packet.input().readByte();
					// One byte is read here and discarded to keep the stream aligned.
					packet.input().readByte();

					// The guild name and title are present on the wire only for clan 2.
					if (clan == 2) {
						unit.guildName = packet.input().readUTF();
						unit.title = packet.input().readUTF();
					}

					if (Config.mapType == 3) {
						Camera.getInstance().sendUnit(id);
						unit.joinBattle();
                    }

                    // Renumbers teamSlot across all units in list order, counting team 1 and team
                    // 2 separately from 0; for example, teams 1,2,1 get slots 0,0,1.
                    if (BattleScreen.teamMode == 1) {
                        byte t1 = 0;
						byte t2 = 0;

						for (int i = 0; i < BattleScreen.units.size(); i++) {
                            Unit b = (Unit) BattleScreen.units.get(i);

                            if (b.team == 1) {
                                b.teamSlot = t1;
								t1 = (byte) (t1 + 1);
                            } else if (b.team == 2) {
                                b.teamSlot = t2;
                                t2 = (byte) (t2 + 1);
                            }
                        }

						if (BattleScreen.autoTarget && BattleScreen.focusUnit == null) {
							BattleScreen.focusUnit = unit;
						}
					}
				}

				unit.updated = true;
				unit.setStatus(sfw);
				unit.refresh();
			}

		} catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the exit of a unit other than the player, choosing the effect or walk-off from an
     * action byte; a packet carrying only the id does nothing.
     */
    public static void readEntityAction(Packet packet) {
        try {
			short unitId = packet.input().readShort();

			if (packet.input().available() == 0)
				return;

			byte action = packet.input().readByte();

			if (unitId == BattleScreen.player.id)
				return;

			Unit unit = Unit.find(unitId, (byte) 0);

			if (unit == null || unit.leaving)
				return;

			// Set before the switch, so every action marks the unit, and any later exit packet for
			// it returns early.
			unit.leaving = true;

			switch (action) {
				case 1:
					unit.exitState = 8;

					if (BattleScreen.effectsOn)
						BattleScreen.spawnEffect((short) 31, 0, unit.x, unit.y, (byte) unit.direction, null);

					break;

				// Units within 100 px of either side walk off that edge; any other unit only gets
				// effect 80, and its exitState is not set.
				case 2:
					if (unit.x < 100) {
						unit.exitState = 10;
						unit.targetX = 0;
					} else if (unit.x > GameClient.map.width - 100) {
						unit.exitState = 10;
						unit.targetX = GameClient.map.width;
					} else {
						BattleScreen.spawnEffect((short) 80, 0, unit.x, unit.y - unit.height / 2, (byte) unit.direction, null);
					}

					break;

				case 3:
					// The loop looks at the first motion that belongs to this unit. The first
					// trigger whose column 0 equals the current map sends the unit to column 2
					// minus one, using the motion's x and the trigger's column 4. If there is no
					// motion, or no trigger matches, the unit falls through to effect 80.
					if (unit.kind != 2 && unit.kind != 3) {
						for (int i = 0; i < BattleScreen.motions.size(); i++) {
                            Motion exit = (Motion) BattleScreen.motions.get(i);

                            if (exit.unitId == unit.id) {
								for (int i1 = 0; Config.triggers != null && i1 < Config.triggers.length; i1++) {
									if (Config.triggers[i1][0] != GameClient.map.id) {
										continue;
                                    }

                                    unit.exitState = 80;
                                    unit.moveTo((byte) (Config.triggers[i1][2] - 1), exit.x, Config.triggers[i1][4]);
                                    return;
                                }

								break;
                            }
                        }

						BattleScreen.spawnEffect((short) 80, 0, unit.x, unit.y - unit.height / 2, (byte) unit.direction, null);
					} else {
						unit.exitState = 80;
                    }

                    break;

				default:
					BattleScreen.spawnEffect((short) 80, 0, unit.x, unit.y - unit.height / 2, (byte) unit.direction, null);
					break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
