package game3;

import game3.com.silvershield.onepiece.DisplayCanvas;
import game3.com.silvershield.onepiece.EntityList;

public final class PacketHandler extends BaseHandler
{

	public static Button firstButton;
	public static Button secondButton;
	public static Button thirdButton;
	// Map packet held back while tryWarp runs
	public PacketIn pendingPacket = null;
	public short pendingId = 0;
	public static byte loadState;
	public static boolean loaded;
	public static short lastPosX;
	public static short dialogId;
	public static short primaryItemId;
	public static short secondaryItemId;
	public static byte dialogFlags;

	public final void handleNpcMessage(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			// Any non-zero subtype needs a chat state, so one is created if none exists; subtype 0
			// always replaces it and shows it.
			if (b != (byte) 0 && ChatState.current == null)
			{
				ChatState.current = new ChatState((byte) 7);
			}
			if (b == (byte) 0)
			{
				ChatState.current = new ChatState((byte) 7);
				ChatState.current.show(Game.mainPanel);
				return;
			}
			if (b == (byte) 1)
			{
				byte b2 = packetIn.reader().readByte();
				short i = packetIn.reader().readShort();

				Item item;
				// The slot is filled only if the summon list holds this id; the copy is forced to
				// a count of 1 and keeps the original's slot type and grade.
				if ((item = Item.find((byte) 3, i, GameState.summons)) != null)
				{
					if (b2 == (byte) 0)
					{
						primaryItemId = i;
					}
					else if (b2 == (byte) 1)
					{
						secondaryItemId = i;
					}

					item = new Item((byte) 3, item.itemId, item.iconId, (short) 1, item.slotType, item.grade);
					// b2 indexes the slot array directly and is not range checked; an out-of-range
					// value is swallowed by the catch below.
					ListPanel.slots[b2] = item;
					return;
				}
				return;
			}
			if (b != (byte) 3)
			{
				if (b == (byte) 2)
				{
					ChatState.current.number = packetIn.reader().readShort();
					EntityList list = new EntityList();
					Button button = new Button(new StringBuffer(String.valueOf(ChatState.current.number)).toString(),
							4, this);
					button.setStyle(BaseHandler.highlightStyle, 1, 1, 0);
					list.add(button);
					list.add(new Button(Strings.closeText, 1, 0, this));
					Game.showChoiceDialog(new StringBuffer(String.valueOf(Strings.confirmPrefixText)).append(ChatState.current.number).append(" ")
							.append(Strings.confirmSuffixText).append("?").toString(), list, false);
					return;
				}
				return;
			}
			// Subtype 3 falls through to here; the title and flags are read and dirty marks the
			// chat state for redraw.
			ChatState.current.title = packetIn.reader().readUTF();
			dialogFlags = packetIn.reader().readByte();
			ChatState.current.dirty = 1;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleAbilityUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				byte b2 = packetIn.reader().readByte();
				int i = packetIn.reader().readInt();
				int i2 = packetIn.reader().readInt();
				Perk perk = new Perk(b2);
				perk.initialValue = i;
				perk.initialLimit = i2;
				GameScreen.actors.add(perk);
				return;
			}
			if (b == (byte) 1)
			{
				byte b3 = packetIn.reader().readByte();
				int i3 = packetIn.reader().readInt();
				int i4 = packetIn.reader().readInt();
				// Perks are matched by id in GameScreen.actors and only the first match is
				// updated; an unknown id is ignored.
				for (int i5 = 0; i5 < GameScreen.actors.size(); i5++)
				{
					// Every entry of GameScreen.actors is cast to Perk, so a non-Perk entry raises
					// an exception that the catch swallows.
					Perk perk2 = (Perk) GameScreen.actors.get(i5);
					if (perk2.id == b3)
					{
						perk2.currentValue = i3;
						perk2.currentLimit = i4;
						return;
					}
				}
				return;
			}
			if (b == (byte) 2)
			{
				byte b4 = packetIn.reader().readByte();
				int i6 = packetIn.reader().readInt();
				for (int i7 = 0; i7 < GameScreen.actors.size(); i7++)
				{
					Perk perk3 = (Perk) GameScreen.actors.get(i7);
					if (perk3.id == b4)
					{
						perk3.setState((byte) 1);
						perk3.remaining = i6;
						return;
					}
				}
				return;
			}
			if (b == (byte) 3)
			{
				byte b5 = packetIn.reader().readByte();
				for (int i8 = 0; i8 < GameScreen.actors.size(); i8++)
				{
					Perk perk4 = (Perk) GameScreen.actors.get(i8);
					if (perk4.id == b5)
					{
						perk4.setState((byte) 3);
						return;
					}
				}
				return;
			}
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleObjectUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				short s = packetIn.reader().readShort();
				short s2 = packetIn.reader().readShort();
				short s3 = packetIn.reader().readShort();
				byte b2 = packetIn.reader().readByte();
				// An unknown actor id creates a new monster; a known one is updated in place with
				// the same fields.
				Actor actor2 = Actor.findById(s2);
				if (actor2 == null)
				{
					Monster monster = new Monster(s, s2, s3, b2);
					GameScreen.addMonster(monster);
					return;
				}
				actor2.update(s, s3, b2);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}
			// first short is not used
			packetIn.reader().readShort();
			short s5 = packetIn.reader().readShort();
			Actor actor3 = Actor.findById(s5);
			if (actor3 == null)
			{
				return;
			}
			// Removal only flags the actor; the scene is left to drop it later.
			actor3.removed = true;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleLocaleStrings(PacketIn packetIn)
	{
		try
		{
			short db = packetIn.reader().readShort();
			String line = packetIn.reader().readUTF();

			byte count = packetIn.reader().readByte();
			// The count is a signed byte, so a negative count makes the array allocation throw and
			// no locale strings are set.
			String[] arr = new String[count];
			for(int i = 0;i<arr.length;i++)
			{
				arr[i] = packetIn.reader().readUTF();
			}
			
			Game.localeStrings = Game.buildLocaleStrings(arr,line,db);
		}
		catch (Exception var_b)
		{
			var_b.printStackTrace();
			return;
		}
	}

	public static void handleCommandWindow(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			boolean z = b == (byte) 1;
			CommandMenu.imgCursor = new Button(Strings.commandButtonText, 3, Game.owner);
			CommandMenu.dialog = new CommandDialog();
			CommandMenu.dialog.setup(Strings.commandTitleText, Strings.commandBodyText, (short) 0, CommandMenu.imgCursor, Strings.commandFooterText);
			if (z)
			{
				CommandMenu.dialog.addLine(Strings.commandExtraText);
			}
			Game.openWindow(CommandMenu.dialog);
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public final void handleMapLoad(PacketIn packetIn)
	{
		try
		{
			// loadState is reset and the previous map id saved before the new id is read, even if
			// the read fails.
			loadState = (byte) 0;
			Game.gameState.previousMapId = Game.gameState.mapId;
			short short1 = packetIn.reader().readShort();
			new StringBuffer("nhan map khong data new =").append(short1).toString();
			// When tryWarp accepts the id, the packet is kept unread past the map id so
			// loadMapData can finish reading it later from pendingPacket.
			if (tryWarp(short1))
			{
				pendingId = short1;
				pendingPacket = packetIn;
				loaded = true;
			}
			else
			{
				loadMapData(packetIn, short1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Applies a map the client already has cached; otherwise asks the server for it.
	public final void loadMapData(PacketIn packetIn, short mapId) {
		try
		{
			new StringBuffer("nondata idmap=").append(mapId).toString();
			Game.view.clear();
			GameScreen.clearScene();
			// Cache keys are the decimal text of the map id, so map 12 is looked up as "12"; a
			// miss requests the map and returns before any further bytes are read.
			MapInfo mapInfo = (MapInfo) MapInfo.cache.get(new StringBuffer().append(mapId).toString());
			if (mapInfo == null)
			{
				new StringBuffer("request idmap=").append(mapId).toString();
				Network.getInstance().requestMap(mapId);
				return;
			}
			Game.gameState.mapId = mapId;
			BarDraw.mapName = "";
			// These reads must stay in server order: mode, effect byte, tile position, four view
			// ints, then the data flag.
			Game.view.mode = packetIn.reader().readByte();
			byte b = packetIn.reader().readByte();
			GameScreen.session.currentPath = null;
			GameScreen.session.tileX = packetIn.reader().readShort();
			GameScreen.session.tileY = packetIn.reader().readShort();
			// The target tile starts equal to the current tile and the path is cleared, so no walk
			// carries over from the old map.
			GameScreen.session.targetTileX = GameScreen.session.tileX;
			GameScreen.session.targetTileY = GameScreen.session.tileY;
			GameScreen.session.viewX = packetIn.reader().readInt();
			GameScreen.session.viewY = packetIn.reader().readInt();
			GameScreen.session.viewW = packetIn.reader().readInt();
			GameScreen.session.viewH = packetIn.reader().readInt();
			byte b2 = packetIn.reader().readByte();
			// This tests the previous map's type, before line 309 overwrites it, so leaving a type
			// 3 map disables control and leaving a type 4 map reloads the default data set.
			if (AppState.mapType == 3)
			{
				GameScreen.session.controllable = false;
			}
			else if (AppState.mapType == 4)
			{
				DataCache.load(DataCache.defaultSet);
			}
			AppState.mapType = packetIn.reader().readByte();
			if (AppState.mapType == 1)
			{
				GameScreen.shakeTimer = 60;
			}
			// With the data flag set, layout, background and bullets come from the cached map
			// info; otherwise only mapType 5 resets the view.
			if (b2 == 1)
			{
				AppState.useMapData = true;
				Game.gameState.setLayout(mapInfo.layout);
				Game.view.background = mapInfo.background;
				AppState.bullets.clear();
				for (int i = 0; i < mapInfo.bullets.size(); i++)
				{
					Bullet bullet = (Bullet) mapInfo.bullets.get(i);
					AppState.bullets.add(bullet);
				}
			}
			else
			{
				AppState.useMapData = false;
				if (AppState.mapType == 5)
				{
					resetMapView(false);
				}
			}
			LevelController.sizeX = mapInfo.sizeX;
			LevelController.sizeY = mapInfo.sizeY;
			LevelController.ready = true;
			if (b2 == 1)
			{
				Game.mainPanel.setEffect(b);
			}
			byte b3 = packetIn.reader().readByte();
			byte b4 = packetIn.reader().readByte();
			LevelController.levelType = packetIn.reader().readByte();
			// A negative first byte means no top layer marker.
			if (b3 < 0)
			{
				GameScreen.topLayer = null;
			}
			else
			{
				GameScreen.topLayer = new Point(b3, b4);
			}
			// Only type 3 maps carry the extra cell table and label, read as count pairs of bytes
			// followed by a UTF string.
			if (AppState.mapType == 3)
			{
				Network.getInstance().requestMode((byte) 0);
				GameState.targetMode = GameState.defaultTarget;
				byte b5 = packetIn.reader().readByte();
				Actor.cells = ArrayFactory.newByteMatrix(b5, 2);
				for (int i2 = 0; i2 < b5; i2++)
				{
					for (int i3 = 0; i3 < 2; i3++)
					{
						Actor.cells[i2][i3] = packetIn.reader().readByte();
					}
				}
				GameState.label = packetIn.reader().readUTF();
			}
			BarDraw.mapName = mapInfo.mapName;
			if (AppState.mapType == 4)
			{
				GameScreen.session.overlay = new Fighter(GameScreen.session.tileSet, GameScreen.session.tileX, GameScreen.session.tileY, 0, (byte) GameScreen.session.tileSize);
				GameScreen.session.setState(4, 3);
				GameScreen.session.phase = 4;
				if (!Game.hideMarker)
				{
					GameScreen.bottomLayer = new Point((byte) 4, (byte) 0);
					return;
				}
				return;
			}
			else if (AppState.useMapData && AppState.mapType != 5)
			{
				GameScreen.session.overlay = null;
				GameScreen.session.setState(7, 7);
				GameScreen.bottomLayer = null;
				return;
			}
		}
		catch (Exception var_b)
		{
			var_b.printStackTrace();
		}
	}

	public static void handleWeatherToggle(PacketIn packetIn)
	{
		try
		{
			BarDraw.setWeather(packetIn.reader().readByte());
		}
		catch (Exception e)
		{
		}
	}

	
	public static void handleItemList(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				String str3 = packetIn.reader().readUTF();
				byte b2 = packetIn.reader().readByte();
				EntityList entityList = new EntityList();
				for (int i = 0; i < b2; i++)
				{
					String str = packetIn.reader().readUTF();
					String str2 = packetIn.reader().readUTF();
					int j = packetIn.reader().readInt();
					int j2 = packetIn.reader().readInt();
					// Masking with 65535 and casting back to short leaves the value unchanged; ids
					// above 32767 still come out negative.
					short s = (short) (packetIn.reader().readShort() & 65535);
					byte b3 = packetIn.reader().readByte();
					entityList.add(new Label(str, str2, j, j2, s, b3));
				}
				ItemTable table = Game.createItemTable(str3, entityList);
				Game.openWindow(table);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}
			byte b4 = packetIn.reader().readByte();
			// The index is bounds checked; an out-of-range index skips reading the state byte.
			if (ItemTable.current != null && b4 >= 0 && b4 < ItemTable.current.size())
			{
				Label label = (Label) ItemTable.current.get(b4);
				label.state = packetIn.reader().readByte();
				return;
			}
			return;
		}
		catch (Exception var)
		{
			var.printStackTrace();
		}
	}

	public static void handleOptionMenu(PacketIn packetIn)
	{
		try
		{
			EntityList entityList = new EntityList();
			byte b = packetIn.reader().readByte();
			for (int i = 0; i < b; i++)
			{
				DialogOption dialogOption = new DialogOption();
				dialogOption.type = packetIn.reader().readByte();
				// Types 0 and 2 carry two strings and type 1 carries four; any other type carries
				// none, and the trailing extra byte is read in every case.
				if (dialogOption.type == 0 || dialogOption.type == 2)
				{
					dialogOption.texts = new String[2];
					dialogOption.texts[0] = packetIn.reader().readUTF();
					dialogOption.texts[1] = packetIn.reader().readUTF();
				}
				else if (dialogOption.type == 1)
				{
					dialogOption.texts = new String[4];
					dialogOption.texts[0] = packetIn.reader().readUTF();
					dialogOption.texts[1] = packetIn.reader().readUTF();
					dialogOption.texts[2] = packetIn.reader().readUTF();
					dialogOption.texts[3] = packetIn.reader().readUTF();
				}
				dialogOption.extra = packetIn.reader().readByte();
				entityList.add(dialogOption);
				// A new menu is built and opened on every pass of the loop, each holding the
				// options read so far.
				Menu menu = Game.createMenu(entityList);
				Game.openWindow(menu);
			}
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleTradeItems(PacketIn packetIn)
	{
		try
		{
			short s = packetIn.reader().readShort();
			byte b = packetIn.reader().readByte();
			// ShopStock is assumed to size entries from the count byte, since the loop runs over
			// entries.length.
			ShopStock shopStock = new ShopStock(b);
			for (int i = 0; i < shopStock.entries.length; i++)
			{
				shopStock.entries[i] = new ShopEntry();
				shopStock.entries[i].id = packetIn.reader().readShort();
				shopStock.entries[i].count = packetIn.reader().readByte();
				shopStock.entries[i].kind = packetIn.reader().readByte();
			}
			// Stock is stored under the decimal text of the first short, replacing any earlier
			// stock for that key.
			CharPart.stocks.put(new StringBuffer().append(s).toString(), shopStock);
			return;
		}
		catch (Exception var_b)
		{
			var_b.printStackTrace();
			return;
		}
	}

	public static void handleMonsterState(PacketIn packetIn)
	{
		try
		{
			short s = packetIn.reader().readShort();
			Actor actor = Actor.find(s, (byte) 0);
			if (actor == null)
			{
				return;
			}
			// The action state is reset before the health read, so an actor keeps state 0 if the
			// read fails; status codes above 10 also leave it at 0.
			actor.actionState = 0;
			actor.health = packetIn.reader().readInt();
			byte b = packetIn.reader().readByte();
			if (b == 1)
			{
				actor.actionState = 6;
				return;
			}
			if (b == 2 || b == 3)
			{
				actor.actionState = 1;
				return;
			}
			if (b > 10)
			{
				return;
			}
			actor.actionState = 4;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleDialogOpen(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			String str = packetIn.reader().readUTF();
			if (b == (byte) 0)
			{
				EntityList entityList;
				(entityList = new EntityList()).add(MapConstants.confirmOption);
				entityList.add(MapConstants.cancelOption);
				Game.showChoiceDialog(str, entityList, true);
				return;
			}
			if (b != (byte) 1)
			{
				return;
			}

			EntityList entityList2 = new EntityList();
			byte b2 = packetIn.reader().readByte();
			for (int i = 0; i < b2; i++)
			{
				byte b3 = packetIn.reader().readByte();
				String str2 = packetIn.reader().readUTF();
				// As above, the mask does not widen the value, since the result is cast back to
				// short.
				short s = (short) (0xffff & packetIn.reader().readShort());
				new StringBuffer("idicon=").append(s).append("  cat=").append(b3).toString();
				// The item's id is its position in the list, so a choice maps back to the order
				// the server sent.
				Item item = new Item(b3, (short) i, s, (short) 0, (byte) 0, (byte) 0);
				item.name = str2;
				entityList2.add(item);
			}
			BasePanel basePanel = new BasePanel();
			basePanel.setContent(str, entityList2, null, true);
			Game.showPanel(basePanel);
			return;

		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleStatusUpdate(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find(packetIn.reader().readShort(), (byte) 2);
			byte b = packetIn.reader().readByte();
			// The status byte is read before the null check so the packet is consumed either way.
			if (actor == null)
			{
				return;
			}
			actor.statusCode = b;
			actor.refreshStatus();
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleEntityTarget(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find((int) packetIn.reader().readShort(), packetIn.reader().readByte());
			short s = packetIn.reader().readShort();
			if (actor == null)
			{
				return;
			}
			actor.pendingValue = s;
			actor.frameTime = Game.frameCounter;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public static void handleEntityBuff(PacketIn packetIn)
	{
		try
		{
			Actor actor = Actor.find((int) packetIn.reader().readShort(), packetIn.reader().readByte());
			if (actor == null)
			{
				return;
			}
			byte b = packetIn.reader().readByte();
			short s = packetIn.reader().readShort();
			// Buff type 0 sets the timer and type 6 sets the value; all other types are ignored.
			if (b == 0)
			{
				actor.buffTimer = s;
			}
			if (b != 6)
			{
				return;
			}
			actor.buffValue = s;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}

	public final void handleWindowOpen(PacketIn packetIn)
	{
		try
		{
			byte b;
			if ((b = packetIn.reader().readByte()) == 2) {
				int x;
				// Centres a panel 130 pixels wider than Panel.panelWidth; with halfWidth 120 and
				// panelWidth 300 the left edge would be 120 - 215 = -95, clamped to 0.
				if ((x = DisplayCanvas.halfWidth - (Panel.panelWidth + 130) / 2) < 0) {
					x = 0;
				}
				Game.itemWindow = new FloatingText(x, (byte) 0);
				EntityList list = new EntityList();
				list.add(new ShopButton(Strings.shopTabFirstText, null, Game.itemWindow, (byte) 0));
				// The list is handed to the window before the remaining tabs are added, so the
				// window sees the later additions only if it keeps this same list object.
				Game.itemWindow.setItems(list);
				list.add(new ShopButton(Strings.shopTabSecondText, null, Game.itemWindow, (byte) 1));
				list.add(new ShopButton(Strings.shopTabThirdText, null, Game.itemWindow, (byte) 2));
				list.add(new ShopButton(Strings.shopTabFourthText, null, Game.itemWindow, (byte) 3));
				Game.shopWindow = new MapConstants(Strings.shopListText, GameState.summons, (byte) 5, x);
				Game.shopWindow.prepare();
				list.add(Game.shopWindow);
				Game.itemWindow.selectedTab = 0;
				Game.itemWindow.show(Game.mainPanel);
				Game.itemWindow.open();
			} else if (b != 3) {
				if (b == 8) {
					// The panel gets a zero-filled array whose length is the byte read; no further
					// packet bytes are used.
					byte[] bArr = new byte[packetIn.reader().readByte()];
					for (int i = 0; i < bArr.length; i++) {
						bArr[i] = 0;
					}
					RawData rawData = new RawData();
					rawData.setData(bArr, (byte) 1);
					Game.showPanel(rawData);
				}
			} else if (Game.itemWindow != null) {
				byte b2 = packetIn.reader().readByte();
				EntityList entityList = new EntityList();
				// The count is read as a signed short, so a zero or negative count yields an empty
				// tab; each entry is an equipment record followed by price, value and currency
				// type, in that order.
				for (short readShort = packetIn.reader().readShort(); readShort > 0; readShort = (short) (readShort - 1)) {
					Item readEquipment = readEquipment(packetIn);
					readEquipment.price = packetIn.reader().readInt();
					readEquipment.setValue(packetIn.reader().readInt());
					readEquipment.currencyType = packetIn.reader().readByte();
					entityList.add(readEquipment);
				}
				Game.itemWindow.setTabItems(b2, entityList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleEquipmentUpdate(PacketIn packetIn)
	{
		try
		{
			byte b = packetIn.reader().readByte();
			if (b == (byte) 0)
			{
				byte b2 = packetIn.reader().readByte();
				ChatState.current = new ChatState(b2);
				ChatState.current.show(Game.mainPanel);
				return;
			}
			if (b == (byte) 1)
			{
				byte slot = packetIn.reader().readByte();
				short id = packetIn.reader().readShort();
				byte cat = packetIn.reader().readByte();
				short val = packetIn.reader().readShort();
				Item item;
				if ((item = Item.find(cat, id, GameState.summons)) != null)
				{
					// Items outside category 3 always get slot type 5; category 3 keeps its own
					// slot type.
					byte slotCode = item.slotType;
					if (cat != (byte) 3)
					{
						slotCode = 5;
					}
					Item itemCopy = new Item(cat, item.itemId, item.iconId, val, slotCode, item.grade);
					ListPanel.slots[slot] = itemCopy;
					return;
				}
				return;
			}
			if (b == (byte) 2)
			{
				for (int i = 0; i < ListPanel.slots.length; i++)
				{
					ListPanel.slots[i] = null;
				}
				return;
			}
			if (b == (byte) 3)
			{
				Game.showMessage(packetIn.reader().readUTF());
				return;
			}
			if (b == (byte) 4)
			{
				String str = packetIn.reader().readUTF();
				ChatState.current.reset();
				ChatState.current.title = str;
				ChatState.current.dirty = 1;
				return;
			}
			if (b == (byte) 8)
			{
				if (ItemListPanel.instance == null)
				{
					ItemListPanel.instance = new ItemListPanel();
				}
				ChatState.current.show(Game.mainPanel);
				return;
			}
			if (b == (byte) 9)
			{
				byte b6 = packetIn.reader().readByte();
				short i5 = packetIn.reader().readShort();
				byte b7 = packetIn.reader().readByte();
				short i6 = packetIn.reader().readShort();
				// Category 104 is looked up through CharacterClass rather than the summon list and
				// gets slot type 0.
				if (b7 == (byte) 104)
				{
					Item b8 = CharacterClass.findItem(i5);
					Item item2 = new Item(b7, b8.itemId, b8.iconId, i6, (byte) 0, b8.grade);
					ListPanel.slots[b6] = item2;
					return;
				}
				Item a3;
				if ((a3 = Item.find(b7, i5, GameState.summons)) != null)
				{
					byte b9 = a3.slotType;
					if (b7 != 3)
					{
						b9 = 5;
					}
					Item item3 = new Item(b7, a3.itemId, a3.iconId, i6, b9, a3.grade);
					ListPanel.slots[b6] = item3;
					return;
				}
				return;
			}
			if (b == (byte) 10)
			{
				for (int i7 = 0; i7 < ListPanel.slots.length; i7++)
				{
					ListPanel.slots[i7] = null;
				}
				return;
			}
			if (b == (byte) 11)
			{
				Game.showMessage(packetIn.reader().readUTF());
				return;
			}
			if (b != (byte) 12)
			{
				return;
			}
			String str2 = packetIn.reader().readUTF();
			// Subtypes 8 and 12 rely on an existing chat state and item list panel; a null one
			// throws and the catch drops the packet.
			ItemListPanel.instance.reset();
			ItemListPanel.instance.title = str2;
			ItemListPanel.instance.dirty = 1;
			return;
		}
		catch (Exception var_b)
		{
			return;
		}
	}
}
